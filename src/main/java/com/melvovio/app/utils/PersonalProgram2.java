/*
 * Manages one item's entry in the persprog table and the local reminders set 15 minutes before an
 * added session starts. An instance built with context, view, type, id and eventId drives an
 * add/remove button. createButton shows it only when isButtonVisible allows. Clicks go to
 * PersonalProgramToggleListener, while addEntry, insertEntry and deleteEntry change rows and
 * schedule or cancel alarms. Each scheduled reminder is also recorded in the
 * PREFERENCE_PP_NOTIFICATION preferences. removeNotificationsOnLogout, verifyNotifications and
 * rescheduleNotifications read that record to cancel or rebuild alarms, and the logout and
 * reschedule methods overwrite the eventId field that isModuleEnabled reads.
 */
package com.melvovio.app.utils;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.melvovio.app.BaseActivity;
import com.melvovio.app.utils.AppConfig.Dev;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.notification.NotificationFragment;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.views.Cell;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.deutschepostag36783.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class PersonalProgram2 {

	public enum Type {session, exhibitors, attendee, catalog}

	private View view;
	private Cell cell;
	Context context;
	Type type;
	String label, id, eventId;
	/**
	 * Created during field initialisation with this instance, before the constructor body assigns
	 * context, type and id.
	 */
	public View.OnClickListener clickListener = new PersonalProgramToggleListener(this);

	/**
	 * Leaves every field null; removeNotificationsOnLogout, verifyNotifications and
	 * rescheduleNotifications take their context as an argument and, where they check the module,
	 * set eventId themselves.
	 */
	public PersonalProgram2() {
	}


	/**
	 * Uses three kinds of key. KEY_PP_EVENTS lists event ids, EVENTS_<eventId> lists that event's
	 * session ids, and SESSIONS_<sessionId> holds the start text the alarm was built from. The
	 * start text is written only when the session is new to the event's set, so adding it again
	 * keeps the first stored date.
	 */
	private void saveNotificationRecord(Context context, String eventId, String sessionId, String startdate) {
		SharedPreferences sp = context.getSharedPreferences("PREFERENCE_PP_NOTIFICATION", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		Set<String> events = sp.getStringSet("KEY_PP_EVENTS", new HashSet<>());
		if (!events.contains(eventId)) {
			events.add(eventId);
			editor.putStringSet("KEY_PP_EVENTS", events);
		}

		Set<String> sessions = sp.getStringSet("EVENTS_" + eventId, new HashSet<>());
		if (!sessions.contains(sessionId)) {
			sessions.add(sessionId);
			editor.putStringSet("EVENTS_" + eventId, sessions);
			editor.putString("SESSIONS_" + sessionId, startdate);
		}

		// commit writes synchronously, so the record is on disk when the method returns.
		editor.commit();

	}

	/**
	 * Builds an alarm that opens BaseActivity with NotificationFragment, which carries the
	 * session-detail intent as forwardIntent. The method returns without scheduling when any of
	 * these holds: the session has no startdate, the event's local notifications are off, the
	 * start text fails to parse, or the reminder time has already passed.
	 */
	final void scheduleNotification(Context context, String SessionId, String eventId) {
		ContentRecord session = DatabaseHelper.queryFirstWhere("sessions", "id", SessionId);
		if (!session.hasValue("startdate")) {
			Dev.logTagged("PPU", "Create notification : Session start time not available");
			return;
		}

		ContentRecord item = DatabaseHelper.queryFirstWhere("personalsettings", "eventid", eventId);
		// A missing personalsettings value defaults to "0", so notifications count as off unless
		// explicitly enabled.
		String allowLocalNotifications = item.getTextOrDefault("allowlocalnotifications","0");

		if("0".equals(allowLocalNotifications)) {
			return;
		}

		Intent i = new Intent();
		i.putExtra("title", ThemeColors.getString("session_title_detail"));
		i.putExtra("id", SessionId);
		i.putExtra("clazz", Navigator.SESSION_DETAIL);

		Intent intent = new Intent(context, BaseActivity.class);
		intent.putExtra("eventid", eventId);
		intent.putExtra("clazz", NotificationFragment.class.getCanonicalName());
		intent.putExtra("forwardIntent", i);

		String dt = session.getText("startdate");


		// The first parse uses the device's default time zone and is kept when the event has no
		// timezone.
		SimpleDateFormat formatter =
				new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss",Locale.ENGLISH);

		long start = 0;

		// The timezone is read from the event given by the eventId argument.
		String eventTimezone = DatabaseHelper.queryFirstWhere("events", "id", eventId).getText("timezone");

		try {
			Date startDt = formatter.parse(dt);

			start = startDt.getTime();

			Dev.logTagged("PPU", "Session start time in Default : " + dt + " : " + formatter.parse(dt));

			// With an event timezone the same text is parsed again in that zone. For example,
			// 14:30:00 with Europe/Berlin becomes the instant of 14:30 Berlin time on any device.
			// TimeZone.getTimeZone falls back to GMT for an unknown id.
			if(!StringUtils.isBlank(eventTimezone)) {
				formatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss",Locale.ENGLISH);
				formatter.setTimeZone(java.util.TimeZone.getTimeZone(eventTimezone));
				startDt = formatter.parse(dt);

				start = startDt.getTime();

				Dev.logTagged("PPU", "Session start time as per event time zone : " + eventTimezone + " : " + startDt + " : " + start);
			}

		} catch (ParseException e) {
			Dev.logTagged("PPU", "Error while parsing date : " + e.getMessage());
			return;
		}

		// An epoch value of zero or less is treated as an invalid start.
		if(0 >= start) {
			Dev.logTagged("PPU", "Error while creating notification : "+ start);
			return;
		}

		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(start);
		// Reminder time is 15 minutes before the start, so a 14:30 session gets its alarm at
		// 14:15.
		c1.add(Calendar.MINUTE, -15);

		long deviceTime = System.currentTimeMillis();
		long sessionNotiTime = c1.getTimeInMillis();

		// A session starting within 15 minutes, or already started, gets no alarm and no
		// preference record.
		if(sessionNotiTime > deviceTime) {

			Dev.logTagged("PPU", "Device Time : " + new Date(deviceTime) + " : " + deviceTime + " : Notification Time : " + new Date(sessionNotiTime) + " : " + sessionNotiTime);

			NotificationHelper.scheduleAlarm(
					context, intent,SessionId,
					session.getText("name"),
					String.format(ThemeColors.getString("persprog_alert_message_starts_15_android"),	session.getText("name")),
					R.drawable.icon,
					sessionNotiTime);

			// Saved only after the alarm is set, with the raw database text, which
			// verifyNotifications and rescheduleNotifications later compare against the current
			// startdate.
			saveNotificationRecord(context, eventId, SessionId, dt);

		} else {
			Dev.logTagged("PPU", "Device time is already passed for : "+ SessionId);
		}
	}

	/**
	 * The returned text holds a placeholder that insertEntry fills with the launcher title;
	 * sessions have their own wording and all other types share one.
	 */
	private String getAddMessage() {
		String s = ThemeColors.getString("persprog_alert_message_item_added_android");
		if (type == Type.session) s = ThemeColors.getString("persprog_alert_message_session_item_added_android");
		return s;
	}

	/**
	 * The first launchers row with moduletypeid 43 supplies the module name used in labels and
	 * messages.
	 */
	private String getLauncherTitle() {
		return DatabaseHelper.queryFirstWhere("launchers", "moduletypeid", "43").getText("title");
	}

	/**
	 * Label follows isAdded, so each call queries persprog and launchers again.
	 */
	private String getButtonLabel() {
		return isAdded() ? String.format(ThemeColors.getString("persprog_label_remove_android"), getLauncherTitle())
		: String.format(ThemeColors.getString("persprog_label_add_android"), getLauncherTitle());
	}

	/**
	 * Reads the eventId field, which is why the bulk methods assign it before calling this.
	 */
	private boolean isModuleEnabled() {
		return DatabaseHelper.countWhere("launchers", "eventid == '" + eventId + "' AND moduletypeid", "43") > 0;
	}

	/**
	 * Rebuilds the same 15-minutes-early time and passes it to NotificationHelper.cancelAlarm with
	 * the session id, then deletes the preference record. A session without startdate is left
	 * untouched, alarm and record both.
	 */
	private void cancelNotification(Context context, String eventId, String SessionId){

		ContentRecord session = DatabaseHelper.queryFirstWhere("sessions", "id", SessionId);

		if (!session.hasValue("startdate")) {
			Dev.logTagged("PPU", "Cancel notification : Session start time not available");
			return;
		}

		Intent i = new Intent(context, BaseActivity.class);
		i.putExtra("title", ThemeColors.getString("session_title_detail"));
		i.putExtra("id", SessionId);
		i.putExtra("clazz", Navigator.SESSION_DETAIL);


		String eventdate = session.getText("startdate");
		SimpleDateFormat formatter =
				new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
		// If parsing fails, c keeps the current time and the cancel still goes ahead with that
		// value.
		Date c = new Date();
		try {
			c = formatter.parse(eventdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar c1 = Calendar.getInstance();
		c1.setTime(c);
		c1.add(Calendar.MINUTE, -15);

		NotificationHelper.cancelAlarm(
				context, i, SessionId,
				session.getText("name"),
				String.format(ThemeColors.getString("persprog_alert_message_starts_15_android"),
						session.getText("name")),
				R.drawable.icon,
				c1.getTimeInMillis());

		removeNotificationRecord(context, eventId, SessionId);

	}

	/**
	 * Reverses saveNotificationRecord, deleting keys that become empty. For event 7 with sessions
	 * {a,b}, removing a leaves EVENTS_7 = {b}. Removing b then deletes EVENTS_7 and drops 7 from
	 * KEY_PP_EVENTS. A session not in the event's set changes nothing, not even its SESSIONS_ key.
	 */
	private void removeNotificationRecord(Context context, String eventId, String sessionId) {

		SharedPreferences sp = context.getSharedPreferences("PREFERENCE_PP_NOTIFICATION", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		Set<String> sessions = sp.getStringSet("EVENTS_" + eventId, new HashSet<>());
		if (sessions.contains(sessionId)) {
			sessions.remove(sessionId);
			if(sessions.isEmpty()) {

				editor.remove("EVENTS_" + eventId);

				Set<String> events = sp.getStringSet("KEY_PP_EVENTS", new HashSet<>());
				if (events.contains(eventId)) {

					events.remove(eventId);

					if(events.isEmpty()) {
						editor.remove("KEY_PP_EVENTS");
					} else {
						editor.putStringSet("KEY_PP_EVENTS", events);
					}

				}

			} else {
				editor.putStringSet("EVENTS_" + eventId, sessions);
			}
			editor.remove("SESSIONS_" + sessionId);

		}

		editor.commit();

	}


	public boolean isAdded() {
		// The column comes from the enum name, so Type.session checks sessionid; the count is not
		// limited to the current event.
		return DatabaseHelper.countWhere("persprog", type.toString() + "id", id) > 0;
	}

	public boolean isNotMeeting() {
		boolean notMeeting = true;
		// Only sessions are looked up; every other type counts as not a meeting.
		if (type == Type.session) {
			ContentRecord item = DatabaseHelper.queryFirstWhere("sessions", "id", id);
			notMeeting = !item.getText("meeting").equals("1");
		}
		return notMeeting;
	}

	public boolean isButtonVisible() {
		boolean visible;

		ContentRecord item = DatabaseHelper.queryFirstWhere("persprog", "eventid ==" + " '" + eventId + "' AND " + type.toString() + "id", id);

		ContentRecord personalSetting = DatabaseHelper.queryFirstWhere("personalsettings", "eventid", eventId);

		// Shown only for sessions, with the module enabled for this event and the session not a
		// meeting. The persprog row must not be mandatory, and a missing row counts as not
		// mandatory. The agenda must not be read-only, where "0" or no setting means editable.
		visible = isModuleEnabled() && isNotMeeting() && !item.getTextOrDefault("mandatory", "0").equals("1")
				&& type == Type.session
				&& personalSetting.getTextOrDefault("myagendareadonly", "0").equals("0");

		return visible;
	}

	public void createButton() {
		// When hidden, cell stays null, which refreshButton checks before touching it.
		if (isButtonVisible()) {
			String label = getButtonLabel();
			cell = ViewStyler.addCell(view, label, clickListener, ViewStyler.tintDrawableMultiply(context, R.drawable.icon_persprog, ThemeColors.getColor("actionImageOverlayColor")));
			cell.setBackgroundDrawable(ViewStyler.getDefaultStateDrawable());
		}
	}

	public void refreshButton() {
		if(cell != null) {
			String label = getButtonLabel();
			cell.setText(label);
		}
	}

	public void removeNotificationsOnLogout(Context context, String eventId) {

		// Assigned first so isModuleEnabled checks this event rather than whatever eventId held
		// before.
		this.eventId = eventId;

		if(!isModuleEnabled()) {
			Dev.logTagged("PPU", "Logout : PP module is not enabled : "+ eventId);
			return;
		}

		List<ContentRecord> sessions = querySessions(eventId);

		if(sessions == null || sessions.isEmpty()) {
			Dev.logTagged("PPU", "Logout : PP sessions not available : "+ eventId);
			return;
		}

		Dev.logTagged("PPU", "Logout PP sessions");

		SharedPreferences sp = context.getSharedPreferences("PREFERENCE_PP_NOTIFICATION", Context.MODE_PRIVATE);

		for(ContentRecord session: sessions) {
			// Only sessions with a SESSIONS_ record, meaning a reminder was scheduled, are
			// cancelled; cancelNotification also deletes that record.
			if(session.hasValue("id") && session.hasValue("startdate") &&
					sp.contains("SESSIONS_" + session.getText("id"))) {
				Dev.logTagged("PPU", "Removing notification for session : " + session.getText("id"));
				cancelNotification(context, eventId, session.getText("id"));
			}
		}
	}

	/**
	 * Reschedules each session whose stored start text is missing or differs from the database.
	 * For example, stored 10:00:00 against current 11:00:00 leads to cancel and then schedule. It
	 * checks neither module enablement nor an existing record, so a session never scheduled is
	 * scheduled here, subject to scheduleNotification's own checks.
	 */
	public void verifyNotifications(Context context, String eventId) {

		SharedPreferences sp = context.getSharedPreferences("PREFERENCE_PP_NOTIFICATION", Context.MODE_PRIVATE);

		List<ContentRecord> sessions = querySessions(eventId);

		if(sessions == null || sessions.isEmpty()) {
			Dev.logTagged("PPU", "Verify : PP sessions not available : "+ eventId);
			return;
		}

		Dev.logTagged("PPU", "Verify PP sessions");

		for(ContentRecord session: sessions) {
			if(!session.hasValue("id") || !session.hasValue("startdate")) {
				continue;
			}

			String startDate = sp.getString("SESSIONS_" + session.getText("id"), "");
			if(StringUtils.isBlank(startDate) || !startDate.equals(session.getText("startdate"))) {
				Dev.logTagged("PPU", "Verify : Rescheduling session : " + session.getText("id") + " : " + session.getText("name"));
				cancelNotification(context, eventId, session.getText("id"));
				scheduleNotification(context, session.getText("id"), eventId);
			}
		}

	}

	private List<ContentRecord> querySessions(String eventId) {
		// Sessions of the event that are in persprog and are not meetings; distinct keeps a
		// session once even when several persprog rows point to it.
		String sql = "select distinct sessions.id, sessions.startdate, sessions.name from " +
				"persprog join sessions on persprog.sessionid = sessions.id  where " +
				"sessions.meeting != 1 AND sessions.eventid ==" + eventId;
		return DatabaseHelper.queryRaw(sql);
	}

	/**
	 * A blank eventId means every event listed in KEY_PP_EVENTS. Within those events, only
	 * sessions with a stored record are touched. showOkDialog true reschedules every such session,
	 * while false reschedules only those whose start text changed.
	 */
	public void rescheduleNotifications(Context context, String eventId, boolean showOkDialog) {

		SharedPreferences sp = context.getSharedPreferences("PREFERENCE_PP_NOTIFICATION", Context.MODE_PRIVATE);

		Set<String> events = new HashSet<>();
		if(StringUtils.isBlank(eventId)) {
			// Copied into a new set, so the loop never iterates the set held by the preferences.
			events = new HashSet<>(sp.getStringSet("KEY_PP_EVENTS", events));
		} else {
			events.add(eventId);
		}

		if(events.isEmpty()) {
			Dev.logTagged("PPU", "Reschedule : No event found");
			return;
		}

		for(String id: events) {

			this.eventId = id;

			if(!isModuleEnabled()) {
				Dev.logTagged("PPU", "Reschedule : PP module is not enabled : "+ id);
				continue;
			}

			List<ContentRecord> sessions = querySessions(id);

			if(sessions == null || sessions.isEmpty()) {
				Dev.logTagged("PPU", "Reschedule : PP sessions not available : "+ id);
				continue;
			}

			Dev.logTagged("PPU", "Rescheduling PP sessions");

			for(ContentRecord session: sessions) {

				if(session.hasValue("id") && session.hasValue("startdate") &&
						sp.contains("SESSIONS_" + session.getText("id"))) {

					String startDate = sp.getString("SESSIONS_" + session.getText("id"), "");

					// With showOkDialog false, stored "…10:00:00" against database "…10:00:00" is
					// skipped, while "…11:00:00" is rescheduled.
					if(!StringUtils.isBlank(startDate) && (showOkDialog || !startDate.equals(session.getText("startdate")))) {
						Dev.logTagged("PPU", "Rescheduling session : " + session.getText("id") + " : " + session.getText("name"));
						cancelNotification(context, id, session.getText("id"));
						scheduleNotification(context, session.getText("id"), id);
					}

				}
			}
		}
	}

	public void clickInBackground(View view, Handler loginHandler, Handler handler, ProgressDialog dialog) {
		// The toggle runs synchronously on the caller's thread before the progress dialog is
		// dismissed and the availability check starts on a new thread.
		clickListener.onClick(view);
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		new Thread(new SessionAvailabilityTask(this, loginHandler)).start();
	}

	public PersonalProgram2(Context context, View view, Type type, String id, String eventId) {
		this.context = context;
		this.view = view;
		this.type = type;
		this.id = id;
		this.eventId = eventId;
	}

	/**
	 * Removes the persprog rows for sessionId, cancels its reminder, then passes attendeeId and
	 * sessionId to PersonalProgram.removeSessionFromProgram.
	 */
	final void deleteEntry(String sessionId, String attendeeId){
		DatabaseHelper.deleteRows("persprog", type.toString() + "id", sessionId);
		if (type == Type.session) {
			// Alarms exist only for sessions, so other types skip the cancel.
			cancelNotification(context, eventId, sessionId);
		}

		PersonalProgram.removeSessionFromProgram(context, eventId ,attendeeId, sessionId);
	}

	/**
	 * Sessions are checked for clashes when personalsettings forbids parallel sessions. If the
	 * first clashing entry is not mandatory, a yes/no dialog is shown and RegisterPositiveListener
	 * receives the clashes. A mandatory clash shows an information dialog only. In both clash
	 * cases no register request starts here; otherwise startRequest("register") runs.
	 */
	public void addEntry(View view, final Handler loginHandler, final Handler handler, final ProgressDialog dialog) {
		boolean launchSelectAttendee = true;
		if (type == Type.session) {
			// Check parrallel
			ContentRecord rec = DatabaseHelper.queryOne("personalsettings");

			if (rec.getTextOrDefault("notallowparallelsessions", "0").equals("1")) {
				ContentRecord rec2 = DatabaseHelper.queryFirstWhere("sessions", "id", id);
				// Only sessions with exactly the same start and end text count as parallel.
				// "mandatory +0" makes the sort numeric, so a row with "1" comes first under DESC
				// and result.get(0) is mandatory whenever any clash is.
				String q = "SELECT sessions.id, persprog.mandatory FROM sessions INNER JOIN persprog ON persprog.sessionid == sessions.id WHERE sessions.startdate == '%1$s' AND sessions.enddate == '%2$s' ORDER BY persprog.mandatory +0 DESC";
				List<ContentRecord> result = DatabaseHelper.queryRaw(String.format(q, rec2.getText("startdate"), rec2.getText("enddate")));

				if (result.size() > 0) {
					ContentRecord r = result.get(0);
					if (r.getTextOrDefault("mandatory", "0").equals("0")) {
						launchSelectAttendee = false;
						RegisterPositiveListener positive = new RegisterPositiveListener(this, result, loginHandler, handler, dialog);
						RegisterNegativeListener negative = new RegisterNegativeListener(this, dialog);
						DialogUtils.showConfirmDialog(context, false, "", ThemeColors.getString("persprog_alert_message_already_scheduled_session_delete_prev"), ThemeColors.getString("general_alert_button_yes"), ThemeColors.getString("general_alert_button_no"), positive, negative);
					} else {
						// The progress dialog is closed before the information dialog so the two
						// are not shown together.
						if(dialog != null && dialog.isShowing()) {dialog.dismiss();}
						DialogUtils.showOkDialogWithTitle(context, false, "", ThemeColors.getString("persprog_alert_message_already_scheduled_session"));
						launchSelectAttendee = false;
					}
				}
			}
		}

		if (launchSelectAttendee) {
			startRequest("register", loginHandler, handler, dialog);
		}
	}

	/**
	 * The parameter id is passed to PersonalProgram.addSessionToProgram, while this.id is the item
	 * stored in the row. The order is: insert the row, show the confirmation, schedule the
	 * reminder for sessions, then call addSessionToProgram.
	 */
	final void insertEntry(String id){
		String userId = UserSession.getUserId(context);

		ContentValues cv = new ContentValues();
		cv.put(type.toString() + "id", this.id);
		cv.put("eventid", eventId);
		// With no logged-in user, the text "null" is stored as attendeeid.
		cv.put("attendeeid", userId != null ? userId:"null");
		DatabaseHelper.insert("persprog", cv);

		DialogUtils.showOkDialogWithTitle(context, false, "", String.format(getAddMessage(), getLauncherTitle()));

		if (type == Type.session) {
			scheduleNotification(context, this.id, eventId);
		}

		PersonalProgram.addSessionToProgram(context, eventId ,id, this.id);
	}

	void startRequest(String action, Handler loginhandler, Handler handler, ProgressDialog progressDialog) {
		// Only "register" starts work; any other action is ignored.
		if(action.equals("register")){
			new Thread(new RegisterSessionTask(this,handler,progressDialog,loginhandler)).start();
		}
	}
}
