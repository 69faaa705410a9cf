/*
 * Flat record of one album in a search result, with every field a string. SearchResultData refers
 * to one of these through mAlbumInfo.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

/**
 * 专辑
 */
public class SearchResultAlbum implements BaseObject {

	public String mTitle;

	public String mAuthor;

	public String mAlbumId;

	public String mArtistId;

	public String mPicSmall;

	public String mPicBig;

	public String mSongsTotal;

	public String mPulishTime;

}
