/*
 * Coordinates song downloads between UI code, the download content provider and a bound
 * DownloadServiceC. Activities bind through bindToService, whose ServiceBinder publishes the
 * running service in the static sService, and later unbind with the returned token; calls that
 * forward to the service do nothing while sService is null. New songs go through
 * checkAndInsertDLItem, which checks storage, network and duplicates, writes a pending row to the
 * provider and, when sService is set, hands a matching DownloadInfo to the service. Data-change
 * and progress events fan out to weakly held listeners, and status-bar clicks are relayed to a
 * single click listener.
 */
package com.ixderex.mp3.qianqian.android.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongDetail;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongUrlDetail;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.qianqian.android.utils.FilenameUtils;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadController  {
	private static DownloadController mInstance;
	private Context mContext;
	private PreferencesController mSp;
	private MyLogger mLogger = MyLogger.getLogger("DownloadController");
	/**
	 * Held weakly so a registered listener that is never removed can still be garbage-collected;
	 * the notification loops skip references whose referent has been cleared.
	 */
	private ArrayList<WeakReference<DownloadProgressListener>> mListeners = new ArrayList<WeakReference<DownloadProgressListener>>();
	/**
	 * Maps each ContextWrapper created by bindToService to its connection, so unbindFromService
	 * can find the connection from a token and tell when no bindings remain.
	 */
	private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();
	private DownloadStatusBarClickListener mDsbcl;
	private FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return FilenameUtils.getExtension(file.getName().toLowerCase()).equals("temp") || !file.isDirectory();
		}
	};

	/**
	 * Set by ServiceBinder when a binding connects and cleared on disconnect or when the last
	 * binding is released; every service call in this class checks it for null first.
	 */
	public static DownloadServiceC sService = null;

	/**
	 * 下载队列项改变的客户端监听者处理接口
	 */
	public interface DownloadProgressListener {
		/**
		 * 下载数据源改变
		 */
		public void DownloadDataChanged();

		/**
		 * 下载进度改变
		 * 
		 * @param id
		 *            下载项id
		 */
		public void DownloadProgressChanged(int id);
	}

	/**
	 * 状态栏 在线下载项 点击监听者处理接口
	 */
	public interface DownloadStatusBarClickListener {
		/**
		 * 正在下载项被点击
		 * 
		 * @param ids
		 *            正在下载项的id数组
		 */
		public void onRunningItemClick(int[] ids);

		/**
		 * 下载成功项被点击
		 * 
		 * @param ids
		 *            下载成功项的id数组
		 */
		public void onCompleteItemClick(int[] ids);

		/**
		 * 下载失败项被点击
		 * 
		 * @param ids
		 *            下载失败项的id数组
		 */
		public void onFailItemClick(int[] ids);
	}

	/**
	 * Handle returned by bindToService; its wrapper is the key under which the connection is
	 * stored, so it must be passed back to unbindFromService to release that binding.
	 */
	public static class DownloadServiceToken {
		ContextWrapper mWrappedContext;

		DownloadServiceToken(ContextWrapper context) {
			mWrappedContext = context;
		}
	}

	/**
	 * Connection used for every binding: it publishes the service instance into sService and then
	 * forwards the event to the optional caller-supplied callback.
	 */
	private static class ServiceBinder implements ServiceConnection {
		ServiceConnection mCallback;

		ServiceBinder(ServiceConnection callback) {
			mCallback = callback;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is cast to DownloadServiceC.LocalBinder, so this relies on binding the
			// in-process service started in bindToService.
			sService = ((DownloadServiceC.LocalBinder) service).getService();
			if (mCallback != null) {
				mCallback.onServiceConnected(className, service);

			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// onServiceDisconnected 不会调用 除非服务因强制杀死而断开连接
			if (mCallback != null) {
				mCallback.onServiceDisconnected(className);
			}
			sService = null;
		}

	}

	private DownloadController(Context context) {
		mContext = context;
		mSp = PreferencesController.getPreferences(mContext);
	}

	/**
	 * Lazily creates the single shared instance; the context given on the first call is kept for
	 * the life of the process and contexts passed later are ignored.
	 */
	public static synchronized DownloadController getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DownloadController(context);
		}
		return mInstance;
	}

	public void setDownloadStatusBarClickListener(DownloadStatusBarClickListener dsbcl) {
		mDsbcl = dsbcl;
	}

	/**
	 * Returns false for null or for a listener already registered, compared by identity against
	 * the live referents; otherwise appends a new weak reference and returns true.
	 */
	public synchronized boolean addListener(DownloadProgressListener listener) {
		boolean result = false;
		if (listener != null) {
			for (int i = mListeners.size() - 1; i >= 0; i--) {
				if (mListeners.get(i).get() == listener) {
					return result;
				}
			}
			result = mListeners.add(new WeakReference<DownloadProgressListener>(listener));
		}

		return result;

	}

	public synchronized boolean removeListener(DownloadProgressListener listener) {
		boolean result = false;
		if (listener != null) {
			// Walks backwards so that removing an entry does not shift the indices still to be
			// visited; every entry referring to the listener is removed.
			for (int i = mListeners.size() - 1; i >= 0; i--) {
				if (mListeners.get(i).get() == listener) {
					mListeners.remove(i);
					result = true;
				}
			}
		}

		return result;

	}

	/**
	 * Notifies listeners in registration order; entries whose referents were collected are skipped
	 * but stay in the list.
	 */
	public void downloadDataChanged() {
		int N = mListeners.size();
		for (int i = 0; i < N; i++) {
			DownloadProgressListener l = mListeners.get(i).get();
			if (l != null) {
				l.DownloadDataChanged();
			}
		}
	}

	public void downloadProgressChanged(int id) {
		int N = mListeners.size();
		for (int i = 0; i < N; i++) {
			DownloadProgressListener l = mListeners.get(i).get();
			if (l != null) {
				l.DownloadProgressChanged(id);
			}
		}
	}

	/**
	 * Each of the three click relays does nothing when no status-bar click listener has been set.
	 */
	public void onCompleteItemClick(int[] ids) {
		if (mDsbcl != null) {
			mDsbcl.onCompleteItemClick(ids);
		}
	}

	public void onFailItemClick(int[] ids) {
		if (mDsbcl != null) {
			mDsbcl.onFailItemClick(ids);
		}

	}

	public void onRunningItemClick(int[] ids) {
		if (mDsbcl != null) {
			mDsbcl.onRunningItemClick(ids);
		}

	}

	/**
	 * Returns 0 when the service is not bound or reports no list.
	 */
	public int getNumOfDownload() {
		int num = 0;
		if (sService != null) {
			List<DownloadInfo> downloadList = sService.getDownloadList();
			if (downloadList != null) {
				num = downloadList.size();
			}

		}
		return num;
	}

	public void deleteDownload(long id) {
		// Removes the provider row first and tells the service to drop its item only if a row was
		// actually deleted; the long id is narrowed to int for the service.
		int result = mContext.getContentResolver().delete(TingMp3DB.DownloadItemColumns.getContentUri(), "_id = " + id, null);
		if (result > 0) {
			if (sService != null) {
				sService.deleteDownload((int) id);
			}
		}

	}

	/**
	 * 添加至下载列表，且下载128比特率的音乐
	 */
	public synchronized void insertToDownloadList(BaiduMp3MusicFile bmmf) {
		// Passing 128 means checkAndInsertDLItem will not mark the queued item with bitrate 192.
		checkAndInsertDLItem(bmmf, 128);
	}

	/**
	 * 添加至下载列表
	 * 
	 * @param bmmf
	 * @param bitRate
	 *            下载比特率
	 */
	public synchronized void insertToDownloadList(BaiduMp3MusicFile bmmf, int bitRate) {
		checkAndInsertDLItem(bmmf, bitRate);
	}

	/**
	 * 暂停所有下载项
	 */
	public static void pauseAllDownload() {
		// These static controls forward to the bound service and are silently ignored while no
		// binding has connected.
		if (sService != null) {
			sService.pauseAllDownload();
		}
	}

	public static void pauseDownload(int id) {
		if (sService != null) {
			sService.pauseDownload(id);
		}
	}

	public static void resumeDownload(int id) {
		if (sService != null) {
			sService.resumeDownload(id);
		}
	}

	public static void restartDownload(int id) {
		if (sService != null) {
			sService.restartDownload(id);
		}
	}

	/**
	 * Validates a song id and fetches its detail, showing a toast and returning null for a
	 * negative id, no network, no URL items, or an empty link in the chosen item.
	 */
	private SongDetail checkOnlineSongExist(long songId) {
		if (songId < 0) {
			mLogger.d("++checkOnlineExist,songId:" + songId);
			ToastUtils.showShortToast(mContext, "歌曲链接为空，无法下载");
			return null;
		}

		if (!DownloadHelper.isNetworkAvailable(mContext)) { // 网络不可用
			ToastUtils.showShortToast(mContext, "网络不可用，无法获取下载地址");
			return null;
		}

		OnlineDataController odc = new OnlineDataController(mContext);
		SongDetail sd = odc.getSongDetail(songId);
		ArrayList<SongUrlDetail> urls = sd.getItems();

		if (urls == null || urls.size() == 0) {
			ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
			return null;
		}

		// Chooses one URL entry to test: the first with bitrate "128", else the first flagged as
		// audition ("1"), else the first entry; only its link is checked, and the whole detail is
		// returned.
		SongUrlDetail sud = null;

		// 从128开始
		for (SongUrlDetail tempSud : urls) {
			if (!StringUtils.isEmpty(tempSud.mFileBitrate) && tempSud.mFileBitrate.equals("128")) {
				sud = tempSud;
				break;
			}
		}

		// 试听
		if (sud == null) {
			for (SongUrlDetail tempSud : urls) {
				if (!StringUtils.isEmpty(tempSud.mIsUditionUrl) && tempSud.mIsUditionUrl.equals("1")) {
					sud = tempSud;
					break;
				}
			}
		}

		// 取第一个元素
		if (sud == null) {
			sud = urls.get(0);
		}

		if (StringUtils.isEmpty(sud.mFileLink)) {
			ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
			return null;
		}

		return sd;
	}

	public SongDetail getSongDetail(long songId) {
		// Negative ids return null without a request; otherwise the detail comes straight from
		// OnlineDataController without further checks.
		if(songId < 0){
			return null;
		}
		OnlineDataController odc = new OnlineDataController(mContext);
		SongDetail sd = odc.getSongDetail(songId);
		return sd;
	}

	/**
	 * 检查下载项是否存在
	 * 
	 * @param uuid
	 *            下载项url的md5
	 * @return -1 数据库不存在或已下载文件丢失 0 文件正常存在 1 正在下载或下载失败
	 */
	private int checkItemExist(String uuid) {
		// Matches rows by url_md, the md5 of the request URL built in checkAndInsertDLItem, so the
		// same song id always maps to the same key.
		StringBuilder where = new StringBuilder();
		int result = -1;

		where.append("url_md");
		where.append(" = ");
		where.append("'").append(uuid).append("'");

		String[] cols = new String[] { "_id", "url_md", "save_path", "save_name", "file_name", "postfix", "status" };
		Cursor c = mContext.getContentResolver().query(TingMp3DB.DownloadItemColumns.getContentUri(), cols, where.toString(), null, null);
		if (c != null) {
			c.moveToFirst();
		}

		// Only the first matching row is inspected. A 2xx row yields 0 only when its file,
		// save_path plus file_name plus postfix, still exists; a 2xx row whose file is gone stays
		// -1, so the caller may queue it again.
		if (c.getCount() > 0) { // 数据库存在
			int status = c.getInt(c.getColumnIndexOrThrow("status"));
			mLogger.d("+++checkItemExist,status:" + status);
			if (DownloadHelper.isStatusSuccess(status)) { // =2xx
				String path = c.getString(c.getColumnIndexOrThrow("save_path")) + File.separator
						+ c.getString(c.getColumnIndexOrThrow("file_name"))
						+ c.getString(c.getColumnIndexOrThrow("postfix"));
				File file = new File(path);
				mLogger.d("+++status error,delete file:" + path);
				if (file.exists()) { // 文件存在
					result = 0;
				}
			} else if (DownloadHelper.isStatusInformational(status)) { // =1xx
				// In-progress (1xx) and error rows both report 1, meaning the song is already in
				// the queue.
				result = 1;
			} else if (DownloadHelper.isStatusError(status)) {
				result = 1;
			}
		}
		c.close();
		return result;
	}

	/**
	 * 是否存在于下载列表中
	 * 
	 * @param di
	 *            下载项
	 */
	public boolean isInList(DownloadInfo di) {
		if (sService != null) {
			return sService.getDownloadList().contains(di);
		}
		return false;
	}

	/**
	 * Matches on mSongId, not on the download row id, and returns the first hit, or null when
	 * unbound or nothing matches.
	 */
	public static DownloadInfo getDownloadInfo(long id) {
		DownloadInfo di = null;
		if (sService != null) {
			ArrayList<DownloadInfo> list = sService.getDownloadList();
			if (list != null && list.size() != 0) {
				di = null;
				for (DownloadInfo temp : list) {
					if (temp.mSongId == id) {
						di = temp;
						break;
					}
				}
			}
		}
		return di;
	}

	/**
	 * 裁剪数据库，删除多余项
	 */
	public void trimDatabase(int maxNumDownloads) {
		// Finished rows (status at least 200) ordered by last_mod ascending, so the oldest come
		// first and are the ones removed.
		Cursor cursor = mContext.getContentResolver().query(TingMp3DB.DownloadItemColumns.getContentUri(), new String[] { "_id", "_data" },
				"status >= '200'", null, "last_mod");
		if (cursor == null) {
			mLogger.d("++++null cursor in trimDatabase ");
			return;
		}
		ArrayList<Long> idsToDelete = new ArrayList<Long>();
		ArrayList<String> dataList = new ArrayList<String>();
		if (cursor.moveToFirst()) {
			// Example: 10 finished rows with maxNumDownloads 6 gives overCount 4, so the four
			// oldest rows are collected; the loop also stops once maxNumDownloads ids are gathered
			// or the cursor runs out.
			final int overCount = cursor.getCount() - maxNumDownloads;
			if (overCount > 0) {
				final int columnIndex = cursor.getColumnIndexOrThrow("_id");
				final int dataIndex = cursor.getColumnIndexOrThrow("_data");
				for (int i = overCount; i > 0; i--) {
					idsToDelete.add(cursor.getLong(columnIndex));
					dataList.add(cursor.getString(dataIndex));
					if (idsToDelete.size() >= maxNumDownloads) {
						break;
					}
					if (!cursor.moveToNext()) {
						break;
					}
				}
			}
		}
		cursor.close();

		mLogger.d("+++trimDatabase,delete size;" + idsToDelete.size());
		StringBuilder whereClause = new StringBuilder();
		// Builds one clause such as _id IN(3,7,9) and removes the temp files named in the
		// collected _data paths before the rows are deleted.
		if (idsToDelete.size() > 0) {
			whereClause.append("_id");
			whereClause.append(" IN(");
			for (int index = 0; index < idsToDelete.size(); index++) {
				whereClause.append(idsToDelete.get(index));
				if (index != idsToDelete.size() - 1) {
					whereClause.append(",");
				}
			}
			whereClause.append(")");
			removeTempFiles(dataList);

			mLogger.d("+++trimDatabase,sql:" + whereClause.toString());
			mContext.getContentResolver().delete(TingMp3DB.DownloadItemColumns.getContentUri(), whereClause.toString(), null);
		}
	}

	/**
	 * Deletes only paths whose extension is temp and that exist and are not directories; null or
	 * empty entries are skipped and the result of File.delete is ignored.
	 */
	public void removeTempFiles(ArrayList<String> dataList) {
		if (dataList == null || dataList.size() == 0) {
			return;
		}
		for (String fileName : dataList) {
			if (StringUtils.isEmpty(fileName)) {
				continue;
			}
			String ext = FilenameUtils.getExtension(fileName);
			if (ext.equals("temp")) { // 删除临时文件
				File file = new File(fileName);
				if (!file.isDirectory() && (file.exists())) {
					file.delete();
				}
			}
		}
	}

	public static DownloadServiceToken bindToService(Activity context) {
		return bindToService(context, null);
	}

	public static DownloadServiceToken bindToService(Activity context, ServiceConnection callback) {
		// For an activity embedded in a parent activity, the parent is used so the binding belongs
		// to the outer activity.
		Activity realActivity = context.getParent();
		if (realActivity == null) {
			realActivity = context;
		}
		ContextWrapper cw = new ContextWrapper(realActivity);
		// Starting the service before binding keeps it running independently of bindings; the bind
		// below passes flags 0, so it does not create the service itself.
		cw.startService(new Intent(cw, DownloadServiceC.class));// 开启服务
		ServiceBinder sb = new ServiceBinder(callback); // 服务绑定器
			// 绑定服务
		if (cw.bindService((new Intent()).setClass(cw, DownloadServiceC.class), sb, 0)) {
			// Each call wraps the activity in a new ContextWrapper, so every successful bind gets
			// its own map entry and token; null is returned when binding fails.
			sConnectionMap.put(cw, sb);// 加入集合中
			return new DownloadServiceToken(cw);
		} else {
			Log.d("DownloadControler", "+++Failed to bind to service");
			return null;
		}
	}

	/**
	 * 在拥有绑定服务的 程序组件 销毁 onStop或者onDestory时 move task to back该方法也需要调用 可防止内存泄漏
	 */
	public static void unbindFromService(DownloadServiceToken token) {
		// Null or unknown tokens are logged and ignored. Once the last registered binding is
		// released, sService is cleared and service calls become no-ops.
		if (token == null) {
			Log.e("DownloadControler", "+++Trying to unbind with null token");
			return;
		}
		ContextWrapper cw = token.mWrappedContext;
		ServiceBinder sb = sConnectionMap.remove(cw);
		if (sb == null) {
			Log.e("DownloadControler", "Trying to unbind for unknown Context");
			return;
		}
		cw.unbindService(sb);
		if (sConnectionMap.isEmpty()) {
			// presumably there is nobody interested in the service at this
			// point,
			// so don't hang on to the ServiceConnection
			sService = null;
		}
	}

	/**
	 * Checks run in order and each failure shows a toast and returns: null song, copy type "3",
	 * external storage shared, unmounted or removed, no network, negative song id.
	 */
	public void checkAndInsertDLItem(BaiduMp3MusicFile bmmf, int bitRate) {
		boolean good128;
		// Only 192 sets the flag, which later marks the queued DownloadInfo with bitrate "192";
		// any other value, including 128, leaves the DownloadInfo bitrate untouched.
		if (bitRate == 192) {
			good128 = true;
		} else {
			good128 = false;
		}
		if (bmmf == null) { // 为空
			ToastUtils.showShortToast(mContext, "歌曲链接为空，无法下载");
			return;
		}
		
		if("3".equals(bmmf.mSongCopyType)){
			ToastUtils.showLongToast(mContext, "很抱歉，该歌曲不能下载");
			return ;
		}

		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_SHARED) || status.equals(Environment.MEDIA_UNMOUNTED)) {
			ToastUtils.showLongToast(mContext, "很抱歉，SDCARD不可用");
			return;
		} else if (status.equals(Environment.MEDIA_REMOVED)) {
			ToastUtils.showLongToast(mContext, "很抱歉，SDCARD已移除");
			return;
		}

		if (!NetworkHelpers.isNetworkAvailable(mContext)) {
			ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
			return;
		}

		long songId = bmmf.mId_1;
		String songFrom = bmmf.mFrom;

		if (songId < 0) {
			ToastUtils.showShortToast(mContext, "歌曲信息有误，无法下载");
			return;
		}

		final String BASE_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.song.getInfos&format=xml";
		String url = BASE_URL + "&songid=" + Long.toString(songId);
		String title = bmmf.mTrackName;

		mLogger.d("+++insertToDownloadList,songId:" + songId);
		url = StringUtils.replace(url, " ", "%20");

		// The request URL carries the song id, and its md5 becomes uuid, the key checkItemExist
		// uses to detect duplicates in the provider.
		String uuid = StringUtils.md5s(url);
		String savePath = DownloadHelper.DEFAULT_DL_SUBDIR; // 路径
		
		String artist = bmmf.mArtistName;
		String album = bmmf.mAlbumName;
		String singerImgUrl = StringUtils.replace(bmmf.mSingerImage, " ", "%20");
		String albumImgUrl = StringUtils.replace(bmmf.mAlbumImage, " ", "%20");
		String songName = null;
		StringBuilder findSong = new StringBuilder();
		try {
	    	songName = MusicUtils.buildSongName(artist, album, title);
	    	if(!TextUtils.isEmpty(songName) ){
	    		findSong.append(songName);
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder songNameb = new StringBuilder();
		songNameb.append(artist).append("-").append(title);
		// Replaces the artist-title text with its md5, which is stored as save_name and serves as
		// the file name on emulators.
		songNameb = new StringBuilder(StringUtils.md5s(songNameb.toString()));
		
		String mFindSongStr = findSong.toString();
		mFindSongStr = mFindSongStr.replace("?", "");
		String mSongNameB = songNameb.toString();
        // On an emulator the md5 name is used; elsewhere the name from MusicUtils.buildSongName
        // with question marks stripped, which is empty if that call threw or returned empty.
        String checkSdaksong = EnvironmentUtilities.isEmulator(mContext) ? mSongNameB : mFindSongStr;
		String fileName = checkSdaksong;
		String checkFile = savePath + File.separator + checkSdaksong + ".mp3";
		String lyricUrl = "";
		File sdakSongFile = new File(checkFile);

		// Skips the download when this track is playing, the online-listen strategy preference is
		// on, and the expected mp3 already exists under savePath.
		if (MusicUtils.isPlaying(bmmf.mIdInMusicInfo) && mSp != null && mSp.getOnlineListenStrategy() && sdakSongFile.exists()) {
			ToastUtils.showLongToast(mContext, "边听边存模式，无需下载，自动缓存~");
			return;
		}

		if (StringUtils.isEmpty(url)) {
			ToastUtils.showShortToast(mContext, "歌曲链接为空，无法下载");
			return;
		}

		// 0 means downloaded and present, 1 means queued or failed, -1 means no usable row; only
		// -1 can lead to a new row.
		int result = checkItemExist(uuid);
		if (result == 0) { // 成功
			ToastUtils.showShortToast(mContext, R.string.already_downloaded, title);
		} else if (result == 1) { // 未完成
			ToastUtils.showShortToast(mContext, "'" + title + "'" + "已存在下载队列中");
		} else if (result == -1) {
			mLogger.d("+++checkItemExist,result:" + result);
			long now = System.currentTimeMillis();

			// Even with no usable row, a file already at savePath/fileName.mp3 is treated as
			// downloaded and nothing is inserted.
			if (sdakSongFile.exists()) {
				mLogger.d("+++insertToDownloadList,file exist !!");
				ToastUtils.showShortToast(mContext, R.string.already_downloaded, title);
			} else {
				ContentValues values = new ContentValues();
				values.put("url", url);
				values.put("url_md", uuid);
				values.put("album", album);
				values.put("album_img", albumImgUrl);
				values.put("artist", artist);
				values.put("singer_img", singerImgUrl);
				values.put("track_title", title);
				values.put("lyric_url", lyricUrl);
				values.put("save_path", savePath);
				values.put("save_name", mSongNameB);
				values.put("file_name", fileName);
				values.put("added_time", now);
				values.put("last_mod", now);
				// New rows start pending and visible; added_time and last_mod share one timestamp,
				// and last_mod later orders rows for trimDatabase.
				values.put("status", TingMp3DB.DownloadItemColumns.STATUS_PENDING);
				values.put("visibility", 1);
				values.put("song_id", songId);
				values.put("song_from", songFrom);

				Uri contentUri = mContext.getContentResolver().insert(TingMp3DB.DownloadItemColumns.getContentUri(), values);
				if (contentUri == null) {
					ToastUtils.showShortToast(mContext, "未能添加到下载队列，请重试");
				} else {
					ToastUtils.showShortToast(mContext, R.string.add_to_download);

					// The new row id becomes the DownloadInfo id, tying the service item to the
					// provider row; if the service is not bound, only the row is written.
					long downloadId = ContentUris.parseId(contentUri);
					if (sService != null) {
						DownloadInfo di = new DownloadInfo((int) downloadId, url, uuid, title, artist, album, singerImgUrl, albumImgUrl, lyricUrl, savePath, fileName, mSongNameB, "", now, now,
																	1, 0, TingMp3DB.DownloadItemColumns.STATUS_PENDING, 0L, 0L, false, songId, songFrom); 
						di.mHasActiveThread = false;
						if (good128) {
							di.mBitRate = "192";
						}
						mLogger.d("+++service,addToDownloadList,id:" + downloadId);
						sService.addToDownloadList(di);
					}
				}
			}
		}
	}//end checkAndInsertDLItem

}
