/*
 * Replacement for the tracker API server and the app store's page of the app, which can't be had
 * here (see the README). A small working server on the JDK's own HTTP server, its state in memory,
 * seeded from tracker-data.json beside it:
 *   java stubs/server/com/zenneno/tracker/server/TrackerServer.java [port] [data file]
 * The app's calls go under /api/ (Constants.BASE_URL), the store page under /store/apps/details?id=
 * (VersionCheck.ASyncCheck.PLAY_STORE_ROOT_WEB). It logs each request on one line.
 */
package com.zenneno.tracker.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Requests pass one at a time through the synchronized handle, which reads the whole body, decodes
 * the query and hands both to answer, where the method and path together pick a reply. Any
 * RuntimeException thrown while parsing or casting a request becomes a 400 reply carrying its
 * message. The seeded data map, the trips map and the picked and dropped sets are public and
 * change as calls arrive. Trip ids count up from 1 for each server. Bodies go through the nested
 * Json reader and writer. For the version call, newer compares versions part by part, and a
 * missing part counts as 0.
 */
public class TrackerServer {

    public static final String DATA_FILE = "stubs/server/tracker-data.json";
    static final String NOT_PUBLISHED = "We're sorry, the requested URL was not found on this server.";

    /** The seeded state: packageName, publishedVersion, login, user, routes, children. */
    public final Map<String, Object> data;
    /** Running trips by id: routeId and the last location. */
    public final Map<Long, Map<String, Object>> trips = new LinkedHashMap<>();
    public final Set<Long> picked = new HashSet<>();
    public final Set<Long> dropped = new HashSet<>();
    private long nextTripId = 1;
    private final HttpServer server;

