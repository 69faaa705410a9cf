package com.ixderex.mp3.qianqian.android.controller;

import android.content.Context;
import com.ixderex.mp3.qianqian.android.business.xml.type.NewAlbumItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.NewAlbumListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.OfficialDiyListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.TopListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.TopListItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.TopListSongData;
import com.ixderex.mp3.qianqian.android.business.xml.type.TopListSongsData;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns service responses into BaiduMp3MusicFile lists. Every list method checks the shared cache
 * first and only asks mOnlineDataManager on a miss; each count or extras getter reads whatever the
 * matching list method last stored.
 */
public class OnlineDataController {
    /**
     * Static, so all instances share one cache. It is created lazily with 1000 by whichever list
     * method runs first; until then the count getters return 0 and getAlbumListExtra returns null.
     */
    private static OnlineDataCache mDataCache = null;
    OnlineDataManager mOnlineDataManager;
    private MyLogger mLogger;
    private Context mContext;

    //根据相关查询url，获取当前相关页的项的数据
    public ArrayList<BaiduMp3MusicFile> getNewAlbumList(int pageIndex, int pageSize) {
        ArrayList<BaiduMp3MusicFile> items = null;
        String relateKeyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.plaza.getRecommendAlbum&format=xml";
        String actualKeyUrl = relateKeyUrl;
        if (pageIndex >= 0) {
            // relateKeyUrl groups every page of one list in the cache, and actualKeyUrl names the
            // single page. pageIndex 2 with pageSize 20 gives "&offset=40&limit=20". A negative
            // pageIndex adds nothing, so both keys are the same.
            actualKeyUrl = actualKeyUrl + "&offset=" + pageIndex * pageSize + "&limit=" + pageSize;
        }
        if (mDataCache == null) {
            mDataCache = new OnlineDataCache(1000);
        }
        items = mDataCache.getItemsByKeyUrl(relateKeyUrl, actualKeyUrl);
        if (items != null) {
            mLogger.i("+++getNewAlbumList from cache,url: " + actualKeyUrl);
        } else {
            mLogger.i("+++getNewAlbumList from http,url: " + actualKeyUrl);
            NewAlbumListData newAlbumListData = mOnlineDataManager.getNewAlbumList(actualKeyUrl);
            if (newAlbumListData != null) {
                int totalCount = 0;
                if (newAlbumListData.mItems != null && newAlbumListData.mItems.size() > 0) {
                    // This is the size of this page only, not a server total, so
                    // getNewAlbumListCount reports how many items the last stored page had.
                    totalCount = newAlbumListData.mItems.size();
                    items = new ArrayList<BaiduMp3MusicFile>();
                    BaiduMp3MusicFile musicFile;
                    for (NewAlbumItemData singerListItemData : newAlbumListData.mItems) {
                        musicFile = new BaiduMp3MusicFile();
                        if (StringUtils.isEmpty(singerListItemData.mAlbumId)) {
                            musicFile.mId_1 = -1;
                        } else {
                            // An empty id becomes -1. Any other text must be a plain long, or
                            // parseLong throws NumberFormatException and nothing is cached.
                            musicFile.mId_1 = Long.parseLong(singerListItemData.mAlbumId);
                        }

                        if (StringUtils.isEmpty(singerListItemData.mArtistId)) {
                            musicFile.mId_2 = -1;
                        } else {
                            musicFile.mId_2 = Long.parseLong(singerListItemData.mArtistId);
                        }

                        musicFile.mTrackName = singerListItemData.mTitle;
                        musicFile.mArtistName = singerListItemData.mAuthor;
                        musicFile.mOnlineUrl = "";
                        musicFile.mSingerImage = singerListItemData.mPicSmall;
                        musicFile.mAlbumImage = singerListItemData.mPicSmall;
                        musicFile.mIs1stPublishAlbum = singerListItemData.mIsFirstPublish;
                        musicFile.mIsRecmMisAlbum = singerListItemData.mIsRecmMis;
                        musicFile.mExtras = new HashMap<String, String>();
                        musicFile.mExtras.put("publishtime", singerListItemData.mPublishTime);
                        musicFile.mExtras.put("songs_total", singerListItemData.mSongsTotal);

                        String METHOD_ALBUM_GETINFO = "&album_id=";
                        // Built from the parsed id, so an album with an empty id gets a url ending
                        // in "album_id=-1".
                        String sid = METHOD_ALBUM_GETINFO + musicFile.mId_1;
                        musicFile.mOnlineUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.album.getAlbumInfo&format=xml" + sid;

                        items.add(musicFile);
                    }
                }
                // Also runs when the response had no items, storing a null list with count 0 under
                // this page key.
                mDataCache.cacheItemsByKeyUrl(relateKeyUrl, actualKeyUrl, totalCount, items, false);
            }
        }
        return items;
    }

