/*
 * Fills a SingerDetails from a singer-info XML reply by copying the text of each known child
 * element into its matching string field; any other element goes to skipSubTree. The loop stops at
 * the first end tag that reaches the switch. nextText itself consumes each read field's end tag,
 * so that end tag belongs to an enclosing element. An XmlPullParserException is caught and
 * printed, and the partly filled object is returned.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.SingerDetails;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SingerDetailsParser extends BaseParser<SingerDetails>{
	private final boolean DEBUG = false;
	private final String TAG = "SingerDetailsParser";
	
	@Override
	protected SingerDetails parseInner(XmlPullParser xpp) throws IOException,
			XmlPullParserException, XmlParserError, XmlParserParseException {
		SingerDetails sd = new SingerDetails();
		try {		
			int eventType = xpp.getEventType();
			
			//下面的这句很重要，可以过掉"<?xml version="1.0" encoding="UTF-8"?>"等类似标签，否则getName会取不到值
			xpp.nextTag();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
	
				String tagName = xpp.getName();
				switch (eventType) {
				case XmlPullParser.END_TAG:
					// Returns on this end tag without calling next, so the parser stays positioned
					// on it.
					return sd;
				case XmlPullParser.START_TAG:
					if("ting_uid".equalsIgnoreCase(tagName)){
						// A repeated element overwrites the earlier value, and an empty element
						// gives an empty string.
						sd.mTingUid = xpp.nextText();
					}else if("name".equalsIgnoreCase(tagName)){
						sd.mName = xpp.nextText();
					}else if("area".equalsIgnoreCase(tagName)){
						sd.mArea = xpp.nextText();
					}else if("country".equalsIgnoreCase(tagName)){
						sd.mCountry = xpp.nextText();
					}else if("company".equalsIgnoreCase(tagName)){
						sd.mCompany = xpp.nextText();
					}else if("avatar_middle".equalsIgnoreCase(tagName)){
						sd.mImageMiddle = xpp.nextText();
					}else if("avatar_small".equalsIgnoreCase(tagName)){
						sd.mImageSmall = xpp.nextText();
					}else if("albums_total".equalsIgnoreCase(tagName)){
						sd.mAlbumsTotal = xpp.nextText();
					}else if("songs_total".equalsIgnoreCase(tagName)){
						sd.mSongsTotal = xpp.nextText();
					}else if("constellation".equalsIgnoreCase(tagName)){
						sd.mSingerStar = xpp.nextText();
					}else if("birth".equalsIgnoreCase(tagName)){
						sd.mSingerBirth = xpp.nextText();
					}else{
						skipSubTree(xpp);
					}
					break;
				}	
					eventType = xpp.next();
				}	
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			
			return sd;
		}
	
	private void showLog(String msg){
	}
}
