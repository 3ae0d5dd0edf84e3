/*
 * Builds a message from one database cursor row. BaseMessage reads its own columns first; this
 * constructor then reads the body, image URL, payloads, sender and conversation ids, flags and
 * timestamp. It turns the timestamp from seconds into milliseconds and derives a cacheKey from the
 * launcher title that belongs to the payload's launcher id in the message's event. syncReadState
 * can later replace the stored read flag with the state kept by MessageStore.
 */
package com.melvovio.app.messages;

import android.database.Cursor;

import com.melvovio.app.modules.inbox.MessageStore;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.PushUtil;
import com.melvovio.app.utils.StringUtils;

public class MessageRecord extends BaseMessage {

	private String messageBody;
	private String imageUrl;
	private String payload;
	private int senderId;
	private int conversationId;
	private boolean read;
	private String messagePayload;
	private boolean deleted;
	private boolean notification;
	private String timestamp;
	private long timeMillis;
	private String cacheKey;

	public MessageRecord(final Cursor cursor) {
		super(cursor);
		messageBody = getString(cursor,
				"messagebody");
		imageUrl = getString(cursor,
				"imageurl");
		payload = getString(cursor,
				"payload");
		senderId = getInt(cursor,
				"senderid");
		conversationId = getInt(cursor,
				"conversationid");
		read = getBoolean(cursor,
				"read", false);
		messagePayload = getString(cursor,
				"messagepayload");
		deleted = getBoolean(cursor,
				"isdeleted", false);
		notification = getBoolean(cursor,
				"isnotification", false);
		timestamp = getString(cursor,
				"timestamp");
		// The timestamp column holds seconds as text and may have a fraction: "1.5" gives 1500.0.
		// Double.valueOf throws when the text is null or not numeric, so every row needs a numeric
		// timestamp.
		double milliseconds = Double.valueOf(timestamp) * 1000;
		// longValue drops the fractional milliseconds, so "1.2345" becomes 1234.5 and then 1234.
		timeMillis = new Double(milliseconds).longValue();

		// eventId comes from BaseMessage. The launcher id taken from messagePayload and this event
		// id together pick the title used as cacheKey.
		String launcherId = PushUtil.extractLauncherId(messagePayload);
		cacheKey = LauncherUtil.getLauncherTitleById(
				launcherId, String.valueOf(eventId));
	}

	public int getConversationId() {
		return conversationId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public String getMessagePayload() {
		return messagePayload;
	}

	public int getSenderId() {
		return senderId;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	/**
	 * True only when imageUrl is not blank.
	 */
	public boolean hasImage() {
		return !StringUtils.isBlank(getImageUrl());
	}

	public boolean isNotification() {
		return notification;
	}

	public boolean isRead() {
		return read;
	}

	public void syncReadState() {
		// The read state is refreshed only when conversationId is positive, senderId is at least 0
		// and the timestamp is not blank. In any other case, such as conversationId 0, read keeps
		// the value from the cursor.
		if (conversationId > 0 && -1 < senderId) {
			if (!StringUtils.isBlank(timestamp)) {
				read = MessageStore.isMessageRead(conversationId,
						senderId, timestamp);
			}
		}
	}
}
