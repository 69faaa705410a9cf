package com.ixderex.mp3.qianqian.android.controller;

import com.ixderex.mp3.qianqian.android.business.json.type.VoteDetailArtistItemData;
import com.ixderex.mp3.qianqian.android.business.json.type.VoteDetailListData;
import com.ixderex.mp3.qianqian.android.business.json.type.VoteDetailSongItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.AlbumListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.AlbumListItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.AlbumListItemSongData;
import com.ixderex.mp3.qianqian.android.business.xml.type.DiyalbumLisItemSongData;
import com.ixderex.mp3.qianqian.android.business.xml.type.DiyalbumListItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.VoteItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.VoteListData;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * Loads album, diy album, album list and vote data, either from the local cache or from
 * the online data manager, and turns the results into BaiduMp3MusicFile lists.
 */
public class OnlineDataController {

    OnlineDataManager mOnlineDataManager;

    /**
     * Both caches are static, so every controller instance shares them. Each is created by
     * whichever method first needs it.
     */
    private static OnlineDataCache mDataCache;
    private static OnlineDataCache mTingDataCache;

    private MyLogger mLogger;

    /**
     * Returns the cached songs for url if present. Otherwise it fetches, caches the songs and
     * album extras, and returns them. The result is null only when the fetch gives nothing.
     */
    public ArrayList<BaiduMp3MusicFile> getOfficialalbumItem(String url,int offset, int limit) {
            
        String keyUrl = url;
        
        // The first fetch creates the shared cache. The count and extra getters return 0 or null
        // until some fetch has done this.
        if(mDataCache == null) {
            mDataCache = new OnlineDataCache(1000);
        }
            
        ArrayList<BaiduMp3MusicFile> items = mDataCache.getItemsByKeyUrl(url,keyUrl);
            
        if(items != null) {
            mLogger.i("+++getDiyalbumItem from cache,url: " + keyUrl);
            return items;
        } else {
            mLogger.i("+++getDiyalbumItem from http,url: " + keyUrl);
            
            OfficialDiyListItemData di = mOnlineDataManager.getOfficialalbumItem(keyUrl);
            
            if(di != null) {
                    
                int itemTotal = (di.mSongItems != null) ? di.mSongItems.size() : 0;
                HashMap<String,String> extras = new HashMap<String,String>();
                ArrayList<BaiduMp3MusicFile> addItems = new ArrayList<BaiduMp3MusicFile>();
                    
                if(di.mSongItems != null && di.mSongItems.size() > 0) {
                        
                    for(DiyalbumLisItemSongData asid : di.mSongItems) {
                            
                        BaiduMp3MusicFile mp3File = new BaiduMp3MusicFile();
                            
                        // An empty id string becomes -1. A non-empty one must be numeric for
                        // parseLong.
                        if(StringUtils.isEmpty(asid.mSongId)) {
                            mp3File.mId_1 = (long)-1;
                        } else {
                            mp3File.mId_1 = Long.parseLong(asid.mSongId);
                        }
                        if(StringUtils.isEmpty(asid.mTingUid)) {
                            mp3File.mId_2 = (long)-1;
                        } else {
                            mp3File.mId_2 = Long.parseLong(asid.mTingUid);
                        }
                        mp3File.mTrackName = asid.mTitle;
                        mp3File.mArtistName = asid.mAuthor;
                        mp3File.mAlbumName = asid.mAlbumTitle;
                        if(StringUtils.isEmpty(asid.mAlbumId)) {
                            mp3File.mAlbumId = (long)-1;
                        } else {
                            mp3File.mAlbumId = Long.parseLong(asid.mAlbumId);
                        }
                        mp3File.mSingerImage = asid.mPicSmall;
                        mp3File.mAlbumImage = asid.mPicBig;
                        mp3File.mLyricLink = asid.mLrcLink;
                        
                        mp3File.mSongCopyType = asid.mSongCopyType;

                        // The static counter is bumped before it is read, so ids continue from the
                        // last one handed out in the process. If it stands at 10, the first song
                        // here gets 11.
                        BaiduMp3MusicFile.mOnlineIdInMusicInfo++;
                        mp3File.mIdInMusicInfo = BaiduMp3MusicFile.mOnlineIdInMusicInfo;
                            
                        addItems.add(mp3File);
                    }
                        
                    // songs_total and album_songs_total both end up as the number of song items
                    // from the response.
                    extras.put("songs_total", Integer.toString(addItems.size()));
                } else {
                    extras.put("songs_total", "0");
                }
                    
                // Items are cached before the extras. Both are keyed by the same url, so a later
                // cache hit by url finds the list, and getOfficialalbumItemExtra finds the header
                // data.
                mDataCache.cacheItemsByKeyUrl(url,keyUrl,itemTotal,addItems,false);
                    
                extras.put("album_title", di.mAlbumName);
                extras.put("album_publishtime", di.mCreateTime);
                int songs_total = (di.mSongItems != null) ? di.mSongItems.size() : 0;
                extras.put("album_songs_total", String.valueOf(songs_total));
                extras.put("album_author", di.mDesc);
                extras.put("album_image", di.mAlbumPic);
                extras.put("header_title", di.mHeaderName);
                   
                mDataCache.cacheExtras(url, extras);
                return addItems;

            }
        }

        return null;
    }

