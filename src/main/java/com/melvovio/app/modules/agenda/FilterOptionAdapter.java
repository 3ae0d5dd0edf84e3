/*
 * Shows a list of filter choices (ContentRecords with id and name), as switch rows for the Topic
 * filter and as checkbox rows for every other filter type. The selection is kept in selectedItems,
 * an id-to-name map that starts with every item selected. A tap on a switch, a checkbox or a whole
 * checkbox row updates the map, hands that same map to the listener, then rebinds all rows so
 * their checked state and dimming follow it. At least one entry must stay selected: an attempt to
 * remove the last one is undone and a toast is shown.
 */
package com.melvovio.app.modules.agenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FilterOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    ArrayList<ContentRecord> items = new ArrayList<>();
    /**
     * Receives the live selection map after every accepted change; this adapter always passes true
     * as the flag.
     */
    interface FilterNamesInf {
        void setSelection(LinkedHashMap<String, String> names, boolean st);
    }
    private FilterNamesInf listener;
    private AgendaFragment2.FILTER_VIEW_TYPE filterType;
    private RecyclerView recyclerView;
    /**
     * Codes that getItemViewType returns and onCreateViewHolder and onBindViewHolder switch on.
     */
    private final int VIEW_TYPE_TOPIC = 0, VIEW_TYPE_TIMELINE = 1;
    /**
     * The row view inflated most recently by onCreateViewHolder; each new holder overwrites it.
     */
    private View itemView;
    /**
     * Maps item id to name; LinkedHashMap keeps insertion order, so entries start in list order
     * and newly selected ids are appended at the end.
     */
    private LinkedHashMap<String, String>selectedItems = new LinkedHashMap<>();
    /**
     * Captured in onCreateViewHolder and used for the toasts, so it is set once any row has been
     * created.
     */
    private Context context;

    /**
     * Every item starts selected; items that share an id collapse into one entry, and the later
     * name wins.
     */
    public FilterOptionAdapter(ArrayList<ContentRecord> items, FilterNamesInf listener, AgendaFragment2.FILTER_VIEW_TYPE filterType) {
        this.items = items;
        this.listener = listener;
        this.filterType = filterType;
        for (ContentRecord cr : this.items){
            selectedItems.put(cr.getText("id"), cr.getText("name"));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Depends only on the filter type, so all rows of one adapter share one layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (filterType == AgendaFragment2.FILTER_VIEW_TYPE.Topic)
            return VIEW_TYPE_TOPIC;
        else
            return VIEW_TYPE_TIMELINE;
    }

    /**
     * Rows are routed here by setOnClickListener(this) in onBindViewHolder, and the view's tag
     * holds its ContentRecord. When this runs, the switch already shows its new state, so
     * isChecked tells whether the user turned it on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_topic:
                boolean st = false;
                Switch swich = null;
                if (v instanceof Switch) {
                    swich = (Switch) v;
                    st = swich.isChecked();
                }
                ContentRecord tag = (ContentRecord) v.getTag();
                String key = tag.getText("id");
                // Example: with {a, b} selected, turning b off removes it; turning a off then
                // finds a single entry, so the switch is set back on and the method returns
                // without calling the listener.
                if (st) {
                    if (selectedItems.get(key) == null) {
                        selectedItems.put(key, tag.getText("name"));
                    }
                } else {
                    if (selectedItems.get(key) != null) {
                        if (selectedItems.size() > 1) {
                            selectedItems.remove(key);
                        } else {
                            swich.setChecked(true);
                            Toast.makeText(context, ThemeColors.getString("agenda_label_one_should_be_selected"), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                listener.setSelection(selectedItems, true);
                // Rebinding every row refreshes each title's alpha: 1 when selected, 0.5
                // otherwise.
                notifyDataSetChanged();
                break;
            // Checkbox rows go through toggleSelection, which applies the same rule.
            case R.id.check_box_session_group:
               toggleSelection(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Holder for the checkbox rows used by every filter type except Topic.
     */
    class FilterViewHolderTimeLine extends RecyclerView.ViewHolder{
        final FilterOptionAdapter filterAdapter = FilterOptionAdapter.this;
        private CheckBox checkBox;
        public FilterViewHolderTimeLine(View itemView) {
            super(itemView);
            checkBox =  (CheckBox)itemView.findViewById(R.id.check_box_session_group);
            checkBox.setTextColor(ThemeColors.getColor("textcolor"));
            // A tap anywhere on the row toggles the checkbox and is then passed on as a tap on
            // the checkbox.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle must come first, because toggleSelection reads isChecked to
                    // decide between adding and removing.
                    checkBox.toggle();
                    toggleSelection(checkBox);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case VIEW_TYPE_TOPIC:
                itemView = inflater.inflate(R.layout.agenda_topic_item, parent, false);
                holder = new FilterViewHolder(itemView);

                break;
            case VIEW_TYPE_TIMELINE:
                itemView = inflater.inflate(R.layout.agenda_timeline_topic_item, parent, false);
                holder = new FilterViewHolderTimeLine(itemView);
                break;
        }
        // Stays null for any other view type, but getItemViewType returns only the two codes
        // handled here.
        return holder;
    }

    /**
     * Applies the switch branch's add/remove rule to checkboxes. A view that is not a CheckBox
     * reads as unchecked and so takes the removal path.
     */
    void toggleSelection(View v) {
        boolean st = false;
        CheckBox checkBox = null;
        if (v instanceof CheckBox) {
            checkBox = (CheckBox) v;
            st = checkBox.isChecked();
        }
        ContentRecord tag = (ContentRecord)v.getTag();
        String key = tag.getText("id");
        if (st) {
            if (selectedItems.get(key) == null) {
                selectedItems.put(key, tag.getText("name"));
            }
        } else {
            if (selectedItems.get(key) != null) {
                if (selectedItems.size() > 1) {
                    selectedItems.remove(key);
                } else {
                    if (checkBox != null) {
                        checkBox.setChecked(true);
                    }
                    Toast.makeText(context, ThemeColors.getString("agenda_label_one_should_be_selected"), Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
        listener.setSelection(selectedItems, true);
        notifyDataSetChanged();
    }

    /**
     * Reads selectedItems on every bind, so after notifyDataSetChanged each row's checked state
     * matches the map, and unselected checkboxes are drawn at half opacity.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_TIMELINE:
                FilterViewHolderTimeLine vh = (FilterViewHolderTimeLine) holder;
                vh.checkBox.setText(items.get(position).getText("name"));
                // The click handlers read this record back to get the id and name.
                vh.checkBox.setTag(items.get(position));
                vh.checkBox.setOnClickListener(this);
                if(selectedItems.get(items.get(position).getText("id"))!=null) {
                    vh.checkBox.setChecked(true);
                    vh.checkBox.setAlpha(1);
                }else{
                    vh.checkBox.setChecked(false);
                    vh.checkBox.setAlpha(0.5f);
                }
                break;
            case VIEW_TYPE_TOPIC:
                FilterViewHolder vh1 = (FilterViewHolder) holder;
                vh1.toggle.setTag(items.get(position));
                vh1.toggle.setOnClickListener(this);
                vh1.title.setText(items.get(position).getText("name"));
                if (selectedItems.get(items.get(position).getText("id")) != null) {
                    vh1.toggle.setChecked(true);
                    vh1.title.setAlpha(1);
                }else{
                    vh1.toggle.setChecked(false);
                    vh1.title.setAlpha(0.5f);
                }
                break;
        }
    }

    /**
     * Holder for the Topic switch rows; it also colours header_text in the row with
     * separatorTextColor through ViewHelper.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private Switch toggle;
        public FilterViewHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.text_view_topic_name);
            toggle = (Switch)itemView.findViewById(R.id.switch_topic);
            ViewHelper.setTextViewColor(R.id.header_text, ThemeColors.getColor("separatorTextColor"), itemView);
        }
    }
}
