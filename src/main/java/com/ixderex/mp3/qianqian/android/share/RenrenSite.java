/*
 * Implements the Website steps for one site. requestRequestToken builds the login address shown by
 * OAuthCallBackActivity. requestAccessToken takes the code from the callback and trades it for
 * tokens, which it stores with setOAuthInfo. update then posts a status or a photo with that
 * token. Each REST call is signed from its sorted fields and the app secret, and the base class's
 * execute maps the HTTP result.
 */
package com.ixderex.mp3.qianqian.android.share;

import android.graphics.Bitmap;

import com.ixderex.mp3.qianqian.android.http.AbstractHttpApi;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The site at AUTHORIZE_URL: OAuth 2.0 bind (authorization code), status.set (text) and photos.upload (picture with
 * the text as its caption) on the REST server.
 */
public class RenrenSite extends Website {

    private static final String AUTHORIZE_URL = "http://graph.renren.com/oauth/authorize";
    private static final String TOKEN_URL = "http://graph.renren.com/oauth/token";
    private static final String REST_URL = "http://api.renren.com/restserver.do";

    // The product's app key and secret are not in this tree: placeholders.
    private static final String API_KEY = "YOUR_RENREN_API_KEY";
    private static final String SECRET = "YOUR_RENREN_SECRET";

    @Override
    public String getName() {
        return "人人网";
    }

    /** OAuth 2.0 needs no request token: the login page URL is built here. */
    @Override
    public String requestRequestToken() {
        // Each value is URL-encoded; the scope asks for the two rights update uses, and
        // redirect_uri must match the one sent again in the token request.
        return AUTHORIZE_URL + "?client_id=" + encode(API_KEY) + "&response_type=code&display=touch"
                + "&scope=" + encode("status_update photo_upload") + "&redirect_uri=" + encode(CALLBACK_URL);
    }

    @Override
    public boolean requestAccessToken(String callbackUrl) {
        // The code comes from the callback's query string; a callback without one fails before any
        // network call.
        String code = parseQuery(queryOf(callbackUrl)).get("code");
        if (code == null || code.length() == 0) {
            return false;
        }
        // LinkedHashMap keeps the form fields in the order they are put.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("grant_type", "authorization_code");
        fields.put("client_id", API_KEY);
        fields.put("client_secret", SECRET);
        fields.put("redirect_uri", CALLBACK_URL);
        fields.put("code", code);
        try {
            HttpPost post = new HttpPost(TOKEN_URL);
            post.setEntity(form(fields));
            HttpResponse response = AbstractHttpApi.createHttpClientSimple().execute(post);
            // The body is read before the status check, so the response entity is consumed either
            // way.
            String body = EntityUtils.toString(response.getEntity());
            if (response.getStatusLine().getStatusCode() != 200) {
                return false;
            }
            JSONObject json = new JSONObject(body);
            String token = json.optString("access_token");
            if (token.length() == 0) {
                return false;
            }
            JSONObject user = json.optJSONObject("user");
            // A missing user object stores an empty name, but the bind still counts as done.
            String name = user == null ? "" : user.optString("name");
            setOAuthInfo(name, token, json.optString("refresh_token"));
            return true;
        } catch (IOException e) {
            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public int update(String text, Bitmap picture) {
        // A TreeMap orders its keys alphabetically, so iterating it gives the order the signature
        // needs.
        TreeMap<String, String> fields = new TreeMap<String, String>();
        fields.put("v", "1.0");
        fields.put("format", "JSON");
        fields.put("access_token", getAccessToken());
        // The current time in milliseconds gives each call its own call_id.
        fields.put("call_id", String.valueOf(System.currentTimeMillis()));
        if (picture == null) {
            fields.put("method", "status.set");
            fields.put("status", text);
        } else {
            fields.put("method", "photos.upload");
            fields.put("caption", text);
        }
        // sig = md5 of the sorted k=v pairs followed by the secret
        StringBuilder sb = new StringBuilder();
        // Example: fields a=1 and b=2 give "a=1b=2" and then the secret, with no separator between
        // pairs.
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        // sig is added after the loop, so it is not part of what it signs, and values are signed
        // as raw text before form encoding.
        fields.put("sig", StringUtils.md5s(sb.append(SECRET).toString()));
        try {
            HttpPost post = new HttpPost(REST_URL);
            // With a picture, the same signed fields go as multipart parts next to the image,
            // which is sent under "upload".
            post.setEntity(picture == null ? form(fields) : multipart(fields, "upload", picture));
            return execute(post);
        } catch (IOException e) {
            // Only IOException is caught here.
            return UPDATE_FAILED;
        }
    }
}
