/*
 * Plain holder of eight public string fields for one favorite-song entry.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class FavSongsItemData implements BaseObject {

	public String mPos;
	public String mSongId;
	public String mAlbumId;
	public String mTitle;
	public String mAlbum;
	public String mArtist;
	public String mArtistTingUid;
	public String mSongCopyType;
}
