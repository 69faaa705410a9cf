/*
 * Lists the local songs from the music-info provider in a sectioned list with a pinned header, and
 * lets the user play, pause, delete or set a song as ringtone. onCreate builds the views and binds
 * to the play service through the parent LocalMainActivity. onResume registers the receivers and a
 * provider observer, then starts LoadMusicTask, whose onPostExecute either hands the cursor to
 * LocalSongAdapter or shows a clickable empty-state message. The cursor mLocalCursor is shared by
 * the adapter, the context menu, the click handlers and the play-list builder. Most handlers map a
 * list position to a cursor row by subtracting one, because a header row sits first. Playback goes
 * through IMusicPlayService once onServiceConnected sets mService.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.database.Cursor;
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
import android.provider.MediaStore.Audio.Media;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB.MusicInfoColumns;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.DialogUtils;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.utils.WindowUtils;
import com.ixderex.mp3.qianqian.android.widget.PinnedHeaderListView;

import java.io.File;
import java.util.ArrayList;

public class AllSongListActivity extends Activity implements
		ServiceConnection,OnScrollListener {
	private static final String TAG = "AllSongListActivity";
	private final static long[] sEmptyList = new long[0];
	/**
	 * Item ids for the context menu. onContextItemSelected switches on these values, so each one
	 * must stay distinct.
	 */
	private static final int PLAY = 0;
	private static final int PAUSE = 1;
	private static final int DELETE = 3;
	private final static int DETAILS = 4;
	private static final int SETAS_RINGTONE = 2;

	/**
	 * Read from preferences in onCreate and updated by mPreferenceListener. It chooses the row
	 * layout when the adapter is first created, and the colors in bindView and switchNightMode.
	 */
	private boolean mNightMode = false;
	/**
	 * Result of the latest LoadMusicTask query, replaced on every reload. Row i shows at list
	 * position i + 1 because of the header view. It is closed in onDestroy and on the back key.
	 */
	Cursor mLocalCursor;

	private LocalSongAdapter mLocalAdapter;
	
	PinnedHeaderListView mLocalListView;
	TextView mNoSdcardView;
	IMusicPlayService mService;
	Context mContext;
	
	LocalMainActivity mLocalMusicActivity;
	
	private View mTitleBar;
	TextView mTitleView;
	ImageButton mBackButton;
	ImageButton mRightButton;
	private TextView mBottomBar;
	private View mHeaderView;
	private TextView mHeaderViewText;
	private View mFootView;
	
	private ContentResolver mContentResolver;
	private LocalController mLocalController ;
	
	private MusicUtils.ServiceToken mToken;
	
	private PopupWindow mPopupWindow;
	TextView mPopupSectionView;
	
	private LocalSongAdapter mDownloadAdapter;
	private boolean mLocalAdapterSent;
	DownloadController mDownloadController;
	
	Dialog mDeleteDialog;
	ViewGroup mLayoutFrame;
	/**
	 * Runs on the main thread. A REFRESH message, posted 3000 ms after a scan-finish broadcast,
	 * becomes a call to refreshSongList. Any other what value is ignored.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				refreshSongList();
				break;

			default:
				break;
			}
		}
		
	};
	/**
	 * 用来加载本地音乐
	 */
	LoadMusicTask mLoadMusicTask ;
	/**
	 * The album, artist and title of the song chosen through the context menu or a row's delete
	 * button. delete() and its confirm handler read these fields to build the dialog and toast
	 * text.
	 */
	private String mLocalAlbumName;
	private String mLocalArtistName;
	private String mLocalTrackName;
	/**
	 * Cursor _ID of the song targeted by the context menu or the inline delete button. The confirm
	 * handler of the delete dialog reads this field at click time.
	 */
	private long mLocalSelectedId;
	/**
	 * Set by SongItemLongClickListener so that the click delivered after a long press does not
	 * start playback. SongItemClickListener clears it again.
	 */
	public boolean isLongClick = false;
	/**
	 * Cursor _ID of the row whose inline menu is expanded, or -1 when no row is expanded. bindView
	 * compares every row's id with it, so at most one row shows its menu after a rebind.
	 */
	public long mShowMenuId = -1;

	/**
	 * Returning true marks the long press as handled, so the ListView does not also open its
	 * context menu from a long press.
	 */
	private final AdapterView.OnItemLongClickListener mLongClickListener = new AdapterView.OnItemLongClickListener()
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			return true;
		}
		
	};

	/**
	 * Play-state and play-info broadcasts only invalidate the list views. bindView then redraws
	 * the play indicator and text colors without a new query.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.ixderex.mp3.playing_state_changed")
					|| action.equals("com.ixderex.mp3.playinfo_changed")) {
				refreshLocalList();
			}
		}
	};
	
	/**
	 * Changing a size or directory filter key re-runs the query. Changing night_mode stores the
	 * new flag first and then restyles the screen. Because && binds tighter than ||, each side of
	 * the first condition does its own empty check.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			if (!StringUtils.isEmpty(key) && key.equals("music_size_filter") || !StringUtils.isEmpty(key) && key.equals("music_directory_filter")) {
				reloadData() ;
			} else if (!StringUtils.isEmpty(key) && key.equals("night_mode")) {
				mNightMode = sharedPreferences.getBoolean(key, false) ;
				switchNightMode(mNightMode) ;
			}

		}
	};

	/**
	 * Builds a per-song context menu. It offers pause when that song is currently playing and play
	 * otherwise, followed by ringtone and delete.
	 */
	private final View.OnCreateContextMenuListener mLocalContextMenuListener = new View.OnCreateContextMenuListener() {
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			LogUtil.d(TAG,"++++local,onCreateContextMenu");
			// With no cursor or no rows there is nothing to act on, so no menu items are added.
			if (mLocalCursor == null || mLocalCursor.getCount() == 0) {
				return;
			}
			AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// List position 0 is the header row, which maps to -1 here and gets no menu. Position
			// 3, for example, maps to cursor row 2.
			int realPos = mi.position -1;
			if (realPos < 0) {
				return;
			}
			mLocalCursor.moveToPosition(realPos);
			try {
				// If the projection lacks an _ID column, the adapter's row id is used instead.
				int id_idx = mLocalCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
				mLocalSelectedId = mLocalCursor.getLong(id_idx);
			} catch (IllegalArgumentException e) {
				mLocalSelectedId = mi.id;
			}
			if(isPlaying(mLocalSelectedId)) {
				menu.add(0, PAUSE, 0, "暂停播放");
			} else {
				menu.add(0, PLAY, 0, "播放");
			}
			menu.add(0, SETAS_RINGTONE, 0, "用作手机铃声");
			menu.add(0, DELETE, 0, "删除");
			mLocalAlbumName = mLocalCursor.getString(mLocalCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
			mLocalArtistName = mLocalCursor.getString(mLocalCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			mLocalTrackName = mLocalCursor.getString(mLocalCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			// The provider's placeholder artist value is replaced with a readable label for the
			// menu title and the delete dialog.
			if (!StringUtils.isEmpty(mLocalArtistName) && "<unknown>".equals(mLocalArtistName)) {
				mLocalArtistName = "未知歌手" ;
			}
			
			menu.setHeaderTitle(mLocalArtistName + " " + mLocalTrackName);
		}
	};
	

	/**
	 * Position 0 (the header) starts shuffle play. Any other position plays from cursor row
	 * position - 1, for example position 4 starts at row 3. Every exception is caught and logged.
	 */
	private final AdapterView.OnItemClickListener mLocalItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			try {
				// Positions at or beyond the adapter count plus the header count belong to the
				// footer bar and are ignored. With 10 songs and one header, position 11 is the
				// footer.
				if (mLocalAdapter != null
						&& position >= mLocalAdapter.getCount()
								+ mLocalListView.getHeaderViewsCount()
						) {
					return;
				}
				// 在本地音乐界面，第一条为随便听听数据
				if (position == 0) {
					randomPlay();
				} else {
					position = position - 1;
					if (!mLocalCursor.moveToPosition(position)) {
						ToastUtils.showShortToast(AllSongListActivity.this,
								"状态出错了！！");
						return;
					}
					long _id = mLocalCursor.getLong(mLocalCursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
					LogUtil.d(TAG, "+++onListItemClick,position:"+position+",id:"+id);
					// playMusic builds the play list from the whole cursor and starts at this row,
					// so _id is only logged there.
					playMusic(_id,position,false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};

	/**
	 * Any change under the music-info content URI re-runs the query. It is registered in onResume
	 * and unregistered in onPause, so changes made while paused are picked up by the reload in
	 * onResume.
	 */
	private ContentObserver mProviderStatusObserver = new ContentObserver(
			new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			LogUtil.d(TAG, "+++onChange,mProviderStatusObserver "+"Change:"+selfChange);
			reloadData();
		}

	};
	private void registerProviderObserver() {
		getContentResolver().registerContentObserver(
					MusicInfoColumns.getContentUri(), false,
					mProviderStatusObserver);
	}
	
	private void unregisterProviderObserver() {
		getContentResolver().unregisterContentObserver(mProviderStatusObserver);
	}
	

	/**
	 * mService stays null until this callback runs. isPlaying, isPaused, pauseMusic and
	 * getCurrentTrack check for that.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMusicPlayService.Stub.asInterface(service);
		
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
	/**
	 * Branches on the field mNightMode, which the preference listener sets just before calling.
	 * notifyDataSetChanged makes bindView re-pick its per-row colors. The frame, title bar, header
	 * text, divider and footer line are restyled here directly. The night branch repeats the
	 * styling done at the end of onCreate.
	 */
	public void switchNightMode(boolean isNightMode) {
		mLocalAdapter.notifyDataSetChanged();
		if (mNightMode) {
			int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
			mLayoutFrame.setBackgroundColor(color);
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
			color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
			mTitleView.setTextColor(color);
			mHeaderViewText.setTextColor(color);
			
			mLocalListView.setDivider(mContext.getResources().getDrawable(R.drawable.night_mode_line_list_cross));
			mFootView.findViewById(R.id.bottom_bar_line).setBackgroundResource(R.drawable.night_mode_line_list_cross);
			
		} else {
			int color = mContext.getResources().getColor(R.color.color_window_bg);
			mLayoutFrame.setBackgroundColor(color);
			mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
			ColorStateList csl=mContext.getResources().getColorStateList(R.color.textcolor_grid_item);  
			mTitleView.setTextColor(0xffffffff);
			mHeaderViewText.setTextColor(csl);
			mLocalListView.setDivider(mContext.getResources().getDrawable(R.drawable.line_list_cross));
			mFootView.findViewById(R.id.bottom_bar_line).setBackgroundResource(R.drawable.line_list_cross);
		}
	}
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The context comes from the parent LocalMainActivity and is cast to it. Resources, the
		// adapter, the dialogs and the service binding all use that parent context.
		mContext = LocalMainActivity.getLocalMusicContext();
		mLocalMusicActivity = (LocalMainActivity) mContext;
		mContentResolver = getContentResolver();
		PreferencesController pc = PreferencesController.getPreferences(this);
		pc.addListener(mPreferenceListener);
		mNightMode = pc.getNightMode() ;
		LogUtil.d(TAG, "+++onCreate!!");
		// Window features must be requested before setContentView, so these calls precede it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.allsongs_list_layout);
		setupTitle();
		mLocalListView = (PinnedHeaderListView) findViewById(R.id.offline_local_list);
		// Inflated against the list for its layout params but not attached, since
		// PinnedHeaderListView draws it itself. configurePinnedHeader fills in its section title.
		View pinnedHeader = LayoutInflater.from(this).inflate(R.layout.list_section, mLocalListView, false);
		mLocalListView.setPinnedHeaderView(pinnedHeader);
		mLocalListView.setOnItemLongClickListener(mLongClickListener);
		mLocalListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		// A cache color hint of 0 makes the list draw with a transparent background while
		// scrolling, so the frame background set below shows through.
		mLocalListView.setCacheColorHint(0);
		mLocalListView.setTextFilterEnabled(false);
		mFootView = LayoutInflater.from(this).inflate(R.layout.local_bottom_bar, null);
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.local_header_bar, null);
		mHeaderViewText = (TextView) mHeaderView.findViewById(R.id.header_bar_title);
		mBottomBar = (TextView)mFootView.findViewById(R.id.bottom_bar_title);
		mLocalListView.setOnCreateContextMenuListener(mLocalContextMenuListener);
		// The header and footer are added before any adapter is set. This is what shifts every
		// song row down by one list position.
		mLocalListView.addHeaderView(mHeaderView);
		mLocalListView.addFooterView(mFootView);
		mLocalListView.setOnItemClickListener(mLocalItemClickListener);
		mLocalListView.setOnScrollListener(this);
		
		mNoSdcardView = (TextView) findViewById(R.id.offline_sdcard_unmount);
		// The service is bound through the parent activity, and this activity is passed as the
		// ServiceConnection. The token is released in onDestroy.
		mToken = MusicUtils.bindToService(((LocalMainActivity) mContext), this);
		mLocalController = new LocalController(this) ;
		
		View popView = getLayoutInflater().inflate(R.layout.popup, null);
		mPopupSectionView = (TextView)popView.findViewById(R.id.pop_section);
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutFrame = (ViewGroup) findViewById(R.id.all_song_list_frame);
		
		// Only night mode needs styling at creation, because the layout's own colors are the day
		// colors.
		if (mNightMode) {
			int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
			mLayoutFrame.setBackgroundColor(color);
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
			color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
			mTitleView.setTextColor(color);
			mHeaderViewText.setTextColor(color);
			
			mLocalListView.setDivider(mContext.getResources().getDrawable(R.drawable.night_mode_line_list_cross));
			mFootView.findViewById(R.id.bottom_bar_line).setBackgroundResource(R.drawable.night_mode_line_list_cross);
			
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		// Screen width in pixels, kept in mWideth.
		mWideth = display.getWidth();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d(TAG, "on resume!");
		IntentFilter f = new IntentFilter();
		f.addAction("com.ixderex.mp3.playing_state_changed");
		f.addAction("com.ixderex.mp3.playinfo_changed");
		// Registered here and unregistered in onPause, so play-state updates are only handled
		// while this screen is in the foreground.
		registerReceiver(mStatusListener, new IntentFilter(f));
		registMediaUnmountReceiver();
		refreshLocalList();
		checkSDcardStatus();
		// A fresh query starts on every resume. checkSDcardStatus has already set the no-card or
		// loading text that onPostExecute may later replace.
		reloadData();
		registerProviderObserver();
		//没隐藏，就强制隐藏一下
		if (mLocalAdapter != null && mLocalAdapter.isMenuShow()) {
			mLocalAdapter.hideMenu();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each registration made in onResume is undone here, in matching pairs.
		unregisterReceiver(mStatusListener);
		unRegistMediaUnmountReceiver();
		unregisterProviderObserver();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Releases the preference listener, the service binding, any pending query, and the cursor.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		PreferencesController pc = PreferencesController.getPreferences(this);
		pc.removeListener(mPreferenceListener);
		MusicUtils.unbindFromService(mToken);
		mService = null;
		if (mLoadMusicTask != null) {
			mLoadMusicTask.cancel(true);
			mLoadMusicTask = null ;
		}
		if (mLocalAdapter != null) {
			// CursorAdapter.changeCursor(null) detaches the adapter and closes the cursor it held.
			mLocalAdapter.changeCursor(null);
		}
		setListAdapter(null);
		mLocalAdapter = null ;
		if (mLocalCursor != null) {
			mLocalCursor.close();
			mLocalCursor = null ;
		}
	}
	/**
	 * Opens the edit screen with edit_from set to 0.
	 */
	void gotoEditActivity() {
		Intent intent = new Intent() ;
		intent.setClass(this, LocalEditActivity.class);
		intent.putExtra("edit_from", 0);
		startActivity(intent);
	}
	/**
	 * Only acts when this activity's parent is a LocalMainActivity. Otherwise the tap on the
	 * empty-state link does nothing.
	 */
	void gotoOnlineMusic() {
		Log.d(TAG, "+++gotoOnlineMusic,1111");
		Activity parent = getParent() ;
		if (parent != null && parent instanceof LocalMainActivity) {
			Log.d(TAG, "+++gotoOnlineMusic,2222");
			 ((LocalMainActivity)parent).gotoOnlineMusic();
		}
	}
	/**
	 * Wires the title bar. Back goes to the parent's previous level, and the right button opens
	 * the edit screen. onPostExecute hides the right button when there are no songs.
	 */
	private void setupTitle() {
		mTitleBar = findViewById(R.id.title_bar);
		mTitleView = (TextView) findViewById(R.id.title_bar_title);
		mTitleView.setText("全部歌曲");
		mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLocalMusicActivity.gotoPreviouLevel();
				
			}
		});
		mRightButton = (ImageButton) findViewById(R.id.title_bar_right);
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoEditActivity() ;
			}
		});
	}

	/**
	 * Redraws the visible rows with the current cursor, without querying again.
	 */
	private void refreshLocalList() {
		LogUtil.d(TAG, "++++refreshLocalList!!");
		if (mLocalListView != null) {
			mLocalListView.invalidateViews();
		}
	}

	/**
	 * Called from the REFRESH message. It reloads only when external storage is mounted, and
	 * dismisses a delete dialog that may refer to rows that have since changed.
	 */
	private void refreshSongList() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mNoSdcardView.setVisibility(View.GONE);
			reloadData();
			if (mDeleteDialog != null) {
				mDeleteDialog.dismiss();
			}
		}
	}

	/**
	 * Cancels any running query both through AsyncTask.cancel and through the isCancel flag
	 * checked in onPostExecute. This keeps a superseded result from replacing the cursor.
	 */
	private void reloadData() {
		if (mLoadMusicTask != null) {
			mLoadMusicTask.cancel(true);
			mLoadMusicTask.cancelTask();
		}
		mLoadMusicTask = new LoadMusicTask();
		mLoadMusicTask.execute(new String[]{"LoadMusicTask runing"});

		// This check runs before the new query finishes, so it reflects the previous cursor's
		// count.
		if (mLocalAdapter != null && mLocalAdapter.getCount() <= 0 ) {
			mNoSdcardView.setVisibility(View.VISIBLE);
			mNoSdcardView.setText("没有本地歌曲");
		}
	}
	
	/**
	 * Queries the provider off the main thread and applies the cursor on the main thread in
	 * onPostExecute. Only the newest task is kept in mLoadMusicTask.
	 */
	private class LoadMusicTask extends AsyncTask<String, Void, Cursor> {
		boolean isCancel ;
		
		public void cancelTask() {
			isCancel = true ;
		}
		
		@Override
		protected Cursor doInBackground(String... args) {
			// Besides the standard MediaStore columns, the projection asks for provider-specific
			// columns. bindView and configurePinnedHeader read title_letter from them.
			String[] cols = new String[] { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.TITLE_KEY,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.SIZE,
					"data_from",
					"is_played",
					"title_letter" };

			// Rows are ordered by title key. bindView shows a section header only where a row's
			// title_letter differs from the previous row's, so this ordering decides how headers
			// group.
			String sortOrder = MediaStore.Audio.Media.TITLE_KEY + " ASC ";
			Uri uri = MusicInfoColumns.getContentUri();
			String[] keywords = null;
			String whereclause = "";

			// The where clause comes entirely from TingMp3DB.filterSizeAndDirs, with no selection
			// arguments.
			whereclause += TingMp3DB.filterSizeAndDirs(mContext);

			LogUtil.d(TAG, "++++where:" + whereclause);
			Cursor cursor = mLocalController
					.query(uri, cols, whereclause, keywords, sortOrder);
			return cursor ;
		}
		
		@Override
		protected void onPostExecute(Cursor cursor) {
			// The first result creates the adapter with the day or night row layout. Later results
			// swap the cursor into the existing adapter instead.
			if (!isCancel) {
				mLocalCursor = cursor;
				if (mLocalAdapter == null) {
					mLocalAdapter = new LocalSongAdapter(mContext, mNightMode ? R.layout.night_mode_local_list_item
							: R.layout.local_list_item, mLocalCursor, true);
					setListAdapter(mLocalAdapter);
				} else {
					
					mLocalAdapter.changeCursor(mLocalCursor);
				}
				// When the cursor has rows, the footer shows the song count and the list becomes
				// visible.
				if (mLocalAdapter != null && mLocalAdapter.getCount() > 0) {
					mBottomBar.setText(mLocalCursor.getCount()+"首歌曲");
					mNoSdcardView.setVisibility(View.GONE);
					mLocalListView.setVisibility(View.VISIBLE);
				} else {
					// With no rows, the list and the edit button are hidden, and a message with a
					// tappable link to the online-music tab is shown.
					mLocalListView.setVisibility(View.GONE);
					mNoSdcardView.setVisibility(View.VISIBLE);
					mRightButton.setVisibility(View.INVISIBLE);
					int textSize = (int) mNoSdcardView.getTextSize();
					int start,end ;
					StringBuilder sb = new StringBuilder() ;
					sb.append("咦，你的本地还没有歌曲呢") ;
					sb.append("\n") ;
					sb.append("去逛逛") ;
					// start and end bracket the tab label inside the message, so both spans cover
					// only that label.
					start = sb.length() ;
					sb.append(getResources().getString(R.string.tab_online_music)) ;
					end = sb.length() ;
					sb.append("吧，把喜欢的歌下载下来") ;
					
					SpannableStringBuilder ssb = new SpannableStringBuilder(sb.toString());
					ssb.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							gotoOnlineMusic() ;
						}
					},start,end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Keeps the link at the TextView's own text size while giving it a fixed blue
					// color.
					ssb.setSpan(new TextAppearanceSpan("", 0, textSize,
							ColorStateList.valueOf(0xFF279CE7), null), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mNoSdcardView.setText(ssb);
					// Without LinkMovementMethod the ClickableSpan would never receive taps.
					mNoSdcardView.setMovementMethod(LinkMovementMethod.getInstance()) ;
				}
			}
		}
	}
	
	private static final int REFRESH = 1;

	/**
	 * The receiver is created once and reused across resumes. Unmount-type actions dismiss the
	 * delete dialog and show the card status. A mount reloads and asks for a scan of external
	 * storage. Scan start and finish toggle the loading text.
	 */
	public void registMediaUnmountReceiver() {
		if (mUnmountReceiver == null) {
			mUnmountReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context,
						final Intent intent) {
					final String action = intent.getAction();
					LogUtil.d(TAG, "++++ onReceive mount action " + action);
					if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) 
							|| action.equals(Intent.ACTION_MEDIA_REMOVED)
							|| action.equals(Intent.ACTION_MEDIA_EJECT) 
							) {
						if (mDeleteDialog != null) {
							mDeleteDialog.dismiss();
						}
						closeContextMenu();
						checkSDcardStatus();
					} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
						reloadData();
						Intent scanintent = new Intent(
								"android.intent.action.MEDIA_SCANNER_SCAN_DIR");
						File file = Environment.getExternalStorageDirectory();
						scanintent.setData(Uri.fromFile(file));
						sendBroadcast(scanintent);
					} else if (action.equals("com.ixderex.mp3.android.ACTION_SCAN_FINISH")) {
						// Removing pending REFRESH messages first means repeated finish broadcasts
						// produce a single refresh, 3000 ms after the last one.
						Message msg = mHandler
								.obtainMessage(REFRESH);
						mHandler.removeMessages(REFRESH);
						mHandler.sendMessageDelayed(msg, 3000);
						showLoadingView(false) ;
					} else if (action.equals("com.ixderex.mp3.android.ACTION_SCAN_START") || Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
						showLoadingView(true) ;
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
		// Because the filter names a data scheme, only intents carrying a file: URI match it. This
		// applies to the two scan actions as well.
		iFilter.addDataScheme("file");

		registerReceiver(mUnmountReceiver, iFilter);

	}
	/**
	 * Reuses the no-card TextView as the loading indicator. Hiding it also clears its text.
	 */
	protected void showLoadingView(boolean show) {
		if (show) {
			mNoSdcardView.setText("请稍等,正在同步本地数据");
			mNoSdcardView.setVisibility(View.VISIBLE);
		} else {
			mNoSdcardView.setText("");
			mNoSdcardView.setVisibility(View.GONE);
		}
	}


	/**
	 * 根据SDCARD状态进行界面显示
	 */
	private void checkSDcardStatus() {
		String status = Environment.getExternalStorageState();

		LogUtil.d(TAG, "+++showErrorInfo,status:" + status);
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			LocalController localController = new LocalController(this);
			if (localController.isLoadingData()) {
				showLoadingView(true) ;
			}
		} else if (status.equals(Environment.MEDIA_REMOVED) || status.equals(Environment.MEDIA_BAD_REMOVAL)) {
			mNoSdcardView.setText("很抱歉，SDCARD已移除");
			mNoSdcardView.setVisibility(View.VISIBLE);
		} else {
			mNoSdcardView.setText("很抱歉，SDCARD不可用");
			mNoSdcardView.setVisibility(View.VISIBLE);
		}
	}

	private BroadcastReceiver mUnmountReceiver = null;

	/**
	 * Nulling the field makes the next registMediaUnmountReceiver call create a new receiver.
	 */
	private void unRegistMediaUnmountReceiver() {
		if (mUnmountReceiver != null) {
			unregisterReceiver(mUnmountReceiver);
			mUnmountReceiver = null;
		}
	}

	/**
	 * Back key-down closes the cursor and asks the parent to go up a level. Returning true stops
	 * the default back handling from finishing this activity. Key-up and every other key pass
	 * through.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mLocalCursor != null) {
				mLocalCursor.close() ;
				mLocalCursor = null ;
			}
			mLocalMusicActivity.gotoPreviouLevel(); // 拦截返回事件
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}

	}

	/**
	 * PLAY converts the list position to a cursor row. PAUSE, ringtone and delete act on
	 * mLocalSelectedId, which the context menu listener stored. DETAILS moves the cursor to
	 * mInfo.position unchanged.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case PLAY:
			if (mInfo.position - 1 >= 0) {
				playMusic(mLocalSelectedId,mInfo.position -1,false);
			}
			return true;
		case PAUSE:
			pauseMusic(mLocalSelectedId);
			return true ;
		case SETAS_RINGTONE:
			LogUtil.d(TAG, "+++SETAS_RINGTONE,id:"+mLocalSelectedId);
			mLocalController.setRingtoneFromLocal(mLocalSelectedId);
			return true ;
		case DELETE:
			delete(mLocalSelectedId);
			return true;
		case DETAILS: //详情页面
			{
				try {
					Intent intent = new Intent();
					mLocalCursor.moveToPosition(mInfo.position);
					long id = mLocalCursor.getLong(mLocalCursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
					LogUtil.d(TAG, "+++go to details,position:"+mInfo.position+",idx:"+id);
					intent.putExtra("track_id", id);
					intent.setClass(this, LocalDetailActivity.class);
					startActivity(intent);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			return true ;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		mLocalAdapterSent = true;
		return mLocalAdapter;
	}

	/**
	 * The cast requires a LocalSongAdapter or null. Both the field and the list view are updated
	 * under the activity's lock.
	 */
	private void setListAdapter(ListAdapter adapter ) {
		synchronized (this) {
			mLocalAdapter = (LocalSongAdapter) adapter;
			mLocalListView.setAdapter(adapter);
		}
	}
	
	/**
	 * The dialog is created once and reused, and later calls only update its message. The confirm
	 * handler reads mLocalSelectedId and the name fields at click time rather than localId. After
	 * a successful delete, it skips to the next track when the deleted song is playing and the
	 * play mode is not 1, reloads the list, and updates widgets.
	 */
	private void delete(final long localId) {
		mShowMenuId = -1;
		LogUtil.d(TAG, "+++delete,localId;"+localId);
		StringBuilder sb = new StringBuilder() ;
		sb.append("确定要删除");
		sb.append("'");
		sb.append(mLocalArtistName).append("-");
		sb.append(mLocalTrackName).append("'") ;
		sb.append("吗?") ;
		if (mDeleteDialog == null) {
			mDeleteDialog = DialogUtils.getMessageDialog(mContext,"删除",
					sb.toString(), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mDeleteDialog != null) {
								mDeleteDialog.dismiss() ;
							}
							StringBuilder msg = new StringBuilder() ;
							if (mLocalController.delete(mLocalSelectedId)) {
								msg.append("已经成功删除");
								msg.append("'") ;
								msg.append(mLocalArtistName).append("-") ;
								msg.append(mLocalTrackName).append("'") ;
								if (isPlaying(mLocalSelectedId)) {
									try {
										if (mService.getPlayMode() != 1) {
											mService.next(true) ;
										}
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
								reloadData() ;
								MusicUtils.notifyWidgetUpdate();
							} else {
								msg.append("'") ;
								msg.append(mLocalArtistName).append("-") ;
								msg.append(mLocalTrackName).append("'") ;
								msg.append("删除失败") ;
							}
							ToastUtils.showShortToast(AllSongListActivity.this, msg.toString());
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mDeleteDialog != null) {
								mDeleteDialog.dismiss() ;
							}
						}
					}
			);
		} else {
			DialogUtils.setDialogMessage(mDeleteDialog, sb.toString());
		}
		mDeleteDialog.show() ;
	}


	/**
	 * Logs the list click, sets play mode 3, and starts the whole cursor from row 0 with
	 * force_shuffle set.
	 */
	protected void randomPlay() {
		LogController.createInstance(this.getApplicationContext()).pvListClicked("sf");
		try {
			mService.setPlayMode(3) ;
			playMusic(0,0,true) ;
		} catch (Exception e) {
			e.printStackTrace() ;
		}
	}
	/**
	 * True only when the service is connected, its current audio id equals localId, and it reports
	 * playing. A RemoteException yields false.
	 */
	private boolean isPlaying(long localId) {
		boolean result = false ;
		if (mService != null) {
			try {
				long id = mService.getAudioId() ;
				boolean isPlaying = mService.isPlaying() ;
				if (id == localId && isPlaying) {
					result = true ;
				}
			} catch (RemoteException e) {
			}
		}
		return result;
	}
	/**
	 * Same check as isPlaying, but against the service's paused state.
	 */
	private boolean isPaused(long localId) {
		boolean result = false ;
		if (mService != null) {
			try {
				long id = mService.getAudioId() ;
				boolean isPlaying = mService.isPaused() ;
				if (id == localId && isPlaying) {
					result = true ;
				}
			} catch (RemoteException e) {
			}
		}
		return result;
	}
	/**
	 * Pauses only when the service reports playing. localId is logged and does not choose the
	 * track.
	 */
	private void pauseMusic(long localId) {
		if(mService != null) {
			try {
				if (mService.isPlaying()) {
					mService.pause() ;
				}
			} catch (RemoteException e) {
				LogUtil.d(TAG, "+++pause , remote exception ");
			}
			LogUtil.d(TAG, "+++pauseMusic,localId;"+localId);
		}
	}
	/**
	 * Builds the id list from the whole cursor, which also refreshes the now-playing list. It
	 * broadcasts the check_player action and starts playback at position. A negative position does
	 * nothing, and an empty list shows a toast. localId is only logged.
	 */
	private void playMusic(long localId,int position,boolean force_shuffle) {
		LogUtil.d(TAG, "+++playMusic,localId;"+localId+",pos:"+position);
		MusicPlayService.LOCAL_FROM = "la";
		long[] list = getSongListForCursor() ;
		LogUtil.d(TAG, "+++playMusic,list length;"+list.length+",pos:"+position);
		int realPos = position ;
		if (realPos >= 0) {
			if (list == null || list.length == 0) {
				ToastUtils.showShortToast(AllSongListActivity.this, "播放列表为空") ;
			} else {
				Intent i = new Intent("com.ixderex.mp3.check_player");
				sendBroadcast(i);
				MusicUtils.playAllLocal(AllSongListActivity.this,list,realPos,force_shuffle);
			}
		}
	}

	/**
	 * Finds localId by linear search in the cursor's id list. If it is not found, playback starts
	 * at index 0. For ids [7, 9, 12] and localId 9, it plays from index 1.
	 */
	private void playMusic(long localId) {
		int position = 0;
		long[] list = getSongListForCursor() ;
		for (int i = 0; i < list.length; i++) {
			if (list[i] == localId) {
				position = i ;
				break;
			}
		}
		LogUtil.d(TAG, "+++playMusic,list length;"+list.length+",pos:"+position);
		int realPos = position ;
		if (realPos >= 0) {
			if (list == null || list.length == 0) {
				ToastUtils.showShortToast(AllSongListActivity.this, "播放列表为空") ;
			} else {
				Intent i = new Intent("com.ixderex.mp3.check_player");
				sendBroadcast(i);
				MusicUtils.playAllLocal(AllSongListActivity.this,list,realPos,false);
			}
		}
	}

	private  ArrayList<BaiduMp3MusicFile> mBmmfList = new ArrayList<BaiduMp3MusicFile>() ;
	/**
	 * Walks every cursor row and fills the id array plus a parallel mBmmfList entry of type 0 with
	 * the artist and title. For three rows it yields three ids and three entries in the same
	 * order. It leaves the cursor on the last row, and then hands the list to the now-playing
	 * singleton.
	 */
	private long[] getSongListForCursor() {
		int len = mLocalCursor.getCount();
		long[] list = new long[len];
		mBmmfList.clear() ;
		if (mLocalCursor != null && mLocalCursor.getCount()>0) {
			for (int i = 0; i < len; i++) {
				mLocalCursor.moveToPosition(i);
				list[i] = mLocalCursor.getLong(mLocalCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
				bmmf.mMusicType = 0;
				bmmf.mIdInMusicInfo = list[i];
				bmmf.mArtistName = mLocalCursor.getString(mLocalCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				bmmf.mTrackName = mLocalCursor.getString(mLocalCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				mBmmfList.add(bmmf) ;
			}
		}
		setPlayingListAdapter(this);
		return list;
	}
	/** 
	* 创建播放列表的adapter
	*/
	protected void setPlayingListAdapter(Context context) {
		// Installs a new playlist adapter over mBmmfList in the shared now-playing singleton,
		// along with the same file list. The singleton and this activity then hold the same
		// ArrayList.
		NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
			nowPlaylistSingleton.setAdapter(new MusicPlaylistItemAdapter(this,mBmmfList),0,0);
			nowPlaylistSingleton.setBaiduMp3MusicFiles(mBmmfList) ;

	}
	/**
	 * 本地歌曲列表的adapter
	 */
	class LocalSongAdapter extends CursorAdapter implements 
			OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

		/**
		 * Binds each cursor row to a song view with an optional letter section header, play-state
		 * colors and an inline menu. Which row's menu is expanded is stored in the activity field
		 * mShowMenuId.
		 */
		public static final int MODE_NORMAL = 0;
		public static final int MODE_MULT_DELETE = 1;

		private int mMode = MODE_NORMAL;
		private Context mContext;
		int mLayoutID;
		LayoutInflater mInflater;

		public LocalSongAdapter(Context context, int resource, Cursor c,
				boolean autoRequery) {
			// autoRequery is passed through to CursorAdapter.
			super(context, c, autoRequery);
			mContext = context;
			mMode = MODE_NORMAL;
			mLayoutID = resource;
			mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		/**
		 * Clears the expanded-menu id and rebinds all rows, so every inline menu collapses.
		 */
		public void hideMenu() {
			mShowMenuId =-1 ;
			notifyDataSetChanged() ;
		}
		public boolean isMenuShow() {
			return mShowMenuId >=0 ;
		}

		/**
		 * Set in getView just before CursorAdapter.getView calls bindView. This lets bindView know
		 * the cursor row it is binding, which its section logic and the click listener need.
		 */
		int mPosition;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			mPosition = position ;
			final View v = super.getView(position,convertView,parent);
			return v;
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = mInflater.inflate(mLayoutID,null);
			ViewHolder vh = new ViewHolder();
			vh.line1 = (TextView)v.findViewById(R.id.local_line1);
			vh.line1.setEllipsize(TextUtils.TruncateAt.END);
			// The title is kept to one line of at most 180 dp, ellipsized at the end.
			vh.line1.setMaxWidth(WindowUtils.dip2px(mContext, 180)) ;
			vh.line1.setSingleLine(true);
			vh.line2 = (TextView)v.findViewById(R.id.local_line2);
			vh.mTitleHeader = (TextView)v.findViewById(R.id.section_title);
			vh.mSectionContainer = (ViewGroup) v.findViewById(R.id.section_container);
			vh.mArrowContainer = (RelativeLayout) v.findViewById(R.id.local_list_item_arrow_container);
			vh.mMenuLayout = (LinearLayout)v.findViewById(R.id.local_list_click_menu);
			vh.itemContainer = (RelativeLayout) v.findViewById(R.id.local_list_item_name_container);
			
			vh.mMenuPlay = v.findViewById(R.id.local_list_play);
			vh.mMenuAddTo = v.findViewById(R.id.local_list_addto);
			vh.mMenuDelete = v.findViewById(R.id.local_list_delete);
			
			vh.hint = (ImageView)v.findViewById(R.id.local_list_item_5_arrow);

			vh.play_indicator = (ImageView)v.findViewById(R.id.local_play_indicator);
			vh.icon = (ImageView)v.findViewById(R.id.local_icon);
			v.setTag(vh);
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			final ViewHolder vh = (ViewHolder)view.getTag();
			int color = getResources().getColor((mNightMode ? R.color.night_mode_color_window_bg
					: R.color.section_header_bg));
			int textColor = getResources().getColor((mNightMode ? R.color.night_mode_textcolor_grid_item
					: R.color.textcolor_grid_item));
			vh.mSectionContainer.setBackgroundColor(color);
			vh.mTitleHeader.setTextColor(textColor);
			vh.icon.setPadding(0, 0, 1, 0);
			try {
				// For rows at or after mSectionStartPos, the previous row is read to compare
				// title_letter. The first row always shows its header. For letters A, A, B, row 0
				// shows A, row 1 hides its header, and row 2 shows B.
				if(mPosition >= mSectionStartPos) {
					String section = mLocalCursor.getString(mLocalCursor
							.getColumnIndexOrThrow("title_letter"));
					if (mPosition != mSectionStartPos) {
						mLocalCursor.moveToPrevious();
					}
					String lastSection = mLocalCursor.getString(mLocalCursor
							.getColumnIndexOrThrow("title_letter"));
					// The cursor is moved back to this row because the reads below use
					// mLocalCursor, not the cursor argument.
					mLocalCursor.moveToPosition(mPosition);
					if (mPosition == mSectionStartPos) {
						vh.mSectionContainer.setVisibility(View.VISIBLE);
						vh.mTitleHeader.setVisibility(View.VISIBLE);
						vh.mTitleHeader.setText(section);
						mCurrentHeader = section ;
					} else if(!lastSection.equals(section)){
						vh.mTitleHeader.setVisibility(View.VISIBLE);
						vh.mSectionContainer.setVisibility(View.VISIBLE);
						vh.mTitleHeader.setText(section);
						mCurrentHeader = section ;
					} else {
						vh.mTitleHeader.setVisibility(View.GONE);
						vh.mSectionContainer.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace() ;
			}
			
			String name = mLocalCursor.getString(mLocalCursor
					.getColumnIndexOrThrow(Media.TITLE));
			String displayname = null;
			displayname = name;
			final String s;
			if (displayname == null || displayname.length() == 0) {
				s = "未知歌曲";
			} else {
				s = displayname;
			}
			vh.line1.setText(s);
			// getCurrentTrack returns -1 when the service is not connected. The audioId > 0 tests
			// below then leave every row in the normal style.
			long audioId = getCurrentTrack();
			boolean isPlaying = isPlaying(audioId);
			final long id = mLocalCursor.getLong(mLocalCursor
					.getColumnIndexOrThrow(Media._ID));
			ImageView iv = vh.play_indicator;

			// The playing or paused track gets the visible indicator and the status text colors.
			// Every other row gets the day or night colors, with its indicator hidden.
			if (audioId >0 && isPlaying && audioId == id) {
				iv.setVisibility(View.VISIBLE);
				ColorStateList list1 = mContext.getResources().getColorStateList(R.color.music_play_status_text);
				vh.line1.setTextColor(list1);
				vh.line2.setTextColor(list1);
			} else if(audioId > 0 && isPaused(audioId) && audioId == id){
				iv.setVisibility(View.VISIBLE);
				ColorStateList list1 = mContext.getResources().getColorStateList(R.color.music_play_status_text);
				vh.line1.setTextColor(list1);
				vh.line2.setTextColor(list1);
			}else {
				ColorStateList list1 = mContext.getResources().getColorStateList((mNightMode ? R.color.night_mode_textcolor_grid_item: R.color.list_item_title_color));
				ColorStateList list2 = mContext.getResources().getColorStateList((mNightMode ? R.color.night_mode_textcolor_grid_item_2:R.color.list_item_tip_color));
				vh.line1.setTextColor(list1);
				vh.line2.setTextColor(list2);
				iv.setVisibility(View.INVISIBLE);
			}

			vh.icon.setVisibility(View.GONE);

			String artist = mLocalCursor.getString(mLocalCursor
					.getColumnIndexOrThrow(Media.ARTIST));
			String artistName = null;
			artistName = artist ;
			if (artistName == null || artistName.length() == 0 || artistName.equals("<unknown>") ) {
				artistName = "未知歌手";
			}
			vh.line2.setText(artistName);
			final String finalArtistName = artistName;
			
			// Opening a menu sets mShowMenuId and rebinds every row, so any previously open row
			// collapses. Closing only hides this row's menu and resets the id.
			vh.mArrowContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (vh.mMenuLayout.getVisibility() == View.GONE) {
						mShowMenuId = id ;
						notifyDataSetChanged() ;
					} else {
						vh.mMenuLayout.setVisibility(View.GONE);
						mShowMenuId =-1 ;
						vh.hint.setImageResource(R.drawable.ic_playlist_hint);
					}
				}
			});
			// Recycled views may carry another row's menu state, so visibility and arrow icon are
			// reset from mShowMenuId on every bind.
			if (mShowMenuId != id) {
				vh.hint.setImageResource(R.drawable.ic_playlist_hint);
				vh.mMenuLayout.setVisibility(View.GONE);
			} else {
				vh.mMenuLayout.setVisibility(View.VISIBLE);
				vh.hint.setImageResource(R.drawable.ic_playlist_hint_up);
			}

			// Copies this row's id, artist and title into the activity fields that delete() and
			// its dialog read, then collapses the menu.
			vh.mMenuDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLocalSelectedId = id ;
					mLocalArtistName = finalArtistName ;
					mLocalTrackName = s ;
					delete(id);
					if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
						vh.mMenuLayout.setVisibility(View.GONE);
						vh.hint.setImageResource(R.drawable.ic_playlist_hint);
						mShowMenuId =-1 ;
					}
				}
			});
			// The click listener gets the cursor row, mPosition. The long-click listener gets the
			// song id.
			vh.itemContainer.setOnClickListener(new SongItemClickListener(mPosition,vh));
			vh.itemContainer.setOnLongClickListener(new SongItemLongClickListener(id,vh));
			
			// This button adds the song to a playlist through the controller, with an empty string
			// argument, and then collapses the menu.
			vh.mMenuPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLocalController.addSongIdToPlaylist(LocalMainActivity.getLocalMusicContext(), id,"");
					if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
						vh.mMenuLayout.setVisibility(View.GONE);
						vh.hint.setImageResource(R.drawable.ic_playlist_hint);
						mShowMenuId =-1 ;
					}
				}
			});
			
			// This button sets the song as ringtone, and then collapses the menu.
			vh.mMenuAddTo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLocalController.setRingtoneFromLocal(id);
					if (vh.mMenuLayout.getVisibility() == View.VISIBLE) {
						vh.mMenuLayout.setVisibility(View.GONE);
						vh.hint.setImageResource(R.drawable.ic_playlist_hint);
						mShowMenuId =-1 ;
					}
				}
			});
			
		}
		class ViewHolder {
			TextView line1;
			TextView line2;
			ImageView play_indicator;
			ImageView icon ;
			TextView duration;
			RelativeLayout mArrowContainer;
			ViewGroup mSectionContainer ;
			private TextView mTitleHeader;
			private LinearLayout mMenuLayout;
			private View mMenuPlay;
			private View mMenuAddTo;
			private View mMenuDelete;
			private RelativeLayout itemContainer;
			private ImageView hint;
		}
		/**
		 * On click, plays the whole list from the stored cursor row, unless a long press just
		 * happened. It then collapses this row's menu, or every menu if this one was closed.
		 */
		class SongItemClickListener implements View.OnClickListener {
			private int id;
			Object vh;
			SongItemClickListener(int index,Object v){
				this.id = index;
				this.vh = v;
			}
			@Override
			public void onClick(View v) {
				if (vh instanceof ViewHolder) {
					ViewHolder vhodler = (ViewHolder) vh;
					long _id = 0;
					if (!isLongClick) {
						playMusic(_id, id, false);
					}
					if (vhodler.mMenuLayout.getVisibility() == (View.VISIBLE)) {
						vhodler.mMenuLayout.setVisibility(View.GONE);
						mShowMenuId =-1 ;
						vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
					} else {
						mLocalAdapter.hideMenu() ;
					}
					isLongClick = false;
				}
			}
		}
		/**
		 * Sets mShowMenuId and isLongClick, then rebinds when this row's menu is hidden. Returning
		 * false lets the view still deliver the click on release, and the isLongClick flag keeps
		 * that click from starting playback.
		 */
		class SongItemLongClickListener implements View.OnLongClickListener {

			private long id;
			Object vh;
			SongItemLongClickListener(long index,Object v){
				this.id = index;
				this.vh = v;
			}
			@Override
			public boolean onLongClick(View arg0) {
				mShowMenuId = id ;
				isLongClick = true;
				if (vh instanceof ViewHolder) {
					ViewHolder vhodler = (ViewHolder) vh;
					if (vhodler.mMenuLayout.getVisibility() == View.GONE) {
						mShowMenuId = id;
						mLocalAdapter.notifyDataSetChanged();
					} 
					
					if (vhodler.mMenuLayout.getVisibility() == View.VISIBLE) {
						vhodler.mMenuLayout.setVisibility(View.GONE);
						mShowMenuId =-1 ;
						vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
					}
				}
				return false;
			}
			
		}
	
		@Override
		public int getPinnedHeaderState(int position) {
			return 0;
		}
		
		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			PinnedHeaderCache cache = (PinnedHeaderCache) header.getTag();
			if (cache == null) {
				cache = new PinnedHeaderCache();
				cache.titleView = (TextView) header.findViewById(R.id.section_title);
				header.setTag(cache);
			}

			position = position-1 ;
			if(position <= 0) {
				position = 0 ;
			}
			mLocalCursor.moveToPosition(position);
			String section = mLocalCursor.getString(mLocalCursor
					.getColumnIndexOrThrow("title_letter"));
			cache.titleView.setText(section);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
			if (view instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
			}
		}
		public class PinnedHeaderCache {
	       public TextView titleView;
	   }
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState != SCROLL_STATE_IDLE) {
				LogUtil.d(TAG, "++onScrollStateChanged,not show menu:");
				mLocalAdapter.hideMenu() ;
			}
		}
	}
	/**
	 * Current track id from the service, or -1 when disconnected or on a RemoteException.
	 */
	private long getCurrentTrack() {
		if(mService != null) {
			try {
				long id = mService.getAudioId();
				return id ;
			} catch (RemoteException e) {
			}
		}
		return -1 ;
	}

	int mWideth;
	/**
	 * First cursor row for which bindView computes section headers. As an int field it starts at
	 * 0.
	 */
	int mSectionStartPos;
	String[] mSection;
	/**
	 * Letter of the section header most recently bound in bindView.
	 */
	String mCurrentHeader = "";
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE && mLocalAdapter != null && mLocalAdapter.isMenuShow()) {
			LogUtil.d(TAG, "++onScrollStateChanged,not show menu:");
			mLocalAdapter.hideMenu() ;
		}
	}
}
