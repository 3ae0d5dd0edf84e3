package com.melvovio.app.modules.registrant.tasks;

import android.content.Context;

/**
 * Replays registrant deletions made offline for a module type (NetworkChangeReceiver, on
 * reconnect). The registrant module that queues those deletions is not in this tree, so no
 * deletion is ever queued and there is nothing to send.
 */
public class DeleteRegistrantTask {

	public static void execute(Context context, Object registrant, int moduleTypeId) {
	}
}
