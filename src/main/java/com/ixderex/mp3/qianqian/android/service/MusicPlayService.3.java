package com.ixderex.mp3.qianqian.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.ixderex.mp3.qianqian.android.activity.BaiduMp3AppWidgetProvider;
import com.ixderex.mp3.qianqian.android.activity.WidgetProviderFourToOne;
import com.ixderex.mp3.qianqian.android.activity.WidgetProviderFourtoTwo;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadController;
import com.ixderex.mp3.qianqian.android.download.DownloadController2;
import com.ixderex.mp3.qianqian.android.download.DownloadRunnable;
import com.ixderex.mp3.qianqian.android.equalizer.AudioEffectController;
import com.ixderex.mp3.qianqian.android.log.DeviceInfo;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.FlowRateManagement;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import java.util.HashMap;
import java.util.Vector;

/**
 * This service owns the local and streaming players. It reacts to storage, network, phone, sensor
 * and media-button events, and keeps the widgets and the shared now-playing list in step.
 */
public class MusicPlayService extends Service implements DownloadController.DownloadProgressListener {

    private static final MyLogger mLogger = MyLogger.getLogger("MusicPlayService");

    /*
     * Service Flag
     */
    // True if MusicPlayService has been created, Check whether the service is
    // running
    public static boolean isServiceCreate = false;

    private StreamPlayer mStreamPlayer;
    /**
     * This field is static, so the flag outlives a single service instance. It is set only when an
     * online playlist is paused by an unmount.
     */
    private static boolean isUnMountPause = false;
    private String mPathToPlay;

    /*
     * Widget Provider
     */
    private BaiduMp3AppWidgetProvider mAppWidgetProvider = BaiduMp3AppWidgetProvider
            .getInstance();
    private WidgetProviderFourtoTwo mAppWidget4to2Provider = WidgetProviderFourtoTwo
            .getInstance();
    private WidgetProviderFourToOne mAppWidget4to1Provider = WidgetProviderFourToOne
            .getInstance();

    /*
     * Play model
     */
    private int mPlayModel = 0;
    /**
     * -1 means no play model has been saved by an unmount.
     */
    private int mLastPlayModel = -1;

    /*
     * PlayListType
     */
    private int mPlayListType = 0;// 0:local ; 1:online
    @SuppressWarnings("unused")
    private int mPlayMode = 0;

    private String[] mUrlsList = null; // for playlist
    private BaiduMp3MusicFile mBaiduMp3MusicFile;

    private long[] mPlayList = null;
    private int mPlayListLen = 0;
    /**
     * -1 means no track is selected. closeExternalStorageFiles resets the position to this value.
     */
    private int mPlayPos = -1;

    /*
     * Image
     */
    private HashMap<Long, String> mCacheImages;
    private ImageGetter mImageGetter;
    /*
     * Get Lyric
     */
    private LyricGetter mLyricGetter;

    /*
     * Network State
     */
    private int mNetworkType;

    private Vector<Integer> mHistory;

    /*
     * Playing-State
     */
    private int mPlayingState = 0;

    private ConnectivityManager mConnectivityManager;
    private int mServiceStartId;
    private boolean mMediaMounted;

    /*
     * used for media button events
     */
    private ComponentName mbCN;

    /*
     * used for open effect
     */
    int sessionID;

    /*
     * used for download
     */
    DownloadController2 mDownloadController;
    private DownloadRunnable.DownloadStatusListener mDownloadStatusListener;

    private PowerManager.WakeLock mWakeLock;
    private SensorManager sensorMgr;
    private Sensor sensor;

    /*
     * Controller
     */
    private NowPlaylistSingleton mNowPlaylistSingleton;
    private LocalController mLocalController;
    private OnlineDataController mOnlineDataController;
    private PreferencesController mPreferencesController;

    CheckLocalMusicTask mCheckLocalMusicTask;
    boolean isCheckLocalMusicTaskRuning;

    private BroadcastReceiver mMediaButtonReceiver;
    private BroadcastReceiver mCommandIntentReceiver;
    private BroadcastReceiver mAutoCloseIntentReceiver;

    private BroadcastReceiver mAppIntentReceiver;

    LogController mLogController;
    private BroadcastReceiver mShutdownIntentReceiver;
    private Handler mMediaplayerHandler;
    private Handler mDelayedStopHandler;
    private PhoneStateListener mPhoneStateListener;
    private BroadcastReceiver mUnmountReceiver;

    private AudioManager mAudioManager;

    /*
     * Sleep
     */
    PendingIntent mAlarmPendingIntent;
    AlarmManager mAlarmManager;

    private ContentObserver mMediaProviderObserver;// 用于监听媒体库变化

