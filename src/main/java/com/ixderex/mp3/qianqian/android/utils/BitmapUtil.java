/*
 * Converts dip values to pixels by handing them to WindowUtils, and scales bitmaps to an exact
 * width and height.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap sizing helpers.
 */
public class BitmapUtil {

    public static int dip2px(Context context, float dip) {
        return WindowUtils.dip2px(context, dip);
    }

    /**
     * The bitmap scaled to width x height. The source is returned as is when it is null or
     * already that size.
     */
    public static Bitmap createBitmapThumbnail(Bitmap bitmap, int width, int height) {
        // A non-positive width or height also returns the source unchanged, so callers cannot
        // count on getting a new bitmap.
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        // The bitmap is stretched to exactly width x height with filtering, and its aspect ratio
        // is not kept.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
