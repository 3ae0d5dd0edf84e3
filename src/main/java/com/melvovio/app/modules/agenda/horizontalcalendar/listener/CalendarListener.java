package com.melvovio.app.modules.agenda.horizontalcalendar.listener;

import java.util.Calendar;

/**
 * Receives the horizontal calendar's selection events.
 */
public abstract class CalendarListener {

    /**
     * A day was selected, by a tap or by selectDate/selectToday; position is its cell in the
     * calendar's list.
     */
    public abstract void onMonthChanged(Calendar date, int position);

    /**
     * The requested day lies outside the calendar's range, so no day is selected any more.
     */
    public abstract void onReset();
}
