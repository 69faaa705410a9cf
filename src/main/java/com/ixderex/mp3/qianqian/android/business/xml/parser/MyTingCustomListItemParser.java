/*
 * Turns a songlist response into a MyTingCustomItemListData by walking XmlPullParser events once
 * in parseInner. A songlist start tag records its list attribute and sets the in-list flag. Inside
 * the list, each song element becomes a MyTingCustomItemData whose child texts fill its fields,
 * and the item is added when the song closes. The songlist end clears the flag, so song tags
 * outside any songlist are ignored. All field values are stored as the raw strings read, and an
 * XmlPullParserException ends the walk with the items collected so far.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.MyTingCustomItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.MyTingCustomItemListData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 功能说明: 我的“收藏”推荐歌曲
 */
public class MyTingCustomListItemParser extends BaseParser<MyTingCustomItemListData> {
    /** 是否输出日志 */
    private final boolean DEBUG = false;

    /** 标记标签/Tag */
    private final String TAG = "TopListSongParser";

    @Override
    protected MyTingCustomItemListData parseInner(XmlPullParser parser) throws IOException, XmlPullParserException,
            XmlParserError, XmlParserParseException {

        showLog("+++parse name:" + parser.getName());
        MyTingCustomItemData item = null;
        MyTingCustomItemListData itemList = new MyTingCustomItemListData();
        // inSong marks the songlist body, and item is non-null only between a song start and its
        // end.
        boolean inSong = false;

        try {
            // The event type is taken before nextTag moves on, so the first loop pass pairs it
            // with the name of the tag nextTag reached; later passes read both from the same
            // position.
            int eventType = parser.getEventType();
            parser.nextTag();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();

                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        showLog("+++START_TAG,parse name:" + parser.getName() + ",inSong:" + inSong);
                        if (inSong) {
                            if (item != null) {

                                // Field names are matched case-insensitively. An unknown tag is
                                // not consumed, so its child elements come through as further
                                // start tags and are matched against the same names; for example a
                                // title nested in an unknown wrapper still sets mTitle.
                                if (name.equalsIgnoreCase("song_id")) {
                                    // nextText leaves the parser on the field's END_TAG, so
                                    // closing field tags never reach the END_TAG case. An element
                                    // holding child elements makes nextText throw, which ends the
                                    // walk through the catch below.
                                    String tempInt = parser.nextText();
                                    item.mSongId = tempInt;
                                } else if (name.equalsIgnoreCase("title")) {
                                    String tempInt = parser.nextText();
                                    item.mTitle = tempInt;
                                } else if (name.equalsIgnoreCase("author")) {
                                    String tempInt = parser.nextText();
                                    item.mAuthor = tempInt;
                                } else if (name.equalsIgnoreCase("album_id")) {
                                    String tempInt = parser.nextText();
                                    item.mAlbumId = tempInt;
                                } else if (name.equalsIgnoreCase("album_title")) {
                                    String tempInt = parser.nextText();
                                    item.mAlbumTitle = tempInt;
                                } else if (name.equalsIgnoreCase("ting_uid")) {
                                    String tempInt = parser.nextText();
                                    item.mTingUid = tempInt;
                                } else if (name.equalsIgnoreCase("lrclink")) {
                                    String tempInt = parser.nextText();
                                    item.mLrcLink = tempInt;
                                } else if (name.equalsIgnoreCase("pic_big")) {
                                    String tempInt = parser.nextText();
                                    item.mPicBig = tempInt;
                                } else if (name.equalsIgnoreCase("pic_small")) {
                                    String tempInt = parser.nextText();
                                    item.mPicSmall = tempInt;
                                } else if (name.equalsIgnoreCase("artist_id")) {
                                    String tempInt = parser.nextText();
                                    item.mArtistId = tempInt;
                                } else if (name.equalsIgnoreCase("song_id")) {
                                    String tempInt = parser.nextText();
                                    item.mSongId = tempInt;
                                } else if (name.equalsIgnoreCase("copy_type")) {
                                    String tempInt = parser.nextText();
                                    item.mSongCopyType = tempInt;
                                } else if (name.equalsIgnoreCase("publishtime")) {
                                    // publishtime and language are kept unconverted, so whatever
                                    // format the response uses passes through as-is.
                                    String tempInt = parser.nextText();
                                    item.mPublishTime = tempInt;
                                } else if (name.equalsIgnoreCase("language")) {
                                    String tempInt = parser.nextText();
                                    item.mLanguage = tempInt;
                                }

                            } else {
                                // A song start opens an item only when none is open; field tags
                                // seen before it are dropped, and a song nested in an open song
                                // does not replace it.
                                if (name.equalsIgnoreCase("song")) {
                                    item = new MyTingCustomItemData();
                                }
                            }
                        } else {
                            if (name.equalsIgnoreCase("songlist")) {
                                // getAttributeValue yields null when songlist has no list
                                // attribute, and mIsList is then null.
                                itemList.mIsList = parser.getAttributeValue(null, "list");
                                inSong = true;
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        showLog("+++END_TAG,parse name:" + parser.getName() + ",inSong:" + inSong);
                        if (inSong) {
                            // Each song close adds the open item and clears it, so items keep
                            // document order. An empty song element still adds an item, with none
                            // of its fields set here.
                            if (name.equalsIgnoreCase("song")) {
                                if (item != null) {
                                    itemList.addItem(item);
                                }
                                item = null;
                            } else if (name.equalsIgnoreCase("songlist")) {
                                inSong = false;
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
            // A parse error is printed and the partly filled list is returned; an IOException is
            // not caught here and reaches the caller.
            e.printStackTrace();
        }

        return itemList;
    }

    /**
     * Discards the message, so the showLog calls above produce no output.
     */
    private void showLog(String msg) {
    }

}
