/*
 * Holds one participant's id, names, image url and poll id. Gson fills the fields from the JSON
 * keys named on them, or the setters fill them, and the object travels between screens as a
 * Parcelable that writes the five strings and reads them back in the same order.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A person who took part in a voting poll, as stored in the participants table (one row per
 * participant and poll). PollObject keeps a short preview list of these.
 */
public class Participant implements Parcelable {

    /**
     * Parcel readers such as readList or createTypedArrayList find this creator and rebuild a
     * Participant through the Parcel constructor.
     */
    public static final Creator<Participant> CREATOR = new Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel in) {
            return new Participant(in);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };

    @Expose
    @SerializedName("id")
    private String participantId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("firstname")
    private String firstName;
    @Expose
    @SerializedName("imageurl")
    private String imageUrl;
    @Expose
    @SerializedName("votingpollid")
    private String votingPollId;

    public Participant() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Participant(Parcel in) {
        participantId = in.readString();
        name = in.readString();
        firstName = in.readString();
        imageUrl = in.readString();
        votingPollId = in.readString();
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them, and a null string reads
     * back as null. A field added here must be added there at the same place.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(participantId);
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(imageUrl);
        dest.writeString(votingPollId);
    }

    public int describeContents() {
        return 0;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setVotingPollId(String votingPollId) {
        this.votingPollId = votingPollId;
    }
}
