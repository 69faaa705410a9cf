/*
 * Maps failure cases in the XML HTTP layer. A 404 answer raises XmlParserException with the status
 * code in its message, not the parse variant. A body that is not XML raises
 * XmlParserParseException. An error element read by TopListParser raises XmlParserError carrying
 * the element's text. OnlineDataManager.getSingerDetails returns null for the first two cases and
 * a result for a valid artist request. Requests use the catalogue host name but are answered by
 * the server rule.
 */
package com.ixderex.mp3.qianqian.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.business.XmlParserHttpApi;
import com.ixderex.mp3.qianqian.android.business.xml.parser.SingerDetailsParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.TopListParser;
import com.ixderex.mp3.qianqian.android.http.AbstractHttpApi;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserException;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;

import java.io.StringReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** The online catalogue requests, through the proxy setting to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineDataControllerTest {

    /**
     * Base URL with fixed query parameters; each request appends its own method and arguments with
     * "&".
     */
    private static final String API = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0";

    @Rule
    public final Launcher.Server server = new Launcher.Server();

    @Test
    public void failedAnswersMapToTheCaughtExceptionsAndNull() throws Exception {
        XmlParserHttpApi api = new XmlParserHttpApi(AbstractHttpApi.createHttpClient(), "1");
        try {
            api.doHttpRequest(api.createHttpGet("http://tingapi.ting.baidu.com/nowhere"), new SingerDetailsParser(), "UTF-8");
            fail();
        } catch (XmlParserParseException e) {
            // A 404 must not surface as a parse error; the next catch accepts only the general
            // exception.
            fail();
        } catch (XmlParserException e) {
            assertTrue(e.getMessage().contains("404"));
        }
        try {
            api.doHttpRequest(api.createHttpGet("http://tingapi.ting.baidu.com/lrc/1001.lrc"), new SingerDetailsParser(), "UTF-8");
            fail();
        } catch (XmlParserParseException e) {
            // a lyric file is no XML
        }
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        // The parser reads an in-memory document, so this case involves no HTTP at all.
        parser.setInput(new StringReader("<error>bad request</error>"));
        try {
            new TopListParser().parse(parser);
            fail();
        } catch (XmlParserError e) {
            // The error element's text becomes the exception message unchanged.
            assertEquals("bad request", e.getMessage());
        }
        OnlineDataManager odm = new OnlineDataManager(RuntimeEnvironment.getApplication());
        // Both failing requests come back as null instead of an exception, so callers must check
        // for null.
        assertNull(odm.getSingerDetails("http://tingapi.ting.baidu.com/nowhere"));
        assertNull(odm.getSingerDetails("http://tingapi.ting.baidu.com/lrc/1001.lrc"));
        // The artist method with a valid tinguid must yield parsed details.
        assertNotNull(odm.getSingerDetails(API + "&method=baidu.ting.artist.getinfo&format=xml&tinguid=2001"));
    }
}
