/*
 * Saves a checkbox toggle of an attendee metadata field in two places. Locally it is a one-row
 * upsert into the metavalues table; for the server it is a one-element JSON array handed to
 * MetaValueSync.Uploader. Both carry "1" when checked and "0" when not, keyed by the field name
 * and the logged-in attendee's id.
 */
package com.melvovio.app.utils;

import android.content.ContentValues;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.melvovio.app.modules.metadata.MetaValueSync;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.ModuleFlags.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MetaValueCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ContentRecord meta;
    final ViewGroup group;
    final String language;

    MetaValueCheckListener(ContentRecord meta, ViewGroup group, String language) {
        this.meta = meta;
        this.group = group;
        this.language = language;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        final JSONArray array = new JSONArray();
        final JSONObject object = new JSONObject();
        // If any put throws, the object is never added to the array. An empty array is then
        // uploaded while the local save still runs.
        try {
            object.put("metaId", meta.getText("id"));
            object.put("parentType", "attendees");
            object.put("name", meta.getText("name"));
            object.put("type", meta.getText("type"));
            object.put("parentId", UserSession.getAttendeeId(group.getContext()));
            object.put("value", isChecked ? "1" : "0");
            object.put("language", DeviceIds.getLanguage(group.getContext(), language));
            array.put(object);

        } catch (final JSONException e) {
            e.printStackTrace();
        }

        // Unlike the JSON, the local row stores sortorder and has no language.
        final ContentValues values = new ContentValues();
        values.put("metaId", meta.getText("id"));
        values.put("parentType", "attendees");
        values.put("parentId", UserSession.getAttendeeId(group.getContext()));
        values.put("type", meta.getText("type"));
        values.put("name", meta.getText("name"));
        values.put("value", isChecked ? "1" : "0");
        values.put("sortorder", meta.getText("sortorder"));

        // The update runs first and an insert follows only when no row matched, which keeps one
        // row per name, parentType and parentId.
        int updateCount = DatabaseHelper.updateWhere("metavalues", values, String.format(
                "name == '%1$s' AND parentType == '%2$s' AND parentId == '%3$s'",
                escapeQuotes(values.getAsString("name")), escapeQuotes(values.getAsString("parentType")),
                escapeQuotes(values.getAsString("parentId"))));

        if (updateCount == 0) {

            DatabaseHelper.insert("metavalues", values);
        }

        MetaValueSync.Uploader.saveValues(group.getContext(), array);
    }

    /**
     * Doubles single quotes for use inside an SQL literal, so a'b becomes a''b. Null passes
     * through unchanged.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
