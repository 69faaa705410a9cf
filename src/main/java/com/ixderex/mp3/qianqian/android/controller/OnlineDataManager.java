/*
 * Fetches remote catalogue, account and radio data over HTTP and turns each response into a typed
 * result object. Most public methods share one shape: reject an empty URL, build a GET through the
 * shared XmlParserHttpApi, decode the body as UTF-8 and hand it to a matching parser, then log any
 * exception and return null so callers only need a null check. The focus, vote and top-list
 * methods read the raw body themselves and fall back to a copy cached in app storage, rewriting
 * that copy whenever a fresh body parses. writeToFile uses the underlying HTTP client directly to
 * save a URL's body to disk. The Context given at construction backs the network checks, the login
 * lookup and every cache file read and write.
 */
package com.ixderex.mp3.qianqian.android.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixderex.mp3.qianqian.android.business.XmlParserHttpApi;
import com.ixderex.mp3.qianqian.android.business.json.parser.VoteDetailListParser;
import com.ixderex.mp3.qianqian.android.business.json.type.VoteDetailListData;
import com.ixderex.mp3.qianqian.android.business.xml.parser.AddOrCancelFavResultParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.AlbumListItemParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.AlbumListParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.DiyalbumItemParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.DiyalbumListParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.FavAlbumListParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.FavSongsListParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.HotArtistAlbumListParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.HotArtistListParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.HotArtistSongListParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.LyricLinksParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.MySongListParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.MyTingCustomListItemParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.NewAlbumListParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.NewSongListParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.OfficialDiyListItemParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.OfficialDiyListParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.PersonPhotoListParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.RadioArtistChannelParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.RadioArtistDetailMessageParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.RadioFavChannelParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.RadioListParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.RadioPersonalChannelParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.RadioPublicChannelParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.SearchHotlistDataParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.SearchResultDataParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.SearchSuggestionDataParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.SingerDetailsParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.SongDetailParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.SongUrlParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.TingUsrInfoParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.TopListParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.TopListSongParser;
import com.ixderex.mp3.qianqian.android.business.xml.parser.VoteDataParser;
import com.ixderex.mp3.qianqian.android.business.xml.type.AddOrCancelFavResult;
import com.ixderex.mp3.qianqian.android.business.xml.type.AlbumListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.AlbumListItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.DiyalbumListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.DiyalbumListItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.FavAlbumListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.FavSongsListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.FocusItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.FocusListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistAlbumListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.HotArtistSongListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.LyricLinksData;
import com.ixderex.mp3.qianqian.android.business.xml.type.MySongListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.MyTingCustomItemListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.NewAlbumListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.NewSongListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.OfficialDiyListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.PersonPhotoListItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioArtistChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioArtistDetailData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioFavChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioPersonalChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.RadioPublicChannelData;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchHotlistData;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchResultData;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchSuggestionData;
import com.ixderex.mp3.qianqian.android.business.xml.type.SingerDetails;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongDetail;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongUrlType;
import com.ixderex.mp3.qianqian.android.business.xml.type.TingUsrInfoData;
import com.ixderex.mp3.qianqian.android.business.xml.type.TopListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.TopListSongsData;
import com.ixderex.mp3.qianqian.android.business.xml.type.VoteListData;
import com.ixderex.mp3.qianqian.android.http.AbstractHttpApi;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.Config;
import com.ixderex.mp3.qianqian.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.qianqian.android.utils.FileUtils;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MD5Util;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.AuthorizationException;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserException;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OnlineDataManager {

    private static final String TAG = "OnlineDataManager";
    /**
     * Created once in the constructor and also wrapped by mHttpApi, so writeToFile and the parsed
     * requests go through the same client and its settings from AbstractHttpApi.createHttpClient.
     */
    private final DefaultHttpClient mHttpClient;
    /**
     * Every fetch method checks this for null before use and returns null, or false, or an empty
     * list, if it is missing.
     */
    private XmlParserHttpApi mHttpApi;

    /**
     * Error codes from AddOrCancelFavResult.mErrorCode that count as success, compared ignoring
     * case. myTingAddFav accepts either this or SUCCESS_CODE2, while myTingCancelFav accepts only
     * this one.
     */
    private static final String SUCCESS_CODE = "22000";

    private static final String SUCCESS_CODE2 = "22322";
    /**
     * Used for the login lookup in getSongDetail, for the network checks, and by every cache load
     * and store below; getTopItems checks the network with its own context but still reads and
     * writes the cache through this one.
     */
    Context mContext;
    private MyLogger mLogger;

    public OnlineDataManager(Context context) {
        mLogger = MyLogger.getLogger(TAG);
        mHttpClient = AbstractHttpApi.createHttpClient();
        this.mContext = context;
        mHttpApi = new XmlParserHttpApi(mHttpClient, "1");
    }

    /**
     * Saves the body of urlStr as path/fileName and returns the file's absolute path. If that file
     * already exists, no request is made and its path is returned whatever the file holds. An
     * empty string comes back only when the client is null. HTTP and stream errors propagate to
     * the caller.
     */
    public String writeToFile(String fileName, String urlStr, String path) throws IOException, ClientProtocolException,
            FileNotFoundException {
        File f;
        if (mHttpClient == null) {
            return "";
        }

        f = new File(path + EnvironmentUtilities.SYSTEM_SEPARATOR + fileName);
        if (!f.exists()) {

            // The empty file is created before the request, so the finally block must delete it on
            // failure; otherwise the exists() check above would treat a leftover empty file as a
            // finished download on the next call.
            f.createNewFile();
            boolean done = false;
            try {
                HttpGet request = new HttpGet(urlStr.trim());
                HttpResponse response = mHttpClient.execute(request);
                HttpEntity entity = response.getEntity();
                int status = response.getStatusLine().getStatusCode();
                // Any status outside 200–299, for example 404 or 500, drains the entity so the
                // connection can be reused, then throws; the finally block removes the file before
                // the IOException reaches the caller.
                if (status < 200 || status >= 300) {
                    if (entity != null) {
                        entity.consumeContent();
                    }
                    throw new IOException("HTTP status " + status);
                }
                InputStream input = entity.getContent();
                FileOutputStream output = new FileOutputStream(f);
                int temp = 0;
                // Copies one byte per read call until read returns -1 at the end of the stream.
                while ((temp = input.read()) != -1) {
                    output.write(temp);
                }
                output.close();
                input.close();
                // done is set only after both streams close, so a failure while writing or closing
                // still leads to the partial file being deleted.
                done = true;
            } finally {
                if (!done) {
                    f.delete();
                }
            }
            path = f.getAbsolutePath();
        } else {
            path = f.getAbsolutePath();
        }

        return path;

    }

    /**
     * get TingUsrInfo
     */
    public TingUsrInfoData getTingUsrBaseInfo(String url) {
        TingUsrInfoData tuid = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            // The parser's result is cast to the expected type; if it comes back as another type,
            // the ClassCastException is caught by the final clause and null is returned.
            tuid = (TingUsrInfoData) mHttpApi.doHttpRequest(httpGet, new TingUsrInfoParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getSongUrlInfo by url = " + url, e);
            tuid = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getSongUrlInfo by url = " + url, e);
            tuid = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getSongUrlInfo by url = " + url, e);
            tuid = null;
        } catch (IOException e) {
            mLogger.e("+++getSongUrlInfo by url = " + url, e);
            tuid = null;
        } catch (Exception e) {
            mLogger.e("+++getSongUrlInfo by url = " + url, e);
            tuid = null;
        }
        return tuid;
    }

    /**
     * Fetches lyric link data and parses it with LyricLinksParser; empty URL, missing api or any
     * exception all give null.
     */
    public LyricLinksData getLyricLinks(String url) {
        LyricLinksData lld = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            lld = (LyricLinksData) mHttpApi.doHttpRequest(httpGet, new LyricLinksParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getLyricLinks by url = " + url, e);
            lld = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getLyricLinks by url = " + url, e);
            lld = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getLyricLinks by url = " + url, e);
            lld = null;
        } catch (IOException e) {
            mLogger.e("+++getLyricLinks by url = " + url, e);
            lld = null;
        } catch (Exception e) {
            mLogger.e("+++getLyricLinks by url = " + url, e);
            lld = null;
        }
        return lld;
    }

    /**
     * @param songOnly only return song list result
     */
    public SearchResultData getSearchResult(String url, boolean songOnly) {
        SearchResultData srd = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        SearchResultDataParser srdp = new SearchResultDataParser(songOnly);
        try {
            srd = (SearchResultData) mHttpApi.doHttpRequest(httpGet, srdp, HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getSearchResult by url = " + url, e);
            srd = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getSearchResult by url = " + url, e);
            srd = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getSearchResult by url = " + url, e);
            srd = null;
        } catch (IOException e) {
            mLogger.e("+++getSearchResult by url = " + url, e);
            srd = null;
        } catch (Exception e) {
            mLogger.e("+++getSearchResult by url = " + url, e);
            srd = null;
        }
        return srd;

    }

    /**
     * Fetches singer details and parses them with SingerDetailsParser; every failure path gives
     * null after logging.
     */
    public SingerDetails getSingerDetails(String url) {
        SingerDetails sd = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            sd = (SingerDetails) mHttpApi.doHttpRequest(httpGet, new SingerDetailsParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getSingerDetails by url = " + url, e);
            sd = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getSingerDetails by url = " + url, e);
            sd = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getSingerDetails by url = " + url, e);
            sd = null;
        } catch (IOException e) {
            mLogger.e("+++getSingerDetails by url = " + url, e);
            sd = null;
        } catch (Exception e) {
            mLogger.e("+++getSingerDetails by url = " + url, e);
            sd = null;
        }
        return sd;
    }

    /**
     * Like the other parsed fetches, but before sending it adds the current login's token to the
     * query, so the server can see the signed-in user.
     */
    public SongDetail getSongDetail(String url) {
        SongDetail sd = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        // the session token is only sent, never logged
        String requestUrl = url;
        // When getInstance returns a helper, the URL gets "&bduss=" plus the token; for example
        // "…?songid=1" becomes "…?songid=1&bduss=" followed by the token. The URL must already
        // have a query string for this to stay well formed. Without a helper, the URL is sent as
        // given.
        LoginHelper mLoginHelper = LoginHelper.getInstance(mContext);
        if(mLoginHelper!=null){
        	String bduss = mLoginHelper.getBduss();
        	requestUrl+="&bduss="+bduss;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(requestUrl);
        mLogger.i("song detail request:"+url);
        try {
            // Only the original url, not requestUrl, goes into the log calls below.
            sd = (SongDetail) mHttpApi.doHttpRequest(httpGet, new SongDetailParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getSongDetail by url = " + url, e);
            sd = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getSongDetail by url = " + url, e);
            sd = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getSongDetail by url = " + url, e);
            sd = null;
        } catch (IOException e) {
            mLogger.e("+++getSongDetail by url = " + url, e);
            sd = null;
        } catch (Exception e) {
            mLogger.e("+++getSongDetail by url = " + url, e);
            sd = null;
        }
        return sd;
    }

    /**
     * Get custom songs list
     */
    public MySongListData getCustomSongsList(String url) {
        MySongListData mSongListData = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);

        try {
            mSongListData = (MySongListData) mHttpApi.doHttpRequest(httpGet, new MySongListParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getFavSongsList by url = " + url, e);
            mSongListData = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getFavSongsList by url = " + url, e);
            mSongListData = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getFavSongsList by url = " + url, e);
            mSongListData = null;
        } catch (IOException e) {
            mLogger.e("+++getFavSongsList by url = " + url, e);
            mSongListData = null;
        } catch (Exception e) {
            mLogger.e("+++getFavSongsList by url = " + url, e);
            mSongListData = null;
        }
        return mSongListData;
    }

    /**
     * Get custom songs list items
     */
    public MyTingCustomItemListData getCustomSongsListItem(String url) {
        MyTingCustomItemListData mSongListData = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);

        try {
            mSongListData = (MyTingCustomItemListData) mHttpApi.doHttpRequest(httpGet,
                    new MyTingCustomListItemParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getFavSongsList by url = " + url, e);
            mSongListData = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getFavSongsList by url = " + url, e);
            mSongListData = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getFavSongsList by url = " + url, e);
            mSongListData = null;
        } catch (IOException e) {
            mLogger.e("+++getFavSongsList by url = " + url, e);
            mSongListData = null;
        } catch (Exception e) {
            mLogger.e("+++getFavSongsList by url = " + url, e);
            mSongListData = null;
        }
        return mSongListData;
    }

    /**
     * Get fav songs list
     */
    public FavSongsListData getFavSongsList(String url) {
        FavSongsListData mSongListData = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);

        try {
            mSongListData = (FavSongsListData) mHttpApi.doHttpRequest(httpGet, new FavSongsListParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getFavSongsList by url = " + url, e);
            mSongListData = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getFavSongsList by url = " + url, e);
            mSongListData = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getFavSongsList by url = " + url, e);
            mSongListData = null;
        } catch (IOException e) {
            mLogger.e("+++getFavSongsList by url = " + url, e);
            mSongListData = null;
        } catch (Exception e) {
            mLogger.e("+++getFavSongsList by url = " + url, e);
            mSongListData = null;
        }
        return mSongListData;
    }

    /**
     * Get fav albums list
     */
    public FavAlbumListData getFavAlbumsList(String url) {
        FavAlbumListData mFavAlbumsData = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);

        try {
            mFavAlbumsData = (FavAlbumListData) mHttpApi.doHttpRequest(httpGet, new FavAlbumListParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getFavAlbumsList by url = " + url, e);
            mFavAlbumsData = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getFavAlbumsList by url = " + url, e);
            mFavAlbumsData = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getFavAlbumsList by url = " + url, e);
            mFavAlbumsData = null;
        } catch (IOException e) {
            mLogger.e("+++getFavAlbumsList by url = " + url, e);
            mFavAlbumsData = null;
        } catch (Exception e) {
            mLogger.e("+++getFavAlbumsList by url = " + url, e);
            mFavAlbumsData = null;
        }
        return mFavAlbumsData;
    }

    /**
     * Add to fav
     */
    public boolean myTingAddFav(String url) {
        boolean result = false;
        AddOrCancelFavResult fald;
        if (StringUtils.isEmpty(url)) {
            return result;
        }

        if (mHttpApi == null) {
            return result;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);

        try {
            fald = (AddOrCancelFavResult) mHttpApi.doHttpRequest(httpGet, new AddOrCancelFavResultParser(), HTTP.UTF_8);
            // If the parser returns null, reading mErrorCode here throws a NullPointerException,
            // which the final clause turns into false.
            mLogger.d("++++myTingAddFav,errorCode:" + fald.mErrorCode);

            // The emptiness check comes before equalsIgnoreCase, so a null code gives false
            // without throwing. For example, a code of "22322" fails the first test, matches the
            // second and sets result to true.
            if (!StringUtils.isEmpty(fald.mErrorCode) && fald.mErrorCode.equalsIgnoreCase(SUCCESS_CODE)) {

                result = true;

            } else if (!StringUtils.isEmpty(fald.mErrorCode) && fald.mErrorCode.equalsIgnoreCase(SUCCESS_CODE2)) {
                result = true;

            }

        } catch (AuthorizationException e) {
            mLogger.e("+++myTingAddFav by url = " + url, e);
            result = false;
        } catch (XmlParserParseException e) {
            mLogger.e("+++myTingAddFav by url = " + url, e);
            result = false;
        } catch (XmlParserException e) {
            mLogger.e("+++myTingAddFav by url = " + url, e);
            result = false;
        } catch (IOException e) {
            mLogger.e("+++myTingAddFav by url = " + url, e);
            result = false;
        } catch (Exception e) {
            mLogger.e("+++myTingAddFav by url = " + url, e);
            result = false;
        }
        return result;
    }

    /**
     * Cancel fav
     */
    public boolean myTingCancelFav(String url) {
        boolean result = false;
        AddOrCancelFavResult fald;
        if (StringUtils.isEmpty(url)) {
            return result;
        }

        if (mHttpApi == null) {
            return result;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);

        try {
            fald = (AddOrCancelFavResult) mHttpApi.doHttpRequest(httpGet, new AddOrCancelFavResultParser(), HTTP.UTF_8);
            mLogger.d("++++myTingCancelFav,errorCode:" + fald.mErrorCode);
            if (fald.mErrorCode.equalsIgnoreCase(SUCCESS_CODE)) {

                result = true;

            }

        } catch (AuthorizationException e) {
            mLogger.e("+++myTingCancelFav by url = " + url, e);
            result = false;
        } catch (XmlParserParseException e) {
            mLogger.e("+++myTingCancelFav by url = " + url, e);
            result = false;
        } catch (XmlParserException e) {
            mLogger.e("+++myTingCancelFav by url = " + url, e);
            result = false;
        } catch (IOException e) {
            mLogger.e("+++myTingCancelFav by url = " + url, e);
            result = false;
        } catch (Exception e) {
            mLogger.e("+++myTingCancelFav by url = " + url, e);
            result = false;
        }
        return result;
    }

    /**
     * Differs from the other fetches in three ways: a whitespace-only URL is rejected after
     * trimming, spaces are encoded before the request, and the body is decoded as GBK rather than
     * UTF-8.
     */
    public SongUrlType getSongUrlInfo(String url) {
        SongUrlType sut = null;
        if (url == null || url.trim().length() == 0) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        // Replaces each space with %20 so the GET line stays valid; for example "a b c" becomes
        // "a%20b%20c". Logs below show this encoded form.
        String url1 = StringUtils.replace(url, " ", "%20");
        HttpGet httpGet = mHttpApi.createHttpGet(url1);
        try {
            sut = (SongUrlType) mHttpApi.doHttpRequest(httpGet, new SongUrlParser(), "GBK");
        } catch (AuthorizationException e) {
            mLogger.e("+++getSongUrlInfo by url = " + url1, e);
            sut = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getSongUrlInfo by url = " + url1, e);
            sut = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getSongUrlInfo by url = " + url1, e);
            sut = null;
        } catch (IOException e) {
            mLogger.e("+++getSongUrlInfo by url = " + url1, e);
            sut = null;
        } catch (Exception e) {
            mLogger.e("+++getSongUrlInfo by url = " + url1, e);
            sut = null;
        }
        return sut;
    }

    /**
     * Fetches the new song list and parses it with NewSongListParser; errors are logged with the
     * text getTopList.
     */
    public NewSongListData getNewSongList(String url) {

        NewSongListData list = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            list = (NewSongListData) mHttpApi.doHttpRequest(httpGet, new NewSongListParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getTopList by url = " + url, e);
            list = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getTopList by url = " + url, e);
            list = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getTopList by url = " + url, e);
            list = null;
        } catch (IOException e) {
            mLogger.e("+++getTopList by url = " + url, e);
            list = null;
        } catch (Exception e) {
            mLogger.e("+++getTopList by url = " + url, e);
            list = null;
        }
        return list;
    }

    /**
     * Static, so shared by every instance and filled once when the class loads. It maps the id
     * strings that appear in the homepage JSON "id" field to the display labels stored in
     * mTrackName. The label under "4" is the one the homepage method moves to the front.
     */
    static HashMap<String, String> HOME_PAGE_HASH = new HashMap<String, String>();

    static {
        HOME_PAGE_HASH.put("1", "新歌榜");
        HOME_PAGE_HASH.put("2", "热歌榜");
        HOME_PAGE_HASH.put("3", "新歌速递");
        HOME_PAGE_HASH.put("4", "精选专题");
        HOME_PAGE_HASH.put("5", "专辑");
        HOME_PAGE_HASH.put("6", "歌手");
    }

    /**
     * Returns three kinds of result: null for an empty URL or a missing api, an empty list when
     * offline or on any failure, and otherwise the entry for id "4" followed by the remaining
     * entries in response order.
     */
    public ArrayList<BaiduMp3MusicFile> getOnlineMusicHomepageFromSever(String url) {
        ArrayList<BaiduMp3MusicFile> arrayList = new ArrayList<BaiduMp3MusicFile>();
        ArrayList<BaiduMp3MusicFile> mFavoriteAppDataList = new ArrayList<BaiduMp3MusicFile>();

        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }

        // The request is built before the network check, so when offline it is simply discarded
        // and the empty list is returned.
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        if (!NetworkHelpers.isNetworkAvailable(mContext)) {

            return mFavoriteAppDataList;

        }

        try {
            LogUtil.d(TAG, "getOnlineMusicHomepageFromSever url : " + url);
            HttpResponse httpResponse = mHttpApi.executeHttpRequest(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            String result = EntityUtils.toString(httpEntity);
            LogUtil.d(TAG, "getOnlineMusicHomepageFromSever result : " + result);
            JSONObject resultObject = new JSONObject(result);
            // optJSONArray gives null when "desc" is missing or is not an array; length() then
            // throws, the catch below handles it and the method returns the still-empty list.
            JSONArray jsonArray = resultObject.optJSONArray("desc");
            int length = jsonArray.length();

            JSONObject temp = null;
            BaiduMp3MusicFile tempfavorite;
            // This entry is added at index 0 whether or not the response holds the featured label.
            // If it does not, the object keeps its default fields.
            BaiduMp3MusicFile Special_issue = new BaiduMp3MusicFile();
            for (int i = 0; i < length; i++) {
                temp = jsonArray.getJSONObject(i);
                tempfavorite = new BaiduMp3MusicFile();

                // The id is read twice: as a long for mId_1 and as a string to look up the label.
                // An id with no entry in HOME_PAGE_HASH, such as "7", gets a null mTrackName and
                // is still added in order.
                tempfavorite.mId_1 = temp.optLong("id");
                tempfavorite.mTrackName = HOME_PAGE_HASH.get(temp.optString("id"));
                tempfavorite.mArtistName = temp.optString("content");

                // the featured topic entry always goes first
                if ("精选专题".equals(tempfavorite.mTrackName)) {
                    Special_issue.mId_1 = tempfavorite.mId_1;
                    Special_issue.mTrackName = tempfavorite.mTrackName;
                    Special_issue.mArtistName = tempfavorite.mArtistName;

                } else {
                    arrayList.add(tempfavorite);
                }

            }
            // Nothing is added to the result until the loop finishes, so a failure partway through
            // returns an empty list rather than a partial one. Example: ids 1, 4, 6 give [entry 4,
            // entry 1, entry 6]. If several entries carry the id 4 label, the last one's values
            // are the ones kept.
            mFavoriteAppDataList.add(Special_issue);
            mFavoriteAppDataList.addAll(arrayList);

        } catch (Exception e) {
            // Any exception is only printed; the list returned is whatever had been added before
            // the failure, which is empty for any error thrown inside the try.
            e.printStackTrace();
        }

        return mFavoriteAppDataList;
    }

    /**
     * Fetches the new album list and parses it with NewAlbumListParser; any failure gives null.
     */
    public NewAlbumListData getNewAlbumList(String url) {
        NewAlbumListData list = null;

        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            list = (NewAlbumListData) mHttpApi.doHttpRequest(httpGet, new NewAlbumListParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getNewAlbumList by url = " + url, e);
            list = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getNewAlbumList by url = " + url, e);
            list = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getNewAlbumList by url = " + url, e);
            list = null;
        } catch (IOException e) {
            mLogger.e("+++getNewAlbumList by url = " + url, e);
            list = null;
        } catch (Exception e) {
            mLogger.e("+++getNewAlbumList by url = " + url, e);
            list = null;
        }
        return list;
    }

    /**
     * Replaces the focus cache with the whole response body. A null or empty body leaves the
     * existing file unchanged, so the last good copy is never wiped by an empty reply.
     */
    private void storeFocusList(String result) {
        LogUtil.d(TAG, "storeFocusList : " + result);
        if (!TextUtils.isEmpty(result)) {
            FileUtils.clearFile(mContext, Config.PATH_DATA_FOCUS);
            FileUtils.writeToFile(mContext, result.getBytes(),
                    Config.PATH_DATA_FOCUS);
        }
    }

    /**
     * Returns the cached focus body for parseFocusList; that parser returns null for a null or
     * empty string, so a missing cache ends the fallback with null.
     */
    private String loadOldFocusList() {
        return FileUtils.loadString(mContext, Config.PATH_DATA_FOCUS);
    }

    /**
     * One vote cache file is written by both getVoteList and getVoteDetailList, so whichever of
     * them last parsed a fresh response decides what the other's fallback reads.
     */
    private void storeVoteList(String result) {
        LogUtil.d(TAG, "storeVoteList : " + result);
        if (!TextUtils.isEmpty(result)) {
            FileUtils.clearFile(mContext, Config.PATH_DATA_VOTE);
            FileUtils.writeToFile(mContext, result.getBytes(),
                    Config.PATH_DATA_VOTE);
        }
    }

    private String loadOldVoteList() {
        return FileUtils.loadString(mContext, Config.PATH_DATA_VOTE);
    }

    /**
     * Each list is cached in its own file named PATH_DATA_TOP_LIST + "_" + code. Callers pass the
     * MD5 of the request URL as code, so getTopList and getTopItems follow the same naming. The
     * log line uses the text storeFocusList.
     */
    private void storeTopList(String result, String code) {
        LogUtil.d(TAG, "storeFocusList : " + result);
        if (!TextUtils.isEmpty(result)) {
            FileUtils.clearFile(mContext, Config.PATH_DATA_TOP_LIST
                    + "_" + code);
            FileUtils.writeToFile(mContext, result.getBytes(), Config.PATH_DATA_TOP_LIST + "_" + code);
        }

    }

    /**
     * Reads back the file written by storeTopList for the same code; callers parse the result and
     * treat a null parse as no data.
     */
    private String loadTopList(String code) {
        return FileUtils.loadString(mContext, Config.PATH_DATA_TOP_LIST
                + "_" + code);
    }

    /**
     * Parses the focus JSON into one FocusItemData per element of the "pic" array. It returns null
     * for an empty input, for a missing "pic" (getJSONArray throws and the catch sets null), for
     * an empty array, or for any JSON error. Missing fields in an element fall back to optString's
     * empty string or optInt's 0.
     */
    private FocusListData parseFocusList(String str) {
        FocusListData fld = new FocusListData();

        try {
            Log.d("getFocusList", "response : " + str);
            if (StringUtils.isEmpty(str)) {
                return null;
            }
            JSONObject focusResJson = new JSONObject(str);
            JSONArray focusPicJsonArray = focusResJson.getJSONArray("pic");
            if (null == focusPicJsonArray || focusPicJsonArray.length() <= 0) {
                return null;
            }

            JSONObject item = null;
            FocusItemData fid = null;
            for (int j = 0; j < focusPicJsonArray.length(); j++) {
                item = focusPicJsonArray.getJSONObject(j);
                if (null == item) {
                    break;
                }
                fid = new FocusItemData();
                fid.mImageUrl = item.optString("randpic");
                fid.mImageDescription = item.optString("randpic_desc");
                fid.mIsPublish = item.optInt("is_publish");
                fid.mType = item.optInt("type");
                fid.mCode = item.optString("code");
                fid.mLink = item.optString("link");
                fld.addItem(fid);
            }


        } catch (Exception e) {
            e.printStackTrace();
            fld = null;
        }

        return fld;

    }

    /**
     * Parses the top-list XML string with a namespace-aware pull parser and TopListParser. It
     * returns null for an empty input or a parse error, so callers can use null to trigger their
     * cache fallback.
     */
    private TopListData parseTopListData(String topListStr) {
        TopListData tld = null;

        if (TextUtils.isEmpty(topListStr)) {
            return tld;
        }

        TopListParser tlp = new TopListParser();
        try {
            XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
            mFactory.setNamespaceAware(true);
            XmlPullParser parser = mFactory.newPullParser();
            parser.setInput(new StringReader(topListStr));
            tld = tlp.parse(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (XmlParserParseException e) {
            e.printStackTrace();
        } catch (XmlParserError e) {
            e.printStackTrace();
        } finally {
            // Returning inside finally discards any exception still in flight, including ones not
            // caught above, so this method never throws and gives null whenever parse did not
            // finish.
            return tld;
        }

    }

    /**
     * Same steps as parseTopListData but with TopListSongParser, producing the song entries of one
     * list; null means empty input or a failed parse.
     */
    private TopListSongsData parseTopListSongsData(String topListStr) {
        TopListSongsData tld = null;

        if (TextUtils.isEmpty(topListStr)) {
            return tld;
        }

        TopListSongParser tlp = new TopListSongParser();
        try {
            XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
            mFactory.setNamespaceAware(true);
            XmlPullParser parser = mFactory.newPullParser();
            parser.setInput(new StringReader(topListStr));
            tld = tlp.parse(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (XmlParserParseException e) {
            e.printStackTrace();
        } catch (XmlParserError e) {
            e.printStackTrace();
        } finally {
            return tld;
        }

    }

    /**
     * Tries the network first and falls back to the cache. When offline, or when the request
     * throws, response stays null, the first parse gives null and the cached body is parsed
     * instead. Null comes back only for an empty URL, a missing api, or when neither source
     * parses.
     */
    public FocusListData getFocusList(String url) {
        FocusListData fld = null;

        if (!StringUtils.isEmpty(url) && null != mHttpApi) {

            HttpGet httpGet = mHttpApi.createHttpGet(url);

            String response = null;
            if (NetworkHelpers.isNetworkAvailable(mContext)) {

                try {
                    HttpResponse httpResponse = mHttpApi.executeHttpRequest(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    response = EntityUtils.toString(httpEntity);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The first parse runs even when response is null, so the offline case and the
            // failed-request case both reach the same fallback branch.
            fld = parseFocusList(response);
            LogUtil.d(TAG, "getFocusList fld == null " + (fld == null));
            if (fld == null) {
                response = loadOldFocusList();
                LogUtil.d(TAG, "loadOldFocusList : " + response);
                if (response != null) {
                    LogUtil.d(TAG, "loadOldFocusList result.length() : " + response.length());
                }
                fld = parseFocusList(response);

            } else {
                // Only a body that parsed into a list is stored, so the cache always holds the
                // last response that produced data.
                storeFocusList(response);
            }
        }
        return fld;
    }


    /**
     * Follows the same network-then-cache flow as getFocusList, using VoteDataParser.parseVoteList
     * and the vote cache file.
     */
    public VoteListData getVoteList(String url) {
        VoteListData vld = null;
        if (!StringUtils.isEmpty(url) && null != mHttpApi) {
            HttpGet httpGet = mHttpApi.createHttpGet(url);
            String response = null;
            if (NetworkHelpers.isNetworkAvailable(mContext)) {

                try {
                    HttpResponse httpResponse = mHttpApi.executeHttpRequest(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    response = EntityUtils.toString(httpEntity);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // One parser instance handles both the network body and, when that fails, the cached
            // body.
            VoteDataParser vplVote = new VoteDataParser();
            vld = vplVote.parseVoteList(response);
            LogUtil.d(TAG, "getVoteList vld == null " + (vld == null));
            if (vld == null) {
                response = loadOldVoteList();
                LogUtil.d(TAG, "loadOldFocusList : " + response);
                if (response != null) {
                    LogUtil.d(TAG, "loadOldVoteList result.length() : " + response.length());
                }
                vld = vplVote.parseVoteList(response);

            } else {
                storeVoteList(response);
            }
        }
        return vld;
    }


    /**
     * Same flow as getVoteList but parsed by VoteDetailListParser. It reads and writes the same
     * vote cache file as getVoteList, so a fallback here may parse a body that getVoteList stored.
     */
    public VoteDetailListData getVoteDetailList(String url) {
        VoteDetailListData vld = null;
        if (!StringUtils.isEmpty(url) && null != mHttpApi) {
            HttpGet httpGet = mHttpApi.createHttpGet(url);
            String response = null;
            if (NetworkHelpers.isNetworkAvailable(mContext)) {

                try {
                    HttpResponse httpResponse = mHttpApi.executeHttpRequest(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    response = EntityUtils.toString(httpEntity);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            VoteDetailListParser vplVote = new VoteDetailListParser();
            vld = vplVote.parseVoteList(response);
            LogUtil.d(TAG, "getVoteList vld == null " + (vld == null));
            if (vld == null) {
                response = loadOldVoteList();
                LogUtil.d(TAG, "loadOldFocusList : " + response);
                if (response != null) {
                    LogUtil.d(TAG, "loadOldVoteList result.length() : " + response.length());
                }
                vld = vplVote.parseVoteList(response);

            } else {
                storeVoteList(response);
            }
        }
        return vld;
    }

    /**
     * Fetches and parses with parseVoteForSinggerList, without any cache. When offline or when the
     * request throws, the parser receives null, and nothing is stored or loaded.
     */
    public VoteDetailListData getVoteResultList(String url) {

        VoteDetailListData vld = null;
        if (!StringUtils.isEmpty(url) && null != mHttpApi) {
            HttpGet httpGet = mHttpApi.createHttpGet(url);
            String response = null;
            if (NetworkHelpers.isNetworkAvailable(mContext)) {

                try {
                    HttpResponse httpResponse = mHttpApi.executeHttpRequest(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    response = EntityUtils.toString(httpEntity);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            VoteDetailListParser vplVote = new VoteDetailListParser();
            vld = vplVote.parseVoteForSinggerList(response);
        }
        return vld;

    }

    /**
     * isAssigned true skips the request even when online, so the result comes from the cached file
     * for this URL; the request is also skipped when offline. The freshly fetched list is stored
     * only when it parses.
     */
    public TopListData getTopList(String url, boolean isAssigned) {
        TopListData tld = null;
        if (!StringUtils.isEmpty(url) && null != mHttpApi) {

            HttpGet httpGet = mHttpApi.createHttpGet(url);
            String response = null;

            if (NetworkHelpers.isNetworkAvailable(mContext)) {
                if (!isAssigned) {
                    try {
                        HttpResponse httpResponse = mHttpApi.executeHttpRequest(httpGet);
                        HttpEntity httpEntity = httpResponse.getEntity();
                        response = EntityUtils.toString(httpEntity);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            tld = parseTopListData(response);
            LogUtil.d(TAG, "getTopList tld == null " + (tld == null));

            // The cache key is the MD5 of the full URL, so the same list requested with a
            // different query string uses a different file. It is computed before the branch
            // because the load and the store both need it.
            String code = MD5Util.encode(url);
            if (tld == null) {
                response = loadTopList(code);
                LogUtil.d(TAG, "loadTopList : " + response);
                if (response != null) {
                    LogUtil.d(TAG, "loadTopList result.length() : " + response.length());
                }
                tld = parseTopListData(response);
            } else {
                storeTopList(response, code);
            }
        }
        return tld;
    }

    /**
     * @param isAssigned true to skip the network and read the cached list
     */
    public TopListSongsData getTopItems(String url, Context context, boolean isAssigned) {
        TopListSongsData tld = null;

        if (!StringUtils.isEmpty(url) && null != mHttpApi) {

            if (context == null) {
                LogUtil.d(TAG, "getTopItems context == null");
            }
            HttpGet httpGet = mHttpApi.createHttpGet(url);
            String response = null;

            if (NetworkHelpers.isNetworkAvailable(context)) {

                if (!isAssigned) {
                    try {
                        HttpResponse httpResponse = mHttpApi.executeHttpRequest(httpGet);
                        HttpEntity httpEntity = httpResponse.getEntity();
                        response = EntityUtils.toString(httpEntity);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Any parse failure, or a skipped request, leads to the cached file named from the MD5
            // of this URL; a successful parse rewrites that file.
            tld = parseTopListSongsData(response);
            LogUtil.d(TAG, "getTopItems data == null " + (tld == null));

            String code = MD5Util.encode(url);
            if (tld == null) {
                response = loadTopList(code);
                LogUtil.d(TAG, "getTopItems : " + response);
                if (response != null) {
                    LogUtil.d(TAG, "getTopItems result.length() : " + response.length());
                }
                tld = parseTopListSongsData(response);
            } else {
                storeTopList(response, code);
            }
        }

        return tld;
    }

    /**
     * Fetches the official list and parses it with OfficialDiyListParser; errors are logged with
     * the text getDiyalbumList.
     */
    public OfficialDiyListData getOfficialalbumList(String url) {
        OfficialDiyListData dld = null;

        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            dld = (OfficialDiyListData) mHttpApi.doHttpRequest(httpGet, new OfficialDiyListParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            dld = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            dld = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            dld = null;
        } catch (IOException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            dld = null;
        } catch (Exception e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            dld = null;
        }
        return dld;
    }

    /**
     * Fetches one official list entry and parses it with OfficialDiyListItemParser; errors are
     * logged with the text getDiyalbumItem.
     */
    public OfficialDiyListItemData getOfficialalbumItem(String url) {
        OfficialDiyListItemData diyli = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);

        try {
            diyli = (OfficialDiyListItemData) mHttpApi.doHttpRequest(httpGet, new OfficialDiyListItemParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getDiyalbumItem by url = " + url, e);
            diyli = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getDiyalbumItem by url = " + url, e);
            diyli = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getDiyalbumItem by url = " + url, e);
            diyli = null;
        } catch (IOException e) {
            mLogger.e("+++getDiyalbumItem by url = " + url, e);
            diyli = null;
        } catch (Exception e) {
            mLogger.e("+++getDiyalbumItem by url = " + url, e);
            diyli = null;
        }
        return diyli;
    }

    /**
     * Fetches the user-made album list and parses it with DiyalbumListParser; any failure gives
     * null.
     */
    public DiyalbumListData getDiyalbumList(String url) {
        DiyalbumListData dld = null;

        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            dld = (DiyalbumListData) mHttpApi.doHttpRequest(httpGet, new DiyalbumListParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            dld = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            dld = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            dld = null;
        } catch (IOException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            dld = null;
        } catch (Exception e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            dld = null;
        }
        return dld;
    }

    /**
     * Fetches one user-made album and parses it with DiyalbumItemParser; any failure gives null.
     */
    public DiyalbumListItemData getDiyalbumItem(String url) {
        DiyalbumListItemData diyli = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);

        try {
            diyli = (DiyalbumListItemData) mHttpApi.doHttpRequest(httpGet, new DiyalbumItemParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getDiyalbumItem by url = " + url, e);
            diyli = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getDiyalbumItem by url = " + url, e);
            diyli = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getDiyalbumItem by url = " + url, e);
            diyli = null;
        } catch (IOException e) {
            mLogger.e("+++getDiyalbumItem by url = " + url, e);
            diyli = null;
        } catch (Exception e) {
            mLogger.e("+++getDiyalbumItem by url = " + url, e);
            diyli = null;
        }
        return diyli;
    }

    /**
     * Fetches an album list and parses it with AlbumListParser; errors are logged with the text
     * getDiyalbumList.
     */
    public AlbumListData getAlbumList(String url) {
        AlbumListData dld = null;

        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            dld = (AlbumListData) mHttpApi.doHttpRequest(httpGet, new AlbumListParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            dld = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            dld = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            dld = null;
        } catch (IOException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            dld = null;
        } catch (Exception e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            dld = null;
        }
        return dld;
    }

    /**
     * Fetches one album's items and parses them with AlbumListItemParser; errors are logged with
     * the text getDiyalbumList.
     */
    public AlbumListItemData getAlbumItem(String url) {
        AlbumListItemData diyli = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);

        try {
            diyli = (AlbumListItemData) mHttpApi.doHttpRequest(httpGet, new AlbumListItemParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            diyli = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            diyli = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            diyli = null;
        } catch (IOException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            diyli = null;
        } catch (Exception e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            diyli = null;
        }
        return diyli;
    }

    /**
     * Fetches the hot artist list and parses it with HotArtistListParser; errors are logged with
     * the text getDiyalbumList.
     */
    public HotArtistListData getHotArtistList(String url) {
        HotArtistListData hald = null;

        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            hald = (HotArtistListData) mHttpApi.doHttpRequest(httpGet, new HotArtistListParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            hald = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            hald = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            hald = null;
        } catch (IOException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            hald = null;
        } catch (Exception e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            hald = null;
        }
        return hald;
    }

    /**
     * Fetches one hot artist's albums and parses them with HotArtistAlbumListParser. The result,
     * including null after a failure, is logged before it is returned.
     */
    public HotArtistAlbumListData getHotArtistAlbumList(String url) {
        HotArtistAlbumListData haald = null;

        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            haald = (HotArtistAlbumListData) mHttpApi.doHttpRequest(httpGet, new HotArtistAlbumListParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            haald = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            haald = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            haald = null;
        } catch (IOException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            haald = null;
        } catch (Exception e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            haald = null;
        }
        mLogger.i("content . haald=" + haald);
        return haald;
    }

    /**
     * Fetches one hot artist's songs and parses them with HotArtistSongListParser; any failure
     * gives null.
     */
    public HotArtistSongListData getHotArtistSongList(String url) {
        HotArtistSongListData hasld = null;

        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            hasld = (HotArtistSongListData) mHttpApi.doHttpRequest(httpGet, new HotArtistSongListParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            hasld = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            hasld = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            hasld = null;
        } catch (IOException e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            hasld = null;
        } catch (Exception e) {
            mLogger.e("+++getDiyalbumList by url = " + url, e);
            hasld = null;
        }
        return hasld;
    }


    /**
     * Fetches the radio channel list and parses it with RadioListParser; any failure gives null.
     */
    public RadioListData getRadioList(String url) {
        RadioListData rld = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            rld = (RadioListData) mHttpApi.doHttpRequest(httpGet, new RadioListParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getRadioList by url = " + url, e);
            rld = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getRadioList by url = " + url, e);
            rld = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getRadioList by url = " + url, e);
            rld = null;
        } catch (IOException e) {
            mLogger.e("+++getRadioList by url = " + url, e);
            rld = null;
        } catch (Exception e) {
            mLogger.e("+++getRadioList by url = " + url, e);
            rld = null;
        }

        return rld;
    }

    /**
     * Fetches the public radio channels and parses them with RadioPublicChannelParser; any failure
     * gives null.
     */
    public RadioPublicChannelData getRadioPublicChannel(String url) {
        RadioPublicChannelData rpcd = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            rpcd = (RadioPublicChannelData) mHttpApi.doHttpRequest(httpGet, new RadioPublicChannelParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getRadioPublicChannel by url = " + url, e);
            rpcd = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getRadioPublicChannel by url = " + url, e);
            rpcd = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getRadioPublicChannel by url = " + url, e);
            rpcd = null;
        } catch (IOException e) {
            mLogger.e("+++getRadioPublicChannel by url = " + url, e);
            rpcd = null;
        } catch (Exception e) {
            mLogger.e("+++getRadioPublicChannel by url = " + url, e);
            rpcd = null;
        }
        return rpcd;
    }

    /**
     * Fetches the artist radio channels and parses them with RadioArtistChannelParser; any failure
     * gives null.
     */
    public RadioArtistChannelData getRadioArtistChannel(String url) {
        RadioArtistChannelData racd = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            racd = (RadioArtistChannelData) mHttpApi.doHttpRequest(httpGet, new RadioArtistChannelParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getRadioArtistChannel by url = " + url, e);
            racd = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getRadioArtistChannel by url = " + url, e);
            racd = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getRadioArtistChannel by url = " + url, e);
            racd = null;
        } catch (IOException e) {
            mLogger.e("+++getRadioArtistChannel by url = " + url, e);
            racd = null;
        } catch (Exception e) {
            mLogger.e("+++getRadioArtistChannel by url = " + url, e);
            racd = null;
        }
        return racd;
    }

    /**
     * Fetches artist detail text for radio and parses it with RadioArtistDetailMessageParser;
     * errors are logged with the text getRadioArtistChannel.
     */
    public RadioArtistDetailData getRadioArtistDetailMessage(String url) {
        RadioArtistDetailData radd = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            radd = (RadioArtistDetailData) mHttpApi.doHttpRequest(httpGet, new RadioArtistDetailMessageParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getRadioArtistChannel by url = " + url, e);
            radd = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getRadioArtistChannel by url = " + url, e);
            radd = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getRadioArtistChannel by url = " + url, e);
            radd = null;
        } catch (IOException e) {
            mLogger.e("+++getRadioArtistChannel by url = " + url, e);
            radd = null;
        } catch (Exception e) {
            mLogger.e("+++getRadioArtistChannel by url = " + url, e);
            radd = null;
        }
        return radd;
    }


    /**
     * Fetches the personal radio channel and parses it with RadioPersonalChannelParser; any
     * failure gives null.
     */
    public RadioPersonalChannelData getRadioPersonalChannel(String url) {
        RadioPersonalChannelData rpcd = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            rpcd = (RadioPersonalChannelData) mHttpApi.doHttpRequest(httpGet, new RadioPersonalChannelParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getRadioPersonalChannel by url = " + url, e);
            rpcd = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getRadioPersonalChannel by url = " + url, e);
            rpcd = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getRadioPersonalChannel by url = " + url, e);
            rpcd = null;
        } catch (IOException e) {
            mLogger.e("+++getRadioPersonalChannel by url = " + url, e);
            rpcd = null;
        } catch (Exception e) {
            mLogger.e("+++getRadioPersonalChannel by url = " + url, e);
            rpcd = null;
        }
        return rpcd;
    }

    /**
     * Fetches the favourite radio channels and parses them with RadioFavChannelParser; errors are
     * logged with the text getRadioPersonalChannel.
     */
    public RadioFavChannelData getRadioFavChannel(String url) {
        RadioFavChannelData rfcd = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            rfcd = (RadioFavChannelData) mHttpApi.doHttpRequest(httpGet, new RadioFavChannelParser(), HTTP.UTF_8);
            // rfcd.mItems is read right after parsing, so a null result or a null mItems throws
            // here, and the catch turns the result into null even though the request succeeded.
            mLogger.d("size" + rfcd.mItems.size());
            mLogger.d("size" + rfcd.mItems.size());

        } catch (AuthorizationException e) {
            mLogger.e("+++getRadioPersonalChannel by url = " + url, e);
            rfcd = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getRadioPersonalChannel by url = " + url, e);
            rfcd = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getRadioPersonalChannel by url = " + url, e);
            rfcd = null;
        } catch (IOException e) {
            mLogger.e("+++getRadioPersonalChannel by url = " + url, e);
            rfcd = null;
        } catch (Exception e) {
            mLogger.e("+++getRadioPersonalChannel by url = " + url, e);
            rfcd = null;
        }
        return rfcd;
    }

    /**
     * Fetches search suggestions and parses them with a new SearchSuggestionDataParser; errors are
     * logged with the text getSearchResult.
     */
    public SearchSuggestionData getSearchSuggestionResult(String url) {

        SearchSuggestionData srd = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        SearchSuggestionDataParser srdp = new SearchSuggestionDataParser();
        try {
            srd = (SearchSuggestionData) mHttpApi.doHttpRequest(httpGet, srdp, HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getSearchResult by url = " + url, e);
            srd = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getSearchResult by url = " + url, e);
            srd = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getSearchResult by url = " + url, e);
            srd = null;
        } catch (IOException e) {
            mLogger.e("+++getSearchResult by url = " + url, e);
            srd = null;
        } catch (Exception e) {
            mLogger.e("+++getSearchResult by url = " + url, e);
            srd = null;
        }
        return srd;
    }

    /**
     * Fetches the hot search list and parses it with SearchHotlistDataParser; errors are logged
     * with the text getSearchResult.
     */
    public SearchHotlistData getHotlistResult(String url) {

        SearchHotlistData srd = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        SearchHotlistDataParser srdp = new SearchHotlistDataParser();
        try {
            srd = (SearchHotlistData) mHttpApi.doHttpRequest(httpGet, srdp, HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getSearchResult by url = " + url, e);
            srd = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getSearchResult by url = " + url, e);
            srd = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getSearchResult by url = " + url, e);
            srd = null;
        } catch (IOException e) {
            mLogger.e("+++getSearchResult by url = " + url, e);
            srd = null;
        } catch (Exception e) {
            mLogger.e("+++getSearchResult by url = " + url, e);
            srd = null;
        }
        return srd;
    }

    /**
     * Sends an HTTP GET like the other fetches and parses the body with PersonPhotoListParser;
     * errors are logged with the text getRadioPersonalChannel and give null.
     */
    public PersonPhotoListItemData getLocalPersonalPhotoList(String url) {

        PersonPhotoListItemData mPersonalPhoto = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (mHttpApi == null) {
            return null;
        }
        HttpGet httpGet = mHttpApi.createHttpGet(url);
        try {
            mPersonalPhoto = (PersonPhotoListItemData) mHttpApi.doHttpRequest(httpGet, new PersonPhotoListParser(), HTTP.UTF_8);
        } catch (AuthorizationException e) {
            mLogger.e("+++getRadioPersonalChannel by url = " + url, e);
            mPersonalPhoto = null;
        } catch (XmlParserParseException e) {
            mLogger.e("+++getRadioPersonalChannel by url = " + url, e);
            mPersonalPhoto = null;
        } catch (XmlParserException e) {
            mLogger.e("+++getRadioPersonalChannel by url = " + url, e);
            mPersonalPhoto = null;
        } catch (IOException e) {
            mLogger.e("+++getRadioPersonalChannel by url = " + url, e);
            mPersonalPhoto = null;
        } catch (Exception e) {
            mLogger.e("+++getRadioPersonalChannel by url = " + url, e);
            mPersonalPhoto = null;
        }
        return mPersonalPhoto;
    }
}
