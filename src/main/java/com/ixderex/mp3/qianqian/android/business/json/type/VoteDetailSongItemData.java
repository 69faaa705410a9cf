/*
 * Plain holder for one song row: its id, title and author.
 */
package com.ixderex.mp3.qianqian.android.business.json.type;

public class VoteDetailSongItemData {

	public long mSong_id;

	public String mTitle;

	public String mAuthor;
}
