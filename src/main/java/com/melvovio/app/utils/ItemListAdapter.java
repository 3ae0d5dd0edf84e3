/*
 * Adapts a mixed list for a ListView. ListItem entries are drawn into rows inflated from the given
 * layout, which fill a title, three subtitle views and an icon. Any other object becomes an empty
 * placeholder view. Reporting two view types means a placeholder is never handed back as a
 * recycled ListItem row.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ItemListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Entries may be of any type, but only ListItem entries produce visible content.
     */
    private List<Object> items;
    private int layoutId;

    public ItemListAdapter(Context context, List<Object> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    /**
     * Views that are absent from the layout come in as null and are skipped, so a layout may leave
     * any of them out. Visibility is set in both branches because a recycled row keeps its earlier
     * state.
     */
    private void setTextOrHide(TextView view, String value) {
        if (view != null) {
            if (value == null) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setText(value);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must return 0 or 1, which stays below the count of 2 from getViewTypeCount.
        return items.get(position) instanceof ListItem ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates only when there is no recycled row. Passing no parent means the parent's layout
        // params are not applied to the row root.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutId, null);
        }

        // Views are looked up on every call, and an id missing from the layout gives null, which
        // later code tolerates.
        TextView title = ((TextView) convertView.findViewById(com.melvovio.deutschepostag36783.R.id.text));
        TextView sub1 = ((TextView) convertView.findViewById(com.melvovio.deutschepostag36783.R.id.sub1));
        TextView sub2 = ((TextView) convertView.findViewById(com.melvovio.deutschepostag36783.R.id.sub2));
        TextView sub3 = ((TextView) convertView.findViewById(com.melvovio.deutschepostag36783.R.id.sub3));

        ImageView image = ((ImageView) convertView.findViewById(com.melvovio.deutschepostag36783.R.id.icon));

        Object obj = items.get(position);

        if (obj instanceof ListItem) {
            ListItem item = (ListItem) obj;

            setTextOrHide(title, item.getTitle());
            setTextOrHide(sub1, item.getSub1());
            setTextOrHide(sub2, item.getSub2());
            setTextOrHide(sub3, item.getSub3());


            if (image != null) {
                // Clears the drawable left over from a recycled row before deciding whether a new
                // one is shown.
                image.setImageDrawable(null);
                if (item.getImageUrl() == null) {
                    image.setVisibility(View.GONE);
                } else {
                    image.setVisibility(View.VISIBLE);
                    ImageUtil.showImage(image, item.getImageUrl());
                }
            }

            return convertView;
        }

        // Placeholder rows are built fresh on each call, and any recycled view is ignored.
        return new View(context);
    }
}
