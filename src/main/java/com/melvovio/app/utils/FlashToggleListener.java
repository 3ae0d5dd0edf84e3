/*
 * Click listener for the QR scanner's flash button. It finds the scanner view in the host
 * fragment's layout, flips the torch, and swaps the button icon, tinting it with navigationColor
 * when the navbar colour is white. Without torch support, the button is hidden instead.
 */
package com.melvovio.app.utils;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

import com.melvovio.app.views.zxing.BarcodeScannerView;
import com.melvovio.app.views.zxing.ZXingScannerView;
import com.melvovio.deutschepostag36783.R;

class FlashToggleListener implements View.OnClickListener {
		final QrScanFragment host;

		FlashToggleListener(QrScanFragment host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			ImageButton btn = (ImageButton) v;
			// The host fragment's view must exist and its scanner view must be a ZXingScannerView,
			// or this throws.
			BarcodeScannerView scanner = (ZXingScannerView) host.getView().findViewById(R.id.scanner);
			// Without a torch on the camera the button is hidden instead of toggling the flash.
			if (scanner.isFlashSupported()) {
				// After switching the torch off the icon becomes flash_on and after switching it
				// on it becomes flash_off, so the icon shows what the next tap will do.
				if (scanner.getFlash()) {
					scanner.setFlash(false);
					// On a white navbar the icon is multiplied with navigationColor instead of
					// using the plain resource.
					if (Localization.ThemeColors.getColor("navbarColor")== Color.WHITE) {
						btn.setImageDrawable(ViewHelper.tintDrawableMultiply(host.getHostContext(), R.drawable.flash_on, Localization.ThemeColors.getColor("navigationColor")));
					}
					else {
						btn.setImageResource(R.drawable.flash_on);
					}

				} else {
					scanner.setFlash(true);
					if (Localization.ThemeColors.getColor("navbarColor")== Color.WHITE) {
						btn.setImageDrawable(ViewHelper.tintDrawableMultiply(host.getHostContext(), R.drawable.flash_off, Localization.ThemeColors.getColor("navigationColor")));
					}
					else {
						btn.setImageResource(R.drawable.flash_off);
					}
				}

			} else {
				btn.setVisibility(View.GONE);
			}
		}
	}
