/*
 * Builds a FavAlbumListData from a pulled response made of an error_code, a result element and
 * repeated result_elt children that each describe one album. parseInner walks the events in a
 * single loop. The inAlbum flag decides how each tag is read: outside result only the error code
 * and the list attribute count, and inside it album fields go into faid. A result_elt start opens
 * faid, its end tag adds the item to the list and clears it, and the result end tag turns the flag
 * off again. Tag names are matched regardless of case.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.FavAlbumItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.FavAlbumListData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FavAlbumListParser extends BaseParser<FavAlbumListData> {

    private final boolean DEBUG = false;
    private final String TAG = "TopListSongParser";

    /**
     * Reads from the parser's current position to END_DOCUMENT and returns the collected list,
     * even if a pull error stops it early.
     */
    @Override
    protected FavAlbumListData parseInner(XmlPullParser pullParser) throws IOException,
            XmlPullParserException, XmlParserError, XmlParserParseException {
        showLog("+++parse name:" + pullParser.getName());
        // Null between items; inside result, only a result_elt start is acted on while it is null,
        // and only field tags while it is set.
        FavAlbumItemData faid = null;
        FavAlbumListData fald = new FavAlbumListData();

        // True from the result start tag to its end tag; it decides whether a tag is treated as
        // list-level data or as album data.
        boolean inAlbum = false;
        try {
            // Captured before nextTag, so on the first pass eventType still holds the entry event
            // while getName already gives the first tag; if that event was START_DOCUMENT, that
            // tag's start is only logged.
            int eventType = pullParser.getEventType();
            pullParser.nextTag();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = pullParser.getName();

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        showLog("+++START_DOCUMENT,parse name:" + pullParser.getName());
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        showLog("+++END_DOCUMENT,parse name:" + pullParser.getName());
                        break;
                    case XmlPullParser.START_TAG:
                        showLog("+++START_TAG,parse name:" + pullParser.getName() + ",inAlbum:"
                                + inAlbum);
                        if (inAlbum) {
                            // While an item is open, a nested result_elt start matches no field,
                            // so it neither opens a second item nor replaces the current one.
                            if (faid != null) {
                                if (name
                                        .equalsIgnoreCase("album_id")) {
                                    // nextText leaves the parser on this field's end tag and the
                                    // loop's next() moves past it, so field end tags never reach
                                    // the END_TAG case.
                                    faid.mAlbumId = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("album")) {
                                    // An exact comparison, so album_id above and album here never
                                    // collide even though one name begins with the other.
                                    faid.mAlbum = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("big_thumbnail")) {
                                    faid.mBigThumbnail = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("small_thumbnail")) {
                                    faid.mSmallThumbnail = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("artist_ting_uid")) {
                                    faid.mArtistTingUid = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("artist")) {
                                    faid.mArtist = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("type")) {
                                    faid.mType = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("pos")) {
                                    faid.mPos = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("songs_total")) {
                                    faid.mSongTotal = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("createtime")) {
                                    faid.mCreateTime = pullParser.nextText();
                                }
                            } else {
                                if (name
                                        .equalsIgnoreCase("result_elt")) {
                                    faid = new FavAlbumItemData();
                                }
                            }
                        } else {
                            if (name
                                    .equalsIgnoreCase("error_code")) {
                                // error_code is picked up only outside result; inside result the
                                // same tag matches nothing.
                                fald.mErrorNo = pullParser.nextText();
                            } else if (name
                                    .equalsIgnoreCase("result")) {
                                // A missing list attribute leaves mIsList null.
                                fald.mIsList = pullParser.getAttributeValue(null, "list");
                                inAlbum = true;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        showLog("+++END_TAG,parse name:" + pullParser.getName() + ",inAlbum:"
                                + inAlbum);

                        if (inAlbum) {
                            if (name
                                    .equalsIgnoreCase("result_elt")) {
                                if (faid != null) {
                                    // Items are added only on their end tag, so the list follows
                                    // document order and an item without an end tag is never
                                    // added.
                                    fald.addItem(faid);
                                }
                                faid = null;
                            } else if (name
                                    .equalsIgnoreCase("result")) {
                                // After result closes, later tags are read as list-level data
                                // again.
                                inAlbum = false;
                            }
                        }

                        break;
                }

                eventType = pullParser.next();
            }

        } catch (XmlPullParserException e) {
            // Malformed XML lands here and the partly built list is returned; an IOException is
            // not caught and propagates.
            e.printStackTrace();
        }

        return fald;
    }

    private void showLog(String msg) {
    }

}
