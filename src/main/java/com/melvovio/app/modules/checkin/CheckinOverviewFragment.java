/*
 * Shows check-in counters for one parent (total, currently in, checked out), a pager holding one
 * dashboard tab, and round scan and search buttons that open other screens carrying eventid,
 * parenttype, parentid and checkInType extras. onActivityCreated must run before any click or
 * count, because it reads those ids from the arguments and loads the event's checkinsettings row.
 * That row decides checkoutDisabled and checkInType. checkoutDisabled hides the in and out
 * counters and drops the "check out all" menu item. onResume rebuilds the menu, refreshes the
 * counts and posts refreshRun. Menu item 44 starts CheckinSyncTask with syncCallback, and item 43
 * shows a confirmation dialog. startCheckoutAll runs CheckinCounts.checkOutAll through
 * BackgroundTaskUtil, which calls back into performTask2.
 */
package com.melvovio.app.modules.checkin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.callbacks.SyncCallback;
import com.melvovio.app.modules.checkin.data.CheckinCounts;
import com.melvovio.app.modules.checkin.data.CheckinSyncTask;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.TextViewHelper;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CheckinOverviewFragment extends BaseFragment implements View.OnClickListener, BackgroundTaskUtil.IBackgroundTask
{

	/**
	 * Passed to CheckinSyncTask when the sync menu item (id 44) is chosen.
	 */
	SyncCallback    syncCallback = new CheckinTabsRefreshListener(this);
	Handler			delayHandler;
	Handler 		refreshHandler;

	private String	parentType;
	private String	parentId;

	/**
	 * Links the camera permission request made in onClick to the check in
	 * onRequestPermissionsResult, so both must use this same value.
	 */
	private final int CAMERA_REQUEST_CODE = 185;

	/**
	 * The no-argument Handler constructor binds to the Looper of the constructing thread, so the
	 * fragment must be created on a thread that has one, normally the main thread.
	 */
	public CheckinOverviewFragment() {
		delayHandler = new Handler();
		syncRun = new SyncCheckRunnable(this);
		refreshHandler = new Handler();
		refreshRun = new ScanRefreshRunnable(this);
	}

	String					eventId;
	Runnable				syncRun;
	/**
	 * True when the event's disablecheckout setting is anything other than "0"; it hides the
	 * in/out counters and the check-out-all menu item.
	 */
	private boolean			checkoutDisabled;

	private TextView	totalView;
	private TextView	inView;
	private TextView	outView;
	/**
	 * True only between onResume and onPause.
	 */
	boolean 			resumed;
	List<FragmentWithTitle> tabs;

	/**
	 * Used until onActivityCreated reads the setting, and kept when the settings row has no
	 * checkintype.
	 */
	private String checkInType = "fastscan";
	
	Runnable		refreshRun;

	@Override
	public void onPause(){
		super.onPause();
		resumed = false;
	}

	@Override
	public void onResume(){
		super.onResume();
		Activity a = getActivity();
		// Rebuilds the options menu so the sync icon reflects the current unsynced count.
		if(a != null)
			a.invalidateOptionsMenu();
		updateCounts();
		resumed = true;

		refreshHandler.post(refreshRun);
	}


	/**
	 * elapsedRealtime of the last accepted counter click; because elapsedRealtime counts from
	 * boot, the initial 0 lets the first click through.
	 */
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.checkins_total_ll: 
			case R.id.checkins_in_ll:
			case R.id.checkins_out_ll:
				openCheckinList(v.getId());
			break;
			case R.id.scan:
				// Without camera permission nothing opens here; onRequestPermissionsResult opens
				// the scan screen for this request code once the permission is granted.
				if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
					ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
				} else {
					Intent i = createBaseIntent();
					Navigator.openClass(getActivity(), i, ScanTabsFragment.class, ThemeColors.getString("checkin_action_scan"));
				}
				break;
			case R.id.search:
				Intent searchIntent = createBaseIntent();
				// Tells the search screen to open with its search active.
				searchIntent.putExtra("intent_extra_open_search", true);
				Navigator.openClass(getActivity(), searchIntent, RegistrantSearchFragment.class, ThemeColors.getString("checkin_action_search"));
				break;
		}
	}

	private void openCheckinList(int id) {
		// Ignore clicks that follow the previous one within a second
		if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
		lastClickTime = SystemClock.elapsedRealtime();

		// Maps the tapped row to a list type: total row to 0, in row to 1, out row to 2. For
		// example, tapping checkins_in_ll opens CheckinListFragment2 with type 1 and the
		// "currently in" title. An unknown id leaves i null, but lastClickTime has already been
		// updated.
		int type = -1;
		String title = "";
		Intent i = null;
		if(id == R.id.checkins_in_ll){
			type = 1;
			title = ThemeColors.getString("checkin_label_currently_in");
			i = CheckinListFragment2.createIntent(type, parentType, parentId);
		} else if(id == R.id.checkins_out_ll){
			type = 2;
			title = ThemeColors.getString("checkin_label_checked_out");
			i = CheckinListFragment2.createIntent(type, parentType, parentId);
		} else if(id == R.id.checkins_total_ll){
			type = 0;
			title = ThemeColors.getString("checkin_label_checked_in");
			i = CheckinListFragment2.createIntent(type, parentType, parentId);
		}

		if(i == null) return;

		// Added after createIntent so the list screen uses the same check-in mode as the scan and
		// search screens.
		i.putExtra("checkInType", checkInType);
		Navigator.openClass(getActivity(), i, CheckinListFragment2.class, title);
	}

	/**
	 * Extras shared by the scan and search screens; onRequestPermissionsResult builds the same
	 * intent itself.
	 */
	private Intent createBaseIntent() {
		Intent i = new Intent();
		i.putExtra("eventid", eventId);
		i.putExtra("parenttype", parentType);
		i.putExtra("parentid", parentId);
		i.putExtra("checkInType", checkInType);
		return i;
	}

	/**
	 * Checks out all attendees in a background task
	 */
	final void startCheckoutAll(){
		// The fragment is both owner and task handler; BackgroundTaskUtil hands TASK_CHECKOUT_ALL
		// back to performTask2 with null data.
		BackgroundTaskUtil.executeTaskWithOwnerAndMessage(this, this, TASK_CHECKOUT_ALL, null, ThemeColors.getString("photosharer_alert_message_uploading"));
	}

	/**
	 * Update counts for total, checked in and checked out counters
	 */
	final void updateCounts(){
		// Counts are queried fresh on every call for the current parentType/parentId.
		CheckinCounts counter = new CheckinCounts(getActivity(), parentType, parentId);
		int total = counter.getTotal();
		int out = counter.getOut();
		int in = counter.getIn();

		// The views stay null until onActivityCreated looks them up. The numbers are turned into
		// strings because setText(int) would treat an int as a string resource id.
		if(totalView != null)
			totalView.setText(total + "");
		if(inView	!= null)
			inView.setText(in + "");
		if(outView != null)
			outView.setText(out + "");
	}
	 
	 /**
	  * Pairs a pager page with its tab title.
	  */
	 class FragmentWithTitle {
		public Fragment fragment;
		public String title;

		public FragmentWithTitle(Fragment f, String t){
			fragment 	= f;
			title		= t;
		}
	} 

	/**
	 * Serves the tabs list to the ViewPager; the count, the pages and the titles all come from
	 * that list.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(List<FragmentWithTitle> _items, FragmentManager fm) {
			super(fm);
			items = _items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		private List<FragmentWithTitle> items;

		@Override
		public Fragment getItem(int position) {
			// Copies this fragment's arguments onto the page before returning it, so the page sees
			// the same eventid, parenttype and parentid; the same instance is returned for a
			// position every time.
			items.get(position).fragment.setArguments(getArguments());
			return items.get(position).fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return items.get(position).title;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	/**
	 * Task id that startCheckoutAll sends and performTask2 matches on.
	 */
	private static final String TASK_CHECKOUT_ALL = "TASK_CHECKOUT_ALL";
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Navigator2.track(this, Navigator2.createEvent("93", "list", null));

		TextViewHelper.setTextById(getView(), R.id.checkins_in_lbl, "checkin_label_currently_in");
		TextViewHelper.setTextById(getView(), R.id.checkins_total_lbl, "checkin_label_checked_in");
		TextViewHelper.setTextById(getView(), R.id.checkins_out_lbl, "checkin_label_checked_out");

		// Later steps need these arguments, so the fragment must be created with an arguments
		// bundle containing these keys.
		eventId		=	getArguments().getString("eventid");
		parentType  = 	getArguments().getString("parenttype");
		parentId 	=	getArguments().getString("parentid");

		ContentRecord settings = DatabaseHelper.queryFirstWhere("checkinsettings", "eventid", eventId);
		// A missing disablecheckout value counts as "0", so checkout stays enabled; any other
		// value, such as "1", disables it.
		checkoutDisabled = !settings.getTextOrDefault("disablecheckout", "0").equals("0");
		checkInType = settings.getTextOrDefault("checkintype", "fastscan");

		totalView 	= (TextView) 	getView().findViewById(R.id.checkins_total);
		inView 		= (TextView)	getView().findViewById(R.id.checkins_in);
		outView 	= (TextView) 	getView().findViewById(R.id.checkins_out);

		getView().findViewById(R.id.checkins_counter_wrapper).setBackgroundColor(ThemeColors.getColor("actionbarBackgroundColor"));
		getView().findViewById(R.id.checkins_counter_border_1).setBackgroundColor(ThemeColors.getColor("actionbarContentColor"));
		getView().findViewById(R.id.checkins_counter_border_2).setBackgroundColor(ThemeColors.getColor("actionbarContentColor"));

		((TextView)getView().findViewById(R.id.checkins_in_lbl)).setTextColor(ThemeColors.getColor("actionbarContentColor"));
		((TextView)getView().findViewById(R.id.checkins_total_lbl)).setTextColor(ThemeColors.getColor("actionbarContentColor"));
		((TextView)getView().findViewById(R.id.checkins_out_lbl)).setTextColor(ThemeColors.getColor("actionbarContentColor"));
		totalView.setTextColor(ThemeColors.getColor("actionbarContentColor"));
		inView.setTextColor(ThemeColors.getColor("actionbarContentColor"));
		outView.setTextColor(ThemeColors.getColor("actionbarContentColor"));

		// Counter rows route to onClick, which forwards them to openCheckinList.
		getActivity().findViewById(R.id.checkins_total_ll).setOnClickListener(this);
		getActivity().findViewById(R.id.checkins_in_ll).setOnClickListener(this);
		getActivity().findViewById(R.id.checkins_out_ll).setOnClickListener(this);
		
		ImageView scan = (ImageView) getView().findViewById(R.id.scan);
		ShapeDrawable oval = new ShapeDrawable(new OvalShape());
		oval.getPaint().setColor(ThemeColors.getColor("navbarColor"));
		// Only when navbarColor is exactly white is the icon tinted with navigationColor, so it
		// contrasts with the white circle drawn behind it.
		if(ThemeColors.getColor("navbarColor") == Color.WHITE) scan.setImageDrawable(ViewStyler.tintDrawableMultiply(getActivity(), R.drawable.icon_barcode, ThemeColors.getColor("navigationColor")));
		scan.setBackgroundDrawable(oval);
		scan.setContentDescription(ThemeColors.getString("general_action_scan"));
		scan.setOnClickListener(this);
		
		ImageView search = (ImageView) getView().findViewById(R.id.search);
		oval = new ShapeDrawable(new OvalShape());
		oval.getPaint().setColor(ThemeColors.getColor("navbarColor"));
		if(ThemeColors.getColor("navbarColor") == Color.WHITE) search.setImageDrawable(ViewStyler.tintDrawableMultiply(getActivity(), R.drawable.icon_search, ThemeColors.getColor("navigationColor")));
		search.setBackgroundDrawable(oval);
		search.setContentDescription(ThemeColors.getString("general_label_search"));
		search.setOnClickListener(this);


		tabs = new ArrayList<>();

		// The pager gets a single dashboard tab, built for the same parent.
		tabs.add(new FragmentWithTitle(CheckinDashboardFragment.newInstance(parentType, parentId), ThemeColors.getString("checkin_label_checked_in")));

		final View oLL	= getView().findViewById(R.id.checkins_out_ll);
		final View ob	= getView().findViewById(R.id.checkins_counter_border_2);
		final View iLl	= getView().findViewById(R.id.checkins_in_ll);
		final View ib	= getView().findViewById(R.id.checkins_counter_border_1);

		// With checkout disabled, only the total counter remains visible; both side rows and their
		// borders are hidden.
		if(checkoutDisabled){
			oLL.setVisibility(View.GONE);
			ob.setVisibility(View.GONE);
			iLl.setVisibility(View.GONE);
			ib.setVisibility(View.GONE);
		} else {
			oLL.setVisibility(View.VISIBLE);
			ob.setVisibility(View.VISIBLE);
			iLl.setVisibility(View.VISIBLE);
			ib.setVisibility(View.VISIBLE);
		}

		// Pages are nested inside this fragment, so the child fragment manager owns them.
		SectionsPagerAdapter ad = new SectionsPagerAdapter(tabs, getChildFragmentManager());
		ViewPager vp = (ViewPager) getView().findViewById(R.id.pager);
		vp.setAdapter(ad);


		// Both receivers are given the search button.
		offlineReceiver = new NoInternetReceiver4(this, search);
		onlineReceiver = 	new OnlineReceiver(this, search);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// rootView is kept across view recreations. A reused view is first detached from its old
		// parent, since a view with a parent cannot be added to another container.
		if(rootView == null)
			rootView = inflater.inflate(R.layout.fragment_checkin_detail, container, false);
		else {
			// Reuse the view created earlier
			ViewGroup oldParent = (ViewGroup) rootView.getParent();
			if(oldParent != null)
				oldParent.removeView(rootView);
			viewReused = true;
		}
		return rootView;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == CAMERA_REQUEST_CODE){
			Intent i = new Intent();
			i.putExtra("eventid", eventId);
			i.putExtra("parenttype", parentType);
			i.putExtra("parentid", parentId);
			i.putExtra("checkInType", checkInType);
			// Permission is re-checked rather than reading grantResults. A denial opens nothing.
			if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
				Navigator.openClass(getActivity(), i, ScanTabsFragment.class, ThemeColors.getString("checkin_action_scan"));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch(item.getItemId()){
			// 43 and 44 are the ids given to menu.add in onCreateOptionsMenu, so the two must stay
			// in step.
			case 43:
				ReloadDialogListener confirmListener = new ReloadDialogListener(this);
				DialogUtils.showConfirmDialog(getActivity(), false, "", ThemeColors.getString("checkin_alert_message_are_you_sure_check_out_all_attendees"),
						ThemeColors.getString("general_alert_button_yes"), 
						ThemeColors.getString("general_alert_button_no"), 
						confirmListener, null);
			break;
			case 44:
				// THREAD_POOL_EXECUTOR lets the sync run in parallel instead of queuing behind
				// other AsyncTasks on the default serial executor.
				new CheckinSyncTask(getContext(), syncCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Counts checkins rows whose synced column is "0". For example, 3 unsynced rows show the
		// unsynced icon and 0 shows the plain one; item 44 is added either way.
		int toSyncCount = DatabaseHelper.countWhere("checkins", "synced", "0");

		if(toSyncCount > 0){
			MenuItem item = menu.add(0,44, 0, ThemeColors.getString("general_action_refresh_data"));
			item.setIcon(R.drawable.navbar_sync_unsynceditems);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			MenuItem item = menu.add(0,44, 0, ThemeColors.getString("general_action_refresh_data"));
			item.setIcon(R.drawable.navbar_sync);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
		// The check-out-all item exists only when checkout is enabled for the event.
		if(!checkoutDisabled){
			MenuItem mi = menu.add(0,43, 0, ThemeColors.getString("checkin_action_check_out_all_attendees"));
			mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
	}

	@Override
	public void onTaskPreExecute(String taskId) { }

	@Override
	public Object performTask2(String taskId, Object data) {
		switch(taskId){
			case CheckinOverviewFragment.TASK_CHECKOUT_ALL:
				// Unknown task ids do nothing, and null is always returned.
				new CheckinCounts(getContext().getApplicationContext(), parentType, parentId).checkOutAll();
				break;
		}
		return null;
	}

	@Override
	public void onTaskCompleted(String taskId, Object result) { }

	@Override
	public void onTaskCancelled(String taskId, Object  param) {

	}
}
