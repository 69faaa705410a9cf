/*
 * Runs one online data request on its own thread and posts the result to a Handler as a Message.
 * The request is picked by an integer data type: run() routes it by numeric range to the account
 * handler (below 20), the plaza handler (20 to 99) or the radio handler (100 and up). Each branch
 * reads its parameters from the string extras map, calls OnlineDataController, and posts one
 * message. In that message, what and arg2 are the data type, obj is the result, arg1 is a count, a
 * flag or -1, and data is an optional Bundle. Callers build the scanner and then start() it;
 * cancelTask() may be called from another thread to stop the result from being delivered.
 */
package com.ixderex.mp3.qianqian.android.controller;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixderex.mp3.qianqian.android.business.xml.type.TingUsrInfoData;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance serves exactly one request, because the data type and extras are fixed in the
 * constructor and run() performs a single dispatch.
 */
public class OnlineDataScanner extends Thread {

    private static final String TAG = "OnlineDataScanner";

    /**
     * Type codes are grouped under a base value, and run() dispatches on these ranges. A new code
     * must stay between its own group's base and the next base, or it will reach the wrong
     * handler.
     */
    public static final int DATA_TYPE_MYTING_BASE = 0;

    public static final int DATA_TYPE_TING_USR_BASE_INFO = DATA_TYPE_MYTING_BASE + 1;

    public static final int DATA_TYPE_TING_FAV_SONGS_LIST = DATA_TYPE_MYTING_BASE + 2;

    public static final int DATA_TYPE_TING_FAV_ALBUMS_LIST = DATA_TYPE_MYTING_BASE + 3;

    public static final int DATA_TYPE_TING_FAV_DIY_ALBUMS_LIST = DATA_TYPE_MYTING_BASE + 4;

    public static final int DATA_TYPE_TING_FAV_ALBUM_ITEM = DATA_TYPE_MYTING_BASE + 5;

    public static final int DATA_TYPE_TING_SONG_ADD_FAV = DATA_TYPE_MYTING_BASE + 6;

    public static final int DATA_TYPE_TING_SONG_CANCEL_FAV = DATA_TYPE_MYTING_BASE + 7;

    public static final int DATA_TYPE_TING_ALBUM_ADD_FAV = DATA_TYPE_MYTING_BASE + 8;

    public static final int DATA_TYPE_TING_ALBUM_CANCEL_FAV = DATA_TYPE_MYTING_BASE + 9;

    public static final int DATA_TYPE_TING_CUSTOM_SONGS_LIST = DATA_TYPE_MYTING_BASE + 12;

    public static final int DATA_TYPE_TING_CUSTOM_SONGS_LIST_ITEM = DATA_TYPE_MYTING_BASE + 13;

    public static final int DATA_TYPE_TING_USR_CUSTOM_LIST_COUNT = DATA_TYPE_MYTING_BASE + 14;

    /**
     * Also the exclusive upper bound of the account group, so every account code must stay below
     * 20.
     */
    public static final int DATA_TYPE_TINGPLAZA_BASE = 20;

    public static final int DATA_TYPE_NEW_SONGS_LIST = DATA_TYPE_TINGPLAZA_BASE + 1;

    public static final int DATA_TYPE_HOT_SINGERS_LIST = DATA_TYPE_TINGPLAZA_BASE + 3;

    public static final int DATA_TYPE_ALBUMS_LIST = DATA_TYPE_TINGPLAZA_BASE + 4;

    public static final int DATA_TYPE_OFFICIALALBUMS_LIST = DATA_TYPE_TINGPLAZA_BASE + 5;

    public static final int DATA_TYPE_OFFICIALALBUMS_ITEM = DATA_TYPE_TINGPLAZA_BASE + 6;

    public static final int DATA_TYPE_TOP_ITEM = DATA_TYPE_TINGPLAZA_BASE + 7;

    public static final int DATA_TYPE_ALBUM_ITEM = DATA_TYPE_TINGPLAZA_BASE + 8;

    public static final int DATA_TYPE_HOT_SINGER_ALBUM_LIST = DATA_TYPE_TINGPLAZA_BASE + 9;

    public static final int DATA_TYPE_HOT_SINGER_SONG_LIST = DATA_TYPE_TINGPLAZA_BASE + 10;

    public static final int DATA_TYPE_NEW_ALBUM_LIST = DATA_TYPE_TINGPLAZA_BASE + 11;

    public static final int DATA_TYPE_NEW_ALBUM_ITEM = DATA_TYPE_TINGPLAZA_BASE + 12;

    public static final int DATA_TYPE_SEARCH_RESULT = DATA_TYPE_TINGPLAZA_BASE + 13; //搜索

    public static final int DATA_TYPE_DIYALBUMS_LIST = DATA_TYPE_TINGPLAZA_BASE + 14;

    public static final int DATA_TYPE_DIYALBUMS_ITEM = DATA_TYPE_TINGPLAZA_BASE + 15;

    public static final int DATA_TYPE_HOT_LISTS = DATA_TYPE_TINGPLAZA_BASE + 16;

    public static final int DATA_TYPE_VOTE_ITEM = DATA_TYPE_TINGPLAZA_BASE + 17;
    
    public static final int DATA_TYPE_VOTE_DETAIL_ITEM = DATA_TYPE_TINGPLAZA_BASE + 18;
    
