/*
 * Gathers a search response: paging and query text, a single artist and album record that stay
 * null until set, and the SearchResultSong entries appended through addItem.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

/**
 * 根据歌曲模糊搜索的结果
 */
public class SearchResultData implements BaseObject {

	/**
	 * These flags sit beside mArtistInfo and mAlbumInfo, but nothing in this class keeps them in
	 * step with whether those fields are set.
	 */
	public boolean mIsAlbum;

	public boolean mIsArist;

	public String mIsSongList;

	public String mPagesTotal;

	public String mRnNum;

	public String mQuery;

	public String mOriginalQuery;

	public String mRsWords;

	public SearchResultArtist mArtistInfo;

	public SearchResultAlbum mAlbumInfo;

	public ArrayList<SearchResultSong> mItems;

	public SearchResultData() {
		mItems = new ArrayList<SearchResultSong>();

	}

	public void addItem(SearchResultSong item) {
		mItems.add(item);
	}

	public ArrayList<SearchResultSong> getItems() {
		return mItems;
	}

}
