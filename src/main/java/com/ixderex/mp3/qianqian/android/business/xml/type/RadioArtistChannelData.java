/*
 * Groups a channel name, artist id and error code with the RadioChannelSongData songs added in
 * order. RadioPublicChannelData uses the same song type.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class RadioArtistChannelData implements BaseObject {
	public String mChannelName;
	public String mArtistId;
	public String mErrorCode;
	public ArrayList<RadioChannelSongData> mItems;
	
	public RadioArtistChannelData() {
		mItems = new ArrayList<RadioChannelSongData>();
	}
	
	public void addItem(RadioChannelSongData item) {
		mItems.add(item);
	}
	
	public ArrayList<RadioChannelSongData> getItems() {
		return mItems;
	}
}
