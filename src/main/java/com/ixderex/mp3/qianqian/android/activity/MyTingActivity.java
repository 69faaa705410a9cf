/*
 * Runs a "my music" screen that shows one content view at a time inside a FrameLayout, chosen by
 * an integer level: the logged-out base screen, the homepage, and favourite songs, albums,
 * combined song/album lists, album song lists and custom song lists. Entry methods build a
 * LevelData and hand it to changeToLevel, which dispatches to a goto method. Most goto methods
 * build the view and park it in mPendingLevelData; showNextContentView later pushes the current
 * level onto mPreviousLevels and shows the pending one, and back navigation pops that stack and
 * reuses the stored view. onResume works out the login state, picks the base screen or the
 * homepage, and registers a receiver for playback, refresh and connectivity broadcasts. Background
 * OnlineDataScanner results come back through mCurrentHandler and update list counts, and the
 * bound music service answers play-state queries and playback requests from the views.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.account.AccountProxy;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.business.xml.type.TingUsrInfoData;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadController2;
import com.ixderex.mp3.qianqian.android.download.DownloadHighQualityStrategy;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements AnimationListener because startAnimation registers this activity on every animation
 * it starts; the start and end callbacks toggle mDisableBack.
 */
public class MyTingActivity extends Activity implements Animation.AnimationListener {
    public static final int PLAY = 0;
    public static final int PAUSE = 1;
    public static final int DOWNLOAD = 2;
    public static final int ADD_MYFAV = 3;
    public static final int CANCEL_MYFAV = 4;
    public static final int SHARE = 5;
    public static final int CANCEL = 6;
    /**
     * Request code shared by the login and the register flows of LoginActivity; onActivityResult
     * sends both to the homepage on RESULT_OK.
     */
    private static final int REQUEST_CODE_LOGIN = 1;
    public static final int FAV_SONG_TYPE = 0;
    public static final int FAV_ALBUM_TYPE = 1;

    private static final String REGISTER_PROTOCAL_1 = "http://www.baidu.com";
    private static final String REGISTER_PROTOCAL_2 = "http://www.google.com";
    
    /**
     * Message code used only as a throttle marker: actionIsEnable posts it with a delay and
     * refuses actions while it is still queued, and the handler removes it when it is delivered.
     */
    public static final int MESSAGE_DELAY = 100001;
    /**
     * Throttle window in milliseconds for MESSAGE_DELAY.
     */
    public static final int DELAY_TIME = 1000;
    
    private MyLogger mLogger = MyLogger.getLogger("MyTingActivity");
    private int mPreviousLevel = LEVEL_BASE;
    private int mCurrentLevel = LEVEL_BASE;

    /**
     * The "Future" pair (slide_right) animates a return to a view that already exists, through
     * changeToLevel and the goto methods; the "Past" pair (slide_left) animates moving forward in
     * showNextContentView.
     */
    private Animation mInAnimationFuture1;

    private Animation mOutAnimationFuture1;

    private Animation mInAnimationPast1;

    private Animation mOutAnimationPast1;

    /**
     * Constant switch: when false the four animations stay null and startAnimation skips every
     * call.
     */
    private final boolean USE_ANIMAION = true;

    private BaiduMp3MusicFile mCurrentBmmf;

    private BaiduMp3MusicFile mPreviousBmmf;
    
    /**
     * Back stack with the most recent level at the head: showNextContentView calls addFirst and
     * gotoPreviouLevel calls removeFirst. Each entry keeps its built view, so going back reuses
     * the same view and its loaded data.
     */
    LinkedList<LevelData> mPreviousLevels = new LinkedList<LevelData>();
    
    /**
     * Level whose view has been built but not yet shown. The goto methods set it,
     * showNextContentView consumes it, and gotoBack or resetLevel discard it; some goto methods
     * return early while a level of their own kind is pending.
     */
    LevelData mPendingLevelData = null;
    
    /**
     * Level currently on screen; null until onResume or a login result first picks a level.
     */
    LevelData mLevelData = null;

    /**
     * Holds at most one child, because every level switch calls removeAllViews before addView.
     */
    FrameLayout mContentContainer;

