package com.ixderex.mp3.qianqian.android.controller;

import android.content.Context;
import com.ixderex.mp3.qianqian.android.business.xml.type.FocusListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.NewAlbumItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.NewAlbumListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.NewSongItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.NewSongListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchHotlistData;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchResultAlbum;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchResultArtist;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchResultData;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchResultSong;
import com.ixderex.mp3.qianqian.android.business.xml.type.SingerDetails;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongDetail;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongUrlType;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds Ting REST request URLs, fetches them through mOnlineDataManager and turns the results
 * into BaiduMp3MusicFile items. The caches are static, so every instance shares them.
 */
public class OnlineDataController {
	
	OnlineDataManager mOnlineDataManager;
	
	private Context mContext;
	private String mSearchRsWord;
	private int mSearchTotal;
	private MyLogger mLogger;
	
	private static OnlineDataCache mDataCache;
	
	/**
	 * Both maps are created lazily and capped by clearing them completely, not by evicting single
	 * entries.
	 */
	private static HashMap<Long, SingerDetails> mCachedSingerDetails;
	private static HashMap<Long, SongDetail> mCachedSongDetails;
	
	public ArrayList<String> searchHotlist(){
		SearchHotlistData shd = null;
		String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.artist.getList&format=xml&order=1&offset=0&limit=5";
		shd = mOnlineDataManager.getHotlistResult(keyUrl);
		return shd == null ? null : shd.mItems;
	}
	
	public String getSearchRsWord(){
		return mSearchRsWord;
	}
	
