/*
 * Builds a RadioListData from a radio-list reply using two nullable cursors, one for the current
 * result_elt group and one for the current channellist_elt channel, which together form a
 * three-level state. The innermost open cursor decides which tag names are matched. An open
 * channel takes only its own fields, and a group without an open channel takes its fields and
 * opens channels. With neither open, only error_code and new groups are recognised. Closing tags
 * move each channel into its group and each group into the result, so items keep document order.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.RadioChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioListData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RadioListParser extends BaseParser<RadioListData> {

    private final boolean DEBUG = false;
    private final String TAG = "RadioListParser";

    /*
     * Reads error_code and a list of result_elt entries (cid, title), each holding
     * channellist_elt entries (channelid, ch_name, name, thumb, avatar, artistid).
     */

    @Override
    protected RadioListData parseInner(XmlPullParser parser) throws IOException, XmlPullParserException, XmlParserError,
            XmlParserParseException {

        showLog("+++parse name:" + parser.getName());
        RadioListData mRld = new RadioListData();
        RadioChannelData mCurrentRcd = null;
        RadioItemData mCurrentRid = null;
        try {
            int eventType = parser.getEventType();
            parser.nextTag();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String _name = parser.getName();
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    showLog("+++parse name:" + parser.getName());
                    // The channel check comes first, so while a channel is open a title or cid tag
                    // is ignored instead of going to the group.
                    if (mCurrentRcd != null) {
                        if ("name".equalsIgnoreCase(_name)) {
                            mCurrentRcd.mName = parser.nextText();
                        } else if ("channelid".equalsIgnoreCase(_name)) {
                            mCurrentRcd.mChannelId = parser.nextText();
                        } else if ("ch_name".equalsIgnoreCase(_name)) {
                            mCurrentRcd.mChannelName = parser.nextText();
                        } else if ("thumb".equalsIgnoreCase(_name)) {
                            mCurrentRcd.mThumb = parser.nextText();
                        } else if ("artistid".equalsIgnoreCase(_name)) {
                            mCurrentRcd.mArtistId = parser.nextText();
                        } else if ("avatar".equalsIgnoreCase(_name)) {
                            mCurrentRcd.mAvatar = parser.nextText();
                        }
                    } else if (mCurrentRid != null) {
                        if ("title".equalsIgnoreCase(_name)) {
                            mCurrentRid.mTitle = parser.nextText();
                        } else if ("cid".equalsIgnoreCase(_name)) {
                            mCurrentRid.mCid = parser.nextText();
                        } else if ("channellist_elt".equalsIgnoreCase(_name)) {
                            // Channels can only be opened from this branch, that is while a group
                            // is open; a channellist_elt seen at the top level is ignored.
                            mCurrentRcd = new RadioChannelData();
                        }
                    } else {
                        if ("error_code".equalsIgnoreCase(_name)) {
                            mRld.mErrorCode = parser.nextText();
                        } else if ("result_elt".equalsIgnoreCase(_name)) {
                            mCurrentRid = new RadioItemData();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // While a channel is open only its own closing tag acts, so a result_elt end
                    // tag met inside a channel leaves both cursors unchanged.
                    if (mCurrentRcd != null) {// current is in channellist_elt
                        if ("channellist_elt".equalsIgnoreCase(_name)) {
                            if (mCurrentRid != null) {
                                mCurrentRid.addItem(mCurrentRcd);
                            }
                            mCurrentRcd = null;
                        }
                    } else if (mCurrentRid != null) {// current is in result_elt
                        // Example: a result_elt holding two channellist_elt children ends with one
                        // RadioItemData carrying two channels, added here when the group closes;
                        // the group's leaf end tags were already consumed by nextText.
                        if ("result_elt".equalsIgnoreCase(_name)) {
                            if (mRld != null) {
                                mRld.addItem(mCurrentRid);
                            }
                            mCurrentRid = null;
                        }
                    }
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // A parse error ends the loop, and a channel or group still open at that point is
            // never added.
            e.printStackTrace();
        }
        return mRld;
    }

    private void showLog(String log) {
    }
}
