/*
 * Shows a check-in menu for one event with at most two rows, an event row and a session row, and
 * opens the matching screen when a row is tapped. onActivityCreated starts a sync, reads the
 * event, its check-in settings and launchers from the database to build the rows, and creates the
 * offline and sync receivers. onResume tracks the page view and handles users who are not logged
 * in, either with a toast or by leaving the screen. onCreateView keeps one inflated list layout
 * across view recreations.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.melvovio.app.AbstractListActivity;
import com.melvovio.app.modules.checkin.data.CheckinSyncTask;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.AppIdProvider;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.ListItem;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

public class CheckinMenuFragment extends AbstractListActivity {
	private int eventItemType = 1;
	private int sessionItemType = 2;
	/**
	 * Event id read from the "typeid" argument in onActivityCreated, then passed on as "eventid"
	 * and "parentid" to the screens this menu opens.
	 */
	private String eventId;
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.INSTANCE.trackPageView("launcher", getArguments().getString("launcherid", null));
		
		// In a restricted app the toast is the only response and the screen stays open; otherwise
		// result code 246 with an empty intent is forwarded before the fragment pops itself or
		// finishes.
		if(!UserSession.isLoggedIn()) {
			if(AppIdProvider.isRestricted()) {
				Toast.makeText(getContext(),
						ThemeColors.getString("login_alert_message_no_access_to_module"), Toast.LENGTH_SHORT).show();
			} else {
				forwardActivityResult(246, new Intent());
				Navigator.popOrFinish(this);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused root view is detached from its old parent first, because Android will not add a
		// view that still has a parent to another container.
		if(rootView == null)
			rootView = inflater.inflate(R.layout.listview, container, false);
		else {
			viewReused = true;
			if(rootView.getParent() != null)
				((ViewGroup)rootView.getParent()).removeView(rootView);
        }
		return rootView;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		ListItem selected = (ListItem) l.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("eventid",eventId);
		// Rows are told apart by the type string set when they were built: "session" opens the
		// agenda when module 107 is enabled and the session date pager otherwise, and any other
		// row is the event row and opens check-in detail.
		if(selected.getType().equals("session")){
			if(LauncherUtil.isModuleEnabled("107")){
				intent.putExtra("isPreviousCheckInScreen",true);
				Navigator.openActivity(getActivity(), intent, Navigator.agendaFragment2CanonicalName, ThemeColors.getString("session_title_detail"));
			}
			else {
				Navigator.openActivity(getActivity(), intent, Navigator.sessionDatePagerName, selected.getTitle());
			}
		}
		else{
			intent.putExtra("parenttype", "event");
			intent.putExtra("parentid", eventId);
			Navigator.openActivity(getActivity(), intent, Navigator.checkinDetailName, selected.getTitle());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Navigator2.logScreen(this, Navigator2.buildIntent("93", "list", null));

		new CheckinSyncTask(getContext()).execute();

		eventId = getArguments().getString("typeid");
		ContentRecord e = DatabaseHelper.queryFirstWhere("events", "id", eventId);
		// The module type 10 launcher supplies the session row's title and icon; if it has no
		// title the module type 107 launcher is tried, and with neither titled no session row is
		// added.
		ContentRecord l = DatabaseHelper.queryFirstWhere("launchers", "moduletypeid == '10' AND eventid", eventId);
		List<ListItem> items = new ArrayList<ListItem>();

		ContentRecord checkinSettings = DatabaseHelper.queryFirstWhere("checkinsettings", "eventid", eventId);
		// The event row is added unless disableeventcheckin holds a value other than "0"; a
		// missing value counts as "0", so the row shows by default.
		if (checkinSettings.getTextOrDefault("disableeventcheckin","0").equals("0"))
			items.add(new ListItem("event", e.getText("name"), null, null, e.getTextOrDefault("imageurl", "")));

		if(l.hasValue("title")) items.add(new ListItem("session", l.getText("title"), null, null, l.getTextOrDefault("icon", "")));
		else{
			l = DatabaseHelper.queryFirstWhere("launchers", "moduletypeid == '107' AND eventid", eventId);
			if(l.hasValue("title")) items.add(new ListItem("session", l.getText("title"), null, null, l.getTextOrDefault("icon", "")));
		}

		ListAdapter la = new ListItem.TCListObjectAdapter(getActivity(), items);
		((ListItem.TCListObjectAdapter) la).setDisplayMode(3);
		setListAdapter(la);

		offlineReceiver = new NoInternetReceiver3(this);
		onlineReceiver = new SyncReceiver(this);
	}
}
