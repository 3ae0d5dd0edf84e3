/*
 * Carries a request code, a payload and an optional tag into an AsyncOperationLoader and lets them
 * cross a Parcel. writeToParcel and the Parcel constructor handle the three fields in the same
 * order, and that order must stay matched.
 */
package com.melvovio.app.utils.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Generic parcelable class for wrapping AsyncOperationLoader input params.
 */

public class AsyncInputOperations implements Parcelable {
    private int code;
    private volatile Object payload;
    /**
     * Not set by the constructor, so it stays null unless setTag is called; once set, it travels
     * through the Parcel.
     */
    private String tag;

    public AsyncInputOperations(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

    public String getTag() {
        return tag;
    }

    public Object getPayload() {
        return payload;
    }

    public int getCode() {
        return code;
    }

    public static final Parcelable.Creator<AsyncInputOperations> CREATOR = new AsyncInputOperationsCreator();

    @Override
    public int describeContents() {
            return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, int flags) {
        out.writeInt(code);
        // The payload must be Parcelable or null at this point, or the cast throws.
        out.writeParcelable((Parcelable) payload, flags);
        out.writeString(tag);
    }

    public static String appendSuffix(String key) {
        return key + "Bt|*5~d04]";
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    protected AsyncInputOperations(Parcel in) {
        this.code = in.readInt();
        // Uses the class loader of this class, so a payload class loaded by the app loader can
        // be found.
        this.payload = in.readParcelable(AsyncInputOperations.class.getClassLoader());
        this.tag = in.readString();
    }

}
