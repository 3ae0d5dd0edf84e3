package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * This device's values: its id, the chosen language (preference "language", else the device locale)
 * and the values stored in the device preferences.
 */
public class DeviceIds {

	/** Locale codes the API knows, with the language id it takes as "lang". */
	public static final java.util.Map<String, String> supportedLanguages = new LanguageCodeMap();

	private static final String PREFS_NAME = "device";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getPreference(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static String getStoredValue(Context context, String key) {
		return getPreference(context, key);
	}

	public static void setStoredValue(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** The id this installation sends as deviceid: made once, or the one typed in the device id dialog. */
	public static synchronized String getDeviceId(Context context) {
		String id = getPreference(context, "deviceid");
		if (StringUtils.isBlank(id)) {
			id = UUID.randomUUID().toString();
			setStoredValue(context, "deviceid", id);
		}
		return id;
	}

	public static String getUdid(Context context) {
		return getDeviceId(context);
	}

	public static void setDeviceId(Context context, String deviceId) {
		if (!StringUtils.isBlank(deviceId)) {
			setStoredValue(context, "deviceid", deviceId.trim());
		}
	}

	/** The device id dialog was declined: the device keeps (or makes) its own id. */
	public static void handleDecline(Context context) {
		getDeviceId(context);
	}

	/** As handleDecline, and shows the message when there is one. */
	public static void handleDeclineWithMessage(Context context, String message) {
		handleDecline(context);
		if (!StringUtils.isBlank(message)) {
			android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
		}
	}

	/** The event the device works in, kept for the next start. */
	public static void setCurrentEventId(Context context, String eventId) {
		setStoredValue(context, "eventid", eventId);
	}

	/**
	 * The locale code of the language in use: the chosen language when the API knows it, else the
	 * device locale in dash form when the API knows it, else the device's bare language.
	 */
	public static String getLocaleCode(Context context, String eventId) {
		String chosen = getPreference(context, "language");
		if (!StringUtils.isBlank(chosen) && supportedLanguages.containsKey(chosen)) {
			return chosen;
		}
		String device = Locale.getDefault().toString();
		if (supportedLanguages.containsKey(device) || supportedLanguages.containsKey(device.replace("_", "-"))) {
			return device.replace("_", "-");
		}
		return Locale.getDefault().getLanguage();
	}

	public static String getDateFormat(Context context, String eventId) {
		return getLocaleCode(context, eventId);
	}

	/** The API's language id of a locale code (its bare language when the code is not listed); English when unknown. */
	public static String resolveLanguage(Context context, String code) {
		if (!StringUtils.isBlank(code)) {
			if (supportedLanguages.containsKey(code)) {
				return supportedLanguages.get(code);
			}
			String language = code.split("[-_]")[0];
			if (supportedLanguages.containsKey(language)) {
				return supportedLanguages.get(language);
			}
		}
		return supportedLanguages.get("en");
	}

	/** The API's language id ("lang") of the language in use. */
	public static String getLanguage(Context context, String eventId) {
		return resolveLanguage(context, getLocaleCode(context, eventId));
	}

	public static String getCurrentLanguage(Context context, String eventId) {
		return getLanguage(context, eventId);
	}

	/** The event's time zone (events.timezone), else the device's. */
	public static String getTimeZoneId(Context context, String eventId) {
		if (!StringUtils.isBlank(eventId)) {
			ContentRecord event = DatabaseHelper.queryFirstWhere("events", "id", eventId);
			if (event.hasValue("timezone")) {
				return event.getValue("timezone", false);
			}
		}
		return TimeZone.getDefault().getID();
	}
}
