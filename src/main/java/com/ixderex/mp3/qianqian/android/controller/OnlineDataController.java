package com.ixderex.mp3.qianqian.android.controller;

import android.content.Context;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.SingerDetails;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongDetail;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Entry point for online catalogue data. Results are kept in static caches, so every instance of
 * this controller shares them for the life of the process.
 */
public class OnlineDataController {

    private static final String TAG = "OnlineDataController";

    private static OnlineDataCache mTingDataCache;

    private static OnlineDataCache mDataCache;

    public static final int TING_CACHE_TOTAL_COUNT = 1000;

    public static final int CACHE_TOTAL_COUNT = 1000;

    public static final int CACHE_RADIO_COUNT = 100;

    private static OnlineDataCache mRadioDataCache;

    private static final int MAX_CACHE_COUNT_1 = 200;

    private static final int MAX_CACHE_COUNT_2 = 100;

    public static final String CHANNEL_FILE = "channel";

    /**
     * Every endpoint constant appends "method=..." directly after this prefix, so it has to keep
     * its trailing "&".
     */
    public static final String URL_PRE = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&";

    private static final String GET_FOCUS_LIST_URL = URL_PRE + "method=baidu.ting.plaza.getFocusPic&format=json";
    
    private static final String GET_NEW_ALBUM_LIST_URL = URL_PRE + "method=baidu.ting.plaza.getRecommendAlbum&format=xml";

    private static final String GET_NEW_SONG_LIST_URL = URL_PRE + "method=baidu.ting.plaza.getNewSongs&format=xml";

    private static final String GET_TINGPLAZA_HOMEPAGE_LIST_URL = URL_PRE + "method=baidu.ting.plaza.getPartDesc&format=json";

    public static final String SEARCH_HOTLIST_URL = URL_PRE + "method=baidu.ting.artist.getList&format=xml&order=1&offset=0&limit=5";

    public static final String LOCAL_PERSON_PHOTO_URL = URL_PRE + "method=baidu.ting.search.getPhotoInfos&format=xml";

    public static final String SEARCH_URL = URL_PRE + "method=baidu.ting.search.common&format=xml";

    public static final String SEARCH_LYRIC_URL = URL_PRE + "method=baidu.ting.search.lrcys&format=xml";

    public static final String SEARCH_SUGGESTION_URL = URL_PRE + "method=baidu.ting.search.suggestion&format=xml";

    public static final String RADIO_LIST_URL = URL_PRE + "method=baidu.ting.radio.getCategoryList&format=xml";

    public static final String PERSONAL_CHANNEL_URL = URL_PRE + "method=baidu.ting.radio.serv&format=xml";

    public static final String PUBLIC_CHANNEL_URL = URL_PRE + "method=baidu.ting.radio.getChannelSong&format=xml";
    
    public static final String ARTIST_CHANNEL_URL = URL_PRE + "method=baidu.ting.radio.getArtistChannelSong&format=xml";
    
    public static final String FAV_CHANNEL_URL = URL_PRE + "method=baidu.ting.radio.getFavoriteSong&format=xml";

    public static final String GET_TOP_LIST_URL = URL_PRE + "method=baidu.ting.billboard.catalog&format=xml";

    public static final String GET_TOP_ITEM_URL = URL_PRE + "method=baidu.ting.billboard.billList&format=xml";

    private static final String GET_SINGER_DETAILS_URL = URL_PRE + "method=baidu.ting.artist.getinfo&format=xml";

    public static final String GET_SINGER_ALBUMS_URL = URL_PRE + "method=baidu.ting.artist.getAlbumList&format=xml&order=1";

    private static final String GET_SINGER_SONGS_URL = URL_PRE + "method=baidu.ting.artist.getSongList&format=xml&order=2";

    private static final String GET_HOT_SINGERS_URL = URL_PRE + "method=baidu.ting.artist.get72HotArtist&format=xml&order=1";

    public static final String GET_SONG_DETAILS_URL = URL_PRE + "method=baidu.ting.song.getInfos&format=xml";

    private static final String GET_ALBUM_LIST_URL = URL_PRE + "method=baidu.ting.album.getList&format=xml&area=0&order=0&style=0&is_recommend=1";

    public static final String GET_ALBUM_ITEM_URL = URL_PRE + "method=baidu.ting.album.getAlbumInfo&format=xml";

    private final static String GET_ALBUM_ITEM_URL_VERSION2 = URL_PRE + "method=baidu.ting.favorite.getInfoFromView&format=xml&rn=100&pn=0";

