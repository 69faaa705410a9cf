/*
 * Reads a song-URL XML reply into a SongUrlType. The anum and num attributes and the text at the
 * parser's starting position go into the constructor; child elements are then read until the first
 * end tag event. Each Link adds one more link, while Lrcurl and Ec replace their value, so the
 * last one wins.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.SongUrlType;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SongUrlParser extends BaseParser<SongUrlType> {

	private static final boolean DEBUG = false;
	@Override
	protected SongUrlType parseInner(XmlPullParser xpp) throws IOException,
			XmlPullParserException, XmlParserError, XmlParserParseException {

		// Read before nextTag, so these values come from wherever the parser stands when
		// parseInner is called.
		SongUrlType type = new SongUrlType(xpp.getAttributeValue(null, "anum"),xpp.getAttributeValue(null, "num"),xpp.getText());

		try {
			int eventType = xpp.getEventType();
			//下面的这句很重要，可以过掉"<?xml version="1.0" encoding="UTF-8"?>"等类似标签，否则getName会取不到值
			xpp.nextTag();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
	
				String tagName = xpp.getName();
				switch (eventType) {
				case XmlPullParser.END_TAG:
					return type;
				case XmlPullParser.START_TAG:
					if ("Link".equalsIgnoreCase(tagName)) {
						type.addSongUrlLinks(xpp.nextText());
					} else if ("Lrcurl".equalsIgnoreCase(tagName)) {
						type.setLrcurl(xpp.nextText());
					}else if ("Ec".equalsIgnoreCase(tagName)) {
						type.setEc(xpp.nextText());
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
			
			return type;

	}
}
