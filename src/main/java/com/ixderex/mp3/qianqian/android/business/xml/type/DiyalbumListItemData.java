/*
 * Holds one Diyalbum entry's string fields plus two separate lists, one of cover items and one of
 * songs. The mCoverIsList and mSongIsList strings are plain fields that the list methods neither
 * read nor update.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class DiyalbumListItemData implements BaseObject{
	public String mId;
	public String mTitle;
	public String mCreateTime;
	public String mSongCount;
	public String mCollectedCount;
	public String mRecommendCount;
	public String mDescription;
	public String mAuthorTingUid;
	public String mAuthorName;
	public String mTag;
	public String mCoverIsList;
	public String mSongIsList;
	public String mAuthorNick;

	/**
	 * Only addCoverItem writes to this list, and getCoverItems returns the same object rather than
	 * a copy.
	 */
	public ArrayList<DiyalbumListItemCoverData> mCoverItems = new ArrayList<DiyalbumListItemCoverData>();
	public void addCoverItem(DiyalbumListItemCoverData dlicd) {
		mCoverItems.add(dlicd);
	}

	public ArrayList<DiyalbumListItemCoverData> getCoverItems() {
		return mCoverItems;
	}

	/**
	 * Song entries kept apart from the covers. addSongItem appends in call order, and getSongItems
	 * returns this same list.
	 */
	public ArrayList<DiyalbumLisItemSongData> mSongItems = new ArrayList<DiyalbumLisItemSongData>();
	public void addSongItem(DiyalbumLisItemSongData dlicd) {
		mSongItems.add(dlicd);
	}

	public ArrayList<DiyalbumLisItemSongData> getSongItems() {
		return mSongItems;
	}
}
