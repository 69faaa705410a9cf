/*
 * Builds a HotArtistListData from a pulled response carrying nums, havemore and an artist element
 * whose artist_elt children each describe one artist. Each artist has a uid, a name, song and
 * album totals, and avatar links at four sizes. parseInner walks all events in one loop, and the
 * inItem flag separates list-level tags from artist tags. An artist_elt start opens haid, the
 * field tags fill it, and the artist_elt end tag hands it to the list and clears it. Tag names are
 * compared case-insensitively.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistListData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HotArtistListParser extends BaseParser<HotArtistListData> {

    private final boolean DEBUG = false;
    private final String TAG = "HotArtistListParser";

    /**
     * Reads from the parser's current position to END_DOCUMENT and returns the collected artists,
     * including when a pull error stops it early.
     */
    @Override
    protected HotArtistListData parseInner(XmlPullParser pullParser) throws IOException,
            XmlPullParserException, XmlParserError, XmlParserParseException {
        showLog("+++parse name:" + pullParser.getName());

        HotArtistListData hald = new HotArtistListData();
        HotArtistItemData haid = null;
        // True between the artist container's start and end tags; it decides whether a tag is read
        // as list-level data or as artist data.
        boolean inItem = false;

        try {
            // Captured before nextTag, so the first pass sees the entry event while getName
            // already names the first tag.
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
                            // Null between artists; while it is null only an artist_elt start is
                            // acted on, and while it is set only field tags are.
                            if (haid != null) {
                                if (name.equalsIgnoreCase("ting_uid")) {
                                    // nextText leaves the parser on this field's end tag and the
                                    // loop's next() steps past it, so field end tags never reach
                                    // the END_TAG case.
                                    haid.mTingUid = pullParser.nextText();
                                } else if (name.equalsIgnoreCase("name")) {
                                    haid.mName = pullParser.nextText();
                                } else if (name.equalsIgnoreCase("songs_total")) {
                                    haid.mSongsTotal = pullParser.nextText();
                                } else if (name.equalsIgnoreCase("albums_total")) {
                                    haid.mAlbumTotal = pullParser.nextText();
                                } else if (name.equalsIgnoreCase("avatar_big")) {
                                    haid.mAvatarBig = pullParser.nextText();
                                } else if (name.equalsIgnoreCase("avatar_middle")) {
                                    haid.mAvatarMiddle = pullParser.nextText();
                                } else if (name.equalsIgnoreCase("avatar_small")) {
                                    haid.mAvatarSmall = pullParser.nextText();
                                } else if (name.equalsIgnoreCase("avatar_mini")) {
                                    haid.mAvatarMini = pullParser.nextText();
                                }
                            } else {
                                if (name.equalsIgnoreCase("artist_elt")) {
                                    haid = new HotArtistItemData();
                                }
                            }
                        } else {
                            // The container is named artist and each entry artist_elt; exact
                            // comparison keeps the two apart.
                            if (name.equalsIgnoreCase("artist")) {
                                hald.mIsList = pullParser.getAttributeValue(null, "list");
                                inItem = true;
                            } else if (name.equalsIgnoreCase("nums")) {
                                // The nums text is stored as given, without conversion.
                                hald.mNum = pullParser.nextText();
                            } else if (name.equalsIgnoreCase("havemore")) {
                                try {
                                    // A positive count means more artists: "2" gives true, while
                                    // "0" gives false; non-numeric text throws
                                    // NumberFormatException, which is printed and leaves mHasMore
                                    // unchanged.
                                    hald.mHasMore = (Integer.parseInt(pullParser.nextText()) > 0);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        break;
                    case XmlPullParser.END_DOCUMENT:
                        showLog("+++END_DOCUMENT,parse name:" + pullParser.getName());
                        break;
                    case XmlPullParser.END_TAG:
                        showLog("+++END_TAG,parse name:" + pullParser.getName() + ",inItem:" + inItem);

                        if (inItem) {
                            // Hands the open artist to the list and clears haid, so the next
                            // artist_elt start opens a fresh one.
                            if (name.equalsIgnoreCase("artist_elt")) {
                                if (hald != null) {
                                    hald.addItem(haid);
                                }
                                haid = null;
                            }
                        }

                        // Outside the inItem test, so the artist end tag always switches back to
                        // list-level handling.
                        if (name.equalsIgnoreCase("artist")) {
                            inItem = false;
                        }
                        break;
                }

                eventType = pullParser.next();
            }

        } catch (XmlPullParserException e) {
            // Malformed XML ends the loop here and the partial list is returned; an IOException is
            // not caught and propagates.
            e.printStackTrace();
        }

        return hald;
    }

    private void showLog(String msg) {
    }

}
