/*
 * Hosts a two-page pager, with one page for cloud songs and one for cloud playlists, and fills
 * each page when its data arrives. onCreateView builds both page views and the tab strip.
 * onActivityCreated then either reshows data already held or starts one loader per page: a network
 * task when connected, a local task otherwise, each reporting to the shared dataCallback. The
 * static receive methods store the results and loaded flags under dataLock and update the views.
 * The loaded flags survive recreation through saved state, and onResume closes the fragment when
 * the login state or user ID differs from what was recorded.
 */
package com.baidu.music.ui.cloud;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.FixedTabsView;
import com.baidu.net.NetworkUtils;
import com.baidu.util.StringUtils;
import com.baidu.music.config.AppSettings;
import com.baidu.music.callback.DataCallback;
import com.baidu.music.log.LogUtil;
import com.baidu.music.ui.BaseFragment;
import com.baidu.music.ui.UIMain;
import com.baidu.music.ui.listener.PlayServiceListener;
import com.baidu.music.ui.cloud.model.CloudPlaylist;
import com.baidu.music.ui.cloud.model.CloudSong;
import com.baidu.music.ui.cloud.task.CloudMusicTask;
import com.baidu.music.ui.cloud.task.CloudPlaylistTask;
import com.baidu.music.ui.cloud.task.LocalMusicTask;
import com.baidu.music.ui.cloud.task.LocalPlaylistTask;
import com.baidu.sapi2.LoginHelper;
import com.ixderex.mp3.qianqian.android.R;

import java.util.ArrayList;

/**
 * 云端音乐主页，包含云端歌曲和云列表两个分页。
 */
public class CloudHomeFragment extends BaseFragment implements OnPageChangeListener, OnClickListener {
	private static final String TAG = CloudHomeFragment.class.getSimpleName();

	private UIMain mainActivity;

	private AppSettings accountManager;
	// 当前是否已登录
	private boolean authorized;
	// 当前的账号ID
	private String authorizedUserId;
	// 当前的账号名
	private String authorizedUserName;

	// 主布局。ViewPager。
	private ViewPager viewPager;
	// 本分页适配器
	private CloudPagerAdapter cloudPagerAdapter;
	// 分页标题
	private FixedTabsView tabsView;
	private TabIndicatorAdapter indicatorAdapter;

	private ImageView backButton;
	private TextView titleView;

	/**
	 * Two titles, one per page, in the same order the page views are added to the adapter in
	 * onCreateView.
	 */
	static final String[] TAB_TITLES = { "云端歌曲", "云列表" };
	/**
	 * Set by onPageSelected and reapplied in onCreateView, so a rebuilt view reopens on the last
	 * selected page while this instance lives; 0 for a new instance.
	 */
	private int currentPage;

	// 云端音乐标志变量
	boolean cloudMusicLoaded;
	// 云端音乐集合
	ArrayList<CloudSong> cloudMusicData;
	// 云端音乐接口加载
	private CloudMusicTask musicTask;
	// 本地音乐接口加载
	private LocalMusicTask localMusicTask;
	// 我的云列表加载标志
	boolean cloudListLoaded;
	// 我的云列表集合
	ArrayList<CloudPlaylist> cloudListData;
	// 我的云列表接口加载
	private CloudPlaylistTask playlistTask;
	// 本地列表接口加载
	private LocalPlaylistTask localPlaylistTask;

	// 云端音单、云端列表、集合数据 异步加载
	final Object dataLock = new Object();

	/**
	 * Package-private so the static refreshPlayState can reach it; assigned only in onCreateView.
	 */
	CloudMusicView cloudMusicView;// 云端歌曲界面
	private CloudListView cloudListView;// 云列表界面

	/**
	 * One callback instance handed to all four loading tasks started in onActivityCreated.
	 */
	private DataCallback dataCallback = new CloudHomeDataCallback(this);

	/**
	 * Registered with the main activity in onStart and removed in onStop, so play-state updates
	 * reach this fragment only while it is started.
	 */
	private PlayServiceListener stateListener = new CloudHomeStateListener(this);

	public CloudHomeFragment() {
		logDebug("CloudHomeFragment()");
	}

	public static CloudHomeFragment newInstance() {
		return new CloudHomeFragment();
	}

	// 刷新云端歌曲界面的播放状态
	static void refreshPlayState(CloudHomeFragment fragment) {
		// Skips the refresh when no view has been built yet.
		if (fragment.cloudMusicView != null) {
			fragment.cloudMusicView.refreshPlayState();
		}
	}

