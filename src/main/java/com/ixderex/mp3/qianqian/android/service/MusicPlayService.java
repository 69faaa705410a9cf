package com.ixderex.mp3.qianqian.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.telephony.PhoneStateListener;
import android.widget.Toast;
import com.ixderex.mp3.qianqian.android.activity.BaiduMp3AppWidgetProvider;
import com.ixderex.mp3.qianqian.android.activity.WidgetProviderFourToOne;
import com.ixderex.mp3.qianqian.android.activity.WidgetProviderFourtoTwo;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadController;
import com.ixderex.mp3.qianqian.android.download.DownloadController2;
import com.ixderex.mp3.qianqian.android.download.DownloadRunnable;
import com.ixderex.mp3.qianqian.android.log.GisDataController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.object.Lyric;
import com.ixderex.mp3.qianqian.android.object.LyricSentence;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

/**
 * The service is itself the download progress listener, so progress callbacks from the download
 * side arrive on this object.
 */
public class MusicPlayService extends Service implements DownloadController.DownloadProgressListener
{
	/* Random index generator that avoids returning the same index twice in a row */
	private static class Shuffler
	{
		/**
		 * Starts at 0, so the first call with interval above 1 never yields 0. The value is kept
		 * across calls with different intervals, and a previous value outside the new range never
		 * forces a retry.
		 */
		private int mPrevious;
		private Random mRandom = new Random();
		public int nextInt(int interval)
		{
			int ret;
			do {
				// Random.nextInt throws IllegalArgumentException when interval is zero or
				// negative, so callers must pass at least 1.
				ret = mRandom.nextInt(interval);
			} while (ret == mPrevious && interval > 1);
			mPrevious = ret;
			return ret;
		}
	};
	
	private static final MyLogger mLogger = MyLogger.getLogger("MusicPlayService");
	private static int PERSON_RADIO_FAV_ACTION = 0x01;
	private static int PERSON_RADIO_PREV_ATCION = 0x02;
	private static int PERSON_RADIO_NEXT_ACTION = 0x03;
	private static final int RELEASE_WAKELOCK = 2;
	/**
	 * The message codes here and REFRESH_WIDGET take distinct values from 1 through 11. A new code
	 * must not reuse one of them if it goes through the same Handler.
	 */
	private static final int AUDIO_ENDED = 1;
	private static final int MEDIA_SERVER_DIED = 3;
	private static final int UNKNOWN_ERROR = 5;
	private static final int FADEIN = 4;
	private static final int PLAY_ONLINE_ERROR = 10;
	/**
	 * 60 * 1000 = 60000 milliseconds, which is one minute.
	 */
	private static final int STOP_IDLE_DELAY = 60 * 1000;
	private static final String LYRIC_PATH = "lyric_path";
	private static final String IMAGE_PATH = "image_path";
	private static final String ID = "id";
	public static final long MIN_AUDIO_DURITION = 1000L;
	private static final int LYRIC_PARSE_COMPLETE = 6;
	private static final int CUR_IMAGE_GET = 7;
	private static final int FRESH_CACHE_IMAGES = 8;
	private static final int GET_SONGDETAILS = 9;
	public static final String TAG = "MusicPlayService";
	public static final String SERVICECMD = "com.baidu.mp3.musicservicecommand";
	public static final String CMDNAME = "command";
	public static final String CMDPAUSE = "pause";
	public static final String CMDSTOP = "stop";
	public static final String CMDTOGGLEPAUSE = "togglepause";
	public static final String CMDNEXT = "next";
	public static final String CMDPREVIOUS = "previous";
	/**
	 * Receivers match action strings exactly, and the prefixes in this class mix com.baidu.mp3 and
	 * com.ixderex.mp3. Reference the constant rather than retyping the string.
	 */
	public static final String NEXT_ACTION = "com.baidu.mp3.serviceaction.next";
	public static final String PREVIOUS_ACTION = "com.baidu.mp3.serviceaction.previous";
	public static final String TOGGLEPAUSE_ACTION = "com.baidu.mp3.serviceaction.togglepause";
	public static final String PAUSE_ACTION = "com.baidu.mp3.serviceaction.pause";
	public static final String STOPMUSIC_ACTION = "com.baidu.mp3.serviceaction.stopmusic";
	public static final String UPDATE_WIDGETVIEW = "com.baidu.mp3.serviceaction.updatewidgetview";
	public static final String CHECK_MUSIC_PLAYER = "com.ixderex.mp3.check_player";
	public static final String AUTOCLOSE_MUSIC_ACTION_FROM_SETTING = "com.baidu.mp3.autoclose.setting";
	public static final String AUTOCLOSE_MUSIC_ACTION_FROM_ALARM = "com.baidu.mp3.autoclose.alarm";
	public static final String PLAYSTATE_CHANGED = "com.ixderex.mp3.playing_state_changed";
	public static final String SONGURL_SHOW = "com.baidu.mp3.refresh_songurl";
	public static final String UNSONGURL_SHOW = "com.baidu.mp3.unrefresh_songurl";
	public static final String UNKNOWN_STRING = "<unknown>";

