package com.melvovio.app.messages;

import android.database.Cursor;

/**
 * Common part of a message row read from a cursor: the event it belongs to, and readers that
 * tolerate a missing column or a null value.
 */
public class BaseMessage {

	/** The row's eventid column, -1 when absent. */
	protected int eventId;

	public BaseMessage(final Cursor cursor) {
		eventId = getInt(cursor, "eventid");
	}

	/** The column's text, or null when the column is missing or null. */
	protected String getString(final Cursor cursor, final String column) {
		int index = cursor.getColumnIndex(column);
		if (index < 0 || cursor.isNull(index)) return null;
		return cursor.getString(index);
	}

	/** The column's integer value, or -1 when the column is missing, null or not a number. */
	protected int getInt(final Cursor cursor, final String column) {
		String value = getString(cursor, column);
		if (value == null) return -1;
		try {
			return (int) Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** True for "1" or "true" (any case), false for other values, defaultValue when absent. */
	protected boolean getBoolean(final Cursor cursor, final String column, final boolean defaultValue) {
		String value = getString(cursor, column);
		if (value == null) return defaultValue;
		value = value.trim();
		return value.equals("1") || value.equalsIgnoreCase("true");
	}
}
