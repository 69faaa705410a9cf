/*
 * Collects NewAlbumItemData entries in the order addItem receives them, alongside a list flag kept
 * as text.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class NewAlbumListData implements BaseObject{
	/** 是否包含列表 */
	public String mIsList;
	
	/** 专辑列表 */
	public ArrayList<NewAlbumItemData> mItems;
	
	public NewAlbumListData() {
		mItems = new ArrayList<NewAlbumItemData>();
	}
	
	public void addItem(NewAlbumItemData item) {
		mItems.add(item);
	}
	
	/**
	 * Hands back the live list, so edits made by the caller change this object.
	 */
	public ArrayList<NewAlbumItemData> getItems() {
		return mItems;
	}
}
