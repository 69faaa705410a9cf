/*
 * Top of the radio tree: a list flag, an error code and the RadioItemData categories, each of
 * which carries its own RadioChannelData list.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class RadioListData implements BaseObject{
	public String mIsList;
	public String mErrorCode;
	
	public ArrayList<RadioItemData> mItems;
	
	public RadioListData() {
		mItems = new ArrayList<RadioItemData>();
	}
	
	public void addItem(RadioItemData item) {
		mItems.add(item);
	}
	
	public ArrayList<RadioItemData> getItems() {
		return mItems;
	}
}
