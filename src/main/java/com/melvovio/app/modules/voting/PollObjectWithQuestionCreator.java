package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for PollObjectWithQuestion, using its Parcel constructor.
 */
class PollObjectWithQuestionCreator implements Parcelable.Creator<PollObjectWithQuestion> {

    @Override
    public PollObjectWithQuestion createFromParcel(Parcel in) {
        return new PollObjectWithQuestion(in);
    }

    @Override
    public PollObjectWithQuestion[] newArray(int size) {
        return new PollObjectWithQuestion[size];
    }
}
