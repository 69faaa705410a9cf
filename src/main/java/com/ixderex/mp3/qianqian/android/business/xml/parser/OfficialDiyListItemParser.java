/*
 * Builds one OfficialDiyListItemData from a collection-detail XML response. Header fields such as
 * createTime, name, pic, code and desc are read outside the song list, and each songList_elt
 * inside songList becomes a DiyalbumLisItemSongData appended to the item. Two flags steer the
 * loop: inSong marks the songList range, and getName marks that a list_elt has opened, so the next
 * name tag is treated as a section header rather than as the collection name. Header names are
 * stored as extra song entries, so headers and songs end up interleaved in document order in one
 * list. A parse error ends the loop and the item as read so far is returned.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import android.text.TextUtils;

import com.ixderex.mp3.qianqian.android.business.xml.type.DiyalbumLisItemSongData;
import com.ixderex.mp3.qianqian.android.business.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 描述：精选集项解析器
 */
public class OfficialDiyListItemParser extends BaseParser<OfficialDiyListItemData>{
	
	/**
	 * Constant false, so showLog writes nothing.
	 */
	private final boolean DEBUG= false;

	private final String TAG="DiyalbumItemParser";
	
	@Override
	protected OfficialDiyListItemData parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, XmlParserError,
			XmlParserParseException {
		showLog("+++parse name:"+parser.getName());
		OfficialDiyListItemData dlid = new OfficialDiyListItemData();
		DiyalbumLisItemSongData dlisd = null;
		// Set by the songList start tag and cleared by its end tag; header tags inside that range
		// are not read as header fields.
		boolean inSong = false;
		// Set by a list_elt start tag and cleared once the following name tag has been consumed.
		boolean getName = false;
		try {
			// Read before nextTag(), so the first pass uses that earlier event type together with
			// the name of the tag nextTag() landed on.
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
						if (dlisd != null) {
							// Each branch calls nextText(), which consumes through the field's end
							// tag, so field end tags never reach the END_TAG case.
							if (name.equalsIgnoreCase("song_id")) {
								dlisd.mSongId = parser.nextText();
							} else if (name.equalsIgnoreCase("title")) {
								dlisd.mTitle = parser.nextText();
							} else if (name.equalsIgnoreCase("ting_uid")) {
								dlisd.mTingUid = parser.nextText();
							} else if (name.equalsIgnoreCase("author")) {
								dlisd.mAuthor = parser.nextText();
							} else if (name.equalsIgnoreCase("album_id")) {
								dlisd.mAlbumId = parser.nextText();
							} else if (name.equalsIgnoreCase("album_title")) {
								dlisd.mAlbumTitle = parser.nextText();
							} else if (name.equalsIgnoreCase("language")) {
								dlisd.mLanguage = parser.nextText();
							} else if (name.equalsIgnoreCase("pic_big")) {
								dlisd.mPicBig = parser.nextText();
							} else if (name.equalsIgnoreCase("pic_small")) {
								dlisd.mPicSmall = parser.nextText();
							} else if (name.equalsIgnoreCase("country")) {
								dlisd.mCountry = parser.nextText();
							} else if (name.equalsIgnoreCase("compose")) {
								dlisd.mCompose = parser.nextText();
							} else if (name.equalsIgnoreCase("songwriting")) {
								dlisd.mSongWriting = parser.nextText();
							} else if (name.equalsIgnoreCase("area")) {
								dlisd.mArea = parser.nextText();
							} else if (name.equalsIgnoreCase("publishtime")) {
								dlisd.mPublishTime = parser.nextText();
							} else if (name.equalsIgnoreCase("file_duration")) {
								dlisd.mFileDuration = parser.nextText();
							} else if (name.equalsIgnoreCase("album_no")) {
								dlisd.mAlbumNo = parser.nextText();
							} else if (name.equalsIgnoreCase("lrclink")) {
								dlisd.mLrcLink = parser.nextText();
							} else if (name.equalsIgnoreCase("versions")) {
								dlisd.mVersion = parser.nextText();
							} else if (name.equalsIgnoreCase("song_desc")) {
								dlisd.mSongDesc = parser.nextText();
							} else if (name.equalsIgnoreCase("copy_type")) {
								dlisd.mSongCopyType = parser.nextText();
							}
						} else {
							// A new song starts only when none is open; a songList_elt inside an
							// open song matches no field name and is ignored.
							if (name.equalsIgnoreCase("songList_elt")) {
								dlisd = new DiyalbumLisItemSongData();
							}
						}
					} else {
						if (name.equalsIgnoreCase("createTime")) {
							dlid.mCreateTime = parser.nextText();
						} else if (name.equalsIgnoreCase("name")) {
							// A name that follows list_elt is a section header. For example,
							// <list_elt><name>Pop</name> sets mHeaderName to Pop and adds an entry
							// with song id "-2" and title Pop ahead of the later songs. An empty
							// name still sets mHeaderName but adds no entry.
							if (getName) {
								dlid.mHeaderName = parser.nextText();
								DiyalbumLisItemSongData nameData = new DiyalbumLisItemSongData();
								nameData.mSongId = "-2";
								nameData.mTitle = dlid.mHeaderName;
								if (!TextUtils.isEmpty(dlid.mHeaderName)) {
									dlid.addSongItem(nameData);
								}
								getName = false;
							} else {
								// Any other name outside the song list, with no list_elt pending,
								// is the collection's own name; a later one overwrites it.
								dlid.mAlbumName = parser.nextText();								
							}
						} else if (name.equalsIgnoreCase("pic")) {
							dlid.mAlbumPic = parser.nextText();
						} else if (name.equalsIgnoreCase("code")) {
							dlid.mCode = parser.nextText();
						} else if (name.equalsIgnoreCase("desc")) {
							dlid.mDesc = parser.nextText();
						} else if (name.equalsIgnoreCase("songList")) {
							// Null when the attribute is absent.
							String value = parser.getAttributeValue(null, "songList");
							dlid.mSongIsList = value;
							inSong = true;
						} else if (name.equalsIgnoreCase("list_elt")) {
							getName = true;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					showLog("+++END_TAG,parse name:"+parser.getName()+",inSong:"+inSong);
					if (inSong) {
						// The song is appended at its end tag, once all of its fields are read,
						// and dlisd is reset for the next one.
						if (name.equalsIgnoreCase("songList_elt")) {
							if (dlisd != null) {
								dlid.addSongItem(dlisd);
							}
							dlisd = null;
						} else if (name.equalsIgnoreCase("songList")) {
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
			// The exception is not rethrown; the trace is printed and the item as read so far is
			// returned.
			e.printStackTrace();
		} 
		return dlid;
	}
	
	private void showLog(String log){
		if(DEBUG){
			android.util.Log.e(TAG,log);
		}
	}

}
