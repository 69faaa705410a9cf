/*
 * Fits the shared OAuth 1.0 helpers of Website to the site at HOST. The three bind endpoints and
 * the two posting endpoints all sit under HOST, and every request is signed with this class's
 * consumer key and secret.
 */
package com.ixderex.mp3.qianqian.android.share;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The site at HOST: OAuth 1.0 bind, statuses/update (text) and statuses/upload (text and picture).
 */
public class SinaSite extends Website {

    private static final String HOST = "http://api.t.sina.com.cn";

    // The product's app key and secret are not in this tree: placeholders.
    private static final String CONSUMER_KEY = "YOUR_SINA_APP_KEY";
    private static final String CONSUMER_SECRET = "YOUR_SINA_APP_SECRET";

    @Override
    public String getName() {
        // ShareManager matches share targets against this name, so it must equal the name the
        // share items carry.
        return "新浪微博";
    }

    @Override
    public String requestRequestToken() {
        return requestOAuth1Token(HOST + "/oauth/request_token", HOST + "/oauth/authorize",
                CONSUMER_KEY, CONSUMER_SECRET);
    }

    @Override
    public boolean requestAccessToken(String callbackUrl) {
        return requestOAuth1Access(HOST + "/oauth/access_token", callbackUrl, CONSUMER_KEY,
                CONSUMER_SECRET);
    }

    @Override
    public int update(String text, Bitmap picture) {
        // LinkedHashMap keeps the field order for the body; the signature sorts its own copy.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("status", text);
        // A null picture selects the text-only endpoint and a form body. Any picture selects the
        // upload endpoint, and postOAuth1 then sends a multipart body with the picture under
        // "pic".
        String url = HOST + (picture == null ? "/statuses/update.json" : "/statuses/upload.json");
        return postOAuth1(url, fields, "pic", picture, CONSUMER_KEY, CONSUMER_SECRET);
    }
}
