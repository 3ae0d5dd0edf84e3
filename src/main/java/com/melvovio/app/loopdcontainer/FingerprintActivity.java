/*
 * Shows a one-page wizard screen that offers to turn on fingerprint login. onCreate records that
 * the prompt was shown, keeps the login and passHash extras, then applyTheme colours the wrapper
 * and builds a ViewPager. Its adapter creates one page with a label, a tinted image and a button
 * wired to FingerprintEnableClickListener. Pressing back returns the launching intent as the
 * result, with LoopdLoginActivity.fingerprintResultCode.
 */
package com.melvovio.app.loopdcontainer;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.TextViewHelper;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.views.loopdcontainer.LoopdContainerButton;
import com.melvovio.deutschepostag36783.R;

public class FingerprintActivity extends TCActivity {

	private ViewPager viewPager;
	private ViewpagerAdapater pagerAdapter;
	private int pageIndex = 1;

	public void setupViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewerpager);
		pagerAdapter = new ViewpagerAdapater();
		viewPager.setAdapter(pagerAdapter);
	}

	public class ViewpagerAdapater extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object obj) {
			// instantiateItem returns the page view itself as the key object, so an identity
			// comparison is enough.
			return arg0 == (View) obj;
		}

		@Override
		public int getCount() {
			// The pager holds exactly one page, so no swiping happens.
			return 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int primaryColor = ThemeColors.getColor("textcolorButtons");
			int secondaryColor = ThemeColors.getColor("buttonBackgroundColor");
			ViewGroup vp = (ViewPager) container;
			View page = View.inflate(getApplicationContext(),
					R.layout.loopd_container_wizard_screen, null);

			TextView textView = (TextView) page.findViewById(R.id.label);
			TextViewHelper.setTextById(page, R.id.label,
					"login_label_enable_touchid");
			textView.setTextColor(primaryColor);

			ImageView imageView = (ImageView) page.findViewById(R.id.image);
			imageView.setImageResource(R.drawable.touch_id);
			ViewStyler.tintDrawableMultiply(FingerprintActivity.this,
					R.drawable.touch_id, primaryColor);

			LoopdContainerButton button = (LoopdContainerButton) page
					.findViewById(R.id.button);
			TextViewHelper.setButtonText(button,
					"login_action_enable_touchid");
			button.setButtonTextColor(secondaryColor);
			button.setButtonBackgroundColor(primaryColor);
			button.setOnClickListener(new FingerprintEnableClickListener(FingerprintActivity.this));

			// PagerAdapter requires instantiateItem to add the page to the container itself;
			// without this the page would not be displayed.
			vp.addView(page);

			return page;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no state across recreation, and the single
			// page is simply rebuilt.
			return null;
		}

	}

	/**
	 * Filled from the intent extras of the same names in onCreate, and left null when an extra is
	 * absent.
	 */
	String login;
	String passHash;

	@Override
	public void onBackPressed() {
		// The result is set before finish so it reaches the caller. It is the very intent this
		// activity received, so the caller gets its own extras back.
		setResult(LoopdLoginActivity.fingerprintResultCode, getIntent());
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_loopd_wizard_branded);
		super.onCreate(savedInstanceState);

		// The prompt counts as shown as soon as the screen is created, whether or not the user
		// enables fingerprint login.
		PrefsUtils.Fingerprint.setPromptShown(this, true);

		if (getIntent() != null) {
			if (getIntent().hasExtra("login")) {
				login = getIntent().getStringExtra("login");
			}
			if (getIntent().hasExtra("passHash")) {
				passHash = getIntent().getStringExtra("passHash");
			}
		}

		applyTheme();
	}

	/**
	 * Must run after setContentView, because it looks up the wrapper and the viewerpager views
	 * from the loaded layout.
	 */
	public void applyTheme() {
		findViewById(R.id.wrapper).setBackgroundColor(
				ThemeColors.getColor("buttonBackgroundColor"));
		setupViewPager();
	}

}
