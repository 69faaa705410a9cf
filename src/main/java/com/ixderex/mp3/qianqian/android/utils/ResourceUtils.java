/*
 * Holds one app-wide Context in a static field so that string, drawable and asset lookups can be
 * made without passing a context around. setContext must run first, or those lookups throw
 * NullPointerException; getRoundedCornerBitmap works without it.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class ResourceUtils {
    
    private static Context mMainContext; 
    
    public static void setContext(Context aContext) {
        mMainContext = aContext;
    } 
    
    
    /**
     * get string from R.file
     * 
     * @param aResource
     * @return
     */
    public static String getString(int aResource) {
        return mMainContext.getString(aResource);
    }
    
    /**
     * get drawable from R.file
     * 
     * @param aResource
     * @return
     */
    public static Drawable getDrawable(int aResource) {
        return mMainContext.getResources().getDrawable(aResource);
    }
    
    /**
     * 获取assets目录下的文件内容
     * 
     * @param aFile assets目录下的文件名
     * @return
     */
    public static String getStringFromFile(String aFile) {
        String ret = null;
        InputStream in = null;
        try {
            in = mMainContext.getAssets().open(aFile);
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            ret = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Scales the source to width by height, paints a rounded rectangle of corner radius pixels in
     * color, then draws the scaled image with SRC_IN so it shows only where the rectangle was
     * painted and the corners stay transparent. The output alpha is the image alpha times the
     * alpha of color, so a fully transparent color gives an empty bitmap.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int width, int height, int pixels, int color) {
        Bitmap output = null;
        Bitmap sample = Bitmap.createScaledBitmap(bitmap, width, height, true);
        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so the corners outside the rounded rectangle
        // stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sample, rect, rect, paint);
        return output;
    }

}
