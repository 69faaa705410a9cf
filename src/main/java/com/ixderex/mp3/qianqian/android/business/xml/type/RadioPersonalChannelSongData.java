/*
 * One personal-channel song record of six string fields. The weight stays as text and needs
 * parsing before use as a number.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class RadioPersonalChannelSongData implements BaseObject{
	public String mSongId;
	public String mSongCopyType;
	public String mWeight;
	public String mUnused2;
	public String mUnUsed1;
	public String mExtra;
}
