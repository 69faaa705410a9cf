/*
 * Holds the mIsList and mNum strings and a list of HotArtistAlbumItemData.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class HotArtistAlbumListData implements BaseObject {

	public String mIsList;
	public String mNum;

	public ArrayList<HotArtistAlbumItemData> mItems = new ArrayList<HotArtistAlbumItemData>();

	/**
	 * Appends in call order; getItems returns this same list object.
	 */
	public void addItem(HotArtistAlbumItemData dlid) {
		mItems.add(dlid);
	}

	public ArrayList<HotArtistAlbumItemData> getItems() {
		return mItems;
	}

}
