package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melvovio.app.TCActivity;
import com.melvovio.app.TCApplication;

/**
 * Connectivity and device checks. The forms without a context use the application context.
 */
public class NetworkUtils {

    /** True when the device has an active network connection. A null context counts as offline. */
    public static boolean isConnected(Context context) {
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isConnected(TCApplication.getInstance());
    }

    public static boolean isOnline(Context context) {
        return isConnected(context);
    }

    public static boolean isOnline() {
        return isConnected();
    }

    /** A server can only be reached when its URL is set and the device is online. */
    public static boolean isOnline(String serverUrl) {
        return serverUrl != null && serverUrl.trim().length() > 0 && isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isInternetAvailable() {
        return isConnected();
    }

    /** True for null, and for an empty text. */
    public static boolean isNull(Object value) {
        if (value == null)
            return true;
        return value instanceof CharSequence && ((CharSequence) value).length() == 0;
    }

    /** Large and extra-large screens count as tablets. */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Ads are requested only inside the app's own module screens (TCActivity and its subclasses). */
    public static boolean isSupportedActivity(Class<? extends Activity> activityClass) {
        return activityClass != null && TCActivity.class.isAssignableFrom(activityClass);
    }
}
