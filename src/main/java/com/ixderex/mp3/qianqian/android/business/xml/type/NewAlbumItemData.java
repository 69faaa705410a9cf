/*
 * Plain holder for one album entry's fields. Every field is text except two boolean flags, so
 * numeric-looking fields such as the song total stay unparsed.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class NewAlbumItemData implements BaseObject{
	
	public String mAlbumId;
	
	public String mTitle;
	
	public String mArtistId;
	
	public String mSongsTotal;
	
	public String mAuthor;
	
	public String mPublishTime;
	
	public String mArtistTingUid;
	
	public String mPicSmall;
	
	public String mPicBig;
	
	public boolean mIsFirstPublish;
	
	public boolean mIsRecmMis;
}
