/*
 * Shows the songs of one artist, album or folder from the local music database, chosen by the
 * "from_page" extra, and lets the user play them, delete them or open an edit screen. onCreate
 * picks the level and search key, builds the views and calls changeLevel. changeLevel installs a
 * SongListAdapter and starts an asynchronous query, whose cursor QueryHandler hands to init. init
 * swaps the cursor into the adapter, which also stores it in mCursor, and updates the empty view,
 * bottom count and right button. Broadcast receivers, a content observer and a preference listener
 * refresh the list; while the activity is in the background they defer a full reload through
 * mNeedReloadData. Each row has an inline menu whose open state is the shared mShowMenuId, and
 * playback goes through the bound music service and MusicUtils.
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
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.ixderex.mp3.qianqian.android.log.LogController;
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

/**
 * 功能说明: 该类显示本地音乐文件夹歌手专辑歌曲的View界面
 * 
 */
public class LocalSongItemActivity
		extends ListActivity implements OnCreateContextMenuListener,
		ServiceConnection, OnScrollListener, OnClickListener {

	private MyLogger mLogger = MyLogger.getLogger("LocalSongItemActivity");
	/**
	 * Level keys held in mCurrentLevel; changeLevel, switchNightMode, gotoEditActivity, delete and
	 * setMediaPlayFrom branch on them, and only the three track levels are ever assigned.
	 */
	private static final String ARTIST_LEVEL = "local_artist_level",
			ARTIST_TRACK_LEVEL = "local_artist_track_level";

	private static final String ARTIST_FOLDER_TRACK_LEVEL = "local_folder_artist_level";
	private static final String

	ARTIST_ALBUM_LEVEL = "local_artist_album_level",

	ARTIST_ALBUM_TRACK_LEVEL = "local_artist_album_track_level";

	/**
	 * What codes for mHandler; the scan and unmount receivers post these so the view changes run
	 * on the handler's thread.
	 */
	private static final int MSG_UPDATE_VIEW_SCAN_START = 1,
			MSG_UPDATE_VIEW_SCAN_FINISH = 2,
			MSG_UPDATE_VIEW_MEDIA_UNMOUNT = 3;
	/**
	 * True between onResume and onPause. Listeners that fire while it is false set mNeedReloadData
	 * instead of touching the list, and onResume consumes that flag.
	 */
	private boolean mIsActivityForeground = false;
	private boolean mNeedReloadData = false;
	TextView mTitleView;
	private ImageButton mBackButton;
	private ListView mList;
	private TextView mHeaderViewText, mBottomBar;
	private Button mFootViewButton,

	mAlbumPlay;
	private LinearLayout mArtistHeaderLayout;
	private TextView mAlbumInfoTitle, mAlbumInfoArtist,

	mAlbumInfoNum;
	private ImageView mAlbumInfoImage;
	/**
	 * Returns true without starting a search, so the search key opens nothing on this screen.
	 */
	@Override
	public boolean onSearchRequested() {
		return true;
	}
	private RelativeLayout mScanEmptyView;
	private TextView mEmptyTextView;
	private LinearLayout mAllTracks;
	private ImageButton mRightButton;
	private Button mOnlineButton;
	private View mHeaderView, mFootView;
	private View mTitleBar;
	private View mLine;
	private QueryHandler mQueryHandler;
	IMusicPlayService mService;
	LocalMainActivity mLocalMusicActivity;
	/**
	 * Id of the song whose delete was last requested; the reused dialog's confirm button reads it
	 * when pressed, not when the dialog was built.
	 */
	private long mSelectedId;
	private SongListAdapter mAdapter;
	/**
	 * Set once the adapter is handed over in onRetainNonConfigurationInstance, so onDestroy leaves
	 * the adapter's cursor in place.
	 */
	private boolean mAdapterSent;
	/**
	 * Cursor currently shown; a query result is stored here only through
	 * SongListAdapter.changeCursor, and reloadData and onDestroy close it.
	 */
	private Cursor mCursor;
	/**
	 * Track and artist shown in the delete dialog, copied from the row when its delete entry is
	 * tapped.
	 */
	private String mCurrentTrackName;
	private String mCurrentArtistName;

	private BitmapDrawable mDefaultAlbumIcon;
	private MusicUtils.ServiceToken mToken;
	private String searchKey = null;// 保存上几个界面传递过来的字符串
	private String mFrom = null;
	/**
	 * Id of the song whose inline menu is open, or -1 when none is; bindView opens or closes each
	 * row's menu to match it, so changing it and calling notifyDataSetChanged moves the menu.
	 */
	public long mShowMenuId = -1;
	private String mCurrentLevel = ARTIST_TRACK_LEVEL;
	private LocalController mLocalController;
	public boolean isLongClick = false;

	/**
	 * Only logs the action it receives.
	 */
	private BroadcastReceiver mScanListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			mLogger.d("+++mScanListener,action:" + action);
		}
	};

	/**
	 * Scan start hides the list and empty text and shows the scanning view; scan finish restores
	 * the list and re-runs the current level's query; unmount passes a null cursor to init, which
	 * shows the storage error.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_VIEW_SCAN_START:
				// 更新view，显示正在扫描
				mEmptyTextView.setVisibility(View.GONE);
				mList.setVisibility(View.GONE);
				mScanEmptyView.setVisibility(View.VISIBLE);
				break;
			case MSG_UPDATE_VIEW_SCAN_FINISH:
				mScanEmptyView.setVisibility(View.GONE);
				mList.setVisibility(View.VISIBLE);
				changeLevel(mCurrentLevel);
				break;
			case MSG_UPDATE_VIEW_MEDIA_UNMOUNT:
				// 媒体unmount后，刷新view
				init(null);
				break;
			}
		}

	};
	ViewGroup mLayoutFrame;
	Context mContext;
	private boolean mNightMode = false;

	/**
	 * Reacts to three keys. The size and directory filters change the clause built by
	 * TingMp3DB.filterSizeAndDirs, so the list is re-queried now or on the next onResume;
	 * night_mode restyles the screen at once.
	 */
	private OnSharedPreferenceChangeListener mPreferenceListener = new OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (!StringUtils.isEmpty(key)
					&& (key.equals("music_size_filter") || key
							.equals("music_directory_filter"))) {
				// 设置变化时，重新刷新
				if (mIsActivityForeground) {
					reloadData();
				} else {
					mNeedReloadData = true;
				}

			} else if (!StringUtils.isEmpty(key) && key.equals("night_mode")) {
				mNightMode = sharedPreferences.getBoolean(key, false);
				switchNightMode(mNightMode);
			}
		}
	};

	/**
	 * The filter lists the scan-finish action together with the file data scheme, so an intent
	 * must carry both to reach mScanReceiver.
	 */
	private void registScanReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixderex.mp3.android.ACTION_SCAN_FINISH");
		filter.addDataScheme("file");
		this.registerReceiver(mScanReceiver, filter);

	}

	/**
	 * Must pair with registScanReceiver; unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private void unRegistScanReceiver() {
		unregisterReceiver(mScanReceiver);
	}

	/**
	 * notifyForDescendants is false, so only changes notified on exactly the music-info URI reach
	 * the observer.
	 */
	private void registerProviderObserver() {
		getContentResolver().registerContentObserver(
				TingMp3DB.MusicInfoColumns.getContentUri(), false, mProviderStatusObserver);
	}

	private void unregisterProviderObserver() {
		getContentResolver().unregisterContentObserver(mProviderStatusObserver);
	}

	/**
	 * onChange runs on the main thread through the observer's Handler. In the foreground it only
	 * redraws visible rows from the current cursor without re-querying; in the background it marks
	 * the data for a full reload.
	 */
	private ContentObserver mProviderStatusObserver =

	new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			mLogger.d("+++onChange,mProviderStatusObserver Change:" + selfChange);
			if (mIsActivityForeground) {
				getListView().invalidateViews();
			} else {
				mNeedReloadData = true;
			}

		}

	};

	// 监听文件扫描开始和完成
	private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

		// Start actions show the scanning view, and the finish action hides it and re-queries;
		// both go through mHandler.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("LocalArtistActivity", "action = " + action);
			if ("com.ixderex.mp3.android.ACTION_SCAN_START".equals(action)
					|| "android.intent.action.MEDIA_SCANNER_STARTED".equals(action)) {
				updateViewScanning(true);
			} else if ("com.ixderex.mp3.android.ACTION_SCAN_FINISH".equals(action)) {
				updateViewScanning(false);
			}
		}
	};

	/**
	 * Created lazily by registMediaUnmountReceiver; null means no receiver is registered.
	 */
	private BroadcastReceiver mUnmountReceiver = null;

	// 播放状态或播放信息变化时刷新列表
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		// Redraws rows so the play indicator and text colours follow the service; nothing happens
		// until a cursor has arrived.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ((action.equals("com.ixderex.mp3.playing_state_changed")
					|| action.equals("com.ixderex.mp3.playinfo_changed"))
					&& mCursor != null) {
				getListView().invalidateViews();
			}
		}
	};

	/**
	 * The null check makes this register at most once. On unmount it rechecks that external
	 * storage is no longer mounted, closes the delete dialog while keeping it, and posts the
	 * unmount message.
	 */
	public void registMediaUnmountReceiver() {
		if (mUnmountReceiver == null) {
			mUnmountReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
						boolean sdcard = Environment.getExternalStorageState()
								.equals(Environment.MEDIA_MOUNTED);
						if (!sdcard) {
							// unmount后更新视图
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

	/**
	 * Nulling the field lets registMediaUnmountReceiver register a fresh receiver later.
	 */
	private void unRegistMediaUnmountReceiver() {
		if (mUnmountReceiver != null) {
			unregisterReceiver(mUnmountReceiver);
			mUnmountReceiver = null;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The listener added here is removed in onDestroy. Night mode is read once here; later
		// changes arrive through mPreferenceListener.
		PreferencesController pc = PreferencesController.getPreferences(this);
		pc.addListener(mPreferenceListener);
		mNightMode = pc.getNightMode();

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Views use the parent LocalMainActivity's context and resources. The cast requires
		// getLocalMusicContext to return that activity, and the service is bound on it.
		mContext = LocalMainActivity.getLocalMusicContext();
		mLocalMusicActivity = (LocalMainActivity) mContext;
		// The extras must carry from_page, which selects the level and the extra used as search
		// key; for example, from_album_page reads album_name and sets the album-track level. The
		// folder test uses endsWith, while the others use equals.
		Bundle bundle = this.getIntent().getExtras();
		mFrom = bundle.getString("from_page");
		if (mFrom.equals("from_artist_page")) {
			searchKey = bundle.getString("artist_name");
			mCurrentLevel = ARTIST_TRACK_LEVEL;
		}
		if (mFrom.equals("from_album_page")) {
			searchKey = bundle.getString("album_name");
			mCurrentLevel = ARTIST_ALBUM_TRACK_LEVEL;
		}
		if (mFrom.endsWith("from_folder_page")) {
			searchKey = bundle.getString("folder_name");
			mCurrentLevel = ARTIST_FOLDER_TRACK_LEVEL;
		}
		// Binding completes later in onServiceConnected, so mService stays null until then and the
		// service helpers return their fallback values.
		mToken = MusicUtils.bindToService(mLocalMusicActivity, this);
		// Created before changeLevel, so every cursor helper takes the asynchronous path and its
		// result ends in init.
		mQueryHandler = new QueryHandler(getContentResolver());
		/* 为自定义的ListActivity设置content view */
		setContentView(R.layout.local_artist);

		mTitleBar = findViewById(R.id.title_bar);
		mTitleView = (TextView) findViewById(R.id.title_bar_title);

		mHeaderView = LayoutInflater.from(this).inflate(R.layout.local_header_bar, null);
		mHeaderViewText = (TextView) mHeaderView.findViewById(R.id.header_bar_title);

		// The footer must exist before setupViews, whose setUpBottomBar call clears the bar text
		// while no cursor exists yet.
		mFootView = LayoutInflater.from(this).inflate(R.layout.local_bottom_bar, null);
		mBottomBar = (TextView) mFootView.findViewById(R.id.bottom_bar_title);
		mBottomBar.setVisibility(View.GONE);

		mEmptyTextView = (TextView) findViewById(R.id.local_files_empty_text);
		mEmptyTextView.setText("最近添加为空");
		mScanEmptyView = (RelativeLayout) findViewById(R.id.local_scan_empty);

		setupViews();

		mList = getListView();
		mList.setOnCreateContextMenuListener(this);
		mList.setCacheColorHint(0);
		mList.setTextFilterEnabled(false);
		mList.setFastScrollEnabled(false);
		// The header takes list position 0, which onListItemClick treats as random play; the
		// footer is added as not selectable.
		mList.addHeaderView(mHeaderView);
		mList.addFooterView(mFootView, null, false);
		mList.setFooterDividersEnabled(true);
		mList.setOnScrollListener(this);

		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_album_2);
		mDefaultAlbumIcon = new BitmapDrawable(getResources(), b);
		// no filter or dither
		mDefaultAlbumIcon.setFilterBitmap(false);
		mDefaultAlbumIcon.setDither(false);

		mLocalController = new LocalController(LocalMainActivity.getLocalMusicContext());

		// Starts the first query; the result arrives later through QueryHandler, so the list is
		// empty until then.
		changeLevel(mCurrentLevel);
		// 监听文件扫描完成
		registScanReceiver();

		// 监听sdcard 状态
		registMediaUnmountReceiver();
		// 监听数据库变化
		registerProviderObserver();


		mLayoutFrame = (ViewGroup) findViewById(R.id.list_frame);

		// Same night styling as the first branch of switchNightMode, applied once at creation.
		if (mNightMode) {
			int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
			mLayoutFrame.setBackgroundColor(color);

			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
			color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
			mTitleView.setTextColor(color);
			mHeaderViewText.setTextColor(color);

			mList.setDivider(mContext.getResources().getDrawable(R.drawable.night_mode_line_list_cross));

			mFootView.findViewById(R.id.bottom_bar_line).setBackgroundResource(R.drawable.night_mode_line_list_cross);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsActivityForeground = true;
		// Registered here and unregistered in onPause, so status broadcasts redraw the list only
		// while it is visible.
		IntentFilter f = new IntentFilter();
		f.addAction("com.ixderex.mp3.playing_state_changed");
		f.addAction("com.ixderex.mp3.playinfo_changed");
		registerReceiver(mStatusListener, new IntentFilter(f));
		mLogger.d("++onResume(),enter");

		// A reload deferred while paused runs now. Otherwise the rows are only redrawn, since
		// playback may have changed meanwhile, and the edit button is shown only when there are
		// songs.
		if (mNeedReloadData) {
			reloadData();
		} else {
			if (mCursor != null) {
				getListView().invalidateViews();
				if (mCursor.getCount() != 0) {
					mRightButton.setVisibility(View.VISIBLE);
				} else {
					mRightButton.setVisibility(View.INVISIBLE);
				}
			}
			setUpBottomBar();
		}
		// Any inline menu left open is closed on return.
		if (mAdapter != null && mAdapter.isMenuShow()) {
			mAdapter.hideMenu();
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
	public void onStop() {
		super.onStop();
		mLogger.d("++onStop(),enter");
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MusicUtils.unbindFromService(mToken);
		mService = null;

		// When the adapter was retained for a new instance, its cursor is not cleared here.
		if (!mAdapterSent && mAdapter != null) {
			mAdapter.changeCursor(null);
		}
		setListAdapter(null);
		if (mAdapter != null) {
			// All queries use token 0, so this removes any pending query before the activity is
			// torn down.
			if (mQueryHandler != null) {
				mQueryHandler.cancelOperation(0);
			}
			mAdapter = null;
		}
		unRegistScanReceiver();
		unRegistMediaUnmountReceiver();
		unregisterProviderObserver();
		
		
		PreferencesController pc = PreferencesController.getPreferences(this);
		pc.removeListener(mPreferenceListener);
		
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		MusicUtils.clearAlbumArtCache();
		// true drops the dialog reference, but only if the dialog is showing.
		dismissDeleteDialog(true);
	}

	/**
	 * Converts the binder to the service interface; until this runs, mService is null.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMusicPlayService.Stub.asInterface(service);
	}

	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		mAdapterSent = true;
		return mAdapter;
	}

	/**
	 * A back key-down is consumed and moves the parent LocalMainActivity up one level; every other
	 * key event takes the normal path.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		mLogger.i("in dispatchKeyEvent currentLevel ====== " + mCurrentLevel);
		// 处理返回键
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN ? gotoPreviouList()
				: super.dispatchKeyEvent(event);
	}

	/**
	 * Any scroll that leaves the idle state closes the open inline menu.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mLogger.d("++onScrollStateChanged,state:" + scrollState);
		if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
			mLogger.d("++onScrollStateChanged,not show menu:");
			if (mAdapter != null && mAdapter.isMenuShow()) {
				mAdapter.hideMenu();
			}
		}
	}

	/**
	 * Passes an edit_from code for the current level (album-track 3, artist-track 4, folder-track
	 * 2) and the search key, which a query may already have replaced with "<unknown>".
	 */
	void gotoEditActivity() {
		Intent intent = new Intent();
		intent.setClass(this, LocalEditActivity.class);
		if (mCurrentLevel.equals(ARTIST_ALBUM_TRACK_LEVEL)) {
			intent.putExtra("edit_from", 3);
		} else if (mCurrentLevel.equals(ARTIST_TRACK_LEVEL)) {
			intent.putExtra("edit_from", 4);
		} else if (mCurrentLevel.equals(ARTIST_FOLDER_TRACK_LEVEL)) {
			intent.putExtra("edit_from", 2);
		}
		intent.putExtra("search_key", searchKey);
		startActivity(intent);
	}

	/**
	 * Clears the flag first so onResume does not repeat the reload, then drops the cursor and
	 * adapter and rebuilds both through changeLevel.
	 */
	private void reloadData() {
		mNeedReloadData = false;
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		mAdapter = null;
		changeLevel(mCurrentLevel);
	}

	/**
	 * Reads the field mNightMode, which the preference listener sets just before calling. The row
	 * layout is fixed when a SongListAdapter is built, so when rows exist a new adapter with the
	 * matching layout is installed over the same cursor.
	 */
	public void switchNightMode(boolean isNightMode) {
		if (mNightMode) {
			int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
			mLayoutFrame.setBackgroundColor(color);

			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
			color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
			mTitleView.setTextColor(color);
			mHeaderViewText.setTextColor(color);

			mList.setDivider(mContext.getResources().getDrawable(R.drawable.night_mode_line_list_cross));

			mFootView.findViewById(R.id.bottom_bar_line).setBackgroundResource(R.drawable.night_mode_line_list_cross);

		} else {
			int color = mContext.getResources().getColor(R.color.color_window_bg);
			mLayoutFrame.setBackgroundColor(color);

			mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
			ColorStateList csl = mContext.getResources().getColorStateList(R.color.textcolor_grid_item);
			mTitleView.setTextColor(android.graphics.Color.WHITE);
			mHeaderViewText.setTextColor(csl);

			mList.setDivider(mContext.getResources().getDrawable(R.drawable.line_list_cross));

			mFootView.findViewById(R.id.bottom_bar_line).setBackgroundResource(R.drawable.night_mode_line_list_cross);
		}


		if (mCursor != null && mCursor.getCount() > 0) {
			if (ARTIST_ALBUM_TRACK_LEVEL.equals(mCurrentLevel)) {
				mAdapter = new SongListAdapter(getApplication(), this,
						(!mNightMode) ? R.layout.local_song_item_layout : R.layout.night_mode_local_song_item_layout, mCursor,
						new String[] {}, new int[] {}, mList);
				setListAdapter(mAdapter);
			} else if (ARTIST_TRACK_LEVEL.equals(mCurrentLevel)) {
				if (mArtistHeaderLayout != null) {
					mArtistHeaderLayout.setVisibility(View.GONE);
				}
				mAdapter = new SongListAdapter(getApplication(), this,
						(!mNightMode) ? R.layout.local_song_item_layout : R.layout.night_mode_local_song_item_layout, mCursor,
						new String[] {}, new int[] {}, mList);
				setListAdapter(mAdapter);
			} else if (ARTIST_FOLDER_TRACK_LEVEL.equals(mCurrentLevel)) {
				if (mArtistHeaderLayout != null) {
					mArtistHeaderLayout.setVisibility(View.GONE);
				}
				mAdapter = new SongListAdapter(getApplication(), this,
						(!mNightMode) ? R.layout.local_song_item_layout : R.layout.night_mode_local_song_item_layout, mCursor,
						new String[] {}, new int[] {}, mList);
				setListAdapter(mAdapter);
			}
		}
	}

	/**
	 * Created on the first delete and reused; later calls only replace its message.
	 */
	Dialog mDeleteDialog = null;

	/**
	 * Builds the prompt from the artist and track fields set by the row's delete listener. The
	 * confirm listener deletes mSelectedId through LocalController. On success it re-runs the
	 * current level's query and sets the parent's update flag for that level; either way it shows
	 * a toast.
	 */
	private void delete(long localId) {
		mLogger.d("+++delete,localId;" + localId);
		StringBuilder sb = new StringBuilder();
		sb.append("确定要删除").append('\u2018');
		sb.append(mCurrentArtistName).append("-");
		sb.append(mCurrentTrackName).append('\u2019');
		sb.append("吗?");
		if (mDeleteDialog == null) {
			mDeleteDialog = DialogUtils.getMessageDialog(mContext, "删除", sb.toString(),
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (mDeleteDialog != null) {
								mDeleteDialog.dismiss();
							}
							StringBuilder msg = new StringBuilder();
							if (mLocalController.delete(mSelectedId)) {
								msg.append("已经成功删除").append('\u2018');
								msg.append(mCurrentArtistName).append("-");
								msg.append(mCurrentTrackName).append('\u2019');
								if (ARTIST_ALBUM_TRACK_LEVEL.equals(mCurrentLevel)) {
									getAlbumSongsCursor(null);
									LocalMainActivity.mNeddAlbumUpdate = true;
								} else if (ARTIST_TRACK_LEVEL.equals(mCurrentLevel)) {
									getArtistSongsCursor(null);
									LocalMainActivity.mNeedArtistUpdate = true;
								} else if (ARTIST_FOLDER_TRACK_LEVEL.equals(mCurrentLevel)) {
									getFolderSongsCursor(null);
									LocalMainActivity.mNeedFolderUpdate = true;
								}
								
								MusicUtils.notifyWidgetUpdate();
							} else {
								msg.append("'").append(mCurrentArtistName).append("-");
								msg.append(mCurrentTrackName).append("'");
								msg.append("删除失败");
							}
							showToast(LocalSongItemActivity.this, msg.toString());

						}

					}, new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mDeleteDialog != null) {
								mDeleteDialog.dismiss();
							}

						}

					});
		} else {
			DialogUtils.setDialogMessage(mDeleteDialog,
					sb.toString());
		}
		mDeleteDialog.show();
	}
	/**
	 * Only a showing dialog is dismissed; with release true it is also dropped, so the next delete
	 * builds a new one.
	 */
	private void dismissDeleteDialog(boolean release) {
		if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
			mDeleteDialog.dismiss();
			if (release) {
				mDeleteDialog = null;
			}
		}

	}

	/**
	 * A null searchKey gives a fixed title. An empty key or MediaStore.UNKNOWN_STRING shows the
	 * unknown-artist string on every level. The buttons are looked up and wired again on each
	 * call.
	 */
	private void setupTitle() {
		if (searchKey != null) {
			boolean unknown = StringUtils.isEmpty(searchKey)
					|| searchKey.equals(MediaStore.UNKNOWN_STRING);
			if (unknown) {
				mTitleView.setText(R.string.unknown_artist_name);
			} else {
				mTitleView.setText(searchKey);
			}
		} else {
			mTitleView.setText("本地歌曲");
		}
		mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPreviouList();
			}
		});
		mRightButton = (ImageButton) findViewById(R.id.title_bar_right);
		mLine = findViewById(R.id.vertical_line);
		mRightButton.setVisibility(View.VISIBLE);
		mLine.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoEditActivity();
			}
		});

	}

	/**
	 * Records the level, refreshes the title, installs a new adapter over the current mCursor with
	 * the row layout for the night mode, then starts that level's query. Any level other than the
	 * three track levels only updates the title.
	 */
	private void changeLevel(String level) {
		mLogger.d("++++changeLevel,level:" + level);
		mCurrentLevel = level;
		setupTitle();
		if (ARTIST_ALBUM_TRACK_LEVEL.equals(mCurrentLevel)) {
			mAdapter = new SongListAdapter(getApplication(), this,
					(!mNightMode) ? R.layout.local_song_item_layout : R.layout.night_mode_local_song_item_layout, mCursor, new String[] {},
					new int[] {}, mList);
			setListAdapter(mAdapter);
			getAlbumSongsCursor(null);
		} else if (ARTIST_TRACK_LEVEL.equals(mCurrentLevel)) {
			mAdapter = new SongListAdapter(getApplication(), this,
					(!mNightMode) ? R.layout.local_song_item_layout : R.layout.night_mode_local_song_item_layout, mCursor, new String[] {},
					new int[] {}, mList);
			setListAdapter(mAdapter);
			getArtistSongsCursor(null);

		} else if (ARTIST_FOLDER_TRACK_LEVEL.equals(mCurrentLevel)) {
			mAdapter = new SongListAdapter(getApplication(), this,
					(!mNightMode) ? R.layout.local_song_item_layout : R.layout.night_mode_local_song_item_layout, mCursor, new String[] {},
					new int[] {}, mList);
			setListAdapter(mAdapter);
			getFolderSongsCursor(null);

		}
	}

	/**
	 * 适用于本地歌曲和文件夹 扫描的状态切换
	 * 
	 * @param scanning
	 */
	private void updateViewScanning(boolean scanning) {
		// Posts instead of touching views, so the change runs on mHandler's thread.
		if (scanning) {
			mHandler.sendEmptyMessage(MSG_UPDATE_VIEW_SCAN_START);
		} else {
			mHandler.sendEmptyMessage(MSG_UPDATE_VIEW_SCAN_FINISH);
		}

	}

	/**
	 * Projection for every song query. SongListAdapter looks up _id, title and artist by name and
	 * throws if one is missing; getSongListForCursor returns null instead.
	 */
	String[] mSongCols = new String[] {"_id", "title",
			"title_key", "duration",
			"artist", "album", "_size",
			"data_from",
			"is_played",
			"title_letter"};

	/**
	 * Selects songs whose save_path equals the search key and whose album is not empty, plus the
	 * size and directory filter. With an empty filter the clause is "album != '' AND save_path =
	 * ?". The filter parameter is only logged.
	 */
	private Cursor getFolderSongsCursor(String filter) {
		StringBuilder where = new StringBuilder();
		where.append("album != ''");

		mLogger.d("+++getfoldersongCursor,filter:" + filter);

		String filterC = TingMp3DB.filterSizeAndDirs(LocalSongItemActivity.this);

		if (!StringUtils.isEmpty(filterC)) {
			// where already holds text at this point, so the check passes and AND joins the filter
			// clause.
			if (!StringUtils.isEmpty(where.toString())) {
				where.append(" AND ");
			}
			where.append(filterC);
		}
		where.append(" AND ");
		where.append("save_path").append(" = ?");
		String whereclause = where.toString();
		String sortOrder = "title_key ASC ";
		Cursor ret = null;
		Log.e("getfoldersonglist", "where:" + whereclause);
		// The unknown-artist label is swapped for "<unknown>" and written back to searchKey, so
		// later queries, the title and the edit screen all see "<unknown>".
		String msearch=searchKey.equals("未知歌手")?"<unknown>":searchKey;
		searchKey=msearch;
		// With the handler, the cursor reaches init asynchronously and null is returned; the query
		// runs here and is returned only when the handler is null.
		if (mQueryHandler != null) {
			mQueryHandler.startQuery(0, null,
					TingMp3DB.MusicInfoColumns.getContentUri(), mSongCols, whereclause,
					new String[] { msearch }, sortOrder);
		} else {
			ret = mLocalController.query(TingMp3DB.MusicInfoColumns.getContentUri(), mSongCols, whereclause,
					new String[] {msearch}, sortOrder);
		}
		
		// Runs before the new cursor arrives, so it shows the previous cursor's count; init calls
		// it again with the result.
		setUpBottomBar();
		return ret;
	}

	/**
	 * Same as the folder query but matched on artist, giving "album != '' AND <filter> AND
	 * artist=? " when a filter exists.
	 */
	private Cursor getArtistSongsCursor(String filter) {
		StringBuilder where = new StringBuilder();
		where.append("album != ''");
		mLogger.d("+++getAlbumCursor,filter:" + filter);

		String filterC = TingMp3DB.filterSizeAndDirs(LocalSongItemActivity.this);

		if (!StringUtils.isEmpty(filterC)) {
			if (!StringUtils.isEmpty(where.toString())) {
				where.append(" AND ");
			}
			where.append(filterC);
		}
		where.append(" AND artist=? ");
		String whereclause = where.toString();
		String sortOrder = "title_key ASC ";
		Cursor ret = null;
		Log.e("getartistsonglist", "where:" + whereclause);
		String msearch=searchKey.equals("未知歌手")?"<unknown>":searchKey;
		searchKey=msearch;
		if (mQueryHandler != null) {
			mQueryHandler.startQuery(0, null,
					TingMp3DB.MusicInfoColumns.getContentUri(), mSongCols, whereclause,
					new String[] { msearch }, sortOrder);
		} else {
			ret = mLocalController.query(TingMp3DB.MusicInfoColumns.getContentUri(), mSongCols, whereclause,
					new String[] {msearch}, sortOrder);
		}
		
		setUpBottomBar();
		return ret;
	}

	/**
	 * Starts with album=?, so the clause is "album=? " alone or "album=?  AND <filter>". Here it
	 * is the unknown-album label that is swapped for "<unknown>".
	 */
	private Cursor getAlbumSongsCursor(String filter) {
		StringBuilder where = new StringBuilder();
		where.append("album=? ");
		mLogger.d("+++getAlbumCursor,filter:" + filter);

		String filterC = TingMp3DB.filterSizeAndDirs(LocalSongItemActivity.this);

		if (!StringUtils.isEmpty(filterC)) {
			if (!StringUtils.isEmpty(where.toString())) {
				where.append(" AND ");
			}
			where.append(filterC);
		}

		String whereclause = where.toString();
		String sortOrder = "title_key ASC ";
		Cursor ret = null;
		Log.e("getartistsonglist", "where:" + whereclause);
		String msearch=searchKey.equals("未知专辑")?"<unknown>":searchKey;
		searchKey=msearch;
		if (mQueryHandler != null) {
			mQueryHandler.startQuery(0, null,
					TingMp3DB.MusicInfoColumns.getContentUri(), mSongCols, whereclause,
					new String[] { msearch }, sortOrder);
		} else {
			ret = mLocalController.query(TingMp3DB.MusicInfoColumns.getContentUri(), mSongCols, whereclause,
					new String[] {msearch}, sortOrder);
		}
	
		setUpBottomBar();
		return ret;
	}

	/**
	 * Projection for album rows, used only by getAlbumCursor.
	 */
	String[] mArtistAlbumCols = new String[] { "_id",
			"album", "album_key",
			"number_of_tracks", "album_image",
			"artist" };

	/**
	 * Album search used by the adapter's background filter. Each space-separated word becomes a
	 * LIKE pattern on album_key; for example, "a b" gives the arguments %keyFor(a)% and
	 * %keyFor(b)% and appends " AND album_key LIKE ?" twice. A null filter leaves keywords null,
	 * so no selection arguments are passed.
	 */
	private Cursor getAlbumCursor(String filter) {
		StringBuilder where = new StringBuilder();
		where.append("album != ''");
		mLogger.d("+++getAlbumCursor,filter:" + filter);
		String[] keywords = null;
		if (filter != null) {
			String[] searchWords = filter.split(" ");
			keywords = new String[searchWords.length];
			Collator col = Collator.getInstance();
			col.setStrength(Collator.PRIMARY);
			for (int i = 0; i < searchWords.length; i++) {
				keywords[i] = '%' + TingMp3DB.keyFor(searchWords[i]) + '%';
			}
			for (int i = 0; i < searchWords.length; i++) {
				where.append(" AND ");
				where.append("album_key LIKE ?");
			}

		}
		String filterC = TingMp3DB.filterSizeAndDirs(LocalSongItemActivity.this);

		if (!StringUtils.isEmpty(filterC)) {
			if (!StringUtils.isEmpty(where.toString())) {
				where.append(" AND ");
			}
			where.append(filterC);
		}

		String whereclause = where.toString();
		String sortOrder = "album_key ASC ";
		Cursor ret = null;
		if (mQueryHandler != null) {
			mQueryHandler.startQuery(0, null, TingMp3DB.AlbumColumns.getContentUri(), mArtistAlbumCols,
					whereclause, keywords, sortOrder);
		} else {
			ret = mLocalController.query(TingMp3DB.AlbumColumns.getContentUri(), mArtistAlbumCols, whereclause, keywords, sortOrder);
		}
		
		return ret;
	}

	/**
	 * Cursor adapter for the song rows. from and to are empty, so bindView does all the binding;
	 * column indices are cached and refreshed whenever the cursor changes.
	 */
	private class SongListAdapter extends SimpleCursorAdapter {
		private int mAlbumIdIdx;
		private int mSongNameIdx;
		private int mArtistNameIdx;
		private QueryHandler mQueryHandler;
		/**
		 * Last constraint and whether it is set, so runQueryOnBackgroundThread can reuse the
		 * current cursor for a repeated constraint.
		 */
		private String mConstraint = null;
		private boolean mConstraintIsValid = false;
		private LocalSongItemActivity mActivity;
		private String mUnknownAlbum;

		SongListAdapter(Context context, LocalSongItemActivity currentactivity,
				int layout, Cursor cursor, String[] from, int[] to,
				ListView list) {
			super(context, layout, cursor, from, to);
			mActivity = currentactivity;
			// Label shown in place of an empty or unknown artist.
			mUnknownAlbum = "未知歌手";
			getColumnIndices(cursor);

		}

		/**
		 * A null cursor keeps the old indices; changeCursor reads them again for each new cursor.
		 */
		private void getColumnIndices(Cursor cursor) {
			if (cursor != null) {
				mAlbumIdIdx = cursor.getColumnIndexOrThrow("_id");
				mSongNameIdx = cursor.getColumnIndexOrThrow("title");
				mArtistNameIdx = cursor.getColumnIndexOrThrow("artist");

			}
		}

		/**
		 * mShowMenuId is the activity's field; clearing it and notifying makes bindView close
		 * every open menu.
		 */
		public void hideMenu() {
			mShowMenuId = -1;
			
			notifyDataSetChanged();
		}

		public boolean isMenuShow() {
			return mShowMenuId >= 0;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = super.newView(context, cursor, parent);
			ViewHolder vh = new ViewHolder();
			vh.line1 = (TextView) v.findViewById(R.id.local_list_item_2_line1);
			vh.line2 = (TextView) v.findViewById(R.id.local_list_item_2_line2);
			vh.mPlayStatus_indicator = v.findViewById(R.id.play_song_indicater);
			vh.hint = (ImageView) v.findViewById(R.id.local_list_item_2_arrow);
			vh.itemContainer = (RelativeLayout) v
					.findViewById(R.id.local_list_item_name_container);
			vh.mMenuLayout = (LinearLayout) v
					.findViewById(R.id.local_list_click_menu);
			vh.mMenuPlay = (ImageView) v.findViewById(R.id.local_list_play);
			vh.mMenuSeperator1 = v
					.findViewById(R.id.local_menu_separator1);
			vh.mMenuAddTo = (ImageView) v.findViewById(R.id.local_list_addto);
			vh.mPlayContainer = (LinearLayout) v
					.findViewById(R.id.local_list_play_container);
			vh.mAddToContainer = (LinearLayout) v
					.findViewById(R.id.local_list_addto_container);
			vh.mFilterContainer = (LinearLayout) v
					.findViewById(R.id.local_list_filter_container);
			vh.mPlayName = (TextView) v.findViewById(R.id.local_list_play_name);
			vh.mAddToName = (TextView) v
					.findViewById(R.id.local_list_addto_name);
			vh.mFilterName = (TextView) v
					.findViewById(R.id.local_list_filter_name);
			vh.mArrowContainer = (RelativeLayout) v
					.findViewById(R.id.local_list_item_arrow_container);
			v.setTag(vh);
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final ViewHolder vh = (ViewHolder) view.getTag();
			final String artist = cursor.getString(mArtistNameIdx);
			// Holds the title column, which the delete dialog shows as the track name.
			final String albumName = cursor.getString(mSongNameIdx);
			final long id = cursor.getLong(mAlbumIdIdx);
			
			// 歌曲名称
			String name = cursor.getString(mSongNameIdx);
			// The listener gets the cursor position, which becomes the start index for playback.
			vh.itemContainer.setOnClickListener(new SongItemClickListener(cursor.getPosition(),vh));
			// The arrow toggles the menu. Opening sets mShowMenuId and rebinds, so any other open
			// menu closes; closing acts on this row directly.
			vh.mArrowContainer.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (vh.mMenuLayout.getVisibility() == View.GONE) {
						mShowMenuId = id;
						notifyDataSetChanged();
					} else {
						vh.mMenuLayout.setVisibility(View.GONE);
						mShowMenuId = -1;
						vh.hint.setImageResource(R.drawable.ic_playlist_hint);
					}
				}
			});
			// Rows are recycled, so a row showing the menu for another id is closed here, and a
			// row whose id matches is reopened below.
			if (mShowMenuId != id
					&& vh.mMenuLayout.getVisibility() == View.VISIBLE) {
				vh.mMenuLayout.setVisibility(View.GONE);
				vh.hint.setImageResource(R.drawable.ic_playlist_hint);
			}

			if (mShowMenuId == id
					&& vh.mMenuLayout.getVisibility() == View.GONE) {
				vh.mMenuLayout.setVisibility(View.VISIBLE);
				mShowMenuId = id;
				vh.hint.setImageResource(R.drawable.ic_playlist_hint_up);
			}
			vh.itemContainer.setOnLongClickListener(new SongItemLongClickListener(id,vh));
			boolean unknown = StringUtils.isEmpty(name)
					|| name.equals(MediaStore.UNKNOWN_STRING);
			if (unknown) {
				String unknownName = mUnknownAlbum;
			}
			vh.line1.setText(name);

			// An empty artist or MediaStore.UNKNOWN_STRING is shown as the unknown label.
			String displayArtist = artist;
			unknown = StringUtils.isEmpty(artist)
					|| artist.equals(MediaStore.UNKNOWN_STRING);
			if (unknown) {
				displayArtist = mUnknownAlbum;
			}
			vh.line2.setText(displayArtist);

			// Playing and paused songs share the play-status colour and indicator. Both checks
			// query the bound service and give false while it is unbound.
			boolean isPause = mActivity.isPaused(id);
			boolean isPlaying = mActivity.isPlaying(id);
			if (isPlaying) {
				vh.mPlayStatus_indicator.setVisibility(View.VISIBLE);
				ColorStateList list = LocalSongItemActivity.this.mContext.getResources().getColorStateList(
						R.color.music_play_status_text);
				vh.line1.setTextColor(list);
				vh.line2.setTextColor(list);
			} else if (isPause) {
				vh.mPlayStatus_indicator.setVisibility(View.VISIBLE);
				ColorStateList list = LocalSongItemActivity.this.mContext.getResources().getColorStateList(
						R.color.music_play_status_text);
				vh.line1.setTextColor(list);
				vh.line2.setTextColor(list);
			} else {
				ColorStateList list = LocalSongItemActivity.this.mContext.getResources().getColorStateList(
						mNightMode ? R.color.night_mode_textcolor_grid_item :
						R.color.dropdrown_menu_text);
				vh.line1.setTextColor(list);
				list = LocalSongItemActivity.this.mContext.getResources().getColorStateList(
						mNightMode ? R.color.night_mode_textcolor_grid_item_2 :
						R.color.listitem_second_title);
				vh.line2.setTextColor(list);
				vh.mPlayStatus_indicator.setVisibility(View.INVISIBLE);
			}
			// Menu actions are wired only for non-negative ids, the same ids getSongListForCursor
			// keeps.
			if (cursor.getLong(mAlbumIdIdx) >= 0) {
				// The play entry calls addSongIdToPlaylist with the row id and an empty string,
				// then closes the menu.
				vh.mPlayContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mLocalController.addSongIdToPlaylist(LocalMainActivity.getLocalMusicContext(),
								id,"");
						if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
							vh.mMenuLayout.setVisibility(View.GONE);
							mShowMenuId = -1;
							vh.hint.setImageResource(R.drawable.ic_playlist_hint);
						}

					}

				});
				// The second entry passes the row id to setRingtoneFromLocal on LocalController.
				vh.mAddToContainer.setOnClickListener(new OnClickListener() {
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
				final String artistName = displayArtist;
				// The delete entry copies artist, title and id into the activity fields before
				// delete reads them.
				vh.mFilterContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mCurrentArtistName = artistName;
						mCurrentTrackName = albumName;
						mSelectedId = id;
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
		 * While the activity is finishing, an incoming cursor is closed and replaced by null.
		 * Otherwise a different cursor becomes mActivity.mCursor and the base class swaps it in,
		 * closing the old one; passing the current cursor does nothing.
		 */
		@Override
		public void changeCursor(Cursor cursor) {
			if (mActivity.isFinishing() && cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (cursor != mActivity.mCursor) {
				mActivity.mCursor = cursor;
				getColumnIndices(cursor);
				super.changeCursor(cursor);
			}
		}

		/**
		 * Returns the current cursor when the constraint equals the cached one; otherwise it runs
		 * getAlbumCursor and caches the constraint. When the activity's query handler exists,
		 * getAlbumCursor returns null, because its result goes to init.
		 */
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			String s = constraint.toString();
			if (mConstraintIsValid
					&& ((s == null && mConstraint == null) || (s != null && s
							.equals(mConstraint)))) {
				return getCursor();
			}
			Cursor c = mActivity.getAlbumCursor(s);
			mConstraint = s;
			mConstraintIsValid = true;
			return c;
		}

		public AsyncQueryHandler getQueryHandler() {
			return mQueryHandler;
		}

		public void setActivity(LocalSongItemActivity newactivity) {
			mActivity = newactivity;
		}

	}

	/**
	 * Views of one row, stored as its tag by newView.
	 */
	static class ViewHolder {
		TextView line1;
		TextView line2;
		ImageView hint;
		
		RelativeLayout mFileName;
		RelativeLayout itemContainer;
		
		LinearLayout mMenuLayout;
		ImageView mMenuPlay;
		View mMenuSeperator1;
		View mMenuSeperator2;
		ImageView mMenuAddTo;
		ImageView mMenufilter;
		View mPlayStatus_indicator;
		RelativeLayout mArrowContainer;
		LinearLayout mPlayContainer;
		LinearLayout mAddToContainer;
		LinearLayout mFilterContainer;
		TextView mPlayName;
		TextView mAddToName;
		TextView mFilterName;

	}

	/**
	 * Binds the album header views and the album play button, whose click runs randomPlay through
	 * onClick.
	 */
	public void setupViews() {
		mArtistHeaderLayout = (LinearLayout) findViewById(R.id.local_artist_album_header);
		mAlbumInfoTitle = (TextView) findViewById(R.id.local_album_info_title);
		mAlbumInfoImage = (ImageView) findViewById(R.id.local_album_info_image);
		mAlbumInfoArtist = (TextView) findViewById(R.id.local_album_info_artist);
		mAlbumInfoNum = (TextView) findViewById(R.id.local_album_info_num);
		mAlbumPlay = (Button) findViewById(R.id.album_playing);
		mAlbumPlay.setOnClickListener(this);
		setUpBottomBar();
	}

	/**
	 * Shows the count from mCursor; for example, 12 songs give "12首歌曲". A zero count also hides
	 * the list and shows the empty text. With no cursor the text is cleared and visibility is left
	 * as it was.
	 */
	private void setUpBottomBar() {
		if (mCursor != null) {
			int count = mCursor.getCount();
			mBottomBar.setText(count + "首歌曲");
			mBottomBar.setVisibility(View.VISIBLE);
			if (count == 0) {
				mEmptyTextView.setVisibility(View.VISIBLE);
				mList.setVisibility(View.GONE);
				refreshEmptyView();
			}
		} else {
			mBottomBar.setText("");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		mLogger.d("++onStart(),enter");
	}

	/**
	 * Sets MusicPlayService.LOCAL_FROM to a tag for the current level before playback: folder
	 * "lf", album "lalm", artist "lart". The album level leaves it unchanged.
	 */
	private void setMediaPlayFrom() {
		if (ARTIST_ALBUM_LEVEL.equals(mCurrentLevel)) {

		} else if (ARTIST_FOLDER_TRACK_LEVEL.equals(mCurrentLevel)) {
			MusicPlayService.LOCAL_FROM = "lf";
		} else if (ARTIST_ALBUM_TRACK_LEVEL.equals(mCurrentLevel)) {
			MusicPlayService.LOCAL_FROM = "lalm";
		} else if (ARTIST_TRACK_LEVEL.equals(mCurrentLevel)) {
			MusicPlayService.LOCAL_FROM = "lart";
		}
	}

	/**
	 * All queries use token 0 and a null cookie, so each result goes to init whichever level
	 * started it.
	 */
	class QueryHandler extends AsyncQueryHandler {
		QueryHandler(ContentResolver res) {
			super(res);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

			init(cursor);
		}
	}

	/**
	 * Always returns true, so dispatchKeyEvent reports the back key as handled.
	 */
	private boolean gotoPreviouList() {
		if (mLocalMusicActivity != null) {
			mLocalMusicActivity.gotoPreviouLevel();
		}
		return true;
	}

	/**
	 * Opening goes through notifyDataSetChanged, so the menu is still GONE at the second check,
	 * which only closes a menu that was already open. Returns false, so a click is still delivered
	 * afterwards and isLongClick suppresses it.
	 */
	class SongItemLongClickListener implements OnLongClickListener {
		private long id = 0;
		ViewHolder vh = null;
		
		SongItemLongClickListener(long index, ViewHolder v) {
			id = index;
			vh = v;
		}

		@Override
		public boolean onLongClick(View arg0) {
			mShowMenuId = id;
			isLongClick = true;
			if (vh.mMenuLayout.getVisibility() == View.GONE) {
				mShowMenuId = id;
				mAdapter.notifyDataSetChanged();				
			}
			if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
				vh.mMenuLayout.setVisibility(View.GONE);
				mShowMenuId = -1;
				vh.hint.setImageResource(R.drawable.ic_playlist_hint);
			}
			return false;
		}
	};
	
	/**
	 * The int id is the row's cursor position; playMusic receives it as the start position with a
	 * localId of 0.
	 */
	class SongItemClickListener implements OnClickListener {
		private int id=0;
		ViewHolder vh=null;

		SongItemClickListener(int index,ViewHolder v) {
			id= index;
			vh=v;
		}

		@Override
		public void onClick(View v) {
			// Set by the long-click listener, so the click that follows a long press neither
			// starts playback nor closes the menu. It is reset at the end of every click.
			if(isLongClick){
				isLongClick = false;
				return;
			}
			playMusic(0,id,false);
			if(ARTIST_FOLDER_TRACK_LEVEL.equals(mCurrentLevel)){
				LocalMainActivity.mNeedFolderUpdate=true;
			}
			if(vh.mMenuLayout.getVisibility()==View.VISIBLE){
				vh.mMenuLayout.setVisibility(View.GONE);
				mShowMenuId = -1;
				vh.hint.setImageResource(R.drawable.ic_playlist_hint);
			}else{
				mAdapter.hideMenu();
			}
			isLongClick = false;
		}

	};

	/**
	 * Position 0 is the header and starts random play. Other positions are shifted by the header
	 * count to a cursor row; for example, position 3 with one header plays from row 2. A click on
	 * the footer or beyond is ignored when an adapter exists.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (mAdapter == null
				|| position < mAdapter.getCount()
						+ l.getHeaderViewsCount()) {
		if ((mAdapter != null) && (position == 0)) {
			// 随机播放全部
			randomPlay();
		} else {
			if (mCursor == null || mCursor.getCount() == 0) {
				return;
			}
			int pos = position - l.getHeaderViewsCount();
			mCursor.moveToPosition(pos);
			long idx = mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));
			mLogger.d("+++onListItemClick,position:" + position + ",id:"
					+ id);
			playMusic(idx, pos, false);
		}
}
	}

    /**
     * True only when the service's current audio id equals localId and the service is playing; a
     * RemoteException or an unbound service gives false.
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
     * Same as isPlaying but uses the service's paused state.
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
	 * Pauses only when the service reports playing; localId is only logged.
	 */
	private void pauseMusic(long localId) {
		if (mService != null) {
			try {
				if (mService.isPlaying()) {
					mService.pause();

				}

			} catch (RemoteException ex) {
				mLogger.d("+++pause , remote exception ");
			}
			mLogger.d("+++pauseMusic,localId;" + localId);
		}

	}


	/**
	 * Plays the given cursor's songs from position without setting LOCAL_FROM, then broadcasts
	 * check_player.
	 */
	private void playMusicFromAlbum(Cursor c, int position) {
		long[] list;
		mLogger.d("+++playMusic,pos:" + position);
		
		list = getSongListForCursor(c);
		
		mLogger.d("+++playMusic,list length;" + list.length + ",pos:"
				+ position);
		if (list == null || list.length == 0) {
			showToast(this, "播放列表为空");
		} else {
			MusicUtils.playAllLocal(this, list, position, false);
			Intent i = new Intent("com.ixderex.mp3.check_player");
			sendBroadcast(i);
		}
	}


	/**
	 * Builds the id list from mCursor, which also publishes the now-playing list. It tags the
	 * source level, starts playback from position, shuffled when random is true, and broadcasts
	 * check_player.
	 */
	private void playMusic(long localId,int position, boolean random) {
		long[] list;
		mLogger.d("+++playMusic,,pos:" + position);
		list = getSongListForCursor(mCursor);
		mLogger.d("+++playMusic,list length;" + list.length + ",pos:"
				+ position);
		if (list == null || list.length == 0) {
			showToast(this, "播放列表为空");
		} else {
			setMediaPlayFrom();
			MusicUtils.playAllLocal(this, list, position, random);
			Intent i = new Intent("com.ixderex.mp3.check_player");
			sendBroadcast(i);
		}
	}
	private void showToast(Context context,int resId) {
		ToastUtils.showShortToast(context, resId);
	}
	private void showToast(Context context,String string) {
		ToastUtils.showShortToast(context, string);
	}


	/**
	 * Rebuilt on each getSongListForCursor call and handed to NowPlaylistSingleton.
	 */
	private ArrayList<BaiduMp3MusicFile> mBmmfList = new ArrayList<BaiduMp3MusicFile>();

	/**
	 * Walks the cursor from the first row and collects the id plus a music-file entry with artist
	 * and title for each row whose id is not negative; for example, ids 5, -1, 9 give [5, 9] and
	 * two entries. Leaves the cursor past the last row. A missing column returns null; a null or
	 * empty cursor returns the shared empty array.
	 */
	public long[] getSongListForCursor(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0) {
			return sEmptyList;
		} else {

			int len = cursor.getCount();
			long[] list = new long[len];
			BaiduMp3MusicFile bmmf;
			ArrayList<Long> arrayList = new ArrayList<Long>();

			cursor.moveToFirst();
			long[] ls = null;
			int colidx;
			int  artistIdx, trackTitleIdx;
			try {
				colidx = cursor.getColumnIndexOrThrow("_id");
				trackTitleIdx = cursor.getColumnIndexOrThrow("title");
				artistIdx = cursor.getColumnIndexOrThrow("artist");
				
			} catch (IllegalArgumentException ex) {
				return ls;

			}
			int i = 0;
			mBmmfList.clear();
			for (i = 0; i < len; i++) {
				list[i] = cursor.getLong(colidx);
				bmmf = new BaiduMp3MusicFile();
				bmmf.mDataType = 0;
				bmmf.mIdInMusicInfo = list[i];
				bmmf.mArtistName = cursor.getString(artistIdx);
				bmmf.mTrackName=cursor.getString(trackTitleIdx);
				if (list[i] >= 0) {
					mBmmfList.add(bmmf);
					arrayList.add(list[i]);
				}
				cursor.moveToNext();
			}
			setPlayingListAdapter(this);

			int arrayLen = arrayList.size();
			ls = new long[arrayLen];
			for (i = 0; i < arrayLen; i++) {
				ls[i] = arrayList.get(i);
			}

			return ls;
		}
	}

	/**
	 * Installs a playlist adapter over mBmmfList in NowPlaylistSingleton and sets the same list as
	 * its files.
	 */
	protected void setPlayingListAdapter(Context context) {
		NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton
				.getInstance();
		nowPlaylistSingleton.setAdapter(new MusicPlaylistItemAdapter(this,
				mBmmfList), 0, 0);
		nowPlaylistSingleton.setBaiduMp3MusicFiles(mBmmfList);
	}

	/**
	 * 返回当前播放歌曲的Id，服务不可用时返回-1
	 * 
	 * @return
	 */
	private long getCurrentTrackId() {
		if (mService != null) {
			try {
				return mService.getAudioId();
			} catch (RemoteException ex) {
			}
		}
		return -1;
	}

	/**
	 * Null when the service is unbound or the call fails.
	 */
	private String getCurrentAlbum() {
		if (mService != null) {
			try {
				return mService.getAlbumName();
			} catch (RemoteException ex) {
			}
		}
		return null;
	}
	
	/**
	 * 返回当前播放歌曲名，服务不可用时返回空串
	 * 
	 * @return
	 */
	private String getCurrentTrackName() {
		if (mService != null) {
			try {
				return mService.getAudioName();
			} catch (RemoteException ex) {
			}
		}
		return "";
	}
	
	/**
	 * 返回当前播放歌曲的歌手名，服务不可用时返回null
	 * 
	 * @return
	 */
	private String getCurrentArtist() {
		if (mService != null) {
			try {
				return mService.getArtistName();
			} catch (RemoteException ex) {
			}
		}
		return null;
	}

	/**
	 * Logs the click, sets play mode 3 on the service and plays from position 0 with random true.
	 * Exceptions are caught and printed, including the NullPointerException raised while the
	 * service is not yet bound.
	 */
	protected void randomPlay() {
		LogController
				.createInstance(getApplicationContext()).pvListClicked(
						"sf");
		try {
			mService.setPlayMode(3);
			playMusic(0,0, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the back button and the album play button registered in setupViews.
	 */
	@Override
	public void onClick(View v) {
		if (v == mBackButton) {
				gotoPreviouList();
		} else if (v == mAlbumPlay) {
			randomPlay();
		}

	}

	/**
	 * Receives each query result, and does nothing while mAdapter is null. The cursor goes to the
	 * adapter first. An unmounted card then makes it count as null, which shows the storage error
	 * and refreshes the title and bottom bar. Otherwise non-empty results show the list and edit
	 * button, and zero rows show the empty text.
	 */
	public void init(Cursor newcursor) {
		mLogger.d(new StringBuilder("+++init,cursor count:").append(
				newcursor != null ? newcursor.getCount() : 0).toString());
		if (mAdapter != null) {
			mAdapter.changeCursor(newcursor);
			boolean sdcard = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (!sdcard) {
				newcursor = null;
			}
			if (newcursor == null) {
				closeContextMenu();
				showErrorInfo();
				setupTitle();
				setUpBottomBar();
			} else {
				
				if (newcursor != null && newcursor.getCount() != 0) {
					mList.setVisibility(View.VISIBLE);
					mEmptyTextView.setVisibility(View.GONE);
					mRightButton.setVisibility(View.VISIBLE);
				} else {
					mEmptyTextView.setVisibility(View.VISIBLE);
					mList.setVisibility(View.GONE);
					mRightButton.setVisibility(View.INVISIBLE);
					refreshEmptyView();
				}
				setUpBottomBar();
			}
			

		}

	}

	/**
	 * Shared or unmounted storage and removed storage each get their own message; any other state
	 * shows the empty-list message.
	 */
	private void showErrorInfo() {
		mList.setVisibility(View.GONE);
		mScanEmptyView.setVisibility(View.GONE);
		mEmptyTextView.setVisibility(View.VISIBLE);
		String status = Environment.getExternalStorageState();
		mLogger.d("+++showErrorInfo,status:" + status);
		if (status.equals(Environment.MEDIA_SHARED)
				|| status.equals(Environment.MEDIA_UNMOUNTED)) {
			mEmptyTextView.setText("很抱歉，SD卡不可用");
		} else if (status.equals(Environment.MEDIA_REMOVED)) {
			mEmptyTextView.setText("很抱歉，SD卡已移除");
		} else {
			refreshEmptyView();
		}
	}

	private void refreshEmptyView() {
		if (mEmptyTextView != null) {
			mEmptyTextView.setText("歌曲列表为空");
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Shared zero-length result returned by getSongListForCursor for a null or empty cursor.
	 */
	private static final long[] sEmptyList=new long[0];
}
