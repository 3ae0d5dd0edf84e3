/*
 * Click listener that only dismisses the FBPostDialog it was built with.
 */
package com.melvovio.app.utils;

import android.view.View;

class FBPostDialogDismissListener implements View.OnClickListener {
    final ModuleListFragment.FBPostDialog dialog;


    FBPostDialogDismissListener(ModuleListFragment.FBPostDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
