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
                return sync(event, params, "events");
            }
            case "app/checkupdate":
                return checkUpdate(params);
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

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, code == 304 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
