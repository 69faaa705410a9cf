/*
 * Finds a cover image for a song, either from files already on storage or by downloading one, and
 * reports the file path through a callback. Two background tasks do the work: GetRealImage handles
 * a BaiduMp3MusicFile and answers through mCbImageGet, while GetLocalSongImage handles a song and
 * singer pair and answers through mCbUserImageGet. Each task checks a fixed list of candidate file
 * names first, then asks OnlineDataController for a link and saves it with downloadAlbumImageFile
 * and writeToFile. Both tasks read the shared mount, network, download and user-search flags, so
 * setMediaMount and setNetworkAvail must be called before starting, since both flags begin false.
 */
package com.ixderex.mp3.qianqian.android.service;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixderex.mp3.qianqian.android.business.XmlParserHttpApi;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongDetail;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.http.AbstractHttpApi;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.FlowRateManagement;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageGetter {
	boolean DEBUG = false;
	final String TAG = "ImageGetter";

	/**
	 * Results from GetRealImage go here; when it is null, a finished task delivers nothing.
	 */
	private CbImageGet mCbImageGet;
	/**
	 * Results from GetLocalSongImage go here and are dropped the same way when it is null.
	 */
	private CbImageGet mCbUserImageGet;
	private Context mContext;
	MyLogger mLogger = MyLogger.getLogger(TAG);;
	private boolean mIsNetworkAvail;
	private boolean mIsMediaMount;

	GetRealImage mGetRealImage;
	OnlineDataController mOnlineDataController;
	GetLocalSongImage mGetLocalSongImage;

	XmlParserHttpApi mHttpApi;
	private boolean mIsDownload = true;
	/**
	 * Besides allowing the network lookup, this decides in writeToFile whether an existing file is
	 * replaced. GetLocalSongImage sets it back to false at the end of each run.
	 */
	private boolean mIsUserSearch = true;
	
	private boolean mIsOnlineMusic = false;

	/**
	 * Invoked from onPostExecute on the main thread, and only with a non-empty path.
	 */
	public interface CbImageGet {
		public void onImageGet(long audioId, String imagePath);
	}

	private LogController mLogController;

	public ImageGetter(Context ctx) {
		mContext = ctx;
		mOnlineDataController = new OnlineDataController(ctx);
		mLogController = LogController.createInstance(mContext);
	}

	public void setMediaMount(boolean isMount) {
		mIsMediaMount = isMount;
	}

	public void setNetworkAvail(boolean isNetworkAvail) {
		mIsNetworkAvail = isNetworkAvail;
	}

	/**
	 * Returns true only when storage is mounted and bmmf is non-null with mIdInMusicInfo of zero
	 * or more. The callback is stored even when these checks fail, but then no task runs.
	 */
	public boolean startImageGetter(BaiduMp3MusicFile bmmf,
			CbImageGet cbImageGet, boolean isOnlineMusic,boolean isDownload) {
		boolean ret = false;
		// This must run before the assignments below, because stopImageGetter clears mCbImageGet.
		stopImageGetter();

		mCbImageGet = cbImageGet;
		mIsOnlineMusic = isOnlineMusic;
		mIsDownload = isDownload;
		mLogger.d("startImageGetter,begin!!");
		if (!mIsMediaMount) {
			mLogger.d("startLyricGetter1,sdcard error!!");
		} else if (bmmf == null || bmmf.mIdInMusicInfo < 0) {
			mLogger.d("startLyricGetter2,error data!!");
		} else {
			ret = true;
			startImageGetter(bmmf);
		}
		return ret;
	}

	/**
	 * Besides replacing any earlier song-and-singer lookup, this also cancels a running music-file
	 * lookup through stopImageGetter. It returns true once the mount check passes, even if
	 * starting the task then throws.
	 */
	public boolean startImageGetter(long audioId, String songName,
			String artistName, CbImageGet cbImageGet, boolean useSearch) {
		boolean ret = false;
		// 设置当前是否为用户的搜索的操作。
		mIsUserSearch = useSearch;

		stopImageGetter();

		stopUserImageGetter();
		mCbUserImageGet = cbImageGet;
		mLogger.d("user,startImageGetter,begin!!");
		if (!mIsMediaMount) {
			mLogger.d("startLyricGetter1,sdcard error!!");
			return ret;
		}
		ret = true;

		try {

			// A new task is built each time because an AsyncTask instance can execute only once.
			mGetLocalSongImage = new GetLocalSongImage(audioId, songName,
					artistName);
			mGetLocalSongImage.execute();

		} catch (Exception e) {
			mLogger.d("++++user,startImageGetter,exception:" + e.toString());
			stopUserImageGetter();
		}
		return ret;
	}

	/**
	 * Clearing the callback first means a task that finishes despite cancel(true) has nowhere to
	 * report.
	 */
	private void stopUserImageGetter() {
		mCbUserImageGet = null;
		mLogger.d("stopUserImageGetter,!!");
		if (mGetLocalSongImage != null) {
			mGetLocalSongImage.cancel(true);
			mGetLocalSongImage = null;
		}
	}

	/**
	 * Only the music-file lookup is stopped here; a running song-and-singer lookup keeps going.
	 */
	public void releaseData() {
		stopImageGetter();
	}

	private void startImageGetter(BaiduMp3MusicFile bmmf) {
		if (mGetRealImage != null) {
			mGetRealImage.cancel(true);
		}
		mGetRealImage = new GetRealImage();
		try {
			mGetRealImage.execute(bmmf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopImageGetter() {
		mCbImageGet = null;
		mLogger.d("stopImageGetter,!!");
		if (mGetRealImage != null) {
			mGetRealImage.cancel(true);
			mGetRealImage = null;
		}
	}

	/**
	 * A zero-length file counts as missing, so an empty file left by a failed write does not block
	 * a new lookup.
	 */
	private boolean isGoodFile(String lyricFile) {
		boolean isGood = false;
		try {
			File test = new File(lyricFile);
			if (test.exists() && test.length() > 0) {
				isGood = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isGood;
	}

	/**
	 * Carries the result from doInBackground to onPostExecute; an empty or null mImagePath means
	 * nothing was found.
	 */
	public class ImageInfo {
		public String mImagePath;
		public long mAudioId;
	}

	private class GetLocalSongImage extends AsyncTask<Void, Void, Object> {
		String mSong;
		long mId;
		String mSinger;

		public GetLocalSongImage(long id, String song, String singer) {
			mId = id;
			mSong = song;
			mSinger = singer;
		}

		/**
		 * Timing is closed with endRecordAlbumPicLoad only when the callback actually fires.
		 */
		protected void onPreExecute() {
			mLogController.startRecordAlbumPicLoad();
		};

		@Override
		protected Object doInBackground(Void... params) {
			String imageLink = "";
			ImageInfo imageInfo = new ImageInfo();
			imageInfo.mAudioId = mId;
			// 先取得网上图片的链接地址。
			if (mIsDownload || mIsUserSearch) {
				if (mIsNetworkAvail) {
					mLogger.d("+++lyricPath is:" + imageLink);
					String songInfo = mSinger;
					imageLink = mOnlineDataController.getPersonPhoteUrl(
							songInfo, 0, 300, 300);

				}
			}

			String fileName = LocalController.buildAlbumImageName(mSinger,
					mSong);
			String localImagePath = localImageBasePath
					+ formatImageName(false, mSinger, mSong);
			String onlineImagePath = onlineImageBasePath
					+ formatImageName(true, mSinger, mSong);

			// The first non-empty name that points to an existing, non-empty file wins. For singer
			// "A" and song "B", the second candidate is localImageBasePath + "local-A-B".
			String[] checkArray = { fileName, localImagePath, onlineImagePath };
			for (int i = 0; i < checkArray.length; i++) {
				String checkName = checkArray[i];
				if (mIsMediaMount && !StringUtils.isEmpty(checkName)
						&& isGoodFile(checkName)) {
					LogUtil.i(TAG, "GetLocalSongImage path:" + i + "..."
							+ checkName);
					imageInfo.mImagePath = checkName;
					return imageInfo;
				}
				if (isCancelled()) {
					return imageInfo;
				}
			}
			// A download is attempted only when a link was found and the task is still running.
			if (!isCancelled() && !StringUtils.isEmpty(imageLink)) {
				if ((mIsDownload || mIsUserSearch) && mIsMediaMount
						&& mIsNetworkAvail) {
					LogUtil.i(TAG, "+++imageLink is:" + imageLink);
					// This is saved under the same "local-singer-song" name that the localImagePath
					// lookup above checks on later calls.
					String musicName = formatImageName(false, mSinger, mSong);
					// 返回的还是一张图片的本地地址。
					String findImagePath = downloadAlbumImageFile(
							localImageBasePath, musicName, imageLink);
					imageInfo.mImagePath = findImagePath;
					if (!TextUtils.isEmpty(findImagePath)) {
					}
					mLogger.d("find image path3:" + imageInfo.mImagePath);
				}

				// After one search this returns writeToFile to reusing existing files instead of
				// downloading again.
				if (mIsUserSearch) {
					mIsUserSearch = false;
				}
			} else {
				if (mIsUserSearch) {
					mIsUserSearch = false;
				}
			}

			return imageInfo;
		}

		@Override
		protected void onPostExecute(Object object) {
			// The path is delivered only if the task was not cancelled, the path is non-empty and
			// a callback is still registered.
			if (object != null) {
				ImageInfo imageInfo = (ImageInfo) object;
				if (!isCancelled()
						&& !StringUtils.isEmpty(imageInfo.mImagePath)
						&& mCbUserImageGet != null) {
					mLogger.d("onPostExecute, image,path:"
							+ imageInfo.mImagePath + ",id:" + imageInfo.mAudioId);
					mLogController.endRecordAlbumPicLoad();
					mCbUserImageGet.onImageGet(imageInfo.mAudioId,
							imageInfo.mImagePath);
				}
			}

		}

	}

	private class GetRealImage extends AsyncTask<BaiduMp3MusicFile, Void, Object> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		};

		@Override
		protected Object doInBackground(BaiduMp3MusicFile... params) {
			LocalController.checkSdcardFolder();
			BaiduMp3MusicFile bmmf = params[0];
			String imagePath = "";
			ImageInfo imageInfo = new ImageInfo();
			// The online detail is preferred for the link, mPicRadio over mPicBig. It is written
			// into the caller's bmmf, which the online-music branch below reads.
			SongDetail sd = mOnlineDataController.getSongDetail(bmmf.mId_1);
			if(sd != null){
				if(!StringUtils.isEmpty(sd.mPicRadio)){
					bmmf.mAlbumImage = sd.mPicRadio;
				}else{
					bmmf.mAlbumImage = sd.mPicBig;
				}
				LogUtil.i(TAG, "bmmf.mAlbumImage is "+bmmf.mAlbumImage);
			}
			imageInfo.mImagePath = imagePath;
			imageInfo.mAudioId = bmmf.mIdInMusicInfo;
			
			
			String blurTitle = bmmf.mTrackName;
			String blurSinger = bmmf.mArtistName;
			String blurAlbum = bmmf.mAlbumName;
			
			//本地信息为空时，用线上歌曲详情补全。
			if(sd != null && TextUtils.isEmpty(blurTitle)){
				blurTitle = sd.mTitle;
			}
			
			if(sd != null && TextUtils.isEmpty(blurSinger)){
				blurSinger = sd.mAuthor;
			}
			
			if(sd != null && TextUtils.isEmpty(blurAlbum)){
				blurAlbum = sd.mAlbumTitle;
			}
			// The task gives up early when there is no singer, the album or title is missing, and
			// there is no stored image link.
			if (StringUtils.isEmpty(blurSinger)
					&& (StringUtils.isEmpty(blurAlbum) || StringUtils
							.isEmpty(blurTitle))&&TextUtils.isEmpty(bmmf.mAlbumImage)) {
				return imageInfo;
			}
			if (isCancelled()) {
				return imageInfo;
			}

			// 如果本地，有，就直接使用，不再去下载新的
			String albumImageName = String.format("%s-%s", blurSinger,
					blurAlbum);

			String fileName = LocalController.getAlbumImagePath(albumImageName); // 专辑名
			String fileName2 = LocalController.getSingerImagePath(blurSinger); // 演唱者
			String localImagePath = localImageBasePath
					+ formatImageName(false, blurSinger, blurTitle);
			String onlineImagePath = onlineImageBasePath
					+ formatImageName(true, blurSinger, blurTitle);

			// Order: album image "singer-album", singer image, then the local and online
			// "singer-title" names.
			String[] checkArray = { fileName, fileName2, localImagePath,
					onlineImagePath };
			for (int i = 0; i < checkArray.length; i++) {
				String checkFileName = checkArray[i];

				LogUtil.i(TAG, "before find image path:" + i + "..."
						+ checkFileName + " mIsMediaMount = "+mIsMediaMount);
				if (mIsMediaMount && !StringUtils.isEmpty(checkFileName)
						&& isGoodFile(checkFileName)) {
					LogUtil.w(TAG, "find image path:" + i + "..."
							+ checkFileName);
					imageInfo.mImagePath = checkFileName;
					return imageInfo;
				}
				if (isCancelled()) {
					return imageInfo;
				}
			}

			String imageLink = "";
			// Online tracks use the link stored above. Other tracks query with the key
			// "album$$singer", for example "X$$A" for album "X" and singer "A".
			if (mIsDownload && mIsNetworkAvail) {
				if(mIsOnlineMusic){
					imageLink = bmmf.mAlbumImage;
				}else{
					String imageSaveName = String.format("%s$$%s", blurAlbum,
							blurSinger);
					imageLink = mOnlineDataController.getPersonPhoteUrl(
							imageSaveName, 1);
				}
			}
			// These fallbacks are checked only when there is no link or the download fails: online
			// album, online singer, local album, then local singer.
			String[] checkArray2 = {
					onlineImageBasePath + formatImageName(true, blurAlbum),
					onlineImageBasePath + formatImageName(true, blurSinger),
					localImageBasePath + formatImageName(false, blurAlbum),
					localImageBasePath + formatImageName(false, blurSinger) };
			// Without a usable link the fallbacks are the last chance. If none match, imageInfo
			// keeps its empty path and no callback fires.
			if (isCancelled() || StringUtils.isEmpty(imageLink)) {
				for (int i = 0; i < checkArray2.length; i++) {
					String checkFileName = checkArray2[i];
					if (mIsMediaMount && !StringUtils.isEmpty(checkFileName)
							&& isGoodFile(checkFileName)) {
						LogUtil.w(TAG, "url is empty :" + i + "..."
								+ checkFileName);
						imageInfo.mImagePath = checkFileName;
						return imageInfo;
					}
					if (isCancelled()) {
						return imageInfo;
					}
				}
				LogUtil.i(TAG, "isCancelled = "+isCancelled()+" imageLink = "+imageLink);
				return imageInfo;
			}
			// The download is saved as "local-singer-title", the same name the localImagePath
			// check above looks for next time.
			if (mIsDownload && mIsMediaMount && mIsNetworkAvail) {
				LogUtil.i(TAG, "+++imageLink is:" + imageLink);
				String musicName = formatImageName(false, blurSinger, blurTitle);
				String findImagePath = downloadAlbumImageFile(localImageBasePath, musicName, imageLink);
				if (findImagePath == null || StringUtils.isEmpty(findImagePath)) {
					for (int i = 0; i < checkArray2.length; i++) {
						String checkFileName = checkArray2[i];
						if (mIsMediaMount && !StringUtils.isEmpty(checkFileName)
								&& isGoodFile(checkFileName)) {
							LogUtil.w(TAG, "if cannot find image path:" + i + "..."
									+ checkFileName);
							imageInfo.mImagePath = checkFileName;
							return imageInfo;
						}
						if (isCancelled()) {
							return imageInfo;
						}
					}
				}

				// This may be null or empty after a failed download with no fallback match;
				// onPostExecute then skips the callback.
				imageInfo.mImagePath = findImagePath;
			}
			LogUtil.w(TAG, "The final image path :" + imageInfo.mImagePath);
			
			return imageInfo;
		}

		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			if (object != null) {
				ImageInfo imageInfo = (ImageInfo) object;
				if (!isCancelled()
						&& !StringUtils.isEmpty(imageInfo.mImagePath)
						&& mCbImageGet != null) {
					mLogController.endRecordAlbumPicLoad();
					mLogger.d("onPostExecute,image,path:"
							+ imageInfo.mImagePath + ",id:" + imageInfo.mAudioId);
					mCbImageGet.onImageGet(imageInfo.mAudioId,
							imageInfo.mImagePath);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLogController.startRecordAlbumPicLoad();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * For example, (true, "A", "B") gives "online-A-B". A null argument is formatted as the text
	 * "null".
	 */
	public static String formatImageName(boolean isOnline, String arg1,
			String arg2) {
		if (isOnline) {
			return String.format("online-%s-%s", arg1, arg2);
		} else {
			return String.format("local-%s-%s", arg1, arg2);
		}
	}

	public static String formatImageName(boolean isOnline, String arg1) {
		if (isOnline) {
			return String.format("online-%s", arg1);
		} else {
			return String.format("local-%s", arg1);
		}
	}

	/**
	 * These are assigned during instance initialisation, before the constructor body runs, so both
	 * tasks see them set.
	 */
	private String onlineImageBasePath = MusicUtils.ONLINE_IMAGE_BASE_PATH;
	private String localImageBasePath = MusicUtils.LOCAL_IMAGE_BASE_PATH;
	/**
	 * One client is shared by downloads from both tasks.
	 */
	DefaultHttpClient mHttpClient = AbstractHttpApi
			.createHttpClientSimple2();

	/**
	 * Returns null when uri or filename is empty or an exception escapes, and writeToFile returns
	 * "" on its own failures. Callers treat both as no image.
	 */
	public String downloadAlbumImageFile(String path, String filename,
			String uri) {
		try {
			if (StringUtils.isEmpty(uri) || StringUtils.isEmpty(filename)) {
				return null;
			}
			if (StringUtils.isEmpty(path)) {
				path = MusicUtils.LOCAL_IMAGE_BASE_PATH;
			}
			if (mHttpClient == null) {
				mHttpClient = AbstractHttpApi.createHttpClientSimple2();
			}
			return writeToFile(filename, uri, path, mHttpClient);
		} catch (Exception e) {
			LogUtil.e(TAG, "+++download album image file error1" + e);
		}
		return null;

	}

	/**
	 * The target is path + filename by plain concatenation, so path must end with a separator.
	 */
	@SuppressWarnings("resource")
	protected String writeToFile(String filename, String uri, String path,
			DefaultHttpClient client) throws IOException,
			ClientProtocolException, FileNotFoundException {

		// 文件已存在时：非用户搜索直接使用；用户搜索则移到临时文件后重新下载
		String fileName = path + filename;
		LogUtil.i(TAG, "writeToFile ... filePath = " + fileName);
		File file = new File(fileName);
		// The file is refused if its canonical location leaves the folder, which can happen when a
		// singer or song name contains "../".
		if (!isInsideFolder(path, file)) {
			LogUtil.e(TAG, "+++download album image file error3 " + fileName);
			return "";
		}
		// An existing file is reused outside user searches. During a user search it is renamed to
		// a fixed temp file so the download replaces it.
		if (file.exists()) {
			if (!mIsUserSearch) {
				return file.getAbsolutePath();
			} else {
				File temp = new File("/mnt/sdcard/Baidu_music/image/temp.jpg");
				file.renameTo(temp);
			}
		} else {
			file.createNewFile();
		}
		FileOutputStream out = null;
		InputStream is = null;
		HttpEntity resEntity = null;
		HttpResponse response = null;

		boolean isCancel = false;
		try {
			HttpGet get = new HttpGet(uri.trim());
			response = client.execute(get);
			// A non-200 status is thrown into the catch below, which deletes the partly created
			// file and returns "".
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("http status " + response.getStatusLine().getStatusCode());
			}
			resEntity = response.getEntity();
			long gotImageLength = resEntity.getContentLength();
			// The entity length is counted as traffic before reading; HttpClient reports a
			// negative length when it is unknown.
			FlowRateManagement.addFlowRate(gotImageLength);

			is = resEntity.getContent();
			out = new FileOutputStream(file);
			int b = 0;
			// The body is copied one byte at a time.
			while ((b = is.read()) != -1) {
				out.write(b);
			}
			out.close();
			is.close();

		} catch (Exception e) {
			LogUtil.e(TAG, "+++download album image file error2" + e);
			e.printStackTrace();
			if (file.exists()) {
				file.delete();
			}
			return "";
		}

		if (isCancel) {
			if (file.exists()) {
				file.delete();
			}
			return "";
		}

		// The path is returned as built from path + filename, not as a canonical path.
		return fileName;

	}

	/**
	 * The base folder is path itself when it ends with a separator, otherwise its parent. The
	 * trailing separator stops "/img" from matching "/img2/a.jpg".
	 */
	private static boolean isInsideFolder(String path, File file)
			throws IOException {
		File base = (path.endsWith("/") || path.endsWith(File.separator)) ? new File(
				path) : new File(path).getParentFile();
		if (base == null) {
			base = new File(".");
		}
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

}
