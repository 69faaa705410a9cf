/*
 * Runs the app's main screen, a four-tab shell built on ActivityGroup. It starts each tab's
 * activity through the LocalActivityManager and swaps that activity's decor view into a
 * FrameLayout, under a mini player bar that talks to the bound music play service. onCreate binds
 * the service and restores the saved tab. onServiceConnected hands the binder to the mini bar,
 * starts any playback the launching Intent asks for and registers buffering callbacks. A Handler
 * drives the periodic progress refresh and the final quit sequence. Receivers live between onStart
 * and onStop; they push playback changes to the mini bar and trigger both the version check and
 * the share-account binding flow.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.account.AccountProxy;
import com.baidu.music.ui.setting.AboutActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.business.XmlParserHttpApi;
import com.ixderex.mp3.qianqian.android.business.xml.parser.CheckAppVersionParser;
import com.ixderex.mp3.qianqian.android.business.xml.type.CheckAppVersionType;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadController2;
import com.ixderex.mp3.qianqian.android.http.AbstractHttpApi;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayCallback;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.share.OAuthCallBackActivity;
import com.ixderex.mp3.qianqian.android.share.Website;
import com.ixderex.mp3.qianqian.android.share.WebsiteManager;
import com.ixderex.mp3.qianqian.android.utils.Config;
import com.ixderex.mp3.qianqian.android.utils.DialogUtils;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ProductFromHelper;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.AuthorizationException;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserException;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;

/**
 * Implements ServiceConnection so MusicUtils.bindToService can report the play service binder
 * straight to this activity, and View.OnClickListener so the four tab buttons share one onClick
 * handler.
 */
public class MainActivity extends ActivityGroup implements ServiceConnection, View.OnClickListener {
    
	/**
	 * Broadcast action added to the status filter in onStart together with the playback actions.
	 */
	public static final String BAIDU_ACCOUNT_LOGIN = "baidu_account_ting" ;
	
    /**
     * Asks a remote XML service whether this build must or may be updated, off the UI thread, and
     * then shows the matching dialog on the UI thread. It is launched once from onCreate, and
     * again from mStatusListener when connectivity changes and no check has been attempted yet.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Release notes from the response, written in doInBackground and read in onPostExecute;
         * AsyncTask runs the two in that order, so the text is ready before the dialog is built.
         */
        String mWhatNews;
        @Override
        protected Integer doInBackground(Void ... arg0) {
            Log.d("TingMp3", "+++BackgroundTask thread starting,");
            // -1 means no dialog; it is returned when the network is unavailable, the request
            // failed, or the response carries neither known error number.
            int versionCode=-1;
            if(NetworkHelpers.isNetworkAvailable(MainActivity.this))
            {
                // onCreate assigns mLogController only after startCheckVersion has launched this
                // task, so the worker can run before the field is set and creates the instance
                // itself in that case.
                if (mLogController == null)
                    mLogController = LogController.createInstance(TingApplication.getAppContext());
                mLogController.sendStartLog();
                // A fresh HTTP client is built for every check, so nothing is shared between the
                // onCreate run and a later connectivity-triggered run.
                XmlParserHttpApi mHttpApi = new XmlParserHttpApi(AbstractHttpApi.createHttpClient(), "1");
                String url = "http://musicapi.example/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.user.checkSuggestVersion&format=xml&from=qianqian&version=1.1.0";
                HttpGet httpGet = mHttpApi.createHttpGet(url);
                CheckAppVersionType checkVersionInfo = null;
                // Every failure is swallowed here, leaving checkVersionInfo null, so versionCode
                // stays -1 and onPostExecute shows nothing.
                try {
                    checkVersionInfo = (CheckAppVersionType) mHttpApi.doHttpRequest(httpGet, new CheckAppVersionParser(), "UTF-8");
                } catch (AuthorizationException e) {
                } catch (XmlParserParseException e) {
                } catch (XmlParserException e) {
                } catch (IOException e) {
                }
                catch (Exception e) {
                }
                // Error number "22461" yields 1, which onPostExecute handles as the forced-update
                // case; "22464" below yields 2, the suggested-update case. One string can match
                // only one of them.
                if(checkVersionInfo!=null && "22461".equalsIgnoreCase(checkVersionInfo.getErroNumber()) )
                {
                    versionCode=1;
                }
                if(checkVersionInfo!=null && "22464".equalsIgnoreCase(checkVersionInfo.getErroNumber()) )
                {
                    versionCode=2;
                }
                // Release notes are kept for any non-null response, even when neither update code
                // matched; they are then simply not shown.
                if(checkVersionInfo!=null)
                {
                    mWhatNews = checkVersionInfo.getWhatNews();
                }
                // Set once a request was attempted with the network up, whether or not it
                // succeeded, so mStatusListener will not start another check on later connectivity
                // changes.
                mIsCheckedNewVersion = true;
            }
            
            return versionCode;
        }
     
