/*
 * Pairs an int code with a payload of any type so the pair can travel through a Parcel. The Parcel
 * constructor reads the code and then the payload, the same order writeToParcel writes them, and
 * the two must stay in step.
 */
package com.melvovio.app.modules.askaquestion;

import android.os.Parcel;
import android.os.Parcelable;

public class AsyncInputOperations implements android.os.Parcelable {


    private int code;
    private volatile Object payload;



    public AsyncInputOperations(int code, Object payload){
        this.code = code;
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    public int getCode(){
        return this.code;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        // The payload is cast to Parcelable, so any payload that is neither null nor Parcelable
        // throws ClassCastException when written.
        dest.writeParcelable((Parcelable) this.payload,flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected AsyncInputOperations(Parcel in) {
        this.code = in.readInt();
        // This class's loader is used to find the class of the stored payload while reading.
        this.payload = in.readParcelable(AsyncInputOperations.class.getClassLoader());
    }

    public static final Creator<AsyncInputOperations> CREATOR = new AsyncInputOperationsCreator();

}
