/*
 * Builds request URLs for a music catalogue REST service, hands them to OnlineDataManager for
 * fetching and parsing, and turns the parsed records into BaiduMp3MusicFile items for radio,
 * search, favourites, charts, albums, artists and votes. Results live in three static
 * OnlineDataCache instances (mDataCache, mRadioDataCache, mTingDataCache) and two static detail
 * maps, so every controller instance shares them. A cache is created lazily by the first method
 * that needs it. Many list methods look up a group key and a page key first, fetch only on a miss,
 * then store the items with a total; the matching count and extras getters only read what was
 * stored. Each item's mIdInMusicInfo comes from static counters on BaiduMp3MusicFile, and the
 * id-based lookups later use id ranges to find items in the now-playing list. They then fill in
 * play URLs, lyrics and images from cached song details, local files or downloads. Several
 * requests are signed by adding an AES-encrypted copy of their query and timestamp.
 */
package com.ixderex.mp3.qianqian.android.controller;

import android.content.Context;
import android.util.Log;
import com.baidu.algorithm.aes.AES;
import com.ixderex.mp3.qianqian.android.business.json.type.VoteDetailArtistItemData;
import com.ixderex.mp3.qianqian.android.business.json.type.VoteDetailListData;
import com.ixderex.mp3.qianqian.android.business.json.type.VoteDetailSongItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.AlbumListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.AlbumListItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.AlbumListItemSongData;
import com.ixderex.mp3.qianqian.android.business.xml.type.DiyalbumLisItemSongData;
import com.ixderex.mp3.qianqian.android.business.xml.type.DiyalbumListItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.FavAlbumItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.FavAlbumListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.FavSongsItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.FavSongsListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.FocusListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistAlbumItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistAlbumListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistSongItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistSongListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.LyricLink;
import com.ixderex.mp3.qianqian.android.business.xml.type.LyricLinksData;
import com.ixderex.mp3.qianqian.android.business.xml.type.MySongItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.MySongListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.MyTingCustomItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.MyTingCustomItemListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.NewAlbumItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.NewAlbumListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.NewSongItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.NewSongListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.OfficialDiyListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.PersonPhotoItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.PersonPhotoListItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioArtistChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioArtistDetailData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioChannelSongData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioFavChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioFavChannelSongData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioPersonalChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioPersonalChannelSongData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioPublicChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchHotlistData;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchResultAlbum;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchResultArtist;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchResultData;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchResultSong;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchSuggestionData;
import com.ixderex.mp3.qianqian.android.business.xml.type.SingerDetails;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongDetail;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongUrlDetail;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongUrlType;
import com.ixderex.mp3.qianqian.android.business.xml.type.TingUsrInfoData;
import com.ixderex.mp3.qianqian.android.business.xml.type.TopListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.TopListItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.TopListSongData;
import com.ixderex.mp3.qianqian.android.business.xml.type.TopListSongsData;
import com.ixderex.mp3.qianqian.android.business.xml.type.VoteItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.VoteListData;
import com.ixderex.mp3.qianqian.android.http.AbstractHttpApi;
import com.ixderex.mp3.qianqian.android.log.DeviceInfo;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.qianqian.android.utils.FilenameUtils;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Entry point for online catalogue data. Results are kept in static caches, so every instance of
 * this controller shares them for the life of the process.
 *
 * Builds Ting REST request URLs, fetches them through mOnlineDataManager and turns the results
 * into BaiduMp3MusicFile items. The caches are static, so every instance shares them.
 *
 * Turns service responses into BaiduMp3MusicFile lists. Every list method checks the shared cache
 * first and only asks mOnlineDataManager on a miss; each count or extras getter reads whatever the
 * matching list method last stored.
 *
 * Loads album, diy album, album list and vote data, either from the local cache or from
 * the online data manager, and turns the results into BaiduMp3MusicFile lists.
 */
public class OnlineDataController {

    private static final String TAG = "OnlineDataController";

    //在线缓存
    private static OnlineDataCache mTingDataCache;

    /**
     * Static, so all instances share one cache. It is created lazily with 1000 by whichever list
     * method runs first; until then the count getters return 0 and getAlbumListExtra returns null.
     * Both caches are static, so every controller instance shares them. Each is created by
     * whichever method first needs it.
     * Both caches are static, so every controller instance shares them. mDataCache is created
     * lazily with capacity 1000 by the first fetch, and the count getters return 0 until then.
     */
    //在线缓存
    private static OnlineDataCache mDataCache;

    /**
     * Capacity for the account cache; the methods that create mTingDataCache pass the literal
     * 1000, which equals this value.
     */
    public static final int TING_CACHE_TOTAL_COUNT = 1000;

    /**
     * Capacity for mDataCache; every method that creates it passes the literal 1000, which equals
     * this value.
     */
    public static final int CACHE_TOTAL_COUNT = 1000;

    /**
     * Capacity for mRadioDataCache; the channel methods that pass the literal 100 create it with
     * the same size.
     */
    public static final int CACHE_RADIO_COUNT = 100;

    /**
     * Holds the radio category list and the channel song pages. Any radio method creates it on
     * first use; releaseCacheData sets it back to null, and the next radio call then builds an
     * empty one.
     */
    private static OnlineDataCache mRadioDataCache;

    private static final int MAX_CACHE_COUNT_1 = 200;

    private static final int MAX_CACHE_COUNT_2 = 100;

    public static final String CHANNEL_FILE = "channel";

    /**
     * Every request constant below starts with this prefix; because it ends with '&', the appended
     * 'method=' pair simply continues the query. Methods later in the class rebuild the same text
     * as string literals and use those strings as cache keys, so a change here must be mirrored in
     * every literal that has to match it.
     */
    public static final String URL_PRE = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&";

    private static final String GET_FOCUS_LIST_URL = URL_PRE + "method=baidu.ting.plaza.getFocusPic&format=json";
    
    private static final String GET_NEW_ALBUM_LIST_URL = URL_PRE + "method=baidu.ting.plaza.getRecommendAlbum&format=xml";

    private static final String GET_NEW_SONG_LIST_URL = URL_PRE + "method=baidu.ting.plaza.getNewSongs&format=xml";

    /**
     * Requested as json, like the focus picture list; most other endpoints here ask for xml.
     */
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

    /**
     * getTopList appends '&type=' and a billboard id to this text to form each chart's mOnlineUrl,
     * which callers later pass back to getTopItems as the relateKeyUrl.
     */
    public static final String GET_TOP_ITEM_URL = URL_PRE + "method=baidu.ting.billboard.billList&format=xml";

    private static final String GET_SINGER_DETAILS_URL = URL_PRE + "method=baidu.ting.artist.getinfo&format=xml";

    public static final String GET_SINGER_ALBUMS_URL = URL_PRE + "method=baidu.ting.artist.getAlbumList&format=xml&order=1";

    private static final String GET_SINGER_SONGS_URL = URL_PRE + "method=baidu.ting.artist.getSongList&format=xml&order=2";

    private static final String GET_HOT_SINGERS_URL = URL_PRE + "method=baidu.ting.artist.get72HotArtist&format=xml&order=1";

    public static final String GET_SONG_DETAILS_URL = URL_PRE + "method=baidu.ting.song.getInfos&format=xml";

    private static final String GET_ALBUM_LIST_URL = URL_PRE + "method=baidu.ting.album.getList&format=xml&area=0&order=0&style=0&is_recommend=1";

    public static final String GET_ALBUM_ITEM_URL = URL_PRE + "method=baidu.ting.album.getAlbumInfo&format=xml";

    /**
     * The page window is fixed to the first 100 entries; getFavAlbumsListFromUrl builds each
     * non-diy album's mOnlineUrl from the same text plus the album id and the session value.
     */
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

    /**
     * The query repeats from and version, which URL_PRE already carries, so both keys appear twice
     * in the request.
     */
    public static final String CHECK_APP_VERSION_URL = URL_PRE + "method=baidu.ting.user.checkSuggestVersion&format=xml&from=qianqian&version=1.1.0";

    public static final String APP_UPDATE_URL = "http://ttpack.qianqian.com/apk/resources/uploads/ttplayer03.apk&from=qianqian&version=1.1.0";

    /**
     * The three vote endpoints carry no format parameter, unlike the other requests here.
     */
    public static final String GET_VOTE_LIST_URL = URL_PRE + "method=ting.baidu.active.homeList";

    public static final String GET_VOTE_DETAIL_URL = URL_PRE + "method=ting.baidu.active.issue";

    public static final String GET_VOTE_RESULT_URL = URL_PRE + "method=ting.baidu.active.surpport";

    /**
     * Keys of the per-item mExtras maps written by searchKeywordForList and getHotArtistList;
     * those methods write the same text as literals, so readers can look entries up with these
     * constants.
     */
    public static final String ALBUMS_TOTAL = "albums_total";

    public static final String SONGS_TOTAL = "songs_total";

    public static final String ALBUM_TYPE = "album";

    public static final String DIYALBUM_TYPE = "diy";

    public static final int HEIGHT = 120;

    public static final int WIDTH = 120;

    /**
     * TOP_TYPE_NEW and TOP_TYPE_HOT equal the type values built into getNewSongTopListURL and
     * getHotSongTopListURL.
     */
    public static final int TOP_TYPE_NEW = 1;

    public static final int TOP_TYPE_HOT = 2;

    public static final int TOP_TYPE_HITO = 18;

    public static final int TOP_TYPE_KTV = 6;

    public static final int TOP_TYPE_BILLBOARD = 8;

    public static final String COMPANY = "company";

    public static final String PUBLISH_TIME = "publish_time";

    public static final String AREA = "area";

    /**
     * Keys of the album extras map that getAlbumItems, getDiyalbumItem and getOfficialalbumItem
     * store with cacheExtras; getAlbumItemExtra and getOfficialalbumItemExtra hand that map back
     * under the album's url.
     */
    public static final String ALBUM_ID = "album_id";

    public static final String ALBUM_IMAGE = "album_image";

    public static final String ALBUM_SONGS_TOTAL = "album_songs_total";

    public static final String ALBUM_PUBLISHTIME = "album_publishtime";

    public static final String ALBUM_AUTHOR = "album_author";

    public static final String ALBUM_TITLE = "album_title";

