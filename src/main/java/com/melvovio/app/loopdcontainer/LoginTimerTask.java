/*
 * Timer task whose run, on the timer's background thread, posts a BackgroundContextRunnable onto
 * the login activity's UI thread.
 */
package com.melvovio.app.loopdcontainer;

import java.util.TimerTask;

class LoginTimerTask extends TimerTask {

	final LoopdLoginActivity loginActivity;

	LoginTimerTask(LoopdLoginActivity loopdLoginActivity) {
		this.loginActivity = loopdLoginActivity;
	}

	@Override
	public void run() {
		loginActivity.runOnUiThread(new BackgroundContextRunnable(this));
	}
}
