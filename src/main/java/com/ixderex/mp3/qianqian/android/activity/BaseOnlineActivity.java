/*
 * A base activity for online music screens. On creation it binds to the music play service and
 * loads four slide animations, and it creates the controllers for logging, login, online data,
 * image loading and high-quality downloads. The current screen is held in mLevelData, and earlier
 * screens are kept in mPreviousLevels; playback queries, context menus, refreshes and back-key
 * handling are all routed to the current screen's BaseLevelView. Favourite changes are sent to the
 * server by an OnlineDataScanner that reports back through mCurrentHandler, and successful changes
 * are copied into the local favourites table. Subclasses fill in handleLevelData, gotoPreviouLevel
 * and setPlayingRadioListAdapter.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.download.DownloadController2;
import com.ixderex.mp3.qianqian.android.download.DownloadHighQualityStrategy;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.AsyncImageLoader;
import com.ixderex.mp3.qianqian.android.utils.Config;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BaseOnlineActivity extends FragmentActivity implements
		BaseLevelView.SearchCallback, ServiceConnection, Animation.AnimationListener {
	private final static MyLogger mLogger = MyLogger
			.getLogger("BaseOnlineActivity");
	/**
	 * Zero-length array shared by every getSongIdList call that gets a null or empty list; it has
	 * no slots, so sharing it cannot leak data between callers.
	 */
	private final static long [] sLongEmptyList = new long[0];
	private static final String [] sStringEmptyList = new String[0];

	private AsyncImageLoader mAsyncImageLoader;
	LinkedList<LevelData> mPreviousLevels = new LinkedList<LevelData>();
	LevelData mPendingLevelData = null;
	LevelData mLevelData = null;
	final boolean USE_ANIMAION = true;
	/**
	 * Set when any of the four animations starts, and cleared only when an in-animation ends.
	 * While it is set, dispatchKeyEvent swallows the back key.
	 */
	boolean mIsInAnimation = false;

	int mPage = 0;
	int mPageNo = 0;
	int mTotalCount = -1;
	// song list
	final int ONCE_PAGE_COUNT_S = 30;
	final int MAX_COUNT_S = 500;
	ArrayList<BaiduMp3MusicFile> mBaiduMp3MusicFileList;
	int ONCE_PAGE_COUNT = 50;
	final int MAX_COUNT = 500;
	//albums
	final int ONCE_PAGE_COUNT_A = 30;
	final int MAX_COUNT_A = 300;

	public static final int PLAY = 0;
	public static final int PAUSE = 1;
	public static final int DOWNLOAD = 2;
	public static final int MYFAV = 3;
	public static final int SHARE = 4;
	public static final int DELMYFAV = 5;
	public static final int CANCEL = 6;
	protected long mAudioId = -1;
	protected boolean mIsPlaying = false;
	OnlineDataController mOdc;
	private LoadingDialog mLoadingDialog;
	LoginHelper mLoginHelper = null;

	/**
	 * Song id of the favourite request in flight, or -1 when none is running. The add and remove
	 * methods start a new request only when this is at most 0, and the handler ignores results
	 * that arrive while it is below 0.
	 */
	long mIsWorkingId = -1;
	BaiduMp3MusicFile mWorkingBmmf = null;
	/**
	 * Album counterpart of mIsWorkingId: set by addMyfavAlbum and delMyfavAlbum, and reset to -1
	 * by the handler for what 8 and 9.
	 */
	long mIsWorkingAlbumId = -1;
	BaiduMp3MusicFile mWorkingAlbumBmmf = null;
	protected IMusicPlayService mService;	
	protected MusicUtils.ServiceToken mToken;
	protected String mFrom = "其它";
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * favourite results and level data are handled on that thread. Codes 6 and 7 are song add and
	 * remove results, 8 and 9 are album add and remove results, and codes of 20 or more go to
	 * handleLevelData.
	 */
	protected Handler mCurrentHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mLogger.d("++handleMessage,msg:" + msg.what);
			// Code 6 has the same value as CANCEL and is handled as an add-song result. On success
			// it shows a toast, ends the fav log action, sends the log and stores a type 0 row.
			if (msg.what == CANCEL) {
				if (mIsWorkingId >= 0) {
					// msg.obj must be a Boolean success flag, or the cast fails.
					boolean result = (Boolean) msg.obj;
					if (!result) {
						MusicUtils.showToast(BaseOnlineActivity.this,	R.string.add_fav_fail);
					} else {
						MusicUtils.showToast(BaseOnlineActivity.this, R.string.add_fav);
						mLogController.endFavAction(msg.getData().getLong( "song_id"), true);
						mLogController.sendFavLog(msg.getData().getLong("song_id"));
						// The row is inserted only after the server reports success, so the local
						// table follows the server.
						addMyFav(0, mWorkingBmmf);
					}
					// The working state is cleared whatever the outcome, which lets the next
					// request start.
					mIsWorkingId = -1;
					mWorkingBmmf = null;
				}
			} else if (msg.what == 8) {
				if (mIsWorkingAlbumId >= 0) {
					boolean result = (Boolean) msg.obj;
					if (!result) {
						MusicUtils.showToast(BaseOnlineActivity.this,
								"收藏专辑 " + mWorkingAlbumBmmf.mTrackName + " 失败");
					} else {
						MusicUtils.showToast(BaseOnlineActivity.this,
								"收藏专辑 " + mWorkingAlbumBmmf.mTrackName + " 成功");
						// Albums are stored with type 1, and songs with type 0.
						addMyFav(1,
								mWorkingAlbumBmmf);
						// If the album details screen is showing, it re-reads its favourite state
						// right away so that its display matches the new row.
						if (mLevelData.mContentView instanceof TingPlazaAlbumDetailsView) {
							TingPlazaAlbumDetailsView vv = (TingPlazaAlbumDetailsView) mLevelData.mContentView;
							vv.checkIsFav();
						}
					}
					mIsWorkingAlbumId = -1;
					mWorkingAlbumBmmf = null;
				}
			} else if (msg.what == 7) {
				if (mIsWorkingId >= 0) {
					boolean result = (Boolean) msg.obj;
					if (!result) {
						MusicUtils.showToast(BaseOnlineActivity.this,
								R.string.cancel_fav_fail);
					} else {
						MusicUtils.showToast(BaseOnlineActivity.this,
								R.string.cancel_fav);
						delMyFav(mWorkingBmmf);
					}

					mIsWorkingId = -1;
					mWorkingBmmf = null;
				}
			} else if (msg.what == 9) {
				if (mIsWorkingAlbumId >= 0) {
					boolean result = (Boolean) msg.obj;
					if (!result) {
						MusicUtils.showToast(BaseOnlineActivity.this,
								"取消收藏专辑 " + mWorkingAlbumBmmf.mTrackName + " 失败");
					} else {
						MusicUtils.showToast(BaseOnlineActivity.this,
								"取消收藏专辑 " + mWorkingAlbumBmmf.mTrackName + " 成功");
						delMyFav(mWorkingAlbumBmmf);
						if (mLevelData.mContentView instanceof TingPlazaAlbumDetailsView) {
							((TingPlazaAlbumDetailsView) mLevelData.mContentView)
									.checkIsFav();
						}
					}

					mIsWorkingAlbumId = -1;
					mWorkingAlbumBmmf = null;
				}
			} else {
				// The boolean that handleLevelData returns is not used here.
				if (msg.what >= 20) {
					if(handleLevelData(msg)){
						
					}
				}
			}
		}

	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, so these calls come
		// right after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		mHighQualityStrategy = new DownloadHighQualityStrategy(this);

		mInAnimationPast1 = AnimationUtils.loadAnimation(this,
				R.anim.slide_left_in);
		// The activity listens to each animation, and this is how mIsInAnimation is kept in step.
		mInAnimationPast1.setAnimationListener(this);
		mOutAnimationPast1 = AnimationUtils.loadAnimation(this,
				R.anim.slide_left_out);
		mOutAnimationPast1.setAnimationListener(this);

		mInAnimationFuture1 = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_in);
		mInAnimationFuture1.setAnimationListener(this);
		mOutAnimationFuture1 = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);
		mOutAnimationFuture1.setAnimationListener(this);

		// The activity itself is passed as the ServiceConnection, so mService is set later in
		// onServiceConnected. Until then it is null, and the playback queries fall back to -1 or
		// false.
		mToken = MusicUtils.bindToService(this, this);
		mLogController = LogController.createInstance(this);
		mLoginHelper = LoginHelper.getInstance(this);
		mOdc = new OnlineDataController(this);
		if(mAsyncImageLoader==null){
			mAsyncImageLoader = AsyncImageLoader.getInstance();
		}
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mLogger.d("+++onServiceConnected!!");
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mLogger.d("+++onServiceDisconnected!!");
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume re-reads the service's current track so the screen's play and pause marks
		// stay correct after playback changed somewhere else.
		refreshList();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The strategy is released and set to null first, so onActivityResult and
		// startDownloadItem must not run after this point.
		mHighQualityStrategy.releaseActivity();
		mHighQualityStrategy = null;
		
		MusicUtils.unbindFromService(mToken);
		mService = null;
		if(mPreviousLevels != null){
			if(mPreviousLevels.size()!=0){
				// Each earlier screen's view is released as well as the current one, and then the
				// history is cleared.
				for (int i = 0; i < mPreviousLevels.size(); i++) {
					LevelData ld = mPreviousLevels.get(i);
					if(ld!=null){
						if(ld.mContentView!=null){
							if(ld.mContentView instanceof BaseLevelView){
								((BaseLevelView)ld.mContentView).release();
							}
						}
						
					}
				}
			}
			mPreviousLevels.clear();
		}

		if (mLevelData != null && mLevelData.mContentView != null) {
			if(mLevelData.mContentView instanceof BaseLevelView){
				((BaseLevelView)mLevelData.mContentView).release();
			}
		}
		mOdc.releaseCacheData();
		if (mAsyncImageLoader != null) {
			mAsyncImageLoader.release();
			mAsyncImageLoader = null;
		}
		// The loading dialog is dismissed so it is not left attached to a destroyed activity.
		unShowDialogLoading();
	}

	@Override
	public void onAnimationStart(Animation animation) {
		mIsInAnimation = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation != null) {
			// Only in-animations end the busy state, because the out-animation of the same
			// transition runs alongside and may finish first.
			if (animation == mInAnimationFuture1
					|| animation == mInAnimationPast1) {
				mIsInAnimation = false;
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation a) {
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		mLogger.d("+++++onContextItemSelected,1111");
		if(mLevelData!= null && (BaseLevelView)mLevelData.mContentView!=null){
			mLogger.d("+++++onContextItemSelected,22222");
			((BaseLevelView)mLevelData.mContentView).onContextItemSelected(item);
		}
		// Returns true whether or not a current view took the item, so the menu selection is
		// always treated as handled.
		return true;

	}
	public AsyncImageLoader getImageLoader(){
		return mAsyncImageLoader;
	}

	void startAnimation(View out, Animation animation) {
		if (animation != null && out != null) {
			out.startAnimation(animation);
		}
	}

	
	Animation mInAnimationPast1;
	Animation mOutAnimationPast1;
	Animation mInAnimationFuture1;
	Animation mOutAnimationFuture1;
	
	LogController mLogController;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		mLogger.i("in dispatchKeyEvent currentLevel ====== "+mLevelData.mLevel);
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A back press during a transition is consumed and does nothing, so the level state
			// cannot change in the middle of an animation.
			if (mIsInAnimation) {
				return true;
			}
			return handleBack();
		}
		return super.dispatchKeyEvent(event);
	}
	public void refreshList() {
		// The result is cached in mAudioId and mIsPlaying, which isPlaying() and getPlayingId()
		// return without calling the service again.
		mAudioId = getAudioId();
		mIsPlaying = isPlaying(mAudioId);
		mLogger.d("++++refreshList!!");
		if(mLevelData!= null && (BaseLevelView)mLevelData.mContentView!=null){
			((BaseLevelView)mLevelData.mContentView).refreshList();
		}
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		// Turns the raw binder into the service's AIDL interface. Every later playback call goes
		// through this reference, which onDestroy sets back to null.
		mService = IMusicPlayService.Stub.asInterface(service);
	}
	public void onServiceDisconnected(ComponentName name) {
	}
	/**
	 * Hook for subclasses, called for handler codes of 20 or more. The base version does nothing.
	 */
	protected boolean handleLevelData(Message msg){
		return true;
	}
	
	/**
	 * Hook for subclasses that return to the previous level. The base version only reports the key
	 * as consumed.
	 */
	protected boolean gotoPreviouLevel() {
		return true;
	}
	DownloadHighQualityStrategy mHighQualityStrategy;
	
	public boolean handleBack() {
		boolean result = true;
		// When the loading dialog is showing, the first back press cancels the running load and
		// drops the pending level instead of leaving the screen.
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing()) {
				if (mOnlineContentScanner != null) {
					mOnlineContentScanner.cancelTask();
				}
				mLoadingDialog.dismiss();
				if(mLevelData.mContentView!=null){
					((BaseLevelView)mLevelData.mContentView).cancelTask();
				}
				mPendingLevelData = null;
				return true;
			}
		}
		// Otherwise the subclass decides, and its return value tells dispatchKeyEvent whether the
		// key was consumed.
		result = gotoPreviouLevel();
		return result;
	}
	OnlineDataScanner mOnlineContentScanner;

	@Override
	public void goBack() {
		handleBack();
	}
	@Override
	public void onAlbumsItem(BaiduMp3MusicFile bmmf) {
	}
	@Override
	public void onHotSingerItem(BaiduMp3MusicFile bmmf) {
	}
	/**
	 * +++ 判断音乐是否已暂停
	 * 
	 * @param localId
	 * @return
	 */
	@Override
	public boolean isPaused(long localId) {
		// True only when the service's current track is localId and the service is paused; for
		// example, with service track 42 paused, isPaused(42) gives true and isPaused(7) gives
		// false. A missing service or a RemoteException gives false.
		boolean result = false;
		if (mService != null) {
			try {
				long id = mService.getAudioId();
				boolean isPlaying = mService.isPaused();
				if (id == localId && isPlaying) {
					result = true;
				}
			} catch (RemoteException ex) {
			}
		}
		return result;
	}

	@Override
	public boolean isPlaying() {
		return mIsPlaying;
	}

	@Override
	public long getPlayingId() {
		return mAudioId;
	}

	@Override
	public void pauseMusic(long onlineId) {
		mLogger.d("+++pauseMusic,onlineId;"+onlineId);
		if (mService != null) {
			try {
				if (mService.isPlaying()) {
					mService.pause();
				}
			} catch (RemoteException ex) {
				mLogger.d("+++pause , remote exception ");
			}
			mLogger.d("+++pauseMusic,localId;"+onlineId);
		}
	}

	/**
	 * +++ 判断音乐是否正在播放
	 * 
	 * @param onlineId
	 * @return
	 */
	@Override
	public boolean isPlaying(long onlineId) {
		// Same test as isPaused, but it uses the service's isPlaying flag.
		boolean result = false;
		if (mService != null) {
			try {
				long id = mService.getAudioId();
				boolean isPlaying = mService.isPlaying();
				if (id == onlineId && isPlaying) {
					result = true;
				}
			} catch (RemoteException ex) {
			}
		}
		return result;
	}

	private long getAudioId() {
		if (mService != null) {
			try {
				return mService.getAudioId();
			} catch (RemoteException ex) {
			}
		}
		return -1;
	}

	public void playMusic(ArrayList<BaiduMp3MusicFile> arrays, int position,
			String title, String from) {
		// Does nothing for a null or empty list or a negative position. The position is not
		// checked against the list size.
		if (arrays != null && arrays.size() != 0 && position >= 0) {
			// The now-playing list is set up before playback starts, so the player screen shows
			// this list and its title.
			setPlayingListAdapter(title, arrays);
			long[] idList = getSongIdList(arrays);
			if (idList == null || idList.length == 0) {
				MusicUtils.showToast(this, "列表数据为空,请重试.");
			} else {
				MusicUtils.playAllOnline(this, idList, position,from);
			} 
		}
	}

	public void playPersonRadio(BaiduMp3MusicFile bmmf, boolean isInList) {
		if (mService != null) {
			try {
				ArrayList<BaiduMp3MusicFile> list;
				// In radio mode the track joins the current now-playing list and is appended only
				// when isInList is false. Otherwise a new one-item list replaces it.
				if (mService.isPlayRadio()) {
					NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton
							.getInstance();
					list = nowPlaylistSingleton.getBaiduMp3MusicFiles();
					if(!isInList){
						list.add(bmmf);
					}
					setPlayingRadioListAdapter(bmmf.mTrackName, list);
				}else{
					list = new ArrayList<BaiduMp3MusicFile>();
					list.add(bmmf);
					setPlayingRadioListAdapter(bmmf.mTrackName, list);
				}
				// Playback is keyed by both ids and the source tag of the file.
				MusicUtils.playAllRadio(this, bmmf.mId_1,bmmf.mIdInMusicInfo,bmmf.mFrom);
			} catch (RemoteException ex) {
				mLogger.d("+++pause , remote exception ");
			}
		}
	}

	protected void setPlayingRadioListAdapter(String title,	ArrayList<BaiduMp3MusicFile> list) {
	}

	@Override
	public void playSearch(BaiduMp3MusicFile bmmf,String query) {
		if(bmmf == null){
			mLogger.d("++++playSearch,is null!!");
		}else{
			mLogger.d("++++playSearch,play");
			NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
			ArrayList<BaiduMp3MusicFile> newList = new ArrayList<BaiduMp3MusicFile>();
			newList.add(bmmf);
			// A search plays exactly one track, and the list title is "搜索" or "搜索'<query>'".
			nowPlaylistSingleton.setAdapter(new MusicPlaylistItemAdapter(this, newList), 0, 1);
			if(StringUtils.isEmpty(query)){
				nowPlaylistSingleton.setListTitle("搜索");
			}else{
				nowPlaylistSingleton.setListTitle("搜索'"+query+"'");
			}
			nowPlaylistSingleton.setBaiduMp3MusicFiles(newList );
			long[] idList = getSongIdList(newList);
			mLogger.d("+++playSearch,list length;"+idList.length);
			
			if (idList == null || idList.length == 0) {
				ToastUtils.showShortToast(this,"列表数据为空,请重试.");
			} else {
				// The single track is started at index 0.
				MusicUtils.playSearch(this, idList, 0);
			} 
		}
	}
	
	
	/**
	 * Maps each file to its mIdInMusicInfo in list order; files with ids 11, 12 and 13 give {11,
	 * 12, 13}. A null or empty list gives the shared zero-length array, never null.
	 */
	public static long[] getSongIdList(List<BaiduMp3MusicFile> arrays) {
		long[] list;
		if (arrays == null || arrays.size() == 0) {
			list = sLongEmptyList;
		} else {
			int len = arrays.size();
			list = new long[len];
			for (int i = 0; i < len; i++) {
				list[i] = arrays.get(i).mIdInMusicInfo;
			}
		}

		return list;
	}
	@Override
	public void insertToDownloadList(BaiduMp3MusicFile baiduMp3MusicFile) {
		// Uses the application context, while the bit-rate overload passes the activity.
		DownloadController2 dc = DownloadController2.getInstance(getApplicationContext());
		dc.insertToDownloadList(baiduMp3MusicFile);
	}	
	
	/**
	 *  
	 * @param baiduMp3MusicFile
	 * @param bitRate where the music will be downloaded in.
	 */
	public void insertToDownloadList(BaiduMp3MusicFile baiduMp3MusicFile, int bitRate) {
		DownloadController2 dc = DownloadController2.getInstance(this);
		dc.insertToDownloadList(baiduMp3MusicFile, bitRate);
	}	

	protected void setPlayingListAdapter(String title,ArrayList<BaiduMp3MusicFile> list) {
		NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
		// The list is kept in mBaiduMp3MusicFileList and also handed to the singleton, so both
		// refer to the same list.
		mBaiduMp3MusicFileList = list;
		nowPlaylistSingleton.setAdapter(new MusicPlaylistItemAdapter(
				this, mBaiduMp3MusicFileList), 0, 1);
		nowPlaylistSingleton.setListTitle(title);
		nowPlaylistSingleton.setBaiduMp3MusicFiles(list);
	}
	@Override
	public boolean isMyfav(BaiduMp3MusicFile bmmf) {
		boolean result = false;
		if(bmmf!=null){
			// The filter is built from mId_1, so mId_1 = 42 gives "data=42". The method returns
			// true if at least one row matches. A null file or a null cursor gives false.
			String where = "data=" + bmmf.mId_1;
			String[] cols = new String[] { "_id" };
			Cursor cursor = getContentResolver().query(TingMp3DB.FavDataColumns.getFavDataUri(), cols, where, null, null);
			if(cursor!=null){
				if (cursor.getCount() > 0) {
					result = true;
				}
				// The cursor is closed on every path that opened one.
				cursor.close();
			}
		}
		return result;
	}
	/**
	 * Inserts one row with the given type and the file's mId_1 in the data column. A null file is
	 * ignored.
	 */
	public void addMyFav(int type,BaiduMp3MusicFile bmmf) {
		if(bmmf!=null){
			ContentValues cv = new ContentValues();
			cv.put("type", type);
			cv.put("data", bmmf.mId_1);
			getContentResolver().insert(TingMp3DB.FavDataColumns.getFavDataUri(), cv);
		}
	}
	public void delMyFav(BaiduMp3MusicFile bmmf) {
		if(bmmf!=null){
			String where = "data=" + bmmf.mId_1;
			// Deletes every row whose data equals mId_1.
			getContentResolver().delete(TingMp3DB.FavDataColumns.getFavDataUri(), where, null);
		}
	}

	@Override
	public void addMyfavSong(BaiduMp3MusicFile bmmf) {
		if (!NetworkHelpers.isNetworkAvailable(this)) {
			MusicUtils.showToast(this, "网络未能成功连接,在线功能无法使用");
		} else if (bmmf == null) {
			MusicUtils.showToast(this, R.string.cancel_fav_fail);
		} else if (mIsWorkingId <= 0 && !Config.DEBUG_FOR_MONKEY_ONLINE_ONLY) {
			HashMap<String, String> extras = new HashMap<String, String>();
			if (!mLoginHelper.isLoginSuccess()) {
				ToastUtils.showLoginDialog(this);
			} else {
				// The request sends the login's bduss and token with the song id, so it needs a
				// successful login; otherwise the login dialog is shown and nothing is sent.
				extras.put("bduss", mLoginHelper.getBduss());
				extras.put("token", mLoginHelper.getLoginToken());
				extras.put("song_id", Long.toString(bmmf.mId_1));
				int dataType = 6;
				OnlineDataScanner aysncHanlder = new OnlineDataScanner(this,
						mCurrentHandler, dataType, extras);
				aysncHanlder.start();
				// The log action is begun here and ended in the handler for code 6 when the add
				// succeeds.
				long id = mLogController.beginFavAction(bmmf);
				mLogController.beginFavConnect(id);

				// Set after start(), but the result is handled on the activity's thread only after
				// this method returns, so the handler still finds the working id.
				mIsWorkingId = bmmf.mId_1;
				mWorkingBmmf = bmmf;
			}
		}
	}

	@Override
	public void delMyfavSong(BaiduMp3MusicFile bmmf) {
		if (!NetworkHelpers.isNetworkAvailable(this)) {
			ToastUtils.showLongToast(this, "网络未能成功连接,在线功能无法使用");
		} else if (bmmf == null) {
			MusicUtils.showToast(this, R.string.cancel_fav_fail);
		} else if (mIsWorkingId <= 0) {
			HashMap<String, String> extras = new HashMap<String, String>();
			if (!mLoginHelper.isLoginSuccess()) {
				ToastUtils.showLoginDialog(this);
			} else {
				extras.put("bduss", mLoginHelper.getBduss());
				extras.put("token", mLoginHelper.getLoginToken());
				extras.put("song_id", Long.toString(bmmf.mId_1));
				// Request type 7, whose result the handler treats as a song removal. No network
				// check is done beyond the one above, and no log action is begun.
				int dataType = 7;
				OnlineDataScanner aysncHanlder = new OnlineDataScanner(this,mCurrentHandler, dataType, extras);
				aysncHanlder.start();

				mIsWorkingId = bmmf.mId_1;
				mWorkingBmmf = bmmf;
			}
		}
	}

	public void addMyfavAlbum(BaiduMp3MusicFile bmmf) {
		if (bmmf == null) {
			MusicUtils.showToast(this, "未能收藏专辑...");
		} else if (mIsWorkingAlbumId <= 0) {
			HashMap<String, String> extras = new HashMap<String, String>();
			if (!mLoginHelper.isLoginSuccess()) {
				ToastUtils.showLoginDialog(this);
			} else {
				// A data type of 1 marks a user-made album ("diy"); anything else is sent as
				// "album".
				if(bmmf.mDataType == 1){
					extras.put("album_type", "diy");
				}else{
					extras.put("album_type", "album");
				}
				extras.put("bduss", mLoginHelper.getBduss());
				extras.put("token", mLoginHelper.getLoginToken());
				extras.put("album_id", Long.toString(bmmf.mId_1));
				// Request type 8; the handler stores a type 1 row and refreshes the album details
				// screen on success.
				int dataType = 8;
				OnlineDataScanner aysncHanlder = new OnlineDataScanner(this,
						mCurrentHandler, dataType, extras);
				aysncHanlder.start();

				mIsWorkingAlbumId = bmmf.mId_1;
				mWorkingAlbumBmmf = bmmf;
			}
		}
	}
	/**
	 * Mirrors addMyfavAlbum with request type 9. Unlike the song methods, neither album method
	 * checks the network first.
	 */
	public void delMyfavAlbum(BaiduMp3MusicFile bmmf) {
		if (bmmf == null) {
			MusicUtils.showToast(this, "未能取消收藏专辑...");
		} else if (mIsWorkingAlbumId <= 0) {
			HashMap<String, String> extras = new HashMap<String, String>();
			if (!mLoginHelper.isLoginSuccess()) {
				ToastUtils.showLoginDialog(this);
			} else {
				if(bmmf.mDataType == 1){
					extras.put("album_type", "diy");
				}else{
					extras.put("album_type", "album");
				}
				extras.put("bduss", mLoginHelper.getBduss());
				extras.put("token", mLoginHelper.getLoginToken());
				extras.put("album_id", Long.toString(bmmf.mId_1));
				int dataType = 9;
				OnlineDataScanner aysncHanlder = new OnlineDataScanner(this,
						mCurrentHandler, dataType, extras);
				aysncHanlder.start();
	
				mIsWorkingAlbumId = bmmf.mId_1;
				mWorkingAlbumBmmf = bmmf;
			}
		}
	}

	@Override
	public void showDialogLoading() {
		// The dialog is created once and reused, and the key listener is set again on each show.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this, "载入中，请稍候...");
		}
		mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean result = false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (mLoadingDialog != null) {
						// Back while the dialog is showing cancels the scanner and the current
						// view's task, the same as in handleBack. Unlike handleBack, it leaves
						// mPendingLevelData unchanged.
						if (mLoadingDialog.isShowing()) {
							if (mOnlineContentScanner != null) {
								mOnlineContentScanner.cancelTask();
							}
							mLoadingDialog.dismiss();
							if(mLevelData.mContentView!=null){
								((BaseLevelView)mLevelData.mContentView).cancelTask();
							}
							result = true;
						}
					}
				}
				return result;
			}
		});
		mLoadingDialog.show();
	}

	@Override
	public void unShowDialogLoading() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {			
		// Request code 0 with RESULT_OK resumes the high-quality download held by the strategy;
		// other codes and results are ignored.
		case 0:
		    if (RESULT_OK == resultCode) {
		        mHighQualityStrategy.downloadHighQualityItem();
		    }
		    break;

		default:
			break;
		}
	}	
	
	/**
	 * @param item 	 selected song
	 * @param haveHighQuality to false if no high quality of the song 
	 */	
	public void startDownloadItem(BaiduMp3MusicFile item, boolean haveHighQuality) {
		// The strategy decides how the download goes, based on whether a high-quality version
		// exists; its flow may come back through onActivityResult with request code 0.
		mHighQualityStrategy.startDownloadStrategy(item, haveHighQuality);
	}		
}
