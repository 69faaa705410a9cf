/*
 * Stores suggestion strings in insertion order. getItems returns the same list that addItem
 * appends to, not a copy.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class SearchSuggestionData implements BaseObject {

	public ArrayList<String> mItems;

	public SearchSuggestionData() {
		mItems = new ArrayList<String>();

	}

	public void addItem(String item) {
		mItems.add(item);
	}

	public ArrayList<String> getItems() {
		return mItems;
	}
}
