/*
 * Fits the shared OAuth 1.0 helpers of Website to the site at HOST. The bind endpoints live under
 * /cgi-bin and the posting endpoints under /api, and every request is signed with this class's
 * consumer key and secret.
 */
package com.ixderex.mp3.qianqian.android.share;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The site at HOST: OAuth 1.0 bind, t/add (text) and t/add_pic (text and picture).
 */
public class TencentSite extends Website {

    private static final String HOST = "http://open.t.qq.com";

    // The product's app key and secret are not in this tree: placeholders.
    private static final String CONSUMER_KEY = "YOUR_TENCENT_APP_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TENCENT_APP_SECRET";

    @Override
    public String getName() {
        // ShareManager matches share targets against this name, so it must equal the name the
        // share items carry.
        return "腾讯微博";
    }

    @Override
    public String requestRequestToken() {
        return requestOAuth1Token(HOST + "/cgi-bin/request_token", HOST + "/cgi-bin/authorize",
                CONSUMER_KEY, CONSUMER_SECRET);
    }

    @Override
    public boolean requestAccessToken(String callbackUrl) {
        return requestOAuth1Access(HOST + "/cgi-bin/access_token", callbackUrl, CONSUMER_KEY,
                CONSUMER_SECRET);
    }

    @Override
    public int update(String text, Bitmap picture) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        // Asks for a JSON reply, but the reply is thrown away, because execute judges only the
        // HTTP status.
        fields.put("format", "json");
        fields.put("content", text);
        // A null picture selects the text-only endpoint and a signed form; a picture selects
        // add_pic and a multipart body with the picture under "pic".
        String url = HOST + (picture == null ? "/api/t/add" : "/api/t/add_pic");
        return postOAuth1(url, fields, "pic", picture, CONSUMER_KEY, CONSUMER_SECRET);
    }
}
