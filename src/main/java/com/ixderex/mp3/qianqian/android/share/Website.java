/*
 * Keeps one site's OAuth binding and implements the OAuth 1.0 flow that subclasses build on. A
 * bind takes two steps on the same instance. First, requestOAuth1Token fetches a request token,
 * stores it in mRequestToken and mRequestSecret, and returns the login URL. Then, once the browser
 * comes back to CALLBACK_URL, requestOAuth1Access checks that URL against the stored token, trades
 * the verifier for an access token and saves it through setOAuthInfo. postOAuth1 then signs posts
 * with that access token. Every request is signed by oauth1Header, and every post goes through
 * execute, which turns the HTTP status into an UPDATE_ code.
 */
package com.ixderex.mp3.qianqian.android.share;

import android.graphics.Bitmap;

import com.baidu.codec.Base642;
import com.ixderex.mp3.qianqian.android.http.AbstractHttpApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * One social site a song can be shared to: its OAuth binding (user name, access token and secret,
 * kept by WebsiteManager) and the requests that bind it and post a status.
 */
public abstract class Website {

    /** Where a site's web login sends the browser back; OAuthCallBackActivity catches it. */
    public static final String CALLBACK_URL = "qianqian://oauth_callback";

    /** update() results: posted, not posted, refused because the site no longer takes the token. */
    public static final int UPDATE_OK = 1;
    public static final int UPDATE_FAILED = 0;
    public static final int UPDATE_UNAUTHORIZED = -2;

    /**
     * Never null, because setOAuthInfo turns null into "", so hasAuthorized can test the length
     * without a null check.
     */
    private String mUserName = "";
    private String mAccessToken = "";
    private String mAccessSecret = "";
    private boolean mSelected = false;

    // The request token of a bind under way (OAuth 1.0 sites).
    private String mRequestToken;
    /**
     * Set by requestOAuth1Token and cleared after a successful trade. requestOAuth1Access refuses
     * any callback while this is null, so the two steps must run on the same instance and in that
     * order.
     */
    private String mRequestSecret;

    /**
     * One generator shared for OAuth nonces and multipart boundaries.
     */
    private static final SecureRandom sRandom = new SecureRandom();

    /** The name shown to the user and kept in the accounts table: one of WebsiteManager.SITE_NAMES. */
    public abstract String getName();

    /**
     * Starts a bind: returns the URL of the site's web login page, or null when the site can't be
     * reached. Runs network requests, so callers run it off the main thread.
     */
    public abstract String requestRequestToken();

    /**
     * Ends a bind with the URL the web login sent the browser back to: trades its grant for an
     * access token and keeps it. False when the login was refused or the trade failed.
     */
    public abstract boolean requestAccessToken(String callbackUrl);

    /** Posts a status with an optional picture; one of the UPDATE_ results. */
    public abstract int update(String text, Bitmap picture);

    public boolean isCallbackUrl(String url) {
        // A prefix test, so whatever query string the callback carries does not affect the match.
        return url != null && url.startsWith(CALLBACK_URL);
    }

