package com.melvovio.app.modules.inbox;

import android.content.ContentValues;
import android.database.Cursor;

import com.melvovio.app.TCApplication;
import com.melvovio.app.messages.MessageRecord;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat messages PubNub delivered (stored by ChatController.saveMessage), as the inbox reads
 * them: the current event's messages split into event messages (isnotification 0) and
 * notifications (isnotification 1), newest first, with their read state and unread counts.
 * A message is identified by its conversation, sender and timestamp.
 */
public class MessageStore {

	/** The table of the stored chat messages; created on first use. */
	public static final String TABLE = "chatmessage";

	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
			+ " (id TEXT PRIMARY KEY, eventid TEXT, conversationid TEXT, senderid TEXT, timestamp TEXT,"
			+ " messagebody TEXT, messagepayload TEXT, imageurl TEXT, payload TEXT,"
			+ " isnotification TEXT, isdeleted TEXT, read TEXT)";

	/** The database the table was last made sure of. */
	private static SQLiteDatabase tableDatabase;

	/** The open database with the message table, or null while the app has no context yet. */
	public static synchronized SQLiteDatabase database() {
		SQLiteDatabase db = DatabaseHelper.getDatabase();
		if (db == null && TCApplication.getAppContext() != null) {
			DatabaseHelper.getInstance(TCApplication.getAppContext());
			db = DatabaseHelper.getDatabase();
		}
		if (db != null && db != tableDatabase) {
			db.execSQL(CREATE_TABLE);
			tableDatabase = db;
		}
		return db;
	}

	public static List<MessageRecord> getEventMessages() {
		return queryMessages(false);
	}

	public static List<MessageRecord> getNotifications() {
		return queryMessages(true);
	}

	public static boolean hasUnreadMessages() {
		return getUnreadMessageCount() > 0;
	}

	public static boolean hasUnreadNotifications() {
		return getUnreadNotificationCount() > 0;
	}

	public static int getUnreadMessageCount() {
		return countUnread(false);
	}

	public static int getUnreadNotificationCount() {
		return countUnread(true);
	}

	/** The stored read flag of the message; false for a message that is not stored. */
	public static boolean isMessageRead(int conversationId, int senderId, String timestamp) {
		SQLiteDatabase db = database();
		if (db == null) {
			return false;
		}
		Cursor cursor = db.rawQuery("SELECT read FROM " + TABLE
						+ " WHERE conversationid = ? AND senderid = ? AND timestamp = ?",
				new String[]{String.valueOf(conversationId), String.valueOf(senderId), timestamp});
		try {
			return cursor.moveToFirst() && "1".equals(cursor.getString(0));
		} finally {
			cursor.close();
		}
	}

	/**
	 * The notification inbox has been seen: every notification of the current event counts as
	 * read, and the unread counts of their conversations are brought up to date.
	 */
	public static void onNotificationInboxClosed() {
		SQLiteDatabase db = database();
		String eventId = EventSession.getInstance().getEventId();
		if (db == null || StringUtils.isBlank(eventId)) {
			return;
		}
		List<String> conversationIds = new ArrayList<>();
		Cursor cursor = db.rawQuery("SELECT DISTINCT conversationid FROM " + TABLE
				+ " WHERE eventid = ? AND isnotification = '1' AND read = '0'", new String[]{eventId});
		try {
			while (cursor.moveToNext()) {
				conversationIds.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}

		ContentValues values = new ContentValues();
		values.put("read", "1");
		db.update(TABLE, values, "eventid = ? AND isnotification = '1'", new String[]{eventId});

		for (String conversationId : conversationIds) {
			refreshUnreadCount(conversationId);
		}
	}

	/** Sets the conversation's unreadcount to the number of its unread, undeleted messages. */
	public static void refreshUnreadCount(String conversationId) {
		SQLiteDatabase db = database();
		if (db == null || StringUtils.isBlank(conversationId)) {
			return;
		}
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE
						+ " WHERE conversationid = ? AND read = '0' AND IFNULL(isdeleted, '0') != '1'",
				new String[]{conversationId});
		int unread = 0;
		try {
			if (cursor.moveToFirst()) {
				unread = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("unreadcount", String.valueOf(unread));
		DatabaseHelper.updateWithArgs("conversation", values, "id = ?", new String[]{conversationId});
	}

	private static List<MessageRecord> queryMessages(boolean notifications) {
		List<MessageRecord> records = new ArrayList<>();
		SQLiteDatabase db = database();
		String eventId = EventSession.getInstance().getEventId();
		if (db == null || StringUtils.isBlank(eventId)) {
			return records;
		}
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE
						+ " WHERE eventid = ? AND isnotification = ? AND IFNULL(isdeleted, '0') != '1' AND timestamp IS NOT NULL"
						+ " ORDER BY CAST(timestamp AS REAL) DESC",
				new String[]{eventId, notifications ? "1" : "0"});
		try {
			while (cursor.moveToNext()) {
				MessageRecord record = new MessageRecord(cursor);
				record.syncReadState();
				records.add(record);
			}
		} finally {
			cursor.close();
		}
		return records;
	}

	private static int countUnread(boolean notifications) {
		SQLiteDatabase db = database();
		String eventId = EventSession.getInstance().getEventId();
		if (db == null || StringUtils.isBlank(eventId)) {
			return 0;
		}
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE
						+ " WHERE eventid = ? AND isnotification = ? AND read = '0' AND IFNULL(isdeleted, '0') != '1'",
				new String[]{eventId, notifications ? "1" : "0"});
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
