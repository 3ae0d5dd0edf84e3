package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One question of a voting poll with its answer options, as found in the "questiondata" list of
 * PollObjectWithQuestion. Options point back to it through their votingpollquestionid.
 */
public class PollQuestionObject implements Parcelable {

    public static final Creator<PollQuestionObject> CREATOR = new Creator<PollQuestionObject>() {
        @Override
        public PollQuestionObject createFromParcel(Parcel in) {
            return new PollQuestionObject(in);
        }

        @Override
        public PollQuestionObject[] newArray(int size) {
            return new PollQuestionObject[size];
        }
    };

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("sortorder")
    private String sortOrder;
    @SerializedName("options")
    private List<Option> options;

    public PollQuestionObject() {
    }

    /**
     * Read order must match writeToParcel, with the options read last as a typed list.
     */
    protected PollQuestionObject(Parcel in) {
        id = in.readString();
        name = in.readString();
        sortOrder = in.readString();
        options = in.createTypedArrayList(Option.CREATOR);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(sortOrder);
        dest.writeTypedList(options);
    }

    public int describeContents() {
        return 0;
    }
}
