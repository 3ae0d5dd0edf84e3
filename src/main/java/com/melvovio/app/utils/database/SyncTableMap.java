/*
 * Declares the sync database's schema and applies it to an SQLCipher database; every column it
 * makes is TEXT. Each table name maps to its list of columns, and a tmp_ twin reuses its base
 * table's list through columnsOf. createTables builds whatever in knownTables is missing, and
 * upgradeTables then appends the columns an existing table lacks. dropTable, clearTables and
 * closeTables rebuild or empty tables, while saveTable copies one row, by id, from a twin into its
 * base table. The static block must fill the map before knownTables is computed.
 */
package com.melvovio.app.utils.database;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The tables the sync stores, each with the columns copied from the server's JSON. Every table also
 * has the columns id (primary key), eventid, appid and loggingpath. A table listed in tablesWithTmp
 * has a tmp_ twin of the same columns.
 */
public class SyncTableMap {

	/**
	 * Keyed by the exact table name, with its case kept (ActivityFeed, LeaderBoard). createTable
	 * puts id and baseColumns in front of each list, so a list must not repeat those names or hold
	 * two names equal ignoring case: SQLite compares column names without case and rejects a
	 * duplicate in CREATE TABLE. As a HashMap it has no fixed order.
	 */
	public static final Map<String, String[]> tables = new HashMap<>();

	/** The same map: the columns of each table. */
	public static final Map<String, String[]> columns = tables;

	/**
	 * Only these base tables get a twin, one name each in knownTables. saveTable reads from the
	 * twin, so it needs its table to be one of these. A twin takes its base table's list through
	 * columnsOf, so a column added to that list reaches both.
	 */
	public static final String[] tablesWithTmp = new String[]{"registrant", "checkins"};

	/**
	 * Added to every table, twins included, right after id and before the table's own columns.
	 * upgradeTables checks these before a table's listed columns, so an old table gets them first.
	 */
	private static final String[] baseColumns = new String[]{"eventid", "appid", "loggingpath"};

