package com.melvovio.app.modules.chat;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.inbox.MessageStore;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.utils.PushUtil;
import com.melvovio.app.utils.SyncTaskBase;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.pubnub.PubNubCallback;
import com.pubnub.api.PubNub;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The event's chat channels: loads the event's conversations from the server into the
 * conversation table (each conversation id is a PubNub channel), subscribes the event's PubNub
 * client to them, and stores the chat messages PubNub delivers for the inbox (MessageStore).
 */
public class ChatController {

	/** The conversation the open chat screen shows, null while none is open. */
	public static String currentConversationId;

	/** The server call that lists the event's conversations of this device's user. */
	static final String CHANNELS_URL = "push/channels";

	/** Set on push extras handled again after a channel reload, so they cause one reload only. */
	static final String RELOADED_EXTRA = "channelsreloaded";

	/**
	 * Subscribes the event's PubNub client to the channels of the event's stored conversations.
	 * Nothing happens without a client (no messaging settings) or without conversations.
	 */
	public static void subscribeChannels(Context context, String eventId) {
		if (context == null || StringUtils.isBlank(eventId)) {
			return;
		}
		DatabaseHelper.getInstance(context);
		List<String> channels = new ArrayList<>();
		for (ContentRecord conversation : DatabaseHelper.queryWhere("conversation", "eventid = ?", new String[]{eventId})) {
			if (conversation.hasValue("id") && !"1".equals(conversation.getTextOrDefault("deleted", "0"))) {
				channels.add(conversation.getText("id"));
			}
		}
		PubNub pubNub = TCApplication.getPubNub(eventId);
		if (pubNub != null && !channels.isEmpty()) {
			pubNub.subscribe().channels(channels).execute();
		}
	}