    /**
     * 本地播放器
     */
    private LocalPlayer mPlayer;

    /*
     * Player listeners
     */
    private LocalPlayer.OnPreparedListener mLocalPreparedListener;
    private LocalPlayer.OnCompletionListener mLocalCompletionListener;
    private LocalPlayer.OnErrorListener mLocalErrorListener;
    private StreamPlayer.OnPreparedListener mOnlinePreparedListener;
    private StreamPlayer.OnCompletionListener mOnlineCompletionListener;
    private StreamPlayer.OnBufferingUpdateListener mOnlineBufferingListener;
    private StreamPlayer.OnErrorListener mOnErrorListener;

    private MusicSensorListener mSensorListener;
    protected boolean mIsHighQuality;

    private PreferencesController mSp;
    private boolean mShowHint;
    private boolean mShowHint2;

    /**
     * 用于本地播放器
     */
    private void startAndFadeIn() {
        mMediaplayerHandler.sendEmptyMessageDelayed(4, 10);
    }

    public boolean startCheckLocalMusicTask() {
        // Any running task is cancelled first, so at most one CheckLocalMusicTask exists at a
        // time.
        stopCheckLocalMusicTask();
        mLogger.d("startCheckLocalMusicTask,!!");
        mCheckLocalMusicTask = new CheckLocalMusicTask();
        mCheckLocalMusicTask
                .execute("refresh local db in musicplayservice");

        return true;
    }

    private void stopCheckLocalMusicTask() {
        mLogger.d("stopCheckLocalMusicTask,!!");
        if (mCheckLocalMusicTask != null) {
            mCheckLocalMusicTask.cancel(true);
            mCheckLocalMusicTask = null;
        }
    }

