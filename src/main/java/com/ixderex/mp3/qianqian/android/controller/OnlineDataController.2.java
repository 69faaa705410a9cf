package com.ixderex.mp3.qianqian.android.controller;

import android.util.Log;
import com.ixderex.mp3.qianqian.android.business.xml.type.FavAlbumItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.FavAlbumListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.PersonPhotoItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.PersonPhotoListItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioArtistChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioArtistDetailData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioChannelSongData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioFavChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioFavChannelSongData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioPersonalChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioPersonalChannelSongData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioPublicChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.TingUsrInfoData;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class OnlineDataController {
    private static OnlineDataCache mRadioDataCache;
    private static OnlineDataCache mTingDataCache;
    OnlineDataManager mOnlineDataManager;
    private MyLogger mLogger;
    
    public ArrayList<BaiduMp3MusicFile> getPublicChannelListFromUrl(
            long channelId, String channelName, int pageNumber) {
        String baseUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0" +
                "&method=baidu.ting.radio.getChannelSong" +
                "&format=xml";
        
        StringBuilder postParams = new StringBuilder();
        // data count per page
        int rsCount = 10;
        
        // pn:
        postParams.append("&pn=").append(pageNumber).append("&rn=").append(rsCount);

        // channelid or channelname:
        if (StringUtils.isEmpty(channelName)) {
            postParams.append("&channelid=").append(channelId);
        } else {
            postParams.append("&channelname=").append(channelName);
        }
        
        String baseURL = baseUrl;
        String keyURL = baseURL + postParams.toString();

        // check cache data
        if (mRadioDataCache == null) {
            mRadioDataCache = new OnlineDataCache(100);
        }
        
        ArrayList<BaiduMp3MusicFile> rcsList = mRadioDataCache.getItemsByKeyUrl(baseURL, keyURL);
        if (rcsList != null) {
            mLogger.i("+++getPublicChannelListFromUrl from cache,url: " + keyURL);
            return rcsList;
        }
        
        // get data from http
        mLogger.i("+++getPublicChannelListFromUrl from http,url: " + keyURL);
        RadioPublicChannelData rpcd = mOnlineDataManager.getRadioPublicChannel(keyURL);
        if (rpcd != null) {
            String errorCode = rpcd.mErrorCode;
            mLogger.i("+++getPublicChannelListFromUrl, errorCode: " + errorCode);
            
            // discard header node, just return data nodes
            ArrayList<BaiduMp3MusicFile> retList = new ArrayList<BaiduMp3MusicFile>();
            if (rpcd.mItems != null && rpcd.mItems.size() > 0) {
                for (RadioChannelSongData rcsd : rpcd.mItems) {
                    BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
                    bmmf.mId_1 = Long.parseLong(rcsd.mSongId);
                    bmmf.mTrackName = rcsd.mSongTitle;
                    bmmf.mArtistName = rcsd.mArtist;
                    bmmf.mAlbumImage = rcsd.mThumb;
                    bmmf.mSongCopyType = rcsd.mSongCopyType;
                    BaiduMp3MusicFile.mPublicChannelIdInMusicInfo++;
                    bmmf.mIdInMusicInfo = BaiduMp3MusicFile.mPublicChannelIdInMusicInfo;
                    retList.add(bmmf);
                }
            }

            return retList;
        }

        return null;
    }
    
    public ArrayList<BaiduMp3MusicFile> getArtistChannelListFromCache(
            long artistId, int pageNumber) {
        String baseUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0" +
                "&method=baidu.ting.radio.getArtistChannelSong" +
                "&format=xml";
        
        StringBuilder postParams = new StringBuilder();
        // data count per page
        int rsCount = 10;
        
        // pn:
        postParams.append("&pn=").append(pageNumber).append("&rn=").append(rsCount);

        // artistid:
        postParams.append("&artistid=").append(artistId);
                
        String baseURL = baseUrl;
        String keyURL = baseURL + postParams.toString();

        // check cache data
        if (mRadioDataCache == null) {
            mRadioDataCache = new OnlineDataCache(100);
        }
        
        return mRadioDataCache.getItemsByKeyUrl(baseURL, keyURL);
    }

    public ArrayList<BaiduMp3MusicFile> getArtistChannelListFromUrl(long artistId, int pageNumber) {
        String baseUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0" +
                "&method=baidu.ting.radio.getArtistChannelSong" +
                "&format=xml";
        
        StringBuilder postParams = new StringBuilder();
        // data count per page
        int rsCount = 10;
        
        // pn:
        postParams.append("&pn=").append(pageNumber).append("&rn=").append(rsCount);

        // artistid:
        postParams.append("&artistid=").append(artistId);
                
        String baseURL = baseUrl;
        String keyURL = baseURL + postParams.toString();

        // check cache data
        if (mRadioDataCache == null) {
            mRadioDataCache = new OnlineDataCache(100);
        }
        
        ArrayList<BaiduMp3MusicFile> rcsList = mRadioDataCache.getItemsByKeyUrl(baseURL, keyURL);
        if (rcsList != null) {
            mLogger.i("+++getArtistChannelListFromUrl from cache,url: " + keyURL);
            return rcsList;
        }
        
        // get data from http
        mLogger.i("+++getArtistChannelListFromUrl from http,url: " + keyURL);
        RadioArtistChannelData racd = mOnlineDataManager.getRadioArtistChannel(keyURL);
        if (racd != null) {
            String errorCode = racd.mErrorCode;
            mLogger.i("+++getArtistChannelListFromUrl, errorCode: " + errorCode);
            
            // discard header node, just return data nodes
            ArrayList<BaiduMp3MusicFile> retList = new ArrayList<BaiduMp3MusicFile>();
            if (racd.mItems != null && racd.mItems.size() > 0) {
                for (RadioChannelSongData rcsd : racd.mItems) {
                    // an item without song id invalidates the whole list
                    if (rcsd.mSongId != null) {
                        BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
                        bmmf.mId_1 = Long.parseLong(rcsd.mSongId);
                        bmmf.mTrackName = rcsd.mSongTitle;
                        bmmf.mArtistName = rcsd.mArtist;
                        bmmf.mAlbumImage = rcsd.mThumb;
                        bmmf.mSongCopyType = rcsd.mSongCopyType;
                        BaiduMp3MusicFile.mArtistChannelIdInMusicInfo++;
                        bmmf.mIdInMusicInfo = BaiduMp3MusicFile.mArtistChannelIdInMusicInfo;
                        retList.add(bmmf);
                    }
                    else{
                        return null;
                    }
                }
            }

            return retList;
        }

        return null;
    }
    
    public BaiduMp3MusicFile getRadioArtistDataFromUrl(String poetname) {
        String baseUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0" +
                "&method=baidu.ting.radio.getArtistChannelSong" +
                "&format=xml";
        
        StringBuilder postParams = new StringBuilder();
        // only the first item is needed
        int pageNumber = 0;
        int rsCount = 1;
        
        // pn:
        postParams.append("&pn=").append(pageNumber).append("&rn=").append(rsCount);

        // artistname:
        postParams.append("&artistname=").append(URLEncoder.encode(poetname));
                
        String baseURL = baseUrl;
        String keyURL = baseURL + postParams.toString();

        RadioArtistDetailData radd = mOnlineDataManager.getRadioArtistDetailMessage(keyURL);
        if (radd != null) {
            String errorCode = radd.mErrorCode;
            mLogger.i("+++getArtistChannelListFromUrl, errorCode: " + errorCode);
            
            BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
            bmmf.mId_1 = Long.parseLong(radd.mArtistId);
            bmmf.mId_2 = 1;
            bmmf.mTrackName = radd.mChannelName;
            bmmf.mArtistName = radd.mChannelName;
            bmmf.mSingerImage = radd.mAvatar;
            bmmf.mMusicType = 0;
            
            BaiduMp3MusicFile.mArtistChannelIdInMusicInfo++;
            bmmf.mIdInMusicInfo = BaiduMp3MusicFile.mArtistChannelIdInMusicInfo;

            return bmmf;
        }

        return null;
    }
    
    public String getPersonPhoteUrl(String name, int searchMethod) {
        String baseUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0" +
                "&method=baidu.ting.search.getPhotoInfos" +
                "&format=xml";
        StringBuilder postParams = new StringBuilder();
        postParams.append(baseUrl);
        
        String mquery = URLEncoder.encode(name);
        long time = System.currentTimeMillis();
        String srcStringEncode = "query=" + mquery + "&ts=" + time;
        postParams.append("&").append(srcStringEncode);
        
        
        String srcString = "query=" + name + "&ts=" + time;
        String encryptionStr_base64 = encrypt(srcString);
        if (StringUtils.isEmpty(encryptionStr_base64)) {
            return null;
        }

        postParams.append("&e=").append(encryptionStr_base64);        
        postParams.append("&height=").append(120);
        postParams.append("&width=").append(120);
        postParams.append("&type=").append(searchMethod);
        
        PersonPhotoListItemData photoList = 
            mOnlineDataManager.getLocalPersonalPhotoList(postParams.toString());
        if (photoList != null) {
            if (photoList.mItems != null && photoList.mItems.size() > 0) {
                PersonPhotoItemData itemD = photoList.mItems.get(0);
                if (itemD != null) {
                    return itemD.mPicUrl;
                }
            }
        }
        
        return null;
    }
    
    public String getPersonPhoteUrl(String name, int searchMethod, int width, int height) {
        String baseUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0" +
                "&method=baidu.ting.search.getPhotoInfos" +
                "&format=xml";
        StringBuilder postParams = new StringBuilder();
        postParams.append(baseUrl);
    
        String mquery = URLEncoder.encode(name);
        long time = System.currentTimeMillis();
        String srcStringEncode = "query=" + mquery + "&ts=" + time;
        postParams.append("&").append(srcStringEncode);
    
        String srcString = "query=" + name + "&ts=" + time;
        String encryptionStr_base64 = encrypt(srcString);
        if (StringUtils.isEmpty(encryptionStr_base64)) {
            return null;
        }
    
        postParams.append("&e=").append(encryptionStr_base64);  
        postParams.append("&height=").append(height);
        postParams.append("&width=").append(width);                         
        postParams.append("&type=").append(searchMethod);   
                                                            
        PersonPhotoListItemData photoList =                 
            mOnlineDataManager.getLocalPersonalPhotoList(postParams.toString());
        if (photoList != null) {                            
            if (photoList.mItems != null && photoList.mItems.size() > 0) {
                PersonPhotoItemData itemD = photoList.mItems.get(0);
                if (itemD != null) {
                    return itemD.mPicUrl;
                }
            }
        }
            
        return null;
    }

    public ArrayList<BaiduMp3MusicFile> getPersonalChannelListFromUrl(String userName,
            int tCount, String title, String bduss) {
        String baseUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0" +
                "&method=baidu.ting.radio.serv" +
                "&format=xml";
        // no valid bduss
        if (StringUtils.isEmpty(bduss)) {
            return null;
        }
        
        if (StringUtils.isEmpty(title)) {
            tCount = 0;
        }
        
        StringBuilder postParams = new StringBuilder();
        postParams.append(baseUrl);
        postParams.append("&usrname=").append(userName);
        postParams.append("&needdata=true");
        postParams.append("&tcount=").append(tCount);
        postParams.append("&title=").append(title);
        postParams.append("&USERID=").append("hellobaidu");
        postParams.append("&BAIDUID=").append("hellobaidu");
        
        postParams.append("&bduss=").append(bduss);
                
        RadioPersonalChannelData rpcd = 
            mOnlineDataManager.getRadioPersonalChannel(postParams.toString());
        if (rpcd != null) {
            mLogger.i("+++getPersonalChannelListFromUrl, channelId: " + rpcd.mChannelId);
            ArrayList<BaiduMp3MusicFile> retList = new ArrayList<BaiduMp3MusicFile>();
            if (rpcd.mItems != null && rpcd.mItems.size() > 0) {
                mLogger.i("+++getPersonalChannelListFromUrl, size: " + rpcd.mItems.size());
                for (RadioPersonalChannelSongData rpcsd : rpcd.mItems) {
                    if(!StringUtils.isEmpty(rpcsd.mSongId)){
                        BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
                        bmmf.mId_1 = Long.parseLong(rpcsd.mSongId);
                        bmmf.mSongCopyType = rpcsd.mSongCopyType;
                        BaiduMp3MusicFile.mPersonalChannelIdInMusicInfo++;
                        bmmf.mIdInMusicInfo = BaiduMp3MusicFile.mPersonalChannelIdInMusicInfo;
                        retList.add(bmmf);
                    }                    
                }
            }

            return retList;
        }

        return null;
    }

    public ArrayList<BaiduMp3MusicFile> getFavChannelListFromUrl(String bduss) {
        String baseUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0" +
                "&method=baidu.ting.radio.getFavoriteSong" +
                "&format=xml";
        if (StringUtils.isEmpty(bduss)) {
            return null;
        }
                
        StringBuilder postParams = new StringBuilder();
        postParams.append(baseUrl);
        postParams.append("&needdata=true");
        postParams.append("&USERID=").append("hellobaidu");
        postParams.append("&BAIDUID=").append("hellobaidu");
        
        postParams.append("&bduss=").append(bduss);
              
        RadioFavChannelData rfcd = mOnlineDataManager.getRadioFavChannel(postParams.toString());
        if (rfcd != null) {
            ArrayList<BaiduMp3MusicFile> retList = new ArrayList<BaiduMp3MusicFile>();
            if (rfcd.mItems != null && rfcd.mItems.size() > 0) {
                mLogger.i("+++getPersonalChannelListFromUrl, size: " + rfcd.mItems.size());
                for (RadioFavChannelSongData rfcsd : rfcd.mItems) {
                    if(!StringUtils.isEmpty(rfcsd.m_songId)){
                        BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
                        bmmf.mId_1 = Long.parseLong(rfcsd.m_songId);
                        bmmf.mSongCopyType = rfcsd.m_resourceType;
                        BaiduMp3MusicFile.mFavChannelIdInMusicInfo++;
                        bmmf.mIdInMusicInfo = BaiduMp3MusicFile.mFavChannelIdInMusicInfo;
                        retList.add(bmmf);
                    }                    
                }
            }

            return retList;
        }

        return null;
    }
    
    public TingUsrInfoData getTingUsrBaseInfo(String bduss, String token) {
        if (StringUtils.isEmpty(bduss) || StringUtils.isEmpty(token)) {
            return null;
        }

        String baseUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0"
                + "&method=baidu.ting.user.getUserBaseInfo" + "&format=xml";
        StringBuilder postParams = new StringBuilder();
        postParams.append(baseUrl);
        postParams.append("&bduss=").append(StringUtils.replace(bduss, " ", "%20"));
        postParams.append("&token=").append(StringUtils.replace(token, " ", "%20"));

        // credentials are left out of the log
        Log.e("getTingUsrBaseInfo", "the url:" + baseUrl);
        TingUsrInfoData rets = mOnlineDataManager.getTingUsrBaseInfo(postParams.toString());
        return rets;
    }

    public ArrayList<BaiduMp3MusicFile> getFavAlbumsListFromCache(int pageNumber, int count, String session, String token) {
        String baseUrl =
                "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0"
                        + "&method=baidu.ting.favorite.getFavoriteAlbum&ver=2&format=xml"
                        + "&listId=0&order=0";

        String keyURL = baseUrl;
        int rsCount = count;
        // pn:
        if (pageNumber >= 0) {
            int start = pageNumber * rsCount;
            keyURL += "&pn=" + start + "&rn=" + rsCount;
        }

        ArrayList<BaiduMp3MusicFile> rsList = null;
        if (mTingDataCache != null) {
            rsList = mTingDataCache.getItemsByKeyUrl(baseUrl, keyURL);
        }

        return rsList;
    }

    public ArrayList<BaiduMp3MusicFile> getFavAlbumsListFromUrl(int pageNumber, int count, String session, String token) {
        String baseUrl =
                "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0"
                        + "&method=baidu.ting.favorite.getFavoriteAlbum&ver=2&format=xml"
                        + "&listId=0&order=0";

        String keyURL = baseUrl;
        int rsCount = count;
        // pn:
        if (pageNumber >= 0) {
            int start = pageNumber * rsCount;
            keyURL += "&pn=" + start + "&rn=" + rsCount;
        }

        if (!StringUtils.isEmpty(session) && !StringUtils.isEmpty(token)) {
            StringBuilder postParams = new StringBuilder();
            postParams.append(keyURL);
            postParams.append("&token=" + token);
            postParams.append("&session_key=" + session);
            FavAlbumListData fald = mOnlineDataManager.getFavAlbumsList(postParams.toString());

            // credentials are left out of the log
            mLogger.i("+++getFavAlbumsList from http. fald=" + fald + " url: " + keyURL);

            if (fald != null) {
                // stays null when the response holds no items
                ArrayList<BaiduMp3MusicFile> retList = null;
                if (fald.mItems != null && fald.mItems.size() > 0) {
                    retList = new ArrayList<BaiduMp3MusicFile>();
                    for (FavAlbumItemData faid : fald.mItems) {
                        BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
                        if (StringUtils.isEmpty(faid.mAlbumId)) {
                            bmmf.mId_1 = -1;
                        } else {
                            bmmf.mId_1 = Long.parseLong(faid.mAlbumId);
                        }
                        bmmf.mId_2 = -1;
                        bmmf.mTrackName = faid.mAlbum;
                        bmmf.mArtistName = faid.mArtist;
                        bmmf.mSingerImage = faid.mSmallThumbnail;
                        bmmf.mAlbumImage = faid.mBigThumbnail;
                        bmmf.mSongTotal = faid.mSongTotal;
                        
                        String album_param = "&album_id="+bmmf.mId_1;
                        String diy_param = "&id=" + bmmf.mId_1;
                        if(!StringUtils.isEmpty(faid.mType) && 
                                faid.mType.equalsIgnoreCase("diy")){
                            bmmf.mDataType = 1;
                            bmmf.mOnlineUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0"
                                    + "&method=baidu.ting.diy.getDiy&format=xml&with_song=1"
                                    + diy_param;
                        }else{            
                            bmmf.mDataType = 0;
                            bmmf.mOnlineUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0"
                                    + "&method=baidu.ting.favorite.getInfoFromView&format=xml&rn=100&pn=0"
                                    + album_param + "&bduss=" + session;
                        }
                        bmmf.mExtras = new HashMap<>();
                        bmmf.mExtras.put("album_author", faid.mArtist);
                        retList.add(bmmf);
                    }
                }

                return retList;
            }
        }

        return null;
    }
    
}
