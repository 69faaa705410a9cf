/*
 * Extracts a flat list of hot-search names from a reply into a SearchHotlistData. A single flag
 * switches on at the first artist_elt start tag and is never switched off. It therefore splits the
 * document into an ignored prefix and a collecting tail.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import android.text.TextUtils;
import android.util.Log;

import com.ixderex.mp3.qianqian.android.business.xml.type.SearchHotlistData;
import com.ixderex.mp3.qianqian.android.utils.Config;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchHotlistDataParser extends BaseParser<SearchHotlistData> {

    /**
     * Read from Config.DEBUG_MODE when each parser instance is created, and showLog writes through
     * Log.d only when it is true.
     */
    private final boolean DEBUG = Config.DEBUG_MODE;
    private final String TAG = "SearchHotlistDataParser";

    /*
     * Collects every non-empty name found after the first artist_elt.
     */
    @Override
    protected SearchHotlistData parseInner(XmlPullParser parser) throws IOException, XmlPullParserException, XmlParserError,
            XmlParserParseException {
        showLog("+++parse name:" + parser.getName());
        SearchHotlistData mSrd = new SearchHotlistData();
        try {
            int eventType = parser.getEventType();
            parser.nextTag();
            boolean inSong = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String _name = parser.getName();
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    showLog("+++START_DOCUMENT,parse name:" + parser.getName());
                    break;
                case XmlPullParser.END_DOCUMENT:
                    showLog("+++END_DOCUMENT,parse name:" + parser.getName());
                    break;
                case XmlPullParser.START_TAG:
                    showLog("+++START_TAG,parse name:" + parser.getName() + ",inSong:" + inSong);
                    // Because the flag is never reset and END_TAG only logs, name tags are still
                    // collected after the artist_elt that enabled collection has closed, in
                    // document order.
                    if (inSong) {
                        if (_name.equalsIgnoreCase("name")) {
                            String name=parser.nextText();
                            // An empty name element yields an empty string from nextText, which
                            // this check drops; a name of only spaces is not empty and is kept,
                            // and repeats are each passed to addItem.
                            if (name!=null && !TextUtils.isEmpty(name)) {
                                mSrd.addItem(name);
                            }
                        } 
                    } else {
                        if (_name.equalsIgnoreCase("artist_elt")) {
                            inSong = true;
                        } 
                    }
                    break;
                case XmlPullParser.END_TAG:
                    showLog("+++END_TAG,parse name:" + parser.getName() + ",inSong:" + inSong);
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // A parse error returns the names gathered so far.
            e.printStackTrace();
        }
        return mSrd;
    }

    private void showLog(String log) {
        if (DEBUG) {
            Log.d(TAG, log);
        }
    }
}
