package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melvovio.app.BaseActivity;

/**
 * Opens the camera scanner for the given fragment; the scanned value comes back to the fragment's
 * onActivityResult under request code 1612 as the "SCAN_RESULT" extra.
 */
public class ScanLauncher {

    public static final int SCAN_REQUEST_CODE = 1612;

    public static void startScan(Fragment fragment, Activity activity) {
        if (activity == null) return;
        Intent intent = new Intent(activity, BaseActivity.class);
        intent.putExtra("clazz", ScannerFragment.class.getName());
        intent.putExtra("title", Localization.ThemeColors.getString("scan_title_scan"));
        // Started from the fragment so the result is delivered to the fragment itself.
        fragment.startActivityForResult(intent, SCAN_REQUEST_CODE);
    }
}
