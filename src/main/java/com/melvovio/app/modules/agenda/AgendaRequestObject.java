/*
 * Parcelable description of an agenda request: query parameters, cache flag, URL, title and an
 * extra payload. Writing and reading use the same field order: params, cache byte, url, title,
 * extra. getParams appends a "lang" parameter to the stored list when none is present, so callers
 * do not add it themselves. The value comes from the application context and the current event id.
 */
package com.melvovio.app.modules.agenda;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.network.ParcelableNameValuePair;

import java.util.List;

public class AgendaRequestObject implements Parcelable {

    private String title;
    private List<ParcelableNameValuePair> params;
    private boolean cacheable;
    private String url;
    private Object extra;


    public AgendaRequestObject(List<ParcelableNameValuePair> params, boolean cacheable){
        this.params = params;
        this.cacheable = cacheable;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Scans every entry rather than stopping at the first match. After one call adds the pair,
     * later calls find it and add nothing.
     */
    public List<ParcelableNameValuePair> getParams() {

        boolean hasLangParameter = false;
        for (ParcelableNameValuePair post : params) {
            String key = post.getName();
            if (key != null && key.equals("lang")) {
                hasLangParameter = true;
            }
        }
        if (!hasLangParameter)
            params.add(new ParcelableNameValuePair("lang", DeviceIds.getLanguage(TCApplication.getInstance().getApplicationContext(), EventSession.getInstance().getEventId())));

        return params;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(params);
        // Stored as one byte, 1 for true and 0 for false; the reader treats any non-zero byte as
        // true.
        dest.writeByte(this.cacheable ? (byte) 1 : (byte) 0);
        dest.writeString(this.url);
        dest.writeString(this.title);
        // extra must be Parcelable or null for this cast to succeed.
        dest.writeParcelable((Parcelable)this.extra, flags);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static final Parcelable.Creator<AgendaRequestObject> CREATOR = new AgendaRequestObjectCreator();

    public AgendaRequestObject(String url){
        this.url = url;
    }


    protected AgendaRequestObject(Parcel in) {
        this.params = in.createTypedArrayList(ParcelableNameValuePair.CREATOR);
        this.cacheable = in.readByte() != 0;
        this.url = in.readString();
        this.title = in.readString();
        this.extra = in.readParcelable(AgendaRequestObject.class.getClassLoader());
    }

}
