/*
 * Wraps a Bitmap with a digest key and a count of the views that show it, so a cached image is
 * freed only when nothing displays it. renderTo stores the image in an ImageView's tag under a
 * key, raises the count, and releases whatever image that tag held before. release lowers the
 * count and, once recycle has been requested, calls recycle again. recycle marks the image for
 * freeing but clears the bitmap only when the count is zero or less, so a recycle asked for while
 * views still show the image is carried out by the last release.
 */
package com.ixderex.mp3.qianqian.android.controller;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.utils.ImageUtils;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;

/**
 * 图片的持有者，同时维护图片的引用数
 */
public class Image implements Parcelable {
    private static final String TAG = "ImageClass";
    /** 图片的摘要值，用以确定图片的唯一性 */
    private String mDigest;
    /** 图片的引用数，当手动释放引用时，同时释放内存数据 */
    private int mReferenceCount;
    private Bitmap mBitmap;
    /** 是否已回收 */
    private boolean mRecycled;
    /** 是否需要回收内存，当引用赋零时，会根据此标记检测是否需要回收图片内存数据 */
    private boolean mNeedRecycle;

    /**
     * Reads the fields in the order writeToParcel writes them: digest, count, recycled flag,
     * bitmap. The pending-recycle flag is not written, so the rebuilt copy starts without it. If
     * the bitmap is null or already recycled, create returns null and so does this method.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            String digest = source.readString();
            int referenceCount = source.readInt();
            boolean recycled = (source.readInt() == 1);
            Bitmap bitmap = (Bitmap) source.readParcelable(Image.class.getClassLoader());

            Image image = Image.create(bitmap, digest);
            if (image != null) {
                image.mReferenceCount = referenceCount;
                image.mRecycled = recycled;
            }
            return image;
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    private Image(Bitmap bitmap, String digest) {
        mBitmap = bitmap;
        mDigest = digest;
    }

    private Image(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * 创建图片对象的方法，通过图片的digest创建对象
     * 
     * @param bitmap
     *            图片的位图数据
     * @param digest
     *            图片的摘要，唯一
     * @return 图片对象
     */
    public static Image create(Bitmap bitmap, String digest) {
        // 当图片数据为空或者已经被回收时返回空
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return new Image(bitmap, digest);
    }

    /**
     * 创建图片对象的方法，由于没有制定摘要，所以无法对此图片进行保存到缓存的操作<br>
     * 
     * @param bitmap
     *            图片的位图数据
     * @return 图片对象
     */
    public static Image create(Bitmap bitmap) {
        // 当图片数据为空或者已经被回收时返回空
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return new Image(bitmap);
    }

    public String getDigest() {
        return mDigest;
    }

    /**
     * 把图片显示到指定的ImageView中
     *
     * @param iv
     */
    public synchronized void renderTo(ImageView iv) {
        renderTo(iv, R.id.img_tag);
    }

    /**
     * 把图片显示到指定的ImageView中
     * 
     * @param iv
     */
    public synchronized void renderTo(ImageView iv, int key) {
        LogUtil.d(TAG, " iv == null : " + (iv == null));
        LogUtil.d(TAG, " mReferenceCount < 0 : " + (mReferenceCount < 0));
        LogUtil.d(TAG, " mRecycled : " + mRecycled);
        // A count below zero only comes from finalize, which also sets the recycled flag; in both
        // cases the bitmap may already be cleared, so nothing is drawn.
        if (iv == null || mReferenceCount < 0 || mRecycled) {
            return;
        }
        // The Image this view currently holds under key, or null if it holds none or the tag is of
        // another type.
        Image oldImage = getTagImage(iv,key);
        LogUtil.d(TAG, mBitmap + " renderTo : " + iv);

        if (oldImage == this) {                              // 如果要显示的图片与原来显示的相同，那
                                                            // 么不进行释放的操作，把图片显示就可以了
            LogUtil.d(TAG, "already rendered : " + oldImage);
            iv.setImageBitmap(this.mBitmap);
        } else {
            if (oldImage != null) {                         // oldimage 如果有这个图片释放这个引用
                oldImage.release();
            }
            iv.setImageBitmap(this.mBitmap);
            iv.setTag(key, this);                     // 再在tag中重新存放数据
            // Counts this view as one more holder, while the earlier image's count was lowered
            // just above. Moving a view from image A to image B leaves A one lower and B one
            // higher.
            mReferenceCount++;
            LogUtil.d(TAG, "render mReferenceCount = " + mReferenceCount + " " + mBitmap);
        }
    }

