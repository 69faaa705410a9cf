/*
 * Streams a song by downloading it into a cache file on a background thread while a MediaPlayer
 * plays that same file once enough bytes have arrived. startStreamPlayer starts a
 * MusicDownloadTask, and its TaskListener callbacks update the byte counts and call initStartPlay,
 * which prepares the player from the file after 200 KB. When the player runs out of buffered data,
 * the completion listener either reports a real end or sets a wait flag, and later progress calls
 * resumePlaying to reopen the grown file and seek back. When the download finishes, the file is
 * copied to a ".cache" twin and, if the preference allows, into the save folder and the media
 * scanner. Network changes cancel or restart the download thread, and errors reach the caller's
 * OnErrorListener as the negative codes declared here.
 */
package com.ixderex.mp3.qianqian.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.BaseColumns;
import android.util.Log;

import com.ixderex.mp3.qianqian.android.business.Task;
import com.ixderex.mp3.qianqian.android.business.TaskListener;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadHelper;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.qianqian.android.utils.FileUtils;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MediaScanner;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class StreamPlayer implements MediaScanner.MediaScannerListener {
    private static final int KB = 1024;
    private static final int MINI_MP3_SIZE = 200 * 1024;
    public static final int ERROR_NO_SPACE = -1;
    
    /**
     * Codes the download task passes to handleError. STATUS_BAD_REQUEST is not in that switch, so
     * it is logged but never forwarded to the error listener.
     */
    public static final int STATUS_BAD_REQUEST = -2;
    public static final int STATUS_HTTP_DATA_ERROR = -3;
    public static final int STATUS_INTERNAL = -4;
    public static final int STATUS_UNAVAILABLE = -5;
    public static final int STATUS_FORBIDDEN = -6;
    public static final int STATUS_PARTIAL = -7;
    public static final int STATUS_OVER_FLOWRATE = -8;
    
    /**
     * ERROR_NO_URL comes from startStreamPlayer on an empty URI, and ERROR_INTERNAL from the
     * completion listener when the bitrate is still unknown.
     */
    public static final int ERROR_NO_URL = -100;
    public static final int ERROR_INTERNAL = -101;
    public static final int ERROR_DOWNLOAD = -102;
    
    public static final int NO_ERROR = 0;
    
    private static final String TAG = "StreamPlayer";
    
    private OnPreparedListener mPreparedListener;
    private OnCompletionListener mCompletionListener;
    private OnBufferingUpdateListener mBufferingUpdateListener;
    private OnErrorListener mErrorListener;
    private LogController mLogController;
    private Context mContext;
    /**
     * Id returned by LogController.beginPlayAction; every later play-log call for the current song
     * uses it.
     */
    private long mPlayLogId = -1;
    private MediaPlayer mCurPlayer;
    /**
     * The current download task, replaced by each startStreamPlayer. The network handlers and
     * resumeTask rerun this same object on new threads.
     */
    private MusicDownloadTask mAliveTask = null;
    
    /**
     * Byte counts from taskProgress, reset to -1 by resetData and left at -1 until the first
     * progress callback.
     */
    private long mTotalContentSize = -1;
    private long mDownloadSize = -1;
    /**
     * Download size recorded when playback started or when the player stalled; taskProgress
     * resumes only after 20 KB more than this.
     */
    private long mPreviousDownloadSize = -1;
    /**
     * Song length in milliseconds, chosen in resetPlayer from the player's value and the online
     * duration.
     */
    private long mSongDuration = -1;
    /**
     * Set from the cached flag in taskStarted. When true, the player and the saved copy read
     * mFileName + ".cache" instead of mFileName.
     */
    protected boolean mLocalCached;
    /**
     * Last position read from the player. position() keeps returning it while waiting for data, so
     * the reported position stays still during a stall.
     */
    private long mCurrentDuration = -1;
    private long mSeekPos = -1;
    int mDownloadRef;
    /**
     * Bytes per millisecond, computed in resetPlayer as total bytes divided by duration in ms.
     * mDownloadSize / mBitRate then gives the playable length in ms.
     */
    private long mBitRate = -1;
    private String mFileName;
    private boolean mPlayRadioType = false;

    /**
     * Player position in ms captured when completion fired; resumePlaying seeks back to it after
     * reopening the file.
     */
    private int mCurrentPosion;
    private long mTotalCacheSize;
    /**
     * Set when handleError gets STATUS_OVER_FLOWRATE; the next start() then restarts the download
     * if it has not finished.
     */
    private boolean mIsOverFlowrate = false;
    /**
     * Volatile because the download thread's callbacks write it and callers on other threads read
     * it.
     */
    private volatile boolean mIsInitialized;
    private static long mPlayId = -1;
    private volatile static long mStartThreadTime = -1;
    /**
     * True while the player has stopped at the end of the buffered data; isPlaying reports true
     * and position() stays frozen during it.
     */
    private boolean mWaitData = false;
    /**
     * mIsSeek and mSeekComplete let position() report the requested seek target until the player
     * signals the seek finished; mSeeking does the same during resumePlaying.
     */
    private boolean mIsSeek = false;
    private boolean mSeekComplete = false;
    private boolean mSeeking = false;
    /**
     * Claimed inside initStartPlay so the player is prepared only once per song; resetData and a
     * failed prepare clear it.
     */
    private boolean mIsStarted = false;
    /**
     * Static, so every StreamPlayer instance shares it, and the latest startStreamPlayer on any
     * instance sets it.
     */
    private static BaiduMp3MusicFile mSongDetail;
    private String mSavePath = DownloadHelper.DEFAULT_DL_SUBDIR;
    private PreferencesController prefer = null;
    /**
     * Cache directory; each song's file inside it is named by its online id and bitrate type.
     */
    public static final String CACHE_PATH2 = EnvironmentUtilities.getTingMusicCachePath() + "2"+ EnvironmentUtilities.SYSTEM_SEPARATOR;
    String mPlaySongUrl;
    protected String mBitRateType;
    /**
     * Set by pause and cleared by start, resume, seek and resetData; initStartPlay will not
     * auto-start while it is true.
     */
    protected boolean mPaused = false;
    
    /**
     * On network loss the first check cancels the task; the second check then fails on
     * availability, so nothing restarts. When the network returns, only a task that was cancelled
     * is resumed on a new thread.
     */
    private BroadcastReceiver mNetworkListener = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if(mAliveTask != null && !NetworkHelpers.isNetworkAvailable(mContext)) {
                    mAliveTask.cancelTask();
                }
                if(mAliveTask != null && mAliveTask.isCancel() && NetworkHelpers.isNetworkAvailable(mContext)) {
                    LogUtil.d(TAG, "begin to connect newwork");
                    mAliveTask.resume();
                    new Thread(mAliveTask).start();
                }
            }
        }
    };
    
    /**
     * The MediaPlayer created here has no listeners; resetPlayer attaches them each time it
     * prepares.
     */
    public StreamPlayer(Context context) {
        mContext = context;
        mCurPlayer = new MediaPlayer();
        mLogController = LogController.createInstance(mContext);
        prefer = PreferencesController.getPreferences(mContext);
    }

    MediaPlayer.OnSeekCompleteListener mMediaSeekCompleteListner = new MediaPlayer.OnSeekCompleteListener() {
        
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            LogUtil.d(TAG, "onSeekComplete");
            mSeekComplete = true;
        }
    }; 
    
    /**
     * The player also fires completion when it reaches the end of a partly downloaded file. A stop
     * within 1 s of the song duration counts as the real end; any other stop is a stall or a
     * reopen case.
     */
    MediaPlayer.OnCompletionListener mMediaCompletionListner = new MediaPlayer.OnCompletionListener() {
        
        @Override
        public void onCompletion(MediaPlayer mp) {
            mCurrentPosion = mp.getCurrentPosition();
            if(Math.abs(mCurrentPosion - mSongDuration) < 1000) {
                if (mCompletionListener != null){
                    mCompletionListener.onCompletion();
                }
                // Removes only the network cache file; the ".cache" twin made in taskCompleted
                // stays.
                deleteNetCacheFile();
                mLogController.endPlay(mPlayLogId);
                mLogController.endPlayAction(mPlayLogId, 1, 1);
                mLogController.sendPlayLog(mPlayLogId);
            } else {
                LogUtil.d(TAG, "onCompletion,the position is >>> "+ mCurrentPosion);
                LogUtil.d(TAG, "onCompletion,the mSongDuration is >>> "+ mSongDuration);
                if (mBitRate <= 0) {
                    mErrorListener.onError(ERROR_INTERNAL);
                }else {
                    // Example: 1,600,000 bytes at 16 bytes/ms gives 100,000 ms. A stop at 97,500
                    // ms is within 4 s, so playback waits for data. A stop at 60,000 ms makes
                    // resumePlaying reopen the file there. Integer division means a 4,999 ms gap
                    // still counts as 4.
                    long totalTime = mDownloadSize/mBitRate;
                    LogUtil.d(TAG, "onCompletion,the totalTime is >>> "+ totalTime);
                    LogUtil.d(TAG, "onCompletion,the position is >>> "+ mCurrentPosion);
                    // Stopped near the end of the downloaded data: wait for more before resuming
                    if(Math.abs(totalTime - mCurrentPosion)/1000 <= 4) {
                        LogUtil.d(TAG, "wait for data");
                        mWaitData = true;
                        // Snapshot the size so taskProgress can tell when 20 KB more has arrived.
                        mPreviousDownloadSize = mDownloadSize;
                    } else {
                        LogUtil.d(TAG, "resume playing");
                        resumePlaying();
                    }
                }
            }
        }
    };
    
    /**
     * Any player error drops the failed player and creates a fresh, unprepared one with the init
     * flag cleared, so the next start goes back through initStartPlay. Only the server-died case
     * sets a partial wake lock on the new player. The caller's return value is passed back to
     * MediaPlayer.
     */
    MediaPlayer.OnErrorListener mMediaErrorListener = new MediaPlayer.OnErrorListener() {
        
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            boolean result = false;
            switch(what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                mIsInitialized = false;
                // The replacement player has no listeners or data source until resetPlayer runs.
                mCurPlayer.release();
                mCurPlayer = new MediaPlayer();
                mCurPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
                break;
            default:
                mIsInitialized = false;
                mCurPlayer.release();
                mCurPlayer = new MediaPlayer();
                break;
            }
            
            if (mErrorListener != null) 
                result = mErrorListener.onError(what);
            
            return result;
        }
    };
    /**
     * Reports server-died as handled and any other error as not handled; it changes no state.
     */
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            boolean result = false;
            switch(what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                result = true;
                break;
            default:
                break;
            }
            
            return result;
        }
    };
    
    private boolean mIsAutoSave = false;
    /**
     * Cleared in taskStarted and set in taskCompleted; start() checks it before restarting an
     * over-flowrate download.
     */
    private boolean mDownloadFinished = false;
    /**
     * Under the instance lock: stores the song, measures the cache before resetting state, creates
     * the cache directory and file name, then starts a download thread and opens the play log.
     * Playback itself begins later from taskProgress. Example file name: online id 123 with type
     * "128" gives CACHE_PATH2 + "123-128".
     */
    public void startStreamPlayer(BaiduMp3MusicFile baiduMusicFile, String uri, String bitRateType)  {
        synchronized (this) {
            try {
                mSongDetail = baiduMusicFile;
            } catch(Exception e) {
                e.printStackTrace();
            }
            
            // Returns after storing the song but before resetData, so the previous song's playback
            // state is kept.
            if(isEmpty(uri)) {
                if(mErrorListener != null)
                    mErrorListener.onError(StreamPlayer.ERROR_NO_URL);
                return;
            }
            mTotalCacheSize = getTotalCacheSize();
            resetData();
            
            mPlaySongUrl = uri;
            File file;
    
            file = new File(CACHE_PATH2);
            
            // mkdir creates only the last directory level; any failure is reported as
            // ERROR_NO_SPACE.
            if (!file.exists() && !file.mkdir()){
                mErrorListener.onError(ERROR_NO_SPACE);
                return;
            }
            mBitRateType = bitRateType;
            String songName = String.valueOf(mSongDetail.mSongOnlineId) + "-" + mBitRateType;
            
            mFileName = CACHE_PATH2 + songName;
            MusicDownloadTask task = new MusicDownloadTask(
                    uri,  
                    mFileName,
                    mSongDetail.mSongOnlineId,
                    mDownloadListener,
                    mTotalCacheSize,
                    mBitRateType);
            mAliveTask = task;
            // startTask runs before the thread starts, so the task is already marked started when
            // its run begins.
            mAliveTask.startTask();
            new Thread(mAliveTask).start();
            // The log id must exist before the connect and play entries that use it.
            mPlayLogId = mLogController.beginPlayAction(mSongDetail);
            mLogController.beginPlayConnect(mPlayLogId);
            mLogController.beginPlay(mPlayLogId);
            // Reports 0% so the UI shows buffering before the first progress callback.
            if (mBufferingUpdateListener != null) {   
                mBufferingUpdateListener.onBufferingUpdate(0);
            }
        }
    }
    
    /**
     * Opens a new play-log entry for the same song without touching the download or the player.
     */
    public void repeatOnceReBegin() {
        mPlayLogId = mLogController.beginPlayAction(mSongDetail);
        mLogController.beginPlayConnect(mPlayLogId);
        mLogController.beginPlay(mPlayLogId);
    }
    
    /**
     * Detaches the listener after cancelling, so later callbacks from the old thread cannot change
     * this player's state. The player is reset to idle, so it must be prepared again by
     * resetPlayer before playing. Always returns false.
     */
    public boolean stopStreamPlayer() {
        synchronized (this) {
            boolean isEnd = false;
            
            LogUtil.d(TAG, "+++stopStreamPlayer,!!!!:");
            if(mAliveTask != null && mAliveTask.isRunning()) {
                mAliveTask.cancelTask();
                mAliveTask.setListener(null);
            }
            
            try{
                if(mCurPlayer != null) {
                    LogUtil.d(TAG, "stop isPlaying=" + mCurPlayer.isPlaying());
                    mCurPlayer.reset();
                    LogUtil.d(TAG, "reset finished");
                }
            } catch(IllegalStateException e) {
                e.printStackTrace();
            }
            
            resetData();
            return isEnd;
        }
    }
    
    /**
     * After this the MediaPlayer object cannot be prepared again.
     */
    public void release() {
        if(mCurPlayer != null) {
            mCurPlayer.reset();
            mCurPlayer.release();
            mIsInitialized = false;
        }
    }
    
    /**
     * Same connectivity handling as mNetworkListener, but the restart goes through resumeTask.
     */
    public void resposeToNetwork(Intent intent) {
        String action = intent.getAction();
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if(mAliveTask != null && !NetworkHelpers.isNetworkAvailable(mContext)) {
                mAliveTask.cancelTask();
            }
            if(mAliveTask != null && mAliveTask.isCancel() && NetworkHelpers.isNetworkAvailable(mContext)) {
                LogUtil.d(TAG, "begin to connect newwork");
                resumeTask();
            }
        }
    }
    
    public void setIsAutoSave(boolean isAutoSave){
        mIsAutoSave = isAutoSave;
    }
    
    public boolean isBufferComplete(){
        return mDownloadFinished;
    }
    
    /**
     * A player stalled on missing data is reported as playing.
     */
    public boolean isPlaying() {
        return mWaitData ? true : mCurPlayer != null ? mCurPlayer.isPlaying() : false;
    }
    
    /**
     * Returns per-mille, not percent: 1,000,000 of 4,000,000 bytes gives 250. Returns -1 before
     * the player is prepared or before both sizes are known.
     */
    public long downloadProgress() {
        long ret = -1;
        
        if(mIsInitialized) {
            if(mDownloadSize > 0 && mTotalContentSize > 0)
                ret = mDownloadSize * 1000/ mTotalContentSize;
        }
        return ret;
    }
    
    public void setVolume(float vol) {
        mCurPlayer.setVolume(vol, vol);
    }
    
    /**
     * The flag is set even before preparing, so data arriving later will not auto-start playback.
     */
    public void pause(){
    	mPaused = true;
        if(mIsInitialized) {
            if(mCurPlayer != null)
            	mCurPlayer.pause();
            mLogController.endPlay(mPlayLogId);
        }
    }
    
    /**
     * When not prepared, this only tries initStartPlay, which does nothing below 200 KB buffered.
     */
    public void resume(){
    	mPaused = false;
        if(!mIsInitialized) {
        	initStartPlay();
        } else {
            if(mCurPlayer != null) {
                mCurPlayer.start();
                mLogController.beginPlay(mPlayLogId);
            }
        }
    }
    
    /**
     * Prepares the player synchronously from the cache file as it is now, so each call sees all
     * bytes written so far. The stream can be closed right after setDataSource because the player
     * keeps its own reference to the descriptor. Any failure leaves mIsInitialized false.
     */
    public void resetPlayer(){
        if (mCurPlayer != null) {
            try {
                mCurPlayer.reset();
                // prepare() is synchronous, so no prepared callback from MediaPlayer is needed.
                mCurPlayer.setOnPreparedListener(null);
                mCurPlayer.setOnCompletionListener(mMediaCompletionListner);
                mCurPlayer.setOnSeekCompleteListener(mMediaSeekCompleteListner);
                mCurPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mCurPlayer.setOnErrorListener(mMediaErrorListener);
                
                File file = new File(mLocalCached ? mFileName+".cache" : mFileName);
                FileInputStream fis = new FileInputStream(file);
                try {
                    mCurPlayer.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
                mCurPlayer.prepare();
                
                // Example: a partial file reports 120,000 ms and the online duration is 250 s.
                // Since 240,000 < 250,000, the online 250,000 ms is used.
                long duration1 = mCurPlayer.getDuration();
                long duration2 = mSongDetail.mDuration*1000L;
                
                // Trust the player's duration unless it is less than half of the online duration
                mSongDuration = (2*duration1) >= duration2 ? duration1 : duration2;
                // Example: 4,000,000 bytes over 250,000 ms gives 16 bytes per ms.
                mBitRate = mTotalContentSize / mSongDuration;
                LogUtil.d(TAG, "duration: " + mSongDuration + "; bitrate: " + mBitRate);
                mIsInitialized = true;
                
                if (mPreparedListener != null)
                    mPreparedListener.onPrepared();
                // A fresh preparation starts with no pending seek.
                mIsSeek = false;
            } catch (IllegalArgumentException ex) {
                LogUtil.d(TAG, "resetPlayer ex: " + ex.toString());
                mIsInitialized = false;
            } catch (IllegalStateException ex) {
                LogUtil.d(TAG, "resetPlayer ex: " + ex.toString());
                mIsInitialized = false;
            } catch (IOException ex) {
                LogUtil.d(TAG, "resetPlayer ex: " + ex.toString());
                mIsInitialized = false;
            }
        }
    }
    /**
     * When not prepared, this defers to initStartPlay, which calls back into start() once
     * preparation succeeds.
     */
    public void start(){
        LogUtil.d(TAG, "++++start,mIsInitialized;" + mIsInitialized);
        mPaused = false;
        if (!mIsInitialized) {
            initStartPlay();
        } else {
            if (mCurPlayer != null && !mCurPlayer.isPlaying()) {
                mCurPlayer.start();
                LogUtil.d(TAG, "++++start,mPlayLogId;" + mPlayLogId);
            }

            if (!mIsInitialized) {
                mLogController.setTotalTime(mPlayLogId, duration());
            }

            LogUtil.d(TAG, "++++start(),mIsOverFlowrate:" + mIsOverFlowrate
                    + ",mDownloadFinished:" + mDownloadFinished);
            // Restarts a download that stopped on STATUS_OVER_FLOWRATE, then clears the flag so
            // later starts do not spawn more threads.
            if (mIsOverFlowrate && !mDownloadFinished) {
                resumeTask();
                mIsOverFlowrate = false;
            }
        }
    }
    
    /**
     * Takes a target in ms and returns the position actually used. Example: 1,600,000 bytes at 16
     * bytes/ms gives 100,000 ms. A seek to 120,000 returns the current position unchanged, while a
     * seek to 50,000 seeks there and starts playback. Returns -1 if the player cannot be prepared
     * yet.
     */
    public long seek(long whereto) {
        long newPos = -1;
        LogUtil.d(TAG, "+++seek,mIsInitialized is " + mIsInitialized + "  mBitRate is " + mBitRate);
        mPaused = false;
        if (mIsInitialized || initStartPlay()) {
            long totalTime = mDownloadSize / mBitRate;
            LogUtil.d(TAG, "totalTime is " + totalTime);
            LogUtil.d(TAG, "pos is " + whereto);
            // Positions beyond the downloaded data cannot be reached yet
            if (whereto > totalTime) {
                newPos = position();
            } else {
                mSeekPos = whereto;
                mCurPlayer.seekTo((int) mSeekPos);
                mIsSeek = true;
                newPos = whereto;
                // The target is inside buffered data, so any stall wait ends.
                mWaitData = false;
                mSeekComplete = false;
                if(mCurPlayer != null) {
                    mCurPlayer.start();
                }
            }
        }
        return newPos;
    }
    
    /**
     * Priority order: the stored target during resumePlaying, the requested target until the seek
     * completes, the frozen value while waiting for data, and otherwise the live player position.
     * Any exception yields -1.
     */
    public long position(){
        long position = -1;
            try {
                if(mSeeking && mSeekPos != -1) {
                    position = mSeekPos;
                } else {
                    if(mIsSeek && !mSeekComplete) {
                        if(mSeekPos != -1){
                            return mSeekPos;
                        }else if(isInitialized()) {
                            return mCurPlayer.getCurrentPosition();
                        }
                    }
                    if(mWaitData) {
                        position = mCurrentDuration;
                    }else if(isInitialized()) {
                        mCurrentDuration = mCurPlayer.getCurrentPosition();
                        position = mCurrentDuration;
                    }
                }
            }catch(Exception e){}
        return position;
    }
    /**
     * -1 until resetPlayer has prepared the player and chosen mSongDuration.
     */
    public long duration(){
    	return !mIsInitialized ? -1 : 
    	mSongDuration;
    }
    
    /**
     * Returns whether this call claimed the start, even if preparation then failed.
     */
    protected boolean initStartPlay(){
        boolean start = false;
        // Playback starts only once 204,800 bytes are buffered. mIsStarted makes this happen once
        // per song, and mPaused keeps a user pause from being overridden by incoming data. The
        // start is claimed under the lock, so two threads never prepare the player together.
        synchronized (this) {
            start = mDownloadSize >= MINI_MP3_SIZE && !mIsStarted && !mPaused;
            if (start) {
                mIsStarted = true;
            }
        }
        if(start) {
            LogUtil.d(TAG, "++++initStartPlay,mDownloadSize;" + mDownloadSize + ",mPaused:" + mPaused);
            resetPlayer();
            // Preparation failed, so clear the claim and let the next progress callback retry.
            if(!mIsInitialized) {
                mIsStarted = false;
            } else {
                start();
                // Records the size at start as the baseline for the 20 KB stall-resume check.
                mPreviousDownloadSize = mDownloadSize;
                if (mBufferingUpdateListener != null) {
                	mBufferingUpdateListener.onStartPlay();
                }
            }
        }
        return start;
    }
    
    /**
     * Reopens the file so the player sees the newly downloaded length, then seeks back to where
     * completion stopped it. mSeeking makes position() report mSeekPos, when set, during the
     * reopen, and the finally block clears it even on failure.
     */
    private void resumePlaying() {
        synchronized (this) {
           try {
               mSeeking = true;
               resetPlayer();
               mCurPlayer.seekTo(mCurrentPosion);
               mCurPlayer.start();
           }catch(IllegalStateException e) {
               e.printStackTrace();
           }finally {
               mSeeking = false;
           }
        }
    }
    
    /**
     * Copies only when the source exists, the destination is absent and no download item has the
     * same title. It returns true only when a copy was made, and then also signals
     * onBufferComplete.
     */
    protected boolean copyFile(String src, String des, String fileType) throws IOException{
        // Title is the text between the last separator and the last dot: "/music/A-B-C.mp3" gives
        // "A-B-C". With no dot after the separator, substring throws, and the exception propagates
        // to the caller.
        String desTitle = des.substring(des.lastIndexOf(File.separator) + 1, des.lastIndexOf('.'));
        boolean success = false;
        File source = new File(src);
        File desFile = new File(des);
        if(source.exists() && !desFile.exists() && !isInDownloadItems(desTitle)){
           LogUtil.d(TAG, "+++taskCompleted,rename: " + des);
            desFile.createNewFile();
            FileUtils.copyfile(source, desFile);
            mBufferingUpdateListener.onBufferComplete();
            success = true;
        }
        return success;
    }
    
    /**
     * Check to see if there is already a download item existing for
     * the given file title.
     *
     * @param fileTitle the downloaded file's title to check.
     * @return <code>true</code> if there is already a download item
     *         for the given file title; <code>false</code> otherwise
     */
    private boolean isInDownloadItems(String fileTitle) {
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(
                    TingMp3DB.DownloadItemColumns.getContentUri(),
                    new String[] { BaseColumns._ID },
                    "file_name = '" +
                    StringUtils.escapeSql(fileTitle) + "'",
                    null,
                    null);

            // Any matching row means the title is already a download item.
            if (c.getCount() > 0) {
                return true;
            }

            else return false;

        } catch (Exception e) {
            LogUtil.d(TAG, "Exception in isInDownloadItems() : " + e.getMessage());
            // A failed query counts as already present, so copyFile skips the copy.
            return true;
            
        } finally {
            if (c != null) c.close();
        }
    }
    
    /**
     * Does nothing if the destination already exists, so a ".cache" twin is never overwritten.
     */
    protected void copyFile(String src, String des) throws IOException{
        File source = new File(src);
        File desFile = new File(des);
        if(source.exists() && !desFile.exists()){
            desFile.createNewFile();
            FileUtils.copyfile(source, desFile);
        }
    }
    
    /**
     * Deletes only the network file, never the ".cache" twin.
     */
    protected void deleteNetCacheFile() {
        if(!StringUtils.isEmpty(mFileName)) {
            File file = new File(mFileName);
            if(file.exists()){
                file.delete();
            }
        }
    }
    
    /**
     * Each call starts another thread running the same task object.
     */
    private void resumeTask() {
        if (mAliveTask != null) {
            Log.d(TAG, "++++resume(),resumeTask:");
            mAliveTask.resume();
            new Thread(mAliveTask).start();
        }
    }
    
    /**
     * Leaves mDownloadFinished, mLocalCached, mPreviousDownloadSize, mCurrentPosion, mSeekComplete
     * and mSeeking as they were. Also clears the two static values shared across instances.
     */
    private void resetData() {
    	mPaused = false;
        mIsOverFlowrate = false;
        mIsStarted = false;
        mWaitData = false;
        mDownloadSize = -1;
        mTotalContentSize = -1;
        mBitRate = -1;
        mIsInitialized = false;
        mSongDuration = -1;
        mIsSeek = false;
        mSeekPos = -1;
        mPlayId = -1;
        mStartThreadTime = -1;
    }
    
    private boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }
    
    public void setOnPreparedListener(OnPreparedListener pre){
        mPreparedListener = pre;
    }
    
    public void setOnCompletionListener(OnCompletionListener comp){
        mCompletionListener = comp;
    }
    
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener buff){
        mBufferingUpdateListener = buff;
    }
    
    public void setOnErrorListener(OnErrorListener err){
        mErrorListener = err;
    }
    
    public interface OnPreparedListener {
        public void onPrepared();
    }
    
    public interface OnCompletionListener {
        public void onCompletion();
    }
    
    /**
     * onBufferingUpdate receives a percentage of the total size, onBufferComplete fires after a
     * save-folder copy, and onStartPlay fires once the player has been prepared and started.
     */
    public interface OnBufferingUpdateListener {
        public void onBufferingUpdate(int percent);
        public void onBufferComplete();
        public void onStartPlay();
    }
    
    /**
     * When called from mMediaErrorListener, the return value is passed back to MediaPlayer as
     * whether the error was handled.
     */
    public interface OnErrorListener {
        public boolean onError(int err);
    }
    
    public boolean isInitialized(){
        return mIsInitialized;
    }
    
    /**
     * Scan results come back through onScanCompleted on this instance.
     */
    private void scannerMedia(String filePath, String fileType) {
        LogUtil.d(TAG, "+++scannerMedia,filePath == " + filePath + ",fileType" + fileType);
        MediaScanner mediaScanner = new MediaScanner(mContext);
        mediaScanner.setMediaScannerListener(this);
        mediaScanner.scanFile(filePath, fileType);   
    }
    
    /**
     * Tags the scanned file with the song details held in the shared mSongDetail at the moment the
     * scan finishes.
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {
        LocalController lc = new LocalController(mContext);
        String trackname = mSongDetail.mTrackName;
        String artistname = mSongDetail.mArtistName;
        String mAblumName = mSongDetail.mAlbumName;
        lc.mergetMediaToLocalDb(uri, trackname, artistname, mAblumName);
    }
    
    /**
     * Callbacks run on the download thread, so they touch player state from outside the caller's
     * thread.
     */
    TaskListener mDownloadListener = new TaskListener() {
        
        @Override
        public void taskStarted(Task task, boolean cached) {
            mLocalCached = cached;
            mDownloadFinished = false;
            LogUtil.d(TAG, "+++taskstarted");
            mLogController.endPlayConnect(mSongDetail.mId_1, true);
        }
        
        @Override
        public void taskProgress(Task task, long value, long max) {
            // A negative max keeps the last known total.
            if(max >= 0)
                mTotalContentSize = max;
            mDownloadSize = value;
            
            if (mBufferingUpdateListener != null) {   
                    // Example: 512,000 of 4,096,000 bytes gives 12%.
                    mBufferingUpdateListener.onBufferingUpdate((int) (mDownloadSize
                            * 100f / mTotalContentSize));
            }
            // Called on every tick, but it acts only once per song, after 200 KB have arrived.
            initStartPlay();
            
            // Resumes after 20,480 bytes more than the stall snapshot, then clears the wait.
            if(mWaitData && (mDownloadSize - mPreviousDownloadSize) > 20*1024 ) {
                LogUtil.d(TAG, "resume playing");
                resumePlaying();
                mWaitData = false;
            }
        }
        
        @Override
        public void taskCompleted(Task task, Object result) {
            LogUtil.d(TAG, "taskCompleted ---> Enter");
            mDownloadFinished = true;
            
            if(prefer.getOnlineListenStrategy() && !StringUtils.isEmpty(mSavePath) && !mPlayRadioType) {
                String des;
                if(mSavePath.endsWith(File.separator)) {
                    des = mSavePath + mSongDetail.mArtistName + "-" + mSongDetail.mAlbumName + "-" +mSongDetail.mTrackName;
                }else {
                    des = mSavePath + File.separator+mSongDetail.mArtistName + "-" + mSongDetail.mAlbumName + "-" +mSongDetail.mTrackName;
                }
                
                des = des + "." + getSongType(mPlaySongUrl);
                
                try {
                    // The copy is made only when the destination's canonical path lies under the
                    // save folder, so names that resolve elsewhere are skipped.
                    if(isInsideFolder(new File(mSavePath), new File(des))
                            && copyFile(mLocalCached ? mFileName+".cache" : mFileName, des, getSongType(mPlaySongUrl))) {
                        scannerMedia(des, "media/*");
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            } 
            // Always keeps a ".cache" twin, which survives the deleteNetCacheFile call at song
            // end.
            String des = mFileName + ".cache";
            try {
                copyFile(mFileName, des);
            }catch(Exception e) {
                e.printStackTrace();
            }
            
            LogUtil.d(TAG, "taskCompleted ---> Exit");
            LogUtil.d(TAG, "+++taskCompleted!!!!");
        }
        
        @Override
        public void taskFailed(Task task, Throwable ex) {
            deleteNetCacheFile();
            LogUtil.d(TAG, "+++taskFailed");
            ex.printStackTrace();
        }
        
        @Override
        public void taskCancelled(Task task, Object result) {
            LogUtil.d(TAG, "+++taskCancelled");
        }
        
        @Override
        public void handleError(int error) {
            LogUtil.d(TAG, "++handle Error,error:" + error);
            Log.e("StreamDebug", "handle Error,error:" + error);
            mLogController.endPlayConnect(mSongDetail.mId_1, false);
            switch (error) {
            case StreamPlayer.STATUS_OVER_FLOWRATE:
                mIsOverFlowrate = true;

                if (mErrorListener != null) {
                    mErrorListener.onError(error);
                }

                break;

            case StreamPlayer.ERROR_NO_SPACE:
                mIsInitialized = false;
                if (mCurPlayer != null && isInitialized()) {
                    mCurPlayer.release();
                }

                if (mErrorListener != null) {
                    mErrorListener.onError(error);
                }

                break;

            case StreamPlayer.STATUS_FORBIDDEN:
            case StreamPlayer.STATUS_UNAVAILABLE:
            case StreamPlayer.STATUS_INTERNAL:
            case StreamPlayer.STATUS_HTTP_DATA_ERROR:
            case StreamPlayer.STATUS_PARTIAL:

                if (mErrorListener != null) {
                    mErrorListener.onError(error);
                }

                break;
            default:
                break;
            }
        }
    };

    /**
     * The trailing separator stops "/sdcard/music2/x" from matching base "/sdcard/music/".
     */
    private boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Strips any query string, then takes the text after the last dot: ".../song.mp3?x=1" gives
     * "mp3".
     */
    private String getSongType(String songUrl) {
        String songTyp = null;
        int pos = songUrl.lastIndexOf("?");
        if (pos >= 0)
            songTyp = songUrl.substring(0, pos);
        else songTyp = songUrl;

        try {
            pos = songTyp.lastIndexOf(".");
            songTyp = songTyp.substring(pos + 1);
        } catch (Exception e) {
            e.printStackTrace();
            songTyp = "mp3";
        }
        return songTyp;
    }

    /**
     * Returns 0 when the folder size cannot be read.
     */
    public long getTotalCacheSize() {
        File temp = null;
        long totalCacheSize = 0;
        try {
            temp = new File(CACHE_PATH2);
            totalCacheSize = FileUtils.getFolderSize(temp);
        }catch (Exception ex) {
        	LogUtil.d(TAG, "+++getAudioFolders,exception:" + ex);
        }
		return totalCacheSize;
    	
    }
    
    /**
     * Type 5 sets the flag that skips the save-folder copy in taskCompleted; any other value
     * clears it.
     */
    public void setPlayType(int type){
         if(type == 5){
             mPlayRadioType = true;
         }else {
             mPlayRadioType = false;
         }
    }
}