    /* 用于SD卡拔出 */
    public void registerExternalStorageListener() {
        if (mUnmountReceiver == null) {
            mUnmountReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    refreshMediaMountState();
                    if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                            || action.equals(Intent.ACTION_MEDIA_EJECT)) {
                        mLogger.d("+++action:"+action+",storatePath:"+intent.getData().getPath());

                    /*
                    Remember the play model so it can be restored once the
                    storage is mounted again
                     */
                        mLastPlayModel = mPlayModel;
                        // Storage is marked unmounted before the open files are closed.
                        mMediaMounted = false;
                        closeExternalStorageFiles(intent.getData().getPath());

                    } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                        mLogger.d("+++ACTION_MEDIA_MOUNTED:");
                        mMediaMounted = true;
                        // -1 means no play model was saved, so the current model is kept.
                        if (mLastPlayModel != -1)
                            mPlayModel = mLastPlayModel;
                        // Only an online playlist paused by an unmount is resumed. A local
                        // playlist was already emptied in closeExternalStorageFiles, so there is
                        // nothing to resume.
                        if (mPlayListType == 1
                                && isPaused() && isUnMountPause) {
                            mStreamPlayer.resume();
                            isUnMountPause = false;
                            mPlayingState = 1;
                        }
                        notifyChange("com.ixderex.mp3.playinfo_changed");
                        notifyChange("com.ixderex.mp3.playing_state_changed");
                    } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                        mLogger.d("ACTION_MEDIA_SCANNER_FINISHED received");
                        // A refresh is started only if storage is mounted and neither this
                        // service's check task nor the download controller's scan is running, so
                        // two scans never overlap.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !isCheckLocalMusicTaskRuning && !DownloadController2.isScaning) {
                            startCheckLocalMusicTask();
                        }
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // Mount, unmount, eject and scanner broadcasts carry a file: URI as their data, and an
            // IntentFilter with no data scheme never matches an intent that has data. Without this
            // line none of the four actions would arrive.
            iFilter.addDataScheme("file");
            registerReceiver(mUnmountReceiver, iFilter);
        }
    }

    public void closeExternalStorageFiles(String storagePath) {
        // Playlist type 0 plays files from the removed storage, so the whole queue, position,
        // caches and shared playlist are cleared. Type 1 only pauses and sets isUnMountPause so
        // that a remount can resume it. Any other type just stops.
        if (mPlayListType == 0) {
            stop(true);
            mPlayingState = 0;
            mUrlsList = null;
            mPathToPlay = "";
            mPlayList = null;
            mPlayListLen = 0;
            mPlayPos = -1;
            mCacheImages.clear();
            mHistory.clear();
            mBaiduMp3MusicFile = null;
            NowPlaylistSingleton nps = NowPlaylistSingleton.getInstance();
            nps.resetData();
            notifyChange("com.ixderex.mp3.playinfo_changed");
        } else if (mPlayListType == 1) {
            pause();
            isUnMountPause = true;
        } else {
            stop(true);
        }
    }

    public boolean isHighQuality() {
        return mIsHighQuality;
    }

    private void addMyFav(int type, BaiduMp3MusicFile bmmf) {
        if (bmmf != null) {
            ContentValues cv = new ContentValues();
            cv.put("type", type);
            cv.put("data", bmmf.mId_1);
            getContentResolver().insert(
                    TingMp3DB.FavDataColumns.getFavDataUri(), cv);
        }
    }

    private void delMyFav(BaiduMp3MusicFile bmmf) {
        if (bmmf != null) {
            // The where clause matches on data alone, so every favourite row for this id is
            // deleted whatever its type.
            String where = "data="
                    + bmmf.mId_1;
            getContentResolver().delete(
                    TingMp3DB.FavDataColumns.getFavDataUri(), where, null);
        }
    }

    /**
     * This returns true if any network, not just the active one, is in the CONNECTED state. It
     * returns false when no ConnectivityManager or no network info is available.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            mLogger.d("+++couldn't get connectivity manager");
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        mLogger
                                .d("+++network is available");
                        return true;
                    }
                }
            }
        }
        mLogger.d("+++network is not available");
        return false;
    }

    /**
     * 刷新桌面widget
     */
    protected void refreshWidget() {
        if (mPreferencesController.getWighet_4_1_exist()) {
            mAppWidget4to1Provider.refreshWidgetViews(this);
        }
        if (mPreferencesController.getWighet_4_2_exist()) {
            mAppWidget4to2Provider.refreshWidgetViews(this);
        }
        if (mPreferencesController.getWighet_4_4_exist()) {
            mAppWidgetProvider.refreshWidgetViews(this);
        }
        // The delayed message 11 is queued only while playing. When paused or stopped the widgets
        // are refreshed once and no further message is scheduled.
        if (isPlaying()) {
            mMediaplayerHandler.sendEmptyMessageDelayed(11, 1000);
        }
    }

    /**
     * 打开音效控制器
     */
    private void startEffect() {
        if (!AudioEffectController.openEffect(this, getPackageName(), sessionID)) {
            Log.w("MusicPlayService", "failed to open effect, package: " + getPackageName()
                    + ", session ID: " + sessionID);
        }
    }

    /**
     * 关闭音效控制器
     */
    private void closeEffect() {
        if (!AudioEffectController.closeEffect(this, getPackageName(), sessionID)) {
            Log.w("MusicPlayService", "failed to close effect, package: " + getPackageName()
                    + ", session ID: " + sessionID);
        }
    }

    /**
     * 系统初始化方法
     */
    public void onCreate() {
        super.onCreate();
        initPlayers();// 初始化两个播放器

        mPlayMode = MusicUtils.getIntPref(this,
                "play_mode", 0);

        mLyricGetter = new LyricGetter(this);
        mImageGetter = new ImageGetter(this);

        IntentFilter autocloseFilter = new IntentFilter();
        autocloseFilter.addAction("com.baidu.mp3.autoclose.setting");
        autocloseFilter.addAction("com.baidu.mp3.autoclose.alarm");
        registerReceiver(mAutoCloseIntentReceiver, autocloseFilter);

        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("com.baidu.mp3.musicservicecommand");
        commandFilter.addAction("com.baidu.mp3.serviceaction.togglepause");
        commandFilter.addAction("com.baidu.mp3.serviceaction.pause");
        commandFilter.addAction("com.baidu.mp3.serviceaction.next");
        commandFilter.addAction("com.baidu.mp3.serviceaction.previous");
        commandFilter.addAction("com.baidu.mp3.serviceaction.stopmusic");
        registerReceiver(mCommandIntentReceiver, commandFilter);

        // 注册方控按键广播
        if (Build.VERSION.SDK_INT >= 8) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mbCN = new ComponentName(getPackageName(),
                    MediaButtonIntentReceiver.class.getName());
            mAudioManager.registerMediaButtonEventReceiver(mbCN);

            Log.e("music service", "the sdk:" + DeviceInfo.getSdkVersion());
        } else {
            IntentFilter mediaButtonFilter = new IntentFilter();
            mediaButtonFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
            mediaButtonFilter.addAction(Intent.ACTION_MEDIA_BUTTON);

            mediaButtonFilter.setPriority(9000);// 设置比系统对象略高的优先级
            registerReceiver(mMediaButtonReceiver, mediaButtonFilter);

            Log.e("music service", "regist the intent the sdk:"
                    + DeviceInfo.getSdkVersion());
        }

        /* 用于接收网络变化、耳机插拔等相关广播 */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        intentFilter.addAction("android.intent.action.DATE_CHANGED");
        intentFilter.addAction("voice_search_start");
        intentFilter.addAction("voice_search_stop");
        intentFilter.addAction(FlowRateManagement.ACTION_UP_TRAFFIC_LIMIT);
        registerReceiver(mAppIntentReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter(Intent.ACTION_SHUTDOWN);
        intentFilter2.setPriority(100);
        registerReceiver(mShutdownIntentReceiver, intentFilter2);
        // 监听电话状态
        TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Call-state listening stays active for the life of the service and is switched off with
        // LISTEN_NONE in onDestroy.
        tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // 监听SD卡是否要卸载的广播。
        registerExternalStorageListener();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this
                .getClass().getName());
        // The wake lock is not reference counted, so the single release() in onDestroy drops it
        // however many times it was acquired.
        mWakeLock.setReferenceCounted(false);
        // schedule the idle stop check
        Message msg = mDelayedStopHandler.obtainMessage();
        // The first idle-stop check fires 60 000 ms (60 s) after creation unless a start request
        // replaces it.
        mDelayedStopHandler.sendMessageDelayed(msg, 60000L);

        mNowPlaylistSingleton = NowPlaylistSingleton.getInstance();
        mPreferencesController = PreferencesController
                .getPreferences(this);

        mDownloadController = DownloadController2.getInstance(this);
        mDownloadController.addStatusListener(mDownloadStatusListener);
        mLocalController = new LocalController(this);
        mOnlineDataController = new OnlineDataController(this);
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mShowHint = true;
        mShowHint2 = true;

        // This must run after mLyricGetter and mImageGetter are created in this method, because it
        // calls setNetworkAvail on both.
        refreshNetworkType();
        refreshMediaMountState();
        mLogController = LogController.createInstance(this);

        mSp = PreferencesController
                .getPreferences(this);

        // 睡眠模式初始化
        Intent intent4 = new Intent("com.baidu.mp3.autoclose.alarm");
        // Request code 0 with the same action always yields a matching PendingIntent.
        // AlarmManager.cancel in onDestroy relies on that match to remove the sleep alarm.
        mAlarmPendingIntent = PendingIntent
                .getBroadcast(this, 0, intent4, 0);
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // With notifyForDescendants false, only changes reported on this URI or its ancestors
        // reach the observer. Changes reported on per-item child URIs do not.
        this.getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false,
                mMediaProviderObserver);

        mSensorListener = new MusicSensorListener();
        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Devices without an accelerometer return null. The listener is then never registered, and
        // onDestroy skips unregistering it.
        if (sensor != null) {
            sensorMgr.registerListener(mSensorListener, sensor,
                    SensorManager.SENSOR_DELAY_UI);

        }
    }

    /**
     * 启动服务的时候调用
     */
    public void onStart(Intent intent, int startId) {
        mServiceStartId = startId;
        // This clears every pending message on the idle-stop handler, so the idle check cannot
        // fire while the command is handled. It is rescheduled at the end of onStart.
        mDelayedStopHandler.removeCallbacksAndMessages(null);

        /*
         * 处理Intent
         */
        if (intent != null) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra("command");
            if ("next".equals(cmd)
                    || "com.baidu.mp3.serviceaction.next".equals(action)) {
                next(true);
            } else if ("previous".equals(cmd)
                    || "com.baidu.mp3.serviceaction.previous".equals(action)) {
                prev();
            } else if ("togglepause".equals(cmd)
                    || "com.baidu.mp3.serviceaction.togglepause".equals(action)) {
                if (isPlaying()) {
                    pause();
                } else {
                    play();
                }
            } else if ("pause".equals(cmd)
                    || "com.baidu.mp3.serviceaction.pause".equals(action)) {
                pause();
            } else if ("stop".equals(cmd)) {
                // The "stop" command pauses and rewinds to 0 instead of releasing the player, so
                // playback can start again from the beginning.
                pause();
                seek(0);
            } else if ("com.baidu.mp3.serviceaction.updatewidgetview".equals(action)) {
                notifyChange("com.ixderex.mp3.playinfo_changed");
            }
        }

        // reschedule the idle stop check
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        Message msg = mDelayedStopHandler.obtainMessage();
        mDelayedStopHandler.sendMessageDelayed(msg, 60000L);
    }

    /**
     * 关闭service的时候释放所需要释放的内容
     */
    public void onDestroy() {
        mLogger.d("+++Service being destroyed ");
        mShowHint = true;
        mShowHint2 = true;
        // Playback is stopped before the players are released below.
        stop();
        mPlayingState = 0;
        // The effect session is closed only on SDK 9 and later.
        if (Build.VERSION.SDK_INT >= 9) {
            closeEffect();
        }

        mAlarmManager.cancel(mAlarmPendingIntent);
        if (isPlaying()) {
            mLogger.d("+++Service being destroyed while still playing.");
        }
        // The local player is released and nulled after stop(). It must not be used after this
        // point.
        mPlayer.release();
        mPlayer = null;

        if (mStreamPlayer != null) {
            mStreamPlayer.release();
            mStreamPlayer = null;
        }

        // This mirrors the registration in onCreate. AudioManager is used on SDK 8 and later, and
        // the dynamic receiver is unregistered otherwise.
        if (mAudioManager != null && Build.VERSION.SDK_INT >= 8) {
            mAudioManager.unregisterMediaButtonEventReceiver(mbCN);
        } else {
            releaseReceiver(mMediaButtonReceiver);
        }

        if (mImageGetter != null) {
            mImageGetter.releaseData();
        }
        if (mLyricGetter != null) {
            mLyricGetter.releaseData();
        }

        stopCheckLocalMusicTask();
        mCacheImages.clear();

        if (mStreamPlayer != null) {
            mStreamPlayer.stopStreamPlayer();
        }

        mDelayedStopHandler.removeCallbacksAndMessages(null);
        mMediaplayerHandler.removeCallbacksAndMessages(null);
        NowPlaylistSingleton nps = NowPlaylistSingleton.getInstance();
        nps.resetData();
        releaseReceiver(mCommandIntentReceiver);
        releaseReceiver(mAppIntentReceiver);
        releaseReceiver(mShutdownIntentReceiver);
        releaseReceiver(mUnmountReceiver);
        if (mDownloadController != null) {
            mDownloadController.removeStatusListener(mDownloadStatusListener);
        }

        TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mWakeLock.release();

        if (mAutoCloseIntentReceiver != null) {
            unregisterReceiver(mAutoCloseIntentReceiver);
        }
        getContentResolver().unregisterContentObserver(mMediaProviderObserver);
        if (sensor != null) {
            sensorMgr.unregisterListener(mSensorListener);
        }

        isServiceCreate = false;
        super.onDestroy();
    }

    public static boolean getServiceState() {
        return isServiceCreate;
    }

    public static void setServiceState(boolean status) {
        isServiceCreate = status;
    }

    /**
     * 初始化所有的播放器
     */
    private void initPlayers() {
        mPlayer = new LocalPlayer(this);
        mPlayer.setHandler(mMediaplayerHandler);
        mPlayer.setOnPreparedListener(mLocalPreparedListener);
        mPlayer.setOnErrorListener(mLocalErrorListener);
        mPlayer.setOnBufferingUpdateListener(null);
        mPlayer.setOnCompletionListener(mLocalCompletionListener);

        mStreamPlayer = new StreamPlayer(this);
        mStreamPlayer.setOnPreparedListener(mOnlinePreparedListener);

        mStreamPlayer.setOnCompletionListener(mOnlineCompletionListener);
        mStreamPlayer.setOnErrorListener(mOnErrorListener);
        mStreamPlayer.setOnBufferingUpdateListener(mOnlineBufferingListener);
    }

    /**
     * A null receiver is ignored, so receivers that were never created are skipped.
     */
    private void releaseReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    public void refreshNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        // This is null when there is no default network, and the type then falls to 0.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        FlowRateManagement.refreshNetwork();
        if (activeNetInfo != null) {
            // Type names are compared ignoring case. The mapping is wifi to 1, mobile to 2, and
            // anything else or no network to 0. Lyric and image fetching are enabled only for wifi
            // and mobile.
            if ("wifi".equalsIgnoreCase(activeNetInfo.getTypeName())) {
                mNetworkType = 1;
                mLyricGetter.setNetworkAvail(true);
                mImageGetter.setNetworkAvail(true);

            } else if ("mobile".equalsIgnoreCase(activeNetInfo.getTypeName())) {
                mLogger.d("+++use mobile  network!!");
                mNetworkType = 2;
                // mShowHint is set again each time a mobile network is detected.
                mShowHint = true;

                mLyricGetter.setNetworkAvail(true);
                mImageGetter.setNetworkAvail(true);
            } else {
                mLogger.d("+++other :" + activeNetInfo.toString());
                mNetworkType = 0;
                mLyricGetter.setNetworkAvail(false);
                mImageGetter.setNetworkAvail(false);
            }
        } else {
            mNetworkType = 0;
            mLyricGetter.setNetworkAvail(false);
            mImageGetter.setNetworkAvail(false);
        }
    }
}
