/*
 * Builds the configured HTTP clients and sends requests for the API subclasses. All three
 * factories share createHttpParams (HTTP/1.1, UTF-8, 30 s timeouts, proxy) and differ only in the
 * connection manager: pooled and thread-safe, or single-connection. A subclass holds one client in
 * mHttpClient and sends through executeHttpRequest, which frees the connection when sending fails.
 */
package com.ixderex.mp3.qianqian.android.http;

import android.net.Proxy;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The program's HTTP clients and the request plumbing shared by its API classes.
 * Every client made here goes through the standard proxy (http.proxyHost / http.proxyPort,
 * read by android.net.Proxy) when one is set.
 */
public abstract class AbstractHttpApi {

    /**
     * In milliseconds, used both for connecting and for waiting on data, so a stalled read fails
     * after 30 s.
     */
    private static final int TIMEOUT = 30 * 1000;

    protected final DefaultHttpClient mHttpClient;

    /** clientVersion: the callers pass "1"; nothing here depends on it. */
    public AbstractHttpApi(DefaultHttpClient httpClient, String clientVersion) {
        mHttpClient = httpClient;
    }

    public HttpGet createHttpGet(String url) {
        return new HttpGet(url);
    }

    /** Sends the request and returns the response whatever its status. */
    public HttpResponse executeHttpRequest(HttpRequestBase httpRequest) throws IOException {
        try {
            return mHttpClient.execute(httpRequest);
        } catch (IOException e) {
            // Aborting releases the connection, so a failed request does not keep a pooled
            // connection taken.
            httpRequest.abort();
            throw e;
        }
    }

    /**
     * A client with a thread-safe connection pool, for objects that share one client between
     * threads (OnlineDataManager, LocalController, the update checks).
     */
    public static final DefaultHttpClient createHttpClient() {
        HttpParams params = createHttpParams();
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        // Plain and SSL sockets on their default ports; a URL with any other scheme has no
        // registered route.
        supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, supportedSchemes);
        return new DefaultHttpClient(ccm, params);
    }

    /** A one-connection client, for one request or one download at a time. */
    public static final DefaultHttpClient createHttpClientSimple() {
        // Without a connection manager, DefaultHttpClient uses a single-connection manager, so one
        // client must not run two requests at once.
        return new DefaultHttpClient(createHttpParams());
    }

    /** The picture clients; ImageGetter keeps one for all its downloads, so it is thread-safe. */
    public static final DefaultHttpClient createHttpClientSimple2() {
        return createHttpClient();
    }

    private static HttpParams createHttpParams() {
        HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // The body is sent at once instead of waiting for a 100 Continue reply.
        HttpProtocolParams.setUseExpectContinue(params, false);

        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // The proxy is read once, when the params are built, so a client made before a proxy
        // change keeps the old route. No proxy is reported as a null host or a port of -1, hence
        // the checks.
        String proxyHost = Proxy.getDefaultHost();
        int proxyPort = Proxy.getDefaultPort();
        if (proxyHost != null && proxyPort > 0) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort));
        }
        return params;
    }
}
