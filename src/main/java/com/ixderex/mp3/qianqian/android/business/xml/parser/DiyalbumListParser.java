/*
 * Turns a pulled XML response describing user-made albums into a DiyalbumListData: a list flag, a
 * total, and one DiyalbumListItemData per diyinfo element, each carrying text fields and its own
 * list of cover images. parseInner walks every event in one loop and keeps two cursors, dlid for
 * the item currently open and dlicd for the cover image open inside it. Start tags create the
 * cursors and fill their fields from element text. The matching end tags attach the finished cover
 * to its item and the finished item to the list, then clear the cursor. Tag names are compared
 * without regard to case.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.DiyalbumListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.DiyalbumListItemCoverData;
import com.ixderex.mp3.qianqian.android.business.xml.type.DiyalbumListItemData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DiyalbumListParser extends BaseParser<DiyalbumListData> {

    private final boolean DEBUG = false;
    private final String TAG = "DiyalbumListParser";

    /**
     * Consumes events from the parser's current position until END_DOCUMENT and returns the list
     * it built, leaving the parser at the document end.
     */
    @Override
    protected DiyalbumListData parseInner(XmlPullParser pullParser) throws IOException,
            XmlPullParserException, XmlParserError, XmlParserParseException {
        showLog("+++parse name:" + pullParser.getName());
        // Created up front so that a pull error partway through still returns whatever was filled
        // in before it.
        DiyalbumListData dld = new DiyalbumListData();

        // Null outside a diyinfo element; field tags such as id or title are stored only while it
        // is set, so the same names elsewhere in the document are ignored.
        DiyalbumListItemData dlid = null;
        // Null outside an image element; width, height and url are read only while it is set.
        DiyalbumListItemCoverData dlicd = null;

        try {
            // Read before nextTag, so on the first pass the switch sees the event that was current
            // on entry while getName already reports the first tag; if that event is
            // START_DOCUMENT, the first tag is only logged and its start gets no handling below.
            int eventType = pullParser.getEventType();
            pullParser.nextTag();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Null for text events, but the switch has no case for them, so name is
                // dereferenced only on tag events.
                String name = pullParser.getName();

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        showLog("+++START_DOCUMENT,parse name:" + pullParser.getName());
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        showLog("+++END_DOCUMENT,parse name:" + pullParser.getName());
                        break;
                    case XmlPullParser.START_TAG:
                        showLog("+++START_TAG,parse name:" + pullParser.getName());
                        if (name.equalsIgnoreCase("diy_list")) {
                            showLog("+++diy_list,attr:"
                                    + pullParser.getAttributeValue(null, "list"));
                            // Copied as the raw attribute string; a missing attribute gives null.
                            dld.mIsList = pullParser.getAttributeValue(null, "list");
                        } else if (name.equalsIgnoreCase("total")) {
                            // nextText consumes the text and leaves the parser on this element's
                            // end tag, which the next() at the loop bottom steps past, so end tags
                            // of text-only elements never reach the END_TAG case.
                            dld.mTotalCount = pullParser.nextText();
                        } else if (name.equalsIgnoreCase("diyinfo")) {
                            // A second diyinfo start before the first one closes replaces the open
                            // item, and the replaced item never reaches the list, because items
                            // are added only on the diyinfo end tag.
                            dlid = new DiyalbumListItemData();
                        }

                        if (dlid != null) {
                            if (name.equalsIgnoreCase("id")) {
                                dlid.mId = pullParser.nextText();
                            } else if (name
                                    .equalsIgnoreCase("title")) {
                                dlid.mTitle = pullParser.nextText();
                            } else if (name
                                    .equalsIgnoreCase("ting_uid")) {
                                dlid.mAuthorTingUid = pullParser.nextText();
                            } else if (name
                                    .equalsIgnoreCase("name")) {
                                dlid.mAuthorName = pullParser.nextText();
                            } else if (name
                                    .equalsIgnoreCase("nick")) {
                                dlid.mAuthorNick = pullParser.nextText();
                            } else if (name
                                    .equalsIgnoreCase("tag")) {
                                dlid.mTag = pullParser.nextText();
                            } else if (name
                                    .equalsIgnoreCase("description")) {
                                dlid.mDescription = pullParser.nextText();
                            } else if (name
                                    .equalsIgnoreCase("create_time")) {
                                dlid.mCreateTime = pullParser.nextText();
                            } else if (name
                                    .equalsIgnoreCase("song_count")) {
                                dlid.mSongCount = pullParser.nextText();
                            } else if (name
                                    .equalsIgnoreCase("collected_count")) {
                                dlid.mCollectedCount = pullParser.nextText();
                            } else if (name
                                    .equalsIgnoreCase("recommend_count")) {
                                dlid.mRecommendCount = pullParser.nextText();
                            } else if (name
                                    .equalsIgnoreCase("covers")) {
                                // covers is a container, so only its list attribute is kept here;
                                // its image children are handled one at a time below.
                                dlid.mCoverIsList = pullParser.getAttributeValue(null, "list");
                            } else if (name
                                    .equalsIgnoreCase("image")) {
                                // Creating the cover and then checking dlicd on the same pass has
                                // no side effect, because the name image matches none of the cover
                                // fields.
                                dlicd = new DiyalbumListItemCoverData();
                            }

                            if (dlicd != null) {
                                if (name
                                        .equalsIgnoreCase("width")) {
                                    // parseInt throws NumberFormatException on empty or
                                    // non-numeric text; the catch below handles only
                                    // XmlPullParserException, so that exception leaves this
                                    // method.
                                    dlicd.mWidth = Integer.parseInt(pullParser.nextText());
                                } else if (name
                                        .equalsIgnoreCase("height")) {
                                    dlicd.mHeight = Integer.parseInt(pullParser.nextText());
                                } else if (name
                                        .equalsIgnoreCase("url")) {
                                    dlicd.mUrl = pullParser.nextText();
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        showLog("+++END_TAG,parse name:" + pullParser.getName());

                        // A cover is attached only after all its fields have been read; dlicd is
                        // cleared even when no item is open, so the next image starts empty.
                        if (name.equalsIgnoreCase("image")) {
                            if (dlid != null && dlicd != null) {
                                dlid.addCoverItem(dlicd);
                            }
                            dlicd = null;
                        } else if (name.equalsIgnoreCase("diyinfo")) {
                            // The finished item joins the list together with its covers, and
                            // clearing dlid keeps later field tags from writing into it.
                            if (dld != null && dlid != null) {
                                dld.addItem(dlid);
                            }
                            dlid = null;
                        }
                        break;
                }

                // next() also reports text and other events; the switch acts only on start and end
                // tags.
                eventType = pullParser.next();
            }

        } catch (XmlPullParserException e) {
            // Malformed XML ends the loop here and the partly filled result is still returned; an
            // IOException is not caught and reaches the caller.
            e.printStackTrace();
        }

        return dld;
    }

    private void showLog(String msg) {
    }

}
