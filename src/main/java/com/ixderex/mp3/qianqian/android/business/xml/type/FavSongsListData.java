/*
 * Holds an error code, the mIsList string, a more-pages flag and the FavSongsItemData list.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class FavSongsListData implements BaseObject{

	public String mErrorCode;
	public String mIsList;
	/**
	 * Defaults to false until a caller sets it.
	 */
	public boolean mHasMore;

	public ArrayList<FavSongsItemData> mItems = new ArrayList<FavSongsItemData>();

	public void addItem(FavSongsItemData nsid) {
		mItems.add(nsid);
	}

	public ArrayList<FavSongsItemData> getItems() {
		return mItems;
	}

}
