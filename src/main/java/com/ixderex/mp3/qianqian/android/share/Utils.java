/*
 * Offers a null-safe test for a non-empty string.
 */
package com.ixderex.mp3.qianqian.android.share;

/**
 * Small helpers of the share package.
 */
public class Utils {

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
