package com.melvovio.app.utils.account;

import android.content.Context;

import com.melvovio.app.utils.ModuleFlags.UserSession;

/**
 * The account of the signed-in user: its login (e-mail), or "" when nobody is signed in.
 */
public class AccountStore {

	public static String getAccountId(Context context) {
		String login = UserSession.getLogin(context);
		return login == null ? "" : login;
	}
}