    @SuppressWarnings("unchecked")
    public TrackerServer(int port, Path dataFile) throws IOException {
        data = (Map<String, Object>) new Json(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).value();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        TrackerServer server = new TrackerServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : DATA_FILE));
        System.out.println("Tracker server at " + server.url() + "api/ , store page at " + server.url() + "store/apps/details?id=");
    }

    /** The server's root, ending with a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Reply reply;
        try {
            reply = answer(method, path, query == null ? "" : URLDecoder.decode(query, "UTF-8"), body,
                    exchange.getRequestHeaders().getFirst("x-android-version"));
        } catch (RuntimeException e) {
            reply = new Reply(400, "Bad request: " + e.getMessage());
        }
        System.out.println(method + " " + exchange.getRequestURI() + " -> " + reply.status);
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private Reply answer(String method, String path, String query, String body, String version) {
        String call = method + " " + path;
        if (call.equals("GET /store/apps/details")) {
            if (!query.equals("id=" + data.get("packageName"))) {
                return new Reply(200, "<html><body>" + NOT_PUBLISHED + "</body></html>", "text/html");
            }
            return new Reply(200, "<html><body>\n<div class=\"content\" itemprop=\"softwareVersion\"> "
                    + data.get("publishedVersion") + "  </div> </div>\n</body></html>", "text/html");
        }
        if (call.equals("GET /api/route")) {
            return json(data.get("routes"));
        }
        if (method.equals("GET") && path.startsWith("/api/route/children/")) {
            long routeId = Long.parseLong(path.substring("/api/route/children/".length()));
            List<Object> children = new ArrayList<>();
            for (Object child : (List<Object>) data.get("children")) {
                Map<String, Object> copy = new LinkedHashMap<>((Map<String, Object>) child);
                if (routeId(copy.get("inRoute")) == routeId || routeId(copy.get("outRoute")) == routeId) {
                    copy.put("picked", picked.contains(id(copy)));
                    copy.put("dropped", dropped.contains(id(copy)));
                    children.add(copy);
                }
            }
            return json(children);
        }
        if (call.equals("POST /api/trip/start")) {
            Map<String, Object> request = object(body);
            long routeId = ((Number) request.get("routeId")).longValue();
            if (find((List<Object>) data.get("routes"), routeId) == null) {
                return new Reply(404, "Unknown route " + routeId);
            }
            long tripId = nextTripId++;
            Map<String, Object> trip = new LinkedHashMap<>();
            trip.put("routeId", routeId);
            trip.put("location", request.get("location"));
            trips.put(tripId, trip);
            return new Reply(200, String.valueOf(tripId));
        }
        if (call.equals("POST /api/trip/location") || call.equals("POST /api/trip/stop")) {
            Map<String, Object> request = object(body);
            long tripId = id(request);
            Map<String, Object> trip = trips.get(tripId);
            if (trip == null || Boolean.TRUE.equals(trip.get("stopped"))) {
                return new Reply(404, "Unknown trip " + tripId);
            }
            trip.put("location", request.get("location"));
            trip.put("stopped", path.endsWith("stop"));
            return new Reply(200, "true");
        }
        if (call.equals("POST /api/AuthorizedGuardian/PickedFrom") || call.equals("POST /api/AuthorizedGuardian/DroppedTo")) {
            long childId = ((Number) object(body).get("childId")).longValue();
            if (find((List<Object>) data.get("children"), childId) == null) {
                return new Reply(404, "Unknown child " + childId);
            }
            (path.endsWith("PickedFrom") ? picked : dropped).add(childId);
            return new Reply(200, "true");
        }
        if (call.equals("POST /api/login")) {
            Map<String, Object> request = object(body);
            Map<String, Object> login = (Map<String, Object>) data.get("login");
            if (login.get("username").equals(request.get("username")) && login.get("password").equals(request.get("password"))) {
                Map<String, Object> authorization = new LinkedHashMap<>();
                authorization.put("token", UUID.randomUUID().toString());
                return json(authorization);
            }
            return new Reply(401, "Wrong username or password");
        }
        if (call.equals("POST /api/user/ForgotPassword")) {
            Map<String, Object> user = (Map<String, Object>) data.get("user");
            return query.equals("email=" + user.get("email")) ? new Reply(200, "Reset link sent")
                    : new Reply(404, "Email not found");
        }
        if (call.equals("GET /api/user")) {
            return json(data.get("user"));
        }
        if (call.equals("PUT /api/user")) {
            ((Map<String, Object>) data.get("user")).putAll(object(body));
            return json(data.get("user"));
        }
        if (call.equals("GET /api/version")) {
            if (version == null) {
                return new Reply(400, "x-android-version missing");
            }
            return new Reply(200, "{\"upgrade\":" + newer((String) data.get("publishedVersion"), version) + "}");
        }
        return new Reply(404, "Not found");
    }

    /** Whether version a is newer than b, compared part by part ("1.10" is newer than "1.9"). */
    static boolean newer(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> object(String body) {
        Object value = new Json(body).value();
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("a JSON object is expected");
        }
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static long id(Object object) {
        Object id = ((Map<String, Object>) object).get("id");
        return id == null ? -1 : ((Number) id).longValue();
    }

    private static long routeId(Object route) {
        return route == null ? -1 : id(route);
    }

    private static Object find(List<Object> list, long id) {
        for (Object item : list) {
            if (id(item) == id) {
                return item;
            }
        }
        return null;
    }

    private static Reply json(Object value) {
        return new Reply(200, Json.write(value), "application/json");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static class Reply {
        final int status;
        final String body;
        final String type;

        Reply(int status, String body) {
            this(status, body, "text/plain");
        }

        Reply(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    /** A small JSON reader (objects, arrays, strings, numbers, true, false, null) and writer. */
    static class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            Object value = read();
            skip();
            if (at != text.length()) {
                throw new IllegalArgumentException("unexpected text at " + at);
            }
            return value;
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        private char next() {
            skip();
            if (at >= text.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            return text.charAt(at);
        }

        private void expect(char c) {
            if (next() != c) {
                throw new IllegalArgumentException("'" + c + "' expected at " + at);
            }
            at++;
        }

        private Object read() {
            char c = next();
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                at++;
                if (next() == '}') {
                    at++;
                    return object;
                }
                do {
                    String key = string();
                    expect(':');
                    object.put(key, read());
                } while (next() == ',' && at++ >= 0);
                expect('}');
                return object;
            }
            if (c == '[') {
                List<Object> array = new ArrayList<>();
                at++;
                if (next() == ']') {
                    at++;
                    return array;
                }
                do {
                    array.add(read());
                } while (next() == ',' && at++ >= 0);
                expect(']');
                return array;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
            String number = text.substring(start, at);
            if (number.isEmpty()) {
                throw new IllegalArgumentException("unexpected '" + c + "' at " + at);
            }
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c; (c = text.charAt(at++)) != '"'; ) {
                if (c == '\\') {
                    c = text.charAt(at++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(at, at + 4), 16);
                        at += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
                out.append(c);
            }
            return out.toString();
        }

        @SuppressWarnings("unchecked")
        static String write(Object value) {
            if (value instanceof Map) {
                StringBuilder out = new StringBuilder("{");
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                    out.append(out.length() > 1 ? "," : "").append(write(entry.getKey())).append(':').append(write(entry.getValue()));
                }
                return out.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder out = new StringBuilder("[");
                for (Object item : (List<Object>) value) {
                    out.append(out.length() > 1 ? "," : "").append(write(item));
                }
                return out.append(']').toString();
            }
            if (value instanceof String) {
                StringBuilder out = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        out.append('\\').append(c);
                    } else if (c < ' ') {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
                return out.append('"').toString();
            }
            return String.valueOf(value);
        }
    }
}
