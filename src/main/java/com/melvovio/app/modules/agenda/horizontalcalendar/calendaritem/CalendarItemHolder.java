/*
 * Holds the four views of one calendar day item, looked up by id once at creation so binding never
 * searches the layout. The adapter sets the minimum width of contentLayout and the color of
 * selectorView.
 */
package com.melvovio.app.modules.agenda.horizontalcalendar.calendaritem;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.deutschepostag36783.R;

class CalendarItemHolder extends RecyclerView.ViewHolder
{
    TextView textTop;
    TextView textMiddle;
    View contentLayout;
    View selectorView;

    CalendarItemHolder(View itemView)
    {
        super(itemView);
        textTop = (TextView)itemView.findViewById(R.id.hc_text_top);
        textMiddle = (TextView)itemView.findViewById(R.id.hc_text_middle);
        contentLayout = itemView.findViewById(R.id.hc_layoutContent);
        selectorView = itemView.findViewById(R.id.hc_selector);
    }
}
