/*
 * Plain holder of public string fields for one song entry in a Diyalbum list. It has no methods,
 * and every field is null until assigned.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class DiyalbumLisItemSongData implements BaseObject{
	public String mSongId;
	public String mTitle;
	public String mAuthor;
	public String mTingUid;
	public String mAlbumId;
	public String mAlbumNo;
	public String mAlbumTitle;
	public String mPicBig;
	public String mPicSmall;
	public String mPublishTime;
	public String mFileDuration;
	public String mSongCopyType;
	public String mLrcLink;
	public String mVersion;
	
	/**
	 * A second group of six string fields follows here; like the rest, they stay null unless a
	 * caller sets them.
	 */
	public String mCountry;
	public String mArea;
	public String mLanguage;
	public String mSongWriting;
	public String mCompose;
	public String mSongDesc;
}
