/*
 * One playable file entry for a song, with all six fields as strings. SongDetail keeps a list of
 * these in mSongUrls.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class SongUrlDetail implements BaseObject {

	public String mShowLink;

	public String mFileLink;
	
	public String mFileDuration;
	
	public String mFileExt;
	
	public String mFileBitrate;
	
	public String mIsUditionUrl;
}
