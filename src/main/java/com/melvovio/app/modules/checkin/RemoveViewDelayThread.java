/*
 * Waits four seconds on its own thread; an interrupt only ends the wait early. If the host
 * activity, its scan result container and the view still exist, it then posts a RemoveViewRunnable
 * to the UI thread.
 */
package com.melvovio.app.modules.checkin;

import android.app.Activity;
import android.widget.TextView;

class RemoveViewDelayThread extends Thread {
	final CheckinScanCallback owner;
	final TextView view;
	
	RemoveViewDelayThread(CheckinScanCallback owner, TextView view) {
		this.owner = owner;
		this.view = view;
	}
	
	@Override
	public void run() {
		try {
			sleep(4000);
		} 
		catch (InterruptedException e) {
			
		}
		
		Activity activity = owner.host.getHostActivity();
		if (activity != null && owner.host.scanResultContainer != null && view != null) {
			activity.runOnUiThread(new RemoveViewRunnable(this));
		}
	}
}
