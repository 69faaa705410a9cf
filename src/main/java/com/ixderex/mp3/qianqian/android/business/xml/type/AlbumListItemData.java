/*
 * Holds one album's string fields and the list of its AlbumListItemSongData entries. Every field
 * starts null until a caller assigns it.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class AlbumListItemData implements BaseObject{

	public String mAlbumId;
	public String mTitle;
	public String mAuthor;
	public String mArtistTingUid;
	public String mPicBig;
	public String mPicSmall;
	public String mPublishTime;
	public String mSongsTotal;
	public String mInfo;


	/**
	 * Starts empty. addItem appends to it, and getItems returns the same list object, so changes
	 * made through the getter show here.
	 */
	public ArrayList<AlbumListItemSongData> mItems = new ArrayList<AlbumListItemSongData>();

	public void addItem(AlbumListItemSongData dlid) {
		mItems.add(dlid);
	}

	public ArrayList<AlbumListItemSongData> getItems() {
		return mItems;
	}

}
