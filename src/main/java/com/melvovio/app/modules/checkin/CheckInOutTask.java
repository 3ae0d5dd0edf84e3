/*
 * Records a check-in or check-out of a scanned code against a table row, usually a session, and
 * turns the outcome into a result code on the scanned item. In offline check-in mode, local checks
 * run first: the session's late check-in percentage, per-session grants in personal_download, and
 * whether the registrant exists when the event restricts access. CheckinCounts then does the local
 * step. Only in online mode with a connection is the resulting checkins row sent through
 * CheckinSubmitter, whose status picks the result. Uploads run as one background task named
 * TASK_CHECK_IN_OUT.
 */
package com.melvovio.app.modules.checkin;

import android.os.Bundle;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.checkin.data.CheckinCounts;
import com.melvovio.app.modules.checkin.service.CheckinSubmitter;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Outcomes are not returned or thrown: each path in checkIn and checkOut ends by putting a result
 * code into the item's values, plus an error text for a 400 response, and caught exceptions become
 * RESULT_FAILED.
 */
public abstract class CheckInOutTask extends BaseFragment implements BackgroundTaskUtil.IBackgroundTask {

    protected void checkIn(String tablename, String tableId, ContentRecord item) {
        try {
            // Event-level settings come from this row; missing restrict and percentage values
            // default to "0", which turns both of those checks off.
            ContentRecord miqEvent = DatabaseHelper.queryFirstWhere("checkinsettings", "eventid", EventSession.getInstance().getEventId());
            boolean restrict = miqEvent.getTextOrDefault("restrict", "0").equals("1");
            // Offline mode is a per-event preference; when it is false, none of the local checks
            // below run.
            boolean isOffline = PrefsUtils.OfflineCheckIn.isOfflineUsage(getContext2(), EventSession.getInstance().getEventId());

            if (isOffline) {

                if (tablename.equals("session")) {
                    ContentRecord row = DatabaseHelper.queryFirstWhere("sessions", "id", tableId);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {

                        // A non-numeric percentage throws NumberFormatException, which is not a
                        // ParseException, so it reaches the outer catch and yields RESULT_FAILED.
                        int lastPercentage = Integer.parseInt(miqEvent.getTextOrDefault("sessionlastallowedcheckinpercentage", "0"));
                        if (lastPercentage > 0) {
                            Date startDate = sdf.parse(row.getText("startdate"));
                            Date endDate = sdf.parse(row.getText("enddate"));

                            long startSeconds = TimeUnit.MILLISECONDS.toSeconds(startDate.getTime());
                            long endSeconds = TimeUnit.MILLISECONDS.toSeconds(endDate.getTime());
                            long currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

                            long totaldurationInSeconds = endSeconds - startSeconds;
                            // Example: a session from 10:00:00 to 11:00:00 lasts 3600 s; at 50
                            // percent, 3600 / 100 = 36, times 50 = 1800 s, so a scan at 10:30:00
                            // (1800 s passed) is rejected and one at 10:29:59 passes. Dividing
                            // first drops the remainder of the duration. A scan before the start
                            // gives a negative passed time and is never rejected here.
                            long allowedDurationInSeconds = (totaldurationInSeconds / 100) * lastPercentage;
                            long passedDurationInSeconds = currentTime - startSeconds;

                            if (passedDurationInSeconds >= allowedDurationInSeconds) {
                                item.values.put("result", "RESULT_LAST_CHECKIN_PERCENTAGE_PASSED");
                                return;
                            }
                        }
                    } catch (ParseException ignore) {
                    }

                    // Also reached when either session date fails to parse, in which case the
                    // percentage check is skipped. A restricted session needs a registrant with an
                    // id and a live grant for this exact session.
                    boolean shouldRestrictSession = row.getTextOrDefault("restrict", "0").equals("1");
                    if (shouldRestrictSession) {
                        ContentRecord registrant = CheckinCounts.findRegistrant(item.getText("scancode"));
                        if (!registrant.hasValue("id")) {
                            item.values.put("result", "RESULT_INVALID_REGISTRANT");
                            return;
                        }
                        String eventId = EventSession.getInstance().getEventId();
                        String whereClause = "eventid = ? AND registrantid = ?  AND tableid = ? AND isdeleted = 0";
                        int hasSessionPermission = DatabaseHelper.countMatching("personal_download", whereClause,
                                new String[]{eventId, registrant.getText("id"), row.getText("id")});

                        if (hasSessionPermission == 0) {  // No permission has been setup
                            item.values.put("result", "RESULT_ACCESS_DENIED");
                            return;
                        }
                        // This second count looks at grants with isdeleted = 1 for the same
                        // registrant and session and runs only after a live grant was found; a
                        // count of exactly 1 denies, while 0 or 2 or more let the scan through.
                        hasSessionPermission = DatabaseHelper.countMatching("personal_download",
                                "eventid = ? AND registrantid = ?  AND tableid = ? AND isdeleted = 1",
                                new String[]{EventSession.getInstance().getEventId(), registrant.getText("id"), row.getText("id")});

                        if (hasSessionPermission == 1) {
                            item.values.put("result", "RESULT_ACCESS_DENIED");
                            return;
                        }
                    }
                } else if (restrict) {
                    ContentRecord registrant = CheckinCounts.findRegistrant(item.getText("scancode"));
                    if (!registrant.hasValue("id")) {
                        item.values.put("result", "RESULT_INVALID_REGISTRANT");
                        return;
                    }
                }
            }

            // CheckinCounts.checkIn runs before any network call, and the id it returns is what
            // the submitter later looks up in the checkins table.
            CheckinCounts checkIn = new CheckinCounts(getContext2().getApplicationContext(), tablename, tableId);

            String checkInId = checkIn.checkIn(item.getText("scancode"));

            // Online mode without a connection, and all of offline mode, report success right
            // after the local step, with no submission.
            if (!isOffline && NetworkUtils.isConnected(getContext2())) {
                checkIn(item, checkInId, isOffline);
            } else {
                item.values.put("result", "RESULT_CHECK_IN_SUCCESS");

            }
            return;
        } catch (Exception ex) {
            AppConfig.Dev.logTagged("CheckIn Search", "Error while doing checkIn : " + ex.getMessage());
        }
        item.values.put("result", "RESULT_FAILED");
    }

