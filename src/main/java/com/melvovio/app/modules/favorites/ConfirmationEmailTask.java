/*
 * Runnable that sends one "sendConfbag" request through WebApi and then records a "sendconfbag"
 * analytics action with the email. The request carries three pairs: the stored language, the
 * email, and a pair named and valued by the host's paramName and paramValue fields. The host also
 * supplies the activity for the request and the "launcherid" argument used in tracking.
 */
package com.melvovio.app.modules.favorites;

import android.content.SharedPreferences;

import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.WebApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ConfirmationEmailTask implements Runnable {

    final FavoritesHost host;
    final SharedPreferences preferences;
    final String email;

    ConfirmationEmailTask(final FavoritesHost host, final SharedPreferences preferences, final String email) {
        this.host = host;
        this.preferences = preferences;
        this.email = email;
    }

    @Override
    public void run() {
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        // Null when no "lang" entry is stored, and that null is then sent as the parameter value.
        final String language = preferences.getString("lang", null);

        parameters.add(new BasicNameValuePair("lang", language));
        parameters.add(new BasicNameValuePair("email", email));
        parameters.add(new BasicNameValuePair(host.paramName, host.paramValue));

        WebApi.requestByType("sendConfbag", parameters, host.getActivity());

        AnalyticsTracker.INSTANCE.trackAction("sendconfbag", "favorite", host.getArguments().getString("launcherid", ""), email);
    }
}
