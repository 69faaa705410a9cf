/*
 * Static helpers for the download subsystem. It holds shared constants (intent actions, message
 * codes, limits, buffer sizes, paths), pure checks that sort integer status codes into HTTP-like
 * bands, and network checks that query Android system services. A few status checks compare
 * against TingMp3DB.DownloadItemColumns constants instead of ranges. The network checks take a
 * Context on each call and keep no state of their own. The only shared mutable field is sRandom.
 */
package com.ixderex.mp3.qianqian.android.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;

import java.io.File;
import java.util.Random;

public class DownloadHelper {

	public static final String TAG = "DownloadManager";
	public static final boolean DEBUG = true;
	public static final boolean SUPPORT_NOTIFICATION = false;

	public static final String ACTION_HIDE = "com.baidu.mp3.android.provider.download.DOWNLOAD_HIDE";
	public static final String ACTION_OPEN = "com.baidu.mp3.android.provider.download.DOWNLOAD_OPEN";
	public static final String ACTION_LIST = "com.baidu.mp3.android.provider.download.DOWNLOAD_LIST";
	public static final String ACTION_RETRY = "com.baidu.mp3.download.DOWNLOAD_WAKEUP";

	public static final String ACTION_DOWNLOAD_CONTINUE = "com.ixderex.mp3.android.DOWNLOAD_CONTINUE";
	public static final String ACTION_DOWNLOAD_PAUSE = "com.ixderex.mp3.android.DOWNLOAD_PAUSE";
	public static final String ACTION_DOWNLOAD_CHECK = "com.ixderex.mp3.android.DOWNLOAD_CHECK";
	
	/**
	 * 在完成界面点击事件
	 */
	public static final String ACTION_COMPLETE_ITEM_CLICK = "com.ixderex.mp3.qianqian.android.complete_item_click";
	/**
	 * 在下载中界面点击事件
	 */
	public static final String ACTION_RUNNING_ITEM_CLICK = "com.ixderex.mp3.qianqian.android.Running_item_click";
	/**
	 * 在下载失败界面的点击事件
	 */
	public static final String ACTION_FAIL_ITEM_CLICK = "com.ixderex.mp3.qianqian.android.fail_item_click";

	public static final String NOTIFICAION_ID = "notify_id";

	public static final String FILE_SEPARATOR = File.separator;
	public static final String DEFAULT_USER_AGENT = "BaiduMp3DownloadManager";

	/**
	 * Resolved once, when the class is first loaded, so DOWNLOAD_DIRECTORY keeps that path even if
	 * EnvironmentUtilities.getTingDownloadPath() would later return something else.
	 */
	public static final String DEFAULT_DL_SUBDIR = EnvironmentUtilities.getTingDownloadPath();

	public static final File DOWNLOAD_DIRECTORY = new File(DEFAULT_DL_SUBDIR);

	public static final String FILENAME_SEQUENCE_SEPARATOR = "-";

	/** the maximum number of download threads */
	public static final int MAX_DOWNLOAD_THREADS = 1;

	public static final int MAX_DOWNLOADS = 20;

	/** the maximum number of redirects. */
	public static final int MAX_REDIRECTS = 5;

	public static final int MIN_RETRY_AFTER = 30; // 30s
	/**
	 * Both retry bounds are in seconds; 24 * 60 * 60 works out to 86400.
	 */
	public static final int MAX_RETRY_AFTER = 24 * 60 * 60; // 24h

	public static final String TEMP = "temp";
	public static final String TEMP_POSTFIX = ".temp";

	public static final int BUFFER_SIZE = 4096;

	public static final int DOWNLOAD_MESSAGE_LOAD_DATA_COMPLETED = 100;
	public static final int DOWNLOAD_MESSAGE_DATA_CHANGED = 101;
	public static final int DOWNLOAD_MESSAGE_STATUS_PAUSE = 102;
	public static final int DOWNLOAD_MESSAGE_PROGRESS_CHANGED = 103;
	public static final int DOWNLOAD_MESSAGE_PROGRESS_FINISH = 104;
	public static final int DOWNLOAD_MESSAGE_STATUS_RESUME = 105;

