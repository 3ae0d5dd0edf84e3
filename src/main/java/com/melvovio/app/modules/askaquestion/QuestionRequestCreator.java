/*
 * Rebuilds QuestionRequestObject through its Parcel constructor and allocates typed arrays for the
 * CREATOR contract.
 */
package com.melvovio.app.modules.askaquestion;

import android.os.Parcel;

final class QuestionRequestCreator implements android.os.Parcelable.Creator<QuestionRequestObject>{

    @Override
    public QuestionRequestObject createFromParcel(Parcel source) {
        return new QuestionRequestObject(source);
    }

    @Override
    public QuestionRequestObject[] newArray(int size) {
        return new QuestionRequestObject[size];
    }

}
