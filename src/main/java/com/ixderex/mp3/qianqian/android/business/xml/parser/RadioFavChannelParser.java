/*
 * Turns the pull-parser event stream of a favourite-channel reply into one RadioFavChannelData.
 * One nullable song record is the whole parse state. While it is null only top-level names are
 * matched, and while it is set only its field names are. Its closing tag hands the record to the
 * result and resets it to null. A malformed document ends the walk early and the partial result is
 * returned.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.RadioFavChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioFavChannelSongData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RadioFavChannelParser extends BaseParser<RadioFavChannelData> {
    private final boolean DEBUG = false;
    private final String TAG = "RadioFavChannelParser";

    /*
     * Reads error_code and a list of result_elt entries,
     * each with song_id and resource_type.
     */
    @Override
    protected RadioFavChannelData parseInner(XmlPullParser parser) throws IOException, XmlPullParserException, XmlParserError,
            XmlParserParseException {
        showLog("+++parse name:" + parser.getName());
        RadioFavChannelData mRfcd = new RadioFavChannelData();
        boolean inSong = false;
        RadioFavChannelSongData mRfcsd = null;
        try {
            // eventType still holds the event from before nextTag, so the first loop pass switches
            // on that earlier event while getName already reports the tag nextTag moved to.
            int eventType = parser.getEventType();
            parser.nextTag();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String _name = parser.getName();
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    showLog("+++parse name:" + parser.getName());
                    if (mRfcsd != null) {
                        if ("song_id".equalsIgnoreCase(_name)) {
                            // nextText leaves the parser on this element's end tag, which the
                            // next() at the bottom of the loop then skips, so end tags of leaf
                            // fields never reach the END_TAG case.
                            mRfcsd.m_songId = parser.nextText();
                        } else if ("resource_type".equalsIgnoreCase(_name)) {
                            mRfcsd.m_resourceType = parser.nextText();
                        }
                    } else {
                        if ("error_code".equalsIgnoreCase(_name)) {
                            mRfcd.mErrorCode = parser.nextText();
                        } else if ("result_elt".equalsIgnoreCase(_name)) {
                            mRfcsd = new RadioFavChannelSongData();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    showLog("+++parse name:" + parser.getName() + ",insong:" + inSong);
                    if (mRfcsd != null) {
                        if ("result_elt".equalsIgnoreCase(_name)) {
                            // Example: a result_elt holding only a song_id of 7 is passed to
                            // addItem with song id "7" and no resource_type read; a result_elt
                            // start tag seen while a record is open does not replace it.
                            mRfcd.addItem(mRfcsd);
                            mRfcsd = null;
                        }
                    }

                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // An XmlPullParserException, for instance from nextText on an element that has child
            // elements, ends parsing here and the partly filled result is still returned;
            // IOException is not caught.
            e.printStackTrace();
        }
        return mRfcd;
    }

    private void showLog(String log) {
    }
}
