/*
 * Maps a user-info XML reply onto a TingUsrInfoData, copying the text of each recognised child
 * element into its string field and passing any other element to skipSubTree. Every start tag name
 * is written to the Android log at info level. Parsing ends at the first end tag that reaches the
 * switch, because nextText already consumes the end tag of each element it reads. An
 * XmlPullParserException is caught and printed, and the data filled so far is returned.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import android.util.Log;

import com.ixderex.mp3.qianqian.android.business.xml.type.TingUsrInfoData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TingUsrInfoParser extends BaseParser<TingUsrInfoData> {

	private static final boolean DEBUG = false;
	@Override
	protected TingUsrInfoData parseInner(XmlPullParser xpp) throws IOException,
			XmlPullParserException, XmlParserError, XmlParserParseException {
		
		TingUsrInfoData data = new TingUsrInfoData();
		try {		
			int eventType = xpp.getEventType();
			
			//下面的这句很重要，可以过掉"<?xml version="1.0" encoding="UTF-8"?>"等类似标签，否则getName会取不到值
			xpp.nextTag();
			
			// eventType still holds the event read before nextTag. On the first pass, the switch
			// therefore matches that earlier event, while getName already reports the tag nextTag
			// moved to.
			while (eventType != XmlPullParser.END_DOCUMENT) {
	
				String tagName = xpp.getName();
				switch (eventType) {
				case XmlPullParser.END_TAG:
					return data;
				case XmlPullParser.START_TAG:
					Log.i("TingUsrInfoParser", "++in baseparser parse() name = "+xpp.getName());
					// Names are compared ignoring case, so errno and ERRNO both fill mErrno; every
					// value stays a string, counts included.
					if ("errno".equalsIgnoreCase(tagName)) {
						data.mErrno = xpp.nextText();
					} else if ("bdName".equalsIgnoreCase(tagName)) {
						data.mBdName = xpp.nextText();
					} else if ("nickName".equalsIgnoreCase(tagName)) {
						data.mNickName = xpp.nextText();
					} else if ("userType".equalsIgnoreCase(tagName)) {
						data.mUserType = xpp.nextText();
					} else if ("gender".equalsIgnoreCase(tagName)) {
						data.mGender = xpp.nextText();
					} else if ("avatarBig".equalsIgnoreCase(tagName)) {
						data.mAvatarBig = xpp.nextText();
					} else if ("avatarMini".equalsIgnoreCase(tagName)) {
						data.mAvatarMini = xpp.nextText();
					} else if ("tingAge".equalsIgnoreCase(tagName)) {
						data.mTingAge = xpp.nextText();
					} else if ("tingMoney".equalsIgnoreCase(tagName)) {
						data.mTingMoney = xpp.nextText();
					} else if ("intro".equalsIgnoreCase(tagName)) {
						data.mIntro = xpp.nextText();
					} else if ("songFavoriteNum".equalsIgnoreCase(tagName)) {
						data.mSongfavNum = xpp.nextText();
					} else if ("albumFavoriteNum".equalsIgnoreCase(tagName)) {
						data.mAlbumFavNum = xpp.nextText();
					} else if ("diyFavoriteNum".equalsIgnoreCase(tagName)) {
						data.mDiyFavNum = xpp.nextText();
					} else if ("noticeCount".equalsIgnoreCase(tagName)) {
						data.mNoticeCount = xpp.nextText();
					} else if ("tingCount".equalsIgnoreCase(tagName)) {
						data.mTingCount = xpp.nextText();
					} else {
						skipSubTree(xpp);
					}
					break;
				}	
					// After a field is read, nextText has left the parser on that field's end tag,
					// and next moves on to what follows it.
					eventType = xpp.next();
				}	

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}	
			return data;
	}
}