        @Override
        protected void onPostExecute(Integer result) {
            // The result is never null because doInBackground always returns a boxed int.
            int versionCode=result.intValue();
            // The task can run more than once (onCreate plus a connectivity change), and this flag
            // keeps it to at most one update dialog per activity instance.
            if(mIsDialogShow)
            {
                return ;
            }
            if(versionCode==1)
            {
                //强制升级
            	LoginHelper loginHelp = LoginHelper.getInstance(MainActivity.this);
                // Login state is cleared before the forced-update dialog appears, whichever button
                // the user then picks.
                loginHelp.clearStatus();
                // Forced update: OK opens the download link with ACTION_VIEW and finishes this
                // activity, Cancel only finishes it, and the key listener swallows Back and Search
                // so the dialog cannot be left without a choice.
                new AlertDialog.Builder(MainActivity.this)
                    .setTitle("升级")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("更新版本后才能继续使用哦！\n更新内容：\n"+mWhatNews)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton)
                                {
                                	 Intent i = new Intent(Intent.ACTION_VIEW);
                                     i.setData(Uri.parse("http://download.example/apk/resources/uploads/ttplayer03.apk&from=qianqian&version=1.1.0"));
                                     MainActivity.this.startActivity(i);
                                    MainActivity.this.finish();//退出应用
                                }
                            })
                    .setOnKeyListener(new DialogInterface.OnKeyListener(){

                        @Override
                        public boolean onKey(DialogInterface dialog,
                                int keyCode, KeyEvent event) {
                           // Returning true consumes Back and Search so they neither dismiss the
                           // dialog nor reach the activity.
                           if(keyCode == KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_SEARCH)
                               return true;
                            return false;
                        }
                    
                    })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                	MainActivity.this.finish();
                                }
                            })
                    .show();
                mIsDialogShow = true;
            }
            else if(versionCode==2)
            {
                //建议升级
                new AlertDialog.Builder(MainActivity.this)
                .setTitle("升级")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("有最新版本可用,点此更新.\n更新内容：\n"+mWhatNews)
                .setPositiveButton(R.string.update_version,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton)
                            {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("http://download.example/apk/resources/uploads/ttplayer03.apk&from=qianqian&version=1.1.0"));
                                MainActivity.this.startActivity(i);
                            }
                        })
                .setNegativeButton(R.string.next_time_update,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
                // Marked as shown so a second run of the task cannot stack another dialog on top.
                mIsDialogShow = true;
            }
     
        }
     
     }
        
	private static final String TAG = "MainActivity";
	/**
	 * Screen density from the default display, set in onCreate; public static so it can be read
	 * without a reference to this activity, and 0 until onCreate has run.
	 */
	public static float density;
    // Defines a custom Intent action
    public static final String SHOW_QUIT_ACTION = "main_tab_quit";
    //add for share
    public static final String SHARE_WEBSITE_INDEX = "websit_index";
    public static final String SHARE_ALBUM_URL = "album_url";
    public static String SHARE_AUDIO_NAME = "audoi_name";
    public static String SHARE_ARTIST_NAME = "artist_name";
    public static String SHARE_ONLINE = "is_online";
    /**
     * Despite its wording this key carries a long (audioId), read with getLongExtra and defaulting
     * to -1.
     */
    public static String SHARE_URL = "online_url";
    public static String SHARE_FROM_LIST = "from_list";
    
    // Defines the key for the status "extra" in an Intent
    public static final String KEY_EVENT = "event";
    
    //add for requiring bind event
    public static String ACTION_REQUIRE_BIND_SINA = "com.ixderex.action.bind_sina";
    /**
     * Action string kept next to ACTION_REQUIRE_BIND_SINA; mSinaBindListener's filter registers
     * only the bind action.
     */
    public static String ACTION_UPDATE_BIND = "com.ixderex.action.update_bind";
        
    public static final String KEY_DOWNLOAD_IDS = "download_ids";
    
    public static final int EVENT_DOWNLOAD_NOTIF_COMPLETE_CLICK = 1;
    public static final int EVENT_DOWNLOAD_NOTIF_FAIL_CLICK = 2;
    public static final int EVENT_DOWNLOAD_NOTIF_RUNNING_CLICK = 3;
    
    /**
     * Item ids used by onCreateOptionsMenu to add items, onPrepareOptionsMenu to toggle their
     * visibility and onOptionsItemSelected to dispatch them.
     */
    public static final int MENU_SETTING = 0;
    public static final int MENU_NIGHTMODE = 1;
    public static final int MENU_QUIT = 2;
    public static final int MENU_SEARCH_PIC = 3;
    public static final int MENU_LIGHTMODE = 4;
    public static final int MENU_RENAME = 5;
    public static final int MENU_DELETE = 6;
    
    /**
     * What codes handled by mHandler: REFRESH drives the progress loop and QUITAPP ends the app.
     */
    private static final int REFRESH = 1;
    private static final int QUIT = 2;
    
    private static final int CACHE_IMAGES = 4;
    private static final int QUITAPP = 5;
    private final int CHECK_MSG = 5 ;
    
    private static final int REFRESH_LYRIC = 3;
    
    /**
     * Buffering codes posted by mCBack from binder threads and handled on the main thread by
     * mHandler.
     */
    private static final int BUFFERING_BEGIN = 6;

    private static final int BUFFERING_UPDATE = 7;

    private static final int BUFFERING_END = 8;
    
    /**
     * Created during field initialisation on the main thread, so its messages run on the UI
     * looper; binder callbacks and background tasks post here instead of touching views directly.
     */
    private final Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Self-rescheduling tick: refreshNow returns the delay the mini bar wants until
                // its next update, and queueNextRefresh posts it again unless mPaused is set,
                // which is what ends the loop.
                case REFRESH:
                    long next = refreshNow();
                    queueNextRefresh(next);
                    break;
                // Sent by BackSaveTask after the play info was saved and the service state
                // switched off. The remaining steps stop playback, stop downloads, finish this
                // activity and then hand over to the application's logging exit.
                case QUITAPP:
                    // With the monkey debug flag set, quitting does nothing, so automated runs
                    // keep the app alive.
                    if (Config.DEBUG_FOR_MONKEY)
                    {
                        return ;
                    }
                    stopPlay();
                    stopDownload();
                    finish();
                    TingApplication.instance().sendLogAndExit();
                    break;
                case BUFFERING_BEGIN:
                    showBuffering(-1);
                    break;

                case BUFFERING_UPDATE:
                    showBuffering(msg.arg1);
                    break;

                case BUFFERING_END:
                    unshowBuffering();
                    break;
                default:
                    break;
            }
        }
    };
       
    /**
     * Message code for mHandlerWeibo, posted by the requestBind worker thread once the request
     * token URL is known.
     */
    static final int BIND = 1;
    /**
     * Request code for the OAuthCallBackActivity result, matched in onActivityResult to open the
     * share screen after a successful login.
     */
    public static final int REQUEST_CODE_BIND = 1;
    static final int SHARE = 2;
    
    /**
     * Token returned by bindToService, handed back to unbindFromService in onDestroy.
     */
    MusicUtils.ServiceToken mToken;
    private LoadingDialog mLoadingDialog;
    private ProgressDialog mProgressDialog;
    private LocalController mLocalController;
    MyLogger mLogger = MyLogger.getLogger(TAG);
    /**
     * Assigned in onCreate, or earlier by BackgroundTask if that task reaches it first; onResume
     * uses it without a null check.
     */
    LogController mLogController;
    /**
     * True once either update dialog was shown; checked at the start of
     * BackgroundTask.onPostExecute.
     */
    boolean mIsDialogShow;
    private MusicPlayerMinibar mMiniBar;
    
    private TextView mUseGuide;
    private View mFullScreen;
    
    /**
     * Mirrors the night_mode preference; read in onCreate and updated by mPreferenceListener when
     * the preference changes.
     */
    private boolean mNightMode = false;
    
	/**
	 * Gates queueNextRefresh. onStart clears it and onStop sets it, and enableTimeFresh also sets
	 * it from whether the service is playing, so the refresh loop runs only while visible and
	 * playing.
	 */
	private boolean mPaused;

    private RelativeLayout mTabHost;
    private LinearLayout mTabWidget;
    private FrameLayout mTabContent;
    private LinearLayout mTabLocalMusic;
    private LinearLayout mTabOnlineMusic;
    private LinearLayout mTabMyMusic;
    private LinearLayout mTabSearch;
    
    private ImageView mTabOnlineMusicLine;
    private ImageView mTabLocalMusicLine;
    private ImageView mTabMyMusicLine;
    private ImageView mTabSearchLine;
    
    public static final String TAB_TAG_LOCAL_MUSIC = "tab_local_music";
    public static final String TAB_TAG_ONLINE_MUSIC = "tab_online_music";
    public static final String TAB_TAG_MY_MUSIC = "tab_my_music";
    public static final String TAB_TAG_SEARCH = "tab_search";
        
    /**
     * Index 0 to 3 of the visible tab, or -1 before the first setCurrentTab; getActiveTag and
     * getActiveTabId convert between index and tag.
     */
    protected int mCurrentTab = -1;
    private View mCurrentView = null;
    protected LocalActivityManager mLocalActivityManager = null;
    /**
     * mDefaultTab and mDefaultTabIndex are not read in this class; the startup tab comes from the
     * last_tab preference instead.
     */
    private String mDefaultTab = null;
    private int mDefaultTabIndex = -1;
    
    /**
     * Maps each tab tag to the Intent that starts its activity; its size, 4, is the upper bound
     * for tab indices in setCurrentTab and focusCurrentTab.
     */
    private HashMap<String, Intent> mIntentsMap = new HashMap<String, Intent>();
        
    IMusicPlayService mService;
    Resources mResourse;
    
    //for quit tips dialog
    Dialog mQuitDialog;

    /**
     * Projection for getLastPlaySongInfo, which reads the cursor by position: 0 is _id, 1 title, 4
     * artist, 5 album and 9 album_image, so reordering this array changes what those reads return.
     */
    String[] mSongCols = new String[] {
            "_id", "title", "title_key", "duration", "artist", "album", "_size", "data_from",
            "is_played", "album_image", "title_letter"
    };

    /**
     * Registered in onStart and unregistered in onStop, so it only reacts while the screen is
     * visible; each playback action maps to the mini bar refresh it needs.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "+++onReceive,action:" + action);
            if (action.equals("com.ixderex.mp3.playing_state_changed")) {
                updateControlButton();
            } else if (action.equals("com.ixderex.mp3.playinfo_changed")) {
                updateTrackInfo();
                updateControlButton();
                updateTrackImage();
            } else if (action.equals("com.ixderex.mp3.playlist_completed")) {
                updateControlButton();
                ToastUtils.showShortToast(context, R.string.playlist_completed);
            } else if (action.equals("com.ixderex.mp3.playing_state_changed")) {
                updateControlButton();
            } else if (action.equals("com.ixderex.mp3.refresh_image")) {
                LogUtil.d(TAG, "+++mStatusListener,REFRESH_IMAGE");
                updateTrackImage();
            } else if (action.equals("com.ixderex.mp3.stream_open_complete")) {
                // Once a stream has opened, only the text info is refreshed; the image follows
                // through the separate refresh_image action.
                updateTrackInfo();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                LogUtil.d(TAG, "status change detected in listener");
                // check for a new version once the network becomes available
                if (NetworkHelpers.isNetworkAvailable(MainActivity.this) && !mIsCheckedNewVersion) {
                    LogUtil.d(TAG, "check new version!");
                    new BackgroundTask().execute();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG,"++++onCreate");
        
        // The listener is removed again in onDestroy through the same application context, so it
        // lives as long as this activity.
        PreferencesController.getPreferences(TingApplication.getAppContext()).addListener(mPreferenceListener);
        mNightMode = PreferencesController.getPreferences(MainActivity.this).getNightMode();
        
        // Display metrics are read before the layout is set so the static density is filled in
        // early.
        DisplayMetrics metrics = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;  
		
       // A window feature has to be requested before setContentView; Android throws if content was
       // added first.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_tab_content);
        //start find service
        mToken = MusicUtils.bindToService(this, this);
        
        mUseGuide = (TextView)findViewById(R.id.use_guide);
        mFullScreen = findViewById(R.id.full_screen);
        mTabHost = (RelativeLayout)findViewById(R.id.tab_host);
        mTabWidget = (LinearLayout)findViewById(R.id.tab_widget);
        mTabContent = (FrameLayout)findViewById(R.id.tab_content);
        
        // All four tab buttons share this activity as their click listener, and onClick tells them
        // apart by identity.
        mTabLocalMusic = (LinearLayout)mTabWidget.findViewById(R.id.tab_local_music);
	    mTabLocalMusic.setOnClickListener(this);
	    mTabOnlineMusic = (LinearLayout)mTabWidget.findViewById(R.id.tab_online_music);
	    mTabOnlineMusic.setOnClickListener(this);
	    mTabMyMusic = (LinearLayout)mTabWidget.findViewById(R.id.tab_my_music);
	    mTabMyMusic.setOnClickListener(this);
	    mTabSearch = (LinearLayout)mTabWidget.findViewById(R.id.tab_search);
	    mTabSearch.setOnClickListener(this);
	    
	    mResourse = getResources();
	    
        mMiniBar = (MusicPlayerMinibar)findViewById(R.id.player_minibar);

        // Insertion order is irrelevant for a HashMap; the tag to index mapping used everywhere
        // comes from getActiveTag and getActiveTabId.
        mIntentsMap.put(TAB_TAG_LOCAL_MUSIC, new Intent(this, LocalMainActivity.class));
        mIntentsMap.put(TAB_TAG_ONLINE_MUSIC, new Intent(this, TingPlazaActivity.class));
        mIntentsMap.put(TAB_TAG_MY_MUSIC, new Intent(this, MyTingActivity.class));
        mIntentsMap.put(TAB_TAG_SEARCH, new Intent(this, SearchActivity.class));
        
        mLocalActivityManager = getLocalActivityManager();
        // The same LocalActivityManager is also stored in a static MusicUtils field.
        MusicUtils.mStaticActivityManager = getLocalActivityManager();
        
        // Night styling applied at startup, the same styling mPreferenceListener applies when the
        // preference flips on later.
        if (mNightMode) {    	
	        if (mTabWidget != null) {
	            mTabWidget.setBackgroundResource(R.drawable.night_mode_general_menu_bg);   
	        }    
	        mMiniBar.switchNightMode(mNightMode);
	        
	        int defaultColor = getResources().getColor(R.color.night_mode_textcolor_grid_item);	        
	        ((TextView)mTabWidget.findViewById(R.id.tab_local_music_text)).setTextColor(defaultColor);
	        ((TextView)mTabWidget.findViewById(R.id.tab_my_music_text)).setTextColor(defaultColor);
	        ((TextView)mTabWidget.findViewById(R.id.tab_search_text)).setTextColor(defaultColor);
	        ((TextView)mTabWidget.findViewById(R.id.tab_online_music_text)).setTextColor(defaultColor);	        
	        
	        mTabLocalMusic.setBackgroundResource(R.drawable.night_mode_color_tab_indicator_bg);
	        mTabOnlineMusic.setBackgroundResource(R.drawable.night_mode_color_tab_indicator_bg);
	        mTabMyMusic.setBackgroundResource(R.drawable.night_mode_color_tab_indicator_bg);
	        mTabSearch.setBackgroundResource(R.drawable.night_mode_color_tab_indicator_bg);
        }
        
        int defaultTab = 0;    	        
        // Restores the tab from the last_tab preference; any stored value outside 0 to 3 falls
        // back to 0, so a stored 7 opens the local music tab.
        defaultTab = MusicUtils.getIntPref(this, "last_tab", 0);
        if ((defaultTab != 0) && (defaultTab != 1) && (defaultTab != 2) && (defaultTab != 3)) {
        	defaultTab = 0;
        }
        // The online-only monkey flag forces tab 1, one of the two indices setCurrentTab accepts
        // in that mode.
        if (Config.DEBUG_FOR_MONKEY_ONLINE_ONLY) {
            defaultTab = 1;
        }
        // setCurrentTab starts the tab activity and inserts its view but does not restyle the
        // buttons, so the pressed background is set by the branches below.
        setCurrentTab(defaultTab);
        
        // The chosen tab gets the pressed background and the other three the indicator background,
        // the same pattern onClick uses.
        if(defaultTab == 0)
        {
        	mTabSearch.setBackgroundResource(R.drawable.color_tab_indicator_bg);
        	mTabOnlineMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);
    		mTabMyMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);
    		mTabLocalMusic.setBackgroundResource(R.drawable.general_tab_black_press);        	
        } else if(defaultTab == 1) {
        	mTabSearch.setBackgroundResource(R.drawable.color_tab_indicator_bg);
        	mTabOnlineMusic.setBackgroundResource(R.drawable.general_tab_black_press);
        	mTabMyMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);
        	mTabLocalMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);            	
        } else if(defaultTab == 2) {
        	mTabSearch.setBackgroundResource(R.drawable.color_tab_indicator_bg);
        	mTabOnlineMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);
    		mTabMyMusic.setBackgroundResource(R.drawable.general_tab_black_press);
    		mTabLocalMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);        	
        } else if(defaultTab == 3) {
            mTabSearch.setBackgroundResource(R.drawable.general_tab_black_press);
           	mTabOnlineMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);
       		mTabMyMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);
       		mTabLocalMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);        	
        }
        
        // Launched before mLogController is assigned below; BackgroundTask creates the controller
        // itself if it gets there first.
        startCheckVersion();
        
        //add for analytics
        mLogController = LogController.createInstance(MainActivity.this);
        
        // -1 is the unset default, so this block runs only on the very first launch: it records
        // the flag, logs the first launch and refreshes the widget buttons.
        if (MusicUtils.getIntPref(this,"first_start_app",-1) == -1) {
        	MusicUtils.setIntPref(this, "first_start_app", 0);
            mLogController.sendFirstLaunch();
            updateWidgeClickListen();
        }
        PreferencesController mSp = PreferencesController.getPreferences(this);
        // Same one-time pattern for the auto_shake_music preference, which switches
        // shake-to-change on by default on first start.
        if(MusicUtils.getIntPref(this, "auto_shake_music", -1) == -1)
        {
        	MusicUtils.setIntPref(this, "auto_shake_music", 0);
        	if(mSp != null)
        	{
        		mSp.setShakeMusicStatus(true);
        	}
        }
        
        // First visit shows a guide text with a full-screen catcher view; one tap hides both and
        // stores that the guide was seen, so later launches skip it.
        if(mSp.isFirstInHomepage())
        {
            mUseGuide.setVisibility(View.VISIBLE);
            mFullScreen.setVisibility(View.VISIBLE);
            mFullScreen.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mUseGuide.setVisibility(View.GONE);
                    mFullScreen.setVisibility(View.GONE);
                    PreferencesController mSp = PreferencesController.getPreferences(MainActivity.this);
                    mSp.setFirstInHomepage();                 
                }
            });
        }
        //Check OutsideApp
        ProductFromHelper helper = ProductFromHelper.getInstance(this);
        helper.checkFrom();
        
        //Init the website values
        WebsiteManager.getInstance().setContext(MainActivity.this);
        
        // Marks the application as started; the play-count field below is seeded from preferences
        // in the same step.
        TingApplication.instance().setStarted(true);
        ToastUtils.mBaiduAccountProxy = new AccountProxy(this);
        
        MusicUtils.mOnlineMusicPlayTotalNum = PreferencesController.getPreferences(this).getTotalMusicListenedNum();
    }
    
    /**
     * Replacing the activity's Intent lets startPlayback read the new data URI, so opening another
     * file while the screen is up plays that file.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d("Main Activity onNewIntent()");
        setIntent(intent);
        startPlayback();
    }

    /**
     * Tears down in order: saves the resume flag, unregisters the callback while mService is still
     * set, detaches the preference listener, dismisses both dialogs, unbinds the service and stops
     * the image loader.
     */
    @Override
    protected void onDestroy() {
        
        super.onDestroy();
        LogUtil.d("++++onDestroy");
        
        savePlayInfo();
        unregisterCBack();
        PreferencesController pc = PreferencesController.getPreferences(TingApplication.getAppContext());
        pc.removeListener(mPreferenceListener);
        
        hideDialogLoading();
        if (mQuitDialog != null) {
        	mQuitDialog.dismiss();
        	mQuitDialog = null;
        }
        // Unbinding happens only after a connection was established; both references are cleared
        // so later calls see no service.
        if (mService != null) {
        	MusicUtils.unbindFromService(mToken);
            mService = null;
            mToken = null;
        }
        // Stops pending image loads and frees the loader's memory cache when the main screen goes
        // away.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader != null) {
            imageLoader.stop();
            imageLoader.clearMemoryCache();
        }
    }

    /**
     * Refreshes the mini bar each time the screen comes back and ends the launch-time measurement
     * in the log controller.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("Main Activity onResume");
        refreshPlayingSongInfo();
        mLogController.endRecordLaunch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("Main Activity onPause()");
    }

    /**
     * Marks the screen active, lets the download controller check its list, registers both
     * receivers and restarts the progress loop; onStop undoes the receivers and the flag.
     */
    @Override
    public void onStart()
    {
    	super.onStart();
    	  LogUtil.d("Main Activity onStart");
            
            mPaused = false;
            DownloadController2.getInstance(getApplicationContext()).checkDownloadList();
            IntentFilter f = new IntentFilter();
            f.addAction("com.ixderex.mp3.playing_state_changed");
            f.addAction("com.ixderex.mp3.playlist_queue_changed");
            f.addAction("com.ixderex.mp3.playinfo_changed");
            f.addAction("com.ixderex.mp3.playlist_completed");
            f.addAction("com.ixderex.mp3.refresh_progressbar");
            f.addAction("com.baidu.mp3.music_downLoading");
            
            f.addAction("com.ixderex.mp3.stream_open_complete");
            f.addAction("com.ixderex.mp3.refresh_image");
            f.addAction("com.ixderex.mp3.refresh_download");
            f.addAction("com.ixderex.mp3.check_player");
            f.addAction("com.ixderex.mp3.show_login_dialog");
            f.addAction("com.ixderex.mp3.show_fav_login_dialog");
            f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            f.addAction(SHOW_QUIT_ACTION);
            f.addAction(BAIDU_ACCOUNT_LOGIN);
            // Passing a copy of the filter to registerReceiver leaves the local filter free.
            registerReceiver(mStatusListener, new IntentFilter(f));
            
            IntentFilter sinabindfilter = new IntentFilter();
            sinabindfilter.addAction(ACTION_REQUIRE_BIND_SINA);
            registerReceiver(mSinaBindListener, new IntentFilter(sinabindfilter));
           
            mPaused = false;
            // Kick-starts the refresh loop; updateControlButton then decides through
            // enableTimeFresh whether it keeps running.
            long next = refreshNow();
            queueNextRefresh(next);
            updateControlButton();
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
    	LogUtil.d("Main Activity onStop");
        unregisterReceiver(mStatusListener);
        unregisterReceiver(mSinaBindListener);
        mPaused = true;
    }
    
    /**
     * Runs on first launch only and refreshes the link buttons of the three home-screen widget
     * providers, passing null as the second argument.
     */
    private void updateWidgeClickListen(){
        BaiduMp3AppWidgetProvider mAppWidgetProvider = BaiduMp3AppWidgetProvider.getInstance();
        WidgetProviderFourtoTwo mAppWidget4to2Provider = WidgetProviderFourtoTwo.getInstance();
        WidgetProviderFourToOne mAppWidget4to1Provider = WidgetProviderFourToOne.getInstance();
        
        mAppWidget4to2Provider.updateLinkButton(this, null);
            mAppWidget4to1Provider.updateLinkButton(this, null);
        mAppWidgetProvider.updateLinkButton(this, null);
    }
    
    /**
     * Looks up display info for a stored song. An id of 0 takes the first row with a non-empty
     * album that passes the size and directory filter and stores its _id in init_play_info; a
     * positive id loads exactly that row, and a negative id returns null.
     */
    private BaiduMp3MusicFile getLastPlaySongInfo(long lastPlayAlbumId) {
        StringBuilder where = new StringBuilder();
        String whereclause;
        Cursor ret = null;
        mLocalController = new LocalController(LocalMainActivity.getLocalMusicContext());
		BaiduMp3MusicFile musicInfo = null;
        if (lastPlayAlbumId == 0l)
        {
        	where.append("album != ''");
        	String filterC = TingMp3DB.filterSizeAndDirs(this);
        	if (!StringUtils.isEmpty(filterC)) {
        		// where already holds the album test here, so the filter is always joined with
        		// AND, giving for example "album != '' AND <filter>".
        		if (!StringUtils.isEmpty(where.toString())) {
        			where.append(" AND ");
        		}
        		where.append(filterC);
        	}
            whereclause = where.toString();
            Log.e("widget1", "id=0, where:" + whereclause);
            ret = mLocalController.query(TingMp3DB.MusicInfoColumns.getContentUri(), mSongCols, whereclause, null, null);
            if (ret != null) {
                 ret.moveToFirst();
                 long index = ret.getLong(0);
                 musicInfo = new BaiduMp3MusicFile();
                 musicInfo.mArtistName = ret.getString(4);
                 musicInfo.mTrackName = ret.getString(1);
                 musicInfo.mImagePath = ret.getString(9);
                 musicInfo.mAlbumName = ret.getString(5);
                 MusicUtils.setLongPref(this, "init_play_info", index);
                 Log.e("widget1", "artist:" + musicInfo.mArtistName + " title:" + musicInfo.mTrackName
                		 + " path:" + musicInfo.mImagePath);
                 ret.close();
            }
        }
        else if (lastPlayAlbumId > 0l)
        {
        	where.append("_id=?");
            whereclause = where.toString();
            Log.e("widget1", "where:" + whereclause + " the id:" + lastPlayAlbumId);
            Log.e("widget1", "id>0, where:" + whereclause);
            ret = mLocalController.query(TingMp3DB.MusicInfoColumns.getContentUri(), mSongCols, whereclause,
                     new String[] { String.valueOf(lastPlayAlbumId) }, null);
             if (ret != null) {
                 ret.moveToFirst();
                 musicInfo = new BaiduMp3MusicFile();
                 musicInfo.mArtistName = ret.getString(4);
                 musicInfo.mTrackName = ret.getString(1);
                 musicInfo.mImagePath = ret.getString(9);
                 musicInfo.mAlbumName = ret.getString(5);
                 Log.e("widget1", "artist:" + musicInfo.mArtistName + " title:" + musicInfo.mTrackName
                		 + " path:" + musicInfo.mImagePath);
                 ret.close();
             }
        }

        return musicInfo;
    }

    /**
     * Only records init_from_last as true; it runs from onDestroy and from BackSaveTask's worker
     * thread, and any exception is printed and ignored.
     */
    private void savePlayInfo() {
    	try {
    		MusicUtils.setBooleanPref(this, "init_from_last", true);
    	}
    	catch (Exception e) {
            e.printStackTrace();
    	}
    }

    /**
     * Stub methods run on binder threads, so each one only posts to mHandler. Begin and end first
     * drop any pending copy so just the newest is queued, while each update is queued with its
     * percent in arg1.
     */
    private IMusicPlayCallback mCBack = new IMusicPlayCallback.Stub() {

        @Override
        public void onBufferingBegin() {
            mHandler.removeMessages(BUFFERING_BEGIN);
            Message msg = mHandler.obtainMessage(BUFFERING_BEGIN);
            mHandler.sendMessage(msg);
        }

        @Override
        public void onBufferingUpdate(int percent) {
            Message msg = mHandler.obtainMessage(BUFFERING_UPDATE);
            msg.arg1 = percent;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onBufferingEnd() {
            mHandler.removeMessages(BUFFERING_END);
            Message msg = mHandler.obtainMessage(MainActivity.BUFFERING_END);
            mHandler.sendMessage(msg);
        }

    };

    /**
     * Order matters here: the mini bar gets the service before startPlayback refreshes it, and the
     * callback is registered last, once mService is set.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMusicPlayService.Stub.asInterface(service);
        mMiniBar.bindPlayService(mService);
        startPlayback();
        
        // update the play info and list
        refreshPlayingSongInfo();
        
        registerCBack();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

	/**
	 * Handles the Back key down before normal dispatch. It first offers the key to the current
	 * tab's activity and shows the quit dialog only if that activity does not consume it. Back
	 * down always returns true here; every other event takes the usual path.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		 if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		     String tag = getActiveTag(mCurrentTab);
		     Activity activity = getCurrentActivity();
		     if (activity != null)
		     {
			    	 if (!activity.dispatchKeyEvent(event))
			    	 {
			    		 showQuitDialog();
			    	 }
		     }
		     return true;
		 }
	     return super.dispatchKeyEvent(event);
	}



	/**
	 * 按下键盘回调
	 * @param keyCode
	 * @param event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {			
		switch (keyCode) {			
		case KeyEvent.KEYCODE_BACK:
			    showQuitDialog();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
      	
	/**
	 * Public entry point that switches to the online music tab (index 1).
	 */
	public void gotoOnlineMusic() {
		setCurrentTabByTag(TAB_TAG_ONLINE_MUSIC);
	}
	
    /**
     * Builds the quit dialog once and reuses it. The first listener quits, the second minimizes
     * through TingApplication.mininum, and the third only dismisses; each of them dismisses the
     * dialog first.
     */
    public void showQuitDialog() {
        if (Config.DEBUG_FOR_MONKEY)
        {
            return ;
        }
    	// Message text is the quit prompt string followed by the app name and a question mark.
    	StringBuilder sb = new StringBuilder();
    	sb.append(getString(R.string.quit_infomation));
        sb.append(getString(R.string.app_name));
        sb.append("?");
        
    	if (mQuitDialog == null)
    	{
    		mQuitDialog = DialogUtils.getQuitDialog(this, "退出", sb.toString(), new View.OnClickListener() {

    			@Override
    			public void onClick(View view) {
    				if (mQuitDialog != null) {
    					mQuitDialog.dismiss();
    				}

    				// Resets the saved tab, so a launch after an explicit quit opens the local
    				// music tab.
    				MusicUtils.setIntPref(MainActivity.this, "last_tab", 0);
    				quitApp();
    			}
    		} , new View.OnClickListener() {

    			@Override
    			public void onClick(View view) {
    				if (mQuitDialog != null) {
    					mQuitDialog.dismiss();
    				}
    				TingApplication.instance().mininum(MainActivity.this);
    			}
    		} , new View.OnClickListener() {

    			@Override
    			public void onClick(View view) {
    				if (mQuitDialog != null) {
    					mQuitDialog.dismiss();
    				}
    			}
    		});
    	}
    	mQuitDialog.show();
    }

    /**
     * Quitting always goes through BackSaveTask so the binder call happens off the UI thread
     * before QUITAPP runs.
     */
    public void quitApp() {
    	new BackSaveTask().execute();
    }
    
	 /**
	  * Saves the resume flag and switches the service state off on a worker thread, then posts
	  * QUITAPP from onPostExecute so stopping and finishing happen on the main thread. Exceptions
	  * from the service are printed and the quit still goes ahead.
	  */
	 private class BackSaveTask extends AsyncTask<Void, Void, Integer> {
		 
		 String mWhatNews;
		 @Override
		 protected Integer doInBackground(Void ... arg0) {
			 Log.d("TingMp3","+++BackTask thread starting,");
			 MainActivity.this.savePlayInfo();
		        try {
		        	if (MainActivity.this.mService != null) {
		        		 MainActivity.this.mService.setServiceState(false);
		        	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			 
			 return 0;
		 }
	  
		 @Override
		 protected void onPostExecute(Integer result) {
			 Message msg = mHandler.obtainMessage(QUITAPP);
			 mHandler.sendMessage(msg);			 			 
		}
	 
	 }

    private void pausePlay() {
        try {
            if (mService != null) {
                mService.pause();
            }
        } catch (RemoteException ex) {
        }
    }

    /**
     * Remote failures are ignored so the quit sequence continues even if the service already went
     * away.
     */
    private void stopPlay() {
        try {
            if (mService != null) {
                mService.stop();
            }
        } catch (RemoteException ex) {
        }
    }

    /**
     * Ends the download controller's work as part of QUITAPP.
     */
    private void stopDownload() {
    	DownloadController2.getInstance(getApplicationContext()).quit();
    }

    /**
     * Called from onServiceConnected right after mService is assigned.
     */
    private void registerCBack() {
        try {
            mService.registerCallback(mCBack);
        } catch (RemoteException e) {
        }
    }

    /**
     * Skipped when the service never connected.
     */
    private void unregisterCBack() {
        try {
            if (mService != null)
            {
            	mService.unregisterCallback(mCBack);
            }
        } catch (RemoteException e) {
        }
    }

    private void showBuffering(int percent) {
        
    }

    private void unshowBuffering() {
        
    }

	private void startPlayback() {

		if (mService == null)
			return;
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null && uri.toString().length() > 0) {

			String scheme = uri.getScheme();
			String filename;
			if ("file".equals(scheme)) {
				filename = uri.getPath();
			} 
			else {
				filename = uri.toString();
			}

			try {
				mService.stop();
				mService.openPath(filename);
				mService.play();
				// This is to prevent the same track being reopened onResume,
				// then again onNewIntent.
				setIntent(new Intent());
				// After a successful start the playing screen is opened; any failure is logged and
				// the screen stays as it is.
				MusicUtils.gotoPlayingActivity(this, 0);
			} catch (Exception ex) {
				Log.d("Maintab", "couldn't start playback: " + ex);
			}
		}

		// Restarts the refresh loop in every case, with 1000 ms added to the delay the mini bar
		// suggests.
		long next = refreshNow();
		queueNextRefresh(1000 + next);
	}
	
	/**
	 * Delegates to the mini bar and returns -1 without one; a negative delay makes
	 * sendMessageDelayed fire the tick at once.
	 */
	public long refreshNow() {
	    if (mMiniBar != null)
		    return mMiniBar.refreshNow();
	    
	    return -1;
    }
    
    /**
     * Removes any pending REFRESH before posting so only one tick is ever queued; the message
     * obtained just before is not queued yet, so the removal does not touch it.
     */
    private void queueNextRefresh(long delay) {
        if (!mPaused) {
            Message msg = mHandler.obtainMessage(REFRESH);
            mHandler.removeMessages(REFRESH);
            mHandler.sendMessageDelayed(msg, delay);
        }
    }
    
    /**
     * The button state is always refreshed, while track text and image are refreshed only if the
     * service is connected and playing.
     */
    private void refreshPlayingSongInfo() {
    	updateControlButton();
		try {
			if ((mService != null) && (mService.isPlaying())) {
				updateTrackInfo();
				updateTrackImage();
			}
		} catch (RemoteException ex) {
		   ex.printStackTrace();
		} 
    }
    
    /**
     * Every button refresh also re-evaluates whether the progress loop should run.
     */
    private void updateControlButton()
    {
    	if (mMiniBar != null) {
    		mMiniBar.updateControlButton();
    	}
    	
    	//update the info and progress bar
        enableTimeFresh();
    }
    
    /**
     * Links the refresh loop to playback: while playing it clears mPaused and queues the next
     * tick, otherwise it sets mPaused so the next queueNextRefresh does nothing and the loop ends.
     * Any exception leaves mPaused as it was.
     */
    private void enableTimeFresh()
    {
    	LogUtil.d(TAG, "+++enableTimeFresh(),mPaused:" + mPaused);
    	try {
			if ((mService != null) && mService.isPlaying()) {
				mPaused = false;
				long time = refreshNow();
				queueNextRefresh(time);
			} else {
				mPaused = true;
			}
		} catch (Exception e) {
			
		}
    }
    
    private void updateTrackInfo() {
    	if (mMiniBar != null) {
    		mMiniBar.updateTrackInfo();
    	}
    }
    
    /**
     * Three cases: without a service the default image is shown with the flag true; with an empty
     * image path the default is shown and the service is asked to cacheFlowImages; otherwise the
     * file is decoded and shown with the flag false. An OutOfMemoryError while decoding passes
     * null.
     */
    private void updateTrackImage() {
    	if (mService == null) {
    		if (mMiniBar != null) {
    			mMiniBar.updateTrackImage(getDefaultImage(), true);
    		}
    	} else {
    		try {
				String imagePath = mService.getImagePath();
				if (StringUtils.isEmpty(imagePath)) {
					Drawable drawable = getDefaultImage();
					mMiniBar.updateTrackImage(drawable, true);
					mService.cacheFlowImages();
				} else {
					android.graphics.drawable.Drawable drawable = null;
					try {
					    drawable = Drawable.createFromPath(imagePath);
					} catch (OutOfMemoryError e) {
					    LogUtil.d(TAG, "++++updateTrackImage,OutOfMemoryError");
					}
					mMiniBar.updateTrackImage(drawable, false);
				}		 			
			} catch (RemoteException e) {
			}
    	}
    }
    
    /**
     * Default artwork, loaded on first use by getDefaultImage and then reused for this activity's
     * lifetime.
     */
    private Drawable mDefaultBitmap = null;
    
    private Drawable getDefaultImage() {
        if (mDefaultBitmap == null)
        {
        	mDefaultBitmap = mResourse.getDrawable(R.drawable.default_play_image);
        }
        
        return mDefaultBitmap;
    }

    /**
     * Switches to the touched tab and then restyles the four buttons; the my-music branch clears
     * the other three to a transparent color instead of the indicator drawable.
     */
    @Override
	public void onClick(View v) {
    	LogUtil.d(TAG, "!!onClick");  

    	if (v == mTabLocalMusic) {
    		setCurrentTabByTag(TAB_TAG_LOCAL_MUSIC);
    		mTabSearch.setBackgroundResource(R.drawable.color_tab_indicator_bg);
    		mTabOnlineMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);
    		mTabMyMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);
    		mTabLocalMusic.setBackgroundResource(R.drawable.general_tab_black_press);
    	} else if (v == mTabOnlineMusic) {
    		setCurrentTabByTag(TAB_TAG_ONLINE_MUSIC);        	
    		mTabSearch.setBackgroundResource(R.drawable.color_tab_indicator_bg);
    		mTabOnlineMusic.setBackgroundResource(R.drawable.general_tab_black_press);
    		mTabMyMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);
    		mTabLocalMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);
    	} else if (v == mTabMyMusic) {
    		setCurrentTabByTag(TAB_TAG_MY_MUSIC);
    		mTabSearch.setBackgroundResource(R.color.color_transparent);
    		mTabOnlineMusic.setBackgroundResource(R.color.color_transparent);
    		mTabMyMusic.setBackgroundResource(R.drawable.general_tab_black_press);
    		mTabLocalMusic.setBackgroundResource(R.color.color_transparent);
    	} else if (v == mTabSearch) {
    		setCurrentTabByTag(TAB_TAG_SEARCH);
    		mTabSearch.setBackgroundResource(R.drawable.general_tab_black_press);
    		mTabOnlineMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);
    		mTabMyMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);
    		mTabLocalMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);
    	}     	
    }
      
    /**
     * Hides the previous tab's view; it stays in mTabContent until getContentView removes it for a
     * different view.
     */
    private void tabClosed() {
        if(mLaunchedView!=null)
        mLaunchedView.setVisibility(View.GONE);
    }

    /**
     * Moves the selected state from the old tab button to the new one and requests focus for the
     * new button only when the index really changes; indices outside 0 to size minus 1 are
     * ignored.
     */
    private void focusCurrentTab(int index) {
        View view;
        if ((index < 0) || (index >= mIntentsMap.size())) {
        	return;
        }
        
        // stop current tab
        if (mCurrentTab >= 0) {
        	view = getTabViewAt(getActiveTag(mCurrentTab));
            view.setSelected(false);
        }
        
        if (index >= 0) {
        	view = getTabViewAt(getActiveTag(index));
            view.setSelected(true);
        }
        if (index == mCurrentTab) {
        	return;
        }
        
        view = getTabViewAt(getActiveTag(index));
        view.requestFocus();
    }
    
    /**
     * Maps a tag to its button view; an empty or unknown tag yields null.
     */
    private View getTabViewAt(String activeTag) {
    	View view = null;
    	if (StringUtils.isEmpty(activeTag)) {
    		return null;
    	}
    	if (activeTag.equals(TAB_TAG_LOCAL_MUSIC)) {
    		view = mTabLocalMusic;
    	} else if (activeTag.equals(TAB_TAG_ONLINE_MUSIC)) {
    		view = mTabOnlineMusic;
    	} else if (activeTag.equals(TAB_TAG_MY_MUSIC)) {
    		view = mTabMyMusic;
    	} else if (activeTag.equals(TAB_TAG_SEARCH)) {
    		view = mTabSearch;
    	}
    	
    	return view;
    }
    
    /**
     * An empty tag is ignored, and an unknown non-empty tag ends up at index 0 through
     * getActiveTabId.
     */
    private void setCurrentTabByTag(String tag)
    {
        if(!StringUtils.isEmpty(tag)) {
            setCurrentTab(getActiveTabId(tag));
        }
    }
    
    /**
     * Shows the tab at index. Out-of-range or already-current indices are ignored, and the
     * online-only monkey mode accepts only 1 and 3. Otherwise it hides the old view, moves button
     * focus, starts or reuses the tab activity, attaches its view to mTabContent if not attached
     * yet, and records the new index.
     */
    public void setCurrentTab(int index)
    {
        if (index < 0 || index >= mIntentsMap.size()) {
            return;
        }

        if (index == mCurrentTab)
        {
            return;
        }
        
        if (Config.DEBUG_FOR_MONKEY_ONLINE_ONLY) {
            if (index != 1 && index != 3) {
                return ;
            }
        }

        if (mCurrentTab != -1) {
            tabClosed();
        }

        focusCurrentTab(index);

        // set current tab status
        mCurrentTab = index;
        // getContentView asks the LocalActivityManager for the tab's window under its tag, passing
        // the same Intent object from mIntentsMap each time.
        mCurrentView = getContentView(mCurrentTab);
        // A view that is already attached is only made visible again by getContentView, which
        // avoids adding the same view twice.
        if (mCurrentView.getParent() == null) {
        	mTabContent.addView(mCurrentView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // don't go to tabs's view if the focus is on the tabs
        if (!mTabWidget.hasFocus()) {
            mCurrentView.requestFocus();
        }

        // change tab callback function
        onTabChanged(getActiveTag(mCurrentTab));
    }
    
    /**
     * Public hook that sets mCurrentTab from a tag; from setCurrentTab the tag-to-index round trip
     * gives back the same index.
     */
    public void onTabChanged(String tag) {
    	mCurrentTab = getActiveTabId(tag);
    }
    
    /**
     * Unknown tags fall through to 0, so "x" maps to the local music tab.
     */
    private int getActiveTabId(String tag) {
    	int tabId = 0;
    	if (tag.equals(TAB_TAG_LOCAL_MUSIC)) {
    		tabId = 0;
    	} else if (tag.equals(TAB_TAG_ONLINE_MUSIC)) {
    		tabId = 1;
    	} else if (tag.equals(TAB_TAG_MY_MUSIC)) {
    		tabId = 2;
    	} else if (tag.equals(TAB_TAG_SEARCH)) {
    		tabId = 3;
    	} 
    	
    	return tabId;
    }
    
    /**
     * Integers outside 0 to 3 map to the local music tag, the inverse default of getActiveTabId.
     */
    private String getActiveTag(int tab) {
    	String tag = TAB_TAG_LOCAL_MUSIC;
        switch (tab) {
            case 0: tag = TAB_TAG_LOCAL_MUSIC; break;
            case 1: tag = TAB_TAG_ONLINE_MUSIC; break;
            case 2: tag = TAB_TAG_MY_MUSIC; break;
            case 3: tag = TAB_TAG_SEARCH; break;
            default: break;
        }
        
        return tag;
    }
    
    /**
     * Decor view of the tab activity currently in mTabContent; a different view arriving in
     * getContentView replaces it.
     */
    private View mLaunchedView;
    /**
     * Starts the tab's activity under its tag and returns its decor view, made visible and
     * focusable so the view's children get focus first.
     */
    private View getContentView(int tabId)
    {
    	View wd = null;
    	if (tabId >= 0) {
    		String activeTag = getActiveTag(tabId);
	        Intent intent = mIntentsMap.get(activeTag);
	
	        if (mLocalActivityManager != null) {
	            Window w = mLocalActivityManager.startActivity(activeTag, intent);
	            if (w != null) {
	        	wd = w.getDecorView();
	            }
	        }
	        else {
	            throw new IllegalStateException(
	            		"Did you forget to call 'public void setup(LocalActivityManager activityGroup)'?");
	        }

	        // The old view is removed only when a different, non-null view was shown before and is
	        // still attached.
	        if (mLaunchedView != wd && mLaunchedView != null) {
	            if (mLaunchedView.getParent() != null) {
	            	mTabContent.removeView(mLaunchedView);
	            }
	        }
	        mLaunchedView = wd;
	        if(mLaunchedView != null){
	        	mLaunchedView.setVisibility(View.VISIBLE);
	        	((ViewGroup)mLaunchedView).setFocusableInTouchMode(true);        
	        	((ViewGroup)mLaunchedView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	        }
	        wd = mLaunchedView;
    	}
    	
    	return wd;
    }
     
    /**
     * Set by BackgroundTask after an attempt with the network up, and read by mStatusListener to
     * avoid repeating the check.
     */
    private boolean mIsCheckedNewVersion = false;
    private void startCheckVersion() {
         new BackgroundTask().execute();
    }
    
    /**
     * Adds all six items once; which of them appear each time the menu opens is decided in
     * onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {   	    	
        super.onCreateOptionsMenu(menu);
        if (menu != null) {
	        menu.add(0, MENU_NIGHTMODE, 0, "夜间模式").setIcon(R.drawable.menu_nightmode);
	        menu.add(0, MENU_LIGHTMODE, 0, "日间模式").setIcon(R.drawable.menu_lightmode);
	        menu.add(0, MENU_SETTING, 0, "设置").setIcon(R.drawable.menu_settings);
	        menu.add(0, MENU_QUIT, 0, "退出").setIcon(R.drawable.menu_quit);
        	menu.add(0, MENU_RENAME, 0, "重命名").setIcon(R.drawable.ic_dropdown_rename);
        	menu.add(0, MENU_DELETE, 0, "删除").setIcon(R.drawable.ic_dropdown_delete);
	        return true;
        }
        
        return true;
    }
    
    /**
     * Two layouts. On tab 0 with LocalMainActivity at playlist level only rename and delete are
     * visible. Everywhere else settings and quit show, rename and delete are hidden, and exactly
     * one of the night/light items shows, depending on the stored preference, so with night mode
     * on only MENU_LIGHTMODE appears.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	if (menu == null) {
			return super.onPrepareOptionsMenu(menu);
		}
    	
		PreferencesController mSp = null;
		
		if ((mCurrentTab == 0)) {
			Activity activity = getCurrentActivity();
		    if ((activity != null) && (activity instanceof LocalMainActivity))
		    {
		    	if (((LocalMainActivity)activity).isPlaylistLevel()) {
					MenuItem item = menu.findItem(MENU_SETTING);
					if (item != null) {
						item.setVisible(false);
					}
					
					item = menu.findItem(MENU_NIGHTMODE);
					if (item != null) {
						item.setVisible(false);
					}
			
					item = menu.findItem(MENU_LIGHTMODE);
					if (item != null) {
						item.setVisible(false);
					}
					
					item = menu.findItem(MENU_QUIT);
					if (item != null) {
						item.setVisible(false);
					}
			
					item = menu.findItem(MENU_RENAME);
					if (item != null) {
						item.setVisible(true);
					}
					
					item = menu.findItem(MENU_DELETE);
					if (item != null) {
						item.setVisible(true);
					}
					
					return true;
		    	}
		    }
		}

		MenuItem item = menu.findItem(MENU_SETTING);	
		if (item != null) {
			item.setVisible(true);
	    }
		
		mSp = PreferencesController.getPreferences(this);
		if (mSp.getNightMode()) {
			item = menu.findItem(MENU_NIGHTMODE);
			if (item != null) {
				item.setVisible(false);
			}
			
			item = menu.findItem(MENU_LIGHTMODE);
			if (item != null) {
				item.setVisible(true);
			}
		} else {
			item = menu.findItem(MENU_NIGHTMODE);
			if (item != null) {
				item.setVisible(true);
			}
			
			item = menu.findItem(MENU_LIGHTMODE);
			if (item != null) {
				item.setVisible(false);
			}
		}      	
		
		item = menu.findItem(MENU_QUIT);
		if (item != null) {
			item.setVisible(true);
	    }
		
		item = menu.findItem(MENU_RENAME);
		if (item != null) {
			item.setVisible(false);
	    }
		
		item = menu.findItem(MENU_DELETE);
		if (item != null) {
			item.setVisible(false);
	    }
		
    	return true;
	}
    
    /**
     * Night and light both toggle the stored preference; the restyling itself is done by
     * mPreferenceListener. Rename and delete go to LocalMainActivity only when it is the current
     * tab activity, and settings and quit do nothing under the online-only monkey flag.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	boolean ret = true;
    	switch (item.getItemId()) {
    	case MENU_SETTING:
    		if (!Config.DEBUG_FOR_MONKEY_ONLINE_ONLY) {
	    		Intent intent = new Intent();
	            intent.setClass(this, SettingActivity.class);
	            startActivity(intent);
    		}
    		break;  
    	case MENU_QUIT:
    	    if (!Config.DEBUG_FOR_MONKEY_ONLINE_ONLY) {
	        	quitApp();
    	    }
    		break;
    	case MENU_NIGHTMODE:
        case MENU_LIGHTMODE:
            PreferencesController mSp = PreferencesController.getPreferences(this);
            boolean nightMode = mSp.getNightMode();
            mSp.setNightMode(!nightMode);
            break;
    	case MENU_RENAME:		
    		Activity activity = getCurrentActivity();
		    if ((activity != null) && (activity instanceof LocalMainActivity))
		    {
		    	((LocalMainActivity)activity).renamePlaylist();
		    }
    		break;
    	case MENU_DELETE:			
    	    activity = getCurrentActivity();
		    if ((activity != null) && (activity instanceof LocalMainActivity))
		    {
		    	((LocalMainActivity)activity).deletePlaylist();
		    }
    		break;
    	default:
    		ret = super.onOptionsItemSelected(item);
    		break;
    	}
    	return ret;
    }
    
    /**
     * Opens LoginActivity with the extra action=login, unless the online-only monkey flag is set.
     */
    private void gotoLogin() {
        if (!Config.DEBUG_FOR_MONKEY_ONLINE_ONLY) {
	    	Intent intent = new Intent();
	        intent.putExtra("action", "login");
	        intent.setClass(this, LoginActivity.class);
	        startActivity(intent);
        }
    }
    
    private void gotoLogout() {

    }
    
    public void gotoAbout() {
    	Intent intent = new Intent();
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);
    }
    
    /**
     * Reacts only to the night_mode key: it restyles the mini bar, the tab bar background, the
     * four labels and the four indicator backgrounds. Day mode uses white label text and the
     * normal menu background.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (StringUtils.isEmpty(key)) {
				return ;
			}
			
			if (key.equals("night_mode")) {
				mNightMode = sharedPreferences.getBoolean(key, false);
								
				mMiniBar.switchNightMode(mNightMode);
				
				if ((mTabWidget != null)) {
					if (mNightMode)
					{
						mTabWidget.setBackgroundResource(R.drawable.night_mode_general_menu_bg);  
						int defaultColor = getResources().getColor(R.color.night_mode_textcolor_grid_item);	        
				        ((TextView)mTabWidget.findViewById(R.id.tab_local_music_text)).setTextColor(defaultColor);
				        ((TextView)mTabWidget.findViewById(R.id.tab_my_music_text)).setTextColor(defaultColor);
				        ((TextView)mTabWidget.findViewById(R.id.tab_search_text)).setTextColor(defaultColor);
				        ((TextView)mTabWidget.findViewById(R.id.tab_online_music_text)).setTextColor(defaultColor);
				        
						mTabLocalMusic.setBackgroundResource(R.drawable.night_mode_color_tab_indicator_bg);
						mTabOnlineMusic.setBackgroundResource(R.drawable.night_mode_color_tab_indicator_bg);
						mTabMyMusic.setBackgroundResource(R.drawable.night_mode_color_tab_indicator_bg);
						mTabSearch.setBackgroundResource(R.drawable.night_mode_color_tab_indicator_bg);
					} else {
						mTabWidget.setBackgroundResource(R.drawable.general_menu_bg);      
						((TextView)mTabWidget.findViewById(R.id.tab_local_music_text)).setTextColor(Color.WHITE);
				        ((TextView)mTabWidget.findViewById(R.id.tab_my_music_text)).setTextColor(Color.WHITE);
				        ((TextView)mTabWidget.findViewById(R.id.tab_search_text)).setTextColor(Color.WHITE);
				        ((TextView)mTabWidget.findViewById(R.id.tab_online_music_text)).setTextColor(Color.WHITE);
				        
						mTabLocalMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);
						mTabOnlineMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);
						mTabMyMusic.setBackgroundResource(R.drawable.color_tab_indicator_bg);
						mTabSearch.setBackgroundResource(R.drawable.color_tab_indicator_bg);
					}
				} 
			} 
		}
    };
    
    
	/**
	 * Handles BIND from the requestBind worker thread. It acts only if the loading dialog was
	 * still flagged as showing, so a dialog cancelled with Back drops the result. A non-empty URL
	 * opens OAuthCallBackActivity for a result; otherwise a failure toast appears and the current
	 * website is unselected unless it is already authorized.
	 */
	private Handler mHandlerWeibo = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BIND:
				LogUtil.e("MainActivity have the bind msg");
				// Captured before hideDialogLoading resets the flag, which the check below needs.
				boolean isShowingDialog = isShareDialogShow;
				hideDialogLoading();
				if (isShowingDialog) {
					mWebsiteMgr = WebsiteManager.getInstance();
					if (null != requestUrl && !requestUrl.equals("")) {
						Intent localIntent = new Intent(MainActivity.this,
								OAuthCallBackActivity.class);
						localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						localIntent.putExtra("requestUrl", requestUrl);
						MainActivity.this.startActivityForResult(localIntent, REQUEST_CODE_BIND);
					} else {						
                        ToastUtils.showPopToast(MainActivity.this, "登录失败");
						if (!WebsiteManager.getInstance().getCurrentWebsite()
								.hasAuthorized()) {
							WebsiteManager.getInstance().getCurrentWebsite()
									.setSelected(false);
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * True while the loading or waiting dialog is up; the hide and dismiss helpers and their Back
	 * handlers clear it.
	 */
	private boolean isShareDialogShow = false;

	/**
	 * The dialog is created once and reused, so the message given here only takes effect when it
	 * is first created; Back while it shows hides it and consumes the key.
	 */
	private void showDialogLoading(String aMessage) {
		if (null == mLoadingDialog)
			mLoadingDialog = new LoadingDialog(this, aMessage);
		isShareDialogShow = true;
		mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (null != mLoadingDialog) {
						hideDialogLoading();
						return true;
					}
				}
				return false;
			}
		});
		mLoadingDialog.show();
	}

	/**
	 * The reference is dropped only if the dialog was showing, so a dialog that was never shown is
	 * kept for reuse.
	 */
	private void hideDialogLoading() {
		isShareDialogShow = false;
		if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	private void dismissWaitingDialog() {
        
        isShareDialogShow = false;
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Same pattern as showDialogLoading, with an indeterminate ProgressDialog whose message is
     * fixed and whose Back key dismisses it.
     */
    private void showWaitingDialog(final Context context, final String aMessage) {
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(this);
        }
        isShareDialogShow = true;
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN)
            {
                if (null != mProgressDialog&& mProgressDialog.isShowing())
                    {
                        isShareDialogShow = false;
                    dismissWaitingDialog();
                    return true;
                }
            }
            return false;
            }
        });
        mProgressDialog.setMessage("载入中，请稍候...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setIcon(0);
        mProgressDialog.show();
    }
	
	/**
	 * Written by the bind worker thread and read in mHandlerWeibo on the main thread; posting the
	 * message orders the write before the read.
	 */
	private String requestUrl;
	private WebsiteManager mWebsiteMgr;
	private int mWebsiteIndex;
	/**
	 * Shows the loading dialog, then on a new thread selects the website index in WebsiteManager
	 * and fetches the request token URL, keeping that network call off the UI thread. The result
	 * goes to the fields and then as BIND to mHandlerWeibo.
	 */
	public void requestBind(final Website website, final int index) {
		showDialogLoading("载入中，请稍候...");
		Thread localThread = new Thread() {
			public void run() {
				LogUtil.e("MainActivity in bind thread");
				mWebsiteMgr = WebsiteManager.getInstance();
				mWebsiteMgr.setCurrentWebsite(index);
				requestUrl = website.requestRequestToken();
				Message localMessage = new Message();
				localMessage.obj = requestUrl;
				localMessage.arg1 = index;
				mWebsiteIndex = index;
				localMessage.what = BIND;
				mHandlerWeibo.sendMessage(localMessage);
			}
		};
		localThread.start();
	}
	
	/**
	 * Stores the share details from the broadcast (defaults: not online, not from a list, id -1,
	 * website index 0) and starts the bind flow for that website.
	 */
	private BroadcastReceiver mSinaBindListener = new BroadcastReceiver() {
		public void onReceive(Context context,
				Intent intent) {
			String action = intent.getAction();
			LogUtil.d("+++onReceive,action:" + action);
			if (action.equals(ACTION_REQUIRE_BIND_SINA)) {
				setShareContent(intent.getStringExtra(SHARE_AUDIO_NAME), 
						intent.getStringExtra(SHARE_ARTIST_NAME), 
						intent.getBooleanExtra(SHARE_ONLINE, false), 
						intent.getBooleanExtra(SHARE_FROM_LIST, false),
						intent.getLongExtra(SHARE_URL, -1));
				final int index = intent.getIntExtra(
                        SHARE_WEBSITE_INDEX, 0);
				mWebsiteIndex = index;
				final Website website = WebsiteManager.getInstance().getWebsite(index);
				requestBind(website, index);
			}
		}
	};
	/**
	 * Share details kept between the bind broadcast and the successful login, when
	 * startShareActivity forwards them.
	 */
	private String audioName = "";
	private String artistName = "";
	private boolean isOnLine = false;
	private boolean isfromList = false;
	private long audioId = -1;
	private void setShareContent(String audiName, String artisName,
			boolean Online, boolean fromList, long audiId) {
		audioName = audiName;
		artistName = artisName;
		isOnLine = Online;
		isfromList = fromList;
		audioId = audiId;
	}
	
	/**
	 * A successful bind result shows a toast and opens the share screen. Any other result code,
	 * for any request, unselects the current website, with a failure toast when the returned
	 * action is bind_failed.
	 */
	@Override
	protected void onActivityResult(int request_code, int result_code,
			Intent data) {
		super.onActivityResult(request_code, result_code, data);
		LogUtil.d("MainActivity onActivityResult request_code=" + request_code + " result_code=" + result_code);  
		if (result_code == RESULT_OK) { //login successful
			if (request_code == REQUEST_CODE_BIND) {
				Toast.makeText(this, "登录成功！！", Toast.LENGTH_LONG).show();
				startShareActivity();
			}
		} else {
			if ((null != data) && (data.getAction().equals("bind_failed"))) {
                ToastUtils.showShortToast(MainActivity.this, "登录失败");
			}

			if ((null != data)
					&& (data.getAction().equals("actiont_without_login"))) {
			}

			WebsiteManager localWebsiteManager = WebsiteManager.getInstance();
			if (localWebsiteManager != null) {
				Website localWebsite = localWebsiteManager.getCurrentWebsite();
				if (localWebsite != null) {
					localWebsite.setSelected(false);
				}
			}
		}
	}
    
	/**
	 * Records the binding under the current website's name, marks that website selected and opens
	 * ShareActivity with the stored share details and website index, using the same extra keys
	 * mSinaBindListener reads.
	 */
	private void startShareActivity() {
		String webSiteName = WebsiteManager.getInstance().getCurrentWebsite()
				.getName();
		WebsiteManager.getInstance().bindWebsite(
				webSiteName);
		WebsiteManager.getInstance();
		LogUtil.d("Bind done " + webSiteName);
		
		WebsiteManager.getInstance().getCurrentWebsite()
				.setSelected(true);
		LogUtil.d("after bind", "jump to share activity");
		Intent it = new Intent(this, ShareActivity.class);
		it.putExtra(SHARE_AUDIO_NAME, audioName);
		it.putExtra(SHARE_ARTIST_NAME, artistName);
		it.putExtra(SHARE_ONLINE, isOnLine);
		it.putExtra(SHARE_FROM_LIST, isfromList);
		it.putExtra(SHARE_URL, audioId);
		it.putExtra(SHARE_WEBSITE_INDEX, mWebsiteIndex);
		startActivity(it);
	}
}
