package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.BaseActivity;
import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.launcher.LauncherFragment2;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class ModuleFlags {

	/**
	 * The signed-in user: the login and pass hash saved at login (encrypted), and the ids the login
	 * sync writes (userid, attendeeid, userregistrantid, ...) into the app's session preferences and
	 * the event's own session preferences.
	 */
	public static class UserSession {

		private static final String PREFS_NAME = "usersession_";

		private static Context app(Context context) {
			return context != null ? context.getApplicationContext() : TCApplication.getInstance().getApplicationContext();
		}

		/** The app's session preferences. */
		public static SharedPreferences getPrefs(Context context) {
			return app(context).getSharedPreferences(PREFS_NAME + AppConfig.appId, Context.MODE_PRIVATE);
		}

		/** The session preferences of one event. */
		public static SharedPreferences getPrefs(Context context, String eventId) {
			if (StringUtils.isBlank(eventId)) {
				return getPrefs(context);
			}
			return app(context).getSharedPreferences(PREFS_NAME + AppConfig.appId + "_" + eventId, Context.MODE_PRIVATE);
		}

		public static SharedPreferences getPreferences(Context context) {
			return getPrefs(context);
		}

		/** The saved session of the signed-in user (the app's session preferences). */
		public static SharedPreferences getSession(Context context) {
			return getPrefs(context);
		}

		/** Opens the app's database so the session's records can be read. */
		public static void init(Context context) {
			DatabaseHelper.getInstance(app(context));
		}

		/** A value of the current event's session, else of the app's session. */
		private static String getValue(Context context, String key) {
			String eventId = EventSession.getInstance().getEventId();
			String value = StringUtils.isBlank(eventId) ? null : getPrefs(context, eventId).getString(key, null);
			if (StringUtils.isBlank(value)) {
				value = getPrefs(context).getString(key, null);
			}
			return value;
		}

		public static String getUserId(Context context) {
			return getValue(context, "userid");
		}

		public static String getAttendeeId(Context context) {
			return getValue(context, "attendeeid");
		}

		public static String getRegistrantId(Context context) {
			return getValue(context, "userregistrantid");
		}

		/** The user's inbox is the signed-in user's; blank when signed out. */
		public static String getInboxId(Context context) {
			return getUserId(context);
		}

		/** The signed-in user's registrant id as the networking profile id, 0 when there is none. */
		public static long getProfileId(Context context) {
			try {
				return Long.parseLong(getRegistrantId(context));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public static boolean isLoggedIn(Context context) {
			return !StringUtils.isBlank(getUserId(context));
		}

		public static boolean isLoggedIn() {
			return isLoggedIn((Context) null);
		}

		public static boolean isLoggedIn(String eventId) {
			return !StringUtils.isBlank(getPrefs(null, eventId).getString("userid", null));
		}

		/** The signed-in user's registrant row (empty when signed out). */
		public static ContentRecord getRegistrant(Context context) {
			String id = getRegistrantId(context);
			return StringUtils.isBlank(id) ? new ContentRecord() : DatabaseHelper.queryFirstWhere("registrant", "id", id);
		}

		public static ContentRecord getUser(Context context) {
			return getRegistrant(context);
		}

		public static ContentRecord getCurrentUser(Context context) {
			return getRegistrant(context);
		}

		public static ContentRecord getUserRecord(Context context) {
			return getRegistrant(context);
		}

		public static ContentRecord getSessionRecord(Context context) {
			return getRegistrant(context);
		}

		/** The signed-in user's attendee row (empty when signed out). */
		public static ContentRecord getAttendee(Context context) {
			String id = getAttendeeId(context);
			return StringUtils.isBlank(id) ? new ContentRecord() : DatabaseHelper.queryFirstWhere("attendees", "id", id);
		}

		/** Saves the login and pass hash; stayLoggedIn is kept with them. */
		public static void saveSession(Context context, String login, String passHash, boolean stayLoggedIn, boolean store) {
			SharedPreferences.Editor editor = getPrefs(context).edit();
			editor.putString("login", StringCipher.encrypt(app(context), login, null));
			editor.putString("passhash", StringCipher.encrypt(app(context), passHash, null));
			editor.putBoolean("stayloggedin", stayLoggedIn);
			editor.commit();
		}

		/** Saves the credentials so the next sync signs the user in with them. */
		public static void login(Context context, String login, String passHash, boolean stayLoggedIn, boolean store) {
			saveSession(context, login, passHash, stayLoggedIn, store);
		}

		public static String getLogin(Context context) {
			return StringCipher.decrypt(app(context), getPrefs(context).getString("login", null), null);
		}

		public static String getUsername(Context context) {
			return getLogin(context);
		}

		public static String getPassword(Context context) {
			return StringCipher.decrypt(app(context), getPrefs(context).getString("passhash", null), null);
		}

		/** The request hash (hashversion 2): md5 of the pass hash and the request's timestamp. */
		public static String computeHash(Context context, String timestamp) {
			String passHash = getPassword(context);
			return HashUtils.md5Hex((passHash == null ? "" : passHash) + timestamp);
		}

		public static String getHash(Context context, String timestamp) {
			return computeHash(context, timestamp);
		}

		public static String createHash(Context context, String timestamp) {
			return computeHash(context, timestamp);
		}

		/** login, hashversion, hash and currenttimestamp for these credentials. */
		public static List<BasicNameValuePair> getAuthParams(Context context, String login, String passHash) {
			List<BasicNameValuePair> params = new ArrayList<>();
			if (StringUtils.isBlank(login)) {
				return params;
			}
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			params.add(new BasicNameValuePair("login", login));
			params.add(new BasicNameValuePair("hashversion", "2"));
			params.add(new BasicNameValuePair("hash", HashUtils.md5Hex((passHash == null ? "" : passHash) + timestamp)));
			params.add(new BasicNameValuePair("currenttimestamp", timestamp));
			return params;
		}

		public static List<NameValuePair> getParams(Context context, String login, String passHash) {
			return new ArrayList<NameValuePair>(getAuthParams(context, login, passHash));
		}

		/** The auth params of the signed-in user (none when signed out). */
		public static List<NameValuePair> getUserParams(Context context) {
			return getParams(context, getLogin(context), getPassword(context));
		}

		public static String getUserToken(Context context) {
			return getPassword(context);
		}

		/** "1" when a user is signed in, else "0". */
		public static String getLoginStatus(Context context) {
			return isLoggedIn(context) ? "1" : "0";
		}

		/**
		 * "loginenabled" when the login sync marked the app private (its content needs a signed-in
		 * user), else "public".
		 */
		public static String getLoginMode(Context context) {
			String type = app(context).getSharedPreferences("TAPTARGET", Context.MODE_PRIVATE).getString("APPTYPE", null);
			return "private".equals(type) ? "loginenabled" : "public";
		}

		public static String getPrivacyLevel(Context context) {
			return getLoginMode(context);
		}

		/** A signed-in user of an event whose login settings enable the idle timeout. */
		public static boolean isTimeoutActive(Context context, String eventId) {
			if (!isLoggedIn(eventId)) {
				return false;
			}
			ContentRecord settings = DatabaseHelper.queryFirstMatching("loginsettings", "timeoutenabled = 1 AND eventid = ?", new String[]{eventId});
			return settings.hasValue("timeout");
		}

		/** Whether the launcher has a screen here to open. */
		public static boolean isAvailable(FragmentActivity activity, String launcherId) {
			return AppIdProvider.buildLauncherNavigation(activity, launcherId) != null;
		}

		/**
		 * Opens the launcher's screen from the launcher grid for a result, so what the module
		 * returns (246 login, 415 event switch) reaches the grid's onActivityResult.
		 */
		public static void openWithFragment(FragmentActivity activity, LauncherFragment2 fragment, String launcherId, String type) {
			Navigator.NavigationObject page = AppIdProvider.buildLauncherNavigation(activity, launcherId);
			if (page == null) {
				return;
			}
			Intent intent = new Intent(activity, BaseActivity.class);
			intent.putExtras(page.intent);
			intent.putExtra("clazz", page.clazz);
			intent.putExtra("title", StringUtils.isBlank(page.title) ? "" : android.text.Html.fromHtml(page.title).toString());
			fragment.startActivityForResult(intent, 0);
		}

		/** Forgets the user: credentials and ids of the app's and the current event's session. */
		public static void clearSession(Context context) {
			getPrefs(context).edit().clear().commit();
			String eventId = EventSession.getInstance().getEventId();
			if (!StringUtils.isBlank(eventId)) {
				getPrefs(context, eventId).edit().clear().commit();
			}
		}

		public static void saveEmail(Context context, String email) {
			getPrefs(context).edit().putString("email", email).commit();
		}

		public static void setEmail(Context context, String email) {
			saveEmail(context, email);
		}

		public static String getEmail(Context context) {
			return getPrefs(context).getString("email", null);
		}

		/** Records which tables the last event sync of that event returned. */
		public static void saveTableNames(String eventId, List<String> tables) {
			getPrefs(null, eventId).edit().putString("tables", android.text.TextUtils.join(",", tables)).commit();
		}

		/** Records the API environment an event of an app belongs to (test builds). */
		public static void saveEnvironment(String appId, String eventId, String environment) {
			app(null).getSharedPreferences(PREFS_NAME + appId + "_" + eventId, Context.MODE_PRIVATE).edit()
					.putString("environment", environment).commit();
		}
	}
}
