/*
 * Rebuilds Option objects from a parcel by handing the parcel to Option's own Parcel constructor,
 * and allocates typed arrays for parcel readers.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for Option, using its Parcel constructor.
 */
class OptionCreator implements Parcelable.Creator<Option> {

    @Override
    public Option createFromParcel(Parcel in) {
        return new Option(in);
    }

    @Override
    public Option[] newArray(int size) {
        return new Option[size];
    }
}
