/*
 * Opens a GET to a URL and returns the body stream, using a fresh single-connection client for
 * each call.
 */
package com.ixderex.mp3.qianqian.android.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Plain GET of a resource (pictures), through the same client factory and proxy as the rest.
 */
public class NetClient {

    /**
     * Returns the body of url; a status other than 200 throws IOException, so nothing is saved
     * for it.
     */
    public static InputStream getStreamFromUrl(Context context, String url) throws IOException {
        DefaultHttpClient client = AbstractHttpApi.createHttpClientSimple();
        HttpGet request = new HttpGet(url);
        HttpResponse response = client.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode != HttpStatus.SC_OK) {
            // Aborting drops the unread response, and the caller gets only the exception.
            request.abort();
            throw new IOException("HTTP " + statusCode + " for " + url);
        }
        // The caller owns the stream and must close it; the client's connection stays in use until
        // then.
        return response.getEntity().getContent();
    }
}