    /**
     * Submits the checkins row for the local id. The returned Bundle's status picks the result:
     * 200 gives success, or RESULT_ALREADY_CHECK_IN when alreadycheckedin is true; 400 also copies
     * the error text; blank or any other status fails, and null fails unless isOffline is true.
     */
    private void checkIn(ContentRecord item, String checkInId, boolean isOffline) {

        ContentRecord row = DatabaseHelper.queryFirstWhere("checkins", "id", checkInId);
        CheckinSubmitter submitter = new CheckinSubmitter();
        Bundle results = submitter.submit(getContext2().getApplicationContext(), checkInId, row);

        if (results == null) {
            if (isOffline) {
                item.values.put("result", "RESULT_CHECK_IN_SUCCESS");
            } else {
                item.values.put("result", "RESULT_FAILED");
            }
            return;
        }

        // A missing status key reads as an empty string, so it fails at the blank check below.
        String statusCode = results.getString("status", "");
        if (StringUtils.isBlank(statusCode)) {
            item.values.put("result", "RESULT_FAILED");
            return;
        }

        if ("200".equals(statusCode)) {
            boolean checkedin = results.getBoolean("alreadycheckedin", false);
            if (checkedin) {
                item.values.put("result", "RESULT_ALREADY_CHECK_IN");
            } else {
                item.values.put("result", "RESULT_CHECK_IN_SUCCESS");
            }
            return;
        }

        if ("400".equals(statusCode)) {
            item.values.put("result", "RESULT_FAILED");
            item.values.put("error", results.getString("error"));
            return;
        }

        item.values.put("result", "RESULT_FAILED");
    }

