/*
 * Holds one channel's id, name and description with the RadioPersonalChannelSongData entries
 * appended through addItem and returned live by getItems.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class RadioPersonalChannelData implements BaseObject{
	public String mChannelId;
	public String mChannelName;
	public String mChannelDes;
	/**
	 * Created empty in the constructor, so a fresh object's getItems returns an empty list before
	 * any add.
	 */
	public ArrayList<RadioPersonalChannelSongData> mItems;
	
	public RadioPersonalChannelData() {
		mItems = new ArrayList<RadioPersonalChannelSongData>();
	}
	
	public void addItem(RadioPersonalChannelSongData item) {
		mItems.add(item);
	}
	
	public ArrayList<RadioPersonalChannelSongData> getItems() {
		return mItems;
	}
}