	/**
	 * @param query the search keyword
	 * @param pageNo zero-based page; 0 is the first request and also returns the artist or album info,
	 *               a negative value requests a single item together with that info
	 * @param pageSize the number of items per page
	 * @return the found items, or null if the query is empty or the request failed
	 */
	public ArrayList<BaiduMp3MusicFile> searchKeywordForList(String query, int pageNo, int pageSize){
		ArrayList<BaiduMp3MusicFile> bmmfList = null;
		if(StringUtils.isEmpty(query)){
			return bmmfList;
		}
		mLogger.d("+++searchKeywordForList,query:" + query + ",page:" + pageNo + ",pageNo:" + pageSize);
		boolean needSpecialUrl = false;
		int requestPage;
		// A negative page always asks for page 1 with one item, and it also asks for the artist or
		// album info.
		if(pageNo < 0){
			needSpecialUrl = true;
			requestPage = 1;
			pageSize = 1;
		}else{
			if(pageNo == 0){
				needSpecialUrl = true;
			}
			//the server counts pages from 1
			requestPage = pageNo + 1;
			if(pageSize <= 0){
				pageSize = 1;
			}
		}
		//construct the url
		String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.search.common&format=xml";
		StringBuilder url = new StringBuilder();
		url.append(keyUrl);
		// The one-argument encode uses the platform default charset.
		String encodedQuery = URLEncoder.encode(query);
		url.append("&query=").append(encodedQuery);
		url.append("&page_no=").append(requestPage);
		url.append("&page_size=").append(pageSize);
		
		// The second argument is false exactly when the artist or album info is requested, which
		// is on page 0 or a negative page.
		SearchResultData rs = mOnlineDataManager.getSearchResult(url.toString(), !needSpecialUrl);
		LogController log = LogController.createInstance(mContext);
		if(rs == null){
			//get null rs, return null and send the log
			log.sendSearchLog(false, false);
		}else{
			bmmfList = new ArrayList<BaiduMp3MusicFile>();
			SearchResultArtist sra = null;
			SearchResultAlbum sria = null;
			mSearchRsWord = rs.mRsWords;
			// The page total is refreshed only on requests that carry the artist or album info.
			// Later pages keep the value stored by the last such request. A non-numeric total
			// throws NumberFormatException.
			if(needSpecialUrl){
				//save the page total
				if(StringUtils.isEmpty(rs.mPagesTotal)){
					mSearchTotal = 0;
				}else{
					mSearchTotal = Integer.parseInt(rs.mPagesTotal);
				}
				sra = rs.mArtistInfo;
				sria = rs.mAlbumInfo;
				BaiduMp3MusicFile specialBmmf = null;
				// An artist takes precedence over an album, so only one special item is added, and
				// it is always first in the list. It is skipped if its id is empty.
				if(sra != null){
					if(StringUtils.isEmpty(sra.mTingUid)){
						//invalid data
					}else{
						specialBmmf = new BaiduMp3MusicFile();
						//id1 as artist_id
						specialBmmf.mId_1 = Long.parseLong(sra.mTingUid);
						specialBmmf.mTrackName = filterEmTag(sra.mName);
						specialBmmf.mId_2 = -1; //no album_id
						specialBmmf.mAlbumId = -1;
						specialBmmf.mSingerImage = sra.mAvatarSmall; //标准尺寸的图片地址
						specialBmmf.mAlbumImage = sra.mAvatarMiddle;//大尺寸的图片地址
						specialBmmf.mExtras = new HashMap<String, String>();
						specialBmmf.mExtras.put("albums_total", sra.mAlbumsTotal);
						specialBmmf.mExtras.put("songs_total", sra.mSongsTotal);
						specialBmmf.mExtras.put("company", sra.mConpany);		
						specialBmmf.mExtras.put("area", sra.mArea);		
						
						//construct the artist albums
						String artistAlbumUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.artist.getAlbumList&format=xml&order=1&tinguid=" + specialBmmf.mId_1;
						specialBmmf.mOnlineUrl = artistAlbumUrl;
					} 
				}else if(sria != null){
					mLogger.d("+++searchKeywordForList,add album info,title:" + sria.mTitle);
					if(StringUtils.isEmpty(sria.mAlbumId)){
						//invalid data
					}else{
						specialBmmf = new BaiduMp3MusicFile();
						specialBmmf.mId_1 = Long.parseLong(sria.mAlbumId);
						specialBmmf.mId_2 = -1;
						specialBmmf.mTrackName = filterEmTag(sria.mTitle);
						specialBmmf.mArtistName = filterEmTag(sria.mAuthor);
						specialBmmf.mAlbumId = Long.parseLong(sria.mAlbumId);
						specialBmmf.mSingerImage = sria.mPicSmall;
						specialBmmf.mAlbumImage = sria.mPicBig;
						specialBmmf.mExtras = new HashMap<String, String>();
						specialBmmf.mExtras.put("publish_time", sria.mPulishTime);
						specialBmmf.mExtras.put("songs_total", sria.mSongsTotal);
						//construct the album songs
						String albumSongsUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.album.getAlbumInfo&format=xml" + "&album_id=" + specialBmmf.mAlbumId;
						specialBmmf.mOnlineUrl = albumSongsUrl;
					}
				}
				if(specialBmmf != null){
					bmmfList.add(specialBmmf);
				}
			}
			
			//parse the result items
			if(rs.mItems == null || rs.mItems.size() == 0){
				//zero, not return
			}else{
				for(SearchResultSong srs : rs.mItems){
					BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
					if(StringUtils.isEmpty(srs.mSongId)){
						bmmf.mId_1 = -1;
					}else{
						bmmf.mId_1 = Long.parseLong(srs.mSongId);
					}
					bmmf.mId_2 = 0; //search list does not contain singer data
					bmmf.mTrackName = filterEmTag(srs.mTitle);
					bmmf.mArtistName = filterEmTag(srs.mAuthor);
					bmmf.mAlbumName = filterEmTag(srs.mAlbumTitle);
					if(StringUtils.isEmpty(srs.mAlbumId)){
						bmmf.mAlbumId = -1;
					}else{
						bmmf.mAlbumId = Long.parseLong(srs.mAlbumId);
					}
					bmmf.mLyricLink = srs.mLrcLink;
					bmmf.mSongCopyType = srs.mSongCopyType;
					// This static counter is shared with getNewSongList. It is incremented before
					// use, so each new item gets the previous value plus one.
					BaiduMp3MusicFile.mOnlineIdInMusicInfo++;
					bmmf.mIdInMusicInfo = BaiduMp3MusicFile.mOnlineIdInMusicInfo;
					bmmf.mOnlineUrl = "";
					bmmfList.add(bmmf);
				}
			}
			
			
			// The log flags the artist or album info whenever the server returned it, even if its
			// entry was skipped for an empty id.
			if(!bmmfList.isEmpty()){
				if(sra == null && sria == null){
					//pure list search
					log.sendSearchLog(true, false);
				}else{
					log.sendSearchLog(true, true);
				}
			}else{
				log.sendSearchLog(false, false);
			}
		}
				
		return bmmfList;
	}

	private String filterEmTag(String filterString){
		if(StringUtils.isEmpty(filterString)){
			return "";
		}else{
			// The dot matches any one character, so both "<em>" and "</em>" are removed:
			// "<em>Jay</em> Chou" becomes "Jay Chou". Null or empty input gives "".
			return filterString.replaceAll("(<.em>)|(<em>)", "");
		}
	}
	
	public int getSearchTotal(){
		return mSearchTotal;
	}
	
