package com.melvovio.app.modules.data;

import android.content.ContentValues;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;

/**
 * Stored state of a launcher module.
 */
public class ModuleDataStore {

	/**
	 * Marks the pushed notifications of the launcher's module type read, so the module opened
	 * from a notification shows no unread badge any more. An unknown launcher changes nothing.
	 */
	public static void clearModule(String launcherId) {
		if (StringUtils.isBlank(launcherId)) {
			return;
		}
		ContentRecord launcher = DatabaseHelper.queryFirstWhere("launchers", "id", launcherId);
		if (launcher == null || !launcher.hasValue("moduletypeid")) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("read", "1");
		DatabaseHelper.updateWithArgs("push", values, "moduletypeid = ?", new String[]{launcher.getText("moduletypeid")});
	}
}
