package com.nostra13.universalimageloader.cache.disc;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * Disc cache limited by total cache size. If cache size exceeds specified limit then file with the most oldest last
 * usage date will be deleted.
 */
public class TotalSizeMixedDiscCache extends MixDiscCache {

    public TotalSizeMixedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator, int localSizeLimit, int onlineSizeLimit) {
        super(cacheDir, fileNameGenerator, localSizeLimit, onlineSizeLimit);
    }

    public TotalSizeMixedDiscCache(File cacheDir, int localSizeLimit, int onlineSizeLimit) {
        this(cacheDir, new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator(), localSizeLimit, onlineSizeLimit);
    }

	@Override
	protected int getSize(File file) {
		return (int)file.length();
	}
}
