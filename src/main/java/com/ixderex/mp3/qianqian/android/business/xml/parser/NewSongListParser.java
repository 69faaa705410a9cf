/*
 * Turns a new-song list XML response into a NewSongListData by walking pull-parser events in one
 * loop. A song_list start tag records its list attribute and turns on song mode. Inside it, each
 * song element opens a NewSongItemData, its child tags fill the item's fields from their text, and
 * the song end tag appends the item to the list. The inSong flag and the current item nsid are the
 * only state carried from one event to the next. A parse error ends the loop, and the list as
 * filled so far is returned.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.NewSongItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.NewSongListData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 描述：新歌列表解析器
 */
public class NewSongListParser extends BaseParser<NewSongListData>{
	
	/**
	 * Constant false, so showLog never writes anything; set it to true to log every event at error
	 * level.
	 */
	private final boolean DEBUG= false;
	private final String TAG = "TopListSongParser";

	@Override
	protected NewSongListData parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, XmlParserError,
			XmlParserParseException {
		showLog("+++parse name:"+parser.getName());
		NewSongListData nsld = new NewSongListData();
		// True between the song_list start and end tags; song and field tags outside that range
		// are ignored.
		boolean inSong = false;
		// Song being filled; null between song elements, so field tags outside a song element are
		// dropped.
		NewSongItemData nsid = null;
		try {
			// The event type is read before nextTag() moves to the first tag, so on the first pass
			// the switch still sees that earlier type while getName() already reports the tag
			// reached.
			int eventType = parser.getEventType();
			parser.nextTag();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					showLog("+++START_DOCUMENT,parse name:"+parser.getName());
					break;
				case XmlPullParser.START_TAG:
					showLog("+++START_TAG,parse name:"+parser.getName()+",inSong:"+inSong);
					if (inSong) {
						if (nsid != null) {
							if (name.equalsIgnoreCase("song_id")) {
								// nextText() reads the element's text and stops on its end tag, so
								// the end tags of field elements never reach the END_TAG case
								// below.
								nsid.mSongId = parser.nextText();
							} else if (name.equalsIgnoreCase("title")) {
								nsid.mTitle = parser.nextText();
							} else if (name.equalsIgnoreCase("author")) {
								nsid.mAuthor = parser.nextText();
							} else if (name.equalsIgnoreCase("album_id")) {
								nsid.mAlbumId = parser.nextText();
							} else if (name.equalsIgnoreCase("album_title")) {
								nsid.mAlbumTitle = parser.nextText();
							} else if (name.equalsIgnoreCase("ting_uid")) {
								nsid.mTingUid = parser.nextText();
							} else if (name.equalsIgnoreCase("lrclink")) {
								nsid.mLrcLink = parser.nextText();
							} else if (name.equalsIgnoreCase("pic_big")) {
								nsid.mPicBig = parser.nextText();
							} else if (name.equalsIgnoreCase("pic_small")) {
								nsid.mPicSmall = parser.nextText();
							} else if (name.equalsIgnoreCase("artist_id")) {
								nsid.mArtistId = parser.nextText();
							} else if (name.equalsIgnoreCase("song_id")) {
								nsid.mSongId = parser.nextText();
							} else if (name.equalsIgnoreCase("copy_type")) {
								nsid.mSongCopyType = parser.nextText();
							}
						} else {
							if (name.equalsIgnoreCase("song")) {
								nsid = new NewSongItemData();
							}
						}
					} else {
						if (name.equalsIgnoreCase("song_list")) {
							// getAttributeValue returns null when the attribute is absent, so
							// mIsList may be null.
							String value = parser.getAttributeValue(null, "list");
							nsld.mIsList = value;
							inSong = true;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					showLog("+++END_TAG,parse name:"+parser.getName()+",inSong:"+inSong);
					if (inSong) {
						if (name.equalsIgnoreCase("song")) {
							if (nsid != null) {
								// A song is added only when its end tag arrives, after all its
								// fields have been read.
								nsld.addItem(nsid);
							}
							nsid = null;
						} else if (name.equalsIgnoreCase("song_list")) {
							inSong = false;
						}
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					showLog("+++END_DOCUMENT,parse name:"+parser.getName());
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// The exception is not rethrown: the stack trace is printed and the songs gathered up
			// to that point are returned.
			e.printStackTrace();
		} 
		return nsld;
	}
	
	private void showLog(String log){
		if(DEBUG){
			android.util.Log.e(TAG,log);
		}
	}

}