    public static final int DATA_TYPE_VOTE_FOR_SINGGER = DATA_TYPE_TINGPLAZA_BASE + 19;
    
    /**
     * Every code at or above this value goes to handleRadioData, because the radio range has no
     * upper bound.
     */
    public static final int DATA_TYPE_RADIO_BASE = 100;

    public static final int DATA_TYPE_RADIO_LIST = DATA_TYPE_RADIO_BASE + 1;

    public static final int DATA_TYPE_PUBLIC_CHANNEL = DATA_TYPE_RADIO_BASE + 2;

    public static final int DATA_TYPE_ARTIST_CHANNEL = DATA_TYPE_RADIO_BASE + 3;

    public static final int DATA_TYPE_PERSONAL_CHANNEL = DATA_TYPE_RADIO_BASE + 4;

    public static final int DATA_TYPE_FAV_CHANNEL = DATA_TYPE_RADIO_BASE + 5;

    public static final int DATA_TYPE_ATTISTDETAIL_CHANNEL = DATA_TYPE_RADIO_BASE + 6;

    /**
     * Has the same value as DATA_TYPE_TING_USR_BASE_INFO (1), so the user-info message carries the
     * same number in what and arg2 like every other message here.
     */
    public static final int DATA_TYPE_TING_USR_BASE_NEED_ACTIVE = DATA_TYPE_TING_USR_BASE_INFO;

    /**
     * Receives every result. clearData() sets it to null, and after that sendMessage drops
     * everything.
     */
    private Handler mHandler;

    private Context mContext;

    /**
     * Fixed at construction; selects the single branch that run() executes.
     */
    private int mDataType;

    /**
     * Request parameters as strings, with keys that differ per case. Numeric values are parsed
     * with Integer.parseInt or Long.parseLong, so a missing or non-numeric value throws
     * NumberFormatException on this worker thread and no message is sent.
     */
    private Map<String, String> mExtras;

    private int mPage;

    private int mPageNo;

    // The total number of records
    private int mTotalCount = 0;

    /**
     * Set by cancelTask(). It is checked at the start of run(), inside sendMessage, and right
     * after the two favourites fetches.
     */
    private boolean mCancel = false;

    /**
     * Performs every network fetch; each scanner creates its own controller.
     */
    private OnlineDataController mOdc;

    /**
     * Brackets the search request with start and end record calls.
     */
    private LogController mLogController;

    private final MyLogger mLogger = MyLogger.getLogger(OnlineDataScanner.class.getSimpleName());

    /**
     * Only stores the arguments and builds the two controllers; no request runs until start()
     * invokes run() on the new thread.
     */
    public OnlineDataScanner(Context context, Handler handler, int dataType,
            Map<String, String> extras) {
        mHandler = handler;
        mDataType = dataType;
        mExtras = extras;
        mOdc = new OnlineDataController(context);
        mContext = context;
        mLogController = LogController.createInstance(mContext);
    }

    /**
     * @param page the page to set
     */
    public void setPage(int page) {
        this.mPage = page;
    }

    /**
     * @param pageNo the pageNo to set
     */
    public void setPageNo(int pageNo) {
        this.mPageNo = pageNo;
    }

    /**
     * Cooperative only: a fetch already under way is not interrupted and still completes. Its
     * result is never posted because sendMessage checks the flag, and the favourites branches also
     * skip their database rewrite.
     */
    public void cancelTask() {
        mCancel = true;
    }

    /**
     * Called only when cancellation happens before run() starts. The extras map is the caller's
     * own object, so clear() empties it for the caller as well.
     */
    private void clearData() {
        mHandler = null;
        if (mExtras != null) {
            mExtras.clear();
            mExtras = null;
        }
    }

    @Override
    public void run() {

        mLogger.i("+++in run(),datatype = " + mDataType);
        // A scanner cancelled before it started does no fetch and posts nothing.
        if (mCancel) {
            mLogger.i("+++Scan aborted");
            clearData();
            return;
        }
        // A negative data type matches none of the ranges, so run() returns without a fetch or a
        // message.
        if (mDataType >= DATA_TYPE_MYTING_BASE && mDataType < DATA_TYPE_TINGPLAZA_BASE) {
            handleMytingData();
        } else if (mDataType >= DATA_TYPE_TINGPLAZA_BASE && mDataType < DATA_TYPE_RADIO_BASE) {
            handleTingPlaza();
        } else if (mDataType >= DATA_TYPE_RADIO_BASE) {
            handleRadioData();
        }
    }

    /**
     * Every result goes through here. When the handler is null or the scan was cancelled, the
     * result is dropped silently and the receiver gets no notice. For example, the list-count case
     * posts what=14, obj=the boxed count, arg1=the count and arg2=14.
     */
    private void sendMessage(int what, Object obj, int arg1, int arg2, Bundle data) {
        if (mHandler == null || mCancel) {
            return;
        }
        // obtainMessage takes a Message from the handler's pool with target already set, so the
        // message is handled on the handler's thread, not this one.
        Message message = mHandler.obtainMessage(what);
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        // Several branches pass null here. The message then carries no bundle, and the receiver's
        // getData() returns an empty Bundle.
        message.setData(data);
        mHandler.sendMessage(message);
    }

