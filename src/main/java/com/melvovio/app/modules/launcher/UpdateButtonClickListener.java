package com.melvovio.app.modules.launcher;

import android.view.View;

/**
 * The update button of the grid launcher's update box: opens the app's store page.
 */
class UpdateButtonClickListener implements View.OnClickListener {
    final LauncherFragment2 fragment;

    UpdateButtonClickListener(LauncherFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ScanButtonListener.openStore(fragment.getActivity());
    }
}
