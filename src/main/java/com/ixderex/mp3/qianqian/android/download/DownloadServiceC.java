/*
 * Runs the download manager as a bound Android service, keeping download entries in memory,
 * starting at most one download thread at a time, and reacting to network changes and the user's
 * answer about downloading over a mobile network. On creation it loads the database rows into
 * mDownloadList on a background thread; entries added before that load finishes go into
 * mPendingDownloadList instead. Most per-id operations look in mDownloadList when it is non-empty
 * and otherwise in mPendingDownloadList. Finished files are handed to a media scanner, and on scan
 * completion the row is deleted and the track is merged into the local music database.
 */
package com.ixderex.mp3.qianqian.android.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ixderex.mp3.qianqian.android.activity.NetAlertActivity;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.MediaScanner;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class DownloadServiceC extends Service implements MediaScanner.MediaScannerListener {
    private MyLogger mLogger = MyLogger.getLogger("DownloadService");
    LogController mLogController = LogController.createInstance(this);
    private static final String TAG = "DownloadService";
    private static final boolean DEBUG = true;
    /**
     * Records how the user answered the mobile-network prompt; a Wi-Fi connection resets it to
     * USER_BEHAVIOR_NONE so the prompt can appear again on the next switch to mobile data.
     */
    private static final int USER_BEHAVIOR_NONE = 0;
    private static final int USER_BEHAVIOR_CONTINUE = 1;
    private static final int USER_BEHAVIOR_PAUSE = 2;
    private int mUserBehavior = USER_BEHAVIOR_NONE;
    /**
     * Receives messages 100, 101, 102 and 105 from this class and is also passed to each
     * DownloadThread; its handleMessage does nothing with them here.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }

    };

    /**
     * Static, so the foreground record kept through record() is shared by every instance of this
     * service and outlives any one instance until onDestroy clears it.
     */
    private static final AppForgroundHelper mForgroundHelper = new AppForgroundHelper();
    /**
     * Handles connectivity broadcasts and the custom DOWNLOAD_CHECK action. Over Wi-Fi it starts a
     * download when none runs; over another network it starts, prompts or waits according to
     * mUserBehavior, and only when some entry is ready.
     */
    private BroadcastReceiver mNetConnectivityReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            mLogger.i("action = " + action);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) || "com.ixderex.mp3.android.DOWNLOAD_CHECK".equals(action)) {
                mLogger.i("ConnectivityManager.CONNECTIVITY_ACTION  detected.");
                if (DownloadHelper.isNetworkAvailable(DownloadServiceC.this)) {
                    if (DownloadHelper.isWifi(DownloadServiceC.this)) {
                        mLogger.i("network avaliable wifi. mRunningThread=" + mRunningThread);
                        // Wi-Fi needs no permission, so any earlier continue or pause answer is
                        // dropped and the prompt is asked again on the next mobile connection.
                        mUserBehavior = USER_BEHAVIOR_NONE;
                        if(mRunningThread == 0) {
                            startDownloads();
                        }
                    } else {
                        mLogger.i("network avaliable 3g");
                        // The prompt is only worth showing when an entry is actually ready to
                        // start; with nothing queued the mobile connection is ignored.
                        DownloadInfo pendingInfo = fetchReadyDownloadInfo(true);
                        if (null != pendingInfo) {
                        	
                        	switch (mUserBehavior) {
    						case USER_BEHAVIOR_NONE:
    							mLogger.i("network changed. USER_BEHAVIOR_NONE. then show Dialog.");
    							// The dialog is started only while some tracked screen is in the
    							// foreground; in the background the download simply waits until a
    							// later broadcast or startAllDownload call.
    							if (isForgroundApp()) {
    								mLogger.i("app forground, so show confirm dialog");
    								showConfirmDialog();
    							} else {
    								mLogger.i("background forground. DO NOTHING.");
    							}
    							break;
    						case USER_BEHAVIOR_CONTINUE:
    							mLogger.i("network changed. USER_BEHAVIOR_CONTINUE. do nothing.");
    							if(mRunningThread == 0) {
    		                        startDownloads();
    		                    }
    							break;
    						case USER_BEHAVIOR_PAUSE:
    							mLogger.i("network changed. USER_BEHAVIOR_PAUSE. do nothing.");
    							break;
    						}
                        }
                    }
                } else {
                    mLogger.i("NO Network. do nothing.");
                    // Losing the network is treated as ending the running download, so the counter
                    // drops by one and is clamped at zero, letting the next connection start a new
                    // thread.
                    mRunningThread--;
                    if (mRunningThread < 0) {
                        mRunningThread = 0;
                    }
                }
            }
        }

    };

    /**
     * Receives the DOWNLOAD_CONTINUE and DOWNLOAD_PAUSE broadcasts and stores the answer in
     * mUserBehavior, which the connectivity receiver and startAllDownload consult on later mobile
     * connections.
     */
    private BroadcastReceiver mNetAlertReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            mLogger.i("Net Alert Receiver action = " + action);
            if ("com.ixderex.mp3.android.DOWNLOAD_CONTINUE".equals(action)) {
            	mUserBehavior = USER_BEHAVIOR_CONTINUE;
                mLogger.i("CONTINUE clicked. mRunningThread=" + mRunningThread);
                // Continue starts work at once, but only when the counter shows no download thread
                // running, keeping the one-thread rule.
                if(mRunningThread == 0) {
                    startDownloads();
                }
            } else if ("com.ixderex.mp3.android.DOWNLOAD_PAUSE".equals(action)) {
                mLogger.i("PAUSE clicked.");
                mUserBehavior = USER_BEHAVIOR_PAUSE;
            } else {
                mLogger.i("Unknown clicked. action=" + action);
            }
        }
    };

    private DownloadController mDownloadController;
    private DownloadNotification mNotifier;
    /**
     * Entries loaded from the database by BuildListThread, keyed by database _id; after the load
     * finishes, addToDownloadList adds new entries here too.
     */
    Hashtable<Integer, DownloadInfo> mDownloadList;

    /**
     * Entries added before the database load finished; it stays null until the first
     * addToDownloadList call, so every reader checks it for null.
     */
    Hashtable<Integer, DownloadInfo> mPendingDownloadList;
    /**
     * Successful entries handed to the media scanner, kept so onScanCompleted can find the entry
     * by its file path.
     */
    Hashtable<Integer, DownloadInfo> mScanFileList;

    TrimDatabaseThread mTrimDatabaseThread;
    ArrayList<DownloadInfo> mDownloads;
    private CharArrayBuffer oldChars;
    private CharArrayBuffer mNewChars;
    private boolean mMediaScannerConnecting;
    private MediaScannerConnection mMediaScannerConnection;

    private boolean mPendingUpdate;
    private final IBinder mBinder = new LocalBinder();

    /**
     * Set by BuildListThread after the cursor is read; until then addToDownloadList puts new
     * entries into mPendingDownloadList, so a load still in progress cannot clear them.
     */
    boolean mBuildCompleted = false;
    /**
     * Counts started download threads, kept at 0 or 1 by the checks before startDownload and
     * clamped at zero on every decrement; volatile so receivers and callers on other threads see
     * the latest value.
     */
    volatile int mRunningThread = 0;

    BuildListThread mBuildListThread = null;

    /**
     * Runs the database trim off the main thread once per service creation.
     */
    private class TrimDatabaseThread extends Thread {

        @Override
        public void run() {
            trimDatabase();
        }
    }

    /**
     * Returned from onBind so clients in the same process can call the service's public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public DownloadServiceC getService() {
            return DownloadServiceC.this;
        }
    }

    /**
     * The tables and receivers are set up before buildListFromDB because its thread clears
     * mDownloadList at once and the receivers may call fetchReadyDownloadInfo, which reads these
     * tables.
     */
    public void onCreate() {

        super.onCreate();

        mLogger.d("+++onCreate()!!!!");

        mDownloads = new ArrayList<DownloadInfo>();

        mDownloadController = DownloadController.getInstance(this);

        mNotifier = new DownloadNotification(this);

        IntentFilter connreceiverFilter = new IntentFilter();
        connreceiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connreceiverFilter.addAction("com.ixderex.mp3.android.DOWNLOAD_CHECK");
        registerReceiver(mNetConnectivityReceiver, connreceiverFilter);
        
        IntentFilter listenerFilter = new IntentFilter();
        listenerFilter.addAction("com.ixderex.mp3.android.DOWNLOAD_CONTINUE");
        listenerFilter.addAction("com.ixderex.mp3.android.DOWNLOAD_PAUSE");
        registerReceiver(mNetAlertReceiver, listenerFilter);
        
        // The null check keeps a second trim thread from starting if onCreate runs again on the
        // same instance.
        if (null == mTrimDatabaseThread) {
            mTrimDatabaseThread = new TrimDatabaseThread();
            mTrimDatabaseThread.start();

        }
        
        // mDownloadList must exist before buildListFromDB, since BuildListThread calls clear on it
        // without a null check.
        mDownloadList = new Hashtable<Integer, DownloadInfo>();
        mScanFileList = new Hashtable<Integer, DownloadInfo>();
        buildListFromDB();

    }
    
    /**
     * Records whether the given class is in the foreground.
     * 
     * @param clzz
     * @param isInForeground
     */
    public static void record(Class<?> clzz, boolean isInForeground) {
        // Delegates to the shared static helper, so screens can report their state before the
        // service exists.
        mForgroundHelper.record(clzz, isInForeground);
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.v(TAG, "+++Service onStart");

    }

    /**
     * Undoes what onCreate registered; unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered, so the two calls depend on onCreate having run.
     */
    public void onDestroy() {
    	Log.d("DownloadServiceC", "onDestroy");
        super.onDestroy();
        unregisterReceiver(mNetConnectivityReceiver);
        unregisterReceiver(mNetAlertReceiver);
        mNotifier.clearAll();
        // Clears the static foreground record so a later service instance starts with no screens
        // marked as foreground.
        mForgroundHelper.clear();

        Log.v(TAG, "+++Service onDestory!!!");

    }

    public void onMediaScannerConnected() {
        mMediaScannerConnecting = true;
        mMediaScannerConnection.connect();
    }

    /**
     * Only an entry whose status counts as success is scanned; it is moved from whichever table
     * holds it into mScanFileList so onScanCompleted can match it by path after it leaves the main
     * tables. A negative id or an id in neither table does nothing.
     */
    private void shouldScanMediaFile(int downloadId) {
        mLogger.d("+++shouldScanMediaFile,downloadId:" + downloadId);

        if (downloadId >= 0) {
            if (null != mDownloadList && mDownloadList.size() > 0) {
                DownloadInfo di = mDownloadList.get(downloadId);
                if (null != di && DownloadHelper.isStatusSuccess(di.mStatus)) {
                    scanFile(di);
                    mScanFileList.put(di.mId, di);
                    mDownloadList.remove(di.mId);
                }
            } else if (null != mPendingDownloadList && mPendingDownloadList.size() > 0) {
                DownloadInfo di = mPendingDownloadList.get(downloadId);
                if (null != di && DownloadHelper.isStatusSuccess(di.mStatus)) {
                    scanFile(di);
                    mScanFileList.put(di.mId, di);

                    mPendingDownloadList.remove(di.mId);
                }
            }
        }

    }

    private void trimDatabase() {
        // Passes 20 to the controller's trim; what is kept or removed is decided inside
        // DownloadController.
        mDownloadController.trimDatabase(20);
    }

    /**
     * Starts a scan of di.mData and marks the entry as scanned in memory and in the database.
     * Returns false only for a null entry. Holding the service lock keeps this from running
     * alongside the synchronized list methods.
     */
    private boolean scanFile(DownloadInfo di) {
        synchronized (this) {
            if (null == di) {
                return false;
            }
            String fileName = di.mData;
            if (DEBUG) {
                Log.d(TAG, "+++begin scanning file " + fileName);
            }

            MediaScanner mediaScanner = new MediaScanner(this);
            mediaScanner.setMediaScannerListener(this);
            mediaScanner.scanFile(fileName, "media/*");
            di.mMediaScanned = true;

            if (DEBUG) {
                Log.d(TAG, "+++end scanning file " + fileName);
            }

            // Only ids above zero are written back, so an entry with id 0 or a negative id is
            // flagged in memory but no database row is updated.
            if (di.mId > 0) {
                ContentValues value = new ContentValues();
                value.put("scanned", 1);
                int id = di.mId;
                getContentResolver().update(TingMp3DB.DownloadItemColumns.getContentUri(), value,
                        "_id = " + id, null);
            }

        }
        return true;
    }

    /*
     * interface method for MediaScannerListener
     */
    public void onScanCompleted(String path, Uri uri) {
        mLogger.d("+++onScanCompleted,uri:" + uri);
        Log.d(TAG, "+++onScanCompleted ");
        DownloadInfo downloadInfo = null;
        // Matches the scanned path against each scan entry's mData with equals, so the path must
        // match exactly; a path with no match leaves everything unchanged.
        if (mScanFileList != null && mScanFileList.size() > 0) {
            for (DownloadInfo info : mScanFileList.values()) {
                String data = info.mData;
                if (data != null && data.equals(path)) {
                    downloadInfo = info;
                    break;
                }
            }
        }

        if (downloadInfo == null) {
            Log.d(TAG, "+++ downloadInfo == null onScanCompleted ");
            return;
        }
        // The download row is deleted before merging, so a scanned file appears in the local music
        // list rather than the download list.
        removeDownloadInfo(downloadInfo);
        Log.d("liyl", "downloadInfo.isExist>> " + downloadInfo.isExist);
        // Entries flagged isExist are skipped here, so the merge runs only for tracks the flag
        // marks as not yet present.
        if (!downloadInfo.isExist) {
            mergerDownloadInfoToMusicInfoDb(path, uri, downloadInfo);
        }

    }

    /**
     * Deletes the entry's database row and, only when a row was removed, drops the in-memory entry
     * through deleteDownload with isFinish true. Message 101 carrying the id is sent either way;
     * removing earlier 101 messages first leaves only this one queued.
     */
    private void removeDownloadInfo(DownloadInfo di) {
        if (null != di) {
            int downloadId = di.mId;
            int result = getContentResolver().delete(TingMp3DB.DownloadItemColumns.getContentUri(),
                    "_id = " + downloadId, null);
            if (result > 0) {
                deleteDownload(downloadId, true);
            }
            if (null != mHandler) {
                Message msg = mHandler.obtainMessage(101);
                msg.arg1 = downloadId;
                mHandler.removeMessages(101);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * merge the downloaded music info into the local music db.
     * 
     * @param path the local path.
     * @param uri uri.
     * @param downloadInfo the download info.
     */
    public void mergerDownloadInfoToMusicInfoDb(String path, Uri uri,
            DownloadInfo downloadInfo) {
        // Missing download info falls back to empty strings for title, artist and album, so the
        // merge still runs with the scan uri alone.
        LocalController lc = new LocalController(this);
        String trackName = "";
        String artist = "";
        String album = "";
        if (downloadInfo != null) {
            trackName = downloadInfo.mTrackTitle;
            artist = downloadInfo.mArtist;
            album = downloadInfo.mAlbum;
        }
        Uri result = lc.mergetMediaToLocalDb(uri, trackName, artist,
                album);
        mLogger.d("+++mergerCacheItemToMusicInfoDb,result:" + result);
    }

    /**
     * get the download list,<br/>
     * firstly display the notcomplete download item,<br/>
     * secondly display the fail download item,<br/>
     * thirdly display the complete download item.<br/>
     * and every part is sorted by add time.<br/>
     */
    public ArrayList<DownloadInfo> getDownloadList() {
        // The lock keeps BuildListThread and the add and delete methods from changing the tables
        // while they are walked. Entries in mDownloadList whose status is success fall into
        // neither branch and are left out; completed entries come only from mPendingDownloadList.
        synchronized (this) {
            ArrayList<DownloadInfo> mergeList = new ArrayList<DownloadInfo>();
            ArrayList<DownloadInfo> completeList = new ArrayList<DownloadInfo>();
            ArrayList<DownloadInfo> failList = new ArrayList<DownloadInfo>();
            ArrayList<DownloadInfo> notCompleteList = new ArrayList<DownloadInfo>();
            if (null != mDownloadList && mDownloadList.size() > 0) {
                for (DownloadInfo di : mDownloadList.values()) {
                    if (DownloadHelper.isStatusError(di.mStatus)) {
                        failList.add(di);
                    } else if (!DownloadHelper.isStatusSuccess(di.mStatus)) {
                        notCompleteList.add(di);
                    }
                }
            }
            if (null != mPendingDownloadList && mPendingDownloadList.size() > 0) {
                for (DownloadInfo di : mPendingDownloadList.values()) {
                    if (DownloadHelper.isStatusError(di.mStatus)) {
                        failList.add(di);
                    } else if (DownloadHelper.isStatusSuccess(di.mStatus)) {
                        completeList.add(di);
                    } else {
                        notCompleteList.add(di);
                    }
                }
            }
            // Each group is sorted on its own before concatenation, so a new failed entry still
            // comes after an old unfinished one.
            mergeList.addAll(sortByAddTime(notCompleteList));
            mergeList.addAll(sortByAddTime(failList));
            mergeList.addAll(sortByAddTime(completeList));

            return mergeList;
        }
    }

    /**
     * sort by add time, newest first.
     */
    static ArrayList<DownloadInfo> sortByAddTime(ArrayList<DownloadInfo> list) {
        // Bubble sort in place on mAddedTime, largest first; the same list is returned. Example
        // with times [10, 30, 20]: the first pass swaps 10 and 30, then 10 and 20, giving [30, 20,
        // 10]; the second pass finds 30 and 20 in order. Equal times are never swapped, so they
        // keep their order.
        int size = list.size();
        if (size > 1) {
            for (int i = 0; i < size - 1; i++) {
                for (int j = 0; j < size - 1 - i; j++) {

                    DownloadInfo di1 = list.get(j);
                    DownloadInfo di2 = list.get(j + 1);
                    if (di1.mAddedTime < di2.mAddedTime) {
                        list.set(j, di2);
                        list.set(j + 1, di1);

                    }
                }
            }
            return list;
        } else {
            return list;
        }

    }

    public IBinder onBind(Intent intent) {
        mLogger.d("+++onBind!!");
        return mBinder;
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * mPendingUpdate is only set here; the null check means the database is read at most once per
     * service instance, even if this is called again.
     */
    private void buildListFromDB() {
        synchronized (this) {
            mPendingUpdate = true;

            if (null == mBuildListThread) {
                mBuildListThread = new BuildListThread();
                mBuildListThread.start();
            }
        }
    }

    /**
     * Loads every download row into mDownloadList while holding the service lock, so synchronized
     * methods such as addToDownloadList and getDownloadList wait until the load ends.
     */
    private class BuildListThread extends Thread {

        public BuildListThread() {
            super("DownloadServiceC");

        }

        public void run() {
            synchronized (DownloadServiceC.this) {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                mLogger.d("+++buildListThread run begin!!");
                // Guards against a thread other than the one stored in mBuildListThread running
                // the load; buildListFromDB only creates one, so this fires only if another is
                // started directly.
                if (mBuildListThread != this) {
                    throw new IllegalStateException("++multiple BuildThreads in DownloadService");
                }

                mDownloadList.clear();
                // Rows are read newest first, but the Hashtable does not keep that order;
                // getDownloadList sorts again by added time.
                String sortOrder = "added_time DESC";
                Cursor cursor = getContentResolver().query(TingMp3DB.DownloadItemColumns.getContentUri(),
                        null, null, null, sortOrder);
                if (cursor != null) {
                    cursor.moveToFirst();

                    // These lookups throw IllegalArgumentException before any row is read if the
                    // table lacks _id or added_time.
                    cursor.getColumnIndexOrThrow("_id");
                    cursor.getColumnIndexOrThrow("added_time");

                    for (boolean cursorIsValid = !cursor.isAfterLast(); cursorIsValid; cursorIsValid = !cursor
                            .isAfterLast()) {
                        DownloadInfo di = getDownloadInfo(cursor);
                        if (null != di && DEBUG) {
                            Log.v(TAG, "build,Service adding new entry");
                            Log.v(TAG, "build,ID      : " + di.mId);
                            Log.v(TAG, "build,URL     : " + di.mUrl);
                            Log.v(TAG, "build,URLMD: " + di.mUrlMd);
                            Log.v(TAG, "build,VISIBILI: " + di.mVisibility);
                            Log.v(TAG, "build,CONTROL : " + di.mControl);
                            Log.v(TAG, "build,STATUS  : " + di.mStatus);
                            Log.v(TAG, "build,LAST_MOD: " + di.mLastMod);
                            Log.v(TAG, "build,TOTAL   : " + di.mTotalBytes);
                            Log.v(TAG, "build,CURRENT : " + di.mCurrentBytes);
                            Log.v(TAG, "build,SCANNED : " + di.mMediaScanned);
                        }
                        // getDownloadInfo returns null for rows with all bytes received, so those
                        // rows never enter the table.
                        if (null != di) {
                            mDownloadList.put(di.mId, di);
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                    // Not set when the cursor is null, so in that case every later
                    // addToDownloadList call keeps filling mPendingDownloadList.
                    mBuildCompleted = true;
                    mHandler.sendMessage(mHandler.obtainMessage(100));
                    mLogger.d("+++buildListThread run end!!");
                } else {
                    mLogger.d("+++update thread get null cursor!!");
                }
            }
        }

    }

    /**
     * Starts one ready download if storage is mounted, no download thread runs and a network
     * exists; each failed check returns quietly. On a non-Wi-Fi network the stored user answer
     * decides between starting, prompting and waiting.
     */
    public void startAllDownload() {
        synchronized (this) {
            mLogger.i("+++startAllDownload,running thread:" + mRunningThread);
            Log.e("liyl", "startAllDownload mRunningThread >> " + mRunningThread);
            String status = Environment.getExternalStorageState();
            mLogger.d("+++sdcard status:" + status);
            if (!status.equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            if (1 <= mRunningThread) {// a download is already running
                return;

            }
            boolean networkAvailable = DownloadHelper.isNetworkAvailable(this);
            mLogger.i("+++startAllDownload,networkAvailable:" + networkAvailable);
            if (!networkAvailable) {// no network available
                return;

            }
            
            // Only the returned instance is requested here; its value is not kept.
            LoginHelper.getInstance(this);
            
            DownloadInfo pendingInfo = fetchReadyDownloadInfo(true);
            mLogger.i("pendingInfo = " + pendingInfo);
            if (null != pendingInfo) {

                // Over Wi-Fi the download starts without consulting mUserBehavior.
                if (DownloadHelper.isWifi(this)) {
                    startDownload(pendingInfo);
                } else {
                	switch (mUserBehavior) {
					case USER_BEHAVIOR_NONE:
						// As in the connectivity receiver, the download waits for the answer to
						// the dialog.
						if (isForgroundApp()) {
							mLogger.i("[startAllDownload] app is forground. show dialog");
							showConfirmDialog();
		                } else {
		                	mLogger.i("[startAllDownload] app is background");
		                }
						break;
					case USER_BEHAVIOR_CONTINUE:
						mLogger.i("+++USER_BEHAVIOR_CONTINUE");
						startDownload(pendingInfo);
						break;
					case USER_BEHAVIOR_PAUSE:
						mLogger.i("+++USER_BEHAVIOR_PAUSE");
						break;
					}
                    
                }
            }

        }

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service, which has
     * no task of its own to join.
     */
    private void showConfirmDialog() {
        Intent intent = new Intent(this, NetAlertActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mLogger.i("Alert Intent sent. Intent.FLAG_ACTIVITY_NEW_TASK");
        startActivity(intent);
    }

    /**
     * Picks the next entry to start. In mDownloadList it walks ids in the Hashtable's own order:
     * an entry with a live thread ends the walk; a ready entry with status PENDING_PAUSED is
     * returned at once; other ready entries are collected and the first collected wins. In
     * mPendingDownloadList the first entry is taken. Returns null when nothing qualifies. Every
     * caller in this class passes true.
     */
    private synchronized DownloadInfo fetchReadyDownloadInfo(boolean networkAvailable) {
        DownloadInfo pendingInfo = null;

        ArrayList<DownloadInfo> pendingList = new ArrayList<DownloadInfo>();
        if (null != mDownloadList && mDownloadList.size() > 0) {

            for (Integer id : mDownloadList.keySet()) {
                DownloadInfo di = mDownloadList.get(id);
                if (di.mHasActiveThread) {
                    mLogger.d("+++download id:" + id + ",thread is running!!");
                    // a download thread is already running, do not pick another one
                    break;
                }
                // With networkAvailable false no entry of mDownloadList can be chosen, since both
                // branches require it.
                if (networkAvailable && di.isReadyToStart()) {
                    if (di.mStatus == TingMp3DB.DownloadItemColumns.STATUS_PENDING_PAUSED) {
                        pendingInfo = di;
                        break;
                    }
                    pendingList.add(di);
                }
            }
        } else if (null != mPendingDownloadList && mPendingDownloadList.size() > 0) {
            mLogger.d("+++startAllDownload ,pendingList count:" + mPendingDownloadList.size());
            for (Integer id : mPendingDownloadList.keySet()) {
                DownloadInfo downloadInfo = mPendingDownloadList.get(id);
                if (downloadInfo != null) {
                    mLogger.d("+++find id:" + id + ",in pending list!!");
                    pendingInfo = downloadInfo;
                    break;
                } else {
                    mLogger.d("+++the download info is null,,");
                }

                if (mRunningThread >= 1) {
                    break;
                }

            }
        }

        if (null == pendingInfo) {
            if (pendingList.size() > 0) {

                DownloadInfo mixDownloadInfo = pendingList.get(0);

                pendingInfo = mixDownloadInfo;
            } else {
                pendingInfo = null;
            }

        }
        return pendingInfo;
    }
    
    /**
     * Used by the receivers: unlike startAllDownload it does not check storage state or the user's
     * answer, and the running-thread limit is enforced inside startDownload.
     */
    private void startDownloads() {
        DownloadInfo pendingInfo = fetchReadyDownloadInfo(true);
        if (null != pendingInfo) {
            if (pendingInfo.mStatus != TingMp3DB.DownloadItemColumns.STATUS_RUNNING) {
                pendingInfo.mStatus = TingMp3DB.DownloadItemColumns.STATUS_RUNNING;
            }
            startDownload(pendingInfo);
        }
    }
    
    private boolean isForgroundApp() {
        return mForgroundHelper.isForgroundApp();
    }
    
    /**
     * The counter is raised before the thread starts, so a second call during start-up is already
     * refused by the check.
     */
    private void startDownload(DownloadInfo di) {
        if (null != di && (mRunningThread < 1)) // only one download runs at a time
        {
            mRunningThread++;
            mLogger.d("+++startDownload,id:" + di.mId + ",status:" + di.mStatus);
            if (di.mStatus != TingMp3DB.DownloadItemColumns.STATUS_RUNNING) {
                di.mStatus = TingMp3DB.DownloadItemColumns.STATUS_RUNNING;
            }
            DownloadThread downloader = new DownloadThread(this, di, mHandler, mNotifier);
           
            // The thread is stored on the entry so pause calls can cancel it through cancelTask.
            di.mDownloadThread = downloader;
            di.mHasActiveThread = true;
            downloader.start();
        }
    }

    /**
     * Pauses every running or pending entry in mDownloadList: running becomes RUNNING_PAUSED,
     * pending becomes PENDING_PAUSED, control becomes 1 and any thread is cancelled. Entries in
     * mPendingDownloadList are not touched.
     */
    public void pauseAllDownload() {
        if (null == mDownloadList || mDownloadList.size() == 0) {
            return;
        }

        Iterator<DownloadInfo> iterator = mDownloadList.values().iterator();
        while (null != iterator && iterator.hasNext()) {
            DownloadInfo di = iterator.next();
            if (null != di) {
                // Each running entry lowers the counter by one, clamped at zero, so a start is
                // allowed again after the pause.
                if (di.mStatus == TingMp3DB.DownloadItemColumns.STATUS_RUNNING)
                {
                    mRunningThread--;
                    if (mRunningThread < 0)
                    {
                        mRunningThread = 0;
                    }
                    Log.i("liyl", "PAUSE mRunningThread is " + mRunningThread);
                }
                if (di.mStatus == TingMp3DB.DownloadItemColumns.STATUS_RUNNING
                        || di.mStatus == TingMp3DB.DownloadItemColumns.STATUS_PENDING)
                {

                    di.mControl = 1;
                    // The two status checks are ordered so an entry changed by the first no longer
                    // matches the second; each entry gets exactly one paused status.
                    if (di.mStatus == TingMp3DB.DownloadItemColumns.STATUS_RUNNING){
                        di.mStatus = TingMp3DB.DownloadItemColumns.STATUS_RUNNING_PAUSED;
                    }
                    if (di.mStatus == TingMp3DB.DownloadItemColumns.STATUS_PENDING) {
                        di.mStatus = TingMp3DB.DownloadItemColumns.STATUS_PENDING_PAUSED;
                    }
                    
                    if (null != di.mDownloadThread) {
                        di.mDownloadThread.cancelTask();

                    }
                    di.mHasActiveThread = false;
                    
                    mLogController.pauseDlAction(di.mSongId);

                }
                // Reports progress 0 once for every non-null entry visited, paused or not.
                if (null != mDownloadController) {
                    mDownloadController
                            .downloadProgressChanged(0);
                }
            }
        }

    }

    /**
     * Pauses one entry whose control is 0, so an entry already paused (control 1) is skipped. In
     * mDownloadList a not-completed entry becomes RUNNING_PAUSED even when it was pending; in
     * mPendingDownloadList it becomes PENDING_PAUSED. Negative or unknown ids do nothing.
     */
    public void pauseDownload(int downloadId) {
        mLogger.i("PAUSE download. download=" + downloadId);
        if (downloadId >= 0) {
            if (null != mDownloadList && mDownloadList.size() > 0) {
                DownloadInfo di = mDownloadList.get(downloadId);
                if (null != di && di.mControl == 0) {
                    Log.d("DownloadAdapter", "+++pauseDownload info.status = " + di.mStatus);
                    Log.d("DownloadAdapter", "+++pauseDownload info.mControl = " + di.mControl);
                    // Only a running entry held the download slot, so only that case lowers the
                    // counter.
                    if(di.mStatus == TingMp3DB.DownloadItemColumns.STATUS_RUNNING) {
                        mRunningThread--;
                        if (mRunningThread < 0)
                        {
                            mRunningThread = 0;
                        }
                        Log.i("liyl", "PAUSE mRunningThread is " + mRunningThread);
                    }
                    if (!DownloadHelper.isStatusCompleted(di.mStatus)) {
                        di.mControl = 1;
                        di.mStatus = TingMp3DB.DownloadItemColumns.STATUS_RUNNING_PAUSED;
                        if (null != di.mDownloadThread) {
                            di.mDownloadThread.cancelTask();

                        }
                        di.mHasActiveThread = false;
                    }
                    mNotifier.updateNotification(di);
                    if (null != mHandler) {
                        // Earlier 102 messages are removed so only the latest pause, with the id
                        // in arg1, stays queued.
                        mHandler.removeMessages(102);
                        mHandler.sendMessage(mHandler.obtainMessage(102, di.mId, -1));
                    }
                    mLogger.d("download pause: id = " + di.mId
                            + ", info.status = " + di.mStatus + ", info.mControl = "
                            + di.mControl);
                    
                    mLogController.pauseDlAction(di.mSongId);
                }
            } else if (null != mPendingDownloadList && mPendingDownloadList.size() > 0) {
                DownloadInfo di = mPendingDownloadList.get(downloadId);
                if (null != di && di.mControl == 0) {

                    if (!DownloadHelper.isStatusCompleted(di.mStatus)) {
                        di.mControl = 1;
                        di.mStatus = TingMp3DB.DownloadItemColumns.STATUS_PENDING_PAUSED;
                        if (null != di.mDownloadThread) {
                            di.mDownloadThread.cancelTask();

                        }
                        di.mHasActiveThread = false;
                    }
                    Log.d("+++++++++++++++++++++++++++++++", "download pengding paused:" + di.mId);
                }
            }

        }

    }

    public void clearCompleteNotification() {
        if (mNotifier != null) {
            mNotifier.clearCompleteList();
        }
    }

    public void clearFailNotification() {
        if (mNotifier != null) {
            mNotifier.clearFailList();
        }
    }

    public void clearRunningNotification() {
        if (mNotifier != null) {
            mNotifier.clearRunningList();
        }
    }
    
    /**
     * Without a network a long toast is shown and nothing else changes. With one, a paused entry
     * (control 1) is reset to control 0 and PENDING; this method starts no thread, so the entry
     * waits for a later startAllDownload or receiver call.
     */
    public void resumeDownload(int downloadId) {
        if (!NetworkHelpers.isNetworkAvailable(this)) {
            ToastUtils.showLongToast(this, "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u65e0\u6cd5\u4e0b\u8f7d");
        } else {
            mLogger.i("RESUME download.  downloadID=" + downloadId);
            if (downloadId >= 0) {
                if (null != mDownloadList && mDownloadList.size() > 0) {
                    DownloadInfo di = mDownloadList.get(downloadId);
                    if (null != di) {
                        if (di.mControl == 1) {
                            di.mControl = 0;
                            di.mStatus = TingMp3DB.DownloadItemColumns.STATUS_PENDING;
                            mNotifier.updateNotification(di);
                            mLogger.d("[resumeDownload]++++++download  continue:" + di.mId);
                        }
                        // The resume log call runs even when the entry was not paused.
                        mLogController.resumeDlAction(di.mSongId);

                        if (null != mHandler) {
                            mHandler.removeMessages(105);
                            // Sent only for entries in mDownloadList, with the id in arg1 and -2
                            // in arg2; the pending-table branch sends nothing.
                            mHandler.sendMessage(mHandler.obtainMessage(105, di.mId, -2));
                        }
                    }
                } else if (null != mPendingDownloadList && mPendingDownloadList.size() > 0) {
                    DownloadInfo di = mPendingDownloadList.get(downloadId);
                    if (null != di) {
                        if (di.mControl == 1) {
                            di.mControl = 0;
                            di.mStatus = TingMp3DB.DownloadItemColumns.STATUS_PENDING;
                            mLogger.d("[resumeDownload]+++download pengding continue:" + di.mId);
                        }
                        mLogController.resumeDlAction(di.mSongId);
                    }
                }

            }
        }
    }

    /**
     * Unlike resumeDownload, the entry is reset to control 0 and PENDING whatever its current
     * state, and for mDownloadList a start is attempted at once when no download thread runs.
     */
    public void restartDownload(int downloadId) {
        if (!NetworkHelpers.isNetworkAvailable(this)) {
            ToastUtils.showLongToast(this, "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u65e0\u6cd5\u4e0b\u8f7d");
        } else {
            mLogger.i("restart download. download=" + downloadId);
            if (downloadId >= 0) {
                if (null != mDownloadList && mDownloadList.size() > 0) {
                    DownloadInfo di = mDownloadList.get(downloadId);
                    if (null != di) {
                        mLogger.d("+++restartDownload control = " + di.mControl + "++++");
                        mLogger.d("+++restartDownload mStatus = " + di.mStatus + "++++");
                        di.mControl = 0;
                        di.mStatus = TingMp3DB.DownloadItemColumns.STATUS_PENDING;
                        mNotifier.updateNotification(di);
                        // startAllDownload applies its storage, network and mobile-answer checks,
                        // so the reset entry may still wait.
                        if (mRunningThread == 0) {
                        	startAllDownload();
                        }
                        if (null != mHandler) {
                            mHandler.removeMessages(101);
                            mHandler.sendMessage(mHandler.obtainMessage(101, di.mId, -1));
                        }
                        
                        mLogController.resumeDlAction(di.mSongId);
                    }
                } else if (null != mPendingDownloadList && mPendingDownloadList.size() > 0) {
                    DownloadInfo di = mPendingDownloadList.get(downloadId);
                    if (null != di) {
                        di.mControl = 0;
                        di.mStatus = TingMp3DB.DownloadItemColumns.STATUS_PENDING;
                        mLogController.resumeDlAction(di.mSongId);
                    }
                }
            }
        }
    }

    /**
     * Only PENDING or RUNNING entries become CANCELED; the entry stays in its table and no thread
     * is cancelled here. Other statuses are left as they are but the notification and message 101
     * still go out for mDownloadList entries.
     */
    public void cancelDownload(int downloadId) {
        synchronized (this) {
            mLogger.d("+++cancelDownload,id:" + downloadId);
            if (downloadId >= 0) {
                if (null != mDownloadList && mDownloadList.size() > 0) {
                    DownloadInfo di = mDownloadList.get(downloadId);
                    if (null != di) {
                        if (di.mStatus == TingMp3DB.DownloadItemColumns.STATUS_PENDING || di.mStatus == TingMp3DB.DownloadItemColumns.STATUS_RUNNING) {
                            di.mStatus = TingMp3DB.DownloadItemColumns.STATUS_CANCELED;

                        }
                        mNotifier.updateNotification(di);
                        if (null != mHandler) {
                            mHandler.removeMessages(101);
                            mHandler.sendMessage(mHandler.obtainMessage(101, di.mId, -1));
                        }

                    }
                } else if (null != mPendingDownloadList && mPendingDownloadList.size() > 0) {
                    DownloadInfo di = mPendingDownloadList.get(downloadId);
                    if (null != di) {
                        if (di.mStatus == TingMp3DB.DownloadItemColumns.STATUS_PENDING || di.mStatus == TingMp3DB.DownloadItemColumns.STATUS_RUNNING) {
                            di.mStatus = TingMp3DB.DownloadItemColumns.STATUS_CANCELED;
                        }

                    }
                }
            }
        }

    }

    /**
     * Removes an entry from memory; with isFinish true a RUNNING status becomes SUCCESS first. For
     * mDownloadList it also deletes the .temp file and the notification; for mPendingDownloadList
     * it only removes the entry. Called by removeDownloadInfo with true.
     */
    public void deleteDownload(int downloadId, boolean isFinish) {
        synchronized (this) {
            mLogger.d("+++deleteDownload,id:" + downloadId);
            if (downloadId >= 0) {
                if (null != mDownloadList && mDownloadList.size() > 0) {
                    DownloadInfo di = mDownloadList.get(downloadId);
                    if (null != di) {
                        if (di.mStatus == TingMp3DB.DownloadItemColumns.STATUS_RUNNING && isFinish) {
                            di.mStatus = TingMp3DB.DownloadItemColumns.STATUS_SUCCESS;
                        }
                        
                        mDownloadList.remove(downloadId);
                        
                        removeTempFile(di);
                        mNotifier.deleteNotification(di);
                        
                    }
                } else if (null != mPendingDownloadList && mPendingDownloadList.size() > 0) {
                    DownloadInfo di = mPendingDownloadList.get(downloadId);
                    if (null != di) {
                        if (di.mStatus == TingMp3DB.DownloadItemColumns.STATUS_RUNNING && isFinish) {
                            di.mStatus = TingMp3DB.DownloadItemColumns.STATUS_SUCCESS;
                        }
                        mPendingDownloadList.remove(downloadId);
                    }
                }
            }
        }
    }

    /**
     * User-driven delete: a RUNNING entry becomes CANCELED, the entry is removed, and its .temp
     * file is deleted; only when no .temp file was deleted is the final .mp3 deleted.
     */
    public void deleteDownload(int downloadId) {
        synchronized (this) {
            mLogger.d("+++deleteDownload,id:" + downloadId);
            if (downloadId >= 0) {
                if (null != mDownloadList && mDownloadList.size() > 0) {
                    DownloadInfo di = mDownloadList.get(downloadId);
                    if (null != di) {
                        if (di.mStatus == TingMp3DB.DownloadItemColumns.STATUS_RUNNING) {
                            di.mStatus = TingMp3DB.DownloadItemColumns.STATUS_CANCELED;
                        }
                        mDownloadList.remove(downloadId);
                        if (!removeTempFile(di)) {
                            removeRealFile(di);
                        }
                        mNotifier.deleteNotification(di);
                    }
                } else if (null != mPendingDownloadList && mPendingDownloadList.size() > 0) {
                    DownloadInfo di = mPendingDownloadList.get(downloadId);
                    if (null != di) {
                        if (di.mStatus == TingMp3DB.DownloadItemColumns.STATUS_RUNNING) {
                            di.mStatus = TingMp3DB.DownloadItemColumns.STATUS_CANCELED;
                        }
                        mPendingDownloadList.remove(downloadId);
                    }
                }
            }
        }

    }

    /**
     * Builds savePath, separator, fileName and ".mp3"; for savePath "dir" and fileName "x" it
     * deletes "dir/x.mp3" if present. It does not apply the defaults removeTempFile uses for an
     * empty save path.
     */
    private void removeRealFile(DownloadInfo di) {
        String filename = di.mFileName;
        String savePath = di.mSavePath;
        StringBuilder realName = new StringBuilder();
        realName.append(savePath).append(File.separator).append(filename).append(".mp3");
        File f = new File(realName.toString());
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Returns true only when a .temp file existed and delete was called. An empty save path falls
     * back to the preferred download folder, then DownloadHelper.DEFAULT_DL_SUBDIR; an empty save
     * name falls back to fileName. For save path "dir" and save name "x" it targets "dir/x.temp".
     */
    private boolean removeTempFile(DownloadInfo di) {
        String filename = di.mFileName;
        String savePath = di.mSavePath;
        String saveName = di.mSaveName;
        String mPostFix = di.mPostFix;
        
        if (StringUtils.isEmpty(savePath)) {
            mLogger.d("++savepath is null");
            String settingPath = PreferencesController.getPreferences(this).getDownloadDirectory();
            if (null != settingPath) {
                savePath = settingPath;
            } else {
                savePath = DownloadHelper.DEFAULT_DL_SUBDIR;
            }
            mLogger.d("+++savePath:"+savePath);
        }
        if (StringUtils.isEmpty(saveName)) {
            saveName = filename;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(savePath).append(File.separator).append(saveName).append(".temp");
        String tempFile = sb.toString();
        // Any exception while checking or deleting is swallowed and reported as false, which makes
        // deleteDownload try the .mp3 file instead.
        try {
            File f = new File(tempFile);
            if (f.exists()) {
                f.delete();
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Adds a new download and then tries to start one. Until the database load completes the entry
     * goes to mPendingDownloadList so BuildListThread's clear cannot drop it; afterwards it goes
     * to mDownloadList. A null entry only creates the pending table.
     */
    public void addToDownloadList(DownloadInfo di) {
        synchronized (this) {
            if (mPendingDownloadList == null) {
                mPendingDownloadList = new Hashtable<Integer, DownloadInfo>();
            }
            if (di != null) {

                Log.d(TAG, "+++addToDownloadList, db id:" + di.mId);
                if (mBuildCompleted) {
                    if (mDownloadList == null) {
                        mDownloadList = new Hashtable<Integer, DownloadInfo>();
                    }
                    // An entry with the same database id is replaced; if the old one was running
                    // it is marked CANCELED first.
                    if (null != mDownloadList.get(di.mId))// already added: cancel the old entry and replace it
                    {
                        mLogger.d("+++alread exist:dbId:" + di.mId);
                        DownloadInfo info = mDownloadList.get(di.mId);
                        if (info.mStatus == TingMp3DB.DownloadItemColumns.STATUS_RUNNING) {
                            info.mStatus = TingMp3DB.DownloadItemColumns.STATUS_CANCELED;

                        }
                        mDownloadList.remove(di.mId);
                        mDownloadList.put(di.mId, di);

                    } else {
                        mDownloadList.put(di.mId, di);
                    }
                } else {
                    if (mPendingDownloadList == null) {
                        mPendingDownloadList = new Hashtable<Integer, DownloadInfo>();
                    }

                    mPendingDownloadList.put(di.mId, di);

                }

                mNotifier.updateNotification(di);
                mLogController.beginDlAction(di);
                mLogController.beginDlConnect(di.mSongId);
                // Called while this lock is held; startAllDownload locks the same monitor, which
                // Java allows again on the same thread.
                startAllDownload();
            }
        }
    }

    /**
     * Reads one cursor row into a DownloadInfo; every column lookup throws
     * IllegalArgumentException if the column is missing, and scanned counts as true only when it
     * equals 1.
     */
    private DownloadInfo getDownloadInfo(Cursor cursor) {
        if (null == cursor) {
            return null;
        }

        int statusColumn = cursor.getColumnIndexOrThrow("status");

        int idColumn = cursor.getColumnIndexOrThrow("_id");

        int uriColumn = cursor.getColumnIndexOrThrow("url");
        int urlMdColumn = cursor.getColumnIndexOrThrow("url_md");
        int titleColumn = cursor.getColumnIndexOrThrow("track_title");
        int artistColumn = cursor.getColumnIndexOrThrow("artist");
        int albumColumn = cursor.getColumnIndexOrThrow("album");

        int singerImgUrlColumn = cursor.getColumnIndexOrThrow("singer_img");
        int albumImgUrlColumn = cursor.getColumnIndexOrThrow("album_img");
        int lrcUrlColumn = cursor.getColumnIndexOrThrow("lyric_url");
        int saveColumn = cursor.getColumnIndexOrThrow("save_path");
        int fileNameColumn = cursor.getColumnIndexOrThrow("file_name");
        int saveNameColumn = cursor.getColumnIndexOrThrow("save_name");
        int postFixColumn = cursor.getColumnIndexOrThrow("postfix");
        int addedTimeColumn = cursor.getColumnIndexOrThrow("added_time");

        int lastModColumn = cursor.getColumnIndexOrThrow("last_mod");
        int visibilityColumn = cursor.getColumnIndexOrThrow("visibility");
        int controlColumn = cursor.getColumnIndexOrThrow("control");

        int totalColumn = cursor.getColumnIndexOrThrow("total_bytes");
        int currentColumn = cursor
                .getColumnIndexOrThrow("current_bytes");
        int scannedColumn = cursor.getColumnIndexOrThrow("scanned");
        int songIdColumn = cursor.getColumnIndexOrThrow("song_id");
        int songFromColumn = cursor.getColumnIndexOrThrow("song_from");
        DownloadInfo di = new DownloadInfo(cursor.getInt(idColumn), cursor
                .getString(uriColumn), cursor.getString(urlMdColumn),
                cursor.getString(titleColumn), cursor.getString(artistColumn),
                cursor.getString(albumColumn), cursor.getString(singerImgUrlColumn), 
                cursor.getString(albumImgUrlColumn), cursor.getString(lrcUrlColumn), 
                        cursor.getString(saveColumn),
                cursor.getString(fileNameColumn), cursor.getString(saveNameColumn),
                cursor.getString(postFixColumn),
                cursor.getLong(addedTimeColumn), cursor.getLong(lastModColumn),
                cursor.getInt(visibilityColumn), cursor.getInt(controlColumn),
                cursor.getInt(statusColumn),
                cursor.getLong(totalColumn), cursor.getLong(currentColumn),
                cursor.getInt(scannedColumn) == 1, cursor.getLong(songIdColumn), cursor.getString(songFromColumn));
        
        // A row freshly read has no thread yet, whatever was stored before.
        di.mHasActiveThread = false;
        // A row with all bytes received is dropped: current 5000 of total 5000 returns null, while
        // 0 of 0 is kept because current must be above zero.
        if(di.mCurrentBytes == di.mTotalBytes && di.mCurrentBytes > 0) {
            di = null;
        }
        return di;
    }
}
