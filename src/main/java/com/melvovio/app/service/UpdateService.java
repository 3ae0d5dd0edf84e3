/*
 * Refreshes app data in the background each time the service is started and reports the outcome
 * through broadcasts on the <package>.update action. DownloadTask builds a request with app,
 * device, language and hash fields and opens the app stream. Outside demo packages it also runs an
 * update check and stores the result in the user's preferences. The app stream is parsed into a
 * login action; when that action is Continue and exactly one event exists, the event is fetched
 * and parsed as well, and its action replaces the app one. doInBackground encodes the outcome as
 * an integer, and onPostExecute turns it into broadcast extras and stops the service.
 */
package com.melvovio.app.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.ResourceDownloader;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.LoginSyncParser;
import com.melvovio.app.utils.LoginSyncParser.Action;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UpdateChecker;
import com.melvovio.app.utils.WebApi;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateService extends Service {

    private final class DownloadTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Stays null unless the single-event branch runs; read back in onPostExecute and by the
         * resource download in the default case.
         */
        private String eventId;

        /**
         * Sends exactly one broadcast per result. Codes 2 and 3 are tested before the ordinal
         * comparisons and ask for login, with 3 also setting isPincode. The three
         * activation-related ordinals set the activate and passwordRecovery flags, and any other
         * code sends startnext true.
         */
        @Override
        protected void onPostExecute(Integer result) {
            Log.d("FRD", "PostExecute: " + result);
            if (result == 2 || result == 3) { //Action.LoginText || Action.LoginPincode
                Intent i = new Intent(getPackageName() + ".update");

                if (!StringUtils.isBlank(eventId)) i.putExtra("eventid", eventId);
                i.putExtra("startnext", false);
                i.putExtra("homebutton", false);

                if (result == 3) {
                    i.putExtra("isPincode", true);
                }

                sendBroadcast(i);
            } else if (LoginSyncParser.Action.ACTIVATION.ordinal() == result ||
                            LoginSyncParser.Action.ACTIVATION_WITH_PASSWORD_RECOVERY.ordinal() == result ||
                            LoginSyncParser.Action.PASSWORD_RECOVERY.ordinal() == result) {
                Intent i = new Intent(getPackageName() + ".update");
                // Example: ACTIVATION_WITH_PASSWORD_RECOVERY sets both flags true, ACTIVATION sets
                // only activate, and PASSWORD_RECOVERY sets only passwordRecovery.
                i.putExtra("activate", LoginSyncParser.Action.ACTIVATION.ordinal() == result ||
                        LoginSyncParser.Action.ACTIVATION_WITH_PASSWORD_RECOVERY.ordinal() == result);
                i.putExtra("passwordRecovery", LoginSyncParser.Action.ACTIVATION_WITH_PASSWORD_RECOVERY.ordinal() == result ||
                        LoginSyncParser.Action.PASSWORD_RECOVERY.ordinal() == result);
                // Taken from the events table through queryOne rather than from the eventId field,
                // which can be null on this path.
                i.putExtra("eventId", DatabaseHelper.queryOne("events").getText("id"));
                sendBroadcast(i);
            } else {
                Intent i = new Intent(getPackageName() + ".update");
                i.putExtra("startnext", true);
                sendBroadcast(i);
            }

            // Runs after every result, so each start performs exactly one refresh.
            stopSelf();
        }

        /**
         * Candidate values for loginStatusKey: one app-level and one event-level key for each of
         * required, suspended, no access and continue.
         */
        private final String requiredAppKey = "login_required_app";
        private final String suspendedAppKey = "login_suspended_app";
        private final String noAccessAppKey = "login_no_access_app";
        private final String continueAppKey = "login_continue_app";
        private final String requiredEventKey = "login_required_event";
        private final String suspendedEventKey = "login_suspended_event";
        private final String noAccessEventKey = "login_no_access_event";
        private final String continueEventKey = "login_continue_event";

        private String loginStatusKey = null;

        /**
         * Writes all four update fields in a single commit and does nothing when UserSession
         * returns no preferences.
         */
        private void saveUpdateInfo(String notifyuser, String shouldupdate, String storeurl, String version) {
            SharedPreferences settings = UserSession.getPrefs(getApplicationContext());
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("notifyuser", notifyuser);
                editor.putString("shouldupdate", shouldupdate);
                editor.putString("storeurl", storeurl);
                editor.putString("version", version);
                editor.commit();
            }
        }

        @Override
        protected Integer doInBackground(Void... args) {

            try {
                Log.v("FRD_BG", "UpdateService.DownloadTask.doInBackground");
                // Gets the helper with this service as context before any static DatabaseHelper
                // query; the returned instance is not kept.
                DatabaseHelper.getInstance(UpdateService.this);

                String lang = DeviceIds.getCurrentLanguage(UpdateService.this, null);
                boolean doUpdate = true;

                // If the language stored on the previous run differs from the current one,
                // doUpdate is cleared and the app timestamp parameter is left out of the request.
                if (DeviceIds.getStoredValue(UpdateService.this, "lastLang") != null) {
                    if (!DeviceIds.getStoredValue(UpdateService.this, "lastLang").equals(lang)) {
                        doUpdate = false;
                    }
                }
                // Maps Chinese locales to script tags: zh_CN becomes zh-Hans, zh_TW becomes
                // zh-Hant, and any other value containing zh, such as zh_HK, becomes zh-Hans.
                // zh_TW has to be tested before the generic contains check.
                if (lang.equals("zh_CN")) lang = "zh-Hans";
                else if (lang.equals("zh_TW")) lang = "zh-Hant";
                else if (lang.contains("zh")) lang = "zh-Hans";
                DeviceIds.setStoredValue(UpdateService.this, "lastLang", lang);

                // After an app version change the stored timestamps are set to 0. The reads below
                // then send 0 instead of the last saved value.
                if (UpdateChecker.isVersionChanged(UpdateService.this)) {
                    ContentValues reset = new ContentValues();
                    reset.put("timestamp", "0");
                    DatabaseHelper.update("events", reset);
                    DatabaseHelper.update("app", reset);
                    UpdateChecker.saveCurrentVersion(UpdateService.this);
                }

                // One seconds value feeds both currenttimestamp and the hash, so the two always
                // describe the same moment.
                String timestamp = DateFormatter.currentTimeSeconds();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("appid", AppConfig.appId));

                if (doUpdate) try {
                    // If the app table has no row or the read fails, the exception is swallowed
                    // and the timestamp parameter is simply left out.
                    params.add(new BasicNameValuePair("timestamp", DatabaseHelper.queryRaw("SELECT timestamp as t FROM app").get(0).getText("t")));
                    Log.v("FRD_BG", "UpdateService.DownloadTask.doInBackground - app timestamp = " + DatabaseHelper.queryRaw("SELECT timestamp as t FROM app").get(0).getText("t"));
                } catch (Exception e) {
                }

                // Format example: android__<manufacturer> <model>__<release>, with a space between
                // manufacturer and model.
                params.add(new BasicNameValuePair("devicetype", "android__" + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "__" + android.os.Build.VERSION.RELEASE));
                params.add(new BasicNameValuePair("lang", lang));
                params.add(new BasicNameValuePair("deviceid", DeviceIds.getDeviceId(UpdateService.this)));
                params.add(new BasicNameValuePair("currenttimestamp", timestamp));
                params.add(new BasicNameValuePair("bundleid", "com.melvovio.demoapp"));
                params.add(new BasicNameValuePair("login", UserSession.getLoginStatus(UpdateService.this)));
                params.add(new BasicNameValuePair("hashversion", "2"));
                params.add(new BasicNameValuePair("hash", UserSession.computeHash(UpdateService.this, timestamp)));
                String pkg = UpdateService.this.getPackageName();
                // Packages containing .demoapp add status pre-event here and skip the update check
                // below.
                if (pkg != null && pkg.contains(".demoapp")) {
                    params.add(new BasicNameValuePair("status", "pre-event"));
                }
                InputStream is = WebApi.openAppStream(params);
                // Blank update info is saved first so that old values do not survive a failed
                // check. A 200 reply with a data object stores the server fields, 304 and 400
                // store blanks again, and a parse error leaves the blanks in place.
                if (pkg != null && !pkg.contains(".demoapp")) {
                    String currentVersion = UpdateChecker.getVersionName(UpdateService.this);
                    saveUpdateInfo("", "", "", currentVersion);
                    List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                    params2.add(new BasicNameValuePair("bundleid", pkg));
                    params2.add(new BasicNameValuePair("os", "android"));
                    params2.add(new BasicNameValuePair("appversion", currentVersion));
                    params2.add(new BasicNameValuePair("osversion", android.os.Build.VERSION.RELEASE));
                    params2.add(new BasicNameValuePair("appid", AppConfig.appId));
                    String response = WebApi.getStringWithLogin("app/checkupdate", params2, UpdateService.this, false);
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        String status = responseObject.optString("status");
                        String message = responseObject.optString("error"); // Only applies in the error cases
                        if (status.equals("200")) {
                            JSONObject merchandise = responseObject.optJSONObject("data");
                            if (merchandise != null) {
                                String notifyuser = merchandise.optString("notifyuser");
                                String shouldupdate = merchandise.optString("shouldupdate");
                                String storeurl = merchandise.optString("storeurl");
                                saveUpdateInfo(notifyuser, shouldupdate, storeurl, currentVersion);
                            }
                        } else if (status.equals("304")) { // NO Update
                            message = responseObject.optString("message");
                            saveUpdateInfo("", "", "", currentVersion);
                        } else if (status.equals("400")) {
                            saveUpdateInfo("", "", "", currentVersion);
                        }
                    } catch (Exception e) {
                    }
                }
                // A null app stream skips all parsing, and the method falls through to return 0.
                if (is != null) {
                    LoginSyncParser lsp = new LoginSyncParser(UpdateService.this);
                    Action action = lsp.parseLogin(is);


                    // LoginText and LoginPincode map to the required key, Suspended and NoAccess
                    // to their own keys, and any other action to continue.
                    if (action == Action.LoginText || action == Action.LoginPincode) loginStatusKey = requiredAppKey;
                    else if (action == Action.Suspended) loginStatusKey = suspendedAppKey;
                    else if (action == Action.NoAccess) loginStatusKey = noAccessAppKey;
                    else loginStatusKey = continueAppKey;

                    // Runs after parsing for every action and before the event count is read.
                    ThemeColors.clearAppTables(AppConfig.appId);
                    ThemeColors.resetAppState(AppConfig.appId);

                    int nEvents = DatabaseHelper.count("events");
                    // Only a Continue action with exactly one event starts the event fetch.
                    // Receivers are told updatingEvent true here, then updatingEvent false along
                    // with eventid once parsing finishes.
                    if (action == Action.Continue && nEvents == 1) {
                        Intent i = new Intent(getPackageName() + ".update");
                        i.putExtra("updatingEvent", true);
                        sendBroadcast(i);

                        eventId = DatabaseHelper.queryOne("events").getText("id");
                        // The app request's params list is reused, so the event call sends every
                        // app field plus eventid, os and the event's stored timestamp.
                        params.add(new BasicNameValuePair("eventid", eventId));
                        params.add(new BasicNameValuePair("os", "Android"));

                        ContentRecord item = DatabaseHelper.queryFirstWhere("events", "id", eventId);
                        params.add(new BasicNameValuePair("timestamp", item.getText("timestamp")));
                        params.add(new BasicNameValuePair("os", "Android"));

                        try {
                            // The event's splash image is fetched before the event data; a failure
                            // is only logged and does not stop the refresh.
                            String splashURL = ThemeColors.getImageUrl("splashscreeniPhone5", AppConfig.appId, eventId);
                            if (!StringUtils.isBlank(splashURL)) {
                                AppConfig.Dev.logTagged("UpdateService", "Downloading splash screen for event : " + eventId);
                                ImageUtil.getBitmap(splashURL);
                            }
                        } catch (Exception e) {
                            AppConfig.Dev.logTagged("UpdateService", "Error while downloading splash screen for event : " + eventId);
                        }
                        InputStream isevent = WebApi.postStream("getEvent", params, UpdateService.this, true);

                        // The event-level action replaces the app-level one, so the switch below
                        // and the returned code follow the event response.
                        action = lsp.parseEventData(isevent, eventId);

                        Log.d("FRD", "getEvent done");
                        ThemeColors.refreshEventData(AppConfig.appId, eventId);
                        ThemeColors.reloadEventData(AppConfig.appId, eventId);

                        if (action == Action.LoginText || action == Action.LoginPincode) loginStatusKey = requiredEventKey;
                        else if (action == Action.Suspended) loginStatusKey = suspendedEventKey;
                        else if (action == Action.NoAccess) loginStatusKey = noAccessEventKey;
                        else loginStatusKey = continueEventKey;

                        Intent i2 = new Intent(getPackageName() + ".update");
                        i2.putExtra("eventid", eventId);
                        i2.putExtra("updatingEvent", false);
                        sendBroadcast(i2);
                    }
                    // Event Splash Screen - start
                    else if (nEvents > 1) {
                        for (ContentRecord i : DatabaseHelper.queryAllFrom("events")) {
                            try {

                                String splashURL = ThemeColors.getImageUrl("splashscreeniPhone5", AppConfig.appId, i.getText("id"));
                                if (!StringUtils.isBlank(splashURL)) {
                                    AppConfig.Dev.logTagged("UpdateService", "Downloading splash screen for event : " + i.getText("id"));
                                    ImageUtil.getBitmap(splashURL);
                                }
                            } catch (Exception e) {
                                AppConfig.Dev.logTagged("UpdateService", "Error while downloading splash screen for event : " + i.getText("id"));
                            }
                        }
                    }
                    // Codes returned: 2 for LoginText, 3 for LoginPincode, 4 for Suspended, the
                    // enum ordinal for the three activation actions, and 1 for any other action. A
                    // null action would throw here and end as -1.
                    switch (action) {
                        case LoginText:
                            return 2;
                        case LoginPincode:
                            return 3;
                        case Suspended:
                            return 4;
                        case ACTIVATION: {
                            return Action.ACTIVATION.ordinal();
                        }
                        case ACTIVATION_WITH_PASSWORD_RECOVERY: {
                            return Action.ACTIVATION_WITH_PASSWORD_RECOVERY.ordinal();
                        }
                        case PASSWORD_RECOVERY: {
                            return Action.PASSWORD_RECOVERY.ordinal();
                        }
                        default: {
                            // Reinitializes the application with the base context, then downloads
                            // resources for eventId, which is null unless the single-event branch
                            // ran. A download error is only logged, and 1 is still returned.
                            lang = DeviceIds.getCurrentLanguage(UpdateService.this, null);
                            TCApplication.initialize(getBaseContext(), null);
                            try {
                                ResourceDownloader rd = new ResourceDownloader();
                                rd.download(eventId);
                            } catch (Exception ex) {
                                AppConfig.Dev.logTagged("UpdateService", "Error while downloading resource : " + ex.getMessage());
                            }
                            return 1;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the run yields -1. No ordinal can be negative, so onPostExecute
                // always sends startnext true for it.
                e.printStackTrace();
                return -1;
            }

            return 0;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is driven only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new DownloadTask().execute();
        return Service.START_STICKY;
    }

}
