/*
 * Abstract base for a multi-select list of local songs. Subclasses supply the title, the adapter,
 * the query and the confirm action. onCreate reads playlist_name, playlist_id and select_ids and
 * creates the helpers; onCreateView wires the title bar, the select-all header, the list with a
 * count footer and the confirm button. onViewCreated creates an adapter and starts the query
 * through createCursor, or reuses a retained adapter. onQueryComplete installs the cursor and
 * switches between list, empty and storage messages. Selection lives in checkedItems, keyed by row
 * position; refreshCheckState keeps the confirm label and header in step. A media receiver is
 * registered in onResume and removed in onPause.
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
import android.util.SparseBooleanArray;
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

import com.baidu.music.helper.LocalMusicHelper;
import com.baidu.music.helper.MediaScanner;
import com.baidu.music.helper.PlaylistEditListener;
import com.baidu.music.log.LogUtil;
import com.baidu.music.ui.local.EditBaseFragment;
import com.baidu.music.ui.local.adapter.BaseEditAdapter;
import com.ixderex.mp3.qianqian.android.R;

import java.util.ArrayList;

/**
 * Abstract base for local edit list fragments: title bar, select-all header,
 * list with footer and a confirm button.
 */
public abstract class EditlistBaseFragment extends EditBaseFragment implements View.OnClickListener {
	// top bar
	String playlistName = "";
	/**
	 * 0 when the argument is absent.
	 */
	long playlistId;

	private TextView titleText;
	private ImageButton backButton;

	// header
	private View headerView;
	private TextView selectAllText;
	private CheckedTextView selectAllCheckBox;

	// bottom
	private View bottomContainer;
	private TextView confirmButton;

	private TextView emptyText;
	private LinearLayout emptyLayout;
	private View footerView;
	private TextView footerTitle;

	// list part
	private View contentContainer;
	ListView listView;

	private String defaultTitle;

	Resources resources;
	protected String[] projection;

	private BroadcastReceiver mediaReceiver = null;
	protected LocalMusicHelper localHelper;
	protected MediaScanner mediaScanner;
	Context context;

	BaseEditAdapter adapter;
	public Cursor cursor;

	/**
	 * Positions listed here are skipped by setAllChecked and subtracted from the total in
	 * isAllSelected.
	 */
	private ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
	/**
	 * Taken from the select_ids argument; null when it is absent.
	 */
	long[] selectIds = null;

	/**
	 * Holds only true entries: unchecking deletes the key, so get returns false for it.
	 */
	protected SparseBooleanArray checkedItems;

	/**
	 * Row clicks go to EventHandler, which holds this fragment.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new EventHandler(this);

	/**
	 * Returns the title shown in the title bar.
	 */
	public abstract CharSequence getTitle();

	/**
	 * Finishes the hosting activity.
	 */
	public final void finishActivity() {
		getActivity().finish();
	}

	/**
	 * Called when the confirm button is clicked.
	 */
	public abstract void onConfirm();

	public abstract boolean hasItems();

	/**
	 * Returns the default text of the confirm button.
	 */
	public abstract String getDefaultTitle();

	public abstract BaseEditAdapter createAdapter(
		Context context,
		EditlistBaseFragment fragment,
		int layout,
		Cursor cursor,
		String[] from,
		int[] to);

	public abstract Cursor createCursor(AsyncQueryHandler handler, String results);

