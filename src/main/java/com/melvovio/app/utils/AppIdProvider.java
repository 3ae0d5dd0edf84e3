package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.utils.Navigator.NavigationObject;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a launcher (a row of the launchers table) to the screen of its module type, and gives the
 * launcher cells their badge. A module type opens only when this app has its screen; launchers of
 * other types are not valid, so the launchers leave them out.
 */
public class AppIdProvider {

	/** Module type id -> fragment class name of the module's screen. */
	private static final Map<String, String> screens = new HashMap<String, String>();

	/** Screen class name -> whether the class is in this app; filled on first use. */
	private static final Map<String, Boolean> loadable = new HashMap<String, Boolean>();

	static {
		// News with its social tabs (news, Twitter, Facebook, Instagram); a deep link's tab picks one.
		screens.put("1", Navigator.newsTabsFragmentName);
		// Inbox of the event's messages.
		screens.put("65", Navigator.inboxName);
		// Favorites (favoritesv2 table).
		screens.put("74", com.melvovio.app.modules.favorites.FavoritesFragment.class.getName());
		// Check-in: the event row and the session list.
		screens.put("93", com.melvovio.app.modules.checkin.CheckinMenuFragment.class.getName());
		// Notification centre: the same inbox screen, showing notifications.
		screens.put("101", Navigator.inboxName);
		// Ask a question; 106 (ratings and reviews) is the same screen in its rating mode.
		screens.put("102", Navigator.askQuestionName);
		screens.put("106", Navigator.askQuestionName);
		// Activity feed; 105 is the feed with its live polls.
		screens.put("103", Navigator.activityFeedFragment2Name);
		screens.put("105", Navigator.activityFeedFragment2Name);
		screens.put("104", Navigator.leaderboardName);
		screens.put("107", Navigator.agendaFragment2CanonicalName);
		// Notes: the note page with its edit button (the notes list, NoteListFragment, is not in this app).
		screens.put("35", Navigator.noteDetailFragmentName);
	}

	/** The current event, as the screens read it. */
	public static String getEventId() {
		return EventSession.getInstance().getEventId();
	}

	public static String getAppId() {
		return AppConfig.appId;
	}

	/**
	 * True when the app's login mode offers no login ("loginenabled"), so a module that needs a
	 * signed-in user can't send the user to log in.
	 */
	public static boolean isRestricted() {
		return !"loginenabled".equals(UserSession.getLoginMode(TCApplication.getApplication()));
	}

	/** A launcher is valid when it has an id and this app has the screen of its module type. */
	public static boolean isValid(ContentRecord launcher) {
		if (launcher == null || !launcher.hasValue("id")) {
			return false;
		}
		return hasScreen(launcher.getTextOrDefault("moduletypeid", ""));
	}

	/** Whether the grid launcher shows the launcher: exactly the valid ones, as the page count assumes. */
	public static boolean isLauncherEnabled(ContentRecord launcher) {
		return isValid(launcher);
	}

	/** Whether the list and drawer launchers show the launcher. */
	public static boolean isAvailable(ContentRecord launcher) {
		return isValid(launcher);
	}

	private static boolean hasScreen(String moduleTypeId) {
		String clazz = screens.get(moduleTypeId);
		if (clazz == null) {
			return false;
		}
		synchronized (loadable) {
			Boolean known = loadable.get(clazz);
			if (known == null) {
				try {
					Class.forName(clazz, false, AppIdProvider.class.getClassLoader());
					known = Boolean.TRUE;
				} catch (ClassNotFoundException e) {
					known = Boolean.FALSE;
				}
				loadable.put(clazz, known);
			}
			return known;
		}
	}

