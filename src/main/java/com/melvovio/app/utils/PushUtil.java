/*
 * Stores the push registration token, registers it with the backend for each event, tracks whether
 * push is on per event, and turns incoming push intents into local notifications. The token is
 * kept in a private SharedPreferences file. onTokenReceived saves it and then sends a
 * push/register request for every stored event. registerPushForEvent does the same for one event,
 * but only when that event has no pushtoken row yet. The pushtoken table holds the per-event
 * on/off flag, which hasPushTokenForEvent reads to decide whether chat notifications may show.
 * handleNotification picks a chat, relationship, contact-request or plain-message path from the
 * intent's extras.
 */
package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melvovio.app.SplashPicker;
import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.chat.ChatController;
import com.melvovio.app.modules.networking.helper.ActionReceiver;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.deutschepostag36783.R;

import org.json.JSONObject;

public class PushUtil {

    /**
     * Returned unchanged by getSenderId; deviceKeyB is returned unchanged by getAppKey.
     */
    private static String deviceKeyA = "KWxnNnIQ7";
    private static String deviceKeyB = "IVxe";


    /**
     * A null context falls back to the application context, and null is returned only if neither
     * is available. If no token was ever saved, the result is the empty string, not null.
     */
    public static String getRegId(Context context) {
        if (context == null)
            context = TCApplication.getAppContext();
        if (context != null) {
            // The preferences file name is PushUtil.class.toString(), so saveRegId, getRegId and
            // getStoredRegId must all use this same expression to see the same "regid" entry.
            final SharedPreferences prefs = context.getSharedPreferences(PushUtil.class.toString(),
                    Context.MODE_PRIVATE);
            if (prefs != null)
                return prefs.getString("regid", "");
            else return null;
        } else return null;
    }

    public static String getStoredRegId(Context context) {
        if (context == null)
            context = TCApplication.getAppContext();
        if (context != null) {
            final SharedPreferences prefs = context.getSharedPreferences(PushUtil.class.toString(),
                    Context.MODE_PRIVATE);
            if (prefs != null)
                return prefs.getString("regid", "");
            else return null;
        } else return null;
    }

    /**
     * True only when a pushtoken row for eventId has enabled stored as the string '1', which is
     * the text setPushEnabled writes. A row with '0', or no row at all, gives false.
     */
    public static boolean hasPushTokenForEvent(String eventId) {

        return DatabaseHelper.countWhere("pushtoken", "enabled = '1' AND eventid", eventId) > 0;
    }

    /**
     * Any null argument makes this a no-op.
     */
    public static void registerPushForEvent(Context context, String appId, String eventId) {

        if (context == null || appId == null || eventId == null) return;

        // Any pushtoken row for the event, enabled or not, blocks a new registration, so an event
        // the user turned off is not registered again here. If no token is stored yet,
        // sendRegistration receives "" and returns without a request.
        if (DatabaseHelper.countWhere("pushtoken", "eventid", eventId) == 0) {
            sendRegistration(context, appId, eventId, getStoredRegId(context));
        }

    }

    /**
     * Matches the three relationship types exactly and case-sensitively.
     */
    private static boolean isRelationshipIntent(final Intent extras) {

        return (extras.hasExtra("type") && (extras.getStringExtra("type").equals("contactExchange")
                || extras.getStringExtra("type").equals("relationshipRequest")
                || extras.getStringExtra("type").equals("relationshipRequestAccepted")));
    }

