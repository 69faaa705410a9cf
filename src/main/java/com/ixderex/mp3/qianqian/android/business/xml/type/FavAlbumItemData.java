/*
 * Plain holder of ten public string fields for one favorite-album entry.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class FavAlbumItemData implements BaseObject{

	public String mPos;
	public String mType;
	public String mArtistTingUid;
	public String mAlbumId;
	public String mAlbum;
	public String mArtist;
	public String mCreateTime;
	public String mSmallThumbnail;
	public String mBigThumbnail;
	public String mSongTotal;
}
