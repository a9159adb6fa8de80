// Stand-in for the cloud server: the REST API of the app's data layer and the data-privacy calls, state kept in memory.
package stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud as the app's data layer calls it (paths relative to the base URL, JSON bodies, answers
 * always HTTP 200 with error_id), plus the privacy/users calls of the data-privacy screens, which
 * answer a rejection with HTTP 500. What is uploaded is kept for the server's life and comes back
 * on download. A verification code that a real service would mail is printed to System.out.
 * <p>
 * Start: {@code java -cp ... stubs.cloud.CloudServer [port]} (0 or none = a free port) prints the
 * base URL; the app takes it in the system properties movebond.cloud.url and movebond.delete.url.
 * An account deleted through the privacy calls stays for the seconds of the system property
 * stubs.cloud.delete.seconds (default a week; login then offers to reactivate it), then is gone.
 */
public class CloudServer {
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long WEEK_SECONDS = 7L * 24 * 3600;

    // list key and record key of each paged data resource
    private static final Map<String, String[]> DATA = Map.of(
            "activity", new String[]{"activity", "dateHour"},
            "sleep", new String[]{"sleep", "start_time"},
            "devicedata", new String[]{"originialDataList", "timestamp"},
            "timeline", new String[]{"timeline", "start_time"},
            "workout", new String[]{"workout", "start_time"},
            "health", new String[]{"health", "start_time"},
            "healthsummary", new String[]{"healthsummary", "start_time"});

    private static HttpServer server;

    private static final Map<String, JsonObject> accounts = new HashMap<>();      // uid -> account
    private static final Map<String, String> tokens = new HashMap<>();            // access token -> uid
    private static final Map<String, String[]> codes = new HashMap<>();           // sid -> {to, code}
    private static final Map<String, Long> deletions = new HashMap<>();           // uid -> ms it is deleted at
    private static final Map<String, JsonObject> devices = new HashMap<>();       // device id -> device
    private static final Map<String, String> owners = new HashMap<>();            // device id -> uid
    private static final Map<String, JsonObject> objects = new HashMap<>();       // settings, goal, timestamps by path
    private static final Map<String, Map<String, JsonObject>> lists = new HashMap<>(); // badges, contacts... by path
    private static final Map<String, List<JsonObject>> records = new HashMap<>(); // resource/uid -> records
    private static final Map<String, byte[]> files = new HashMap<>();
    private static int nextUid;

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    /**
     * Starts an empty server on this machine.
     *
     * @param port 0 for a free port
     * @return the base URL, ending in "/"
     */
    public static String start(int port) throws IOException {
        stop();
        synchronized (CloudServer.class) {
            for (Map<?, ?> map : List.of(accounts, tokens, codes, deletions, devices, owners, objects, lists, records, files)) {
                map.clear();
            }
            nextUid = 10001;
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", CloudServer::handle);
            server.start();
        }
        return baseUrl();
    }

