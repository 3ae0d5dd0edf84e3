package com.melvovio.app.modules.formsubmission;

import android.content.Context;

import com.melvovio.app.utils.database.DatabaseHelper;

/**
 * The form submissions stored while offline (table formsubmission, flag synced).
 */
public class FormSubmissionSync {

	/** Submissions not yet sent. */
	public int getPendingCount() {
		return DatabaseHelper.countWhere("formsubmission", "synced", "0");
	}

	/**
	 * Sends the pending submissions. The form builder module that writes and posts them
	 * (modules.forms.builder) is not in this tree, so there is no request to replay here.
	 */
	public void syncPending(Context context) {
	}
}
