/*
 * Builds one horizontal-calendar item per day, from startDate through endDate, plus paddingDays()
 * extra items before and after. The item count is fixed once in the constructor. getItem turns a
 * position back into a date by shifting a copy of startDate by (position - paddingDays). A full
 * bind sets the top and middle texts from the display config and then calls bindDay. A bind with a
 * non-empty payload list skips the texts and only calls bindDay.
 */
package com.melvovio.app.modules.agenda.horizontalcalendar.calendaritem;

import android.text.format.DateFormat;
import android.view.View;

import com.melvovio.app.modules.agenda.horizontalcalendar.HorizontalCalendar;
import com.melvovio.app.modules.agenda.horizontalcalendar.model.CalendarDisplayConfig;
import com.melvovio.app.modules.agenda.horizontalcalendar.utils.CalendarSelectionListener;
import com.melvovio.app.modules.agenda.horizontalcalendar.utils.CalendarUtils;
import com.melvovio.deutschepostag36783.R;

import java.util.Calendar;
import java.util.List;

public class CalendarDayAdapter extends CalendarBaseAdapter<CalendarItemHolder, Calendar>
{
    /**
     * The date shown at position paddingDays(). getItem clones it before adding days, so this
     * adapter never changes it.
     */
    private Calendar startDate;
    private int itemCount;

    public CalendarDayAdapter(HorizontalCalendar calendarView, Calendar startDate, Calendar endDate, CalendarSelectionListener listener, int dayWidth)
    {
        super(R.layout.hc_item_calendar, calendarView, listener, dayWidth);
        this.startDate = startDate;
        // Computed once, so the count does not follow later changes to the padding or to the end
        // date.
        this.itemCount = countDays(endDate);
    }

    // days in the range plus padding items on both sides
    private int countDays(Calendar endDate)
    {
        // If daysBetween gives 2 for a three-day span and paddingDays() is 2, the count is 2 + 1 +
        // 4 = 7 items.
        return CalendarUtils.daysBetween(startDate, endDate) + 1 + calendarView.paddingDays() * 2;
    }

    @Override
    public int getItemCount()
    {
        return itemCount;
    }

    @Override
    public Calendar getItem(int position) throws IndexOutOfBoundsException
    {
        if (position >= itemCount)
        {
            throw new IndexOutOfBoundsException();
        }

        // The clone keeps startDate unchanged. With padding 2, position 0 gives startDate minus 2
        // days and position 2 gives startDate. Calendar.add carries the shift across month and
        // year ends.
        Calendar ret = (Calendar)this.startDate.clone();
        ret.add(Calendar.DAY_OF_MONTH, position - calendarView.paddingDays());

        return ret;
    }

    @Override
    protected CalendarItemHolder createViewHolder(View view, int itemWidth)
    {
        CalendarItemHolder holder = new CalendarItemHolder(view);
        // Every item is at least the dayWidth passed to the constructor.
        holder.contentLayout.setMinimumWidth(itemWidth);

        return holder;
    }

    @Override
    public void onBindViewHolder(CalendarItemHolder holder, int position)
    {
        Calendar day = getItem(position);

        CalendarDisplayConfig displayConfig = calendarView.getDisplayConfig();

        // A null color leaves the selector's background as the layout defines it.
        Integer selectedColor = calendarView.getDisplayConfig().getSelectedColor();

        if (selectedColor != null)
            holder.selectorView.setBackgroundColor(selectedColor);

        holder.textMiddle.setText(DateFormat.format(displayConfig.getPrimaryPattern(), day));
        holder.textMiddle.setTextSize(displayConfig.getPrimaryTextSize());

        if (displayConfig.hasSecondaryText())
        {
            holder.textTop.setText(DateFormat.format(displayConfig.getSecondaryPattern(), day));
            holder.textTop.setTextSize(displayConfig.getSecondaryTextSize());
        }
        else
        {
            holder.textTop.setVisibility(View.GONE);
        }

        // The item view carries its own Calendar, so code holding only the view can recover the
        // day.
        holder.itemView.setTag(day);
        this.bindDay(holder, day, position);
    }

    @Override
    public void onBindViewHolder(CalendarItemHolder holder, int position, List<Object> payloads)
    {
        // An empty or null payload list means a full rebind. Any payload means only bindDay runs,
        // and the texts set earlier stay as they are.
        if (payloads == null || payloads.isEmpty())
        {
            onBindViewHolder(holder, position);
        }
        else
        {
            Calendar day = getItem(position);

            bindDay(holder, day, position);
        }
    }
}
