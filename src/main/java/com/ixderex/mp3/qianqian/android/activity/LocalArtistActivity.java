/*
 * ListActivity of grouped local-music rows. It queries a grouped content uri with the shared size
 * and folder filter and binds a name and a second line for each row. It requeries whenever
 * anything under the music info uri changes. Taps and the back key pass navigation to the host
 * LocalMainActivity. Long presses open a menu whose actions get the row's song ids from
 * LocalController by mMode. Subclasses reconfigure it by setting the protected fields before
 * onCreate and overriding secondLine.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.DialogUtils;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

/**
 * @ClassName: LocalArtistActivity
 * @Description:歌手列表. One row per artist with its song count. A tap opens the artist's songs
 * through the host LocalMainActivity; a long press offers play, add to list and delete for all of
 * the artist's songs. LocalAlbumTextActivity shows the albums the same way.
 */
public class LocalArtistActivity extends ListActivity implements View.OnCreateContextMenuListener {
	/**
	 * Menu item ids, also matched in onContextItemSelected.
	 */
	private static final int PLAY = 0;
	private static final int ADD_TO = 1;
	private static final int DELETE = 2;

	/**
	 * LocalController.ADD_FROM_ARTIST or ADD_FROM_ALBUM. The same number is the getSongIDs mode and
	 * the delete type (DELETE_ARTIEST / DELETE_ALBUM).
	 */
	protected int mMode = LocalController.ADD_FROM_ARTIST;
	/**
	 * The artist defaults; reloadData builds its projection and sort order from mUri and
	 * mNameColumn.
	 */
	protected Uri mUri = TingMp3DB.ArtistColumns.getContentUri();
	protected String mNameColumn = "artist";
	protected String mUnknownName = "未知歌手";
	protected int mTitleRes = R.string.local_singer;

	/**
	 * The host activity; dialogs, toasts and controller calls use it rather than this activity.
	 */
	Context mContext;
	LocalMainActivity mLocalMusicActivity;
	LocalController mLocalController;
	private Cursor mCursor;
	private SimpleCursorAdapter mAdapter;
	private TextView mEmptyTextView;
	/**
	 * Set by onCreateContextMenu and read by the menu actions and the delete dialog, so it always
	 * names the row last long-pressed.
	 */
	private String mSelectedName;
	private Dialog mDeleteDialog;
	/**
	 * Read only in onCreate, so the row layout and background are chosen once.
	 */
	private boolean mNightMode = false;