	/**
	 * Counts positions up to the ListView's count, footer row included, that are marked in
	 * checkedItems.
	 */
	private int countChecked(ListView mListView) {
		int count = 0;
		if (mListView != null) {
			final int dataSize = mListView.getCount();
			for (int i = 0; i < dataSize; i++) {
				if (isItemChecked(i)) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * The cast means any adapter must be a BaseEditAdapter or null; null is passed from onDestroy.
	 */
	private void setListAdapter(ListAdapter adapter) {
		synchronized (this) {
			this.adapter = (BaseEditAdapter) adapter;
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Changes only the stored state. Callers refresh the views with notifyDataSetChanged or
	 * refreshCheckState.
	 */
	public final void setItemChecked(int position, boolean checked) {
		if (checked) {
			checkedItems.put(position, checked);
		} else {
			checkedItems.delete(position);
		}
	}

	/**
	 * Does nothing for a missing or empty adapter, and leaves positions in checkedPositions
	 * unchanged.
	 */
	private void setAllChecked(boolean flag) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		final int dataCounts = adapter.getCount();
		for (int i = 0; i < dataCounts; i++) {
			if (!checkedPositions.contains(i)) {
				setItemChecked(i, flag);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public final boolean isItemChecked(int position) {
		return checkedItems != null ? checkedItems.get(position) : false;
	}

	/**
	 * Example: defaultTitle "Add" with 3 rows checked gives "Add(3)"; with 0 rows the bare title
	 * is shown. The button is enabled once the count is non-zero.
	 */
	final void refreshCheckState() {
		if (adapter != null) {
			int check = countChecked(listView);
			if (confirmButton != null) {
				if (check == 0) {
					confirmButton.setText(defaultTitle);
				} else {
					confirmButton.setText(defaultTitle + "(" + check + ")");
				}
			}

			if (check != 0) {
				confirmButton.setEnabled(true);
			}

			LogUtil.debug("EditlistBaseFragment",
				"++check count,select count:" + check + ", count:" + adapter.getCount());
			// The header shows clear-all only when every adapter row is checked.
			if (check == adapter.getCount()) {
				selectAllText.setText(resources.getString(R.string.clear_all));
				selectAllCheckBox.setChecked(true);
			} else {
				selectAllText.setText(resources.getString(R.string.select_all));
				selectAllCheckBox.setChecked(false);
			}
		}
	}

	/**
	 * Excluded positions lower the target. Example: 10 rows, 2 excluded, 8 checked gives 8 >= 8,
	 * so true.
	 */
	private boolean isAllSelected() {
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}

		if (listView != null) {
			int check = countChecked(listView);
			int allCount = adapter.getCount();
			int notCheckCount = checkedPositions.size();
			if (check >= allCount - notCheckCount) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if (v == confirmButton) {
			onConfirm();
		} else if (v == headerView) {
			LogUtil.debug("EditlistBaseFragment", "++onClick count,isAllSelected:" + isAllSelected());
			if (!isAllSelected()) {
				setAllChecked(true);
				refreshCheckState();
				// The header is set again after refreshCheckState, because with excluded positions
				// that method compares against the full count and would show select-all after a
				// full selection.
				selectAllText.setText(resources.getString(R.string.clear_all));
				selectAllCheckBox.setChecked(true);
			} else {
				setAllChecked(false);
				refreshCheckState();
				selectAllText.setText(resources.getString(R.string.select_all));
				selectAllCheckBox.setChecked(false);
			}
		}
	}

	private Bundle arguments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required; if they are missing, the getString call throws.
		arguments = getArguments();
		context = getActivity();
		resources = getResources();
		playlistName = arguments.getString("playlist_name");
		playlistId = arguments.getLong("playlist_id", 0);
		selectIds = arguments.getLongArray("select_ids");
		// An existing array is kept, so state already held survives another onCreate.
		if (checkedItems == null) {
			checkedItems = new SparseBooleanArray();
		}

		localHelper = new LocalMusicHelper(context);
		mediaScanner = new MediaScanner(context);
		// Read here because onCreateView puts it on the confirm button.
		defaultTitle = getDefaultTitle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_layout_add_to_playlist, null);

		// title bar
		titleText = (TextView) view.findViewById(R.id.title_bar_title);
		titleText.setText(getTitle());
		backButton = (ImageButton) view.findViewById(R.id.title_bar_left);
		backButton.setOnClickListener(new TitleBackListener(this));

		// header
		headerView = view.findViewById(R.id.layout_local_edit_header_id);
		headerView.setOnClickListener(this);
		selectAllText = (TextView) headerView.findViewById(R.id.text_select_all);
		selectAllCheckBox = (CheckedTextView) headerView.findViewById(R.id.checkbox_select_all);

		// List part
		contentContainer = view.findViewById(R.id.add_to_playlist_container);
		bottomContainer = view.findViewById(R.id.add_to_playlist_edit_bottom);

		// Bottom bar
		confirmButton = (TextView) view.findViewById(R.id.add_to_playlist_confirm);
		confirmButton.setOnClickListener(this);
		confirmButton.setText(defaultTitle);

		listView = (ListView) view.findViewById(R.id.add_to_playlist_list);
		// Multiple-choice mode is set, but the checked state shown is kept in checkedItems.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(false);
		// The footer shows the song count written in onQueryComplete.
		footerView = LayoutInflater.from(context).inflate(R.layout.local_bottom_bar, null);
		footerTitle = (TextView) footerView.findViewById(R.id.bottom_bar_title);

		listView.addFooterView(footerView);
		listView.setOnItemClickListener(itemClickListener);
		listView.setFooterDividersEnabled(false);

		emptyLayout = (LinearLayout) view.findViewById(R.id.add_to_playlist_empty_layout);
		emptyText = (TextView) view.findViewById(R.id.add_to_playlist_empty);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// Pending operations with token 0 are cancelled before the cursor is dropped, so a
			// late result does not reach this fragment.
			final AsyncQueryHandler queryHandler = adapter.getQueryHandler();
			if (queryHandler != null) {
				queryHandler.cancelOperation(0);
			}
			adapter.changeCursor(null);
			adapter = null;
		}
		setListAdapter(null);
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		if (mediaScanner != null) {
			// The listener is cleared before the scanner is released.
			mediaScanner.setListener((PlaylistEditListener) null);
			mediaScanner.release();
		}
		localHelper = null;
		mediaScanner = null;
		resources = null;
	}

	/**
	 * The data cursor is handed to the adapter and kept in the cursor field; the views are updated
	 * when it is not null.
	 */
	public final void onQueryComplete(Cursor data) {
		// Results are ignored when the adapter is gone. An empty cursor shows the no-songs
		// message. Storage state is checked afterwards and can replace it: mounted but not ready
		// shows loading, removed shows the removed message, any other state shows the unavailable
		// message.
		int count = data != null ? data.getCount() : 0;
		LogUtil.debug("EditlistBaseFragment", "+++onQueryComplete,cursor count:" + count);
		if (adapter != null) {
			adapter.changeCursor(data);
			cursor = data;
			if (cursor != null) {
				if (data == null || data.getCount() == 0) {
					listView.setVisibility(View.GONE);
					bottomContainer.setVisibility(View.GONE);
					contentContainer.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);

					String errorText = "您的本地还没有歌曲呢";
					errorText += "\n";
					errorText += "去在线音乐逛逛吧，把喜欢的歌下载下来";
					emptyText.setText(errorText);
				} else {
					emptyLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					bottomContainer.setVisibility(View.VISIBLE);
					contentContainer.setVisibility(View.VISIBLE);
				}

				String status = Environment.getExternalStorageState();
				LogUtil.debug("EditlistBaseFragment", "+++showErrorInfo,status:" + status);
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					new LocalMusicHelper(context);
					if (!LocalMusicHelper.isReady()) {
						showLoading(true);
					}
				} else if (status.equals(Environment.MEDIA_REMOVED)
					|| status.equals(Environment.MEDIA_BAD_REMOVAL)) {
					emptyText.setText("很抱歉，SDCARD已移除");
					listView.setVisibility(View.GONE);
					contentContainer.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					emptyText.setText("很抱歉，SDCARD不可用");
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					contentContainer.setVisibility(View.GONE);
				}

				// The footer count comes from the cursor even when storage messages hide the list.
				footerTitle.setText(cursor.getCount() + "首歌曲");
			}

		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with the registration in onResume; a new receiver is created on the next resume.
		if (mediaReceiver != null) {
			context.unregisterReceiver(mediaReceiver);
			mediaReceiver = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.debug("EditlistBaseFragment", "on resume!");
		LogUtil.debug("EditlistBaseFragment", "++++refreshLocalList!!");
		// Rows are redrawn from the existing cursor on return to the screen.
		if (cursor != null && listView != null) {
			listView.invalidateViews();
		}
		if (mediaReceiver == null) {
			mediaReceiver = new MediaReceiver(this);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry file URIs, so without this scheme the filter would not match
		// them.
		filter.addDataScheme("file");
		context.registerReceiver(mediaReceiver, filter);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With no adapter, a fresh one is built and queried. A retained adapter is re-bound to
		// this fragment and reuses its cursor, or re-queries when that cursor is null.
		if (adapter == null) {
			adapter = createAdapter(context, this, R.layout.layout_edit_item, cursor, new String[] {}, new int[] {});

			setListAdapter(adapter);
			// start the query
			createCursor(adapter.getQueryHandler(), null);
		} else {
			adapter.setFragment(this);
			setListAdapter(adapter);
			cursor = adapter.getCursor();
			if (cursor != null) {
				onQueryComplete(cursor);
			} else {
				createCursor(adapter.getQueryHandler(), null);
			}
		}
		// Text filtering, turned off in onCreateView, is switched on once the adapter is in place.
		listView.setTextFilterEnabled(true);
	}

	/**
	 * true hides the list behind the sync-waiting message; false clears the text and shows the
	 * list again.
	 */
	public final void showLoading(boolean show) {
		if (show) {
			emptyText.setText("请稍等,正在同步本地数据");
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			contentContainer.setVisibility(View.GONE);
		} else {

			emptyText.setText("");
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			contentContainer.setVisibility(View.VISIBLE);
		}
	}
}
