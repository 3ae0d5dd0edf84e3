package com.melvovio.app.modules.agenda.horizontalcalendar;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melvovio.app.modules.agenda.horizontalcalendar.calendaritem.CalendarDayAdapter;
import com.melvovio.app.modules.agenda.horizontalcalendar.listener.CalendarListener;
import com.melvovio.app.modules.agenda.horizontalcalendar.model.CalendarDisplayConfig;
import com.melvovio.app.modules.agenda.horizontalcalendar.utils.CalendarSelectionListener;
import com.melvovio.app.modules.agenda.horizontalcalendar.utils.CalendarUtils;

import java.util.Calendar;

/**
 * A one-line calendar: a HorizontalCalendarView showing the days from a start to an end date, a
 * fixed number of days at a time, with one selected day kept in the centre. Selections go to the
 * CalendarListener.
 */
public class HorizontalCalendar implements CalendarSelectionListener {
    private final HorizontalCalendarView calendarView;
    private final Calendar startDate;
    private final Calendar endDate;
    private final int numberOfDatesOnScreen;
    private final CalendarDisplayConfig displayConfig;
    private final Calendar[] events;
    private final CalendarDayAdapter adapter;
    private CalendarListener calendarListener;
    private int selectedPosition = -1;

    private HorizontalCalendar(Builder builder) {
        this.calendarView = builder.rootView.findViewById(builder.viewId);
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        this.numberOfDatesOnScreen = builder.numberOfDatesOnScreen;
        this.displayConfig = builder.displayConfig != null ? builder.displayConfig
                : new CalendarDisplayConfig("dd", 24f, true, "EEE", 14f, Color.LTGRAY, Color.BLACK, null);
        this.events = builder.events != null ? builder.events : new Calendar[0];

        int width = calendarView.getWidth() > 0 ? calendarView.getWidth()
                : calendarView.getResources().getDisplayMetrics().widthPixels;
        int dayWidth = width / numberOfDatesOnScreen;
        calendarView.setLayoutManager(new LinearLayoutManager(calendarView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        calendarView.setHasFixedSize(true);
        adapter = new CalendarDayAdapter(this, startDate, endDate, this, dayWidth);
        calendarView.setAdapter(adapter);

        if (builder.selectedPosition >= 0) {
            selectedPosition = builder.selectedPosition;
        } else {
            Calendar selected = builder.selectedDate != null ? builder.selectedDate : Calendar.getInstance();
            selectedPosition = positionOf(selected);
        }
        if (selectedPosition >= 0) {
            centerOn(selectedPosition);
        }
    }

    /** Cells added before the first and after the last day so those days can reach the centre. */
    public int paddingDays() {
        return numberOfDatesOnScreen / 2;
    }

    public CalendarDisplayConfig getDisplayConfig() {
        return displayConfig;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** True when the day is one of the event days given to the builder. */
    public boolean hasEvents(Calendar day) {
        for (Calendar event : events) {
            if (event != null && CalendarUtils.isSameDate(event, day)) {
                return true;
            }
        }
        return false;
    }

    public void setCalendarListener(CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    /**
     * Selects the given day and scrolls it to the centre, at once when immediate is true and
     * smoothly otherwise. A day outside the range clears the selection.
     */
    public void selectDate(Calendar date, boolean immediate) {
        int position = positionOf(date);
        if (position < 0) {
            int old = selectedPosition;
            selectedPosition = -1;
            if (old >= 0) {
                adapter.notifyItemChanged(old, "selection");
            }
            if (calendarListener != null) {
                calendarListener.onReset();
            }
            return;
        }
        select(position, immediate);
    }

    public void selectToday(boolean immediate) {
        selectDate(Calendar.getInstance(), immediate);
    }

    @Override
    public void onDayClicked(int position) {
        if (position < paddingDays() || position >= adapter.getItemCount() - paddingDays()) {
            return;
        }
        select(position, false);
    }

    private void select(int position, boolean immediate) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) {
            adapter.notifyItemChanged(old, "selection");
        }
        adapter.notifyItemChanged(position, "selection");
        if (immediate) {
            centerOn(position);
        } else {
            calendarView.smoothScrollToPosition(position > old ? position + paddingDays() : Math.max(0, position - paddingDays()));
        }
        if (calendarListener != null) {
            calendarListener.onMonthChanged(adapter.getItem(position), position);
        }
    }

    /** Cell of the day, or -1 when it lies outside the range. */
    private int positionOf(Calendar day) {
        if (CalendarUtils.daysBetween(startDate, day) < 0 || CalendarUtils.daysBetween(day, endDate) < 0) {
            return -1;
        }
        return CalendarUtils.daysBetween(startDate, day) + paddingDays();
    }

    private void centerOn(int position) {
        // The first visible cell is the one paddingDays() before the selected one.
        ((LinearLayoutManager) calendarView.getLayoutManager())
                .scrollToPositionWithOffset(Math.max(0, position - paddingDays()), 0);
    }

    public static class Builder {
        final View rootView;
        final int viewId;
        Calendar startDate;
        Calendar endDate;
        int numberOfDatesOnScreen = 5;
        CalendarDisplayConfig displayConfig;
        Calendar selectedDate;
        Calendar[] events;
        int selectedPosition = -1;

        /** rootView holds the HorizontalCalendarView with the id viewId. */
        public Builder(View rootView, int viewId) {
            this.rootView = rootView;
            this.viewId = viewId;
        }

        /** First and last day shown, both included. */
        public Builder setRange(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /** How many days are visible at once. */
        public Builder setDays(int numberOfDatesOnScreen) {
            this.numberOfDatesOnScreen = numberOfDatesOnScreen;
            return this;
        }

        public CalendarConfig createConfig() {
            return new CalendarConfig(this);
        }

        /** The day selected when the calendar is built. */
        public Builder setSelectedDate(Calendar date) {
            this.selectedDate = date;
            return this;
        }

        /** Days that have something on; the other days are drawn faded. */
        public Builder setEvents(Calendar[] events) {
            this.events = events;
            return this;
        }

        /** A cell to select instead of the selected date; -1 keeps the date. */
        public Builder setSelectedPosition(int position) {
            this.selectedPosition = position;
            return this;
        }

        /** Needs setRange first. */
        public HorizontalCalendar build() {
            if (startDate == null || endDate == null) {
                throw new IllegalStateException("The calendar range is not set");
            }
            return new HorizontalCalendar(this);
        }
    }
}
