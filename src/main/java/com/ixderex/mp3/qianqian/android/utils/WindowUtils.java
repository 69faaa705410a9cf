/*
 * Converts dip values to whole pixels using the display density of the given context.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public class WindowUtils {

    /** Density-independent pixels to whole pixels, rounded to nearest. */
    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to nearest: 3 dip at density 1.5 is
        // 4.5, plus 0.5 gives 5.
        return (int) (dip * density + 0.5f);
    }
}
