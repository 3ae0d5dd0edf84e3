/*
 * Holds mutable static settings shared across the whole process, plus debug logging helpers. appId
 * is read from string resources when the class first loads, so the application object must already
 * exist by then.
 */
package com.melvovio.app.utils;

import android.graphics.Color;
import android.hardware.Camera;
import android.util.Log;

import com.melvovio.app.TCApplication;
import com.melvovio.deutschepostag36783.R;

public class AppConfig {

	public static String appId = TCApplication.getApplication().getResources().getString(R.string.appId);
	public static String pendingValue = "";
	public static String lastValue = "";
	public static boolean enabled = false;
	public static int selectedIndex =  -1;
	public static int overlayColor = Color.argb(0xAA, 0x22, 0x22, 0x22);
	public static String getBaseUrl() {
		return BaseUrlParts.prefix + "lbnRy";
	}
	public static class Dev {
		public static boolean enabled = true;

		public static void log(String text) {
			logTagged("LOG", text);
		}

		public static void logTagged(String tag, String text) {
			// Logging depends on this integer resource, not on Dev.enabled. Only a value of
			// exactly 1 writes to logcat, with each tag prefixed FRD_.
			if (1 == TCApplication.getApplication().getResources().getInteger(R.integer.log)) {
				Log.d("FRD_"+tag , text);
			}
		}
	}
	public static Camera camera;
	
}
