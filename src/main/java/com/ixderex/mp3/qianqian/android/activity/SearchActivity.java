/*
 * Runs a search screen as a stack of level views inside one FrameLayout: a homepage of hot terms,
 * a result list, album details and singer details. Moving forward builds a pending LevelData,
 * getLevelData starts an OnlineDataScanner, handleLevelData receives the rows, and changeTolevel
 * builds or reuses a view while pushing the old level onto mPreviousLevels; gotoPreviouLevel pops
 * that stack. A background AsyncTask fetches the hot list until one non-empty list has arrived,
 * and that list is persisted through PreferencesController. Voice search hands a native
 * recognition engine and a Handler to VoiceRecordActivity, whose result message starts a text
 * search; search history is kept newest first.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.thinkit.libtmfe.test.JNI;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.baidu.music.ui.search.voice.VoiceRecordActivity;
import com.ixderex.mp3.qianqian.android.widget.AutoSearchBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;

public class SearchActivity extends BaseOnlineActivity implements
        AutoSearchBar.OnSearchListener, ServiceConnection, BaseLevelView.SearchListener {
    private static final MyLogger mLogger = MyLogger.getLogger("SearchActivity");

    /**
     * Marker message used only to debounce voice search: while it is queued in mHandler,
     * doVoiceSearch returns without doing anything.
     */
    public static final int MESSAGE_DELAY = 1;

    /**
     * Debounce window in milliseconds for MESSAGE_DELAY.
     */
    public static final int DELAY_TIME = 1000;

    static {
        // Loads the native library behind the JNI class before any instance creates mVREngine.
        System.loadLibrary("tmfe30");
    }

    /**
     * Level codes stored in LevelData.mLevel; they decide which view changeTolevel builds and
     * which request getLevelData sends.
     */
    private static final int SEARCH_LEVEL_HOMEPAGE = 0;

    private static final int SEARCH_LEVEL_SEARCH_LIST = 1;

    private static final int SEARCH_LEVEL_ALBUM_LIST = 2;

    private static final int SEARCH_LEVEL_SINGERS_DETAILS = 3;

    /**
     * Values for mArtistLevel, which choose the list requested inside the singer details level.
     */
    private static final int SEARCH_CHILD_LEVEL_SINGER_SONGS = 1;

    private static final int SEARCH_CHILD_LEVEL_SINGER_ALBUMS = 2;

    FrameLayout mContentContainer;

    String mQuery;

    String mRsWord;

    ArrayList<BaiduMp3MusicFile> mBaiduMp3MusicFileList;

    DownloadThread mDownloadThread;

    LogController mLogController;

    private OnlineDataController mOdc;

    private OnlineDataScanner mOnlineContentScanner;

    boolean mIsVoiceSearch;

    private PreferencesController mPreferencesController;

    View mTitle;

    TextView mTitleView;

    ImageButton mBackButton;

    ImageButton mRightButton;

    /**
     * Paging state sent as the "page" and "pageNo" extras; each new navigation resets mPage to 0
     * and sets mPageNo to the page size.
     */
    private int mPage = 0;

    private int mPageNo = 0;

    /**
     * Total row count reported by the last response after clamping; -1 until the first navigation.
     */
    private int mTotalCount = -1;

    /**
     * The _S pair is the page size and total cap for search results; the unsuffixed pair is used
     * for album and singer lists.
     */
    private final int ONCE_PAGE_COUNT_S = 30;

    private final int MAX_COUNT_S = 500;

    private final int ONCE_PAGE_COUNT = 50;

    private final int MAX_COUNT = 500;

    private final int ONCE_PAGE_COUNT_A = 30;

    private final int MAX_COUNT_A = 300;

    /**
     * Search history, newest first; saveHistory reloads it from preferences before each change.
     */
    private ArrayList<String> mHistorys = new ArrayList<String>();

    /**
     * Every candidate from the last voice recognition, handed to the search result view next to
     * the chosen query.
     */
    public ArrayList<String> mVoiceResultArray = new ArrayList<String>();

    /**
     * Native recognition engine, opened in onCreate and closed in onDestroy; doVoiceSearch shares
     * it with VoiceRecordActivity through static fields.
     */
    private JNI mVREngine = new JNI();

    /**
     * Fetches the hot search list away from the UI thread; a non-null result is applied on the UI
     * thread through setSearchHintList.
     */
    class DownloadThread extends AsyncTask<String, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            // Network call; it runs on the background thread, so it must stay in doInBackground.
            ArrayList<String> array = mOdc.searchHotlist();
            return (array != null ? array : null);
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // A cancelled task's result is dropped, and a null result leaves the current list
            // unchanged.
            if (!this.isCancelled() && result != null) {
                mLogger.d("++++onResume,result:" + result.toString());
                setSearchHintList(result);
            }
        }
    }

    /**
     * @category life cycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Night mode is read before any view exists so the first background colour is correct; the
        // registered listener handles later changes.
        super.onCreate(savedInstanceState);
        PreferencesController pc = PreferencesController.getPreferences(this);
        mNightMode = pc.getNightMode();
        pc.addListener(mPreferenceListener);
        // Window features have to be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.layout_main_search);
        // Loads the cached hot list so the homepage has data before the network fetch finishes; it
        // also sets mPreferencesController, which setSearchHintList and saveHistory need.
        initTextSearch();
        initVoiceSearch();
        mOdc = new OnlineDataController(this);

        // This layout is the one that remains on screen, so search_content_container is looked up
        // from it.
        setContentView(R.layout.layout_search_main);

        mContentContainer = (FrameLayout) this
                .findViewById(R.id.search_content_container);
        // Starts at the homepage with no view; gotoHomepageLevel creates the view and clears any
        // stacked levels.
        mLevelData = new LevelData(SEARCH_LEVEL_HOMEPAGE, null, null);
        mPendingLevelData = null;
        mPreviousLevels.clear();
        mLogController = LogController.createInstance(this);
        gotoHomepageLevel(mLevelData);

        if (mNightMode) {
            // night mode
            int color = getResources().getColor(
                    R.color.night_mode_color_window_bg);
            mContentContainer.setBackgroundColor(color);
        } else {
            // normal mode
            int color = getResources().getColor(R.color.color_window_bg);
            mContentContainer.setBackgroundColor(color);
        }
    }

    /**
     * List given to the homepage view; setSearchHintList refills this same instance, so the view's
     * data and the cache stay in step.
     */
    ArrayList<String> mHotlist = new ArrayList<String>();

    /**
     * Becomes true once a non-empty hot list has arrived; after that needRefresh fetches nothing
     * more.
     */
    boolean mIsNew = false;

    @Override
    public void onResume() {
        super.onResume();

        // Pushes the hot list to the homepage view again when the activity returns to the front.
        if (mLevelData != null && mLevelData.mContentView != null
                && mLevelData.mContentView instanceof SearchHomePageView) {
            ((SearchHomePageView) mLevelData.mContentView).setData(mHotlist);
        }
        needRefresh();

        // The receiver is registered in onResume and unregistered in onPause, so it only runs
        // while the activity is visible; unregisterReceiver throws IllegalArgumentException if the
        // pair is broken.
        IntentFilter f = new IntentFilter();
        f.addAction("com.ixderex.mp3.playing_state_changed");
        f.addAction("com.ixderex.mp3.playinfo_changed");
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mStatusListener, new IntentFilter(f));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mStatusListener);
    }

    /**
     * Cancels any running fetch before starting a new one, so only one task is in flight; each
     * connectivity broadcast retries until a list has arrived.
     */
    void needRefresh() {
        mLogger.d("++++needRefresh,mIsNew:" + mIsNew);
        if (mIsNew == false) {
            cancelDownloadThread();
            mDownloadThread = new DownloadThread();
            mDownloadThread.execute();
        }
    }

    /**
     * Setting the field to null makes a second call do nothing, which needRefresh and onDestroy
     * rely on.
     */
    public void cancelDownloadThread() {
        if (mDownloadThread != null) {
            mDownloadThread.cancel(true);
            mDownloadThread = null;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the native engine and cancels the fetch; a cancelled AsyncTask does not call
        // onPostExecute, so no result reaches a destroyed activity.
        super.onDestroy();
        releaseVoiceSearch();
        cancelDownloadThread();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 0 with RESULT_OK continues the pending download in mHighQualityStrategy;
        // REQUEST_CODE_SEARCH_TEXT is the reply from SearchHistoryActivity started in
        // doTextSearch.
        switch (requestCode) {
        case 0:
            if (Activity.RESULT_OK == resultCode) {
                mHighQualityStrategy.downloadHighQualityItem();
            }
            break;

        case REQUEST_CODE_SEARCH_TEXT:
            if (Activity.RESULT_OK == resultCode) {
                handleSearchHistoryResult(intent);
            }
            break;

        default:
            break;
        }
    }

    private void initTextSearch() {
        mPreferencesController = PreferencesController
                .getPreferences(SearchActivity.this);
        ArrayList<String> arrays = mPreferencesController.getSearchHotlist();
        if (arrays != null) {
            mHotlist = arrays;
        }
    }

    /**
     * Null or empty lists are ignored, so a failed fetch never wipes the cached list and mIsNew
     * stays false, which lets a later refresh retry.
     */
    public void setSearchHintList(ArrayList<String> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        mLogger.d("+++setSearchHintList,list:" + list);
        mIsNew = true;
        // Clearing and refilling keeps the same list instance that the homepage view already
        // holds.
        mHotlist.clear();
        mHotlist.addAll(list);
        mPreferencesController.setSearchHotlist(mHotlist);
        if (mLevelData != null && mLevelData.mContentView != null
                && mLevelData.mContentView instanceof SearchHomePageView) {
            ((SearchHomePageView) mLevelData.mContentView).setData(mHotlist);
        }
    }

    /**
     * voice search
     */
    private void initVoiceSearch() {
        // Engine parameters are set before mfeInit and mfeOpen; releaseVoiceSearch undoes the last
        // two steps in reverse order.
        mVREngine.mfeSetParam(8, 4);
        mVREngine.mfeSetParam(10, 0);
        mVREngine.mfeSetParam(5, 60);
        mVREngine.mfeSetParam(3, 14);
        mVREngine.mfeSetParam(9, 120);
        mVREngine.mfeInit(8000, 0);
        mVREngine.mfeOpen();
    }

    /**
     * Non-zero return codes are only printed, and mfeExit is still called after a failed mfeClose.
     */
    public void releaseVoiceSearch() {
        int ret = mVREngine.mfeClose();
        if (ret != 0) {
            System.out.println("+++MFE Engine close failed. Error code is "
                    + ret);
        }
        ret = mVREngine.mfeExit();
        if (ret != 0) {
            System.out.println("+++MFE Engine exit failed. Error code is " + ret);
        }
    }

    /**
     * Wires the title bar: the left button finishes the activity and the right button is hidden.
     */
    private void setupTitleViews() {
        mTitleView = (TextView) findViewById(R.id.title_bar_title);
        mTitleView.setText("搜索");
        mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mRightButton = (ImageButton) findViewById(R.id.title_bar_right);
        mRightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The pending level only becomes the current one when handleLevelData receives the album rows;
     * until then the loading dialog stays up.
     */
    @Override
    public void onAlbumsItem(BaiduMp3MusicFile bmmf) {
        if (bmmf != null) {
            showDialogLoading();
            mLogger.d("+++onAlbumsItem,go to album item level!");
            mPendingLevelData = new LevelData(SEARCH_LEVEL_ALBUM_LIST, null,
                    bmmf);
            mTotalCount = 0;
            mPage = 0;
            mPageNo = ONCE_PAGE_COUNT;
            getLevelData(mPendingLevelData);
        }
    }

    /**
     * Picks which singer list getLevelData requests; -1 until a singer is chosen.
     */
    private int mArtistLevel = -1;

    @Override
    public void onHotSingerItem(BaiduMp3MusicFile bmmf) {
        if (bmmf != null) {
            showDialogLoading();
            mLogger.d("+++onHotSingerItem,go to hot singer item level!");
            mPendingLevelData = new LevelData(SEARCH_LEVEL_SINGERS_DETAILS,
                    null, bmmf);
            mTotalCount = 0;
            mPage = 0;
            mPageNo = ONCE_PAGE_COUNT;
            // Singer details always open on the song list child level.
            mArtistLevel = SEARCH_CHILD_LEVEL_SINGER_SONGS;
            getLevelData(mPendingLevelData);
        }
    }

    /**
     * Turns a level into an OnlineDataScanner request, choosing the data type from the level:
     * search 33 with the query, album 28 with the url, singer songs 30 with the tinguid, and other
     * singer lists 29 with the url. For example, onHotSingerItem gives level 3 and child level 1,
     * so type 30 with page "0" and pageNo "50".
     */
    private void getLevelData(LevelData levelData) {
        if (levelData == null) {
            mLogger.d("+++getLevelData,levelData is null!!!");
            return;
        }
        int level = levelData.mLevel;
        BaiduMp3MusicFile bmmf = levelData.mBmmf;
        mLogger.d("++getLevelData,level:" + level + ",bmmf is null?"
                + (bmmf == null));
        if (level == SEARCH_LEVEL_HOMEPAGE) {
            mBackButton.setVisibility(View.INVISIBLE);
        } else if (level == SEARCH_LEVEL_SEARCH_LIST) {
            HashMap<String, String> extras = new HashMap<String, String>();
            // search result
            int dataType = 33;
            // The search query travels in mTrackName of the pending item, which onSearch sets.
            extras.put("query", bmmf.mTrackName);
            extras.put("page", Integer.toString(mPage));
            extras.put("pageNo", Integer.toString(mPageNo));
            // Cancels the previous scanner so a stale reply cannot arrive for the new pending
            // level.
            if (mOnlineContentScanner != null) {
                mOnlineContentScanner.cancelTask();
            }
            mOnlineContentScanner = new OnlineDataScanner(this,
                    mCurrentHandler, dataType, extras);
            mOnlineContentScanner.start();
            return;
        }
        int dataType = 0;
        HashMap<String, String> extras = new HashMap<String, String>();
        if (mOnlineContentScanner != null) {
            mOnlineContentScanner.cancelTask();
        }
        if (level == SEARCH_LEVEL_ALBUM_LIST) {
            // album item
            dataType = 28;
            extras.put("url", bmmf.mOnlineUrl);
            extras.put("page", Integer.toString(mPage));
            extras.put("pageNo", Integer.toString(mPageNo));
        } else if (level == SEARCH_LEVEL_SINGERS_DETAILS) {
            if (mArtistLevel == SEARCH_CHILD_LEVEL_SINGER_SONGS) {
                // hot singer song list
                dataType = 30;
                // The singer song list is keyed by the item's mId_1 rather than by a url.
                extras.put("tinguid", Long.toString(bmmf.mId_1));
                extras.put("page", Integer.toString(mPage));
                extras.put("pageNo", Integer.toString(mPageNo));
            } else {
                dataType = 29;
                extras.put("url", bmmf.mOnlineUrl);
                extras.put("page", Integer.toString(mPage));
                extras.put("pageNo", Integer.toString(mPageNo));
            }
        }
        mOnlineContentScanner = new OnlineDataScanner(this, mCurrentHandler,
                dataType, extras);
        mLogger.d("+++getLevelData,level:" + level + ",type:" + dataType);
        mOnlineContentScanner.start();
        showDialogLoading();
    }

    /**
     * Receives scanner replies through mCurrentHandler. With no pending level (back or home
     * cleared it), it only hides the loading dialog; otherwise what 33, 30 or 28 copies the rows,
     * clamps the total from arg1, stores both in the pending level and moves to it. Replies with
     * any other what leave the pending level and the dialog as they are.
     */
    @Override
    public boolean handleLevelData(Message message) {
        if (message != null) {
            mLogger.d("+++handleLevelData,message what:" + message.what);
            if (mPendingLevelData == null) {
                unShowDialogLoading();
            } else {
                // obj is read as the row list and may be null, which the empty branches below
                // handle.
                ArrayList<BaiduMp3MusicFile> content = (ArrayList<BaiduMp3MusicFile>) message.obj;
                if (message.what == 33) {
                    Bundle rsBundle = message.getData();
                    String word = null;
                    // The related word from the bundle replaces mRsWord only when present, so an
                    // earlier value survives replies that lack it.
                    if (rsBundle != null) {
                        word = rsBundle
                                .getString("rsword");
                    }
                    if (word != null) {
                        mRsWord = word;
                    }
                    mLogger.d("+++handleLevelData,DATA_TYPE_SEARCH_RESULT");
                    if (content != null && content.size() > 0) {
                        mBaiduMp3MusicFileList = new ArrayList<BaiduMp3MusicFile>();
                        mBaiduMp3MusicFileList.addAll(content);
                        mTotalCount = message.arg1;
                        // Search totals are capped at MAX_COUNT_S; for example arg1 = 812 becomes
                        // 500.
                        if (mTotalCount > MAX_COUNT_S) {
                            mTotalCount = MAX_COUNT_S;
                        }
                        mPendingLevelData.mCacheList = mBaiduMp3MusicFileList;
                        mPendingLevelData.mTotalCount = mTotalCount;
                    } else {
                        // An empty result still moves to the level, with no cached rows and a
                        // total of 0.
                        mPendingLevelData.mCacheList = null;
                        mPendingLevelData.mTotalCount = 0;
                    }
                    changeTolevel(mPendingLevelData);
                    unShowDialogLoading();
                } else if (message.what == 30) {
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
                        // Singer song totals are capped at MAX_COUNT, so arg1 = 620 becomes 500.
                        if (mTotalCount > MAX_COUNT) {
                            mTotalCount = MAX_COUNT;
                        }
                        mPendingLevelData.mCacheList = mBaiduMp3MusicFileList;
                        mPendingLevelData.mTotalCount = mTotalCount;
                    } else {
                        mPendingLevelData.mCacheList = null;
                        mPendingLevelData.mTotalCount = 0;
                    }
                    changeTolevel(mPendingLevelData);
                    unShowDialogLoading();
                } else if (message.what == 28) {
                    if (message.what == 28) {
                        mLogger.d("+++handleLevelData,DATA_TYPE_ALBUM_ITEM");
                    } else if (message.what == 26) {
                        mLogger.d("+++handleLevelData,DATA_TYPE_DIYALBUMS_ITEM");
                    } else if (message.what == 32) {
                        mLogger.d("+++handleLevelData,DATA_TYPE_NEW_ALBUM_ITEM");
                    }
                    // Every key in the reply bundle is copied into the pending item's mExtras,
                    // creating the item and the map if they are missing; a key that already exists
                    // is overwritten.
                    Bundle bd = message.getData();
                    if (bd != null) {
                        mLogger.d("++++handleMessage,bundle is not null");
                        if (mPendingLevelData.mBmmf == null) {
                            mPendingLevelData.mBmmf = new BaiduMp3MusicFile();
                        }
                        if (mPendingLevelData.mBmmf.mExtras == null) {
                            mPendingLevelData.mBmmf.mExtras = new HashMap<String, String>();
                        }
                        Set<String> set = bd.keySet();
                        for (String key : set) {
                            mPendingLevelData.mBmmf.mExtras.put(key,
                                    bd.getString(key));
                        }
                    }
                    if (content != null && content.size() > 0) {
                        mBaiduMp3MusicFileList = new ArrayList<BaiduMp3MusicFile>();
                        mBaiduMp3MusicFileList.addAll(content);
                        mTotalCount = message.arg1;
                        if (mTotalCount > MAX_COUNT) {
                            mTotalCount = MAX_COUNT;
                        }
                        mPendingLevelData.mCacheList = mBaiduMp3MusicFileList;
                        mPendingLevelData.mTotalCount = mTotalCount;
                    } else {
                        mPendingLevelData.mCacheList = null;
                        mPendingLevelData.mTotalCount = 0;
                    }
                    changeTolevel(mPendingLevelData);
                    unShowDialogLoading();
                }
            }
        }
        return true;
    }

    /**
     * A null content view means a forward move: the view is built, the current level is pushed
     * onto the front of mPreviousLevels and the new one becomes current, with the "past"
     * animations. A view that already exists means a return from gotoPreviouLevel, so the "future"
     * animations run. The homepage is handed to gotoHomepageLevel.
     */
    private void changeTolevel(LevelData levelData) {
        if (levelData == null) {
            mLogger.d("+++changeToLevel,levelData is null!!!");
            return;
        }
        int level = levelData.mLevel;
        BaseLevelView contentView = (BaseLevelView) levelData.mContentView;
        BaiduMp3MusicFile bmmf = levelData.mBmmf;
        mLogger.d("++changeToLevel,level:" + level + ",bmmf is null?"
                + (bmmf == null));
        if (level == SEARCH_LEVEL_HOMEPAGE) {
            View childView = mContentContainer.getChildAt(0);
            if (childView != null) {
                startAnimation(childView, mOutAnimationFuture1);
            }
            gotoHomepageLevel(levelData);
        } else if (level == SEARCH_LEVEL_SEARCH_LIST) {
            SearchResultView tpslv = null;
            if (contentView == null) {
                // The new result view receives the callbacks, the voice candidates, the total, the
                // cached rows, the related word and the query before it is shown.
                tpslv = new SearchResultView(this);
                tpslv.setSearchCallback(this);
                tpslv.setSearchListener(this);
                tpslv.setSearchActivity(this);
                tpslv.setVoiceFlag(mIsVoiceSearch, mVoiceResultArray);
                tpslv.setLevelData(levelData.mBmmf);
                tpslv.setTotalCount(levelData.mTotalCount);
                tpslv.setData(levelData.mCacheList);
                tpslv.setRsWord(mRsWord);
                tpslv.setQuery(levelData.mBmmf.mTrackName);
                
                contentView = (BaseLevelView) tpslv;
                levelData.mContentView = contentView;
                // The push happens before mLevelData is replaced, so the stack holds the level
                // being left.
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
            
            mContentContainer.removeAllViews();
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            // tpslv is only non-null for a newly built view, so the footer update and the related
            // word refresh run only then, after the view is attached.
            if (tpslv != null) {
                tpslv.updateFootview();
                tpslv.setRsWord(mRsWord);
            }
            contentView.requestFocus();
        } else if (level == SEARCH_LEVEL_SINGERS_DETAILS) {
            if (contentView == null) {
                TingPlazaSingerDetailsView tpsdv = new TingPlazaSingerDetailsView(
                        this, "搜索");
                tpsdv.setTingPlazaActivity(this);
                tpsdv.setLevelData(levelData.mBmmf);
                tpsdv.setTotalCount(levelData.mTotalCount);
                tpsdv.setData(levelData.mCacheList);
                contentView = (BaseLevelView) tpsdv;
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
            // Singer and album views use WRAP_CONTENT height, while the search and homepage views
            // fill the container.
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (level == SEARCH_LEVEL_ALBUM_LIST) {
            if (contentView == null) {
                TingPlazaAlbumDetailsView tpadv = new TingPlazaAlbumDetailsView(
                        this, "搜索");
                // The album view holds the activity through a WeakReference, while the singer view
                // gets a direct reference.
                tpadv.setTingPlazaActivity(new WeakReference<>(this));
                // Passes the view the same type, 28, that getLevelData used to fetch the album
                // rows.
                tpadv.setDataType(28);
                tpadv.setTotalCount(levelData.mTotalCount);
                tpadv.setLevelData(levelData.mBmmf);
                tpadv.setData(levelData.mCacheList);
                
                contentView = (BaseLevelView) tpadv;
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
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            mLogger.d("+++changeTolevel,error state");
        }
    }

    /**
     * Returns false when it did not handle the back step: at the homepage, or when the stack is
     * empty. On the search list, an open suggestion list is closed first and the level stays.
     * Otherwise the front of the stack becomes current; for example home, then search, then album
     * leaves [search, home], so back shows search and leaves [home].
     */
    @Override
    public boolean gotoPreviouLevel() {
        if (mLevelData == null) {
            mLogger.d("+++gotoPreviouLevel(),mLevelData is null!!");
            return false;
        }
        int currentLevel = mLevelData.mLevel;
        if (currentLevel == SEARCH_LEVEL_HOMEPAGE) {
            mLogger.d("+++gotoPreviouLevel(),current level:TINGPLAZA_LEVEL_HOMEPAGE");
            SearchHomePageView mContentView = (SearchHomePageView) mLevelData.mContentView;
            return false;
        } else if (mPreviousLevels == null || mPreviousLevels.size() == 0) {
            mLogger.d("+++gotoPreviouLevel(),previous queue is null!!");
            return false;
        }
        if (SEARCH_LEVEL_SEARCH_LIST == currentLevel) {
            SearchResultView view = (SearchResultView) mLevelData.mContentView;
            if (view.isSearchListShow()) {
                view.unShowSearchList();
                return true;
            }
        }
        // Dropping the pending level makes any reply still in flight only hide the loading dialog
        // in handleLevelData.
        mPendingLevelData = null;
        mLogger.d("++get previous before,size:" + mPreviousLevels.size());
        LevelData previousLevelData = mPreviousLevels.removeFirst();
        if (previousLevelData == null) {
            mLogger.d("+++gotoPreviouLevel(),previous level is null!!");
            return false;
        }
        mLogger.d("++get previous after,size:" + mPreviousLevels.size());
        int previousLevel = previousLevelData.mLevel;
        BaiduMp3MusicFile bmmf = previousLevelData.mBmmf;
        mLogger.d("++gotoPreviouLevel(),previousLevel:" + previousLevel
                + ",bmmf is null?" + (bmmf == null));
        mLevelData = previousLevelData;
        changeTolevel(mLevelData);
        return true;
    }

    /**
     * The homepage is the root, so this dismisses loading, cancels the scanner, drops the pending
     * level and clears the stack. The first call builds the view; later calls refresh its hot list
     * and animate it in.
     */
    private void gotoHomepageLevel(LevelData levelData) {
        if (levelData == null) {
            return;
        }
        BaseLevelView contentView = (BaseLevelView) levelData.mContentView;
        unShowDialogLoading();
        if (mOnlineContentScanner != null) {
            mOnlineContentScanner.cancelTask();
        }
        mPendingLevelData = null;
        mPreviousLevels.clear();
        if (contentView == null) {
            mLogger.d("+++gotoHomepageLevel(),create new view!!");
            SearchHomePageView tppv = new SearchHomePageView(this);
            tppv.setListener(this);
            contentView = (BaseLevelView) tppv;
            tppv.setData(mHotlist);
            levelData.mContentView = contentView;
            // mLevelData is set here only for a new view; when the view already exists,
            // gotoPreviouLevel has already made this level current.
            mLevelData = levelData;
            mContentContainer.removeAllViews();
        } else {
            mLogger.d("+++gotoHomepageLevel(),contentview exist!!");
            ((SearchHomePageView) contentView).setData(mHotlist);
            mContentContainer.removeAllViews();
            startAnimation(contentView, mInAnimationFuture1);
        }
        mContentContainer.addView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     *@category search
     */
    @Override
    public void doTextSearch() {
        Intent intent = new Intent();
        intent.setClass(this, SearchHistoryActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SEARCH_TEXT);
    }

    void handleSearchHistoryResult(Intent intent) {
        if (intent != null) {
            Bundle bunlde = intent.getExtras();
            if (bunlde != null) {
                // Reads the extra named "qurey"; non-empty text is searched as a non-voice search
                // and is not added to the history here.
                String content = bunlde.getString("qurey");
                if (!StringUtils.isEmpty(content)) {
                    onSearch(content, false);
                }
            }
        }
    }

    @Override
    public void doVoiceSearch() {
        // A queued MESSAGE_DELAY means a launch happened within the last DELAY_TIME ms, so
        // repeated taps are ignored.
        if (mHandler != null && mHandler.hasMessages(MESSAGE_DELAY)) {
            return;
        }
        // The handler, engine and session id are placed in static fields of VoiceRecordActivity
        // before it starts, so it can report back to mHandler.
        VoiceRecordActivity.mfeHandle = mHandler;
        VoiceRecordActivity.mVREngine = mVREngine;
        Long runTime = SystemClock.elapsedRealtime();
        VoiceRecordActivity.mSessionId = runTime;
        Intent intent = new Intent();
        intent.setClass(this, VoiceRecordActivity.class);
        startActivity(intent);
        // Arms the debounce; it ends when the marker fires or when an engine message removes it.
        mHandler.sendEmptyMessageDelayed(MESSAGE_DELAY, DELAY_TIME);
    }

    /**
     * Created at field setup on the UI thread, so it runs on the main looper. Engine messages 1001
     * to 1011 clear the debounce marker and are handled; the marker itself carries no work and is
     * only removed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message aMsg) {
            // messages sent by the voice engine
            if (aMsg.what >= 1001
                    && aMsg.what <= 1011) {
                if (this.hasMessages(MESSAGE_DELAY)) {
                    this.removeMessages(MESSAGE_DELAY);
                }
                handleVoiceSearchMsg(aMsg);
            } else if (aMsg.what == MESSAGE_DELAY) {
                this.removeMessages(MESSAGE_DELAY);
            }
        }
    };

    /**
     * Only 1011 is acted on: it carries a JSONArray of candidates whose first entry becomes the
     * query, and all entries are kept for the result view. An empty or missing array shows a
     * toast; an empty first entry searches nothing.
     */
    void handleVoiceSearchMsg(Message msg) {
        switch (msg.what) {
        // speech recognition result
        case 1011:
            JSONArray voice = null;
            if (msg.obj != null) {
                voice = (JSONArray) msg.obj;
            }
            if (voice != null && voice.length() > 0) {
                String searchText = voice.optString(0);
                mVoiceResultArray.clear();
                for (int i = 0; i < voice.length(); i++) {
                    mVoiceResultArray.add(voice.optString(i));
                }
                if (mVoiceResultArray.size() <= 0) {
                    mVoiceResultArray.clear();
                }
                if (!StringUtils.isEmpty(searchText)) {
                    saveHistory(searchText);
                    setSearchText(searchText);
                    onSearch(searchText, true);
                    mIsVoiceSearch = true;
                }
            } else {
                ToastUtils.showShortToast(SearchActivity.this, "没有识别语音");
            }
            break;

        default:
            break;
        }
    }

    public boolean isVoiceSearch() {
        return mIsVoiceSearch;
    }

    /**
     * Used for homepage hot items: a non-empty term is saved to history first, then searched as
     * text.
     */
    @Override
    public void onSearch(String hotItem) {
        if (!StringUtils.isEmpty(hotItem)) {
            mLogger.d("+++onSearch,hotItem:" + hotItem);
            saveHistory(hotItem);
            onSearch(hotItem, false);
        }
    }

    /**
     * Stops with a toast when there is no network or the text is empty. On the search list it
     * reuses that view's own search and then clears the voice candidates it has just passed;
     * otherwise it builds a pending search level for the first page of ONCE_PAGE_COUNT_S rows.
     */
    @Override
    public void onSearch(String filter, boolean isVoiceSearch) {
        if (!NetworkHelpers.isNetworkAvailable(this)) {
            MusicUtils.showToast(this, "网络未能成功连接,在线功能无法使用");
            return;
        }
        if (StringUtils.isEmpty(filter)) {
            MusicUtils.showToast(this, R.string.search_empty_string);
            return;
        }
        mIsVoiceSearch = isVoiceSearch;
        mQuery = filter;
        showDialogLoading();
        BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
        bmmf.mTrackName = filter;
        if (mLevelData.mLevel == SEARCH_LEVEL_SEARCH_LIST) {
            mLogger.d("+++same level ,onSearch!!");
            SearchResultView tpslv = (SearchResultView) mLevelData.mContentView;
            tpslv.onSearch(filter, mIsVoiceSearch, mVoiceResultArray);
            mVoiceResultArray.clear();
        } else {
            mLogger.d("+++go to search level!");
            mPendingLevelData = new LevelData(SEARCH_LEVEL_SEARCH_LIST, null,
                    bmmf);
            mTotalCount = 0;
            mPage = 0;
            mPageNo = ONCE_PAGE_COUNT_S;
            getLevelData(mPendingLevelData);
        }
    }

    void setSearchText(String query) {
    }

    /**
     * Reloads the stored history first, then moves an existing term to the front, or adds a new
     * term at the front and drops the last entry once nine or more are stored. For example
     * ["a","b"] with "b" gives ["b","a"], and nine entries with "x" give "x" followed by the first
     * eight. The result is saved back.
     */
    public void saveHistory(String text) {
        ArrayList<String> newList = new ArrayList<String>();
        refreshHistory();
        if (mHistorys == null) {
            mHistorys = new ArrayList<String>();
            mHistorys.add(text);
        } else {
            if (mHistorys.contains(text)) {
                mHistorys.remove(text);
                newList.add(text);
                int size = mHistorys.size();
                for (int i = 0; i < size; i++) {
                    String history = mHistorys.get(i);
                    newList.add(history);
                }
                mHistorys = newList;
            } else {
                Log.d("AutoSearchBar",
                        "+++before:" + Arrays.toString(mHistorys.toArray()));
                if (mHistorys.size() < 9) {
                    newList.add(text);
                    int size = mHistorys.size();
                    for (int i = 0; i < size; i++) {
                        String history = mHistorys.get(i);
                        newList.add(history);
                    }
                    mHistorys = newList;
                } else {
                    newList.add(text);
                    int size = mHistorys.size() - 1;
                    for (int i = 0; i <= size; i++) {
                        if (i != size) {
                            String history = mHistorys.get(i);
                            newList.add(history);
                        }
                    }
                    mHistorys = newList;
                }
                Log.d("AutoSearchBar",
                        "+++after:" + Arrays.toString(mHistorys.toArray()));
            }
        }
        mPreferencesController.setSearchHistory(mHistorys);
    }

    /**
     * Clears the in-memory list, then replaces it with the stored one; if preferences return null,
     * the list stays empty.
     */
    public void refreshHistory() {
        mHistorys.clear();
        PreferencesController mPreferencesController = PreferencesController
                .getPreferences(SearchActivity.this);
        ArrayList<String> arrays = mPreferencesController.getSearchHistory();
        if (arrays != null) {
            mHistorys = arrays;
        }
    }

    private boolean mNightMode = false;

    /**
     * Playback broadcasts refresh the visible list; a connectivity change calls needRefresh, which
     * fetches the hot list only if none has arrived yet.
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
                needRefresh();
            }
        }
    };

    @Override
    public void startDownloadItem(BaiduMp3MusicFile item, boolean haveHighQuality) {
        mHighQualityStrategy.startDownloadStrategy(item, haveHighQuality);
    }

    /**
     * Request code for SearchHistoryActivity; it has to differ from the 0 used for the
     * high-quality download reply.
     */
    private final int REQUEST_CODE_SEARCH_TEXT = 1;

    /**
     * Reacts only to the "night_mode" key: it recolours the container, then switches the current
     * view and every stacked view whose mode differs, so returning to a stacked level shows the
     * right theme. Entries whose view is not a BaseLevelView, including null, are skipped.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (StringUtils.isEmpty(key)) {
                return;
            }
            if (key.equals("night_mode")) {
                mNightMode = sharedPreferences.getBoolean(key, false);
                int color = 0;
                if (mNightMode) {
                    // night mode
                    color = getResources().getColor(
                            R.color.night_mode_color_window_bg);
                } else {
                    // normal mode
                    color = getResources().getColor(R.color.color_window_bg);
                }
                mContentContainer.setBackgroundColor(color);
                if (mLevelData.mContentView != null
                        && mLevelData.mContentView instanceof BaseLevelView) {
                    if (((BaseLevelView) mLevelData.mContentView)
                            .isInNightMode() != mNightMode) {
                        ((BaseLevelView) mLevelData.mContentView)
                                .switchNightMode(mNightMode);
                    }
                }
                // switch every view in pervious level
                if (mPreviousLevels == null || mPreviousLevels.size() <= 0) {
                    return;
                }
                int size = mPreviousLevels.size();
                View view = null;
                for (int i = 0; i < size; i++) {
                    view = mPreviousLevels.get(i).mContentView;
                    if (view instanceof BaseLevelView) {
                        if (((BaseLevelView) view).isInNightMode() != mNightMode) {
                            ((BaseLevelView) view)
                                    .switchNightMode(mNightMode);
                        }
                    }
                }
                return;
            }
        }
    };
}
