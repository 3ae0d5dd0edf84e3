/*
 * Shows AccessCodeFragment as the whole content area and forwards permission results to it.
 */
package com.melvovio.app.loopdcontainer;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.melvovio.app.TCActivity;

public class LoopdScanAccessCodeActivity extends TCActivity {
    private AccessCodeFragment scanFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scanFragment = new AccessCodeFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.content, scanFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The activity receives the permission result, and this passes it on to the fragment when
        // one exists.
        if (scanFragment != null) scanFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