	static {
		// Mixed-case names such as AuthorId are written into the SQL as they stand. upgradeTables
		// lowercases both sides when it compares, so an existing authorid column counts as
		// AuthorId and is not added again.
		tables.put("ActivityFeed", new String[]{"AuthorId", "ChannelId", "ColumnAttendeeId", "FirstName", "height", "imageurl", "LastLike", "Like", "LikeCount", "Location", "Mentions", "name", "ParentPostId", "PostId", "PostImage", "PostText", "RegistrantId", "ReplyCount", "SessionId", "Source", "SourceType", "SubType", "TimeStampCreated", "Type", "UserName", "width"});
		tables.put("activityfeedsettings", new String[]{"allowspeakerfollowings", "disable_comments", "disable_likes", "external_id", "firstname", "height", "imageurl", "moderation", "name", "registrantid", "timezone", "width"});
		// Navigator2.isAdsEnabled counts this table's rows by eventid, a column that comes from
		// baseColumns rather than from this list.
		tables.put("ad", new String[]{"adid", "conversationid", "datefrom", "dateto", "encryptionenabled", "encryptionkey", "general_action_banner", "icon", "image", "image_ipad", "imageurl", "interval", "launcherview", "logged_this_session", "moduletypeid", "name", "order_value", "path", "pubnubpublishkey", "pubnubsubscribekey", "read", "score", "time", "title", "type", "value", "website"});
		tables.put("agendasettings", new String[]{"allowspeakerrating", "allowspeakerreview", "attendeeid", "color", "company", "date", "description", "displaytype", "enddate", "endtime", "errormessage", "filterid", "filtername", "firstname", "function", "imageurl", "initialfilteroption", "isfull", "ismyagenda", "itemtype", "location", "locationid", "locationname", "mandatory", "mapid", "meeting", "meetingrole", "meetingstatus", "message", "moduletypeid", "name", "order_value", "origin", "posx", "posy", "registrantid", "registrationrequired", "sessionid", "sessionidtoadd", "sortorder", "speakerid", "startdate", "starttime", "storelocally", "supportedfilteroptions", "tablename", "tag", "timezone", "title", "trackid", "type", "value", "xpos", "ypos"});
		tables.put("analyticssettings", new String[]{"countlyappkey", "countlyenabled"});
		// One of the app-level tables SyncKeepList names for the parser to keep when an event's
		// data is replaced. clearTables below empties it along with every other table in
		// knownTables.
		tables.put("app", new String[]{"apptypeid", "attendeeid", "cookiedomain", "datafromgeteventcall", "datetimeformat", "enabled", "environment", "initialbrandscreen", "launcherid", "mandatory", "meetingrole", "meetingstatus", "moduletypeid", "muted", "name", "origin", "read", "registrantid", "sessionid", "show", "status", "storelocally", "tcappid", "tceventid", "timestamp", "timezone", "token", "type", "value"});
		tables.put("applanguages", new String[]{"name", "value"});
		// SyncTableList names this among the device-made tables the parser never clears. The
		// methods here create, upgrade and empty it the same way as any other key.
		tables.put("appcontainer", new String[]{"accesscode", "cookiedomain", "environment", "initialbrandscreen", "status", "tcappid", "tceventid"});
		tables.put("appearance", new String[]{"icon", "image", "image_ipad", "imageurl", "name", "type", "value"});
		tables.put("attendees", new String[]{"attendees", "booth", "company", "conversationid", "deleted", "endtime", "isdeleted", "issynced", "launcherid", "leads", "meetingattendee", "name", "one_on_one_registrant_id", "registrantid", "show", "starttime", "status", "synced", "table_value", "tableid", "timeout", "type", "value", "venueid"});
		tables.put("attendeessettings", new String[]{"launcherid", "moduletypeid", "offlineattendees", "sessions", "title"});
		tables.put("catalog", new String[]{"booth", "company", "endtime", "isdeleted", "issynced", "launcherid", "name", "registrantid", "show", "starttime", "table_value", "tableid", "type", "value", "venueid"});
		// checkins is in tablesWithTmp, so a tmp_checkins twin with this same list is created.
		// SyncTableList names that twin among the tables the parser keeps.
		tables.put("checkins", new String[]{"action", "categoryid", "checkintype", "company", "disablecheckout", "enddate", "error", "firstname", "imageurl", "inbox_error_no_results", "name", "parentid", "parenttype", "registrantid", "restrict", "result", "scancode", "seatnumber", "sessionlastallowedcheckinpercentage", "startdate", "synced", "tableid", "timestamp"});
		tables.put("checkinsettings", new String[]{"action", "address", "cameratype", "checkintype", "company", "country", "description", "disablecheckout", "disableeventcheckin", "email", "enddate", "error", "eseating", "firstname", "function", "icon", "imageurl", "inbox_error_no_results", "isdeleted", "moduletypeid", "name", "operation", "parentid", "parenttype", "phonenr", "planname", "regcount", "registrantid", "restrict", "result", "scancode", "seatnumber", "sessionlastallowedcheckinpercentage", "startdate", "supportofflinebehaviour", "synced", "tableid", "tablename", "timestamp", "title"});
		tables.put("conversation", new String[]{"attendees", "conversationid", "deleted", "enabled", "leads", "meetingattendee", "muted", "name", "one_on_one_registrant_id", "registrantid", "status", "synced", "unreadcount"});
		tables.put("conversationparticipant", new String[]{"attendees", "conversationid", "deleted", "leads", "meetingattendee", "one_on_one_registrant_id", "registrantid", "status", "synced"});
		tables.put("eventappearance", new String[]{"icon", "image", "image_ipad", "imageurl", "name", "type", "value"});
		tables.put("eventlanguages", new String[]{"name", "value"});
		tables.put("events", new String[]{"accesscode", "adid", "allowlocalnotifications", "apptypeid", "attendeeid", "color", "cookiedomain", "count", "datafromgeteventcall", "date", "datefrom", "datetimeformat", "dateto", "disable_comments", "disable_likes", "disableeventcheckin", "displaytype", "email", "enabled", "enddate", "endtime", "environment", "errormessage", "extraline", "filterid", "filtername", "firstname", "formattedenddate", "formattedstartdate", "general_action_banner", "homescreenurl", "icon", "imageurl", "initialbrandscreen", "initialfilteroption", "isclosed", "isfull", "ismyagenda", "launcherid", "launcherview", "location", "locationid", "locationname", "logged_this_session", "mandatory", "meeting", "meetingstatus", "moduletypeid", "muted", "myagendareadonly", "name", "notallowparallelsessions", "participantid", "path", "posx", "posy", "premium", "read", "reg_roles", "registrantid", "registrationrequired", "score", "sessiongroupid", "sessionid", "sessionidtoadd", "sessionregistrationenabled", "show", "speakernames", "startdate", "starttime", "status", "storelocally", "supportedfilteroptions", "tcappid", "tceventid", "timestamp", "timezone", "title", "trackid", "trackscolor", "type", "value", "votingpollid"});
		tables.put("exhibitors", new String[]{"booth", "company", "endtime", "isdeleted", "issynced", "launcherid", "name", "registrantid", "show", "starttime", "table_value", "tableid", "type", "value", "venueid"});
		// isDeleted and isSynced differ only in case from the isdeleted and issynced of other
		// tables. Each table has its own list, so they do not clash, and upgradeTables takes an
		// existing isdeleted column as isDeleted.
		tables.put("favoritesv2", new String[]{"booth", "company", "endtime", "isDeleted", "isSynced", "name", "starttime", "table_value", "tableid", "venueid"});
		// With id and baseColumns added, this table ends up with five columns: id, eventid, appid,
		// loggingpath and synced.
		tables.put("formsubmission", new String[]{"synced"});
		tables.put("groups", new String[]{"moduletypeid", "name", "reg_roles"});
		tables.put("interests", new String[]{"attendees", "conversationid", "deleted", "leads", "meetingattendee", "one_on_one_registrant_id", "registrantid", "status", "synced"});
		tables.put("languages", new String[]{"homescreenurl", "moduletypeid", "name", "value"});
		tables.put("launchers", new String[]{"allowlocalnotifications", "allowsessionratings", "allowsessionreviews", "allowspeakerratings", "allowspeakerreviews", "attendeeid", "color", "conversationid", "datafromgeteventcall", "date", "deleted", "disable_comments", "disable_likes", "disableaskaquestionforspeakers", "disableeventcheckin", "displaytype", "enddate", "endtime", "filterid", "filtername", "firstname", "homescreenurl", "icon", "image", "image_ipad", "imageurl", "initialfilteroption", "iphone5launcherbackground", "launcherid", "locationid", "locationname", "mandatory", "meeting", "meetingrole", "meetingstatus", "moduletypeid", "myagendareadonly", "name", "notallowparallelsessions", "offlineattendees", "order_value", "origin", "posx", "posy", "read", "reg_roles", "registrantid", "sessionid", "sessionregistrationenabled", "sessions", "startdate", "starttime", "storelocally", "supportedfilteroptions", "synced", "timestamp", "timezone", "title", "token", "type", "userid", "value"});
		// Table names keep their case in knownTables and in every statement built from them.
		// SQLite matches table names without case, so LeaderBoard and leaderboard name the same
		// table.
		tables.put("LeaderBoard", new String[]{"FirstName", "ImageUrl", "Name", "Points", "Position", "RegistrantId"});
		tables.put("leads", new String[]{"attendees", "conversationid", "deleted", "icon", "leads", "meetingattendee", "moduletypeid", "one_on_one_registrant_id", "read", "registrantid", "status", "synced", "title", "userid"});
		tables.put("locations", new String[]{"allowsessionratings", "allowsessionreviews", "allowspeakerrating", "allowspeakerratings", "allowspeakerreview", "allowspeakerreviews", "attendeeid", "color", "company", "date", "description", "disableaskaquestionforspeakers", "displaytype", "enddate", "endtime", "errormessage", "filterid", "filtername", "firstname", "function", "imageurl", "initialfilteroption", "isfull", "ismyagenda", "itemtype", "location", "locationname", "mandatory", "mapid", "meeting", "meetingrole", "meetingstatus", "message", "moduletypeid", "name", "order_value", "origin", "posx", "posy", "registrantid", "registrationrequired", "sessionid", "sessionidtoadd", "sortorder", "speakerid", "starttime", "storelocally", "supportedfilteroptions", "tablename", "tag", "timezone", "title", "trackid", "type", "value", "xpos", "ypos"});
		tables.put("loginsettings", new String[]{"timeout", "timeoutenabled"});
		tables.put("logscores", new String[]{"adid", "general_action_banner", "launcherview", "logged_this_session", "path", "score"});
		tables.put("map", new String[]{"icon", "image", "image_ipad", "imageurl", "type", "value"});
		tables.put("mapv2", new String[]{"icon", "image", "image_ipad", "imageurl", "type", "value"});
		tables.put("meetings", new String[]{"allowspeakerrating", "allowspeakerreview", "attendeeid", "color", "company", "count", "date", "description", "displaytype", "enddate", "endtime", "errormessage", "extraline", "filterid", "filtername", "firstname", "formattedenddate", "formattedstartdate", "function", "imageurl", "initialfilteroption", "isclosed", "isfull", "ismyagenda", "itemtype", "location", "locationid", "locationname", "mandatory", "mapid", "meeting", "meetingrole", "meetingstatus", "message", "moduletypeid", "myagendareadonly", "name", "notallowparallelsessions", "order_value", "origin", "posx", "posy", "premium", "registrantid", "registrationrequired", "sessiongroupid", "sessionid", "sessionidtoadd", "sessionregistrationenabled", "sortorder", "speakerid", "speakernames", "startdate", "starttime", "storelocally", "supportedfilteroptions", "tablename", "tag", "timezone", "title", "trackid", "trackscolor", "type", "value", "venueid", "xpos", "ypos"});
		tables.put("messages", new String[]{"datafromgeteventcall", "datefrom", "dateto", "deleted", "description", "icon", "imageurl", "interval", "length", "moduletypeid", "name", "read", "synced", "timestamp", "title", "type", "userid"});
		tables.put("messagingsettings", new String[]{"conversationid", "datefrom", "dateto", "encryptionenabled", "encryptionkey", "imageurl", "interval", "logged_this_session", "name", "notificationcenterenabled", "pubnubpublishkey", "pubnubsubscribekey", "read", "title", "type"});
		tables.put("metavalues", new String[]{"allowspeakerrating", "allowspeakerreview", "attendeeid", "color", "company", "count", "date", "description", "endtime", "errormessage", "firstname", "function", "groupname", "icon", "image", "image_ipad", "imageurl", "isclosed", "isfull", "ismyagenda", "itemtype", "language", "launcherid", "location", "mandatory", "mapid", "meeting", "meetingrole", "meetingstatus", "message", "metaid", "name", "order_value", "origin", "parentid", "parenttype", "premium", "registrantid", "registrationrequired", "sessionid", "sessionidtoadd", "show", "sortorder", "speakerid", "speakernames", "starttime", "storelocally", "tablename", "tag", "trackid", "type", "value", "xpos", "ypos"});
		tables.put("mood", new String[]{"attendees", "conversationid", "deleted", "leads", "meetingattendee", "one_on_one_registrant_id", "registrantid", "status", "synced"});
		tables.put("myagenda", new String[]{"allowspeakerrating", "allowspeakerreview", "attendeeid", "color", "company", "count", "date", "description", "displaytype", "enddate", "endtime", "errormessage", "extraline", "filterid", "filtername", "firstname", "formattedenddate", "formattedstartdate", "function", "imageurl", "initialfilteroption", "isclosed", "isfull", "ismyagenda", "itemtype", "location", "locationname", "mandatory", "mapid", "meeting", "meetingrole", "meetingstatus", "message", "moduletypeid", "name", "order_value", "origin", "posx", "posy", "premium", "registrantid", "registrationrequired", "sessiongroupid", "sessionid", "sessionidtoadd", "sortorder", "speakerid", "speakernames", "starttime", "storelocally", "supportedfilteroptions", "tablename", "tag", "timezone", "title", "trackid", "trackscolor", "type", "value", "xpos", "ypos"});
		tables.put("news", new String[]{"datum", "facebookid", "htmltext", "image", "instagramsearchurl", "launcherid", "name", "registrantid", "show", "title", "twithash", "twitter", "twittersearchurl", "txt", "type", "url", "value"});
		// Another app-level table that SyncKeepList keeps when an event's data is replaced.
		tables.put("notaccessibleevents", new String[]{"initialbrandscreen", "status", "tcappid", "tceventid", "timestamp"});
		tables.put("note", new String[]{"firstname", "guid", "moduletypeid", "name", "text", "type", "typeid", "userid"});
		tables.put("notes", new String[]{"launcherid", "moduletypeid", "offlineattendees", "sessions", "title"});
		tables.put("participants", new String[]{"allowmultiplesubmission", "charttype", "confirmationtext", "datafromgeteventcall", "displayparticipants", "email", "firstname", "imageurl", "isactive", "isdeleted", "isvotesubmitted", "launcherid", "meeting", "name", "participantid", "pollcount", "reg_roles", "scheduledfromtimestamp", "scheduledtotimestamp", "sessionid", "showinactivityfeed", "showinpolloverviewinapp", "showresultsinapp", "sortorder", "timestamp", "timestampcreated", "visible", "votingpollid", "votingpollpermission"});
		tables.put("personal_download", new String[]{"enddate", "error", "isdeleted", "registrantid", "restrict", "result", "scancode", "sessionlastallowedcheckinpercentage", "startdate", "tableid"});
		tables.put("personalsettings", new String[]{"allowlocalnotifications", "attendeeid", "enddate", "launcherid", "mandatory", "meeting", "meetingrole", "meetingstatus", "moduletypeid", "myagendareadonly", "name", "notallowparallelsessions", "origin", "sessionid", "startdate", "storelocally", "timezone", "title", "token"});
		tables.put("persprog", new String[]{"attendeeid", "mandatory", "meetingrole", "meetingstatus", "origin", "registrantid", "sessionid", "speakerid", "trackid"});
		tables.put("places", new String[]{"launcherid", "name", "registrantid", "show", "type", "value"});
		tables.put("PostLike", new String[]{"Address", "Company", "Country", "Description", "Designation", "Email", "FirstName", "Function", "imageurl", "name", "PostId", "PostLikeUserId", "PubNubChannelID", "ScanCode", "UserName"});
		tables.put("premium", new String[]{"allowspeakerrating", "allowspeakerreview", "attendeeid", "color", "company", "description", "endtime", "errormessage", "extraline", "firstname", "function", "imageurl", "isfull", "ismyagenda", "itemtype", "location", "mandatory", "mapid", "meetingrole", "meetingstatus", "message", "name", "order_value", "origin", "registrantid", "registrationrequired", "sessionid", "sessionidtoadd", "sortorder", "speakerid", "starttime", "storelocally", "tablename", "tag", "title", "trackid", "type", "value", "xpos", "ypos", "tableid"});
		tables.put("push", new String[]{"deleted", "icon", "moduletypeid", "read", "synced", "title", "userid"});
		tables.put("pushtoken", new String[]{"enabled", "muted", "name", "token"});
		tables.put("question", new String[]{"allowdislike", "allowlike", "company", "disableaskaquestionforspeakers", "dislike_count", "displayquestions", "email", "external_id", "firstname", "imageurl", "like_count", "like_dislike", "moderation", "name", "question_anonymous", "question_answer", "question_answeredtimestamp", "question_askedbycompany", "question_askedbyname", "question_description", "question_isanswered", "question_isdeleted", "question_questionstatus", "question_registrantid", "question_sessionid", "question_showonexternalscreen", "question_sortorder", "question_speakerid", "question_timestampcreated", "reg_roles", "registrant_id", "registrantid", "scancode"});
		tables.put("questionsettings", new String[]{"allowanonymous", "allowdislike", "allowlike", "allowsessionratings", "allowsessionreviews", "allowspeakerratings", "allowspeakerreviews", "company", "disableaskaquestionforspeakers", "dislike_count", "displayquestions", "email", "endtime", "external_id", "firstname", "imageurl", "like_count", "like_dislike", "moderation", "moduletypeid", "name", "question_anonymous", "question_answer", "question_answeredtimestamp", "question_askedbycompany", "question_askedbyname", "question_description", "question_isanswered", "question_isdeleted", "question_questionstatus", "question_registrantid", "question_sessionid", "question_showonexternalscreen", "question_sortorder", "question_speakerid", "question_timestampcreated", "reg_roles", "registrant_id", "scancode", "startdate", "starttime", "title"});
		tables.put("ratings", new String[]{"allowsessionrating", "allowsessionratings", "allowsessionreview", "allowsessionreviews", "anonymous", "deviceid", "displayquestions", "name", "ownrating", "ratingid", "ratingstatus", "reg_roles", "registrantid", "review", "reviewid", "reviewstatus", "sessionmoderation", "showratings", "showreviews", "type"});
		tables.put("ratingsnreviewssettings", new String[]{"allowsessionrating", "allowsessionratings", "allowsessionreview", "allowsessionreviews", "allowspeakerratings", "allowspeakerreviews", "anonymous", "deviceid", "disableaskaquestionforspeakers", "displayquestions", "endtime", "moduletypeid", "name", "ownrating", "ratingid", "ratingstatus", "reg_roles", "registrantid", "reviewid", "sessionmoderation", "showratings", "showreviews", "startdate", "starttime", "title"});
		// UserRoleUtils reads reg_roles from this table by id. RegistrantSearchTask writes its
		// hits into the tmp_registrant twin, which gets this same list, so saveTable can copy a
		// hit into this table by id.
		tables.put("registrant", new String[]{"action", "address", "allowdislike", "allowlike", "allowsessionrating", "allowsessionratings", "allowsessionreview", "allowsessionreviews", "anonymous", "attendees", "categoryid", "company", "conversationid", "country", "deleted", "description", "deviceid", "disableaskaquestionforspeakers", "disablecheckout", "dislike_count", "displayquestions", "email", "error", "eseating", "external_id", "firstname", "function", "guid", "imageurl", "inbox_error_no_results", "isdeleted", "launcherid", "leads", "like_count", "like_dislike", "meetingattendee", "moderation", "muted", "name", "one_on_one_registrant_id", "operation", "ownrating", "parentid", "parenttype", "phonenr", "planname", "question_anonymous", "question_answer", "question_answeredtimestamp", "question_askedbycompany", "question_askedbyname", "question_description", "question_isanswered", "question_isdeleted", "question_questionstatus", "question_registrantid", "question_sessionid", "question_showonexternalscreen", "question_sortorder", "question_speakerid", "question_timestampcreated", "ratingid", "ratingstatus", "reg_roles", "registrant_id", "registrantid", "restrict", "result", "reviewid", "scancode", "seatnumber", "sessionmoderation", "show", "showratings", "showreviews", "status", "synced", "tableid", "tablename", "timeout", "timestamp", "type", "unreadcount", "value"});
		tables.put("registrantcategory", new String[]{"address", "company", "country", "description", "disablecheckout", "email", "error", "eseating", "firstname", "function", "imageurl", "isdeleted", "name", "operation", "phonenr", "planname", "registrantid", "result", "scancode", "seatnumber", "tablename"});
		// RegistrantSearchTask maps the eseating key of its response onto this table through
		// addTableAlias.
		tables.put("registranteseatingdata", new String[]{"address", "company", "country", "description", "disablecheckout", "email", "error", "eseating", "firstname", "function", "imageurl", "isdeleted", "name", "operation", "phonenr", "planname", "registrantid", "result", "scancode", "seatnumber", "tableid", "tablename"});
		tables.put("registrantmetavalue", new String[]{"attendees", "conversationid", "deleted", "launcherid", "leads", "meetingattendee", "name", "one_on_one_registrant_id", "registrantid", "show", "sortorder", "status", "synced", "type", "value"});
		tables.put("reviews", new String[]{"allowsessionrating", "allowsessionratings", "allowsessionreview", "allowsessionreviews", "anonymous", "deviceid", "displayquestions", "name", "ownrating", "ratingid", "ratingstatus", "reg_roles", "registrantid", "review", "reviewid", "reviewstatus", "sessionmoderation", "showratings", "showreviews", "type"});
		tables.put("scanner", new String[]{"attendees", "conversationid", "deleted", "leads", "meetingattendee", "one_on_one_registrant_id", "registrantid", "status", "synced"});
		tables.put("sessiongroups", new String[]{"allowspeakerrating", "allowspeakerreview", "attendeeid", "color", "company", "count", "description", "endtime", "errormessage", "firstname", "function", "groupname", "imageurl", "isclosed", "isfull", "ismyagenda", "itemtype", "location", "mandatory", "mapid", "meeting", "meetingrole", "meetingstatus", "message", "name", "order_value", "origin", "premium", "registrantid", "registrationrequired", "sessionid", "sessionidtoadd", "sortorder", "speakerid", "speakernames", "starttime", "storelocally", "tablename", "tag", "trackid", "type", "value", "xpos", "ypos"});
		// Ordered as the columns of FavoritesFragment.getMeetingQuery, which My agenda UNIONs with sessions.*
		tables.put("sessions", new String[]{"venueid", "allowsessionrating", "allowqanda", "meeting", "name", "order_value", "description", "starttime", "endtime", "speaker", "location", "sessiongroupid", "mapid", "xpos", "ypos", "imageurl", "allowaddtoagenda", "url", "twitter", "date", "confrencebag", "imagethumb", "startdate", "enddate", "parentid", "allowaddtoconfbag", "registrationrequired", "maximumcapacity", "isfull", "isclosed", "regcount", "locationid", "allowsessionreview", "restrict"});
		tables.put("sessiontracks", new String[]{"allowspeakerrating", "allowspeakerreview", "attendeeid", "color", "company", "date", "description", "displaytype", "enddate", "endtime", "errormessage", "filterid", "filtername", "firstname", "function", "imageurl", "initialfilteroption", "isfull", "ismyagenda", "itemtype", "location", "locationname", "mandatory", "mapid", "meeting", "meetingrole", "meetingstatus", "message", "moduletypeid", "name", "order_value", "origin", "posx", "posy", "registrantid", "registrationrequired", "sessionid", "sessionidtoadd", "sortorder", "speakerid", "starttime", "storelocally", "supportedfilteroptions", "tablename", "tag", "timezone", "title", "trackid", "type", "value", "xpos", "ypos"});
		tables.put("social", new String[]{"facebookid", "instagramsearchurl", "twithash", "twitter", "twittersearchurl"});
		tables.put("socialshare", new String[]{"launcherid", "moduletypeid", "offlineattendees", "sessions", "title"});
		tables.put("speaker_session", new String[]{"allowspeakerrating", "allowspeakerreview", "attendeeid", "color", "company", "description", "endtime", "errormessage", "firstname", "function", "imageurl", "isfull", "ismyagenda", "itemtype", "location", "mandatory", "mapid", "meetingrole", "meetingstatus", "message", "name", "order_value", "origin", "registrantid", "registrationrequired", "sessionid", "sessionidtoadd", "sortorder", "speakerid", "starttime", "storelocally", "tablename", "tag", "trackid", "type", "value", "xpos", "ypos"});
		// Email and ExternalId stand beside external_id here. Only names equal ignoring case would
		// clash, and this list holds no lowercase email.
		tables.put("speakers", new String[]{"allowanonymous", "allowdislike", "allowlike", "allowqanda", "allowsessionratings", "allowsessionreviews", "allowspeakerfollowings", "allowspeakerrating", "allowspeakerratings", "allowspeakerreview", "allowspeakerreviews", "attendeeid", "color", "company", "count", "date", "description", "disableaskaquestionforspeakers", "dislike_count", "displayquestions", "Email", "enddate", "endtime", "errormessage", "external_id", "ExternalId", "firstname", "Following", "function", "groupname", "height", "imageurl", "isclosed", "isfull", "ismyagenda", "itemtype", "launcherid", "like_count", "like_dislike", "location", "locationname", "mandatory", "mapid", "meeting", "meetingrole", "meetingstatus", "message", "moderation", "moduletypeid", "name", "order_value", "origin", "premium", "question_anonymous", "question_answer", "question_askedbycompany", "question_askedbyname", "question_description", "question_isanswered", "question_questionstatus", "question_registrantid", "question_showonexternalscreen", "question_speakerid", "reg_roles", "registrantid", "registrationrequired", "sessionid", "sessionidtoadd", "show", "sortorder", "speakerid", "speakernames", "SpeakerOrder", "starttime", "storelocally", "tablename", "tag", "title", "trackid", "type", "value", "width", "xpos", "ypos"});
		tables.put("sponsors", new String[]{"launcherid", "name", "registrantid", "show", "type", "value"});
		tables.put("tagsv2", new String[]{"allowspeakerrating", "allowspeakerreview", "attendeeid", "color", "company", "description", "endtime", "errormessage", "firstname", "function", "imageurl", "isfull", "ismyagenda", "itemid", "itemtype", "location", "mandatory", "mapid", "meetingrole", "meetingstatus", "message", "name", "order_value", "origin", "registrantid", "registrationrequired", "sessionid", "sessionidtoadd", "sortorder", "speakerid", "starttime", "storelocally", "tablename", "tag", "trackid", "type", "value", "xpos", "ypos"});
		// SyncTableList names this as written by the activity feed itself. Its ChannelId and
		// RegistrantId columns share their names with columns of ActivityFeed.
		tables.put("Topics", new String[]{"ChannelId", "name", "RegistrantId", "Subscribed", "TimeStampCreated", "venueid"});
		tables.put("tracks", new String[]{"allowspeakerrating", "allowspeakerreview", "attendeeid", "color", "company", "date", "description", "displaytype", "enddate", "endtime", "errormessage", "extraline", "filterid", "filtername", "firstname", "function", "imageurl", "initialfilteroption", "isclosed", "isfull", "ismyagenda", "itemtype", "location", "locationid", "locationname", "mandatory", "mapid", "meeting", "meetingrole", "meetingstatus", "message", "moduletypeid", "name", "order_value", "origin", "posx", "posy", "premium", "registrantid", "registrationrequired", "sessionid", "sessionidtoadd", "sortorder", "speakerid", "speakernames", "starttime", "storelocally", "supportedfilteroptions", "tablename", "tag", "timezone", "title", "trackid", "trackscolor", "type", "value", "xpos", "ypos"});
		tables.put("usermodulesettings", new String[]{"datafromgeteventcall", "email", "externaluserid", "imageurl", "meeting", "name", "participantid", "permissions", "reg_roles", "stayloggedin", "timestamp", "userregistrantid", "votingpollid"});
		tables.put("venues", new String[]{"address", "datefrom", "dateto", "eventcoverphoto", "eventlogo", "homescreenurl", "moduletypeid", "name"});
		tables.put("votingpolls", new String[]{"allowmultiplesubmission", "charttype", "confirmationtext", "disable_comments", "disable_likes", "displayparticipants", "firstname", "imageurl", "isactive", "isdeleted", "isvotesubmitted", "launcherid", "name", "pollcount", "scheduledfromtimestamp", "scheduledtotimestamp", "sessionid", "showinactivityfeed", "showinpolloverviewinapp", "showresultsinapp", "sortorder", "timestampcreated", "timezone", "visible", "votingpollpermission"});
	}

