/*
 * A mutable record with public fields and no behaviour. Whoever creates a row fills the fields it
 * knows and readers take them directly, so any field may still be null or zero. Ids for rows that
 * have no library row come from the static counters, which every instance shares and which keep
 * counting for the life of the process, each starting at the base of its own block.
 */
package com.ixderex.mp3.qianqian.android.object;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * One row of any song list: a local song of the musicInfo table, an online song, album, singer,
 * list entry or radio channel. The screens, the play service and the controllers fill and read
 * the fields directly.
 */
public class BaiduMp3MusicFile {

	/*
	 * Counters that hand out mIdInMusicInfo for rows that have no musicInfo row. They are
	 * incremented before use, so the first row of each kind gets base + 1. The ranges are the
	 * ones the service, the radio screen and OnlineDataController test: 20000-29999 public
	 * channels, 30000-39999 artist channels, 40000-49999 the personal channel, 50000-59999 the
	 * favourite (red heart) channel, 60000 and up online songs.
	 */
	public static long mPublicChannelIdInMusicInfo = 20000;
	/**
	 * The counters are static, so every screen and list of the process shares them and nothing
	 * here resets them; for example, after three public channels have been read, the next one gets
	 * 20004.
	 */
	public static long mArtistChannelIdInMusicInfo = 30000;
	public static long mPersonalChannelIdInMusicInfo = 40000;
	public static long mFavChannelIdInMusicInfo = 50000;
	public static long mOnlineIdInMusicInfo = 60000;
	/** Counts the favourite songs read; those rows take their song id as mIdInMusicInfo. */
	public static long mMyFavInMusicInfo = 60000;

	/** Id of the row in the play queue: the musicInfo _id of a local song, or a counter value. */
	public long mIdInMusicInfo;
	/** Online id: the song id, or the album, singer, list or channel id of a non-song row. */
	public long mId_1;
	/** Second id; radio rows use it to tell categories (-1) from channels (0 and up). */
	public long mId_2;
	public long mAlbumId;
	/** Online id of the song as the song detail reports it. */
	public long mSongOnlineId;
	/** Duration in milliseconds. */
	public long mDuration;

	/** Kind of row within its list (for example 0 album, 1 song on the vote and favourite lists). */
	public int mDataType;
	/** Where the song plays from: 0 local, 1 online or search, 2 favourite, 3 radio. */
	public int mMusicType;

	/**
	 * The text fields start as null and stay so until a producer sets them, so readers must allow
	 * for null.
	 */
	public String mTrackName;
	public String mArtistName;
	public String mAlbumName;
	public String mAlbumTime;
	public String mAlbumImage;
	public String mSingerImage;
	public String mImagePath;

	/** Local file path; for a public radio channel, the channel name. */
	public String mPath;
	public String mFileExt;
	public String mLyricPath;
	public String mLyricLink;
	/** The streaming address of an online song and the address shown to the user. */
	public String mRealUrl;
	public String mShowUrl;
	/** The request that loads the content of an album, singer or list row. */
	public String mOnlineUrl;

	/** Where the row was picked from, for the play and favourite logs. */
	public String mFrom;
	public String mPvTag;

	/**
	 * These song attributes are kept as the strings received; nothing here parses them into
	 * numbers or flags.
	 */
	public String mSongCopyType;
	public String mResourceType;
	public String mSongIsNew;
	public String mSongRank;
	public String mSongTotal;
	public String mSongVersion;

	public boolean mIs1stPublishAlbum;
	public boolean mIsRecmMisAlbum;

	public Drawable mIcon;

	/** Further values of an album, singer or list row (author, totals, ...); null until set. */
	public HashMap<String, String> mExtras;
}
