/*
 * Application object that, on process start, prepares storage folders, image management, a global
 * image loader backed by a two-folder disc cache, launch logging, a flag read from system settings
 * and network flow tracking. It keeps static references to itself, set in the constructor, and to
 * its context, set partway through onCreate. Shutting down goes through sendLogAndExit, which
 * clears the started flag, flushes the launch log on a worker thread and then kills the process
 * unless setStarted(true) was called meanwhile.
 */
package com.ixderex.mp3.qianqian.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.TotalSizeMixedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixderex.mp3.android.universalimageloader.cache.disc.naming.MusicImageFileNameGenerator;
import com.ixderex.mp3.qianqian.android.controller.ImageManager;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.qianqian.android.utils.FlowRateManagement;

import java.io.File;

public class TingApplication extends Application {
	
	public static final int MINI_SDK_VERSION = 9;

	private static TingApplication mApplication = null;

	LogController mLogController;

	private static boolean DEVELOPER_MODE = false;

 

	private static boolean mStarted = false;

	FlowRateManagement mFlowRateManagement;

	@Override
	public void onCreate() {
		super.onCreate();
		LocalController.checkSdcardFolder();
		ImageManager.init(this);
		initGlobalImageLoader();
        mLogController = LogController.createInstance(this);
        mLogController.beginStartAction();
        // getAppContext returns null until this assignment, including during the image and log
        // setup above it.
        mAppContext = this;
        initIsBaiDuSystem();
        mFlowRateManagement = FlowRateManagement.getInstance(this);
        mFlowRateManagement.start();
	}

	private void initGlobalImageLoader(){
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();

		File cacheDir = new File(EnvironmentUtilities.getImageMusicPath());
		FileNameGenerator fileNameGenerator = new MusicImageFileNameGenerator();
	
		// Memory cache capped at 3*512*1024 = 1,572,864 bytes; the disc cache gives the local
		// folder 20 MB and the online folder 5 MB, matching MixDiscCache's argument order, and
		// names files by raw URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new LRULimitedMemoryCache(3 * 512 * 1024))
				.discCache(
						new TotalSizeMixedDiscCache(cacheDir,fileNameGenerator, 20 * 1024 * 1024, 5 * 1024 * 1024))
				.enableLogging().build();

		ImageLoader.getInstance().init(config);
	}
	/* IS_BAIDU_SYSTEM BEGIN */

    private static boolean IS_BAIDU_SYSTEM;

    public void initIsBaiDuSystem() {
        int is_baidu_system = Settings.System.getInt(this.getContentResolver(),
                "is_baidu_system", 0);
        // Any setting value other than 1, including the default 0 when the setting is absent,
        // leaves the flag false.
        if (is_baidu_system == 1) {
            IS_BAIDU_SYSTEM = true;
        } else {
            IS_BAIDU_SYSTEM = false;
        }
    }

    public static boolean isBaiduSystem() {
        return IS_BAIDU_SYSTEM;
    }

    private static Context mAppContext;

    public static Context getAppContext() {
        return mAppContext;
    }
    
	@Override
	public void onTerminate() {
		Log.d("appdebug" , "TingApplication onTerminate");
		super.onTerminate();
	}

	/* IS_BAIDU_SYSTEM END */
	public static TingApplication instance() {
		return mApplication;
	}

	public TingApplication() {
		mApplication = this;
	}

	/**
	 * 退出整个程序, 如果需要退出整个程序,只需要调用此函数.
	 */
	public void exit() {
		String stringSDK = Build.VERSION.SDK;
		// Build.VERSION.SDK is a string, so it is parsed; API 7 and below restart the package
		// through ActivityManager, later versions kill this process directly.
		int sdkversion = Integer.valueOf(stringSDK);
		
		//停止记录流量
		if(mFlowRateManagement != null){
			mFlowRateManagement.stop();
		}
		
		if (sdkversion <= 7) {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public void mininum(Activity activity) {
		try {
			// If moving the task to the back throws, the activity is finished instead.
			activity.moveTaskToBack(true);
		} catch (Exception e) {
			activity.finish();
		}

	}

	public void sendLogAndExit() {
		// Cleared before the log task starts so a setStarted(true) arriving while the log is sent
		// cancels the exit.
		mStarted = false;
		Log.d("TingMp3Application", "sendLogAndExit, TingMp3Application,+++BackTask thread starting, started = " + mStarted);
		new SendLogTask().execute();
	}
	    
    private class SendLogTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
        	// Runs the synchronous log end off the UI thread.
        	mLogController.endStartActionSync();
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
        	Log.d("TingMp3Application", "onPostExecute, TingMp3Application,+++BackTask thread starting, started = " + mStarted);
        	// Checked on the UI thread after the log is sent; the process ends only if nothing
        	// marked the app started again.
        	if(!mStarted){
        		exit();
        	}
        }
    }
    public void setStarted(boolean started){
    	mStarted = started;
    	Log.d("TingMp3Application", "setStarted, TingMp3Application,+++BackTask thread starting, started = " + mStarted);
    }
}