    // not under the lock of handle(): stopping waits for the request in hand
    public static void stop() {
        HttpServer running = server;
        server = null;
        if (running != null) {
            running.stop(0);
        }
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** One request: verb, path segments, query, JSON body and the user of its token. */
    private static class Call {
        HttpExchange ex;
        String verb;
        String[] path;
        Map<String, String> query = new HashMap<>();
        byte[] raw;
        JsonObject body = new JsonObject();
        String uid;

        String seg(int i) {
            return i < path.length ? path[i] : "";
        }
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        Call c = new Call();
        c.ex = ex;
        c.verb = ex.getRequestMethod();
        c.path = ex.getRequestURI().getPath().substring(1).split("/");
        String rawQuery = ex.getRequestURI().getQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                c.query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        c.raw = ex.getRequestBody().readAllBytes();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String token = ex.getRequestHeaders().getFirst("Authorization");
        c.uid = token == null ? null : tokens.get(token);
        try {
            if (c.raw.length > 0 && contentType != null && contentType.contains("json")) {
                JsonElement json = JsonParser.parseString(new String(c.raw, StandardCharsets.UTF_8));
                if (json.isJsonObject()) {
                    c.body = json.getAsJsonObject();
                }
            }
            if (c.seg(0).equals("fs") && c.verb.equals("GET") && c.seg(2).isEmpty()) {
                // raw bytes, fetched also without a token (Glide)
                byte[] file = files.get(c.seg(1));
                reply(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
            } else if (c.seg(0).equals("privacy")) {
                JsonObject answer = privacy(c);
                reply(ex, answer == null ? 500 : 200, GSON.toJson(answer == null ? error(5) : answer).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 200, GSON.toJson(route(c)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 200, GSON.toJson(error(9)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", status == 200 && bytes.length > 0 && bytes[0] != '{'
                ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonElement route(Call c) {
        String resource = c.seg(0);
        if (resource.equals("account")) {
            JsonObject answer = account(c);
            if (answer != null) {
                return answer;
            }
        } else if (resource.equals("vcs")) {
            return vcs(c);
        }
        // everything else belongs to the user of the token; a sign-in photo is uploaded before the login
        if (c.uid == null && !(resource.equals("fs") && c.verb.equals("POST"))) {
            return error(10);
        }
        if (resource.equals("account")) {
            return accountOfUser(c);
        } else if (resource.equals("device")) {
            return device(c);
        } else if (resource.equals("activity") && c.seg(2).equals("timeline")) {
            return getData("timeline", c);
        } else if (DATA.containsKey(resource)) {
            return data(resource, c);
        } else if (resource.equals("dailyrecord") || resource.equals("timestamp")) {
            JsonObject stored = object(resource + "/" + c.seg(1), resource.equals("dailyrecord") ? "user_id" : "device_id", c.seg(1));
            if (!c.verb.equals("GET")) {
                merge(c.body, stored);
                return resource.equals("dailyrecord") ? merge(stored, ok()) : ok();
            }
            return merge(stored, ok());
        } else if (resource.equals("badge")) {
            Map<String, JsonObject> badges = list("badge/" + c.seg(1));
            if (c.verb.equals("PUT")) {
                c.body.remove("error_id");
                c.body.addProperty("device_id", c.seg(1));
                badges.put(str(c.body, "badgeId"), c.body);
                return ok();
            }
            return ok("badges", array(badges.values()));
        } else if (resource.equals("fs")) {
            return fs(c);
        } else if (resource.equals("cms")) {
            // messages to the phone: none are sent here
            if (c.verb.equals("GET")) {
                return ok(c.seg(2), new JsonArray());
            }
            return c.verb.equals("POST") ? merge(c.body, ok()) : ok();
        }
        return error(1);
    }

    /**
     * The account calls made before a login or without a token; null for the ones that need the
     * token's user.
     */
    private static JsonObject account(Call c) {
        JsonObject b = c.body;
        switch (c.seg(1)) {
            case "domain":
                // one cloud: the account is here
                return ok("domain", c.ex.getRequestHeaders().getFirst("Host"));
            case "login": {
                JsonObject account = find(b);
                if (account == null) {
                    return error(6);
                }
                if (!str(account, "password").equals(str(b, "password"))) {
                    return error(5);
                }
                return login(account, b);
            }
            case "logininfo": {
                JsonObject account = find(b);
                if (account == null) {
                    return error(6);
                }
                return ok("devicename", account.has("devicename") ? str(account, "devicename") : "",
                        "devicetime", account.has("devicetime") ? account.get("devicetime").getAsLong() : 0);
            }
            case "tplogin": {
                JsonObject account = null;
                for (JsonObject a : accounts.values()) {
                    if (str(a, "platform").equals(str(b, "platform")) && str(a, "openid").equals(str(b, "openid"))) {
                        account = a;
                    }
                }
                if (account == null) {
                    // first sign-in with this identity: an account without password
                    account = newAccount(b);
                    account.remove("password");
                }
                return login(account, b);
            }
            case "register": {
                String name = name(b);
                if (name.isEmpty() || str(b, "password").isEmpty()) {
                    return error(2);
                }
                if (find(b) != null) {
                    return error(7);
                }
                if (!codeMatches(b, name)) {
                    return error(5);
                }
                codes.remove(str(b, "sid"));
                return login(newAccount(b), b);
            }
            case "modifypassword": {
                JsonObject account = find(b);
                if (account == null) {
                    return error(6);
                }
                if (!codeMatches(b, name(b)) || str(b, "password").isEmpty()) {
                    return error(5);
                }
                codes.remove(str(b, "sid"));
                account.addProperty("password", str(b, "password"));
                return ok("uid", str(account, "uid"));
            }
            case "logout":
                tokens.remove(c.ex.getRequestHeaders().getFirst("Authorization"));
                return ok();
            default:
                if (c.seg(2).equals("registered")) {
                    JsonObject query = new JsonObject();
                    query.addProperty("username", c.seg(1));
                    JsonObject account = find(query);
                    return ok("registered", account != null,
                            "isme", account != null && str(account, "uid").equals(c.uid));
                }
                return null;
        }
    }

    private static JsonElement accountOfUser(Call c) {
        if (c.seg(1).equals("refresh_token")) {
            tokens.remove(c.ex.getRequestHeaders().getFirst("Authorization"));
            return merge(token(c.uid), ok("uid", c.uid));
        }
        JsonObject account = accounts.get(c.seg(1));
        if (account == null) {
            return error(6);
        }
        if (!c.uid.equals(c.seg(1))) {
            return error(11);
        }
        if (c.verb.equals("PATCH")) {
            // the app's saves send the password typed at the last login: only new_password changes it
            for (String key : List.of("error_id", "password", "uid", "access_token", "access_expired_at",
                    "access_expired_time", "account_expired_time", "sid", "vcode")) {
                c.body.remove(key);
            }
            if (c.body.has("new_password")) {
                c.body.add("password", c.body.remove("new_password"));
            }
            merge(c.body, account);
            return ok();
        }
        return merge(view(account), ok());
    }

    private static JsonObject newAccount(JsonObject b) {
        JsonObject account = new JsonObject();
        merge(b, account);
        for (String key : List.of("error_id", "sid", "vcode", "secret", "access_token", "devicename", "devicetime")) {
            account.remove(key);
        }
        account.addProperty("uid", String.valueOf(nextUid++));
        accounts.put(str(account, "uid"), account);
        return account;
    }

    /**
     * Logs the account in: records the phone of this login and hands out a token. An account
     * scheduled for deletion says how many seconds it has left, or is gone once they ran out.
     */
    private static JsonObject login(JsonObject account, JsonObject b) {
        if (b.has("devicename")) {
            account.add("devicename", b.get("devicename"));
            account.add("devicetime", b.get("devicetime"));
        }
        JsonObject answer = merge(token(str(account, "uid")), merge(view(account), ok()));
        Long deleteAt = deletions.get(str(account, "uid"));
        if (deleteAt != null) {
            answer.addProperty("account_expired_time", Math.max(1, (deleteAt - System.currentTimeMillis()) / 1000));
        }
        return answer;
    }

    private static JsonObject token(String uid) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte x : bytes) {
            token.append(String.format("%02x", x));
        }
        tokens.put(token.toString(), uid);
        long now = System.currentTimeMillis() / 1000;
        return ok("access_token", token.toString(), "access_expired_at", now + WEEK_SECONDS,
                "access_expired_time", WEEK_SECONDS);
    }

    /** The account of the e-mail, user name or phone of b, once accounts past their deletion are gone. */
    private static JsonObject find(JsonObject b) {
        for (Map.Entry<String, Long> deletion : new ArrayList<>(deletions.entrySet())) {
            if (deletion.getValue() <= System.currentTimeMillis()) {
                String uid = deletion.getKey();
                deletions.remove(uid);
                accounts.remove(uid);
                tokens.values().removeIf(uid::equals);
                owners.values().removeIf(uid::equals);
            }
        }
        String name = name(b);
        for (JsonObject account : accounts.values()) {
            for (String key : List.of("email", "username", "phone")) {
                if (!name.isEmpty() && name.equalsIgnoreCase(str(account, key))) {
                    return account;
                }
            }
        }
        return null;
    }

    private static String name(JsonObject b) {
        for (String key : List.of("email", "username", "phone")) {
            if (!str(b, key).isEmpty()) {
                return str(b, key);
            }
        }
        return "";
    }

    private static JsonObject view(JsonObject account) {
        JsonObject view = account.deepCopy();
        view.remove("password");
        return view;
    }

    private static boolean codeMatches(JsonObject b, String to) {
        String[] code = codes.get(str(b, "sid"));
        return code != null && code[1].equals(str(b, "vcode")) && code[0].equalsIgnoreCase(to);
    }

    /** Sends (prints) a code, checks one against its sid, or drops it. */
    private static JsonObject vcs(Call c) {
        String sid = c.seg(1);
        if (c.verb.equals("DELETE")) {
            codes.remove(sid);
            return ok();
        }
        if (!sid.isEmpty()) {
            String[] code = codes.get(sid);
            return code != null && code[1].equals(str(c.body, "vcode")) ? ok() : error(5);
        }
        String to = str(c.body, "to");
        if (to.isEmpty()) {
            return error(2);
        }
        sid = newCode(to);
        return ok("sid", sid, "to", to, "type", c.body.has("type") ? c.body.get("type").getAsInt() : 0);
    }

    /** Makes a 6-digit code for to and prints it, as a mail to that address would carry it. */
    private static String newCode(String to) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        String sid = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        codes.put(sid, new String[]{to, code});
        System.out.println("[cloud] verification code for " + to + ": " + code);
        return sid;
    }

    private static JsonElement device(Call c) {
        String id = c.seg(1);
        String sub = c.seg(2);
        if (id.isEmpty() && sub.isEmpty()) {
            List<JsonObject> mine = new ArrayList<>();
            owners.forEach((device, uid) -> {
                if (uid.equals(c.uid)) {
                    mine.add(devices.get(device));
                }
            });
            return ok("devices", array(mine));
        }
        String owner = owners.get(id);
        switch (sub) {
            case "":
                if (c.verb.equals("GET")) {
                    return devices.containsKey(id) ? merge(devices.get(id), ok()) : error(6);
                } else if (c.verb.equals("DELETE")) {
                    if (owner != null && !owner.equals(c.uid)) {
                        return error(11);
                    }
                    owners.remove(id);
                    return ok();
                }
                if (c.verb.equals("POST")) {
                    // add or bind: a band bound to another account stays with it
                    if (owner != null && !owner.equals(c.uid)) {
                        return error(11);
                    }
                    owners.put(id, c.uid);
                }
                storeDevice(id, c.body);
                return ok();
            case "registered":
                return ok("registered", owner != null, "isme", c.uid.equals(owner));
            case "master":
                storeDevice(id, c.body);
                return ok();
            case "force":
                owners.remove(id);
                return ok();
            case "settings": {
                JsonObject settings = object("settings/" + id, "device_id", id);
                if (c.verb.equals("PUT")) {
                    merge(c.body, settings);
                    return ok();
                }
                return merge(settings, ok());
            }
            case "location":
                return ok("device_id", id);
            default: {
                // contacts, agendas and fences of a kid watch
                Map<String, JsonObject> items = list("device/" + id + "/" + sub);
                String key = sub.replaceAll("s$", "") + "_id";
                if (c.verb.equals("GET")) {
                    return ok(sub, array(items.values()));
                } else if (c.verb.equals("DELETE")) {
                    items.remove(c.seg(3));
                } else {
                    String itemId = c.seg(3).isEmpty() ? String.valueOf(items.size() + 1) : c.seg(3);
                    c.body.remove("error_id");
                    c.body.addProperty(key, itemId);
                    c.body.addProperty("device_id", id);
                    items.put(itemId, c.body);
                }
                return ok();
            }
        }
    }

    private static void storeDevice(String id, JsonObject body) {
        JsonObject device = devices.computeIfAbsent(id, k -> new JsonObject());
        body.remove("error_id");
        merge(body, device);
        device.addProperty("device_id", id);
    }

    private static JsonElement data(String resource, Call c) {
        String key = DATA.get(resource)[1];
        List<JsonObject> stored = records.computeIfAbsent(resource + "/" + c.uid, k -> new ArrayList<>());
        String device = c.seg(1);
        if (c.verb.equals("GET")) {
            return getData(resource, c);
        } else if (c.verb.equals("DELETE")) {
            List<Long> times = new ArrayList<>();
            if (c.body.has("delete_check_times")) {
                c.body.getAsJsonArray("delete_check_times").forEach(t -> times.add(t.getAsLong()));
            }
            long start = num(c.body, "start_time");
            long end = num(c.body, "end_time");
            if (resource.equals("activity")) {
                // epoch seconds here, hours of the records
                start = Long.parseLong(stamp(start, "yyyyMMddHH"));
                end = Long.parseLong(stamp(end, "yyyyMMddHH"));
            }
            long from = start;
            long to = end;
            stored.removeIf(r -> (device.isEmpty() || device.equals(str(r, "device_id")))
                    && (times.isEmpty() ? inRange(resource, r, from, to) : times.contains(num(r, key))));
            return ok();
        } else if (c.seg(2).equals("modifytime")) {
            // the bed and wake time set on the night of that date
            for (JsonObject r : stored) {
                if (num(r, "date") == num(c.body, "date") && (device.isEmpty() || device.equals(str(r, "device_id")))) {
                    r.add("start_time_adjust", c.body.get("start_time_adjust"));
                    r.add("end_time_adjust", c.body.get("end_time_adjust"));
                }
            }
            return ok();
        }
        if (c.body.has(DATA.get(resource)[0])) {
            for (JsonElement e : c.body.getAsJsonArray(DATA.get(resource)[0])) {
                JsonObject r = e.getAsJsonObject();
                if (str(r, "device_id").isEmpty()) {
                    r.addProperty("device_id", device);
                }
                if (str(r, "user_id").isEmpty()) {
                    r.addProperty("user_id", c.uid);
                }
                stored.removeIf(old -> num(old, key) == num(r, key) && str(old, "device_id").equals(str(r, "device_id")));
                stored.add(r);
            }
        }
        return ok();
    }

    /**
     * One page of the records in [start_time, end_time]: total counts the records from this page
     * on, and new_page_token is where the next page starts.
     */
    private static JsonElement getData(String resource, Call c) {
        String key = DATA.get(resource)[1];
        String device = c.seg(1);
        long start = parse(c.query.get("start_time"), 0);
        long end = parse(c.query.get("end_time"), 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : records.getOrDefault(resource + "/" + c.uid, List.of())) {
            if ((device.isEmpty() || device.equals(str(r, "device_id"))) && inRange(resource, r, start, end == 0 ? Long.MAX_VALUE : end)) {
                found.add(r);
            }
        }
        found.sort(Comparator.comparingLong(r -> num(r, key)));
        int from = (int) Math.min(parse(c.query.get("page_token"), 0), found.size());
        int size = (int) parse(c.query.get("page_size"), 100);
        int to = Math.min(found.size(), from + (size > 0 ? size : 100));
        return ok(DATA.get(resource)[0], array(found.subList(from, to)), "total", found.size() - from,
                "page_token", String.valueOf(from), "new_page_token", to < found.size() ? String.valueOf(to) : "");
    }

    /** The record key compared with the bounds as the app sends both (sleep: yyyyMMddHHmm). */
    private static boolean inRange(String resource, JsonObject r, long start, long end) {
        long value = num(r, DATA.get(resource)[1]);
        return value >= start && value <= end;
    }

    private static JsonObject fs(Call c) {
        if (c.seg(2).equals("locations")) {
            return ok("device_id", c.seg(1), "start", parse(c.query.get("start"), 0), "end", parse(c.query.get("end"), 0));
        }
        if (c.verb.equals("DELETE")) {
            files.remove(c.seg(1));
            return ok("fid", c.seg(1));
        }
        // multipart/form-data: the bytes of the one part, between its head and the closing boundary
        String type = c.ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(c.raw, StandardCharsets.ISO_8859_1);
        int from = body.indexOf("\r\n\r\n") + 4;
        int to = body.indexOf(boundary, from);
        String fid = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        files.put(fid, body.substring(from, to).getBytes(StandardCharsets.ISO_8859_1));
        return ok("fid", fid, "type", c.query.getOrDefault("type", "image"));
    }

    /**
     * privacy/users/{uid}/verify, delete and reactivate; null answers HTTP 500 (bad account,
     * password or code).
     */
    private static JsonObject privacy(Call c) {
        JsonObject b = c.body;
        String uid = c.seg(2);
        String token = c.ex.getRequestHeaders().getFirst("Authorization");
        JsonObject account = accounts.get(uid);
        if (account == null || !uid.equals(tokens.get(token != null ? token : str(b, "access_token")))) {
            return c.seg(3).equals("reactivate") ? error(10) : null;
        }
        switch (c.seg(3)) {
            case "verify":
                if (str(b, "email").isEmpty()
                        || !str(account, "email").isEmpty() && !str(account, "email").equalsIgnoreCase(str(b, "email"))
                        || !str(b, "password").isEmpty() && !str(b, "password").equals(str(account, "password"))) {
                    return null;
                }
                return ok("sid", newCode(str(b, "email")));
            case "delete": {
                String[] code = codes.get(str(b, "sid"));
                if (code == null || !code[1].equals(str(b, "code"))) {
                    return null;
                }
                codes.remove(str(b, "sid"));
                deletions.put(uid, System.currentTimeMillis()
                        + 1000 * Long.getLong("stubs.cloud.delete.seconds", WEEK_SECONDS));
                return ok();
            }
            case "reactivate":
                deletions.remove(uid);
                return ok();
            default:
                return error(1);
        }
    }

    private static JsonObject object(String path, String idKey, String id) {
        return objects.computeIfAbsent(path, k -> {
            JsonObject o = new JsonObject();
            o.addProperty(idKey, id);
            return o;
        });
    }

    private static Map<String, JsonObject> list(String path) {
        return lists.computeIfAbsent(path, k -> new LinkedHashMap<>());
    }

    /** {error_id: 0} with the given key, value pairs. */
    private static JsonObject ok(Object... pairs) {
        JsonObject o = new JsonObject();
        o.addProperty("error_id", 0);
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private static JsonObject error(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("error_id", id);
        o.addProperty("error_msg", "error " + id);
        return o;
    }

    /** Copies every field of src but error_id into dst. */
    private static JsonObject merge(JsonObject src, JsonObject dst) {
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            if (!e.getKey().equals("error_id")) {
                dst.add(e.getKey(), e.getValue());
            }
        }
        return dst;
    }

    private static JsonArray array(Iterable<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static long parse(String value, long otherwise) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException | NullPointerException e) {
            return otherwise;
        }
    }

    private static String stamp(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }
}
