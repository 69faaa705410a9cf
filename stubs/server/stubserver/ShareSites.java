/*
 * Stand-in: part of the local replacement server for the hosts the app calls. This file stands in for
 * the three share sites' sign-in (OAuth) and status services that share.SinaSite, TencentSite and
 * RenrenSite call (api.t.sina.com.cn, open.t.qq.com, graph.renren.com and api.renren.com). It is a
 * plain sign-in stand-in: it accepts every bind, hands out tokens, and records each status posted with
 * a valid token.
 *
 * Paths are matched by the word they contain (OAuth 1.0a for two sites, OAuth 2.0 for the third):
 *   ...request_token          -> oauth_token=R..&oauth_token_secret=..&oauth_callback_confirmed=true
 *   ...authorize              -> 302 to oauth_callback (oauth_token, oauth_verifier) or redirect_uri (code)
 *   ...access_token, ...token -> OAuth 1.0a form (oauth_token, oauth_token_secret, user_id, name) or,
 *                                when a code is sent, JSON (access_token, refresh_token, expires_in, uid, user)
 *   anything carrying status/content/caption (form or multipart text parts) -> recorded as a post
 * The token is read from access_token or from the Authorization header (OAuth oauth_token="...").
 * An unknown token answers 401; the sites' clients read only the HTTP status of a post.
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

    private static final String[][] HOSTS = {
        {"sina", "api.t.sina.com.cn"},
        {"tencent", "open.t.qq.com"},
        {"renren", "graph.renren.com", "api.renren.com"},
    };

    private final Map<String, String[]> pending = new HashMap<>(); // request token or code -> site, user, callback
    private final Map<String, String[]> tokens = new HashMap<>(); // access token -> site, user
    final List<String> posts = Collections.synchronizedList(new ArrayList<>());
    final List<String> binds = Collections.synchronizedList(new ArrayList<>());
    private int nextPost = 1;

    static String site(String host) {
        for (String[] h : HOSTS) for (int i = 1; i < h.length; i++) if (h[i].equalsIgnoreCase(host)) return h[0];
        return null;
    }

    synchronized StubServer.Answer answer(String site, StubServer.Request r) {
        Map<String, String> p = r.params;
        String path = r.path.toLowerCase();
        // Unlike an OAuth 1.0a provider, this stub checks no consumer key or request signature
        // before issuing a request token. The oauth_token_secret it returns is never stored, so
        // later calls are not checked against it.
        if (path.contains("request_token")) {
            String token = "R" + id();
            pending.put(token, new String[] {site, null, header(r, "oauth_callback")});
            return StubServer.Answer.text("oauth_token=" + token + "&oauth_token_secret=" + id()
                    + "&oauth_callback_confirmed=true");
        }
        // A real provider first shows a sign-in and consent page here. This stub redirects at
        // once, always for the fixed user named after the site, and checks neither the client id
        // nor the redirect target.
        if (path.contains("authorize")) {
            String user = site + "_user";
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
                target = add(p.get("redirect_uri"), "code=" + code);
            }
            StubServer.Answer a = StubServer.Answer.text(target);
            a.status = 302;
            a.headers.put("Location", target);
            return a;
        }
        // The grant comes out through remove, so each verifier or code works once. No client
        // secret, signature or redirect_uri is checked, where real OAuth token endpoints require
        // these.
        if (path.contains("access_token") || path.endsWith("/token")) {
            String code = p.containsKey("code") ? p.get("code") : header(r, "oauth_verifier");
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
        // A post is accepted on a known token of the same site alone. Unlike OAuth 1.0a services,
        // the stub verifies no request signature.
        String token = p.containsKey("access_token") ? p.get("access_token") : header(r, "oauth_token");
        String[] owner = token == null ? null : tokens.get(token);
        if (owner == null || !owner[0].equals(site)) return error(401, "invalid_access_token");
        String text = null;
        for (String k : new String[] {"status", "content", "caption"}) if (text == null) text = p.get(k);
        if (text == null) return error(400, "no status text");
        posts.add(text);
        return StubServer.Answer.json("{\"id\":" + nextPost++ + ",\"text\":" + MusicApi.js(text) + "}");
    }

    private static StubServer.Answer error(int status, String message) {
        StubServer.Answer a = StubServer.Answer.json("{\"error\":" + MusicApi.js(message) + "}");
        a.status = status;
        return a;
    }

    private static String id() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    private static String add(String url, String query) {
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /** A value from an "Authorization: OAuth k="v", ..." header. */
    private static String header(StubServer.Request r, String key) {
        Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(r.header("Authorization"));
        return m.find() ? StubServer.dec(m.group(1), StandardCharsets.UTF_8) : null;
    }
}
