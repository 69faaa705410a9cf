/*
 * One song entry in a channel's song list, shared by RadioArtistChannelData and
 * RadioPublicChannelData.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class RadioChannelSongData implements BaseObject{
	public String mSongId;
	public String mSongTitle;
	public String mArtist;
	public String mSongCopyType;
	public String mThumb;
}
