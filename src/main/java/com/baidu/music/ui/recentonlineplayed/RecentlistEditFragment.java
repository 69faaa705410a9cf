/*
 * Edit screen for the recent-online list, where the user checks songs and removes them from the
 * recent-played record. Checked rows are tracked by list position in checkedItems, separately from
 * the ListView's own choice state. isItemChecked and countChecked read that state, and
 * updateCheckState turns the count into the confirm label and the select-all header. Confirming
 * collects the ids of checked positions from songs, shows a loading dialog and passes the ids to
 * removeSongs with a DeleteCallback. onViewCreated loads the songs and adapter; onResume registers
 * a media-state receiver and onPause unregisters it.
 */
package com.baidu.music.ui.recentonlineplayed;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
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

import com.baidu.music.local.LocalMusicHelper;
import com.baidu.music.ui.data.recent.RecentPlayedManager;
import com.baidu.music.ui.local.EditBaseFragment;
import com.baidu.music.ui.recentonlineplayed.adapter.SongEditAdapter;
import com.baidu.music.log.LogUtil;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.data.RadioTrack;
import com.ixderex.mp3.qianqian.android.utils.AppUtils;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;

import java.util.ArrayList;

public class RecentlistEditFragment extends EditBaseFragment implements
		View.OnClickListener {
	private Context context;
	private String actionLabel;
	private Bundle arguments;
	RecentPlayedManager playlistManager;
	private Dialog progressDialog;
	private Resources resources;
	private TextView selectAllText;
	private CheckedTextView selectAllCheckBox;
	/**
	 * Only checked positions are stored, because unchecking deletes the key; size() is therefore
	 * the number of checked rows.
	 */
	protected SparseBooleanArray checkedItems;
	SongEditAdapter adapter;
	ArrayList<RadioTrack> songs;
	ListView listView;
	private ImageButton titleBarLeft;
	private TextView titleBarRight;
	private TextView titleBarTitle;
	private View headerLayout;
	private TextView confirmButton;

	/**
	 * Handler and item-click listener are created once here and wired to this fragment; the media
	 * receiver is created lazily in onResume.
	 */
	public RecentlistEditFragment() {
		progressDialog = null;
		handler = new EditHandler(this);
		itemClickListener = new ItemClickListener(this);
		mediaReceiver = null;
		selectedPositions = new ArrayList<Integer>();
	}
	final Handler handler;
	private final AdapterView.OnItemClickListener itemClickListener;
	private BroadcastReceiver mediaReceiver;
	/**
	 * Positions listed here are left alone by selectAll and are subtracted from the total in
	 * isAllSelected.
	 */
	private ArrayList<Integer> selectedPositions;

	/**
	 * Counts checked positions across every row the list view reports. For example, 5 rows with
	 * positions 0 and 3 checked give 2, and a null list gives 0.
	 */
	private int countChecked(ListView listview) {
		int i = 0;
		if (listview != null) {
			int j = listview.getCount();
			for (int k = 0; k < j; k++) {
				if (isItemChecked(k)) {
					i++;
				}
			}
		}
		return i;
	}

	/**
	 * Holds the lock on this fragment so the field and the list view change together. Any non-null
	 * adapter must be a SongEditAdapter for the cast to succeed.
	 */
	private void setListAdapter(ListAdapter listadapter) {
		synchronized (this) {
			adapter = (SongEditAdapter) listadapter;
			listView.setAdapter(listadapter);
		}
	}

	/**
	 * Unchecks every position not listed in selectedPositions.
	 */
	static void deselectAll(RecentlistEditFragment fragment, boolean flag) {
		fragment.selectAll(false);
	}

	/**
	 * Sets every position outside selectedPositions to flag, then redraws the rows; an empty or
	 * missing adapter is left untouched.
	 */
	private void selectAll(boolean flag) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		int i = adapter.getCount();
		for (int j = 0; j < i; j++) {
			if (!selectedPositions.contains(Integer.valueOf(j))) {
				setItemChecked(j, flag);
			}
		}

		adapter.notifyDataSetChanged();
	}

	public static boolean isSelectable() {
		return false;
	}

	/**
	 * The confirm label becomes the action text plus the count, e.g. 3 checked rows give
	 * "移出列表(3)". The button is only ever enabled here, never disabled. The header switches to
	 * clear-all only when the count equals the adapter's count.
	 */
	final void updateCheckState() {
		if (adapter == null) {
			return;
		}
		int i = countChecked(listView);
		if (confirmButton != null) {
			if (i == 0) {
				confirmButton.setText(actionLabel);
			} else {
				confirmButton.setText((new StringBuilder(String
						.valueOf(actionLabel))).append("(").append(i)
						.append(")").toString());
			}
		}
		if (i != 0) {
			confirmButton.setEnabled(true);
		}
		LogUtil.log("RecentlistEditFragment", "++check count,select count:" +
				i + ", count:" + adapter.getCount());
		if (i == adapter.getCount()) {
			selectAllText.setText(resources
					.getString(R.string.clear_all));
			selectAllCheckBox.setChecked(true);
		} else {
			selectAllText.setText(resources
					.getString(R.string.select_all));
			selectAllCheckBox.setChecked(false);
		}
	}

	/**
	 * Treats the list as fully selected when the checked count reaches the adapter count minus the
	 * excluded positions, e.g. 10 rows with 2 excluded and 8 checked gives true.
	 */
	private boolean isAllSelected() {
		if (adapter == null || adapter.getCount() == 0 || listView == null) {
			return false;
		}
		int i = countChecked(listView);
		if (i >= adapter.getCount() - selectedPositions.size()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A showing dialog is dismissed but kept for reuse by onClick; a dialog that is not showing is
	 * dropped.
	 */
	public final void dismissDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			} else {
				progressDialog = null;
			}
		}
	}

	/**
	 * false removes the key rather than storing false, which keeps checkedItems.size() equal to
	 * the checked count that onClick tests.
	 */
	public final void setItemChecked(int pos, boolean flag) {
		if (flag) {
			checkedItems.put(pos, flag);
		} else {
			checkedItems.delete(pos);
		}
	}

	public final boolean isItemChecked(int position) {
		if (checkedItems != null) {
			return checkedItems.get(position);
		} else {
			return false;
		}
	}

	public final void finishEditing() {
		getActivity().finish();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// With nothing checked, only a toast appears and no dialog is shown.
		if (v == confirmButton) {
			if (checkedItems == null || checkedItems.size() == 0) {
				AppUtils.showToast(context, R.string.tips_choose_delete_items);
				return;
			}
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(context,
						"正在处理...");
			}
			progressDialog.setOnKeyListener(new DialogKeyListener(this));
			progressDialog.show();
			DeleteCallback callback = new DeleteCallback(this);
			ListView listview = listView;
			long[] ids = null;
			if (listview != null) {
				ArrayList<Long> idList = new ArrayList<Long>();
				// List position i is used directly as an index into songs, so rows must line up
				// one to one with the songs list. ids is sized by the checked count k and filled
				// from idList.
				int j = listView.getCount();
				int k = 0;
				for (int i = 0; i < j; i++) {
					if (!isItemChecked(i)) {
						continue;
					}
					k++;
					if (songs != null && songs.size() > 0) {
						idList.add(Long.valueOf(songs.get(i).mId));
					}
				}

				ids = new long[k];
				for (int l = 0; l < idList.size(); l++) {
					ids[l] = idList.get(l);
				}

			}
			if (ids != null && ids.length > 0) {
				playlistManager.removeSongs(ids, callback);
			}
		} else if (v == titleBarRight) {
			getActivity().finish();
		} else if (v == headerLayout) {
			LogUtil.log("RecentlistEditFragment", "++onClick count,isAllSelected:" +
					isAllSelected());
			// 未全选时，点击全选
			if (!isAllSelected()) {
				selectAll(true);
				updateCheckState();
				selectAllText.setText(resources
						.getString(R.string.clear_all));
				selectAllCheckBox.setChecked(true);
			} else { // 否则，不选
				selectAll(false);
				updateCheckState();
				selectAllText.setText(resources
						.getString(R.string.select_all));
				selectAllCheckBox.setChecked(false);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments, or the reads below fail on null.
		arguments = getArguments();
		context = this.getActivity();
		resources = getResources();
		arguments.getString("playlist_name");
		arguments.getLong("playlist_id", 0L);
		arguments.getLongArray("select_ids");
		playlistManager = RecentPlayedManager.getInstance(context);
		// Created only when absent, so check state set before onCreate is kept.
		if (checkedItems == null) {
			checkedItems = new SparseBooleanArray();
		}
		new LocalMusicHelper(context);
		
		actionLabel = "移出列表";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.ui_layout_add_to_playlist, null);
		titleBarTitle = (TextView) root.findViewById(R.id.title_bar_title);
		titleBarTitle.setText("编辑模式");
		titleBarLeft = (ImageButton) root.findViewById(R.id.title_bar_left);
		titleBarLeft.setOnClickListener(new BackClickListener(this));
		titleBarRight = (TextView) root
				.findViewById(R.id.title_bar_right_text);
		titleBarRight.setVisibility(View.GONE);
		headerLayout = root.findViewById(R.id.layout_local_edit_header_id);
		headerLayout.setOnClickListener(this);
		selectAllText = (TextView) headerLayout
				.findViewById(R.id.text_select_all);
		selectAllCheckBox = (CheckedTextView) headerLayout
				.findViewById(R.id.checkbox_select_all);
		root.findViewById(R.id.add_to_playlist_container);

		root.findViewById(R.id.add_to_playlist_edit_bottom);
		
		confirmButton = (TextView) root
				.findViewById(R.id.add_to_playlist_confirm);
		confirmButton.setOnClickListener(this);
		confirmButton.setText(actionLabel);
		
		listView = (ListView) root.findViewById(R.id.add_to_playlist_list);
		// Mode 2 is ListView.CHOICE_MODE_MULTIPLE.
		listView.setChoiceMode(2);
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(false);
		listView.setOnItemClickListener(itemClickListener);
		listView.setFooterDividersEnabled(true);
		root.findViewById(R.id.add_to_playlist_empty);
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter = null;
		}
		// Detaches the adapter from the list view as well as clearing the field.
		setListAdapter(null);
		resources = null;

	}


	@Override
	public void onPause() {
		super.onPause();
		// Unregisters only when a receiver was registered, then clears the field so onResume
		// creates a fresh one.
		if (mediaReceiver != null) {
			context.unregisterReceiver(mediaReceiver);
			mediaReceiver = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.log("RecentlistEditFragment", "on resume!");
		LogUtil.log("RecentlistEditFragment", "++++refreshLocalList!!");
		if (listView != null) {
			listView.invalidateViews();
		}
		if (mediaReceiver == null) {
			mediaReceiver = new MediaReceiver(this);
		}
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		intentfilter.addAction("android.intent.action.MEDIA_REMOVED");
		intentfilter.addAction("android.intent.action.MEDIA_EJECT");
		// Media mount broadcasts carry file: URIs, so the filter matches them only with this
		// scheme added.
		intentfilter.addDataScheme("file");
		context.registerReceiver(mediaReceiver, intentfilter);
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
		// Runs after onCreateView, so listView exists when the adapter is attached; songs is the
		// list the confirm handler indexes into.
		songs = playlistManager.getRecentSongs();
		adapter = new SongEditAdapter(context, this,
				R.layout.layout_allsong_list_edit_item,
				songs);
		setListAdapter(adapter);
		listView.setTextFilterEnabled(true);
	}
}
