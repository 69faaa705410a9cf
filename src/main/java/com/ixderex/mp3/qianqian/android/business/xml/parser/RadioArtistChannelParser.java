/*
 * Parses an artist radio channel response into a RadioArtistChannelData. Outside songlist it reads
 * error_code, channel and artistid. Inside songlist, each song element becomes a
 * RadioChannelSongData filled from songid, title, artist, thumb and copy_type, and it is appended
 * when the song closes. inSong and the current song rcsd carry state between events. Only
 * START_TAG and END_TAG events are handled; other events just advance the parser.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.RadioArtistChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioChannelSongData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RadioArtistChannelParser extends BaseParser<RadioArtistChannelData>{

	/**
	 * Constant false, so showLog writes nothing.
	 */
	private final boolean DEBUG= false;
	private final String TAG = "RadioListParser";
	
	@Override
	protected RadioArtistChannelData parseInner(XmlPullParser parser) throws IOException, XmlPullParserException, XmlParserError, XmlParserParseException {
		showLog("+++parse name:" + parser.getName());
		final RadioArtistChannelData racd = new RadioArtistChannelData();
		RadioChannelSongData rcsd = null;
		boolean inSong = false;
		try {
			// Read before nextTag(). With no START_DOCUMENT case, the first pass does nothing
			// unless this value is already a start or end tag.
			int eventType = parser.getEventType();
			parser.nextTag();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					showLog("+++parse name:" + parser.getName());
					if (inSong) {
						if (rcsd != null) {
							// Putting the constant first keeps these comparisons false, without
							// throwing, when name is null.
							if ("songid".equalsIgnoreCase(name)) {
								rcsd.mSongId = parser.nextText();
							} else if ("title".equalsIgnoreCase(name)) {
								rcsd.mSongTitle = parser.nextText();
							} else if ("artist".equalsIgnoreCase(name)) {
								rcsd.mArtist = parser.nextText();
							} else if ("thumb".equalsIgnoreCase(name)) {
								rcsd.mThumb = parser.nextText();
							} else if (name.equalsIgnoreCase("copy_type")) {
								rcsd.mSongCopyType = parser.nextText();
							}
						} else {
							if ("song".equalsIgnoreCase(name)) {
								rcsd = new RadioChannelSongData();
							}
						}
					} else {
						if ("error_code".equalsIgnoreCase(name)) {
							racd.mErrorCode = parser.nextText();
						} else if ("channel".equalsIgnoreCase(name)) {
							racd.mChannelName = parser.nextText();
						} else if ("artistid".equalsIgnoreCase(name)) {
							racd.mArtistId = parser.nextText();
						} else if ("songlist".equalsIgnoreCase(name)) {
							inSong = true; 
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// The songlist end is tested before inSong, so leaving the list clears the
					// flag in either state.
					if ("songlist".equalsIgnoreCase(name)) {
						inSong = false;
					} else if (inSong) {
						if ("song".equalsIgnoreCase(name)) {
							if (rcsd != null) {
								// Appended at the song's end tag; rcsd is then cleared so the next
								// song tag starts a fresh object.
								racd.addItem(rcsd);
							}
							rcsd = null;
						}
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// The exception is not rethrown; the channel with the songs read so far is returned.
			e.printStackTrace();
		}
		return racd;
	}
	
	private void showLog(String log){
		if(DEBUG){
			android.util.Log.e(TAG,log);
		}
	}
	
}
