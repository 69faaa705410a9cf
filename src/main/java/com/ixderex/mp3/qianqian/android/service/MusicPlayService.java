/*
 * Runs music playback as an Android service. Clients bind through the stub and call an open
 * method, which fills a long[] queue; openCurrent then turns the id at mPlayPos into a music file.
 * A file with a path plays on the local player; other online, favourite, search and radio entries
 * first fetch a song detail, which is handed to the stream player. Player completions and errors,
 * song details, radio pages and favourite replies come back as messages on three handlers, which
 * advance, retry or show a toast. mPlayingState, mPlayModel and mPlayListType together decide what
 * isPlaying, getAudioId and navigation do, and notifyChange broadcasts each change and forwards it
 * to the widget providers. Receivers for commands, headset, connectivity, storage, calls, shutdown
 * and the sleep timer, plus an accelerometer listener, drive pause, resume and skipping. When
 * nothing plays or binds, a delayed message stops the service about a minute later.
 */
package com.ixderex.mp3.qianqian.android.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.activity.BaiduMp3AppWidgetProvider;
import com.ixderex.mp3.qianqian.android.activity.FlowAlertActivity;
import com.ixderex.mp3.qianqian.android.activity.LocalMainActivity;
import com.ixderex.mp3.qianqian.android.activity.MusicPlaylistItemAdapter;
import com.ixderex.mp3.qianqian.android.activity.WidgetProviderFourToOne;
import com.ixderex.mp3.qianqian.android.activity.WidgetProviderFourtoTwo;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongDetail;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongUrlDetail;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadController;
import com.ixderex.mp3.qianqian.android.download.DownloadController2;
import com.ixderex.mp3.qianqian.android.download.DownloadHelper;
import com.ixderex.mp3.qianqian.android.download.DownloadInfo;
import com.ixderex.mp3.qianqian.android.download.DownloadRunnable;
import com.ixderex.mp3.qianqian.android.equalizer.AudioEffectController;
import com.ixderex.mp3.qianqian.android.log.DeviceInfo;
import com.ixderex.mp3.qianqian.android.log.GisDataController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.object.Lyric;
import com.ixderex.mp3.qianqian.android.object.LyricSentence;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.FileUtils;
import com.ixderex.mp3.qianqian.android.utils.FlowRateManagement;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The service is itself the download progress listener, so progress callbacks from the download
 * side arrive on this object.
 *
 * This service owns the local and streaming players. It reacts to storage, network, phone, sensor
 * and media-button events, and keeps the widgets and the shared now-playing list in step.
 *
 * Playback service that turns a list of ids into the current track. mPlayListType picks where ids
 * are resolved: 1 online, 2 favourites, 3 search, 5 radio; openCurrent treats any other value, 0
 * included, as local.
 */
public class MusicPlayService extends Service implements DownloadController.DownloadProgressListener
{
	/* Random index generator that avoids returning the same index twice in a row */
	private static class Shuffler
	{
		/**
		 * Index from the last call. It starts at 0, so while interval is above 1 even the very
		 * first call cannot return 0.
		 */
		private int mPrevious;
		private Random mRandom = new Random();
		/**
		 * Draws again until the value differs from the previous draw; with interval 1 the loop
		 * accepts the repeat because 0 is the only choice. For example, with interval 3 after a 2,
		 * only 0 or 1 can come back. The interval must be positive, because Random.nextInt throws
		 * for 0.
		 */
		public int nextInt(int interval)
		{
			int ret;
			do {
				ret = mRandom.nextInt(interval);
			} while (ret == mPrevious && interval > 1);
			// The value is remembered even when interval is 1, so a later call with a larger
			// interval avoids it too.
			mPrevious = ret;
			return ret;
		}
	};
	
	private static final MyLogger mLogger = MyLogger.getLogger("MusicPlayService");
	/**
	 * Action codes for personal radio. They are stored per song id in mRadioActionsMap and sent as
	 * the value half of each title pair by mSendLogRunnable.
	 */
	private static int PERSON_RADIO_FAV_ACTION = 0x01;
	private static int PERSON_RADIO_PREV_ATCION = 0x02;
	private static int PERSON_RADIO_NEXT_ACTION = 0x03;
	/**
	 * Message codes for mMediaplayerHandler. They share one what-space with the lyric, image,
	 * detail, online-error and widget codes and with the 102 to 105 scanner results, so a new code
	 * must avoid all of them.
	 */
	private static final int RELEASE_WAKELOCK = 2;
	private static final int AUDIO_ENDED = 1;
	private static final int MEDIA_SERVER_DIED = 3;
	private static final int UNKNOWN_ERROR = 5;
	private static final int FADEIN = 4;
	private static final int PLAY_ONLINE_ERROR = 10;
	/**
	 * Same value as the 60000 ms literal used wherever the idle-stop check is scheduled.
	 */
	private static final int STOP_IDLE_DELAY = 60 * 1000;
	private static final String LYRIC_PATH = "lyric_path";
	private static final String IMAGE_PATH = "image_path";
	private static final String ID = "id";
	/**
	 * Same value as the 1000 ms margin that play uses to decide a local track is already at its
	 * end.
	 */
	public static final long MIN_AUDIO_DURITION = 1000L;
	/**
	 * Handler codes for results from background work. The lyric and image results arrive with a
	 * Bundle keyed by the path constants and ID above.
	 */
	private static final int LYRIC_PARSE_COMPLETE = 6;
	private static final int CUR_IMAGE_GET = 7;
	private static final int FRESH_CACHE_IMAGES = 8;
	private static final int GET_SONGDETAILS = 9;
	public static final String TAG = "MusicPlayService";
	/**
	 * Broadcast action for commands. The command name travels in the "command" extra and is
	 * matched against the CMD strings below by mCommandIntentReceiver and onStart.
	 */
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
	/**
	 * Sleep-timer actions. The setting broadcast carries a "time" extra in minutes and arms an
	 * alarm; when the alarm fires it sends the alarm action, which pauses playback.
	 */
	public static final String AUTOCLOSE_MUSIC_ACTION_FROM_SETTING = "com.baidu.mp3.autoclose.setting";
	public static final String AUTOCLOSE_MUSIC_ACTION_FROM_ALARM = "com.baidu.mp3.autoclose.alarm";
	public static final String PLAYSTATE_CHANGED = "com.ixderex.mp3.playing_state_changed";
	public static final String SONGURL_SHOW = "com.baidu.mp3.refresh_songurl";
	public static final String UNSONGURL_SHOW = "com.baidu.mp3.unrefresh_songurl";
	/**
	 * informPlaying compares track and artist names with this literal and shows the localized
	 * unknown label instead.
	 */
	public static final String UNKNOWN_STRING = "<unknown>";

	/**
	 * Extra keys that notifyChange attaches to every broadcast: the current audio id, the artist
	 * name and the track name.
	 */
	public static final String NOTIFY_ID = "notify_id";
	public static final String NOTIFY_AUDIONAME = "notify_audioname";
	public static final String NOTIFY_ARTISTNAME = "notify_artistname";

	/**
	 * Values returned by getDownloadState. State 3 means a copy exists in the download folder or
	 * the download record is finished.
	 */
	public static final int STATE_DOWNLOAD_DISABLE = 0;
	public static final int STATE_DOWNLOAD_NULL = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_DOWNLOADED = 3;
	public static final int STATE_DOWNLOAD_ERROR = 4;

	/**
	 * getFaveriteState returns 0 for local lists, 3 when the song is in the favourites table and 2
	 * otherwise; 1 is not produced there.
	 */
	public static final int STATE_FAVRITE_DISABLE = 0;
	public static final int STATE_FAVRITE_NULL = 1;
	public static final int STATE_FAVRITE_ADD = 2;
	public static final int STATE_FAVRITE_DEL = 3;
	
	/**
	 * getDownloadState returns this when the song is found in the music folder rather than the
	 * download folder. preDownloadCheck then refuses to download it.
	 */
	public static final int STATE_FILE_EXIST = 0x05;
	public static final int PLAYBACKSERVICE_STATUS = 1;
	/**
	 * Chooses the player. LOCAL drives mPlayer and ONLINE drives mStreamPlayer. STREAM is set only
	 * by openStream, which still feeds mPlayer, so every model other than ONLINE ends up on
	 * mPlayer.
	 */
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

	/**
	 * Values of mPlayListType. ONESHOT is set only by openStream; openPath plays a single file
	 * under LOCAL with mOneShot set.
	 */
	public static final int PLAYLIST_TYPE_LOCAL = 0;
	public static final int PLAYLIST_TYPE_ONLINE = 1;
	public static final int PLAYLIST_TYPE_MYFAV = 2;
	public static final int PLAYLIST_TYPE_SEARCH = 3;
	public static final int PLAYLIST_TYPE_ONESHOT = 4;
	public static final int PLAYLIST_TYPE_RADIO = 5;
	
	public static final boolean DEBUG = false;
	
	private static final int CACHE_COUNT = 2;
	/**
	 * Both preference fields come from the same getPreferences(this) call in onCreate. mSp is
	 * null-checked before use, mPreferencesController is used directly.
	 */
	private PreferencesController mSp;
	private PreferencesController mPreferencesController;
	// True if MusicPlayService has been created, Check whether the service is
	// running
	public static boolean isServiceCreate = false;
	/* The service is resumed when return from answering phone call */
	private boolean mResumeAfterCall;

	/**
	 * Set when a storage unmount paused an online list. The mount branch resumes the stream only
	 * while this is set, and every pause clears it, so a pause by the user is not undone by a
	 * remount.
	 */
	private static boolean isUnMountPause = false;
	/**
	 * prev steps the position back one extra place for each unit of this counter and counts it
	 * down to zero.
	 */
	private static int mPrepareFailedCounter = 0;
	/**
	 * Local library scan started after the media scanner finishes. The running flag is raised in
	 * onPreExecute and lowered in onPostExecute, and the storage receiver will not start a second
	 * scan while it is raised.
	 */
	CheckLocalMusicTask mCheckLocalMusicTask;
	boolean isCheckLocalMusicTaskRuning;

