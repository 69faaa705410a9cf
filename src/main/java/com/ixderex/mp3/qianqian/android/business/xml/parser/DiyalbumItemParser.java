/*
 * Fills a DiyalbumListItemData from a user album document in one forward pass, with three modes
 * held in inCover and inSong. In header mode, matching tags set the album fields. A covers start
 * tag records its list attribute and switches to cover mode, where each image element becomes a
 * DiyalbumListItemCoverData. A songlist start tag does the same for song mode, with one
 * DiyalbumLisItemSongData per song element. End tags of image and song add the finished item, and
 * the covers and songlist end tags return to header mode.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import android.util.Log;

import com.ixderex.mp3.qianqian.android.business.xml.type.DiyalbumLisItemSongData;
import com.ixderex.mp3.qianqian.android.business.xml.type.DiyalbumListItemCoverData;
import com.ixderex.mp3.qianqian.android.business.xml.type.DiyalbumListItemData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DiyalbumItemParser extends BaseParser<DiyalbumListItemData> {
	
	private final boolean DEBUG = false;
	private final String TAG = "";

	@Override
	protected DiyalbumListItemData parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, XmlParserError,
			XmlParserParseException {
		showLog("+++parse name:"+parser.getName());
		DiyalbumLisItemSongData dlisd = null;
		DiyalbumListItemCoverData dlicd = null;
		DiyalbumListItemData dlid = new DiyalbumListItemData();
			
		// inCover and inSong are set only from header mode, so at most one of them is on at a
		// time.
		boolean inCover = false;
		boolean inSong = false;
		
		try {
			int eventType = parser.getEventType();
			parser.nextTag();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				final String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					showLog("+++START_DOCUMENT,parse name:"+parser.getName());
					break;
					
				case XmlPullParser.END_DOCUMENT:
					showLog("+++END_DOCUMENT,parse name:"+parser.getName());
					break;
					
				case XmlPullParser.START_TAG:
					showLog("+++START_TAG,parse name:"+parser.getName()+",inCover:"+inCover+",inSong:"+inSong);
					// Song mode is tested first here, while the END_TAG case tests cover mode
					// first; since only one flag is on, the order does not change the outcome.
					if(inSong){
						if(dlisd != null){
							if(name.equalsIgnoreCase("song_id")){
								dlisd.mSongId = parser.nextText();
							}else if(name.equalsIgnoreCase("title")){
								dlisd.mTitle = parser.nextText();
							}else if(name.equalsIgnoreCase("ting_uid")){
								dlisd.mTingUid = parser.nextText();
							}else if(name.equalsIgnoreCase("author")){
								dlisd.mAuthor = parser.nextText();
							}else if(name.equalsIgnoreCase("album_id")){
								dlisd.mAlbumId = parser.nextText();
							}else if(name.equalsIgnoreCase("album_title")){
								dlisd.mAlbumTitle = parser.nextText();
							}else if(name.equalsIgnoreCase("language")){
								dlisd.mLanguage = parser.nextText();
							}else if(name.equalsIgnoreCase("")){
								dlisd.mPicBig = parser.nextText();
							}else if(name.equalsIgnoreCase("pic_small")){
								dlisd.mPicSmall = parser.nextText();
							}else if(name.equalsIgnoreCase("country")){
								dlisd.mCountry = parser.nextText();
							}else if(name.equalsIgnoreCase("compose")){
								dlisd.mCompose = parser.nextText();
							}else if(name.equalsIgnoreCase("songwriting")){
								dlisd.mSongWriting = parser.nextText();
							}else if(name.equalsIgnoreCase("area")){
								dlisd.mArea = parser.nextText();
							}else if(name.equalsIgnoreCase("publishtime")){
								dlisd.mPublishTime = parser.nextText();
							}else if(name.equalsIgnoreCase("file_duration")){
								dlisd.mFileDuration = parser.nextText();
							}else if(name.equalsIgnoreCase("album_no")){
								dlisd.mAlbumNo = parser.nextText();
							}else if(name.equalsIgnoreCase("lrclink")){
								dlisd.mLrcLink = parser.nextText();
							}else if(name.equalsIgnoreCase("versions")){
								dlisd.mVersion = parser.nextText();
							}else if(name.equalsIgnoreCase("song_desc")){
								dlisd.mSongDesc = parser.nextText();
							}else if(name.equalsIgnoreCase("copy_type")){
								dlisd.mSongCopyType = parser.nextText();
							}
						}else{
							// Only a song start tag opens an entry; other tags between songs are
							// ignored.
							if(name.equalsIgnoreCase("song")){
								dlisd = new DiyalbumLisItemSongData();
							}
						}
					}else{
						if(inCover){
							if(dlicd != null){
								if(name.equalsIgnoreCase("width")){
									// Width and height go through Integer.parseInt, so a
									// non-numeric value throws NumberFormatException, which the
									// XmlPullParserException catch below does not handle.
									dlicd.mWidth = Integer.parseInt(parser.nextText());
								}else if(name.equalsIgnoreCase("height")){
									dlicd.mHeight = Integer.parseInt(parser.nextText());
								}else if(name.equalsIgnoreCase("url")){
									dlicd.mUrl = parser.nextText();
								}
							}else{
								// Cover fields are read only inside an open image element.
								if(name.equalsIgnoreCase("image")){
									dlicd = new DiyalbumListItemCoverData();
								}
							}
						}else{
							if(name.equalsIgnoreCase("")){
								dlid.mId = parser.nextText();
							}else if(name.equalsIgnoreCase("title")){
								dlid.mTitle = parser.nextText();
							}else if(name.equalsIgnoreCase("ting_uid")){
								dlid.mAuthorTingUid = parser.nextText();
							}else if(name.equalsIgnoreCase("name")){
								dlid.mAuthorName = parser.nextText();
							}else if(name.equalsIgnoreCase("nick")){
								dlid.mAuthorNick = parser.nextText();
							}else if(name.equalsIgnoreCase("tag")){
								dlid.mTag = parser.nextText();
							}else if(name.equalsIgnoreCase("description")){
								dlid.mDescription = parser.nextText();
							}else if(name.equalsIgnoreCase("create_time")){
								dlid.mCreateTime = parser.nextText();
							}else if(name.equalsIgnoreCase("song_count")){
								dlid.mSongCount = parser.nextText();
							}else if(name.equalsIgnoreCase("collected_count")){
								dlid.mCollectedCount = parser.nextText();
							}else if(name.equalsIgnoreCase("recommend_count")){
								dlid.mRecommendCount = parser.nextText();
							}else if(name.equalsIgnoreCase("covers")){
								dlid.mCoverIsList = parser.getAttributeValue(null, "list");
								inCover = true;
								inSong = false;
							}else if(name.equalsIgnoreCase("songlist")){
								dlid.mSongIsList = parser.getAttributeValue(null, "list");
								inCover = false;
								inSong = true;
							}
						}
					}
					break;
					
				case XmlPullParser.END_TAG:
					showLog("+++END_TAG,parse name:"+parser.getName() + ",inCover:"+inCover+",inSong:"+inSong);
					if(inCover){
						// Adding and then clearing dlicd makes the next image start tag build a
						// new cover object.
						if(name.equalsIgnoreCase("image")){
							if(dlicd != null){
								dlid.addCoverItem(dlicd);
							}
							dlicd = null;
						}else if(name.equalsIgnoreCase("covers")){
							inCover = false;
						}
					}else if(inSong){
						if(name.equalsIgnoreCase("song")){
							if(dlisd != null){
								dlid.addSongItem(dlisd);
							}
							dlisd = null;
						}else if(name.equalsIgnoreCase("songlist")){
							inSong = false;
						}
					}
					break;
				}
				// A field read by nextText leaves the parser on its end tag, which this next()
				// steps over, so that end tag never reaches the END_TAG case.
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// After a pull-parser error is printed, the item built so far is returned.
			e.printStackTrace();
		}
		
		return dlid;
	}

	private void showLog(String msg){
		if(DEBUG){
			Log.d(TAG,msg);
		}
	}
}