    public void setOAuthInfo(String userName, String accessToken, String accessSecret) {
        mUserName = userName == null ? "" : userName;
        mAccessToken = accessToken == null ? "" : accessToken;
        mAccessSecret = accessSecret == null ? "" : accessSecret;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAccessSecret() {
        return mAccessSecret;
    }

    public boolean hasAuthorized() {
        // An empty token means not bound; the secret and the user name are not checked.
        return mAccessToken.length() > 0;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    // ------------------------------------------------------------ OAuth 1.0 (SinaSite, TencentSite)

    /** Gets a request token and returns the login page URL for it, or null. */
    protected String requestOAuth1Token(String requestTokenUrl, String authorizeUrl,
            String consumerKey, String consumerSecret) {
        // The only extra OAuth parameter of this step; it is both signed and sent in the header.
        Map<String, String> oauth = new HashMap<String, String>();
        oauth.put("oauth_callback", CALLBACK_URL);
        try {
            HttpPost post = new HttpPost(requestTokenUrl);
            // No token and an empty token secret, so the signing key is the encoded consumer
            // secret followed by "&".
            post.addHeader("Authorization", oauth1Header("POST", requestTokenUrl, null, oauth,
                    consumerKey, consumerSecret, null, ""));
            HttpResponse response = AbstractHttpApi.createHttpClientSimple().execute(post);
            // The body is read before the status check, so the response content is consumed either
            // way.
            String body = EntityUtils.toString(response.getEntity());
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            // The reply is form-encoded, for example oauth_token=abc&oauth_token_secret=xyz.
            Map<String, String> answer = parseQuery(body);
            mRequestToken = answer.get("oauth_token");
            mRequestSecret = answer.get("oauth_token_secret");
            // A 200 reply without a token counts as a failure.
            if (mRequestToken == null || mRequestToken.length() == 0) {
                return null;
            }
            // Both values are percent-encoded, so the callback's "://" goes out as %3A%2F%2F.
            return authorizeUrl + "?oauth_token=" + encode(mRequestToken)
                    + "&oauth_callback=" + encode(CALLBACK_URL);
        } catch (IOException e) {
            return null;
        }
    }

    /** Trades the verifier of the callback URL for an access token and keeps it. */
    protected boolean requestOAuth1Access(String accessTokenUrl, String callbackUrl,
            String consumerKey, String consumerSecret) {
        // A callback URL without '?' gives an empty query, which then fails the verifier check.
        Map<String, String> callback = parseQuery(queryOf(callbackUrl));
        String verifier = callback.get("oauth_verifier");
        String token = callback.get("oauth_token");
        // The returned token must equal the stored request token, so a callback from another bind,
        // or from one already finished, is refused.
        if (verifier == null || mRequestToken == null || !mRequestToken.equals(token)) {
            return false;
        }
        Map<String, String> oauth = new HashMap<String, String>();
        oauth.put("oauth_verifier", verifier);
        try {
            HttpPost post = new HttpPost(accessTokenUrl);
            // Signed with the request token, and with its secret as the second half of the key.
            post.addHeader("Authorization", oauth1Header("POST", accessTokenUrl, null, oauth,
                    consumerKey, consumerSecret, mRequestToken, mRequestSecret));
            HttpResponse response = AbstractHttpApi.createHttpClientSimple().execute(post);
            String body = EntityUtils.toString(response.getEntity());
            if (response.getStatusLine().getStatusCode() != 200) {
                return false;
            }
            Map<String, String> answer = parseQuery(body);
            String accessToken = answer.get("oauth_token");
            if (accessToken == null || accessToken.length() == 0) {
                return false;
            }
            // Falls back to user_id when the reply has no name; if both are missing, setOAuthInfo
            // stores an empty user name.
            String name = answer.get("name");
            if (name == null || name.length() == 0) {
                name = answer.get("user_id");
            }
            setOAuthInfo(name, accessToken, answer.get("oauth_token_secret"));
            // Cleared only on success, so after a failed trade the same callback can be tried
            // again.
            mRequestToken = null;
            mRequestSecret = null;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts a status signed with the access token: a form of the fields, or, with a picture, a
     * multipart body with the picture under pictureField. The HTTP status decides the result.
     */
    protected int postOAuth1(String url, Map<String, String> fields, String pictureField, Bitmap picture,
            String consumerKey, String consumerSecret) {
        try {
            HttpPost post = new HttpPost(url);
            // The body is built before signing, but only a form body's fields are signed.
            HttpEntity entity = picture == null ? form(fields) : multipart(fields, pictureField, picture);
            // Only a form body takes part in the signature; a multipart one does not.
            post.addHeader("Authorization", oauth1Header("POST", url, picture == null ? fields : null,
                    new HashMap<String, String>(), consumerKey, consumerSecret, getAccessToken(),
                    getAccessSecret()));
            post.setEntity(entity);
            return execute(post);
        } catch (IOException e) {
            return UPDATE_FAILED;
        }
    }

    /** The Authorization header of an OAuth 1.0 request, signed with HMAC-SHA1. */
    protected static String oauth1Header(String method, String url, Map<String, String> fields,
            Map<String, String> extra, String consumerKey, String consumerSecret, String token,
            String tokenSecret) {
        // TreeMap keeps the keys sorted, as the signature base string needs. extra goes in first,
        // so the standard values below replace any keys of the same name.
        TreeMap<String, String> oauth = new TreeMap<String, String>(extra);
        oauth.put("oauth_consumer_key", consumerKey);
        // The nonce is a random 64-bit value in hex; the timestamp is in whole seconds.
        oauth.put("oauth_nonce", Long.toHexString(sRandom.nextLong()));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        oauth.put("oauth_version", "1.0");
        if (token != null) {
            oauth.put("oauth_token", token);
        }
        // Body fields join the OAuth parameters only in this signed set; the header below carries
        // just the OAuth ones.
        TreeMap<String, String> all = new TreeMap<String, String>(oauth);
        if (fields != null) {
            all.putAll(fields);
        }
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (params.length() > 0) {
                params.append('&');
            }
            params.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        String base = method + "&" + encode(url) + "&" + encode(params.toString());
        // A null token secret counts as empty, so the key always contains the '&', even when
        // nothing follows it.
        String key = encode(consumerSecret) + "&" + encode(tokenSecret == null ? "" : tokenSecret);
        // Added only after the base string is built, so the signature never signs itself.
        oauth.put("oauth_signature", hmacSha1(key, base));
        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            // 6 is the length of "OAuth ", so every pair except the first gets a separator before
            // it.
            if (header.length() > 6) {
                header.append(", ");
            }
            header.append(encode(e.getKey())).append("=\"").append(encode(e.getValue())).append('"');
        }
        return header.toString();
    }

    private static String hmacSha1(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            // The raw MAC bytes are turned into text by Base642.encode.
            return new String(Base642.encode(mac.doFinal(data.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------ plumbing

    /** Sends a post: 2xx is UPDATE_OK, 401 UPDATE_UNAUTHORIZED, anything else UPDATE_FAILED. */
    protected static int execute(HttpPost post) throws IOException {
        HttpResponse response = AbstractHttpApi.createHttpClientSimple().execute(post);
        int status = response.getStatusLine().getStatusCode();
        if (response.getEntity() != null) {
            // The body is read and released even though its content never changes the result.
            response.getEntity().consumeContent();
        }
        // 401 is tested first. For example, 201 gives UPDATE_OK, while 403 and 500 give
        // UPDATE_FAILED.
        if (status == 401) {
            return UPDATE_UNAUTHORIZED;
        }
        return status >= 200 && status < 300 ? UPDATE_OK : UPDATE_FAILED;
    }

    /**
     * Escapes with encode(), the same escaping the signature uses, so the signed values and the
     * sent values match.
     */
    protected static HttpEntity form(Map<String, String> fields) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        StringEntity entity = new StringEntity(sb.toString(), "UTF-8");
        entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
        return entity;
    }

    /** A multipart/form-data body: the fields as text parts, then the picture as a JPEG file part. */
    protected static HttpEntity multipart(Map<String, String> fields, String pictureField, Bitmap picture)
            throws IOException {
        // The random suffix makes it unlikely that the boundary appears inside the text or the
        // JPEG bytes.
        String boundary = "----share" + Long.toHexString(sRandom.nextLong());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            // Values are written as raw UTF-8, without escaping, and must not be null.
            out.write(e.getValue().getBytes("UTF-8"));
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pictureField
                + "\"; filename=\"share.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
        // Compressed at quality 90 straight into the buffer, so the whole body is held in memory.
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The closing boundary ends with "--", which marks the last part.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        return entity;
    }

    /** RFC 3986 percent-encoding, as OAuth signs it. */
    protected static String encode(String s) {
        try {
            // URLEncoder produces form encoding, and the replaces turn it into the OAuth form. For
            // example, "a b*~" becomes "a+b*%7E" and then "a%20b%2A~". Null encodes as an empty
            // string.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20").replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String queryOf(String url) {
        int q = url.indexOf('?');
        // Returns everything after the first '?', including any fragment; parseQuery removes the
        // fragment.
        return q < 0 ? "" : url.substring(q + 1);
    }

    protected static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (query == null) {
            return map;
        }
        // Cuts off a '#' fragment, so "a=1#x" gives only a=1.
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            // Pairs without '=' or with an empty name, such as "a" or "=1", are dropped; when a
            // name repeats, its last value wins.
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            } catch (IllegalArgumentException e) {
                // a malformed escape: skip the pair
            }
        }
        return map;
    }
}
