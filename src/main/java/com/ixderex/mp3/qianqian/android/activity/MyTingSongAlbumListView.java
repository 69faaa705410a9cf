/*
 * Shows the logged-in user's favorite songs and favorite albums in two tabs, loading each list
 * page by page from an online service. Every request starts an OnlineDataScanner with
 * mCurrentHandler and a type code: 2 for a song page, 3 for an album page, 7 for removing a song
 * from favorites. The handler then replaces or appends mDatas or mDatasAlbum and updates the list
 * footers. processTabClick switches tabs and reloads a list when it was never built or when the
 * OnlineDataController change flag for that tab is set. songPage, albumPage, mHasMore and
 * mIsWorkingId carry the paging and cancel state between the request paths and the handler.
 * setActivity must be called before user input, because the back button, row clicks and playback
 * highlighting all call into mMyTingActivity.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.activity.TingPlazaActivity.ViewHolder;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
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
 * A level view with a title bar, a song/album tab strip, two stacked list containers and an inline
 * loading or empty-state view. It also listens to song-list scrolling so that an expanded row menu
 * collapses while the list moves.
 */
public class MyTingSongAlbumListView extends BaseLevelView implements AbsListView.OnScrollListener{
	private static final String TAG = "MyTingSongAlbumListView";
	MyLogger mLogger = MyLogger.getLogger(TAG);
	Context mContext;
	Resources mRes;
	LayoutInflater mInflater;
	/**
	 * mAdapter is only ever assigned an OnlineSongItemAdapter, and mAdapterAlbum an
	 * AsyncImageListAdapter. Both are built lazily on the first page of data and rebuilt when
	 * night mode changes.
	 */
	BaseAdapter mAdapter, mAdapterAlbum;
	LinearLayout mListContain;

	View mImageHeaderView;
	ImageView mHeadTipsView;
	CustomGallery mHeadGallery;
	ListView mListView, mListViewAlbum;
	View mBomContainer;
	private TextView mBottomBar;
	/**
	 * Footer of the album list, holding the "more" text and spinner. It is removed once no further
	 * album pages remain.
	 */
	private View mFootViewForMoreAblum;
	/**
	 * Footer of the song list. It holds both a "more" container and a bottom bar with the song
	 * count, and exactly one of the two is shown at a time.
	 */
	private View mFootView;

	private View mTitleBar;
	private TextView mTitleView;
	ImageButton mBackButton;
	ImageView mTitleLogo;
	private LoadingDialog mLoadingDialog;
	private LinearLayout mLoadingView;
	private ProgressBar mLoadingCircular;
	private TextView mLoadingText;
	
	private View mMoreContainer;
	private TextView mMoreTextView;
	private TextView mMoreTextViewAlbum;
	private ProgressBar mMoreCircular, mMoreCircularAlbum;

	/**
	 * Set from arg1 of each song-page reply, where any positive value means the server has more
	 * pages. updateFootviewSong reads it to pick which footer part to show.
	 */
	private boolean mHasMore;

	MyTingActivity mMyTingActivity;
	/**
	 * Only ever cancelled, in processTabClick. The scanner that list requests actually use is
	 * mOnlineDataScanner.
	 */
	private OnlineDataScanner mOnlineContentScanner;
	/**
	 * The single in-flight list request. Each new song or album request cancels the previous
	 * scanner before replacing it, so replies from an abandoned request should not mix with the
	 * new list. Cancel-favorite requests use a separate scanner that is not stored here.
	 */
	OnlineDataScanner mOnlineDataScanner;
	
	LinearLayout mViewContainerAlbum, mViewContainerSong;
	TextView mAlbumText;
	
	LoginHelper mLoginHelper = null;
	
	private final ArrayList<BaiduMp3MusicFile> mHeadList = new ArrayList<BaiduMp3MusicFile>();

	/**
	 * Songs are requested 50 per page.
	 */
	private final int ONCE_PAGE_COUNT = 50;
	private final int MAX_COUNT = 500;
	
	/**
	 * Albums are requested 30 per page. The reply handler caps the album total at MAX_COUNT_A
	 * (300) before deciding whether to keep the "more" footer.
	 */
	private final int ONCE_PAGE_COUNT_A = 30;
	private final int MAX_COUNT_A = 300;

	/**
	 * Zero-based page counters. They are reset to 0 by every fresh load and advanced by "more"
	 * clicks. The handler reads them to decide between replacing the list (page 0) and appending
	 * to it.
	 */
	private int songPage = 0;
	private int albumPage = 0;
	
	/**
	 * Backing lists handed to the adapters by reference, so they are updated in place with
	 * clear/addAll/remove followed by notifyDataSetChanged. They are never reassigned once
	 * created.
	 */
	ArrayList<BaiduMp3MusicFile> mDatas;
	ArrayList<BaiduMp3MusicFile> mDatasAlbum;
	
	/**the catalog tab, 0 showing the favorite songs, 1 showing the favorite albums**/
	int mCurrentTab = 0;
	
	private String mCurrentTrackName, mCurrentArtistName, mCurrentAlbumName;
	
	/**
	 * Set to the long-pressed song's mIdInMusicInfo when the context menu is built. It decides
	 * whether the menu offers pause or play.
	 */
	private long mSelectedId;
	private int mSelectedPosition;
	public int mSongCount;
	/**
	 * Set through setDataType. It is only checked for being negative, which is logged on "more"
	 * clicks.
	 */
	int mType = -1;
	
	public static final int TAB_SONGS = 0;
	public static final int TAB_ALBUMS = 1;
	
	TextView mArtistSongView, mArtistAlbumView;
	
	private Drawable mDefaultAlbumIcon;
	
	/**
	 * Built without a Looper argument, so it handles messages on the thread that created this
	 * view. Message codes: 2 is a song page (obj is the list, arg1 > 0 means more pages), 3 is an
	 * album page (obj is the list, arg1 is the total album count), 7 is a cancel-favorite result
	 * (obj is a Boolean).
	 */
	private Handler mCurrentHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtil.d(TAG,"++handleMessage,msg:"+msg.what);
			if (msg.what == 2) {
				ArrayList<BaiduMp3MusicFile> content = (ArrayList<BaiduMp3MusicFile>) msg.obj;
				// The page was set by whichever request path started this scanner, so it says
				// whether this reply is the first page or a later one.
				int page = songPage;
				mHasMore = msg.arg1 > 0 ? true : false;
				if (content != null && content.size() > 0) {
					if (mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
					// If not the first page, merge the data and notify.
					LogUtil.d(TAG,"+++handleMessage,page:"+page);
					// A first page goes through setDataSong, which also creates the adapter and
					// footer on first use. Later pages are appended: a second 50-row page on top
					// of the first leaves 100 rows.
					if (page == 0) {
						setDataSong(content);
					} else {
						mDatas.addAll(content);
						mAdapter.notifyDataSetChanged();
						showMoreLoadingSong(false);
						LogUtil.d(TAG,"++data size:"+mDatas.size()+",mAdapger size:"+mAdapter.getCount());
						// When the server reports no further pages, the footer switches from the
						// "more" text to the song-count bar.
						if (!mHasMore) {
							unShowFooterViewSong();
						}else{
							mMoreTextView.setText("更多");
						}
					}
				} else {
					if (mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
					if (page == 0) {
						LogUtil.d(TAG,"+++handleMessage,page error:"+page);
						setDataSong(null);					
					} else {
						mMoreTextView.setText("没有更多结果.");
						showMoreLoadingSong(false);
					}
				}
			} else if (msg.what == 7) {
				// A cancel-favorite result only counts while cancelMyfav has recorded a working
				// id. Clearing the id afterwards allows the next cancel to start.
				if (mIsWorkingId >= 0) {
					boolean result = (Boolean) msg.obj;
					// On failure the song stays in the list and only a toast reports it.
					if (!result) {
						ToastUtils.showShortToast(mContext, "取消收藏 "
								+ mWorkingBmmf.mTrackName + " 失败");
						mIsWorkingId = -1;
						mWorkingBmmf = null;
					} else {
						if (mDatas != null && mDatas.size() != 0) {
							// Removes the first row whose mId_1 equals the working id, and also
							// deletes the matching local favorite record through delMyFav. The
							// break stops after one match, and the working id is cleared only when
							// a match is found.
							for (int i = 0; i < mDatas.size(); i++) {
								if (mDatas.get(i).mId_1 == mIsWorkingId) {
									delMyFav(mDatas.get(i));
									mDatas.remove(i);
									ToastUtils.showShortToast(mContext, "取消收藏 "
											+ mWorkingBmmf.mTrackName
											+ " 成功");
									mIsWorkingId = -1;
									mWorkingBmmf = null;
									break;
								}
							}
							// When the last visible row was removed, a list that still has a
							// footer fetches the next page through updateSongNextPage to refill
							// itself. Without a footer the empty state is shown.
							if (mDatas.size() == 0) {
								if (mListView.getFooterViewsCount() > 0) {
									mAdapter.notifyDataSetChanged();
									updateSongNextPage();
								} else {
									setDataSong(null);
								}
							} else {
								mAdapter.notifyDataSetChanged();
							}
						}
						// Invalidates the rows and rewrites the song-count text in the footer
						// after a removal.
						refreshList();
					}

				}
			}else if (msg.what == 3) {
				ArrayList<BaiduMp3MusicFile> content = (ArrayList<BaiduMp3MusicFile>) msg.obj;
				// For album replies arg1 carries the server's total album count, which the footer
				// logic below and updateFootviewAlbum compare against the loaded pages.
				mAlbumCount = msg.arg1;
				
				getPage();
				getTotalCount();
				int page = albumPage;
				int totalCount = mAlbumCount;
				if (content != null && content.size() > 0) {
					// The total is capped at 300 so that paging stops at MAX_COUNT_A albums even
					// when the server reports more.
					if (totalCount > MAX_COUNT_A) totalCount = MAX_COUNT_A;
					//If not the first page, merge the data and notify.
					if (page == 0) {
						setDataAlbum(content);
					} else {
						mDatasAlbum.addAll(content);
						mAdapterAlbum.notifyDataSetChanged();
						showMoreLoadingSong(false);
						// The footer is removed once the loaded pages cover the total. For
						// example, with 75 albums, after albumPage 2 the check is 2*30+30 = 90 >=
						// 75, so it is removed. After albumPage 1 it is 60 < 75, so "more" stays.
						if (totalCount <= (albumPage*ONCE_PAGE_COUNT_A+ONCE_PAGE_COUNT_A)) {
							unShowFooterViewAlbum();
						}else{
							mMoreTextViewAlbum.setText("更多");
						}
					}
				} else {
					// An empty first album page shows the empty state. An empty later page only
					// changes the footer text.
					if (page == 0) {
						setDataAlbum(null);					
					} else {
						mMoreTextViewAlbum.setText("没有更多结果.");
						showMoreLoadingAlbum(false);
					}
				}
			}
		}
	};
	/**
	 * Makes setDataSong call showNextContentView on the activity exactly once, on the first song
	 * result of this view's life.
	 */
	private boolean isFirst = true;
	public int mAlbumCount = 0;

