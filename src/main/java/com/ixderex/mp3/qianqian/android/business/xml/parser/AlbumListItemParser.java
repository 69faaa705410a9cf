/*
 * Fills an AlbumListItemData from an album document in one forward pass. Until the albumInfo
 * element closes, matching tags set the album's own fields. After that inSong is on: a song start
 * tag opens an AlbumListItemSongData, its child tags fill it, and the song end tag adds it to the
 * album. The songlist end tag turns inSong off again, and on a parse error the album read so far
 * is returned.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import android.util.Log;

import com.ixderex.mp3.qianqian.android.business.xml.type.AlbumListItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.AlbumListItemSongData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AlbumListItemParser extends BaseParser<AlbumListItemData> {

	private final boolean DEBUG = false;
	private final String TAG = "AlbumListItemParser";
	
	@Override
	protected AlbumListItemData parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, XmlParserError,
			XmlParserParseException {
		showLog("+++parse name:"+parser.getName());
		AlbumListItemSongData alisd = null;
		AlbumListItemData alid = new AlbumListItemData();
			
		// Off for the album header, and on from the albumInfo end tag to the songlist end tag.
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
					showLog("+++START_TAG,parse name:"+parser.getName()+",inSong:"+inSong);
					if(inSong){
						// With a song open, its child tags are matched; without one, only a song
						// start tag is acted on and other tags are passed over.
						if(alisd != null){
							if(name.equalsIgnoreCase("song_id")){
								alisd.mSongId = parser.nextText();
							}else if(name.equalsIgnoreCase("title")){
								alisd.mTitle = parser.nextText();
							}else if(name.equalsIgnoreCase("ting_uid")){
								alisd.mTingUid = parser.nextText();
							}else if(name.equalsIgnoreCase("author")){
								alisd.mAuthor = parser.nextText();
							}else if(name.equalsIgnoreCase("album_id")){
								alisd.mAlbumId = parser.nextText();
							}else if(name.equalsIgnoreCase("album_title")){
								alisd.mAlbumTitle = parser.nextText();
							}else if(name.equalsIgnoreCase("")){
								alisd.mPicBig = parser.nextText();
							}else if(name.equalsIgnoreCase("pic_small")){
								alisd.mPicSmall = parser.nextText();
							}else if(name.equalsIgnoreCase("copy_type")){
								alisd.mSongCopyType = parser.nextText();
							}
						}else{
							if(name.equalsIgnoreCase("song")){
								alisd = new AlbumListItemSongData();
							}
						}
					}else{
						// Header fields match wherever they appear before albumInfo closes, so any
						// title or author tag in that part lands on the album.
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
					}
					break;
					
				case XmlPullParser.END_TAG:
					showLog("+++END_TAG,parse name:"+parser.getName() + ",inSong:"+inSong);
					if(inSong){
						// The finished song is added once and alisd is cleared, so the next song
						// start tag builds a fresh object instead of overwriting this one.
						if(name.equalsIgnoreCase("song")){
							if(alisd != null){
								alid.addItem(alisd);
							}
							alisd = null;
						}else if(name.equalsIgnoreCase("songlist")){
							inSong = false;
						}
					}else{
						showLog("+++END_TAG111,parse name:"+parser.getName() + ",inSong:"+inSong);
						// Songs are expected only after this end tag; a song tag before it falls
						// into the header branch and is ignored.
						if(name.equalsIgnoreCase("albumInfo")){
							showLog("+++END_TAG222,parse name:"+parser.getName() + ",inSong:"+inSong);
							inSong = true;
						}
					}
					break;
				}
				// A field read with nextText leaves the parser on that field's end tag, which
				// next() then steps past, so that end tag never reaches the END_TAG case.
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		return alid;
	}

	private void showLog(String msg){
		if(DEBUG){
			Log.d(TAG,msg);
		}
	}
}
