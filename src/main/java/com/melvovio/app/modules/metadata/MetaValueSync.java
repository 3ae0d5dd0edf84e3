package com.melvovio.app.modules.metadata;

import android.content.Context;

import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.WebApi;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the attendee's own meta values (profile fields such as check boxes) to the server after
 * they are stored locally in "metavalues".
 */
public class MetaValueSync {

    public static class Uploader {

        public static final String METHOD = "metavalue/save";

        /** Posts the values ("metavalues" as a JSON array) on its own thread when online. */
        public static void saveValues(final Context context, final JSONArray values) {
            if (!NetworkUtils.isConnected(context)) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("metavalues", values.toString()));
                    WebApi.requestByType(METHOD, params, context);
                }
            }).start();
        }
    }
}
