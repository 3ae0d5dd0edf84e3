/*
 * Click handler that opens a document link held in the record's decoded value column. It does
 * nothing when that value is blank. Only write permission is checked. When it is missing, a
 * BaseFragment queues a pending request with code 80 and asks for the permission, while any other
 * fragment hands the link to IntentLauncher.launchIntent instead. The analytics action is logged
 * after the open attempt, and not at all for a blank value.
 */
package com.melvovio.app.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melvovio.app.BaseFragment;

final class OpenDocumentClickListener implements View.OnClickListener {
    final ContentRecord record;
    final Fragment fragment;
    final String section;
    final String label;

    OpenDocumentClickListener(ContentRecord record, Fragment fragment, String section, String label) {
        this.record = record;
        this.fragment = fragment;
        this.section = section;
        this.label = label;
    }

    @Override
    public void onClick(View view) {

        String doc = record.getText("value");
        if (StringUtils.isBlank(doc)) {
            return;
        }

        // The permission is checked against the fragment's activity, so the fragment must be
        // attached when the click arrives.
        if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment)fragment).pendingPermissions.add(
                        new BaseFragment.RequestPermissionObject(80, doc));
                ActivityCompat.requestPermissions(
                        fragment.getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        80);
            } else {
                IntentLauncher.launchIntent(fragment, doc, "");
            }
        } else {
            IntentLauncher.openDocument(fragment.getActivity(), doc);
        }

        AnalyticsTracker.INSTANCE.trackAction("opendocument", section, label, record.getText("value"));
    }
}
