/*
 * Lets the user check songs from one library view and act on them in bulk. onCreate reads which
 * view it came from, builds the check box list and loads the matching cursor. Taps toggle ids in
 * mSelectIds, and the adapter redraws every box from that set, so the selection is keyed by song
 * id rather than by row position. The action buttons turn the set into an id array in list order
 * and hand it to LocalController. Afterwards reloadData requeries the list and empties the
 * selection.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.utils.DialogUtils;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

import java.util.HashSet;

/**
 * @ClassName: LocalEditActivity
 * @Description:批量编辑. Shows the songs of the page it was opened from ("edit_from": 0 all songs,
 * 1 a playlist, 2 a folder, 3 an album, 4 an artist, 5 downloaded; "search_key" names the folder,
 * album or artist, "playlist_name" / "playlist_id" the playlist) with a check box each. The checked
 * songs can be deleted, added to a playlist, or removed from the playlist they came from.
 */
public class LocalEditActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, LocalController.SuccessListener {

	/**
	 * One of the LocalController.EDIT_FROM_TYPE_* values; it picks the query in getSongCursor and
	 * the column songId reads.
	 */
	int mEditFrom;
	String mSearchKey;
	String mPlaylistName;
	/**
	 * -1 when the intent carries no playlist id.
	 */
	long mPlaylistId;
	LocalController mLocalController;
	Cursor mCursor;
	SimpleCursorAdapter mAdapter;
	ListView mList;
	TextView mEmptyView;
	CheckBox mSelectAll;
	/** the checked song ids (musicInfo _id) */
	HashSet<Long> mSelectIds = new HashSet<Long>();
	private Dialog mDeleteDialog;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The listener is set here, before setupViews wires any button, so success() can be called
		// for the first add.
		mLocalController = new LocalController(this);
		mLocalController.setSuccessListener(this);
		mEditFrom = getIntent().getIntExtra(LocalController.EDIT_FROM_TYPE, LocalController.EDIT_FROM_TYPE_ALLSONGS);
		mSearchKey = getIntent().getStringExtra(LocalController.SEARCH_KEY);
		mPlaylistName = getIntent().getStringExtra(LocalController.EDIT_FROM_PLAYLIST_NAME);
		mPlaylistId = getIntent().getLongExtra(LocalController.PLAYLIST_ID, -1);
		// setupViews must run first, because reloadData uses the adapter, list, empty view and
		// select-all box it creates.
		setupViews();
		reloadData();
	}

	void setupViews() {
		setContentView(R.layout.layout_local_edit);
		((TextView) findViewById(R.id.title_bar_title)).setText("批量编辑");
		findViewById(R.id.local_edit_finish).setOnClickListener(this);
		findViewById(R.id.local_edit_delete).setOnClickListener(this);
		findViewById(R.id.local_edit_add_to_playlist).setOnClickListener(this);
		findViewById(R.id.local_edit_remove_from_playlist).setOnClickListener(this);
		// Songs of a playlist are removed from it, the others are deleted from the phone.
		boolean fromPlaylist = mEditFrom == LocalController.EDIT_FROM_TYPE_PLAYLIST;
		findViewById(R.id.local_edit_delete).setVisibility(fromPlaylist ? View.GONE : View.VISIBLE);
		findViewById(R.id.local_edit_remove_from_playlist).setVisibility(fromPlaylist ? View.VISIBLE : View.GONE);
		setupList(R.id.local_edit_list, R.id.local_edit_empty);
	}

	/**
	 * Shared with LocalAddToPlaylistActivity: a check box list with a select-all box above it.
	 */
	void setupList(int listId, int emptyId) {
		mList = (ListView) findViewById(listId);
		mEmptyView = (TextView) findViewById(emptyId);
		mSelectAll = (CheckBox) findViewById(R.id.checkbox_select_all);
		findViewById(R.id.global_layout).setOnClickListener(this);
		findViewById(R.id.title_bar_left).setOnClickListener(this);
		// The from/to arrays are empty because bindView fills each row itself, reading the title
		// from column 1 and the artist from column 2, where every query in getSongCursor puts
		// them.
		mAdapter = new SimpleCursorAdapter(this, R.layout.layout_edit_item, null, new String[] {}, new int[] {}) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				// Missing or empty names get a placeholder, and the artist placeholder also
				// replaces the literal "<unknown>". The check box is set from mSelectIds on every
				// bind because the list reuses row views for other songs while scrolling.
				String title = cursor.getString(1);
				String artist = cursor.getString(2);
				((TextView) view.findViewById(R.id.edit_item_line1)).setText(
						title == null || title.length() == 0 ? "未知歌曲" : title);
				((TextView) view.findViewById(R.id.edit_item_line2)).setText(
						artist == null || artist.length() == 0 || artist.equals("<unknown>") ? "未知歌手" : artist);
				((CheckBox) view.findViewById(R.id.edit_item_choice)).setChecked(mSelectIds.contains(songId(cursor)));
			}
		};
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
	}

	/**
	 * The query of the page the edit was opened from.
	 */
	Cursor getSongCursor() {
		// Column order matters: songId and bindView read by index, so _id, title and artist stay
		// first, and for playlists music_id is fourth.
		String[] cols = new String[] { "_id", "title", "artist" };
		switch (mEditFrom) {
		case LocalController.EDIT_FROM_TYPE_PLAYLIST:
			cols = new String[] { "_id", "title", "artist", "music_id" };
			return mLocalController.getPlaylistTracksCursor(null, cols, mPlaylistId);
		case LocalController.EDTI_FROM_TYPE_FILELIST:
			return mLocalController.getFolderSongsCursor(null, cols, null, mSearchKey);
		case LocalController.EDIT_FROM_TYPE_ALBUM:
			return mLocalController.getAlbumSongsCursor(null, cols, null, mSearchKey);
		case LocalController.EDIT_FROM_TYPE_ARTIST:
			return mLocalController.getArtistSongsCursor(null, cols, null, mSearchKey);
		case LocalController.EDIT_FROM_TYPE_DOWNLOAD:
			return mLocalController.getDownloadSongsCursor(null, cols, null);
		default:
			return mLocalController.getTracksCursor(null, cols, null);
		}
	}

	/**
	 * Playlist rows carry the song in music_id, the other queries in _id.
	 */
	long songId(Cursor cursor) {
		return mEditFrom == LocalController.EDIT_FROM_TYPE_PLAYLIST ? cursor.getLong(3) : cursor.getLong(0);
	}

	void reloadData() {
		mCursor = getSongCursor();
		mAdapter.changeCursor(mCursor);
		// The selection is dropped on every reload because the checked songs may not be in the new
		// cursor.
		mSelectIds.clear();
		mSelectAll.setChecked(false);
		// A null cursor counts as empty, so the empty text is shown instead of the list.
		boolean empty = mCursor == null || mCursor.getCount() == 0;
		mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		mList.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	long[] getSelectIds() {
		// The array is sized by the set and then filled by walking the cursor. For rows A, B, C
		// with C and A checked, the result is [A, C].
		long[] ids = new long[mSelectIds.size()];
		int i = 0;
		// Kept in list order, so songs join a playlist in the order they are shown.
		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				long id = songId(mCursor);
				if (mSelectIds.contains(id)) {
					ids[i++] = id;
				}
			} while (mCursor.moveToNext());
		}
		return ids;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is the cursor row, since the adapter shows one view per cursor row.
		mCursor.moveToPosition(position);
		Long songId = Long.valueOf(songId(mCursor));
		// remove returns false when the id was not checked, so this one step toggles: an unchecked
		// song is added, a checked one removed.
		if (!mSelectIds.remove(songId)) {
			mSelectIds.add(songId);
		}
		// The select-all box follows the count: 5 of 5 rows checked ticks it, 4 of 5 clears it.
		mSelectAll.setChecked(mSelectIds.size() == mCursor.getCount());
		mAdapter.notifyDataSetChanged();
	}

	private void selectAll() {
		// Selects every row unless all are already selected, in which case it clears them: 3 of 5
		// checked becomes 5 of 5, and 5 of 5 becomes none. With no cursor the set just empties.
		boolean all = mCursor != null && mSelectIds.size() < mCursor.getCount();
		mSelectIds.clear();
		if (all && mCursor.moveToFirst()) {
			do {
				mSelectIds.add(songId(mCursor));
			} while (mCursor.moveToNext());
		}
		mSelectAll.setChecked(all);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The select-all row and the finish/back buttons are handled before the selection check,
		// so they work with nothing checked.
		if (id == R.id.global_layout) {
			selectAll();
			return;
		}
		if (id == R.id.local_edit_finish || id == R.id.title_bar_left) {
			finish();
			return;
		}
		// Every other button needs at least one checked song; with none, only a toast is shown.
		final long[] ids = getSelectIds();
		if (ids.length == 0) {
			ToastUtils.showShortToast(this, "请选择歌曲");
			return;
		}
		if (id == R.id.local_edit_add_to_playlist) {
			// The playlist being edited is left out of the choices.
			mLocalController.addSongIdToPlaylist(this, ids, mPlaylistName == null ? "" : mPlaylistName);
		} else if (id == R.id.local_edit_remove_from_playlist) {
			// The list is requeried right after the call, so the removed rows leave the view and
			// the selection resets.
			mLocalController.deleteItemFromPlaylist(ids, mPlaylistId);
			reloadData();
		} else if (id == R.id.local_edit_delete) {
			// ids is final, so the confirm listener deletes exactly the songs counted in the
			// message.
			mDeleteDialog = DialogUtils.getMessageDialog(this, "删除", "确定要删除选中的" + ids.length + "首歌曲吗?",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDeleteDialog.dismiss();
							mLocalController.deleteSongByID(ids);
							// The artist, album and folder lists are rebuilt when shown again.
							LocalMainActivity.mNeedArtistUpdate = true;
							LocalMainActivity.mNeddAlbumUpdate = true;
							LocalMainActivity.mNeedFolderUpdate = true;
							MusicUtils.notifyWidgetUpdate();
							ToastUtils.showShortToast(LocalEditActivity.this, getString(R.string.delete_sucess));
							reloadData();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDeleteDialog.dismiss();
						}
					});
			mDeleteDialog.show();
		}
	}

	/**
	 * Called by LocalController once the checked songs went into a playlist.
	 */
	@Override
	public void success() {
		// Nothing is requeried here, because adding songs to another playlist leaves this list's
		// rows unchanged. Only the checks are cleared.
		mSelectIds.clear();
		mSelectAll.setChecked(false);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A delete dialog still open when the activity goes away is dismissed, so its window does
		// not outlive the activity.
		if (mDeleteDialog != null) {
			mDeleteDialog.dismiss();
		}
		mLocalController.dismissDialogs();
		// changeCursor(null) closes the old cursor and leaves the adapter with no data.
		mAdapter.changeCursor(null);
		mCursor = null;
	}
}
