/*
 * Image disc cache that splits files into "local" and "online" subfolders of one base directory,
 * each with its own byte limit. The key's prefix picks the folder: put evicts the oldest files of
 * that folder until the new file fits, and get builds the file path there and refreshes its
 * last-use time. One synchronized map tracks last-use times for files of both folders and is
 * seeded from file timestamps at construction; subclasses decide how a file's size is counted.
 */
package com.nostra13.universalimageloader.cache.disc;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 自定义的DiskCache，用于区分：local: sd卡缓存 & online: 网络缓存
 * 新建两个文件夹用来放置本地图片和在线图片，两者各有大小限制
 * 注意：
 * 	加载时key的前缀决定所用的文件夹：local的key：local + url
 * 					online的key：online + url
 * 	The image loader passes the image URL itself as the key, so an http URL also goes to online.
 */

public abstract class MixDiscCache extends BaseDiscCache {
	private static final String LOG_PUT_IMAGE_INTO_DISK_CACHE = "Put key [%s] , value [%d] into DiskCache ,current cacheSize is [%d] ,total cacheSize is [%d]";
	/**
	 * Running byte totals per folder, raised by put, lowered by evictions and zeroed by clear.
	 */
	private int onlineCacheSize = 0;
	private int localCcheSize = 0;

	/**
	 * 路径名：
	 * local: sd卡缓存 
	 * online: 网络缓存
	 */
	private String LOCAL = "local";
	private String ONLINE = "online";
	/**
	 * Holds files from both folders. Eviction picks the oldest file within the folder being
	 * filled.
	 */
	private final Map<File, Long> lastUsageDates = Collections.synchronizedMap(new HashMap<File, Long>());
	private int onlineSizeLimit;
	private int localSizeLimit;
	private FileNameGenerator fileNameGenerator;

	private File localCacheDir;
	private File onlineCacheDir;

	public MixDiscCache(File cacheDir, FileNameGenerator fileNameGenerator, int localSizeLimit, int onlineSizeLimit) {
		super(cacheDir, fileNameGenerator);
		this.onlineSizeLimit = onlineSizeLimit;
		this.localSizeLimit = localSizeLimit;
		this.fileNameGenerator = fileNameGenerator;

		// mkdir creates only the last path level, so these subfolders appear only when the base
		// directory already exists.
		localCacheDir = new File(this.cacheDir.getAbsolutePath() + File.separator + LOCAL);
		onlineCacheDir = new File(this.cacheDir.getAbsolutePath() + File.separator + ONLINE);
		if (!localCacheDir.exists()) {
			localCacheDir.mkdir();
		}
		if (!onlineCacheDir.exists()) {
			onlineCacheDir.mkdir();
		}
		localCcheSize = calculateCacheSizeAndFillUsageMap(LOCAL);
		onlineCacheSize = calculateCacheSizeAndFillUsageMap(ONLINE);
	}

	public MixDiscCache(File cacheDir, int localSizeLimit, int onlineSizeLimit) {
		this(cacheDir, new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator(), localSizeLimit, onlineSizeLimit);
	}

	private int calculateCacheSizeAndFillUsageMap(String dir) {
		int size = 0;
		File cacheDir = null;
		if (dir.equals(LOCAL)) {
			cacheDir = localCacheDir;
		} else if (dir.equals(ONLINE)) {
			cacheDir = onlineCacheDir;
		}
		File[] cachedFiles = cacheDir.listFiles();
		if (cachedFiles != null) {
			for (File cachedFile : cachedFiles) {
				size += getSize(cachedFile);
				// Seeding from lastModified lets eviction order carry over a restart, since put
				// and get also write each file's timestamp.
				lastUsageDates.put(cachedFile, cachedFile.lastModified());
			}
		}
		return size;
	}

