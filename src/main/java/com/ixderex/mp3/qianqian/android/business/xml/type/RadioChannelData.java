/*
 * Flat record of one channel's fields, all strings. RadioItemData holds a list of these.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class RadioChannelData implements BaseObject{
	public String mName;
	public String mChannelId;
	public String mChannelName;
	public String mArtistId;
	public String mThumb;
	public String mAvatar;
	
}
