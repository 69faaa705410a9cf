/*
 * Hosts the home screen as three ViewPager pages (online, my music, search) with a tab strip, and
 * keeps the my-music page's account and song-count figures current. checkLoginState2 compares the
 * login data cached in fields with LoginHelper and AppSettings. An account change, a first run or
 * a forced check starts a UserInfoTask, and each onStart starts a LocalCountTask; both report
 * through taskCallback. Bundle results enter through setUserInfo and setMusicCountFromDB, and the
 * update methods push the cached figures to musicView whenever it exists. A CursorLoader supplies
 * the local music cursor, and the page views follow the fragment's pause, resume and view-destroy
 * calls.
 */
package com.baidu.music.ui.home;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.astuetz.viewpager.extensions.FixedTabsView;
import com.astuetz.viewpager.extensions.b;
import com.baidu.text.StringUtils;
import com.baidu.util.NetworkUtils;
import com.baidu.music.callback.DataCallback;
import com.baidu.music.log.LogUtil;
import com.baidu.music.model.UserConstants;
import com.baidu.music.settings.AppSettings;
import com.baidu.music.ui.BaseFragment;
import com.baidu.music.ui.UIMain;
import com.baidu.music.ui.home.task.BaseLoadTask;
import com.baidu.music.ui.home.task.LocalCountTask;
import com.baidu.music.ui.home.task.UserInfoTask;
import com.baidu.music.ui.listener.AccountListener;
import com.baidu.sapi2.LoginHelper;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.provider.LocalMusicUris;
import com.ixderex.mp3.qianqian.android.provider.MusicUris;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, OnPageChangeListener {
    static final String TAG = HomeFragment.class.getSimpleName();

    static final String[] TAB_TITLES = new String[]{"在线音乐", "我的音乐", "搜索"};

    private UIMain mainActivity;

    private ViewPager viewPager;
    private FixedTabsView tabsIndicator;
    /**
     * Page index to show: 0 online, 1 my music, 2 search, following the adapter order. onCreate
     * falls back to 1 without arguments, and onPageSelected keeps it in step with swipes.
     */
    private int currentPage;

    private Bundle arguments;
    private HomePagerAdapter pagerAdapter;
    private AppSettings preferences;
    /**
     * Set only by markInitialized; until then, every checkLoginState2 call made while logged in
     * starts a user info fetch, even without force.
     */
    boolean initialized;

    // 云数据(收藏、歌单)是否被初始化过
    boolean cloudDataInitialized;

    /**
     * Survives view recreation: onDestroyView releases it but keeps the reference, and
     * onCreateView builds a new one only when this is null, unlike musicView and searchHomeView.
     */
    private OnlineHomeView onlineView;

    /**
     * At most one task of each kind is held; starting a new one cancels and replaces the old one,
     * and onDestroy cancels both.
     */
    private BaseLoadTask localCountTask;
    private BaseLoadTask userInfoTask;

    private PageHelper pageHelper;
    private b tabsClickListener;

    private boolean accountStateChanged = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        preferences = AppSettings.getInstance(getActivity());
        cloudDataInitialized = preferences.isCloudDataInitialized();
        LogUtil.info(TAG, "onActivityCreated mCloudDataInitialized=" + cloudDataInitialized);

        // Seed the cached login fields from storage first so the following check compares against
        // the last saved account; force=true then starts a user info fetch whenever logged in.
        loadLoginPreferences();
        checkLoginState2(true);
        if (onlineView != null) {
            onlineView.refreshData();
        }
        preferences = AppSettings.getInstance(TingApplication.getInstance());
        // A null history becomes an empty list so showHotWords always gets a list; searchHomeView
        // already exists because onCreateView runs before onActivityCreated.
        ArrayList items = preferences.getSearchHistory();
        if (items == null) {
            items = new ArrayList();
        }
        searchHomeView.showHotWords(items);
        // Loader id 0 with this fragment as callbacks: onCreateLoader supplies the query and
        // onLoadFinished hands the cursor to musicView.
        getLoaderManager().initLoader(0, null, this);

    }

    private void loadLoginPreferences() {
        authorized = LoginHelper.isLogin();
        userId = preferences.getUserId();
        userName = preferences.getUserName();
        LogUtil.info(TAG, "loadLoginPreferences() mAuthorized=" + authorized + " mAuthorizedUserId=" + this.userId
                + " mAuthorizedUserName=" + this.userName);
        level = preferences.getLevel();
    }

    /**
     * Re-reads login data, decides whether the account differs from the cached values and
     * overwrites the cache. It then either starts a user info fetch or clears the account figures;
     * the views are updated separately by updateLoginState.
     */
    private void checkLoginState2(boolean force) {
        LogUtil.info(TAG, "checkLoginState()");
        boolean authorized = LoginHelper.isLogin();
        String userId = preferences.getUserId();
        String userName = preferences.getUserName();
        LogUtil.info(TAG, "isAccountStateChanged() mAuthorized=" + this.authorized + " mAuthorizedUserId="
                + this.userId + " mAuthorizedUserName=" + this.userName);
        LogUtil.info(TAG, "isAccountStateChanged() authorized=" + authorized + " userId=" + userId
                + " userName=" + userName);
        boolean loginChanged;
        // Unchanged needs the same login flag, a cached name that is empty or equal, and ids that
        // are both empty or equal. For example, a cached id null with a new id "12" counts as
        // changed, while a cached name null with a new name "abc" does not.
        if ((this.authorized == authorized)
                && (StringUtils.isEmpty(this.userName) || this.userName.equals(userName))
                && (StringUtils.isEmpty(this.userId) ? StringUtils.isEmpty(userId) : this.userId.equals(userId))) {
            loginChanged = false;
        } else {
            loginChanged = true;
        }
        // The cache is overwritten before branching, so the reset and fetch below and later update
        // calls all use the new account.
        this.authorized = authorized;
        this.userId = userId;
        this.userName = userName;
        LogUtil.info(TAG, "isAccountStateChanged() result=" + loginChanged);
        accountStateChanged = loginChanged;
        if (this.authorized) {
            // A different account must not show the previous one's figures: play count, level and
            // avatar go back to defaults until the new user info arrives.
            if (accountStateChanged) {
                this.playCount = 0;
                this.level = UserConstants.LEVEL_NORMAL;
                this.avatarUrl = null;
            }

            // Fetch when never initialized, when the account changed, or when forced; an onResume
            // check on an initialized fragment with the same account starts nothing.
            if (!initialized || accountStateChanged || force) {
                // refresh cloud count
                LogUtil.info(TAG, "refreshCloudCount() ");
                FragmentActivity activity = getActivity();
                if (this.authorized) {
                    LogUtil.info(TAG, "startUserInfoAsyncTask()");
                    // Any previous fetch is cancelled and dropped first so only the newest task is
                    // held.
                    cancelUserInfoTask();
                    userInfoTask = new UserInfoTask(activity, taskCallback);
                    userInfoTask.execute();
                }
            }
        } else {
            LogUtil.info(TAG, "clearAuthorizedData() mAuthorized=" + this.authorized + " mAuthorizedUserId="
                    + this.userId + " mAuthorizedUserName=" + this.userName);
            // Logged out: name and id are cleared, and play count and both cloud counts go to -1,
            // the value the count fields start with.
            this.authorized = false;
            this.userName = null;
            this.userId = null;
            this.playCount = -1;
            this.avatarUrl = null;
            this.cloudMusicCount = -1;
            this.cloudListCount = -1;
        }

        LogUtil.info(TAG, "checkLoginState() mAuthorized=" + this.authorized + " mInitialized=" + initialized
                + " mAuthorizedUserName=" + userName + " mAccountStateChanged=" + this.accountStateChanged
                + " forceReload=" + force);
        this.accountStateChanged = false;
    }

    private void cancelUserInfoTask() {
        if (userInfoTask != null) {
            userInfoTask.cancel();
            userInfoTask = null;
        }

    }

    /**
     * Pushes the cached account state to musicView, then login info, cloud counts and local
     * counts. Each step does nothing while musicView is null, before onCreateView or after
     * onDestroyView.
     */
    void updateLoginState(boolean force) {
        LogUtil.info(TAG, "updateLoginState() mAuthorizedUserName=" + this.userName
                + " mAuthorized=" + this.authorized + " mAuthorizedUserId=" + this.userId);
        if (musicView != null) {
            musicView.setAuthorized(this.authorized, this.userId, this.userName, playCount, avatarUrl, level);
        }
        updateLoginInfo2();
        updateCloudCount2();
        updateMusicCount2();
    }

    final void updateCloudCount2() {
        LogUtil.info(TAG, "updateCloudCount() mCloudMusicCount=" + this.cloudMusicCount + " mCloudListCount="
                + this.cloudListCount);
        if (musicView != null) {
            musicView.updateCloudMusicCount2(cloudMusicCount, cloudListCount);
        }
    }

    final void updateLoginInfo2() {
        LogUtil.info(TAG, "updateLoginInfo() mAuthorizedUserName=" + this.userName + " mHeadUrl=" + this.avatarUrl
                + " mPlayCount=" + this.playCount);
        if ((musicView != null) && (this.authorized)) {
            musicView.setLoginInfo(this.userName, playCount, avatarUrl, level);
        }
    }

    final void updateMusicCount2() {
        LogUtil.info(TAG, "updateMusicCount() mCloudMusicCount=" + this.cloudMusicCount + " mCloudListCount="
                + this.cloudListCount);
        if (musicView != null) {
            musicView.updateMusicCount3(localMusicCount, downloadMusicCount, recentPlayCount);
            musicView.updateCloudMusicCount2(cloudMusicCount, cloudListCount);
        }
    }

    /**
     * Local, download and recent counts are always replaced, and Bundle.getInt yields 0 for a
     * missing key. Cloud counts come from the bundle only when logged in and cloudDataInitialized.
     * Logged in without it keeps the current values, such as ones set by setUserInfo, and logged
     * out sets both to -1.
     */
    void setMusicCountFromDB(Bundle bundle) {
        localMusicCount = bundle.getInt("com.baidu.music.ui.home.EXTRA_LOCAL_MUSIC_COUNT");
        downloadMusicCount = bundle.getInt("com.baidu.music.ui.home.EXTRA_DOWNLOAD_MUSIC_COUNT");
        recentPlayCount = bundle.getInt("com.baidu.music.ui.home.EXTRA_RECENTPLAY_COUNT");
        if (authorized) {
            int count = bundle.getInt("com.baidu.music.ui.home.EXTRA_CLOUD_MUSIC_COUNT_FROM_DB");
            LogUtil.debug(TAG, "setMusicCountFromDB mCloudDataInitialized=" + cloudDataInitialized + " count=" + count
                    + " mCloudMusicCount=" + cloudMusicCount);
            if (cloudDataInitialized) {
                cloudMusicCount = count;
                cloudListCount = bundle.getInt("com.baidu.music.ui.home.EXTRA_CLOUD_MUSIC_LIST_COUNT_FROM_DB");
            }
        } else {
            cloudMusicCount = -1;
            cloudListCount = -1;
        }
        LogUtil.info(TAG, "setMusicCountFromDB() mCloudMusicCount=" + cloudMusicCount);
        updateMusicCount2();
    }

    void markInitialized(boolean loaded) {
        initialized = true;
    }

    /**
     * The guide layout is made visible only while the guide-shown flag is unset; onPageScrolled
     * sets that flag on the first scroll.
     */
    void showNewerGuide() {
        if (!AppSettings.getInstance(TingApplication.getInstance()).isGuideShown()) {
            guideLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies a user info bundle, where a blank nickname falls back to the email. That name is
     * stored and cached only when the cached name is blank, so an existing name is kept. A
     * non-empty id is stored, but the cached userId is left as it is.
     */
    void setUserInfo(Bundle bundle) {
        UserConstants userInfo = (UserConstants) bundle.getSerializable("com.baidu.music.ui.home.EXTRA_USER_INFO");
        if (userInfo != null) {
            String nickName = userInfo.mNickName;
            if (nickName == null || nickName.trim().length() == 0) {
                nickName = userInfo.mEmail;
            }
            if (userName == null || userName.trim().length() == 0) {
                AppSettings.getInstance(getActivity()).setUserName(nickName);
                userName = nickName;
            }
            String newUserId = userInfo.mUserId;
            if (!StringUtils.isEmpty(newUserId)) {
                AppSettings.getInstance(getActivity()).setUserId(newUserId);
            }
            // Server numbers arrive as text: an unparsable play count becomes 0, and unparsable
            // cloud counts become -1.
            playCount = parseInt(userInfo.mTingCount, 0);
            avatarUrl = userInfo.mAvatarBig;
            cloudMusicCount = parseInt(userInfo.mSongfavNum, -1);
            cloudListCount = parseInt(userInfo.mGeDanNum, -1);
            // use the level from the server when it sent one, else the stored one
            if (userInfo.hasLevel()) {
                level = userInfo.level;
                Integer savedLevel = AppSettings.getInstance(getActivity()).getLevel();
                // Written back only when the server level differs from the stored one, and never
                // when it is null.
                if (userInfo.level != null && !userInfo.level.equals(savedLevel)) {
                    AppSettings.getInstance(getActivity()).setLevel(level);
                }
            } else {
                level = AppSettings.getInstance(getActivity()).getLevel();
            }
            LogUtil.info(TAG, "setUserInfo() mCloudMusicCount=" + cloudMusicCount + " mCloudListCount="
                    + cloudListCount + " mPlayCount=" + playCount);
            updateLoginInfo2();
            updateCloudCount2();
        }
    }

    /**
     * Returns defaultV for text that NetworkUtils.isEmpty accepts or that Integer.parseInt
     * rejects: parseInt("42", -1) gives 42, while "4x" or "99999999999", which overflows int,
     * gives -1.
     */
    static final int parseInt(String text, int defaultV) {
        if (!NetworkUtils.isEmpty(text)) {
            try {
                defaultV = Integer.parseInt(text);
            } catch (NumberFormatException e) {
            }
        }
        return defaultV;
    }

    private void cancelLocalCountTask() {
        if (localCountTask != null) {
            localCountTask.cancel();
            localCountTask = null;
        }
    }

    /**
     * Runs on every onStart, so local counts are re-read each time the fragment starts; an earlier
     * count task still held is cancelled first.
     */
    public final void refreshLocalCount2() {
        LogUtil.info(TAG, "refreshLocalCount() ");
        FragmentActivity activity = getActivity();
        LogUtil.info(TAG, "startMusicCountAsyncTask()");
        cancelLocalCountTask();
        localCountTask = new LocalCountTask(activity, taskCallback);
        localCountTask.execute();
    }

    public static HomeFragment newInstance(int page) {
        HomeFragment instance = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("com.baidu.music.extra.EXTRA_PAGE", page);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (UIMain) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        if (arguments != null) {
            currentPage = arguments.getInt("com.baidu.music.extra.EXTRA_PAGE");
        } else {
            currentPage = 1;
        }
        // Paired with the unregister in onDestroy; notifyForDescendants is false, so only changes
        // reported for that exact URI reach contentObserver.
        getActivity().getContentResolver().registerContentObserver(MusicUris.getContentUri(), false, contentObserver);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = LocalMusicUris.getContentUri();
        // No projection, selection or sort: the cursor holds every row and column the provider
        // returns for the local music URI.
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.ui_home_fragment, null);
        FragmentActivity activity = getActivity();
        viewPager = (ViewPager) fragView.findViewById(R.id.home_viewpager);
        tabsIndicator = (FixedTabsView) fragView.findViewById(R.id.home_viewpager_indicator);
        tabsClickListener = new TabsClickListener(this);
        tabsIndicator.a(tabsClickListener);
        pageHelper = new PageHelper(getActivity());

        guideLayout = (RelativeLayout) fragView.findViewById(R.id.layout_newer_guider);
        guideLayout.setOnTouchListener(new GuiderTouchListener(this));

        if (onlineView == null) {
            onlineView = new OnlineHomeView(activity);
        }
        musicView = new MusicHomeView(activity);
        searchHomeView = new SearchHomeView(activity);
        pagerAdapter = new HomePagerAdapter(activity);
        pagerAdapter.addPage(onlineView);
        pagerAdapter.addPage(musicView);
        pagerAdapter.addPage(searchHomeView);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // A limit of 3 with 3 pages keeps every page attached, so swiping never destroys and
        // rebuilds a page view.
        viewPager.setOffscreenPageLimit(3);
        tabsIndicator.a(viewPager);
        tabsIndicator.a(pageHelper);

        // The home guide is requested only when opening on page 1, my music, and the host activity
        // is known.
        if (currentPage == 1 && mainActivity != null) {
            mainActivity.showHomeGuide();
        }
        viewPager.setCurrentItem(currentPage);
        return fragView;
    }

    /**
     * Stores the page even before the pager exists, so onCreateView opens it later; with a pager,
     * it switches at once without animation.
     */
    public final void selectPage(int page) {
        currentPage = page;
        if (viewPager != null) {
            viewPager.setCurrentItem(currentPage, false);
        }
    }

    @Override
    public void onDestroy() {
        cancelLocalCountTask();
        cancelUserInfoTask();
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter = null;
        }
        if (musicView != null) {
            musicView.release();
            musicView = null;
        }
        if (onlineView != null) {
            onlineView.release();
        }
        if (searchHomeView != null) {
            searchHomeView.release();
            searchHomeView = null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        Cursor cursor = (Cursor) obj;
        if (musicView != null) {
            musicView.setCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (musicView != null) {
            musicView.setCursor(null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        if (tabsIndicator != null) {
            tabsIndicator.onPageScrollStateChanged(arg0);
        }
    }

    @Override
    public void onPageScrolled(int pos, float arg0, int arg1) {
        if (tabsIndicator != null) {
            tabsIndicator.onPageScrolled(pos, arg0, arg1);
        }
        // Any scroll marks the newbie guide as shown, so showNewerGuide will not display it
        // afterwards; preferences is set in onActivityCreated.
        if (preferences.isGuideShown() == false) {
            preferences.setGuideShown(true);
        }
    }

    @Override
    public void onPageSelected(int pos) {
        currentPage = pos;
        if (tabsIndicator != null) {
            tabsIndicator.onPageSelected(pos);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (onlineView != null) {
            onlineView.pause();
        }
        if (musicView != null) {
            musicView.pause();
        }
        if (searchHomeView != null) {
            searchHomeView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (onlineView != null) {
            onlineView.resume();
        }
        if (musicView != null) {
            musicView.resume();
        }
        if (searchHomeView != null) {
            searchHomeView.resume();
        }
        // Each resume re-checks login without forcing and then refreshes every figure on the music
        // page.
        updateMusicHome();
    }

    @Override
    public void onStart() {
        super.onStart();
        int pendingPage = ((UIMain) getActivity()).pendingPage;
        // A page requested through UIMain.pendingPage is applied once and reset to -1, so later
        // starts do not jump again.
        if ((pendingPage >= 0)) {
            selectPage(pendingPage);
            ((UIMain) getActivity()).pendingPage = -1;
        }

        ((UIMain) getActivity()).registerAccountListener(activityListener);
        refreshLocalCount2();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((UIMain) getActivity()).unregisterAccountListener(activityListener);
    }

    /**
     * Registered with UIMain in onStart and removed in onStop, so account events reach this
     * fragment only while it is started.
     */
    private AccountListener activityListener = new AccountStateListener(this);

    final void updateMusicHome() {
        LogUtil.info(TAG, "checkMusicHomeInfo() ");
        checkLoginState2(false);
        updateLoginState(false);
    }

    Integer level = UserConstants.LEVEL_NORMAL; // 级别
    private MusicHomeView musicView;
    int localMusicCount = -1;
    int downloadMusicCount = -1;
    int cloudMusicCount = -1;
    int cloudListCount = -1;
    int recentPlayCount = -1;
    String avatarUrl;
    int playCount;
    String userName;
    private String userId;
    boolean authorized;
    public SearchHomeView searchHomeView;
    RelativeLayout guideLayout;
    private ContentObserver contentObserver = new CloudContentObserver(this, new Handler());
    private DataCallback taskCallback = new TaskResultCallback(this);
}
