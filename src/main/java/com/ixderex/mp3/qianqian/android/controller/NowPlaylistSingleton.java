/*
 * Holds the state of the now-playing list that screens share through one lazily created instance:
 * the adapter, player type, list type and cached song list. setAdapter updates this state and
 * notifies the registered OnDataChangedListener. resetData clears it and notifies again.
 * getListTitle derives the title from the list type, and the lookup methods search the cached list
 * by one of two ids.
 */
package com.ixderex.mp3.qianqian.android.controller;

import android.widget.BaseAdapter;

import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.util.ArrayList;

public class NowPlaylistSingleton {

	// player type define
	public final static int MUSIC_PLAYER = 0;
	
	public final static int MUSIC_RADIO = 1;

	private OnDataChangedListener mListener;

	private int mPlayerType = MUSIC_PLAYER;

	/**
	 * @see MusicUtils
	 */
	private int mPlayListType = 0;

	private static NowPlaylistSingleton instance = null;

	private String mTitle = null;

	private BaseAdapter mAdapter = null;

	private ArrayList<BaiduMp3MusicFile> mCacheList = null;

	private NowPlaylistSingleton() {
		
		// mTitle is still null here, so it always starts as "".
		if (StringUtils.isEmpty(mTitle)) {
			mTitle = "";
		}

		if (mCacheList == null) {
			mCacheList = new ArrayList<BaiduMp3MusicFile>();
		}
		
	}
	
	/**
	 * Leaves mCacheList null, so getBaiduMp3MusicFiles returns null and the lookup methods need a
	 * list from setBaiduMp3MusicFiles first. mPlayListType and mTitle are kept.
	 */
	public void resetData() {
		
		mPlayerType = MUSIC_PLAYER;
		
		if (mAdapter != null)
			mAdapter = null;
		
		if (mCacheList != null) {
			mCacheList.clear();
			mCacheList = null;
		}
		
		// update play list UI
		if (mListener != null)
			mListener.onListDataChanged();
				
	}

	public static NowPlaylistSingleton getInstance() {
		if (instance == null) {
			instance = new NowPlaylistSingleton();
		}

		return instance;
	}

	/**
	 * Get list title
	 */
	public String getListTitle() {
		
		// Overwrites mTitle on every call. Types 1, 3 and any unknown type give "在线音乐", 0 gives
		// "本地音乐", and 5 reads the current channel name from MusicUtils.
		switch(mPlayListType) {
		case 0:
			mTitle = "本地音乐";
			break;
		case 1:
			mTitle = "在线音乐";
			break;
		case 3:
			mTitle = "在线音乐";
			break;
		case 5:
			mTitle = MusicUtils.mCurrentChannelName;
			break;
		
		default:
			mTitle = "在线音乐";
			break;
		}
		
		return mTitle;
		
	}

	public void setListTitle(String listTitle) {
		
	}

	public void setDataChangedListener(OnDataChangedListener l) {
		mListener = l;
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}
	
	public int getPlayerType() {
		return mPlayerType;
	}
	
	/**
	 * onPlayerTypeChanged fires only when the type really changes, and always before
	 * onListDataChanged and onTitleDataChanged, which fire on every call.
	 */
	public void setAdapter(BaseAdapter adapter, int playerType, int type) {

		mAdapter = adapter;
		
		mPlayListType = type;

		if (mPlayerType != playerType) {
			mPlayerType = playerType;
			
			if (mListener != null)
				mListener.onPlayerTypeChanged();
		}

		// update play list UI
		if (mListener != null) {
			mListener.onListDataChanged();
			mListener.onTitleDataChanged();
		}

	}

	public ArrayList<BaiduMp3MusicFile> getBaiduMp3MusicFiles() {
		return mCacheList;
	}

	/**
	 * Matches on mIdInMusicInfo and returns the first hit, or null when none matches.
	 */
	public BaiduMp3MusicFile getBaiduMp3MusicFileById(long id) {
		for (BaiduMp3MusicFile bmmf : mCacheList) {
			if (bmmf.mIdInMusicInfo == id) {
				return bmmf;
			}
		}
		return null;
	}
	
	/*
	 * Radio
	 */
	public BaiduMp3MusicFile getBaiduMp3MusicFileByRadioId(long id) {
		for (BaiduMp3MusicFile bmmf : mCacheList) {
			// Radio lookups match on mId_1 instead of mIdInMusicInfo.
			if (bmmf.mId_1 == id) {
				return bmmf;
			}
		}
		return null;
	}

	/**
	 * Keeps scanning after a hit, so the last match wins: with ids 5, 7, 5 and id 5 the result is
	 * 2. No match returns 0, which looks the same as a match at index 0.
	 */
	public int getPlaySongPos(long id) {
		int intPlayerPos = 0;
		for (int i = 0; i < mCacheList.size(); i++) {
			BaiduMp3MusicFile bmmf = mCacheList.get(i);
			if (bmmf.mIdInMusicInfo == id) {
				intPlayerPos = i;
			}
		}

		return intPlayerPos;

	}

	public void setBaiduMp3MusicFiles(ArrayList<BaiduMp3MusicFile> list) {
		// Stores the caller's list itself, so later changes to it show through
		// getBaiduMp3MusicFiles.
		mCacheList = list;
	}

	public interface OnDataChangedListener {
		public void onPlayerTypeChanged();

		public void onListDataChanged();

		public void onTitleDataChanged();
	}
}
