/*
 * Holds the mErrorNo and mIsList strings and a list of FavAlbumItemData.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class FavAlbumListData implements BaseObject{

	public String mErrorNo;
	public String mIsList;

	public ArrayList<FavAlbumItemData> mItems = new ArrayList<FavAlbumItemData>();

	/**
	 * Appends in call order; getItems returns this same list object.
	 */
	public void addItem(FavAlbumItemData nsid) {
		mItems.add(nsid);
	}

	public ArrayList<FavAlbumItemData> getItems() {
		return mItems;
	}

}
