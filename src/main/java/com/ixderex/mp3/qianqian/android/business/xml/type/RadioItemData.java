/*
 * Middle level of the radio tree: one category with id, title and list flag that holds
 * RadioChannelData entries. RadioListData holds a list of these categories.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class RadioItemData implements BaseObject{
	public String mCid;
	public String mTitle;
	public String mIsList;
	
	public ArrayList<RadioChannelData> mItems;
	
	public RadioItemData() {
		mItems = new ArrayList<RadioChannelData>();
	}
	
	public void addItem(RadioChannelData item) {
		mItems.add(item);
	}
	
	public ArrayList<RadioChannelData> getItems() {
		return mItems;
	}
}
