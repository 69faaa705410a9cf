/*
 * Turns a new-album response into a NewAlbumListData by walking XmlPullParser events once in
 * parseInner. A list start tag records its list attribute and sets the in-list flag. Each list_elt
 * inside becomes a NewAlbumItemData filled from its child texts and is added on its closing tag.
 * Most fields are stored as raw strings, while is_first_publish and is_recommend_mis become
 * booleans. Only an XmlPullParserException returns the partial result; any other exception,
 * including an IOException, makes parseInner return null.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.NewAlbumItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.NewAlbumListData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 功能说明: 新碟
 */
public class NewAlbumListParser extends BaseParser<NewAlbumListData> {
    /** 是否输出日志 */
    private final boolean DEBUG = false;

    /** 标记标签/Tag */
    private final String TAG = "TopListSongParser";

    @Override
    protected NewAlbumListData parseInner(XmlPullParser parser) throws IOException, XmlPullParserException,
            XmlParserError, XmlParserParseException {

        showLog("+++parse name:" + parser.getName());
        NewAlbumItemData item = null;
        NewAlbumListData itemList = new NewAlbumListData();
        // inAlbum marks the list body, and item is non-null only between a list_elt start and its
        // end.
        boolean inAlbum = false;

        try {
            // The event type is read before nextTag advances, so the first loop pass pairs that
            // earlier type with the name of the tag nextTag reached.
            int eventType = parser.getEventType();
            parser.nextTag();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();

                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        showLog("+++START_TAG,parse name:" + parser.getName() + ",inAlbum:" + inAlbum);
                        if (inAlbum) {
                            if (item != null) {
                                // nextText leaves the parser on the field's END_TAG, so field
                                // closings never reach the END_TAG case. An element holding child
                                // elements makes nextText throw and ends the walk.
                                if (name.equalsIgnoreCase("album_id")) {
                                    String tempInt = parser.nextText();
                                    item.mAlbumId = tempInt;
                                } else if (name.equalsIgnoreCase("artist_id")) {
                                    String tempInt = parser.nextText();
                                    item.mArtistId = tempInt;
                                } else if (name.equalsIgnoreCase("author")) {
                                    String tempInt = parser.nextText();
                                    item.mAuthor = tempInt;
                                } else if (name.equalsIgnoreCase("title")) {
                                    item.mTitle = parser.nextText();
                                } else if (name.equalsIgnoreCase("songs_total")) {
                                    String tempInt = parser.nextText();
                                    item.mSongsTotal = tempInt;
                                } else if (name.equalsIgnoreCase("publishtime")) {
                                    String tempInt = parser.nextText();
                                    item.mPublishTime = tempInt;
                                } else if (name.equalsIgnoreCase("pic_small")) {
                                    String tempInt = parser.nextText();
                                    item.mPicSmall = tempInt;
                                } else if (name.equalsIgnoreCase("pic_big")) {
                                    String tempInt = parser.nextText();
                                    item.mPicBig = tempInt;
                                } else if (name.equalsIgnoreCase("artist_ting_uid")) {
                                    String tempInt = parser.nextText();
                                    item.mArtistTingUid = tempInt;
                                } else if (name.equalsIgnoreCase("is_first_publish")) {

                                    // The flag becomes true only for a positive integer: "1" gives
                                    // true, while "0" or "-1" give false. nextText runs before
                                    // parseInt, so if the text is empty or not a number, the
                                    // NumberFormatException is caught here, the field is left
                                    // unchanged, the parser already sits on the end tag, and the
                                    // walk goes on normally.
                                    try {
                                        String tempInt = parser.nextText();
                                        if (tempInt != null) {
                                            item.mIsFirstPublish = Integer.parseInt(tempInt) > 0 ? true : false;
                                        }

                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                } else if (name.equalsIgnoreCase("is_recommend_mis")) {

                                    // Same rule as is_first_publish: for example "2" gives true,
                                    // and "abc" leaves mIsRecmMis untouched without stopping the
                                    // walk.
                                    try {
                                        String tempInt = parser.nextText();
                                        if (tempInt != null) {
                                            item.mIsRecmMis = Integer.parseInt(tempInt) > 0 ? true : false;
                                        }

                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                // A list_elt start opens an item only when none is open, so field
                                // tags before it are ignored and a nested list_elt does not
                                // replace the open item.
                                if (name.equalsIgnoreCase("list_elt")) {
                                    item = new NewAlbumItemData();
                                }
                            }
                        } else {
                            if (name.equalsIgnoreCase("list")) {
                                // Stores the list attribute of the list tag, or null if the tag
                                // lacks it.
                                itemList.mIsList = parser.getAttributeValue(null, "list");
                                inAlbum = true;
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        showLog("+++END_TAG,parse name:" + parser.getName() + ",inAlbum:" + inAlbum);
                        if (inAlbum) {
                            // Each list_elt close adds the open item and clears it, so items keep
                            // document order and the next list_elt starts a fresh item.
                            if (name.equalsIgnoreCase("list_elt")) {
                                if (item != null) {
                                    itemList.addItem(item);
                                }
                                item = null;
                            } else if (name.equalsIgnoreCase("list")) {
                                inAlbum = false;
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
            // A parse error is printed and the partly filled result is returned.
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception, such as an IOException from next or nextText or a runtime
            // error, is printed and null is returned, so callers get either null or a possibly
            // partial list.
            e.printStackTrace();
            return null;
        }

        return itemList;
    }

    /**
     * Discards the message, so the showLog calls above produce no output.
     */
    private void showLog(String msg) {
    }

}
