/*
 * Name and value pair that serves both as an Apache NameValuePair and as a Parcelable.
 * writeToParcel writes the name and then the value, and the Parcel constructor reads them back in
 * that order.
 */
package com.melvovio.app.modules.askaquestion;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.NameValuePair;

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

    /**
     * Produces "name=value" with no encoding. A null side prints as "null", so ("q", null) becomes
     * "q=null".
     */
    public String toString(){
        StringBuilder buffer = new StringBuilder();
        buffer.append(this.name);
        buffer.append("=");
        buffer.append(this.value);
        return buffer.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, or name and value come back swapped.
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Creator<ParcelableNameValuePair> CREATOR = new ParcelableNameValuePairCreator();

    public ParcelableNameValuePair(String name, String value){
        this.name = name;
        this.value = value;
    }
    ParcelableNameValuePair(Parcel in){
        this.name = in.readString();
        this.value = in.readString();
    }
}
