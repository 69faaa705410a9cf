/*
 * Drives a multi-select editing screen for local tracks or one playlist's tracks, where the user
 * ticks rows and then adds them to a playlist, deletes them, or removes them from the playlist.
 * onCreate reads the edit mode and playlist details, and onCreateView wires the views and starts
 * the mode's query through the adapter's AsyncQueryHandler. Query results come back through
 * onQueryComplete, which swaps the adapter cursor and refreshes the empty or storage message. The
 * selection lives in checkedItems, keyed by list position, and every action turns those positions
 * into ids by reading the cursor. In playlist mode, dragging reorders the checked tracks and then
 * triggers a fresh query.
 */
package com.baidu.music.ui.local;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.log.LogUtil;
import com.baidu.music.media.LocalMusicHelper;
import com.baidu.music.media.MediaScanner;
import com.baidu.music.media.PlaylistEditListener;
import com.baidu.music.ui.local.adapter.LocalMusicAdapter;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.utils.AppUtils;
import com.ixderex.mp3.qianqian.android.utils.DialogUtil;
import com.ixderex.mp3.qianqian.android.widget.DragListView;
import com.ixderex.mp3.qianqian.android.widget.ListDragListener;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;

import java.util.ArrayList;

// 本地音乐Fragment
public class EditFragment extends EditBaseFragment implements View.OnClickListener {
	Context context;
	Dialog dialog;
	private String searchKey;
	public Cursor cursor;// 游标
	private Bundle arguments;
	/**
	 * Set to true in playlist mode, so checked rows resolve to the "music_id" column instead of
	 * "_id".
	 */
	public boolean useMusicId = false;

	/**
	 * Picks the query in queryMusic and the visible buttons in onCreateView: 1 playlist, 2 album,
	 * 3 artist, 4 genre, 5 folder, and any other value all tracks.
	 */
	public int editFrom = 0;// 请求视图
	public LocalMusicAdapter adapter;// 本地音乐适配器
	LocalMusicHelper musicScanner;// 本地音乐扫描类
	MediaScanner playlistEditor;// 播放列表编辑工具
	/**
	 * Holds only true entries, because setItemChecked deletes a position on uncheck, so size() is
	 * the number of checked rows.
	 */
	SparseBooleanArray checkedItems;// 选中列表，判断选中依据
	ListView listView;// 列表视图

	private TextView titleText;
	private TextView titleRightButton;// 右侧按钮
	private ImageButton titleLeftButton;
	private LinearLayout addToPlaylistButton;// 添加播放列表
	private TextView addToPlaylistText;// 添加播放列表提示
	private LinearLayout removeFromPlaylistButton;// 从播放列表删除
	private TextView removeFromPlaylistText;// 从播放列表删除提示
	private LinearLayout deleteButton;// 删除按钮
	private TextView deleteText;// 删除提示
	private View selectAllHeader;// 全选
	private TextView selectAllText;
	private TextView emptyText;// 列表为空的文案
	private LinearLayout emptyWrapper;// 列表为空布局容器
	private LinearLayout editContainer;
	private String[] projection;
	private String[] playlistProjection;
	private Resources resources;
	private LoadingDialog loadingDialog;
	long playlistId;// 播放列表id
	private String playlistName;// 播放列表名称
	private CheckedTextView selectAllCheckBox;// 全选按钮

	/**
	 * Only "edit_from" is stored here, so onCreate falls back to playlist id 0 and null name and
	 * search key.
	 */
	public static EditFragment newInstance(int type) {
		EditFragment instance = new EditFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("edit_from", type);
		instance.setArguments(arguments);
		return instance;
	}

	/**
	 * 设置checked选中状态
	 * 
	 * @param view
	 * @param check
	 */
	public static void setCheckedState(CheckedTextView view, boolean check) {
		view.setChecked(check);
	}

