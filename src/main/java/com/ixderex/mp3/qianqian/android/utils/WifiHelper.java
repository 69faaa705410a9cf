/*
 * Reports the Wi-Fi link state as an int through one shared instance per process. getInstance
 * creates that instance lazily under the class lock. getWifiState asks the connectivity service on
 * every call, so the result is never cached.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Wi-Fi connection state. getWifiState() gives the ordinal of the Wi-Fi network's
 * NetworkInfo.DetailedState, so 5 (CONNECTED) means a usable Wi-Fi link.
 */
public class WifiHelper {

    private static WifiHelper sInstance;

    private final Context mContext;

    private WifiHelper(Context context) {
        // Keeps the application context when there is one, so the shared instance does not hold on
        // to an activity passed in by its first caller.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized WifiHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WifiHelper(context);
        }
        return sInstance;
    }

    /** DetailedState ordinal of the Wi-Fi network; DISCONNECTED when there is none. */
    public int getWifiState() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing connectivity service and a missing Wi-Fi network both read as disconnected, so
        // callers always get a state ordinal and never a null.
        if (info == null) {
            return NetworkInfo.DetailedState.DISCONNECTED.ordinal();
        }
        return info.getDetailedState().ordinal();
    }
}
