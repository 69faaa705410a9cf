package com.ixderex.mp3.qianqian.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.activity.BaiduMp3AppWidgetProvider;
import com.ixderex.mp3.qianqian.android.activity.FlowAlertActivity;
import com.ixderex.mp3.qianqian.android.activity.WidgetProviderFourToOne;
import com.ixderex.mp3.qianqian.android.activity.WidgetProviderFourtoTwo;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongDetail;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadController;
import com.ixderex.mp3.qianqian.android.download.DownloadRunnable;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.object.Lyric;
import com.ixderex.mp3.qianqian.android.object.LyricSentence;
import com.ixderex.mp3.qianqian.android.utils.FlowRateManagement;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import java.util.ArrayList;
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

public class MusicPlayService extends Service implements DownloadController.DownloadProgressListener {
    private static final MyLogger mLogger = MyLogger.getLogger("MusicPlayService");
    
    public static int STATE_LYRIC_LOADING = 0;
    public static int STATE_LYRIC_NODATA = 1;
    public static int STATE_LYRIC_READY = 2;
    
    boolean isUserSearch;
    
    //logController
    LogController mLogController;
    
    //playlist
    ArrayList<BaiduMp3MusicFile> mNextRadioList;
    ArrayList<BaiduMp3MusicFile> mCurrentRadioList;
    String[] mSongCols = new String[]{"_id", "title", "title_key", "duration", "artist", "album", "_size", "data_from",
            "is_played", "album_image", "title_letter"};
    
    HashMap<Long, Integer> mRadioActionsMap = new HashMap<Long, Integer>();

    private boolean RADIOFAV = false;

    //widget实例
    private BaiduMp3AppWidgetProvider mAppWidgetProvider = BaiduMp3AppWidgetProvider.getInstance();
    private WidgetProviderFourtoTwo mAppWidget4to2Provider = WidgetProviderFourtoTwo.getInstance();
    private WidgetProviderFourToOne mAppWidget4to1Provider = WidgetProviderFourToOne.getInstance();
    
    private LocalPlayer mPlayer;
    private StreamPlayer mStreamPlayer;
    private String mPathToPlay;
    private String mBitRateType;
    protected boolean mIsHighQuality;
    private float z;
    
    //播放模式：0 离线歌曲播放、1 在线歌曲收听
    private int mPlayModel = 0;
    
    //当前播放列表类型，5 为电台
    private int mPlayListType = 0;
    
    //1 为单曲循环
    private int mPlayMode = 0;
    private int mPlayListLen = 0;
    private int mPlayPos = -1;
    //0:停止 1:播放 2:暂停
    private int mPlayingState = 0;
    
    private BaiduMp3MusicFile mBaiduMp3MusicFile;//当前音乐实例
    private PowerManager.WakeLock mWakeLock;
    
    //播放歌曲来源
    private String mOnlineSongFrom;
    
    private final int NETWORK_NULL = 0;
    private final int NETWORK_WIFI = 1;
    private final int NETWORK_MOBILE = 2;
    
    private int mNetworkType = NETWORK_NULL;
    
    private boolean mShowHint = true;
    private boolean mShowHint2 = true;
    
    private float 		last_x = 0;
	private float 		last_y = 0;
	private float 		last_z = 0;
    private long 		lastUpdate = 0;
    private boolean 	shakeDone = false;
    
    private boolean mOneShot = false;
    private final Shuffler mRand = new Shuffler();
    private Vector<Integer> mHistory = new Vector<Integer>();
    private int mOpenFailedCounter = 0;
    private final int MAX_FAIL_COUNT = 10;
    private boolean mQuietMode = false;
    
    private int mServiceStartId = -1;
    
    private float mCurrentVolume = 0.0f;
    
    private boolean mIsSupposedToBePlaying = false;
    
    boolean mServiceInUse = false;
    private boolean mMediaMounted = false;
    private BroadcastReceiver mUnmountReceiver = null;
    private long mCurImageGetterId = -1;
	private BroadcastReceiver mMediaButtonReceiver = new MediaButtonIntentReceiver();
	
