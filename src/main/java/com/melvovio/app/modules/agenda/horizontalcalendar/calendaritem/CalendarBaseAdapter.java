/*
 * Shares cell creation and selected-state drawing across the calendar's day adapters. Subclasses
 * supply getItem and a holder factory. This class inflates itemResId at a fixed width and turns
 * taps into onDayClicked calls. bindDay paints a cell from the HorizontalCalendar's selected
 * position, padding count, event days and display config. When the selection moves, the calendar
 * calls notifyItemChanged on the old and new cells so they are bound again.
 */
package com.melvovio.app.modules.agenda.horizontalcalendar.calendaritem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.modules.agenda.horizontalcalendar.HorizontalCalendar;
import com.melvovio.app.modules.agenda.horizontalcalendar.model.CalendarDisplayConfig;
import com.melvovio.app.modules.agenda.horizontalcalendar.utils.CalendarSelectionListener;

import java.util.Calendar;

/**
 * Base of the calendar's cell adapters: inflates the cell layout at a fixed width, reports taps to
 * the selection listener and draws the selected state.
 */
public abstract class CalendarBaseAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    private final int itemResId;
    protected final HorizontalCalendar calendarView;
    private final CalendarSelectionListener selectionListener;
    /**
     * Width in pixels given to each new holder; HorizontalCalendar computes it as the view width
     * divided by the number of days on screen.
     */
    private final int itemWidth;

    protected CalendarBaseAdapter(int itemResId, HorizontalCalendar calendarView, CalendarSelectionListener selectionListener, int itemWidth) {
        this.itemResId = itemResId;
        this.calendarView = calendarView;
        this.selectionListener = selectionListener;
        this.itemWidth = itemWidth;
    }

    public abstract T getItem(int position);

    protected abstract VH createViewHolder(View view, int itemWidth);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemResId, parent, false);
        // itemWidth goes to the subclass's holder factory, and the click listener keeps the holder
        // rather than a fixed position.
        final VH holder = createViewHolder(view, itemWidth);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the holder may since have been bound to
                // another cell. NO_POSITION means an adapter change is pending, so the tap is
                // dropped.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && selectionListener != null) {
                    selectionListener.onDayClicked(position);
                }
            }
        });
        return holder;
    }

    /**
     * Draws the cell as selected or not: selected text colour and a visible bar for the selected
     * day, the normal colour otherwise. Padding cells outside the range are hidden and days
     * without events are faded.
     */
    protected void bindDay(VH holder, T item, int position) {
        // For example, with 5 days on screen paddingDays is 2, so in a 9-cell list cells 0, 1, 7
        // and 8 are spacers. INVISIBLE keeps their width, which lets the end days reach the
        // centre.
        boolean padding = position < calendarView.paddingDays() || position >= getItemCount() - calendarView.paddingDays();
        holder.itemView.setVisibility(padding ? View.INVISIBLE : View.VISIBLE);
        boolean selected = position == calendarView.getSelectedPosition();
        holder.itemView.setSelected(selected);
        // Fading applies only when items are Calendar objects; the selected day stays fully opaque
        // even without events.
        if (item instanceof Calendar) {
            holder.itemView.setAlpha(selected || calendarView.hasEvents((Calendar) item) ? 1f : 0.4f);
        }
        if (holder instanceof CalendarItemHolder) {
            CalendarItemHolder dayHolder = (CalendarItemHolder) holder;
            CalendarDisplayConfig config = calendarView.getDisplayConfig();
            int textColor = selected ? config.getSelectedTextColor() : config.getTextColor();
            dayHolder.textTop.setTextColor(textColor);
            dayHolder.textMiddle.setTextColor(textColor);
            dayHolder.selectorView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
