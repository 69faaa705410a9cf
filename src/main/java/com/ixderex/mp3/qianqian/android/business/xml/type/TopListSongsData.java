/*
 * Holds a list flag, a count kept as text, and the TopListSongData rows added in order. mNum is
 * not derived from mItems.size().
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class TopListSongsData implements BaseObject {

	public String mIsList;

	public String mNum;

	public ArrayList<TopListSongData> mItems;

	public TopListSongsData() {
		mItems = new ArrayList<TopListSongData>();
	}

	public void addItem(TopListSongData item) {
		mItems.add(item);
	}

	public ArrayList<TopListSongData> getItems() {
		return mItems;
	}

}
