/*
 * Fragment that lists the current event's favorites and offers actions on them. onCreateView reads
 * "eventid" and inflates or reuses the root view, and onActivityCreated sets up the floating scan
 * button once per inflated view. onResume reloads the favorites into a new adapter and shows or
 * hides the empty placeholder. The menu adds a change-email action that opens an EmailDialog and a
 * send action that mails the list as HTML. A result for request code 1612 is written to
 * "favoritesv2", and list clicks open a web page or a detail screen chosen from the item's target.
 */
package com.melvovio.app.modules.favorites;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvovio.app.AbstractListActivity;
import com.melvovio.app.modules.favorites2.EmailDialog;
import com.melvovio.app.modules.favorites2.DiscoverViewModel;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.IntentLauncher;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.ListItem;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.TextViewHelper;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.SearchMenuController;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;

public class FavoritesFragment extends AbstractListActivity {

    /**
     * Ids given to the two custom menu items in onCreateOptionsMenu and matched in
     * onOptionsItemSelected to tell which one was tapped.
     */
    private final int changeEmailItemId = 234;
    private final int receiveAppItemId = 649;

    /**
     * Set from the "eventid" argument in onCreateView, and used both to load favorites and to tag
     * newly stored ones.
     */
    private String eventId;
    private ListItem.TCListObjectAdapter adapter;

