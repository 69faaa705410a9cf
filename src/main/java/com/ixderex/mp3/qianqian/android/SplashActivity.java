/*
 * Shows a full-screen welcome screen, starts launch logging, and runs a background task that
 * prepares storage folders, loads local music data when external storage is mounted and clears
 * cache files. When that task finishes on the UI thread, the activity compares the installed
 * version code with the one stored in preferences to open either the help screen or the main
 * screen, then finishes itself. shouldShowHelp must run before disableShowHelp, because it is what
 * fills mVersion.
 */
package com.ixderex.mp3.qianqian.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import com.ixderex.mp3.qianqian.android.activity.HelpActivity;
import com.ixderex.mp3.qianqian.android.activity.MainActivity;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;

public class SplashActivity extends Activity {
	private static final String TAG = "SplashActivity";
	public static final int SPLASH_TIMEOUT = 2500;
	StartTask mLoadingTask;

	LogController mLogController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome);
		mLogController = LogController.createInstance(TingApplication.getAppContext());
		mLogController.startRecordLaunch();
		mLoadingTask = new StartTask();
		mLoadingTask.execute("loading data ...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "++++onDestroy");
		if (mLoadingTask != null) {
			// With false a running doInBackground is not interrupted, but AsyncTask then calls
			// onCancelled instead of onPostExecute, so no new screen is opened after this activity
			// is destroyed.
			mLoadingTask.cancel(false);
			mLoadingTask = null;
		}
	}

	private int mVersion;

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * A stored version of -1 or any value different from the current one counts as a first launch
	 * and also adds a home-screen shortcut; with a matching version, help shows only if
	 * help_first_show was never written. E.g. stored 5 and installed 6 shows help; after
	 * disableShowHelp stores 6, the next launch goes to the main screen.
	 */
	private boolean shouldShowHelp() {
		boolean ret = false;
		mVersion = getAppVersion();
		int oldVersion = MusicUtils.getIntPref(TingApplication.getAppContext(), "version", -1);

		LogUtil.d(TAG, "+++shouldShowHelp  mVersion : " + mVersion + " oldVersion : " + oldVersion);

		if (mVersion != oldVersion) {
			// 如果当前版本号与历史版本号不一样,则,为首次启动
			ret = true;
			// 版本变化时,添加快捷方式
			createShortcut();
		} else {
			int firstStart = MusicUtils.getIntPref(TingApplication.getAppContext(), "help_first_show", -1);
			if (firstStart != -1) {
				ret = false;
			} else {
				ret = true;
			}
		}
		return ret;
	}

	public void createShortcut() {
		Intent intent = new Intent(ACTION_INSTALL_SHORTCUT);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(R.string.app_name)); // name
		intent.putExtra("duplicate", false);
		// The shortcut targets this class, so tapping it starts at the splash screen again.
		ComponentName comp = new ComponentName(this.getPackageName(), this.getClass().getName());
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));

		ShortcutIconResource iconRes = ShortcutIconResource.fromContext(TingApplication.getAppContext(), R.drawable.icon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		sendBroadcast(intent);
		LogUtil.d(TAG, "+++createShortcut()");
	}

	private void disableShowHelp() {
		MusicUtils.setIntPref(TingApplication.getAppContext(), "help_first_show", 0);
		// 最新的版本号
		MusicUtils.setIntPref(TingApplication.getAppContext(), "version", mVersion);
	}

	/**
	 * Falls back to 0 when the package lookup throws.
	 */
	private int getAppVersion() {
		int ret = 0;
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			ret = pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return ret;
	}

	private class StartTask extends AsyncTask<String, Void, Boolean> {

		LocalController mLocalController = null;

		@Override
		protected Boolean doInBackground(String... params) {
			mLocalController = new LocalController(TingApplication.getAppContext());
			long tstart = System.currentTimeMillis();
			LogUtil.d(TAG, "+++StartTask thread starting,");
			// storage prepare
			LocalController.checkSdcardFolder();
			String sdcardStatus = Environment.getExternalStorageState();
			// Folder checks and cache clearing run regardless; only the local data load needs
			// mounted storage.
			if (Environment.MEDIA_MOUNTED.equals(sdcardStatus)) {
				mLocalController.loadingLocalData();
			}
			LocalController.clearCacheFile();

			long tend = System.currentTimeMillis();
			LogUtil.d(TAG, "+++StartTask thread starting,cost" + (tend - tstart));
			// The task reports success on its only return path, so onPostExecute navigates unless
			// the task was cancelled.
			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mLocalController = null;
			if (result) {

				if (shouldShowHelp()) {
					// Preferences are written before leaving so the next launch with the same
					// version skips help.
					disableShowHelp();
					startActivity(new Intent(SplashActivity.this, HelpActivity.class));
					finish();
				} else {
					startActivity(new Intent(SplashActivity.this, MainActivity.class));
					finish();
				}
			}
		}
	}
}
