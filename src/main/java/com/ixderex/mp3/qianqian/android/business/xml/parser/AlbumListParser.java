/*
 * Fills an AlbumListData from an album list document. The albumList start tag records its list
 * attribute and opens item mode. Inside item mode, each albumList_elt start tag creates an
 * AlbumListItemData, its child tags fill it, and its end tag appends it. The nums value is read
 * only outside albumList, and the albumList end tag closes item mode.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import android.util.Log;

import com.ixderex.mp3.qianqian.android.business.xml.type.AlbumListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.AlbumListItemData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AlbumListParser extends BaseParser<AlbumListData> {
	private final boolean DEBUG = false;
	private final String TAG = "";
	
	@Override
	protected AlbumListData parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, XmlParserError,
			XmlParserParseException {
		showLog("+++parse name:"+parser.getName());
		AlbumListData ald = new AlbumListData();
		AlbumListItemData alid = null;
			
		boolean inItem = false;
		
		try {
			int eventType = parser.getEventType();
			parser.nextTag();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				final String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// With no break here, a START_DOCUMENT event also runs the START_TAG branch
					// below against the current name.
					showLog("+++START_DOCUMENT,parse name:"+parser.getName());
					
				case XmlPullParser.START_TAG:
					showLog("+++START_TAG,parse name:"+parser.getName()+",inItem:"+inItem);
					if(inItem){
						// Item fields are read only while an albumList_elt is open; between items,
						// tags other than albumList_elt are ignored.
						if(alid != null){
							if(name.equalsIgnoreCase("album_id")){
								alid.mAlbumId = parser.nextText();
							}else if(name.equalsIgnoreCase("title")){
								alid.mTitle = parser.nextText();
							}else if(name.equalsIgnoreCase("author")){
								alid.mAuthor = parser.nextText();
							}else if(name.equalsIgnoreCase("songs_total")){
								alid.mSongsTotal = parser.nextText();
							}else if(name.equalsIgnoreCase("publishtime")){
								alid.mPublishTime = parser.nextText();
							}else if(name.equalsIgnoreCase("pic_small")){
								alid.mPicSmall = parser.nextText();
							}else if(name.equalsIgnoreCase("")){
								alid.mPicBig = parser.nextText();
							}else if(name.equalsIgnoreCase("artist_ting_uid")){
								alid.mArtistTingUid = parser.nextText();
							}
						}else{
							if(name.equalsIgnoreCase("albumList_elt")){
								alid = new AlbumListItemData();
							}
						}
					}else{
						if(name.equalsIgnoreCase("albumList")){
							// The list attribute is stored as given, or null when the tag lacks
							// it.
							ald.mIsList = parser.getAttributeValue(null, "list");
							inItem = true;
						}else if(name.equalsIgnoreCase("nums")){
							ald.mNum = parser.nextText();
						}
					}
					break;
					
				case XmlPullParser.END_DOCUMENT:
					showLog("+++END_DOCUMENT,parse name:"+parser.getName());
					break;
					
				case XmlPullParser.END_TAG:
					showLog("+++END_TAG,parse name:"+parser.getName() + ",inItem:"+inItem);
					if(inItem){
						// Appending and then clearing alid ties each item to one albumList_elt, so
						// later tags cannot change an item already added.
						if(name.equalsIgnoreCase("albumList_elt")){
							if(alid != null){
								ald.addItem(alid);
							}
							alid = null;
						}
					}
					
					// This is checked outside the inItem test, so the albumList end tag always
					// leaves item mode.
					if(name.equalsIgnoreCase("albumList")){
						inItem = false;
					}
					
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		return ald;
	}
	
	private void showLog(String msg){
		if(DEBUG){
			Log.d(TAG,msg);
		}
	}

}
