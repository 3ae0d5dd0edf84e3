package com.melvovio.app.modules.checkin.menu;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.melvovio.app.modules.checkin.data.CheckinSyncTask;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

/**
 * Check-in entries of the launcher's menu: while the event's check-in module has scans that are
 * not uploaded yet, a sync item shows the unsynced icon; tapping it uploads them.
 */
public class CheckinMenuHelper {

    /**
     * Same id as the sync item of the check-in screens.
     */
    public static final int SYNC_MENU_ID = 44;

    /**
     * The parent narrows the pending scans to one session; null takes the whole event.
     */
    public static void createMenu(Menu menu, MenuInflater inflater, String eventId, String parentId, Activity activity) {
        if (StringUtils.isBlank(eventId) || !LauncherUtil.isModuleEnabled("93")) {
            return;
        }
        if (countPending(eventId, parentId) > 0) {
            MenuItem item = menu.add(0, SYNC_MENU_ID, 0, Localization.ThemeColors.getString("general_action_refresh_data"));
            item.setIcon(R.drawable.navbar_sync_unsynceditems);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Starts the upload for the sync item and refreshes the menu; returns whether the item was
     * a check-in one.
     */
    public static boolean handleMenuItem(MenuItem item, String eventId, String parentId, Activity activity) {
        if (item == null || item.getItemId() != SYNC_MENU_ID || activity == null) {
            return false;
        }
        new CheckinSyncTask(activity).execute();
        activity.invalidateOptionsMenu();
        return true;
    }

    private static int countPending(String eventId, String parentId) {
        if (parentId == null) {
            return DatabaseHelper.countMatching("checkins", "eventid = ? AND synced = ?", new String[]{eventId, "0"});
        }
        return DatabaseHelper.countMatching("checkins", "eventid = ? AND parentid = ? AND synced = ?", new String[]{eventId, parentId, "0"});
    }
}