    /**
     * Same flow as getOfficialalbumItem, but the extras come from the diy album fields. The cover
     * image is the first cover item.
     */
    public ArrayList<BaiduMp3MusicFile> getDiyalbumItem(String url,int offset, int limit) {
            
        String keyUrl = url;
        
        if(mDataCache == null) {
            mDataCache = new OnlineDataCache(1000);
        }
            
        ArrayList<BaiduMp3MusicFile> items = mDataCache.getItemsByKeyUrl(url,keyUrl);
            
        if(items != null) {
            mLogger.i("+++getDiyalbumItem from cache,url: " + keyUrl);
            return items;
        } else {
            mLogger.i("+++getDiyalbumItem from http,url: " + keyUrl);
            
            DiyalbumListItemData di = mOnlineDataManager.getDiyalbumItem(keyUrl);
            
            if(di != null) {
                    
                // The total is the number of song items received, so the cached count always
                // equals the list size.
                int itemTotal = (di.mSongItems != null) ? di.mSongItems.size() : 0;
                HashMap<String,String> extras = new HashMap<String,String>();
                ArrayList<BaiduMp3MusicFile> addItems = new ArrayList<BaiduMp3MusicFile>();
                    
                if(di.mSongItems != null && di.mSongItems.size() > 0) {
                        
                    for(DiyalbumLisItemSongData asid : di.mSongItems) {
                            
                        BaiduMp3MusicFile mp3File = new BaiduMp3MusicFile();
                            
                        if(StringUtils.isEmpty(asid.mSongId)) {
                            mp3File.mId_1 = (long)-1;
                        } else {
                            mp3File.mId_1 = Long.parseLong(asid.mSongId);
                        }
                        if(StringUtils.isEmpty(asid.mTingUid)) {
                            mp3File.mId_2 = (long)-1;
                        } else {
                            mp3File.mId_2 = Long.parseLong(asid.mTingUid);
                        }
                        mp3File.mTrackName = asid.mTitle;
                        mp3File.mArtistName = asid.mAuthor;
                        mp3File.mAlbumName = asid.mAlbumTitle;
                        if(StringUtils.isEmpty(asid.mAlbumId)) {
                            mp3File.mAlbumId = (long)-1;
                        } else {
                            mp3File.mAlbumId = Long.parseLong(asid.mAlbumId);
                        }
                        mp3File.mSingerImage = asid.mPicSmall;
                        mp3File.mAlbumImage = asid.mPicBig;
                        mp3File.mLyricLink = asid.mLrcLink;
                        
                        mp3File.mSongCopyType = asid.mSongCopyType;

                        BaiduMp3MusicFile.mOnlineIdInMusicInfo++;
                        mp3File.mIdInMusicInfo = BaiduMp3MusicFile.mOnlineIdInMusicInfo;
                            
                        addItems.add(mp3File);
                    }
                        
                    extras.put("songs_total", Integer.toString(addItems.size()));
                } else {
                    extras.put("songs_total", "0");
                }
                    
                // Items are cached before the extras, and both use the url as key.
                // getOfficialalbumItemExtra reads these extras back.
                mDataCache.cacheItemsByKeyUrl(url,keyUrl,itemTotal,addItems,false);
                    
                extras.put("album_title", di.mTitle);
                extras.put("album_publishtime", di.mCreateTime);
                int songs_total = (di.mSongItems != null) ? di.mSongItems.size() : 0;
                extras.put("album_songs_total", String.valueOf(songs_total));
                extras.put("album_author", di.mAuthorName);
                extras.put("album_image", di.mCoverItems.get(0).mUrl);
                    
                mDataCache.cacheExtras(url, extras);
                return addItems;

            }
        }

        return null;
    }
    
