/*
 * Caches song lists in two levels: by base URL, then by key URL. It keeps a running item count
 * across all entries. Adding items that would reach the limit first evicts whole entries, oldest
 * first, sparing the current base URL and entries marked as kept forever. Most methods lock the
 * instance. After releaseData() the entry map is null, so lookups return null and nothing more is
 * cached.
 */
package com.ixderex.mp3.qianqian.android.controller;

import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class OnlineDataCache {
    
	private final MyLogger mLogger = MyLogger.getLogger("OnlineDataCache");
	
	/**
	 * Sum of mCachesCount over all live entries. Eviction and replacement adjust it, and it is
	 * clamped at 0.
	 */
	private int mTocalCacheCount = 0;
	
	private final int mMaxCacheTotalCount;
	
	/**
	 * Key: base url
	 */
	private LinkedHashMap<String, CacheEntry> mEntrys = new LinkedHashMap<String, CacheEntry>();
	
	/**
	 * mItemsCount holds the totalCount given when the entry was created, while mCachesCount counts
	 * the items actually held in mDataItems.
	 */
	private static class CacheEntry {
		//key url
		
		public String mBaseUrl;
		
		public int mItemsCount = 0;
		
		public int mCachesCount = 0;
		
		//key: key url, value: cached items
		public HashMap<String,ArrayList<BaiduMp3MusicFile>> mDataItems; 
		
		public long mTimeCached;
		
		public boolean mIsCacheForEver;	
		
		public HashMap<String, String> mExtras;
		
		public CacheEntry(){
			
			mDataItems = new HashMap<String, ArrayList<BaiduMp3MusicFile>>();
			mDataItems.clear();
			
			mTimeCached = System.currentTimeMillis();
			mIsCacheForEver = false;
			mItemsCount = 0;
			mCachesCount = 0;
			
			mExtras = new HashMap<String, String>();
		}
		
		/**
		 * mExtras is left as is. Callers reset only entries they have already taken out of
		 * mEntrys.
		 */
		public void reset() {
			if (mDataItems != null) {
                mDataItems.clear();
            }
			
			mDataItems = null;
			
			mIsCacheForEver = false;
			mItemsCount = 0;
			mCachesCount = 0;
		}
	}
	
	public OnlineDataCache(int cacheCount){
	    
	    mTocalCacheCount = 0;
	    
		mMaxCacheTotalCount = cacheCount;
		
	}
	
	/**
	 * 获取缓存的数据
	 */
	public ArrayList<BaiduMp3MusicFile> getItemsByKeyUrl(String baseUrl, String keyUrl) {
		synchronized (this) {
			mLogger.d("++getItemsByKeyUrl,baseUrl:" + baseUrl);

			// Returns null for an empty key, an unknown base URL or key URL, or a released cache.
			if (!StringUtils.isEmpty(baseUrl) && !StringUtils.isEmpty(keyUrl) &&
					mEntrys != null && mEntrys.size() > 0) {
				CacheEntry ce = mEntrys.get(baseUrl);
				if (ce != null) {
					if (ce.mDataItems != null && ce.mDataItems.containsKey(keyUrl)) {
						return ce.mDataItems.get(keyUrl);
					}
				}
			}

			return null;
		}
	}
	
	public HashMap<String, String> getExtras(String baseUrl) {
		synchronized (this) {
			mLogger.d("++getExtras,baseUrl:" + baseUrl);
			
			if (!StringUtils.isEmpty(baseUrl) && mEntrys != null && mEntrys.size() > 0) {

				CacheEntry ce = mEntrys.get(baseUrl);
				if (ce != null) {
					// Returns the entry's own map, so changes made by the caller change the cache.
					return ce.mExtras;
				}
			}
			
			return null;
		}
	}
	
	public void cacheExtras(String baseUrl, HashMap<String, String> extras) {
		synchronized (this) {
			mLogger.d("++cacheExtras,baseUrl:" + baseUrl);
			
			// An empty or null map is ignored, and extras are stored only for a base URL that
			// already has an entry.
			if (extras == null || extras.size() == 0)
				return;
			
			if (!StringUtils.isEmpty(baseUrl) && mEntrys != null) {
				CacheEntry ce = mEntrys.get(baseUrl);
				if (ce != null) {
					ce.mExtras = extras;
				}
			}
			
		}
	}
	
    /**
     * 添加数据至缓存池
     * 
     * @param baseUrl 基础URL
     * @param keyUrl 关键URL
     * @param totalCount 条目总数
     */
	public void cacheItemsByKeyUrl(String baseUrl, String keyUrl, int totalCount,
			ArrayList<BaiduMp3MusicFile> bmmfs, boolean isCacheForEver) {

		synchronized (this) {
		    
			mLogger.d("+++cacheItemsByKeyUrl,begin!!");
			
			// A null list is skipped, but an empty one is cached and adds 0 to the counts.
			if (StringUtils.isEmpty(baseUrl) || StringUtils.isEmpty(keyUrl) || bmmfs == null) {
				return;
			}
			
			int size = bmmfs.size();
			
			if (mEntrys != null) {
			    
				CacheEntry ce = mEntrys.get(baseUrl);
				
				if (ce != null) {
				    
					if (ce.mDataItems.containsKey(keyUrl)) {
					    
						mLogger.d("+++cacheItemsByKeyUrl,data exist?error state!!");
						
						// Replacing a page swaps the counts: an old list of 20 and a new one of 25
						// raise both counts by 5. This path never evicts.
						ce.mCachesCount -= ce.mDataItems.get(keyUrl).size();
						mTocalCacheCount -= ce.mDataItems.get(keyUrl).size();
						
						ce.mDataItems.remove(keyUrl);
						ce.mDataItems.put(keyUrl, bmmfs);
						
						ce.mCachesCount += bmmfs.size();
						mTocalCacheCount += bmmfs.size();
						
					} else {
					    
						mLogger.d("+++cacheItemsByKeyUrl,add to cache!!");
						
						// The check uses >=, so reaching the limit exactly also evicts. With a
						// limit of 100, a total of 90 and 10 new items, removeItemsForCache aims
						// to free about 20.
						if (mTocalCacheCount + size >= mMaxCacheTotalCount) {
						    // 查询缓冲池是否超出容量
						    removeItemsForCache(baseUrl, bmmfs.size());
						}
						
						ce.mDataItems.put(keyUrl, bmmfs);
						
						ce.mCachesCount += bmmfs.size();
						mTocalCacheCount += bmmfs.size();
					}
					
					if (mTocalCacheCount < 0) {
					    mTocalCacheCount = 0;
					}
					
				} else {
				    
					mLogger.d("+++cacheItemsByKeyUrl,create cache item!!");
					
					if (mTocalCacheCount + size >= mMaxCacheTotalCount) {
					    // 查询缓冲池是否超出容量
                        removeItemsForCache(baseUrl, bmmfs.size());
                    }
					
					// 新建缓存实体
					CacheEntry ce1 = new CacheEntry();
					// mItemsCount and mIsCacheForEver are set only when the entry is created;
					// later pages for the same base URL leave them unchanged.
					ce1.mItemsCount = totalCount;
					ce1.mIsCacheForEver = isCacheForEver;
					ce1.mBaseUrl = baseUrl;
					
					ce1.mCachesCount = size;
					ce1.mDataItems.put(keyUrl, bmmfs);
					
					mTocalCacheCount += size;
					
					// A new key goes to the end of the LinkedHashMap's insertion order, which
					// removeItemsForCache walks oldest first.
					mEntrys.put(baseUrl, ce1);
					
				}
			} else {
				mLogger.d("+++mEntrys null *******************************");
			}
		}
	}

	public void releaseData(String baseUrl) {

		synchronized (this) {
			mLogger.d("++releaseData,baseUrl:" + baseUrl);
			
			if (!StringUtils.isEmpty(baseUrl) && mEntrys != null &&
					mEntrys.size() > 0) {
				
				CacheEntry ce = mEntrys.get(baseUrl);
				// mTocalCacheCount is not reduced here, so the running total still includes the
				// released items.
				mEntrys.remove(baseUrl);
				
				if (ce != null) {
					ce.reset();
				}
			}
		}
	}
	
	/**
	 * 释放数据
	 */
	public void releaseData() {
		synchronized (this) {
			mLogger.d("++releaseData");
			
			if (mEntrys != null) {
				Collection<CacheEntry> ces = mEntrys.values();
				for (CacheEntry ce : ces) {
					ce.reset();
				}
				mEntrys.clear();
				// With the map null, every later call returns early or only logs, until a new
				// instance is made.
				mEntrys = null;
				
			}
		}
	}
	
	public int getTotalCountByKeyUrl(String keyUrl) {
		if (!StringUtils.isEmpty(keyUrl) && mEntrys != null && mEntrys.size() != 0) {
			// Looks up mEntrys, whose keys are base URLs, and returns the stored total count, or 0
			// when no entry is found. This read takes no lock on the instance.
			CacheEntry ce = mEntrys.get(keyUrl);
			if (ce != null) {
				return ce.mItemsCount;
			}
		}
		           
		return 0;
	}
	
	

	 /**
	  * Java locks are reentrant, so calling this while cacheItemsByKeyUrl holds the lock is fine.
	  * It returns false only for an empty base URL or a non-positive size, and true otherwise,
	  * even if nothing was removed.
	  */
	 private boolean removeItemsForCache(String baseUrl, int size) {

	        synchronized (this) {
	            if (!StringUtils.isEmpty(baseUrl) && size > 0) {
	                if (mEntrys != null && mEntrys.size() != 0) {
	                mLogger.d("+++removeItemsForCache,size:" + mTocalCacheCount + ",begin,cache size:" + mEntrys.size());

	                ArrayList<CacheEntry> rlist = new ArrayList<CacheEntry>();
	                
	                // 大概设置为一条link的2倍
	                size = size * 2;
	                
	                // Values come out in insertion order, so the oldest entries go first. The
	                // removed entries are not reset.
	                Iterator<CacheEntry> iterator = mEntrys.values().iterator();
                    while (iterator.hasNext()) {
                        CacheEntry ce = iterator.next();
                        if (baseUrl.equals(ce.mBaseUrl) || ce.mIsCacheForEver) {
                            continue;
                        }

                        // The target is twice the incoming size. For 10 incoming items the target
                        // is 20: removing entries of 15 and then 8 items brings it to -3, and the
                        // loop stops.
                        size -= ce.mCachesCount;
                        mTocalCacheCount -= ce.mCachesCount;
                        
                        // 移除数据
                        iterator.remove();

                        if (size <= 0) {
                            break;
                        }
                    }

                    if (mTocalCacheCount < 0) {
                        mTocalCacheCount = 0;
                    }

                    mLogger.d("+++removeItemsForCache,size:" + mTocalCacheCount 
                            + ",end,cache size:" + mEntrys.size());

                    return true;
	                }

	                return true;
	            }

	            return false;
	        }
	    }
 }
