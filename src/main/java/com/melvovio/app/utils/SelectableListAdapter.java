/*
 * Adapts a mixed list for display: ListItem entries become rows with a title, subtitles, an image
 * or initials, and a checkbox when the item's info contains "childcount:0"; String entries become
 * separator headers; anything else becomes an empty View. Selection is kept as a list of item ids
 * in selectedKeys. Each checkbox gets a CheckChangedListener that updates that list and the row
 * background, then passes the whole list to the registered listener. setSelectedKeys replaces the
 * list and redraws every row from it.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

public class SelectableListAdapter extends ArrayAdapter<Object>{
    /**
     * May be null; CheckChangedListener checks it before calling it.
     */
    protected onCheckboxClickListener listener;
    protected boolean compact;
    /**
     * Overwritten on each inflation, so it only holds the layout chosen last.
     */
    protected int layoutId;
    protected int textColor = ThemeColors.getThemeColor("textcolor");
    /**
     * 0 shows an item's image; any other value shows the title's initials in its place.
     */
    protected int initialsMode = 0;
    /**
     * setSelectedKeys stores the caller's list itself, and CheckChangedListener adds to and
     * removes from it in place, so the caller sees those changes.
     */
    protected List<String> selectedKeys = new ArrayList<String>();
    /**
     * A copy of the items taken at construction; later changes to the adapter's items do not reach
     * it.
     */
    List<Object> allItems = new ArrayList<>();

    public interface onCheckboxClickListener {
        void onSelectionChanged(List<String> selectedKeys);
    }

    public void setSelectedKeys(List<String> selectedKeys) {
        this.selectedKeys = selectedKeys;
        notifyDataSetChanged();
    }


    public SelectableListAdapter(Context context, List<Object> items, onCheckboxClickListener listener, boolean compact) {
        // Uses initialsMode 0, so rows show images rather than initials.
        this(context, items, 0, listener, compact);
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new ItemFilter over this adapter.
        Filter filter = new ItemFilter(this);
        return filter;
    }

    public SelectableListAdapter(Context context, List<Object> items, int initialsmode, onCheckboxClickListener listener, boolean compact) {
        // Resource id 0 is passed because getView inflates its own layouts.
        super(context, 0, items);
        this.initialsMode = initialsmode;
        this.listener = listener;
        this.compact = compact;
        allItems.addAll(items);
    }

    /**
     * Built anew on every getView call and never stored in the view's tag, since the tag holds the
     * "tlo" or "sep" marker.
     */
    private static class Holder {
        TextView title;
        TextView initial;
        TextView subtitle1;
        TextView subtitle2;
        ImageView icon;
        CheckBox checkBox;
    }

    /**
     * A null string hides the view, and a non-null string shows it again, so a view reused after a
     * null is visible once more.
     */
    protected void bindText(TextView tv, String str) {
        if (str == null)
            tv.setVisibility(View.GONE);
        else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(str);
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        Holder holder;

        Object o = getItem(position);

        if (o instanceof ListItem) {

            final ListItem li = (ListItem) o;

            // A row is inflated only when there is no usable recycled view. A recycled "tlo" row
            // whose checkbox presence does not match the item is inflated anew.
            if (null == v || null == v.getTag() || !v.getTag().equals("tlo")
                    || (v.findViewById(R.id.checkbox) != null) != li.info.contains("childcount:0")) {

                if(li.info.contains("childcount:0")) {
                    layoutId = R.layout.cell_tcobject_checkbox;
                }
                else {
                    layoutId = R.layout.cell_tcobject;
                }

                // Inflated without a parent, so the root layout params of the cell are not
                // applied.
                v = LayoutInflater.from(getContext()).inflate(
                        layoutId, null);

                TextView tvTitle = (TextView) v.findViewById(R.id.text);
                TextView tvInit = (TextView) v.findViewById(R.id.initial);
                TextView tvSub1 = (TextView) v.findViewById(R.id.sub1);
                TextView tvSub2 = (TextView) v.findViewById(R.id.sub2);

                ViewHelper.applyTextFont(tvTitle);
                ViewHelper.applyTextFont(tvInit);
                ViewHelper.applyTextFont(tvSub1);
                ViewHelper.applyTextFont(tvSub2);

                // Marks the row as a reusable item row for the check above; separators are tagged
                // "sep" and never reused.
                v.setTag("tlo");
            }

            holder = new Holder();

            holder.title = ((TextView) v.findViewById(R.id.text));
            holder.initial = ((TextView) v.findViewById(R.id.initial));
            holder.subtitle1 = ((TextView) v.findViewById(R.id.sub1));
            holder.subtitle2 = ((TextView) v.findViewById(R.id.sub2));
            holder.icon = ((ImageView) v.findViewById(R.id.icon));
            holder.checkBox = ((CheckBox) v.findViewById(R.id.checkbox));

            // Colors and background are reset on every bind because a recycled row may still carry
            // the highlight of another item.
            holder.title.setTextColor(textColor);
            holder.subtitle1.setTextColor(textColor);
            holder.subtitle2.setTextColor(textColor);
            v.setBackgroundColor(Color.TRANSPARENT);

            bindText(holder.title, li.getTitle());
            bindText(holder.subtitle1, li.getSubtitle1());
            bindText(holder.subtitle2, li.getSubtitle2());

            // Icon visibility is set again below, so an item with an image still shows its icon or
            // initials in compact mode.
            if (compact) {
                holder.initial.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.subtitle1.setVisibility(View.GONE);
                holder.subtitle2.setVisibility(View.GONE);
            }

            // The icon shows the item's image when initialsMode is 0; a non-zero initialsMode shows
            // the title's initials instead.
            holder.icon.setVisibility(View.GONE);

            if(li.getImage() != null) {
                holder.icon.setVisibility(View.VISIBLE);

                if (holder.initial != null)
                    holder.initial.setVisibility(View.GONE);
                if (initialsMode == 0)
                    holder.icon.setVisibility(View.VISIBLE);
                else {
                    // show the initials of the title instead of the image
                    holder.icon.setVisibility(View.GONE);
                    holder.initial.setVisibility(View.VISIBLE);

                    // Initials are the first letter of the first one or two space-separated words,
                    // e.g. "john smith" gives "JS". An empty word contributes no letter.
                    String[] name = li.getTitle().split(" ", -1);
                    // Because of the -1 limit, " smith" splits into "" and "smith", which gives
                    // "S", and "john " gives "J".
                    String init = (name[0].length() > 0 ? name[0].substring(0, 1) : "")
                            + (name.length > 1 && name[1].length() > 0 ? name[1].substring(
                            0, 1) : "");

                    init = init.toUpperCase();
                    holder.initial.setText(init);
                }

                // An empty image string skips loading; the icon size passed on is taken from the
                // icon's layout params.
                if (!li.getImage().equals("")) {
                    final int imageHeight = holder.icon.getLayoutParams().height;
                    final int imageWidth = holder.icon.getLayoutParams().width;

                    ImageUtil.displayImage(holder.icon, li.getImage(), imageHeight, imageWidth);
                }
            }

            if (holder.checkBox != null) {
                // The listener is replaced before setChecked, so the change on a recycled checkbox
                // is reported for this item's key. That key's selection already matches the new
                // state, so nothing is added or removed, but the listener is still notified if the
                // state changes.
                holder.checkBox.setOnCheckedChangeListener(new CheckChangedListener(li.getId(), v));

                if (selectedKeys.contains(li.getId())) {
                    // The same highlight color that CheckChangedListener applies when a box is
                    // checked.
                    v.setBackgroundColor(Color.parseColor("#ff00ddff"));
                    holder.checkBox.setChecked(true);
                } else {
                    v.setBackgroundColor(Color.TRANSPARENT);
                    holder.checkBox.setChecked(false);
                }
            }
        }
        else if (o.getClass() == String.class) {

            final LayoutInflater vi = LayoutInflater.from(getContext());

            final View view = vi.inflate(
                    R.layout.separator, parent, false);
            final TextView tvSep = (TextView) view
                    .findViewById(R.id.text);
            view.setTag("sep");

            ViewHelper.applyTextFont(tvSep);
            tvSep.setBackgroundColor(ThemeColors.getThemeColor("seperatorBackgroundColor"));
            tvSep.setTextColor(ThemeColors.getThemeColor("separatorTextColor"));
            tvSep.setText((String) o);
            return view;
        }
        else {
            // Any other item type gets an empty View, so nothing is drawn for it.
            return new View(getContext());
        }


        return v;
    }

    protected class CheckChangedListener implements CompoundButton.OnCheckedChangeListener {
        String key;
        View row;

        public CheckChangedListener(String k, View r) {
            key = k;
            row = r;
        }
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The guards keep a key from being added twice and remove only a key that is present.
            if (isChecked && !selectedKeys.contains(key)) {
                selectedKeys.add(key);
                row.setBackgroundColor(Color.parseColor("#ff00ddff"));
            } else if (!isChecked && selectedKeys.contains(key)) {
                selectedKeys.remove(key);
                row.setBackgroundColor(Color.TRANSPARENT);
            }

            // The listener receives the live selectedKeys list, not a copy.
            if (listener != null)
                listener.onSelectionChanged(selectedKeys);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to ArrayAdapter; setSelectedKeys relies on it to redraw the rows.
        super.notifyDataSetChanged();
    }
}