	/**
	 * 设置列表adapter
	 * 
	 * @param adapter
	 */
	private void setListAdapter(ListAdapter adapter) {
		// The adapter field and the ListView are set together under the fragment lock, so the
		// field always matches what the list shows; the cast requires a LocalMusicAdapter or null.
		synchronized (this) {
			this.adapter = (LocalMusicAdapter) adapter;
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 全选
	 * 
	 * @param select
	 *            true全选 false取消选中
	 */
	private void selectAllItems(boolean select) {
		// An empty or missing adapter leaves the selection and labels untouched.
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}

		int count = adapter.getCount();
		// Checking every position from 0 to count-1 makes checkedItems.size() equal count, while
		// unchecking empties it, so the label count below is count or 0.
		for (int i = 0; i < count; ++i) {
			setItemChecked(i, select);
		}

		updateButtonLabels(checkedItems.size());

		// Row checkboxes are read from the selection when rows are rebound, so the list must be
		// refreshed after a bulk change.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取选中的列表的总个数
	 * 
	 * @param listView
	 * @return
	 */
	private int countCheckedItems(ListView listView) {
		int checkedCount = 0;
		if (listView != null) {
			// Counts by testing every list position against checkedItems, not by reading
			// checkedItems.size(), so the result never exceeds the row count.
			int count = listView.getCount();
			for (int i = 0; i < count; ++i) {
				if (isItemChecked(i))
					checkedCount++;
			}
		}
		return checkedCount;
	}

	/**
	 * 根据选中列表总个数更新提示文案
	 * 
	 * @param totalSelected
	 *            总选中个数
	 */
	final void updateButtonLabels(int totalSelected) {
		// With 3 rows selected, each label becomes its base text followed by "(3)"; with none, the
		// bare text is restored.
		if (totalSelected > 0) {
			removeFromPlaylistText.setText(getString(R.string.remove_from_playlist)
							+ "(" + totalSelected + ")");
			addToPlaylistText.setText(getString(R.string.add_to_playlist) + "("
					+ totalSelected + ")");
			deleteText.setText(getString(R.string.delete) + "(" + totalSelected
					+ ")");
		} else {
			removeFromPlaylistText.setText(getString(R.string.remove_from_playlist));
			addToPlaylistText.setText(getString(R.string.add_to_playlist));
			deleteText.setText(getString(R.string.delete));
		}
	}

	/**
	 * 根据选中列表总个数和数据总个数更新选中状态"全选/取消全选"
	 */
	final void updateSelectAllState() {
		if (adapter != null) {
			int selectAllCount = countCheckedItems(listView);
			LogUtil.log("EditFragment", "++check count,select count:"
					+ selectAllCount + ", count:" + adapter.getCount());
			// With an empty list both counts are 0, so the header shows the clear-all text and a
			// checked box.
			if (selectAllCount == adapter.getCount()) {
				selectAllText.setText(resources.getString(R.string.clear_all));
				setCheckedState(selectAllCheckBox, true);
			} else {
				selectAllText
						.setText(resources.getString(R.string.select_all));
				setCheckedState(selectAllCheckBox, false);
			}
		}
	}

	private boolean isAllSelected() {
		// Unlike updateSelectAllState, an empty list counts as not all selected, so tapping the
		// header on an empty list goes to selectAllItems(true), which returns at once.
		if (adapter == null || adapter.getCount() == 0 || listView == null) {
			return false;
		}

		int selectAllCount = countCheckedItems(listView);
		return selectAllCount == adapter.getCount();
	}

	/**
	 * 请求本地音乐
	 * 
	 * @param handler
	 * @param sortOrder
	 *            排列顺序
	 * @return 游标
	 */
	public final Cursor queryMusic(AsyncQueryHandler handler, String sortOrder) {
		// Both projections are built on the first call and reused; the playlist one adds
		// "play_order" and "music_id", which getCheckedIds needs when useMusicId is set.
		if (projection == null) {
			projection = new String[] { "_id", "title", "title_key",
					"duration", "artist", "album", "_size", "data_from",
					"is_played" };
		}

		if (playlistProjection == null) {
			playlistProjection = new String[] { "_id", "title", "title_key",
					"duration", "artist", "album", "_size", "data_from",
					"is_played", "play_order", "music_id" };
		}
		// 播放列表视图
		if (editFrom == 1) {
			return playlistEditor.queryPlaylistTracks(handler, playlistProjection, playlistId);
		}
		else if (editFrom == 3) {
			return musicScanner.queryArtistTracks(handler, projection, null, searchKey);
		}
		else if (editFrom == 4) {

			return musicScanner.queryGenreTracks(handler, projection, null, searchKey);
		}
		else if (editFrom == 2) {

			return musicScanner.queryAlbumTracks(handler, projection, searchKey);
		}
		else if (editFrom == 5) {

			return musicScanner.queryFolderTracks(handler, projection);
		}
		else {
			return musicScanner.queryAllTracks(handler, projection, sortOrder);
		}

	}

	/**
	 * progress loading
	 */
	public final void showLoading() {
		// The dialog is created once and reused while the reference is kept; the key listener is
		// reattached on each call.
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(context, "正在处理...");
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back closes the dialog and consumes the key, so it never reaches the activity.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					loadingDialog.dismiss();
					return true;
				}
				return false;
			}
		});
		loadingDialog.show();
	}

	/**
	 * dismiss loading
	 */
	public final void hideLoading() {
		if (loadingDialog != null) {
			// A dialog still on screen is dismissed but kept; one already closed is dropped, so
			// the next showLoading builds a new one.
			if (loadingDialog.isShowing()) {

				loadingDialog.dismiss();
			} else {
				loadingDialog = null;
			}
		}
	}

	/**
	 * 根据position设置选中状态
	 * 
	 * @param position
	 * @param value
	 *            选中状态
	 */
	public final void setItemChecked(int position, boolean value) {
		// Unchecking removes the key instead of storing false, which keeps size() equal to the
		// checked count that the labels and getCheckedIds rely on.
		if (value)
			checkedItems.put(position, value);
		else
			checkedItems.delete(position);
	}

	/**
	 * 根据position判断是否选中
	 * 
	 * @param position
	 * @return
	 */
	public final boolean isItemChecked(int position) {
		// Before onCreate has made checkedItems, every position reads as unchecked.
		return (checkedItems != null) ? checkedItems.get(position) : false;
	}

	/**
	 * 获取选中items的id
	 * 
	 * @return
	 */
	public final long[] getCheckedIds() {
		// Keys are list positions and are assumed to be valid rows of the current cursor.
		SparseBooleanArray keys = checkedItems;
		int len = keys.size();
		long[] ids = new long[len];
		new ArrayList<Object>();
		// Returns null instead of an empty array when nothing is checked, so callers must handle
		// null.
		if (len == 0) {
			return null;
		}

		int idColumn;

		try {
			// Playlist rows expose the track id through "music_id", while other modes use the
			// row's own "_id"; a missing column yields null.
			if (useMusicId) {
				idColumn = cursor.getColumnIndexOrThrow("music_id");
			} else {
				idColumn = cursor.getColumnIndexOrThrow("_id");
			}
		} catch (IllegalArgumentException ex) {
			return null;
		}
		// For checked positions 0 and 3, ids becomes the id column of cursor rows 0 and 3, in key
		// order from SparseBooleanArray.
		for (int i = 0; i < len; i++) {
			int position = keys.keyAt(i);
			cursor.moveToPosition(position);

			ids[i] = cursor.getLong(idColumn);
		}

		if (ids.length == 0) {
			return null;
		}
		return ids;
	}

	public final void onQueryComplete(Cursor result) {
		LogUtil.log("EditFragment",
				"+++onQueryComplete,cursor count:"
						+ (result != null ? result.getCount() : 0));
		// Results are discarded when there is no adapter yet.
		if (adapter != null) {
			adapter.changeCursor(result);
			// The empty and storage message is refreshed only once the cursor field holds a
			// cursor, which onCreateView sets when reusing an adapter that already had one.
			if (cursor != null) { // 更改
				showErrorInfo(result);
			}
		}
	}

	/**
	 * 提示文案
	 * 
	 * @param c
	 *            游标
	 */
	private void showErrorInfo(Cursor c) {
		// 列表不为空
		if (c != null && c.getCount() != 0) {
			emptyWrapper.setVisibility(View.GONE);
			editContainer.setVisibility(View.VISIBLE);// normal_list
			editContainer.setVisibility(View.VISIBLE);
		}// 列表为空
		else {
			emptyWrapper.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.VISIBLE);
			editContainer.setVisibility(View.GONE);
			String info = "咦，您的本地还没有歌曲呢" + "\n"
					+ "去在线资源逛逛吧，把喜欢的歌下载下来";
			emptyText.setText(info);
		}

		String status = Environment.getExternalStorageState();

		LogUtil.log("EditFragment", "+++showErrorInfo,status:" + status);
		// When storage is mounted, a sync in progress replaces the list with the sync notice; a
		// removed card and any other unmounted state show their own texts and close the delete
		// dialog.
		if (status.equals(Environment.MEDIA_MOUNTED)) {// 正在同步
			new LocalMusicHelper(context);
			if (LocalMusicHelper.isSyncing()) {
				showSyncState(true);
			}
		} else if (status.equals(Environment.MEDIA_REMOVED)
				|| status.equals(Environment.MEDIA_BAD_REMOVAL))// 已移除
		{
			emptyText.setText("很抱歉，SDCARD已移除");
			editContainer.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
			emptyWrapper.setVisibility(View.VISIBLE);
			if (dialog != null) {
				dialog.dismiss();
			}
		} else {// 不可用
			emptyText.setText("很抱歉，SDCARD不可用");
			editContainer.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
			emptyWrapper.setVisibility(View.VISIBLE);
			if (dialog != null) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * 同步提示文案
	 * 
	 * @param show
	 */
	public final void showSyncState(boolean show) {
		// Showing the notice hides the list; clearing it brings the list back and blanks the text.
		if (show) {
			emptyText.setText("请稍等,正在同步本地数据");
			editContainer.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setText("");
			editContainer.setVisibility(View.VISIBLE);

			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {

		// Add and remove do nothing when the cursor is missing or empty, and only ask for a choice
		// when rows exist but none are checked.
		if (view == addToPlaylistButton) {
			if (cursor == null || cursor.getCount() == 0) {
				return;
			}

			if (checkedItems == null || checkedItems.size() == 0) {
				AppUtils.showToast(context, R.string.tips_choose_add_items);
			} else {
				long[] ids = getCheckedIds();
				playlistEditor.setPlaylistEditListener(new PlaylistEditListener() {

					@Override
					public void onSelectPlaylistCallback() {

					}
				});
				// In playlist mode the current playlist name is passed to the playlist editor; in
				// other modes an empty name is passed.
				if (useMusicId) {

					playlistEditor.addToPlaylist(context, ids, playlistName);

				} else {

					playlistEditor.addToPlaylist(context, ids, "");
				}

			}
		}

		else if (view == deleteButton) {
			if (checkedItems == null || checkedItems.size() == 0) {
				AppUtils.showToast(context, R.string.tips_choose_delete_items);
			} else {
				// The confirm dialog is built on the first delete and reused, with only its
				// message updated to the current count.
				StringBuilder builder = new StringBuilder();
				builder.append("确定删除这");
				builder.append(checkedItems.size());
				builder.append("首歌曲吗？");
				if (dialog == null) {

					dialog = DialogUtil.createConfirmDialog(context, "删除", builder.toString(),
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialog.dismiss();

								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialog.dismiss();

								}
							});
				} else {
					DialogUtil.setMessage(dialog, builder.toString());
				}
				dialog.show();
			}
		} else if (view == removeFromPlaylistButton) {// 删除列表
			if (cursor == null || cursor.getCount() == 0) {
				return;
			}
			if (checkedItems == null || checkedItems.size() == 0) {
				AppUtils.showToast(context, R.string.tips_choose_remove_items);
			} else {
				// Removal runs off the UI thread behind the loading dialog; removeAsyncTask hides
				// the dialog and resets the selection when it finishes.
				showLoading();
				removeTask = new removeAsyncTask();
				removeTask.execute();
			}
		} else if (view == titleRightButton) {// 完成
			this.getActivity().finish();
		} else if (view == selectAllHeader) {// 全选
			LogUtil.log("EditFragment", "++onClick count,isAllSelected:"
					+ isAllSelected());
			// Toggles the whole selection, then sets the header text and box directly to match the
			// new state.
			if (!isAllSelected()) {
				selectAllItems(true);
				updateSelectAllState();
				selectAllText.setText(resources.getString(R.string.clear_all));
				setCheckedState(selectAllCheckBox, true);

			} else {
				selectAllItems(false);
				updateSelectAllState();
				selectAllText
						.setText(resources.getString(R.string.select_all));
				setCheckedState(selectAllCheckBox, false);

			}
		}
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			if (parent == listView) {
				// Flips the tapped row, updates its checkbox through the row tag at once without
				// rebinding the list, then recounts for the labels and header.
				boolean checked = !isItemChecked(position);
				setItemChecked(position, checked);
				// Each row view is expected to carry a LocalMusicAdapter.ViewTag as its tag.
				LocalMusicAdapter.ViewTag tag = (LocalMusicAdapter.ViewTag) view.getTag();
				tag.check.setChecked(checked);

				updateButtonLabels(countCheckedItems(listView));

				updateSelectAllState();

			}

		}

	};
	private AsyncTask removeTask = null;
	private BroadcastReceiver mediaReceiver = null;// 媒体监听器

	// 从列表删除
	private class removeAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... arg0) {
			long[] ids = getCheckedIds();
			playlistEditor.removeFromPlaylist(ids, playlistId);
			return 0;
		}

		protected void onPostExecute(Integer result) {
			hideLoading();
			// The selection is cleared after removal, because its positions no longer match the rows.
			checkedItems.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			updateSelectAllState();
			updateButtonLabels(countCheckedItems(listView));

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state takes priority over the launch arguments, so mode, playlist and search key
		// survive recreation.
		arguments = getArguments();
		context = this.getActivity();
		if (savedInstanceState != null) {
			savedInstanceState.getString("artist");
			savedInstanceState.getString("album");
			playlistId = savedInstanceState.getLong("playlist");
			playlistName = savedInstanceState.getString("playlist_name");
			editFrom = savedInstanceState.getInt("edit_from");
			searchKey = savedInstanceState.getString("search_key");
		} else {
			arguments.getString("artist");
			arguments.getString("album");
			playlistId = arguments.getLong("playlist", 0);
			playlistName = arguments.getString("playlist_name");
			editFrom = arguments.getInt("edit_from", 0);
			searchKey = arguments.getString("search_key");
		}

		// The selection is created once per fragment instance and kept across view recreation.
		if (checkedItems == null) {
			checkedItems = new SparseBooleanArray();
		}
	}

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = mInflater.inflate(R.layout.ui_layout_local_edit, null);
		resources = getResources();

		resources.getString(R.string.edit_finish);

		view.findViewById(R.id.main_local_music_title);

		titleText = (TextView) view.findViewById(R.id.title_bar_title);
		titleText.setText("编辑模式");

		titleLeftButton = (ImageButton) view.findViewById(R.id.title_bar_left);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleRightButton = (TextView) view
				.findViewById(R.id.title_bar_right_text);
		titleRightButton.setOnClickListener(this);

		LogUtil.log("EditFragment", "+++setupViews,mFromType:" + editFrom);

		view.findViewById(R.id.local_edit_empty_wrapper);

		addToPlaylistButton = (LinearLayout) view.findViewById(R.id.local_edit_add_to_playlist);
		addToPlaylistText = (TextView) view.findViewById(R.id.text_add_to_playlist);
		addToPlaylistButton.setOnClickListener(this);

		deleteButton = (LinearLayout) view.findViewById(R.id.local_edit_delete);
		deleteText = (TextView) view.findViewById(R.id.text_delete);
		deleteButton.setOnClickListener(this);
		removeFromPlaylistButton = (LinearLayout) view.findViewById(R.id.local_edit_remove_from_playlist);
		removeFromPlaylistText = (TextView) view.findViewById(R.id.text_remove_from_playlist);
		removeFromPlaylistButton.setOnClickListener(this);

		// Playlist mode shows "remove from playlist" instead of "delete"; other modes show delete
		// only.
		if (editFrom == 1) {
			deleteButton.setVisibility(View.GONE);
			removeFromPlaylistButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
			removeFromPlaylistButton.setVisibility(View.GONE);
		}

		listView = (ListView) view.findViewById(R.id.local_edit_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(false);
		listView.setOnItemClickListener(itemClickListener);
		// Playlist mode also turns on drag reordering, which requires the list in this layout to
		// be a DragListView.
		if (editFrom == 1) {
			useMusicId = true;
		}
		if (useMusicId) {
			((DragListView) listView).setDragListener(dragListener);

			listView.setCacheColorHint(0);
		} else {
			listView.setTextFilterEnabled(true);
		}

		LayoutInflater.from(context);
		selectAllHeader = view.findViewById(R.id.layout_local_edit_header_id);
		selectAllHeader.setOnClickListener(this);
		selectAllText = (TextView) selectAllHeader
				.findViewById(R.id.text_select_all);
		selectAllCheckBox = (CheckedTextView) selectAllHeader
				.findViewById(R.id.checkbox_select_all);
		emptyText = (TextView) view.findViewById(R.id.local_edit_empty);
		this.emptyWrapper = (LinearLayout) view
				.findViewById(R.id.local_edit_empty_wrapper);
		this.editContainer = (LinearLayout) view
				.findViewById(R.id.edit_container);
		musicScanner = new LocalMusicHelper(context);
		playlistEditor = new MediaScanner(context);
		// A new adapter starts empty and queries at once; a reused adapter is rebound to this
		// fragment and reuses its cursor if it still has one.
		if (adapter == null) {
			adapter = new LocalMusicAdapter(context, this, R.layout.layout_edit_item, cursor,
					new String[0], new int[0]);
			setListAdapter(adapter);
			queryMusic(adapter.getQueryHandler(), null);
		} else {

			adapter.setFragment(this);
			setListAdapter(adapter);
			cursor = adapter.getCursor();
			if (cursor != null) {
				onQueryComplete(cursor);
			} else {
				queryMusic(adapter.getQueryHandler(), null);
			}

		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The edit listener is detached before the editor is released.
		if (playlistEditor != null) {
			playlistEditor.setPlaylistEditListener((PlaylistEditListener) null);
			playlistEditor.release();
		}

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		hideLoading();

		// Pending tasks are cancelled before the cursor is detached and closed, so none of them
		// reads a closed cursor.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (removeTask != null) {
			removeTask.cancel(true);
			removeTask = null;
		}

		if (adapter != null) {
			adapter.changeCursor(null);
		}

		setListAdapter((ListAdapter) null);

		if (adapter != null) {
			AsyncQueryHandler queryHandler = adapter.getQueryHandler();
			if (queryHandler != null) {
				queryHandler.cancelOperation(0);
			}
		}

		// The cursor is closed only after the adapter has let go of it through changeCursor(null).
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

	}

	/**
	 * dragListView------------------
	 */
	private ListDragListener dragListener = new ListDragListener() {

		@Override
		public void onDrag(int current, int item) {
			// Reordering needs a cursor and at least one checked row; otherwise the drag is
			// ignored.
			if (cursor == null) {
				return;
			}

			if (checkedItems == null || checkedItems.size() == 0) {
				return;
			}

			int len = checkedItems.size();
			if (len == 0) {
				return;
			}

			int idColumn;
			try {
				// A cursor without an "_id" column ends the drag without moving anything.
				idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members._ID);
			} catch (IllegalArgumentException ex) {
				return;
			}
			int size = cursor.getCount();

			long[] trackIds = new long[len];
			long[] cursorIds = new long[size];
			// All row ids are copied first so that checked positions can be mapped to ids by
			// index; for checked rows 1 and 4, trackIds holds cursorIds[1] and cursorIds[4].
			for (int keyColumn = 0; keyColumn < size; keyColumn++) {
				cursor.moveToPosition(keyColumn);
				cursorIds[keyColumn] = cursor.getLong(idColumn);
			}

			for (int i = 0; i < len; i++) {
				int position = checkedItems.keyAt(i);
				trackIds[i] = cursorIds[position];
			}
			// The checked tracks are moved in playlistId to the drop target position given by
			// item.
			playlistEditor.moveTracks(trackIds, item, playlistId, true);
		}

		@Override
		public void onEndDrag() {

			// Re-runs the mode's query and passes its return value to onQueryComplete, then
			// redraws the visible rows.
			onQueryComplete(queryMusic(adapter.getQueryHandler(), null));
			listView.invalidateViews();

		}

	};

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters here to pair with the registration in onResume, and clears the field so the
		// next resume makes a new receiver.
		if (mediaReceiver != null) {
			context.unregisterReceiver(mediaReceiver);
			mediaReceiver = null;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d("EditFragment", "on resume!");

		// Visible rows are redrawn on return, so they show current check states and data.
		if (cursor != null && listView != null) {
			listView.invalidateViews();
		}

		if (mediaReceiver == null) {
			mediaReceiver = new MediaReceiver();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// The "file" data scheme is required because media mount intents carry file URIs and would
		// not match without it.
		filter.addDataScheme("file");

		context.registerReceiver(mediaReceiver, filter);
	}

	AsyncTask loadTask = null;

	private class MediaReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("Local", "receive action " + intent.getAction());
			// 存储卡状态变化，刷新提示
			if (adapter != null) {
				// Each storage change re-runs showErrorInfo on the adapter's current cursor to
				// switch between list, empty, removed and unavailable messages.
				showErrorInfo(adapter.getCursor());
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