	static void onCloudListDataReceived(CloudHomeFragment fragment, Object data) {
		fragment.logInfo("onCloudListDataReceived()");
		// The loaded flag, the kept list and the view update are done together under dataLock, so
		// onActivityCreated can later reshow this list instead of fetching it again.
		synchronized (fragment.dataLock) {
			fragment.cloudListLoaded = true;
			fragment.cloudListData = (ArrayList<CloudPlaylist>) data;
			fragment.showCloudList(fragment.cloudListData);
		}
	}

	static void onCloudMusicDataReceived(CloudHomeFragment fragment,
			Object data, String type) {
		fragment.logInfo("onCloudMusicDataReceived() from " + type);
		// A result of any other type is still kept and shown, but it does not set the flag, so the
		// next onActivityCreated starts a loader again.
		synchronized (fragment.dataLock) {
			// 只有从网络加载的云端歌曲才记为已加载
			if ("TYPE_CLOUD_MUSIC".equals(type)) {
				fragment.cloudMusicLoaded = true;
				AppSettings.getInstance(fragment.getActivity())
						.setCloudMusicLoaded(true);
			}
			fragment.cloudMusicData = (ArrayList<CloudSong>) data;
			fragment.showCloudMusic(fragment.cloudMusicData);
		}
	}

	private void showCloudMusic(ArrayList<CloudSong> songs) {
		// Null or empty selects the empty state: for example 0 songs leads to showEmptyState, and
		// 3 songs lead to setData2 followed by showSongs.
		if (songs == null || songs.size() == 0) {
			cloudMusicView.showEmptyState();
		} else {
			cloudMusicView.setData2(songs);
			cloudMusicView.showSongs();
		}
	}