    /**
     * Parse errors in the payload are caught and printed, so malformed JSON counts as not a
     * contact request. The category comparison ignores case.
     */
    private static boolean isContactRequestIntent(final Intent extras) {

        if (extras.hasExtra("payload")) {
            final String payloadJson = extras.getStringExtra("payload");
            String category = "";
            try {
                final JSONObject payload = new JSONObject(payloadJson);
                category = payload.has("category") && !payload.isNull("category") ? payload.getString("category") : "";

                if ("notification.contact-request".equalsIgnoreCase(category)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private static void saveRegId(Context context, String regId) {
        if (context == null)
            context = TCApplication.getAppContext();
        if (context != null) {
            final SharedPreferences prefs = context.getSharedPreferences(PushUtil.class.toString(),
                    Context.MODE_PRIVATE);
            // commit() writes synchronously, so the token is on disk before saveTokenAndRegister
            // starts sending registrations.
            if (prefs != null)
                prefs.edit().putString("regid", regId).commit();
        }
    }

    /**
     * Works as an upsert keyed on eventid: if any row exists for the event, every row with that
     * eventid gets the values; otherwise one new row is inserted.
     */
    public static void savePushToken(String eventId, ContentValues values) {

        if (DatabaseHelper.countWhere("pushtoken", "eventid", eventId) > 0) {
            DatabaseHelper.updateWithArgs("pushtoken", values, "eventid = ?", new String[]{eventId});
        }
        else {
            DatabaseHelper.insert("pushtoken", values);
        }
    }

    public static void setPushEnabled(String eventId, boolean enable) {

        ContentValues cv = new ContentValues();
        // Stored as the text "1" or "0" because hasPushTokenForEvent compares against the literal
        // '1'.
        cv.put("enabled", enable ? "1" : "0");
        cv.put("eventid", eventId);

        savePushToken(eventId, cv);
    }

    private static void sendRegistration(Context context, String appId, final String eventId, final String regId) {

        // A blank token sends nothing; only a log line is written.
        if (StringUtils.isBlank(regId)) {
            AppConfig.Dev.logTagged("Push Util", "RegId is empty");
            return;
        }

        final SyncTaskBase request = new SyncTaskBase(context, "push/register");

        request.addParam("appid", appId);
        request.addParam("eventid", eventId);
        request.addParam("token", regId);
        request.addParam("deviceid", DeviceIds.getDeviceId(context));
        request.addParam("environment", "melvovio_demo");
        request.addParam("os", "android");
        request.addParam(
                "lang",
                DeviceIds.getLanguage(context, eventId));


        // The request's error dialog is suppressed, so a failed registration shows nothing to the
        // user.
        request.hideErrorDialog();

        // The callback receives the event and the token that this request carried.
        request.setCallback(new ChannelSubscribeCallback(eventId, regId, context));

        request.executeAndDeliver();

    }

    /**
     * Starts a new thread on every call, running ContextCallbackTask with this instance and
     * senderId.
     */
    public void registerInBackground(final String senderId) {
        Thread t = new Thread(new ContextCallbackTask(this, senderId));
        t.start();
    }


    public static String getSenderId() {

        return deviceKeyA;
    }

    public static String getAppKey() {

        return deviceKeyB;
    }

    public static void handleNotification(final Context context, final Intent extras) {

        // An "alert" extra marks a chat push. Its JSON supplies the title and body, and the
        // conversation, sender and event are then taken from it or from the "payload" extra.
        if (extras.hasExtra("alert")) {
            final String txt = extras.getStringExtra("alert");
            String title = null, alertBody = null, eventId = null;
            int conversationId = -1;
            JSONObject payload;
            boolean currentConversation = false, isOwnMessage = false;

            // Any parse failure here, such as a non-numeric conversationid, is caught. Values
            // assigned before the failure keep their values, and the others keep their defaults.
            try {

                payload = new JSONObject(txt);
                title = payload.has("title") && !payload.isNull("title") ? payload.getString("title") : null;
                alertBody = payload.has("body") && !payload.isNull("body") ? payload.getString("body") : null;

                if (extras.hasExtra("payload")) {
                    final String payloadTxt = extras.getStringExtra("payload");

                    // When the payload text contains "path", the body becomes three spaces and the
                    // conversation id is read from the alert JSON. A payload without "path" is
                    // parsed again further down instead.
                    if (payloadTxt != null && payloadTxt.contains("path")) {
                        alertBody = "   ";
                        if (payload.has("conversationid") && !payload.isNull("conversationid")) {
                            conversationId = Integer.parseInt(payload
                                    .getString("conversationid"));

                            // Set when the push belongs to the conversation the user has open
                            // (case-insensitive match), which later suppresses the notification.
                            if (ChatController.currentConversationId != null
                                    && ChatController.currentConversationId.equalsIgnoreCase(payload
                                    .getString("conversationid"))) {
                                currentConversation = true;
                            }
                        }
                    }
                } else if (payload.has("conversationid") && !payload.isNull("conversationid")) {
                    conversationId = Integer.parseInt(payload
                            .getString("conversationid"));

                    if (ChatController.currentConversationId != null
                            && ChatController.currentConversationId.equalsIgnoreCase(payload
                            .getString("conversationid"))) {
                        currentConversation = true;
                    }
                }


                final String messageSenderId =
                        payload.has("messageSenderId") && !payload.isNull("messageSenderId")
                                ? payload.getString("messageSenderId") : null;
                eventId = payload.has("eventid") && !payload.isNull("eventid") ? payload.getString("eventid") : null;

                // Messages sent by the signed-in user are flagged so that they raise no
                // notification.
                isOwnMessage =
                        messageSenderId != null ? messageSenderId.equals(UserSession.getUserId(context))
                                : false;

            } catch (Exception e) {
                e.printStackTrace();
            }

            String mediumTxt = null;
            boolean isNotification = false;
            if (extras.hasExtra("payload")) {
                final String payloadTxt = extras.getStringExtra("payload");
                // Values in this payload override those taken from the alert JSON, including
                // eventId and conversationId.
                if (payloadTxt != null && !payloadTxt.contains("path")) {
                    try {
                        payload = new JSONObject(payloadTxt);

                        if (payload.has("conversationid"))
                            conversationId = Integer.parseInt(payload.getString("conversationid"));
                        if (payload.has("eventid") && !payload.isNull("eventid"))
                            eventId = payload.getString("eventid");
                        if (payload.has("messagePayload") && !payload.isNull("messagePayload")) {
                            mediumTxt = payload.getString("messagePayload");
                        }

                        if (payload.has("isNotification")) {
                            try {
                                // Only the integer 1 counts as true. A non-integer value is caught
                                // and leaves isNotification false.
                                isNotification = 1 == payload.getInt("isNotification");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // When no conversation id was found, this looks up id "-1".
            ContentRecord conversationRecord =
                    DatabaseHelper.queryFirstWhere("conversation", "id", Integer.toString(conversationId));

            // Falls back to the event stored on the local conversation row when neither JSON
            // supplied one.
            if (eventId == null && conversationRecord != null && conversationRecord.hasValue("id")
                    && conversationRecord.hasValue("eventid")) {
                eventId = conversationRecord.getText("eventid");
            }

            if (eventId == null) {
                AppConfig.Dev.logTagged("PushUtil", "Error Event Id not set");
                return;
            }

            // The per-event messaging client is created on demand. If it still cannot be obtained,
            // the push is dropped.
            if (TCApplication.getPubNub(eventId) == null)
                TCApplication.initPubNub(eventId);

            if (TCApplication.getPubNub(eventId) == null) {
                AppConfig.Dev.logTagged("PushUtil", "Error PubNub not set");
                return;
            }

            // A client with no subscribed channels is subscribed to the event and its chat
            // channels before the push is handled further.
            if (TCApplication.getPubNub(eventId).getSubscribedChannels() == null
                    || TCApplication.getPubNub(eventId).getSubscribedChannels().size() <= 0) {

                // In test builds, AppConfig.appId is switched to the app that owns this event,
                // looked up through the events and app tables. If that app row lacks an id, the
                // push is skipped.
                if(BroadcastHelper.isTestBuild()) {
                    final String appIdForEvent = DatabaseHelper.queryFirstWhere("events", "id", eventId).getText("appid");
                    final ContentRecord appConfig = DatabaseHelper.queryFirstWhere("app", "id", appIdForEvent);
                    if (!appConfig.hasValue("id")) {
                        AppConfig.Dev.logTagged("Push", "App Id not found so skip push");
                        return;
                    }
                    AppConfig.appId = appConfig.getText("id");
                }

                TCApplication.subscribeToEvent(eventId);
                ChatController.subscribeChannels(context.getApplicationContext(), eventId);
            }

            // A conversation id that is not in the local database triggers a channel reload that
            // receives the original extras, and this method returns without showing anything.
            if (conversationId != -1 && !conversationRecord.hasValue("id") && !StringUtils.isBlank(eventId)) {
                AppConfig.Dev.logTagged("Push", "Conversation with Id : " + conversationId + " not found so loading channels");
                // conversationId not in local db
                if(BroadcastHelper.isTestBuild()) {
                    final String appIdForEvent = DatabaseHelper.queryFirstWhere("events", "id", eventId).getText("appid");
                    AppConfig.appId = DatabaseHelper.queryFirstWhere("app", "id", appIdForEvent).getText("id");
                }
                new ChatController().loadChannels(context.getApplicationContext(), eventId, extras);
                return;
            }


            // Worked example: conversationid "12" with a local row, a pushtoken row for its event
            // with enabled '1', muted "0", not the open chat, another sender and body "Hi" gives
            // true. The same push with muted "1" gives false.
            boolean canShowPushNotification =
                    conversationId != -1 && conversationRecord.hasValue("id")
                            && !StringUtils.isBlank(eventId)
                            && PushUtil.hasPushTokenForEvent(conversationRecord.getText("eventid"))
                            && conversationRecord.getTextOrDefault("muted", "0").equals("0")
                            && DatabaseHelper.countWhere("conversation", "id", conversationId + "") > 0
                            && !currentConversation && !isOwnMessage && !StringUtils.isBlank(alertBody);

            if (canShowPushNotification) {
                Intent mNotificationIntent = new Intent(context, SplashPicker.class);
                mNotificationIntent.putExtra("notificationClicked", true);
                mNotificationIntent.putExtra("isNotification", isNotification);
                mNotificationIntent.putExtra("eventid", eventId);
                mNotificationIntent.putExtra("eventName", title);
                mNotificationIntent.putExtra("conversationId", conversationId + "");
                // NEW_TASK together with CLEAR_TASK starts SplashPicker as a fresh task from this
                // non-activity context, replacing any existing task.
                mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (alertBody != null) {

                    // A missing title falls back to the event's name, and then to the app name.
                    if (StringUtils.isBlank(title)) {
                        final ContentRecord record =
                                DatabaseHelper.queryFirstWhere("events", "id",
                                        conversationRecord.getText("eventid"));
                        title =
                                record.getTextOrDefault("name",
                                        context.getString(R.string.app_name));
                    }
                    if (PushUtil.hasPushTokenForEvent(conversationRecord.getText("eventid"))) {
                        // The conversation id is passed as the notification's identifier.
                        NotificationHelper.showNotification(context, conversationId, title, alertBody,
                                mNotificationIntent, R.drawable.icon_chat);
                    }
                }
            }
        }

        else if (isRelationshipIntent(extras)) {
            // Relationship pushes raise a notification only while the app is not running.
            if (!TCApplication.isAppRunning()) {

                Intent mNotificationIntent = new Intent(context, SplashPicker.class);

                String title = context.getString(R.string.app_name);

                String summary = extras.getStringExtra("summary");

                // The identifier is a random integer from 0 to 9999999 as text; for example,
                // Math.random() = 0.5 gives "5000000".
                NotificationHelper.scheduleAlarm(context,
                        mNotificationIntent,
                        "" + (int) (Math.random() * 10000000),
                        title,
                        summary,
                        R.drawable.notification_ics,
                        0);

            }
        } else if (isContactRequestIntent(extras)) {
            String txt = "";
            String requestId = "";
            String eventId = "";
            String registrantId = "";
            String message = "";
            JSONObject payload;
            if (extras.hasExtra("aps")) {
                final String payloadTxt = extras.getStringExtra("aps");
                try {
                    payload = new JSONObject(payloadTxt);
                    txt =
                            payload.has("alert") && !payload.isNull("alert") ? payload.getString("alert")
                                    : "";

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The "message" extra wins, and the alert text from "aps" is used only when it is
            // absent.
            message = extras.hasExtra("message") ? extras.getStringExtra("message") : txt;

            if (extras.hasExtra("payload")) {
                final String payloadTxt = extras.getStringExtra("payload");

                try {
                    payload = new JSONObject(payloadTxt);

                    if (payload.has("requestid"))
                        requestId = payload.getString("requestid");
                    if (payload.has("eventid")) {
                        eventId = payload.getString("eventid");
                        // Storing the event id here also changes the current event session.
                        EventSession.getInstance().setEventId(context, eventId);
                    }

                    if (payload.has("registrantid"))
                        registrantId = payload.getString("registrantid");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent mNotificationIntent = new Intent(context, SplashPicker.class);

            // The accept and deny intents carry the same identifiers and differ only in action and
            // title. Both go to ActionReceiver, and requestid doubles as notificationid so the
            // receiver can address this notification.
            Intent acceptIntent = new Intent(context, ActionReceiver.class);
            acceptIntent.setAction("acceptContactRequest");
            acceptIntent.putExtra("registrantid", registrantId);
            acceptIntent.putExtra("eventid", eventId);
            acceptIntent.putExtra("title", "Accept");
            acceptIntent.putExtra("requestid", requestId);
            acceptIntent.putExtra("notificationid", requestId);

            Intent denyIntent = new Intent(context, ActionReceiver.class);
            denyIntent.setAction("denyContactRequest");
            denyIntent.putExtra("registrantid", registrantId);
            denyIntent.putExtra("eventid", eventId);
            denyIntent.putExtra("title", "Deny");
            denyIntent.putExtra("requestid", requestId);
            denyIntent.putExtra("notificationid", requestId);

            String title = context.getString(R.string.app_name);

            // In test builds, AppConfig.appId is set to the app that owns the request's event
            // before the notification is shown.
            if(BroadcastHelper.isTestBuild()) {
                final String appIdForEvent = DatabaseHelper.queryFirstWhere("events", "id", eventId).getText("appid");
                final ContentRecord appConfig = DatabaseHelper.queryFirstWhere("app", "id", appIdForEvent);
                AppConfig.appId = appConfig.getText("id");
            }

            // The notification is shown only when a request id was found, and that id is parsed
            // with Integer.parseInt to serve as the notification's integer id.
            if (!StringUtils.isBlank(requestId))
            NotificationHelper.showNotificationWithActions(context, Integer.parseInt(requestId), title, message, new Intent[]{acceptIntent, denyIntent},
                    mNotificationIntent, R.drawable.notification_ics);
        }
        else if (extras.hasExtra("message")) {
            // The database helper instance is obtained before this plain-message notification is
            // built.
            DatabaseHelper.getInstance(context);

            String txt = extras.getStringExtra("message");
            String messageId = extras.hasExtra("messageId") ? extras.getStringExtra("messageId") : "";

            Intent mNotificationIntent = new Intent(context, SplashPicker.class);
            mNotificationIntent.putExtra("notification", txt);
            mNotificationIntent.putExtra("messageid", messageId);

            if (extras.hasExtra("payload")) {
                final String payload = extras.getStringExtra("payload");
                try {
                    JSONObject postObj = new JSONObject(payload);
                    // For a linktomodule action, the module path and the full payload are passed
                    // to SplashPicker. A payload with no "action" throws inside the try and leaves
                    // the intent without a link.
                    if (postObj.getString("action").equals("linktomodule")) {
                        mNotificationIntent.putExtra("linktomodule", postObj.getString("path"));
                        mNotificationIntent.putExtra("payload", payload);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            DatabaseHelper.getInstance(context);
            NotificationHelper.scheduleAlarm(context, mNotificationIntent, ""
                            + (int) (Math.random() * 10000000), context.getString(R.string.app_name), txt,
                    R.drawable.notification_ics, 0);

            // A new thread runs ContextTask after the notification is scheduled.
            Thread ct = new Thread(new ContextTask(context));
            ct.start();


        }

    }

    /**
     * Example: "path:launcherId:42/news" splits on "/" into two parts, and the first loses its
     * "path:launcherId:" prefix, giving "42". Escaped "\/" sequences are deleted first, so they
     * never act as separators. Text with no separator, or without launcherId, gives "".
     */
    public static String extractLauncherId(String pPath) {

        String tmp;

        if (!StringUtils.isBlank(pPath) && pPath.contains("launcherId")) {
            String[] result = pPath.replace("\\/", "").split("\\/");
            if (result.length > 1) {
                tmp = result[0].replace("path:launcherId:", "");
                return tmp;
            }

        }
        return "";
    }

    private void registerAllEvents(Context context, String regId) {

        // Only events that have both an id and an appid are registered; others are skipped without
        // notice.
        java.util.List<ContentRecord> events = DatabaseHelper.queryAllFrom("events");

        for (ContentRecord event : events) {
            if (event.hasValue("id") && event.hasValue("appid")) {
                sendRegistration(context, event.getText("appid"), event.getText("id"), regId);
            }
        }

    }

    /**
     * The token is saved first so that later registerPushForEvent calls, which read the stored
     * token, use the new value.
     */
    public void saveTokenAndRegister(Context context, String regId) {
        saveRegId(context, regId);

        registerAllEvents(context, regId);
    }

    /**
     * Entry point for a newly issued token: it is logged, saved and then sent for every stored
     * event.
     */
    final void onTokenReceived(final Context context, final String token) {
        AppConfig.Dev.logTagged("Push Util", "Token : " + token);
        saveTokenAndRegister(context, token);
    }
}
