/*
 * Holds the mIsList string, an int total that is 0 until set, and a list of MySongItemData.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class MySongListData implements BaseObject{

	public String mIsList;
	public int mTotal;
	
	public ArrayList<MySongItemData> mItems = new ArrayList<MySongItemData>();

	/**
	 * Appends in call order; getItems returns the same list.
	 */
	public void addItem(MySongItemData nsid) {
		mItems.add(nsid);
	}

	public ArrayList<MySongItemData> getItems() {
		return mItems;
	}
	
}
