/*
 * Runs on the UI thread after RemoveViewDelayThread's checks and removes that thread's text view
 * from the scan result container.
 */
package com.melvovio.app.modules.checkin;

class RemoveViewRunnable implements Runnable {
	final RemoveViewDelayThread delayThread;
	
	RemoveViewRunnable(RemoveViewDelayThread delayThread) {
		this.delayThread = delayThread;
	}
	
	@Override
	public void run() {
		delayThread.owner.host.scanResultContainer.removeView(delayThread.view);
	}
}
