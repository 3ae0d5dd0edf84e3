package com.melvovio.app.utils;

import com.melvovio.app.utils.database.DatabaseHelper;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateFormatter {

	/**
	 * Cache of date formats. The key consists of: <br>
	 * - current event id <br>
	 * - conversion type (date, time, datetime) <br>
	 * - locale
	 */
	private static HashMap<String, SimpleDateFormat> formatCache = new HashMap<String, SimpleDateFormat>();
	
	public static String currentTimeSeconds() {
		long time = System.currentTimeMillis();
		// Seconds since the epoch, cast to int, so the value overflows after 2038.
		return String.valueOf((int)(time/1000));
	}
	
	// ======================================================================
	// -- Duration Parsing
	// ======================================================================	
	
	/**
	 * Returns the time in minutes between two Time objects.
	 * 
	 * @param time1
	 *            First time
	 * @param time2
	 *            Second time
	 * @return Number of minutes between the two Time objects.
	 */
	public static int minutesBetween(java.util.Date time1, java.util.Date time2) {
		return (int) ((time2.getTime() - time1.getTime()) / (1000 * 60));
	}

	/**
	 * Returns the time in seconds between two Time objects.
	 * 
	 * @param time1
	 *            First time
	 * @param time2
	 *            Second time
	 * @return Number of seconds between the two Time objects.
	 */
	public static int secondsBetween(java.util.Date time1, java.util.Date time2) {
		return (int) ((time2.getTime() - time1.getTime()) / (1000));
	}
	
	/**
	 * Returns the time in days between two Time objects.
	 * 
	 * @param time1
	 *            First time
	 * @param time2
	 *            Second time
	 * @return Number of days between the two Time objects.
	 */
	public static int daysBetween(java.util.Date time1, java.util.Date time2) {
	    return (int)( (time2.getTime() - time1.getTime()) / (1000 * 60 * 60 * 24));
	}
	
	public static String formatDateMillis(long duration, Context context) {
		java.util.Date startDateObj = new java.util.Date(duration);
		return formatRelativeDate(context , startDateObj);
	}
	
	public static String formatRelativeDate(Context context ,java.util.Date date) {

		long startDateTimestap = date.getTime();
		java.util.Date startDateObj = new java.util.Date(startDateTimestap);

		StringBuffer duration = new StringBuffer();

		Calendar startDate = Calendar.getInstance();
		startDate.setTime(startDateObj);

		Calendar endDate = Calendar.getInstance();

        java.util.Date startDate1 = startDate.getTime();
        java.util.Date endDate1 = endDate.getTime();

		// Each value is truncated toward zero, and the cast to int overflows for gaps of about 24
		// days or more in the seconds count.
		int days = daysBetween(startDate1, endDate1);
		int weeks = days / 7; 

		int minutes = minutesBetween(startDate1, endDate1);
		int hours = minutes / 60;
		
		if (days == 0) {
			int seconds = secondsBetween(startDate1, endDate1);
			// Same-day results: over 60 minutes shows hours, up to 60 seconds shows seconds,
			// otherwise minutes. Exactly 60 minutes falls to the minutes branch.
			if (minutes > 60) {	
				if (hours >= 1 && hours <= 24) {
					duration.append(String.format("%s %s", hours,Localization.ThemeColors.getLabel("general_label_hours_short")));
				}
			} else {
				if(seconds <= 60){
					duration.append(String.format("%s %s", seconds,Localization.ThemeColors.getLabel("general_label_seconds_short")));
				} else if(seconds >= 60) {
						if (minutes <= 60) {
							duration.append(String.format("%s %s", minutes,Localization.ThemeColors.getLabel("general_label_minutes_short")));
						}
				}
			}
		} else if (hours <= 24  || days >= 7) {
			String localeCode = DeviceIds.getLocaleCode(context,EventSession.getInstance().getEventId());
			Locale locale ;
			// A code such as "en_US" or "fr-CA" becomes language plus country. Any code that has
			// neither separator becomes a language-only locale.
			if (localeCode.contains("_")) {
				locale = new Locale(localeCode.split("_")[0],
						localeCode.split("_")[1]);
			} else if (localeCode.contains("-")){
				locale = new Locale(localeCode.split("-")[0],
						localeCode.split("-")[1]);
			} else {
				locale = new Locale(localeCode);
			}
				
			DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.LONG, locale);
			return dateFormat.format(date).toUpperCase();
		} else {
				duration.append(String.format("%s %s", days,Localization.ThemeColors.getLabel("general_label_days_short")));
		}


        return duration.toString();

	}
	
	public static String formatTimeSince(Context context, long start) {
		if (context == null) {
			return "";
		}

		long ms = System.currentTimeMillis() - start;
		// Gaps under one second count as zero. Negative gaps reach toDays as negative values, fail
		// every test and give "0".
		if (0 != ms && 1000 > ms) {
			ms = 0;
		}

		long timeSinceDays = TimeUnit.MILLISECONDS.toDays(ms);
		if (0 < timeSinceDays) {
			return timeSinceDays
					+ Localization.ThemeColors.getLabel("general_label_days_short");
		}

		long timeSinceHours = TimeUnit.MILLISECONDS.toHours(ms);
		if (0 < timeSinceHours) {
			return timeSinceHours
					+ Localization.ThemeColors.getLabel("general_label_hours_short");
		}

		long timeSinceMinutes = TimeUnit.MILLISECONDS.toMinutes(ms);
		if (0 < timeSinceMinutes) {
			return timeSinceMinutes
					+ Localization.ThemeColors.getLabel("general_label_minutes_short");
		}

		long timeSinceSeconds = TimeUnit.MILLISECONDS.toSeconds(ms);
		if (0 < timeSinceSeconds) {
			return timeSinceSeconds
					+ Localization.ThemeColors.getLabel("general_label_seconds_short");
		}

		return "0" + Localization.ThemeColors.getLabel("general_label_seconds_short");
	}

	/**
	 * Format the date for datetime string based on the locale.
	 * @param context Context.
	 * @param resultdate Date object of the datetime string.
	 * @param sourcelocale Current locale of the datetime string (not necessarily the device locale).
	 * @return Date string in the correct locale format.
	 */
	public static String formatDate(Context context, java.util.Date resultdate,
			String sourcelocale) {
		String eventId = EventSession.getInstance().getEventId();
		String key = eventId +"todate"+sourcelocale; 
		SimpleDateFormat format;

		// The key holds the event id, so switching events builds a new formatter instead of
		// reusing another event's pattern. The static map is never cleared, and SimpleDateFormat
		// instances are shared without locking.
		if (!formatCache.containsKey(key)) {
			String eqdateformat = "yyyy-MM-dd HH:mm:ss";
			
			ContentRecord cs = DatabaseHelper.queryFirstWhere("events", "id",
				eventId);

			// Falls back to the app record when the event has no format of its own. If neither has
			// one, the default pattern is used.
			if (!cs.hasValue("datetimeformat")) {
				cs = DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId);
			}
			
			// Rewrites the stored pattern into SimpleDateFormat letters; the order matters. "MMM"
			// is parked as "tempformat" so the "MM" to "MMM" step cannot grow it to "MMMMM", and
			// "mm" becomes "MM" only after "i" has become "m". split(" ")[0] keeps the date part
			// only, e.g. "d-mm-YY H:i" ends up as "d-MM-yyyy".
			String format2 = cs.getTextOrDefault("datetimeformat", eqdateformat).replace("YY", "yyyy").replace("i", "m").replace("MMM", "tempformat").replace("MM", "MMM").replace("mm", "MM").replace("FF", "MMMM").replace("tempformat", "MMM").split(" ")[0];
					
			Locale locale;
			if (sourcelocale.contains("_")) {
				locale = new Locale(sourcelocale.split("_")[0],
						sourcelocale.split("_")[1]);
			} else if (sourcelocale.contains("-")){
				locale = new Locale(sourcelocale.split("-")[0],
						sourcelocale.split("-")[1]);
			} else {
				locale = new Locale(sourcelocale);
			}
			
			format = new SimpleDateFormat(format2, locale);
			formatCache.put(key, format);
		}
		format = formatCache.get(key);
		if (format == null) {
			return resultdate.toString();
		}
		
		return format.format(resultdate);
	}
	
	/**
	 * Format the time for datetime string based on the parameters.
	 * @param context Context.
	 * @param resultdate Date object of the datetime string.
	 * @param sourcelocale Current locale of the datetime string (not necessarily the device locale).
	 * @return Time string in the correct locale format.
	 */
	public static String formatTimeForLocale(Context context, java.util.Date resultdate, String sourcelocale) {

		String eventId = EventSession.getInstance().getEventId();
		String key = eventId + "totime" + sourcelocale;
		SimpleDateFormat format;

		if (!formatCache.containsKey(key)) {
			ContentRecord cs = DatabaseHelper.queryFirstWhere("events", "id", eventId);

			if (!cs.hasValue("datetimeformat")) {
				cs = DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId);
			}
			
			// Returns without caching, so every call retries both queries until a format is
			// stored.
			if (!cs.hasValue("datetimeformat")) {
				return (resultdate).toString();
			}
			
			String dateTimeString = cs.getText("datetimeformat");
			// Only "YY" and "i" are rewritten here, because the month letters are in the date
			// part, which is dropped below.
			String[] parts = dateTimeString.replace("YY", "yyyy").replace("i", "m").split(" ");
			// Everything after the first (date) part is the time format
			String timeFormat = "";
			// Rebuilds the time pattern from the second space-separated part onward, e.g. "d-m-YY
			// h:i a" gives "h:m a". If there is no space the pattern is empty and the output is an
			// empty string.
			for (int i = 1; i < parts.length; i++) {
				if (timeFormat.length() > 0) {
					timeFormat += " ";
				}
				timeFormat += parts[i];
			}

			Locale locale;
			if (sourcelocale.contains("_")) {
				locale = new Locale(sourcelocale.split("_")[0], sourcelocale.split("_")[1]);
			} else if (sourcelocale.contains("-")){
				locale = new Locale(sourcelocale.split("-")[0], sourcelocale.split("-")[1]);
			} else {
				locale = new Locale(sourcelocale);
			}

			format = new SimpleDateFormat(timeFormat, locale);
			formatCache.put(key, format);
		}

		format = formatCache.get(key);
		if (format == null) {
			return (resultdate).toString();
		}
		
		return format.format(resultdate);
	}
	
	/**
	 * Format the date for date string based on the parameters.
	 * @param context Context.
	 * @param d Date object of the datetime string.
	 * @return Date string in the correct locale format.
	 */
	public static String formatDateDefault(Context context, java.util.Date d) {
		String locale =  DeviceIds.getLocaleCode(context,EventSession.getInstance().getEventId());

		return formatDate(context, d, locale);
	}
	
	/**
	 * Format the time for datetime string based on the parameters.
	 * @param context Context.
	 * @param time Date object of the datetime string.
	 * @return Time string in the correct locale format.
	 */
	public static String formatTime(Context context, java.util.Date time) {
		String locale =  DeviceIds.getLocaleCode(context,EventSession.getInstance().getEventId());

		return formatTimeForLocale(context, time, locale);
	}
	
	/**
	 * Format the datetime for datetime string based on the parameters.
	 * @param context Context.
	 * @param dateTime Date object of the datetime string.
	 * @return Datetime string in the correct locale format.
	 */
	public static String formatDateTime(Context context, java.util.Date dateTime) {
		String eventId = EventSession.getInstance().getEventId();
		String locale =  DeviceIds.getLocaleCode(context,eventId);
		String key = eventId +"todatetime"+locale; 
		SimpleDateFormat format;
		
		if (!formatCache.containsKey(key)) {
			String eqdateformat = "yyyy-MM-dd HH:mm:ss"; 
			
			ContentRecord cs = DatabaseHelper.queryFirstWhere("events", "id",
				eventId);
			
			if (!cs.hasValue("datetimeformat")) {
				cs = DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId);
			}
			
			// Same rewrite as formatDate but without dropping the time part, so the whole date and
			// time pattern is kept. Only an "mm" followed by a later space (the date part) becomes
			// "MM", and before "i" becomes "m", so the minutes stay, e.g. "d-mm-YY H:i" ends up as
			// "d-MM-yyyy H:m".
			String format2 = cs.getTextOrDefault("datetimeformat", eqdateformat).replace("YY", "yyyy").replace("MMM", "tempformat").replace("MM", "MMM").replaceAll("mm(?=\\S* )", "MM").replace("i", "m").replace("FF", "MMMM").replace("tempformat", "MMM");
					
			Locale loc;
			if (locale.contains("_")) {
				loc = new Locale(locale.split("_")[0],
						locale.split("_")[1]);
			} else if (locale.contains("-")){
				loc = new Locale(locale.split("-")[0],
						locale.split("-")[1]);
			} else {
				loc = new Locale(locale);
			}
			
			format = new SimpleDateFormat(format2, loc);
			formatCache.put(key, format);
		}
		// Unlike formatDate, there is no null check before formatting.
		format = formatCache.get(key);
		return format.format(dateTime);
	}
	
	/**
	 * Format the date in the "MMM dd, yyyy" pattern.
	 * @param context Context.
	 * @param date Date to format.
	 * @return Formatted date string.
	 */
	public static String formatMonthDayYear(Context context, java.util.Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
		return dateFormat.format(date);
	}
	
	/**
	 * Parses a date time string and formats its date part in the event's date format.
	 * @param context Context; if null, the input string is returned.
	 * @param dateTimeString	String of the date time
	 * @param parseFormat 		Incoming parse, the actual format `dateTimeString` is in
	 * @return date string or an empty string, indicating something went wrong
	 */
	public static String formatParsedSmartDate(Context context, String dateTimeString, String parseFormat ) {
		if (context == null) {
			return dateTimeString;
		}
		Date date;
		try {
			// The parse locale is the device default, while output uses the event locale code. Any
			// parse failure gives "".
			date = new SimpleDateFormat(parseFormat, Locale.getDefault()).parse(dateTimeString);
			return formatDateDefault(context, date);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String formatMysqlSmartDate(Context context, String dateTimeString) {
		return formatParsedSmartDate(context, dateTimeString, "yyyy-MM-dd HH:mm:ss");
	}
	
	public static boolean usesTwentyFourHour(String dateTimeFormat) {
		// Reads the event record only, with no fallback to the app record.
		ContentRecord cs = DatabaseHelper.queryFirstWhere("events", "id", EventSession.getInstance().getEventId());
		String timeformat = cs.getTextOrDefault("datetimeformat", "");
		
		// Checks the event's stored format, not the argument. An event with no format counts as
		// 24-hour.
		return !(timeformat.endsWith(" a"));
	}

	/**
	 * Parses a date time string and formats its time part in the event's time format.
	 * @param dateTimeString 	String of the date time to parse
	 * @param parseFormat 		Incoming parse, the actual format `dateTimeString` is in
	 * @return time string or an empty string, indicating something went wrong
	 */
    public static String reformatDate(Context context, String dateTimeString, String parseFormat) {
		Date date;
		try {
			date = new SimpleDateFormat(parseFormat, Locale.getDefault()).parse(dateTimeString);
			return formatTime(context, date);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
    }

	public static String reformatMysqlDate(Context context, String dateTimeString) {
		return reformatDate(context, dateTimeString, "yyyy-MM-dd HH:mm:ss");
	}

    /**
	 * Parses a date time string and formats it in the event's datetime format.
	 * @param dateTimeString 	String of the date time to parse
	 * @param parseFormat 		Incoming parse, the actual format `dateTimeString` is in
	 * @return datetime string or an empty string, indicating something went wrong
	 */
	public static String reformatDateTime(Context context, String dateTimeString, String parseFormat) {
		Date date;
		try {
			date = new SimpleDateFormat(parseFormat, Locale.getDefault()).parse(dateTimeString);
			return formatDateTime(context, date);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
    /**
     * Formats a timestamp as a time if it is today, otherwise as a date and time.
     */
	public static String formatSmartDate(Context context, long timestamp) {
		if (DateUtils.isToday(timestamp)) {
			return formatTime(context, new Date(timestamp));
		} else {
			return formatDateTime(context, new Date(timestamp));
		}
	}
	
	public static String formatElapsedShort(long timestampOld) {
		long now = System.currentTimeMillis();
		long diffMillis = now - timestampOld;
		// A timestamp in the future or equal to now is treated as 1 ms, so it shows "0" seconds.
		if (0 >= diffMillis) {
			diffMillis = 1;
		}
		if (60000 > diffMillis) {
			// The integer division has already truncated before round runs, e.g. 59999 ms gives
			// 59.
			int seconds = Math.round(diffMillis / 1000);
			return seconds + Localization.ThemeColors.getLabel("general_label_seconds_short");
		}

		String result = (String) DateUtils.getRelativeTimeSpanString(
				timestampOld, now, DateUtils.MINUTE_IN_MILLIS,
				DateUtils.FORMAT_ABBREV_RELATIVE);

		// These replacements only match the English output of getRelativeTimeSpanString. Other
		// languages pass through unchanged.
		result = result.replace(" days", Localization.ThemeColors.getLabel("general_label_days_short"));
		result = result.replace(" min.", Localization.ThemeColors.getLabel("general_label_minutes_short"));
		result = result.replace(" hours", Localization.ThemeColors.getLabel("general_label_hours_short"));

		return result;
	}

	public static String convertToUtc(String eventId, String time) {
		String timezoneId = DatabaseHelper
				.queryFirstWhere("events", "id", eventId)
				.getTextOrDefault("timezone", "UTC");
		// The time is parsed in the event zone and formatted in UTC. The input comes back unchanged
		// if parsing fails.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone(timezoneId));
		try {
			Date date = sdf.parse(time);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			String output = sdf.format(date);
			Log.v("FRD_TIME", "UTC: " + output);
			return output;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return time;
	}

		/**
		 * Format the date with the given pattern in the default locale.
		 * @param context Context.
		 * @param date Date to format.
		 * @param pattern SimpleDateFormat pattern.
		 * @return Formatted date string.
		 */
	public static String formatWithPattern(Context context, java.util.Date date, String pattern) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());

		return format.format(date);
	}

	public static String reformatTimeForLocale(Context context, String dateTimeString, String parseFormat, String locale) {
		try {
			return formatTimeForLocale(context, new SimpleDateFormat(parseFormat, Locale.getDefault()).parse(dateTimeString), locale);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Format the datetime in the event's datetime format, without caching.
	 * @param context Context.
	 * @param dateTime Date to format.
	 * @return Datetime string in the correct locale format.
	 */
	public static String formatWithEventFormat(Context context, java.util.Date dateTime) {
		String eventId = EventSession.getInstance().getEventId();
		String locale =  DeviceIds.getLocaleCode(context, eventId);

		String eqdateformat = "yyyy-MM-dd HH:mm:ss";

		ContentRecord cs = DatabaseHelper.queryFirstWhere("events", "id", eventId);

		if (!cs.hasValue("datetimeformat")) {
			cs = DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId);
		}

		// The final replace runs after "MM" has become "MMM", so it only matches a stored pattern
		// that reached "MMM-dd-yyyy" through these steps.
		String format2 = cs.getTextOrDefault("datetimeformat", eqdateformat)
				.replace("YY", "yyyy")
				.replace("i", "m")
				.replace("MMM", "tempformat")
				.replace("MM", "MMM")
				.replace("FF", "MMMM")
				.replace("tempformat", "MMM")
				.replace("MMM-dd-yyyy", "yyyy-MM-dd");

		Locale loc;
		if (locale.contains("_")) {
			loc = new Locale(locale.split("_")[0],
					locale.split("_")[1]);
		} else if (locale.contains("-")){
			loc = new Locale(locale.split("-")[0],
					locale.split("-")[1]);
		} else {
			loc = new Locale(locale);
		}

		SimpleDateFormat format = new SimpleDateFormat(format2, loc);
		return format.format(dateTime);
	}
	
	public static String reformatDatePattern(Context context, String dateString, String sourcePattern, String targetPattern) {
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(sourcePattern, Locale.getDefault());
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

		return formatWithPattern(context, date, targetPattern);
    }
	
	public static String formatRelativeTime(long timestampOld, Context context) {
        long now = System.currentTimeMillis();
        long diffMillis = now - timestampOld;
        if (0 >= diffMillis) {
          diffMillis = 1;
        }
        if (60000 > diffMillis) {
          int seconds = Math.round(diffMillis / 1000);
          return seconds + Localization.ThemeColors.getLabel("general_label_seconds_ago");
        }
        return (String) DateUtils.getRelativeTimeSpanString(timestampOld, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

}
