/*
 * Answers questions about the device for the rest of the app: whether external storage is mounted
 * and how full it is, where the app's directories lie under external storage, the package version,
 * the platform SDK level, and network and Wi-Fi state. Each directory is offered both as a File
 * built with the File(parent, child) constructor and as a String joined with SYSTEM_SEPARATOR, and
 * both name the same path. The storage checks return null when all is well and a message
 * otherwise. The only mutable state is wifiHelper, which is replaced on each isWifiValid call.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;

/**Helper class to get the some environment information.*/
public class EnvironmentUtilities {
	
	public static final 	String 		SYSTEM_SEPARATOR 			= System.getProperty("file.separator");
	/**
	 * A percentage, not a byte count: it is compared with freePercentage, which returns values
	 * from 0 to 100.
	 */
	private static final 	double 		MIN_FREE_SPACE = 10.0; 		//We need of at least 10% of free space on the SD card
	private static			WifiHelper	wifiHelper 					= null;
	
	/**App home directory,which under the external storage.*/
	public static final		String		DIR_HOME					= "Qianqian_music";
	
	/**Music directory,which under the home directory.*/
	public static final		String		DIR_MUSIC					= "music";
	
	/**Lossless music directory,which under the home directory.*/
	public static final		String		DIR_LOSSLESS				= "lossless";
	
	/**Image directory,which under the home directory.*/
	public static final		String		DIR_IMAGE					= "image";
	
	/**Lyric directory,which under the home directory.*/
	public static final		String		DIR_LYRIC					= "lyric";
	
	/**Download directory,which under the home directory.*/
	public static final		String		DIR_DOWNLOAD				= "download";
	
	/**Download Cache directory,which under the download directory.*/
	public static final		String		DIR_DOWNLOAD_CACHE			= "cache";
	
	public static final		String		DIR_ONLINE_CACHE			= "online";

	/**
	 * Returns true without consulting the Wi-Fi helper when isEmulator reports an emulator. On a
	 * device, any Wi-Fi state other than the single value compared here counts as not valid.
	 */
	public static boolean isWifiValid(Context context){
		boolean 			result 			= true;
		if(isEmulator(context) == false){
			wifiHelper = WifiHelper.getInstance(context);
			if(wifiHelper.getWifiState() != 5){
				result = false;
			}
		}
		return result;
	}
	
	public static double freePercentage(){
		StatFs 	fsInfo 			= new StatFs(Environment.getExternalStorageDirectory().getPath());
		long 	freeBlocks 		= fsInfo.getAvailableBlocks();
		long 	allBlock 		= fsInfo.getBlockCount();
		// Casting before dividing avoids integer division: 250 free out of 1000 blocks gives 0.25
		// * 100 = 25.0. A block count of 0 yields NaN or infinity rather than an exception.
		double 	result 			= ((double)freeBlocks / allBlock * 100);
		return 	result;
	}
	
	/**
	 * Returns null when external storage is mounted; any other state, including mounted read-only,
	 * yields the message.
	 */
	public static String assertSdCard(){
        String 	result 		= null;
        String 	state 		= Environment.getExternalStorageState();
        if(!state.equals(Environment.MEDIA_MOUNTED)){
        	result = "Your SD card is not mounted. You'll need it for caching thumbs.";
        }
        return 	result;
	}
	
	public static String checkFreeSpaceSdCard(){
        String 	result 			= null;
        double 	freeSpace 		= freePercentage(); 
        // With 10.0 as the limit, 9.5 percent free yields a message and 10.0 does not. A NaN
        // percentage fails the comparison, so it also returns null.
        if(freeSpace < MIN_FREE_SPACE){
        	result = "You need to have more than " + MIN_FREE_SPACE + "% of free space on your SD card.";
        }
        return 	result;
	}
	
	public static long totalSpace(){
		StatFs 	fs 			= new StatFs(Environment.getExternalStorageDirectory().getPath());
		long 	blockSize 	= fs.getBlockSize();
		long 	totalBlocks	= fs.getBlockCount();
	
		// Both factors are long, so the product doesn't overflow an int: 1,000,000 blocks of 4096
		// bytes gives 4,096,000,000 bytes.
		return (totalBlocks * blockSize);
	}
	
	public static long freeSpace(){
		StatFs 	fs 				= new StatFs(Environment.getExternalStorageDirectory().getPath());
		long 	blockSize 		= fs.getBlockSize();
		long 	availableBlocks	= fs.getAvailableBlocks();
		return (availableBlocks * blockSize);
	}
	
	/**
	 * Lists home first and every parent before its children, so a caller creating them in list
	 * order makes each parent first. The music cache directory from getTingMusicCacheDirectory
	 * isn't in the list.
	 */
	public static ArrayList<File> getTingMp3AllDirectory(){
		ArrayList<File> lstDir = new ArrayList<File>();
		lstDir.add(getTingHomeDirectory());
		lstDir.add(getTingMusicDirectory());
		lstDir.add(getTingLosslessMusicDirectory());
		lstDir.add(getTingImageDirectory());
		lstDir.add(getTingLyricDirectory());
		lstDir.add(getTingDownloadDirectory());
		lstDir.add(getTingDownloadCacheDirectory());
		lstDir.add(getTingOnlineDirectory());
		return lstDir;
	}
	
