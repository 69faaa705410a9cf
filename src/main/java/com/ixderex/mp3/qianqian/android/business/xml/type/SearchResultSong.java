/*
 * One song row in a search result. SearchResultData keeps these in mItems in the order they were
 * added.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class SearchResultSong implements BaseObject {

	/** 歌曲id */
	public String mSongId;

	public String mTitle;

	public String mAuthor;

	public String mAlbumId;

	public String mAlbumTitle;

	public String mLrcLink;

	public String mSongCopyType;
}
