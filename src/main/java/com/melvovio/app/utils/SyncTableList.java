package com.melvovio.app.utils;

import java.util.ArrayList;

/**
 * Tables the owning parser never clears: rows made on this device (offline queues, notes, the
 * container's access codes, the push token) that no sync response holds.
 */
class SyncTableList extends ArrayList<String> {
	final LoginSyncParser owner;

	SyncTableList(final LoginSyncParser loginSyncParser) {
		owner = loginSyncParser;
		add("appcontainer");
		add("formsubmission");
		add("notes");
		add("pushtoken");
		add("tmp_checkins");
		add("tmp_registrant");
		// Written by the activity feed itself, not by the sync.
		add("ActivityFeed");
		add("PostLike");
		add("Topics");
	}
}
