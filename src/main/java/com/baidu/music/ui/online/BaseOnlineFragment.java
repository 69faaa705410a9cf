/*
 * Shared base for the online-music fragments. onAttach takes the host activity as a UIMain, and
 * onCreate then pulls the downloader from that activity and gets the login, statistics and cache
 * singletons, so subclasses must not touch those fields before onCreate. The song actions check
 * the network first and show a toast when offline; downloads go out as a field-by-field copy of
 * the track, and cloud collection allows one pending song at a time. The play-service listener is
 * registered with the host in onActivityCreated and unregistered in onDestroy, which also
 * dismisses the loading dialog.
 */
package com.baidu.music.ui.online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.net.NetworkUtils;
import com.baidu.music.app.AppRuntime;
import com.baidu.music.download.MusicDownloader;
import com.baidu.music.local.LocalMusicHelper;
import com.baidu.music.request.CloudRequests;
import com.baidu.music.request.CloudCallback;
import com.baidu.music.manager.CancelableRequest;
import com.baidu.music.log.LogUtil;
import com.baidu.music.ui.BaseFragment;
import com.baidu.music.ui.UIMain;
import com.baidu.music.ui.listener.PlayServiceListener;
import com.baidu.music.ui.cloud.data.CloudFavorites;
import com.baidu.sapi2.LoginHelper;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.stats.StatisticsManager;
import com.ixderex.mp3.qianqian.android.model.RadioTrack;
import com.ixderex.mp3.qianqian.android.utils.CacheManager;
import com.ixderex.mp3.qianqian.android.utils.ToastUtil;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;

/**
 * 在线音乐模块fragment基类
 */
public abstract class BaseOnlineFragment extends BaseFragment {

    /**
     * MusicDownloader
     */
    private MusicDownloader downloadManager;

	/**
	 * Filled in onCreate only while still null, so an instance that already holds one keeps it.
	 */
	private CacheManager cacheManager;

	/**
	 * Set in onCreate from StatisticsManager; collectToCloud uses it to turn a track into an id
	 * and mark that id pending.
	 */
	StatisticsManager downloadHelper;


	/**
	 * Cast in onAttach, so a host that is not a UIMain throws ClassCastException there.
	 */
	private UIMain mainActivity;

	/**
	 * 宿主Activity
	 */
	public Context context;


    /**
     * 下载歌曲，下载前复制一份歌曲信息
     */
    public final void downloadSong(RadioTrack song, boolean toSDCard) {
    	// The network check runs before the null check, so a null track while offline still shows
    	// the toast.
    	if (!NetworkUtils.isNetworkAvailable(TingApplication.getInstance())) {
    		ToastUtil.show(TingApplication.getInstance());
    		return;
    	}
    	if(null == song){
    		return;
    	}
    	// The downloader gets a new RadioTrack built from assigned fields; any field not assigned
    	// below, such as mExtras, keeps whatever a fresh RadioTrack starts with.
    	RadioTrack tr = new RadioTrack();
    	tr.mTrackName = song.mTrackName;
    	tr.mArtistName = song.mArtistName;
    	tr.mAlbumName = song.mAlbumName;
    	tr.mAlbumImage = song.mAlbumImage;
    	tr.mSingerImage = song.mSingerImage;
    	tr.mFrom = song.mFrom;
    	tr.mSongDetailData = song.mSongDetailData;
    	tr.mSingerImage = song.mSingerImage;
    	tr.mSongCopyType = song.mSongCopyType;
    	tr.mCharge = song.mCharge;
    	tr.mFileExt = song.mFileExt;
    	tr.mFrom = song.mFrom;
    	tr.mId = song.mId;
    	tr.mIdInMusicInfo = song.mIdInMusicInfo;
    	tr.mOnlineUrl = song.mOnlineUrl;
    	tr.mAlbumTime = song.mAlbumTime;
    	tr.mSingerImage = song.mSingerImage;
    	tr.mHaveHigh = song.mHaveHigh;
    	tr.mImagePath = song.mImagePath;
        // downloadManager is only set in onCreate, so calling this before then hits a null
        // reference.
        downloadManager.download(tr, toSDCard);

    }

    /**
     * 取消数据请求
     */
    public abstract void cancelRequest();

    /**
     * 判断指定的单曲是否已云收藏
     */
	public boolean isInCloud(RadioTrack song){
		// A null track counts as not collected.
		if(null == song){
			return false;
		}
    	// The lookup key is the track's mId.
    	long songId = song.mId;
		return CloudFavorites
				.contains(getActivity(), songId);
	}

    /**
     * 通知数据发了变化
     */
    public abstract void notifyDataChanged();