    /**
     * Follows checkIn with fewer offline checks: no late-percentage window and no count of deleted
     * grants. A 200 response always means RESULT_CHECK_OUT_SUCCESS.
     */
    protected void checkOut(String tablename, String tableId, ContentRecord item) {


        try {
            ContentRecord miqEvent = DatabaseHelper.queryFirstWhere("checkinsettings", "eventid", EventSession.getInstance().getEventId());
            boolean restrict = miqEvent.getTextOrDefault("restrict", "0").equals("1");
            boolean isOffline = PrefsUtils.OfflineCheckIn.isOfflineUsage(getContext2(), EventSession.getInstance().getEventId());

            if (isOffline) {

                if (tablename.equals("session")) {
                    ContentRecord row = DatabaseHelper.queryFirstWhere("sessions", "id", tableId);
                    boolean shouldRestrictSession = row.getTextOrDefault("restrict", "0").equals("1");
                    if (shouldRestrictSession) {
                        ContentRecord registrant = CheckinCounts.findRegistrant(item.getText("scancode"));
                        if (!registrant.hasValue("id")) {
                            item.values.put("result", "RESULT_INVALID_REGISTRANT");
                            return;
                        }
                        String eventId = EventSession.getInstance().getEventId();
                        // As in check-in, this query is limited to the session, so only a grant
                        // for this session allows check-out.
                        String whereClause = "eventid = ? AND registrantid = ? AND tableid = ? AND isdeleted = 0";
                        int hasSessionPermission = DatabaseHelper.countMatching("personal_download", whereClause,
                                new String[]{eventId, registrant.getText("id"), row.getText("id")});

                        if (hasSessionPermission == 0) {  // No permission has been setup
                            item.values.put("result", "RESULT_ACCESS_DENIED");
                            return;
                        }
                    }
                } else if (restrict) {
                    ContentRecord registrant = CheckinCounts.findRegistrant(item.getText("scancode"));
                    if (!registrant.hasValue("id")) {
                        item.values.put("result", "RESULT_INVALID_REGISTRANT");
                        return;
                    }
                }
            }


            CheckinCounts checkIn = new CheckinCounts(getContext2().getApplicationContext(), tablename, tableId);

            String checkOutId = checkIn.checkOut(item.getText("scancode"));

            if (!isOffline && NetworkUtils.isConnected(getContext2())) {

                // Same submission flow as the private check-in helper, but without the
                // alreadycheckedin outcome.
                ContentRecord row = DatabaseHelper.queryFirstWhere("checkins", "id", checkOutId);
                CheckinSubmitter submitter = new CheckinSubmitter();
                Bundle results = submitter.submit(getContext2().getApplicationContext(), checkOutId, row);

                if (results == null) {
                    if (isOffline) {
                        item.values.put("result", "RESULT_CHECK_OUT_SUCCESS");
                    } else {
                        item.values.put("result", "RESULT_FAILED");
                    }
                    return;
                }

                String statusCode = results.getString("status", "");
                if (StringUtils.isBlank(statusCode)) {
                    item.values.put("result", "RESULT_FAILED");
                    return;
                }

                if ("200".equals(statusCode)) {
                    item.values.put("result", "RESULT_CHECK_OUT_SUCCESS");
                    return;
                }

                if ("400".equals(statusCode)) {
                    item.values.put("result", "RESULT_FAILED");
                    item.values.put("error", results.getString("error"));
                    return;
                }
            } else {
                item.values.put("result", "RESULT_CHECK_OUT_SUCCESS");
                return;
            }
        } catch (Exception ex) {
            AppConfig.Dev.logTagged("CheckIn Search", "Error while doing checkOut : " + ex.getMessage());
        }
        // Reached after an exception, or after a status other than 200 or 400 (for example 500),
        // because that path has no return of its own.
        item.values.put("result", "RESULT_FAILED");
    }


    /**
     * Check-in and check-out share the TASK_CHECK_IN_OUT name, so while either task runs, a new
     * request returns at once and its data is neither run nor kept.
     */
    protected void queueCheckInUpload(Object data) {
        if (BackgroundTaskUtil.isTaskRunning("TASK_CHECK_IN_OUT")) {
            return;
        }
        // This fragment is passed as both owner and callback, so its IBackgroundTask methods, or a
        // subclass's, receive the task events; the localized uploading message goes along with the
        // task.
        BackgroundTaskUtil.executeTaskWithOwnerAndMessage(this, this, "TASK_CHECK_IN_OUT", data, Localization.ThemeColors.getLocalizedString("photosharer_alert_message_uploading"));
    }

    /**
     * Same as queueCheckInUpload, with the same task name and message.
     */
    protected void queueCheckOutUpload(Object data) {
        if (BackgroundTaskUtil.isTaskRunning("TASK_CHECK_IN_OUT")) {
            return;
        }
        BackgroundTaskUtil.executeTaskWithOwnerAndMessage(this, this, "TASK_CHECK_IN_OUT", data, Localization.ThemeColors.getLocalizedString("photosharer_alert_message_uploading"));
    }


    @Override
    public void onTaskPreExecute(String taskName) {

    }

    @Override
    public void onTaskCancelled(String taskName, Object data) {

    }
}
