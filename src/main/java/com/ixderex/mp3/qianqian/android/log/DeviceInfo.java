/*
 * Collects phone facts from static system values, the telephony service, a device id helper and
 * the app's assets, and makes random strings. The static getters need no context, while the others
 * use the context given at construction or, for assets, the one passed in. Failures fall back to
 * fixed values instead of throwing.
 */
package com.ixderex.mp3.qianqian.android.log;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixderex.mp3.qianqian.android.utils.DeviceId;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

/**
 * Facts about the phone for the statistics and request parameters: model, system version, radio
 * type and device id, and the text of a bundled asset (the channel file).
 */
public class DeviceInfo {

    /**
     * 62 characters, so each drawn character carries about 5.95 bits.
     */
    private static final char[] RANDOM_CHARS =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final SecureRandom sRandom = new SecureRandom();

    private final Context mContext;

    public DeviceInfo(Context context) {
        mContext = context;
    }

    /** The phone model (Build.MODEL). */
    public static String getPhoneVersion() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /** The Android API level as text, e.g. "35". */
    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /** length characters drawn from digits and letters. */
    public static String getRandomString(int length) {
        // Math.max keeps a negative length from throwing on the capacity, and the loop then runs
        // zero times and returns "". For example, getRandomString(6) gives six characters such as
        // "a9Xk2B".
        StringBuilder sb = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS[sRandom.nextInt(RANDOM_CHARS.length)]);
        }
        return sb.toString();
    }

    /** "GSM", "CDMA", "SIP" or "NONE", from the phone's radio. */
    public String getPhoneType() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service is treated as no radio and gives "NONE".
        int type = tm == null ? TelephonyManager.PHONE_TYPE_NONE : tm.getPhoneType();
        switch (type) {
        case TelephonyManager.PHONE_TYPE_GSM:
            return "GSM";
        case TelephonyManager.PHONE_TYPE_CDMA:
            return "CDMA";
        case TelephonyManager.PHONE_TYPE_SIP:
            return "SIP";
        default:
            return "NONE";
        }
    }

    /** The IMEI or MEID, or "" when the system gives none or refuses it. */
    public String getDeviceId() {
        try {
            return DeviceId.getIMEI(mContext);
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The asset fileName as text with all whitespace removed, or "" when it can't be read. */
    public String getFromAssets(String fileName, Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads in 1024-byte chunks until read returns -1, so the whole file is collected
            // whatever its size.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 and every whitespace character is removed, so " ab
            // c\n" becomes "abc".
            return new String(out.toByteArray(), "UTF-8").replaceAll("\\s", "");
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    // A failure to close is ignored, because by then the text has been read or the
                    // empty string already chosen.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
