/*
 * Shows a list built from a query in the fragment arguments and opens a detail screen when a row
 * is tapped. onCreateView inflates the root view once and reuses it when the fragment's view is
 * recreated. onActivityCreated builds the adapter only on the first pass, so a reused view keeps
 * its existing list. Each row's link has the form type:id, and the type picks the detail screen.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvovio.app.AbstractListActivity;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.ListItem;
import com.melvovio.app.utils.ListParser;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.views.SearchMenuController;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;

public class ObjectListFragment extends AbstractListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place while the base class runs its
        // own onCreate.
        isFragment(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A reused root view already has its adapter, so the list is not rebuilt.
        if (viewReused) return;

        Bundle b = getArguments();
        String query = b.getString("query");
        String title = b.getString("text");
        String sub1 = b.getString("sub1");
        String sub2 = b.getString("sub2");
        String image = b.getString("image");
        // Both ints default to 0 when absent from the arguments.
        int placeholder = b.getInt("defaultimage");
        int layout = b.getInt("layout");

        // Build the list items from the query passed in the arguments
        ArrayList<Object> data = ListParser.parse(query, new ListParser.TCListHelperObject(title, sub1, sub2, image, true), true);

        ListItem.TCListObjectAdapter adapter = new ListItem.TCListObjectAdapter(getActivity(), data, placeholder, true);
        // Zero means no layout was passed, so the adapter keeps its own default.
        if (layout != 0) adapter.setLayout(layout);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached root is detached from its old container
        // before it is returned again.
        if (rootView != null) {
            viewReused = true;
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        } else
            rootView = inflater.inflate(R.layout.listview, container, false);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Search items are added before the base class adds its own.
        new SearchMenuController(this).onCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object i = l.getItemAtPosition(position);

        // Rows that are not ListItem are ignored.
        if (i instanceof ListItem) {
            String s = ((ListItem) i).getLink();
            // Example: the link "sessions:42" gives type "sessions" and objId "42"; the id travels
            // in the "id" extra.
            String type = s.split(":")[0];
            String objId = s.split(":")[1];

            Intent intent = new Intent();
            intent.putExtra("id", objId);

            // Only these four types open a screen; any other type does nothing.
            if (type.equals("exhibitors")) {
                Navigator.openActivity(getActivity(), intent, Navigator.EXHIBITOR_DETAIL, Localization.ThemeColors.getString("exhibitor_title_detail"));
            }else if (type.equals("catalog")) {
                Navigator.openActivity(getActivity(), intent, Navigator.CATALOG_DETAIL, Localization.ThemeColors.getString("catalog_title_detail"));
            }else if (type.equals("attendees")) {
                Navigator.openActivity(getActivity(), intent, Navigator.ATTENDEE_DETAIL, Localization.ThemeColors.getString("attendee_title_detail"));
            }else if (type.equals("sessions")) {
                // When module 107 is enabled, the session intent also carries isFromAgenda = true.
                if (LauncherUtil.isModuleEnabled("107")) {
                    intent.putExtra("isFromAgenda", true);
                }
                Navigator.openActivity(getActivity(), intent, Navigator.SESSION_DETAIL, Localization.ThemeColors.getString("session_title_detail"));
            }

        }
    }

}
