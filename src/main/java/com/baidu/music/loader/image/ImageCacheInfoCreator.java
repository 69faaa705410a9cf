/*
 * Parcelable creator for ImageCacheInfo: it rebuilds an instance through ImageCacheInfo.fromParcel
 * and makes typed arrays when the framework asks for them.
 */
package com.baidu.music.loader.image;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ImageCacheInfo.CREATOR: rebuilds an ImageCacheInfo with fromParcel.
 */
final class ImageCacheInfoCreator implements Parcelable.Creator<ImageCacheInfo> {

	@Override
	public ImageCacheInfo createFromParcel(Parcel source) {
		return ImageCacheInfo.fromParcel(source);
	}

	@Override
	public ImageCacheInfo[] newArray(int size) {
		// The array's elements start null; the caller fills them.
		return new ImageCacheInfo[size];
	}
}
