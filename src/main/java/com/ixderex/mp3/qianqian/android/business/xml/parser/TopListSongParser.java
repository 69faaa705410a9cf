/*
 * Walks an XML pull-parser event stream and builds a TopListSongsData from it. A total value is
 * read outside the list, the list attribute comes from song_list, and one TopListSongData is built
 * per song element inside song_list. Element names are matched case-insensitively. The inSong flag
 * and the nullable current record tlsd track where the parser is, and a song is added to the
 * result only on its closing tag.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import android.util.Log;

import com.ixderex.mp3.qianqian.android.business.xml.type.TopListSongData;
import com.ixderex.mp3.qianqian.android.business.xml.type.TopListSongsData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TopListSongParser extends BaseParser<TopListSongsData> {
	
	/**
	 * This is fixed at false, so showLog writes nothing; set it to true to send the trace to
	 * Logcat under TAG.
	 */
	private final boolean DEBUG = false;
	private final String TAG = "TopListSongParser";

	@Override
	protected TopListSongsData parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, XmlParserError,
			XmlParserParseException {
		
		showLog("+++parse name:" + parser.getName());
		
		// Holds the song being filled. It is null between songs, and while it is non-null, child
		// tags are read into its fields.
		TopListSongData tlsd = null;
		TopListSongsData tlsds = new TopListSongsData();
		
		// True only between the start and end tags of song_list, so song and field tags outside
		// that range are not collected.
		boolean inSong = false;
		
		try {
			int eventType = parser.getEventType();
			parser.nextTag();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					showLog("+++START_DOCUMENT,parse name:" + parser.getName());
					break;
				case XmlPullParser.END_DOCUMENT:
					showLog("+++END_DOCUMENT,parse name:" + parser.getName());
					break;
				case XmlPullParser.START_TAG:
					showLog("+++START_TAG,parse name:" + parser.getName() + ",inSong:" + inSong);
					if (inSong) {
						if (tlsd != null) {
							// nextText returns the element's text and leaves the parser on that
							// element's END_TAG. The loop's next() then moves past that end tag,
							// so the END_TAG case below only sees tags whose text was not read.
							if (name.equalsIgnoreCase("auto_id")) {
								tlsd.mAutoId = parser.nextText();
							} else if (name.equalsIgnoreCase("song_id")) {
								tlsd.mSongId = parser.nextText();
							} else if (name.equalsIgnoreCase("title")) {
								tlsd.mTitle = parser.nextText();
							} else if (name.equalsIgnoreCase("author")) {
								tlsd.mAuthor = parser.nextText();
							} else if (name.equalsIgnoreCase("album_id")) {
								tlsd.mAlbumId = parser.nextText();
							} else if (name.equalsIgnoreCase("album_title")) {
								tlsd.mAlbumTitle = parser.nextText();
							} else if (name.equalsIgnoreCase("update_date")) {
								tlsd.mUpdataDate = parser.nextText();
							} else if (name.equalsIgnoreCase("lrclink")) {
								tlsd.mLrcLink = parser.nextText();
							} else if (name.equalsIgnoreCase("pic_big")) {
								tlsd.mPicBig = parser.nextText();
							} else if (name.equalsIgnoreCase("pic_small")) {
								tlsd.mPicSmall = parser.nextText();
							} else if (name.equalsIgnoreCase("artist_name")) {
								tlsd.mArtistName = parser.nextText();
							} else if (name.equalsIgnoreCase("artist_id")) {
								tlsd.mArtistId = parser.nextText();
							} else if (name.equalsIgnoreCase("song_title")) {
								tlsd.mSongTitle = parser.nextText();
							} else if (name.equalsIgnoreCase("song_id")) {
								tlsd.mSongId = parser.nextText();
							} else if (name.equalsIgnoreCase("copy_type")) {
								tlsd.mSongCopyType = parser.nextText();
							} else if (name.equalsIgnoreCase("is_new")) {
								tlsd.mSongIsNew = parser.nextText();
							} else if (name.equalsIgnoreCase("rank_change")) {
								tlsd.mSongRank = parser.nextText();
							}
						} else {
							// A song start tag opens a record only when none is open; field tags
							// that arrive before it are dropped.
							if (name.equalsIgnoreCase("song")) {
								tlsd = new TopListSongData();
							}
						}
					} else if (name
							.equalsIgnoreCase("song_list")) {
						// Stores the list attribute, or null if the tag lacks it, and turns on
						// song parsing.
						tlsds.mIsList = parser.getAttributeValue(null, "list");
						inSong = true;
					} else if (name
							.equalsIgnoreCase("total")) {
						// total is read only outside song_list; for example, <total>50</total>
						// sets mNum to the string "50".
						tlsds.mNum = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					showLog("+++END_TAG,parse name:" + parser.getName() + ",inSong:" + inSong);
					if (inSong) {
						// Closing song adds the record and clears tlsd, so the next song tag
						// starts a fresh object.
						if (name.equalsIgnoreCase("song")) {
							if(tlsd != null){
								tlsds.addItem(tlsd);
							}
							tlsd = null;
						} else if (name.equalsIgnoreCase("song_list")) {
							inSong = false;
						}
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		return tlsds;
	}
	
	private void showLog(String message) {
		if (DEBUG) {
			Log.d(TAG, message);
		}
	}

}
