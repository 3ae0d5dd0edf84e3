package com.melvovio.app.utils;

import android.content.Intent;

/**
 * Receivers of activity results handed on by a screen (ResultForwardingActivity).
 */
public class ActivityResults {

	public interface ResultHandler {
		void handleResult(int requestCode, int resultCode, Intent data);
	}
}