	/**
	 * The page that opens the launcher: its module's screen, titled with the launcher's title, with
	 * the launcher's scope and ids as arguments. Null for an unknown launcher or a module type
	 * without a screen here.
	 */
	public static NavigationObject buildLauncherNavigation(Context context, String launcherId) {
		if (context != null) {
			DatabaseHelper.getInstance(context);
		}
		ContentRecord launcher = DatabaseHelper.queryFirstWhere("launchers", "id", launcherId);
		if (!isValid(launcher)) {
			return null;
		}

		String moduleTypeId = launcher.getText("moduletypeid");
		String eventId = launcher.getTextOrDefault("eventid", getEventId());

		Intent intent = new Intent();
		intent.putExtra("launcherid", launcher.getText("id"));
		intent.putExtra("moduletypeid", moduleTypeId);
		intent.putExtra("eventid", eventId);

		// The launcher's own scope, as the list screens filter by it: its event, else its venue,
		// else the app.
		if (launcher.hasValue("eventid")) {
			intent.putExtra("type", "eventid");
			intent.putExtra("typeid", launcher.getText("eventid"));
		} else if (launcher.hasValue("venueid")) {
			intent.putExtra("type", "venueid");
			intent.putExtra("typeid", launcher.getText("venueid"));
		} else {
			intent.putExtra("type", "appid");
			intent.putExtra("typeid", launcher.getTextOrDefault("appid", getAppId()));
		}

		if ("65".equals(moduleTypeId)) {
			intent.putExtra("iseventinbox", true);
		} else if ("101".equals(moduleTypeId)) {
			intent.putExtra("iseventinbox", false);
		} else if ("93".equals(moduleTypeId)) {
			// The check-in menu reads its event from "typeid".
			intent.putExtra("typeid", eventId);
		}

		return new NavigationObject(intent, screens.get(moduleTypeId), launcher.getText("title"));
	}

	/** Opens the launcher's module in a new page; a launcher without a screen here opens nothing. */
	public static void openModule(FragmentActivity activity, String launcherId) {
		if (activity == null) {
			return;
		}
		NavigationObject navigation = buildLauncherNavigation(activity, launcherId);
		if (navigation == null) {
			AppConfig.Dev.logTagged("AppIdProvider", "No screen for launcher " + launcherId);
			return;
		}
		Navigator.openActivity(activity, navigation.intent, navigation.clazz, navigation.title);
	}

	/** The badge of a launcher cell of the module type, or null when there is none to show. */
	public static String getBadge(Context context, String moduleTypeId) {
		String text = getBadgeText(context, moduleTypeId);
		return StringUtils.isBlank(text) ? null : text;
	}

	/**
	 * The unread count shown on a module's launcher, "" when nothing is unread. Inbox (65): unread
	 * pushes plus the user's unread, undeleted messages. Leads (91): unread pushes plus unsynced
	 * leads, for a signed-in user only. Notification centre (101): the unread messages of the
	 * current event's conversations. Other modules have no badge.
	 */
	public static String getBadgeText(Context context, String moduleTypeId) {
		int count = 0;
		String userId = context == null ? null : UserSession.getUserId(context);

		if ("65".equals(moduleTypeId)) {
			count += countMatching("push", "read = '0'", null);
			if (userId != null) {
				count += countMatching("messages", "deleted = '0' AND userid = ? AND read = '0'", new String[]{userId});
			}
		} else if ("91".equals(moduleTypeId)) {
			if (userId != null) {
				count += countMatching("push", "read = '0'", null);
				count += countMatching("leads", "synced = '0'", null);
			}
		} else if ("101".equals(moduleTypeId)) {
			String eventId = getEventId();
			if (eventId != null) {
				try {
					count = DatabaseHelper.queryInt("SELECT IFNULL(SUM(unreadcount), 0) FROM conversation WHERE eventid = ?", new String[]{eventId});
				} catch (Exception e) {
					// No conversations stored yet.
					count = 0;
				}
			}
		}

		return count > 0 ? String.valueOf(count) : "";
	}

	private static int countMatching(String table, String where, String[] args) {
		try {
			return DatabaseHelper.countMatching(table, where, args);
		} catch (Exception e) {
			// The table is not there before the first sync that fills it.
			return 0;
		}
	}
}
