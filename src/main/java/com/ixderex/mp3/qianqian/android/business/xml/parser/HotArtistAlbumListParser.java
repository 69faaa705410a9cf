/*
 * Builds a HotArtistAlbumListData from a pulled response with an albumnums count and an albumlist
 * element whose albumlist_elt children each describe one album. parseInner walks the events in one
 * loop, and the inItem flag splits list-level tags from album tags. An albumlist_elt start opens
 * haaid, the field tags fill it from element text, and the closing albumlist_elt adds it to the
 * list and clears it. Tag names are matched without regard to case, so differing capitalisation
 * between start and end names still pairs up.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistAlbumItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistAlbumListData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HotArtistAlbumListParser extends BaseParser<HotArtistAlbumListData> {

    private final boolean DEBUG = false;
    private final String TAG = "DiyalbumListParser";

    /**
     * Reads from the parser's current position to END_DOCUMENT and returns the collected albums,
     * even when a pull error ends the loop early.
     */
    @Override
    protected HotArtistAlbumListData parseInner(XmlPullParser pullParser) throws IOException,
            XmlPullParserException, XmlParserError, XmlParserParseException {
        showLog("+++parse name:" + pullParser.getName());
        HotArtistAlbumListData haald = new HotArtistAlbumListData();
        HotArtistAlbumItemData haaid = null;
        // Set by the albumlist start tag; while true, tags are treated as album content rather
        // than list-level data.
        boolean inItem = false;
        try {
            // Captured before nextTag, so on the first pass eventType still holds the entry event
            // while the parser itself sits on the first tag.
            int eventType = pullParser.getEventType();
            pullParser.nextTag();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = pullParser.getName();

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        showLog("+++START_DOCUMENT,parse name:" + pullParser.getName());
                        // the parser already sits on the first tag, so handle it as START_TAG
                    case XmlPullParser.START_TAG:
                        showLog("+++START_TAG,parse name:" + pullParser.getName() + ",inItem:"
                                + inItem);

                        if (inItem) {
                            // Null between albums; while it is null only an albumlist_elt start is
                            // acted on, and while it is set only the field tags below are.
                            if (haaid != null) {
                                if (name
                                        .equalsIgnoreCase("album_id")) {
                                    // nextText leaves the parser on this field's end tag and the
                                    // loop's next() skips it, so field end tags never reach the
                                    // END_TAG case.
                                    haaid.mAlbumId = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("title")) {
                                    haaid.mTitle = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("author")) {
                                    haaid.mAuthor = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("songs_total")) {
                                    haaid.mSongsTotal = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("publishtime")) {
                                    haaid.mPublishTime = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("pic_small")) {
                                    haaid.mPicSmall = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("pic_big")) {
                                    haaid.mPicBig = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("artist_ting_uid")) {
                                    haaid.mArtistTingUid = pullParser.nextText();
                                }
                            } else {
                                // A nested albumlist_elt that starts while an item is open matches
                                // no field and is ignored, so the open item is kept.
                                if (name
                                        .equalsIgnoreCase("albumlist_elt")) {
                                    haaid = new HotArtistAlbumItemData();
                                }
                            }
                        } else {
                            if (name
                                    .equalsIgnoreCase("albumlist")) {
                                // A missing list attribute leaves mIsList null.
                                haald.mIsList = pullParser.getAttributeValue(null, "list");
                                inItem = true;
                            } else if (name
                                    .equalsIgnoreCase("albumnums")) {
                                // albumnums is read only outside albumlist and stored as text,
                                // without conversion.
                                haald.mNum = pullParser.nextText();
                            }
                        }

                        break;
                    case XmlPullParser.END_DOCUMENT:
                        showLog("+++END_DOCUMENT,parse name:" + pullParser.getName());
                        break;
                    case XmlPullParser.END_TAG:
                        showLog("+++END_TAG,parse name:" + pullParser.getName() + ",inItem:"
                                + inItem);

                        if (inItem) {
                            // Compared with equalsIgnoreCase, so "albumList_elt" here closes the
                            // same element that "albumlist_elt" opened.
                            if (name
                                    .equalsIgnoreCase("albumList_elt")) {
                                if (haaid != null) {
                                    haald.addItem(haaid);
                                }
                                haaid = null;
                            }
                        }

                        // This check sits outside the inItem test, so any albumlist end tag, in
                        // any capitalisation, turns album handling off.
                        if (name
                                .equalsIgnoreCase("albumList")) {
                            inItem = false;
                        }
                        break;
                }

                eventType = pullParser.next();
            }

        } catch (XmlPullParserException e) {
            // Malformed XML ends parsing here and the partial list is returned; an IOException is
            // not caught and reaches the caller.
            e.printStackTrace();
        }

        return haald;
    }

    private void showLog(String msg) {
    }

}