    /**
     * 添加到“收藏”节点
     */
	public final void addToCloud(RadioTrack song) {
		if (song == null) {
			return;
		}
		// The value stored is mIdInMusicInfo, written through the host context set in onAttach.
		CloudFavorites.add(context, song.mIdInMusicInfo);
	}

    /**
     * 返回上一层
     */
    public void goBack() {
        // Pops synchronously, so the back stack has already changed when this returns; an empty
        // stack just makes the pop return false.
        getFragmentManager().popBackStackImmediate();
    }


	/**
	 * 正在进行云收藏的歌曲
	 */
	long cloudSongId = -1;
	/**
	 * Holds the track whose cloud request is in flight; it is set together with cloudSongId, where
	 * -1 means no song is pending.
	 */
	RadioTrack pendingSong = null;

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	/**
	 * 云收藏
	 */
	public final void collectToCloud(final RadioTrack song) {
		// Checks run in this order: network, usable id, request already pending, login. Only a
		// call that passes all four starts a request.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			ToastUtil.show(context);
			return;
		}
		if (song == null || song.mId <= 0) {
			Toast.makeText(context, "该歌曲暂不提供云收藏服务", Toast.LENGTH_SHORT).show();
			return;
		}
		// While cloudSongId is positive, further calls return here. For example, after a track
		// with mId 42 it stays 42 until it is reset.
		if (cloudSongId > 0) {
			return;
		}
		// When not logged in it opens the login screen and nothing is queued, so the user has to
		// trigger the action again after logging in.
		if (!loginHelper.isLoginSuccess()) {
			AppRuntime.showLogin(context);
			return;
		}

		// Any earlier song request is cancelled so only the latest one can report back.
		if(songRequest != null){
			songRequest.cancel();
		}
		// The result arrives through cloudCallback, which holds a reference to this fragment.
		songRequest = CloudRequests.requestSong(song.mId, cloudCallback);
		long id = this.downloadHelper.toCloudId(song);
		this.downloadHelper.markPending(id);
		cloudSongId = song.mId;
		pendingSong = song;
	}
	private CancelableRequest songRequest;

	private LoginHelper loginHelper = null;
	/**
	 * Each instance builds its own callback bound to itself.
	 */
	private CloudCallback cloudCallback = new CloudCallbackImpl(this);

	/**
	 * 播放界面回调
	 */
	private PlayServiceListener uiListener = new PlayServiceListenerImpl(this);

	/**
	 * mainActivity and context end up as the same activity object; context is the one used for
	 * toasts, dialogs and lookups.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mainActivity = (UIMain) activity;
		context = activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads the host's downloader field, so the host must have set it before this fragment's
		// onCreate.
		downloadManager = mainActivity.downloadManager;

        loginHelper = LoginHelper.getInstance();

		downloadHelper = StatisticsManager.getInstance(context);

		if (null == cacheManager) {
			cacheManager = CacheManager.getInstance();
		}

	}

	@Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
    	return super.onCreateView(inflater, container, savedInstanceState);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes the registration from onActivityCreated and closes any loading dialog still on
		// screen.
		mainActivity.unregisterListener(uiListener);
		hideLoading();
	}

	public void refreshMainUi(){
		// mainActivity is null only before onAttach, so an early call does nothing.
		if(null != mainActivity){
			mainActivity.refresh();
		}
	}
	
	protected void resetMainUi(){
		if(null != mainActivity){
			mainActivity.reset();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LogUtil.debug(getClass().getSimpleName(), "[Fragment Lifecycle] " + "onActivityCreated()");
		// Registered here and removed in onDestroy, so the listener lives across view recreation.
		mainActivity.registerListener(uiListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	/**
	 * 加载动画
	 */
	LoadingDialog loadingDialog;
	public void showLoading(){
		// The dialog is created once and reused; later calls only show it again.
		if(null == loadingDialog){
			loadingDialog = new LoadingDialog(context,"载入中，请稍候...");
		}
		// A new key listener bound to this fragment is attached on every show.
		loadingDialog.setOnKeyListener(new LoadingKeyListener(this));
		loadingDialog.show();
	}
	
	public final boolean existsLocally(RadioTrack track) {
		// Matches by artist, album and track name rather than by id; a null track throws
		// NullPointerException.
		return LocalMusicHelper.contains(context, track.mArtistName, track.mAlbumName,
				track.mTrackName);
	}

	public void hideLoading(){
		// Only a dialog that exists and is showing is dismissed, so calling this before
		// showLoading or twice does nothing.
		if(null != loadingDialog && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	public final Context getHostContext() {
		// Returns the activity stored in onAttach, which is null before attachment.
		return context;
	}

}
