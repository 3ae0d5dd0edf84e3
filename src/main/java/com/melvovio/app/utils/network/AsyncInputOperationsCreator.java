/*
 * Rebuilds AsyncInputOperations from a Parcel through its protected constructor, which works
 * because this class sits in the same package, and makes typed arrays of the requested size.
 */
package com.melvovio.app.utils.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR boilerplate for AsyncInputOperations class.
 */
 final class AsyncInputOperationsCreator implements Parcelable.Creator<AsyncInputOperations> {

        @Override
        public AsyncInputOperations createFromParcel(Parcel source) {
            return new AsyncInputOperations(source);
        }

        @Override
        public AsyncInputOperations[] newArray(int size) {
            return new AsyncInputOperations[size];
        }
    }
