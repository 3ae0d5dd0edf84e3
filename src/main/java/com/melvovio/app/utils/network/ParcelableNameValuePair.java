/*
 * Holds a name and a value string so the pair can serve as an Apache NameValuePair and be written
 * to a Parcel name first, then value, the order the Parcel constructor reads them back in.
 */
package com.melvovio.app.utils.network;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.NameValuePair;

/**
 * Name/value pair that can be passed through a Parcel.
 */

public class ParcelableNameValuePair implements NameValuePair, Parcelable {
    String name;
    String value;

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    public String toString() {
        // A null part prints as "null"; for example, name "a" with a null value gives "a=null".
        return this.name + "=" + this.value;
    }

    public ParcelableNameValuePair(String name, String value){
        this.name = name;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
    }

    ParcelableNameValuePair(Parcel in) {
        this.name = in.readString();
        this.value  = in.readString();
    }

    public static final Parcelable.Creator<ParcelableNameValuePair> CREATOR
            = new ParcelableNameValuePairCreator();
}
