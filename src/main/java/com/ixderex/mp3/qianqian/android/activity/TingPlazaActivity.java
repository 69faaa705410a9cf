/*
 * Runs the online music browsing screen as a stack of levels, shown one at a time in a single
 * content frame: a homepage, lists of new songs, charts, singers, albums, topics, votes and search
 * results, detail pages and a radio page. Most navigation calls record a pending LevelData, reset
 * the paging fields and let getLevelData start an OnlineDataScanner with a data type code and
 * extras. The result comes back as a Message to handleLevelData, which stores the list and total
 * on the pending level and calls changeTolevel. changeTolevel builds or reuses the level's
 * BaseLevelView, pushes the outgoing level onto the front of mPreviousLevels and swaps the view
 * with an animation; gotoPreviouLevel pops that stack to go back. The activity also binds to the
 * music play service to answer playing-state queries, applies night mode changes to every live
 * level, and reacts to playback, connectivity and go-home broadcasts while resumed.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.AutoSearchBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Acts as its own ServiceConnection, since onCreate passes it to MusicUtils.bindToService, and as
 * the AutoSearchBar search listener, so search bar submissions arrive in onSearch.
 */
public class TingPlazaActivity extends BaseOnlineActivity implements AutoSearchBar.OnSearchListener, ServiceConnection {

	/**
	 * Broadcast action that, when received while resumed and not already at the homepage, drops
	 * the whole level stack and shows a freshly built homepage view.
	 */
	public static final String GO_HOME_LEVEL_ACTION = "com.ixderex.mp3.gohomelevel";

	private static final String TAG = "TingPlazaActivity";
	private static final MyLogger mLogger = MyLogger.getLogger("TingPlazaActivity");

	/**
	 * Level codes kept in LevelData.mLevel. getLevelData and changeTolevel branch on them; they
	 * are separate from the numeric data type codes that the scanner requests use.
	 */
	private static final int TINGPLAZA_LEVEL_HOMEPAGE = 0;
	private static final int TINGPLAZA_LEVEL_NEW_SONGS_LIST = 1;
	private static final int TINGPLAZA_LEVEL_TOP_LIST = 2;
	private static final int TINGPLAZA_LEVEL_HOT_SINGERS_LIST = 3;
	private static final int TINGPLAZA_LEVEL_ALBUMS_LIST = 4;
	private static final int TINGPLAZA_LEVEL_DIYALBUMS_LIST = 5;
	private static final int TINGPLAZA_LEVEL_SEARCH_LIST = 6;
	private static final int TINGPLAZA_LEVEL_DIYALBUMS_ITEM = 7;
	private static final int TINGPLAZA_LEVEL_TOP_ITEM = 8;
	private static final int TINGPLAZA_LEVEL_ALBUM_ITEM = 9;
	private static final int TINGPLAZA_LEVEL_HOT_SINGERS_ALBUM_LIST = 10;
	private static final int TINGPLAZA_LEVEL_HOT_SINGER_SONGS_LIST = 11;
	private static final int TINGPLAZA_LEVEL_HOT_SINGER_ALBUM_SONG_LIST = 12;
	private static final int TINGPLAZA_LEVEL_NEW_ALBUM_LIST = 13;
	private static final int TINGPLAZA_LEVEL_NEW_ALBUM_ITEM = 14; 
	private static final int TINGPLAZA_LEVEL_SINGERS_DETAILS = 15;
	private static final int TINGPLAZA_LEVEL_HOT_LISTS = 16;
	private static final int TINGPLAZA_LEVEL_RADIO = 17;
	private static final int TINGPLAZA_LEVEL_VOTE_HOME_LIST = 18;
	private static final int TINGPLAZA_LEVEL_VOTE_DETAIL_LIST = 19;

	/**
	 * Values for mArtistLevel, which decides what getLevelData fetches for the singer details
	 * level.
	 */
	private static final int TINGPLAZA_CHILD_LEVEL_SINGER_SONGS = 1;
	private static final int TINGPLAZA_CHILD_LEVEL_SINGER_ALBUMS = 2;

	/**
	 * Fetched in onCreate; supplies the night mode flag, carries mPreferenceListener, and is told
	 * to refresh the radio on each radio visit.
	 */
	PreferencesController pc = null;

	/**
	 * Created by gotoHomepageLevel. onResume, onPause and changeTolevel start and stop its
	 * scrolling through this field even while another level covers it.
	 */
	private TingPlazaHomePageView mHomePageView;

	/**
	 * Kept across visits: changeTolevel builds it once and on later visits only calls refreshList
	 * on it.
	 */
	private TingPlazaHotListsView mHotListsView;

	BaseAdapter mAdapter;

	/**
	 * Holds the current level's view; each level switch removes all children before adding the new
	 * one.
	 */
	FrameLayout mContentContainer;

	LinearLayout mHeaderContainer;

	LinearLayout mProgressBar;

	TingPlazaSearchListView mTingPlazaSearchListView;

	/**
	 * Query of the last search, exposed by getSearchString; gotoHomepageLevel resets it to an
	 * empty string.
	 */
	String mQuery;
	
	/**
	 * Related word from the last search result bundle under key "rsword". It is only replaced when
	 * a later result carries a non-null word, and it is handed to each search list view.
	 */
	String mRsWord;

	/**
	 * True when the current search came from voice input; a newly built search view then gets the
	 * voice suggestion list.
	 */
	boolean mIsVoiceSearch;
	
    /**
     * Set in onCreate to the most recently created instance and returned by
     * getTingPlazaActivityContext; null until the first onCreate.
     */
    static Context mTingContext;

	/**
	 * For the singer details level, TINGPLAZA_CHILD_LEVEL_SINGER_SONGS makes getLevelData ask for
	 * the singer's songs; any other value asks for the singer's albums. onHotSingerItem sets
	 * songs, and the singer album list level resets it to -1.
	 */
	private int mArtistLevel = -1;

	/**
	 * Decor view of the radio window, taken on the first radio visit and reused while the radio
	 * LevelData still holds it.
	 */
	View radioView = null;

