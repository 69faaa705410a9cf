/*
 * Fills a RadioPersonalChannelData from a personal-channel reply. Channel name, id and description
 * are read at the top level, and each songinfo element becomes a song record. One nullable song
 * record is the only parse state. Null means top-level names are matched, non-null means only song
 * fields are, and the songinfo end tag stores the record and clears it. No error_code tag is read
 * by this parser.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.RadioPersonalChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioPersonalChannelSongData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RadioPersonalChannelParser extends BaseParser<RadioPersonalChannelData> {
    private final boolean DEBUG = false;
    private final String TAG = "RadioListParser";

    /*
     * Reads channel_name, channel_id, channel_description and a list of songinfo
     * entries, each with song_id, extra and copy_type.
     */
    @Override
    protected RadioPersonalChannelData parseInner(XmlPullParser parser) throws IOException, XmlPullParserException,
            XmlParserError, XmlParserParseException {
        showLog("+++parse name:" + parser.getName());
        RadioPersonalChannelData mRpcd = new RadioPersonalChannelData();
        boolean inSong = false;
        RadioPersonalChannelSongData mRpcsd = null;
        try {
            // The first pass pairs the event from before nextTag with the name of the tag nextTag
            // reached, so that pass does not see the parser's current event.
            int eventType = parser.getEventType();
            parser.nextTag();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String _name = parser.getName();
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    showLog("+++parse name:" + parser.getName());
                    // A non-null record means a songinfo is open; channel_name or channel_id
                    // inside it is ignored, and a nested songinfo does not replace the open
                    // record.
                    if (mRpcsd != null) {
                        if ("song_id".equalsIgnoreCase(_name)) {
                            mRpcsd.mSongId = parser.nextText();
                        } else if ("extra".equalsIgnoreCase(_name)) {
                            mRpcsd.mExtra = parser.nextText();
                        }else if (_name.equalsIgnoreCase("copy_type")) {
                            mRpcsd.mSongCopyType = parser.nextText();
                        }
                    } else {
                        if ("channel_name".equalsIgnoreCase(_name)) {
                            mRpcd.mChannelName = parser.nextText();
                        } else if ("channel_id".equalsIgnoreCase(_name)) {
                            mRpcd.mChannelId = parser.nextText();
                        } else if ("channel_description".equalsIgnoreCase(_name)) {
                            mRpcd.mChannelDes = parser.nextText();
                        } else if ("songinfo".equalsIgnoreCase(_name)) {
                            mRpcsd = new RadioPersonalChannelSongData();
                        }
                    }

                    break;
                case XmlPullParser.END_TAG:
                    showLog("+++parse name:" + parser.getName() + ",insong:" + inSong);
                    if (mRpcsd != null) {
                        // Example: two songinfo elements with song_id 1 and 2 are passed to
                        // addItem in that order; a songinfo without a song_id is still added.
                        if ("songinfo".equalsIgnoreCase(_name)) {
                            mRpcd.addItem(mRpcsd);
                            mRpcsd = null;
                        }
                    }

                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // After a parse error the partial data is returned, and a songinfo open at that moment
            // is not added.
            e.printStackTrace();
        }
        return mRpcd;
    }

    private void showLog(String log) {
    }
}