    /**
     * Connection passed to bindToService; it stores the service interface. Until it connects,
     * mService is null and the play-state queries return false or -1. A disconnect leaves mService
     * as it was.
     */
    private ServiceConnection mConnection1 = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder service) {
            mService = IMusicPlayService.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName classname) {
        }

    };

    /**
     * Connection that only logs its connect and disconnect events.
     */
    private ServiceConnection mConnection2 = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mLogger.d("+++onServiceConnected!!");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mLogger.d("+++onServiceDisconnected!!");
        }
    };
    
    /**
     * Token from bindToService, released in onDestroy through unbindFromService.
     */
    private MusicUtils.ServiceToken mToken;
    
    IMusicPlayService mService;

    /**
     * Created in onCreate and released in onDestroy; a RESULT_OK for request code 0 in
     * onActivityResult resumes its high-quality download.
     */
    private DownloadHighQualityStrategy mHighQualityStrategy;
    
    /** log controller */
    private LogController mLogController; 
    
    /**
     * Created while the activity is constructed on the main thread, so its handleMessage runs
     * there and may touch views. Code 1 carries a TingUsrInfoData from a scanner started with code
     * 1, code 14 carries a custom-list count in arg1, codes 6 and 7 are ignored, and MESSAGE_DELAY
     * only clears the throttle.
     */
    private Handler mCurrentHandler = new Handler(){
        public void handleMessage(Message msg) {
            mLogger.d("++handleMessage,msg:"+msg.what);
            if(msg.what == 6 || msg.what == 7){
                // custom list update results need no handling here
            }else if(msg.what == 1){
                TingUsrInfoData tuid = (TingUsrInfoData) msg.obj;
                if(tuid != null)
                    refreshFavList(tuid);
            }else if(msg.what == 14){
                int count = msg.arg1;
                // The count is stored even when it is -1, so gotoCustomSongListLevel later passes
                // -1 to setTotalCount if no real count has arrived yet.
                mCustomListNum = count;
                if(count != -1)
                    refreshCustomList(count);
            }else if(msg.what == MESSAGE_DELAY){
                removeMessages(MESSAGE_DELAY);
            }
        }
    };
    
    /**
     * Acts only when the custom song list is the current level and its view has the expected type;
     * otherwise the count is only kept in mCustomListNum. A refresh clears
     * mUserFavChangeForSongList, so later refresh_list broadcasts stop triggering scans until the
     * flag is set again.
     */
    private void refreshCustomList(int number){
        
        Log.e("111111", "custom list is " + number);
        if (mLevelData != null && mLevelData.mLevel == LEVEL_CUSTOM_SONG_LIST) {
            mIsRereshList = true;
            if (mLevelData.mContentView != null
                    && (mLevelData.mContentView instanceof MyTingCustomSongListView)) {
                MyTingCustomSongListView tempView = (MyTingCustomSongListView) mLevelData.mContentView;
                tempView.setTotalCount(number);
                tempView.updateData();
                OnlineDataController.mUserFavChangeForSongList = false;
            }
        }
    }
    
    /**
     * Picks the count field that matches the current level's view. Counts arrive as strings, and
     * Integer.parseInt throws NumberFormatException on the main thread for null or non-numeric
     * text.
     */
    private void refreshFavList(TingUsrInfoData tuid){
        if (mLevelData != null) {
            if (mLevelData.mLevel == LEVEL_FAV_SONG) {
                mIsRereshList = true;
                if (mLevelData.mContentView != null
                        && (mLevelData.mContentView instanceof MyTingSongListView)) {
                    MyTingSongListView tempView = (MyTingSongListView) mLevelData.mContentView;
                    tempView.setTotalCount(Integer.parseInt(tuid.mSongfavNum));
                    tempView.updateData();
                    OnlineDataController.mUserFavChangeForSongList = false;
                }
            } else if (mLevelData.mLevel == LEVEL_FAV_ALBUM) {
                mIsRereshList = true;
                if (mLevelData.mContentView != null
                        && (mLevelData.mContentView instanceof MyTingAlbumListView)) {
                    MyTingAlbumListView tempView = (MyTingAlbumListView) mLevelData.mContentView;
                    tempView.setTotalCount(Integer.parseInt(tuid.mAlbumFavNum));
                    tempView.updateData();
                    OnlineDataController.mUserFavChangeForSongList = false;
                }
            } else if (mLevelData.mLevel == LEVEL_FAV_SONG_ALBUM) {
                mIsRereshList = true;
                if (mLevelData.mContentView != null
                        && (mLevelData.mContentView instanceof MyTingSongAlbumListView)) {
                    MyTingSongAlbumListView tempView = (MyTingSongAlbumListView) mLevelData.mContentView;
                    tempView.setTotalCount(Integer.parseInt(tuid.mAlbumFavNum));
                    tempView.mSongCount = Integer.parseInt(tuid.mSongfavNum);
                    tempView.mAlbumCount = Integer.parseInt(tuid.mAlbumFavNum)
                            + Integer.parseInt(tuid.mDiyFavNum);
                    tempView.updateData();
                }
            }
            // Plain if rather than else-if, so the custom-list level is tested on its own and is
            // given the song favourite count.
            if (mLevelData.mLevel == LEVEL_CUSTOM_SONG_LIST) {
                mIsRereshList = true;
                if (mLevelData.mContentView != null
                        && (mLevelData.mContentView instanceof MyTingCustomSongListView)) {
                    MyTingCustomSongListView tempView = (MyTingCustomSongListView) mLevelData.mContentView;
                    tempView.setTotalCount(Integer.parseInt(tuid.mSongfavNum));
                    tempView.updateData();
                    OnlineDataController.mUserFavChangeForSongList = false;
                }
            }
        }
    }
    
    
    /**
     * Cached by refreshList from the service; -1 when there is no service or the remote call
     * fails.
     */
    private long mAudioId = -1;
    private boolean mIsPlaying = false;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts reach it only while the
     * activity is in the foreground.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A playback state or track change re-reads the service state and asks the current
            // view to redraw its rows.
            if (action.equals("com.ixderex.mp3.playing_state_changed") || action.equals("com.ixderex.mp3.playinfo_changed")) {
                refreshList();
            }else if("com.ixderex.mp3.refresh_list".equals(action)){
            	// Starts a network rescan only when the song-list change flag is set and a
            	// favourites level is showing; the result comes back as message 1 and goes to
            	// refreshFavList.
            	if(OnlineDataController.mUserFavChangeForSongList
            			&& (mLevelData.mLevel == LEVEL_FAV_SONG || mLevelData.mLevel == LEVEL_FAV_ALBUM
            					|| mLevelData.mLevel == LEVEL_FAV_SONG_ALBUM)){
            		HashMap<String, String> extras = new HashMap<String, String>();
                    extras.put("bduss", mLoginHelper.getBduss());
                    extras.put("token", mLoginHelper.getLoginToken());
                    new OnlineDataScanner(MyTingActivity.this,
                            mCurrentHandler, 1, extras).start();
            	}
            }else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                mLogger.i("CONNECTIVITY_ACTION detected in MyTingActivity.");
                
                // When the network comes back, the homepage loads data only if it has none yet,
                // and the combined song/album view just redraws; other levels are left alone.
                if (NetworkHelpers.isNetworkAvailable(MyTingActivity.this)) {
                    if (mLevelData != null) {
                        if (mLevelData.mLevel == LEVEL_HOMEPAGE) {
                            if (mLevelData.mContentView != null
                                    && mLevelData.mContentView instanceof MyTingHomePageView) {
                                MyTingHomePageView localView = (MyTingHomePageView) mLevelData.mContentView;
                                if(!localView.isGetData()){
                                    localView.updateData();
                                }
                            }
                        }else if(mLevelData.mLevel == LEVEL_FAV_SONG_ALBUM){
                            refreshList();
                        }
                    }
                }else {
                    // Shows a long toast whenever the connectivity broadcast finds no usable
                    // network, whatever level is showing.
                    ToastUtils.showLongToast(MyTingActivity.this,
                            "网络未能成功连接,在线功能无法使用");
                }
            }
        }
    };
    
    /**
     * LEVEL_BASE is the logged-out screen and 7 to 14 are logged-in screens; gotoPreviouLevel
     * treats base and homepage as roots with nothing behind them.
     */
    private static final int LEVEL_BASE = 0;
    private static final int LEVEL_HOMEPAGE = 7;
    private static final int LEVEL_FAV_SONG = 8;
    private static final int LEVEL_FAV_ALBUM = 9;
    private static final int LEVEL_FAV_DIY_ALBUM = 10;
    private static final int LEVEL_FAV_ALBUM_SONG_LIST = 11;
    private static final int LEVEL_FAV_SONG_ALBUM = 12;
    private static final int LEVEL_CUSTOM_SONG_LIST = 13;
    private static final int LEVEL_CUSTOM_SONG_LIST_ITEM = 14;
    /**
     * Last custom-list count from a code 14 message; -1 until one arrives.
     */
    private int mCustomListNum=-1;
    /**
     * Read in onCreate and updated by the preference listener, so it matches the stored night_mode
     * value.
     */
    protected boolean mNightMode = false;
    /**
     * Reacts to two keys: a changed bduss that leaves the user logged out resets the screen to
     * base with an empty stack, and a night_mode change switches the current view and every
     * stacked view.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // isEmpty is checked first so a null key never reaches equals.
            if(!StringUtils.isEmpty(key) && (key.equals("user_login_bduss"))){
                if (!mLoginHelper.isLoginSuccess()) {
                    mLevelData = new LevelData(LEVEL_BASE, null,
                            null);
                    mPreviousLevels.clear();
                    gotoBaseLevel();
                }
            }else if(!StringUtils.isEmpty(key) && (key.equals("night_mode"))){
                mNightMode = sharedPreferences.getBoolean(key, false);
                
                //switch current
                if(mLevelData != null && mLevelData.mContentView != null){
                    if(mLevelData.mContentView.isInNightMode() != mNightMode){
                        mLevelData.mContentView.switchNightMode(mNightMode);
                    }
                }
                
                //switch backstack
                if(mPreviousLevels != null && mPreviousLevels.size() > 0){
                    int size = mPreviousLevels.size();
                    for(int i = 0; i < size; i++){
                        LevelData ld = mPreviousLevels.get(i);
                        View v = ld.mContentView;
                        // instanceof is false for null, so stack entries whose view was never
                        // built are skipped.
                        if(v instanceof BaseLevelView){
                            if(((BaseLevelView)v).isInNightMode() != mNightMode){
                                ((BaseLevelView)v).switchNightMode(mNightMode);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns true when the favourites table has at least one row whose data column equals mId_1;
     * for example, an mId_1 of 42 gives the clause "data=42". The cursor is closed on both paths,
     * and a null cursor counts as not a favourite.
     */
    public boolean isMyfav(BaiduMp3MusicFile bmmf){
        if(bmmf == null){
            return false;
        }
        
        String where = "data=" + bmmf.mId_1;
        String[] cols = new String[] { "_id" };

        Cursor cursor = getContentResolver().query(TingMp3DB.FavDataColumns.getFavDataUri(),
                cols,
                where, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            if(cursor != null)
                cursor.close();
            return false;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads night mode and registers the preference listener first, so a change made while
        // this activity exists always reaches it; onDestroy removes the listener again.
        super.onCreate(savedInstanceState);
        
        final PreferencesController pc = PreferencesController.getPreferences(this);
        mNightMode = pc.getNightMode();
        pc.addListener(mPreferenceListener);

        // Window features must be requested before setContentView, or Android throws when the
        // content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        mHighQualityStrategy = new DownloadHighQualityStrategy(this);
        
        if (USE_ANIMAION) {
            mInAnimationPast1 = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
            mOutAnimationPast1 = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
            mInAnimationFuture1 = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
            mOutAnimationFuture1 = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        }

        // Binding completes asynchronously through mConnection1, so mService is still null for the
        // rest of onCreate and possibly the first onResume.
        mToken = MusicUtils.bindToService(MyTingActivity.this, mConnection1);
        
        setContentView(R.layout.myting_main_layout);
        mContentContainer = (FrameLayout) findViewById(R.id.myting_content_container);
        // Level selection is left to onResume, which runs after every onCreate and uses this proxy
        // for the account token.
        mBaiduAccountProxy = new AccountProxy(this);
    }

    /**
     * Fetched again in every onResume; the receiver, the listener and the goto methods read it
     * after that.
     */
    LoginHelper mLoginHelper;
    private final static String[] sStringEmptyList = new String[0];
    /**
     * Shared zero-length result that getSongIdList returns for null or empty input.
     */
    private final static long[] sLongEmptyList = new long[0];
	AccountProxy mBaiduAccountProxy;
	/**
	 * Set when the token callback gets an empty token; while it is true, onResume stops asking the
	 * account proxy for a token, and a later non-empty token clears it.
	 */
	boolean isRejectToken;
    
    /**
     * True when AccountManager reports at least one account of type "com.baidu"; a null or empty
     * array means false.
     */
    public static boolean isBaiduAccountLogin() {
		boolean isLogin = false;
		AccountManager mAccountManager = AccountManager
				.get(TingApplication.getAppContext());
		Account account[] = mAccountManager.getAccountsByType("com.baidu");
		if (!(account == null || account.length <= 0)) {
			isLogin = true;
		}
		return isLogin;
	}

    
    boolean mIsRereshList = false;
    
    /**
     * A non-empty token is stored as the user's bduss and the screen jumps straight to the
     * homepage with an empty stack; an empty token marks the request as rejected.
     */
    AccountProxy.TokenCallback mTokenCallback = new AccountProxy.TokenCallback() {

		@Override
		public void callBack(String token) {
			if (!TextUtils.isEmpty(token)) {
				isRejectToken = false;
	             final PreferencesController pc = PreferencesController.getPreferences(TingApplication.getAppContext());
	            pc.setUserBduss(token);
	            //直接显示登陆后的界面
				mLevelData = new LevelData(LEVEL_HOMEPAGE, null,
                        null);
                mPreviousLevels.clear();
				changeToLevel(mLevelData);
			}else {
				isRejectToken = true;
			}
		}
	};
	
    @Override
    public void onResume() {
        // On builds where isBaiduSystem is true there are four cases, from whether a system
        // account exists and whether LoginHelper reports a login; other builds check only the
        // login. The chosen level is fixed before the receiver is registered.
        super.onResume();
        mLogger.d("+++onResume*******************88");
        mLoginHelper = LoginHelper.getInstance(this);
        
        if (TingApplication.isBaiduSystem()) {
         // check if the BaiduAccount changed
			if (!isBaiduAccountLogin() && mLoginHelper.isLoginSuccess()) {
				// 之前的baiduaccount登陆，切换账号去除登陆status
				mLoginHelper.clearStatus();

				mLevelData = new LevelData(LEVEL_BASE, null, null);
				mPreviousLevels.clear();
				gotoBaseLevel();
			} else if (isBaiduAccountLogin() && !mLoginHelper.isLoginSuccess()) {
				// whether rejected
				if (!isRejectToken) {
					// check token
					mBaiduAccountProxy.getTokenAsync("com.baidu",
							mTokenCallback);
				}

				mLevelData = new LevelData(LEVEL_BASE, null, null);
				mPreviousLevels.clear();
				gotoBaseLevel();
			}else if(!isBaiduAccountLogin() && !mLoginHelper.isLoginSuccess()){
			    //显示为未登录
                mLevelData = new LevelData(LEVEL_BASE, null, null);
                mPreviousLevels.clear();
                gotoBaseLevel();
			}else {
				// 同一个baiduaccount,判断bduss是否有变化
				String baiduBduss = LoginHelper.getBaiduAccountBDuss(this);
				// With both present, a bduss that differs from the account's is copied into
				// preferences before the homepage is built, so the homepage requests use the
				// current value.
				if (!mLoginHelper.getBduss().equals(baiduBduss)) {
					final PreferencesController pc = PreferencesController
							.getPreferences(TingApplication.getAppContext());
					pc.setUserBduss(baiduBduss);

					// Switches only from base or from nothing, so returning to the activity on a
					// deeper screen keeps the user's place and back stack.
					if ((mLevelData != null && mLevelData.mLevel == LEVEL_BASE)
							|| (mLevelData == null)) {
						mLevelData = new LevelData(LEVEL_HOMEPAGE, null, null);
						mPreviousLevels.clear();
						changeToLevel(mLevelData);
					}
				} else {
					if ((mLevelData != null && mLevelData.mLevel == LEVEL_BASE)
							|| (mLevelData == null)) {
						mLevelData = new LevelData(LEVEL_HOMEPAGE, null, null);
						mPreviousLevels.clear();
						changeToLevel(mLevelData);
					}
				}
			}
         
        }else {
            //check bduss
            if(!mLoginHelper.isLoginSuccess()){
                mLevelData = new LevelData(LEVEL_BASE, null,
                        null);
                mPreviousLevels.clear();
                gotoBaseLevel();
            }else{
                // A user who is already logged in and on a deeper level keeps that level; only the
                // base screen or no level at all is replaced by the homepage.
                if((mLevelData != null && mLevelData.mLevel == LEVEL_BASE) || (mLevelData == null)){
                        mLevelData = new LevelData(LEVEL_HOMEPAGE, null,
                                null);
                        mPreviousLevels.clear();
                        changeToLevel(mLevelData);
                }
            }
        }
        
        // Runs only when the homepage change flag is set. The homepage reloads; a favourites level
        // rescans only if the song or album flag is also set, and the result arrives as message 1.
        if(mLevelData != null && OnlineDataController.mUserFavChangeForHomepage){
            if(mLevelData.mLevel == LEVEL_HOMEPAGE){
                if (mLevelData.mContentView != null
                        && mLevelData.mContentView instanceof MyTingHomePageView) {
                    ((MyTingHomePageView)mLevelData.mContentView).updateData();
                }
            }else if((OnlineDataController.mUserFavChangeForSongList || OnlineDataController.mUserFavChangeForAlbumList)
                    && (mLevelData.mLevel == LEVEL_FAV_SONG
                        || mLevelData.mLevel == LEVEL_FAV_ALBUM
                        || mLevelData.mLevel == LEVEL_FAV_SONG_ALBUM)){
                HashMap<String, String> extras = new HashMap<String, String>();
                extras.put("bduss", mLoginHelper.getBduss());
                extras.put("token", mLoginHelper.getLoginToken());
                new OnlineDataScanner(MyTingActivity.this,
                        mCurrentHandler, 1, extras).start();
           }
        }
        IntentFilter f = new IntentFilter();
        f.addAction("com.ixderex.mp3.playing_state_changed");
        f.addAction("com.ixderex.mp3.playinfo_changed");
        f.addAction("com.ixderex.mp3.refresh_list");
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        
        // Registered on every resume and paired with the unregister in onPause, so the receiver is
        // never registered twice.
        registerReceiver(mStatusListener, new IntentFilter(f));
        // Reads the service state right away, because state broadcasts sent while paused were not
        // received.
        refreshList();
        
    }
    
    

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registerReceiver call in onResume.
        unregisterReceiver(mStatusListener);
    }

    @Override
    public void onDestroy() {
        final PreferencesController pc = PreferencesController.getPreferences(this);
        // Removed before teardown so a later preference change cannot reach a destroyed activity.
        pc.removeListener(mPreferenceListener);
        
        super.onDestroy();
        
        mHighQualityStrategy.releaseActivity();
        mHighQualityStrategy = null;

        // Releases the binding made in onCreate; mService is nulled so any later query returns its
        // default.
        MusicUtils.unbindFromService(mToken);
        mService = null;
        
        if(mPreviousLevels != null){
            mPreviousLevels.clear();
        }
        
        if(mCurrentHandler != null){
        	// Drops a queued throttle message so the handler holds no delayed work after
        	// destruction.
        	mCurrentHandler.removeMessages(MESSAGE_DELAY);
        }
        
      
    }
    

    /**
     * Throttle: the first call posts MESSAGE_DELAY for DELAY_TIME and returns true; calls while it
     * is queued return false. For example, calls at 0 ms, 400 ms and 1200 ms return true, false
     * and true.
     */
    boolean actionIsEnable() {
        if (mCurrentHandler.hasMessages(MESSAGE_DELAY)) {
            return false;
        } else {
            mCurrentHandler.sendEmptyMessageDelayed(MESSAGE_DELAY,DELAY_TIME);
            return true;
        }
    }

    /**
     * Dispatches on the level; LEVEL_BASE and unknown levels fall through with no effect, since
     * base is shown only through gotoBaseLevel.
     */
    private void changeToLevel(LevelData levelData) {
        if(levelData == null){
            mLogger.d("+++changeToLevel,levelData is null!!!");
            return;
        }
        
        int level = levelData.mLevel;
        BaseLevelView contentView = levelData.mContentView;
        BaiduMp3MusicFile bmmf = levelData.mBmmf;
        
        mLogger.d("++changeToLevel,level:" + level + ",bmmf is null?"
                        + (bmmf == null));

        if (level == LEVEL_HOMEPAGE) {
            // Only the homepage animates the outgoing child here; the other levels animate it
            // inside their own goto method or in showNextContentView.
            View v = mContentContainer.getChildAt(0);
            if(v != null)
                startAnimation(v, mOutAnimationFuture1);
            gotoHomepageLevel(levelData);
        } else if (level == LEVEL_FAV_ALBUM) {
            gotoFavAlbumsLevel(levelData);
        } else if (level == LEVEL_FAV_SONG) {
            gotoFavSongsLevel(levelData);
        }else if(level == LEVEL_FAV_ALBUM_SONG_LIST){
            gotoFavAlbumSongsLevel(levelData);
        }else if(level == LEVEL_FAV_SONG_ALBUM){
            gotoFavSongsAblumLevel(levelData);
        }else if(level == LEVEL_CUSTOM_SONG_LIST){
            gotoCustomSongListLevel(levelData);
        }else if(level == LEVEL_CUSTOM_SONG_LIST_ITEM){
            gotoCustomSongListItemLevel(levelData);
        }

    }

    /**
     * True only when the service is on the same audio id and reports paused; no service or a
     * RemoteException gives false.
     */
    public boolean isPaused(long localId) {
        if (mService != null) {
            try {
                long id = mService.getAudioId();
                boolean isPlaying = mService.isPaused();
                if(id == localId && isPlaying){
                    return true;
                }
            } catch (RemoteException e) {
            }
        }
        return false;
    }
    
    /**
     * True only when the service is on the given id and playing; no service or a RemoteException
     * gives false.
     */
    public boolean isPlaying(long onlineId) {
        if (mService != null) {
            try {
                long id = mService.getAudioId();
                boolean isPlaying = mService.isPlaying();
                if(id == onlineId && isPlaying){
                    return true;
                }
            } catch (RemoteException e) {
            }
        }
        return false;
    }


    /**
     * Gives a pending view the first chance to consume back; if it does, the pending level is
     * dropped and never shown. Otherwise back steps down the stack.
     */
    boolean gotoBack() {
        mLogger.d("++++dispatchKeyEvent,gotoBack");
        if (mPendingLevelData != null && mPendingLevelData.mContentView != null && mPendingLevelData.mContentView
                        .handleBack()) {
            mLogger.d("++++dispatchKeyEvent,handleBack,true");
            mPendingLevelData = null;
            return true;
        }

        return gotoPreviouLevel();
    }
    
    /**
     * Discards a built but unshown level, so the pending guards in the goto methods no longer
     * block a new request.
     */
    public void resetLevel(){
        mPendingLevelData = null;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // On back key-down the result of gotoPreviouLevel is returned directly and super is not
        // called for that event; other keys and the back key-up go through the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mLogger.d("+++dispatchKeyEvent,mDisableBack:" + mDisableBack);
                return gotoPreviouLevel();
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Forwards the context-menu choice to the current view and always reports it as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (mLevelData!=null&&mLevelData.mContentView!=null) {
            mLevelData.mContentView.onContextItemSelected(item);
        }
        return true;
    }
    
    /**
     * Returns false with nothing changed when no level is set, at a root level, or with an empty
     * stack. Otherwise it pops the head and re-shows it through changeToLevel. For example, from
     * homepage to favourite songs the stack is [homepage]; back pops it and gotoHomepageLevel
     * re-adds the existing view.
     */
    public boolean gotoPreviouLevel() {
        if(mLevelData == null){
            mLogger.d("+++gotoPreviouLevel(),mLevelData is null!!");
            return false;
        }
        
        mLogger.e("+++gotoPreviouLevel()");
        int currentLevel = mLevelData.mLevel;
        if (LEVEL_BASE == currentLevel || LEVEL_HOMEPAGE == currentLevel) {
            mLogger.d("+++gotoPreviouLevel(),currentLevel" + currentLevel);
            return false;
        }
        
        if(mPreviousLevels == null || mPreviousLevels.size() == 0){
            mLogger.d("+++gotoPreviouLevel(),previous queue is null!!");
            return false;
        }
        
        mLogger.d("++get previous before,size:" + mPreviousLevels.size());
        
        LevelData previousLevelData = mPreviousLevels.removeFirst();
        // A null can be on the stack when showNextContentView ran with no current level; popping
        // it ends the back step with false.
        if(previousLevelData == null){
            mLogger.d("+++gotoPreviouLevel(),previous level is null!!");
            return false;
        }
        
        mLogger.d("++get previous after,size:" + mPreviousLevels.size());
        
        int previousLevel = previousLevelData.mLevel;
        BaiduMp3MusicFile bmmf = previousLevelData.mBmmf;
        
        mLogger.d("++gotoPreviouLevel(),previousLevel:" + previousLevel
                + ",bmmf is null?" + (bmmf == null));
        
        mLevelData = previousLevelData;

        changeToLevel(mLevelData);

        return true;
    }
    
    /**
     * Registering this activity as the listener lets onAnimationStart and onAnimationEnd track the
     * animation state; null views or animations are ignored.
     */
    private void startAnimation(View view, Animation animation) {
        if (animation != null && view != null) {
            animation.setAnimationListener(this);
            view.startAnimation(animation);
        }
    }
    
    /**
     * Unlike the other goto methods, the homepage becomes current at once with no pending step,
     * and a new homepage clears the back stack.
     */
    private void gotoHomepageLevel(LevelData levelData) {
        if(levelData == null){
            return;
        }
        
        BaseLevelView contentView = levelData.mContentView;
        
        if (contentView == null) {
            mLogger.d("+++gotoHomepageLevel(),create new view!!");
            MyTingHomePageView mthpv = new MyTingHomePageView(this);
            mthpv.setActivity(this);
            mthpv.updateData();
            contentView = mthpv;
            levelData.mContentView = contentView;
            
            mLevelData = levelData;
            mPreviousLevels.clear();            
            mContentContainer.removeAllViews();
        } else {
            mLogger.d("+++gotoHomepageLevel(),contentview exist!!");
            // An existing homepage reloads only when the homepage change flag says the favourites
            // changed.
            if(OnlineDataController.mUserFavChangeForHomepage){
                if (contentView != null
                        && (contentView instanceof MyTingHomePageView)) {
                    ((MyTingHomePageView)contentView).updateData();
                }
            }
            
            mContentContainer.removeAllViews();
            startAnimation(contentView, mInAnimationFuture1);
        }
        
        // Both branches end here, so the container always holds the homepage after this call.
        mContentContainer.addView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * Returns at once while a combined view is already pending, so a repeated request before
     * showNextContentView builds no second view. The whole method is wrapped in the log
     * controller's start and end record calls.
     */
    private void gotoFavSongsAblumLevel(LevelData levelData) {
        if(levelData == null){
            return;
        }
        
        if(mPendingLevelData != null && mPendingLevelData.mLevel == LEVEL_FAV_SONG_ALBUM){
            return;
        }
        
        if (mLogController == null) {
            mLogController = LogController
                    .createInstance(getApplicationContext());
        }
        mLogController.startRecordMyTingFav();
        
        BaseLevelView contentView = levelData.mContentView;
        BaiduMp3MusicFile bmmf = levelData.mBmmf;
        MyTingSongAlbumListView mtslv = null;
        if (contentView == null) {
            mLogger.d("+++gotoFavSongsAblumLevel(),create new view!!");
            mtslv = new MyTingSongAlbumListView(this, null);
            mtslv.setActivity(this);
            if(bmmf != null){
                // The caller passes the song count in mId_1 and the album count in mId_2; the
                // casts cut long to int.
                mtslv.mSongCount = (int) bmmf.mId_1;
                mtslv.mAlbumCount = (int) bmmf.mId_2;
            }
            mtslv.updateDataFirst();
            contentView = mtslv;
            levelData.mContentView = contentView;
            // A new view is only parked; it reaches the screen when showNextContentView runs.
            mPendingLevelData = levelData;
        } else {
            mLogger.d("+++gotoFavSongsAblumLevel(),contentview exist!!");
            View v = mContentContainer.getChildAt(0);
            if(v != null)
                startAnimation(v, mOutAnimationFuture1);
            
            mContentContainer.removeAllViews();
            startAnimation(contentView, mInAnimationFuture1);
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
        }
        
        if(mtslv != null){
            mtslv.updateFootviewSong();
            mtslv.updateFootviewAlbum();
        }

        // For a new view mLevelData is still the caller's level, so this rescan runs only when an
        // existing combined view is shown again, for example after back.
        if((OnlineDataController.mUserFavChangeForSongList || OnlineDataController.mUserFavChangeForAlbumList)
                && mLevelData.mLevel == LEVEL_FAV_SONG_ALBUM){
            HashMap<String, String> extras = new HashMap<String, String>();
            extras.put("bduss", mLoginHelper.getBduss());
            extras.put("token", mLoginHelper.getLoginToken());
            new OnlineDataScanner(MyTingActivity.this,
                    mCurrentHandler, 1, extras).start();
       }
        
        mLogController.endRecordMyTingFav();
    }
    
    /**
     * bmmf must be non-null: mSongVersion holds the song count as a decimal string (empty when
     * unknown), mId_1 holds the list id, and mTrackName holds the title.
     */
    private void gotoCustomSongListItemLevel(LevelData levelData) {
    if(levelData == null){
            return;
        }
        
        BaseLevelView contentView = levelData.mContentView;
        BaiduMp3MusicFile bmmf = levelData.mBmmf;
        MyTingCustomListDetailView mtslv = null;
        if (contentView == null) {
            mLogger.d("+++gotoFavSongsLevel(),create new view!!");
            mtslv = new MyTingCustomListDetailView(this);
            mtslv.setActivity(this);
            // The count is parsed only when present; non-numeric text makes parseInt throw.
            if(bmmf != null && !StringUtils.isEmpty(bmmf.mSongVersion))
                mtslv.setTotalCount(Integer.parseInt(bmmf.mSongVersion));
            if(bmmf != null)
                mtslv.updateData(bmmf.mId_1);
            contentView = mtslv;
            levelData.mContentView = contentView;
            mPendingLevelData = levelData;
        } else {
            mLogger.d("+++gotoFavSongsLevel(),contentview exist!!");
            View v = mContentContainer.getChildAt(0);
            if(v != null)
                startAnimation(v, mOutAnimationFuture1);
            
            mContentContainer.removeAllViews();
            startAnimation(contentView, mInAnimationFuture1);
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
        }
        
        if(mtslv != null){
            mtslv.updateFootview();
            // Reads the title from levelData.mBmmf, so this line needs a non-null file.
            mtslv.updateTitleText(levelData.mBmmf.mTrackName);
        }

        // Rescans with the list id rather than a token, and only when this item level is already
        // the current one.
        if(mLevelData.mLevel == LEVEL_CUSTOM_SONG_LIST_ITEM){
            HashMap<String, String> extras = new HashMap<String, String>();
            extras.put("bduss", mLoginHelper.getBduss());
            extras.put("id",String.valueOf(bmmf.mId_1));
            new OnlineDataScanner(MyTingActivity.this,
                    mCurrentHandler, 1, extras).start();
        }
    }
    
    private void gotoCustomSongListLevel(LevelData levelData) {
        if (levelData != null) {
            mLogger.d("+++++gotoCustomSongListLevel,1111");
            // Skips everything while a custom song list is pending, so a second request before it
            // is shown does nothing.
            if (mPendingLevelData == null || mPendingLevelData.mLevel != LEVEL_CUSTOM_SONG_LIST) {
                if (mLogController == null) {
                    mLogController = LogController
                            .createInstance(getApplicationContext());
                }
                mLogController.startRecordMyTingSonglist();
                BaseLevelView contentView = levelData.mContentView;
                BaiduMp3MusicFile bmmf = levelData.mBmmf;

                if (contentView == null) {
                    mLogger.d("+++gotoCustomSongsLevel(),create new view!!");
                    MyTingCustomSongListView mtslv = new MyTingCustomSongListView(this);
                    mtslv.setActivity(this);
                    
                    // bmmf is dereferenced here, so callers must pass a non-null file even though
                    // the count comes from mCustomListNum.
                    Log.e("gotoCustomSongListLevel", " the number is " + bmmf.mId_1);
                    // Uses the last count from a code 14 message, -1 if none arrived yet; a scan
                    // started below reports the real count through refreshCustomList.
                    mtslv.setTotalCount(mCustomListNum);
                    mtslv.updateData();
                    
                    contentView = mtslv;
                    levelData.mContentView = contentView;
                    
                    mPendingLevelData = levelData;
                    mtslv.updateFootview();
                    // The code 14 scan starts only when the custom list is already the current
                    // level; its count arrives in arg1 of message 14.
                    if (mLevelData.mLevel == LEVEL_CUSTOM_SONG_LIST) {
                        HashMap<String, String> extras = new HashMap<String, String>();
                        extras.put("bduss", mLoginHelper.getBduss());
                        extras.put("token", mLoginHelper.getLoginToken());
                        new OnlineDataScanner(MyTingActivity.this, mCurrentHandler,
                                14, extras)
                                .start();
                    }
                } else {
                    mLogger.d("+++gotoCustomSongsLevel(),contentview exist!!");
                    View v = mContentContainer.getChildAt(0);
                    if (v != null)
                        startAnimation(v, mOutAnimationFuture1);

                    mContentContainer.removeAllViews();
                    startAnimation(contentView, mInAnimationFuture1);
                    mContentContainer.addView(contentView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT));
                }
                mLogController.endRecordMyTingSonglist();
            } else {
                mLogger.d("+++++gotoCustomSongListLevel,2222");
            }
        }

    }

    /**
     * Has no pending guard, so each call for a new view builds another view and replaces
     * mPendingLevelData.
     */
    private void gotoFavSongsLevel(LevelData levelData) {
        if(levelData == null){
            return;
        }
        
        if (mLogController == null) {
            mLogController = LogController
                    .createInstance(getApplicationContext());
        }
        mLogController.startRecordMyTingFav();
        
        BaseLevelView contentView = levelData.mContentView;
        BaiduMp3MusicFile bmmf = levelData.mBmmf;

        MyTingSongListView mtslv = null;
        if (contentView == null) {
            mLogger.d("+++gotoFavSongsLevel(),create new view!!");
            mtslv = new MyTingSongListView(this);
            mtslv.setActivity(this);
            if(bmmf != null)
                mtslv.setTotalCount((int)bmmf.mId_1);
            mtslv.updateData();
            contentView = mtslv;
            levelData.mContentView = contentView;
            
            mPendingLevelData = levelData;
        } else {
            mLogger.d("+++gotoFavSongsLevel(),contentview exist!!");
            View v = mContentContainer.getChildAt(0);
            if(v != null)
                startAnimation(v, mOutAnimationFuture1);
            
            mContentContainer.removeAllViews();
            startAnimation(contentView, mInAnimationFuture1);
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
        }
        
        if(mtslv != null)
            mtslv.updateFootview();

        // A scan started here posts message 1, which refreshFavList applies to whatever level is
        // current when it arrives.
        if (OnlineDataController.mUserFavChangeForSongList
                && mLevelData.mLevel == LEVEL_FAV_ALBUM) {
            HashMap<String, String> extras = new HashMap<String, String>();
            extras.put("bduss", mLoginHelper.getBduss());
            extras.put("token", mLoginHelper.getLoginToken());
            new OnlineDataScanner(MyTingActivity.this, mCurrentHandler, 1,
            		extras).start();
        }
    }

    /**
     * No log recording and no rescan here; a new view is parked in mPendingLevelData and shown
     * later by showNextContentView.
     */
    private void gotoFavAlbumsLevel(LevelData levelData) {
        if(levelData == null){
            return;
        }
        
        BaseLevelView contentView = levelData.mContentView;
        BaiduMp3MusicFile bmmf = levelData.mBmmf;

        if (contentView == null) {
            mLogger.d("+++gotoFavAlbumsLevel(),create new view!!");
            MyTingAlbumListView mtalv = new MyTingAlbumListView(this);
            mtalv.setActivity(this);
            // The caller passes the favourite album count in mId_1; without a file no total is set.
            if(bmmf != null)
                mtalv.setTotalCount((int)bmmf.mId_1);
            mtalv.updateData();
            levelData.mContentView = mtalv;
            
            mPendingLevelData = levelData;
        } else {
            mLogger.d("+++gotoFavAlbumsLevel(),contentview exist!!");
            View v = mContentContainer.getChildAt(0);
            if(v != null)
                startAnimation(v, mOutAnimationFuture1);
            
            mContentContainer.removeAllViews();
            startAnimation(contentView, mInAnimationFuture1);
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
        }
    }

    /**
     * set new view with animation effect from right to left,show next view.
     */
    public void showNextContentView(){
        // Does nothing without a pending level, so a second call after the first has no effect.
        if(mPendingLevelData != null){
            // The current level goes to the head of the stack before being replaced, which is the
            // order gotoPreviouLevel pops in.
            mPreviousLevels.addFirst(mLevelData);
            mLevelData = mPendingLevelData;
            
            int mLevel = mLevelData.mLevel;
            View v = mContentContainer.getChildAt(0);
            if(v != null)
                startAnimation(v, mOutAnimationPast1);
            
            mContentContainer.removeAllViews();
            startAnimation(mLevelData.mContentView, mInAnimationPast1);
            mContentContainer.addView(
                    mLevelData.mContentView,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT));
            
            // Footers are refreshed after the view is attached, for the three list types that have
            // one.
            if(mLevelData.mContentView != null && mLevelData.mContentView instanceof MyTingSongListView){
                ((MyTingSongListView)mLevelData.mContentView).updateFootview();
            }
            
            if(mLevelData.mContentView != null && mLevelData.mContentView instanceof MyTingCustomSongListView){
                ((MyTingCustomSongListView)mLevelData.mContentView).updateFootview();
            }
            if(mLevelData.mContentView != null && mLevelData.mContentView instanceof MyTingCustomListDetailView){
                ((MyTingCustomListDetailView)mLevelData.mContentView).updateFootview();
            }
            
            // Cleared last so the pending guards in the goto methods allow the next request.
            mPendingLevelData = null;
        }
    }
    
    private void gotoFavAlbumSongsLevel(LevelData levelData) {
        if (levelData == null) {
            return;
        }

        // The guard tests for a pending combined view, not for this level, so a pending album song
        // list does not block a new one.
        if (mPendingLevelData == null || mPendingLevelData.mLevel != LEVEL_FAV_SONG_ALBUM) {
            BaseLevelView contentView = levelData.mContentView;
            BaiduMp3MusicFile bmmf = levelData.mBmmf;
            if (contentView == null) {
                mLogger.d("+++gotoFavAlbumSongsLevel(),create new view!!");
                MyTingAlbumDetail mtadv = new MyTingAlbumDetail(this);
                mtadv.setActivity(this);
                // bmmf is dereferenced without a check; onFavAlbumSongsList filters out null
                // before reaching here.
                mtadv.setDataType(bmmf.mDataType);
                mtadv.setLevelData(bmmf);
                contentView = mtadv;
                levelData.mContentView = contentView;
                mPendingLevelData = levelData;
            } else {
                mLogger.d("+++gotoFavAlbumSongsLevel(),contentview exist!!");
                View v = mContentContainer.getChildAt(0);
                if (v != null)
                    startAnimation(v, mOutAnimationFuture1);

                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationFuture1);
                mContentContainer.addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
            }
        }
        
    }
    
    
    public void onFavAlbumsList(BaiduMp3MusicFile bmmf) {
        LevelData ld = new LevelData(LEVEL_FAV_ALBUM, null, bmmf);
        changeToLevel(ld);
    }
    
    public void onCustomSongListItem(BaiduMp3MusicFile bmmf) {
        LevelData ld = new LevelData(LEVEL_CUSTOM_SONG_LIST_ITEM, null, bmmf);
        changeToLevel(ld);
    }
    
    public void onCustomSongList(BaiduMp3MusicFile bmmf) {
        // The only entry point throttled by actionIsEnable: taps within DELAY_TIME of an accepted
        // one are dropped.
        if(actionIsEnable()){
            LevelData ld = new LevelData(LEVEL_CUSTOM_SONG_LIST, null, bmmf);
            changeToLevel(ld);
        } 
    }

    public void onFavSongsList(BaiduMp3MusicFile bmmf) {
        LevelData ld = new LevelData(LEVEL_FAV_SONG, null, bmmf);
        changeToLevel(ld);
    }

    /**
     * Opens the combined song/album level; null files are ignored.
     */
    public void onFavAlbumSongs(BaiduMp3MusicFile bmmf) {
        if (bmmf != null) {
            LevelData ld = new LevelData(LEVEL_FAV_SONG_ALBUM, null, bmmf);
            changeToLevel(ld);
        }
    }

    /**
     * Opens the album detail level; null files are ignored.
     */
    public void onFavAlbumSongsList(BaiduMp3MusicFile bmmf) {
        if (bmmf != null) {
            LevelData ld = new LevelData(LEVEL_FAV_ALBUM_SONG_LIST, null, bmmf);
            changeToLevel(ld);
        }
    }

    private void setupTitle() {

    }

    private void gotoBaseLevel() {
        // Inflates a fresh base layout on every call and replaces the container contents without
        // animation; callers set mLevelData and clear the stack themselves.
        ViewGroup ll = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.myting_base_layout, null);
        
        TextView mTitleView;
        ImageButton mBackButton;
        ImageView mTitleLogo;
        
        mTitleView = (TextView) ll.findViewById(R.id.title_bar_title);
        mBackButton = (ImageButton) ll.findViewById(R.id.title_bar_left);
        mBackButton.setVisibility(View.GONE);
        mTitleLogo = (ImageView) ll.findViewById(R.id.title_bar_logo);
        mTitleLogo.setVisibility(View.GONE);
        
        // The back listener is attached even though the button is hidden just above.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                gotoPreviouLevel();
            }
        });

        mTitleView.setText(getResources().getString(R.string.tab_my_music));
        TextView btn = (TextView) ll.findViewById(R.id.myting_base_login_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoLoginLevel();
            }
        });

        btn = (TextView) ll.findViewById(R.id.myting_base_register_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoReisterLevel();
            }
        });
        
        // On system-account builds only the login button stays, because registration goes through
        // the account's own screen.
        if(TingApplication.isBaiduSystem()){
            btn.setVisibility(View.GONE);
        }

        mContentContainer.removeAllViews();
        mContentContainer.addView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    private void gotoLoginLevel() {
        //直接使用百度登陆界面
		if (TingApplication.isBaiduSystem()) {
            mBaiduAccountProxy.getTokenAsync("com.baidu", mTokenCallback);
        } else {
    		Intent intent = new Intent();
    		intent.putExtra("action", "login");
    		intent.setClass(this, LoginActivity.class);
    		startActivityForResult(intent, REQUEST_CODE_LOGIN);
        }
    }
    
    /**
     * Toggled by the animation callbacks; in this class it is only read for logging.
     */
    boolean mDisableBack = false;

    private void gotoReisterLevel() {
		// System-account builds start the account's RegisterActivity with no result expected;
		// other builds open LoginActivity with action "register" under the login request code.
		if (TingApplication.isBaiduSystem()) {
			Intent intent = new Intent();
			intent.setClassName("com.baidu.account",
					"com.baidu.account.RegisterActivity");
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("action", "register");
			intent.setClass(this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_CODE_LOGIN);
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // A successful login or register shows a new homepage with an empty back stack.
                if (resultCode == Activity.RESULT_OK) {
                    mLogger.d("+++onActivityResult,REQUEST_CODE_LOGIN,");
                    mLevelData = new LevelData(LEVEL_HOMEPAGE, null,
                            null);
                    mPreviousLevels.clear();
                    changeToLevel(mLevelData);
                }
                break;
            // Request code 0 belongs to the high-quality download flow; only RESULT_OK resumes the
            // pending download.
            case 0:
                if(Activity.RESULT_OK == resultCode)
                    mHighQualityStrategy.downloadHighQualityItem();
            default:
                break;
        }
    }
    
    /**
     * Returns the id cached by the last refreshList, without a remote call.
     */
    public long getPlayingId(){
        return mAudioId;
    }
    
    /**
     * -1 when the service is not bound or the remote call fails.
     */
    private long getAudioId(){
      if (mService != null) {
        try {
            return mService.getAudioId();
        } catch (RemoteException e) {
        }
        }
        return -1;
    }
    
    /**
     * Cached flag from the last refreshList, not a live query.
     */
    public boolean isPlaying() {
        return mIsPlaying;
       
    }

    
    /**
     * Updates the cached id and play flag first, so the current view's refreshList sees fresh
     * values.
     */
    private void refreshList(){
        mAudioId = getAudioId();
        mIsPlaying = isPlaying(mAudioId);
        mLogger.d("++++refreshList!!");
        if (mLevelData != null && mLevelData.mContentView != null) {
            mLevelData.mContentView.refreshList();
        }
    }

    public void playMyFav(ArrayList<BaiduMp3MusicFile> arrays, int position,
            String title, String from) {
        // Null or empty lists and negative positions are ignored; the position is not checked
        // against the list size here.
        if (null == arrays || arrays.size() == 0 || position < 0) {
            return;
        }
        // The now-playing list is replaced before playback starts, so it matches the ids passed to
        // playAllFav.
        setPlayingListAdapter(title, arrays);
        
        long[] idList = getSongIdList(arrays);
        if (null == idList || idList.length == 0) {
            ToastUtils.showShortToast(this, "列表数据为空,请重试.");
            return;
        }
        
        // Favourite playback goes through playAllFav; playOnlineMusic below is the same except it
        // calls playAllOnline.
        MusicUtils.playAllFav(this, idList, position, from);       
    }
    
    public void playOnlineMusic(ArrayList<BaiduMp3MusicFile> arrays, int position,
            String title, String from){
        if (null == arrays || arrays.size() == 0 || position < 0) {
            return;
        }
        setPlayingListAdapter(title, arrays);
        
        long[] idList = getSongIdList(arrays);
        if (null == idList || idList.length == 0) {
            ToastUtils.showShortToast(this, "列表数据为空,请重试.");
            return;
        }
        
        MusicUtils.playAllOnline(this, idList, position, from);       
    }
    
    /**
     * Pauses whatever the service is playing; onlineId is used only in the log lines.
     */
    public void pauseMusic(long onlineId){
        mLogger.d("+++pauseMusic,onlineId;"+onlineId);
        if (mService != null) {
            try {
                if(mService.isPlaying()){
                    mService.pause();
                }
            } catch (RemoteException e) {
                mLogger.d("+++pause , remote exception ");
            }

            mLogger.d("+++pauseMusic,localId;"+onlineId);
        }
    }

    /**
     * Add the item to the task download queue
     * @param baiduMp3MusicFile
     */
    public void insertToDownloadList(BaiduMp3MusicFile baiduMp3MusicFile) {
        // Uses the application context because the controller comes from a getInstance call and
        // can outlive this activity.
        DownloadController2 dc = DownloadController2
                .getInstance(getApplicationContext());
        dc.insertToDownloadList(baiduMp3MusicFile);
    }

    protected void setPlayingListAdapter(String title,
            ArrayList<BaiduMp3MusicFile> list) {
        // Copies the caller's list so later changes to it do not alter the now-playing list; the
        // same copy backs both the adapter and the singleton's file list.
        ArrayList<BaiduMp3MusicFile> playList = new ArrayList<BaiduMp3MusicFile>();
        playList.addAll(list);
        NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton
                .getInstance();
        MusicPlaylistItemAdapter adapter = new MusicPlaylistItemAdapter(this,
                playList);
        nowPlaylistSingleton.setAdapter(adapter, 0, 1);
        nowPlaylistSingleton.setBaiduMp3MusicFiles(playList);
    }
    
    /**
     * Maps each file's mIdInMusicInfo in order; for files with ids 5, 9 and 2 it returns [5, 9,
     * 2]. Null or empty input returns the shared empty array.
     */
    public static long[] getSongIdList(List<BaiduMp3MusicFile> arrays) {
        long[] list = sLongEmptyList;
        if (null == arrays || arrays.size() == 0) {
            return list;
        }

        int len = arrays.size();
        list = new long[len];
        for (int i = 0; i < len; i++) {
            list[i] = arrays.get(i).mIdInMusicInfo;
        }

        return list;
    }

    /**
     * One navigation entry. mContentView stays null until a goto method builds it, and it is then
     * kept so back returns to the same view. mBmmf carries the arguments for that level, such as
     * counts or a list id.
     */
    private class LevelData {
        public LevelData(int level, BaseLevelView contentView, BaiduMp3MusicFile bmmf) {

            mLevel = level;
            mContentView = contentView;
            mBmmf = bmmf;
        }

        public int mLevel;

        public BaseLevelView mContentView;

        public BaiduMp3MusicFile mBmmf;
    }

    /**
     * Every animation started through startAnimation reports here; an outgoing and an incoming
     * animation often run together, so the flag reflects the last callback.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        mDisableBack = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        mDisableBack = false;
    }
    
    /**
     * Delegates to the strategy, which exists between onCreate and onDestroy.
     */
    public void startDownloadItem(BaiduMp3MusicFile item, boolean haveHighQuality) {
        
        mHighQualityStrategy.startDownloadStrategy(item, haveHighQuality);
    }

}