	public static final String NOTIFY_ID = "notify_id";
	public static final String NOTIFY_AUDIONAME = "notify_audioname";
	public static final String NOTIFY_ARTISTNAME = "notify_artistname";

	public static final int STATE_DOWNLOAD_DISABLE = 0;
	public static final int STATE_DOWNLOAD_NULL = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_DOWNLOADED = 3;
	public static final int STATE_DOWNLOAD_ERROR = 4;

	public static final int STATE_FAVRITE_DISABLE = 0;
	public static final int STATE_FAVRITE_NULL = 1;
	public static final int STATE_FAVRITE_ADD = 2;
	public static final int STATE_FAVRITE_DEL = 3;
	
	public static final int STATE_FILE_EXIST = 0x05;
	public static final int PLAYBACKSERVICE_STATUS = 1;
	public static final int PLAY_MODEL_LOCAL = 0;
	public static final int PLAY_MODEL_ONLINE = 1;
	public static final int PLAY_MODEL_STREAM = 2;
	
	public static final String MUSIC_DOWNLOADING = "com.baidu.mp3.music_downLoading";
	public static final String PLAYINFO_CHANGED = "com.ixderex.mp3.playinfo_changed";
	public static final String PLAYLIST_QUEUE_CHANGED = "com.ixderex.mp3.playlist_queue_changed";
	public static final String PLAYLIST_COMPLETED = "com.ixderex.mp3.playlist_completed";
	public static final String STREAM_OPEN_COMPLETE = "com.ixderex.mp3.stream_open_complete";
	public static final String REFRESH_PROGRESSBAR = "com.ixderex.mp3.refresh_progressbar";

	public static final String REFRESH_IMAGE = "com.ixderex.mp3.refresh_image";
	public static final String REFRESH_DOWNLOAD = "com.ixderex.mp3.refresh_download";

	public static final String SHOW_BUFFERING_TEXT = "com.ixderex.mp3.show_buffering_text";
	public static final String UNSHOW_BUFFERING_TEXT = "com.ixderex.mp3.unshow_buffering_text";
	public static final String SHOW_LOGIN_DIALOG = "com.ixderex.mp3.show_login_dialog";
	public static final String SHOW_FAV_LOGIN_DIALOG = "com.ixderex.mp3.show_fav_login_dialog";

	public static final int PLAYLIST_TYPE_LOCAL = 0;
	public static final int PLAYLIST_TYPE_ONLINE = 1;
	public static final int PLAYLIST_TYPE_MYFAV = 2;
	public static final int PLAYLIST_TYPE_SEARCH = 3;
	public static final int PLAYLIST_TYPE_ONESHOT = 4;
	public static final int PLAYLIST_TYPE_RADIO = 5;
	
	/**
	 * This is a compile-time false constant, so code guarded by if (DEBUG) is left out of the
	 * build.
	 */
	public static final boolean DEBUG = false;
	
	private static final int CACHE_COUNT = 2;
	private PreferencesController mSp;
	private PreferencesController mPreferencesController;
	public static boolean isServiceCreate = false;
	/* The service is resumed when return from answering phone call */
	private boolean mResumeAfterCall;

