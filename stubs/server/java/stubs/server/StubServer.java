// A stand-in for the app's backend server (the real one can't be had): a small in-memory server on
// loopback that serves the endpoints the app calls under /ixrevo/api/v1.0/ and nothing else.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's backend server. Users and everything they upload are kept in memory;
 * every answer is built from what is held. Start with {@link #start(int)} or {@code main(port)}.
 */
public class StubServer {

    public static final String BASE = "/ixrevo/api/v1.0/";
    /** Error codes the app's NetworkSenderBase knows. */
    static final String EX_NOT_FOUND = "EX013", EX_AUTH = "EX017", EX_DENIED = "EX018",
            EX_CODE = "EX021", EX_INVALID_TOKEN = "EX022", EX_TOKEN_EXPIRED = "EX035";

    /** One user and the data the app sent for it. Lists are safe to read while the app writes. */
    public static class User {
        public final long uid;
        public final String phone;
        public volatile String accessUser, accessKey, idToken, accessToken, refreshToken, fcmToken;
        public volatile long tokenExpiry;
        public volatile Boolean consent;
        public final JsonObject profile = new JsonObject();            // goal, age, gender, hand
        public final JsonObject conf = new JsonObject();               // AppConfigurationDTO
        public final JsonObject serf = new JsonObject();               // SERFConfigDTO
        public final JsonObject heartbeatConfig = new JsonObject();    // HeartbeatConfigDTO
        public volatile int externalGoal = -1, required = 100;
        public final List<JsonObject> sessions = new CopyOnWriteArrayList<>();
        public final List<byte[]> sensorZips = new CopyOnWriteArrayList<>();
        public final List<JsonObject> events = new CopyOnWriteArrayList<>();
        public final List<JsonObject> heartbeats = new CopyOnWriteArrayList<>();
        public final List<JsonObject> locations = new CopyOnWriteArrayList<>();
        public final List<JsonObject> consents = new CopyOnWriteArrayList<>();
        public final List<JsonObject> bandUpdates = new CopyOnWriteArrayList<>();
        public final List<JsonObject> configRequests = new CopyOnWriteArrayList<>();
        /** Uploaded log zips keyed "phone/<file name>" or "wear/<file name>". */
        public final Map<String, byte[]> logs = new ConcurrentHashMap<>();

        User(long uid, String phone) {
            this.uid = uid;
            this.phone = phone;
            conf.addProperty("log", true);
            conf.addProperty("sendpds", false);
            conf.addProperty("afterCigQuestionEn", false);
            conf.addProperty("afterCigQuestionState", false);
            conf.addProperty("logToFile", true);
            conf.addProperty("logButton", false);
            conf.addProperty("sendLogFile", false);
            conf.addProperty("sendWearLogFile", false);
            for (String k : new String[]{"emotional", "rational", "financial", "social"}) serf.addProperty(k, 1);
            for (String k : new String[]{"tod", "location", "cigPercentage", "dailyTip"}) serf.addProperty(k, true);
            serf.addProperty("calendar", false);
            serf.addProperty("userType", "patient");
            serf.addProperty("acmnum", 0);
            serf.addProperty("acm", false);
            serf.addProperty("acmtext", "");
            heartbeatConfig.addProperty("hboffset", 0);
            heartbeatConfig.addProperty("hbreport", 60);
            heartbeatConfig.addProperty("numSamp", 10);
            heartbeatConfig.addProperty("threshold", 0.5);
        }
    }

    /** A refused request: HTTP status plus the RestfulError exceptionCode. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        Fail(int status, String code) {
            super(code);
            this.status = status;
            this.code = code;
        }
    }

    interface Handler {
        Object handle(HttpExchange ex, User user, Matcher m, byte[] body) throws IOException;
    }

    static class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> pendingCodes = new ConcurrentHashMap<>(); // phone -> code
    private final Map<String, byte[]> firmware = new ConcurrentHashMap<>();    // hand -> bytes
    private final Map<String, String> firmwareVersion = new ConcurrentHashMap<>();
    private final List<String[]> tips = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private long nextUid = 1000;
    private volatile long tokenTtlMs = 3600_000L;
    private volatile String lastSmsText, lastSmsCode;
    private HttpServer server;

    public StubServer() {
        tips.add(new String[]{"Drink water", "A glass of water helps a craving pass."});
        tips.add(new String[]{"Take a walk", "Ten minutes outside can replace a cigarette break."});
        tips.add(new String[]{"Count the savings", "Put the money of each skipped pack aside."});
        tips.add(new String[]{"Delay", "When a craving comes, wait five minutes before deciding."});
        for (String hand : new String[]{"LEFT", "RIGHT"})  // the app stores the download as ota.zip
            setFirmware(hand, "1.0.1", zip("firmware.bin", ("band firmware " + hand + " 1.0.1").getBytes(StandardCharsets.UTF_8)));

        String uid = "(\\d+)";
        routes.add(new Route("POST", "user/register", false, this::register));
        routes.add(new Route("POST", "user/verify", false, this::verify));
        routes.add(new Route("POST", "security/login", false, this::login));
        routes.add(new Route("POST", "security/refresh", false, this::refresh));
        routes.add(new Route("POST", "user/" + uid + "/config", true, this::configData));
        routes.add(new Route("PATCH", "user/" + uid, true, (x, u, m, b) -> {
            json(b).entrySet().forEach(e -> u.profile.add(e.getKey(), e.getValue()));
            return null;
        }));
        routes.add(new Route("POST", "user/" + uid + "/event", true, (x, u, m, b) -> add(u.events, b)));
        routes.add(new Route("POST", "user/" + uid + "/token", true, (x, u, m, b) -> {
            JsonElement t = json(b).get("phoneToken");
            u.fcmToken = t == null || t.isJsonNull() ? null : t.getAsString();
            return null;
        }));
        routes.add(new Route("POST", "user/" + uid + "/location", true, (x, u, m, b) -> add(u.locations, b)));
        routes.add(new Route("POST", "user/" + uid + "/heartbeat", true, (x, u, m, b) -> add(u.heartbeats, b)));
        routes.add(new Route("POST", "user/" + uid + "/consent", true, (x, u, m, b) -> {
            JsonObject o = json(b);
            u.consents.add(o);
            u.consent = o.has("agree") && !o.get("agree").isJsonNull() ? o.get("agree").getAsBoolean() : null;
            return null;
        }));
        routes.add(new Route("GET", "user/" + uid + "/dailytips", true, this::dailyTips));
        routes.add(new Route("DELETE", "user/" + uid + "/personaldata", true, (x, u, m, b) -> {
            users.remove(u.uid);
            System.out.println("[stub-server] removed user " + u.uid + " and all its data");
            return null;
        }));
        routes.add(new Route("POST", "session/user/" + uid, true, (x, u, m, b) -> add(u.sessions, b)));
        routes.add(new Route("POST", "session/user/" + uid + "/data", true, (x, u, m, b) -> {
            u.sensorZips.add(multipart(x, b).values().iterator().next());
            return null;
        }));
        routes.add(new Route("GET", "session/user/" + uid + "/smokinghistory", true, (x, u, m, b) -> {
            JsonArray times = new JsonArray();
            for (Date d : smokedTimes(u).values()) times.add(ISO8601Utils.format(d, true));
            JsonObject o = new JsonObject();
            o.add("cigTimestamps", times);
            return o;
        }));
        routes.add(new Route("POST", "log/user/" + uid + "/(phone|wear)", true, (x, u, m, b) -> {
            multipart(x, b).forEach((name, bytes) -> u.logs.put(m.group(2) + "/" + name, bytes));
            return null;
        }));
        routes.add(new Route("POST", "config/algo/" + uid + "/download", true, (x, u, m, b) -> {
            JsonObject o = new JsonObject();
            o.addProperty("configuration", gson.toJson(algoConfig(u)));
            return o;
        }));
        routes.add(new Route("GET", "band/" + uid + "/version/latest", true, (x, u, m, b) -> {
            String hand = hand(query(x, "handVersion"));
            JsonObject o = new JsonObject();
            o.addProperty("latestBandFirmwareVersion", firmwareVersion.get(hand));
            o.addProperty("fileCheckSum", md5(firmware.get(hand)));
            return o;
        }));
        routes.add(new Route("POST", "band/" + uid + "/download", true, (x, u, m, b) -> {
            JsonElement h = json(b).get("handVersion");
            return firmware.get(hand(h == null || h.isJsonNull() ? null : h.getAsString()));
        }));
        routes.add(new Route("PATCH", "band/" + uid + "/update", true, (x, u, m, b) -> add(u.bandUpdates, b)));
    }

    // ---- lifecycle -------------------------------------------------------------------------

    /** Starts on 127.0.0.1 at the given port (0 = any free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::serve);
        server.start();
        System.out.println("[stub-server] listening on " + baseUrl());
        return port();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The URL the app's Custom environment stores for this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + BASE;
    }

    public static void main(String[] args) throws IOException {
        new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    // ---- accessors for tests and the start ---------------------------------------------------

    public String lastSmsText() {
        return lastSmsText;
    }

    public String lastSmsCode() {
        return lastSmsCode;
    }

    public User user(long uid) {
        return users.get(uid);
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    /** A user the server already holds (signed up on an earlier phone): verifying this phone signs in as it. */
    public synchronized User addUser(String phone) {
        User u = new User(nextUid++, phone);
        users.put(u.uid, u);
        return u;
    }

    public Collection<User> users() {
        return users.values();
    }

    /** Makes the user's current tokens stale, as the passing of time would. */
    public void expireTokens(long uid) {
        User u = users.get(uid);
        if (u != null) u.tokenExpiry = 0;
    }

    public void setTokenTtlMs(long ms) {
        tokenTtlMs = ms;
    }

    public void setFirmware(String hand, String version, byte[] bytes) {
        firmwareVersion.put(hand, version);
        firmware.put(hand, bytes);
    }

    /** Times of the cigarettes the user's stored sessions hold (see smokinghistory). */
    public List<Date> smokingHistory(long uid) {
        return new ArrayList<>(smokedTimes(users.get(uid)).values());
    }

    /** The entries of a zip, e.g. a stored sensor-data upload ("somatixdata.txt"). */
    public static Map<String, byte[]> unzip(byte[] zip) throws IOException {
        Map<String, byte[]> out = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) out.put(e.getName(), readAll(in));
        }
        return out;
    }

    static byte[] zip(String name, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(content);
            z.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath().substring(BASE.length());
            Route found = null;
            Matcher m = null;
            boolean pathKnown = false;
            for (Route r : routes) {
                Matcher rm = r.path.matcher(path);
                if (!rm.matches()) continue;
                pathKnown = true;
                if (r.method.equals(ex.getRequestMethod())) {
                    found = r;
                    m = rm;
                    break;
                }
            }
            if (found == null) {
                send(ex, pathKnown ? 405 : 404, null, null);
                return;
            }
            User user = found.auth ? authorize(ex, Long.parseLong(m.group(1))) : null;
            Object res = found.handler.handle(ex, user, m, body);
            System.out.println("[stub-server] " + ex.getRequestMethod() + " " + path + " -> ok");
            if (res == null) send(ex, 204, null, null);
            else if (res instanceof byte[]) send(ex, 200, "application/octet-stream", (byte[]) res);
            else send(ex, 200, "application/json", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
        } catch (Fail f) {
            System.out.println("[stub-server] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath()
                    + " -> " + f.status + " " + f.code);
            JsonObject err = new JsonObject();
            err.addProperty("httpStatus", String.valueOf(f.status));
            err.addProperty("exceptionCode", f.code);
            send(ex, f.status, "application/json", gson.toJson(err).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            System.out.println("[stub-server] bad request " + ex.getRequestURI() + ": " + e);
            send(ex, 400, null, null);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Checks "Bearer <idToken>" against the path's user. */
    private User authorize(HttpExchange ex, long uid) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        String token = h != null && h.startsWith("Bearer ") ? h.substring(7) : null;
        User owner = null;
        for (User u : users.values()) if (token != null && token.equals(u.idToken)) owner = u;
        if (owner == null) throw new Fail(401, EX_INVALID_TOKEN);
        if (System.currentTimeMillis() > owner.tokenExpiry) throw new Fail(401, EX_TOKEN_EXPIRED);
        if (owner.uid != uid) throw new Fail(403, EX_DENIED);
        return owner;
    }

    // ---- registration and security -------------------------------------------------------------

    private Object register(HttpExchange ex, User none, Matcher m, byte[] body) {
        String phone = str(json(body), "phoneNum");
        if (phone == null || !phone.matches("\\+?\\d{7,15}")) throw new Fail(403, EX_DENIED);
        String code = String.format("%04d", random.nextInt(10000));
        pendingCodes.put(phone, code);
        lastSmsCode = code;
        lastSmsText = "Your SmokeBeat code: " + code;
        System.out.println("[stub-server] SMS to " + phone + " >> " + lastSmsText);
        return null;
    }

    private Object verify(HttpExchange ex, User none, Matcher m, byte[] body) {
        JsonObject req = json(body);
        String phone = str(req, "phoneNum");
        String expected = phone == null ? null : pendingCodes.get(phone);
        if (expected == null) throw new Fail(404, EX_NOT_FOUND);
        if (!expected.equals(str(req, "verificationCode"))) throw new Fail(401, EX_CODE);
        pendingCodes.remove(phone);
        User u = userByPhone(phone);
        if (u == null) u = addUser(phone);
        if (req.has("deviceInfo")) u.profile.add("deviceInfo", req.get("deviceInfo"));
        u.accessUser = "user-" + u.uid + "-" + hex(4);
        u.accessKey = hex(16);
        JsonObject res = new JsonObject();
        res.add("tokens", issueTokens(u, null));
        res.addProperty("generatedAccessUser", u.accessUser);
        res.addProperty("generatedAccessKey", u.accessKey);
        res.addProperty("uid", u.uid);
        return res;
    }

    private Object login(HttpExchange ex, User none, Matcher m, byte[] body) {
        JsonObject req = json(body);
        String name = str(req, "username"), key = str(req, "password");
        for (User u : users.values())
            if (u.accessUser != null && u.accessUser.equals(name) && u.accessKey.equals(key)) return issueTokens(u, null);
        throw new Fail(401, EX_AUTH);
    }

    private Object refresh(HttpExchange ex, User none, Matcher m, byte[] body) {
        String rt = str(json(body), "refreshToken");
        for (User u : users.values()) if (rt != null && rt.equals(u.refreshToken)) return issueTokens(u, rt);
        throw new Fail(401, EX_INVALID_TOKEN);
    }

    /** New id/access tokens (the old ones stop working); keeps the refresh token when given. */
    private JsonObject issueTokens(User u, String refreshToken) {
        u.idToken = hex(24);
        u.accessToken = hex(24);
        u.refreshToken = refreshToken != null ? refreshToken : hex(24);
        u.tokenExpiry = System.currentTimeMillis() + tokenTtlMs;
        JsonObject t = new JsonObject();
        t.addProperty("accessToken", u.accessToken);
        t.addProperty("idToken", u.idToken);
        t.addProperty("refreshToken", u.refreshToken);
        return t;
    }

    // ---- configuration ---------------------------------------------------------------------------

    private Object configData(HttpExchange ex, User u, Matcher m, byte[] body) {
        u.configRequests.add(json(body));
        JsonObject o = new JsonObject();
        o.add("conf", u.conf);
        o.add("serfConfiguration", u.serf);
        JsonArray locs = new JsonArray();
        u.locations.forEach(locs::add);
        o.add("locations", locs);
        o.add("workHome", workHome(u));
        o.addProperty("externalGoal", u.externalGoal);
        o.addProperty("required", u.required);
        o.add("heartbeatConfig", u.heartbeatConfig);
        return o;
    }

    private Object dailyTips(HttpExchange ex, User u, Matcher m, byte[] body) {
        JsonArray list = new JsonArray();
        for (String[] t : tips) {
            JsonObject tip = new JsonObject();
            tip.addProperty("title", t[0]);
            tip.addProperty("description", t[1]);
            list.add(tip);
        }
        JsonObject o = new JsonObject();
        o.add("tips", list);
        return o;
    }

    /** The algorithm configuration for the user's hand. */
    private JsonObject algoConfig(User u) {
        String hand = u.profile.has("hand") ? u.profile.get("hand").getAsString() : "RIGHT";
        JsonObject c = new JsonObject();
        c.addProperty("cfgName", "smokebeat_" + hand.toLowerCase() + "_v1");
        c.addProperty("hand", hand);
        c.addProperty("puffThreshold", 0.6);
        c.addProperty("minPuffs", 3);
        return c;
    }

    /**
     * Counts the user's cigarettes by place: home is the ~100 m cell smoked in most at night
     * (20:00-07:00 local), work the other cell smoked in most on weekday office hours (09-17);
     * positioned cigarettes elsewhere in rush hours (07-09, 17-19) are commuting, the rest other.
     */
    private JsonObject workHome(User u) {
        Map<JsonObject, Date> smoked = new LinkedHashMap<>();
        Map<String, JsonObject> firstByKey = new HashMap<>();  // where and when it was detected
        for (JsonObject s : u.sessions) firstByKey.putIfAbsent(key(s), s);
        smokedTimes(u).forEach((k, d) -> smoked.put(firstByKey.get(k), d));
        Map<String, Integer> night = new HashMap<>(), office = new HashMap<>();
        for (Map.Entry<JsonObject, Date> e : smoked.entrySet()) {
            String cell = cell(e.getKey());
            Calendar c = local(e.getKey(), e.getValue());
            int h = c.get(Calendar.HOUR_OF_DAY), day = c.get(Calendar.DAY_OF_WEEK);
            if (cell == null) continue;
            if (h >= 20 || h < 7) night.merge(cell, 1, Integer::sum);
            else if (h >= 9 && h < 17 && day != Calendar.SATURDAY && day != Calendar.SUNDAY) office.merge(cell, 1, Integer::sum);
        }
        String home = top(night, null), work = top(office, home);
        int w = 0, ho = 0, co = 0, ot = 0;
        for (Map.Entry<JsonObject, Date> e : smoked.entrySet()) {
            String cell = cell(e.getKey());
            int h = local(e.getKey(), e.getValue()).get(Calendar.HOUR_OF_DAY);
            if (cell != null && cell.equals(home)) ho++;
            else if (cell != null && cell.equals(work)) w++;
            else if (cell != null && (h >= 7 && h < 9 || h >= 17 && h < 19)) co++;
            else ot++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("work", w);
        o.addProperty("home", ho);
        o.addProperty("other", ot);
        o.addProperty("commuting", co);
        return o;
    }

    private static String top(Map<String, Integer> counts, String except) {
        String best = null;
        for (Map.Entry<String, Integer> e : counts.entrySet())
            if (!e.getKey().equals(except) && (best == null || e.getValue() > counts.get(best))) best = e.getKey();
        return best;
    }

    private static String cell(JsonObject s) {
        Double lat = num(s, "posLat"), lon = num(s, "posLong");
        if (lat == null || lon == null || lat == 0 && lon == 0) return null;
        return Math.round(lat * 1000) + ":" + Math.round(lon * 1000);
    }

    private static Calendar local(JsonObject s, Date d) {
        Calendar c = Calendar.getInstance(zone(s));
        c.setTime(d);
        return c;
    }

    /** The phone's zone the session names ("+0200"), else UTC. */
    private static TimeZone zone(JsonObject s) {
        String tz = str(s, "timezone");
        return TimeZone.getTimeZone(tz != null && tz.matches("[+-]\\d{4}")
                ? "GMT" + tz.substring(0, 3) + ":" + tz.substring(3) : "UTC");
    }

    // ---- sessions --------------------------------------------------------------------------------

    /**
     * Sessions of one cigarette share curTime (its id). Cigarette id -> its time, for cigarettes
     * whose final status (the latest session's) is smoked: s, ps or sbdn.
     */
    private static Map<String, Date> smokedTimes(User u) {
        Map<String, Date> first = new LinkedHashMap<>();
        for (JsonObject s : u.sessions) {
            Date d = when(s);
            if (d != null) first.putIfAbsent(key(s), d);
        }
        Map<String, JsonObject> last = new HashMap<>();  // the latest session holds the final status
        for (JsonObject s : u.sessions) last.put(key(s), s);
        first.keySet().removeIf(k -> {
            String st = str(last.get(k), "status");
            return !("s".equals(st) || "ps".equals(st) || "sbdn".equals(st));
        });
        return first;
    }

    private static String key(JsonObject s) {
        String k = str(s, "curTime");
        return k != null ? k : String.valueOf(str(s, "sessionTs"));
    }

    /** The cigarette's time: its id curTime ("yyyy-MM-dd HH:mm:ss.777", phone time), else sessionTs. */
    private static Date when(JsonObject s) {
        String ct = str(s, "curTime");
        if (ct != null && ct.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*")) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            f.setTimeZone(zone(s));
            Date d = f.parse(ct.substring(0, 19), new ParsePosition(0));
            if (d != null) return d;
        }
        return date(str(s, "sessionTs"));
    }

    private static Date date(String s) {
        if (s == null) return null;
        try {
            return s.matches("\\d+") ? new Date(Long.parseLong(s)) : ISO8601Utils.parse(s, new ParsePosition(0));
        } catch (Exception e) {
            return null;
        }
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private static Object add(List<JsonObject> list, byte[] body) {
        list.add(json(body));
        return null;
    }

    private static JsonObject json(byte[] body) {
        JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    private static Double num(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsDouble();
    }

    private static String hand(String h) {
        if (!"LEFT".equals(h) && !"RIGHT".equals(h)) throw new Fail(404, EX_NOT_FOUND);
        return h;
    }

    private static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getQuery();
        if (q != null) for (String p : q.split("&")) if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
        return null;
    }

    /** The file parts of a multipart/form-data body, by file name (or part name). */
    private static Map<String, byte[]> multipart(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!bm.find()) throw new Fail(400, EX_NOT_FOUND);
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            Matcher n = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher pn = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            String name = n.find() ? n.group(1) : pn.find() ? pn.group(1) : "part" + parts.size();
            byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))]; // minus CRLF before delim
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            parts.put(name, content);
            pos = next;
        }
        if (parts.isEmpty()) throw new Fail(400, EX_NOT_FOUND);
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
