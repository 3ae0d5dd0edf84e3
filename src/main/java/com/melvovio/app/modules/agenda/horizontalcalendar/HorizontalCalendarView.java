/*
 * A plain RecyclerView subclass with the three standard view constructors, so it can be inflated
 * from layout XML. HorizontalCalendar finds it by id and sets its layout manager, adapter and
 * scrolling.
 */
package com.melvovio.app.modules.agenda.horizontalcalendar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The horizontally scrolling list of day cells that a HorizontalCalendar drives.
 */
public class HorizontalCalendarView extends RecyclerView {

    public HorizontalCalendarView(Context context) {
        super(context);
    }

    public HorizontalCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalCalendarView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
