/*
 * Builds a fullscreen ad screen for the ad whose id arrives in the "adid" argument: it loads that
 * record, logs a view, hides the action bar and status bar, and shows the ad image. A progress bar
 * drains linearly over the ad's "time" seconds, and listeners on that animation and on the close
 * button decide when the screen goes away. Tapping the image opens the ad's website, but only when
 * the ad has one.
 */
package com.melvovio.app.modules.ad;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.deutschepostag36783.R;

public class AdFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ContentRecord ad = DatabaseHelper.queryFirstWhere("ad", "id", getArguments().getString("adid"));
		AnalyticsTracker.INSTANCE.trackAction("adview", "ad", ad.getText("id"));

		Activity ctx = getHostActivity();
		((TCActivity) ctx).getSupportActionBar().hide();
		
		ctx.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rootView = inflater.inflate(R.layout.fullscreen_ad, null, false);

		// "time" holds whole seconds as text, and a non-numeric value throws here.
		int time = Integer.parseInt(ad.getText("time"));

		final ProgressBar bar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		// Progress counts down from 500 to 0 over time × 1000 ms, so a time of 5 drains the bar in
		// 5000 ms.
		final ObjectAnimator anim = ObjectAnimator.ofInt(bar, "progress", 500, 0);
		bar.setMax(500);
		bar.setProgress(500);
		anim.setDuration(time * 1000);
		anim.setInterpolator(new LinearInterpolator());
		anim.start();

		anim.addListener(new AnimationEndListener(this, ctx));
		rootView.findViewById(R.id.closebutton).setOnClickListener(new CloseButtonListener(this, anim));
		rootView.findViewById(R.id.closebutton).setContentDescription(Localization.ThemeColors.getLocalizedString("general_alert_button_close"));
		rootView.findViewById(R.id.imageView).setContentDescription(Localization.ThemeColors.getLocalizedString("general_action_fullscreen_banner"));
		
		// The "image_ipad" picture is used only when AppConfig.enabled is set and the ad has that
		// value; otherwise the plain "image" is used.
		String uri = ad.getText(AppConfig.enabled && ad.hasValue("image_ipad")?"image_ipad":"image");

		ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
		ImageUtil.showImage(imageView, uri);

		if (ad.hasValue("website"))
			imageView.setOnClickListener(new AdClickListener(this, ad));

		return rootView;
	}

}
