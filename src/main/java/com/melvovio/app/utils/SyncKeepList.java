package com.melvovio.app.utils;

import java.util.ArrayList;

/**
 * App-level tables the owning parser keeps when it replaces an event's data; the app sync fills
 * them, not the event sync.
 */
class SyncKeepList extends ArrayList<String> {
	final LoginSyncParser owner;

	SyncKeepList(final LoginSyncParser loginSyncParser) {
		owner = loginSyncParser;
		add("app");
		add("appearance");
		add("languages");
		add("applanguages");
		add("notaccessibleevents");
	}
}
