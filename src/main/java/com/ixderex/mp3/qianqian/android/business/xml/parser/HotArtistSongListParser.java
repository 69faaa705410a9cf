/*
 * Turns a hot-artist song list response into a HotArtistSongListData by walking XmlPullParser
 * events once inside parseInner. A flag marks whether the walk is inside the song list. Outside
 * it, the songnums text and the songlist "list" attribute go on the result. Inside it, each song
 * element becomes a HotArtistSongItemData whose child texts fill its fields, and the item is added
 * when the song closes. All values are kept as the raw strings read, and an XmlPullParserException
 * stops the walk and returns whatever was collected so far.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistSongItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistSongListData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 功能说明: 热门歌手歌曲列表解析
 */
public class HotArtistSongListParser extends BaseParser<HotArtistSongListData> {
    /** 是否输出日志 */
    private final boolean DEBUG = false;

    /** 标记标签/Tag */
    private final String TAG = "AlbumListItemParser";

    @Override
    protected HotArtistSongListData parseInner(XmlPullParser parser) throws IOException, XmlPullParserException,
            XmlParserError, XmlParserParseException {

        showLog("+++parse name:" + parser.getName());
        HotArtistSongListData itemList = new HotArtistSongListData();
        // item is non-null only between a song start tag and its end tag; field tags seen while it
        // is null are ignored.
        HotArtistSongItemData item = null;
        boolean inSong = false;

        try {
            // The event type is read before nextTag advances. The first pass of the loop therefore
            // pairs this earlier type with the name of the tag nextTag reached, and later passes
            // take both from the same position.
            int eventType = parser.getEventType();
            parser.nextTag();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();

                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        showLog("+++START_TAG,parse name:" + name + ",inSong:" + inSong);
                        // Inside the list, tag names are matched case-insensitively, and a tag
                        // counts as a field only while an item is open.
                        if (inSong) {
                            if (item != null) {
                                if (name.equalsIgnoreCase("song_id")) {
                                    // nextText reads the element's text and leaves the parser on
                                    // its END_TAG, so the following next call steps past it and a
                                    // field's closing tag never reaches the END_TAG case. An
                                    // element holding child elements makes nextText throw, which
                                    // ends the whole walk through the catch below.
                                    String tempInt = parser.nextText();
                                    item.mSongId = tempInt;
                                } else if (name.equalsIgnoreCase("title")) {
                                    item.mTitle = parser.nextText();
                                } else if (name.equalsIgnoreCase("ting_uid")) {
                                    String tempInt = parser.nextText();
                                    item.mTingUid = tempInt;
                                } else if (name.equalsIgnoreCase("author")) {
                                    item.mAuthor = parser.nextText();
                                } else if (name.equalsIgnoreCase("album_id")) {
                                    String tempInt = parser.nextText();
                                    item.mAlbumId = tempInt;
                                } else if (name.equalsIgnoreCase("album_title")) {
                                    item.mAlbumTitle = parser.nextText();
                                } else if (name.equalsIgnoreCase("pic_big")) {
                                    item.mPicBig = parser.nextText();
                                } else if (name.equalsIgnoreCase("pic_small")) {
                                    item.mPicSmall = parser.nextText();
                                } else if (name.equalsIgnoreCase("copy_type")) {
                                    String tempInt = parser.nextText();
                                    item.mSongCopyType = tempInt;
                                }
                            } else {
                                // A new item is created only when none is open, so a song tag
                                // nested inside an open song does not replace it.
                                if (name.equalsIgnoreCase("song")) {
                                    item = new HotArtistSongItemData();
                                }
                            }
                        } else {
                            if (name.equalsIgnoreCase("songlist")) {
                                // getAttributeValue returns null when the tag has no list
                                // attribute, and mIsList is then set to null.
                                itemList.mIsList = parser.getAttributeValue(null, "list");
                                inSong = true;
                            } else if (name.equalsIgnoreCase("songnums")) {
                                String tempInt = parser.nextText();
                                itemList.mSongNums = tempInt;
                            }

                        }
                        break;

                    case XmlPullParser.END_TAG:
                        showLog("+++END_TAG,parse name:" + name + ",inSong:" + inSong);
                        if (inSong) {
                            // Closing a song stores the open item, if any, and clears it so the
                            // next song start creates a fresh one; items thus keep document order.
                            if (name.equalsIgnoreCase("song")) {
                                if (item != null) {
                                    itemList.addItem(item);
                                }
                                item = null;
                            } else if (name.equalsIgnoreCase("songlist")) {
                                inSong = false;
                            }
                        } else {
                            showLog("+++END_TAG111,parse name:" + name + ",inSong:" + inSong);
                            // Closing an albumInfo element outside the list sets the flag again,
                            // so song tags that follow are handled as list content even without a
                            // new songlist start.
                            if (name.equalsIgnoreCase("albumInfo")) {
                                showLog("+++END_TAG222,parse name:" + name + ",inSong:" + inSong);
                                inSong = true;
                            }
                        }
                        break;

                    case XmlPullParser.START_DOCUMENT:
                        showLog("+++START_DOCUMENT,parse name:" + name);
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
            // A parse error is printed and swallowed, and the list built up to that point is
            // returned; an IOException is not caught here and still reaches the caller.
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
