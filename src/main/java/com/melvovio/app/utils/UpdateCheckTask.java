/*
 * Sends the package name, OS, app version and OS version to "app/checkupdate" on a background
 * thread, then stores the server's update advice in the user-session preferences. A 200 reply
 * stores shouldupdate, notifyuser and storeurl, while 304 or 400 clears them; each of these writes
 * also saves the local version name. onPostExecute then broadcasts "appUpdate" on the main thread,
 * whatever the outcome, so receivers can read the stored values.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import com.melvovio.app.utils.ModuleFlags.UserSession;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateCheckTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;

	public UpdateCheckTask(Context context){

		this.context = context;

	}

	@Override
	protected Boolean doInBackground(Void... params) {

        String PackageName = context.getPackageName();

        // A null package name, or one containing ".demoapp", skips the request and leaves the
        // preferences unchanged. The broadcast still follows.
        if (PackageName == null)
            return true;

        if (PackageName.contains(".demoapp"))
        {
            return true;
        }

        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("bundleid", PackageName));
        param.add(new BasicNameValuePair("os", "android"));

		// This installed version name is both sent to the server and saved as "version" by each
		// branch that writes.
		String version = UpdateChecker.getVersionName(context);

		// This may be null; each write below checks it, so the request and the broadcast still
		// happen without preferences.
		SharedPreferences pref = UserSession.getPrefs(context);

        param.add(new BasicNameValuePair("appversion", version));
        param.add(new BasicNameValuePair("osversion", Build.VERSION.RELEASE));



		// This is a blocking network call, which is why it runs in doInBackground.
		String res = WebApi.getStringWithLogin("app/checkupdate", param, context, false);


        // Any exception, such as a reply that is not JSON, is swallowed with the preferences
        // unchanged, and the method still returns true.
        try {
            JSONObject jsonobj = new JSONObject(res);

            String status = jsonobj.optString("status");
            jsonobj.optString("error");


            // optString turns a numeric 200 into "200", so a number or a string status both match.
            if(status.equals("200")) {
                JSONObject data = jsonobj.optJSONObject("data");

                // A 200 reply without a "data" object changes nothing.
                if(data != null )
                {
                    String shouldupdate = data.optString("shouldupdate");
                    String notifyUser = data.optString("notifyuser");
                    String storeUrl = data.optString("storeurl");
                    // The stored version is the local one, not a value from the reply.
                    String  returnedversion = version;

                    if(pref != null)
                    {
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putString("notifyuser", notifyUser);
                        edit.putString("shouldupdate", shouldupdate);
                        edit.putString("storeurl", storeUrl);
						edit.putString("version", returnedversion);
                        // commit() writes synchronously, so the values are saved before
                        // onPostExecute broadcasts.
                        edit.commit();
                    }
                }

            }
            else if(status.equals("304"))
            {

                jsonobj.optString("message");
				// For 304, and likewise 400, the three update keys are cleared to "", which erases
				// advice stored by an earlier 200. Any other status leaves the preferences as they
				// were.
				if(pref != null)
				{
					SharedPreferences.Editor edit = pref.edit();
					edit.putString("notifyuser", "");
					edit.putString("shouldupdate", "");
					edit.putString("storeurl", "");
					edit.putString("version", version);
					edit.commit();
				}

            }
            else if(status.equals("400"))
            {
				if(pref != null)
				{
					SharedPreferences.Editor edit = pref.edit();
					edit.putString("notifyuser", "");
					edit.putString("shouldupdate", "");
					edit.putString("storeurl", "");
					edit.putString("version", version);
					edit.commit();
				}
            }

        } catch (Exception e) {

        }

        // The result is always true, so it tells onPostExecute nothing.
        return true;

	}

	@Override
	protected void onPostExecute(Boolean result) {

		super.onPostExecute(result);

		// The intent carries only an action; receivers read the preferences written above.
		Intent intent = new Intent("appUpdate");
		context.sendBroadcast(intent);

	}

}
