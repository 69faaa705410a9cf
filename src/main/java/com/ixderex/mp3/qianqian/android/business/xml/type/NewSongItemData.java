/*
 * Plain holder for one song entry. Every field is a String, so ids and the copy type arrive as
 * unparsed text.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class NewSongItemData implements BaseObject{
	
	/** 歌曲id */
	public String mSongId;
	
	public String mTitle;
	
	public String mAuthor;
	
	public String mAlbumId;
	
	public String mAlbumTitle;
	
	public String mArtistId;
	
	public String mLrcLink;
	
	public String mPicSmall;
	
	public String mPicBig;
	
	public String mTingUid;
	
	public String mSongCopyType;
}