    private static final String GET_DIYALBUM_LIST_URL = URL_PRE + "method=baidu.ting.diy.getDiyList&format=xml";

    private static final String GET_DIYALBUM_ITEM_URL = URL_PRE + "method=baidu.ting.diy.getDiy&format=xml&with_song=1";

    private static final String GET_OFFICIADIY_LIST_URL = URL_PRE + "method=baidu.ting.diy.getOfficialDiyList&format=xml&ver=2&type=1";
    
    public static final String GET_OFFICIALDIY_ITEM_URL = URL_PRE + "method=baidu.ting.diy.getSongFromOfficalList&format=xml&ver=2";

    private static final String URL_GET_TING_CUSTOM_SONGS = URL_PRE + "method=ting.baidu.diy.getPlaylists&with_song=0&&page_size=20&format=xml";

    private static final String URL_GET_TING_CUSTOM_SONGS_ITEM = URL_PRE + "method=ting.baidu.diy.getPlaylist&with_song=1&format=xml";

    private static final String URL_GET_TING_FAV_ALBUMS = URL_PRE
            + "method=baidu.ting.favorite.getFavoriteAlbum&ver=2&format=xml&listId=0&order=0";

    private static final String URL_GET_TING_FAV_SONGS = URL_PRE + "method=baidu.ting.favorite.getFavoriteSong&format=xml";

    private static final String URL_GET_TING_USR_INFO = URL_PRE + "method=baidu.ting.user.getUserBaseInfo&format=xml";

    private static final String URL_MYTING_ADD_FAV_ALBUM = URL_PRE + "method=baidu.ting.favorite.addAlbumFavorite&format=xml&listId=0";

    private static final String URL_MYTING_CANCEL_FAV_ALBUM = URL_PRE + "method=baidu.ting.favorite.delAlbumFavorite&format=xml&listId=0";

    private static final String URL_MYTING_ADD_FAV_SONG = URL_PRE + "method=baidu.ting.favorite.addSongFavorite&format=xml&listId=0";

    private static final String URL_MYTING_CANCEL_FAV_SONG = URL_PRE + "method=baidu.ting.favorite.delSongFavorite&format=xml&listId=0";

    public final static String ADD_TING_AGE_URL = URL_PRE + "method=baidu.ting.user.listenAge&format=xml";

    public static final String CHECK_APP_VERSION_URL = URL_PRE + "method=baidu.ting.user.checkSuggestVersion&format=xml&from=qianqian&version=1.1.0";

    public static final String APP_UPDATE_URL = "http://ttpack.qianqian.com/apk/resources/uploads/ttplayer03.apk&from=qianqian&version=1.1.0";

    public static final String GET_VOTE_LIST_URL = URL_PRE + "method=ting.baidu.active.homeList";

    public static final String GET_VOTE_DETAIL_URL = URL_PRE + "method=ting.baidu.active.issue";

    public static final String GET_VOTE_RESULT_URL = URL_PRE + "method=ting.baidu.active.surpport";

    public static final String ALBUMS_TOTAL = "albums_total";

    public static final String SONGS_TOTAL = "songs_total";

    public static final String ALBUM_TYPE = "album";

    public static final String DIYALBUM_TYPE = "diy";

    public static final int HEIGHT = 120;

    public static final int WIDTH = 120;

    public static final int TOP_TYPE_NEW = 1;

    public static final int TOP_TYPE_HOT = 2;

    public static final int TOP_TYPE_HITO = 18;

    public static final int TOP_TYPE_KTV = 6;

    public static final int TOP_TYPE_BILLBOARD = 8;

    public static final String COMPANY = "company";

    public static final String PUBLISH_TIME = "publish_time";

    public static final String AREA = "area";

    public static final String ALBUM_ID = "album_id";

    public static final String ALBUM_IMAGE = "album_image";

    public static final String ALBUM_SONGS_TOTAL = "album_songs_total";

    public static final String ALBUM_PUBLISHTIME = "album_publishtime";

    public static final String ALBUM_AUTHOR = "album_author";

    public static final String ALBUM_TITLE = "album_title";

    public static final String VOTE_ID = "vote_id";

    public static final String VOTE_TITLE = "vote_title";

    public static final String VOTE_HEADPIC_URL = "vote_headpic_url";

    public static final String VOTE_STATUS = "vote_status";

    public static final String VOTE_DESC = "vote_desc";

    public static final String VOTE_ERROR_CODE = "vote_error_code";

    public static final String VOTE_FOR_SINGER_ERROR_CODE = "vote_for_singger_error_code";

    public static final String ALBUM_HEADER_TITLE = "header_title";

