/*
 * One ranked song record made up of sixteen string fields. The rank must be parsed before numeric
 * comparison, because "10" sorts before "9" as text.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class TopListSongData implements BaseObject {

	/** 歌曲id */
	public String mSongId;

	public String mSongTitle;

	public String mArtistId;
	
	public String mArtistName;

	public String mLrcLink;
	
	public String mPicSmall;
	
	public String mPicBig;
	
	public String mUpdataDate;
	
	public String mSongRank;
	
	public String mSongIsNew;
	
	public String mAlbumId;
	
	public String mAlbumTitle;
	
	public String mAuthor;
	
	public String mTitle;
	
	public String mSongCopyType;
	
	public String mAutoId;

}
