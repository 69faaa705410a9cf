/*
 * Plain holder of nine public string fields for one song of an artist.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class HotArtistSongItemData implements BaseObject {

	public String mTitle;
	public String mAuthor;
	public String mAlbumId;
	public String mTingUid;
	public String mSongId;
	public String mSongCopyType;
	public String mAlbumTitle;
	public String mPicBig;
	public String mPicSmall;

}
