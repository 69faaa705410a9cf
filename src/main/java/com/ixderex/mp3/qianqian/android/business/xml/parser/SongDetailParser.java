/*
 * Builds a SongDetail from a song-detail XML reply. Song facts come from the songinfo block, and
 * one SongUrlDetail is made for each url_elt inside the songurl block. The inSong and inItem flags
 * track which block is open, and the sud reference marks an open url_elt, so the same tag name is
 * read into different objects depending on its position. Start tags fill fields through nextText,
 * while end tags close blocks and commit each finished url_elt. An XmlPullParserException is
 * caught and printed, and the partial result is returned.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.SongDetail;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongUrlDetail;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SongDetailParser extends BaseParser<SongDetail> {
	
	private final boolean DEBUG = false;
	private final String TAG = "SongDetailParser";
	
	@Override
	protected SongDetail parseInner(XmlPullParser xpp) throws IOException,
			XmlPullParserException, XmlParserError, XmlParserParseException {

		showLog("+++parse name:" + xpp.getName());
		SongDetail sd = new SongDetail();
		// Non-null only between a url_elt start tag and its end tag; while it is null, tags inside
		// songurl are read into sd instead.
		SongUrlDetail sud = null;
		boolean inItem = false;
		boolean inSong = false;
		try {
			int token = xpp.getEventType();
			
			//下面的这句很重要，可以过掉"<?xml version="1.0" encoding="UTF-8"?>"等类似标签，否则getName会取不到值
			xpp.nextTag();
			
			while (token != XmlPullParser.END_DOCUMENT){

				String tagname = xpp.getName();
				switch(token){
				case XmlPullParser.START_DOCUMENT:
					showLog("+++START_DOCUMENT,parse name:" + xpp.getName());
				case XmlPullParser.START_TAG:
					showLog("+++START_TAG,parse name:" + xpp.getName() + ",inItem:" + inItem);
					// The songurl block is checked before songinfo, so while inItem is set, song
					// facts and error_code are not read.
					if(inItem){
						
						if(sud != null){
							if (tagname.equalsIgnoreCase("file_bitrate")){
								sud.mFileBitrate = xpp.nextText();
							} else if (tagname.equalsIgnoreCase("file_link")){
								sud.mFileLink = xpp.nextText();
							} else if (tagname.equalsIgnoreCase("file_extension")){
								sud.mFileExt = xpp.nextText();
							} else if (tagname.equalsIgnoreCase("is_udition_url")){
								sud.mIsUditionUrl = xpp.nextText();
							} else if (tagname.equalsIgnoreCase("show_link")){
								sud.mShowLink = xpp.nextText();
							} else if (tagname.equalsIgnoreCase("file_duration")){
								sud.mFileDuration = xpp.nextText();
							}
						}else{
							if (tagname.equalsIgnoreCase("url_elt")){								
								sud = new SongUrlDetail();
							} else if(tagname.equalsIgnoreCase("hash")){
								sd.mHashCode = xpp.nextText();
							}
						}
					}else if(inSong){
						if(tagname.equalsIgnoreCase("song_id")){
							sd.mSongId = xpp.nextText();
						}else if(tagname.equalsIgnoreCase("pic_big")){
							sd.mPicBig = xpp.nextText();
						}else if(tagname.equalsIgnoreCase("pic_small")){
							sd.mPicSmall = xpp.nextText();
						}else if(tagname.equalsIgnoreCase("pic_radio")){
							sd.mPicRadio = xpp.nextText();
						}else if (tagname.equalsIgnoreCase("lrclink")){
							sd.mLrcLink = xpp.nextText();
						}else if (tagname.equalsIgnoreCase("title")){
							sd.mTitle = xpp.nextText();
						}else if (tagname.equalsIgnoreCase("author")){
							sd.mAuthor = xpp.nextText();
						}else if (tagname.equalsIgnoreCase("album_title")){
							sd.mAlbumTitle = xpp.nextText();
						}else if(tagname.equalsIgnoreCase("havehigh")){
							sd.mHaveHigh = xpp.nextText();
						}else if(tagname.equalsIgnoreCase("resource_type")){
							sd.mResource_type = xpp.nextText();
						}
						
					} else {
						if (tagname.equalsIgnoreCase("songurl")){
							inItem=true;
						} else if(tagname.equalsIgnoreCase("songinfo")){
							inSong=true;
						} else if("error_code".equalsIgnoreCase(tagname)){
							sd.mErrno = xpp.nextText();
						}
					}
					
					break;
				case XmlPullParser.END_DOCUMENT:
					showLog("+++END_DOCUMENT,parse name:" + xpp.getName());
					break;
				case XmlPullParser.END_TAG:
					showLog("+++END_TAG,parse name:" + xpp.getName() + ",inItem:" + inItem);
					if(inItem){
						if (tagname.equalsIgnoreCase("url_elt")){
							if(sud != null){
								// A missing big picture falls back to the small one, which takes
								// effect only if songinfo came before this url_elt. For example,
								// pic_small "s.jpg" with an empty pic_big leaves mPicBig as
								// "s.jpg".
								if(sd.mPicBig == null || sd.mPicBig.equals("")){
									sd.mPicBig = sd.mPicSmall;
								}
								sd.addItem(sud);
							}
							// Clearing sud lets the next url_elt start a new object, so two
							// url_elt blocks give two entries.
							sud = null;
				
						}else if(tagname.equalsIgnoreCase("songurl")){
							inItem = false;

						}
					}else{
						if(inSong){
							if (tagname.equalsIgnoreCase("songinfo")){
								inSong = false;

							}
						}
					}
					break;
				}
				token = xpp.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return sd;
	}
	
	private void showLog(String msg){
	}
	
}
