package com.melvovio.app.modules.checkin.data;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melvovio.app.modules.checkin.service.CheckinSubmitter;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Check-ins of one parent (an event or a session), kept in the local "checkins" table. Every scan
 * is stored here first (synced "0") and uploaded by CheckinSubmitter; the counters are read from
 * the same table, which CheckinSyncHelper refreshes from the server.
 */
public class CheckinCounts {

    /**
     * Result of an asynchronous check-in or check-out; called on the main thread.
     */
    public interface ScanDoneCallback {
        void onScanSuccess(String scancode, boolean alreadyCheckedIn);

        void onScanError(String scancode, String registrantId, String message);

        void onNoConnection();
    }

    /**
     * Stored timestamps use this pattern, so they compare in time order as plain text.
     */
    private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * One attendee: the registrant id when it is known, else the scanned code.
     */
    private static final String ATTENDEE_KEY = "IFNULL(NULLIF(registrantid, ''), scancode)";

    private final Context context;
    private final String parentType;
    private final String parentId;
    private boolean restrict;

    public CheckinCounts(Context context, String parentType, String parentId) {
        this.context = context;
        this.parentType = parentType;
        this.parentId = parentId;
    }

    /**
     * Reads the event's check-in settings used by the scans: with "restrict" set, only known
     * registrants may be checked in while the app works offline.
     */
    public void initScanner() {
        ContentRecord settings = DatabaseHelper.queryFirstWhere("checkinsettings", "eventid", getEventId());
        restrict = settings.getTextOrDefault("restrict", "0").equals("1");
    }

    /**
     * Attendees checked in at least once for this parent.
     */
    public int getTotal() {
        return countAttendees("checkin");
    }

    /**
     * Attendees checked out at least once for this parent.
     */
    public int getOut() {
        return countAttendees("checkout");
    }

    /**
     * Attendees whose latest scan for this parent is a check-in. For an event only today's scans
     * count, as in the currently-in list.
     */
    public int getIn() {
        String sql = "SELECT COUNT(*) FROM (SELECT action, MAX(timestamp) FROM checkins"
                + " WHERE eventid = ? AND parenttype = ? AND parentid = ?";
        String[] args;
        if ("event".equals(parentType)) {
            sql += " AND timestamp > ? AND timestamp < ?";
            args = new String[]{getEventId(), String.valueOf(parentType), String.valueOf(parentId), getStartTime(), getEndTime()};
        } else {
            args = new String[]{getEventId(), String.valueOf(parentType), String.valueOf(parentId)};
        }
        sql += " GROUP BY " + ATTENDEE_KEY + ") WHERE action = 'checkin'";
        return DatabaseHelper.queryInt(sql, args);
    }

    private int countAttendees(String action) {
        String sql = "SELECT COUNT(DISTINCT " + ATTENDEE_KEY + ") FROM checkins"
                + " WHERE eventid = ? AND parenttype = ? AND parentid = ? AND action = ?";
        return DatabaseHelper.queryInt(sql, new String[]{getEventId(), String.valueOf(parentType), String.valueOf(parentId), action});
    }

    /**
     * Stores a check-in for the scanned code and returns the id of the new "checkins" row.
     */
    public String checkIn(String scancode) {
        return store("checkin", scancode);
    }

    /**
     * Stores a check-out for the scanned code and returns the id of the new "checkins" row.
     */
    public String checkOut(String scancode) {
        return store("checkout", scancode);
    }

    /**
     * Checks in on a background thread: offline (offline usage on) the scan is only stored;
     * online it is stored and submitted, and the server's answer is passed to the callback.
     */
    public void checkIn(String scancode, ScanDoneCallback callback) {
        scan("checkin", scancode, callback);
    }

    public void checkOut(String scancode, ScanDoneCallback callback) {
        scan("checkout", scancode, callback);
    }

    /**
     * Stores a check-out for every attendee currently in, then uploads them. Runs on the calling
     * thread, so it must be called off the main thread.
     */
    public void checkOutAll() {
        List<ContentRecord> latest = DatabaseHelper.queryFull(false, "checkins", new String[]{"scancode", "action", "MAX(timestamp)"},
                "eventid = ? AND parenttype = ? AND parentid = ?", new String[]{getEventId(), String.valueOf(parentType), String.valueOf(parentId)},
                ATTENDEE_KEY, null, null, null);
        for (ContentRecord row : latest) {
            if ("checkin".equals(row.getText("action")) && row.hasValue("scancode")) {
                store("checkout", row.getText("scancode"));
            }
        }
        CheckinSyncHelper.synchronize(context.getApplicationContext(), true);
    }

