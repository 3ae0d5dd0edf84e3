/*
 * Lists the events stored for one scope and opens a chosen event in two steps. openEvent remembers
 * the event and link in pendingEventId and pendingLink, then starts the sync screen for a result.
 * onActivityResult opens the event's home once that screen reports success. The pending fields
 * outlive recreation through onSaveInstanceState and onCreate, so a rebuilt fragment can still act
 * on the result. The home is the web launcher or the grid launcher, depending on the event's
 * stored home screen url.
 */
package com.melvovio.app.modules.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.EventSplashScreen;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

import java.util.List;

/**
 * The events of the launcher's scope (arguments "type" and "typeid", e.g. appid and the app id),
 * by start date. A tap syncs that event and opens its home on top of the list. An "eventid" argument opens
 * that event once at start, so going back returns to this list; "linktomodule" goes along to it.
 */
public class EventListFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is inherited from BaseFragment; the layout supplies the android.R.id.list
		// ListView used below.
		rootView = inflater.inflate(R.layout.listview, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without arguments the scope falls back to type "appid" with a null typeid.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		List<ContentRecord> events = DatabaseHelper.queryAllOrdered("events", args.getString("type", "appid"),
				args.getString("typeid"), "datefrom ASC, name ASC");
		ListView list = view.findViewById(android.R.id.list);
		list.setAdapter(new EventsAdapter(view.getContext(), events));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				openEvent(((ContentRecord) parent.getItemAtPosition(position)).getText("id"), null);
			}
		});

		// A null savedInstanceState limits the automatic open to the first creation. Removing
		// "eventid" from the arguments keeps a later view re-creation, such as a return from the
		// back stack, from opening the event again.
		if (savedInstanceState == null && !StringUtils.isBlank(args.getString("eventid"))) {
			String eventId = args.getString("eventid");
			args.remove("eventid");
			openEvent(eventId, args.getString("linktomodule"));
		}
	}

	/**
	 * Request code that ties the sync screen's result to this fragment in onActivityResult.
	 */
	private static final int REQUEST_SYNC = 1;
	private String pendingEventId, pendingLink;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			pendingEventId = savedInstanceState.getString("pendingEventId");
			pendingLink = savedInstanceState.getString("pendingLink");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pendingEventId", pendingEventId);
		outState.putString("pendingLink", pendingLink);
	}

	/**
	 * The event's data is synced first (EventSplashScreen, that event only); then its home opens.
	 */
	void openEvent(String eventId, String linkToModule) {
		if (getActivity() == null || StringUtils.isBlank(eventId)) {
			return;
		}
		// Stored before the sync screen starts because its result carries no event id;
		// onActivityResult reads both back.
		pendingEventId = eventId;
		pendingLink = linkToModule;
		startActivityForResult(EventSplashScreen.createIntent(getActivity(), AppConfig.appId, eventId, null, null), REQUEST_SYNC);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result whose EXTRA_RESULT is 1112 opens the home; a missing intent or any other
		// value leaves the user on this list.
		if (requestCode == REQUEST_SYNC && data != null && data.getIntExtra("EXTRA_RESULT", 0) == 1112) {
			openEventHome(pendingEventId, pendingLink);
		}
	}

	/**
	 * An event with a home screen url opens in the web launcher, any other in the grid launcher.
	 */
	void openEventHome(String eventId, String linkToModule) {
		if (getActivity() == null || StringUtils.isBlank(eventId)) {
			return;
		}
		ContentRecord event = DatabaseHelper.queryFirstWhere("events", "id", eventId);
		// For example, any non-blank homescreenurl selects WebLauncher, while a blank or absent
		// one selects Launcher.
		boolean web = event != null && !StringUtils.isBlank(event.getText("homescreenurl"));
		Intent intent = new Intent(getActivity(), web ? WebLauncher.class : Launcher.class);
		intent.putExtra("eventid", eventId);
		// The link is added only when present, so the launcher never receives an empty
		// "linktomodule" extra.
		if (!StringUtils.isBlank(linkToModule)) {
			intent.putExtra("linktomodule", linkToModule);
		}
		startActivity(intent);
	}

	private static class EventsAdapter extends ArrayAdapter<ContentRecord> {

		EventsAdapter(Context context, List<ContentRecord> events) {
			super(context, 0, events);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so both branches below set the visibility of the icon and the
			// initial explicitly.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_recent_event, parent, false);
			}
			ContentRecord record = getItem(position);
			ImageView icon = convertView.findViewById(R.id.icon);
			if (record.hasValue("imageurl")) {
				icon.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.initial).setVisibility(View.GONE);
				ImageUtil.showImage(icon, record.getText("imageurl"));
			} else {
				icon.setVisibility(View.GONE);
				convertView.findViewById(R.id.initial).setVisibility(View.VISIBLE);
				StringUtils.setInitialsText(convertView, R.id.initial, record.getText("name"));
			}
			((TextView) convertView.findViewById(R.id.event_name)).setText(record.getText("name"));
			((TextView) convertView.findViewById(R.id.event_date)).setText(
					StringUtils.formatDateRange(getContext(), record.getText("datefrom"), record.getText("dateto")));
			return convertView;
		}
	}
}
