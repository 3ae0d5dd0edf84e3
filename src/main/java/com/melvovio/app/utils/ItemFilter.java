/*
 * Filters a SelectableListAdapter's allItems by a lowercased query and replaces the adapter's
 * shown items with the result. performFiltering keeps ListItem entries whose title or subtitle
 * contains the query, keeps all other entries, and then drops String headers that are not directly
 * followed by a ListItem. publishResults clears the adapter, adds the kept entries and notifies
 * it. A null or empty query brings back allItems unfiltered.
 */
package com.melvovio.app.utils;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

class ItemFilter extends Filter {

    final SelectableListAdapter adapter;

    ItemFilter(SelectableListAdapter parent) {
        super();
        adapter = parent;
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {

        String filterString = charSequence == null ? null : charSequence.toString().toLowerCase();

        FilterResults results = new FilterResults();

        final List<Object> filteredObjects = new ArrayList<>();
        final List<Object> filteredObjectsFromHeaderFiltering;

        // Set when any query character is above 127. Titles go through StringNormalizer.normalize
        // only for all-ASCII queries; the query and the subtitles are never normalized.
        boolean nonansi = false;

        if (filterString != null && filterString.toString().length() > 0) {
            for (int i = 0, l = filterString.length(); i < l; i++) {
                if (filterString.charAt(i) > 127) {
                    nonansi = true;
                }
            }

            filteredObjectsFromHeaderFiltering = new ArrayList<>();
            // iterates through all the object
            int adapterSize = adapter.allItems.size();
            for (int i = 0; i < adapterSize; i++) {
                // Matches the exact class, so subclasses of ListItem, like headers and other
                // objects, pass this first stage untouched.
                if (adapter.allItems.get(i).getClass() == ListItem.class) {

                    ListItem item = (ListItem) adapter.allItems.get(i);
                    String itemName = item.getTitle().toLowerCase();
                    if (!nonansi) {
                        itemName = StringNormalizer.normalize(itemName);
                    }
                    // match against the title or the subtitle
                    if (itemName.contains(filterString) || (item.getSubtitle() != null && item.getSubtitle().toLowerCase().contains(filterString))) {
                        filteredObjectsFromHeaderFiltering.add(item);
                    }
                } else {
                    filteredObjectsFromHeaderFiltering.add(adapter.allItems.get(i));
                }
            }

            // keep a header only when an item follows it
            adapterSize = filteredObjectsFromHeaderFiltering.size();
            // Example: ["A", x, "B", y] with only y matching becomes ["A", "B", y] after the first
            // pass, then ["B", y], because "A" is followed by a String. A header in the last
            // position is always dropped.
            for (int i = 0; i < adapterSize; i++) {
                if (filteredObjectsFromHeaderFiltering.get(i).getClass() == String.class) {
                    if ((i + 1) < adapterSize && filteredObjectsFromHeaderFiltering.get(i + 1).getClass() == ListItem.class) {
                        filteredObjects.add(filteredObjectsFromHeaderFiltering.get(i));
                    }
                } else {
                    filteredObjects.add(filteredObjectsFromHeaderFiltering.get(i));
                }
            }

            results.count = filteredObjects.size();
            results.values = filteredObjects;
        } else {
            results.count = adapter.allItems.size();
            // Hands back the adapter's own allItems list, not a copy.
            results.values = adapter.allItems;
        }

        return results;

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        List<Object> filteredData;
        filteredData = (List<Object>) results.values;

        adapter.clear();
        adapter.addAll(filteredData);

        adapter.notifyDataSetChanged();
    }

}