    /**
     * Returns 0 until the shared cache exists. Otherwise it returns whatever total the cache holds
     * for url.
     */
    public int getOfficialalbumItemCount(String url) {
        
        if(mDataCache == null) {
            return 0;
        }
            
        return mDataCache.getTotalCountByKeyUrl(url);
    }
    
    public HashMap<String,String> getOfficialalbumItemExtra(String url) {

        if(mDataCache == null) {
            return null;
        }
            
        return mDataCache.getExtras(url);
    }
    
    //get album list
    public ArrayList<BaiduMp3MusicFile> getAlbumList(int page, int pageNo){
        String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.album.getList&format=xml&area=0&order=0&style=0&is_recommend=1";
        String urlTmp = keyUrl;
        
        // A negative page fetches without paging parameters. Otherwise page 2 with pageNo 20
        // appends offset=40 and limit=20.
        if(page >= 0) {
            keyUrl += ("&offset=" + (page*pageNo) + "&limit=" + pageNo);
        }
        
        if(mDataCache == null) {
            mDataCache = new OnlineDataCache(1000);
        }
            
        // Entries are stored under the base url and the paged url together. The base url is also
        // the lookup key in getAlbumListCount, so both strings must stay identical.
        ArrayList<BaiduMp3MusicFile> items = mDataCache.getItemsByKeyUrl(urlTmp,keyUrl);
            
        if(items != null) {
            mLogger.i("+++getAlbumList from cache,url: " + keyUrl);
            return items;
        } else {
            mLogger.i("+++getAlbumList from http,url: " + keyUrl);
            
            AlbumListData di = mOnlineDataManager.getAlbumList(keyUrl);
            
            if(di != null) {
                    
                // itemTotal is the server's reported total, not the size of this page. It is what
                // getAlbumListCount later returns.
                int itemTotal = (di.mNum != null) ? Integer.parseInt(di.mNum) : 0;
                if(di.mItems != null && di.mItems.size() > 0) {
                    
                    // The list is only created when the server sent albums. Otherwise items is
                    // still null from the cache miss, and that null is cached and returned.
                    items = new ArrayList<BaiduMp3MusicFile>();
                        
                    for(AlbumListItemData asid : di.mItems) {
                            
                        BaiduMp3MusicFile mp3File = new BaiduMp3MusicFile();
                            
                        // Albums without an id are skipped, so the list can be shorter than the
                        // server returned. Their id also builds mOnlineUrl below.
                        if(StringUtils.isEmpty(asid.mAlbumId)) {
                            mLogger.i("+++getAlbumList get null albumId form url: " + keyUrl);
                            continue;
                        }
                        mp3File.mId_1 = Long.parseLong(asid.mAlbumId);
                        
                        if(StringUtils.isEmpty(asid.mArtistTingUid)) {
                            mp3File.mId_2 = (long)-1;
                        } else {
                            mp3File.mId_2 = Long.parseLong(asid.mArtistTingUid);
                        }
                        mp3File.mTrackName = asid.mTitle;
                        mp3File.mArtistName = asid.mAuthor;
                        
                        mp3File.mDataType = 0;
                        // mDataType 0 marks this entry as an album, and mOnlineUrl points to its
                        // detail request. The album id is appended as a decimal number.
                        mp3File.mOnlineUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.album.getAlbumInfo&format=xml" + "&album_id=" + mp3File.mId_1;
                        mp3File.mSingerImage = asid.mPicSmall;
                        mp3File.mAlbumImage = asid.mPicSmall;
                        mp3File.mAlbumTime = asid.mPublishTime;
                            
                        items.add(mp3File);
                    }
                    
                }
                    
                mDataCache.cacheItemsByKeyUrl(urlTmp,keyUrl,itemTotal,items,false);
                        
                return items;

            }
        }
        
        return null;
    }
    
    /**
     * Reads the total stored by getAlbumList under its base url.
     */
    public int getAlbumListCount() {
        
        if(mDataCache == null) {
            return 0;
        }
            
        return mDataCache.getTotalCountByKeyUrl("http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.album.getList&format=xml&area=0&order=0&style=0&is_recommend=1");
    }
    
