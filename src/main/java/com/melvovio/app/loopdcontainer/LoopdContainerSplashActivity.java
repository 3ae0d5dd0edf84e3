/*
 * Shows a bundled splash drawable picked by device type and orientation, then finishes at once by
 * calling closeSplash at the end of onCreate.
 */
package com.melvovio.app.loopdcontainer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.deutschepostag36783.R;

public class LoopdContainerSplashActivity extends TCActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.splash);
		// The image is set after setContentView, because setSplashImage looks up the splash
		// ImageView from that layout.
		setSplashImage();
		super.onCreate(savedInstanceState);
		ViewStyler.resetLoadingBar(this);
		closeSplash();
	}

	public void setSplashImage() {
		ImageView image = (ImageView) findViewById(R.id.splash);
		// Tablets get a landscape or a portrait drawable by the current orientation; phones always
		// get the single splash drawable.
		if (NetworkUtils.isTablet(getApplicationContext())) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				image.setImageResource(R.drawable.splash_tablet_landscape);
			} else {
				image.setImageResource(R.drawable.splash_tablet_portrait);
			}
		} else {
			image.setImageResource(R.drawable.splash);
		}

	}

	public void closeSplash() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Android calls this only when the activity handles the configuration change itself
		// instead of being recreated, so the image is chosen again here for the new orientation.
		setSplashImage();
		super.onConfigurationChanged(newConfig);
	}

}
