package com.melvovio.app.modules.launcher;

import android.view.View;

/**
 * The update button of the list launcher's update box: opens the app's store page.
 */
class UpdateClickListener implements View.OnClickListener {
    final ModuleListFragment fragment;

    UpdateClickListener(ModuleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ScanButtonListener.openStore(fragment.getActivity());
    }
}
