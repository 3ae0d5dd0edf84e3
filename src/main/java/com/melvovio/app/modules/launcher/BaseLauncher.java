/*
 * Shared launcher activity that works out from its launch intent whether it serves a venue, an
 * event or the whole app, then builds the action-bar menu, handles login and logout, shows
 * rotating fullscreen ads and keeps a notification badge current. onCreate reads the intent into
 * type and typeId, and onResume reuses them to restore the event context each time the screen
 * returns. The message receiver is registered in onResume and removed in onPause. Logout from this
 * or another activity ends at the splash picker, either directly or through result codes 245 and
 * 415 that onActivityResult maps back to the same two routes. Subclasses pick the content fragment
 * and place it with showFragment.
 */
package com.melvovio.app.modules.launcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.melvovio.app.BaseActivity;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.TCApplication;
import com.melvovio.app.loopdcontainer.LoopdAccessCodeActivity;
import com.melvovio.app.modules.inbox.MessageStore;
import com.melvovio.app.receiver.NetworkChangeReceiver;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.BroadcastHelper;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.EventOpener;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.PathNavigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UpdateChecker;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.app.views.SpinnerHolder;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseLauncher extends BaseActivity {
	
	/**
	 * Set once in onCreate: type is one of venueid, eventid or appid, and typeId is the matching
	 * id taken from the intent or from AppConfig.appId.
	 */
	protected String type, typeId;
	/**
	 * Copied from the launch intent so subclasses can pass them on to their home fragment.
	 */
	protected boolean notificationClicked;
	protected String conversationId;

	/**
	 * Menu item ids compared in onOptionsItemSelected; they must stay distinct from each other and
	 * from the literal logout and access-code ids for the branches there to be told apart.
	 */
	private final int notificationMenuId = 1234 + 898;
	private final int settingsMenuId = 3 + 28 + 30 + 344 + 10;
	private final int loginMenuId = 1234 + 2981;
	MenuItem notificationMenuItem;

	/**
	 * Left false unless set elsewhere; while false, logout first checks that all content has
	 * synced.
	 */
	boolean offlineAllowed;
	boolean _ready = true;
	/**
	 * Set when the notification item opens its page and cleared in onResume, so repeated taps
	 * before the screen returns open only one page.
	 */
	private boolean _menuItemBusy = false;

	/**
	 * Opens the module named by a linktomodule extra, if any; the link is parsed into a target,
	 * and nothing opens when parsing yields null. Called from both onCreate and onNewIntent so
	 * links work whether the activity is new or reused.
	 */
	private void openLinkedModule(Intent intent) {
		if(!intent.hasExtra("linktomodule"))
			return;
		
		final String link = intent.getStringExtra("linktomodule");
		Navigator.NavigationObject navObj = PathNavigator.parseNavigation(
				this, link);
		if (navObj != null) {
			Navigator.openActivity(this, navObj.intent, navObj.clazz, navObj.title);
		}
	}

	/**
	 * Offers the update at most once: the shown flag is written before the dialog opens, and only
	 * when the user should be notified. Any exception is swallowed, so a failure here does not
	 * reach the caller.
	 */
	public static void showUpdateDialog(final Activity activity) {
		try {
			if (!UpdateChecker.isUpdateDialogShown(activity) && UpdateChecker.isNotifyUser(activity)) {
                SharedPreferences p = UserSession.getPreferences(activity);
                if(p != null) {
                    SharedPreferences.Editor e = p.edit();
                    e.putBoolean("updateDialogShown", true);
                    e.commit();
                }

				final ScanButtonListener scanButtonListener = new ScanButtonListener(activity);
				String title = ThemeColors.getString("update_app_title_update_available");
                String message = ThemeColors.getString("update_app_alert_update_available_android");
                String yesCaption = ThemeColors.getString("update_app_action_update_now");
                String noCaption = ThemeColors.getString("general_alert_button_cancel");
				DialogUtils.showConfirmDialog(activity, false, title, message, yesCaption, noCaption, scanButtonListener, null);
				
			}
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * If offline use is not allowed and sync is incomplete, a confirm dialog is shown instead and
	 * the method returns, leaving the next step to the dialog listener. Otherwise the route
	 * depends on the login mode, and an activity that is not a launcher reports a result code that
	 * onActivityResult turns into the same route.
	 */
	final void logout(Activity activity){
		if(activity == null){
			return;
		}

		if(!offlineAllowed){
			boolean uploadsAllowed = NetworkChangeReceiver.isSyncComplete(activity);
			if(!uploadsAllowed){

				LauncherDialogListener logoutDialogListener = new LauncherDialogListener(this);
				String message = ThemeColors.getString("settings_alert_message_not_all_content_synced");
				String yesCaption = ThemeColors.getString("settings_action_logout");
				String noCaption = ThemeColors.getString("general_alert_button_cancel");
				DialogUtils.showConfirmDialog(activity, false, "", message, yesCaption, noCaption, logoutDialogListener, null);


				return;
			}
		}

		// With login enabled the session is cleared here before openSplash; otherwise
		// logoutToSplash clears it itself.
		if(UserSession.getLoginMode(activity).equals("loginenabled")) {
			UserSession.clearSession(activity);
			
			if(activity instanceof BaseLauncher) {
				((BaseLauncher)activity).openSplash(null);
			} else {
				// 415 makes the launcher that started this activity call openSplash with the
				// returned data.
				activity.setResult(415);
				activity.finish();
			}
		} else {
			if(activity instanceof BaseLauncher) {
				((BaseLauncher)activity).logoutToSplash();
			} else {
				// 245 makes the launcher that started this activity call logoutToSplash.
				activity.setResult(245);
				activity.finish();
			}
		}
	}


	/**
	 * Asks the user to confirm before logging out; the dialog listener receives both this launcher
	 * and the target activity.
	 */
	private void confirmLogout(Activity activity){
		if(activity == null){
			return;
		}

		LoginDialogListener dialogLstnr = new LoginDialogListener(this, activity);
		String message = ThemeColors.getString("profile_alert_message_are_you_sure");
		String yesCaption = ThemeColors.getString("general_alert_button_yes");
		String noCaption = ThemeColors.getString("general_alert_button_no");
		DialogUtils.showConfirmDialog(activity, false, "", message, yesCaption, noCaption, dialogLstnr, null);
	}

	/**
	 * Writes only while the flag is still true, so later launches make no write.
	 */
	public void markFirstLaunchDone(){
		SharedPreferences p = getSharedPreferences("first", 0);
		if(p.getBoolean("first", true)){
			SharedPreferences.Editor e = p.edit();
			e.putBoolean("first", false);
			e.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes are checked before the request code, so a logout result from any child,
		// including the login screen started with request code 0, returns the user to the splash
		// picker.
		if(resultCode == 245){
			logoutToSplash();
		} else if(resultCode == 415){
			openSplash(data);
		} else if(requestCode == 1) {
			try {
				final String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A venueid extra wins over an eventid extra; with neither, the launcher serves the whole
		// app.
		if(getIntent().hasExtra("venueid")){
			type = "venueid";
			typeId = getIntent().getStringExtra("venueid");
		} else if(getIntent().hasExtra("eventid")){
			type = "eventid";
			typeId = getIntent().getStringExtra("eventid");
			
			// For an event, the session, device ids and application are all pointed at that event
			// before the menu and fragments read it.
			EventSession.getInstance().setEventId(this,typeId);
			DeviceIds.setCurrentEventId(this, typeId);
			TCApplication.setupEvent(this, typeId);
		} else {
			type = "appid";
			typeId = AppConfig.appId;
			
		}

		notificationClicked = getIntent().getBooleanExtra("notificationClicked", false);
		conversationId = getIntent().getStringExtra("conversationId");

		// In test builds a spinner lists other events sharing the access code; it is shown only
		// when the adapter holds at least one entry.
		if (BroadcastHelper.isTestBuild()) {
			SpinnerHolder spinWrap = getNavSpinner();
			EventsAdapter adapter = new EventsAdapter();
			if (adapter.items.size() > 0) {
				spinWrap.setVisibility(View.VISIBLE);
				spinWrap.getSpinner().setAdapter(adapter);
				spinWrap.getSpinner().setOnItemSelectedListener(new EventSpinnerListener(this, adapter));
			}
		}

		//code for when push is clicked
		if(getIntent().hasExtra("notification")){
			// A tapped push carries its text, shown in a dialog, and optionally a message id whose
			// row is then marked read.
			String message = getIntent().getStringExtra("notification");
			String msgid = null;
			if(getIntent().hasExtra("messageid")){
				msgid = getIntent().getStringExtra("messageid");
			}
			DialogUtils.showOkDialogWithTitle(this, false, "", message);

			//mark message as read
			ContentValues cv = new ContentValues();
			cv.put("read", "1");
			// Single quotes in the id are doubled so it fits inside the quoted SQL literal; a
			// missing id becomes the text null through String.valueOf.
			DatabaseHelper.updateWhere("messages",cv ,"id == '"+String.valueOf(msgid).replace("'", "''")+"'");

		}
		// A single-thread executor runs TypeOrdinalMap before ChannelsLoader off the main thread;
		// shutdown lets both queued tasks finish but accepts no new ones.
		ExecutorService ex = Executors.newSingleThreadExecutor();
		ex.execute(new TypeOrdinalMap(this));
		ex.execute(new ChannelsLoader(this));
		ex.shutdown();

		markFirstLaunchDone();
		openLinkedModule(getIntent());


	}

	

	
	


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// Settings menu
		menu.add(0, settingsMenuId, 0, ThemeColors.getString("general_alert_button_settings")).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// Notification center menu
		String eventId = EventSession.getInstance().getEventId();
		// The notification center item appears only when an event is active, this is not a
		// LauncherDrawer, and a messagingsettings row enables the center for that event.
		if (eventId != null && !(this instanceof LauncherDrawer)) {
            if (DatabaseHelper.countMatching("messagingsettings",
                    "notificationcenterenabled = 1 AND eventid = ?",
                    new String[] { eventId }) > 0) {
				String title = ThemeColors.getString("launcher_action_notification_center");
				notificationMenuItem = menu.add(0, notificationMenuId, 0, title);
				// A custom action view carries the unread badge; clicks on that view are handled
				// by LauncherMenuClickListener.
				View mAction = View.inflate(this, R.layout.menu_item_with_notification_badge, null);
				mAction.setContentDescription(title);
				notificationMenuItem.setActionView(mAction);
				notificationMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

				// Runs after the field is assigned because updateNotificationBadge does nothing
				// while the item is null.
				updateNotificationBadge();

				notificationMenuItem.getActionView().setOnClickListener(new LauncherMenuClickListener(this));
				mAction.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutWidthListener(this, mAction, this));
			}
		}

		// Login / logout menu
		if (UserSession.getLoginMode(this).equals("loginenabled")) {
            // Only in login-enabled mode is a login or logout item added, chosen by whether a user
            // is signed in.
            if (UserSession.isLoggedIn(this)) {
				menu.add(0, 245, 0, ThemeColors.getString("settings_action_logout")).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            } else {
				menu.add(0, loginMenuId, 0, ThemeColors.getString("settings_action_login")).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
		}



		if(BroadcastHelper.isTestBuild()) {
			// Test builds also get an item that returns to the access-code screen.
			menu.add(0, 675, 0, ThemeColors.getString("launcher_action_back_to_access_code")).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}


		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openLinkedModule(intent);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		// The busy flag ignores further taps until onResume clears it.
		if (item.getItemId() == notificationMenuId && !_menuItemBusy) {

			_menuItemBusy = true;

			Intent intent = new Intent();
			intent.putExtra(BaseFragment.SHOW_HOME_AS_UP_KEY, false);

			// With no personal inbox id the event inbox opens; otherwise the notification center
			// page does.
			if (StringUtils.isBlank(UserSession.getInboxId(this))) {

				intent.putExtra("iseventinbox", true);

				Navigator.openActivity(this, intent, Navigator.INBOX_PAGE, ThemeColors.getString("notifications_title_inbox"));
			} else {
				Navigator.openActivity(this, intent, Navigator.NOTIFICATION_CENTER_PAGE,
						ThemeColors.getString("launcher_action_notification_center"));
			}

			return true;
		} else if (item.getItemId() == settingsMenuId) {
			Navigator.openActivity(this, new Intent(), Navigator.SETTINGS_PAGE, ThemeColors.getString("settings_title_page"));
			return true;
		} else if (item.getItemId() == loginMenuId) {
			openLogin(true, false);
			return true;
		} else if (item.getItemId() == 245) {
			// Logout is confirmed by a dialog before anything is cleared.
			confirmLogout(this);
		} else if(item.getItemId() == 675) {
			// Leaving for the access-code screen finishes this launcher so it does not stay behind
			// it.
			Intent i = new Intent(this,LoopdAccessCodeActivity.class);
			startActivity(i);
			finish();
			return true;
		}

		


		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		BroadcastHelper.unregisterReceiver(this, messageReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		_menuItemBusy = false;
		
		// The current event id is cleared and then setupEvent reapplies typeId, so coming back
		// from another event's screens restores this launcher's own context.
		DeviceIds.setCurrentEventId(this, null);
		TCApplication.setupEvent(this, typeId);
		if(type.equals("eventid"))
			EventSession.getInstance().setEventId(this,typeId);
		else
			EventSession.getInstance().clearEventId();

		// Paired with the unregister in onPause, so message broadcasts reach messageReceiver only
		// while this screen is in front.
		BroadcastHelper.registerReceiver(this, getPackageName() + ".TC.PUBNUB.message_received", messageReceiver);
		
		updateNotificationBadge();

		showFullscreenAd();
	}

	/**
	 * Restarts at the splash picker, carrying over any extras from data, the current event id in
	 * test builds and a restart flag, then finishes this launcher.
	 */
	public void openSplash(Intent data){
		Intent i = new Intent(this, SplashPicker.class);

		if (data != null && data.getExtras() != null) {
			i.putExtras(data.getExtras());
		}

		if (BroadcastHelper.isTestBuild()) {
			String eventId = EventSession.getInstance().getEventId();
			if (eventId != null) {
				i.putExtra("openEventId", eventId);
			}
		}

		i.putExtra(SplashPicker.FROM_RESTART_EXTRA, true);
		startActivity(i);
		finish();
	}

	private BroadcastReceiver messageReceiver = new LauncherReceiver(this);

	/**
	 * Does nothing until the notification item exists. The accessibility text shows the summed
	 * unread count, so 2 unread messages and 1 notification give 3; the badge is visible whenever
	 * either store reports unread items.
	 */
	protected void updateNotificationBadge() {
		if (notificationMenuItem != null) {
			boolean unreadMessages = MessageStore.hasUnreadMessages();
			boolean unreadNotifications = MessageStore.hasUnreadNotifications();
			boolean unreadCount = unreadMessages || unreadNotifications;
			View actionView = notificationMenuItem.getActionView();

			if (unreadCount) {
				int messageCount = MessageStore.getUnreadMessageCount() + MessageStore.getUnreadNotificationCount();
				if (messageCount > 0) {
					actionView.setContentDescription(String.format(
							ThemeColors.getString("notifications_count_android"), messageCount));
				}
			} else {
				actionView.setContentDescription(ThemeColors.getString("launcher_action_notification_center"));
			}
			actionView.findViewById(R.id.badge).setVisibility(unreadCount ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Shows at most one fullscreen ad per call, cycling through the event's ads and waiting each
	 * ad's interval since the last one shown. State lives in a per-event preferences file; with no
	 * event id the name ends in null through string concatenation.
	 */
	protected void showFullscreenAd() {
		SharedPreferences adsP = getSharedPreferences("fullscreenads_" + EventSession.getInstance().getEventId(),
				MODE_PRIVATE);
		String adOrder = adsP.getString("previousadid", "");
		long previousAdts = adsP.getLong("previousadtimestamp", 0);
		long currentts = System.currentTimeMillis();

		// On the first call no timestamp is stored, so now is saved as the start; the elapsed time
		// is then zero, which does not exceed a non-negative interval.
		if (previousAdts == 0) {
			adOrder = "";

			SharedPreferences.Editor adE = adsP.edit();
			adE.putString("previousadid", "");
			adE.putLong("previousadtimestamp", currentts);
			adE.commit();
			previousAdts = currentts;
		}

		// ads ordered by order_value descending (newest first, to oldest)
		List<ContentRecord> ads = DatabaseHelper.queryAllOrdered("ad", "type = 'fullscreen' AND eventid",
				EventSession.getInstance().getEventId(), "order_value DESC");
		if (ads.size() > 0) {
			ContentRecord nextAd = null;
			// Example with ads A, B, C: no previous ad or a single ad picks A, previous C wraps to
			// A, previous A picks B; a previous id not in the list also falls back to A.
			if (ads.size() == 1 || adOrder.equals("")) {
				nextAd = ads.get(0);
			} else {
				if (ads.get(ads.size()-1).getText("id").equals(adOrder)) {
					//Circle back to front
					nextAd = ads.get(0);
				} else {
                    if(ads.size() > 0) {
                        nextAd = ads.get(0);
                    }

					// Stops one short of the end because the last ad's successor is handled by the
					// wrap-around above.
					for (int x = 0; x < ads.size()-1; x++) {
						if (ads.get(x).getText("id").equals(adOrder)) {
							//Get next index
							nextAd = ads.get(x+1);
						}
					}
				}
			}

			if (nextAd != null && nextAd.hasValue("id")) {
				// The interval column must hold a whole number of seconds; it is converted to
				// milliseconds.
				long timeDif = Long.parseLong(nextAd.getText("interval")) * 1000L;

				// Only when strictly more time than the interval has passed is the ad opened, and
				// its id and time are saved first so the next call moves on to the following ad.
				if (currentts - previousAdts > timeDif) {
					SharedPreferences.Editor adE = adsP.edit();
					adE.putString("previousadid", nextAd.getText("id"));
					adE.putLong("previousadtimestamp", currentts);
					adE.commit();

					Intent i = new Intent();
					i.putExtra("adid", nextAd.getText("id"));
					Navigator.openActivity(this, i, Navigator.AD_PAGE, "");
				}
			}
		}
	}

	/**
	 * Clears the session itself, unlike openSplash, and starts the splash picker with no extras.
	 */
	public void logoutToSplash(){
		UserSession.clearSession(this);
		Intent intent = new Intent(this, SplashPicker.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Request code 0 gets no special handling; the result codes in onActivityResult still apply to
	 * the login screen.
	 */
	protected void openLogin(boolean home, boolean finish){
		Intent i = Login.createLoginIntent(this);
		i.putExtra("homebutton", home);
		i.putExtra("restart", true);
		i.putExtra("showFinishMenu", finish);
		startActivityForResult(i, 0);
	}

	/**
	 * Spinner data for test builds: position 0 is a hidden placeholder and each later position
	 * maps to the item one index lower. The list keeps at most three events plus a MORE marker
	 * when there were more, so five events give four items and a count of five. Data is fixed at
	 * construction, so observers are never notified.
	 */
	private class EventsAdapter implements SpinnerAdapter {

		List<Object> items = new ArrayList<Object>();

		public EventsAdapter() {
			List<ContentRecord> recentEvents = EventOpener.queryEventsSharingAccessCode(EventSession.getInstance().getEventId(), false);
			items.addAll(recentEvents);

			if (items.size() > 3) {
				items = items.subList(0, 3);
				items.add("MORE");
			}
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The placeholder keeps position 0 invisible in the drop-down, so the visible list
			// starts with the first event.
			if (position == 0) {
				return createPlaceholderView();
			}

			Object item = getItem(position);
			if (item instanceof ContentRecord) {
				ContentRecord record = (ContentRecord) item;

				convertView = LayoutInflater.from(BaseLauncher.this).inflate(R.layout.cell_recent_event, parent, false);

				TextView name = (TextView) convertView.findViewById(R.id.event_name);
				TextView date = (TextView) convertView.findViewById(R.id.event_date);

				// Events without an image hide the icon and show initials of the name instead.
				if (record.hasValue("imageurl")) {
					ImageUtil.showImage((ImageView) convertView.findViewById(R.id.icon), record.getText("imageurl"));
				} else {
					convertView.findViewById(R.id.icon).setVisibility(View.GONE);
					StringUtils.setInitialsText(convertView, R.id.initial, record.getText("name"));
				}
				name.setText(record.getText("name"));
				date.setText(StringUtils.formatDateRange(BaseLauncher.this, record.getText("datefrom"), record.getText("dateto")));
			} else if (item instanceof String) { // "all events" entry
				String str = (String) item;
				// The MORE marker reuses the event cell with only the name shown, labelled as all
				// events.
				if (str != null && str.equals("MORE")) {
					convertView = LayoutInflater.from(BaseLauncher.this).inflate(R.layout.cell_recent_event, parent, false);

					TextView name = (TextView) convertView.findViewById(R.id.event_name);
					convertView.findViewById(R.id.event_date).setVisibility(View.GONE);
					convertView.findViewById(R.id.icon).setVisibility(View.GONE);
					convertView.setBackgroundResource(R.drawable.nav_arrow);
					convertView.setBackgroundResource(R.color.light_grey);

					name.setText(ThemeColors.getString("launcher_label_all_events"));
				}
			}

			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Position 0 has no item, matching the placeholder view.
			if (position == 0) {
				return null;
			}
			
			return items.get(position - 1);
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public int getCount() {
			return items.size() + 1;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The closed spinner always shows the zero-size placeholder, so entries are visible only
		 * in the drop-down.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createPlaceholderView();
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		private View createPlaceholderView() {
			View placeholderView = new View(BaseLauncher.this);
			placeholderView.setVisibility(View.GONE);
			placeholderView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
			return placeholderView;
		}

	}

	/**
	 * Replaces the main content box with the given fragment and, in the same transaction, the ads
	 * box with the ads fragment when one exists and ads are enabled.
	 */
	protected void showFragment(final BaseFragment fragment) {        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.contentbox1, fragment);
        if(getAdsFragment() != null && Navigator2.isAdsEnabled()) {
            transaction.replace(R.id.ads, getAdsFragment());
        }
        transaction.commit();
    }
}
