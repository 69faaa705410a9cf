/*
 * Shows the songs of one cloud playlist, identified by the id and name passed to newInstance.
 * onCreate reads those arguments. onCreateView places a single CloudMusicView in the container and
 * puts the name in the title bar. onActivityCreated starts one loader with the list id: a network
 * task when connected, a local task otherwise; results arrive through onMusicDataReceived. The
 * fragment closes itself on resume when the account changed or nobody is logged in, and it listens
 * for play-state updates only between onStart and onStop.
 */
package com.baidu.music.ui.cloud;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.net.NetworkUtils;
import com.baidu.util.StringUtils;
import com.baidu.music.config.AppSettings;
import com.baidu.music.callback.DataCallback;
import com.baidu.music.log.LogUtil;
import com.baidu.music.ui.BaseFragment;
import com.baidu.music.ui.UIMain;
import com.baidu.music.ui.listener.PlayServiceListener;
import com.baidu.music.ui.cloud.task.CloudPlaylistMusicTask;
import com.baidu.music.ui.cloud.task.LocalPlaylistMusicTask;
import com.baidu.sapi2.LoginHelper;
import com.ixderex.mp3.qianqian.android.R;

import java.util.ArrayList;

/**
 * 云列表的歌曲详情。
 */
public class CloudMusicFragment extends BaseFragment implements OnPageChangeListener, OnClickListener {
	private static final String TAG = CloudMusicFragment.class.getSimpleName();

	private UIMain mainActivity;

	private AppSettings accountManager;
	// 当前是否已登录
	private boolean authorized;
	// 当前的账号ID
	private String authorizedUserId;
	// 当前的账号名
	private String authorizedUserName;

	private ImageView backButton;
	private TextView titleView;

	private ViewGroup musicContainer;
	/**
	 * Read from the arguments in onCreate and passed to the song view and to whichever loader
	 * starts.
	 */
	private int listId;
	private String listName;

	/**
	 * Shared by both loaders; each gets this same instance.
	 */
	private DataCallback dataCallback = new CloudMusicDataCallback(this);
	// 云端音乐接口加载
	private CloudPlaylistMusicTask musicTask;
	// 本地音乐接口加载
	private LocalPlaylistMusicTask listTask;

	private PlayServiceListener stateListener = new CloudMusicStateListener(this);

	CloudMusicView cloudMusicView;// 列表歌曲界面

	/**
	 * The id and name travel in the arguments Bundle, so they are available again when the system
	 * recreates the fragment.
	 */
	public static CloudMusicFragment newInstance(int listId, String listName) {
		CloudMusicFragment fragment = new CloudMusicFragment();
		Bundle args = new Bundle();
		args.putInt("extra_list_id", listId);
		args.putString("extra_list_name", listName);
		fragment.setArguments(args);
		return fragment;
	}

	// 刷新歌曲界面的播放状态
	static void refreshPlayState(CloudMusicFragment fragment) {
		if (fragment.cloudMusicView != null) {
			fragment.cloudMusicView.refreshPlayState();
		}
	}

	static void onMusicDataReceived(CloudMusicFragment fragment, Object data,
			String type) {
		// Nothing is stored and the type is ignored, so a result that arrives before onCreateView
		// is dropped. Example: an empty or null list gives showEmptyState; 5 songs give setData2
		// followed by showSongs.
		if (fragment.cloudMusicView != null) {
			ArrayList songs = (ArrayList) data;
			if (songs != null && songs.size() != 0) {
				fragment.cloudMusicView.setData2(songs);
				fragment.cloudMusicView.showSongs();
			} else {
				fragment.cloudMusicView.showEmptyState();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 数据初始化
		accountManager = AppSettings.getInstance(getActivity());
		authorized = LoginHelper.isLogin();
		authorizedUserId = accountManager.getUserId();
		authorizedUserName = accountManager.getUserName();
		// Every call starts a fresh load, since no data is kept between calls. listId is already
		// set, because onCreate runs before this.
		boolean networkAvailable = NetworkUtils.isConnected(getActivity());
		// 窗体初始化。根据联网情况加载不同数据
		if (networkAvailable) {
			if (musicTask != null) {
				musicTask.stop();
				musicTask = null;
			}
			// 启动任务
			musicTask = new CloudPlaylistMusicTask(getActivity(), dataCallback);
			musicTask.execute(listId);
		} else {
			if (listTask != null) {
				listTask.stop();
				listTask = null;
			}
			// 启动任务
			listTask = new LocalPlaylistMusicTask(getActivity(), dataCallback);
			listTask.execute(listId);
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
		switch (v.getId()) {
		case R.id.title_bar_left:
			mainActivity.removeFragment(this, null);
			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Without arguments, listId stays 0 and listName stays null.
		if (arguments != null) {
			listId = arguments.getInt("extra_list_id");
			listName = arguments.getString("extra_list_name");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		logDebug("onCreateView()");
		View view = inflater.inflate(R.layout.ui_cloud_music_fragment, null);

		musicContainer = (ViewGroup) view
				.findViewById(R.id.cloud_music_container);
		cloudMusicView = new CloudMusicView(getActivity());
		// Receives -1002 together with the playlist id and name; this relies on onCreate having
		// read the arguments first.
		cloudMusicView.setMusicType2(-1002, listId, listName);
		cloudMusicView.logDebug("CloudMusicFragment.onCreateView()");

		musicContainer.addView(cloudMusicView);

		backButton = (ImageView) view.findViewById(R.id.title_bar_left);
		backButton.setOnClickListener(this);
		titleView = (TextView) view.findViewById(R.id.title_bar_title);
		// The title is the playlist name; a null name shows an empty title.
		titleView.setText(listName);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the single song view created in onCreateView.
		if (cloudMusicView != null) {
			cloudMusicView.release();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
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
		// Applies the same rule as the home fragment. A change in the login flag counts, and so
		// does a change in user ID while the flag stays the same; the name is only logged.
		// Example: recorded ID null and current "7" gives true.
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
		// The current values become the baseline for the next resume, whatever the result.
		authorized = authorized2;
		authorizedUserId = userId;
		authorizedUserName = userName;
		LogUtil.log(TAG, "isAccountStateChanged() result=" + result);
		return result;
	}

	@Override
	public void onStart() {
		super.onStart();// 更改播放状态
		// Play-state updates start here. The cache refresh runs only once the song view exists.
		mainActivity.addPlayServiceListener(stateListener);
		// 更改下载状态
		if (cloudMusicView != null) {
			cloudMusicView.refreshCacheState2();
		}
	}

	@Override
	public void onStop() {
		// Unregisters before super, mirroring onStart, so no update arrives while the fragment is
		// stopped.
		mainActivity.removePlayServiceListener(stateListener);
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
