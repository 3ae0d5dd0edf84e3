/*
 * Keeps a local SQLite copy of an event's activity feed (posts, comments, likes, topics and
 * speakers) in step with the web API, and answers the UI from it. Read methods send form
 * parameters for the current event and user with WebApi, store a 200 reply through the save and
 * parse helpers, and then read the database back; when offline, blank or non-200 they read the
 * database alone. Write actions such as posting, commenting, liking or following send the request,
 * write the result locally and report through notifyCallback on the main looper. The current event
 * id is read from EventSession on each call, and hasRow drives every update-or-insert.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.ModuleFlags;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.WebApi;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedManager {

	/**
	 * Receives an action's result. oldItem is the record the action started from, or null for new
	 * posts and comments. response is a post id string, an updated ContentRecord, a Boolean or
	 * null, depending on the caller.
	 */
	public interface IResponseCallBack {
		void onResult(Object oldItem, Object response);
	}

	/**
	 * The flag is kept per event: the key is a fixed prefix plus the current event id. The context
	 * argument is not used in building it.
	 */
	private String getTopicVisitedKey(Context context) {
		return "KEY_ACTIVITY_FEED_SPEAKER_TOPIC_VISITED_"
				+ EventSession.getInstance().getEventId();
	}

	/**
	 * Writes the per-event visited flag synchronously with commit(). It silently does nothing when
	 * the user session has no preferences.
	 */
	private void setSpeakerTopicVisited(Context context, boolean isVisited) {
		SharedPreferences mPreferences = ModuleFlags.UserSession
				.getPreferences(context);
		if (mPreferences != null) {
			SharedPreferences.Editor mPreferencesEditor = mPreferences.edit();
			mPreferencesEditor
					.putBoolean(getTopicVisitedKey(context), isVisited);
			mPreferencesEditor.commit();
		}
	}

	/**
	 * Reads the per-event visited flag. It gives false when it was never set or when the session
	 * has no preferences.
	 */
	private boolean isSpeakerTopicVisited(Context context) {
		SharedPreferences mPreferences = ModuleFlags.UserSession
				.getPreferences(context);
		if (mPreferences != null) {
			return mPreferences.getBoolean(getTopicVisitedKey(context), false);
		} else {
			return false;
		}

	}

	/**
	 * Each call creates a Handler on the main looper and posts a CallbackRunnable carrying this
	 * manager, the callback and both values. Whatever that runnable does therefore runs on the UI
	 * thread, not on the thread that made the network call.
	 */
	private void notifyCallback(Object oldItem, Object newItem,
			IResponseCallBack callback) {
		new Handler(Looper.getMainLooper()).post(new CallbackRunnable(this,
				callback, oldItem, newItem));
	}

	/**
	 * Used as the existence test before every update-or-insert in this class. A null value in args
	 * gives false at once, without a query, so the caller inserts. Otherwise it is true only when
	 * the first matching row has a value in column. For example, args (eventId, null) never finds
	 * a row.
	 */
	private boolean hasRow(String table, String where, String column,
			String... args) {
		for (String arg : args) {
			if (arg == null) {
				return false;
			}
		}
		List<ContentRecord> rows = DatabaseHelper.queryWhere(table,
				where, args);
		return rows != null && !rows.isEmpty()
				&& rows.get(0).hasValue(column);
	}

	/**
	 * Counts Topics rows stored for the current event. getFollowingStatus uses it to decide
	 * whether a topic screen has anything to show.
	 */
	public int getTopicCount() {
		return DatabaseHelper.countWhere(
				"Topics", "eventid", EventSession.getInstance().getEventId());
	}

	/**
	 * Looks up a post by PostId alone, without filtering on the event id. getPostDetails uses it
	 * to return what it has just stored.
	 */
	public ContentRecord getPostFromDb(String postId) {
		return DatabaseHelper.queryFirstWhere("ActivityFeed",
				"PostId", postId);

	}

	/**
	 * followedOnly restricts the result to rows whose Subscribed column is the string "1". Both
	 * branches sort by name without regard to case, so "apple" comes before "Banana".
	 */
	private List<ContentRecord> loadTopics(String eventId, boolean followedOnly) {
		List<ContentRecord> topicList = null;
		if (followedOnly) {
			topicList = DatabaseHelper.queryList("Topics",
					"eventid =? AND Subscribed=?", new String[] { eventId, "1" },
					"name COLLATE NOCASE ASC");
		} else {
			topicList = DatabaseHelper.queryAllOrdered("Topics",
					"eventid", eventId, "name COLLATE NOCASE ASC");
		}
		return topicList;
	}

	/**
	 * A user with no registrant id gets every speaker of the event. A logged-in registrant gets
	 * every speaker except the row linked to their own registrant id; rows with a NULL
	 * registrantid are kept by the IS null test.
	 */
	private List<ContentRecord> loadSpeakers(Context context, String eventId) {
		String registrantId = ModuleFlags.UserSession
				.getRegistrantId(context);
		List<ContentRecord> listSpeaker = null;
		if (StringUtils.isBlank(registrantId)) {
			listSpeaker = DatabaseHelper.queryWhereOrdered("speakers",
					"eventid", eventId);
		} else{
			listSpeaker = DatabaseHelper.queryWhere("speakers",
					"eventid =? AND (" + "registrantid !=?" + " OR "
							+ "registrantid" + " IS null)",
					new String[] { eventId, registrantId });
		}

		return listSpeaker;
	}

	private List<ContentRecord> loadCommentsFromDb(String eventId,
			String parentPostId, String offset, String limit) {
		// A blank post or event id gives null, not an empty list. Callers must allow for that.
		if (StringUtils.isBlank(parentPostId) || StringUtils.isBlank(eventId)) {
			return null;
		}
		// offset and limit are joined as "offset,limit", for example "25,25", and passed as the
		// limit argument. In SQLite's LIMIT a,b form the first number is the rows skipped, so this
		// reads the second page of 25.
		return DatabaseHelper.queryFull(true, "ActivityFeed", null,
				"eventid=? AND ParentPostId=?", new String[] { eventId,
						parentPostId }, null, null, null, offset + "," + limit);

	}

	/**
	 * Returns every stored like for the post. There is no paging, so the offset sent to the server
	 * by fetchPostLikes plays no part here.
	 */
	private List<ContentRecord> loadLikesFromDb(String eventId,
			String parentPostId) {
		if (StringUtils.isBlank(parentPostId) || StringUtils.isBlank(eventId)) {
			return null;
		}
		return DatabaseHelper.queryWhere("PostLike",
				"eventid=? AND PostId=?",
				new String[] { eventId, parentPostId });
	}

	/**
	 * optString turns a missing key into an empty string, so every column is always written. A
	 * missing id therefore upserts on an empty id.
	 */
	private void saveTopics(JSONArray data, String eventId) {
		int size = data == null ? 0 : data.length();
		// Every topic row for this event is deleted before the new list is saved. After a
		// successful fetch, only the topics in this response remain for this event, and the
		// hasRow check below can only match duplicates within the same response.
		DatabaseHelper.deleteRows("Topics", "eventid", eventId);
		for (int i = 0; i < size; i++) {
			try {
				JSONObject result = data.getJSONObject(i);
				// Store in the database.
				ContentValues values = new ContentValues();
				values.put("id", result.optString("id"));
				values.put("ChannelId", result.optString("channelid"));
				values.put("eventid", result.optString("eventid"));
				values.put("name", result.optString("name"));
				values.put("RegistrantId", result.optString("registrantid"));
				values.put("Subscribed", result.optString("subscribed"));
				values.put("TimeStampCreated",
						result.optString("timestampcreated"));
				if (hasRow("Topics", "eventid=? AND id=?", "id", eventId,
						result.optString("id"))) {
					DatabaseHelper.updateWithArgs("Topics", values,
							"eventid=? AND id=?",
							new String[] { eventId, result.optString("id") });
				} else {
					DatabaseHelper.insert("Topics", values);
				}
			} catch (Exception err) {
				Log.e("TC : ActivityFeedFragment", "Error while parsing topic data");
			}
		}
	}

	/**
	 * Speakers are upserted on (eventid, id) and never deleted. A speaker the server stops
	 * returning stays in the table.
	 */
	private void saveSpeakers(JSONArray data, String eventId) {
		int size = data == null ? 0 : data.length();
		for (int i = 0; i < size; i++) {
			try {
				JSONObject result = data.getJSONObject(i);
				// Store in the database.
				ContentValues values = new ContentValues();
				values.put("id", result.optString("id"));
				values.put("eventid", result.optString("eventid"));
				values.put("ExternalId", result.optString("external_id"));
				values.put("SessionId", result.optString("sessionid"));
				values.put("firstname", result.optString("firstname"));
				values.put("Company", result.optString("company"));
				values.put("Function", result.optString("function"));
				values.put("Description", result.optString("description"));
				values.put("imageurl", result.optString("imageurl"));
				values.put("SpeakerOrder", result.optString("order"));
				values.put("Email", result.optString("email"));
				values.put("RegistrantId", result.optString("registrantid"));
				// The server's "follower" field is stored in the Following column.
				// toggleSpeakerFollow reads and writes the same column.
				values.put("Following", result.optString("follower"));
				values.put("loggingpath", result.optString("loggingpath"));
				// lastname wins over name. If the JSON has a lastname key with a blank value, name
				// is not used and the column is left out. On an update it then keeps its old
				// value.
				if (result.has("lastname")) {
					String sValue = result.optString("lastname");
					if (!StringUtils.isBlank(sValue)) {
						values.put("name", sValue);
					}
				} else if (result.has("name")) {
					String sValue = result.optString("name");
					if (!StringUtils.isBlank(sValue)) {
						values.put("name", sValue);
					}
				}

				if (hasRow("speakers", "eventid=? AND id=?", "id", eventId,
						result.optString("id"))) {
					DatabaseHelper.updateWithArgs("speakers", values,
							"eventid=? AND id=?",
							new String[] { eventId, result.optString("id") });
				} else {
					DatabaseHelper.insert("speakers", values);
				}

			} catch (Exception err) {
				AppConfig.Dev.logTagged("ActivityFeed",
						"Error while parsing speaker data");
			}
		}
	}

	/**
	 * Each liker is keyed by (eventid, PostId, PostLikeUserId). PostId comes from the caller, not
	 * from the JSON, so every entry is tied to the post that was asked about.
	 */
	private void saveLikers(JSONArray data, String eventId, String postId) {
		int size = data == null ? 0 : data.length();
		for (int i = 0; i < size; i++) {
			try {
				JSONObject result = data.getJSONObject(i);
				// Store in the database.
				ContentValues values = new ContentValues();
				values.put("PostLikeUserId", result.optString("id"));
				values.put("eventid", result.optString("eventid"));
				values.put("PostId", postId);
				values.put("ScanCode", result.optString("scancode"));
				values.put("name", result.optString("name"));
				values.put("FirstName", result.optString("firstname"));
				values.put("Description", result.optString("description"));
				values.put("imageurl", result.optString("imageurl"));
				values.put("Email", result.optString("email"));
				values.put("Function", result.optString("function"));
				values.put("Company", result.optString("company"));
				values.put("Address", result.optString("address"));
				values.put("Country", result.optString("country"));
				values.put("PubNubChannelID", result.optString("pubnubchannelid"));
				if (hasRow("PostLike",
						"eventid=? AND PostId=? AND PostLikeUserId=?",
						"PostLikeUserId", eventId, postId,
						result.optString("id"))) {
					DatabaseHelper.updateWithArgs("PostLike", values,
							"eventid=? AND PostId=? AND PostLikeUserId=?",
							new String[] { eventId, postId, result.optString("id") });
				} else {
					DatabaseHelper.insert("PostLike", values);
				}

			} catch (Exception err) {
				Log.e("TC : ActivityFeedFragment", "Error while parsing post data : "
						+ err.getMessage());
			}
		}
	}
	
	/**
	 * Parses and upserts each post, then returns ContentRecords built from the values written.
	 * Only posts whose update or insert gave a positive result are returned. With isAll and a
	 * non-empty result, an extra record holding only the post counts is put first, so callers must
	 * skip index 0 to reach real posts.
	 */
	private List<ContentRecord> parsePosts(JSONArray posts, String eventId, boolean isAll) {
		// A null array gives length 0. The loop is skipped and an empty list is returned, with no
		// count record because the list is empty.
		int length = posts == null ? 0 : posts.length();
		List<ContentRecord> postList = new ArrayList<ContentRecord>(length);
		int normalPostCount = 0, socialPostCount = 0;
		for (int i = 0; i < length; i++) {
			try {
				JSONObject post = posts.getJSONObject(i);
				ContentValues postValues = new ContentValues();
				// Store in the database.
				postValues.put("PostId", post.optString("postid"));
				postValues.put("SessionId", post.optString("sessionid"));
				postValues.put("ParentPostId", post.optString("parentpostid"));
				postValues.put("LikeCount", post.optString("numberoflikes"));
				postValues.put("ReplyCount", post.optString("numberofcomments"));
				postValues.put("Type", post.optString("type"));
				postValues.put("eventid", post.optString("eventid"));
				postValues.put("TimeStampCreated",
						post.optString("timestampcreated"));
				postValues.put("PostImage", post.optString("url"));
				postValues.put("PostText", post.optString("text"));
				postValues.put("Like", post.optString("liked"));
				postValues.put("Source", post.optString("source"));
				postValues.put("SubType", post.optString("subtype"));
				postValues.put("ChannelId", post.optString("channelid"));
				postValues.put("SourceType", post.optString("sourcetype"));
				postValues.put("LastLike", post.optString("lastlikeby"));
				postValues.put("Location", post.optString("location"));
				postValues.put("height", post.optString("height"));
				postValues.put("width", post.optString("width"));
				// optString never returns null, so the switch on a string is safe from a null key.
				// A missing sourcetype is "" and is counted as a normal post.
				switch (post.optString("sourcetype")) {
				case "facebook":
				case "twitter":
				case "instagram":
					// The counts are taken here, before author and mentions are read. A post that
					// throws further on is counted but not returned.
					socialPostCount++;
					break;
				default:
					normalPostCount++;
					break;
				}
				// org.json's getJSONObject and getJSONArray throw when the key is missing. A post
				// without an author object or a mentions array falls to the catch and is skipped,
				// and the null checks after them never decide anything.
				JSONObject author = post.getJSONObject("author");
				if (author != null) {
					postValues.put("AuthorId", author.optString("authorid"));
					postValues.put("UserName", author.optString("username"));
					postValues.put("RegistrantId",
							author.optString("registrantid"));
					postValues.put("ColumnAttendeeId",
							author.optString("attendeeid"));
					postValues.put("FirstName", author.optString("firstname"));
					postValues.put("name", author.optString("name"));
					postValues.put("imageurl", author.optString("imageurl"));
				}
				// Mentions are reduced to id, FirstName and name and stored as one JSON array
				// string. An empty mentions array leaves the Mentions column out, so an update
				// keeps the old value.
				JSONArray mentionArray = post.getJSONArray("mentions");
				if (mentionArray != null) {
					int mLength = mentionArray.length();
					if (mLength > 0) {
						JSONArray mentions = new JSONArray();
						for (int j = 0; j < mLength; j++) {
							JSONObject mention = mentionArray.getJSONObject(j);
							JSONObject mentionObj = new JSONObject();
							mentionObj.put("id", mention.optString("id"));
							mentionObj.put("FirstName",
									mention.optString("firstname"));
							mentionObj.put("name", mention.optString("name"));
							mentions.put(mentionObj);
						}
						postValues.put("Mentions", mentions.toString());
					}
				}
				long id = 0;
				if (hasRow("ActivityFeed", "eventid=? AND PostId=?", "PostId",
						eventId, post.optString("postid"))) {
					id = DatabaseHelper.updateWithArgs("ActivityFeed", postValues,
							"eventid=? AND PostId=?",
							new String[] { eventId, post.optString("postid") });
				} else {
					id = DatabaseHelper.insert("ActivityFeed", postValues);
				}

				// The returned record copies every ContentValues entry as a string. Its keys are
				// the database column names, not the JSON names.
				if (0 < id) {
					ContentRecord record = new ContentRecord();
					for (String key : postValues.keySet()) {
						record.values.put(key, postValues.getAsString(key));
					}
					postList.add(record);
				}
			} catch (Exception err) {
				Log.e("TC : ActivityFeedFragment", "Error while parsing post data : "
						+ err.getMessage());
			}
		}
		// Example: 20 posts, 3 of them from twitter, give a record with KEY_POST_COUNT "17" and
		// KEY_POST_SOCIAL_COUNT "3" at index 0, then the 20 posts.
		if (isAll) {
			if (postList.size() > 0) {
				ContentRecord rCount = new ContentRecord();
				rCount.values.put("KEY_POST_COUNT",
						String.valueOf(normalPostCount));
				rCount.values.put("KEY_POST_SOCIAL_COUNT",
						String.valueOf(socialPostCount));
				postList.add(0, rCount);
			}
		}
		return postList;
	}

	/**
	 * Used for comment pages. isAll is false, so no count record is put first.
	 */
	private List<ContentRecord> parsePostsPage(JSONArray posts, String eventId) {
		return parsePosts(posts, eventId, false);
	}

	/**
	 * Stores the "posts" array of the data object first, then removes local rows named in
	 * "deletedposts". The returned list can therefore still hold a post that the same reply lists
	 * as deleted.
	 */
	private List<ContentRecord> parsePostsResponse(JSONObject response,
			String eventId, boolean isAll) throws JSONException {
		List<ContentRecord> posts = parsePosts(
				response.getJSONArray("posts"), eventId, isAll);
		String sDeletePostIds = response.optString("deletedposts");
		if (!StringUtils.isBlank(sDeletePostIds)) {
			// deletedposts is a comma-separated string such as "12,15". Each piece is used as it
			// stands; spaces are not trimmed.
			String[] deletedPostsIds = sDeletePostIds.split(",");
			if (deletedPostsIds != null && deletedPostsIds.length > 0) {
				// The event id is escaped into the SQL text and the string is handed to deleteRows
				// in the column position, with each id as the value. A null event id is written as
				// the literal NULL.
				String eventClause = "eventid = "
						+ (eventId == null ? "NULL" : DatabaseUtils
								.sqlEscapeString(eventId)) + " AND PostId";
				for (String sId : deletedPostsIds) {
					DatabaseHelper
							.deleteRows("ActivityFeed", eventClause, sId);
				}
			}
		}
		return posts;
	}
	
	/**
	 * Builds an addPost request. An encoded image makes it a "picture" post, with width, height
	 * and an optional text. Text alone makes a "text" post. With neither, the callback gets (null,
	 * null) and no request is made.
	 */
	private void sendPost(Context context, String topicId, String sMessage,
			String location, String fileEncoded, String width, String height,
			String mentions, final IResponseCallBack callback) {
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Sending post : "+" : "+sMessage+" : "+width+" : "+height);
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		String sType = null;
		if (!StringUtils.isBlank(fileEncoded)) {
			sType = "picture";
			nvpList.add(new BasicNameValuePair("image", fileEncoded));
			nvpList.add(new BasicNameValuePair("width", width));
			nvpList.add(new BasicNameValuePair("height", height));
			if (!StringUtils.isBlank(sMessage)) {
				nvpList.add(new BasicNameValuePair("text", StringUtils
						.urlEncode(sMessage)));
			}
		} else if (!StringUtils.isBlank(sMessage)) {
			sType = "text";
			nvpList.add(new BasicNameValuePair("text", StringUtils
					.urlEncode(sMessage)));
		} else {
			AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Invalid data for post");
			notifyCallback(null, null, callback);
			return;
		}
		// Spaces come out of URLEncoder as "+", which is then replaced with "%20". For example
		// "New York" is sent as "New%20York". If encoding throws, the raw location is sent.
		if (!StringUtils.isBlank(location)) {
			try {
				location = URLEncoder.encode(location, "UTF-8").replace("+",
						"%20");
			} catch (Exception e) {
			}
			nvpList.add(new BasicNameValuePair("location", location));
		}
		// The General and Subscribe entries built by getTopicList are not real channels, so
		// neither is sent as channelid. The post then goes to no channel.
		if (!StringUtils.isBlank(topicId) && !"TOPIC_ID_GENERAL_".equals(topicId)
				&& !"TOPIC_ID_SUBSCRIBE".equals(topicId)) {
			nvpList.add(new BasicNameValuePair("channelid", topicId));
		}
		if (!StringUtils.isBlank(mentions)) {
			nvpList.add(new BasicNameValuePair("mentions", mentions));
		}
		// getUserRecord is dereferenced without a check. The registrant id is only sent when it is
		// not blank.
		ContentRecord user = ModuleFlags.UserSession.getUserRecord(context);
		if (!StringUtils.isBlank(user.getText("id"))) {
			nvpList.add(new BasicNameValuePair("registrantid", user
					.getText("id")));
		}
		nvpList.add(new BasicNameValuePair("eventid", EventSession.getInstance()
				.getEventId()));
		nvpList.add(new BasicNameValuePair("type", sType));
		String jsonString = null;
		// When offline no request is made. jsonString stays null, which leads to the (null, null)
		// callback below.
		if (NetworkUtils.isOnline(context)) {
			jsonString = WebApi.requestByType("activityFeed/addPost", nvpList,
					context);
		}
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Add post response : "+jsonString);
		try {
			if (!StringUtils.isBlank(jsonString)) {
				JSONObject response = new JSONObject(jsonString);
				// Only status "200" counts. The first element of data is the stored post, and any
				// further elements are ignored.
				if (response.optString("status").equals("200")) {
					JSONArray data = response.getJSONArray("data");
					JSONObject post = data.getJSONObject(0);
					if (post != null) {
						AnalyticsTracker.INSTANCE.trackAction("addpost",
								"post",
								post.optString("postid"));
						ContentValues values = new ContentValues();
						// Store in the database.
						values.put("PostId", post.optString("postid"));
						values.put("eventid", post.optString("eventid"));
						values.put("SessionId", post.optString("sessionid"));
						values.put("ParentPostId",
								post.optString("parentpostid"));
						values.put("LikeCount",
								post.optString("numberoflikes"));
						values.put("ReplyCount",
								post.optString("numberofcomments"));
						values.put("Type", post.optString("type"));
						values.put("TimeStampCreated",
								post.optString("timestampcreated"));
						values.put("PostImage", post.optString("url"));
						values.put("PostText", post.optString("text"));
						values.put("Like", post.optString("liked"));
						values.put("Source", post.optString("source"));
						values.put("SubType", post.optString("subtype"));
						values.put("ChannelId", post.optString("channelid"));
						values.put("SourceType", post.optString("sourcetype"));
						values.put("LastLike", post.optString("lastlikeby"));
						values.put("Location", post.optString("location"));
						values.put("width", post.optString("width"));
						values.put("height", post.optString("height"));
						JSONObject author = post.getJSONObject("author");
						if (author != null) {
							values.put("AuthorId", author.optString("authorid"));
							values.put("UserName", author.optString("username"));
							values.put("RegistrantId",
									author.optString("registrantid"));
							values.put("FirstName",
									author.optString("firstname"));
							values.put("name", author.optString("name"));
							values.put("imageurl", author.optString("imageurl"));
						}
						JSONArray mentionArray = post.getJSONArray("mentions");
						if (mentionArray != null) {
							int mLength = mentionArray.length();
							if (mLength > 0) {
								JSONArray mentionsArr = new JSONArray();
								for (int j = 0; j < mLength; j++) {
									JSONObject mention = mentionArray
											.getJSONObject(j);
									JSONObject mentionObj = new JSONObject();
									mentionObj.put("id",
											mention.optString("id"));
									mentionObj.put("FirstName",
											mention.optString("firstname"));
									mentionObj.put("name",
											mention.optString("name"));
									mentionsArr.put(mentionObj);
								}
								values.put("Mentions", mentionsArr.toString());
							}
						}
						// The post is stored under the current session's event id, not the eventid
						// in the reply. That keeps it visible to the feed queries of that event.
						long id = 0;
						if (hasRow("ActivityFeed", "eventid=? AND PostId=?",
								"PostId", EventSession.getInstance().getEventId(),
								post.optString("postid"))) {
							id = DatabaseHelper.updateWithArgs(
									"ActivityFeed",
									values,
									"eventid=? AND PostId=?",
									new String[] {
											EventSession.getInstance()
													.getEventId(),
											post.optString("postid") });
						} else {
							id = DatabaseHelper.insert("ActivityFeed",
									values);
						}
						// On success the callback gets the new post id as response. Every failure
						// path, including an exception, gets (null, null).
						if (0 < id) {
							notifyCallback(null, post.optString("postid"), callback);
						} else {
							notifyCallback(null, null, callback);
						}
					} else {
						notifyCallback(null, null, callback);
					}
				} else {
					notifyCallback(null, null, callback);
				}
			} else {
				notifyCallback(null, null, callback);
			}
		} catch (Exception err) {
			Log.e("TC : ActivityFeedFragment",
					"Error while adding post" + err.getMessage());
			notifyCallback(null, null, callback);
		}
	}

	/**
	 * Asks for the speakers with their follow state for the current user, upserts them and reads
	 * the filtered list back with loadSpeakers. It returns null only if parsing or storing throws.
	 */
	public List<ContentRecord> fetchSpeakers(Context context) {
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Getting speaker data");
		ContentRecord user = ModuleFlags.UserSession.getUserRecord(context);
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		if (!StringUtils.isBlank(user.getText("id"))) {
			nvpList.add(new BasicNameValuePair("registrantid", user
					.getText("id")));
		}
		nvpList.add(new BasicNameValuePair("eventid", EventSession.getInstance()
				.getEventId()));
		String jsonString = null;
		if (NetworkUtils.isOnline(context)) {
			jsonString = WebApi.requestByType("speaker/following", nvpList,
					context);
		}
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Speaker response : "+jsonString);
		try {
			if (StringUtils.isBlank(jsonString)) {
				return loadSpeakers(context, EventSession.getInstance()
						.getEventId());
			}
			JSONObject response = new JSONObject(jsonString);
			if (response.optString("status").equals("200")) {
				JSONArray data = response.getJSONArray("data");
				saveSpeakers(data, EventSession.getInstance().getEventId());
				return loadSpeakers(context, EventSession.getInstance()
						.getEventId());
			} else {
				return loadSpeakers(context, EventSession.getInstance()
						.getEventId());
			}
		} catch (Exception err) {
			Log.e("TC : ActivityFeedFragment", "Error while getting speaker data");
		}
		return null;
	}

	/**
	 * The list always starts with the localized General entry marked selected and ends with the
	 * Subscribe entry. Followed topics go between them, only for a logged-in user. For example, a
	 * logged-in user who follows 2 topics gets 4 entries: General, the 2 topics, Subscribe.
	 */
	public List<ContentRecord> getTopicList(Context context) {
		// Add General Topic by default.
		List<ContentRecord> topicList = new ArrayList<ContentRecord>();
		ContentRecord topicGeneral = new ContentRecord();
		topicGeneral.values.put("name", Localization.ThemeColors.getLocalizedString("activityfeed_channel_general"));
		topicGeneral.values.put("id", "TOPIC_ID_GENERAL_");
		topicGeneral.values.put("KEY_TOPIC_SELECTED", "1");
		topicList.add(topicGeneral);
		if (ModuleFlags.UserSession.isLoggedIn(context.getApplicationContext())) {
			// This makes a network call, so getTopicList blocks as long as fetchTopics does. A
			// null or empty result only leaves out the middle entries.
			List<ContentRecord> arrRecord = fetchTopics(context, true);
			if (arrRecord != null && !arrRecord.isEmpty()) {
				int iSize = arrRecord.size();
				for (int i = 0; i < iSize; i++) {
					// Only name and id are copied into fresh records, with KEY_TOPIC_SELECTED "0".
					// Columns such as Subscribed are not carried over.
					ContentRecord topic = new ContentRecord();
					topic.values.put("name", arrRecord.get(i).values.get("name"));
					topic.values.put("id", arrRecord.get(i).values.get("id"));
					topic.values.put("KEY_TOPIC_SELECTED", "0");
					topicList.add(topic);
				}
			}
		}
		ContentRecord topicsubscribe = new ContentRecord();
		topicsubscribe.values.put("name", Localization.ThemeColors.getLocalizedString("activityfeed_channel_subscribe"));
		topicsubscribe.values.put("id", "TOPIC_ID_SUBSCRIBE");
		topicsubscribe.values.put("KEY_TOPIC_SELECTED", "0");
		topicList.add(topicsubscribe);
		return topicList;
	}

	/**
	 * On a 200 reply saveTopics first clears the stored topics of the event and stores the new
	 * list; loadTopics then reads them back, filtered by followedOnly. Offline, blank and non-200
	 * replies read whatever is stored. It returns null only on an exception.
	 */
	public List<ContentRecord> fetchTopics(Context context, boolean followedOnly) {
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Getting topics data");
		ContentRecord user = ModuleFlags.UserSession.getUserRecord(context);
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("lang", DeviceIds.getLanguage(
				context, EventSession.getInstance().getEventId())));
		if (!StringUtils.isBlank(user.getText("id"))) {
			nvpList.add(new BasicNameValuePair("registrantid", user
					.getText("id")));
		}
		nvpList.add(new BasicNameValuePair("eventid", EventSession.getInstance()
				.getEventId()));
		String jsonString = null;
		if (NetworkUtils.isOnline(context)) {
			jsonString = WebApi.requestByType("activityFeedChannel/listChannels", nvpList,
					context);
		}
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Topic list response : "+jsonString);
		try {
			if (StringUtils.isBlank(jsonString)) {
				return loadTopics(EventSession.getInstance().getEventId(),
						followedOnly);
			}
			JSONObject response = new JSONObject(jsonString);
			if (response.optString("status").equals("200")) {
				JSONArray data = response.getJSONArray("data");
				saveTopics(data, EventSession.getInstance().getEventId());
				return loadTopics(EventSession.getInstance().getEventId(),
						followedOnly);
			} else {
				return loadTopics(EventSession.getInstance().getEventId(),
						followedOnly);
			}
		} catch (Exception err) {
			Log.e("TC : ActivityFeedFragment", "Error while getting topics data : "+err.getMessage());
		}
		return null;
	}

	/**
	 * Forwards to fetchPosts with no hashtag.
	 */
	public List<ContentRecord> fetchPostsPage(Context context,
			String topicId, String filter, String offset, boolean isOrgPost,
			boolean isSpeakerPost, boolean isAttendeePost,
			boolean isTwitterPost, boolean isFacebookPost, boolean isActivityFeed) {
		return fetchPosts(context, topicId, filter, offset, isOrgPost,
				isSpeakerPost, isAttendeePost, isTwitterPost, isFacebookPost,
				null, isActivityFeed);
	}

	/**
	 * A hashtag search turns organizer, speaker and attendee posts on and twitter and facebook
	 * posts off. It passes no topic.
	 */
	public List<ContentRecord> fetchPostsByHashtag(Context context,
			String filter, String offset, String hashtag, boolean isActivityFeed) {
		return fetchPosts(context, null, filter, offset, true, true, true, false,
				false, hashtag, isActivityFeed);
	}

	/**
	 * Pages of 25 posts. A 200 reply is stored and returned with the count record first. Any other
	 * reply, or none, falls back to queryChannelPosts. That fallback uses only the topic, offset
	 * and the three author-type flags; the filter, hashtag and social flags have no local
	 * equivalent there.
	 */
	private List<ContentRecord> fetchPosts(Context context, String topicId,
			String filter, String offset, boolean isOrgPost,
			boolean isSpeakerPost, boolean isAttendeePost,
			boolean isTwitterPost, boolean isFacebookPost, String hashTags,
			boolean isActivityFeed) {
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Getting post data : "+topicId+" : "+filter+" : "+offset+" : "+isOrgPost+" : "+isSpeakerPost+" : "+isAttendeePost);
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("eventid", EventSession.getInstance()
				.getEventId()));
		nvpList.add(new BasicNameValuePair("limit", "25"));
		nvpList.add(new BasicNameValuePair("filter", filter));
		nvpList.add(new BasicNameValuePair("offset", offset));
		nvpList.add(new BasicNameValuePair("lang", DeviceIds.getLanguage(
				context, EventSession.getInstance().getEventId())));
		if (isOrgPost) {
			nvpList.add(new BasicNameValuePair("organizerposts", "yes"));
		} else {
			nvpList.add(new BasicNameValuePair("organizerposts", "no"));
		}
		if (isAttendeePost) {
			nvpList.add(new BasicNameValuePair("attendeeposts", "yes"));
		} else {
			nvpList.add(new BasicNameValuePair("attendeeposts", "no"));
		}
		if (isSpeakerPost) {
			nvpList.add(new BasicNameValuePair("speakerposts", "yes"));
		} else {
			nvpList.add(new BasicNameValuePair("speakerposts", "no"));
		}
		if (isTwitterPost) {
			nvpList.add(new BasicNameValuePair("twitterposts", "yes"));
		} else {
			nvpList.add(new BasicNameValuePair("twitterposts", "no"));
		}
		if (isFacebookPost) {
			nvpList.add(new BasicNameValuePair("facebookposts", "yes"));
		} else {
			nvpList.add(new BasicNameValuePair("facebookposts", "no"));
		}
		// Every flag is always sent, as "yes" or "no", never left out.
		if (isActivityFeed) {
			nvpList.add(new BasicNameValuePair("isactivityfeed", "yes"));
		} else {
			nvpList.add(new BasicNameValuePair("isactivityfeed", "no"));
		}
		// Only the General sentinel is left out here. A TOPIC_ID_SUBSCRIBE id would be sent as the
		// channel id, unlike in sendPost.
		if (!StringUtils.isBlank(topicId) && !"TOPIC_ID_GENERAL_".equals(topicId)) {
			nvpList.add(new BasicNameValuePair("activityfeedchannelid", topicId));
		}
		if (!StringUtils.isBlank(hashTags)) {
			nvpList.add(new BasicNameValuePair("hashtag", hashTags));
		}
		String jsonString = null;
		if (NetworkUtils.isOnline(context)) {
			jsonString = WebApi.requestByType("activityFeed/listPosts", nvpList,
					context);
		}
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Post list response : "+jsonString);
		try {
			if (StringUtils.isBlank(jsonString)) {
				return queryChannelPosts(EventSession.getInstance()
						.getEventId(), topicId, offset, "25", isOrgPost,
						isSpeakerPost, isAttendeePost);
			}
			JSONObject response = new JSONObject(jsonString);
			if (response.optString("status").equals("200")) {
				// Here data is an object holding "posts" and "deletedposts", not an array as in
				// the other replies.
				JSONObject data = response.getJSONObject("data");
				return parsePostsResponse(data, EventSession.getInstance()
						.getEventId(), true);
			} else {
				return queryChannelPosts(EventSession.getInstance()
						.getEventId(), topicId, offset, "25", isOrgPost,
						isSpeakerPost, isAttendeePost);
			}
		} catch (Exception err) {
			Log.e("TC : ActivityFeedFragment", "Error while getting post data : "+err.getMessage());
		}
		return null;
	}

	/**
	 * Reads top-level posts, those whose ParentPostId is "" or the text "null", for a channel or
	 * for the general feed, with 25 rows per page. Without a real topic, posts with no channel (""
	 * or "null") are read. When any author-type flag is on, an OR group on SourceType is added,
	 * one placeholder per flag.
	 */
	private List<ContentRecord> queryChannelPosts(String eventId,
			String topicId, String offset, String limit,
			boolean isOrgPost, boolean isSpeakerPost, boolean isAttendeePost) {
		if (!StringUtils.isBlank(topicId) && !"TOPIC_ID_GENERAL_".equals(topicId)) {
			String sWhere = "eventid=? AND ChannelId=? AND (ParentPostId=? OR ParentPostId=?)";
			String[] sArrArgs = new String[] { eventId, topicId, "", "null" };
			// With all three flags false, no SourceType filter is applied, so posts of every
			// source type are returned.
			if (isOrgPost || isAttendeePost || isSpeakerPost) {
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append("(");
				List<String> lstFilters = new ArrayList<String>();
				lstFilters.add(eventId);
				lstFilters.add(topicId);
				lstFilters.add("");
				lstFilters.add("null");
				if (isOrgPost) {
					sBuilder.append("SourceType=?");
					lstFilters.add("organizer");
				}
				if (isAttendeePost) {
					// The builder holds just "(" until a test is added, so length 1 means empty. "
					// OR " goes only between tests. Example: org and speaker on gives
					// "(SourceType=? OR SourceType=?)" with the arguments [eventId, topicId, "",
					// "null", "organizer", "speaker"].
					if (1 < sBuilder.toString().length()) {
						sBuilder.append(" OR ");
					}
					sBuilder.append("SourceType=?");
					lstFilters.add("attendee");
				}
				if (isSpeakerPost) {
					if (1 < sBuilder.toString().length()) {
						sBuilder.append(" OR ");
					}
					sBuilder.append("SourceType=?");
					lstFilters.add("speaker");
				}
				sBuilder.append(")");
				sWhere = "eventid=? AND ChannelId=? AND (ParentPostId=? OR ParentPostId=?) AND "
						+ sBuilder.toString();
				// The placeholders and arguments are added in the same order, so the i-th "?"
				// always meets the i-th argument.
				sArrArgs = new String[lstFilters.size()];
				sArrArgs = lstFilters.toArray(sArrArgs);
			}
			return DatabaseHelper.queryFull(true, "ActivityFeed", null,
					sWhere, sArrArgs, null, null, null, offset + "," + limit);
		} else {
			// The general feed matches posts with no channel in two spellings, an empty string or
			// the text "null". This mirrors the "" and "null" parent checks.
			String sWhere = "eventid=? AND (ChannelId=? OR ChannelId=?) AND (ParentPostId=? OR ParentPostId=?)";
			String[] sArrArgs = new String[] { eventId, "", "null", "", "null" };
			if (isOrgPost || isAttendeePost || isSpeakerPost) {
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append("(");
				List<String> lstFilters = new ArrayList<String>();
				lstFilters.add(eventId);
				lstFilters.add("");
				lstFilters.add("null");
				lstFilters.add("");
				lstFilters.add("null");
				if (isOrgPost) {
					sBuilder.append("SourceType=?");
					lstFilters.add("organizer");
				}
				if (isAttendeePost) {
					// The same OR joining as in the channel branch. Attendee and speaker on gives
					// "(SourceType=? OR SourceType=?)" with "attendee" and then "speaker" after
					// the five base arguments.
					if (1 < sBuilder.toString().length()) {
						sBuilder.append(" OR ");
					}
					sBuilder.append("SourceType=?");
					lstFilters.add("attendee");
				}
				if (isSpeakerPost) {
					if (1 < sBuilder.toString().length()) {
						sBuilder.append(" OR ");
					}
					sBuilder.append("SourceType=?");
					lstFilters.add("speaker");
				}
				sBuilder.append(")");
				sWhere = "eventid=? AND (ChannelId=? OR ChannelId=?) AND (ParentPostId=? OR ParentPostId=?) AND "
						+ sBuilder.toString();
				sArrArgs = new String[lstFilters.size()];
				sArrArgs = lstFilters.toArray(sArrArgs);
			}
			return DatabaseHelper.queryFull(true, "ActivityFeed", null,
					sWhere, sArrArgs, null, null, null, offset + "," + limit);
		}
	}

	/**
	 * Comment pages of 25. A 200 reply is stored through parsePostsPage and returned without a
	 * count record. Otherwise stored comments are read with the same offset and limit.
	 */
	public List<ContentRecord> fetchPostComments(Context context,
			String parentPostId, String offset) {
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Getting post comments : "+parentPostId+" : "+offset);
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		ContentRecord user = ModuleFlags.UserSession.getUserRecord(context);
		if (!StringUtils.isBlank(user.getText("id"))) {
			nvpList.add(new BasicNameValuePair("registrantid", user
					.getText("id")));
		}
		nvpList.add(new BasicNameValuePair("eventid", EventSession.getInstance()
				.getEventId()));
		nvpList.add(new BasicNameValuePair("limit", "25"));
		nvpList.add(new BasicNameValuePair("postid", parentPostId));
		nvpList.add(new BasicNameValuePair("offset", offset));
		String jsonString = null;
		if (NetworkUtils.isOnline(context)) {
			jsonString = WebApi.requestByType("activityFeed/listcomments",
					nvpList, context);
		}
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Post comment list response : "+jsonString);
		try {
			if (StringUtils.isBlank(jsonString)) {
				return loadCommentsFromDb(EventSession.getInstance()
						.getEventId(), parentPostId, offset, "25");
			}
			JSONObject response = new JSONObject(jsonString);
			if (response.optString("status").equals("200")) {
				JSONArray data = response.getJSONArray("data");
				return parsePostsPage(data, EventSession.getInstance()
						.getEventId());
			} else {
				return loadCommentsFromDb(EventSession.getInstance()
						.getEventId(), parentPostId, offset, "25");
			}
		} catch (Exception err) {
			Log.e("TC : ActivityFeedFragment", "Error while getting post comment data : "+err.getMessage());
		}
		return null;
	}
	
	/**
	 * On a 200 reply the likers are upserted for this post and then all stored likers of the post
	 * are returned. The offset is only sent to the server.
	 */
	public List<ContentRecord> fetchPostLikes(Context context, String parentPostId, String offset) {
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Getting post like details : "+parentPostId+" : "+offset);
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		ContentRecord user = ModuleFlags.UserSession.getUserRecord(context);
		if (!StringUtils.isBlank(user.getText("id"))) {
			nvpList.add(new BasicNameValuePair("registrantid", user
					.getText("id")));
		}
		nvpList.add(new BasicNameValuePair("eventid", EventSession.getInstance()
				.getEventId()));
		nvpList.add(new BasicNameValuePair("limit", "25"));
		nvpList.add(new BasicNameValuePair("postid", parentPostId));
		nvpList.add(new BasicNameValuePair("offset", offset));
		String jsonString = null;
		if (NetworkUtils.isOnline(context)) {
			jsonString = WebApi.requestByType("activityFeed/likeby",
					nvpList, context);
		}
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Post like list response : "+jsonString);
		try {
			if (StringUtils.isBlank(jsonString)) {
				return loadLikesFromDb(EventSession.getInstance()
						.getEventId(), parentPostId);
			}
			JSONObject response = new JSONObject(jsonString);
			if (response.optString("status").equals("200")) {
				JSONArray data = response.getJSONArray("data");
				saveLikers(data, EventSession.getInstance().getEventId(), parentPostId);
				return loadLikesFromDb(EventSession.getInstance()
						.getEventId(), parentPostId);
			} else {
				return loadLikesFromDb(EventSession.getInstance()
						.getEventId(), parentPostId);
			}
		} catch (Exception err) {
			AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Error while getting post like data : "+err.getMessage());
		}
		return null;
	}
	
	/**
	 * The same lookup as getPostFromDb, except that a blank id returns null without a query.
	 */
	public ContentRecord getPostById(String postId) {
		if(StringUtils.isBlank(postId)) {
			return null;
		}
		return DatabaseHelper.queryFirstWhere(
				"ActivityFeed", "PostId", postId);
	}
	
	/**
	 * Fetches one post, upserts it under the current event and returns the stored row by PostId.
	 * Unlike parsePosts it stores no width or height. It returns null for a blank id, on an
	 * exception, or when a 200 reply gives no post object.
	 */
	public ContentRecord getPostDetails(Context context, String postId) {
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Getting post details : "+" : "+postId);
		if(StringUtils.isBlank(postId)) {
			return null;
		}
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		ContentRecord user = ModuleFlags.UserSession.getUserRecord(context);
		if (!StringUtils.isBlank(user.getText("id"))) {
			nvpList.add(new BasicNameValuePair("registrantid", user
					.getText("id")));
		}
		nvpList.add(new BasicNameValuePair("eventid", EventSession.getInstance()
				.getEventId()));
		nvpList.add(new BasicNameValuePair("postid", postId));
		nvpList.add(new BasicNameValuePair("lang", DeviceIds.getLanguage(
				context, EventSession.getInstance().getEventId())));
		String jsonString = null;
		if (NetworkUtils.isOnline(context)) {
			jsonString = WebApi.requestByType("activityFeed/getPost",
					nvpList, context);
		}
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Getting post details response : "+jsonString);
		try {
			if (StringUtils.isBlank(jsonString)) {
				return getPostFromDb(postId);
			}
			JSONObject response = new JSONObject(jsonString);
			if (response.optString("status").equals("200")) {
				JSONArray data = response.getJSONArray("data");
				JSONObject post = data.getJSONObject(0);
				if (post != null) {
					ContentValues postValues = new ContentValues();
					// Store in the database.
					postValues.put("PostId", post.optString("postid"));
					postValues.put("SessionId", post.optString("sessionid"));
					postValues.put("ParentPostId", post.optString("parentpostid"));
					postValues.put("LikeCount", post.optString("numberoflikes"));
					postValues.put("ReplyCount", post.optString("numberofcomments"));
					postValues.put("Type", post.optString("type"));
					postValues.put("eventid", post.optString("eventid"));
					postValues.put("TimeStampCreated",
							post.optString("timestampcreated"));
					postValues.put("PostImage", post.optString("url"));
					postValues.put("PostText", post.optString("text"));
					postValues.put("Like", post.optString("liked"));
					postValues.put("Source", post.optString("source"));
					postValues.put("SubType", post.optString("subtype"));
					postValues.put("ChannelId", post.optString("channelid"));
					postValues.put("SourceType", post.optString("sourcetype"));
					postValues.put("LastLike", post.optString("lastlikeby"));
					postValues.put("Location", post.optString("location"));
					JSONObject author = post.getJSONObject("author");
					if (author != null) {
						postValues.put("AuthorId", author.optString("authorid"));
						postValues.put("UserName", author.optString("username"));
						postValues.put("RegistrantId",
								author.optString("registrantid"));
						postValues.put("FirstName", author.optString("firstname"));
						postValues.put("name", author.optString("name"));
						postValues.put("imageurl", author.optString("imageurl"));
					}
					JSONArray mentionArray = post.getJSONArray("mentions");
					if (mentionArray != null) {
						int mLength = mentionArray.length();
						if (mLength > 0) {
							JSONArray mentions = new JSONArray();
							for (int j = 0; j < mLength; j++) {
								JSONObject mention = mentionArray.getJSONObject(j);
								JSONObject mentionObj = new JSONObject();
								mentionObj.put("id", mention.optString("id"));
								mentionObj.put("FirstName",
										mention.optString("firstname"));
								mentionObj.put("name", mention.optString("name"));
								mentions.put(mentionObj);
							}
							postValues.put("Mentions", mentions.toString());
						}
					}
					if (hasRow("ActivityFeed", "eventid=? AND PostId=?", "PostId",
							EventSession.getInstance().getEventId(),
							post.optString("postid"))) {
						DatabaseHelper.updateWithArgs("ActivityFeed", postValues,
								"eventid=? AND PostId=?",
								new String[] { EventSession.getInstance().getEventId(), post.optString("postid") });
					} else {
						DatabaseHelper.insert("ActivityFeed", postValues);
					}
					return getPostFromDb(postId);
				}
			} else {
				return getPostFromDb(postId);
			}
		} catch (Exception err) {
			Log.e("TC : ActivityFeedFragment", "Error while adding comment : "+err.getMessage());
		}
		return null;
	}
	
	/**
	 * An image path is checked and shrunk in place if needed, then base64-encoded for sendPost.
	 * The file at fileUrl is overwritten. A blank path sends text only with empty image fields,
	 * and a missing file gives (null, null) without a request.
	 */
	public void addPost(Context context, String topicId, String sMessage,
			String location, String fileUrl, String mentions,
			final IResponseCallBack callback) {
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Processing add post : "+" : "+sMessage+" : "+fileUrl);
		if (StringUtils.isBlank(fileUrl)) {
			sendPost(context, topicId, sMessage, location, "", "", "", mentions,
					callback);
		} else {
			File file = new File(fileUrl);
			if (!file.exists()) {
				AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Error while uploading file :File not exist : "+fileUrl);
				notifyCallback(null, null, callback);
				return;
			} else {
				// Halve the image dimensions until the file is below 2 MB.
				long fileSize = file.length() / (1024 * 1024);
				// The size is in whole megabytes by integer division, so the loop runs while the
				// file is 2 MB or more. For example a 5 MB file halves to about 1.25 MB; a 1.9 MB
				// file gives 1 and is not touched. Each pass decodes the current file and writes
				// it back as PNG at half width and height.
				while (fileSize > 1) {
					Bitmap bmp = BitmapFactory.decodeFile(fileUrl);
					ImageUtil.compressScaled(fileUrl, fileUrl, Bitmap.CompressFormat.PNG, 100, bmp.getWidth() / 2, bmp.getHeight() / 2);
					file = new File(fileUrl);
					fileSize = file.length() / (1024 * 1024);
				}
				// The encoded string is decoded again only to read the pixel size of the image
				// that is actually sent. Those numbers go as width and height.
				String fileEncoded = ImageUtil.getBase64Image(fileUrl);
				byte[] decodedString = Base64.decode(fileEncoded, Base64.DEFAULT);
				Bitmap btmBitmap = BitmapFactory.decodeByteArray(decodedString, 0,
						decodedString.length);
				int width = btmBitmap.getWidth();
				int height = btmBitmap.getHeight();
				sendPost(context, topicId, sMessage, location, fileEncoded,
						String.valueOf(width), String.valueOf(height), mentions,
						callback);
			}
		}
	}

	/**
	 * A blank message or parent gives (null, null) at once. Otherwise it posts a text comment and,
	 * on a 200 reply, inserts the returned row directly with no hasRow check. It stores no
	 * mentions, width or height.
	 */
	public void addComment(Context context, String sMessage,
			String parentPostId, final IResponseCallBack callback) {
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Adding comment : "+" : "+sMessage+" : "+parentPostId);
		if (StringUtils.isBlank(sMessage) || StringUtils.isBlank(parentPostId)) {
			notifyCallback(null, null, callback);
			return;
		}
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		ContentRecord user = ModuleFlags.UserSession.getUserRecord(context);
		if (!StringUtils.isBlank(user.getText("id"))) {
			nvpList.add(new BasicNameValuePair("registrantid", user
					.getText("id")));
		}
		nvpList.add(new BasicNameValuePair("eventid", EventSession.getInstance()
				.getEventId()));
		nvpList.add(new BasicNameValuePair("type", "text"));
		nvpList.add(new BasicNameValuePair("parentpostid", parentPostId));
		nvpList.add(new BasicNameValuePair("text", StringUtils
				.urlEncode(sMessage)));
		String jsonString = null;
		if (NetworkUtils.isOnline(context)) {
			jsonString = WebApi.requestByType("activityFeed/addComment",
					nvpList, context);
		}
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Add comment response : "+jsonString);
		try {
			if (StringUtils.isBlank(jsonString)) {
				notifyCallback(null, null, callback);
				return;
			}
			JSONObject response = new JSONObject(jsonString);
			if (response.optString("status").equals("200")) {
				JSONArray data = response.getJSONArray("data");
				JSONObject post = data.getJSONObject(0);
				if (post != null) {
					AnalyticsTracker.INSTANCE.trackAction("addcomment",
							"post", post.optString("postid"));
					ContentValues postValues = new ContentValues();
					// Insert into the database.
					postValues.put("PostId", post.optString("postid"));
					postValues.put("eventid", post.optString("eventid"));
					postValues.put("SessionId", post.optString("sessionid"));
					postValues.put("ParentPostId", post.optString("parentpostid"));
					postValues.put("LikeCount", post.optString("numberoflikes"));
					postValues.put("ReplyCount",
							post.optString("numberofcomments"));
					postValues.put("Type", post.optString("type"));
					postValues.put("TimeStampCreated",
							post.optString("timestampcreated"));
					postValues.put("PostImage", post.optString("url"));
					postValues.put("PostText", post.optString("text"));
					postValues.put("Like", post.optString("liked"));
					postValues.put("Source", post.optString("source"));
					postValues.put("SubType", post.optString("subtype"));
					postValues.put("ChannelId", post.optString("channelid"));
					postValues.put("SourceType", post.optString("sourcetype"));
					postValues.put("LastLike", post.optString("lastlikeby"));
					postValues.put("Location", post.optString("location"));
					JSONObject author = post.getJSONObject("author");
					if (author != null) {
						postValues.put("AuthorId", author.optString("authorid"));
						postValues.put("UserName", author.optString("username"));
						postValues.put("RegistrantId",
								author.optString("registrantid"));
						postValues.put("FirstName", author.optString("firstname"));
						postValues.put("name", author.optString("name"));
						postValues.put("imageurl", author.optString("imageurl"));
					}
					// A positive insert result gives the new comment's post id as response; every
					// other outcome gives (null, null).
					if (DatabaseHelper.insert("ActivityFeed", postValues) > 0) {
						notifyCallback(null, post.optString("postid"), callback);
					} else {
						notifyCallback(null, null, callback);
					}
				} else {
					notifyCallback(null, null, callback);
				}
			} else {
				notifyCallback(null, null, callback);
			}
		} catch (Exception err) {
			Log.e("TC : ActivityFeedFragment", "Error while adding comment : "+err.getMessage());
			notifyCallback(null, null, callback);
		}
	}
	
	/**
	 * The stored Like value chooses the request: blank or "0" sends addlike, "1" sends removelike.
	 * Any other value also sends removelike but tracks no analytics action. Failure gives (post,
	 * Boolean false). Success gives (post, a record holding only Like, LikeCount and LastLike).
	 */
	public void toggleLike(Context context, ContentRecord post,
			final IResponseCallBack callback) {
		String sIsLike = post.values.get("Like");
		String sPostId = post.values.get("PostId");
		boolean bLikePost = false;
		if (StringUtils.isBlank(sIsLike) || "0".equals(sIsLike)) {
			bLikePost = true;
			AnalyticsTracker.INSTANCE.trackAction("addlike",
					"post", sPostId);
		} else if ("1".equals(sIsLike)) {
			bLikePost = false;
			AnalyticsTracker.INSTANCE.trackAction("removelike",
					"post", sPostId);
		}
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Processing post like : "+sPostId+" : "+bLikePost);
		ContentRecord user = ModuleFlags.UserSession.getUserRecord(context);
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		String jsonString = null;
		if (!StringUtils.isBlank(user.getText("id"))) {
			nvpList.add(new BasicNameValuePair("registrantid", user
					.getText("id")));
		}
		nvpList.add(new BasicNameValuePair("eventid", EventSession.getInstance()
				.getEventId()));
		nvpList.add(new BasicNameValuePair("postid", sPostId));
		if (NetworkUtils.isOnline(context)) {
			if (bLikePost) {
				jsonString = WebApi.requestByType("activityFeed/addlike",
						nvpList, context);
			} else {
				jsonString = WebApi.requestByType("activityFeed/removelike",
						nvpList, context);
			}
		}
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Post like/dislike response : "
				+ jsonString);
		try {
			if (StringUtils.isBlank(jsonString)) {
				notifyCallback(post, false, callback);
				return;
			}
			JSONObject response = new JSONObject(jsonString);
			if (response.optString("status").equals("200")) {
				JSONArray data = response.getJSONArray("data");
				JSONObject jsonPost = data.getJSONObject(0);
				if (jsonPost != null) {
					// The reply must report the requested state. A like needs liked "1" and an
					// unlike needs liked "0", otherwise the stored row is left as it is.
					if ((bLikePost && jsonPost.optString("liked").equals("1"))
							|| (!bLikePost && jsonPost.optString("liked")
									.equals("0"))) {
						ContentRecord updatedPost = new ContentRecord();
						ContentValues postValues = new ContentValues();
						if (bLikePost) {
							postValues.put("Like", "1");
							updatedPost.values.put("Like", "1");
						} else {
							postValues.put("Like", "0");
							updatedPost.values.put("Like", "0");
						}
						postValues.put("LikeCount",
								jsonPost.optString("numberoflikes"));
						postValues.put("LastLike",
								jsonPost.optString("lastlikeby"));
						updatedPost.values.put("LikeCount",
								jsonPost.optString("numberoflikes"));
						updatedPost.values.put("LastLike",
								jsonPost.optString("lastlikeby"));
						// The local row must exist. If the update changes no row, the method falls
						// through to the false callback even though the server accepted the
						// change.
						if (DatabaseHelper.updateWithArgs(
								"ActivityFeed",
								postValues,
								"eventid=? AND PostId=?",
								new String[] {
										EventSession.getInstance().getEventId(),
										sPostId }) > 0) {
							notifyCallback(post, updatedPost, callback);
							return;
						}
					}
				}
			}
		} catch (Exception err) {
			Log.e("TC : ActivityFeedFragment", "Error while processing post like/dislike");
		}
		notifyCallback(post, false, callback);
	}

	/**
	 * Any Subscribed value other than "1", including blank, sends a subscribe; only "1" sends an
	 * unsubscribe. Success calls back (item, true) and any failure (item, false).
	 */
	public void toggleTopicSubscription(Context context, ContentRecord item,
			final IResponseCallBack callback) {
		String sIsSubscribed = item.values.get("Subscribed");
		String sTopicId = item.values.get("id");
		boolean bSubscribe = false;
		if (StringUtils.isBlank(sIsSubscribed) || !"1".equals(sIsSubscribed)) {
			bSubscribe = true;
			AnalyticsTracker.INSTANCE.trackAction("followtopic",
					"activityfeedchannel", sTopicId);
		} else {
			if ("1".equals(sIsSubscribed)) {
				bSubscribe = false;
				AnalyticsTracker.INSTANCE.trackAction("unfollowtopic",
						"activityfeedchannel", sTopicId);
			}
		}
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Processing topic subscription : "+sTopicId+" : "+bSubscribe);
		ContentRecord user = ModuleFlags.UserSession.getUserRecord(context);
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		if (!StringUtils.isBlank(user.getText("id"))) {
			nvpList.add(new BasicNameValuePair("registrantid", user
					.getText("id")));
		}
		nvpList.add(new BasicNameValuePair("eventid", EventSession.getInstance()
				.getEventId()));
		nvpList.add(new BasicNameValuePair("activityfeedchannelid", sTopicId));
		String jsonString = null;
		if (NetworkUtils.isOnline(context)) {
			if (bSubscribe) {
				jsonString = WebApi.requestByType("activityFeedChannel/subscribe",
						nvpList, context);
			} else {
				jsonString = WebApi.requestByType(
						"activityFeedChannel/unsubscribe", nvpList, context);
			}
		}
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Topic Subscribed/UnSubscribed response : "+jsonString);
		try {
			if (StringUtils.isBlank(jsonString)) {
				notifyCallback(item, false, callback);
				return;
			}
			JSONObject response = new JSONObject(jsonString);
			if (response.optString("status").equals("200")) {
				JSONObject data = response.getJSONObject("data");
				// Success is the server reporting the requested state: "1" after a subscribe, "0"
				// after an unsubscribe.
				if (data != null && data.optString("subscribed").equals(bSubscribe ? "1" : "0")) {
					ContentValues values = new ContentValues();
					if (bSubscribe) {
						values.put("Subscribed", "1");
					} else {
						values.put("Subscribed", "0");
					}
					// Only an update is tried. A topic that is not stored locally yields false
					// even when the server accepted the change.
					if (DatabaseHelper.updateWithArgs("Topics", values,
							"eventid=? AND id=?", new String[] {
									EventSession.getInstance().getEventId(),
									sTopicId }) > 0) {
						notifyCallback(item, true, callback);
						return;
					}
				}
			}
		} catch (Exception err) {
			Log.e("TC : ActivityFeedFragment", "Error while processing topic subscription");
		}
		notifyCallback(item, false, callback);
	}

	/**
	 * Streams a topics array out of a getEvent reply with JsonReader and upserts each topic on
	 * (eventid, id). Only listed keys are read, and eventid is read from the JSON only when no
	 * eventId is given. Errors are logged and end the parse, so topics already written stay.
	 */
	public void parseTopicsFromEvent(JsonReader reader, String eventId) {
		Log.e("TC: ActivityFeed", "Parsing topic data from getEvent : "+eventId);
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				reader.beginObject();
				ContentValues values = new ContentValues();
				String id = null;
				while (reader.hasNext()) {
					String name = reader.nextName();
					if ("channelid".equals(name) || "name".equals(name)
							|| "timestampcreated".equals(name)
							|| "registrantid".equals(name)
							|| "subscribed".equals(name) || name.equals("id")
							|| name.equals("loggingpath")
							|| name.equals("appid")
							|| (eventId == null && name.equals("eventid"))
							|| name.equals("venueid")) {
						// JSON null values are skipped, so the column is left out rather than
						// written as null.
						if (reader.peek() == JsonToken.NULL) {
							reader.skipValue();
							continue;
						}
						// Renames JSON keys to column names. Keys with no case (id, loggingpath,
						// appid, eventid, venueid) keep their JSON spelling; "name" maps to
						// itself.
						switch (name) {
						case "channelid":
							name = "ChannelId";
							break;
						case "name":
							name = "name";
							break;
						case "timestampcreated":
							name = "TimeStampCreated";
							break;
						case "registrantid":
							name = "RegistrantId";
							break;
						case "subscribed":
							name = "Subscribed";
							break;
						}
						// nextString also accepts a JSON number and returns its text. A boolean
						// value makes it throw, which ends the whole parse.
						String value = reader.nextString();
						if ("id".equals(name)) {
							id = value;
						}
						values.put(name, value);
					} else {
						reader.skipValue();
					}
				}
				// A non-blank eventId parameter overrides the row's eventid. With a null eventId,
				// hasRow gets a null argument and returns false, so the topic is always inserted.
				if (!StringUtils.isBlank(eventId)) {
					values.put("eventid", eventId);
				}
				// Topics without an id are not written.
				if (!StringUtils.isBlank(id)) {
					if (hasRow("Topics", "eventid=? AND id=?", "id", eventId, id)) {
						DatabaseHelper.updateWithArgs("Topics", values,
								"eventid=? AND id=?", new String[] { eventId, id });
					} else {
						DatabaseHelper.insert("Topics", values);
					}
					reader.endObject();
				}
			}
			reader.endArray();

		} catch (Exception err) {
			Log.e("TC: ActivityFeed", "Error while parsing topic data from getEvent"+err.getMessage());
		}
	}
	
	/**
	 * Works like toggleTopicSubscription, but on the Following column of speakers. When no local
	 * row exists, it inserts one holding only the Following value, without id or eventid.
	 */
	public void toggleSpeakerFollow(Context context, ContentRecord item,
			final IResponseCallBack callback) {
		String sIsSubscribed = item.values.get("Following");
		String sSpeakerId = item.values.get("id");
		boolean bFollowSpeaker = false;
		if (StringUtils.isBlank(sIsSubscribed) || !"1".equals(sIsSubscribed)) {
			bFollowSpeaker = true;
			AnalyticsTracker.INSTANCE.trackAction("followspeaker",
					"speaker", sSpeakerId);
		} else {
			if ("1".equals(sIsSubscribed)) {
				bFollowSpeaker = false;
				AnalyticsTracker.INSTANCE.trackAction("unfollowspeaker",
						"speaker", sSpeakerId);
			}
		}
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Processing speaker follow : "+sSpeakerId+" : "+bFollowSpeaker);
		ContentRecord user = ModuleFlags.UserSession.getUserRecord(context);
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		if (!StringUtils.isBlank(user.getText("id"))) {
			nvpList.add(new BasicNameValuePair("registrantid", user
					.getText("id")));
		}
		nvpList.add(new BasicNameValuePair("eventid", EventSession.getInstance()
				.getEventId()));
		nvpList.add(new BasicNameValuePair("speakerid", sSpeakerId));
		String jsonString = null;
		if (NetworkUtils.isOnline(context)) {
			if (bFollowSpeaker) {
				jsonString = WebApi.requestByType("speaker/follow", nvpList,
						context);
			} else {
				jsonString = WebApi.requestByType("speaker/unfollow", nvpList,
						context);
			}
		}
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Speaker Follow/Unfollow response : "
				+ jsonString);
		try {
			if (StringUtils.isBlank(jsonString)) {
				notifyCallback(item, false, callback);
				return;
			}
			JSONObject response = new JSONObject(jsonString);
			if (response.optString("status").equals("200")) {
				JSONObject data = response.getJSONObject("data");
				// As with topics, success is the server reporting the requested state.
				if (data != null && data.optString("follower").equals(bFollowSpeaker ? "1" : "0")) {
					ContentValues values = new ContentValues();
					if (bFollowSpeaker) {
						values.put("Following", "1");
					} else {
						values.put("Following", "0");
					}
					long id = 0;
					if (hasRow("speakers", "eventid=? AND id=?", "id",
							EventSession.getInstance().getEventId(), sSpeakerId)) {
						id = DatabaseHelper.updateWithArgs("speakers",
								values, "eventid=? AND id=?", new String[] {
										EventSession.getInstance().getEventId(),
										sSpeakerId });
					} else {
						id = DatabaseHelper.insert("speakers", values);
					}
					if (0 < id) {
						notifyCallback(item, true, callback);
						return;
					}
				}
			}
		} catch (Exception err) {
			Log.e("TC : ActivityFeedFragment", "Error while processing speaker follow");
		}
		notifyCallback(item, false, callback);
	}

	/**
	 * Asks the server for at most 5 registrants matching filterText, sending the ids already
	 * chosen as one comma-separated value. Offline, blank and non-200 replies give an empty list;
	 * an exception gives null.
	 */
	public List<ContentRecord> searchRegistrants(Context context,
			String filterText, Set<String> setMentions) {
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Getting registrant for input : "+filterText);
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("eventid", EventSession.getInstance()
				.getEventId()));
		nvpList.add(new BasicNameValuePair("search", filterText));
		nvpList.add(new BasicNameValuePair("limit", "5"));
		StringBuilder sMentions = new StringBuilder();
		if (setMentions != null && !setMentions.isEmpty()) {
			Iterator<String> iterator = setMentions.iterator();
			while (iterator.hasNext()) {
				String mentionId = iterator.next();
				// The first id is written bare and each later one after a comma, so {a, b} becomes
				// "a,b". The order follows the set's iterator.
				if (sMentions.toString().isEmpty()) {
					sMentions.append(mentionId);
				} else {
					sMentions.append(",");
					sMentions.append(mentionId);
				}
			}
		}
		if (!StringUtils.isBlank(sMentions.toString())) {
			nvpList.add(new BasicNameValuePair("mentions", sMentions.toString()));
		}
		String jsonString = null;
		if (NetworkUtils.isOnline(context)) {
			jsonString = WebApi.requestByType("registrant/search", nvpList,
					context);
		}
		AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Registrant search response : "
				+ jsonString);
		try {
			if (StringUtils.isBlank(jsonString)) {
				return Collections.emptyList();
			}
			JSONObject response = new JSONObject(jsonString);
			if (response.optString("status").equals("200")) {
				JSONArray data = response.getJSONArray("data");
				int length = data == null ? 0 : data.length();
				List<ContentRecord> regList = new ArrayList<ContentRecord>(
						length);
				for (int i = 0; i < length; i++) {
					JSONObject result = data.getJSONObject(i);
					// Only id, external_id, name, firstname and imageurl are copied. A failure on
					// one entry skips it silently.
					try {
						ContentRecord record = new ContentRecord();
						record.values.put("id", result.optString("id"));
						record.values.put("external_id",
								result.optString("external_id"));
						record.values.put("name", result.optString("name"));
						record.values.put("firstname",
								result.optString("firstname"));
						record.values.put("imageurl",
								result.optString("imageurl"));
						regList.add(record);
					} catch (Exception err) {
					}
				}
				return regList;
			}
			return Collections.emptyList();
		} catch (Exception err) {
			Log.e("TC : ActivityFeedFragment", "Error while searching registrant : "
					+ err.getMessage());
		}
		return null;
	}

	public ContentRecord getCurrentUser(Context context) {
		return ModuleFlags.UserSession.getUserRecord(context);
	}

	/**
	 * Picks which screen, if any, to offer once per event. After any non-UNAVAILABLE answer it
	 * sets the per-event visited flag, so later calls give STATUS_UNAVAILABLE. With no logged-in
	 * user it gives UNAVAILABLE without setting the flag.
	 */
	public String getFollowingStatus(Context context) {
		if (isSpeakerTopicVisited(context)) {
			return Navigator.STATUS_UNAVAILABLE;
		}
		ContentRecord user = ModuleFlags.UserSession.getUserRecord(context);
		// The counts record is dereferenced below without a null check. allowspeakerfollowings
		// defaults to "0" when the column is empty.
		ContentRecord recordCounts = DatabaseHelper.queryFirstWhere("activityfeedsettings", "eventid",
				EventSession.getInstance().getEventId());
		// If user is not logged in.
		if (StringUtils.isBlank(user.getText("id"))) {
			return Navigator.STATUS_UNAVAILABLE;
		} else if ("1".equals(recordCounts.getTextOrDefault("allowspeakerfollowings", "0"))) {
			List<ContentRecord> listSpeaker = DatabaseHelper
					.queryWhereOrdered("speakers", "eventid", EventSession
							.getInstance().getEventId());
			// If number of speakers is zero.
			if (listSpeaker == null || listSpeaker.size() <= 0) {
				// Whenever no speaker screen is chosen, the topic count decides: above zero gives
				// STATUS_TOPIC_EXISTS, zero falls through to STATUS_UNAVAILABLE without setting
				// the flag.
				if (getTopicCount() > 0) {
					setSpeakerTopicVisited(context, true);
					return Navigator.STATUS_TOPIC_EXISTS;
				}
			} else {
				int nSize = listSpeaker.size();
				// If number of speakers greater than one.
				if (1 != nSize) {
					setSpeakerTopicVisited(context, true);
					return Navigator.STATUS_SPEAKER_TAKEN;
				} else {
					// If only one speaker present which is registered to other
					// user.
					ContentRecord r = listSpeaker.get(0);
					if (r.hasValue("registrantid")) {
						String sCurrentRegistrantId = ModuleFlags.UserSession.getRegistrantId(context);
						// A single speaker linked to the current registrant, or a user with no
						// registrant id, falls to the topic check. A single speaker linked to a
						// different registrant gives STATUS_SPEAKER_TAKEN.
						if (StringUtils.isBlank(sCurrentRegistrantId)
								|| sCurrentRegistrantId
										.equals(r.getText("registrantid"))) {
							if (getTopicCount() > 0) {
								setSpeakerTopicVisited(context, true);
								return Navigator.STATUS_TOPIC_EXISTS;
							}
						} else {
							setSpeakerTopicVisited(context, true);
							return Navigator.STATUS_SPEAKER_TAKEN;
						}
					} else {
						if (getTopicCount() > 0) {
							setSpeakerTopicVisited(context, true);
							return Navigator.STATUS_TOPIC_EXISTS;
						}
					}
				}
			}

		} else {
			if (getTopicCount() > 0) {
				setSpeakerTopicVisited(context, true);
				return Navigator.STATUS_TOPIC_EXISTS;
			}
		}
		return Navigator.STATUS_UNAVAILABLE;
	}

}