    /**
     * Every case returns without posting when extras is null, so the caller simply never hears
     * back instead of receiving an error message.
     */
    private void handleMytingData() {
        switch (mDataType) {

            case DATA_TYPE_TING_USR_BASE_INFO: {
                if (mExtras == null) {
                    return;
                }
                String bduss = mExtras.get("bduss");
                String token = mExtras.get("token");
                // A missing login value (bduss or token) also ends the request with no message.
                if (StringUtils.isEmpty(bduss) || StringUtils.isEmpty(token)) {
                    return;
                }
                mLogger.d("+++DATA_TYPE_TING_USR_BASE_INFO");
                TingUsrInfoData tuid = mOdc.getTingUsrBaseInfo(bduss, token);
                // arg1 is -1 because this result has no count; obj is whatever user-info object
                // the controller returned.
                sendMessage(DATA_TYPE_TING_USR_BASE_INFO, tuid, -1,
                        DATA_TYPE_TING_USR_BASE_NEED_ACTIVE, null);
            }
                break;
            case DATA_TYPE_TING_USR_CUSTOM_LIST_COUNT: {
                if (mExtras == null) {
                    return;
                }
                String bduss = mExtras.get("bduss");
                String token = mExtras.get("token");
                if (StringUtils.isEmpty(bduss) || StringUtils.isEmpty(token)) {
                    return;
                }
                mLogger.d("+++DATA_TYPE_TING_USR_CUSTOM_LIST_COUNT");
                // The count is sent twice: boxed in obj and as arg1.
                int mCount = mOdc.getCustomSongListNum(bduss);
                sendMessage(DATA_TYPE_TING_USR_CUSTOM_LIST_COUNT, mCount, mCount,
                        DATA_TYPE_TING_USR_CUSTOM_LIST_COUNT, null);
            }
                break;
            // The controller fills the list passed in and returns whether more pages exist. The
            // page values come from extras, not from setPage/setPageNo.
            case DATA_TYPE_TING_FAV_SONGS_LIST: {
                if (mExtras == null) {
                    return;
                }
                mLogger.d("+++DATA_TYPE_TING_FAV_SONGS_LIST");
                String bduss = mExtras.get("bduss");
                String token = mExtras.get("token");
                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                ArrayList<BaiduMp3MusicFile> list = new ArrayList<BaiduMp3MusicFile>();
                boolean hasMore = mOdc.getFavSongsListFromUrl(Integer.parseInt(page),
                        Integer.parseInt(pageNo), bduss, token, list);
                LogUtil.d(TAG, "hasMore : " + hasMore);
                // Checked after the network call so that a cancelled request leaves the local
                // favourites table untouched.
                if (mCancel) {
                    return;
                }
                // 保存到数据库
                if (list != null) {
                    mLogger.d("++++data size:" + list.size());
                    // clear first
                    try {
                        // The selection _id>=0 removes every row with a non-negative id, so the
                        // table is refilled with only the page just fetched. For example, loading
                        // page 2 leaves only page 2's song ids.
                        mContext.getContentResolver().delete(
                                TingMp3DB.FavDataColumns.getFavDataUri(), "_id>=0", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // One insert per item. A failed insert is printed and skipped, so the
                    // remaining rows are still written. Song rows get type 0, while the album
                    // branch below writes type 1.
                    for (BaiduMp3MusicFile bmmf : list) {
                        ContentValues values = new ContentValues();
                        values.put("type", 0);
                        values.put("data", bmmf.mId_1);
                        try {
                            mContext.getContentResolver().insert(
                                    TingMp3DB.FavDataColumns.getFavDataUri(), values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // arg1 is the hasMore flag (1 or 0), not a count.
                sendMessage(DATA_TYPE_TING_FAV_SONGS_LIST, list, hasMore ? 1 : 0,
                        DATA_TYPE_TING_FAV_SONGS_LIST, null);
            }
                break;

            case DATA_TYPE_TING_FAV_ALBUMS_LIST: {
                if (mExtras == null) {
                    return;
                }
                mLogger.d("+++DATA_TYPE_TING_FAV_ALBUMS_LIST");
                String bduss = mExtras.get("bduss");
                String token = mExtras.get("token");
                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                // User info is fetched before the list because the total reported to the handler
                // comes from its favourite album and custom-list counts.
                TingUsrInfoData tuid = mOdc.getTingUsrBaseInfo(bduss, token);
                Log.e("DATA_TYPE_TING_FAV_ALBUMS_LIST", "after get ting user info the albumnumber:"
                        + tuid.mAlbumFavNum);
                ArrayList<BaiduMp3MusicFile> list = mOdc.getFavAlbumsListFromUrl(Integer.parseInt(page),
                        Integer.parseInt(pageNo), bduss, token);
                if (mCancel) {
                    return;
                }
                int totalCount = 0;

                if (list != null) {
                    mLogger.d("++++data size:" + list.size());
                    // clear first
                    try {
                        // This wipe also removes rows written by the song branch, so the table
                        // holds whichever favourites list was loaded last.
                        mContext.getContentResolver().delete(
                                TingMp3DB.FavDataColumns.getFavDataUri(), "_id>=0", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (BaiduMp3MusicFile bmmf : list) {
                        ContentValues values = new ContentValues();
                        values.put("type", 1);
                        values.put("data", bmmf.mId_1);
                        try {
                            mContext.getContentResolver().insert(
                                    TingMp3DB.FavDataColumns.getFavDataUri(), values);
                        } catch (Exception e) {
                        }
                    }
                }

                // Worked example: mAlbumFavNum "5" and mDiyFavNum "3" give 8. An empty or null
                // list, or either count empty, gives -1. A count that is non-empty but not numeric
                // throws NumberFormatException.
                if (list != null && list.size() != 0 && !StringUtils.isEmpty(tuid.mAlbumFavNum)
                        && !StringUtils.isEmpty(tuid.mDiyFavNum)) {
                    totalCount = Integer.parseInt(tuid.mAlbumFavNum)
                            + Integer.parseInt(tuid.mDiyFavNum);
                } else {
                    totalCount = -1; // No favourites
                }
                Log.e("DATA_TYPE_TING_FAV_ALBUMS_LIST", "after get ting user info the totalCount:"
                        + totalCount);
                sendMessage(DATA_TYPE_TING_FAV_ALBUMS_LIST, list, totalCount,
                        DATA_TYPE_TING_FAV_ALBUMS_LIST, null);
            }
                break;
            // Same steps as the plaza album-item branch. totalCount is only the size of the
            // returned page, not a server total.
            case DATA_TYPE_TING_FAV_ALBUM_ITEM: {
                if (mExtras == null) {
                    return;
                }
                mLogger.d("+++DATA_TYPE_TING_FAV_SONGS_LIST");
                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                String url = mExtras.get("url");

                // mDataType is passed through so the controller knows which kind of album request
                // this is.
                ArrayList<BaiduMp3MusicFile> list = mOdc.getAlbumItems(url, Integer.parseInt(page),
                        Integer.parseInt(pageNo), mDataType);
                int totalCount = 0;

                if (list != null) {
                    totalCount = list.size();
                }
                Bundle bd = null;
                // Extra album details come from a separate call on the same url. The Bundle stays
                // null when that map is null or empty; otherwise each entry is copied as a string
                // under its own key.
                HashMap<String, String> map = mOdc.getAlbumItemExtra(url);
                if (map != null && map.size() != 0) {

                    bd = new Bundle();

                    for (String key : map.keySet()) {
                        bd.putString(key, map.get(key));
                    }
                }
                sendMessage(DATA_TYPE_TING_FAV_ALBUM_ITEM, list, totalCount,
                        DATA_TYPE_TING_FAV_ALBUM_ITEM, bd);
            }
                break;
            // The list and its total come from two separate calls; the total is the custom-list
            // count for this bduss.
            case DATA_TYPE_TING_CUSTOM_SONGS_LIST: {
                if (mExtras == null) {
                    return;
                }
                mLogger.d("+++DATA_TYPE_TING_CUSTOM_SONGS_LIST");
                String bduss = mExtras.get("bduss");
                String token = mExtras.get("token");
                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                ArrayList<BaiduMp3MusicFile> list = mOdc.getCustomSongsListFromUrl(
                        Integer.parseInt(page), Integer.parseInt(pageNo), bduss);
                int totalCount = mOdc.getCustomSongListNum(bduss);
                sendMessage(DATA_TYPE_TING_CUSTOM_SONGS_LIST, list, totalCount,
                        DATA_TYPE_TING_CUSTOM_SONGS_LIST, null);
            }
                break;
            // The list id arrives as the "id" extra and must parse as an int. The total comes from
            // getFavSongsListCount, which takes no arguments.
            case DATA_TYPE_TING_CUSTOM_SONGS_LIST_ITEM: {
                if (mExtras == null) {
                    return;
                }
                mLogger.d("+++DATA_TYPE_TING_FAV_SONGS_LIST");
                String bduss = mExtras.get("bduss");
                int id = Integer.parseInt(mExtras.get("id"));

                ArrayList<BaiduMp3MusicFile> list = mOdc.getCustomSongsListItemFromUrl(id, bduss);
                int totalCount = mOdc.getFavSongsListCount();
                sendMessage(DATA_TYPE_TING_CUSTOM_SONGS_LIST_ITEM, list, totalCount,
                        DATA_TYPE_TING_CUSTOM_SONGS_LIST_ITEM, null);
            }
                break;
            // The song id is echoed back in the Bundle as a long under "song_id" so the receiver
            // can match the boxed Boolean result in obj to its song.
            case DATA_TYPE_TING_SONG_ADD_FAV: {
                if (mExtras == null) {
                    return;
                }
                mLogger.d("+++DATA_TYPE_TING_SONG_ADD_FAV");
                String bduss = mExtras.get("bduss");
                String token = mExtras.get("token");
                String songId = mExtras.get("song_id");
                long id = Long.parseLong(songId);
                boolean result = mOdc.myTingAddFavSong(id, bduss, token);
                Bundle bl = new Bundle();
                bl.putLong("song_id", id);
                sendMessage(DATA_TYPE_TING_SONG_ADD_FAV, result, -1, DATA_TYPE_TING_SONG_ADD_FAV,
                        bl);

            }
                break;
            // The "album_url" extra is forwarded to the controller. Unlike the add case, no Bundle
            // echoes the song id.
            case DATA_TYPE_TING_SONG_CANCEL_FAV: {
                if (mExtras == null) {
                    return;
                }
                mLogger.d("+++DATA_TYPE_TING_SONG_CANCEL_FAV");
                String bduss = mExtras.get("bduss");
                String token = mExtras.get("token");
                String songId = mExtras.get("song_id");
                String url = mExtras.get("album_url");
                long id = Long.parseLong(songId);

                boolean result = mOdc.myTingCancelFavSong(id, bduss, token, url);
                sendMessage(DATA_TYPE_TING_SONG_CANCEL_FAV, result, -1,
                        DATA_TYPE_TING_SONG_CANCEL_FAV, null);

            }
                break;
            // The album_type string is forwarded as given; only album_id is parsed, as a long.
            case DATA_TYPE_TING_ALBUM_ADD_FAV: {
                if (mExtras == null) {
                    return;
                }
                mLogger.d("+++DATA_TYPE_TING_ALBUM_ADD_FAV");
                String bduss = mExtras.get("bduss");
                String token = mExtras.get("token");
                String albumId = mExtras.get("album_id");
                String dataType = mExtras.get("album_type");
                long id = Long.parseLong(albumId);
                boolean result = mOdc.myTingAddFavAlbum(dataType, id, bduss, token);
                sendMessage(DATA_TYPE_TING_ALBUM_ADD_FAV, result, -1,
                        DATA_TYPE_TING_ALBUM_ADD_FAV, null);
            }
                break;
            // Mirrors the add-album case, with the same extras and a boxed Boolean result in obj.
            case DATA_TYPE_TING_ALBUM_CANCEL_FAV: {
                if (mExtras == null) {
                    return;
                }
                mLogger.d("+++DATA_TYPE_TING_ALBUM_CANCEL_FAV");
                String bduss = mExtras.get("bduss");
                String token = mExtras.get("token");
                String albumId = mExtras.get("album_id");
                String dataType = mExtras.get("album_type");
                long id = Long.parseLong(albumId);
                boolean result = mOdc.myTingCancelFavAlbum(dataType, id, bduss, token);

                sendMessage(DATA_TYPE_TING_ALBUM_CANCEL_FAV, result, -1,
                        DATA_TYPE_TING_ALBUM_CANCEL_FAV, null);

            }
                break;
        }
    }

    /**
     * A single null check on extras covers every plaza case; after it, each case reads its own
     * keys and may still hit null values.
     */
    private void handleTingPlaza() {

        if (mExtras == null) {
            return;
        }
        switch (mDataType) {
            case DATA_TYPE_HOT_SINGERS_LIST: {
                mLogger.d("+++DATA_TYPE_HOT_SINGERS_LIST");

                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                ArrayList<BaiduMp3MusicFile> list = new ArrayList<BaiduMp3MusicFile>();
                // The controller fills the list passed in and returns whether more pages remain.
                boolean hasMore = mOdc.getHotArtistList(Integer.parseInt(page), Integer.parseInt(pageNo), list);
                LogUtil.d(TAG, "getHotArtistList list : " + list.toString());
                int totalCount = mOdc.getHotArtistListCount();

                // Trace: a reported count of 0 with 20 returned items gives 20. If hasMore is
                // true, the total becomes 100 whatever the other values were.
                if (totalCount <= 0) {
                    totalCount = list.size();
                }
                if (hasMore) {
                    totalCount = 100; // hard code
                }
                LogUtil.d(TAG, "getHotArtistList totalCount : " + totalCount);
                sendMessage(DATA_TYPE_HOT_SINGERS_LIST, list, totalCount,
                        DATA_TYPE_HOT_SINGERS_LIST, null);
            }
                break;
            case DATA_TYPE_ALBUMS_LIST: {
                mLogger.d("+++DATA_TYPE_DIYALBUMS_LIST");

                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");

                ArrayList<BaiduMp3MusicFile> list = mOdc.getAlbumList(Integer.parseInt(page),
                        Integer.parseInt(pageNo));
                int totalCount = mOdc.getAlbumListCount();
                sendMessage(DATA_TYPE_ALBUMS_LIST, list, totalCount, DATA_TYPE_ALBUMS_LIST,
                        null);
            }
                break;
            case DATA_TYPE_OFFICIALALBUMS_LIST: {
                mLogger.d("+++DATA_TYPE_DIYALBUMS_LIST");

                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");

                ArrayList<BaiduMp3MusicFile> list = mOdc.getOfficialalbumList(Integer.parseInt(page),
                        Integer.parseInt(pageNo));
                int totalCount = mOdc.getOfficialalbumListCount();
                // For example, 250 becomes 100, while 40 is sent unchanged.
                if (totalCount > 100) { // cap the total at 100
                    totalCount = 100;
                }
                sendMessage(DATA_TYPE_OFFICIALALBUMS_LIST, list, totalCount,
                        DATA_TYPE_OFFICIALALBUMS_LIST, null);
            }
                break;

            // The list, the total and the extras come from three calls on the same url; the extras
            // map is copied into a Bundle only when it is non-empty.
            case DATA_TYPE_OFFICIALALBUMS_ITEM: {
                mLogger.d("+++DATA_TYPE_DIYALBUMS_ITEM");

                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                String url = mExtras.get("url");
                ArrayList<BaiduMp3MusicFile> list = mOdc.getOfficialalbumItem(url,
                        Integer.parseInt(page), Integer.parseInt(pageNo));
                int totalCount = mOdc.getOfficialalbumItemCount(url);

                Bundle bd = null;
                HashMap<String, String> map = mOdc.getOfficialalbumItemExtra(url);
                if (map != null && map.size() != 0) {
                    bd = new Bundle();
                    for (String key : map.keySet()) {
                        bd.putString(key, map.get(key));
                    }
                }
                sendMessage(DATA_TYPE_OFFICIALALBUMS_ITEM, list, totalCount,
                        DATA_TYPE_OFFICIALALBUMS_ITEM, bd);
            }
                break;

            case DATA_TYPE_TOP_ITEM: {
                mLogger.d("+++DATA_TYPE_TOP_ITEM");

                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                String url = mExtras.get("url");
                String listid = mExtras.get("tag");
                // The only branch that tolerates missing page values, which default to 0 instead
                // of throwing.
                int pageInt = page == null ? 0 : Integer.parseInt(page);
                int pageNoInt = pageNo == null ? 0 : Integer.parseInt(pageNo);
                // Called twice: first with fromCache true, then false. The first call posts only a
                // non-empty list, and the second always posts, so the handler may receive two
                // DATA_TYPE_TOP_ITEM messages in that order.
                this.getTopItems(pageInt, pageNoInt, url, listid, true);
                this.getTopItems(pageInt, pageNoInt, url, listid, false);
            }

                break;
            // Both album-item types share this code. The message uses mDataType, so the receiver
            // sees whichever of the two types was requested.
            case DATA_TYPE_ALBUM_ITEM:
            case DATA_TYPE_NEW_ALBUM_ITEM: {
                mLogger.d("+++DATA_TYPE_ALBUM_ITEM");

                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                String url = mExtras.get("url");

                // totalCount below is the size of this page, so a null result is reported as 0
                // items.
                ArrayList<BaiduMp3MusicFile> list = mOdc.getAlbumItems(url, Integer.parseInt(page),
                        Integer.parseInt(pageNo), mDataType);
                int totalCount = 0;

                if (list != null) {
                    totalCount = list.size();
                }
                Bundle bd = null;
                HashMap<String, String> map = mOdc.getAlbumItemExtra(url);
                if (map != null && map.size() != 0) {

                    bd = new Bundle();

                    for (String key : map.keySet()) {
                        bd.putString(key, map.get(key));
                    }
                }
                sendMessage(mDataType, list, totalCount, mDataType, bd);
            }
                break;
            case DATA_TYPE_HOT_SINGER_ALBUM_LIST: {
                mLogger.d("+++DATA_TYPE_HOT_SINGER_ALBUM_LIST");

                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                String url = mExtras.get("url");

                // The url extra selects the artist; the total comes from a second call on the same
                // url.
                ArrayList<BaiduMp3MusicFile> list = mOdc.getHotArtistAlbumList(url,
                        Integer.parseInt(page), Integer.parseInt(pageNo));
                int totalCount = mOdc.getHotArtistAlbumListCount(url);

                sendMessage(DATA_TYPE_HOT_SINGER_ALBUM_LIST, list, totalCount,
                        DATA_TYPE_HOT_SINGER_ALBUM_LIST, null);
            }
                break;
            case DATA_TYPE_HOT_SINGER_SONG_LIST: {
                mLogger.d("+++DATA_TYPE_HOT_SINGER_SONG_LIST");

                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                String tingUid = mExtras.get("tinguid");

                // The artist is identified by the "tinguid" extra for both the list and the count.
                ArrayList<BaiduMp3MusicFile> list = mOdc.getHotArtistSongList(tingUid,
                        Integer.parseInt(page), Integer.parseInt(pageNo));
                int totalCount = mOdc.getHotArtistSongListCount(tingUid);

                sendMessage(DATA_TYPE_HOT_SINGER_SONG_LIST, list, totalCount,
                        DATA_TYPE_HOT_SINGER_SONG_LIST, null);
            }
                break;
            case DATA_TYPE_NEW_ALBUM_LIST: {
                mLogger.d("+++DATA_TYPE_NEW_ALBUM_LIST");

                String limit = mExtras.get("limit");
                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");

                // Only page and pageNo shape the list; the "limit" extra is used only for the
                // total count.
                ArrayList<BaiduMp3MusicFile> list = mOdc.getNewAlbumList(Integer.parseInt(page),
                        Integer.parseInt(pageNo));
                int totalCount = mOdc.getNewAlbumListCount(limit);

                sendMessage(DATA_TYPE_NEW_ALBUM_LIST, list, totalCount, DATA_TYPE_NEW_ALBUM_LIST,
                        null);
            }
                break;
            case DATA_TYPE_NEW_SONGS_LIST: {
                mLogger.d("+++DATA_TYPE_NEW_SONGS_LIST");

                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");

                // No separate count call here: the total is the number of songs returned, or 0 for
                // a null list.
                ArrayList<BaiduMp3MusicFile> list = mOdc.getNewSongList(Integer.parseInt(page),
                        Integer.parseInt(pageNo));
                int totalCount = 0;

                if (list != null) {
                    totalCount = list.size();
                }

                sendMessage(DATA_TYPE_NEW_SONGS_LIST, list, totalCount, DATA_TYPE_NEW_SONGS_LIST,
                        null);
            }
                break;
            // No fetch is made. A null list and count 0 are posted with what and arg2 set to
            // DATA_TYPE_NEW_ALBUM_LIST.
            case DATA_TYPE_HOT_LISTS: {
                mLogger.d("+++DATA_TYPE_HOT_LISTS");

                String limit = mExtras.get("limit");

                ArrayList<BaiduMp3MusicFile> list = null;
                int totalCount = 0;

                sendMessage(DATA_TYPE_NEW_ALBUM_LIST, list, totalCount, DATA_TYPE_NEW_ALBUM_LIST,
                        null);
            }
                break;
            case DATA_TYPE_SEARCH_RESULT: {
                mLogger.d("+++DATA_TYPE_SEARCH_RESULT");

                // Search recording starts before the request and ends only after the result has
                // been posted.
                mLogController.startRecordSearch();

                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                String query = mExtras.get("query");
                ArrayList<BaiduMp3MusicFile> list = mOdc.searchKeywordForList(query,
                        Integer.parseInt(page),
                        Integer.parseInt(pageNo));
                // The total and the rsword string are both read from the controller after
                // searchKeywordForList returns; rsword travels to the receiver in the Bundle.
                int totalCount = mOdc.getSearchTotal();
                long startTime = System.currentTimeMillis();

                Bundle word = new Bundle();
                word.putString("rsword", mOdc.getSearchRsWord());
                sendMessage(DATA_TYPE_SEARCH_RESULT, list, totalCount, DATA_TYPE_SEARCH_RESULT,
                        word);

                mLogController.endRecordSearch();
            }
                break;
            case DATA_TYPE_DIYALBUMS_ITEM: {
                mLogger.d("+++DATA_TYPE_DIYALBUMS_ITEM");

                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                String url = mExtras.get("url");
                // The list comes from getDiyalbumItem, while the total and extras come from the
                // official-album count and extra calls on the same url.
                ArrayList<BaiduMp3MusicFile> list = mOdc.getDiyalbumItem(url, Integer.parseInt(page),
                        Integer.parseInt(pageNo));
                int totalCount = mOdc.getOfficialalbumItemCount(url);

                Bundle bd = null;
                HashMap<String, String> map = mOdc.getOfficialalbumItemExtra(url);
                if (map != null && map.size() != 0) {
                    bd = new Bundle();
                    for (String key : map.keySet()) {
                        bd.putString(key, map.get(key));
                    }
                }
                sendMessage(DATA_TYPE_DIYALBUMS_ITEM, list, totalCount, DATA_TYPE_DIYALBUMS_ITEM,
                        bd);
            }

                break;
            case DATA_TYPE_VOTE_ITEM: {
                String url = mExtras.get("url");
                String url1 = "http://api.music.example/v1/restserver/ting?from=qianqian&version=1.1.0&method=ting.baidu.active.homeList";
                // Both the list and its extras come from the fixed request address built into this
                // branch; arg1 is the list size, or 0 for null.
                ArrayList<BaiduMp3MusicFile> list = mOdc.getVoteHomeList(url1);

                Bundle bd = null;
                HashMap<String, String> map = mOdc.getOfficialalbumItemExtra(url1);
                if (map != null && map.size() != 0) {
                    bd = new Bundle();
                    for (String key : map.keySet()) {
                        bd.putString(key, map.get(key));
                    }
                }

                int size = 0;
                if (list != null) {
                    size = list.size();
                }
                sendMessage(DATA_TYPE_VOTE_ITEM, list, size, DATA_TYPE_VOTE_ITEM, bd);

            }
                break;
            case DATA_TYPE_VOTE_DETAIL_ITEM: {

                String id = mExtras.get("id");
                String status = mExtras.get("status");
                ArrayList<BaiduMp3MusicFile> list = mOdc.getVoteListDetail(id, status);
                Bundle bd = null;
                // The Bundle is built from the caller's own extras, renamed to vote_* keys, so the
                // receiver gets the vote's id, title, status, picture and description back with
                // the list; a missing key yields a null value.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("vote_id", mExtras.get("id"));
                map.put("vote_title", mExtras.get("title"));
                map.put("vote_status", mExtras.get("status"));
                map.put("vote_headpic_url", mExtras.get("backpic"));
                map.put("vote_desc", mExtras.get("desc"));

                if (map != null && map.size() != 0) {
                    bd = new Bundle();
                    for (String key : map.keySet()) {
                        bd.putString(key, map.get(key));
                    }
                }

                int size = 0;
                if (list != null) {
                    size = list.size();
                }
                sendMessage(DATA_TYPE_VOTE_DETAIL_ITEM, list, size, DATA_TYPE_VOTE_DETAIL_ITEM, bd);
            }
                break;
            case DATA_TYPE_VOTE_FOR_SINGGER: {

                String tinguid = mExtras.get("tinguid");
                String sid = mExtras.get("sid");
                String totalnum = mExtras.get("totalnum");
                String bduss = mExtras.get("bduss");
                String token = mExtras.get("token");

                String url = "http://api.music.example/v1/restserver/ting?from=qianqian&version=1.1.0&method=ting.baidu.active.surpport";
                // Parameters are appended in the order tinguid, sid, num, bduss, token. String
                // concatenation turns a null value into the text "null".
                url = url + "&tinguid=" + tinguid + "&sid=" + sid + "&num=" + totalnum + "&bduss="
                        + bduss + "&token=" + token;
                ArrayList<BaiduMp3MusicFile> list = mOdc.voteForSingger(url);
                Bundle bd = null;
                HashMap<String, String> map = new HashMap<String, String>();
                // The error code is read from the static MusicUtils.mVoteErrorCode after the vote
                // call, so its value is whatever was stored there most recently.
                map.put("vote_for_singger_error_code", MusicUtils.mVoteErrorCode);
                if (map != null && map.size() != 0) {
                    bd = new Bundle();
                    for (String key : map.keySet()) {
                        bd.putString(key, map.get(key));
                    }
                }

                int size = 0;
                if (list != null) {
                    size = list.size();
                }
                sendMessage(DATA_TYPE_VOTE_FOR_SINGGER, list, size, DATA_TYPE_VOTE_FOR_SINGGER, bd);

            }
                break;
            default:
                break;
        }
    }

    /**
     * An empty or null url returns at once, so a top-item request without a url posts nothing from
     * either call.
     */
    private void getTopItems(int page, int pageNo, String url, String listid, boolean fromCache) {
        LogUtil.d(TAG, "getTopItems fromCache : " + fromCache + " url : " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ArrayList<BaiduMp3MusicFile> list = mOdc.getTopItems(url, page, pageNo, listid, fromCache);
        int localPage = page;
        int localNum = pageNo;
        if (page >= 0) {
            int start = localPage * localNum;
            int end = localNum;
            String localUrl = url + "&offset=" + start + "&size=" + end;
        }

        // The total reported is the number of items returned, or 0 for a null list.
        int totalCount = 0;
        if (list != null) {
            totalCount = list.size();
        }
        // Trace: a cached call with a null or empty list posts nothing; a cached call with items
        // posts them; a non-cached call always posts, even a null list with count 0.
        if (!fromCache || !(list == null || list.isEmpty())) {
            sendMessage(DATA_TYPE_TOP_ITEM, list, totalCount, DATA_TYPE_TOP_ITEM, null);
        }
    }

    /**
     * This handler has no null check on extras, so every case except DATA_TYPE_RADIO_LIST requires
     * a non-null extras map.
     */
    private void handleRadioData() {
        switch (mDataType) {
            case DATA_TYPE_RADIO_LIST: {
                mLogger.d("+++DATA_TYPE_RADIO_LIST");
                ArrayList<BaiduMp3MusicFile> list = mOdc.getRadioListFromUrl();
                // Radio messages carry -1 in arg1 because no count is reported.
                sendMessage(DATA_TYPE_RADIO_LIST, list, -1, DATA_TYPE_RADIO_LIST, null);
            }
                break;
            case DATA_TYPE_PUBLIC_CHANNEL: {
                mLogger.d("+++DATA_TYPE_PUBLIC_CHANNEL");
                String channelId = mExtras.get("channelId");
                String channelName = mExtras.get("channelName");
                String page = mExtras.get("page");
                // channelId must parse as a long and page as an int; the channel name is passed as
                // given.
                ArrayList<BaiduMp3MusicFile> list = mOdc.getPublicChannelListFromUrl(
                        Long.parseLong(channelId), channelName, Integer.parseInt(page));
                sendMessage(DATA_TYPE_PUBLIC_CHANNEL, list, -1, DATA_TYPE_PUBLIC_CHANNEL, null);
            }
                break;
            case DATA_TYPE_ARTIST_CHANNEL: {
                mLogger.d("+++DATA_TYPE_ARTIST_CHANNEL");
                String channelId = mExtras.get("channelId");
                String page = mExtras.get("page");
                ArrayList<BaiduMp3MusicFile> list = mOdc.getArtistChannelListFromUrl(
                        Long.parseLong(channelId), Integer.parseInt(page));
                sendMessage(DATA_TYPE_ARTIST_CHANNEL, list, -1, DATA_TYPE_ARTIST_CHANNEL, null);
            }
                break;
            case DATA_TYPE_PERSONAL_CHANNEL: {
                mLogger.d("+++DATA_TYPE_PERSONAL_CHANNEL");
                String bduss = mExtras.get("bduss");
                String userName = mExtras.get("username");
                String count = mExtras.get("tcount");
                String title = mExtras.get("title");
                int tCount = 0;
                // tcount is parsed only when title is non-empty. For example, an empty title sends
                // 0 whatever "tcount" holds, and a non-empty title with a missing tcount throws.
                if (!StringUtils.isEmpty(title)) {
                    tCount = Integer.parseInt(count);
                }
                ArrayList<BaiduMp3MusicFile> list = mOdc.getPersonalChannelListFromUrl(userName, tCount,
                        title, bduss);
                sendMessage(DATA_TYPE_PERSONAL_CHANNEL, list, -1, DATA_TYPE_PERSONAL_CHANNEL, null);
            }
                break;
            case DATA_TYPE_FAV_CHANNEL: {
                mLogger.d("+++DATA_TYPE_FAV_CHANNEL");
                String bduss = mExtras.get("bduss");
                // Only the bduss value is read; the favourite channels are fetched for that login.
                ArrayList<BaiduMp3MusicFile> list = mOdc.getFavChannelListFromUrl(bduss);
                sendMessage(DATA_TYPE_FAV_CHANNEL, list, -1, DATA_TYPE_FAV_CHANNEL, null);
            }
                break;
            case DATA_TYPE_ATTISTDETAIL_CHANNEL: {
                mLogger.d("+++DATA_TYPE_ATTISTDETAIL_CHANNEL");
                String mArtistName = mExtras.get("mArtistName");
                // Unlike the other radio cases, obj carries a single file object rather than a
                // list.
                BaiduMp3MusicFile bmmf = mOdc.getRadioArtistDataFromUrl(mArtistName);
                sendMessage(DATA_TYPE_ATTISTDETAIL_CHANNEL, bmmf, -1,
                        DATA_TYPE_ATTISTDETAIL_CHANNEL, null);
            }
                break;
        }
    }

}
