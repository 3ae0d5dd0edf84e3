/*
 * Asks for location permission from the wizard when its view is tapped. If either coarse or fine
 * location is not yet granted, both are requested together, and Android delivers the answer to the
 * wizard activity under its locationPermissionRequest code. If both are already granted, the tap
 * does nothing.
 */
package com.melvovio.app.loopdcontainer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

class LocationPermissionClickListener implements View.OnClickListener {

    final LoopdWizardActivity.ViewpagerAdapater adapter;

    LocationPermissionClickListener(LoopdWizardActivity.ViewpagerAdapater adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (ContextCompat.checkSelfPermission(adapter.wizardActivity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(adapter.wizardActivity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(adapter.wizardActivity,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    adapter.wizardActivity.locationPermissionRequest);
        }
    }
}
