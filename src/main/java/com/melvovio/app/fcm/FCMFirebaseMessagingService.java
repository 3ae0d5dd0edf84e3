/*
 * Turns each incoming Firebase data message into an Intent whose extras are the message's data
 * entries, one string extra per key, and hands that Intent to PushUtil.handleNotification with the
 * application context. Only the data map is read. Nothing is forwarded when the message or its
 * data map is null.
 */
package com.melvovio.app.fcm;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.PushUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FCMFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage data) {
		super.onMessageReceived(data);
		forwardPushData(data);
	}

	private void forwardPushData(RemoteMessage data) {
		if (data == null || data.getData() == null) {
			return;
		}
		AppConfig.Dev.logTagged("PUSH_NOTI FCM", data.getData().toString());
		Map<String, String> dataMap = data.getData();
		Set<String> dataKeys = dataMap.keySet();
		if (dataKeys == null) {
			return;
		}
		// The Intent has no action or target component; it only carries the payload for PushUtil
		// to interpret.
		Intent notificationIntent = new Intent();

		Iterator<String> dataIterator = dataKeys.iterator();
		// Keys are copied as they stand, so a data map of {eventid=7, conversationId=3} becomes
		// two string extras with those exact names and values.
		while (dataIterator.hasNext()) {
			String key = dataIterator.next();
			String value = dataMap.get(key);
			notificationIntent.putExtra(key, value);
		}
		Context applicationContext = TCApplication.getInstance()
				.getApplicationContext();
		PushUtil.handleNotification(applicationContext, notificationIntent);
	}

}
