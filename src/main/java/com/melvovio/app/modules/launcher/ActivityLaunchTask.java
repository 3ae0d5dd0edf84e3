/*
 * Runnable that calls TCBeaconManager.getInstance with the fragment's getActivity() result, skipping the
 * call when that result is null. The returned instance is not kept.
 */
package com.melvovio.app.modules.launcher;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.modules.beacons.TCBeaconManager;

class ActivityLaunchTask implements Runnable {
    final LauncherFragment2 fragment;
    
    ActivityLaunchTask(final LauncherFragment2 launcherFragmentArg) {
        super();
        this.fragment = launcherFragmentArg;
    }
    
    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            TCBeaconManager.getInstance(activity);
        }
    }
}
