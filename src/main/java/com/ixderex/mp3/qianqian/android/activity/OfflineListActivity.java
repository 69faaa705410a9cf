/*
 * Shows two stacked lists inside one scroll view: the download queue taken from
 * DownloadController2, and the finished local tracks queried from the app's music-info provider.
 * Download progress, status and error callbacks, and the REFRESH_LIST broadcast, all lead to
 * reloadData, which builds a new download adapter and resizes its list. Provider changes, filter
 * preference changes and media-scan events call getTracksCursor; its async result reaches init
 * through LocalListAdapter.QueryHandler, which swaps the local cursor. The open inline row menus
 * and the click-versus-long-click flag live in activity fields that both adapters and both
 * listener classes share. Receivers and listeners are added in onResume and removed in onPause,
 * and the playback service stays bound from onCreate to onDestroy.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadController2;
import com.ixderex.mp3.qianqian.android.download.DownloadHelper;
import com.ixderex.mp3.qianqian.android.download.DownloadInfo;
import com.ixderex.mp3.qianqian.android.download.DownloadRunnable;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.DialogUtils;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.CustomScrollView;
import com.ixderex.mp3.qianqian.android.widget.TrafficOutOfLimitTips;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ServiceConnection to receive the playback service binder. Implements the ListView
 * scroll interface and the CustomScrollView one so that any scroll can close an open inline menu.
 */
