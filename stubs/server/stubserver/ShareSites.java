/*
 * Stand-in: part of the local replacement server for the hosts the app calls. This file stands in for
 * the three share sites' sign-in (OAuth) and status services: Sina weibo (api.t.sina.com.cn,
 * api.weibo.com), Tencent weibo (open.t.qq.com) and Renren (graph.renren.com, api.renren.com). It is a
 * plain sign-in stand-in: it accepts every bind, hands out tokens, and records each status posted with
 * a valid token.
 *
 * Paths are matched by the word they contain, so OAuth 1.0a and 2.0 clients both work:
 *   ...request_token          -> oauth_token=R..&oauth_token_secret=..&oauth_callback_confirmed=true
 *   ...authorize              -> 302 to oauth_callback (oauth_token, oauth_verifier) or redirect_uri (code, state)
 *   ...access_token, ...token -> OAuth 1.0a form (oauth_token, oauth_token_secret, user_id, name) or,
 *                                when a code is sent, JSON (access_token, refresh_token, expires_in, uid, user)
 *   ...end_session/revoke     -> the token is dropped (unbind)
 *   ...show/info/verify_credentials -> the signed-in user as JSON
 *   anything carrying status/content/message/text/caption (form, query or multipart; a file part is the picture)
 *                             -> recorded as a post; JSON {"id","text","created_at","ret":0,"errcode":0,"result":1,...}
 * The token is read from access_token / oauth_token / session_key, or from the Authorization header
 * (OAuth oauth_token="...", OAuth2 ..., Bearer ...). An unknown token answers 401.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ShareSites {

    /** One status posted to a share site. */
    public static final class Post {
        public final String site, user, text, path;
        public final int pictureBytes;

        Post(String site, String user, String text, String path, int pictureBytes) {
            this.site = site;
            this.user = user;
            this.text = text;
            this.path = path;
            this.pictureBytes = pictureBytes;
        }

        @Override
        public String toString() {
            return site + "/" + user + ": " + text + (pictureBytes > 0 ? " [picture " + pictureBytes + " bytes]" : "");
        }
    }

    private static final String[][] HOSTS = {
        {"sina", "api.t.sina.com.cn", "api.weibo.com"},
        {"tencent", "open.t.qq.com"},
        {"renren", "graph.renren.com", "api.renren.com"},
    };

    private final Map<String, String[]> pending = new HashMap<>(); // request token or code -> site, user, callback
    private final Map<String, String[]> tokens = new HashMap<>(); // access token -> site, user
    final List<Post> posts = Collections.synchronizedList(new ArrayList<>());
    final List<String> binds = Collections.synchronizedList(new ArrayList<>());
    private int nextPost = 1;

    static String site(String host) {
        for (String[] h : HOSTS) for (int i = 1; i < h.length; i++) if (h[i].equalsIgnoreCase(host)) return h[0];
        return null;
    }

    synchronized StubServer.Answer answer(String site, StubServer.Request r) {
        Map<String, String> p = r.params;
        String path = r.path.toLowerCase();
        String method = p.getOrDefault("method", "").toLowerCase();
        if (path.contains("request_token")) {
            String token = "R" + id();
            pending.put(token, new String[] {site, null, p.getOrDefault("oauth_callback", header(r, "oauth_callback"))});
            return StubServer.Answer.text("oauth_token=" + token + "&oauth_token_secret=" + id()
                    + "&oauth_callback_confirmed=true");
        }
        if (path.contains("authorize")) {
            String user = p.getOrDefault("username", site + "_user");
            String token = p.get("oauth_token");
            String[] req = token == null ? null : pending.get(token);
            String target;
            if (req != null) {
                String verifier = "V" + id();
                pending.put(verifier, new String[] {site, user, token});
                target = add(req[2], "oauth_token=" + token + "&oauth_verifier=" + verifier);
            } else {
                String code = "C" + id();
                pending.put(code, new String[] {site, user, null});
                target = add(p.get("redirect_uri"), "code=" + code
                        + (p.containsKey("state") ? "&state=" + StubServer.enc(p.get("state")) : ""));
            }
            StubServer.Answer a = StubServer.Answer.html("<html><body><a href=\"" + target + "\">" + target
                    + "</a></body></html>");
            if (target.startsWith("http") || target.contains("://")) {
                a.status = 302;
                a.headers.put("Location", target);
            }
            return a;
        }
        if (path.contains("access_token") || path.endsWith("/token")) {
            String code = p.containsKey("code") ? p.get("code") : p.getOrDefault("oauth_verifier", header(r, "oauth_verifier"));
            String[] grant = code == null ? null : pending.remove(code);
            if (grant == null || !grant[0].equals(site)) return error(400, "invalid_grant");
            String token = "A" + id();
            tokens.put(token, new String[] {site, grant[1]});
            binds.add(site + ":" + grant[1]);
            if (p.containsKey("code")) {
                return StubServer.Answer.json("{\"access_token\":" + MusicApi.js(token) + ",\"refresh_token\":"
                        + MusicApi.js("F" + id()) + ",\"expires_in\":2592000,\"uid\":" + MusicApi.js(grant[1])
                        + ",\"user\":{\"id\":" + MusicApi.js(grant[1]) + ",\"name\":" + MusicApi.js(grant[1]) + "}}");
            }
            return StubServer.Answer.text("oauth_token=" + token + "&oauth_token_secret=" + id() + "&user_id="
                    + StubServer.enc(grant[1]) + "&name=" + StubServer.enc(grant[1]));
        }
        String token = token(r);
        String[] owner = token == null ? null : tokens.get(token);
        if (owner == null || !owner[0].equals(site)) return error(401, "invalid_access_token");
        if (path.contains("end_session") || path.contains("revoke") || method.contains("expire")) {
            tokens.remove(token);
            binds.remove(site + ":" + owner[1]);
            return StubServer.Answer.json("{\"result\":true}");
        }
        String text = null;
        for (String k : new String[] {"status", "content", "message", "text", "caption"}) if (text == null) text = p.get(k);
        if (text == null) {
            if (path.contains("show") || path.contains("info") || path.contains("verify") || method.contains("info")) {
                return StubServer.Answer.json("{\"id\":" + MusicApi.js(owner[1]) + ",\"name\":" + MusicApi.js(owner[1])
                        + ",\"screen_name\":" + MusicApi.js(owner[1]) + ",\"ret\":0,\"data\":{\"name\":"
                        + MusicApi.js(owner[1]) + "}}");
            }
            return error(400, "no status text");
        }
        int id = nextPost++;
        posts.add(new Post(site, owner[1], text, r.path, r.filePartBytes));
        return StubServer.Answer.json("{\"id\":" + id + ",\"text\":" + MusicApi.js(text)
                + ",\"created_at\":" + MusicApi.js(new java.util.Date().toString())
                + ",\"ret\":0,\"errcode\":0,\"msg\":\"ok\",\"result\":1,\"data\":{\"id\":" + MusicApi.js(id) + "}}");
    }

    private static StubServer.Answer error(int status, String message) {
        StubServer.Answer a = StubServer.Answer.json("{\"error\":" + MusicApi.js(message) + ",\"error_code\":" + status
                + ",\"ret\":" + status + ",\"errcode\":" + status + "}");
        a.status = status;
        return a;
    }

    private static String id() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    private static String add(String url, String query) {
        if (url == null || url.isEmpty() || url.equals("oob") || url.equals("null")) return "?" + query;
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /** A value from an "Authorization: OAuth k="v", ..." header. */
    private static String header(StubServer.Request r, String key) {
        Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(r.header("Authorization"));
        return m.find() ? StubServer.dec(m.group(1), StandardCharsets.UTF_8) : null;
    }

    private static String token(StubServer.Request r) {
        for (String k : new String[] {"access_token", "oauth_token", "session_key"}) {
            if (r.params.containsKey(k)) return r.params.get(k);
        }
        String auth = r.header("Authorization").trim();
        String t = header(r, "oauth_token");
        if (t != null) return t;
        int sp = auth.indexOf(' ');
        return sp > 0 ? auth.substring(sp + 1).trim() : null;
    }
}
