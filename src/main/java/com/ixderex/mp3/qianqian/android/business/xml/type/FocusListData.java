/*
 * Holds an ordered list of FocusItemData with append, get and size methods.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class FocusListData implements BaseObject{

	public ArrayList<FocusItemData> mItems = new ArrayList<FocusItemData>();

	public void addItem(FocusItemData nsid) {
		mItems.add(nsid);
	}

	public ArrayList<FocusItemData> getItems() {
		return mItems;
	}
	
	/**
	 * mItems is public and can be reassigned, so this returns 0 when it is null instead of
	 * throwing.
	 */
	public int size(){
		return (mItems == null) ? 0 : mItems.size();
	}
}