	/**
	 * The Handler binds to the thread that builds the activity, so onChange and reloadData run
	 * there and may touch the views.
	 */
	private ContentObserver mProviderStatusObserver = new ContentObserver(new Handler()) {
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
		// The host LocalMainActivity runs the levels; dialogs and navigation go through it.
		mContext = LocalMainActivity.getLocalMusicContext();
		// This cast needs the stored host context to be a LocalMainActivity.
		mLocalMusicActivity = (LocalMainActivity) mContext;
		mLocalController = new LocalController(mContext);
		setContentView(R.layout.local_album);

		TextView titleView = (TextView) findViewById(R.id.title_bar_title);
		titleView.setText(mTitleRes);
		ImageButton backButton = (ImageButton) findViewById(R.id.title_bar_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLocalMusicActivity.gotoPreviouLevel();
			}
		});
		mEmptyTextView = (TextView) findViewById(R.id.local_files_empty_text);
		mEmptyTextView.setText("本地歌曲为空");
		if (mNightMode) {
			findViewById(R.id.list_frame).setBackgroundColor(getResources().getColor(R.color.night_mode_color_window_bg));
		}

		ListView list = getListView();
		// A zero cache colour hint keeps the list background from being painted over while
		// scrolling.
		list.setCacheColorHint(0);
		list.setOnCreateContextMenuListener(this);
		// The from and to arrays are empty because bindView fills both lines itself, through
		// displayName and secondLine, so subclasses change rows through those two methods.
		mAdapter = new SimpleCursorAdapter(this, mNightMode ? R.layout.night_mode_local_list_item_3
				: R.layout.local_list_item_3, null, new String[] {}, new int[] {}) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				((TextView) view.findViewById(R.id.local_list_item_3_line1)).setText(displayName(cursor.getString(1)));
				((TextView) view.findViewById(R.id.local_list_item_3_line2)).setText(secondLine(cursor));
			}
		};
		setListAdapter(mAdapter);
		// The first query runs before the observer is registered; after that, every change under
		// the music info uri, descendants included, requeries.
		reloadData();
		getContentResolver().registerContentObserver(TingMp3DB.MusicInfoColumns.getContentUri(), true,
				mProviderStatusObserver);
	}

	/**
	 * Rows come grouped from the provider (local/artist or local/album), filtered like every other
	 * local list and sorted by the spelled key.
	 */
	void reloadData() {
		// The column order matters: bindView and nameAt read index 1, secondLine reads index 2 and
		// the album subclass reads index 3.
		String[] cols = new String[] { "_id", mNameColumn, "number_of_tracks", "artist" };
		// Sorted by the name column with _key appended, for example artist_key.
		mCursor = mLocalController.query(mUri, cols, TingMp3DB.filterSizeAndDirs(this), null,
				mNameColumn + "_key");
		// changeCursor closes the previous cursor, so mCursor is always the live one.
		mAdapter.changeCursor(mCursor);
		// A null cursor counts as empty.
		boolean empty = mCursor == null || mCursor.getCount() == 0;
		mEmptyTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
		getListView().setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	String displayName(String name) {
		// Null, empty and MediaStore's unknown marker all show mUnknownName.
		if (name == null || name.length() == 0 || name.equals(MediaStore.UNKNOWN_STRING)) {
			return mUnknownName;
		}
		return name;
	}

	String secondLine(Cursor cursor) {
		// Index 2 is number_of_tracks, which fills the songs_count format.
		return getString(R.string.songs_count, Integer.valueOf(cursor.getInt(2)));
	}

	private String nameAt(int position) {
		// Returns null when there is no cursor or the position is out of range.
		if (mCursor == null || !mCursor.moveToPosition(position)) {
			return null;
		}
		// Returns the raw stored value, which the controller calls receive; only the labels go
		// through displayName.
		return mCursor.getString(1);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String name = nameAt(position);
		if (name == null) {
			return;
		}
		// Album mode opens the album's song list; any other mode opens the artist's song list.
		if (mMode == LocalController.ADD_FROM_ALBUM) {
			mLocalMusicActivity.onMainAlbumSongList(name);
		} else {
			mLocalMusicActivity.onMainArtistSongList(name);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// menuInfo is an AdapterContextMenuInfo because this listener is registered on the
		// ListView.
		mSelectedName = nameAt(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		// No menu is shown for a row that can't be read.
		if (mSelectedName == null) {
			return;
		}
		menu.add(0, PLAY, 0, R.string.play_string);
		menu.add(0, ADD_TO, 0, R.string.addto_string);
		menu.add(0, DELETE, 0, R.string.del_string);
		menu.setHeaderTitle(displayName(mSelectedName));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case PLAY:
			// The ids of every song in the row, chosen by mMode; null or empty shows a toast
			// instead of playing.
			long[] list = mLocalController.getSongIDs(mSelectedName, mMode);
			if (list == null || list.length == 0) {
				ToastUtils.showShortToast(mContext, "播放列表为空");
			} else {
				// Playback starts at index 0.
				MusicUtils.playAllLocal(this, list, 0, false);
			}
			return true;
		case ADD_TO:
			mLocalController.addSongIdToPlaylist(mContext, mLocalController.getSongIDs(mSelectedName, mMode), "");
			return true;
		case DELETE:
			delete();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Deletes every song of the selected artist or album (rows, MediaStore entries and files) after
	 * a confirmation. The dialog is built once and reads mSelectedName when confirmed.
	 */
	private void delete() {
		// Rebuilt on every call so that the text names the current row; an existing dialog only
		// gets its message replaced.
		String message = "确定要删除\u2018" + displayName(mSelectedName) + "\u2019的全部歌曲吗?";
		if (mDeleteDialog == null) {
			mDeleteDialog = DialogUtils.getMessageDialog(mContext, "删除", message, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before deleting. The result picks the toast text,
					// and the widgets and the list are refreshed either way.
					mDeleteDialog.dismiss();
					boolean ok = mLocalController.delete(mSelectedName, mMode);
					ToastUtils.showShortToast(mContext, ok ? "已经成功删除\u2018" + displayName(mSelectedName) + "\u2019"
							: "删除失败");
					MusicUtils.notifyWidgetUpdate();
					// Requeries at once rather than waiting for the observer.
					reloadData();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDeleteDialog.dismiss();
				}
			});
		} else {
			DialogUtils.setDialogMessage(mDeleteDialog, message);
		}
		mDeleteDialog.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes the back press on key down and hands navigation to the host, so this activity
		// is not finished by it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mLocalMusicActivity.gotoPreviouLevel();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops the resolver from calling reloadData on a destroyed activity.
		getContentResolver().unregisterContentObserver(mProviderStatusObserver);
		if (mDeleteDialog != null) {
			// Dismissing keeps the dialog's window from outliving the activity.
			mDeleteDialog.dismiss();
			mDeleteDialog = null;
		}
		// changeCursor(null) closes the last cursor.
		mAdapter.changeCursor(null);
		mCursor = null;
	}
}
