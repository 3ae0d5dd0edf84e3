package com.melvovio.app.utils;

import android.graphics.Color;

import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's labels, colours and theme images, read by key. They come from the tables the sync fills:
 * labels from languages (per app) and eventlanguages (per event), colours and images from appearance
 * (per app) and eventappearance (per event). Each row holds the key in "name" and the text in
 * "value"; an event's rows override its app's rows.
 */
public class Localization {

	public static class ThemeColors {

		private static final Map<String, String> labels = new HashMap<>();
		private static final Map<String, String> appearance = new HashMap<>();
		private static String loadedAppId;
		private static String loadedEventId;

		/** Loads the labels and theme of the current app and event. */
		public static synchronized void init() {
			loadForEvent(AppConfig.appId, EventSession.getInstance().getEventId());
		}

		/** Loads the app's own labels and theme, without event overrides. */
		public static synchronized void loadStrings(String appId) {
			loadForEvent(appId, null);
		}

		public static synchronized void loadForEvent(String appId, String eventId) {
			labels.clear();
			appearance.clear();
			loadedAppId = appId;
			loadedEventId = eventId;
			if (DatabaseHelper.getDatabase() == null) {
				return;
			}
			if (!StringUtils.isBlank(appId)) {
				putRows(labels, DatabaseHelper.queryWhereOrdered("languages", "appid", appId));
				putRows(appearance, DatabaseHelper.queryWhereOrdered("appearance", "appid", appId));
			}
			if (!StringUtils.isBlank(eventId)) {
				putRows(labels, DatabaseHelper.queryWhereOrdered("eventlanguages", "eventid", eventId));
				putRows(appearance, DatabaseHelper.queryWhereOrdered("eventappearance", "eventid", eventId));
			}
		}

		private static void putRows(Map<String, String> target, List<ContentRecord> rows) {
			for (ContentRecord row : rows) {
				String key = row.getValue("name", false);
				if (!StringUtils.isBlank(key)) {
					target.put(key, row.getValue("value", false));
				}
			}
		}

		public static void loadEventStrings(String appId, String eventId) {
			loadForEvent(appId, eventId);
		}

		public static void loadLabels(String appId, String eventId) {
			loadForEvent(appId, eventId);
		}

		public static void loadSettings(String appId, String eventId) {
			loadForEvent(appId, eventId);
		}

		public static void saveSetting(String appId, String eventId) {
			loadForEvent(appId, eventId);
		}

		public static void saveDefault(String appId, String eventId) {
			loadForEvent(appId, eventId);
		}

		public static void refreshEventData(String appId, String eventId) {
			loadForEvent(appId, eventId);
		}

		public static void reloadEventData(String appId, String eventId) {
			loadForEvent(appId, eventId);
		}

		/** Forgets the loaded labels and theme of that app. */
		public static synchronized void clearSettings(String appId) {
			if (appId == null || appId.equals(loadedAppId)) {
				labels.clear();
				appearance.clear();
				loadedAppId = null;
				loadedEventId = null;
			}
		}

		public static void clearDefaults(String appId) {
			clearSettings(appId);
		}

		public static void clearAppTables(String appId) {
			clearSettings(appId);
		}

		public static void resetAppState(String appId) {
			clearSettings(appId);
		}

		private static synchronized String lookup(Map<String, String> map, String key) {
			if (key == null) {
				return null;
			}
			if (map.isEmpty() && loadedAppId == null) {
				init();
			}
			return map.get(key);
		}

		/** The label of that key; the key itself when the app has no label for it. */
		public static String getString(String key) {
			String value = lookup(labels, key);
			return value == null ? key : value;
		}

		public static String getLabel(String key) {
			return getString(key);
		}

		public static String getLocalizedString(String key) {
			return getString(key);
		}

		public static String getText(String key) {
			return getString(key);
		}

		public static String getTranslation(String key) {
			return getString(key);
		}

		public static String getMessage(String key) {
			return getString(key);
		}

		public static String translate(String key) {
			return getString(key);
		}

		public static String localize(String key) {
			return getString(key);
		}

		public static String get(String key) {
			return getString(key);
		}

		public static String getThemeText(String key) {
			return getString(key);
		}

		/** The theme value of that key (a colour or an image url), or null. */
		public static String getValue(String key) {
			return lookup(appearance, key);
		}

		public static String getThemeString(String key) {
			return getValue(key);
		}

		public static String getImageUrl(String key) {
			return getValue(key);
		}

		public static String getImage(String key) {
			return getValue(key);
		}

		public static String getImageString(String key) {
			return getValue(key);
		}

		/** The theme value of that key for another app and event (its event row first), or null. */
		public static String getImageUrl(String key, String appId, String eventId) {
			if (DatabaseHelper.getDatabase() == null || key == null) {
				return null;
			}
			if (!StringUtils.isBlank(eventId)) {
				ContentRecord row = DatabaseHelper.queryFirstMatching("eventappearance", "name = ? AND eventid = ?", new String[]{key, eventId});
				if (row.hasValue("value")) {
					return row.getValue("value", false);
				}
			}
			if (!StringUtils.isBlank(appId)) {
				ContentRecord row = DatabaseHelper.queryFirstMatching("appearance", "name = ? AND appid = ?", new String[]{key, appId});
				if (row.hasValue("value")) {
					return row.getValue("value", false);
				}
			}
			return null;
		}

		public static String getImageString(String key, String appId, String eventId) {
			return getImageUrl(key, appId, eventId);
		}

		public static String getImageForEvent(String key, String appId, String eventId) {
			return getImageUrl(key, appId, eventId);
		}

		public static int getColor(String key, String appId, String eventId) {
			return toColor(getImageUrl(key, appId, eventId), Color.TRANSPARENT);
		}

		/** The theme colour of that key; transparent when the theme has none. */
		public static int getColor(String key) {
			return toColor(getValue(key), Color.TRANSPARENT);
		}

		public static int getThemeColor(String key) {
			return getColor(key);
		}

		public static int getImageColor(String key) {
			return getColor(key);
		}

		/** A colour written as #hex, or else the theme colour of that key. */
		public static int parseColor(String value) {
			return colorOrDefault(value, Color.TRANSPARENT);
		}

		public static int colorOrDefault(String value, int defaultColor) {
			if (StringUtils.isBlank(value)) {
				return defaultColor;
			}
			if (value.startsWith("#")) {
				return toColor(value, defaultColor);
			}
			String themed = getValue(value);
			return toColor(themed == null ? value : themed, defaultColor);
		}

		private static int toColor(String value, int defaultColor) {
			if (StringUtils.isBlank(value)) {
				return defaultColor;
			}
			String v = value.trim();
			try {
				return Color.parseColor(v.startsWith("#") ? v : "#" + v);
			} catch (IllegalArgumentException e) {
				return defaultColor;
			}
		}
	}
}
