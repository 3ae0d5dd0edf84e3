/*
 * Supplies the Parcelable creator that rebuilds ParcelableNameValuePair objects from a Parcel and
 * allocates typed arrays of them when Android unmarshals parcels.
 */
package com.melvovio.app.modules.askaquestion;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableNameValuePairCreator implements
		Parcelable.Creator<ParcelableNameValuePair> {
	@Override
	public ParcelableNameValuePair createFromParcel(Parcel in) {
		return new ParcelableNameValuePair(in);
	}

	@Override
	public ParcelableNameValuePair[] newArray(int size) {
		return new ParcelableNameValuePair[size];
	}
}
