/*
 * Flat record of one artist in a search result, with every field a string including both totals.
 * SearchResultData refers to it through mArtistInfo.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

/**
 * 艺人
 */
public class SearchResultArtist implements BaseObject {

	public String mArea;

	public String mSongsTotal;

	public String mAlbumsTotal;

	public String mAvatarSmall;

	public String mAvatarMiddle;

	public String mConpany;

	public String mName;

	public String mArtistId;

	public String mTingUid;

}
