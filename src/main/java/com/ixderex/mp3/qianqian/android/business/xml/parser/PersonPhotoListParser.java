/*
 * Collects the photos of a personal page from XML into a PersonPhotoListItemData. Once a picList
 * tag opens, each picList_elt creates a PersonPhotoItemData whose author, pic, sizew and sizeh
 * children are stored as text, and its end tag appends it to the list. The inItem flag and the
 * current photo haaid are the only state shared across events. A parse error ends the loop and
 * returns the photos read so far.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.PersonPhotoItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.PersonPhotoListItemData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 描述：个人主页图片列表解析器
 */
public class PersonPhotoListParser extends BaseParser<PersonPhotoListItemData>{
	
	/**
	 * Constant false, so showLog writes nothing.
	 */
	private final boolean DEBUG= false;

	private final String TAG="DiyalbumListParser";
	
	@Override
	protected PersonPhotoListItemData parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, XmlParserError,
			XmlParserParseException {
		showLog("+++parse name:"+parser.getName());
		PersonPhotoListItemData haald = new PersonPhotoListItemData();
		PersonPhotoItemData haaid = null;
		boolean inItem = false;
		try {
			// Read before nextTag(). If it is START_DOCUMENT, the first pass runs the START_TAG
			// branch with the name of the first tag, so a picList root sets inItem.
			int eventType = parser.getEventType();
			parser.nextTag();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					showLog("+++START_DOCUMENT,parse name:"+parser.getName());
					// falls through: the tag reached by nextTag() is handled as a start tag
				case XmlPullParser.START_TAG:
					showLog("+++START_TAG,parse name:"+parser.getName()+",inItem:"+inItem);
					if (inItem) {
						if (haaid != null) {
							if (name.equalsIgnoreCase("author")) {
								haaid.mAuthor = parser.nextText();
							} else if (name.equalsIgnoreCase("pic")) {
								haaid.mPicUrl = parser.nextText();
							} else if (name.equalsIgnoreCase("sizew")) {
								// Width and height are kept as raw text and are not converted to
								// numbers.
								haaid.mWidth = parser.nextText();
							} else if (name.equalsIgnoreCase("sizeh")) {
								haaid.mHeight = parser.nextText();
							}
						} else {
							if (name.equalsIgnoreCase("picList_elt")) {
								haaid = new PersonPhotoItemData();
							}
						}
					} else {
						if (name.equalsIgnoreCase("picList")) {
							inItem = true;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					showLog("+++END_TAG,parse name:"+parser.getName()+",inItem:"+inItem);
					if (inItem) {
						if (name.equalsIgnoreCase("picList_elt")) {
							if (haaid != null) {
								haald.addItem(haaid);
							}
							haaid = null;
						}
					}
					// Checked regardless of inItem, so closing picList always ends item mode.
					if (name.equalsIgnoreCase("picList")) {
						inItem = false;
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
			// The exception is not rethrown; the photos collected so far are returned.
			e.printStackTrace();
		} 
		return haald;
	}
	
	private void showLog(String log){
		if(DEBUG){
			android.util.Log.e(TAG,log);
		}
	}

}
