/*
 * Loads leaderboard and registrant data for the current event, preferring the web API and falling
 * back to the local database. loadLeaderboard sends the registrant, event and optional paging
 * parameters. On a "200" status it stores the entries in the LeaderBoard table in one transaction
 * and returns them parsed from the JSON; otherwise it builds a list from stored rows.
 * loadRegistrant upserts a returned registrant into the registrant table and then answers from the
 * database in every non-error case. Exceptions are logged and turn into null results.
 */
package com.melvovio.app.modules.leaderboard;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.WebApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardRepository {
	private static final String TAG = "TC : Leaderboard";

	/**
	 * Matches on id alone, without the event filter the save path uses.
	 */
	private ContentRecord queryRegistrant(String registrantId) {
		return DatabaseHelper.queryFirstWhere("registrant", "id", registrantId);
	}

	/**
	 * Upserts one registrant scoped to eventId. Fields absent from the JSON are stored as empty
	 * strings, since optString returns "" for missing keys.
	 */
	private void saveRegistrant(JSONObject registrantJson, String eventId) {

		if (registrantJson == null)
			return;

		try {
			ContentValues registrantData = new ContentValues();
			registrantData.put("id", registrantJson.optString("id"));
			registrantData.put("external_id", registrantJson.optString("external_id"));
			registrantData.put("eventid", registrantJson.optString("eventid"));
			registrantData.put("scancode", registrantJson.optString("scancode"));
			registrantData.put("name", registrantJson.optString("name"));
			registrantData.put("firstname", registrantJson.optString("firstname"));
			registrantData.put("description", registrantJson.optString("description"));
			registrantData.put("imageurl", registrantJson.optString("imageurl"));
			registrantData.put("email", registrantJson.optString("email"));
			registrantData.put("phonenr", registrantJson.optString("phonenr"));
			registrantData.put("function", registrantJson.optString("function"));
			registrantData.put("company", registrantJson.optString("company"));
			registrantData.put("address", registrantJson.optString("address"));
			registrantData.put("country", registrantJson.optString("country"));

			// The event filter is prefixed to the column name passed as the lookup column, so the
			// existence check is scoped to this event like the update below.
			String whereClause = "eventid == " + eventId + " AND id";
			ContentRecord localRegistrant = DatabaseHelper.queryFirstWhere("registrant", whereClause, registrantJson.optString("id"));
			// Updating an existing row rather than inserting again means repeated loads do not
			// duplicate a registrant within an event.
			if (localRegistrant.hasValue("id")) {
				DatabaseHelper.updateWithArgs("registrant", registrantData, "eventid=? AND id=?", new String[]{eventId, registrantJson.optString("id")});
			} else {
				DatabaseHelper.insert("registrant", registrantData);
			}


		} catch (Exception exception) {
			// Any exception is logged and dropped, so nothing is written for this registrant.
			Log.e("TC: Leaderboard", "Error while parsing registrant details");
		}

	}

	// Returns the top three entries followed by the entries for the requested page, or around the user's own position
	private List<ContentRecord> selectNearbyEntries(int offsetposition, String registrantId, String eventId) {

		// Positions 1 to 3 are always fetched first and lead the returned list.
		String query = "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == " + eventId + " AND Position IN (1,2,3) ORDER BY Position ASC";

		List<ContentRecord> top3 = DatabaseHelper.queryRaw( query);
		List<ContentRecord> entriesNumbers = null;

		// Without podium rows, the method returns at once (null or empty), even if later positions
		// are stored.
		if (top3 == null || top3.isEmpty())
			return top3;

		// A negative offset with a known registrant centres the window on that registrant's own
		// stored position.
		if (offsetposition < 0 && !StringUtils.isBlank(registrantId)) {

			String registrantPositionQuery = "RegistrantId";
			ContentRecord localRegistrant = DatabaseHelper.queryFirstWhere("LeaderBoard", registrantPositionQuery, registrantId);

			if (localRegistrant != null && localRegistrant.hasValue("Position")) {
				try {
					int positionnumber = Integer.valueOf(localRegistrant.getText("Position"));
					// Worked cases: position 2 gives the first 25 rows after the podium; position
					// 20 gives positions 10 to 30; position 8 gives positions 4 to 18. Each is
					// capped at 25 rows.
					if (4 > positionnumber) {
						query = "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == " + eventId + " AND Position > 3 ORDER BY Position ASC LIMIT 25";
					} else if (13 < positionnumber) {
						query = "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == " + eventId + " AND Position BETWEEN " + (positionnumber - 10) + " AND " + (positionnumber + 10) + " ORDER BY Position ASC LIMIT 25";
					} else {
						query = "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == " + eventId + " AND Position BETWEEN 4  AND " + (positionnumber + 10) + " ORDER BY Position ASC LIMIT 25";
					}
				} catch (NumberFormatException exception) {
					// A non-numeric stored position falls back to the ten rows after the podium.
					query = "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == " + eventId + " AND Position > 3 ORDER BY Position ASC LIMIT 10";
				}

			} else
				query = "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == " + eventId + " AND Position > 3 ORDER BY Position ASC LIMIT 10";

			entriesNumbers = DatabaseHelper.queryRaw( query);

		} else {
			// With no registrant and a negative offset, the ten rows after the podium are used.
			// Otherwise a page of 25 starts after the offset, and offsets below 4 are clamped to 3
			// so the podium is not repeated. For example, offset 0 gives Position > 3, and offset
			// 30 gives Position > 30.
			if (offsetposition < 0)
				query = "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == " + eventId + " AND Position > 3 ORDER BY Position ASC LIMIT 10";
			else {
				int startPositionInt = 4 > offsetposition ? 3 : offsetposition;
				query = "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == " + eventId + " AND Position > " + startPositionInt + " ORDER BY Position ASC LIMIT 25";
			}
			entriesNumbers = DatabaseHelper.queryRaw( query);

			// In this paged branch an empty page returns null, dropping the podium too. The
			// registrant branch instead returns the podium alone.
			if (entriesNumbers == null || entriesNumbers.isEmpty())
				return null;

		}

		if (top3 == null)
			return entriesNumbers;
		else if (entriesNumbers == null)
			return top3;
		else {
			// The result is the podium rows, then the window rows, in the list queryRaw returned.
			top3.addAll(entriesNumbers);
			return top3;
		}
	}

	/**
	 * Writes the server's entries into LeaderBoard for eventId. A null array loops zero times and
	 * commits an empty transaction.
	 */
	private void saveLeaderboardEntries(JSONArray entries, String eventId) {

		int entryCount = entries == null ? 0 : entries.length();
		// All rows go in one transaction. A bad entry is caught inside the loop and skipped, so it
		// does not roll back the others.
		DatabaseHelper.beginTransaction();

		try {

			ContentRecord positionEntry = null;

			for (int index = 0; index < entryCount; index++) {
				try {

					JSONObject entry = entries.getJSONObject(index);

					ContentValues entryValues = new ContentValues();
					entryValues.put("RegistrantId", entry.optString("registrantid"));
					entryValues.put("eventid", eventId);
					entryValues.put("Name", entry.optString("name"));
					entryValues.put("FirstName", entry.optString("firstname"));
					entryValues.put("Points", entry.optString("points"));
					entryValues.put("ImageUrl", entry.optString("imageurl"));
					entryValues.put("Position", entry.optString("position"));

					boolean isUpdated = false;

					String position = "eventid == " + eventId + " AND Position";
					positionEntry = DatabaseHelper.queryFirstWhere("LeaderBoard", position, entry.optString("position"));

					// The position is already taken. If the incoming registrant also has a row at
					// a different position, that old row is deleted first, then the position row
					// is overwritten. Example: R is stored at 7 and arrives at 5, where S sits.
					// R's row at 7 is deleted, and the row at 5 becomes R.
					if (positionEntry.hasValue("RegistrantId")) {

						String registrantWhere = "eventid == " + eventId + " AND RegistrantId";
						ContentRecord localRegistrant = DatabaseHelper.queryFirstWhere("LeaderBoard", registrantWhere, entry.optString("registrantid"));

						if (localRegistrant.hasValue("RegistrantId")) {
							String localPosition = positionEntry.getTextOrDefault("Position", "");
							String localRegistrantPosition = localRegistrant.getTextOrDefault("Position", "");

							// The registrant moved to another position: drop the old row
							if (!StringUtils.isBlank(localPosition) && !StringUtils.isBlank(localRegistrantPosition) && !localPosition.equals(localRegistrantPosition)) {
								DatabaseHelper.delete("LeaderBoard", "eventid=? AND RegistrantId=?", new String[]{eventId, entry.optString("registrantid")});
							}
						}

						DatabaseHelper.updateWithArgs("LeaderBoard", entryValues, "eventid=? AND Position=?", new String[]{eventId, entry.optString("position")});
						isUpdated = true;
					} else {

						String registrantWhere = "eventid == " + eventId + " AND RegistrantId";
						ContentRecord localRegistrant = DatabaseHelper.queryFirstWhere("LeaderBoard", registrantWhere, entry.optString("registrantid"));
						if (localRegistrant.hasValue("RegistrantId")) {
							DatabaseHelper.updateWithArgs("LeaderBoard", entryValues, "eventid=? AND RegistrantId=?", new String[]{eventId, entry.optString("registrantid")});
							isUpdated = true;
						}

					}


					if (!isUpdated)
						DatabaseHelper.insert("LeaderBoard", entryValues);

				} catch (Exception exception) {
					Log.e("TC: Leaderboard", "Error while parsing leader board details");
				}
			}

			DatabaseHelper.markTransactionSuccessful();

		} finally {
			DatabaseHelper.endTransaction();
		}
	}

	/**
	 * Builds records with the same column names as the stored rows, straight from the JSON,
	 * keeping the server's order. Unlike saveLeaderboardEntries, it needs a non-null array.
	 */
	private List<ContentRecord> parseEntries(JSONArray entries, String eventId) {

		List<ContentRecord> data = new ArrayList<ContentRecord>();

		int entryCount = entries.length();
		for (int index = 0; index < entryCount; index++) {
			try {

				JSONObject entry = entries.getJSONObject(index);
				ContentRecord entryValues = new ContentRecord();
				entryValues.values.put("RegistrantId", entry.optString("registrantid"));
				entryValues.values.put("eventid", eventId);
				entryValues.values.put("Name", entry.optString("name"));
				entryValues.values.put("FirstName", entry.optString("firstname"));
				entryValues.values.put("Points", entry.optString("points"));
				entryValues.values.put("ImageUrl", entry.optString("imageurl"));
				entryValues.values.put("Position", entry.optString("position"));
				data.add(entryValues);

			} catch (Exception exception) {
				AppConfig.Dev.logTagged(TAG, "Error while parsing leaderboard response : " + exception.getMessage());
			}
		}

		return data;
	}


	/**
	 * A negative offset sends no paging parameters and marks a request centred on the user.
	 * registrantid is sent only when the current user has an id.
	 */
	public List<ContentRecord> loadLeaderboard(Context context, int offsetposition) {

		Log.i(TAG, "Loading data with offset : " + offsetposition);
		ContentRecord userProfile = UserSession.getCurrentUser(context);
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		if (!StringUtils.isBlank(userProfile.getText("id")))
			params.add(new BasicNameValuePair("registrantid", userProfile.getText("id")));
		params.add(new BasicNameValuePair("eventid", EventSession.getInstance().getEventId()));

		if (offsetposition >= 0) {
			params.add(new BasicNameValuePair("offset", String.valueOf(offsetposition)));
			// The page size of 25 matches the local window size used by selectNearbyEntries.
			params.add(new BasicNameValuePair("limit", String.valueOf(25)));
		}

		String responseText = null;

		// When offline, responseText stays null, which leads to the local fallback below.
		if (NetworkUtils.isConnected(context))
			responseText = WebApi.requestByType("leaderboard/getresults", params,context);

		Log.i(TAG, "Leaderboard Response : " + responseText);

		try {
			if (responseText == null || responseText.isEmpty())
				return selectNearbyEntries(offsetposition, userProfile.getText("id"), EventSession.getInstance().getEventId());

			JSONObject response = new JSONObject(responseText);
			// The status is compared as the string "200". Any other value falls back to stored
			// rows.
			boolean successful = response.getString("status").equals("200");
			if (successful) {
				JSONArray entries = response.getJSONArray("data");
				saveLeaderboardEntries(entries, EventSession.getInstance().getEventId());
				// Returns the parsed response rather than re-reading the table, so the list
				// mirrors the server even if some rows failed to save.
				return parseEntries(response.getJSONArray("data"), EventSession.getInstance().getEventId());
			} else {
				return selectNearbyEntries(offsetposition, userProfile.getText("id"), EventSession.getInstance().getEventId());
			}

		} catch (Exception exception) {
			// Malformed JSON or a missing "data" array ends here and returns null, with no local
			// fallback.
			Log.e(TAG, "Error while getting loader board data");
		}
		return null;
	}


	public ContentRecord loadRegistrant(Context context, String registrantId) {

		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("registrantid", registrantId));
		params.add(new BasicNameValuePair("eventid", EventSession.getInstance().getEventId()));

		String responseText = null;

		if (NetworkUtils.isConnected(context))
			responseText = WebApi.requestByType("registrant/get", params,context);

		// Offline or empty responses are answered from whatever registrant row is already stored.
		if (responseText == null || responseText.isEmpty())
			return queryRegistrant( registrantId);

		try {
			JSONObject response = new JSONObject(responseText);
			boolean successful = response.getString("status").equals("200");
			// Both branches answer from the database. Success only refreshes the stored row first.
			if (successful) {
				JSONObject registrantJson = response.getJSONObject("data");
				saveRegistrant(registrantJson, EventSession.getInstance().getEventId());
				return queryRegistrant( registrantId);
			} else {
				return queryRegistrant( registrantId);
			}

		} catch (Exception exception) {
			// A parse failure returns null rather than the stored row.
			Log.e(TAG, "Error while getting loader board data");
		}
		return null;
	}


}
