/*
 * Holds two list flags, the TopListItemData entries added through addItem, and a separate list of
 * catalog strings.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class TopListData implements BaseObject {

	public String mBillIsList;

	public String mCatalogIsList;

	public ArrayList<TopListItemData> mItems;

	/**
	 * Created empty in the constructor. No add method exists for it, so callers append to the
	 * field directly.
	 */
	public ArrayList<String> mCatalogs;

	public TopListData() {
		mItems = new ArrayList<TopListItemData>();
		mCatalogs = new ArrayList<String>();
	}

	public void addItem(TopListItemData item) {
		mItems.add(item);
	}

	public ArrayList<TopListItemData> getItems() {
		return mItems;
	}
}
