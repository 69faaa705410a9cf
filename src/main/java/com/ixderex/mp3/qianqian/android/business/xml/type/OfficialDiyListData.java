/*
 * Holds a list flag, a total count as text and the OfficialDiyListItemData entries added so far.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class OfficialDiyListData implements BaseObject {
	
	public String mIsList;
	
	/**
	 * Stored as text, and nothing in this class ties it to mItems.size().
	 */
	public String mTotalCount;
	
	public ArrayList<OfficialDiyListItemData> mItems;
	
	public OfficialDiyListData() {
		mItems = new ArrayList<OfficialDiyListItemData>();
		
	}
	
	public void addItem(OfficialDiyListItemData item) {
		mItems.add(item);
	}
	
	public ArrayList<OfficialDiyListItemData> getItems() {
		return mItems;
	}
}
