/*
 * Plain holder of thirteen public string fields describing one song entry, from title and ids to
 * lyric link and language. Each field stays null until assigned.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class MyTingCustomItemData implements BaseObject {
	public String mTitle;
	public String mAuthor;
	public String mAlbumId;
	public String mTingUid;
	public String mSongId;
	public String mSongCopyType;
	public String mAlbumTitle;
	public String mPublishTime;
	public String mPicBig;
	public String mPicSmall;
	public String mLrcLink;
	public String mArtistId;
	public String mLanguage;
}