	@Override
	public void put(String key, File file) {
		int valueSize = getSize(file);
		if (key.startsWith(LOCAL)) {
			LogUtil.w(ImageLoader.TAG,
					"local ..."
							+ String.format(LOG_PUT_IMAGE_INTO_DISK_CACHE, key, valueSize / 1024, localCcheSize / 1024,
									localSizeLimit / 1024));
			// Example: limit 20,971,520, current 20,447,232, new file 1,048,576 exceeds it;
			// removing a 614,400-byte oldest file brings the sum to 20,881,408 and ends the loop.
			// A result of 0 stops eviction, so the total may stay above the limit.
			while (localCcheSize + valueSize > localSizeLimit) {
				int cacheSize = removeNext(localCacheDir);
				if (cacheSize == 0) {
					break;
				}
				localCcheSize -= cacheSize;
			}
			localCcheSize += valueSize;
		} else if (key.startsWith(ONLINE) || key.startsWith("http")) {
			LogUtil.w(ImageLoader.TAG,
					"online ..."
							+ String.format(LOG_PUT_IMAGE_INTO_DISK_CACHE, key, valueSize / 1024, onlineCacheSize / 1024,
									onlineSizeLimit / 1000));
			while (onlineCacheSize + valueSize > onlineSizeLimit) {
				int cacheSize = removeNext(onlineCacheDir);
				if (cacheSize == 0) {
					break;
				}
				onlineCacheSize -= cacheSize;
			}
			onlineCacheSize += valueSize;
		}

		Long currentTime = System.currentTimeMillis();
		file.setLastModified(currentTime);
		lastUsageDates.put(file, currentTime);
	}

	@Override
	public File get(String key) {
		File file = null;
		// The name is generated from the whole key, prefix included.
		String path = fileNameGenerator.generate(key);
		if (key.startsWith(LOCAL)) {
			file = new File(localCacheDir, path);
		} else if (key.startsWith(ONLINE) || key.startsWith("http")) {
			file = new File(onlineCacheDir, path);
		}
		// A key with neither prefix gives null; a path that does not exist is returned without
		// touching timestamps.
		if (file != null && file.exists()) {
			Long currentTime = System.currentTimeMillis();
			file.setLastModified(currentTime);
			lastUsageDates.put(file, currentTime);
		}
		return file;
	}

	@Override
	public void clear() {
		// Deletes files from the online folder only, while the usage map and both totals are
		// reset.
		lastUsageDates.clear();
		localCcheSize = 0;
		onlineCacheSize = 0;
		File[] files = onlineCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * Remove the most longest used file in dir
	 */
	private int removeNext(File dir) {
		// Returns the byte size of the file removed, or 0 when no matching file is tracked.
		int cacheSize = 0;
		if (lastUsageDates.isEmpty()) {
			return cacheSize;
		}
		Set<Map.Entry<File, Long>> entries = lastUsageDates.entrySet();
		File mostLongUsedFile = null;
		Long oldestUsage = null;
		Long lastValueUsage = null;
		// 遍历synchronizedMap时需手动同步，否则可能发生ConcurrentModificationException
		synchronized (lastUsageDates) {
			for (Map.Entry<File, Long> entry : entries) {
				// Appending the separator keeps a folder from matching a sibling whose name merely
				// starts the same way.
				if (!entry.getKey().getPath().startsWith(dir.getPath() + File.separator)) {
					continue;
				}
				if (mostLongUsedFile == null) {
					mostLongUsedFile = entry.getKey();
					oldestUsage = entry.getValue();
				} else {
					lastValueUsage = entry.getValue();
					if (lastValueUsage < oldestUsage) {
						oldestUsage = lastValueUsage;
						mostLongUsedFile = entry.getKey();
					}
				}
			}
		}
		// No tracked file lies in dir, so 0 tells put to stop evicting.
		if (mostLongUsedFile == null) {
			return cacheSize;
		}
		// Size is read before deleting, since a deleted file reports length 0.
		cacheSize = getSize(mostLongUsedFile);
		if (mostLongUsedFile.delete()) {
			lastUsageDates.remove(mostLongUsedFile);
		}
		return cacheSize;
	}

	protected abstract int getSize(File file);
}