    public static final String FOREIGN_IP_ERROR_CODE = "22463";

    public static boolean mUserFavChangeForHomepage = true;

    public static boolean mUserFavChangeForSongList = false;

    public static boolean mUserFavChangeForAlbumList = false;

    private static HashMap<Long, SongDetail> mCachedSongDetails;

    private static HashMap<Long, SingerDetails> mCachedSingerDetails;

    private String mSearchRsWord;

    private final boolean TEST;

    private final boolean LYRIC_TEST;

    private MyLogger mLogger = MyLogger.getLogger(TAG);

    private int mSearchTotal;
    
    private Context mContext;

    OnlineDataManager mOnlineDataManager;

    /**
     * Both test flags are final and always false here.
     */
    public OnlineDataController(Context context) {
        TEST = false;
        LYRIC_TEST = false;
        mSearchTotal = 0;
        mContext = context;
        mOnlineDataManager = new OnlineDataManager(context);
    }
    
    /**
     * Reads the radio category list from the cache only and never goes to the network. A null
     * result is what getRadioListFromUrl treats as a cache miss.
     */
    public ArrayList<BaiduMp3MusicFile> getRadioListFromCache() {
    	String keyUrl = RADIO_LIST_URL;
    	
    	// The cache is created lazily and holds up to CACHE_RADIO_COUNT entries. Every radio
    	// lookup path repeats this check because any of them may run first.
    	if (mRadioDataCache == null) {
    		mRadioDataCache = new OnlineDataCache(CACHE_RADIO_COUNT);
    	}
    	
    	ArrayList<BaiduMp3MusicFile> ret = mRadioDataCache.getItemsByKeyUrl(RADIO_LIST_URL, keyUrl);
    	
    	return ret;
    }
	
	/**
	 * Returns the cached radio list if present; otherwise it fetches the list over HTTP and
	 * flattens it. The result is null when the fetch yields no data, and empty when the response
	 * has no categories.
	 */
	public ArrayList<BaiduMp3MusicFile> getRadioListFromUrl() {
		String keyUrl = RADIO_LIST_URL;
		
        if (mRadioDataCache == null) {
        	mRadioDataCache = new OnlineDataCache(CACHE_RADIO_COUNT);
        }
		
		ArrayList<BaiduMp3MusicFile> ret = mRadioDataCache.getItemsByKeyUrl(RADIO_LIST_URL, keyUrl);
		if (ret != null) {
			mLogger.i("+++getRadioListFromUrl from cache,url: " + keyUrl);
		} else {
			mLogger.i("+++getRadioListFromUrl from http,url: " + keyUrl);
			// A non-null result is used even when mErrorCode is set. The code only logs the error
			// code.
			RadioListData radioListData = mOnlineDataManager.getRadioList(keyUrl);
			if (radioListData != null) {
				String errorCode = radioListData.mErrorCode;
				mLogger.i("+++getRadioListFromUrl, errorCode: " + errorCode);
				
        		// The result is one flat list: each category row is followed directly by its
        		// channel rows. Category rows carry mId_2 = -1 and channel rows carry 0, which is
        		// what tells them apart.
        		ArrayList<BaiduMp3MusicFile> list = new ArrayList<BaiduMp3MusicFile>();
        		if (radioListData.mItems != null && radioListData.mItems.size() > 0) {
        			for (RadioItemData radioItemData : radioListData.mItems) {
        				BaiduMp3MusicFile radioListItem = new BaiduMp3MusicFile();
        				// A non-numeric mCid throws NumberFormatException out of this method, and
        				// nothing is cached.
        				radioListItem.mId_1 = Long.parseLong(radioItemData.mCid);
        				radioListItem.mTrackName = radioItemData.mTitle;
        				radioListItem.mId_2 = -1L;
                        // The static counters are incremented before they are read. If the counter
                        // stood at 7, this row gets 8.
                        BaiduMp3MusicFile.mOnlineIdInMusicInfo++;
        				radioListItem.mIdInMusicInfo = BaiduMp3MusicFile.mOnlineIdInMusicInfo;
        				list.add(radioListItem);
        				
        				if (radioItemData.mItems != null && radioItemData.mItems.size() > 0) {
        					mLogger.i("+++getRadioListFromUrl, item size: " + radioItemData.mItems.size());
        			        
        					for (RadioChannelData radioChannelData : radioItemData.mItems) {
        						BaiduMp3MusicFile radioChannelItem = new BaiduMp3MusicFile();
        						// A non-empty mChannelName marks a public channel. Every other
        						// entry is handled as an artist channel and keyed by mArtistId.
        						if (!StringUtils.isEmpty(radioChannelData.mChannelName)) {
        							mLogger.i("+++getRadioListFromUrl, channel id: " + radioChannelData.mChannelId);
        							mLogger.i("+++getRadioListFromUrl, channel name: " + radioChannelData.mChannelName);
        							radioChannelItem.mTrackName = radioChannelData.mName;
        							radioChannelItem.mPath = radioChannelData.mChannelName;
        							radioChannelItem.mSingerImage = radioChannelData.mThumb;
        							radioChannelItem.mId_2 = 0L;
        							
        			                // This counter advances for every public channel, even when a
        			                // numeric mChannelId is supplied. That keeps mIdInMusicInfo
        			                // unique per row.
        			                BaiduMp3MusicFile.mPublicChannelIdInMusicInfo++;
        			                
        							// With no channel id, mId_1 falls back to the same counter
        							// value that is also stored in mIdInMusicInfo.
        							if (StringUtils.isEmpty(radioChannelData.mChannelId)) {
			        					radioChannelItem.mId_1 = BaiduMp3MusicFile.mPublicChannelIdInMusicInfo;
        							} else {
			        					radioChannelItem.mId_1 = Long.parseLong(radioChannelData.mChannelId);
        							}
        							
		        					radioChannelItem.mIdInMusicInfo = BaiduMp3MusicFile.mPublicChannelIdInMusicInfo;
        						} else {
        							mLogger.i("+++getRadioListFromUrl, artist id: " + radioChannelData.mArtistId);
        							// mArtistId must parse as a long. Otherwise
        							// NumberFormatException propagates out of this method.
        							radioChannelItem.mId_1 = Long.parseLong(radioChannelData.mArtistId);
        							radioChannelItem.mTrackName = radioChannelData.mName;
        							radioChannelItem.mSingerImage = radioChannelData.mAvatar;
        							radioChannelItem.mId_2 = 0L;
        							
        			                BaiduMp3MusicFile.mArtistChannelIdInMusicInfo++;
        							radioChannelItem.mIdInMusicInfo = BaiduMp3MusicFile.mArtistChannelIdInMusicInfo;
        						}

        						list.add(radioChannelItem);
        					}
	        			}
        			}
        		} 
        		
        	    // The cache is always given a total of 0 for this list.
        	    int total = 0;
                if (mRadioDataCache == null) {
                	mRadioDataCache = new OnlineDataCache(CACHE_RADIO_COUNT);
                }
                
                // An empty list is returned but not cached, so the next call fetches over HTTP
                // again.
                if (list != null && list.size() > 0) {
                	mRadioDataCache.cacheItemsByKeyUrl(RADIO_LIST_URL, keyUrl,
                            total, list, false);
                }
        		
        		ret = list;
        	}
		}
		
		return ret;
    }
	
