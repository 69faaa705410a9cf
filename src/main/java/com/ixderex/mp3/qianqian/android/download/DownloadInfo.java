/*
 * Mutable holder for one download entry. It carries song metadata, URLs for the file, lyrics and
 * images, the save location, byte counters and status and control codes. Both constructors copy
 * the same arguments into the public fields, and the second also records mFrom. The completion
 * check delegates to DownloadHelper's status ranges.
 */
package com.ixderex.mp3.qianqian.android.download;

public class DownloadInfo {
    /**
     * isExist, mData and mSongVersion are not set by either constructor and keep Java defaults
     * until a caller assigns them.
     */
    public boolean isExist;
    public int mId;
    public String mUrl;
    public String mUrlMd;
    public String mTrackTitle;
    public String mArtist;
    public String mAlbum;
    // 专辑图片url
    public String mAlbumImg;
    // 歌手图片url
    public String mSingerImg;
    // 歌词url
    public String mLyricUrl;
    public String mSavePath;
    public String mFileName;
    public String mSaveName;
    public String mPostFix;
    public String mData;
    public long mLastMod;
    public long mAddedTime;
    public int mVisibility;
    public int mControl;
    public int mStatus;
    public long mTotalBytes;
    /**
     * The byte counts are stored as passed in; nothing in this class updates them.
     */
    public long mCurrentBytes;
    public boolean mMediaScanned;
    /**
     * Declared volatile, so a write on one thread is seen by other threads without locking;
     * mDownloadThread has no such guarantee.
     */
    public volatile boolean mHasActiveThread;
    public DownloadThread mDownloadThread = null;
    public String mSongVersion;
    public long mSongId;
    /**
     * Held as a string, not a number, with a default of 128; neither constructor sets it.
     */
    public String mBitRate = "128";
    //来自哪里 ：自己或在线
    public String mFrom;

    /**
     * Leaves mFrom null; use the longer constructor when the source has to be recorded.
     */
    public DownloadInfo(int id, String url, String urlMd, String trackTt, String artist,
                        String album, String singerImg, String albumImg, String lyricUrl,
                        String savePath, String fileName, String saveName, String postFix,
                        long addedtime, long lastMod, int visibility, int control, int status,
                        long totalBytes, long currentBytes, boolean mediaScanned, long songId) {
        mId = id;
        mUrl = url;
        mUrlMd = urlMd;
        mTrackTitle = trackTt;
        mArtist = artist;
        mAlbum = album;
        mSingerImg = singerImg;
        mAlbumImg = albumImg;
        mLyricUrl = lyricUrl;
        mSavePath = savePath;
        mFileName = fileName;
        mSaveName = saveName;
        mPostFix = postFix;
        mLastMod = lastMod;
        mAddedTime = addedtime;
        mVisibility = visibility;
        mControl = control;
        mStatus = status;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mMediaScanned = mediaScanned;
        mSongId = songId;
    }

    /**
     * Example: control 0 or 3 returns true, while 1 or 2 returns false.
     */
    public boolean isReadyToStart() {
        // control values 1 and 2 keep the download from starting
        return mControl != 1 && mControl != 2;
    }

    /**
     * True only when the status lies in a completed band and visibility equals 1. Status 200 with
     * visibility 1 gives true; status 200 with visibility 0, or status 190 with visibility 1,
     * gives false.
     */
    public boolean hasCompletionNotification() {
        return DownloadHelper.isStatusCompleted(mStatus)
                && mVisibility == 1;
    }

    /**
     * @param from        下载的文件来自哪里，自己或者在线
     */
    public DownloadInfo(int id, String url, String urlMd, String trackTt, String artist,
                        String album, String singerImg, String albumImg, String lyricUrl,
                        String savePath, String fileName, String saveName, String postFix,
                        long addedtime, long lastMod, int visibility, int control, int status,
                        long totalBytes, long currentBytes, boolean mediaScanned, long songId,
                        String from) {
        // Makes the same field assignments as the shorter constructor, plus mFrom at the end.
        mId = id;
        mUrl = url;
        mUrlMd = urlMd;
        mTrackTitle = trackTt;
        mArtist = artist;
        mAlbum = album;
        mSingerImg = singerImg;
        mAlbumImg = albumImg;
        mLyricUrl = lyricUrl;
        mSavePath = savePath;
        mFileName = fileName;
        mSaveName = saveName;
        mPostFix = postFix;
        mLastMod = lastMod;
        mAddedTime = addedtime;
        mVisibility = visibility;
        mControl = control;
        mStatus = status;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mMediaScanned = mediaScanned;
        mSongId = songId;
        mFrom = from;
    }
}