	/**
	 * This must stay below the static block. Static initialisers run in text order, so if it moved
	 * above the block, allTableNames would see an empty map and return only the twin names.
	 */
	public static final String[] knownTables = allTableNames();

	private static String[] allTableNames() {
		// A set, so a twin name that equals a key in tables would appear only once. The resulting
		// array follows the HashSet's order, not the order of the puts.
		Set<String> names = new HashSet<>(tables.keySet());
		for (String table : tablesWithTmp) {
			// The twin names come from DatabaseHelper.tempTableName. columnsOf later maps a name
			// back to its base table only when that name starts with tmp_.
			names.add(DatabaseHelper.tempTableName(table));
		}
		return names.toArray(new String[0]);
	}

	private static String[] columnsOf(String table) {
		// Example: tmp_registrant loses its first four characters and yields the registrant list,
		// while a plain name is looked up as it stands. Returns null for a name that is not in
		// tables, and throws on a null name.
		return tables.get(table.startsWith("tmp_") ? table.substring(4) : table);
	}

	private static void createTable(SQLiteDatabase db, String table) {
		// For the {"synced"} list this builds CREATE TABLE IF NOT EXISTS formsubmission (id TEXT
		// PRIMARY KEY, eventid TEXT, appid TEXT, loggingpath TEXT, synced TEXT). IF NOT EXISTS
		// leaves an existing table and its old columns as they are; upgradeTables adds what it
		// lacks.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (id TEXT PRIMARY KEY");
		// The base columns come right after id, so SELECT * on a freshly created table yields id,
		// eventid, appid, loggingpath and then the list. The sessions order used by My agenda
		// therefore starts at the fifth column.
		for (String column : baseColumns) {
			sql.append(", ").append(column).append(" TEXT");
		}
		// Throws when columnsOf returns null. The callers pass only names from knownTables, all of
		// which resolve, or names that dropTable has checked.
		for (String column : columnsOf(table)) {
			sql.append(", ").append(column).append(" TEXT");
		}
		db.execSQL(sql.append(")").toString());
	}

