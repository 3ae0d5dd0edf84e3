/*
 * Shows the registrants for one check-in view of an event or session: checked in (type 0),
 * currently in (type 1) or checked out (type 2). Once the view exists it runs the get_list
 * background task, which clears tmp_checkins and fetches the matching list from the server into
 * temporary tables. When that task completes, loadRegistrants reloads the list. buildQuery returns
 * the SQL for the list: with offline check-in it reads the local checkins table, otherwise the
 * fetched tmp_checkins rows. Typed search text filters the loaded list.
 */
package com.melvovio.app.modules.checkin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.app.modules.checkin.data.CheckinCounts;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.SyncTaskBase;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.views.SearchMenuController;

public class CheckinListFragment2 extends RegistrantSearchFragment implements BackgroundTaskUtil.IBackgroundTask, SearchMenuController.TextChangedListener {
	/**
	 * Event id from the launching intent; performTask2 sends it as the parent id when no session
	 * id is set, and passes it to the language lookup.
	 */
	private String eventId;
	@Override
	public void onTextChanged(CharSequence text, int startLength) {
		// Filtering runs on every text change, which is why submitting the query below does
		// nothing.
		filterList(text.toString());
	}

	@Override
	public void onQueryTextSubmit(String query) {
	}

	private String sessionId;
	/**
	 * 0 means checked in, 1 currently in and 2 checked out; it is read from the intent extra and
	 * defaults to 0.
	 */
	private int checkinType;



