/*
 * Builds a FavSongsListData from a pulled response holding error_code, havemore and a result
 * element whose result_elt children each describe one favourite song. parseInner walks the events
 * in one loop, and the inSong flag separates list-level tags from song tags. A result_elt start
 * opens fsid, the song fields fill it from element text, and the result_elt end tag adds it to the
 * list and clears it. The result end tag turns the flag off. havemore is reduced to a boolean
 * meaning a positive count.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.FavSongsItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.FavSongsListData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FavSongsListParser extends BaseParser<FavSongsListData> {

    private final boolean DEBUG = false;
    private final String TAG = "TopListSongParser";

    /**
     * Reads from the parser's current position to END_DOCUMENT and returns the list built so far,
     * including when a pull error ends parsing early.
     */
    @Override
    protected FavSongsListData parseInner(XmlPullParser pullParser) throws IOException,
            XmlPullParserException, XmlParserError, XmlParserParseException {
        showLog("+++parse name:" + pullParser.getName());
        FavSongsItemData fsid = null;
        // Returned as is on a pull error, so callers may receive a list with only the items that
        // closed before the failure.
        FavSongsListData fsld = new FavSongsListData();

        // Set by the result start tag and cleared by its end tag; while it is set, error_code and
        // havemore are not read.
        boolean inSong = false;
        try {
            // Captured before nextTag: on the first pass the switch sees the entry event while
            // getName already reports the first tag, so a START_DOCUMENT entry event means that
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
                        showLog("+++START_TAG,parse name:" + pullParser.getName() + ",inSong:"
                                + inSong);
                        if (inSong) {
                            // Null between songs; while it is null only a result_elt start is
                            // acted on, and while it is set only the field tags below are.
                            if (fsid != null) {
                                if (name
                                        .equalsIgnoreCase("song_id")) {
                                    // nextText leaves the parser on the field's end tag, which the
                                    // loop's next() skips, so field end tags never reach the
                                    // END_TAG case.
                                    fsid.mSongId = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("title")) {
                                    fsid.mTitle = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("artist_ting_uid")) {
                                    fsid.mArtistTingUid = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("artist")) {
                                    fsid.mArtist = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("album_id")) {
                                    fsid.mAlbumId = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("album")) {
                                    fsid.mAlbum = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("pos")) {
                                    fsid.mPos = pullParser.nextText();
                                } else if (name
                                        .equalsIgnoreCase("copy_type")) {
                                    // The copy_type text is stored unchanged as mSongCopyType.
                                    fsid.mSongCopyType = pullParser.nextText();
                                }
                            } else {
                                if (name
                                        .equalsIgnoreCase("result_elt")) {
                                    fsid = new FavSongsItemData();
                                }
                            }
                        } else {
                            // These are three separate ifs rather than a chain; a tag name can
                            // match only one of them, so each tag is handled at most once.
                            if (name
                                    .equalsIgnoreCase("result")) {
                                fsld.mIsList = pullParser.getAttributeValue(null, "list");
                                inSong = true;
                            }
                            if (name
                                    .equalsIgnoreCase("error_code")) {
                                fsld.mErrorCode = pullParser.nextText();
                            }
                            if (name
                                    .equalsIgnoreCase("havemore")) {
                                // nextText runs outside the try, so only the number conversion is
                                // guarded; either way the parser is already on the havemore end
                                // tag.
                                String hasMoreString = pullParser.nextText();
                                try {
                                    // Any positive count means more results: "3" gives true, while
                                    // "0" or "-1" gives false; non-numeric text throws
                                    // NumberFormatException, which is printed and leaves mHasMore
                                    // unchanged.
                                    fsld.mHasMore = Integer.parseInt(hasMoreString) > 0;
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        showLog("+++END_TAG,parse name:" + pullParser.getName() + ",inSong:"
                                + inSong);

                        if (inSong) {
                            if (name
                                    .equalsIgnoreCase("result_elt")) {
                                if (fsid != null) {
                                    // A song is added only on its end tag, after all its fields
                                    // have been read, so the list keeps document order.
                                    fsld.addItem(fsid);
                                }
                                fsid = null;
                            } else if (name
                                    .equalsIgnoreCase("result")) {
                                // Once result closes, tags are read as list-level data again.
                                inSong = false;
                            }
                        }

                        break;
                }

                eventType = pullParser.next();
            }

        } catch (XmlPullParserException e) {
            // Malformed XML stops the loop here and the partial list is returned; an IOException
            // is not caught and propagates.
            e.printStackTrace();
        }

        return fsld;
    }

    private void showLog(String msg) {
    }

}