    /**
     * VOTE_ERROR_CODE, VOTE_HEADPIC_URL and VOTE_DESC match the keys that getVoteHomeList writes
     * into the cached extras of the vote home list.
     */
    public static final String VOTE_ID = "vote_id";

    public static final String VOTE_TITLE = "vote_title";

    public static final String VOTE_HEADPIC_URL = "vote_headpic_url";

    public static final String VOTE_STATUS = "vote_status";

    public static final String VOTE_DESC = "vote_desc";

    public static final String VOTE_ERROR_CODE = "vote_error_code";

    public static final String VOTE_FOR_SINGER_ERROR_CODE = "vote_for_singger_error_code";

    public static final String ALBUM_HEADER_TITLE = "header_title";

    public static final String FOREIGN_IP_ERROR_CODE = "22463";

    /**
     * Static flags shared by all instances. Within this class they are only ever set to true, by
     * the favourite add and cancel methods after the server reports success; the homepage flag
     * starts true, the other two start false.
     */
    public static boolean mUserFavChangeForHomepage = true;

    public static boolean mUserFavChangeForSongList = false;

    public static boolean mUserFavChangeForAlbumList = false;

    /**
     * Song details by song id. getSongDetailFromCache creates the map lazily, cacheSongDetail
     * empties it completely once it reaches 100 entries, and releaseCacheData drops it.
     */
    private static HashMap<Long, SongDetail> mCachedSongDetails;

    /**
     * Singer details by ting uid. getCacheSingerDetails creates the map lazily, cacheSingerDetails
     * empties it completely once it reaches 200 entries, and releaseCacheData drops it.
     */
    private static HashMap<Long, SingerDetails> mCachedSingerDetails;

    /**
     * Replaced from the response's mRsWords by every searchKeywordForList call that gets a
     * non-null result; getSearchRsWord returns it.
     */
    private String mSearchRsWord;

    /**
     * Both flags are fixed to false by the constructor.
     */
    private final boolean TEST;

    private final boolean LYRIC_TEST;

    private MyLogger mLogger = MyLogger.getLogger(TAG);

    /**
     * Page total of the last search made with pageNo of 0 or below; later pages leave it
     * unchanged, and an empty total from the server stores 0.
     */
    private int mSearchTotal;
    
    /**
     * Passed to LogController for search and lyric logging and to OnlineDataManager.getTopItems.
     */
    private Context mContext;

    /**
     * Does the HTTP requests and parsing; this class only builds the URLs and maps the parsed
     * objects.
     */
    OnlineDataManager mOnlineDataManager;

    /**
     * Each controller owns its own OnlineDataManager built from the given context, while all
     * caches stay static and shared.
     */
    public OnlineDataController(Context context) {
        TEST = false;
        LYRIC_TEST = false;
        mSearchTotal = 0;
        mContext = context;
        mOnlineDataManager = new OnlineDataManager(context);
    }
    
    /**
     * Reads only the radio cache, with RADIO_LIST_URL as both the group and the entry key, so it
     * returns the list that getRadioListFromUrl stored or null before any fetch.
     */
    public ArrayList<BaiduMp3MusicFile> getRadioListFromCache() {
    	String keyUrl = RADIO_LIST_URL;
    	
    	if (mRadioDataCache == null) {
    		mRadioDataCache = new OnlineDataCache(CACHE_RADIO_COUNT);
    	}
    	
    	ArrayList<BaiduMp3MusicFile> ret = mRadioDataCache.getItemsByKeyUrl(RADIO_LIST_URL, keyUrl);
    	
    	return ret;
    }
	