	/**
	 * Packs the type and parent id into an intent. The id is stored as sessionId only when
	 * parentType is exactly "session"; any other type stores it as eventId. A blank parentType
	 * falls back to the active EventSession event and ignores parentId, so (1, null, null) gives
	 * checkinType 1 and the current event's id as eventId.
	 */
	public static Intent createIntent (int checkinType, String parentType, String parentId) {
		Intent i = new Intent();
		i.putExtra("checkinType", checkinType);

		if(StringUtils.isBlank(parentType)){
			parentType = "event";
			parentId = EventSession.getInstance().getEventId();
		}

		if(parentType.equals("session")){
			i.putExtra("sessionId", parentId);
		} else {
			i.putExtra("eventId", parentId);
		}

		return i;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The extras are read before super.onCreateView, so parentType and parentId are already
		// set when it runs; a non-blank sessionId takes precedence over eventId.
		Activity a = getHostActivity();
		if(a != null) {
			Intent i = a.getIntent();
			if(i != null) {
				sessionId = i.getStringExtra("sessionId");
				eventId = i.getStringExtra("eventId");
				checkinType = i.getIntExtra("checkinType", 0);
				if(StringUtils.isBlank(sessionId)) {
					this.parentType = "event";
					this.parentId = eventId;
				} else {
					this.parentType = "session";
					this.parentId = sessionId;
				}
			}
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected String buildQuery() {
		// Both the offline check and every query use the EventSession event id, not the eventId
		// from the intent.
		String eventId2 = EventSession.getInstance().getEventId();
		String parentType, parentId, action;

		if (PrefsUtils.OfflineCheckIn.isOfflineUsage(getContext2(), eventId2)) {

			// Offline currently-in list. For the event it counts only checkins inside the
			// CheckinCounts start and end times; for a session it counts all of that session's
			// checkins. Rows are grouped per registrant and ordered by timestamp, newest first.
			if(checkinType == 1) {
				parentType = StringUtils.isBlank(sessionId) ? "event" : "session";
				parentId = StringUtils.isBlank(sessionId) ? eventId2 : sessionId;

				if(parentType.equalsIgnoreCase("event")) {
					return String.format(
							"SELECT registrant.id, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') AS name, registrant.company, registrant.imageurl, checkins.scancode FROM registrant " +
									"INNER JOIN checkins ON checkins.registrantid = registrant.id " +
									"WHERE checkins.eventid = %1$s AND checkins.timestamp > '%2$s' AND checkins.timestamp < '%3$s' AND checkins.parenttype = '%4$s' AND checkins.parentid = %5$s " +
									"GROUP BY  checkins.registrantid  HAVING MAX(timestamp) AND action = 'checkin' ORDER BY timestamp DESC",
							eventId2, CheckinCounts.getStartTime(), CheckinCounts.getEndTime(), parentType, parentId);
				} else {
					return String.format(
							"SELECT registrant.id, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') AS name, registrant.company, registrant.imageurl, checkins.scancode FROM registrant " +
									"INNER JOIN checkins ON checkins.registrantid = registrant.id " +
									"WHERE checkins.eventid = %1$s AND checkins.parenttype = '%2$s' AND checkins.parentid = %3$s " +
									"GROUP BY  checkins.registrantid  HAVING MAX(timestamp) AND action = 'checkin' ORDER BY timestamp DESC",
							eventId2, parentType, parentId);
				}

			} else {
				// Type 0 lists checkin rows and any other value here (type 2) lists checkout rows.
				// There is one row per registrant, sorted by registrant.name and then firstname.
				if (checkinType == 0) {
					action = "checkin";
				} else {
					action = "checkout";
				}

				parentType = StringUtils.isBlank(sessionId) ? "event" : "session";
				parentId = StringUtils.isBlank(sessionId) ? eventId2 : sessionId;

				return String.format(
						"SELECT registrant.id, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') AS name, registrant.company, registrant.imageurl, checkins.scancode FROM registrant " +
								"INNER JOIN checkins ON checkins.registrantid = registrant.id " +
								"WHERE checkins.eventid = %1$s AND checkins.action = '%2$s' AND checkins.parenttype = '%5$s' AND checkins.parentid = %6$s " +
								"GROUP BY checkins.registrantid ORDER BY registrant.name ASC,registrant.firstname  ASC",
						eventId2, action, CheckinCounts.getStartTime(), CheckinCounts.getEndTime(), parentType , parentId);

			}
		}

		// online usage
		return String.format(
				"SELECT registrant.id, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') AS name, registrant.company, registrant.imageurl, checkins.scancode FROM registrant " +
						"INNER JOIN tmp_checkins as checkins ON checkins.registrantid = registrant.id ORDER BY registrant.firstname, registrant.name",
				eventId2);
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showRefreshOption = false;
		clearOnEmptyQuery = false;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Navigator2.openIntent(this, Navigator2.buildIntent("93", "list", null));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Starts the server fetch once the view exists; onTaskPreExecute shows loadingDialog and
		// onTaskCompleted dismisses it.
		BackgroundTaskUtil.executeParallelTaskWithOwner(this, this, "get_list", null);
	}

	@Override
	public void onTaskPreExecute(String taskName) {
		if("get_list".equals(taskName)){
			ProgressDialog loadingDialog = this.loadingDialog;
			if (loadingDialog != null) {
				loadingDialog.show();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// This is set after super.onCreateOptionsMenu, which must have created searchView by then.
		searchView.setOnQueryTextListener(new SearchQueryListener2(this));
	}



	@Override
	public Object performTask2(String taskName, Object object) {
		if("get_list".equals(taskName)){
			String parentType, parentId;

			// Uses the same parent choice as onCreateView: a blank sessionId means the event.
			if(StringUtils.isBlank(sessionId)){
				parentType = "event";
				parentId = eventId;
			} else {
				parentType = "session";
				parentId = sessionId;
			}

			// The table is emptied first so the list shows only this response, not rows left from
			// an earlier type or parent.
			DatabaseHelper.clearTable("tmp_checkins");

			String method;
			// Picks the endpoint by type: 0 gives checked in, 2 gives checked out, and any other
			// value (1) gives currently in.
			if (checkinType == 0) {
				method = "checkin/checkedInRegistrants";
			}
			else if (checkinType == 2) {
				method = "checkin/checkedOutRegistrants";
			}
            else {
                method = "checkin/currentlyInRegistrants";
            }

			String[] uniqueClausePlaceholders = new String[] { "registrantid", "tableid", "seatnumber" };
			SyncTaskBase request = new SyncTaskBase(getContext2(), method);
			request.addParam("parenttype", parentType);
			request.addParam("parentid", parentId);
			request.addParam("lastsynctimestamp", "0");
			request.addParam("pagesize", "500");
			request.addParam("lang", DeviceIds.getLanguage(getContext2(), eventId));
			request.enableJsonParsing();
			request.enableTmpTables();
			request.addTableAlias("eseating", "registranteseatingdata");
			// Each update clause lists, in order, the columns whose values bind its ? marks. For
			// example, a seating row is matched on registrantid, tableid and seatnumber.
			request.setUpdateClause("registranteseatingdata", "registrantid =? AND tableid =? AND seatnumber=?", uniqueClausePlaceholders);
			request.setUpdateClause("registrantcategory", "registrantid =? AND categoryid =?", new String[] {"registrantid", "categoryid"});
			request.executeAndDeliver();


		}
		else return super.performTask2(taskName, object);
		return null;
	}

	@Override
	public void onTaskCompleted(String taskName, Object response) {
		if("get_list".equals(taskName)){
			// Reloads from the local tables that get_list filled, then dismisses the dialog shown
			// in onTaskPreExecute.
			loadRegistrants();
			ProgressDialog loadingDialog = this.loadingDialog;
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}else {
			super.onTaskCompleted(taskName, response);
		}

	}
}
