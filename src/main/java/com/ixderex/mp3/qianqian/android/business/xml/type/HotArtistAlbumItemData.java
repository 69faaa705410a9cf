/*
 * Plain holder of eight public string fields for one album of an artist.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class HotArtistAlbumItemData implements BaseObject{

	public String mAlbumId;
	public String mTitle;
	public String mAuthor;
	public String mArtistTingUid;
	public String mPicBig;
	public String mPicSmall;
	public String mPublishTime;
	public String mSongsTotal;
}