    /**
     * 把图片显示到指定的ListView中
     * 
     * @param lv
     * @param tag
     */
    public synchronized void renderToListView(ListView lv, Object tag, int key) {
        if (lv == null || tag == null) {
            return;
        }

        // Looks for the ImageView whose plain tag equals tag; ImageManager sets that tag to the
        // request digest. If no such view is found, renderTo gets null and does nothing.
        ImageView iv = getImageViewByTag(lv, tag);
        renderTo(iv, key);
    }

    /**
     * 把图片修改成指定大小
     * 
     * @param width
     * @param height
     * @param corner
     * @param needClip
     * @param magicClip
     * @param immutable
     * @return
     */
    public Image revise(int width, int height, int corner, boolean needClip,
                            boolean magicClip, boolean immutable) {
        LogUtil.d(TAG, "revise (mBitmap == null) : " + (mBitmap == null));
        if (mBitmap != null) {
            LogUtil.d(TAG, "revise mBitmap.isRecycled() : " + mBitmap.isRecycled());
        }

        if (mBitmap == null || mBitmap.isRecycled()) {
            return null;
        }

        LogUtil.d(TAG, "revise to width : " + width + " height : " + height);
        Bitmap bitmap = ImageUtils.revise(mBitmap, width, height, corner,
                                            needClip, magicClip, immutable);
        // If ImageUtils.revise returns this very bitmap, a copy is made so the two Images never
        // share one bitmap, and clearing one cannot clear the other.
        if (bitmap == mBitmap) {
            // 已经被裁剪成要求的大小时
            bitmap = ImageUtils.copy(mBitmap);
        }
        // The result has no digest, so ImageManager.put will not cache it.
        return Image.create(bitmap);
    }

    /**
     * 获得图片的宽度
     * 
     * @return 宽度
     */
    public int getWidth() {
        // Returns 0 instead of failing when the bitmap is absent or cleared; getHeight does the
        // same.
        if (mBitmap == null || mBitmap.isRecycled()) {
            return 0;
        }
        return mBitmap.getWidth();
    }

    /**
     * 获得图片的高度
     * 
     * @return 高度
     */
    public int getHeight() {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return 0;
        }
        return mBitmap.getHeight();
    }

    /**
     * 保存图片
     * 
     * @param path
     */
    public void save(String path) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        if (!TextUtils.isEmpty(path)) {
            ImageUtils.writeToFile(mBitmap, path,80, false);
        }
    }

    /**
     * 手动释放图片的内存数据，当引用数为零并且需要回收时，才会真真的回收内存数据
     */
    public synchronized void release() {
        // The count is never pushed below zero here, so an extra release leaves it at 0.
        if (mReferenceCount > 0) {
            mReferenceCount--;
        }
        if (mNeedRecycle) {                           // 调用release时，如果需要回收内存则调用recycle()
            recycle();
        }
        LogUtil.d(TAG, "release mReferenceCount = " + mReferenceCount + " " + mBitmap);
    }

    /**
     * 回收图片资源的方法
     */
    public synchronized void recycle() {
        mNeedRecycle = true;
        // Frees the bitmap only when no view holds the image. Otherwise mNeedRecycle stays set,
        // and the release that brings the count to zero calls back here. Example: at count 2,
        // recycle keeps the bitmap; two releases bring the count to 0, and the second one clears
        // it.
        if (mReferenceCount <= 0 && mBitmap != null) {
            ImageUtils.clear(mBitmap);
            mRecycled = true;
        }
        LogUtil.d(TAG, " recycle mReferenceCount = " + mReferenceCount + " " + mBitmap);
    }

    /**
     * Returns null for a missing view, a missing tag or a tag of another type, so renderTo treats
     * each of these as nothing to release.
     */
    private Image getTagImage(ImageView iv,int key) {
        Image image = null;
        if (iv != null) {
            Object tag = iv.getTag(key);
            if (tag != null) {
                try {
                    image = (Image) tag;
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    image = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    image = null;
                }
            }
        }
        return image;
    }

    /**
     * Returns null when the view carrying that tag is not an ImageView or the lookup throws.
     */
    private ImageView getImageViewByTag(ListView lv, Object tag) {
        ImageView iv = null;
        try {
            if (lv != null && tag != null) {
                iv = (ImageView) lv.findViewWithTag(tag);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            iv = null;
        } catch (Exception e) {
            e.printStackTrace();
            iv = null;
        }
        return iv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDigest);
        dest.writeInt(mReferenceCount);
        dest.writeInt(mRecycled ? 1 : 0);
        dest.writeParcelable(mBitmap, flags);
    }

    @Override
    protected void finalize() throws Throwable {
        // Clears the bitmap and sets the count to -1 and the recycled flag, so any later renderTo
        // on this object returns early.
        ImageUtils.clear(mBitmap);
        mReferenceCount = -1;
        mRecycled = true;

        super.finalize();
    }

    public boolean isRecycled() {
        return mRecycled;
    }
}
