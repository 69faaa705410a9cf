/*
 * Reads a list of collections from XML into an OfficialDiyListData. The albumList tag supplies a
 * list attribute and total supplies the count. Each albumList_elt opens an OfficialDiyListItemData
 * whose create_time, name, pic, code and desc children fill it, and its end tag appends it. Unlike
 * the other parsers here, there is no in-list flag: the current item dlid alone decides whether
 * field tags are read.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.OfficialDiyListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 描述：精选集分类解析器
 */
public class OfficialDiyListParser extends BaseParser<OfficialDiyListData>{

	/**
	 * Constant false, so showLog writes nothing.
	 */
	private final boolean DEBUG= false;

	private final String TAG="DiyalbumListParser";
	
	@Override
	protected OfficialDiyListData parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, XmlParserError,
			XmlParserParseException {
		showLog("+++parse name:"+parser.getName());
		OfficialDiyListData dld = new OfficialDiyListData();
		OfficialDiyListItemData dlid = null;
		try {
			// Read before nextTag(), so the first pass sees that earlier event type together with
			// the tag nextTag() reached.
			int eventType = parser.getEventType();
			parser.nextTag();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					showLog("+++START_DOCUMENT,parse name:"+parser.getName());
					break;
				case XmlPullParser.START_TAG:
					showLog("+++START_TAG,parse name:"+parser.getName());
					if (name.equalsIgnoreCase("albumList")) {
						String value = parser.getAttributeValue(null, "list");
						showLog("+++diy_list,attr:"+value);
						dld.mIsList = value;
					} else if (name.equalsIgnoreCase("total")) {
						dld.mTotalCount = parser.nextText();
					} else if (name.equalsIgnoreCase("albumList_elt")) {
						dlid = new OfficialDiyListItemData();
					}
					// Runs for the same tag after the chain above; none of the names that chain
					// matches appears here, so each tag is read at most once.
					if (dlid != null) {
						if (name.equalsIgnoreCase("create_time")) {
							dlid.mCreateTime = parser.nextText();
						} else if (name.equalsIgnoreCase("name")) {
							dlid.mAlbumName = parser.nextText();
						} else if (name.equalsIgnoreCase("pic")) {
							dlid.mAlbumPic = parser.nextText();
						} else if (name.equalsIgnoreCase("code")) {
							dlid.mCode = parser.nextText();
						} else if (name.equalsIgnoreCase("desc")) {
							dlid.mDesc = parser.nextText();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					showLog("+++END_TAG,parse name:"+parser.getName());
					// The item is appended at its end tag and dlid is cleared, so field tags
					// between items are ignored.
					if (name.equalsIgnoreCase("albumList_elt")) {
						if ((dld != null) && (dlid != null)) {
							dld.addItem(dlid);
						}
						dlid = null;
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					showLog("+++END_DOCUMENT,parse name:"+parser.getName());
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// The exception is not rethrown; the collections gathered so far are returned.
			e.printStackTrace();
		} 
		return dld;
	}
	
	private void showLog(String log){
		if(DEBUG){
			android.util.Log.e(TAG,log);
		}
	}

}
