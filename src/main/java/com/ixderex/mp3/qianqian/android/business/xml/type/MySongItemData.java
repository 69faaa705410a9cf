/*
 * Plain holder of eight public string fields for one song-list entry; each is null until assigned.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class MySongItemData implements BaseObject {
	public String mId;
	public String mTitle;
	public String mNick;
	public String mDes;
	public String mName;
	public String mCreateTime;
	public String mTingUid;
	public String mSongCount;
}
