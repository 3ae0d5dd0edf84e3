/*
 * Parcelable creator that rebuilds ParcelableNameValuePair through its package-private Parcel
 * constructor and makes arrays of the requested size.
 */
package com.melvovio.app.utils.network;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableNameValuePairCreator implements Parcelable.Creator<ParcelableNameValuePair> {
        @Override
        public ParcelableNameValuePair createFromParcel(Parcel source) {
            return new ParcelableNameValuePair(source);
        }

        @Override
        public ParcelableNameValuePair[] newArray(int size) {
            return new ParcelableNameValuePair[size];
        }
    }