    //get vote
    public ArrayList<BaiduMp3MusicFile> getVoteHomeList(String url) {
        
        String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=ting.baidu.active.homeList";
        
        if(mDataCache == null) {
            mDataCache = new OnlineDataCache(1000);
        }
        
        // Cached under a fixed key, so every call shares one entry. The extras below are only
        // written on a cache miss.
        ArrayList<BaiduMp3MusicFile> items = mDataCache.getItemsByKeyUrl(keyUrl,keyUrl);
        if(items != null) {
            mLogger.i("+++getVoteHomeList from cache,url: " + keyUrl);
        } else {
            mLogger.i("+++getVoteHomeList from http,url: " + keyUrl);
            
            VoteListData li = mOnlineDataManager.getVoteList(keyUrl);
            
            if(li != null) {
                    
                HashMap<String,String> extras = new HashMap<String,String>();

                items = new ArrayList<BaiduMp3MusicFile>();
                    
                for(VoteItemData d : li.mItems) {
                    BaiduMp3MusicFile bf = new BaiduMp3MusicFile();
                    bf.mId_1 = d.mId;
                    bf.mTrackName = d.mTitle;
                    // A missing or non-numeric status falls back to mDataType 2. A numeric status
                    // is stored as given.
                    if(d.mStatus != null) {
                        try{
                            bf.mDataType = Integer.parseInt(d.mStatus);
                        }catch(Exception e) {
                            bf.mDataType = 2;
                        }
                    } else {
                        bf.mDataType = 2;
                    }
                    bf.mAlbumImage = d.mBackpic;
                    bf.mAlbumName = d.mDesc;
                    bf.mAlbumTime = d.mDuration;
                    items.add(bf);
                }
                    
                // The total is the item count of this response, so the cached count equals the
                // list size.
                int itemTotal = (li.mItems != null) ?li.mItems.size() : 0;
                mDataCache.cacheItemsByKeyUrl(keyUrl,keyUrl,itemTotal,items,false);
                    
                extras.put("vote_error_code", li.mErrorCode);
                extras.put("vote_headpic_url", li.mHeadImageUrl);
                extras.put("vote_desc", li.mDesc);
                    
                mDataCache.cacheExtras(keyUrl, extras);
            }
        }
        
        return items;
    }
    
    public ArrayList<BaiduMp3MusicFile> getVoteListDetail(String sid, String status) {
        String url = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=ting.baidu.active.issue";
        // sid and status are appended to the query exactly as passed.
        url += ("&"+"sid"+"="+sid+"&"+"status"+"="+status);
        
        // This request bypasses the cache, so every call goes to the network. The result is null
        // when no data came back.
        ArrayList<BaiduMp3MusicFile> items = null;

        VoteDetailListData dd = mOnlineDataManager.getVoteDetailList(url);
            
        if(dd != null) {

            HashMap<String,String> extras = new HashMap<String,String>();
            items = new ArrayList<BaiduMp3MusicFile>();

            // Artists are added first with mDataType 0, then songs with mDataType 1. Callers tell
            // the two apart by mDataType, not by position.
            for(VoteDetailArtistItemData d : dd.mArtistItems) {
                BaiduMp3MusicFile bf = new BaiduMp3MusicFile();
                bf.mId_1 = d.mTing_uid;
                bf.mArtistName = d.mName;
                bf.mSingerImage = d.mAvatar_mini;
                bf.mSongTotal = d.mVote;
                bf.mSongRank = d.mRate;
                bf.mDataType = 0;
                items.add(bf);
            }
            for(VoteDetailSongItemData d : dd.mSongItems) {
                BaiduMp3MusicFile bf = new BaiduMp3MusicFile();
                bf.mId_1 = d.mSong_id;
                bf.mTrackName = d.mTitle;
                bf.mArtistName = d.mAuthor;
                bf.mDataType = 1;
                // Vote songs take their song id as mIdInMusicInfo instead of a value from the
                // shared online counter, so these ids can coincide with counter values given out
                // elsewhere.
                bf.mIdInMusicInfo = bf.mId_1;
                items.add(bf);
            }
        }
        
        return items;
    }
    
    public ArrayList<BaiduMp3MusicFile> voteForSingger(String url) {
        ArrayList<BaiduMp3MusicFile> items = null;

        if(mDataCache == null) {
            mDataCache = new OnlineDataCache(1000);
        }
        // The result is not cached. Repeated votes each go to the network.
        VoteDetailListData dd = mOnlineDataManager.getVoteResultList(url);
			
        HashMap<String,String> extras = new HashMap<String,String>();
        if(dd != null) {
            items = new ArrayList<BaiduMp3MusicFile>();
            if(dd.mArtistItems != null){
                for(VoteDetailArtistItemData d : dd.mArtistItems) {
                    BaiduMp3MusicFile bf = new BaiduMp3MusicFile();
                    bf.mId_1 = d.mTing_uid;
                    bf.mSongTotal = d.mVote;
                    bf.mSongRank = d.mRate;
                    items.add(bf);
                }
            }
            // Besides the returned list, the outcome is published through
            // MusicUtils.mVoteErrorCode. With no response it is set to "0" and the method returns
            // null. A response without artists gives an empty list.
            MusicUtils.mVoteErrorCode = dd.mErrorCode;
        } else {
            MusicUtils.mVoteErrorCode = "0";
        }
			
        return items;
    }

