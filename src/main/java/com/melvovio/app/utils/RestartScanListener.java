/*
 * Click listener that, on any tap, has the host QrScanFragment show its enter-code dialog.
 */
package com.melvovio.app.utils;

import android.view.View;

class RestartScanListener implements View.OnClickListener {
		final QrScanFragment host;

		RestartScanListener(QrScanFragment host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.showEnterCodeDialog();
		}
	}
