/*
 * Shows the check-in dashboard for one parent, given as a parent type and id: the total check-in
 * count with a progress circle, plus an offline section with a switch, a sync status line and a
 * refresh icon. onCreateView inflates or reuses dashboardView and restores the parent from the
 * arguments. onResume then calls updateCheckinCount and updateOfflineSection, and both read
 * dashboardView, so onCreateView must run first. Background work goes through BackgroundTaskUtil
 * with this fragment as the callback: onTaskPreExecute, performTask2 and onTaskCompleted are keyed
 * by the tags "download_registrants_and_checkins" and "TASK_SYNC", and only the download tag
 * changes the UI.
 */
package com.melvovio.app.modules.checkin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.checkin.data.CheckinCounts;
import com.melvovio.app.modules.checkin.data.CheckinSyncHelper;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextViewHelper;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.deutschepostag36783.R;

public class CheckinDashboardFragment extends BaseFragment implements BackgroundTaskUtil.IBackgroundTask {

    /**
     * The parentType and parentId of this CheckIn.
     */
    private String parentType;
    private String parentId;

    /**
     * Root view from the first onCreateView call, kept on the instance and returned again on later
     * calls; every method that updates the UI reads it, so it is null until onCreateView has run.
     */
    View dashboardView;

    /**
     * Queues the TASK_SYNC tag with this fragment as both owner and callback, no params, and the
     * uploading label as the message; performTask2 turns that tag into
     * CheckinSyncHelper.synchronize.
     */
    void startSync(Context context) {
        BackgroundTaskUtil.executeTaskWithOwnerAndMessage(
                this,
                this,
                "TASK_SYNC",
                null,
                ThemeColors.getLabel("photosharer_alert_message_uploading"));
    }

