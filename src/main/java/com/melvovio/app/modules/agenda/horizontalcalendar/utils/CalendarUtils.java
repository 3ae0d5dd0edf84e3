package com.melvovio.app.modules.agenda.horizontalcalendar.utils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Date arithmetic for the horizontal calendar.
 */
public class CalendarUtils {

    /**
     * Whole days from startDate to endDate, counted on the calendar dates only (the time of day is
     * ignored), e.g. 1 to 3 January gives 2. Negative when endDate is before startDate.
     */
    public static int daysBetween(Calendar startDate, Calendar endDate) {
        Calendar start = atMidnight(startDate);
        Calendar end = atMidnight(endDate);
        // Midnight to midnight, offset by the zone so a daylight saving change does not cut a day.
        long startMillis = start.getTimeInMillis() + start.get(Calendar.ZONE_OFFSET) + start.get(Calendar.DST_OFFSET);
        long endMillis = end.getTimeInMillis() + end.get(Calendar.ZONE_OFFSET) + end.get(Calendar.DST_OFFSET);
        return (int) TimeUnit.MILLISECONDS.toDays(endMillis - startMillis);
    }

    /** True when both calendars fall on the same calendar date. */
    public static boolean isSameDate(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    private static Calendar atMidnight(Calendar day) {
        Calendar copy = (Calendar) day.clone();
        copy.set(Calendar.HOUR_OF_DAY, 0);
        copy.set(Calendar.MINUTE, 0);
        copy.set(Calendar.SECOND, 0);
        copy.set(Calendar.MILLISECOND, 0);
        return copy;
    }
}
