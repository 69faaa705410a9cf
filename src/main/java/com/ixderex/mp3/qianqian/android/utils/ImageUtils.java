/*
 * Turns picture files into bitmaps of a wanted size and shape, and names and saves them.
 * revise(String, ...) finds a file under the app's private files folder and reads only its size
 * first. It then decodes it with the power-of-two reduction from sampleSize, so the decode stays
 * near the target size, and passes the result to revise(Bitmap, ...). That method clips, scales
 * and rounds the picture onto a new ARGB_8888 bitmap; the decoded bitmap is freed unless it came
 * back unchanged. The remaining methods name files from urls through MD5Util, save and decode by
 * full path, and copy or free bitmaps.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Picture files and bitmap shaping for ImageManager/Image: file names of downloaded pictures,
 * decoding, resizing, clipping, rounded corners and saving.
 */
public class ImageUtils {

    /**
     * The private file name of a downloaded picture: the MD5 of the url, "_", the picture type,
     * then the postfix, e.g. "<md5>_2.jpg".
     */
    public static String getImageNameFromUrl(String url, String postfix, int type) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        // A null postfix adds nothing, so the name then has no extension; the same url and type
        // always give the same name.
        return MD5Util.encode(url) + "_" + type + (postfix == null ? "" : postfix);
    }

    /**
     * Decodes the private file filename (see FileUtils) and shapes it as
     * revise(Bitmap, ...) does. Null when the file is missing or can't be decoded.
     */
    public static Bitmap revise(String filename, Context context, int width, int height,
            int corner, boolean needClip, boolean magicClip) {
        if (context == null || StringUtils.isEmpty(filename)) {
            return null;
        }
        // filename is resolved against getFilesDir(), so a name containing folders points below
        // it.
        File file = new File(context.getFilesDir(), filename);
        if (!file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight without allocating pixels, so
        // sampleSize can choose the reduction before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A requested width or height of 0 makes sampleSize return 1, so the full-size picture is
        // decoded.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        Bitmap decoded;
        try {
            decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding ends in null after asking for a collection, so
            // callers see it the same way as an undecodable file.
            System.gc();
            return null;
        }
        if (decoded == null) {
            return null;
        }
        // Passing immutable true lets the decoded bitmap itself come back when nothing needs
        // changing. It is freed only when a new bitmap replaced it; recycling the returned bitmap
        // would hand the caller empty pixels.
        Bitmap result = revise(decoded, width, height, corner, needClip, magicClip, true);
        if (result != decoded) {
            clear(decoded);
        }
        return result;
    }

    /**
     * Makes a width x height picture of src (a 0 side keeps the source's). With needClip the
     * source is first cut to the target's proportions, around its middle, or from its top with
     * magicClip, then scaled to fill; without it the whole picture is scaled to fit inside. A
     * corner above 0 rounds the corners with that radius in pixels. src itself is returned when
     * nothing changes, unless a mutable result is asked for (immutable false) and src is not
     * mutable.
     */
    public static Bitmap revise(Bitmap src, int width, int height, int corner,
            boolean needClip, boolean magicClip, boolean immutable) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        // Zero or negative sizes take the source's, so revise(src, 0, 0, r, false, false, true)
        // only rounds the corners.
        if (width <= 0) {
            width = srcW;
        }
        if (height <= 0) {
            height = srcH;
        }

        Rect from = new Rect(0, 0, srcW, srcH);
        int outW = width;
        int outH = height;
        // The cross products compare srcW/srcH with width/height without dividing, and long keeps
        // large sides from overflowing int. Example: 400x300 into 100x100 gives 40000 > 30000, so
        // the source is wider: w = 300*100/100 = 300, left = 50 and from = (50,0,350,300).
        if (needClip) {
            // the largest part of src with the target's proportions
            if ((long) srcW * height > (long) srcH * width) {
                int w = (int) ((long) srcH * width / height);
                int left = (srcW - w) / 2;
                from.set(left, 0, left + w, srcH);
            } else {
                int h = (int) ((long) srcW * height / width);
                // magicClip only matters when the source is taller than the target, and then the
                // top rows are kept instead of the middle ones; a wider source is always cut
                // around its middle.
                int top = magicClip ? 0 : (srcH - h) / 2;
                from.set(0, top, srcW, top + h);
            }
        } else {
            // To fit inside, the smaller ratio wins: 400x300 into 200x200 gives scale 0.5 and an
            // output of 200x150. Each side stays at least 1 pixel.
            float scale = Math.min((float) width / srcW, (float) height / srcH);
            outW = Math.max(1, Math.round(srcW * scale));
            outH = Math.max(1, Math.round(srcH * scale));
        }

        // There is nothing to do when no corners are rounded, the output has the source's size and
        // the whole source is used.
        boolean unchanged = corner <= 0 && outW == srcW && outH == srcH
                && from.width() == srcW && from.height() == srcH;
        // When a mutable result is asked for from an immutable source, the code falls through and
        // draws onto a new bitmap, which is mutable.
        if (unchanged && (immutable || src.isMutable())) {
            return src;
        }

        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        RectF to = new RectF(0, 0, outW, outH);
        // The rounded rectangle is drawn first. SRC_IN then keeps the picture's pixels only where
        // that shape already has coverage, and anti-aliasing softens its edge.
        if (corner > 0) {
            canvas.drawRoundRect(to, corner, corner, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        // The from part of src is scaled onto the whole output, with bitmap filtering for smoother
        // scaling.
        canvas.drawBitmap(src, from, to, paint);
        return out;
    }

    /** A separate copy of the bitmap, or null for none. */
    public static Bitmap copy(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // getConfig() can be null for some bitmaps, and ARGB_8888 is used then; the copy keeps the
        // source's mutability.
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig()
                : Bitmap.Config.ARGB_8888;
        return bitmap.copy(config, bitmap.isMutable());
    }

    /** Frees the bitmap's pixels. */
    public static void clear(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Saves the bitmap to path as JPEG of the given quality, or PNG when isPng. Missing folders
     * are made. False when it could not be written.
     */
    public static boolean writeToFile(Bitmap bitmap, String path, int quality, boolean isPng) {
        if (bitmap == null || bitmap.isRecycled() || StringUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked. A folder that could not be made shows up below as a
        // FileNotFoundException, which is an IOException, and the method returns false.
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when encoding fails; the quality value has no effect for PNG.
            return bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Decodes the picture file at path. When memory runs out it collects garbage and tries once
     * more at half size. Null when there is no path or the picture can't be decoded.
     */
    public static BitmapDrawable decodeWithOOMHandling(Resources res, String path) {
        if (StringUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            System.gc();
            // The retry decodes every second pixel in each direction, which needs about a quarter
            // of the memory; a second failure gives null.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            try {
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError again) {
                bitmap = null;
            }
        }
        return bitmap == null ? null : new BitmapDrawable(res, bitmap);
    }

    /** The largest power of two that keeps the decoded picture at least reqW x reqH. */
    private static int sampleSize(int srcW, int srcH, int reqW, int reqH) {
        int sample = 1;
        if (srcW <= 0 || srcH <= 0 || reqW <= 0 || reqH <= 0) {
            return sample;
        }
        // The sample doubles while the next halving still stays at or above both requested sides.
        // Example: 1000x800 for 200x200 goes to 2 (500x400), then to 4 (250x200); 8 would give 125
        // wide, so the result is 4.
        while (srcW / (sample * 2) >= reqW && srcH / (sample * 2) >= reqH) {
            sample *= 2;
        }
        return sample;
    }
}
