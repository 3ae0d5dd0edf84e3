/*
 * Runs the agenda module's background work. execute receives an integer code and an
 * AgendaRequestObject and dispatches on the code. Read codes run the request's SQL text against
 * the local database. Write and sync codes post the request parameters to the myagenda, meeting or
 * sessionAvailability web endpoints and store the JSON reply in local tables. Static helpers build
 * the SQL those reads run, filtered by the current event and by the registrant or attendee id. A
 * reply counts as successful only when status is "200" and error is empty. The shared state is the
 * static context, the device id and the recent-search list.
 */
package com.melvovio.app.modules.agenda;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.Settings;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ModuleFlags;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.SyncParser;
import com.melvovio.app.utils.UrlUtil;
import com.melvovio.app.utils.WebApi;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.AsyncOperationCallback;
import com.melvovio.app.utils.network.ParcelableNameValuePair;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritesFragment implements AsyncOperationCallback {

	/**
	 * Static, so every instance and every static helper shares one context. It is first taken from
	 * the application singleton when the class loads.
	 */
	private static Context appContext = TCApplication.getInstance().getApplicationContext();

	/**
	 * The constructor replaces the shared static context for all later static calls, not only for
	 * this instance.
	 */
	public FavoritesFragment(Context applicationContext) {
		appContext = applicationContext;

	}

	/**
	 * Static initializers run in textual order, so this reads the context assigned above at class
	 * load, before any constructor runs. Later constructor calls do not recompute it.
	 */
	static String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

	/**
	 * Inserts one persprog row tying a meeting to the current user's attendee id, marked with
	 * origin "api" so that the next saveMeetings call removes it with the other API rows.
	 * saveMeetings uses it for meetings that list no participants.
	 */
	private void addPersprogRow(JSONObject s) {
		ContentValues values = new ContentValues();
		values.put("sessionid", s.optString("id"));
		values.put("eventid", s.optString("eventid"));
		values.put("attendeeid", ModuleFlags.UserSession.getAttendeeId(appContext));
		values.put("origin", "api");
		DatabaseHelper.insert("persprog", values);
	}

	/**
	 * Builds a meetings SELECT that returns the same column names as the session queries, filling
	 * columns meetings lack with NULL aliases. It keeps only meetings whose persprog row belongs
	 * to the current attendee and whose status ends in "onfirmed", so both "Confirmed" and
	 * "confirmed" match. The attendee and event ids are pasted into the SQL text as literals.
	 */
	public static String getMeetingQuery() {
		String selectQuery = " Select NULL AS \"groupname\",NULL AS \"groupid\","
				+ "meetings.id,meetings.appid,meetings.eventid,meetings.venueid,meetings.loggingpath,NULL AS \"allowSessionRating\",NULL AS \"allowQandA\","
				+ "meetings.meeting,\n" + " name,NULL AS \"order_value\",description,starttime,endtime,"
				+ "NULL AS \"speaker\",meetings.location,NULL AS \"sessiongroupid\",NULL AS \"mapid\",\n"
				+ "NULL AS \"xpos\",NULL AS \"ypos\",NULL AS \"imageurl\",NULL AS \"allowAddToAgenda\"," + "NULL AS \"url\","
				+ "NULL AS \"twitter\",NULL AS \"date\",NULL AS \"confrencebag\",\n"
				+ "NULL AS \"imagethumb\",startdate,enddate,NULL AS \"parentid\",NULL AS \"allowAddToConfbag\",NULL AS \"registrationrequired\","
				+ "NULL AS \"maximumcapacity\",\n"
				+ "NULL AS \"isfull\",NULL AS \"isclosed\",NULL AS \"regcount\",\n"
				+ "NULL AS locationid,NULL AS \"allowsessionreview\",NULL AS \"restrict\",starttime,endtime,NULL AS \"date\","
				+ "NULL AS \"premium\","
				+ "NULL AS \"extraline\",NULL AS \"locationname\",NULL AS \"speakernames\",NULL AS \"trackscolor\",\n"
				+ "persprog.meetingstatus,date(startdate)AS stdate,NULL AS ismyagenda\n"
				+ " from meetings JOIN persprog ON persprog.sessionid == meetings.id  AND persprog.meetingstatus LIKE '%onfirmed' AND "
				+ "persprog.attendeeid =='" + ModuleFlags.UserSession.getAttendeeId(appContext) + "' where meetings.eventid=='"
				+ getEventId() + "'";
		return selectQuery;
	}

	/**
	 * Builds the SQL for sessions in the user's own agenda. The inner JOIN on myagenda drops
	 * sessions with no agenda row, so ismyagenda is always 1 here, and myagenda rows are further
	 * limited to getRegistrantId(). Speaker names come out as "first last" joined by ", ", sorted
	 * by last name then first name, case-insensitively. Track colors are comma-joined in
	 * descending numeric sortorder (the +0 forces numeric comparison), then by name. meeting = 0
	 * excludes meeting rows.
	 */
	public static String getMyAgendaSessionsQuery() {
		String selectQuery = "SELECT DISTINCT sessiongroups.name AS groupname,\n" + "sessiongroups.id AS groupid, sessions.*, sessions.starttime,\n"
				+ " sessions.endtime, sessions.date, \n"

				+ " premium.tableId AS premium,premium.extraline,locations.name AS locationname, \n"
				+ " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid "
				+ "WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames,\n"
				+ "(SELECT GROUP_CONCAT(color, ',') FROM (SELECT  * FROM tracks JOIN sessiontracks ON tracks.id = sessiontracks.trackid WHERE sessiontracks.sessionid = sessions.id ORDER BY tracks.sortorder+0 DESC,tracks.name)) AS trackscolor, NULL as \"meetingstatus\",date(startdate) AS stdate,case when myagenda.sessionid is null then 0 else 1 end  As ismyagenda\n"
				+ " FROM sessions  \n" + "  JOIN myagenda ON sessions.id=myagenda.sessionid \n"
				+ " LEFT OUTER JOIN sessiongroups ON sessiongroups.id == sessions.sessiongroupid \n"
				+ " LEFT OUTER  JOIN sessiontracks ON sessiontracks.sessionid == sessions.id \n"
				+ " LEFT OUTER JOIN premium ON premium.tableId == sessions.id AND premium.tablename == 'session' \n"
				+ " LEFT OUTER  JOIN locations ON sessions.locationid=locations.id" + " WHERE sessions.eventid='" + getEventId()
				+ "'AND myagenda.registrantid='" + getRegistrantId() + "'\n" + " AND  sessions.meeting = 0 ";
		return selectQuery;
	}

	/**
	 * Builds the SQL for every top-level session of the event, meaning parentid is 0 or NULL.
	 * myagenda is a LEFT join matched on session id only, so sessions outside the agenda still
	 * appear, with ismyagenda 0. It adds speakerids, a comma-joined list that uses the same
	 * ordering as speakernames, so the two lists line up position by position.
	 */
	public static String getSessionsQuery() {
		String selectQuery = "SELECT DISTINCT sessiongroups.name AS groupname,\n" + "sessiongroups.id AS groupid, sessions.*, sessions.starttime,\n"
				+ " sessions.endtime, sessions.date, \n"

				+ " premium.tableId AS premium,premium.extraline,locations.name AS locationname, \n"

				+ " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid "
				+ "WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames,\n"

				+ " (SELECT GROUP_CONCAT(id,',') FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid "
				+ "WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakerids,\n"

				+ "(SELECT GROUP_CONCAT(color, ',') FROM (SELECT  * FROM tracks JOIN sessiontracks ON tracks.id = sessiontracks.trackid WHERE sessiontracks.sessionid = sessions.id ORDER BY tracks.sortorder+0 DESC,tracks.name)) AS trackscolor,case when myagenda.sessionid is null then 0 else 1 end  As ismyagenda\n"
				+ " FROM sessions  \n" + " LEFT OUTER  JOIN myagenda ON sessions.id=myagenda.sessionid \n"
				+ " LEFT OUTER JOIN sessiongroups ON sessiongroups.id == sessions.sessiongroupid \n"
				+ "LEFT OUTER  JOIN sessiontracks ON sessiontracks.sessionid == sessions.id \n"
				+ " LEFT OUTER JOIN premium ON premium.tableId == sessions.id AND premium.tablename == 'session' \n"
				+ " LEFT OUTER  JOIN locations ON sessions.locationid=locations.id" + " WHERE sessions.eventid='" + getEventId() + "'\n"
				+ " AND (sessions.parentid = 0 OR sessions.parentid IS NULL) AND sessions.meeting = 0 ";
		return selectQuery;
	}

	/**
	 * Builds the search SQL. It ends with "AND ", so a condition must be appended before it can
	 * run. It joins speakers as sp, tracks as tr, tagsv2, and only metavalues of type url, text or
	 * html. Those aliases are the ones sessionSearchFilter refers to. The date(startdate) column
	 * has no alias here, unlike in the other queries.
	 */
	public static String getSearchSessionsQuery() {

		String selectQuery = "SELECT DISTINCT sessiongroups.name AS groupname,\n" + "sessiongroups.id AS groupid, sessions.*, sessions.starttime,\n"
				+ " sessions.endtime, sessions.date, \n" + " premium.tableId AS premium,premium.extraline as extraline,locations.name AS locationname, \n"
				+ " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid "
				+ "WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames,\n"
				+ "(SELECT GROUP_CONCAT(color, ',') FROM (SELECT  * FROM tracks JOIN sessiontracks ON tracks.id = sessiontracks.trackid WHERE sessiontracks.sessionid = sessions.id ORDER BY tracks.sortorder+0 DESC,tracks.name)) AS trackscolor, NULL as \"meetingstatus\",date(startdate),case when myagenda.sessionid is null then 0 else 1 end  As ismyagenda\n"
				+ " FROM sessions  \n"
				+ " LEFT OUTER JOIN metavalues ON metavalues.parentId == sessions.id AND metavalues.parentType == 'session' AND (metavalues.type=='url'OR metavalues.type=='text'OR metavalues.type=='html')\n"
				+ " " + " LEFT OUTER JOIN tagsv2 ON tagsv2.itemid == sessions.id AND tagsv2.itemtype == 'session' " + "\n" + " " + " LEFT OUTER  JOIN speaker_session ON sessions.id=speaker_session.sessionid \n"
				+ "  LEFT OUTER JOIN speakers sp ON sp.id == speaker_session.speakerid\n" + " LEFT OUTER  JOIN myagenda ON sessions.id=myagenda.sessionid \n"
				+ " LEFT OUTER JOIN sessiongroups ON sessiongroups.id == sessions.sessiongroupid \n"
				+ " LEFT OUTER  JOIN sessiontracks ON sessiontracks.sessionid == sessions.id \n" + " LEFT OUTER JOIN tracks tr ON tr.id == sessiontracks.trackid\n"
				+ " LEFT OUTER JOIN premium ON premium.tableId == sessions.id AND premium.tablename == 'session' \n"
				+ " LEFT OUTER  JOIN locations ON sessions.locationid=locations.id" + " WHERE sessions.eventid=='" + getEventId() + "'\n"
				+ " " + " AND sessions.meeting = 0 AND ";
		return selectQuery;
	}

	/**
	 * Every query and sync in this class scopes itself to this event id from the EventSession
	 * singleton.
	 */
	private static String getEventId() {

		return EventSession.getInstance().getEventId();
	}

	/**
	 * Chooses the registrant id from the storelocally flag of the event's agendasettings row. With
	 * no settings row the flag defaults to "0". A value of "1" selects the device id. A value of
	 * "0" selects the session's registrant id, falling back to the device id when none is set. Any
	 * other value, or a null column, yields "". Example: flag "0" with no logged-in registrant
	 * returns the device id.
	 */
	public static String getRegistrantId() {

		String storeLocally = "0";
		ContentRecord allprefs = DatabaseHelper.queryFirstWhere("agendasettings", "eventid", getEventId());
		if (allprefs != null) {
			storeLocally = allprefs.getText("storelocally");
		}

		String registrantId = "";
		if (!(storeLocally == null)) {
			if ((storeLocally.equalsIgnoreCase("1"))) {
				registrantId = androidId;
			} else if (storeLocally.equalsIgnoreCase("0")) {
				if (ModuleFlags.UserSession.getRegistrantId(appContext) == null) {
					registrantId = androidId;
				} else {
					registrantId = ModuleFlags.UserSession.getRegistrantId(appContext);
				}
			}
		}
		return registrantId;
	}

	/**
	 * Pulls the user's agenda from myagenda/get and stores its related tables. It returns null
	 * when no stream comes back. It returns true only for status 200 with an empty error and a
	 * data object present. Every other outcome, including an exception during saving, returns
	 * false. The savers run in a fixed order: agenda rows, then sessions, groups, tracks, session
	 * tracks, locations, speakers and speaker links.
	 */
	private Object syncMyAgenda(AgendaRequestObject params) {
		InputStream postStream = WebApi.postStream("myagenda/get", new ArrayList<NameValuePair>(params.getParams()), appContext, params.isCacheable());
		JSONObject response = null;
		String status = null;
		String error = null;
		if (postStream != null) {
			response = UrlUtil.readJsonObject(postStream);
			if (response != null) {
				status = response.optString("status");
				error = response.optString("error");
				if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
					try {
						JSONObject data = response.optJSONObject("data");
						// This delete runs before data is checked, so a 200 reply without a data
						// object still reaches it and then returns false.
						DatabaseHelper.deleteRows("myagenda", null, null);
						if (data != null) {
							JSONArray myagendaArray = data.optJSONArray("myagenda");
							saveMyAgenda(myagendaArray);
							JSONArray sessionsArray = data.optJSONArray("sessions");
							saveSessions(sessionsArray);
							JSONArray sessiongroupsArray = data.optJSONArray("sessiongroups");
							saveSessionGroups(sessiongroupsArray);
							JSONArray tracksArray = data.optJSONArray("tracks");
							saveTracks(tracksArray);
							JSONArray sessionTracksArray = data.optJSONArray("sessiontracks");
							saveSessionTracks(sessionTracksArray);
							JSONArray locationsArray = data.optJSONArray("locations");
							saveLocations(locationsArray);
							JSONArray speakerArray = data.optJSONArray("speakers");
							saveSpeakers(speakerArray);
							JSONArray speaker_session = data.optJSONArray("speaker_sessions");
							saveSpeakerSessions(speaker_session);
							return true;
						}
					}

					catch (Exception e) {
						AppConfig.Dev.logTagged("My Agenda ", "Error while updating or inserting myagenda table " + e.getMessage());
					}
				}
			}
		} else {
			// null tells the caller there was no response at all, as opposed to false for a
			// response that was rejected or failed.
			return null;
		}
		return false;
	}

	/**
	 * Insert-only: a speaker and session pair that is already present, checked through rowExists,
	 * is skipped. Existing rows are never updated here. An error on one record is logged and the
	 * loop moves on.
	 */
	private void saveSpeakerSessions(JSONArray array) {
		if (array != null) {

			int size = array.length();
			for (int i = 0; i < size; i++) {
				try {
					JSONObject eachRecord = array.optJSONObject(i);
					ContentValues values = new ContentValues();
					values.put("speakerid", eachRecord.optString("speakerid"));
					values.put("sessionid", eachRecord.optString("sessionid"));
					if (!rowExists(eachRecord.optString("speakerid"), eachRecord.optString("sessionid"), "speaker_session")) {
						DatabaseHelper.insert("speaker_session", values);
					}

				}

				catch (Exception e) {
					AppConfig.Dev.logTagged("My Agenda speaker_session", "Error while updating or inserting speaker_session table " + e.getMessage());
				}
			}
		}

	}

	/**
	 * Upserts each agenda entry by id. A stored row with an id is updated, otherwise a new row is
	 * inserted. Each record has its own try, so one bad entry is logged and the rest are still
	 * saved.
	 */
	private void saveMyAgenda(JSONArray myagendaArray) {
		int size = myagendaArray != null ? myagendaArray.length() : 0;
		for (int i = 0; i < size; i++) {
			try {
				JSONObject eachRecord = myagendaArray.optJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("id", eachRecord.optString("id"));
				values.put("sessionid", eachRecord.optString("sessionid"));
				values.put("registrantid", eachRecord.optString("registrantid"));
				ContentRecord myagendaRecord = DatabaseHelper.queryFirstWhere("myagenda", "id", eachRecord.optString("id"));
				if (myagendaRecord.hasValue("id")) {
					DatabaseHelper.updateWithArgs("myagenda", values, "id=?", new String[] { eachRecord.optString("id") });
				} else {
					DatabaseHelper.insert("myagenda", values);
				}
			}

			catch (Exception e) {
				AppConfig.Dev.logTagged("My Agenda ", "Error while updating or inserting myagenda table " + e.getMessage());
			}
		}

	}

	/**
	 * Upserts session groups by id, storing the JSON key "order" in the order_value column.
	 */
	private void saveSessionGroups(JSONArray sessiongroupsArray) {
		int size = sessiongroupsArray != null ? sessiongroupsArray.length() : 0;
		for (int i = 0; i < size; i++) {
			try {
				JSONObject eachRecord = sessiongroupsArray.optJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("id", eachRecord.optString("id"));
				values.put("eventid", eachRecord.optString("eventid"));
				values.put("name", eachRecord.optString("name"));
				values.put("order_value", eachRecord.optString("order"));
				ContentRecord sessiongroupsRecord = DatabaseHelper.queryFirstWhere("sessiongroups", "id", eachRecord.optString("id"));
				if (sessiongroupsRecord.hasValue("id")) {
					DatabaseHelper.updateWithArgs("sessiongroups", values, "id=?", new String[] { eachRecord.optString("id") });
				} else {
					DatabaseHelper.insert("sessiongroups", values);
				}
			}

			catch (Exception e) {
				AppConfig.Dev.logTagged("My Agenda sessiongroup", "Error while updating or inserting sessiongroups table " + e.getMessage());
			}
		}

	}

	/**
	 * Hands each session object to SyncParser.saveObject for the sessions table; the field mapping
	 * lives there.
	 */
	private void saveSessions(JSONArray sessionsArray) {

		int size = sessionsArray != null ? sessionsArray.length() : 0;
		for (int i = 0; i < size; i++) {
			try {
				JSONObject eachRecord = sessionsArray.optJSONObject(i);
				SyncParser.saveObject("sessions", eachRecord);
			}

			catch (Exception e) {
				AppConfig.Dev.logTagged("My Agenda sessions", "Error while updating or inserting sessions table " + e.getMessage());
			}
		}
	}

	/**
	 * Upserts tracks by id. sortorder is stored as given, and the session queries compare it
	 * numerically through +0.
	 */
	private void saveTracks(JSONArray tracksArray) {

		int size = tracksArray != null ? tracksArray.length() : 0;
		for (int i = 0; i < size; i++) {
			try {
				JSONObject eachRecord = tracksArray.optJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("id", eachRecord.optString("id"));
				values.put("eventid", eachRecord.optString("eventid"));
				values.put("name", eachRecord.optString("name"));
				values.put("color", eachRecord.optString("color"));
				values.put("sortorder", eachRecord.optString("sortorder"));
				ContentRecord tracksRecord = DatabaseHelper.queryFirstWhere("tracks", "id", eachRecord.optString("id"));
				if (tracksRecord.hasValue("id")) {
					DatabaseHelper.updateWithArgs("tracks", values, "id=?", new String[] { eachRecord.optString("id") });
				} else {
					DatabaseHelper.insert("tracks", values);
				}
			}

			catch (Exception e) {
				AppConfig.Dev.logTagged("My Agenda tracks", "Error while updating or inserting tracks table " + e.getMessage());
			}
		}

	}

	/**
	 * Stores the session id in both the id and sessionid columns, so a session with two tracks
	 * gets two rows sharing one id. Duplicates are detected by the (trackid, sessionid) pair, not
	 * by id.
	 */
	private void saveSessionTracks(JSONArray sessionTracksArray) {
		int size = sessionTracksArray != null ? sessionTracksArray.length() : 0;
		for (int i = 0; i < size; i++) {
			try {
				JSONObject eachRecord = sessionTracksArray.optJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("id", eachRecord.optString("sessionid"));
				values.put("sessionid", eachRecord.optString("sessionid"));
				values.put("trackid", eachRecord.optString("trackid"));
				if (!rowExists(eachRecord.optString("trackid"), eachRecord.optString("sessionid"), "sessiontracks")) {
					DatabaseHelper.insert("sessiontracks", values);
				}
			}

			catch (Exception e) {
				AppConfig.Dev.logTagged("My Agenda sessiontracks", "Error while updating or inserting sessiontracks table " + e.getMessage());
			}
		}
	}

	/**
	 * Upserts locations by id, keeping the map position fields xpos, ypos and mapid as strings.
	 */
	private void saveLocations(JSONArray locationsArray) {
		int size = locationsArray != null ? locationsArray.length() : 0;
		for (int i = 0; i < size; i++) {
			try {
				JSONObject eachRecord = locationsArray.optJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("id", eachRecord.optString("id"));
				values.put("eventid", eachRecord.optString("eventid"));
				values.put("name", eachRecord.optString("name"));
				values.put("mapid", eachRecord.optString("mapid"));
				values.put("xpos", eachRecord.optString("xpos"));
				values.put("ypos", eachRecord.optString("ypos"));
				values.put("sortorder", eachRecord.optString("sortorder"));
				ContentRecord locationsRecord = DatabaseHelper.queryFirstWhere("locations", "id", eachRecord.optString("id"));
				if (locationsRecord.hasValue("id")) {
					DatabaseHelper.updateWithArgs("locations", values, "id=?", new String[] { eachRecord.optString("id") });
				} else {
					DatabaseHelper.insert("locations", values);
				}
			}

			catch (Exception e) {
				AppConfig.Dev.logTagged("My Agenda locations", "Error while updating or inserting locations table " + e.getMessage());
			}
		}

	}

	/**
	 * Upserts speakers by id. The JSON keys order and email go into the SpeakerOrder and Email
	 * columns.
	 */
	private void saveSpeakers(JSONArray speakerArray) {
		int size = speakerArray != null ? speakerArray.length() : 0;
		for (int i = 0; i < size; i++) {
			try {
				JSONObject eachRecord = speakerArray.optJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("id", eachRecord.optString("id"));
				values.put("eventid", eachRecord.optString("eventid"));
				values.put("company", eachRecord.optString("company"));
				// The name column prefers lastname when it is present and not JSON null. Example:
				// {"name":"X","lastname":"Y"} stores "Y", while {"name":"X"} stores "X".
				if (!eachRecord.has("lastname") || eachRecord.isNull("lastname")) {
					values.put("name", eachRecord.optString("name"));
				} else {
					values.put("name", eachRecord.optString("lastname"));
				}
				values.put("function", eachRecord.optString("function"));
				values.put("imageurl", eachRecord.optString("imageurl"));
				values.put("description", eachRecord.optString("description"));
				values.put("SpeakerOrder", eachRecord.optString("order"));
				values.put("loggingpath", eachRecord.optString("loggingpath"));
				values.put("Email", eachRecord.optString("email"));
				values.put("registrantid", eachRecord.optString("registrantid"));
				values.put("allowspeakerrating", eachRecord.optString("allowspeakerrating"));
				values.put("allowspeakerreview", eachRecord.optString("allowspeakerreview"));
				values.put("firstname", eachRecord.optString("firstname"));

				ContentRecord speakerRecord = DatabaseHelper.queryFirstWhere("speakers", "id", eachRecord.optString("id"));
				if (speakerRecord.hasValue("id")) {
					DatabaseHelper.updateWithArgs("speakers", values, "id=?", new String[] { eachRecord.optString("id") });
				} else {
					DatabaseHelper.insert("speakers", values);
				}
			}

			catch (Exception e) {
				AppConfig.Dev.logTagged("My Agenda Speakers", "Error while updating or inserting Speakers table " + e.getMessage());
			}
		}

	}

	/**
	 * Tests whether a link row exists. The first argument is a track id for sessiontracks and a
	 * speaker id for speaker_session; only those two table names build a query. It returns true
	 * when at least one row matches, and the cursor is closed on both paths.
	 */
	private boolean rowExists(String trackId, String sessionId, String tableName) {

		Cursor cursor = null;
		String query = "";
		String[] args = null;
		if (tableName.equalsIgnoreCase("sessiontracks")) {
			query = "Select * from sessiontracks where trackid = ? and sessionid = ?";
			args = new String[] { trackId, sessionId };
		} else if (tableName.equalsIgnoreCase("speaker_session")) {
			query = "Select * from speaker_session where speakerid = ? and sessionid = ?";
			args = new String[] { trackId, sessionId };
		}
		cursor = DatabaseHelper.getDatabase().rawQuery(query, args);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	/**
	 * Runs the caller's SQL, carried in getUrl(), with no bind arguments and wraps each row in a
	 * ContentRecord. If rawQuery throws, the SQL is logged and an empty list is returned rather
	 * than an error.
	 */
	private Object querySessions(AgendaRequestObject params) {
		Cursor cursor = null;
		List<ContentRecord> result = new ArrayList<ContentRecord>();
		try {
			cursor = DatabaseHelper.getDatabase().rawQuery(params.getUrl(), null);
		} catch (Exception e) {
			e.printStackTrace();
			AppConfig.Dev.logTagged("App Crash Due to wrong Query:-- ", params.getUrl());
		}
		if (cursor != null) {
			if (cursor.moveToNext()) {
				do {
					result.add(new ContentRecord(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Runs the caller's SQL like querySessions, but also fills a blank date column from startdate
	 * so session and meeting rows both carry a display date.
	 */
	private Object loadAgendaItems(AgendaRequestObject params) {

		Cursor cursor = null;
		List<ContentRecord> result = new ArrayList<ContentRecord>();
		try {
			cursor = DatabaseHelper.getDatabase().rawQuery(params.getUrl(), null);
		} catch (Exception e) {
			e.printStackTrace();
			AppConfig.Dev.logTagged("App Crash Due to wrong Query:-- ", params.getUrl());
		}
		if (cursor != null) {
			if (cursor.moveToNext()) {
				do {
					ContentRecord contentRecord = new ContentRecord(cursor);
					String starttime = contentRecord.getText("starttime");
					String endtime = contentRecord.getText("endtime");
					// The startdate text is parsed as "yyyy-MM-dd hh:mm:ss" and only its day is
					// rewritten as "dd/MM/yyyy". If parsing fails, date stays blank and the row is
					// still added.
					if (StringUtils.isBlank(contentRecord.getText("date"))) {
						String date = contentRecord.getText("startdate");
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
						Date newDate = null;
						try {
							newDate = df.parse(date);
						} catch (ParseException e) {

							e.printStackTrace();
						}
						SimpleDateFormat sdf =new  SimpleDateFormat("dd/MM/yyyy");

						if (newDate != null) {
							String date_reformatted=sdf.format(newDate);
							contentRecord.values.put("date", date_reformatted);
						}
					}
					result.add(contentRecord);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Posts to meeting/get and stores the meetings. It returns an empty ContentRecord for status
	 * 200 with an empty error, even if saving failed. It returns the error string for a rejected
	 * reply, and null when there is no stream or the JSON cannot be read.
	 */
	private Object loadMeetings(AgendaRequestObject params) {

		ArrayList<NameValuePair> new_params = new ArrayList<NameValuePair>(params.getParams());
		List<ParcelableNameValuePair> oldparam = params.getParams();
		InputStream postStream = WebApi.postStream("meeting/get", new_params, appContext, params.isCacheable());
		JSONObject response = null;
		String status = null;
		String error = null;
		if (postStream != null) {
			response = UrlUtil.readJsonObject(postStream);
			if (response != null) {
				status = response.optString("status");
				error = response.optString("error");
				ContentRecord record = new ContentRecord();
				if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
					try {
						JSONObject data = response.optJSONObject("data");
						if (data != null) {
							saveMeetings(data.optJSONArray("meetings"));

						}
					}

					catch (Exception e) {
						AppConfig.Dev.logTagged(" MY AGENDA MEETING", "Error while parsing MY AGENDA MEETING  " + e.getMessage());

					}

					return record;// success

				} else {
					AppConfig.Dev.logTagged("MY AGENDA MEETING", "Error code MY AGENDA MEETING api status:" + status + "error: " + error);
					return error;

				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Runs the meeting/get fetch on its own thread, sending only the event id and marking the
	 * request non-cacheable. Results reach the database through the outer instance's saveMeetings;
	 * nothing is returned, and every failure is only logged.
	 */
	public class GetMeetings extends Thread {

		private Context context;
		JSONObject response = null;
		String status = null;
		String error = null;

		public GetMeetings(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			// The thread was built without a Runnable target, so Thread.run() does nothing here.
			super.run();
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("eventid", EventSession.getInstance().getEventId()));
				InputStream postStream = WebApi.postStream("meeting/get", params, context, false);

				if (postStream != null) {
					response = UrlUtil.readJsonObject(postStream);
				}
				if (response != null) {
					status = response.optString("status");
					error = response.optString("error");
					if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
						try {
							JSONObject data = response.optJSONObject("data");
							if (data != null) {

								JSONArray meetings = data.optJSONArray("meetings");
								saveMeetings(meetings);

							}

						}

						catch (Exception e) {
							AppConfig.Dev.logTagged(" MY AGENDA MEETING", "Error while parsing MY AGENDA MEETING  " + e.getMessage());
						}

					} else {
						AppConfig.Dev.logTagged("MY AGENDA MEETING", "Error code MY AGENDA MEETING api status:" + status + "error: " + error);

					}
				}

			} catch (Exception ex) {
				AppConfig.Dev.logTagged("MY AGENDA MEETING", "Error while fetching MY AGENDA MEETING  " + ex.getMessage());
			}

		}

	}

	/**
	 * Replaces the current event's API-sourced persprog rows with those from this reply. Each
	 * meeting is saved as both a sessions row and a meetings row. Each participant gets a persprog
	 * row with status, role and mandatory flag, and any embedded attendee object is saved too. The
	 * single try wraps the whole loop, so the first exception ends the save for all remaining
	 * meetings, and nothing is rethrown.
	 */
	private void saveMeetings(JSONArray meetings) {
		try {
			// Only rows with origin 'api' are targeted, so persprog rows that come from elsewhere
			// survive each refresh.
			DatabaseHelper.deleteRows("persprog", "origin == 'api' AND eventid", getEventId());

			JSONObject eachMeeting;
			int size = meetings.length();
			for (int i = 0; i < size; i++) {
				eachMeeting = meetings.getJSONObject(i);
				SyncParser.saveObject("sessions", eachMeeting);
				SyncParser.saveObject("meetings", eachMeeting);
				if (eachMeeting.has("participants")) {
					JSONArray participants = eachMeeting.optJSONArray("participants");

					if (participants != null && participants.length() > 0) {

						int attendeeCount = participants.length();

						for (int j = 0; j < attendeeCount; j++) {
							JSONObject eachattendee = participants.optJSONObject(j);
							ContentValues persprogValues = new ContentValues();

							persprogValues.put("sessionid", eachMeeting.optString("id"));
							persprogValues.put("eventid", eachMeeting.optString("eventid"));
							persprogValues.put("origin", "api");
							// getString throws when a key is missing, so a participant without
							// attendeeid, mandatory, meetingstatus or meetingrole stops the whole
							// save.
							persprogValues.put("attendeeid", eachattendee.getString("attendeeid"));
							persprogValues.put("mandatory", eachattendee.getString("mandatory"));
							persprogValues.put("meetingstatus", eachattendee.getString("meetingstatus"));
							persprogValues.put("meetingrole", eachattendee.getString("meetingrole"));

							DatabaseHelper.insert("persprog", persprogValues);

							if (eachattendee.has("attendee")) {
								JSONObject attendeeObj = eachattendee.optJSONObject("attendee");
								SyncParser.saveAttendee(attendeeObj, true);
							}

						}
					} else {
						addPersprogRow(eachMeeting);
					}

				} else {
					addPersprogRow(eachMeeting);
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Posts the request to myagenda/add. The session id is taken from the first parameter named
	 * "sessionid", ignoring case. On success it returns a record with id and ismyagenda "1",
	 * upserts the local myagenda row by session id and tracks "addpersprog". A rejected reply
	 * returns ismyagenda "0" with the error and the server message. No stream, or unreadable JSON,
	 * returns null.
	 */
	private Object addToAgenda(AgendaRequestObject params) {
		InputStream postStream = null;
		List<ParcelableNameValuePair> oldParams = params.getParams();
		ArrayList<NameValuePair> new_params = new ArrayList<NameValuePair>(params.getParams());
		postStream = WebApi.postStream("myagenda/add", new_params, appContext, params.isCacheable());
		JSONObject response = null;
		String status = null;
		String error = null;
		String sessionid = "";
		for (NameValuePair eachParam : oldParams) {
			if (eachParam.getName().equalsIgnoreCase("sessionid")) {
				sessionid = eachParam.getValue();
				break;
			}
		}
		if (postStream != null) {
			response = UrlUtil.readJsonObject(postStream);
			if (response != null) {
				status = response.optString("status");
				error = response.optString("error");
				ContentRecord record = new ContentRecord();
				ContentValues values = new ContentValues();
				if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
					try {
						JSONObject data = response.optJSONObject("data");
						if (data != null) {
							String id = data.optString("id");
							String registrantid = data.optString("registrantid");
							// optString returns "" for a missing key, so a reply without sessionid
							// replaces the requested id with "" for the record, the upsert and the
							// tracking call.
							sessionid = data.optString("sessionid");

							record.values.put("id", sessionid);
							record.values.put("ismyagenda", "1");

							values.put("id", id);
							values.put("sessionid", sessionid);
							values.put("registrantid", registrantid);

						}
					}

					catch (Exception e) {
						AppConfig.Dev.logTagged("ADD AGENDA", "Error while parsing MY AGENDA ADD  " + e.getMessage());

					}
					try {
						// This runs even when data was absent. In that case values is still empty
						// when it is upserted.
						ContentRecord myagendaRecord = DatabaseHelper.queryFirstWhere("myagenda", "sessionid", sessionid);
						if (myagendaRecord.hasValue("id")) {
							DatabaseHelper.updateWithArgs("myagenda", values, "sessionid=?", new String[] { sessionid });
						} else {
							DatabaseHelper.insert("myagenda", values);
						}
					}

					catch (Exception e) {
						AppConfig.Dev.logTagged("ADD AGENDA", "Error while updating db MY AGENDA ADD " + e.getMessage());
					}
					AnalyticsTracker.INSTANCE.trackAction("addpersprog", "session", sessionid);
					return record;// success

				} else {
					AppConfig.Dev.logTagged("ADD AGENDA", "Error code ADD AGENDA api status:" + status + "error: " + error);
					String message = response.optString("message");
					ContentRecord record_failed = new ContentRecord();
					record_failed.values.put("id", sessionid);
					record_failed.values.put("ismyagenda", "0");
					record_failed.values.put("errormessage", error);
					record_failed.values.put("message", message);

					return record_failed;// error

				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Posts to myagenda/remove. The request title holds a further session id, echoed back as
	 * sessionIdToAdd when it is not blank. On success it returns ismyagenda "0", deletes the local
	 * agenda rows for that session and tracks "removepersprog". On rejection it returns ismyagenda
	 * "1" plus errormessage.
	 */
	private Object removeFromAgenda(AgendaRequestObject params) {

		InputStream postStream = null;
		ArrayList<NameValuePair> new_params = new ArrayList<NameValuePair>(params.getParams());
		List<ParcelableNameValuePair> oldParams = params.getParams();
		String sessionid = "";
		String sessionidToAdd = params.getTitle();
		for (NameValuePair eachParam : oldParams) {
			if (eachParam.getName().equalsIgnoreCase("sessionid")) {
				sessionid = eachParam.getValue();
				break;
			}
		}
		postStream = WebApi.postStream("myagenda/remove", new_params, appContext, params.isCacheable());
		JSONObject response = null;
		String status = null;
		String error = null;
		if (postStream != null) {
			response = UrlUtil.readJsonObject(postStream);
			if (response != null) {
				status = response.optString("status");
				error = response.optString("error");
				ContentRecord record = new ContentRecord();
				if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
					try {
						String data = response.optString("data");
						// optString yields "" rather than null, so this branch runs on every
						// successful reply.
						if (data != null) {
							record.values.put("id", sessionid);
							record.values.put("ismyagenda", "0");
							if (!StringUtils.isBlank(sessionidToAdd)) {
								record.values.put("sessionIdToAdd", sessionidToAdd);
							}

						}
					}

					catch (Exception e) {
						AppConfig.Dev.logTagged("REMOVE AGENDA", "Error while parsing MY AGENDA REMOVE  " + e.getMessage());

					}
					try {
						DatabaseHelper.deleteRows("myagenda", "sessionid", sessionid);
					}

					catch (Exception e) {
						AppConfig.Dev.logTagged("REMOVE AGENDA", "Error while updating db MY AGENDA REMOVE " + e.getMessage());
					}
					AnalyticsTracker.INSTANCE.trackAction("removepersprog", "session", sessionid);
					return record;// success

				} else {
					AppConfig.Dev.logTagged("REMOVE AGENDA", "Error code ADD AGENDA api status:" + status + "error: " + error);
					ContentRecord record_failed = new ContentRecord();
					record_failed.values.put("id", sessionid);
					record_failed.values.put("ismyagenda", "1");
					record_failed.values.put("errormessage", error);
					return record_failed;// error

				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Posts to myprogram/sessionAvailability and copies each entry's isfull flag onto the matching
	 * session by id. It returns null on every path, so callers cannot tell success from failure. A
	 * missing id or isfull key stops the remaining updates.
	 */
	private Object syncSessionAvailability(AgendaRequestObject params) {
		InputStream postStream = WebApi.postStream("myprogram/sessionAvailability", new ArrayList<NameValuePair>(params.getParams()), appContext,
				params.isCacheable());
		JSONObject response = null;
		String status = null;
		String error = null;
		if (postStream != null) {
			response = UrlUtil.readJsonObject(postStream);
			if (response != null) {
				status = response.optString("status");
				error = response.optString("error");
				if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
					try {
						JSONArray data = response.optJSONArray("data");

						if (data != null) {

							for (int i = 0, size = data.length(); i < size; i++) {

								JSONObject eachRecord = data.getJSONObject(i);
								ContentValues values = new ContentValues();
								values.put("isfull", eachRecord.getString("isfull"));
								String whereClause = "id = ?";
								DatabaseHelper.updateWithArgs("sessions", values, whereClause, new String[] { eachRecord.getString("id") });
							}
						}
					}

					catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else {
				return null;
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Returns the comma-joined recent searches saved under "recentagenda" in the event's
	 * preferences, or "" when nothing has been saved yet.
	 */
	public static String getRecentAgenda() {
		SharedPreferences prefs = ModuleFlags.UserSession.getPrefs(appContext, EventSession.getInstance().getEventId());
		if (prefs.contains("recentagenda")) {
			return prefs.getString("recentagenda", null);
		} else {
			return "";
		}
	}

	/**
	 * The in-memory list of recent searches, shared by every caller and kept at no more than five
	 * entries by addRecentSearch. Nothing here reloads it from preferences.
	 */
	public static LinkedList<String> recentSearches = new LinkedList<String>();

	/**
	 * Joins the list with commas and no trailing comma, so ["a","b"] becomes "a,b" and an empty
	 * list becomes "". commit() writes synchronously on the calling thread.
	 */
	public static void saveRecentSearches(LinkedList<String> recentsearch) {

		String recents = "";
		for (int i = 0; i < recentsearch.size(); i++) {
			if (i < recentsearch.size() - 1) {
				recents += recentsearch.get(i) + ",";
			} else {
				recents += recentsearch.get(i);
			}
		}
		SharedPreferences prefs = ModuleFlags.UserSession.getPrefs(appContext, EventSession.getInstance().getEventId());
		prefs.edit().putString("recentagenda", recents).commit();
	}

	/**
	 * Keeps up to five distinct terms, oldest first. Repeats are ignored and do not move to the
	 * end. Example: [a,b,c,d,e] plus f drops a and appends, giving [b,c,d,e,f]. A list already
	 * longer than five takes no new term. It saves after every call, even when nothing changed.
	 */
	public static void addRecentSearch(String recent) {
		if (recentSearches.size() < 5) {
			if (!recentSearches.contains(recent)) {
				recentSearches.add(recent);
			}

		} else if (recentSearches.size() == 5) {
			if (!recentSearches.contains(recent)) {
				recentSearches.removeFirst();
				recentSearches.add(4, recent);
			}
		}
		saveRecentSearches(recentSearches);

	}

	/**
	 * Multiplies by the system display density and truncates. Example: with a density of 2.75, 10
	 * dp gives 27 px.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	// Starts a background meeting sync when a connection is available.
	public void fetchMeetings(Context context) {
		// Offline, no thread starts and the caller gets no signal.
		if (NetworkUtils.isConnected(context)) {
			new GetMeetings(context).start();
		}
	}

	// Returns "complete" on success, otherwise the API error (or null).
	public TaskRunner.Task fetchMeetingsTask(Context context) {
		// error stays null when no stream or JSON arrives. A status 500 with error "x" returns
		// "x". A 200 reply whose data object is missing returns "", the empty error.
		return TaskRunner.Task.fromCallable(() -> {
			String error = null;
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("eventid", EventSession.getInstance().getEventId()));
				InputStream postStream = WebApi.postStream("meeting/get", params, context, false);
				JSONObject response;
				if (postStream != null) {
					response = UrlUtil.readJsonObject(postStream);
				} else {
					response = null;
				}
				if (response != null) {
					String status = response.optString("status");
					error = response.optString("error");
					if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
						try {
							JSONObject data = response.optJSONObject("data");
							if (data != null) {
								// saveMeetings handles its own exceptions, so "complete" is
								// returned even when the save stopped partway.
								saveMeetings(data.optJSONArray("meetings"));
								return "complete";
							}
						} catch (Exception e) {
							AppConfig.Dev.logTagged(" MY AGENDA MEETING", "Error while parsing MY AGENDA MEETING  " + e.getMessage());
						}
					} else {
						AppConfig.Dev.logTagged("MY AGENDA MEETING", "Error code MY AGENDA MEETING api status:" + status + "error: " + error);
					}
				}
				return error;
			} catch (Exception e) {
				return error;
			}
		});
	}

	/**
	 * Casts the payload to AgendaRequestObject and routes by code. The return type depends on the
	 * route: a list of records for the query codes, a ContentRecord or String from the add, remove
	 * and meeting calls, a Boolean or null from agenda sync, and null for availability or any
	 * unknown code.
	 */
	@Override
	public Object execute(AsyncInputOperations input) {
		AgendaRequestObject params = (AgendaRequestObject) input.getPayload();
		switch (input.getCode()) {
			case 100019 :
			case 100026 :
			case 100030 :
			case 100031 : {
				return loadAgendaItems(params);
			}
			case 100028 :
			case 100029 : {
				return querySessions(params);
			}
			case 100020 : {
				return addToAgenda(params);
			}
			case 100021 : {
				return removeFromAgenda(params);
			}
			case 100027 : {
				return loadMeetings(params);
			}
			case 100024 :
			case 100025 : {
				// When the agenda settings mark it as stored locally, these codes return false
				// without any network call.
				if (AgendaSettings.getCurrent().isStoredLocally()) {
					return false;
				} else {
					return syncMyAgenda(params);
				}

			}
			case 100034 : {
				if (AgendaSettings.getCurrent().isStoredLocally()) {
					return false;
				} else {
					return syncMyAgenda(params);
				}
			}
			case 100032 : {
				return syncSessionAvailability(params);

			}
			default :
				return null;
		}
	}

	public static String chatType = "CHAT";
	public static String checkinType = "CHEKIN";
	public static String speakerType = "SPEAKER";
	/**
	 * Every LIKE holds the literal placeholder "word". It names the aliases sp and tr and the
	 * tables tagsv2, metavalues and sessiongroups joined in getSearchSessionsQuery, and has no
	 * leading AND because that query already ends with one.
	 */
	public static String sessionSearchFilter = "(sessions.name LIKE '%word%' OR  sessions.description LIKE '%word%'OR  sp.name LIKE '%word%' OR tr.name LIKE '%word%' OR locations.name LIKE '%word%' OR sessiongroups.name LIKE '%word%'OR tagsv2.tag LIKE '%word%' OR metavalues.value LIKE '%word%') ";
	/**
	 * Starts with AND so it can follow the WHERE clause of getMeetingQuery; it also uses the
	 * "word" placeholder.
	 */
	public static String meetingSearchFilter = "AND (meetings.name LIKE '%word%' OR meetings.description LIKE '%word%' OR meetings.location LIKE '%word%')";

	/**
	 * Checks sessions across all events, since the query has no event filter, and stops at the
	 * first row with registrationrequired '1'.
	 */
	public static boolean hasRegistrationRequiredSessions() {
		boolean hasRegistrationRequired = false;
		Cursor cursor = null;
		cursor = DatabaseHelper.getDatabase().rawQuery("Select * from sessions where registrationrequired='1'", null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return hasRegistrationRequired;
	}

	/**
	 * Converts an hour string such as "3h PM" and a minute string into "HHhmm" form. Example: "3h
	 * PM" with "30" gives "15h30", "12h PM" keeps 12, and "12h AM" with "05" gives "00h05". The
	 * hour must contain 'h', because the number is read from the text before it. Minutes are only
	 * stripped of " AM" or " PM".
	 */
	public static String to24HourTime(String hour, String min) {

		String time = "";
		if (hour.contains(" PM")) {

			hour = hour.replace(" PM", "");
			min = min.replace(" PM", "");

			int hours = Integer.parseInt(hour.substring(0, hour.indexOf("h")));
			// A zero or negative PM hour is kept as is, without adding 12 or padding.
			if (hours <= 0) {
				time = hours + "h" + min;
			} else if (hours != 12) {
				hours = hours + 12;
				time = hours + "h" + min;
			} else if (hours == 12) {
				time = 12 + "h" + min;
			}
		} else {
			min = min.replace(" AM", "");
			int hours = Integer.parseInt(hour.substring(0, hour.indexOf("h")));
			// The number was cut before 'h', so " AM" is still on hour here; 12 AM maps to
			// midnight, 0.
			hours = hour.contains(" AM") && hours == 12 ? 0 : hours;
			// Only this branch zero-pads. Example: 9 AM becomes "09h". The PM branch always yields
			// 12 or more except for the zero case above.
			if (hours < 10) {
				time = "0" + hours + "h" + min;
			} else {
				time = hours + "h" + min;
			}
		}
		return time;
	}

	/**
	 * Converts "HHhmm" back to 12-hour text. Example: "15h30" becomes "3:30 PM", "12h00" becomes
	 * "12:00 PM", and both "00h15" and "24h15" become "12:15 AM". Input without an 'h' fails on
	 * the index into the split result.
	 */
	public static String toAmPmTime(String time) {

		String[] hoursAndMin = time.split("h");
		int hours = Integer.parseInt(hoursAndMin[0]);

		if (hours >= 12 && hours != 24) {
			String session = "PM";
			hours -= 12;
			hours = hours == 0 ? 12 : hours;
			time = hours + ":" + hoursAndMin[1] + " " + session;
		} else {
			String session = "AM";
			hours = (hours == 24 || hours == 0) ? 12 : hours;
			time = hours + ":" + hoursAndMin[1] + " " + session;
		}
		return time;
	}
	
	/**
	 * Parses olddate with the caller's pattern and formats it as "MMM-d-yyyy" in the default
	 * locale. In an English locale, day 5 of March gives "Mar-5-" followed by the year. Text that
	 * does not parse is returned unchanged.
	 */
	public static String reformatDate(String olddate,String dateFormat) {

		SimpleDateFormat df = new SimpleDateFormat(dateFormat);
		Date newDate = null;
		try {
			newDate = df.parse(olddate);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		SimpleDateFormat sdf =new  SimpleDateFormat("MMM-d-yyyy");

		if (newDate == null) {
			return olddate;
		}
		String date_reformatted=sdf.format(newDate);
		return date_reformatted;
	}
}
