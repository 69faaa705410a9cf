/*
 * Reads a response into an AddOrCancelFavResult, keeping the text of any error_code element met
 * while walking to the end of the document.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import android.util.Log;

import com.ixderex.mp3.qianqian.android.business.xml.type.AddOrCancelFavResult;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddOrCancelFavResultParser extends BaseParser<AddOrCancelFavResult> {
	
	private final boolean DEBUG = false;
	private final String TAG = "AddOrCancelFavResultParser";

	@Override
	protected AddOrCancelFavResult parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, XmlParserError,
			XmlParserParseException {
		final AddOrCancelFavResult acfr = new AddOrCancelFavResult();
		try {
			int eventType = parser.getEventType();
			// eventType still holds the event from before this move, so the first loop pass tests
			// that old event against the name of the tag nextTag reached.
			parser.nextTag();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				final String name = parser.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						showLog("+++START_TAG,parse name:"+parser.getName());
						if ("error_code".equalsIgnoreCase(name)) {
							acfr.mErrorCode = parser.nextText();
						}
						break;
				}
				
				eventType = parser.next();
			}
			
		} catch (XmlPullParserException e) {
			// Only pull-parser errors are caught here, and the result is returned with whatever
			// was read before the error; an IOException still propagates.
			e.printStackTrace();
		}
		
		return acfr;
	}

	private void showLog(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