    private void scan(final String action, final String scancode, final ScanDoneCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ContentRecord registrant = findRegistrant(scancode);
                final String registrantId = registrant.getTextOrDefault("id", "");
                boolean offline = PrefsUtils.OfflineCheckIn.isOfflineUsage(context, getEventId());

                if (offline || !NetworkUtils.isConnected(context)) {
                    if (!offline) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onNoConnection();
                            }
                        });
                        return;
                    }
                    if (restrict && !registrant.hasValue("id")) {
                        postError(mainHandler, callback, scancode, registrantId, "RESULT_INVALID_REGISTRANT");
                        return;
                    }
                    final boolean already = "checkin".equals(action) && isCheckedIn(registrant, scancode);
                    store(action, scancode);
                    postSuccess(mainHandler, callback, scancode, already);
                    return;
                }

                String id = store(action, scancode);
                ContentRecord row = DatabaseHelper.queryFirstWhere("checkins", "id", id);
                Bundle result = new CheckinSubmitter().submit(context.getApplicationContext(), id, row);
                if (result == null) {
                    // Kept with synced "0"; the next sync uploads it.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onNoConnection();
                        }
                    });
                } else if ("200".equals(result.getString("status"))) {
                    postSuccess(mainHandler, callback, scancode, "checkin".equals(action) && result.getBoolean("alreadycheckedin", false));
                } else {
                    postError(mainHandler, callback, scancode, registrantId, result.getString("error"));
                }
            }
        }).start();
    }

    private static void postSuccess(Handler handler, final ScanDoneCallback callback, final String scancode, final boolean already) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanSuccess(scancode, already);
            }
        });
    }

    private static void postError(Handler handler, final ScanDoneCallback callback, final String scancode, final String registrantId, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanError(scancode, registrantId, message);
            }
        });
    }

    /**
     * True when the attendee's latest scan for this parent is a check-in.
     */
    private boolean isCheckedIn(ContentRecord registrant, String scancode) {
        String where = registrant.hasValue("id") ? "registrantid = ?" : "scancode = ?";
        String key = registrant.hasValue("id") ? registrant.getText("id") : scancode;
        List<ContentRecord> rows = DatabaseHelper.queryFull(false, "checkins", new String[]{"action"},
                "eventid = ? AND parenttype = ? AND parentid = ? AND " + where,
                new String[]{getEventId(), String.valueOf(parentType), String.valueOf(parentId), key}, null, null, "timestamp DESC", "1");
        return rows.size() > 0 && "checkin".equals(rows.get(0).getText("action"));
    }

    private String store(String action, String scancode) {
        ContentRecord registrant = findRegistrant(scancode);
        String id = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("eventid", getEventId());
        values.put("registrantid", registrant.getTextOrDefault("id", ""));
        values.put("scancode", scancode);
        values.put("parenttype", parentType);
        values.put("parentid", parentId);
        values.put("action", action);
        values.put("timestamp", new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.ENGLISH).format(new Date()));
        values.put("synced", "0");
        DatabaseHelper.insert("checkins", values);
        return id;
    }

    private static String getEventId() {
        return EventSession.getInstance().getEventId();
    }

    /**
     * The registrant of a scanned code, from the downloaded registrants or else from the last
     * search results. Codes match with or without a "usr"/"USR" prefix. Empty when unknown.
     */
    public static ContentRecord findRegistrant(String scancode) {
        if (StringUtils.isBlank(scancode)) {
            return new ContentRecord();
        }
        String bare = scancode;
        if (bare.startsWith("usr") || bare.startsWith("USR")) {
            bare = bare.substring(3);
        }
        String where = "eventid = ? AND (scancode = ? OR scancode = ? OR scancode = ? OR scancode = ?)";
        String[] args = new String[]{getEventId(), scancode, bare, "usr" + bare, "USR" + bare};
        ContentRecord registrant = DatabaseHelper.queryFirstMatching("registrant", where, args);
        if (!registrant.hasValue("id")) {
            registrant = DatabaseHelper.queryFirstMatching("tmp_registrant", where, args);
        }
        return registrant;
    }

    /**
     * The downloaded registrant with this id; empty when unknown.
     */
    public static ContentRecord getRegistrant(String registrantId) {
        return DatabaseHelper.queryFirstWhere("registrant", "id", registrantId);
    }

    /**
     * Start of today, in the stored timestamp format.
     */
    public static String getStartTime() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.SECOND, -1);
        return new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.ENGLISH).format(cal.getTime());
    }

    /**
     * End of today, in the stored timestamp format.
     */
    public static String getEndTime() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DAY_OF_YEAR, 1);
        return new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.ENGLISH).format(cal.getTime());
    }
}
