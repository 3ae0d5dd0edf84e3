/*
 * Pairs a poll's details with its questions, read by Gson from the "polldetails" and
 * "questiondata" keys, and carries both through a Parcel. Writing and reading use the same order:
 * the poll first, then the question list.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PollObjectWithQuestion implements Parcelable{
    public static final Creator<PollObjectWithQuestion> CREATOR = new PollObjectWithQuestionCreator();


    @SerializedName("polldetails")
    private PollObject pollDetails;
    @SerializedName("questiondata")
    private List<PollQuestionObject> questionData;

    public PollObjectWithQuestion() {
    }



    public PollObject getPollDetails() {
        return this.pollDetails;
    }



    public List<PollQuestionObject> getQuestionData() {
        return this.questionData;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(pollDetails, flags);
        dest.writeTypedList(questionData);
    }

    /**
     * PollObject's class loader lets readParcelable find its CREATOR; the question list is rebuilt
     * with PollQuestionObject.CREATOR to match writeTypedList.
     */
    protected PollObjectWithQuestion(Parcel in) {
        pollDetails = in.readParcelable(PollObject.class.getClassLoader());
        questionData = in.createTypedArrayList(PollQuestionObject.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

}
