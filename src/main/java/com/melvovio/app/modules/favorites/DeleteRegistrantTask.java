/*
 * EmailDialog listener that, once the email is confirmed, uses the holder's fragment's activity to
 * open ScannerFragment for a result. The screen is titled with "scan_title_scan", uses request
 * code 650 and gets an intent with no extras.
 */
package com.melvovio.app.modules.favorites;

import android.content.Intent;

import com.melvovio.app.modules.favorites2.EmailDialog;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ScannerFragment;

class DeleteRegistrantTask implements EmailDialog.EmailDialogListener {
    final ActivityHolder holder;

    DeleteRegistrantTask(ActivityHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onEmailConfirmed() {
        Intent intent = new Intent();
        Navigator.openForResult(holder.fragment.getActivity(), intent, ScannerFragment.class.getName(), Localization.ThemeColors.getString("scan_title_scan"), 650);
    }
}
