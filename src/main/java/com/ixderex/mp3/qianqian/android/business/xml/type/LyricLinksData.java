/*
 * Holds the mTotal, mRnNum and mQuery strings and a list of LyricLink entries.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class LyricLinksData implements BaseObject {

	public String mTotal;
	public String mRnNum;
	public String mQuery;
	
	public ArrayList<LyricLink> mItems = new ArrayList<LyricLink>();
	
	/**
	 * Appends in call order; getItems returns this same list object.
	 */
	public void addItem(LyricLink dlid) {
		mItems.add(dlid);
	}

	public ArrayList<LyricLink> getItems() {
		return mItems;
	}

}
