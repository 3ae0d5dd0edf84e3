/*
 * Wraps Android SharedPreferences in named private files for per-event fingerprint login
 * credentials, timeout logout flags, fingerprint opt-in state, offline check-in sync state, the
 * registrants sync time and the last used camera. Sensitive strings go through StringCipher on
 * write and read, and a blank stored value comes back as the default or null without being
 * decrypted. Writes go through commit, so a setter returns after the change is written. Per-event
 * files are named by a fixed prefix plus the event id, keeping each event's values apart.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import java.util.Date;

public class PrefsUtils {
    /**
     * Shared reader behind getString2. With encrypt set, a missing or blank stored value returns
     * def without decrypting, otherwise the stored ciphertext is decrypted; without encrypt, def
     * is returned only when the key is absent.
     */
    private static final String readPrefs(Context context, String name, String key, String def, boolean encrypt) {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String value = def;

        if (encrypt) {
            value = prefs.getString(key, "");
            if (StringUtils.isBlank(value)) return def;
            value = StringCipher.decrypt(context, value, value);
        } else {
            value = prefs.getString(key, def);
        }
        return value;
    }

    public static final String getString2(Context context, String name, String key, String def){
        return readPrefs(context, name, key, def, false);
    }
    
    /**
     * Returns null when context is null instead of throwing, so callers such as OfflineRegistrants
     * and Camera check the editor before writing.
     */
    public static SharedPreferences.Editor getEditor(final Context context, final String name) {
        if (context == null) return null;

        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (prefs == null) return null;

        return prefs.edit();
    }
    
    public static final void putString2(Context context, String name, String key, String value){
        writePrefs(context, name, key, value, false);
    }

    /**
     * Counterpart of readPrefs; with encrypt set the value is replaced by its ciphertext before it
     * is stored.
     */
    private static final void writePrefs(Context context, String name, String key, String value, boolean encrypt) {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);

        if (encrypt) {
            value = StringCipher.encrypt(context, value, value);
        }
        prefs.edit().putString(key, value).commit();
    }

    /**
     * Returns null when context is null, so callers must check before reading.
     */
    public static SharedPreferences getPrefs(Context context, String name) {
        if (context == null) return null;

        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Fingerprint sign-in credentials stored encrypted per event under the keys login and
     * passhash, plus one skip-logout flag kept in a fixed file shared by all events.
     */
    public static class FingerprintLogin {
        private static final String PREFS_LOGIN = "fingerprint_login_";

        /**
         * value must not be null, because it is unboxed for putBoolean.
         */
        public static void setSkipNextLogout(Context context, Boolean value) {
            String prefsName = "fingerprint_skip_logout";
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("skipNextLogout", value);
            editor.commit();
        }

        /** Leaving the app for another app (dialer, maps) must not log the user out. */
        public static void setLaunchingExternal(Context context, Boolean value) {
            setSkipNextLogout(context, value);
        }

        /**
         * Returns null when nothing is stored, otherwise the decrypted pass hash; a null accountId
         * is passed on as an empty string.
         */
        public static String getPassHash(Context context, String eventId, String accountId) {
            String prefsName = getPrefsName(context, eventId, accountId == null ? "" : accountId);
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String data = prefs.getString("passhash", "");

            if (StringUtils.isBlank(data)) {
                return null;
            } else {
                return StringCipher.decrypt(context, data, data);
            }
        }

        /**
         * Removes the shared preferences for the particular event fingerprint.
         * The api level 24 provides a way to actually delete the file. On older versions
         * we basically clear all the preferences.
         */
        public static void clearLogin(Context context, String eventId, String accountId) {
            //Remove the shared preferences file
            String prefsName = getPrefsName(context, eventId, accountId);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.deleteSharedPreferences(prefsName);
            } else {
                //Clear the preferences
                SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.commit();
            }
        }

        /**
         * Returns null when no login is stored and the decrypted login otherwise; canLogin treats
         * null as no saved credentials.
         */
        public static String getLogin(Context context, String eventId, String accountId) {
            String prefsName = getPrefsName(context, eventId, accountId == null ? "" : accountId);
            final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            if (prefs == null) return "";

            String data = prefs.getString("login", "");

            if (StringUtils.isBlank(data)) {
                return null;
            } else {
                return StringCipher.decrypt(context, data, data);
            }
        }

        /**
         * Both encrypted values go through one editor and one commit, and the file name follows
         * the same rule as getLogin, so a later read with the same event and account finds them.
         */
        public static void saveLogin(Context context, String eventId, String accountId, String login, String rawPassHash) {
            String prefsName = getPrefsName(context, eventId, accountId == null ? "" : accountId);
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String data = StringCipher.encrypt(context, login, login);
            editor.putString("login", data);
            data = StringCipher.encrypt(context, rawPassHash, rawPassHash);
            editor.putString("passhash", data);
            editor.commit();
        }

        /**
         * Prefix plus event id, with an underscore and the account id appended when
         * BroadcastHelper.isTestBuild() is true and the account id is not blank: event 42 with
         * account 7 gives fingerprint_login_42, or fingerprint_login_42_7 on a test build.
         */
        private static String getPrefsName(Context context, String eventId, String accountId) {
            String tail = eventId;

            //Test builds keep a separate entry per account
            if (BroadcastHelper.isTestBuild() && !StringUtils.isBlank(accountId)) {
                tail = tail + "_" + accountId;
            }
            return PREFS_LOGIN + tail;
        }
    }

    /**
     * Per-event flag in the file timeout_logout_ plus event id; isLogout reads false until
     * setLogout stores true, and value must not be null since it is unboxed.
     */
    public static class TimeoutUtil {
        public static void setLogout(Context context, String eventId, Boolean value) {
            String prefsName = "timeout_logout_" + eventId;
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("logout", value);
            editor.commit();
        }

        public static boolean isLogout(Context context, String eventId) {
            String prefsName = "timeout_logout_" + eventId;
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            boolean value = prefs.getBoolean("logout", false);
            return value;
        }
    }

    public static class Fingerprint {
        public static final String PREFS_FINGERPRINT = "fingerprint";

        /**
         * Returns true below API 23 (M), or when the device has no fingerprint hardware or no
         * enrolled fingerprint; otherwise returns the stored prompt-shown flag, which stays false
         * until setPromptShown stores true.
         */
        public static boolean canSkipPrompt(Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            boolean hasFingerprint = fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();

            if (!hasFingerprint) return true;

            SharedPreferences prefs = context.getSharedPreferences(PREFS_FINGERPRINT, Context.MODE_PRIVATE);
            String tag = "fingerprint_prompt_shown";
            return prefs.getBoolean(tag, false);
        }

        public static boolean isEnabled(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FINGERPRINT, Context.MODE_PRIVATE);
            return prefs.getBoolean("fingerprint_enabled", false);
        }

        public static void setPromptShown(Context context, boolean shown) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FINGERPRINT, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String tag = "fingerprint_prompt_shown";
            editor.putBoolean(tag, shown);
            editor.commit();
        }

        public static void setEnabled(Context context, boolean enabled) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FINGERPRINT, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("fingerprint_enabled", enabled);
            editor.commit();
        }

        /**
         * Needs both the app-wide enabled flag and saved credentials for this event; the flag is
         * checked first, so a disabled device skips reading and decrypting the login.
         */
        public static boolean canLogin(Context context, String eventId, String accountId) {
            boolean enabled = isEnabled(context);

            if (!enabled) return false;

            return FingerprintLogin.getLogin(context, eventId, accountId) != null;
        }
    }

    /**
     * Offline check-in state per event in the file checkin_offline_ plus event id, with the
     * offline flag stored as the string 1 or 0.
     */
    public static class OfflineCheckIn {
        private static SharedPreferences getPrefs(Context context, String eventId) {
            return PrefsUtils.getPrefs(context, "checkin_offline_" + eventId);
        }

        public static String getSyncTimestamp(Context context, String eventId) {
            SharedPreferences prefs = getPrefs(context, eventId);

            if (prefs == null) return "";

            return prefs.getString("sync_timestamp", "");
        }

        /**
         * Stores a formatted date string rather than raw millis, so getSyncTimestamp returns
         * display text, or an empty string before the first update.
         */
        public static void updateSyncTimestamp(Context context, String eventId) {
            long ts = System.currentTimeMillis();
            String dateStr = DateFormatter.formatWithEventFormat(context, new Date(ts));
            final SharedPreferences prefs = getPrefs(context, eventId);

            if (prefs == null) return;

            SharedPreferences.Editor edit = prefs.edit();

            if (edit == null) return;

            edit.putString("sync_timestamp", dateStr);
            edit.commit();
        }

        public static void setOfflineUsage(Context context, String eventId, boolean offline) {
            final SharedPreferences prefs = getPrefs(context, eventId);

            if (prefs == null) return;

            SharedPreferences.Editor edit = prefs.edit();

            if (edit == null) return;
            String value = "0";

            if (offline) {
                value = "1";
            }

            edit.putString("offline_usage", value);

            // Leaving offline mode drops the last sync time in the same commit, so
            // getSyncTimestamp then returns an empty string.
            if (!offline) {
                //Clear sync timestamp
                edit.remove("sync_timestamp");
            }
            edit.commit();
        }

        public static boolean isOfflineUsage(Context context, String eventId) {
            final SharedPreferences prefs = getPrefs(context, eventId);

            if (prefs == null) return false;

            // Only the exact string 1 counts as offline; a missing key reads as 0.
            return prefs.getString("offline_usage", "0").equals("1");
        }
    }

    public static class OfflineRegistrants {

        /**
         * One sync time for all registrants, formatted with formatDateTime rather than the event
         * format OfflineCheckIn uses.
         */
        public static void updateSyncTimestamp(Context context) {
            long ts = System.currentTimeMillis();
            String dateStr = DateFormatter.formatDateTime(context, new Date(ts));
            final SharedPreferences.Editor edit = PrefsUtils.getEditor(context, "registrants_offline");

            if (edit == null) return;

            edit.putString("sync_timestamp", dateStr);
            edit.commit();
        }

    }

    /**
     * Stores the last used camera in the fingerprint file that Fingerprint also uses, under its
     * own key, with back as the default.
     */
    public static class Camera {

        public static String getLastUsedCamera(Context context) {
            SharedPreferences prefs = PrefsUtils.getPrefs(context, "fingerprint");

            if (prefs == null) {
                return "back";
            }
            return prefs.getString("last_used_camera", "back");
        }

        /**
         * Any stored value other than front, including an unknown string, switches to front.
         */
        public static void toggleCamera(Context context) {
            String lastUsedCamera = getLastUsedCamera(context);
            if (lastUsedCamera.equals("front")) {
               setLastUsedCamera(context, "back");
            } else {
               setLastUsedCamera(context, "front");
            }
        }

        public static void setLastUsedCamera(Context context, String type) {
            final SharedPreferences.Editor edit = PrefsUtils.getEditor(context, "fingerprint");

            if (edit == null) return;

            edit.putString("last_used_camera", type);
            edit.commit();
        }

    }
}
