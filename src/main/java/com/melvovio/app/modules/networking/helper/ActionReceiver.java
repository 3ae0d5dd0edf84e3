/*
 * Handles contact-request actions from notification buttons. It cancels the notification whose id
 * arrives as a string extra. It then collects the request and registrant ids into a record and
 * passes it to ContactRepository, which accepts or denies according to the intent action, matched
 * case-insensitively.
 */
package com.melvovio.app.modules.networking.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.contacts.repository.ContactRepository;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.NotificationHelper;
import com.melvovio.app.utils.StringUtils;

public class ActionReceiver extends BroadcastReceiver {

    /**
     * The repository is built with the application context when the receiver instance is created.
     */
    ContactRepository contactService = new ContactRepository(TCApplication.getAppContext());

    @Override
    public void onReceive(Context context, Intent intent) {
        String notificationId="";
        if (intent.hasExtra("notificationid")) {
            notificationId = intent.getStringExtra("notificationid");
        }
        if (!StringUtils.isBlank(notificationId)) {
            // A non-numeric id makes parseInt throw, which ends onReceive before any contact
            // action.
            int notificationIdInt = Integer.parseInt(notificationId);
            NotificationHelper.cancelNotification(TCApplication.getAppContext(), notificationIdInt);
        }

		ContentRecord data=new ContentRecord();
		if(intent!=null) {
			if (intent.hasExtra("requestid"))
				data.put("requestid", intent.getStringExtra("requestid"));
			if (intent.hasExtra("registrantid"))
				data.put("id", intent.getStringExtra("registrantid"));
		}

		// Any other action only cancels the notification.
		if (intent.getAction().equalsIgnoreCase("acceptContactRequest")) {
			contactService.acceptContactRequest(data);
		} else if (intent.getAction().equalsIgnoreCase("denyContactRequest")) {
			contactService.denyContactRequest(data);
		}
    }
}
