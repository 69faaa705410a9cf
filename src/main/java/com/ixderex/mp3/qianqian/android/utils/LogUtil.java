/*
 * Wraps android.util.Log so that every call is dropped unless Config.DEBUG_MODE is set. The
 * message-only forms log under the tag TingMp3, and debug, info and log simply forward to d, i and
 * d.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.util.Log;

/**
 * Static log helpers. Nothing is written unless Config.DEBUG_MODE is on; the one-argument forms
 * log under the default tag.
 */
public class LogUtil {

    private static final String TAG = "TingMp3";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (Config.DEBUG_MODE) {
            // String.valueOf turns a null message into the text "null", because Log does not
            // accept a null message.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (Config.DEBUG_MODE) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (Config.DEBUG_MODE) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (Config.DEBUG_MODE) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }
}