    /**
     * The cache key has to match the one used when these pages are stored. The page size is fixed
     * at 10. For example, channelId 5 with pn 0 gives PUBLIC_CHANNEL_URL +
     * "&pn=0&rn=10&channelid=5".
     */
    public ArrayList<BaiduMp3MusicFile> getPublicChannelListFromCache(long channelId, int pn) {
    	String url = PUBLIC_CHANNEL_URL;
        StringBuilder builder = new StringBuilder();
        builder.append("&pn=").append(pn).append("&rn=").append(10);
        builder.append("&channelid=").append(channelId);
        String keyUrl = url + builder.toString();
        
    	if (mRadioDataCache == null) {
    		mRadioDataCache = new OnlineDataCache(CACHE_RADIO_COUNT);
    	}
    	
    	ArrayList<BaiduMp3MusicFile> ret = mRadioDataCache.getItemsByKeyUrl(url, keyUrl);
    	return ret;
    }
    
    /**
     * The key uses "channelname" instead of "channelid", so the same channel looked up by name and
     * by id hits different cache entries. The name goes into the key exactly as given.
     */
    public ArrayList<BaiduMp3MusicFile> getPublicChannelListFromCache(String channelName, int pn) {
    	String url = PUBLIC_CHANNEL_URL;
        StringBuilder builder = new StringBuilder();
        builder.append("&pn=").append(pn).append("&rn=").append(10);
        builder.append("&channelname=").append(channelName);
        String keyUrl = url + builder.toString();
        
    	if (mRadioDataCache == null) {
    		mRadioDataCache = new OnlineDataCache(CACHE_RADIO_COUNT);
    	}
    	
    	ArrayList<BaiduMp3MusicFile> ret = mRadioDataCache.getItemsByKeyUrl(url, keyUrl);
    	return ret;
    }
}
