/*
 * An immutable parcelable record of a cached image: its key, source URL, bitmap and a timestamp.
 * writeToParcel writes key, URL, bitmap and timestamp in that order. fromParcel reads them back in
 * the same order to build a new instance, so the two methods must change together.
 */
package com.baidu.music.loader.image;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public final class ImageCacheInfo implements Parcelable {

	/**
	 * Parcelable requires a public static CREATOR field; this one is an ImageCacheInfoCreator.
	 */
	public static final Parcelable.Creator<ImageCacheInfo> CREATOR = new ImageCacheInfoCreator();
	private final Bitmap bitmap;
	private final String key;
	private final String url;
	private final long timestamp;

	/**
	 * Private, so outside code gets instances only through fromParcel.
	 */
	private ImageCacheInfo(final String key, final String url,
			final Bitmap bitmap, final long timestamp) {
		this.key = key;
		this.url = url;
		this.bitmap = bitmap;
		this.timestamp = timestamp;
	}

	public static ImageCacheInfo fromParcel(Parcel paramParcel) {
		String key = paramParcel.readString();
		String url = paramParcel.readString();
		// The bitmap is read with this class's class loader.
		final Bitmap bitmap = (Bitmap) paramParcel.readParcelable(
				ImageCacheInfo.class.getClassLoader());
		final long timestamp = paramParcel.readLong();
		return new ImageCacheInfo(key, url, bitmap, timestamp);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel paramParcel, int paramInt) {
		paramParcel.writeString(this.key);
		paramParcel.writeString(this.url);
		paramParcel.writeParcelable(this.bitmap, 0);
		paramParcel.writeLong(this.timestamp);
	}
}
