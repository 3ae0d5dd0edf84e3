package com.melvovio.app.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.TypedValue;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small conversions used by the views: dp to pixels, name initials, display text clean-up and
 * the MD5 request hashes.
 */
public class DensityUtils {

    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int dpToPixels(float dp, Context context) {
        return dpToPx(dp, context);
    }

    /** The first letter of a name, or "" for a blank name. */
    public static String getInitial(String name) {
        if (name == null)
            return "";
        String trimmed = name.trim();
        return trimmed.length() == 0 ? "" : trimmed.substring(0, 1);
    }

    public static String initial(String name) {
        return getInitial(name).toUpperCase();
    }

    public static String formatName(String name) {
        return getInitial(name).toUpperCase();
    }

    /** The initials of the first two words of a name. */
    public static String getInitials(String name) {
        return name == null ? "" : StringUtils.initials(name.trim());
    }

    /** Display text without surrounding white space and with runs of blanks made single. */
    public static String cleanText(String text) {
        if (text == null)
            return "";
        return text.replace('\u00a0', ' ').replaceAll("[ \\t]+", " ").trim();
    }

    /** Line breaks of plain text kept as HTML breaks, for Html.fromHtml. */
    public static String formatHtml(String text) {
        if (text == null)
            return null;
        return text.replace("\r\n", "\n").replace("\n", "<br>");
    }

    public static String hash(String text) {
        return HashUtils.md5Hex(text);
    }

    public static String hashKey(String text) {
        return HashUtils.md5Hex(text);
    }

    /** The PubNub auth key of a device: the MD5 of its device id. */
    public static String toAuthKey(String deviceId) {
        return deviceId == null ? null : HashUtils.md5Hex(deviceId);
    }

    /** "3 hours ago" and the like, relative to now. */
    public static String timeAgo(Date date) {
        if (date == null)
            return "";
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** A Twitter created_at value ("EEE, dd MMM yyyy HH:mm:ss Z" or "EEE MMM dd HH:mm:ss Z yyyy") as a medium date and time. */
    public static String formatDate(String twitterDate) {
        if (twitterDate == null)
            return "";
        String[] patterns = {"EEE, dd MMM yyyy HH:mm:ss Z", "EEE MMM dd HH:mm:ss Z yyyy"};
        for (String pattern : patterns) {
            try {
                Date date = new SimpleDateFormat(pattern, Locale.ENGLISH).parse(twitterDate);
                return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return twitterDate;
    }
}
