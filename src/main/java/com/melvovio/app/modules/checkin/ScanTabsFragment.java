/*
 * Hosts a barcode scanner above a tab pager. The pager holds a check-in page and, unless the
 * event's checkinsettings disable check-out, a check-out page. Each scan result goes to the
 * CheckinFragment of the page in view, and ScannerRestartRunnable is posted two seconds later.
 * refreshCounts fills the checked-in, currently-in and checked-out counters. onResume calls it,
 * registers countReceiver for the count-updated broadcast and posts refreshTask. All views and the
 * scanner are set up in onActivityCreated, which must run before onResume starts the camera.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.Result;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.checkin.data.CheckinCounts;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.TextViewHelper;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.app.views.PagerSlidingTabStrip;
import com.melvovio.app.views.zxing.ZXingScannerView;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

public class ScanTabsFragment extends BaseFragment implements
		ZXingScannerView.ResultHandler, ViewPager.OnPageChangeListener{
	/**
	 * The check-in page of the pager.
	 */
	CheckinFragment checkInFragment;
	/**
	 * The check-out page; it stays null when check-out is disabled.
	 */
	CheckinFragment checkOutFragment;
	ViewPager pager;
	ZXingScannerView scanner;
	/**
	 * When set, onPageSelected swallows exactly one callback and then clears the flag, so a
	 * programmatic page change does not raise the confirmation dialog.
	 */
	boolean ignorePageChange;
	
	/**
	 * True when the event's disablecheckout setting holds any value other than "0".
	 */
	private boolean checkoutDisabled;
	/**
	 * Cleared by the first onPageScrolled callback, which arrives at initial layout.
	 */
	private boolean skipFirstPageAlert = true;
	private TextView totalCountView;
	private TextView inCountView;
	private TextView outCountView;

	// true while the fragment is resumed
	boolean resumed;

	private BroadcastReceiver countReceiver = new RefreshCheckinReceiver(this);
	
	/**
	 * Runs refreshTask, which onResume posts once on each resume.
	 */
	Handler handler = new Handler();
	Runnable refreshTask = new AutoRefreshRunnable(this);
	
	/**
	 * Recomputes the three counters from CheckinCounts for the parent given in the arguments. The
	 * ints are turned into strings because setText(int) would treat them as resource ids.
	 */
	final void refreshCounts(){
		CheckinCounts counts = new CheckinCounts(getHostActivity(), getArgs().getString("parenttype"), getArgs().getString("parentid"));
		
		int total = counts.getTotal();
		int out = counts.getOut();
		int in = counts.getIn();
		
		totalCountView.setText("" + total);
		inCountView.setText("" + in);
		outCountView.setText("" + out);
	}
	
	/**
	 * Asks for a code typed by hand, in a plain-text field that starts empty;
	 * CheckinDialogClickListener handles the buttons.
	 */
	final void showEnterCodeDialog() {
		CheckinDialogClickListener dialogListener = new CheckinDialogClickListener(this);
		
		String title = Localization.ThemeColors.getString("leadtracking_alert_title_enter_code");
		String hint = Localization.ThemeColors.getString("leadtracking_alert_placeholder_enter_code");
		String text = "";
		String positive = Localization.ThemeColors.getString("general_alert_button_ok");
		String negative = Localization.ThemeColors.getString("general_alert_button_cancel");

		int inputType = InputType.TYPE_CLASS_TEXT;
		
		DialogUtils.showCustomDialog(getContext2(), false, title, "", text, inputType, hint, positive, negative, dialogListener, null);
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// The null check covers a view destroyed before onActivityCreated assigned the scanner.
		if (scanner != null) {
			scanner.stopCamera();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
				
		if (scanner != null) {
			scanner.stopCamera();
		}
		
		// Undoes the registration made in onResume. The two calls must stay paired, because
		// unregistering a receiver that is not registered throws.
		Context context = getContext2();
		if (context != null)
			context.unregisterReceiver(countReceiver);
		
		resumed = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// There is no null check here, so this relies on onActivityCreated having set scanner.
		// Stopping first means the camera is restarted even if it is still running.
		scanner.stopCamera();
		scanner.startCamera();
		
		refreshCounts();
		
		Context context = getContext2();
		if (context != null)
			context.registerReceiver(countReceiver, new IntentFilter(context.getPackageName() + ".checkin_count_updated"));
		
		resumed = true;
		handler.post(refreshTask);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
 		// This one settings row per event decides check-out, scan type and, in onViewCreated, the
 		// camera switch.
 		ContentRecord settings = 
 			DatabaseHelper.queryFirstWhere("checkinsettings", "eventid", EventSession.getInstance().getEventId());
 		
 		// The default "0" keeps check-out enabled when the field is absent.
 		checkoutDisabled = !settings.getTextOrDefault("disablecheckout", "0").equals("0");
 		
		TextViewHelper.setTextById(getContentView(), R.id.checkins_in_lbl, "checkin_label_currently_in");
		TextViewHelper.setTextById(getContentView(), R.id.checkins_total_lbl, "checkin_label_checked_in");
		TextViewHelper.setTextById(getContentView(), R.id.checkins_out_lbl, "checkin_label_checked_out");
		
		totalCountView = (TextView)getContentView().findViewById(R.id.checkins_total);
		inCountView = (TextView)getContentView().findViewById(R.id.checkins_in);
		outCountView = (TextView)getContentView().findViewById(R.id.checkins_out);
		
		getHostActivity().findViewById(R.id.checkins_total_ll).setOnClickListener(new OpenCheckedInListener(this));
		
		View checkOutTextView = getContentView().findViewById(R.id.checkins_out_ll);
		View outSeparator = getContentView().findViewById(R.id.checkout_separator);
		
		View checkInTextView = getContentView().findViewById(R.id.checkins_in_ll);
		View inSeparator = getContentView().findViewById(R.id.currently_in_separator);
		
		// With check-out off, both the checked-out and currently-in counters and their separators
		// are hidden, leaving only the checked-in total.
		if (checkoutDisabled) {
			checkOutTextView.setVisibility(View.GONE);
			outSeparator.setVisibility(View.GONE);
			checkInTextView.setVisibility(View.GONE);
			inSeparator.setVisibility(View.GONE);
		}
		else {
			checkOutTextView.setVisibility(View.VISIBLE);
			outSeparator.setVisibility(View.VISIBLE);
			
			checkOutTextView.setOnClickListener(new OpenCheckedOutClickListener(this));
			
			checkInTextView.setVisibility(View.VISIBLE);
			inSeparator.setVisibility(View.VISIBLE);
			
			checkInTextView.setOnClickListener(new ParentOpenClickListener(this));
		}
		
		// The third argument true builds the check-in page and false the check-out page. Both
		// pages use the same scan type, which defaults to fastscan.
		checkInFragment = CheckinFragment.newInstance(getArgs().getString("parenttype"), getArgs().getString("parentid"), true);
		checkInFragment.setScanType(settings.getTextOrDefault("checkintype", "fastscan"));
		
		if (!checkoutDisabled) {
			checkOutFragment = CheckinFragment.newInstance(getArgs().getString("parenttype"), getArgs().getString("parentid"), false);
			checkOutFragment.setScanType(settings.getTextOrDefault("checkintype", "fastscan"));
		}

		// The order pages are added in fixes the pager indexes that handleResult relies on: 0 is
		// check-in and 1 is check-out.
		List<FragmentWithTitle> items = new ArrayList<ScanTabsFragment.FragmentWithTitle>();
		
		items.add(new FragmentWithTitle(checkInFragment, Localization.ThemeColors.getString("checkin_label_check_in")));
		
		if (!checkoutDisabled) {
			items.add(new FragmentWithTitle(checkOutFragment, Localization.ThemeColors.getString("checkin_label_check_out")));
		}
		
		SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(items, getChildManager());
		
		pager = (ViewPager) getContentView().findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)getContentView().findViewById(R.id.tabs);
		tabs.setShouldExpand(true);
		tabs.setViewPager(pager);
		
		
		View container = getContentView().findViewById(R.id.tabscontainer);
		
		// Hiding the strip leaves the single check-in page without tabs; the colors below are
		// still applied.
		if (checkoutDisabled)
			container.setVisibility(View.GONE);
		
		container.setBackgroundColor(Localization.ThemeColors.getColor("topTabBackgroundcolor"));
		tabs.setIndicatorColor(Localization.ThemeColors.getColor("topTabBackgroundcolorHigh"));
		tabs.setTextColor(Localization.ThemeColors.getColor("topTabTextColor"));
		
		// Registered through the tab strip, so page changes reach onPageSelected.
		tabs.setOnPageChangeListener(this);
		
		scanner = (ZXingScannerView)getContentView().findViewById(R.id.scanner);
		scanner.setAutoFocus(true);
		scanner.setResultHandler(this);
		
		offlineReceiver = new NoInternetReceiver(this);
		onlineReceiver = new SyncReceiver(this);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ViewHelper.showTidyUpButton(this, R.id.scan_flash, 
				R.drawable.flash_on, 
				Localization.ThemeColors.getString("scan_label_flash"), 
				new FlashToggleListener(this));
		
		
		int numberOfCameras = Camera.getNumberOfCameras();
		
		final ContentRecord settings = 
				 DatabaseHelper.queryFirstWhere("checkinsettings", "eventid", EventSession.getInstance().getEventId());
		
		// The switch-camera button shows only when there is more than one camera and cameratype is
		// "both", which is the default. With two cameras and any other cameratype value, the
		// button is hidden.
		if (numberOfCameras > 1 && settings.getTextOrDefault("cameratype", "both").equals("both")) {
			ViewHelper.showTidyUpButton(this, R.id.scan_change_camera, R.drawable.selfie,
					Localization.ThemeColors.getString("scan_change_camera"), 
					new ScannerRestartClickListener(this));
		}
		else {
			view.findViewById(R.id.scan_change_camera).setVisibility(View.GONE);
		}
		
		ViewHelper.showTidyUpButton(this, R.id.scan_manual_input, R.drawable.manual_input, 
				Localization.ThemeColors.getString("scan_label_keyboard"), 
				new RetryClickListener(this));
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflates the layout once and reuses rootView on later calls. A reused view is first
		// detached from its old parent, since a view can have only one parent, and viewReused is
		// set.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_scan_tabs, container, false);
		}
		else {
			ViewGroup p = (ViewGroup)rootView.getParent();
			if (p != null)
				p.removeView(rootView);
			viewReused = true;
		}
		return rootView;
	}

	@Override
	public void handleResult(Result result) {
		// Routes the scan to the page in view. Index 1 exists only when check-out is enabled, so
		// checkOutFragment is non-null whenever it is used.
		int i = pager.getCurrentItem();
		
		switch (i) {
			case 0:
				checkInFragment.onBarcodeScanned(result);
				break;
			case 1:
				checkOutFragment.onBarcodeScanned(result);
				break;
		}
		
		Handler handler = new Handler();
		// After every result, whatever the page, this posts ScannerRestartRunnable two seconds
		// later on a new Handler.
		handler.postDelayed(new ScannerRestartRunnable(this), 2000);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
		if (skipFirstPageAlert) {
			skipFirstPageAlert = false;
			return;
		}
	}


	@Override
	public void onPageSelected(int arg0) {
		if (ignorePageChange) {
			ignorePageChange = false;
			return;
		}
		
		// Any page change not skipped above asks for confirmation, and the listener receives the
		// newly selected index.
		CheckoutDialogListener dialogClickListener = 
			new CheckoutDialogListener(this, arg0);
		
		DialogUtils.showConfirmDialog(getHostActivity(), false, "", 
				Localization.ThemeColors.getString("checkin_alert_message_are_you_sure"), 
				Localization.ThemeColors.getString("general_alert_button_yes"), 
				Localization.ThemeColors.getString("general_alert_button_no"), 
				null, 
				dialogClickListener);
	}
	
	/**
	 * Pairs a page fragment with the title shown on its tab.
	 */
	private class FragmentWithTitle {
		public Fragment fragment;
		public String title;
		
		public FragmentWithTitle(Fragment fragment, String title) {
			this.fragment = fragment;
			this.title = title;
		}
	}
	
	/**
	 * Serves the pages and titles in list order; the count is 1 or 2, depending on whether
	 * check-out is enabled.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		private List<FragmentWithTitle> tabs;
		
		public SectionsPagerAdapter(List<FragmentWithTitle> tabs, FragmentManager fm) {
			super(fm);
			this.tabs = tabs;
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			return tabs.get(position).fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs.get(position).title;
		}
	}
}
