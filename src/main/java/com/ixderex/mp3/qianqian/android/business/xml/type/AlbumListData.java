/*
 * Holds the mIsList and mNum strings and an ArrayList of AlbumListItemData items.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class AlbumListData implements BaseObject{

	public String mIsList;
	public String mNum;

	public ArrayList<AlbumListItemData> mItems = new ArrayList<AlbumListItemData>();

	/**
	 * Appends in call order; getItems returns this same list object, not a copy.
	 */
	public void addItem(AlbumListItemData dlid) {
		mItems.add(dlid);
	}

	public ArrayList<AlbumListItemData> getItems() {
		return mItems;
	}

}
