package com.melvovio.app.modules.agenda.horizontalcalendar.utils;

/**
 * Told by the day adapter which cell the user tapped.
 */
public interface CalendarSelectionListener {
    void onDayClicked(int position);
}
