/*
 * Hosts the local music section as an ActivityGroup: a home LocalMainView is shown first, and each
 * list screen (all songs, artists, albums, folders, downloads, recent play, recent add, a
 * playlist, and per-artist, per-album or per-folder songs) runs as an embedded activity whose
 * decor view is swapped into one FrameLayout. Navigation goes through LevelData records: a click
 * handler builds a pending record, changeTolevel creates or reuses its view, pushes the outgoing
 * record onto the front of mPreviousLevels and animates the swap, and gotoPreviouLevel pops the
 * front record back. After a back step, the embedded activity of the level left is destroyed once
 * the returning view's in-animation ends. Receivers and a content observer track storage state,
 * play info and the music table, and dialogs rename, delete and play playlists through
 * LocalController.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.AsyncImageLoader;
import com.ixderex.mp3.qianqian.android.utils.Config;
import com.ixderex.mp3.qianqian.android.utils.DialogUtils;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Acts as the home view's item listener, a download progress listener and the listener for all
 * four slide animations, so every transition reports its start and end back to this class.
 */
public class LocalMainActivity extends ActivityGroup implements LocalMainView.OnItemClickListener,
        DownloadController.DownloadProgressListener, Animation.AnimationListener {
    private static final String TAG = "LocalMainActivity";

    /**
     * Level codes stored in LevelData.mLevel; changeTolevel has branches for 0, 1 to 5, 8, 12, 13
     * and 14 to 16, and destoryCurrentActivity for the same set minus 0, so any other value
     * matches no branch there.
     */
    private static final int LOCALMUSIC_LEVEL_HOMEPAGE = 0;
    private static final int LOCALMUSIC_LEVEL_ALLSONGS_LIST = 1; // 所有歌曲
    private static final int LOCALMUSIC_LEVEL_ARTISTS_LIST = 2; // 歌手
    private static final int LOCALMUSIC_LEVEL_ALBUMS_LIST = 3; // 专辑
    public static final int LOCALMUSIC_LEVEL_FILES_LIST = 4; // 文件夹列表
    private static final int LOCALMUSIC_LEVEL_DOWANLOAD_LIST = 5; // 已下载的歌曲
    private static final int LOCALMUSIC_LEVEL_RECENTLY_PLAY = 6; // 最近播放
    private static final int LOCALMUSIC_LEVEL_RECENTLY_ADD = 7; // 最近添加
    private static final int LOCALMUSIC_LEVEL_PLAYLIST = 8; // 播放列表
    private static final int LOCALMUSIC_LEVEL_PLAYLIST_CREATE = 9; // 创建列表
    private static final int LOCALMUSIC_LEVEL_SINGER_SONG_LIST = 10; // 歌手的歌曲
    private static final int LOCALMUSIC_LEVEL_ALBUM_SONG_LIST = 11;
    private static final int LOCALMUSIC_LEVEL_RECENT_PLAY = 12; // 最近播放
    private static final int LOCALMUSIC_LEVEL_RECENT_ADD = 13; // 最近添加
    private static final int LOCALMUSIC_LEVEL_ARTISTS_SONG_LIST = 14; // /歌手歌曲
    private static final int LOCALMUSIC_LEVEL_ALBUM_SONGS_LIST = 15; // /专辑歌曲列表
    private static final int LOCALMUSIC_LEVEL_FOLDER_SONGS_LIST = 16; // /文件夹歌曲列表
    
    /**
     * Copied from Config once per instance; when false, startAnimation starts nothing, so no
     * animation callback fires, mIsInAnimation stays false and onAnimationEnd never destroys a
     * left level.
     */
    private final boolean USE_ANIMAION = Config.USE_ANIMAION;
    /**
     * Keys each embedded child by one of the TAG_ACTIVITY_* ids; getViewByProperties and
     * destoryCurrentActivity use the same ids, so a level's view and its activity are always
     * addressed by the same string.
     */
    LocalActivityManager mActivityManager;
    /**
     * The three song-list screens share LocalSongItemActivity but are registered under separate
     * ids, so an artist, album and folder list can each keep its own instance on the back stack at
     * once.
     */
    private static final String TAG_ACTIVITY_RECENTPLAY = "recentplay"; // 最近播放页面id
    private static final String TAG_ACTIVITY_RECENTADD = "recentadd"; // 最近添加页面id
    private static final String TAG_ACTIVITY_ALBUM = "album"; // 专辑列表页面id
    private static final String TAG_ACTIVITY_ALLSONGS = "allsongs"; // 所有歌曲列表页面id
    private static final String TAG_ACTIVITY_ARTIST = "artist"; // 艺术家列表页面id
    private static final String TAG_ACTIVITY_FILES = "files"; // 文件夹列表页面id
    private static final String TAG_ACTIVITY_DOWNLOAD = "download"; // 下载列表页面id
    private static final String TAG_ACTIVITY_PLAYLIST = "playlist"; // 播放列表页面id
    private static final String TAG_ACTIVITY_ARTISTSONG = "artistsonglist"; // 歌手歌曲列表页面id
    private static final String TAG_ACTIVITY_FOLDERSONG = "foldersonglist"; // 文件夹歌曲列表页面id
    private static final String TAG_ACTIVITY_ALBUMSONG = "albumsonglist"; // 专辑歌曲列表页面id
    /**
     * Public action answered by mStartSongEditListListener, which opens the folder list level
     * whenever it arrives while this activity exists.
     */
    public static final String ACTION_ARTIST_TO_SONGEDIT = "com.ixderex.action.artistact.songeidt";
    /**
     * Returned by getSongListForCursor for a null or empty cursor, so that case yields a
     * zero-length array rather than null.
     */
    private static final long[] sEmptyList = new long[0];/* 里面的值为空 */
    
    public static final int PLAY = 0;
    public static final int RENAME = 1;
    public static final int REMOVE_PLAYLIST = 2;
    public static final int CANCEL = 3;
    
    /**
     * Set true when any of the four animations starts and cleared only when an in-animation ends;
     * while true, dispatchKeyEvent consumes back presses so a transition cannot be interrupted
     * halfway.
     */
    boolean mIsInAnimation = false;
    /**
     * Set by the content observer, the media-mounted broadcast and the two filter preferences, and
     * cleared whenever the home view's counts are refreshed by checkRefreshPlaylist or by
     * gotoHomepageLevel reusing the home view.
     */
    private boolean mNeedRrefreshLocallist = false;
    
    /**
     * Static so other code can raise them; changeTolevel checks each one only when an existing
     * artist, album or folder view is shown again, rebuilds that view once and clears the flag.
     */
    public static boolean mNeedArtistUpdate = false; // 本地音乐的歌手列表是否需要更新
    public static boolean mNeddAlbumUpdate = false; // 本地音乐的专辑列表是否需要更新
    public static boolean mNeedFolderUpdate = false; // 本地音乐的文件夹列表是否需要更新
    
    /**
     * The Past pair runs when a level is entered with a newly created view; the Future pair runs
     * when an existing view is shown again, as when going back, and only mInAnimationFuture1
     * ending can trigger destruction of a left level.
     */
    private Animation mInAnimationPast1;
    private Animation mOutAnimationPast1;
    private Animation mInAnimationFuture1;
    private Animation mOutAnimationFuture1;
    
    LayoutInflater mInflater;
    PreferencesController mPc;
    Dialog mRenameDialog;
    TextView mConfirmBtn2;
    LocalController mLocalController;
    private AsyncImageLoader mAsyncImageLoader;
    /**
     * Columns requested by getTracksCursor; getSongListForCursor needs music_id, title and artist
     * among them or it returns null.
     */
    private String[] mCursorCols;
    DownloadController mDownloadController;
    IMusicPlayService mService;
    Resources mRes;
    /**
     * Static so getLocalMusicContext can hand this activity to other classes; each onCreate
     * overwrites it with the newest instance.
     */
    static Context mContext;
    Dialog mDeleteDialog;
    MusicUtils.ServiceToken mToken;
    
    /* 用于管理本地音乐页面 */
    LinkedList<LevelData> mPreviousLevels = new LinkedList<LevelData>();// 返回上一级时，需要获取上一级的view
    /**
     * Set by every click handler just before changeTolevel, and cleared by gotoPreviouLevel and
     * gotoHomepageLevel.
     */
    LevelData mPendingLevelData = null; // 点击某一个item时，新页面需要加载的view信息
    LevelData mLevelData = null;// 当前视图的信息
    /**
     * Level left by a back step, held until the next mInAnimationFuture1 ends so that level's
     * embedded activity can be destroyed; -1 means nothing is waiting.
     */
    int mPreviousLevel = -1;// 加载新页面时，上一个页面的level
    
    /**
     * Action and extra key of the broadcast sent after a rename made while the playlist level is
     * current; the extra holds the new name.
     */
    private static final String ACTION_RENAME = "rename"; //
    private static final String ACTION_NEWNAME = "newname"; //
    View mTitle;
    TextView mTitleView;
    ImageButton mRightButton;
    ImageButton mBackButton;
    FrameLayout mContentContainer; // 用于存放各子页面的视图
    /**
     * Also shows the loading message in showLoadingView and takes the night-mode background in
     * changeNightModeColor.
     */
    TextView mNoSdcardView; // 用于显示sdcard无用或加载本地数据时
    
    // 资料库内容改变
    private ContentObserver mProviderStatusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            LogUtil.d(TAG, "+++mProviderStatusObserver,mNeedRrefreshLocallist:");
            mNeedRrefreshLocallist = true;
            refreshDownloadCount(); // 修改下载数
        }
    };
    /**
     * Registered in onCreate and removed in onDestroy, so it also reacts while the activity is
     * paused; each ACTION_ARTIST_TO_SONGEDIT broadcast pushes a new folder list level.
     */
    private BroadcastReceiver mStartSongEditListListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "+++onReceive,action:" + action);
            if (action.equals(ACTION_ARTIST_TO_SONGEDIT)) {
                onMainFilesList();
            }
        }
    };
    /**
     * Registered in onResume and removed in onPause, so recent-play count changes only reach the
     * home view while this screen is in front.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "+++onReceive,action:" + action);
            if (action.equals("com.ixderex.mp3.playinfo_changed")) {
                // 最近播放数改变
                refreshRecentlyPlayCount();
            }
        }
    };
    
    /**
     * Created lazily by registMediaUnmountReceiver and reset to null on unregister, so each
     * onResume registration is matched by one removal in onPause.
     */
    private BroadcastReceiver mUnmountReceiver = null;
    
    /**
     * Registers the storage receiver for unmount, removal, eject, mount and the two custom scan
     * actions; called from onResume and paired with unRegistMediaUnmountReceiver in onPause.
     */
    public void registMediaUnmountReceiver() {
        if (mUnmountReceiver == null) {
            mUnmountReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    LogUtil.d(TAG, "++++ onReceive mount action " + action);
                    // Removal, unmount or eject close any open context menu before
                    // checkSDcardStatus hides the content; a mount shows the content again, marks
                    // the list stale and refreshes the home counts.
                    if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_REMOVED)
                            || action.equals(Intent.ACTION_MEDIA_EJECT)) {

                        closeContextMenu();
                        checkSDcardStatus();
                    } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                        checkSDcardStatus();
                        mNeedRrefreshLocallist = true;
                        checkRefreshPlaylist();
                    } else if (action.equals("com.ixderex.mp3.android.ACTION_SCAN_FINISH")) {
                        checkSDcardStatus();
                    } else if (action.equals("com.ixderex.mp3.android.ACTION_SCAN_START")
                            || Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                        checkSDcardStatus();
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
        // Media broadcasts carry a file: data URI, and a filter with a data scheme only matches
        // intents with matching data, so the two custom scan actions must also be sent with a
        // file: URI to arrive here.
        iFilter.addDataScheme("file");
        registerReceiver(mUnmountReceiver, iFilter);
        
    }
    
    /**
     * Does nothing when no receiver is registered, so a pause without a prior resume registration
     * does not throw.
     */
    private void unRegistMediaUnmountReceiver() {
        if (mUnmountReceiver != null) {
            unregisterReceiver(mUnmountReceiver);
            mUnmountReceiver = null;
        }
    }
    
    /**
     * Watches the music info URI and its descendants (notifyForDescendants is true); registered in
     * onCreate and removed in onDestroy.
     */
    private void registerProviderObserver() {
        getContentResolver().registerContentObserver(TingMp3DB.MusicInfoColumns.getContentUri(), true,
                mProviderStatusObserver);
    }
    
    private void unregisterProviderObserver() {
        getContentResolver().unregisterContentObserver(mProviderStatusObserver);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mRes = mContext.getResources();
        // The download controller is taken here but joined as a listener only between onResume and
        // onPause.
        mDownloadController = DownloadController.getInstance(mContext);
        mActivityManager = this.getLocalActivityManager();
        mPc = PreferencesController.getPreferences(this);
        // Read before the home view is built so the initial color can be applied at the end of
        // onCreate; later changes arrive through mPreferenceListener.
        mNightMode = mPc.getNightMode();
        mPc.addListener(mPreferenceListener);
        mLocalController = new LocalController(mContext);
        if (mAsyncImageLoader == null) {
            mAsyncImageLoader = AsyncImageLoader.getInstance();
        }
        // Every animation reports to this activity; onAnimationStart and onAnimationEnd tell them
        // apart by instance identity.
        mInAnimationPast1 = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        mInAnimationPast1.setAnimationListener(this);
        mOutAnimationPast1 = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        mOutAnimationPast1.setAnimationListener(this);
        mInAnimationFuture1 = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        mInAnimationFuture1.setAnimationListener(this);
        mOutAnimationFuture1 = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        mOutAnimationFuture1.setAnimationListener(this);
        // Both features are requested before setContentView, which the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); // 可以显示不确定进度
        mInflater = LayoutInflater.from(mContext);
        
        setContentView(R.layout.layout_local_main_view);
        mContentContainer = (FrameLayout) findViewById(R.id.main_local_content_container);
        setupTitleViews();
        
        mNoSdcardView = (TextView) findViewById(R.id.offline_sdcard_unmount);
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ARTIST_TO_SONGEDIT);
        // The receiver is registered through a copy of the filter; both hold the single
        // ACTION_ARTIST_TO_SONGEDIT action.
        IntentFilter f = new IntentFilter(filter);
        registerReceiver(mStartSongEditListListener, f);
        
        // Starts with an empty back stack and a homepage record whose view is still null, so
        // gotoHomepageLevel takes its create path.
        mLevelData = new LevelData(LOCALMUSIC_LEVEL_HOMEPAGE, null, null);
        mPendingLevelData = null;
        mPreviousLevels.clear();
        gotoHomepageLevel(mLevelData);
        registerProviderObserver(); // 监听本地歌曲数据的改变
        
        // Only needed in night mode; otherwise mNoSdcardView keeps the background it was inflated
        // with.
        if (mNightMode) {
            changeNightModeColor(mNightMode);
        }
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        this.registMediaUnmountReceiver();
        IntentFilter f = new IntentFilter();
        f.addAction("com.ixderex.mp3.playinfo_changed"); // 播放状态改变
        IntentFilter f1 = new IntentFilter(f);
        registerReceiver(mStatusListener, f1);
        checkSDcardStatus();
        
        // Fills in the recent-play count that the first home build left at zero, but only if the
        // home level is current.
        refreshList();
        if (mDownloadController != null) {
            mDownloadController.addListener(this);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mStatusListener);
        unRegistMediaUnmountReceiver();
        if (mDownloadController != null) {
            mDownloadController.removeListener(this);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRenameDialog != null) {
            mRenameDialog.dismiss();
            mRenameDialog = null;
        }
        if (mLocalController != null) {
            mLocalController.dismissDialogs();
        }
        unregisterReceiver(mStartSongEditListListener);
        unregisterProviderObserver();
        if (mPc == null) {
            mPc = PreferencesController.getPreferences(this);
        }
        mPc = PreferencesController.getPreferences(this);
        mPc.removeListener(mPreferenceListener);
        
        if (mAsyncImageLoader != null) {
            mAsyncImageLoader.release();
            mAsyncImageLoader = null;
        }
        
    }
    
    @Override
    public void onMainAllSongsList() {
        LogUtil.d(TAG, "+++onMainAllSongsList");
        mPendingLevelData = new LevelData(LOCALMUSIC_LEVEL_ALLSONGS_LIST, null, null);
        changeTolevel(mPendingLevelData);
    }
    
    @Override
    public void onMainArtistsList() {
        LogUtil.d(TAG, "+++onMainArtistsList");
        mPendingLevelData = new LevelData(LOCALMUSIC_LEVEL_ARTISTS_LIST, null, null);
        changeTolevel(mPendingLevelData);
    }
    
    /**
     * The artist name travels inside a music file object because LevelData carries its arguments
     * there; the artist song-list branch copies mArtistName into the artist_name extra.
     */
    public void onMainArtistSongList(String artistName) {
        LogUtil.d(TAG, "+++onMainArtistSongList");
        BaiduMp3MusicFile mBaiduMp3MusicFile = new BaiduMp3MusicFile();
        mBaiduMp3MusicFile.mArtistName = artistName;
        mPendingLevelData = new LevelData(LOCALMUSIC_LEVEL_ARTISTS_SONG_LIST, null, mBaiduMp3MusicFile);
        changeTolevel(mPendingLevelData);
    }
    
    /**
     * The folder path travels in mFileExt, which the folder song-list branch copies into the
     * folder_name extra.
     */
    public void onMainFolderSongList(String folderPath) {
        LogUtil.d(TAG, "+++onMainArtistSongList");
        BaiduMp3MusicFile mBaiduMp3MusicFile = new BaiduMp3MusicFile();
        mBaiduMp3MusicFile.mFileExt = folderPath;
        mPendingLevelData = new LevelData(LOCALMUSIC_LEVEL_FOLDER_SONGS_LIST, null, mBaiduMp3MusicFile);
        changeTolevel(mPendingLevelData);
    }
    
    /**
     * The album name travels in mAlbumName, which the album song-list branch copies into the
     * album_name extra.
     */
    public void onMainAlbumSongList(String albumName) {
        LogUtil.d(TAG, "+++onMainArtistSongList");
        BaiduMp3MusicFile mBaiduMp3MusicFile = new BaiduMp3MusicFile();
        mBaiduMp3MusicFile.mAlbumName = albumName;
        mPendingLevelData = new LevelData(LOCALMUSIC_LEVEL_ALBUM_SONGS_LIST, null, mBaiduMp3MusicFile);
        changeTolevel(mPendingLevelData);
    }
    
    @Override
    public void onMainAlbumsList() {
        LogUtil.d(TAG, "+++onMainAlbumsList");
        mPendingLevelData = new LevelData(LOCALMUSIC_LEVEL_ALBUMS_LIST, null, null);
        changeTolevel(mPendingLevelData);
    }
    
    @Override
    public void onMainFilesList() {
        LogUtil.d(TAG, "+++onMainFilesList");
        mPendingLevelData = new LevelData(LOCALMUSIC_LEVEL_FILES_LIST, null, null);
        changeTolevel(mPendingLevelData);
    }
    
    @Override
    public void onDownloadList() {
        LogUtil.d(TAG, "+++onDownloadList");
        mPendingLevelData = new LevelData(LOCALMUSIC_LEVEL_DOWANLOAD_LIST, null, null);
        changeTolevel(mPendingLevelData);
    }
    
    @Override
    public void onMainRecentlyPlay() {
        LogUtil.d(TAG, "+++onMainRecentlyPlay");
        mPendingLevelData = new LevelData(LOCALMUSIC_LEVEL_RECENT_PLAY, null, null);
        changeTolevel(mPendingLevelData);
    }
    
    @Override
    public void onMainRecentlyAdd() {
        LogUtil.d(TAG, "+++onMainRecentlyAdd");
        mPendingLevelData = new LevelData(LOCALMUSIC_LEVEL_RECENT_ADD, null, null);
        changeTolevel(mPendingLevelData);
    }
    
    /**
     * Carries the playlist id in mId_1 and its name in mPath; the playlist branch,
     * renamePlaylist() and deletePlaylist() read them back from those fields.
     */
    @Override
    public void onMainPlaylistItem(String name, long playlistId) {
        BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
        bmmf.mId_1 = playlistId;
        bmmf.mPath = name;
        mPendingLevelData = new LevelData(LOCALMUSIC_LEVEL_PLAYLIST, null, bmmf);
        changeTolevel(mPendingLevelData);
    }
    
    /**
     * Returns the context set by the most recent onCreate, or null before any instance was
     * created.
     */
    public static Context getLocalMusicContext() {
        return mContext;
    }
    
    public AsyncImageLoader getImageLoader() {
        return mAsyncImageLoader;
    }
    
    /**
     * True only when the playlist level is current and its view has been created.
     */
    public boolean isPlaylistLevel() {
        if (mLevelData != null && mLevelData.mContentView != null && mLevelData.mLevel == LOCALMUSIC_LEVEL_PLAYLIST) {
            return true;
        }
        return false;
    }
    
    /**
     * Acts on the playlist currently shown and does nothing at any other level.
     */
    public void renamePlaylist() {
        if (mLevelData != null && mLevelData.mContentView != null && mLevelData.mLevel == LOCALMUSIC_LEVEL_PLAYLIST) {
            renamePlaylist(mLevelData.mBmmf.mPath, mLevelData.mBmmf.mId_1);
        }
    }
    
    public void deletePlaylist() {
        if (mLevelData != null && mLevelData.mContentView != null && mLevelData.mLevel == LOCALMUSIC_LEVEL_PLAYLIST) {
            deletePlaylist(mLevelData.mBmmf.mPath, mLevelData.mBmmf.mId_1);
        }
    }
    
    /**
     * The title bar stays hidden unless checkSDcardStatus shows it; its back button finishes the
     * whole activity group, and this class leaves the right button invisible.
     */
    private void setupTitleViews() {
        
        mTitle = findViewById(R.id.main_local_music_title);
        mTitle.setVisibility(View.GONE);
        mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRightButton = (ImageButton) findViewById(R.id.title_bar_right);
        mRightButton.setVisibility(View.INVISIBLE);
    }
    
    /**
     * MEDIA_MOUNTED shows the content; removed or bad removal shows the removed message; any other
     * state, such as shared or unmounted, shows the unavailable message. Both failure cases hide
     * the content container and the title's back button and show the title bar.
     */
    private void checkSDcardStatus() {
        String status = Environment.getExternalStorageState();
        LogUtil.d(TAG, "+++showSDCardInfo,status:" + status);
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // Passing false is what makes the content visible again once storage returns.
            showLoadingView(false);
        } else if (status.equals(Environment.MEDIA_REMOVED) || status.equals(Environment.MEDIA_BAD_REMOVAL)) {
            mNoSdcardView.setText("很抱歉，SDCARD已移除");
            mContentContainer.setVisibility(View.GONE);
            mNoSdcardView.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mBackButton.setVisibility(View.INVISIBLE);
        } else {
            mNoSdcardView.setText("很抱歉，SDCARD不可用");
            mContentContainer.setVisibility(View.GONE);
            mNoSdcardView.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mBackButton.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Returns false without changing anything at home, with an empty back stack or a null front
     * entry. Otherwise it pops the front record, makes it current, records the level being left
     * and lets changeTolevel show the popped record's existing view. Example: home, albums, then
     * album songs gives a stack of albums over home; back pops albums, sets mPreviousLevel to 15,
     * and the album-songs activity is destroyed when the returning view's in-animation ends.
     */
    public boolean gotoPreviouLevel() {
        boolean ret = false;
        if (mLevelData == null) {
            LogUtil.d(TAG, "+++gotoPreviouLevel(),mLevelData is null!!");
            return ret;
        }
        int currentLevel = mLevelData.mLevel;
        if (currentLevel == LOCALMUSIC_LEVEL_HOMEPAGE) {
            LogUtil.d(TAG, "+++gotoPreviouLevel(),current level:TINGPLAZA_LEVEL_HOMEPAGE");
            return ret;
        }
        if (mPreviousLevels == null || mPreviousLevels.size() == 0) {
            LogUtil.d(TAG, "+++gotoPreviouLevel(),previous queue is null!!");
            return ret;
        }
        mPendingLevelData = null;
        LogUtil.d(TAG, "++get previous before,size:" + mPreviousLevels.size());
        LevelData previousLevelData = mPreviousLevels.removeFirst();
        if (previousLevelData == null) {
            LogUtil.d(TAG, "+++gotoPreviouLevel(),previous level is null!!");
            return ret;
        }
        LogUtil.d(TAG, "++get previous after,size:" + mPreviousLevels.size());
        int previousLevel = previousLevelData.mLevel;
        BaiduMp3MusicFile bmmf = previousLevelData.mBmmf;
        LogUtil.d(TAG, "++gotoPreviouLevel(),previousLevel:" + previousLevel + ",bmmf is null?" + (bmmf == null));
        // mLevelData is set before changeTolevel so its existing-view path, which does not push or
        // reassign, leaves the popped record current.
        mLevelData = previousLevelData;
        ret = true;
        // Read by onAnimationEnd, which destroys this level's embedded activity once the returning
        // view finishes animating in.
        mPreviousLevel = currentLevel;
        changeTolevel(mLevelData);
        
        return ret;
    }
    
    /**
     * 进入home 音乐主页
     * 
     * @param levelData
     */
    private void gotoHomepageLevel(LevelData levelData) {
        if (levelData == null) {
            return;
        }
        // The home view is a plain LocalMainView, not an embedded activity; it is created once and
        // kept in the homepage LevelData for later returns.
        BaseLevelView contentView = (BaseLevelView) (levelData.mContentView);
        mPendingLevelData = null;
        // Home is the root, so reaching it always empties the back stack.
        mPreviousLevels.clear();
        if (contentView == null) {
            LogUtil.d(TAG, "+++gotoHomepageLevel(),create new view!!");
            contentView = new LocalMainView(this);
            ((LocalMainView) contentView).setItemListener(this);
            // On the first build the recent-play count is passed as 0; refreshList in onResume
            // supplies the real count right after.
            int downloadNum = mLocalController.getNumOfDownload();
            ((LocalMainView) contentView).refreshList(true, true, downloadNum, 0);
            levelData.mContentView = contentView;
            mLevelData = levelData;
            mContentContainer.removeAllViews();
        } else {
            LogUtil.d(TAG, "+++gotoHomepageLevel(),contentview exist!!");
            int recentlyPlay = mLocalController.getNumOfRecentPlay();
            int downloadNum = mLocalController.getNumOfDownload();
            ((LocalMainView) contentView).refreshList(true, true, downloadNum, recentlyPlay);
            mNeedRrefreshLocallist = false;
            mContentContainer.removeAllViews();
            // Only a returning home view animates in; the first build appears without a
            // transition.
            startAnimation(contentView, mInAnimationFuture1);
        }
        mContentContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        
    }
    
    /**
     * Package-level entry point that delegates to checkRefreshPlaylist.
     */
    void refreshList() {
        checkRefreshPlaylist();
    }
    
    /**
     * 在主页时刷新列表，并更新"最近播放""下载完成"对应的歌曲数
     */
    private void checkRefreshPlaylist() {
        if (mLevelData != null && mLevelData.mContentView != null && mLevelData.mLevel == LOCALMUSIC_LEVEL_HOMEPAGE) {
            // Both counts are queried from LocalController on each call; below the home level
            // nothing happens and mNeedRrefreshLocallist stays set.
            int recentlyPlay = mLocalController.getNumOfRecentPlay();
            int downloadNum = mLocalController.getNumOfDownload();
            ((LocalMainView) mLevelData.mContentView).refreshList(true, true, downloadNum, recentlyPlay);
            mNeedRrefreshLocallist = false;
        }
    }
    
    /**
     * 更新最近播放数
     */
    private void refreshRecentlyPlayCount() {
        LogUtil.d(TAG, "+++refreshRecentlyPlayCount");
        if (mLevelData != null && mLevelData.mContentView != null && mLevelData.mLevel == LOCALMUSIC_LEVEL_HOMEPAGE) {
            int recentlyPlay = mLocalController.getNumOfRecentPlay();
            LogUtil.d(TAG, "+++refreshRecentlyPlayCount,recentlyPlay:" + recentlyPlay);
            ((LocalMainView) mLevelData.mContentView).refreshRecentPlayCount(recentlyPlay);
        }
    }
    
    /**
     * 更新下载数
     */
    private void refreshDownloadCount() {
        LogUtil.d(TAG, "+++refreshDownloadCount");
        // Also requires a download controller, though the count itself comes from LocalController.
        if (mLevelData != null && mLevelData.mContentView != null && mLevelData.mLevel == LOCALMUSIC_LEVEL_HOMEPAGE
                && mDownloadController != null) {
            
            int downloadNum = mLocalController.getNumOfDownload();
            LogUtil.d(TAG, "+++refreshDownloadCount,recentlyPlay:" + downloadNum);
            ((LocalMainView) mLevelData.mContentView).refreshDownloadCount(downloadNum);
        }
    }
    
    /**
     * 根据不同的点击项跳转
     * 
     * @param levelData
     */
    private void changeTolevel(LevelData levelData) {
        // Every non-home branch follows one pattern: with no view yet it starts the embedded
        // activity, pushes the current record to the front of the back stack, makes this record
        // current and animates with the Past pair; with an existing view it animates with the
        // Future pair and leaves the stack alone. Either way the container ends with the view
        // added full size and focused. The existing-view path does not set mLevelData, so callers
        // going back must set it first.
        int level = levelData.mLevel;
        View contentView = levelData.mContentView;
        // Home: the outgoing child view slides out and gotoHomepageLevel takes over, clearing the
        // back stack.
        if (level == LOCALMUSIC_LEVEL_HOMEPAGE) {
            View viewTogone = mContentContainer.getChildAt(0);
            if (viewTogone != null) {
                startAnimation(viewTogone, mOutAnimationFuture1);
            }
            gotoHomepageLevel(levelData);
        } else if (level == LOCALMUSIC_LEVEL_ALBUMS_LIST) {
            // A raised flag with an existing view rebuilds the album activity and makes this
            // record current without pushing, since the level was entered before; contentView is
            // then non-null, so the reuse branch below also runs and shows it.
            if (mNeddAlbumUpdate && contentView != null) {
                mNeddAlbumUpdate = false;
                contentView = this.getViewByProperties(TAG_ACTIVITY_ALBUM, LocalAlbumTextActivity.class, true, null);
                levelData.mContentView = contentView;
                mLevelData = levelData;
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationPast1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationFuture1);
            }
            if (contentView == null) {
                contentView = this.getViewByProperties(TAG_ACTIVITY_ALBUM, LocalAlbumTextActivity.class, true, null);
                levelData.mContentView = contentView;
                // The outgoing record must be pushed before mLevelData is replaced, or the back
                // stack would receive the new level instead of the one being left.
                mPreviousLevels.addFirst(mLevelData);
                mLevelData = levelData;
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationPast1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationPast1);
            } else {
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationFuture1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationFuture1);
            }
            setupTitle();
            // Cleared once more right before the add so the container always ends with exactly one
            // child, which the next transition finds with getChildAt(0).
            mContentContainer.removeAllViews();
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            contentView.requestFocus();
            
        } else if (level == LOCALMUSIC_LEVEL_FILES_LIST) {
            // Same rebuild rule as albums, driven by mNeedFolderUpdate.
            if (mNeedFolderUpdate && contentView != null) {
                mNeedFolderUpdate = false;
                contentView = this.getViewByProperties(TAG_ACTIVITY_FILES, LocalFilesActivity.class, true, null);
                levelData.mContentView = contentView;
                mLevelData = levelData;
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationPast1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationFuture1);
            }
            if (contentView == null) {
                contentView = this.getViewByProperties(TAG_ACTIVITY_FILES, LocalFilesActivity.class, true, null);
                levelData.mContentView = contentView;
                mPreviousLevels.addFirst(mLevelData);
                mLevelData = levelData;
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationPast1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationPast1);
            } else {
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationFuture1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationFuture1);
            }
            setupTitle();
            mContentContainer.removeAllViews();
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            contentView.requestFocus();
        } else if (level == LOCALMUSIC_LEVEL_ARTISTS_LIST) {
            // Same rebuild rule as albums, driven by mNeedArtistUpdate.
            if (mNeedArtistUpdate && contentView != null) {
                mNeedArtistUpdate = false;
                contentView = this.getViewByProperties(TAG_ACTIVITY_ARTIST, LocalArtistActivity.class, true, null);
                levelData.mContentView = contentView;
                mLevelData = levelData;
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationPast1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationFuture1);
            }
            if (contentView == null) {
                contentView = this.getViewByProperties(TAG_ACTIVITY_ARTIST, LocalArtistActivity.class, true, null);
                levelData.mContentView = contentView;
                mPreviousLevels.addFirst(mLevelData);
                mLevelData = levelData;
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationPast1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationPast1);
            } else {
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationFuture1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationFuture1);
            }
            setupTitle();
            mContentContainer.removeAllViews();
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            contentView.requestFocus();
            
        } else if (level == LOCALMUSIC_LEVEL_DOWANLOAD_LIST) {
            // Downloads, all songs, recent play and recent add have no update flag; their existing
            // view is reused only when the level is returned to through the back stack, while a
            // new click always starts the activity again.
            if (contentView == null) {
                contentView = this.getViewByProperties(TAG_ACTIVITY_DOWNLOAD, OfflineListActivity.class, true, null);
                levelData.mContentView = contentView;
                mPreviousLevels.addFirst(mLevelData);
                mLevelData = levelData;
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationPast1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationPast1);
            } else {
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationFuture1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationFuture1);
            }
            setupTitle();
            mContentContainer.removeAllViews();
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            contentView.requestFocus();
        } else if (level == LOCALMUSIC_LEVEL_ALLSONGS_LIST) {
            if (contentView == null) {
                contentView = this.getViewByProperties(TAG_ACTIVITY_ALLSONGS, AllSongListActivity.class, true, null);
                levelData.mContentView = contentView;
                mPreviousLevels.addFirst(mLevelData);
                mLevelData = levelData;
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationPast1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationPast1);
            } else {
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationFuture1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationFuture1);
            }
            setupTitle();
            mContentContainer.removeAllViews();
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            contentView.requestFocus();
        } else if (level == LOCALMUSIC_LEVEL_RECENT_PLAY) {
            if (contentView == null) {
                contentView = this
                        .getViewByProperties(TAG_ACTIVITY_RECENTPLAY, LocalRecentPlayActivity.class, true, null);
                levelData.mContentView = contentView;
                mPreviousLevels.addFirst(mLevelData);
                mLevelData = levelData;
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationPast1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationPast1);
            } else {
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationFuture1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationFuture1);
            }
            setupTitle();
            mContentContainer.removeAllViews();
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            contentView.requestFocus();
        } else if (level == LOCALMUSIC_LEVEL_RECENT_ADD) {
            if (contentView == null) {
                contentView = this.getViewByProperties(TAG_ACTIVITY_RECENTADD, LocalRecentAddActivity.class, true, null);
                levelData.mContentView = contentView;
                mPreviousLevels.addFirst(mLevelData);
                mLevelData = levelData;
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationPast1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationPast1);
            } else {
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationFuture1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationFuture1);
            }
            setupTitle();
            mContentContainer.removeAllViews();
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            contentView.requestFocus();
        }
        
        /**
         * 歌手下的歌曲列表
         */
        else if (level == LOCALMUSIC_LEVEL_ARTISTS_SONG_LIST) {
            // The artist name comes from the object built in onMainArtistSongList; the extras are
            // only attached when the view is created, and from_page takes a different value for
            // each of the three song-list callers of LocalSongItemActivity.
            if (contentView == null) {
                Bundle bundle = new Bundle();
                bundle.putString("artist_name", levelData.mBmmf.mArtistName);
                bundle.putString("from_page", "from_artist_page");
                contentView = this.getViewByProperties(TAG_ACTIVITY_ARTISTSONG, LocalSongItemActivity.class, true,
                        bundle);
                levelData.mContentView = contentView;
                mPreviousLevels.addFirst(mLevelData);
                mLevelData = levelData;
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationPast1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationPast1);
            } else {
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationFuture1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationFuture1);
            }
            setupTitle();
            mContentContainer.removeAllViews();
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            contentView.requestFocus();
        }
        
        /**
         * 文件夹下的歌曲列表
         */
        else if (level == LOCALMUSIC_LEVEL_FOLDER_SONGS_LIST) {
            // The folder path comes from mFileExt as set by onMainFolderSongList.
            if (contentView == null) {
                Bundle bundle = new Bundle();
                bundle.putString("folder_name", levelData.mBmmf.mFileExt);
                bundle.putString("from_page", "from_folder_page");
                contentView = this.getViewByProperties(TAG_ACTIVITY_FOLDERSONG, LocalSongItemActivity.class, true,
                        bundle);
                levelData.mContentView = contentView;
                mPreviousLevels.addFirst(mLevelData);
                mLevelData = levelData;
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationPast1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationPast1);
            } else {
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationFuture1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationFuture1);
            }
            setupTitle();
            mContentContainer.removeAllViews();
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            contentView.requestFocus();
        }
        
        /**
         * 专辑下的歌曲列表
         */
        else if (level == LOCALMUSIC_LEVEL_ALBUM_SONGS_LIST) {
            // The album name comes from mAlbumName as set by onMainAlbumSongList.
            if (contentView == null) {
                Bundle bundle = new Bundle();
                bundle.putString("album_name", levelData.mBmmf.mAlbumName);
                bundle.putString("from_page", "from_album_page");
                contentView = this.getViewByProperties(TAG_ACTIVITY_ALBUMSONG, LocalSongItemActivity.class, true,
                        bundle);
                levelData.mContentView = contentView;
                mPreviousLevels.addFirst(mLevelData);
                mLevelData = levelData;
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationPast1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationPast1);
            } else {
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationFuture1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationFuture1);
            }
            setupTitle();
            mContentContainer.removeAllViews();
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            contentView.requestFocus();
        }
        
        /**
         * 播放列表的歌曲列表
         */
        else if (level == LOCALMUSIC_LEVEL_PLAYLIST) {
            // The playlist name and id come from mPath and mId_1 as set by onMainPlaylistItem.
            if (contentView == null) {
                Bundle bundle = new Bundle();
                bundle.putString("playlist_name", levelData.mBmmf.mPath);
                bundle.putLong("playlist_id", levelData.mBmmf.mId_1);
                contentView = this
                        .getViewByProperties(TAG_ACTIVITY_PLAYLIST, LocalPlaylistSongsActivity.class, true, bundle);
                levelData.mContentView = contentView;
                mPreviousLevels.addFirst(mLevelData);
                mLevelData = levelData;
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationPast1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationPast1);
            } else {
                View viewTogone = mContentContainer.getChildAt(0);
                if (viewTogone != null) {
                    startAnimation(viewTogone, mOutAnimationFuture1);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimationFuture1);
            }
            setupTitle();
            mContentContainer.removeAllViews();
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            contentView.requestFocus();
        }
        
    }
    
    /**
     * 销毁当前打开的activity
     * @param level
     */
    private void destoryCurrentActivity(int level) {
        LogUtil.d(TAG, "+++destoryCurrentActivity,level:" + level);
        if (mActivityManager == null) {
            mActivityManager = this.getLocalActivityManager();
        }
        if (level == LOCALMUSIC_LEVEL_ALBUMS_LIST) {
            // 专辑列表
            Activity activity = mActivityManager.getActivity(TAG_ACTIVITY_ALBUM);
            if (activity != null) {
                mActivityManager.destroyActivity(TAG_ACTIVITY_ALBUM, true);
            }
        } else if (level == LOCALMUSIC_LEVEL_FILES_LIST) {
            // 文件夹列表
            Activity activity = mActivityManager.getActivity(TAG_ACTIVITY_FILES);
            if (activity != null) {
                mActivityManager.destroyActivity(TAG_ACTIVITY_FILES, true);
            }
        } else if (level == LOCALMUSIC_LEVEL_ARTISTS_LIST) {
            // 艺术家列表
            Activity activity = mActivityManager.getActivity(TAG_ACTIVITY_ARTIST);
            if (activity != null) {
                mActivityManager.destroyActivity(TAG_ACTIVITY_ARTIST, true);
            }
        } else if (level == LOCALMUSIC_LEVEL_DOWANLOAD_LIST) {
            // 下载列表
            Activity activity = mActivityManager.getActivity(TAG_ACTIVITY_DOWNLOAD);
            if (activity != null) {
                mActivityManager.destroyActivity(TAG_ACTIVITY_DOWNLOAD, true);
            }
        } else if (level == LOCALMUSIC_LEVEL_ALLSONGS_LIST) {
            // 所有歌曲列表
            Activity activity = mActivityManager.getActivity(TAG_ACTIVITY_ALLSONGS);
            if (activity != null) {
                mActivityManager.destroyActivity(TAG_ACTIVITY_ALLSONGS, true);
            }
        } else if (level == LOCALMUSIC_LEVEL_RECENT_PLAY) {
            // 最近播放列表
            Activity activity = mActivityManager.getActivity(TAG_ACTIVITY_RECENTPLAY);
            if (activity != null) {
                mActivityManager.destroyActivity(TAG_ACTIVITY_RECENTPLAY, true);
            }
        } else if (level == LOCALMUSIC_LEVEL_RECENT_ADD) {
            // 最近添加列表
            Activity activity = mActivityManager.getActivity(TAG_ACTIVITY_RECENTADD);
            if (activity != null) {
                mActivityManager.destroyActivity(TAG_ACTIVITY_RECENTADD, true);
            }
        } else if (level == LOCALMUSIC_LEVEL_PLAYLIST) {
            Activity activity = mActivityManager.getActivity(TAG_ACTIVITY_PLAYLIST);
            if (activity != null) {
                mActivityManager.destroyActivity(TAG_ACTIVITY_PLAYLIST, true);
            }
        } else if (level == LOCALMUSIC_LEVEL_ALBUM_SONGS_LIST) {
            Activity activity = mActivityManager.getActivity(TAG_ACTIVITY_ALBUMSONG);
            if (activity != null) {
                mActivityManager.destroyActivity(TAG_ACTIVITY_ALBUMSONG, true);
            }
        } else if (level == LOCALMUSIC_LEVEL_ARTISTS_SONG_LIST) {
            Activity activity = mActivityManager.getActivity(TAG_ACTIVITY_ARTISTSONG);
            if (activity != null) {
                mActivityManager.destroyActivity(TAG_ACTIVITY_ARTISTSONG, true);
            }
        } else if (level == LOCALMUSIC_LEVEL_FOLDER_SONGS_LIST) {
            Activity activity = mActivityManager.getActivity(TAG_ACTIVITY_FOLDERSONG);
            if (activity != null) {
                mActivityManager.destroyActivity(TAG_ACTIVITY_FOLDERSONG, true);
            }
        }
    }
    
    /**
     * Starts the embedded activity under aId with FLAG_ACTIVITY_CLEAR_TOP when aIsOnTopView is
     * true, or FLAG_ACTIVITY_NEW_TASK otherwise, attaching aBundle as extras when given, and
     * returns the decor view of its window for mContentContainer. Every caller in this class
     * passes true.
     */
    private View getViewByProperties(String aId, Class<?> aClass, boolean aIsOnTopView, Bundle aBundle) {
        int flag;
        if (aIsOnTopView) {
            flag = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        } else {
            flag = Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        Intent intent = new Intent(this, aClass);
        intent.addFlags(flag);
        if (aBundle != null) {
            intent.putExtras(aBundle);
        }
        if (mActivityManager == null) {
            mActivityManager = this.getLocalActivityManager();
        }
        return mActivityManager.startActivity(aId, intent).getDecorView();
    }
    
    /**
     * Skips null views or animations; with animations disabled the view still appears, just
     * without a transition or listener callbacks.
     */
    private void startAnimation(View viewTogone, Animation animation) {
        if (animation == null || viewTogone == null) {
            return;
        }
        if (USE_ANIMAION) {
            viewTogone.startAnimation(animation);
        }
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
        LogUtil.d(TAG, "+++onAnimationStart");
        LogUtil.d(TAG, "+++onAnimationStart,animation is mInAnimationFuture1:" + (animation == mInAnimationFuture1));
        LogUtil.d(TAG, "+++onAnimationStart,animation is mInAnimationPast1:" + (animation == mInAnimationPast1));
        LogUtil.d(TAG, "+++onAnimationStart,animation is mOutAnimationPast1:" + (animation == mOutAnimationPast1));
        LogUtil.d(TAG, "+++onAnimationStart,animation is mOutAnimationFuture1:" + (animation == mOutAnimationFuture1));
        mIsInAnimation = true;
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        
        if (animation != null) {
            LogUtil.d(TAG, "+++onAnimationEnd,animation is mInAnimationFuture1:" + (animation == mInAnimationFuture1));
            LogUtil.d(TAG, "+++onAnimationEnd,animation is mInAnimationPast1:" + (animation == mInAnimationPast1));
            LogUtil.d(TAG, "+++onAnimationEnd,animation is mOutAnimationPast1:" + (animation == mOutAnimationPast1));
            LogUtil.d(TAG, "+++onAnimationEnd,animation is mOutAnimationFuture1:"
                    + (animation == mOutAnimationFuture1));
            if (animation == mInAnimationFuture1 || animation == mInAnimationPast1) {
                mIsInAnimation = false;
            }
            LogUtil.d(TAG, "+++onAnimationEnd,mPreviousLevel:" + mPreviousLevel + ",mIsInAnimation:" + mIsInAnimation);
            // Home has no embedded activity, so level 0 is excluded along with the idle value -1.
            if (mPreviousLevel >= 0 && mPreviousLevel != LOCALMUSIC_LEVEL_HOMEPAGE && animation == mInAnimationFuture1) {
                destoryCurrentActivity(mPreviousLevel);
                mPreviousLevel = -1;
            }
        }
    }
    
    @Override
    public void DownloadProgressChanged(int downloadId) {
        LogUtil.d(TAG, "+++DownloadProgressChanged,downloadId:" + downloadId);
    }
    
    @Override
    public void DownloadDataChanged() {
        LogUtil.d(TAG, "+++DownloadDataChanged,");
    }
    
    /**
     * Parent-delegating helpers: they act only when this group is hosted inside MainActivity and
     * do nothing otherwise.
     */
    void quitDialog() {
        Activity parent = getParent();
        if (parent != null && parent instanceof MainActivity) {
            ((MainActivity) parent).showQuitDialog();
        }
    }
    
    void gotoOnlineMusic() {
        Log.d(TAG, "+++gotoOnlineMusic,11111");
        Activity parent = getParent();
        if (parent != null && parent instanceof MainActivity) {
            Log.d(TAG, "+++gotoOnlineMusic,2222");
            ((MainActivity) parent).gotoOnlineMusic();
        }
    }
    
    void quitApp() {
        Activity parent = getParent();
        if (parent != null && parent instanceof MainActivity) {
            ((MainActivity) parent).quitApp();
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return ret;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mIsInAnimation) {
                return ret;
            }
            // Storage is checked first, so back asks to quit even while a level sits behind the
            // storage message.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                quitDialog();
            } else if (mContentContainer != null && mContentContainer.getVisibility() == View.GONE) {
                quitDialog();
            } else if (mLevelData != null && mLevelData.mContentView != null) {
                ret = mLevelData.mContentView.dispatchKeyEvent(event);
            } else {
                ret = gotoPreviouLevel();
            }
            
            return ret;
        }
        ret = super.dispatchKeyEvent(event);
        return ret;
    }
    
    /**
     * true shows the sync message in place of the content with the title bar visible; false
     * restores the content and hides the title bar. In this class it is only called with false,
     * from checkSDcardStatus.
     */
    private void showLoadingView(boolean isShowLoading) {
        if (isShowLoading) // 加载时
        {
            mNoSdcardView.setText("请稍等,正在同步本地数据");
            mContentContainer.setVisibility(View.GONE);
            mNoSdcardView.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            
        } else {
            mNoSdcardView.setText("");
            mContentContainer.setVisibility(View.VISIBLE);
            mNoSdcardView.setVisibility(View.GONE);
            mTitle.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Called after every level change; the body is empty, so the title bar is not changed per
     * level.
     */
    private void setupTitle() {
    }
    
    @Override
    public void deletePlaylist(String name, long id) {
        mPlaylistId = id;
        if (mDeleteDialog == null) {
            mDeleteDialog = DialogUtils.getMessageDialog(mContext, mRes.getString(R.string.delete_playlist_title),
                    mRes.getString(R.string.delete_playlist_content), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mDeleteDialog != null) {
                                mDeleteDialog.dismiss();
                            }
                            mLocalController.deletePlaylist(mPlaylistId);
                            // 同时 更新列表
                            if (mLevelData.mLevel == LOCALMUSIC_LEVEL_HOMEPAGE) {
                                ((LocalMainView) mLevelData.mContentView).deletePlayList(mPlaylistId);
                            } else if (mLevelData.mLevel == LOCALMUSIC_LEVEL_PLAYLIST) {
                                gotoPreviouLevel();
                            }
                        }
                        
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mDeleteDialog != null) {
                                mDeleteDialog.dismiss();
                            }
                        }
                    });
        }
        mDeleteDialog.show();
        
        mPendingLevelData = new LevelData(LOCALMUSIC_LEVEL_ALBUM_SONG_LIST, null, null);
        changeTolevel(mPendingLevelData);
        
    }
    
    @Override
    public void playPlaylist(String name, long id) {
        Cursor c = getTracksCursor(id);
        if (c == null || c.getCount() == 0) {
            if (c != null) c.close();
            ToastUtils.showLongToast(mContext, "当前列表为空");
            return;
        }
        long[] list = getSongListForCursor(c, name);
        c.close();
        if (list != null && list.length != 0) {
            Intent intent = new Intent("com.ixderex.mp3.check_player");
            sendBroadcast(intent);
            MusicUtils.playAllLocal(mContext, list, 0, false);
        } else {
            ToastUtils.showShortToast(mContext, "播放列表为空");
        }
    }
    
    /**
     * Queries the playlist's tracks with these columns, passing null as the first argument to
     * getPlaylistTracksCursor.
     */
    private Cursor getTracksCursor(long id) {
        mCursorCols = new String[] { "_id", "title", "artist", "data_from", "is_played", "play_order", "music_id" };
        return mLocalController.getPlaylistTracksCursor(null, mCursorCols, id);
    }
    
    /**
     * Reused on every call: cleared and refilled by getSongListForCursor, then handed to
     * MusicUtils.setPlayingListAdapter as the playing list.
     */
    private ArrayList<BaiduMp3MusicFile> mBmmfList = new ArrayList<BaiduMp3MusicFile>();
    
    /**
     * Reads music_id, title and artist from each row from the first onward; rows with a negative
     * music_id are left out of both the id array and the playing-list entries, keeping the two
     * aligned. Example: ids 5, -1 and 9 give [5, 9] and two entries. Returns null if a column is
     * missing, and the empty array for a null or empty cursor; the cursor ends past its last row.
     */
    public long[] getSongListForCursor(Cursor cursor, String name) {
        if (cursor == null || cursor.getCount() == 0) {
            return sEmptyList;
        }
        int len = cursor.getCount();
        long[] list = new long[len];
        ArrayList<Long> tempList = new ArrayList<Long>();
        cursor.moveToFirst();
        int colidx = -1;
        int trackTitleIdx = -1;
        int idx = -1;
        try {
            colidx = cursor.getColumnIndexOrThrow("music_id");
            trackTitleIdx = cursor.getColumnIndexOrThrow("title");
            idx = cursor.getColumnIndexOrThrow("artist");
            
        } catch (IllegalArgumentException ex) {
            return null;
        }
        mBmmfList.clear();
        for (int i = 0; i < len; i++) {
            list[i] = cursor.getLong(colidx);
            BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
            // Each entry is tagged data type 0 and keyed by its music_id.
            bmmf.mDataType = 0;
            bmmf.mIdInMusicInfo = list[i];
            bmmf.mArtistName = cursor.getString(idx);
            bmmf.mTrackName = cursor.getString(trackTitleIdx);
            if (list[i] >= 0) {
                mBmmfList.add(bmmf);
                tempList.add(Long.valueOf(list[i]));
            }
            cursor.moveToNext();
        }
        // Runs even when every row was dropped, in which case an empty list is registered under
        // the given name.
        MusicUtils.setPlayingListAdapter(mContext, mBmmfList, name, 0);
        // 将ArrayList<Long>转换成long[]
        long[] l = new long[tempList.size()];
        // Copies the kept ids out of the boxed list into an array of exactly their count.
        for (int i = 0, len1 = l.length; i < len1; i++) {
            l[i] = tempList.get(i).longValue();
        }
        
        return l;
    }
    
    /**
     * Playlist targeted by the rename or delete dialog; both dialogs are created once and read
     * this field when clicked.
     */
    long mPlaylistId;
    EditText mPlaylistName2;
    
    /**
     * Name the rename dialog was opened with; saving the same name just closes the dialog.
     */
    String mPlsylistName = "";
    
    /**
     * Warns only when the text length is exactly 40 characters and skips blank text; this watcher
     * does not shorten the input itself.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString();
            if (str.trim().length() == 0) {
                return;
            }
            if (str.length() == 40) {
                MusicUtils.showToast(mContext, "列表最多输入40个字符.");
            }
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            
        }
    };
    
    /**
     * Rejects an empty name, closes without change when the name is unchanged, and rejects a name
     * idForplaylist finds (id 0 or more) while keeping the dialog open. Otherwise it updates the
     * name column of the playlist row whose _id is mPlaylistId. Afterwards the home list renames
     * the row in place, or at the playlist level an ACTION_RENAME broadcast carries the new name
     * in ACTION_NEWNAME.
     */
    private View.OnClickListener mSaveClicked2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            String name = mPlaylistName2.getText().toString();
            if (StringUtils.isEmpty(name)) {
                MusicUtils.showToast(mContext, mRes.getString(R.string.playlist_null));
                return;
            }
            if (name.equals(mPlsylistName)) {
                if (mRenameDialog != null) {
                    mRenameDialog.dismiss();
                }
                return;
            }
            ContentResolver resolver = LocalMainActivity.this.getContentResolver();
            int id = mLocalController.idForplaylist(name);
            if (id >= 0) {
                MusicUtils.showToast(mContext, mRes.getString(R.string.playlist_exist));
                return;
            } else {
                ContentValues values = new ContentValues(1);
                values.put("name", name);
                resolver.update(TingMp3DB.PlaylistColumns.getContentUri(), values, "_id=?",
                        new String[] { Long.valueOf(mPlaylistId).toString(), });
            }
            if (mRenameDialog != null) {
                mRenameDialog.dismiss();
            }
            if (mLevelData.mLevel == LOCALMUSIC_LEVEL_HOMEPAGE) {
                ((LocalMainView) mLevelData.mContentView).renamePlayList(mPlaylistId, name);
            } else if (mLevelData.mLevel == LOCALMUSIC_LEVEL_PLAYLIST) {
                Intent i = new Intent(ACTION_RENAME);
                i.putExtra(ACTION_NEWNAME, name);
                LocalMainActivity.this.sendBroadcast(i);
            }
        }
    };
    
    private View.OnClickListener mCancelClicked2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mRenameDialog != null) {
                mRenameDialog.dismiss();
            }
            
        }
    };
    
    @Override
    public void renamePlaylist(String name, long id) {
        LogUtil.d(TAG, "+++renamePlaylist");
        mPlsylistName = name;
        if (mRenameDialog == null) {
            LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.layout_rename_playlist, null);
            mPlaylistName2 = (EditText) layout.findViewById(R.id.rename_playlist);
            mPlaylistName2.addTextChangedListener(mTextWatcher);
            mConfirmBtn2 = (TextView) layout.findViewById(R.id.rename_create);
            mConfirmBtn2.setOnClickListener(mSaveClicked2);
            TextView cancelBtn2 = (TextView) layout.findViewById(R.id.rename_cancel);
            cancelBtn2.setOnClickListener(mCancelClicked2);
            mRenameDialog = DialogUtils.createDialog(mContext);
            mRenameDialog.setContentView(layout);
        }
        mPlaylistId = id;
        mPlaylistName2.setText(name);
        mPlaylistName2.setSelection(name.length());
        mRenameDialog.show();
        
    }
    
    @Override
    public void onMainPlaylistCreate() {
        LogUtil.d(TAG, "+++onMainPlaylistCreate");
        mLocalController.onMainPlaylistCreate(1);
    }
    
    /**
     * Current night-mode state, read in onCreate and updated by mPreferenceListener.
     */
    private boolean mNightMode = false;
    
    /**
     * 夜间模式
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            if (!StringUtils.isEmpty(key) && key.equals("night_mode")) {
                mNightMode = preferences.getBoolean(key, false);
                if (mLevelData != null && mLevelData.mContentView != null
                        && (mLevelData.mContentView instanceof LocalMainView)) {
                    if (((LocalMainView) (mLevelData.mContentView)).isInNightMode() != mNightMode) {
                        ((LocalMainView) (mLevelData.mContentView)).switchNightMode(mNightMode);
                    }
                }
                // The home view can sit on the back stack under a child level, so it must be
                // switched too or it would show the old mode when returned to.
                if (mPreviousLevels != null && mPreviousLevels.size() > 0) {
                    int size = mPreviousLevels.size();
                    for (int i = 0; i < size; i++) {
                        LevelData levelData = mPreviousLevels.get(i);
                        View contentView = levelData.mContentView;
                        if (contentView instanceof LocalMainView) {
                            if (((LocalMainView) contentView).isInNightMode() != mNightMode) {
                                ((LocalMainView) contentView).switchNightMode(mNightMode);
                            }
                        }
                    }
                }
                changeNightModeColor(mNightMode);
            } else if (!StringUtils.isEmpty(key)
                    && (key.equals("music_size_filter") || key.equals("music_directory_filter"))) {
                mNeedRrefreshLocallist = true;
            }
            
        }
    };
    
    /**
     * Only mNoSdcardView is recolored here; the home view changes its own colors through
     * switchNightMode.
     */
    private void changeNightModeColor(boolean isNightMode) {
        Resources res = mContext.getResources();
        int color = isNightMode ? res.getColor(R.color.night_mode_color_window_bg) : res
                .getColor(R.color.color_window_bg);
        mNoSdcardView.setBackgroundColor(color);
       
    }
    
}
