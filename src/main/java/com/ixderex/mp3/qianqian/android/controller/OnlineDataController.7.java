package com.ixderex.mp3.qianqian.android.controller;

import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistAlbumItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistAlbumListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistSongItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistSongListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongDetail;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongUrlDetail;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class OnlineDataController {

	private MyLogger mLogger;
	/**
	 * Both caches are static, so every controller instance shares them. mDataCache is created
	 * lazily with capacity 1000 by the first fetch, and the count getters return 0 until then.
	 */
	private static OnlineDataCache mDataCache;   //在线缓存
	private static OnlineDataCache mTingDataCache;   //在线缓存
	OnlineDataManager mOnlineDataManager;
	
	public int getAlbumItemsCount(String url) {
		return mDataCache==null?0:mDataCache.getTotalCountByKeyUrl(url);
	}
	
	/**
	 * Looks in mDataCache first, then in mTingDataCache, and returns null when neither cache holds
	 * extras for the url.
	 */
	public HashMap<String, String> getAlbumItemExtra(String url){
		HashMap<String, String> map=null;
		if(mDataCache!=null){
			map=mDataCache.getExtras(url);
			if(map!=null)
				return map;
		}
		if(mTingDataCache!=null){
			map=mTingDataCache.getExtras(url);
			if(map!=null)
				return map;
		}
		return null;
	}
	
	
	//热门排行----歌手排行---收到歌手列表
	public boolean getHotArtistList(int page, int pageNo, ArrayList<BaiduMp3MusicFile> list) {
		String keyUrl1 = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.artist.get72HotArtist&format=xml&order=1";
		String url = keyUrl1;
		int limit = pageNo;
		if (page >= 0) {
			// Offset is page times page size. For example, page 2 with pageNo 20 gives
			// offset=40&limit=20. A negative page sends the base url with no paging parameters.
			limit = (page) * limit;
			url += "&offset="+limit+"&limit="+(pageNo);
		}
		
		if (mDataCache == null) {
			mDataCache = new OnlineDataCache(1000);
		}
		
		mLogger.i("+++getHotArtistList from http,url: "+url);
		
		HotArtistListData hald = mOnlineDataManager.getHotArtistList(url);
		
		if (hald != null && hald.mItems != null) {  //Log
			LogUtil.d("OnlineDataController", "getHotArtistList : " + hald.mItems.toString());
		}
		
		boolean hasMore = false;
		if (hald != null) {			
			HotArtistItemData haid;
			BaiduMp3MusicFile bmmf;
			
			int totalCount;			
			if (hald.mNum != null) {
				// A missing count becomes 0. A non-numeric count throws NumberFormatException out
				// of this method.
				totalCount = Integer.parseInt(hald.mNum);
			}
			else {				
				totalCount = 0;
			}
			mLogger.i("+++getHotArtistList from http,totalCount: "+totalCount);
			
			
			if (hald.mItems != null && hald.mItems.size() > 0) {
				long albumId;
				for (int i = 0; i < hald.mItems.size(); i++) {
					haid = hald.mItems.get(i);
					bmmf = new BaiduMp3MusicFile();
					try {
						// An artist whose uid is not numeric is logged and skipped rather than
						// failing the whole page.
						albumId = Long.parseLong(haid.mTingUid);
					} catch (NumberFormatException e) {
						LogUtil.e("OnlineDataController", "NumberFormatException haid.mTingUid :" + haid.mTingUid);
						continue;
					}
					bmmf.mId_1 = albumId;
					
					bmmf.mTrackName = haid.mName;
					bmmf.mSingerImage = haid.mAvatarSmall;
					bmmf.mAlbumImage = haid.mAvatarMiddle;
					bmmf.mExtras = new HashMap<String, String>();
					bmmf.mExtras.put("albums_total", haid.mAlbumTotal);
					bmmf.mExtras.put("songs_total", haid.mSongsTotal);

					bmmf.mOnlineUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.artist.getAlbumList&format=xml&order=1&tinguid="+bmmf.mId_1;
					
					list.add(bmmf);
				}		   			  		
		   	}
			// The cache is keyed by the base url (no paging) plus the paged url. The total count
			// is stored under the base url, and getHotArtistListCount reads it back with the same
			// string. The list passed in is cached as it stands, including any items it held
			// before this call.
			mDataCache.cacheItemsByKeyUrl(keyUrl1, url, totalCount, list, false);
			hasMore = hald.mHasMore;
		}
		else {
			hasMore = false;
		}
		
		return hasMore;
	}
	public int getHotArtistListCount() {
		// Must stay character for character equal to keyUrl1 in getHotArtistList, or the count
		// lookup misses and returns 0.
		String url1 = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.artist.get72HotArtist&format=xml&order=1";
		return mDataCache == null ? 0 : mDataCache.getTotalCountByKeyUrl(url1);
	}
	
	
	//热门排行----歌手排行---点某个歌手，收到专辑列表
	public ArrayList<BaiduMp3MusicFile> getHotArtistAlbumList(String keyUrl, int page, int pageNo) {
		String url = keyUrl;
		
		if (page >= 0) {
			page = (page) * pageNo;
			url += "&offset="+page+"&limits="+(pageNo);
		}
		
		if (mDataCache == null) {
			mDataCache = new OnlineDataCache(1000);
		}

		// A cached page is returned with no network request. The same list object that is cached
		// goes back to the caller.
		ArrayList<BaiduMp3MusicFile> list = mDataCache.getItemsByKeyUrl(keyUrl, url);
			if (list != null) {
				mLogger.i("+++getHotArtistAlbumList from cache,url: "+url);
				return list;
			}
			
			mLogger.i("+++getHotArtistAlbumList from http,url: "+url);
			
			HotArtistAlbumListData haald = mOnlineDataManager.getHotArtistAlbumList(url);
			
			if (haald != null) {
				HotArtistAlbumItemData haid;
				BaiduMp3MusicFile bmmf;
				long albumId;

				int totalCount;			
				if (haald.mNum != null) {
					totalCount = Integer.parseInt(haald.mNum);
				}
				else {				
					totalCount = 0;
				}
				
				mLogger.i("haald.mItems="+(haald.mItems==null) + " size="+(haald.mItems == null ? 0 : haald.mItems.size()) + " totalCount" + totalCount);
				
				
				if (haald.mItems != null && haald.mItems.size() > 0) {
					list= new ArrayList<BaiduMp3MusicFile>();
					for (int i = 0; i < haald.mItems.size(); i++) {
						haid = haald.mItems.get(i);
						bmmf = new BaiduMp3MusicFile();
						
						// Only empty album ids are skipped. A non-numeric id throws
						// NumberFormatException out of the method.
						if (StringUtils.isEmpty(haid.mAlbumId)) {
							mLogger.i("+++getHotArtistAlbumList get null albumId form url: "+url);
							continue;
						}
						else {
							albumId = Long.parseLong(haid.mAlbumId);
						}
						bmmf.mId_1 = albumId;
						if (StringUtils.isEmpty(haid.mArtistTingUid)) {
							// -1 marks an item without an artist uid.
							bmmf.mId_2 = -1;
						}
						else {
							bmmf.mId_2 = Long.parseLong(haid.mArtistTingUid);
						}
						
						bmmf.mTrackName = haid.mTitle;
						
						bmmf.mArtistName = haid.mAuthor;

						final String prefix = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.album.getAlbumInfo&format=xml";

						final String albumId2 = "&album_id="+bmmf.mId_1;
						
						bmmf.mOnlineUrl = prefix+albumId2;
						
						bmmf.mSingerImage = haid.mPicSmall;
						bmmf.mAlbumImage = haid.mPicSmall;
						
						list.add(bmmf);					
				   }
			   }
			   // Runs even when the response had no items. In that case list is null and only the
			   // total count is recorded.
			   mDataCache.cacheItemsByKeyUrl(keyUrl, url, totalCount, list, false);
			   return list;
			}
			return null;
	}
	
	public int getHotArtistAlbumListCount(String keyUrl) {
		return mDataCache == null ? 0 : mDataCache.getTotalCountByKeyUrl(keyUrl);
	}
	
	//热门排行----歌手排行---点某个歌手，收到歌曲列表
	/**
	 * @param tinguid	artist ting uid
	 * @param page	page index, negative for no paging
	 * @param pageNo	page size
	 * @return the songs, or null
	 */
	public ArrayList<BaiduMp3MusicFile> getHotArtistSongList(final String tinguid, int page, int pageNo) {
		// An empty uid returns null before the cache is touched, so no entry is keyed by the bare
		// prefix.
		if (StringUtils.isEmpty(tinguid)) {
			return null;
		}
		//keyurl：
		final String kuPref = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.artist.getSongList&format=xml&order=2&tinguid=";
		final String keyUrl = kuPref + tinguid;
		
		String url = keyUrl;  //请求地址
		
		if (page >= 0) {
			page = (page) * pageNo;
			url += "&offset="+page+"&limits="+(pageNo);
		}
		
		if (mDataCache == null) {
			mDataCache = new OnlineDataCache(1000);
		}

		ArrayList<BaiduMp3MusicFile> list = mDataCache.getItemsByKeyUrl(keyUrl, url);

			if (list != null) {
				mLogger.i("+++getHotArtistSongList from cache,url: "+url);
				return list;
			}
			
			mLogger.i("+++getHotArtistSongList from http,url: "+url);
			
			HotArtistSongListData hasld = mOnlineDataManager.getHotArtistSongList(url);
			
			if (hasld != null) {
				HotArtistSongItemData haid;
				BaiduMp3MusicFile bmmf;			

				int totalCount;			
				if (hasld.mSongNums != null) {
					totalCount = Integer.parseInt(hasld.mSongNums);
				}
				else {				
					totalCount = 0;
				}								
				
				if (hasld.mItems != null && hasld.mItems.size() > 0) {
					list= new ArrayList<BaiduMp3MusicFile>();
					for (int i = 0; i < hasld.mItems.size(); i++) {
						haid = hasld.mItems.get(i);
						bmmf = new BaiduMp3MusicFile();

						if (StringUtils.isEmpty(haid.mSongId)) {
							mLogger.i("+++getHotArtistSongList get null albumId form url: "+url);
							continue;
						}
						else {
							bmmf.mId_1 = Long.parseLong(haid.mSongId);
						}
						if (StringUtils.isEmpty(haid.mTingUid)) {
							bmmf.mId_2 = -1;
						}
						else {
							bmmf.mId_2 = Long.parseLong(haid.mTingUid);
						}
						
						bmmf.mTrackName = haid.mTitle;
						
						bmmf.mArtistName = haid.mAuthor;
						
						bmmf.mAlbumName = haid.mAlbumTitle;

						bmmf.mSongCopyType = haid.mSongCopyType;  //song_copy_type 
						
						bmmf.mOnlineUrl = "";
						
						bmmf.mSingerImage = haid.mPicSmall;
						bmmf.mAlbumImage = haid.mPicSmall;
						
						// The counter is static and shared across all lists, so each parsed song
						// gets a new mIdInMusicInfo, including on repeated fetches of the same
						// page.
						BaiduMp3MusicFile.mOnlineIdInMusicInfo += 1;
						bmmf.mIdInMusicInfo = BaiduMp3MusicFile.mOnlineIdInMusicInfo;
						
						list.add(bmmf);					
				   }
			   }
			   mDataCache.cacheItemsByKeyUrl(keyUrl, url, totalCount, list, false);
			   return list;
			}
			return null;
	}	
	
	public int getHotArtistSongListCount(String tinguid) {
		int num = 0;
		
		// Returns 0 for an empty uid or before any fetch has created the cache.
		if (mDataCache != null && !StringUtils.isEmpty(tinguid)) {
			//keyurl：
			final String kuPref = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.artist.getSongList&format=xml&order=2&tinguid=";
			final String keyUrl = kuPref + tinguid;
			num = mDataCache.getTotalCountByKeyUrl(keyUrl);		
		}
		
		return num;
	}


	/**
	 * 从在线当前播放列表获得在线歌曲数据
	 */
	public BaiduMp3MusicFile getOnlineBaiduMp3MusicFileById(final long id) {
		mLogger.i("getOnlineBaiduMp3MusicFileById = " + id);
		// Ids below 60000 are rejected with null. The favorites lookup uses 50000 instead.
		final int minIdForOnline=60000;
		if (id >= minIdForOnline) {
			NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
			BaiduMp3MusicFile bmmf = nowPlaylistSingleton.getBaiduMp3MusicFileById(id);
			
			if (bmmf == null) {
				return null;
			}
			String songName = bmmf.mTrackName;
			String singerName = bmmf.mArtistName;
			String albumName = bmmf.mAlbumName;
			bmmf.mImagePath = "";
			bmmf.mLyricPath = "";
			bmmf.mMusicType = 1;
			
			String nowPlayListSourceChildPath = bmmf.mPath;
			//检查文件是否存在		
			if (!isEmpty(nowPlayListSourceChildPath)) {
				File fx;
				fx = new File(nowPlayListSourceChildPath);
	
				// An existing local file wins, and the song is returned without consulting the
				// song detail. A path that no longer points to a file is cleared so it is not
				// played.
				if (fx.exists() && fx.isFile()) {
					mLogger.d("++getOnlineBaiduMp3MusicFileById,path:"+nowPlayListSourceChildPath);							
					
					return bmmf;
				}
				else {
					bmmf.mPath = "";
				}
			}				
			
			// With no cached detail, the song is returned with only the fields reset above and no
			// playable url.
			final SongDetail sd = getSongDetailFromCache(bmmf.mId_1);
			
			if (sd != null) {
				bmmf.mAlbumImage = sd.mPicSmall;
				bmmf.mLyricLink = sd.mLrcLink;
				
				SongUrlDetail sud = null;
				
				ArrayList<SongUrlDetail> items = sd.getItems();
				
				if (items != null && items.size() != 0) {
					// prefer the 128 kbps link, then an audition link, else the first one
					for (SongUrlDetail tempSud : items) {
						if (!StringUtils.isEmpty(tempSud.mFileBitrate) && tempSud.mFileBitrate.equals("128")) {
							sud = tempSud;
							break;
						}
					}
					
					if (sud == null) {
						for (SongUrlDetail tempSud : items) {
							if (!StringUtils.isEmpty(tempSud.mIsUditionUrl) && tempSud.mIsUditionUrl.equals("1")) {
								sud = tempSud;
								break;
							}
						}
					}
												
					if (sud == null) {
						// Falls back to the first entry, so any non-empty list yields a link.
						sud = items.get(0);
					}
				}
				
				if (sud != null) {
					bmmf.mRealUrl = sud.mFileLink;
					
					bmmf.mFileExt = sud.mFileExt;
				}
				
				// A local copy is searched only once a file extension is known, because the search
				// path is built from singer, album, song name and extension.
				if (!isEmpty(bmmf.mFileExt)) {
					String findPath = LocalController.buildFindPath(singerName, albumName, songName, bmmf.mFileExt);
					
					final String mPath = LocalController.getLocalSongPath(findPath);
					bmmf.mPath = mPath;
				}
			}
										
			return bmmf;
		}
		else {
			mLogger.i("getOnlineBaiduMp3MusicFileById id error!! ");
			return null;
		}
	}
	
	
	/**
	 * 从搜索的当前播放列表获得在线歌曲数据
	 */
	public BaiduMp3MusicFile getSearchBaiduMp3MusicFileById(final long id) {
		mLogger.i("+++getSearchBaiduMp3MusicFileById = " + id);
		final int minIdForOnline=60000;
		if (id >= minIdForOnline) {
			NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
			BaiduMp3MusicFile bmmf = nowPlaylistSingleton.getBaiduMp3MusicFileById(id);
			
			if (bmmf == null) {
				return null;
			}
			String songName = bmmf.mTrackName;
			String singerName = bmmf.mArtistName;
			String albumName = bmmf.mAlbumName;
			bmmf.mImagePath = "";
			bmmf.mLyricPath = "";
			bmmf.mMusicType = 1;
			
			String fileExt = "";
			String nowPlayListSourceChildPath = bmmf.mPath;
			//检查文件是否存在		
			if (!isEmpty(nowPlayListSourceChildPath)) {
				File fx;
				fx = new File(nowPlayListSourceChildPath);
	
				// A missing file leaves mPath as it was. It is replaced only when a file extension
				// is found below.
				if (fx.exists() && fx.isFile()) {
					mLogger.d("++getSearchBaiduMp3MusicFileById,path:"+nowPlayListSourceChildPath);							
					
					return bmmf;
				}
			}				
			
			final SongDetail sd = getSongDetailFromCache(bmmf.mId_1);
			
			if (sd != null) {
				bmmf.mAlbumImage = sd.mPicSmall;
				bmmf.mLyricLink = sd.mLrcLink;
				
				SongUrlDetail sud = null;
				
				ArrayList<SongUrlDetail> items = sd.getItems();
				
				if (items != null && items.size() != 0) {
					// prefer the 128 kbps link, then an audition link, else the first one
					for (SongUrlDetail tempSud : items) {
						if (!StringUtils.isEmpty(tempSud.mFileBitrate) && tempSud.mFileBitrate.equals("128")) {
							sud = tempSud;
							break;
						}
					}
					
					if (sud == null) {
						for (SongUrlDetail tempSud : items) {
							if (!StringUtils.isEmpty(tempSud.mIsUditionUrl) && tempSud.mIsUditionUrl.equals("1")) {
								sud = tempSud;
								break;
							}
						}
					}
												
					if (sud == null) {
						sud = items.get(0);
					}
				}
				
				if (sud != null) {
					bmmf.mRealUrl = sud.mFileLink;
					
					fileExt = sud.mFileExt;
					bmmf.mFileExt = fileExt;
				}
				
				// Uses fileExt from this lookup, not an extension already stored on the song. If
				// no link was chosen, it stays empty and no local search happens.
				if (!isEmpty(fileExt)) {
					String findPath = LocalController.buildFindPath(singerName, albumName, songName, fileExt);
					
					final String mPath = LocalController.getLocalSongPath(findPath);
					bmmf.mPath = mPath;
				}
			}
										
			return bmmf;
		}
		else {
			mLogger.i("++++getSearchBaiduMp3MusicFileById id error!! ");
			return null;
		}
	}
	
	/**
	 * 从我的收藏获得在线歌曲数据
	 */
	public BaiduMp3MusicFile getBaiduMp3MusicFileByFavoriteId(final long id) {
		// Stays null both for ids below 50000 and for ids the now-playing list does not hold.
		BaiduMp3MusicFile bmmf = null;
		mLogger.i("+++getBaiduMp3MusicFileByFavoriteId = " + id);
		final int minIdForOnline=50000;
		if (id >= minIdForOnline) {
			
			NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
			bmmf = nowPlaylistSingleton.getBaiduMp3MusicFileById(id);
			
			if (bmmf != null) {
				// Favorites are marked with type 2, while the online and search lookups use 1.
				// getNewBaiduMp3MusicFile then fills the rest of the song in place.
				bmmf.mMusicType = 2;
				
				getNewBaiduMp3MusicFile(bmmf);
			}
		}
		else {
			mLogger.i("getOnlineBaiduMp3MusicFileById id error!! ");
		}
		
		return bmmf;
	}
	
}