	/**
	 * Produces one flat list: each category becomes a header item with mId_2 of -1, directly
	 * followed by its channel items with mId_2 of 0. Callers tell headers and channels apart by
	 * mId_2, and named channels from artist channels by whether mPath holds a channel name.
	 */
	public ArrayList<BaiduMp3MusicFile> getRadioListFromUrl() {
		String keyUrl = RADIO_LIST_URL;
		
        if (mRadioDataCache == null) {
        	mRadioDataCache = new OnlineDataCache(CACHE_RADIO_COUNT);
        }
		
		// A hit returns the stored flat list unchanged and skips the network.
		ArrayList<BaiduMp3MusicFile> ret = mRadioDataCache.getItemsByKeyUrl(RADIO_LIST_URL, keyUrl);
		if (ret != null) {
			mLogger.i("+++getRadioListFromUrl from cache,url: " + keyUrl);
		} else {
			mLogger.i("+++getRadioListFromUrl from http,url: " + keyUrl);
			// A null result from the manager leaves ret null, so the method returns null without
			// touching the cache.
			RadioListData radioListData = mOnlineDataManager.getRadioList(keyUrl);
			if (radioListData != null) {
				String errorCode = radioListData.mErrorCode;
				mLogger.i("+++getRadioListFromUrl, errorCode: " + errorCode);
				
        		ArrayList<BaiduMp3MusicFile> list = new ArrayList<BaiduMp3MusicFile>();
        		if (radioListData.mItems != null && radioListData.mItems.size() > 0) {
        			for (RadioItemData radioItemData : radioListData.mItems) {
        				BaiduMp3MusicFile radioListItem = new BaiduMp3MusicFile();
        				// The category id must be numeric; Long.parseLong throws
        				// NumberFormatException for an empty or non-numeric mCid and the exception
        				// reaches the caller.
        				radioListItem.mId_1 = Long.parseLong(radioItemData.mCid);
        				radioListItem.mTrackName = radioItemData.mTitle;
        				radioListItem.mId_2 = -1L;
                        // The static counter is advanced before it is read, so a counter value of
                        // 41 gives this item 42 and the next item of any list drawn from the same
                        // counter 43.
                        BaiduMp3MusicFile.mOnlineIdInMusicInfo++;
        				radioListItem.mIdInMusicInfo = BaiduMp3MusicFile.mOnlineIdInMusicInfo;
        				list.add(radioListItem);
        				
        				if (radioItemData.mItems != null && radioItemData.mItems.size() > 0) {
        					mLogger.i("+++getRadioListFromUrl, item size: " + radioItemData.mItems.size());
        			        
        					for (RadioChannelData radioChannelData : radioItemData.mItems) {
        						BaiduMp3MusicFile radioChannelItem = new BaiduMp3MusicFile();
        						// A channel with a channel name is a public channel and keeps that
        						// name in mPath for later requests; a channel without one is
        						// treated as an artist channel keyed by its artist id.
        						if (!StringUtils.isEmpty(radioChannelData.mChannelName)) {
        							mLogger.i("+++getRadioListFromUrl, channel id: " + radioChannelData.mChannelId);
        							mLogger.i("+++getRadioListFromUrl, channel name: " + radioChannelData.mChannelName);
        							radioChannelItem.mTrackName = radioChannelData.mName;
        							radioChannelItem.mPath = radioChannelData.mChannelName;
        							radioChannelItem.mSingerImage = radioChannelData.mThumb;
        							radioChannelItem.mId_2 = 0L;
        							
        			                // The counter advances for every public channel, even when the
        			                // server's channel id is used for mId_1, so mIdInMusicInfo
        			                // still gets a fresh value each time.
        			                BaiduMp3MusicFile.mPublicChannelIdInMusicInfo++;
        			                
        							// Without a server channel id, mId_1 and mIdInMusicInfo both
        							// take the counter value, e.g. 7 and 7.
        							if (StringUtils.isEmpty(radioChannelData.mChannelId)) {
			        					radioChannelItem.mId_1 = BaiduMp3MusicFile.mPublicChannelIdInMusicInfo;
        							} else {
			        					radioChannelItem.mId_1 = Long.parseLong(radioChannelData.mChannelId);
        							}
        							
		        					radioChannelItem.mIdInMusicInfo = BaiduMp3MusicFile.mPublicChannelIdInMusicInfo;
        						} else {
        							mLogger.i("+++getRadioListFromUrl, artist id: " + radioChannelData.mArtistId);
        							// The artist id must be numeric here, or NumberFormatException
        							// leaves the method.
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
        		
        	    int total = 0;
                if (mRadioDataCache == null) {
                	mRadioDataCache = new OnlineDataCache(CACHE_RADIO_COUNT);
                }
                
                // Only a non-empty list is stored, so an empty response is fetched again on the
                // next call. The total is stored as 0 for this list.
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
     * Builds the same entry key as getPublicChannelListFromUrl does for a channel id, with pn
     * passed through as given and a page size of 10. For pn 2 and id 5 the key ends in
     * '&pn=2&rn=10&channelid=5' under the PUBLIC_CHANNEL_URL group.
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
     * Key variant for channels addressed by name; the name is appended without URL encoding,
     * exactly as getPublicChannelListFromUrl does, so both produce the same key.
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
    
    /**
     * The literal base URL spells out the same text as PUBLIC_CHANNEL_URL, so its cache keys line
     * up with both getPublicChannelListFromCache overloads. A non-empty channelName wins over
     * channelId.
     */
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
        
        // Group key is the bare base URL and entry key the paged URL; a hit is returned without a
        // request.
        ArrayList<BaiduMp3MusicFile> rcsList = mRadioDataCache.getItemsByKeyUrl(baseURL, keyURL);
        if (rcsList != null) {
            mLogger.i("+++getPublicChannelListFromUrl from cache,url: " + keyURL);
            return rcsList;
        }
        
        // get data from http
        mLogger.i("+++getPublicChannelListFromUrl from http,url: " + keyURL);
        // On a miss the freshly built list is returned directly to the caller.
        RadioPublicChannelData rpcd = mOnlineDataManager.getRadioPublicChannel(keyURL);
        if (rpcd != null) {
            String errorCode = rpcd.mErrorCode;
            mLogger.i("+++getPublicChannelListFromUrl, errorCode: " + errorCode);
            
            // discard header node, just return data nodes
            ArrayList<BaiduMp3MusicFile> retList = new ArrayList<BaiduMp3MusicFile>();
            if (rpcd.mItems != null && rpcd.mItems.size() > 0) {
                for (RadioChannelSongData rcsd : rpcd.mItems) {
                    BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
                    // Song ids are parsed without an empty check, so an item lacking mSongId makes
                    // Long.parseLong throw.
                    bmmf.mId_1 = Long.parseLong(rcsd.mSongId);
                    bmmf.mTrackName = rcsd.mSongTitle;
                    bmmf.mArtistName = rcsd.mArtist;
                    bmmf.mAlbumImage = rcsd.mThumb;
                    bmmf.mSongCopyType = rcsd.mSongCopyType;
                    // Public channel songs draw from the same static counter as the public channel
                    // entries built in getRadioListFromUrl.
                    BaiduMp3MusicFile.mPublicChannelIdInMusicInfo++;
                    bmmf.mIdInMusicInfo = BaiduMp3MusicFile.mPublicChannelIdInMusicInfo;
                    retList.add(bmmf);
                }
            }

            // A response without items yields an empty list, while a failed request yields null.
            return retList;
        }

        return null;
    }
    
    /**
     * Builds the same page key as getArtistChannelListFromUrl: for artist 9 and page 1 it ends in
     * '&pn=1&rn=10&artistid=9' under the bare base URL group.
     */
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

    /**
     * Looks up the radio cache with the page key and only asks the manager on a miss; the songs
     * draw ids from mArtistChannelIdInMusicInfo.
     */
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
    
    /**
     * Looks up an artist's channel by name with a page window of one item and returns a single
     * channel entry, not a song list. Nothing is read from or written to a cache.
     */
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
            // mArtistId must be numeric, or Long.parseLong throws.
            bmmf.mId_1 = Long.parseLong(radd.mArtistId);
            // mId_2 of 1 and mMusicType of 0 are set only on this single artist entry; the flat
            // radio list uses 0 and -1 for mId_2.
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
    
    /**
     * Returns the picture URL of the first photo found for name, at a fixed 120 by 120 size, or
     * null when encryption fails, the request fails or no photo comes back.
     */
    public String getPersonPhoteUrl(String name, int searchMethod) {
        String baseUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0" +
                "&method=baidu.ting.search.getPhotoInfos" +
                "&format=xml";
        StringBuilder postParams = new StringBuilder();
        postParams.append(baseUrl);
        
        String mquery = URLEncoder.encode(name);
        long time = System.currentTimeMillis();
        // The URL-encoded query and the timestamp go into the plain query string.
        String srcStringEncode = "query=" + mquery + "&ts=" + time;
        postParams.append("&").append(srcStringEncode);
        
        
        // The e value encrypts the same query and timestamp in unencoded form; both strings share
        // one time value, so the signed copy describes the same request.
        String srcString = "query=" + name + "&ts=" + time;
        String encryptionStr_base64 = encrypt(srcString);
        // encrypt returns an empty string after any failure, so an empty result abandons the
        // request.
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
    
    /**
     * Same signed request as the two-argument overload, with caller-chosen width and height in
     * place of the fixed 120.
     */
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

    /**
     * Returns the song list of the personal radio channel, an empty list when the response holds
     * no songs, or null without a session value or on a failed request.
     */
    public ArrayList<BaiduMp3MusicFile> getPersonalChannelListFromUrl(String userName,
            int tCount, String title, String bduss) {
        String baseUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0" +
                "&method=baidu.ting.radio.serv" +
                "&format=xml";
        // no valid bduss
        if (StringUtils.isEmpty(bduss)) {
            return null;
        }
        
        // Without a title the tcount is forced to 0, whatever the caller passed.
        if (StringUtils.isEmpty(title)) {
            tCount = 0;
        }
        
        StringBuilder postParams = new StringBuilder();
        postParams.append(baseUrl);
        // userName and title are appended without URL encoding.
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
                    // Entries without a song id are skipped rather than failing the list, unlike
                    // the artist channel.
                    if(!StringUtils.isEmpty(rpcsd.mSongId)){
                        BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
                        bmmf.mId_1 = Long.parseLong(rpcsd.mSongId);
                        bmmf.mSongCopyType = rpcsd.mSongCopyType;
                        // Personal channel songs take ids from their own static counter.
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

    /**
     * Returns the favourite channel songs, an empty list when none come back, or null without a
     * session value or on failure; the result is not cached.
     */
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
                    // Song ids are read from m_songId and the copy type from m_resourceType; empty
                    // ids are skipped.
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
    
    /**
     * Both values are required; either one empty returns null before any request.
     */
    public TingUsrInfoData getTingUsrBaseInfo(String bduss, String token) {
        if (StringUtils.isEmpty(bduss) || StringUtils.isEmpty(token)) {
            return null;
        }

        String baseUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0"
                + "&method=baidu.ting.user.getUserBaseInfo" + "&format=xml";
        StringBuilder postParams = new StringBuilder();
        postParams.append(baseUrl);
        // Only spaces are escaped, as %20; every other character is appended as given.
        postParams.append("&bduss=").append(StringUtils.replace(bduss, " ", "%20"));
        postParams.append("&token=").append(StringUtils.replace(token, " ", "%20"));

        // credentials are left out of the log
        Log.e("getTingUsrBaseInfo", "the url:" + baseUrl);
        TingUsrInfoData rets = mOnlineDataManager.getTingUsrBaseInfo(postParams.toString());
        return rets;
    }

    /**
     * Computes the same key as getFavAlbumsListFromUrl: pn is an item offset, so page 2 with count
     * 20 gives '&pn=40&rn=20', and a negative page leaves the bare base URL. It only reads
     * mTingDataCache and returns null while that cache does not exist.
     */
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

    /**
     * Needs both session and token; without them, or when the manager returns null, the method
     * returns null. A response with no items also returns null.
     */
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
                        // An empty album id maps to -1, and the -1 then appears in the built
                        // mOnlineUrl too.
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
                        // A type of 'diy', in any letter case, marks a user playlist: mDataType 1
                        // and a getDiy URL with '&id='. Every other type is an album with
                        // mDataType 0 and a getInfoFromView URL that also carries the session as
                        // bduss.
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
                        // The artist is kept under the same 'album_author' key that the album
                        // extras maps use.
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

	/**
	 * Rebuilds the page key of getFavSongsListFromUrl, where pn is the item offset pageNum times
	 * pageSize, e.g. page 1 of 30 gives '&pn=30&rn=30'. It returns null when the account cache
	 * does not yet exist or has no such page.
	 */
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

	/**
	 * Asks for page 0 of the user's playlists only to read mTotal. Returns -1 when the token is
	 * empty or the request fails, so callers can tell this apart from a real count of 0.
	 */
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
	
	/**
	 * Returns one page of the user's playlists as items. The page size is the 20 fixed in
	 * BASE_URL. Returns null without a token, on a failed request, or when the page is empty.
	 */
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

						// Playlist ids map to -1 when empty; a non-numeric id still throws because
						// only the uid parse below is guarded.
						if (StringUtils.isEmpty(listItem.mId)) {
							musicFile.mId_1 = -1;
						} else {
							musicFile.mId_1 = Long.parseLong(listItem.mId);
						}
						// A non-numeric uid is caught and printed, leaving mId_2 at whatever value
						// BaiduMp3MusicFile starts with.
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
						// Playlist fields are stored in song fields: creation time in
						// mSongCopyType, owner nick in mAlbumName and song count in mSongVersion;
						// readers must use the same mapping.
						musicFile.mSongCopyType = listItem.mCreateTime;
						musicFile.mAlbumName = listItem.mNick;
						musicFile.mSongVersion = listItem.mSongCount;

						// Playlists use their own id as mIdInMusicInfo instead of a counter value.
						musicFile.mIdInMusicInfo = musicFile.mId_1;

						musicFile.mOnlineUrl = "";

						arrayList.add(musicFile);

					}
				}

				// The page is stored even when arrayList is null, with a count equal to this
				// page's item count or 0.
				if (mTingDataCache == null) {
					mTingDataCache = new OnlineDataCache(1000);
				}
				mTingDataCache.cacheItemsByKeyUrl(BASE_URL, keyUrl, pageCount,
						arrayList, false);
			}
		}

		return arrayList;
	}

	/**
	 * Loads the songs of one user playlist. Returns null without a token, on failure or when the
	 * playlist has no songs; both the group key and the entry key are BASE_URL, whichever playlist
	 * is asked for.
	 */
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

						// Song, uid and album ids each fall back to -1 when empty; a non-numeric
						// value throws NumberFormatException.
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

						// Unlike the playlist list, playlist songs get a fresh value from the
						// shared online counter.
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

	/**
	 * Appends the songs of one page to the caller's list and returns the server's has-more flag;
	 * false when a credential is missing or the request fails. selArrayList must not be null.
	 */
	public boolean getFavSongsListFromUrl(int pageNum, int pageSize,
			String bduss, String token, ArrayList<BaiduMp3MusicFile> selArrayList) {
		final String BASE_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.favorite.getFavoriteSong&format=xml";
		String keyUrl = BASE_URL;
		boolean hasMore = false;
		if (pageNum >= 0) {
			// pn is an item offset: page 2 with pageSize 20 asks for '&pn=40&rn=20'.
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

						// The favourites counter advances once per song, but mIdInMusicInfo is set
						// to the song id itself.
						BaiduMp3MusicFile.mMyFavInMusicInfo++;
						musicFile.mIdInMusicInfo = musicFile.mId_1;

						musicFile.mOnlineUrl = "";

						selArrayList.add(musicFile);
					}
				}

				if (mTingDataCache == null) {
					mTingDataCache = new OnlineDataCache(1000);
				}
				// The caller's whole list, including anything it held before this call, is stored
				// under this page's key, with a count equal to the items of this page only.
				mTingDataCache.cacheItemsByKeyUrl(BASE_URL, keyUrl, pageCount,
						selArrayList, false);
				hasMore = result.mHasMore;
			}
		}

		return hasMore;
	}

	/**
	 * Returns the total the account cache holds for the favourite songs group, or 0 while that
	 * cache does not exist. The value is the one the last getFavSongsListFromUrl call stored.
	 */
	public int getFavSongsListCount() {
		final String BASE_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.favorite.getFavoriteSong&format=xml";
		int num = 0;
		if (mTingDataCache != null) {
			num = mTingDataCache.getTotalCountByKeyUrl(BASE_URL);
		} else {
			num = 0;
		}
		return num;
	}

	/**
	 * Adds an album or playlist to the account favourites. It returns false without a request when
	 * album_id is negative or any text argument is empty.
	 */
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

			// On success the cached favourite albums group is released so the next read refetches,
			// and the homepage and album list flags are raised; the song list flag stays as it is.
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

	/**
	 * Mirror of myTingAddFavAlbum for removal, with the same guard, cache release and flags.
	 */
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

	/**
	 * Adds a song to the account favourites; a negative id or an empty credential returns false
	 * without a request.
	 */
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

			// On success the favourite songs group is released and all three change flags are
			// raised.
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

	/**
	 * Removes a song from favourites; besides the favourite songs group it releases the cache
	 * entry under url, so a list that showed the song is fetched again.
	 */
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

	/**
	 * Drops the detail maps, mDataCache and mRadioDataCache for every instance, since all are
	 * static. mTingDataCache is left as it is, so account data such as favourites and playlists
	 * survives; the other caches are rebuilt on next use.
	 */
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


	/**
	 * Returns the first lyric link found for the track and artist. It returns an empty string when
	 * either is empty or nothing is found, and null when encryption fails.
	 */
	public String getLyricLink(String track, String artist) {
		String result = "";
		if (!StringUtils.isEmpty(track) && !StringUtils.isEmpty(artist)) {
			StringBuilder baseUrl = new StringBuilder();
			baseUrl.append("http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.search.lrcys&format=xml");

			// Only one result is requested because only the first link is used.
			baseUrl.append("&page_no=1&page_size=1");
			long currentTime = System.currentTimeMillis();
			// The plain query joins the URL-encoded track and artist with '$$$' and the
			// millisecond timestamp.
			String originString = "query="
					+ URLEncoder.encode(track)
					+ new String("$$$")
					+ URLEncoder.encode(artist)					
					+ "&ts=" + currentTime;
			baseUrl.append("&").append(originString);

			// The signed copy uses the same pair unencoded and the same timestamp, so both
			// describe one request.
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
	
	/**
	 * Fetches the first five entries of the artist list on every call, without caching, and
	 * returns null on failure.
	 */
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
		// The list stays null for an empty query or a failed request; a successful search with
		// nothing in it returns an empty list.
		ArrayList<BaiduMp3MusicFile> bmmfList = null;
		if(StringUtils.isEmpty(query)){
			return bmmfList;
		}
		mLogger.d("+++searchKeywordForList,query:" + query + ",page:" + pageNo + ",pageNo:" + pageSize);
		boolean needSpecialUrl = false;
		int requestPage;
		// Page mapping: pageNo -1 asks for page 1 with size 1, pageNo 0 asks for page 1 at the
		// given size, and pageNo 2 asks for page 3. Both non-positive cases also take the artist
		// or album info.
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
			// A page size of 0 or less is raised to 1.
			if(pageSize <= 0){
				pageSize = 1;
			}
		}
		//construct the url
		String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.search.common&format=xml";
		StringBuilder url = new StringBuilder();
		url.append(keyUrl);
		String encodedQuery = URLEncoder.encode(query);
		url.append("&query=").append(encodedQuery);
		url.append("&page_no=").append(requestPage);
		url.append("&page_size=").append(pageSize);
		
		// The second argument is true only for follow-up pages, i.e. pageNo above 0.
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
			if(needSpecialUrl){
				//save the page total
				if(StringUtils.isEmpty(rs.mPagesTotal)){
					mSearchTotal = 0;
				}else{
					// A non-numeric page total makes Integer.parseInt throw out of the method.
					mSearchTotal = Integer.parseInt(rs.mPagesTotal);
				}
				sra = rs.mArtistInfo;
				sria = rs.mAlbumInfo;
				BaiduMp3MusicFile specialBmmf = null;
				// Artist info wins: album info is only used when the response carries no artist
				// info. An entry without its id adds nothing.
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
					// Song ids and album ids fall back to -1 when empty; titles, artists and album
					// names are stripped of <em> highlight tags.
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
					// Every search result song takes a fresh value from the shared online counter,
					// so the same song gets a new id on each search.
					BaiduMp3MusicFile.mOnlineIdInMusicInfo++;
					bmmf.mIdInMusicInfo = BaiduMp3MusicFile.mOnlineIdInMusicInfo;
					bmmf.mOnlineUrl = "";
					bmmfList.add(bmmf);
				}
			}
			
			
			// The second log flag is true whenever the first-page response carried artist or album
			// info, even if that info produced no entry; follow-up pages always log it as false.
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

	/**
	 * Removes highlight tags: '<em>' and any five-character tag of the form '<' + one character +
	 * 'em>', such as '</em>'. '<em>Love</em> song' becomes 'Love song', and null or empty input
	 * becomes an empty string.
	 */
	private String filterEmTag(String filterString){
		if(StringUtils.isEmpty(filterString)){
			return "";
		}else{
			return filterString.replaceAll("(<.em>)|(<em>)", "");
		}
	}
	
	public int getSearchTotal(){
		return mSearchTotal;
	}
	
	/**
	 * Returns null for a negative uid; otherwise it serves from the singer map and fetches only on
	 * a miss. A uid of 0 is fetched on every call, because cacheSingerDetails refuses to store it.
	 */
	public SingerDetails getSingerDetails(long tingUid){
		SingerDetails sd = null;
		if(tingUid < 0){
			return sd;
		}
		//construct the url
		String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.artist.getinfo&format=xml";
		StringBuilder url = new StringBuilder();
		url.append(keyUrl);
		url.append("&tinguid=").append(Long.toString(tingUid));
		keyUrl = url.toString();
		sd = getCacheSingerDetails(tingUid);
		if(sd == null){
			sd = mOnlineDataManager.getSingerDetails(keyUrl);
			if(sd != null){
				cacheSingerDetails(tingUid, sd);
			}
		}
		
		return sd;
	}

	/**
	 * Creates the map on first lookup, which cacheSingerDetails relies on: it stores nothing while
	 * the map is null.
	 */
	public SingerDetails getCacheSingerDetails(long tingUid) {
		if(mCachedSingerDetails == null){
			mCachedSingerDetails = new HashMap<Long, SingerDetails>();
		}
		SingerDetails sd = mCachedSingerDetails.get(tingUid);
		return sd;
	}
	
	/**
	 * Storing into a full map first empties it completely: with 200 entries present, adding one
	 * more leaves a map holding only the new entry.
	 */
	private void cacheSingerDetails(long tingUid, SingerDetails sd){
		if(mCachedSingerDetails == null || tingUid <= 0 || sd == null){
			return;
		}
		//put in the cached map
		//if it reaches the limit, clear.
		final int MAX_COUNT = 200;
		if(mCachedSingerDetails.size() >= MAX_COUNT){
			mCachedSingerDetails.clear();
		}
		mCachedSingerDetails.put(tingUid, sd);
	}
	
	/**
	 * Fetches the song's details on every call, signed like the photo request:
	 * 'songid=<id>&ts=<ms>' goes into the query plain and encrypted as e. Returns null for a
	 * negative id, a failed encryption or a failed request, and leaves mCachedSongDetails
	 * unchanged.
	 */
	public SongDetail getSongDetail(long songId){
		SongDetail sd = null;
		if(songId < 0){
			return sd;
		}
		String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.song.getInfos&format=xml";
		StringBuilder url = new StringBuilder();
		String f = "songid=" + Long.toString(songId) + "&ts=" + System.currentTimeMillis();
		url.append(keyUrl);
		url.append("&").append(f);
		keyUrl = url.toString();
		
		String eString = encrypt(f);
		if(StringUtils.isEmpty(eString)){
			return sd;
		}
		
		url.append("&e=").append(eString);
		keyUrl = url.toString();
		sd = mOnlineDataManager.getSongDetail(keyUrl);
		return sd;
	}
	
	/**
	 * Only reads the song map, creating it if needed, and logs whether the song was found.
	 */
	public SongDetail getSongDetailFromCache(long songId){
		if(mCachedSongDetails == null){
			mCachedSongDetails = new HashMap<Long, SongDetail>();
		}
		SongDetail sd = mCachedSongDetails.get(songId);
		mLogger.d("+++getSongDetailFromCache,is null?" + (sd == null));
		return sd;
	}
	
	/**
	 * Rejects ids of 0 or less and null details, creates the map itself, and empties it completely
	 * once it holds 100 entries.
	 */
	private void cacheSongDetail(long songId, SongDetail sd){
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
	
	/**
	 * Null, empty or whitespace-only URLs return null without calling the manager.
	 */
	public SongUrlType getSongUrlInfo(String url){
		if(url == null || url.trim().length() == 0){
			return null;
		}
		
		SongUrlType suf = null;
		suf = mOnlineDataManager.getSongUrlInfo(url);
		
		return suf;
	}
	
	/**
	 * The page number only decides whether '&limit=<pageSize>' is added: pages 0 and 3 with size
	 * 20 both produce '...&limit=20', so they share one cache entry and one request. A negative
	 * page uses the bare URL.
	 */
	public ArrayList<BaiduMp3MusicFile> getNewSongList(int pageNo, int pageSize){
		String baseUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.plaza.getNewSongs&format=xml";
		String keyUrl = baseUrl;
		if(pageNo >= 0){
			//has special page number
			keyUrl = keyUrl + "&limit=" + pageSize;
		}
		ArrayList<BaiduMp3MusicFile> bmmfList = null;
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
			// The stored total is the number of songs received, and a response without songs is
			// stored too, as a null list with total 0.
			mDataCache.cacheItemsByKeyUrl(baseUrl, keyUrl, totalCount, bmmfList, false);
		}
		return bmmfList;
	}
	
	/**
	 * Reads the total stored by getNewSongList, or 0 before any cache exists.
	 */
	public int getNewSongListCount(){
		int count = 0;
		if(mDataCache != null){
			String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.plaza.getNewSongs&format=xml";
			count = mDataCache.getTotalCountByKeyUrl(keyUrl);
		}
		return count;
	}
	
	/**
	 * Fetches recommended albums without consulting or filling any cache; returns null on failure
	 * or when no albums come back.
	 */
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
					// The publish time goes under 'publishtime', not the PUBLISH_TIME key
					// 'publish_time', so readers must use this literal.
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
	
	/**
	 * Fetches the focus pictures as json with the given limit, uncached.
	 */
	public FocusListData getFocusImages(int pageSize){
		String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.plaza.getFocusPic&format=json" + "&limit=" + pageSize;
		mLogger.i("+++getFocusImages from http,url: " + keyUrl);
		return mOnlineDataManager.getFocusList(keyUrl);
	}

    //根据相关查询url，获取当前相关页的项的数据
    public ArrayList<BaiduMp3MusicFile> getNewAlbumList(int pageIndex, int pageSize) {
        ArrayList<BaiduMp3MusicFile> items = null;
        String relateKeyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.plaza.getRecommendAlbum&format=xml";
        String actualKeyUrl = relateKeyUrl;
        if (pageIndex >= 0) {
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
                    totalCount = newAlbumListData.mItems.size();
                    items = new ArrayList<BaiduMp3MusicFile>();
                    BaiduMp3MusicFile musicFile;
                    for (NewAlbumItemData singerListItemData : newAlbumListData.mItems) {
                        musicFile = new BaiduMp3MusicFile();
                        if (StringUtils.isEmpty(singerListItemData.mAlbumId)) {
                            musicFile.mId_1 = -1;
                        } else {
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
                        String sid = METHOD_ALBUM_GETINFO + musicFile.mId_1;
                        musicFile.mOnlineUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.album.getAlbumInfo&format=xml" + sid;

                        items.add(musicFile);
                    }
                }
                // The stored total is the item count of this page, not a server-wide total.
                mDataCache.cacheItemsByKeyUrl(relateKeyUrl, actualKeyUrl, totalCount, items, false);
            }
        }
        return items;
    }

    /**
     * Returns the total stored for the recommended album group, or 0 before the cache exists.
     */
    public int getNewAlbumListCount(String url) {
        if (mDataCache == null) {
            return 0;
        }
        String relateKeyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.plaza.getRecommendAlbum&format=xml";
        return mDataCache.getTotalCountByKeyUrl(relateKeyUrl);
    }

    /**
     * Returns the extras the cache holds for the recommended album group key, or null before the
     * cache exists.
     */
    public HashMap<String, String> getAlbumListExtra() {
        if (mDataCache == null) {
            return null;
        }
        String relateKeyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.plaza.getRecommendAlbum&format=xml";
        return mDataCache.getExtras(relateKeyUrl);
    }

    /**
     * Fetches the homepage sections as json on every call; nothing is cached.
     */
    public ArrayList<BaiduMp3MusicFile> getOnlineMusicHomepageFromSever() {
        ArrayList<BaiduMp3MusicFile> items = null;
        String keyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.plaza.getPartDesc&format=json";
        items = mOnlineDataManager.getOnlineMusicHomepageFromSever(keyUrl);
        return items;
    }

    //获取首页歌曲列表
    public ArrayList<BaiduMp3MusicFile> getOnlineMusicHomepage() {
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

    /**
     * Returns the first item whose track name equals title exactly. Returns null when title is
     * empty, the source list is null or empty, or nothing matches.
     */
    private BaiduMp3MusicFile findItemFromToplist(String title, ArrayList<BaiduMp3MusicFile> source) {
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
        items = mDataCache.getItemsByKeyUrl(keyUrl, keyUrl);
        if (items != null) {
            mLogger.i("+++getTopList from cache,url: " + keyUrl);

        } else {
            mLogger.i("+++getTopList from http,url: " + keyUrl);
            TopListData topListData = mOnlineDataManager.getTopList(keyUrl, refresh);
            if (topListData != null) {
                int totalCount = 0;
                if (topListData.mItems != null && topListData.mItems.size() > 0) {
                    totalCount = topListData.mItems.size();
                    items = new ArrayList<BaiduMp3MusicFile>();
                    BaiduMp3MusicFile song;
                    Long id;
                    String url;
                    for (TopListItemData item : topListData.mItems) {
                        song = new BaiduMp3MusicFile();
                        // Billboard ids must be numeric, or Long.parseLong throws.
                        id = Long.parseLong(item.mBillId);
                        song.mId_1 = id;
                        song.mTrackName = item.mName;
                        song.mArtistName = item.mInCata;

                        String sid = "&type=" + song.mId_1;
                        url = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.billboard.billList&format=xml" + sid;
                        song.mOnlineUrl = url;

                        // A chart whose name equals that one fixed title is left out of the list;
                        // the stored total still counts it, so 10 charts with it among them give 9
                        // items and a total of 10.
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

    public static String getNewSongTopListURL() {
        return "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.billboard.billList&format=xml&type=1";
    }

    public static String getHotSongTopListURL() {
        return "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.billboard.billList&format=xml&type=2";
    }

    /**
     * Returns the chart count stored by getTopList, or 0 before the cache exists.
     */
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
                        // A non-numeric mNum makes Integer.parseInt throw.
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
                // With refresh the fetched page is returned but not stored, so an older cached
                // page under the same key stays in place and is served by later calls without
                // refresh.
                if (!refresh && mDataCache != null) {
                    mDataCache.cacheItemsByKeyUrl(relateKeyUrl, actualKeyUrl, totalCount, items, false);
                }
            }
        }
        return items;
    }

    /**
     * Reads the total for the given chart group key, 0 before the cache exists.
     */
    public int getTopItemsCount(String relateKeyUrl) {
        if (mDataCache == null) {
            return 0;
        }
        return mDataCache.getTotalCountByKeyUrl(relateKeyUrl);
    }

    /**
     * Pages the official playlist list by offset: page 1 of size 12 asks '&pn=12&rn=12'. The total
     * comes from the server's mTotalCount, or 0 when that is absent.
     */
    public ArrayList<BaiduMp3MusicFile> getOfficialalbumList(int pageIndex, int pageSize) {
        ArrayList<BaiduMp3MusicFile> items = null;
        String relateKeyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.diy.getOfficialDiyList&format=xml&ver=2&type=1";
        String actualKeyUrl = relateKeyUrl;
        if (pageIndex >= 0) {
            int singerId = pageIndex * pageSize;
            int size = pageSize;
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
                        musicFile.mDataType = 1;

                        // Each entry links to its song list by its code; getOfficialalbumItem
                        // loads that link.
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

    /**
     * Returns the official playlist total, 0 before the cache exists.
     */
    public int getOfficialalbumListCount() {
        if (mDataCache == null) {
            return 0;
        }
        String relateKeyUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.diy.getOfficialDiyList&format=xml&ver=2&type=1";
        return mDataCache.getTotalCountByKeyUrl(relateKeyUrl);
    }

    /**
     * Loads one official playlist's songs, using url as both group and entry key. It stores an
     * empty list when the playlist has no songs, and returns null only when the request fails.
     */
    public ArrayList<BaiduMp3MusicFile> getOfficialalbumItem(String url,int offset, int limit) {
            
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
            
            OfficialDiyListItemData di = mOnlineDataManager.getOfficialalbumItem(keyUrl);
            
            if(di != null) {
                    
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
                        
                    // songs_total and album_songs_total both hold the number of songs received, as
                    // text.
                    extras.put("songs_total", Integer.toString(addItems.size()));
                } else {
                    extras.put("songs_total", "0");
                }
                    
                mDataCache.cacheItemsByKeyUrl(url,keyUrl,itemTotal,addItems,false);
                    
                extras.put("album_title", di.mAlbumName);
                extras.put("album_publishtime", di.mCreateTime);
                int songs_total = (di.mSongItems != null) ? di.mSongItems.size() : 0;
                extras.put("album_songs_total", String.valueOf(songs_total));
                // The description is stored under album_author, and the header name under
                // header_title, which only this method writes.
                extras.put("album_author", di.mDesc);
                extras.put("album_image", di.mAlbumPic);
                extras.put("header_title", di.mHeaderName);
                   
                // The extras are stored under the same url as the items, so
                // getOfficialalbumItemExtra(url) finds them.
                mDataCache.cacheExtras(url, extras);
                return addItems;

            }
        }

        return null;
    }

    /**
     * Same flow as getOfficialalbumItem for a user playlist. It stores the creator as album_author
     * and the first cover URL, or null without covers, as album_image.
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
                    
                mDataCache.cacheItemsByKeyUrl(url,keyUrl,itemTotal,addItems,false);
                    
                extras.put("album_title", di.mTitle);
                extras.put("album_publishtime", di.mCreateTime);
                int songs_total = (di.mSongItems != null) ? di.mSongItems.size() : 0;
                extras.put("album_songs_total", String.valueOf(songs_total));
                extras.put("album_author", di.mAuthorName);
                extras.put("album_image", (di.mCoverItems != null && di.mCoverItems.size() > 0) ? di.mCoverItems.get(0).mUrl : null);
                    
                mDataCache.cacheExtras(url, extras);
                return addItems;

            }
        }

        return null;
    }
    
    /**
     * Reads the stored total for an official or diy playlist url, 0 before the cache exists.
     */
    public int getOfficialalbumItemCount(String url) {
        
        if(mDataCache == null) {
            return 0;
        }
            
        return mDataCache.getTotalCountByKeyUrl(url);
    }
    
    /**
     * Returns the extras stored under url in mDataCache, or null before that cache exists.
     */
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
        
        if(page >= 0) {
            keyUrl += ("&offset=" + (page*pageNo) + "&limit=" + pageNo);
        }
        
        if(mDataCache == null) {
            mDataCache = new OnlineDataCache(1000);
        }
            
        ArrayList<BaiduMp3MusicFile> items = mDataCache.getItemsByKeyUrl(urlTmp,keyUrl);
            
        if(items != null) {
            mLogger.i("+++getAlbumList from cache,url: " + keyUrl);
            return items;
        } else {
            mLogger.i("+++getAlbumList from http,url: " + keyUrl);
            
            AlbumListData di = mOnlineDataManager.getAlbumList(keyUrl);
            
            if(di != null) {
                    
                int itemTotal = (di.mNum != null) ? Integer.parseInt(di.mNum) : 0;
                if(di.mItems != null && di.mItems.size() > 0) {
                    
                    items = new ArrayList<BaiduMp3MusicFile>();
                        
                    for(AlbumListItemData asid : di.mItems) {
                            
                        BaiduMp3MusicFile mp3File = new BaiduMp3MusicFile();
                            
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
                        mp3File.mOnlineUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.album.getAlbumInfo&format=xml" + "&album_id=" + mp3File.mId_1;
                        mp3File.mSingerImage = asid.mPicSmall;
                        mp3File.mAlbumImage = asid.mPicSmall;
                        mp3File.mAlbumTime = asid.mPublishTime;
                            
                        items.add(mp3File);
                    }
                    
                }
                    
                // A response without albums stores a null list with the server total and returns
                // null.
                mDataCache.cacheItemsByKeyUrl(urlTmp,keyUrl,itemTotal,items,false);
                        
                return items;

            }
        }
        
        return null;
    }
    
    /**
     * Returns the album list total, 0 before the cache exists.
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
        
        ArrayList<BaiduMp3MusicFile> items = mDataCache.getItemsByKeyUrl(keyUrl,keyUrl);
        if(items != null) {
            mLogger.i("+++getVoteHomeList from cache,url: " + keyUrl);
        } else {
            mLogger.i("+++getVoteHomeList from http,url: " + keyUrl);
            
            VoteListData li = mOnlineDataManager.getVoteList(keyUrl);
            
            if(li != null) {
                    
                HashMap<String,String> extras = new HashMap<String,String>();

                items = new ArrayList<BaiduMp3MusicFile>();
                    
                if(li.mItems != null) for(VoteItemData d : li.mItems) {
                    BaiduMp3MusicFile bf = new BaiduMp3MusicFile();
                    bf.mId_1 = d.mId;
                    bf.mTrackName = d.mTitle;
                    // A missing or non-numeric status stores mDataType 2, so a status of 'x' and
                    // an absent one both read as 2.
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
                    
                // The list, even when empty, is stored with its item count, and the response's
                // error code, header picture and description go into the extras under the same
                // key.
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
    
    /**
     * Fetches one vote issue uncached; sid and status are appended without encoding. Artists come
     * first with mDataType 0, followed by songs with mDataType 1, so callers split the list by
     * mDataType.
     */
    public ArrayList<BaiduMp3MusicFile> getVoteListDetail(String sid, String status) {
        String url = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=ting.baidu.active.issue";
        url += ("&"+"sid"+"="+sid+"&"+"status"+"="+status);
        
        ArrayList<BaiduMp3MusicFile> items = null;

        VoteDetailListData dd = mOnlineDataManager.getVoteDetailList(url);
            
        if(dd != null) {

            HashMap<String,String> extras = new HashMap<String,String>();
            items = new ArrayList<BaiduMp3MusicFile>();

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
                // Songs use their own song id as mIdInMusicInfo.
                bf.mIdInMusicInfo = bf.mId_1;
                items.add(bf);
            }
        }
        
        return items;
    }
    
    /**
     * Sends a vote request to the given url. The items hold only the uid, vote count and rate of
     * each artist, and the response's error code is published in MusicUtils.mVoteErrorCode, or '0'
     * when no response came back.
     */
    public ArrayList<BaiduMp3MusicFile> voteForSingger(String url) {
        ArrayList<BaiduMp3MusicFile> items = null;

        if(mDataCache == null) {
            mDataCache = new OnlineDataCache(1000);
        }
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
            MusicUtils.mVoteErrorCode = dd.mErrorCode;
        } else {
            MusicUtils.mVoteErrorCode = "0";
        }
			
        return items;
    }

    /**
     * datatype 5 reads and writes the account cache mTingDataCache, and every other value uses
     * mDataCache; the extras go to the same cache as the items.
     */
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
                
                // The stored total is the album's own song count from mSongsTotal; a non-numeric
                // value makes Integer.parseInt throw.
                int itemTotal = (li.mSongsTotal != null) ? Integer.parseInt(li.mSongsTotal) : 0;
                    
                if(li.mItems != null && li.mItems.size() > 0) {
                        
                    items = new ArrayList<BaiduMp3MusicFile>();
                        
                    for(AlbumListItemSongData asid : li.mItems) {
                            
                        BaiduMp3MusicFile mp3File = new BaiduMp3MusicFile();
                            
                        // An empty song id becomes -1, like the other id fields.
                        mp3File.mId_1 = StringUtils.isEmpty(asid.mSongId) ? (long)-1 : Long.parseLong(asid.mSongId);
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
                        // Every song gets the album's small picture as both its singer and album
                        // image.
                        mp3File.mSingerImage = li.mPicSmall;
                        mp3File.mAlbumImage = li.mPicSmall;
                        mp3File.mOnlineUrl = "";
                        mp3File.mSongCopyType = asid.mSongCopyType;
                        
                        BaiduMp3MusicFile.mOnlineIdInMusicInfo++;
                        mp3File.mIdInMusicInfo = BaiduMp3MusicFile.mOnlineIdInMusicInfo;
                            
                        items.add(mp3File);
                    }
                }
                    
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
	
	/**
	 * Reads only mDataCache, so albums loaded with datatype 5 report 0 here.
	 */
	public int getAlbumItemsCount(String url) {
		return mDataCache==null?0:mDataCache.getTotalCountByKeyUrl(url);
	}
	
	/**
	 * Checks mDataCache first and then mTingDataCache, so extras stored under either cache by
	 * getAlbumItems are found.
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
						// The artist's ting uid becomes mId_1; artists whose uid is not numeric
						// are logged and skipped.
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

					// Each artist links to its album list, which getHotArtistAlbumList loads with
					// this link as keyUrl.
					bmmf.mOnlineUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.artist.getAlbumList&format=xml&order=1&tinguid="+bmmf.mId_1;
					
					list.add(bmmf);
				}		   			  		
		   	}
			// The caller's whole list is stored under this page's key, with the server's mNum as
			// total.
			mDataCache.cacheItemsByKeyUrl(keyUrl1, url, totalCount, list, false);
			hasMore = hald.mHasMore;
		}
		else {
			hasMore = false;
		}
		
		return hasMore;
	}
	/**
	 * Returns the hot artist total stored by getHotArtistList, 0 before the cache exists.
	 */
	public int getHotArtistListCount() {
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
						
						// Albums without id are logged and skipped; an empty artist uid maps to
						// -1.
						if (StringUtils.isEmpty(haid.mAlbumId)) {
							mLogger.i("+++getHotArtistAlbumList get null albumId form url: "+url);
							continue;
						}
						else {
							albumId = Long.parseLong(haid.mAlbumId);
						}
						bmmf.mId_1 = albumId;
						if (StringUtils.isEmpty(haid.mArtistTingUid)) {
							bmmf.mId_2 = -1;
						}
						else {
							bmmf.mId_2 = Long.parseLong(haid.mArtistTingUid);
						}
						
						bmmf.mTrackName = haid.mTitle;
						
						bmmf.mArtistName = haid.mAuthor;

						final String prefix = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.album.getAlbumInfo&format=xml";

						final String albumId2 = "&album_id="+bmmf.mId_1;
						
						// Each album links to its detail request for getAlbumItems.
						bmmf.mOnlineUrl = prefix+albumId2;
						
						bmmf.mSingerImage = haid.mPicSmall;
						bmmf.mAlbumImage = haid.mPicSmall;
						
						list.add(bmmf);					
				   }
			   }
			   mDataCache.cacheItemsByKeyUrl(keyUrl, url, totalCount, list, false);
			   return list;
			}
			return null;
	}
	
	/**
	 * Reads the total stored under an artist's album list key, 0 before the cache exists.
	 */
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
		if (StringUtils.isEmpty(tinguid)) {
			return null;
		}
		//keyurl：
		final String kuPref = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.artist.getSongList&format=xml&order=2&tinguid=";
		// The group key embeds the uid, so getHotArtistSongListCount must rebuild the same text
		// from the same tinguid.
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
					// The stored total is the artist's song count from mSongNums, 0 when absent; a
					// non-numeric value throws.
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

						// Songs without id are skipped; each kept song takes a fresh value from
						// the shared online counter.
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
	
	/**
	 * Rebuilds the song list key from tinguid and returns its stored total; 0 for an empty uid or
	 * before the cache exists.
	 */
	public int getHotArtistSongListCount(String tinguid) {
		int num = 0;
		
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
			// Image and lyric paths are cleared and mMusicType set to 1 on every call, even when
			// the local file check below returns early.
			bmmf.mImagePath = "";
			bmmf.mLyricPath = "";
			bmmf.mMusicType = 1;
			
			String nowPlayListSourceChildPath = bmmf.mPath;
			//检查文件是否存在		
			if (!isEmpty(nowPlayListSourceChildPath)) {
				File fx;
				fx = new File(nowPlayListSourceChildPath);
	
				// A local file that still exists is used as is and no online data is filled in; a
				// path whose file has gone is cleared.
				if (fx.exists() && fx.isFile()) {
					mLogger.d("++getOnlineBaiduMp3MusicFileById,path:"+nowPlayListSourceChildPath);							
					
					return bmmf;
				}
				else {
					bmmf.mPath = "";
				}
			}				
			
			// Only the cached song details are consulted here, with no request; when none are
			// cached the item is returned with just the resets above.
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
					
					bmmf.mFileExt = sud.mFileExt;
				}
				
				// With a known file extension the local path is rebuilt from artist, album and
				// title, so a downloaded copy is found by name.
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
		BaiduMp3MusicFile bmmf = null;
		mLogger.i("+++getBaiduMp3MusicFileByFavoriteId = " + id);
		final int minIdForOnline=50000;
		if (id >= minIdForOnline) {
			
			NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
			bmmf = nowPlaylistSingleton.getBaiduMp3MusicFileById(id);
			
			if (bmmf != null) {
				bmmf.mMusicType = 2;
				
				getNewBaiduMp3MusicFile(bmmf);
			}
		}
		else {
			mLogger.i("getOnlineBaiduMp3MusicFileById id error!! ");
		}
		
		return bmmf;
	}

    /**
     * Fills an item in place from the cached song details: it resets the image and lyric paths,
     * sets mMusicType to 1, and stops early when mPath names an existing file. Null input is
     * ignored.
     */
    public void getNewBaiduMp3MusicFile(BaiduMp3MusicFile baiduItem) {
        if(baiduItem== null)
            return;
        String trackName = baiduItem.mTrackName;
        String artstName = baiduItem.mArtistName;
        String albumName = baiduItem.mAlbumName;
        baiduItem.mImagePath = "";
        baiduItem.mLyricPath = "";
        baiduItem.mMusicType = 1;
        String fileExt = "";
        String filepath = baiduItem.mPath;
        if (!isEmpty(filepath)) {
    		File musicFile = new File(filepath);
    		if(musicFile.exists() && musicFile.isFile())
    		{
    			mLogger.d("++getOnlineBaiduMp3MusicFileById,path:" + filepath);
    			return;
    		}
        }
      //获得URL
        SongDetail songDetail = getSongDetailFromCache(baiduItem.mId_1);
		if (songDetail != null) {
			baiduItem.mAlbumImage = songDetail.mPicSmall;
			baiduItem.mLyricLink = songDetail.mLrcLink;
			
			//优先取128的URL
			ArrayList<SongUrlDetail> songUrlDetailArrayList = songDetail.getItems();
			SongUrlDetail songUrlDetail = null;
			if (songUrlDetailArrayList != null && songUrlDetailArrayList.size() != 0)
			{
				for (SongUrlDetail tempItem : songUrlDetailArrayList)
				{
					if (!StringUtils.isEmpty(tempItem.mFileBitrate)
							&& tempItem.mFileBitrate.equals("128"))
					{
						songUrlDetail = tempItem;
						break;
					}
				}
				
				if (songUrlDetail == null)
				{
					//试听链接
					for (SongUrlDetail tempItem : songUrlDetailArrayList)
					{
						if (!StringUtils.isEmpty(tempItem.mIsUditionUrl)
								&& tempItem.mIsUditionUrl.equals("1"))
						{
							songUrlDetail = tempItem;
							break;
						}
					}
				}

				if (songUrlDetail == null)
				{
					songUrlDetail = songUrlDetailArrayList.get(0);
				}
			}
			if (songUrlDetail != null)
			{
				baiduItem.mRealUrl = songUrlDetail.mFileLink;
				fileExt = songUrlDetail.mFileExt;
				baiduItem.mFileExt = fileExt;
			}
						
			if (!isEmpty(fileExt)) //有扩展名的话，就基于扩展名查找本地歌曲路径
			{
		         String findSong = LocalController.buildFindPath(artstName, albumName, trackName, fileExt);
		         filepath = LocalController.getLocalSongPath(findSong);
		         baiduItem.mPath = filepath;
			}
		}
    }

    /**
     * Radio ids must lie from 20000 up to, but not including, 60000: 25000 passes, while 19999 and
     * 60000 return null. The item is looked up by mIdInMusicInfo in the given list rather than in
     * the now-playing list.
     */
    public BaiduMp3MusicFile getRadioBaiduMp3MusicFileById(ArrayList<BaiduMp3MusicFile> lstplayList, long id) {
    	mLogger.i("getRadioBaiduMp3MusicFileById = " + id);
        BaiduMp3MusicFile baiduItem = null;
        if (lstplayList == null || lstplayList.size() == 0) {
          return null;
        }

        if (id>=60
            *1000 || id < 20*1000) {
          mLogger.i("getRadioBaiduMp3MusicFileById, id error!! ");
          return null;
        }

        for (BaiduMp3MusicFile bmmf : lstplayList) {
            if (bmmf.mIdInMusicInfo == id) {
                baiduItem = bmmf;
                break;
            }
        }
        if(baiduItem== null)
            return null;
        String trackName = baiduItem.mTrackName;
        String artstName = baiduItem.mArtistName;
        String albumName = baiduItem.mAlbumName;
        baiduItem.mLyricPath = "";
        // Radio items get mMusicType 3, and unlike the other lookups mImagePath is left as it was.
        baiduItem.mMusicType = 3;
        String fileExt = "";
        String filepath = baiduItem.mPath;
        if (!isEmpty(filepath)) {
    		File musicFile = new File(filepath);
    		if(musicFile.exists() && musicFile.isFile())
    		{
    			mLogger.d("++getOnlineBaiduMp3MusicFileById,path:" + filepath);
    			return baiduItem;
    		}
        }
      //获得URL
        SongDetail songDetail = getSongDetailFromCache(baiduItem.mId_1);
		if (songDetail != null) {
		    // An empty picture in the details keeps the item's existing album image.
		    if(!StringUtils.isEmpty(songDetail.mPicSmall))
		        baiduItem.mAlbumImage = songDetail.mPicSmall;
			baiduItem.mLyricLink = songDetail.mLrcLink;
			// Missing names are filled from the details first, so the local path search below uses
			// them.
			if(StringUtils.isEmpty(trackName)){
			    trackName = songDetail.mTitle;
			    baiduItem.mTrackName = trackName;
			}
			if(StringUtils.isEmpty(artstName)){
			    artstName = songDetail.mAuthor;
			    baiduItem.mArtistName = artstName;
			}
			if(StringUtils.isEmpty(albumName)){
			    albumName = songDetail.mAlbumTitle;
			    baiduItem.mAlbumName = albumName;
			}
			
			//优先取128的URL
			ArrayList<SongUrlDetail> songUrlDetailArrayList = songDetail.getItems();
			SongUrlDetail songUrlDetail = null;
			if (songUrlDetailArrayList != null && songUrlDetailArrayList.size() != 0)
			{
				for (SongUrlDetail tempItem : songUrlDetailArrayList)
				{
					if (!StringUtils.isEmpty(tempItem.mFileBitrate)
							&& tempItem.mFileBitrate.equals("128"))
					{
						songUrlDetail = tempItem;
						break;
					}
				}
				
				if (songUrlDetail == null)
				{
					//试听链接
					for (SongUrlDetail tempItem : songUrlDetailArrayList)
					{
						if (!StringUtils.isEmpty(tempItem.mIsUditionUrl)
								&& tempItem.mIsUditionUrl.equals("1"))
						{
							songUrlDetail = tempItem;
							break;
						}
					}
				}

				if (songUrlDetail == null)
				{
					songUrlDetail = songUrlDetailArrayList.get(0);
				}
			}
			if (songUrlDetail != null)
			{
				baiduItem.mRealUrl = songUrlDetail.mFileLink;
				fileExt = songUrlDetail.mFileExt;
				baiduItem.mFileExt = fileExt;
			}
						
			if (!isEmpty(fileExt)) //有扩展名的话，就基于扩展名查找本地歌曲路径
			{
		         String findSong = LocalController.buildFindPath(artstName, albumName, trackName, fileExt);
		         filepath = LocalController.getLocalSongPath(findSong);
		         baiduItem.mPath = filepath;
			}
		}
        return baiduItem;
    }

    /**
     * Fetches the song details over the network every time and returns the first link without
     * bitrate preference; returns an empty string for a negative id, a failed request or a song
     * without links.
     */
    public String getMusicRealUrl(long id)
    {
    	String strRealUrl = "";
     	if (id < 0) {
     		return strRealUrl;
     	}
		SongDetail songDetail = getSongDetail(id);
		if (songDetail == null) {
			return strRealUrl;
		}
		
		ArrayList<SongUrlDetail> songUrlDetailArrayList = songDetail.getItems();
		SongUrlDetail songUrlDetail = null;
		// 去第一个url的值即可
		if (songUrlDetailArrayList != null && songUrlDetailArrayList.size() != 0)
		{
			songUrlDetail = songUrlDetailArrayList.get(0);
		}
		if (songUrlDetail != null)
		{
			strRealUrl = songUrlDetail.mFileLink;
		}
		return strRealUrl;
    }

	/**
	 * 按id查询在线歌曲的歌词，这个id>=60K
	 */
	public String getOnlineMusicLyricById(long id, boolean isOnline,
			boolean connect) {
		mLogger.i("+++getOnlineMusicLyricById by id= " + id);
		if (id < 0) {
			return "";
		}
		if (id >= 60 * 1000) {
			NowPlaylistSingleton nowPlayList = NowPlaylistSingleton
					.getInstance();
			BaiduMp3MusicFile musicFile = nowPlayList
					.getBaiduMp3MusicFileById(id);
			if (musicFile == null) {
				return "";
			} else {
				mLogger.i("+++getOnlineMusicLyricById baiduMp3MusicFile is null ? "
						+ (musicFile == null));
				return getOnlineMusicLyricByOnlineItem(musicFile, isOnline,
						connect);
			}
		}
		return "";
	}

	/**
	 * 按id查询我的收藏列表中歌曲的歌词
	 */
	public String getMyfavMusicLyricById(long id, boolean isOnline,
			boolean connect) {
		mLogger.i("+++getMyfavMusicLyricById by id= " + id);
		if (id < 0) {
			return "";
		}
		if (id >= 50 * 1000 && id < 60 * 1000) 
		{
			NowPlaylistSingleton nowPlayList = NowPlaylistSingleton
					.getInstance();
			BaiduMp3MusicFile musicFile = nowPlayList
					.getBaiduMp3MusicFileById(id);
			if (musicFile == null) {
				return "";
			} else {
				mLogger.i("+++getMyfavMusicLyricById baiduMp3MusicFile is null ? "
						+ (musicFile == null));
				return getOnlineMusicLyricByOnlineItem(musicFile, isOnline,
						connect);
			}
		}
		
		return "";
	}	
	
	/**
	 * Search order: a local lyric file named from title and artist, then the item's stored link,
	 * then a link from the song details when the id is positive, else a lyric search by title and
	 * artist. The file is downloaded only when both isOnline and connect are true.
	 */
	public String getOnlineMusicLyricByOnlineItem(BaiduMp3MusicFile musicFile,
			boolean isOnline, boolean connect) {
		if (musicFile == null) {
			return "";
		}

		String trackName = musicFile.mTrackName;
		String artstName = musicFile.mArtistName;
		String albumName = musicFile.mAlbumName;
		// 查歌词本地
		String findLyric = LocalController.buildLyricName(trackName,
		         artstName);
		String lyricLocal = LocalController.getLyricPath(findLyric);
		// 查到歌词本地
		if (!isEmpty(lyricLocal))
	    {
			mLogger.d("++findLyric in local,findLyric:" + findLyric);
			return lyricLocal;
		}
		else
		{
			// 查不到，就转到网上查找
			String lyricUrl = musicFile.mLyricLink;
			mLogger.d("++findLyric from url,lyricUrl:" + lyricUrl);
			SongDetail songDetail = null;
			if (isEmpty(lyricUrl) && musicFile.mId_1 > 0)
			{
				// The fetched link is written back into the item, so later calls skip this
				// request.
				songDetail = getSongDetail(musicFile.mId_1);
				if (songDetail != null) {
					musicFile.mLyricLink = songDetail.mLrcLink;
					lyricUrl = musicFile.mLyricLink;			    
				}else{
				    //先用id取再用歌名取
				    lyricUrl = getLyricLink(trackName, artstName);
				}
			}
			// Returns an empty string when no link was found by any route.
			if (isEmpty(lyricUrl))
			    return "";
			
			//联网时才下载
			if(!isOnline || !connect)
			    return lyricLocal;
			
			// 开始下载
			String lyricTingPath = EnvironmentUtilities.getTingLyricPath();

			// The download is saved under the local lyric name, so the next call finds it in the
			// first, local step.
			lyricTingPath = downloadLyricile(musicFile, lyricTingPath,
					findLyric, lyricUrl);
			if (!isEmpty(lyricTingPath))
			{
				return lyricTingPath;
			}
		}

		return "";
	}	
	
    /**
     * Downloads a lyric file named saveFileName plus the URL's extension into savePath, or the
     * lyric folder when savePath is empty, and returns its absolute path. It returns null for an
     * empty file name, an empty string for an empty URL or a rejected response, and null after an
     * exception.
     */
    public String downloadLyricile(BaiduMp3MusicFile bmmf, String savePath, String saveFileName, String Url) {
	String result = null;
	if (StringUtils.isEmpty(saveFileName)) {
	    return result;
	}
	String urlItem = Url;
	if (StringUtils.isEmpty(Url)) {
	    urlItem = "";
	} else {
	    urlItem = Url;
	}
	if (StringUtils.isEmpty(urlItem))
	    return "";
	if (StringUtils.isEmpty(savePath)) {
	    savePath = EnvironmentUtilities.getTingLyricPath();
	}
	String extension = FilenameUtils.getExtension(urlItem);
	String targetFile = saveFileName + "." + extension;
	File file = new File(savePath + EnvironmentUtilities.SYSTEM_SEPARATOR + targetFile);
	// An existing file is returned without a request or any log entry.
	if (file.exists()) {
	    result = file.getAbsolutePath();
	} else {
	    // ＋＋做预统计
	    LogController logController = LogController.createInstance(mContext);
	    // Each download is logged as one lyric action containing one connect step; both are closed
	    // and the log is sent before the method returns.
	    long lyricId = logController.beginLyricAction(bmmf);
	    logController.beginLyricConnect(lyricId);
	    boolean bsucc = false;
	    DefaultHttpClient http = AbstractHttpApi.createHttpClientSimple2();

	    try {
		HttpGet request = null;

		
		request = new HttpGet(urlItem.trim());
		
		HttpResponse response = http.execute(request);

		HttpEntity resEntity = response.getEntity();
		
		long len = resEntity.getContentLength();
		int nStatusCode = response.getStatusLine().getStatusCode();
		// A status other than 200 or a length of 0 or less counts as failure; HttpEntity reports a
		// negative length when the server sends none, so such responses are rejected too.
		if (nStatusCode != 200 || len <= 0)
		{
			
			logController.endLyricConnect(lyricId, false);
			logController.endLyricAction(lyricId, false);
			logController.sendLyricLog(lyricId);
			return "";
		}
		
		// ＋＋做预统计
		logController.endLyricConnect(lyricId, true);
		bsucc = true;

					
		file.createNewFile();
		InputStream is = resEntity.getContent();
		
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		int ch = -1;
		// Copies the body one byte at a time into the file.
		while ((ch = is.read()) != -1) {
		    fileOutputStream.write(ch);
		}
		fileOutputStream.close();
		is.close();
		result = file.getAbsolutePath();
	    } catch (Exception e) {
		mLogger.e("+++download lyric file error", e);
		result = null;
		
		// ＋＋做预统计
		logController.endLyricConnect(lyricId, bsucc);
	    }

	
	
	// ＋＋做预统计
	if (isEmpty(result)) {
	    logController.endLyricAction(lyricId, false);
	} else {
	    logController.endLyricAction(lyricId, true);
	}
	logController.sendLyricLog(lyricId);
	}
	
	return result;
    }

	/**
	 * 按id查询在线歌曲的图片，这个id>=60K
	 */
	public String getOnlineMusicImageById(long id, boolean isOnline,
			boolean connect) {
		mLogger.i("+++getOnlineMusicImage by id= " + id);
		if (id >= 60 * 1000) {
			NowPlaylistSingleton nowPlayList = NowPlaylistSingleton
					.getInstance();
			BaiduMp3MusicFile musicFile = nowPlayList
					.getBaiduMp3MusicFileById(id);
			if (musicFile == null) {
				return "";
			} else {
				mLogger.i("+++getOnlineMusicImageById baiduMp3MusicFile is null ? "
						+ (musicFile == null));
				return getOnlineMusicImageByOnlineItem(musicFile, isOnline,
						connect);
			}
		}
		return "";
	}

	/**
	 * 按id查询我的收藏列表中歌曲的图片
	 */
	public String getMyfavMusicImageById(long id, boolean isOnline,
			boolean connect) {
		mLogger.i("+++getMyfavMusicImageById by id= " + id);
		if (id >= 50 * 1000 && id < 60 * 1000) 
		{
			NowPlaylistSingleton nowPlayList = NowPlaylistSingleton
					.getInstance();
			BaiduMp3MusicFile musicFile = nowPlayList
					.getBaiduMp3MusicFileById(id);
			if (musicFile == null) {
				return "";
			} else {
				mLogger.i("+++getMyfavMusicImageById baiduMp3MusicFile is null ? "
						+ (musicFile == null));
				return getOnlineMusicImageByOnlineItem(musicFile, isOnline,
						connect);
			}
		}
		
		return "";
	}

	/**
	 * 按在线歌曲对象查询图片
	 */
	public String getOnlineMusicImageByOnlineItem(BaiduMp3MusicFile musicFile,
			boolean isOnline, boolean connect) 
	{
		if (musicFile == null) {
			return "";
		}

		String trackName = musicFile.mTrackName;
		String artstName = musicFile.mArtistName;
		String albumName = musicFile.mAlbumName;

		// 优先查找专辑图片
		String findAlbum = LocalController.buildAlbumImageName(trackName,
				albumName);
		String albumImageLocal = LocalController.getAlbumImagePath(findAlbum);
		if (isEmpty(albumImageLocal)) {
			String singerImageLocal = LocalController.getSingerImagePath(artstName);
			if (isEmpty(singerImageLocal)) {
				if (isEmpty(albumImageLocal) && isOnline && connect) {
					// 图片连接
					String imgUrl = musicFile.mAlbumImage;
					mLogger.d("+++getOnlineMusicImageByOnlineItem,imgUrl:" + imgUrl);
					if (!isEmpty(imgUrl)) 
					{
						// The download is saved under the local album image name, so the next call
						// finds it in the first step.
						albumImageLocal = downloadAlbumImageFile(EnvironmentUtilities.getImageMusicPath(), findAlbum, imgUrl);
						if (isEmpty(albumImageLocal)) 
						{
							return "";
						} 
						else 
						{
							return albumImageLocal;
						}
					}
				}
				return singerImageLocal;
			} else {
				return singerImageLocal;
			}
		} else {
			return albumImageLocal;
		}
	}

	/**
	 * 按图片链接下载到专辑目录
	 */
	public String downloadAlbumImageFile(String savePath, String saveFileName,
			String Url) 
	{
		String result = null;

		if (StringUtils.isEmpty(Url) || StringUtils.isEmpty(saveFileName))
			return null;
		String urlItem = Url;

		if (StringUtils.isEmpty(savePath)) 
		{
			savePath = EnvironmentUtilities.getImageMusicPath();
		}

		DefaultHttpClient http = AbstractHttpApi.createHttpClientSimple2();

		try {

			String extension = FilenameUtils.getExtension(urlItem);
			String targetFile = saveFileName + "." + extension;
			result = writeToFile(targetFile, urlItem, savePath, http);
		} catch (Exception e) {
			mLogger.e("+++download album image file error", e);
			result = null;
			return result;
		}

		return result;

	}

	/**
	 * 按图片链接下载歌手图片
	 */
	public String downloadSingerImageFile(String savePath, String saveFileName,
			String Url) 
	{
		String result = null;

		if (StringUtils.isEmpty(Url) || StringUtils.isEmpty(saveFileName))
			return null;
		String urlItem = Url;

		if (StringUtils.isEmpty(savePath)) 
		{
			savePath = EnvironmentUtilities.getImageMusicPath();
		}

		DefaultHttpClient http = AbstractHttpApi.createHttpClientSimple();

		try {

			String extension = FilenameUtils.getExtension(urlItem);
			String targetFile = saveFileName + "." + extension;
			result = writeToFile(targetFile, urlItem, savePath, http);
		} catch (Exception e) {
			mLogger.e("+++download singer image file error", e);
			result = null;
			return result;
		}

		return result;

	}

	/**
	 * An existing file is returned without any request. The empty file is created before the
	 * request and removed again when the request fails or the status is not 200.
	 */
	protected String writeToFile(String saveFileName, String urlItem,
			String savePath, DefaultHttpClient http) throws IOException,
			ClientProtocolException, FileNotFoundException 
	{
		File file = new File(savePath + EnvironmentUtilities.SYSTEM_SEPARATOR
				+ saveFileName);
		// The empty file is created first so the path exists before the body is written.
		if (!file.exists()) 
		{
			file.createNewFile();
			
			try {
				HttpGet request = new HttpGet(urlItem.trim());
				HttpResponse response = http.execute(request);
				if (response.getStatusLine().getStatusCode() != 200) {
					throw new IOException("http status " + response.getStatusLine().getStatusCode());
				}
				HttpEntity resEntity = response.getEntity();
				
				InputStream is = resEntity.getContent();

				FileOutputStream fileOutputStream = new FileOutputStream(file);
				int ch = -1;
				while ((ch = is.read()) != -1) {
					fileOutputStream.write(ch);
				}
				fileOutputStream.close();
				is.close();
			} catch (IOException e) {
				file.delete();
				throw e;
			}
		}

		return file.getAbsolutePath();
	}

    /**
     * Whitespace-only text counts as non-empty here, unlike the trimmed check in getSongUrlInfo.
     */
    private boolean isEmpty(String text) {
        return (text == null) || (text.length() == 0);
    }

    /**
     * Encrypts the given query text with AES.encrypt under the fixed key string. Any exception is
     * printed and yields an empty string, which each signing caller treats as a reason to give up
     * on the request.
     */
    private String encrypt(String aseKey) {
        String salt = "YOUR_AES_KEY";

        String Result = "";
        try {
            Result = AES.encrypt(salt, aseKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Result;
    }
    /**
     * Builds the version check URL for another host, appending the channel value read from the
     * assets file 'channel' and the phone model, both URL-encoded; the base query already repeats
     * from and version.
     */
    public static String getUpdateInfoUrl(Context context) {
    	//曲库线上地址
    	String url = "http://api.music-service.example/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.user.checkSuggestVersion&format=xml&from=qianqian&version=1.1.0";
    	
		// aqudao：渠道值；atype：手机类型
		String atype=DeviceInfo.getPhoneVersion();
		atype=URLEncoder.encode(atype);
		String aqudao=new DeviceInfo(context).getFromAssets("channel", context);
		aqudao=URLEncoder.encode(aqudao);
		url+="&aqudao="+aqudao+"&atype="+atype;
    	return url;
    }
}
