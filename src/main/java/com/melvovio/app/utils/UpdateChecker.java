/*
 * Reads update flags from the user session preferences given by ModuleFlags.UserSession and
 * compares the stored version with the installed package version. The shouldupdate and notifyuser
 * flags are strings that count as set only when equal to 1, ignoring case, and each flag check
 * returns false when there are no preferences. saveCurrentVersion records the installed version
 * name, after which isVersionChanged reports false until the installed version differs.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class UpdateChecker {

    public static boolean shouldUpdate(Context context) {
        SharedPreferences prefs = getPrefs(context);
        boolean b = false;
        if(prefs != null) {
            String z = prefs.getString("shouldupdate", "");
            b = "1".equalsIgnoreCase(z);
        }
        return b;
    }

    public static SharedPreferences getPrefs(Context context) {
        return ModuleFlags.UserSession.getPreferences(context);
    }

    /**
     * Looks up this app's own package and falls back to 0 when the lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = "0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static boolean isNotifyUser(Context context) {
        SharedPreferences prefs = getPrefs(context);
        boolean b = false;
        if(prefs != null) {
            String z = prefs.getString("notifyuser", "");
            b = "1".equalsIgnoreCase(z);
        }
        return b;
    }

    public static boolean isUpdateDialogShown(Context context) {
        SharedPreferences prefs = getPrefs(context);

        if(prefs != null) {
            return prefs.getBoolean("updateDialogShown", false);
        }

        return false;
    }


    /**
     * Compares ignoring case; with no stored version the empty string differs from any non-empty
     * installed name, so a first run reports a change.
     */
    public static boolean isVersionChanged(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String version = "";

        if (prefs != null) {
            version = prefs.getString("version", "");
            return !getVersionName(context).equalsIgnoreCase(version);
        }

        return false;
    }

    public static boolean shouldShowUpdateDialog(Context context) {
        boolean su = shouldUpdate(context);
        boolean nu = isNotifyUser(context);
        boolean updateDialogShown = isUpdateDialogShown(context);

        return su && nu && updateDialogShown;
    }

    /**
     * True only when both shouldupdate and notifyuser are 1.
     */
    public static boolean shouldNotifyUser(Context context) {
        boolean su = shouldUpdate(context);
        boolean nu = isNotifyUser(context);

        return su && nu;
    }


    public static void saveCurrentVersion(Context context) {
        SharedPreferences prefs = getPrefs(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("version", getVersionName(context));
        edit.commit();
    }

}
