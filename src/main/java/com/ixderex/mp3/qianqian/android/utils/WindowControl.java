/*
 * Passes the versionCode lookup straight through to EnvironmentUtilities and keeps no state of its
 * own.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.content.Context;

/**
 * Package facts that ProductFromHelper stores with the channel.
 */
public class WindowControl {

	/**
	 * The installed versionCode, or 0 if the package cannot be read.
	 */
	public static int getVersionCode(Context context) {
		return EnvironmentUtilities.getVersionCode(context);
	}
}
