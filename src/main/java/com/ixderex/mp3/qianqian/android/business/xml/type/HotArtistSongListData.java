/*
 * Holds the mIsList and mSongNums strings and a list of HotArtistSongItemData.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class HotArtistSongListData implements BaseObject{
	
	public String mIsList;
	public String mSongNums;
	
	/**
	 * addItem appends in call order, and getItems returns this same list rather than a copy.
	 */
	public ArrayList<HotArtistSongItemData> mItems = new ArrayList<HotArtistSongItemData>();

	public void addItem(HotArtistSongItemData dlid) {
		mItems.add(dlid);
	}

	public ArrayList<HotArtistSongItemData> getItems() {
		return mItems;
	}

}
