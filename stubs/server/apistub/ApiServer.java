/*
 * Stands in for the app's API server (Network.SERVICE_URL = DOMAIN + "api/v1.php"), which cannot be
 * reached here, for tests and local runs. Every call is a POST whose "action" field names it; the
 * answer is JSON {"status": "RC200", "message": ..., "data": ...}, or {"status": "RC100",
 * "message": ...} on any error. The server keeps its data in memory, seeded from seed.json next to
 * this package; the pictures and files the seed names live in files/, uploads go to a temp folder.
 * It listens on 127.0.0.1 only.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

    private static final int NEWS_PAGE_SIZE = 5;
    private static final int BIBLIOGRAPHY_PAGE_SIZE = 5;
    private static final int CLINICAL_PAGE_SIZE = 10;
    /** How many items the home pages show from news, bibliography and clinical cases. */
    private static final int HOME_NEWS = 4, HOME_ITEMS = 3;
    /** Keys whose values in the seed are file names that answers turn into URLs. */
    private static final Set<String> FILE_KEYS = Set.of("image", "topimage", "image1", "image2");

    /**
     * The one server of this JVM; start() reuses it, so tests share its state and data until
     * reset() is called.
     */
    private static ApiServer instance;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final HttpServer http;
    private final String base;
    private final Path dir;
    private final Path uploads;

    private Map<String, Object> db;
    private final List<Map<String, String>> requests = new ArrayList<>();
    private final List<Map<String, String>> contacts = new ArrayList<>();
    private final List<String> fcmTokens = new ArrayList<>();
    /**
     * Numbers stored upload names up1_, up2_ and so on; reset() clears neither it nor the uploads
     * folder, so names stay unique for the life of the server.
     */
    private int uploadCount;

    private ApiServer(int port) throws IOException {
        dir = locateDir();
        uploads = Files.createTempDirectory("apistub-uploads");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        // One daemon thread runs every exchange, and handle() is synchronized too, so actions and
        // the test accessors never see db part way through a change.
        http.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "apistub");
            t.setDaemon(true);
            return t;
        }));
        // With port 0 the system picks a free port, so base is read back from the bound address.
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        reset();
        // The dispatcher thread takes its daemon flag from the thread that starts it, so the
        // server does not keep a test JVM alive; main() waits on its own.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the one server of this JVM on a free loopback port, or returns the running one. */
    public static ApiServer start() {
        return start(0);
    }

    private static synchronized ApiServer start(int port) {
        if (instance == null) {
            try {
                instance = new ApiServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // Set on every call, not only the first, so code that reads esld.domain after any start()
        // gets this server's base URL.
        System.setProperty("esld.domain", instance.base);
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return base;
    }

    /** Reloads the seed and forgets the requests, contact messages and tokens received. */
    @SuppressWarnings("unchecked")
    public synchronized void reset() {
        try {
            // Parsing afresh drops every change made through the API; numbers come back as Long or
            // Double (LONG_OR_DOUBLE), and s() turns them into their text.
            db = gson.fromJson(Files.readString(dir.resolve("seed.json"), StandardCharsets.UTF_8), Map.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        requests.clear();
        contacts.clear();
        fcmTokens.clear();
    }

    /** Every API request since the last reset, as its fields; an uploaded file as field -> stored name. */
    public synchronized List<Map<String, String>> requests() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> r : requests) copy.add(new LinkedHashMap<>(r));
        return copy;
    }

    /** The stored user (live), with the seed's keys, or null. */
    public synchronized Map<String, Object> user(String id) {
        return byId(table("users"), id);
    }

    /** The stored forum topic (live) with its "comments" and "followers" (user ids), or null. */
    public synchronized Map<String, Object> topic(String id) {
        return byId(table("forum_topics"), id);
    }

    /** The contact requests received: name, email, phone, message. */
    public synchronized List<Map<String, String>> contacts() {
        return new ArrayList<>(contacts);
    }

    /** The push tokens received, each once. */
    public synchronized List<String> fcmTokens() {
        return new ArrayList<>(fcmTokens);
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api/v1.php")) {
                api(ex);
            } else if (path.startsWith("/files/")) {
                serveFile(ex, dir.resolve("files"), path.substring(7));
            } else if (path.startsWith("/uploads/")) {
                serveFile(ex, uploads, path.substring(9));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            // Any RuntimeException, such as a seed value of the wrong type, answers 500 with its
            // text; an ApiError instead answers 200 with RC100 in api().
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, String> files = new LinkedHashMap<>();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(body, type, fields, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
            // Body first, then query: a query field replaces a body field of the same name.
            parseForm(ex.getRequestURI().getRawQuery(), fields);
        }
        Map<String, String> logged = new LinkedHashMap<>(fields);
        logged.putAll(files);
        // Logged before dispatch, so requests that end in RC100 are recorded as well.
        requests.add(logged);

        Map<String, Object> answer;
        try {
            answer = dispatch(fields, files);
        } catch (ApiError e) {
            answer = obj("status", "RC100", "message", e.getMessage());
        }
        // No charset is named, as the real server did; the bytes are UTF-8.
        send(ex, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, Path folder, String name) throws IOException {
        Path file = folder.resolve(name);
        // Names with a separator or a leading dot give 404, so only a plain file directly inside
        // the folder can be sent.
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")
                || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // For HttpExchange -1 means no body, while 0 would mean a chunked body of any length.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** a=1&b=2& (Volley ends every pair with "&"). */
    private static void parseForm(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String type, Map<String, String> fields, Map<String, String> files)
            throws IOException {
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return;
        byte[] delimiter = ("--" + bm.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, blank, start);
            if (headersEnd >= 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                int from = headersEnd + blank.length;
                int to = Math.max(from, next - 2); // the CRLF before the next delimiter
                String name = headerParam(headers, "name");
                String filename = headerParam(headers, "filename");
                // A part without filename is a text field; a file part with no bytes (to == from)
                // is dropped and appears in neither map.
                if (name != null && filename == null) {
                    fields.put(name, new String(body, from, to - from, StandardCharsets.UTF_8));
                } else if (name != null && to > from) {
                    // Characters other than letters, digits, dot, underscore and hyphen become
                    // underscores: the third upload of my photo.jpg is stored as up3_my_photo.jpg.
                    String stored = "up" + (++uploadCount) + "_" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
                    Files.write(uploads.resolve(stored), Arrays.copyOfRange(body, from, to));
                    files.put(name, stored);
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- actions

    private Map<String, Object> dispatch(Map<String, String> p, Map<String, String> files) throws ApiError {
        String action = need(p, "action");
        switch (action) {
            case "LOGIN": {
                String email = need(p, "username"), password = need(p, "password");
                Map<String, Object> u = userByEmail(email);
                if (u == null || !s(u, "password").equals(password))
                    throw new ApiError("Invalid email or password");
                return ok("Login successful", obj("id", s(u, "id"), "name", name(u), "email", s(u, "email")));
            }
            case "FORGOT-PASSWORD": {
                String email = need(p, "email");
                if (userByEmail(email) == null)
                    throw new ApiError("No account is registered with this email address");
                return ok("Instructions to reset your password have been sent to " + email, null);
            }
            case "GET-PROFILE": {
                Map<String, Object> u = needUser(p);
                Map<String, Object> country = byId(table("countries"), s(u, "country_id"));
                Map<String, Object> details = obj(
                        "country_id", s(u, "country_id"), "title", s(u, "title"),
                        "first_name", s(u, "first_name"), "last_name", s(u, "last_name"), "email", s(u, "email"),
                        "address_1", s(u, "address_1"), "address_2", s(u, "address_2"),
                        "zip", s(u, "zip"), "city", s(u, "city"),
                        "country_name", country == null ? "" : s(country, "name"),
                        "phone", s(u, "phone"), "cellular", s(u, "cellular"), "fax", s(u, "fax"),
                        "is_appear_md", b(u, "is_appear_md"), "is_receive_alerts", b(u, "is_receive_alerts"));
                return ok("Success", obj("countries", countries(false), "details", details));
            }
            case "SAVE-PROFILE": {
                Map<String, Object> u = needUser(p);
                String email = need(p, "email");
                Map<String, Object> other = userByEmail(email);
                // Compared by identity, so a user keeping their own email passes while one taking
                // another member's email is refused.
                if (other != null && other != u)
                    throw new ApiError("This email address is already used by another member");
                String countryId = need(p, "country_id");
                if (byId(table("countries"), countryId) == null) throw new ApiError("Unknown country");
                // Every listed field must be present, even if empty, before anything is written,
                // so a failing request leaves the user unchanged.
                for (String k : List.of("address_1", "address_2", "zip", "city", "phone", "cellular", "fax",
                        "password", "is_appear_md", "is_receive_alerts")) {
                    have(p, k);
                }
                for (String k : List.of("address_1", "address_2", "zip", "city", "phone", "cellular", "fax")) {
                    u.put(k, p.get(k));
                }
                u.put("email", email);
                u.put("country_id", countryId);
                if (!p.get("password").isEmpty()) u.put("password", p.get("password"));
                // Flags are stored as Boolean because b() treats anything but Boolean true as
                // false; "1" becomes true, anything else false.
                u.put("is_appear_md", "1".equals(p.get("is_appear_md")));
                u.put("is_receive_alerts", "1".equals(p.get("is_receive_alerts")));
                return ok("Your profile has been updated", null);
            }
            case "GET-COUNTRY":
                return ok("Success", obj("total_members", String.valueOf(listedMembers().size()),
                        "countries", countries(true)));
            case "MEMBERS-DIRECTORY": {
                String country = have(p, "country");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> u : listedMembers()) {
                    if (!country.isEmpty() && !country.equals(s(u, "country_id"))) continue;
                    Map<String, Object> c = byId(table("countries"), s(u, "country_id"));
                    String address2 = s(u, "address_2");
                    out.add(obj("id", s(u, "id"), "name", (s(u, "title") + " " + name(u)).trim(),
                            "address", s(u, "address_1") + (address2.isEmpty() ? "" : ", " + address2),
                            "address_2", (s(u, "zip") + " " + s(u, "city")).trim(),
                            "country", c == null ? "" : s(c, "name")));
                }
                return ok("Success", out);
            }
            case "HOME-PAGE":
                return homePage(p);
            case "NEWS-EVENTS":
                return ok("Success", page(p, visible(table("news"), p), NEWS_PAGE_SIZE, n -> obj(
                        "id", s(n, "id"), "image", url(s(n, "image")), "title", s(n, "title"),
                        "description", s(n, "summary"), "date", s(n, "date"),
                        "is_members_only", b(n, "is_members_only"))));
            case "GET-NEWS-DETAILS":
                return ok("Success", details(find("news", p, "This news item does not exist")));
            case "GET-VIDEOS": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> v : visible(table("videos"), p)) {
                    out.add(obj("id", s(v, "id"), "title", s(v, "title"), "date", s(v, "date"),
                            "description", s(v, "description"), "image", url(s(v, "image")),
                            "is_members_only", String.valueOf(b(v, "is_members_only"))));
                }
                return ok("Success", obj("videos", out));
            }
            case "VIDEO-DETAILS":
                return ok("Success", details(find("videos", p, "This video does not exist")));
            case "CONFERENCES-LIST": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> c : table("conferences")) {
                    out.add(obj("id", s(c, "id"), "date", s(c, "date"), "title", s(c, "title"),
                            "description", s(c, "summary")));
                }
                return ok("Success", obj("conferences", out));
            }
            case "CONFERENCES-DETAILS": {
                Map<String, Object> c = find("conferences", p, "This conference does not exist");
                return ok("Success", obj("title", s(c, "title"), "sub_title", s(c, "sub_title"),
                        "date", s(c, "date"), "description", s(c, "description"),
                        "has_image", !s(c, "image").isEmpty(), "image", url(s(c, "image"))));
            }
            case "UPCOMMING-EVENTS": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> e : table("upcoming_events")) {
                    out.add(obj("image", url(s(e, "image")), "title", s(e, "title"), "sub_title", s(e, "sub_title"),
                            "description", s(e, "description"), "date", s(e, "date"),
                            "download_url", url(s(e, "download")), "can_download", b(e, "can_download")));
                }
                return ok("Success", out);
            }
            case "CLINICAL-CASES":
                return ok("Success", page(p, table("clinical_cases"), CLINICAL_PAGE_SIZE, this::caseItem));
            case "CLINICAL-CASES-DETAILS": {
                Map<String, Object> c = find("clinical_cases", p, "This clinical case does not exist");
                Map<String, Object> d = details(c);
                d.put("description_2", s(c, "description_2"));
                return ok("Success", d);
            }
            case "bibliography": {
                Map<String, Object> bib = section("bibliography");
                Map<String, Object> d = page(p, table(bib, "items"), BIBLIOGRAPHY_PAGE_SIZE,
                        i -> bibliographyItem(i, String.valueOf(!s(i, "image").isEmpty())));
                d.put("static_content", withUrls(bib.get("static_content")));
                return ok("Success", d);
            }
            case "GET-ABOUT-US":
                return ok("Success", withUrls(db.get("about")));
            case "GET-USEFULL-LINKS":
                return ok("Success", withUrls(db.get("useful_links")));
            case "GET-JOURNAL":
                return ok("Success", withUrls(db.get("journal")));
            case "TEACHING-COURSES":
                return ok("Success", obj("teaching_courses", teachingCourses()));
            case "REQUEST-CONTACT-US": {
                Map<String, String> c = new LinkedHashMap<>();
                for (String k : List.of("name", "email", "phone", "message")) c.put(k, need(p, k));
                contacts.add(c);
                return ok("Thank you for contacting us, we will get back to you soon", null);
            }
            case "SAVE-FCM": {
                String token = need(p, "fcm_token");
                if (!fcmTokens.contains(token)) fcmTokens.add(token);
                return ok("Token saved", null);
            }
            case "FORUM-LIST": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> t : table("forum_topics")) {
                    out.add(obj("id", s(t, "id"), "title", s(t, "title"), "category", s(t, "category"),
                            "username", userName(s(t, "user_id")), "date", s(t, "date"),
                            "total_comments", String.valueOf(table(t, "comments").size())));
                }
                return ok("Success", out);
            }
            case "FORUM-DETAILS":
                return forumDetails(p);
            case "FOLLOW-UNFOLLOW-FORUM-TOPIC": {
                Map<String, Object> u = needUser(p);
                Map<String, Object> t = needTopic(p);
                List<Object> followers = list(t, "followers");
                String type = need(p, "type");
                if (type.equals("1")) {
                    if (!followers.contains(s(u, "id"))) followers.add(s(u, "id"));
                    return ok("You are now following this topic", null);
                } else if (type.equals("0")) {
                    followers.remove(s(u, "id"));
                    return ok("You no longer follow this topic", null);
                }
                throw new ApiError("Invalid type: " + type);
            }
            case "ADD-FORUM-TOPIC": {
                Map<String, Object> u = needUser(p);
                String title = need(p, "title"), message = need(p, "message");
                List<Map<String, Object>> topics = table("forum_topics");
                String id = nextId(topics);
                topics.add(0, obj("id", id, "title", title, "category", "", "user_id", s(u, "id"),
                        "date", today(), "description", message, "images", uploaded(files),
                        "followers", new ArrayList<>(), "comments", new ArrayList<>()));
                return ok("Your topic has been posted", obj("id", id));
            }
            case "ADD-FORUM-COMMENT": {
                Map<String, Object> u = needUser(p);
                Map<String, Object> t = needTopic(p);
                String message = need(p, "message");
                String quoteId = have(p, "comment_id");
                // A comment_id of -1 means no quoted comment, the same as an empty one.
                if (quoteId.equals("-1")) quoteId = "";
                List<Map<String, Object>> comments = table(t, "comments");
                if (!quoteId.isEmpty() && byId(comments, quoteId) == null)
                    throw new ApiError("The comment you reply to does not exist");
                List<Map<String, Object>> all = new ArrayList<>();
                // Comment ids count across all topics: with highest ids 4 in one topic and 9 in
                // another, the new comment gets 10.
                for (Map<String, Object> topic : table("forum_topics")) all.addAll(table(topic, "comments"));
                String id = nextId(all);
                comments.add(obj("id", id, "user_id", s(u, "id"), "date", today(), "comment", message,
                        "quote_id", quoteId, "images", uploaded(files)));
                return ok(quoteId.isEmpty() ? "Your comment has been posted" : "Your reply has been posted",
                        obj("id", id));
            }
            default:
                throw new ApiError("Unknown action: " + action);
        }
    }

    private Map<String, Object> homePage(Map<String, String> p) throws ApiError {
        // A user_id of -1 asks for the public home page; any other must name a known user or the
        // call fails.
        boolean isPublic = need(p, "user_id").equals("-1");
        Map<String, Object> u = isPublic ? null : needUser(p);
        Map<String, Object> d = new LinkedHashMap<>();
        List<Object> news = new ArrayList<>();
        for (Map<String, Object> n : first(visible(table("news"), p), HOME_NEWS)) {
            news.add(obj("id", s(n, "id"), "image", url(s(n, "image")), "title", s(n, "title"),
                    "description", s(n, "summary")));
        }
        d.put("latest_news", news);
        d.put("about_esld", withUrls(db.get("home_about")));
        if (isPublic) {
            d.put("prev_teaching_courses", teachingCourses());
            List<Object> partners = new ArrayList<>();
            for (Map<String, Object> pa : table("partners")) {
                Map<String, Object> o = obj("name", s(pa, "name"), "image", url(s(pa, "image")),
                        "hasLink", !s(pa, "link").isEmpty());
                if (!s(pa, "link").isEmpty()) o.put("link", s(pa, "link"));
                partners.add(o);
            }
            d.put("our_partners", partners);
            Object next = db.get("next_teaching_course");
            d.put("has_next_teaching_course", next != null);
            if (next != null) d.put("next_teaching_course", next);
        } else {
            List<Object> bib = new ArrayList<>();
            for (Map<String, Object> i : first(table(section("bibliography"), "items"), HOME_ITEMS)) {
                bib.add(bibliographyItem(i, !s(i, "image").isEmpty()));
            }
            d.put("bibliography", bib);
            List<Object> cases = new ArrayList<>();
            for (Map<String, Object> c : first(table("clinical_cases"), HOME_ITEMS)) cases.add(caseItem(c));
            d.put("clinical_cases", cases);
            boolean lapsed = b(u, "membership_lapsed");
            d.put("show_renew_popup", lapsed ? "1" : "0");
            if (lapsed) {
                Map<String, Object> popup = section("renew_popup");
                for (String k : List.of("title", "message", "button", "link")) d.put("renew_popup_" + k, s(popup, k));
            }
        }
        return ok("Success", d);
    }

    private Map<String, Object> forumDetails(Map<String, String> p) throws ApiError {
        Map<String, Object> t = find("forum_topics", p, "This topic does not exist");
        Map<String, Object> author = user(s(t, "user_id"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("details", obj("title", s(t, "title"), "category", s(t, "category"),
                "username", userName(s(t, "user_id")), "date", s(t, "date"),
                "description", s(t, "description"), "image", author == null ? "" : url(s(author, "image"))));
        String userId = p.get("user_id");
        d.put("is_following", userId != null && list(t, "followers").contains(userId));
        putImages(d, list(t, "images"));
        List<Map<String, Object>> comments = table(t, "comments");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : comments) {
            Map<String, Object> by = user(s(c, "user_id"));
            // A quote names a comment of the same topic; a quote_id not found there gives an empty
            // quotes field.
            Map<String, Object> quoted = s(c, "quote_id").isEmpty() ? null : byId(comments, s(c, "quote_id"));
            Map<String, Object> o = obj("id", s(c, "id"), "image", by == null ? "" : url(s(by, "image")),
                    "comment_by", userName(s(c, "user_id")), "date", s(c, "date"),
                    "quotes", quoted == null ? ""
                            : "<b>" + html(userName(s(quoted, "user_id"))) + ":</b> " + html(s(quoted, "comment")),
                    "comment", s(c, "comment"));
            putImages(o, list(c, "images"));
            out.add(o);
        }
        d.put("comments", out);
        return ok("Success", d);
    }

    // ---------------------------------------------------------------- answer pieces

    /** The details answer shared by news, videos and clinical cases. */
    private Map<String, Object> details(Map<String, Object> item) {
        List<Object> photos = new ArrayList<>();
        for (Object ph : list(item, "photos")) photos.add(obj("image", url(String.valueOf(ph))));
        return obj("title", s(item, "title"), "sub_title", s(item, "sub_title"), "date", s(item, "date"),
                "description", s(item, "description"),
                "has_image", !s(item, "image").isEmpty(), "image", url(s(item, "image")),
                "photos", photos, "has_download", b(item, "has_download"), "download_link", url(s(item, "download")));
    }

    private Map<String, Object> caseItem(Map<String, Object> c) {
        return obj("id", s(c, "id"), "title", s(c, "title"), "sub_title", s(c, "sub_title"),
                "image", url(s(c, "image")), "date", s(c, "date"), "description", s(c, "summary"));
    }

    /** hasImage is a boolean for the private home (getBoolean) and a string for the list (getString). */
    private Map<String, Object> bibliographyItem(Map<String, Object> i, Object hasImage) {
        return obj("title", s(i, "title"), "has_image", hasImage, "image", url(s(i, "image")),
                "authors", s(i, "authors"), "date", s(i, "date"), "description", s(i, "description"),
                "link", url(s(i, "link")));
    }

    private List<Object> teachingCourses() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : table("teaching_courses")) {
            out.add(obj("title", s(c, "title"), "image", url(s(c, "image")), "url", s(c, "url")));
        }
        return out;
    }

    /** Countries as {id, name}; with counts, each also gets the number of members the directory lists. */
    private List<Object> countries(boolean withCounts) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : table("countries")) {
            Map<String, Object> o = obj("id", s(c, "id"), "name", s(c, "name"));
            if (withCounts) {
                long n = listedMembers().stream().filter(u -> s(u, "country_id").equals(s(c, "id"))).count();
                o.put("total_members", String.valueOf(n));
            }
            out.add(o);
        }
        return out;
    }

    /** One page (1-based "page") of the list: {"data": [...], "is_last_page": "true"/"false"}. */
    private static Map<String, Object> page(Map<String, String> p, List<Map<String, Object>> all, int size,
                                            Function<Map<String, Object>, Object> item) throws ApiError {
        String raw = need(p, "page");
        int page;
        try {
            page = Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1) throw new ApiError("Invalid page: " + raw);
        // long keeps (page - 1) * size from overflowing; with 12 items and size 5, page 3 gives
        // items 10 and 11 with is_last_page true, and page 4 gives no items, also last.
        int from = (int) Math.min((long) (page - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : all.subList(from, to)) out.add(item.apply(m));
        return obj("data", out, "is_last_page", String.valueOf(to >= all.size()));
    }

    /** Members-only items are listed only when user_id names a known user. */
    private List<Map<String, Object>> visible(List<Map<String, Object>> items, Map<String, String> p) {
        // A missing user_id, or one naming no user such as -1, hides members-only items.
        boolean member = p.get("user_id") != null && user(p.get("user_id")) != null;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> i : items) if (member || !b(i, "is_members_only")) out.add(i);
        return out;
    }

    private List<Map<String, Object>> listedMembers() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : table("users")) if (b(u, "is_appear_md")) out.add(u);
        return out;
    }

    private void putImages(Map<String, Object> into, List<Object> refs) {
        // Always three keys, image_1 to image_3, empty where there are fewer pictures.
        for (int i = 0; i < 3; i++) into.put("image_" + (i + 1), i < refs.size() ? url(String.valueOf(refs.get(i))) : "");
    }

    /** The uploaded pictures of a topic or comment, in slot order, empty for an unused slot. */
    private static List<Object> uploaded(Map<String, String> files) {
        List<Object> refs = new ArrayList<>();
        for (String k : List.of("image_one", "image_two", "image_three")) {
            refs.add(files.containsKey(k) ? "uploads/" + files.get(k) : "");
        }
        return refs;
    }

    /** A copy of seed content with the file names under FILE_KEYS turned into URLs. */
    @SuppressWarnings("unchecked")
    private Object withUrls(Object node) {
        if (node instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                out.put(e.getKey(), FILE_KEYS.contains(e.getKey()) && e.getValue() instanceof String
                        ? url((String) e.getValue()) : withUrls(e.getValue()));
            }
            return out;
        }
        if (node instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) node) out.add(withUrls(o));
            return out;
        }
        return node;
    }

    /** "" stays "", a full URL stays, "uploads/x" is served from uploads, a bare name from files/. */
    private String url(String ref) {
        if (ref.isEmpty() || ref.startsWith("http://") || ref.startsWith("https://")) return ref;
        // A name with a slash is taken from the server root: logo.png becomes base +
        // files/logo.png, uploads/up1_a.jpg becomes base + uploads/up1_a.jpg.
        return base + (ref.contains("/") ? ref : "files/" + ref);
    }

    // ---------------------------------------------------------------- model helpers

    private Map<String, Object> needUser(Map<String, String> p) throws ApiError {
        Map<String, Object> u = user(need(p, "user_id"));
        if (u == null) throw new ApiError("User not found");
        return u;
    }

    private Map<String, Object> needTopic(Map<String, String> p) throws ApiError {
        Map<String, Object> t = topic(need(p, "forum_id"));
        if (t == null) throw new ApiError("This topic does not exist");
        return t;
    }

    private Map<String, Object> find(String table, Map<String, String> p, String notFound) throws ApiError {
        Map<String, Object> item = byId(table(table), need(p, "id"));
        if (item == null) throw new ApiError(notFound);
        return item;
    }

    private Map<String, Object> userByEmail(String email) {
        for (Map<String, Object> u : table("users")) if (s(u, "email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private String userName(String id) {
        Map<String, Object> u = user(id);
        return u == null ? "" : name(u);
    }

    private static String name(Map<String, Object> u) {
        return (s(u, "first_name") + " " + s(u, "last_name")).trim();
    }

    private static Map<String, Object> byId(List<Map<String, Object>> rows, String id) {
        for (Map<String, Object> r : rows) if (s(r, "id").equals(id)) return r;
        return null;
    }

    private static String nextId(List<Map<String, Object>> rows) {
        long max = 0;
        for (Map<String, Object> r : rows) max = Math.max(max, Long.parseLong(s(r, "id")));
        return String.valueOf(max + 1);
    }

    private static <T> List<T> first(List<T> items, int n) {
        return items.subList(0, Math.min(n, items.size()));
    }

    private List<Map<String, Object>> table(String key) {
        return table(db, key);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> table(Map<String, Object> m, String key) {
        return (List<Map<String, Object>>) m.get(key);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> m, String key) {
        return (List<Object>) m.get(key);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> section(String key) {
        return (Map<String, Object>) db.get(key);
    }

    private static String s(Map<String, ?> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static boolean b(Map<String, ?> m, String key) {
        // Only Boolean true counts; a seed value of "1" or "true" as text reads as false.
        return Boolean.TRUE.equals(m.get(key));
    }

    private static String need(Map<String, String> p, String key) throws ApiError {
        String v = p.get(key);
        // need() refuses blank values, while have() below accepts an empty string and refuses only
        // an absent field.
        if (v == null || v.trim().isEmpty()) throw new ApiError("Missing field: " + key);
        return v;
    }

    private static String have(Map<String, String> p, String key) throws ApiError {
        String v = p.get(key);
        if (v == null) throw new ApiError("Missing field: " + key);
        return v;
    }

    private static Map<String, Object> ok(String message, Object data) {
        Map<String, Object> m = obj("status", "RC200", "message", message);
        if (data != null) m.put("data", data);
        return m;
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String today() {
        return LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
    }

    /** Where seed.json and files/ are: stubs/server under the working directory or a parent of the classes. */
    private static Path locateDir() {
        List<Path> roots = new ArrayList<>();
        roots.add(Paths.get("").toAbsolutePath());
        try {
            roots.add(Paths.get(ApiServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory alone is searched
        }
        for (Path root : roots) {
            // Each root is searched upward through its parents, so runs from a module folder or
            // from the build output both find stubs/server.
            for (Path d = root; d != null; d = d.getParent()) {
                Path candidate = d.resolve("stubs").resolve("server");
                if (Files.isRegularFile(candidate.resolve("seed.json"))) return candidate;
            }
        }
        throw new IllegalStateException("stubs/server/seed.json not found from " + roots);
    }

    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;

        ApiError(String message) {
            super(message);
        }
    }
}
