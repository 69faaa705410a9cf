/*
 * Turns a search-suggestion XML reply into a SearchSuggestionData. It walks pull-parser events
 * with a single flag, so nothing is collected until a suggestion_list start tag is seen. From then
 * on, the text of each word element is added in document order. An XmlPullParserException is
 * caught and printed, so the caller gets the words gathered before the failure rather than an
 * exception.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import android.text.TextUtils;

import com.ixderex.mp3.qianqian.android.business.xml.type.SearchSuggestionData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchSuggestionDataParser extends BaseParser<SearchSuggestionData>{
	
	private final boolean DEBUG = false;
	private final String TAG = "SearchSuggestionDataParser";
	
	
	public SearchSuggestionDataParser(){};
	
	@Override
	protected SearchSuggestionData parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, XmlParserError,
			XmlParserParseException {
		
		showLog("+++parse name:" + parser.getName());
		SearchSuggestionData srd = new SearchSuggestionData();
		try {			
			int token = parser.getEventType();
			// Set once suggestion_list opens and never cleared, so a word element anywhere later
			// in the document is still collected.
			boolean inSong = false;
			
			//下面的这句很重要，可以过掉"<?xml version="1.0" encoding="UTF-8"?>"等类似标签，否则getName会取不到值
			parser.nextTag();
			
			while (token != XmlPullParser.END_DOCUMENT){

				String tagname = parser.getName();
				switch(token){
				case XmlPullParser.START_DOCUMENT:
					showLog("+++START_DOCUMENT,parse name:" + parser.getName());
					break;
				case XmlPullParser.START_TAG:
					showLog("+++START_TAG,parse name:" + parser.getName() + ",inSong:" + inSong);
					if(!inSong){
						if(tagname.equalsIgnoreCase("suggestion_list")){
							inSong = true;
							
						}
					} else {
						if (tagname.equalsIgnoreCase("word")){
							String word = parser.nextText();
							// Empty words are dropped: for <word>abc</word><word></word>, only
							// "abc" is added.
							if(null != word && !TextUtils.isEmpty(word)){
								srd.addItem(word);
							}
						}
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					showLog("+++END_DOCUMENT,parse name:" + parser.getName());
					break;
				case XmlPullParser.END_TAG:
					showLog("+++END_TAG,parse name:" + parser.getName() + ",inSong:" + inSong);
					break;
				}
				token = parser.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return srd;
	}
	
	private void showLog(String msg){
	}
	
}
