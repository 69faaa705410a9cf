/*
 * Lists the tracks of one playlist inside the LocalMainActivity host and gives each row play, menu
 * and per-song actions. onCreate reads the playlist from the intent, builds an adapter whose
 * bindRow wires every row's buttons, and loads the cursor. It then registers a rename receiver and
 * a content observer on the playlist's member URI, and onDestroy removes both. Any change under
 * that URI reloads the cursor, and mShowMenuId decides which single row shows its menu across
 * rebinds. Back and the left title button move the host up a level instead of finishing this
 * activity.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

/**
 * @ClassName: LocalPlaylistSongsActivity
 * @Description:播放列表歌曲. The songs of one local playlist, newest first. A tap plays the list from
 * that song; each row's menu adds the song to another list, removes it from this one or sets it as
 * ringtone. The title button opens batch edit, the add button picks more songs. The bundle carries
 * "playlist_name" and "playlist_id"; a "rename" broadcast ("newname") retitles the page.
 */
public class LocalPlaylistSongsActivity extends ListActivity {
	private static final String ACTION_RENAME = "rename";
	private static final String ACTION_NEWNAME = "newname";

	Context mContext;
	/**
	 * The host activity, and the same object as mContext, so the controller, the started
	 * activities and navigation all run against the host.
	 */
	LocalMainActivity mLocalMusicActivity;
	LocalController mLocalController;
	String mPlaylistName;
	long mPlaylistId;
	private Cursor mCursor;
	private SimpleCursorAdapter mAdapter;
	private TextView mTitleView;
	private TextView mEmptyTextView;
	/** music_id of the row whose menu is open, -1 for none */
	long mShowMenuId = -1;
	private boolean mNightMode = false;
	/**
	 * bindRow reads these columns by index (1 title, 2 artist, 3 music_id), so their order must
	 * not change.
	 */
	String[] mCursorCols = new String[] { "_id", "title", "artist", "music_id", "play_order" };

