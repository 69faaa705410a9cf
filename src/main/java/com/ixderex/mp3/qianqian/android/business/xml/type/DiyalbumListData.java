package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

/**
 * Holds the mTotalCount and mIsList strings and a list of DiyalbumListItemData.
 */
public class DiyalbumListData implements BaseObject {
	public String mTotalCount;
	public String mIsList;

	/**
	 * addItem appends in order, and getItems hands back this same list object.
	 */
	public ArrayList<DiyalbumListItemData> mItems = new ArrayList<DiyalbumListItemData>();

	public void addItem(DiyalbumListItemData dlid) {
		mItems.add(dlid);
	}

	public ArrayList<DiyalbumListItemData> getItems() {
		return mItems;
	}
}
