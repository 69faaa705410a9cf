/*
 * Shows the local-music home screen as a three-column grid that joins a list of category tiles
 * with a list of playlist tiles into one backing list, mDatas. Taps are routed by each tile's
 * mType to the OnItemClickListener given to setItemListener. Playlist tiles offer play, rename and
 * delete through a long-press dialog or a context menu. refreshList reloads both lists and can
 * start background tasks that fill in the counts, and their results rebuild mDatas on the UI
 * thread. The adapter holds the mDatas list object itself, so every rebuild clears and refills it
 * in place; release() dismisses the dialog and cancels both tasks.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.utils.DialogUtils;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalMainView extends BaseLevelView {

	private static final String TAG = "LocalMainView";
	GridView mGridView;
	GridItemAdapter mAdapter;
	/**
	 * Backing list shared with GridItemAdapter: category tiles first, then playlist tiles, so a
	 * grid position indexes straight into it.
	 */
	ArrayList<ItemData> mDatas = new ArrayList<ItemData>();
	/**
	 * Category tiles; loaded once and kept, with only their counts changing later.
	 */
	ArrayList<ItemData> mLocalDatas = null;
	/**
	 * Playlist tiles; reloaded from the controller on every refreshList call.
	 */
	ArrayList<ItemData> mPlaylistDatas = null;
	Context mContext;
	Resources mRes;
	LocalController mLocalController;
	LayoutInflater mInflater;
	// components
	TextView mTitleView;// title
	ImageButton mRightButton;
	ImageButton mBackButton;

	/**
	 * Invoked by a playlist tile's hint button, so tapping that button opens the same context menu
	 * that mContextMenuListener builds.
	 */
	Callback mCallback = new Callback() {

		@Override
		public void itemBtnClicked(int pos, View view) {
			if (mGridView != null) {
				mGridView.showContextMenuForChild(view);

			}
			LogUtil.d(TAG, "++++itemBtnClicked,pos:" + pos);
		}
	};


	private View mTitleBar;
	// item types: 1 all songs, 2 artists, 3 albums, 4 files, 5 download,
	// 6 recently played, 7 recently added, 8 playlist, 9 create playlist
	private final AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {

		// Ignores taps while the controller reports that it is still loading data, showing a short
		// wait toast instead.
		public void onItemClick(AdapterView parent, View v, int position, long id) {

			LocalController localController = new LocalController(mContext);
			if (localController.isLoadingData()) {
				ToastUtils.showShortToast(mContext, "正在同步歌曲信息，请稍后...");
			} else {
				if (mDatas == null || mItemClickListener == null) {
					return;
				}
				// Bounds check, because the grid can deliver a position past the end of mDatas
				// after the list has shrunk.
				if (position <= mDatas.size() - 1) {
					ItemData itemdata = mDatas.get(position);
					if (itemdata.mType == 1) {
						mItemClickListener.onMainAllSongsList();
					} else if (itemdata.mType == 2) {
						mItemClickListener.onMainArtistsList();
					} else if (itemdata.mType == 3) {
						mItemClickListener.onMainAlbumsList();
					} else if (itemdata.mType == 4) {
						mItemClickListener.onMainFilesList();
					} else if (itemdata.mType == 5) {
						mItemClickListener.onDownloadList();
					} else if (itemdata.mType == 6) {
						mItemClickListener.onMainRecentlyPlay();
					} else if (itemdata.mType == 7) {
						mItemClickListener.onMainRecentlyAdd();
					} else if (itemdata.mType == 9) {
						mItemClickListener.onMainPlaylistCreate();
					} else if (itemdata.mType == 8) {
						String name = itemdata.mTitle;
						long playlistid = itemdata.mId;
						mItemClickListener.onMainPlaylistItem(name, playlistid);
					}else if (itemdata.mType == 6) {
						mItemClickListener.onMainRecentlyPlay();
					} else if (itemdata.mType == 7) {
						mItemClickListener.onMainRecentlyPlay();
					}
				}

			}
		}
	};
	/**
	 * Handles taps in the long-press dialog; positions 0, 1 and 2 match the order of the play,
	 * rename and delete entries built in mListItemLongClickListener.
	 */
	private final AdapterView.OnItemClickListener mListItemClickListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {

			// mCurrentPos stays -1 until a long press records which tile the dialog belongs to.
			if (mGridView == null || mCurrentPos < 0) {
				return;
			}
			if (mListDialog != null) {
				mListDialog.dismiss();
			}

			ItemData itemData = mDatas.get(mCurrentPos);
			switch (position) {
				case 0:
					mItemClickListener.playPlaylist(itemData.mTitle,
							itemData.mId);
					break;
				case 1:
					mItemClickListener.renamePlaylist(itemData.mTitle,
							itemData.mId);
					break;
				case 2:
					mItemClickListener.deletePlaylist(itemData.mTitle,
							itemData.mId);
					break;
				default:
					break;
			}

		}

	};


	class AsyncRefreshLocalListThread extends
			AsyncTask<ArrayList<ItemData>, Void, ArrayList<ItemData>> {

		@Override
		protected ArrayList<ItemData> doInBackground(ArrayList<ItemData>... localList) {
			ArrayList<ItemData> array = localList[0];
			if (array == null) {
				return null;
			}
			long beginTime = System.currentTimeMillis();
			LogUtil.d(TAG, "++++AsyncRefreshLocalListThread,begin");
			for (int i = 0; i < array.size(); i++) {
				// Checked on each pass so that a cancel from stopAsyncRefreshLocalList stops the
				// remaining controller queries early.
				if (isCancelled()) {
					break;
				}
				// Only the all-songs, artist, album, file and recently-added counts are queried
				// here; download and recent-play counts come from refreshList's arguments instead.
				if (array.get(i).mType == 1) {
					array.get(i).mNumber = mLocalController
							.getLocalMusicCount();
				} else if (mLocalDatas.get(i).mType == 2) {
					array.get(i).mNumber = mLocalController.getNumOfArtist();
				} else if (mLocalDatas.get(i).mType == 3) {
					array.get(i).mNumber = mLocalController.getNumOfAlbum();
				} else if (mLocalDatas.get(i).mType == 4) {
					array.get(i).mNumber = mLocalController.getNumOfFile();
				} else if (mLocalDatas.get(i).mType == 7) {
					array.get(i).mNumber = mLocalController.getNumOfRecentAdd();
				}
			}

			long endTime = System.currentTimeMillis();
			LogUtil.d(TAG, "++++AsyncRefreshLocalListThread,end:"
					+ (endTime - beginTime));
			return array;

		}

		@Override
		protected void onPostExecute(ArrayList<ItemData> result) {
			// A task that was replaced or stopped must not overwrite the lists, so the result is
			// applied only while the task is not cancelled.
			if (!isCancelled()) {
				if (result != null) {
					LogUtil.d(TAG, "++++AsyncRefreshLocalListThread,onPostExecute:");
					refreshLocalList(result);
				}
			}
		}
	}

	AsyncRefreshLocalListThread mRefreshLocalListThread;

	class AsyncRefreshCustomListThread extends
			AsyncTask<ArrayList<ItemData>, Void, ArrayList<ItemData>> {

		@Override
		protected ArrayList<ItemData> doInBackground(ArrayList<ItemData>... localList) {

			ArrayList<ItemData> array = localList[0];
			// An empty playlist list returns null, which makes onPostExecute skip the rebuild.
			if (array == null || array.size() == 0) {
				return null;

			}
			long beginTime = System.currentTimeMillis();
			LogUtil.d(TAG, "++++AsyncRefreshCustomListThread,begin");
			for (int i = 0; i < array.size(); i++) {
				if (isCancelled()) {
					break;
				}
				// Only playlist tiles get a song count; the create-playlist tile is left
				// unchanged.
				if (array.get(i).mType == 8) {
					array.get(i).mNumber = mLocalController
							.getSongNumOfPlaylist(array.get(i).mId);
				} else if (array.get(i).mType == 9) {

				}
			}

			long endTime = System.currentTimeMillis();
			LogUtil.d(TAG, "++++AsyncRefreshCustomListThread,end:"
					+ (endTime - beginTime));
			return array;

		}

		@Override
		protected void onPostExecute(ArrayList<ItemData> result) {
			if (!isCancelled()) {
				if (result != null) {
					LogUtil.d(TAG, "++++AsyncRefreshCustomListThread,onPostExecute:");
					refreshCustomList(result);
				}

			}
		}

	}

	AsyncRefreshCustomListThread mRefreshCustomListThread;

	/**
	 * Closes the playlist dialog without taking any action.
	 */
	private View.OnClickListener mCancelClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mListDialog != null) {
				mListDialog.dismiss();
			}
		}
	};
	/**
	 * Long press opens a play, rename or delete dialog only for playlist tiles (type 8); for any
	 * other tile it returns false so the press stays unconsumed.
	 */
	private final AdapterView.OnItemLongClickListener mListItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			LogUtil.d(TAG, "+++onItemLongClick");
			boolean consume = false;
			if (mGridView == null) {
				return consume;
			}
			ItemData itemData = mDatas.get(position);
			// Recorded before the type check so mListItemClickListener2 knows which tile the
			// dialog was opened for.
			mCurrentPos = position;
			if (itemData.mType == 8) {
				ArrayList<ItemData> data = new ArrayList<ItemData>();
				ItemData itemdata2 = new ItemData();
				itemdata2.mType = 10;
				itemdata2.mTitle = "播放";
				data.add(itemdata2);
				ItemData itemdata21 = new ItemData();
				itemdata21.mType = 10;
				itemdata21.mTitle = "重命名";
				data.add(itemdata21);
				ItemData itemdata22 = new ItemData();
				itemdata22.mType = 10;
				itemdata22.mTitle = "删除列表";
				data.add(itemdata22);
				// The dialog is built only once and then reused, so the entry list passed here
				// matters only on first use.
				if (mListDialog == null) {
					mListDialog = DialogUtils.getListDialog(mContext, itemData.mTitle, data,
							mListItemClickListener2, mCancelClicked);
					Window w = mListDialog.getWindow();
					mDialogTitleView = (TextView) w
							.findViewById(R.id.dialog_list_title);
				}
				// The dialog title is fixed when the dialog is created, so it is rewritten each
				// time to show the tile that was pressed.
				if (mDialogTitleView != null) {
					mDialogTitleView.setText(itemData.mTitle);
				}
				mListDialog.show();
				consume = true;
			}
			return consume;

		}

	};
	/**
	 * Builds the context menu that the hint button opens; only playlist tiles get items, and
	 * CANCEL has no case in onContextItemSelected, so choosing it only closes the menu.
	 */
	private final View.OnCreateContextMenuListener mContextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View view,
				ContextMenu.ContextMenuInfo menuInfo) {
			LogUtil.d(TAG, "+++onCreateContextMenu");
			AdapterView.AdapterContextMenuInfo info;
			// A menu info of any other type means the menu did not come from a grid item, so
			// nothing is added.
			try {
				info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			} catch (ClassCastException e) {
				return;
			}
			int size = mDatas.size();
			int pos = info.position;
			LogUtil.d(TAG, "++++onCreateContextMenu ,size:" + size + ",pos:"
					+ pos);
			// Guards against a position recorded before mDatas was rebuilt to fewer entries.
			if (pos >= size) {
				return;
			}

			if (mGridView == null) {
				return;
			}
			ItemData itemData = mDatas.get(info.position);
			if (itemData.mType == 8) {
				menu.add(0, LocalMainActivity.PLAY, 0, "播放");
				menu.add(0, LocalMainActivity.RENAME, 0, "重命名");
				menu.add(0, LocalMainActivity.REMOVE_PLAYLIST, 0, "删除列表");
				menu.add(0, LocalMainActivity.CANCEL, 0, "取消");
				menu.setHeaderTitle(itemData.mTitle);
			}
		}
	};

	public LocalMainView(Context context) {
		super(context);
		mContext = context;
		// Night mode is read from preferences before anything else, because switchNightMode at the
		// end of the constructor uses it to pick the item layout.
		setIsInNightMode(PreferencesController.getPreferences(mContext).getNightMode());
		mRes = mContext.getResources();
		mLocalController = new LocalController(mContext);
		mInflater = LayoutInflater.from(context);
		// Inflates the layout into this view itself (attachToRoot true), so the findViewById calls
		// below search this view's own children.
		mInflater.inflate(R.layout.layout_local_home_view, this, true);
		mGridView = (GridView) findViewById(R.id.local_home_gridview);
		mGridView.requestFocus();
		// A transparent cache color hint stops the grid from painting a solid color behind its
		// items while scrolling.
		mGridView.setCacheColorHint(0);
		mGridView.setTextFilterEnabled(false);

		mGridView.setOnItemClickListener(mListItemClickListener);

		mGridView.setOnItemLongClickListener(mListItemLongClickListener);
		mGridView.setOnCreateContextMenuListener(mContextMenuListener);

		mTitleBar = findViewById(R.id.title_bar);
		mTitleView = (TextView) findViewById(R.id.title_bar_title);
		ImageView iv = (ImageView) findViewById(R.id.title_bar_logo);
		iv.setVisibility(GONE);
		mTitleView.setText("本地音乐");
		mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
		mBackButton.setVisibility(GONE);
		// Must run before switchNightMode: the adapter is only created when mDatas has entries, so
		// filling it first is what makes the grid show anything.
		initDatas();
		switchNightMode(isInNightMode());
	}

	public void setItemListener(OnItemClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}

	@Override
	public void release() {
		if (mListDialog != null) {
			mListDialog.dismiss();
			mListDialog = null;
		}
		stopAsyncRefreshLocalList();
		stopAsyncRefreshCustomList();
	}

	/**
	 * Rebuilds the grid and writes download and recent-play counts into their tiles. The boolean
	 * flags decide whether background tasks then fetch the other counts. For example, with 9
	 * category tiles and 2 playlists, mDatas ends with 11 entries and position 9 is the first
	 * playlist.
	 */
	public void refreshList(boolean refreshLocallist,
			boolean refreshCustomlist, int downloadNum, int recentPlayNum) {

		mPlaylistDatas = mLocalController.getLocalPlaylist(LocalController.PLAYLIST_TYPE_NORMAL);
		// The category tiles are fetched only when none are held yet, so later calls keep the same
		// ItemData objects and just update their counts.
		if (mLocalDatas == null) {
			mLocalDatas = mLocalController.getLocalMusicHomepage();
		}
		for (int i = 0; i < mLocalDatas.size(); i++) {
			if (mLocalDatas.get(i).mType == 5) {
				mLocalDatas.get(i).mNumber = downloadNum;
			} else if (mLocalDatas.get(i).mType == 6) {
				mLocalDatas.get(i).mNumber = recentPlayNum;
			}
		}
		if (mDatas == null) {
			mDatas = new ArrayList<ItemData>();
		}
		// Cleared and refilled rather than replaced, because the adapter keeps a reference to this
		// exact list object.
		mDatas.clear();

		mDatas.addAll(mLocalDatas);

		if (mPlaylistDatas != null && mPlaylistDatas.size() != 0) {
			mDatas.addAll(mPlaylistDatas);
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// The tasks start only after the grid has been rebuilt, so the tiles show at once and
		// their counts are filled in when each task finishes.
		if (refreshLocallist) {
			startAsyncRefreshLocalList();
		}
		if (refreshCustomlist) {
			startAsyncRefreshCustomList();
		}
	}
	/**
	 * Updates only the recent-play count; a negative value or missing category tiles leaves the
	 * grid untouched.
	 */
	public void refreshRecentPlayCount(int recentPlayNum){
		if (recentPlayNum < 0 || mLocalDatas == null) {
			return;
		}
		LogUtil.d(TAG, "+++refreshRecentPlayCount,recentPlayNum:"+recentPlayNum);
		for (int i = 0; i < mLocalDatas.size(); i++) {
			LogUtil.d(TAG, "+++refreshRecentPlayCount,mLocalDatas.get(i).mType:"+mLocalDatas.get(i).mType);
			if (mLocalDatas.get(i).mType == 6) {
				mLocalDatas.get(i).mNumber = recentPlayNum;
			}
		}
		if (mDatas == null) {
			mDatas = new ArrayList<ItemData>();
		}
		mDatas.clear();
		mDatas.addAll(mLocalDatas);
		if (mPlaylistDatas != null && mPlaylistDatas.size() != 0) {
			mDatas.addAll(mPlaylistDatas);
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Same rebuild as refreshRecentPlayCount but for the download tile (type 5).
	 */
	public void refreshDownloadCount(int downloadNum){
		if (downloadNum < 0 || mLocalDatas == null) {
			return;
		}
		LogUtil.d(TAG, "+++refreshDownloadCount,downloadNum:"+downloadNum);
		for (int i = 0; i < mLocalDatas.size(); i++) {
			LogUtil.d(TAG, "+++refreshRecentPlayCount,mLocalDatas.get(i).mType:"+mLocalDatas.get(i).mType);
			if (mLocalDatas.get(i).mType == 5) {
				mLocalDatas.get(i).mNumber = downloadNum;
			}
		}
		if (mDatas == null) {
			mDatas = new ArrayList<ItemData>();
		}
		mDatas.clear();
		mDatas.addAll(mLocalDatas);
		if (mPlaylistDatas != null && mPlaylistDatas.size() != 0) {
			mDatas.addAll(mPlaylistDatas);
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Renames only the first matching playlist. mDatas holds the same ItemData objects (addAll
	 * copies references), so notifying the adapter is enough to show the new title without
	 * rebuilding.
	 */
	public void renamePlayList(long playlistId, String name) {
		if (mPlaylistDatas != null && mPlaylistDatas.size() != 0) {
			for (int i = 0; i < mPlaylistDatas.size(); i++) {
				if (mPlaylistDatas.get(i).mId == playlistId) {
					mPlaylistDatas.get(i).mTitle = name;
					break;
				}

			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Removes the first matching entry from both lists, since mDatas is a separate list holding
	 * its own references.
	 */
	public void deletePlayList(long playlistId) {
		LogUtil.d(TAG, "+++deletePlayList,playlistId:" + playlistId);
		if (mPlaylistDatas != null && mPlaylistDatas.size() != 0) {
			for (int i = 0; i < mPlaylistDatas.size(); i++) {
				if (mPlaylistDatas.get(i).mId == playlistId) {
					LogUtil.d(TAG, "+++deletePlayList,111111111:");
					mPlaylistDatas.remove(i);
					break;
				}

			}
		}
		if (mDatas != null && mDatas.size() != 0) {
			for (int i = 0; i < mDatas.size(); i++) {
				// The type check keeps a category tile with the same id from being removed from
				// mDatas.
				if (mDatas.get(i).mId == playlistId
						&& mDatas.get(i).mType == 8) {
					LogUtil.d(TAG, "+++deletePlayList,22222222:");
					mDatas.remove(i);
					break;
				}

			}
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void switchNightMode(boolean isNightMode) {
		super.switchNightMode(isNightMode);
		if (mGridView != null) {
			if (isNightMode) {
				int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
				mGridView.setBackgroundColor(color);

				if (mDatas != null && mDatas.size() > 0) {
					mAdapter = new GridItemAdapter(mContext,R.layout.night_mode_layout_home_gridview_item,
							R.id.home_gridview_item_text_1, mDatas, mCallback);
					mGridView.setAdapter(mAdapter);
				}
				mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
				color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
				mTitleView.setTextColor(color);
			} else {
				int color = mContext.getResources().getColor(R.color.color_window_bg);
				mGridView.setBackgroundColor(color);

				if (mDatas != null && mDatas.size() > 0) {
					mAdapter = new GridItemAdapter(mContext,R.layout.layout_home_gridview_item,
							R.id.home_gridview_item_text_1, mDatas, mCallback);
					mGridView.setAdapter(mAdapter);
				}
				mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
				mTitleView.setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * Stops any earlier task first so that at most one local-count task runs at a time.
	 */
	void startAsyncRefreshLocalList() {
		LogUtil.d(TAG, "++++startAsyncRefreshLocalList,begin");
		stopAsyncRefreshLocalList();
		mRefreshLocalListThread = new AsyncRefreshLocalListThread();
		mRefreshLocalListThread.execute(mLocalDatas);
	}

	void stopAsyncRefreshLocalList() {
		if (mRefreshLocalListThread != null) {
			mRefreshLocalListThread.cancel(true);
			mRefreshLocalListThread = null;
		}
	}

	/**
	 * Same single-task rule for playlist song counts, run over the current mPlaylistDatas.
	 */
	void startAsyncRefreshCustomList() {
		LogUtil.d(TAG, "++++startAsyncRefreshCustomList,begin");
		stopAsyncRefreshCustomList();
		mRefreshCustomListThread = new AsyncRefreshCustomListThread();
		mRefreshCustomListThread.execute(mPlaylistDatas);
	}

	void stopAsyncRefreshCustomList() {
		if (mRefreshCustomListThread != null) {
			mRefreshCustomListThread.cancel(true);
			mRefreshCustomListThread = null;
		}
	}

	@Override
	public void onContextItemSelected(MenuItem item) {
		if (mGridView == null) {
			return;
		}
		AdapterView.AdapterContextMenuInfo info = null;
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int pos = info.position;

		int itemId = item.getItemId();

		ItemData itemData = mDatas.get(info.position);
		switch (itemId) {
			case LocalMainActivity.PLAY:
				mItemClickListener
						.playPlaylist(itemData.mTitle, itemData.mId);
				break;
			case LocalMainActivity.RENAME:
				mItemClickListener
						.renamePlaylist(itemData.mTitle, itemData.mId);
				break;
			case LocalMainActivity.REMOVE_PLAYLIST:
				mItemClickListener
						.deletePlaylist(itemData.mTitle, itemData.mId);
				break;
			default:
				break;
		}
	}

	/**
	 * At construction mPlaylistDatas is still null, so the grid starts with only the category
	 * tiles until refreshList loads the playlists.
	 */
	private void initDatas() {

		if (mLocalDatas == null) {
			mLocalDatas = new ArrayList<ItemData>();
			mLocalDatas = mLocalController.getStaticLocalMusicHomepage();
		}

		if (mDatas == null) {
			mDatas = new ArrayList<ItemData>();
		}
		mDatas.clear();
		mDatas.addAll(mLocalDatas);

		if (mPlaylistDatas != null && mPlaylistDatas.size() != 0) {
			mDatas.addAll(mPlaylistDatas);
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Takes the finished task's list as the new mLocalDatas and rebuilds mDatas in place so the
	 * adapter sees the new counts.
	 */
	private void refreshLocalList(ArrayList<ItemData> result) {
		if (result != null) {
			mLocalDatas = result;
			mDatas.clear();
			mDatas.addAll(mLocalDatas);
			mDatas.clear();
			mDatas.addAll(mLocalDatas);
			if (mPlaylistDatas != null && mPlaylistDatas.size() != 0) {
				mDatas.addAll(mPlaylistDatas);
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Keeps the current category tiles first and appends the updated playlist tiles, preserving
	 * the order refreshList uses.
	 */
	private void refreshCustomList(ArrayList<ItemData> result) {

		if (result != null) {
			mPlaylistDatas = result;
			mDatas.clear();
			mDatas.addAll(mLocalDatas);
			if (mPlaylistDatas != null && mPlaylistDatas.size() != 0) {
				mDatas.addAll(mPlaylistDatas);
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}


	/**
	 * Holds each cell's child views so a recycled cell skips repeated findViewById calls.
	 */
	private class ViewHolder {
		public ImageView mImageView;
		public TextView mTitleView;
		public TextView mTextView;
		public ImageView mHintView;

		public View mRightLine;
		public View mBottomLine;
	}

	/**
	 * Binds ItemData to grid cells using the layout given at construction; its mDatas field is the
	 * same list object as the outer view's mDatas.
	 */
	public class GridItemAdapter extends ArrayAdapter<ItemData> {
		List<ItemData> mDatas;
		int mLayoutID;
		Context mContext;
		LayoutInflater mInflater;
		Resources mRes;
		GridView mListView;

		private Callback mCallback;

		public GridItemAdapter(Context context, int resource,
				int textViewResourceId, List<ItemData> objects,
				Callback callback) {
			super(context, resource, textViewResourceId, objects);
			mContext = context;
			mLayoutID = resource;
			mDatas = objects;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mCallback = callback;
		}

		/**
		 * Reuses convertView when the grid offers one; otherwise it inflates the layout and stores
		 * a ViewHolder in the view's tag. A null item returns the view unchanged.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			ItemData item = mDatas.get(position);
			if (item != null) {
				ViewHolder holder;
				if (convertView == null) {
					v = mInflater.inflate(mLayoutID, null);
					holder = new ViewHolder();
					holder.mImageView = (ImageView) v
							.findViewById(R.id.home_gridview_item_image);
					holder.mTitleView = (TextView) v
							.findViewById(R.id.home_gridview_item_text_1);
					holder.mTextView = (TextView) v
							.findViewById(R.id.home_gridview_item_text_2);
					holder.mHintView = (ImageView) v.findViewById(R.id.home_gridview_item_hint);
					holder.mRightLine = v.findViewById(R.id.home_gridview_item_line1);
					holder.mBottomLine = v.findViewById(R.id.home_gridview_item_line2);
					v.setTag(holder);
				} else {
					holder = (ViewHolder) v.getTag();
				}
				holder.mImageView.setImageDrawable(item.mIcon);
				holder.mTitleView.setText(item.mTitle);
				// The create-playlist tile (type 9) shows no count; every other tile shows its
				// count, with zero or negative values shown as "0".
				if (item.mType == 9) {
					holder.mTextView.setVisibility(INVISIBLE);
				} else {
					if (item.mNumber <= 0) {
						holder.mTextView.setText("0");
					} else {
						holder.mTextView.setText(String.valueOf(item.mNumber));
					}
					holder.mTextView.setVisibility(VISIBLE);
				}

				// Only playlist tiles show the hint button that opens the context menu.
				if(item.mType==8){
					holder.mHintView.setVisibility(VISIBLE);
				} else {
					holder.mHintView.setVisibility(GONE);
				}

				// grid has 3 columns; last column hides the right divider, last row hides the bottom one
				int number = mDatas.size()-1  ;
                // total is the index of the last row. With 11 items, number is 10 and total is 3;
                // position 9 is row 3, column 0, so it keeps its right line but hides its bottom
                // one, while position 5 (row 1, column 2) hides its right line and shows its
                // bottom one.
                int total = number/3 ;
				int newpostion = position % 3;
				int row = position / 3;
				if(newpostion == 0 ){
                   if(row == total){
					   holder.mRightLine.setVisibility(VISIBLE);
					   holder.mBottomLine.setVisibility(INVISIBLE);
				   } else {
					   holder.mRightLine.setVisibility(VISIBLE);
					   holder.mBottomLine.setVisibility(VISIBLE);
				   }
				}else if(newpostion == 1 ){
					if(row == total){
						holder.mRightLine.setVisibility(VISIBLE);
						holder.mBottomLine.setVisibility(INVISIBLE);
					} else {
						holder.mRightLine.setVisibility(VISIBLE);
						holder.mBottomLine.setVisibility(VISIBLE);
					}
				}else if(newpostion == 2 ){
					if(row == total){
						holder.mRightLine.setVisibility(INVISIBLE);
						holder.mBottomLine.setVisibility(INVISIBLE);
					} else {
						holder.mRightLine.setVisibility(INVISIBLE);
						holder.mBottomLine.setVisibility(VISIBLE);
					}
				}

				// A new listener is set on every bind so that a recycled cell reports its current
				// position, not the one it was first built for.
				holder.mHintView.setOnClickListener(new ButtonListener(position));


			}
			return v;
		}

		/**
		 * Passes the bound position and the clicked view to the adapter's Callback.
		 */
		class ButtonListener implements View.OnClickListener {
			private int mPosition;

			public ButtonListener(int pos) {
				mPosition = pos;
			}

			@Override
			public void onClick(View obj) {
				if (mCallback != null) {
					mCallback.itemBtnClicked(mPosition, obj);
				}
			}
		}
	}

	/**
	 * Implemented by mCallback, which opens the grid's context menu for the clicked view.
	 */
	public interface Callback {
		public void itemBtnClicked(int position, View view);
	}
    /**
     * Index into mDatas of the last long-pressed tile; -1 until the first long press.
     */
    int mCurrentPos = -1;
	/**
	 * Created on the first long press of a playlist tile and reused after that; release()
	 * dismisses it and clears it.
	 */
	Dialog mListDialog = null;
	TextView mDialogTitleView;
	OnItemClickListener mItemClickListener;

	/**
	 * Implemented by the host screen; the grid's tap handler picks the method that matches the
	 * tile's mType, and the playlist dialog and context menu call the last three.
	 */
	public interface OnItemClickListener {
		public void onMainAllSongsList();

		public void onMainArtistsList();

		public void onMainAlbumsList();

		public void onMainFilesList();

		public void onDownloadList();

		public void onMainRecentlyPlay();

		public void onMainRecentlyAdd();

		public void onMainPlaylistCreate();

		public void onMainPlaylistItem(String playlistName, long playlistId);

		public void playPlaylist(String playlistName, long playlistId);

		public void renamePlaylist(String playlistName, long playlistId);

		public void deletePlaylist(String playlistName, long playlistId);

	}
}
