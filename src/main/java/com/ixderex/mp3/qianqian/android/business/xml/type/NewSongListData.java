/*
 * Collects NewSongItemData entries in arrival order next to a list flag kept as text. The
 * constructor creates the list empty, so addItem can append without a null check.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class NewSongListData implements BaseObject{
	/** 是否包含列表 */
	public String mIsList;
	
	/** 歌曲列表 */
	public ArrayList<NewSongItemData> mItems;
	
	public NewSongListData() {
		mItems = new ArrayList<NewSongItemData>();
	}
	
	public void addItem(NewSongItemData item) {
		mItems.add(item);
	}
	
	public ArrayList<NewSongItemData> getItems() {
		return mItems;
	}
}
