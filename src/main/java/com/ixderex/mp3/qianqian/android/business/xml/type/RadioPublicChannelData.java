/*
 * Holds a channel id, name and error code with the RadioChannelSongData songs added in order.
 * RadioArtistChannelData uses the same song type.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class RadioPublicChannelData implements BaseObject {
	public String mChannelId;
	public String mChannelName;
	public String mErrorCode;
	public ArrayList<RadioChannelSongData> mItems;
	
	public RadioPublicChannelData() {
		mItems = new ArrayList<RadioChannelSongData>();
	}
	
	public void addItem(RadioChannelSongData item) {
		mItems.add(item);
	}
	
	public ArrayList<RadioChannelSongData> getItems() {
		return mItems;
	}
}
