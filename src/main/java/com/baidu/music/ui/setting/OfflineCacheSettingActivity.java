/*
 * Screen for clearing offline caches. Three selectable rows, plus confirm and cancel, each get a
 * listener object that receives this activity. The remove flags hold the user's choices, and the
 * static helpers take the activity as an argument. The loading dialog is created once, re-armed
 * with a key listener on each show, and cancelled in onDestroy.
 */
package com.baidu.music.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.utils.AppInfoUtils;
import com.ixderex.mp3.qianqian.android.utils.FileUtils;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;

/**
 * 设置-离线备份- 界面，主要可进行清除不用的缓存文件夹
 * 
 */
public class OfflineCacheSettingActivity extends Activity {

	private TextView titleView;
	private ImageButton leftButton;
	private ImageButton rightButton;

	CheckedTextView recentPlayCheck;
	CheckedTextView cloudFavCheck;
	CheckedTextView lyricImageCheck;
	
	private RelativeLayout recentPlayLayout;
	private RelativeLayout cloudFavLayout;
	private RelativeLayout lyricImageLayout;

	LoadingDialog loadingDialog;
	/**
	 * All choices start unselected.
	 */
	boolean removeRecentPlay = false;
	boolean removeCloudFav = false;
	boolean removeLyricImage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_offline_cache_setting);

		titleView = (TextView) findViewById(R.id.title_bar_title);
		titleView.setText("清理缓存");

		leftButton = (ImageButton) findViewById(R.id.title_bar_left);
		leftButton.setOnClickListener(new OfflineBackClickListener(this));

		rightButton = (ImageButton) findViewById(R.id.title_bar_right);
		rightButton.setVisibility(View.INVISIBLE);


		recentPlayCheck = (CheckedTextView) findViewById(R.id.remove_cache_recentplay);
		cloudFavCheck = (CheckedTextView) findViewById(R.id.remove_cache_cloud_fav);
		lyricImageCheck = (CheckedTextView) findViewById(R.id.remove_cache_lyric_image);
		
		recentPlayLayout = (RelativeLayout) findViewById(R.id.cache_recentplay_remove_layout);
		cloudFavLayout = (RelativeLayout) findViewById(R.id.cache_cloud_fav_remove_layout);

		lyricImageLayout = (RelativeLayout) findViewById(R.id.cache_lyric_image_remove_layout);
		
		recentPlayLayout.setOnClickListener(new RecentPlayRemoveListener(this));
		cloudFavLayout.setOnClickListener(new CloudFavRemoveListener(this));
		lyricImageLayout.setOnClickListener(new LyricImageRemoveListener(this));

		TextView sure = (TextView) findViewById(R.id.dialog_text_sure);
		TextView cancel = (TextView) findViewById(R.id.dialog_text_cancel);
		sure.setOnClickListener(new ConfirmClearListener(this));
		cancel.setOnClickListener(new CancelClearListener(this));

		// These three lookups discard their results.
		findViewById(R.id.cache_recentplay_size);
		findViewById(R.id.cache_cloud_size);
		findViewById(R.id.cache_lyric_image_size);
	}

	/**
	 * Only cancels the dialog; the object is kept so showLoadingDialog can reuse it.
	 */
	final void dismissLoadingDialog() {
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
	}

	/**
	 * One choice clears two directories: the lyric cache and the image cache.
	 */
	static void clearLyricImageCache(OfflineCacheSettingActivity activity) {
		FileUtils.delete(AppInfoUtils.getLyricCacheDir());
		FileUtils.delete(AppInfoUtils.getImageCacheDir());
	}

	/**
	 * Created lazily on first use. The key listener is set again on every show, so the same dialog
	 * always reports to the current activity.
	 */
	static void showLoadingDialog(OfflineCacheSettingActivity activity) {
		if (activity.loadingDialog == null) {
			activity.loadingDialog = new LoadingDialog(activity, "清理中，请稍候...");
		}
		activity.loadingDialog.setOnKeyListener(new LoadingKeyListener(activity));
		activity.loadingDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Cancelling before super.onDestroy keeps a still-showing dialog from outliving its
		// window.
		dismissLoadingDialog();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