public class OfflineListActivity extends Activity implements ServiceConnection,
                AbsListView.OnScrollListener ,CustomScrollView.OnScrollListener{
    private static final String TAG = "OfflineListActivity";
    /**
     * Context-menu item ids that onContextItemSelected compares with MenuItem.getItemId.
     */
    private static final int PLAY = 0;
    private static final int PAUSE = 1;
    /**
     * Message codes read by mHandler.handleMessage, separate from the menu ids even where the
     * numbers match.
     */
    private static final int REFRESH = 1;
    private static final int REFRESH_DOWNLOAD = 2;
    private static final int DELETE = 3;
    private static final int DETAILS = 4;
    /**
     * Menu ids for the ringtone action and the download actions, handled by the download cases of
     * onContextItemSelected.
     */
    private static final int SETAS_RINGTONE = 2;
    private static final int PAUSE_DL = 5;
    private static final int RESUME_DL = 6;
    private static final int DELETE_DL = 7;
    private static final int CANCEL = 8;
    private static final int RE_DL = 8;
    /**
     * getSongListForCursor returns this shared zero-length array for a null or empty cursor, so
     * callers can test its length without a null check.
     */
    private static final long[] sEmptyList = new long[0];
    
    private View mContentWrapper;
    private View mTitleBar;
    /**
     * Read from PreferencesController in onCreate and updated by mPreferenceListener. It picks the
     * row layouts for both adapters and the colours in changeNightModeColor.
     */
    public boolean mNightMode;
    
    /**
     * Set to true at the end of onResume and to false in onPause.
     */
    protected boolean mIsVisible;
    TextView mTitleView;
    TextView mNoSdcardView;
    CustomScrollView mScollView;

    /**
     * Holds the host LocalMainActivity's context, not this activity. It is used for service
     * binding, dialogs, DownloadController2 and colour lookups.
     */
    Context mContext;
    /**
     * Back navigation from the title button and from the back key is handed to this host activity.
     */
    LocalMainActivity mLocalMusicActivity;
    /**
     * Created on the first delete() and reused after that. Storage removal, refreshSongList and
     * the scan task dismiss it because the rows it names may change.
     */
    Dialog mDeleteDialog;
    private TextView mBottomBar;
    private LinearLayout mLocalHeader;
    private View mRadomPlayHeader;
    private TextView mRadomPlayText;
    /**
     * mDownloadListView and mLocalListView both sit inside mScollView. resetListViewHeight gives
     * the download list its full height so the outer view does the scrolling.
     */
    ListView mDownloadListView;
    /**
     * Replaced by each reloadData call. A null or empty list hides the download section and
     * mLocalHeader.
     */
    ArrayList<DownloadInfo> mDownloadInfos;
    /**
     * Broadcast action that mStatusListener turns into a reload of the download list.
     */
    public static final String REFRESH_LIST = "com.ixderex.mp3.refresh_offline_list";
    DownloadController2 mDownloadController;
    /**
     * The DownloadAdapter constructor sets this to the same list it was given. getView and
     * SongItemClickListener index into it by row position.
     */
    private List<DownloadInfo> mDownloadItems;
    /**
     * Written when a download row is clicked. reloadData compares this id and status with the
     * fresh list to decide whether the selected entry still exists.
     */
    private long mDownloadSelectedId;
    private int mDownloadSelectedStatus;
    private String mDownloadTrackName;
    private String mDownloadArtistName;
    /**
     * Artist, title and id of the local track chosen from a row's delete action. delete() builds
     * its dialog text from them, and the confirm handler deletes by mLocalSelectedId.
     */
    private String mLocalTrackName;
    private String mLocalArtistName;
    private String mDownloadAlbumName;
    private long mLocalSelectedId;
    private String mLocalAlbumName;
    
    /**
     * Performs local-track queries, deletion, ringtone setting and playlist adds for this screen.
     */
    private LocalController mLocalController;
    
    /**
     * Footer of the local list, inflated with no parent. Its bottom bar text gets the track count
     * in init.
     */
    private View mFootView;
    
    /**
     * Set by onRetainNonConfigurationInstance. When true, onDestroy does not detach the cursor
     * from the adapter that was handed out.
     */
    private boolean mLocalAdapterSent;
    DownloadAdapter mDownloadAdapter;    
    /**
     * Cursor behind mLocalAdapter. LocalListAdapter.changeCursor writes it, and onDestroy closes
     * it if it is still set.
     */
    private Cursor mLocalCursor;
    private LocalListAdapter mLocalAdapter;
    ImageButton mBackButton;
    private ImageButton mRightButton;
	private View mLine;
    TextView mLocalTitleView;    
    /**
     * Token from MusicUtils.bindToService, kept so onDestroy can unbind.
     */
    private MusicUtils.ServiceToken mToken;
    private ContentResolver mContentResolver;
    ListView mLocalListView;
    /**
     * Null until onServiceConnected runs and set to null again in onDestroy. isPlaying, isPaused,
     * pauseMusic and getCurrentTrack check for null first.
     */
    IMusicPlayService mService;
    /**
     * _ID of the local row whose inline menu is open, or -1 for none. bindView opens the menu only
     * on the row whose id matches, so at most one local row shows it.
     */
    public long mShowMenuId = -1; 
    /**
     * Set by SongItemLongClickListener. The next SongItemClickListener.onClick clears it and skips
     * its play or resume/pause action, so the click that follows a long press does not also act.
     */
    public boolean isLongClick= false;
    /**
     * mSongId of the download row whose inline menu is open, or -1. It works for the download list
     * the way mShowMenuId works for the local list.
     */
    public long mShowDownloadMenuId = -1;
       
    /**
     * Projection used by both the async and the synchronous query in getTracksCursor. The index
     * constants below follow this order, so adding or moving a column means updating them.
     */
    private final String[] cols = new String[] {
    		        MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.TITLE_KEY,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.SIZE,
                    "data_from",
                    "is_played",
                   };
    
    /**
     * Positions of the columns in cols, for example mArtistIdx 4 is ARTIST.
     */
    private final int mTrackIdIdx = 0;
    private final int mTitleIdx = 1;
    private final int mTitleKeyIdx = 2;
    private final int mDurationIdx = 3;
    private final int mArtistIdx = 4;
    private final int mAlbumIdx = 5;    
    private final int mSizeIdx = 6;
    private final int mDataFromIdx = 7;
    private final int mIsPlayedIdx = 8;
    
    private TrafficOutOfLimitTips mTrafficOutOfLimitTips = null;

    /**
     * Created while the activity is constructed, so it runs on that thread's looper. Download
     * callbacks post to it so the view work in refreshSongList and refreshDownloadList runs there
     * and not on the caller's thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH:                
                refreshSongList();  
                break;
            case REFRESH_DOWNLOAD:
                refreshDownloadList();
                break;                
            default:
                break;
            } 
        }
    };
    
    /**
     * Ignores the song id and the byte counts and only posts REFRESH_DOWNLOAD, so each progress
     * tick rebuilds the whole download list through reloadData.
     */
    private DownloadRunnable.DownloadProgressListener mProgressListener = new DownloadRunnable.DownloadProgressListener() {   
        @Override
        public void onProgressUpdate(long songid,long download_size, long total_size) {           
            mHandler.sendEmptyMessage(REFRESH_DOWNLOAD);
        }
    };
    
    /**
     * A status change is treated like a progress tick: the list is reloaded from
     * DownloadController2 and the arguments are not read.
     */
    private DownloadRunnable.DownloadStatusListener mDownloadStatusListener = new DownloadRunnable.DownloadStatusListener() {            
        @Override
        public void onStatusUpdate(BaiduMp3MusicFile bmmf, int status) {            
            mHandler.sendEmptyMessage(REFRESH_DOWNLOAD);
        }
    };
    
    /**
     * Errors also just trigger a reload, so the failed status shown comes from the reloaded
     * DownloadInfo and not from the error code passed here.
     */
    private DownloadRunnable.DownloadErrorListener mDownloadErrorListener = new DownloadRunnable.DownloadErrorListener() {                
        @Override
        public void onError(long songid, int error) {           
            mHandler.sendEmptyMessage(REFRESH_DOWNLOAD);
        }
    };
    
/**
 * Added in onCreate and removed in onDestroy. A change to music_size_filter or
 * music_directory_filter re-runs the local query, because getTracksCursor appends
 * TingMp3DB.filterSizeAndDirs to its selection. A change to night_mode stores the new flag and
 * rebuilds both adapters.
 */
private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener(){
        
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            if((!StringUtils.isEmpty(key) && key.equals("music_size_filter")) 
                    || !StringUtils.isEmpty(key) && key.equals("music_directory_filter")){
                refreshLocalCursor();                
            }else if((!StringUtils.isEmpty(key) && key.equals("night_mode"))){
                mNightMode = sharedPreferences.getBoolean(key, false);
                switchNightMode(mNightMode);

                    }
            }
    };
    
    /**
     * Play-state and play-info broadcasts only redraw the visible local rows so their playing
     * highlight is recomputed. REFRESH_LIST reloads the download list. It is registered in
     * onResume and unregistered in onPause.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.ixderex.mp3.playing_state_changed")
                    || action.equals("com.ixderex.mp3.playinfo_changed")) {
                refreshLocalList();
            } else if (REFRESH_LIST.equals(action)) {
                refreshDownloadList();
            }
        }
    };
    
    /**
     * Requeries the local list when the music info provider changes.
     */
    private ContentObserver mProviderStatusObserver = new ContentObserver(
            new Handler()) {
        // Runs the async query again on every change. Because the observer is registered with
        // notifyForDescendants false, only notifications for the content URI itself arrive here.
        @Override
        public void onChange(boolean selfChange) {
            LogUtil.d(TAG, "+++onChange,mProviderStatusObserver Change:" + selfChange);
            if(mLocalAdapter != null)
            {
                getTracksCursor(mLocalAdapter.getQueryHandler(), null);
            }
        }
    };
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        LogUtil.d(TAG, "+++onCreate!!");
        PreferencesController pc = PreferencesController
            .getPreferences(this);
        pc.addListener(mPreferenceListener);
        mNightMode = pc.getNightMode();

        // Window features must be requested before setContentView; the framework throws if they
        // are requested after content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Make sure we are using the correct volume keys
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.offline_list_layout);
        mContentWrapper = findViewById(R.id.content_wrapper);
        mTitleBar = findViewById(R.id.title_bar);
        mTitleView = (TextView) findViewById(R.id.title_bar_title); 
        setupTitle();
        mScollView = (CustomScrollView) findViewById(R.id.offline_list_container);
        // The scroll view reports a scroll start through onScrollStart, which closes any open
        // inline menu.
        mScollView.setOnScrollListener(this);
        /***************For Download***************/
        mDownloadListView = (ListView) findViewById(R.id.offline_download_list);
        // Cache colour hint 0 is transparent, so the window background shows behind the rows while
        // scrolling.
        mDownloadListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mDownloadListView.setCacheColorHint(0);
        mDownloadListView.setTextFilterEnabled(false);
        mDownloadListView.setOnScrollListener(this);
        mContext = LocalMainActivity.getLocalMusicContext();
        mLocalMusicActivity = (LocalMainActivity) mContext;
        mLocalHeader = (LinearLayout) findViewById(R.id.local_header);
        mLocalTitleView = (TextView) findViewById(R.id.offline_local_title);
        mFootView = LayoutInflater.from(this).inflate(R.layout.local_bottom_bar, null);
        mRadomPlayHeader = findViewById(R.id.radom_play_header);
		// The header row starts shuffled playback of all local tracks through randomPlay.
		mRadomPlayHeader.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
				randomPlay();
			}
		});
        mRadomPlayText = (TextView)mRadomPlayHeader.findViewById(R.id.header_bar_title);
        mBottomBar = (TextView) mFootView.findViewById(R.id.bottom_bar_title);
        mLocalListView = (ListView) findViewById(R.id.offline_local_list);
        mLocalListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mLocalListView.setCacheColorHint(0);
        // The footer is added before the adapter is set; it ends up below the local rows and shows
        // the track count.
        mLocalListView.addFooterView(mFootView);
        mLocalListView.setTextFilterEnabled(false);
        mLocalListView.setOnScrollListener(this);        
        // Provisional count taken from the list's child views; init replaces it with the cursor's
        // row count once the query returns.
        mLocalTitleView.setText(getString(R.string.already_download)
                + "(" + mLocalListView.getChildCount() + ")");
        mNoSdcardView = (TextView) findViewById(R.id.offline_sdcard_unmount);
        mDownloadController = DownloadController2.getInstance(mContext);
        mContentResolver = getContentResolver();
        // Binds through the host activity. onServiceConnected fills mService later, so code that
        // runs before then sees null.
        mToken = MusicUtils.bindToService(((Activity)mContext), this);       
        mLocalController = new LocalController(this);         
        // A new activity instance has no adapter yet. It gets one built with a null cursor and an
        // async query whose result arrives in init. The other branch re-attaches an existing
        // adapter and reuses its cursor when it has one.
        if (mLocalAdapter == null) {            
            mLocalAdapter = new LocalListAdapter(
                    getApplication(), this,
                    mNightMode ? R.layout.night_mode_downloaded_song_item_layout : R.layout.downloaded_song_item_layout,
                    mLocalCursor, new String[] {}, new int[] {});
            setListAdapter(mLocalAdapter);
            getTracksCursor(mLocalAdapter.getQueryHandler(), null);
        } else {
            mLocalAdapter.setActivity(this);
            setListAdapter(mLocalAdapter);
            mLocalCursor = mLocalAdapter.getCursor();
            if (mLocalCursor != null) {
                init(mLocalCursor);
            } else {
                getTracksCursor(mLocalAdapter.getQueryHandler(), null);
            }
        }
        // Night-mode colours are applied here only when the mode is on; switchNightMode handles
        // later changes.
        if(mNightMode){
            changeNightModeColor(mNightMode);
        }
    }
    
    /**
     * Starts an async re-query when the adapter exists. The result replaces the cursor through
     * QueryHandler.onQueryComplete and init.
     */
    protected void refreshLocalCursor()
    {
        if(mLocalAdapter != null)
        {
            getTracksCursor(mLocalAdapter.getQueryHandler(), null);
        } 
    }

    /**
     * Sets the fixed title text. The left button goes up one level in the host activity, and the
     * right button, shown with its separator line, opens the edit screen.
     */
    private void setupTitle() {
        mTitleView.setText("我的下载");
        mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLocalMusicActivity.gotoPreviouLevel();
            }
            
        });
        mRightButton = (ImageButton) findViewById(R.id.title_bar_right);
        mLine = findViewById(R.id.vertical_line);
        mRightButton.setVisibility(View.VISIBLE);
        mLine.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoEditPlayist();
            }
            
        });
    }
    
    /**
     * Starts LocalEditActivity and passes 5 under the "edit_from" extra.
     */
    void gotoEditPlayist() {
        Intent intent = new Intent();
        intent.setClass(this, LocalEditActivity.class);
        intent.putExtra("edit_from", 5);
        startActivity(intent);
        
    }
    
    /**
     * invalidateViews rebinds the visible rows without a new query, so bindView asks the service
     * again which row is playing or paused. Nothing happens before a cursor exists.
     */
    private void refreshLocalList() {
        LogUtil.d(TAG, "++++refreshLocalList!!");
        if(mLocalCursor != null && mLocalListView != null)
        {
            mLocalListView.invalidateViews();
        }
    }
    
    private void refreshDownloadList(){
        reloadData();
    }
    
    /**
     * Handles the REFRESH message that arrives 3 seconds after a scan finishes. It does nothing
     * while storage is not mounted; otherwise it shows the list and re-queries both sections.
     */
    private void refreshSongList(){
        if(mDeleteDialog != null)
        {
            mDeleteDialog.dismiss();
        }  
        final String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            mScollView.setVisibility(View.VISIBLE);
            mNoSdcardView.setVisibility(View.GONE);
            refreshLocalCursor();
            refreshDownloadList();
        }
    } 
    
    /**
     * Watches the music-info content URI so that external changes to the table re-run the local
     * query. Paired with unregisterProviderObserver in onPause.
     */
    private void registerProviderObserver(){
        getContentResolver().registerContentObserver(
                TingMp3DB.MusicInfoColumns.getContentUri(), false, mProviderStatusObserver);
    }
    
    private void unregisterProviderObserver(){
        getContentResolver().unregisterContentObserver(mProviderStatusObserver);   
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    /**
     * Undoes in onPause what onResume registered. Skipping either half would leave callbacks
     * pointing at a paused activity, or make unregisterReceiver throw IllegalArgumentException for
     * a receiver that is not registered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mDownloadController.removeProgressListener(mProgressListener);
        mDownloadController.removeErrorListener(mDownloadErrorListener);
        mDownloadController.removeStatusListener(mDownloadStatusListener);
        unregisterReceiver(mStatusListener);
        unRegistMediaUnmountReceiver();
        unregisterProviderObserver();
        mIsVisible = false;
    }
    
    /**
     * Register UNMOUNT Receiver
     */
    private BroadcastReceiver mUnmountReceiver = null;

    /**
     * Creates the receiver once and registers it on each call. unRegistMediaUnmountReceiver sets
     * the field back to null, so each onResume builds and registers a fresh receiver.
     */
    public void registMediaUnmountReceiver() {
        if (mUnmountReceiver == null) {
            mUnmountReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    LogUtil.d(TAG, "++++ onReceive mount action " + action);
                    // On unmount, removal or eject, closes the delete dialog and any context menu,
                    // then lets checkSDcardStatus replace the list with a storage message.
                    if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                            || action.equals(Intent.ACTION_MEDIA_REMOVED)
                            || action.equals(Intent.ACTION_MEDIA_EJECT)) {
                        if(mDeleteDialog != null)
                        {
                            mDeleteDialog.dismiss();
                        }
                        closeContextMenu();
                        checkSDcardStatus();                        
                    }else if(action.equals(Intent.ACTION_MEDIA_MOUNTED)){
                        refreshDownloadList();
                        Intent scanfilesIntent = new Intent(
                        "android.intent.action.MEDIA_SCANNER_SCAN_DIR");
                        File file = Environment.getExternalStorageDirectory();
                        scanfilesIntent.setData(Uri.fromFile(file));
                        sendBroadcast(scanfilesIntent);
                                               
                    }else if(action.equals("com.ixderex.mp3.android.ACTION_SCAN_FINISH")){
                        showLoadingView(false);
                        Message msg = mHandler.obtainMessage(REFRESH);
                        mHandler.removeMessages(REFRESH);
                        mHandler.sendMessageDelayed(msg, 3000);
                    }else if(action.equals("com.ixderex.mp3.android.ACTION_SCAN_START") || Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)){
                        showLoadingView(true);
                    }
                }
            };
        }

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        iFilter.addAction("com.ixderex.mp3.android.ACTION_SCAN_START");
        iFilter.addAction("com.ixderex.mp3.android.ACTION_SCAN_FINISH");
        // With a data scheme in the filter, only intents that carry a file: URI match. The two
        // custom scan actions must therefore be sent with file data to reach this receiver.
        iFilter.addDataScheme("file");

        registerReceiver(mUnmountReceiver, iFilter);
    }
    
    
    /**
     * Uses mNoSdcardView as a shared message area: true shows the fixed syncing text in place of
     * the scroll view, false clears it and shows the lists again.
     */
    protected void showLoadingView(boolean show) {
        if(show)
        {
            mNoSdcardView.setText("请稍等,正在同步本地数据");
            mScollView.setVisibility(View.GONE);
            mNoSdcardView.setVisibility(View.VISIBLE);
        }else
        {
            mNoSdcardView.setText("");
            mScollView.setVisibility(View.VISIBLE);
            mNoSdcardView.setVisibility(View.GONE);
        }
    }
    
    /**
     * With storage mounted, hides the loading view when a new LocalController reports that loading
     * is in progress. Otherwise shows one fixed message for removed or badly removed storage,
     * another for any other state, and hides the lists.
     */
    private void checkSDcardStatus() {
        String status = Environment.getExternalStorageState();
        LogUtil.d(TAG, "+++showErrorInfo,status:" + status);
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            LocalController localController = new LocalController(this);
            if(localController.isLoadingData())
            {
                showLoadingView(false);
            }
        } else {
            if (status.equals(Environment.MEDIA_REMOVED)
                    || status.equals(Environment.MEDIA_BAD_REMOVAL)) {
                mNoSdcardView.setText("很抱歉，SDCARD已移除");
            } else {
                mNoSdcardView.setText("很抱歉，SDCARD不可用");
            }
            mScollView.setVisibility(View.GONE);
            mNoSdcardView.setVisibility(View.VISIBLE);            
        }        
    }
    
    /**
     * The null check lets this run safely even when no receiver was registered; clearing the field
     * makes the next register call build a new one.
     */
    private void unRegistMediaUnmountReceiver() {
        if (mUnmountReceiver != null) {
            unregisterReceiver(mUnmountReceiver);
            mUnmountReceiver = null;
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "on resume!");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixderex.mp3.playing_state_changed");
        filter.addAction("com.ixderex.mp3.playinfo_changed"); 
        filter.addAction(REFRESH_LIST);
        // The filter is copied into a new IntentFilter before registering; it holds the two
        // play-state actions and REFRESH_LIST.
        registerReceiver(mStatusListener, new IntentFilter(filter));
        registMediaUnmountReceiver();
        mDownloadController.addProgressListener(mProgressListener);
        mDownloadController.addErrorListener(mDownloadErrorListener);
        mDownloadController.addStatusListener(mDownloadStatusListener);
        reloadData();
        refreshLocalList();
        checkSDcardStatus();
        refreshLocalCursor();
        registerProviderObserver();
        mIsVisible = true;       
    }
    
    /**
     * Only notifies the download adapter so rows are redrawn; downloadId is used only in the log.
     */
    public void DownloadProgressChanged(int downloadId)
    {
        LogUtil.d(TAG, "+++DownloadProgressChanged,downloadId:" + downloadId);
        if(mDownloadAdapter != null)
        {
            mDownloadAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Rebuilds the download list from DownloadController2 through reloadData.
     */
    public void DownloadDataChanged(){
        LogUtil.d(TAG, "+++DownloadDataChanged,");
        reloadData();        
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            mLocalMusicActivity.gotoPreviouLevel();
            handled = true;
        }else {
            handled = super.dispatchKeyEvent(event);            
        }
        return handled;
    }    

    @Override 
    public void onDestroy() {
        PreferencesController pc = PreferencesController
        .getPreferences(this);
        pc.removeListener(mPreferenceListener);
        
        MusicUtils.unbindFromService(mToken);
        mService = null;

        // A retained adapter keeps its cursor; otherwise changeCursor(null) clears mLocalCursor
        // and lets CursorAdapter close the old cursor.
        if (!mLocalAdapterSent && mLocalAdapter != null) {
            mLocalAdapter.changeCursor(null);
        }

        if (mLocalAdapter != null) {
            // Cancels a pending query with token 0, the token getTracksCursor uses, so a late
            // result is not delivered to a destroyed activity.
            AsyncQueryHandler asyncHandler = mLocalAdapter.getQueryHandler();
            if (asyncHandler != null)
                asyncHandler.cancelOperation(0);
            mLocalAdapter = null;
        }

        setListAdapter(null);

        mLocalAdapter = null;

        // Only still set when the adapter was retained or had no cursor swap; closing it here
        // releases the cursor.
        if (mLocalCursor != null) {
            mLocalCursor.close();
            mLocalCursor = null;
        }
       
        super.onDestroy();
    }

    @Override
    public void onScrollStart() {
        LogUtil.d(TAG , "++onScrollStart,state:");
        hideMenu();
        hideDownloadMenu();
        
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtil.d(TAG , "++onScrollStateChanged,state:" + scrollState);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            if (view == mLocalListView) {
                hideMenu();
            } else if (view == mDownloadListView) {
                hideDownloadMenu();
            }
        }
    }

    /**
     * Checks isMenuShow first so a scroll with no open menu does not trigger notifyDataSetChanged.
     */
    void hideMenu() {
        if (mLocalAdapter != null && mLocalAdapter.isMenuShow()) {
            mLocalAdapter.hideMenu();
        }
    }
    
    /**
     * The adapter's hideMenu also recomputes the list height, because a collapsed menu makes its
     * row shorter.
     */
    void hideDownloadMenu() {
        if (mDownloadAdapter != null && mDownloadAdapter.isMenuShow()) {
            mDownloadAdapter.hideMenu();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        mLocalAdapterSent = true;
        return mLocalAdapter;
    }
    
    /**
     * Does nothing unless external storage is mounted. It fetches the download list and, when it
     * is non-empty, installs a new DownloadAdapter, sizes the list and shows the download header.
     * When it is empty it hides the section and shows the empty text only if the local list is
     * empty too.
     */
    private void reloadData() {
        LogUtil.i(TAG, "ReloadData.");
        final String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            boolean closeContextMenu = false;
            // The inner check repeats the outer one, so the flag is already true here, and every
            // mounted reload ends by closing the context menu.
            if (status.equals(Environment.MEDIA_MOUNTED)) {                
                closeContextMenu = true;

            }
            mDownloadInfos = mDownloadController.getDownloadList();
            if (mDownloadInfos != null && mDownloadInfos.size() > 0) {
                LogUtil.d(TAG, "++reloadData,info count:" + mDownloadInfos.size());
                mDownloadAdapter = new DownloadAdapter(getApplication(),
                mNightMode ? R.layout.night_mode_download_ongoing_item : R.layout.download_ongoing_item, 0, mDownloadInfos);                
                mDownloadListView.setAdapter(mDownloadAdapter);
                resetListViewHeight(mDownloadListView);
                mScollView.setVisibility(View.VISIBLE);
                mNoSdcardView.setVisibility(View.GONE);
                mDownloadListView.setVisibility(View.VISIBLE);
                boolean findOne = false;
                // Looks for the entry last clicked, matching both id and status; if the entry is
                // gone or its status changed, the context menu is closed.
                for (DownloadInfo downloadinfo : mDownloadInfos) {
                    if (downloadinfo.mId == mDownloadSelectedId
                            && downloadinfo.mStatus == mDownloadSelectedStatus) {
                        findOne = true;
                        break;
                    }
                }
                if (!findOne) {
                    closeContextMenu = true;
                }
                mLocalHeader.setVisibility(View.VISIBLE);
            } else {
                LogUtil.d(TAG, "++reloadData,info count: 0");
                mDownloadListView.setVisibility(View.GONE);
                mLocalHeader.setVisibility(View.GONE);
                // The empty-state text only appears when the local adapter exists and has no rows,
                // so a local list still loading is not covered by it.
                if(mLocalAdapter != null && mLocalAdapter.getCount() <= 0)
                {
                    mNoSdcardView.setVisibility(View.VISIBLE);
                    mScollView.setVisibility(View.GONE);
                    mNoSdcardView.setText("没有下载的歌曲");
                }
                mDownloadAdapter = null;
                closeContextMenu = true;
            }
            if (closeContextMenu) {
                closeContextMenu();
            }
        }
    }
    
    /**
     * Sets a list's height to the sum of its measured rows plus count minus one dividers, so the
     * whole list shows inside the enclosing scroll view. Example: three rows of 60 px with a 1 px
     * divider give 180 + 2 = 182 px. Each row is built by getView with no recycled view and
     * measured with spec 0, so this runs getView once per row.
     */
    public static void resetListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }

    /**
     * Keeps the field and the list's adapter in step inside one block locked on the activity. The
     * cast requires a LocalListAdapter or null.
     */
    private void setListAdapter(ListAdapter adapter) {
        synchronized (this) {
            mLocalAdapter = (LocalListAdapter) adapter;
            mLocalListView.setAdapter(adapter);
        }
    }
    
    /**
     * Builds the selection for the local query: one title_key LIKE clause per space-separated word
     * of the filter, then the size and directory filter, then data_from != 0. Rows are sorted
     * newest added first, then by title key. With an AsyncQueryHandler it shows the loading view,
     * starts query token 0 and returns null; without one it queries through LocalController and
     * returns the cursor.
     */
    private Cursor getTracksCursor(AsyncQueryHandler async, String filter) {
        StringBuilder where = new StringBuilder();
        String sortOrder = "date_added DESC ,title_key ASC ";
        Cursor ret = null;

        Uri uri = TingMp3DB.MusicInfoColumns.getContentUri();
        String [] keywords = null;

        // A filter of "foo bar" gives two keywords, each MediaStore.Audio.keyFor of one word
        // wrapped in % wildcards, and two LIKE placeholders in the same order.
        if (filter != null) {
                String [] searchWords = filter.split(" ");
                keywords = new String[searchWords.length];
                Collator col = Collator.getInstance();
                col.setStrength(Collator.PRIMARY);
                for (int i = 0; i < searchWords.length; i++) {
                    keywords[i] = '%' + MediaStore.Audio.keyFor(searchWords[i]) + '%';
                }

                for (int i = 0; i < searchWords.length; i++) {
                    where.append(" AND ");
                    where.append(MediaStore.Audio.Media.TITLE_KEY + " LIKE ?");
                }
        }
        where.append(TingMp3DB.filterSizeAndDirs(this));
        where.append(" AND data_from!=0");
        String whereclause = where.toString();
        LogUtil.d(TAG, "++++where:" + whereclause);
        // The async path is used by onCreate, the observers and refreshLocalCursor;
        // runQueryOnBackgroundThread passes null to get the cursor back directly.
        if (async != null) {
            showLoadingView(true);
            async.startQuery(0, null, uri,
                    cols, whereclause , keywords, sortOrder);
        } else {
            ret = mLocalController.query( uri, cols,
                    whereclause , keywords, sortOrder);
        }
        
        return ret;
    }
    
    /**
     * Receives each query result. changeCursor updates mLocalCursor, so a null mLocalCursor
     * afterwards means there is no cursor (a null result, or a finishing activity) and only the
     * context menu is closed. With a cursor, toggles the empty or filled layout, checks storage,
     * and writes the row count into the title and the footer.
     */
    public void init(Cursor cursor) {
        LogUtil.d(TAG, "+++onQueryComplete,cursor count:" + (cursor != null ? cursor.getCount() : 0));
        if( mLocalAdapter != null ) {
            mLocalAdapter.changeCursor(cursor);

            if (mLocalCursor == null) {
                closeContextMenu();
            } else {
                // With no rows, the list and the edit button are hidden. The empty-state text
                // appears only if the download list exists and is empty; a null download list
                // leaves the current view.
                if(cursor == null || cursor.getCount() == 0)
                {
                        mLocalListView.setVisibility(View.GONE);
                        if(mDownloadInfos != null && mDownloadInfos.size() <= 0)
                        {
                            mNoSdcardView.setVisibility(View.VISIBLE);
                            mScollView.setVisibility(View.GONE);
                            mNoSdcardView.setText("没有下载的歌曲");
                        }                                         
                        mRightButton.setVisibility(View.INVISIBLE);
                } else {                    
                    mNoSdcardView.setVisibility(View.GONE);
                    mScollView.setVisibility(View.VISIBLE);
                    mLocalListView.setVisibility(View.VISIBLE);
                    mRightButton.setVisibility(View.VISIBLE);
                }
                checkSDcardStatus();
                mLocalTitleView.setText(getString(R.string.already_download)+ "(" + mLocalCursor.getCount() + ")");
                mBottomBar.setText(mLocalCursor.getCount() + "首歌曲");
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        int id = item.getItemId();
        int pos = info.position;
        LoginHelper.getInstance(this);
        switch (id) {
            case PLAY://play
                // The menu position is one ahead of the cursor row, so position 3 plays row 2 and
                // position 0 plays nothing.
                final int realPos = pos - 1;
                if (realPos >= 0) {
                    playMusic(mLocalSelectedId,realPos);
                }
                return true;
            case PAUSE:
                pauseMusic(mLocalSelectedId);
                return true;
            case DELETE:
                delete(mLocalSelectedId);
                return true;
            case SETAS_RINGTONE:
                LogUtil.d(TAG, "+++SETAS_RINGTONE,id:" + mLocalSelectedId);
                mLocalController.setRingtoneFromLocal(mLocalSelectedId);                    
                return true;
            case DETAILS:
                try {
                    Intent intent = new Intent();
                    // Reads _ID from the row at the unadjusted position. A missing column makes
                    // getColumnIndexOrThrow throw IllegalArgumentException, which is printed and
                    // skips starting the detail screen.
                    mLocalCursor.moveToPosition(pos);
                    long idx = mLocalCursor.getLong(mLocalCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    LogUtil.d(TAG, "+++go to details,position:" + pos + ",idx:" + id);
                    intent.putExtra("track_id", idx);
                    intent.setClass(this, LocalDetailActivity.class);
                    startActivity(intent);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
                return true;
            case PAUSE_DL:
                mDownloadController.pauseFromDownloadList(mDownloadSelectedId);
                return true;
            case RESUME_DL:
                mDownloadController.resumeFromDownloadList(mDownloadSelectedId);
                return true;
            case DELETE_DL:
                mDownloadController.deleteFromDownloadList(mDownloadSelectedId);
                // Deleting a download rebuilds the list at once, while pause and resume rely on
                // the status callbacks to refresh it.
                reloadData();                
                return true;
            case CANCEL:
                return true;
        }
        return super.onContextItemSelected(item);
    }
    
    /**
     * True only when the service is bound, its current audio id equals localId and it is playing;
     * a RemoteException counts as false.
     */
    private boolean isPlaying(long localId) {
        boolean result = false;
        if (mService != null) {
            try {
                long id = mService.getAudioId();
                boolean isPlaying = mService.isPlaying();
                if (id == localId && isPlaying) {
                    result = true;
                }
            } catch (RemoteException ex) {
            }
        }
        return result;
    }
    
    /**
     * Same check as isPlaying but against the service's paused state, so bindView can highlight a
     * paused current track as well.
     */
    private boolean isPaused(long localId) {
        boolean result = false;
        if (mService != null) {
            try {
                long id = mService.getAudioId();
                boolean isPlaying = mService.isPaused();
                if (id == localId && isPlaying) {
                    result = true;
                }
            } catch (RemoteException ex) {
            }
        }
        return result;
    }
    
    /**
     * Pauses whatever the service is playing, if anything; localId is only logged.
     */
    private void pauseMusic(long localId) {
        if(mService != null){
            try{
                if(mService.isPlaying()){
                    mService.pause();
                }
            }catch(RemoteException ex){                
                LogUtil.d(TAG, "+++pause , remote exception ");
            }
            
            LogUtil.d(TAG, "+++pauseMusic,localId;" + localId);
        }
    }
    
    /**
     * Rebuilds the id array and the now-playing list from the whole local cursor, broadcasts
     * check_player, then starts playback at position. An empty cursor shows a toast instead.
     */
    private void playMusic(long localId, int position) {
        LogUtil.d(TAG, "+++playMusic,localId;" + localId + ",pos:" + position);

        long[] list = getSongListForCursor(mLocalCursor);
        LogUtil.d(TAG, "+++playMusic,list length;" + list.length + ",pos:" + position);
        if (list != null && list.length != 0) {
            Intent checkIntent = new Intent("com.ixderex.mp3.check_player");
            sendBroadcast(checkIntent);
            MusicUtils.playAllLocal(this, list, position,false);
        } else {
            ToastUtils.showShortToast(this, "播放列表为空");
        }
    }
    
    /**
     * Shows a confirmation naming the selected artist and title. The dialog is built once and
     * later calls only replace its message. The confirm handler reads the selection fields when it
     * runs, so it always deletes the latest selected track.
     */
    private void delete(long localId){
        LogUtil.d(TAG, "+++delete,localId;" + localId);
        StringBuilder sb = new StringBuilder();
        sb.append("确定要删除");
        sb.append("'");
        sb.append(mLocalArtistName).append("-");        
        sb.append(mLocalTrackName).append("'");
        sb.append("吗?");
        if(mDeleteDialog == null){
            mDeleteDialog = DialogUtils.getMessageDialog(mContext, "删除", sb.toString(),
                    new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDeleteDialog != null) {
                        mDeleteDialog.dismiss();
                    }
                             StringBuilder msg = new StringBuilder();
                            // After a successful delete, if that track is still reported as
                            // playing and the play mode is not 1, skips to the next track. It then
                            // re-queries the list and refreshes widgets; a failed delete only
                            // changes the toast text.
                            if(mLocalController.delete(mLocalSelectedId)){
                                msg.append("已经成功删除");
                                msg.append("'");
                                msg.append(mLocalArtistName).append("-");
                                msg.append(mLocalTrackName).append("'");
                                //Auto play the next one
                                if(isPlaying(mLocalSelectedId)){
                                    try {
                                        if(mService.getPlayMode() != 1)
                                        {
                                            mService.next(true);
                                        }
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                                refreshLocalCursor();
                                MusicUtils.notifyWidgetUpdate();
                            }else{
                                msg.append("'");
                                msg.append(mLocalArtistName).append("-");                            
                                msg.append(mLocalTrackName).append("'");
                                msg.append("删除失败");
                            }
                    ToastUtils.showShortToast(OfflineListActivity.this,
                            msg.toString());
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDeleteDialog != null) {
                        mDeleteDialog.dismiss();
                    }
                }
            });
        }else{
            DialogUtils.setDialogMessage(mDeleteDialog,sb.toString());
        }
        mDeleteDialog.show(); 
    }
    
    /**
     * Walks the cursor from its first row and collects each _ID into an array in row order. At the
     * same time it rebuilds mBmmfList with local entries holding id, artist and title, then
     * publishes that list as the now-playing list. Example: rows with ids 7, 4 and 9 give [7, 4,
     * 9] and three entries. A missing column returns null before mBmmfList is touched. The cursor
     * is left past its last row.
     */
    private long[] getSongListForCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return sEmptyList;
        }
        int len = cursor.getCount();
        long[] list = new long[len];
        cursor.moveToFirst();
        int colidx = -1;
        int trackTitleIdx = -1;
        int artistIdx = -1;
        try {
            colidx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            trackTitleIdx = cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            artistIdx = cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
        } catch (IllegalArgumentException ex) {
            return null;
        }
        mBmmfList.clear();
        for (int i = 0; i < len; i++) {
            list[i] = cursor.getLong(colidx);
            BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
            bmmf.mMusicType = 0;
            bmmf.mIdInMusicInfo = list[i];
            bmmf.mArtistName = cursor.getString(artistIdx);
            bmmf.mTrackName = cursor.getString(trackTitleIdx);
            mBmmfList.add(bmmf);
            cursor.moveToNext();
        }
        
        setPlayingListAdapter(this);
        return list;
    }
    
    /**
     * Gives NowPlaylistSingleton a new MusicPlaylistItemAdapter over mBmmfList together with the
     * list itself; both calls receive the same list object.
     */
    protected void setPlayingListAdapter(Context context) {
        NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
        nowPlaylistSingleton.setAdapter(new MusicPlaylistItemAdapter(this, mBmmfList), 0, 0);
        nowPlaylistSingleton.setBaiduMp3MusicFiles(mBmmfList);
    }
    
    /**
     * Returns -1 when the service is not bound or the remote call fails.
     */
    private long getCurrentTrack() {
        if (mService != null) {
            try {
                return mService.getAudioId();
            } catch (RemoteException ex) {
            }
        }
        return -1;
    }
    
    /**
     * Same as the two-argument playMusic, but it passes the random flag to
     * MusicUtils.playAllLocal, starts playback before the check_player broadcast, and shows its
     * toast through showToast. Used by row clicks and by randomPlay.
     */
    private void playMusic(long localId, int position,boolean random) {
        LogUtil.d(TAG, "+++playMusic,,pos:" + position);

        long[] list = getSongListForCursor(mLocalCursor);
        LogUtil.d(TAG, "+++playMusic,list length;" + list.length + ",pos:" + position);
        if (list != null && list.length != 0) {
            MusicUtils.playAllLocal(this, list, position,random);
            Intent checkIntent = new Intent("com.ixderex.mp3.check_player");
            sendBroadcast(checkIntent);
        } else {
            showToast(this, "播放列表为空");
        }

    }
    
    /**
     * Routes through ToastUtils so all messages here use the short duration.
     */
    private void showToast(Context context, String string) {
        ToastUtils.showShortToast(context, string);        
    }    

    /**
     * Cursor adapter whose empty from and to arrays leave all binding to bindView. It owns the
     * async QueryHandler and keeps the activity's mLocalCursor equal to its current cursor.
     */
    class LocalListAdapter extends SimpleCursorAdapter {
        private String mConstraint = null;
        private boolean mConstraintIsValid = false;
        private QueryHandler mQueryHandler;
        private Drawable mNowPlayingOverlay;
        private int mType;
        private AlphabetIndexer mIndexer;
        private OfflineListActivity mActivity;
        private String mUnknownAlbum;
        private String mUnknownArtist;
        private Resources mResources;

        /**
         * The cursor may be null on first creation; getColumnIndices skips a null cursor, and the
         * fixed unknown-artist text is set here for bindView.
         */
        LocalListAdapter(Context context, OfflineListActivity currentactivity,
                int layout, Cursor cursor, String[] from, int[] to) {
            super(context, layout, cursor, from, to);
            mActivity = currentactivity;
            mQueryHandler = new QueryHandler(context.getContentResolver());
            mResources = context.getResources();
            mUnknownArtist = "未知歌手";
            getColumnIndices(cursor);
        }

        /**
         * Reads the activity's mShowMenuId, so the open-menu state outlives any single adapter
         * instance.
         */
        boolean isMenuShow() {
            return mShowMenuId >= 0;
        }

        /**
         * Clearing the id and notifying makes bindView collapse the open row on its next bind.
         */
        void hideMenu() {
            mShowMenuId = -1;
            notifyDataSetChanged();
        }

        /**
         * Creates the MusicAlphabetIndexer on column 4 (ARTIST in cols) the first time, and
         * afterwards only points it at the new cursor. IllegalArgumentException is caught and
         * printed.
         */
        private void getColumnIndices(Cursor cursor) {
            if (cursor != null) {
            	try{
	                if (mIndexer != null) {
	                    mIndexer.setCursor(cursor);
	                } else {
	                    mIndexer = new MusicAlphabetIndexer(cursor,
	                            4,
	                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	                }
            	}catch(IllegalArgumentException e){
            	    e.printStackTrace();
            	}
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {            
            View v = super.newView(context, cursor, parent);
            ViewHolder vh = new ViewHolder();
            vh.line1 = (TextView) v.findViewById(R.id.local_list_item_2_line1);
            vh.line2 = (TextView) v.findViewById(R.id.local_list_item_2_line2);
            vh.mPlayStatus_indicator = v.findViewById(R.id.play_song_indicater);            
            vh.hint = (ImageView) v.findViewById(R.id.local_list_item_2_arrow);
            vh.itemContainer = (RelativeLayout) v.findViewById(R.id.local_list_item_name_container);
            
            vh.mMenuLayout = (LinearLayout) v.findViewById(R.id.local_list_click_menu);
            vh.mMenuPlay = (ImageView) v.findViewById(R.id.local_list_play);
            vh.mMenuSeperator1 = v.findViewById(R.id.local_menu_separator1);
            vh.mMenuAddTo = (ImageView) v.findViewById(R.id.local_list_addto);
            vh.mPlayName = (TextView) v.findViewById(R.id.local_list_play_name);
            vh.mAddToName = (TextView) v.findViewById(R.id.local_list_addto_name);
            vh.mFilterName = (TextView) v.findViewById(R.id.local_list_filter_name);
            vh.mArrowContainer = (RelativeLayout) v.findViewById(R.id.local_list_item_arrow_container);
            v.setTag(vh);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder vh = (ViewHolder) view.getTag();
            final String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            final String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            final long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            // The title is stored as albumName and later becomes mLocalTrackName for the delete
            // dialog.
            final String albumName = name;
            // Passes the cursor position, which SongItemClickListener uses as the start index for
            // playback.
            vh.itemContainer.setOnClickListener(new SongItemClickListener(cursor.getPosition(),vh));
            // Opening a menu sets the shared id and notifies, so every visible row rebinds and any
            // other open menu closes; closing acts only on this row.
            vh.mArrowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                   
                    if (vh.mMenuLayout.getVisibility() == View.GONE) {
                        mShowMenuId = id;
                        LocalListAdapter.this.notifyDataSetChanged();
                    } else {
                        vh.mMenuLayout.setVisibility(View.GONE);
                        mShowMenuId = -1;
                        vh.hint.setImageResource(R.drawable.ic_playlist_hint);
                    }
                }
            });
            
            // A recycled view can still show the menu of the row it held before, so it is closed
            // when its new id does not match.
            if(mShowMenuId != id && vh.mMenuLayout.getVisibility() == View.VISIBLE){
                vh.mMenuLayout.setVisibility(View.GONE);
                vh.hint.setImageResource(R.drawable.ic_playlist_hint);
            }
            
            if(mShowMenuId == id && vh.mMenuLayout.getVisibility() == View.GONE){
                vh.mMenuLayout.setVisibility(View.VISIBLE);
                mShowMenuId = id;
                vh.hint.setImageResource(R.drawable.ic_playlist_hint_up);
            }           
            
            // The long-click listener gets the track id, not the position, and stores it in the
            // shared menu fields.
            vh.itemContainer.setOnLongClickListener(new SongItemLongClickListener(id,vh));
            vh.line1.setText(name);
            String displayArtiet = artist;
            // An empty artist or MediaStore.UNKNOWN_STRING shows the fixed unknown-artist text.
            boolean unknownArtist = StringUtils.isEmpty(artist) || artist.equals(MediaStore.UNKNOWN_STRING);
            if (unknownArtist) {
                displayArtiet = mUnknownArtist;
            }
            vh.line2.setText(displayArtiet);            
            final boolean isPause = mActivity.isPaused(id);
            final boolean isPlaying = mActivity.isPlaying(id);
            
            // Playing and paused rows both get the indicator and the status text colour. Other
            // rows get the day or night colours and an INVISIBLE indicator, which keeps its space
            // in the layout.
            if (isPlaying) {   
                //change the textview color
                vh.mPlayStatus_indicator.setVisibility(View.VISIBLE);
                ColorStateList list1 = OfflineListActivity.this.mContext.getResources().getColorStateList(R.color.music_play_status_text);
                vh.line1.setTextColor(list1);
                vh.line2.setTextColor(list1);
            } else if(isPause){
                //show indicate
                vh.mPlayStatus_indicator.setVisibility(View.VISIBLE);
                //change the textview color
                ColorStateList list1 = OfflineListActivity.this.mContext.getResources().getColorStateList(R.color.music_play_status_text);
                vh.line1.setTextColor(list1);
                vh.line2.setTextColor(list1);
            } else {
                //set normal color
                ColorStateList list1 = OfflineListActivity.this.mContext.getResources().getColorStateList(mNightMode ? R.color.night_mode_textcolor_grid_item : R.color.dropdrown_menu_text);
                vh.line1.setTextColor(list1);    
                list1 = OfflineListActivity.this.mContext.getResources().getColorStateList(mNightMode ? R.color.night_mode_textcolor_grid_item_2 : R.color.listitem_second_title);
                vh.line2.setTextColor(list1);   
                vh.mPlayStatus_indicator.setVisibility(View.INVISIBLE);
            }
            
            // The three menu actions are wired only for ids of 0 or more. Each one collapses the
            // open menu after acting.
            if (cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)) >= 0) {                
                vh.mPlayName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The mPlayName action adds the track to a playlist through
                        // LocalController, using the host activity's context.
                        mLocalController.addSongIdToPlaylist(LocalMainActivity
                                .getLocalMusicContext(), id, "");
                        if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
                            vh.mMenuLayout.setVisibility(View.GONE);
                            mShowMenuId = -1;
                            vh.hint.setImageResource(R.drawable.ic_playlist_hint);
                        }
                    }                    
                });
                
                vh.mAddToName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mLocalController.setRingtoneFromLocal(id);                        
                        if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
                            vh.mMenuLayout.setVisibility(View.GONE);
                            mShowMenuId = -1;
                            vh.hint.setImageResource(R.drawable.ic_playlist_hint);
                        }
                    }                    
                });
                
                // Captures the display artist, so the delete dialog shows the unknown-artist text
                // for untagged tracks.
                final String artistName = displayArtiet;
                vh.mFilterName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Stores the selection in the activity fields before delete(), because
                        // both the dialog text and the confirm handler read it from there.
                        mLocalArtistName = artistName;
                        mLocalTrackName = albumName;
                        mLocalSelectedId = id;
                        delete(id);                        
                        if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
                            vh.mMenuLayout.setVisibility(View.GONE);
                            mShowMenuId = -1;
                            vh.hint.setImageResource(R.drawable.ic_playlist_hint);
                        }
                    }                    
                });
            }
        }
        
        /**
         * Holds the child views found in newView; the row keeps it as its view tag so bindView
         * skips the lookups.
         */
        class ViewHolder{
            TextView line1;
            TextView line2;            
            View mPlayStatus_indicator;
            RelativeLayout itemContainer;
            RelativeLayout mArrowContainer;
            ImageView hint;
            LinearLayout mMenuLayout;
            ImageView mMenuPlay;
            View mMenuSeperator1;
            ImageView mMenuAddTo;
            ImageView mMenufilter;
            TextView mPlayName;
            TextView mAddToName;
            TextView mFilterName;
            View mMenuSeperator2;
            RelativeLayout mFileName;
        }

        @Override
        public void changeCursor(Cursor cursor) {
            if (mActivity.isFinishing() && cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (cursor != mActivity.mLocalCursor) {
                mActivity.mLocalCursor = cursor;
                getColumnIndices(cursor);
                super.changeCursor(cursor);
            }
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            String s = constraint.toString();
            Cursor cursor;
            if (mConstraintIsValid
                    && ((s == null && mConstraint == null) || (s != null && s
                            .equals(mConstraint)))) {
                cursor = getCursor();
            } else {
                cursor = mActivity.getTracksCursor(null, s);
                mConstraint = s;
                mConstraintIsValid = true;
            }
            return cursor;
        }

        public AsyncQueryHandler getQueryHandler() {
            return mQueryHandler;
        }

        public void setActivity(OfflineListActivity newactivity) {
            mActivity = newactivity;
        }

        /**
         * Created with the application's content resolver. Its callback runs on the thread that
         * made the handler, where it hides the loading view and hands the cursor to init; the
         * token and cookie are not read.
         */
        class QueryHandler extends AsyncQueryHandler {
            QueryHandler(ContentResolver res) {
                super(res);
            }

            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                mActivity.showLoadingView(false);
                mActivity.init(cursor);
            }
        }        
    }
    
    
    /**
     * Array adapter over the current download list. reloadData and switchNightMode build a new
     * one, and its constructor also points the activity's mDownloadItems at the same list.
     */
    class DownloadAdapter extends ArrayAdapter<DownloadInfo> {
        private Context mContext;
        int mLayoutID;
        LayoutInflater mInflater;
        public static final int MODE_NORMAL = 0;
        public static final int MODE_MULT_DELETE = 1;
        private int mMode = MODE_NORMAL;
        /**
         * Status drawables are loaded once per adapter in the constructor.
         */
        Drawable mDownloadError, mDownloadWaiting, mDownloadGoing, mDownloadPause, mDownloadCompleted;

        public DownloadAdapter(Context context, int resource,
                int textViewResourceId, List<DownloadInfo> objects) {
            super(context, resource, textViewResourceId, objects);
            mContext = context;
            mMode = MODE_NORMAL;
            mDownloadItems = objects;
            mLayoutID = resource;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Resources res = mContext.getResources();
            // get all status drawable
            mDownloadError = res.getDrawable(R.drawable.download_5);
            mDownloadPause = res.getDrawable(R.drawable.download_1);
            mDownloadGoing = res.getDrawable(R.drawable.download_2);
            mDownloadWaiting = res.getDrawable(R.drawable.download_4);
            mDownloadCompleted = res.getDrawable(R.drawable.download_3);
        }
        
        boolean isMenuShow() {
            return mShowDownloadMenuId >= 0;
        }

        /**
         * Also recomputes the list height, because a collapsed menu changes its row's height.
         */
        void hideMenu() {
            mShowDownloadMenuId = -1;
            notifyDataSetChanged();
            OfflineListActivity.resetListViewHeight(mDownloadListView);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DownloadInfo item = mDownloadItems.get(position);
            final long id = item.mSongId;
            // Songid
            View view = mInflater.inflate(mLayoutID, null);
            final DownloadView holder = new DownloadView();
            holder.item = item;
            holder.mTrackTitleView = (TextView) view.findViewById(R.id.download_track_title);
            holder.mArtistView = (TextView) view.findViewById(R.id.download_artist);
            holder.mProgressView = (TextView) view.findViewById(R.id.download_progress_text);
            holder.mProgressBar = (ProgressBar) view.findViewById(R.id.download_progress);
            holder.mInfoView = (TextView) view.findViewById(R.id.download_info);
            holder.mArrowContainer = (RelativeLayout) view.findViewById(R.id.local_list_item_arrow_container);
            holder.mMenuLayout = (LinearLayout) view.findViewById(R.id.local_list_click_menu);
            holder.hint = (ImageView) view.findViewById(R.id.local_list_item_5_arrow);
            holder.mMenuResumeDownload = (TextView) view.findViewById(R.id.download_list_again);
            holder.mMenuDelete = view.findViewById(R.id.download_list_delete);
            holder.itemContainer = (RelativeLayout) view.findViewById(R.id.local_list_item_name_container);
            
            // Pending or running items get the pause label; a canceled item gets the resume label;
            // any other status gets the restart label.
            if (holder.item.mStatus != TingMp3DB.DownloadItemColumns.STATUS_PENDING && !DownloadHelper.isStatusRunning(holder.item.mStatus)) {
                if (holder.item.mStatus == TingMp3DB.DownloadItemColumns.STATUS_CANCELED) {
                    holder.mMenuResumeDownload.setText(getString(R.string.resume_download));                
                } else {
                    holder.mMenuResumeDownload.setText(getString(R.string.restart_download));             
                }
            } else {
                holder.mMenuResumeDownload.setText(getString(R.string.pause_download));                
            }            
            
            // Toggles this row's menu through the shared id, then resizes the list because the row
            // height changed.
            holder.mArrowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                   
                    if (holder.mMenuLayout.getVisibility() == View.GONE) {
                        mShowDownloadMenuId = id;
    
                        DownloadAdapter.this.notifyDataSetChanged();
                    } else {
                        holder.mMenuLayout.setVisibility(View.GONE);
                        mShowDownloadMenuId = -1;
                        holder.hint.setImageResource(R.drawable.ic_playlist_hint);
                    }    
                    resetListViewHeight(mDownloadListView);
                }
            });
            // The click listener gets the list position and the long-click listener gets mSongId,
            // matching how each one is read later.
            holder.itemContainer.setOnClickListener(new SongItemClickListener(position,holder));            
            holder.itemContainer.setOnLongClickListener(new SongItemLongClickListener(id,holder));
            
            // A recycled or new row is brought in line with mShowDownloadMenuId, so only the
            // matching song shows its menu.
            if(mShowDownloadMenuId != id && holder.mMenuLayout.getVisibility() == View.VISIBLE){
                holder.mMenuLayout.setVisibility(View.GONE);
                holder.hint.setImageResource(R.drawable.ic_playlist_hint);
            } else if(mShowDownloadMenuId == id && holder.mMenuLayout.getVisibility() == View.GONE){
                holder.mMenuLayout.setVisibility(View.VISIBLE);
                mShowDownloadMenuId = id;
                holder.hint.setImageResource(R.drawable.ic_playlist_hint_up);
            }
           
            // Deletes by song id, then reloadData installs a new adapter, so this view's own menu
            // changes only affect the view being replaced.
            holder.mMenuDelete.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mShowDownloadMenuId = -1;
                    mDownloadController.deleteFromDownloadList(item.mSongId);
                    reloadData(); 
                    if(holder.mMenuLayout.getVisibility() == View.VISIBLE){
                        holder.mMenuLayout.setVisibility(View.GONE);
                        holder.hint.setImageResource(R.drawable.ic_playlist_hint);
                    }
                }
            });
            
            // Same status rule as the label: items that are neither pending nor running are
            // resumed, the rest are paused.
            holder.mMenuResumeDownload.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mShowDownloadMenuId = -1;
                    if (item.mStatus != TingMp3DB.DownloadItemColumns.STATUS_PENDING && !DownloadHelper.isStatusRunning(item.mStatus)) {
                        mDownloadController.resumeFromDownloadList(item.mSongId);                        
                    } else {
                        mDownloadController.pauseFromDownloadList(item.mSongId);                        
                    }
                    reloadData();
                    if(holder.mMenuLayout.getVisibility() == View.VISIBLE){
                        holder.mMenuLayout.setVisibility(View.GONE);
                        holder.hint.setImageResource(R.drawable.ic_playlist_hint);
                    }
                }
            });
            
            // An empty title or artist shows a fixed text; a known artist is shown with a leading
            // "-" after the title.
            String trackTitle = item.mTrackTitle;
            if (StringUtils.isEmpty(trackTitle)) {
                holder.mTrackTitleView.setText("-未知歌曲");
            } else {
                holder.mTrackTitleView.setText(trackTitle);
            }
            String artist = item.mArtist;
            if (StringUtils.isEmpty(artist)) {
                holder.mArtistView.setText("-未知歌手");
            } else {
                holder.mArtistView.setText("-" + artist);
            }
            long totalBytes = item.mTotalBytes;
            long currentBytes = item.mCurrentBytes;
            int status = item.mStatus;
            int mControl = item.mControl;
            // mControl is read but the status view uses only status and the byte counts.
            upateDownloadView(holder, status, currentBytes, totalBytes);
            return view;
        }

        public class DownloadView {
            public DownloadInfo item;
            public TextView mTrackTitleView;
            public TextView mArtistView;
            public TextView mProgressView;
            public TextView mInfoView;
            public ProgressBar mProgressBar;
            public RelativeLayout mArrowContainer;
            public ImageView hint;
            public LinearLayout mMenuLayout;
            public TextView mMenuResumeDownload;
            public View mMenuDelete;
            public RelativeLayout itemContainer;
        }

        /**
         * Picks one display state from the status: success, status 400, canceled (shown with the
         * paused hint), running, pending, or else an error text from getErrorText.
         */
        private void upateDownloadView(DownloadView holder, int status, long currentBytes,
                long totalBytes) {
            if (DownloadHelper.isStatusSuccess(status)) {
                holder.mProgressView.setText(buildProgress(currentBytes, totalBytes));
                holder.mInfoView.setText("下载完成");
                holder.mProgressView.setVisibility(View.VISIBLE);
            } else if (status == 400) { // if failed
                holder.mProgressView.setText(buildProgress(currentBytes, totalBytes));
                holder.mProgressView.setVisibility(View.GONE);
                holder.mProgressBar.setVisibility(View.GONE);                
                if (status == 501) {
                    holder.mInfoView.setText("下载服务只在中国内地提供");
                } else {
                    holder.mInfoView.setText(getString(R.string.failed_download));
                }
                holder.mInfoView.setVisibility(View.VISIBLE);
            } else if (status == TingMp3DB.DownloadItemColumns.STATUS_CANCELED) { // if paused
                holder.mProgressView.setText(buildProgress(currentBytes, totalBytes));
                holder.mProgressView.setVisibility(View.GONE);
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mInfoView.setText(getString(R.string.pause_download_hint));
                holder.mInfoView.setVisibility(View.VISIBLE);
            } else if (DownloadHelper.isStatusRunning(status)) {
                holder.mProgressView.setText(buildProgress(currentBytes, totalBytes));             
                // The percentage is computed in long arithmetic before the cast, so large files do
                // not overflow. Example: 1572864 of 3145728 bytes gives 157286400 / 3145728 = 50.
                // With a total of 0 or less only the empty progress text is set.
                if (totalBytes > 0) {
                    LogUtil.d(TAG, "current bytes: " + currentBytes + ", total bytes: " + totalBytes);
                    int progressAmount = (int) ((currentBytes * 100) / totalBytes);
                    holder.mInfoView.setVisibility(View.GONE);
                    holder.mProgressBar.setIndeterminate(false);
                    holder.mProgressBar.setProgress(progressAmount);
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.mProgressView.setText(buildProgress(currentBytes, totalBytes));
                    holder.mProgressView.setVisibility(View.VISIBLE);
                }
            } else if (status == TingMp3DB.DownloadItemColumns.STATUS_PENDING) {
                holder.mInfoView.setText("正在等待下载...");
                holder.mInfoView.setVisibility(View.VISIBLE);
                holder.mProgressBar.setIndeterminate(false);
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mProgressView.setVisibility(View.GONE);
            } else {
                // Remaining statuses hide the progress text and show the message getErrorText
                // picks for that code.
                holder.mProgressView.setVisibility(View.GONE);
                holder.mProgressView.setVisibility(View.GONE);
                holder.mInfoView.setText(getErrorText(status));
            }
        }

        /**
         * Returns "" when the total is 0 or negative, which also avoids dividing by zero.
         * Otherwise both values are divided by 1024 * 1024 and shown with two decimals. Example:
         * 1572864 and 3145728 give "1.50MB/3.00MB".
         */
        private String buildProgress(long currentBytes, long totalBytes) {
            String text = "";
            if (0 >= totalBytes) {
                return text;
            }
            text = String
                    .valueOf(String.format("%2.2f", ((float) currentBytes) / (1024 * 1024)));
            text += "MB";
            text += "/"
                    + String.valueOf(String.format("%2.2f",
                            ((float) totalBytes) / (1024 * 1024)));
            text += "MB";
            return text;
        }

        /**
         * Maps specific status codes to fixed messages. 401, 500 and any code not listed fall back
         * to the failed_download string, and STATUS_CANCELED has its own message.
         */
        public String getErrorText(int status) {
            String text;
            switch (status) {
            case 492:
                text = "文件读写错误，请重新开始下载";
                break;
            case 412:
                text = "下载中断，请重新开始下载";
                break;
            case 498:
                text = "存储空间不足，请重新开始下载";
                break;
            case 406:
                text = "无法下载，此手机不支持此内容";
                break;
            case 411:
                text = "无法下载，因为无法确定该下载项的大小";
                break;
            case 401:
                text = getString(R.string.failed_download);
                break;
            case 500:
                text = getString(R.string.failed_download);
                break;
            case 501:
                text = "下载服务只在中国内地提供";
                break;
            case TingMp3DB.DownloadItemColumns.STATUS_CANCELED:
                text = "下载已取消";
                break;
            default:
                text = getString(R.string.failed_download);
                break;
            }
            return text;

        }
    }

    /**
     * Shared by both adapters; the holder's type decides the action. For a local row the index is
     * the cursor position and playback starts there. For a download row it is the list position
     * and the item is resumed or paused. When isLongClick is set the action is skipped, but the
     * flag is still cleared.
     */
    class SongItemClickListener implements View.OnClickListener {
        private int id;
        Object vh;
        SongItemClickListener(int index,Object v) {
            id = index;
            vh = v;
        }

        @Override
        public void onClick(View v) {
            if(vh instanceof LocalListAdapter.ViewHolder){
                LocalListAdapter.ViewHolder vhodler = (LocalListAdapter.ViewHolder)vh;
                if(!isLongClick){
                    // Builds the play list from the whole cursor and starts at this row without
                    // shuffle; the local id argument is only logged.
                    playMusic(0,id,false);
                }
                if(vhodler.mMenuLayout.getVisibility() == View.VISIBLE){
                    vhodler.mMenuLayout.setVisibility(View.GONE);
                    mShowMenuId = -1;
                    vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
                }else{
                    // Clicking a row whose menu is closed also closes any other open local menu.
                    mLocalAdapter.hideMenu();
                }
                isLongClick = false;
            }else if(vh instanceof DownloadAdapter.DownloadView){
                DownloadAdapter.DownloadView downloadView = (DownloadAdapter.DownloadView)vh;
                if(!isLongClick){
                    final DownloadInfo di = downloadView.item;
                    // Records the clicked download so reloadData can tell whether it still exists
                    // with the same status.
                    mDownloadSelectedId = di.mSongId;
                    mDownloadSelectedStatus = di.mStatus;
                    final int status = di.mStatus;
                    final int mControl = di.mControl;
                    // Reads the item at the position captured when the row was bound, from the
                    // list shared with the current adapter.
                    DownloadInfo item = mDownloadItems.get(id);
                    if (item.mStatus != TingMp3DB.DownloadItemColumns.STATUS_PENDING && !DownloadHelper.isStatusRunning(item.mStatus)) {
                        LogUtil.d(TAG, "resume");
                        mDownloadController.resumeFromDownloadList(item.mSongId);
                    } else {
                        LogUtil.d(TAG, "pause");                        
                        mDownloadController.pauseFromDownloadList(item.mSongId);
                    }
                    reloadData();
                    if(downloadView.mMenuLayout.getVisibility() == View.VISIBLE){
                        downloadView.mMenuLayout.setVisibility(View.GONE);
                        mShowDownloadMenuId = -1;
                        downloadView.hint.setImageResource(R.drawable.ic_playlist_hint);
                    }
                }
                isLongClick = false;
            }
        }
        
    }
    
    /**
     * Handles a long press on both kinds of row. It toggles the row's menu and sets isLongClick.
     * Returning false leaves the long press unconsumed, so the view still sends a click on
     * release; isLongClick turns that click into a flag reset.
     */
    class SongItemLongClickListener implements View.OnLongClickListener {
        private long id;
        Object vh;

        SongItemLongClickListener(long index,Object v) {
            id = index;
            vh = v;
        }
        @Override
        public boolean onLongClick(View v) {
            mShowMenuId = id;
            isLongClick = true;
            if(vh instanceof LocalListAdapter.ViewHolder){
                LocalListAdapter.ViewHolder vhodler = (LocalListAdapter.ViewHolder)vh;
                // notifyDataSetChanged rebinds later, so the visibility check just below still
                // sees GONE and the menu stays open; a menu that was already open is closed.
                if(vhodler.mMenuLayout.getVisibility() ==View.GONE){
                    mShowMenuId = id;
                    mLocalAdapter.notifyDataSetChanged();
                }
                if(vhodler.mMenuLayout.getVisibility() == View.VISIBLE){
                    vhodler.mMenuLayout.setVisibility(View.GONE);
                    mShowMenuId = -1;
                    vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
                }
            }else if(vh instanceof DownloadAdapter.DownloadView){
                DownloadAdapter.DownloadView downloadView = (DownloadAdapter.DownloadView)vh;
                if(downloadView.mMenuLayout.getVisibility() ==View.GONE){
                    mShowDownloadMenuId = id;
                    mLocalAdapter.notifyDataSetChanged();
                }
                if(downloadView.mMenuLayout.getVisibility() == View.VISIBLE){
                    downloadView.mMenuLayout.setVisibility(View.GONE);
                    mShowDownloadMenuId = -1;
                    downloadView.hint.setImageResource(R.drawable.ic_playlist_hint);
                }
            }
            return false;
        }
        
    }
    

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMusicPlayService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
    
    /**
     * Logs the header click with LogController, sets the service play mode to 3, then plays every
     * local track from index 0 with shuffle on. Any exception is caught and printed, including a
     * NullPointerException if the service is not bound yet.
     */
    protected void randomPlay() {
        LogController.createInstance(this.getApplicationContext()).pvListClicked("sf");
        try {
            mService.setPlayMode(3);
            playMusic(0, 0, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Recolours the static views, then builds new adapters, because each adapter fixes its row
     * layout when it is constructed. The local adapter is rebuilt only when its cursor has rows,
     * and the download adapter only when the list is non-empty, after which the list is resized.
     */
    public void switchNightMode(boolean nightMode)
    {        
        changeNightModeColor(nightMode);
        if(mLocalCursor != null && mLocalCursor.getCount() > 0){
            mLocalAdapter = new LocalListAdapter(getApplication(), this,
                    nightMode? R.layout.night_mode_downloaded_song_item_layout : R.layout.downloaded_song_item_layout, mLocalCursor,
                    new String[] {}, new int[] {});
            setListAdapter(mLocalAdapter);
        }
        if(mDownloadInfos != null && mDownloadInfos.size() > 0){
            mDownloadAdapter = new DownloadAdapter(getApplication(), nightMode ? R.layout.night_mode_download_ongoing_item : R.layout.download_ongoing_item, 0, mDownloadInfos);                
            mDownloadListView.setAdapter(mDownloadAdapter);
            resetListViewHeight(mDownloadListView);    
        }
    }
    
    /**
     * Applies the background, text colours, list divider, footer line and header line for the
     * chosen mode. onCreate calls it only when night mode is on; switchNightMode calls it for both
     * modes.
     */
    public void changeNightModeColor(boolean nightMode){
        if(nightMode){
            int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
            mContentWrapper.setBackgroundColor(color);     
            color = getResources().getColor(R.color.night_mode_textcolor_grid_item);
            mRadomPlayText.setTextColor(color);
            mTitleView.setTextColor(color);
            mLocalTitleView.setTextColor(color);
            mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
            mLocalListView.setDivider(mContext.getResources().getDrawable(R.drawable.night_mode_line_list_cross));
            
            mFootView.findViewById(R.id.bottom_bar_line).setBackgroundResource(R.drawable.night_mode_line_list_cross);
            findViewById(R.id.radom_play_bottom_line).setBackgroundResource(R.drawable.night_mode_line_list_cross);
        }else{
            int color = mContext.getResources().getColor(R.color.color_window_bg);
            mContentWrapper.setBackgroundColor(color);
            color = getResources().getColor(R.color.textcolor_grid_item);
            mRadomPlayText.setTextColor(color);
            mTitleView.setTextColor(color);
            mLocalTitleView.setTextColor(color);
            mTitleBar.setBackgroundResource(R.drawable.general_title_bg);            
            mLocalListView.setDivider(mContext.getResources().getDrawable(R.drawable.line_list_cross));
                        
            mFootView.findViewById(R.id.bottom_bar_line).setBackgroundResource(R.drawable.line_list_cross);
            findViewById(R.id.radom_play_bottom_line).setBackgroundResource(R.drawable.line_list_cross);
        }
    }
    
    /**
     * Asks DownloadController2 to pause each entry of the last loaded download list by song id.
     */
    private void pauseDownload() {
        if (mDownloadInfos != null && mDownloadInfos.size() > 0) {
            int size = mDownloadInfos.size();
            for (int i = 0; i < size; i++) {
                mDownloadController.pauseFromDownloadList(mDownloadInfos.get(i).mSongId);
            }
        }
    }
    
    /**
     * Runs LocalController's sdcard folder check and local data load on a background thread.
     * Afterwards, on the main thread, it dismisses the delete dialog and, if storage is mounted,
     * shows the lists and refreshes both sections the same way refreshSongList does.
     */
    private class CheckLocalMusicTask extends AsyncTask<String, Void, Object> {
        LocalController localController = null;

        @Override
        protected Object doInBackground(String... args) {
            localController = new LocalController(OfflineListActivity.this);
            LogUtil.d(TAG, "TingMp3+++Background thread starting,");
            LocalController.checkSdcardFolder();     
            localController.loadingLocalData();
            return "";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);            
            if (mDeleteDialog != null) {
                mDeleteDialog.dismiss();
            }
            final String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                mScollView.setVisibility(View.VISIBLE);
                mNoSdcardView.setVisibility(View.GONE);
                refreshLocalCursor();
                refreshDownloadList();
            }
        }
    }
    
    /**
     * Rebuilt by getSongListForCursor on each play request and passed to NowPlaylistSingleton as
     * the now-playing list.
     */
    private ArrayList<BaiduMp3MusicFile> mBmmfList = new ArrayList<BaiduMp3MusicFile>();
    
}