    public int getNewAlbumListCount(String url) {
        if (mDataCache == null) {
            return 0;
        }
        String relateKeyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.plaza.getRecommendAlbum&format=xml";
        // The url argument is not read; the count always comes from the fixed recommend-album key.
        return mDataCache.getTotalCountByKeyUrl(relateKeyUrl);
    }

    public HashMap<String, String> getAlbumListExtra() {
        if (mDataCache == null) {
            return null;
        }
        String relateKeyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.plaza.getRecommendAlbum&format=xml";
        return mDataCache.getExtras(relateKeyUrl);
    }

    public ArrayList<BaiduMp3MusicFile> getOnlineMusicHomepageFromSever() {
        ArrayList<BaiduMp3MusicFile> items = null;
        // This request asks for json and goes straight to the manager, with no cache lookup or
        // caching here.
        String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.plaza.getPartDesc&format=json";
        items = mOnlineDataManager.getOnlineMusicHomepageFromSever(keyUrl);
        return items;
    }

    //获取首页歌曲列表
    public ArrayList<BaiduMp3MusicFile> getOnlineMusicHomepage() {
        // A fixed menu built locally with no network call. mId_1 holds the category id named in
        // each entry's comment, and the list keeps the order in which entries are added. Only the
        // first two entries set mPvTag.
        ArrayList<BaiduMp3MusicFile> items = new ArrayList<BaiduMp3MusicFile>();
        BaiduMp3MusicFile musicFile;
        //1.热门榜单
        musicFile = new BaiduMp3MusicFile();
        musicFile.mId_1 = 1;
        musicFile.mTrackName = "热门榜单";
        musicFile.mArtistName = "最In歌曲照单全收";
        musicFile.mPvTag = "a0";
        items.add(musicFile);
        //2.电台
        musicFile = new BaiduMp3MusicFile();
        musicFile.mId_1 = 7;//分类id-电台
        musicFile.mTrackName = "电台";
        musicFile.mArtistName = "打开就有好音乐";
        musicFile.mPvTag = "a1";
        items.add(musicFile);
        //3.精选专题
        musicFile = new BaiduMp3MusicFile();
        musicFile.mId_1 = 4;//分类id-精选专题
        musicFile.mTrackName = "精选专题";
        musicFile.mArtistName = "专业音乐编辑专题推荐";
        items.add(musicFile);
        //4.歌手
        musicFile = new BaiduMp3MusicFile();
        musicFile.mId_1 = 6;//分类id-歌手
        musicFile.mTrackName = "歌手";
        musicFile.mArtistName = "人气歌手一网打尽";
        items.add(musicFile);
        //5.新碟上架
        musicFile = new BaiduMp3MusicFile();
        musicFile.mId_1 = 5;//分类id-新碟上架
        musicFile.mTrackName = "新碟上架";
        musicFile.mArtistName = "正版大碟海量收藏";
        items.add(musicFile);
        //6.新歌速递
        musicFile = new BaiduMp3MusicFile();
        musicFile.mId_1 = 3;//分类id-新歌速递
        musicFile.mTrackName = "新歌速递";
        musicFile.mArtistName = "最新歌曲抢鲜试听";
        items.add(musicFile);
        return items;
    }

    private BaiduMp3MusicFile findItemFromToplist(String title, ArrayList<BaiduMp3MusicFile> source) {
        // Returns null for an empty title, a null source or an empty source. Otherwise it returns
        // the first item whose mTrackName equals title exactly, or null.
        if (!StringUtils.isEmpty(title) && (source != null) && (source.size() != 0)) {
            BaiduMp3MusicFile found = null;
            String itemTitle = null;
            for (BaiduMp3MusicFile item : source) {
                itemTitle = item.mTrackName;
                if (!StringUtils.isEmpty(itemTitle) && (title.equals(itemTitle))) {
                    found = item;
                    break;
                }
            }
            mLogger.d("+++findItemFromToplist,toplistTitle:" + title + ",find:" + (found != null));
            return found;

        } else {
            return null;
        }
    }

