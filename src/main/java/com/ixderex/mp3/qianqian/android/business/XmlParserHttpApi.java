/*
 * Sends a request through the shared client and turns the reply into a parsed object or an
 * exception. doHttpRequest checks the status, and only a 200 body reaches createXmlPullParser and
 * the caller's parser. For any other status the body is consumed and discarded before throwing, so
 * the connection is freed.
 */
package com.ixderex.mp3.qianqian.android.business;

import com.ixderex.mp3.qianqian.android.http.AbstractHttpApi;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.AuthorizationException;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserException;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;
import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Requests of the XML API: the answer of a 200 is read by the given parser; 401 throws
 * AuthorizationException, any other status XmlParserException.
 */
public class XmlParserHttpApi extends AbstractHttpApi {

    public XmlParserHttpApi(DefaultHttpClient httpClient, String clientVersion) {
        super(httpClient, clientVersion);
    }

    public BaseObject doHttpRequest(HttpRequestBase httpRequest, BaseParser<? extends BaseObject> parser,
            String charset) throws XmlParserParseException, XmlParserError, AuthorizationException,
            XmlParserException, IOException {
        HttpResponse response = executeHttpRequest(httpRequest);
        int statusCode = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        switch (statusCode) {
            case HttpStatus.SC_OK:
                // The stream is closed in finally, so it is released whether parse returns or
                // throws.
                InputStream is = entity.getContent();
                try {
                    return parser.parse(createXmlPullParser(is, charset));
                } finally {
                    is.close();
                }
            case HttpStatus.SC_UNAUTHORIZED:
                if (entity != null) {
                    // consumeContent drains the body, because an unread entity keeps the
                    // connection in use.
                    entity.consumeContent();
                }
                throw new AuthorizationException(response.getStatusLine().toString());
            default:
                if (entity != null) {
                    entity.consumeContent();
                }
                throw new XmlParserException(response.getStatusLine().toString());
        }
    }

    private static XmlPullParser createXmlPullParser(InputStream is, String charset)
            throws XmlParserParseException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace aware, so getName gives local names without prefixes.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // charset is the stream's encoding; a null charset lets the pull parser detect it from
            // the document.
            parser.setInput(is, charset);
            return parser;
        } catch (XmlPullParserException e) {
            // Only the message is kept when the factory's exception is turned into the program's
            // parse exception.
            throw new XmlParserParseException(e.getMessage());
        }
    }
}
