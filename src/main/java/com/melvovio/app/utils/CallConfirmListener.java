/*
 * Positive-button handler for a call confirmation dialog. It closes the dialog, strips "(0)" from
 * the number and either dials it right away or, without CALL_PHONE permission, queues the "tel:"
 * URI on the BaseFragment under request code 81 and asks for the permission. Without a fragment, a
 * click while permission is missing only closes the dialog.
 */
package com.melvovio.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.views.MessageDialog;

final class CallConfirmListener implements MessageDialog.IPositiveButtonClickListener {

    final Activity a;
    final String url;
    final BaseFragment baseFragment;

    CallConfirmListener(String url, Activity a,
                        BaseFragment baseFragment) {
        this.url = url;
        this.a = a;
        this.baseFragment = baseFragment;
    }

    @Override
    public void onPositiveClick(View v, MessageDialog dialog) {
        dialog.dismiss();
        // Drop the "(0)" marker before dialing
        String no = url.replace("(0)", "");
        if ((androidx.core.content.ContextCompat.checkSelfPermission(a,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)) {
            if (baseFragment != null) {
                if (baseFragment instanceof BaseFragment) {
                    ((BaseFragment) baseFragment).pendingPermissions
                            .add(new BaseFragment.RequestPermissionObject(
                                    81, "tel:" + no));
                    ActivityCompat.requestPermissions(a, new String[]{
                            Manifest.permission.CALL_PHONE
                    }, 81);
                }
            }
        } else {
            // Marks an external launch in the fingerprint-login preferences before the call
            // activity starts.
            PrefsUtils.FingerprintLogin.setLaunchingExternal(a,true);
            a.startActivity(new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + no)));
        }

    }

}
