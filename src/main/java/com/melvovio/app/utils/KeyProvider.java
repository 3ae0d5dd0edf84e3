package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvovio.app.TCApplication;

import java.security.SecureRandom;

/**
 * The database key of this installation: made at random on first use and kept in a private
 * preferences file, so every later open derives the same password from it.
 */
public class KeyProvider {

	private static final String PREFS_NAME = "database_key";
	private static final String KEY_NAME = "key";

	public static synchronized String getKey() {
		SharedPreferences prefs = TCApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String key = prefs.getString(KEY_NAME, null);
		if (StringUtils.isBlank(key)) {
			byte[] bytes = new byte[24];
			new SecureRandom().nextBytes(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b));
			}
			key = sb.toString();
			prefs.edit().putString(KEY_NAME, key).commit();
		}
		return key;
	}
}
