package com.melvovio.app.utils.account;

import android.content.Context;

import com.melvovio.app.utils.ModuleFlags.UserSession;

/**
 * The signed-in user as the agenda needs it.
 */
public class UserUtils {

	public static String getAttendeeId(Context context) {
		return UserSession.getAttendeeId(context);
	}

	/** True when a user is signed in. */
	public static boolean isConnected(Context context) {
		return UserSession.isLoggedIn(context);
	}
}
