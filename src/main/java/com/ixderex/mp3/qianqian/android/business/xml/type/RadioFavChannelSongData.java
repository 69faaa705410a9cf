/*
 * Two-field record that, unlike its siblings, does not implement BaseObject.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

public class RadioFavChannelSongData {
	public String m_songId;
	public String m_resourceType;
}
