/*
 * Holds one parsed vote response: its error code and separate artist and song lists, both starting
 * empty and filled by the addItem overload that matches the item type.
 */
package com.ixderex.mp3.qianqian.android.business.json.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class VoteDetailListData implements BaseObject {

	public String mErrorCode = "";

	public ArrayList<VoteDetailArtistItemData> mArtistItems = new ArrayList<VoteDetailArtistItemData>();

	public ArrayList<VoteDetailSongItemData> mSongItems = new ArrayList<VoteDetailSongItemData>();

	public void addItem(VoteDetailArtistItemData item) {
		mArtistItems.add(item);
	}

	public void addItem(VoteDetailSongItemData item) {
		mSongItems.add(item);
	}
}