	/**
	 * Read from preferences in onCreate and kept current by mPreferenceListener.
	 */
	protected boolean mNightMode = false;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mLogger.d("+++onServiceConnected!!");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mLogger.d("+++onServiceDisconnected!!");
		}
	};

	/**
	 * Reacts only to the "night_mode" key. Every view of the current level and of mPreviousLevels
	 * whose mode differs from the new value is switched, so views already in that mode are left
	 * alone; the pending level's view is not touched. The container background is repainted last.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (!StringUtils.isEmpty(key) && key.equals("night_mode")) {
				mNightMode = sharedPreferences.getBoolean(key, false);
				getResources().getColor(R.color.night_mode_textcolor_grid_item);
				if (mLevelData.mContentView != null
						&& mLevelData.mContentView instanceof BaseLevelView
						&& ((BaseLevelView) mLevelData.mContentView).isInNightMode() != mNightMode) {
					((BaseLevelView) mLevelData.mContentView).switchNightMode(mNightMode);
				}
				if (mPreviousLevels != null && mPreviousLevels.size() > 0) {
					int size = mPreviousLevels.size();
					for (int i = 0; i < size; i++) {
						View view = mPreviousLevels.get(i).mContentView;
						if (view instanceof BaseLevelView
								&& ((BaseLevelView) view).isInNightMode() != mNightMode) {
							((BaseLevelView) view).switchNightMode(mNightMode);
						}
					}
				}
				mContentContainer.setBackgroundColor(mNightMode
						? getResources().getColor(R.color.night_mode_color_window_bg)
						: getResources().getColor(R.color.color_window_bg));
			}
		}
	};

	/**
	 * Row view holder: keeps references to one list row's text lines, rank and position, icons,
	 * indicator, containers and its download, favourite and share menu entries.
	 */
	static class ViewHolder {

		public TextView mLine1Text;

		public TextView mLine2Text;

		public ImageView mRank;

		public TextView mPos;

		public TextView mPublishTime;

		public ImageView mIcon;

		public ImageView mIndicator;

		public ImageView mImgLine;

		ViewGroup mSongContainer;

		ViewGroup mNameContainer;

		LinearLayout mMenuLayout;

		View mMenuDownload;

		View mMenuFav;

		View mMenuShare;

		RelativeLayout itemContainer;

		RelativeLayout mArrowContainer;

		ImageView hint;

		public ImageView mIconTag;
	}

	/**
	 * True only when the service is bound, its current audio id equals id and it reports paused. A
	 * RemoteException is swallowed and yields false. With the service paused on id 42,
	 * isPaused(42) is true and isPaused(7) is false.
	 */
	@Override
	public boolean isPaused(long id) {
		boolean r = false;
		if (mService != null) {
			try {
				long audioId = mService.getAudioId();
				boolean playing = mService.isPaused();
				if ((audioId == id) && (playing == true)) {
					r = true;
				}
			} catch (RemoteException ex) {

			}
		}
		return r;
	}

	/**
	 * Compares the service's own current id with itself, so this reduces to whether the service
	 * reports playing; with no bound service getAudioId gives -1 and the result is false.
	 */
	@Override
	public boolean isPlaying() {
		long id = getAudioId();
		return isPlaying(id);
	}

	/**
	 * Same test as isPaused but with the service's playing flag: true only when the bound service
	 * is on this id and playing, false on any RemoteException.
	 */
	@Override
	public boolean isPlaying(long id) {
		boolean r = false;
		if (mService != null) {
			try {
				long audioId = mService.getAudioId();
				boolean playing = mService.isPlaying();
				if ((audioId == id) && (playing == true)) {
					r = true;
				}
			} catch (RemoteException ex) {
			}
		}
		return r;
	}

	@Override
	public long getPlayingId() {
		return getAudioId();
	}
	
	/**
	 * Returns -1 when the service is not bound yet or the remote call fails; callers compare this
	 * against item ids.
	 */
	private long getAudioId() {
		if (mService != null) {
			try {
				return mService.getAudioId();
			} catch (RemoteException ex) {
			}
		}
		return -1;
	}

	/**
	 * Called for the binding started in onCreate. From here on, isPlaying, isPaused and getAudioId
	 * reach the service through mService; before this they all give their default answers.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder obj) {
		mService = IMusicPlayService.Stub.asInterface(obj);
	}

	/**
	 * Leaves mService as it is; remote calls on a dead binder throw a RemoteException, which the
	 * state queries above catch.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first, because the homepage load timing started here is ended in onResume.
		mLogController = LogController.createInstance(getApplicationContext());
		mLogController.startRecordHomePageLoad();

		// Night mode is read and the listener registered before the layout is set, so the first
		// frame already gets the right background.
		pc = PreferencesController.getPreferences(this);
		mNightMode = pc.getNightMode();
		pc.addListener(mPreferenceListener);
		
		setContentView(R.layout.tingplaza_main_layout);

		mTingContext = this;
		// Binds only when mToken is still null, so an existing binding token is kept.
		if (mToken == null) {
			mToken = MusicUtils.bindToService(this, this);
		}
		mHeaderContainer = (LinearLayout) findViewById(R.id.ting_plaza_header_container);
		mContentContainer = (FrameLayout) findViewById(R.id.ting_plaza_content_container);

		if (mNightMode) {
			mContentContainer.setBackgroundColor(getResources().getColor(
				R.color.night_mode_color_window_bg));
		} else {
			mContentContainer.setBackgroundColor(getResources().getColor(
			R.color.color_window_bg));
		}
		// Starts from a homepage LevelData with no view, an empty pending slot and an empty back
		// stack, so gotoHomepageLevel takes its create branch.
		mLevelData = new LevelData(TINGPLAZA_LEVEL_HOMEPAGE, null, null);
		mPendingLevelData = null;
		mPreviousLevels.clear();
		gotoHomepageLevel(mLevelData);

		if (mNightMode) {
			getResources().getColor(R.color.night_mode_textcolor_grid_item);
		}

		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; the status receiver is active only while the
		// activity is resumed.
		unregisterReceiver(mStatusListener);
		// Cancels any running suggestion lookup of the home or search view, whichever is current,
		// when leaving the foreground.
		if (mLevelData != null && mLevelData.mLevel == TINGPLAZA_LEVEL_HOMEPAGE) {
			if (mLevelData.mContentView instanceof TingPlazaHomePageView) {
				TingPlazaHomePageView tingPlazaHomepageView = (TingPlazaHomePageView) mLevelData.mContentView;
				tingPlazaHomepageView.cancelSuggestionTask();
			}
		} else if (mLevelData != null && mLevelData.mLevel == TINGPLAZA_LEVEL_SEARCH_LIST) {
			if (mLevelData.mContentView instanceof TingPlazaSearchListView) {
				TingPlazaSearchListView tingPlazaSearchListView = (TingPlazaSearchListView) mLevelData.mContentView;
				tingPlazaSearchListView.cancelSuggestionTask();
			}
		}
		mIsInAnimation = false;

		// Home view scrolling stops here and is restarted in onResume.
		if(mHomePageView != null){
			mHomePageView.stopScroll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Covers the two playback broadcasts, network connectivity changes and
		// GO_HOME_LEVEL_ACTION; the filter is copied into a new IntentFilter for registration.
		IntentFilter f = new IntentFilter();
		f.addAction("com.ixderex.mp3.playing_state_changed");
		f.addAction("com.ixderex.mp3.playinfo_changed");
		f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		f.addAction(GO_HOME_LEVEL_ACTION);
		registerReceiver(mStatusListener, new IntentFilter(f));
		
		// Ends the homepage load timing that onCreate started.
		mLogController.endRecordHomePageLoad();
		
		// Restarts the scrolling stopped in onPause and rechecks the head images.
		if(mHomePageView != null){
			mHomePageView.startScroll();
			mHomePageView.checkHeadImages();
		}
	}
	
	/**
	 * Removes the night mode listener, then, for every stacked level, the current level and the
	 * pending level in turn, clears the cached list and releases the BaseLevelView, nulling the
	 * references so no level keeps views or data afterwards.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPreferenceListener != null) {
			PreferencesController pc = PreferencesController.getPreferences(this);
			pc.removeListener(mPreferenceListener);
		}
		
		View view = null;
		if (mPreviousLevels != null) {
			for (int i = 0; i < mPreviousLevels.size(); i ++) {
				if (mPreviousLevels.get(i).mCacheList != null) {
					mPreviousLevels.get(i).mCacheList.clear();
					mPreviousLevels.get(i).mCacheList = null;
				}
				
				view = mPreviousLevels.get(i).mContentView;
				if (view != null && view instanceof BaseLevelView) {
					((BaseLevelView)view).release();
					mPreviousLevels.get(i).mContentView = null;
				}
			}
			mPreviousLevels.clear();
		}
		if (mLevelData != null) {
			if (mLevelData != null && mLevelData.mCacheList != null) {
				mLevelData.mCacheList.clear();
				mLevelData.mCacheList = null;
			}
			view = mLevelData.mContentView;
			if (view != null && view instanceof BaseLevelView) {
				((BaseLevelView)view).release();
				mLevelData.mContentView = null;
			}
			mLevelData = null;
		}
		if (mPendingLevelData != null) {
			if (mPendingLevelData.mCacheList != null) {
				mPendingLevelData.mCacheList.clear();
				mPendingLevelData.mCacheList = null;
			}
			view = mPendingLevelData.mContentView;
			if (view != null && view instanceof BaseLevelView) {
				((BaseLevelView)view).release();
				mPendingLevelData.mContentView = null;
			}
			mPendingLevelData = null;
		}
	}

	public String getSearchString() {
		return mQuery;
	}

	/**
	 * Shows the homepage and drops all navigation state: hides the loading dialog, cancels the
	 * running scanner, clears the query, the pending level and the back stack. A levelData with no
	 * view gets a new home view filled from mOdc.getOnlineMusicHomepage() and becomes mLevelData.
	 * A levelData that already has a view is reused with its search bar cleared and history
	 * refreshed, and that branch leaves mLevelData unchanged. A null levelData does nothing.
	 */
	private void gotoHomepageLevel(LevelData levelData) {
		if (levelData != null) {
			BaseLevelView contentView = (BaseLevelView) levelData.mContentView;
			unShowDialogLoading();
			if(mOnlineContentScanner != null) {
                mOnlineContentScanner.cancelTask();
			}
			mQuery = "";
			mPendingLevelData = null;
			mPreviousLevels.clear();
			if (contentView == null) {
				mLogger.d("+++gotoHomepageLevel(),create new view!!");
				mHomePageView = new TingPlazaHomePageView(this);
				mHomePageView.setTingPlazaActivity(this);
				contentView = mHomePageView;
				ArrayList<BaiduMp3MusicFile> list = mOdc.getOnlineMusicHomepage();
				mHomePageView.setData(list);
				mHomePageView.startScroll();
				levelData.mContentView = contentView;
				mLevelData = levelData;
				mContentContainer.removeAllViews();
			} else {
				mLogger.d("+++gotoHomepageLevel(),contentview exist!!");
				mContentContainer.removeAllViews();
				if (contentView instanceof TingPlazaHomePageView) {
					((TingPlazaHomePageView) contentView).clearSearchBarText();
					((TingPlazaHomePageView) contentView).refreshHistory();
				}
				// A reused home view enters with the Future animation, the same one changeTolevel
				// uses when returning to an existing level.
				startAnimation(contentView, mInAnimationFuture1);
			}

			mContentContainer.addView(contentView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	private void setupTitle() {

	}
	
	/**
	 * Handles one back step and returns true when it consumed it. At the homepage it only closes
	 * an open search list overlay, otherwise returning false. Elsewhere it returns false when the
	 * back stack is empty, and a search level with its suggestion list open just closes that list.
	 * Otherwise the current view is released and the front of mPreviousLevels becomes current;
	 * changeTolevel finds its view built and reuses it without pushing. Example: home, top list,
	 * top item; one back shows the top list, a second shows home and empties the stack.
	 */
	@Override
	public boolean gotoPreviouLevel() {
        boolean result = false;
		if (mLevelData == null) {
			mLogger.d("+++gotoPreviouLevel(),mLevelData is null!!");
		} else {
			int currentLevel = mLevelData.mLevel;
			if (currentLevel == TINGPLAZA_LEVEL_HOMEPAGE) {
				mLogger.d("+++gotoPreviouLevel(),current level:TINGPLAZA_LEVEL_HOMEPAGE");
				// The homepage level's view is cast without a check, so it must be a
				// TingPlazaHomePageView.
				TingPlazaHomePageView view = (TingPlazaHomePageView) mLevelData.mContentView;
				if(mHomePageView != null){
					mHomePageView.startScroll();	
				}
				if(view.isSearchListShow()){
					view.unShowSearchList();
					result = true;
				}
			} else {
				if (mPreviousLevels == null || mPreviousLevels.size() == 0) {
					mLogger.d("+++gotoPreviouLevel(),previous queue is null!!");
					return result;
				}
				if (TINGPLAZA_LEVEL_SEARCH_LIST == currentLevel) {
					TingPlazaSearchListView view = (TingPlazaSearchListView) mLevelData.mContentView;
					if(view.isSearchListShow()){
						view.unShowSearchList();
						return true;
					}
				} 
				// The released view is detached from a LevelData that is about to be dropped,
				// since it is not pushed back onto the stack.
				if (mLevelData != null) {
					View view = mLevelData.mContentView;
					if (view != null && view instanceof BaseLevelView) {
						((BaseLevelView)view).release();
						mLevelData.mContentView = null;
					}
				}
				mPendingLevelData = null;
				mLogger.d("++get previous before,size:" + mPreviousLevels.size());
				// removeFirst takes the level most recently pushed by changeTolevel's addFirst.
				LevelData previousLevelData = mPreviousLevels.removeFirst();
				if (previousLevelData == null) {
					mLogger.d("+++gotoPreviouLevel(),previous level is null!!");
				} else {
					mLogger.d("++get previous after,size:" + mPreviousLevels.size());
					int previousLevel = previousLevelData.mLevel;
					BaiduMp3MusicFile bmmf = previousLevelData.mBmmf;
					mLogger.d("++gotoPreviouLevel(),previousLevel:" + previousLevel + ",bmmf is null?" + (bmmf == null));
					mLevelData = previousLevelData;
					changeTolevel(mLevelData);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Rejects the search with a toast when there is no network or the query is empty. Otherwise it
	 * records the query and voice flag and shows the loading dialog; at the search level the
	 * existing search view runs the query itself, elsewhere a pending search level is requested
	 * from page 0 with 30 results per page.
	 */
	@Override
	public void onSearch(String query, boolean isAudio) {
		if (!NetworkHelpers.isNetworkAvailable(TingPlazaActivity.this)) {
			ToastUtils.showLongToast(TingPlazaActivity.this,
					"网络未能成功连接,在线功能无法使用");
			return;
		}
		if (StringUtils.isEmpty(query)) {
			ToastUtils.showShortToast(this, R.string.search_empty_string);
			return;
		} 
		mIsVoiceSearch = isAudio;
		mQuery = query;
		showDialogLoading();
		// The query travels as the track name of a new item: getLevelData sends it as the "query"
		// extra, and changeTolevel gives it to the new search view.
		BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
		bmmf.mTrackName = query;
		if (mLevelData.mLevel == TINGPLAZA_LEVEL_SEARCH_LIST) {
            mLogger.d("+++same level ,onSearch!!");
            TingPlazaSearchListView tpslv = (TingPlazaSearchListView) mLevelData.mContentView;
            tpslv.onSearch(query, isAudio);
		} else {
            mLogger.d("+++go to search level!");
            mPendingLevelData = new LevelData(TINGPLAZA_LEVEL_SEARCH_LIST, null, bmmf);
            mTotalCount = 0;
            mPage = 0;
            mPageNo = 30;
            getLevelData(mPendingLevelData);
		}
	}

	/**
	 * Hides the soft keyboard for the window the given search bar is attached to, through the
	 * input method system service.
	 */
	public void hideKeyBoard(AutoSearchBar view) {
		InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService("input_method");
		IBinder localIBinder = view.getWindowToken();
		localInputMethodManager.hideSoftInputFromWindow(localIBinder, 2);
	}

	/**
	 * Each request method from here on follows one pattern: ignore a null item, show the loading
	 * dialog, store a new pending LevelData of the target level, reset mPage to 0, set the page
	 * size and call getLevelData. The view switch only happens later, in changeTolevel, once
	 * handleLevelData has the result.
	 */
	public void onNewSongsList(BaiduMp3MusicFile bmmf) {
		if (bmmf != null) {
			showDialogLoading();
			mLogger.d("+++onNewSongsList,go to new song level!");
			mPendingLevelData = new LevelData(TINGPLAZA_LEVEL_NEW_SONGS_LIST,
					null, bmmf);
			mTotalCount = 0;
			mPage = 0;
			mPageNo = ONCE_PAGE_COUNT;
			getLevelData(mPendingLevelData);
		}
	}

	/**
	 * Uses a page size of 30 and logs the list click with tag "a".
	 */
	public void onTopList(BaiduMp3MusicFile bmmf) {
		if (bmmf != null) {
			showDialogLoading();
			mLogger.d("+++onTopList,go to TopList level!");
			mPendingLevelData = new LevelData(TINGPLAZA_LEVEL_TOP_LIST, null,
					bmmf);
			mTotalCount = 0;
			mPage = 0;
			mPageNo = 30;
			getLevelData(mPendingLevelData);
			mLogController.pvListClicked("a");
		}
	}

	/**
	 * Radio needs no fetched data, so it skips getLevelData and the loading dialog and switches
	 * level at once.
	 */
	public void onRadioDisplay() {
		mLogger.d("+++onRadioDisplay,go to TopListItem level!");
		mPendingLevelData = new LevelData(TINGPLAZA_LEVEL_RADIO, null, null);
		changeTolevel(mPendingLevelData);
	}

	/**
	 * Fills the item's URL and page-view tag for the new song chart, then shows it through the
	 * generic chart item level, logging the click with the same tag.
	 */
	public void onNewSongTopList(BaiduMp3MusicFile bmmf) {
		if (bmmf != null) {
			showDialogLoading();
			mLogger.d("+++onNewsongTopList,go to TopListItem level!");
			bmmf.mOnlineUrl = OnlineDataController.getNewSongTopListURL();
			bmmf.mPvTag = "a0";
			mPendingLevelData = new LevelData(TINGPLAZA_LEVEL_TOP_ITEM, null, bmmf);
			mTotalCount = 0;
			mPage = 0;
			mPageNo = ONCE_PAGE_COUNT;
			getLevelData(mPendingLevelData);
			mLogController.pvListClicked("a0");
		}
	}

	/**
	 * Same as onNewSongTopList but with the hot song chart URL and tag "a1".
	 */
	public void onHotSongTopList(BaiduMp3MusicFile bmmf) {
		if (bmmf != null) {
			showDialogLoading();
			mLogger.d("+++onHotsongTopList,go to TopListItem level!");
			bmmf.mOnlineUrl = OnlineDataController.getHotSongTopListURL();
			bmmf.mPvTag = "a1";
			mPendingLevelData = new LevelData(TINGPLAZA_LEVEL_TOP_ITEM, null,
					bmmf);
			mTotalCount = 0;
			mPage = 0;
			mPageNo = ONCE_PAGE_COUNT;
			getLevelData(mPendingLevelData);
			mLogController.pvListClicked("a1");
		}
	}

	/**
	 * Starts the total at 100 instead of 0; the images list view later caps any total it receives
	 * at 100 as well.
	 */
	public void onHotSingersList(BaiduMp3MusicFile bmmf) {
		if (bmmf != null) {
			showDialogLoading();
			mLogger.d("+++onHotSingersList,go to hot singers level!");
			mPendingLevelData = new LevelData(TINGPLAZA_LEVEL_HOT_SINGERS_LIST,
					null, bmmf);
			mTotalCount = 100;
			mPage = 0;
			mPageNo = ONCE_PAGE_COUNT;
			getLevelData(mPendingLevelData);
		}
	}

	/**
	 * Sets mFrom to a fixed label, while the other item requests copy mFrom from the item.
	 */
	public void onNewAlbumsList(BaiduMp3MusicFile bmmf) {
		if (bmmf != null) {
			mFrom = "专辑";
			showDialogLoading();
			mLogger.d("+++onNewAlbumsList,go to new album list level!");
			mPendingLevelData = new LevelData(TINGPLAZA_LEVEL_NEW_ALBUM_LIST,
					null, bmmf);
			mTotalCount = 100;
			mPage = 0;
			mPageNo = ONCE_PAGE_COUNT;
			getLevelData(mPendingLevelData);
		}
	}

	/**
	 * Sets mArtistLevel to the songs child level, so getLevelData asks for the singer's songs by
	 * the item's mId_1; mFrom keeps the item's source for the details view.
	 */
	@Override
	public void onHotSingerItem(BaiduMp3MusicFile bmmf) {
		if (bmmf != null) {
			mFrom = getFrom(bmmf);
			showDialogLoading();
			mLogger.d("+++onHotSingerItem,go to hot singer item level!");
			Log.d(TAG, "onHotSingerItem BaiduMp3MusicFile : " + bmmf.toString());
			mPendingLevelData = new LevelData(
					TINGPLAZA_LEVEL_SINGERS_DETAILS, null, bmmf);
			mTotalCount = 0;
			mPage = 0;
			mPageNo = ONCE_PAGE_COUNT;
			mArtistLevel = TINGPLAZA_CHILD_LEVEL_SINGER_SONGS;
			getLevelData(mPendingLevelData);
		}
	}

    /**
     * Unlike most requests it leaves mTotalCount, mPage and mPageNo as the previous request left
     * them; getLevelData sends the item's fields as extras instead of paging values.
     */
    public void onVoteDetailItem(BaiduMp3MusicFile bmmf) {
        if (bmmf != null) {
            mFrom = getFrom(bmmf);
            showDialogLoading();
            mPendingLevelData = new LevelData(
                    TINGPLAZA_LEVEL_VOTE_DETAIL_LIST, null, bmmf);
            getLevelData(mPendingLevelData);
        }
    }
	
	/**
	 * Uses a page size of 30, like search and the top list.
	 */
	public void onAlbumsList(BaiduMp3MusicFile bmmf) {
		if (bmmf != null) {
			mFrom = getFrom(bmmf);
			showDialogLoading();
			mLogger.d("+++onAlbumsList,go to hot singers level!");
			mPendingLevelData = new LevelData(TINGPLAZA_LEVEL_ALBUMS_LIST, null,
					bmmf);
			mTotalCount = 0;
			mPage = 0;
			mPageNo = 30;
			getLevelData(mPendingLevelData);
		}
	}

	/**
	 * Requests an album's songs; getLevelData uses the item's mOnlineUrl as the "url" extra.
	 */
	@Override
	public void onAlbumsItem(BaiduMp3MusicFile bmmf) {
		if (bmmf != null) {
			mFrom = getFrom(bmmf);
			showDialogLoading();
			mLogger.d("+++onAlbumsItem,go to album item level!");
			Log.d(TAG, "onAlbumsItem BaiduMp3MusicFile : " + bmmf.toString());
			mPendingLevelData = new LevelData(TINGPLAZA_LEVEL_ALBUM_ITEM, null,
					bmmf);
			mTotalCount = 0;
			mPage = 0;
			mPageNo = ONCE_PAGE_COUNT;
			getLevelData(mPendingLevelData);
		}
	}

	/**
	 * Logs a topic click with tag "ft" unless the item came from "focus"; mFrom must be non-null
	 * here because equals is called on it.
	 */
	public void onDiyAlbumsItem(BaiduMp3MusicFile bmmf) {
		if (bmmf != null) {
			mFrom = getFrom(bmmf);
			showDialogLoading();
			mLogger.d("+++onDiyAlbumsItem,go to diyalbum item level!");
			Log.d(TAG, "onDiyAlbumsItem BaiduMp3MusicFile : " + bmmf.toString());
			mPendingLevelData = new LevelData(TINGPLAZA_LEVEL_DIYALBUMS_ITEM,
					null, bmmf);
			mTotalCount = 0;
			mPage = 0;
			mPageNo = ONCE_PAGE_COUNT;
			if (!mFrom.equals("focus")) {
                mLogController.pvListClicked("ft");
			}
			getLevelData(mPendingLevelData);
		}
	}
	
	/**
	 * Vote home request: no paging reset, and getLevelData sends no extras for this level.
	 */
	public void onVoteListItem(BaiduMp3MusicFile bmmf) {
        if (bmmf != null) {
            mFrom = getFrom(bmmf);
            showDialogLoading();
            mPendingLevelData = new LevelData(TINGPLAZA_LEVEL_VOTE_HOME_LIST,
                    null, bmmf);
            getLevelData(mPendingLevelData);
        }
    }

	/**
	 * Hot lists fetch nothing up front; changeTolevel shows the cached hot lists view or builds it
	 * on the first visit.
	 */
	public void onHotLists() {
		mLogger.d("+++onHotLists,go to hot lists level!");
		mPendingLevelData = new LevelData(TINGPLAZA_LEVEL_HOT_LISTS, null, null);
		changeTolevel(mPendingLevelData);
	}

	/**
	 * Starts the total at 100, like the other image lists.
	 */
	public void onDiyAlbumsList(BaiduMp3MusicFile bmmf) {
		if (bmmf != null) {
			mFrom = getFrom(bmmf); 
			showDialogLoading();
			mLogger.d("+++onDiyAlbumsList,go to hot singers level!");
			mPendingLevelData = new LevelData(TINGPLAZA_LEVEL_DIYALBUMS_LIST,
					null, bmmf);
			mTotalCount = 100;
			mPage = 0;
			mPageNo = ONCE_PAGE_COUNT;
			getLevelData(mPendingLevelData);
		}
	}

	/**
	 * Generic chart item: the item must already carry its URL and tag. The tag goes out as an
	 * extra and is logged only when non-empty.
	 */
	public void onTopItem(BaiduMp3MusicFile bmmf) {
		if (bmmf != null) {
			showDialogLoading();
			mLogger.d("+++onTopItem,go to TopItem level!");
			mPendingLevelData = new LevelData(TINGPLAZA_LEVEL_TOP_ITEM, null, bmmf);
			mTotalCount = 0;
			mPage = 0;
			mPageNo = ONCE_PAGE_COUNT;
			getLevelData(mPendingLevelData);
			if (!TextUtils.isEmpty(bmmf.mPvTag)) {
                mLogController.pvListClicked(bmmf.mPvTag);
			}
		}
	}

	/**
	 * Requests a new album's songs by the item's mOnlineUrl; the view is built later by the same
	 * branch as regular album items.
	 */
	public void onNewAlbumItem(BaiduMp3MusicFile bmmf) {
		if (bmmf != null) {
			showDialogLoading();
			mLogger.d("+++onNewAlbumItem,go to newAblum item level!");
			Log.d(TAG, "onNewAlbumItem BaiduMp3MusicFile : " + bmmf.toString());
			mPendingLevelData = new LevelData(TINGPLAZA_LEVEL_NEW_ALBUM_ITEM,
					null, bmmf);
			mTotalCount = 0;
			mPage = 0;
			mPageNo = ONCE_PAGE_COUNT;
			getLevelData(mPendingLevelData);
		}
	}

	/**
	 * Source label of an item, copied into mFrom so the next detail view is created with it.
	 */
	private String getFrom(BaiduMp3MusicFile bmmf) {
		return bmmf.mFrom;
	}

	/**
	 * Turns a level into a scanner request. Every level except the search list gets a data type
	 * code and extras built from the paging fields and the item, replaces the running scanner with
	 * a new OnlineDataScanner bound to mCurrentHandler and shows the loading dialog; the search
	 * list sends type 33 with the query and paging values. handleLevelData branches on these same
	 * codes as message.what. A null levelData only logs.
	 */
	private void getLevelData(LevelData levelData) {
		if (levelData == null) {
			mLogger.d("+++getLevelData,levelData is null!!!");
		} else {
			int level = levelData.mLevel;
			BaiduMp3MusicFile bmmf = levelData.mBmmf;
			mLogger.d("++getLevelData,level:" + level + ",bmmf is null?"
					+ (bmmf == null));
			int dataType = 0;
			// The condition holds for every level except the search list, since the homepage code
			// already differs from it; levels with no case below, such as
			// TINGPLAZA_LEVEL_TOP_LIST, go out with dataType 0 and empty extras.
			if (level == TINGPLAZA_LEVEL_HOMEPAGE || level != TINGPLAZA_LEVEL_SEARCH_LIST) {
				HashMap<String, String> extras = new HashMap<String, String>();
				// Calls cancelTask on the previous scanner before the field is replaced by the new
				// one.
				if (mOnlineContentScanner != null) {
					mOnlineContentScanner.cancelTask();
				}

				if (level == TINGPLAZA_LEVEL_NEW_SONGS_LIST) {
					dataType = 21; // new songs list

					extras.put("page", Integer.toString(mPage));
					extras.put("pageNo", Integer.toString(mPageNo));
				} else if (level == TINGPLAZA_LEVEL_DIYALBUMS_LIST) {
					dataType = 25; // diy albums list

					extras.put("page", Integer.toString(mPage));
					extras.put("pageNo", Integer.toString(ONCE_PAGE_COUNT));
				} else if (level == TINGPLAZA_LEVEL_DIYALBUMS_ITEM) {
					dataType = 26; // diy album item

					extras.put("url", bmmf.mOnlineUrl);
					extras.put("page", Integer.toString(mPage));
					extras.put("pageNo", Integer.toString(mPageNo));
				} else if (level == TINGPLAZA_LEVEL_TOP_ITEM) {
                    // Forces the chart item page size to ONCE_PAGE_COUNT, even if the caller set
                    // another value.
                    mPageNo = ONCE_PAGE_COUNT;
					dataType = 27; // top item

					extras.put("url", bmmf.mOnlineUrl);
					extras.put("page", Integer.toString(mPage));
					extras.put("pageNo", Integer.toString(mPageNo));
					extras.put("tag", bmmf.mPvTag);
				} else if (level == TINGPLAZA_LEVEL_ALBUMS_LIST) {

					dataType = 24; // albums list

					extras.put("page", Integer.toString(mPage));
					extras.put("pageNo", Integer.toString(mPageNo));
				} else if (level == TINGPLAZA_LEVEL_NEW_ALBUM_LIST) {
					LogUtil.d(TAG, "gotoLevel TINGPLAZA_LEVEL_NEW_ALBUM_LIST");

					dataType = 31; // new album list

					// Besides paging, the new album list sends a fixed limit of 100, and its page
					// size is always ONCE_PAGE_COUNT.
					extras.put("limit", "100");
					extras.put("page", Integer.toString(mPage));
					extras.put("pageNo", Integer.toString(ONCE_PAGE_COUNT));
				} else if (level == TINGPLAZA_LEVEL_HOT_LISTS) {
					LogUtil.d(TAG, "gotoLevel TINGPLAZA_LEVEL_HOT_LISTS");

					dataType = 36; // hot lists

					// Hot lists send only a limit of 12 and no paging values.
					extras.put("limit", "12");
				} else if (level == TINGPLAZA_LEVEL_ALBUM_ITEM) {
                    dataType = 28; // album item

                    extras.put("url", bmmf.mOnlineUrl);
                    extras.put("page", Integer.toString(mPage));
                    extras.put("pageNo", Integer.toString(mPageNo));
                } else if (level == TINGPLAZA_LEVEL_HOT_SINGERS_LIST) {
					dataType = 23; // hot singers list

					extras.put("page", Integer.toString(mPage));
					extras.put("pageNo", Integer.toString(mPageNo));
				} else if (level == TINGPLAZA_LEVEL_SINGERS_DETAILS) {
					// Songs are looked up by tinguid, the item's mId_1; albums by the item's URL.
					if (mArtistLevel == TINGPLAZA_CHILD_LEVEL_SINGER_SONGS) {
						dataType = 30; // hot singer songs list

						extras.put("tinguid", Long.toString(bmmf.mId_1));
						extras.put("page", Integer.toString(mPage));
						extras.put("pageNo", Integer.toString(mPageNo));
					} else {
						dataType = 29; // hot singer albums list

						extras.put("url", bmmf.mOnlineUrl);
						extras.put("page", Integer.toString(mPage));
						extras.put("pageNo", Integer.toString(mPageNo));
					}
				} else if (level == TINGPLAZA_LEVEL_HOT_SINGERS_ALBUM_LIST) {
					dataType = 29; // hot singer albums list

                    // Leaving the songs child level: later singer details requests ask for albums
                    // until onHotSingerItem sets songs again.
                    mArtistLevel = -1;
					extras.put("url", bmmf.mOnlineUrl);
					extras.put("page", Integer.toString(mPage));
					extras.put("pageNo", Integer.toString(mPageNo));
				} else if (level == TINGPLAZA_LEVEL_HOT_SINGER_ALBUM_SONG_LIST) {

					// A singer's album songs reuse album item type 28, so the result is handled
					// like a regular album's.
					dataType = 28; // album item

					extras.put("url", bmmf.mOnlineUrl);
					extras.put("page", Integer.toString(mPage));
					extras.put("pageNo", Integer.toString(mPageNo));
				} else if (level == TINGPLAZA_LEVEL_HOT_SINGER_SONGS_LIST) {

					dataType = 30; // hot singer songs list

					extras.put("tinguid", Long.toString(bmmf.mId_1));
					extras.put("page", Integer.toString(mPage));
					extras.put("pageNo", Integer.toString(mPageNo));
				} else if (level == TINGPLAZA_LEVEL_NEW_ALBUM_ITEM) {
					dataType = 32; // new album item

					extras.put("url", bmmf.mOnlineUrl);
					extras.put("page", Integer.toString(mPage));
					extras.put("pageNo", Integer.toString(mPageNo));
				} else if (level == TINGPLAZA_LEVEL_VOTE_HOME_LIST) {
				    dataType = 37; // vote home list
				} else if (level == TINGPLAZA_LEVEL_VOTE_DETAIL_LIST) {
				    dataType = 38; // vote detail list
                    // Item fields go under their own keys: mId_1 as id, mTrackName as title,
                    // mDataType as status, mAlbumImage as backpic and mAlbumName as desc.
                    extras.put("id", String.valueOf(bmmf.mId_1));
                    extras.put("title", bmmf.mTrackName);
                    extras.put("status", String.valueOf(bmmf.mDataType));
                    extras.put("backpic", bmmf.mAlbumImage);
                    extras.put("desc", bmmf.mAlbumName);
				}
				mOnlineContentScanner = new OnlineDataScanner(this,
						mCurrentHandler, dataType, extras);
				mLogger.d("+++getLevelData,level:" + level + ",type:"
						+ dataType);
				mOnlineContentScanner.start();
				// Shown here for every non-search request; for search, onSearch has already shown
				// the dialog.
				showDialogLoading();
			} else {
				HashMap<String, String> extras = new HashMap<String, String>();
				dataType = 33; // search result
				extras.put("query", bmmf.mTrackName);
				extras.put("page", Integer.toString(mPage));
				extras.put("pageNo", Integer.toString(mPageNo));
				if (mOnlineContentScanner != null) {
					mOnlineContentScanner.cancelTask();
				}
				mOnlineContentScanner = new OnlineDataScanner(this,
						mCurrentHandler, dataType, extras);
				mOnlineContentScanner.start();
			}
		}
	}

	/**
	 * Receives a scanner result: message.what is the data type code, obj the fetched list and arg1
	 * the total count. Each known code copies the list into a new mBaiduMp3MusicFileList, stores
	 * it with the total on mPendingLevelData, or null and 0 for an empty result, switches to that
	 * level and hides the loading dialog; an empty result still switches, building the view with
	 * no data. Other codes only end the online page timing. Always returns true.
	 */
	@Override
	public boolean handleLevelData(Message message) {
		if (message != null) {
		    mLogController.startRecordOnlinePage();
			mLogger.d("+++handleLevelData,message what:" + message.what);
			// Unchecked cast: obj is expected to hold an ArrayList of items or null.
			ArrayList<BaiduMp3MusicFile> content = (ArrayList<BaiduMp3MusicFile>) message.obj;
			if (message.what == 33) {
				Bundle rsBundle = message.getData();
				String word = null;
				if (rsBundle != null) {
					word = rsBundle.getString("rsword");
				}
				
				// A null word keeps the related word from an earlier search.
				if (word != null ) {
					mRsWord = word;
				}
				mLogger.d("+++handleLevelData,DATA_TYPE_SEARCH_RESULT");
				if (content != null && content.size() > 0) {
					mBaiduMp3MusicFileList = new ArrayList<BaiduMp3MusicFile>();
					mBaiduMp3MusicFileList.addAll(content);
					mTotalCount = message.arg1;
					// Totals are capped at 500: an arg1 of 1234 stores 500, an arg1 of 87 stores
					// 87.
					if (mTotalCount > 500) {
						mTotalCount = 500;
					}
					mPendingLevelData.mCacheList = mBaiduMp3MusicFileList;
					mPendingLevelData.mTotalCount = mTotalCount;
				} else {
					mPendingLevelData.mCacheList = null;
					mPendingLevelData.mTotalCount = 0;
				}
				changeTolevel(mPendingLevelData);
				unShowDialogLoading();
            } else if (message.what == 21
                    || message.what == 27
                    || message.what == 30) {
                if (message.what == 21) {
                    mLogger.d("+++handleLevelData,DATA_TYPE_NEW_SONGS_LIST");
                } else if (message.what == 27) {
                    mLogger.d("+++handleLevelData,DATA_TYPE_TOP_ITEM");
                } else if (message.what == 30) {
                    mLogger.d("+++handleLevelData,DATA_TYPE_HOT_SINGER_SONG_LIST");
                }
                if (content != null && content.size() > 0) {
                    mBaiduMp3MusicFileList = new ArrayList<BaiduMp3MusicFile>();
                    mBaiduMp3MusicFileList.addAll(content);
                    mTotalCount = message.arg1;
                    if (mTotalCount > 500) {
                        mTotalCount = 500;
                    }
                    mPendingLevelData.mCacheList = mBaiduMp3MusicFileList;
                    mPendingLevelData.mTotalCount = mTotalCount;
                } else {
                    mPendingLevelData.mCacheList = null;
                    mPendingLevelData.mTotalCount = 0;
                }
                changeTolevel(mPendingLevelData);
                unShowDialogLoading();
			} else if(message.what == 23
					|| message.what == 24
					|| message.what == 25
					|| message.what == 31) {
				if (message.what == 23) {
					mLogger.d("+++handleLevelData,DATA_TYPE_HOT_SINGERS_LIST,totalCount:" + message.arg1);
				} else if (message.what == 24) {
					mLogger.d("+++handleLevelData,DATA_TYPE_ALBUMS_LIST,totalCount:" + message.arg1);
				} else if (message.what == 25) {
					mLogger.d("+++handleLevelData,DATA_TYPE_DIYALBUMS_LIST,totalCount:" + message.arg1);
				} else if (message.what == 31) {
					mLogger.d("+++handleLevelData,DATA_TYPE_NEW_ALBUM_LIST,totalCount:" + message.arg1);
				}
				if(content != null && content.size() > 0){
					mBaiduMp3MusicFileList = new ArrayList<BaiduMp3MusicFile>();
					mBaiduMp3MusicFileList.addAll(content);
					// These image lists keep arg1 uncapped here; changeTolevel caps their shown
					// total at 100 instead.
					mTotalCount = message.arg1;
					mPendingLevelData.mCacheList = mBaiduMp3MusicFileList;
					mPendingLevelData.mTotalCount = mTotalCount;
				}else{
					mPendingLevelData.mCacheList = null;
					mPendingLevelData.mTotalCount = 0;
				}
				changeTolevel(mPendingLevelData);				
				unShowDialogLoading();
			}else if(message.what == 26 ||
					message.what == 28 ||
					message.what == 32 ||
					message.what == 37 ||
                    message.what == 38) {
			    if (message.what == 28) {
			        mLogger.d("+++handleLevelData,DATA_TYPE_ALBUM_ITEM");
			    } else if (message.what == 26) {
                    mLogger.d("+++handleLevelData,DATA_TYPE_DIYALBUMS_ITEM");
                } else if(message.what == 32){
					mLogger.d("+++handleLevelData,DATA_TYPE_NEW_ALBUM_ITEM");
				}
			    // Item pages can carry extra fields in the message bundle; each key is copied as a
			    // string into the pending item's mExtras, created if absent, replacing any same
			    // key already there.
			    Bundle bd = message.getData();
                if (bd != null && mPendingLevelData != null && mPendingLevelData.mBmmf != null) {
                    mLogger.d("++++handleMessage,bundle is not null");
                    if (mPendingLevelData.mBmmf.mExtras == null) {
                        mPendingLevelData.mBmmf.mExtras = new HashMap<String, String>();
                    }
                    Set<String> set = bd.keySet();
                    for (String key: set) {
                        mPendingLevelData.mBmmf.mExtras.put(key, bd.getString(key));
                    }
                }
				// Switches only when a pending level exists, but the dialog is hidden either way.
				if(mPendingLevelData != null){
					if(content != null && content.size() > 0){
						mBaiduMp3MusicFileList = new ArrayList<BaiduMp3MusicFile>();
						mBaiduMp3MusicFileList.addAll(content);
						mTotalCount = message.arg1;
						if (mTotalCount > 500) {
							mTotalCount = 500;
						}
						mPendingLevelData.mCacheList = mBaiduMp3MusicFileList;
						mPendingLevelData.mTotalCount = mTotalCount;
					}else{
						mPendingLevelData.mCacheList = null;
						mPendingLevelData.mTotalCount = 0;
					}
					changeTolevel(mPendingLevelData);
				}
				unShowDialogLoading();
			}else{
                mLogController.endRecordOnlinePageLoad();
            }
		}
		return true;
	}

	/**
	 * Shows levelData's view in mContentContainer. For most levels a LevelData with no view gets a
	 * new view of the matching class, filled with its cached list and total; the current
	 * mLevelData is pushed onto the front of mPreviousLevels, levelData becomes current, and the
	 * views move with the Past animations. A LevelData that already has a view, as after
	 * gotoPreviouLevel, which sets mLevelData first, is reused with the Future animations and
	 * nothing is pushed. The homepage is handed to gotoHomepageLevel.
	 */
	private void changeTolevel(LevelData levelData) {
		if (levelData == null) {
			mLogger.d("+++changeToLevel,levelData is null!!!");
		} else {
			int level = levelData.mLevel;
			BaseLevelView contentView = (BaseLevelView) levelData.mContentView;
			BaiduMp3MusicFile bmmf = levelData.mBmmf;
			mLogger.d("++changeToLevel,level:" + level + ",bmmf is null?"
					+ (bmmf == null));
			// The home view scrolls only while the homepage is the target level.
			if(mHomePageView != null){
				if(level == TINGPLAZA_LEVEL_HOMEPAGE){
					mHomePageView.startScroll();
				}else{
					mHomePageView.stopScroll();
				}
			}
			if (level == TINGPLAZA_LEVEL_HOMEPAGE) {
				// Animates the outgoing view before gotoHomepageLevel clears the container.
				View childView = mContentContainer.getChildAt(0);
				if (childView != null) {
					startAnimation(childView, mOutAnimationFuture1);
				}
				if(mHomePageView != null){
					mHomePageView.checkHeadImages();
				}
				gotoHomepageLevel(levelData);
			}else if(level == TINGPLAZA_LEVEL_RADIO){
				// On the first visit the radio view is the decor view of RadioActivity's window,
				// started through MusicUtils.mStaticActivityManager under the id "RadioActivity";
				// later visits reuse the stored view.
				radioView = levelData.mContentView;
				if(radioView == null){
					Intent intent = new Intent(this,RadioActivity.class);
					Window w =  MusicUtils.mStaticActivityManager.startActivity("RadioActivity",
	                        intent);
					if (w != null) {
						w.getDecorView();
					}
					radioView = w.getDecorView();
					View childView = mContentContainer.getChildAt(0);
					if (childView != null) {
						startAnimation(childView, mOutAnimationPast1);
					}
					mContentContainer.removeAllViews();
					startAnimation(radioView, mInAnimationPast1);
				}else{
					View childView = mContentContainer.getChildAt(0);
					if (childView != null) {
						startAnimation(childView, mOutAnimationFuture1);
					}
					mContentContainer.removeAllViews();
					startAnimation(radioView, mInAnimationFuture1);
				}
				// Flags the radio for refresh on every visit, new or returning.
				pc.setRadioRefresh();
				levelData.mContentView = radioView;
	            // Pushes only when arriving from another level; a return through gotoPreviouLevel
	            // has already made this levelData current, and pushing it would put it on its own
	            // back stack.
	            if (mLevelData != levelData) {
	            	mPreviousLevels.addFirst(mLevelData);
	            }
	            mLevelData = levelData;
				mContentContainer.addView(radioView, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}else if (level == TINGPLAZA_LEVEL_SEARCH_LIST) {
                TingPlazaSearchListView tpslv = null;
			    if(contentView == null){
                    tpslv = new TingPlazaSearchListView(this);
                    tpslv.setSearchCallback(this);
                    tpslv.setLevelData(levelData.mBmmf);
                    tpslv.setTotalCount(levelData.mTotalCount);
                    tpslv.setData(levelData.mCacheList);
                    tpslv.setRsWord(mRsWord);
                    if (mIsVoiceSearch) {
                        tpslv.setVoiceSuggestionList();
                    }
                    tpslv.setQuery(levelData.mBmmf.mTrackName);
					contentView = tpslv;
					levelData.mContentView = contentView;
		            mPreviousLevels.addFirst(mLevelData);
	            	mLevelData = levelData;
	            	View childView = mContentContainer.getChildAt(0);
	    			if (childView != null) {
	    				startAnimation(childView, mOutAnimationPast1);
	    			}
	    			mContentContainer.removeAllViews();
	    			startAnimation(contentView, mInAnimationPast1);
                }else{
	    			View childView = mContentContainer.getChildAt(0);
	    			if (childView != null) {
	    				startAnimation(childView, mOutAnimationFuture1);
	    			}
	    			mContentContainer.removeAllViews();
	    			startAnimation(contentView, mInAnimationFuture1);
                }
			    setupTitle();
			    // The container is cleared again right before the add, so the search view ends up
			    // as its only child.
			    mContentContainer.removeAllViews();
			    mContentContainer.addView(contentView, new LayoutParams(
			            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                // tpslv is non-null only when the view was created just now, so only a new search
                // view gets its footer updated and the related word set again once attached.
                if(tpslv != null) {
                    tpslv.updateFootview();
                    tpslv.setRsWord(mRsWord);
                }

			    contentView.requestFocus();
            }else if(level == TINGPLAZA_LEVEL_NEW_SONGS_LIST
					|| level == TINGPLAZA_LEVEL_TOP_ITEM){
				if(contentView == null){
					// One songs list view class serves both new songs and chart items; the level
					// decides which data type code, 21 or 27, it is given.
					TingPlazaSongsListView slv = new TingPlazaSongsListView(
							this, "新歌速递");
					 slv.setTingPlazaActivity(this);
					 if(level == TINGPLAZA_LEVEL_NEW_SONGS_LIST){
						 slv.setDataType(21);
					 }else if(level == TINGPLAZA_LEVEL_TOP_ITEM){
						 slv.setDataType(27);
					 }
					 slv.setLevelData(levelData.mBmmf);
					 slv.setTotalCount(levelData.mTotalCount);
					 slv.setData(levelData.mCacheList);
					 contentView = slv;
					 levelData.mContentView = contentView;
		             mPreviousLevels.addFirst(mLevelData);
		             mLevelData = levelData;
					 View childView = mContentContainer.getChildAt(0);
		             if (childView != null) {
		             	startAnimation(childView, mOutAnimationPast1);
		             }
		             mContentContainer.removeAllViews();
		             startAnimation(contentView, mInAnimationPast1);
				}else{
					View childView = mContentContainer.getChildAt(0);
		             if (childView != null) {
		             	startAnimation(childView, mOutAnimationFuture1);
		             }
		             mContentContainer.removeAllViews();
		             startAnimation(contentView, mInAnimationFuture1);
				}
				setupTitle();
				mContentContainer.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
			}else if(level == TINGPLAZA_LEVEL_TOP_LIST){
				if(contentView == null){
					TingPlazaTopListView tlv = new TingPlazaTopListView(this);
					tlv.setTingPlazaActivity(this);
					tlv.setTotalCount(levelData.mTotalCount);
					tlv.setData(levelData.mCacheList);
					contentView = tlv;
					 levelData.mContentView = contentView;
		             mPreviousLevels.addFirst(mLevelData);
		             mLevelData = levelData;
					 View childView = mContentContainer.getChildAt(0);
		             if (childView != null) {
		             	startAnimation(childView, mOutAnimationPast1);
		             }
		             mContentContainer.removeAllViews();
		             startAnimation(contentView, mInAnimationPast1);
				}else{
					View childView = mContentContainer.getChildAt(0);
		             if (childView != null) {
		             	startAnimation(childView, mOutAnimationFuture1);
		             }
		             mContentContainer.removeAllViews();
		             startAnimation(contentView, mInAnimationFuture1);
				}
				setupTitle();
				mContentContainer.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
			}else if(level == TINGPLAZA_LEVEL_HOT_LISTS){
				// Does nothing while the hot lists view is already showing. Otherwise it builds
				// mHotListsView once and later only refreshes it, and, like the radio branch,
				// pushes the current level only when it differs from levelData.
				if(!(mContentContainer.getChildAt(0) instanceof TingPlazaHotListsView)){
					if(mHotListsView == null){
						mHotListsView = new TingPlazaHotListsView(this);
						mHotListsView.setTotalCount(levelData.mTotalCount);
					}else{
						mHotListsView.refreshList();
					}
					contentView = mHotListsView;
					levelData.mContentView = contentView;
		            if (mLevelData != levelData) {
		            	mPreviousLevels.addFirst(mLevelData);
		            }
		            mLevelData = levelData;
					View childView = mContentContainer.getChildAt(0);
		            if (childView != null) {
		            	startAnimation(childView, mOutAnimationPast1);
		            }
		            mContentContainer.removeAllViews();
		            startAnimation(contentView, mInAnimationPast1);
		            mContentContainer.removeAllViews();
					mContentContainer.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
				}
			}else if(level == TINGPLAZA_LEVEL_HOT_SINGERS_LIST
					|| level == TINGPLAZA_LEVEL_ALBUMS_LIST
					|| level == TINGPLAZA_LEVEL_NEW_ALBUM_LIST
					|| level == TINGPLAZA_LEVEL_DIYALBUMS_LIST){
				if(contentView == null){
					TingPlazaImagesListView tpilv = new TingPlazaImagesListView(this);
					tpilv.setTingPlazaActivity(this);
					// Caps the shown total at 100 and uses 50 as page size: a total of 250 becomes
					// 100, a total of 40 stays 40.
					tpilv.setTotalCount(levelData.mTotalCount > 100 ? 100 : levelData.mTotalCount);
					tpilv.setPageNo(50);
					tpilv.setData(levelData.mCacheList);
					if(level == TINGPLAZA_LEVEL_HOT_SINGERS_LIST){
						tpilv.setDataType(23);
					}else if(level == TINGPLAZA_LEVEL_ALBUMS_LIST){
						tpilv.setDataType(24);
					}else if(level == TINGPLAZA_LEVEL_DIYALBUMS_LIST){
						tpilv.setDataType(25);
					}else if(level == TINGPLAZA_LEVEL_NEW_ALBUM_LIST){
						tpilv.setDataType(31);
					}
					contentView = tpilv;
					levelData.mContentView = contentView;
		            mPreviousLevels.addFirst(mLevelData);
		            mLevelData = levelData;
					View childView = mContentContainer.getChildAt(0);
		            if (childView != null) {
		            	startAnimation(childView, mOutAnimationPast1);
		            }
		            mContentContainer.removeAllViews();
		            startAnimation(contentView, mInAnimationPast1);
				}else{
					View childView = mContentContainer.getChildAt(0);
		            if (childView != null) {
		            	startAnimation(childView, mOutAnimationFuture1);
		            }
		            mContentContainer.removeAllViews();
		            startAnimation(contentView, mInAnimationFuture1);
				}
				setupTitle();
				mContentContainer.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
            }else if (level == TINGPLAZA_LEVEL_SINGERS_DETAILS) {
                // Logs the singer details view with tag "ct" on every arrival, new or returning.
                mLogController.pvListClicked("ct");
                if(contentView == null){
                    TingPlazaSingerDetailsView tpsdv = new TingPlazaSingerDetailsView(
                            this, mFrom);
                    tpsdv.setTingPlazaActivity(this);
                    tpsdv.setLevelData(levelData.mBmmf);
                    tpsdv.setTotalCount(levelData.mTotalCount);
                    tpsdv.setData(levelData.mCacheList);
                    contentView = tpsdv;
                    levelData.mContentView = contentView;
                    mPreviousLevels.addFirst(mLevelData);
                    mLevelData = levelData;
                    View childView = mContentContainer.getChildAt(0);
                    if (childView != null) {
                        startAnimation(childView, mOutAnimationPast1);
                    }
                    mContentContainer.removeAllViews();
                    startAnimation(contentView, mInAnimationPast1);
                } else {
                    View childView = mContentContainer.getChildAt(0);
                    if (childView != null) {
                        startAnimation(childView, mOutAnimationFuture1);
                    }
                    mContentContainer.removeAllViews();
                    startAnimation(contentView, mInAnimationFuture1);
                }
                setupTitle();
                // Detail pages are added with wrap-content height, while the list pages above use
                // match-parent.
                mContentContainer.addView(contentView, new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}else if(level == TINGPLAZA_LEVEL_DIYALBUMS_ITEM){
				LogUtil.d(TAG, "change to TingPlazaTopicDetailsView");
				if(contentView == null){
					TingPlazaTopicDetailsView topicView = new TingPlazaTopicDetailsView(this,mFrom);
					topicView.setTingPlazaActivity(this);
					topicView.setDataType(26);
					topicView.setTotalCount(levelData.mTotalCount);
					topicView.setLevelData(levelData.mBmmf);
					topicView.setData(levelData.mCacheList);
					contentView = topicView;
					levelData.mContentView = contentView;
					mPreviousLevels.addFirst(mLevelData);
		            mLevelData = levelData;
					View childView = mContentContainer.getChildAt(0);
		            if (childView != null) {
		            	startAnimation(childView, mOutAnimationPast1);
		            }
		            mContentContainer.removeAllViews();
		            startAnimation(contentView, mInAnimationPast1);
				}else{
					View childView = mContentContainer.getChildAt(0);
		            if (childView != null) {
		            	startAnimation(childView, mOutAnimationFuture1);
		            }
		            mContentContainer.removeAllViews();
		            startAnimation(contentView, mInAnimationFuture1);
				}
				setupTitle();
				mContentContainer.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
			}else if (level == TINGPLAZA_LEVEL_VOTE_HOME_LIST) {
                if(contentView == null){
                    TingPlazaVoteHomeView voteView = new TingPlazaVoteHomeView(
                            this, mFrom);
                    voteView.setTingPlazaActivity(this);
                    voteView.setDataType(39);
                    voteView.setTotalCount(levelData.mTotalCount);
                    voteView.setLevelData(levelData.mBmmf);
                    voteView.setData(levelData.mCacheList);
                    contentView = voteView;
                    levelData.mContentView = contentView;
                    mPreviousLevels.addFirst(mLevelData);
                    mLevelData = levelData;
                    View childView = mContentContainer.getChildAt(0);
                    if (childView != null) {
                        startAnimation(childView, mOutAnimationPast1);
                    }
                    mContentContainer.removeAllViews();
                    startAnimation(contentView, mInAnimationPast1);
                } else {
                    View childView = mContentContainer.getChildAt(0);
                    if (childView != null) {
                        startAnimation(childView, mOutAnimationFuture1);
                    }
                    mContentContainer.removeAllViews();
                    startAnimation(contentView, mInAnimationFuture1);
                }
                setupTitle();
                mContentContainer.addView(contentView, new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            } else if (level == TINGPLAZA_LEVEL_VOTE_DETAIL_LIST) {
                if(contentView == null){
                    TingPlazaVoteDetailView voteView = new TingPlazaVoteDetailView(
                            this, mFrom);
                    voteView.setTingPlazaActivity(this);
                    voteView.setDataType(37);
                    voteView.setTotalCount(levelData.mTotalCount);
                    voteView.setLevelData(levelData.mBmmf);
                    voteView.setData(levelData.mCacheList);
                    contentView = voteView;
                    levelData.mContentView = contentView;
                    mPreviousLevels.addFirst(mLevelData);
                    mLevelData = levelData;
                    View childView = mContentContainer.getChildAt(0);
                    if (childView != null) {
                        startAnimation(childView, mOutAnimationPast1);
                    }
                    mContentContainer.removeAllViews();
                    startAnimation(contentView, mInAnimationPast1);
                } else {
                    View childView = mContentContainer.getChildAt(0);
                    if (childView != null) {
                        startAnimation(childView, mOutAnimationFuture1);
                    }
                    mContentContainer.removeAllViews();
                    startAnimation(contentView, mInAnimationFuture1);
                }
                setupTitle();
                mContentContainer.addView(contentView, new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            } else if (level == TINGPLAZA_LEVEL_ALBUM_ITEM
                    || level == TINGPLAZA_LEVEL_NEW_ALBUM_ITEM) {
			    LogUtil.d(TAG, "change to TingPlazaAlbumDetailsView");
                if(contentView == null){
                    TingPlazaAlbumDetailsView tpadv = new TingPlazaAlbumDetailsView(
                            this, mFrom);
                    // Unlike the other level views, this one receives the activity through a
                    // WeakReference.
                    tpadv.setTingPlazaActivity(new WeakReference<BaseOnlineActivity>(this));
                    if (level == TINGPLAZA_LEVEL_ALBUM_ITEM) {
                        tpadv.setDataType(28);
                    } else if (level == TINGPLAZA_LEVEL_DIYALBUMS_ITEM) {
                        tpadv.setDataType(26);
                    } else if (level == TINGPLAZA_LEVEL_NEW_ALBUM_ITEM) {
                        tpadv.setDataType(32);
                    }
                    tpadv.setTotalCount(levelData.mTotalCount);
                    tpadv.setLevelData(levelData.mBmmf);
                    tpadv.setData(levelData.mCacheList);
                    contentView = tpadv;
                    levelData.mContentView = contentView;
                    mPreviousLevels.addFirst(mLevelData);
                    mLevelData = levelData;
                    
                    View childView = mContentContainer.getChildAt(0);
                    if (childView != null) {
                        startAnimation(childView, mOutAnimationPast1);
                    }
                    mContentContainer.removeAllViews();

                    startAnimation(contentView, mInAnimationPast1);
                } else {
                    View childView = mContentContainer.getChildAt(0);
                    if (childView != null) {
                        startAnimation(childView, mOutAnimationFuture1);
                    }
                    mContentContainer.removeAllViews();

                    startAnimation(contentView, mInAnimationFuture1);
                }
                setupTitle();
                mContentContainer.addView(contentView, new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}else{
				// Levels with no case here, such as TINGPLAZA_LEVEL_HOT_SINGERS_ALBUM_LIST, only
				// log and leave the current view in place.
				mLogger.d("+++changeTolevel,error state");
			}
		}
	}

	/**
	 * Caches the service's current id and playing flag in mAudioId and mIsPlaying, then lets the
	 * current level's view redraw its rows; mStatusListener calls it for each playback broadcast.
	 */
	@Override
	public void refreshList() {
		mAudioId = getAudioId();
		mIsPlaying = isPlaying(mAudioId);
		LogUtil.d(TAG, "refreshList ....");
		if (mLevelData != null && mLevelData.mContentView != null
				&& mLevelData.mContentView instanceof BaseLevelView) {
			((BaseLevelView) mLevelData.mContentView).refreshList();
		}
	}

	
	/**
	 * Registered in onResume and removed in onPause. Playback broadcasts refresh the current rows.
	 * A connectivity change retries the head images when the homepage is current.
	 * GO_HOME_LEVEL_ACTION, when not already home, replaces the current level with a fresh
	 * homepage.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.ixderex.mp3.playing_state_changed")
                    || action.equals("com.ixderex.mp3.playinfo_changed")) {
                refreshList();
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            	mLogger.i("network status changed! try to update head images.");
            	
            	BaseLevelView tpv = null;
            	// Head images are retried only when the current view is the home view.
            	if (mLevelData.mContentView instanceof BaseLevelView) {
            		tpv = (BaseLevelView)mLevelData.mContentView;
            	}

            	if (tpv != null && tpv instanceof TingPlazaHomePageView) {
            		mLogger.i("network ok. updateHeadImage!");
            		((TingPlazaHomePageView)tpv).tryGetHeadImages();
            	}
            }
            else if (GO_HOME_LEVEL_ACTION.equals(action) && mLevelData.mLevel != TINGPLAZA_LEVEL_HOMEPAGE) {
            	// A fresh LevelData with no view makes gotoHomepageLevel build a new home view and
            	// empty the back stack.
            	mLevelData = new LevelData(TINGPLAZA_LEVEL_HOMEPAGE, null, null);
                gotoHomepageLevel(mLevelData);
        		// The new home view fetches its head images straight away, but only when the
        		// network is up.
        		if (NetworkHelpers.isNetworkAvailable(TingPlazaActivity.this)) {
	            	BaseLevelView tpv = (BaseLevelView) mLevelData.mContentView;
	            	if (tpv != null && tpv instanceof TingPlazaHomePageView) {
	            		mLogger.i("network ok. updateHeadImage!");
	            		((TingPlazaHomePageView)tpv).tryGetHeadImages();
	            	}
        		}
            }
        }
	};

	private void listenSingerRadio() {
		ToastUtils.showShortToast(this, "想播放电台?不过此功能还没有呢，。。");
	}

	/**
	 * Accepts an item only when it exists and its mId_1 is zero or more; otherwise it shows a
	 * toast and returns false. An mId_1 of -1 is rejected, 0 is accepted.
	 */
	private boolean checkOnlineMusic(BaiduMp3MusicFile itemInfo) {
		if (itemInfo == null || itemInfo.mId_1 < 0) {
			ToastUtils.showShortToast(this, "播放的歌曲链接不存在...");
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the static context set in onCreate, or null before any instance has been created.
	 */
	public static Context getTingPlazaActivityContext(){
	 	return mTingContext;
	}
	
    /**
     * Callback for an item image click, given a level index and the item's index.
     */
    public interface Callback {
        public void itemImageClicked(int LevelIndex, int index);
    }
}
