/*
 * Shows the recently played local songs as a list, newest first, by querying music-info rows
 * flagged is_played=1 in the provider and capping the result at 20, 40 or 100 rows. Queries
 * normally run through QueryHandler; on completion it calls init, which hands the cursor to
 * AlbumListAdapter (which also stores it in mCursor) and then switches between the list, the empty
 * text and the storage error text. Provider changes, filter-preference changes and play-info
 * broadcasts ask for a reload, which runs at once while the activity is in the foreground and is
 * otherwise deferred through mNeedReloadData until onResume. Row taps turn the current cursor into
 * an id list, publish matching music-file objects to NowPlaylistSingleton and start playback
 * through MusicUtils. A per-row inline menu is open only on the row whose _id equals mShowMenuId.
 * The hosting LocalMainActivity supplies mContext and handles back navigation.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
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
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
 * Acts as its own ServiceConnection to receive the play-service binder, as scroll listener so that
 * scrolling closes any open row menu, and as click listener for the back button and the
 * album_playing button.
 */
public class LocalRecentPlayActivity extends ListActivity implements
		OnCreateContextMenuListener, ServiceConnection, OnScrollListener,
		OnClickListener {

	private static final String TAG = "LocalRecentPlayActivity";

	Context mContext;
	TextView mTitleView;
	private ImageButton mBackButton;
	private View mTitleBar;
	private View mMoreContainer;
	private ProgressBar mMoreCircular;
	private TextView mMoreTextView;
	private Button mAlbumPlay;
	/**
	 * Set once the adapter has been handed out by onRetainNonConfigurationInstance; onDestroy then
	 * leaves that adapter's cursor alone.
	 */
	private boolean mAdapterSent;
	private ListView mList;
	private TextView mEmptyTextView;
	private TextView mBottomBar;
	/**
	 * True only between onResume and onPause; reload requests consult it to choose between
	 * reloading now and deferring.
	 */
	private boolean mIsActivityForeground = false;
	/**
	 * Deferred-reload flag; onResume acts on it, and reloadData clears it.
	 */
	private boolean mNeedReloadData = false;
	private View mFootView;
	private View mBomContainer;

	Button mRightButton;
	private View mHeaderView;
	private TextView mHeaderViewText;
	/**
	 * Shared zero-length result that getSongListForCursor returns for a null or empty cursor, so
	 * no array is allocated in that case.
	 */
	private final static long[] sEmptyList = new long[0];
	private BitmapDrawable mDefaultAlbumIcon;
	LocalMainActivity mLocalMusicActivity;
	/**
	 * Current result cursor. AlbumListAdapter.changeCursor assigns it, and onDestroy closes and
	 * clears it.
	 */
	private Cursor mCursor;
	private LocalRecentPlayActivity.AlbumListAdapter mAdapter;
	IMusicPlayService mService;
	/**
	 * Created in onCreate before the first query, so getRecentPlayCursor takes the asynchronous
	 * path from then on.
	 */
	private QueryHandler mQueryHandler;
	ViewGroup mLayoutFrame;

	private LocalController mLocalController;
	private MusicUtils.ServiceToken mToken;

	private static final int MSG_UPDATE_VIEW_SCAN_START = 1;
	private static final int MSG_UPDATE_VIEW_SCAN_FINISH = 2;
	private static final int MSG_UPDATE_VIEW_MEDIA_UNMOUNT = 3;

	/**
	 * Total number of recent-play rows as reported by LocalController; it is 1 until
	 * getAllSongCount first runs. setUpBottomBar compares it with the loaded row count and with
	 * 20.
	 */
	private int mAllSongCount = 1;

	/**
	 * Set by SongItemLongClickListener and consumed by the next SongItemClickListener click, which
	 * it turns into a no-op.
	 */
	public boolean isLongClick = false;
	static final int TOTAL = 100;
	static final int ONCE = 20;

	/**
	 * _id of the row whose inline menu is open, or -1 when none is open; isMenuShow tests for a
	 * value of 0 or more.
	 */
	public long mShowMenuId = -1L;

	/**
	 * Receivers post here so that view changes run on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A scan start hides both the list and the empty text and leaves only the scanning
			// placeholder visible.
			case MSG_UPDATE_VIEW_SCAN_START:
				mEmptyTextView.setVisibility(View.GONE);
				mList.setVisibility(View.GONE);
				mScanEmptyView.setVisibility(View.VISIBLE);
				break;
			case MSG_UPDATE_VIEW_SCAN_FINISH:
				mScanEmptyView.setVisibility(View.GONE);
				mList.setVisibility(View.VISIBLE);
				reloadData();
				break;
			// init(null) takes its null-cursor branch, which shows the storage error message.
			case MSG_UPDATE_VIEW_MEDIA_UNMOUNT:
				init(null);
				break;

			default:
				break;
			}
		}
	};
	private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			Log.d("LocalArtistActivity", "action = " + action);

			// Either the app's own scan-start action or the system media-scanner-started action
			// switches the view to scanning mode; only the app's finish action ends it.
			if ("com.ixderex.mp3.android.ACTION_SCAN_START".equals(action)
					|| "android.intent.action.MEDIA_SCANNER_STARTED"
							.equals(action)) {
				updateViewScanning(true);
			} else if ("com.ixderex.mp3.android.ACTION_SCAN_FINISH"
					.equals(action)) {
				updateViewScanning(false);
			}

		}
	};
	/**
	 * Watches the music-info content URI. A change reloads the list immediately while the activity
	 * is in the foreground; otherwise it only marks the reload as pending.
	 */
	private ContentObserver mProviderStatusObserver = new ContentObserver(
			new Handler()) {
		public void onChange(boolean selfChange) {
			LogUtil.d(TAG,
					"+++onChange,mProviderStatusObserver Change:" + selfChange);
			if (mIsActivityForeground) {
				getAllSongCount();
				reloadData();
			} else {
				mNeedReloadData = true;
			}

		};
	};
	private RelativeLayout mScanEmptyView;

	/**
	 * Created lazily. Null means the receiver is not registered, which makes registering and
	 * unregistering safe to repeat.
	 */
	private BroadcastReceiver mUnmountReceiver = null;
	private boolean mNightMode = false;

	private void registerProviderObserver() {
		ContentResolver resolver = getContentResolver();
		// notifyForDescendants is false, so only notifications for this exact URI reach the
		// observer.
		resolver.registerContentObserver(
				TingMp3DB.MusicInfoColumns.getContentUri(), false,
				mProviderStatusObserver);

	}

	private void unregisterProviderObserver() {
		ContentResolver resolver = getContentResolver();
		resolver.unregisterContentObserver(mProviderStatusObserver);
	}

	private void registScanReceiver() {
		IntentFilter filter = new IntentFilter();
		// Only the finish action is put in this filter. Because a file data scheme is added, a
		// broadcast matches only if it carries a file: URI.
		filter.addAction("com.ixderex.mp3.android.ACTION_SCAN_FINISH");
		filter.addDataScheme("file");
		this.registerReceiver(mScanReceiver, filter);
	}

	private void unRegistScanReceiver() {
		this.unregisterReceiver(mScanReceiver);
	}

	public void registMediaUnmountReceiver() {

		if (mUnmountReceiver == null) {
			mUnmountReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(
							Intent.ACTION_MEDIA_UNMOUNTED)) {
						// The storage state is read again on receipt, and the view is updated only
						// if the storage is still not mounted.
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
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
	 * The order matters. Window features are requested before setContentView. The song total is
	 * fetched before setupViews so the first footer shows a real count. The adapter is created
	 * before the first query so init has an adapter to hand the cursor to.
	 */
	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		PreferencesController pc = PreferencesController
				.getPreferences(LocalRecentPlayActivity.this);
		pc.addListener(mPreferenceListener);

		// LocalController and mContext both use the host LocalMainActivity context, not this
		// activity.
		mLocalController = new LocalController(
				LocalMainActivity.getLocalMusicContext());
		mNightMode = pc.getNightMode();

		// Android requires window features to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mContext = LocalMainActivity.getLocalMusicContext();
		mLocalMusicActivity = (LocalMainActivity) mContext;
		// The binding uses the host activity as its context, and the token is released in
		// onDestroy.
		mToken = MusicUtils.bindToService(mLocalMusicActivity, this);
		mQueryHandler = new QueryHandler(getContentResolver());

		setContentView(R.layout.local_recent_view);

		mTitleBar = findViewById(R.id.title_bar);
		View titleSep = findViewById(R.id.local_title_separator);
		titleSep.setVisibility(View.VISIBLE);
		mTitleView = (TextView) findViewById(R.id.title_bar_title);

		mHeaderView = LayoutInflater.from(LocalRecentPlayActivity.this).inflate(
				R.layout.local_header_bar, null);
		mHeaderViewText = (TextView) mHeaderView
				.findViewById(R.id.header_bar_title);

		mFootView = LayoutInflater.from(LocalRecentPlayActivity.this).inflate(
				R.layout.local_bottom_bar_3, null);
		mFootView.setVisibility(View.VISIBLE);

		mBomContainer = mFootView.findViewById(R.id.bottom_bar);
		mBottomBar = (TextView) mFootView.findViewById(R.id.bottom_bar_title);

		mMoreContainer = mFootView.findViewById(R.id.tingplaza_foot_bottom);
		mMoreCircular = (ProgressBar) mFootView
				.findViewById(R.id.tingplaza_foot_circular);
		mMoreTextView = (TextView) mFootView
				.findViewById(R.id.tingplaza_foot_text);
		mMoreTextView.setText("查看更多");
		mMoreTextView.setOnClickListener(new FootViewClickListern());

		mEmptyTextView = (TextView) findViewById(R.id.local_files_empty_text);
		mEmptyTextView.setText("最近播放为空");
		mScanEmptyView = (RelativeLayout) findViewById(R.id.local_scan_empty);

		// setupViews calls setUpBottomBar, which reads mAllSongCount, so the count has to be
		// loaded first.
		this.getAllSongCount();
		setupViews();
		setupTitle();

		mList = getListView();
		mList.setCacheColorHint(0);
		// disable type filter here.
		mList.setTextFilterEnabled(false);
		mList.setFastScrollEnabled(false);
		// The header sits at list position 0, which onListItemClick treats as shuffle-play. Row
		// positions there are therefore offset by one.
		mList.addHeaderView(mHeaderView);
		// The footer is added with isSelectable false, so it cannot be selected as a list item; it
		// carries the song count and the "more" control.
		mList.addFooterView(mFootView, null, false);
		mList.setFooterDividersEnabled(true);
		mList.setOnScrollListener(this);
		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_album_2);
		mDefaultAlbumIcon = new BitmapDrawable(getResources(), b);
		// no filter or dither
		mDefaultAlbumIcon.setFilterBitmap(false);
		mDefaultAlbumIcon.setDither(false);
		// mCursor is still null at this point. The from and to arrays are empty because bindView
		// fills every row by hand, and the row layout is chosen by night mode.
		mAdapter = new LocalRecentPlayActivity.AlbumListAdapter(
				getApplication(),
				this,
				mNightMode ? R.layout.night_mode_local_recent_play_item_view
						: R.layout.local_recent_play_item_view, mCursor,
				new String[] {}, new int[] {}, mList);

		setListAdapter(mAdapter);

		// A null filter adds no album_key LIKE terms. The first page holds 20 rows, and the result
		// arrives asynchronously through init.
		getRecentPlayCursor(null, 20);

		registScanReceiver();
		registMediaUnmountReceiver();

		registerProviderObserver();
		mLayoutFrame = (ViewGroup) findViewById(R.id.list_frame);
		int color;
		// Only night colours are applied here; in day mode the layout's own colours are left in
		// place.
		if (mNightMode) {
			color = mContext.getResources().getColor(
					R.color.night_mode_color_window_bg);
			mLayoutFrame.setBackgroundColor(color);
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
			color = mContext.getResources().getColor(
					R.color.night_mode_textcolor_grid_item);
			mTitleView.setTextColor(color);
			mHeaderViewText.setTextColor(color);

			if (mMoreTextView != null) {
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
			}
			mList.setDivider(mContext.getResources().getDrawable(
					R.drawable.night_mode_line_list_cross));
		}
	}

	/**
	 * 显示提示信息
	 * 
	 */
	private void showEmptyView() {
		// Switches to the empty-list text at once, without waiting for any query.
		mEmptyTextView.setVisibility(View.VISIBLE);
		mList.setVisibility(View.GONE);
		refreshEmptyView();
	}

	/**
	 * Clears the pending flag, refreshes the total and queries the first 20 rows again. The filter
	 * passed is an empty string rather than null, so getRecentPlayCursor adds one album_key LIKE
	 * term built from it.
	 */
	private void reloadData() {
		mNeedReloadData = false;
		getAllSongCount();
		getRecentPlayCursor("", 20);
	}

	private OnSharedPreferenceChangeListener mPreferenceListener = new OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			if (StringUtils.isEmpty(key)) {
				return;
			}

			// Size and directory filters change the where clause through
			// TingMp3DB.filterSizeAndDirs, so the rows must be queried again.
			if (key.equals("music_size_filter")
					|| key.equals("music_directory_filter")) {
				if (mIsActivityForeground) {
					reloadData();
				} else {
					mNeedReloadData = true;
				}
			}else if (!StringUtils.isEmpty(key) && key.equals("night_mode")){
				// A theme change is applied immediately, even when the activity is in the
				// background.
				mNightMode = sharedPreferences.getBoolean(key, false);
				switchNightMode(mNightMode);
			}

		}

	};

	/**
	 * Branches on the mNightMode field, which the preference listener sets before calling this
	 * method. The adapter is rebuilt with the matching row layout only when the cursor has rows;
	 * otherwise the current adapter is kept.
	 */
	public void switchNightMode(boolean isNightMode) {
		int color;
		if (mNightMode) {
			color = mContext.getResources().getColor(
					R.color.night_mode_color_window_bg);
			mLayoutFrame.setBackgroundColor(color);
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
			color = mContext.getResources().getColor(
					R.color.night_mode_textcolor_grid_item);
			mTitleView.setTextColor(color);
			mHeaderViewText.setTextColor(color);

			if (mMoreTextView != null) {
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
			}
			mList.setDivider(mContext.getResources().getDrawable(
					R.drawable.night_mode_line_list_cross));
		} else {
			color = mContext.getResources()
					.getColor(R.color.color_window_bg);
			mLayoutFrame.setBackgroundColor(color);
			mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
			ColorStateList csl = mContext.getResources().getColorStateList(
					R.color.textcolor_grid_item);
			mTitleView.setTextColor(Color.WHITE);
			mHeaderViewText.setTextColor(csl);

			if (mMoreTextView != null) {
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.more_footer_img);
			}
			mList.setDivider(mContext.getResources().getDrawable(
					R.drawable.line_list_cross));
		}
		if (mCursor != null && mCursor.getCount() > 0) {
			mAdapter = new LocalRecentPlayActivity.AlbumListAdapter(
					getApplication(),
					this,
					mNightMode ? R.layout.night_mode_local_recent_play_item_view : R.layout.local_recent_play_item_view,
					mCursor, new String[] {}, new int[] {}, mList);

			setListAdapter(mAdapter);
		}

	}

	/**
	 * Also called from init on the null-cursor path; that call sets the title text again and
	 * attaches new button listeners.
	 */
	private void setupTitle() {
		mTitleView.setText("最近播放");

		mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
		mBackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				gotoPreviouList();
			}
		});

		mRightButton = (Button) findViewById(R.id.title_bar_right);
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setText("清空");
		mRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanRecentPlaySong();
			}
		});
	}

	/**
	 * The UI switches to the empty view first. The database reset then runs off the main thread,
	 * and nothing here reloads the list afterwards.
	 */
	private void cleanRecentPlaySong() {
		showEmptyView();
		
		new BackgroundUpdateTask().execute();
	}
	
	/**
	 * Exists only to run updateSongPlayStatus on a worker thread; its result value is not used.
	 */
	private class BackgroundUpdateTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... arg0) {
			Log.d("TingMp3", "+++BackgroundupdateTask update recent play thread starting,");
			updateSongPlayStatus();
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
		}
		
	}

	/**
	 * Sets is_played back to 0 on every row where it is 1, which removes all songs from the
	 * recent-play query. Any exception from the provider is printed and swallowed.
	 */
	private void updateSongPlayStatus() {
		ContentValues cv = new ContentValues();
		cv.put("is_played", 0);
		String where = "is_played" + " = 1";
		try {
			getContentResolver().update(
					TingMp3DB.MusicInfoColumns.getContentUri(), cv, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateViewScanning(boolean scanning) {
		if (scanning) {
			mHandler.sendEmptyMessage(MSG_UPDATE_VIEW_SCAN_START);
		} else {
			mHandler.sendEmptyMessage(MSG_UPDATE_VIEW_SCAN_FINISH);
		}
	}

	/**
	 * Runs synchronously on the calling thread through LocalController.
	 */
	private void getAllSongCount() {

		mAllSongCount = mLocalController.getNumOfRecentPlay();
	}

	/**
	 * Builds the query "album != '' [AND album_key LIKE ? per word] [AND size/dir filter] AND
	 * is_played=1". For example, the filter "a b" gives two LIKE terms and two keyword arguments.
	 * Once mQueryHandler exists the method returns null and the rows arrive later through
	 * onQueryComplete and init. setUpBottomBar runs right away against the previous mCursor.
	 */
	private Cursor getRecentPlayCursor(String filter, int count) {

		StringBuilder where = new StringBuilder();
		where.append("album" + " != ''");
		Cursor ret = null;
		LogUtil.d(TAG, "+++getAlbumCursor,filter:" + filter);
		String[] keywords = null;
		if (filter != null) {
			String[] searchWords = filter.split(" ");
			keywords = new String[searchWords.length];
			Collator col = Collator.getInstance();
			col.setStrength(Collator.PRIMARY);
			for (int i = 0; i < searchWords.length; i++) {
				// Each word is turned into the provider's key form and wrapped in % so that it
				// matches anywhere inside album_key.
				keywords[i] = '%' + TingMp3DB.keyFor(searchWords[i]) + '%';
			}
			for (int i = 0; i < searchWords.length; i++) {
				where.append(" AND ");
				where.append("album_key" + " LIKE ?");
			}
		}
		String filterC = TingMp3DB.filterSizeAndDirs(LocalRecentPlayActivity.this);
		if (!StringUtils.isEmpty(filterC)){
			// where already holds the album clause, so this test always passes and the filter is
			// always joined with AND.
			if (!StringUtils.isEmpty(where.toString())){
				where.append(" AND ");
			}
			where.append(filterC);
		}
		where.append(" AND " + "is_played" + "=1 ");
		String whereclause = where.toString();
		Log.e("localpalyrecentplay", "where:" + whereclause);

		// The row cap travels inside the sort-order string; for example, count 40 gives
		// "last_playtime DESC  limit 40 ".
		String sortOrder = "last_playtime" + " DESC " + " limit "+ String.valueOf(count) + " ";

		if (mQueryHandler != null) {
			// Token 0 is the same token that onDestroy cancels, so a query still pending when the
			// activity is destroyed is dropped.
			mQueryHandler.startQuery(0, null, TingMp3DB.MusicInfoColumns
					.getContentUri(), mSongCols, whereclause, keywords,
					sortOrder);
		} else {
			ret = mLocalController.query(TingMp3DB.MusicInfoColumns
					.getContentUri(), mSongCols, whereclause, keywords,
					sortOrder);
		}
		setUpBottomBar();

		return ret;
	}

	String[] mArtistAlbumCols = new String[] { "_id", "album", "album_key",
			"number_of_tracks", "album_image", "artist" };

	/**
	 * Projection for the song rows. It must include _id, title, album and artist, because
	 * AlbumListAdapter.getColumnIndices and getSongListForCursor look them up with
	 * getColumnIndexOrThrow.
	 */
	String[] mSongCols = new String[] { "_id", "title", "title_key", "duration",
			"artist", "album", "_size", "data_from","is_played","title_letter" };

	public void setupViews() {
		mAlbumPlay = (Button) findViewById(R.id.album_playing);
		mAlbumPlay.setOnClickListener(this);

		setUpBottomBar();

	}

	/**
	 * Chooses between the count footer and the "more" footer. With a total of 15 and 15 rows
	 * loaded, the count is shown. With a total of 35 and 20 rows loaded, "more" is shown. With a
	 * total of 120 and 100 rows loaded, "more" is still shown. If no branch matches, both footers
	 * keep their current visibility. The progress spinner is hidden in every case.
	 */
	private void setUpBottomBar() {

		int count = (mCursor != null) ? mCursor.getCount() : 0;
		LogUtil.d(TAG, "+++setUpBottomBar,count:" + count + ",mAllSongCount:"
				+ mAllSongCount);
		if (mAllSongCount <= 20 && count <= 20) {
			mBottomBar
					.setText(getResources().getString(R.string.songs_count, mAllSongCount));
			mBomContainer.setVisibility(View.VISIBLE);
			mMoreContainer.setVisibility(View.GONE);
		} else if (count < mAllSongCount && mAllSongCount > 20) {
			mBomContainer.setVisibility(View.GONE);
			mMoreContainer.setVisibility(View.VISIBLE);
			mMoreTextView.setVisibility(View.VISIBLE);
		} else if (count == mAllSongCount) {
			mBottomBar
					.setText(getResources().getString(R.string.songs_count, mAllSongCount));
			mBomContainer.setVisibility(View.VISIBLE);
			mMoreContainer.setVisibility(View.GONE);
		}

		if (mMoreCircular != null) {
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.GONE);
		}

	}

	public void onStart() {
		super.onStart();
		LogUtil.d(TAG, "++onStart(),enter");
	}

	/**
	 * Reloads only when the service reports that it is not playing from the recently-played list.
	 * Any exception, including the one raised when mService is still null, leaves needFresh false,
	 * so nothing is reloaded.
	 */
	void refreshRecentlylist() {
		boolean needFresh = false;
		try {
			if (mService.isRecentlyPlaylist()) {
				needFresh = false;
			} else {
				needFresh = true;
			}
		} catch (Exception e) {
		}

		if (needFresh) {
			if (mIsActivityForeground) {
				getAllSongCount();
				reloadData();
			} else {
				mNeedReloadData = true;
			}
		}
	}

	/**
	 * Registered in onResume and unregistered in onPause. Both actions redraw the visible rows so
	 * their play-state colours and indicators update; play-info changes may also reload the list.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.ixderex.mp3.playing_state_changed")
					|| action.equals("com.ixderex.mp3.playinfo_changed")) {

				if (action.equals("com.ixderex.mp3.playinfo_changed")) {

					refreshRecentlylist();
				}

				if (mCursor != null) {
					getListView().invalidateViews();
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		mIsActivityForeground = true;
		IntentFilter f = new IntentFilter();
		f.addAction("com.ixderex.mp3.playing_state_changed");
		f.addAction("com.ixderex.mp3.playinfo_changed");
		// Registered here and unregistered in onPause, so the pair must stay balanced.
		registerReceiver(mStatusListener, new IntentFilter(f));
		LogUtil.d(TAG, "++onResume(),enter");
		// A reload that was deferred while in the background is carried out here; otherwise the
		// rows are only redrawn to refresh their play state.
		if (mNeedReloadData) {
			reloadData();
		} else {
			if (mCursor != null) {
				getListView().invalidateViews();
			}
		}

		// Any row menu left open when the activity was paused is closed on return.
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

	/**
	 * Returns true without starting a search, so the search key does nothing on this screen.
	 */
	@Override
	public boolean onSearchRequested() {
		return true;
	}

	/**
	 * Cleanup: unbind the service, detach the cursor unless the adapter was retained, cancel the
	 * pending token-0 query, unregister every receiver, observer and preference listener, then
	 * close any cursor still held.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MusicUtils.unbindFromService(mToken);
		mService = null;
		if (!mAdapterSent && mAdapter != null) {
			// Passing null through the adapter's changeCursor lets CursorAdapter close the old
			// cursor and sets mCursor to null.
			mAdapter.changeCursor(null);
		}
		setListAdapter(null);
		if (mAdapter != null) {
			if (mQueryHandler != null) {
				mQueryHandler.cancelOperation(0);
			}
			mAdapter = null;
		}
		unRegistScanReceiver();
		unRegistMediaUnmountReceiver();
		unregisterProviderObserver();
		PreferencesController pc = PreferencesController
				.getPreferences(LocalRecentPlayActivity.this);
		pc.removeListener(mPreferenceListener);
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		MusicUtils.clearAlbumArtCache();
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMusicPlayService.Stub.asInterface(service);
	}

	/**
	 * Does nothing, so mService keeps the last binder until onDestroy.
	 */
	public void onServiceDisconnected(ComponentName name) {
	}

	public void onClick(View v) {
		if (v == mBackButton) {
			gotoPreviouList();
		} else if (v == mAlbumPlay) {
			randomPlay();
		}

	}

	/**
	 * Called when a query completes and on media unmount. The cursor reaches the adapter and
	 * mCursor first, even when storage is not mounted. After that, an unmounted storage state is
	 * treated like a null cursor, which shows the error text and resets the title bar.
	 */
	public void init(Cursor cursor) {

		LogUtil.d(TAG,
				"+++init,cursor count:" + (cursor != null ? cursor.getCount() : 0));
		if (mAdapter == null) {
			return;
		}
		mAdapter.changeCursor(cursor); // also sets mCursor

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			cursor = null;
		}

		if (cursor == null) {
			closeContextMenu();
			showErrorInfo();
			setupTitle();
			return;
		}

		// A cursor with zero rows shows the empty message instead of the list.
		if (cursor != null && cursor.getCount() != 0) {
			mList.setVisibility(View.VISIBLE);
			mEmptyTextView.setVisibility(View.GONE);
		} else {
			mEmptyTextView.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
			refreshEmptyView();
		}

		setUpBottomBar();
	}

	/**
	 * Shared or unmounted storage and removed storage each get their own message; any other state
	 * falls back to the empty-list text.
	 */
	private void showErrorInfo() {
		mList.setVisibility(View.GONE);
		mScanEmptyView.setVisibility(View.GONE);
		mEmptyTextView.setVisibility(View.VISIBLE);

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
			mEmptyTextView.setText("最近播放列表为空");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		LogUtil.d(TAG, "++onScrollStateChanged,state:" + scrollState);
		// Any scroll movement closes an open row menu, because the menu's row may be recycled
		// during scrolling.
		if (scrollState != SCROLL_STATE_IDLE) {
			LogUtil.d(TAG, "++onScrollStateChanged,not show menu:");
			if (mAdapter != null && mAdapter.isMenuShow()) {
				mAdapter.hideMenu();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the adapter as handed out so that onDestroy skips clearing its cursor.
		mAdapterSent = true;
		return mAdapter;
	}

	/**
	 * Navigation is delegated to the host activity. The method always returns true so that the
	 * back key counts as consumed.
	 */
	private boolean gotoPreviouList() {
		if (mLocalMusicActivity != null) {
			mLocalMusicActivity.gotoPreviouLevel();
		}
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key-down event is intercepted; every other event, including the back
		// key-up, goes to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return gotoPreviouList();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions at or beyond the adapter rows plus the header belong to the footer and are
		// ignored.
		if (mAdapter != null && position >= mAdapter.getCount() + l.getHeaderViewsCount()) {
			return;
		}

		if (mAdapter != null && position == 0) {
			// 随机播放
			randomPlay();
		} else if (mCursor == null || mCursor == null
				|| mCursor.getCount() == 0) {
			return;
		} else {

			// Converts the list position into a cursor row by removing the header; with one
			// header, position 3 becomes row 2. That row index is also the start index passed to
			// playMusic.
			int pos = position - l.getHeaderViewsCount();
			mCursor.moveToPosition(pos);
			long idx = mCursor.getLong(mCursor
					.getColumnIndexOrThrow("_id"));
			LogUtil.d(TAG, "+++onListItemClick,position:" + position + ",id:"
					+ id);
			playMusic(idx, pos, false);
		}
	}

	/**
	 * True only when the service's current audio id equals this row's id and the service is
	 * playing. No service, or a remote failure, gives false.
	 */
	private boolean isPlaying(long localId) {
		boolean result = false;
		if (mService != null) {
			try {
				long id = mService.getAudioId();
				boolean isPlaying = mService.isPlaying();
				if (id == localId && isPlaying) {
					result = true;
				} else {
					result = false;
				}
			} catch (RemoteException e) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Same as isPlaying but tests the paused state; rows use it to keep the highlight while a song
	 * is paused.
	 */
	private boolean isPaused(long localId) {
		boolean result = false;
		if (mService != null) {
			try {
				long id = mService.getAudioId();
				boolean isPlaying = mService.isPaused();
				if (id == localId && isPlaying) {
					result = true;
				} else {
					result = false;
				}
			} catch (RemoteException e) {
				result = false;
			}
		}
		return result;
	}

	private void pauseMusic(long localId) {
		if (mService == null) {
			return;
		}
		try {
			if (mService.isPlaying()) {
				mService.pause();
			}
		} catch (RemoteException ex) {

			LogUtil.d(TAG, "+++pause , remote exception ");
		}
		LogUtil.d(TAG, "+++pauseMusic,localId;" + localId);
	}

	private void playMusicFromAlbum(Cursor c, int position) {
		LogUtil.d(TAG, "+++playMusic,pos:" + position);
		long[] list = getSongListForCursor(c);
		LogUtil.d(TAG, "+++playMusic,list length;" + list.length + ",pos:" + position);
		if (list == null || list.length == 0) {
			showToast(LocalRecentPlayActivity.this, "播放列表为空");
		} else {
			MusicUtils.playAllLocal(this, list, position, false);
		}

	}

	/**
	 * localId is not consulted. The service's static LOCAL_FROM value is set before playback
	 * starts, and position indexes into the id list built from mCursor.
	 */
	private void playMusic(long localId, int position, boolean force_shuffle) {
		LogUtil.d(TAG, "+++playMusic,,pos:" + position);
		MusicPlayService.LOCAL_FROM = "lcp";
		long[] list = getSongListForCursor(mCursor);
		LogUtil.d(TAG, "+++playMusic,list length;" + list.length + ",pos:" + position);
		if (list == null || list.length == 0) {
			showToast(LocalRecentPlayActivity.this, "播放列表为空");
		} else {

			MusicUtils.playAllLocal(LocalRecentPlayActivity.this, list, position,
					force_shuffle, true);
		}

	}

	private void showToast(Context context, String string) {
		ToastUtils.showShortToast(context, string);
	}

	/**
	 * Walks the cursor from its first row and keeps every id of 0 or more, filling mBmmfList in
	 * the same order, and then publishes that list. For ids 5, -1 and 9 it returns [5, 9] with two
	 * music-file entries. The cursor is left past its last row, and null is returned if a required
	 * column is missing.
	 */
	public long[] getSongListForCursor(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0) {
			return sEmptyList;
		}
		int len = cursor.getCount();
		long[] list = new long[len];

		ArrayList<Long> arrayList = new ArrayList<Long>();

		cursor.moveToFirst();
		int colidx = -1;
		int trackTitleIdx = -1;
		int artistIdx;
		try {
			colidx = cursor
					.getColumnIndexOrThrow("_id");
			trackTitleIdx = cursor
					.getColumnIndexOrThrow("title");
			artistIdx = cursor.getColumnIndexOrThrow("artist");
		} catch (IllegalArgumentException ex) {
			return null;
		}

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

		// Publishes the freshly built mBmmfList before the id array is returned, so callers always
		// get ids that match what was just published.
		setPlayingListAdapter(this);

		int arrayLen = arrayList.size();
		long[] ls = new long[arrayLen];
		for (int i = 0; i < arrayLen; i++) {
			ls[i] = arrayList.get(i);
		}
		return ls;
	}

	/**
	 * Cleared and refilled on each getSongListForCursor call rather than being reallocated.
	 */
	private ArrayList<BaiduMp3MusicFile> mBmmfList = new ArrayList<BaiduMp3MusicFile>();

	/**
	 * Hands the singleton a new playlist item adapter over mBmmfList, together with the list
	 * itself.
	 */
	protected void setPlayingListAdapter(Context context) {
		NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
		nowPlaylistSingleton.setAdapter(new MusicPlaylistItemAdapter(this,
				mBmmfList), 0, 0);
		nowPlaylistSingleton.setBaiduMp3MusicFiles(mBmmfList);
	}

	/**
	 * Returns -1 when there is no service or the remote call fails.
	 */
	private long getCurrentTrackId() {
		if (mService == null) {
			return -1;
		}
		try {
			return mService.getAudioId();
		} catch (RemoteException ex) {
		}
		return -1;
	}

	private String getCurrentAlbum() {
		if (mService == null) {
			return null;
		}
		try {
			return mService.getAlbumName();
		} catch (RemoteException ex) {
		}
		return null;
	}

	private String getCurrentTrackName() {
		if (mService == null) {
			return "";
		}
		try {
			return mService.getAudioName();
		} catch (RemoteException ex) {
		}
		return "";
	}

	private String getCurrentArtist() {
		if (mService == null) {
			return null;
		}
		try {
			return mService.getArtistName();
		} catch (RemoteException ex) {
		}
		return null;
	}

	/**
	 * 随机播放回调
	 */
	protected void randomPlay() {
		LogController.createInstance(getApplicationContext()).pvListClicked("sf");
		try {
			mService.setPlayMode(3);
			playMusic(0, 0, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Grows the row cap from 20 to 40 and from 40 to 100; any other row count only refreshes the
	 * footer. The changeCursor(mCursor) calls pass the current cursor, which the adapter's
	 * override ignores, so the larger result actually arrives later through init.
	 */
	class FootViewClickListern implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (mCursor != null) {
				int count = mCursor.getCount();
				if (count == 20) {
					getRecentPlayCursor(null, 40);
					mAdapter.changeCursor(mCursor);
				} else if (count == 40) {
					getRecentPlayCursor(null, 100);
					mAdapter.changeCursor(mCursor);
				} else {
					setUpBottomBar();
				}
			} else {
				setUpBottomBar();
			}

		}
	}

	/**
	 * Completion is delivered on the main thread, where this handler was created in onCreate; each
	 * result cursor is passed straight to init.
	 */
	class QueryHandler extends AsyncQueryHandler {
		QueryHandler(ContentResolver res) {
			super(res);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie,
				Cursor cursor) {

			LocalRecentPlayActivity.this.init(cursor);

		}
	}

	/**
	 * Binds each song row by hand: title and artist, play-state colours, the inline menu toggle,
	 * and click and long-click listeners.
	 */
	private class AlbumListAdapter extends SimpleCursorAdapter {
		private int mAlbumIdx;
		private int mAlbumArtistIdx;
		/**
		 * Index of the _id column; bindView uses it both as the row id and for the negative-id
		 * check.
		 */
		private int mAlbumIdIdx;

		private int mSongNameIdx;
		private int mArtistNameIdx;

		private Resources mResources;
		private String mUnknownAlbum;
		private AlphabetIndexer mIndexer;
		private LocalRecentPlayActivity.QueryHandler mQueryHandler;
		private ListView listView;
		/**
		 * Together with mConstraintIsValid, caches the last constraint so that repeating the same
		 * constraint returns the current cursor without a new query.
		 */
		private String mConstraint = null;
		private boolean mConstraintIsValid = false;
		private LocalRecentPlayActivity mActivity;

		AlbumListAdapter(Context context, LocalRecentPlayActivity currentactivity,
				int layout, Cursor cursor, String[] from, int[] to,
				ListView list) {
			super(context, layout, cursor, from, to);
			mActivity = currentactivity;
			mResources = context.getResources();
			mUnknownAlbum = "未知歌曲";
			listView = list;
			getColumnIndices(cursor);
		}

		/**
		 * A null cursor leaves the previous indices unchanged. A missing column throws
		 * IllegalArgumentException.
		 */
		private void getColumnIndices(Cursor cursor) {
			if (cursor != null) {
				mAlbumIdIdx = cursor
						.getColumnIndexOrThrow("_id");
				mAlbumIdx = cursor
						.getColumnIndexOrThrow("album");
				mAlbumArtistIdx = cursor
						.getColumnIndexOrThrow("artist");
				mSongNameIdx = cursor
						.getColumnIndexOrThrow("title");
				mArtistNameIdx = cursor
						.getColumnIndexOrThrow("artist");
			}
		}

		/**
		 * Resetting the shared id and notifying makes every visible row rebind, which closes any
		 * open menu in bindView.
		 */
		public void hideMenu() {
			mShowMenuId = -1L;
			notifyDataSetChanged();
		}

		public boolean isMenuShow() {
			return mShowMenuId >= 0;
		}

		/**
		 * Looks up all row subviews once per inflated view and stores them in a ViewHolder tag for
		 * bindView and getView.
		 */
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View v = super.newView(context, cursor, parent);

			final ViewHolder vh = new ViewHolder();
			vh.line1 = (TextView) v.findViewById(R.id.local_list_item_2_line1);
			vh.line2 = (TextView) v.findViewById(R.id.local_list_item_2_line2);
			vh.icon = (ImageView) v.findViewById(R.id.local_list_item_2_icon);
			vh.play_indicator = (ImageView) v.findViewById(R.id.local_list_item_2_indicator);
			vh.mPlayStatus_indicator = v.findViewById(R.id.play_song_indicater);
			vh.container = (LinearLayout) v.findViewById(R.id.local_list_item_2_container);
			vh.hint = (ImageView) v.findViewById(R.id.local_list_item_2_arrow);
			vh.itemContainer = (RelativeLayout) v.findViewById(R.id.local_list_item_name_container);
			vh.mMenuLayout = (LinearLayout) v.findViewById(R.id.local_list_click_menu);
			vh.mMenuPlay = (ImageView) v.findViewById(R.id.local_list_play);
			vh.mMenuSeperator1 = v.findViewById(R.id.local_menu_separator1);
			vh.mMenuAddTo = (ImageView) v.findViewById(R.id.local_list_addto);
			vh.mPlayContainer = (LinearLayout) v.findViewById(R.id.local_list_play_container);
			vh.mAddToContainer = (LinearLayout) v.findViewById(R.id.local_list_addto_container);
			vh.mPlayName = (TextView) v.findViewById(R.id.local_list_play_name);
			vh.mAddToName = (TextView) v.findViewById(R.id.local_list_addto_name);
			vh.mArrowContainer = (RelativeLayout) v.findViewById(R.id.local_list_item_arrow_container);
			vh.mArrorIcon = (ImageView) v.findViewById(R.id.local_list_item_2_arrow);

			v.setTag(vh);

			return v;
		}

		/**
		 * A new click listener is attached on every call because recycled views change position.
		 * The position is the adapter position, which excludes the list header.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			final ViewHolder vh = (ViewHolder) view.getTag();
			vh.itemContainer.setOnClickListener(new SongItemClickListener(
					position, vh));
			return view;
		}

		public void bindView(View view, Context context, Cursor cursor) {
			final ViewHolder vh = (ViewHolder) view.getTag();
			String name = cursor.getString(mSongNameIdx);
			String artist = cursor.getString(mArtistNameIdx);
			final long id = cursor.getLong(mAlbumIdIdx);

			// Opening sets the shared id and rebinds all rows, which also closes a menu open on
			// any other row. Closing is done directly on this row.
			vh.mArrowContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (vh.mMenuLayout.getVisibility() == View.GONE) {
						mShowMenuId = id;
						notifyDataSetChanged();
					} else {
						vh.mMenuLayout.setVisibility(View.GONE);
						mShowMenuId = -1L;
						vh.hint.setImageResource(R.drawable.ic_playlist_hint);
					}

				}
			});
			// Brings a recycled view in line with mShowMenuId: a visible menu on a row that is not
			// the target is closed, and the target row's menu is opened.
			if (mShowMenuId != id && vh.mMenuLayout.getVisibility() == View.VISIBLE) {
				vh.mMenuLayout.setVisibility(View.GONE);
				vh.hint.setImageResource(R.drawable.ic_playlist_hint);
			} else if (mShowMenuId == id && vh.mMenuLayout.getVisibility() == View.GONE) {
				vh.mMenuLayout.setVisibility(View.VISIBLE);
				mShowMenuId = id;

				vh.hint.setImageResource(R.drawable.ic_playlist_hint_up);
			}

			vh.itemContainer.setOnLongClickListener(new SongItemLongClickListener(id, vh));

			if (!StringUtils.isEmpty(name) && !name.equals("<unknown>")) {
			}

			vh.line1.setText(name);
			vh.line2.setText(artist);

			// Playing and paused rows share the highlight colours; all other rows get the theme
			// colours and a hidden status indicator.
			boolean isPause = mActivity.isPaused(id);
			boolean isPlaying = mActivity.isPlaying(id);
			if (isPlaying) {
				vh.mPlayStatus_indicator.setVisibility(View.VISIBLE);
				ColorStateList list = LocalRecentPlayActivity.this.mContext.getResources().getColorStateList(
						R.color.music_play_status_text);
				vh.line1.setTextColor(list);
				vh.line2.setTextColor(list);
			} else if (isPause) {
				vh.mPlayStatus_indicator.setVisibility(View.VISIBLE);
				ColorStateList list = LocalRecentPlayActivity.this.mContext.getResources().getColorStateList(
						R.color.music_play_status_text);
				vh.line1.setTextColor(list);
				vh.line2.setTextColor(list);
			} else {
				ColorStateList list = LocalRecentPlayActivity.this.mContext
						.getResources()
						.getColorStateList(
								mNightMode? R.color.night_mode_textcolor_grid_item : R.color.dropdrown_menu_text);
				vh.line1.setTextColor(list);
				list = LocalRecentPlayActivity.this.mContext.getResources().getColorStateList(
						R.color.listitem_second_title);
				vh.line2.setTextColor(list);
				vh.mPlayStatus_indicator.setVisibility(View.INVISIBLE);
			}

			ImageView iv = vh.icon;
			long albumId = cursor.getLong(mAlbumIdIdx);
			// A row with a negative id gets no icon and no menu actions, which matches
			// getSongListForCursor leaving negative ids out of the play list.
			if (albumId < 0) {
				iv.setVisibility(View.GONE);
				vh.play_indicator.setVisibility(View.GONE);
			} else {
				vh.mPlayContainer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Adds this song's id to a playlist through LocalController and then
						// closes the row menu if it is open.
						mLocalController.addSongIdToPlaylist(LocalMainActivity
								.getLocalMusicContext(), id, "");
						if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
							vh.mMenuLayout.setVisibility(View.GONE);
							mShowMenuId = -1L;
							vh.hint.setImageResource(R.drawable.ic_playlist_hint);
						}
					}
				});
				vh.mAddToContainer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Asks LocalController to use this song as the ringtone and then closes
						// the row menu if it is open.
						mLocalController.setRingtoneFromLocal(id);
						if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
							vh.mMenuLayout.setVisibility(View.GONE);
							mShowMenuId = -1L;
							vh.hint.setImageResource(R.drawable.ic_playlist_hint);
						}
					}
				});
			}

		}

		/**
		 * While the activity is finishing, an incoming cursor is closed and treated as null.
		 * Passing the cursor already held does nothing. Otherwise the activity's mCursor is
		 * updated and the column indices are re-read before CursorAdapter swaps the cursor and
		 * closes the old one.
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
		 * With the same constraint as last time the current cursor is returned. Otherwise the
		 * method returns what getRecentPlayCursor(null, 20) gives, which is null while
		 * mQueryHandler exists, because those rows arrive through init.
		 */
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			String s = constraint.toString();
			if (mConstraintIsValid
					&& ((s == null && mConstraint == null) || (s != null && s
							.equals(mConstraint)))) {
				return getCursor();
			}
			Cursor c = mActivity.getRecentPlayCursor(null, 20);
			mConstraint = s;
			mConstraintIsValid = true;
			return c;
		}
	}

	/**
	 * Holds the row subviews that newView looked up, so bindView avoids calling findViewById for
	 * every bind.
	 */
	static class ViewHolder {
		TextView line1;
		TextView duration;
		TextView line2;
		ImageView icon;
		LinearLayout container;
		ImageView play_indicator;
		ImageView hint;

		LinearLayout mFilterContainer;
		TextView mFilterName;
		RelativeLayout mFileName;
		View mMenuSeperator2;
		ImageView mMenufilter;
		View mPlayStatus_indicator;

		LinearLayout mMenuLayout;
		ImageView mMenuPlay;
		View mMenuSeperator1;
		ImageView mMenuAddTo;
		LinearLayout mPlayContainer;
		LinearLayout mAddToContainer;
		TextView mPlayName;
		TextView mAddToName;
		RelativeLayout mArrowContainer;
		RelativeLayout itemContainer;
		ImageView mArrorIcon;
	}

	/**
	 * id holds the row's adapter position, which is used as the start index into the play list.
	 */
	class SongItemClickListener implements OnClickListener {

		private int id;
		ViewHolder vh;

		SongItemClickListener(int index, ViewHolder v) {
			id = index;
			vh = v;
		}

		@Override
		public void onClick(View v) {
			// After a long press, the trailing click is ignored so the menu it opened stays
			// visible. The flag is reset whatever happens.
			if (isLongClick) {
				isLongClick = false;
				return;
			}
			// Starts playback at this row, then closes this row's menu if it is open, or otherwise
			// hides whichever menu is open elsewhere.
			playMusic(0, id, false);
			if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
				vh.mMenuLayout.setVisibility(View.GONE);
				mShowMenuId = -1L;
				vh.hint.setImageResource(R.drawable.ic_playlist_hint);
			} else {
				mAdapter.hideMenu();
			}

			isLongClick = false;
		}
	}

	/**
	 * id holds the row's _id, which becomes mShowMenuId when the menu opens.
	 */
	class SongItemLongClickListener implements OnLongClickListener {

		private long id;
		ViewHolder vh;

		SongItemLongClickListener(long index, ViewHolder v) {
			id = index;
			vh = v;
		}

		@Override
		public boolean onLongClick(View arg0) {
			mShowMenuId = id;
			isLongClick = true;
			// While the menu is closed this only requests a rebind; the view is still GONE
			// afterwards, so the check below does not close it again during the same call.
			if (vh.mMenuLayout.getVisibility() == View.GONE) {
				mShowMenuId = id;
				mAdapter.notifyDataSetChanged();
			}

			if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
				vh.mMenuLayout.setVisibility(View.GONE);
				mShowMenuId = -1L;
				vh.hint.setImageResource(R.drawable.ic_playlist_hint);
			}

			// Returning false leaves the long press unconsumed, so the view still delivers a click
			// on release; isLongClick makes SongItemClickListener skip that click.
			return false;
		}
	}

}
