/*
 * Reads the active network from ConnectivityManager. It answers whether that network is connected
 * and, in FlowRateManagement's terms, whether it is Wi-Fi or some other kind. A null context or a
 * missing service counts as no network.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device, read from ConnectivityManager.
 */
public class NetworkHelpers {

    /** The values of FlowRateManagement.FLOW_RATE_WIFI and FLOW_RATE_GPRS. */
    private static final int TYPE_WIFI = 0;
    private static final int TYPE_MOBILE = 1;

    /** True when an active network exists and is connected. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * The kind of the connected network in FlowRateManagement's terms: 0 (FLOW_RATE_WIFI) for
     * Wi-Fi, 1 (FLOW_RATE_GPRS) for any other network, -1 with no connected network.
     */
    public static int getConnectType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Only Wi-Fi gives 0. Mobile, Ethernet and every other type give 1, so 1 means "not Wi-Fi"
        // rather than strictly mobile data.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        return TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