	/**
	 * Reloads the event's conversations and subscribes to them. With push extras (a push for a
	 * conversation not stored yet) the push is handled again once the channels are loaded.
	 */
	public void loadChannels(final Context context, final String eventId, final Intent extras) {
		// A push whose conversation is still unknown after one reload is dropped.
		if (context == null || StringUtils.isBlank(eventId)
				|| (extras != null && extras.getBooleanExtra(RELOADED_EXTRA, false))) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// The request blocks, so it never runs on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadChannels(context, eventId, extras);
				}
			}).start();
			return;
		}

		if (!fetchChannels(context, eventId)) {
			return;
		}
		subscribeChannels(context, eventId);

		if (extras != null) {
			Intent again = new Intent(extras);
			again.putExtra(RELOADED_EXTRA, true);
			PushUtil.handleNotification(context, again);
		}
	}

	/**
	 * A PubNub message came for a conversation that is not stored: the channels of the message's
	 * event (else the current event) are reloaded, and the message is handled again when its
	 * conversation is known then.
	 */
	public void handleUnknownConversation(final Context context, final PNMessageResult message) {
		if (context == null || message == null || message.getMessage() == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					handleUnknownConversation(context, message);
				}
			}).start();
			return;
		}

		JSONObject data;
		try {
			data = new JSONObject(message.getMessage().toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String eventId = null;
		JSONObject apns = data.optJSONObject("pn_apns");
		JSONObject aps = apns != null ? apns.optJSONObject("aps") : null;
		JSONObject payload = aps != null ? aps.optJSONObject("payload") : null;
		if (payload != null && payload.has("eventid") && !payload.isNull("eventid")) {
			eventId = payload.optString("eventid");
		}
		if (StringUtils.isBlank(eventId)) {
			eventId = EventSession.getInstance().getEventId();
		}
		if (StringUtils.isBlank(eventId) || !fetchChannels(context, eventId)) {
			return;
		}
		subscribeChannels(context, eventId);

		String conversationId = data.optString("messageConversationId");
		if (!StringUtils.isBlank(conversationId) && DatabaseHelper.countWhere("conversation", "id", conversationId) > 0) {
			PubNubCallback.handleMessage(context, message);
		}
	}

	/**
	 * Stores a PubNub chat message of a stored conversation. It is read at once when the user sent
	 * it or its conversation is open; a message already stored keeps its read state.
	 */
	public static void saveMessage(Context context, JsonElement message) {
		if (message == null) {
			return;
		}
		if (context != null) {
			DatabaseHelper.getInstance(context);
		}
		SQLiteDatabase db = MessageStore.database();
		if (db == null) {
			return;
		}
		try {
			JSONObject data = new JSONObject(message.toString());
			String conversationId = data.optString("messageConversationId");
			if (StringUtils.isBlank(conversationId)) {
				return;
			}
			String senderId = data.optString("messageSenderId");
			String timestamp = data.optString("messageTimestamp");
			if (StringUtils.isBlank(timestamp)) {
				timestamp = String.valueOf(System.currentTimeMillis() / 1000.0);
			}
			ContentRecord conversation = DatabaseHelper.queryFirstWhere("conversation", "id", conversationId);

			String payload = null;
			JSONObject apns = data.optJSONObject("pn_apns");
			JSONObject aps = apns != null ? apns.optJSONObject("aps") : null;
			if (aps != null && aps.optJSONObject("payload") != null) {
				payload = aps.optJSONObject("payload").toString();
			}

			ContentValues values = new ContentValues();
			values.put("eventid", conversation.getText("eventid"));
			values.put("conversationid", conversationId);
			values.put("senderid", senderId);
			values.put("timestamp", timestamp);
			values.put("messagebody", data.optString("messageBody"));
			values.put("messagepayload", data.optString("messagePayload"));
			values.put("imageurl", data.optString("messageImageUrl"));
			values.put("payload", payload);
			values.put("isnotification", "1".equals(data.optString("isNotification", "0")) ? "1" : "0");
			values.put("isdeleted", "1".equals(data.optString("isDeleted", "0")) ? "1" : "0");

			String id = conversationId + "_" + senderId + "_" + timestamp;
			if (db.update(MessageStore.TABLE, values, "id = ?", new String[]{id}) == 0) {
				boolean own = context != null && senderId.equals(UserSession.getUserId(context));
				boolean open = conversationId.equalsIgnoreCase(currentConversationId);
				values.put("id", id);
				values.put("read", own || open ? "1" : "0");
				db.insert(MessageStore.TABLE, null, values);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Brings the conversation's unread count up to date after a message was stored. */
	public static void updateConversation(Context context, String conversationId) {
		if (context != null) {
			DatabaseHelper.getInstance(context);
		}
		MessageStore.refreshUnreadCount(conversationId);
	}

	/**
	 * Asks the server for the event's conversations and stores them in the conversation table
	 * (tagged with the event). Runs on the calling thread; true when the server answered.
	 */
	private static boolean fetchChannels(Context context, String eventId) {
		DatabaseHelper.getInstance(context);
		final boolean[] answered = {false};

		SyncTaskBase request = new SyncTaskBase(context, CHANNELS_URL);
		request.addParam("appid", DatabaseHelper.queryFirstWhere("events", "id", eventId).getText("appid"));
		request.addParam("eventid", eventId);
		request.addParam("deviceid", DeviceIds.getDeviceId(context));
		request.addParam("userid", UserSession.getUserId(context));
		request.addParam("token", PushUtil.getRegId(context));
		request.addContentValue("conversation", "eventid", eventId);
		request.enableJsonParsing();
		request.disableCache();
		// Loading runs in the background, so failures show no dialog.
		request.hideErrorDialog();
		request.setCallback(new SyncTaskBase.RequestCallback() {
			@Override
			protected void onJsonObject(JSONObject obj) {
				answered[0] = true;
			}

			@Override
			protected void onJsonArray(JSONArray array) {
				answered[0] = true;
			}

			@Override
			protected void onNoContentChange() {
				answered[0] = true;
			}
		});
		request.executeAndDeliver();
		return answered[0];
	}
}
