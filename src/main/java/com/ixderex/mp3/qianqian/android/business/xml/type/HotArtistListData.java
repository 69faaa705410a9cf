/*
 * Holds the mIsList and mNum strings, a more-pages flag and a list of HotArtistItemData.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class HotArtistListData implements BaseObject{
	
	public String mIsList;
	public String mNum;
	public boolean mHasMore;

	/**
	 * Starts empty. addItem appends, and getItems returns this same object; mHasMore stays false
	 * unless set.
	 */
	public ArrayList<HotArtistItemData> mItems = new ArrayList<HotArtistItemData>();

	public void addItem(HotArtistItemData dlid) {
		mItems.add(dlid);
	}

	public ArrayList<HotArtistItemData> getItems() {
		return mItems;
	}

}