	public SingerDetails getSingerDetails(long tingUid){
		SingerDetails sd = null;
		// A negative uid returns null without a request. Uid 0 is fetched but never cached.
		if(tingUid < 0){
			return sd;
		}
		//construct the url
		String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.artist.getinfo&format=xml";
		StringBuilder url = new StringBuilder();
		url.append(keyUrl);
		url.append("&tinguid=").append(Long.toString(tingUid));
		keyUrl = url.toString();
		// The map is created on lookup, so cacheSingerDetails finds it non-null here.
		sd = getCacheSingerDetails(tingUid);
		if(sd == null){
			sd = mOnlineDataManager.getSingerDetails(keyUrl);
			if(sd != null){
				cacheSingerDetails(tingUid, sd);
			}
		}
		
		return sd;
	}

	public SingerDetails getCacheSingerDetails(long tingUid) {
		if(mCachedSingerDetails == null){
			mCachedSingerDetails = new HashMap<Long, SingerDetails>();
		}
		SingerDetails sd = mCachedSingerDetails.get(tingUid);
		return sd;
	}
	
	private void cacheSingerDetails(long tingUid, SingerDetails sd){
		if(mCachedSingerDetails == null || tingUid <= 0 || sd == null){
			return;
		}
		//put in the cached map
		//if it reaches the limit, clear.
		final int MAX_COUNT = 200;
		// With 200 entries stored, the 201st distinct uid wipes all 200 and leaves only itself.
		if(mCachedSingerDetails.size() >= MAX_COUNT){
			mCachedSingerDetails.clear();
		}
		mCachedSingerDetails.put(tingUid, sd);
	}
	
	public SongDetail getSongDetail(long songId){
		SongDetail sd = null;
		if(songId < 0){
			return sd;
		}
		String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.song.getInfos&format=xml";
		StringBuilder url = new StringBuilder();
		// The timestamp changes the query on every call. The exact "songid=...&ts=..." text sent
		// is also the input to encrypt, so the two must stay identical.
		String f = "songid=" + Long.toString(songId) + "&ts=" + System.currentTimeMillis();
		url.append(keyUrl);
		url.append("&").append(f);
		keyUrl = url.toString();
		
		String eString = encrypt(f);
		// An empty signature returns null without sending a request.
		if(StringUtils.isEmpty(eString)){
			return sd;
		}
		
		url.append("&e=").append(eString);
		keyUrl = url.toString();
		sd = mOnlineDataManager.getSongDetail(keyUrl);
		return sd;
	}
	
	public SongDetail getSongDetailFromCache(long songId){
		if(mCachedSongDetails == null){
			mCachedSongDetails = new HashMap<Long, SongDetail>();
		}
		SongDetail sd = mCachedSongDetails.get(songId);
		mLogger.d("+++getSongDetailFromCache,is null?" + (sd == null));
		return sd;
	}
	
	private void cacheSongDetail(long songId, SongDetail sd){
		// Ids of 0 or less and null details are never stored. Once 100 entries are held, the map
		// is wiped before the next put.
		if(songId <= 0 || sd == null){
			return;
		}
		if(mCachedSongDetails == null){
			mCachedSongDetails = new HashMap<Long, SongDetail>();
		}
		//put in the cached map
		//if it reaches the limit, clear.
		final int MAX_COUNT = 100;
		if(mCachedSongDetails.size() >= MAX_COUNT){
			mCachedSongDetails.clear();
		}
		mCachedSongDetails.put(songId, sd);
	}
	
	public SongUrlType getSongUrlInfo(String url){
		// A null or blank url returns null without a request.
		if(url == null || url.trim().length() == 0){
			return null;
		}
		
		SongUrlType suf = null;
		suf = mOnlineDataManager.getSongUrlInfo(url);
		
		return suf;
	}
	
