/*
 * Toggles an item in or out of the personal program on click, logging the add or remove action
 * first. Removal and plain insertion are both followed by refreshButton. For sessions, when the
 * "notallowparallelsessions" personal setting is "1", it looks for personal-program sessions with
 * the same start and end dates. If one exists, it shows a dialog and returns without inserting or
 * refreshing, and ReplaceSessionListener swaps the entries when the user confirms a non-mandatory
 * clash.
 */
package com.melvovio.app.utils;

import android.view.View;

import java.util.List;

import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.views.DialogUtils;

class PersonalProgramToggleListener implements View.OnClickListener {

    final PersonalProgram2 item;

    PersonalProgramToggleListener(final PersonalProgram2 item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The "exhibitors" type is stored under the singular "exhibitor"; every other type name is
        // used unchanged.
        final String type =
                item.type.toString().equals("exhibitors") ? "exhibitor" :
                        item.type.toString();

        if (item.isAdded()) {
            AnalyticsTracker.INSTANCE.trackAction("removepersprog", "persprog", item.id);
            item.deleteEntry(item.id, type);
        } else {
            AnalyticsTracker.INSTANCE.trackAction("addpersprog", "persprog", item.id);

            if (item.type == PersonalProgram2.Type.session) {
                final boolean alreadyScheduledAllowed = DatabaseHelper
                        .queryOne("personalsettings")
                        .getTextOrDefault("notallowparallelsessions", "0")
                        .equals("1");

                if (alreadyScheduledAllowed) {
                    // Check if there is a session scheduled at this time
                    final ContentRecord session = DatabaseHelper
                            .queryFirstWhere("sessions", "id", item.id);

                    // Single quotes in the dates are doubled so they stay inside the SQL string
                    // literals. Ordering by mandatory +0 sorts numerically in descending order,
                    // which puts a mandatory entry first, so the first row decides the outcome.
                    final List al = DatabaseHelper.queryRaw(
                            String.format("SELECT sessions.id, persprog.mandatory FROM sessions " +
                                            "INNER JOIN persprog ON persprog.sessionid == sessions.id " +
                                            "WHERE sessions.startdate == '%1$s' AND sessions.enddate == '%2$s' " +
                                            "ORDER BY persprog.mandatory +0 DESC",
                                    String.valueOf(session.getText("startdate")).replace("'", "''"),
                                    String.valueOf(session.getText("enddate")).replace("'", "''"))
                    );

                    if (al.size() > 0) {
                        final ContentRecord sessionPersProgEntry = (ContentRecord) al.get(0);
                        // A missing mandatory value counts as "0", which means the clash can be
                        // replaced. Any other value only gets an informational dialog.
                        final boolean deletable = sessionPersProgEntry.getTextOrDefault("mandatory", "0").equals("0");

                        if (deletable) {
                            DialogUtils.showConfirmDialog(item.context, false, "",
                                    Localization.ThemeColors.getString("persprog_alert_message_already_scheduled_session_delete_prev"),
                                    Localization.ThemeColors.getString("general_alert_button_yes"),
                                    Localization.ThemeColors.getString("general_alert_button_no"),
                                    new ReplaceSessionListener(this, al, type), null);
                        } else {
                            DialogUtils.showOkDialogWithTitle(item.context, false, "",
                                    Localization.ThemeColors.getString("persprog_alert_message_already_scheduled_session"));
                        }

                        // Returning here skips insertEntry and refreshButton. With the confirm
                        // dialog, those steps happen in ReplaceSessionListener.
                        return;
                    }
                }
            }

            item.insertEntry(type);
        }

        item.refreshButton();
    }

}
