/*
 * Shows online music search results as a list with a header count line, paged "more" loading and
 * per-row inline menus, plus a dropdown for search history or voice recognition alternatives.
 * onSearch starts an OnlineDataScanner request of data type 33. mCurrentHandler receives the reply
 * and either builds the list through setData or appends a later page to mDatas. It also switches
 * the footer between a "more" button and a song-count bar. Song rows can be played, queued for
 * download, favourited and shared through mCallback and mSearchActivity. Both must be set before
 * rows render. Album or artist rows, marked by a negative mId_2, open album or singer pages
 * instead.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.AsyncImageLoader;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ShareWebsiteDialog;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.AutoSearchBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as its own click and scroll listener. Its scroll handling closes any open inline row
 * menu, and onTouch consumes nothing.
 */
public class SearchResultView extends BaseLevelView implements View.OnTouchListener,
		View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Rows requested per page. The paging checks in the handler and in updateFootview repeat this
	 * value as the literal 30.
	 */
	private static final int ONCE_PAGE_COUNT_S = 30;
	/**
	 * Cap on results. A "more" request asks for a full page of 30 only while 500 minus the current
	 * row count exceeds 30, that is, while fewer than 470 rows are loaded.
	 */
	private static final int MAX_COUNT_S = 500;

	BaseAdapter mAdapter;
	/**
	 * Result rows backing the adapter. List positions are offset from indexes here by the header
	 * count. setData replaces the list and the handler appends later pages to it.
	 */
	ArrayList<BaiduMp3MusicFile> mDatas;
	LayoutInflater mInflater;
	ListView mListView;
	ImageButton mBackButton;
	ImageButton mRightButton;
	TextView mTitleView;
	TextView mSearchSuggetion;
	protected LinearLayout mLayoutSearchHint;
	protected ListView mSearchHintList;
	TextView mSearchFooterText;
	Button mSearchFooterButton;
	LinearLayout mSearchFooter;
	View mSearchInfoView;
	private TextView mSuggestText;
	private TextView mSearchText;
	private ImageButton mSearchVoiceBtn;
	private View mTitleBar;
	boolean mIsSearchListVisible;

	int mWidth = 320;
	ViewGroup mNoItemsGroup;
	TextView mNoItems;
	TextView mNoRsWordItems;
	ImageView mSearhcImage;
	Resources mRes;

	/**
	 * Voice recognition alternatives. setVoiceSearchSuggetionVisible shows the first one as the
	 * suggestion text, and showVoiceSuggetionList lists them all in the hint dropdown.
	 */
	ArrayList<String> mVoiceResultArray = new ArrayList<String>();

	/**
	 * Handles taps that reach the ListView itself: the footer row requests the next page, and
	 * result rows open an album, open a singer or play a song.
	 */
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView parent, View v, int position,
				long id) {

			// Every branch below needs the online service, so without a network only a toast is
			// shown.
			if (!NetworkHelpers.isNetworkAvailable(mContext)) {

				ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
				return;
			}

			// Without rows there is no page state to continue from and no item to open.
			if (mDatas == null || mDatas.size() == 0) {
				return;
			}

			int size = mDatas.size();
			int footer = mListView.getFooterViewsCount();

			HashMap<String, String> extra = new HashMap<String, String>();
			// Positions at or past header count plus row count belong to the footer. For example,
			// with one header and 30 rows, position 31 is the "more" row.
			if (position >= mListView.getHeaderViewsCount() + size) {

				mLogger.d("++++more click,size:" + size + ",footer:" + footer
						+ ",pos:" + position);
				// The next page number is stored page plus one, and the size is the stored page
				// size. For example, 30 rows give a difference of 470, which is above 30, so page
				// 1 is requested with size 30. With 480 rows the difference is 20 and the previous
				// size is kept.
				mGetPageNo = getPageNo();
				mGetPage = getPage() + 1;

				int diffCount = MAX_COUNT_S - size;
				if (diffCount > ONCE_PAGE_COUNT_S) {
					mGetPageNo = ONCE_PAGE_COUNT_S;
				}

				// Follow-up queries read the level data's track name, which the handler sets to
				// mQuery when the first page arrives. With no level data or an empty name, nothing
				// is requested.
				BaiduMp3MusicFile bmmf = getLevelData();
				if (bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)) {
					mMoreTextView.setText("加载中,请稍候...");
					int dataType = 33;
					extra.put("query", bmmf.mTrackName);
					extra.put("page", Integer.toString(mGetPage));
					extra.put("pageNo", Integer.toString(mGetPageNo));
					// Cancels any unfinished request before starting a new one, so the handler
					// only receives replies for the latest query page.
					if (mOnlineContentScanner != null) {
						mOnlineContentScanner.cancelTask();
					}
					mOnlineContentScanner = new OnlineDataScanner(mContext,
							mCurrentHandler, dataType, extra);
					mOnlineContentScanner.start();
					showMoreLoading(true);
				}

			} else {
				mLogger.d("result click.");
				mLogController.pvListClicked("s1");
				// The first result row after the header gets an extra log event on top of the
				// general click event.
				if (position == mListView.getHeaderViewsCount()) {
					mLogController.pvListClicked("s2");
					mLogger.d("first result click.");
				}
				if (position - mListView.getHeaderViewsCount() >= 0) {

					BaiduMp3MusicFile bmmf = mDatas.get(position
							- mListView.getHeaderViewsCount());
					// A negative mId_2 marks an album or artist entry. A positive mAlbumId routes
					// it to the album page, anything else to the singer page.
					if (bmmf.mId_2 < 0) {
						mLogController.pvListClicked("s3");
						mLogger.d("un song result click.");

						if (bmmf.mAlbumId > 0) {
							mLogger.d("+++onListItemClick,search to album !!");
							// to album
							if (mCallback != null) {
								bmmf.mFrom = "搜索";
								mCallback.onAlbumsItem(bmmf);
							}
						} else {
							mLogger.d("+++onListItemClick,search to artist !!");
							// to artist
							if (mCallback != null) {
								bmmf.mFrom = "搜索";
								mCallback.onHotSingerItem(bmmf);
							}
						}
					} else {
						mLogger.d("+++onListItemClick,play search music !!");
						// The playing title is the search text held in the level data, or an empty
						// string when none is set.
						String title = "";
						BaiduMp3MusicFile levelData = getLevelData();
						if (levelData != null
								&& !StringUtils.isEmpty(levelData.mTrackName)) {
							title = levelData.mTrackName;
						}
						if (mCallback != null) {
							mCallback.playSearch(bmmf, title);
						}
						if (mListView != null) {
							// Redraws rows so the play indicator and active text colour move to
							// the tapped song.
							mListView.invalidateViews();
						}
					}
				}
			}
		}

	};

	/**
	 * Set when the context menu is built for a song row and read only for logging when an item is
	 * chosen.
	 */
	private long mSelectedId;
	private int mSelectedPosition;
	/**
	 * Captured when the context menu is built. The menu header uses them, and the share action
	 * reads the track and artist from here.
	 */
	private String mCurrentAlbumName;
	private String mCurrentArtistName;
	private String mCurrentTrackName;
	/**
	 * Builds a long-press menu only for song rows (mId_2 not negative) that lie before the footer.
	 * Album and artist rows get an empty menu.
	 */
	private final View.OnCreateContextMenuListener mContextMenuListener = new View.OnCreateContextMenuListener() {
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			mLogger.v("+++onCreateContextMenu");
			AdapterView.AdapterContextMenuInfo mi = null;
			// A menu info that is not adapter info leaves the menu empty.
			try {
				mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			} catch (ClassCastException ex) {
				return;
			}

			int size = mDatas.size();
			int footer = ((ListView) v).getFooterViewsCount();
			int pos = mi.position;

			mLogger.d("++++onCreateContextMenu ,size:" + size + ",footer:"
					+ footer + ",pos:" + pos);
			// Footer positions are excluded so mDatas is never indexed past its end here.
			if (pos < ((ListView) v).getHeaderViewsCount() + size
					&& mListView != null) {

				int position = mi.position - mListView.getHeaderViewsCount();
				BaiduMp3MusicFile baiduMp3MusicFile = mDatas.get(position);
				if (baiduMp3MusicFile.mId_2 >= 0) {
					mSelectedId = baiduMp3MusicFile.mIdInMusicInfo;
					// Offers pause when the callback reports this song playing, otherwise play.
					if ((mCallback != null) && mCallback.isPlaying(mSelectedId)) {

						menu.add(0, BaseOnlineActivity.PAUSE, 0, "暂停播放");
					} else {

						menu.add(0, BaseOnlineActivity.PLAY, 0, "播放");
					}

					// The favourite entry toggles between remove and add according to the
					// callback's current state.
					if ((mCallback != null)
							&& mCallback.isMyfav(baiduMp3MusicFile)) {
						menu.add(0, BaseOnlineActivity.DELMYFAV, 0, "取消收藏");
					} else {
						menu.add(0, BaseOnlineActivity.MYFAV, 0, "收藏");
					}

					menu.add(0, BaseOnlineActivity.DOWNLOAD, 0, "下载");

					menu.add(0, BaseOnlineActivity.SHARE, 0, "分享");

					menu.add(0, BaseOnlineActivity.CANCEL, 0, "取消");

					mCurrentAlbumName = baiduMp3MusicFile.mAlbumName;
					mCurrentArtistName = baiduMp3MusicFile.mArtistName;
					mCurrentTrackName = baiduMp3MusicFile.mTrackName;
					menu.setHeaderTitle(mCurrentTrackName + " "
							+ mCurrentArtistName);
				}
			}

		}
	};
	private ArrayList<String> mHistorys = new ArrayList<String>();
	/**
	 * Receives OnlineDataScanner replies on the UI thread. Message obj holds the result rows, arg1
	 * the total count and the data bundle an optional "rsword". Only what == 33 is handled.
	 */
	private Handler mCurrentHandler = new Handler() {
		public void handleMessage(Message message) {
			mLogger.d("++handleMessage,msg:" + message.what);
			if (message.what == 33) {
				ArrayList<BaiduMp3MusicFile> content = (ArrayList<BaiduMp3MusicFile>) message.obj;

				Bundle data = message.getData();
				String rsword = null;
				if (data != null) {
					// The rsword is kept only when the bundle carries one, so an earlier value
					// survives a reply without it.
					rsword = data.getString("rsword");
				}
				if (rsword != null) {
					mRsWord = rsword;
				}

				if (mCallback != null) {
					// The loading dialog opened by onSearch is dismissed for every reply, empty or
					// not.
					mCallback.unShowDialogLoading();
				}
				if (content != null && content.size() > 0) {

					// Page 0 is a new search. The list, header and footer are rebuilt from this
					// reply instead of being appended to.
					if (mGetPage == 0) {
						int size = content.size();
						mGetTotalCount = message.arg1;
						ArrayList<BaiduMp3MusicFile> datas = new ArrayList<BaiduMp3MusicFile>();
						// The rows are copied into a new list because setData keeps the list it is
						// given as mDatas, and later pages append to it.
						datas.addAll(content);
						setTotalCount(mGetTotalCount);
						setPage(mGetPage);
						setPageNo(mGetPageNo);
						BaiduMp3MusicFile bmmf = getLevelData();
						if (bmmf != null) {
							// Storing the query as the level data's track name lets later "more"
							// requests repeat the same query.
							bmmf.mTrackName = mQuery;
						}
						setLevelData(bmmf);
						// setData resets the stored page to 0 and the page size to 30, builds the
						// header and adapter and runs updateFootview before the footer choice
						// below.
						setData(datas);
						mLogger.d("++++handleMessage,total count:"
								+ mGetTotalCount);
						if (mGetTotalCount > 500) {
							// The 500 cap is applied to mGetTotalCount after setTotalCount has
							// stored the reported count, so here it only affects the footer
							// decision.
							mGetTotalCount = 500;
						}
						// Fewer than 30 results fit on the first page, so the count bar replaces
						// the "more" row. For example, a total of 12 hides "more" and a total of
						// 45 shows it.
						if (mGetTotalCount <= 0 || mGetTotalCount < 30) {
							unShowFooterView();
						} else {
							showFooterView();
							mMoreTextView.setText("更多");
						}
					} else {
						int size = content.size();
						// Later pages are appended to the same list the adapter holds, so
						// notifyDataSetChanged is enough to show them.
						mDatas.addAll(content);
						mAdapter.notifyDataSetChanged();
						showMoreLoading(false);
						setPage(mGetPage);
						setPageNo(mGetPageNo);
						int size0 = mDatas.size();

						// The list ends once the total is within page times 30 plus the page size.
						// For example, with a total of 75, page 1 and size 30 give 60, so "more"
						// stays. Page 2 gives 90, so the count bar is shown.
						if (getTotalCount() <= getPage() * 30 + getPageNo()) {
							unShowFooterView();
						} else {
							mMoreTextView.setText("更多");
						}

					}
				} else {
					if (mGetPage == 0) {
						BaiduMp3MusicFile bmmf = getLevelData();
						if (bmmf != null) {
							bmmf.mTrackName = mQuery;
						}
						// An empty first page goes through setData(null), which shows one of the
						// two empty views, hides the list and zeroes the page state.
						setData(null);
						mNoItems.setText("很抱歉，没有找到您想要的");
					} else {
						// An empty later page leaves the rows as they are and only changes the
						// footer text.
						mMoreTextView.setText("没有更多结果.");
						showMoreLoading(false);
					}
				}
			}

		}
	};

	TextView mRsWordText;
	/**
	 * Related search word from the server. Tapping mRsWordText searches for it, and its emptiness
	 * picks which empty view setData shows.
	 */
	String mRsWord;
	SearchHistoryAdapter mSearchAdater;
	private View mFootView;
	View mBomContainer;
	private TextView mBottomBar;
	private ProgressBar mMoreCircular;
	private TextView mMoreTextView;
	private View mMoreContainer;
	AutoSearchBar.SearchHintAdapter mSearchHintAdater;
	/**
	 * The latest search request. It is replaced on every query or page request after the previous
	 * one is cancelled.
	 */
	private OnlineDataScanner mOnlineContentScanner;
	/**
	 * Requested page number and size. They become the stored page state through setPage and
	 * setPageNo only when the reply arrives.
	 */
	int mGetPage = 0;
	int mGetPageNo = 0;
	int mGetTotalCount = 0;
	/**
	 * Last query text. Used to highlight matches in rows and written back into the level data.
	 */
	String mQuery = "";
	SearchActivity mSearchActivity;
	boolean mIsVoiceSearch = false;
	/**
	 * Set by a long press on a row so that the click the platform delivers on release is swallowed
	 * once.
	 */
	public boolean isLongClick = false;
	/**
	 * Row id whose inline menu is open, or -1 for none. getView opens the menu only on the row
	 * with this id.
	 */
	public long mShowMenuId = -1;
	LogController mLogController;
	SearchCallback mCallback;
	SearchListener mListener;
	Context mContext;
	MyLogger mLogger = MyLogger.getLogger("SearchResultView");
	private View mSearchBarContainer;

	public SearchResultView(Context context) {
		this(context, null/* no attributes */);
	}

	/**
	 * Inflates the layout, wires the search bar, list, footer and hint list, then applies night
	 * colours if that mode is stored in preferences.
	 */
	public SearchResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mRes = mContext.getResources();
		PreferencesController pc = PreferencesController.getPreferences(mContext);
		// Night mode is read before any view is styled because the night branch at the end of the
		// constructor and the adapter layout choice depend on it.
		setIsInNightMode(pc.getNightMode());
		
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.layout_search_result_view, this, true);
		mSearhcImage = (ImageView) findViewById(R.id.search_bar_img);
		mSearchBarContainer = findViewById(R.id.search_bar_container);
		mNoItems = (TextView) findViewById(R.id.ting_plaza_search_empty);
		mNoRsWordItems = (TextView) findViewById(R.id.search_norsword_empty);
		mRsWordText = (TextView) findViewById(R.id.search_rsword);
		mRsWordText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Tapping the related word runs a plain text search for it, with no voice
				// alternatives.
				onSearch(mRsWord, false, null);
			}

		});
		mNoItemsGroup = (ViewGroup) findViewById(R.id.ting_search_resulst_container);
		mSuggestText = (TextView) findViewById(R.id.ting_plaza_search_rsword);
		mListView = (ListView) findViewById(R.id.ting_plaza_search_list);
		mListView.requestFocus();
		// A zero cache colour hint keeps the list background from being painted over while
		// scrolling.
		mListView.setCacheColorHint(0);
		mListView.setTextFilterEnabled(false);

		mListView.setFooterDividersEnabled(false);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnScrollListener(this);
		mTitleBar = findViewById(R.id.title_bar);
		mTitleView = (TextView) findViewById(R.id.title_bar_title);
		setupTitle();

		mSearchSuggetion = (TextView) findViewById(R.id.search_suggestion);
		mSearchSuggetion.setOnClickListener(this);
		mSearchText = (TextView) findViewById(R.id.search_bar_et);
		mSearchText.setOnClickListener(this);
		mSearchVoiceBtn = (ImageButton) findViewById(R.id.search_voice_btn);
		mSearchVoiceBtn.setOnClickListener(this);

		mLogController = LogController.createInstance(mContext);

		// The footer is inflated here but added to the list only when showFooterView or
		// unShowFooterView first runs.
		mFootView = LayoutInflater.from(mContext).inflate(
				R.layout.local_bottom_bar_3, null);
		mFootView.setVisibility(View.VISIBLE);

		mBomContainer = mFootView.findViewById(R.id.bottom_bar);
		mBottomBar = (TextView) mFootView.findViewById(R.id.bottom_bar_title);
		mMoreContainer = mFootView.findViewById(R.id.tingplaza_foot_bottom);
		mMoreCircular = (ProgressBar) mFootView
				.findViewById(R.id.tingplaza_foot_circular);
		mMoreTextView = (TextView) mFootView
				.findViewById(R.id.tingplaza_foot_text);
		mMoreTextView.setText("查看更多");
		mMoreTextView.setOnClickListener(new FootViewClickListern());

		mLayoutSearchHint = (LinearLayout) findViewById(R.id.search_hint_layout);
		mLayoutSearchHint.setVisibility(View.GONE);
		mSearchHintList = (ListView) findViewById(R.id.search_history_list);
		// History footer whose clear button or empty text is chosen by setFooter from the history
		// size.
		mSearchFooter = (LinearLayout) mInflater.inflate(
				R.layout.search_history_footer, null, false);
		mSearchFooterButton = (Button) mSearchFooter
				.findViewById(R.id.clear_history_list);
		mSearchFooterText = (TextView) mSearchFooter
				.findViewById(R.id.clear_history_text);
		// The hint list is shared by the history adapter and the voice alternative adapter. Both
		// hold strings, so each item is used directly as a search keyword.
		mSearchHintList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				String keyWord = (String) mSearchHintList.getAdapter().getItem(
						position);
				// The dropdown is hidden and the suggestion text turned off only when a listener
				// exists to run the search.
				if (mListener != null) {
					mListener.onSearch(keyWord);
					unShowSearchList();
					setVoiceSearchSuggetionVisible(false);
				}
			}
		});

		// The result header is inflated once and reused. setData adds it to the list or makes it
		// visible again.
		if (mSearchInfoView == null) {
			mSearchInfoView = LayoutInflater.from(mContext).inflate(
					R.layout.tingplaza_searchinfo_head, null);
		}

		// Applies the same night colours and backgrounds as the night branch of switchNightMode,
		// so a view created in night mode starts styled.
		if (isInNightMode()) {
			
			mSearchBarContainer.setBackgroundResource(R.drawable.night_mode_general_backplane_search_behind);
			mSearchBarContainer.setPadding(12, 0, 0, 0);
			int textColor = mContext.getResources().getColor(
				R.color.night_mode_textcolor_grid_item);
			mNoItems.setTextColor(textColor);
			
			TextView mSearchHeaderTextView = (TextView) mSearchInfoView.findViewById(R.id.tingplaza_head_search);
			mSearchHeaderTextView.setTextColor(textColor);
			mSuggestText.setTextColor(textColor);
			mNoRsWordItems.setTextColor(textColor);
			int searchListColor = getResources().getColor(R.color.night_mode_color_window_bg);
			mListView.setBackgroundColor(searchListColor);
			
			mSearchHintList.setBackgroundColor(searchListColor);
			mNoItemsGroup.setBackgroundColor(searchListColor);
			mSearchInfoView.setBackgroundColor(searchListColor);
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
			if (mMoreTextView != null) {
				int more_text = getResources().getColor(
						R.color.night_mode_textcolor_grid_item);
				mMoreTextView.setTextColor(more_text);
				mMoreTextView
						.setBackgroundResource(R.drawable.night_mode_more_footer_img);
			}

		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Any scroll that is not idle closes the open inline menu through hideMenu.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			SearchListAdapter searchListAdapter = null;
			mLogger.d("++onScrollStateChanged,not show menu:");
			// Before the first setData, mAdapter is null. The resulting exception is caught and
			// printed, and the scroll continues.
			try {
				searchListAdapter = (SearchListAdapter) mAdapter;
				searchListAdapter.hideMenu();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Routes clicks from the search bar text, the voice button and the voice suggestion text.
	 * Other views are ignored.
	 */
	public void onClick(View v) {
		if (v == mSearchText) {
			startSearchText();
		} else if (v == mSearchVoiceBtn) {
			startSearchVoice();
		} else if (v == mSearchSuggetion) {
			showVoiceSuggetionList();
		}
	}

	/**
	 * Stores the voice flag. Alternatives are kept only for a voice search and are cleared
	 * otherwise.
	 */
	public void setVoiceFlag(boolean isVoiceSearch, ArrayList<String> results) {
		mIsVoiceSearch = isVoiceSearch;
		mVoiceResultArray.clear();
		if (mIsVoiceSearch) {
			if (results != null) {
				mVoiceResultArray.addAll(results);
			}

		}
	}

	private void startSearchText() {
		if (mListener != null) {
			mListener.doTextSearch();
		}
	}

	private void startSearchVoice() {
		// Voice search is handed to the listener only with a network. Otherwise a resource toast
		// is shown.
		if (NetworkHelpers.isNetworkAvailable(mContext)) {
			if (mListener != null) {
				mListener.doVoiceSearch();
			}
		} else {
			MusicUtils.showToast(mContext, R.string.voicesearch_online_no_network);
		}
	}

	/**
	 * The back button delegates to the callback. The right title button stays invisible but keeps
	 * its space.
	 */
	private void setupTitle() {
		mTitleView.setText("搜索结果");
		mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
		mBackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.goBack();
				}
			}
		});
		mRightButton = (ImageButton) findViewById(R.id.title_bar_right);
		mRightButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reloads search history from preferences into a new adapter on the shared hint list. A null
	 * history empties the current list instead.
	 */
	public void refreshHistory() {
		PreferencesController mPreferencesController = PreferencesController
				.getPreferences(mContext);
		ArrayList<String> arrays = mPreferencesController.getSearchHistory();
		if (arrays != null) {
			mHistorys = arrays;
		} else {
			mHistorys.clear();
		}

		mSearchAdater = new SearchHistoryAdapter(mContext,
				R.layout.search_history_item, mHistorys);

		mSearchFooter.setVisibility(View.VISIBLE);

		setFooter();
		mSearchHintList.setAdapter(mSearchAdater);
		mSearchAdater.notifyDataSetChanged();
	}

	private void setFooter() {
		// An empty history shows the text in place of the clear button, and otherwise the button
		// replaces the text.
		if (mHistorys.size() == 0) {
			mSearchFooterButton.setVisibility(View.GONE);
			mSearchFooterText.setVisibility(View.VISIBLE);
		} else {
			mSearchFooterButton.setVisibility(View.VISIBLE);
			mSearchFooterText.setVisibility(View.GONE);
		}
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	/**
	 * Returns true as soon as one entry has a negative mId_2. An empty list gives false.
	 */
	private boolean isHasNor(List<BaiduMp3MusicFile> list) {
		Iterator<BaiduMp3MusicFile> iterator = list.iterator();
		BaiduMp3MusicFile bmmf = null;
		boolean isHaveNor = false;
		while (iterator.hasNext()) {
			bmmf = iterator.next();

			if (bmmf.mId_2 < 0) {
				isHaveNor = true;
				break;
			}
		}
		return isHaveNor;
	}

	/**
	 * Binds plain history strings to the given row layout, keeping a reference to the list it was
	 * built with.
	 */
	private class SearchHistoryAdapter extends ArrayAdapter<String> {
		private List<String> mHistorys = new ArrayList<String>();
		LayoutInflater inflater;
		int mLayoutID;
		private Context mContext;

		public SearchHistoryAdapter(Context context, int resource,
				List<String> datas) {
			super(context, resource, datas);
			mContext = context;
			mLayoutID = resource;
			mHistorys = datas;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			String history = mHistorys.get(position);
			// Reuses the view holder type from TingPlazaHomePageView and fills only its first text
			// line.
			TingPlazaHomePageView.ViewHolder viewHolder;
			if (rowView == null) {
				rowView = inflater.inflate(mLayoutID, null);
				viewHolder = new TingPlazaHomePageView.ViewHolder();
				viewHolder.mLine1Text = (TextView) rowView
						.findViewById(R.id.search_string);
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (TingPlazaHomePageView.ViewHolder) rowView.getTag();
			}
			viewHolder.mLine1Text.setText(history);
			return rowView;

		}
	}

	@SuppressWarnings("unused")
	@Override
	public void onContextItemSelected(MenuItem aItem) {
		mLogger.d("+++++onContextItemSelected,");
		if (mListView != null) {

			AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) aItem
					.getMenuInfo();
			int position = mi.position - mListView.getHeaderViewsCount();
			int id = aItem.getItemId();
			BaiduMp3MusicFile baiduMp3MusicFile = mDatas.get(position);

			LoginHelper mLoginHelper = LoginHelper.getInstance(mContext);
			switch (id) {
			case BaseOnlineActivity.PLAY:
				mLogger.d("++++onContextItemSelected,play");
				String title = "";
				// Uses the same title rule as a row tap: the level data's search text, or empty.
				BaiduMp3MusicFile levelData = getLevelData();
				if (levelData != null && !StringUtils.isEmpty(levelData.mTrackName)) {
					title = levelData.mTrackName;
				}
				if (mCallback != null) {
					mCallback.playSearch(baiduMp3MusicFile, title);
				}
				break;

			case BaseOnlineActivity.PAUSE:
				if (mCallback != null) {
					mCallback.pauseMusic(baiduMp3MusicFile.mIdInMusicInfo);
				}
				break;

			case BaseOnlineActivity.DOWNLOAD:
				mLogger.d("+++DOWNLOAD,id:" + mSelectedId);
				if (mCallback != null) {
					baiduMp3MusicFile.mFrom = "搜索";
					// The row is marked with the search origin before being queued.
					mCallback.insertToDownloadList(baiduMp3MusicFile);
				}

				break;

			case BaseOnlineActivity.MYFAV:
				// Adding a favourite needs a logged-in user. Otherwise only the login dialog
				// appears and nothing is added.
				if (!mLoginHelper.isLoginSuccess()) {
					ToastUtils.showLoginDialog(mContext);
					break;
				}
				if (mCallback != null) {
					baiduMp3MusicFile.mFrom = "搜索";
					mCallback.addMyfavSong(baiduMp3MusicFile);
				}
				break;

			case BaseOnlineActivity.SHARE:

				mLogger.d("+++share,id:" + mSelectedId);
				ShareWebsiteDialog showdialog = new ShareWebsiteDialog();

				// The title and artist come from the values captured when the menu was built,
				// while the id and image come from the row chosen now.
				showdialog.setDate(mCurrentTrackName, mCurrentArtistName, true,
						true, baiduMp3MusicFile.mId_1,
						baiduMp3MusicFile.mAlbumImage);
				Dialog alert = showdialog.getAlertDialogInstance(mContext);
				alert.show();

				break;
			case BaseOnlineActivity.DELMYFAV:
				// Removing a favourite follows the same login rule as adding one.
				if (!mLoginHelper.isLoginSuccess()) {
					ToastUtils.showLoginDialog(mContext);
					break;
				}
				if (mCallback != null) {
					baiduMp3MusicFile.mFrom = "搜索";
					mCallback.delMyfavSong(baiduMp3MusicFile);
				}
				break;
			default:

				break;
			}
		}
	}

	public void setSearchCallback(SearchCallback cb) {
		mCallback = cb;
	}

	public void setSearchListener(SearchListener itemClickListener) {
		mListener = itemClickListener;
	}

	public void setSearchActivity(SearchActivity activity) {
		mSearchActivity = activity;
	}

	public void setQuery(String query) {
		mQuery = query;
	}

	public void onSearch(String query, boolean voice,
			ArrayList<String> results) {
		// Blank queries change nothing: the hint list stays, no dialog opens and no request
		// starts.
		if (!StringUtils.isEmpty(query)) {
			unShowSearchList();
			if (mCallback != null) {
				mCallback.showDialogLoading();
			}

			mIsVoiceSearch = voice;

			HashMap<String, String> extras = new HashMap<String, String>();
			int dataType = 33;

			// A new search restarts paging at page 0 with a size of 30. The handler treats page 0
			// as a fresh result set.
			mGetPage = 0;
			mGetPageNo = ONCE_PAGE_COUNT_S;
			mQuery = query;

			extras.put("query", query);
			extras.put("page", Integer.toString(mGetPage));
			extras.put("pageNo", Integer.toString(mGetPageNo));
			if (mOnlineContentScanner != null) {
				mOnlineContentScanner.cancelTask();
			}
			mOnlineContentScanner = new OnlineDataScanner(mContext,
					mCurrentHandler, dataType, extras);

			mOnlineContentScanner.start();

			// Voice searches keep the given alternatives and show the first as the suggestion.
			// Text searches clear them and show the bar text instead.
			if (voice) {
				mVoiceResultArray.clear();
				if (results != null) {
					mVoiceResultArray.addAll(results);
				}

				setVoiceSearchSuggetionVisible(true);
			} else {
				mVoiceResultArray.clear();
				setVoiceSearchSuggetionVisible(false);
			}

		}
	}

	/**
	 * Switches the search bar between the voice suggestion text and the search image. Exceptions
	 * from view updates are caught and printed.
	 */
	void setVoiceSearchSuggetionVisible(boolean isSuggetion) {
		try {
			mSearchSuggetion.setVisibility(isSuggetion ? View.VISIBLE
					: View.GONE);
			mSearhcImage.setVisibility(isSuggetion ? View.GONE : View.VISIBLE);
			// With no alternatives the suggestion keeps its previous text.
			if (mVoiceResultArray.size() != 0) {
				mSearchSuggetion.setText(mVoiceResultArray.get(0));
			}
			if (isSuggetion) {
				// The text field is set to a single space while the suggestion is shown.
				mSearchText.setText(" ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cancels the current search or page request if one was started.
	 */
	public void cancelTask() {

		if (mOnlineContentScanner != null) {
			mOnlineContentScanner.cancelTask();
		}
	}

	/**
	 * Binds result rows. Album or artist rows show an image and name, and song rows show
	 * highlighted title, album and artist, a play indicator and an inline fav, download and share
	 * menu.
	 */
	private class SearchListAdapter extends ArrayAdapter<BaiduMp3MusicFile> {
		int mLayoutID;
		LayoutInflater inflater;
		int mNowPlayingPos = -1;
		private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
		private Context mContext;
		AsyncImageLoader mAsyncImageLoader;
		private ListView listView;

		public SearchListAdapter(Context context, int resource,
				int textViewResourceId, List<BaiduMp3MusicFile> objects,
				ListView mListView) {
			super(context, resource, textViewResourceId, objects);
			mContext = context;
			mLayoutID = resource;
			baiduMp3MusicFiles = objects;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listView = mListView;
		}
		
		/**
		 * Clears the open menu id and rebinds, so getView leaves every inline menu closed.
		 */
		public void hideMenu() {
			mShowMenuId = -1;
			notifyDataSetChanged();
		}
		

		/**
		 * Rebinds a recycled row completely, including listeners, because each row view is reused
		 * for other positions.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View rowView = convertView;
			ViewHolder2 viewHolder;
			if (rowView == null) {
				rowView = inflater.inflate(mLayoutID, null);
				viewHolder = new ViewHolder2();
				viewHolder.mIcon = (ImageView) rowView
						.findViewById(R.id.tp_list_item_4_icon);
				viewHolder.mLine1Text = (TextView) rowView
						.findViewById(R.id.tp_listitem_4_title);
				viewHolder.mLine2Text1 = (TextView) rowView
						.findViewById(R.id.tp_listitem_4_tips1);
				viewHolder.mLine2Text2 = (TextView) rowView
						.findViewById(R.id.tp_listitem_4_tips2);
				viewHolder.mLine2Sep = (TextView) rowView
						.findViewById(R.id.tp_listitem_4_sep);
				viewHolder.mIndicator = (ImageView) rowView
						.findViewById(R.id.tp_list_item_2_state);

				viewHolder.mArrowContainer = (RelativeLayout) rowView
						.findViewById(R.id.local_list_item_arrow_container);
				viewHolder.mMenuLayout = (LinearLayout) rowView
						.findViewById(R.id.local_list_click_menu);
				viewHolder.itemContainer = (RelativeLayout) rowView
						.findViewById(R.id.local_list_item_name_container);
				viewHolder.hint = (ImageView) rowView
						.findViewById(R.id.local_list_item_5_arrow);
				viewHolder.mImgLine = (ImageView) rowView
						.findViewById(R.id.hot_list_item_line);
				viewHolder.mMenuFav = rowView.findViewById(R.id.menu_txt_fav);
				viewHolder.mMenuDownload = rowView
						.findViewById(R.id.menu_txt_download);
				viewHolder.mMenuShare = rowView
						.findViewById(R.id.menu_txt_share);
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder2) rowView.getTag();
			}
			final BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);
			final long id = item.mIdInMusicInfo;
			final ViewHolder2 holder = viewHolder;
			// Album or artist row: its icon comes from the singer image, loaded asynchronously.
			if (item.mId_2 < 0) {
				String singerImg = item.mSingerImage;
				if (!StringUtils.isEmpty(singerImg)) {
					// The icon is tagged with the URL hash so the load callback can find the view
					// still showing this image.
					holder.mIcon.setTag(StringUtils.md5s(singerImg));
					if (mSearchActivity != null && mAsyncImageLoader == null) {
						// The image loader is fetched once from the search activity and reused.
						mAsyncImageLoader = mSearchActivity.getImageLoader();
					}
					Drawable cacheImage = null;
					if (mAsyncImageLoader != null) {
						cacheImage = mAsyncImageLoader.loadDrawable(singerImg,
								new AsyncImageLoader.ImageCallback() {

									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										// The callback looks the view up by tag in the list, so a
										// row recycled to another image no longer matches and is
										// left alone.
										ImageView imageViewByTag = (ImageView) listView
												.findViewWithTag(StringUtils
														.md5s(imageUrl));
										if (imageViewByTag != null
												&& imageDrawable != null) {
											imageViewByTag
													.setImageDrawable(imageDrawable);
										}

									}
								});
					}
					// A non-null result from loadDrawable is shown at once, and otherwise the
					// default image stays until the callback runs.
					if (cacheImage != null) {
						holder.mIcon.setImageDrawable(cacheImage);
					} else {
						holder.mIcon.setImageResource(R.drawable.default_album_2);
					}
				} else {
					holder.mIcon.setImageResource(R.drawable.default_album_2);
				}
				// These rows have no arrow, so their inline menu cannot be opened from the arrow.
				holder.mArrowContainer.setVisibility(View.GONE);
				holder.mIcon.setVisibility(View.VISIBLE);

				holder.mLine1Text.setText(item.mTrackName);
				holder.mLine2Text1.setText("");
				holder.mLine2Text1.setText("");
				holder.mLine2Text2.setText("");
				holder.mLine2Text1.setVisibility(View.GONE);
				holder.mLine2Text2.setVisibility(View.GONE);
				holder.mLine2Sep.setVisibility(View.GONE);
			} else {

				holder.mArrowContainer.setVisibility(View.VISIBLE);
				SpannableString mTrackName = new SpannableString(
						item.mTrackName);
				SpannableString mArtistName = new SpannableString(
						item.mArtistName);
				SpannableString mAlbumName = new SpannableString(
						item.mAlbumName);
				
				// Every occurrence handling is left to StringUtils.highlightHotTitle, applied to
				// title, artist and album with the current query.
				String query = mQuery;
				StringUtils.highlightHotTitle(mTrackName, query);
				StringUtils.highlightHotTitle(mArtistName, query);
				StringUtils.highlightHotTitle(mAlbumName, query);

				holder.mIcon.setVisibility(View.GONE);

				// An empty title falls back to an unknown-song label.
				if (StringUtils.isEmpty(mTrackName.toString())) {
					holder.mLine1Text.setText("未知歌曲");
				} else {
					holder.mLine1Text.setText(mTrackName);
				}

				// The second line shows the album, then a separator and the artist when both
				// exist. Without an album, only the artist is shown.
				if (mAlbumName != null
						&& !StringUtils.isEmpty(mAlbumName.toString())) {

					holder.mLine2Text1.setText(mAlbumName);
					holder.mLine2Text1.setVisibility(View.VISIBLE);

					if (mArtistName != null
							&& !StringUtils.isEmpty(mArtistName.toString())) {

						holder.mLine2Sep.setVisibility(View.VISIBLE);
						holder.mLine2Text2.setText(mArtistName);
						holder.mLine2Text2.setVisibility(View.VISIBLE);
					} else {
						holder.mLine2Sep.setVisibility(View.GONE);
						holder.mLine2Text2.setText("");
					}
				} else {

					holder.mLine2Text1.setText("");
					holder.mLine2Sep.setVisibility(View.GONE);
					if (!StringUtils.isEmpty(mArtistName.toString())) {
						holder.mLine2Text2.setVisibility(View.VISIBLE);
						holder.mLine2Text2.setText(mArtistName);
					}
				}
			}

			// mCallback is used without a null check here, so setSearchCallback must run before
			// rows render.
			long mAudioId = mCallback.getPlayingId();
			boolean isPlaying = mCallback.isPlaying();
			// A row is shown as active when its id is positive and either playing or paused as the
			// current track. Other rows get mode-specific default colours and a hidden indicator.
			if (id > 0 && isPlaying && mAudioId == id) {
				holder.mIndicator.setVisibility(View.VISIBLE);
				ColorStateList mActiveColor = mContext.getResources()
						.getColorStateList(R.color.music_play_status_text);
				holder.mLine1Text.setTextColor(mActiveColor);
				holder.mLine2Text1.setTextColor(mActiveColor);
			} else if (mAudioId > 0 && mCallback.isPaused(mAudioId)
					&& mAudioId == id) {
				holder.mIndicator.setVisibility(View.VISIBLE);
				ColorStateList mActiveColor = mContext.getResources()
						.getColorStateList(R.color.music_play_status_text);
				holder.mLine1Text.setTextColor(mActiveColor);
				holder.mLine2Text1.setTextColor(mActiveColor);
			} else {
				ColorStateList mActiveColor = mContext
						.getResources()
						.getColorStateList(
								isInNightMode() ? R.color.night_mode_textcolor_grid_item
										: R.color.dropdrown_menu_text);
				holder.mLine1Text.setTextColor(mActiveColor);
				mActiveColor = mContext.getResources().getColorStateList(
						R.color.listitem_second_title);
				holder.mLine2Text1.setTextColor(mActiveColor);
				holder.mIndicator.setVisibility(View.INVISIBLE);
			}

			// Click listeners are created on each bind so they carry this row's current position
			// and holder.
			SongItemClickListener itemClickListener = new SongItemClickListener(
					position, holder);
			holder.itemContainer.setOnClickListener(itemClickListener);

			SongItemLongClickListener itemLongClickListener = new SongItemLongClickListener(
					id, position, holder);
			holder.itemContainer.setOnLongClickListener(itemLongClickListener);

			holder.hint.setImageResource(R.drawable.ic_playlist_hint);
			// The menu is reset to closed on every bind, so the check below opens it only for the
			// row matching mShowMenuId.
			holder.mMenuLayout.setVisibility(View.GONE);
			holder.mImgLine.setVisibility(View.VISIBLE);

			final ViewHolder2 holder1 = holder;
			// The arrow opens the menu by recording this id and rebinding. The rebind closes any
			// other open menu. A second tap closes it in place.
			holder.mArrowContainer.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							if (holder1.mMenuLayout.getVisibility() == View.GONE) {
								holder1.mImgLine.setVisibility(View.VISIBLE);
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

			if (mShowMenuId != id
					&& holder.mMenuLayout.getVisibility() == View.VISIBLE) {
				holder.mMenuLayout.setVisibility(View.GONE);
				holder.mImgLine.setVisibility(View.VISIBLE);
				holder.hint.setImageResource(R.drawable.ic_playlist_hint);
			} else if (mShowMenuId == id
					&& holder.mMenuLayout.getVisibility() == View.GONE) {
				holder.mMenuLayout.setVisibility(View.VISIBLE);
				holder.mImgLine.setVisibility(View.GONE);
				TextView mMenuTxtFav = (TextView) rowView
						.findViewById(R.id.menu_txt_fav);
				Drawable draw;
				if (mCallback.isMyfav(item)) {
					mMenuTxtFav.setText("取消收藏");
					draw = mRes.getDrawable(R.drawable.ic_dropdown_remove_fav);
					// setCompoundDrawables uses the drawable's bounds, so they are set to its
					// minimum size first.
					if (draw != null) {
						draw.setBounds(0, 0, draw.getMinimumWidth(),
								draw.getMinimumHeight());
					}
					mMenuTxtFav.setCompoundDrawables(null, draw, null, null);
				} else {
					mMenuTxtFav.setText("收藏");
					draw = mRes.getDrawable(R.drawable.ic_dropdown_fav);
					if (draw != null) {
						draw.setBounds(0, 0, draw.getMinimumWidth(),
								draw.getMinimumHeight());
					}
					mMenuTxtFav.setCompoundDrawables(null, draw, null, null);
				}
				mShowMenuId = id;
				holder.hint.setImageResource(R.drawable.ic_playlist_hint_up);
			}

			// The fav button toggles the favourite state through the callback, then closes the
			// menu.
			holder.mMenuFav.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					item.mFrom = "搜索";
					if (mCallback != null) {
						if (mCallback.isMyfav(item)) {
							mCallback.delMyfavSong(item);
						} else {
							mCallback.addMyfavSong(item);
						}
					}

					if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
						holder1.mMenuLayout.setVisibility(View.GONE);
						holder1.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = -1;
						holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
					}
				}
			});

			holder.mMenuDownload.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					item.mFrom = "搜索";
					// Download goes through mSearchActivity without a null check, so
					// setSearchActivity must have been called.
					mSearchActivity.startDownloadItem(item, false);
					if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
						holder1.mMenuLayout.setVisibility(View.GONE);
						holder1.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = -1;
						holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
					}
				}
			});

			// Share closes the menu first, then opens the share dialog with this row's track,
			// artist, id and album image.
			holder.mMenuShare.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
						holder1.mMenuLayout.setVisibility(View.GONE);
						holder1.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = -1;
						holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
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

			return rowView;

		}
	}

	/**
	 * Holds the views of a result row so getView and the click listeners can reach them without
	 * repeated lookups.
	 */
	private class ViewHolder2 {
		public ImageView mIcon;
		public ImageView mIndicator;
		public TextView mLine1Text;
		public TextView mLine2Text1;
		public TextView mLine2Text2;
		public TextView mLine2Sep;
		RelativeLayout mArrowContainer;
		ImageView hint;
		LinearLayout mMenuLayout;
		View mMenuFav;
		View mMenuDownload;
		View mMenuShare;
		View mLineView;
		RelativeLayout itemContainer;
		public ImageView mImgLine;
	}

	/**
	 * Handles taps on a row's name area. The field id holds the adapter position, which indexes
	 * mDatas directly because adapter positions exclude the list header.
	 */
	class SongItemClickListener implements View.OnClickListener {

		private int id;

		Object vh;

		SongItemClickListener(int position, Object obj) {
			id = position;
			vh = obj;
		}

		public void onClick(View v) {

			if (!(vh instanceof ViewHolder2)) {
				return;
			}

			ViewHolder2 vhodler = (ViewHolder2) vh;
			// A click right after a long press only resets the flag. Any other click needs a
			// network before acting.
			if (SearchResultView.this.isLongClick == false) {
				if (NetworkHelpers.isNetworkAvailable(mContext)) {

					BaiduMp3MusicFile bmmf = mDatas.get(id);
					mLogController.pvListClicked("s1");
					if (id == 0) {
						mLogController.pvListClicked("s2");
						mLogger.d("first result click.");
					}
					// Album or artist entries open pages as in mItemClickListener. Song entries
					// play and close the row's open menu.
					if (bmmf.mId_2 < 0) {
						mLogController.pvListClicked("s3");
						if (bmmf.mAlbumId > 0) {
							mLogger.d("+++onListItemClick,search to album !!");
							// to album
							if (mCallback != null) {
								bmmf.mFrom = "搜索";
								mCallback.onAlbumsItem(bmmf);
							}
						} else {
							mLogger.d("+++onListItemClick,search to artist !!");
							// to artist
							if (mCallback != null) {
								mCallback.onHotSingerItem(bmmf);
							}
						}
					} else {
						mLogger.d("+++onListItemClick,play search music !!");
						String title = "";
						BaiduMp3MusicFile levelData = getLevelData();
						if (levelData != null
								&& !StringUtils.isEmpty(levelData.mTrackName)) {
							title = levelData.mTrackName;
						}
						if (mCallback != null) {
							mCallback.playSearch(bmmf, title);
						}
						if (vhodler.mMenuLayout.getVisibility() == View.VISIBLE) {
							vhodler.mMenuLayout.setVisibility(View.GONE);
							vhodler.mImgLine.setVisibility(View.VISIBLE);
							mShowMenuId = -1;
							vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
						}
					}
				} else {

					ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");

				}
			} else {
				SearchResultView.this.isLongClick = false;
			}
		}
	}

	/**
	 * Long press on a song row toggles its inline menu. Album or artist rows consume the press
	 * without doing anything.
	 */
	class SongItemLongClickListener implements
			View.OnLongClickListener {

		private long id;
		private int pos;
		Object vh;

		SongItemLongClickListener(long songId, int position, Object obj) {
			id = songId;
			pos = position;
			vh = obj;
		}

		public boolean onLongClick(View v) {

			if (!(vh instanceof ViewHolder2)) {
				return false;
			}
			ViewHolder2 vhodler = (ViewHolder2) vh;
			BaiduMp3MusicFile bmmf = mDatas.get(pos);
			if (bmmf.mId_2 < 0) {
				return true;
			}

			mShowMenuId = id;
			SearchResultView.this.isLongClick = true;

			// When the menu is closed, recording the id and rebinding opens it.
			if (vhodler.mMenuLayout.getVisibility() == View.GONE) {

				mShowMenuId = id;
				mAdapter.notifyDataSetChanged();
			}

			// This check sees the menu as it was before the press, because the rebind above
			// happens on a later layout pass. So it only closes a menu that was already open.
			if (vhodler.mMenuLayout.getVisibility() == View.VISIBLE) {
				vhodler.mMenuLayout.setVisibility(View.GONE);
				vhodler.mImgLine.setVisibility(View.VISIBLE);
				mShowMenuId = -1;
				vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
			}
			// Returning false lets the platform deliver a click on release, which isLongClick then
			// swallows.
			return false;
		}

	}

	public void notifyDataChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Applies the handler's footer rules to the stored page state. Page 0 shows "more" only for 30
	 * or more results. Later pages hide it once page times 30 plus the page size reaches the
	 * total.
	 */
	public void updateFootview() {
		int page = getPage();
		if (page == 0) {
			int total = getTotalCount();
			if (total <= 0 || total < 30) {
				unShowFooterView();
			} else {
				showFooterView();
				mMoreTextView.setText("更多");
			}
		} else {
			if (getTotalCount() <= getPage() * 30 + getPageNo()) {
				unShowFooterView();
			} else {
				mMoreTextView.setText("更多");
			}
		}

	}

	/**
	 * Footer text tap: sends the same next-page request as the footer branch of
	 * mItemClickListener, after the network check.
	 */
	class FootViewClickListern implements View.OnClickListener {
		public void onClick(View v) {
			if (NetworkHelpers.isNetworkAvailable(mContext)) {

				// The footer click is logged before the row check, so it is counted even when
				// nothing is loaded.
				mLogController.pvListClicked("s0");
				if (mDatas == null || mDatas.size() == 0) {
					return;
				}

				int size = mDatas.size();
				int footer = mListView.getFooterViewsCount();

				HashMap<String, String> extra = new HashMap<String, String>();

				mGetPageNo = getPageNo();
				mGetPage = getPage() + 1;

				// Same page size rule: request 30 rows while fewer than 470 are loaded, otherwise
				// reuse the stored size.
				int diffCount = MAX_COUNT_S - size;
				if (diffCount > ONCE_PAGE_COUNT_S) {
					mGetPageNo = ONCE_PAGE_COUNT_S;
				}

				BaiduMp3MusicFile bmmf = getLevelData();
				if (bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)) {
					mMoreTextView.setText("加载中,请稍候...");
					int dataType = 33;
					extra.put("query", bmmf.mTrackName);
					extra.put("page", Integer.toString(mGetPage));
					extra.put("pageNo", Integer.toString(mGetPageNo));
					if (mOnlineContentScanner != null) {
						mOnlineContentScanner.cancelTask();
					}
					mOnlineContentScanner = new OnlineDataScanner(mContext,
							mCurrentHandler, dataType, extra);
					mOnlineContentScanner.start();

					showMoreLoading(true);
				}

			} else {
				ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
			}
		}
	}

	private void showFooterView() {
		// The footer is attached on first use. Afterwards it is only made visible again.
		if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFootView);
		} else {
			mFootView.setVisibility(View.VISIBLE);
		}

		// The "more" state hides the count bar and shows the text with the spinner hidden.
		mBomContainer.setVisibility(View.GONE);

		mMoreContainer.setVisibility(View.VISIBLE);

		mMoreTextView.setVisibility(View.VISIBLE);

		if (mMoreCircular != null) {
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.GONE);
		}

	}

	/**
	 * Ends paging without removing the footer: the same view switches from the "more" row to a bar
	 * showing the song count.
	 */
	private void unShowFooterView() {
		mLogger.d("++updateFootview,unShowFooterView!!:");
		if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFootView);
		} else {
			if (mFootView != null) {
				mFootView.setVisibility(View.VISIBLE);
			}

		}
		if (mMoreCircular != null) {
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.INVISIBLE);
		}

		if (mFootView != null) {

			if (mBottomBar != null) {
				if (mDatas != null) {
					boolean isAlbumOrArtist = false;
					// One or more album or artist rows reduce the count by exactly one. For
					// example, 31 rows including an artist entry give 30.
					for(int i=0; i<mDatas.size(); i++){
						BaiduMp3MusicFile bmmf = mDatas.get(i);
						if(bmmf.mId_2<0){
							isAlbumOrArtist = true;
						}
					}
					
					if(isAlbumOrArtist){
						mBottomBar.setText(getResources().getString(
								R.string.songs_count, mDatas.size() - 1));
					}else{
						mBottomBar.setText(getResources().getString(
								R.string.songs_count, mDatas.size()));
					}
					
				} else {
					mBottomBar.setText(getResources().getString(
							R.string.songs_count, 0));
				}

			}

			if (mBomContainer != null) {
				mBomContainer.setVisibility(View.VISIBLE);
			}

			if (mMoreContainer != null) {
				mMoreContainer.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * The spinner stays hidden in both states. Only the footer text changes.
	 */
	public void showMoreLoading(boolean isLoading) {

		if (isLoading) {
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

	/**
	 * Redraws visible rows after the base refresh, so play state and colours update without
	 * rebinding data.
	 */
	public void refreshList() {
		super.refreshList();
		if (mListView != null) {
			mListView.invalidateViews();
		}

	}

	public void setRsWord(String rsword) {
		if (rsword != null) {
			mRsWord = rsword;

			// The related word is shown underlined through HTML markup.
			mRsWordText.setText(Html.fromHtml("<u>" + mRsWord + "</u>"));

			// The empty views change only when there are no results. An empty word shows the
			// no-related-word view, and otherwise the group with the clickable word is shown.
			if (mDatas == null || mDatas.size() <= 0) {
				if (TextUtils.isEmpty(rsword)) {
					mNoRsWordItems.setVisibility(View.VISIBLE);
					mNoItemsGroup.setVisibility(View.GONE);
				} else {
					mNoRsWordItems.setVisibility(View.GONE);
					mNoItemsGroup.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Shows a result set or, for null, an empty state. It first puts either the voice suggestion
	 * or the searched text into the search bar.
	 */
	public void setData(ArrayList<BaiduMp3MusicFile> bmmfs) {

		if (mIsVoiceSearch) {
			setVoiceSearchSuggetionVisible(true);
		} else {
			BaiduMp3MusicFile bmmf = getLevelData();
			if (bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)) {
				mSearchText.setText(bmmf.mTrackName);
			}
			setVoiceSearchSuggetionVisible(false);
		}

		if (bmmfs == null) {

			// Without a related word the plain empty view is shown. Otherwise the group is shown
			// and its word refreshed.
			if (TextUtils.isEmpty(mRsWord)) {
				mNoRsWordItems.setVisibility(View.VISIBLE);
				mNoItemsGroup.setVisibility(View.GONE);
			} else {
				mNoRsWordItems.setVisibility(View.GONE);
				mNoItemsGroup.setVisibility(View.VISIBLE);
				setRsWord(mRsWord);

			}
			mListView.setVisibility(View.GONE);
			// Page state is zeroed, so a later updateFootview treats the list as a first page with
			// no results.
			setPage(0);
			setPageNo(0);
			setTotalCount(0);
		} else {
			mNoItemsGroup.setVisibility(View.GONE);
			mNoRsWordItems.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// The given list is held by reference and later pages are appended to it.
			mDatas = bmmfs;

			TextView searchHeadTextView = (TextView) mSearchInfoView
					.findViewById(R.id.tingplaza_head_search);

			int mTotalCount = getTotalCount();
			int mTextSize = (int) searchHeadTextView.getTextSize();

			if (mTotalCount <= 0) {

				searchHeadTextView.setText("抱歉，没有找到您想要的");
			} else {

				// The span covers only the count digits. For example, the 6-character prefix plus
				// a space gives hs = 7, and a count of 128 gives he = 10.
				StringBuilder sb = new StringBuilder();
				sb.append("找到相关结果");
				sb.append(" ");
				int hs = sb.length();
				sb.append(mTotalCount);
				int he = sb.length();
				sb.append(" ").append("条");
				mLogger.d("+++search set title ,mTotalCount:" + mTotalCount
						+ ",hs:" + hs + ",he:" + he);
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						sb.toString());
				ssb.setSpan(
						new TextAppearanceSpan("", 0, mTextSize, ColorStateList
								.valueOf(-14181145), null), hs, he,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				searchHeadTextView.setText(ssb);
			}

			// The header is added once as a non-selectable row, and re-shown on later calls.
			if (mListView.getHeaderViewsCount() < 1) {
				mListView.addHeaderView(mSearchInfoView, null, false);
			} else {

				mSearchInfoView.setVisibility(View.VISIBLE);
			}

			// A new result set starts at page 0 with a size of 30, matching the first request made
			// by onSearch.
			setPage(0);
			setPageNo(ONCE_PAGE_COUNT_S);
			// The row layout is fixed per adapter, so it is chosen from the current mode here, and
			// switchNightMode builds a new adapter.
			mAdapter = new SearchListAdapter(
					mContext,
					isInNightMode() ? R.layout.night_mode_tingplaza_list_item_4
							: R.layout.tingplaza_list_item_4, 0, mDatas,
					mListView);

			mListView.setAdapter(mAdapter);

			updateFootview();

		}

	}

	public boolean isSearchListShow() {
		return mIsSearchListVisible;
	}

	public void clearSearchBarText() {
		if (mSearchText != null) {
			// Clears the bar text to a single space, the same value used while the voice
			// suggestion is shown.
			mSearchText.setText(" ");
		}
	}

	public void unShowSearchList() {
		mLayoutSearchHint.setVisibility(View.GONE);
		mIsSearchListVisible = false;
	}

	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Toggles the hint dropdown. Opening fills it with the voice alternatives, replacing any
	 * history adapter, and hides the search image.
	 */
	public void showVoiceSuggetionList() {

		if (mLayoutSearchHint.getVisibility() == View.GONE) {
			mLayoutSearchHint.setVisibility(View.VISIBLE);
			mSearchHintAdater = new AutoSearchBar.SearchHintAdapter(
					mContext, R.layout.search_hint_item, mVoiceResultArray);
			mSearchHintList.setAdapter(mSearchHintAdater);
			mSearchHintAdater.notifyDataSetChanged();
			mSearchHintList.setVisibility(View.VISIBLE);
			mSearhcImage.setVisibility(View.GONE);

		} else {
			mLayoutSearchHint.setVisibility(View.GONE);
		}

	}
	
	@Override
    public void switchNightMode(boolean isNightMode) {
    	super.switchNightMode(isNightMode);
    	if (isNightMode) {
    		
    		if (mListView != null) {
    			// With no rows, no adapter is created, and only the list background changes.
    			if (mDatas != null && mDatas.size() > 0) {
	    			mAdapter = new SearchListAdapter(
							mContext,
							R.layout.night_mode_tingplaza_list_item_4, 0, mDatas,
							mListView);
	
	    			mListView.setAdapter(mAdapter);
    			}
    			
    			int tmpColor = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
    			mListView.setBackgroundColor(tmpColor);
    		}
    		
    		mSearchBarContainer.setBackgroundResource(R.drawable.night_mode_general_backplane_search_behind);
			mSearchBarContainer.setPadding(12, 0, 0, 0);
			int textColor = mContext.getResources().getColor(
				R.color.night_mode_textcolor_grid_item);
			mNoItems.setTextColor(textColor);
			
			TextView mSearchHeaderTextView = (TextView) mSearchInfoView.findViewById(R.id.tingplaza_head_search);
			mSearchHeaderTextView.setTextColor(textColor);
			mSuggestText.setTextColor(textColor);
			mNoRsWordItems.setTextColor(textColor);
			int searchListColor = getResources().getColor(R.color.night_mode_color_window_bg);
			
			mSearchHintList.setBackgroundColor(searchListColor);
			mNoItemsGroup.setBackgroundColor(searchListColor);
			mSearchInfoView.setBackgroundColor(searchListColor);
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
			if (mMoreTextView != null) {
				int more_text = getResources().getColor(
						R.color.night_mode_textcolor_grid_item);
				mMoreTextView.setTextColor(more_text);
				mMoreTextView
						.setBackgroundResource(R.drawable.night_mode_more_footer_img);
			}
    		
    	} else {
    		
    		if (mListView != null) {
    			
    			if (mDatas != null && mDatas.size() > 0) {
    				mAdapter = new SearchListAdapter(
        					mContext,
        					R.layout.tingplaza_list_item_4, 0, mDatas,
        					mListView);
    				mListView.setAdapter(mAdapter);
    			}
    			
    			int tmpColor = mContext.getResources().getColor(R.color.color_window_bg);
    			mListView.setBackgroundColor(tmpColor);
    		}
    		
    		mSearchBarContainer.setBackgroundResource(R.drawable.general_backplane_search_behind);
			mSearchBarContainer.setPadding(12, 0, 0, 0);
			int textColor = mContext.getResources().getColor(
				R.color.textcolor_grid_item);
			mNoItems.setTextColor(textColor);
			
			TextView mSearchHeaderTextView = (TextView) mSearchInfoView.findViewById(R.id.tingplaza_head_search);
			// In day mode the result header text is black instead of the grid item colour used for
			// the other texts.
			mSearchHeaderTextView.setTextColor(Color.BLACK);
			mSuggestText.setTextColor(textColor);
			mNoRsWordItems.setTextColor(textColor);
			int seperateLineColor = getResources().getColor(R.color.color_window_bg);
			mSearchHintList.setBackgroundColor(seperateLineColor);
			mNoItemsGroup.setBackgroundColor(seperateLineColor);
			mSearchInfoView.setBackgroundColor(seperateLineColor);
			mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
			if (mMoreTextView != null) {
				int more_text = getResources().getColor(
						R.color.textcolor_grid_item);
				mMoreTextView.setTextColor(more_text);
				mMoreTextView.setBackgroundResource(R.drawable.more_footer_img);
			}
    	}
    	
    }

}
