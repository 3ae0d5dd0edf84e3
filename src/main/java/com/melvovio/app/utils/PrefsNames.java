package com.melvovio.app.utils;

/**
 * Name of the app's own preferences file, the one TCApplication keeps its install timestamp in.
 */
public class PrefsNames {

	public static String getPrefsName() {
		return "QXBw";
	}
}