	private BroadcastReceiver mRenameReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// mPlaylistName is updated as well as the title, so later edits, adds and plays use
			// the new name.
			mPlaylistName = intent.getStringExtra(ACTION_NEWNAME);
			mTitleView.setText(mPlaylistName);
		}
	};

	/**
	 * The Handler is created on the thread that builds the activity, so onChange and the reload
	 * run on the UI thread.
	 */
	private ContentObserver mMembersObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			reloadData();
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mNightMode = PreferencesController.getPreferences(this).getNightMode();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The static context is cast to LocalMainActivity, and that context, not this activity, is
		// what the controller and the intents get.
		mContext = LocalMainActivity.getLocalMusicContext();
		mLocalMusicActivity = (LocalMainActivity) mContext;
		mLocalController = new LocalController(mContext);
		Bundle bundle = getIntent().getExtras();
		mPlaylistName = bundle.getString(LocalController.PLAYLIST_NAME);
		// Bundle.getLong gives 0 when the extra is missing.
		mPlaylistId = bundle.getLong(LocalController.PLAYLIST_ID);
		setContentView(R.layout.layout_playlist_songs);

		mTitleView = (TextView) findViewById(R.id.title_bar_title);
		mTitleView.setText(mPlaylistName);
		((ImageButton) findViewById(R.id.title_bar_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLocalMusicActivity.gotoPreviouLevel();
			}
		});
		((ImageButton) findViewById(R.id.title_bar_right)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LocalEditActivity.class);
				intent.putExtra(LocalController.EDIT_FROM_TYPE, LocalController.EDIT_FROM_TYPE_PLAYLIST);
				intent.putExtra(LocalController.EDIT_FROM_PLAYLIST_NAME, mPlaylistName);
				intent.putExtra(LocalController.PLAYLIST_ID, mPlaylistId);
				startActivity(intent);
			}
		});
		findViewById(R.id.playlist_add_song).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LocalAddToPlaylistActivity.class);
				intent.putExtra(LocalController.PLAYLIST_NAME, mPlaylistName);
				intent.putExtra(LocalController.PLAYLIST_ID, mPlaylistId);
				startActivity(intent);
			}
		});
		mEmptyTextView = (TextView) findViewById(R.id.playlist_list_empty);
		if (mNightMode) {
			findViewById(R.id.list_frame).setBackgroundColor(getResources().getColor(R.color.night_mode_color_window_bg));
		}
		// A cache color hint of 0 lets the list's own background show while scrolling.
		getListView().setCacheColorHint(0);
		// Night mode is read once in onCreate, so a change takes effect only when the page is
		// created again.
		mAdapter = new SimpleCursorAdapter(this, mNightMode ? R.layout.night_mode_layout_local_playlist_item
				: R.layout.layout_local_playlist_item, null, new String[] {}, new int[] {}) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				bindRow(view, cursor);
			}
		};
		setListAdapter(mAdapter);
		reloadData();
		registerReceiver(mRenameReceiver, new IntentFilter(ACTION_RENAME));
		// notifyForDescendants is true, so a change to any URI under the playlist's member URI
		// triggers a reload.
		getContentResolver().registerContentObserver(TingMp3DB.PlaylistMemberColumns.getContentUri(mPlaylistId),
				true, mMembersObserver);
	}

	void reloadData() {
		// changeCursor closes the previous cursor. mShowMenuId is kept, so an open menu stays open
		// if its song is still listed.
		mCursor = mLocalController.getPlaylistTracksCursor(null, mCursorCols, mPlaylistId);
		mAdapter.changeCursor(mCursor);
		boolean empty = mCursor == null || mCursor.getCount() == 0;
		mEmptyTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
		getListView().setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	private void bindRow(View view, Cursor cursor) {
		// position and musicId are captured per bind. Rows are rebound on scroll and on every
		// notifyDataSetChanged, so the listeners always match the row they sit on.
		final int position = cursor.getPosition();
		final long musicId = cursor.getLong(3);
		String title = cursor.getString(1);
		String artist = cursor.getString(2);
		((TextView) view.findViewById(R.id.playlist_item_line1)).setText(
				title == null || title.length() == 0 ? "未知歌曲" : title);
		((TextView) view.findViewById(R.id.playlist_item_line2)).setText(
				artist == null || artist.length() == 0 || artist.equals("<unknown>") ? "未知歌手" : artist);
		final View menu = view.findViewById(R.id.playlist_item_menu);
		final ImageView hint = (ImageView) view.findViewById(R.id.playlist_item_menu_icon);
		// Only the row whose music_id equals mShowMenuId shows its menu, so at most one menu is
		// open.
		boolean show = mShowMenuId == musicId;
		menu.setVisibility(show ? View.VISIBLE : View.GONE);
		hint.setImageResource(show ? R.drawable.ic_playlist_hint_up : R.drawable.ic_playlist_hint);

		view.findViewById(R.id.playlist_item_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playMusic(position);
			}
		});
		view.findViewById(R.id.playlistlist_item_arrow_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the arrow of the open row closes its menu (-1), and tapping another row
				// moves the menu there: with 7 open, tapping 9 opens 9.
				mShowMenuId = mShowMenuId == musicId ? -1 : musicId;
				mAdapter.notifyDataSetChanged();
			}
		});
		view.findViewById(R.id.playlist_item_addto_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each action closes the menu first, so the row redraws collapsed whatever the
				// action does.
				hideMenu();
				// This list is left out of the choices.
				mLocalController.addSongIdToPlaylist(mContext, musicId, mPlaylistName);
			}
		});
		view.findViewById(R.id.playlist_item_remove_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu();
				mLocalController.deleteItemFromPlaylist(musicId, mPlaylistId);
			}
		});
		view.findViewById(R.id.playlist_item_setas_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu();
				mLocalController.setRingtoneFromLocal(musicId);
			}
		});
	}

	private void hideMenu() {
		mShowMenuId = -1;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The queue is the whole list in its shown order (music_id of each row), started at position.
	 */
	void playMusic(int position) {
		// The whole cursor becomes the queue and position indexes into it, so the tapped row plays
		// first and the rest follow in list order.
		long[] list = mLocalMusicActivity.getSongListForCursor(mCursor, mPlaylistName);
		if (list == null || list.length == 0) {
			ToastUtils.showShortToast(mContext, "播放列表为空");
			return;
		}
		sendBroadcast(new Intent("com.ixderex.mp3.check_player"));
		MusicUtils.playAllLocal(mContext, list, position, false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key-down by moving the host up one level, and returning true marks
		// the event as consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mLocalMusicActivity.gotoPreviouLevel();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the receiver and observer registered in onCreate.
		unregisterReceiver(mRenameReceiver);
		getContentResolver().unregisterContentObserver(mMembersObserver);
		mAdapter.changeCursor(null);
		mCursor = null;
	}
}
