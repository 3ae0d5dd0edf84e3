/*
 * Holds one answer option of a poll question. Gson fills it from the JSON keys in the annotations,
 * and it travels between components as a Parcelable. All values stay strings as received.
 * writeToParcel and the Parcel constructor must handle them in the same order. The selected flag
 * is local state that is neither serialized nor parceled.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Option implements Parcelable {

    public static final Creator<Option> CREATOR = new OptionCreator();


    @SerializedName("color")
    private String color;
    @SerializedName("id")
    private String id;
    @SerializedName("imageurl")
    private String imageUrl;
    @SerializedName("name")
    private String name;
    @SerializedName("optiontype")
    private String optionType;
    @SerializedName("percentage")
    private String percentage;
    @SerializedName("sortorder")
    private String sortOrder;
    @SerializedName("votingpollquestionid")
    private String votingPollQuestionId;
    @SerializedName("answervotecount")
    private String answerVoteCount;

    /**
     * transient keeps Gson from reading or writing it, and the Parcel constructor never sets it,
     * so it starts false there.
     */
    private transient boolean selected;

    public Option() {
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Reads in the same order as writeToParcel, with answerVoteCount before percentage rather than
     * in field order. Changing only one side would shift every later value into the wrong field.
     */
    protected Option(Parcel in) {
        color = in.readString();
        id = in.readString();
        imageUrl = in.readString();
        name = in.readString();
        optionType = in.readString();
        sortOrder = in.readString();
        votingPollQuestionId = in.readString();
        answerVoteCount = in.readString();
        percentage = in.readString();
    }

    public int describeContents() {
        return 0;
    }


    public String getColor() {
        return this.color;
    }


    public String getId() {
        return this.id;
    }



    public String getImageUrl() {
        return this.imageUrl;
    }



    public String getName() {
        return this.name;
    }



    public String getOptionType() {
        return this.optionType;
    }



    public String getPercentage() {
        return this.percentage;
    }



    public String getSortOrder() {
        return this.sortOrder;
    }



    public String getVotingPollQuestionId() {
        return this.votingPollQuestionId;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(color);
        dest.writeString(id);
        dest.writeString(imageUrl);
        dest.writeString(name);
        dest.writeString(optionType);
        dest.writeString(sortOrder);
        dest.writeString(votingPollQuestionId);
        dest.writeString(answerVoteCount);
        dest.writeString(percentage);
    }


    public String getAnswerVoteCount() {
        return answerVoteCount;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setVotingPollQuestionId(String votingPollQuestionId) {
        this.votingPollQuestionId = votingPollQuestionId;
    }

    public void setAnswerVoteCount(String answerVoteCount) {
        this.answerVoteCount = answerVoteCount;
    }

}
