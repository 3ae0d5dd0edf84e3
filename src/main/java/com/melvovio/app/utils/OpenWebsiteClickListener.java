/*
 * Click handler that launches the record's decoded value through IntentLauncher.launchIntent and
 * then logs a website analytics action with the given section and label. It runs even when the
 * value is missing.
 */
package com.melvovio.app.utils;

import android.view.View;

import androidx.fragment.app.Fragment;

final class OpenWebsiteClickListener implements View.OnClickListener {
    final Fragment fragment;
    final ContentRecord record;
    final String section;
    final String label;

    OpenWebsiteClickListener(Fragment fragment, ContentRecord record, String section, String label) {
        this.fragment = fragment;
        this.record = record;
        this.section = section;
        this.label = label;
    }

    @Override
    public void onClick(View view) {
        IntentLauncher.launchIntent(fragment, record.getText("value"), "");
        AnalyticsTracker.INSTANCE.trackAction("website", section, label, record.getText("value"));
    }
}
