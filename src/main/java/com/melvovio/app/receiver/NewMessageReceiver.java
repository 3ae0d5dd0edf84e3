/*
 * Turns an incoming new-message broadcast into the NewMessageActivity dialog. This happens only
 * when the broadcast names this app's package and the message is already stored locally.
 */
package com.melvovio.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;

public class NewMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String packagename = intent.getStringExtra("package");
		String id = intent.getStringExtra("id");

		Log.v("FRD_GCM", String.valueOf(packagename));

		if(context.getPackageName().equals(packagename)){

			ContentRecord inbox = DatabaseHelper.queryFirstWhere("messages", "id", id);

			if(inbox.hasValue("id")){
				Intent i = new Intent(context, NewMessageActivity.class);
				i.putExtras(intent.getExtras());
				// Android requires this flag to start an activity from a receiver's context; every
				// original extra, including id, is passed on.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);

			}
		}
	}

}
