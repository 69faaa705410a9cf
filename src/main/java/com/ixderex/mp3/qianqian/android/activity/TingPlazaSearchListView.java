/*
 * Runs an online music search screen with three parts: a search bar, a panel under it that shows
 * history or suggestions, and a paged result list with a "more" footer. onSearch can be started by
 * the bar, the related-word link or a history entry. It starts an OnlineDataScanner, which posts
 * TYPE_SEARCH messages to mCurrentHandler. The handler hands a first page to setData, or appends a
 * later page to mDatas, and then decides whether the footer stays. Paging state is split between
 * mGetPage/mGetPageNo and the page, page-size and total values kept through BaseLevelView, and the
 * last query is written into the level data's mTrackName so later pages and play actions reuse it.
 * Row clicks and menu actions go to the SearchCallback, which must be set with setSearchCallback
 * before results are drawn because row binding calls it directly.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ShareWebsiteDialog;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.AutoSearchBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to the search bar for searches and touches, and to touches on the history list so they
 * can be forwarded to the bar.
 */
public class TingPlazaSearchListView extends BaseLevelView implements
		AutoSearchBar.OnSearchListener, AutoSearchBar.OnTouchSearchListener,
		View.OnTouchListener {

	private static final String TAG = "TingPlazaSearchListView";

	// context menu item ids
	private static final int PLAY = 0;
	private static final int PAUSE = 1;
	private static final int DOWNLOAD = 2;
	private static final int ADD_TO_FAV = 3;
	private static final int SHARE = 4;
	private static final int ADD_TO_FAV_CANCLE = 5;
	/**
	 * CANCEL is added to the menu but has no case in onContextItemSelected, so choosing it
	 * triggers no action.
	 */
	private static final int CANCEL = 6;

	// request type of an online search
	private static final int TYPE_SEARCH = 33;

	/**
	 * Page size: new searches ask for this many rows, and the footer is shown only when the total
	 * reaches it.
	 */
	private final int ONCE_PAGE_COUNT_S = 30;

	/**
	 * Upper bound on results paged through; the handler caps its local total here, and a more
	 * click stops forcing a full page once 30 or fewer slots remain below it.
	 */
	private final int MAX_COUNT_S = 500;

	/**
	 * Receives every play, pause, favourite, download and navigation action; set to null by
	 * release.
	 */
	BaseLevelView.SearchCallback mCallback;

	Context mContext;

	Resources mRes;

	LayoutInflater mInflater;

	ListView mListView;

	TextView mNoItems;

	ViewGroup mNoItemsGroup;

	private AutoSearchBar mAutoSearchBar;

	/**
	 * Rows of the current result list; the adapter holds this same list object, so appends
	 * followed by notifyDataSetChanged show up without a new adapter.
	 */
	ArrayList<BaiduMp3MusicFile> mDatas;

	View mSearchInfoView; // here, this is a header view, showing text

	BaseAdapter mAdapter;

	/**
	 * Set when a song row's menu opens; used to choose between play and pause and in log lines.
	 */
	private long mSelectedId;

	private int mSelectedPosition;

	/**
	 * Footer row with the "more" text; clicks on it are recognised by position in
	 * mItemClickListener, not by a listener of its own.
	 */
	private View mFootViewForMore;

	private ProgressBar mMoreCircular;

	int mWidth = 320;

	private TextView mMoreTextView;

	/**
	 * Captured when a song row's menu opens and read by SHARE, so they describe the row the menu
	 * was opened on.
	 */
	private String mCurrentAlbumName;
	private String mCurrentArtistName;
	private String mCurrentTrackName;

	LogController mLogController;

	protected LinearLayout mLayoutSearchHint;
	protected ListView mSearchHintList;

	/**
	 * Tracks whether the history/suggestion panel is open, so a repeated bar touch does not reload
	 * history.
	 */
	boolean mIsSearchListVisible;

	LinearLayout mSearchFooter;

	Button mSearchFooterButton;

	TextView mSearchFooterText;

	/**
	 * The panel list switches between this history adapter (with the clear footer) and
	 * mSearchHintAdater (footer hidden).
	 */
	SearchHistoryAdapter mSearchAdater;

	private OnlineDataScanner mOnlineContentScanner;

	AutoSearchBar.SearchHintAdapter mSearchHintAdater;

	/**
	 * Recorded by onSearch and read when results arrive, to decide whether the bar is cleared or
	 * set to a single space.
	 */
	boolean mIsVoiceSearch;

	/**
	 * Related word from the last response bundle that carried one; it survives responses without
	 * one and drives the empty-state link.
	 */
	String mRsWord;

	TextView mRsWordText;

	TextView mNoRsWordItems;

	public TingPlazaSearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		mRes = mContext.getResources();

		mInflater = LayoutInflater.from(context);

		// Inflates the layout into this view itself (attachToRoot true), so the findViewById calls
		// below resolve against it.
		mInflater.inflate(R.layout.tingplaza_search_view, this, true);

		mNoItems = (TextView) findViewById(R.id.ting_plaza_search_empty);

		mNoRsWordItems = (TextView) findViewById(R.id.search_norsword_empty);

		mRsWordText = (TextView) findViewById(R.id.search_rsword);

		// Tapping the related word runs it as a new search that is not a voice search.
		mRsWordText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onSearch(mRsWord, false);
			}
		});

		mNoItemsGroup = (ViewGroup) findViewById(R.id.ting_search_resulst_container);

		mListView = (ListView) findViewById(R.id.ting_plaza_search_list);

		mListView.requestFocus();

		// A zero cache color hint makes the list's scrolling cache transparent, so the background
		// colors set below stay visible while scrolling.
		mListView.setCacheColorHint(0);

		mListView.setTextFilterEnabled(false);

		mListView.setOnItemClickListener(mItemClickListener);

		mListView.setOnCreateContextMenuListener(mContextMenuListener);

		mAutoSearchBar = (AutoSearchBar) findViewById(R.id.ting_plaza_search_bar);

		mAutoSearchBar.setSearchListener(this);

		mAutoSearchBar.setOntouchSearchListener(this);

		// Inflated without a parent; it is attached to the list only by showFooterView.
		mFootViewForMore = LayoutInflater.from(mContext).inflate(
				R.layout.tingplaza_more_foot, null);

		mMoreCircular = (ProgressBar) mFootViewForMore
				.findViewById(R.id.tingplaza_foot_circular);

		mMoreTextView = (TextView) mFootViewForMore
				.findViewById(R.id.tingplaza_foot_text);
		mMoreTextView.setText("更多");

		// The result header is inflated here once; setData attaches it to the list.
		if (mSearchInfoView == null) {
			mSearchInfoView = LayoutInflater.from(mContext).inflate(
					R.layout.tingplaza_searchinfo_head, null);
		}

		mLogController = LogController
				.createInstance(TingApplication.getAppContext());

		mLayoutSearchHint = (LinearLayout) findViewById(R.id.search_hint_layout);
		mLayoutSearchHint.setVisibility(View.GONE);

		mSearchHintList = (ListView) findViewById(R.id.search_history_list);

		// Field initializers have already run, so mHistorys is a non-null empty list that is
		// replaced only when stored history exists.
		PreferencesController mPreferencesController = PreferencesController
				.getPreferences(TingApplication.getAppContext());
		ArrayList<String> arrays = mPreferencesController.getSearchHistory();

		if (arrays != null) {
			mHistorys = arrays;
		}

		mSearchFooter = (LinearLayout) mInflater.inflate(
				R.layout.search_history_footer, null, false);

		mSearchFooterButton = (Button) mSearchFooter
				.findViewById(R.id.clear_history_list);

		mSearchFooterText = (TextView) mSearchFooter
				.findViewById(R.id.clear_history_text);

		// Clear removes stored history, the in-memory list and the bar's copy, then refreshHistory
		// rebuilds the adapter so the footer switches to its empty-state text.
		mSearchFooterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PreferencesController mPreferencesController = PreferencesController
						.getPreferences(mContext);

				mPreferencesController.clearSearchHistory();

				if (mHistorys != null) {
					mHistorys.clear();
				}

				if (mAutoSearchBar != null) {
					mAutoSearchBar.refreshHistory();
				}

				refreshHistory();
			}
		});

		mSearchHintList.setOnTouchListener(this);

		mSearchAdater = new SearchHistoryAdapter(mContext,
				R.layout.search_history_item, mHistorys);

		// The footer is added before setAdapter, which ListView on older platform versions
		// requires for footers to appear.
		mSearchHintList.addFooterView(mSearchFooter);

		mSearchHintList.setAdapter(mSearchAdater);

		// The tapped string is passed to the bar's searchFromListItem, then the panel and the
		// voice suggestions are hidden.
		mSearchHintList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				String s = (String) mSearchHintList.getAdapter()
						.getItem(arg2);

				if (mAutoSearchBar != null) {

					mAutoSearchBar.searchFromListItem(s);

					unShowSearchList();

					mAutoSearchBar.setVoiceSearchSuggetionVisible(false);
				}
			}
		});

		// Shows the clear button or the empty text to match the history just loaded.
		setFooter();

		// Night colors are applied once here; switchNightMode handles later mode changes.
		if (isInNightMode()) {
			int color = mContext.getResources().getColor(
					R.color.night_mode_color_window_bg);

			mListView.setBackgroundColor(color);
			mLayoutSearchHint.setBackgroundColor(color);
			mNoItemsGroup.setBackgroundColor(color);

			color = mContext.getResources().getColor(
					R.color.night_mode_textcolor_grid_item);
			mNoItems.setTextColor(color);

			if (mMoreTextView != null) {
				mMoreTextView.setTextColor(color);
				mMoreTextView
						.setBackgroundResource(R.drawable.night_mode_more_footer_img);
			}
		}
	}

	public TingPlazaSearchListView(Context context) {
		this(context, null);
	}

	/**
	 * Drops the callback and log controller; actions that null-check mCallback are skipped
	 * afterwards.
	 */
	@Override
	public void release() {
		LogUtil.d(TAG, "++release");
		mCallback = null;
		mLogController = null;
	}

	public void setVoiceSuggestionList() {

		mAutoSearchBar.setVoiceSearchSuggetionVisible(true);

		mAutoSearchBar.changeToVoicePic(true);
	}

	/**
	 * Reloads history from preferences and builds a fresh history adapter, which also replaces a
	 * suggestion adapter set by setSearchHintList; a null result empties the current list instead
	 * of replacing it.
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

	/**
	 * Empty history hides the clear button and shows the footer text in its place; otherwise the
	 * reverse.
	 */
	private void setFooter() {

		if (mHistorys.size() == 0) {
			mSearchFooterButton.setVisibility(View.GONE);
			mSearchFooterText.setVisibility(View.VISIBLE);
		} else {
			mSearchFooterButton.setVisibility(View.VISIBLE);
			mSearchFooterText.setVisibility(View.GONE);
		}
	}

	public void autoSearchBarRequestFocus() {
		mAutoSearchBar.requestFocus();
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	/**
	 * True when any entry has a negative mId_2, the same test used by getView and by the click
	 * handler to pick the row type; an empty list gives false.
	 */
	private boolean isHasNor(List<BaiduMp3MusicFile> list) {

		for (BaiduMp3MusicFile file : list) {

			if (file.mId_2 < 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Draws result rows from the list it is given (the mDatas object), reusing row views through a
	 * tag-stored ViewHolder2.
	 */
	private class SearchListAdapter extends
			ArrayAdapter<BaiduMp3MusicFile> {

		private class ViewHolder2 {

			public ImageView mIcon;

			public TextView mLine1Text;

			public TextView mLine2Text1;

			public TextView mLine2Text2;

			public TextView mLine2Sep;

			public ImageView mIndicator;
		}

		private Context mContext;

		private List<BaiduMp3MusicFile> baiduMp3MusicFiles;

		LayoutInflater inflater;

		int mLayoutID;

		int mNowPlayingPos = -1;

		private ListView listView;

		public SearchListAdapter(Context context, int resource,
				int textViewResourceId, List<BaiduMp3MusicFile> objects, ListView listView) {

			super(context, resource, textViewResourceId, objects);

			mContext = context;

			mLayoutID = resource;

			baiduMp3MusicFiles = objects;

			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.listView = listView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = convertView;

			ViewHolder2 holder;

			// A new row looks up its child views once and stores them in the tag; recycled rows
			// read them back.
			if (rowView == null) {

				rowView = inflater.inflate(mLayoutID, null);

				holder = new ViewHolder2();

				holder.mIcon = (ImageView) rowView
						.findViewById(R.id.tp_list_item_4_icon);

				holder.mLine1Text = (TextView) rowView
						.findViewById(R.id.tp_listitem_4_title);

				holder.mLine2Text1 = (TextView) rowView
						.findViewById(R.id.tp_listitem_4_tips1);

				holder.mLine2Text2 = (TextView) rowView
						.findViewById(R.id.tp_listitem_4_tips2);

				holder.mLine2Sep = (TextView) rowView
						.findViewById(R.id.tp_listitem_4_sep);

				holder.mIndicator = (ImageView) rowView
						.findViewById(R.id.tp_list_item_2_state);

				rowView.setTag(holder);

			} else {
				holder = (ViewHolder2) rowView.getTag();
			}

			BaiduMp3MusicFile entity;

			entity = baiduMp3MusicFiles.get(position);

			// Rows with negative mId_2 show the singer image and the title only, with all
			// second-line views hidden.
			if (entity.mId_2 < 0) {

				String url = entity.mSingerImage;

				if (!StringUtils.isEmpty(url)) {

					// The image is cached under its URL.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory()
							.cacheOnDisc()
							.showStubImage(R.drawable.default_album_2)
							.build();

					ImageLoader.getInstance().displayImage(url,
							holder.mIcon, options);
				} else {
					holder.mIcon.setImageResource(R.drawable.default_album_2);
				}

				holder.mIcon.setVisibility(View.VISIBLE);

				holder.mLine1Text.setText(entity.mTrackName);

				holder.mLine2Text1.setText("");
				holder.mLine2Text1.setText("");
				holder.mLine2Text2.setText("");

				holder.mLine2Text1.setVisibility(View.GONE);
				holder.mLine2Text2.setVisibility(View.GONE);
				holder.mLine2Sep.setVisibility(View.GONE);

			} else {
				// Song rows highlight the outer view's mQuery in title, artist and album, so a new
				// query plus notifyDataChanged re-highlights the visible rows.
				SpannableString trackTitle = new SpannableString(
						entity.mTrackName);

				SpannableString artistName = new SpannableString(
						entity.mArtistName);

				SpannableString albumName = new SpannableString(
						entity.mAlbumName);

				String mQuery = TingPlazaSearchListView.this.mQuery;

				Log.i("SH", new StringBuilder("searchList mQuery=")
						.append(TingPlazaSearchListView.this.mQuery)
						.toString());

				StringUtils.highlightHotTitle(trackTitle, mQuery);

				StringUtils.highlightHotTitle(artistName, mQuery);

				StringUtils.highlightHotTitle(albumName, mQuery);

				holder.mIcon.setVisibility(View.GONE);

				// An empty title falls back to a fixed placeholder text.
				if (StringUtils.isEmpty(trackTitle.toString())) {
					holder.mLine1Text.setText("未知歌曲");
				} else {
					holder.mLine1Text.setText(trackTitle);
				}

				// The second line reads album, separator, artist. The separator appears only when
				// both names exist, and empty parts are blanked because rows are recycled. For
				// example, an album with no artist shows only the album.
				if (StringUtils.isEmpty(albumName.toString())) {

					holder.mLine2Text1.setText("");
					holder.mLine2Sep.setVisibility(View.GONE);
					if (!StringUtils.isEmpty(artistName.toString())) {
						holder.mLine2Text2.setVisibility(View.VISIBLE);
						holder.mLine2Text2.setText(artistName);
					}
				} else {

					holder.mLine2Text1.setText(albumName);
					holder.mLine2Text1.setVisibility(View.VISIBLE);

					if (StringUtils.isEmpty(artistName.toString())) {
						holder.mLine2Sep.setVisibility(View.GONE);
						holder.mLine2Text2.setText("");
					} else {
						holder.mLine2Sep.setVisibility(View.VISIBLE);
						holder.mLine2Text2.setText(artistName);
						holder.mLine2Text2.setVisibility(View.VISIBLE);
					}
				}
			}

			// The indicator shows the listening icon when this row's positive mIdInMusicInfo
			// equals the playing id during playback, and the pausing icon when that id is paused.
			// Otherwise it is INVISIBLE, which keeps its layout space and clears state left from a
			// recycled row.
			long playingId = mCallback.getPlayingId();

			boolean isPlaying = mCallback.isPlaying();

			long now = entity.mIdInMusicInfo;

			if (now > 0 && isPlaying && playingId == now) {
				holder.mIndicator.setVisibility(View.VISIBLE);
				holder.mIndicator.setImageResource(R.drawable.listening);
			} else if (playingId > 0 && mCallback.isPaused(playingId)
					&& playingId == now) {
				holder.mIndicator.setVisibility(View.VISIBLE);
				holder.mIndicator.setImageResource(R.drawable.pausing);
			} else {
				holder.mIndicator.setVisibility(View.INVISIBLE);
			}

			return rowView;
		}
	}

	@Override
	public void onContextItemSelected(MenuItem item) {

		LogUtil.d(TAG, "+++++onContextItemSelected,");

		if (mListView != null) {

			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();

			// Menu positions count the list header, so the header count is subtracted to index
			// mDatas; with one header, menu position 3 maps to index 2.
			int position = menuInfo.position - mListView.getHeaderViewsCount();

			int itemId = item.getItemId();

			BaiduMp3MusicFile baiduMp3MusicFile = mDatas.get(position);

			LoginHelper mLoginHelper = LoginHelper.getInstance(mContext);

			switch (itemId) {
			case PLAY:

				LogUtil.d(TAG, "++++onContextItemSelected,play");

				String query = "";

				// The query comes back from the level data, where the handler stores mQuery in
				// mTrackName once a first page arrives; it stays empty when none is stored.
				BaiduMp3MusicFile file = getLevelData();

				if (file != null && !StringUtils.isEmpty(file.mTrackName)) {
					query = file.mTrackName;
				}

				if (mCallback != null) {
					mCallback.playSearch(baiduMp3MusicFile, query);
				}

				break;

			case ADD_TO_FAV:

				// Favourite changes need a logged-in user; otherwise a login dialog is shown and
				// nothing is passed on.
				if (!mLoginHelper.isLoginSuccess()) {
					ToastUtils.showLoginDialog(mContext);
				} else {

					if (mCallback != null) {
						// Tags the entry with the search source string before handing it to the
						// callback.
						baiduMp3MusicFile.mFrom = "搜索";
						mCallback.addMyfavSong(baiduMp3MusicFile);
					}
				}

				break;

			case PAUSE:

				if (mCallback != null) {
					mCallback.pauseMusic(baiduMp3MusicFile.mIdInMusicInfo);
				}

				break;

			case DOWNLOAD:
				LogUtil.d(TAG, "+++DOWNLOAD,id:" + mSelectedId);
				if (mCallback != null) {
					baiduMp3MusicFile.mFrom = "搜索";
					mCallback.insertToDownloadList(baiduMp3MusicFile);
				}
				break;

			case SHARE:
				LogUtil.d(TAG, "+++share,id:" + mSelectedId);
				ShareWebsiteDialog showdialog = new ShareWebsiteDialog();

				// Share uses the names captured when this menu was created, plus the row's mId_1
				// and album image.
				showdialog.setDate(mCurrentTrackName, mCurrentArtistName, true,
						true, baiduMp3MusicFile.mId_1,baiduMp3MusicFile.mAlbumImage);

				Dialog dialog = showdialog.getAlertDialogInstance(mContext);
				dialog.show();
				break;

			case ADD_TO_FAV_CANCLE:

				if (!mLoginHelper.isLoginSuccess()) {
					ToastUtils.showLoginDialog(mContext);
				} else {
					if (mCallback != null) {
						baiduMp3MusicFile.mFrom = "搜索";
						mCallback.delMyfavSong(baiduMp3MusicFile);
					}
				}

				break;
			}

		}

	}

	public void setSearchCallback(BaseLevelView.SearchCallback cb) {
		mCallback = cb;
	}

	/**
	 * Classifies a click by position. With H headers and N results, positions H to H+N-1 are
	 * results and anything from H+N on is the more footer; one header and 30 results make position
	 * 31 the footer.
	 */
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {

			String query = null;

			// Without a network only a toast is shown; with no data the click is ignored.
			if (!NetworkHelpers.isNetworkAvailable(mContext)) {
				ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
			} else if (mDatas == null || mDatas.size() == 0) {

			} else {

				int size = mDatas.size();

				int footer = mListView.getFooterViewsCount();

				HashMap<String, String> params = new HashMap<String, String>();

				if (position >= size + mListView.getHeaderViewsCount()) {

					mLogController.pvListClicked("s0");

					LogUtil.d(TAG, "++++more click,size:" + size + ",footer:"
							+ footer + ",pos:" + position);

					// The next page is the stored page plus one. The page size is forced to 30
					// while more than 30 slots remain under the 500 cap, otherwise the stored size
					// is kept. Example: with 30 rows and stored page 0, the request asks for page
					// 1 and pageNo 30, since 470 > 30.
					mGetPageNo = getPageNo();
					mGetPage = getPage();

					mGetPage += 1;

					if (MAX_COUNT_S - size > ONCE_PAGE_COUNT_S) {
						mGetPageNo = ONCE_PAGE_COUNT_S;
					}

					BaiduMp3MusicFile cache = getLevelData();

					if (cache != null) {
						query = cache.mTrackName;
					}

					// Pages only when a previous query is known. Any running scanner is cancelled
					// before the new one starts, and because mGetPage is above 0 the handler
					// appends the reply.
					if (cache != null && !StringUtils.isEmpty(query)) {

						int ref = TYPE_SEARCH;

						mMoreTextView.setText("加载中,请稍候...");

						params.put("query", query);
						params.put("page", Integer.toString(mGetPage));
						params.put("pageNo", Integer.toString(mGetPageNo));

						if (mOnlineContentScanner != null) {
							mOnlineContentScanner.cancelTask();
						}

						mOnlineContentScanner = new OnlineDataScanner(mContext,
								mCurrentHandler, ref, params);

						mOnlineContentScanner.start();

						showMoreLoading(true);
					}
				} else {

					LogUtil.d(TAG, "result click.");
					mLogController.pvListClicked("s1");

					BaiduMp3MusicFile entity = mDatas.get(position
							- mListView.getHeaderViewsCount());

					// The first result, the row right after the header, is also logged under its
					// own tag.
					if (position == mListView.getHeaderViewsCount()) {
						mLogController.pvListClicked("s2");
						LogUtil.d(TAG, "first result click.");
					}

					// Negative mId_2 entries navigate instead of playing: to onAlbumsItem when
					// mAlbumId is positive, otherwise to onHotSingerItem.
					if (entity.mId_2 < 0) {

						mLogController.pvListClicked("s3");

						LogUtil.d(TAG, "un song result click.");

						if (entity.mAlbumId > 0) {
							LogUtil.d(TAG,
									"+++onListItemClick,search to album !!");
							if (mCallback != null) {
								entity.mFrom = "搜索";
								mCallback.onAlbumsItem(entity);
							}
						} else {
							LogUtil.d(TAG,
									"+++onListItemClick,search to artist !!");
							if (mCallback != null) {
								entity.mFrom = "搜索";
								mCallback.onHotSingerItem(entity);
							}
						}
					} else {

						LogUtil.d(TAG, "+++onListItemClick,play search music !!");

						query = "";

						BaiduMp3MusicFile file = getLevelData();

						if (file != null && !StringUtils.isEmpty(file.mTrackName)) {
							query = file.mTrackName;
						}

						if (mCallback != null) {
							mCallback.playSearch(entity, query);
						}
					}
				}
			}
		}
	};

	/**
	 * Builds a menu only for result rows with mId_2 of zero or more; header-offset positions at or
	 * past the footer, and other rows, get no items.
	 */
	private final View.OnCreateContextMenuListener mContextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {

			LogUtil.d(TAG, "+++onCreateContextMenu");
			AdapterView.AdapterContextMenuInfo info;
			// Menu info of another type comes from a non-adapter view and is ignored.
			try {
				info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			} catch (ClassCastException e) {
				return;
			}

			int size = mDatas.size();
			int footer = ((ListView) v).getFooterViewsCount();

			int position = info.position;

			LogUtil.d(TAG, "++++onCreateContextMenu ,size:" + size + ",footer:"
					+ footer + ",pos:" + position);

			if (position < size + ((ListView) v).getHeaderViewsCount()
					&& mListView != null) {

				BaiduMp3MusicFile baiduMp3MusicFile = mDatas.get(info.position
						- mListView.getHeaderViewsCount());

				if (baiduMp3MusicFile.mId_2 >= 0) {

					mSelectedId = baiduMp3MusicFile.mIdInMusicInfo;

					// Play or pause, and favourite or unfavourite, are chosen from the callback's
					// current state, so each menu holds one item of each pair.
					if (mCallback != null && mCallback.isPlaying(mSelectedId)) {
						menu.add(0, PAUSE, 0, "暂停播放");
					} else {
						menu.add(0, PLAY, 0, "播放");
					}

					if (mCallback != null && mCallback.isMyfav(baiduMp3MusicFile)) {
						menu.add(0, ADD_TO_FAV_CANCLE, 0, "取消收藏");
					} else {
						menu.add(0, ADD_TO_FAV, 0, "收藏");
					}

					menu.add(0, DOWNLOAD, 0, "下载");
					menu.add(0, SHARE, 0, "分享");

					menu.add(0, CANCEL, 0, "取消");

					mCurrentAlbumName = baiduMp3MusicFile.mAlbumName;
					mCurrentArtistName = baiduMp3MusicFile.mArtistName;
					mCurrentTrackName = baiduMp3MusicFile.mTrackName;

					menu.setHeaderTitle(mCurrentTrackName + " "
							+ mCurrentArtistName);

				}
			}
		}
	};

	/**
	 * Search history for the panel; it is initialised here so it is non-null before the
	 * constructor body runs.
	 */
	private ArrayList<String> mHistorys = new ArrayList<String>();

	/**
	 * Receives scanner replies on the thread whose looper created it. obj holds the result list,
	 * arg1 the total count, and the bundle may carry "rsword". mGetPage chooses the path: 0
	 * replaces the list, higher values append.
	 */
	private Handler mCurrentHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {

			LogUtil.d(TAG, "++handleMessage,msg:" + message.what);

			if (message.what == TYPE_SEARCH) {

				ArrayList<BaiduMp3MusicFile> list = (ArrayList<BaiduMp3MusicFile>) message.obj;

				Bundle bundle = message.getData();

				String rswords = null;

				if (bundle != null) {
					rswords = bundle.getString("rsword");
				}

				if (rswords != null) {
					mRsWord = rswords;
				}

				// A voice search leaves a single space in the bar instead of clearing it.
				if (!mIsVoiceSearch) {
					mAutoSearchBar.clearData();
				} else {
					mAutoSearchBar.setData(" ");
				}

				if (mCallback != null) {
					mCallback.unShowDialogLoading();
				}

				if (list != null && list.size() > 0) {

					// For a first page, the list is copied, the total and paging values are
					// stored, and the query is written into the level data's mTrackName; then
					// setData draws the list and the footer is decided.
					if (mGetPage == 0) {

						int size = list.size();

						mGetTotalCount = message.arg1;

						ArrayList<BaiduMp3MusicFile> innerDatas = new ArrayList<BaiduMp3MusicFile>();

						innerDatas.addAll(list);

						setTotalCount(mGetTotalCount);

						setPage(mGetPage);
						setPageNo(mGetPageNo);

						BaiduMp3MusicFile innerCache = getLevelData();

						if (innerCache != null) {
							innerCache.mTrackName = mQuery;
						}

						setLevelData(innerCache);

						setData(innerDatas);

						LogUtil.d(TAG, "++++handleMessage,total count:"
								+ mGetTotalCount);

						// The cap is applied after setTotalCount, so it affects only this footer
						// decision. A total of 800 becomes 500, which is at least 30, so the
						// footer shows; a total of 12 hides it.
						if (mGetTotalCount > MAX_COUNT_S) {
							mGetTotalCount = MAX_COUNT_S;
						}

						if (mGetTotalCount > 0
								&& mGetTotalCount >= ONCE_PAGE_COUNT_S) {
							showFooterView();
							mMoreTextView.setText("更多");
						} else {
							unShowFooterView();
						}
					} else {

						// A later page is appended to mDatas in place, and the footer is removed
						// once the total fits within page * 30 + pageNo. With a total of 75, page
						// 1 with pageNo 30 gives 60, so the footer stays; page 2 gives 90, so it
						// goes.
						int size = list.size();
						mDatas.addAll(list);
						mAdapter.notifyDataSetChanged();
						showMoreLoading(false);

						setPage(mGetPage);
						setPageNo(mGetPageNo);

						int innerSize = mDatas.size();

						if (getTotalCount() <= getPage() * ONCE_PAGE_COUNT_S
								+ getPageNo()) {
							unShowFooterView();
						} else {
							mMoreTextView.setText("更多");
						}
					}
				} else { // no more data
					// An empty first page shows the empty state through setData(null); an empty
					// later page keeps the rows and changes only the footer text.
					if (mGetPage == 0) {
						BaiduMp3MusicFile innerCache = getLevelData();

						if (innerCache != null) {
							innerCache.mTrackName = mQuery;
						}

						setData(null);

						mNoItems.setText("很抱歉，没有找到您想要的");

					} else {
						mMoreTextView.setText("没有更多结果.");
						showMoreLoading(false);
					}
				}
			}
		}
	};

	/**
	 * Page of the running request: 0 for a new search and incremented by each more click. The
	 * handler reads it to choose between replace and append.
	 */
	int mGetPage = 0;

	/**
	 * Page size sent with the request; new searches use 30.
	 */
	int mGetPageNo = 0;

	/**
	 * Total reported by the first page, capped locally at MAX_COUNT_S.
	 */
	int mGetTotalCount = 0;

	/**
	 * Current query, highlighted in rows and written into the level data when results arrive.
	 */
	String mQuery = "";

	public void setQuery(String query) {
		mQuery = query;
	}

	@Override
	public void onSearch(String filter, boolean isVoice) {
		// Empty filters are ignored, so no request starts and the list stays as it is.
		if (!StringUtils.isEmpty(filter)) {

			if (mAutoSearchBar != null) {
				hideKeyBoard(mAutoSearchBar);
			}

			unShowSearchList();

			if (mCallback != null) {
				mCallback.showDialogLoading();
			}

			// Stored for the handler, which decides on reply how to reset the bar text.
			mIsVoiceSearch = isVoice;

			HashMap<String, String> params = new HashMap<String, String>();

			int ref = TYPE_SEARCH;

			// Page 0 makes the handler replace the list rather than append to it.
			mGetPage = 0;

			mGetPageNo = ONCE_PAGE_COUNT_S;

			mQuery = filter;

			params.put("query", filter);
			params.put("page", Integer.toString(mGetPage));
			params.put("pageNo", Integer.toString(mGetPageNo));

			// cancel task running now
			if (mOnlineContentScanner != null) {
				mOnlineContentScanner.cancelTask();
			}

			mOnlineContentScanner = new OnlineDataScanner(mContext,
					mCurrentHandler, ref, params);

			mOnlineContentScanner.start();

			// Voice searches also keep the voice suggestion list visible.
			if (mAutoSearchBar != null) {
				mAutoSearchBar.setVoiceSearchSuggetionVisible(isVoice);
				mAutoSearchBar.changeEditeFocus();
			}

			if (isVoice) {
				setVoiceSuggestionList();
			}
		}
	}

	/**
	 * Hides the soft keyboard for the bar's window; with HIDE_NOT_ALWAYS it stays up if it was
	 * opened with SHOW_FORCED.
	 */
	public void hideKeyBoard(AutoSearchBar view) {
		InputMethodManager im = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder windowToken = view.getWindowToken();
		im.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void cancelSuggestionTask() {

		if (mAutoSearchBar != null) {
			mAutoSearchBar.cancelDownloadThread();
		}

	}

	/**
	 * Stops only the result scanner; suggestion downloads are stopped separately by
	 * cancelSuggestionTask.
	 */
	@Override
	public void cancelTask() {
		if (mOnlineContentScanner != null) {
			mOnlineContentScanner.cancelTask();
		}
	}

	public void setData(ArrayList<BaiduMp3MusicFile> data) {

		// null shows one of two empty states: the plain empty text when no related word is known,
		// or the container with the related-word link. The list is hidden and paging is reset to
		// zero.
		if (data == null) {

			if (TextUtils.isEmpty(mRsWord)) {
				mNoRsWordItems.setVisibility(View.VISIBLE);
				mNoItemsGroup.setVisibility(View.GONE);
			} else {
				mNoRsWordItems.setVisibility(View.GONE);
				mNoItemsGroup.setVisibility(View.VISIBLE);
				setRsWord(mRsWord);

			}

			mListView.setVisibility(View.GONE);

			setPage(0);
			setPageNo(0);
			setTotalCount(0);

		} else {

			mNoItemsGroup.setVisibility(View.GONE);
			mNoRsWordItems.setVisibility(View.GONE);

			mListView.setVisibility(View.VISIBLE);

			// Kept by reference, so appends in the handler change this same list.
			mDatas = data;

			TextView header = (TextView) mSearchInfoView
					.findViewById(R.id.tingplaza_head_search);

			// The header shows getTotalCount, which must already be set before this call, as the
			// handler does.
			int size = getTotalCount();
			int headerSize = (int) header.getTextSize();

			// show num of result,format :
			// 找到相关结果 nnn条

			if (size <= 0) {
				header.setText("抱歉，没有找到您想要的");
			} else {

				StringBuilder sb = new StringBuilder();

				sb.append("找到相关结果");

				sb.append(" ");

				// The span covers only the number. The text before it is 7 characters, so 123
				// results give hS 7 and hE 10.
				int hS = sb.length();

				sb.append(size);

				int hE = sb.length();

				sb.append(" ").append("条");

				LogUtil.d(TAG, "+++search set title ,mTotalCount:" + size
						+ ",hs:" + hS + ",he:" + hE);

				SpannableStringBuilder spBuilder = new SpannableStringBuilder(
						sb.toString());

				ColorStateList csl = ColorStateList.valueOf(0xFF008FD5);

				// Empty family, normal style and the header's own text size, so only the number's
				// color changes.
				TextAppearanceSpan span = new TextAppearanceSpan("", 0,
						headerSize, csl, null);

				spBuilder.setSpan(span, hS, hE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				header.setText(spBuilder);
			}

			// Runs before setAdapter below, so on the first call the header is in place before the
			// list gets an adapter, as older ListView versions require; later calls only make it
			// visible again.
			if (mListView.getHeaderViewsCount() < 1) {
				mListView.addHeaderView(mSearchInfoView, null, false);
			} else {
				mSearchInfoView.setVisibility(View.VISIBLE);
			}

			// Resets paging to page 0 with 30 rows; setPage and setPageNo change again only when
			// the handler appends pages.
			setPage(0);
			setPageNo(ONCE_PAGE_COUNT_S);

			// Each adapter keeps one row layout, so a new one is built for every data set in the
			// current mode.
			if (isInNightMode()) {
				mAdapter = new SearchListAdapter(

				mContext,

				R.layout.night_mode_tingplaza_list_item_4,

				0,

				mDatas,
						mListView);

			} else {
				mAdapter = new SearchListAdapter(

				mContext,

				R.layout.tingplaza_list_item_4,

				0,

				mDatas,
						mListView);
			}

			mListView.setAdapter(mAdapter);

			updateFootview();
		}
	}

	public void notifyDataChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * On page 0 the footer shows when the total is at least 30; on later pages it is removed once
	 * total <= page * 30 + pageNo.
	 */
	public void updateFootview() {

		int innerC = getPage();

		if (innerC == 0) {
			int total = getTotalCount();

			if (total > 0 && total >= ONCE_PAGE_COUNT_S) {
				showFooterView();
				mMoreTextView.setText("更多");
			} else {
				unShowFooterView();
			}
		} else {

			if (getTotalCount() <= getPage() * ONCE_PAGE_COUNT_S + getPageNo()) {
				unShowFooterView();
			} else {
				mMoreTextView.setText("更多");
			}
		}

	}

	/**
	 * Adds the footer only when the list has none, so repeated calls do not stack it; the spinner
	 * stays hidden.
	 */
	private void showFooterView() {

		if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFootViewForMore);
		}

		if (mMoreCircular != null) {
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the footer when one is attached and makes the spinner invisible.
	 */
	private void unShowFooterView() {

		if (mMoreCircular != null) {
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.INVISIBLE);
		}

		if (mFootViewForMore != null && mListView.getFooterViewsCount() != 0) {
			mListView.removeFooterView(mFootViewForMore);
		}

	}

	/**
	 * Switches the footer text between a loading message and the more label, hiding the spinner
	 * either way. Nothing changes if the spinner view is missing.
	 */
	public void showMoreLoading(boolean flag) {

		if (flag) {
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
	 * invalidateViews redraws every visible row, so the play indicators follow the current
	 * playback state.
	 */
	@Override
	public void refreshList() {
		super.refreshList();
		if (mListView != null) {
			mListView.invalidateViews();
		}
	}

	/**
	 * On the first bar touch with a network available, opens the panel and loads history; further
	 * touches while it is open do nothing.
	 */
	@Override
	public void onTouchSearch() {

		if (!NetworkHelpers.isNetworkAvailable(TingApplication
				.getAppContext())) {
			ToastUtils.showLongToast(TingApplication.getAppContext(),
					"网络未能成功连接,在线功能无法使用");
		} else {

			if (!mIsSearchListVisible) {

				mLayoutSearchHint.setVisibility(View.VISIBLE);
				refreshHistory();

				mIsSearchListVisible = true;
			}

		}

	}

	public boolean isSearchListShow() {
		return mIsSearchListVisible;
	}

	public void clearSearchBarText() {

		if (mAutoSearchBar != null) {
			mAutoSearchBar.clearData();
		}

		mAutoSearchBar.requestFocus();
	}

	/**
	 * Hides the panel and clears the flag so the next bar touch reopens it, then asks the bar to
	 * hide its input.
	 */
	@Override
	public void unShowSearchList() {

		mLayoutSearchHint.setVisibility(View.GONE);

		mIsSearchListVisible = false;

		mAutoSearchBar.hideInput();
	}

	/**
	 * Replaces history with suggestion strings and hides the clear footer; refreshHistory restores
	 * history.
	 */
	@Override
	public void setSearchHintList(ArrayList<String> list) {

		mSearchHintAdater = new AutoSearchBar.SearchHintAdapter(mContext,
				R.layout.search_hint_item, list);

		mSearchFooter.setVisibility(View.GONE);

		mSearchHintList.setAdapter(mSearchHintAdater);

		mSearchHintAdater.notifyDataSetChanged();

	}

	@Override
	public void showHistoryList() {
		refreshHistory();
	}

	/**
	 * Only touches on the history list are forwarded to the bar.
	 */
	public void onTouchInActivity(View view, MotionEvent event) {

		if (view != null) {

			if (view.getId() == R.id.search_history_list) {
				mAutoSearchBar.onTouchInActivity(view, event);
			}
		}
	}

	/**
	 * Returning false leaves the touch unconsumed, so the list still scrolls and handles item
	 * clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		onTouchInActivity(v, event);

		return false;
	}

	/**
	 * Toggles the panel. When it is hidden, it opens with the bar's voice suggestions and no
	 * footer; when it is shown, it is hidden. mIsSearchListVisible is left unchanged either way.
	 */
	@Override
	public void showVoiceSuggetionList() {

		if (mLayoutSearchHint.getVisibility() == View.GONE) {

			mLayoutSearchHint.setVisibility(View.VISIBLE);

			mSearchHintAdater = new AutoSearchBar.SearchHintAdapter(mContext,
					R.layout.search_hint_item, AutoSearchBar
							.getVoiceSearchSuggetion());

			mSearchFooter.setVisibility(View.GONE);

			mSearchHintList.setAdapter(mSearchHintAdater);

			mSearchHintAdater.notifyDataSetChanged();

			mSearchHintList.setVisibility(View.VISIBLE);

		} else {
			mLayoutSearchHint.setVisibility(View.GONE);
		}

	}

	/**
	 * Draws one history string per row with TingPlazaHomePageView.ViewHolder, filling only
	 * mLine1Text.
	 */
	private class SearchHistoryAdapter extends ArrayAdapter<String> {

		private List<String> mHistorys = new ArrayList<String>();

		LayoutInflater inflater;

		private Context mContext;

		int mLayoutID;

		public SearchHistoryAdapter(Context context, int testViewId,
				List<String> list) {
			super(context, testViewId, list);

			mContext = context;

			mLayoutID = testViewId;

			mHistorys = list;

			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TingPlazaHomePageView.ViewHolder holder;

			String content = mHistorys.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(mLayoutID, null);

				holder = new TingPlazaHomePageView.ViewHolder();

				holder.mLine1Text = (TextView) convertView
						.findViewById(R.id.search_string);

				convertView.setTag(holder);
			} else {
				holder = (TingPlazaHomePageView.ViewHolder) convertView.getTag();
			}

			holder.mLine1Text.setText(content);

			return convertView;
		}
	}

	/**
	 * When results exist, rebuilds the result adapter with the new mode's row layout, since each
	 * adapter keeps one layout; then recolors backgrounds, the empty text and the footer.
	 */
	@Override
	public void switchNightMode(boolean isNightMode) {
		super.switchNightMode(isNightMode);
		if (isNightMode) {
			int color = mContext.getResources().getColor(
					R.color.night_mode_color_window_bg);

			if (mListView != null) {
				if (mDatas != null && mDatas.size() > 0) {
					mAdapter = new SearchListAdapter(

					mContext,

					R.layout.night_mode_tingplaza_list_item_4,

			0,

			mDatas,
					mListView);

					mListView.setAdapter(mAdapter);
				}

				mListView.setBackgroundColor(color);
			}

			mLayoutSearchHint.setBackgroundColor(color);
			mNoItemsGroup.setBackgroundColor(color);

			color = mContext.getResources().getColor(
					R.color.night_mode_textcolor_grid_item);

			if (mNoItems != null) {
				mNoItems.setTextColor(color);
			}

			if (mMoreTextView != null) {
				mMoreTextView.setTextColor(color);
				mMoreTextView
						.setBackgroundResource(R.drawable.night_mode_more_footer_img);
			}

		} else {
			int color = mContext.getResources().getColor(
					R.color.color_window_bg);

			if (mListView != null) {

				if (mDatas != null && mDatas.size() > 0) {
					mAdapter = new SearchListAdapter(

					mContext,

					R.layout.tingplaza_list_item_4,

					0,

					mDatas,
							mListView);
					mListView.setAdapter(mAdapter);
				}
				mListView.setBackgroundColor(color);
			}

			mLayoutSearchHint.setBackgroundColor(color);
			mNoItemsGroup.setBackgroundColor(color);

			color = mContext.getResources().getColor(R.color.textcolor_grid_item);
			if (mNoItems != null) {
				mNoItems.setTextColor(color);
			}

			if (mMoreTextView != null) {
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.more_footer_img);
			}
		}
	}

	/**
	 * null is ignored. Otherwise the word is stored and shown underlined through Html.fromHtml,
	 * and when there are no results the same empty-view choice as in setData(null) is made.
	 */
	public void setRsWord(String rsword) {

		if (rsword != null) {

			mRsWord = rsword;

			mRsWordText.setText(Html.fromHtml("<u>" + mRsWord + "</u>"));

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
}
