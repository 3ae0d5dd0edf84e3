package com.melvovio.app.modules.checkin.data;

import android.content.Context;
import android.content.Intent;

import com.melvovio.app.modules.checkin.service.CheckinSubmitter;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.SyncTaskBase;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.List;

/**
 * Keeps the local "checkins" table in step with the server: pending scans go up, then the
 * event's check-ins come down, and "checkin_count_updated" tells the open screens.
 */
public class CheckinSyncHelper {

    public static final String METHOD_LIST = "checkin/list";
    public static final String METHOD_REGISTRANTS = "checkin/registrants";

    /**
     * Uploads the unsynced check-ins of the current event and reloads its check-ins. With wait
     * the work runs on the calling thread (never the main thread) and the result tells whether
     * it got through; without, it runs on a new thread and this returns at once.
     */
    public static boolean synchronize(final Context context, boolean wait) {
        if (!wait) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronize(context, true);
                }
            }).start();
            return true;
        }

        String eventId = EventSession.getInstance().getEventId();
        if (StringUtils.isBlank(eventId) || !NetworkUtils.isConnected(context)) {
            return false;
        }

        boolean uploaded = true;
        List<ContentRecord> pending = DatabaseHelper.queryWhere("checkins", "eventid = ? AND synced = ?", new String[]{eventId, "0"});
        CheckinSubmitter submitter = new CheckinSubmitter();
        for (ContentRecord row : pending) {
            if (submitter.submit(context, row.getText("id"), row) == null) {
                uploaded = false;
                break;
            }
        }

        // The server's list is stored by id, next to the rows still waiting for upload.
        boolean downloaded = false;
        if (uploaded) {
            SyncTaskBase request = new SyncTaskBase(context, METHOD_LIST);
            request.addParam("eventid", eventId);
            request.addParam("lastsynctimestamp", "0");
            request.addContentValue("checkins", "synced", "1");
            request.enableJsonParsing();
            request.executeAndDeliver();
            downloaded = !request.responseEmpty;
        }

        notifyCountsChanged(context);
        return uploaded && downloaded;
    }

    /**
     * Downloads the event's registrants (with their categories, seating and session grants) and
     * check-ins for offline check-in, and records the time of the download.
     */
    public static void downloadRegistrantsAndCheckins(Context context, String eventId) {
        SyncTaskBase request = new SyncTaskBase(context, METHOD_REGISTRANTS);
        request.addParam("eventid", eventId);
        request.addParam("lastsynctimestamp", "0");
        request.addTableAlias("registrants", "registrant");
        request.addTableAlias("eseating", "registranteseatingdata");
        request.setUpdateClause("registranteseatingdata", "registrantid =? AND tableid =? AND seatnumber=?", new String[]{"registrantid", "tableid", "seatnumber"});
        request.setUpdateClause("registrantcategory", "registrantid =? AND categoryid =?", new String[]{"registrantid", "categoryid"});
        request.enableJsonParsing();
        request.executeAndDeliver();
        if (!request.responseEmpty) {
            synchronize(context, true);
            PrefsUtils.OfflineCheckIn.updateSyncTimestamp(context, eventId);
        }
    }

    /**
     * Tells the open check-in screens to read their counters again.
     */
    public static void notifyCountsChanged(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".checkin_count_updated");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
