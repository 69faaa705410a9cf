/*
 * Builds a device identifier that stays fixed across calls by storing a random value in system
 * settings under a key derived from the IMEI and Android ID, with empty strings standing in for
 * either when unavailable.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceId {

    private static final String TAG = DeviceId.class.getSimpleName();

    private DeviceId() {}

    /**
     * 获取设备标识码
     */
    public static String getDeviceID(Context context) {
        String tmDevice = getIMEI(context);
        String androidId = getAndroidId(context);
        // The settings key is StringUtils.md5s over a fixed prefix plus both hardware ids, so the
        // same device always looks up the same key.
        String name = StringUtils.md5s("com.baidu" + tmDevice + androidId);

        String bdDeviceId = Settings.System.getString(context.getContentResolver(), name);
        // When nothing is stored yet, the id mixes both hardware ids with a random UUID, so it
        // only repeats if it was stored.
        if(TextUtils.isEmpty(bdDeviceId)){
            String uuid = UUID.randomUUID().toString();
            bdDeviceId =StringUtils.md5s(tmDevice + androidId + uuid);
            try {
                Settings.System.putString(context.getContentResolver(), name, bdDeviceId);
            } catch (SecurityException | IllegalArgumentException e) {
                // the value is not stored; the check below handles it
            }
            // fall back to the settings key if the generated id could not be stored
            if (!bdDeviceId.equals(Settings.System.getString(context.getContentResolver(), name))) {
                bdDeviceId = name;
            }
        }
        
        return bdDeviceId;
    }

    public static String getIMEI(Context context) {
        String imei = "";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            // getDeviceId may give null or empty, both of which become "".
            imei = manager.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                imei = "";
            }
        }

        return imei;
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = "";
        }

        return androidId;
    }

}
