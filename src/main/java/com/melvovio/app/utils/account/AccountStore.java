package com.melvovio.app.utils.account;

import android.content.Context;

import com.melvovio.app.utils.ModuleFlags.UserSession;

/**
 * The account the favourites are kept under on the server: the e-mail address stored for them (the one
 * DeleteProgrammeTask passes in the same slot), or "" when none is stored.
 */
public class AccountStore {

	public static String getAccountId(Context context) {
		String email = UserSession.getEmail(context);
		return email == null ? "" : email;
	}
}