	private static boolean isUnMountPause = false;
	private static int mPrepareFailedCounter = 0;
	CheckLocalMusicTask mCheckLocalMusicTask;
	boolean isCheckLocalMusicTaskRuning;

	private Handler mDelayedStopHandler;
	private Handler mMediaplayerHandler;
	private Handler mUiDisplayHandler;

	private PhoneStateListener mPhoneStateListener;

	private BroadcastReceiver mMediaButtonReceiver;
	private BroadcastReceiver mCommandIntentReceiver;
	private BroadcastReceiver mAppIntentReceiver;
	private BroadcastReceiver mShutdownIntentReceiver;
	private BroadcastReceiver mAutoCloseIntentReceiver;

	private BroadcastReceiver mUnmountReceiver;
	private boolean mMediaMounted;
	private ConnectivityManager mConnectivityManager;
	private ContentObserver mMediaProviderObserver;

	public static String LOCAL_FROM = null;
	private String mBitRateType;
	private String mPathToPlay;
	private String mOnlineSongFrom;

	ArrayList<BaiduMp3MusicFile> mCurrentRadioList;
	ArrayList<BaiduMp3MusicFile> mNextRadioList;
	private BaiduMp3MusicFile mBaiduMp3MusicFile;
	private LocalController mLocalController;
	private StreamPlayer mStreamPlayer;
	private NowPlaylistSingleton mNowPlaylistSingleton;
	private OnlineDataScanner mOnlineContentScanner;
	AlarmManager mAlarmManager;
	PendingIntent mAlarmPendingIntent;
	private float mCurrentVolume;
	private boolean mIsSupposedToBePlaying;
	boolean mServiceInUse;

	boolean mIsPlayPersonRadio;
	HashMap<Long, Integer> mRadioActionsMap = new HashMap<>();
	private OnlineDataController mOnlineDataController;

	protected boolean mIsHighQuality;// 音质

	DownloadController2 mDownloadController;

	public static int STATE_LYRIC_LOADING = 0;
	public static int STATE_LYRIC_NODATA = 1;
	public static int STATE_LYRIC_READY = 2;

	// 当前歌词id
	private long mCurrentLyricId;

	// 歌词加载者
	private LyricGetter mLyricGetter;
	private Lyric mLyric;
	private ImageGetter mImageGetter;
	private long mCurImageGetterId;
	LogController mLogController;

	GisDataController mGisDataController;
	String mGisData = "";

	private MusicSensorListener mSensorListener;
	private SensorManager sensorMgr;
	
	private boolean mQuietMode;
	private int mServiceStartId;

	private boolean mShowHint;
	private boolean mShowHint2;
	
	boolean isUserSearch;

	private float x, y, z;
	private float last_x, last_y, last_z;
	private long lastUpdate;
	GetRealMusicTask mGetRealMusicTask;

	private BaiduMp3AppWidgetProvider mAppWidgetProvider = BaiduMp3AppWidgetProvider.getInstance();
	private WidgetProviderFourtoTwo mAppWidget4to2Provider = WidgetProviderFourtoTwo.getInstance();
	private WidgetProviderFourToOne mAppWidget4to1Provider = WidgetProviderFourToOne.getInstance();
	private ComponentName mbCN;
	private Toast mToast1;
	private Sensor sensor;
	private boolean shakeDone;
	int sessionID;
	private AudioManager mAudioManager;
	private PowerManager.WakeLock mWakeLock;
	private int mPlayModel = PLAY_MODEL_LOCAL;
	/**
	 * -1 matches none of PLAY_MODEL_LOCAL, PLAY_MODEL_ONLINE or PLAY_MODEL_STREAM (0 to 2), so the
	 * first model set always differs from this value.
	 */
	private int mLastPlayModel = -1;
	private boolean mIsRecentlyPlay = true;
	private int mPlayListType = PLAYLIST_TYPE_LOCAL;// 播放列表类型;
													// 区分正在播放的是 本地 或 在线
													// or 搜索 ...
	private boolean mForceStreaming = false;// 是否强制使用流模式

