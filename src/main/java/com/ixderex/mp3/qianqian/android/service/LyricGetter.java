/*
 * Runs at most one lookup at a time: each start cancels the previous GetLyricTask and drops its
 * callback, so a late result for an earlier song is not delivered. In doInBackground the task
 * takes a path from the search, online or local branch and keeps it only if it names a non-empty
 * file. It also builds the Lyric there, so the file is read off the main thread, and onPostExecute
 * hands it to the callback on the main thread. The owner sets the mount and network flags
 * beforehand, and the running task reads them.
 */
package com.ixderex.mp3.qianqian.android.service;

import android.content.Context;
import android.os.AsyncTask;

import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.object.Lyric;
import com.ixderex.mp3.qianqian.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.io.File;

/**
 * Finds the lyric file of the playing song and decodes it, off the main thread, the way
 * ImageGetter finds its picture. A local song looks for its stored lyric, then a
 * "title-artist.lrc" in the lyric folder or beside the song, then (when allowed) downloads it;
 * an online song uses its lyric link. The callback gets a Lyric whose path is "" when none was
 * found.
 */
public class LyricGetter {
	final String TAG = "LyricGetter";

	private CbLyricGet mCbLyricGet;
	private Context mContext;
	MyLogger mLogger = MyLogger.getLogger(TAG);
	/**
	 * Both flags start false: until setMediaMount(true) is called every start returns false, and
	 * until setNetworkAvail(true) is called nothing is fetched.
	 */
	private boolean mIsNetworkAvail;
	private boolean mIsMediaMount;

	GetLyricTask mGetLyricTask;
	LocalController mLocalController;
	OnlineDataController mOnlineDataController;
	private LogController mLogController;

	public interface CbLyricGet {
		public void onLyricGet(Lyric lyric);
	}

	public LyricGetter(Context ctx) {
		mContext = ctx;
		mLocalController = new LocalController(ctx);
		mOnlineDataController = new OnlineDataController(ctx);
		mLogController = LogController.createInstance(mContext);
	}

	public void setMediaMount(boolean isMount) {
		mIsMediaMount = isMount;
	}

	public void setNetworkAvail(boolean isNetworkAvail) {
		mIsNetworkAvail = isNetworkAvail;
	}

	/**
	 * Looks up the lyric of bmmf. isDownload allows fetching a missing lyric from the network;
	 * useSearch looks it up online by title and artist even when a local one exists.
	 * Returns false (and calls nothing) when storage is not mounted or bmmf is unusable.
	 */
	public boolean startLyricGetter(BaiduMp3MusicFile bmmf, CbLyricGet cbLyricGet,
			boolean isOnlineMusic, boolean isDownload, boolean useSearch) {
		// Stopping first clears the old callback and task before anything else, so even the early
		// returns below leave no lookup running.
		stopLyricGetter();
		mCbLyricGet = cbLyricGet;
		if (!mIsMediaMount) {
			mLogger.d("startLyricGetter1,sdcard error!!");
			return false;
		}
		if (bmmf == null) {
			mLogger.d("startLyricGetter2,error data!!");
			return false;
		}
		mGetLyricTask = new GetLyricTask(bmmf, isOnlineMusic, isDownload, useSearch);
		try {
			// Any exception from execute is caught, the task is cancelled and false is returned,
			// so the caller never waits for a callback that will not come.
			mGetLyricTask.execute();
		} catch (Exception e) {
			mLogger.d("startLyricGetter,exception:" + e.toString());
			stopLyricGetter();
			return false;
		}
		return true;
	}

	/**
	 * The user's own search (song and singer typed in the player): always asks the network.
	 */
	public boolean startLyricGetter(long audioId, String songName, String artistName,
			String from, CbLyricGet cbLyricGet, boolean useSearch) {
		BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
		bmmf.mIdInMusicInfo = audioId;
		bmmf.mTrackName = songName;
		bmmf.mArtistName = artistName;
		bmmf.mFrom = from;
		// Passing true for isOnlineMusic and isDownload allows the network for this lookup;
		// whether the search branch runs still depends on useSearch.
		return startLyricGetter(bmmf, cbLyricGet, true, true, useSearch);
	}

