/*
 * Click listener for the favorites screen's add button that starts a scan through ScanLauncher,
 * passing the fragment and its activity.
 */
package com.melvovio.app.modules.favorites;

import android.view.View;

import com.melvovio.app.utils.ScanLauncher;

class ScanButtonListener implements View.OnClickListener {
    final FavoritesFragment fragment;

    ScanButtonListener(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ScanLauncher.startScan(fragment, fragment.getActivity());
    }
}
