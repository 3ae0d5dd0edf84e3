/*
 * Lists filter choices from ContentRecords in a RecyclerView, showing location names or coloured
 * track entries. Each row carries its record as the view tag and gets a FilterClickListener bound
 * to this adapter. The row whose labelKey value matches selectedValue is drawn in the navbar
 * colour and the rest in the text colour, so selectedValue and labelKey together decide the
 * highlight.
 */
package com.melvovio.app.modules.agenda;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter <FilterAdapter.FilterViewHolder>{


    /**
     * Set in onCreateViewHolder, which runs before any bind, and used for the default black track
     * colour.
     */
    private Context context;
    FilterObjectInf listener;
    /**
     * Location rows compare by "locationid" but display "locationname"; Track rows use "name" for
     * both; any other type leaves labelKey null.
     */
    public FilterAdapter(FilterObjectInf listener, ArrayList<ContentRecord> items, AgendaFragment2.FILTER_VIEW_TYPE type,String selectedFilter){
        this.items = items;
        this.listener=listener;
        viewType = type;
        if(viewType == AgendaFragment2.FILTER_VIEW_TYPE.Location){
            labelKey = "locationid";
        }else if(viewType == AgendaFragment2.FILTER_VIEW_TYPE.Track){
            labelKey = "name";
        }
        // With no preselection the first item's value is selected, so an empty items list throws
        // IndexOutOfBoundsException here.
        if(StringUtils.isBlank(selectedFilter)) {
            selectedValue = items.get(0).getText(labelKey);
        } else {
            selectedValue = selectedFilter;
        }
    }
    private ArrayList<ContentRecord> items;
    private AgendaFragment2.FILTER_VIEW_TYPE viewType;
    String selectedValue;
    String labelKey;
    @Override
    public int getItemCount() {
        return items.size();
    }

    RecyclerView recyclerView;
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        if(viewType == AgendaFragment2.FILTER_VIEW_TYPE.Location){
            holder.nameView.setText(items.get(position).getText("locationname"));
        }else{
            holder.nameView.setText(items.get(position).getText(labelKey));
        }
        holder.itemView.setTag(items.get(position));
        holder.itemView.setOnClickListener(new FilterClickListener(this));
        if(viewType == AgendaFragment2.FILTER_VIEW_TYPE.Track){
            holder.circleView.setVisibility(View.VISIBLE);
            // The circle's drawable must be a layer list whose track_circle layer is a
            // GradientDrawable, or these casts throw ClassCastException.
            GradientDrawable drawable = (GradientDrawable) ((LayerDrawable)holder.circleView.getDrawable()).findDrawableByLayerId(R.id.track_circle);
            if(!StringUtils.isBlank(items.get(position).getText("color"))){
                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException on a string it cannot read.
                drawable.setColor(Color.parseColor(items.get(position).getText("color")));
            }else{
                drawable.setColor(ContextCompat.getColor(context,R.color.black));
            }
        }else{
            holder.circleView.setVisibility(View.GONE);
        }
        // Both branches set the colour, so a recycled row never keeps an earlier highlight; the
        // match ignores case.
        if(!StringUtils.isBlank(selectedValue) && selectedValue.equalsIgnoreCase(items.get(position).getText(labelKey))){
            ViewStyler.setTextViewColor(R.id.tv_filter_item_name, ThemeColors.getColor("navbarColor"),holder.itemView);
        }else{
            ViewStyler.setTextViewColor(R.id.tv_filter_item_name, ThemeColors.getColor("textcolor"),holder.itemView);
        }
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = null;
            // One layout serves every view type.
            v= LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_name_item, parent, false);
        return new FilterViewHolder(v);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView circleView;
        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_filter_item_name);
            circleView = itemView.findViewById(R.id.iv_track_circle);
            // New rows start in the plain text colour until binding decides on the highlight.
            ViewStyler.setTextViewColor(R.id.tv_filter_item_name, ThemeColors.getColor("textcolor"),itemView);


        }
    }
    /**
     * Implemented by the owner to receive the record the user picked.
     */
    interface FilterObjectInf{
         void onFilterSelected(ContentRecord record);
    }
}
