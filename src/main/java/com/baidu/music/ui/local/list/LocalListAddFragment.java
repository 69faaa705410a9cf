/*
 * Lists local songs from a media-store query in a multi-choice list and adds the checked ones to
 * the playlist whose id arrives in the fragment arguments. onCreate reads the arguments and
 * creates checkedItems, onCreateView wires the views, and onViewCreated builds the adapter and
 * starts an async query whose cursor reaches handleQueryResult, which chooses between the list and
 * an empty message. Checked state lives in checkedItems, keyed by list position, and is shared by
 * the item click listener, the select-all header and the confirm handler. On confirm, ids already
 * in select_ids are skipped, the rest go to addToPlaylist, and the activity finishes.
 */
package com.baidu.music.ui.local.list;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.data.LocalMusicHelper;
import com.baidu.music.data.MediaScanner;
import com.baidu.music.log.LogUtil;
import com.baidu.music.ui.local.BaseLocalFragment;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.statistics.StatisticsManager;
import com.ixderex.mp3.qianqian.android.utils.AppUtils;

import java.util.ArrayList;

public class LocalListAddFragment extends BaseLocalFragment implements
		View.OnClickListener {

	private Context context;
	private BroadcastReceiver receiver = null;
	private Bundle arguments;
	private String playlistName = "";
	private Resources resources;
	private TextView titleText;
	private ImageButton backButton;
	private TextView rightText;
	private View editHeader;
	private CheckedTextView selectAllCheckBox;
	private TextView selectAllText;
	private View containerView;
	private View editBottom;
	private TextView confirmButton;
	PlaylistEditAdapter adapter;
	ListView listView;
	Cursor cursor;
	private View footerView;
	private TextView footerTitle;
	private MediaScanner playlistManager;
	private TextView emptyView;
	private long playlistId;
	/**
	 * Ids passed as "select_ids"; a non-null array turns on selectMode, and confirm drops any
	 * checked song whose id appears here.
	 */
	private long[] selectIds = null;
	private String[] columns;
	/**
	 * Positions in this list are left untouched by selectAllItems and subtracted from the count
	 * that isAllSelected needs.
	 */
	private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
	// true when the caller passed the ids already in the playlist
	private boolean selectMode = false;
	private String addString;

	/**
	 * Keyed by list position; only true entries are stored, because setItemChecked deletes on
	 * false, so size() is the number of checked rows.
	 */
	SparseBooleanArray checkedItems;

	/**
	 * Probes every position up to listView.getCount(), which includes the footer row, so the
	 * result counts checked positions rather than adapter rows.
	 */
	private int countCheckedItems(ListView listView) {
		int counter = 0;
		if (listView != null) {
			int count = listView.getCount();
			for (int i = 0; i < count; i++) {
				if (isItemChecked(i)) {
					counter++;
				}
			}
		}
		return counter;
	}

	private Cursor queryLocalSongs(AsyncQueryHandler queryHandler,
			String selection) {
		LocalMusicHelper localMusicHelper = new LocalMusicHelper(context);
		// The projection is also kept in columns; callers here discard the returned value and the
		// list is filled when handleQueryResult receives a cursor.
		columns = new String[] { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TITLE_KEY,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.SIZE,
				"data_from", "is_played" };
		return localMusicHelper.querySongs(queryHandler, columns, selection);
	}

	private final AdapterView.OnItemClickListener itemClickListener = new SongItemClickListener(
			this);

	private void setListAdapter(ListAdapter adapter) {
		// Locking on the fragment makes the field and the list's adapter change together; the cast
		// means only a PlaylistEditAdapter or null may be passed.
		synchronized (this) {
			this.adapter = (PlaylistEditAdapter) adapter;
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Recomputes the count from checkedItems each time, so the label reads, for example, the add
	 * string followed by "(3)" with three rows checked; the header switches to clear-all only when
	 * every adapter row is checked.
	 */
	final void updateSelectionUi() {
		if (adapter != null) {
			int selectCount = countCheckedItems(listView);
			if (rightText != null) {
				if (selectCount == 0) {
					rightText.setText(addString);
				} else {
					rightText.setText(addString + "(" + selectCount + ")");
				}
			}
			if (selectCount != 0) {
				rightText.setEnabled(true);
			}

			LogUtil.logDebug("LocalListAddFragemnt", "++check count,select count:"
					+ selectCount + ", count:" + adapter.getCount());

			if (selectCount == adapter.getCount()) {
				selectAllText.setText(resources.getString(R.string.clear_all));
				selectAllCheckBox.setChecked(true);
			} else {
				selectAllText
						.setText(resources.getString(R.string.select_all));
				selectAllCheckBox.setChecked(false);
			}
		}
	}

	/**
	 * notifyDataSetChanged is needed because only checkedItems changes here, and the rows would
	 * otherwise keep showing their old checkmarks.
	 */
	private void selectAllItems(boolean checked) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		int itemcount = adapter.getCount();
		for (int i = 0; i < itemcount; i++) {
			if (!selectedPositions.contains(i)) {
				setItemChecked(i, checked);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Treats excluded positions as already done: with 10 songs, 2 positions in selectedPositions
	 * and 8 checked, 8 >= 10 - 2 gives true.
	 */
	private boolean isAllSelected() {
		if(adapter != null && adapter.getCount() != 0
				&& listView != null && countCheckedItems(listView) >= adapter.getCount() - selectedPositions.size()){
			return true;
		}
		return false;
	}

	/**
	 * Mounted storage shows the loading message only when it is not yet reported available. A removed
	 * card or any other state hides the list behind a message.
	 */
	private void checkStorageState() {
		String status = Environment.getExternalStorageState();
		LogUtil.logDebug("LocalListAddFragemnt", "+++showErrorInfo,status:" + status);
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			new LocalMusicHelper(context);
			boolean isExternalStorageAviliable = LocalMusicHelper
					.isStorageAvailable();
			if (!isExternalStorageAviliable)
				showLoadingState(true);
			// Returns without touching list visibility, so whatever handleQueryResult chose stays
			// on screen unless storage is still syncing.
			return;
		} else if (status.equals(Environment.MEDIA_REMOVED)
				|| status.equals(Environment.MEDIA_BAD_REMOVAL)) {
			emptyView.setText("很抱歉，SDCARD已移除");
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setText("很抱歉，SDCARD不可用");
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Deleting instead of storing false keeps size() equal to the checked count, which onClick
	 * uses to size its id array.
	 */
	public final void setItemChecked(int position, boolean value) {
		if (value) {
			checkedItems.put(position, value);
		} else {
			checkedItems.delete(position);
		}
	}

	/**
	 * Receives the finished query cursor and keeps it in this.cursor. A null cursor only goes to
	 * the adapter.
	 */
	public final void handleQueryResult(Cursor cursor) {
		LogUtil.logDebug("LocalListAddFragemnt", "+++onQueryComplete,cursor count:"
				+ (cursor != null ? cursor.getCount() : 0));
		if (adapter != null) {
			adapter.changeCursor(cursor);
			this.cursor = cursor;
			// this.cursor was just assigned, so a null cursor skips every view change below.
			if (this.cursor != null) {
				if (cursor != null && cursor.getCount() != 0) {
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					editBottom.setVisibility(View.VISIBLE);
					containerView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.GONE);
					editBottom.setVisibility(View.GONE);
					containerView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					String emptyStr = "您的本地还没有歌曲呢";
					emptyStr = emptyStr
							+ "\n"
							+ "去在线音乐逛逛吧，把喜欢的歌下载下来";
					emptyView.setText(emptyStr);
				}
				// Runs after the empty or non-empty choice so a storage message can replace it.
				checkStorageState();
				footerTitle.setText(this.cursor.getCount() + "首歌曲");
			}
		}
	}

	@Override
	public final void onStorageChanged(boolean notAvaialbe) {
		checkStorageState();
	}

	/**
	 * Reports unchecked while checkedItems is null, which is only before onCreate.
	 */
	public final boolean isItemChecked(int position) {
		if (checkedItems != null) {
			return checkedItems.get(position);
		}
		return false;
	}

	public final void finishPage() {
		getActivity().finish();
	}

	protected final void showLoadingState(boolean isLoading) {
		if (isLoading) {
			emptyView.setText("请稍等,正在同步本地数据");
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setText("");
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The confirm button adds songs, the right title text finishes without adding, and the header
	 * toggles select-all or clear-all.
	 */
	@Override
	public void onClick(View view) {
		if (view == confirmButton) {
			// With no songs there is nothing to add; a success toast appears only outside
			// selectMode, where the playlist is new.
			if (cursor == null || cursor.getCount() == 0) {
				if (!selectMode) {
					AppUtils.showToast(context, resources
							.getString(R.string.create_playlist_success));
				}
				getActivity().finish();
				return;
			}
			if (checkedItems == null) {
				if (selectMode) {
					AppUtils.showToast(context, resources
							.getString(R.string.tips_choose_add_items));
				} else {
					AppUtils.showToast(context, resources
							.getString(R.string.create_playlist_success));
					getActivity().finish();
				}
			} else {
				SparseBooleanArray checked = checkedItems;
				int checkeditemcount = checked.size();
				// Sizing by checked.size() works because checkedItems holds only true entries.
				long[] items = new long[checkeditemcount];
				ArrayList<Long> duplicateIds = new ArrayList<Long>();
				int duplicateCount = 0;
				int idIdx;
				// A cursor without an _ID column ends the click silently and leaves the page open.
				try {
					idIdx = cursor.getColumnIndexOrThrow(Audio.Media._ID);
				} catch (IllegalArgumentException ex) {
					return;
				}
				if (checkeditemcount != 0) {
					for (int i = 0; i < checkeditemcount; i++) {
						int position = checked.keyAt(i);
						boolean isDuplicateId = false;
						// Keys are list positions and map straight onto cursor rows, since the
						// footer comes after every row.
						cursor.moveToPosition(position);
						items[i] = cursor.getLong(idIdx);

						// 检查新增歌曲是否在已有歌单列表中
						if (selectIds != null && selectIds.length != 0) {
							for (int j = 0; j < selectIds.length; j++) {
								if (items[i] == selectIds[j]) {
									isDuplicateId = true;
									++duplicateCount;
								}
							}
						}

						if (!isDuplicateId) {
							duplicateIds.add(items[i]);
						}
					}

					// 没有需要添加的歌曲
					if (duplicateIds.size() == 0) {
						if (selectMode) {
							if (duplicateCount > 0) {
								AppUtils.showToast(context, resources
										.getString(R.string.add_false_number));
							}
						} else {
							AppUtils.showToast(context, resources
									.getString(R.string.create_playlist_success));
						}
						getActivity().finish();
						return;
					}
					// The statistics event is recorded only when at least one song is actually
					// added.
					StatisticsManager.getInstance(context).recordEvent("pl2");
					long[] newIds = new long[duplicateIds.size()];
					for (int k = 0; k < newIds.length; k++) {
						newIds[k] = duplicateIds.get(k);
					}
					playlistManager
							.addToPlaylist(context, newIds, playlistId);
					getActivity().finish();
				} else {
					// Nothing was checked: in selectMode the user is prompted and the page stays
					// open, otherwise it finishes as a newly created playlist.
					if (selectMode) {
						AppUtils.showToast(context, resources
								.getString(R.string.tips_choose_add_items));
					} else {
						AppUtils.showToast(context, resources
								.getString(R.string.create_playlist_success));
						getActivity().finish();
					}
				}
			}
		} else if (view == rightText) {
			getActivity().finish();
		} else if (view == editHeader) {
			LogUtil.logDebug("LocalListAddFragemnt", "++onClick count,isAllSelected:"
					+ isAllSelected());
			if (!isAllSelected()) {
				selectAllItems(true);
				updateSelectionUi();
				selectAllText.setText(resources.getString(R.string.clear_all));
				selectAllCheckBox.setChecked(true);
			} else {
				selectAllItems(false);
				updateSelectionUi();
				selectAllText
						.setText(resources.getString(R.string.select_all));
				selectAllCheckBox.setChecked(false);
			}
		}
	}

	/**
	 * Must complete before onCreateView, which reads resources and playlistName; getArguments() is
	 * dereferenced directly, so the fragment needs arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();
		context = getActivity();
		resources = getResources();
		playlistName = arguments.getString("playlist_name");
		playlistId = arguments.getLong("playlist_id", 0L);
		selectIds = arguments.getLongArray("select_ids");
		if (selectIds != null)
			selectMode = true;
		else
			selectMode = false;
		if (checkedItems == null)
			checkedItems = new SparseBooleanArray();
		playlistManager = new MediaScanner(context);
		addString = resources.getString(R.string.add_string);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.ui_layout_add_to_playlist, null);
		view.findViewById(R.id.main_local_music_title);
		titleText = (TextView) view.findViewById(R.id.title_bar_title);
		titleText.setText(resources.getString(
				R.string.title_add_to_playlist, playlistName));
		backButton = (ImageButton) view.findViewById(R.id.title_bar_left);
		backButton.setOnClickListener(new BackClickListener(this));

		rightText = (TextView) view.findViewById(R.id.title_bar_right_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(this);

		editHeader = (View) view.findViewById(R.id.layout_local_edit_header_id);
		editHeader.setOnClickListener(this);
		
		selectAllText = (TextView) editHeader
				.findViewById(R.id.text_select_all);
		selectAllCheckBox = (CheckedTextView) editHeader
				.findViewById(R.id.checkbox_select_all);

		containerView = view.findViewById(R.id.add_to_playlist_container);
		editBottom = view.findViewById(R.id.add_to_playlist_edit_bottom);
		confirmButton = (TextView) view
				.findViewById(R.id.add_to_playlist_confirm);
		confirmButton.setOnClickListener(this);

		listView = (ListView) view
				.findViewById(R.id.add_to_playlist_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(false);
		footerView = LayoutInflater.from(context).inflate(
				R.layout.local_bottom_bar, null);
		footerTitle = (TextView) footerView.findViewById(R.id.bottom_bar_title);
		// The footer is added here, before onViewCreated sets the adapter, an order older Android
		// releases require for ListView footers.
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(itemClickListener);
		listView.setFooterDividersEnabled(true);

		emptyView = (TextView) view.findViewById(R.id.add_to_playlist_empty);
		return view;
	}

	/**
	 * Cancels pending queries for token 0 and detaches the cursor before closing it, so a late
	 * query result cannot reach a destroyed view.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			AsyncQueryHandler queryHandler = adapter.getQueryHandler();
			if (queryHandler != null)
				queryHandler.cancelOperation(0);
			adapter.changeCursor(null);
			adapter = null;
		}
		setListAdapter(null);

		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		if (playlistManager != null) {
			playlistManager.release();
			playlistManager = null;
		}

		resources = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Registered on each resume and unregistered in onPause so registrations never stack; the
	 * "file" data scheme is needed because media mount intents carry a file URI.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.logDebug("LocalListAddFragemnt", "on resume!");
		LogUtil.logDebug("LocalListAddFragemnt", "++++refreshLocalList!!");
		if (cursor != null && listView != null) {
			listView.invalidateViews();
		}
		if (receiver == null)
			receiver = new MediaStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addDataScheme("file");

		context.registerReceiver(receiver, filter);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * A surviving adapter is reused, and when it still holds a cursor the list is shown at once
	 * through handleQueryResult without a new query.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (adapter == null) {
			adapter = new PlaylistEditAdapter(this, context, this,
					R.layout.layout_edit_item, cursor, new String[] {},
					new int[] {});
			setListAdapter(adapter);
			queryLocalSongs(adapter.getQueryHandler(), null);
		} else {
			adapter.setCallback(this);
			setListAdapter(adapter);
			cursor = adapter.getCursor();
			if (cursor != null) {
				handleQueryResult(cursor);
			} else {
				queryLocalSongs(adapter.getQueryHandler(), null);
			}
		}
	}
}