    public ArrayList<BaiduMp3MusicFile>  getAlbumItems(String url,int offset,int limit,int datatype) {
        
        String keyUrl = url;
        ArrayList<BaiduMp3MusicFile> items;
            
        // type 5 uses the separate ting cache
        if(datatype == 5) {
            if(mTingDataCache == null) {
                mTingDataCache = new OnlineDataCache(1000);
            }
            
            items = mTingDataCache.getItemsByKeyUrl(url,keyUrl);
        } else {
            if(mDataCache == null) {
                mDataCache = new OnlineDataCache(1000);
            }
            
            items = mDataCache.getItemsByKeyUrl(url,keyUrl);
        }
        
        if(items != null) {
            mLogger.i("+++getAlbumItems from cache,url: " + keyUrl);
        } else {
            mLogger.i("+++getAlbumItems from http,url: " + keyUrl);
            
            AlbumListItemData li = mOnlineDataManager.getAlbumItem(keyUrl);
            HashMap<String,String> extras = new HashMap<String,String>();
            if(li != null) {
                
                // itemTotal is the server's songs_total. It can differ from the number of songs
                // actually received.
                int itemTotal = (li.mSongsTotal != null) ? Integer.parseInt(li.mSongsTotal) : 0;
                    
                if(li.mItems != null && li.mItems.size() > 0) {
                        
                    items = new ArrayList<BaiduMp3MusicFile>();
                        
                    for(AlbumListItemSongData asid : li.mItems) {
                            
                        BaiduMp3MusicFile mp3File = new BaiduMp3MusicFile();
                            
                        // Unlike the other fields, the song id has no empty check before parsing.
                        mp3File.mId_1 = Long.parseLong(asid.mSongId);
                        if(StringUtils.isEmpty(asid.mTingUid)) {
                            mp3File.mId_2 = (long)-1;
                        } else {
                            mp3File.mId_2 = Long.parseLong(asid.mTingUid);
                        }
                        mp3File.mTrackName = asid.mTitle;
                        mp3File.mArtistName = asid.mAuthor;
                        mp3File.mAlbumName = asid.mAlbumTitle;
                        if(StringUtils.isEmpty(asid.mAlbumId)) {
                            mp3File.mAlbumId = (long)-1;
                        } else {
                            mp3File.mAlbumId = Long.parseLong(asid.mAlbumId);
                        }
                        // Every song takes the album's small picture, both as singer image and
                        // album image.
                        mp3File.mSingerImage = li.mPicSmall;
                        mp3File.mAlbumImage = li.mPicSmall;
                        mp3File.mOnlineUrl = "";
                        mp3File.mSongCopyType = asid.mSongCopyType;
                        
                        BaiduMp3MusicFile.mOnlineIdInMusicInfo++;
                        mp3File.mIdInMusicInfo = BaiduMp3MusicFile.mOnlineIdInMusicInfo;
                            
                        items.add(mp3File);
                    }
                }
                    
                // Both branches store the same extras. They differ only in which cache receives
                // the items and extras.
                if(datatype == 5) {
                    mTingDataCache.cacheItemsByKeyUrl(url,keyUrl,itemTotal,items,false);
                    extras.put("album_id", li.mAlbumId);
                    extras.put("album_title", li.mTitle);
                    extras.put("album_publishtime", li.mPublishTime);
                    extras.put("album_songs_total", li.mSongsTotal);
                    extras.put("album_author", li.mAuthor);
                    extras.put("album_image", li.mPicSmall);
                    mTingDataCache.cacheExtras(url, extras);
                } else {
                    mDataCache.cacheItemsByKeyUrl(url,keyUrl,itemTotal,items,false);
                    extras.put("album_id", li.mAlbumId);
                    extras.put("album_title", li.mTitle);
                    extras.put("album_publishtime", li.mPublishTime);
                    extras.put("album_songs_total", li.mSongsTotal);
                    extras.put("album_author", li.mAuthor);
                    extras.put("album_image", li.mPicSmall);
                    mDataCache.cacheExtras(url, extras);
                }

            }
        }
        
        return items;
    }
}
