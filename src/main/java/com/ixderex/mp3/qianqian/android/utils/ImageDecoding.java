/*
 * Decodes an image file into a fixed 100 by 100 thumbnail. It first reads only the bounds to pick
 * a power-of-two sample size, then decodes at that size and stretches the result. getBitmap
 * changes one static options object during each call. An empty or null path gives null.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageDecoding{
    public static final int THUMBNAIL_HEIGHT = 100;
    public static final int THUMBNAIL_WIDTH = 100;
    
    private static final BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
    static{
        sBitmapOptionsCache.inPreferredConfig = Bitmap.Config.ARGB_8888;
        sBitmapOptionsCache.inDither = false;
    }
    
    public static Bitmap getBitmap(Context context, String filepath){
        if(filepath == null || filepath.length() == 0){
            return null;
        }
        
        sBitmapOptionsCache.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filepath, sBitmapOptionsCache);
        // Starts from half the size and halves until either side is at or below 100; e.g. 800x600
        // goes 400x300, then 200x150 with scale 2, then 100x75 with scale 4, where it stops.
        int w = sBitmapOptionsCache.outWidth >> 1;
        int h = sBitmapOptionsCache.outHeight >> 1;
        int scale = 1;
        while(w > THUMBNAIL_WIDTH && h > THUMBNAIL_HEIGHT){
            w >>= 1;
            h >>= 1;
            scale <<= 1;
        }
        sBitmapOptionsCache.inSampleSize = scale;
        sBitmapOptionsCache.inJustDecodeBounds = false;
        Bitmap scaledBitmap = BitmapFactory.decodeFile(filepath, sBitmapOptionsCache);
        // outWidth and outHeight now describe the sampled bitmap. If they differ from 100x100, it
        // is stretched to exactly that size without keeping the aspect ratio, and the sampled copy
        // is recycled when a new bitmap was made. A failed decode returns null.
        if (scaledBitmap != null 
        		&& (sBitmapOptionsCache.outWidth != THUMBNAIL_WIDTH || sBitmapOptionsCache.outHeight != THUMBNAIL_HEIGHT)) {
            bmp = Bitmap.createScaledBitmap(scaledBitmap, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, true);
            if (bmp != scaledBitmap) {
            	scaledBitmap.recycle();
            }
        }else{
        	bmp = scaledBitmap;
        }
        
        return bmp;
    }
}
