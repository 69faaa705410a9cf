/*
 * Builds a CheckAppVersionType from a version-check response. Known child tags set the error
 * number, version, name, content and description. Other elements are handed to skipSubTree, and
 * the first END_TAG reached returns the result.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.CheckAppVersionType;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 检查应用程序版本更新解析器
 */
public class CheckAppVersionParser extends BaseParser<CheckAppVersionType> {

	private static final boolean DEBUG = false;

	@Override
	protected CheckAppVersionType parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, XmlParserError,
			XmlParserParseException {
		// The constructor gets the text of the parser's current event, taken before nextTag moves
		// on.
		final CheckAppVersionType cvt = new CheckAppVersionType(parser.getText());
		try {
			int eventType = parser.getEventType();
			parser.nextTag();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				final String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("errno".equalsIgnoreCase(name)) {
						cvt.setErroNumber(parser.nextText());
					} else if("version".equalsIgnoreCase(name)){
						cvt.setVersion(parser.nextText());
					}else if("name".equalsIgnoreCase(name)){
						cvt.setName(parser.nextText());
					}else if("".equalsIgnoreCase(name)){
						cvt.setPubDate(parser.nextText());
					}else if("content".equalsIgnoreCase(name)){
						cvt.setWhatNews(parser.nextText());
					}else if("description".equalsIgnoreCase(name)){
						cvt.setDescription(parser.nextText());
					}else{
						skipSubTree(parser);
					}
					break;
				case XmlPullParser.END_TAG:
					// Each field's own end tag is consumed by nextText and the following next(),
					// so the END_TAG met here is normally the one closing the enclosing element.
					return cvt;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return cvt;
	}
}