    //获取排行榜数据
    public ArrayList<BaiduMp3MusicFile> getTopList(boolean refresh) {
        ArrayList<BaiduMp3MusicFile> items = null;
        String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.billboard.catalog&format=xml";
        if (mDataCache == null) {
            mDataCache = new OnlineDataCache(1000);
        }
        // The catalog is a single unpaged list, so the same url serves as both keys. A cache hit
        // is returned even when refresh is true; refresh only reaches the manager on a miss.
        items = mDataCache.getItemsByKeyUrl(keyUrl, keyUrl);
        if (items != null) {
            mLogger.i("+++getTopList from cache,url: " + keyUrl);

        } else {
            mLogger.i("+++getTopList from http,url: " + keyUrl);
            TopListData topListData = mOnlineDataManager.getTopList(keyUrl, refresh);
            if (topListData != null) {
                int totalCount = 0;
                if (topListData.mItems != null && topListData.mItems.size() > 0) {
                    // Counts every catalog entry, including any that the title filter below drops.
                    totalCount = topListData.mItems.size();
                    items = new ArrayList<BaiduMp3MusicFile>();
                    BaiduMp3MusicFile song;
                    Long id;
                    String url;
                    for (TopListItemData item : topListData.mItems) {
                        song = new BaiduMp3MusicFile();
                        // mBillId is parsed without an empty check, so an empty or non-numeric id
                        // throws here.
                        id = Long.parseLong(item.mBillId);
                        song.mId_1 = id;
                        song.mTrackName = item.mName;
                        song.mArtistName = item.mInCata;

                        // "&type=<bill id>" selects the board. The resulting url is the unpaged
                        // key that getTopItems expects as relateKeyUrl.
                        String sid = "&type=" + song.mId_1;
                        url = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.billboard.billList&format=xml" + sid;
                        song.mOnlineUrl = url;

                        // Drops only the board whose name is exactly "音乐人关注榜". Entries with an
                        // empty name are kept.
                        if (StringUtils.isEmpty(song.mTrackName) || (!song.mTrackName.equals("音乐人关注榜"))) {
                            items.add(song);
                        }
                    }
                }
                mDataCache.cacheItemsByKeyUrl(keyUrl, keyUrl, totalCount, items, false);
            }
        }
        return items;
    }

    /**
     * Same form as the bill urls built in getTopList, so this matches the cache key of the board
     * with id 1; getHotSongTopListURL matches id 2.
     */
    public static String getNewSongTopListURL() {
        return "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.billboard.billList&format=xml&type=1";
    }

    public static String getHotSongTopListURL() {
        return "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.billboard.billList&format=xml&type=2";
    }

    public int getTopListCount() {
        if (mDataCache == null) {
            return 0;
        } else {
            String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.billboard.catalog&format=xml";
            return mDataCache.getTotalCountByKeyUrl(keyUrl);
        }
    }

    //根据相关查询url，获取当前相关页的项的数据
    public ArrayList<BaiduMp3MusicFile> getTopItems(String relateKeyUrl, int pageIndex, int pageSize, String toplistTitle, boolean refresh) {
        ArrayList<BaiduMp3MusicFile> items = null;
        String actualKeyUrl = relateKeyUrl;
        if (pageIndex >= 0) {
            int offset = pageIndex * pageSize;
            int size = pageSize;
            // This service pages with "size" rather than "limit". pageIndex 3 with pageSize 50
            // gives "&offset=150&size=50".
            actualKeyUrl = actualKeyUrl + "&offset=" + offset + "&size=" + size;
        }
        if (mDataCache == null) {
            mDataCache = new OnlineDataCache(1000);
        }
        items = mDataCache.getItemsByKeyUrl(relateKeyUrl, actualKeyUrl);
        if (items != null) {
            mLogger.i("+++getTopItem from cache,url: " + actualKeyUrl);
        } else {
            mLogger.i("+++getTopItem from http,url: " + actualKeyUrl);
            TopListSongsData topListItemDatas = mOnlineDataManager.getTopItems(actualKeyUrl, mContext, refresh);
            if (topListItemDatas != null) {
                int totalCount = 0;
                if (topListItemDatas.mItems != null && topListItemDatas.mItems.size() > 0) {
                    if (topListItemDatas.mNum != null) {
                        // The total comes from the server's mNum, not from the page size, and must
                        // parse as an int. It is only read when the page has items; otherwise the
                        // count stays 0.
                        totalCount = Integer.parseInt(topListItemDatas.mNum);
                    } else {
                        totalCount = 0;
                    }
                    items = new ArrayList<BaiduMp3MusicFile>();
                    BaiduMp3MusicFile musicFile;

                    for (TopListSongData topListItemData : topListItemDatas.mItems) {
                        musicFile = new BaiduMp3MusicFile();

                        if (StringUtils.isEmpty(topListItemData.mSongId)) {
                            musicFile.mId_1 = -1;
                        } else {
                            musicFile.mId_1 = Long.parseLong(topListItemData.mSongId);
                        }

                        musicFile.mTrackName = topListItemData.mTitle;
                        musicFile.mArtistName = topListItemData.mAuthor;
                        musicFile.mAlbumName = topListItemData.mAlbumTitle;

                        if (StringUtils.isEmpty(topListItemData.mAlbumId)) {
                            musicFile.mAlbumId = -1;
                        } else {
                            musicFile.mAlbumId = Long.parseLong(topListItemData.mAlbumId);
                        }

                        musicFile.mLyricLink = topListItemData.mLrcLink;

                        // The counter is static and only grows, so each song built here gets an
                        // mIdInMusicInfo different from every earlier one, across all calls and
                        // pages.
                        ++BaiduMp3MusicFile.mOnlineIdInMusicInfo;

                        musicFile.mIdInMusicInfo = BaiduMp3MusicFile.mOnlineIdInMusicInfo;

                        musicFile.mOnlineUrl = "";
                        musicFile.mSingerImage = topListItemData.mPicSmall;
                        musicFile.mAlbumImage = topListItemData.mPicSmall;

                        musicFile.mSongCopyType = topListItemData.mSongCopyType;
                        musicFile.mSongIsNew = topListItemData.mSongIsNew;
                        musicFile.mSongRank = topListItemData.mSongRank;

                        items.add(musicFile);
                    }
                }
                // A refreshed page is returned but not stored, so a later call without refresh
                // still reads any older entry for the same page key.
                if (!refresh && mDataCache != null) {
                    mDataCache.cacheItemsByKeyUrl(relateKeyUrl, actualKeyUrl, totalCount, items, false);
                }
            }
        }
        return items;
    }

