/*
 * Toggles the scanner's torch from a flash button: it looks up the scanner view in the fragment's
 * activity, flips its flash state and swaps the button image.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;
import android.widget.ImageButton;

import com.melvovio.app.views.zxing.ZXingScannerView;
import com.melvovio.deutschepostag36783.R;

class FlashToggleListener implements View.OnClickListener {
    final ScanTabsFragment fragment;

    FlashToggleListener(ScanTabsFragment scanTabsFragment) {

        fragment = scanTabsFragment;
    }

    public void onClick(View v) {
        ImageButton button = (ImageButton) v;
        ZXingScannerView scannerView = (ZXingScannerView) fragment.getActivity().findViewById(R.id.scanner);
        // The icon shows what the next tap will do: flash_off while the light is on, flash_on
        // while it is off.
        if (scannerView.getFlash()) {
            scannerView.setFlash(false);
            button.setImageResource(R.drawable.flash_on);
        } else {
            scannerView.setFlash(true);
            button.setImageResource(R.drawable.flash_off);
        }
    }
}
