/*
 * Keeps the favoritesv2 table, where each favorite is a tableid under a table_value with a
 * soft-delete flag and a sync flag. Adding revives an existing row or inserts a new one, and
 * removing only sets isDeleted. Both set isSynced to '0', so getUnsynced returns the change. After
 * a sync, markAllSynced flags every row and purges the soft-deleted ones. getFavoriteItems joins
 * one event's live favorites to the content tables and builds a flat list of section headers and
 * rows for display.
 */
package com.melvovio.app.modules.favorites2;

import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.ListItem;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization;

import java.util.ArrayList;
import java.util.List;

public class DiscoverViewModel {

    public static List<ContentRecord> getAll(){
        // Soft-deleted rows are returned too, so callers must check isDeleted themselves.
        return DatabaseHelper.queryRaw("SELECT * FROM favoritesv2");
    }

    public static List<ContentRecord> getUnsynced(){
        // Soft-deleted rows are included here, because a pending removal is also an unsynced
        // change.
        return DatabaseHelper.queryRaw("SELECT * FROM favoritesv2 WHERE isSynced == '0'");
    }

    // doubles single quotes so a value cannot break out of its SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }


    public static void addFavorite(String table_value, ContentRecord item) {

        ContentValues vals = new ContentValues();
        vals.put("isDeleted", "0");
        vals.put("isSynced", "0");
        // Tries to revive an existing row first, so favoriting an item that was removed earlier
        // sets isDeleted back to '0' instead of adding a duplicate; that row's eventid and venueid
        // are left as they were.
        int updatedAmount = DatabaseHelper.updateWhere("favoritesv2", vals,
                String.format("table_value == '%1$s' AND tableid == '%2$s'", escapeSql(table_value), escapeSql(item.getText("id"))));

        // No row matched, for example because the item was never favorited, so a new row is
        // inserted with the item's event and venue.
        if(updatedAmount == 0) {
            ContentValues vals1 = new ContentValues();
            vals1.put("tableid", item.getText("id"));
            vals1.put("eventid", item.getText("eventid"));
            vals1.put("venueid", item.getText("venueid"));
            vals1.put("table_value", table_value);
            vals1.put("isDeleted", "0");
            vals1.put("isSynced", "0");
            DatabaseHelper.insert("favoritesv2", vals1);
        }

    }


    public static void removeFavoriteById(String table_value, final String tableId) {
        ContentValues vals = new ContentValues();
        // A soft delete: the row stays until markAllSynced so the removal can go out in the next
        // sync, and if no row matches, nothing changes.
        vals.put("isDeleted", "1");
        vals.put("isSynced", "0");
        DatabaseHelper.updateWhere("favoritesv2", vals,
                String.format("table_value == '%1$s' AND tableid == '%2$s'", escapeSql(table_value), escapeSql(tableId)));
    }


    public static void removeFavorite(String table_value, ContentRecord item) {
        removeFavoriteById(table_value, item.getText("id"));
    }


    public static void markAllSynced(){
        ContentValues vals = new ContentValues();
        vals.put("isSynced", "1");
        // Every row, deleted or not, is flagged as synced before the soft-deleted rows are purged.
        DatabaseHelper.update("favoritesv2", vals);
        // we delete all deleted records after the sync
        DatabaseHelper.deleteRows("favoritesv2", "isDeleted", "1");
    }
    /**
     * Flags every row for resending, so the next getUnsynced returns the whole table.
     */
    public static void markAllUnsynced(){
        ContentValues vals = new ContentValues();
        vals.put("isSynced", "0");
        DatabaseHelper.update("favoritesv2", vals);
    }

    public static boolean isFavorite(String table_value, ContentRecord item) {
        // True when at least one non-deleted row exists for the pair; a soft-deleted row counts as
        // not a favorite.
        return DatabaseHelper.queryRaw(String.format("SELECT * FROM favoritesv2 WHERE table_value == '%1$s' AND tableid == '%2$s' AND isDeleted == '0'",
                escapeSql(table_value), escapeSql(item.getText("id")))).size() > 0;
    }