    public int getTopItemsCount(String relateKeyUrl) {
        if (mDataCache == null) {
            return 0;
        }
        // relateKeyUrl must be the unpaged url given to getTopItems, not a paged actualKeyUrl.
        return mDataCache.getTotalCountByKeyUrl(relateKeyUrl);
    }

    public ArrayList<BaiduMp3MusicFile> getOfficialalbumList(int pageIndex, int pageSize) {
        ArrayList<BaiduMp3MusicFile> items = null;
        String relateKeyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.diy.getOfficialDiyList&format=xml&ver=2&type=1";
        String actualKeyUrl = relateKeyUrl;
        if (pageIndex >= 0) {
            int singerId = pageIndex * pageSize;
            int size = pageSize;
            // The offset goes in "pn" and the page size in "rn". pageIndex 1 with pageSize 30
            // gives "&pn=30&rn=30".
            actualKeyUrl = actualKeyUrl + "&pn=" + singerId + "&rn=" + size;
        }
        if (mDataCache == null) {
            mDataCache = new OnlineDataCache(1000);
        }
        items = mDataCache.getItemsByKeyUrl(relateKeyUrl, actualKeyUrl);
        if (items != null) {
            mLogger.i("+++getDiyalbumList from cache,url: " + actualKeyUrl);
        } else {
            mLogger.i("+++getDiyalbumList from http,url: " + actualKeyUrl);
            OfficialDiyListData dataList = mOnlineDataManager.getOfficialalbumList(actualKeyUrl);
            if (dataList != null) {
                int total = 0;
                if (dataList.mTotalCount != null) {
                    // The total comes from the server and is read even when this page has no
                    // items. A non-numeric value throws NumberFormatException.
                    total = Integer.parseInt(dataList.mTotalCount);
                } else {
                    total = 0;
                }
                if (dataList.mItems != null && dataList.mItems.size() > 0) {
                    items = new ArrayList<BaiduMp3MusicFile>();
                    BaiduMp3MusicFile musicFile;
                    String url;
                    for (OfficialDiyListItemData item : dataList.mItems) {
                        musicFile = new BaiduMp3MusicFile();
                        musicFile.mTrackName = item.mAlbumName;
                        // Tags these entries as data type 1. This list only sets the title, cover
                        // and song-list url.
                        musicFile.mDataType = 1;

                        String sid = "&code=" + item.mCode;
                        url = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.diy.getSongFromOfficalList&format=xml&ver=2" + sid;
                        musicFile.mOnlineUrl = url;

                        musicFile.mSingerImage = item.mAlbumPic;
                        items.add(musicFile);
                    }
                }
                mDataCache.cacheItemsByKeyUrl(relateKeyUrl, actualKeyUrl, total, items, false);
            }
        }
        return items;
    }

    public int getOfficialalbumListCount() {
        if (mDataCache == null) {
            return 0;
        }
        String relateKeyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.diy.getOfficialDiyList&format=xml&ver=2&type=1";
        return mDataCache.getTotalCountByKeyUrl(relateKeyUrl);
    }
}