	private void showCloudList(ArrayList<CloudPlaylist> playlists) {
		// Same rule for playlists: null or empty shows the empty panel, otherwise the list is set
		// and then revealed.
		if (playlists == null || playlists.size() == 0) {
			cloudListView.showEmpty();
		} else {
			cloudListView.setPlaylists(playlists);
			cloudListView.showContent();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 数据初始化
		if (savedInstanceState != null) {
			// 记住loading状态，用于屏幕翻转后检测Loading状态
			cloudMusicLoaded = savedInstanceState
					.getBoolean("state_cloud_music");
			// Restored before the branch choice below so that the choice sees the saved flags. In
			// a newly created instance the data lists start null, so a fetch still runs.
			cloudListLoaded = savedInstanceState
					.getBoolean("state_cloud_list");
		}
		// These three values are the baseline that isAccountStateChanged compares against on each
		// resume.
		accountManager = AppSettings.getInstance(getActivity());
		authorized = LoginHelper.isLogin();
		authorizedUserId = accountManager.getUserId();
		authorizedUserName = accountManager.getUserName();

		// Connectivity is sampled once here and decides, for both pages, whether the network or
		// the local loader is used.
		boolean networkAvailable = NetworkUtils.isConnected(getActivity());
		logInfo("checkRefresh() connected=" + networkAvailable
				+ " music init=" + cloudMusicLoaded + " list init="
				+ cloudListLoaded);

		// 窗体初始化。根据联网情况加载不同数据
		// 云歌曲
		if (cloudMusicLoaded && cloudMusicData != null) {
			// Already loaded and the data is still held: show it instead of fetching again.
			showCloudMusic(cloudMusicData);
		} else if (networkAvailable) {
			// Any earlier task of this kind is stopped before it is replaced, so the field only
			// ever holds the newest one.
			if (musicTask != null) {
				musicTask.stop();
				musicTask = null;
			}
			logInfo("startCloudMusicAsyncTask()");
			musicTask = new CloudMusicTask(getActivity(), dataCallback);
			musicTask.execute();
		} else {
			// 停止上一个任务
			if (localMusicTask != null) {
				localMusicTask.stop();
				localMusicTask = null;
			}
			// 启动任务
			logInfo("startCloudDBMusicAsyncTask()");
			localMusicTask = new LocalMusicTask(getActivity(), dataCallback);
			localMusicTask.execute();
		}
		// 我的云列表
		if (cloudListLoaded && cloudListData != null) {
			showCloudList(cloudListData);
		} else if (networkAvailable) {
			// Same replacement rule for the playlist loaders: stop the old task, then start a new
			// one with the shared callback.
			if (playlistTask != null) {
				playlistTask.stop();
				playlistTask = null;
			}
			playlistTask = new CloudPlaylistTask(getActivity(), dataCallback);
			playlistTask.execute();
		} else {
			if (localPlaylistTask != null) {
				localPlaylistTask.stop();
				localPlaylistTask = null;
			}
			localPlaylistTask = new LocalPlaylistTask(getActivity(),
					dataCallback);
			localPlaylistTask.execute();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 保存容器
		mainActivity = (UIMain) activity;
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's back button is handled; it closes this fragment through the main
		// activity.
		switch (v.getId()) {
		case R.id.title_bar_left:
			mainActivity.removeFragment(this, null);
			break;

		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		logDebug("onCreateView()");
		View view = inflater.inflate(R.layout.ui_cloud_home_fragment, null);
		viewPager = (ViewPager) view.findViewById(R.id.cloud_viewpager);
		tabsView = (FixedTabsView) view
				.findViewById(R.id.cloud_viewpager_indicator);
		backButton = (ImageView) view.findViewById(R.id.title_bar_left);
		backButton.setOnClickListener(this);
		titleView = (TextView) view.findViewById(R.id.title_bar_title);
		titleView.setText(R.string.cloud_music);

		// Both page views are created here, before any data can be shown, because showCloudMusic
		// and showCloudList call them directly. Songs are page 0 and playlists page 1, in the
		// order they are added below.
		cloudMusicView = new CloudMusicView(getActivity());
		cloudMusicView.logDebug("CloudHomeFragment.setViewPager()");
		cloudListView = new CloudListView(getActivity());

		cloudPagerAdapter = new CloudPagerAdapter();
		cloudPagerAdapter.addPage(cloudMusicView);
		cloudPagerAdapter.addPage(cloudListView);
		indicatorAdapter = new TabIndicatorAdapter(getActivity());

		viewPager.setAdapter(cloudPagerAdapter);
		// Pager events are relayed to tabsView by the three onPage methods below.
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(currentPage, true);

		tabsView.setViewPager(viewPager);
		tabsView.setAdapter(indicatorAdapter);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases both page views; the fields keep the old objects until the next onCreateView
		// replaces them.
		if (cloudMusicView != null) {
			cloudMusicView.release();
		}
		if (cloudListView != null) {
			cloudListView.release();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Each pager callback forwards to tabsView only when the tab strip has been created.
		if (tabsView != null) {
			tabsView.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (tabsView != null) {
			tabsView.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Remembered so that onCreateView can reopen this page.
		currentPage = position;
		logInfo("onPageSelected() page=" + position);
		if (tabsView != null) {
			tabsView.onPageSelected(position);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 账号状态改变或未登录时回退
		if (isAccountStateChanged() || !authorized) {
			mainActivity.removeFragment(this, null);
		}
	}

	// 账号状态是否有变化
	private boolean isAccountStateChanged() {
		// Compares the current login flag and user ID with the recorded ones; the user name is
		// logged but never decides the result. Examples: recorded ID empty and current "42" gives
		// true; recorded "42" and current null gives true; logged out before and now with empty
		// IDs gives false.
		boolean authorized2 = LoginHelper.isLogin();
		// 当前账号ID
		String userId = accountManager.getUserId();
		// 当前账号名
		String userName = accountManager.getUserName();
		boolean result = false;
		LogUtil.log(TAG, "isAccountStateChanged() mAuthorized="
				+ authorized + " mAuthorizedUserId=" + authorizedUserId
				+ " mAuthorizedUserName=" + authorizedUserName);
		LogUtil.log(TAG, "isAccountStateChanged() authorized="
				+ authorized2 + " userId=" + userId + " userName="
				+ userName);
		if (authorized != authorized2) {
			result = true;
		} else {
			if (StringUtils.isEmpty(authorizedUserId)) {
				// 之前没有用户ID，现在有用户ID即为变化
				result = !StringUtils.isEmpty(userId);
			} else {
				// 用户ID不一样即为变化
				result = !authorizedUserId.equals(userId);
			}
		}
		// The current values become the baseline whether or not a change was found, so the next
		// call compares against these.
		authorized = authorized2;
		authorizedUserId = userId;
		authorizedUserName = userName;
		LogUtil.log(TAG, "isAccountStateChanged() result=" + result);
		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存Loading状态，用于屏幕翻转后检测Loading状态
		outState.putBoolean("state_cloud_music", cloudMusicLoaded);
		outState.putBoolean("state_cloud_list", cloudListLoaded);
	}

	@Override
	public void onStart() {
		super.onStart();// 更改播放状态
		// Play-state updates start here. The cache refresh applies only once onCreateView has
		// built the song view.
		mainActivity.addPlayServiceListener(stateListener);
		// 更改下载状态
		if (cloudMusicView != null) {
			cloudMusicView.refreshCacheState2();
		}
	}

	@Override
	public void onStop() {
		// Unregisters before calling super, pairing with the registration in onStart.
		mainActivity.removePlayServiceListener(stateListener);
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