	public ArrayList<BaiduMp3MusicFile> getNewSongList(int pageNo, int pageSize){
		String baseUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.plaza.getNewSongs&format=xml";
		String keyUrl = baseUrl;
		// pageNo itself is never sent. A negative value only drops the limit, which gives a
		// separate cache key.
		if(pageNo >= 0){
			//has special page number
			keyUrl = keyUrl + "&limit=" + pageSize;
		}
		ArrayList<BaiduMp3MusicFile> bmmfList = null;
		// This cache is static and created once with 1000 as its argument, shared by all
		// instances.
		if(mDataCache == null){
			mDataCache = new OnlineDataCache(1000);
		}
		bmmfList = mDataCache.getItemsByKeyUrl(baseUrl, keyUrl);
		if(bmmfList != null){
			//get it from cache
			mLogger.i("+++getNewSongList from cache,url: " + keyUrl);
			return bmmfList;
		}else{
			mLogger.i("+++getNewSongList from http,url: " + keyUrl);
		}
		NewSongListData nsld = mOnlineDataManager.getNewSongList(keyUrl);
		if(nsld != null){
			int totalCount = 0;
			if(nsld.mItems != null && nsld.mItems.size() > 0){
				totalCount = nsld.mItems.size();
				bmmfList = new ArrayList<BaiduMp3MusicFile>();
				for(NewSongItemData nsid : nsld.mItems){
					BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
					if(StringUtils.isEmpty(nsid.mSongId)){
						bmmf.mId_1 = -1;
					}else{
						bmmf.mId_1 = Long.parseLong(nsid.mSongId);
					}
					if(StringUtils.isEmpty(nsid.mTingUid)){
						bmmf.mId_2 = -1;
					}else{
						bmmf.mId_2 = Long.parseLong(nsid.mTingUid);
					}
					bmmf.mTrackName = nsid.mTitle;
					bmmf.mArtistName = nsid.mAuthor;
					bmmf.mAlbumName = nsid.mAlbumTitle;
					if(StringUtils.isEmpty(nsid.mAlbumId)){
						bmmf.mAlbumId = -1;
					}else{
						bmmf.mAlbumId = Long.parseLong(nsid.mAlbumId);
					}
					bmmf.mLyricLink = nsid.mLrcLink;
					bmmf.mOnlineUrl = ""; //not need
					bmmf.mSingerImage = ""; //not need;
					bmmf.mSongCopyType = nsid.mSongCopyType;
					bmmf.mAlbumImage = nsid.mPicSmall;
					BaiduMp3MusicFile.mOnlineIdInMusicInfo++;
					bmmf.mIdInMusicInfo = BaiduMp3MusicFile.mOnlineIdInMusicInfo;
					bmmfList.add(bmmf);
				}
			}
			// A reply with no items is cached as a null list with total 0. A failed request (nsld
			// null) is not cached, so it is retried next time.
			mDataCache.cacheItemsByKeyUrl(baseUrl, keyUrl, totalCount, bmmfList, false);
		}
		return bmmfList;
	}
	
	public int getNewSongListCount(){
		int count = 0;
		// Returns 0 until getNewSongList has created the cache.
		if(mDataCache != null){
			String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.billboard.catalog&format=xml";
			count = mDataCache.getTotalCountByKeyUrl(keyUrl);
		}
		return count;
	}
	
	public ArrayList<BaiduMp3MusicFile> getNewAlbumImages(int pageSize){
		ArrayList<BaiduMp3MusicFile> bmmfList = null;
		String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.plaza.getRecommendAlbum&format=xml" + "&limit=" + pageSize;
		mLogger.i("+++getNewAlbumList from http,url: " + keyUrl);
		
		NewAlbumListData nald = mOnlineDataManager.getNewAlbumList(keyUrl);
		if(nald != null){
			if(nald.mItems != null && nald.mItems.size() > 0){
				bmmfList = new ArrayList<BaiduMp3MusicFile>();
				for(NewAlbumItemData naid :nald.mItems){
					BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
					if(StringUtils.isEmpty(naid.mAlbumId)){
						bmmf.mId_1 = -1;
					}else{
						bmmf.mId_1 = Long.parseLong(naid.mAlbumId);
					}
					if(StringUtils.isEmpty(naid.mArtistId)){
						bmmf.mId_2 = -1;
					}else{
						bmmf.mId_2 = Long.parseLong(naid.mArtistId);
					}
					bmmf.mTrackName = naid.mTitle;
					bmmf.mArtistName = naid.mAuthor;
					bmmf.mOnlineUrl = "";
					bmmf.mSingerImage = naid.mPicSmall;
					bmmf.mAlbumImage = naid.mPicSmall;
					bmmf.mIs1stPublishAlbum = naid.mIsFirstPublish;
					bmmf.mIsRecmMisAlbum = naid.mIsRecmMis;
					bmmf.mExtras = new HashMap<String, String>();
					bmmf.mExtras.put("publishtime", naid.mPublishTime);
					bmmf.mExtras.put("songs_total", naid.mSongsTotal);
					
					//construct the album songs
					String albumSongsUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.album.getAlbumInfo&format=xml" + "&album_id=" + bmmf.mId_1;
					bmmf.mOnlineUrl = albumSongsUrl;
					
					bmmfList.add(bmmf);
				}
			}
		}
		return bmmfList;
	}
	
	public FocusListData getFocusImages(int pageSize){
		// This is the only request here that asks for json instead of xml.
		String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.plaza.getFocusPic&format=json" + "&limit=" + pageSize;
		mLogger.i("+++getFocusImages from http,url: " + keyUrl);
		return mOnlineDataManager.getFocusList(keyUrl);
	}
}
