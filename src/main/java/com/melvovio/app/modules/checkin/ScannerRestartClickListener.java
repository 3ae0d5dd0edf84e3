package com.melvovio.app.modules.checkin;

import android.view.View;
import android.widget.ImageButton;

import com.melvovio.app.views.zxing.ZXingScannerView;
import com.melvovio.deutschepostag36783.R;

/**
 * Handles a tap on the change-camera button by switching the scanner with id scanner in the host
 * activity to the device's next camera.
 */
class ScannerRestartClickListener implements View.OnClickListener {

    final ScanTabsFragment owner;

    ScannerRestartClickListener(ScanTabsFragment _outer) {
        owner = _outer;
    }

    @Override
    public void onClick(View v) {

        // The cast fails if the listener is set on anything other than an ImageButton, even though
        // the button is unused.
        ImageButton button = (ImageButton)v;

        ZXingScannerView zxing = (ZXingScannerView)owner.getActivity().findViewById(R.id.scanner);
        zxing.switchCamera();

    }
}
