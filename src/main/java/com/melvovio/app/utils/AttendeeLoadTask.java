/*
 * Loads attendee records from the "attendees/get" web API in the background, one request per
 * bundle, saves each returned attendee through SyncParser, and then opens a target screen through
 * Navigator.openByType with the arguments given to the constructor. Before and after the load it
 * shows and hides the loading dialog of a fragment taken from the fragment manager of
 * Navigator.currentActivity. The request, the dialog lookup and the event id come from shared
 * static state (Navigator.currentActivity, EventSession), not from the stored activity. Navigation
 * happens only if doInBackground returns true.
 */
package com.melvovio.app.utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

final class AttendeeLoadTask extends AsyncTask<Bundle, Void, Boolean> {
    /**
     * These fields are not used for the load itself; they are passed unchanged to
     * Navigator.openByType in onPostExecute.
     */
    final FragmentActivity activity;
    final Intent intent;
    final String launchKey;
    final String launchName;
    final Navigator.OpenType openType;
    final boolean newTask;
    final boolean keepStack;

    AttendeeLoadTask(final FragmentActivity activity, final Intent intent, final String launchKey, final String launchName, final Navigator.OpenType openType, final boolean newTask, final boolean keepStack) {
        this.activity = activity;
        this.intent = intent;
        this.launchKey = launchKey;
        this.launchName = launchName;
        this.openType = openType;
        this.newTask = newTask;
        this.keepStack = keepStack;
    }


    @Override
    protected Boolean doInBackground(Bundle... params) {
        // Stays true unless reading a response throws. A bundle is skipped while
        // Navigator.currentActivity is null, and an empty response is skipped, and neither case
        // counts as a failure.
        boolean result = true;
        for (Bundle bundle : params) {
            if (null != Navigator.currentActivity) {
                final List<NameValuePair> nvp = new ArrayList<>();
                nvp.add(new BasicNameValuePair("eventid", EventSession.getInstance().getEventId()));
                // Each bundle must carry an "attendeeid" string; one request is sent per bundle
                // with the current event id.
                nvp.add(new BasicNameValuePair("attendeeid", bundle.getString("attendeeid")));

                final String jsonString = WebApi.requestByType("attendees/get", nvp, Navigator.currentActivity);

                try {
                    if (!jsonString.isEmpty()) {
                        // The response must have a "data" object holding an "attendees" array; any
                        // other shape throws into the outer catch and sets the result to false.
                        JSONArray event = new JSONObject(jsonString).getJSONObject("data").getJSONArray("attendees");

                        for (int i = 0; i < event.length(); i++) {
                            try {
                                // A failure to save one attendee is only logged, so the rest of
                                // the array is still saved and the result is not changed.
                                SyncParser.saveAttendee(event.getJSONObject(i), false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Show the loading dialog of the current fragment.
        TCActivity tc = (TCActivity) Navigator.currentActivity;
        if (tc != null) {
            FragmentManager fm = tc.getSupportFragmentManager();
            int index = fm.getBackStackEntryCount();

            if (fm.getFragments() != null) {
                List<Fragment> fl = fm.getFragments();

                // The fragment is picked by back stack count: 3 entries give index 2 of
                // getFragments, and 0 or 1 entries give index 0.
                index = index > 0 ? index - 1 : 0;

                Fragment f = fl.get(index);
                if (f instanceof BaseFragment) {
                    BaseFragment nbf = (BaseFragment) f;
                    // get loading dialog reference to show it while the data is refreshed.
                    if (nbf != null) {
                        ProgressDialog m_progressDialog = nbf.loadingDialog;

                        {
                            {
                                // The dialog is shown only if it is not already showing, so a
                                // dialog opened by other code is left as it is.
                                if (m_progressDialog != null && !m_progressDialog.isShowing()) {
                                    m_progressDialog.show();
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        super.onPostExecute(bool);
        // On failure the dialog is hidden and no navigation happens.
        {
            final TCActivity tc = (TCActivity) Navigator.currentActivity;
            if (tc != null) {
                final FragmentManager fm = tc.getSupportFragmentManager();
                // The same fragment lookup as in onPreExecute, so the dialog shown there is the
                // one hidden here, as long as the fragments have not changed meanwhile.
                int index = fm.getBackStackEntryCount();

                if (fm.getFragments() != null) {
                    final List<Fragment> fl = fm.getFragments();

                    index = index > 0 ? index - 1 : 0;

                    final Fragment f = fl.get(index);
                    if (f instanceof BaseFragment) {
                        final BaseFragment nbf = (BaseFragment) f;
                        // get loading dialog reference to hide it once the data is refreshed.
                        if (nbf != null) {
                            final ProgressDialog m_progressDialog = nbf.loadingDialog;
                            {
                                {
                                    if (m_progressDialog != null && m_progressDialog.isShowing()) {
                                        m_progressDialog.hide();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // open the target with the updated data
            if (bool) {
                // Navigation uses the activity captured in the constructor, while the dialog
                // lookup above uses Navigator.currentActivity.
                Navigator.openByType(activity, intent,launchKey, launchName, openType, newTask, keepStack);
            }
        }
    }
}
