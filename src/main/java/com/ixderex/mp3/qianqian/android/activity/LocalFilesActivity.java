/*
 * Shows songs stored on external storage grouped by folder, as a list screen hosted inside
 * LocalMainActivity. getFilesCursor builds a query on save_path for the current directory and runs
 * it asynchronously. The adapter's QueryHandler passes the result through mergedCursor, which
 * turns folder song counts into synthetic folder rows with ids below -1. On page 0 only those rows
 * are shown; on page 1 they precede the folder's songs. init then installs the cursor and
 * refreshes the empty views, title and count footer. Scan broadcasts, storage unmount, provider
 * changes and filter preference changes all lead back to clearing mCacheDirs and re-querying, and
 * each row carries a pop-out menu keyed by mShowMenuId.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.DialogUtils;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * List screen for one folder level. It binds to the playback service as its ServiceConnection,
 * hides an open row menu when scrolling starts, and handles the title-bar back button through
 * onClick.
 */
public class LocalFilesActivity
    extends ListActivity
    implements View.OnCreateContextMenuListener, ServiceConnection, AbsListView.OnScrollListener, View.OnClickListener {

    private MyLogger mLogger = MyLogger.getLogger("LocalFilesActivity");

    /**
     * Messages posted to mHandler so that broadcast callbacks change views through the handler
     * rather than directly; the values are only compared in handleMessage.
     */
    private static final int MSG_UPDATE_VIEW_SCAN_START = 1;
    private static final int MSG_UPDATE_VIEW_SCAN_FINISH = 2;
    private static final int MSG_UPDATE_VIEW_MEDIA_UNMOUNT = 3;

    /**
     * Context of the hosting LocalMainActivity, not this activity; onCreate also casts it to
     * LocalMainActivity, and it supplies the resources and dialogs used here.
     */
    Context mContext;
    private FilesListAdapter mAdapter;

    private int mSelectedPosition;

    /**
     * Set by onRetainNonConfigurationInstance; while true, onDestroy leaves the adapter's cursor
     * in place because another instance now owns the adapter.
     */
    private boolean mAdapterSent;

    /**
     * Token from MusicUtils.bindToService, handed back in onDestroy to unbind.
     */
    private MusicUtils.ServiceToken mToken;

    private RelativeLayout mScanEmptyView;

    private TextView mEmptyTextView;

    private View mTitleBar;

    private ImageButton mBackButton;

    ViewGroup mLayoutFrame;

    private View mFootView;

    private TextView mBottomBar;

    /**
     * Folder whose songs are queried; equals ROOT_DIR at the top level and a folder path after a
     * folder row is opened.
     */
    private String mDirectory;

    /**
     * Cursor currently shown. FilesListAdapter.changeCursor writes this field, so it follows
     * whatever the adapter holds; onDestroy closes it.
     */
    private Cursor mFilesCursor;

    /**
     * Page state shared by every instance because it is static: 0 lists folders, 1 lists one
     * folder's songs, and -1 is set when back is pressed at the root. onCreate resets it to 0.
     */
    private static int mCurrentPage = 0;

    private long mSelectedId;

    TextView mTitleView;

    private ListView mList;

    LocalMainActivity mLocalMusicActivity;

    private PreferencesController mSp;

    /**
     * Shared zero-length result returned whenever a cursor yields no song ids, so callers can read
     * length without allocating.
     */
    private static final long[] sEmptyList = new long[0];

    /**
     * Id of an "up" row. Folder rows built by mergedCursor take ids -2, -3 and so on, and song
     * rows keep their provider ids, which getSongListForCursor treats as 0 or above.
     */
    private static final long TOP_DIRECTORY_ID = -1;

    /**
     * Playback service proxy; null until onServiceConnected and again after onDestroy, so every
     * getter below checks it first.
     */
    IMusicPlayService mService = null;

    private Button mOnlineButton;

    /**
     * True between onResume and onPause; the preference listener reads it to decide between
     * reloading now and deferring.
     */
    private boolean mIsActivityForeground = false;

    /**
     * Deferred reload request, set when filter preferences change in the background and consumed
     * by onResume through reloadData.
     */
    private boolean mNeedReloadData = false;

    /**
     * Set after a folder deletion succeeds; returnToParentDir then clears the folder-count cache
     * so the parent level is rebuilt with new counts.
     */
    private boolean mDeleteNeedReloadData = false;

    /**
     * Receiver that only logs the action it receives.
     */
    private BroadcastReceiver mScanListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            mLogger.d("+++mScanListener,action:" + action);
        }
    };

    /**
     * Applies scan and unmount events to the views. Scan start hides the list and empty text and
     * shows the scanning view; scan finish drops the cached folder counts and re-queries; unmount
     * calls init(null), which shows the storage error text.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_VIEW_SCAN_START:
                    mEmptyTextView.setVisibility(View.GONE);
                    mList.setVisibility(View.GONE);
                    mScanEmptyView.setVisibility(View.VISIBLE);
                    break;
                case MSG_UPDATE_VIEW_SCAN_FINISH:
                    // Clearing is needed because mergedCursor recomputes folder counts only when
                    // mCacheDirs is empty; without it newly scanned folders keep stale counts.
                    if ( mCacheDirs != null ) {
                        mCacheDirs.clear();
                    }
                    getFilesCursor( mAdapter.getQueryHandler(), null, true);
                    mScanEmptyView.setVisibility(View.GONE);
                    break;
                case MSG_UPDATE_VIEW_MEDIA_UNMOUNT:
                    init(null);
                    break;
                default:
                    break;
            }
        }
    };

    private boolean mNightMode = false;

    /**
     * Size and folder filters change the clause that TingMp3DB.filterSizeAndDirs returns, so the
     * list must be re-queried: now when in the foreground, otherwise on the next onResume. A
     * night_mode change stores the new value before restyling, because switchNightMode reads the
     * field.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                    if (!StringUtils.isEmpty(key) && (key.equals("music_size_filter") ||
                            key.equals("music_directory_filter"))) {

                        if (LocalFilesActivity.this.mIsActivityForeground) {
                            reloadData();
                        } else {
                            LocalFilesActivity.this.mNeedReloadData = true;
                        }
                    } else if (!StringUtils.isEmpty(key) && key.equals("night_mode")) {
                        mNightMode = sharedPreferences.getBoolean(key, false);
                        switchNightMode(mNightMode);
                    }
                }

            };

    /**
     * Turns the scan start and finish broadcasts into handler messages through updateViewScanning.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("LocalTracksActivity", "action = " + action);
            if ("com.ixderex.mp3.android.ACTION_SCAN_START".equals(action)) {
                updateViewScanning(true);
            } else if ("com.ixderex.mp3.android.ACTION_SCAN_FINISH".equals(action)) {
                updateViewScanning(false);
            }
        }
    };
    /**
     * Created lazily by registMediaUnmountReceiver; null means not registered, which lets register
     * and unregister each run at most once.
     */
    private BroadcastReceiver mUnmountReceiver = null;
    /**
     * Reloads on any change under the music-info content URI, including deletions made from this
     * screen. Its Handler belongs to the thread that constructs the activity, so onChange runs
     * there.
     */
    private ContentObserver mProviderStatusObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {

            mLogger.d("+++onChange,mProviderStatusObserver Change:" + selfChange);
            reloadData();
        }

    };

    /**
     * Order matters here: window features are requested before setContentView, the views are found
     * before the adapter triggers init, and the receivers are registered last and unregistered in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        PreferencesController pc = PreferencesController.getPreferences(this);
        pc.addListener(mPreferenceListener);

        // Rows whose path equals this folder get no filter action in bindView. ROOT_DIR is a field
        // initializer, so it is already set when this line runs.
        mDefaultFolder = ROOT_DIR + "/Baidu_music/download";

        mNightMode = pc.getNightMode();

        // Allow the user to browse local files
        if (icicle != null) {
            // Saved state takes precedence over the intent extra, so a recreated activity reopens
            // the same folder; an empty result falls back to ROOT_DIR below.
            mDirectory = icicle.getString("directory");
        } else {
            mDirectory = getIntent().getStringExtra("directory");
        }
        mSp = PreferencesController.getPreferences(this);

        // The hosting context must be a LocalMainActivity; the cast throws ClassCastException
        // otherwise.
        mContext = LocalMainActivity.getLocalMusicContext();
        mLocalMusicActivity = (LocalMainActivity) mContext;

        if (StringUtils.isEmpty(mDirectory)) {
            mDirectory = ROOT_DIR;
        }

        mLogger.d("+++localfileeActivity,mDirectory:" + mDirectory);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Binding is asynchronous: mService stays null until onServiceConnected, so rows bound
        // before then show no play indicator.
        mToken = MusicUtils.bindToService(mLocalMusicActivity, this);

        setContentView(R.layout.local_files);

        mTitleBar = findViewById(R.id.title_bar);
        mTitleView = (TextView) findViewById(R.id.title_bar_title);

        mFootView = LayoutInflater.from(this).inflate(R.layout.local_bottom_bar, null);
        mBottomBar = (TextView) mFootView.findViewById(R.id.bottom_bar_title);

        mEmptyTextView = (TextView) findViewById(R.id.local_files_empty_text);
        mEmptyTextView.setText("本地歌曲为空");

        mScanEmptyView = (RelativeLayout) findViewById(R.id.local_scan_empty);

        setupViews();

        mList = getListView();
        mList.setOnCreateContextMenuListener(this);
        mList.setTextFilterEnabled(false);
        mList.setFastScrollEnabled(false);
        mList.setCacheColorHint(0);
        // The footer carries the count text and is not selectable; onFileIconClick relies on
        // positions past the adapter's rows being this footer.
        mList.addFooterView(mFootView, null, false);
        mList.setFooterDividersEnabled(true);
        mList.setOnScrollListener(this);

        // A fresh instance starts on the folder page with no remembered scroll positions.
        mCurrentPage = 0;
        mLocalController = new LocalController(LocalMainActivity.getLocalMusicContext());

        mPreviousPoss.clear();
        mLastListPosCourse = -1;
        mLastListPosFine = -1;

        // The adapter gets empty from and to arrays because bindView fills every view itself. The
        // cursor starts null and the async query fills it through QueryHandler.onQueryComplete and
        // init.
        if (mAdapter == null) {
            mAdapter =
                    new FilesListAdapter(getApplication(), this,
                            mNightMode ? R.layout.night_mode_local_list_item_5 : R.layout.local_list_item_5,
                            mFilesCursor,
                            new String[]{},
                            new int[]{});
            setListAdapter(mAdapter);
            getFilesCursor(mAdapter.getQueryHandler(), null, true);
        } else {
            // A reused adapter is pointed at this instance, and its existing cursor is displayed
            // at once without a new query.
            mAdapter.setActivity(this);
            setListAdapter(mAdapter);
            mFilesCursor = mAdapter.getCursor();
            if (mFilesCursor != null) {
                init(mFilesCursor);
            } else {
                getFilesCursor(mAdapter.getQueryHandler(), null, true);
            }
        }

        registScanReceiver();
        registMediaUnmountReceiver();
        registerProviderObserver();

        mLayoutFrame = (ViewGroup) findViewById(R.id.list_frame);


        // Night styling is applied after mLayoutFrame is found; the same styling code also appears
        // in switchNightMode.
        if (mNightMode) {
            int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
            mLayoutFrame.setBackgroundColor(color);

            mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
            color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
            mTitleView.setTextColor(color);
            mList.setDivider(mContext.getResources().getDrawable(R.drawable.night_mode_line_list_cross));
            mFootView.findViewById(R.id.bottom_bar_line).setBackgroundResource(R.drawable.night_mode_line_list_cross);
        }
    }

    /**
     * Restyles the frame, title bar, list divider and footer line from the mNightMode field, which
     * the preference listener sets just before calling. The row layout is fixed when an adapter is
     * built, so a new adapter with the matching row layout replaces the old one, but only when the
     * cursor has rows.
     */
    public void switchNightMode(boolean isNightMode) {
        int color = 0;
        if (mNightMode) {
            color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
            mLayoutFrame.setBackgroundColor(color);

            mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
            color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
            mTitleView.setTextColor(color);
            mList.setDivider(mContext.getResources().getDrawable(R.drawable.night_mode_line_list_cross));
            mFootView.findViewById(R.id.bottom_bar_line).setBackgroundResource(R.drawable.night_mode_line_list_cross);
        } else {
            color = mContext.getResources().getColor(R.color.color_window_bg);
            mLayoutFrame.setBackgroundColor(color);

            mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
            mTitleView.setTextColor(Color.WHITE);
            mList.setDivider(mContext.getResources().getDrawable(R.drawable.line_list_cross));
            mFootView.findViewById(R.id.bottom_bar_line).setBackgroundResource(R.drawable.line_list_cross);
        }

        if (mFilesCursor != null && mFilesCursor.getCount() > 0) {
            mAdapter = new FilesListAdapter(
                    getApplication(), this, mNightMode ? R.layout.night_mode_local_list_item_5 : R.layout.local_list_item_5,
                    mFilesCursor, new String[]{}, new int[]{});
            setListAdapter(mAdapter);
        }
    }

    /**
     * Clears the deferred flag and the folder-count cache, then starts an async query for the
     * current directory. Does nothing once onDestroy has set mAdapter to null.
     */
    private void reloadData() {
        mNeedReloadData = false;
        if (mAdapter != null) {
            if ( mCacheDirs != null ) {
                mCacheDirs.clear();
            }
            getFilesCursor(mAdapter.getQueryHandler(), null, true);
        }
    }

    /**
     * Posts a message instead of touching views, because the receiver may run while the views are
     * being changed elsewhere.
     */
    private void updateViewScanning(boolean scanning) {
        if (scanning) {
            mHandler.sendEmptyMessage(MSG_UPDATE_VIEW_SCAN_START);
        } else {
            mHandler.sendEmptyMessage(MSG_UPDATE_VIEW_SCAN_FINISH);
        }
    }

    private void registScanReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixderex.mp3.android.ACTION_SCAN_START");
        filter.addAction("com.ixderex.mp3.android.ACTION_SCAN_FINISH");
        // With a data scheme in the filter, only intents carrying file data match, so the scan
        // broadcasts must include a file URI to reach this receiver.
        filter.addDataScheme("file");
        registerReceiver(mScanReceiver, filter);
    }

    private void unRegistScanReceiver() {
        unregisterReceiver(mScanReceiver);
    }

    /**
     * Registers once. On an unmount broadcast it acts only if external storage is no longer
     * mounted: it hides the delete dialog but keeps it for reuse, then posts the unmount message.
     */
    public void registMediaUnmountReceiver() {
        if (mUnmountReceiver == null) {
            mUnmountReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            dismissDeleteDialog(false);

                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(MSG_UPDATE_VIEW_MEDIA_UNMOUNT);
                            }
                        }
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            iFilter.addDataScheme("file");
            registerReceiver(mUnmountReceiver, iFilter);
        }
    }
    private void unRegistMediaUnmountReceiver() {
        if (mUnmountReceiver != null) {
            unregisterReceiver(mUnmountReceiver);
            mUnmountReceiver = null;
        }
    }
    private void registerProviderObserver() {

        // Passing true also reports changes on descendant URIs.
        getContentResolver().registerContentObserver(TingMp3DB.MusicInfoColumns.getContentUri(), true, mProviderStatusObserver);
    }

    private void unregisterProviderObserver() {

        getContentResolver().unregisterContentObserver(mProviderStatusObserver);
    }

    /**
     * Any state other than idle closes an open row menu, since the row that owns it may scroll off
     * screen.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mLogger.d("++onScrollStateChanged,state:" + scrollState);
        if (scrollState != SCROLL_STATE_IDLE) {
            mLogger.d("++onScrollStateChanged,not show menu:");
            if (mAdapter != null && mAdapter.isMenuShow()) {
                mAdapter.hideMenu();
            }
        }
    }

    /**
     * Registers the play-state receiver that onPause removes, marks the screen foreground, and
     * either reloads (after a deferred preference change or an update requested by
     * LocalMainActivity) or redraws rows so play indicators match the service.
     */
    @Override
    public void onResume() {

        super.onResume();

        IntentFilter f = new IntentFilter();
        f.addAction("com.ixderex.mp3.playing_state_changed");
        f.addAction("com.ixderex.mp3.playinfo_changed");

        // The filter is passed as a copy of f, which holds both play-state actions.
        registerReceiver(mStatusListener, new IntentFilter(f));

        mIsActivityForeground = true;

        mLogger.d("++onResume(),enter");

        if (mNeedReloadData || LocalMainActivity.mNeedFolderUpdate) {//外部和设置修改通知更新
            LocalMainActivity.mNeedFolderUpdate = false;
            reloadData();
            // Runs before the async query returns, so it counts from the old cursor; init calls
            // setUpBottomBar again with the real row count.
            setUpBottomBar(0);
        } else if (mFilesCursor != null) {
            getListView().invalidateViews();
        }

        if (mAdapter != null) {
            if (mAdapter.isMenuShow()) {
                mAdapter.hideMenu();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mIsActivityForeground = false;

        unregisterReceiver(mStatusListener);

        mLogger.d("++onPause(),enter");
    }

    @Override
    public void onSaveInstanceState(Bundle outcicle) {

        // Only the directory is saved; the page and scroll history are not kept in the bundle.
        outcicle.putString("directory", mDirectory);
        super.onSaveInstanceState(outcicle);
    }

    public void setupViews() {

        setUpBottomBar(0);
    }

    /**
     * Builds the footer text. Folder rows are the mDirMap keys below -1, and song rows are the
     * cursor rows minus mDirMap.size(). On page 0 at ROOT_DIR only the folder count is shown. On
     * page 1, or at the root on any other page, the count argument is shown, which init passes as
     * the full row count. Elsewhere, for example with 7 rows of which 2 are folders, the text has
     * 2 folders and 5 songs joined by a comma.
     */
    private void setUpBottomBar(int count) {

        if (mBottomBar != null) {
            StringBuilder sb = new StringBuilder();

            int dirCount = 0;
            if (mDirMap != null && !mDirMap.isEmpty()) {
                for (int id : mDirMap.keySet()) {
                    if (id < TOP_DIRECTORY_ID) {
                        dirCount++;
                    }
                }
            }

            int fileCount = 0;
            // shoud minis the dir count, we have find dir->makeDir-> return cursor
            if (mFilesCursor != null && mFilesCursor.getCount() != 0) {
                fileCount = mFilesCursor.getCount() - mDirMap.size();

            }
            Log.d("LocalFilesActivity", "++setUpBottomBar:fileCount:" + fileCount + ",dirCount:" + dirCount);

            if (mCurrentPage == 0 && mDirectory.equals(ROOT_DIR)) {
                sb.append(dirCount).append("个文件夹");
            } else if (mCurrentPage == 1 || mDirectory.equals(ROOT_DIR)) {
                sb.append(count).append("首歌曲");
            } else {
                if (fileCount > 0 && dirCount > 0) {
                    sb.append(dirCount).append("个文件夹");
                    sb.append(",").append(fileCount).append("首歌曲");
                } else if (fileCount > 0) {
                    sb.append(fileCount).append("首歌曲");
                } else if (dirCount > 0) {
                    sb.append(dirCount).append("个文件夹");
                }
            }

            mBottomBar.setText(sb.toString());
        }
    }

    /**
     * Sets the fixed title and wires the back button to onClick; init calls it on every result, so
     * the listener is set again each time.
     */
    private void setUpTitle() {
        mTitleView.setText("按文件夹浏览");
        mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
        mBackButton.setOnClickListener(this);
    }

    /**
     * Redraws rows when playback state or track info changes so the playing and paused icons
     * follow the service; it does nothing while no cursor is shown.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((action.equals("com.ixderex.mp3.playing_state_changed") || action.equals("com.ixderex.mp3.playinfo_changed"))
                    && mFilesCursor != null) {
                getListView().invalidateViews();
            }
        }
    };

    private void setPlayingState() {

    }

    /**
     * Returns -1 when the service is unbound or the remote call fails; bindView only marks ids
     * above 0, so -1 marks nothing.
     */
    private long getCurrentTrack() {
        if (mService != null) {
            try {
                return mService.getAudioId();
            } catch (RemoteException e) {
            }
        }
        return -1;
    }

    /**
     * Returns an empty string when the service is unbound or the call fails.
     */
    private String getCurrentTrackName() {
        if (mService != null) {
            try {
                return mService.getAudioName();
            } catch (RemoteException e) {
            }
        }
        return "";
    }

    /**
     * Returns -1 when the service is unbound or the call fails.
     */
    private long getCurrentDuration() {
        if (mService != null) {
            try {
                return mService.duration();
            } catch (RemoteException e) {
            }
        }
        return -1;
    }

    /**
     * Path of the file the service is playing, or an empty string when unbound or on failure;
     * bindView takes its parent folder for folder rows.
     */
    private String getCurrentFilePath() {
        if (mService != null) {
            try {
                return mService.getPath();
            } catch (RemoteException e) {
            }
        }
        return "";
    }

    /**
     * Projection shared by the provider queries and the folder MatrixCursor, so MergeCursor
     * columns line up. Folder rows put their display name in title, the count text in artist and
     * the folder path in _data, with 0 for duration and size.
     */
    String[] mCols = new String[] { "_id",
            "title",
            "title_key",
            "duration",
            "artist",
            "_data",
            "_size" };

    /**
     * With a query handler it starts an async query with token 0 and returns null; the result
     * reaches QueryHandler.onQueryComplete. Without one it queries synchronously through
     * LocalController and, when checkDir is true, wraps the result with mergedCursor. A filter
     * string is split on spaces and each word becomes a LIKE argument on title_key: "ab cd" gives
     * the arguments "%ab%" and "%cd%" and two LIKE clauses.
     */
    private Cursor getFilesCursor(AsyncQueryHandler async, String filterstring, boolean checkDir) {

        StringBuilder where = new StringBuilder();
        where.append("title").append(" != ''");    // 这一项始终有效

        // Add in the filtering constraints
        String [] keywords = null;
        if (filterstring != null) {
            String [] searchWords = filterstring.split(" ");
            keywords = new String [searchWords.length];
            Collator col = Collator.getInstance();
            col.setStrength(Collator.PRIMARY);
            for (int i = 0; i < searchWords.length; i++) {
                keywords[i] = '%' + searchWords[i] + '%';
            }
            for (int i = 0; i < searchWords.length; i++) {
                where.append(" AND ");
                where.append("title_key" + " LIKE ?");
            }
        }

        where.append(" AND ");
        where.append("save_path");
        where.append(" = '");
        where.append(StringUtils.escapeSql(mDirectory)).append("'");

        // Settings-based size and folder exclusions are joined with AND only when the clause is
        // non-empty.
        String filterC = TingMp3DB.filterSizeAndDirs(this);
        if (!StringUtils.isEmpty(filterC)) {
            if (!StringUtils.isEmpty(where.toString())) {
                where.append(" AND ");
            }
            where.append(filterC);
        }

        String whereclause = where.toString();

        String sortOrder = "title_key" + " ASC ";

        mLogger.d("+++get file cursor,dir:" + mDirectory + ",where:" + where);

        Log.e("localfileactivity", "+++get file cursor,dir:" + mDirectory + ",where:" + where);

        if (async != null) {
            // Token 0 is the one onDestroy cancels, so a result cannot arrive after the activity
            // is gone.
            async.startQuery(0, null, TingMp3DB.MusicInfoColumns.getContentUri(), mCols, whereclause, keywords, sortOrder);
            return null;
        }

        Cursor cc = mLocalController.query(TingMp3DB.MusicInfoColumns.getContentUri(), mCols, whereclause, keywords, sortOrder);
        if (checkDir) {//默认整个文件结构返回，需进行父目录处理
            cc = mergedCursor(cc);
        }

        return cc;
    }

    /**
     * Synchronous query for every song whose save_path equals savepath, sorted by title_key.
     * Unlike getFilesCursor it adds no text or settings filter; the folder row's play action uses
     * it.
     */
    private Cursor getSongCursor(String savepath) {

        StringBuilder where = new StringBuilder();
        where.append("title").append(" != ''");// 这一项始终有效

        String [] keywords = null;

        where.append(" AND ");
        where.append("save_path");
        where.append(" = '");
        where.append(StringUtils.escapeSql(savepath)).append("'");

        String whereclause = where.toString();
        String sortOrder = "title_key" + " ASC ";
        mLogger.d("+++get file cursor,dir:" + mDirectory + ",where:" + where);

        Log.e("localfileactivity", "+++get file cursor,dir:" + mDirectory + ",where:" + where);

        return mLocalController.query(TingMp3DB.MusicInfoColumns.getContentUri(), mCols, whereclause, keywords,
                sortOrder);
    }

    // <数据库,文件个数>
    private TreeMap<String, Integer> mCacheDirs = new TreeMap<String, Integer>();
    // <列表id,路径>
    private HashMap<Integer, String> mDirMap = new HashMap<Integer, String>();

    private String mDefaultFolder;

    private String mCurrentArtistName;

    private String mCurrentAlbumName;

    private String mCurrentTrackName;

    /**
     * True when the opened folder is ROOT_DIR itself; while set, onQueryComplete hands the raw
     * result to init without adding folder rows. returnToParentDir clears it.
     */
    private boolean mSongListRoot = false;

    /**
     * Folder chosen for deletion. The delete dialog is built once, so its confirm listener reads
     * this field rather than the argument of the first delete call.
     */
    private String mCurrentFolderPath;

    /**
     * Scratch list rebuilt from the saved filter paths on each filter confirmation.
     */
    ArrayList<String> mFilterFolderArray = new ArrayList<String>();

    /**
     * Folder chosen for filtering; read by the reused filter dialog's confirm listener.
     */
    private String mCurrentFilterFolder;

    /**
     * Returns null for null input and returns an already merged cursor unchanged. When the count
     * cache is empty, it first rebuilds mCacheDirs from LocalController.getAudioFolders, then
     * rebuilds mDirMap and the folder rows for the current directory. On page 1 the folder rows
     * precede the songs; otherwise only the folder rows remain and the song cursor is closed.
     */
    private Cursor mergedCursor(Cursor c) {

        MatrixCursor dirlistscursor = null;
        if (c == null) {
            return null;
        }
        if (c instanceof MergeCursor) {
            mLogger.d("+++alread wrapped!!");
            return c;
        }
        dirlistscursor = new MatrixCursor(mCols);

        mLogger.d("+++mergedCursor(),mDirectory:" + mDirectory + ",count:" + c.getCount());
        // The cache lives until something clears it, so callers must clear mCacheDirs before a
        // query whenever folder counts may have changed; audioFolderMaps is refreshed only here as
        // well.
        if (mCacheDirs.isEmpty()) {
            String where = TingMp3DB.filterSizeAndDirs(this);
            TreeMap<String, Integer> audioMaps = mLocalController.getAudioFolders(
                    where);
            audioFolderMaps = mLocalController.getAudioFolders(where);
            // With no folders found the songs are returned unmerged, so mDirMap keeps its previous
            // entries.
            if (audioMaps == null || audioMaps.isEmpty()) {
                mLogger.d("+++get null audio Maps!!");
                return c;
            }
            // The parent of ROOT_DIR bounds the walk below. With ROOT_DIR "/mnt/sdcard" it is
            // "/mnt"; with a single-level root such as "/sdcard" it is "/".
            String rootRoot;
            if (ROOT_DIR.lastIndexOf("/") <= 0) {
                rootRoot = "/";
            } else {
                rootRoot = ROOT_DIR.substring(0, ROOT_DIR.lastIndexOf("/"));
            }

            mLogger.d("+++rootDir:" + ROOT_DIR + ",rootroot:" + rootRoot);
            // Add each folder's song count to all of its ancestors up to the storage root's parent
            for (String path : audioMaps.keySet()) {
                String tempPath = path;
                int count = audioMaps.get(path).intValue();
                // Worked case with ROOT_DIR "/mnt/sdcard" and folder "/mnt/sdcard/a/b" holding 3
                // songs: 3 is added to ".../a/b", ".../a" and "/mnt/sdcard", and the loop stops
                // when the path becomes "/mnt". Folders that share ancestors add up there.
                while (true) {
                    mLogger.d("+++tempPath:" + tempPath + ",count:" + count);
                    if (!mCacheDirs.containsKey(tempPath)) {
                        mCacheDirs.put(tempPath, count);
                    } else {
                        int count2 = mCacheDirs.get(tempPath).intValue() + count;
                        mCacheDirs.put(tempPath, count2);
                    }

                    int lastSlash = tempPath.lastIndexOf("/");
                    if (lastSlash <= 0) {
                        break;
                    }
                    tempPath = tempPath.substring(0, lastSlash);
                    if (tempPath.equals(rootRoot)) {
                        break;
                    }

                }
            }
        }

        // mDirMap maps each folder row's id to its path and is read by onFileIconClick and
        // setUpBottomBar, so it must be rebuilt with every merge.
        mDirMap.clear();
        // Append folders to top of list
        if (mDirectory.equals(ROOT_DIR)) {
            // At the root every folder that holds songs gets a row, not only direct children, each
            // with its own song count rather than an aggregate.
            ArrayList<Object> dirs = new ArrayList<Object>(6);
            long id = TOP_DIRECTORY_ID - 1;
            // Iterates a shallow copy of the folder map built by the last cache rebuild.
            TreeMap<String, Integer> dirMap = (TreeMap<String, Integer>) audioFolderMaps.clone();
            if (!dirMap.isEmpty()) {
                for (String dir : dirMap.keySet()) {
                    mLogger.d("+++111add dirs,dir:" + dir + ",id:" + id);
                    dirs = new ArrayList<Object>(6);
                    String name = dir.substring(dir.lastIndexOf("/") + 1);
                    dirs.add(id);
                    dirs.add(name);
                    dirs.add(TingMp3DB.keyFor(name));
                    dirs.add(0);
                    // The count text goes in the artist column, which bindView shows as the folder
                    // row's second line.
                    dirs.add(String.valueOf(dirMap.get(dir)) + "首歌曲");
                    dirs.add(dir);
                    dirs.add(0);
                    dirlistscursor.addRow(dirs);
                    // Ids are stored as int keys, and onFileIconClick casts the same way when
                    // looking them up.
                    mDirMap.put((int) id, dir);
                    id--;
                }
            }
        } else {// root root 文件夹，root2下属文件夹呈列表形式
            ArrayList<Object> dirs = new ArrayList<Object>(6);
            long id = TOP_DIRECTORY_ID;
            TreeMap<String, Integer> dirMap = getDirMap();
            // Below the root, ids also start at -2, so -1 stays free for the up row and the menu
            // sentinel.
            id--;
            if (!dirMap.isEmpty()) {
                for (String dir : dirMap.keySet()) {
                    mLogger.d("+++222add dirs,dir:" + dir + ",id:" + id);
                    dirs = new ArrayList<Object>(6);
                    String name = dir.substring(dir.lastIndexOf("/") + 1);
                    dirs.add(id);
                    dirs.add(name);
                    dirs.add(TingMp3DB.keyFor(name));
                    dirs.add(0);
                    dirs.add(String.valueOf(dirMap.get(dir)) + "首歌曲");
                    dirs.add(dir);
                    dirs.add(0);
                    dirlistscursor.addRow(dirs);
                    mDirMap.put((int) id, dir);
                    id--;
                }
            }
        }

        // Merge the two together
        if (mCurrentPage == 1) {
            MergeCursor cc = new MergeCursor(new Cursor [] {
                    dirlistscursor, c
            });
            c = cc;
        } else {
            MergeCursor cc = new MergeCursor(new Cursor[] {
                dirlistscursor
            });
            // On page 0 the songs are not wrapped, so their cursor is closed here; the MergeCursor
            // holds only the folder rows.
            c.close();
            c = cc;
        }

        return c;
    }

    /**
     * Picks the cached entries whose parent path equals mDirectory, which are the direct
     * subfolders with their aggregated counts. With mDirectory "/mnt/sdcard", "/mnt/sdcard/a" is
     * kept and "/mnt/sdcard/a/b" is not. Returns an empty map when the cache is empty; a path
     * without a slash is given "/" as its parent.
     */
    private TreeMap<String, Integer> getDirMap() {

        TreeMap<String, Integer> newMap = new TreeMap<String, Integer>();

        if ( mCacheDirs == null || mCacheDirs.isEmpty()) {
            return newMap;
        }

        for (String path : mCacheDirs.keySet()) {
            int lastSlash = path.lastIndexOf("/");
            String tempPath;
            if (lastSlash < 0) {
                tempPath = "/";
            } else {
                tempPath = path.substring(0, lastSlash);
            }

            mLogger.d("+++getCacheDir,path:" + path);
            if (tempPath.equals(mDirectory) && !newMap.containsKey(path)) {
                mLogger.d("+++getDirMap(),path:" + path + ",count:" + String.valueOf(mCacheDirs.get(path)));
                newMap.put(path, mCacheDirs.get(path));
            }
        }
        return newMap;
    }

    /**
     * Folder to song count as reported by LocalController.getAudioFolders; only the root level
     * reads it.
     */
    TreeMap<String, Integer> audioFolderMaps = new TreeMap<String, Integer>();
    private LocalController mLocalController;

    /**
     * Hands the cursor to the adapter, which also updates mFilesCursor and closes the previous
     * cursor, then sets visibility. The row count is taken before the storage check, so the footer
     * count reflects the cursor even when storage is gone.
     */
    public void init(Cursor cursor) {
        mLogger.d("+++onQueryComplete,cursor count:" + (cursor != null ? cursor.getCount() : 0));
        if (mAdapter == null) {
            return;
        }
        // We don't want the old cursor hanging around if fininsh() is
        // called while the query is still running
        int mSongCount = -1;
        mAdapter.changeCursor(cursor);
        if (cursor != null) {
            mSongCount = cursor.getCount();
        }
        // Unmounted storage is treated like a null result, so the error text replaces the list
        // even though the adapter still holds the cursor.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cursor = null;
        }
        if (cursor == null) {
            closeContextMenu();
            showErrorInfo();
            setUpTitle();
            return;
        }
        // Zero rows show the empty text and hide the list and footer; any rows show the list and
        // footer.
        if (cursor == null || cursor.getCount() == 0) {
            mEmptyTextView.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
        } else {
            mList.setVisibility(View.VISIBLE);
            mBottomBar.setVisibility(View.VISIBLE);
            mEmptyTextView.setVisibility(View.GONE);

            Log.d("LocalFilesActivity", "+++init,mLastListPosCourse:" + mLastListPosCourse + ",mLastListPosFine:" + mLastListPosFine);
        }
        setUpTitle();

        setUpBottomBar(mSongCount);
    }

    /**
     * Hides the list and scanning view and chooses the message from the storage state: shared or
     * unmounted, removed, or any other state, which gets the empty-library text.
     */
    private void showErrorInfo() {
        mList.setVisibility(View.GONE);
        mScanEmptyView.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.VISIBLE);

        String status = Environment.getExternalStorageState();
        mLogger.d("+++showErrorInfo,status:" + status);
        if (status.equals(Environment.MEDIA_SHARED) || status.equals(Environment.MEDIA_UNMOUNTED)) {
            mEmptyTextView.setText("很抱歉，SD卡不可用");
        } else {
            if (status.equals(Environment.MEDIA_REMOVED)) {
                mEmptyTextView.setText("很抱歉，SD卡已移除");
            } else {
                mEmptyTextView.setText("本地歌曲为空");
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the down event of back is routed to returnToParentDir; its result decides whether
        // the key is consumed, and a false result lets the default back handling run.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return returnToParentDir();
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onSearchRequested() {

        // Reports the search request as handled without starting a search, so the search key does
        // nothing on this screen.
        return true;
    }

    @Override
    public void onDestroy() {

        // Teardown order: unbind the service, drop the cursor unless the adapter was handed on,
        // detach the adapter, cancel a pending query, then remove receivers, observer and
        // preference listener before closing the cursor and dismissing dialogs.
        super.onDestroy();

        MusicUtils.unbindFromService(mToken);
        mService = null;

        if (!mAdapterSent && mAdapter != null) {
            mAdapter.changeCursor(null);
        }

        // Because we pass the adapter to the next activity, we need to make sure
        // it doesn't keep a reference to this activity. We can do this by clearing
        // its DatasetObservers, which setListAdapter(null) does.
        setListAdapter(null);

        if (mAdapter != null) {
            AsyncQueryHandler aqh = mAdapter.getQueryHandler();
            if (aqh != null) {

                // Cancelling token 0 stops a pending result from calling init on this finished
                // activity.
                aqh.cancelOperation(0);
            }

            mAdapter = null;
        }

        unRegistScanReceiver();
        unRegistMediaUnmountReceiver();

        unregisterProviderObserver();

        PreferencesController pc = PreferencesController.getPreferences(this);
        pc.removeListener(mPreferenceListener);

        if (mFilesCursor != null) {

            mFilesCursor.close();
            mFilesCursor = null;
        }
        dismissDeleteDialog(true);
        dismissFilterDialog(true);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        // Converts the binder into the service interface used by all the playback getters.
        mService = IMusicPlayService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * Built on first use by delete and reused afterwards.
     */
    Dialog mDeleteDialog = null;

    /**
     * Absolute path of external storage, read when the activity object is constructed; it is the
     * top browsing level and is compared with mDirectory to detect the root.
     */
    private String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Shows a confirmation dialog. Confirming deletes mCurrentFolderPath through
     * LocalController.delete; on success it clears the folder-count cache, marks the parent for a
     * cache reset, re-queries, updates the widget and shows a toast. On failure it shows a toast
     * naming the folder.
     */
    private void delete(String mPath) {

        mLogger.d("+++delete,folderpath;" + mPath);
        StringBuilder sb = new StringBuilder();
        sb.append("此操作会删除文件夹下所有歌曲");
        if (mDeleteDialog == null) {
            mDeleteDialog = DialogUtils.getMessageDialog(mContext, "确定删除此文件夹歌曲", sb.toString(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (mDeleteDialog != null) {
                        mDeleteDialog.dismiss();
                    }
                    StringBuilder msg = new StringBuilder();
                    if (mLocalController.delete(mCurrentFolderPath, 2)) {
                        msg.append("已经成功删除");
                        msg.append("‘");
                        msg.append(mCurrentFolderPath);
                        mDeleteNeedReloadData = true;
                        mCacheDirs.clear();
                        getFilesCursor(mAdapter.getQueryHandler(), null, true);
                        MusicUtils.notifyWidgetUpdate();
                    } else {
                        msg.append("'").append(mCurrentFolderPath).append("删除失败");
                    }
                    showToast(LocalFilesActivity.this, msg.toString());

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
    }

    /**
     * Dismisses only a showing dialog; with release set the reference is dropped so the next
     * delete builds a new dialog.
     */
    private void dismissDeleteDialog(boolean release) {

        if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
            mDeleteDialog.dismiss();
            if (release) {
                mDeleteDialog = null;
            }
        }
    }

    Dialog mFilterDialog = null;

    /**
     * Shows a confirmation dialog. Confirming reloads the saved filter paths, appends
     * mCurrentFilterFolder, saves the list, updates the widget and shows a toast; the path is
     * appended even if already present.
     */
    private void filterFolder(String mPath) {

        mLogger.d("+++filter,folderpath;" + mPath);
        StringBuilder sb = new StringBuilder();
        sb.append("   此文件夹中歌曲将不会显示在本地歌曲中，您可在设置中更改此设定");

        if (mFilterDialog == null) {
            mFilterDialog = DialogUtils.getMessageDialog(mContext, "确定过滤此文件夹？", sb.toString(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (mFilterDialog != null) {
                        mFilterDialog.dismiss();
                    }
                    mFilterFolderArray.clear();
                    if (mSp.getFilterPaths() != null) {
                        mFilterFolderArray.addAll(mSp.getFilterPaths());
                    }
                    mFilterFolderArray.add(mCurrentFilterFolder);
                    mSp.setFilterPaths(mFilterFolderArray);
                    String s = mCurrentFilterFolder;
                    MusicUtils.notifyWidgetUpdate();
                    showToast(LocalFilesActivity.this, "已经成功过滤‘" + s);

                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (mFilterDialog != null) {
                        mFilterDialog.dismiss();
                    }
                }
            });
        }
        mFilterDialog.show();
    }

    /**
     * Dismisses only a showing dialog; with release set the next filter request builds a new one.
     */
    private void dismissFilterDialog(boolean release) {

        if (mFilterDialog != null && mFilterDialog.isShowing()) {
            mFilterDialog.dismiss();
            if (release) {
                mFilterDialog = null;
            }
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {

        // Marks the adapter as handed off so onDestroy does not clear its cursor.
        mAdapterSent = true;
        return mAdapter;
    }

    /**
     * Cursor adapter for both folder rows (negative ids) and song rows. It owns the QueryHandler
     * that delivers async results, keeps the activity's mFilesCursor in step with its cursor, and
     * renders each row's pop-out menu from the activity's mShowMenuId.
     */
    class FilesListAdapter extends SimpleCursorAdapter {

        private int mTrackIdIdx;

        private int mTitleIdx;

        private int mArtistIdx;

        private int mPathIdx;

        /**
         * Set when a folder row is bound on page 0 and reset on every cursor change.
         */
        boolean mHasDir;

        /**
         * Constraint of the last background query; with mConstraintIsValid it lets a repeated
         * constraint reuse the current cursor.
         */
        private String mConstraint = null;

        private boolean mConstraintIsValid = false;

        private LocalFilesActivity mActivity;

        /**
         * Created on the first non-null cursor and moved to each later cursor; it indexes the
         * artist column.
         */
        private AlphabetIndexer mIndexer;

        private Drawable mDirIcon;

        private Drawable mFileIcon;

        private QueryHandler mQueryHandler;

        private Resources mResources;

        FilesListAdapter(
                Context context,
                LocalFilesActivity currentactivity,
                int layout,
                Cursor cursor,
                String[] from,
                int[] to) {

            super(context, layout, cursor, from, to);

            mActivity = currentactivity;
            // The context passed in is the application, so the handler uses the application's
            // content resolver.
            mQueryHandler = new QueryHandler(context.getContentResolver());

            mResources = context.getResources();
            mDirIcon = mResources.getDrawable(R.drawable.ic_list_dropdown_folder_normal);
            mFileIcon = mResources.getDrawable(R.drawable.pground_icon14);

            // The cursor may be null here; the indices are then left at 0 until changeCursor
            // supplies a cursor.
            getColumnIndices(cursor);
        }

        /**
         * getColumnIndexOrThrow throws IllegalArgumentException for a missing column; provider
         * rows and folder rows both use mCols, so all four columns exist.
         */
        private void getColumnIndices(Cursor cursor) {

            if (cursor != null) {

                mTrackIdIdx = cursor.getColumnIndexOrThrow("_id");
                mTitleIdx = cursor.getColumnIndexOrThrow("title");
                mArtistIdx = cursor.getColumnIndexOrThrow("artist");
                mPathIdx = cursor.getColumnIndexOrThrow("_data");

                if (mIndexer != null) {
                    mIndexer.setCursor(cursor);
                } else {
                    mIndexer = new MusicAlphabetIndexer(cursor, mArtistIdx, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = super.getView(position, convertView, parent);
            if (v != null) {
                ViewHolder vh = (ViewHolder) v.getTag();
            }

            return v;
        }

        /**
         * -1 means no row's menu is open; the rebind lets bindView collapse whichever row was
         * open.
         */
        public void hideMenu() {

            mShowMenuId = -1;
            notifyDataSetChanged();
        }

        public boolean isMenuShow() {

            return mShowMenuId != -1;
        }

        /**
         * Caches the row's child views in a ViewHolder stored as the tag so bindView avoids
         * repeated lookups. arrowIcon, mArrowIcon and hint all refer to the same arrow view.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            View v = super.newView(context, cursor, parent);
            ViewHolder vh = new ViewHolder();
            vh.icon = (ImageView) v.findViewById(R.id.local_list_item_5_icon);
            vh.line1 = (TextView) v.findViewById(R.id.local_list_item_5_line1);
            vh.line2 = (TextView) v.findViewById(R.id.local_list_item_5_line2);
            vh.line3 = (TextView) v.findViewById(R.id.local_list_item_5_line3);
            vh.play_indicator1 = (ImageView) v.findViewById(R.id.local_list_item_5_indicator1);
            vh.icon.setPadding(0, 0, 1, 0);
            vh.arrowIcon = (ImageView) v.findViewById(R.id.local_list_item_5_arrow);
            vh.mArrowContainer = (RelativeLayout) v.findViewById(R.id.local_list_item_arrow_container);
            vh.mArrowIcon =
                    (ImageView) v.findViewById(R.id.local_list_item_5_arrow);
            vh.hint =
                    (ImageView) v.findViewById(R.id.local_list_item_5_arrow);
            vh.mMenuLayout = (LinearLayout) v.findViewById(R.id.local_list_click_menu);
            vh.mMenuPlay = (ImageView) v.findViewById(R.id.local_list_play);
            vh.mMenuSeperator1 = v.findViewById(R.id.local_menu_separator1);
            vh.mMenuAddTo = (ImageView) v.findViewById(R.id.local_list_addto);
            vh.mMenuSeperator2 = v.findViewById(R.id.local_menu_separator2);
            vh.mMenufilter = (ImageView) v.findViewById(R.id.local_list_filter);
            vh.mMenuSeperator3 = v.findViewById(R.id.local_menu_separator3);
            vh.mMenuDelete = (ImageView) v.findViewById(R.id.local_list_delete);

            vh.mFileName = (RelativeLayout) v.findViewById(R.id.local_list_filename);
            vh.mPlayContainer = (LinearLayout) v.findViewById(R.id.local_list_play_container);
            vh.mFolderItemContainer = (RelativeLayout) v.findViewById(R.id.local_list_filename);
            vh.mAddToContainer = (LinearLayout) v.findViewById(R.id.local_list_addto_container);
            vh.mFilterContainer = (LinearLayout) v.findViewById(R.id.local_list_filter_container);
            vh.mDeleteContainer = (LinearLayout) v.findViewById(R.id.local_list_delete_container);

            vh.mPlayName = (TextView) v.findViewById(R.id.local_list_play_name);
            vh.mAddToName = (TextView) v.findViewById(R.id.local_list_addto_name);
            vh.mFilterName = (TextView) v.findViewById(R.id.local_list_filter_name);
            vh.mDeleteName = (TextView) v.findViewById(R.id.local_list_delete_name);
            v.setTag(vh);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // Rows are recycled, so every listener and visibility below is set again on each bind
            // rather than once in newView.
            final ViewHolder vh = (ViewHolder) view.getTag();

            final long id = cursor.getLong(mTrackIdIdx);
            // For folder rows _data holds the folder path; for song rows it holds the file path.
            final String mSongFolderPath = cursor.getString(mPathIdx);
            Log.e("localfileactivity", "path:" + mSongFolderPath);
            vh.line3.setVisibility(View.GONE);
            vh.mFolderItemContainer.setOnClickListener(new FolderItemClickListener(mSongFolderPath, vh));
            vh.mFolderItemContainer.setOnLongClickListener(new SongItemLongClickListener(id, vh));
            vh.id = id;
            vh.mArrowContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Opening sets the id and rebinds every row so any other open menu closes;
                    // closing acts on this row directly.
                    if (vh.mMenuLayout.getVisibility() == View.GONE) {
                        mShowMenuId = id;

                        FilesListAdapter.this.notifyDataSetChanged();
                    } else {
                        vh.mMenuLayout.setVisibility(View.GONE);
                        mShowMenuId = -1;
                        vh.hint.setImageResource(R.drawable.ic_playlist_hint);
                    }
                }
            });
            // Brings a recycled view's menu state in line with mShowMenuId: only the row whose id
            // matches shows the menu and the up hint.
            if (mShowMenuId != id && vh.mMenuLayout.getVisibility() == View.VISIBLE) {
                vh.mMenuLayout.setVisibility(View.GONE);
                vh.hint.setImageResource(R.drawable.ic_playlist_hint);
            } else if (mShowMenuId == id && vh.mMenuLayout.getVisibility() == View.GONE) {
                vh.mMenuLayout.setVisibility(View.VISIBLE);
                mShowMenuId = id;
                vh.hint.setImageResource(R.drawable.ic_playlist_hint_up);
            }

            // Folder rows are handled only on page 0; on page 1 every row, folder rows included,
            // takes the song branch below.
            if (id < 0 && mCurrentPage == 0) {
                mHasDir = true;
                String dir = cursor.getString(mPathIdx);
                String playFolder = null;
                String playPath = mActivity.getCurrentFilePath();
                if (playPath != null) {
                    // The playing folder is the path before the last slash: "/mnt/sdcard/a/x.mp3"
                    // gives "/mnt/sdcard/a".
                    int lastPostion = playPath.lastIndexOf("/");
                    if (lastPostion > 0) {
                        playFolder = playPath.substring(0, lastPostion);
                    }
                    Log.e("fileactivity", "playfolder:" + playFolder + " dir:" + dir);
                }
                if (!StringUtils.isEmpty(playFolder)
                        && !StringUtils.isEmpty(dir)
                        && playFolder.equals(dir)
                        && mActivity.getCurrentTrack() < 0) {
                }
                // The up row shows only its title, without icon, count or path lines.
                if (id == TOP_DIRECTORY_ID) {
                    String name = cursor.getString(mTitleIdx);
                    vh.line1.setText(name);
                    vh.line2.setText("");
                } else {
                    vh.icon.setImageDrawable(mDirIcon);
                    vh.isFolder = true;
                    vh.icon.setVisibility(View.VISIBLE);
                    String name = cursor.getString(mTitleIdx);
                    vh.line1.setText(name);
                    String artist = cursor.getString(mArtistIdx);
                    // For folder rows the artist column carries the count text and _data the full
                    // path shown on the third line.
                    String dirPath = cursor.getString(mPathIdx);

                    vh.line2.setText(artist);
                    vh.line3.setVisibility(View.VISIBLE);
                    vh.line3.setText(dirPath);
                }
                vh.play_indicator1.setVisibility(View.INVISIBLE);
                vh.arrowIcon.setVisibility(View.VISIBLE);

                // 详情页开始播放
                vh.mPlayContainer.setVisibility(View.VISIBLE);
                vh.mPlayName.setText(R.string.play_string);
                vh.mMenuSeperator1.setVisibility(View.VISIBLE);
                vh.mPlayContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Loads every song of the folder synchronously and starts playback at the
                        // first one, then closes the menu.
                        Cursor c = mActivity.getSongCursor(mSongFolderPath);

                        playMusciFromFolder(c, 0);
                        if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
                            vh.mMenuLayout.setVisibility(View.GONE);
                            mShowMenuId = -1;
                            vh.hint.setImageResource(R.drawable.ic_playlist_hint);
                        }
                    }
                });
                // 详情页加入列表
                vh.mAddToContainer.setVisibility(View.VISIBLE);
                vh.mAddToName.setText(R.string.add_string);
                vh.mMenuSeperator2.setVisibility(View.VISIBLE);
                // 详情页加入列表
                vh.mAddToContainer.setVisibility(View.VISIBLE);
                vh.mAddToName.setText(R.string.addto_string);
                vh.mMenuSeperator2.setVisibility(View.VISIBLE);
                vh.mAddToContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Collects the folder's song ids through LocalController and passes them
                        // to addSongIdToPlaylist with the host activity's context and an empty
                        // string.
                        long[] ids = mLocalController.getSongIDs(mSongFolderPath, 2);
                        mLocalController.addSongIdToPlaylist(LocalMainActivity.getLocalMusicContext(), ids,
                                "");
                        if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
                            vh.mMenuLayout.setVisibility(View.GONE);
                            mShowMenuId = -1;
                            vh.hint.setImageResource(R.drawable.ic_playlist_hint);
                        }
                    }
                });

                // 详情页过滤
                vh.mFilterContainer.setVisibility(View.VISIBLE);
                vh.mFilterName.setText(R.string.fliter_string);
                vh.mMenuSeperator3.setVisibility(View.VISIBLE);
                // The download folder cannot be filtered, so its filter action and separator are
                // hidden.
                if (mDefaultFolder.equals(mSongFolderPath)) {
                    vh.mMenuSeperator3.setVisibility(View.GONE);
                    vh.mFilterContainer.setVisibility(View.GONE);
                }
                Log.e("localfileactivity", "mDefaultFolder:" + mDefaultFolder);
                vh.mFilterContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Stored before the dialog opens because the reused dialog's listener
                        // reads the field.
                        mCurrentFilterFolder = mSongFolderPath;
                        filterFolder(mSongFolderPath);
                        if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
                            vh.mMenuLayout.setVisibility(View.GONE);
                            mShowMenuId = -1;
                            vh.hint.setImageResource(R.drawable.ic_playlist_hint);
                        }
                    }
                });
                // 详情页删除
                vh.mDeleteContainer.setVisibility(View.VISIBLE);
                vh.mDeleteName.setText(R.string.del_string);
                vh.mDeleteContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Stored before delete because the reused dialog's confirm listener reads
                        // mCurrentFolderPath.
                        mCurrentFolderPath = mSongFolderPath;
                        delete(mCurrentFolderPath);
                        if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
                            vh.mMenuLayout.setVisibility(View.GONE);
                            mShowMenuId = -1;
                            vh.hint.setImageResource(R.drawable.ic_playlist_hint);
                        }
                    }
                });
            } else if (mCurrentPage == 1) {
                vh.icon.setImageDrawable(mFileIcon);
                vh.icon.setVisibility(View.VISIBLE);
                vh.isFolder = false;
                String name = cursor.getString(mTitleIdx);
                String displayname = name;
                // An empty or null title shows a placeholder; an empty, null or "<unknown>" artist
                // shows another.
                boolean isUnknown =
                        name == null || name.length() == 0;
                if (isUnknown) {
                    displayname = "未知歌曲";
                }
                vh.line1.setText(displayname);
                String artist = cursor.getString(mArtistIdx);
                if (artist == null || artist.length() == 0 || artist.equals("<unknown>")) {
                    vh.line2.setText("未知歌手");
                } else {
                    vh.line2.setText(artist);
                }

                long audioId = mActivity.getCurrentTrack();
                boolean isPlaying = mActivity.isPlaying(audioId);
                ImageView iv = vh.play_indicator1;

                // A row shows the playing icon when the service's track equals this row's id and
                // is playing, the paused icon when paused, and nothing otherwise; ids of 0 or
                // below are never marked.
                if ((audioId > 0) && isPlaying && (audioId == id)) {

                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.listening);

                } else if ((audioId > 0) && mActivity.isPaused(audioId)
                        && (audioId == id)) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.pausing);

                } else {
                    iv.setVisibility(View.INVISIBLE);
                }

                vh.arrowIcon.setVisibility(View.VISIBLE);
                vh.moreIcon.setVisibility(View.GONE);

                vh.mPlayContainer.setVisibility(View.VISIBLE);

                // On song rows the first menu slot is labelled and used to set the song as
                // ringtone through LocalController.
                vh.mPlayName.setText(R.string.setring_string);
                vh.mMenuSeperator1.setVisibility(View.VISIBLE);
                vh.mPlayContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        mLocalController.setRingtoneFromLocal(id);
                    }
                });
                vh.mAddToContainer.setVisibility(View.VISIBLE);
                vh.mAddToName.setText(R.string.addto_string);
                vh.mMenuSeperator2.setVisibility(View.VISIBLE);

                vh.mFilterContainer.setVisibility(View.VISIBLE);
                vh.mFilterName.setText(R.string.del_string);
                vh.mMenuSeperator3.setVisibility(View.GONE);
                vh.mDeleteContainer.setVisibility(View.GONE);
                vh.mDeleteName.setText(R.string.del_string);
            }
        }

        @Override
        public void changeCursor(Cursor cursor) {

            // A cursor arriving after finish has started is closed and replaced by null so nothing
            // leaks.
            if (mActivity.isFinishing() && cursor != null) {

                cursor.close();
                cursor = null;
            }

            mHasDir = false;
            // The activity's mFilesCursor mirrors the adapter, so a cursor already installed is
            // skipped. super.changeCursor closes the previous cursor, so no code may keep reading
            // an old mFilesCursor after a swap.
            if (cursor != mActivity.mFilesCursor) {

                mActivity.mFilesCursor = cursor;

                getColumnIndices(cursor);
                super.changeCursor(cursor);
            }
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

            String s = constraint.toString();
            // The same constraint as the last successful run reuses the current cursor instead of
            // querying again.
            if (mConstraintIsValid && (s == null && mConstraint == null || s != null && s.equals(mConstraint))) {

                return getCursor();
            }

            // Runs on the filter's worker thread with no handler, so the query is synchronous, and
            // with checkDir false no folder rows are added.
            Cursor cursor = mActivity.getFilesCursor(null, s, false);
            mConstraint = s;
            mConstraintIsValid = true;
            return cursor;
        }

        public AsyncQueryHandler getQueryHandler() {

            return mQueryHandler;
        }

        /**
         * Points a reused adapter at the new activity instance so callbacks reach live views.
         */
        public void setActivity(LocalFilesActivity newactivity) {

            mActivity = newactivity;
        }

        class ViewHolder {

            ImageView icon;

            TextView line1;

            TextView line2;

            TextView line3;

            ImageView play_indicator1;

            ImageView play_indicator2;

            ImageView arrowIcon;

            RelativeLayout mArrowContainer;

            ImageView mArrowIcon;

            ImageView moreIcon;

            ImageView hint;

            /**
             * Set for folder rows and cleared for song rows when bound.
             */
            boolean isFolder;

            LinearLayout mMenuLayout;

            RelativeLayout mFileName;

            LinearLayout mPlayContainer;

            ImageView mMenuPlay;

            View mMenuSeperator1;

            LinearLayout mAddToContainer;

            ImageView mMenuAddTo;

            View mMenuSeperator2;

            LinearLayout mFilterContainer;

            ImageView mMenufilter;

            View mMenuSeperator3;

            LinearLayout mDeleteContainer;

            ImageView mMenuDelete;

            /**
             * Row id bound last; negative for folder rows.
             */
            long id;

            RelativeLayout mFolderItemContainer;

            TextView mPlayName;

            TextView mAddToName;

            TextView mFilterName;

            TextView mDeleteName;

        }

        /**
         * Long press toggles the row's menu. It returns false, so the press is not consumed and a
         * click follows on release; isLongClick lets FolderItemClickListener ignore that click.
         */
        class SongItemLongClickListener implements View.OnLongClickListener {

            ViewHolder vh;

            private long id;

            SongItemLongClickListener(long index, ViewHolder v) {

                id = index;
                vh = v;
            }

            @Override
            public boolean onLongClick(View v) {

                mShowMenuId = id;
                isLongClick = true;
                if (vh.mMenuLayout.getVisibility() == View.GONE) {
                    mShowMenuId = id;

                    // The rebind shows the menu later, so the visibility check below still sees it
                    // hidden and does not close it again.
                    mAdapter.notifyDataSetChanged();
                }
                if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
                    vh.mMenuLayout.setVisibility(View.GONE);
                    mShowMenuId = -1;
                    vh.hint.setImageResource(R.drawable.ic_playlist_hint);
                }

                return false;
            }
        }

        /**
         * Opens a folder through the host activity's onMainFolderSongList, then closes this row's
         * menu if open.
         */
        class FolderItemClickListener implements View.OnClickListener {

            private String path;

            ViewHolder vh;

            FolderItemClickListener(String index, ViewHolder v) {

                path = index;
                vh = v;
            }

            @Override
            public void onClick(View v) {

                // The click that ends a long press neither navigates nor closes the menu. The flag
                // is always cleared afterwards.
                if (isLongClick) {
                    isLongClick = false;
                    return;
                }
                mLocalMusicActivity.onMainFolderSongList(path);
                if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
                    vh.mMenuLayout.setVisibility(View.GONE);
                    mShowMenuId = -1;
                    vh.hint.setImageResource(R.drawable.ic_playlist_hint);
                }
                isLongClick = false;
            }
        }

        class QueryHandler extends AsyncQueryHandler {

            QueryHandler(ContentResolver res) {

                super(res);
            }

            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

                // Unless the root itself was opened as a song list, folder rows are merged in; a
                // null result falls back to a synchronous query that merges them.
                if (!mSongListRoot) {
                    if (cursor != null) {
                        cursor = mActivity.mergedCursor(cursor);
                    } else {
                        cursor = mActivity.getFilesCursor(null, null, true);
                    }
                }

                mActivity.init(cursor);
            }

        }
    }

    /**
     * Back logic. With storage unmounted, on page -1, or at the root on page 0, control passes to
     * the host's previous level; an empty directory returns false. Inside a folder it resets to
     * page 0, clears the cache after a deletion, restores the recorded position, moves to ROOT_DIR
     * and re-queries.
     */
    private boolean returnToParentDir() {

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            mLocalMusicActivity.gotoPreviouLevel();

            return true;
        }

        if (mCurrentPage == -1) {

            mLocalMusicActivity.gotoPreviouLevel();
            return true;

        } else if (mDirectory == null || mDirectory.length() == 0) {

            return false;

        } else if (mDirectory.equals(ROOT_DIR) && mCurrentPage == 0) {
            // -1 marks that the root has been left, so a second back goes straight to the host's
            // previous level.
            mCurrentPage = -1;

            mLocalMusicActivity.gotoPreviouLevel();
            return true;
        } else {

            if (mDirectory.equals(ROOT_DIR) && mCurrentPage == 1) {
                mSongListRoot = false;
                mCurrentPage = 0;
            } else {
                mCurrentPage = 0;
            }

            if (mDeleteNeedReloadData) {
                if ( mCacheDirs != null ) {
                    mCacheDirs.clear();
                }
                mDeleteNeedReloadData = false;
            }
            // Called with the folder being left, before mDirectory is reset, so the level matches
            // the one recordLastPos stored.
            resumeLastPos(mDirectory);
            mDirectory = ROOT_DIR;

            getFilesCursor(mAdapter.getQueryHandler(), null, true);
            return true;
        }
    }

    /**
     * Positions past the adapter rows plus headers belong to the footer and are ignored. Id -1
     * goes up, ids below -1 open the folder found in mDirMap (for example id -3 gives the third
     * folder row's path), and other ids start playback of that song.
     */
    private void onFileIconClick(int position, long id) {

        if (mAdapter != null && position >= mAdapter.getCount() + mList.getHeaderViewsCount()) {
            return;
        }
        if (id == TOP_DIRECTORY_ID) {
            returnToParentDir();
        } else if (id < TOP_DIRECTORY_ID) {// 文件夹
            if (mDirMap.isEmpty()) {
                return;
            }
            mCurrentPage = 1;

            String path = mDirMap.get((int) id);
            mLogger.d("+++22,onListItemClick,path:" + path);
            if (path == null || path.length() == 0) {
                return;
            }
            mDirectory = path;
            // Opening the root itself turns off merging so its songs show without folder rows.
            if (mDirectory.equals(ROOT_DIR)) {
                mSongListRoot = true;
            }

            getFilesCursor(mAdapter.getQueryHandler(), null, true);
        } else {

            Cursor c = mFilesCursor;

            c.moveToPosition(position);

            int id_idx = c.getColumnIndexOrThrow("_id");

            long fileId = c.getLong(id_idx);

            playMusic(fileId, position);
        }
    }

    /**
     * Only logs; rows react through the listeners bindView attaches to their parts.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        mLogger.d("+++onListItemClick,id:" + id + ",position:" + position);
    }

    /**
     * Shared by the long-click and click listeners so the click ending a long press is swallowed.
     */
    public boolean isLongClick = false;

    /**
     * Id of the single row whose menu is open, or -1 for none; folder rows use -2 and below, so -1
     * does not clash with them.
     */
    public long mShowMenuId = -1;

    /**
     * Index of the first visible row; mLastListPosFine holds that row's top offset in pixels.
     */
    private int mLastListPosCourse = -1;

    private int mLastListPosFine = -1;

    /**
     * Stack of saved scroll positions, newest first, one entry per level entered.
     */
    LinkedList<PosRecorder> mPreviousPoss = new LinkedList<PosRecorder>();

    /**
     * Scroll position saved for one folder level, matched by path when going back.
     */
    private class PosRecorder {

        public String mLevel = "";
        public int mLastListPosCourse = -1;
        public int mLastListPosFine = -1;
    }

    /**
     * Pushes the current first visible row and its top offset, tagged with level, and resets the
     * fields to -1 so they mean "nothing to restore".
     */
    private void recordLastPos(String level) {

        if (mList != null) {
            mLastListPosCourse = mList.getFirstVisiblePosition();
            View cv = mList.getChildAt(0);

            if (cv != null) {
                mLastListPosFine = cv.getTop();
            }
            PosRecorder pr = new PosRecorder();
            pr.mLastListPosCourse = mLastListPosCourse;
            pr.mLastListPosFine = mLastListPosFine;
            pr.mLevel = level;
            if ( mPreviousPoss != null ) {
                mPreviousPoss.addFirst(pr);
            }
            if ( mPreviousPoss != null ) {
                Log.d("LocalFilesActivity", "_+++recordLastPos,size:" + mPreviousPoss.size() + ",level:" + level);
            }
            Log.d("LocalFilesActivity", "_+++recordLastPos,mLastListPosCourse:" + mLastListPosCourse + ",mLastListPosFine:" + mLastListPosFine);
            mLastListPosCourse = -1;
            mLastListPosFine = -1;
        }
    }

    /**
     * Pops the newest record and restores it only if its level matches; otherwise both values
     * become -1. Returning to ROOT_DIR empties the stack, since nothing above the root needs
     * restoring.
     */
    private void resumeLastPos(String level) {

        PosRecorder prePr = null;
        if ( mPreviousPoss != null ) {
            prePr = mPreviousPoss.poll();
        }
        if ( mPreviousPoss != null ) {
            Log.d("LocalFilesActivity", "_+++resumeLastPos,size:" + mPreviousPoss.size() + ",level:" + level);
        }
        if (prePr != null) {
            Log.d("LocalFilesActivity", "_+++resumeLastPos,level:" + level + ",prev level:" + prePr.mLevel);
        }
        if (prePr != null && prePr.mLevel.equals(level)) {
            mLastListPosCourse = prePr.mLastListPosCourse;
            mLastListPosFine = prePr.mLastListPosFine;
        } else {
            mLastListPosCourse = -1;
            mLastListPosFine = -1;
        }
        Log.d("LocalFilesActivity", "_+++resumeLastPos,mLastListPosCourse:" + mLastListPosCourse + ",mLastListPosFine:" + mLastListPosFine);

        if (!StringUtils.isEmpty(level) && level.equals(ROOT_DIR) && mPreviousPoss != null) {
            mPreviousPoss.clear();
        }
    }

    @Override
    public void onClick(View v) {

        // The back button does the same as the back key but ignores the result.
        if (v == mBackButton) {
            returnToParentDir();
        } else if (v == mOnlineButton) {
        }
    }

    private void showToast(Context context, String string) {
        ToastUtils.showShortToast(context,string);
    }

    /**
     * True only when the service's current track is localId and it is playing; false when unbound
     * or on a remote error.
     */
    private boolean isPlaying(long localId) {

        if (mService != null) {
            try {
                long id = mService.getAudioId();
                boolean isPlaying = mService.isPlaying();
                if (id == localId && isPlaying) {
                    return true;
                }
            } catch (RemoteException e) {
            }
        }
        return false;
    }

    /**
     * True only when the service's current track is localId and it is paused; false when unbound
     * or on a remote error.
     */
    private boolean isPaused(long localId) {

        if (mService != null) {
            try {
                long id = mService.getAudioId();
                boolean isPlaying = mService.isPaused();
                if (id == localId && isPlaying) {
                    return true;
                }
            } catch (RemoteException e) {
            }
        }
        return false;
    }

    /**
     * Pauses whatever is playing, whichever track it is; localId is used only in the log line.
     */
    private void pauseMusic(long localId) {

        if (mService != null) {
            try {
                if (mService.isPlaying()) {
                    mService.pause();
                }
            } catch (RemoteException e) {
                mLogger.d("+++pause , remote exception ");
            }
            mLogger.d("+++pauseMusic,localId;" + localId);
        }
    }

    /**
     * Turns the cursor's song rows into ids and starts playback from the first; an empty list
     * shows a toast instead, and a null cursor does nothing.
     */
    private void playMusciFromFolder(Cursor c, int position) {

        if (c != null) {

            long[] list = getSongListForCursor(c);
            int listCount = list.length;

            int newIndex = 0;
            mLogger.d("+++playMusic,listCount:" + listCount + ",new pos:" + newIndex);
            if (list == null || list.length == 0) {
                showToast(this, "播放列表为空");
                return;
            }

            MusicUtils.playAllLocal(this, list, newIndex, false);
        }
    }

    private void playMusic(long fileId, int position) {

        int cursorCount = mFilesCursor.getCount();
        // The origin marker on the service is set before playback starts.
        MusicPlayService.LOCAL_FROM = "lf";
        mLogger.d("+++playMusic,fileId;" + fileId + ",pos:" + position);
        mLogger.d("+++playMusic,cursorCount:" + cursorCount);

        long[] list = getSongListForCursor(mFilesCursor);
        int listCount = list.length;
        // Folder rows precede the songs, so shift the position by their count
        int index = position - (cursorCount - listCount);

        mLogger.d("+++playMusic,listCount:" + listCount + ",new pos:" + index);
        if (list == null || list.length == 0) {
            showToast(this, "播放列表为空");
            return;
        }

        MusicUtils.playAllLocal(this, list, index, false);

        // After playback starts, a broadcast asks listeners to check the player.
        Intent i = new Intent("com.ixderex.mp3.check_player");
        sendBroadcast(i);

    }

    /**
     * Music file objects for the songs of the last cursor walked; handed to the now-playing
     * singleton.
     */
    private ArrayList<BaiduMp3MusicFile> mBmmfList = new ArrayList<BaiduMp3MusicFile>();

    /**
     * Walks the cursor from its first row, skipping negative ids, and collects song ids and
     * matching music file objects in cursor order. An empty cursor or no songs gives sEmptyList.
     * It moves the cursor and also installs the result as the now-playing list as a side effect.
     */
    private long[] getSongListForCursor(Cursor cursor) {

        long[] newList;
        if (cursor == null || cursor.getCount() == 0) {

            return sEmptyList;
        }

        int len = cursor.getCount();
        long[] list = null;
        ArrayList<Long> list1 = new ArrayList<Long>();
        cursor.moveToFirst();
        int colidx = -1;
        int trackTitleIdx;
        int artistIdx;

        try {

            colidx = cursor.getColumnIndexOrThrow("_id");
            trackTitleIdx = cursor.getColumnIndexOrThrow("title");
            artistIdx = cursor.getColumnIndexOrThrow("artist");
        } catch (IllegalArgumentException ex) {

            return list;
        }

        mBmmfList.clear();
        do {
            long listId;
            listId = cursor.getLong(colidx);

            // Negative ids are folder rows
            if (listId >= 0) {
                BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
                bmmf.mDataType = 0;
                bmmf.mIdInMusicInfo = listId;
                bmmf.mArtistName = cursor.getString(artistIdx);
                bmmf.mTrackName = cursor.getString(trackTitleIdx);
                mBmmfList.add(bmmf);
                list1.add(listId);
            }
        } while (cursor.moveToNext());
        mLogger.d("+++get file list ,length:" + list1.size());
        if (list1.size() == 0) {
            return sEmptyList;
        }

        setPlayingListAdapter(this);
        newList = new long[list1.size()];
        for (int i = 0; i < list1.size(); i++) {
            newList[i] = list1.get(i);
        }
        return newList;
    }

    /**
     * Replaces the now-playing singleton's adapter and file list with mBmmfList, so the next
     * playback list and its display come from the same songs.
     */
    protected void setPlayingListAdapter(Context context) {
        NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
        nowPlaylistSingleton.setAdapter(new MusicPlaylistItemAdapter(this, mBmmfList), 0, 0);
        nowPlaylistSingleton.setBaiduMp3MusicFiles(mBmmfList);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibkeItem, int vibleItemCount, int totalItemCount) {

    }

}
