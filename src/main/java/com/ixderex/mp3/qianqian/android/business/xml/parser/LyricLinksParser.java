/*
 * Turns a lyric search response into LyricLinksData by walking XmlPullParser events once in
 * parseInner, using one flag for the pages block and one for the lrcys_list block. At the top
 * level the query text is stored, and inside pages the total and rn_num texts are stored as
 * strings. Inside lrcys_list each lrcy element becomes a LyricLink filled from its song, singer
 * and lrclink texts and added on its closing tag. Every tag event is logged through showLog, and
 * an XmlPullParserException ends the walk with the items collected so far.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import android.util.Log;

import com.ixderex.mp3.qianqian.android.business.xml.type.LyricLink;
import com.ixderex.mp3.qianqian.android.business.xml.type.LyricLinksData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 功能说明: 歌词下载解析类
 */
public class LyricLinksParser extends BaseParser<LyricLinksData> {
    /** 是否输出日志 */
    private final boolean DEBUG = true;

    /** 标记标签/Tag */
    private final String TAG = "LyricLinksParser";

    private boolean mParseSongOnly;

    /**
     * 歌词搜索返回内容，一般如下： <query>_搜索内容_</query><pages><total>_总记录数_</total>
     * <rn_num>_每页显示记录数_</rn_num></pages> 歌词列表，一般如下： <lrcys_list><lrcy><song>_歌曲名_</song>
     * <singer>_歌手名_</singer><lrclink>_歌词下载链接_</lrclink></lrcy>... </lrcys_list>
     */
    @Override
    protected LyricLinksData parseInner(XmlPullParser parser) throws IOException, XmlPullParserException, XmlParserError,
            XmlParserParseException {
        showLog("+++parse name:" + parser.getName());
        LyricLinksData itemList = new LyricLinksData();
        LyricLink item = null;
        // inLyric is checked before inPage on every event, so while the lrcys_list flag is set,
        // total, rn_num and pages tags are ignored.
        boolean inPage = false, inLyric = false;

        try {
            // The event type is taken before nextTag moves on, so the first loop pass pairs it
            // with the name of the tag nextTag reached; after that, type and name come from the
            // same position.
            int eventType = parser.getEventType();
            parser.nextTag();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();

                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        showLog("+++START_TAG,parse name:" + parser.getName() + ",inLyric:" + inLyric);
                        if (inLyric) {
                            if (item != null) {
                                // Inside an lrcy item, song is a field of that item. nextText
                                // leaves the parser on the field's END_TAG, so the field's closing
                                // tag is never seen by the END_TAG case.
                                if (name.equalsIgnoreCase("song")) {
                                    item.mSong = parser.nextText();
                                } else if (name.equalsIgnoreCase("singer")) {
                                    item.mSinger = parser.nextText();
                                } else if (name.equalsIgnoreCase("lrclink")) {
                                    item.mLyricLink = parser.nextText();
                                }
                            } else {
                                // An lrcy start opens an item only when none is open; song, singer
                                // or lrclink tags before it are dropped.
                                if (name.equalsIgnoreCase("lrcy")) {
                                    item = new LyricLink();
                                }
                            }
                        } else {
                            if (inPage) {
                                // total and rn_num are kept as raw text with no number check; for
                                // example a total element holding 35 sets mTotal to "35".
                                if (name.equalsIgnoreCase("total")) {
                                    String tempInt = parser.nextText();

                                    itemList.mTotal = tempInt;

                                } else if (name.equalsIgnoreCase("rn_num")) {
                                    String tempInt = parser.nextText();

                                    itemList.mRnNum = tempInt;

                                }
                            } else {
                                if (name.equalsIgnoreCase("query")) {
                                    itemList.mQuery = parser.nextText();
                                } else if (name.equalsIgnoreCase("pages")) {
                                    // The pages start only sets a flag and does not consume text,
                                    // so its child tags arrive as separate START_TAG events
                                    // handled by the inPage branch.
                                    inPage = true;
                                } else if (name.equalsIgnoreCase("lrcys_list")) {
                                    inLyric = true;
                                }
                            }

                        }
                        break;

                    case XmlPullParser.END_TAG:
                        showLog("+++END_TAG,parse name:" + parser.getName() + ",inLyric:" + inLyric);
                        if (inLyric) {
                            if (name.equalsIgnoreCase("lrcys_list")) {
                                inLyric = false;
                            } else if (name.equalsIgnoreCase("lrcy")) {
                                // Each lrcy close adds the open item and clears it, so results
                                // appear in document order and the next lrcy starts a fresh
                                // LyricLink.
                                if (item != null) {
                                    itemList.addItem(item);
                                }
                                item = null;
                            }
                        } else {
                            // The pages flag is cleared only while outside lrcys_list, because the
                            // lyric branch above takes every end tag while that flag is set.
                            if (inPage) {
                                if (name.equalsIgnoreCase("pages")) {
                                    inPage = false;
                                }
                            }
                        }
                        break;

                    case XmlPullParser.START_DOCUMENT:
                        showLog("+++START_DOCUMENT,parse name:" + parser.getName());
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        showLog("+++END_DOCUMENT,parse name:" + parser.getName());
                        break;

                    default:
                        break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // A parse error is printed and the partly filled result is returned; an IOException is
            // not caught here and reaches the caller.
            e.printStackTrace();
        }

        return itemList;

    }

    private void showLog(String msg) {
        // Writes to the Android debug log under TAG only when DEBUG is set; with DEBUG true, every
        // start and end tag is logged.
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

}
