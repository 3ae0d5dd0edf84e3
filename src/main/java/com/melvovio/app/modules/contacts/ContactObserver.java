package com.melvovio.app.modules.contacts;

import android.app.Application;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.melvovio.app.utils.BroadcastHelper;

/**
 * Watches the device's address book from the application context. When contacts change, the
 * launcher is told to refresh the badge of the contacts module.
 */
public class ContactObserver extends ContentObserver {
	/** Module type of the contacts (leads) launcher, one of the types whose badge refreshes. */
	private static final String CONTACTS_MODULE_TYPE_ID = "91";

	private static ContactObserver instance;

	private final Application application;

	private ContactObserver(Application application) {
		super(new Handler(Looper.getMainLooper()));
		this.application = application;
	}

	/**
	 * Registers the observer once; later calls keep the first registration.
	 */
	public static synchronized void init(Application application) {
		if (instance != null || application == null) return;
		instance = new ContactObserver(application);
		try {
			application.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, instance);
		} catch (SecurityException e) {
			// Without the contacts permission there is nothing to watch.
			instance = null;
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		Bundle data = new Bundle();
		data.putString("MODULE_TYPE_ID", CONTACTS_MODULE_TYPE_ID);
		BroadcastHelper.sendBroadcast(application, application.getPackageName() + "ACTION_UPDATE_LAUNCHER", data);
	}
}
