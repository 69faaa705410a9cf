package com.ixderex.mp3.qianqian.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.download.DownloadController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.FileUtils;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class MusicPlayService extends Service implements DownloadController.DownloadProgressListener {
	private static final MyLogger mLogger = MyLogger.getLogger("MusicPlayService");

	public static boolean isServiceCreate = false;
    private static boolean isUnMountPause = false;
    private static int mPrepareFailedCounter = 0;
	
    HashMap<Long,Integer> mRadioActionsMap = new HashMap<Long,Integer>();
    private static int PERSON_RADIO_NEXT_ACTION = 3;

	private int mOpenFailedCounter;
	private String mPathToPlay;

	private LocalPlayer mPlayer;
	private int mPlayModel = 0;
	private int mPlayListType = 0;
	private int mPlayMode = 0;
	private long [] mPlayList = null;
	private int mPlayListLen = 0;
	private int mPlayPos = -1;
	private int mPlayingState = 0;

	//radio reley on those
	boolean mIsPlayPersonRadio;
    int mRadioPage;
    long mChannelId;
	
	private BaiduMp3MusicFile mBaiduMp3MusicFile;
	
	private StreamPlayer mStreamPlayer;

	private boolean mOneShot;

	private final Shuffler mRand;

	private Vector<Integer> mHistory;

    int notification_id;

    LogController mLogController;

    private Handler mDelayedStopHandler;
    
    ArrayList<BaiduMp3MusicFile> mNextRadioList;//电台播放列表缓存

    private Runnable mSendLogRunnable;
    
	
	private void updateContentProviderStatus() {
	}

	private void informDownloadListen() {
		setForeground(true);

		NotificationManager nm = null;
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.statusbar_downloadlisten);
		views.setImageViewResource(R.id.nc_notify_icon, R.drawable.large_information_icon);
		views.setTextViewText(R.id.nc_notyify_text, "边听边下载已开启");
		int icon = R.drawable.information_icon;
		CharSequence tickerText = "边听边下载已开启";
		long when = System.currentTimeMillis();
		Notification status = new Notification(icon, tickerText, when);
		status.contentView = views;
		status.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		status.contentIntent = PendingIntent.getActivity(this, 0,
				new Intent("com.ixderex.mp3.qianqian.android.VIEW_PLAYER")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		// The notification is posted and cancelled right away under the same id, so nothing stays
		// in the status bar from this call.
		nm.notify(notification_id, status);
		nm.cancel(notification_id);
	}

	private void informPlaying() {
		setForeground(true);
		
		NotificationManager nm = null;
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);                           
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.statusbar);
		views.setImageViewResource(R.id.nc_icon, R.drawable.large_information_icon);
		if (getAudioId() < 0) {
			views.setTextViewText(R.id.nc_songname, getPath());
			views.setTextViewText(R.id.nc_artistname, null);
		} else {
			String audioname = getAudioName();
			if ("<unknown>".equals(audioname)) {
				audioname = getString(R.string.unknown_song_name);
			}
			if (TextUtils.isEmpty(audioname)) {
				views.setTextViewText(R.id.nc_songname, getPath());
			} else {
				views.setTextViewText(R.id.nc_songname, audioname);
			}
			String artistname = getArtistName();
			if ("<unknown>".equals(artistname)) {
				artistname = getString(R.string.unknown_artist_name);
			}
			if (TextUtils.isEmpty(artistname)) {
				views.setTextViewText(R.id.nc_artistname, "");
			} else {
				views.setTextViewText(R.id.nc_artistname, artistname);
			}
		}
		Notification status = new Notification();
		status.contentView = views;
		status.flags |= Notification.FLAG_ONGOING_EVENT;
		status.icon = R.drawable.information_icon;
		status.contentIntent = PendingIntent.getActivity(this, 0,
				new Intent("com.ixderex.mp3.qianqian.android.VIEW_PLAYER")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
		
		// Id 1 is the one gotoIdleState() cancels; changing it here leaves a stale ongoing
		// notification.
		nm.notify(1, status);
		
		// Broadcasts only on the transition into state 1, so repeated refreshes do not flood
		// listeners.
		if (mPlayingState != 1) {
			mPlayingState = 1;
			notifyChange("com.ixderex.mp3.playing_state_changed");
		}
	}

	public void pause() {
		synchronized (this) {
			if (isPlaying()) {
				if (mPlayModel == 1) {
					if (mStreamPlayer != null) {
						mStreamPlayer.pause();
					}
				} else {
					mPlayer.pause();
				}
				// informPlaying() sets mPlayingState to 1, so the paused state must be assigned
				// after it, or listeners would see "playing".
				isUnMountPause = false;
				informPlaying();
				mPlayingState = 2;
				notifyChange("com.ixderex.mp3.playing_state_changed");
			}
		}
	}

	public void stop() {
		stop(true);
		notifyChange("com.ixderex.mp3.playing_state_changed");
	}

	private void stop(boolean remove_status_icon) {
		// Every stop, including the between-track stop(false) in prev(), clears this static flag.
		isServiceCreate = false;
		if (mPlayModel == 1) {
			if (mStreamPlayer != null) {
				// In stream mode, the play log for the current song is closed and sent before the
				// player stops.
				if(mLogController!= null
						&& mBaiduMp3MusicFile!= null
						){
					mLogController.endPlayAction(mBaiduMp3MusicFile.mId_1,0,1);
					mLogController.sendPlayLog(mBaiduMp3MusicFile.mId_1);
				}
				mStreamPlayer.stopStreamPlayer();
				notifyChange("com.ixderex.mp3.playinfo_changed");
			}
		} else if (mPlayer.isInitialized()) {
			mPlayer.stop();
			notifyChange("com.ixderex.mp3.playinfo_changed");
		}
		mPathToPlay = null;

		if (remove_status_icon) {
			mPlayingState = 3;
			gotoIdleState();
		} else {
			setForeground(false);
		}
	}

	public void stop_without_msg() {
		if (mPlayModel == 1) {
			if (mStreamPlayer != null) {
				mStreamPlayer.stopStreamPlayer();
			}
		} else if (mPlayer.isInitialized()) {
			mPlayer.stop();
		}
		mPathToPlay = null;
	}


	public void setPlayPos(int pos){
		mPlayPos = pos;
	}



	public void next(boolean force) {
		mLogger.v(getImagePath()+"js00000");
		synchronized (this) {
			if (mOneShot) {
				seek(0);
				play();
			} else {
				if(mBaiduMp3MusicFile!= null){
					mLogController.endPlay(mBaiduMp3MusicFile.mId_1);
					mLogController.endPlayAction(mBaiduMp3MusicFile.mId_1,0,1);
					mLogController.sendPlayLog(mBaiduMp3MusicFile.mId_1);
				}
				// Returns before the position or history change, so an offline skip leaves the
				// current track selected.
				if(!isPlayLocal() && !NetworkHelpers.isNetworkAvailable(this))
				{  
					pause();
					ToastUtils.showLongToast(this, "网络未能成功连接,在线功能无法使用");
					return;
				} 
				mLogger.d("+++next ,playMode:"+mPlayMode+",mPlayPos:"+mPlayPos + ",playlen:"+mPlayListLen);
				if (mPlayListLen <= 0) {
					mLogger.d("+++No play queue");
					return;
				}
				// Recorded before the position moves, so prev() in shuffle can pop back to this
				// track.
				if (mPlayPos >= 0) {
					mHistory.add(mPlayPos);
				}
				
				if(mPlayListType == 5){
					//电台播放方式,电台就不支持其他播放模式了，只能按照列表顺序播放,有一点点区别逻辑就加分支
					mLogger.d("++next PLAYLIST_TYPE_RADIO ,mPlayPos:"+mPlayPos+",mPlaylistLen:"+mPlayListLen);
					
					// A forced skip in a personal radio is stored as action 3 for the current
					// song. checkPersonRadioAction() sends the batch once 5 or more are queued and
					// the network is up.
					if(mIsPlayPersonRadio && force){
						//库存记录歌曲播放动作
						mRadioActionsMap.put(mBaiduMp3MusicFile.mId_1,PERSON_RADIO_NEXT_ACTION);
						checkPersonRadioAction();
					}
					
					//已经播放到最后一首歌曲,要去拿下一段电台歌曲列表
					if(mPlayPos >= mPlayListLen - 1){
						if(mNextRadioList != null && mNextRadioList.size() != 0){
							mLogger.d("++next PLAYLIST_TYPE_RADIO ,play next radio list size:"+mNextRadioList.size());
							
							stop(false);
							// The page advances only when a cached list is actually switched in.
							mRadioPage ++;
							
							openRadioList(mNextRadioList);
							mNextRadioList.clear();
							mLogger.v(getImagePath()+"js1111111");
							play();
							notifyChange("com.ixderex.mp3.playinfo_changed");
						}else{
							NowPlaylistSingleton nps = NowPlaylistSingleton.getInstance();
							BaiduMp3MusicFile bmmf = nps.getBaiduMp3MusicFileById(mChannelId);
							ArrayList<BaiduMp3MusicFile> newList = getNextRadioList(bmmf,mRadioPage+1);
							if(newList == null || newList.size() == 0){
								mPlayPos ++ ;
								if(MyLogger.sIsRadioLoggerEnable){
									mLogger.d("+++next ,no next data,should cache PlayPos:"+mPlayPos + ",playLen:"+mPlayListLen);
								}
							}
						}
						
					}else{
						mPlayPos++;
						
						// On reaching the last track, the next radio page is fetched early, so the
						// end-of-list branch above can switch lists without waiting.
						if(mPlayPos == (mPlayListLen - 1)){
							//播放到列表最后一首时，缓存下一段电台播放列表
							if(MyLogger.sIsRadioLoggerEnable){
								mLogger.d("+++next ,should cache next radioList");
							}
							
							//check 当前列表对象是否已经为空了
							if (mNextRadioList == null || mNextRadioList.size() == 0) {
								NowPlaylistSingleton nps = NowPlaylistSingleton.getInstance();
								BaiduMp3MusicFile bmmf = nps.getBaiduMp3MusicFileById(mChannelId);
								if (bmmf == null) {
									return;
								}else{
									if (MyLogger.sIsRadioLoggerEnable) {
										mLogger.d("+++next ,cache next radioList");
									}
									cacheNextRadioList(bmmf, mRadioPage+1);
								}

							}
						}
						
						
						stop_without_msg();
						
						openCurrent();
						mLogger.v(getImagePath()+"js2222222");
						play();
						notifyChange("com.ixderex.mp3.playinfo_changed");
					}
					
				}else{
				
				if (mPlayMode == 3) {
					int numTracks = mPlayListLen;
					int[] tracks = new int[numTracks];
					for (int i=0;i < numTracks; i++) {
						tracks[i] = i;
					}
	
					int numHistory = mHistory.size();
					int numUnplayed = numTracks;
					for (int i=0;i < numHistory; i++) {
						int idx = mHistory.get(i);
						// History entries at or beyond the current length are ignored. The ">= 0"
						// check makes a repeated entry count only once, so numUnplayed never drops
						// below the real number.
						if (idx < numTracks && tracks[idx] >= 0) {
							numUnplayed--;
							tracks[idx] = -1;
						}
					}
	
					// 'numUnplayed' now indicates how many tracks have not yet
					// been played, and 'tracks' contains the indices of those
					// tracks.
					if (numUnplayed <=0) {
						// everything's already been played
						numUnplayed = numTracks;
						mHistory.clear();
						for (int i=0;i < numTracks; i++) {
							tracks[i] = i;
						}
					}
	
					// Picks the skip-th index still marked unplayed. For example, with tracks
					// {0,-1,2,-1,4}, three are unplayed; a skip of 1 passes index 0 and stops at
					// 2. The inner loop cannot run past the array because skip is below
					// numUnplayed.
					int skip = mRand.nextInt(numUnplayed);
					int cnt = -1;
					while (true) {
						while (tracks[++cnt] < 0)
							;
						skip--;
						if (skip < 0) {
							break;
						}
					}
					mPlayPos = cnt;
				} else {
					// At the end of the list, normal mode without force reports completion,
					// rewinds and pauses. Repeat-all or a forced skip wraps to 0. Repeat-one
					// leaves the position alone, and the same track is reopened below.
					if (mPlayPos >= (mPlayListLen - 1)) {
						// we're at the end of the list
						if (mPlayMode == 0 && !force) {
							notifyChange("com.ixderex.mp3.playlist_completed");
							// playlist completed.
							// pretent stop.
							seek(0);
							pause();
							return;
						} else if (mPlayMode == 2 || force) {
							mPlayPos = 0;
						}
					} else  {
						// Repeat-one on an automatic advance restarts in place without reopening
						// the source.
						if (mPlayMode == 1 && !force) {
							seek(0);
							mLogger.v(getImagePath()+"js3333333");
							play();
							return;
						}
						mPlayPos++;
					}
				}
				
				// Uses the silent stop so no intermediate stopped state is broadcast between
				// tracks.
				stop_without_msg();
				openCurrent();
				mLogger.v(getImagePath()+"js4444444");
				play();
				notifyChange("com.ixderex.mp3.playinfo_changed");
				}
			}
		}
	}


    private void checkPersonRadioAction(){
        if(NetworkHelpers.isNetworkAvailable(this)) {
            mLogger.d("checkPersonRadioAction, map size is " + mRadioActionsMap.size());
            if (mRadioActionsMap != null && mRadioActionsMap.size() >= 5) {
                Thread th = new Thread(mSendLogRunnable);
                th.start();
            }
        }
    }

    private void errorToNext(){
		// Post-increment allows at most 10 automatic skips until the counter is reset, and never
		// skips with a single-track list, where next() would only reopen the same track.
		if (mOpenFailedCounter++ < 10 &&  mPlayListLen > 1) {
			next(false);
		}
    }

	public void prev() {
		synchronized (this) {
			if(mPlayListType == 5){
				showToast("电台部分不支持该操作");
				return;
			}
			
			if (mOneShot) {
				seek(0);
				play();
			} else {
				mLogger.d("+++prev ,playMode:"+mPlayMode+",mPlayPos:"+mPlayPos + ",playlen:"+mPlayListLen);
				if (mPlayMode == 3) {
					int histsize = mHistory.size();
					if (histsize == 0) {
						if (mPlayListLen <= 0) {
							mLogger.d("+++prev,the playlist is null,error~~");
							return;
						}
						mPlayPos = mRand.nextInt(mPlayListLen);
					} else {
						// In shuffle, prev walks back through history. With no history, it jumps
						// to a random track.
						Integer pos = mHistory.remove(histsize - 1);
						mPlayPos = pos.intValue();
					}
				} else {
					if (mPlayPos > 0) {
                    	// Steps back once for each track that failed to prepare, then once more.
                    	// At position 5 with two failures, the result is 2. The counter ends at 0.
                    	while (mPrepareFailedCounter > 0){
                        	mPlayPos--;
                        	mPrepareFailedCounter--;
                    	}
						mPlayPos--;
					} else {
						if (mPlayListLen <= 0) {
							return;
						}
						// Before the first track, prev wraps to the last.
						mPlayPos = mPlayListLen - 1;
					}
				}

				stop(false);
				openCurrent();
				play();
				notifyChange("com.ixderex.mp3.playinfo_changed");
			}
		}
	}

	private void gotoIdleState() {
		NotificationManager notificationMgr = null;
		notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		notificationMgr.cancel(1);
		// Drops all pending delayed messages so none fires after the service has gone idle.
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		mDelayedStopHandler.obtainMessage();
		setForeground(false);
	}


	
	/**
	 * Copies only the first mPlayListLen entries; mPlayList may be longer than the live queue.
	 */
	public long[] getQueue() {
		synchronized (this) {
			int len = mPlayListLen;
			long[] list = new long[len];
			for (int i = 0; i < len; i++) {
				list[i] = mPlayList[i];
			}
			return list;
		}
	}
	
	
	public int getQueuePosition() {
		synchronized (this) {
			int retv = 0;
			
			//电台，从另外的播放列表中拿播放位置	
			if(mPlayListType == 5){
				NowPlaylistSingleton nps = NowPlaylistSingleton.getInstance();
				retv = nps.getPlaySongPos(mChannelId);

			}else{
				retv = mPlayPos;
			}
			
			return retv;
		}
	}
	//Get the audioId of currently playing song.
	public long getAudioId() {
		synchronized (this) {
			// For radio, the channel id stands in for the audio id. In local mode, an
			// uninitialised player yields -1.
			if(mPlayListType == 5){
				return mChannelId;
			}else if (mPlayModel != 0) {
				if (mPlayPos >= 0 && mPlayList != null) {
					return mPlayList[mPlayPos];
				}
			} else {
				if (mPlayPos >= 0 && mPlayList != null && mPlayer != null
						&& mPlayer.isInitialized())
				return mPlayList[mPlayPos];
			}
		}
		return -1;
	}

	public String getPath() {
		synchronized (this) {

			return mPathToPlay;			
		}
	}
	public long getSongId() {
		synchronized (this) {

			return mBaiduMp3MusicFile == null ? -1 : mBaiduMp3MusicFile.mId_1;			
		}
	}
	//Get the name of currently playing song.
	public String getAudioName() {
		synchronized (this) {
			String name = null;
			if(mPlayListType == 4){

				if (mPlayModel == 2) {
					name= mPathToPlay;
				}else if(mBaiduMp3MusicFile != null
						&& !isEmpty(mBaiduMp3MusicFile.mTrackName)){
					name= mBaiduMp3MusicFile.mTrackName;
				}else{
					if(isEmpty(mPathToPlay)){
						name = "";
					}else{
						// Falls back to the file name without path or last extension.
						// "/sdcard/a.b.mp3" gives "a.b".
						name = mPathToPlay.substring(mPathToPlay.lastIndexOf("/") + 1);
						int i = name.lastIndexOf(".");
						if (i >= 0) {
							name = name.substring(0, i);
						}
					}

				}
			}else{
				if(mBaiduMp3MusicFile == null){
					name = "";
				}else{
					name= mBaiduMp3MusicFile.mTrackName;
				}
			}
			return name;
		}
	}

	//Get the artist name of currently playing song
	public String getArtistName() {
		synchronized (this) {
			return mBaiduMp3MusicFile == null ? "" : mBaiduMp3MusicFile.mArtistName;
		}
	}
	
	//Get the albumName of currently playing song
	public String getAlbumName() {
		synchronized (this) {
			return mBaiduMp3MusicFile == null ? "" : mBaiduMp3MusicFile.mAlbumName;
		}
	}
	
	
	public String getSongRealUrl() {
		synchronized (this) {
			return mBaiduMp3MusicFile == null ? "" : mBaiduMp3MusicFile.mRealUrl;
		}
	}


	public int getPlayMode() {
		return mPlayMode;
	}

	public boolean setPlayMode(int playMode) {
		boolean retv = true;

		if (retv) {
			mLogger.d("++++setPlayMode,playMode:"+playMode);
			mPlayMode = playMode;
			notifyChange("com.ixderex.mp3.playing_state_changed");

			// save it.
			MusicUtils.setIntPref(this, "play_mode", playMode);
		}
		return true;
	}


	/**
	 * Returns the current playback position in milliseconds
	 */
	public long position() {
		long retv = -1;
		try {
			// Returns -1 when no player is ready or the player throws.
			if (mPlayModel == 1 && mStreamPlayer != null) {
				retv = mStreamPlayer.position();
			} else if (mPlayer != null && mPlayer.isInitialized()) {
				retv = mPlayer.position();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retv;
	}

	public long getDownloadProgress()
	{
		if (mPlayModel == 1) {
			if (mStreamPlayer != null) {
				return mStreamPlayer.downloadProgress();
			}
		} else if (mPlayModel == 0) {
		    // Local files are fully present, so their "download progress" is reported as the full
		    // duration.
		    if (mPlayListType == 1) {
		        return duration();
            } else if (mPlayListType == 2) {
				if (null != mBaiduMp3MusicFile && mBaiduMp3MusicFile.mMusicType == 2) {
					return duration();
				}
            }
        }
		return 0;
	}


	public long duration() {
		long retv = -1;

		if (mPlayModel == 1 && mStreamPlayer != null) {
			retv = mStreamPlayer.duration();
		} else {
			if (mPlayer.isInitialized()) {
				retv = mPlayer.duration();

				//update duration in the database
				if(FileUtils.isLosslessSupported(mPathToPlay)
						&& mBaiduMp3MusicFile != null
						&& mBaiduMp3MusicFile.mDuration <=0
						&& retv > 0
						&& mBaiduMp3MusicFile.mIdInMusicInfo >0){
					mBaiduMp3MusicFile.mDuration = retv;
					Uri uri = ContentUris.withAppendedId(TingMp3DB.MusicInfoColumns.getContentUri(), mBaiduMp3MusicFile.mIdInMusicInfo);
					ContentValues cv = new ContentValues();
					cv.put("duration", retv);
					getContentResolver().update(uri, cv, null, null);

				}
			} else {
				retv = -1;

				mLogger.d("+++4444duration,update duration:"+retv);
			}
		}

		return retv;
	}


    /**
     * Seeks to the position specified.
     *
     * @param pos The position to seek to, in milliseconds
     */
    public long seek(long pos) {
    	long retv = -1;

    	if (mPlayModel == 1 && mStreamPlayer != null) {
			retv = mStreamPlayer.seek(pos);
			if (retv > 0) {
				mPlayingState = 1;
				notifyChange("com.ixderex.mp3.playing_state_changed");
			}

    	} else if (mPlayer.isInitialized()) {
			// Local seeks are clamped to [0, duration].
			if (pos < 0) {
				pos = 0;
			}
			if (pos > mPlayer.duration()) {
				pos = mPlayer.duration();
			}
			// Marks the state as playing before seeking a non-playing local player. For streams,
			// the state changes only when the seek returns a positive value.
			if(!mPlayer.isPlaying()) {
				mPlayingState = 1;
				notifyChange("com.ixderex.mp3.playing_state_changed");
			}

			retv = mPlayer.seek(pos);
        }
    	return retv;
    }

	public boolean setNormalMode() {
		synchronized(this) {
			if (mPlayMode != 0 || mPlayListLen <= 0) {
				// Leaving shuffle clears its history. An empty queue re-applies the mode even if
				// it is unchanged.
				if (mPlayMode == 3) {
					mHistory.clear();
				}

				mPlayMode = 0;
				setPlayMode(mPlayMode);
			}
			return true;
		}
	}

	boolean setRepeatOneMode() {
		synchronized(this) {
			if (mPlayMode != 1 || mPlayListLen <= 0) {
				if (mPlayMode == 3) {
					mHistory.clear();
				}

				mPlayMode = 1;
				setPlayMode(mPlayMode);
			}
			return true;
		}
	}

	boolean setRepeatAllMode() {
		synchronized(this) {
			if (mPlayMode != 2 || mPlayListLen <= 0) {
				if (mPlayMode == 3) {
					mHistory.clear();
				}

				mPlayMode = 2;
				setPlayMode(mPlayMode);
			}
			return true;
		}
	}

	boolean setShuffleMode() {
		synchronized(this) {
			// Entering shuffle keeps any existing history.
			if (mPlayMode != 3 || mPlayListLen <= 0) {
				mPlayMode = 3;
				setPlayMode(mPlayMode);
			}
			return true;
		}
	}

	public boolean isPlaying() {
		// State 1 is playing. pause() sets 2 and stop() sets 3. 0 is only tested here.
		return (mPlayingState == 1);
	}

	public boolean isIdle() {
		return (mPlayingState == 0);
	}
}
