package com.ixderex.mp3.qianqian.android.controller;

import android.util.Log;
import com.ixderex.mp3.qianqian.android.business.xml.type.FavSongsItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.FavSongsListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.LyricLink;
import com.ixderex.mp3.qianqian.android.business.xml.type.LyricLinksData;
import com.ixderex.mp3.qianqian.android.business.xml.type.MySongItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.MySongListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.MyTingCustomItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.MyTingCustomItemListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchSuggestionData;
import com.ixderex.mp3.qianqian.android.business.xml.type.SingerDetails;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongDetail;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class OnlineDataController {

	public static boolean mUserFavChangeForHomepage = true;
	public static boolean mUserFavChangeForSongList = false;
	public static boolean mUserFavChangeForAlbumList = false;

	OnlineDataManager mOnlineDataManager;
	private MyLogger mLogger;

	private static HashMap<Long, SingerDetails> mCachedSingerDetails;
	private static HashMap<Long, SongDetail> mCachedSongDetails;

	private static OnlineDataCache mDataCache;
	private static OnlineDataCache mRadioDataCache;
	private static OnlineDataCache mTingDataCache;

	public ArrayList<BaiduMp3MusicFile> getFavSongsListFromCache(int pageNum,
			int pageSize, String session, String token) {
		final String BASE_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.favorite.getFavoriteSong&format=xml";
		String keyUrl = BASE_URL;
		if (pageNum >= 0) {
			int rn = pageNum * pageSize;
			keyUrl += "&pn=" + rn + "&rn=" + pageSize;
		}
		ArrayList<BaiduMp3MusicFile> result = null;
		if (mTingDataCache != null){
			result = mTingDataCache.getItemsByKeyUrl(BASE_URL, keyUrl);
		}
		return result;
	}

	public int getCustomSongListNum(String userToken) {
		final String BASE_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=ting.baidu.diy.getPlaylists&with_song=0&&page_size=20&format=xml";
		String keyUrl = BASE_URL;
		int num = -1;
		if (!StringUtils.isEmpty(userToken)) {
			keyUrl += "&page_no=" + 0;
			// The session token is kept out of the log
			mLogger.i("+++getCustomSongListNum from http,url: " + keyUrl);
			String url = keyUrl + "&bduss=" + userToken;
			MySongListData result = mOnlineDataManager
					.getCustomSongsList(url);
			if (result != null) {
				num = result.mTotal;
			}
		}

		return num;
	}
	
	public ArrayList<BaiduMp3MusicFile> getCustomSongsListFromUrl( int pageIndex,int pageSize,String userToken) {
		final String BASE_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=ting.baidu.diy.getPlaylists&with_song=0&&page_size=20&format=xml";
		String keyUrl = BASE_URL;
		ArrayList<BaiduMp3MusicFile> arrayList = null;
		if (!StringUtils.isEmpty(userToken)) {
			// The request url carries the page and the session; the cache key stays the base url
			String url = keyUrl + "&page_no=" + pageIndex;
			mLogger.i("+++getCustomSongsListFromUrl from http,url: " + url);
			url += "&bduss=" + userToken;
			MySongListData result = mOnlineDataManager
					.getCustomSongsList(url);
			if (result != null) {
				int pageCount = 0;

				if (result.mItems != null && result.mItems.size() > 0) {
					pageCount = result.mItems.size();
					arrayList = new ArrayList<BaiduMp3MusicFile>();
					for (MySongItemData listItem : result.mItems) {
						BaiduMp3MusicFile musicFile = new BaiduMp3MusicFile();

						if (StringUtils.isEmpty(listItem.mId)) {
							musicFile.mId_1 = -1;
						} else {
							musicFile.mId_1 = Long.parseLong(listItem.mId);
						}
						try {
							if (StringUtils.isEmpty(listItem.mTingUid)) {
								musicFile.mId_2 = -1;
							} else {
								musicFile.mId_2 = Long
										.parseLong(listItem.mTingUid);
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						musicFile.mTrackName = listItem.mTitle;
						musicFile.mArtistName = listItem.mName;
						musicFile.mSongCopyType = listItem.mCreateTime;
						musicFile.mAlbumName = listItem.mNick;
						musicFile.mSongVersion = listItem.mSongCount;

						musicFile.mIdInMusicInfo = musicFile.mId_1;

						musicFile.mOnlineUrl = "";

						arrayList.add(musicFile);

					}
				}

				if (mTingDataCache == null) {
					mTingDataCache = new OnlineDataCache(1000);
				}
				mTingDataCache.cacheItemsByKeyUrl(BASE_URL, keyUrl, pageCount,
						arrayList, false);
			}
		}

		return arrayList;
	}

	public ArrayList<BaiduMp3MusicFile> getCustomSongsListItemFromUrl(
			int customPlaylistId, String userToken) {
		final String BASE_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=ting.baidu.diy.getPlaylist&with_song=1&format=xml";
		String keyUrl = BASE_URL;
		ArrayList<BaiduMp3MusicFile> arrayList = null;
		if (!StringUtils.isEmpty(userToken)) {
			// The request url carries the playlist id and the session; the cache key stays the base url
			String url = keyUrl + "&id=" + customPlaylistId;
			mLogger.i("+++getCustomSongsListItemFromUrl from http,url: "
					+ url);
			url += "&bduss=" + userToken;
			MyTingCustomItemListData result = mOnlineDataManager
					.getCustomSongsListItem(url);
			if (result != null) {
				int pageCount = 0;

				if (result.mItems != null && result.mItems.size() > 0) {
					pageCount = result.mItems.size();
					arrayList = new ArrayList<BaiduMp3MusicFile>();
					for (MyTingCustomItemData listItem : result.mItems) {
						BaiduMp3MusicFile musicFile = new BaiduMp3MusicFile();

						if (StringUtils.isEmpty(listItem.mSongId)) {
							musicFile.mId_1 = -1;
						} else {
							musicFile.mId_1 = Long.parseLong(listItem.mSongId);
						}

						if (StringUtils.isEmpty(listItem.mTingUid)) {
							musicFile.mId_2 = -1;
						} else {
							musicFile.mId_2 = Long.parseLong(listItem.mTingUid);
						}
						musicFile.mTrackName = listItem.mTitle;
						musicFile.mArtistName = listItem.mAuthor;

						musicFile.mAlbumName = listItem.mAlbumTitle;

						if (StringUtils.isEmpty(listItem.mAlbumId)) {
							musicFile.mAlbumId = -1;
						} else {
							musicFile.mAlbumId = Long.parseLong(listItem.mAlbumId);
						}
						
						musicFile.mLyricLink = listItem.mLrcLink;
						musicFile.mOnlineUrl = "";
						musicFile.mSingerImage = "";
						musicFile.mSongCopyType = listItem.mSongCopyType;
						musicFile.mAlbumImage = listItem.mPicSmall;

						BaiduMp3MusicFile.mOnlineIdInMusicInfo++;
						musicFile.mIdInMusicInfo = BaiduMp3MusicFile.mOnlineIdInMusicInfo;

						arrayList.add(musicFile);

					}
				}

				if (mTingDataCache == null) {
					mTingDataCache = new OnlineDataCache(1000);
				}
				mTingDataCache.cacheItemsByKeyUrl(BASE_URL, keyUrl, pageCount,
						arrayList, false);
			}
		}

		return arrayList;
	}

	public boolean getFavSongsListFromUrl(int pageNum, int pageSize,
			String bduss, String token, ArrayList<BaiduMp3MusicFile> selArrayList) {
		final String BASE_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.favorite.getFavoriteSong&format=xml";
		String keyUrl = BASE_URL;
		boolean hasMore = false;
		if (pageNum >= 0) {
			int rn = pageNum * pageSize;
			keyUrl += "&pn=" + rn + "&rn=" + pageSize;
		}
		if (!StringUtils.isEmpty(bduss) && !StringUtils.isEmpty(token)) {

			// The session token is kept out of the log and the cache key
			mLogger.i("+++getFavSongsListFromUrl from http,url: " + keyUrl);
			String url = keyUrl + "&bduss=" + bduss;
			FavSongsListData result = mOnlineDataManager.getFavSongsList(url);
			if (result != null) {
				int pageCount = 0;

				if (result.mItems != null && result.mItems.size() > 0) {
					pageCount = result.mItems.size();
					for (FavSongsItemData listItem : result.mItems) {
						BaiduMp3MusicFile musicFile = new BaiduMp3MusicFile();

						if (StringUtils.isEmpty(listItem.mSongId)) {
							musicFile.mId_1 = -1;
						} else {
							musicFile.mId_1 = Long.parseLong(listItem.mSongId);
						}
						try {
							if (StringUtils.isEmpty(listItem.mArtistTingUid)) {
								musicFile.mId_2 = -1;
							} else {
								musicFile.mId_2 = Long
										.parseLong(listItem.mArtistTingUid);
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						musicFile.mTrackName = listItem.mTitle;
						musicFile.mArtistName = listItem.mArtist;
						musicFile.mSongCopyType = listItem.mSongCopyType;
						musicFile.mAlbumName = listItem.mAlbum;

						if (StringUtils.isEmpty(listItem.mAlbumId)) {
							musicFile.mAlbumId = -1;
						} else {
							musicFile.mAlbumId = Long
									.parseLong(listItem.mAlbumId);
						}

						BaiduMp3MusicFile.mMyFavInMusicInfo++;
						musicFile.mIdInMusicInfo = musicFile.mId_1;

						musicFile.mOnlineUrl = "";

						selArrayList.add(musicFile);
					}
				}

				if (mTingDataCache == null) {
					mTingDataCache = new OnlineDataCache(1000);
				}
				mTingDataCache.cacheItemsByKeyUrl(BASE_URL, keyUrl, pageCount,
						selArrayList, false);
				hasMore = result.mHasMore;
			}
		}

		return hasMore;
	}

	public int getFavSongsListCount() {
		final String BASE_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=ting.baidu.diy.getPlaylists&with_song=0&&page_size=20&format=xml";
		int num = 0;
		if (mTingDataCache != null) {
			num = mTingDataCache.getTotalCountByKeyUrl(BASE_URL);
		} else {
			num = 0;
		}
		return num;
	}

	public boolean myTingAddFavAlbum(String type, long album_id,
			String bduss, String token) {
		boolean result = false;
		if (album_id >= 0 && !StringUtils.isEmpty(type)
				&& !StringUtils.isEmpty(bduss)
				&& !StringUtils.isEmpty(token)) {
			StringBuilder baseUrl = new StringBuilder();

			baseUrl.append("http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.favorite.addAlbumFavorite&format=xml&listId=0");
			baseUrl.append("&type=").append(type);
			baseUrl.append("&albumId=").append(album_id);
			baseUrl.append("&token=").append(token);
			baseUrl.append("&session_key=").append(bduss);

			mLogger.d("+++myTingAddFavAlbum,albumId:" + album_id);

			result = mOnlineDataManager.myTingAddFav(baseUrl.toString());

			if (result) {
				if (mTingDataCache != null) {
					mTingDataCache
							.releaseData("http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.favorite.getFavoriteAlbum&ver=2&format=xml&listId=0&order=0");
				}
				mUserFavChangeForHomepage = true;
				mUserFavChangeForAlbumList = true;
			}
		}
		return result;
	}

	public boolean myTingCancelFavAlbum(String type, long album_id,
			String bduss, String token) {
		boolean result = false;
		if (album_id >= 0 && !StringUtils.isEmpty(type)
				&& !StringUtils.isEmpty(bduss)
				&& !StringUtils.isEmpty(token)) {
			StringBuilder baseUrl = new StringBuilder();
			baseUrl.append("http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.favorite.delAlbumFavorite&format=xml&listId=0");
			baseUrl.append("&albumId=").append(album_id);
			baseUrl.append("&token=").append(token);
			baseUrl.append("&session_key=").append(bduss);
			baseUrl.append("&type=").append(type);

			mLogger.d("+++myTingCancelFavAlbum,albumId:" + album_id
					+ ",type:" + type);

			result = mOnlineDataManager.myTingCancelFav(baseUrl.toString());

			if (result) {
				if (mTingDataCache != null) {
					mTingDataCache
							.releaseData("http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.favorite.getFavoriteAlbum&ver=2&format=xml&listId=0&order=0");
				}
				mUserFavChangeForHomepage = true;
				mUserFavChangeForAlbumList = true;
			}
		}
		return result;
	}

	public boolean myTingAddFavSong(long song_id, String bduss,
			String token) {
		boolean result = false;
		if (song_id >= 0 && !StringUtils.isEmpty(bduss)
				&& !StringUtils.isEmpty(token)) {
			StringBuilder baseUrl = new StringBuilder();
			baseUrl.append("http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.favorite.addSongFavorite&format=xml&listId=0");
			baseUrl.append("&songId=").append(song_id);
			baseUrl.append("&token=").append(token);
			baseUrl.append("&session_key=").append(bduss);
			mLogger.d("+++myTingCancelFavSong,songId:" + song_id);

			result = mOnlineDataManager.myTingAddFav(baseUrl.toString());

			if (result) {
				Log.e("myTingAddFavSong", "mUserFavChangeForSongList is true");
				if (mTingDataCache != null) {
					mTingDataCache
							.releaseData("http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.favorite.getFavoriteSong&format=xml");
				}
				mUserFavChangeForHomepage = true;
				mUserFavChangeForSongList = true;
				mUserFavChangeForAlbumList = true;
			}
		}
		return result;
	}

	public boolean myTingCancelFavSong(long song_id, String bduss,
			String token, String url) {
		boolean result = false;
		if (song_id >= 0 && !StringUtils.isEmpty(bduss)
				&& !StringUtils.isEmpty(token)) {
			StringBuilder baseUrl = new StringBuilder();
			baseUrl.append("http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.favorite.delSongFavorite&format=xml&listId=0");
			baseUrl.append("&songId=").append(song_id);
			baseUrl.append("&token=").append(token);
			baseUrl.append("&session_key=").append(bduss);
			mLogger.d("+++myTingCancelFavSong,songId:" + song_id);

			result = mOnlineDataManager.myTingCancelFav(baseUrl.toString());

			if (result) {
				if (mTingDataCache != null) {
					mTingDataCache
							.releaseData("http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.favorite.getFavoriteSong&format=xml");

					mTingDataCache.releaseData(url);
				}
				mUserFavChangeForHomepage = true;
				mUserFavChangeForSongList = true;
				mUserFavChangeForAlbumList = true;
			}
		}
		return result;
	}

	public void releaseCacheData() {
		mLogger.d("+++releaseCacheData()");
		if (mCachedSingerDetails != null) {
			mCachedSingerDetails.clear();
			mCachedSingerDetails = null;
		}
		if (mCachedSongDetails != null) {
			mCachedSongDetails.clear();
			mCachedSongDetails = null;
		}
		if (mDataCache != null) {
			mDataCache.releaseData();
			mDataCache = null;
		}
		if (mRadioDataCache != null) {
			mRadioDataCache.releaseData();
			mRadioDataCache = null;
		}
	}


	public String getLyricLink(String track, String artist) {
		String result = "";
		if (!StringUtils.isEmpty(track) && !StringUtils.isEmpty(artist)) {
			StringBuilder baseUrl = new StringBuilder();
			baseUrl.append("http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.search.lrcys&format=xml");

			baseUrl.append("&page_no=1&page_size=1");
			long currentTime = System.currentTimeMillis();
			String originString = "query="
					+ URLEncoder.encode(track)
					+ new String("$$$")
					+ URLEncoder.encode(artist)					
					+ "&ts=" + currentTime;
			baseUrl.append("&").append(originString);

			String plainString = "query=" + track
					+ new String("$$$") + artist + "&ts="
					+ currentTime;
			String encrypt = encrypt(plainString);
			if(StringUtils.isEmpty(encrypt)){
				result = null;
			}else {
				baseUrl.append("&e=").append(encrypt);
				LyricLinksData data = mOnlineDataManager
						.getLyricLinks(baseUrl.toString());
				if (data != null) {
					ArrayList<LyricLink> lyricLinks = data.getItems();
					if (lyricLinks != null && lyricLinks.size() != 0) {
						result = lyricLinks.get(0).mLyricLink;
					}
				}
				mLogger.d("+++getLyricLink,lyricLink:" + result);
			}
		}
		return result;
	}

	/**
	 * 在线查找歌曲信息，目前未实现，始终返回null
	 * */

	public BaiduMp3MusicFile searchSongInfoOnline(String title, String artist,
			String otherStr) {
		return null;
	}

	/**
	 * 获取搜索建议列表
	 * 
	 * @param query
	 *            query为查询串
	 * */
	public ArrayList<String> searchSuggestionList(String query) {
		ArrayList<String> arrayList = null;
		if (!StringUtils.isEmpty(query)) {
			final String BASE_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.search.suggestion&format=xml";

			StringBuilder baseUrl = new StringBuilder();

			baseUrl.append(BASE_URL);
			query = URLEncoder.encode(query);
			baseUrl.append("&query=").append(query);

			SearchSuggestionData result = mOnlineDataManager
					.getSearchSuggestionResult(baseUrl.toString());
			if (result != null) {
				arrayList = result.mItems;
			}
		}
		return arrayList;
	}

}