    /**
     * Returns a mixed list of String section headers followed by ListItem rows, in the order
     * exhibitors, sessions, catalog, attendees, then other; each ListItem id is the section name,
     * a colon and the row id.
     */
    public static ArrayList<Object> getFavoriteItems(Context context, String eventid){
        List<ContentRecord> rows;
        ArrayList<Object> data = new ArrayList<Object>();

        // Only the event's favorites are listed (eventid fills each query's "?"). The joins check
        // isDeleted, so soft-deleted favorites are not shown.
        rows = DatabaseHelper.queryRaw(String.format("SELECT t.id, t.name, t.booth FROM exhibitors t INNER JOIN favoritesv2 ON favoritesv2.tableid == t.id AND favoritesv2.table_value == 'exhibitors' AND favoritesv2.isDeleted == '0' AND favoritesv2.eventid == ? " +
                        "ORDER BY t.name COLLATE NOCASE",
                eventid), eventid);
        String title = LauncherUtil.getLauncherTitleByName(LauncherUtil.exhibitorsSection, eventid);
        // A header is added only when the section has rows and the same text is not already in the
        // list, so an empty section leaves no header.
        if (rows.size() > 0 && !data.contains(title)) {

            data.add(title);
        }


        for (ContentRecord row : rows) {
            // The subtitle is the localized booth label, a space and the booth value, such as the
            // label followed by 12, or an empty string when the row has no booth.
            String booth = row.hasValue("booth") ? (Localization.ThemeColors.getLocalizedString("exhibitor_label_booth") + " " + row.getText("booth")) : "";
            data.add(new ListItem(LauncherUtil.exhibitorsSection + ":" + row.getText("id"), row.getText("name"), booth, null, null));
        }

        // Sessions are sorted by start date rather than by name.
        rows = DatabaseHelper.queryRaw(String.format("SELECT t.id, t.name, t.starttime, t.endtime FROM sessions t INNER JOIN favoritesv2 ON favoritesv2.tableid == t.id AND favoritesv2.table_value == 'sessions' AND favoritesv2.isDeleted == '0' AND favoritesv2.eventid == ? " +
                        "ORDER BY DATETIME(t.startdate)",
                eventid), eventid);
        title = LauncherUtil.getLauncherTitleByName(LauncherUtil.sessionsSection, eventid);
        if (rows.size() > 0 && !data.contains(title)) {
            data.add(title);
        }
        for (ContentRecord row : rows) {
            data.add(new ListItem(LauncherUtil.sessionsSection + ":" + row.getText("id"), row.getText("name"), row.getText("starttime") + " - " + row.getText("endtime"), null, null));
        }


        rows = DatabaseHelper.queryRaw(String.format("SELECT t.id, t.name FROM catalog t INNER JOIN favoritesv2 ON favoritesv2.tableid == t.id AND favoritesv2.table_value == 'catalog' AND favoritesv2.isDeleted == '0' AND favoritesv2.eventid == ? " +
                        "ORDER BY t.name COLLATE NOCASE",
                eventid), eventid);
        title = LauncherUtil.getLauncherTitleByName(LauncherUtil.catalogSection, eventid);
        if (rows.size() > 0 && !data.contains(title)) {
            data.add(title);
        }
        for (ContentRecord row : rows) {
            data.add(new ListItem(LauncherUtil.catalogSection + ":" + row.getText("id"), row.getText("name"), "", null, null));
        }

        rows = DatabaseHelper.queryRaw(String.format("SELECT t.id, t.name, t.company FROM attendees t INNER JOIN favoritesv2 ON favoritesv2.tableid == t.id AND favoritesv2.table_value == 'attendees' AND favoritesv2.isDeleted == '0' AND favoritesv2.eventid == ? "
                        + "ORDER BY t.name COLLATE NOCASE",
                eventid), eventid);

        title = LauncherUtil.getLauncherTitleByName(LauncherUtil.attendeesSection, eventid);
        if (rows.size() > 0 && !data.contains(title)) {
            data.add(title);
        }
        for (ContentRecord row : rows) {
            data.add(new ListItem(LauncherUtil.attendeesSection + ":" + row.getText("id"), row.getText("name"), row.getText("company"), null, null));
        }

        // Favorites under 'other' have no content table to join, so the favoritesv2 rows
        // themselves are read.
        rows = DatabaseHelper.queryRaw(String.format("SELECT * FROM favoritesv2 WHERE favoritesv2.table_value == 'other' AND favoritesv2.isDeleted == '0' AND favoritesv2.eventid == ?",eventid), eventid);
        title = Localization.ThemeColors.getLocalizedString("favorites_label_other");
        if (rows.size() > 0 && !data.contains(title)) {
            data.add(title);
        }
        for (ContentRecord row : rows) {
            // The stored tableid becomes the shown text, and every such item shares the id
            // 'other'.
            data.add(new ListItem("other", row.getText("tableid"), null, null, null));
        }


        return data;
    }

}
