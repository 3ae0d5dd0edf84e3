/*
 * Handles a tap on a session's agenda control: it adds the session when addMode is false and asks
 * to remove it when addMode is true. After converting the session's times, it takes the
 * device-only path or the server path, as AgendaSettings.isStoredLocally decides. The server path
 * also needs a connection and a logged-in user. Both paths apply the same read-only,
 * parallel-session and full-session rules, and leave dialogs, progress and saving the scroll
 * position to the fragment.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.utils.AskQuestionStrings;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

class SessionClickListener implements View.OnClickListener {
    SessionClickListener(AgendaFragment adapter, ContentRecord session, boolean addMode, AgendaFragment.AgendaViewHolder holder) {
        this.adapter = adapter;
        this.session = session;
        this.addMode = addMode;
        this.holder = holder;
    }
    final AgendaFragment adapter;
    final ContentRecord session;
    /**
     * False means the tap adds the session; true means it opens the remove dialog.
     */
    final boolean addMode;
    final AgendaFragment.AgendaViewHolder holder;

    @Override
    public void onClick(View v) {
        String Sdate = session.getText("date");
        String Stime = session.getText("starttime");
        String Etime = session.getText("endtime");
        // starttime and endtime must contain a colon: "09:30" becomes "09h30" with minutes "30",
        // and a value without a colon makes split(...)[1] throw. Both parts go to
        // FavoritesFragment.to24HourTime, and the results are the values the slot lookups compare
        // against.
        Stime = Stime.replace(":","h");
        String Smins = Stime.split("h")[1];
        Etime = Etime.replace(":","h");
        String Emins = Etime.split("h")[1];
        Stime = FavoritesFragment.to24HourTime(Stime,Smins);
        Etime = FavoritesFragment.to24HourTime(Etime,Emins);
        // isfull must be present; only "1" marks the session as full.
        boolean isFull = session.getText("isfull").equalsIgnoreCase("1");
        // Device-only path: adds go through onItemAddedOnDevice, and dialogs get true as their
        // local flag.
        if (AgendaSettings.getCurrent().isStoredLocally()) {
            if(AgendaSettings.getCurrent().isReadOnly()) {
                Snackbar.make(v, ThemeColors.getString("agenda_info_msg_not_allow_to_perform_this_action"), Snackbar.LENGTH_LONG).show();
            }else if (!addMode) {
                // When parallel sessions are not allowed and the exact slot is taken, the user is
                // offered to replace the clashing sessions; the new session is passed along for
                // that.
                if(!AgendaSettings.getCurrent().allowsParallelSessions() && AgendaSettings.getCurrent().hasSessionAt(Sdate, Stime, Etime)) {
                    List<ContentRecord> items = AgendaSettings.getCurrent().getSessionsAt(Sdate, Stime, Etime);
                    adapter.showRemoveConfirmDialog(holder,items, true, ThemeColors.getString("persprog_alert_message_already_scheduled_session_delete_prev"), session);
                }else {
                    // The full check comes after the clash check, so a full session in a taken
                    // slot still gets the replace dialog.
                    if (isFull) {
                        Snackbar.make(v, ThemeColors.getString("session_label_full"), Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    // With parallel sessions allowed, a taken slot only shows a warning, and the
                    // add still goes ahead.
                    if(AgendaSettings.getCurrent().hasSessionAt(Sdate, Stime, Etime))
                        Snackbar.make(adapter.recyclerView, ThemeColors.getString("persprog_alert_message_already_scheduled_session"), Snackbar.LENGTH_LONG).show();
                    // Marks the in-memory record as part of the agenda before handing it to the
                    // fragment.
                    session.values.put("ismyagenda", "1");
                    adapter.onItemAddedOnDevice(session);
                    adapter.saveScrollPosition();
                }
            } else {
                // Removal goes through the bulk dialog with a one-item list.
                List<ContentRecord> items = new ArrayList<>();
                items.add(session);
                adapter.showBulkRemoveDialog(holder,items, true, ThemeColors.getString("agenda_remove_alert_message"));
                adapter.saveScrollPosition();
            }
        } else {
            // Server path: without a connection, the only effect is the no-internet message.
            if(NetworkUtils.isOnline(adapter.getContext())) {

                // Read-only is checked before login, so a logged-out user on a read-only agenda
                // sees the read-only message, not the login screen.
                if(AgendaSettings.getCurrent().isReadOnly()) {
                    Snackbar.make(v, ThemeColors.getString("agenda_info_msg_not_allow_to_perform_this_action"), Snackbar.LENGTH_LONG).show();
                }else if (UserSession.getUser(adapter.getContext()) != null &&
                        UserSession.getUser(adapter.getContext()).getText("id") != null) {
                    if (!addMode) {
                        if (!AgendaSettings.getCurrent().allowsParallelSessions() && AgendaSettings.getCurrent().hasSessionAt(Sdate, Stime, Etime)) {
                            List<ContentRecord> items = AgendaSettings.getCurrent().getSessionsAt(Sdate, Stime, Etime);
                            adapter.showRemoveConfirmDialog(holder, items, false, ThemeColors.getString("persprog_alert_message_already_scheduled_session_delete_prev"), session);
                        } else {
                            if (isFull) {
                                Snackbar.make(v, ThemeColors.getString("session_label_full"), Snackbar.LENGTH_LONG).show();
                                return;
                            }
                            if (AgendaSettings.getCurrent().hasSessionAt(Sdate, Stime, Etime))
                                Snackbar.make(adapter.recyclerView, ThemeColors.getString("persprog_alert_message_already_scheduled_session"), Snackbar.LENGTH_LONG).show();
                            session.values.put("ismyagenda", "1");
                            // Progress is shown before onItemAdded; dialogs on this path get false
                            // as their local flag.
                            adapter.showProgress();
                            adapter.onItemAdded(session);
                            adapter.saveScrollPosition();
                        }
                    } else {
                        List<ContentRecord> items = new ArrayList<>();
                        items.add(session);
                        adapter.showBulkRemoveDialog(holder, items, false, ThemeColors.getString("agenda_remove_alert_message"));
                        adapter.saveScrollPosition();
                    }
                } else {
                    // A missing user or user id opens login instead of changing anything.
                    adapter.openLogin();
                }
            }else{
                Snackbar.make(v, ThemeColors.getString(AskQuestionStrings.checkinLabelNoInternet), Snackbar.LENGTH_LONG).show();
            }

        }
    }
}
