/*
 * Shows the songs of one online song list for the logged-in user, with paged loading, an inline
 * menu per row and a long-press context menu. updateData starts an OnlineDataScanner whose reply
 * reaches mCurrentHandler, which either replaces the rows through setData or appends a further
 * page to mDatas. OnlineSongItemAdapter reads that same list object, so appending and then
 * notifying is enough to show new rows. Taps, menu entries and inline buttons hand songs to
 * MyTingActivity to play, pause, download or share them. mShowMenuId and isLongClick are shared
 * between the adapter and the click listeners to decide which row's inline menu is open and
 * whether a release should start playback.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ShareWebsiteDialog;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.CustomGallery;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Being its own OnScrollListener lets the view close open inline menus as soon as the list starts
 * moving.
 */
public class MyTingCustomListDetailView extends BaseLevelView implements
		AbsListView.OnScrollListener {
	MyLogger mLogger = MyLogger.getLogger("TingPlazaImagesListView");
	BaseAdapter mAdapter;
	private Button mTitleRightButton;
	LoginHelper mLoginHelper = null;
	CustomGallery mHeadGallery;
	ImageView mHeadTipsView;
	ListView mListView;
	/**
	 * Id of the list last passed to updateData, or -1 before the first request.
	 */
	private long listId = -1;
	MyTingActivity mMyTingActivity;
	OnlineDataScanner mOnlineDataScanner;
	Context mContext;
	Resources mRes;
	LayoutInflater mInflater;
	// below for the data

	private long mSelectedId;
	private int mSelectedPosition;
	private String mCurrentAlbumName;
	private String mCurrentArtistName;
	private String mCurrentTrackName;

	private int mCurrentPage = 0;
	private final int TOTAL_HEAD_IMAGES_COUNT = 12;
	private final int SHOW_HEAD_IMAGES = 1000;
	private final ArrayList<BaiduMp3MusicFile> mHeadList = new ArrayList<BaiduMp3MusicFile>();
	private OnlineDataController mOdc;
	/**
	 * Page size handed to setPageNo for each request; the footer check later reads it back through
	 * getPageNo.
	 */
	private final int ONCE_PAGE_COUNT = 500;// for once page return data
	/**
	 * Backing list of every adapter built here. setData clears and refills this object instead of
	 * replacing it, so an existing adapter keeps seeing later appends.
	 */
	ArrayList<BaiduMp3MusicFile> mDatas;

	/**
	 * Multiplied by the page number in the footer check to count rows already delivered by earlier
	 * pages.
	 */
	private final int MAX_COUNT = 500;// for once page show count

	// end data

	// below for Ui
	private View mTitleBar;
	ImageView mTitleLogo;
	ImageButton mBackButton;
	private TextView mTitleView;
	private LinearLayout mLoadingView;
	private ProgressBar mLoadingCircular;
	private TextView mLoadingText;
	private LoadingDialog mLoadingDialog;

	// show loading
	private View mFootViewForMore;
	View mBomContainer;
	private TextView mBottomBar;
	private View mMoreContainer;
	private ProgressBar mMoreCircular;
	private TextView mMoreTextView;

	View mImageHeaderView;
	// end

	// resouce
	private Drawable mDefaultAlbumIcon;
	private Drawable mDefaultArtistIcon;
	// end

	private Handler mCurrentHandler = new Handler() {

		// Handler() binds to the looper of the thread that builds the view, so scanner replies are
		// handled there and may touch views directly.
		@Override
		public void handleMessage(Message msg) {
			mLogger.d("++handleMessage,msg:" + msg.what);
			// what == 13 answers updateData's scanner and what == 7 answers cancelMyfav's. Messages
			// with any other what value do nothing here.
			if (msg.what == 13) {
				// The scanner puts the parsed songs in obj; null and an empty list are both
				// treated as no data.
				ArrayList<BaiduMp3MusicFile> content = (ArrayList<BaiduMp3MusicFile>) msg.obj;
				int page = getPage();
				int totalNo = getTotalCount();
				if (content != null && content.size() > 0) {
					mLogger.d("+++handleMessage,page:" + page);
					// Page 0 is a fresh load, so setData rebuilds the list, footer and adapter
					// instead of appending.
					if (page == 0) {
						setData(content);
					} else {
						int rlen = content.size();

						// Later pages are appended to the adapter's own backing list, so
						// notifyDataSetChanged alone shows them.
						mDatas.addAll(content);
						mAdapter.notifyDataSetChanged();
						showMoreLoading(false);
						mLogger.d("++data size:" + mDatas.size()
								+ ",mAdapger size:" + mAdapter.getCount());
						rlen = mDatas.size();
						// Removes the footer once the total is covered. Example: page 1 with
						// pageNo 500 covers 1 * 500 + 500 = 1000 rows, so a total of 800 removes
						// it and a total of 1200 keeps the "更多" label.
						if (getTotalCount() <= (getPage() * MAX_COUNT + getPageNo())) {
							unShowFooterView();
						} else {
							mMoreTextView.setText("更多");
						}

					}
				} else {
					if (page == 0) {
						mLogger.d("+++handleMessage,page error:" + page);
						// An empty first page goes through setData(null), which hides the list and
						// shows the no-data message.
						setData(null);
					} else {
						// An empty later page leaves the existing rows alone and only changes the
						// footer text.
						mMoreTextView
								.setText("没有更多结果.");
						showMoreLoading(false);
					}
				}

			} else if (msg.what == 7) {
				// The song leaves the favourites, not this list, so its row stays. Either way the
				// pending id is cleared, so the next cancel can be sent.
				if ((Boolean) msg.obj) {
					delMyFav(mWorkingBmmf);
					ToastUtils.showShortToast(mContext, "取消收藏 " + mWorkingBmmf.mTrackName + " 成功");
				} else {
					ToastUtils.showShortToast(mContext, "取消收藏 " + mWorkingBmmf.mTrackName + " 失败");
				}
				mIsWorkingId = -1;
				mWorkingBmmf = null;
			}

		}
	};
	/**
	 * Handles taps that the ListView itself dispatches for a row.
	 */
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			if (!NetworkHelpers.isNetworkAvailable(mContext)) {
				ToastUtils.showLongToast(mContext,
						"网络未能成功连接,在线功能无法使用");
				return;
			}
			LoginHelper.getInstance(mContext);
			if (mDatas == null) {
				return;
			}
			if (mDatas.size() == 0) {
				return;
			}
			if (mType < 0) {
				mLogger.d("++++not set dataType!!");
			}
			int size = mDatas.size();
			int footViewCount = mListView.getFooterViewsCount();
			ArrayList<BaiduMp3MusicFile> playList = mDatas;
			int header = mListView.getHeaderViewsCount();
			HashMap<String, String> map = new HashMap<String, String>();
			String foque = "我的歌单";

			// List positions count header rows, so the header count is subtracted to index mDatas;
			// the whole list is passed so playback can continue past the tapped song.
			mMyTingActivity.playMyFav(playList, position - header, foque, "我的歌单");
		}
	};

	/**
	 * Builds the long-press menu for a song row and records which song it belongs to.
	 */
	private final View.OnCreateContextMenuListener mContextMenuListener = new View.OnCreateContextMenuListener() {

		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			mLogger.v("+++onCreateContextMenu");
			AdapterView.AdapterContextMenuInfo mi = null;
			// Menus raised for something other than an adapter row carry no position, so they get
			// no entries.
			try {
				mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			} catch (ClassCastException ex) {
				return;
			}
			int size = mDatas.size();
			int footviewCount = ((ListView) v).getFooterViewsCount();
			int pos = mi.position;
			mLogger.d("++++onCreateContextMenu ,size:" + size + ",footer:"
					+ footviewCount + ",pos:" + pos);
			// Positions at or past header count plus data size belong to the footer. Example: 20
			// songs and no headers make position 20 the footer, which gets no menu.
			if (pos >= ((ListView) v).getHeaderViewsCount() + size) {
				return;
			}
			if (mListView != null) {
				BaiduMp3MusicFile data = mDatas.get(mi.position
						- mListView.getHeaderViewsCount());
				// The label depends on this song: a song that is playing offers pause, any other
				// offers play.
				mSelectedId = data.mIdInMusicInfo;
				if (mMyTingActivity.isPlaying(mSelectedId)) {
					menu.add(0, MyTingActivity.PAUSE, 0, "暂停播放");
				} else {
					menu.add(0, MyTingActivity.PLAY, 0, "播放");
				}
				menu.add(0, MyTingActivity.DOWNLOAD, 0, "下载");
				menu.add(0, MyTingActivity.SHARE, 0, "分享");
				menu.add(0, MyTingActivity.CANCEL, 0, "取消");
				// Kept so the share entry in onContextItemSelected can title the dialog after this
				// song.
				mCurrentAlbumName = data.mAlbumName;
				mCurrentArtistName = data.mArtistName;
				mCurrentTrackName = data.mTrackName;
				menu.setHeaderTitle(mCurrentTrackName + " " + mCurrentArtistName);
			}

		}
	};

	public void setActivity(MyTingActivity tingActivity) {
		mMyTingActivity = tingActivity;
	}

	/**
	 * Row adapter over mDatas that builds each song row itself, adding an inline menu with
	 * remove-favourite, download and share buttons.
	 */
	private class OnlineSongItemAdapter extends ArrayAdapter<BaiduMp3MusicFile> {
		int mNowPlayingPos = -1;
		private Context mContext;
		int mLayoutID;
		LayoutInflater inflater;
		private List<BaiduMp3MusicFile> baiduMp3MusicFiles;

		public OnlineSongItemAdapter(Context context, int id,
				int playingItemId, List<BaiduMp3MusicFile> baiduMp3MusicFiles) {
			// The text view resource id passed up is 0; getView below builds every row itself, so
			// the base adapter never looks it up.
			super(context, id, playingItemId, baiduMp3MusicFiles);
			mContext = context;
			mLayoutID = id;
			this.baiduMp3MusicFiles = baiduMp3MusicFiles;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public static final String UNKNOWN_STRING = "<unknown>";

		/**
		 * Clears the open-menu id and rebinds, and getView then collapses every row.
		 */
		public void hideMenu() {
			mShowMenuId = -1;
			notifyDataSetChanged();
		}

		/** {@inheritDoc} */
		public View getView(int position, View convertView, ViewGroup parent) {
			long audioId = 0;
			// Binds one row: reuses or creates the holder, rewires the inline menu buttons for
			// this song, opens the menu only when this song's id equals mShowMenuId, and colours
			// the row by playback state.
			final BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);
			final long id = item.mIdInMusicInfo;
			TingPlazaActivity.ViewHolder holder = null;
			// A new row view is inflated and its child views found once; the holder stored as tag
			// spares those lookups when the view is recycled.
			if (convertView == null) {
				convertView = inflater.inflate(mLayoutID, null);
				holder = new TingPlazaActivity.ViewHolder();
				holder.mIndicator = (ImageView) convertView
						.findViewById(R.id.tp_list_item_2_state);
				holder.mLine1Text = (TextView) convertView
						.findViewById(R.id.tp_list_item_2_title);
				holder.mLine2Text = (TextView) convertView
						.findViewById(R.id.tp_list_item_2_tips);

				TextView tv = (TextView) convertView
						.findViewById(R.id.menu_txt_fav);
				// The shared row layout's favourite entry is relabelled as remove-favourite, with
				// its icon above the text.
				tv.setText("取消收藏");
				Drawable nd = mRes
						.getDrawable(R.drawable.ic_dropdown_remove_fav);
				// setCompoundDrawables draws nothing unless the drawable has bounds, so they are
				// set from its minimum size first.
				if (nd != null) {
					nd.setBounds(0, 0, nd.getMinimumWidth(),
							nd.getMinimumHeight());
				}
				tv.setCompoundDrawables(null, nd, null, null);

				holder.mArrowContainer = (RelativeLayout) convertView
						.findViewById(R.id.local_list_item_arrow_container);
				holder.mMenuLayout = (LinearLayout) convertView
						.findViewById(R.id.local_list_click_menu);
				holder.itemContainer = (RelativeLayout) convertView
						.findViewById(R.id.local_list_item_name_container);
				holder.hint = (ImageView) convertView
						.findViewById(R.id.local_list_item_5_arrow);
				holder.mImgLine = (ImageView) convertView
						.findViewById(R.id.hot_list_item_line);
				holder.mMenuFav = convertView
						.findViewById(R.id.menu_txt_fav);
				holder.mMenuDownload = convertView
						.findViewById(R.id.menu_txt_download);
				holder.mMenuShare = convertView
						.findViewById(R.id.menu_txt_share);

				convertView.setTag(holder);
			} else {
				holder = (TingPlazaActivity.ViewHolder) convertView.getTag();
			}

			// The divider next to the favourite entry is hidden on every bind, recycled views
			// included.
			View v = convertView.findViewById(R.id.menu_txt_fav_split);
			if (v != null) {
				v.setVisibility(View.GONE);
			}

			final TingPlazaActivity.ViewHolder itemHolder = holder;
			// Sends the remove request for this row's song and collapses the menu if it is open.
			holder.mMenuFav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelMyfav(item);

					if (itemHolder.mMenuLayout.getVisibility() == View.VISIBLE) {
						itemHolder.mMenuLayout.setVisibility(View.GONE);
						itemHolder.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = -1;
						itemHolder.hint.setImageResource(R.drawable.ic_playlist_hint);
					}
				}
			});
			
			// The remove-favourite entry is hidden on every bind, so rows show only download and
			// share.
			holder.mMenuFav.setVisibility(View.GONE);

			holder.mMenuDownload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tags the song with the list it came from before it is queued for download.
					item.mFrom = "我的歌单";
					mMyTingActivity.startDownloadItem(item, false);

					if (itemHolder.mMenuLayout.getVisibility() == View.VISIBLE) {
						itemHolder.mMenuLayout.setVisibility(View.GONE);
						itemHolder.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = -1;
						itemHolder.hint.setImageResource(R.drawable.ic_playlist_hint);
					}
				}
			});

			holder.mMenuShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The menu is collapsed before the share dialog opens.
					if (itemHolder.mMenuLayout.getVisibility() == View.VISIBLE) {
						itemHolder.mMenuLayout.setVisibility(View.GONE);
						itemHolder.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = -1;
						itemHolder.hint.setImageResource(R.drawable.ic_playlist_hint);
					}
					ShareWebsiteDialog showdialog = new ShareWebsiteDialog();

					if (item.mAlbumImage != null) {
						Log.e("songlistview", "mAlbumImage is "
								+ item.mAlbumImage);
					} else {
						Log.e("songlistview", "albumIamge is null");
					}

					// The dialog is filled from this row's song: track, artist, mId_1 and album
					// image.
					showdialog.setDate(item.mTrackName, item.mArtistName,
							true, true, item.mId_1, item.mAlbumImage);
					Dialog alert = showdialog.getAlertDialogInstance(mContext);
					alert.show();
				}
			});
			// The click listener gets the adapter position, which equals the index in mDatas
			// because the adapter knows nothing of headers; the long-click listener gets the song
			// id that mShowMenuId is compared with.
			holder.itemContainer.setOnClickListener(new SongItemClickListener(
					position, holder));
			holder.itemContainer
					.setOnLongClickListener(new SongItemLongClickListener(id,
							holder));

			// Recycled views may still show another song's open menu, so every row first goes back
			// to the collapsed state.
			holder.hint.setImageResource(R.drawable.ic_playlist_hint);
			holder.mMenuLayout.setVisibility(View.GONE);
			holder.mImgLine.setVisibility(View.VISIBLE);

			// Opening goes through mShowMenuId and a full rebind, which also collapses any other
			// row; closing is done on this row directly.
			holder.mArrowContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemHolder.mMenuLayout.getVisibility() == View.GONE) {
						itemHolder.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = id;
						notifyDataSetChanged();
					} else {
						itemHolder.mMenuLayout.setVisibility(View.GONE);
						itemHolder.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = -1;
						itemHolder.hint.setImageResource(R.drawable.ic_playlist_hint);
					}
				}
			});
			// After the reset above, only a row whose id matches mShowMenuId is expanded and gets
			// the up arrow.
			if (mShowMenuId != id
					&& holder.mMenuLayout.getVisibility() == View.VISIBLE) {
				holder.mMenuLayout.setVisibility(View.GONE);
				holder.mImgLine.setVisibility(View.VISIBLE);
				holder.hint.setImageResource(R.drawable.ic_playlist_hint);
			} else if (mShowMenuId == id
					&& holder.mMenuLayout.getVisibility() == View.GONE) {
				holder.mMenuLayout.setVisibility(View.VISIBLE);
				holder.mImgLine.setVisibility(View.GONE);
				mShowMenuId = id;
				holder.hint.setImageResource(R.drawable.ic_playlist_hint_up);
			}

			// Empty names and the "<unknown>" marker both show a fixed placeholder.
			if (StringUtils.isEmpty(item.mTrackName)
					|| UNKNOWN_STRING.equals(item.mTrackName)) {
				holder.mLine1Text.setText("未知歌曲");
			} else {
				holder.mLine1Text.setText(item.mTrackName);
			}
			if (StringUtils.isEmpty(item.mArtistName)
					|| UNKNOWN_STRING.equals(item.mArtistName)) {
				holder.mLine2Text.setText("未知歌手");
			} else {
				holder.mLine2Text.setText(item.mArtistName);
			}

			audioId = mMyTingActivity.getPlayingId();
			boolean isPlaying = mMyTingActivity.isPlaying();
			// The playing colours and indicator are used only when this row's id is positive and
			// is the playing id, or when that id is paused.
			if (id > 0 && isPlaying == true && (audioId == id)) {
				holder.mIndicator.setVisibility(View.VISIBLE);

				ColorStateList c = mContext.getResources().getColorStateList(
						R.color.music_play_status_text);
				holder.mLine1Text.setTextColor(c);
				holder.mLine2Text.setTextColor(c);
			} else if (audioId > 0 && mMyTingActivity.isPaused(audioId)
					&& audioId == id) {
				holder.mIndicator.setVisibility(View.VISIBLE);
				ColorStateList c = mContext.getResources().getColorStateList(
						R.color.music_play_status_text);
				holder.mLine1Text.setTextColor(c);
				holder.mLine2Text.setTextColor(c);
			} else {
				// Any other row hides its indicator and uses the normal or night colours.
				holder.mIndicator.setVisibility(View.INVISIBLE);
				ColorStateList c = mContext.getResources().getColorStateList(
						isInNightMode() ? R.color.night_mode_textcolor_grid_item : R.color.list_item_title_color);
				ColorStateList c2 = mContext.getResources().getColorStateList(
						isInNightMode() ? R.color.night_mode_textcolor_grid_item_2 : R.color.list_item_tip_color);
				holder.mLine1Text.setTextColor(c);
				holder.mLine2Text.setTextColor(c2);
			}
			return convertView;
		}

	}

	/**
	 * Stored only to be checked by the row tap handler, which logs when it was never set.
	 */
	public void setDataType(int type) {
		mType = type;
	}

	/**
	 * Shows the loading dialog and asks the server for the songs of list id; the result comes back
	 * as what 13 to mCurrentHandler.
	 */
	public void updateData(long id) {
		showDialogLoading(TingApplication.getAppContext().getString(
				R.string.data_loading_message));
		listId = id;
		// A request is made only when logged in, since the bduss session value goes with it.
		if (mLoginHelper.isLoginSuccess()) {
			setPage(0);
			setPageNo(ONCE_PAGE_COUNT);
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("bduss", mLoginHelper.getBduss());
			map.put("id", String.valueOf(id));
			// The old scanner is cancelled before its reference is replaced with the new one.
			if (mOnlineDataScanner != null) {
				mOnlineDataScanner.cancelTask();
			}
			mOnlineDataScanner = new OnlineDataScanner(mContext,
					mCurrentHandler,
					13, map);
			mOnlineDataScanner.start();

		}

	}

	/**
	 * Data type from setDataType; -1 means none was set.
	 */
	int mType = -1;
	/**
	 * mId_1 of the song whose remove request is pending, or -1; cancelMyfav refuses new requests
	 * while this is positive.
	 */
	long mIsWorkingId = -1;
	/**
	 * Song of the pending remove request; the what 7 reply uses it for the local delete and the
	 * toast text.
	 */
	BaiduMp3MusicFile mWorkingBmmf = null;

	/**
	 * Plays the tapped song with the whole list as queue, unless the tap is the release that ends
	 * a long press.
	 */
	class SongItemClickListener implements View.OnClickListener {
		private int id;
		Object vh;

		SongItemClickListener(int id, Object vh) {
			this.id = id;
			this.vh = vh;

		}

		@Override
		public void onClick(View v) {
			if (vh instanceof TingPlazaActivity.ViewHolder) {
				TingPlazaActivity.ViewHolder vhodler = (TingPlazaActivity.ViewHolder) vh;
				// A long press that returns false still lets a click fire on release; this flag
				// turns that click into a no-op, and it is then reset for the next tap.
				if (isLongClick == false) {
					String foque = "我的歌单";
					mMyTingActivity.playMyFav(mDatas, id, foque, "我的歌单");
					if (vhodler.mMenuLayout.getVisibility() == View.VISIBLE) {
						vhodler.mMenuLayout.setVisibility(View.GONE);
						vhodler.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = -1;
						vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
					}
				}

				isLongClick = false;
			}
		}
	}

	/**
	 * Set by a long press and cleared by the following click.
	 */
	public boolean isLongClick = false;
	/**
	 * Song id whose inline menu getView should open, or -1 for none.
	 */
	public long mShowMenuId = -1;

	/**
	 * Toggles a row's inline menu on long press.
	 */
	class SongItemLongClickListener implements View.OnLongClickListener {
		private long id;
		Object vh;

		SongItemLongClickListener(long id, Object vh) {
			this.id = id;
			this.vh = vh;
		}

		@Override
		public boolean onLongClick(View arg0) {
			mShowMenuId = id;
			isLongClick = true;
			if (vh instanceof TingPlazaActivity.ViewHolder) {
				TingPlazaActivity.ViewHolder vhodler = (TingPlazaActivity.ViewHolder) vh;
				if (vhodler.mMenuLayout.getVisibility() == View.GONE) {
					vhodler.mImgLine.setVisibility(View.VISIBLE);
					mShowMenuId = id;
					// The rebind opens the menu for mShowMenuId when the list lays its rows out
					// again.
					mAdapter.notifyDataSetChanged();
				}
				// If the menu was already open the press closes it and clears mShowMenuId, so a
				// long press works as a toggle.
				if (vhodler.mMenuLayout.getVisibility() == View.VISIBLE) {
					vhodler.mMenuLayout.setVisibility(View.GONE);
					vhodler.mImgLine.setVisibility(View.VISIBLE);
					mShowMenuId = -1;
					vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
				}
			}

			// Returning false leaves the event unconsumed, so the context menu listener and the
			// following click still run.
			return false;
		}
	}

	/**
	 * Carries out the entry chosen in the context menu built by mContextMenuListener for the
	 * pressed row.
	 */
	@Override
	public void onContextItemSelected(MenuItem item) {
		if (mListView != null) {
			AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			int listPosition = mi.position - mListView.getHeaderViewsCount();
			int icmd = item.getItemId();
			final BaiduMp3MusicFile bmmf = mDatas.get(listPosition
					- mListView.getHeaderViewsCount());
			switch (icmd) {
			case MyTingActivity.PLAY:
				String foque = "我的歌单";
				mMyTingActivity.playMyFav(mDatas, listPosition
						- mListView.getHeaderViewsCount(), foque, "我的歌单");
				break;
			case MyTingActivity.PAUSE:
				mMyTingActivity.pauseMusic(bmmf.mIdInMusicInfo);
				break;
			case MyTingActivity.DOWNLOAD:
				mLogger.d("+++DOWNLOAD,id:" + mSelectedId);
				mMyTingActivity.insertToDownloadList(bmmf);
				break;

			case MyTingActivity.SHARE:
				mLogger.d("+++share,id:" + mSelectedId);
				ShareWebsiteDialog showdialog = new ShareWebsiteDialog();
				// The track and artist names are the ones stored when the menu was built.
				showdialog.setDate(mCurrentTrackName, mCurrentArtistName, true,
						true, bmmf.mId_1, bmmf.mAlbumImage);
				Dialog alert = showdialog.getAlertDialogInstance(mContext);
				alert.show();
				break;

			// The cancel entry and any unknown id simply let the menu close.
			default:
				break;
			}
		}
	}

	public MyTingCustomListDetailView(Context context) {
		this(context, null);
	}

	/**
	 * Inflates the layout into this view, reads the night-mode preference and wires the list,
	 * title bar and footer before any data arrives.
	 */
	public MyTingCustomListDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mRes = mContext.getResources();

		mOdc = new OnlineDataController(mContext);
		mLoginHelper = LoginHelper.getInstance(mContext);
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.myting_list_layout, this, true);

		PreferencesController pc = PreferencesController
				.getPreferences(context);
		setIsInNightMode(pc.getNightMode());

		mListView = (ListView) findViewById(R.id.myting_list);
		mListView.requestFocus();
		// A zero cache colour hint keeps the list from painting an opaque background while
		// scrolling over its own background.
		mListView.setCacheColorHint(0);
		mListView.setTextFilterEnabled(false);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnScrollListener(this);

		// === for ui init
		mTitleBar = findViewById(R.id.title_bar);
		mTitleView = (TextView) findViewById(R.id.title_bar_title);
		mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
		mBackButton.setVisibility(View.VISIBLE);
		mTitleLogo = (ImageView) findViewById(R.id.title_bar_logo);
		mTitleLogo.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back returns to the previous level through the hosting activity.
				mMyTingActivity.gotoPreviouLevel();
			}
		});
		mTitleView.setText("我的收藏");
		mLoadingView = (LinearLayout) findViewById(R.id.myting_albumlist_loading_container);
		mLoadingCircular = (ProgressBar) (mLoadingView
				.findViewById(R.id.myting_albumlist_loading_circular));
		mLoadingText = (TextView) (mLoadingView
				.findViewById(R.id.myting_albumlist_loading_text));
		// The "more" footer is built here but only added to the list in setData.
		mFootViewForMore = LayoutInflater.from(mContext).inflate(
				R.layout.local_bottom_bar_3, null);
		mBomContainer = mFootViewForMore.findViewById(R.id.bottom_bar);
		mBottomBar = (TextView) mFootViewForMore
				.findViewById(R.id.bottom_bar_title);
		mMoreContainer = mFootViewForMore
				.findViewById(R.id.tingplaza_foot_bottom);
		mMoreContainer.setVisibility(View.GONE);
		mMoreCircular = (ProgressBar) mFootViewForMore
				.findViewById(R.id.tingplaza_foot_circular);
		mMoreTextView = (TextView) mFootViewForMore
				.findViewById(R.id.tingplaza_foot_text);
		mMoreTextView.setText("更多");
		// The loading area stays up until setData shows the list or a no-data message.
		showLoadingView("加载中,请稍候...");
		if (isInNightMode()) {
			int color = mContext.getResources().getColor(
					R.color.night_mode_color_window_bg);
			mListView.setBackgroundColor(color);
			color = getResources().getColor(R.color.night_mode_textcolor_grid_item);
			if (null != mMoreTextView) {
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
			}
			mTitleView.setTextColor(color);
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
		}
		mListView.setDividerHeight(0);
	}

	public void updateTitleText(String titleString) {
		mTitleView.setText(titleString);
	}

	public void updateFootview() {
	}

	/**
	 * {@inheritDoc}
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll that is not idle closes open inline menus.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			mLogger.d("++onScrollStateChanged,not show menu:");
			try {
				// hide all
				((OnlineSongItemAdapter) mAdapter).hideMenu();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Sends a remove-favourite request for one song; the what 7 reply in mCurrentHandler deletes
	 * the local record and clears the pending state.
	 */
	private void cancelMyfav(BaiduMp3MusicFile ti) {
		if (ti == null) {
			ToastUtils.showShortToast(mContext, "未能成功取消收藏...");
			return;
		}
		// One request at a time: a second request while one is pending is dropped without a
		// message.
		if (mIsWorkingId > 0) {
			return;
		}
		HashMap<String, String> extras = new HashMap<String, String>();
		// Without a login only the login dialog is shown and no request is sent.
		if (!mLoginHelper.isLoginSuccess()) {
			ToastUtils.showLoginDialog(mContext);
		} else {
			extras.put("bduss", mLoginHelper.getBduss());
			extras.put("token", mLoginHelper.getLoginToken());
			// mId_1 identifies the song here, and delMyFav uses the same value as its selection.
			extras.put("song_id", Long.toString(ti.mId_1));
			int dataType = 7;
			OnlineDataScanner aysncHanlder = new OnlineDataScanner(mContext,
					mCurrentHandler, dataType, extras);
			aysncHanlder.start();
			// Recorded so the reply handler knows which song it answers.
			mIsWorkingId = ti.mId_1;
			mWorkingBmmf = ti;
		}
	}

	/**
	 * Replaces the shown rows: null shows the no-data message, any other list becomes the new
	 * content of mDatas with a fresh adapter.
	 */
	public void setData(ArrayList<BaiduMp3MusicFile> arr) {
		unShowDialogLoading();
		if (arr == null) {
			showLoadingView("很抱歉，没有获取到相关数据.");
			mListView.setVisibility(View.GONE);
		} else {
			unShowLoadingView();
			mListView.setVisibility(View.VISIBLE);
			if (mDatas == null) {
				mDatas = new ArrayList<BaiduMp3MusicFile>();
			}
			mDatas.clear();
			mDatas.addAll(arr);
			// The footer is added before setAdapter, which older Android versions require for
			// footers to be shown.
			if (mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(mFootViewForMore);
			}

			// The bottom bar shows the size of this first page.
			mBottomBar.setText(mRes.getString(R.string.songs_count, arr.size()));
			// Row layouts differ by theme, so the adapter is built with the night or day layout.
			if (isInNightMode()) {
				mAdapter = new OnlineSongItemAdapter(mContext,
						R.layout.night_mode_list_item_no_left_number, 0, mDatas);
			} else {
				mAdapter = new OnlineSongItemAdapter(mContext,
						R.layout.list_item_no_left_number, 0, mDatas);
			}
			mListView.setAdapter(mAdapter);
			updateFootview();
			// Moves the hosting activity on to show this view once data is in place.
			this.mMyTingActivity.showNextContentView();
		}
	}

	/**
	 * Deletes the local favourite rows whose data column equals the song's mId_1.
	 */
	public void delMyFav(BaiduMp3MusicFile ti) {
		if (ti != null) {
			StringBuilder s = new StringBuilder("data=");
			s.append(ti.mId_1);
			mContext.getContentResolver().delete(
					TingMp3DB.FavDataColumns.getFavDataUri(), s.toString(),
					null);
		}
	}

	public void refreshList() {
		super.refreshList();
		if (mListView != null) {
			// Redraws visible rows, so play indicators and colours follow the current playback
			// state.
			mListView.invalidateViews();
		}
	}

	// below for foot
	private void showFooterView() {
		// Adds the footer only when the list has none, then shows it with the spinner hidden.
		mLogger.d("++updateFootview,showFooterView,foot count:"
				+ mListView.getFooterViewsCount());
		if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFootViewForMore);
			mFootViewForMore.setVisibility(View.VISIBLE);
			mLogger.d("++updateFootview,footview view count:"
					+ mListView.getFooterViewsCount());
		} else {
			mFootViewForMore.setVisibility(View.VISIBLE);
		}
		if (mMoreCircular != null) {
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the spinner and removes the footer when any footer is present, so it is safe to call
	 * repeatedly.
	 */
	private void unShowFooterView() {
		mLogger.d("++updateFootview,unShowFooterView!!:");
		if (mMoreCircular != null) {
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.INVISIBLE);
		}
		if (mFootViewForMore != null) {
			if (mListView.getFooterViewsCount() != 0) {
				mListView.removeFooterView(mFootViewForMore);
			}

		}
	}

	/**
	 * Both states keep the spinner hidden; only the footer text shows whether a page is loading.
	 */
	public void showMoreLoading(boolean flag) {
		if (flag == true) {
			if (mMoreCircular != null) {
				mMoreCircular.setIndeterminate(false);
				mMoreCircular.setVisibility(View.GONE);
				mMoreTextView.setText("载入中，请稍候...");
			}
		} else {
			if (mMoreCircular != null) {
				mMoreCircular.setIndeterminate(false);
				mMoreCircular.setVisibility(View.GONE);
				mMoreTextView.setText("更多");
			}
		}
	}

	// above for foot

	// below for loading
	private void showLoadingView(String tips) {
		mLogger.d("++showLoadingView,!!");
		if (mLoadingView != null) {
			// Only an invisible loading area is made visible again; its text changes whenever tips
			// is not null.
			if (mLoadingView.getVisibility() == View.INVISIBLE) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			if (mLoadingText != null && tips != null) {
				mLoadingText.setText(tips);
			}
		}
	}

	private void unShowLoadingView() {
		mLogger.d("++unShowLoadingView,unShowFooterView!!:");
		// The loading area is hidden only when its spinner was found in the layout.
		if (mLoadingCircular != null) {

			if (mLoadingCircular != null) {
				mLoadingCircular.setIndeterminate(false);
				mLoadingCircular.setVisibility(View.INVISIBLE);
			}
			mLoadingView.setVisibility(View.INVISIBLE);
		}

	}

	// below for dialog loading
	public void showDialogLoading(String tipWords) {
		// The dialog is created once, so tipWords takes effect only on the first call.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(mContext, tipWords);
		}
		// Back while the dialog shows cancels the running scanner and dismisses, consuming the
		// key; otherwise the key passes on.
		mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						if (mOnlineDataScanner != null) {
							mOnlineDataScanner.cancelTask();
						}
						mLoadingDialog.dismiss();
						return true;
					}
				}
				return false;
			}
		});

		mLoadingDialog.show();
	}

	public void unShowDialogLoading() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void switchNightMode(boolean isNightMode) {
		super.switchNightMode(isNightMode);
		if (isNightMode) {
			if (null != mListView) {
				if (null != mDatas && mDatas.size() > 0) {
					mAdapter = new OnlineSongItemAdapter(mContext,
							R.layout.night_mode_list_item_no_left_number, 0,
							mDatas);
					mListView.setAdapter(mAdapter);
				}
				int color = mContext.getResources().getColor(
						R.color.night_mode_color_window_bg);
				mListView.setBackgroundColor(color);
			}

			int  color = getResources().getColor(R.color.night_mode_textcolor_grid_item);
			if (null != mMoreTextView) {
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);	
			}
			mTitleView.setTextColor(color);
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
		} else {
			if (null != mListView) {
				if (null != mDatas && mDatas.size() > 0) {
					mAdapter = new OnlineSongItemAdapter(mContext,
							R.layout.list_item_no_left_number, 0, mDatas);
					mListView.setAdapter(mAdapter);
				}

				int color = mContext.getResources().getColor(
						R.color.color_window_bg);
				mListView.setBackgroundColor(color);
			}

			int color = getResources().getColor(R.color.textcolor_grid_item);
			if (null != mMoreTextView) {
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.more_footer_img);
			}
			// Day mode uses white title text instead of a colour resource.
			mTitleView.setTextColor(Color.WHITE);
			mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
		}

	}
}
