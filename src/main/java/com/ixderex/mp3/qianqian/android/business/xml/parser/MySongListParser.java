/*
 * Builds a MySongListData from a response whose items are play_list_elt elements, walking
 * XmlPullParser events once in parseInner. Unlike a container-based walk, the in-item flag is
 * switched by the item element itself: a play_list_elt start creates a MySongItemData and sets the
 * flag, and the matching end adds the item and clears it. Outside items the total text is
 * converted to a number, while inside an item the child texts fill its fields as strings. An
 * XmlPullParserException ends the walk with the items read so far.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.MySongItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.MySongListData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MySongListParser extends BaseParser<MySongListData> {
    /** 是否输出日志 */
    private final boolean DEBUG = false;

    /** 标记标签/Tag */
    private final String TAG = "TopListSongParser";

    @Override
    protected MySongListData parseInner(XmlPullParser parser) throws IOException, XmlPullParserException, XmlParserError,
            XmlParserParseException {
        showLog("+++parse name:" + parser.getName());
        MySongItemData item = null;
        MySongListData itemList = new MySongListData();
        // inSong and item are set and cleared together, so item is non-null whenever inSong is
        // true.
        boolean inSong = false;

        try {
            // The event type is read before nextTag advances, so the first loop pass pairs that
            // type with the name of the tag nextTag reached.
            int eventType = parser.getEventType();
            parser.nextTag();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();

                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        showLog("+++START_TAG,parse name:" + parser.getName() + ",inSong:" + inSong);
                        if (inSong) {
                            if (item != null) {
                                // Each field's text is read with nextText, which leaves the parser
                                // on the field's end tag, so that closing tag never reaches the
                                // END_TAG case.
                                if (name.equalsIgnoreCase("id")) {
                                    String tempInt = parser.nextText();
                                    item.mId = tempInt;
                                } else if (name.equalsIgnoreCase("title")) {
                                    item.mTitle = parser.nextText();
                                } else if (name.equalsIgnoreCase("ting_uid")) {
                                    String tempInt = parser.nextText();
                                    item.mTingUid = tempInt;
                                } else if (name.equalsIgnoreCase("name")) {
                                    item.mName = parser.nextText();
                                } else if (name.equalsIgnoreCase("nick")) {
                                    item.mNick = parser.nextText();
                                } else if (name.equalsIgnoreCase("description")) {
                                    item.mDes = parser.nextText();
                                } else if (name.equalsIgnoreCase("create_time")) {
                                    item.mCreateTime = parser.nextText();
                                } else if (name.equalsIgnoreCase("song_count")) {
                                    String tempInt = parser.nextText();
                                    item.mSongCount = tempInt;
                                }
                            }
                        } else {
                            // No container tag is required: any play_list_elt seen outside an item
                            // starts a new one.
                            if (name.equalsIgnoreCase("play_list_elt")) {
                                item = new MySongItemData();
                                inSong = true;
                            }
                            // This is a separate if rather than an else branch, so both tests run
                            // on each start tag outside an item, and total is read only there.
                            // Integer.valueOf turns "12" into 12, but empty or non-numeric text
                            // throws NumberFormatException, which the catch below does not handle,
                            // so it leaves parseInner.
                            if (name.equalsIgnoreCase("total") && itemList != null) {
                                String tempInt = parser.nextText();
                                itemList.mTotal = Integer.valueOf(tempInt);
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        showLog("+++END_TAG,parse name:" + parser.getName() + ",inSong:" + inSong);
                        if (inSong) {
                            // A play_list_elt start inside an open item is treated as an unknown
                            // field and ignored, so the first play_list_elt end tag after the item
                            // starts closes it.
                            if (name.equalsIgnoreCase("play_list_elt")) {
                                if (item != null) {
                                    itemList.addItem(item);
                                }
                                item = null;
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
            // A parse error is printed and the items collected so far are returned; IOException
            // and NumberFormatException are not caught here.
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
