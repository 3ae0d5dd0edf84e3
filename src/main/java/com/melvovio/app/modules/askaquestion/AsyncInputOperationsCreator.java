/*
 * Rebuilds AsyncInputOperations through its Parcel constructor and allocates typed arrays, as the
 * CREATOR contract requires.
 */
package com.melvovio.app.modules.askaquestion;

import android.os.Parcel;

final class AsyncInputOperationsCreator implements android.os.Parcelable.Creator<AsyncInputOperations> {
    @Override
    public AsyncInputOperations createFromParcel(Parcel source) {
        return new AsyncInputOperations(source);
    }

    @Override
    public AsyncInputOperations[] newArray(int length) {
        return new AsyncInputOperations[length];
    }
}
