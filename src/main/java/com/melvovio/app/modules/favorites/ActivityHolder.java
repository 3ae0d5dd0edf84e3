package com.melvovio.app.modules.favorites;

import androidx.fragment.app.Fragment;

/**
 * Holds the fragment whose activity opens the scan page once the email is confirmed.
 */
class ActivityHolder {
    final Fragment fragment;

    ActivityHolder(Fragment fragment) {
        this.fragment = fragment;
    }
}
