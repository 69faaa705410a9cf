/*
 * Collects usage and performance statistics for the app and sends them as GET query strings to a
 * click-log endpoint. Per-item trackers (PlayAction, DlAction, LyricAction, FavAction) are created
 * by the begin*Action methods, advanced by connect, play and pause calls that pass back an id,
 * turned into a finished URL by the end*Action methods, and held in a small per-kind cache until
 * the matching send*Log call ships it on a SendLogThread. Every URL starts with getCommonUrl, and
 * each parameter is a "key=value" pair from getKeyAndValue, joined by "&". sendLogSync sends when
 * a network is up; otherwise, or on a non-200 reply, it stores the URL in a content-provider table
 * that sendStartLog replays later. Launch, page-view and timing counters build up in the singleton
 * between beginStartAction and endStartActionSync.
 */
package com.ixderex.mp3.qianqian.android.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;

import com.baidu.algorithm.aes.AES;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.activity.ItemData;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadInfo;
import com.ixderex.mp3.qianqian.android.http.AbstractHttpApi;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ProductFromHelper;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LogController
{
    /**
     * Tracks one playback through a connect phase and a play phase. State goes from NULL to
     * CONNECT on beginConnect and to PLAY on a successful endConnect. All durations are kept in
     * whole seconds, and getPlayParams reads them.
     */
    static class PlayAction
    {
        public static final int PLAY_STATE_NULL = 0;
        public static final int PlAY_STATE_CONNECT = 1;
        public static final int PLAY_STATE_PLAY = 2;

        public int mPlayState = PLAY_STATE_NULL;
        /**
         * -1 marks "play not begun": endPlay only works when this is above 0, so an endPlay with
         * no beginPlay before it leaves the duration untouched.
         */
        public long mPlayBeginTime = -1;
        public long mPlayDuration = 0;

        /**
         * Set only when a connect was begun (mPlayConnectBeginTime > 0), so it stays false if
         * endConnect runs without beginConnect. getPlayParams reports its negation as the "s"
         * flag.
         */
        public boolean mIsConnectError;
        public long mPlayConnectBeginTime = 0;
        public long mPlayConnectDuration = 0;

        public long mTotalTime = 0;
        public int mReason = -1;
        public int mStatus = -1;
        public String mPlaySongVersion;

        public PlayAction()
        {
            mPlayState = PLAY_STATE_NULL;
        }

        public void beginConnect()
        {
            mPlayState = PlAY_STATE_CONNECT;
            mPlayConnectBeginTime = System.currentTimeMillis();
        }

        /**
         * Moves to PLAY on success, then derives the connect time in seconds. If the clock has not
         * moved past the start, the state falls back to NULL even on success.
         */
        public void endConnect(boolean success)
        {
            if (success)
            {
                mPlayState = PLAY_STATE_PLAY;
            }

            if (mPlayConnectBeginTime > 0)
            {
                long now = System.currentTimeMillis();
                if (now > mPlayConnectBeginTime)
                {
                    // Adding 500 before the division rounds to the nearest second: 1499 ms gives
                    // 1999/1000 = 1, and 1500 ms gives 2000/1000 = 2.
                    mPlayConnectDuration = (now - mPlayConnectBeginTime + 500) / 1000;
                }
                else
                {
                    mPlayState = PLAY_STATE_NULL;
                }

                mIsConnectError = (success == false);
            }
        }

        public void beginPlay()
        {
            mPlayBeginTime = System.currentTimeMillis();
        }

        /**
         * Adds the elapsed time since beginPlay to mPlayDuration, truncated to whole seconds (2999
         * ms adds 2). Repeated beginPlay/endPlay pairs therefore sum the segments of a paused and
         * resumed song.
         */
        public void endPlay()
        {
            if (mPlayBeginTime > 0)
            {
                long now = System.currentTimeMillis();
                long inter = now - mPlayBeginTime;
                if (inter > 0)
                {
                    mPlayDuration += inter / 1000;
                }

                //每播放成功一首歌超过一分钟就记录
                if (mPlayDuration > 60)
                {
                    MusicUtils.mOnlineMusicPlayTotalNum++;
                    PreferencesController.getPreferences(TingApplication.getAppContext())
                                    .setTotalMusicListenedNum(MusicUtils.mOnlineMusicPlayTotalNum);
                }

                // Zeroing the start means a second endPlay without a new beginPlay adds nothing.
                mPlayBeginTime = 0;
            }
        }

        /**
         * Descriptive fields copied from the music file by beginPlayAction. mPlaySongUid doubles
         * as the play id that callers pass back to every play method.
         */
        public long mPlaySongUid = 0;
        public String mPlaySinger = "";
        public String mPlayTrackTitle = "";
        public String mPlayAlbum = "";
        public String mPlayFrom = "";
        public String mPlayFrom2 = "";
    }

    /**
     * Tracks one download. mDlBeginTime marks when the connection began and is reported as "st".
     * mBeginDlTime marks the start of the current transfer segment, so pause and resume can sum
     * active download time into mDlDuration.
     */
    static class DlAction
    {
        private static final int DL_STATE_NULL = 0;
        private static final int DL_STATE_CONNECT = 1;
        private static final int DL_STATE_DL = 2;
        private static final int DL_STATE_DL_DONE = 3;

        public int mDlState = DL_STATE_NULL;
        /**
         * Starts as true and is overwritten by endDlAction. getDlParams uses it for both the "s"
         * and the "cs" flags.
         */
        public boolean mDlSuccess = true;
        public long mDlBeginTime = -1;
        public long mDlDuration;
        /**
         * Start of the running transfer segment. 0 means paused, which is what stops pauseDownload
         * from counting the same segment twice.
         */
        public long mBeginDlTime;

        public long mDlConnectBegin = 0;
        public long mDlConnectDuration = 0;
        public String mDlSongVersion;

        public DlAction()
        {
            mDlState = DL_STATE_NULL;
        }

        public void beginConnect()
        {
            long now = System.currentTimeMillis();
            mDlState = DL_STATE_CONNECT;
            mDlConnectBegin = now;
            mDlBeginTime = now;
        }

        /**
         * On success with a recorded connect start, the connect time is truncated to seconds (1999
         * ms gives 1; there is no rounding as in PlayAction) and the begin time moves to the end
         * of the connection. A failure, or a call with no beginConnect, resets the state to NULL
         * and the begin time to 0.
         */
        public void endConnect(boolean success)
        {
            long now = System.currentTimeMillis();
            if (success)
            {
                mDlState = DL_STATE_DL;

                if (mDlConnectBegin <= 0)
                {
                    mDlState = DL_STATE_NULL;
                    mDlBeginTime = 0;
                }
                else if (now > mDlConnectBegin)
                {
                    mDlConnectDuration = (now - mDlConnectBegin) / 1000;
                    mDlBeginTime = now;
                }
                else
                {
                    mDlState = DL_STATE_NULL;
                }
            }
            else
            {
                mDlState = DL_STATE_NULL;
                mDlBeginTime = 0;
            }
        }

        /**
         * Folds the running segment into mDlDuration in truncated seconds. For example, a resume
         * at 10 000 ms and a pause at 14 700 ms add 4. It then clears the marker.
         */
        public void pauseDownload()
        {
            if (mBeginDlTime != 0)
            {
                mDlDuration += (System.currentTimeMillis() - mBeginDlTime) / 1000;
                mBeginDlTime = 0;
            }
        }

        public void resumeDownload()
        {
            mBeginDlTime = System.currentTimeMillis();
        }

        /**
         * Only a successful end while in the DL state reaches DL_DONE. The other branches only
         * log, but the success flag is recorded whatever the state.
         */
        public void endDlAction(boolean success)
        {
            mDlSuccess = success;
            if (mDlState == DL_STATE_DL)
            {
                mLogger.d("+++endDlAction,DL_STATE_DL");
                if (success)
                {
                    mDlState = DL_STATE_DL_DONE;
                }
            }
            else if (mDlState == DL_STATE_CONNECT)
            {
                mLogger.d("+++endDlAction,DL_STATE_CONNECT");
            }
            else
            {
                mLogger.d("+++endDlAction,DL_STATE_NULL");
            }
        }

        public long mDlSongUid = 0;
        public String mDlSinger = "";
        public String mDlTrackTitle = "";
        public String mDlAlbum = "";
        public String mDlFrom = "";
        public String mDlFrom2 = "";
    }

    /**
     * Uses the same connect state machine as DlAction and adds a failure state. Each instance
     * takes a process-wide sequence number as its id, and callers use that id rather than the song
     * uid.
     */
    static class LyricAction
    {
        private static final int LYRIC_STATE_NULL = 0;
        private static final int LYRIC_STATE_CONNECT = 1;
        private static final int LYRIC_STATE_DL = 2;
        private static final int LYRIC_STATE_DL_DONE = 3;
        private static final int LYRIC_STATE_DL_FAIL = 4;

        public int mLyricState = LYRIC_STATE_NULL;
        public long mLyricBeginTime = -1;
        public long mLyricConnectBegin = 0;
        public long mLyricConnectDuration = 0;
        public String mLyricSongVersion;

        private long mLyricId;
        /**
         * Shared counter bumped in the constructor, so the first LyricAction gets id 1, the next
         * 2, and so on.
         */
        private static long mLyricIdx = 0;

        public LyricAction()
        {
            mLyricIdx++;
            mLyricId = mLyricIdx;

            mLyricState = LYRIC_STATE_NULL;
        }

        public void beginConnect()
        {
            long now = System.currentTimeMillis();
            mLyricState = LYRIC_STATE_CONNECT;
            mLyricConnectBegin = now;
            mLyricBeginTime = now;
        }

        public void endConnect(boolean success)
        {
            long now = System.currentTimeMillis();
            if (success)
            {
                mLyricState = LYRIC_STATE_DL;
                if (mLyricConnectBegin <= 0)
                {
                    mLyricState = LYRIC_STATE_NULL;
                    mLyricBeginTime = 0;
                }
                else if (now > mLyricConnectBegin)
                {
                    mLyricConnectDuration = (now - mLyricConnectBegin) / 1000;
                    mLyricBeginTime = now;
                }
                else
                {
                    mLyricState = LYRIC_STATE_NULL;
                }
            }
            else
            {
                mLyricState = LYRIC_STATE_NULL;
                mLyricBeginTime = 0;
            }
        }

        /**
         * From DL the state becomes DL_DONE or DL_FAIL. getLyricParams reports success only for
         * DL_DONE, so a lyric ended while still connecting, or never connected, reports s=0.
         */
        public void endLyricAction(boolean success)
        {
            if (mLyricState == LYRIC_STATE_DL)
            {
                if (DEBUG)
                    mLogger.d("+++endLyricAction,LYRIC_STATE_DL");
                if (success)
                {
                    mLyricState = LYRIC_STATE_DL_DONE;
                }
                else
                {
                    mLyricState = LYRIC_STATE_DL_FAIL;
                }
            }
            else if (mLyricState == LYRIC_STATE_CONNECT)
            {
                if (DEBUG)
                    mLogger.d("+++endLyricAction,LYRIC_STATE_CONNECT");
            }
            else
            {
                if (DEBUG)
                    mLogger.d("+++endLyricAction,Lyric_STATE_NULL");
            }
        }

        public long mLyricSongUid = 0;
        public String mLyricSinger = "";
        public String mLyricTrackTitle = "";
        public String mLyricAlbum = "";
        public String mLyricFrom = "";
        public String mLyricFrom2 = "";
    }

    /**
     * Uses the same connect pattern for a favourite operation, with its own shared sequence number
     * as the action id.
     */
    static class FavAction
    {
        private static final int FAV_STATE_NULL = 0;
        private static final int FAV_STATE_CONNECT = 1;
        private static final int FAV_STATE_DL = 2;
        private static final int FAV_STATE_DL_DONE = 3;

        public int mFavState = FAV_STATE_NULL;
        public long mFavBeginTime = -1;
        public long mFavConnectBegin = 0;
        public long mFavConnectDuration = 0;
        public String mFavSongVersion;

        private long mFavId;
        private static long mFavIdx = 0;
        public FavAction()
        {
            mFavIdx++;
            mFavId = mFavIdx;

            mFavState = FAV_STATE_NULL;
        }

        public void beginConnect()
        {
            long now = System.currentTimeMillis();
            mFavState = FAV_STATE_CONNECT;
            mFavConnectBegin = now;
            mFavBeginTime = now;
        }

        public void endConnect(boolean success)
        {
            long now = System.currentTimeMillis();
            if (success)
            {
                mFavState = FAV_STATE_DL;
                if (mFavConnectBegin <= 0)
                {
                    mFavState = FAV_STATE_NULL;
                    mFavBeginTime = 0;
                }
                else if (now > mFavConnectBegin)
                {
                    mFavConnectDuration = (now - mFavConnectBegin) / 1000;
                    mFavBeginTime = now;
                }
                else
                {
                    mFavState = FAV_STATE_NULL;
                }
            }
            else
            {
                mFavState = FAV_STATE_NULL;
                mFavBeginTime = 0;
            }
        }

        /**
         * Only a successful end in the DL state moves to DL_DONE. Every other case just logs.
         */
        public void endFavAction(boolean success)
        {
            if (mFavState == FAV_STATE_DL)
            {
                if (DEBUG)
                    mLogger.d("+++endFavAction,FAV_STATE_DL");
                if (success)
                {
                    mFavState = FAV_STATE_DL_DONE;
                }

            }
            else if (mFavState == FAV_STATE_CONNECT)
            {
                if (DEBUG)
                    mLogger.d("+++endFavAction,FAV_STATE_CONNECT");
            }
            else
            {
                if (DEBUG)
                    mLogger.d("+++endFavAction,FAV_STATE_NULL");
            }
        }

        public long mFavSongUid = 0;
        public String mFavSinger = "";
        public String mFavTrackTitle = "";
        public String mFavAlbum = "";
        public String mFavFrom = "";
        public String mFavFrom2 = "";
    }

    /**
     * Runs sendLogSync off the caller's thread, so the HTTP request and any fallback write to the
     * database happen in the background.
     */
    class SendLogThread extends Thread
    {
        private String mUrl;
        private String mAction;
        public SendLogThread(String url, String action)
        {
            mUrl = url;
            mAction = action;
        }

        public void run()
        {
            sendLogSync(mAction, mUrl);
        }
    }

    public static final String INIT_APP_VERSION = "1.1.0";
    /**
     * Upper clamp that getConnectTime applies to whatever connect duration it receives.
     */
    public static final long MAX_CONNECT_TIME = 30000;
    public static final long MAX_PLAY_TIME = 1200000;
    /**
     * Numeric action codes that getAction turns into the "action=" strings below.
     */
    public static final int ACTION_START_TYPE = 0;
    public static final int ACTION_PLAY_TYPE = 1;
    public static final int ACTION_DOWNLOAD_TYPE = 2;
    public static final int ACTION_LYRIC_TYPE = 3;
    public static final int ACTION_IMAGE_TYPE = 4;
    public static final int ACTION_ADD_FAV_TYPE = 5;
    public static final int ACTION_CANCEL_FAV_TYPE = 6;
    public static final int ACTION_SETTINGS_TYPE = 7;
    public static final int ACTION_SEARCH_TYPE = 8;
    public static final int ACTION_SHARE_TYPE = 9;
    public static final String ACTION_SEARCH ="search";
    public static final String ACTION_SHARE = "share";
    public static final String PV_SINA_SHARE = "sina";
    public static final String PV_RENREN_SHARE = "renren";

    Context mContext;
    private DeviceInfo mDeviceInfo;
    /**
     * mSp and mPreferencesController both come from PreferencesController.getPreferences with the
     * same context. The settings getters read mSp; version and first-launch reads use
     * mPreferencesController.
     */
    private PreferencesController mSp;
    private PreferencesController mPreferencesController;

    // 计算文件缓存数量
    private static final int FILE_CACHE_COUNT = 10;

    // 计算缓存数量
    private static final int BUFFER_CACHE_COUNT = 50;

    private static final String ACTION_START = "start";
    private static final String ACTION_USER_PLAY = "user_play";
    private static final String ACTION_PLAY = "play";
    private static final String ACTION_DOWNLOAD = "dl";
    private static final String ACTION_LYRIC = "lrc";
    private static final String ACTION_IMAGE = "img";
    private static final String ACTION_ADD_FAV = "af";
    private static final String ACTION_CANCEL_FAV = "cf";
    private static final String ACTION_SETTINGS = "setting";
    private static final String ACTION_INSTALL = "install";
    private static final String LOG_FILE_START = "log_start.txt";
    private static final String LOG_FILE_END = "log_end.txt";
    private static final String PARAM_IMEI = "IMEI";
    private static final String PARAM_MEID = "MEID";
    private static final String NULL = "NULL";

    // 统计上传数
    private static final int SEND_COUNT = 3;
    private static final int INIT_SEND_COUNT = 5;
    private static final int END_SEND_COUNT = 3;

    private static final String TAG = "LogController";

    /**
     * "&" joins parameters and "=" splits key from value. Inside a listpv value, "@" joins a name
     * to its count or average and "$" separates entries, as in "listpv=hl@2$d@1".
     */
    public static final String PARAM_SEP = "&";
    private static final String SEPARATE_DOT = "=";
    private static final String SEPARATOR_PV_COUNT = "@";
    private static final String SEPARATOR_PV_NAME = "$";

    // 子地址baseurl
    private static final String BASE_URL = "http://nsclick.baidu.com/v.gif?";

    /**
     * Written into every URL as the value of "type=" by getProduct.
     */
    public static final String PRODUCT_TING = "2";
    // 版本号
    private String mAppVersion;
    // product_type默认值
    private final static String mDefaultProd = PRODUCT_TING;
    private DefaultHttpClient mHttpClient = AbstractHttpApi.createHttpClientSimple();
    /**
     * Counts rows that writeUrltoDb inserted in this process. Starting from -1, it takes 201
     * successful inserts to reach MAX_CACHE_COUNT (200), after which further writes are refused.
     */
    private int mPendingSize = -1;
    private static final int MAX_CACHE_COUNT = 200;

    private static final String DEVICE_ANDROID = "android";
    // device默认值
    private final static String mDefaultDev = "android";
    // product_url默认值
    private final static String mDefaultUrl = "";

    /**
     * Reported as "pid=121" at the head of every URL.
     */
    private int mDefaultPid = 121;
    /**
     * Device uid string, built once by getDeviceUID and reused afterwards.
     */
    private String mUid = "";
    private String mDeviceModel = "";
    /**
     * -1 means the first-launch flag has not been read from preferences yet. getFirstLauncher
     * fills it with 1 or 0.
     */
    public int mFirstLauncher = -1;
    private static final int NETWORK_STATE_UNKNOWN = 0;
    private static final int NETWORK_STATE_CELL = 1;
    private static final int NETWORK_STATE_WIFI = 2;

    // 是否是手动收听模式
    public static final int MANUAL = 0;

    /**
     * -1 until beginStartAction stamps it; endStartActionSync sends nothing while it is not
     * positive.
     */
    private long mLauncherTime = -1;
    private long mEndTime = 0;
    /**
     * Static and shared by all instances. -1, like 0, makes the next reader reload the count from
     * LocalController.
     */
    private static int mLocalTrackNum = -1;
    private static int mLocalPlayedNum = 0;
    private static int mOnlinePlayedNum = 0;

    // 页面访问统计：热点列表计数
    public static final String PV_HOT_LIST = "hl";
    // 页面访问统计：新歌速递计数
    public static final String PV_NEW_SONGS = "d";
    // 页面访问统计：新专辑计数
    public static final String PV_NEW_ALBUM = "e";
    // 页面访问统计：私人电台计数
    public static final String PV_PERSONAL_RADIO = "p";
    // 页面访问统计：新专辑详情页计数
    public static final String PV_NEW_ALBUM_DETAIL = "et";
    // 页面访问统计：热门歌手计数
    public static final String PV_HOT_SINGER = "c";
    // 页面访问统计：歌手详情页计数
    public static final String PV_SINGER_DETAILS = "ct";
    /**
     * Page-view names passed to pvListClicked and reported as keys inside listpv.
     * PV_LOCAL_PLAYLIST_NUM is filled by getListPv itself rather than by clicks.
     */
    public static final String PV_CUSTOM_LIST = "pl0";
    public static final String PV_LOCAL_PLAYLIST_NUM = "pl1";
    public static final String PV_LIST_ADD_SONG = "pl2";
    public static final String PV_PLAY_LOCAL_SONG = "ls";
    public static final String PV_PLAY_ONLINE_SONG = "os";
    public static final String PV_EQUALIZER_CLICK = "eq";
    public static final String PV_NIGHT_MODE_CLICK = "nmc";
    // 排行榜首页
    public static final String PV_TOPLIST = "a";
    // 新歌榜
    public static final String PV_TOPLIST_NEW = "a0";
    // 热歌榜
    public static final String PV_TOPLIST_HOT = "a1";
    // 公告榜
    public static final String PV_TOPLIST_HITO = "a9";
    // 至尊排行榜
    public static final String PV_TOPLIST_KTV = "a10";
    // 巅峰榜
    public static final String PV_TOPLIST_BILLBOARD = "a8";
    // 焦点榜
    public static final String PV_TOPLIST_FOCUS = "a11";
    // 私人电台简洁模式点击
    public static final String PV_RING_CLICK = "r";
    // 搜索后更多被点击
    public static final String PV_SEARCH_MORE_CLICK = "s0";
    // 搜索后播放列表的歌曲
    public static final String PV_SEARCH_RESULT_CLICK = "s1";
    // 搜索后第一首歌曲被点击
    public static final String PV_SEARCH_FIRST_RESULT_CLICK = "s2";
    // 搜索后播放未下载歌曲
    public static final String PV_SEARCH_UNSONG_RESULT_CLICK = "s3";
    // 搜索建议项被点击
    public static final String PV_SEARCH_SUGG_CLICK = "s4";
    // 搜索结果页被点击
    public static final String PV_SEARCH_PL = "spl";
    // 新版本统计
    // 首页图文框第一页点击
    public static final String PV_HOMEPAGE_PIC_1 = "e0";
    // 首页图文框第二页点击
    public static final String PV_HOMEPAGE_PIC_2 = "e1";
    // 专题tab页点击
    public static final String PV_DIY_ALBUM = "f";
    // 专题详情页点击
    public static final String PV_DIY_ALBUM_DETAIL = "ft";
    // 本地首页点击
    public static final String PV_LOCAL_ALL = "la";
    // 最近添加点击
    public static final String PV_LOCAL_RECENT_ADD = "lca";
    // 最近播放点击
    public static final String PV_LOCAL_RECENT_PLAY = "lcp";
    // 默认列表点击
    public static final String PV_LOCAL_DEFAULT_LIST = "ldlt";
    // 本地专辑点击
    public static final String PV_LOCAL_ALBUM = "lalm";
    // 本地歌手
    public static final String PV_LOCAL_ARTRIST = "lart";
    // 音乐文件夹点击
    public static final String PV_LOCAL_FOLDER = "lf";
    // 摇荷分享成功次数
    public static final String PV_SHAKE_MUSIC = "shakem";
    // 音乐人频道
    public static final String PV_MUSIC_PERSON_RADIO = "artist";
    // 红心电台
    public static final String PV_RED_HEART_RADIO = "redheart";
    // 随听听电台
    public static final String PV_RANDOM_TING_RADIO = "rradio";
    // 加入到现有列表点击
    public static final String PV_ADD_SONG_TO_LIST = "pl3";
    /**
     * Counted by endPlayConnect on every connect result, so listpv carries ps and pf tallies.
     */
    public static final String PV_CONNECT_SUCCESS = "ps";
    public static final String PV_CONNECT_FAIL = "pf";
    // 随机播放点击
    public static final String PV_RANDOM_PALY = "sf";
    // 联网情况下点击列表
    public static final String PV_TOLIST_CLICK = "tolist";

    private String mDlSongUid = "";
    private String mDlSinger = "";
    private String mDlTrackTitle = "";
    private String mDlAlbum = "";
    private int mIsFav = 0;

    private int mFavOw = -1;

    private int mDownloadState = 0;
    private int mLyricState = 0;

    private long mCurrentLyricId = 0;
    private long mStartTimeSearch;
    private long mStartTimeLaunch;
    /**
     * Each mTime* total is divided by its mCounts* partner in getPerformance. Stream-response and
     * download totals are fed by endPlayConnect and recordDownloadTime; the others by the
     * endRecord* methods.
     */
    private long mTimeStreamResponseTotal;
    private long mTimeDownloadTotal;
    private long mTimeSearchTotal;
    private long mTimeLaunchTime;
    private long mTimeHomePageLoad;
    private long mTimeOnlinePageLoad;
    private long mTimeMyTingFav;
    private long mTimeMyTingSonglist;
    private long mTimeLyricLoad;
    private long mTimeAlbumPicLoad;

    /**
     * Start stamps for the timed screens. 0 means no measurement is running, so an endRecord* call
     * with no matching start is ignored.
     */
    private long mStartTimeHomePageLoad;
    private long mStartTimeOnlinePageLoad;
    private long mStartTimeMyTingFav;
    private long mStartTimeMyTingSonglist;
    private long mStartTimeLyricLoad;
    private long mStartTimeAlbumPicLoad;

    private int mCountsStreamResponse = 0;
    private int mCountsDownload = 0;
    private int mCountsSearch;
    private int mCountsHomePageLoad = 0;
    private int mCountsOnlinePageLoad = 0;
    private int mCountsMyTingFav = 0;
    private int mCountsMyTingSonglist = 0;
    private int mCountsLyricLoad = 0;
    private int mCountsAlbumPicLoad = 0;

    public long mDownLoadConnectBegin = 0;
    public long mDownLoadConnectDuration = 0;
    public long mDownloadCostTime = 0;

    private String mSongInList = "";

    private static final String CACHE_FILE_NAME = "cache.txt";
    /**
     * Maps a page-view name to its click count since the last reset. It is cleared when a start
     * begins and again after the start log is built.
     */
    private HashMap<String, Integer> mPvMap = new HashMap<String, Integer>();

    public static final int COMPLETE = 1;
    public static final int ERROR = 2;

    public static final int STATUS_FAIL = 0;
    public static final int STATUS_SUCCESS = 1;

    private static final int LYRIC_STATE_NULL = 0;
    private static final int LYRIC_STATE_CONNECT = 1;
    LoginHelper mLoginHelper = null;
    /**
     * Only one play is tracked at a time, and beginPlayAction replaces any earlier action without
     * sending it.
     */
    public PlayAction mCurPlayAction = null;

    /**
     * Downloads can overlap, so they are keyed by song id. Beginning a second download of the same
     * song replaces the first tracker.
     */
    private HashMap<Long, DlAction> mCurrentDlActions = new HashMap<Long, DlAction>();

    private LyricAction mCurLyricAction = null;
    private FavAction mCurFavAction = null;

    private static final int CACHE_PLAY_NUM = 10;
    private static final int CACHE_DL_NUM = 10;
    private static final int CACHE_LYRIC_NUM = 10;
    private static final int CACHE_FAV_NUM = 10;

    /**
     * Finished URLs waiting for their send*Log call, keyed by the action id. Each map accepts new
     * entries only while it holds fewer than its CACHE_*_NUM (10) entries.
     */
    private HashMap<Long, String> mPlayActionUrls;
    private HashMap<Long, String> mDlActionUrls = new HashMap<Long, String>();
    private HashMap<Long, String> mLyricActionUrls;
    private HashMap<Long, String> mFavActionUrls;

    /**
     * Second URL per play, stored under the same play id as mPlayActionUrls and sent with it.
     */
    private HashMap<Long, String> mTingAgeUrls;

    /**
     * Maps a song uid to the FavAction id. endFavAction and sendFavLog look their argument up
     * here, so they take a song uid, while beginFavConnect and endFavConnect compare against the
     * FavAction id directly.
     */
    private HashMap<Long, Long> mFavIDs = new HashMap<Long, Long>();

    private static final int DOWNLOAD_STATE_NULL = 0;
    private static final int DOWNLOAD_STATE_CONNECT = 1;
    private static final int DOWNLOAD_STATE_DL = 2;
    private static long mCurrentDlId = 0;
    private static long mLogID = 0;
    /**
     * Static map that sendLog reads by id and removes from after sending.
     */
    private static HashMap<Long, String> mCacheUrl = new HashMap<Long, String>();

    boolean mIsBuildingCache;
    private static final MyLogger mLogger = MyLogger.getLogger(TAG);
    /**
     * Read once when the class loads, so later changes to the logger switch do not affect these
     * checks.
     */
    private static final boolean DEBUG = MyLogger.isLoggerEnable();

    private LogController(Context context)
    {
        mContext = context;
        mDeviceInfo = new DeviceInfo(context);
        mLoginHelper = LoginHelper.getInstance(context);
        mSp = PreferencesController.getPreferences(context);
        mPreferencesController = PreferencesController.getPreferences(context);
    }

    private static LogController mLogController;

    /**
     * Lazy singleton. The synchronized method makes concurrent first calls create one instance.
     * The first caller's context is kept for the life of the process, and contexts passed later
     * are ignored.
     */
    public static synchronized LogController createInstance(Context context)
    {
        if (mLogController == null)
        {
            mLogController = new LogController(context);
        }
        return mLogController;
    }

    /**
     * Collapses a detailed source tag into a coarser group for "from2". For example,
     * FROM_RADIO_RANDOM_TAG becomes FROM2_RADIO_TAG and FROM_LOCAL_ALBUM becomes FROM2_LOCAL. Any
     * other tag, including FROM_SEARCH_TAG or null, is returned unchanged, because equals is
     * called on the constants.
     */
    private String getMelodyFrom2(String from2)
    {
        if (FROM_RADIO_PUBLIC_TAG.equals(from2)
                        || FROM_RADIO_RANDOM_TAG.equals(from2)
                        || FROM_RADIO_ARTIST_TAG.equals(from2)
                        || FROM_RADIO_PRIVTE_TAG.equals(from2)
                        || FROM_RADIO_RED_HEARD_TAG.equals(from2))
        {
            from2 = FROM2_RADIO_TAG;

        }
        else if (FROM_LOCAL_ALL.equals(from2)
                        || FROM_LOCAL_ALBUM.equals(from2)
                        || FROM_LOCAL_DOWNLOAD.equals(from2)
                        || FROM_LOCAL_LIST.equals(from2)
                        || FROM_LOCAL_SINGER.equals(from2))
        {
            from2 = FROM2_LOCAL;

        }
        else if (FROM_MYTING_LIST_TAG.equals(from2)
                        || FROM_MYTING_FAV_TAG.equals(from2))
        {
            from2 = FROM2_MYTING_TAG;

        }
        else if (FROM_HOT_SINGER_TAG.equals(from2))
        {
            from2 = FROM2_HOT_SINGER_TAG;

        }
        else if (FROM_DIY_ALBUM_TAG.equals(from2))
        {
            from2 = FROM2_DIY_ALBUM_TAG;

        }

        return from2;
    }

    public static final String FROM2_RADIO_TAG = "电台";
    public static final String FROM2_MYTING_TAG = "我的音乐";
    public static final String FROM2_LOCAL = "本地歌曲";
    public static final String FROM2_HOT_SINGER_TAG = "热门歌手";
    public static final String FROM2_DIY_ALBUM_TAG = "ting为你精选";

    /**
     * Must run before endStartActionSync. It zeroes the played counters and the page-view map,
     * loads the local track count if it has never been loaded, and stamps the launch time.
     */
    public void beginStartAction()
    {
        resetPlayNums();
        resetPvRecord();

        if (mLocalTrackNum < 0)
        {
            initLocalTracksNum();
        }
        mLauncherTime = System.currentTimeMillis();
    }

    /**
     * Does its HTTP work on the calling thread. It sends (or stores) the start log, clears the
     * page views, sends the "timecost" performance log, and finally the settings log.
     */
    public void endStartActionSync()
    {
        mLogger.d("+++endStartAction");

        if (mLauncherTime > 0)
        {
            mEndTime = System.currentTimeMillis();

            // getStartParams reads mPvMap through getListPv, so it has to run before the map is
            // cleared below.
            String params = getStartParams();
            String url = getCommonUrl() + params;
            if (isNetworkAvailable(mContext))
            {
                sendLogSync(ACTION_START, url);
            }
            else
            {
                writeUrltoDb(ACTION_START, url);
            }

            // Clearing here keeps the page views just reported from being counted again. It also
            // leaves the listpv built next carrying only the timing entries.
            resetPvRecord();
            // Unlike getStartParams, this string has no leading separator, so one is inserted when
            // it is joined to the common URL on the next line.
            params = getAction(ACTION_START_TYPE) + PARAM_SEP + getPerformance();
            url = getCommonUrl() + PARAM_SEP + params;
            sendLogSync("timecost", url);
            sendSettingLog();
        }
    }

    private void cleanPvList()
    {
        mPvMap.clear();
    }

    /**
     * Replays logs stored while offline. Each stored row is handed to its own SendLogThread, and
     * then every row with _id > 0 is deleted at once without waiting for the threads. A resend
     * that fails is written back by sendLogSync.
     */
    public void sendStartLog()
    {
        if (isNetworkAvailable(mContext))
        {
            String[] cols = new String[]
            {
                            "action",
                            "log_data" };
            // The projection order matters: index 0 is read as the action and index 1 as the
            // stored URL.
            Cursor cursor = mContext.getContentResolver().query(TingMp3DB.LogDataColumns.getLogDataUri(),
                            cols, null, null, null);
            if (cursor != null)
            {
                mLogger.d("+++send stored log , count is >>>" + cursor.getCount());
                while (cursor.moveToNext())
                {
                    String url = cursor.getString(1);
                    String action = cursor.getString(0);
                    new SendLogThread(url, action).start();
                }
                cursor.close();
                String whereSql = "_id > 0";
                mContext.getContentResolver().delete(TingMp3DB.LogDataColumns.getLogDataUri(), whereSql,
                                null);
            }
        }
    }

    private void sendSettingLog()
    {
        String params = getSettingParam();
        String url = getCommonUrl() + params;
        sendLogSync(ACTION_SETTINGS, url);
    }

    private static String SHARE_TYPE = "type=";
    public static final String TAG_SHARE_RESULT = "hasshareresult";

    /**
     * Builds common URL + "&action=share&hasresult=0|1&type=<shareId>" and sends it in the
     * background.
     */
    public void sendShareLog(final Context context, boolean success, int shareId)
    {
        String share = getShareParam(success);
        String shareType = getShareSite(shareId);
        String url = getCommonUrl() + PARAM_SEP + share + PARAM_SEP + shareType;
        new SendLogThread(url, ACTION_SHARE).start();
    }

    private String getShareParam(boolean success)
    {
        return getAction(ACTION_SHARE_TYPE) + PARAM_SEP + getShareResult(success);
    }

    private String getShareSite(int shareId)
    {
        return SHARE_TYPE + shareId;
    }

    /**
     * Produces "hasresult=1" or "hasresult=0".
     */
    private String getShareResult(boolean success)
    {
        return getKeyAndValue(TAG_SEARCH_RESULT, success);
    }

    public static final String TAG_SEARCH_RESULT = "hasresult";
    public static final String TAG_ACTION = "action";
    public static final String TAG_SEARCH_NOR = "nor";

    /**
     * Builds common URL + "&action=search&hasresult=0|1&nor=0|1" and sends it in the background.
     */
    public void sendSearchLog(boolean hasResult, boolean isNoramlSearch)
    {
        String search = getSearchParam(hasResult, isNoramlSearch);
        String url = getCommonUrl() + PARAM_SEP + search;
        new SendLogThread(url, ACTION_SEARCH).start();
    }

    private String getSearchParam(boolean hasResult, boolean isNoramlSearch)
    {
        return getAction(ACTION_SEARCH_TYPE) + PARAM_SEP + getSearchResult(hasResult)
                        + PARAM_SEP + getSearchNor(isNoramlSearch);
    }

    private String getSearchNor(boolean isNoramlSearch)
    {
        return getKeyAndValue(TAG_SEARCH_NOR, isNoramlSearch);
    }

    private String getSearchResult(boolean hasResult)
    {
        return getKeyAndValue(TAG_SEARCH_RESULT, hasResult);
    }

    public static final String TAG_SETTINGS_USER_ID = "lu";
    public static final String TAG_SETTINGS_HD_STRATEGY = "hd";
    public static final String TAG_SETTINGS_SHAKE_MUSIC = "shakes";
    public static final String TAG_SETTINGS_ONLINE_ONLY_WIFI = "wifionly";
    public static final String TAG_SETTINGS_IMAGE = "autoimage";
    public static final String TAG_SETTINGS_LYRIC = "autolyric";
    public static final String TAG_SETTINGS_LISTEN_DOWNLOAD = "listenanddownload";

    /**
     * Begins with a separator because getCommonUrl ends without one. Each flag is read fresh from
     * preferences at call time.
     */
    private String getSettingParam()
    {

        return PARAM_SEP + getAction(ACTION_SETTINGS_TYPE) + PARAM_SEP
                        + getAutoDownLoadLyric() + PARAM_SEP + getAutoDownLoadImage()
                        + PARAM_SEP + getListenAndDownload() + PARAM_SEP
                        + getOnlinePlayOnlyWifi() + PARAM_SEP + getShakes() + PARAM_SEP
                        + getHDFirst() + PARAM_SEP + getUserId();
    }

    private String getListenAndDownload()
    {
        // The short-circuit keeps a null preferences object from being called and reports 0 in
        // that case. The sibling getters below follow the same rule.
        boolean isListenPlay = mSp != null && mSp.getOnlineListenStrategy();
        return getKeyAndValue(TAG_SETTINGS_LISTEN_DOWNLOAD, isListenPlay);
    }

    private String getOnlinePlayOnlyWifi()
    {
        boolean isOnlyPlayWifi = mSp != null && mSp.getPlayInWifi();
        return getKeyAndValue(TAG_SETTINGS_ONLINE_ONLY_WIFI, isOnlyPlayWifi);
    }

    private String getAutoDownLoadImage()
    {
        boolean isAutoDownloadImage = mSp != null && mSp.getDownLoadImage();
        return getKeyAndValue(TAG_SETTINGS_IMAGE, isAutoDownloadImage);
    }

    private String getAutoDownLoadLyric()
    {
        boolean isAutoDownloadLyric = mSp != null && mSp.getDownLoadLyric();
        return getKeyAndValue(TAG_SETTINGS_LYRIC, isAutoDownloadLyric);
    }

    private String getShakes()
    {
        boolean isShakes = mSp != null && mSp.getShakeMusicStatus();
        return getKeyAndValue(TAG_SETTINGS_SHAKE_MUSIC, isShakes);
    }

    private String getHDFirst()
    {
        boolean hdFirst = mSp != null && mSp.getHighQualityStrategy();
        return getKeyAndValue(TAG_SETTINGS_HD_STRATEGY, hdFirst);
    }

    /**
     * With no preferences, or an empty id, the pair comes out as "lu=" with no value.
     */
    private String getUserId()
    {
        String id = "";
        if (mSp != null)
        {
            id = mSp.getUserId();
        }
        return getKeyAndValue(TAG_SETTINGS_USER_ID, id);
    }

    public void incLocalPlayedNum()
    {
        mLocalPlayedNum += 1;
    }

    public void incOnlinePlayedNum()
    {
        mOnlinePlayedNum += 1;
    }

    /**
     * The played counters are static, so this reset affects every instance. Only beginStartAction
     * calls it.
     */
    private void resetPlayNums()
    {
        mLocalPlayedNum = 0;
        mOnlinePlayedNum = 0;
    }

    private void resetPvRecord()
    {
        if (mPvMap != null)
        {
            mPvMap.clear();
        }
    }

    /**
     * Null and empty names are ignored. For example, two calls with PV_HOT_LIST leave "hl" at 2,
     * which getListPv reports as hl@2.
     */
    public void pvListClicked(String name)
    {
        if (name == null || name.length() == 0)
            return;
        if (mPvMap.containsKey(name))
        {
            int count = mPvMap.get(name);
            count++;
            mPvMap.put(name, count);
        }
        else
        {
            mPvMap.put(name, 1);
        }
    }

    public static void setInitLocalTrackNum(int num)
    {
        mLocalTrackNum = num;
    }

    /**
     * A count of 0 or below triggers a reload before n is added, so the first change after startup
     * starts from the stored library size.
     */
    public void incLocalTracksNum(int n)
    {
        if (mLocalTrackNum <= 0)
        {
            initLocalTracksNum();
        }

        mLogger.d("+++incLocalTracksNum,mLocalTrackNum:" + mLocalTrackNum + ",changed:"
                        + n);
        mLocalTrackNum += n;
    }

    /**
     * Reloads first when the count is not positive, then clamps at 0. For example, 3 minus 5 gives
     * 0, not -2.
     */
    public void decLocalTracksNum(int n)
    {

        if (mLocalTrackNum <= 0)
        {
            initLocalTracksNum();
        }

        mLogger.d("+++decLocalTracksNum,mLocalTrackNum:" + mLocalTrackNum + ",changed:"
                        + n);
        mLocalTrackNum -= n;
        if (mLocalTrackNum < 0)
        {
            mLocalTrackNum = 0;
        }
    }

    /**
     * Creates a fresh LocalController for each reload and takes its local music count.
     */
    private void initLocalTracksNum()
    {
        LocalController lmc = new LocalController(mContext);
        mLocalTrackNum = lmc.getLocalMusicCount();

        mLogger.d("+++setInitLocalTracksNum,mLocalTrackNum:" + mLocalTrackNum);
    }

    /**
     * Returns -1 for a null file; otherwise it returns the song uid, which is the id the play
     * methods match on. The from2 group is derived here from the file's source tag.
     */
    public long beginPlayAction(BaiduMp3MusicFile bmmf)
    {
        if (bmmf == null)
            return -1;

        PlayAction pa = new PlayAction();

        pa.mPlaySongUid = bmmf.mId_1;
        pa.mPlaySongVersion = bmmf.mSongVersion;
        pa.mPlaySinger = bmmf.mArtistName;
        pa.mPlayAlbum = bmmf.mAlbumName;
        pa.mPlayTrackTitle = bmmf.mTrackName;
        pa.mPlayFrom = bmmf.mFrom;
        pa.mPlayFrom2 = getMelodyFrom2(bmmf.mFrom);
        mCurPlayAction = pa;

        return pa.mPlaySongUid;
    }

    /**
     * Acts only when playId matches the current action. It records the stop reason and status and,
     * while fewer than CACHE_PLAY_NUM play URLs are cached, builds the play URL and the listen-age
     * URL and clears the current action. When 10 are already cached, nothing is built and the
     * action stays current.
     */
    public void endPlayAction(long playId, int reason, int status)
    {
        if (mCurPlayAction != null && playId == mCurPlayAction.mPlaySongUid)
        {
            if (mPlayActionUrls == null)
            {
                mPlayActionUrls = new HashMap<Long, String>();
            }
            if (mTingAgeUrls == null)
            {
                mTingAgeUrls = new HashMap<Long, String>();
            }
            mCurPlayAction.mReason = reason;
            mCurPlayAction.mStatus = status;
            if (mPlayActionUrls.size() < CACHE_PLAY_NUM)
            {
                // build cache log
                String params = getPlayParams(mCurPlayAction);
                String agePrams = getTingAgeParams(mCurPlayAction);
                // getPlayParams returns an empty string only for a null action, and the action
                // here is non-null.
                if (StringUtils.isEmpty(params))
                {
                    mCurPlayAction = null;
                }
                else
                {
                    String url = getCommonUrl();
                    // Both maps use the same key, so playing the same song twice before
                    // sendPlayLog replaces the earlier pair.
                    mPlayActionUrls.put(playId, url + params);
                    mTingAgeUrls.put(playId, agePrams);
                    mCurPlayAction = null;
                }
            }
        }
    }


    public void beginPlayConnect(long playId)
    {
        if (mCurPlayAction != null && playId == mCurPlayAction.mPlaySongUid)
        {
            mCurPlayAction.beginConnect();
        }
    }

    /**
     * Besides updating the tracker, it tallies a ps or pf page view. A connect time that rounds to
     * 0 seconds (under 500 ms, since (499 + 500) / 1000 = 0) is left out of the stream-response
     * average.
     */
    public void endPlayConnect(long playId, boolean success)
    {
        if (mCurPlayAction != null && playId == mCurPlayAction.mPlaySongUid)
        {
            mCurPlayAction.endConnect(success);
            if (success)
            {
                pvListClicked(PV_CONNECT_SUCCESS);
            }
            else
            {
                pvListClicked(PV_CONNECT_FAIL);
            }
            if (mCurPlayAction.mPlayConnectDuration != 0)
            {
                mTimeStreamResponseTotal += mCurPlayAction.mPlayConnectDuration;
                mCountsStreamResponse += 1;
            }
        }
    }

    public void beginPlay(long playId)
    {
        if (mCurPlayAction != null && playId == mCurPlayAction.mPlaySongUid)
        {
            mCurPlayAction.beginPlay();
        }
    }

    /**
     * No id check: the reason goes to whichever play is current.
     */
    public void setStopReason(int reason)
    {
        if (mCurPlayAction != null)
        {
            mCurPlayAction.mReason = reason;
        }
    }

    public void endPlay(long playId)
    {
        if (mCurPlayAction != null && playId == mCurPlayAction.mPlaySongUid)
        {
            mCurPlayAction.endPlay();
        }
    }

    public void setTotalTime(long playId, long totalTime)
    {
        if (mCurPlayAction != null && playId == mCurPlayAction.mPlaySongUid)
        {
            // Milliseconds are truncated to seconds: 245 900 becomes 245.
            mCurPlayAction.mTotalTime = totalTime / 1000;
        }
    }

    public void sendPlayLog(long playId)
    {
        mLogger.d("++++sendPlayLog,playId;" + playId);

        // Returns early when nothing has been cached, including before the first endPlayAction has
        // created the map.
        if (mPlayActionUrls == null || mPlayActionUrls.size() == 0)
        {
            return;
        }
        String url = mPlayActionUrls.get(playId);
        // mTingAgeUrls is created together with mPlayActionUrls in endPlayAction, so it is
        // non-null whenever the play map is.
        String agePrams = mTingAgeUrls.get(playId);
        if (!StringUtils.isEmpty(url))
        {
            new SendLogThread(url, ACTION_PLAY).start();
            mPlayActionUrls.remove(playId);

            if (!StringUtils.isEmpty(agePrams))
            {
                // The listen-age URL goes out under the action name "user_play". It already holds
                // a full address and does not start with the common URL.
                new SendLogThread(agePrams, "user_play").start();
            }
            mTingAgeUrls.remove(playId);
        }
    }

    /**
     * Returns -1 for null; otherwise the download is keyed and identified by its song id. The
     * first transfer segment starts here, before any connect call.
     */
    public long beginDlAction(DownloadInfo dli)
    {
        if (dli == null)
            return -1;

        DlAction la = new DlAction();

        la.mDlSongUid = dli.mSongId;
        la.mDlSongVersion = dli.mSongVersion;
        la.mDlSinger = dli.mArtist;
        la.mDlAlbum = dli.mAlbum;
        la.mDlTrackTitle = dli.mTrackTitle;
        la.mDlFrom = dli.mFrom;
        la.mDlFrom2 = getMelodyFrom2(dli.mFrom);
        la.mBeginDlTime = System.currentTimeMillis();
        mCurrentDlActions.put(la.mDlSongUid, la);

        return la.mDlSongUid;
    }

    public void pauseDlAction(long dlId)
    {
        DlAction la = mCurrentDlActions.get(dlId);

        if (la != null)
        {
            la.pauseDownload();
        }
    }

    public void resumeDlAction(long dlId)
    {
        DlAction la = mCurrentDlActions.get(dlId);

        if (la != null)
        {
            la.resumeDownload();
        }
    }

    /**
     * Acts only for a tracked id. It closes the running segment, feeds the download average on
     * success, and caches the URL while fewer than CACHE_DL_NUM are held. The tracker is removed
     * only once its URL is cached.
     */
    public void endDlAction(long dlId, boolean success)
    {
        DlAction la = mCurrentDlActions.get(dlId);

        if (la != null)
        {
            // Pausing first folds the last segment into mDlDuration; without it, the time since
            // the last resume would be missing from both the average and "pt".
            la.pauseDownload();
            if (success)
            {
                recordDownloadTime(la.mDlDuration);
            }

            la.endDlAction(success);

            if (mDlActionUrls == null)
            {
                mDlActionUrls = new HashMap<Long, String>();
            }

            if (mDlActionUrls.size() < CACHE_DL_NUM)
            {
                String params = getDlParams(la);

                if (!StringUtils.isEmpty(params))
                {
                    String url = getCommonUrl();
                    mDlActionUrls.put(dlId, url + params);
                    mCurrentDlActions.remove(dlId);
                }
            }
        }
    }

    public void beginDlConnect(long dlId)
    {
        DlAction la = mCurrentDlActions.get(dlId);
        if (la != null)
        {
            la.beginConnect();
        }
    }

    public void endDlConnect(long dlId, boolean success)
    {
        DlAction la = mCurrentDlActions.get(dlId);
        if (la != null)
        {
            la.endConnect(success);
        }
    }

    public void sendDlLog(long dlId)
    {
        mLogger.d("++++sendDlLog, songId;" + dlId);

        // This map is created with its field, so no null check is needed here, unlike in the lyric
        // and favourite senders.
        String url = mDlActionUrls.get(dlId);
        if (!StringUtils.isEmpty(url))
        {
            mDlActionUrls.remove(dlId);
            new SendLogThread(url, ACTION_DOWNLOAD).start();
        }
    }

    /**
     * Returns the LyricAction's own sequence id, not the song uid. The begin time set here is
     * overwritten by beginConnect, and again when a connect ends.
     */
    public long beginLyricAction(BaiduMp3MusicFile bmmf)
    {
        if (bmmf == null)
            return -1;

        LyricAction la = new LyricAction();

        la.mLyricSongUid = bmmf.mId_1;
        la.mLyricSongVersion = bmmf.mSongVersion;
        la.mLyricSinger = bmmf.mArtistName;
        la.mLyricAlbum = bmmf.mAlbumName;
        la.mLyricTrackTitle = bmmf.mTrackName;
        la.mLyricFrom = bmmf.mFrom;
        la.mLyricFrom2 = getMelodyFrom2(bmmf.mFrom);
        mCurLyricAction = la;
        la.mLyricBeginTime = System.currentTimeMillis();

        return la.mLyricId;
    }

    /**
     * Matches on the sequence id. It settles the final state and, while fewer than CACHE_LYRIC_NUM
     * URLs are cached, stores the URL under the id and clears the current action.
     */
    public void endLyricAction(long lyricId, boolean success)
    {
        if (mCurLyricAction != null && lyricId == mCurLyricAction.mLyricId)
        {
            mCurLyricAction.endLyricAction(success);

            if (mLyricActionUrls == null)
            {
                mLyricActionUrls = new HashMap<Long, String>();
            }

            if (mLyricActionUrls.size() < CACHE_LYRIC_NUM)
            {
                String params = getLyricParams(mCurLyricAction);
                if (StringUtils.isEmpty(params))
                {
                    return;
                }
                String url = getCommonUrl();
                mLyricActionUrls.put(lyricId, url + params);

                mCurLyricAction = null;
            }
        }
    }

    public void beginLyricConnect(long lyricId)
    {
        if (mCurLyricAction != null && lyricId == mCurLyricAction.mLyricId)
        {
            mCurLyricAction.beginConnect();
        }
    }

    public void endLyricConnect(long lyricId, boolean success)
    {
        if (mCurLyricAction != null && lyricId == mCurLyricAction.mLyricId)
        {
            mCurLyricAction.endConnect(success);
        }
    }

    public void sendLyricLog(long lyricId)
    {
        if (DEBUG)
            mLogger.d("++++sendLyricLog,lyricId;" + lyricId);

        if (mLyricActionUrls.size() == 0)
        {
            return;
        }
        String url = mLyricActionUrls.get(lyricId);
        if (!StringUtils.isEmpty(url))
        {
            new SendLogThread(url, ACTION_LYRIC).start();
            mLyricActionUrls.remove(lyricId);
        }
    }

    /**
     * Records the song uid to FavAction id mapping that endFavAction and sendFavLog depend on, and
     * returns the FavAction id.
     */
    public long beginFavAction(BaiduMp3MusicFile bmmf)
    {
        if (bmmf == null)
            return -1;

        FavAction la = new FavAction();

        la.mFavSongUid = bmmf.mId_1;
        la.mFavSongVersion = bmmf.mSongVersion;
        la.mFavSinger = bmmf.mArtistName;
        la.mFavAlbum = bmmf.mAlbumName;
        la.mFavTrackTitle = bmmf.mTrackName;
        la.mFavFrom = bmmf.mFrom;
        la.mFavFrom2 = getMelodyFrom2(bmmf.mFrom);
        mCurFavAction = la;
        mFavIDs.put(la.mFavSongUid, la.mFavId);

        return la.mFavId;
    }

    public void endFavAction(long favId, boolean success)
    {
        // Translates the song uid passed in back to the FavAction id before comparing. The URL is
        // then stored under that id.
        favId = mFavIDs.get(favId);
        if (mCurFavAction != null && favId == mCurFavAction.mFavId)
        {
            mCurFavAction.endFavAction(success);

            if (mFavActionUrls == null)
            {
                mFavActionUrls = new HashMap<Long, String>();
            }

            if (mFavActionUrls.size() < CACHE_FAV_NUM)
            {
                String params = getFavParams(mCurFavAction);
                if (StringUtils.isEmpty(params))
                {
                    return;
                }
                String url = getCommonUrl();
                mFavActionUrls.put(favId, url + params);

                mCurFavAction = null;
            }
        }
    }

    public void beginFavConnect(long favId)
    {
        if (mCurFavAction != null && favId == mCurFavAction.mFavId)
        {
            mCurFavAction.beginConnect();
        }
    }

    public void endFavConnect(long favId, boolean success)
    {
        if (mCurFavAction != null && favId == mCurFavAction.mFavId)
        {
            mCurFavAction.endConnect(success);
        }
    }

    public void sendFavLog(long favId)
    {
        if (DEBUG)
            mLogger.d("++++sendFavLog,favId;" + favId);

        // Uses the same translation as endFavAction, so the URL is found under the FavAction id.
        // It is sent with action "af" whatever the operation was.
        favId = mFavIDs.get(favId);
        if (mFavActionUrls.size() == 0)
        {
            return;
        }
        String url = mFavActionUrls.get(favId);
        if (!StringUtils.isEmpty(url))
        {
            mFavActionUrls.remove(favId);
            new SendLogThread(url, ACTION_ADD_FAV).start();
        }
    }

    /**
     * Sends on the calling thread through sendUrl, so unlike sendLogSync there is no database
     * fallback when it fails.
     */
    public void sendLog(Context context, long playId)
    {
        mLogger.d("++++sendLog,cache size;" + mCacheUrl.size() + ",logId:" + playId);

        if (mCacheUrl.size() == 0)
        {
            return;
        }
        String url = mCacheUrl.get(playId);
        if (!StringUtils.isEmpty(url))
        {
            sendUrl(url);
            mCacheUrl.remove(playId);
        }
    }

    /**
     * Returns true for empty input and for a completed insert, and false only when the pending cap
     * is reached. The counter grows only when the provider returns a row URI.
     */
    private boolean writeUrltoDb(String action, String url)
    {
        mLogger.d("+++writeUrltoDb : action" + action + " url: " + url);

        // nothing to store is not treated as a failure
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(action))
        {
            return true;
        }

        if (mPendingSize >= MAX_CACHE_COUNT)
            return false;

        ContentValues cv = new ContentValues();
        cv.put("action", action);
        cv.put("log_data", url);
        Uri rowUri = mContext.getContentResolver().insert(
                        TingMp3DB.LogDataColumns.getLogDataUri(), cv);

        if (rowUri != null)
        {
            mLogger.d("+++writeUrltoDb,uri:" + rowUri);
            mPendingSize++;

        }

        return true;
    }

    /**
     * Creates a new HTTP client for each call and reports true only for a 200 status. Any
     * exception during execute aborts the request and yields false.
     */
    public static boolean sendUrl(String url)
    {
        // nothing to send is not treated as a failure
        if(StringUtils.isEmpty(url)){
            return true;
        }
        final DefaultHttpClient httpClient = AbstractHttpApi
						.createHttpClientSimple();
        // Only spaces are escaped here; every other character of the built URL is passed through
        // as is.
        HttpGet request = new HttpGet(url.replace(" ", "%20"));
        try
        {
            HttpResponse response = httpClient.execute(request);
            int statCode = response.getStatusLine().getStatusCode();
            mLogger.d("+++sendUrl,statuscode:" + statCode + ",url:" + url);
            if (statCode == HttpStatus.SC_OK)
            {
                return true;
            }
            return false;

        }
        catch (IllegalArgumentException ex)
        {
            mLogger.d("+++Arg exception trying to execute request for  : " + ex);
            request.abort();
            return false;

        }
        catch (IOException ex)
        {
            mLogger.d("IOException trying to execute request for " + ex);
            request.abort();
            return false;

        }
        catch (Exception ioex)
        {
            mLogger.d("Exception trying to execute request for " + ioex);
            request.abort();
            return false;
        }

    }

    /**
     * Produces common URL + "&action=account&logintype=<type>" and sends it in the background.
     */
    public void sendUserInfo(int type)
    {
        String url = "&action=account&logintype=" + type;
        String urlstring = getCommonUrl() + url;
        new SendLogThread(urlstring, "account").start();
    }

    /**
     * Produces common URL + "&action=install" and sends it in the background.
     */
    public void sendFirstLaunch()
    {
        String firstParams = PARAM_SEP + getKeyAndValue(TAG_ACTION, ACTION_INSTALL);
        String url = getCommonUrl() + firstParams;
        new SendLogThread(url, ACTION_INSTALL).start();
    }

    public static final int OPERATION_WINDOW_ONLINE = 0;
    public static final int OPERATION_WINDOW_ONLINE_FAV = 1;
    public static final int OPERATION_WINDOW_PLAY = 2;
    public static final int OPERATION_WINDOW_SEARCH = 3;

    /**
     * Kept for sendAddFavAction and sendCancelFavAction.
     */
    public void setFavOperationWindow(int owType)
    {
        mFavOw = owType;
    }

    /**
     * Builds the URL by hand instead of through getCommonUrl: pid, product, url, action=af, mod,
     * v, uid, then the song fields and st=now, ending with a separator. It therefore lacks
     * islogin, loginid, dm and ns. It is sent through SendThread, so a failure is not stored for
     * retry.
     */
    public void sendAddFavAction(String songUid, String songName, String singerName,
                    String albumName, String from)
    {
        String id, product, version;
        String summStr1;
        String summStr2;
        String summStr;

        id = getPid();
        product = getProduct();
        // summStr1 and summStr2 take turns as the growing string, and product and version are
        // reused for unrelated values. Only the final summStr is sent.
        summStr1 = "http://nsclick.baidu.com/v.gif?" + id + PARAM_SEP + product;
        version = getProductUrl();
        summStr2 = summStr1 + PARAM_SEP + version;
        product = getAction(ACTION_ADD_FAV_TYPE);
        version = getDevice();
        summStr1 = summStr2 + PARAM_SEP + product + PARAM_SEP + version;
        version = getSoftwareVersion();
        summStr2 = summStr1 + PARAM_SEP + version;
        version = getDeviceUID();
        summStr1 = summStr2 + PARAM_SEP + version;
        version = getSongUid(songUid);
        summStr2 = summStr1 + PARAM_SEP + version;
        version = getSinger(singerName);
        summStr1 = summStr2 + PARAM_SEP + version;
        version = getTrackTitle(songName);
        summStr2 = summStr1 + PARAM_SEP + version;
        version = getAlbum(albumName);
        summStr1 = summStr2 + PARAM_SEP + version;
        version = getSongFrom(from);
        summStr2 = summStr1 + PARAM_SEP + version;
        version = getBeginTime(System.currentTimeMillis());
        summStr = summStr2 + PARAM_SEP + version;

        getOperationWindow(mFavOw);
        summStr = summStr + PARAM_SEP;

        ArrayList<String> newList = new ArrayList<String>();
        newList.add(summStr);
        SendThread send = new SendThread(newList);
        send.start();
    }

    /**
     * Identical to sendAddFavAction except that the action is "cf".
     */
    public void sendCancelFavAction(String songUid, String songName, String singerName,
                    String albumName, String from)
    {
        String id, product, version;
        String summStr1;
        String summStr2;
        String summStr;

        id = getPid();
        product = getProduct();
        summStr1 = "http://nsclick.baidu.com/v.gif?" + id + PARAM_SEP + product;
        version = getProductUrl();
        summStr2 = summStr1 + PARAM_SEP + version;
        product = getAction(ACTION_CANCEL_FAV_TYPE);
        version = getDevice();
        summStr1 = summStr2 + PARAM_SEP + product + PARAM_SEP + version;
        version = getSoftwareVersion();
        summStr2 = summStr1 + PARAM_SEP + version;
        version = getDeviceUID();
        summStr1 = summStr2 + PARAM_SEP + version;
        version = getSongUid(songUid);
        summStr2 = summStr1 + PARAM_SEP + version;
        version = getSinger(singerName);
        summStr1 = summStr2 + PARAM_SEP + version;
        version = getTrackTitle(songName);
        summStr2 = summStr1 + PARAM_SEP + version;
        version = getAlbum(albumName);
        summStr1 = summStr2 + PARAM_SEP + version;
        version = getSongFrom(from);
        summStr2 = summStr1 + PARAM_SEP + version;
        version = getBeginTime(System.currentTimeMillis());
        summStr = summStr2 + PARAM_SEP + version;

        getOperationWindow(mFavOw);
        summStr = summStr + PARAM_SEP;

        ArrayList<String> newList = new ArrayList<String>();
        newList.add(summStr);
        SendThread send = new SendThread(newList);
        send.start();
    }

    /**
     * Maps a code to its action name and returns "action=<name>". An unknown code yields "action="
     * with no value.
     */
    private String getAction(int actionType)
    {
        String actionStr = "";
        if (actionType == ACTION_START_TYPE)
        {
            actionStr = ACTION_START;
        }
        else if (actionType == ACTION_PLAY_TYPE)
        {
            actionStr = ACTION_PLAY;
        }
        else if (actionType == ACTION_DOWNLOAD_TYPE)
        {
            actionStr = ACTION_DOWNLOAD;
        }
        else if (actionType == ACTION_LYRIC_TYPE)
        {
            actionStr = ACTION_LYRIC;
        }
        else if (actionType == ACTION_IMAGE_TYPE)
        {
            actionStr = ACTION_IMAGE;
        }
        else if (actionType == ACTION_ADD_FAV_TYPE)
        {
            actionStr = ACTION_ADD_FAV;
        }
        else if (actionType == ACTION_CANCEL_FAV_TYPE)
        {
            actionStr = ACTION_CANCEL_FAV;
        }
        else if (ACTION_SETTINGS_TYPE == actionType)
        {
            actionStr = ACTION_SETTINGS;
        }
        else if (ACTION_SEARCH_TYPE == actionType)
        {
            actionStr = ACTION_SEARCH;
        }
        else if (ACTION_SHARE_TYPE == actionType)
        {
            actionStr = ACTION_SHARE;
        }
        return getKeyAndValue(TAG_ACTION, actionStr);
    }

    /**
     * Does nothing unless logging is enabled. Each call appends two lines to a file in the app's
     * home folder: a timestamp with the action, then the URL. IO errors while writing are
     * swallowed.
     */
    private static void writeToSdcard(String filename, String url, String action)
    {
        if (!MyLogger.isLoggerEnable())
        {
            return;
        }
        mLogger.d("writeToSdcard: action " + action + " url:>>" + url);

        File file = new File(EnvironmentUtilities.getTingHomePath(),
                        filename);
        FileOutputStream output = null;
        try
        {
            if (!file.exists())
            {
                file.createNewFile();
            }
            String endString = "\n";

            output = new FileOutputStream(file, true);
            long currentTime = System.currentTimeMillis();
            String timeString = DateFormat.format(
                            "yyyy-MM-dd kk:mm:ss", currentTime).toString();
            output.write(timeString.getBytes());
            output.write(("  " + action).getBytes());
            output.write(endString.getBytes());
            output.write(url.getBytes());
            output.write(endString.getBytes());
        }
        catch (IOException e)
        {
        }
        finally
        {
            if (output != null)
            {

                try
                {
                    output.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Sends each URL in turn with sendUrl. Failures are dropped and not stored.
     */
    private class SendThread extends Thread
    {
        private ArrayList<String> mList = null;
        public SendThread(ArrayList<String> newList)
        {
            mList = newList;
        }

        public void run()
        {
            if (mList != null && mList.size() > 0)
            {
                for (String url : mList)
                {
                    sendUrl(url);
                }
            }

        }
    }

    /**
     * True if any network reported by the system is in the CONNECTED state; false when the
     * connectivity service is unavailable. sendLogSync uses NetworkHelpers instead, while
     * endStartActionSync and sendStartLog use this.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager conn = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null)
        {
            if (DEBUG)
                Log.w(TAG, "+++couldn't get connectivity manager");
            return false;
        }
        else
        {
            NetworkInfo[] info = conn.getAllNetworkInfo();
            if (info != null)
            {
                for (int i = 0; i < info.length; i++)
                {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        if (DEBUG)
                            Log.w(TAG, "+++network is available");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private String getCommonUrl()
    {
        // The result ends with the ns pair and no trailing separator, so every parameter block
        // appended to it starts with "&".
        String common = BASE_URL + getPid() + PARAM_SEP + getProduct() + PARAM_SEP
                        + getProductUrl() + PARAM_SEP + getDevice() + PARAM_SEP
                        + getSoftwareVersion() + PARAM_SEP + getDeviceUID() + PARAM_SEP
                        + getIsLogin() + PARAM_SEP + getLoginId() + PARAM_SEP
                        + getDeviceModel() + PARAM_SEP + getNetworkState();
        return common;
    }

    /**
     * Returns the start parameters with a leading separator: action, launch time, running
     * duration, system version, carrier, local track count, local and online plays, network state,
     * first-launch flag and listpv.
     */
    private String getStartParams()
    {
        String action = getAction(ACTION_START_TYPE);
        String time = getLauncherTime();
        String lastTime = getRunningDuration();

        String sdk = getSystemVersion();
        String carrior = getCarrior();
        String totalPlayList = getLocalTracksNum();
        String localTrackplayerList = getLocalPlayedTracksNum();
        String onlineTrackplayerList = getOnlinePlayedTracksNum();
        String netState = getNetworkState();
        String isFirstLauncher = getFirstLauncher();
        String pvName = getListPv();

        String params = PARAM_SEP + action + PARAM_SEP + time + PARAM_SEP + lastTime
                        + PARAM_SEP + sdk + PARAM_SEP + carrior + PARAM_SEP
                        + totalPlayList + PARAM_SEP + localTrackplayerList + PARAM_SEP
                        + onlineTrackplayerList + PARAM_SEP + netState + PARAM_SEP
                        + isFirstLauncher + PARAM_SEP + pvName;
        return params;
    }

    /**
     * Returns an empty string only for null; otherwise the block starts with a separator. A play
     * that never reached beginPlay still has begin time -1, which the long overload turns into a
     * bare "st=".
     */
    private String getPlayParams(PlayAction pa)
    {
        if (pa == null)
        {
            return "";
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            sb.append(PARAM_SEP);
            sb.append(getAction(ACTION_PLAY_TYPE));
            sb.append(PARAM_SEP);
            sb.append(getSongUid(Long.toString(pa.mPlaySongUid)));
            sb.append(PARAM_SEP);
            sb.append(getSongVersion(pa.mPlaySongVersion));
            sb.append(PARAM_SEP);
            sb.append(getSinger(pa.mPlaySinger));
            sb.append(PARAM_SEP);
            sb.append(getTrackTitle(pa.mPlayTrackTitle));
            sb.append(PARAM_SEP);
            sb.append(getAlbum(pa.mPlayAlbum));
            sb.append(PARAM_SEP);
            sb.append(getSuccess(pa.mIsConnectError == false));
            sb.append(PARAM_SEP);
            sb.append(getConnectTime(pa.mPlayConnectDuration));
            // begin time
            sb.append(PARAM_SEP);
            sb.append(getBeginTime(pa.mPlayBeginTime));
            // play duration
            sb.append(PARAM_SEP);
            sb.append(getPlayTime(pa.mPlayDuration));
            // from
            sb.append(PARAM_SEP);
            sb.append(getFrom(pa.mPlayFrom));
            // from2
            sb.append(PARAM_SEP);
            sb.append(getFrom2(pa.mPlayFrom2));
            // total play time
            sb.append(PARAM_SEP);
            sb.append(getTotalTime(pa.mTotalTime));
            // request time
            sb.append(PARAM_SEP);
            sb.append(getRequestTime(pa.mPlayConnectBeginTime));
            // play stop reason
            sb.append(PARAM_SEP);
            sb.append(getStopReason(pa.mReason));
            // play stop status
            sb.append(PARAM_SEP);
            sb.append(getStopStatus(pa.mStatus));
            return sb.toString();
        }
    }

    /**
     * Reports s=1 only when the lyric reached LYRIC_STATE_DL_DONE.
     */
    private String getLyricParams(LyricAction la)
    {
        if (la == null)
        {
            return "";
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            sb.append(PARAM_SEP);
            sb.append(getAction(ACTION_LYRIC_TYPE));
            sb.append(PARAM_SEP);
            sb.append(getSongUid(Long.toString(la.mLyricSongUid)));
            sb.append(PARAM_SEP);
            sb.append(getSongVersion(la.mLyricSongVersion));
            sb.append(PARAM_SEP);
            sb.append(getSinger(la.mLyricSinger));
            sb.append(PARAM_SEP);
            sb.append(getTrackTitle(la.mLyricTrackTitle));
            sb.append(PARAM_SEP);
            sb.append(getAlbum(la.mLyricAlbum));
            sb.append(PARAM_SEP);
            sb.append(getSuccess(la.mLyricState == LyricAction.LYRIC_STATE_DL_DONE));
            sb.append(PARAM_SEP);
            sb.append(getConnectTime(la.mLyricConnectDuration));
            sb.append(PARAM_SEP);
            sb.append(getFrom(la.mLyricFrom));
            sb.append(PARAM_SEP);
            sb.append(getBeginTime(la.mLyricBeginTime));
            return sb.toString();
        }
    }

    /**
     * "pt" carries the summed active download seconds, and both "s" and "cs" come from mDlSuccess.
     */
    private String getDlParams(DlAction la)
    {
        return (la == null) ? "" :

                        PARAM_SEP + getAction(ACTION_DOWNLOAD_TYPE) + PARAM_SEP +

                        getSongUid(Long.toString(la.mDlSongUid)) + PARAM_SEP +

                        getSongVersion(la.mDlSongVersion) + PARAM_SEP +

                        getSinger(la.mDlSinger) + PARAM_SEP +

                        getTrackTitle(la.mDlTrackTitle) + PARAM_SEP +

                        getAlbum(la.mDlAlbum) + PARAM_SEP +

                        getDuration(la.mDlDuration) + PARAM_SEP +

                        getSuccess(la.mDlSuccess) + PARAM_SEP +

                        getFrom(la.mDlFrom) + PARAM_SEP +

                        getFrom2(la.mDlFrom2) + PARAM_SEP +

                        getConnectTime(la.mDlConnectDuration) + PARAM_SEP +

                        getConnectSuccess(la.mDlSuccess) + PARAM_SEP +

                        getBeginTime(la.mDlBeginTime);
    }

    /**
     * Always tagged action=af, with no connect time or success flag.
     */
    private String getFavParams(FavAction la)
    {
        return (la == null) ? "" :

                        PARAM_SEP + getAction(ACTION_ADD_FAV_TYPE) + PARAM_SEP +

                        getSongUid(Long.toString(la.mFavSongUid)) + PARAM_SEP +

                        getSongVersion(la.mFavSongVersion) + PARAM_SEP +

                        getSinger(la.mFavSinger) + PARAM_SEP +

                        getTrackTitle(la.mFavTrackTitle) + PARAM_SEP +

                        getAlbum(la.mFavAlbum) + PARAM_SEP +

                        getFrom(la.mFavFrom) + PARAM_SEP +

                        getBeginTime(la.mFavBeginTime);
    }

    private String getPid()
    {
        String pid = getKeyAndValue("pid", mDefaultPid);
        return pid;
    }
    
    /**
     * Passes the fixed key and the source string to AES.encrypt. If that throws, the stack trace
     * is printed and the empty string is returned.
     */
    public static String encodeString(String srcString){
        //private key;
        String privateKey = "YOUR_AES_KEY";
        //encode
        String encodeString = "";
        try{
            encodeString =  AES.encrypt(privateKey, srcString);
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return  encodeString;
    }
	
    /**
     * Encrypts the market channel for "mcs". A failed encryption leaves a bare "mcs=".
     */
    private String getMCEncode(){
    	String qianqianMC = ProductFromHelper.getInstance(mContext).getFrom();
    	String encodeMCStr = encodeString(qianqianMC);
    	return getKeyAndValue("mcs", encodeMCStr);
    }

    /**
     * Produces "type=2&mc=<channel>&mcs=<encrypted channel>", with SHARE_TYPE supplying the
     * "type=" prefix.
     */
    private String getProduct()
    {
        String marketChannel = getMarketChannel();
        String mcEncoded = getMCEncode();
        String product = SHARE_TYPE + mDefaultProd + PARAM_SEP + marketChannel + PARAM_SEP
                        + mcEncoded;
        return product;
    }

    private String getProductUrl()
    {
        String url = getKeyAndValue("url", mDefaultUrl);
        return url;
    }

    private String getDevice()
    {
        String dev = getKeyAndValue("mod", mDefaultDev);
        return dev;
    }

    /**
     * The version is read from preferences until a non-empty value is found, then cached.
     */
    private String getSoftwareVersion()
    {
        if (mAppVersion == null || mAppVersion.length() == 0)
        {
            mAppVersion = mPreferencesController.getAppVersion();
        }
        String version = getKeyAndValue("v", mAppVersion);
        return version;
    }

    private String getIsLogin()
    {
        boolean isLogin = mLoginHelper != null && mLoginHelper.isLoginSuccess();
        return getKeyAndValue(TAG_IS_LOGIN, isLogin);
    }

    /**
     * An empty login id gives a bare "loginid=".
     */
    private String getLoginId()
    {
        String loginId = mLoginHelper.getUsrId();
        return getKeyAndValue(TAG_USER_ID, loginId);
    }

    /**
     * Built once and cached. A GSM phone gets the prefix "[IMEI]" and a CDMA phone "[MEID]" before
     * its device id; any other phone type gets the bare id.
     */
    private String getDeviceUID()
    {
        String uid = mUid;
        if (StringUtils.isEmpty(uid))
        {
            String type = mDeviceInfo.getPhoneType();
            String imei = mDeviceInfo.getDeviceId();
            StringBuilder sb = new StringBuilder();
            if (type.equalsIgnoreCase("GSM"))
            {
                sb.append("[").append(PARAM_IMEI).append("]");
            }
            else if (type.equalsIgnoreCase("CDMA"))
            {
                sb.append("[").append(PARAM_MEID).append("]");
            }
            sb.append(imei);
            uid = sb.toString();
            mUid = uid;
        }
        return getKeyAndValue("uid", uid);
    }

    private String getDeviceModel()
    {
        if (mDeviceModel == null || mDeviceModel.length() == 0)
        {
            mDeviceModel = DeviceInfo.getPhoneVersion();
        }
        String model = getKeyAndValue("dm", mDeviceModel);
        return model;
    }

    private String getSystemVersion()
    {
        String sdk = DeviceInfo.getSdkVersion();
        return getKeyAndValue("sv", sdk);
    }

    private String getCarrior()
    {
        return getKeyAndValue("carrier", "");
    }

    /**
     * Reports ns=2 for wifi, 1 for mobile, and 0 for any other type or when there is no active
     * network.
     */
    private String getNetworkState()
    {
        int state = NETWORK_STATE_UNKNOWN;
        ConnectivityManager cm = (ConnectivityManager) mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null)
        {
            if ("wifi".equalsIgnoreCase(ni.getTypeName()))
            {
                state = NETWORK_STATE_WIFI;
            }
            else if ("mobile".equalsIgnoreCase(ni.getTypeName()))
            {
                state = NETWORK_STATE_CELL;
            }
        }
        return getKeyAndValue("ns", state);
    }

    private String getMarketChannel()
    {
        String marketChannel = ProductFromHelper.getInstance(mContext).getFrom();
        return getKeyAndValue("mc", marketChannel);
    }

    /**
     * Reads the preference once per process. On a first launch it reports 1 and clears the stored
     * flag, so later processes report 0.
     */
    private String getFirstLauncher()
    {
        if (mFirstLauncher < 0)
        {
            if (mPreferencesController.isFirstLaunch())
            {
                mFirstLauncher = 1;
                mPreferencesController.setFirstLaunch();
            }
            else
            {
                mFirstLauncher = 0;
            }
        }
        return getKeyAndValue("fl", mFirstLauncher);
    }

    private String getLauncherTime()
    {
        return getKeyAndValue("lt", mLauncherTime);
    }

    /**
     * Whole seconds between launch and end, truncated. For example, a launch at 1 000 ms and an
     * end at 62 500 ms give 61. It is 0 if the end is not after the launch.
     */
    private String getRunningDuration()
    {
        long duration = 0;
        if (mEndTime <= mLauncherTime)
        {
            duration = 0;
        }
        else
        {
            duration = (mEndTime - mLauncherTime) / 1000;
        }
        return getKeyAndValue("rd", duration);
    }

    /**
     * Reloads the count when it is not positive, so an empty library is queried again on each
     * call.
     */
    private String getLocalTracksNum()
    {
        if (mLocalTrackNum <= 0)
        {
            initLocalTracksNum();
        }
        return getKeyAndValue("ln", mLocalTrackNum);
    }

    private static final String TAG_LOCAL_TRACK_NUM = "ln";
    private static final String TAG_LOCAL_TRACK_PLAYED_NUM = "lp";
    private static final String TAG_ONLINE_TRACK_PLAYED_NUM = "op";

    private String getLocalPlayedTracksNum()
    {
        return getKeyAndValue(TAG_LOCAL_TRACK_PLAYED_NUM, mLocalPlayedNum);
    }

    private String getOnlinePlayedTracksNum()
    {
        return getKeyAndValue(TAG_ONLINE_TRACK_PLAYED_NUM, mOnlinePlayedNum);
    }

    public static final String TAG_AVERAGE_STREAM_RESPONSE = "t1";
    public static final String TAG_AVERAGE_DOWNLOAD = "t2";
    public static final String TAG_AVERAGE_SEARCH = "t3";
    public static final String TAG_AVERAGE_LAUNCH = "t4";
    public static final String TAG_AVERAGE_HOMEPAGE = "t5";
    public static final String TAG_AVERAGE_ONLINEPAGE = "t6";
    public static final String TAG_AVERAGE_FAV = "t7";
    public static final String TAG_AVERAGE_SONGLIST = "t8";
    public static final String TAG_AVERAGE_LYRIC = "t9";
    public static final String TAG_AVERAGE_ALBUMPIC = "t10";

    private String getPerformance()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(TAG_LIST_PV).append(SEPARATE_DOT);
        if (mCountsStreamResponse != 0)
        {
            sb.append("t1").append(SEPARATOR_PV_COUNT);
            sb.append(getAverageTime(mTimeStreamResponseTotal, mCountsStreamResponse));
            sb.append(SEPARATOR_PV_NAME);
        }
        if (mCountsDownload != 0)
        {
            sb.append("t2").append(SEPARATOR_PV_COUNT);
            sb.append(getAverageTime(mTimeDownloadTotal, mCountsDownload));
            sb.append(SEPARATOR_PV_NAME);
        }
        if (mCountsSearch != 0)
        {
            sb.append("t3").append(SEPARATOR_PV_COUNT);
            sb.append(getAverageTime(mTimeSearchTotal, mCountsSearch));
            sb.append(SEPARATOR_PV_NAME);
        }
        sb.append("t4").append(SEPARATOR_PV_COUNT);
        sb.append(getAverageTime(mTimeLaunchTime, 1));
        if (mCountsHomePageLoad != 0)
        {
            sb.append(SEPARATOR_PV_NAME);
            sb.append("t5").append(SEPARATOR_PV_COUNT);
            sb.append(getAverageTime(mTimeHomePageLoad, mCountsHomePageLoad));
        }
        if (mCountsOnlinePageLoad != 0)
        {
            sb.append(SEPARATOR_PV_NAME);
            sb.append("t6").append(SEPARATOR_PV_COUNT);
            sb.append(getAverageTime(mTimeOnlinePageLoad, mCountsOnlinePageLoad));
        }
        if (mCountsMyTingFav != 0)
        {
            sb.append(SEPARATOR_PV_NAME);
            sb.append("t7").append(SEPARATOR_PV_COUNT);
            sb.append(getAverageTime(mTimeMyTingFav, mCountsMyTingFav));
        }
        if (mCountsMyTingSonglist != 0)
        {
            sb.append(SEPARATOR_PV_NAME);
            sb.append("t8").append(SEPARATOR_PV_COUNT);
            sb.append(getAverageTime(mTimeMyTingSonglist, mCountsMyTingSonglist));
        }
        if (mCountsLyricLoad != 0)
        {
            sb.append(SEPARATOR_PV_NAME);
            sb.append("t9").append(SEPARATOR_PV_COUNT);
            sb.append(getAverageTime(mTimeLyricLoad, mCountsLyricLoad));
        }
        if (mCountsAlbumPicLoad != 0)
        {
            sb.append(SEPARATOR_PV_NAME);
            sb.append("t10").append(SEPARATOR_PV_COUNT);
            sb.append(getAverageTime(mTimeAlbumPicLoad, mCountsAlbumPicLoad));
        }

        return sb.toString();
    }

    /**
     * Divides by count × 1000 and rounds half-up to two places: 5000 over a count of 3 gives
     * 1.666…, reported as 1.67. A count of 0 would make the quotient infinite, which BigDecimal
     * rejects, so every caller passes a non-zero count.
     */
    private double getAverageTime(long time, int count)
    {
        double res = (time / ((double) count * 1000));
        BigDecimal decimal = new BigDecimal(res);
        double result = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return result;
    }

    /**
     * Called by endDlAction for successful downloads with their active seconds.
     */
    public void recordDownloadTime(long duration)
    {
        mTimeDownloadTotal += duration;
        mCountsDownload += 1;
    }

    public void startRecordSearch()
    {

        mStartTimeSearch = System.currentTimeMillis();
    }

    /**
     * Ignored when no search was started. Zeroing the start makes a repeated end count only once.
     */
    public void endRecordSearch()
    {
        if (mStartTimeSearch != 0)
        {
            long interval = System.currentTimeMillis() - mStartTimeSearch;
            mTimeSearchTotal += interval;
            mCountsSearch += 1;
            mStartTimeSearch = 0;
        }
    }

    public void startRecordLaunch()
    {
        mStartTimeLaunch = System.currentTimeMillis();
    }

    /**
     * Unlike the other timers, this overwrites instead of adding, so only the latest launch time
     * is reported, with a count of 1.
     */
    public void endRecordLaunch()
    {

        if (mStartTimeLaunch != 0)
        {
            mTimeLaunchTime = System.currentTimeMillis() - mStartTimeLaunch;
            mStartTimeLaunch = 0;
        }
    }

    public void startRecordHomePageLoad()
    {
        mStartTimeHomePageLoad = System.currentTimeMillis();
    }

    /**
     * The same start/end pattern repeats for each timed screen below: add the elapsed
     * milliseconds, bump the count, and clear the start.
     */
    public void endRecordHomePageLoad()
    {
        if (mStartTimeHomePageLoad != 0)
        {
            long interval = System.currentTimeMillis() - mStartTimeHomePageLoad;
            mTimeHomePageLoad += interval;
            mCountsHomePageLoad += 1;
            mStartTimeHomePageLoad = 0;
        }
    }

    public void startRecordOnlinePage()
    {
        mStartTimeOnlinePageLoad = System.currentTimeMillis();
    }

    public void endRecordOnlinePageLoad()
    {
        if (mStartTimeOnlinePageLoad != 0)
        {
            long interval = System.currentTimeMillis() - mStartTimeOnlinePageLoad;
            mTimeOnlinePageLoad += interval;
            mCountsOnlinePageLoad += 1;
            mStartTimeOnlinePageLoad = 0;
        }
    }

    public void startRecordMyTingFav()
    {
        mStartTimeMyTingFav = System.currentTimeMillis();
    }

    public void endRecordMyTingFav()
    {
        if (mStartTimeMyTingFav != 0)
        {
            long interval = System.currentTimeMillis() - mStartTimeMyTingFav;
            mTimeMyTingFav += interval;
            mCountsMyTingFav += 1;
            mStartTimeMyTingFav = 0;
        }
    }

    public void startRecordMyTingSonglist()
    {
        mStartTimeMyTingSonglist = System.currentTimeMillis();
    }

    public void endRecordMyTingSonglist()
    {
        if (mStartTimeMyTingSonglist != 0)
        {
            long interval = System.currentTimeMillis() - mStartTimeMyTingSonglist;
            mTimeMyTingSonglist += interval;
            mCountsMyTingSonglist += 1;
            mStartTimeMyTingSonglist = 0;
        }
    }

    public void startRecordLyricLoad()
    {
        mStartTimeLyricLoad = System.currentTimeMillis();
    }

    public void endRecordLyricLoad()
    {
        if (mStartTimeLyricLoad != 0)
        {
            long interval = System.currentTimeMillis() - mStartTimeLyricLoad;
            mTimeLyricLoad += interval;
            mCountsLyricLoad += 1;
            mStartTimeLyricLoad = 0;
        }
    }

    public void startRecordAlbumPicLoad()
    {
        mStartTimeAlbumPicLoad = System.currentTimeMillis();
    }

    public void endRecordAlbumPicLoad()
    {
        if (mStartTimeAlbumPicLoad != 0)
        {
            long interval = System.currentTimeMillis() - mStartTimeAlbumPicLoad;
            mTimeAlbumPicLoad += interval;
            mCountsAlbumPicLoad += 1;
            mStartTimeAlbumPicLoad = 0;
        }
    }

    private static final String TAG_LIST_PV = "listpv";

    /**
     * First stores the number of normal local playlists minus one under pl1 (4 playlists give
     * pl1@3). It then writes "$name@count" for each entry and drops the leading "$". Because pl1
     * is always present the builder is never empty, and HashMap order decides the entry order.
     */
    private String getListPv()
    {
        ArrayList<ItemData> playlistDatas = new LocalController(mContext)
                        .getLocalPlaylist(LocalController.PLAYLIST_TYPE_NORMAL);
        mPvMap.put(PV_LOCAL_PLAYLIST_NUM, playlistDatas.size() - 1);

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> entry : mPvMap.entrySet())
        {
            String name = entry.getKey();
            int count = (int) entry.getValue();
            sb.append(SEPARATOR_PV_NAME).append(name).append(SEPARATOR_PV_COUNT)
                            .append(count);
        }
        return TAG_LIST_PV + SEPARATE_DOT + sb.substring(1);
    }

    public static final String TAG_SONG_UID = "suid";

    /**
     * An empty uid is reported as "suid=0".
     */
    private String getSongUid(String uid)
    {
        return getKeyAndValue(TAG_SONG_UID, StringUtils.isEmpty(uid) ? "0" : uid);
    }

    public static final String TAG_SONG_VERSION = "svs";

    private String getSongVersion(String songVersion)
    {
        return getKeyAndValue(TAG_SONG_VERSION,
                        StringUtils.isEmpty(songVersion) ? "" : songVersion);
    }

    public static final String TAG_SINGER = "singer";

    private String getSinger(String singer)
    {
        return getKeyAndValue(TAG_SINGER, StringUtils.isEmpty(singer) ? "" : singer);
    }

    public static final String TAG_TRACK_TITLE = "title";

    private String getTrackTitle(String trackTitle)
    {
        return getKeyAndValue(TAG_TRACK_TITLE,
                        StringUtils.isEmpty(trackTitle) ? "" : trackTitle);
    }

    public static final String TAG_ALBUM = "album";

    private String getAlbum(String album)
    {
        return getKeyAndValue(TAG_ALBUM, StringUtils.isEmpty(album) ? "" : album);
    }

    public static final String TAG_PLAYED_TIME = "pt";

    /**
     * Reports the value under "pt", the same key used for play time.
     */
    private String getDuration(long duration)
    {
        String dura = String.valueOf(duration);
        if (StringUtils.isEmpty(dura))
        {
            dura = "";
        }
        return getKeyAndValue(TAG_PLAYED_TIME, dura);
    }

    private String getFrom2(String from2)
    {
        // An empty source falls back to FROM_OTHER; getFrom below does the same.
        from2 = StringUtils.isEmpty(from2) ? FROM_OTHER : from2;
        return getKeyAndValue(TAG_SONG_FROM2, from2);
    }

    private String getFrom(String from)
    {
        from = StringUtils.isEmpty(from) ? FROM_OTHER : from;
        return getKeyAndValue(TAG_SONG_FROM, from);
    }

    public static final String TAG_SUCCESS = "s";

    private String getSuccess(boolean isSuccess)
    {
        return getKeyAndValue(TAG_SUCCESS, isSuccess);
    }

    public static final String TAG_BEGIN_TIME = "st";

    private String getBeginTime(long beginTime)
    {
        return getKeyAndValue(TAG_BEGIN_TIME, beginTime);
    }

    public static final String TAG_CONNECT_SUCCESS = "cs";

    private String getConnectSuccess(boolean isSuccess)
    {
        return getKeyAndValue(TAG_CONNECT_SUCCESS, isSuccess);
    }

    public static final String TAG_CONNECT_TIME = "ct";

    /**
     * Clamps the value to the range 0 to MAX_CONNECT_TIME before formatting.
     */
    private String getConnectTime(long connectDuration)
    {
        if (connectDuration < 0)
        {
            connectDuration = 0;
        }
        else if (connectDuration > MAX_CONNECT_TIME)
        {
            connectDuration = MAX_CONNECT_TIME;
        }
        return getKeyAndValue(TAG_CONNECT_TIME, connectDuration);
    }

    public static final String TAG_REQUEST_TIME = "rst";

    private String getPlayTime(long playTime)
    {
        if (DEBUG)
            mLogger.d("++++getPlayTime;" + playTime);
        return getKeyAndValue(TAG_PLAYED_TIME, playTime);
    }

    private String getRequestTime(long requestTime)
    {
        return getKeyAndValue(TAG_REQUEST_TIME, requestTime);
    }

    public static final String TAG_STOP_REASON = "r";

    private String getStopReason(int reason)
    {
        return getKeyAndValue(TAG_STOP_REASON, reason);
    }

    public static final String TAG_STOP_STATUS = "fs";

    private String getStopStatus(int status)
    {
        return getKeyAndValue(TAG_STOP_STATUS, status);
    }

    public static final String TAG_TOTAL_TIME = "tt";

    private String getTotalTime(long totalTime)
    {
        return getKeyAndValue(TAG_TOTAL_TIME, totalTime);
    }

    public static final String TAG_SONG_FROM = "from";
    public static final String TAG_SONG_FROM2 = "from2";

    /**
     * Falls back to its own literal rather than FROM_OTHER; the two strings differ in one
     * character.
     */
    private String getSongFrom(String from)
    {
        from = StringUtils.isEmpty(from) ? "其他" : from;
        return getKeyAndValue(TAG_SONG_FROM, from);
    }

    private String getOperationWindow(int ow)
    {
        return getKeyAndValue("of", ow);
    }

    public static final String TAG_PID = "pid";
    public static final String TAG_PRODUCT = "type";
    public static final String TAG_URL = "url";
    public static final String TAG_DEVICE = "mod";
    public static final String TAG_SOFTWARE_VERSION = "v";
    public static final String TAG_DEVICE_MODEL = "dm";
    public static final String TAG_SYSTEM_VERSION = "sv";
    public static final String TAG_CARRIOR = "carrier";
    public static final String TAG_USER_ID = "loginid";
    public static final String TAG_IS_LOGIN = "islogin";
    public static final String TAG_IS_FAV = "isfav";
    public static final String TAG_MARKET_CHANNEL = "mc";
    public static final String TAG_MARKET_CHANNEL_ENCODE = "mcs";
    public static final String TAG_OPERATION_WINDOW = "of";
    public static final String TAG_SONG_IN_LIST = "list";

    public static final String TAG_LAUNCHER_TIME = "lt";
    public static final String TAG_RUNNING_DURATION = "rd";

    public static final String TAG_NETWORK_STATE = "ns";

    public static final String TAG_FIRST_LAUNCHER = "fl";
    public static final String TAG_UID = "uid";
    public static final String TAG_MODEL_TYPE = "mt";

    public static final String FROM_HOT_SINGER_TAG = "歌手";
    public static final String FROM_DIY_ALBUM_TAG = "专题-ting为你精选";
    public static final String FROM_ALBUM_TAG = "专辑";
    public static final String FROM_SEARCH_TAG = "搜索";

    public static final String FROM_LOCAL_ALL = "全部歌曲";
    public static final String FROM_LOCAL_ALBUM = "本地专辑";
    public static final String FROM_LOCAL_SINGER = "本地歌手";
    public static final String FROM_LOCAL_DOWNLOAD = "ting下载";
    public static final String FROM_LOCAL_LIST = "本地列表";
    public static final String FROM_OTHER = "其它";

    public static final String FROM_NEW_SONGS_TAG = "新歌速递";
    public static final String FROM_MYTING_LIST_TAG = "我的歌单";
    public static final String FROM_MYTING_FAV_TAG = "我的收藏";

    public static final String FROM_RADIO_RANDOM_TAG = "随便听听";
    public static final String FROM_RADIO_RED_HEARD_TAG = "红心电台";
    public static final String FROM_RADIO_ARTIST_TAG = "音乐人频道";
    public static final String FROM_RADIO_PUBLIC_TAG = "公共频道";
    public static final String FROM_RADIO_PRIVTE_TAG = "私人电台";

    public static final String FROM_TOPLIST_TAG = "排行榜";
    public static final String FROM_TOPLIST_NEW_TAG = "新歌榜";
    public static final String FROM_TOPLIST_HOT_TAG = "热歌榜";
    public static final String FROM_TOPLIST_HITO_TAG = "hito";
    public static final String FROM_TOPLIST_BILL_TAG = "billboard";
    public static final String FROM_TOPLIST_KTV_TAG = "ktv";
    public static final String FROM_FOCUS_TAG = "focus";

    public static final String FROM_VOTE_TAG = "投票";

    /**
     * With no network, the URL goes straight to the database. Otherwise it is written to the debug
     * file, sent, and stored for retry when sendUrl fails. Any exception is swallowed, and an
     * empty URL sends nothing.
     */
    public void sendLogSync(String action, String url)
    {
        if (!NetworkHelpers.isNetworkAvailable(mContext))
        {
            writeUrltoDb(action, url);
            return;
        }
        if (!StringUtils.isEmpty(url))
        {
            try
            {
                writeToSdcard(LOG_FILE_START, url, action);
                if (sendUrl(url))
                {
                    writeToSdcard(LOG_FILE_END, "success: " + url, action);
                }
                else
                {
                    writeUrltoDb(action, url);
                    writeToSdcard(LOG_FILE_END, "fail: " + url, action);
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Produces "key=1" for true and "key=0" for false.
     */
    private String getKeyAndValue(String key, boolean value)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append(SEPARATE_DOT);
        if (value)
        {
            sb.append(1);
        }
        else
        {
            sb.append(0);
        }
        return sb.toString();
    }

    /**
     * Negative values are dropped and only "key=" remains. For example, a stop reason left at -1
     * is sent as "r=".
     */
    private String getKeyAndValue(String key, long value)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append(SEPARATE_DOT);
        if (value >= 0)
        {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * A null or empty value gives a bare "key=". Values are appended without URL encoding, apart
     * from the space escaping in sendUrl.
     */
    private String getKeyAndValue(String key, String value)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append(SEPARATE_DOT);
        if (!StringUtils.isEmpty(value))
        {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Builds a full request to a separate listen-age service with the song id, the accumulated
     * play seconds and a login value from mLoginHelper. If any step throws, whatever was appended
     * so far is returned.
     */
    private String getTingAgeParams(PlayAction pa)
    {
        if (pa == null)
        {
            return "";
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            try
            {
                sb.append("http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.user.listenAge&format=xml");
                sb.append(PARAM_SEP);
                sb.append("songid=" + Long.toString(pa.mPlaySongUid));
                sb.append(PARAM_SEP);
                sb.append("time=" + Long.toString(pa.mPlayDuration));
                sb.append(PARAM_SEP);
                sb.append("bduss=" + mLoginHelper.getBduss());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return sb.toString();
        }
    }
}