    /**
     * Creates a new instance for the given parent
     *
     * @param parentType    The parentType
     * @param parentId      The parentId
     * @return The fragment
     */
    public static CheckinDashboardFragment newInstance(String parentType, String parentId) {
        // The parent is also kept in the arguments, so it is restored if the system
        // recreates the fragment.
        CheckinDashboardFragment fragment = new CheckinDashboardFragment();
        // The fields are also set directly, so the instance can be used at once; onCreateView
        // reads the arguments only when parentType is still null.
        fragment.parentType = parentType;
        fragment.parentId = parentId;
        Bundle args = new Bundle();
        args.putString("parentType", parentType);
        args.putString("parentId", parentId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A blank stored timestamp is read as not yet downloaded and gives the downloading label;
     * otherwise the text joins two labels and the timestamp, in the form "<downloaded> - <last
     * sync>: <timestamp>".
     */
    private String getSyncStatusText() {
        String syncStatus;
        // The timestamp is stored per event, keyed by the current session's event id.
        String syncTimestamp = PrefsUtils.OfflineCheckIn.getSyncTimestamp(getContext(), EventSession.getInstance().getEventId());
        if (StringUtils.isBlank(syncTimestamp)) {
            syncStatus = ThemeColors.getLabel("checkin_label_downloading");
        } else {
            syncStatus = ThemeColors.getLabel("checkin_label_downloaded") + " - " + ThemeColors.getLabel("checkin_label_last_sync") + ": " + syncTimestamp;
        }
        return syncStatus;
    }

    private boolean isOfflineEnabled() {
        return PrefsUtils.OfflineCheckIn.isOfflineUsage(getContext(), EventSession.getInstance().getEventId());
    }

    final void updateOfflineSection() {
        // The section exists only when the event's checkinsettings row has supportofflinebehaviour
        // other than "0"; a missing value defaults to "0" and hides it, while for example "1"
        // shows it.
        boolean supportsOfflineBehaviour = DatabaseHelper.queryFirstWhere("checkinsettings", "eventid", EventSession.getInstance().getEventId())
                .getTextOrDefault("supportofflinebehaviour", "0").equals("0") == false;
        if (supportsOfflineBehaviour) {
            ImageView syncButton = (ImageView) dashboardView.findViewById(R.id.offline_refresh_icon);
            syncButton.setImageDrawable(ViewHelper.tintDrawableMultiply(getContext(), R.drawable.ic_sync, ThemeColors.getColor("navbarColor")));
            syncButton.setOnClickListener(new OfflineRefreshClickListener(this));

            TextView textView2 = (TextView) dashboardView.findViewById(R.id.offline_subtitle);
            textView2.setText(getSyncStatusText());

            SwitchCompat offlineSwitch = (SwitchCompat) dashboardView.findViewById(R.id.offline_switch);
            offlineSwitch.setContentDescription(ThemeColors.getLabel("checkin_label_download_all_registrants"));
            offlineSwitch.setChecked(isOfflineEnabled());
            offlineSwitch.setOnCheckedChangeListener(new CheckinToggleListener(this));

            // Both branches set the same title; they differ only in whether the sync status
            // subtitle and the refresh icon are shown.
            if (isOfflineEnabled()) {
                // Text
                TextViewHelper.setTextById(dashboardView, R.id.offline_title, "checkin_label_download_all_registrants");
                dashboardView.findViewById(R.id.offline_subtitle).setVisibility(View.VISIBLE);
                ((TextView) dashboardView.findViewById(R.id.offline_subtitle)).setText(getSyncStatusText());

                // Resync button
                ImageView refreshIcon = (ImageView) dashboardView.findViewById(R.id.offline_refresh_icon);
                refreshIcon.setVisibility(View.VISIBLE);
                refreshIcon.setContentDescription(ThemeColors.getLabel("general_action_refresh_data"));
            } else {
                TextViewHelper.setTextById(dashboardView, R.id.offline_title, "checkin_label_download_all_registrants");
                dashboardView.findViewById(R.id.offline_subtitle).setVisibility(View.GONE);
                dashboardView.findViewById(R.id.offline_refresh_icon).setVisibility(View.GONE);
            }
        } else {
            // Events without offline support lose the whole container, including the switch.
            dashboardView.findViewById(R.id.offline_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Counts and sync status are read again on each resume, so changes made while this fragment
     * was paused show up.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateCheckinCount();
        updateOfflineSection();
    }

    /**
     * Chooses between the empty view and the counter widget from the total in CheckinCounts. With
     * a known session registration count the circle shows a ratio: 12 check-ins and regcount "40"
     * give max 40, progress 12 and the text "12/40". Otherwise the text is the bare count, such as
     * "12", and the circle is full at 100 of 100.
     */
    public void updateCheckinCount() {
        View checkinCounter = dashboardView.findViewById(R.id.widget);
        View noContentView = dashboardView.findViewById(R.id.no_content);

        int checkinCount = new CheckinCounts(getActivity(), parentType, parentId).getTotal();

        // Only session parents have a registration count; for any other parent type it stays "-".
        // parentType must be non-null here, as set by newInstance or restored in onCreateView.
        String regcount = "-";
        if (parentType.equals("session")) {
            regcount = DatabaseHelper.queryFirstWhere("sessions", "id", parentId).getTextOrDefault("regcount", "-");
        }

        // Zero or fewer check-ins shows the no_content view instead of the counter.
        if (checkinCount <= 0) {
            noContentView.setVisibility(View.VISIBLE);
            checkinCounter.setVisibility(View.GONE);
        } else {
            noContentView.setVisibility(View.GONE);
            checkinCounter.setVisibility(View.VISIBLE);

            ProgressBar circle = (ProgressBar) dashboardView.findViewById(R.id.progressBar);
            // Tint the progress circle with the branding color (API 21+).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                circle.setProgressTintList(ColorStateList.valueOf(ThemeColors.getColor("buttonBackgroundColor")));
            }
            TextView counter = (TextView) dashboardView.findViewById(R.id.total_counter);
            // A missing count and a count of "0" both fall back to a full circle, since there is
            // no total to measure against.
            if (regcount.equals("-") || regcount.equals("0")) {
                counter.setText(String.valueOf(checkinCount));
                counter.setContentDescription(checkinCount + "," + ThemeColors.getLabel("checkin_label_checked_in"));
                circle.setMax(100);
                circle.setProgress(100);
            } else {
                // Here regcount must be integer text; parseInt throws NumberFormatException on
                // anything else.
                circle.setMax(Integer.parseInt(regcount));
                circle.setProgress(checkinCount);
                counter.setText(checkinCount + "/" + regcount);
                counter.setContentDescription(checkinCount + "/" + regcount + "," + ThemeColors.getLabel("checkin_label_checked_in"));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Navigator2.setScreen(this, Navigator2.buildScreen("93", "list", null));
    }

    /**
     * For the download tag the switch is disabled for the duration, the subtitle shows the
     * downloading label, and the progress bar replaces the refresh icon; onTaskCompleted reverses
     * these steps. TASK_SYNC changes nothing here.
     */
    @Override
    public void onTaskPreExecute(String tag) {
        if ("download_registrants_and_checkins".equals(tag)) {
            dashboardView.findViewById(R.id.offline_switch).setEnabled(false);
            TextViewHelper.setTextById(dashboardView, R.id.offline_subtitle, "checkin_label_downloading");
            dashboardView.findViewById(R.id.offline_subtitle).setVisibility(View.VISIBLE);
            dashboardView.findViewById(R.id.offline_progress_bar).setVisibility(View.VISIBLE);
            dashboardView.findViewById(R.id.offline_refresh_icon).setVisibility(View.GONE);
        }
    }

    @Override
    public Object performTask2(String tag, Object params) {
        // Runs the work for each tag and returns null in every case, so onTaskCompleted always
        // receives a null result; an unknown tag does nothing.
        if ("download_registrants_and_checkins".equals(tag)) {
            // Synchronize registrants
            String eventId = EventSession.getInstance().getEventId();
            CheckinSyncHelper.downloadRegistrantsAndCheckins(getContext(), eventId);
        } else if ("TASK_SYNC".equals(tag)) {
            // Passes the application context rather than the fragment's context; the application
            // context stays valid even if the fragment is detached during the sync.
            CheckinSyncHelper.synchronize(getContext().getApplicationContext(), true);
        }
        return null;
    }

    @Override
    public void onTaskCompleted(String tag, Object result) {
        // Only a finished download updates the UI; a finished TASK_SYNC is not handled here.
        if ("download_registrants_and_checkins".equals(tag)) {
            // Enable offline mode
            dashboardView.findViewById(R.id.offline_switch).setEnabled(true);
            // The offline flag must be saved before updateOfflineSection runs, because that method
            // reads it to check the switch and to take the branch that shows the subtitle and
            // refresh icon.
            PrefsUtils.OfflineCheckIn.setOfflineUsage(getContext(), EventSession.getInstance().getEventId(), true);
            updateOfflineSection();
            // Text: Last refresh
            TextView textView2 = (TextView) dashboardView.findViewById(R.id.offline_subtitle);
            textView2.setText(getSyncStatusText());
            // Progress bar: done
            dashboardView.findViewById(R.id.offline_subtitle).setVisibility(View.VISIBLE);
            dashboardView.findViewById(R.id.offline_progress_bar).setVisibility(View.GONE);
            // Refresh icon: done
            dashboardView.findViewById(R.id.offline_refresh_icon).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTaskCancelled(String s, Object o) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An existing view that is still attached to its previous parent is detached so it can be
        // returned again. An existing view without a parent falls through to the else branch and
        // is replaced by a fresh inflate.
        if ((dashboardView != null) && (dashboardView.getClass() != ViewGroup.class) && (dashboardView.getParent() != null)) {
            ViewGroup parent = (ViewGroup) dashboardView.getParent();
            parent.removeView(dashboardView);
        } else {
            dashboardView = inflater.inflate(R.layout.fragment_checkin_dashboard, container, false);
        }

        // After the system recreates the fragment these fields are null, so the parent is restored
        // from the arguments written in newInstance.
        if (parentType == null && getArguments() != null) {
            parentType = getArguments().getString("parentType");
            parentId = getArguments().getString("parentId");
        }

        // These labels are set on every call, including when the view is reused.
        TextViewHelper.setTextById(dashboardView, R.id.dashboard_text, "checkin_label_total_checkins");
        TextViewHelper.setTextById(dashboardView, R.id.leadtracking_label_explain_scan_code, "checkin_label_explain_scan_code");
        TextViewHelper.setTextById(dashboardView, R.id.leadtracking_label_explain_email_leads, "checkin_label_search_for_attendees");

        return dashboardView;
    }
}