	/** the minimum time step between progress refreshes, in milliseconds. */
	public static final long MIN_PROGRESS_TIME = 1500;

	/** the minimum progress step that will trigger an UI update */
	public static final int MIN_PROGRESS_STEP = 4096;

	/**
	 * Seeded from the uptime clock at class load. java.util.Random is thread-safe, so callers can
	 * share this one instance.
	 */
	public static Random sRandom = new Random(SystemClock.uptimeMillis());

	private static MyLogger mLogger = MyLogger.getLogger("DownloadHelper");

	/**
	 * Status bands are inclusive at the bottom and exclusive at the top: 100–199 informational,
	 * 200–299 success band, 400–499 client error, 500–599 server error. So 200 is not
	 * informational and 600 is not an error.
	 */
	public static boolean isStatusInformational(int status) {
		return (status >= 100 && status < 200);
	}

	/**
	 * Running covers both the running and the reading states stored in TingMp3DB; a
	 * paused-while-running status is counted as suspended, not running.
	 */
	public static boolean isStatusRunning(int status) {
		return (status == TingMp3DB.DownloadItemColumns.STATUS_RUNNING || status == TingMp3DB.DownloadItemColumns.STATUS_READING);
	}

	public static boolean isStatusSuspended(int status) {
		return status == TingMp3DB.DownloadItemColumns.STATUS_PENDING_PAUSED
				|| status == TingMp3DB.DownloadItemColumns.STATUS_RUNNING_PAUSED;
	}

	public static boolean isStatusSuccess(int status) {
		return (status == TingMp3DB.DownloadItemColumns.STATUS_SUCCESS);
	}

	/**
	 * Union of the client and server bands: 404 and 503 both return true, while 302 and 600 return
	 * false.
	 */
	public static boolean isStatusError(int status) {
		return (status >= 400 && status < 600);
	}

	public static boolean isStatusClientError(int status) {
		return (status >= 400 && status < 500);
	}

	public static boolean isStatusServerError(int status) {
		return (status >= 500 && status < 600);
	}

	/**
	 * Completed means finished either way, in the success band 200–299 or the error band 400–599.
	 * A 3xx code such as 302 is neither and returns false, as does any informational code.
	 */
	public static boolean isStatusCompleted(int status) {
		return (status >= 200 && status < 300) || (status >= 400 && status < 600);
	}

	public static boolean isStatusHttpError(int status) {
		return (status == 495 || status == 495);
	}

	/**
	 * If no ConnectivityManager is available, the result stays false after logging. With no active
	 * network at all, the Wi-Fi switch state still decides; for example, no active network with
	 * Wi-Fi switched on returns true.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean networkAvailable = false;
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectManager == null) {
			mLogger.d("+++couldn't get connectivity manager");
		} else {
			NetworkInfo activeInfo = connectManager.getActiveNetworkInfo();
			// an active mobile network counts as available, otherwise fall back to the wifi state
			networkAvailable = activeInfo != null
					&& activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
			if (!networkAvailable) {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				networkAvailable = wifiManager.isWifiEnabled();
			}
		}
		mLogger.d("+++network available = " + networkAvailable);
		return networkAvailable;
	}

	/**
	 * True only when an active network exists and its type is TYPE_WIFI; an active mobile network
	 * or no network returns false.
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo newInfo = cm.getActiveNetworkInfo();
		return newInfo != null && (newInfo.getType() == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Roaming is reported only for an active mobile connection. Wi-Fi, no active network, or a
	 * missing ConnectivityManager all return false without asking the TelephonyManager.
	 */
	public static boolean isNetworkRoaming(Context context) {
		boolean isNetworkRoaming = false;
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectManager == null) {
			mLogger.d("+++couldn't get connectivity manager");
		} else {
			NetworkInfo activeInfo = connectManager.getActiveNetworkInfo();
			// Fetched before the network type check but read only on the mobile branch.
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (activeInfo != null
					&& activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (tm.isNetworkRoaming()) {
					mLogger.d("+++network is roaming");
					isNetworkRoaming = true;
				} else {
					mLogger.d("+++network is not roaming");
				}
			} else {
				mLogger.d("+++not using mobile network");
			}
		}
		return isNetworkRoaming;
	}
	
}
