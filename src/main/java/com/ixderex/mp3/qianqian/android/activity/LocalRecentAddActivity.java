/*
 * Shows the songs most recently added to the local music database as a list hosted inside
 * LocalMainActivity, loading 20 rows first and then 40 and 100 on request. getRecentAddCursor
 * builds the query, QueryHandler runs it off the calling thread, and init hands the resulting
 * cursor to AlbumListAdapter. The adapter's changeCursor keeps the activity's mCursor in step, and
 * its bindView draws each row with its play state taken from the bound IMusicPlayService and a
 * drop-down menu keyed on mShowMenuId. Broadcast receivers, a content observer and a preference
 * listener react to scans, storage unmounting, database changes, filter changes and night mode. In
 * the foreground they reload at once; otherwise they defer through mNeedReloadData until onResume.
 * Clearing stores the newest add time as a cutoff that later queries exclude.
 */
package com.ixderex.mp3.qianqian.android.activity;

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
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

import java.text.Collator;
import java.util.ArrayList;

/**
 * @ClassName: LocalRecentAddActivity
 * @Description:最近添加
 * 
 */
public class LocalRecentAddActivity extends ListActivity implements
		View.OnCreateContextMenuListener, ServiceConnection,
		OnScrollListener, View.OnClickListener {
	private static final String TAG = "LocalRecentAddActivity";
	/**
	 * Page size of the first query. The footer's more action compares the loaded row count with it
	 * to choose the next limit: 20 rows, then 40, then TOTAL.
	 */
	static final int ONCE = 20;
	/**
	 * Largest row limit the footer requests; it is used once 40 rows are loaded.
	 */
	static final int TOTAL = 100;
	/**
	 * Shared zero-length result that getSongListForCursor returns for a null or empty cursor, so
	 * those callers get an array.
	 */
	private static final long[] sEmptyList = new long[0];
	private BitmapDrawable mDefaultAlbumIcon;
	/**
	 * Set when the adapter is handed out through onRetainNonConfigurationInstance; onDestroy then
	 * leaves the adapter's cursor attached.
	 */
	private boolean mAdapterSent;
	/**
	 * Message codes posted to mHandler, so that view changes triggered by broadcasts run on the
	 * thread that created the handler.
	 */
	private static final int MSG_UPDATE_VIEW_SCAN_START = 1;

	private static final int MSG_UPDATE_VIEW_SCAN_FINISH = 2;

	private static final int MSG_UPDATE_VIEW_MEDIA_UNMOUNT = 3;

	/**
	 * True between onResume and onPause. The observer and the preference listener use it to choose
	 * between refreshing now and setting mNeedReloadData.
	 */
	private boolean mIsActivityForeground = false;
	/**
	 * Set when data changed while the activity was in the background; onResume then calls
	 * reloadData, which clears it.
	 */
	private boolean mNeedReloadData = false;

	/**
	 * date_added of the newest row seen, read once from the first row of the first non-empty
	 * result ordered newest first. The value -1 means it has not been read yet.
	 * cleanRecentAddSongs uses it as the clearing cutoff.
	 */
	private int mLatestAddTime = -1;

	/**
	 * Holds the cursor that the latest add time was read from; onDestroy closes it.
	 */
	private Cursor mCursorForLastTime = null; // 查询最后添加时间的游标

	/**
	 * Number of recently added songs as counted by LocalController. It starts at 1 until
	 * getAllSongCount runs, and setUpBottomBar compares it with the loaded row count.
	 */
	private int mAllSongCount = 1;

	/**
	 * 服务绑定
	 */
	private MusicUtils.ServiceToken mToken;
	/**
	 * Remote playback service, null until onServiceConnected; the play-state checks treat null as
	 * not playing.
	 */
	IMusicPlayService mService;

	/**
	 * 标题部分
	 */
	private ImageButton mBackButton;
	TextView mTitleView;

	private View mTitleBar;

	Button mRightButton;
	private ListView mList;

	/**
	 * 播放全部按钮
	 */

	private Button mAlbumPlay;

	/**
	 * 列表底栏部分
	 */
	View mBomContainer;
	private View mMoreContainer;
	private TextView mBottomBar;
	private TextView mMoreTextView;

	private TextView mEmptyTextView;
	private RelativeLayout mScanEmptyView;

	/**
	 * 在线播放
	 */
	private Button mOnlineButton;
	// 列表头部与底部
	private View mHeaderView;
	private TextView mHeaderViewText;
	private View mFootView;

	/**
	 * Set by a long press and cleared by the next click, so that the release ending a long press
	 * does not also start playback.
	 */
	public boolean isLongClick = false;

	/**
	 * 列表适配器
	 */
	private AlbumListAdapter mAdapter;
	private QueryHandler mQueryHandler;
	Context mContext;
	LocalMainActivity mLocalMusicActivity;
	private LocalController mLocalController;
	private Cursor mCursor;

	/**
	 * Row id whose drop-down menu is open, or -1 when none is. bindView opens the menu only on the
	 * row whose id matches, so after a rebind at most one row shows it.
	 */
	public long mShowMenuId = -1L;

	PreferencesController pc;

	/**
	 * Turns scan start and finish broadcasts into handler messages: start hides the list behind
	 * the scanning view, and finish reloads the data.
	 */
	private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("LocalArtistActivity", "action = " + action);
			if ("com.ixderex.mp3.android.ACTION_SCAN_START".equals(action)
					|| Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
				updateViewScanning(true);
			} else if ("com.ixderex.mp3.android.ACTION_SCAN_FINISH".equals(action)) {
				updateViewScanning(false);
			}
		}

	};

	private BroadcastReceiver mUnmountReceiver = null;
	/**
	 * Runs view updates posted by the receivers. Scan finish shows the list again and rebuilds the
	 * adapter. Unmount calls init(null), which clears the adapter's cursor and shows the storage
	 * error text.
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
				mScanEmptyView.setVisibility(View.GONE);
				mList.setVisibility(View.VISIBLE);
				reloadSongData();
				break;
			case MSG_UPDATE_VIEW_MEDIA_UNMOUNT:
				init(null);
				break;
			}
		}
	};

	private void updateViewScanning(boolean scanning) {
		if (scanning) {
			mHandler.sendEmptyMessage(MSG_UPDATE_VIEW_SCAN_START);
		} else {
			mHandler.sendEmptyMessage(MSG_UPDATE_VIEW_SCAN_FINISH);
		}
	}

	private void registScanReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixderex.mp3.android.ACTION_SCAN_FINISH");
		// Because the filter names a data scheme, only broadcasts whose intent carries a file: URI
		// match it.
		filter.addDataScheme("file");
		registerReceiver(mScanReceiver, filter);
	}

	private void unRegistScanReceiver() {
		unregisterReceiver(mScanReceiver);
	}

	/**
	 * @Description:注册事件：包括卸载SD卡操作等
	 * 
	 */
	public void registMediaUnmountReceiver() {
		// The null check keeps a second call from registering another receiver;
		// unRegistMediaUnmountReceiver resets the field so the receiver can be registered again.
		if (mUnmountReceiver == null) {
			mUnmountReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();

					if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
						// The storage state is checked again, so the list is cleared only if
						// storage is still not mounted when the broadcast arrives.
						String status = Environment.getExternalStorageState();
						if (!status.equals(Environment.MEDIA_MOUNTED)) {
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

	/**
	 * Reacts to changes in the music info table. It recounts the songs, then redraws the visible
	 * rows in the foreground or flags a full reload for onResume otherwise. The observer's handler
	 * is created on the thread that constructs the activity.
	 */
	private ContentObserver mProviderStatusObserver = new ContentObserver(
			new Handler()) {
		public void onChange(boolean selfChange) {
			LogUtil.d(TAG, "+++onChange,mProviderStatusObserver Change:"
					+ selfChange);
			getAllSongCount();
			if (mIsActivityForeground) {
				getListView().invalidateViews();
			} else {
				mNeedReloadData = true;
			}
		}
	};

	/**
	 * @Description:注册数据库监听
	 * 
	 */
	private void registerProviderObserver() {
		// Passing false for notifyForDescendants means changes notified on URIs below this one are
		// not delivered.
		getContentResolver().registerContentObserver(
				TingMp3DB.MusicInfoColumns.getContentUri(), false,
				mProviderStatusObserver);
	}

	/**
	 * @Description:解除数据库监听
	 * 
	 */
	private void unregisterProviderObserver() {
		getContentResolver().unregisterContentObserver(mProviderStatusObserver);
	}

	/**
	 * Size or directory filter changes alter the where clause built by getRecentAddCursor, so the
	 * list is rebuilt now in the foreground or at the next onResume. A night_mode change updates
	 * the field first because switchNightMode reads mNightMode.
	 */
	private OnSharedPreferenceChangeListener mPreferenceListener = new OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if (!StringUtils.isEmpty(key)
					&& (key.equals("music_size_filter") || key
							.equals("music_directory_filter"))) {
				// filter changed
				if (mIsActivityForeground) {
					// 在前台，立刻刷新界面
					reloadData();
				} else {
					mNeedReloadData = true;
				}
			} else if (!StringUtils.isEmpty(key)
					&& key.equals("night_mode")) {
				mNightMode = prefs.getBoolean(key, false);
				switchNightMode(mNightMode);
			}
		}
	};

	/**
	 * Registered only between onResume and onPause; it redraws rows so the playing and paused
	 * colours follow the service.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent broadcast) {
			String action = broadcast.getAction();
			if (action.equals("com.ixderex.mp3.playing_state_changed")
					|| action.equals("com.ixderex.mp3.playinfo_changed")) {
				if (mCursor != null) {
					getListView().invalidateViews();
				}
			}
		}
	};
	private boolean mNightMode = false;
	/**
	 * Projection for every query. AlbumListAdapter reads _id, title and artist, and the first-load
	 * and clear paths read date_added.
	 */
	String[] mSongCols = new String[] { "_id",
			"title",
			"title_key",
			"duration",
			"artist",
			"album",
			"_size",
			"data_from",
			"is_played",
			"title_letter",
			"date_added" };

	/**
	 * Rebuilt by each getSongListForCursor call and then shared with NowPlaylistSingleton as the
	 * current play list.
	 */
	private ArrayList<BaiduMp3MusicFile> mBmmfList = new ArrayList<BaiduMp3MusicFile>();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// 注册偏好设置改变监听
		pc = PreferencesController.getPreferences(this);
		pc.addListener(mPreferenceListener);
		mNightMode = pc.getNightMode();

		// Window features must be requested before setContentView, which is why these calls come
		// first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// This activity runs inside LocalMainActivity. The parent's context is used for binding
		// the service, for resources and for navigating back.
		mContext = LocalMainActivity.getLocalMusicContext();
		mLocalMusicActivity = (LocalMainActivity) mContext;
		// 服务的绑定
		mToken = MusicUtils.bindToService(mLocalMusicActivity, this);

		// Created before reloadSongData so that getRecentAddCursor takes the asynchronous path.
		mQueryHandler = new QueryHandler(getContentResolver());
		setContentView(R.layout.local_recent_view);

		mTitleBar = findViewById(R.id.title_bar);
		mTitleView = (TextView) findViewById(R.id.title_bar_title);
		View titleSep = findViewById(R.id.local_title_separator);
		titleSep.setVisibility(View.VISIBLE);
		// 局部布局
		mHeaderView = LayoutInflater.from(this).inflate(
				R.layout.local_header_bar, null);
		mHeaderViewText = (TextView) mHeaderView
				.findViewById(R.id.header_bar_title);

		// 生成底部布局
		mFootView = LayoutInflater.from(this).inflate(
				R.layout.local_bottom_bar_3, null);
		mFootView.setVisibility(View.VISIBLE);
		// 显示歌曲总数
		mBomContainer = mFootView.findViewById(R.id.bottom_bar);
		mBottomBar = (TextView) mFootView.findViewById(R.id.bottom_bar_title);

		// 点击更多按钮，按照ONCE逐渐加载歌曲
		mMoreContainer = mFootView.findViewById(R.id.tingplaza_foot_bottom);
		mMoreTextView = (TextView) mFootView.findViewById(R.id.tingplaza_foot_text);
		mMoreTextView.setText("查看更多");
		mMoreTextView.setOnClickListener(new FootViewClickListern());

		// 列表为空时显示的提示文字
		mEmptyTextView = (TextView) findViewById(R.id.local_files_empty_text);
		mEmptyTextView.setText("最近添加为空");
		mScanEmptyView = (RelativeLayout) findViewById(R.id.local_scan_empty);
		// setupViews calls setUpBottomBar, so the footer views found above must already be
		// assigned at this point.
		setupViews();
		mList = getListView();
		// A zero cache colour hint keeps the list background transparent while scrolling.
		mList.setCacheColorHint(0);
		mList.setTextFilterEnabled(false);
		mList.setFastScrollEnabled(false);
		mList.addHeaderView(mHeaderView);
		// The footer is added as not selectable, so taps on it reach only its own more text.
		mList.addFooterView(mFootView, null, false);
		mList.setFooterDividersEnabled(true);
		mList.setOnScrollListener(this);

		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_album_2);
		mDefaultAlbumIcon = new BitmapDrawable(getResources(), b);
		// no filter or dither, it's a lot faster and we can't tell the
		// difference
		mDefaultAlbumIcon.setFilterBitmap(false);
		mDefaultAlbumIcon.setDither(false);

		mLocalController = new LocalController(this);
		// 更新歌曲数据
		reloadSongData();
		// 注册状态接收器
		registScanReceiver();
		registMediaUnmountReceiver();
		registerProviderObserver();

		// 夜间模式
		mLayoutFrame = (ViewGroup) findViewById(R.id.list_frame);

		// Same colours as the night branch of switchNightMode, applied once at creation.
		if (mNightMode) {
			int color = mContext.getResources().getColor(
					R.color.night_mode_color_window_bg);
			mLayoutFrame.setBackgroundColor(color);
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
			color = mContext.getResources().getColor(
					R.color.night_mode_textcolor_grid_item);
			mTitleView.setTextColor(color);
			mHeaderViewText.setTextColor(color);
			if (mMoreTextView != null) {
				color =getResources().getColor(R.color.night_mode_textcolor_grid_item);
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
			}
			mList.setDivider(mContext.getResources().getDrawable(
					R.drawable.night_mode_line_list_cross));
		}
		// The count is read after the first query has started, so setUpBottomBar may first run
		// with the initial value of 1; init runs it again when the results arrive.
		getAllSongCount();
	}

	private void getAllSongCount() {
		// A new LocalController is created for each count. The result is what setUpBottomBar
		// compares against.
		LocalController lc = new LocalController(this);
		mAllSongCount = lc.getNumOfRecentAdd();
	}

	/**
	 * Builds a fresh adapter around the current mCursor, which may be null, using the row layout
	 * that matches night mode, then starts the first-page query. Rows appear when the query
	 * completes and init passes the cursor to this adapter.
	 */
	private void reloadSongData() {
		mAdapter = new AlbumListAdapter(getApplication(), this,
				mNightMode ? R.layout.night_mode_local_recent_play_item_view
						: R.layout.local_recent_play_item_view, mCursor,
				new String[] {}, new int[] {}, mList);
		setListAdapter(mAdapter);
		getRecentAddCursor(null, ONCE);
		setupTitle();
	}

	/**
	 * @Description:更改filter后,刷新页面。
	 * 
	 */
	private void reloadData() {
		// Closes and drops the old cursor before rebuilding, so the new adapter starts empty and
		// the first page is queried again with the current filters and count.
		mNeedReloadData = false;
		getAllSongCount();
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		mAdapter = null;
		reloadSongData();
	}

	ViewGroup mLayoutFrame;

	/**
	 * @Description:夜间模式
	 * 
	 * @param isNightMode
	 */
	public void switchNightMode(boolean isNightMode) {
		// Branches on the field mNightMode, which the preference listener sets before calling.
		if (mNightMode) {
			int color = mContext.getResources().getColor(
					R.color.night_mode_color_window_bg);
			mLayoutFrame.setBackgroundColor(color);
			mTitleBar
.setBackgroundResource(R.drawable.night_mode_general_title_bg);
			color = mContext.getResources().getColor(
					R.color.night_mode_textcolor_grid_item);
			mTitleView.setTextColor(color);
			mHeaderViewText.setTextColor(color);
			if (mMoreTextView != null) {
				color =getResources().getColor(R.color.night_mode_textcolor_grid_item);
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
			}
			mList.setDivider(mContext.getResources().getDrawable(
					R.drawable.night_mode_line_list_cross));
		} else {
			int color = mContext.getResources().getColor(
					R.color.color_window_bg);
			mLayoutFrame.setBackgroundColor(color);
			mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
			ColorStateList csl = mContext.getResources().getColorStateList(
					R.color.textcolor_grid_item);
			mTitleView.setTextColor(-1);
			mHeaderViewText.setTextColor(csl);
			if (mMoreTextView != null) {
				color =getResources().getColor(R.color.textcolor_grid_item);
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.more_footer_img);
			}
			mList.setDivider(mContext.getResources().getDrawable(
					R.drawable.line_list_cross));

		}
		// 如果mCursor为空,不调用AlbumListAdapter的初始方法
		if (mCursor != null && mCursor.getCount() > 0) {
			mAdapter = new AlbumListAdapter(
					getApplication(),
					this,
					mNightMode ? R.layout.night_mode_local_recent_play_item_view
							: R.layout.local_recent_play_item_view, mCursor,
					new String[] {}, new int[] {}, mList);
		}
		setListAdapter(mAdapter);
	}

	private void setupTitle() {
		// The right button clears the list by moving the cutoff time; see cleanRecentAddSongs.
		mTitleView.setText("最近添加");
		mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoPreviouList();
			}

		});
		mRightButton = (Button) findViewById(R.id.title_bar_right);
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setText("清空");
		mRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cleanRecentAddSongs();
			}
		});
	}

	/**
	 * 查询最近添加歌曲的游标
	 * 
	 * @param filter
	 *            专辑名称过滤条件
	 * @param count
	 *            查询的最大条数
	 * @return 同步查询时的游标，异步查询时为null
	 */
	private Cursor getRecentAddCursor(String filter, int count) {

		// Every query requires a non-empty album, then adds any album-key keywords, the size and
		// directory filter, and date_added above the last clear time. For example, filter "a b"
		// adds two ALBUM_KEY LIKE ? terms bound to %key(a)% and %key(b)%.
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Audio.Media.ALBUM + " != ''");

		LogUtil.d(TAG, "+++getAlbumCursor,filter:" + filter);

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
				where.append(MediaStore.Audio.Media.ALBUM_KEY + " LIKE ?");
			}
		}
		// An empty filter string adds nothing; otherwise it is joined with AND. where is never
		// empty here because of the album term.
		String filterC = TingMp3DB.filterSizeAndDirs(this);
		if (!StringUtils.isEmpty(filterC)) {
			if (!StringUtils.isEmpty(where.toString())) {
				where.append(" AND ");
			}
			where.append(filterC);
		}
		// Rows added at or before the last clear time are excluded. After clearing with cutoff
		// 1000, only rows with date_added 1001 or more return.
		long time = pc.getLastCleanTime();
		where.append(" AND " + "date_added" + "> "+time+" ");
		String whereclause = where.toString();
		Log.e("localrecentadd activity", "where:" + whereclause);
		// The limit rides at the end of the sort order. With count 20 the order clause reads
		// date_added DESC limit 20, so at most the 20 newest rows return.
		String sortOrder = "date_added"
				+ " DESC  limit " + String.valueOf(count) + " ";
		Cursor ret = null;
		// With a handler, the query runs asynchronously under token 0 and this method returns
		// null; the rows reach init through onQueryComplete. Only without a handler is the cursor
		// returned directly.
		if (mQueryHandler != null) {
			mQueryHandler.startQuery(0, null,
					TingMp3DB.MusicInfoColumns.getContentUri(), mSongCols,
					whereclause, keywords, sortOrder);
		} else {
			ret = mLocalController.query(
					TingMp3DB.MusicInfoColumns.getContentUri(), mSongCols,
					whereclause, keywords, sortOrder);
			
		}

		// Records the newest add time from the first row, which is the newest because of the
		// descending order. This block runs only for a synchronous result.
		if (mLatestAddTime == -1 && ret != null) {
			mCursorForLastTime = ret;
			int num = mCursorForLastTime.getCount();
			if (num > 0) {

				int idx;
				mCursorForLastTime.moveToFirst();
				idx = mCursorForLastTime
						.getColumnIndexOrThrow("date_added");
				mLatestAddTime = mCursorForLastTime.getInt(idx);
			}
		}
		// Runs with the counts known now; init runs it again once the asynchronous cursor arrives.
		setUpBottomBar();
		return ret;
	}

	public void setupViews() {
		mAlbumPlay = (Button) findViewById(R.id.album_playing);

		// The play-all button is handled in onClick, where it starts shuffled playback.
		mAlbumPlay.setOnClickListener(LocalRecentAddActivity.this);
		setUpBottomBar();
	}

	// 设置底栏
	private void setUpBottomBar() {
		// count is the number of rows loaded, and mAllSongCount the number available. With 12
		// available and 12 loaded, the footer shows the total. With 35 available and 20 loaded, it
		// shows the more text. A 40 limit then returns 35 rows, and the total shows again. When
		// more than 20 rows are loaded and that exceeds the available count, no branch changes the
		// footer.
		int count = 0;
		if (mCursor != null) {
			count = mCursor.getCount();
		}
		LogUtil.d(TAG, "+++setUpBottomBar,count:" + count + ",mAllSongCount:"
				+ mAllSongCount);
		LogUtil.d(TAG, "+++setUpBottomBar,count:" + count + ",mAllSongCount:"
				+ mAllSongCount);
		if (mAllSongCount <= 20 && count <= ONCE) {
			mBottomBar.setText(getResources()
					.getString(R.string.songs_count,
							Integer.valueOf(mAllSongCount)));
			mBomContainer.setVisibility(View.VISIBLE);
			mMoreContainer.setVisibility(View.GONE);
		} else if (count < mAllSongCount && mAllSongCount > 20) {
			mBomContainer.setVisibility(View.GONE);
			mMoreContainer.setVisibility(View.VISIBLE);
			mMoreTextView.setVisibility(View.VISIBLE);
		} else if (count == mAllSongCount) {
			mBottomBar.setText(getResources()
					.getString(R.string.songs_count,
							Integer.valueOf(mAllSongCount)));
			mBomContainer.setVisibility(View.VISIBLE);
			mMoreContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		LogUtil.d(TAG, "++onStart(),enter");
	}

	@Override
	public void onResume() {
		super.onResume();

		// 监听播放状态变化以刷新列表
		mIsActivityForeground = true;
		IntentFilter f = new IntentFilter();
		f.addAction("com.ixderex.mp3.playing_state_changed");
		f.addAction("com.ixderex.mp3.playinfo_changed");
		// Registered here and unregistered in onPause, so the pair must stay balanced across the
		// two callbacks.
		registerReceiver(mStatusListener, new IntentFilter(f));

		LogUtil.d(TAG, "++onResume(),enter");
		// A deferred reload takes priority; otherwise the visible rows are only redrawn to reflect
		// playback changes made while paused.
		if (mNeedReloadData) {
			reloadData();
		} else if (mCursor != null) {
			getListView().invalidateViews();
		}
		// Any open row menu is closed when the activity returns to the foreground.
		if (mAdapter != null && mAdapter.isMenuShow()) {
			mAdapter.hideMenu();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsActivityForeground = false;

		unregisterReceiver(mStatusListener);
		LogUtil.d(TAG, "++onPause(),enter");
	}

	@Override
	public void onStop() {
		super.onStop();

		LogUtil.d(TAG, "++onStop(),enter");
	}

	@Override
	public boolean onSearchRequested() {
		// Returning true reports the search key as handled without starting a search.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MusicUtils.unbindFromService(mToken);
		mService = null;
		// A retained adapter keeps its cursor; otherwise the cursor is detached from the adapter
		// before the list drops it.
		if (!mAdapterSent && mAdapter != null) {
			mAdapter.changeCursor(null);
		}
		this.setListAdapter(null);
		if (mAdapter != null) {
			// Cancels a token-0 query that has not started yet.
			if (mQueryHandler != null) {
				mQueryHandler.cancelOperation(0);
			}
			mAdapter = null;
		}
		if (mCursorForLastTime != null) {
			mCursorForLastTime.close();
			mCursorForLastTime = null;
		}
		unRegistScanReceiver();
		unRegistMediaUnmountReceiver();
		unregisterProviderObserver();

		// 反注册偏好设置改变监听
		PreferencesController pc = PreferencesController
				.getPreferences(this);
		pc.removeListener(mPreferenceListener);
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}

		MusicUtils.clearAlbumArtCache();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		LogUtil.d(TAG, "++onScrollStateChanged,state:" + scrollState);
		// Any non-idle scroll state closes an open row menu.
		if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
			LogUtil.d(TAG, "++onScrollStateChanged,not show menu:");
			if (mAdapter != null && mAdapter.isMenuShow()) {
				mAdapter.hideMenu();
			}
		}
	}

	/**
	 * 以下为标题按钮事件的处理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back key presses are routed on key down to the parent's previous level and consumed; the
		// matching key up and all other keys go to the default dispatch.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN ? gotoPreviouList()
				: super.dispatchKeyEvent(event);

	}

	/**
	 * 以下为列表更新所需的方法
	 */

	private class AlbumListAdapter extends SimpleCursorAdapter {
		/**
		 * Column positions in the current cursor, refreshed by getColumnIndices whenever
		 * changeCursor swaps cursors.
		 */
		private int mAlbumIdIdx;
		private int mSongNameIdx;
		private int mArtistNameIdx;
		private String mUnknownAlbum;
		private LocalRecentAddActivity mActivity;
		/**
		 * Cache for runQueryOnBackgroundThread: the last constraint and whether it has been set,
		 * so repeating a constraint reuses the current cursor.
		 */
		private String mConstraint = null;
		private boolean mConstraintIsValid = false;
		private QueryHandler mQueryHandler;

		AlbumListAdapter(Context context,
				LocalRecentAddActivity currentactivity, int layout,
				Cursor cursor, String[] from, int[] to, ListView list) {
			super(context, layout, cursor, from, to);
			mActivity = currentactivity;
			mUnknownAlbum = "未知歌曲";
			// A null cursor leaves the indices at 0 until changeCursor supplies a real cursor.
			getColumnIndices(cursor);

		}

		private void getColumnIndices(Cursor cursor) {
			if (cursor != null) {
				mAlbumIdIdx = cursor
						.getColumnIndexOrThrow("_id");
				mSongNameIdx = cursor
						.getColumnIndexOrThrow("title");
				mArtistNameIdx = cursor
						.getColumnIndexOrThrow("artist");
			}
		}

		/**
		 * Closes the open menu on every row by clearing mShowMenuId and rebinding, since bindView
		 * collapses any row whose id no longer matches.
		 */
		public void hideMenu() {

			// 取消弹出菜单显示
			mShowMenuId = -1;
			notifyDataSetChanged();
		}

		public boolean isMenuShow() {
			return mShowMenuId >= 0;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// The holder is created once per inflated row and reused whenever the list recycles
			// that row, so bindView does not search the row's views again.
			View v = super.newView(context, cursor, parent);
			ViewHolder vh = new ViewHolder();
			vh.line1 = (TextView) v.findViewById(R.id.local_list_item_2_line1);
			vh.line2 = (TextView) v.findViewById(R.id.local_list_item_2_line2);
			vh.icon = (ImageView) v.findViewById(R.id.local_list_item_2_icon);
			vh.play_indicator = (ImageView) v
					.findViewById(R.id.local_list_item_2_indicator);
			vh.mPlayStatus_indicator = v
					.findViewById(R.id.play_song_indicater);
			vh.container = (LinearLayout) v
					.findViewById(R.id.local_list_item_2_container);
			vh.hint = (ImageView) v.findViewById(R.id.local_list_item_2_arrow);
			vh.itemContainer = (RelativeLayout) v
					.findViewById(R.id.local_list_item_name_container);

			// 下拉菜单ID获取

			vh.mMenuLayout = (LinearLayout) v
					.findViewById(R.id.local_list_click_menu);
			vh.mMenuPlay = (ImageView) v.findViewById(R.id.local_list_play);
			vh.mMenuSeperator1 = v.findViewById(R.id.local_menu_separator1);
			vh.mMenuAddTo = (ImageView) v.findViewById(R.id.local_list_addto);

			vh.mPlayContainer = (LinearLayout) v
					.findViewById(R.id.local_list_play_container);
			vh.mAddToContainer = (LinearLayout) v
					.findViewById(R.id.local_list_addto_container);
			vh.mPlayName = (TextView) v.findViewById(R.id.local_list_play_name);
			vh.mAddToName = (TextView) v.findViewById(R.id.local_list_addto_name);
			vh.mArrowContainer = (RelativeLayout) v
					.findViewById(R.id.local_list_item_arrow_container);
			vh.mArrorIcon = (ImageView) v
					.findViewById(R.id.local_list_item_2_arrow);

			v.setTag(vh);
			return v;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The click listener is replaced on each call, so it carries the current position even
			// when the row view is recycled.
			View v = super.getView(position, convertView, parent);
			ViewHolder vh = (ViewHolder) v.getTag();
			vh.itemContainer.setOnClickListener(new SongItemClickListener(
					position, vh));
			return v;
		}

		@Override
		public void bindView(final View view, Context context, Cursor cursor) {

			final ViewHolder vh = (ViewHolder) view.getTag();
			String name = cursor.getString(mSongNameIdx);
			String artist = cursor.getString(mArtistNameIdx);
			// The _id identifies the song for the menu state, the play-state checks and the menu
			// actions.
			final long id = cursor.getLong(mAlbumIdIdx);

			// Opening goes through mShowMenuId and a full rebind so that other rows close; closing
			// acts on this row directly.
			vh.mArrowContainer.setOnClickListener(new View.OnClickListener() {

				@Override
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

			// 点击不同item，上次弹出的menu隐藏
			if (mShowMenuId != id
					&& vh.mMenuLayout.getVisibility() == View.VISIBLE) {
				// A recycled row may still show a menu opened for another song, and it is
				// collapsed here. The row whose id matches is expanded and shows the up arrow.
				vh.mMenuLayout.setVisibility(View.GONE);
				vh.hint.setImageResource(R.drawable.ic_playlist_hint);
			} else if (mShowMenuId == id
					&& vh.mMenuLayout.getVisibility() == View.GONE) {
				vh.mMenuLayout.setVisibility(View.VISIBLE);
				mShowMenuId = id;
				vh.hint.setImageResource(R.drawable.ic_playlist_hint_up);
			}

			// A long press toggles the menu through SongItemLongClickListener and sets isLongClick
			// so the click that follows is skipped.
			vh.itemContainer
					.setOnLongClickListener(new SongItemLongClickListener(id,
							vh));

			if (StringUtils.isEmpty(name) || name.equals("<unknown>")) {
			}
			vh.line1.setText(name);
			vh.line2.setText(artist);

			// Both checks ask the service about its current audio id. Paused and playing rows get
			// the same highlight; any other row gets the normal colours and a hidden indicator.
			boolean isPause = mActivity.isPaused(id);
			boolean isPlaying = mActivity.isPlaying(id);

			if (isPlaying) {
				vh.mPlayStatus_indicator.setVisibility(View.VISIBLE);
				ColorStateList list = LocalRecentAddActivity.this.mContext.getResources()
						.getColorStateList(R.color.music_play_status_text);
				vh.line1.setTextColor(list);
				vh.line2.setTextColor(list);

			} else if (isPause) {
				vh.mPlayStatus_indicator.setVisibility(View.VISIBLE);
				ColorStateList list = LocalRecentAddActivity.this.mContext.getResources()
						.getColorStateList(R.color.music_play_status_text);
				vh.line1.setTextColor(list);
				vh.line2.setTextColor(list);
			} else {
				ColorStateList list = LocalRecentAddActivity.this.mContext.getResources().getColorStateList(
						mNightMode ? R.color.night_mode_textcolor_grid_item
								: R.color.dropdrown_menu_text);
				vh.line1.setTextColor(list);
				list = LocalRecentAddActivity.this.mContext.getResources().getColorStateList(
						R.color.listitem_second_title);
				vh.line2.setTextColor(list);
				vh.mPlayStatus_indicator.setVisibility(View.INVISIBLE);
			}
			ImageView iv = vh.icon;
			// A negative id hides the icon and the play indicator, and no new menu actions are
			// attached to the row.
			if (cursor.getLong(mAlbumIdIdx) < 0) {
				iv.setVisibility(View.GONE);
				vh.play_indicator.setVisibility(View.GONE);
			} else {

				// 下拉菜单中的点击事件
				vh.mPlayContainer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Play in the menu passes the song id to
						// LocalController.addSongIdToPlaylist with an empty string, then closes
						// the menu.
						mLocalController.addSongIdToPlaylist(
								LocalMainActivity.getLocalMusicContext(), id,
								"");

						if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
							// 取消弹出菜单显示
							vh.mMenuLayout.setVisibility(View.GONE);
							mShowMenuId = -1;
							vh.hint.setImageResource(R.drawable.ic_playlist_hint);
						}
					}
				});

				vh.mAddToContainer
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The second menu entry calls setRingtoneFromLocal with the song
								// id, then closes the menu.
								mLocalController.setRingtoneFromLocal(id);

								if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
									// 取消弹出菜单显示
									vh.mMenuLayout.setVisibility(View.GONE);
									mShowMenuId = -1;
									vh.hint.setImageResource(R.drawable.ic_playlist_hint);
								}
							}
						});

			}
		}

		@Override
		public void changeCursor(Cursor cursor) {
			// A cursor arriving while the activity is finishing is closed at once and replaced
			// with null, so the list is emptied instead of holding it.
			if (mActivity.isFinishing() && cursor != null) {
				cursor.close();
				cursor = null;
			}
			// The adapter keeps the activity's mCursor equal to its own cursor. Passing the cursor
			// it already holds changes nothing. A different cursor is swapped in and its column
			// indices are read, and CursorAdapter closes the old cursor.
			if (cursor != mActivity.mCursor) {
				mActivity.mCursor = cursor;
				getColumnIndices(cursor);
				super.changeCursor(cursor);
			}
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// A repeated constraint returns the current cursor without querying again; otherwise
			// the first page is requested with the constraint as album keywords.
			String s = constraint.toString();
			if (mConstraintIsValid
					&& ((s == null && mConstraint == null) || (s != null && s
							.equals(mConstraint)))) {
				return getCursor();
			}
			Cursor c = mActivity.getRecentAddCursor(s, ONCE);
			mConstraint = s;
			mConstraintIsValid = true;
			return c;
		}
	}

	/**
	 * Delivers the results of the asynchronous queries started by getRecentAddCursor to init, on
	 * the thread that created the handler.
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
	 * Caches a row's subviews, found once in newView.
	 */
	static class ViewHolder {
		TextView line1;
		TextView line2;
		TextView duration;
		ImageView play_indicator;
		ImageView icon;
		ImageView hint;
		LinearLayout container;
		RelativeLayout mFileName;
		View mPlayStatus_indicator;
		RelativeLayout itemContainer;
		// 下拉菜单中的对应项
		LinearLayout mMenuLayout;
		ImageView mMenuPlay;
		ImageView mMenufilter;
		ImageView mMenuAddTo;

		LinearLayout mPlayContainer;
		LinearLayout mFilterContainer;
		LinearLayout mAddToContainer;
		TextView mPlayName;
		TextView mFilterName;
		TextView mAddToName;
		RelativeLayout mArrowContainer;
		ImageView mArrorIcon;

		View mMenuSeperator1;
		View mMenuSeperator2;

	}

	/**
	 * Receives every query result and the unmount reset. With no adapter, it returns before
	 * touching the views. Unmounted storage is treated like a null cursor after the adapter has
	 * received it, which leads to the storage error text. A cursor with no rows shows the empty
	 * text. Otherwise the list shows, the newest add time is read once, and the footer is
	 * refreshed.
	 */
	public void init(Cursor cursor) {
		LogUtil.d(TAG,
				"+++init,cursor count:" + (cursor != null ? cursor.getCount() : 0));
		if (mAdapter != null) {
			mAdapter.changeCursor(cursor); // also sets mCursor

		} else {
			return;
		}

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cursor = null;
		}

		if (cursor == null) {
			closeContextMenu();
			showErrorInfo();
			setupTitle();
		} else {

			if (cursor == null || cursor.getCount() == 0) {// 设置Empty提示文字
				mEmptyTextView.setVisibility(View.VISIBLE);
				mList.setVisibility(View.GONE);
				refreshEmptyView();
			} else {// 设置为Visible
				mList.setVisibility(View.VISIBLE);
				mEmptyTextView.setVisibility(View.GONE);
			}

			if (mLatestAddTime == -1 && cursor != null) {
				mCursorForLastTime = cursor;
				int num = mCursorForLastTime.getCount();
				if (num > 0) {

					int idx;
					mCursorForLastTime.moveToFirst();
					idx = mCursorForLastTime
							.getColumnIndexOrThrow("date_added");
					mLatestAddTime = mCursorForLastTime.getInt(idx);
				}
			}
			setUpBottomBar();
		}
	}

	/**
	 * Maps the storage state to a message. Shared or unmounted reads as unavailable, removed reads
	 * as removed, and any other state gets the ordinary empty-list text.
	 */
	private void showErrorInfo() {
		mList.setVisibility(View.GONE);
		mScanEmptyView.setVisibility(View.GONE);
		mEmptyTextView.setVisibility(View.VISIBLE);
		// 判断SD卡的状态
		String status = Environment.getExternalStorageState();
		LogUtil.d(TAG, "+++showErrorInfo,status:" + status);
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
			mEmptyTextView.setText("最近添加列表为空");
		}
	}

	/**
	 * Always reports the event as handled, so dispatchKeyEvent consumes Back even when there is no
	 * parent to return to.
	 */
	private boolean gotoPreviouList() {
		if (mLocalMusicActivity != null) {
			mLocalMusicActivity.gotoPreviouLevel();
		}
		return true;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Flags the adapter as retained so that onDestroy leaves its cursor in place.
		mAdapterSent = true;
		return mAdapter;
	}

	/**
	 * Position 0 is the header added in onCreate, and tapping it starts shuffled playback. Song
	 * rows handle their own taps through SongItemClickListener, so other positions do nothing
	 * here.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// 点击列表头部时随机播放
		if ((mAdapter == null || position < mAdapter.getCount()
				+ l.getHeaderViewsCount())
				&& mAdapter != null && position == 0) {
			randomPlay();
		}
	}

	/**
	 * @Description: 指定歌曲是否正在播放
	 * @param localId
	 * 
	 */
	private boolean isPlaying(long localId) {
		// True only when the service is bound, its current audio id equals the row id and it
		// reports playing; a remote error counts as false.
		boolean result = false;
		if (mService != null) {
			try {
				long id = mService.getAudioId();
				boolean isPlaying = mService.isPlaying();
				if (id == localId && isPlaying) {
					result = true;
				}
			} catch (RemoteException e) {
			}
		}
		return result;

	}

	/**
	 * @Description: 指定歌曲是否处于暂停状态
	 * @param localId
	 * 
	 */
	private boolean isPaused(long localId) {
		// Same test as isPlaying, but against the service's paused state.
		boolean result = false;
		if (mService != null) {
			try {
				long id = mService.getAudioId();
				boolean isPlaying = mService.isPaused();
				if (id == localId && isPlaying) {
					result = true;
				}
			} catch (RemoteException e) {
			}
		}
		return result;

	}

	/**
	 * @Description: 暂停当前播放
	 * @param localId
	 * 
	 */
	private void pauseMusic(long localId) {
		// Pauses only when the service reports playing; localId is only logged.
		if (mService != null) {
			try {
				if (mService.isPlaying()) {
					mService.pause();
				}
			} catch (RemoteException e) {
				LogUtil.d(TAG, "+++pause , remote exception ");
			}
			LogUtil.d(TAG, "+++pauseMusic,localId;" + localId);
		}
	}

	private void playMusicFromAlbum(Cursor c, int position) {
		LogUtil.d(TAG, "+++playMusic,pos:" + position);
		// The ids are taken from the given cursor, and that list also becomes the shared
		// now-playing list.
		long[] list = getSongListForCursor(c);
		LogUtil.d(TAG, "+++playMusic,list length;" + list.length + ",pos:"
				+ position);
		if (list == null || list.length == 0) {
			showToast(this, "播放列表为空");
		} else {
			MusicUtils.playAllLocal(this, list, position, false);
		}
	}

	private void playMusic(long localId, int position, boolean force_shuffle) {
		LogUtil.d(TAG, "+++playMusic,,pos:" + position);
		// Marks the local playback source on MusicPlayService before the list is built.
		MusicPlayService.LOCAL_FROM = "lca";
		// position indexes into the id array built from mCursor, and force_shuffle passes through
		// to playAllLocal.
		long[] list = getSongListForCursor(mCursor);
		LogUtil.d(TAG, "+++playMusic,list length;" + list.length + ",pos:"
				+ position);
		if (list == null || list.length == 0) {
			showToast(this, "播放列表为空");
		} else {
			MusicUtils.playAllLocal(this, list, position, force_shuffle);
		}

	}

	private void showToast(Context context, String string) {
		ToastUtils.showShortToast(context, string);
	}

	/**
	 * Walks the cursor from its first row. Ids of zero or more are kept in both the returned array
	 * and mBmmfList, and mBmmfList is then published as the now-playing list. For ids 7, -1 and 9
	 * the result is {7, 9}. Missing columns give null.
	 */
	public long[] getSongListForCursor(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0) {
			return sEmptyList;
		}
		int len = cursor.getCount();
		long[] list = new long[len];

		ArrayList<Long> arrayList = new ArrayList<Long>();
		cursor.moveToFirst();
		int colidx;
		int trackTitleIdx;
		int artistIdx;
		try {
			colidx = cursor
					.getColumnIndexOrThrow("_id");

			trackTitleIdx = cursor
					.getColumnIndexOrThrow("title");
			artistIdx = cursor
					.getColumnIndexOrThrow("artist");
		} catch (IllegalArgumentException ex) {
			return null;
		}

		// Cleared before refilling because the same list object is handed to NowPlaylistSingleton.
		mBmmfList.clear();

		for (int i = 0; i < len; i++) {
			list[i] = cursor.getLong(colidx);

			BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();

			bmmf.mDataType = 0;
			bmmf.mIdInMusicInfo = list[i];
			bmmf.mArtistName = cursor.getString(artistIdx);
			bmmf.mTrackName = cursor.getString(trackTitleIdx);

			if (list[i] >= 0) {
				mBmmfList.add(bmmf);
				arrayList.add(list[i]);
			}

			cursor.moveToNext();
		}

		// 将播放列表数据存入当前播放列表
		setPlayingListAdapter(this);

		// The first array was sized for every row, so it is rebuilt at the kept length.
		int arrayLen = arrayList.size();
		list = new long[arrayLen];
		for (int i = 0; i < arrayLen; i++) {
			list[i] = arrayList.get(i);
		}

		return list;
	}

	/**
	 * @Description: 设置当前播放列表数据
	 * @param context
	 */
	protected void setPlayingListAdapter(Context context) {
		// Publishes mBmmfList to the shared NowPlaylistSingleton, both wrapped in a
		// MusicPlaylistItemAdapter with two zero ints and as the raw list.
		NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton
				.getInstance();

		nowPlaylistSingleton.setAdapter(new MusicPlaylistItemAdapter(this,
				mBmmfList), 0, 0);
		nowPlaylistSingleton.setBaiduMp3MusicFiles(mBmmfList);

	}

	/**
	 * The service queries below fall back to -1, null, an empty string and null respectively when
	 * the service is unbound or a remote error occurs.
	 */
	private long getCurrentTrackId() {
		if (mService != null) {
			try {
				return mService.getAudioId();
			} catch (RemoteException e) {
			}
		}
		return -1;
	}

	private String getCurrentAlbum() {
		if (mService != null) {
			try {
				return mService.getAlbumName();
			} catch (RemoteException e) {
			}
		}
		return null;
	}

	private String getCurrentTrackName() {
		if (mService != null) {
			try {
				return mService.getAudioName();
			} catch (RemoteException e) {
			}
		}
		return "";
	}

	private String getCurrentArtist() {
		if (mService != null) {
			try {
				return mService.getArtistName();
			} catch (RemoteException e) {
			}
		}
		return null;

	}

	/**
	 * 以下为服务的捆绑与断开时的操作
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Rows bound before this point show as not playing; the next redraw picks up the real
		// state.
		mService = IMusicPlayService.Stub.asInterface(service);

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	/**
	 * Logs the click, switches the service's play mode, then plays the whole loaded list shuffled
	 * from index 0. If the service is not yet bound, the call throws, the exception is printed and
	 * nothing plays.
	 */
	protected void randomPlay() {
		LogController.createInstance(getApplicationContext())
				.pvListClicked("sf");
		try {
			mService.setPlayMode(3);
			playMusic(0, 0, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		// Dispatches the activity-level click targets; the play-all button starts shuffled
		// playback.
		if (v == mBackButton) {

			gotoPreviouList();
		} else if (v == mOnlineButton) {

		} else if (v == mAlbumPlay) {

			randomPlay();
		}

	}

	/**
	 * Grows the loaded page from 20 to 40 rows and from 40 to 100. The queries run asynchronously,
	 * and changeCursor with the cursor already held changes nothing, so the larger result reaches
	 * the adapter through init. A count other than 20 or 40, as when fewer rows than the limit
	 * came back, only refreshes the footer.
	 */
	class FootViewClickListern implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mCursor != null) {
				int count = mCursor.getCount();
				if (count == ONCE) {
					getRecentAddCursor(null, 40);
					mAdapter.changeCursor(mCursor);
					return;
				}
				if (count == 40) {
					getRecentAddCursor(null, TOTAL);
					mAdapter.changeCursor(mCursor);
					return;
				}
			}
			setUpBottomBar();
		}

	}

	class SongItemClickListener implements View.OnClickListener {
		/**
		 * The stored int is the adapter position passed from getView, used as the index for
		 * playMusic.
		 */
		private int id;
		ViewHolder vh;

		SongItemClickListener(int index, ViewHolder v) {
			id = index;
			vh = v;
		}

		@Override
		public void onClick(View v) {
			// A click straight after a long press leaves the menu as the long press set it and
			// does not start playback.
			if (isLongClick) {
				isLongClick = false;
				return;
			}
			// Playback starts before the menu is closed. A menu on this row is collapsed directly;
			// otherwise any menu open elsewhere is closed by hideMenu.
			playMusic(0, id, false);
			if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
				// 取消弹出菜单显示
				vh.mMenuLayout.setVisibility(View.GONE);
				mShowMenuId = -1;

				vh.hint.setImageResource(R.drawable.ic_playlist_hint);
			} else {
				mAdapter.hideMenu();

			}
			isLongClick = false;
		}

	}

	class SongItemLongClickListener implements View.OnLongClickListener {
		private long id;
		ViewHolder vh;

		SongItemLongClickListener(long index, ViewHolder v) {
			id = index;
			vh = v;
		}

		@Override
		public boolean onLongClick(View arg0) {

			// Returning false leaves the long press unconsumed, so a click is also delivered on
			// release, and isLongClick makes SongItemClickListener skip it. If the menu was
			// closed, mShowMenuId is set and a rebind requested; the second check still sees the
			// row closed, so the rebind opens it. If the menu was open, the first check is skipped
			// and the second closes it and resets mShowMenuId.
			mShowMenuId = id;
			isLongClick = true;
			if (vh.mMenuLayout.getVisibility() == View.GONE) {
				mShowMenuId = id;
				mAdapter.notifyDataSetChanged();
			}
			if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
				// 取消弹出菜单显示
				vh.mMenuLayout.setVisibility(View.GONE);
				mShowMenuId = -1;

				vh.hint.setImageResource(R.drawable.ic_playlist_hint);
			}
			return false;
		}

	}

	/**
	 * @Description: 点击清空按钮
	 * 
	 */
	private void cleanRecentAddSongs() {

		// Clearing deletes nothing: it hides the list and stores the newest add time as the
		// cutoff, taking the larger of mLatestAddTime and the first row of mCursor. With
		// mLatestAddTime -1 and a first row of 1200, 1200 is saved, and later queries keep only
		// rows with date_added above 1200.
		showEmptyView();
		int time = mLatestAddTime;
		if (mCursor != null && mCursor.moveToFirst()) {
			time = Math.max(time, mCursor.getInt(mCursor.getColumnIndexOrThrow("date_added")));
		}
		pc.setLastCleanTime(time);
	}

	/**
	 * @Description: 显示空白页面
	 * 
	 */
	private void showEmptyView() {
		// Shows the empty text in place of the list without changing the cursor.
		mEmptyTextView.setVisibility(View.VISIBLE);
		mList.setVisibility(View.GONE);
		refreshEmptyView();
	}

}
