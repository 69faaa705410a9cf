/*
 * Keeps plain strings in the order addItem receives them. getItems returns that same list, so
 * duplicates and nulls are stored as given.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class SearchHotlistData implements BaseObject {

	public ArrayList<String> mItems;

	public SearchHotlistData() {
		mItems = new ArrayList<String>();
	}

	public void addItem(String item) {
		mItems.add(item);
	}

	public ArrayList<String> getItems() {
		return mItems;
	}

}