	private int mPlayMode = PLAY_MODE_NORMAL;
	private boolean mOneShot;
	private int mOpenFailedCounter;
	private String[] mUrlsList = null;
	private long[] mPlayList = null;
	private int mPlayListLen = 0;
	/**
	 * -1 marks no current position, since any valid index into mPlayList is 0 or above.
	 */
	private int mPlayPos = -1;
	/**
	 * This uses a constant declared further down. That is legal because compile-time static final
	 * constants are resolved before instance fields are initialized.
	 */
	private int mPlayingState = PLAYING_STATE_IDLE;

	private static final int PLAYING_STATE_IDLE = 0;
	private static final int PLAYING_STATE_PLAY = 1;
	private static final int PLAYING_STATE_PAUSE = 2;
	private static final int PLAYING_STATE_STOP = 3;

	private int mNetworkType;
	/**
	 * Blank final fields must be assigned exactly once in every constructor, or the class does not
	 * compile. The same holds for mRand, MAX_FAIL_COUNT and mBinder.
	 */
	private final int NETWORK_NULL;
	private final int NETWORK_WIFI;
	private final int NETWORK_MOBILE;

	/**
	 * 关于几种播放模式的解释. PLAY_MODE_NORMAL: 顺序播放列表 PLAY_MODE_REPEAT_ALL:
	 * 循环播放列表 PLAY_MODE_REPEAT_ONE: 单曲循环播放 PLAY_MODE_SHUFFLE: 随机播放列表
	 */

	public static final int PLAY_MODE_NORMAL = 0;

	/**
	 * Mode values are not in declaration order: REPEAT_ONE is 1 and REPEAT_ALL is 2. Compare
	 * against these names, never by numeric order.
	 */
	public static final int PLAY_MODE_REPEAT_ALL = 2;

	public static final int PLAY_MODE_REPEAT_ONE = 1;

	public static final int PLAY_MODE_SHUFFLE = 3;

	private static final int MAX_HISTORY_SIZE = 100;

	private final Shuffler mRand;

	private final int MAX_FAIL_COUNT;

	/**
	 * Vector synchronizes each single call, but compound steps such as check-then-remove still
	 * need their own lock.
	 */
	private Vector<Integer> mHistory;

	// 存放图片的结果
	private HashMap<Long, String> mCacheImages;

	public static boolean mWidgetFourByFour = true;
	public static boolean mWidgetFourByOne = true;
	public static boolean mWidgetFourByTwo = true;

	private int mLyricState;

	private final static int REFRESH_WIDGET = 11;

	public static final String REFRESH_LIST = "com.ixderex.mp3.refresh_list";
	public static final String REFRESH_LYRIC = "com.ixderex.mp3.refresh_lyric";

	public static final String RAIDO_CHANNELNAME_CHANGE = "com.baidu.ting.mp3.radio.channelname.change";

	private LyricGetter.CbLyricGet mLyricGetCb;

	private ImageGetter.CbImageGet mImageGetCb;

	private boolean RADIOFAV = false;
	
	private LocalPlayer mPlayer;

	private LocalPlayer.OnPreparedListener mLocalPreparedListener;

	private LocalPlayer.OnCompletionListener mLocalCompletionListener;

	private LocalPlayer.OnErrorListener mLocalErrorListener;

	private StreamPlayer.OnPreparedListener mOnlinePreparedListener;

	private StreamPlayer.OnCompletionListener mOnlineCompletionListener;

	private StreamPlayer.OnBufferingUpdateListener mOnlineBufferingListener;

	private StreamPlayer.OnErrorListener mOnErrorListener;

	int mRadioPage;

	long mChannelId;
	long mPreChannelId;
	HashMap<Long, Long> mPersonRadioFilterList;
	long currentBmmfId;
	private BaiduMp3MusicFile firstLocalMusic;
	String[] mSongCols;

	private ArrayList<LyricSentence> mSentences;

	private Runnable mSendLogRunnable;

	private DownloadRunnable.DownloadStatusListener mDownloadStatusListener;

	long mSearchId;
	int notification_id;
	private final IBinder mBinder;

	/**
	 * Because this is static, every instance of the service shares one callback list.
	 * RemoteCallbackList drops a callback once its hosting process dies.
	 */
	private static final RemoteCallbackList<IMusicPlayCallback> mCBacks = new RemoteCallbackList<IMusicPlayCallback>();
}
