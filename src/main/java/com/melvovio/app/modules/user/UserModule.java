package com.melvovio.app.modules.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvovio.app.utils.PubNubManager;
import com.melvovio.app.utils.PushUtil;
import com.melvovio.app.utils.StringUtils;

/**
 * The signed-in user's side of the app once a login has been stored.
 */
public class UserModule {

	/**
	 * Links the device's push registration to the session's profile (its registrant id), as a
	 * login from the login screen does (LoginStoreTask). Nothing happens without a profile or a
	 * registration id.
	 */
	public static void applySession(Context context, SharedPreferences session) {
		String profileId = session == null ? null : session.getString("userregistrantid", null);
		String registrationId = PushUtil.getRegId(context);
		if (StringUtils.isBlank(profileId) || StringUtils.isBlank(registrationId)) {
			return;
		}
		try {
			PubNubManager.INSTANCE.addPushNotifications(registrationId, Long.parseLong(profileId));
		} catch (NumberFormatException e) {
			// Not a numeric profile id: there is no networking channel for it.
		}
	}
}