    /**
     * Builds one HTML paragraph per ListItem and passes it as Spanned text to
     * IntentLauncher.sendEmail, with an empty string argument and no attachments. Each paragraph
     * has the title in bold at 120% size, then the subtitle on its own line when it is not empty.
     * For example, title "Hall A" with an empty subtitle gives <p><span
     * style="font-size:120%;"><b>Hall A</b></span><br/></p>.
     */
    private void sendFavoritesByEmail() {
        String content = "";
        for (Object obj : DiscoverViewModel.getFavoriteItems(getActivity(), eventId)) {
            if (!(obj instanceof ListItem)) continue;
            ListItem i = (ListItem) obj;
            content += "<p>";
            content += "<span style=\"font-size:120%;\"><b>" + i.getTitle() + "</b></span><br/>";

            String sub = i.getSubtitle();
            if (!sub.equals("")) {
                content += sub + "<br/>";
            }
            content += "</p>";
        }

        ArrayList<Uri> uris = new ArrayList<Uri>();
        IntentLauncher.sendEmail(this, "", Html.fromHtml(content), uris);

    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.INSTANCE.trackPageView("launcher", getArguments().getString("launcherid", null));

        // Reloaded on every resume, so favorites added since the last display, such as a row
        // stored in onActivityResult, appear in the list.
        adapter = new ListItem.TCListObjectAdapter(getActivity(), DiscoverViewModel.getFavoriteItems(getActivity(), eventId), 1);

        setListAdapter(adapter);

        final View container = rootView.findViewById(R.id.emptycontainer);
        // With no favorites, the empty container is shown with the no-favorites image and the
        // localized hint; otherwise it is hidden.
        if (adapter.getCount() == 0) {
            container.setVisibility(View.VISIBLE);
            ((ImageView) getView().findViewById(R.id.emptyimg)).setImageResource(R.drawable.no_favorites);
            TextViewHelper.setTextById(getView(), R.id.empty, "favorites_alert_message_add_content");
        } else {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        SearchMenuController searchController = new SearchMenuController(this);
        searchController.onCreateOptionsMenu(menu, inflater);

        final String changeEmailText = Localization.ThemeColors.getString("favorites_action_change_email");
        final String receiveAppText = String.format(Localization.ThemeColors.getString("favorites_action_receive_android"), getTitle());

        MenuItem changeEmail = menu.add(0, changeEmailItemId, 0, changeEmailText);
        changeEmail.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Both icons are tinted with the theme's "navigationColor" and always shown in the action
        // bar.
        changeEmail.setIcon(ViewHelper.tintDrawableMultiply(getActivity(), R.drawable.icon_at, Localization.ThemeColors.getColor("navigationColor")));

        MenuItem receiveApp = menu.add(0, receiveAppItemId, 0, receiveAppText);
        receiveApp.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        receiveApp.setIcon(ViewHelper.tintDrawableMultiply(getActivity(), R.drawable.icon_email, Localization.ThemeColors.getColor("navigationColor")));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 1612 is handled, and a null intent stores nothing.
        switch (requestCode) {
            case 1612:
                // Store the scanned value as a favorite of type "other"
                if (intent != null) {
                    final String scanResult = intent.getStringExtra("SCAN_RESULT");

                    ContentValues contentValues = new ContentValues();
                    // The scanned text is stored under the current event with type "other", and
                    // both the deleted and synced flags are set to "0".
                    contentValues.put("tableid", scanResult);
                    contentValues.put("eventid", eventId);
                    contentValues.put("table_value", "other");
                    contentValues.put("isDeleted", "0");
                    contentValues.put("isSynced", "0");
                    DatabaseHelper.insert("favoritesv2", contentValues);
                }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == changeEmailItemId) {
            // The dialog is built with null as its second argument and the
            // "general_alert_label_need_email_confbag" message key.
            EmailDialog dialog = new EmailDialog(getActivity(), null, "general_alert_label_need_email_confbag");
            dialog.show();
        } else if (id == receiveAppItemId) {
            sendFavoritesByEmail();
        }

        // super is called for every item, including the two handled above, and its result is what
        // gets returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the fragment for options-menu callbacks so that onCreateOptionsMenu runs.
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When onCreateView returned an existing root view, its button was already set up, so
        // setup is skipped.
        if (viewReused) return;

        final View myFab = getView().findViewById(R.id.add_button);
        myFab.setVisibility(View.VISIBLE);

        // The button background is an oval filled with the theme's "navbarColor".
        ShapeDrawable sd = new ShapeDrawable(new OvalShape());
        sd.getPaint().setColor(Localization.ThemeColors.getColor("navbarColor"));
        myFab.setBackgroundDrawable(sd);

        myFab.setContentDescription(Localization.ThemeColors.getString("general_action_scan"));

        myFab.setOnClickListener(new ScanButtonListener(this));

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object obj = l.getItemAtPosition(position);

        if (!(obj instanceof ListItem)) return;
        ListItem listItem = (ListItem) obj;

        // For target "other", the title itself is passed as the "url" extra to a web page screen.
        if (listItem.getTarget().equals("other")) {
            Intent intent = new Intent();
            intent.putExtra("url", listItem.getTitle());
            Navigator.openActivity(getActivity(), intent, Navigator.WEB_PAGE, null);
            return;
        }

        // Other targets are read as type:id, so "X:42" gives type "X" and realid "42". Only the
        // second colon-separated piece is taken, and a type matching none of the four sections
        // below does nothing.
        String type = listItem.getTarget().split(":")[0];
        String realid = listItem.getTarget().split(":")[1];
        if (type.equals(LauncherUtil.exhibitorsSection)) {
            Intent intent = new Intent();
            intent.putExtra("id", realid);
            Navigator.openActivity(getActivity(), intent, Navigator.EXHIBITOR_DETAIL, Localization.ThemeColors.getString("exhibitor_title_detail"));
        } else if (type.equals(LauncherUtil.sessionsSection)) {
            Intent intent = new Intent();
            intent.putExtra("id", realid);
            Navigator.openActivity(getActivity(), intent, Navigator.SESSION_DETAIL, Localization.ThemeColors.getString("session_title_detail"));
        } else if (type.equals(LauncherUtil.catalogSection)) {
            Intent intent = new Intent();
            intent.putExtra("id", realid);
            Navigator.openActivity(getActivity(), intent, Navigator.CATALOG_DETAIL, Localization.ThemeColors.getString("catalog_title_detail"));
        } else if (type.equals(LauncherUtil.attendeesSection)) {
            Intent intent = new Intent();
            intent.putExtra("id", realid);
            Navigator.openActivity(getActivity(), intent, Navigator.ATTENDEE_DETAIL, Localization.ThemeColors.getString("attendee_title_detail"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read on every call, including when the view is reused.
        eventId = getArguments().getString("eventid");

        // An existing root view is reused after being detached from its old parent
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.listview, container, false);
        } else {
            // Checked in onActivityCreated to skip setting up the button again.
            viewReused = true;
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

}
