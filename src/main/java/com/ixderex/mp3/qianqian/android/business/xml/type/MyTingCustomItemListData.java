/*
 * Container for a list flag kept as text and an ordered list of MyTingCustomItemData entries.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

/**
 * 定制的item数据
 */
public class MyTingCustomItemListData implements BaseObject{
	public String mIsList;
	
	public ArrayList<MyTingCustomItemData> mItems;
	
	public MyTingCustomItemListData() {
		mItems = new ArrayList<MyTingCustomItemData>();
		
	}
	
	public void addItem(MyTingCustomItemData item) {
		mItems.add(item);
	}
	
	/**
	 * Returns the same list that addItem appends to, not a copy.
	 */
	public ArrayList<MyTingCustomItemData> getItems() {
		return mItems;
	}
}
