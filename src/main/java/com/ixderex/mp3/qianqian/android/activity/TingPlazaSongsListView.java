/*
 * Shows one page-by-page list of online songs inside the plaza screen and lets the user play,
 * favourite, download or share each song. setData installs the first page, adds a song-count
 * footer and builds an OnlineSongItemAdapter over mDatas. Tapping a footer row starts an
 * OnlineDataScanner, whose results come back through mCurrentHandler; the handler appends them to
 * mDatas and decides whether the "more" footer stays. Rows carry an inline drop-down menu, and the
 * one open row is tracked in the shared mShowMenuId, which scrolling, long-clicks and the menu
 * buttons all update. mType selects the title, the row layout and the paging behaviour, so
 * setDataType and setTingPlazaActivity belong before setData and any user action.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ShareWebsiteDialog;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list level that is also its own scroll listener, so that any scroll can close the row menu
 * that is open.
 */
public class TingPlazaSongsListView extends BaseLevelView implements
		AbsListView.OnScrollListener {

	private static final String TAG = "TingPlazaSongsListView";

	/**
	 * Every play, download and favourite action goes through this activity. It is null until
	 * setTingPlazaActivity is called and again after release.
	 */
	Context mContext;
	Resources mRes;
	TingPlazaActivity mTingPlazaActivity;

	LayoutInflater mInflater;

	TextView mNoItems;
	private ListView mListView;
	ImageButton mBackButton;
	ImageButton mRightButton;
	TextView mTitleView;
	private View mTitleBar;

	/**
	 * Footer that shows how many songs the first page holds; setData adds it to the list.
	 */
	private View mFootView;
	private TextView mBottomBar;

	/**
	 * The "more" footer. Tapping it asks for the next page; it is added or removed depending on
	 * whether more results remain.
	 */
	private View mFootViewForMore;
	private ProgressBar mMoreCircular;
	private TextView mMoreTextView;

	/**
	 * The same list object goes to the adapter, so the handler's addAll shows up in the rows after
	 * notifyDataSetChanged.
	 */
	ArrayList<BaiduMp3MusicFile> mDatas;
	BaseAdapter mAdapter;

	private OnlineDataScanner mOnlineContentScanner;

	private String mCurrentAlbumName;
	private String mCurrentArtistName;
	private String mCurrentTrackName;

	/**
	 * Filled when the long-press menu is built. It is used to ask the activity whether that song
	 * is playing, and it is logged by the download and share actions.
	 */
	private long mSelectedId;
	private int mSelectedPosition;

	/**
	 * Page number and page size of the request in flight. The click handler sets them before
	 * starting the scanner, and mCurrentHandler copies them into the base page state only when
	 * non-empty results arrive.
	 */
	int mGetPage = 0;
	int mGetPageNo = 50;
	int mGetTotalCount = 0;

	/**
	 * Data type of this level. It picks the title and row layout, and mCurrentHandler drops any
	 * message whose what differs from it. 21 turns off the more footer; 27 uses ranked rows.
	 */
	int mType = 1;

	private String mFrom;
	/**
	 * Song id whose inline menu is open, or -1 for none. The adapter and both row listeners read
	 * and write it, and getView opens a row's menu only when the row's id equals this value.
	 */
	public long mShowMenuId;

	/**
	 * Set by a long press so that the click which follows it does not start playback.
	 * SongItemClickListener clears it again.
	 */
	public boolean isLongClick = false;

	public TingPlazaSongsListView(Context context, String from) {
		this(context, null, from);
	}

	public TingPlazaSongsListView(Context context, AttributeSet attrs,
			String from) {
		super(context, attrs);
		// Start with no row menu open.
		mShowMenuId = -1;

		mFrom = from;
		mContext = context;
		mRes = mContext.getResources();
		mInflater = LayoutInflater.from(context);

		// Inflating with attachToRoot true adds the layout's children to this view, which is what
		// lets the findViewById calls below find them.
		mInflater.inflate(R.layout.tingplaza_list_view, this, true);

		mNoItems = (TextView) findViewById(R.id.ting_plaza_list_empty);
		mListView = (ListView) findViewById(R.id.ting_plaza_list);
		mListView.requestFocus();
		// A zero cache colour hint keeps the list background showing while it scrolls.
		mListView.setCacheColorHint(0);
		mListView.setTextFilterEnabled(false);
		// One listener handles both song rows and footer rows; the two are told apart by position.
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnScrollListener(this);
		mListView.setFooterDividersEnabled(false);

		mTitleBar = findViewById(R.id.title_bar);
		mTitleView = (TextView) findViewById(R.id.title_bar_title);
		setupTitle();

		// Footers get a null parent because the ListView attaches them itself when addFooterView
		// is called.
		mFootView = LayoutInflater.from(mContext).inflate(
				R.layout.online_bottom_bar, null);
		mBottomBar = (TextView) mFootView.findViewById(R.id.bottom_bar_title);

		mFootViewForMore = LayoutInflater.from(mContext).inflate(
				R.layout.tingplaza_more_foot, null);
		mMoreCircular = (ProgressBar) mFootViewForMore
				.findViewById(R.id.tingplaza_foot_circular);
		mMoreTextView = (TextView) mFootViewForMore
				.findViewById(R.id.tingplaza_foot_text);
		mMoreTextView.setText("更多");

		// Night colours are applied here only for the start state; switchNightMode repeats the
		// same choices when the mode changes later.
		if (isInNightMode()) {
			int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
			mListView.setBackgroundColor(color);

			mNoItems.setBackgroundColor(color);
			color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
			mNoItems.setTextColor(color);
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);

			mTitleView.setTextColor(color);

			if (mMoreTextView != null) {
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
			}

		}
	}

	/**
	 * The title starts blank; setData later fills it according to mType.
	 */
	private void setupTitle() {
		mTitleView.setText("");

		mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs setTingPlazaActivity to have been called before the button is pressed.
				mTingPlazaActivity.goBack();
			}
		});

		mRightButton = (ImageButton) findViewById(R.id.title_bar_right);
		// INVISIBLE hides the button but keeps its space in the title bar layout.
		mRightButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Cancels any pending page request and drops the context and the host activity. Click and menu
	 * handlers use both of these, so release belongs after the last user interaction.
	 */
	@Override
	public void release() {
		com.ixderex.mp3.qianqian.android.utils.LogUtil.d(TAG, "++release");
		mContext = null;

		if (mOnlineContentScanner != null) {
			mOnlineContentScanner.cancelTask();
			mOnlineContentScanner = null;
		}

		mTingPlazaActivity = null;
	}

	public void setTingPlazaActivity(TingPlazaActivity tingPlazaActivity) {
		mTingPlazaActivity = tingPlazaActivity;
	}

	/**
	 * Must run before setData, which reads mType to choose the title and the row layout.
	 */
	public void setDataType(int dataType) {
		mType = dataType;
	}

	@Override
	public void refreshList() {
		super.refreshList();

		if (mListView != null) {
			// invalidateViews rebinds the visible rows, so the playing indicator and the open
			// menus are redrawn without touching the data.
			mListView.invalidateViews();
		}
	}

	/**
	 * Page size. It is the pageNo given to the first page and the step used when counting how many
	 * items have been loaded.
	 */
	private final static int ONCE_PAGE_COUNT_A = 50;

	/**
	 * A Handler created during construction, so results from the scanner are handled on the thread
	 * that built this view.
	 */
	private Handler mCurrentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			com.ixderex.mp3.qianqian.android.utils.LogUtil.d(TAG,
					"++handleMessage,msg:" + msg.what);
			// Results for another data type are ignored, so a late reply from an earlier type
			// cannot land in this list.
			if (msg.what != mType) {
				return;
			}

			ArrayList<BaiduMp3MusicFile> content = (ArrayList<BaiduMp3MusicFile>) msg.obj;
			if (content != null && content.size() > 0) {
				mTingPlazaActivity.unShowDialogLoading();
				// Page 0 is only ever filled by setData. A more request always asks for
				// getPage()+1, so a result with mGetPage of 0 is just logged.
				if (mGetPage == 0) {
					com.ixderex.mp3.qianqian.android.utils.LogUtil.d(TAG,
							"+++handleMessage,mGetPage error:" + mGetPage);
				} else {
					// 追加下一页数据
					mDatas.addAll(content);
					mAdapter.notifyDataSetChanged();
					showMoreLoading(false);
					// Only after a successful append does the base page advance, so the next tap
					// asks for the page after this one.
					setPage(mGetPage);
					setPageNo(mGetPageNo);

					// Loaded items are page*50+pageNo. With a total of 120: after page 1 that is
					// 100, less than 120, so "more" stays. After page 2 it is 150, at least 120,
					// so the footer is removed.
					if (getTotalCount() <= getPage() * ONCE_PAGE_COUNT_A
							+ getPageNo()) {
						// 没有更多了，不显示footView
						unShowFooterView();
					} else {
						mMoreTextView.setText("更多");
					}
				}
			} else {
				mTingPlazaActivity.unShowDialogLoading();
				if (mGetPage == 0) {
					com.ixderex.mp3.qianqian.android.utils.LogUtil.d(TAG,
							"+++handleMessage,mGetPage error:" + mGetPage);
				} else {
					// On an empty or null result the page is not advanced, so tapping again asks
					// for the same page.
					mMoreTextView.setText("没有更多结果.");
					showMoreLoading(false);
				}
			}
		}
	};

	/**
	 * Works out whether the "more" footer should exist, from the total count and the pages loaded
	 * so far. Type 21 never shows it.
	 */
	public void updateFootview() {
		// 更新footview
		if (mType == 21) {
			unShowFooterView();
		} else {
			int page = getPage();
			com.ixderex.mp3.qianqian.android.utils.LogUtil.d(TAG,
					"++updateFootview,totalCount:" + getTotalCount()
							+ ",page:" + getPage() + ",pageNo:" + getPageNo());

			if (page == 0) {
				int totalCount = getTotalCount();
				// On the first page, a total below one page size means everything is already
				// shown. A total of 30 hides the footer; a total of 80 shows it with "更多".
				if (totalCount <= 0 || totalCount < ONCE_PAGE_COUNT_A) {
					// 不显示footView
					unShowFooterView();
				} else {
					// 显示footview
					showFooterView();
					mMoreTextView.setText("更多");
				}
			} else {
				// Same check as in the handler: the footer goes away once page*50+pageNo reaches
				// the total count.
				if (getTotalCount() <= getPage() * ONCE_PAGE_COUNT_A
						+ getPageNo()) {
					// 没有更多了，不显示footView
					unShowFooterView();
				} else {
					// 显示footview，底部有更多文字
					mMoreTextView.setText("更多");
				}
			}
		}
	}

	/** 显示footview **/
	private void showFooterView() {
		// add footview
		com.ixderex.mp3.qianqian.android.utils.LogUtil.d(TAG,
				"++updateFootview,showFooterView,foot count:"
						+ mListView.getFooterViewsCount());
		// The footer is added only when the list has no footer views at all; otherwise the view is
		// just made visible.
		if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFootViewForMore);
			mFootViewForMore.setVisibility(View.VISIBLE);
			com.ixderex.mp3.qianqian.android.utils.LogUtil.d(TAG,
					"++updateFootview,footview view count:"
							+ mListView.getFooterViewsCount());
		} else {
			mFootViewForMore.setVisibility(View.VISIBLE);
		}

		// The spinner is always hidden here; loading is shown by text alone.
		if (mMoreCircular != null) {
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.GONE);
		}
	}

	/** 隐藏footview **/
	private void unShowFooterView() {
		com.ixderex.mp3.qianqian.android.utils.LogUtil.d(TAG,
				"++updateFootview,unShowFooterView!!:");
		if (mMoreCircular != null) {
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.INVISIBLE);
		}

		// Removal is attempted whenever any footer exists. ListView.removeFooterView simply
		// returns false if this view is not one of them.
		if (mFootViewForMore != null && mListView.getFooterViewsCount() != 0) {
			mListView.removeFooterView(mFootViewForMore);
		}
	}

	/** 显示更多加载中 **/
	public void showMoreLoading(boolean bFlag) {
		// Both branches hide the spinner and only change the footer text. The text update sits
		// inside the null check on the spinner.
		if (bFlag) {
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any non-idle state, touch scroll or fling, closes the open row menu through the adapter.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			com.ixderex.mp3.qianqian.android.utils.LogUtil.d(TAG,
					"++onScrollStateChanged,not show menu:");
			// Before setData, mAdapter is null and the call throws. The catch keeps scrolling from
			// crashing.
			try {
				((OnlineSongItemAdapter) mAdapter).hideMenu();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private final ListView.OnItemClickListener mItemClickListener = new ListView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {

			// Without a network, nothing happens for song rows or footers beyond the toast.
			if (!NetworkHelpers.isNetworkAvailable(mContext)) {
				ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
				return;
			}

			if (mDatas == null || mDatas.size() == 0) {
				return;
			}

			int dataSize = mDatas.size();

			HashMap<String, String> params = new HashMap<String, String>();
			// The level's source item supplies the url and the tag for the next-page request.
			BaiduMp3MusicFile bmmf = getLevelData();

			// Positions from headers+data onward are footers. For example, with 0 headers and 50
			// songs, position 50 is the first footer, and a tap on either footer asks for the next
			// page.
			if (position >= mListView.getHeaderViewsCount() + dataSize) {
				com.ixderex.mp3.qianqian.android.utils.LogUtil.d(TAG,
						"+++onItemClick,more click...");
				mGetPage = getPage() + 1;
				mGetPageNo = getPageNo();
				params.put("url", bmmf.mOnlineUrl);
				params.put("page", Integer.toString(mGetPage));
				params.put("pageNo", Integer.toString(mGetPageNo));
				params.put("tag", bmmf.mPvTag);

				// The previous scanner is cancelled before it is replaced.
				if (mOnlineContentScanner != null) {
					mOnlineContentScanner.cancelTask();
				}

				// The scanner gets mType, and mCurrentHandler only accepts messages whose what
				// equals mType.
				mOnlineContentScanner = new OnlineDataScanner(mContext,
						mCurrentHandler, mType, params);
				mOnlineContentScanner.start();
				showMoreLoading(true);
			} else {
				String fromTitle = "";
				// The source title passed with playback is a fixed label for type 21, the level
				// item's track name for type 27, and empty otherwise.
				if (mType == 21) {
					fromTitle = "新歌速递";
				} else if (mType == 27) {
					BaiduMp3MusicFile bmmf_search = getLevelData();
					if (bmmf_search != null
							&& !StringUtils.isEmpty(bmmf_search.mTrackName)) {
						fromTitle = bmmf_search.mTrackName;
					}
				}

				// Subtracting the header count turns the list position into an index into mDatas.
				mTingPlazaActivity.playMusic(mDatas, position
						- mListView.getHeaderViewsCount(), fromTitle, mFrom);
			}
		}
	};

	/**
	 * Builds the long-press menu for a song row. The play/pause and favourite entries depend on
	 * the song's current state, and the names are saved for the share action.
	 */
	private final OnCreateContextMenuListener mContextMenuListener = new OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			com.ixderex.mp3.qianqian.android.utils.LogUtil.d(TAG,
					"+++onCreateContextMenu");
			AdapterView.AdapterContextMenuInfo mi;

			// Menu info of any other kind produces no menu.
			try {
				mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			} catch (ClassCastException e) {
				return;
			}

			int dataSize = mDatas.size();
			int footer_count = ((ListView) v).getFooterViewsCount();
			int position = mi.position;

			com.ixderex.mp3.qianqian.android.utils.LogUtil
					.d(TAG, "++++onCreateContextMenu ,size:" + dataSize
							+ ",footer:" + footer_count + ",pos:" + position);

			// Footer rows have no song behind them, so they get no menu.
			if (position >= ((ListView) v).getHeaderViewsCount() + dataSize) {
				return;
			}

			if (mListView == null) {
				return;
			}

			BaiduMp3MusicFile mm = mDatas.get(mi.position
					- (mListView.getHeaderViewsCount()));
			mSelectedId = mm.mIdInMusicInfo;
			boolean isPlaying = mTingPlazaActivity.isPlaying(mSelectedId);
			// The menu offers pause if the activity reports this song as playing, and play
			// otherwise.
			if (isPlaying) {
				menu.add(0, BaseOnlineActivity.PAUSE, 0, "暂停播放");
			} else {
				menu.add(0, BaseOnlineActivity.PLAY, 0, "播放");
			}

			boolean isFav = mTingPlazaActivity.isMyfav(mm);
			if (isFav) {
				menu.add(0, BaseOnlineActivity.DELMYFAV, 0, "取消收藏");
			} else {
				menu.add(0, BaseOnlineActivity.MYFAV, 0, "收藏");
			}

			menu.add(0, BaseOnlineActivity.DOWNLOAD, 0, "下载");
			menu.add(0, BaseOnlineActivity.SHARE, 0, "分享");

			menu.add(0, BaseOnlineActivity.CANCEL, 0, "取消");

			// The share action reads these saved names rather than the names of the row it is
			// handed.
			mCurrentAlbumName = mm.mAlbumName;
			mCurrentArtistName = mm.mArtistName;
			mCurrentTrackName = mm.mTrackName;

			menu.setHeaderTitle(mCurrentTrackName + " " + mCurrentArtistName);
		}
	};

	@Override
	public void onContextItemSelected(MenuItem item) {
		if (mListView == null) {
			return;
		}

		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = mi.position - mListView.getHeaderViewsCount();

		int id = item.getItemId();
		BaiduMp3MusicFile mm = mDatas.get(position);
		switch (id) {
		case BaseOnlineActivity.PLAY:
			String fromTitle = "";
			if (mType == 21) {
				fromTitle = "新歌速递";
			} else if (mType == 27) {
				BaiduMp3MusicFile bmmf_search = getLevelData();
				if (bmmf_search != null && !StringUtils.isEmpty(bmmf_search.mTrackName)) {
					fromTitle = bmmf_search.mTrackName;
				}
			}
			
			// playMusic is given the mDatas list, a position-derived index and the source title
			// chosen just above.
			mTingPlazaActivity.playMusic(mDatas, position
					- mListView.getHeaderViewsCount(), fromTitle, mFrom);
			break;
		case BaseOnlineActivity.PAUSE:
			mTingPlazaActivity.pauseMusic(mm.mIdInMusicInfo);
			break;
		case BaseOnlineActivity.DOWNLOAD:
			com.ixderex.mp3.qianqian.android.utils.LogUtil.d(TAG,
					"+++DOWNLOAD,id:" + mSelectedId);
			// The song is tagged with this list's source before the activity stores it, and the
			// same is done for both favourite actions.
			mm.mFrom = mFrom;
			mTingPlazaActivity.insertToDownloadList(mm);
			break;
		case BaseOnlineActivity.SHARE: {
			com.ixderex.mp3.qianqian.android.utils.LogUtil.d(TAG, "+++share,id:"
					+ mSelectedId);

			ShareWebsiteDialog showdialog = new ShareWebsiteDialog();

			if (mm.mAlbumImage != null) {
				Log.e("songlistview", "mAlbumImage is " + mm.mAlbumImage);
			} else {
				Log.e("songlistview", "albumIamge is null");
			}
			// Share uses the track and artist names saved when the menu was built, plus this row's
			// id and album image.
			showdialog.setDate(mCurrentTrackName, mCurrentArtistName, true,
					true, mm.mId_1, mm.mAlbumImage);
			Dialog alert = showdialog.getAlertDialogInstance(mContext);
			alert.show();
		}
			break;
		case BaseOnlineActivity.MYFAV:
			mm.mFrom = mFrom;
			mTingPlazaActivity.addMyfavSong(mm);
			break;
		case BaseOnlineActivity.DELMYFAV:
			mm.mFrom = mFrom;
			mTingPlazaActivity.delMyfavSong(mm);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the title from mType, then shows either the empty state or the list. A non-null list
	 * restarts paging at page 0 with a page size of 50.
	 */
	public void setData(ArrayList<BaiduMp3MusicFile> data) {
		if (mType == 21) {
			mTitleView.setText("新歌速递");
		} else if (mType == 27) {
			BaiduMp3MusicFile bmmf_search = getLevelData();
			if (bmmf_search != null
					&& !StringUtils.isEmpty(bmmf_search.mTrackName)) {
				mTitleView.setText(bmmf_search.mTrackName);
			}
		}

		// A null list shows "没有歌曲" and hides the ListView. An empty, non-null list still gets an
		// adapter.
		if (data == null) {
			mNoItems.setText("没有歌曲");
			mNoItems.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			setPage(0);
			setPageNo(ONCE_PAGE_COUNT_A);

			mDatas = data;

			int listStyle = 0;
			// The count footer is added before setAdapter is called, and its text uses the size of
			// the list passed in.
			mListView.addFooterView(mFootView);
			mBottomBar.setText(mRes.getString(R.string.songs_count, data.size()));

			// The layout follows the night mode setting, and type 27 switches to the ranked row
			// layout that has position and rank views.
			int id = -1;
			if (isInNightMode()) {
				id = R.layout.night_mode_list_item_no_left_number;
				if (mType == 27) {
					id = R.layout.night_mode_tingplaza_list_item_top;
				}
			} else {
				id = R.layout.list_item_no_left_number;
				if (mType == 27) {
					id = R.layout.tingplaza_list_item_top;
				}
			}
			
			// listStyle 0 goes to ArrayAdapter as the text view id. getView is overridden, so
			// ArrayAdapter never uses it to bind rows.
			mAdapter = new OnlineSongItemAdapter(mContext, id, listStyle, data);
			
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * Binds song rows: title, artist, playing highlight, optional rank badge and an inline menu
	 * with favourite, download and share.
	 */
	private class OnlineSongItemAdapter extends ArrayAdapter<BaiduMp3MusicFile> {
		int mNowPlayingPos = -1;
		private Context mContext;
		LayoutInflater inflater;
		int mLayoutID;
		private List<BaiduMp3MusicFile> baiduMp3MusicFiles;

		/**
		 * Track or artist names equal to this placeholder are shown as the unknown text, the same
		 * as empty names.
		 */
		public static final String UNKNOWN_STRING = "<unknown>";

		public OnlineSongItemAdapter(Context context,
				int layout, int listStyle, List<BaiduMp3MusicFile> objects) {
			super(context, layout, listStyle, objects);

			mContext = context;
			mLayoutID = layout;
			baiduMp3MusicFiles = objects;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Clears the open id and rebinds every row; getView then leaves each menu closed.
		 */
		public void hideMenu() {
			mShowMenuId = -1;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			BaiduMp3MusicFile mm = baiduMp3MusicFiles.get(position);
			final long id = mm.mIdInMusicInfo;
			TingPlazaActivity.ViewHolder holder;
			final BaiduMp3MusicFile item = mm;
			// A new row view is inflated and its children are cached in a holder; recycled views
			// reuse that holder. Position and rank views are looked up only for type 27, and only
			// type 27 touches them.
			if (view == null) {
				view = inflater.inflate(mLayoutID, null);
				holder = new TingPlazaActivity.ViewHolder();
				holder.mIndicator = (ImageView) view
						.findViewById(R.id.tp_list_item_2_state);

				if (mType == 27) {
					holder.mPos = (TextView) view
							.findViewById(R.id.tp_list_item_2_pos);
				}

				holder.mLine1Text = (TextView) view
						.findViewById(R.id.tp_list_item_2_title);

				if (mType == 27) {
					holder.mRank = (ImageView) view
							.findViewById(R.id.tp_list_item_rank);
				}

				holder.mArrowContainer = (RelativeLayout) view
						.findViewById(R.id.local_list_item_arrow_container);
				holder.mMenuLayout = (LinearLayout) view
						.findViewById(R.id.local_list_click_menu);
				holder.itemContainer = (RelativeLayout) view
						.findViewById(R.id.local_list_item_name_container);
				holder.hint = (ImageView) view
						.findViewById(R.id.local_list_item_5_arrow);
				// 点击菜单
				holder.mMenuFav = view.findViewById(R.id.menu_txt_fav);
				holder.mMenuDownload = view.findViewById(R.id.menu_txt_download);
				holder.mMenuShare = view.findViewById(R.id.menu_txt_share);
				holder.mImgLine = (ImageView) view
						.findViewById(R.id.hot_list_item_line);
				holder.mLine2Text = (TextView) view
						.findViewById(R.id.tp_list_item_2_tips);
				view.setTag(holder);
			} else {
				holder = (TingPlazaActivity.ViewHolder) view.getTag();
			}

			final TingPlazaActivity.ViewHolder holder1 = holder;

			// Listeners are attached again on every bind because a recycled view may now show a
			// different song; each closure captures this row's item and holder.
			holder1.mMenuFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.mFrom = mFrom;
					 // Toggles the favourite according to the activity's current state, then
					 // closes the menu.
					 boolean isFav = mTingPlazaActivity.isMyfav(item);
					 if(isFav){
						 mTingPlazaActivity.delMyfavSong(item);
					 }else{
						 mTingPlazaActivity.addMyfavSong(item);
					 }

					if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
						holder1.mMenuLayout.setVisibility(View.GONE);
						holder1.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = -1;
						holder1.hint
								.setImageResource(R.drawable.ic_online_list_hint);
					}
				}
			});

			holder1.mMenuDownload
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							item.mFrom = mFrom;
							mTingPlazaActivity.startDownloadItem(item, false);
							if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
								holder1.mMenuLayout.setVisibility(View.GONE);
								holder1.mImgLine.setVisibility(View.VISIBLE);
								mShowMenuId = -1;
								holder1.hint
										.setImageResource(R.drawable.ic_playlist_hint);
							}
						}
					});

			holder1.mMenuShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
						holder1.mMenuLayout.setVisibility(View.GONE);
						holder1.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = -1;
						holder1.hint
								.setImageResource(R.drawable.ic_playlist_hint);
					}

					ShareWebsiteDialog showdialog = new ShareWebsiteDialog();

					if (item.mAlbumImage != null) {
						Log.e("songlistview",
								"mAlbumImage is " + item.mAlbumImage);
					} else {
						Log.e("songlistview", "albumIamge is null");
					}
					showdialog.setDate(item.mTrackName, item.mArtistName, true,
							true, item.mId_1, item.mAlbumImage);
					Dialog alert = showdialog.getAlertDialogInstance(mContext);
					alert.show();

				}
			});

			// The click listener gets the adapter position and the long-click listener gets the
			// song id, both together with this row's holder.
			holder.itemContainer
					.setOnClickListener(new SongItemClickListener(position,
							holder));
			holder.itemContainer
					.setOnLongClickListener(new SongItemLongClickListener(id,
							holder));
			// Each bind resets the row to its closed look. The branch below opens the menu again
			// only when this row's id equals mShowMenuId.
			holder.hint.setImageResource(R.drawable.ic_playlist_hint);
			holder.mMenuLayout.setVisibility(View.GONE);
			holder.mImgLine.setVisibility(View.VISIBLE);

			holder.mArrowContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					// Opening sets mShowMenuId and rebinds every row, so any other open menu
					// closes and this one opens with the right favourite label. Closing is done
					// directly on the holder.
					if (holder1.mMenuLayout.getVisibility() == View.GONE) {
						holder1.mImgLine.setVisibility(View.GONE);
						mShowMenuId = id;
						notifyDataSetChanged();

					} else {
						holder1.mMenuLayout.setVisibility(View.GONE);
						holder1.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = -1;
						holder1.hint
								.setImageResource(R.drawable.ic_playlist_hint);
					}

				}
			});

			if (mShowMenuId != id && holder.mMenuLayout.getVisibility() == View.VISIBLE) {
				holder.mMenuLayout.setVisibility(View.GONE);
				holder.mImgLine.setVisibility(View.VISIBLE);
				holder.hint.setImageResource(R.drawable.ic_playlist_hint);

			} else if (mShowMenuId == id && holder.mMenuLayout.getVisibility() == View.GONE) {
				holder.mMenuLayout.setVisibility(View.VISIBLE);
				holder.mImgLine.setVisibility(View.GONE);

				ImageView favImage = (ImageView) (holder.mMenuLayout
						.findViewById(R.id.local_list_play_menuicon));
				TextView favText = (TextView) view
						.findViewById(R.id.menu_txt_fav);

				// The favourite button's label and icon match the song's current favourite state
				// whenever the menu opens.
				boolean isFav = mTingPlazaActivity.isMyfav(item);
				if (isFav) {
					favText.setText("取消收藏");
					Drawable remove = mRes
							.getDrawable(R.drawable.ic_dropdown_remove_fav);
					if (remove != null) {
						// setCompoundDrawables draws a drawable at its own bounds, so bounds are
						// set to the drawable's minimum size first.
						remove.setBounds(
								0,
								0,
								remove.getMinimumWidth(),
								remove.getMinimumHeight());
					}
					favText.setCompoundDrawables(null, remove, null, null);
				} else {
					favText.setText("收藏");
					Drawable fav = mRes.getDrawable(R.drawable.ic_dropdown_fav);
					if (fav != null) {
						fav.setBounds(0, 0, fav.getMinimumWidth(),
								fav.getMinimumHeight());
					}
					favText.setCompoundDrawables(null, fav, null, null);
				}

				mShowMenuId = id;
				holder.hint.setImageResource(R.drawable.ic_playlist_hint_up);
			}

			if (mType == 27) {
				holder.mPos.setText(String.valueOf(position + 1));
				holder.mPos.setVisibility(View.VISIBLE);

				// A new-song flag of "1" shows the new badge. Otherwise the rank's sign picks the
				// badge: positive up, negative down, zero flat. A null rank counts as -1 and shows
				// down, and a non-numeric rank makes Integer.valueOf throw NumberFormatException.
				String is_new = mm.mSongIsNew;
				if ("1".equals(is_new)) {
					holder.mRank.setImageResource(R.drawable.top_new);
				} else {
					int rank = -1;
					if (mm.mSongRank != null) {
						rank = Integer.valueOf(mm.mSongRank);
					}

					if (rank > 0) {
						holder.mRank.setImageResource(R.drawable.top_up);
					} else if (rank < 0) {
						holder.mRank.setImageResource(R.drawable.top_down);
					} else {
						holder.mRank.setImageResource(R.drawable.top_flat);
					}
				}

				// The first three positions get their own colours and 18-size text, and every
				// other row gets grey 16-size text. For example, position 0 is labelled "1" and
				// takes the first colour.
				switch (position + 1) {
				case 1:
					holder.mPos.setTextColor(Color.rgb(0xe5, 0x00, 0x00));
					holder.mPos.setTextSize(18.0f);
					break;
				case 2:
					holder.mPos.setTextColor(Color.rgb(0xff, 0x66, 0x00));
					holder.mPos.setTextSize(18.0f);
					break;
				case 3:
					holder.mPos.setTextColor(Color.rgb(0xff, 0xa8, 0x00));
					holder.mPos.setTextSize(18.0f);
					break;
				default:
					holder.mPos.setTextColor(Color.rgb(0xa7, 0xa7, 0xa7));
					holder.mPos.setTextSize(16.0f);
					break;
				}
			}

			// Empty or placeholder names fall back to fixed unknown-song and unknown-artist text.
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

			// 对id高亮
			long playId = 0;
			boolean isPlaying = false;
			boolean isPaused = false;
			// Without an activity, playId stays 0 and both flags stay false, so no row is
			// highlighted.
			if (mTingPlazaActivity != null) {
				playId = mTingPlazaActivity.getPlayingId();
				isPlaying = mTingPlazaActivity.isPlaying();
				isPaused = mTingPlazaActivity.isPaused(playId);
			}

			// A row is highlighted if its id is the playing id and the player is playing, or if
			// that id is paused. Ids of 0 or below are never highlighted.
			if (id > 0 && isPlaying && playId == id) {
				holder.mIndicator.setVisibility(View.VISIBLE);
				ColorStateList csl = mContext.getResources().getColorStateList(
						R.color.music_play_status_text);
				holder.mLine1Text.setTextColor(csl);
				holder.mLine2Text.setTextColor(csl);
			} else if (playId > 0 && isPaused && playId == id) {
				holder.mIndicator.setVisibility(View.VISIBLE);

				ColorStateList csl = mContext.getResources().getColorStateList(
						R.color.music_play_status_text);
				holder.mLine1Text.setTextColor(csl);
				holder.mLine2Text.setTextColor(csl);
			} else {
				// Rows that are not playing return to the normal title and tip colours for the
				// current mode, since a recycled view may still carry the highlight.
				holder.mIndicator.setVisibility(View.INVISIBLE);
				
				int listTitleColor = isInNightMode() ? 
						R.color.night_mode_textcolor_grid_item : R.color.list_item_title_color;
				int listTipColor = isInNightMode() ? 
						R.color.night_mode_textcolor_grid_item_2 : R.color.list_item_tip_color;
				ColorStateList listTitle = mContext.getResources().getColorStateList(listTitleColor);
				ColorStateList listTip = mContext.getResources().getColorStateList(listTipColor);
				holder.mLine1Text.setTextColor(listTitle);
				holder.mLine2Text.setTextColor(listTip);
			}

			return view;
		}
	}

	/**
	 * Plays the tapped row. Its id field holds the adapter position given by getView, and the
	 * header count is subtracted from it before playback.
	 */
	class SongItemClickListener implements View.OnClickListener {

		private int id;
		Object vh;

		SongItemClickListener(int id, Object vh) {
			this.id = id;
			this.vh = vh;
		}

		@Override
		public void onClick(View view) {

			if (vh instanceof TingPlazaActivity.ViewHolder) {
				TingPlazaActivity.ViewHolder vhodler = (TingPlazaActivity.ViewHolder) vh;
				// A click that arrives right after a long press is skipped, and the flag is
				// cleared either way so the next tap plays.
				if (!isLongClick) {
					String fromTitle = "";
					if (mType == 21) {
						fromTitle = "新歌速递";
					} else if (mType == 27) {
						BaiduMp3MusicFile bmmf_search = getLevelData();
						if (bmmf_search != null
								&& !StringUtils
										.isEmpty(bmmf_search.mTrackName)) {
							fromTitle = bmmf_search.mTrackName;
						}
					}

					mTingPlazaActivity.playMusic(mDatas, id
							- mListView.getHeaderViewsCount(), fromTitle, mFrom);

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
	 * Opens or closes a row's inline menu on long press and sets isLongClick, so the click that
	 * follows does not start playback.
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
				// If the menu is closed, setting mShowMenuId and notifying the adapter makes
				// getView open it on the next layout pass.
				if (vhodler.mMenuLayout.getVisibility() == View.GONE) {
					vhodler.mImgLine.setVisibility(View.VISIBLE);
					mShowMenuId = id;
					mAdapter.notifyDataSetChanged();

				}
				
				// The rebind has not happened yet at this point, so this only closes a menu that
				// was already open before the press.
				if (vhodler.mMenuLayout.getVisibility() == View.VISIBLE) {
					vhodler.mMenuLayout.setVisibility(View.GONE);
					vhodler.mImgLine.setVisibility(View.VISIBLE);
					mShowMenuId = -1;
					vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
				}
			}

			// Returning false leaves the long press unconsumed, so the release still delivers a
			// click; isLongClick makes that click a no-op.
			return false;
		}
	}

	/**
	 * The row layout is fixed when the adapter is created, so changing mode builds a new adapter
	 * over the same mDatas. An empty or null list keeps the old adapter and only the colours
	 * change.
	 */
	@Override
	public void switchNightMode(boolean nightMode) {
		super.switchNightMode(nightMode);
		if(nightMode){
			if (mListView != null) {
				if (mDatas != null && mDatas.size() > 0) {
					int layoutId = R.layout.night_mode_list_item_no_left_number;
					if (mType == 27) {
						layoutId = R.layout.night_mode_tingplaza_list_item_top;
					}
					mAdapter = new OnlineSongItemAdapter(mContext, layoutId, 0, mDatas);
					mListView.setAdapter(mAdapter);
				}
				
				int color = getResources().getColor(R.color.night_mode_color_window_bg);
				mListView.setBackgroundColor(color);
			}
			
			int textColor = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
			if(mNoItems != null){
				mNoItems.setTextColor(textColor);
				int bgColor = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
				mNoItems.setBackgroundColor(bgColor);
			}
			
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
			mTitleView.setTextColor(textColor);
			
			if (mMoreTextView != null) {
				mMoreTextView.setTextColor(textColor);
				mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
			}
			
		}else{
			if (mListView != null) {
				if (mDatas != null && mDatas.size() > 0) {
					int layoutId = R.layout.list_item_no_left_number;
					if (mType == 27) {
						layoutId = R.layout.tingplaza_list_item_top;
					}
					mAdapter = new OnlineSongItemAdapter(mContext, layoutId, 0, mDatas);
					mListView.setAdapter(mAdapter);
				}
				
				int color = getResources().getColor(R.color.color_window_bg);
				mListView.setBackgroundColor(color);
			}
			
			int textColor = mContext.getResources().getColor(R.color.textcolor_grid_item);
			if(mNoItems != null){
				mNoItems.setTextColor(textColor);
				int bgColor = mContext.getResources().getColor(R.color.color_window_bg);
				mNoItems.setBackgroundColor(bgColor);
			}
			
			mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
			// In day mode the title text goes back to white, while the empty-list and footer text
			// use the day text colour.
			mTitleView.setTextColor(Color.WHITE);
			
			if (mMoreTextView != null) {
				mMoreTextView.setTextColor(textColor);
				mMoreTextView.setBackgroundResource(R.drawable.more_footer_img);
			}
		}
		
	}
}
