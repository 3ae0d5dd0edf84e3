/*
 * Click handler that opens a document link after logging an opendocument analytics action. The
 * link is the record's decoded value column. When either storage permission is missing and the
 * fragment is a BaseFragment, it queues a pending request holding that link and asks for both
 * permissions. The queued entry and the permission request carry the same code, 80. When both
 * permissions are already granted, the document opens straight away.
 */
package com.melvovio.app.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melvovio.app.BaseFragment;

final class DocumentPermissionClickListener implements View.OnClickListener {
    final String section;
    final String label;
    final ContentRecord record;
    final Fragment fragment;

    DocumentPermissionClickListener(String section, String label, ContentRecord record, Fragment fragment) {
        this.section = section;
        this.label = label;
        this.record = record;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AnalyticsTracker.INSTANCE.trackAction("opendocument", section, label, record.getText("value"));

        if (androidx.core.content.ContextCompat.checkSelfPermission(view.getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.ContextCompat.checkSelfPermission(view.getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // A fragment that is not a BaseFragment gets neither a permission request nor the
            // document, only the analytics call above.
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).pendingPermissions
                        .add(new BaseFragment.RequestPermissionObject(80, record.getText("value")));
                ActivityCompat.requestPermissions(fragment.getActivity(),
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        80);
            }
        } else {
            IntentLauncher.openDocument(view.getContext(), record.getText("value"));
        }
    }
}
