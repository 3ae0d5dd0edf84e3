/*
 * A list preloaded with eight fixed names at construction, which keeps a reference to the
 * LoginSyncParser passed in.
 */
package com.melvovio.app.utils;

import java.util.ArrayList;

class SyncSkipList extends ArrayList<String> {
	final LoginSyncParser owner;

	SyncSkipList(final LoginSyncParser loginSyncParser) {
		owner = loginSyncParser;
		add("app");
		add("appearance");
		add("eventappearance");
		add("eventlanguages");
		add("events");
		add("languages");
		add("venues");
		add("notaccessibleevents");
	}
}
