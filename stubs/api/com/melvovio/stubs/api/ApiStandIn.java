// Stand-in for the event platform's web API (which can't be had here): a small HTTP server on loopback that
// answers the app's sync and module calls from its own state, loaded from stubs/api/event-data.json.
package com.melvovio.stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data file holds the app row and its tables under "app", and each event's tables under "events" keyed by
 * event id. getApp answers the app-level tables, getEvent one event's tables; a client whose timestamp equals the
 * state's gets 304. Writes change the state, and later reads return it.
 */
public class ApiStandIn {

    /** The path part of the app's API base URL (string resources base_api_url*). */
    public static final String BASE_PATH = "/api/";

    private final JsonObject state;
    private final HttpServer server;
    /** The folder of the data file, which holds the seed posts' pictures (images/venue.png). */
    private final Path dataDir;
    private long version = System.currentTimeMillis() / 1000;
    /** Device id -> login of the user it signed in as. */
    private final Map<String, String> signedIn = new LinkedHashMap<>();
    /** Endpoint -> error it answers (status 500) instead of its data. */
    private final Map<String, String> failing = new LinkedHashMap<>();

    public ApiStandIn(int port, Path dataFile) throws IOException {
        state = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        dataDir = dataFile.toAbsolutePath().getParent();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE_PATH, this::handle);
    }

    /** Starts on the port of the given base URL (the app's setting), with the data file under stubs/api. */
    public static ApiStandIn startFor(String baseUrl) throws IOException {
        return startFor(baseUrl, Paths.get("stubs/api/event-data.json"));
    }

    /** Starts on the port of the given base URL, with the given data file. */
    public static ApiStandIn startFor(String baseUrl, Path dataFile) throws IOException {
        ApiStandIn api = new ApiStandIn(java.net.URI.create(baseUrl).getPort(), dataFile);
        api.server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        ApiStandIn api = new ApiStandIn(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/api/event-data.json"));
        api.server.start();
        System.out.println("API stand-in on http://127.0.0.1:" + api.getPort() + BASE_PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        if (endpoint.startsWith("images/")) {
            sendImage(exchange, image(endpoint.substring("images/".length())));
            return;
        }
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        try (InputStream body = exchange.getRequestBody()) {
            params.putAll(parseForm(new String(body.readAllBytes(), StandardCharsets.UTF_8)));
        }
        JsonObject answer;
        synchronized (state) {
            answer = answer(endpoint, params);
        }
        if (answer == null) {
            send(exchange, 304, null);
        } else if (answer.has("httpcode")) {
            send(exchange, answer.remove("httpcode").getAsInt(), answer);
        } else if (answer.has("array")) {
            send(exchange, 200, answer.get("array"));
        } else {
            send(exchange, 200, answer);
        }
    }

    /** From now on the endpoint answers status 500 with that error, for tests. */
    public void fail(String endpoint, String error) {
        synchronized (state) {
            failing.put(endpoint, error);
        }
    }

    /** The answer to one call, or null for 304 (not modified). */
    JsonObject answer(String endpoint, Map<String, String> params) {
        if (failing.containsKey(endpoint)) {
            return result("500", failing.get(endpoint), null);
        }
        if ((endpoint.equals("getApp") || endpoint.equals("getEvent")) && loginRefused(params)) {
            JsonObject refusal = new JsonObject();
            if (endpoint.equals("getApp")) {
                // The app's labels come with the refusal, so the login screen shows its texts.
                refusal.add("languages", state.getAsJsonObject("app").get("languages").deepCopy());
            }
            refusal.addProperty("message", "NOT OK");
            return refusal;
        }
        switch (endpoint) {
            case "getApp":
                return notAccessible(signedIn(sync(state.getAsJsonObject("app"), params, "app"), params), params);
            case "getEvent": {
                JsonObject event = state.getAsJsonObject("events").getAsJsonObject(params.getOrDefault("eventid", ""));
                if (event == null) {
                    JsonObject error = new JsonObject();
                    error.addProperty("error", "User has no access to this event");
                    return error;
                }
                return signedIn(myProgram(sync(event, known(params) ? withoutTimestamp(params) : params, "events"), params), params);
            }
            case "app/checkupdate":
                return checkUpdate(params);
            case "question/add":
                return addQuestion(params);
            case "question/get":
                return getQuestions(params);
            case "question/addlike":
            case "question/removelike":
            case "question/adddislike":
            case "question/removedislike":
                return voteQuestion(endpoint.substring("question/".length()), params);
            case "question/approve":
            case "question/deny":
            case "question/sendtospeaker":
            case "question/pullbackfromspeaker":
            case "question/markanswered":
            case "question/markunanswered":
            case "question/showonexternalscreen":
            case "question/removedfromexternalscreen":
            case "question/delete":
            case "question/answer":
                return changeQuestion(endpoint.substring("question/".length()), params);
            case "activityFeed/listPosts":
                return feedPosts(params);
            case "activityFeed/addPost":
            case "activityFeed/addComment":
                return feedAddPost(params);
            case "activityFeed/getPost":
                return feedAnswer(one(feedPostAnswer(feedPost(params.get("postid")), params.get("registrantid"))));
            case "activityFeed/listcomments":
                return feedComments(params);
            case "activityFeed/addlike":
            case "activityFeed/removelike":
                return feedLike(params, endpoint.endsWith("addlike"));
            case "activityFeed/likeby":
                return feedLikers(params);
            case "activityFeedChannel/listChannels":
                return feedChannels(params);
            case "activityFeedChannel/subscribe":
            case "activityFeedChannel/unsubscribe":
                return feedFollow(feedEvent(params).getAsJsonArray("activityfeedchannels"), params.get("activityfeedchannelid"),
                        params.get("registrantid"), endpoint.endsWith("/subscribe"), "subscribed");
            case "speaker/following":
                return feedSpeakers(params);
            case "speaker/follow":
            case "speaker/unfollow":
                return feedFollow(feedEvent(params).getAsJsonArray("speakers"), params.get("speakerid"),
                        params.get("registrantid"), endpoint.endsWith("/follow"), "follower");
            case "registrant/search":
                return feedSearch(params);
            case "meeting/get":
                return meetings(params);
            case "checkin/list":
                return checkinData(params, "checkins", null);
            case "checkin/registrants":
                return checkinData(params, "registrants", null);
            case "registrant/checkinsearch":
                return checkinData(params, "registrant", params.getOrDefault("search", ""));
            case "checkin/scan":
                return checkinScan(params);
            case "checkin/checkedInRegistrants":
                return checkinList(params, "checkin", false);
            case "checkin/checkedOutRegistrants":
                return checkinList(params, "checkout", false);
            case "checkin/currentlyInRegistrants":
                return checkinList(params, "checkin", true);
            case "twitter/search":
                return socialSearch(params, "tweets", "text");
            case "instagram/search":
                return socialSearch(params, "instagram", "caption");
            case "getFacebook":
                return facebookFeed(params);
            case "push/register":
                return pushRegister(params);
            case "containerapps":
                return containerApps(params);
            case "accesscode/lost":
                return lostAccessCode(params);
            case "leaderboard/getresults":
                return leaderboard(params);
            case "registrant/get":
                return registrantGet(params);
            case "attendees/get":
                return attendeesGet(params);
            case "myagenda/get":
                return myAgenda(params);
            case "myagenda/add":
                return myAgendaAdd(params);
            case "myagenda/remove":
                return myAgendaRemove(params);
            case "myprogram/sessionAvailability":
                return sessionAvailability(params);
            case "myprogram/add":
            case "myprogram/remove":
                return myProgramChange(params, endpoint.endsWith("add"));
            case "myprogram/sessionlist":
                return sessionList(params);
            case "addToPersonalProgramme":
            case "deleteFromPersonalProgramme":
                return conferenceBagChange(params, endpoint.startsWith("add"));
            case "push/channels":
                return pushChannels(params);
            case "networking/contacts":
                return networkingContacts(params);
            case "networking/sendrequest":
                return networkingSend(params);
            case "networking/accept":
            case "networking/deny":
                return networkingAnswer(params, endpoint.endsWith("accept") ? "accepted" : "denied");
            case "networking/badges":
                return networkingBadges(params);
            case "note/save":
                return noteSave(params);
            case "votingpoll/get":
                return votingPoll(params);
            case "votingpoll/submit":
                return votingSubmit(params);
            default: {
                JsonObject error = new JsonObject();
                error.addProperty("httpcode", 404);
                error.addProperty("error", "Unknown endpoint " + endpoint);
                return error;
            }
        }
    }

    /** The tables whole, the rows of stampedTable (the app's or the event's own row) carrying the state's timestamp. */
    private JsonObject sync(JsonObject tables, Map<String, String> params, String stampedTable) {
        if (String.valueOf(version).equals(params.get("timestamp"))) {
            return null;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("timestamp", String.valueOf(version));
        JsonObject translation = state.getAsJsonObject("translations").getAsJsonObject(params.getOrDefault("lang", ""));
        for (Map.Entry<String, JsonElement> table : tables.entrySet()) {
            answer.add(table.getKey(), table.getValue().deepCopy());
            if (translation != null && translation.has(table.getKey())) {
                translate(answer.getAsJsonArray(table.getKey()), translation.getAsJsonObject(table.getKey()));
            }
        }
        if (answer.has(stampedTable)) {
            for (JsonElement row : answer.getAsJsonArray(stampedTable)) {
                row.getAsJsonObject().addProperty("timestamp", String.valueOf(version));
            }
        }
        // Last: the app's parser reads every field after "message" as part of it.
        answer.addProperty("message", "OK");
        return answer;
    }

    /** The rows in the asked language: each row that the language's table names by id takes its texts. */
    private static void translate(JsonArray rows, JsonObject texts) {
        for (JsonElement row : rows) {
            JsonObject text = texts.getAsJsonObject(row.getAsJsonObject().get("id").getAsString());
            if (text != null) {
                for (Map.Entry<String, JsonElement> field : text.entrySet()) {
                    row.getAsJsonObject().add(field.getKey(), field.getValue());
                }
            }
        }
    }

    /** An app whose row says "loginrequired" answers its syncs only to a user of the state's "users". */
    private boolean loginRefused(Map<String, String> params) {
        JsonObject app = state.getAsJsonObject("app").getAsJsonArray("app").get(0).getAsJsonObject();
        return app.has("loginrequired") && "1".equals(app.get("loginrequired").getAsString()) && user(params) == null;
    }

    /**
     * The user whose login and hash (md5 of the user's pass hash and currenttimestamp) the call carries, or null. A
     * device that signed in sends login "1" afterwards: then the hash is checked against the user it signed in as.
     */
    private JsonObject user(Map<String, String> params) {
        if (!state.has("users") || !params.containsKey("login")) {
            return null;
        }
        String login = "1".equals(params.get("login")) ? signedIn.get(params.getOrDefault("deviceid", "")) : params.get("login");
        for (JsonElement element : state.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (text(user, "login").equalsIgnoreCase(login)
                    && md5(text(user, "passhash") + params.get("currenttimestamp")).equals(params.get("hash"))) {
                signedIn.put(params.getOrDefault("deviceid", ""), login);
                return user;
            }
        }
        return null;
    }

    /** True when the call's login names a user of the state. */
    private boolean known(Map<String, String> params) {
        for (JsonElement user : state.has("users") ? state.getAsJsonArray("users") : new JsonArray()) {
            if (text(user.getAsJsonObject(), "login").equalsIgnoreCase(params.getOrDefault("login", ""))) {
                return true;
            }
        }
        return false;
    }

    /** A sign-in is answered whole: the call without its timestamp. */
    private static Map<String, String> withoutTimestamp(Map<String, String> params) {
        Map<String, String> whole = new LinkedHashMap<>(params);
        whole.remove("timestamp");
        return whole;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject checkUpdate(Map<String, String> params) {
        JsonObject answer = new JsonObject();
        JsonArray apps = state.getAsJsonObject("app").getAsJsonArray("app");
        String latest = apps.size() > 0 && apps.get(0).getAsJsonObject().has("latestversion")
                ? apps.get(0).getAsJsonObject().get("latestversion").getAsString() : "";
        if (latest.isEmpty() || compareVersions(latest, params.getOrDefault("appversion", "")) <= 0) {
            answer.addProperty("status", "304");
            answer.addProperty("message", "No update");
        } else {
            answer.addProperty("status", "200");
            JsonObject data = new JsonObject();
            data.addProperty("notifyuser", "1");
            data.addProperty("shouldupdate", "0");
            data.addProperty("storeurl", apps.get(0).getAsJsonObject().has("storeurl")
                    ? apps.get(0).getAsJsonObject().get("storeurl").getAsString() : "");
            answer.add("data", data);
        }
        return answer;
    }

    // Activity feed: posts and comments in state "activityfeedposts" (each with its "likedby" registrant ids), topics
    // in the event's "activityfeedchannels" and speakers in its "speakers" (each with its followers' registrant ids).

    private JsonObject feedEvent(Map<String, String> params) {
        return state.getAsJsonObject("events").getAsJsonObject(params.getOrDefault("eventid", ""));
    }

    private JsonArray feedPostList() {
        if (!state.has("activityfeedposts")) {
            state.add("activityfeedposts", new JsonArray());
        }
        return state.getAsJsonArray("activityfeedposts");
    }

    private JsonObject feedPost(String postId) {
        for (JsonElement post : feedPostList()) {
            if (post.getAsJsonObject().get("postid").getAsString().equals(postId)) {
                return post.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray list(JsonObject row, String key) {
        if (!row.has(key)) {
            row.add(key, new JsonArray());
        }
        return row.getAsJsonArray(key);
    }

    private static boolean contains(JsonArray ids, String id) {
        for (JsonElement e : ids) {
            if (e.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject feedAnswer(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", data == null ? "404" : "200");
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    /** A single post is answered as an array of one. */
    private static JsonArray one(JsonElement post) {
        if (post == null) {
            return null;
        }
        JsonArray array = new JsonArray();
        array.add(post);
        return array;
    }

    /** A post as the registrant sees it: whether they like it, its counts and the last liker. */
    private JsonObject feedPostAnswer(JsonObject post, String registrantId) {
        if (post == null) {
            return null;
        }
        JsonObject copy = post.deepCopy();
        JsonArray likedBy = list(post, "likedby");
        copy.remove("likedby");
        copy.remove("image");
        copy.addProperty("liked", contains(likedBy, registrantId == null ? "" : registrantId) ? "1" : "0");
        copy.addProperty("numberoflikes", String.valueOf(likedBy.size()));
        JsonObject last = likedBy.size() == 0 ? null : feedRegistrant(text(post, "eventid"),
                likedBy.get(likedBy.size() - 1).getAsString());
        copy.addProperty("lastlikeby", last == null ? "" : (text(last, "firstname") + " " + text(last, "name")).trim());
        int comments = 0;
        for (JsonElement other : feedPostList()) {
            comments += text(other.getAsJsonObject(), "parentpostid").equals(text(post, "postid")) ? 1 : 0;
        }
        copy.addProperty("numberofcomments", String.valueOf(comments));
        return copy;
    }

    private JsonObject feedRegistrant(String eventId, String id) {
        JsonObject event = state.getAsJsonObject("events").getAsJsonObject(eventId);
        if (event != null && event.has("registrants")) {
            for (JsonElement row : event.getAsJsonArray("registrants")) {
                if (text(row.getAsJsonObject(), "id").equals(id)) {
                    return row.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** One page of the event's top-level posts of the chosen sources, topic and hashtag, newest or most liked first. */
    private JsonObject feedPosts(Map<String, String> params) {
        java.util.List<JsonObject> posts = new java.util.ArrayList<>();
        for (JsonElement element : feedPostList()) {
            JsonObject post = element.getAsJsonObject();
            String source = text(post, "sourcetype");
            boolean sourceOn = "yes".equals(params.get(("organizer".equals(source) ? "organizer" : "speaker".equals(source)
                    ? "speaker" : "twitter".equals(source) ? "twitter" : "facebook".equals(source) ? "facebook" : "attendee") + "posts"));
            if (text(post, "eventid").equals(params.get("eventid")) && text(post, "parentpostid").isEmpty() && sourceOn
                    && (!params.containsKey("activityfeedchannelid") || text(post, "channelid").equals(params.get("activityfeedchannelid")))
                    && (!params.containsKey("hashtag") || text(post, "text").contains("#" + params.get("hashtag")))) {
                posts.add(feedPostAnswer(post, params.get("registrantid")));
            }
        }
        java.util.Comparator<JsonObject> order = "mostpopular".equals(params.get("filter"))
                ? java.util.Comparator.comparing((JsonObject post) -> -Integer.parseInt(text(post, "numberoflikes")))
                : java.util.Comparator.comparing((JsonObject post) -> text(post, "timestampcreated")).reversed();
        posts.sort(order);
        JsonObject data = new JsonObject();
        data.add("posts", feedPage(posts, params));
        data.addProperty("deletedposts", "");
        return feedAnswer(data);
    }

    private static JsonArray feedPage(java.util.List<JsonObject> rows, Map<String, String> params) {
        int offset = parseOrZero(params.getOrDefault("offset", "0"));
        int limit = parseOrZero(params.getOrDefault("limit", "25"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(rows.size(), offset + limit); i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    /** A new post (or, with parentpostid, a comment) by the registrant, stored and answered as listed. */
    private JsonObject feedAddPost(Map<String, String> params) {
        JsonObject author = feedRegistrant(params.getOrDefault("eventid", ""), params.getOrDefault("registrantid", ""));
        String text = params.getOrDefault("text", "");
        if (author == null || text.isEmpty() && !params.containsKey("image")
                || params.containsKey("parentpostid") && feedPost(params.get("parentpostid")) == null) {
            return feedAnswer(null);
        }
        JsonObject post = new JsonObject();
        post.addProperty("postid", String.valueOf(9000 + feedPostList().size() + 1));
        post.addProperty("eventid", params.get("eventid"));
        post.addProperty("parentpostid", params.getOrDefault("parentpostid", ""));
        post.addProperty("type", params.getOrDefault("type", "text"));
        post.addProperty("text", text);
        post.addProperty("url", params.containsKey("image") ? "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + getPort() + BASE_PATH + "images/" + post.get("postid").getAsString() : "");
        post.addProperty("width", params.getOrDefault("width", ""));
        post.addProperty("height", params.getOrDefault("height", ""));
        post.addProperty("location", params.getOrDefault("location", ""));
        post.addProperty("channelid", params.getOrDefault("channelid", ""));
        post.addProperty("source", "app");
        post.addProperty("sourcetype", "attendee");
        post.addProperty("timestampcreated", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .format(java.time.LocalDateTime.now(java.time.ZoneOffset.UTC)));
        JsonObject writer = new JsonObject();
        writer.addProperty("authorid", text(author, "id"));
        writer.addProperty("registrantid", text(author, "id"));
        writer.addProperty("firstname", text(author, "firstname"));
        writer.addProperty("name", text(author, "name"));
        writer.addProperty("imageurl", text(author, "imageurl"));
        post.add("author", writer);
        JsonArray mentions = new JsonArray();
        for (String id : params.getOrDefault("mentions", "").split(",")) {
            JsonObject mentioned = id.isEmpty() ? null : feedRegistrant(params.get("eventid"), id);
            if (mentioned != null) {
                mentions.add(mentioned.deepCopy());
            }
        }
        post.add("mentions", mentions);
        post.add("likedby", new JsonArray());
        if (params.containsKey("image")) {
            post.addProperty("image", params.get("image"));
        }
        feedPostList().add(post);
        return feedAnswer(one(feedPostAnswer(post, params.get("registrantid"))));
    }

    /** The picture uploaded with a feed post (none: empty). */
    public byte[] feedImage(String postId) {
        JsonObject post = feedPost(postId);
        return post == null || !post.has("image") ? new byte[0] : java.util.Base64.getMimeDecoder().decode(text(post, "image"));
    }

    /** images/<postid>: the picture uploaded with that post; images/<name>.png: that file beside the data file; else null. */
    private byte[] image(String name) throws IOException {
        byte[] uploaded;
        synchronized (state) {
            uploaded = feedImage(name);
        }
        Path file = dataDir.resolve(name);
        return uploaded.length > 0 ? uploaded : name.matches("[\\w-]+\\.png") && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private JsonObject feedComments(Map<String, String> params) {
        java.util.List<JsonObject> comments = new java.util.ArrayList<>();
        for (JsonElement element : feedPostList()) {
            if (text(element.getAsJsonObject(), "parentpostid").equals(params.get("postid"))) {
                comments.add(feedPostAnswer(element.getAsJsonObject(), params.get("registrantid")));
            }
        }
        return feedAnswer(feedPage(comments, params));
    }

    private JsonObject feedLike(Map<String, String> params, boolean like) {
        JsonObject post = feedPost(params.get("postid"));
        String registrantId = params.getOrDefault("registrantid", "");
        if (post == null || feedRegistrant(text(post, "eventid"), registrantId) == null) {
            return feedAnswer(null);
        }
        JsonArray likedBy = list(post, "likedby");
        for (int i = likedBy.size() - 1; i >= 0; i--) {
            if (likedBy.get(i).getAsString().equals(registrantId)) {
                likedBy.remove(i);
            }
        }
        if (like) {
            likedBy.add(registrantId);
        }
        return feedAnswer(one(feedPostAnswer(post, registrantId)));
    }

    private JsonObject feedLikers(Map<String, String> params) {
        JsonObject post = feedPost(params.get("postid"));
        java.util.List<JsonObject> likers = new java.util.ArrayList<>();
        for (JsonElement id : post == null ? new JsonArray() : list(post, "likedby")) {
            JsonObject liker = feedRegistrant(text(post, "eventid"), id.getAsString());
            if (liker != null) {
                likers.add(liker);
            }
        }
        return feedAnswer(feedPage(likers, params));
    }

    /** The event's topics, or its speakers, each with whether the registrant follows it. */
    private JsonArray feedFollowed(JsonArray rows, String registrantId, String flag) {
        JsonArray answer = new JsonArray();
        for (JsonElement row : rows == null ? new JsonArray() : rows) {
            JsonObject copy = row.getAsJsonObject().deepCopy();
            copy.remove("followers");
            copy.addProperty(flag, contains(list(row.getAsJsonObject(), "followers"), registrantId == null ? "" : registrantId) ? "1" : "0");
            answer.add(copy);
        }
        return answer;
    }

    private JsonObject feedChannels(Map<String, String> params) {
        return feedAnswer(feedFollowed(feedEvent(params).getAsJsonArray("activityfeedchannels"), params.get("registrantid"), "subscribed"));
    }

    private JsonObject feedSpeakers(Map<String, String> params) {
        return feedAnswer(feedFollowed(feedEvent(params).getAsJsonArray("speakers"), params.get("registrantid"), "follower"));
    }

    /** The registrant follows (or stops following) the topic or speaker; the answer says whether they follow it now. */
    private JsonObject feedFollow(JsonArray rows, String id, String registrantId, boolean follow, String flag) {
        for (JsonElement row : rows == null ? new JsonArray() : rows) {
            if (text(row.getAsJsonObject(), "id").equals(id) && registrantId != null) {
                JsonArray followers = list(row.getAsJsonObject(), "followers");
                for (int i = followers.size() - 1; i >= 0; i--) {
                    if (followers.get(i).getAsString().equals(registrantId)) {
                        followers.remove(i);
                    }
                }
                if (follow) {
                    followers.add(registrantId);
                }
                JsonObject data = new JsonObject();
                data.addProperty(flag, follow ? "1" : "0");
                return feedAnswer(data);
            }
        }
        return feedAnswer(null);
    }

    /** Up to limit registrants whose name starts with the search, leaving out those already mentioned. */
    private JsonObject feedSearch(Map<String, String> params) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        String search = params.getOrDefault("search", "").toLowerCase();
        JsonObject event = feedEvent(params);
        for (JsonElement row : event == null || !event.has("registrants") ? new JsonArray() : event.getAsJsonArray("registrants")) {
            JsonObject registrant = row.getAsJsonObject();
            String name = (text(registrant, "firstname") + " " + text(registrant, "name")).toLowerCase();
            if ((name.startsWith(search) || text(registrant, "name").toLowerCase().startsWith(search))
                    && !java.util.Arrays.asList(params.getOrDefault("mentions", "").split(",")).contains(text(registrant, "id"))) {
                found.add(registrant);
            }
        }
        Map<String, String> page = new LinkedHashMap<>(params);
        page.put("offset", "0");
        return feedAnswer(feedPage(found, page));
    }

    /** The event's meetings with their participants (state "meetings" keyed by event id). */
    private JsonObject meetings(Map<String, String> params) {
        JsonObject answer = new JsonObject();
        JsonObject byEvent = state.getAsJsonObject("meetings");
        String eventId = params.getOrDefault("eventid", "");
        if (byEvent == null || !byEvent.has(eventId)) {
            answer.addProperty("status", "404");
            answer.addProperty("error", "Unknown event " + eventId);
            return answer;
        }
        JsonObject data = new JsonObject();
        data.add("meetings", apiProgramme(eventId, user(params)));
        answer.addProperty("status", "200");
        answer.addProperty("error", "");
        answer.add("data", data);
        return answer;
    }

    /**
     * The programme rows the server keeps for the user, which the app stores with origin "api" and replaces as one on
     * meeting/get or myprogram/sessionlist: the event's meetings, and the sessions the organiser assigned to the
     * signed-in user ("assignedprogram" -> event id: userid, sessionid, mandatory), each with the user as participant.
     */
    private JsonArray apiProgramme(String eventId, JsonObject user) {
        JsonArray rows = meetingRows(eventId) == null ? new JsonArray() : meetingRows(eventId).deepCopy();
        for (JsonElement element : user == null ? new JsonArray() : eventRows("assignedprogram", eventId)) {
            if (text(element.getAsJsonObject(), "userid").equals(text(user, "userid"))) {
                JsonObject session = rowById(eventId, "sessions", text(element.getAsJsonObject(), "sessionid")).deepCopy();
                JsonObject participant = new JsonObject();
                participant.addProperty("attendeeid", text(user, "userregistrantid"));
                participant.addProperty("mandatory", text(element.getAsJsonObject(), "mandatory"));
                participant.addProperty("meetingstatus", "");
                participant.addProperty("meetingrole", "");
                session.add("participants", new JsonArray());
                session.getAsJsonArray("participants").add(participant);
                rows.add(session);
            }
        }
        return rows;
    }

    /** The event's scores ("leaderboard" -> event id), ranked by points; with an offset, a page of "limit" from there. */
    private JsonObject leaderboard(Map<String, String> params) {
        JsonObject byEvent = state.has("leaderboard") ? state.getAsJsonObject("leaderboard") : new JsonObject();
        java.util.List<JsonObject> ranked = new java.util.ArrayList<>();
        for (JsonElement row : byEvent.has(params.getOrDefault("eventid", "")) ? byEvent.getAsJsonArray(params.get("eventid")) : new JsonArray()) {
            ranked.add(row.getAsJsonObject());
        }
        ranked.sort((a, b) -> Integer.compare(Integer.parseInt(text(b, "points")), Integer.parseInt(text(a, "points"))));
        int from = Integer.parseInt(params.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(params.getOrDefault("limit", String.valueOf(ranked.size())));
        JsonArray data = new JsonArray();
        for (int i = from; i < ranked.size() && i < from + limit; i++) {
            JsonObject entry = ranked.get(i).deepCopy();
            entry.addProperty("position", String.valueOf(i + 1));
            data.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "200");
        answer.add("data", data);
        return answer;
    }

    /** One of the event's registrants, by id. */
    private JsonObject registrantGet(Map<String, String> params) {
        JsonObject registrant = registrantRow(params.get("eventid"), params.getOrDefault("registrantid", ""));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", registrant == null ? "404" : "200");
        if (registrant != null) {
            answer.add("data", registrant.deepCopy());
        }
        return answer;
    }

    /** The attendee of that id, from the event's registrants, as the attendee loader reads it (data.attendees). */
    private JsonObject attendeesGet(Map<String, String> params) {
        JsonObject registrant = registrantRow(params.get("eventid"), params.getOrDefault("attendeeid", ""));
        JsonArray attendees = new JsonArray();
        if (registrant != null) {
            attendees.add(registrant.deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("attendees", attendees);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "200");
        answer.add("data", data);
        return answer;
    }

    /** The event's contact requests and contacts ("networking" -> event id): {id of the other registrant, requestid, status}. */
    public JsonArray networking(String eventId) {
        if (!state.has("networking")) {
            state.add("networking", new JsonObject());
        }
        JsonObject byEvent = state.getAsJsonObject("networking");
        if (!byEvent.has(eventId)) {
            byEvent.add(eventId, new JsonArray());
        }
        return byEvent.getAsJsonArray(eventId);
    }

    private JsonObject networkingRow(String eventId, String requestId, String registrantId) {
        for (JsonElement row : networking(eventId)) {
            JsonObject contact = row.getAsJsonObject();
            if (!requestId.isEmpty() ? requestId.equals(text(contact, "requestid")) : registrantId.equals(text(contact, "id"))) {
                return contact;
            }
        }
        return null;
    }

    /** The event's registrants that are contacts or requests, each with its status. */
    private JsonObject networkingContacts(Map<String, String> params) {
        JsonArray data = new JsonArray();
        for (JsonElement row : networking(params.getOrDefault("eventid", ""))) {
            JsonObject registrant = registrantRow(params.get("eventid"), text(row.getAsJsonObject(), "id"));
            if (registrant != null && !"denied".equals(text(row.getAsJsonObject(), "status"))) {
                JsonObject contact = registrant.deepCopy();
                contact.addProperty("status", text(row.getAsJsonObject(), "status"));
                data.add(contact);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "200");
        answer.add("data", data);
        return answer;
    }

    /** A request sent to the registrant: stored as pending. */
    private JsonObject networkingSend(Map<String, String> params) {
        String eventId = params.getOrDefault("eventid", "");
        String registrantId = params.getOrDefault("registrantid", "");
        JsonObject answer = new JsonObject();
        if (registrantRow(eventId, registrantId) == null) {
            answer.addProperty("status", "404");
            return answer;
        }
        JsonObject contact = networkingRow(eventId, "", registrantId);
        if (contact == null) {
            contact = new JsonObject();
            contact.addProperty("id", registrantId);
            networking(eventId).add(contact);
        }
        contact.addProperty("status", "pending");
        answer.addProperty("status", "200");
        answer.add("data", new JsonArray());
        return answer;
    }

    /** The event's registrants wearing the badges seen ("badgeids", comma-separated; a badge id is a registrant's scancode). */
    private JsonObject networkingBadges(Map<String, String> params) {
        java.util.List<String> badgeIds = java.util.Arrays.asList(params.getOrDefault("badgeids", "").split(","));
        JsonArray data = new JsonArray();
        for (JsonElement row : table(params.getOrDefault("eventid", ""), "registrants")) {
            if (badgeIds.contains(text(row.getAsJsonObject(), "scancode"))) {
                data.add(row.deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "200");
        answer.add("data", data);
        return answer;
    }

    /** An answer to a received request (by requestid, else, when it comes as "" or "null", by the other registrant's id). */
    private JsonObject networkingAnswer(Map<String, String> params, String status) {
        JsonObject contact = networkingRow(params.getOrDefault("eventid", ""), params.getOrDefault("requestid", "").replace("null", ""),
                params.getOrDefault("registrantid", ""));
        JsonObject answer = new JsonObject();
        if (contact == null || !"received".equals(text(contact, "status"))) {
            answer.addProperty("status", "404");
            return answer;
        }
        contact.addProperty("status", status);
        answer.addProperty("status", "200");
        answer.add("data", new JsonArray());
        return answer;
    }

    /** The notes saved ("notes"), one per guid: the posted fields. */
    public JsonArray notes() {
        if (!state.has("notes")) {
            state.add("notes", new JsonArray());
        }
        return state.getAsJsonArray("notes");
    }

    private JsonObject noteSave(Map<String, String> params) {
        JsonObject note = null;
        for (JsonElement row : notes()) {
            note = text(row.getAsJsonObject(), "guid").equals(params.getOrDefault("guid", "")) ? row.getAsJsonObject() : note;
        }
        if (note == null) {
            note = new JsonObject();
            notes().add(note);
        }
        for (String key : new String[]{"eventid", "id", "guid", "name", "text", "type", "typeid", "userid", "moduletypeid"}) {
            note.addProperty(key, params.getOrDefault(key, ""));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "200");
        answer.add("data", new JsonArray());
        return answer;
    }

    /** A poll's questions (with their options) and the votes cast ({optionid, voter}): "voting" -> event id -> poll id. */
    public JsonObject voting(String eventId, String pollId) {
        JsonObject byEvent = state.getAsJsonObject("voting").getAsJsonObject(eventId);
        return byEvent == null ? null : byEvent.getAsJsonObject(pollId);
    }

    /** The poll (polldetails, submitted or not by the caller's device) and its questions, each option with its votes and its share of the question's votes. */
    private JsonObject votingPoll(Map<String, String> params) {
        String eventId = params.getOrDefault("eventid", "");
        JsonObject poll = rowById(eventId, "votingpolls", params.getOrDefault("votingpollid", ""));
        JsonObject voting = poll == null ? null : voting(eventId, text(poll, "id"));
        if (voting == null) {
            return result("404", "Unknown poll", null);
        }
        JsonArray votes = voting.getAsJsonArray("votes");
        JsonArray questions = voting.getAsJsonArray("questions").deepCopy();
        for (JsonElement question : questions) {
            JsonArray options = question.getAsJsonObject().getAsJsonArray("options");
            int total = 0;
            for (JsonElement option : options) {
                total += votesFor(votes, "optionid", text(option.getAsJsonObject(), "id"));
            }
            for (JsonElement option : options) {
                int count = votesFor(votes, "optionid", text(option.getAsJsonObject(), "id"));
                option.getAsJsonObject().addProperty("answervotecount", String.valueOf(count));
                option.getAsJsonObject().addProperty("percentage", String.valueOf(total == 0 ? 0 : Math.round(count * 100f / total)));
            }
        }
        JsonObject details = poll.deepCopy();
        details.addProperty("isvotesubmitted", votesFor(votes, "voter", params.getOrDefault("deviceid", "")) > 0 ? "1" : "0");
        JsonObject data = new JsonObject();
        data.add("polldetails", details);
        data.add("questiondata", questions);
        return result("200", "", data);
    }

    private static int votesFor(JsonArray votes, String key, String value) {
        int count = 0;
        for (JsonElement vote : votes) {
            count += text(vote.getAsJsonObject(), key).equals(value) ? 1 : 0;
        }
        return count;
    }

    /** The caller's device votes for each option of "optionids" (comma-separated); the poll's count is the number of its voters. */
    private JsonObject votingSubmit(Map<String, String> params) {
        String eventId = params.getOrDefault("eventid", "");
        JsonObject poll = rowById(eventId, "votingpolls", params.getOrDefault("votingpollid", ""));
        JsonObject voting = poll == null ? null : voting(eventId, text(poll, "id"));
        if (voting == null || params.getOrDefault("optionids", "").isEmpty()) {
            return result("404", "Unknown poll or no option", null);
        }
        JsonArray votes = voting.getAsJsonArray("votes");
        for (String optionId : params.get("optionids").split(",")) {
            JsonObject vote = new JsonObject();
            vote.addProperty("optionid", optionId);
            vote.addProperty("voter", params.getOrDefault("deviceid", ""));
            votes.add(vote);
        }
        java.util.Set<String> voters = new java.util.HashSet<>();
        for (JsonElement vote : votes) {
            voters.add(text(vote.getAsJsonObject(), "voter"));
        }
        poll.addProperty("pollcount", String.valueOf(voters.size()));
        JsonObject data = new JsonObject();
        data.addProperty("pollcount", String.valueOf(voters.size()));
        return result("200", "", data);
    }

    /** The event's check-in state ("checkin" -> event id): registrants and the check-ins posted so far. */
    private JsonObject checkinEvent(String eventId) {
        JsonObject all = state.getAsJsonObject("checkin");
        if (!all.has(eventId)) {
            JsonObject event = new JsonObject();
            event.add("registrants", new JsonArray());
            event.add("checkins", new JsonArray());
            all.add(eventId, event);
        }
        return all.getAsJsonObject(eventId);
    }

    /** One table of the event's check-in state under the given key; with a query, the registrants matching it. */
    private JsonObject checkinData(Map<String, String> params, String key, String query) {
        JsonObject event = checkinEvent(params.getOrDefault("eventid", ""));
        JsonArray rows = event.getAsJsonArray("checkins".equals(key) ? "checkins" : "registrants");
        JsonArray hits = new JsonArray();
        for (JsonElement row : rows) {
            JsonObject r = row.getAsJsonObject();
            String text = (get(r, "firstname") + " " + get(r, "name") + " " + get(r, "company")).toLowerCase();
            if (query == null || text.contains(query.toLowerCase())) {
                hits.add(r.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add(key, hits);
        if ("registrants".equals(key) && event.has("eseating")) {
            data.add("eseating", event.getAsJsonArray("eseating").deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "200");
        answer.add("data", data);
        return answer;
    }

    /** Stores a posted check-in or check-out of a known registrant; a second check-in in a row is reported, not stored. */
    private JsonObject checkinScan(Map<String, String> params) {
        JsonObject event = checkinEvent(params.getOrDefault("eventid", ""));
        String code = params.getOrDefault("scancode", "");
        JsonObject registrant = null;
        for (JsonElement row : event.getAsJsonArray("registrants")) {
            if (get(row.getAsJsonObject(), "scancode").equalsIgnoreCase(code)) {
                registrant = row.getAsJsonObject();
            }
        }
        JsonObject answer = new JsonObject();
        if (registrant == null) {
            answer.addProperty("status", "400");
            answer.addProperty("error", "Invalid registrant");
            return answer;
        }
        String last = "";
        for (JsonElement row : event.getAsJsonArray("checkins")) {
            JsonObject c = row.getAsJsonObject();
            if (get(c, "registrantid").equals(get(registrant, "id")) && get(c, "parenttype").equals(params.get("parenttype"))
                    && get(c, "parentid").equals(params.get("parentid"))) {
                last = get(c, "action");
            }
        }
        boolean already = "checkin".equals(params.get("action")) && "checkin".equals(last);
        if (!already) {
            JsonObject checkin = new JsonObject();
            for (String field : new String[]{"id", "eventid", "parenttype", "parentid", "scancode", "action", "timestamp"}) {
                checkin.addProperty(field, params.getOrDefault(field, ""));
            }
            checkin.addProperty("registrantid", get(registrant, "id"));
            event.getAsJsonArray("checkins").add(checkin);
        }
        JsonObject data = new JsonObject();
        data.addProperty("alreadycheckedin", already ? "1" : "0");
        data.addProperty("registrantid", get(registrant, "id"));
        answer.addProperty("status", "200");
        answer.add("data", data);
        return answer;
    }

    /** The registrants with a check-in (or check-out) for the parent, or with check-in as their latest scan, each with its latest such row. */
    private JsonObject checkinList(Map<String, String> params, String action, boolean latestOnly) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        JsonArray registrants = new JsonArray();
        for (Map.Entry<String, JsonElement> event : state.getAsJsonObject("checkin").entrySet()) {
            for (JsonElement row : event.getValue().getAsJsonObject().getAsJsonArray("checkins")) {
                JsonObject c = row.getAsJsonObject();
                if (get(c, "parenttype").equals(params.get("parenttype")) && get(c, "parentid").equals(params.get("parentid"))
                        && (latestOnly || get(c, "action").equals(action))) {
                    latest.put(get(c, "registrantid"), c);
                }
            }
            for (JsonElement row : event.getValue().getAsJsonObject().getAsJsonArray("registrants")) {
                JsonObject c = latest.get(get(row.getAsJsonObject(), "id"));
                if (c != null && get(c, "action").equals(action)) {
                    registrants.add(row.deepCopy());
                }
            }
        }
        JsonArray checkins = new JsonArray();
        latest.values().stream().filter(c -> get(c, "action").equals(action)).forEach(c -> checkins.add(c.deepCopy()));
        JsonObject data = new JsonObject();
        data.add("checkins", checkins);
        data.add("registrant", registrants);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "200");
        answer.add("data", data);
        return answer;
    }

    private static String get(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    /** The state's rows of one table of the check-in state, for tests: "checkin" -> event id -> table. */
    public JsonArray checkinRows(String eventId, String table) {
        synchronized (state) {
            return checkinEvent(eventId).getAsJsonArray(table).deepCopy();
        }
    }

    /** Marks the state as changed, so the next sync gets it whole. */
    void changed() {
        version = Math.max(version + 1, System.currentTimeMillis() / 1000);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseOrZero(x[i]) : 0, q = i < y.length ? parseOrZero(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parseOrZero(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The container's app rows ("containerapps") of the access code asked for; an unknown code is refused. */
    private JsonObject containerApps(Map<String, String> params) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : state.getAsJsonArray("containerapps")) {
            if (text(row.getAsJsonObject(), "accesscode").equals(params.getOrDefault("accesscode", ""))) {
                rows.add(row.deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", rows.size() == 0 ? "404" : "200");
        answer.addProperty("error", rows.size() == 0 ? "Unknown access code" : "");
        answer.add("data", rows);
        return answer;
    }

    /** Mails the access codes of the email's container apps (kept in state "lostcodemails"); errors as the app reads them. */
    private JsonObject lostAccessCode(Map<String, String> params) {
        JsonObject answer = new JsonObject();
        String email = params.getOrDefault("email", "");
        JsonArray codes = new JsonArray();
        for (JsonElement row : state.getAsJsonArray("containerapps")) {
            if (!email.isEmpty() && email.equals(text(row.getAsJsonObject(), "email"))) {
                codes.add(text(row.getAsJsonObject(), "accesscode"));
            }
        }
        if (email.isEmpty() || codes.size() == 0) {
            answer.addProperty("httpstatus", "400");
            answer.addProperty("error", email.isEmpty() ? "Parameter not set" : "No events with accesscode for this e-mail address found.");
            return answer;
        }
        if (!state.has("lostcodemails")) {
            state.add("lostcodemails", new JsonArray());
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("email", email);
        mail.add("accesscodes", codes);
        state.getAsJsonArray("lostcodemails").add(mail);
        answer.addProperty("httpstatus", "200");
        return answer;
    }

    /** The lost-access-code mails sent so far. */
    public JsonArray lostCodeMails() {
        return state.has("lostcodemails") ? state.getAsJsonArray("lostcodemails") : new JsonArray();
    }

    /**
     * The app's events whose row says "loginrequired" are listed in "notaccessibleevents" to a caller who is no user of
     * the state (before "message", which the parser reads last); a user's sync lists none.
     */
    private JsonObject notAccessible(JsonObject answer, Map<String, String> params) {
        if (answer == null || user(params) != null) {
            return answer;
        }
        JsonArray rows = new JsonArray();
        for (JsonElement element : state.getAsJsonObject("app").getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject();
            if ("1".equals(text(event, "loginrequired"))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", text(event, "id"));
                row.addProperty("tcappid", text(event, "appid"));
                row.addProperty("tceventid", text(event, "id"));
                row.addProperty("status", "live");
                rows.add(row);
            }
        }
        answer.remove("message");
        answer.add("notaccessibleevents", rows);
        answer.addProperty("message", "OK");
        return answer;
    }

    /** One app-level table, as getApp serves it. */
    public JsonArray appTable(String table) {
        if (!state.getAsJsonObject("app").has(table)) {
            state.getAsJsonObject("app").add(table, new JsonArray());
        }
        return state.getAsJsonObject("app").getAsJsonArray(table);
    }

    private static void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body == null ? null
                : new com.google.gson.GsonBuilder().serializeNulls().create().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** A picture with the type its bytes show, or 404 for none. */
    private static void sendImage(HttpExchange exchange, byte[] bytes) throws IOException {
        String type = bytes == null ? null : java.net.URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(bytes));
        send(exchange, bytes == null ? 404 : 200, type == null ? "application/octet-stream" : type, bytes);
    }

    /** Sends the bytes as the body, or no body for null. */
    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes == null ? new byte[0] : bytes);
        }
    }

    /**
     * A sync carrying a known login with its hash (md5 of the user's pass hash and currenttimestamp) gets the user's
     * checklogin settings (before "message", which the parser reads last); a wrong hash gets a failed checklogin.
     */
    private JsonObject signedIn(JsonObject answer, Map<String, String> params) {
        if (answer == null || !params.containsKey("login") || !state.has("users")) {
            return answer;
        }
        JsonObject checklogin = new JsonObject();
        JsonObject user = user(params);
        if (user != null) {
            JsonObject settings = user.deepCopy();
            settings.remove("login");
            settings.remove("passhash");
            settings.addProperty("stayloggedin", "1");
            checklogin.add("settings", settings);
        } else if (!known(params)) {
            return answer;
        }
        checklogin.addProperty("message", checklogin.has("settings") ? "OK" : "NOT OK");
        answer.remove("message");
        answer.add("checklogin", checklogin);
        answer.addProperty("message", "OK");
        return answer;
    }


    // Ask a question: the questions asked live in the state under "questions", each with its votes by voter.

    /** The questions asked, all events. */
    public JsonArray questions() {
        if (!state.has("questions")) {
            state.add("questions", new JsonArray());
        }
        return state.getAsJsonArray("questions");
    }

    /** One table of an event's data, as getEvent serves it. */
    public JsonArray table(String eventId, String table) {
        JsonObject event = state.getAsJsonObject("events").getAsJsonObject(eventId);
        if (!event.has(table)) {
            event.add(table, new JsonArray());
        }
        return event.getAsJsonArray(table);
    }

    private JsonObject eventRow(String eventId, String table) {
        JsonObject event = state.getAsJsonObject("events").getAsJsonObject(eventId == null ? "" : eventId);
        JsonArray rows = event == null ? null : event.getAsJsonArray(table);
        return rows == null || rows.size() == 0 ? new JsonObject() : rows.get(0).getAsJsonObject();
    }

    private JsonObject registrantRow(String eventId, String registrantId) {
        return rowById(eventId, "registrants", registrantId);
    }

    /** The row of the event's table with that id, or null. */
    private JsonObject rowById(String eventId, String table, String id) {
        JsonObject event = state.getAsJsonObject("events").getAsJsonObject(eventId == null ? "" : eventId);
        JsonArray rows = event == null ? null : event.getAsJsonArray(table);
        for (JsonElement row : rows == null ? new JsonArray() : rows) {
            if (row.getAsJsonObject().get("id").getAsString().equals(id)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** The time now as the app reads question times: UTC, "yyyy-MM-dd HH:mm:ss". */
    private static String now() {
        return java.time.LocalDateTime.now(java.time.ZoneOffset.UTC).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The registrant id of the user whose login the call carries ("" when none). */
    private String caller(Map<String, String> params) {
        for (JsonElement user : state.has("users") ? state.getAsJsonArray("users") : new JsonArray()) {
            if (text(user.getAsJsonObject(), "login").equalsIgnoreCase(params.getOrDefault("login", ""))) {
                return text(user.getAsJsonObject(), "userregistrantid");
            }
        }
        return "";
    }

    /** The registrant's first role (reg_roles is a list), attendee when there is none. */
    private static String role(JsonObject registrant) {
        JsonArray roles = registrant != null && registrant.has("reg_roles") ? registrant.getAsJsonArray("reg_roles") : new JsonArray();
        return roles.size() == 0 ? "attendee" : roles.get(0).getAsString();
    }

    private static String text(JsonObject row, String key) {
        return row != null && row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    private static JsonObject result(String status, String error, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("error", error);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private JsonObject findQuestion(Map<String, String> params) {
        for (JsonElement question : questions()) {
            if (text(question.getAsJsonObject(), "question_questionid").equals(params.get("questionid"))
                    && text(question.getAsJsonObject(), "question_eventid").equals(params.get("eventid"))) {
                return question.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new question: pending when the event moderates questions, else approved at once. */
    private JsonObject addQuestion(Map<String, String> params) {
        String description = params.getOrDefault("description", "").trim();
        if (description.isEmpty()) {
            return result("400", "Please fill in your question", null);
        }
        String eventId = params.getOrDefault("eventid", "");
        String moderation = text(eventRow(eventId, "questionsettings"), "moderation");
        JsonObject asker = registrantRow(eventId, params.getOrDefault("registrant", ""));
        boolean anonymous = "1".equals(params.get("anonymous"));
        JsonObject question = new JsonObject();
        question.addProperty("question_questionid", String.valueOf(5000 + questions().size() + 1));
        question.addProperty("question_eventid", eventId);
        question.addProperty("question_registrantid", asker == null ? "" : text(asker, "id"));
        question.addProperty("registrant_id", asker == null ? "" : text(asker, "id"));
        question.addProperty("question_askedbyname", anonymous ? "" : params.getOrDefault("askbyname",
                asker == null ? "" : (text(asker, "firstname") + " " + text(asker, "name")).trim()));
        question.addProperty("question_askedbycompany", anonymous ? "" : params.getOrDefault("askbycompany", text(asker, "company")));
        question.addProperty("question_description", description);
        question.addProperty("question_answer", "");
        question.addProperty("question_answeredtimestamp", "");
        question.addProperty("question_questionstatus", moderation.isEmpty() || "none".equals(moderation) ? "approved" : "pending");
        question.addProperty("question_sessionid", params.getOrDefault("sessionid", ""));
        question.addProperty("question_speakerid", params.getOrDefault("speakerid", ""));
        question.addProperty("question_sortorder", String.valueOf(questions().size() + 1));
        question.addProperty("question_anonymous", anonymous ? "1" : "0");
        question.addProperty("question_showonexternalscreen", "0");
        question.addProperty("question_isanswered", "0");
        question.addProperty("question_timestampcreated", now());
        question.addProperty("question_isdeleted", "0");
        question.add("votes", new JsonObject());
        questions().add(question);
        JsonObject data = new JsonObject();
        data.addProperty("questionid", text(question, "question_questionid"));
        data.addProperty("questionstatus", text(question, "question_questionstatus"));
        return result("200", "", data);
    }

    /** Who may see a question: moderators all (moderated filter: approved ones), the others approved ones, speakers also sent ones. */
    private static boolean visible(JsonObject question, String role, boolean moderatedOnly) {
        String status = text(question, "question_questionstatus");
        if ("1".equals(text(question, "question_isdeleted"))) {
            return false;
        }
        if ("moderator".equals(role) && !moderatedOnly) {
            return true;
        }
        return "approved".equals(status) || ("senttospeaker".equals(status) && !"attendee".equals(role));
    }

    private static int count(JsonObject question, String vote) {
        int count = 0;
        for (Map.Entry<String, JsonElement> voter : question.getAsJsonObject("votes").entrySet()) {
            count += vote.equals(voter.getValue().getAsString()) ? 1 : 0;
        }
        return count;
    }

    /** One page of a session's or speaker's questions for the asking registrant's role, popular or recent first. */
    private JsonObject getQuestions(Map<String, String> params) {
        String eventId = params.getOrDefault("eventid", "");
        String voter = params.getOrDefault("registrant", "");
        JsonObject registrant = registrantRow(eventId, voter);
        String role = role(registrant);
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement element : questions()) {
            JsonObject question = element.getAsJsonObject();
            if (text(question, "question_eventid").equals(eventId)
                    && (params.containsKey("sessionid") ? text(question, "question_sessionid").equals(params.get("sessionid"))
                    : text(question, "question_speakerid").equals(params.getOrDefault("speakerid", "")))
                    && visible(question, role, "1".equals(params.get("moderated")))) {
                found.add(question);
            }
        }
        java.util.Comparator<JsonObject> recent = java.util.Comparator.comparing(q -> text(q, "question_timestampcreated"));
        found.sort("popular".equals(params.get("viewtype"))
                ? java.util.Comparator.<JsonObject>comparingInt(q -> count(q, "like") - count(q, "dislike")).thenComparing(recent).reversed()
                : recent.reversed());
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(params.getOrDefault("limit", "10"));
        JsonArray page = new JsonArray();
        JsonObject askers = new JsonObject();
        for (JsonObject question : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()))) {
            JsonObject row = question.deepCopy();
            row.remove("votes");
            row.addProperty("like_count", String.valueOf(count(question, "like")));
            row.addProperty("dislike_count", String.valueOf(count(question, "dislike")));
            row.add("like_dislike", question.getAsJsonObject("votes").get(voter));
            page.add(row);
            JsonObject asker = registrantRow(eventId, text(question, "question_registrantid"));
            if (asker != null) {
                JsonObject entry = new JsonObject();
                for (String key : new String[]{"id", "external_id", "scancode", "name", "firstname", "imageurl", "email", "company"}) {
                    entry.addProperty("registrant_" + key, text(asker, key));
                }
                entry.addProperty("registrant_eventid", eventId);
                askers.add(text(asker, "id"), entry);
            }
        }
        JsonObject data = new JsonObject();
        data.add("question", page);
        data.add("registrant", askers);
        return result("200", "", data);
    }

    /** A like or dislike of the calling registrant (the device when signed out) is set or taken back. */
    private JsonObject voteQuestion(String action, Map<String, String> params) {
        JsonObject question = findQuestion(params);
        if (question == null) {
            return result("404", "Question not found", null);
        }
        String voter = params.getOrDefault("registrant", "");
        JsonObject votes = question.getAsJsonObject("votes");
        if (action.startsWith("add")) {
            votes.addProperty(voter, action.substring(3));
        } else if (votes.has(voter) && votes.get(voter).getAsString().equals(action.substring(6))) {
            votes.remove(voter);
        }
        JsonObject data = new JsonObject();
        data.addProperty("questionid", text(question, "question_questionid"));
        data.addProperty("likecount", String.valueOf(count(question, "like")));
        data.addProperty("dislikecount", String.valueOf(count(question, "dislike")));
        data.addProperty("registrant", voter);
        return result("200", "", data);
    }

    /** Moderation, the external screen and deletion (moderators), answering (also speakers): the question's row changes as the action says. */
    private JsonObject changeQuestion(String action, Map<String, String> params) {
        JsonObject question = findQuestion(params);
        if (question == null) {
            return result("404", "Question not found", null);
        }
        JsonObject registrant = registrantRow(params.get("eventid"), params.getOrDefault("registrant", caller(params)));
        String role = role(registrant);
        if (!"moderator".equals(role) && !("speaker".equals(role) && action.matches("answer|markanswered|markunanswered"))) {
            return result("403", "Not allowed for " + role, null);
        }
        Map<String, String[]> changes = Map.of(
                "approve", new String[]{"question_questionstatus", "approved"},
                "deny", new String[]{"question_questionstatus", "denied"},
                "sendtospeaker", new String[]{"question_questionstatus", "senttospeaker"},
                "pullbackfromspeaker", new String[]{"question_questionstatus", "pending"},
                "markanswered", new String[]{"question_isanswered", "1"},
                "markunanswered", new String[]{"question_isanswered", "0"},
                "showonexternalscreen", new String[]{"question_showonexternalscreen", "1"},
                "removedfromexternalscreen", new String[]{"question_showonexternalscreen", "0"},
                "delete", new String[]{"question_isdeleted", "1"},
                "answer", new String[]{"question_isanswered", "1"});
        question.addProperty(changes.get(action)[0], changes.get(action)[1]);
        JsonObject answer = result("200", "", new JsonObject());
        if ("answer".equals(action)) {
            question.addProperty("question_answer", params.getOrDefault("answer", ""));
            question.addProperty("question_answeredtimestamp", now());
            answer.addProperty("answer", text(question, "question_answer"));
            answer.addProperty("answeredtimestamp", text(question, "question_answeredtimestamp"));
        }
        JsonObject data = answer.getAsJsonObject("data");
        data.addProperty("questionid", text(question, "question_questionid"));
        data.addProperty("questionstatus", text(question, "question_questionstatus"));
        data.addProperty("isanswered", text(question, "question_isanswered"));
        return answer;
    }

    /**
     * The search URLs of the event's social row: the served posts (state "tweets" or "instagram") whose text field
     * holds the query q.
     */
    private JsonObject socialSearch(Map<String, String> params, String posts, String field) {
        JsonArray results = new JsonArray();
        String query = params.getOrDefault("q", "").toLowerCase(java.util.Locale.ROOT);
        for (JsonElement post : state.has(posts) ? state.getAsJsonArray(posts) : new JsonArray()) {
            if (text(post.getAsJsonObject(), field).toLowerCase(java.util.Locale.ROOT).contains(query)) {
                results.add(post.deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer;
    }

    /**
     * The posts of the event's Facebook page (its social row's facebookid) from "facebook" -> page id, as a Graph feed
     * {"data": [...]} in a string under "0" -> "json", with the feed's md5 as "hash".
     */
    private JsonObject facebookFeed(Map<String, String> params) {
        JsonObject pages = state.has("facebook") ? state.getAsJsonObject("facebook") : new JsonObject();
        String page = text(eventRow(params.get("id"), "social"), "facebookid");
        JsonObject feed = new JsonObject();
        feed.add("data", pages.has(page) ? pages.getAsJsonArray(page).deepCopy() : new JsonArray());
        JsonObject json = new JsonObject();
        json.addProperty("json", feed.toString());
        JsonObject answer = new JsonObject();
        answer.add("0", json);
        answer.addProperty("hash", md5(feed.toString()));
        return answer;
    }
    /** Keeps the posted device registration (state "pushregistrations") and answers its id. */
    private JsonObject pushRegister(Map<String, String> params) {
        if (!state.has("pushregistrations")) {
            state.add("pushregistrations", new JsonArray());
        }
        JsonArray all = state.getAsJsonArray("pushregistrations");
        JsonObject row = new JsonObject();
        row.addProperty("id", "30" + (all.size() + 1));
        params.forEach(row::addProperty);
        all.add(row);
        JsonObject data = new JsonObject();
        data.addProperty("id", get(row, "id"));
        data.addProperty("isdisabled", "0");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "200");
        answer.addProperty("error", "");
        answer.add("data", data);
        return answer;
    }

    /** The device registrations posted so far, for tests. */
    public JsonArray pushRegistrations() {
        synchronized (state) {
            return state.has("pushregistrations") ? state.getAsJsonArray("pushregistrations").deepCopy() : new JsonArray();
        }
    }

    // My agenda: the signed-in user's sessions in state "myagenda" -> event id -> rows (id, eventid, sessionid,
    // registrantid). A session row's "maximumcapacity" limits how many can add it.

    /** The event's My-agenda rows, as the state holds them. */
    public JsonArray myAgendaRows(String eventId) {
        return myAgendaEvent(eventId);
    }

    /** The event's meetings ("meetings" -> event id), as the state holds them. */
    public JsonArray meetingRows(String eventId) {
        return state.getAsJsonObject("meetings").getAsJsonArray(eventId);
    }

    private JsonArray myAgendaEvent(String eventId) {
        return eventRows("myagenda", eventId);
    }

    /** The event's rows under that key of the state (key -> event id -> rows), made empty when there are none. */
    private JsonArray eventRows(String key, String eventId) {
        if (!state.has(key)) {
            state.add(key, new JsonObject());
        }
        if (!state.getAsJsonObject(key).has(eventId)) {
            state.getAsJsonObject(key).add(eventId, new JsonArray());
        }
        return state.getAsJsonObject(key).getAsJsonArray(eventId);
    }

    /** The signed-in user's registrant id, or null. */
    private String myAgendaRegistrant(Map<String, String> params) {
        JsonObject user = user(params);
        return user == null ? null : text(user, "userregistrantid");
    }

    private JsonObject myAgenda(Map<String, String> params) {
        String registrant = myAgendaRegistrant(params);
        if (registrant == null) {
            return result("401", "Not logged in", null);
        }
        JsonArray rows = new JsonArray();
        for (JsonElement row : myAgendaEvent(params.getOrDefault("eventid", ""))) {
            if (text(row.getAsJsonObject(), "registrantid").equals(registrant)) {
                rows.add(row.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("myagenda", rows);
        return result("200", "", data);
    }

    private JsonObject myAgendaAdd(Map<String, String> params) {
        String registrant = myAgendaRegistrant(params);
        if (registrant == null) {
            return result("401", "Not logged in", null);
        }
        String eventId = params.getOrDefault("eventid", "");
        String sessionId = params.getOrDefault("sessionid", "");
        JsonObject session = null;
        for (JsonElement row : table(eventId, "sessions")) {
            session = text(row.getAsJsonObject(), "id").equals(sessionId) ? row.getAsJsonObject() : session;
        }
        if (session == null) {
            return result("404", "Unknown session " + sessionId, null);
        }
        if (seatsTaken(eventId, sessionId) >= capacity(session)) {
            return result("409", "The session is full", null);
        }
        JsonArray rows = myAgendaEvent(eventId);
        for (JsonElement row : rows) {
            if (text(row.getAsJsonObject(), "sessionid").equals(sessionId) && text(row.getAsJsonObject(), "registrantid").equals(registrant)) {
                return result("200", "", row.getAsJsonObject().deepCopy());
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", "23" + (900 + rows.size() + 1));
        row.addProperty("eventid", eventId);
        row.addProperty("sessionid", sessionId);
        row.addProperty("registrantid", registrant);
        rows.add(row);
        return result("200", "", row.deepCopy());
    }

    private JsonObject myAgendaRemove(Map<String, String> params) {
        String registrant = myAgendaRegistrant(params);
        if (registrant == null) {
            return result("401", "Not logged in", null);
        }
        JsonArray rows = myAgendaEvent(params.getOrDefault("eventid", ""));
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i).getAsJsonObject();
            if (text(row, "sessionid").equals(params.get("sessionid")) && text(row, "registrantid").equals(registrant)) {
                rows.remove(i);
            }
        }
        JsonObject answer = result("200", "", null);
        answer.addProperty("data", "removed");
        return answer;
    }

    private int seatsTaken(String eventId, String sessionId) {
        int taken = 0;
        for (JsonElement row : myAgendaEvent(eventId)) {
            taken += text(row.getAsJsonObject(), "sessionid").equals(sessionId) ? 1 : 0;
        }
        return taken;
    }

    private static int capacity(JsonObject session) {
        return text(session, "maximumcapacity").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(text(session, "maximumcapacity"));
    }

    // Personal programme: the signed-in user's entries in state "myprogram" -> event id -> rows (userid, object,
    // objectid), which myprogram/add and myprogram/remove change; the user's event sync gets them back as "persprog".

    /** The event's personal-programme rows, as the state holds them. */
    public JsonArray myProgramRows(String eventId) {
        return eventRows("myprogram", eventId);
    }

    /** A signed-in user's event answer carries the user's programme sessions as its "persprog" table. */
    private JsonObject myProgram(JsonObject answer, Map<String, String> params) {
        JsonObject user = answer == null ? null : user(params);
        if (user == null) {
            return answer;
        }
        JsonArray persprog = new JsonArray();
        for (JsonElement element : myProgramRows(params.getOrDefault("eventid", ""))) {
            JsonObject row = element.getAsJsonObject();
            if (text(row, "userid").equals(text(user, "userid")) && text(row, "object").equals("session")) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", "36" + (900 + persprog.size() + 1));
                entry.addProperty("eventid", params.get("eventid"));
                entry.addProperty("sessionid", text(row, "objectid"));
                entry.addProperty("attendeeid", text(user, "userregistrantid"));
                persprog.add(entry);
            }
        }
        answer.add("persprog", persprog);
        return answer;
    }

    private JsonObject myProgramChange(Map<String, String> params, boolean add) {
        JsonObject user = user(params);
        if (user == null) {
            return result("401", "Not logged in", null);
        }
        JsonArray rows = myProgramRows(params.getOrDefault("eventid", ""));
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i).getAsJsonObject();
            if (text(row, "userid").equals(text(user, "userid")) && text(row, "object").equals(params.get("object"))
                    && text(row, "objectid").equals(params.get("objectid"))) {
                rows.remove(i);
            }
        }
        if (add) {
            JsonObject row = new JsonObject();
            row.addProperty("userid", text(user, "userid"));
            row.addProperty("object", params.getOrDefault("object", ""));
            row.addProperty("objectid", params.getOrDefault("objectid", ""));
            rows.add(row);
        }
        changed();
        return result("200", "", null);
    }

    /** myprogram/sessionlist: the signed-in user's rows of the server (apiProgramme), as a bare array. */
    private JsonObject sessionList(Map<String, String> params) {
        JsonObject user = user(params);
        if (user == null) {
            return result("401", "Not logged in", null);
        }
        JsonObject answer = new JsonObject();
        answer.add("array", apiProgramme(params.getOrDefault("eventid", ""), user));
        return answer;
    }

    // Conference bag (the Favorites module's favourites) by e-mail: state "conferencebag" -> event id -> rows (email,
    // table, tableid), which addToPersonalProgramme and deleteFromPersonalProgramme change.

    /** The event's conference-bag rows, as the state holds them. */
    public JsonArray conferenceBagRows(String eventId) {
        return eventRows("conferencebag", eventId);
    }

    /** Adds the row's table and table id under the e-mail, or takes them away; a wrong key (md5 of "tcadm", id, table) changes nothing. */
    private JsonObject conferenceBagChange(Map<String, String> params, boolean add) {
        if (!md5("tcadm" + params.getOrDefault("id", "") + params.getOrDefault("table", "")).equals(params.get("key"))) {
            return result("403", "Wrong key", null);
        }
        JsonObject entry = new JsonObject();
        for (String key : new String[]{"email", "table", "tableid"}) {
            entry.addProperty(key, params.getOrDefault(key, ""));
        }
        JsonArray rows = conferenceBagRows(params.getOrDefault("eventid", ""));
        if (!add) {
            rows.remove(entry);
        } else if (!rows.contains(entry)) {
            rows.add(entry);
        }
        return result("200", "", null);
    }

    /** Whether each session that needs registration is full, from its capacity and the seats taken. */
    private JsonObject sessionAvailability(Map<String, String> params) {
        String eventId = params.getOrDefault("eventid", "");
        JsonArray data = new JsonArray();
        for (JsonElement element : table(eventId, "sessions")) {
            JsonObject session = element.getAsJsonObject();
            if ("1".equals(text(session, "registrationrequired"))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", text(session, "id"));
                row.addProperty("isfull", seatsTaken(eventId, text(session, "id")) >= capacity(session) ? "1" : "0");
                data.add(row);
            }
        }
        JsonObject answer = result("200", "", null);
        answer.add("data", data);
        return answer;
    }

    /** The event's conversations (its "conversation" table), each one a PubNub channel of the device's chats. */
    private JsonObject pushChannels(Map<String, String> params) {
        JsonObject data = new JsonObject();
        data.add("conversation", table(params.getOrDefault("eventid", ""), "conversation").deepCopy());
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "200");
        answer.addProperty("error", "");
        answer.add("data", data);
        return answer;
    }
}
