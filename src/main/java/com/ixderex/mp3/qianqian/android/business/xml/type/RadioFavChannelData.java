/*
 * Holds an error code as text and the RadioFavChannelSongData entries added in order. The
 * constructor creates the list, so addItem can append right away.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class RadioFavChannelData implements BaseObject{
	public String mErrorCode;
	
	public ArrayList<RadioFavChannelSongData> mItems;
	
	public RadioFavChannelData() {
		mItems = new ArrayList<RadioFavChannelSongData>();
	}
	
	public void addItem(RadioFavChannelSongData item) {
		mItems.add(item);
	}
	
	public ArrayList<RadioFavChannelSongData> getItems() {
		return mItems;
	}
}
