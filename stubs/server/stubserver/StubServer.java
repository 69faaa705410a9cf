/*
 * Stand-in: a small local replacement for the music API and the other HTTP hosts the app calls
 * (tingapi.ting.baidu.com/v1/restserver/ting and the same API under api.musicplaza.example,
 * api.music.example, musicapi.example, radioapi.example, api.music-service.example; the statistics
 * beacon nsclick.baidu.com/v.gif; the login picture passport.baidu.com/cgi-bin/genimage; the song, lyric
 * and picture files its answers link to; the share sites' sign-in and status services, see ShareSites).
 *
 * It listens on 127.0.0.1 and is reached as an HTTP proxy (system properties http.proxyHost /
 * http.proxyPort), so it gets request lines such as
 * "GET http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&method=... HTTP/1.1" and
 * dispatches on host, path and method=. Plain requests to http://127.0.0.1:port/... work too.
 *
 * Use: StubServer.startAsProxy(0) in a test (stop() clears the proxy again).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** One parsed request: query and form (urlencoded or multipart text parts) merged into params. */
    static final class Request {
        String method, host, path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        String header(String name) {
            return headers.getOrDefault(name, "");
        }
    }

    /** One answer: status, content type with charset, body and extra headers. */
    static final class Answer {
        int status = 200;
        boolean file;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        static Answer file(String type, byte[] body) {
            Answer a = new Answer(type, body);
            a.file = true;
            return a;
        }

        static Answer xml(String doc) {
            return new Answer("text/xml; charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
        }

        static Answer json(String doc) {
            return new Answer("application/json; charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
        }

        static Answer text(String doc) {
            return new Answer("text/plain; charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
        (byte) 0xff, (byte) 0xff, (byte) 0xff, '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0,
        0, 2, 2, 'D', 1, 0, ';'};

    private final HttpServer http;
    private final ExecutorService pool;
    private final Catalog data = new Catalog();
    private final Accounts accounts = new Accounts(data);
    private final MusicApi api = new MusicApi(this, data, accounts);
    private final ShareSites share = new ShareSites();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger beacons = new AtomicInteger();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---------------------------------------------------------------- public API

    /**
     * Starts a server on 127.0.0.1 at the port (0 = any free one) and points the standard HTTP proxy
     * setting at it; stop() clears the setting.
     */
    public static StubServer startAsProxy(int port) throws IOException {
        // Unlike a real HTTP proxy, this server never forwards a request to the named host and
        // answers every host itself. Only the http.* proxy properties are set, so Java sends
        // connections that use https.proxyHost and https.proxyPort past it.
        StubServer s = new StubServer(port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", the prefix of every file link in the answers. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Every request so far, as "GET host/path?query". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Requests to the statistics beacon (v.gif) so far. */
    public int beaconHits() {
        return beacons.get();
    }

    /** A user's favourite song ids, newest first. */
    public List<Long> favouriteSongs(String user) {
        synchronized (api) {
            Catalog.User u = data.users.get(user);
            return u == null ? List.of() : new ArrayList<>(u.favSongs);
        }
    }

    /** Votes a singer has in a vote topic. */
    public int votes(int sid, long tingUid) {
        synchronized (api) {
            Catalog.Vote v = data.votes.get(sid);
            return v == null ? 0 : v.votes.getOrDefault(tingUid, 0);
        }
    }

    /** Signs a user of the data set in directly and returns the session value (bduss). */
    public String signIn(String user) {
        Catalog.User u = data.users.get(user);
        return u == null ? null : accounts.signIn(u);
    }

    /** The SMS code last sent to a phone number by getMobileVcode. */
    public String smsCode(String phone) {
        return accounts.smsCode(phone);
    }

    /** Texts of the statuses posted to the share sites. */
    public List<String> sharePosts() {
        synchronized (share.posts) {
            return new ArrayList<>(share.posts);
        }
    }

    /** Makes the update check (checkSuggestVersion) offer this version and change log from now on. */
    public void setLatestVersion(String version, String changeLog) {
        synchronized (api) {
            data.version = new String[] {version, version, changeLog};
        }
    }

    /** Makes the update check answer 22461 (forced update) to a client older than this version from now on. */
    public void setLowestVersion(String version) {
        synchronized (api) {
            data.lowestVersion = version;
        }
    }

    /** Bound share accounts, as "site:user" (site is sina, tencent or renren). */
    public List<String> shareBinds() {
        synchronized (share.binds) {
            return new ArrayList<>(share.binds);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String dec(String s, Charset cs) {
        try {
            return URLDecoder.decode(s, cs);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseForm(String raw, Charset cs, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = dec(eq < 0 ? pair : pair.substring(0, eq), cs);
            into.putIfAbsent(k, eq < 0 ? "" : dec(pair.substring(eq + 1), cs));
        }
    }

    private static Charset charsetOf(String contentType) {
        Matcher m = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
        try {
            return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
        } catch (IllegalArgumentException e) {
            return StandardCharsets.UTF_8;
        }
    }

    /** Text parts become params; file parts are left out. */
    private static void parseMultipart(byte[] body, String boundary, Request r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find() || head.contains("filename=")) continue;
            r.params.putIfAbsent(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), charsetOf(head)));
        }
    }

    private Request parse(HttpExchange ex) throws IOException {
        Request r = new Request();
        URI uri = ex.getRequestURI();
        r.method = ex.getRequestMethod();
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k, v.get(0)));
        String host = uri.getHost() != null ? uri.getHost() : r.header("Host");
        r.host = host.replaceFirst(":\\d+$", "").toLowerCase();
        r.path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        parseForm(uri.getRawQuery(), StandardCharsets.UTF_8, r.params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = r.header("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && boundary.find()) {
            parseMultipart(body, boundary.group(1), r);
        } else if (body.length > 0) {
            Charset cs = charsetOf(type);
            parseForm(new String(body, cs), cs, r.params);
        }
        return r;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = parse(ex);
            requests.add(r.method + " " + r.host + r.path
                    + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
            Answer a = route(r);
            send(ex, r, a == null ? notFound() : a);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Answer a = Answer.text("stub server error: " + e);
            a.status = 500;
            send(ex, null, a);
        } finally {
            ex.close();
        }
    }

    private static Answer notFound() {
        Answer a = Answer.text("not found");
        a.status = 404;
        return a;
    }

    private Answer route(Request r) {
        String site = ShareSites.site(r.host);
        if (site != null) return share.answer(site, r);
        String p = r.path;
        if (p.equals("/v1/restserver/ting")) {
            String method = r.params.getOrDefault("method", "");
            if (method.startsWith("baidu.ting.user.") && r.method.equals("POST")) {
                String doc;
                synchronized (api) {
                    doc = accounts.answer(method, r.params);
                }
                if (doc != null) return Answer.xml(doc);
            }
            Answer a = api.answer(method, r.params);
            return a != null ? a : Answer.xml(new MusicApi.Xml().e("error_code", "22005").doc());
        }
        if (p.endsWith("/v.gif")) {
            beacons.incrementAndGet();
            return Answer.file("image/gif", GIF);
        }
        if (p.startsWith("/cgi-bin/genimage")) {
            return Answer.file("image/png", Media.png(100, 40, Media.colourOf(r.params.keySet().toString())));
        }
        Matcher m = Pattern.compile("/(media|lrc|img)/(\\w+)\\.(mp3|lrc|png)").matcher(p);
        if (!m.matches()) return null;
        String key = m.group(2);
        if (m.group(1).equals("img")) {
            int size = key.endsWith("b") ? 300 : key.endsWith("s") ? 90 : 160;
            return Answer.file("image/png", Media.png(size, size, Media.colourOf(key)));
        }
        Matcher id = Pattern.compile("(\\d+)(?:_(\\d+))?").matcher(key);
        Catalog.Song s = id.matches() ? data.songs.get(Long.parseLong(id.group(1))) : null;
        if (s == null) return null;
        if (m.group(1).equals("lrc")) return Answer.file("text/plain; charset=utf-8", Media.lrc(s));
        int kbps = id.group(2) == null ? 128 : Integer.parseInt(id.group(2));
        if (kbps != 128 && !(kbps == 192 && s.high)) return null;
        return Answer.file("audio/mpeg", Media.mp3(s.seconds, kbps));
    }

    /** Sends an answer; file answers (no charset) honour "Range: bytes=a-b" with 206 or 416. */
    private static void send(HttpExchange ex, Request r, Answer a) throws IOException {
        byte[] body = a.body;
        int status = a.status;
        var h = ex.getResponseHeaders();
        a.headers.forEach(h::set);
        h.set("Content-Type", a.type);
        if (a.file) h.set("Accept-Ranges", "bytes");
        Matcher range = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(r == null ? "" : r.header("Range"));
        if (a.file && range.matches() && !(range.group(1).isEmpty() && range.group(2).isEmpty())) {
            int n = body.length;
            long from, to;
            if (range.group(1).isEmpty()) {
                from = Math.max(0, n - Long.parseLong(range.group(2)));
                to = n - 1;
            } else {
                from = Long.parseLong(range.group(1));
                to = range.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Long.parseLong(range.group(2)));
            }
            if (from >= n || from > to) {
                h.set("Content-Range", "bytes */" + n);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + n);
            byte[] part = new byte[(int) (to - from + 1)];
            System.arraycopy(body, (int) from, part, 0, part.length);
            body = part;
            status = 206;
        }
        if (ex.getRequestMethod().equals("HEAD")) {
            h.set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

}