	public void releaseData() {
		stopLyricGetter();
	}

	private void stopLyricGetter() {
		mCbLyricGet = null;
		if (mGetLyricTask != null) {
			// cancel(true) may interrupt the background thread, and the task also checks
			// isCancelled before building its Lyric and before calling back.
			mGetLyricTask.cancel(true);
			mGetLyricTask = null;
		}
	}

	private static boolean isGoodFile(String path) {
		if (StringUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		// A zero-length file counts as missing, so an empty download falls through to the next
		// source.
		return file.isFile() && file.length() > 0;
	}

	private class GetLyricTask extends AsyncTask<Void, Void, Lyric> {
		private final BaiduMp3MusicFile mBmmf;
		private final long mAudioId;
		private final String mSong;
		private final String mSinger;
		private final boolean mIsOnline;
		private final boolean mIsDownload;
		private final boolean mUseSearch;

		GetLyricTask(BaiduMp3MusicFile bmmf, boolean isOnline, boolean isDownload, boolean useSearch) {
			mBmmf = bmmf;
			// The id and names are read once here, so later edits to bmmf do not change this
			// lookup's id or lyric name.
			mAudioId = bmmf.mIdInMusicInfo;
			mSong = bmmf.mTrackName;
			mSinger = bmmf.mArtistName;
			mIsOnline = isOnline;
			mIsDownload = isDownload;
			mUseSearch = useSearch;
		}

		@Override
		protected Lyric doInBackground(Void... params) {
			String lyricPath = "";
			// Network use needs both availability and permission from isDownload or useSearch; the
			// online branch passes its own flags instead.
			boolean connect = mIsNetworkAvail && (mIsDownload || mUseSearch);
			if (mUseSearch) {
				// A search by the names the user typed, straight to the lyric service.
				if (connect) {
					String lyricUrl = mOnlineDataController.getLyricLink(mSong, mSinger);
					lyricPath = mOnlineDataController.downloadLyricile(mBmmf,
							EnvironmentUtilities.getTingLyricPath(),
							LocalController.buildLyricName(mSong, mSinger), lyricUrl);
				}
			} else if (mIsOnline) {
				lyricPath = mOnlineDataController.getOnlineMusicLyricByOnlineItem(mBmmf,
						mIsDownload, mIsNetworkAvail);
			} else {
				if (isGoodFile(mBmmf.mLyricPath)) {
					lyricPath = mBmmf.mLyricPath;
				} else if (mAudioId > 0) {
					lyricPath = mLocalController.getLyricFilePathById(mAudioId, mIsDownload,
							mIsNetworkAvail);
				}
				// This also runs after a library lookup that found no usable file, for example a
				// song id with no stored lyric.
				if (!isGoodFile(lyricPath)) {
					// A song not in the library (a file handed over by another app).
					lyricPath = LocalController.getLyricPath(mBmmf.mPath,
							LocalController.buildLyricName(mSong, mSinger));
				}
			}
			// Checked after the slow lookups, so a cancelled task does not go on to read and parse
			// the file.
			if (isCancelled()) {
				return null;
			}
			if (!isGoodFile(lyricPath)) {
				lyricPath = "";
			}
			mLogger.d("+++GetLyricTask,audioId:" + mAudioId + ",lyricPath:" + lyricPath);
			return new Lyric(mAudioId, lyricPath);
		}

		@Override
		protected void onPostExecute(Lyric lyric) {
			if (isCancelled() || lyric == null || mCbLyricGet == null) {
				return;
			}
			// Only a found lyric ends the load timing in the log; an empty path still reaches the
			// callback, so the player learns there is none.
			if (!StringUtils.isEmpty(lyric.getLyricPath())) {
				mLogController.endRecordLyricLoad();
			}
			mCbLyricGet.onLyricGet(lyric);
		}
	}
}
