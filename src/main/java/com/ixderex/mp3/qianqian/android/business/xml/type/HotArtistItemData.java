/*
 * Plain holder of an artist's id, name, avatar strings at four sizes, and album and song totals,
 * all stored as strings.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class HotArtistItemData implements BaseObject{
	
	public String mTingUid;
	public String mName;
	public String mAvatarBig;
	public String mAvatarMiddle;
	public String mAvatarSmall;
	public String mAvatarMini;
	public String mAlbumTotal;
	public String mSongsTotal;
	
	/**
	 * Builds a one-line dump of all eight fields for logging; an unset field shows as "null".
	 */
	@Override
	public String toString() {
		return "HotArtistItemData [mTingUid=" + mTingUid + ", mName="
				+ mName + ", mAvatarBig=" + mAvatarBig + ", mAvatarMiddle="
				+ mAvatarMiddle + ", mAvatarSmall=" + mAvatarSmall
				+ ", mAvatarMini=" + mAvatarMini + ", mAlbumTotal="
				+ mAlbumTotal + ", mSongsTotal=" + mSongsTotal + "]";
	}
	
	
}
