/*
 * Runs when the Firebase instance-ID token is refreshed. It fetches the current token and, unless
 * it is blank, passes it to a new PushUtil's registerInBackground.
 */
package com.melvovio.app.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.PushUtil;
import com.melvovio.app.utils.StringUtils;

public class FCMInstanceIDListenerService extends FirebaseInstanceIdService {
	
	@Override
	public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		// A blank token ends the refresh here, so nothing is registered.
		if (StringUtils.isBlank(refreshedToken)) {
			return;
		}
		AppConfig.Dev.logTagged("FCM Service", "Refreshed token: " + refreshedToken);

		PushUtil pu = new PushUtil();
		pu.registerInBackground(refreshedToken);
	}
}
