/*
 * Responds to month changes in the horizontal calendar. It shows the month and year in upper case,
 * stores the month's date as a yyyy-MM-dd filter, clears the session and refreshes the owner's
 * pager. Reset does nothing.
 */
package com.melvovio.app.modules.agenda;

import android.text.format.DateFormat;

import com.melvovio.app.modules.agenda.horizontalcalendar.listener.CalendarListener;

import java.util.Calendar;

class CalendarMonthListener extends CalendarListener {
    final AgendaFragment2 owner;

    CalendarMonthListener(AgendaFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onMonthChanged(Calendar month, int i) {
        DateFormat.format("EEE, MMM d, yyyy", month).toString();
        owner.monthYearText.setText(DateFormat.format("MMMM yyyy", month).toString().toUpperCase());
        owner.filterId = DateFormat.format("yyyy-MM-dd", month).toString();
        owner.onSessionChanged("", "");
        owner.refreshPager();
    }
}
