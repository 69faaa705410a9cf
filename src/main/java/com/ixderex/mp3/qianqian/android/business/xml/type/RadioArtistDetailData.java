/*
 * Flat record of five string fields for one artist channel, including an error code kept as text.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class RadioArtistDetailData implements BaseObject {
	public String mArtistId;
	public String mChannelName;
	public String mAvatar;
	public String mCount;
	public String mErrorCode;
}