	public static String getExternalStoragePath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static File getTingHomeDirectory(){
		return new File(getExternalStoragePath(), DIR_HOME);
	}
	
	public static String getTingHomePath(){
		return getExternalStoragePath() + SYSTEM_SEPARATOR + DIR_HOME;
	}
	
	public static File getTingMusicDirectory(){
		return new File(getTingHomeDirectory(), DIR_MUSIC);
	}
	
	public static String getTingMusicPath(){
		return getTingHomePath() + SYSTEM_SEPARATOR + DIR_MUSIC;
	}
	
	/**
	 * Reuses the download cache name, so this cache lies under music rather than under download.
	 */
	public static File getTingMusicCacheDirectory(){
		return new File(getTingMusicDirectory(), DIR_DOWNLOAD_CACHE);
	}
	
	public static String getTingMusicCachePath(){
		return getTingMusicPath() + SYSTEM_SEPARATOR + DIR_DOWNLOAD_CACHE;
	}
	
	/**
	 * The online cache sits directly under home, beside music and download, not under either of
	 * them.
	 */
	public static String getTingMusicOnlineCachePath() {
		return getTingHomePath() + SYSTEM_SEPARATOR + DIR_ONLINE_CACHE;
	}
	
	public static File getTingLosslessMusicDirectory(){
		return new File(getTingHomeDirectory(), DIR_LOSSLESS);
	}
	
	public static String getTingLosslessMusicPath(){
		return getTingHomePath() + SYSTEM_SEPARATOR + DIR_LOSSLESS;
	}
	
	public static File getTingImageDirectory(){
		return new File(getTingHomeDirectory(), DIR_IMAGE);
	}
	
	public static String getImageMusicPath(){
		return getTingHomePath() + SYSTEM_SEPARATOR + DIR_IMAGE;
	}
	
	public static File getTingLyricDirectory(){
		return new File(getTingHomeDirectory(), DIR_LYRIC);
	}
	
	public static String getTingLyricPath(){
		return getTingHomePath() + SYSTEM_SEPARATOR + DIR_LYRIC;
	}
	
	public static File getTingDownloadDirectory(){
		return new File(getTingHomeDirectory(), DIR_DOWNLOAD);
	}
	
	public static File getTingOnlineDirectory() {
		return new File(getTingHomeDirectory(), DIR_ONLINE_CACHE);
	}
	
	public static String getTingDownloadPath(){
		return getTingHomePath() + SYSTEM_SEPARATOR + DIR_DOWNLOAD;
	}
	
	public static File getTingDownloadCacheDirectory(){
		return new File(getTingDownloadDirectory(), DIR_DOWNLOAD_CACHE);
	}
	
	public static String getTingDownloadCachePath(){
		return getTingDownloadPath() + SYSTEM_SEPARATOR + DIR_DOWNLOAD_CACHE;
	}
	
	/**Get current version name.*/
	public static String getVersionName(Context context){
		// Any exception from the package manager lookup is caught, and the default set in the
		// catch is returned instead.
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			versionName = "";
		}
		return versionName;
	}
	
	/**Get current version code.*/
	public static int getVersionCode(Context context){
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			versionCode = 0;
		}
		return versionCode;
	}
	
	public static int getSystemVersion(){
		// Build.VERSION.SDK holds the platform API level as a string, which is parsed to an int
		// here; each isVersion method compares it against one fixed level.
		return Integer.parseInt(Build.VERSION.SDK);
	}
	
	public static boolean isVersion1_5(){
		int systemVersion = getSystemVersion();
		if(systemVersion == 3){
			return true;
		}
		return false;
	}
	
	public static boolean isVersion1_6(){
		int systemVersion = getSystemVersion();
		if(systemVersion == 4){
			return true;
		}
		return false;
	}
	
	public static boolean isVersion2_0(){
		int systemVersion = getSystemVersion();
		if(systemVersion == 5){
			return true;
		}
		return false;
	}
	
	public static boolean isVersion2_0_1(){
		int systemVersion = getSystemVersion();
		if(systemVersion == 6){
			return true;
		}
		return false;
	}
	
	public static boolean isVersion2_1(){
		int systemVersion = getSystemVersion();
		if(systemVersion == 7){
			return true;
		}
		return false;
	}
	
	public static boolean isVersion2_2(){
		return false;
	}
	
	/**
	 * A null device id from the telephony service counts as an emulator.
	 */
	public static boolean isEmulator(Context context){
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);			
		String 	IMEI = telephonyManager.getDeviceId(); 
		boolean result = false;
		if(IMEI == null || IMEI.equals("000000000000000")){
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns false for a null context or when there is no active network; otherwise it reports
	 * whether the active network is available.
	 */
	public static boolean networkAvailable(Context context){
		boolean result = false;
		if(context != null){
			ConnectivityManager 	networkMgr 	= 	(ConnectivityManager) 		context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo 			netInfo		= 	networkMgr.getActiveNetworkInfo();
			if(netInfo != null){
				result = netInfo.isAvailable();
			}
		}
		return result;
	}
}
