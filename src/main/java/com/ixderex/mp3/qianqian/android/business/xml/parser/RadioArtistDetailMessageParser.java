/*
 * Reads the header of an artist radio detail response into a RadioArtistDetailData. The object is
 * created only when a result tag opens, so the method returns null if none appears. The channel,
 * artistid, avatar and count tags then fill it. Every tag after the songlist start tag is skipped,
 * because inSong is never cleared.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.RadioArtistDetailData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RadioArtistDetailMessageParser extends BaseParser<RadioArtistDetailData>{

	private final boolean DEBUG= false;
	private final String TAG = "RadioArtistDetailMessageParser";
	
	@Override
	protected RadioArtistDetailData parseInner(XmlPullParser parser) throws IOException, XmlPullParserException, XmlParserError, XmlParserParseException {
		showLog("+++parse name:" + parser.getName());
		RadioArtistDetailData radd = null;
		// Holds the error_code text. It is copied into the result only when result opens, so only
		// an error_code seen before result is kept.
		String errorCode = "";
		boolean inSong = false;
		try {
			int eventType = parser.getEventType();
			parser.nextTag();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					showLog("+++parse name:" + parser.getName());
					if (inSong) {
						// song list contents are not parsed
					} else {
						if ("result".equalsIgnoreCase(name)) {
							radd = new RadioArtistDetailData();
							radd.mErrorCode = errorCode;
						} else if ("error_code".equalsIgnoreCase(name)) {
							errorCode = parser.nextText();
						} else if ("channel".equalsIgnoreCase(name)) {
							// Precondition: a result tag must already have opened, since these
							// fields are written into radd.
							radd.mChannelName = parser.nextText();
						} else if ("artistid".equalsIgnoreCase(name)) {
							radd.mArtistId = parser.nextText();
						} else if ("avatar".equalsIgnoreCase(name)) {
							radd.mAvatar = parser.nextText();
						} else if ("count".equalsIgnoreCase(name)) {
							radd.mCount = parser.nextText();
						} else if ("songlist".equalsIgnoreCase(name)) {
							// No END_TAG handling resets this, so every later tag up to the end of
							// the document is skipped.
							inSong = true; 
						}
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					if ("result".equalsIgnoreCase(name)) {
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// The exception is not rethrown; radd as built so far, or null, is returned.
			e.printStackTrace();
		}
		return radd;
	}
	
	private void showLog(String log){
		if(DEBUG){
			android.util.Log.e(TAG,log);
		}
	}
	
}
