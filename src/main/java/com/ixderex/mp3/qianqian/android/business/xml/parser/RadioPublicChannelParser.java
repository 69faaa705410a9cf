/*
 * Parses a public-channel reply into a RadioPublicChannelData by tracking two things. An inSong
 * flag is true between songlist's start and end tags. A nullable record holds the song element
 * currently open inside that list. Top-level fields are matched only outside songlist, and a
 * record is created only from a song tag inside it. Each song end tag hands the record to the
 * result, and any other tag inside songlist but outside a song is skipped.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.RadioChannelSongData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioPublicChannelData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RadioPublicChannelParser extends BaseParser<RadioPublicChannelData> {
    private final boolean DEBUG = false;
    private final String TAG = "RadioListParser";

    /*
     * Reads error_code, channel, channelid and a songlist of song entries,
     * each with songid, title, artist, thumb and copy_type.
     */
    @Override
    protected RadioPublicChannelData parseInner(XmlPullParser parser) throws IOException, XmlPullParserException, XmlParserError,
            XmlParserParseException {
        showLog("+++parse name:" + parser.getName());
        RadioPublicChannelData mRpcd = new RadioPublicChannelData();
        boolean inSong = false;
        RadioChannelSongData mRcsd = null;
        try {
            int eventType = parser.getEventType();
            parser.nextTag();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String _name = parser.getName();
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    showLog("+++parse name:" + parser.getName());
                    // Inside songlist the top-level names are not checked, so an error_code or
                    // channel tag placed there is ignored.
                    if (inSong) {
                        if (mRcsd != null) {
                            if ("songid".equalsIgnoreCase(_name)) {
                                mRcsd.mSongId = parser.nextText();
                            } else if ("title".equalsIgnoreCase(_name)) {
                                mRcsd.mSongTitle = parser.nextText();
                            } else if ("artist".equalsIgnoreCase(_name)) {
                                mRcsd.mArtist = parser.nextText();
                            } else if ("thumb".equalsIgnoreCase(_name)) {
                                mRcsd.mThumb = parser.nextText();
                            }else if (_name.equalsIgnoreCase("copy_type")) {
                                mRcsd.mSongCopyType = parser.nextText();
                            }
                        } else {
                            // Only reached while no record is open, so a song tag nested inside
                            // another song does not start a second record.
                            if ("song".equalsIgnoreCase(_name)) {
                                mRcsd = new RadioChannelSongData();
                            }
                        }
                    } else {
                        if ("error_code".equalsIgnoreCase(_name)) {
                            mRpcd.mErrorCode = parser.nextText();
                        } else if ("channel".equalsIgnoreCase(_name)) {
                            mRpcd.mChannelName = parser.nextText();
                        } else if ("channelid".equalsIgnoreCase(_name)) {
                            mRpcd.mChannelId = parser.nextText();
                        } else if ("songlist".equalsIgnoreCase(_name)) {
                            inSong = true;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // songlist is tested before inSong, so its end tag always clears the flag; a
                    // song record that is still open is not added by it.
                    if ("songlist".equalsIgnoreCase(_name)) {
                        inSong = false;
                    } else if (inSong) {
                        if ("song".equalsIgnoreCase(_name)) {
                            // Example: a song with songid 9 and a title inside songlist adds one
                            // record holding those two values, with artist, thumb and copy_type
                            // left unread.
                            if (mRcsd != null) {
                                mRpcd.addItem(mRcsd);
                            }
                            mRcsd = null;
                        }
                    }

                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // On a parse error the data read so far is returned; IOException is declared and
            // passes through.
            e.printStackTrace();
        }
        return mRpcd;
    }

    private void showLog(String log) {
    }
}
