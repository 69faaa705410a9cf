/*
 * Plain holder of three strings: singer, song and lyric link.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class LyricLink implements BaseObject{

	public String mSinger;
	public String mSong;
	public String mLyricLink;

}