	AlarmManager mAlarmManager;
	PendingIntent mAlarmPendingIntent;
	private PreferencesController mPreferencesController;
    
    private Sensor sensor = null;
    
    int sessionID = 0;
    
    private AudioManager mAudioManager = null;
    
    private DownloadRunnable.DownloadStatusListener mDownloadStatusListener = new DownloadRunnable.DownloadStatusListener() {
		
		@Override
		public void onStatusUpdate(BaiduMp3MusicFile file, int status) {
			notifyChange("com.ixderex.mp3.refresh_download");
		}
	};
	
	private long mCurrentLyricId;//当前歌词id
	private Lyric mLyric;//当前歌词内容
	private LocalPlayer.OnPreparedListener mLocalPreparedListener = new LocalPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(boolean isLossless) {
			mLogger.d("+++mPreparedlistener,ready to play");
            notifyChange("com.ixderex.mp3.stream_open_complete");//通知进度条更新
            play();
		}
	};
    
    private LocalPlayer.OnCompletionListener mLocalCompletionListener = new LocalPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(boolean isLossless) {
			notifyChange("com.ixderex.mp3.refresh_progressbar");
        	mWakeLock.acquire(30000);
        	mMediaplayerHandler.sendEmptyMessage(1);
        	mMediaplayerHandler.sendEmptyMessage(2);
		}
	};
	private LocalPlayer.OnErrorListener mLocalErrorListener = new LocalPlayer.OnErrorListener() {
		@Override
		public boolean onError(int what, int extra, boolean isLossless) {
			boolean handled = true;
			mLogger.d("+++onError ,what: "+what+","+extra);
			if(mPlayModel==1){
				mLogger.d("+++onError,PLAY_MODEL_ONLINE ,what: "+what+","+extra);
			}else{
				switch(what){
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					// the mediaplayer has lost the connection to the media server
					mMediaplayerHandler.sendMessageDelayed(
							mMediaplayerHandler.obtainMessage(3), 2000);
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
			mMediaplayerHandler.sendEmptyMessage(1);
			mMediaplayerHandler.sendEmptyMessage(2);
		}
	};
	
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
		    	Message msg = Message.obtain(mMediaplayerHandler,10);
				msg.arg1 = error;
				mMediaplayerHandler.removeMessages(10);
				mMediaplayerHandler.sendMessage(msg);
		    	break;
			}
		    case -6: {
		    	Message msg = Message.obtain(mMediaplayerHandler,10);
				msg.arg1 = error;
				mMediaplayerHandler.removeMessages(10);
				mMediaplayerHandler.sendMessage(msg);
		    	break;
			}
		    case -5: {
		    	Message msg = Message.obtain(mMediaplayerHandler,10);
				msg.arg1 = error;
				mMediaplayerHandler.removeMessages(10);
				mMediaplayerHandler.sendMessage(msg);
		    	break;
			}
		    case -1: {
		    	Message msg = Message.obtain(mMediaplayerHandler,10);
				msg.arg1 = error;
				mMediaplayerHandler.removeMessages(10);
				mMediaplayerHandler.sendMessage(msg);
		    	break;
			}
		    default:
		    	break;
		    }
			return true;
		}
	};
	int mRadioPage = 0;
    long mSearchId = 0;
    
    public MusicPlayService() {
    }
    
    private final IBinder mBinder = new ServiceStub(this);
    int notification_id = 2;
    private ContentObserver mMediaProviderObserver = new ContentObserver(new Handler()){
    	
    	@Override
    	public void onChange(boolean selfChange) {
    	}
    };
    
    HashMap<Long,Long> mPersonRadioFilterList = new HashMap<Long, Long>();
    
    boolean mIsPlayPersonRadio;
    
    long mChannelId = -1;
    long mPreChannelId = -1;
    long currentBmmfId = 0;
    

    private Runnable mSendLogRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				StringBuilder sb = new StringBuilder();
				StringBuilder titleSb = new StringBuilder();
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
				HttpClient httpClient = new DefaultHttpClient(httpParameters); 
				mLogger.d("send person radio url is "+ logUrl);
				final HttpGet httpGet = new HttpGet(url);
				HttpResponse result = httpClient.execute(httpGet);
				if (result.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					mLogger.i("GET: Bad Request!");
				} 
				mLogger.d("send person radio url is "+ logUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

    
    boolean isCheckLocalMusicTaskRuning = false;
    
    private static class Shuffler {
        private int mPrevious;
        private Random mRandom = new Random();
        public int nextInt(int interval) {
            int ret;
            do {
                ret = mRandom.nextInt(interval);
            } while (ret == mPrevious && interval > 1);
            mPrevious = ret;
            return ret;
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

    private Handler mMediaplayerHandler = new Handler() {
        float mCurrentVolume = 1.0f;
        
    	@Override
        public void handleMessage(Message msg) {
    		
        	switch (msg.what) {
                case 1: {// track ended
                    if (mOneShot) {
                    	mPlayingState = 2;
                    	notifyChange("com.ixderex.mp3.playing_state_changed");
                        notifyChange("com.ixderex.mp3.playlist_completed");
                    } else if(mPlayListType==5){
                    	next(true);//只有播放收音机时才只next
                    } else {
                        if (mPlayMode == 1) {
                            if (mStreamPlayer != null && mPlayModel == 1) {
                            	mStreamPlayer.repeatOnceReBegin();//重置最大次数
                            }
                            seek(0);
                            play();
                        } else {
                        	if (!mOneShot) {
                        		next(false);
                        	}
                        }
                    }    
                    break;
                }
                case 2:// release wakelock
                    mWakeLock.release();
                    break;
                case 3:// media server died
                	if(mPlayingState==1){
                		mLogger.d("+++handle message:MEDIA_SERVER_DIED,play next ");
                		next(true);
                	}else{
                		openCurrent();
                	}
                    break;
                case 4:// fade in
                	if(!isPlaying()){
                		mCurrentVolume = 0f;
                		mPlayer.setVolume(mCurrentVolume);
                		play();
                		mMediaplayerHandler.sendEmptyMessageDelayed(4,10);
                	}else{
                		mCurrentVolume += 0.01f;
                		if(mCurrentVolume<1.0f){
                			mMediaplayerHandler.sendEmptyMessageDelayed(4,10);
                		}else{
                			mCurrentVolume = 1.0f;
                		}
                		mPlayer.setVolume(mCurrentVolume);
                	}
                	break;
                case 6:{// lyric parse complete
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
                case 7:{// current image got
                	Bundle bundle = msg.getData();
                	String imagePath = bundle.getString("image_path");
                	long audioId = bundle.getLong("id");
                	mLogger.d("+++CUR_IMAGE_GET,imagePath:" + imagePath + ",audioId:" + audioId);
                	if(StringUtils.isEmpty(imagePath)
                			||audioId != getAudioId()||mPlayListType==4){
                		return;
                	}
                	mBaiduMp3MusicFile.mImagePath = imagePath;
                	notifyChange("com.ixderex.mp3.refresh_image");
                	break;
                }
                case 9:{// online song detail refreshed
                	// 刷新歌曲信息，后调用playlistinfo里的refreshbmmf函数
                	if(msg.obj == null)return;
                	SongDetail sd = (SongDetail)msg.obj;
                	mIsHighQuality = "1".equals(sd.mHaveHigh);
                	if("22452".equals(sd.mErrno)){
            			Intent intent = new Intent("com.ixderex.mp3.show_login_dialog");
            			sendBroadcast(intent);
            			return;
            		}else if("22463".equals(sd.mErrno)){
            			showToast("sorry~播放服务只在中国内地提供");
            			pause();
            			return;
            		}
                	String songid = Long.toString(mBaiduMp3MusicFile.mId_1);
                	if(sd != null && !StringUtils.isEmpty(sd.mSongId) && sd.mSongId.equals(songid)){
                		refreshBaiduMp3MusicFile(sd);
                		if(StringUtils.isEmpty(mBaiduMp3MusicFile.mRealUrl)){
                			showToast("歌曲链接不可用，播放下一首");
                			errorToNext();
                			return;
                		}
                		mPathToPlay = mBaiduMp3MusicFile.mRealUrl;
                		mStreamPlayer.stopStreamPlayer();
                		mBaiduMp3MusicFile.mFrom = mOnlineSongFrom;
                		mStreamPlayer.setIsAutoSave((isPlayRadio())?false:mPreferencesController.getOnlineListenStrategy());
                		mStreamPlayer.startStreamPlayer(
                				mBaiduMp3MusicFile,
                				mPathToPlay,
                				mBitRateType);
                		if(mIsPlayPersonRadio && mPlayListType == 5 && mPersonRadioFilterList != null && !mPersonRadioFilterList.containsKey(mBaiduMp3MusicFile.mId_1)){
                			mPersonRadioFilterList.put(mBaiduMp3MusicFile.mId_1, mBaiduMp3MusicFile.mId_1);
                			mLogger.d("mPersonRadioFilterList is >>> " + mBaiduMp3MusicFile.mId_1);
                		}
                		notifyChange("com.ixderex.mp3.playing_state_changed");
                	}else{
                		if(sd != null && !StringUtils.isEmpty(sd.mSongId)){
                			return;
                		}
                		showToast("歌曲链接不可用，播放下一首");
                    	errorToNext();
                	}
                	break;
                }
                case 10:{// online play error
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
                		if(isNetworkAvailable(MusicPlayService.this)){
                			showLongToast("网络请求无效，下载试听失败");
                		}
                		if (mPlayModel == 1) {
                			pause();
                		}
                		break;
                	}case -8:{
                		if(mPlayModel==1){
    						pause();
    					}
                		break;
                	}
                	}
                	break;
                }
                case 11:{// refresh widget
                	refreshWidget();
                	break;
                }
                case 105:
                	RADIOFAV = true;
                case 102:
                case 103:
                case 104:{// radio list loaded
                	ArrayList<BaiduMp3MusicFile> content = (ArrayList<BaiduMp3MusicFile>)msg.obj;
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
                	if(mPlayListLen == mPlayPos && mPlayListType == 5){
                		//已播放到列表末尾，直接播放新列表
                		if(content != null && content.size() > 0){
                			if(MyLogger.sIsRadioLoggerEnable)mLogger.d("+++play next radio list,size:"+content.size());
	        				if(mNextRadioList != null){
	        					mNextRadioList.clear();
	        				}
	        				if(mCurrentRadioList != null){
	        					mCurrentRadioList.clear();
	        				}
	                		openRadioList(content);
	                		mRadioPage++;
	                		if(currentBmmfId >= 50000){
	                			stop(false);
	                		}
	                	}else{
	                		if(MyLogger.sIsRadioLoggerEnable)mLogger.d("+++play next radio list,no data!!");
	                		if(mCurrentRadioList != null){
                    			mPlayListLen = 1;
                    		}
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
                	if(RADIOFAV)RADIOFAV = !RADIOFAV;
                		
                	break;
                }
                default:
                	break;
            }
        }
    };

    private Handler mDelayedStopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Check again to make sure nothing is playing right now
            if (isPlaying() || mResumeAfterCall || mServiceInUse
                    || mMediaplayerHandler.hasMessages(1)) {
                return;
            }
            stopSelf(mServiceStartId);
        }
    };
    
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener(){

    	@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if ( state == TelephonyManager.CALL_STATE_RINGING ) {
				AudioManager am =  (AudioManager) MusicPlayService.this.getSystemService(Context.AUDIO_SERVICE);
				int ringvolume = am.getStreamVolume(AudioManager.STREAM_RING);
				if (ringvolume > 0) {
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

	private BroadcastReceiver mCommandIntentReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String cmd = intent.getStringExtra("command");
			mLogger.d("+++Receiver,action:" + action+",cmd:"+cmd);
			if("com.baidu.mp3.serviceaction.updatewidgetview".equals(action)){
				notifyChange("com.ixderex.mp3.playinfo_changed");
			}else if("com.baidu.mp3.serviceaction.stopmusic".equals(action)){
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
	private BroadcastReceiver mAppIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				refreshNetworkType();
				if(!NetworkHelpers.isNetworkAvailable(MusicPlayService.this) && !isPlayLocal() && 
						isPlaying() && !mStreamPlayer.isBufferComplete()){
					pause();
					showLongToast("网络未能成功连接,在线功能无法使用");
					
				}
				if(mPlayModel==1 && mStreamPlayer!=null){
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
				if(mPlayingState==1 && state==0){
					pause();
				}
			}else if(action.equals("voice_search_start")){
				if(isPlaying()){
					if(mPlayModel == 1){
						mCurrentVolume = 0.1f;
						mStreamPlayer.setVolume(mCurrentVolume);
					}else{
						mCurrentVolume = 0.1f;
						mPlayer.setVolume(mCurrentVolume);
					}
				}
			}else if(action.equals("voice_search_stop")){
				if(mCurrentVolume == 0.1f){
					if(mPlayModel == 1){
						mCurrentVolume = 1.0f;
						mStreamPlayer.setVolume(mCurrentVolume);
					}else{
						mCurrentVolume = 1.0f;
						mPlayer.setVolume(mCurrentVolume);
					}
				}
			}else if(Intent.ACTION_DATE_CHANGED.equals(action)){
				FlowRateManagement.refreshMonthDay();
			}else if(FlowRateManagement.ACTION_UP_TRAFFIC_LIMIT.equals(action)){
				Intent intent2 = new Intent(MusicPlayService.this, FlowAlertActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				mLogger.i("Alert Flow Intent sent. Intent.FLAG_ACTIVITY_NEW_TASK");
				startActivity(intent2);
			}
		}
	};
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
    		if ("com.baidu.mp3.autoclose.alarm".equals(action)) {
    			if (isPlaying()) {
    				pause();
				}
    			mPreferencesController.setAutoClosetime(0);
			}else if("com.baidu.mp3.autoclose.setting".equals(action)){
				String time = intent.getStringExtra("time");
				mLogger.d("time is >>> " + time);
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
					mAlarmManager.set(AlarmManager.RTC_WAKEUP, runTime, mAlarmPendingIntent);
				}
			}
    	}
    };
    
    private HashMap<Long, String> mCacheImages = new HashMap<Long, String>();
    
    private ImageGetter.CbImageGet mImageGetCb = new ImageGetter.CbImageGet() {
		@Override
		public void onImageGet(long audioId, String imagePath) {
			mCurImageGetterId = -1;
			getAudioId();
			if(mPlayModel == 0 ||
					mPlayListType == 5 ||
					audioId == getAudioId()){
				if(mPlayListType != 5 &&
						audioId != getAudioId())return;
				mLogger.d("+++onImageGet,audioId:"+audioId+" getAudioId()="+getAudioId()+",imagePath:"+imagePath);
				if(mPlayListType == 5){
					mBaiduMp3MusicFile.mImagePath = imagePath;
					notifyChange("com.ixderex.mp3.refresh_image");
				}else{
					mBaiduMp3MusicFile.mImagePath = imagePath;
					notifyChange("com.ixderex.mp3.refresh_image");
				}
			}
		}
	};
    
    private boolean mResumeAfterCall = false;
    private BaiduMp3MusicFile firstLocalMusic = null;
    
    private int mLyricState = STATE_LYRIC_LOADING;
    private ArrayList<LyricSentence> mSentences = new ArrayList<LyricSentence>();//当前歌词内容行
    
    //以下是用于支持歌词搜索结果获取回调
    private LyricGetter.CbLyricGet mLyricGetCb = new LyricGetter.CbLyricGet() {
		
		@Override
		public void onLyricGet(Lyric lyric) {
			if(lyric == null){
				if(isUserSearch){
        			isUserSearch = false;
        		}
				return;
			}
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
			if(mLyric.isInitDone()){
				mSentences.clear();
				for(int i=0; i<mLyric.getLines(); i++){
					mSentences.add(mLyric.getSentence(i));
				}
			}
    		// 有歌词
    		mLyricState = STATE_LYRIC_READY;
    		if(mBaiduMp3MusicFile != null ){
    			mBaiduMp3MusicFile.mLyricPath = lyricPath;
    			notifyChange("com.ixderex.mp3.refresh_lyric");
        	}
		}
	};
	
}
