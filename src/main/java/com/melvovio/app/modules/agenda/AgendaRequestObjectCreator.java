/*
 * Parcelable creator that rebuilds an AgendaRequestObject by handing the parcel to its
 * constructor, and allocates arrays of the requested size with null slots.
 */
package com.melvovio.app.modules.agenda;

import android.os.Parcel;
import android.os.Parcelable;

final class AgendaRequestObjectCreator implements Parcelable.Creator<AgendaRequestObject> {
    @Override
    public AgendaRequestObject createFromParcel(Parcel in) {
        return new AgendaRequestObject(in);
    }

    @Override
    public AgendaRequestObject[] newArray(int size) {
        return new AgendaRequestObject[size];
    }
}
