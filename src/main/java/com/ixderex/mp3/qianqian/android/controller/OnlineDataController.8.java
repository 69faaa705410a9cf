package com.ixderex.mp3.qianqian.android.controller;

import android.content.Context;

import com.baidu.algorithm.aes.AES;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongDetail;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongUrlDetail;
import com.ixderex.mp3.qianqian.android.http.AbstractHttpApi;
import com.ixderex.mp3.qianqian.android.log.DeviceInfo;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.qianqian.android.utils.FilenameUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class OnlineDataController {

    private MyLogger mLogger;
    private Context mContext;

    /**
     * Skips lookup when mPath names an existing file. Otherwise it takes the image and lyric links
     * from the cached detail and picks one URL entry: bitrate "128" first, then an audition link,
     * then the first entry.
     */
    public void getNewBaiduMp3MusicFile(BaiduMp3MusicFile baiduItem) {
        if(baiduItem== null)
            return;
        String trackName = baiduItem.mTrackName;
        String artstName = baiduItem.mArtistName;
        String albumName = baiduItem.mAlbumName;
        // These resets run before the early return, so a local-file hit still clears the image and
        // lyric paths.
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
					// The list was checked to be non-empty above, so get(0) cannot go out of
					// range.
					songUrlDetail = songUrlDetailArrayList.get(0);
				}
			}
			if (songUrlDetail != null)
			{
				baiduItem.mRealUrl = songUrlDetail.mFileLink;
				fileExt = songUrlDetail.mFileExt;
				baiduItem.mFileExt = fileExt;
			}
						
			// fileExt stays empty unless an entry was picked, so mPath is only replaced when an
			// extension is known.
			if (!isEmpty(fileExt)) //有扩展名的话，就基于扩展名查找本地歌曲路径
			{
		         String findSong = LocalController.buildFindPath(artstName, albumName, trackName, fileExt);
		         filepath = LocalController.getLocalSongPath(findSong);
		         baiduItem.mPath = filepath;
			}
		}
    }

    /**
     * Returns null for an empty list, an id outside 20000 to 59999, or no entry whose
     * mIdInMusicInfo matches. Unlike getNewBaiduMp3MusicFile, it keeps mImagePath, sets type 3 and
     * fills missing names from the song detail.
     */
    public BaiduMp3MusicFile getRadioBaiduMp3MusicFileById(ArrayList<BaiduMp3MusicFile> lstplayList, long id) {
    	mLogger.i("getRadioBaiduMp3MusicFileById = " + id);
        BaiduMp3MusicFile baiduItem = null;
        if (lstplayList == null || lstplayList.size() == 0) {
          return null;
        }

        // Only ids from 20000 up to 59999 are accepted, so 19999 and 60000 both return null.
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
		    // The album image is overwritten only when the detail has one, so an existing link is
		    // kept.
		    if(!StringUtils.isEmpty(songDetail.mPicSmall))
		        baiduItem.mAlbumImage = songDetail.mPicSmall;
			baiduItem.mLyricLink = songDetail.mLrcLink;
			// Names are filled in before buildFindPath below, so the local search uses them.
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
     * Returns "" for a negative id or a missing detail, and takes the first entry without any
     * bitrate preference.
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
		// Only ids of 60000 and above are looked up in the now-playing list; smaller ids return
		// "".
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
		// Only ids from 50000 up to 59999 are handled here.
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
	 * Lookup order: a local lyric file, then mLyricLink, then the song detail by mId_1, then a
	 * search by title and artist. A download happens only when isOnline and connect are both true.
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
				songDetail = getSongDetail(musicFile.mId_1);
				if (songDetail != null) {
					// The fetched link is stored on the item, so later calls skip the detail
					// request.
					musicFile.mLyricLink = songDetail.mLrcLink;
					lyricUrl = musicFile.mLyricLink;			    
				}else{
				    //先用id取再用歌名取
				    lyricUrl = getLyricLink(trackName, artstName);
				}
			}
			if (isEmpty(lyricUrl))
			    return "";
			
			//联网时才下载
			if(!isOnline || !connect)
			    return lyricLocal;
			
			// 开始下载
			String lyricTingPath = EnvironmentUtilities.getTingLyricPath();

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
     * Return values differ by path: null when saveFileName is empty or an exception is thrown, ""
     * when the URL is empty or the response is rejected, and the absolute path on success. The
     * file name is saveFileName plus the URL's extension, so name "a" with a URL ending in "x.lrc"
     * gives "a.lrc".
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
	// An existing file is returned at once, with no request and no log entry, so every later call
	// for the same name reuses it.
	if (file.exists()) {
	    result = file.getAbsolutePath();
	} else {
	    // ＋＋做预统计
	    LogController logController = LogController.createInstance(mContext);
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
		// HttpClient reports an unknown content length as negative, so a response without a length
		// header counts as a failure even with status 200.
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
						// The download is saved under the same album name used for the local
						// lookup, so the next call finds it locally.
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

		// This uses createHttpClientSimple, while the album download uses createHttpClientSimple2.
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
	 * request, and the response status is not checked, so the body of any status is saved.
	 */
	protected String writeToFile(String saveFileName, String urlItem,
			String savePath, DefaultHttpClient http) throws IOException,
			ClientProtocolException, FileNotFoundException 
	{
		File file = new File(savePath + EnvironmentUtilities.SYSTEM_SEPARATOR
				+ saveFileName);
		if (!file.exists()) 
		{
			file.createNewFile();
			
			HttpGet request = new HttpGet(urlItem.trim());
			HttpResponse response = http.execute(request);
			HttpEntity resEntity = response.getEntity();
			
			InputStream is = resEntity.getContent();

			FileOutputStream fileOutputStream = new FileOutputStream(file);
			int ch = -1;
			while ((ch = is.read()) != -1) {
				fileOutputStream.write(ch);
			}
			fileOutputStream.close();
			is.close();
		}

		return file.getAbsolutePath();
	}

    private boolean isEmpty(String text) {
        return (text == null) || (text.length() == 0);
    }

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
     * Both values are URL-encoded before being appended, so spaces or ampersands in them do not
     * break the query.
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