	/** Creates every table (and tmp_ twin) that does not exist yet. */
	public static void createTables(SQLiteDatabase db) {
		// The order does not matter, since the tables do not refer to each other. A second run
		// changes nothing for tables that already exist, because of IF NOT EXISTS.
		for (String table : knownTables) {
			createTable(db, table);
		}
	}

	/** Adds the columns an existing table lacks. */
	public static void upgradeTables(SQLiteDatabase db) {
		for (String table : knownTables) {
			Set<String> present = new HashSet<>();
			Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
			while (c.moveToNext()) {
				// Lowercased so names compare without case, as SQLite compares them. An existing
				// LikeCount column is found as likecount.
				present.add(c.getString(c.getColumnIndex("name")).toLowerCase());
			}
			// The cursor is closed before any ALTER TABLE runs on the same table.
			c.close();
			for (String column : baseColumns) {
				if (!present.contains(column)) {
					// ADD COLUMN appends at the end and leaves the new column NULL in the existing
					// rows. In an old table, an added column therefore stands after the existing
					// ones, not where its list places it.
					db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " TEXT");
				}
			}
			for (String column : columnsOf(table)) {
				// Columns already present are left alone, and nothing is removed. A name dropped
				// from a list stays as a column in tables that already have it.
				if (!present.contains(column.toLowerCase())) {
					db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " TEXT");
				}
			}
		}
	}

	/** Drops the table and creates it again empty. */
	public static void dropTable(SQLiteDatabase db, String table) {
		// IF EXISTS lets a table that is not there pass without an error.
		db.execSQL("DROP TABLE IF EXISTS " + table);
		// A name that columnsOf cannot resolve is only dropped. For example, tmp_checkins comes
		// back with the checkins columns, while a table outside tables that has no tmp_ base stays
		// gone.
		if (columnsOf(table) != null) {
			createTable(db, table);
		}
	}

	/** Copies the row with that id from the table's tmp_ twin into the table. */
	public static void saveTable(SQLiteDatabase db, String table, String id) {
		// The twin exists only for a table in tablesWithTmp; for any other table the SELECT fails
		// on the missing twin.
		String tmp = DatabaseHelper.tempTableName(table);
		// SELECT * copies by position, so the twin must have the same columns in the same order as
		// the table, as createTable gives both. Because id is the primary key, OR REPLACE replaces
		// any row that already has that id. The id is passed as a bound argument rather than
		// placed in the SQL text.
		db.execSQL("INSERT OR REPLACE INTO " + table + " SELECT * FROM " + tmp + " WHERE id = ?", new Object[]{id});
	}

	/** Empties every table. */
	public static void clearTables(SQLiteDatabase db) {
		// The rows go, but the tables and their columns stay, and nothing is recreated as
		// dropTable does. The twins are emptied too, since knownTables holds them.
		for (String table : knownTables) {
			db.rawExecSQL("DELETE FROM " + table);
		}
	}

	/** Empties the tmp_ twins once their rows are no longer needed. */
	public static void closeTables(SQLiteDatabase db) {
		// Only the twins are emptied. Their base tables keep any rows that saveTable copied in.
		for (String table : tablesWithTmp) {
			db.rawExecSQL("DELETE FROM " + DatabaseHelper.tempTableName(table));
		}
	}
}
