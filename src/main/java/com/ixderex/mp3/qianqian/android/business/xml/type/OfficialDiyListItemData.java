/*
 * Describes one list entry with text fields and owns its own song list, forming the second level
 * under OfficialDiyListData. Songs go in through addSongItem and come out through getSongItems.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class OfficialDiyListItemData implements BaseObject {
	public String mAlbumName;
	
	public String mAlbumPic;
	
	public String mHeaderName;
	
	public String mDesc;
	
	public String mCreateTime;
	
	public String mCode;
	
	/**
	 * Flag for the nested song list, separate from the outer list's mIsList.
	 */
	public String mSongIsList;
		
	public ArrayList<DiyalbumLisItemSongData> mSongItems;
	
	public OfficialDiyListItemData() {
		mSongItems = new ArrayList<DiyalbumLisItemSongData>();
	}
	public void addSongItem(DiyalbumLisItemSongData SongItem) {
		mSongItems.add(SongItem);
	}
		
	public ArrayList<DiyalbumLisItemSongData> getSongItems() {
		return mSongItems;
	}

}