	/**
	 * Idle-stop timer. Whatever message arrives here stops the service, unless playback, a pending
	 * resume after a call, a bound client or a queued track end keeps it alive.
	 */
	private Handler mDelayedStopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Check again to make sure nothing is playing right now
            if (isPlaying() || mResumeAfterCall || mServiceInUse
                    || mMediaplayerHandler.hasMessages(AUDIO_ENDED)) {
                return;
            }
            // stopSelf with a start id does nothing if a newer start request arrived after
            // mServiceStartId was recorded, so a late command keeps the service running.
            stopSelf(mServiceStartId);
        }
    };

	/**
	 * Main-thread dispatcher for player events and background results. Because players, tasks and
	 * scanners all post here, the state changes they trigger run one after another on the same
	 * looper.
	 */
	private Handler mMediaplayerHandler = new Handler() {
        // Fade level private to this handler. It is separate from the service field of the same
        // name, which the voice-search duck uses.
        float mCurrentVolume = 1.0f;
        
    	@Override
        public void handleMessage(Message msg) {
    		
        	switch (msg.what) {
                case AUDIO_ENDED: {// track ended
                    // A single opened file finishes in the paused state and reports the list as
                    // completed instead of moving on.
                    if (mOneShot) {
                    	mPlayingState = PLAYING_STATE_PAUSE;
                    	notifyChange("com.ixderex.mp3.playing_state_changed");
                        notifyChange("com.ixderex.mp3.playlist_completed");
                    } else if(mPlayListType==PLAYLIST_TYPE_RADIO){
                    	next(true);//只有播放收音机时才只next
                    } else {
                        // Repeat-one rewinds and plays again. An online stream first has its
                        // repeat count reset with repeatOnceReBegin so the same buffered track can
                        // start over.
                        if (mPlayMode == PLAY_MODE_REPEAT_ONE) {
                            if (mStreamPlayer != null && mPlayModel == PLAY_MODEL_ONLINE) {
                            	mStreamPlayer.repeatOnceReBegin();//重置最大次数
                            }
                            seek(0);
                            play();
                        } else {
                        	if (!mOneShot) {
                        		// next(false) lets the end-of-list rules in next choose between
                        		// pausing at the end, wrapping, or picking a shuffled index.
                        		next(false);
                        	}
                        }
                    }    
                    break;
                }
                // The completion listeners post this right after AUDIO_ENDED. Messages run in
                // order, so the 30 s wake lock they took covers the track change and is released
                // once it is handled.
                case RELEASE_WAKELOCK:// release wakelock
                    mWakeLock.release();
                    break;
                case MEDIA_SERVER_DIED:// media server died
                	// Arrives 2 s after a local server-died error. If the state still says
                	// playing, it skips to the next track; otherwise it reopens the current one so
                	// that it is ready again.
                	if(mPlayingState==PLAYING_STATE_PLAY){
                		mLogger.d("+++handle message:MEDIA_SERVER_DIED,play next ");
                		next(true);
                	}else{
                		openCurrent();
                	}
                    break;
                // Fade-in loop. The first pass mutes mPlayer and starts playback; each later pass,
                // 10 ms apart, adds 0.01. Full volume comes after about 100 passes, so roughly one
                // second plus handler delay. Only mPlayer's volume is changed.
                case FADEIN:// fade in
                	if(!isPlaying()){
                		mCurrentVolume = 0f;
                		mPlayer.setVolume(mCurrentVolume);
                		play();
                		mMediaplayerHandler.sendEmptyMessageDelayed(FADEIN,10);
                	}else{
                		// Once play has set the state to PLAY, each pass raises the level. At 1.0
                		// or above the loop stops rescheduling and pins the level to exactly 1.0.
                		mCurrentVolume += 0.01f;
                		if(mCurrentVolume<1.0f){
                			mMediaplayerHandler.sendEmptyMessageDelayed(FADEIN,10);
                		}else{
                			mCurrentVolume = 1.0f;
                		}
                		mPlayer.setVolume(mCurrentVolume);
                	}
                	break;
                // Expects a Bundle holding lyric_path and id. An empty path marks the state as
                // no-data whatever the id. A non-empty path is kept only when the id still equals
                // getAudioId, so a late result for an earlier track is dropped.
                case LYRIC_PARSE_COMPLETE:{// lyric parse complete
                	Bundle bundle = msg.getData();
                	String lyricPath = bundle.getString("lyric_path");
                	long audioId = bundle.getLong("id");
                	mLogger.d("+++LYRIC_PARSE_COMPLETE,lyricpath:"+lyricPath+",audioId:"+audioId);
                	if(isEmpty(lyricPath)){
                		mLyricState = STATE_LYRIC_NODATA;
                		notifyChange("com.ixderex.mp3.refresh_lyric");
                		return;
                	}
                	if(audioId == getAudioId()){
                		mLyricState = STATE_LYRIC_READY;
                		mBaiduMp3MusicFile.mLyricPath = lyricPath;
                		notifyChange("com.ixderex.mp3.refresh_lyric");
                	}
                	break;
                }
                // Same stale-result guard as for lyrics. A one-shot URL never takes an image from
                // here.
                case CUR_IMAGE_GET:{// current image got
                	Bundle bundle = msg.getData();
                	String imagePath = bundle.getString("image_path");
                	long audioId = bundle.getLong("id");
                	mLogger.d("+++CUR_IMAGE_GET,imagePath:" + imagePath + ",audioId:" + audioId);
                	if(StringUtils.isEmpty(imagePath)
                			||audioId != getAudioId()||mPlayListType==PLAYLIST_TYPE_ONESHOT){
                		return;
                	}
                	mBaiduMp3MusicFile.mImagePath = imagePath;
                	notifyChange("com.ixderex.mp3.refresh_image");
                	break;
                }
                // Result of GetRealMusicTask, posted from onPostExecute: the song detail for the
                // id that openOnlineMusic requested, or null when the fetch returned nothing, in
                // which case the message is ignored.
                case GET_SONGDETAILS:{// online song detail refreshed
                	// 刷新歌曲信息，后调用playlistinfo里的refreshbmmf函数
                	if(msg.obj == null)return;
                	SongDetail sd = (SongDetail)msg.obj;
                	// The high-quality flag is taken from every response before the error checks,
                	// so isHighQuality reflects the latest reply even when it carries an errno.
                	mIsHighQuality = "1".equals(sd.mHaveHigh);
                	// An errno of 22452 broadcasts the login-dialog action and leaves playback as
                	// it is. 22463 shows a toast and pauses.
                	if("22452".equals(sd.mErrno)){
            			Intent intent = new Intent("com.ixderex.mp3.show_login_dialog");
            			sendBroadcast(intent);
            			return;
            		}else if("22463".equals(sd.mErrno)){
            			showToast("sorry~播放服务只在中国内地提供");
            			pause();
            			return;
            		}
                	// The detail is applied only if its song id equals the current file's online
                	// id, which guards against replies for a track the user has already left.
                	String songid = Long.toString(mBaiduMp3MusicFile.mId_1);
                	if(sd != null && !StringUtils.isEmpty(sd.mSongId) && sd.mSongId.equals(songid)){
                		refreshBaiduMp3MusicFile(sd);
                		// If no usable URL came out of the detail, errorToNext skips ahead, within
                		// the shared failure limit.
                		if(StringUtils.isEmpty(mBaiduMp3MusicFile.mRealUrl)){
                			showToast("歌曲链接不可用，播放下一首");
                			errorToNext();
                			return;
                		}
                		// The stream player is stopped and restarted on the resolved URL, with the
                		// bitrate label chosen while the detail was applied. Radio never
                		// auto-saves; other lists follow the listen-and-save preference.
                		mPathToPlay = mBaiduMp3MusicFile.mRealUrl;
                		mStreamPlayer.stopStreamPlayer();
                		mBaiduMp3MusicFile.mFrom = mOnlineSongFrom;
                		mStreamPlayer.setIsAutoSave((isPlayRadio())?false:mPreferencesController.getOnlineListenStrategy());
                		mStreamPlayer.startStreamPlayer(
                				mBaiduMp3MusicFile,
                				mPathToPlay,
                				mBitRateType);
                		// Personal radio records every song it starts here, so later 104 pages can
                		// filter out songs already heard.
                		if(mIsPlayPersonRadio && mPlayListType == PLAYLIST_TYPE_RADIO && mPersonRadioFilterList != null && !mPersonRadioFilterList.containsKey(mBaiduMp3MusicFile.mId_1)){
                			mPersonRadioFilterList.put(mBaiduMp3MusicFile.mId_1, mBaiduMp3MusicFile.mId_1);
                			mLogger.d("mPersonRadioFilterList is >>> " + mBaiduMp3MusicFile.mId_1);
                		}
                		notifyChange("com.ixderex.mp3.playing_state_changed");
                	}else{
                		// A detail with a different, non-empty song id is a stale reply and is
                		// dropped silently. Only a detail without any song id counts as a failure
                		// and skips ahead.
                		if(sd != null && !StringUtils.isEmpty(sd.mSongId)){
                			return;
                		}
                		showToast("歌曲链接不可用，播放下一首");
                    	errorToNext();
                	}
                	break;
                }
                // Error codes from the stream player, forwarded by mOnErrorListener. -1 and -7
                // stop playback and show a toast that depends on mMediaMounted; -4 to -6 toast and
                // stop; -3 pauses online play; -8 pauses without a toast.
                case PLAY_ONLINE_ERROR:{// online play error
                	int error = msg.arg1;
                	mLogger.d("+++PLAY_ONLINE_ERROR,error:"+error);
                	switch(error){
                	case -1:
                	case -7:{
                		stop(true);
                		if(mMediaMounted){
                			showLongToast("SDCARD卡空间不足，暂停播放.");
                		}else{
                			showLongToast("很抱歉，SDCARD卡不可用.");
                		}
                		break;
                	}case -6:
                	case -5:
                	case -4:{
                		showLongToast("链接不可用，下载试听失败");
                		stop(true);
                		break;
                	}case -3:{
                		// The -3 toast appears only while some network reports connected. Online
                		// play is paused either way.
                		if(isNetworkAvailable(MusicPlayService.this)){
                			showLongToast("网络请求无效，下载试听失败");
                		}
                		if (mPlayModel == PLAY_MODEL_ONLINE) {
                			pause();
                		}
                		break;
                	}case -8:{
                		if(mPlayModel==PLAY_MODEL_ONLINE){
    						pause();
    					}
                		break;
                	}
                	}
                	break;
                }
                // Self-repeating: refreshWidget posts this again every second while isPlaying is
                // true, and the play paths restart it.
                case REFRESH_WIDGET:{// refresh widget
                	refreshWidget();
                	break;
                }
                // 105 is the scanner code for channels numbered 50000 and above. It sets RADIOFAV
                // and then falls through into the shared list handling of 102 to 104, the other
                // dataType codes from cacheNextRadioList.
                case 105:
                	RADIOFAV = true;
                case 102:
                case 103:
                case 104:{// radio list loaded
                	ArrayList<BaiduMp3MusicFile> content = (ArrayList<BaiduMp3MusicFile>)msg.obj;
                	// Only personal-radio pages (104) are filtered, and only once some ids were
                	// recorded. For example, a page of 10 songs with 3 already heard leaves 7.
                	if(content != null && msg.what == 104
                			&& mPersonRadioFilterList != null
                			&& mPersonRadioFilterList.size() > 0){
                		//过滤已播放过的歌曲
                    	ArrayList<BaiduMp3MusicFile> arrayList = new ArrayList<BaiduMp3MusicFile>();
                    	mLogger.d("before filter content size is >>> "+ content.size());
                    	for(BaiduMp3MusicFile file : content){
                    		if (mPersonRadioFilterList.containsKey(file.mId_1)) {
                    			// 包含此歌
                    			mLogger.d("filter song id is >>> " + file.mId_1);
							}else {
								// 不包含此歌
								arrayList.add(file);
							}
                    	}
                    	content = arrayList;
                    	mLogger.d("after filter content size is >>> "+ content.size());
                	}
                	// The position equals the length when next has stepped past the last entry
                	// with no cached page, or when openRadio opened a channel without data (length
                	// 0, position 0). In that case the new page plays at once instead of being
                	// cached.
                	if(mPlayListLen == mPlayPos && mPlayListType == PLAYLIST_TYPE_RADIO){
                		//已播放到列表末尾，直接播放新列表
                		if(content != null && content.size() > 0){
                			if(MyLogger.sIsRadioLoggerEnable)mLogger.d("+++play next radio list,size:"+content.size());
	        				if(mNextRadioList != null){
	        					mNextRadioList.clear();
	        				}
	        				if(mCurrentRadioList != null){
	        					mCurrentRadioList.clear();
	        				}
	                		// Both radio lists are cleared before openRadioList copies the new
	                		// page in, so no leftover cache gets mixed with it.
	                		openRadioList(content);
	                		mRadioPage++;
	                		// For channels numbered 50000 and above the list is opened but
	                		// playback is stopped again, keeping the status icon.
	                		if(currentBmmfId >= 50000){
	                			stop(false);
	                		}
	                	}else{
	                		if(MyLogger.sIsRadioLoggerEnable)mLogger.d("+++play next radio list,no data!!");
	                		// With nothing to play and a radio list present, the length is reset
	                		// to 1, so the position check above stops matching for later results.
	                		if(mCurrentRadioList != null){
                    			mPlayListLen = 1;
                    		}
	                		// An empty 105 result reverts to the previous channel and announces
	                		// the channel-name change. Other empty results only show the last-song
	                		// toast.
	                		if (RADIOFAV) {

	                			showToastFav("没有收藏歌曲呢，快把喜欢的歌标上红心吧");
								// 切换回上个频道

								mChannelId = mPreChannelId;
								MusicUtils.mCurrentChannelName = MusicUtils.mPreChannelName;
								notifyChange("com.baidu.ting.mp3.radio.channelname.change");
							}else {
								showToastFav("已经是最后一首");
							}
	                	}
                	}else{
                		//结果缓存起来
                		if(content != null && content.size() > 0){
                			if(MyLogger.sIsRadioLoggerEnable)mLogger.d("+++cache next radio list,size:"+content.size());
		                	// Any other page is appended to mNextRadioList, which next opens once
		                	// playback reaches the last entry.
		                	if(mNextRadioList == null)mNextRadioList = new ArrayList<BaiduMp3MusicFile>();
		            		mNextRadioList.addAll(content);
		                }else{
		                	if(MyLogger.sIsRadioLoggerEnable)mLogger.d("+++cache next radio list,no data!!");
		                	// 最后一首(收藏为空)
		                	if (RADIOFAV) {
	                			showToastFav("没有收藏歌曲呢，快把喜欢的歌标上红心吧");
							}else {
								showToastFav("已经是最后一首");
							}
		                	}
                		}
                	// RADIOFAV is cleared after every 102 to 105 result, so it only applies to the
                	// message that set it.
                	if(RADIOFAV)RADIOFAV = !RADIOFAV;
                		
                	break;
                }
                default:
                	break;
            }
        }
    };

	// 收藏、取消收藏结果回调
	private Handler mUiDisplayHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 6) {
                boolean result = (Boolean)msg.obj;
                if (!result) {
                    showToast(R.string.add_fav_fail); 
                }else{
                	// On success the play log records the action and the local favourites table is
                	// updated to match, so isMyfav and getFaveriteState report the new state
                	// straight away.
                	mLogController.endFavAction(msg.getData().getLong("song_id"),true);
                	mLogController.sendFavLog(msg.getData().getLong("song_id"));
                    showToast(R.string.add_fav);
                    addMyFav(0, mBaiduMp3MusicFile);
                    notifyChange("com.ixderex.mp3.playing_state_changed");
                }
            } else if (msg.what == 7) {
                boolean result = (Boolean)msg.obj;
                if (!result) {
                    showToast(R.string.cancel_fav_fail); 
                }else{
                    showToast(R.string.cancel_fav);
                    delMyFav(mBaiduMp3MusicFile);
                    notifyChange("com.ixderex.mp3.playing_state_changed");
                }
            }
        }
    };

	/**
	 * Pauses for calls and, when the call ends, resumes only if something was playing before it.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener(){

    	@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing pauses only when the ring volume is above 0, so a silent phone keeps the
			// music going until the call is answered.
			if ( state == TelephonyManager.CALL_STATE_RINGING ) {
				AudioManager am =  (AudioManager) MusicPlayService.this.getSystemService(Context.AUDIO_SERVICE);
				int ringvolume = am.getStreamVolume(AudioManager.STREAM_RING);
				if (ringvolume > 0) {
					// The previous flag is ORed in, so going from ringing to off-hook keeps the
					// wish to resume even though the first pause already stopped playback. An
					// audio id below 0 never resumes.
					mResumeAfterCall = (isPlaying() || mResumeAfterCall) && (getAudioId() >= 0);
					pause();
				}
			} else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
				// pause the music while a conversation is in progress
				mResumeAfterCall = (isPlaying() || mResumeAfterCall) && (getAudioId() >= 0);
				pause();
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				// start playing again
				if (mResumeAfterCall) {
					// resume playback only if music was playing
					// when the call was answered
					startAndFadeIn();
					mResumeAfterCall = false;
				}
			}
		}
    };

	private BroadcastReceiver mMediaButtonReceiver = new MediaButtonIntentReceiver();

	/**
	 * Handles SERVICECMD broadcasts by their command extra and the dedicated action strings by
	 * action. onStart repeats the same mapping for intents sent with startService.
	 */
	private BroadcastReceiver mCommandIntentReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String cmd = intent.getStringExtra("command");
			mLogger.d("+++Receiver,action:" + action+",cmd:"+cmd);
			if("com.baidu.mp3.serviceaction.updatewidgetview".equals(action)){
				notifyChange("com.ixderex.mp3.playinfo_changed");
			}else if("com.baidu.mp3.serviceaction.stopmusic".equals(action)){
				// stopmusic only pauses, and only for non-local playback.
				if (isPlaying() && !isPlayLocal()) {
					pause();
				}
			}else if ("next".equals(cmd)||
					"com.baidu.mp3.serviceaction.next".equals(action)) {
				next(true);
			} else if ("previous".equals(cmd) ||
					"com.baidu.mp3.serviceaction.previous".equals(action)) {
				prev();
			} else if ("togglepause".equals(cmd) ||
					"com.baidu.mp3.serviceaction.togglepause".equals(action)) {
				if (isPlaying()) {
					pause();
				} else {
					play();
				}
			} else if ("pause".equals(cmd) ||
					"com.baidu.mp3.serviceaction.pause".equals(action)) {
				pause();
			} else if ("stop".equals(cmd)) {
				pause();
				seek(0);
			} else if("appwidgetupdate".equals(cmd)) {
				int[] appWidgetIds = intent
						.getIntArrayExtra("appWidgetIds");
				mAppWidgetProvider.performUpdate(MusicPlayService.this,
						appWidgetIds);
			} else if("appwidgetupdate2".equals(cmd)) {
				int[] appWidgetIds = intent
						.getIntArrayExtra("appWidgetIds");
				mAppWidget4to2Provider.performUpdate(MusicPlayService.this,
						appWidgetIds);
			} else if("appwidgetupdate1".equals(cmd)) {
				int[] appWidgetIds = intent
						.getIntArrayExtra("appWidgetIds");
				mAppWidget4to1Provider.performUpdate(MusicPlayService.this,
						appWidgetIds);
			}
		}
	};

	/**
	 * Reacts to network, storage, headset, date, voice-search and traffic-limit broadcasts
	 * registered in onCreate.
	 */
	private BroadcastReceiver mAppIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The network type is refreshed first. Losing the network while an online song is
			// playing and not fully buffered pauses it and shows a toast.
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				refreshNetworkType();
				if(!NetworkHelpers.isNetworkAvailable(MusicPlayService.this) && !isPlayLocal() && 
						isPlaying() && !mStreamPlayer.isBufferComplete()){
					pause();
					showLongToast("网络未能成功连接,在线功能无法使用");
					
				}
				// The stream player also receives the intent so it can react to the network change
				// itself.
				if(mPlayModel==PLAY_MODEL_ONLINE && mStreamPlayer!=null){
					mStreamPlayer.resposeToNetwork(intent);
				}
			}else if(action.equals(Intent.ACTION_MEDIA_UNMOUNTED)){
				String sdStatus = Environment.getExternalStorageState();
				if(sdStatus.equals("removed") ||
                   sdStatus.equals("unmounted") ){
					mShowHint2 = true;
					mLogger.d("+++receiver,can't use sdcard!!");
				}
			}else if(action.equals(Intent.ACTION_HEADSET_PLUG)){
				String name = intent.getStringExtra("name");
				int state = intent.getIntExtra("state", 0);
				mLogger.d("+++receiver,ACTION_HEADSET_PLUG，name:"+name+",state:"+state);
				if(mPlayingState==PLAYING_STATE_PLAY && state==0){
					pause();
				}
			}else if(action.equals("voice_search_start")){
				if(isPlaying()){
					if(mPlayModel == PLAY_MODEL_ONLINE){
						mCurrentVolume = 0.1f;
						mStreamPlayer.setVolume(mCurrentVolume);
					}else{
						mCurrentVolume = 0.1f;
						mPlayer.setVolume(mCurrentVolume);
					}
				}
			}else if(action.equals("voice_search_stop")){
				if(mCurrentVolume == 0.1f){
					if(mPlayModel == PLAY_MODEL_ONLINE){
						mCurrentVolume = 1.0f;
						mStreamPlayer.setVolume(mCurrentVolume);
					}else{
						mCurrentVolume = 1.0f;
						mPlayer.setVolume(mCurrentVolume);
					}
				}
			}else if(Intent.ACTION_DATE_CHANGED.equals(action)){
				// Keeps the monthly traffic accounting in step with the calendar.
				FlowRateManagement.refreshMonthDay();
			}else if(FlowRateManagement.ACTION_UP_TRAFFIC_LIMIT.equals(action)){
				Intent intent2 = new Intent(MusicPlayService.this, FlowAlertActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				mLogger.i("Alert Flow Intent sent. Intent.FLAG_ACTIVITY_NEW_TASK");
				startActivity(intent2);
			}
		}
	};

	/**
	 * On device shutdown, playback stops and the status icon is removed.
	 */
	private BroadcastReceiver mShutdownIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mLogger.d("+++phone is shutdowning,stop music");
			stop();
		}
	};

	private BroadcastReceiver mAutoCloseIntentReceiver = new BroadcastReceiver() {
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		mLogger.d("+++mAutoCloseIntentReceiver,pause music");
    		String action = intent.getAction();
    		// When the sleep alarm fires, playback pauses if it is running, and the stored
    		// auto-close time is reset to 0 so the setting shows as off.
    		if ("com.baidu.mp3.autoclose.alarm".equals(action)) {
    			if (isPlaying()) {
    				pause();
				}
    			mPreferencesController.setAutoClosetime(0);
			}else if("com.baidu.mp3.autoclose.setting".equals(action)){
				String time = intent.getStringExtra("time");
				mLogger.d("time is >>> " + time);
				// Any earlier alarm is cancelled before a new one is armed. Only 10, 30, 60 and 90
				// are recognized; any other value, 0 included, leaves no alarm. For example, "30"
				// schedules the alarm 1,800,000 ms from now.
				mAlarmManager.cancel(mAlarmPendingIntent);
				long currentTime = System.currentTimeMillis();
				long afterTime = 0;
				if ("0".equals(time)) {
					afterTime = 0;
				}else if ("10".equals(time)) {
					afterTime = 10;
				}else if ("30".equals(time)) {
					afterTime = 30;
				}else if ("60".equals(time)) {
					afterTime = 60;
				}else if ("90".equals(time)) {
					afterTime = 90;
				}
				long runTime = currentTime + (afterTime * 60 * 1000);
				if (afterTime != 0) {
					// RTC_WAKEUP wakes the device, so the sleep alarm fires even while the screen
					// is off.
					mAlarmManager.set(AlarmManager.RTC_WAKEUP, runTime, mAlarmPendingIntent);
				}
			}
    	}
    };

	/**
	 * Created on the first call to registerExternalStorageListener and released in onDestroy.
	 */
	private BroadcastReceiver mUnmountReceiver;
	/**
	 * True while external storage reports "mounted". play, openAll, openAllMyfav, openAllUrls and
	 * openRadio refuse to run while it is false.
	 */
	private boolean mMediaMounted;
	private ConnectivityManager mConnectivityManager;

	// 用于监听媒体库变化
	private ContentObserver mMediaProviderObserver = new ContentObserver(new Handler()){
    	
    	@Override
    	public void onChange(boolean selfChange) {
    	}
    };

	/**
	 * Static label passed to pvListClicked each time a local track is opened from the database,
	 * when it is not null.
	 */
	public static String LOCAL_FROM = null;
	/**
	 * Bitrate label for the current online URL: the file's own bitrate ("192" or "128"), or
	 * "udition" or "default". It is handed to startStreamPlayer.
	 */
	private String mBitRateType;
	/**
	 * Local path or URL that is currently loaded. stop and stop_without_msg set it to null, and
	 * getAudioName and informPlaying fall back to it for display.
	 */
	private String mPathToPlay;
	/** 在线歌曲的来源 */
	//播放歌曲来源
	private String mOnlineSongFrom;

	/**
	 * Music files of the radio page now queued. openCurrent looks radio ids up in this list rather
	 * than in the database.
	 */
	ArrayList<BaiduMp3MusicFile> mCurrentRadioList;
	//电台播放列表缓存
	ArrayList<BaiduMp3MusicFile> mNextRadioList;
	//当前音乐实例
	private BaiduMp3MusicFile mBaiduMp3MusicFile;
	private LocalController mLocalController;
	/**
	 * Streams online songs. It must exist whenever mPlayModel is ONLINE, and onDestroy nulls it
	 * after release.
	 */
	private StreamPlayer mStreamPlayer;
	private NowPlaylistSingleton mNowPlaylistSingleton;
	private OnlineDataScanner mOnlineContentScanner;
	AlarmManager mAlarmManager;
	PendingIntent mAlarmPendingIntent;
	/**
	 * Level of the voice-search duck: 0.1 while ducked and 1.0 after. It starts at 0, which the
	 * stop branch does not treat as ducked.
	 */
	private float mCurrentVolume;
	private boolean mIsSupposedToBePlaying;
	/**
	 * True between onBind or onRebind and onUnbind. The idle-stop check keeps the service alive
	 * while it is set.
	 */
	boolean mServiceInUse;

	//radio reley on those
	boolean mIsPlayPersonRadio;
	/**
	 * Song id to last action code on personal radio. checkPersonRadioAction sends the whole map in
	 * one request once it holds 5 or more entries and a network is available.
	 */
	HashMap<Long, Integer> mRadioActionsMap = new HashMap<>();
	private OnlineDataController mOnlineDataController;

	/**
	 * Set from the "1" flag in the latest song detail, and returned by isHighQuality.
	 */
	protected boolean mIsHighQuality;// 音质

	/** 下载歌曲的操作类 */
	/*
	 * used for download
	 */
	DownloadController2 mDownloadController;

	/**
	 * Values of mLyricState. LOADING is set when an open succeeds, NODATA when an open fails or no
	 * lyric is found, and READY once a lyric path is known.
	 */
	public static int STATE_LYRIC_LOADING = 0;
	public static int STATE_LYRIC_NODATA = 1;
	public static int STATE_LYRIC_READY = 2;

	// 当前歌词id
	private long mCurrentLyricId;

	// 歌词加载者
	private LyricGetter mLyricGetter;
	//当前歌词内容
	private Lyric mLyric;
	/**
	 * Fetches album images. The lyric getter and this image getter must exist before
	 * refreshNetworkType or refreshMediaMountState run, since both call into them.
	 */
	private ImageGetter mImageGetter;
	// ImageGetter获取图片时基于的id
	private long mCurImageGetterId = -1;
	/**
	 * Play and favourite logging. The shake handler replaces it through createInstance on every
	 * shake.
	 */
	LogController mLogController;

	GisDataController mGisDataController;
	String mGisData = "";

	/**
	 * Shake detector on the accelerometer, registered only when the device has one.
	 */
	private MusicSensorListener mSensorListener;
	private SensorManager sensorMgr;
	
	/**
	 * When true, the local open-failure toasts are suppressed. Nothing in the service sets it, so
	 * it stays false.
	 */
	private boolean mQuietMode;
	/**
	 * Start id of the latest onStart, passed to stopSelf so that a newer start request cancels the
	 * stop.
	 */
	private int mServiceStartId = -1;

	/**
	 * Lets the mobile-network warning in openOnlineMusic show once. refreshNetworkType sets it
	 * again each time it finds a mobile network.
	 */
	private boolean mShowHint = true;
	private boolean mShowHint2 = true;
	
	/**
	 * Set by searchPicLyric so the lyric callback can report "no match" for a search the user
	 * started. The callback clears it when the search ends without a usable lyric.
	 */
	boolean isUserSearch;

	/**
	 * Last accelerometer sample and the time it was taken. They carry over between sensor events
	 * so that movement speed can be computed.
	 */
	private float x, y, z;
	private float last_x, last_y, last_z;
	private long lastUpdate;
	/**
	 * Detail fetch for the current online track. It is cancelled before a new one starts and in
	 * onDestroy.
	 */
	GetRealMusicTask mGetRealMusicTask;

	/**
	 * Widget provider singletons. notifyChange forwards every broadcast action to all three of
	 * them.
	 */
	private BaiduMp3AppWidgetProvider mAppWidgetProvider = BaiduMp3AppWidgetProvider.getInstance();
	private WidgetProviderFourtoTwo mAppWidget4to2Provider = WidgetProviderFourtoTwo.getInstance();
	private WidgetProviderFourToOne mAppWidget4to1Provider = WidgetProviderFourToOne.getInstance();
	/*
	 * used for media button events
	 */
	private ComponentName mbCN;
	private Toast mToast1;
	private Sensor sensor;
	/**
	 * Raised while one shake is handled, so the same motion is not acted on twice.
	 */
	private boolean shakeDone;
	/*
	 * used for open effect
	 */
	int sessionID;
	private AudioManager mAudioManager;
	/**
	 * Partial wake lock that is not reference counted, so a single release undoes any number of
	 * acquires.
	 */
	private PowerManager.WakeLock mWakeLock;
	/** 播放模式 */
	//播放模式：0 离线歌曲播放、1 在线歌曲收听
	// 0:local,1:online
	private int mPlayModel = PLAY_MODEL_LOCAL;
	/**
	 * -1 matches none of PLAY_MODEL_LOCAL, PLAY_MODEL_ONLINE or PLAY_MODEL_STREAM (0 to 2), so the
	 * first model set always differs from this value.
	 * -1 means no play model has been saved by an unmount.
	 */
	private int mLastPlayModel = -1;
	/**
	 * While true, updateSongPlayStatus leaves the database alone; only when false does starting a
	 * local track mark it as played.
	 */
	private boolean mIsRecentlyPlay = true;
	/** 播放列表的来源 */
	//当前播放列表类型，5 为电台
	// 0:local ; 1:online
	private int mPlayListType = PLAYLIST_TYPE_LOCAL;// 播放列表类型;
													// 区分正在播放的是 本地 或 在线
													// or 搜索 ...
	private boolean mForceStreaming = false;// 是否强制使用流模式

	//1 为单曲循环
	private int mPlayMode = PLAY_MODE_NORMAL;
	/**
	 * True for a single file or URL opened by openPath or openStream. next and prev then only
	 * restart that item.
	 */
	private boolean mOneShot;
	/**
	 * Number of open failures in a row. The open methods and errorToNext stop skipping ahead after
	 * MAX_FAIL_COUNT, so a list of unplayable tracks cannot skip forever.
	 */
	private int mOpenFailedCounter;
	/** 当前播放列表对应的url信息 */
	// for playlist
	private String[] mUrlsList = null;
	/**
	 * 播放列表 当前播放列表集合
	 */
	private long[] mPlayList = null;
	/** 播放列表长度 */
	private int mPlayListLen = 0;
	/**
	 * -1 marks no current position, since any valid index into mPlayList is 0 or above.
	 * -1 means no track is selected. closeExternalStorageFiles resets the position to this value.
	 * 当前默认播放位置
	 */
	private int mPlayPos = -1;
	/**
	 * This uses a constant declared further down. That is legal because compile-time static final
	 * constants are resolved before instance fields are initialized.
	 * Only 2 (paused) and 3 (stopped) are read here, by isPaused and isStopped.
	 */
	//0:停止 1:播放 2:暂停
	//0:ready to play ,1:playing,2:pause,3:stopped
	private int mPlayingState = PLAYING_STATE_IDLE;

	/**
	 * State codes. isPlaying tests 1, isPaused 2, isStopped 3 and isIdle 0.
	 */
	private static final int PLAYING_STATE_IDLE = 0;
	private static final int PLAYING_STATE_PLAY = 1;
	private static final int PLAYING_STATE_PAUSE = 2;
	private static final int PLAYING_STATE_STOP = 3;

	/**
	 * Set by refreshNetworkType. openOnlineMusic warns once on MOBILE and refuses to stream on
	 * NULL.
	 */
	private int mNetworkType;
	private final int NETWORK_NULL = 0;
	private final int NETWORK_WIFI = 1;
	private final int NETWORK_MOBILE = 2;

	/**
	 * 关于几种播放模式的解释. PLAY_MODE_NORMAL: 顺序播放列表 PLAY_MODE_REPEAT_ALL:
	 * 循环播放列表 PLAY_MODE_REPEAT_ONE: 单曲循环播放 PLAY_MODE_SHUFFLE: 随机播放列表
	 */

	public static final int PLAY_MODE_NORMAL = 0;

	/**
	 * The numbers are not in the order the comment above lists them: REPEAT_ONE is 1 and
	 * REPEAT_ALL is 2. These are the values the play_mode preference stores.
	 */
	public static final int PLAY_MODE_REPEAT_ALL = 2;

	public static final int PLAY_MODE_REPEAT_ONE = 1;

	public static final int PLAY_MODE_SHUFFLE = 3;

	private static final int MAX_HISTORY_SIZE = 100;

	/**
	 * Shared by the open methods, shuffle and prev. Each draw also avoids the value of the
	 * previous draw.
	 */
	private final Shuffler mRand = new Shuffler();

	/**
	 * Shared by openLocalMusic, openPath and errorToNext.
	 */
	private final int MAX_FAIL_COUNT = 10;

	/**
	 * Vector synchronizes each single call, but compound steps such as check-then-remove still
	 * need their own lock.
	 * Cleared by every open method, since stored entries only make sense for the list they were
	 * taken from.
	 */
	private Vector<Integer> mHistory = new Vector<Integer>();

	// 存放图片的结果
	private HashMap<Long, String> mCacheImages = new HashMap<Long, String>();

	public static boolean mWidgetFourByFour = true;
	public static boolean mWidgetFourByOne = true;
	public static boolean mWidgetFourByTwo = true;

	/**
	 * Read through getLyricState, which reports NODATA instead whenever storage is unmounted or
	 * there is no current file.
	 */
	private int mLyricState;

	/**
	 * Widget refresh tick posted to mMediaplayerHandler. play and refreshWidget remove or repost
	 * it so that only one tick is pending at a time.
	 */
	private final static int REFRESH_WIDGET = 11;

	public static final String REFRESH_LIST = "com.ixderex.mp3.refresh_list";
	public static final String REFRESH_LYRIC = "com.ixderex.mp3.refresh_lyric";

	public static final String RAIDO_CHANNELNAME_CHANGE = "com.baidu.ting.mp3.radio.channelname.change";

	//以下是用于支持歌词搜索结果获取回调
	private LyricGetter.CbLyricGet mLyricGetCb = new LyricGetter.CbLyricGet() {
		
		// A null lyric, or one for another id, ends a user search silently. An empty path shows a
		// no-match toast only when the current audio id still equals mSearchId; otherwise it marks
		// NODATA and announces it.
		@Override
		public void onLyricGet(Lyric lyric) {
			if(lyric == null){
				if(isUserSearch){
        			isUserSearch = false;
        		}
				return;
			}
			// mCurrentLyricId is set when a request starts, so a result for a track the user has
			// skipped is ignored here.
			if(lyric.getAudioId()!=mCurrentLyricId){
				if(isUserSearch){
        			isUserSearch = false;
        		}
				return;
			}
			String lyricPath = lyric.getLyricPath();
			mLogger.d("+++LYRIC_PARSE_COMPLETE,lyricpath:"+lyricPath+",audioId:"+lyric.getAudioId());
			if(isEmpty(lyricPath)){
	        	if(isUserSearch && getAudioId()== mSearchId){
	    			ToastUtils.showShortToast(MusicPlayService.this, "暂无匹配结果");
	    			isUserSearch = false;
	    		}else{
	    			if(isUserSearch){
	        			isUserSearch = false;
	        		}
	    			// 没有歌词
	    			mLyricState = STATE_LYRIC_NODATA;
	    			notifyChange("com.ixderex.mp3.refresh_lyric");
	    		}
	    		return;
        	}
        	mLyric = lyric;
			// Sentences are copied into mSentences only when parsing has finished.
			// getLyricSentences and the time getters read that list.
			if(mLyric.isInitDone()){
				mSentences.clear();
				for(int i=0; i<mLyric.getLines(); i++){
					mSentences.add(mLyric.getSentence(i));
				}
			}
    		// 有歌词
    		mLyricState = STATE_LYRIC_READY;
    		// The path is stored and announced only while a current file exists.
    		if(mBaiduMp3MusicFile != null ){
    			mBaiduMp3MusicFile.mLyricPath = lyricPath;
    			notifyChange("com.ixderex.mp3.refresh_lyric");
        	}
		}
	};

	private ImageGetter.CbImageGet mImageGetCb = new ImageGetter.CbImageGet() {
		@Override
		public void onImageGet(long audioId, String imagePath) {
			// Clearing the pending id lets cacheFlowImagesFromOutside request an image again.
			mCurImageGetterId = -1;
			getAudioId();
			// Together with the inner check, an image is accepted for radio with any id, since
			// getAudioId on radio returns the channel id rather than a song id. Otherwise the id
			// must match, local playback included.
			if(mPlayModel == PLAY_MODEL_LOCAL ||
					mPlayListType == PLAYLIST_TYPE_RADIO ||
					audioId == getAudioId()){
				if(mPlayListType != PLAYLIST_TYPE_RADIO &&
						audioId != getAudioId())return;
				mLogger.d("+++onImageGet,audioId:"+audioId+" getAudioId()="+getAudioId()+",imagePath:"+imagePath);
				if(mPlayListType == PLAYLIST_TYPE_RADIO){
					mBaiduMp3MusicFile.mImagePath = imagePath;
					notifyChange("com.ixderex.mp3.refresh_image");
				}else{
					mBaiduMp3MusicFile.mImagePath = imagePath;
					notifyChange("com.ixderex.mp3.refresh_image");
				}
			}
		}
	};

	/**
	 * Marks that the result now being handled is a 105 page. The handler uses it to choose the
	 * empty-list toast and the fallback to the previous channel.
	 */
	private boolean RADIOFAV = false;
	
	/**
	 * 本地播放器
	 */
	private LocalPlayer mPlayer;

	/**
	 * When the local player reports it is prepared, the opened stream is announced so the progress
	 * bar refreshes, and playback starts.
	 */
	private LocalPlayer.OnPreparedListener mLocalPreparedListener = new LocalPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(boolean isLossless) {
			mLogger.d("+++mPreparedlistener,ready to play");
            notifyChange("com.ixderex.mp3.stream_open_complete");//通知进度条更新
            play();
		}
	};

	/**
	 * Both completion listeners take a 30 s wake lock before posting AUDIO_ENDED, so the device
	 * stays awake until the next track is opened; RELEASE_WAKELOCK frees it afterwards.
	 */
	private LocalPlayer.OnCompletionListener mLocalCompletionListener = new LocalPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(boolean isLossless) {
			notifyChange("com.ixderex.mp3.refresh_progressbar");
        	mWakeLock.acquire(30000);
        	mMediaplayerHandler.sendEmptyMessage(AUDIO_ENDED);
        	mMediaplayerHandler.sendEmptyMessage(RELEASE_WAKELOCK);
		}
	};

	/**
	 * In the online model local errors are only logged. For local playback a server-died error is
	 * retried 2 s later through MEDIA_SERVER_DIED; any other error shows a toast, moves on with
	 * next(false) and returns false.
	 */
	private LocalPlayer.OnErrorListener mLocalErrorListener = new LocalPlayer.OnErrorListener() {
		@Override
		public boolean onError(int what, int extra, boolean isLossless) {
			boolean handled = true;
			mLogger.d("+++onError ,what: "+what+","+extra);
			if(mPlayModel==PLAY_MODEL_ONLINE){
				mLogger.d("+++onError,PLAY_MODEL_ONLINE ,what: "+what+","+extra);
			}else{
				switch(what){
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					// the mediaplayer has lost the connection to the media server
					mMediaplayerHandler.sendMessageDelayed(
							mMediaplayerHandler.obtainMessage(MEDIA_SERVER_DIED), 2000);
					break;
				default:
					showToast(R.string.playback_fail);
					next(false);
					handled = false;
					break;
				}
			}
			return handled;
		}
	};

	/**
	 * The stream player reports ready; the progress bar is refreshed and playback starts through
	 * play.
	 */
	private StreamPlayer.OnPreparedListener mOnlinePreparedListener = new StreamPlayer.OnPreparedListener() {
		@Override
		public void onPrepared() {
			mLogger.d("+++mOnlinePreparedListener,ready to play");
			notifyChange("com.ixderex.mp3.stream_open_complete");//通知进度条更新
			play();
		}
	};

	private StreamPlayer.OnCompletionListener mOnlineCompletionListener = new StreamPlayer.OnCompletionListener() {
		@Override
		public void onCompletion() {
			mLogger.d("+++mOnlineCompletionListener,complete!!");
			notifyChange("com.ixderex.mp3.refresh_progressbar");
			mWakeLock.acquire(30000);
			mMediaplayerHandler.sendEmptyMessage(AUDIO_ENDED);
			mMediaplayerHandler.sendEmptyMessage(RELEASE_WAKELOCK);
		}
	};

	/**
	 * A percent of 0 is taken as the start of buffering and shows the buffering text; onStartPlay
	 * hides it again. Buffer completion refreshes the download state.
	 */
	private StreamPlayer.OnBufferingUpdateListener mOnlineBufferingListener = new StreamPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(int percent) {
			if (percent == 0) {
				Intent i = new Intent("com.ixderex.mp3.show_buffering_text");
				sendBroadcast(i);
			}
		}
		
		@Override
		public void onStartPlay(){
			Intent i = new Intent("com.ixderex.mp3.unshow_buffering_text");
			sendBroadcast(i);
		}

		@Override
		public void onBufferComplete() {
			notifyChange("com.ixderex.mp3.refresh_download");
		}
	};

	/**
	 * Every stream error first closes the play log for the current song. Codes -8, -3, -6, -5 and
	 * -1 are passed to PLAY_ONLINE_ERROR, replacing any such message still queued; other codes are
	 * ignored. It returns true in every case.
	 */
	private StreamPlayer.OnErrorListener mOnErrorListener = new StreamPlayer.OnErrorListener() {
		@Override
		public boolean onError(int error) {
			mLogger.d("+++mOnErrorListener,error:" + error);
			mLogController.endPlay(mBaiduMp3MusicFile.mId_1);
			mLogController.endPlayAction(mBaiduMp3MusicFile.mId_1,2,0);
	    	mLogController.sendPlayLog(mBaiduMp3MusicFile.mId_1);
		    switch (error) {
		    case -8:
		    case -3: {
		    	Message msg = Message.obtain(mMediaplayerHandler,PLAY_ONLINE_ERROR);
				msg.arg1 = error;
				mMediaplayerHandler.removeMessages(PLAY_ONLINE_ERROR);
				mMediaplayerHandler.sendMessage(msg);
		    	break;
			}
		    case -6: {
		    	Message msg = Message.obtain(mMediaplayerHandler,PLAY_ONLINE_ERROR);
				msg.arg1 = error;
				mMediaplayerHandler.removeMessages(PLAY_ONLINE_ERROR);
				mMediaplayerHandler.sendMessage(msg);
		    	break;
			}
		    case -5: {
		    	Message msg = Message.obtain(mMediaplayerHandler,PLAY_ONLINE_ERROR);
				msg.arg1 = error;
				mMediaplayerHandler.removeMessages(PLAY_ONLINE_ERROR);
				mMediaplayerHandler.sendMessage(msg);
		    	break;
			}
		    case -1: {
		    	Message msg = Message.obtain(mMediaplayerHandler,PLAY_ONLINE_ERROR);
				msg.arg1 = error;
				mMediaplayerHandler.removeMessages(PLAY_ONLINE_ERROR);
				mMediaplayerHandler.sendMessage(msg);
		    	break;
			}
		    default:
		    	break;
		    }
			return true;
		}
	};

	/**
	 * Page index of the radio list now playing. The next page asked for is mRadioPage+1, and the
	 * index grows whenever a cached or fresh page is opened.
	 */
	int mRadioPage;

	/**
	 * Current radio channel. It is -1 outside radio, because openCurrent and openLocalMusic reset
	 * it, and getAudioId returns it while radio plays.
	 */
	long mChannelId = -1;
	/**
	 * Previous channel, restored when a 105 result for the new channel comes back empty.
	 */
	long mPreChannelId = -1;
	/**
	 * Song ids already played on personal radio. It is used as a set, with key and value being the
	 * same id.
	 */
	HashMap<Long,Long> mPersonRadioFilterList = new HashMap<Long, Long>();
	/**
	 * mIdInMusicInfo of the opened channel. Its range selects the fetch: 20000 to 29999 public,
	 * 30000 to 39999 artist, 40000 to 49999 personal, and 50000 and up the 105 kind.
	 */
	long currentBmmfId;
	/**
	 * First local track found by getLastPlaySongInfo(0). savePlayInfo reuses it during online play
	 * instead of querying again.
	 */
	private BaiduMp3MusicFile firstLocalMusic;

	/**
	 * Projection for getLastPlaySongInfo, which reads columns by index (0 _id, 1 title, 4 artist,
	 * 5 album, 9 album_image), so reordering this array changes what it reads.
	 */
	String[] mSongCols = new String[]{"_id", "title", "title_key", "duration", "artist", "album", "_size", "data_from",
            "is_played", "album_image", "title_letter"};

	/**
	 * Lines of the current lyric, filled by mLyricGetCb and emptied by searchLyric for one-shot
	 * playback.
	 */
	private ArrayList<LyricSentence> mSentences = new ArrayList<LyricSentence>();//当前歌词内容行

	/**
	 * Runs on its own thread. It builds one GET request that carries every recorded song id and
	 * action code, the entry count and the login credential, sends it with 30 s connect and read
	 * timeouts, and only prints failures.
	 */
	private Runnable mSendLogRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				StringBuilder sb = new StringBuilder();
				StringBuilder titleSb = new StringBuilder();
				// Each entry becomes "id$$code;;" in map order. For example, entries 12 to 3 and
				// 34 to 1 could give "12$$3;;34$$1;;" with tcount=2.
				Iterator<Map.Entry<Long,Integer>> entries = mRadioActionsMap.entrySet().iterator();
				while (entries.hasNext()){
					Map.Entry<Long,Integer> entry = entries.next();
					titleSb.append(entry.getKey());
					titleSb.append("$$");
					titleSb.append(entry.getValue());
					titleSb.append(";;");
				}
				final LoginHelper loginHelper = LoginHelper.getInstance(MusicPlayService.this);
				sb.append("http://radioapi.example/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.radio.serv&format=xml");
				sb.append("&");
				sb.append("tcount="+mRadioActionsMap.size());
				sb.append("&");
				sb.append("usrname=" + loginHelper.getUsrName());
				sb.append("&");
				sb.append("bduss=" + loginHelper.getBduss());
				sb.append("&");
				sb.append("userid=");
				sb.append("&");
				sb.append("baiduid=");
				sb.append("&");
				sb.append("title="+titleSb.toString());
				sb.append("&");
				sb.append("needdata=false");
				String url = sb.toString();
				// 日志中不输出登录凭证
				String logUrl = url.replace("bduss=" + loginHelper.getBduss(), "bduss=***");
				HttpParams httpParameters = new BasicHttpParams();  
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);  
				HttpConnectionParams.setSoTimeout(httpParameters, 30000); 
				// Routes the request through the system's default proxy when one is configured.
				if (android.net.Proxy.getDefaultHost() != null) {
					httpParameters.setParameter("http.route.default-proxy", new org.apache.http.HttpHost(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
				}
				HttpClient httpClient = new DefaultHttpClient(httpParameters); 
				mLogger.d("send person radio url is "+ logUrl);
				final HttpGet httpGet = new HttpGet(url);
				HttpResponse result = httpClient.execute(httpGet);
				// A status other than 200 is only logged; the map is not changed either way.
				if (result.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					mLogger.i("GET: Bad Request!");
				} 
				mLogger.d("send person radio url is "+ logUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Every download status change refreshes the download state shown by clients.
	 */
	private DownloadRunnable.DownloadStatusListener mDownloadStatusListener = new DownloadRunnable.DownloadStatusListener() {
		
		@Override
		public void onStatusUpdate(BaiduMp3MusicFile file, int status) {
			notifyChange("com.ixderex.mp3.refresh_download");
		}
	};

	/**
	 * Current file's mIdInMusicInfo when searchPicLyric started. The lyric callback compares it
	 * with getAudioId before showing a no-match toast.
	 */
	long mSearchId;
	/**
	 * Id for the listen-and-save notice, kept apart from id 1, which the playing notification
	 * uses.
	 */
	int notification_id = 2;
	/**
	 * One stub is returned from every onBind.
	 */
	private final IBinder mBinder = new ServiceStub(this);

	/**
	 * Because this is static, every instance of the service shares one callback list.
	 * RemoteCallbackList drops a callback once its hosting process dies.
	 * Static, so callbacks registered through any stub instance share one list. Broadcasts must go
	 * through beginBroadcast/finishBroadcast.
	 */
	private static final RemoteCallbackList<IMusicPlayCallback> mCBacks = new RemoteCallbackList<IMusicPlayCallback>();
    
    public MusicPlayService() {
    }

    /**
     * 用于本地播放器
     */
    private void startAndFadeIn() {
        // Posts the first FADEIN step; the handler mutes, starts and ramps the volume from there.
        mMediaplayerHandler.sendEmptyMessageDelayed(FADEIN, 10);
    }

    public boolean startCheckLocalMusicTask() {
        // Any earlier scan task is cancelled before a new one starts. The method returns true in
        // every case.
        stopCheckLocalMusicTask();
        mLogger.d("startCheckLocalMusicTask,!!");
        mCheckLocalMusicTask = new CheckLocalMusicTask();
        mCheckLocalMusicTask
                .execute("refresh local db in musicplayservice");

        return true;
    }

    private void stopCheckLocalMusicTask() {
        mLogger.d("stopCheckLocalMusicTask,!!");
        // cancel(true) also interrupts the task's thread if it is running.
        if (mCheckLocalMusicTask != null) {
            mCheckLocalMusicTask.cancel(true);
            mCheckLocalMusicTask = null;
        }
    }

    /* 用于SD卡拔出 */
    public void registerExternalStorageListener() {
        // Builds and registers the receiver only once; later calls do nothing.
        if (mUnmountReceiver == null) {
            mUnmountReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // mMediaMounted is refreshed, and the lyric and image getters told, before the
                    // specific action is handled.
                    refreshMediaMountState();
                    if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                            || action.equals(Intent.ACTION_MEDIA_EJECT)) {
                        mLogger.d("+++action:"+action+",storatePath:"+intent.getData().getPath());

                    /*
                    Remember the play model so it can be restored once the
                    storage is mounted again
                     */
                        mLastPlayModel = mPlayModel;
                        // The play model was saved just above so the mount branch can restore it;
                        // then the queue is cleaned up according to its type.
                        mMediaMounted = false;
                        closeExternalStorageFiles(intent.getData().getPath());

                    } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                        mLogger.d("+++ACTION_MEDIA_MOUNTED:");
                        mMediaMounted = true;
                        // mLastPlayModel is -1 until an unmount has saved a model, so a plain
                        // mount changes nothing.
                        if (mLastPlayModel != -1)
                            mPlayModel = mLastPlayModel;
                        // Only an online list that an unmount paused is resumed, not one the user
                        // paused.
                        if (mPlayListType == PLAYLIST_TYPE_ONLINE
                                && isPaused() && isUnMountPause) {
                            mStreamPlayer.resume();
                            isUnMountPause = false;
                            mPlayingState = PLAYING_STATE_PLAY;
                        }
                        notifyChange("com.ixderex.mp3.playinfo_changed");
                        notifyChange("com.ixderex.mp3.playing_state_changed");
                    } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                        mLogger.d("ACTION_MEDIA_SCANNER_FINISHED received");
                        // A local library scan starts only when storage is mounted and neither
                        // this service nor the download controller is already scanning.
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
            // Media mount broadcasts carry the storage path as a file URI, so without the "file"
            // scheme this filter would match none of them.
            iFilter.addDataScheme("file");
            registerReceiver(mUnmountReceiver, iFilter);
        }
    }

    public void closeExternalStorageFiles(String storagePath) {
        // A local queue loses its files along with the storage, so the queue, the path, the
        // position and the current track are all wiped and the shared now-playing list is reset.
        if (mPlayListType == PLAYLIST_TYPE_LOCAL) {
            stop(true);
            mPlayingState = PLAYING_STATE_IDLE;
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
        } else if (mPlayListType == PLAYLIST_TYPE_ONLINE) {
            // Online lists are only paused and flagged, so that a remount can resume them. Every
            // other type is stopped.
            pause();
            isUnMountPause = true;
        } else {
            stop(true);
        }
    }

    public boolean isHighQuality() {
        return mIsHighQuality;
    }

    /**
     * Inserts a row holding the song's online id in the data column; delMyFav and isMyfav match on
     * that same column.
     */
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
            // Deletes every favourites row whose data equals the id, duplicates included.
            String where = "data="
                    + bmmf.mId_1;
            getContentResolver().delete(
                    TingMp3DB.FavDataColumns.getFavDataUri(), where, null);
        }
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            mLogger.d("+++couldn't get connectivity manager");
        } else {
            // Returns true as soon as any network reports CONNECTED. Unlike refreshNetworkType, it
            // ignores which network is the active one.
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
        // Each widget kind is refreshed only when the preferences say one is placed.
        if (mPreferencesController.getWighet_4_1_exist()) {
            mAppWidget4to1Provider.refreshWidgetViews(this);
        }
        if (mPreferencesController.getWighet_4_2_exist()) {
            mAppWidget4to2Provider.refreshWidgetViews(this);
        }
        if (mPreferencesController.getWighet_4_4_exist()) {
            mAppWidgetProvider.refreshWidgetViews(this);
        }
        // While playing, the refresh reschedules itself every second so widget progress keeps
        // moving; it ends on its own once playback stops.
        if (isPlaying()) {
            mMediaplayerHandler.sendEmptyMessageDelayed(REFRESH_WIDGET, 1000);
        }
    }

    /**
     * 打开音效控制器
     */
    private void startEffect() {
        // A failure to open the effect is only logged; playback does not depend on it.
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
        // The players are created first because the audio session id is read from mPlayer just
        // below.
        initPlayers();// 初始化两个播放器
        // The effects follow the local player's audio session; onDestroy closes them again.
        if (Build.VERSION.SDK_INT >= 9) {
            sessionID = mPlayer.getAudioSessionId();
            startEffect();
        }

        // Restores the saved play mode; 0 is normal mode.
        mPlayMode = MusicUtils.getIntPref(this,
                "play_mode", 0);

        // Both getters must exist before refreshNetworkType and refreshMediaMountState run further
        // down, since those call into them.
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
            // From API 8 the media button component is registered with AudioManager; older
            // versions use a high-priority receiver for button presses and the becoming-noisy
            // broadcast.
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

        // Priority 100 puts this receiver ahead of lower-priority ones for the shutdown broadcast,
        // so playback is stopped early.
        IntentFilter intentFilter2 = new IntentFilter(Intent.ACTION_SHUTDOWN);
        intentFilter2.setPriority(100);
        registerReceiver(mShutdownIntentReceiver, intentFilter2);
        // 监听电话状态
        TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Call-state events go to mPhoneStateListener until onDestroy switches listening off with
        // LISTEN_NONE.
        tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // 监听SD卡是否要卸载的广播。
        registerExternalStorageListener();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this
                .getClass().getName());
        // The lock is not reference counted, so the repeated 30 s acquires by the completion
        // listeners need only one release.
        mWakeLock.setReferenceCounted(false);
        // schedule the idle stop check
        Message msg = mDelayedStopHandler.obtainMessage();
        // Schedules the first idle check a minute ahead; onStart and onBind cancel it, and
        // onUnbind arms it again.
        mDelayedStopHandler.sendMessageDelayed(msg, 60000L);

        mNowPlaylistSingleton = NowPlaylistSingleton.getInstance();
        mPreferencesController = PreferencesController
                .getPreferences(this);

        // The status listener added here is removed in onDestroy so the download controller stops
        // calling into a dead service.
        mDownloadController = DownloadController2.getInstance(this);
        mDownloadController.addStatusListener(mDownloadStatusListener);
        mLocalController = new LocalController(this);
        mOnlineDataController = new OnlineDataController(this);
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mShowHint = true;
        mShowHint2 = true;

        // Network and storage states are read once at start-up; the receivers keep them current
        // afterwards.
        refreshNetworkType();
        refreshMediaMountState();
        mLogController = LogController.createInstance(this);

        mSp = PreferencesController
                .getPreferences(this);

        // 睡眠模式初始化
        Intent intent4 = new Intent("com.baidu.mp3.autoclose.alarm");
        // The same PendingIntent is used to set and to cancel the alarm, so a new sleep time
        // replaces the previous one.
        mAlarmPendingIntent = PendingIntent
                .getBroadcast(this, 0, intent4, 0);
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        this.getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false,
                mMediaProviderObserver);

        mSensorListener = new MusicSensorListener();
        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Devices without an accelerometer get no shake listener, and onDestroy checks the same
        // field before unregistering.
        if (sensor != null) {
            sensorMgr.registerListener(mSensorListener, sensor,
                    SensorManager.SENSOR_DELAY_UI);

        }
    }

    /**
     * 启动服务的时候调用
     */
    public void onStart(Intent intent, int startId) {
        // Recording the start id lets a later stopSelf(startId) be ignored if another start
        // request arrives first.
        mServiceStartId = startId;
        mDelayedStopHandler.removeCallbacksAndMessages(null);

        /*
         * 处理Intent
         */
        if (intent != null) {
            // The same command mapping as mCommandIntentReceiver, minus stopmusic and the widget
            // update commands.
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
                pause();
                seek(0);
            } else if ("com.baidu.mp3.serviceaction.updatewidgetview".equals(action)) {
                notifyChange("com.ixderex.mp3.playinfo_changed");
            }
        }

        // reschedule the idle stop check
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        // The idle timer is rescheduled after every start, so the minute of inactivity is counted
        // from the latest command.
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
        // stop() still has both players and sends its state broadcast before they are released
        // below.
        stop();
        mPlayingState = PLAYING_STATE_IDLE;
        if (Build.VERSION.SDK_INT >= 9) {
            closeEffect();
        }

        // A pending sleep alarm would otherwise fire a broadcast that no longer has a receiver.
        mAlarmManager.cancel(mAlarmPendingIntent);
        if (isPlaying()) {
            mLogger.d("+++Service being destroyed while still playing.");
        }
        // mPlayer is released and nulled, so nothing may touch it after this point.
        mPlayer.release();
        mPlayer = null;

        if (mStreamPlayer != null) {
            mStreamPlayer.release();
            mStreamPlayer = null;
        }

        // Undoes whichever media button registration onCreate made: AudioManager on API 8 and up,
        // the receiver otherwise.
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
        // Cancelling the detail task keeps onPostExecute from posting into a handler whose
        // messages are about to be removed.
        if (mGetRealMusicTask != null) {
            mGetRealMusicTask.cancel(true);
            mGetRealMusicTask = null;
        }
        mCacheImages.clear();

        if (mStreamPlayer != null) {
            mStreamPlayer.stopStreamPlayer();
        }

        // Removing pending messages stops delayed fades, widget ticks and error retries from
        // reaching released players.
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        mMediaplayerHandler.removeCallbacksAndMessages(null);
        // The shared now-playing list is reset so that no screen keeps showing a queue without a
        // service behind it.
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
        // Releases the wake lock in case a completion lock is still held.
        mWakeLock.release();

        if (mAutoCloseIntentReceiver != null) {
            unregisterReceiver(mAutoCloseIntentReceiver);
        }
        getContentResolver().unregisterContentObserver(mMediaProviderObserver);
        if (sensor != null) {
            sensorMgr.unregisterListener(mSensorListener);
        }

        // The static flag is cleared last, so clients can see that playback has ended.
        isServiceCreate = false;
        super.onDestroy();
    }

    /**
     * play sets this flag, and stop, onUnbind and onDestroy clear it, so it reports whether
     * playback was started since the last stop.
     */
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
        // mPlayer also receives the main handler, and each player is wired to its own prepared,
        // completion, error and buffering listeners; the local player gets no buffering listener.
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
     * Null receivers are skipped; mUnmountReceiver is null if the storage listener never
     * registered.
     */
    private void releaseReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    public void refreshNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        // The active network is classified by its type name: "wifi" and "mobile" allow lyric and
        // image downloads, while any other type, or no active network, disables them.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        FlowRateManagement.refreshNetwork();
        if (activeNetInfo != null) {
            if ("wifi".equalsIgnoreCase(activeNetInfo.getTypeName())) {
                mNetworkType = NETWORK_WIFI;
                mLyricGetter.setNetworkAvail(true);
                mImageGetter.setNetworkAvail(true);

            } else if ("mobile".equalsIgnoreCase(activeNetInfo.getTypeName())) {
                mLogger.d("+++use mobile  network!!");
                mNetworkType = NETWORK_MOBILE;
                // Every refresh that finds a mobile network re-arms the one-time mobile warning.
                mShowHint = true;

                mLyricGetter.setNetworkAvail(true);
                mImageGetter.setNetworkAvail(true);
            } else {
                mLogger.d("+++other :" + activeNetInfo.toString());
                mNetworkType = NETWORK_NULL;
                mLyricGetter.setNetworkAvail(false);
                mImageGetter.setNetworkAvail(false);
            }
        } else {
            mNetworkType = NETWORK_NULL;
            mLyricGetter.setNetworkAvail(false);
            mImageGetter.setNetworkAvail(false);
        }
    }
    
    /**
     * Only the exact "mounted" state counts as mounted; read-only and every other state are
     * treated as unmounted.
     */
    private void refreshMediaMountState() {
        if (!Environment.getExternalStorageState().equals("mounted")) {
            mMediaMounted = false;
        } else {
            mMediaMounted = true;
        }
        mLyricGetter.setMediaMount(mMediaMounted);
        mImageGetter.setMediaMount(mMediaMounted);
    }
    
    public boolean isStopped() {
        return mPlayingState == PLAYING_STATE_STOP;
    }
    
    public boolean isPaused() {
        return mPlayingState == PLAYING_STATE_PAUSE;
    }
    
    /**
     * Starts playback of a list of music files
     * 
     * @param list
     *            The list of music files
     * @param position
     *            The position to start playback at
     */
    public void openAll(long [] list, int position) {
        synchronized (this) {
            // Three cases. Missing storage aborts. Coming from a non-local list or a one-shot URL
            // always rebuilds the queue. Otherwise an identical list keeps the queue and only
            // moves the position.
            if (!mMediaMounted) {
            	showToast("很抱歉，SDCARD卡不可用");
            	return;
            }else if(mPlayListType != PLAYLIST_TYPE_LOCAL || mUrlsList !=null){
            	// A negative insertion position replaces the whole queue.
            	addToPlayList(list, -1);

            	if (position >= 0) {
                    mPlayPos = position;
                } else {
                    // A negative position starts at a random index, which needs a non-empty list.
                    mPlayPos = mRand.nextInt(mPlayListLen);
                }
                
            	// Dropping the URL list takes the service out of one-shot URL mode, so the next
            	// call can use the fast path below.
            	mUrlsList = null;
            	mCacheImages.clear();
                mHistory.clear();
                mPlayListType = PLAYLIST_TYPE_LOCAL;
                openCurrent();
                notifyChange("com.ixderex.mp3.playinfo_changed");
            }else {
              
              long oldId = getAudioId();
              int listlength = list.length;
              boolean newlist = true;
              // The fast path compares element by element. For example, [5,7,9] against [5,7,8]
              // differs at index 2 and rebuilds the queue, while the same ids keep the queue and
              // the cached images.
              if (mPlayListLen == listlength) {
                  // possible fast path: list might be the same
                  newlist = false;
                  for (int i = 0; i < listlength; i++) {
                      if (list[i] != mPlayList[i]) {
                          newlist = true;
                          break;
                      }
                  }
              }
              if (newlist) {
            	  mCacheImages.clear();
                  addToPlayList(list, -1);
              }
              int oldPos = mPlayPos;
              if (position >= 0) {
                  mPlayPos = position;
              } else {
                  mPlayPos = mRand.nextInt(mPlayListLen);
              }
              
              mHistory.clear();
              mPlayListType = PLAYLIST_TYPE_LOCAL;
              openCurrent();
              // The info broadcast goes out only when the opened id differs, so reopening the
              // current track stays quiet.
              if (oldId != getAudioId()) {
                  notifyChange("com.ixderex.mp3.playinfo_changed");
              }
            }
        }
    }
    
    public boolean isRecentlyPlaylist(){
    	return mIsRecentlyPlay;
    }
    
    public void setRecentlyPlaylist(boolean recently){
    	mIsRecentlyPlay = recently;
    }
    
    public void openAllMyfav(long [] list, int position, String from) {
    	// The source label is stored for downloads and for the stream player's file record.
    	mOnlineSongFrom = from;
        
        mLogger.d("+++openAllMyfav,length:"+list.length +",position:"+position);
        if (!mMediaMounted) {
        	showToast("很抱歉，SDCARD卡不可用");
        	return;
        }else if(mPlayListType != PLAYLIST_TYPE_MYFAV){
        	mForceStreaming = false;
        	mCacheImages.clear();
            addToPlayList(list, -1);
            if (position >= 0) {
                mPlayPos = position;
            } else {
                mPlayPos = mRand.nextInt(mPlayListLen);
            }
            
            mHistory.clear();
            
            mLogger.d("++openAllMyfav,mPlayListLen:"+mPlayListLen+",new len:"+mPlayList.length);
            
            mPlayListType = PLAYLIST_TYPE_MYFAV;
            openCurrent();
            notifyChange("com.ixderex.mp3.playinfo_changed");
        }else {
          mForceStreaming = false;
          
          long oldId = getAudioId();
          int listlength = list.length;
          boolean newlist = true;
          if (mPlayListLen == listlength) {
              // possible fast path: list might be the same
              newlist = false;
              for (int i = 0; i < listlength; i++) {
                  if (list[i] != mPlayList[i]) {
                      newlist = true;
                      break;
                  }
              }
          }
          if (newlist) {
              addToPlayList(list, -1);
              mCacheImages.clear();
          }
          int oldPos = mPlayPos;
          if (position >= 0) {
              mPlayPos = position;
          } else {
              mPlayPos = mRand.nextInt(mPlayListLen);
          }
          mLogger.d("++openAllMyfav,222,mPlayListLen:"+mPlayListLen+",new len:"+mPlayList.length);
          mHistory.clear();
          
          mPlayListType = PLAYLIST_TYPE_MYFAV;
          openCurrent();
          if (oldId != getAudioId()) {
              notifyChange("com.ixderex.mp3.playinfo_changed");
          }
        }
	}
    
    public void openAllUrls(long [] list, int position, String from) {
    	
    	// The source label is set even when the storage check below aborts the call.
    	mOnlineSongFrom = from;
    	
        if (!mMediaMounted) {
        	showToast("很抱歉，SDCARD卡不可用");
        	return;
        }
        
        mLogger.d("+++openAllUrls,length:"+list.length +",pos:"+position);
        mForceStreaming = false;
        
        if(mPlayListType != PLAYLIST_TYPE_ONLINE) {
        	mCacheImages.clear();
        	// When switching from another list type, a playing local player is stopped before its
        	// queue is replaced.
        	if(mPlayer != null && mPlayer.isPlaying()){
                mPlayer.stop();
        	}
        	addToPlayList(list, -1);
        	if (position >= 0) {
        		mPlayPos = position;
        	} else {
        		mPlayPos = mRand.nextInt(mPlayListLen);
        	}
        	
        	mHistory.clear();
        	
        	mLogger.d("++openAllUrls,mPlayListLen:"+mPlayListLen+",new len:"+mPlayList.length);
        	
        	mPlayListType = PLAYLIST_TYPE_ONLINE;


        	openCurrent();
        	notifyChange("com.ixderex.mp3.playinfo_changed");
        }else {
        	
        	long oldId = getAudioId();
        	int listlength = list.length;
        	boolean newlist = true;
        	if (mPlayListLen == listlength) {
        		// possible fast path: list might be the same
        		newlist = false;
        		for (int i = 0; i < listlength; i++) {
        			if (list[i] != mPlayList[i]) {
        				newlist = true;
        				break;
        			}
        		}
        	}
        	if (newlist) {
        		addToPlayList(list, -1);
        		mCacheImages.clear();
        	}
        	int oldPos = mPlayPos;
        	if (position >= 0) {
        		mPlayPos = position;
        	} else {
        		mPlayPos = mRand.nextInt(mPlayListLen);
        	}
        	
        	mLogger.d("++openAllUrls,222,mPlayListLen:"+mPlayListLen+",new len:"+mPlayList.length);
        	mHistory.clear();
        	
        	mPlayListType = PLAYLIST_TYPE_ONLINE;
        	openCurrent();
        	if (oldId != getAudioId()) {
        		notifyChange("com.ixderex.mp3.playinfo_changed");
        	}
        }
    }
    /**
     * Opens a radio channel and starts playing its songs
     * @param itemId
     * @param mid
     * @param from
     */
    public void openRadio(long itemId, long mid, String from) {
    	
    	// Only the source label is set before the checks; everything else depends on the channel
    	// state below.
    	mOnlineSongFrom = from;
    	if(MyLogger.sIsRadioLoggerEnable)mLogger.d("+++openRadio,itemId:"+itemId);
    	
    	// When switching into radio from another list type, the active player is stopped and, for
    	// online play, its play log closed.
    	if(mPlayListType != PLAYLIST_TYPE_RADIO){
        	if(mPlayModel == PLAY_MODEL_ONLINE) {//online
                if(mStreamPlayer != null){
                    mLogController.endPlayAction(mBaiduMp3MusicFile.mId_1, 0, 1);
                    mLogController.sendPlayLog(mBaiduMp3MusicFile.mId_1);
                    mStreamPlayer.stopStreamPlayer();
                    notifyChange("com.ixderex.mp3.playinfo_changed");
                }
        	}else {
	            if (mPlayer.isInitialized()) {
	                mPlayer.stop();
	                notifyChange("com.ixderex.mp3.playinfo_changed");
	            }
        	}
    	}
    	
        // A negative item id returns right after that stop and opens nothing.
        if (itemId< 0) {
            return;
        }
        
        if (!mMediaMounted) {
        	showToast("很抱歉，SDCARD卡不可用");
        	return;
        }else {
        	
            NowPlaylistSingleton mNowPlayList = NowPlaylistSingleton.getInstance();
            // The channel is looked up by mid in the shared now-playing list. It carries the
            // number range and the name used for fetching pages.
            BaiduMp3MusicFile bmmf = mNowPlayList.getBaiduMp3MusicFileByRadioId(mid);
            if(bmmf == null){
            	showToast("很抱歉，频道信息错误");
            	return;
            }
        	// Choosing the channel that is already playing only resumes it, and only when it is
        	// paused.
        	if(mChannelId == itemId){
        		if(mStreamPlayer != null && isPaused()) {
        			mStreamPlayer.resume();
        			mPlayingState = PLAYING_STATE_PLAY;
        			notifyChange("com.ixderex.mp3.playinfo_changed");
        		}
        	}else {
        		
        		
                // Switching channel remembers the old id so an empty 105 result can switch back,
                // and paging starts again at 0.
                mPreChannelId = mChannelId;
                mChannelId = itemId;
                mRadioPage = 0;
                
        	    ArrayList<BaiduMp3MusicFile> newList = getNextRadioList(bmmf, mRadioPage);
        	    
                if(MyLogger.sIsRadioLoggerEnable)mLogger.d("+++open radio,idInMusicInfo:"+bmmf.mIdInMusicInfo);
        	    currentBmmfId = bmmf.mIdInMusicInfo;
        	    
        	    // With no cached page the queue becomes a placeholder of length 0 at position 0.
        	    // The fetch started by getNextRadioList then matches the length-equals-position
        	    // check in the handler and plays at once.
        	    if(newList == null){
        	    	mLogger.d("+++open radio,no data to play,waiting");
        	        mCacheImages.clear();
        	    	mPlayList = new long[]{-1};
        	    	mPlayListLen = 0;
        	        mPlayPos = 0;
        	        mHistory.clear();
        	        mPlayListType = PLAYLIST_TYPE_RADIO;
        	        
        	        //stop
        	        if(currentBmmfId < 50000){
        	            // Only channels numbered below 50000 stop the old playback here.
        	            stop(false);
        	        }
        	        
        	    }else {
        	        if(MyLogger.sIsRadioLoggerEnable)mLogger.d("+++openRadio,list size:"+mCurrentRadioList.size()+",newList size:"+newList.size());
            	    openRadioList(newList);
            	    
            	    //play
            	    play();
            	    
            	    // Clients are told the queue changed, since a new page replaced it.
            	    notifyChange("com.ixderex.mp3.playlist_queue_changed");
        	    }
        	}
        }
    }
    
    private ArrayList<BaiduMp3MusicFile> getNextRadioList(BaiduMp3MusicFile bmmf, int page){
        ArrayList<BaiduMp3MusicFile> list = null;
        
        ArrayList<BaiduMp3MusicFile> newList = null;

        if(MyLogger.sIsRadioLoggerEnable && bmmf != null)mLogger.d("+++getNextRadioList,channelId:"+bmmf.mId_1+",channelName:"+bmmf.mPath+",page:"+page);
        // A missing channel shows a no-data toast and returns null without fetching.
        if(bmmf == null){
        	showToast("暂时没有数据，请点击其他...");
        	return list;
        }
	    // Returns a cached page for public channels (20000 to 29999, by name when one is set) or
	    // artist channels (30000 to 39999). Ids below 20000 return null without fetching.
	    if(bmmf.mIdInMusicInfo >= 20000 && bmmf.mIdInMusicInfo < 30000){
	        if(!StringUtils.isEmpty(bmmf.mPath)){
	            newList = mOnlineDataController.getPublicChannelListFromCache(bmmf.mPath, page);
	        }else {
	            newList = mOnlineDataController.getPublicChannelListFromCache(bmmf.mId_1, page);
	        }
	    }else if(bmmf.mIdInMusicInfo >= 30000 && bmmf.mIdInMusicInfo < 40000){
	        newList = mOnlineDataController.getArtistChannelListFromCache(bmmf.mId_1, page);
	    }else if(bmmf.mIdInMusicInfo < 40000){
	        return list;
	    }
	    // person channels have no cached list and are always fetched by the scanner
	    
	    if(newList == null || newList.size() == 0){
	        // Whenever no cached page was found, a background fetch starts; ids of 40000 and up
	        // always get here. Its page arrives later as message 102 to 105.
	        cacheNextRadioList(bmmf, page);
	    }
	    list = newList;
	    
	    return list;
    }
    
    private void cacheNextRadioList(BaiduMp3MusicFile bmmf, int page){
    	// Builds the request extras from the channel's number range, and starts a scanner that
    	// posts its page to mMediaplayerHandler with the dataType as what. Ids below 20000 keep
    	// dataType 0.
    	int dataType = 0;
    	HashMap<String, String> extras = new HashMap<String, String>();
    	
        if(bmmf.mIdInMusicInfo >= 20000 && bmmf.mIdInMusicInfo < 30000){
        	extras.put("page", Integer.toString(page));
            if(!StringUtils.isEmpty(bmmf.mPath)){
            	extras.put("channelName", bmmf.mPath);
            }
            extras.put("channelId", Long.toString(bmmf.mId_1));
            // Setting mIsPlayPersonRadio here decides later whether songs are filtered and whether
            // skips and favourites are recorded in the action map.
            dataType = 102;
            mIsPlayPersonRadio = false;
        }else if(bmmf.mIdInMusicInfo >= 30000 && bmmf.mIdInMusicInfo < 40000){
        	extras.put("page", Integer.toString(page));
            extras.put("channelId", Long.toString(bmmf.mId_1));
            dataType = 103;
            mIsPlayPersonRadio = false;
        }else if(bmmf.mIdInMusicInfo >= 40000 && bmmf.mIdInMusicInfo < 50000){
            LoginHelper lh = LoginHelper.getInstance(this);
            String bduss = lh.getBduss();
            
            extras.put("bduss", bduss);
            extras.put("username", "tingMp3");
            extras.put("title", "");
            dataType = 104;
            mIsPlayPersonRadio = true;
        }else if(bmmf.mIdInMusicInfo >= 50000){
            LoginHelper lh = LoginHelper.getInstance(this);
            String bduss = lh.getBduss();
            
            extras.put("bduss", bduss);
            dataType = 105;
            mIsPlayPersonRadio = true;
        }
        mLogger.d("+++cacheNextRadioList,dataType:"+dataType);
        
        // Any earlier scanner is cancelled before the new one starts.
        if(mOnlineContentScanner != null){
            mOnlineContentScanner.cancelTask();
        }
        
        mOnlineContentScanner = new OnlineDataScanner(this, mMediaplayerHandler, dataType, extras);
        mOnlineContentScanner.start();
    }
    
    public void openRadioList(ArrayList<BaiduMp3MusicFile> list){
    	// An empty page is ignored, leaving the current queue and playback untouched.
    	if(list == null || list.size() == 0) {
        	if(MyLogger.sIsRadioLoggerEnable)mLogger.d("+++openRadioList,list is null");
        	return;
        }
    	// The page is copied into a separate list because next passes mNextRadioList here and
    	// clears it right after this call.
    	if(mCurrentRadioList == null) {
    		mCurrentRadioList = new ArrayList<BaiduMp3MusicFile>();
    	}else {
    		mCurrentRadioList.clear();
    	}

    	mCurrentRadioList.addAll(list);
    	// Queue ids come from the page's files in order, so queue index i matches
    	// mCurrentRadioList entry i.
    	long[] ids = MusicUtils.getSongIdList(list);
    	int position = 0;

    	if(MyLogger.sIsRadioLoggerEnable)mLogger.d("+++openRadioList,ids:"+Arrays.toString(ids)+",position:"+position);

    	mForceStreaming = false;
   
    	mCacheImages.clear();
    	addToPlayList(ids, -1);

    	mPlayPos = 0;

    	mHistory.clear();

    	if(MyLogger.sIsRadioLoggerEnable)mLogger.d("++openRadioList,mPlayListLen:"+mPlayListLen+",new len:"+mPlayList.length);

    	// The type must be RADIO before openCurrent, which resolves radio ids against
    	// mCurrentRadioList.
    	mPlayListType = PLAYLIST_TYPE_RADIO;
    	openCurrent();
    	notifyChange("com.ixderex.mp3.playinfo_changed");
    }
    
    public void openSearch(long [] ids, int position){

        mLogger.d("+++openSearch,ids:"+Arrays.toString(ids)+",position:"+position);

        // The source label is fixed for search results.
        mOnlineSongFrom = "搜索";
        
        mForceStreaming = false;
        if(mPlayListType != PLAYLIST_TYPE_SEARCH ) {
            mCacheImages.clear();
            addToPlayList(ids, -1);
            if (position >= 0) {
                mPlayPos = position;
            } else {
                mPlayPos = mRand.nextInt(mPlayListLen);
            }
            // This final assignment wins, so a search queue always opens at index 0; a negative
            // position still draws a random number first, which needs a non-empty list.
            mPlayPos = 0;
            mHistory.clear();

            mLogger.d("++openSearch,mPlayListLen:"+mPlayListLen+",new len:"+mPlayList.length);

            mPlayListType = PLAYLIST_TYPE_SEARCH;
            openCurrent();
            notifyChange("com.ixderex.mp3.playinfo_changed");
        }else {

            long oldId = getAudioId();
            int listlength = ids.length;
            boolean newlist = true;
            if (mPlayListLen == listlength) {
                // possible fast path: list might be the same
                newlist = false;
                for (int i = 0; i < listlength; i++) {
                    if (ids[i] != mPlayList[i]) {
                        newlist = true;
                        break;
                    }
                }
            }
            if (newlist) {
                addToPlayList(ids, -1);
                mCacheImages.clear();
            }
            int oldPos = mPlayPos;
            if (position >= 0) {
                mPlayPos = position;
            } else {
                mPlayPos = mRand.nextInt(mPlayListLen);
            }
            mPlayPos = 0;
            mLogger.d("++openSearch,222,mPlayListLen:"+mPlayListLen+",new len:"+mPlayList.length);
            mHistory.clear();

            mPlayListType = PLAYLIST_TYPE_SEARCH;
            openCurrent();
            if (oldId != getAudioId()) {
                notifyChange("com.ixderex.mp3.playinfo_changed");
            }
        }
    }
    
    /**
     * Opens the track at the current play position
     */
    private void openCurrent() {
    	mLogger.d("openCurrent");
        synchronized (this) {
            // An empty queue, such as the radio placeholder, opens nothing.
            if (mPlayListLen == 0) {
                return;
            }
            // The previous player is stopped without broadcasts; the callers announce the change
            // themselves.
            stop_without_msg();
            // The play log is closed for the online track being left.
            if(mPlayModel == PLAY_MODEL_ONLINE && mBaiduMp3MusicFile!=null) {//在线
                mLogController.endPlay(mBaiduMp3MusicFile.mId_1);
                mLogController.endPlayAction(mBaiduMp3MusicFile.mId_1, 0, 1);
                mLogController.sendPlayLog(mBaiduMp3MusicFile.mId_1);
            }
            
            // Leaving radio drops the channel id, so getAudioId stops returning it.
            if(mPlayListType != PLAYLIST_TYPE_RADIO ){
                mChannelId = -1;
            }
           
            
	        // Every type other than online, radio, favourites and search, that is local (0) and
	        // one-shot (4), is resolved through the local database.
	        if(mPlayListType != PLAYLIST_TYPE_ONLINE && mPlayListType != PLAYLIST_TYPE_RADIO && mPlayListType != PLAYLIST_TYPE_MYFAV && mPlayListType != PLAYLIST_TYPE_SEARCH) {
	        	 if(mLocalController == null){
	             	mLocalController = new LocalController(this);
	             }
	             
	             // mPlayPos must point inside the queue; callers set it before calling here.
	             long id = mPlayList[mPlayPos];
	             
	             mLogger.d("+++openCurrent,PLAYLIST_TYPE_LOCAL,id:"+id+",playPos:"+mPlayPos);

	         	if (LOCAL_FROM != null) {
	         		mLogController.pvListClicked(LOCAL_FROM);
	        	}
	         	
	             mBaiduMp3MusicFile = mLocalController.getMusicFile(id);
	             if(mBaiduMp3MusicFile == null){
	            	 mLogger.d("+++openCurrent,local,get null baidump3file!!");
	            	 showToast(R.string.playback_fail);
	            	 errorToNext();
	             }else {
	            	 // The lyric state follows the open result. The lyric search itself is started
	            	 // later by other paths.
	            	 if(openLocalMusic(mBaiduMp3MusicFile)) {
	            		 mLyricState = STATE_LYRIC_LOADING;
	            	 }else {
	            		 mLyricState = STATE_LYRIC_NODATA;
	            	 }
	             }
	        }else {
	        	 // The controller is created here if it was not made yet, so these lookups cannot
	        	 // hit a null controller.
	        	 if(mOnlineDataController == null){
		         	mOnlineDataController = new OnlineDataController(this);
		         }
	        	 
	             long id = mPlayList[mPlayPos];
	             if (mPlayListType == PLAYLIST_TYPE_ONLINE) {
	            	mLogger.d("+++openCurrent,playlist_type_online,id:"+id+",playPos:"+mPlayPos);
	             	mBaiduMp3MusicFile = mOnlineDataController.getOnlineBaiduMp3MusicFileById(id);
	             	
	             }else if(mPlayListType == PLAYLIST_TYPE_RADIO){
	            	 // Radio ids are looked up in the current page. A miss returns without
	            	 // errorToNext, so a missing radio entry does not cascade into skips.
	            	 mBaiduMp3MusicFile = mOnlineDataController.getRadioBaiduMp3MusicFileById(mCurrentRadioList, id);
	            	 if(mBaiduMp3MusicFile == null) {
	            		 mLogger.d("+++openCurrent,PLAYLIST_TYPE_RADIOe !");
	            		 mLyricState = STATE_LYRIC_NODATA;
	            		 showToast("暂时没有数据，请稍候...");
	            		 return;
	            	 }
	             }else if(mPlayListType == PLAYLIST_TYPE_MYFAV) {
	            	 mLogger.d("++++++openCurrent,PLAYLIST_TYPE_MYFAV,");
	            	 	mBaiduMp3MusicFile = mOnlineDataController.getBaiduMp3MusicFileByFavoriteId(id);
	             }else if(mPlayListType == PLAYLIST_TYPE_SEARCH){
	            	 mLogger.d("++++++openCurrent,PLAYLIST_TYPE_SEARCH,");
	            	 mBaiduMp3MusicFile = mOnlineDataController.getSearchBaiduMp3MusicFileById(id);
	             }

	             // Any failed lookup shows a toast and skips ahead within the failure limit.
	             if(mBaiduMp3MusicFile == null){
	            	 mLogger.d("+++openCurrent,online,get null baiduMp3MusicFile !");
	            	 showToast(R.string.playback_fail);
	            	 errorToNext();
	            	 mLyricState = STATE_LYRIC_NODATA;
	             }else {
	            	 if(openOnlineMusic(mBaiduMp3MusicFile)) {
	            		 mLyricState = STATE_LYRIC_LOADING;
	            	 }else {
	            		 mLyricState = STATE_LYRIC_NODATA;
	            	 }
	             }
	        }
        }
    }

    private void refreshBaiduMp3MusicFile(SongDetail sd) {
        // Copies the picture, the lyric link and the online id from the detail, fills title,
        // artist and album only where they are empty, then picks one URL entry.
        if (this.mBaiduMp3MusicFile != null && sd != null) {
            this.mBaiduMp3MusicFile.mAlbumImage = sd.mPicBig;
            this.mBaiduMp3MusicFile.mLyricLink = sd.mLrcLink;
            // A song id that does not parse leaves the old online id in place.
            try {
                this.mBaiduMp3MusicFile.mSongOnlineId = Long.valueOf(sd.mSongId).longValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (StringUtils.isEmpty(this.mBaiduMp3MusicFile.mTrackName)) {
                this.mBaiduMp3MusicFile.mTrackName = sd.mTitle;
            }
            if (StringUtils.isEmpty(this.mBaiduMp3MusicFile.mArtistName)) {
                this.mBaiduMp3MusicFile.mArtistName = sd.mAuthor;
            }
            if (StringUtils.isEmpty(this.mBaiduMp3MusicFile.mAlbumName)) {
                this.mBaiduMp3MusicFile.mAlbumName = sd.mAlbumTitle;
            }
            SongUrlDetail sud = null;
            ArrayList<SongUrlDetail> urls = sd.getItems();
            // Asks for 192 only when the detail offers high quality, both preferences allow it and
            // Wi-Fi is on. In that case the 192 entry is the only candidate, and without one
            // mRealUrl keeps its earlier value.
            boolean listenHighQuality = "1".equals(sd.mHaveHigh) && PreferencesController.getPreferences(this).getHighQualityStrategy() && PreferencesController.getPreferences(this).getOnlineListenStrategy() && DownloadHelper.isWifi(this);
            if (!(urls == null || urls.size() == 0)) {
                Iterator iterator;
                SongUrlDetail tempSud;
                if (listenHighQuality) {
                    iterator = urls.iterator();
                    while (iterator.hasNext()) {
                        tempSud = (SongUrlDetail) iterator.next();
                        if (!StringUtils.isEmpty(tempSud.mFileBitrate) && tempSud.mFileBitrate.equals("192")) {
                            sud = tempSud;
                            this.mBitRateType = tempSud.mFileBitrate;
                            // A duration that does not parse keeps the old value and is only
                            // logged.
                            try {
                                this.mBaiduMp3MusicFile.mDuration = Long.valueOf(sud.mFileDuration).longValue();
                            } catch (NumberFormatException e) {
                                mLogger.w("refreshBaiduMp3MusicFile: " + e.getMessage());
                            }
                            break;
                        }
                    }
                } else {
                    // Otherwise the order is the "128" entry, then the first entry with
                    // mIsUditionUrl "1", then the first entry, labelled "default". For example,
                    // entries with bitrates 64 and 320 and no flagged entry pick the 64 one as
                    // "default".
                    iterator = urls.iterator();
                    while (iterator.hasNext()) {
                        tempSud = (SongUrlDetail) iterator.next();
                        if (!StringUtils.isEmpty(tempSud.mFileBitrate) && tempSud.mFileBitrate.equals("128")) {
                            sud = tempSud;
                            this.mBitRateType = tempSud.mFileBitrate;
                            try {
                                this.mBaiduMp3MusicFile.mDuration = Long.valueOf(sud.mFileDuration).longValue();
                            } catch (NumberFormatException e) {
                                mLogger.w("refreshBaiduMp3MusicFile: " + e.getMessage());
                            }
                            break;
                        }
                    }
                    if (sud == null) {
                        iterator = urls.iterator();
                        while (iterator.hasNext()) {
                            tempSud = (SongUrlDetail) iterator.next();
                            if (!StringUtils.isEmpty(tempSud.mIsUditionUrl) && tempSud.mIsUditionUrl.equals("1")) {
                                sud = tempSud;
                                this.mBitRateType = "udition";
                                try {
                                    this.mBaiduMp3MusicFile.mDuration = Long.valueOf(sud.mFileDuration).longValue();
                                } catch (NumberFormatException e) {
                                    mLogger.w("refreshBaiduMp3MusicFile: " + e.getMessage());
                                }
                                break;
                            }
                        }
                    }
                    if (sud == null) {
                        sud = urls.get(0);
                        this.mBitRateType = "default";
                        try {
                            this.mBaiduMp3MusicFile.mDuration = Long.valueOf(sud.mFileDuration).longValue();
                        } catch (NumberFormatException e) {
                            mLogger.w("refreshBaiduMp3MusicFile: " + e.getMessage());
                        }
                    }
                }
            }
            // Resource types "2" and "3" keep the entry's show link and announce it; all other
            // types clear the show link.
            if (sud != null) {
                this.mBaiduMp3MusicFile.mRealUrl = sud.mFileLink;
                if (sd.mResource_type.equals("2") || sd.mResource_type.equals("3")) {
                    this.mBaiduMp3MusicFile.mShowUrl = sud.mShowLink;
                } else {
                    this.mBaiduMp3MusicFile.mShowUrl = "";
                }
                this.mBaiduMp3MusicFile.mResourceType = sd.mResource_type;
                if (sd.mResource_type.equals("2") || sd.mResource_type.equals("3")) {
                    notifyChange("com.baidu.mp3.refresh_songurl");
                }
                this.mBaiduMp3MusicFile.mFileExt = sud.mFileExt;
            }
            // A lyric search starts unless a lyric is already ready, now that the lyric link is
            // known.
            if (this.mLyricState != STATE_LYRIC_READY) {
                searchLyric(getAudioId());
            }
        }
    }

    private boolean openOnlineMusic(BaiduMp3MusicFile baiduMp3MusicFile) {
        // Files with a local path are played by the local player. All others need a network, warn
        // once on mobile, and go through GetRealMusicTask, whose result the GET_SONGDETAILS
        // handler turns into a stream.
        boolean opened = false;
        synchronized (this) {
            if (baiduMp3MusicFile != null) {
                this.mOneShot = false;
                // Checks the current file field rather than the parameter; openCurrent passes that
                // same object.
                if (isEmpty(this.mBaiduMp3MusicFile.mPath)) {
                    if (this.mNetworkType == NETWORK_MOBILE) {
                        if (this.mShowHint) {
                            this.mShowHint = false;
                            showLongToast(R.string.play_online_show_network_hint);
                        }
                    } else if (this.mNetworkType == NETWORK_NULL) {
                        this.mPathToPlay = "";
                        showLongToast("很抱歉，当前网络不可用.");
                        // With no network the method still returns true, so openCurrent sets the
                        // lyric state to loading.
                        return true;
                    }
                    mLogger.d("+++openOnlineMusic,use online !!");
                    this.mPlayModel = PLAY_MODEL_ONLINE;
                    // A cancelled AsyncTask skips onPostExecute, so the old task cannot post a
                    // detail for a track that has been replaced.
                    if (this.mGetRealMusicTask != null) {
                        this.mGetRealMusicTask.cancel(true);
                        this.mGetRealMusicTask = null;
                    }
                    if (this.mStreamPlayer != null) {
                        this.mStreamPlayer.stopStreamPlayer();
                    }
                    // The notification is shown and the state marked PLAY before the stream
                    // exists, so isPlaying is true while the detail is still being fetched.
                    informPlaying();
                    boolean downloadListen = false;
                    this.mGetRealMusicTask = new GetRealMusicTask();
                    this.mGetRealMusicTask.execute(new Long[]{Long.valueOf(this.mBaiduMp3MusicFile.mId_1)});
                    // The listen-and-save notice appears on the first online open of the process,
                    // except on radio, if that preference is on; the static flag then stays false.
                    if (MusicUtils.mFistUseOnline && this.mPlayListType != PLAYLIST_TYPE_RADIO) {
                        if (this.mSp != null) {
                            downloadListen = this.mSp.getOnlineListenStrategy();
                        }
                        if (downloadListen) {
                            informDownloadListen();
                        }
                        MusicUtils.mFistUseOnline = false;
                    }
                    opened = true;
                } else {
                    mLogger.d("+++openCurrent,online,use local player!!!");
                    // A file found locally plays at once through the local player, without any
                    // network.
                    openLocalMusic(this.mBaiduMp3MusicFile);
                    play();
                    opened = true;
                }
            }
        }
        return opened;
    }

    public void openPath(String path) {
        synchronized (this) {
            mLogger.d("+++open path:" + path);
            if (!isEmpty(path)) {
                if (path.toLowerCase().startsWith("http://")) {
                    openStream(path);
                    return;
                }
                // openPath plays under LOCAL with mOneShot set, which next and prev use to restart
                // instead of moving on.
                this.mLyricState = STATE_LYRIC_NODATA;
                this.mOneShot = true;
                this.mPlayListType = PLAYLIST_TYPE_LOCAL;
                this.mPlayModel = PLAY_MODEL_LOCAL;
                this.mBaiduMp3MusicFile = null;
                ensurePlayListCapacity(1);
                this.mPlayListLen = 1;
                this.mPlayPos = 0;
                // -1 marks the entry as having no database id until the file lookup supplies one.
                this.mPlayList[0] = -1;
                if (this.mLocalController == null) {
                    this.mLocalController = new LocalController(this);
                }
                this.mBaiduMp3MusicFile = this.mLocalController.getMusicFile(path);
                if (this.mBaiduMp3MusicFile == null) {
                    mLogger.d("++++open path,path:" + path + ",,get null baidump3musicfile .");
                    return;
                }
                // Only a positive database id replaces the -1 placeholder.
                if (this.mBaiduMp3MusicFile.mIdInMusicInfo > 0) {
                    this.mPlayList[this.mPlayPos] = this.mBaiduMp3MusicFile.mIdInMusicInfo;
                }
                NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
                ArrayList<BaiduMp3MusicFile> mBmmfList = new ArrayList<>();
                mBmmfList.add(this.mBaiduMp3MusicFile);
                // The shared now-playing list is replaced by this single file so that the player
                // screen shows it.
                nowPlaylistSingleton.setAdapter(new MusicPlaylistItemAdapter(this, mBmmfList), 0, 0);
                nowPlaylistSingleton.setBaiduMp3MusicFiles(mBmmfList);
                // Lossless files are opened with the lossless flag and skip the failure handling,
                // the image and lyric lookup and the info broadcast below.
                if (FileUtils.isLosslessSupported(path)) {
                    mLogger.d("+++openPath lossless,path:" + path);
                    this.mPathToPlay = path;
                    this.mPlayer.setDataSource(this.mPathToPlay, true);
                } else {
                    this.mPathToPlay = path;
                    this.mPlayer.setDataSource(this.mPathToPlay, false);
                    if (this.mPlayer.isInitialized()) {
                        this.mOpenFailedCounter = 0;
                    } else {
                        stop(true);
                        // Post-increment: a skip happens only while fewer than 10 failures came
                        // before and the queue has more than one entry, so this one-entry queue
                        // does not skip.
                        int i = this.mOpenFailedCounter;
                        this.mOpenFailedCounter = i + 1;
                        if (i < MAX_FAIL_COUNT && this.mPlayListLen > 1) {
                            next(false);
                        }
                        // If the player is still not ready, the counter is reset and a toast is
                        // shown unless quiet mode is on.
                        if (!this.mPlayer.isInitialized() && this.mOpenFailedCounter != 0) {
                            this.mOpenFailedCounter = 0;
                            if (!this.mQuietMode) {
                                showToast(R.string.playback_fail);
                            }
                            mLogger.d("+++openPath fail for playback");
                        }
                    }
                    boolean mDownloadImg = this.mPreferencesController.getDownLoadImage();
                    this.mLogController.startRecordAlbumPicLoad();
                    this.mImageGetter.startImageGetter(this.mBaiduMp3MusicFile, this.mImageGetCb, false, mDownloadImg);
                    boolean mDownloadLyric = this.mPreferencesController.getDownLoadLyric();
                    // The earlier lyric request is released before a new one starts, and the new
                    // id is recorded so older results are ignored.
                    this.mLyricGetter.releaseData();
                    this.mCurrentLyricId = this.mBaiduMp3MusicFile.mIdInMusicInfo;
                    this.mLogController.startRecordLyricLoad();
                    this.mLyricGetter.startLyricGetter(this.mBaiduMp3MusicFile, this.mLyricGetCb, false, mDownloadLyric, false);
                    notifyChange("com.ixderex.mp3.playinfo_changed");
                }
            }
        }
    }

    private boolean openLocalMusic(BaiduMp3MusicFile baiduMp3MusicFile) {
        synchronized (this) {
            // Returns true when the player is ready, or when a failure was passed to next and
            // another track then opened. Returns false for null input, an empty path, or a failure
            // that leaves the player not ready.
            if (baiduMp3MusicFile == null) {
                mLogger.d("+++openLocalMusic,baiduMp3 is null!!");
                return false;
            }
            this.mOneShot = false;
            // Reads the current file field, which openCurrent and openOnlineMusic set to the same
            // object they pass in.
            String path = this.mBaiduMp3MusicFile.mPath;
            if (isEmpty(path)) {
                mLogger.d("+++opendLocalMusic,path is empty!!");
                return false;
            }
            // A local open leaves radio, so the channel id is dropped.
            this.mChannelId = -1;
            this.mPlayModel = PLAY_MODEL_LOCAL;
            mLogger.d("+++openLocalMusic ,music path:" + path);
            this.mPathToPlay = path;
            this.mPlayer.setDataSource(this.mPathToPlay, false);
            if (this.mPlayer.isInitialized()) {
                // A successful open counts as a local play and clears the failure count.
                this.mLogController.incLocalPlayedNum();
                mLogger.d("+++openLocalMusic ,success!!");
                this.mOpenFailedCounter = 0;
                return true;
            }
            mLogger.d("+++openLocalMusic fail，mOpenFailedCounter:" + this.mOpenFailedCounter);
            stop(true);
            // Post-increment. For example, a count of 3 allows a skip and becomes 4; after 10
            // failures in a row no more skips happen.
            int i = this.mOpenFailedCounter;
            this.mOpenFailedCounter = i + 1;
            if (i < MAX_FAIL_COUNT && this.mPlayListLen > 1) {
                next(false);
                showLongToast(R.string.playback_fail);
            }
            // The recursive next may already have opened another track. Only if the player is
            // still not ready is the counter reset and false returned.
            if (!this.mPlayer.isInitialized() && this.mOpenFailedCounter != 0) {
                this.mOpenFailedCounter = 0;
                mLogger.d("+++Failed to openLocalMusic for playback");
                if (!this.mQuietMode) {
                    showLongToast(R.string.playback_fail);
                }
                return false;
            }
            return true;
        }
    }

    public void openStream(String urlPath) {
        synchronized (this) {
            // Plays a URL once through the local player; setDataSourceAsync prepares it in the
            // background and mLocalPreparedListener starts it when ready.
            if (!isEmpty(urlPath)) {
                // stop(false) keeps the notification, because a new stream follows at once.
                stop(false);
                this.mBaiduMp3MusicFile = null;
                this.mPlayModel = PLAY_MODEL_STREAM;
                this.mPlayListType = PLAYLIST_TYPE_ONESHOT;
                this.mBaiduMp3MusicFile = null;
                this.mOneShot = true;
                // A non-null mUrlsList makes openAll rebuild the queue the next time it is called.
                this.mUrlsList = new String[1];
                this.mUrlsList[0] = urlPath;
                ensurePlayListCapacity(1);
                this.mPlayListLen = 1;
                this.mPlayPos = 0;
                // -1 because a URL has no database id; getAudioId returns it in STREAM mode.
                this.mPlayList[0] = -1;
                this.mPathToPlay = urlPath;
                this.mBaiduMp3MusicFile = null;
                this.mPlayer.setDataSourceAsync(urlPath);
            }
        }
    }

    public void openPos(int position) {
        synchronized (this) {
            // Jumps within the current queue. The history is cleared, so shuffle treats the whole
            // list as unplayed again.
            long oldId = getAudioId();
            if (position >= 0) {
                this.mPlayPos = position;
            } else {
                // A negative position picks a random index, which needs a non-empty queue.
                this.mPlayPos = this.mRand.nextInt(this.mPlayListLen);
            }
            this.mHistory.clear();
            openCurrent();
            // Only a change of track triggers the info broadcast.
            if (oldId != getAudioId()) {
                notifyChange("com.ixderex.mp3.playinfo_changed");
            }
        }
    }

    public void play() {
        // Mounted storage is required even for online play.
        if (this.mMediaMounted) {
            isServiceCreate = true;
            // Clears the flag the widgets use to show the last saved track, since live playback
            // now exists.
            MusicUtils.setBooleanPref(TingApplication.getAppContext(), "init_from_last", false);
            // Online: announce, stop a playing local player, then start the stream player and the
            // widget tick. The early returns skip the local bookkeeping below.
            if (this.mPlayModel == PLAY_MODEL_ONLINE) {
                Log.e("musicplay service", "after set BooleanPref is false");
                informPlaying();
                if (this.mPlayer != null && this.mPlayer.isPlaying()) {
                    this.mPlayer.stop();
                    notifyChange("com.ixderex.mp3.playing_state_changed");
                }
                if (this.mStreamPlayer != null) {
                    this.mStreamPlayer.start();
                    // The stream player is told the list type after start.
                    this.mStreamPlayer.setPlayType(this.mPlayListType);
                    this.mLogController.incOnlinePlayedNum();
                    this.mMediaplayerHandler.removeMessages(REFRESH_WIDGET);
                    this.mMediaplayerHandler.sendEmptyMessageDelayed(REFRESH_WIDGET, 1000);
                    return;
                }
                return;
            }
            if (this.mPlayer.isInitialized()) {
                this.mLogController.pvListClicked("ls");
                long duration = this.mPlayer.duration();
                // A local track within 1 s of its end moves on instead of replaying, unless
                // repeat-one is on or the track is 1 s or shorter. For example, duration 200000 at
                // position 199500 calls next.
                if (!(this.mPlayMode == PLAY_MODE_REPEAT_ONE || duration <= 1000 || this.mPlayer.position() < duration - 1000)) {
                    next(true);
                }
                informPlaying();
                // A stream that is still playing is stopped, so the two players do not sound at
                // once.
                if (!(this.mStreamPlayer == null || !this.mStreamPlayer.isPlaying() || this.mStreamPlayer == null)) {
                    this.mStreamPlayer.stopStreamPlayer();
                    notifyChange("com.ixderex.mp3.playing_state_changed");
                }
                this.mPlayer.start();
                // Only the LOCAL model marks the track as played; STREAM playback does not.
                if (this.mPlayModel == PLAY_MODEL_LOCAL) {
                    updateSongPlayStatus();
                }
                updateContentProviderStatus();
            } else if (isStopped()) {
                // A player that is not ready only logs when stopped, or shows a toast for an empty
                // queue.
                mLogger.d("+++play ,the state is stopped+++");
            } else if (this.mPlayListLen <= 0) {
                mLogger.d("+++play,mPlayListLen is null");
                showToast("当前播放列表为空");
            }
            // Saves what the widgets should show for local playback even when the player was not
            // ready.
            if (this.mPlayModel == PLAY_MODEL_LOCAL) {
                savePlayInfo();
            }
            // Any earlier widget tick is removed before a new one is posted, so only one loop
            // runs.
            this.mMediaplayerHandler.removeMessages(REFRESH_WIDGET);
            this.mMediaplayerHandler.sendEmptyMessageDelayed(REFRESH_WIDGET, 1000);
        } else {
            showToast("很抱歉，SDCARD卡不可用");
        }
    }

    private BaiduMp3MusicFile getLastPlaySongInfo(long id) {
        // id 0 picks the first row with a non-empty album that passes the size and folder filter,
        // and saves its _id as init_play_info. A positive id reads that row; a negative id returns
        // null.
        BaiduMp3MusicFile musicInfo;
        StringBuilder where = new StringBuilder();
        musicInfo = null;
        Cursor ret = null;
        // Replaces the service's mLocalController with one built on the activity context.
        this.mLocalController = new LocalController(LocalMainActivity.getLocalMusicContext());
        if (id == 0) {
            where.append("album != ''");
            String filterC = TingMp3DB.filterSizeAndDirs(this);
            if (!StringUtils.isEmpty(filterC)) {
                if (!StringUtils.isEmpty(where.toString())) {
                    where.append(" AND ");
                }
                where.append(filterC);
            }
            String whereclause = where.toString();
            Log.e("widget1", "id=0, where:" + whereclause);
            ret = this.mLocalController.query(TingMp3DB.MusicInfoColumns.getContentUri(), this.mSongCols, whereclause, null, null);
            if (ret != null) {
                // an empty result has no row to read
                if (!ret.moveToFirst()) {
                    // An empty cursor is closed and null returned, since there is no row to read.
                    ret.close();
                    return null;
                }
                long index = ret.getLong(0);
                musicInfo = new BaiduMp3MusicFile();
                musicInfo.mArtistName = ret.getString(4);
                musicInfo.mTrackName = ret.getString(1);
                musicInfo.mImagePath = ret.getString(9);
                musicInfo.mAlbumName = ret.getString(5);
                MusicUtils.setLongPref(this, "init_play_info", index);
                Log.e("widget1", "artist:" + musicInfo.mArtistName + " title:" + musicInfo.mTrackName + " path:" + musicInfo.mImagePath);
                ret.close();
                // The result is cached for savePlayInfo, so later online plays do not repeat the
                // query.
                this.firstLocalMusic = musicInfo;
                return musicInfo;
            }
        }
        if (id > 0) {
            where.append("_id=?");
            String whereclause = where.toString();
            Log.e("widget1", "where:" + whereclause + " the id:" + id);
            Log.e("widget1", "id>0, where:" + whereclause);
            // The id is passed as a bound argument.
            ret = this.mLocalController.query(TingMp3DB.MusicInfoColumns.getContentUri(), this.mSongCols, whereclause, new String[]{String.valueOf(id)}, null);
            if (ret != null) {
                if (!ret.moveToFirst()) {
                    ret.close();
                    return null;
                }
                musicInfo = new BaiduMp3MusicFile();
                musicInfo.mArtistName = ret.getString(4);
                musicInfo.mTrackName = ret.getString(1);
                musicInfo.mImagePath = ret.getString(9);
                musicInfo.mAlbumName = ret.getString(5);
                Log.e("widget1", "artist:" + musicInfo.mArtistName + " title:" + musicInfo.mTrackName + " path:" + musicInfo.mImagePath);
                ret.close();
                return musicInfo;
            }
        }
        return musicInfo;
    }

    private void savePlayInfo() {
        BaiduMp3MusicFile musicInfo = null;
        try {
            // Stores what the widgets show after a restart. For a local list that is the current
            // track and its id; for any other list it is id 0 and the first local track.
            boolean isLocal = isPlayLocal();
            long songId = getAudioId();
            if (isLocal) {
                // A negative id, such as the -1 from a player that is not ready, is saved as 0.
                if (songId < 0) {
                    songId = 0;
                }
                MusicUtils.setLongPref(this, "init_play_info", songId);
                musicInfo = new BaiduMp3MusicFile();
                musicInfo.mTrackName = getAudioName();
                musicInfo.mArtistName = getArtistName();
                // For local play the image path is stored empty.
                musicInfo.mImagePath = "";
                musicInfo.mAlbumName = getAlbumName();
            } else {
                MusicUtils.setLongPref(this, "init_play_info", 0);
                if (this.firstLocalMusic != null) {
                    musicInfo = this.firstLocalMusic;
                } else {
                    musicInfo = getLastPlaySongInfo(0);
                }
            }
            if (musicInfo != null) {
                MusicUtils.setStringPref(this, "init_music_title", musicInfo.mTrackName);
                MusicUtils.setStringPref(this, "init_music_artist", musicInfo.mArtistName);
                MusicUtils.setStringPref(this, "init_music_image_path", musicInfo.mImagePath);
                MusicUtils.setStringPref(this, "init_music_album", musicInfo.mAlbumName);
                return;
            }
            // Fallback labels are stored when no track information could be found.
            MusicUtils.setStringPref(this, "init_music_title", "未知音乐");
            MusicUtils.setStringPref(this, "init_music_artist", "未知歌手");
            MusicUtils.setStringPref(this, "init_music_image_path", "");
            MusicUtils.setStringPref(this, "init_music_album", "未知");
        } catch (Exception e) {
            // Preference and database errors are swallowed, so saving can never break playback.
            e.printStackTrace();
        }
    }

    private void updateSongPlayStatus() {
        // Marks the row as played with the current time. The _id from getAudioId is written
        // straight into the where string.
        if (!this.mIsRecentlyPlay) {
            ContentValues cv = new ContentValues();
            cv.put("is_played", Integer.valueOf(1));
            cv.put("last_playtime", Long.valueOf(System.currentTimeMillis()));
            long id = getAudioId();
            try {
                getContentResolver().update(TingMp3DB.MusicInfoColumns.getContentUri(), cv, "_id=" + id, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
	
	private void updateContentProviderStatus() {
	}

	private void informDownloadListen() {
		// The listen-and-save notice is posted under id 2 and cancelled right away.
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

		nm.notify(notification_id, status);
		nm.cancel(notification_id);
	}

	private void informPlaying() {
		// Refreshes the ongoing notification (id 1) with track and artist, falling back to the
		// path when the audio id is negative or the name is empty, and marks the state PLAY.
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
			// The "<unknown>" literal is replaced with the localized label.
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
		// FLAG_ONGOING_EVENT keeps the user from swiping the notification away while music plays.
		status.flags |= Notification.FLAG_ONGOING_EVENT;
		status.icon = R.drawable.information_icon;
		status.contentIntent = PendingIntent.getActivity(this, 0,
				new Intent("com.ixderex.mp3.qianqian.android.VIEW_PLAYER")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
		
		nm.notify(1, status);
		
		// A state broadcast is sent only when the state actually changes.
		if (mPlayingState != PLAYING_STATE_PLAY) {
			mPlayingState = PLAYING_STATE_PLAY;
			notifyChange("com.ixderex.mp3.playing_state_changed");
		}
	}

	public void pause() {
		synchronized (this) {
			// Does nothing unless the state is PLAY. It pauses the player matching mPlayModel, so
			// STREAM pauses mPlayer.
			if (isPlaying()) {
				if (mPlayModel == PLAY_MODEL_ONLINE) {
					if (mStreamPlayer != null) {
						mStreamPlayer.pause();
					}
				} else {
					mPlayer.pause();
				}
				// A pause by the user must not be undone by a later remount.
				isUnMountPause = false;
				// informPlaying refreshes the notification; the next line then overrides its PLAY
				// state with PAUSE.
				informPlaying();
				mPlayingState = PLAYING_STATE_PAUSE;
				notifyChange("com.ixderex.mp3.playing_state_changed");
			}
		}
	}

	public void stop() {
		// The public stop removes the status icon and announces the state change.
		stop(true);
		notifyChange("com.ixderex.mp3.playing_state_changed");
	}

	private void stop(boolean remove_status_icon) {
		// Clears the flag that getServiceState reports.
		isServiceCreate = false;
		if (mPlayModel == PLAY_MODEL_ONLINE) {
			if (mStreamPlayer != null) {
				// The online play log is closed before the stream player stops.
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
			// Only a prepared local player is stopped, so calling stop twice is harmless.
			mPlayer.stop();
			notifyChange("com.ixderex.mp3.playinfo_changed");
		}
		mPathToPlay = null;

		// true ends in the STOP state and cancels the notification through gotoIdleState. false
		// keeps the state and the notification and only drops foreground.
		if (remove_status_icon) {
			mPlayingState = PLAYING_STATE_STOP;
			gotoIdleState();
		} else {
			setForeground(false);
		}
	}

	public void stop_without_msg() {
		// Same player stop as stop, but with no log, broadcast or state change; it is used right
		// before openCurrent.
		if (mPlayModel == PLAY_MODEL_ONLINE) {
			if (mStreamPlayer != null) {
				mStreamPlayer.stopStreamPlayer();
			}
		} else if (mPlayer.isInitialized()) {
			mPlayer.stop();
		}
		mPathToPlay = null;
	}


	public void setPlayPos(int pos){
		// Sets the index only; nothing opens until openCurrent, openPos or a navigation call runs.
		// The caller must pass an index below mPlayListLen.
		mPlayPos = pos;
	}



	public void next(boolean force) {
		mLogger.v(getImagePath()+"js00000");
		synchronized (this) {
			// A single file or URL is restarted rather than advanced.
			if (mOneShot) {
				seek(0);
				play();
			} else {
				// The play log of the current song is closed before moving on.
				if(mBaiduMp3MusicFile!= null){
					mLogController.endPlay(mBaiduMp3MusicFile.mId_1);
					mLogController.endPlayAction(mBaiduMp3MusicFile.mId_1,0,1);
					mLogController.sendPlayLog(mBaiduMp3MusicFile.mId_1);
				}
				// Non-local lists need a network; without one, playback pauses instead of
				// advancing.
				if(!isPlayLocal() && !NetworkHelpers.isNetworkAvailable(this))
				{  
					pause();
					ToastUtils.showLongToast(this, "网络未能成功连接,在线功能无法使用");
					return;
				} 
				mLogger.d("+++next ,playMode:"+mPlayMode+",mPlayPos:"+mPlayPos + ",playlen:"+mPlayListLen);
				// An empty queue returns after the log was closed and opens nothing.
				if (mPlayListLen <= 0) {
					mLogger.d("+++No play queue");
					return;
				}
				// The current index enters the history before moving, which shuffle and prev rely
				// on.
				if (mPlayPos >= 0) {
					mHistory.add(mPlayPos);
				}
				
				if(mPlayListType == PLAYLIST_TYPE_RADIO){
					//电台播放方式,电台就不支持其他播放模式了，只能按照列表顺序播放,有一点点区别逻辑就加分支
					mLogger.d("++next PLAYLIST_TYPE_RADIO ,mPlayPos:"+mPlayPos+",mPlaylistLen:"+mPlayListLen);
					
					// A forced skip on personal radio is recorded as a next action, and the
					// actions are sent once 5 or more have been collected.
					if(mIsPlayPersonRadio && force){
						//库存记录歌曲播放动作
						mRadioActionsMap.put(mBaiduMp3MusicFile.mId_1,PERSON_RADIO_NEXT_ACTION);
						checkPersonRadioAction();
					}
					
					//已经播放到最后一首歌曲,要去拿下一段电台歌曲列表
					if(mPlayPos >= mPlayListLen - 1){
						// At the last entry a cached page, if any, is opened and played.
						if(mNextRadioList != null && mNextRadioList.size() != 0){
							mLogger.d("++next PLAYLIST_TYPE_RADIO ,play next radio list size:"+mNextRadioList.size());
							
							stop(false);
							// The page counter moves before the page opens, so the next prefetch
							// asks for the page after it.
							mRadioPage ++;
							
							openRadioList(mNextRadioList);
							mNextRadioList.clear();
							mLogger.v(getImagePath()+"js1111111");
							play();
							notifyChange("com.ixderex.mp3.playinfo_changed");
						}else{
							// Without a cached page another page is requested. If none was cached,
							// the position moves one past the end, so the handler plays the page
							// as soon as it arrives.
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
						// Radio moves forward one entry at a time, whatever the play mode.
						mPlayPos++;
						
						// Reaching the last entry prefetches the next page into mNextRadioList,
						// unless one is already cached.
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
									// If the channel is no longer in the shared list, next returns
									// with the position moved but nothing opened.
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
				
				// Shuffle picks evenly among indices not in the history; once every index has been
				// played, the history is reset.
				if (mPlayMode == PLAY_MODE_SHUFFLE) {
					int numTracks = mPlayListLen;
					int[] tracks = new int[numTracks];
					for (int i=0;i < numTracks; i++) {
						tracks[i] = i;
					}
	
					int numHistory = mHistory.size();
					int numUnplayed = numTracks;
					for (int i=0;i < numHistory; i++) {
						int idx = mHistory.get(i);
						// History entries at or beyond the current length, left from a longer
						// list, are ignored, as are repeated ones.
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
	
					// Walks to the skip-th unplayed index. For example, tracks [-1, 1, -1, 3] with
					// skip 1 passes index 1 and lands on 3. The draw also avoids repeating the
					// previous draw's value, which here is a skip count.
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
					// At the end of the list without force, normal mode announces completion,
					// rewinds and pauses. Repeat-all or force wrap to 0. Repeat-one at the end
					// reopens the same last index.
					if (mPlayPos >= (mPlayListLen - 1)) {
						// we're at the end of the list
						if (mPlayMode == PLAY_MODE_NORMAL && !force) {
							notifyChange("com.ixderex.mp3.playlist_completed");
							// playlist completed.
							// pretent stop.
							seek(0);
							pause();
							return;
						} else if (mPlayMode == PLAY_MODE_REPEAT_ALL || force) {
							mPlayPos = 0;
						}
					} else  {
						// Before the end, repeat-one without force rewinds the current track
						// instead of moving.
						if (mPlayMode == PLAY_MODE_REPEAT_ONE && !force) {
							seek(0);
							mLogger.v(getImagePath()+"js3333333");
							play();
							return;
						}
						mPlayPos++;
					}
				}
				
				// The new track is opened quietly and then started, and a single info broadcast
				// follows.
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
        // The send needs a network; without one the actions stay in the map for a later try.
        if(NetworkHelpers.isNetworkAvailable(this)) {
            mLogger.d("checkPersonRadioAction, map size is " + mRadioActionsMap.size());
            if (mRadioActionsMap != null && mRadioActionsMap.size() >= 5) {
                Thread th = new Thread(mSendLogRunnable);
                th.start();
            }
        }
    }

    private void errorToNext(){
		// Post-increment: skips while fewer than 10 failures came before and the queue has more
		// than one track. The count is reset when a local open succeeds.
		if (mOpenFailedCounter++ < MAX_FAIL_COUNT &&  mPlayListLen > 1) {
			next(false);
		}
    }

	public void prev() {
		synchronized (this) {
			// Radio has no way back; a toast says so.
			if(mPlayListType == PLAYLIST_TYPE_RADIO){
				showToast("电台部分不支持该操作");
				return;
			}
			
			if (mOneShot) {
				seek(0);
				play();
			} else {
				mLogger.d("+++prev ,playMode:"+mPlayMode+",mPlayPos:"+mPlayPos + ",playlen:"+mPlayListLen);
				if (mPlayMode == PLAY_MODE_SHUFFLE) {
					// Shuffle goes back by popping the last history entry; with an empty history
					// it picks a random index.
					int histsize = mHistory.size();
					if (histsize == 0) {
						if (mPlayListLen <= 0) {
							mLogger.d("+++prev,the playlist is null,error~~");
							return;
						}
						mPlayPos = mRand.nextInt(mPlayListLen);
					} else {
						Integer pos = mHistory.remove(histsize - 1);
						mPlayPos = pos.intValue();
					}
				} else {
					if (mPlayPos > 0) {
                    	// Steps back one extra place for each counted preparation failure, before
                    	// the normal single step.
                    	while (mPrepareFailedCounter > 0){
                        	mPlayPos--;
                        	mPrepareFailedCounter--;
                    	}
						mPlayPos--;
					} else {
						if (mPlayListLen <= 0) {
							return;
						}
						// From the first entry it wraps to the last.
						mPlayPos = mPlayListLen - 1;
					}
				}

				// stop(false) keeps the notification while the previous track opens.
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
		// The playing notification (id 1) is removed and pending idle stops are cleared.
		notificationMgr.cancel(1);
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		mDelayedStopHandler.obtainMessage();
		setForeground(false);
	}


	
	public long[] getQueue() {
		// Returns a copy of only the valid part of the queue, so callers cannot change the queue
		// through it.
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
			if(mPlayListType == PLAYLIST_TYPE_RADIO){
				// For radio, the position comes from the shared now-playing list for the channel
				// rather than mPlayPos.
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
			// Radio returns the channel id. Other non-local models return the queued id once a
			// position exists. Local returns it only when mPlayer is ready; otherwise the result
			// is -1.
			if(mPlayListType == PLAYLIST_TYPE_RADIO){
				return mChannelId;
			}else if (mPlayModel != PLAY_MODEL_LOCAL) {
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

			// The online song id of the current file, which can differ from the queue id that
			// getAudioId returns.
			return mBaiduMp3MusicFile == null ? -1 : mBaiduMp3MusicFile.mId_1;			
		}
	}
	//Get the name of currently playing song.
	public String getAudioName() {
		synchronized (this) {
			String name = null;
			// For one-shot playback a stream shows its URL, and a file shows its track name or
			// else its file name without extension; for example, "/sdcard/a/song.mp3" gives
			// "song".
			if(mPlayListType == PLAYLIST_TYPE_ONESHOT){

				if (mPlayModel == PLAY_MODEL_STREAM) {
					name= mPathToPlay;
				}else if(mBaiduMp3MusicFile != null
						&& !isEmpty(mBaiduMp3MusicFile.mTrackName)){
					name= mBaiduMp3MusicFile.mTrackName;
				}else{
					if(isEmpty(mPathToPlay)){
						name = "";
					}else{
						name = mPathToPlay.substring(mPathToPlay.lastIndexOf("/") + 1);
						int i = name.lastIndexOf(".");
						if (i >= 0) {
							name = name.substring(0, i);
						}
					}

				}
			}else{
				// Every other list returns the track name, or "" when there is no current file.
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
		// Any int is accepted without checking, saved to preferences, and true is returned.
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
		// -1 when no player is ready. Exceptions from a player are swallowed and also give -1.
		long retv = -1;
		try {
			if (mPlayModel == PLAY_MODEL_ONLINE && mStreamPlayer != null) {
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
		// Online returns the stream's download progress. A local file played from an online list,
		// or a favourites file of music type 2, counts as fully downloaded by returning its
		// duration; otherwise the result is 0.
		if (mPlayModel == PLAY_MODEL_ONLINE) {
			if (mStreamPlayer != null) {
				return mStreamPlayer.downloadProgress();
			}
		} else if (mPlayModel == PLAY_MODEL_LOCAL) {
		    if (mPlayListType == PLAYLIST_TYPE_ONLINE) {
		        return duration();
            } else if (mPlayListType == PLAYLIST_TYPE_MYFAV) {
				if (null != mBaiduMp3MusicFile && mBaiduMp3MusicFile.mMusicType == 2) {
					return duration();
				}
            }
        }
		return 0;
	}


	public long duration() {
		long retv = -1;

		// Online duration comes from the stream player, local duration from mPlayer, and -1 when
		// it is not ready.
		if (mPlayModel == PLAY_MODEL_ONLINE && mStreamPlayer != null) {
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
					// For lossless local files with a database id and no stored duration, the
					// first positive duration read is written back to the file object and the
					// database.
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

    	// Online: a positive result marks the state PLAY and announces it.
    	if (mPlayModel == PLAY_MODEL_ONLINE && mStreamPlayer != null) {
			retv = mStreamPlayer.seek(pos);
			if (retv > 0) {
				mPlayingState = PLAYING_STATE_PLAY;
				notifyChange("com.ixderex.mp3.playing_state_changed");
			}

    	} else if (mPlayer.isInitialized()) {
			// Local: clamps to 0 through the duration. For example, -500 becomes 0, and 300000 on
			// a 240000 track becomes 240000.
			if (pos < 0) {
				pos = 0;
			}
			if (pos > mPlayer.duration()) {
				pos = mPlayer.duration();
			}
			// When the player is not playing, the state is set to PLAY before the seek.
			if(!mPlayer.isPlaying()) {
				mPlayingState = PLAYING_STATE_PLAY;
				notifyChange("com.ixderex.mp3.playing_state_changed");
			}

			retv = mPlayer.seek(pos);
        }
    	return retv;
    }

	public boolean setNormalMode() {
		synchronized(this) {
			// Leaving shuffle clears the history. The mode is rewritten when it changes or the
			// queue is empty, and true is always returned; the other three setters follow the same
			// rule.
			if (mPlayMode != PLAY_MODE_NORMAL || mPlayListLen <= 0) {
				if (mPlayMode == PLAY_MODE_SHUFFLE) {
					mHistory.clear();
				}

				mPlayMode = PLAY_MODE_NORMAL;
				setPlayMode(mPlayMode);
			}
			return true;
		}
	}

	boolean setRepeatOneMode() {
		synchronized(this) {
			if (mPlayMode != PLAY_MODE_REPEAT_ONE || mPlayListLen <= 0) {
				if (mPlayMode == PLAY_MODE_SHUFFLE) {
					mHistory.clear();
				}

				mPlayMode = PLAY_MODE_REPEAT_ONE;
				setPlayMode(mPlayMode);
			}
			return true;
		}
	}

	boolean setRepeatAllMode() {
		synchronized(this) {
			if (mPlayMode != PLAY_MODE_REPEAT_ALL || mPlayListLen <= 0) {
				if (mPlayMode == PLAY_MODE_SHUFFLE) {
					mHistory.clear();
				}

				mPlayMode = PLAY_MODE_REPEAT_ALL;
				setPlayMode(mPlayMode);
			}
			return true;
		}
	}

	boolean setShuffleMode() {
		synchronized(this) {
			// Entering shuffle keeps the existing history, so tracks already played are still
			// avoided.
			if (mPlayMode != PLAY_MODE_SHUFFLE || mPlayListLen <= 0) {
				mPlayMode = PLAY_MODE_SHUFFLE;
				setPlayMode(mPlayMode);
			}
			return true;
		}
	}

	public boolean isPlaying() {
		// Reads the service's own state rather than the players, so it turns true as soon as
		// informPlaying runs, even while a stream is still fetching.
		return (mPlayingState == PLAYING_STATE_PLAY);
	}

	public boolean isIdle() {
		return (mPlayingState == PLAYING_STATE_IDLE);
	}

    /**
     * 把歌曲插入到播放列表中
     * 
     * @param list
     * @param position insertion point; a negative value clears the list first
     */
    public void addToPlayList(long[] list, int position) {
        // Inserts at the position, shifting the tail right; a negative position replaces the
        // queue, and a position past the end appends. For example, queue [1,2,3] with list [8,9]
        // at position 1 gives [1,8,9,2,3].
        Log.e("musicplay srvices", "add to playlist");

        if (list != null) {
            Log.e("musicplayservice", "the list len:" + list.length + " position:" + position);
        }

        int addlen = list.length;
        // Resetting the length only rebuilds the content; the callers set mPlayPos themselves
        // afterwards.
        if (position < 0) {
            mPlayListLen = 0;
            position = 0;
        }
        // Capacity has to cover the old length plus the new entries before any shifting.
        ensurePlayListCapacity(mPlayListLen + addlen);
        if (position > mPlayListLen) {
            position = mPlayListLen;
        }

        // move part of list after insertion point
        int tailsize = mPlayListLen - position;
        // The tail is moved from its last element backwards, so no entry is overwritten before it
        // has been copied.
        for (int i = tailsize; i > 0; i--) {
            mPlayList[position + addlen + i - 1] = mPlayList[position + i - 1];
        }

        // copy list into playlist
        for (int i = 0; i < addlen; i++) {
            mPlayList[position + i] = list[i];
        }
        mPlayListLen += addlen;
        Log.e("musicplayservice", " mplaylistlen:" + mPlayListLen);

    }

    private void ensurePlayListCapacity(int size) {
        // Grows to twice the requested size and copies the old entries. For example, needing 5
        // with capacity 4 allocates 10, so later inserts seldom reallocate.
        if (mPlayList == null || size > mPlayList.length) {
            // reallocate at 2x requested size so we don't need to grow and copy
            // the array for every
            // insert
            long[] newlist = new long[size * 2];
            // Copies the whole old array, including slots past mPlayListLen.
            int len = mPlayList != null ? mPlayList.length : mPlayListLen;
            for (int i = 0; i < len; i++) {
                newlist[i] = mPlayList[i];
            }
            mPlayList = newlist;
        }
        // FIXME: shrink the array when the needed size is much smaller
        // than the allocated size
    }

    /**
     * Notify the change-receivers that something has changed.
     */
    public void notifyChange(String what) {
        // Every broadcast carries the current id, artist and name, and the same action goes to all
        // three widget providers.
        Intent i = new Intent(what);
        i.putExtra("notify_id", Long.valueOf(getAudioId()));
        i.putExtra("notify_artistname", getArtistName());
        i.putExtra("notify_audioname", getAudioName());
        sendBroadcast(i);
        mAppWidgetProvider.notifyChange(this, what);
        mAppWidget4to2Provider.notifyChange(this, what);
        mAppWidget4to1Provider.notifyChange(this, what);
    }

    /**
     * Removes the tracks with the given ids from the play list. If the currently playing
     * track is removed, playback moves on to another track of the list.
     * 
     * @param ids The ids of the tracks to delete
     * @param playlistType The type of play list the ids belong to
     * @return the number of tracks deleted
     */
    public int removeAudios(long ids[], int playlistType) {
        int numremoved = 0;
        synchronized (this) {
            mLogger.d("++removeAudios,ids:" + Arrays.toString(ids) + ",playlistType:"
                    + playlistType + ",curPlayList:" + mPlayListType);
            if (ids != null && ids.length != 0 && mPlayListLen > 0) {
                // Type 0 needs a local queue and type 2 a favourites queue; other types are
                // accepted whatever the current queue is.
                if (!(playlistType == 0 && mPlayListType != PLAYLIST_TYPE_LOCAL)
                        && !(playlistType == 2 && mPlayListType != PLAYLIST_TYPE_MYFAV)) {
                    // A single id uses removeAudio, which removes only its first occurrence.
                    if (ids.length == 1) {
                        // just one track, do the performance-cheaper/simpler
                        // method
                        return removeAudio(ids[0]);
                    }
                    // remove tracks from selection
                    mLogger.d("++removeAudio:ids:" + Arrays.toString(ids));
                    mLogger.d("+++before,mPlayPos:" + mPlayPos + ",len:" + mPlayListLen
                            + ",playList:" + Arrays.toString(mPlayList));
                    if (mUrlsList != null) {
                        mLogger.d("+++before,urlList:" + Arrays.toString(mUrlsList));
                    }
                    long[] newList = new long[mPlayList.length];
                    String[] urlList = new String[mPlayList.length];
                    int[] posList = new int[mPlayList.length];
                    // seekId follows the entry that should keep playing: the current id or, once
                    // that id is removed, the next surviving entry after it. For example, queue
                    // [4,5,6,7] playing 5, removing 5 and 6, keeps 7 at position 1.
                    long seekId = mPlayList[mPlayPos];
                    long oldId = seekId, temId;
                    int pos = 0;
                    boolean find = false;
                    for (int i = 0; i < mPlayListLen; i++) {
                        temId = mPlayList[i];
                        find = false;
                        if (seekId == -1) {
                            seekId = temId;
                        }
                        for (int j = 0; j < ids.length; j++) {
                            if (temId == ids[j]) {
                                find = true;
                                numremoved++;
                                // 如果删除了当前播放的歌曲，则重定位起始位置，以便完成删除之后的更换歌曲操作
                                if (temId == seekId) {
                                    seekId = -1;
                                }
                                break;
                            }
                        }
                        if (!find) {
                            posList[pos] = i;
                            pos++;
                        }
                    }
                    mPlayListLen = pos;
                    // If no entry after the current one survived, the position falls back to 0.
                    if (seekId == -1) {
                        mPlayPos = 0;
                    }
                    for (int i = 0; i < mPlayListLen; i++) {
                        int temPos = posList[i];
                        newList[i] = mPlayList[temPos];
                        if (seekId == newList[i]) {
                            mPlayPos = i;
                        }
                        if (mUrlsList != null && mUrlsList.length == mPlayList.length) {
                            urlList[i] = mUrlsList[i];
                        }
                    }
                    mPlayList = newList;
                    mLogger.d("+++after,mPlayPos:" + mPlayPos + ",len:" + mPlayListLen
                            + ",playList:" + Arrays.toString(mPlayList));
                    if (mUrlsList != null) {
                        mLogger.d("+++after,urlList:" + Arrays.toString(mUrlsList));
                    }
                    // A changed seekId means the current track was removed, so the chosen track is
                    // opened, and it plays only if playback was on.
                    if (seekId != oldId) {
                        mLogger.d("++shoud play other one !!!");
                        // An emptied queue stops everything and leaves no current position.
                        if (mPlayListLen == 0) {
                            stop(true);
                            mPlayPos = -1;
                        } else {
                            if (mPlayPos >= mPlayListLen) {
                                mPlayPos = 0;
                            }
                            boolean wasPlaying = isPlaying();
                            stop(false);
                            openCurrent();
                            if (wasPlaying) {
                                play();
                            }

                            notifyChange("com.ixderex.mp3.playinfo_changed");
                        }
                    }
                    // The queue-changed broadcast goes out only when something was actually
                    // removed.
                    if (numremoved > 0) {
                        notifyChange("com.ixderex.mp3.playlist_queue_changed");
                    }
                    return numremoved;
                }
            }
            return numremoved;
        }
    }

    public int removeAudio(long id) {
        int numremoved = 0;
        synchronized (this) {
            // Only the first matching entry is removed.
            for (int i = 0; i < mPlayListLen; i++) {
                if (mPlayList[i] == id) {
                    numremoved = removeAudiosInternal(i, i);
                    break;
                }
            }
        }
        if (numremoved > 0) {
            notifyChange("com.ixderex.mp3.playlist_queue_changed");
        }
        return numremoved;
    }

    public int removeAudioArray(int first, int last, int playlistType) {
        boolean changedMeta = false;
        // Removing exactly the current entry changes what is playing, so the info broadcast is
        // needed.
        if (first == last && first == mPlayPos) {
            changedMeta = true;
        }

        int numremoved = removeAudiosInternal(first, last);

        if (numremoved > 0) {
            if (changedMeta) {
                notifyChange("com.ixderex.mp3.playinfo_changed");
            }
            // A last of Integer.MAX_VALUE, which the internal method clamps to the end of the
            // list, also sends a state broadcast.
            if (last == Integer.MAX_VALUE) {
                notifyChange("com.ixderex.mp3.playing_state_changed");
            }
        }
        return numremoved;
    }

    /**
     * Removes the range of tracks specified from the play list. If the currently playing
     * track is not deleted, the play position will be updated to point to it. Otherwise it will
     * point to the track after the last one deleted.
     * 
     * @param first The first track to delete
     * @param last The last track to delete
     * @return the number of tracks deleted
     */
    private int removeAudiosInternal(int first, int last) {

        synchronized (this) {
            // Reversed bounds remove nothing; out-of-range bounds are clamped to the queue.
            if (last < first)
                return 0;
            if (first < 0)
                first = 0;
            if (last >= mPlayListLen)
                last = mPlayListLen - 1;

            boolean gotonext = false;
            // For example, with 6 entries at position 4, removing 1 to 2 shifts the position to 2.
            // Removing 3 to 5 puts it at 3, which is past the new end and wraps to 0 before the
            // track opens.
            if (first <= mPlayPos && mPlayPos <= last) {
                mPlayPos = first;
                gotonext = true;
            } else if (mPlayPos > last) {
                mPlayPos -= last - first + 1;
            }
            // Entries after the removed range slide left to close the gap.
            int num = mPlayListLen - last - 1;
            for (int i = 0; i < num; i++) {
                mPlayList[first + i] = mPlayList[last + 1 + i];
            }
            mPlayListLen -= last - first + 1;

            if (gotonext) {
                // Removing every entry stops playback and clears the current file and position.
                if (mPlayListLen == 0) {
                    stop(true);
                    mBaiduMp3MusicFile = null;
                    mPlayPos = -1;
                } else {
                    if (mPlayPos >= mPlayListLen) {
                        mPlayPos = 0;
                    }
                    // The next track plays only if playback was on before the removal.
                    boolean wasPlaying = isPlaying();
                    stop(false);
                    openCurrent();
                    if (wasPlaying) {
                        play();
                    }
                }
            }

            // The count is taken after clamping, so it is the number of entries actually removed.
            return last - first + 1;
        }
    }

    public void cacheFlowImagesFromOutside(long audioId) {
        // A request for the id already being fetched, or for a non-positive id, is skipped.
        if (audioId != mCurImageGetterId && audioId > 0) {
            cacheFlowImages();
        }
    }

    public void cacheFlowImages() {
        // The id is recorded before the checks, so a skipped request still blocks a repeat from
        // outside.
        mCurImageGetterId = getAudioId();
        // One-shot playback never fetches images, and a negative audio id has nothing to fetch
        // for.
        if (mPlayListType == PLAYLIST_TYPE_ONESHOT) {
            mLogger.d("+++cacheFlowImages,PLAYLIST_TYPE_ONESHOT");
            if (mPlayModel == PLAY_MODEL_LOCAL
                    && !StringUtils.isEmpty(mBaiduMp3MusicFile.mImagePath)) {
                return;
            }
            // 单次播放时不获取图片
            return;
        } else if (getAudioId() < 0) {
            return;
        }
        mLogger.d("++++cacheFlowImages()!!");
        // An image already found on disk makes the fetch unnecessary.
        String temp = getImagePath();
        if (!StringUtils.isEmpty(temp)) {
            // 已经获取到了图片，不需要重新获取
            return;
        }
        // Online, search, favourites and radio requests are marked online, so the getter knows the
        // file is not in the local library.
        boolean isOnlineMusic = false;
        if (mPlayListType == PLAYLIST_TYPE_ONLINE || mPlayListType == PLAYLIST_TYPE_SEARCH
                || mPlayListType == PLAYLIST_TYPE_MYFAV || mPlayListType == PLAYLIST_TYPE_RADIO) {
            isOnlineMusic = true;
        }
        boolean autoDownloadImage = mPreferencesController.getDownLoadImage();
        mImageGetter.startImageGetter(mBaiduMp3MusicFile, mImageGetCb, isOnlineMusic,
                autoDownloadImage);
    }

    public String getImagePath() {
        String temp = "";
        // Lookup order: album image by artist and album, then by artist and title, then the
        // download image folder, then the online cache folder. Only when none exists does it fall
        // back to the file's own image path or the per-id cache.
        if (mBaiduMp3MusicFile != null) {
            String artist1 = mBaiduMp3MusicFile.mArtistName;
            String ablum1 = mBaiduMp3MusicFile.mAlbumName;
            String audioname = mBaiduMp3MusicFile.mTrackName;
            String findAlbum1 = LocalController.buildAlbumImageName(artist1, ablum1);
            String imagePath = LocalController.getAlbumImagePath(findAlbum1);
            // An empty result from the album lookup moves on to the artist-and-title key; a null
            // result does not.
            if (imagePath != null && imagePath.length() == 0) {
                String findSong = LocalController.buildAlbumImageName(artist1, audioname);
                imagePath = LocalController.getAlbumImagePath(findSong);
            }
            if (imagePath != null && imagePath.length() != 0) {
                return imagePath;
            }
            LogUtil.i("ImageGetter", "getImagePath() 1..." + imagePath);
            // 找下载目录
            imagePath = MusicUtils.LOCAL_IMAGE_BASE_PATH
                    + ImageGetter.formatImageName(false, artist1, audioname);

            LogUtil.i("ImageGetter", "getImagePath() 2..." + imagePath);
            if (imagePath != null && new File(imagePath).exists()) {
                return imagePath;
            }
            // 找在线缓存目录
            imagePath = MusicUtils.ONLINE_IMAGE_BASE_PATH
                    + ImageGetter.formatImageName(true, artist1, audioname);
            LogUtil.i("ImageGetter", "getImagePath() 3..." + imagePath);
            if (imagePath != null && new File(imagePath).exists()) {
                return imagePath;
            }
        }

        // One-shot playback uses only the file's own image path, and only for a local file.
        if (mPlayListType == PLAYLIST_TYPE_ONESHOT) {
            if (mPlayModel == PLAY_MODEL_LOCAL) {
                if (mBaiduMp3MusicFile != null
                        && !StringUtils.isEmpty(mBaiduMp3MusicFile.mImagePath)) {
                    temp = mBaiduMp3MusicFile.mImagePath;
                }
            } else if (mPlayModel == PLAY_MODEL_STREAM) {
                temp = "";
            } else {
                mLogger.d("+++get image path from external app++");
                temp = "";
            }
        } else {
            if (mPlayListType == PLAYLIST_TYPE_RADIO) {
                if (mBaiduMp3MusicFile == null) {
                    return "";
                }
                // Radio without an image path of its own is looked up in the cache by the song's
                // database id rather than the channel id.
                if (StringUtils.isEmpty(mBaiduMp3MusicFile.mImagePath)) {
                    long curId = mBaiduMp3MusicFile.mIdInMusicInfo;
                    mLogger.d("+++getImagePath PLAYLIST_TYPE_RADIO,curId:" + curId);
                    if (mCacheImages != null) {
                        temp = mCacheImages.get(curId);
                    }
                    return temp;
                }
            }
            long id = getAudioId();
            if (id < 0) {
                temp = "";
            } else if (mBaiduMp3MusicFile == null) {
                temp = "";
            } else if (id == getAudioId() && !StringUtils.isEmpty(mBaiduMp3MusicFile.mImagePath)) {
                // The file's own image path wins when it is set.
                if (!StringUtils.isEmpty(mBaiduMp3MusicFile.mImagePath)) {
                    temp = mBaiduMp3MusicFile.mImagePath;
                }
            } else {
                long curId = getAudioId();
                mLogger.d("+++getImagePath,curId:" + curId);
                if (mCacheImages != null) {
                    // Otherwise the per-id cache is consulted, which may give null.
                    temp = mCacheImages.get(id);
                }
            }
        }
        return temp;
    }

    public int getLyricState() {
        int lyricState = -1;
        // Unmounted storage or no current file reports NODATA, whatever the stored state says.
        if (!mMediaMounted) {
            lyricState = STATE_LYRIC_NODATA;
        } else if (mBaiduMp3MusicFile == null) {
            lyricState = STATE_LYRIC_NODATA;
        } else {
            lyricState = mLyricState;
        }
        return lyricState;
    }

    public void searchLyric(long audioId) {
        // One-shot playback searches only for a local file that has no lyric path yet; otherwise
        // the lines are cleared and nothing starts.
        if (mPlayListType == PLAYLIST_TYPE_ONESHOT) {
            mLogger.d("+++isLyricReady,PLAYLIST_TYPE_ONESHOT");
            if (mPlayModel != PLAY_MODEL_LOCAL || mBaiduMp3MusicFile == null
                    || !StringUtils.isEmpty(mBaiduMp3MusicFile.mLyricPath)) {
                mSentences.clear();
                return;
            }
        }
        mLogger.d("++isLyricReady,audioId:" + audioId + ",lyric id:"
                + (mLyric != null ? mLyric.getAudioId() : -1));
        // Online-type lists mark the request as online for the getter.
        boolean isOnlineMusic = false;
        if (mPlayListType == PLAYLIST_TYPE_ONLINE || mPlayListType == PLAYLIST_TYPE_SEARCH
                || mPlayListType == PLAYLIST_TYPE_MYFAV || mPlayListType == PLAYLIST_TYPE_RADIO) {
            isOnlineMusic = true;
        }
        boolean autoDownloadLyric = mPreferencesController.getDownLoadLyric();
        // The audioId argument is only logged. The request uses the current file's database id,
        // which becomes mCurrentLyricId so that older results are ignored.
        mLyricGetter.releaseData();
        mCurrentLyricId = mBaiduMp3MusicFile.mIdInMusicInfo;
        mLyricGetter.startLyricGetter(mBaiduMp3MusicFile, mLyricGetCb, isOnlineMusic,
                autoDownloadLyric, false);
    }

    public String[] getLyricSentences() {
        // null unless a parsed lyric with at least one line is present.
        if (mLyric == null || !mLyric.isInitDone() || mSentences.size() == 0) {
            return null;
        }
        String[] sens = new String[mSentences.size()];
        for (int i = 0; i < mSentences.size(); i++) {
            sens[i] = mSentences.get(i).getContent();
        }
        return sens;
    }

    public long[] getFromTimes() {
        if (mLyric == null || !mLyric.isInitDone() || mSentences.size() == 0) {
            return null;
        }
        // The lyric's offset is added to each time. For example, a start of 12000 with an offset
        // of -500 gives 11500; the end times use the same rule.
        int offset = mLyric.getOffset();
        long[] froms = new long[mSentences.size()];
        for (int i = 0; i < mSentences.size(); i++) {
            froms[i] = mSentences.get(i).getFromTime() + offset;
        }
        return froms;
    }

    public long[] getToTimes() {
        if (mLyric == null || !mLyric.isInitDone() || mSentences.size() == 0) {
            return null;
        }
        int offset = mLyric.getOffset();
        long[] tos = new long[mSentences.size()];
        for (int i = 0; i < mSentences.size(); i++) {
            tos[i] = mSentences.get(i).getToTime() + offset;
        }
        return tos;
    }

    private String getLyricPath(long id) {
        String temp = "";
        // One-shot playback returns the file's own lyric path for local files and "" for streams.
        if (mPlayListType == PLAYLIST_TYPE_ONESHOT) {
            if (mPlayModel == PLAY_MODEL_LOCAL) {
                if (mBaiduMp3MusicFile != null
                        && !StringUtils.isEmpty(mBaiduMp3MusicFile.mLyricPath)) {
                    return mBaiduMp3MusicFile.mLyricPath;
                }
            } else if (mPlayModel == PLAY_MODEL_STREAM) {
                return "";
            }
            mLogger.d("+++get image path from external app++");
            temp = "";
        } else if (id != getAudioId()) {
            // An id other than the current audio id gives "", so clients cannot read a path that
            // belongs to another track.
            mLogger.d("+++getLyricPath error,id:" + id);
            temp = "";
        } else if (mBaiduMp3MusicFile == null) {
            mLogger.d("+++getLyricPath no mp3 music ");
            temp = "";
        } else {
            if (mBaiduMp3MusicFile != null && !StringUtils.isEmpty(mBaiduMp3MusicFile.mLyricPath)) {
                temp = mBaiduMp3MusicFile.mLyricPath;
            }
        }
        return temp;
    }

    public int getFaveriteState() {
        // Local lists cannot be favourited. The other cases query isMyfav, which hits the database
        // on every call.
        if (mPlayListType == PLAYLIST_TYPE_LOCAL) {
            return 0; // 不能收藏
        } else if (isMyfav()) {
            return 3; // 已经收藏
        }
        return 2; // 可以收藏
    }

    public boolean isPlayRadio() {
        return mPlayListType == PLAYLIST_TYPE_RADIO;
    }

    public boolean isPlayLocal() {
        // Only type 0 counts as local. A one-shot URL (type 4) is non-local, so next and the
        // network checks treat it as online.
        return mPlayListType == PLAYLIST_TYPE_LOCAL;
    }

    /**
     * 判断该歌曲是否已经收藏
     * 
     * @return
     */
    public boolean isMyfav() {
        try {
            BaiduMp3MusicFile bmmf = mBaiduMp3MusicFile;
            if (bmmf == null) {
                return false;
            }
            boolean ret = false;
            // The online song id is written straight into the where string, matching how addMyFav
            // stores it.
            String where = "data=" + bmmf.mId_1;
            String[] cols = new String[] {
                "_id"
            };
            Cursor cursor = getContentResolver().query(TingMp3DB.FavDataColumns.getFavDataUri(),
                    cols, where, null, null);
            // Any matching row counts; the cursor is closed on both paths.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                ret = true;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getDownloadState() {
        int ret = 1; // 正常状态
        // Local, radio, unmounted storage, no current file, or song copy type "3" all give 0.
        if (!mMediaMounted || mPlayListType == PLAYLIST_TYPE_LOCAL
                || mPlayListType == PLAYLIST_TYPE_RADIO) {
            return 0;
        }
        if (mBaiduMp3MusicFile == null)
            return 0;
        if ("3".equals(mBaiduMp3MusicFile.mSongCopyType))
            return 0;

        // Looks in the download folder (3), then the music folder (5), then the download record:
        // an error gives 4, in progress 2, otherwise 3. No record gives 1.
        String findSong = LocalController.buildFindPath(mBaiduMp3MusicFile.mArtistName,
                mBaiduMp3MusicFile.mAlbumName, mBaiduMp3MusicFile.mTrackName,
                mBaiduMp3MusicFile.mFileExt);
        String localPath = LocalController.getDownloadSongPath(findSong);
        if (!StringUtils.isEmpty(localPath)) {
            ret = 3;
        } else if (!StringUtils.isEmpty(LocalController.getMusicSongPath(findSong))) {
            ret = 5;
        } else {
            long songId = mBaiduMp3MusicFile.mId_1;
            DownloadInfo di = DownloadController.getDownloadInfo(songId);
            if (di == null) {
                ret = 1; // 正常状态，没有该歌曲的下载信息
            } else {
                if (DownloadHelper.isStatusError(di.mStatus)) {
                    ret = 4; // error
                } else if (DownloadHelper.isStatusInformational(di.mStatus)) {
                    ret = 2; // downloading
                } else {
                    ret = 3; // success
                }
            }
        }

        return ret;
    }

    /**
     * 将当前歌曲加入下载列表
     */
    public void insertToDownloadList() {
        // The file is tagged with its source before the check, so the download record shows where
        // it came from.
        mBaiduMp3MusicFile.mFrom = mOnlineSongFrom;

        if (preDownloadCheck()) {
            mDownloadController.insertToDownloadList(mBaiduMp3MusicFile);
            notifyChange("com.ixderex.mp3.refresh_download");
        }
    }

    /**
     * 准备下载前检验
     * 
     * @return 是否可以下载
     */
    public boolean preDownloadCheck() {

        // Returns true only when the state is none of 2 to 5. A failed download is restarted but
        // still returns false, and the empty branch for a missing file also returns false.
        if (!mMediaMounted) {
            showToast("很抱歉，SDCARD卡不可用.");
        } else if (mPlayListType == PLAYLIST_TYPE_LOCAL) {
            showToast("已经是本地歌曲了...");
        } else if (mPlayListType == PLAYLIST_TYPE_RADIO) {
            showToast("很抱歉，此时不支持下载歌曲.");
        } else if (mBaiduMp3MusicFile == null) {
        } else {
            int state = getDownloadState();
            // With listen-and-save on, a copy in the music folder gets its own toast explaining
            // that no download is needed.
            if (mSp != null && mSp.getOnlineListenStrategy()
                    && state == 5) {
                ToastUtils.showLongToast(this, "边听边存模式，无需下载，自动缓存~");
                return false;
            } else {
                if (state == 3) {
                    showToast("歌曲已下载...");
                } else if (state == 5) {
                    showToast("已经是本地歌曲了...");
                } else if (state == 4) {
                    long songId = mBaiduMp3MusicFile.mId_1;
                    DownloadInfo di = DownloadController.getDownloadInfo(songId);
                    if (di != null) {
                        DownloadController.restartDownload(di.mId);
                        notifyChange("com.ixderex.mp3.refresh_download");
                    }
                } else if (state == 2) {
                    // do nothing
                } else {
                    return true;
                }
            }
        }
        return false;
    }
    
    public void addMyfavSong()
    {
    	// Adding needs an online song and a login; without a login the favourites login dialog is
    	// requested instead.
    	BaiduMp3MusicFile bmmf = mBaiduMp3MusicFile;
    	if(bmmf==null)
    		return;
        
        // playlist type 0 has no online song to add to favourites
        if(mPlayListType == PLAYLIST_TYPE_LOCAL){
        	showToastFav("当前歌曲不支持收藏...");
        	return;
        }
        
        HashMap<String,String> extras = new HashMap<String,String>();
        
        LoginHelper mLoginHelper = LoginHelper.getInstance(MusicPlayService.this);
        
        if (!mLoginHelper.isLoginSuccess()) {
            Intent intent = new Intent("com.ixderex.mp3.show_fav_login_dialog");
            sendBroadcast(intent);
        } else {
        	// The request carries the login credential, the token and the song id; the reply comes
        	// back to mUiDisplayHandler as message 6.
        	extras.put("bduss", mLoginHelper.getBduss());
            extras.put("token", mLoginHelper.getLoginToken());           
        	extras.put("song_id", Long.toString(bmmf.mId_1));
        	
        	// playlist type 5 is the personal radio
        	if(mIsPlayPersonRadio && mPlayListType == PLAYLIST_TYPE_RADIO){
        		 // On personal radio a favourite is also recorded as a radio action.
        		 mRadioActionsMap.put(bmmf.mId_1, PERSON_RADIO_FAV_ACTION);
        		 this.checkPersonRadioAction();        		 
        	}
        	
        	// request type: add to favourites
        	int dataType = 6;
        	OnlineDataScanner aysncHanlder = new OnlineDataScanner(this, mUiDisplayHandler, dataType, extras);
        	
            // The favourite action is logged before the request starts, and the reply handler
            // closes it.
            long id = mLogController.beginFavAction(bmmf);
            mLogController.beginFavConnect(id);
        	aysncHanlder.start();
        }
    }

    public void delMyfavSong() 
    {
    	// Removal follows the same checks as adding, but asks for the general login dialog and
    	// sends type 7.
    	BaiduMp3MusicFile bmmf = mBaiduMp3MusicFile;
    	if(bmmf==null)
    		return;
    	
        if(mPlayListType == PLAYLIST_TYPE_LOCAL){
        	showToastFav("当前歌曲不支持取消收藏...");
        	return;
        }
    	
        HashMap<String,String> extras = new HashMap<String,String>();
        
        LoginHelper mLoginHelper = LoginHelper.getInstance(MusicPlayService.this);
        
        if (!mLoginHelper.isLoginSuccess()) {
            Intent intent = new Intent("com.ixderex.mp3.show_login_dialog");
            sendBroadcast(intent);
        }else{

            extras.put("bduss", mLoginHelper.getBduss());
            extras.put("token", mLoginHelper.getLoginToken());           
            extras.put("song_id", Long.toString(bmmf.mId_1));
            
            // request type: remove from favourites
            int dataType = 7;
            OnlineDataScanner aysncHanlder = new OnlineDataScanner(this, mUiDisplayHandler, dataType, extras);
            aysncHanlder.start();
        }
    }
    
    @Override
    public void DownloadProgressChanged(int downloadId){
    }
    
    @Override
    public void DownloadDataChanged()
    {
    	// Download data changes are passed on to clients as a refresh broadcast.
    	mLogger.d("@@@###+++DownloadDataChanged,");
    	notifyChange("com.ixderex.mp3.refresh_download");
    }
    
    private void informBufferingBegin() {
		// Each begin needs its finish. A RemoteException stops the loop early, but finishBroadcast
		// still runs; the other two inform methods work the same way.
		int N = mCBacks.beginBroadcast();
		for (int i=0; i<N; i++) { 
			try {
				mCBacks.getBroadcastItem(i).onBufferingBegin();
			} catch(RemoteException e) { 
				mLogger.d("+++remote exception informBufferingBegin: "+e.toString());
				break;
			}
		}
		mCBacks.finishBroadcast();
	}
    
    private void informBufferingEnd() {
		int N = mCBacks.beginBroadcast();
		for (int i=0; i<N; i++) { 
			try {
				mCBacks.getBroadcastItem(i).onBufferingEnd();
			} catch(RemoteException e) { 
				mLogger.d("+++remote exception informBufferingEnd: "+e.toString());
				break;
			}
		}
		mCBacks.finishBroadcast();
	}
    
    private void informBufferingUpdate(int pos) {
		int N = mCBacks.beginBroadcast();
		for (int i=0; i<N; i++) { 
			try {
				mCBacks.getBroadcastItem(i).onBufferingUpdate(pos);
			} catch(RemoteException e) { 
				mLogger.d("+++remote exception informBufferingUpdate: "+e.toString());
				break;
			}
		}
		mCBacks.finishBroadcast();
	}
    
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Binding cancels the idle stop and marks the service in use.
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		mServiceInUse = true;
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) 
	{
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		mServiceInUse = true;
	}
		
	@Override
	public boolean onUnbind(Intent intent) 
	{
		// Keeps running while playing or waiting to resume after a call. An empty queue with no
		// track end pending stops at once; otherwise the idle check is armed for a minute.
		mServiceInUse = false;
		
		if(isPlaying() || mResumeAfterCall)
		{
			return true;
		}
		if (mPlayListLen <= 0 && !mMediaplayerHandler.hasMessages(AUDIO_ENDED))
		{
			stopSelf(mServiceStartId);
			isServiceCreate = false;
		} else {
			// stop later if nothing binds again in the meantime
			Message msg = mDelayedStopHandler.obtainMessage();
			mDelayedStopHandler.sendMessageDelayed(msg, 60000L);
		}
		// Returning true asks the system to call onRebind when a client binds again.
		return true;
	}
	
	private boolean isEmpty(String str)
	{
		// True for null or zero length; spaces count as content.
		if(null == str || str.length() == 0)
			return true;
		return false;
	}
	
	private void showToast(int resId)
	{
		// Every toast helper shows a long toast, including showToast.
		ToastUtils.showLongToast(this, resId);
	}
	
	private void showToast(String str)
	{
		ToastUtils.showLongToast(this, str);
	}
	
	private void showToastFav(int resId)
	{
		ToastUtils.showLongToast(this, resId);
	}
	
	private void showToastFav(String str)
	{
		ToastUtils.showLongToast(this, str);
	}
	
	private void showLongToast(String str)
	{
		ToastUtils.showLongToast(this, str);
	}
	
	private void showLongToast(int resId)
	{
		ToastUtils.showLongToast(this, resId);
	}
	
	public String getRealUrl() {
		synchronized(this) {
			return mBaiduMp3MusicFile==null?"":mBaiduMp3MusicFile.mRealUrl;
		}
	}
	
	public String getShowUrl() {
		synchronized (this) {
			// Returns "" instead of null, for both a missing file and a missing show link.
			return mBaiduMp3MusicFile == null ? "" : mBaiduMp3MusicFile.mShowUrl == null ? "" : mBaiduMp3MusicFile.mShowUrl;
		}
	}
	
	public int getSessionId() {
		return sessionID;
	}
	
	public void searchPicLyric(String songName, String artistName) {
		// Starts an image and a lyric search by name and artist, both marked as started by the
		// user.
		if (mImageGetter != null && mBaiduMp3MusicFile != null && mImageGetCb != null) { 
    		mImageGetter.startImageGetter(mBaiduMp3MusicFile.mIdInMusicInfo, songName, artistName, mImageGetCb, true);
		}
		if (mLyricGetter != null && mBaiduMp3MusicFile != null && mLyricGetCb != null) { 
    		mLyricGetter.startLyricGetter(mBaiduMp3MusicFile.mIdInMusicInfo, songName, artistName, mBaiduMp3MusicFile.mFrom, mLyricGetCb, true);
		}
		
		// The current id is stored so the lyric callback can tell whether a no-match toast still
		// belongs to the current track.
		if (null != mBaiduMp3MusicFile)
			mSearchId = mBaiduMp3MusicFile.mIdInMusicInfo;
		isUserSearch = true;
	}
	
	private class CheckLocalMusicTask extends AsyncTask<String, Void, Object>
    {
        LocalController localController = null;
      
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The running flag blocks another scan from the storage receiver until onPostExecute
            // clears it.
            isCheckLocalMusicTaskRuning = true;
            
            // Scan start and finish are broadcast with a fixed file URI as data.
            Intent scanfIntent = new Intent("com.ixderex.mp3.android.ACTION_SCAN_START");
            scanfIntent.setData(Uri.parse("file:///mnt/sdcard"));
            sendBroadcast(scanfIntent);
        }

        @Override
        protected void onPostExecute(Object result) 
        {
            super.onPostExecute(result);
            
            Intent scanfIntent = new Intent("com.ixderex.mp3.android.ACTION_SCAN_FINISH");
            scanfIntent.setData(Uri.parse("file:///mnt/sdcard"));
            sendBroadcast(scanfIntent);   
            
            mLogger.d("onPostExecute ACTION_SCAN_FINISH");
            
            isCheckLocalMusicTaskRuning = false;
        }
        
		@Override
		protected Object doInBackground(String... params) 
		{ 
			// Loads the local library on the background thread, after checking the storage
			// folders.
			localController = new LocalController(MusicPlayService.this);	
			mLogger.d("MusicPlayService+++CheckLocalMusicTask thread starting,");	
			mLogger.d("+++CheckLocalMusicTask thread starting,");	
			LocalController.checkSdcardFolder();
			localController.loadingLocalData();
			mLogger.d("+++loadingLocalData end");	
			
			return "";
		}

    }
	
	private class GetRealMusicTask extends AsyncTask<Long, Void, Object>
    {
		LocalController localController = null;
 
        @Override
        protected Object doInBackground(Long... params) { 

            // Fetches the song detail off the main thread; a null detail still reaches
            // onPostExecute.
            long songId = params[0];
    		OnlineDataController onlineController = new OnlineDataController(MusicPlayService.this);
    		SongDetail songDetail = onlineController.getSongDetail(songId);
    		
            return songDetail;
        }
        
        @Override
        protected void onPostExecute(Object result) 
        {
        	super.onPostExecute(result);
        	
        	// Only a task that was not cancelled delivers its result. Any older detail message
        	// still queued is removed first.
        	if(!this.isCancelled())
        	{
        		// hand the fetched song detail to the player handler
        		Message message = Message.obtain(mMediaplayerHandler, GET_SONGDETAILS);
                mMediaplayerHandler.removeMessages(GET_SONGDETAILS);
                message.obj = result;
                mMediaplayerHandler.sendMessage(message);
                notifyChange("com.baidu.mp3.music_downLoading");
        	}
        }
        
        @Override
        protected void onCancelled()
        {
             super.onCancelled();
        }
        
         @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) 
        {
            super.onProgressUpdate(values);
        }
        
    }
	
	public class MusicSensorListener implements SensorEventListener 
	{
		/**
		 * Shake-to-skip works only while playing and only when the auto_shake_music preference
		 * reads 0; its default is 1.
		 */
		private static final int SHAKE_THRESHOLD = 1500;
		private boolean doingNext = false;
		private boolean isCheckShake = true;
		long mLastShakeTime = 0;
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) 
		{
		}

		@Override
		public void onSensorChanged(SensorEvent event) 
		{
			if (isPlaying()) 
			{
				if (doingNext) 
				{
					// After a shake, detection pauses for 1 s.
					if(System.currentTimeMillis() - mLastShakeTime > 1000)
					{
						isCheckShake = true;
						doingNext = false;
					}
				}
				// The preference is checked only when mSp exists.
				if (mSp != null) 
				{
					if (MusicUtils.getIntPref(MusicPlayService.this, "auto_shake_music", 1) == 0) 
					{
						if (!shakeDone && isCheckShake) 
						{
							long curTime = System.currentTimeMillis();
							// Samples at most every 200 ms. The speed is the change in x+y+z per
							// ms times 10000; for example, a change of 40 over 250 ms gives 1600,
							// which is above the 1500 threshold.
							if ((curTime - lastUpdate) > 200) 
							{
								long diffTime = curTime - lastUpdate;
								lastUpdate = curTime;

								x = event.values[0];
								y = event.values[1];
								z = event.values[2];

								float speed = Math.abs(x + y + z - last_x
										- last_y - last_z)
										/ diffTime * 10000;
								float mspeedX = Math.abs(x - last_x)
										/ diffTime * 10000;
								float mspeedY = Math.abs(y - last_y)
										/ diffTime * 10000;
								float mspeedZ = Math.abs(z - last_z)
										/ diffTime * 10000;

								// The very first event is measured against zeros over a gap since
								// the epoch, so its speed is close to 0 and it does not trigger.
								if (speed > SHAKE_THRESHOLD) 
								{
									shakeDone = true;
									// A shake skips only when the list is local or a network is
									// available; otherwise it shows a toast.
									if(isPlayLocal() || NetworkHelpers.isNetworkAvailable(MusicPlayService.this))
									{
										next(true);
										doingNext = true;
										isCheckShake = false;
										mLastShakeTime = System.currentTimeMillis();
									}
									else
									{
										ToastUtils.showLongToast(MusicPlayService.this,"网络未能成功连接,在线功能无法使用");
									}
									// The log controller is recreated, and the shake is logged
									// only for a non-empty queue.
									mLogController = LogController.createInstance(MusicPlayService.this);
									if(mPlayListLen > 0)
										mLogController.pvListClicked("shakem");
									shakeDone = false;
								}

								// The last sample is updated only on sampled events, so each
								// difference spans at least 200 ms.
								last_x = x;
								last_y = y;
								last_z = z;
							}
						}
					}
				}
			}
		}

	}// end class MusicSensorListener


	private final class ServiceStub extends IMusicPlayService.Stub {
		/**
		 * The binder reaches the service through a weak reference, so it does not keep a destroyed
		 * service alive.
		 */
		WeakReference<MusicPlayService> mService;
		
		ServiceStub(MusicPlayService service){
			mService = new WeakReference<MusicPlayService>(service);
		}

		@Override
		public boolean isPlaying() throws RemoteException {

			return mService.get().isPlaying();
		}
		
		@Override
		public boolean isStopped() {
			return mService.get().isStopped();
		}

		@Override
		public long getSongId() {
			return mService.get().getSongId();
		}

		@Override
		public boolean isIdle() throws RemoteException {
			return mService.get().isIdle();
		}

		@Override
		public boolean isPaused() throws RemoteException {
			return mService.get().isPaused();
		}

		@Override
		public void play() {
			mService.get().play();
		}

		@Override
		public void pause() {
			mService.get().pause();
		}

		@Override
		public void stop() {
			mService.get().stop();
		}

		@Override
		public void openAll(long[] list, int position) {
			mService.get().openAll(list, position);
		}

		@Override
		public void openAllMyfav(long[] list, int position, String from) {
			mService.get().openAllMyfav(list, position, from);
		}
		@Override
		public void openRadio(long itemId, long mid1, String from) {
			mService.get().openRadio(itemId, mid1, from);
		}

		@Override
		public void openAllUrls(long[] list, int position, String from) {
			mService.get().openAllUrls(list, position, from);
		}
		
		@Override
		public void openSearch(long[] list, int position) {
			mService.get().openSearch(list, position);
		}

		@Override
		public String getPath() {
			return mService.get().getPath();
		}

		@Override
		public long[] getQueue() {
			return mService.get().getQueue();
		}

		@Override
		public int getQueuePosition() {
			return mService.get().getQueuePosition();
		}

		@Override
		public long getAudioId() {
			return mService.get().getAudioId();
		}

		@Override
		public String getAudioName() {
			return mService.get().getAudioName();
		}

		@Override
		public String getArtistName() {
			return mService.get().getArtistName();
		}

		@Override
		public String getAlbumName() {
			return mService.get().getAlbumName();
		}

		@Override
		public void next(boolean force) {
			mService.get().next(force);
		}
		
		@Override
		public void setPlayPos(int pos) {
			mService.get().setPlayPos(pos);
		}

		@Override
		public boolean isRecentlyPlaylist() {
			return mService.get().isRecentlyPlaylist();
		}

		@Override
		public void setRecentlyPlaylist(boolean isRecentlyPlaylist) {
			mService.get().setRecentlyPlaylist(isRecentlyPlaylist);

		}
		@Override
		public void prev() {
			mService.get().prev();
		}

		@Override
		public int getPlayMode() {
			return mService.get().getPlayMode();
		}

		@Override
		public void setPlayMode(int mode) {
			mService.get().setPlayMode(mode);			
		}

		@Override
		public long position() {
			return mService.get().position();
		}

		@Override
		public long duration() {
			return mService.get().duration();
		}
		
		@Override
		public long getDownloadProgress(){
			return mService.get().getDownloadProgress();
		}

		@Override
		public long seek(long whereto) {
			return mService.get().seek(whereto);
		}

		@Override
		public boolean setNormalMode() {
			return mService.get().setNormalMode();
		}
		@Override
		public boolean setRepeatOneMode() {
			return mService.get().setRepeatOneMode();
		}
		@Override
		public boolean setRepeatAllMode() {
			return mService.get().setRepeatAllMode();
		}

		@Override
		public boolean setShuffleMode() {
			return mService.get().setShuffleMode();
		}

		@Override
		public int removeAudioArray(int first, int last, int playListType) {
			return mService.get().removeAudioArray(first ,last, playListType);

		}

		@Override
		public int removeAudios(long[] list, int playListType) {
			
			return mService.get().removeAudios(list, playListType);

		}
		@Override
		public String getLyricPath(long songId)  {
			return mService.get().getLyricPath(songId);
		}
		
		@Override
		public String[] getLyricSentences() {
			return mService.get().getLyricSentences();
		}

		@Override
		public void addToPlayList(long[] list, int position) {
			mService.get().addToPlayList(list, position);

		}
		
		@Override
		public long[] getFromTimes() {
			return mService.get().getFromTimes();
		}

		@Override
		public long[] getToTimes() {
			return mService.get().getToTimes();
		}

		@Override
		public void openPos(int position) {
			mService.get().openPos(position);
		}
		
		@Override
		public boolean getServiceState() {
			// Only the static flag is read; the referenced service is not used.
			mService.get();
			return MusicPlayService.getServiceState();
		}

		@Override
		public void setServiceState(boolean b) {
			mService.get();
			MusicPlayService.setServiceState(b);
		}

		@Override
		public void addMyfavSong() throws RemoteException {
			mService.get().addMyfavSong();
		}

		@Override
		public String getImagePath() {
			return mService.get().getImagePath();
		}
		
		@Override
		public void cacheFlowImages() {
			mService.get().cacheFlowImages();
		}
		

		@Override
		public int getLyricState() throws RemoteException {
			
			return mService.get().getLyricState();
		}
		
		@Override
		public void searchLyric(long songId) throws RemoteException {
			mService.get().searchLyric(songId);		
		}
		
		@Override
		public void insertToDownloadList() throws RemoteException {
			mService.get().insertToDownloadList();	
		}
		
		@Override
		public int getDownloadState() throws RemoteException {
			return mService.get().getDownloadState();
		}
		
		@Override
		public int getFavriteState() throws RemoteException {
			return mService.get().getFaveriteState();
		}
		
		@Override
		public void delMyfavSong() throws RemoteException {
			mService.get().delMyfavSong();
		}
		
		@Override
		public void registerCallback(IMusicPlayCallback cb) {
			// Null callbacks are ignored; the list is static and shared by all stubs.
			if(null != cb)
				MusicPlayService.mCBacks.register(cb);
		}
		
		@Override
		public void unregisterCallback(IMusicPlayCallback cb) {
			if(null != cb){
				MusicPlayService.mCBacks.unregister(cb); 
			}
		}
		
		@Override
		public boolean isPlayRadio() throws RemoteException {
			return mService.get().isPlayRadio();
		}
		
		@Override
		public boolean isPlayLocal() throws RemoteException {
			return mService.get().isPlayLocal();
		}
		
		@Override
		public void openPath(String path) throws RemoteException {
			 mService.get().openPath(path);
		}
		
		@Override
		public int getSessionId() throws RemoteException {
			return mService.get().getSessionId();
		}
		
		@Override
		public void searchPicLyric(String songName, String artistName) throws RemoteException {
			mService.get().searchPicLyric(songName, artistName);
		}
		
		@Override
		public String getRealUrl() throws RemoteException {
			return mService.get().getRealUrl();
		}
		
		@Override
		public String getShowUrl() throws RemoteException {
			return mService.get().getShowUrl();
		}
		
		@Override
		public boolean isHighQuality() throws RemoteException {
			return mService.get().isHighQuality();
		}
		
		@Override
		public boolean preDownloadCheck() throws RemoteException {
			return mService.get().preDownloadCheck();
		}
		
		@Override
		public void notifyChange(String what) throws RemoteException
		{
			mService.get().notifyChange(what);
		}
	}
}
