package com.melvovio.app.utils;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.database.DatabaseHelper;

/**
 * State behind the confirm dialog of an item that belongs to an event or a venue: the screen
 * showing it, the event or venue to launch, and the item the user selected.
 */
class ConfirmHandler {

	/** Kinds of item the dialog confirms. */
	enum Type {
		session, exhibitor, attendee, catalog, careers, projects
	}

	final Fragment host;
	final String eventId;
	final String venueId;
	String selectedId = "";

	ConfirmHandler(Fragment host, String eventId, String venueId) {
		this.host = host;
		this.eventId = eventId == null ? "" : eventId;
		this.venueId = venueId == null ? "" : venueId;
	}

	void setSelectedId(String id) {
		selectedId = id;
	}

	/** The dialog was declined: nothing stays selected. */
	void onCancel(Context context) {
		setSelectedId("");
	}

	/** The title for the launched screen: the event's name, or the venue's when there is no event. */
	String getLaunchName() {
		ContentRecord record = eventId.equals("")
				? DatabaseHelper.queryFirstWhere("venues", "id", venueId)
				: DatabaseHelper.queryFirstWhere("events", "id", eventId);
		return record.getTextOrDefault("name", "");
	}
}
