/*
 * Mutable record for one level-stack entry. The constructor sets the level, view and file;
 * mCacheList and mTotalCount stay null and 0 until assigned.
 */
package com.ixderex.mp3.qianqian.android.activity;

import java.util.ArrayList;

import android.view.View;

import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;

/**
 * One entry of a tab's level stack: the level id, its view (null until built), the file that
 * carries its parameters, and the first page of data (with the server's total) fetched before the
 * view is built.
 */
public class LevelData {
    public int mLevel;

    /**
     * Public and mutable so that the view can be attached once it is built.
     */
    public View mContentView;

    public BaiduMp3MusicFile mBmmf;

    public ArrayList<BaiduMp3MusicFile> mCacheList;

    public int mTotalCount;

    public LevelData(int level, View contentView, BaiduMp3MusicFile bmmf) {
        mLevel = level;
        mContentView = contentView;
        mBmmf = bmmf;
    }
}
