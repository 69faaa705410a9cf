/*
 * Queues song downloads and runs each on a one-thread ThreadPoolExecutor. Public calls only post
 * messages to a private HandlerThread, whose handleMessage runs the add, pause, resume, delete,
 * pause-all, restore and quit steps one at a time. Each DownloadRunnable reports to three internal
 * listeners. These update the in-memory DownloadInfo map and the download rows through the content
 * resolver, record timings with LogController, then pass each event on to registered listeners. On
 * success the ".part" file is renamed, media-scanned and merged into the local library, and its
 * download row is deleted. Song ids key mTaskMap, mFileMap and mDownloadList, which tie these
 * steps together.
 */
package com.ixderex.mp3.qianqian.android.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.Toast;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadRunnable.DownloadErrorListener;
import com.ixderex.mp3.qianqian.android.download.DownloadRunnable.DownloadProgressListener;
import com.ixderex.mp3.qianqian.android.download.DownloadRunnable.DownloadStatusListener;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MediaScanner;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadController2 implements Handler.Callback {

    private static final String TAG = "DownloadController2";

    /**
     * Downloads are written to "<name>.mp3.part" and renamed to "<name>.mp3" only after the task
     * reports success.
     */
    private static final String EXT_MP3 = ".mp3";
    private static final String EXT_TEMP = ".part";

	/**
	 * Core and maximum pool sizes are both one, so queued downloads run one at a time in the order
	 * they were handed to the executor.
	 */
	public static final int MAX_DOWNLOAD_THREADS = 1;
	private static final int KEEP_ALIVE_TIME = 10;

    /**
     * Message codes read by handleMessage; each must stay distinct, since msg.what alone picks the
     * branch.
     */
    private static final int MESSAGE_TYPE_ADD = 0;
    private static final int MESSAGE_TYPE_QUIT = 1;
    private static final int MESSAGE_TYPE_DELETE = 2;
    private static final int MESSAGE_TYPE_PAUSE = 3;
    private static final int MESSAGE_TYPE_PAUSE_ALL = 4;
    private static final int MESSAGE_TYPE_RESUME = 5;
    private static final int MESSAGE_TYPE_CHECK_ALL = 6;

    private boolean isInited = false;

    /**
     * Public and static, so it can be read without the instance. scanFile sets it to true, and
     * only a scan callback whose path matches an mFileMap entry sets it back to false.
     */
    public static boolean isScaning = false;

	private static DownloadController2 mInstance;

	private ThreadPoolExecutor mThreadPoolExecutor;
	/**
	 * An unbounded queue; with a fixed pool of one, extra tasks wait here instead of being
	 * rejected.
	 */
	private BlockingQueue<Runnable> mDownloadTasks = new LinkedBlockingQueue<Runnable>();

	/**
	 * Song id to its runnable, so pause, resume and delete can reach a task. Pausing keeps the
	 * entry so resume can rerun the same object. It is removed on completion or delete and cleared
	 * on quit.
	 */
	private Map<Long, DownloadRunnable> mTaskMap = Collections.synchronizedMap(new HashMap<Long, DownloadRunnable>());
	/**
	 * Song id to the file being fetched; mPath holds the ".part" path until renameFile changes it.
	 * The scan callback and removeFile find files here.
	 */
	private HashMap<Long, BaiduMp3MusicFile> mFileMap = new HashMap<Long, BaiduMp3MusicFile>();
	/**
	 * Song id to the entry shown by getDownloadList. Iterating a synchronizedMap requires holding
	 * its lock, which is why loops over it sit in synchronized (mDownloadList) blocks.
	 */
	private Map<Long, DownloadInfo> mDownloadList = Collections.synchronizedMap(new HashMap<Long, DownloadInfo>());
	private CopyOnWriteArrayList<DownloadProgressListener> mDownloadProgressListeners = new CopyOnWriteArrayList<DownloadRunnable.DownloadProgressListener>();
	private CopyOnWriteArrayList<DownloadStatusListener> mDownloadStatusListeners = new CopyOnWriteArrayList<DownloadRunnable.DownloadStatusListener>();
	private CopyOnWriteArrayList<DownloadErrorListener> mDownloadErrorListeners = new CopyOnWriteArrayList<DownloadRunnable.DownloadErrorListener>();

	private ControllerThread mControllerThread;
	private Handler mControllerHandler;

	private Context mContext;
	private LogController mLogController;
	private PreferencesController mSp;

	/**
	 * The looper starts first, so mControllerHandler exists before any public method can post to
	 * it.
	 */
	private DownloadController2(Context context) {

		startLooper();

		mContext = context;
		mLogController = LogController.createInstance(mContext);
		mSp = PreferencesController.getPreferences(mContext);

		mThreadPoolExecutor = new ThreadPoolExecutor(MAX_DOWNLOAD_THREADS,
				MAX_DOWNLOAD_THREADS, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
				mDownloadTasks);
	}

	/**
	 * Given to every task by createDownloadRunnable. It stores the byte counts on the in-memory
	 * entry so getDownloadList shows progress, then forwards the same values. If the entry was
	 * already removed (completed, deleted or quit), only outside listeners hear of it.
	 */
	private DownloadProgressListener mProgressListener = new DownloadProgressListener() {
		@Override
		public void onProgressUpdate(long songid, long download_size,
				long total_size) {

			LogUtil.d(TAG, "[progress update]song id: " + songid
					+ ", download size: " + download_size + ", total size: "
					+ total_size);
			DownloadInfo info = mDownloadList.get(songid);
			if (null != info) {
				info.mCurrentBytes = download_size;
				info.mTotalBytes = total_size;
			}

			for (DownloadProgressListener listener : mDownloadProgressListeners) {
				listener.onProgressUpdate(songid, download_size, total_size);
			}
		}
	};

	/**
	 * Order: db row, then in-memory status, then logging for the given status, then outside
	 * listeners. info is read before onComplete removes it from mDownloadList, so the success
	 * branch can still end and send the log for it.
	 */
	private DownloadStatusListener mStatusListener = new DownloadStatusListener() {	
		@Override
		public void onStatusUpdate(BaiduMp3MusicFile bmmf, int status) {

			LogUtil.d(TAG, "[status update]id: " + bmmf.mId_1 + ", status: " + status);
			updateDownloadInfoInDb(bmmf.mId_1, status);
			DownloadInfo info = mDownloadList.get(bmmf.mId_1);
			if(info != null){
				info.mStatus = status;
			}
			if (status == TingMp3DB.DownloadItemColumns.STATUS_SUCCESS) {
				onComplete(bmmf);
				if (info != null) {
					mLogController.endDlAction(info.mSongId, true);
					mLogController.sendDlLog(info.mSongId);
				}
			}
			// RUNNING opens both the action and the connect timing; READING closes the connect
			// timing as successful. The action is closed by the success branch above or by
			// mErrorListener.
			if (status == TingMp3DB.DownloadItemColumns.STATUS_RUNNING && null != info) {
				mLogController.beginDlAction(info);
				mLogController.beginDlConnect(info.mSongId);
			}
			if (status == TingMp3DB.DownloadItemColumns.STATUS_READING && null != info) {
				mLogController.endDlConnect(info.mSongId, true);
			}
			for (DownloadStatusListener listener : mDownloadStatusListeners) {
				listener.onStatusUpdate(bmmf, status);
			}
		}
	};

	/**
	 * Writes status 400 to the row and the in-memory entry. The connect step is logged as failed
	 * only for HTTP errors; other errors count the connection as made and the action as failed.
	 * The entry stays in mDownloadList and mTaskMap, so it shows in the failed group and can be
	 * resumed.
	 */
	private DownloadErrorListener mErrorListener = new DownloadErrorListener() {
		@Override
		public void onError(long songid, int error) {
			LogUtil.d(TAG, "[error]id: " + songid + ", error: "
					+ error);
			updateDownloadInfoInDb(songid, 400);

			DownloadInfo info = mDownloadList.get(songid);
			if(info != null){
				info.mStatus = 400;
				if (DownloadHelper.isStatusHttpError(error)) {
					mLogController.endDlConnect(info.mSongId, false);
				} else {
					mLogController.endDlConnect(info.mSongId, true);
				}
				mLogController.endDlAction(info.mSongId, false);
				mLogController.sendDlLog(info.mSongId);
			}
			for (DownloadErrorListener listener : mDownloadErrorListeners) {
				listener.onError(songid, error);
			}
		}
	};

	/**
	 * The rename must come before the scan, because the scan callback finds the song by comparing
	 * the scanned path with mPath. The mFileMap entry is left for that callback to remove.
	 */
	private void onComplete(BaiduMp3MusicFile bmmf) {

		LogUtil.d(TAG, "download complete: " + bmmf.mId_1);
		
		renameFile(bmmf);

		scanFile(bmmf);
		
		mTaskMap.remove(bmmf.mId_1);
		synchronized (mDownloadList) {
			mDownloadList.remove(bmmf.mId_1);
		}
	}

	/**
	 * Strips the last ".part", e.g. "dir/A.mp3.part" becomes "dir/A.mp3". mPath is set to the new
	 * name, and scanFile and the path lookup use it. Paths without the suffix are left unchanged.
	 */
	private void renameFile(BaiduMp3MusicFile bmmf) {

		String tempfilepath = bmmf.mPath;

		if (tempfilepath.endsWith(EXT_TEMP)) {
			String filepath = tempfilepath.substring(0,
					tempfilepath.lastIndexOf(EXT_TEMP));
			File f = new File(tempfilepath);
			f.renameTo(new File(filepath));

			bmmf.mPath = filepath;
		}		
	}

	/**
	 * The listener runs when the scanner reports back. It deletes the download row, merges the
	 * file into the local library with track, artist and album, and drops the mFileMap entry.
	 */
	private void scanFile(BaiduMp3MusicFile bmmf) {

		LogUtil.d(TAG, "begin scan: "+bmmf.mPath);
		isScaning = true;
		
		final MediaScanner mediaScanner = new MediaScanner(mContext);
		mediaScanner
				.setMediaScannerListener(new MediaScanner.MediaScannerListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {

						// This local bmmf hides the method's parameter of the same name. It is
						// found by the path the scanner reports.
						BaiduMp3MusicFile bmmf = getBaiduMp3MusicFileByPath(path);

						if (null != bmmf) {
							
							removeDbRecord(bmmf.mId_1);
							
							LocalController lc = new LocalController(mContext);
							Uri newUri = lc.mergetMediaToLocalDb(uri,
									bmmf.mTrackName, bmmf.mArtistName,
									bmmf.mAlbumName);
							
							mFileMap.remove(bmmf.mId_1);
							
							LogUtil.d(TAG, "end scan: "+bmmf.mPath+", "+(newUri != null));
							isScaning = false;
						}
					}
				});
		mediaScanner.scanFile(bmmf.mPath, "media/*");
		
		// Only positive ids are marked; the row is matched on song_id.
		if(bmmf.mId_1 > 0){
			// If the scan callback has already deleted the row, this update matches nothing.
			ContentValues values = new ContentValues();
			values.put("scanned", 1);
            long mId_1 = bmmf.mId_1;
            mContext.getContentResolver().update(TingMp3DB.DownloadItemColumns
					.getContentUri(), values, "song_id = " + mId_1, null);
		}
	}

	/**
	 * Linear search with exact string equality, returning the first match or null. The scanner's
	 * path must equal mPath character for character.
	 */
	private BaiduMp3MusicFile getBaiduMp3MusicFileByPath(String path) {

		Collection<BaiduMp3MusicFile> files = mFileMap.values();
		
		for (BaiduMp3MusicFile bmmf : files) {
			if (bmmf.mPath.equals(path)) {
				return bmmf;
			}
		}

		return null;
	}

	/**
	 * Listeners are kept in a copy-on-write list, so a callback loop on a download thread goes
	 * through the listeners as they were when it began: adding one twice makes it called twice,
	 * and remove drops one occurrence.
	 */
	public void addProgressListener(DownloadProgressListener listener) {

		if (mDownloadProgressListeners != null) {
			mDownloadProgressListeners.add(listener);
		}
	}

	public void removeProgressListener(DownloadProgressListener listener) {

		if (mDownloadProgressListeners != null) {
			mDownloadProgressListeners.remove(listener);
		}
	}

	public void addStatusListener(DownloadStatusListener listener) {
		
		if (mDownloadStatusListeners != null) {
			mDownloadStatusListeners.add(listener);
		}
	}

	public void removeStatusListener(DownloadStatusListener listener) {
		
		if (mDownloadStatusListeners != null) {
			mDownloadStatusListeners.remove(listener);
		}
	}

	public void addErrorListener(DownloadErrorListener listener) {
		
		if (mDownloadErrorListeners != null) {
			mDownloadErrorListeners.add(listener);
		}
	}

	public void removeErrorListener(DownloadErrorListener listener) {
		
		if (mDownloadErrorListeners != null) {
			mDownloadErrorListeners.remove(listener);
		}
	}

	/**
	 * Returns at once; the work happens later on the controller thread. arg1 of 0 makes
	 * handleMessage use a bit rate of 128.
	 */
	public void insertToDownloadList(BaiduMp3MusicFile bmmf) {	
        Message msg = Message.obtain(mControllerHandler, MESSAGE_TYPE_ADD, 0, 0, bmmf);
        mControllerHandler.sendMessage(msg);
	}

	/**
	 * A bitRate of 0 is treated the same as the one-argument form and becomes 128.
	 */
	public void insertToDownloadList(BaiduMp3MusicFile bmmf, int bitRate) {	
        Message msg = Message.obtain(mControllerHandler, MESSAGE_TYPE_ADD, bitRate, 0, bmmf);
        mControllerHandler.sendMessage(msg);
	}
	
	public void deleteFromDownloadList(long songid) {
	    // Message.obj takes an Object, so the id is boxed here and unboxed by handleMessage.
	    Message msg = Message.obtain(mControllerHandler, MESSAGE_TYPE_DELETE, 0, 0, Long.valueOf(songid));
        mControllerHandler.sendMessage(msg);
	}

	public void pauseFromDownloadList(long songid) {
	    Message msg = Message.obtain(mControllerHandler, MESSAGE_TYPE_PAUSE, 0, 0, Long.valueOf(songid));
        mControllerHandler.sendMessage(msg);
	}

	public void pauseAllDownload() {
	    mControllerHandler.sendEmptyMessage(MESSAGE_TYPE_PAUSE_ALL);
	}

	public void resumeFromDownloadList(long songid) {
	    Message msg = Message.obtain(mControllerHandler, MESSAGE_TYPE_RESUME, 0, 0, Long.valueOf(songid));
        mControllerHandler.sendMessage(msg);
	}
	
	/**
	 * Triggers restoreAllDownload on the controller thread. Nothing is reloaded unless the
	 * in-memory list is empty.
	 */
	public void checkDownloadList() {
	    mControllerHandler.sendEmptyMessage(MESSAGE_TYPE_CHECK_ALL);
	}
	
	/**
	 * Tasks start only when loadDownloadList has just filled an empty list from the db. The lock
	 * is held while each startDownload queries the provider and queues its task.
	 */
	private void restoreAllDownload() {	    
	    if (loadDownloadList()) {	       
	        synchronized (mDownloadList) {
	            for(DownloadInfo info : mDownloadList.values()){
                    startDownload(info);
                }
	        }
	    }
	}
	
	/**
	 * checkItemExist returning 0 (a success row whose file is on disk) only shows a toast; 1 or -1
	 * restarts the download. mBitRate must hold a decimal integer, or parseInt throws
	 * NumberFormatException.
	 */
	private void startDownload(DownloadInfo info) {
	    
	    LogUtil.d(TAG, "startDownload: " + info.mSongId);
        String filename = generateFileName(info.mArtist, info.mAlbum, info.mTrackTitle);
        String temppath = generateFullPath(filename) + EXT_TEMP;
        
        int result = checkItemExist(info.mSongId);
        if (result == 0) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(mContext, mContext.getString(R.string.already_downloaded, info.mTrackTitle), 0).show();
        } else {
            // The runnable's path comes from artist, album and title, while mPath comes from the
            // stored file_name. They match because insertDownloadIntoDb stored the name
            // generateFileName built from the same values.
            BaiduMp3MusicFile file = createBaiduMp3MusicFile(info);
            mFileMap.put(info.mSongId, file);
            DownloadRunnable task = createDownloadRunnable(file, temppath, Integer.parseInt(info.mBitRate));
            startTask(info.mSongId, task);
        }       
	}
	
	/**
	 * Rebuilds the file object from a stored entry. mPath is the ".part" path, so renameFile and
	 * removeFile act on the partial file.
	 */
	private BaiduMp3MusicFile createBaiduMp3MusicFile(DownloadInfo info) {
	    
	    BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
        bmmf.mId_1 = info.mSongId;
        bmmf.mTrackName = info.mTrackTitle;
        bmmf.mArtistName = info.mArtist;
        bmmf.mAlbumName = info.mAlbum;
        bmmf.mSingerImage = info.mSingerImg;
        bmmf.mAlbumImage = info.mAlbumImg;
        bmmf.mFrom = info.mFrom;
        bmmf.mPath = generateFullPath(info.mFileName) + EXT_TEMP;
        
        return bmmf;
	}
	
	/**
	 * Cancels the runnable but keeps it in mTaskMap for resumeDownload. The row gets the canceled
	 * status and control 2 even when no task exists for the id.
	 */
	private void pauseDownload(long songid) {
		
	    LogUtil.d(TAG, "pause download: " + songid);
		
		DownloadRunnable task = mTaskMap.get(songid);
		if (task != null){
			task.cancel();
		}
		updateDownloadInfoInDb(songid, TingMp3DB.DownloadItemColumns.STATUS_CANCELED);
		DownloadInfo info = mDownloadList.get(songid);
		if(info != null){
			info.mStatus = TingMp3DB.DownloadItemColumns.STATUS_CANCELED;
		}
		mLogController.pauseDlAction(songid);
	}

	/**
	 * pauseDownload changes only each entry's status and removes nothing, so this loop does not
	 * change the map's contents.
	 */
	private void pauseAll() {
		
	    for(DownloadInfo info : mDownloadList.values()){
	        pauseDownload(info.mSongId);
        }
	}

	/**
	 * If storage or network is unavailable, a toast is shown and nothing changes. Otherwise the
	 * row and in-memory entry become RUNNING whether or not a task was found in mTaskMap.
	 */
	private void resumeDownload(long songid) {

		LogUtil.d(TAG, "resume download: " + songid);
		
		if (!checkSdCard() || !checkNetwork()) {
			return;
		}

		DownloadRunnable task = mTaskMap.get(songid);
		if (task != null) {
			// The same runnable object is handed to the executor again after restart is called on
			// it.
			task.restart();
			mThreadPoolExecutor.execute(task);
		}

		updateDownloadInfoInDb(songid, TingMp3DB.DownloadItemColumns.STATUS_RUNNING);
		DownloadInfo info = mDownloadList.get(songid);
		if(info != null){
			info.mStatus = TingMp3DB.DownloadItemColumns.STATUS_RUNNING;
			mLogController.resumeDlAction(info.mSongId);
		}
	}
	
	public void quit() {
	    mControllerHandler.sendEmptyMessage(MESSAGE_TYPE_QUIT); 
	}
	
	/**
	 * The mTaskMap lock is held while walking keySet, as a synchronizedMap requires. Only
	 * mDownloadList is changed inside the loop, and mTaskMap is cleared afterwards. Db rows are
	 * kept, so checkDownloadList can reload them.
	 */
	private void stopAllThread() {

	    synchronized (mTaskMap) {
            for (long key : mTaskMap.keySet()) {
                DownloadRunnable value = mTaskMap.get(key);
                if (value != null) {
                    value.cancel();
                }
                mDownloadList.remove(key);
            }

            mTaskMap.clear();
        }
	}
	
	/**
	 * The thread must be started before getHandler, because HandlerThread.getLooper waits for a
	 * started thread's looper and returns null for one that was never started.
	 */
	private void startLooper() {
        mControllerThread = new ControllerThread("DownloadController2");
        mControllerThread.start();
        mControllerHandler = mControllerThread.getHandler(this);
    }
	
	/**
	 * Runs on the controller thread, so the steps below never overlap each other and run in the
	 * order they were posted. Returning true marks the message handled.
	 */
	@Override
    public boolean handleMessage(Message msg) {
	    
	    switch (msg.what) {
            case MESSAGE_TYPE_ADD:
                if (msg.arg1 == 0) {
                    checkAndInsertDLItem((BaiduMp3MusicFile) msg.obj, 128);
                } else {
                    checkAndInsertDLItem((BaiduMp3MusicFile) msg.obj, msg.arg1);
                }
                break;
            case MESSAGE_TYPE_QUIT:
                stopAllThread();
                break;
            case MESSAGE_TYPE_RESUME:
                resumeDownload((Long) msg.obj);
                break;
            case MESSAGE_TYPE_PAUSE:
                pauseDownload((Long) msg.obj);
                break;
            case MESSAGE_TYPE_PAUSE_ALL:
                pauseAll();
                break;
            case MESSAGE_TYPE_DELETE:
                deleteDownloadTask((Long) msg.obj);
                break;
            case MESSAGE_TYPE_CHECK_ALL:
                restoreAllDownload();
                break;
            default:
                break;
        }	    
	    
        return true;
    }

	/**
	 * Synchronized lazy creation; the context is used only by the first call, and later arguments
	 * are ignored.
	 */
	public static synchronized DownloadController2 getInstance(Context context) {

		if (null == mInstance) {
			mInstance = new DownloadController2(context);
		}
		return mInstance;
	}
	
	/**
	 * Negative ids are ignored; preCheck never admits them. The task is cancelled before its file
	 * is deleted. removeFile still finds the path because the mFileMap entry is not removed here.
	 */
	private void deleteDownloadTask(long songid) {
	    
	    LogUtil.d(TAG, "delete download: " + songid);
	    if (songid < 0) {
            return;
        }
	    
	    DownloadRunnable task = mTaskMap.get(songid);
        if (task != null) {
            task.cancel();
            mTaskMap.remove(songid);
        }
        
        synchronized (mDownloadList) {
            mDownloadList.remove(songid);
        }
        
        removeFile(songid);
        
        removeDbRecord(songid);
	}

	/**
	 * Without an mFileMap entry for songid (a finished download is dropped from it by its scan)
	 * there is no partial file to delete.
	 */
	private void removeFile(long songid) {

		// A finished download has left mFileMap through its scan callback, so its final file is
		// not touched here.
		BaiduMp3MusicFile bmmf = mFileMap.get(songid);
		if (null == bmmf) {
			return;
		}
		File file = new File(bmmf.mPath);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Deletes every row with this song_id; the id is appended as a bare number.
	 */
	private void removeDbRecord(long songid) {

		String where = "song_id=" + songid;
		mContext.getContentResolver().delete(TingMp3DB.DownloadItemColumns.getContentUri(), where, null);
	}
	
	/**
	 * Guards run in order: preCheck, final file already on disk, a playing song with the
	 * online-listen preference on and a ".part" file present, then checkItemExist. Only a result
	 * of -1 reaches the insert.
	 */
	private void checkAndInsertDLItem(BaiduMp3MusicFile bmmf, int bitRate) {

		LogUtil.d(TAG, "check");
		
		if (!preCheck(bmmf)) {
			return;
		}
		
		String filename = generateFileName(bmmf.mArtistName, bmmf.mAlbumName,
				bmmf.mTrackName);
		String fullpath = generateFullPath(filename);
		String temppath = fullpath + EXT_TEMP;

		LogUtil.d(TAG, "file: " + fullpath);
		File file = new File(fullpath);
		if (file.exists()) {
			Toast.makeText(mContext, mContext.getString(R.string.already_downloaded, bmmf.mTrackName), Toast.LENGTH_SHORT).show();
			return;
		}
		
		File tempfile = new File(temppath);
		if (MusicUtils.isPlaying(bmmf.mIdInMusicInfo) && null != mSp && mSp.getOnlineListenStrategy() 
				&& tempfile.exists()) {
			Toast.makeText(mContext, "边听边存模式，无需下载，自动缓存~", Toast.LENGTH_SHORT).show();
			return;
		}

		// 0 means a success row whose file exists; 1 means a row that is pending, running or
		// failed. -1 means no usable row, including a success row whose file is gone, so a removed
		// song can be fetched again.
		int result = checkItemExist(bmmf.mId_1);

		if (result == 0) {
			Toast.makeText(mContext, mContext.getString(R.string.already_downloaded, bmmf.mTrackName), 0).show();
			return;
		} else if (result == 1) {
			Toast.makeText(mContext, "'" + bmmf.mTrackName + "'已存在下载队列中",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		LogUtil.d(TAG, "insert into db");
		Uri rowUri = insertDownloadIntoDb(bmmf, filename);
        if (null == rowUri) {
            Toast.makeText(mContext, "未能添加到下载队列，请重试",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The new row's _id becomes the DownloadInfo's first field; maps are still keyed by song
        // id.
        long id = ContentUris.parseId(rowUri);

            long now = System.currentTimeMillis();
            // Arguments follow the column order read in getDownloadInfo. They mirror the inserted
            // row: spaces in image URLs encoded as %20, visibility 1, control 0, pending status,
            // zero byte counts, not scanned.
            DownloadInfo info = new DownloadInfo((int) id, "", "",
                    bmmf.mTrackName, bmmf.mArtistName,
                    bmmf.mAlbumName, StringUtils.replace(bmmf.mSingerImage, " ", "%20"),
                    StringUtils.replace(bmmf.mAlbumImage, " ", "%20"), "", DownloadHelper.DEFAULT_DL_SUBDIR,
                    filename, generateFullPath(filename), "", now, now, 1,
                    0, TingMp3DB.DownloadItemColumns.STATUS_PENDING, 0, 0, false, bmmf.mId_1, bmmf.mFrom);

            Toast.makeText(mContext, R.string.add_to_download, Toast.LENGTH_SHORT).show();
            
            LogUtil.d(TAG, "start download: " + bmmf.mId_1);
            
            // Set before the file is stored in mFileMap, so renameFile sees the ".part" suffix and
            // removeFile deletes the partial file.
            bmmf.mPath = temppath;
            mFileMap.put(bmmf.mId_1, bmmf);
            
            synchronized (mDownloadList) {
                mDownloadList.put(bmmf.mId_1, info);
            }
            DownloadRunnable task = createDownloadRunnable(bmmf, temppath, bitRate);          
            startTask(bmmf.mId_1, task);
	}
	
	private DownloadRunnable createDownloadRunnable(BaiduMp3MusicFile bmmf, String file, int bitRate) {
	    
	    DownloadRunnable task = new DownloadRunnable(mContext, bmmf, file, bitRate);
        task.setProgressListener(mProgressListener);
        task.setErrorListener(mErrorListener);
        task.setStatusListener(mStatusListener);
        
        return task;
	}
	
	/**
	 * The task is mapped before execute, so pause or delete can find it while it still waits in
	 * the queue. A second task for the same id replaces the mapping.
	 */
	private void startTask(long id, DownloadRunnable task) {
        
	    mTaskMap.put(id, task);
        mThreadPoolExecutor.execute(task);
	}
	 
	/**
	 * Each failing check shows one toast. && stops at the first false, so the network is not
	 * checked, and no network toast appears, when storage is unavailable. An id of 0 passes.
	 */
	private boolean preCheck(BaiduMp3MusicFile bmmf) {
	    
	    boolean retrunFlag = false;
	    if(null == bmmf){
            Toast.makeText(mContext, "歌曲链接为空，无法下载", Toast.LENGTH_SHORT).show();
		} else if (bmmf.mId_1 < 0){
            Toast.makeText(mContext, "歌曲信息有误，无法下载", Toast.LENGTH_SHORT).show();
		} else if ("3".equals(bmmf.mSongCopyType)){
			Toast.makeText(mContext, "很抱歉，该歌曲不能下载", Toast.LENGTH_SHORT).show();
		} else if (checkSdCard() && checkNetwork()) {
            retrunFlag = true;
        }
	    
	    return retrunFlag;
	}
	
	private boolean checkNetwork() {
	    if (!NetworkHelpers.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "网络未能成功连接,在线功能无法使用", Toast.LENGTH_SHORT).show();
            return false;
        }
	    
	    return true;
	}
	
	/**
	 * Shared, unmounted and removed storage are rejected with a toast; any other state passes.
	 */
	private boolean checkSdCard() {
	    
	    boolean retrunFlag = false;
	    String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_SHARED) || status.equals(Environment.MEDIA_UNMOUNTED))
            Toast.makeText(mContext, "很抱歉，SDCARD不可用", Toast.LENGTH_SHORT).show();
        else if (status.equals(Environment.MEDIA_REMOVED)) {
            Toast.makeText(mContext, "很抱歉，SDCARD已移除", Toast.LENGTH_SHORT).show();            
        } else {
            retrunFlag = true;
        }
        
        return retrunFlag;
	}

	/**
	 * Strips every "?" from MusicUtils.buildSongName. The add path, startDownload and
	 * checkItemExist all build names here, so they agree only while this stays the same.
	 */
	private String generateFileName(String artist, String album,
			String trackTitle) {

		String fileName = MusicUtils
				.buildSongName(artist, album, trackTitle).replace("?", "");

		return fileName;
	}

	/**
	 * E.g. "X" becomes DEFAULT_DL_SUBDIR + "/X.mp3"; callers append ".part" for the temp path.
	 */
	private String generateFullPath(String filename) {

		return DownloadHelper.DEFAULT_DL_SUBDIR + File.separator + filename
				+ EXT_MP3;
	}

	/**
	 * Stores the file name without its extension and the subdirectory separately. The caller
	 * treats a null Uri as a failed insert.
	 */
	private Uri insertDownloadIntoDb(BaiduMp3MusicFile bmmf, String filename) {

		long now = System.currentTimeMillis();

		ContentValues values = new ContentValues();

		values.put("album", bmmf.mAlbumName);
		values.put("album_img", StringUtils.replace(bmmf.mAlbumImage, " ", "%20"));
		values.put("artist", bmmf.mArtistName);

		values.put("singer_img", StringUtils.replace(bmmf.mSingerImage, " ", "%20"));
		values.put("track_title", bmmf.mTrackName);

		values.put("save_path",
				DownloadHelper.DEFAULT_DL_SUBDIR);
		values.put("file_name", filename);
		values.put("added_time", now);
		values.put("last_mod", now);
		values.put("status", TingMp3DB.DownloadItemColumns.STATUS_PENDING);
		values.put("visibility", 1);
		values.put("song_id", bmmf.mId_1);
		values.put("song_from", bmmf.mFrom);

		Uri rowUri = mContext.getContentResolver().insert(
				TingMp3DB.DownloadItemColumns.getContentUri(), values);
		
		return rowUri;
	}

	/**
	 * Only the first matching row is read. -1 is also returned when its status is neither
	 * success-with-file, informational nor error.
	 */
	private int checkItemExist(long songid) {

		StringBuilder where = new StringBuilder();
		where.append("song_id");
		where.append(" = ");
		where.append("'").append(songid).append("'");

		String[] cols = {
				"_id",
				"song_id",
				"artist",
				"album",
				"track_title",
				"status" };

		Cursor c = mContext.getContentResolver().query(TingMp3DB.DownloadItemColumns.getContentUri(), 
				cols, where.toString(), null, null);
		
		if(c != null){
			c.moveToFirst();
		}

		int result = -1;

		if (c.getCount() > 0) {

			int status = c
					.getInt(c
							.getColumnIndexOrThrow("status"));
			if (DownloadHelper.isStatusSuccess(status)) {

				String artist = c
						.getString(c
								.getColumnIndexOrThrow("artist"));
				String album = c
						.getString(c
								.getColumnIndexOrThrow("album"));
				String track_name = c
						.getString(c
								.getColumnIndexOrThrow("track_title"));
				// The path is rebuilt from stored artist, album and title, so it matches only if
				// generateFileName gives the same name it gave at insert time.
				String fullName = generateFullPath(generateFileName(artist,
						album, track_name));

				File file = new File(fullName);
				if (file.exists()) {
					result = 0;
				}
			} else if (DownloadHelper.isStatusInformational(status)) {
				result = 1;
			} else if (DownloadHelper.isStatusError(status)) {
				result = 1;
			}
		}
		c.close();

		return result;
	}
	
	/**
	 * Only 200, 192, 201 and 400 put values; 201 also sets control to 2. Any other status (301)
	 * gives empty values, for which the provider changes nothing. The row is matched on song_id.
	 */
	private void updateDownloadInfoInDb(long songid, int status) {
		
		long time = System.currentTimeMillis();
		
		ContentValues cv = new ContentValues();
		if (status == TingMp3DB.DownloadItemColumns.STATUS_SUCCESS) {
			cv.put("status",
					TingMp3DB.DownloadItemColumns.STATUS_SUCCESS);
			cv.put("last_mod", time);
		} else if (status == TingMp3DB.DownloadItemColumns.STATUS_RUNNING) {
			cv.put("status", TingMp3DB.DownloadItemColumns.STATUS_RUNNING);
			cv.put("last_mod", time);
		} else if (status == TingMp3DB.DownloadItemColumns.STATUS_CANCELED) {
			cv.put("control", 2);
			cv.put("status", TingMp3DB.DownloadItemColumns.STATUS_CANCELED);
			cv.put("last_mod", time);
		} else if (status == TingMp3DB.DownloadItemColumns.STATUS_ERROR) {
			cv.put("status", TingMp3DB.DownloadItemColumns.STATUS_ERROR);
			cv.put("last_mod", time);
		}
	
		String where = "song_id=" + songid;
		mContext.getContentResolver().update(
				TingMp3DB.DownloadItemColumns.getContentUri(), cv, where, null);
	}
	
	/*
	 * 下载列表顺序约定:下载中>等待中>下载失败,之内顺序按添加时间排
	 */
	public ArrayList<DownloadInfo> getDownloadList() {

	    // Copies the entries under the lock, then sorts them into groups outside it. The copies
	    // hold the same DownloadInfo objects, so their fields can still change. Success entries
	    // are skipped, and each group is ordered newest first.
	    ArrayList<DownloadInfo> mergeList = new ArrayList<DownloadInfo>();
        ArrayList<DownloadInfo> failList = new ArrayList<DownloadInfo>();
        ArrayList<DownloadInfo> notCompleteList = new ArrayList<DownloadInfo>();
        ArrayList<DownloadInfo> runningTaskList = new ArrayList<DownloadInfo>();
	    ArrayList<DownloadInfo> copyList = new ArrayList<DownloadInfo>();
        
	    synchronized (mDownloadList) {	        
	        if (mDownloadList != null && mDownloadList.size() > 0) {
	            
	            ArrayList<DownloadInfo> list=new ArrayList<DownloadInfo>(mDownloadList.values());
	            copyList=new ArrayList<DownloadInfo>(list);
	            Collections.copy(copyList, list);
	        } else {
	            LogUtil.d(TAG, "download list is null");
	        }
        }
	    
	    for (DownloadInfo di : copyList) {
            LogUtil.d(TAG, "id: " + di.mSongId + ", status: " + di.mStatus);           
            if (DownloadHelper.isStatusSuccess(di.mStatus)) {     
                LogUtil.d(TAG, "id: " + di.mSongId + ", status: success");
            } else if (DownloadHelper.isStatusError(di.mStatus)) {
                LogUtil.d(TAG, "id: " + di.mSongId + ", status: failed");
                failList.add(di);
            } else if (DownloadHelper.isStatusRunning(di.mStatus)) {
                LogUtil.d(TAG, "id: " + di.mSongId + ", status: running");
                runningTaskList.add(di);
            } else {
                LogUtil.d(TAG, "id: " + di.mSongId + ", status: waiting");
                notCompleteList.add(di);
            }
        }
        // 已完成部分已现在onComplete方法中移除
        mergeList.addAll(sortByAddTime(runningTaskList));
        mergeList.addAll(sortByAddTime(notCompleteList));
        mergeList.addAll(sortByAddTime(failList));           

        LogUtil.d(TAG, "download list size: " + mergeList.size());
        
        return mergeList;
	}

	/**
	 * In-place bubble sort by mAddedTime, descending; it returns the same list. Swaps happen only
	 * on a strict "<", so equal times keep their order. E.g. times 5,9,7: first pass gives 9,5,7
	 * then 9,7,5; the second pass makes no swap.
	 */
	private static ArrayList<DownloadInfo> sortByAddTime(
			ArrayList<DownloadInfo> list) {

		ArrayList<DownloadInfo> retList = list;
		int size = retList.size();
		if (size > 1) {
			for (int i = 0; i < size - 1; i++) {
				for (int j = 0; j < size - 1 - i; j++) {
					DownloadInfo info1 = retList.get(j);
					DownloadInfo info2 = retList.get(j + 1);
					if (info1.mAddedTime < info2.mAddedTime) {
						retList.set(j, info2);
						retList.set(j + 1, info1);
					}
				}
			}
		}

		return retList;
	}

	/**
	 * Returns false without querying when the in-memory list already has entries, or when the
	 * cursor is null. Rows are read newest first, so for a repeated song_id the newest row wins.
	 */
	private boolean loadDownloadList() {

	    boolean success = false;
	    
	    if (null == mDownloadList || mDownloadList.isEmpty()) {
	        LogUtil.d(TAG, "loadDownloadList");
	    } else {
	        LogUtil.d(TAG, "no need to load download list");
	        return success;
        }
	    
		String sortOrder = "added_time" + " DESC";
		String where = "status" + "!="
				+ TingMp3DB.DownloadItemColumns.STATUS_SUCCESS;
		Cursor cursor = mContext.getContentResolver().query(
				TingMp3DB.DownloadItemColumns.getContentUri(), null, where,
				null, sortOrder);

		if (cursor == null) {
			LogUtil.d("+++update thread get null cursor!!");
			return success;
		} else {
		    success = true;
		}
		// On an empty cursor isAfterLast is already true, so nothing is added, yet success stays
		// true.
		cursor.moveToFirst();

		boolean afterLast = cursor.isAfterLast();

		synchronized (mDownloadList) {

			while (!afterLast) {

				DownloadInfo info = getDownloadInfo(cursor);

				if (null != info) {
					if (!mDownloadList.containsKey(info.mSongId)) {
						mDownloadList.put(info.mSongId, info);
					}
				}

				cursor.moveToNext();
				afterLast = cursor.isAfterLast();

			}
		}

		cursor.close();

		return success;
	}

	/**
	 * getHandler builds a Handler on this thread's looper that sends messages to the given
	 * callback.
	 */
	class ControllerThread extends HandlerThread {
	    public ControllerThread(String name) {
            super(name);            
        }
	    
	    synchronized public Handler getHandler(Handler.Callback cb) {
            return new Handler(getLooper(), cb);
        }
	}

	/**
	 * Every column is read by name, and getColumnIndexOrThrow throws IllegalArgumentException if
	 * one is absent. loadDownloadList passes a null projection, so all columns are present.
	 */
	private DownloadInfo getDownloadInfo(Cursor cursor) {

		if (null == cursor) {
			return null;
		}

		int column_status = cursor
				.getColumnIndexOrThrow("status");

		DownloadInfo info = new DownloadInfo(
				(cursor.getInt(cursor
						.getColumnIndexOrThrow("_id"))),
				(cursor.getString(cursor
						.getColumnIndexOrThrow("url"))),
				(cursor.getString(cursor
						.getColumnIndexOrThrow("url_md"))),
				(cursor.getString(cursor
						.getColumnIndexOrThrow("track_title"))),
				(cursor.getString(cursor
						.getColumnIndexOrThrow("artist"))),
				(cursor.getString(cursor
						.getColumnIndexOrThrow("album"))),
				(cursor.getString(cursor
						.getColumnIndexOrThrow("singer_img"))),
				(cursor.getString(cursor
						.getColumnIndexOrThrow("album_img"))),
				(cursor.getString(cursor
						.getColumnIndexOrThrow("lyric_url"))),
				(cursor.getString(cursor
						.getColumnIndexOrThrow("save_path"))),
				(cursor.getString(cursor
						.getColumnIndexOrThrow("file_name"))),
				(cursor.getString(cursor
						.getColumnIndexOrThrow("save_name"))),
				(cursor.getString(cursor
						.getColumnIndexOrThrow("postfix"))),	
				(cursor.getLong(cursor
						.getColumnIndexOrThrow("added_time"))),
				(cursor.getLong(cursor
						.getColumnIndexOrThrow("last_mod"))),		
				(cursor.getInt(cursor
						.getColumnIndexOrThrow("visibility"))),
				(cursor.getInt(cursor
						.getColumnIndexOrThrow("control"))),
				(cursor.getInt(column_status)),
				(cursor.getLong(cursor
						.getColumnIndexOrThrow("total_bytes"))),
				(cursor.getLong(cursor
						.getColumnIndexOrThrow("current_bytes"))),
				(cursor.getInt(cursor
						.getColumnIndexOrThrow("scanned")) == 1),
				(cursor.getLong(cursor
						.getColumnIndexOrThrow("song_id"))),
				(cursor.getString(cursor
						.getColumnIndexOrThrow("song_from"))));

		info.mHasActiveThread = false;
		// Rows whose byte counts are equal and positive are dropped, e.g. 4096/4096; 0/0 is kept.
		if (info.mCurrentBytes == info.mTotalBytes && info.mCurrentBytes > 0) {
			return null;
		}
		return info;
	}

}
