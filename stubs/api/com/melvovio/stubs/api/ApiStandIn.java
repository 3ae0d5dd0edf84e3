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
    private long version = System.currentTimeMillis() / 1000;

    public ApiStandIn(int port, Path dataFile) throws IOException {
        state = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE_PATH, this::handle);
    }

    /** Starts on the port of the given base URL (the app's setting), with the data file under stubs/api. */
    public static ApiStandIn startFor(String baseUrl) throws IOException {
        ApiStandIn api = new ApiStandIn(java.net.URI.create(baseUrl).getPort(), Paths.get("stubs/api/event-data.json"));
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
        } else {
            send(exchange, 200, answer);
        }
    }

    /** The answer to one call, or null for 304 (not modified). */
    JsonObject answer(String endpoint, Map<String, String> params) {
        switch (endpoint) {
            case "getApp":
                return sync(state.getAsJsonObject("app"), params, "app");
            case "getEvent": {
                JsonObject event = state.getAsJsonObject("events").getAsJsonObject(params.getOrDefault("eventid", ""));
                if (event == null) {
                    JsonObject error = new JsonObject();
                    error.addProperty("error", "User has no access to this event");
                    return error;
                }
                return params.containsKey("login") ? logIn(event, params) : sync(event, params, "events");
            }
            case "app/checkupdate":
                return checkUpdate(params);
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
        for (Map.Entry<String, JsonElement> table : tables.entrySet()) {
            answer.add(table.getKey(), table.getValue().deepCopy());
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

    /**
     * A getEvent with credentials: the event's tables whole, with "checklogin" naming the user whose password hash,
     * salted with the request's currenttimestamp, matches the hash sent (state "logins"), or "NOT OK" for none.
     */
    private JsonObject logIn(JsonObject event, Map<String, String> params) {
        Map<String, String> whole = new LinkedHashMap<>(params);
        whole.remove("timestamp");
        JsonObject answer = sync(event, whole, "events");
        JsonObject check = new JsonObject();
        for (JsonElement element : state.has("logins") ? state.getAsJsonArray("logins") : new JsonArray()) {
            JsonObject user = element.getAsJsonObject();
            if (text(user, "login").equalsIgnoreCase(params.get("login")) && md5(md5(text(user, "password"))
                    + params.getOrDefault("currenttimestamp", "")).equals(params.get("hash"))) {
                JsonObject settings = user.deepCopy();
                settings.remove("login");
                settings.remove("password");
                check.add("settings", settings);
            }
        }
        check.addProperty("message", check.has("settings") ? "OK" : "NOT OK ERROR IN LOGIN");
        answer.remove("message");
        answer.add("checklogin", check);
        answer.addProperty("message", "OK");
        return answer;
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

    private static String text(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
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
        post.addProperty("url", params.containsKey("image") ? "http://127.0.0.1/images/" + post.get("postid").getAsString() + ".png" : "");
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
        feedPostList().add(post);
        return feedAnswer(one(feedPostAnswer(post, params.get("registrantid"))));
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

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, code == 304 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
