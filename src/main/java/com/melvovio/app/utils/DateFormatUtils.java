/*
 * Converts date strings and Date objects to text in UTC. Each call builds its own SimpleDateFormat
 * with the default locale, so no formatter is shared between calls.
 */
package com.melvovio.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtils {

    public DateFormatUtils() {
    }

    /**
     * Parses the text in the device's time zone, then re-formats it in UTC with the same pattern.
     * For example, 14:00 parsed in a zone at UTC+2 comes out as 12:00. If parsing fails, it
     * returns an empty string.
     */
    public static String parseToUtc(String dateOld, String formatOld) {

        SimpleDateFormat inputFormat = new SimpleDateFormat(formatOld, Locale.getDefault());
        Date date = null;
        String str = "";

        try {
            date = inputFormat.parse(dateOld);
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            str = inputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            str = "";
        }

        return str;
    }

    public static String formatUtc(Date date, String format) {

        SimpleDateFormat outputFormat = new SimpleDateFormat(format, Locale.getDefault());
        outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return outputFormat.format(date);
    }
}
