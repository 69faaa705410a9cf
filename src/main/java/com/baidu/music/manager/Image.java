/*
 * A reference-counted wrapper around a bitmap shown in image views. renderTo puts the bitmap on a
 * view, tags the view with this Image and counts the view, while releasing the Image the view held
 * before. recycle frees the bitmap only when no view still counts, and release retries that
 * request after each drop.
 */
package com.baidu.music.manager;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.network.NetworkUtils;
import com.baidu.music.log.LogUtil;
import com.ixderex.mp3.qianqian.android.R;

public class Image implements Parcelable {

    /**
     * Private: callers use create, which returns null for a null or already recycled bitmap.
     */
    private Image(Bitmap bitmap, String key) {
        mBitmap = bitmap;
        mKey = key;
    }

	public static final Parcelable.Creator<Image> CREATOR = new ImageCreator();
	/**
	 * Set by recycle and never cleared, so every later release tries the recycle again.
	 */
	private boolean recycleRequested= false;
	private Bitmap mBitmap;
	private String mKey;
	/**
	 * The number of views tagged with this Image; finalize sets it to -1, after which renderTo
	 * does nothing.
	 */
	int mReferenceCount;
	boolean mRecycled = false;

	private static ImageView findImageViewByTag(final ListView listView,
			final Object tag) {
		if (listView == null || tag == null)
			return null;
		ImageView imageView = null;
		try {
			// A tagged view that is not an ImageView throws ClassCastException, which is caught so
			// null is returned.
			imageView = (ImageView) listView.findViewWithTag(tag);
		} catch (ClassCastException cce) {
			cce.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageView;
	}

	public static Image create(Bitmap bitmap, String key) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		return new Image(bitmap, key);
	}

	private static Image getRenderedImage(final ImageView imageView,
			final int mTagKey) {
		if (imageView == null) {
			return null;
		}
		final Object tag = imageView.getTag(mTagKey);
		if (tag == null) {
			return null;
		}
		try {
			return ((Image) tag);
		} catch (ClassCastException cce) {
			cce.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private synchronized void release() {
		// The count never goes below zero; after it drops, a pending recycle request is tried
		// again.
		if (mReferenceCount > 0)
			--mReferenceCount;
            if (recycleRequested) {
    			this.recycle();
    		}
		LogUtil.debug("ImageClass", "release mReferenceCount = "+mReferenceCount + " "+mBitmap);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	protected void finalize() throws Throwable {
		NetworkUtils.recycleBitmap(mBitmap);
		mReferenceCount = -1;
		mRecycled = true;

		super.finalize();
	}

	public final String getKey() {
		return mKey;
	}

	public final synchronized void renderTo(ImageView imageView, int mTagKey) {
		LogUtil.debug("ImageClass", " iv == null : "+(imageView == null));
		LogUtil.debug("ImageClass", " mReferenceCount < 0 : "+ (mReferenceCount < 0));
		LogUtil.debug("ImageClass", " mRecycled : " +mRecycled);
		if (imageView == null || mReferenceCount<0 || mRecycled) {
			return;
		}
		final Image curImage = getRenderedImage(imageView, mTagKey);
		LogUtil.debug("ImageClass", mBitmap +" renderTo : " + imageView);
		// A view that already holds this Image only gets its bitmap set again, so one view is
		// never counted twice.
		if (curImage == this) {
			LogUtil.debug("ImageClass", "already rendered : " + curImage);
			imageView.setImageBitmap(mBitmap);
		} else {
			if (curImage != null) {
				// The view's previous Image loses one reference, which may let its pending recycle
				// go through.
				curImage.release();
			}

			imageView.setImageBitmap(mBitmap);
			imageView.setTag(mTagKey, this);
			++mReferenceCount;
			LogUtil.debug("ImageClass", "render mReferenceCount = "+mReferenceCount + " "+mBitmap);
		}

	}

	public final synchronized void renderToListItem(ListView listView,
			Object mTag, int mTagKey) {
		if (listView == null || mTag == null)
			return;
		// The found view is rendered with R.id.img_tag as its tag key.
		renderTo(findImageViewByTag(listView, mTag), R.id.img_tag);
	}

	
	public final synchronized void recycle(){
		recycleRequested = true;
    	// With a count of 2, recycle only records the request; two later releases bring the count
    	// to 0 and the second one frees the bitmap.
    	if(recycleRequested &&0 >= mReferenceCount&&mBitmap != null){
    		NetworkUtils.recycleBitmap(mBitmap);
    		mRecycled = true;
    	}
    	LogUtil.debug("ImageClass", " recycle mReferenceCount = "+mReferenceCount + " "+mBitmap);
    }
	
	public final boolean isRecycled() {
		return this.mRecycled;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mKey);
		dest.writeInt(mReferenceCount);
		dest.writeInt((mRecycled) ? 1 : 0);
		dest.writeParcelable(mBitmap, flags);
	}
}
