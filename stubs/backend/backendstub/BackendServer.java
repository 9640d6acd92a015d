/*
 * Stand-in for the conference app's backend server, for local runs and tests. It is NOT the real
 * backend. It answers every call the app makes (see README.md) from the event in
 * stubs/backend/event.json. All user state (accounts, tokens, My Agenda, ratings, quiz and poll
 * answers, read notifications, contact messages) lives in memory and starts afresh at each start.
 * SMS (OTP) and mails (forgotten password) are printed on the console instead of being sent.
 * GET /images/<name>.png draws a small plain PNG, so the image URLs in the data always load.
 *
 * Run: java -cp <classes>:<android-all jar (for org.json)> backendstub.BackendServer [port]
 */
package backendstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class BackendServer {

    private static final String DATA_FILE = "stubs/backend/event.json";
    private static final String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss"; // always UTC
    private static final Set<String> PREFERENCE_TYPES = Set.of("general", "news", "agenda");
    private static final Set<String> NOTIFICATION_TYPES = Set.of("general", "agenda", "quiz", "poll", "weburl", "news");

    /** Calls that act for a user: they need a known `token` header. */
    private static final Set<String> USER_PATHS = Set.of(
            "user/details", "user/change_password", "user/update_notification_preference", "user/update_gcm_id",
            "event/my_agendas", "event/add_my_agenda", "event/remove_my_agenda", "event/sync_my_agendas",
            "event/rate_agenda", "event/rate_speaker", "event/contact_us",
            "notification/user_list", "notification/unread_count", "notification/read_unread",
            "notification/mandatory_user_list",
            "quiz/quiz_questions", "quiz/submit_quiz", "poll/questions", "poll/submit");

    /** One account and everything the server remembers for it. */
    private static final class User {
        final String id, name, email, mobile, designation;
        String password, deviceId = "";
        final Map<String, String> flags = new HashMap<>(Map.of("general", "1", "news", "1", "agenda", "1"));
        final Set<String> myAgenda = new LinkedHashSet<>();
        final Map<String, String> agendaRatings = new HashMap<>(), speakerRatings = new HashMap<>();
        final Set<String> readNotifications = new HashSet<>();
        final Map<String, JSONArray> quizAnswers = new HashMap<>(), pollAnswers = new HashMap<>();

        User(String id, String name, String email, String password, String mobile, String designation) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.password = password;
            this.mobile = mobile;
            this.designation = designation;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final JSONObject event;
    private final String eventId;
    private volatile String latestVersion;
    private final Map<String, JSONObject> sessions = new LinkedHashMap<>(), speakers = new LinkedHashMap<>(),
            quizzes = new LinkedHashMap<>(), polls = new LinkedHashMap<>(), news = new LinkedHashMap<>(),
            notifications = new LinkedHashMap<>();
    private final Map<String, User> usersByEmail = new LinkedHashMap<>(), usersByToken = new HashMap<>();
    private final Map<String, String> otpByMobile = new HashMap<>();
    private final List<JSONObject> contactMessages = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int lastUserId;

    private BackendServer(int port) throws IOException, JSONException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://localhost:" + http.getAddress().getPort() + "/";
        event = new JSONObject(Files.readString(Path.of(DATA_FILE)).replace("{base}", base));
        eventId = event.getString("event_id");
        latestVersion = event.getString("latest_version");
        JSONArray days = event.getJSONArray("agenda");
        for (int d = 0; d < days.length(); d++) {
            JSONObject day = days.getJSONObject(d);
            JSONArray items = day.getJSONArray("agenda_items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject s = items.getJSONObject(i);
                s.put("date", s.optString("date", day.getString("agenda_date")));
                sessions.put(s.getString("id"), s);
            }
        }
        index("speakers", speakers);
        index("quizzes", quizzes);
        index("polls", polls);
        index("news", news);
        index("notifications", notifications);
        JSONArray users = event.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            addUser(new User(u.getString("id"), u.getString("name"), u.getString("email").toLowerCase(),
                    u.getString("password"), u.getString("mobile_no"), u.optString("designation")));
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    // ---------------------------------------------------------------------------- public surface

    /** Loads stubs/backend/event.json (relative to the working directory) and listens on localhost:port. */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            log("stand-in backend for event " + server.eventId + " listening on http://localhost:"
                    + server.http.getAddress().getPort() + "/ (data " + DATA_FILE + ")");
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("backend stand-in could not start", e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad " + DATA_FILE + ": " + e.getMessage(), e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The OTP last sent to this mobile number (as the SMS gateway would have), or null. */
    public synchronized String otpFor(String mobile) {
        return otpByMobile.get(digits(mobile));
    }

    /** The comments of the contact-us messages kept so far, oldest first (no app call reads them back). */
    public synchronized List<String> contactComments() {
        List<String> comments = new ArrayList<>();
        for (JSONObject m : contactMessages) comments.add(m.optString("comment"));
        return comments;
    }

    /** The version user/get_latest_app_version reports (the app compares it part by part). */
    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            if (path.startsWith("images/")) {
                serveImage(ex, path);
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            String token = String.valueOf(ex.getRequestHeaders().getFirst("token")).trim();
            JSONObject reply;
            try {
                parseForm(body, params);
                reply = handle(ex.getRequestMethod(), path, params, ex.getRequestHeaders().getFirst("event_id"), token);
            } catch (JSONException e) {
                reply = fail("Bad request: " + e.getMessage());
                log(ex.getRequestMethod() + " " + path + " -> status 0 " + reply.optString("msg"));
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            log("error: " + e);
            send(ex, 200, "application/json; charset=utf-8",
                    "{\"status\":\"0\",\"msg\":\"Server error\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    /** A plain PNG in a colour derived from the name, so every image URL in the data loads. */
    private static void serveImage(HttpExchange ex, String path) throws IOException {
        String name = path.substring("images/".length());
        if (!name.matches("[A-Za-z0-9_-]+\\.png")) {
            log(ex.getRequestMethod() + " " + path + " -> 404");
            send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int h = name.hashCode();
        int rgb = (60 + (h & 0x7f)) << 16 | (60 + (h >> 7 & 0x7f)) << 8 | (60 + (h >> 14 & 0x7f));
        log(ex.getRequestMethod() + " " + path + " -> 200 image");
        send(ex, 200, "image/png", png(160, 120, rgb));
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] row = new byte[1 + 3 * width]; // leading 0 = filter type "none"
        for (int x = 0; x < width; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) z.write(row);
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, no interlace
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------------------- the API

    /** Answers one API call and logs it in one line. */
    private synchronized JSONObject handle(String method, String path, Map<String, String> p, String eventHeader,
                                           String token) throws JSONException {
        User u = usersByToken.get(token);
        JSONObject reply = eventId.equals(eventHeader) ? api(path, p, u) : fail("Unknown event id");
        Map<String, String> shown = new HashMap<>(p);
        shown.replaceAll((k, v) -> k.contains("password") ? "***" : v);
        log(method + " " + path + " " + shown + " user=" + (u == null ? "-" : u.email) + " -> status "
                + reply.optString("status") + " " + reply.optString("msg"));
        return reply;
    }

    private JSONObject api(String path, Map<String, String> p, User u) throws JSONException {
        if (u == null && (USER_PATHS.contains(path) || path.startsWith("users/push_notification/"))) {
            return fail("Your session has expired. Please login again");
        }
        if (path.startsWith("users/push_notification/")) return pushNotifications(u, path);
        switch (path) {
            // account
            case "user/login": return login(p);
            case "user/forgot_password": return forgotPassword(p);
            case "user/send_otp": return sendOtp(p);
            case "user/register": return register(p);
            case "user/change_password": return changePassword(u, p);
            case "user/update_notification_preference": return updatePreference(u, p);
            case "user/update_gcm_id": return updateDeviceId(u, p);
            case "user/details": return ok("User details", obj(
                    "name", u.name, "email", u.email, "mobile_no", u.mobile, "designation", u.designation,
                    "device_id", u.deviceId,
                    "general_notification_flag", u.flags.get("general"),
                    "news_notification_flag", u.flags.get("news"),
                    "agenda_notification_flag", u.flags.get("agenda")));
            case "user/get_latest_app_version": return obj("status", "1", "msg", "Latest version", "version", latestVersion);
            // agenda and people
            case "event/event_agenda": return ok("Event agenda", agendaDays(u, null));
            case "event/my_agendas": return ok("My agenda", agendaDays(u, u.myAgenda));
            case "event/agenda_detail": {
                JSONObject s = sessions.get(p.get("agenda_id"));
                return s == null ? fail("Session not found") : ok("Session details", agendaItem(s, u));
            }
            case "event/add_my_agenda": return addMyAgenda(u, p);
            case "event/remove_my_agenda": {
                String id = p.get("agenda_id");
                if (!sessions.containsKey(id)) return fail("Session not found");
                u.myAgenda.remove(id);
                return ok("Removed from My Agenda", null);
            }
            case "event/sync_my_agendas": return syncMyAgenda(u, p);
            case "event/rate_agenda": {
                String id = p.get("agenda_id");
                if (sessions.containsKey(id) && sessionId(id) == null) return fail("A break cannot be rated");
                return rate(u.agendaRatings, sessionId(id), p.get("rating"), "Session");
            }
            case "event/rate_speaker": return rate(u.speakerRatings, speakers.containsKey(p.get("speaker_id")) ? p.get("speaker_id") : null, p.get("rating"), "Speaker");
            case "event/get_all_tags": {
                JSONArray tags = new JSONArray();
                for (JSONObject t : list("tags")) tags.put(pick(t, "id", "name").put("event_id", eventId));
                return ok("Tags", tags);
            }
            case "event/event_speaker": {
                JSONArray all = new JSONArray();
                for (String id : speakers.keySet()) all.put(person(id));
                return ok("Speakers", all);
            }
            case "event/speaker_detail": return speakerDetail(u, p.get("speaker_id"));
            case "event/event_committee": return ok("Committee", pickAll("committee",
                    "id", "name", "profile", "mobile_no", "email", "image", "organisation"));
            case "event/event_exhibitor": {
                JSONArray all = new JSONArray();
                for (JSONObject e : list("exhibitors")) {
                    all.put(pick(e, "id", "name", "stall_no", "profile", "contact_person_name", "contact_person_designation",
                            "designation", "mobile_no", "email", "website", "icon", "image")
                            .put("products", copy(e.optJSONArray("products"))));
                }
                return ok("Exhibitors", all);
            }
            case "event/event_contacts": return ok("Contacts", pickAll("contacts",
                    "id", "name", "profile", "organisation", "mobile_no", "email", "image"));
            case "event/get_advertisements": {
                JSONArray ads = pickAll("advertisements", "id", "image", "display_time");
                return ads.length() == 0 ? fail("No advertisements") : ok("Advertisements", ads);
            }
            case "event/contact_us": {
                String comment = p.getOrDefault("comment", "").trim();
                if (comment.isEmpty()) return fail("Please enter your message");
                contactMessages.add(obj("user_id", u.id, "name", u.name, "email", u.email, "comment", comment, "time", now()));
                log("contact-us message #" + contactMessages.size() + " from " + u.email + ": " + comment);
                return ok("Thank you! Your message has been sent to the organisers.", null);
            }
            // news and notifications
            case "news/listing": {
                JSONArray all = new JSONArray();
                for (JSONObject n : news.values()) all.put(newsItem(n));
                return ok("News", all);
            }
            case "news/news_detail": {
                JSONObject n = news.get(p.get("news_id"));
                return n == null ? fail("News not found") : ok("News details", newsItem(n));
            }
            case "notification/user_list": return ok("Notifications", notificationList(u, null, 0, Integer.MAX_VALUE));
            case "notification/unread_count": return ok("Unread count", obj("total_unread", unreadCount(u)));
            case "notification/read_unread": {
                String id = p.get("notification_id");
                if (!notifications.containsKey(id)) return fail("Notification not found");
                u.readNotifications.add(id);
                return ok("Notification marked as read", obj("total_unread", unreadCount(u)));
            }
            case "notification/mandatory_user_list": {
                JSONArray list = new JSONArray();
                for (JSONObject n : notifications.values()) {
                    if ("1".equals(n.optString("mandatory")) && !u.readNotifications.contains(n.getString("id"))) {
                        list.put(pick(n, "id", "title", "msg", "image", "type", "element_id", "web_url")
                                .put("button_text", n.optString("button_text", "KNOW MORE")));
                    }
                }
                return ok(list.length() == 0 ? "No mandatory notifications" : "Mandatory notifications", list);
            }
            // quizzes and polls
            case "quiz/quiz_listing": return ok("Quizzes", contestList(quizzes, u == null ? null : u.quizAnswers));
            case "quiz/quiz_questions": return questions(quizzes.get(p.get("quiz_id")), u.quizAnswers, "quiz");
            case "quiz/submit_quiz": return submit(quizzes.get(p.get("quiz_id")), u.quizAnswers, p.get("answers"), "quiz");
            case "poll/listing": return ok("Polls", contestList(polls, u == null ? null : u.pollAnswers));
            case "poll/questions": return questions(polls.get(p.get("post_id")), u.pollAnswers, "poll");
            case "poll/submit": return submit(polls.get(p.get("post_id")), u.pollAnswers, p.get("answers"), "poll");
            default: return fail("Unknown request: " + path);
        }
    }

    // ---- account

    private JSONObject login(Map<String, String> p) throws JSONException {
        String email = p.getOrDefault("email", "").trim().toLowerCase(), password = p.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) return fail("Please enter email id and password");
        User u = usersByEmail.get(email);
        if (u == null || !u.password.equals(password)) return fail("Invalid email id or password");
        return loggedIn(u, "Login successful");
    }

    private JSONObject forgotPassword(Map<String, String> p) throws JSONException {
        User u = usersByEmail.get(p.getOrDefault("email", "").trim().toLowerCase());
        if (u == null) return fail("This email id is not registered");
        log("MAIL+SMS to " + u.email + " / " + u.mobile + ": your password is " + u.password);
        return ok("Password sent to your registered email id and mobile number", null);
    }

    private JSONObject sendOtp(Map<String, String> p) throws JSONException {
        String mobile = digits(p.get("mobile_no"));
        if (mobile.length() < 9 || mobile.length() > 15) return fail("Please enter a valid mobile number");
        String otp = String.format("%04d", random.nextInt(10000));
        otpByMobile.put(mobile, otp);
        log("SMS to " + mobile + " (" + p.getOrDefault("name", "") + "): your OTP is " + otp);
        return ok("OTP sent to your mobile number", null);
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String name = p.getOrDefault("name", "").trim(), email = p.getOrDefault("email", "").trim().toLowerCase();
        String password = p.getOrDefault("password", ""), mobile = digits(p.get("mobile_no"));
        String otp = p.getOrDefault("otp", "").trim();
        if (name.isEmpty() || email.isEmpty() || password.isEmpty() || mobile.isEmpty() || otp.isEmpty()) {
            return fail("All fields are mandatory");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid email id");
        if (usersByEmail.containsKey(email)) return fail("This email id is already registered");
        String sent = otpByMobile.get(mobile);
        if (sent == null) return fail("Please request an OTP for this mobile number first");
        if (!sent.equals(otp)) return fail("Invalid OTP");
        otpByMobile.remove(mobile);
        User u = new User(String.valueOf(lastUserId + 1), name, email, password, mobile, "Delegate");
        addUser(u);
        return loggedIn(u, "Registration successful");
    }

    private JSONObject loggedIn(User u, String msg) throws JSONException {
        String token;
        do {
            token = String.format("%016x%016x", random.nextLong(), random.nextLong());
        } while (usersByToken.containsKey(token));
        usersByToken.put(token, u);
        int space = u.name.indexOf(' ');
        JSONObject detail = obj("id", u.id,
                "first_name", space < 0 ? u.name : u.name.substring(0, space),
                "last_name", space < 0 ? "" : u.name.substring(space + 1).trim(),
                "designation", u.designation, "email", u.email, "mobile_no", u.mobile);
        return obj("status", "1", "msg", msg, "token", token, "user_detail", detail);
    }

    private JSONObject changePassword(User u, Map<String, String> p) throws JSONException {
        String oldPassword = p.getOrDefault("old_password", ""), newPassword = p.getOrDefault("new_password", "");
        if (oldPassword.isEmpty() || newPassword.isEmpty()) return fail("All fields are mandatory");
        if (!u.password.equals(oldPassword)) return fail("Old password is incorrect");
        u.password = newPassword;
        return ok("Password changed successfully", null);
    }

    private JSONObject updatePreference(User u, Map<String, String> p) throws JSONException {
        String type = p.getOrDefault("notification_type", ""), flag = p.getOrDefault("notification_flag", "");
        if (!PREFERENCE_TYPES.contains(type)) return fail("Unknown notification type");
        if (!flag.equals("0") && !flag.equals("1")) return fail("Invalid notification flag");
        u.flags.put(type, flag);
        return ok("Notification preference updated", null);
    }

    private JSONObject updateDeviceId(User u, Map<String, String> p) throws JSONException {
        String device = p.getOrDefault("device_id", "").trim();
        if (device.isEmpty()) return fail("Device id is missing");
        u.deviceId = device;
        return ok("Device id updated", null);
    }

    // ---- agenda, speakers, ratings

    /** Day groups of the agenda; with `only` set, just those sessions and the days that have some. */
    private JSONArray agendaDays(User u, Set<String> only) throws JSONException {
        JSONArray days = new JSONArray(), source = event.getJSONArray("agenda");
        for (int d = 0; d < source.length(); d++) {
            JSONObject day = source.getJSONObject(d);
            JSONArray items = new JSONArray(), all = day.getJSONArray("agenda_items");
            for (int i = 0; i < all.length(); i++) {
                JSONObject s = all.getJSONObject(i);
                if (only == null || only.contains(s.getString("id"))) items.put(agendaItem(s, u));
            }
            if (only == null || items.length() > 0) {
                days.put(obj("agenda_date", day.getString("agenda_date"), "agenda_items", items));
            }
        }
        return days;
    }

    private JSONObject agendaItem(JSONObject s, User u) throws JSONException {
        String id = s.getString("id");
        JSONObject o = pick(s, "id", "title", "location", "time_from", "time_to", "date", "status", "description", "is_break");
        o.put("event_id", eventId);
        o.put("added_on", s.optString("added_on", s.getString("date")));
        o.put("updated_on", s.optString("updated_on", s.getString("date")));
        o.put("is_added", u != null && u.myAgenda.contains(id) ? "1" : "0");
        o.put("rating", u == null ? "0" : u.agendaRatings.getOrDefault(id, "0"));
        o.put("tags", copy(s.optJSONArray("tags")));
        JSONArray list = new JSONArray(), refs = s.optJSONArray("speakers");
        for (int i = 0; refs != null && i < refs.length(); i++) {
            JSONObject ref = refs.getJSONObject(i);
            list.put(person(ref.getString("id"))
                    .put("topic", ref.optString("topic")).put("from", ref.optString("from")).put("to", ref.optString("to")));
        }
        o.put("speakers", list);
        o.put("moderators", people(s.optJSONArray("moderators")));
        o.put("chair_persons", people(s.optJSONArray("chair_persons")));
        return o;
    }

    /** A speaker as every screen reads a person: id, name, profile, location, mobile_no, email, image, bio. */
    private JSONObject person(String speakerId) throws JSONException {
        JSONObject s = speakers.get(speakerId);
        if (s == null) throw new JSONException("data file names unknown speaker " + speakerId);
        return pick(s, "id", "name", "profile", "location", "mobile_no", "email", "image", "bio");
    }

    private JSONArray people(JSONArray ids) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) list.put(person(ids.getString(i)));
        return list;
    }

    private JSONObject speakerDetail(User u, String speakerId) throws JSONException {
        if (!speakers.containsKey(speakerId)) return fail("Speaker not found");
        JSONArray topics = new JSONArray();
        for (JSONObject s : sessions.values()) {
            JSONArray refs = s.optJSONArray("speakers");
            for (int i = 0; refs != null && i < refs.length(); i++) {
                JSONObject ref = refs.getJSONObject(i);
                if (ref.getString("id").equals(speakerId)) {
                    topics.put(obj("topic", ref.optString("topic"), "from", ref.optString("from"), "to", ref.optString("to"),
                            "agenda", s.getString("title"), "location", s.getString("location"), "agenda_id", s.getString("id")));
                }
            }
        }
        String rating = u == null ? "0" : u.speakerRatings.getOrDefault(speakerId, "0");
        return obj("status", "1", "msg", "Speaker details", "topics", topics, "rating", rating);
    }

    /** The id if it names a session (not a break), else null. */
    private String sessionId(String id) {
        JSONObject s = sessions.get(id);
        return s != null && !"1".equals(s.optString("is_break")) ? id : null;
    }

    private JSONObject addMyAgenda(User u, Map<String, String> p) throws JSONException {
        String id = p.get("agenda_id");
        if (!sessions.containsKey(id)) return fail("Session not found");
        if (sessionId(id) == null) return fail("A break cannot be added to My Agenda");
        u.myAgenda.add(id);
        return ok("Added to My Agenda", null);
    }

    private JSONObject syncMyAgenda(User u, Map<String, String> p) throws JSONException {
        JSONArray ids;
        try {
            ids = new JSONArray(p.getOrDefault("agenda_ids", ""));
        } catch (JSONException e) {
            return fail("agenda_ids must be a JSON array of session ids");
        }
        Set<String> wanted = new LinkedHashSet<>();
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.getString(i);
            if (sessionId(id) == null) return fail("Not a session: " + id);
            wanted.add(id);
        }
        u.myAgenda.clear();
        u.myAgenda.addAll(wanted);
        return ok("My Agenda synced", new JSONArray(wanted));
    }

    private JSONObject rate(Map<String, String> ratings, String id, String rating, String what) throws JSONException {
        if (id == null) return fail(what + " not found");
        String r = rating == null ? "" : rating.trim();
        if (!r.matches("[1-5]")) return fail("Please select a rating from 1 to 5");
        ratings.put(id, r);
        return ok(what + " rated " + r + "/5", obj("rating", r));
    }

    // ---- news and notifications

    private JSONObject newsItem(JSONObject n) throws JSONException {
        return pick(n, "id", "title", "synopsis", "content", "image", "author", "schedule_date", "type", "url")
                .put("event_id", eventId);
    }

    private JSONArray notificationList(User u, String type, int from, int count) throws JSONException {
        JSONArray list = new JSONArray();
        int seen = 0;
        for (JSONObject n : notifications.values()) {
            if (type != null && !type.equals(n.getString("type"))) continue;
            if (seen++ < from || list.length() >= count) continue;
            list.put(pick(n, "id", "title", "msg", "type", "element_id", "web_url", "image", "schedule")
                    .put("is_read", u.readNotifications.contains(n.getString("id")) ? "1" : "0"));
        }
        return list;
    }

    private String unreadCount(User u) {
        int unread = 0;
        for (String id : notifications.keySet()) if (!u.readNotifications.contains(id)) unread++;
        return String.valueOf(unread);
    }

    /** users/push_notification/{device_no}/{limit}/{page}/{type}: pages (from 1) of the user's list; a type outside the known ones means all. */
    private JSONObject pushNotifications(User u, String path) throws JSONException {
        String[] parts = path.substring("users/push_notification/".length()).split("/", -1);
        if (parts.length != 4) return fail("Expected users/push_notification/{device_no}/{limit}/{page}/{type}");
        int limit, page;
        try {
            limit = Integer.parseInt(parts[1]);
            page = Math.max(1, Integer.parseInt(parts[2]));
        } catch (NumberFormatException e) {
            return fail("limit and page must be numbers");
        }
        if (limit <= 0) return fail("limit must be positive");
        String type = NOTIFICATION_TYPES.contains(parts[3]) ? parts[3] : null;
        return ok("Notifications", notificationList(u, type, (page - 1) * limit, limit));
    }

    // ---- quizzes and polls (the same shape; a quiz answer may be "" when time ran out)

    private JSONArray contestList(Map<String, JSONObject> contests, Map<String, JSONArray> attempts) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : contests.values()) {
            list.put(pick(c, "id", "title", "description", "time_per_question", "image", "start_on", "end_on", "max_delay_allowed")
                    .put("status", contestStatus(c))
                    .put("is_attempted", attempts != null && attempts.containsKey(c.getString("id")) ? "1" : "0"));
        }
        return list;
    }

    private static String contestStatus(JSONObject c) throws JSONException {
        long now = System.currentTimeMillis();
        if (now < parseDate(c.getString("start_on"))) return "upcoming";
        if (now > parseDate(c.getString("end_on"))) return "closed";
        return "active";
    }

    /** Null when the user may answer the contest now, else the reason. */
    private static String closedReason(JSONObject c, Map<String, JSONArray> attempts, String kind) throws JSONException {
        if (c == null) return "This " + kind + " does not exist";
        if (attempts.containsKey(c.getString("id"))) return "You have already attempted this " + kind;
        switch (contestStatus(c)) {
            case "upcoming": return "This " + kind + " has not started yet";
            case "closed": return "This " + kind + " is closed";
            default: return null;
        }
    }

    private JSONObject questions(JSONObject c, Map<String, JSONArray> attempts, String kind) throws JSONException {
        String reason = closedReason(c, attempts, kind);
        if (reason != null) return fail(reason);
        JSONArray list = new JSONArray(), all = c.getJSONArray("questions");
        for (int i = 0; i < all.length(); i++) {
            list.put(pick(all.getJSONObject(i), "id", "question", "option_1", "option_2", "option_3", "option_4",
                    "option_5", "option_6", "image"));
        }
        return ok(list.length() == 0 ? "No questions yet" : "Questions", list);
    }

    private JSONObject submit(JSONObject c, Map<String, JSONArray> attempts, String answersText, String kind)
            throws JSONException {
        String reason = closedReason(c, attempts, kind);
        if (reason != null) return fail(reason);
        Map<String, JSONObject> byId = new HashMap<>();
        JSONArray all = c.getJSONArray("questions");
        for (int i = 0; i < all.length(); i++) byId.put(all.getJSONObject(i).getString("id"), all.getJSONObject(i));
        if (byId.isEmpty()) return fail("This " + kind + " has no questions");
        JSONArray answers;
        try {
            answers = new JSONArray(answersText == null ? "" : answersText);
        } catch (JSONException e) {
            return fail("answers must be a JSON array");
        }
        if (answers.length() == 0) return fail("Please answer the questions");
        Set<String> answered = new HashSet<>();
        int score = 0;
        for (int i = 0; i < answers.length(); i++) {
            JSONObject a = answers.optJSONObject(i);
            String qid = a == null ? null : a.optString("question_id");
            JSONObject q = byId.get(qid);
            if (q == null || !answered.add(qid)) return fail("Invalid answers: question " + qid);
            String choice = a.optString("answer").trim();
            boolean skipped = choice.isEmpty() && kind.equals("quiz"); // the quiz timer ran out
            if (!skipped && (!choice.matches("[1-6]") || q.optString("option_" + choice).isEmpty())) {
                return fail("Invalid answer for question " + qid);
            }
            if (choice.equals(q.optString("correct", "-"))) score++;
        }
        attempts.put(c.getString("id"), answers);
        log(kind + " " + c.getString("id") + " answers stored: " + answers);
        if (kind.equals("quiz")) {
            return ok("Quiz submitted. You scored " + score + " out of " + byId.size(),
                    obj("score", String.valueOf(score), "total", String.valueOf(byId.size())));
        }
        return ok("Thank you for taking the poll", null);
    }

    // ---------------------------------------------------------------------------- helpers

    private void addUser(User u) {
        usersByEmail.put(u.email, u);
        lastUserId = Math.max(lastUserId, Integer.parseInt(u.id));
    }

    private void index(String key, Map<String, JSONObject> into) throws JSONException {
        for (JSONObject o : list(key)) into.put(o.getString("id"), o);
    }

    private List<JSONObject> list(String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = event.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private JSONArray pickAll(String key, String... fields) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : list(key)) out.put(pick(o, fields));
        return out;
    }

    /** The named fields as strings ("" when the data leaves one out), so a reader never misses a key. */
    private static JSONObject pick(JSONObject src, String... fields) throws JSONException {
        JSONObject o = new JSONObject();
        for (String f : fields) o.put(f, src.optString(f, ""));
        return o;
    }

    private static JSONArray copy(JSONArray a) throws JSONException {
        return a == null ? new JSONArray() : new JSONArray(a.toString());
    }

    private static JSONObject obj(Object... keyValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    private static JSONObject ok(String msg, Object data) throws JSONException {
        JSONObject o = obj("status", "1", "msg", msg);
        return data == null ? o : o.put("data", data);
    }

    private static JSONObject fail(String msg) {
        try {
            return obj("status", "0", "msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static long parseDate(String text) throws JSONException {
        try {
            return utcFormat().parse(text).getTime();
        } catch (ParseException e) {
            throw new JSONException("bad date " + text);
        }
    }

    private static String now() {
        return utcFormat().format(new Date());
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }
}
