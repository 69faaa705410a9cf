package com.ixderex.mp3.qianqian.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package facts that ProductFromHelper stores with the channel.
 */
public class WindowControl {

	/**
	 * The installed versionCode, or 0 if the package cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