	/**
	 * Constructor without attributes.
	 * **/
	public MyTingSongAlbumListView(Context context) {
		this(context, null);
	}
	
	/**
	 * Constructor used when inflating from XML.
	 * */
	public MyTingSongAlbumListView(Context context, AttributeSet attrs) {
		// The layout is inflated into this view itself, so the findViewById calls below search
		// this view's children.
		super(context, attrs);
		
		mContext = context;
		mRes = mContext.getResources();
		
		mLoginHelper = LoginHelper.getInstance(mContext);
		PreferencesController pc = PreferencesController.getPreferences(context);
		// Night mode is read before any views are styled, so isInNightMode() already holds when
		// the constructor and setDataSong pick colors and row layouts.
		setIsInNightMode(pc.getNightMode());
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.myting_song_album_list_layout, this, true);
		
		mListContain = (LinearLayout)findViewById(R.id.list_container);
		
		mTitleBar = (findViewById(R.id.title_bar));
		mTitleView = (TextView)findViewById(R.id.title_bar_title);
		mBackButton = (ImageButton)findViewById(R.id.title_bar_left);
		mBackButton.setVisibility(View.VISIBLE);
		mTitleLogo = (ImageView)findViewById(R.id.title_bar_logo);
		mTitleLogo.setVisibility(View.VISIBLE);
		// The back button relies on setActivity having been called before the user can tap it.
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMyTingActivity.gotoPreviouLevel();
			}
		});
		mTitleView.setText("我的收藏");
		
        mLoadingView = (LinearLayout)findViewById(R.id.myting_albumlist_loading_container);
        mLoadingCircular = (ProgressBar)mLoadingView.findViewById(R.id.myting_albumlist_loading_circular);
        mLoadingText = (TextView)mLoadingView.findViewById(R.id.myting_albumlist_loading_text);
		
        mAlbumText = (TextView)findViewById(R.id.album_foot_text);
        
		mArtistSongView = (TextView)findViewById(R.id.myting_head_artist_songs);
		mArtistSongView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				processTabClick(TAB_SONGS);
			}
		});
		mArtistAlbumView = (TextView)findViewById(R.id.myting_head_artist_albums);
		mArtistAlbumView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				processTabClick(TAB_ALBUMS);
			}			
		});
		
		// Only the song list is wired up here. The album list stays null until setDataAlbum first
		// runs, and processTabClick treats a null mListViewAlbum as "never loaded".
		getListViewSong();
		
		// mMoreTextView already exists at this point because getListViewSong has just created the
		// song footer.
		if (isInNightMode()) {
			int color = getResources().getColor(R.color.night_mode_color_window_bg);
			mListContain.setBackgroundColor(color);
			mArtistSongView.setBackgroundResource(R.drawable.night_mode_bg_artist_tab);
			ColorStateList csl = mContext.getResources().getColorStateList(R.color.night_mode_my_fav_tab_text);
			mArtistSongView.setTextColor(csl);
			mArtistAlbumView.setBackgroundResource(R.drawable.night_mode_bg_artist_tab);
			mArtistAlbumView.setTextColor(csl);
			
			color = getResources().getColor(R.color.night_mode_textcolor_grid_item);
			if (mMoreTextView != null) {
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);				
			}
			mTitleView.setTextColor(color);
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any drag or fling collapses the expanded row menu. The catch also covers mAdapter still
		// being null before the first song page has arrived.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			LogUtil.d(TAG,"++onScrollStateChanged,not show menu:");
			try {
				((OnlineSongItemAdapter) mAdapter).hideMenu();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Restarts the album list from page 0. The request is only sent when the user is logged in,
	 * while the loading dialog is shown either way.
	 */
	public void updateDataAlbum() {
		showDialogLoading(TingApplication.getAppContext().getString(R.string.data_loading_message));
		if (mLoginHelper.isLoginSuccess()) {
			albumPage = 0;
			HashMap<String, String> extras = new HashMap<String, String>();
			extras.put("bduss", mLoginHelper.getBduss());
			extras.put("token", mLoginHelper.getLoginToken());
			extras.put("page", "0");
			extras.put("pageNo", Integer.toString(ONCE_PAGE_COUNT_A));
			if(mOnlineDataScanner != null)mOnlineDataScanner.cancelTask();
			mOnlineDataScanner = new OnlineDataScanner(mContext, mCurrentHandler, 3, extras);
			mOnlineDataScanner.start();
		}
	}
	/**
	 * The footer is inflated with no parent and is not attached here. showFooterViewSong or
	 * unShowFooterViewSong adds it when the first page arrives. Tapping its text loads the next
	 * page through FootViewClickListern.
	 */
	private void getListViewSong() {
        mViewContainerSong = (LinearLayout) findViewById(R.id.myting_list_container1);
		mViewContainerAlbum = (LinearLayout) findViewById(R.id.myting_list_container2);
		mListView = (ListView) findViewById(R.id.myting_song_list);
		mListView.setCacheColorHint(0);
		mListView.setTextFilterEnabled(false);
		mListView.setOnItemClickListener(mItemClickListenerSong);
		mListView.setOnScrollListener(this);
		
		mFootView = LayoutInflater.from(mContext).inflate(R.layout.local_bottom_bar_3, null);
		mFootView.setVisibility(View.VISIBLE);
		mBomContainer = mFootView.findViewById(R.id.bottom_bar);
		mBottomBar = (TextView)mFootView.findViewById(R.id.bottom_bar_title);
		
		mMoreContainer = mFootView.findViewById(R.id.tingplaza_foot_bottom);
		mMoreCircular = (ProgressBar)mFootView.findViewById(R.id.tingplaza_foot_circular);
		mMoreTextView = (TextView)mFootView.findViewById(R.id.tingplaza_foot_text);
		mMoreTextView.setText("查看更多");
		mMoreTextView.setOnClickListener(new FootViewClickListern());
	}
	
	/**
	 * Runs once, when setDataAlbum first finds mListViewAlbum null. It must load mDefaultAlbumIcon
	 * before AsyncImageListAdapter is created, because rows without a usable image fall back to
	 * that icon. The loading text set at the end is replaced by setDataAlbum straight after.
	 */
	private void getListViewAlbum() {
        mViewContainerSong = (LinearLayout) findViewById(R.id.myting_list_container1);
		mViewContainerAlbum = (LinearLayout) findViewById(R.id.myting_list_container2);
		mListViewAlbum = (ListView) findViewById(R.id.myting_album_list);
		mListViewAlbum.setCacheColorHint(0);
		mListViewAlbum.setTextFilterEnabled(false);
		mAlbumText = (TextView)findViewById(R.id.album_foot_text);
		mListViewAlbum.setOnItemClickListener(mItemClickListenerAlbum);
		
		mDefaultAlbumIcon = mRes.getDrawable(R.drawable.default_album_2);
		
		mFootViewForMoreAblum = LayoutInflater.from(mContext).inflate(R.layout.tingplaza_more_foot, null);
		mMoreCircularAlbum = (ProgressBar)mFootViewForMoreAblum.findViewById(R.id.tingplaza_foot_circular);
		mMoreTextViewAlbum = (TextView)mFootViewForMoreAblum.findViewById(R.id.tingplaza_foot_text);
		mMoreTextViewAlbum.setText("更多");
		mMoreTextViewAlbum.setTextColor(Color.rgb(94, 94, 94));
		showLoadingView("加载中,请稍候...");
	}
	/**
	 * With null it clears any held albums and shows the empty-state text with both containers
	 * hidden. Otherwise it copies the rows into mDatasAlbum, builds or refreshes the adapter and
	 * shows the album container.
	 */
	public void setDataAlbum(ArrayList<BaiduMp3MusicFile> bmmfs) {
		unShowDialogLoading();
		
		updateTab();
		
		if (mListViewAlbum == null) {
			getListViewAlbum();
		}
		if (bmmfs == null) {
			showLoadingView(mContext.getString(R.string.myting_album_empty_description)+"\n"+mContext.getString(R.string.myting_song_empty_sub));
			mViewContainerAlbum.setVisibility(View.GONE);
			mViewContainerSong.setVisibility(View.GONE);
			if (mDatasAlbum != null) {
				mDatasAlbum.clear();
				if(mAdapterAlbum != null) mAdapterAlbum.notifyDataSetChanged();
			}
		} else {
			unShowLoadingView();
			if (mDatasAlbum == null) {
				mDatasAlbum = new ArrayList<BaiduMp3MusicFile>();
			}
			mDatasAlbum.clear();
			mDatasAlbum.addAll(bmmfs);
			// The footer is added before setAdapter on the first pass, because ListView on older
			// platform versions only accepts footers added before an adapter is set.
			if (mListViewAlbum.getFooterViewsCount() == 0) {
				mListViewAlbum.addFooterView(mFootViewForMoreAblum);
			}
			if(mAdapterAlbum == null){
				if (isInNightMode()) {
					mAdapterAlbum = new AsyncImageListAdapter(mContext, R.layout.night_mode_tingplaza_list_item_1, 0, mDatasAlbum, mListViewAlbum);
				} else {
					mAdapterAlbum = new AsyncImageListAdapter(mContext, R.layout.tingplaza_list_item_1, 0, mDatasAlbum, mListViewAlbum);
				}				
				mListViewAlbum.setDivider(getResources().getDrawable(isInNightMode()?R.drawable.night_mode_line_list_cross:R.drawable.line_list_cross));
				mListViewAlbum.setAdapter(mAdapterAlbum);
			}else{
				mAdapterAlbum.notifyDataSetChanged();
			}
			
			// The song container is hidden first, which makes the visibility check below always
			// show the album container.
			if (mViewContainerSong.getVisibility() == View.VISIBLE) {
				mViewContainerSong.setVisibility(View.GONE);
			}
			if (mViewContainerSong.getVisibility() == View.GONE) {
				mViewContainerAlbum.setVisibility(View.VISIBLE);
			}
			mViewContainerAlbum.requestLayout();
			updateFootviewAlbum();
		} 
	}
	
	/**
	 * Decides whether the album "more" footer stays. On page 0 it is shown only when the total is
	 * at least one full page: 30 albums shows it, 29 removes it. Later pages use the same coverage
	 * test as the reply handler.
	 */
	public void updateFootviewAlbum() {
		getPage();
		Log.e("updateFootviewAlbum","page:"+albumPage+"totalCount:"+mAlbumCount);
		int page = albumPage;
		LogUtil.d(TAG,"++updateFootview,totalCount:"+getTotalCount()+",page:"+getPage()+",pageNo:"+getPageNo());
		getTotalCount();
		int totalCount = mAlbumCount;
		if (page == 0) {
			if (totalCount > 0 && totalCount >= ONCE_PAGE_COUNT_A) {
				showFooterViewAlbum();
				if (mMoreTextViewAlbum != null) {
					mMoreTextViewAlbum.setText("更多");
				}
			} else {
				unShowFooterViewAlbum();			
			}
		} else {
			if (totalCount <= (albumPage*ONCE_PAGE_COUNT_A+ONCE_PAGE_COUNT_A)) {
				unShowFooterViewAlbum();
			}else{
				mMoreTextViewAlbum.setText("更多");
			}
		}
	}
	
	/**
	 * Adds the footer only once and otherwise just makes it visible again. The spinner is kept
	 * hidden whenever the footer is shown.
	 */
	private void showFooterViewAlbum() {
		if(mListViewAlbum != null){
			LogUtil.d(TAG,"++updateFootview,showFooterView,foot count:"+mListViewAlbum.getFooterViewsCount());
			if (mListViewAlbum.getFooterViewsCount() == 0) {
				mListViewAlbum.addFooterView(mFootViewForMoreAblum); 
				mFootViewForMoreAblum.setVisibility(View.VISIBLE);
				LogUtil.d(TAG,"++updateFootview,footview view count:"+mListViewAlbum.getFooterViewsCount());
			}else{
				mFootViewForMoreAblum.setVisibility(View.VISIBLE);
			}
		}
		
		if(mMoreCircularAlbum != null){
			mMoreCircularAlbum.setIndeterminate(false);
			mMoreCircularAlbum.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Also hides album_foot_text, and detaches the footer rather than hiding it. Any exception is
	 * printed and ignored.
	 */
	private void unShowFooterViewAlbum() {
		try {
			LogUtil.d(TAG,"++updateFootview,unShowFooterView!!:");
			mAlbumText.setVisibility(View.GONE);
			if(mMoreCircularAlbum != null){
				mMoreCircularAlbum.setIndeterminate(false);
				mMoreCircularAlbum.setVisibility(View.GONE);
			}
			
			if(mFootViewForMoreAblum != null){
				if(mListViewAlbum.getFooterViewsCount() != 0)mListViewAlbum.removeFooterView(mFootViewForMoreAblum);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	@Override
	public void setTotalCount(int totalCount) {
		super.setTotalCount(totalCount);
		LogUtil.d(TAG, "setTotalCount : "+totalCount);
	}
	/**
	 * Reloads only the current tab, and only when its OnlineDataController change flag is set and
	 * the user is logged in. The flag is cleared as soon as the request starts, so a second call
	 * does nothing until favorites change again.
	 */
	public void updateData() {
		if (mLoginHelper.isLoginSuccess()) {
			if (mCurrentTab == TAB_SONGS && OnlineDataController.mUserFavChangeForSongList){
				showDialogLoading(TingApplication.getAppContext().getString(R.string.data_loading_message));
				setPage(0);
				songPage = 0;
				setPageNo(ONCE_PAGE_COUNT);
				HashMap<String, String> extras = new HashMap<String, String>();
				extras.put("bduss", mLoginHelper.getBduss());
				extras.put("token", mLoginHelper.getLoginToken());
				extras.put("page", "0");
				extras.put("pageNo", Integer.toString(ONCE_PAGE_COUNT));
				if(mOnlineDataScanner != null)mOnlineDataScanner.cancelTask();
				mOnlineDataScanner = new OnlineDataScanner(mContext, mCurrentHandler, 2, extras);
				mOnlineDataScanner.start();
				OnlineDataController.mUserFavChangeForSongList = false;
			}else if(mCurrentTab == TAB_ALBUMS && OnlineDataController.mUserFavChangeForAlbumList){
				showDialogLoading(TingApplication.getAppContext().getString(R.string.data_loading_message));
				setPage(0);
				albumPage = 0;
				setPageNo(ONCE_PAGE_COUNT_A);	
				HashMap<String, String> extras = new HashMap<String, String>();
				extras.put("bduss", mLoginHelper.getBduss());
				extras.put("token", mLoginHelper.getLoginToken());
				extras.put("page", "0");
				extras.put("pageNo", Integer.toString(ONCE_PAGE_COUNT_A));
				if(mOnlineDataScanner != null)mOnlineDataScanner.cancelTask();
				mOnlineDataScanner = new OnlineDataScanner(mContext, mCurrentHandler, 3, extras);
				mOnlineDataScanner.start();
				OnlineDataController.mUserFavChangeForAlbumList = false;
			}
		}
	}
	
	/**
	 * Advances songPage and the base view's page together, so the reply is appended rather than
	 * replacing the list. It is used when a cancel emptied the visible rows while more pages
	 * remained.
	 */
	public void updateSongNextPage() {
		if (mCurrentTab == TAB_SONGS) {
			showDialogLoading("正在获取数据，请稍等...");
			setPage(songPage + 1);
			songPage++;
			setPageNo(ONCE_PAGE_COUNT);
			HashMap<String, String> extras = new HashMap<String, String>();
			extras.put("bduss", mLoginHelper.getBduss());
			extras.put("token", mLoginHelper.getLoginToken());
			extras.put("page", "0");
			extras.put("pageNo", Integer.toString(ONCE_PAGE_COUNT));
			if(mOnlineDataScanner != null)mOnlineDataScanner.cancelTask();
			mOnlineDataScanner = new OnlineDataScanner(mContext, mCurrentHandler, 2, extras);
			mOnlineDataScanner.start();
		}
	}
	
	/**
	 * Loads page 0 of whichever tab is current, keeping the base view's page and page size in step
	 * with the local counters.
	 */
	public void updateDataFirst() {
		showDialogLoading(TingApplication.getAppContext().getString(R.string.data_loading_message));
		if (mLoginHelper.isLoginSuccess()) {
			if (mCurrentTab == TAB_SONGS) {
				setPage(0);
				songPage = 0;
				setPageNo(ONCE_PAGE_COUNT);
				HashMap<String, String> extras = new HashMap<String, String>();
				extras.put("bduss", mLoginHelper.getBduss());
				extras.put("token", mLoginHelper.getLoginToken());
				extras.put("page", "0");
				extras.put("pageNo", Integer.toString(ONCE_PAGE_COUNT));
				if(mOnlineDataScanner != null)mOnlineDataScanner.cancelTask();
				mOnlineDataScanner = new OnlineDataScanner(mContext, mCurrentHandler, 2, extras);
				mOnlineDataScanner.start();
			} else {
				setPage(0);
				albumPage = 0;
				setPageNo(ONCE_PAGE_COUNT_A);
				HashMap<String, String> extras = new HashMap<String, String>();
				extras.put("bduss", mLoginHelper.getBduss());
				extras.put("token", mLoginHelper.getLoginToken());
				extras.put("page", "0");
				extras.put("pageNo", Integer.toString(ONCE_PAGE_COUNT_A));
				if(mOnlineDataScanner != null)mOnlineDataScanner.cancelTask();
				mOnlineDataScanner = new OnlineDataScanner(mContext, mCurrentHandler, 3, extras);
				mOnlineDataScanner.start();
			}
		}
	}
	
	/**
	 * Call for update the data when the tabs was clicked.
	 * */
	private void processTabClick(int current) {
		// A click on the tab that is already current is ignored. Otherwise the tab state changes
		// at once, even when the network is down and only a toast is shown.
		if (mCurrentTab != current) {
			mCurrentTab = current;
			getLevelData();
			
			if (mOnlineContentScanner != null) 
				mOnlineContentScanner.cancelTask();
			updateTab();
			if (current == TAB_SONGS) {
				if (!NetworkHelpers.isNetworkAvailable(mContext)) {
					ToastUtils.showShortToast(mContext, "网络未能成功连接，在线功能无法使用");
				}else{
					mLogger.i("click tab_songs");
					showMoreLoadingSong(false);
					if (OnlineDataController.mUserFavChangeForSongList) {
						Log.e("mytingsongalbume click tab", "mUserFavChangeForSongList is true");
					}
					// A fetch is needed when the song list was never built or favorites changed
					// elsewhere. Otherwise the cached mDatas is shown again without a request, or
					// the empty state when it holds nothing.
					if (mListView == null || OnlineDataController.mUserFavChangeForSongList) {
						showDialogLoading("加载中，请稍后");
						setPage(0);
						songPage = 0;
						setPageNo(ONCE_PAGE_COUNT);
						HashMap<String, String> extras1 = new HashMap<String, String>();
						extras1.put("bduss", mLoginHelper.getBduss());
						extras1.put("token", mLoginHelper.getLoginToken());
						extras1.put("page", "0");
						extras1.put("pageNo", Integer.toString(ONCE_PAGE_COUNT));
						if(mOnlineDataScanner != null)mOnlineDataScanner.cancelTask();
						mOnlineDataScanner = new OnlineDataScanner(mContext, mCurrentHandler, 2, extras1);
						mOnlineDataScanner.start();
						OnlineDataController.mUserFavChangeForSongList = false;
					} else {
						mCurrentTab = current;
						if (mDatas == null || mDatas.isEmpty()) {
							showLoadingView(mContext.getString(R.string.myting_song_empty_description)+"\n"+mContext.getString(R.string.myting_song_empty_sub));
							mViewContainerSong.setVisibility(View.GONE);
							mViewContainerAlbum.setVisibility(View.GONE);
						} else {
							mViewContainerSong.setVisibility(View.VISIBLE);
							mViewContainerAlbum.setVisibility(View.GONE);
							unShowLoadingView();
							mViewContainerSong.requestLayout();
						}
					}
				}
			} else {
				if (!NetworkHelpers.isNetworkAvailable(mContext)) {
					ToastUtils.showShortToast(mContext, "网络未能成功连接，在线功能无法使用");
				}else{
					mLogger.i("click tab_albums");
					showMoreLoadingAlbum(false);
					if (OnlineDataController.mUserFavChangeForAlbumList) {
						Log.e("mytingsongalbume click tab", "mUserFavChangeForAlbumList is true");
					}
					// Same rule for albums: a null mListViewAlbum means the album tab has never
					// loaded, which forces a fetch.
					if (mListViewAlbum == null || OnlineDataController.mUserFavChangeForAlbumList) {
						showDialogLoading("加载中，请稍后");
						setPage(0);
						albumPage = 0;
						setPageNo(ONCE_PAGE_COUNT_A);
						HashMap<String, String> extras1 = new HashMap<String, String>();
						extras1.put("bduss", mLoginHelper.getBduss());
						extras1.put("token", mLoginHelper.getLoginToken());
						extras1.put("page", "0");
						extras1.put("pageNo", Integer.toString(ONCE_PAGE_COUNT_A));
						if(mOnlineDataScanner != null)mOnlineDataScanner.cancelTask();
						mOnlineDataScanner = new OnlineDataScanner(mContext, mCurrentHandler, 3, extras1);
						mOnlineDataScanner.start();
						OnlineDataController.mUserFavChangeForAlbumList = false;
					} else {
						mCurrentTab = current;
						if (mDatasAlbum == null || mDatasAlbum.isEmpty()) {
							showLoadingView(mContext.getString(R.string.myting_album_empty_description)+"\n"+mContext.getString(R.string.myting_song_empty_sub));
							mViewContainerAlbum.setVisibility(View.GONE);
							mViewContainerSong.setVisibility(View.GONE);
						} else {
							mViewContainerAlbum.setVisibility(View.VISIBLE);
							mViewContainerSong.setVisibility(View.GONE);
							unShowLoadingView();
							mViewContainerAlbum.requestLayout();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Update the selected state of the song and album tabs.
	 * **/
	private void updateTab() {
		if(mCurrentTab == TAB_SONGS){
			mArtistSongView.setSelected(true);
			mArtistAlbumView.setSelected(false);
		}else{
			mArtistAlbumView.setSelected(true);
			mArtistSongView.setSelected(false);
		}
	}

	/**
	 * Like updateDataFirst for songs, but it uses the inline loading view instead of the dialog.
	 */
	public void updateDataSong() {
		showLoadingView(TingApplication.getAppContext().getString(R.string.data_loading_message));
		if (mLoginHelper.isLoginSuccess()) {
			setPage(0);
			songPage = 0;
			setPageNo(ONCE_PAGE_COUNT);

			HashMap<String, String> extras = new HashMap<String, String>();
			extras.put("bduss", mLoginHelper.getBduss());
			extras.put("token", mLoginHelper.getLoginToken());
			extras.put("page", "0");
			extras.put("pageNo", Integer.toString(ONCE_PAGE_COUNT));
			if(mOnlineDataScanner != null)mOnlineDataScanner.cancelTask();
			mOnlineDataScanner = new OnlineDataScanner(mContext, mCurrentHandler, 2, extras);
			mOnlineDataScanner.start();
		}
	}
	/**
	 * With null it clears any held songs and shows the empty-state text with both containers
	 * hidden. Otherwise it replaces mDatas, builds the adapter with the night or day row layout on
	 * first use, and updates the footer from mHasMore.
	 */
	public void setDataSong(ArrayList<BaiduMp3MusicFile> bmmfs) {
		unShowDialogLoading();
		updateTab();
		
		if (bmmfs == null) {
			showLoadingView(mContext.getString(R.string.myting_song_empty_description)+"\n"+mContext.getString(R.string.myting_song_empty_sub));
			mViewContainerSong.setVisibility(View.GONE);
			mViewContainerAlbum.setVisibility(View.GONE);
			if (mDatas != null) {
				mDatas.clear();
				if(mAdapter != null) mAdapter.notifyDataSetChanged();
			}
		} else {
			mViewContainerAlbum.setVisibility(View.GONE);
			mViewContainerSong.setVisibility(View.VISIBLE);
			mViewContainerSong.requestLayout();
			unShowLoadingView();
			if (mDatas == null) {
				mDatas = new ArrayList<BaiduMp3MusicFile>();
			}
			mDatas.clear();
			mDatas.addAll(bmmfs);
			if(mAdapter == null){
				if (isInNightMode()) {
					mAdapter = new OnlineSongItemAdapter(mContext, R.layout.night_mode_list_item_no_left_number, 0, mDatas);							
				} else {
					mAdapter = new OnlineSongItemAdapter(mContext, R.layout.list_item_no_left_number, 0, mDatas);						
				}
				mListView.setAdapter(mAdapter);
			}else{
				mAdapter.notifyDataSetChanged();
			}
			updateFootviewSong();
		}
		
		// This runs even for a null result, so the activity moves on to this view whether or not
		// any favorites exist.
		if (isFirst) {
			mMyTingActivity.showNextContentView();
			isFirst = false;
		}
	}
	
	/**
	 * mHasMore comes from the latest song reply. True keeps the "more" footer, and false swaps in
	 * the count bar.
	 */
	public void updateFootviewSong() {
		LogUtil.d(TAG,"++updateFootview,totalCount:"+getTotalCount()+",page:"+getPage()+",pageNo:"+getPageNo());
		mMoreTextView.setText("更多");
		
		if (mHasMore) {
			showFooterViewSong();
		} else {
			unShowFooterViewSong();
		}
	}
	
	@Override
	public boolean handleBack() {
                mLogger.i("+++++handleBack ");

		boolean consume = false;
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			if(mOnlineDataScanner != null)mOnlineDataScanner.cancelTask();
			mLoadingDialog.dismiss();
			consume = true;
		}
		return consume;
	}
	
	@Override
	public void onContextItemSelected(MenuItem item) {
		if(mListView != null){
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			int position = menuInfo.position-mListView.getHeaderViewsCount();
			int id = item.getItemId();
			BaiduMp3MusicFile baiduMp3MusicFile = null;
			baiduMp3MusicFile = mDatas.get(position-mListView.getHeaderViewsCount());
			switch(id){
			case MyTingActivity.PLAY:
				String title = "我收藏的歌曲";
				mMyTingActivity.playMyFav(mDatas, position-mListView.getHeaderViewsCount(), title, "我的收藏");
				break;
			case MyTingActivity.PAUSE:
				mMyTingActivity.pauseMusic(baiduMp3MusicFile.mIdInMusicInfo);
				break;
			case MyTingActivity.DOWNLOAD:
				LogUtil.d(TAG, "+++DOWNLOAD,id:"+mSelectedId);
				mMyTingActivity.insertToDownloadList(baiduMp3MusicFile);
				break;
			case MyTingActivity.CANCEL_MYFAV:// cancel fav
				cancelMyfav(baiduMp3MusicFile);
				break;
			case MyTingActivity.SHARE:// share
				LogUtil.d(TAG, "+++share,id:"+mSelectedId);
				ShareWebsiteDialog showdialog = new ShareWebsiteDialog();
				showdialog.setDate(mCurrentTrackName, mCurrentArtistName, true, true,baiduMp3MusicFile.mId_1,baiduMp3MusicFile.mAlbumImage);
				Dialog alert;
				alert = showdialog.getAlertDialogInstance(mContext);
				alert.show();
				break;
			case MyTingActivity.CANCEL:// cancel
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Must be set before any user input or data arrives. Back navigation, row clicks, playback
	 * highlighting and setDataSong all call into this activity.
	 */
	public void setActivity(MyTingActivity tingActivity) {
		mMyTingActivity = tingActivity;
	}
	
	public void setDataType(int dataType) {
		mType = dataType;
	}
	
	/**
	 * The song footer's "more" text. With songPage 0 it requests page "1" with 50 rows, and the
	 * handler appends the reply. Nothing is requested when the list is empty or the network is
	 * down.
	 */
	class FootViewClickListern implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (!NetworkHelpers.isNetworkAvailable(mContext)) {
				ToastUtils.showLongToast(mContext,"网络未能成功连接,在线功能无法使用");
				return;
			}
			LoginHelper mLoginHelper = LoginHelper.getInstance(mContext);
			if (mDatas != null && mDatas.size() != 0) {
				if (mType < 0) {
					LogUtil.d(TAG,"++++not set dataType!!");
				}
				
				HashMap<String, String> extras = new HashMap<String, String>();
				
					// songPage advances before the login check, so it changes even when no request
					// is sent.
					int page = songPage + 1;
					setPage(page);
					songPage = page;
					getPageNo();
					int pageNo = ONCE_PAGE_COUNT;

					if (mLoginHelper.isLoginSuccess()) {
						extras.put("bduss", mLoginHelper.getBduss());
						extras.put("token", mLoginHelper.getLoginToken());
						extras.put("page", Integer.toString(page));
						extras.put("pageNo", Integer.toString(pageNo));
						if(mOnlineDataScanner != null)mOnlineDataScanner.cancelTask();
						mOnlineDataScanner = new OnlineDataScanner(mContext,
								mCurrentHandler, 2, extras);
						mOnlineDataScanner.start();
						showMoreLoadingSong(true);
					}
				
			}

		}
    }
	
	/**
	 * The album list has no separate footer listener. A click at or beyond headers + data size is
	 * the footer and loads the next album page. For example, with 30 albums and no headers,
	 * position 30 is the footer. Any other click opens that album's songs through the activity.
	 */
	private AdapterView.OnItemClickListener mItemClickListenerAlbum = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (!NetworkHelpers.isNetworkAvailable(mContext)) {
				ToastUtils.showLongToast(mContext,"网络未能成功连接,在线功能无法使用");
				return;
			}

			if (mDatasAlbum != null && mDatasAlbum.size() != 0) {
				int size = mDatasAlbum.size();
				int footCount = mListViewAlbum.getFooterViewsCount();
				HashMap<String, String> extras = new HashMap<String, String>();
				int page = 1;
				if (position >= mListViewAlbum.getHeaderViewsCount() + size){
					LogUtil.d(TAG,"++++more click,dataType:"+mType+",size:"+size+",footer:"+footCount+",pos:"+position);
					page = albumPage + 1;
					albumPage = page;
					getPageNo();
					int pageNo = ONCE_PAGE_COUNT_A;
					if (mLoginHelper.isLoginSuccess()) {
						extras.put("bduss", mLoginHelper.getBduss());
						extras.put("token", mLoginHelper.getLoginToken());
						extras.put("page", Integer.toString(page));
						extras.put("pageNo", Integer.toString(pageNo));
						if(mOnlineDataScanner != null)mOnlineDataScanner.cancelTask();
						mOnlineDataScanner = new OnlineDataScanner(mContext, mCurrentHandler, 3, extras);
						mOnlineDataScanner.start();
						showMoreLoadingAlbum(true);
					}
				}else{
					// getItemAtPosition already accounts for header rows, so the raw position is
					// passed.
					BaiduMp3MusicFile albumbaiduMp3MusicFile = (BaiduMp3MusicFile)mListViewAlbum.getItemAtPosition(position);
					
					mMyTingActivity.onFavAlbumSongsList(albumbaiduMp3MusicFile);
				}
				

			}

		}
	};
	
	/**
	 * Same footer test as the album list. A click on a real row plays mDatas from that row, after
	 * header rows are subtracted from the position.
	 */
	private AdapterView.OnItemClickListener mItemClickListenerSong = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (!NetworkHelpers.isNetworkAvailable(mContext)) {
				ToastUtils.showLongToast(mContext,"网络未能成功连接,在线功能无法使用");
				return;
			}
			LoginHelper loginHelper = LoginHelper.getInstance(mContext);
			if (mDatas != null && mDatas.size() != 0) {
				if (mType < 0) {
					LogUtil.d(TAG,"++++not set dataType!!");
				}
				int size = mDatas.size();
				int footCount = mListView.getFooterViewsCount();
				HashMap<String, String> extras = new HashMap<String, String>();
				if (position >= mListView.getHeaderViewsCount() + size){
					LogUtil.d(TAG,"++++more click,dataType:"+mType+",size:"+size+",footer:"+footCount+",pos:"+position);
					int page = songPage + 1;
					setPage(page);
					songPage = page;
					getPageNo();
					int pageNo = ONCE_PAGE_COUNT;
					if (loginHelper.isLoginSuccess()) {
						extras.put("bduss", loginHelper.getBduss());
						extras.put("token", loginHelper.getLoginToken());
						extras.put("page", Integer.toString(page));
						extras.put("pageNo", Integer.toString(pageNo));
						if(mOnlineDataScanner != null)mOnlineDataScanner.cancelTask();
						mOnlineDataScanner = new OnlineDataScanner(mContext, mCurrentHandler, 2, extras);
						mOnlineDataScanner.start();
						showMoreLoadingSong(true);
					}
				}else{
					String title = "我收藏的歌曲";
					mMyTingActivity.playMyFav(mDatas, position-mListView.getHeaderViewsCount(), title, "我的收藏");
				}
			}
		}
	};
	
	/**
	 * Attaches the song footer on first use. In this state the footer shows only the "more"
	 * container and hides the count bar.
	 */
	private void showFooterViewSong() {
		if(mListView.getFooterViewsCount() == 0){
			mListView.addFooterView(mFootView); 
		}else{
			mFootView.setVisibility(View.VISIBLE);
		}
		
		mBomContainer.setVisibility(View.GONE);
		mMoreContainer.setVisibility(View.VISIBLE);
		mMoreTextView.setVisibility(View.VISIBLE);
		
		if(mMoreCircular != null){
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The footer stays attached but switches to the count bar. For example, with 73 loaded songs
	 * it shows the songs_count string formatted with 73. The more container is hidden, so no
	 * further page can be requested from it.
	 */
	private void unShowFooterViewSong() {
		LogUtil.d(TAG,"++updateFootview,unShowFooterView!!:");
		if(mListView.getFooterViewsCount() == 0){
			mListView.addFooterView(mFootView); 
		}else{
			if(mFootView != null)mFootView.setVisibility(View.VISIBLE);
		}
		
		if(mMoreCircular != null){
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.INVISIBLE);
		}
		
		if(mFootView != null){
			if(mBottomBar != null){
				if (mDatas == null) {
					mBottomBar.setText(getResources().getString(R.string.songs_count, 0));
				} else {
					mBottomBar.setText(getResources().getString(R.string.songs_count, mDatas.size()));
				}
			}
			if(mBomContainer != null){
				mBomContainer.setVisibility(View.VISIBLE);
			}
			if (mMoreContainer != null) {
				mMoreContainer.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Only the footer text changes between the loading and "more" captions. The spinner is kept
	 * hidden in both cases.
	 */
	public void showMoreLoadingSong(boolean show) {
		if (show) {
			if (mMoreTextView != null) {				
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
	
	public void showMoreLoadingAlbum(boolean show) {
		if (show) {
			if (mMoreCircularAlbum != null) {
				mMoreCircularAlbum.setIndeterminate(false);
				mMoreCircularAlbum.setVisibility(View.GONE);
				mMoreTextViewAlbum.setText("载入中，请稍候...");
			}
		} else {
			if (mMoreCircularAlbum != null) {
				mMoreCircularAlbum.setIndeterminate(false);
				mMoreCircularAlbum.setVisibility(View.GONE);
				mMoreTextViewAlbum.setText("更多");
			}
		}	

	}
	 /**
	  * Rows for the album list. Each shows an icon loaded asynchronously from the item's
	  * mSingerImage, the title, the artist and a saved-song count. The ViewHolder type is shared
	  * with TingPlazaActivity.
	  */
	 private class AsyncImageListAdapter extends ArrayAdapter<BaiduMp3MusicFile> {
		 
			private Context mContext;
			private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
			
			LayoutInflater inflater;
			
			private ListView listView;
			
			int mLayoutID;
			public static final String UNKNOWN_STRING = "<unknown>";

			public AsyncImageListAdapter(Context context, int resource,
					int textViewResourceId,
					List<BaiduMp3MusicFile> objects, ListView listview) {
				super(context, resource, textViewResourceId, objects);
				mContext = context;
				mLayoutID = resource;
				baiduMp3MusicFiles = objects;

				inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				listView = listview;
			}
			
			public void stopImageLoad(){
			}
			
			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				Log.e("AsyncImageListAdapter", " adapter notify data changed");
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View rowView = convertView;
				ViewHolder holder;
				// Recycled rows reuse the holder kept in the view tag, so the find calls run only
				// once per row view.
				if (rowView == null) {
					rowView = inflater.inflate(mLayoutID, null);
					holder = new ViewHolder();
					holder.mIcon = (ImageView)rowView.findViewById(R.id.tp_listitem_1_icon);
					holder.mLine1Text = (TextView)rowView.findViewById(R.id.tp_listitem_1_title);
					holder.mLine2Text = (TextView)rowView.findViewById(R.id.tp_listitem_1_tips);
					holder.mPublishTime = (TextView)rowView.findViewById(R.id.tp_listitem_publishtime);
					rowView.setTag(holder);
				} else {
					holder = (ViewHolder) rowView.getTag();
				}
				
				BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);
				
				String imageUrl = item.mSingerImage;
				
				// Non-empty URLs load through Universal Image Loader with memory and disk caching.
				// A failed load or a null bitmap falls back to mDefaultAlbumIcon. An empty URL
				// uses that icon directly.
				if (!StringUtils.isEmpty(imageUrl)) {
					DisplayImageOptions	options = new DisplayImageOptions.Builder()
					.cacheInMemory()
					.cacheOnDisc()
					.build();
					final ViewHolder holder1 = holder;
					ImageLoader.getInstance().
								displayImage(imageUrl, holder.mIcon, options, new ImageLoadingListener() { 
									@Override 
									public void onLoadingStarted(String imageUri, View view) { 
									} 
	
									@Override 
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) { 
										holder1.mIcon.setImageDrawable(mDefaultAlbumIcon);
									} 
	
									@Override 
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { 
										if(loadedImage == null){
											holder1.mIcon.setImageDrawable(mDefaultAlbumIcon);
										}
									} 
	
									@Override 
									public void onLoadingCancelled(String imageUri, View view) { 
									} 
								});
				} else {
					holder.mIcon.setImageDrawable(mDefaultAlbumIcon);
				}
				
				holder.mPublishTime.setVisibility(View.VISIBLE);
				// The publish-time field is reused to show how many songs the album has in
				// favorites, taken from mSongTotal.
				holder.mPublishTime.setText("收藏"+item.mSongTotal+"首");
				holder.mIcon.setVisibility(View.VISIBLE);
				holder.mLine1Text.setText(item.mTrackName);
				// An empty artist or the "<unknown>" marker both show the unknown-singer text.
				if (StringUtils.isEmpty(item.mArtistName) || UNKNOWN_STRING.equals(item.mArtistName)) {
					holder.mLine2Text.setText("未知歌手");
				} else {
					holder.mLine2Text.setText(item.mArtistName);
				}
				
				return rowView;
			}
	    }

	/**
	 * Builds the long-press menu for a song row. Positions at or past the data rows, such as the
	 * footer, get no menu. Pause or play is offered depending on whether this song is playing, and
	 * the names are kept for the share action.
	 */
	private OnCreateContextMenuListener mContextMenuListener =  new OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			mLogger.v("+++onCreateContextMenu");

			AdapterView.AdapterContextMenuInfo mi;
			try {
				mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			} catch (ClassCastException e) {
				return;
			}
			int size = mDatas.size();
			int footCount = ((ListView) v).getFooterViewsCount();
			int pos = mi.position;
			LogUtil.d(TAG,"++++onCreateContextMenu ,size:"+size+",footer:"+footCount+",pos:"+pos);
			if ((pos >= ((ListView) v).getHeaderViewsCount() + size) || mListView == null)
				return;
			BaiduMp3MusicFile baiduMp3MusicFiles = mDatas.get(mi.position-mListView.getHeaderViewsCount());
			
			mSelectedId =baiduMp3MusicFiles.mIdInMusicInfo;
			if (mMyTingActivity.isPlaying(mSelectedId)) {
				menu.add(0, MyTingActivity.PAUSE, 0,
						"暂停播放");
			} else {
				menu.add(0, MyTingActivity.PLAY, 0,
						"播放");
			}
			menu.add(0, MyTingActivity.CANCEL_MYFAV, 0,
					"取消收藏");
			
			menu.add(0, MyTingActivity.DOWNLOAD, 0, "下载");
			menu.add(0, MyTingActivity.SHARE, 0, "分享");
			menu.add(0, MyTingActivity.CANCEL, 0, "取消");
			
			mCurrentAlbumName = baiduMp3MusicFiles.mAlbumName;
			mCurrentArtistName = baiduMp3MusicFiles.mArtistName;
			mCurrentTrackName = baiduMp3MusicFiles.mTrackName;
			menu.setHeaderTitle(mCurrentTrackName + " " + mCurrentArtistName);
		}
	};
	
	
	/**
	 * Rows for the song list. Each row has an expandable action menu for removing from favorites,
	 * downloading and sharing. At most one row is expanded at a time, the one whose mIdInMusicInfo
	 * equals mShowMenuId, and the playing or paused song is drawn highlighted.
	 */
	private class OnlineSongItemAdapter extends ArrayAdapter<BaiduMp3MusicFile> {
		 
		private Context mContext;
		private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
		
		LayoutInflater inflater;
		
		int mLayoutID;
		int mNowPlayingPos = -1;
		public static final String UNKNOWN_STRING = "<unknown>";

		public OnlineSongItemAdapter(Context context, int resource,
				int textViewResourceId,
				List<BaiduMp3MusicFile> objects) {
			super(context, resource, textViewResourceId, objects);
			mContext = context;
			mLayoutID = resource;
			baiduMp3MusicFiles = objects;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		 /**
		  * Collapses every row by clearing mShowMenuId and rebinding. onScrollStateChanged calls
		  * it.
		  */
		 public void hideMenu() {
			 mShowMenuId = -1;
			 notifyDataSetChanged();
		}
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			ViewHolder holder;
			// The item is fetched before the recycling branch because the listeners bound below
			// must capture this position's item, not the one the recycled view last showed.
			final BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);
			
			final long id = item.mIdInMusicInfo;
			if (rowView == null) {
				rowView = inflater.inflate(mLayoutID, null);
				holder = new ViewHolder();
				holder.mIndicator = (ImageView)rowView.findViewById(R.id.tp_list_item_2_state);
				holder.mLine1Text = (TextView)rowView.findViewById(R.id.tp_list_item_2_title);
				holder.mLine2Text = (TextView)rowView.findViewById(R.id.tp_list_item_2_tips);
				holder.mArrowContainer = (RelativeLayout) rowView.findViewById(R.id.local_list_item_arrow_container);
				holder.mMenuLayout = (LinearLayout) rowView.findViewById(R.id.local_list_click_menu);
				holder.itemContainer = (RelativeLayout) rowView.findViewById(R.id.local_list_item_name_container);
				holder.hint = (ImageView)rowView.findViewById(R.id.local_list_item_5_arrow);
				
				// setCompoundDrawables draws nothing without bounds, so the bounds are set from
				// the drawable's minimum size first.
				TextView tv = (TextView)rowView.findViewById(R.id.menu_txt_fav);
				tv.setText("取消收藏");
				Drawable drawable = mRes.getDrawable(R.drawable.ic_dropdown_remove_fav);
				if (drawable != null) {
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());				
				}
				tv.setCompoundDrawables(null, drawable, null, null);
				
				holder.mImgLine = (ImageView) rowView.findViewById(R.id.hot_list_item_line);
				holder.mMenuFav = rowView.findViewById(R.id.menu_txt_fav);
				holder.mMenuDownload = rowView.findViewById(R.id.menu_txt_download);
				holder.mMenuShare = rowView.findViewById(R.id.menu_txt_share);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			final ViewHolder holder1 = holder;

			// Listeners are rebound on every call because a recycled row may now show a different
			// song.
			holder.mMenuFav.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {	
					cancelMyfav(item);
					if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
						holder1.mMenuLayout.setVisibility(View.GONE);
						holder1.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = -1;
						holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
					}
				}
			});

			holder.mMenuDownload.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					item.mFrom = "我的收藏";
					mMyTingActivity.startDownloadItem(item, false);
					if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
						holder1.mMenuLayout.setVisibility(View.GONE);
						holder1.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = -1;
						holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
					}
				}
			});

			holder.mMenuShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
						holder1.mMenuLayout.setVisibility(View.GONE);
						holder1.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = -1;
						holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
					}
					ShareWebsiteDialog showdialog = new ShareWebsiteDialog();
					if (item.mAlbumImage != null) {
						Log.e("songlistview", "mAlbumImage is "+item.mAlbumImage);
					}else{
						Log.e("songlistview", "albumIamge is null");
					}
					showdialog.setDate(item.mTrackName, item.mArtistName, true, true,item.mId_1,item.mAlbumImage);
					Dialog alert;
					alert = showdialog.getAlertDialogInstance(mContext);
					alert.show();
				}
			});

			// The row body plays on click and toggles the menu on long click. The two listeners
			// work together through isLongClick.
			holder.itemContainer.setOnClickListener(new SongItemClickListener(position,holder));
			holder.itemContainer.setOnLongClickListener(new SongItemLongClickListener(id, holder));
			
			// Every bind starts collapsed, and the check below expands the row only when its song
			// id equals mShowMenuId. This is how a refresh moves the expanded menu from one row to
			// another.
			holder.hint.setImageResource(R.drawable.ic_playlist_hint);
			holder.mMenuLayout.setVisibility(View.GONE);
			holder.mImgLine.setVisibility(View.VISIBLE);
			// Expanding sets mShowMenuId and rebinds the whole list, so any other expanded row
			// collapses. Collapsing acts on this row directly.
			holder.mArrowContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder1.mMenuLayout.getVisibility() == View.GONE) {
						holder1.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = id;
						notifyDataSetChanged();
					} else {
						holder1.mMenuLayout.setVisibility(View.GONE);
						holder1.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = -1;
						holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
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
				mShowMenuId = id;
				holder.hint.setImageResource(R.drawable.ic_playlist_hint_up);
			}
			if (StringUtils.isEmpty(item.mTrackName) || UNKNOWN_STRING.equals(item.mTrackName)) {
				holder.mLine1Text.setText("未知歌曲");
			} else {
				holder.mLine1Text.setText(item.mTrackName);
			}
			if (StringUtils.isEmpty(item.mArtistName) || UNKNOWN_STRING.equals(item.mArtistName)) {
				holder.mLine2Text.setText("未知歌手");
			} else {
				holder.mLine2Text.setText(item.mArtistName);
			}
			// A row is highlighted when its id is positive, playback is running and it is the
			// playing id, or when the playing id is paused and matches. Otherwise the normal night
			// or day colors apply.
			long audioId = mMyTingActivity.getPlayingId();
			boolean isPlaying = mMyTingActivity.isPlaying();
			// Highlight the row of the song that is playing or paused.
			if(id > 0 && isPlaying && audioId == id){
				
				holder.mIndicator.setVisibility(View.VISIBLE);
				ColorStateList titleColor = mContext.getResources().getColorStateList(R.color.music_play_status_text);
				holder.mLine1Text.setTextColor(titleColor);
				holder.mLine2Text.setTextColor(titleColor);
			}else if(audioId > 0 && mMyTingActivity.isPaused(audioId) && audioId == id){
				holder.mIndicator.setVisibility(View.VISIBLE);
				ColorStateList titleColor = mContext.getResources().getColorStateList(R.color.music_play_status_text);
				holder.mLine1Text.setTextColor(titleColor);
				holder.mLine2Text.setTextColor(titleColor);
			}else{
				holder.mIndicator.setVisibility(View.INVISIBLE);
				ColorStateList titleColor = mContext.getResources().getColorStateList(isInNightMode()?R.color.night_mode_textcolor_grid_item:R.color.list_item_title_color);
				ColorStateList tipColor = mContext.getResources().getColorStateList(isInNightMode()?R.color.night_mode_textcolor_grid_item_2:R.color.list_item_tip_color);
				
				holder.mLine1Text.setTextColor(titleColor);
				holder.mLine2Text.setTextColor(tipColor);
			}
			return rowView;
		}
    }
	/**
	 * mIdInMusicInfo of the row whose menu is expanded, or -1 when none is.
	 */
	public long mShowMenuId = -1;
	/**
	 * Set by a long click and cleared by the next click. A long click returns false, so the
	 * framework still delivers a click on release. This flag stops that click from starting
	 * playback.
	 */
	public boolean isLongClick = false;
	
	/**
	 * Stores the row position as an index into mDatas and passes it to playMyFav.
	 */
	class SongItemClickListener implements OnClickListener {
		Object vh;
		private int id;

		SongItemClickListener(int index, Object v) {
			id = index;
			vh = v;
		}

		@Override
		public void onClick(View v) {
			if (vh instanceof ViewHolder) {
				ViewHolder vhodler = (ViewHolder) vh;
				if(!isLongClick){
					String title = "我收藏的歌曲";
					mMyTingActivity.playMyFav(mDatas, id, title, "我的收藏");
					if (vhodler.mMenuLayout.getVisibility() == View.VISIBLE) {
						vhodler.mMenuLayout.setVisibility(View.GONE);
						
						mShowMenuId = -1;
						vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
					}
				}
				isLongClick = false;
			}
        }
	}
	
	/**
	 * Toggles the row's action menu on long press.
	 */
	class SongItemLongClickListener implements OnLongClickListener {
		Object vh;
		private long id;

		SongItemLongClickListener(long index, Object v) {
			id = index;
			vh = v;
		}

		@Override
		public boolean onLongClick(View arg0) {
			mShowMenuId = id;
			isLongClick = true;
			if (vh instanceof ViewHolder) {
				ViewHolder vhodler = (ViewHolder) vh;
				// notifyDataSetChanged only schedules a rebind, so the visibility check below
				// still sees the collapsed state and does not undo the expansion.
				if (vhodler.mMenuLayout.getVisibility() == View.GONE) {
					mShowMenuId = id;
					mAdapter.notifyDataSetChanged();
				}
				if (vhodler.mMenuLayout.getVisibility() == View.VISIBLE) {
					vhodler.mMenuLayout.setVisibility(View.GONE);
					mShowMenuId = -1;
					vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
				}
			}
			return false;
		}
	}
	
	/**
	 * mId_1 of the song whose removal from favorites is in progress, or -1 when idle. The type 7
	 * reply uses it and mWorkingBmmf to find the row and build the toast.
	 */
	long mIsWorkingId = -1;
	BaiduMp3MusicFile mWorkingBmmf = null;
	
	/**
	 * Starts at most one removal at a time. While mIsWorkingId is positive, further requests are
	 * dropped silently. A logged-out user gets the login dialog instead.
	 */
	private void cancelMyfav(BaiduMp3MusicFile bmmf) {
		if (bmmf == null) {			
			ToastUtils.showShortToast(mContext, "未能成功取消收藏...");
			return;
		}
		if (mIsWorkingId <= 0) {
			HashMap<String, String> extras = new HashMap<String, String>();
			if (!mLoginHelper.isLoginSuccess()) {
				ToastUtils.showLoginDialog(mContext);
				return;
			} else {
				extras.put("bduss", mLoginHelper.getBduss());
				extras.put("token", mLoginHelper.getLoginToken());
				extras.put("song_id", Long.toString(bmmf.mId_1));
				int dataType = 7;
				OnlineDataScanner aysncHanlder = new OnlineDataScanner(mContext, mCurrentHandler, dataType, extras);
				aysncHanlder.start();
				mIsWorkingId = bmmf.mId_1;
				mWorkingBmmf = bmmf;
			}
		}
	}
	/**
	 * Deletes local favorite rows whose data column equals the song's mId_1. For example, id 12345
	 * gives the selection "data=12345".
	 */
	public void delMyFav(BaiduMp3MusicFile bmmf) {
		if (bmmf != null) {
			String where = "data=" + bmmf.mId_1;
			mContext.getContentResolver().delete(TingMp3DB.FavDataColumns.getFavDataUri(), where, null);
		}
	}
	
	@Override
	public void release() {
		if (mAdapterAlbum != null) {
			((AsyncImageListAdapter)mAdapterAlbum).stopImageLoad();
		}
	}
	
	
	@Override
	public void refreshList() {
		super.refreshList();
		if (mListView != null && mListView.isShown()) {
			mListView.invalidateViews();
		}
		if (mListViewAlbum != null && mListViewAlbum.isShown()) {
			mListViewAlbum.invalidateViews();
		}
		if (mFootView != null) {
			if (mBottomBar != null) {
					if (mDatas == null) {
						mBottomBar.setText(getResources().getString(R.string.songs_count, 0));
					} else {
						mBottomBar.setText(getResources().getString(R.string.songs_count, mDatas.size()));
					}
			}
		}

	}
	
	/**
	 * show this view for loading initial result, and load more result.
	 * **/
	private void showLoadingView(String loadingInfo) {
		LogUtil.d(TAG,"++showLoadingView,!!");		
		if ( mLoadingView != null) {
			if(mLoadingView.getVisibility() == View.GONE) mLoadingView.setVisibility(View.VISIBLE);
			if ( mLoadingText != null && loadingInfo != null) 
				mLoadingText.setText(loadingInfo);
		}		
	}
	
	/**
	 * cancel loading or load more result progress.
	 * **/
	private void unShowLoadingView() {
		LogUtil.d(TAG,"++unShowLoadingView,unShowFooterView!!:");
		if(mLoadingCircular != null){
			if(mLoadingCircular != null){
				mLoadingCircular.setIndeterminate(false);
				mLoadingCircular.setVisibility(View.GONE);
			}
			mLoadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * The dialog is created once, with the first message given, so text passed on later calls is
	 * not applied. Back while the dialog is showing cancels the request, flips mCurrentTab to the
	 * other tab and asks the activity to reset its level.
	 */
	public void showDialogLoading(String loadingInfo) {
		if(mLoadingDialog == null)mLoadingDialog = new LoadingDialog(mContext,loadingInfo);
		mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					LogUtil.d(TAG, "++++onKey,onKey");
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {							
						if(mOnlineDataScanner != null)mOnlineDataScanner.cancelTask();
						if(mCurrentTab == TAB_SONGS)mCurrentTab = TAB_ALBUMS;
						else mCurrentTab = TAB_SONGS;
						updateTab();
						mLoadingDialog.dismiss();	
						
						if(mMyTingActivity != null){
							mMyTingActivity.resetLevel();
						}
						return true;
					}
				}
				return false;
			}

		});
		mLoadingDialog.show();
	}
	
	public void unShowDialogLoading() {
		if ( mLoadingDialog != null ) mLoadingDialog.dismiss();		
	}
	
	@Override
	public void switchNightMode(boolean isNightMode) {
		super.switchNightMode(isNightMode);
		int color;
		ColorStateList csl;
		if (isNightMode) {
			csl = mContext.getResources().getColorStateList(R.color.night_mode_my_fav_tab_text);
			if (mListView != null) {
				if(mDatas != null && mDatas.size() > 0){
					mAdapter = new OnlineSongItemAdapter(mContext,
							R.layout.night_mode_list_item_no_left_number, 0, mDatas);				
					mListView.setAdapter(mAdapter);
				}		
				color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
				mListView.setBackgroundColor(color);
			}
			if (mListViewAlbum != null) {
				if(mDatasAlbum != null && mDatasAlbum.size() > 0){
					mAdapterAlbum = new AsyncImageListAdapter(mContext,
							R.layout.night_mode_tingplaza_list_item_1, 0, mDatasAlbum, mListViewAlbum);				
					mListViewAlbum.setAdapter(mAdapterAlbum);
				}		
				color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
				mListViewAlbum.setBackgroundColor(color);
			}
			
			if (mArtistSongView != null) {
				mArtistSongView.setBackgroundResource(R.drawable.night_mode_bg_artist_tab);
				mArtistSongView.setTextColor(csl);
			}
			if (mArtistAlbumView != null) {
				mArtistAlbumView.setBackgroundResource(R.drawable.night_mode_bg_artist_tab);
				mArtistAlbumView.setTextColor(csl);
			}
			
			color = getResources().getColor(R.color.night_mode_color_window_bg);
			if (mListContain != null) {
				mListContain.setBackgroundColor(color);
			}
			color = getResources().getColor(R.color.night_mode_textcolor_grid_item);
			
			if (mMoreTextView != null) {
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);				
			}
			mTitleView.setTextColor(color);
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);

		} else {
			color = mContext.getResources().getColor(R.color.color_window_bg);
			if (mListView != null) {
				if(mDatas != null && mDatas.size() > 0){
					mAdapter = new OnlineSongItemAdapter(mContext,
							R.layout.list_item_no_left_number, 0, mDatas);				
					mListView.setAdapter(mAdapter);
				}			
				color = mContext.getResources().getColor(R.color.color_window_bg);
				mListView.setBackgroundColor(color);
			}
			if (mListViewAlbum != null) {
				if(mDatasAlbum != null && mDatasAlbum.size() > 0){
					mAdapterAlbum = new AsyncImageListAdapter(mContext,
							R.layout.tingplaza_list_item_1, 0, mDatasAlbum, mListViewAlbum);				
					mListViewAlbum.setAdapter(mAdapterAlbum);
				}			
				color = mContext.getResources().getColor(R.color.color_window_bg);
				mListViewAlbum.setBackgroundColor(color);
			}
			
			int colorBlack = getResources().getColor(R.color.black);
			
			if (mArtistSongView != null) {
				mArtistSongView.setBackgroundResource(R.drawable.bg_artist_tab);
				mArtistSongView.setTextColor(colorBlack);
			}
			if (mArtistAlbumView != null) {
				mArtistAlbumView.setBackgroundResource(R.drawable.bg_artist_tab);
				mArtistAlbumView.setTextColor(colorBlack);
			}
			if (mListContain != null) {
				mListContain.setBackgroundColor(color);
			}
			color = getResources().getColor(R.color.textcolor_grid_item);
			if (mMoreTextView != null) {
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.more_footer_img);
			}
			mTitleView.setTextColor(Color.WHITE);
			mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
		}
		
		// isInNightMode() already reflects the new mode here, because super.switchNightMode ran
		// first.
		if (mListViewAlbum != null) {
			mListViewAlbum.setDivider(getResources().getDrawable(isInNightMode()?R.drawable.night_mode_line_list_cross:R.drawable.line_list_cross));
		}
	}
}
