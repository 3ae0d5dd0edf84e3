/*
 * Receives chat messages from a PubNub subscription and turns each one into local state and, when
 * the conditions allow, a system notification. The instance callback message() only forwards to
 * the static handleMessage with the Context given at construction, so handleMessage can also be
 * called directly with any PNMessageResult. handleMessage parses the payload, looks up the
 * conversation and sender in the local database and decides whether to notify. It then saves the
 * message, updates the conversation and sends two broadcasts so chat screens and the launcher
 * refresh. Any exception stops processing at that point and is only printed.
 */
package com.melvovio.app.utils.pubnub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonElement;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.modules.chat.ChatController;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.BroadcastHelper;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.NotificationHelper;
import com.melvovio.app.utils.PushUtil;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.deutschepostag36783.R;

import org.json.JSONObject;

public class PubNubCallback extends SubscribeCallback {
    /**
     * Kept so message(), whose signature carries no Context, can pass one to handleMessage.
     */
    private Context context;

    public PubNubCallback(Context context) {
        this.context = context;
    }

    public static void handleMessage(Context context,PNMessageResult message) {

        try {
            String eventId = null;

            String pushMessage = null;
            String title = null;
            // The message body is re-serialized and parsed with org.json, so a payload that is not
            // a JSON object makes the JSONObject constructor throw and the catch below ends
            // processing.
            JsonElement messageContent = message.getMessage();
            AppConfig.Dev.logTagged("PubNub", "Received msg : " + messageContent);

            // Get notification parts
            JSONObject data = new JSONObject(messageContent.toString());
            AppConfig.Dev.logTagged("PUSH_NOTI PUBNUB", data.toString());

            // Title, body and event id come only from the nested pn_apns.aps object, and each
            // level is checked with has(), so a missing level leaves the value null. A missing
            // body keeps pushMessage null, which later suppresses the notification.
            if (data.has("pn_apns")) {
                JSONObject pnApns = data.getJSONObject("pn_apns");
                if (pnApns.has("aps")) {
                    JSONObject aps = pnApns.getJSONObject("aps");
                    if (aps.has("alert")) {
                        JSONObject alert = aps.getJSONObject("alert");
                        if (alert.has("title") && !alert.isNull("title")) {
                            title = alert.getString("title");
                        }
                        if (alert.has("body") && !alert.isNull("body")) {
                            pushMessage = alert.getString("body");
                        }
                    }
                    if (aps.has("payload")) {
                        JSONObject payload = aps.getJSONObject("payload");
                        if (payload.has("eventid")) {
                            eventId = payload.getString("eventid");
                        }
                    }
                }
            }

            // optString returns an empty string for absent keys, so these values are never null;
            // isNotification is true only for the exact string "1".
            String conversationId = data.optString("messageConversationId");
            String senderId = data.optString("messageSenderId");
            String messageTimestamp = data.optString("messageTimestamp");
            String messageText =  data.optString("messageBody");
            String messagePayload =  data.optString("messagePayload");
            String isNotificationString  = data.optString("isNotification", "0");
            boolean isNotification = isNotificationString.equals("1");

            // Both lookups are keyed by id, and whether the conversation exists is judged by
            // hasValue("id") on the returned record.
            ContentRecord conversation = DatabaseHelper.queryFirstWhere("conversation", "id", conversationId);
            ContentRecord senderRegistrant = DatabaseHelper.queryFirstWhere("registrant", "id", senderId);

            // A conversation not yet in the local database is handed to ChatController and nothing
            // else is done here, so no notification, save or broadcast happens for it.
            if (!conversation.hasValue("id")) {
                ChatController chatLSR = new ChatController();
                chatLSR.handleUnknownConversation(context.getApplicationContext(), message);
                return;
            }

            int conversationUnreadCnt = Integer.parseInt(conversation.getTextOrDefault("unreadcount", "0"));
            // The conversation id must be numeric: "42" becomes 42 and is passed to
            // showNotification as its number, while "abc" throws NumberFormatException and the
            // catch stops processing before anything is saved.
            int number = Integer.parseInt(conversationId);

            // If the message is from myself, skip notification
            boolean skipWrite = false;
            if (senderId != null) {
                // A message sent by the logged-in user only skips the notification; it is still
                // saved and broadcast below.
                skipWrite = senderId.equals(UserSession.getUserId(context));
            }

            // If there's no event id in the notification, get it from the DB
            if(eventId == null && conversation.hasValue("eventid")) {
                eventId = conversation.getText("eventid");
            }

            // Skip the notification when this conversation is currently open
            boolean viewingConversation = false;
            if(ChatController.currentConversationId != null){
                // Compared case-insensitively against the conversation currently open in
                // ChatController.
                viewingConversation = conversationId.equalsIgnoreCase(ChatController.currentConversationId);
            }

            // A missing muted value is stored as "0" on the record before the muted test reads it.
            if(conversation.getText("muted") == null){
                conversation.put("muted","0");
            }


            if (conversation.getText("muted") == null) {
                conversation.put("muted","0");
            }

            // Any muted value other than "0" counts as muted, e.g. "1". The event counts as muted
            // when an event id is known and PushUtil has no push token for it; with no event id
            // this flag stays false.
            boolean isMuted = !conversation.getTextOrDefault("muted", "0").equals("0");
            boolean relatedEventIsMuted = eventId != null && !PushUtil.hasPushTokenForEvent(eventId);

            // All five conditions must hold to notify; the id check always passes here because
            // unknown conversations returned earlier.
            if(conversation.hasValue("id") && !isMuted && !relatedEventIsMuted && !skipWrite && !viewingConversation) {

                // Tapping the notification opens SplashPicker with the conversation and event ids;
                // NEW_TASK together with CLEAR_TASK clears the existing task so the app starts
                // from that activity.
                Intent intent = new Intent(context, SplashPicker.class);
                intent.putExtra("notificationClicked", true);
                intent.putExtra("eventid", conversation.getText("eventid"));
                intent.putExtra("isNotification", isNotification);
                intent.putExtra("conversationId", conversationId + "");
                intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Log.v("FRD_GCM","TCSUBSCRIBECALLBACK " +  pushMessage);
                // This second check uses the message's event, falling back to the current session's
                // event when none is known, and a message without a body never produces a notification.
                if (PushUtil.hasPushTokenForEvent(eventId != null ? eventId : EventSession.getInstance().getEventId()) && pushMessage != null) {
                    NotificationHelper.showNotification(context, number, title, pushMessage, intent, R.drawable.icon_chat);
                }
            }

            // Saving, updating and broadcasting run for every known conversation, including muted
            // ones, the user's own messages and the conversation currently on screen.
            if (conversation.hasValue("id")){
                ChatController.saveMessage(context,message.getMessage());
                ChatController.updateConversation(context,conversationId);

                Bundle bundle = new Bundle();
                bundle.putString("conversationid", conversationId);
                bundle.putBoolean("isNotification", isNotification);
                // The first broadcast carries the conversation id and notification flag for chat
                // screens; the second asks the launcher to refresh with module type "101".
                BroadcastHelper.sendBroadcast(context, context.getPackageName() + ".TC.PUBNUB.message_received", bundle);
                bundle = new Bundle();
                bundle.putString("MODULE_TYPE_ID", "101");
                BroadcastHelper.sendBroadcast(context, context.getPackageName() + "ACTION_UPDATE_LAUNCHER", bundle);
            }

        } catch (Exception e) {
            // Any failure here, such as bad JSON, a non-numeric id, or a database or broadcast
            // error, is only printed; steps already completed are not undone.
            e.printStackTrace();
        }
    }

    @Override
    public void message(PubNub pubnub, PNMessageResult message) {
        handleMessage(context,message);
    }

    @Override
    public void presence(PubNub pubnub, PNPresenceEventResult presence) {
    }

    @Override
    public void status(PubNub pubnub, PNStatus status) {
        if (status.getCategory() == PNStatusCategory.PNUnexpectedDisconnectCategory) {
        } else if (status.getCategory() == PNStatusCategory.PNConnectedCategory) {
        } else if (status.getCategory() == PNStatusCategory.PNReconnectedCategory) {
        } else if (status.getCategory() == PNStatusCategory.PNDecryptionErrorCategory) {
        }
    }
}
