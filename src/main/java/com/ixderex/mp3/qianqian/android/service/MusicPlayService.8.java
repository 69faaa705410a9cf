package com.ixderex.mp3.qianqian.android.service;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongDetail;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;

public class MusicPlayService extends Service implements DownloadController.DownloadProgressListener 
{
	private static final MyLogger mLogger = MyLogger.getLogger("MusicPlayService");
	
	public static boolean isServiceCreate = false;
	/**
	 * Static, so callbacks registered through any stub instance share one list. Broadcasts must go
	 * through beginBroadcast/finishBroadcast.
	 */
	private static final RemoteCallbackList<IMusicPlayCallback> mCBacks = new RemoteCallbackList<IMusicPlayCallback>();  
	
	/**
	 * Value stored in mRadioActionsMap to mark a song favourited while the personal radio plays.
	 */
	private static int PERSON_RADIO_FAV_ACTION = 1;
	
    private PreferencesController mSp;  
    boolean mIsPlayPersonRadio;
    HashMap<Long, Integer> mRadioActionsMap = new HashMap<Long, Integer>();
    
    LogController mLogController;
    private boolean shakeDone;
    /**
     * Latest and previous accelerometer samples, shared with MusicSensorListener. They persist
     * between sensor events.
     */
    private float x, y, z;
    private float last_x, last_y, last_z;
    private long lastUpdate; 
    
    boolean mServiceInUse = false;
    private boolean mResumeAfterCall = false;
    boolean isUserSearch;
    boolean isCheckLocalMusicTaskRuning = false;
    
    private int mPlayListType = 0;
    private int mPlayListLen = 0;
    
    private ImageGetter mImageGetter;
    private LyricGetter mLyricGetter;
    
    private BaiduMp3MusicFile mBaiduMp3MusicFile;
    private ImageGetter.CbImageGet mImageGetCb;
    private LyricGetter.CbLyricGet mLyricGetCb;
    
    private Handler mDelayedStopHandler;
    private Handler mMediaplayerHandler;
    private Handler mUiDisplayHandler;
    
    private int mServiceStartId;
    
    int sessionID;
    long mSearchId;
    
    private final IBinder mBinder; 
    
    public void addMyfavSong()
    {
    	// A local snapshot keeps the same song for the whole request, even if the current file is
    	// replaced meanwhile.
    	BaiduMp3MusicFile bmmf = mBaiduMp3MusicFile;
    	if(bmmf==null)
    		return;
        
        // playlist type 0 has no online song to add to favourites
        if(mPlayListType == 0){
        	showToastFav("当前歌曲不支持收藏...");
        	return;
        }
        
        HashMap<String,String> extras = new HashMap<String,String>();
        
        LoginHelper mLoginHelper = LoginHelper.getInstance(MusicPlayService.this);
        
        // Without a login no request is sent. Listeners get a broadcast to show the favourites
        // login dialog, which is a different action from the one delMyfavSong uses.
        if (!mLoginHelper.isLoginSuccess()) {
            Intent intent = new Intent("com.ixderex.mp3.show_fav_login_dialog");
            sendBroadcast(intent);
        } else {
        	extras.put("bduss", mLoginHelper.getBduss());
            extras.put("token", mLoginHelper.getLoginToken());           
        	extras.put("song_id", Long.toString(bmmf.mId_1));
        	
        	// playlist type 5 is the personal radio
        	if(mIsPlayPersonRadio && mPlayListType == 5){
        		 mRadioActionsMap.put(bmmf.mId_1, PERSON_RADIO_FAV_ACTION);
        		 this.checkPersonRadioAction();        		 
        	}
        	
        	// request type: add to favourites
        	int dataType = 6;
        	OnlineDataScanner aysncHanlder = new OnlineDataScanner(this, mUiDisplayHandler, dataType, extras);
        	
            // The log entries are opened before the request starts, so the response cannot arrive
            // before its log id exists.
            long id = mLogController.beginFavAction(bmmf);
            mLogController.beginFavConnect(id);
        	aysncHanlder.start();
        }
    }

    public void delMyfavSong() 
    {
    	BaiduMp3MusicFile bmmf = mBaiduMp3MusicFile;
    	if(bmmf==null)
    		return;
    	
        if(mPlayListType == 0){
        	showToastFav("当前歌曲不支持取消收藏...");
        	return;
        }
    	
        HashMap<String,String> extras = new HashMap<String,String>();
        
        LoginHelper mLoginHelper = LoginHelper.getInstance(MusicPlayService.this);
        
        // Without a login, only the generic login dialog broadcast is sent and nothing is removed.
        if (!mLoginHelper.isLoginSuccess()) {
            Intent intent = new Intent("com.ixderex.mp3.show_login_dialog");
            sendBroadcast(intent);
        }else{

            extras.put("bduss", mLoginHelper.getBduss());
            extras.put("token", mLoginHelper.getLoginToken());           
            extras.put("song_id", Long.toString(bmmf.mId_1));
            
            // request type: remove from favourites
            int dataType = 7;
            OnlineDataScanner aysncHanlder = new OnlineDataScanner(this, mUiDisplayHandler, dataType, extras);
            aysncHanlder.start();
        }
    }
    
    @Override
    public void DownloadProgressChanged(int downloadId){
    }
    
    @Override
    public void DownloadDataChanged()
    {
    	mLogger.d("@@@###+++DownloadDataChanged,");
    	notifyChange("com.ixderex.mp3.refresh_download");
    }
    
    private void informBufferingBegin() {
		// Every beginBroadcast must be matched by finishBroadcast, even after an exception.
		// Otherwise the next broadcast throws. A RemoteException from one callback ends this
		// round, and later callbacks are not called.
		int N = mCBacks.beginBroadcast();
		for (int i=0; i<N; i++) { 
			try {
				mCBacks.getBroadcastItem(i).onBufferingBegin();
			} catch(RemoteException e) { 
				mLogger.d("+++remote exception informBufferingBegin: "+e.toString());
				break;
			}
		}
		mCBacks.finishBroadcast();
	}
    
    private void informBufferingEnd() {
		int N = mCBacks.beginBroadcast();
		for (int i=0; i<N; i++) { 
			try {
				mCBacks.getBroadcastItem(i).onBufferingEnd();
			} catch(RemoteException e) { 
				mLogger.d("+++remote exception informBufferingEnd: "+e.toString());
				break;
			}
		}
		mCBacks.finishBroadcast();
	}
    
    private void informBufferingUpdate(int pos) {
		int N = mCBacks.beginBroadcast();
		for (int i=0; i<N; i++) { 
			try {
				mCBacks.getBroadcastItem(i).onBufferingUpdate(pos);
			} catch(RemoteException e) { 
				mLogger.d("+++remote exception informBufferingUpdate: "+e.toString());
				break;
			}
		}
		mCBacks.finishBroadcast();
	}
    
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Cancels any delayed stop scheduled by onUnbind, because a client is attached again.
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		mServiceInUse = true;
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) 
	{
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		mServiceInUse = true;
	}
		
	@Override
	public boolean onUnbind(Intent intent) 
	{
		mServiceInUse = false;
		
		// Returning true in every branch makes later binds go through onRebind. The service keeps
		// running while music plays or while it waits to resume after a call.
		if(isPlaying() || mResumeAfterCall)
		{
			return true;
		}
		// Stop at once only when the playlist is empty and no message 1 is pending. Otherwise stop
		// after 60 s, unless onBind or onRebind cancels it first.
		if (mPlayListLen <= 0 && !mMediaplayerHandler.hasMessages(1))
		{
			stopSelf(mServiceStartId);
			isServiceCreate = false;
		} else {
			// stop later if nothing binds again in the meantime
			Message msg = mDelayedStopHandler.obtainMessage();
			mDelayedStopHandler.sendMessageDelayed(msg, 60000L);
		}
		return true;
	}
	
	private boolean isEmpty(String str)
	{
		// Treats null the same as a zero-length string.
		if(null == str || str.length() == 0)
			return true;
		return false;
	}
	
	private void showToast(int str)
	{
		ToastUtils.showLongToast(this, str);
	}
	
	private void showToast(String str)
	{
		ToastUtils.showLongToast(this, str);
	}
	
	private void showToastFav(int str)
	{
		ToastUtils.showLongToast(this, str);
	}
	
	private void showToastFav(String str)
	{
		ToastUtils.showLongToast(this, str);
	}
	
	private void showLongToast(String str)
	{
		ToastUtils.showLongToast(this, str);
	}
	
	private void showLongToast(int str)
	{
		ToastUtils.showLongToast(this, str);
	}
	
	public String getRealUrl() {
		synchronized(this) {
			// Unlike getShowUrl, a null mRealUrl is passed through as null. Only a missing file
			// gives "".
			return mBaiduMp3MusicFile==null?"":mBaiduMp3MusicFile.mRealUrl;
		}
	}
	
	public String getShowUrl() {
		synchronized (this) {
			return mBaiduMp3MusicFile == null ? "" : mBaiduMp3MusicFile.mShowUrl == null ? "" : mBaiduMp3MusicFile.mShowUrl;
		}
	}
	
	public int getSessionId() {
		return sessionID;
	}
	
	public void searchPicLyric(String songName, String artistName) {
		// Each getter starts only when it, the current file and its callback all exist. The other
		// getter can still run on its own.
		if (mImageGetter != null && mBaiduMp3MusicFile != null && mImageGetCb != null) { 
    		mImageGetter.startImageGetter(mBaiduMp3MusicFile.mIdInMusicInfo, songName, artistName, mImageGetCb, true);
		}
		if (mLyricGetter != null && mBaiduMp3MusicFile != null && mLyricGetCb != null) { 
    		mLyricGetter.startLyricGetter(mBaiduMp3MusicFile.mIdInMusicInfo, songName, artistName, mBaiduMp3MusicFile.mFrom, mLyricGetCb, true);
		}
		
		// Records which song the user search was for.
		if (null != mBaiduMp3MusicFile)
			mSearchId = mBaiduMp3MusicFile.mIdInMusicInfo;
		// Set even if neither getter started.
		isUserSearch = true;
	}
	
	private class CheckLocalMusicTask extends AsyncTask<String, Void, Object>
    {
        LocalController localController = null;
      
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Set and cleared on the UI thread, in onPreExecute and onPostExecute. It stays true
            // for the whole background scan.
            isCheckLocalMusicTaskRuning = true;
            
            // The start and finish broadcasts bracket the scan and carry the same data URI, so
            // receivers can pair them.
            Intent scanfIntent = new Intent("com.ixderex.mp3.android.ACTION_SCAN_START");
            scanfIntent.setData(Uri.parse("file:///mnt/sdcard"));
            sendBroadcast(scanfIntent);
        }

        @Override
        protected void onPostExecute(Object result) 
        {
            super.onPostExecute(result);
            
            Intent scanfIntent = new Intent("com.ixderex.mp3.android.ACTION_SCAN_FINISH");
            scanfIntent.setData(Uri.parse("file:///mnt/sdcard"));
            sendBroadcast(scanfIntent);   
            
            mLogger.d("onPostExecute ACTION_SCAN_FINISH");
            
            isCheckLocalMusicTaskRuning = false;
        }
        
		@Override
		protected Object doInBackground(String... params) 
		{ 
			localController = new LocalController(MusicPlayService.this);	
			mLogger.d("MusicPlayService+++CheckLocalMusicTask thread starting,");	
			mLogger.d("+++CheckLocalMusicTask thread starting,");	
			LocalController.checkSdcardFolder();
			localController.loadingLocalData();
			mLogger.d("+++loadingLocalData end");	
			
			// A non-null result, so that onPostExecute always runs the finish broadcast.
			return "";
		}

    }
	
	private class GetRealMusicTask extends AsyncTask<Long, Void, Object>
    {
		LocalController localController = null;
 
        @Override
        protected Object doInBackground(Long... params) { 

            // Callers must pass exactly one song id. An empty params array throws.
            long songId = params[0];
    		OnlineDataController onlineController = new OnlineDataController(MusicPlayService.this);
    		SongDetail songDetail = onlineController.getSongDetail(songId);
    		
            return songDetail;
        }
        
        @Override
        protected void onPostExecute(Object result) 
        {
        	super.onPostExecute(result);
        	
        	// A cancelled fetch must not change the current song.
        	if(!this.isCancelled())
        	{
        		// hand the fetched song detail to the player handler
        		Message message = Message.obtain(mMediaplayerHandler, 9);
                mMediaplayerHandler.removeMessages(9);
                message.obj = result;
                mMediaplayerHandler.sendMessage(message);
                notifyChange("com.baidu.mp3.music_downLoading");
        	}
        }
        
        @Override
        protected void onCancelled()
        {
             super.onCancelled();
        }
        
         @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) 
        {
            super.onProgressUpdate(values);
        }
        
    }
	
	public class MusicSensorListener implements SensorEventListener 
	{
		private static final int SHAKE_THRESHOLD = 1500;
		private boolean doingNext = false;
		private boolean isCheckShake = true;
		long mLastShakeTime = 0;
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) 
		{
		}

		@Override
		public void onSensorChanged(SensorEvent event) 
		{
			if (isPlaying()) 
			{
				// After a shake skips a track, detection stays off until more than 1000 ms have
				// passed. One shake then cannot skip several songs.
				if (doingNext) 
				{
					if(System.currentTimeMillis() - mLastShakeTime > 1000)
					{
						isCheckShake = true;
						doingNext = false;
					}
				}
				if (mSp != null) 
				{
					// Shake-to-skip runs only when this preference is 0. The default of 1 leaves
					// it off.
					if (MusicUtils.getIntPref(MusicPlayService.this, "auto_shake_music", 1) == 0) 
					{
						if (!shakeDone && isCheckShake) 
						{
							long curTime = System.currentTimeMillis();
							// Samples at most once every 200 ms. This also keeps diffTime above
							// zero for the divisions below. last_* are updated only on sampled
							// events, so each speed compares two sampled readings.
							if ((curTime - lastUpdate) > 200) 
							{
								long diffTime = curTime - lastUpdate;
								lastUpdate = curTime;

								x = event.values[0];
								y = event.values[1];
								z = event.values[2];

								// Movement is the change in the summed axes since the last sample,
								// scaled to units per 10000 ms. For example, a change of 30 over
								// 200 ms gives 30 / 200 * 10000 = 1500, which only just fails the
								// strict > SHAKE_THRESHOLD test. A shake needs more than 30 of
								// change per 200 ms.
								float speed = Math.abs(x + y + z - last_x
										- last_y - last_z)
										/ diffTime * 10000;
								float mspeedX = Math.abs(x - last_x)
										/ diffTime * 10000;
								float mspeedY = Math.abs(y - last_y)
										/ diffTime * 10000;
								float mspeedZ = Math.abs(z - last_z)
										/ diffTime * 10000;

								if (speed > SHAKE_THRESHOLD) 
								{
									shakeDone = true;
									// A local track can be skipped offline. An online track needs
									// a network connection, otherwise only a toast is shown.
									if(isPlayLocal() || NetworkHelpers.isNetworkAvailable(MusicPlayService.this))
									{
										next(true);
										doingNext = true;
										isCheckShake = false;
										mLastShakeTime = System.currentTimeMillis();
									}
									else
									{
										ToastUtils.showLongToast(MusicPlayService.this,"网络未能成功连接,在线功能无法使用");
									}
									// A fresh LogController instance is assigned here. The click
									// is logged only when the playlist is not empty.
									mLogController = LogController.createInstance(MusicPlayService.this);
									if(mPlayListLen > 0)
										mLogController.pvListClicked("shakem");
									// Reset right away, so the next shake is gated only by
									// isCheckShake and the 1000 ms window.
									shakeDone = false;
								}

								last_x = x;
								last_y = y;
								last_z = z;
							}
						}
					}
				}
			}
		}

	}// end class MusicSensorListener


	private final class ServiceStub extends IMusicPlayService.Stub {
		/**
		 * Held weakly so remote clients holding the binder do not keep the service object
		 * reachable. Every call goes through get().
		 */
		WeakReference<MusicPlayService> mService;
		
		ServiceStub(MusicPlayService service){
			mService = new WeakReference<MusicPlayService>(service);
		}

		@Override
		public boolean isPlaying() throws RemoteException {

			return mService.get().isPlaying();
		}
		
		@Override
		public boolean isStopped() {
			return mService.get().isStopped();
		}

		@Override
		public long getSongId() {
			return mService.get().getSongId();
		}

		@Override
		public boolean isIdle() throws RemoteException {
			return mService.get().isIdle();
		}

		@Override
		public boolean isPaused() throws RemoteException {
			return mService.get().isPaused();
		}

		@Override
		public void play() {
			mService.get().play();
		}

		@Override
		public void pause() {
			mService.get().pause();
		}

		@Override
		public void stop() {
			mService.get().stop();
		}

		@Override
		public void openAll(long[] list, int position) {
			mService.get().openAll(list, position);
		}

		@Override
		public void openAllMyfav(long[] list, int position, String from) {
			mService.get().openAllMyfav(list, position, from);
		}
		@Override
		public void openRadio(long itemId, long mid1, String from) {
			mService.get().openRadio(itemId, mid1, from);
		}

		@Override
		public void openAllUrls(long[] list, int position, String from) {
			mService.get().openAllUrls(list, position, from);
		}
		
		@Override
		public void openSearch(long[] list, int position) {
			mService.get().openSearch(list, position);
		}

		@Override
		public String getPath() {
			return mService.get().getPath();
		}

		@Override
		public long[] getQueue() {
			return mService.get().getQueue();
		}

		@Override
		public int getQueuePosition() {
			return mService.get().getQueuePosition();
		}

		@Override
		public long getAudioId() {
			return mService.get().getAudioId();
		}

		@Override
		public String getAudioName() {
			return mService.get().getAudioName();
		}

		@Override
		public String getArtistName() {
			return mService.get().getArtistName();
		}

		@Override
		public String getAlbumName() {
			return mService.get().getAlbumName();
		}

		@Override
		public void next(boolean force) {
			mService.get().next(force);
		}
		
		@Override
		public void setPlayPos(int pos) {
			mService.get().setPlayPos(pos);
		}

		@Override
		public boolean isRecentlyPlaylist() {
			return mService.get().isRecentlyPlaylist();
		}

		@Override
		public void setRecentlyPlaylist(boolean isRecentlyPlaylist) {
			mService.get().setRecentlyPlaylist(isRecentlyPlaylist);

		}
		@Override
		public void prev() {
			mService.get().prev();
		}

		@Override
		public int getPlayMode() {
			return mService.get().getPlayMode();
		}

		@Override
		public void setPlayMode(int mode) {
			mService.get().setPlayMode(mode);			
		}

		@Override
		public long position() {
			return mService.get().position();
		}

		@Override
		public long duration() {
			return mService.get().duration();
		}
		
		@Override
		public long getDownloadProgress(){
			return mService.get().getDownloadProgress();
		}

		@Override
		public long seek(long whereto) {
			return mService.get().seek(whereto);
		}

		@Override
		public boolean setNormalMode() {
			return mService.get().setNormalMode();
		}
		@Override
		public boolean setRepeatOneMode() {
			return mService.get().setRepeatOneMode();
		}
		@Override
		public boolean setRepeatAllMode() {
			return mService.get().setRepeatAllMode();
		}

		@Override
		public boolean setShuffleMode() {
			return mService.get().setShuffleMode();
		}

		@Override
		public int removeAudioArray(int first, int last, int playListType) {
			return mService.get().removeAudioArray(first ,last, playListType);

		}

		@Override
		public int removeAudios(long[] list, int playListType) {
			
			return mService.get().removeAudios(list, playListType);

		}
		@Override
		public String getLyricPath(long songId)  {
			return mService.get().getLyricPath(songId);
		}
		
		@Override
		public String[] getLyricSentences() {
			return mService.get().getLyricSentences();
		}

		@Override
		public void addToPlayList(long[] list, int position) {
			mService.get().addToPlayList(list, position);

		}
		
		@Override
		public long[] getFromTimes() {
			return mService.get().getFromTimes();
		}

		@Override
		public long[] getToTimes() {
			return mService.get().getToTimes();
		}

		@Override
		public void openPos(int position) {
			mService.get().openPos(position);
		}
		
		@Override
		public boolean getServiceState() {
			// The looked-up service is not used. The state is static on the class.
			mService.get();
			return MusicPlayService.getServiceState();
		}

		@Override
		public void setServiceState(boolean b) {
			mService.get();
			MusicPlayService.setServiceState(b);
		}

		@Override
		public void addMyfavSong() throws RemoteException {
			mService.get().addMyfavSong();
		}

		@Override
		public String getImagePath() {
			return mService.get().getImagePath();
		}
		
		@Override
		public void cacheFlowImages() {
			mService.get().cacheFlowImages();
		}
		

		@Override
		public int getLyricState() throws RemoteException {
			
			return mService.get().getLyricState();
		}
		
		@Override
		public void searchLyric(long songId) throws RemoteException {
			mService.get().searchLyric(songId);		
		}
		
		@Override
		public void insertToDownloadList() throws RemoteException {
			mService.get().insertToDownloadList();	
		}
		
		@Override
		public int getDownloadState() throws RemoteException {
			return mService.get().getDownloadState();
		}
		
		@Override
		public int getFavriteState() throws RemoteException {
			return mService.get().getFaveriteState();
		}
		
		@Override
		public void delMyfavSong() throws RemoteException {
			mService.get().delMyfavSong();
		}
		
		@Override
		public void registerCallback(IMusicPlayCallback cb) {
			if(null != cb)
				MusicPlayService.mCBacks.register(cb);
		}
		
		@Override
		public void unregisterCallback(IMusicPlayCallback cb) {
			if(null != cb){
				MusicPlayService.mCBacks.unregister(cb); 
			}
		}
		
		@Override
		public boolean isPlayRadio() throws RemoteException {
			return mService.get().isPlayRadio();
		}
		
		@Override
		public boolean isPlayLocal() throws RemoteException {
			return mService.get().isPlayLocal();
		}
		
		@Override
		public void openPath(String path) throws RemoteException {
			 mService.get().openPath(path);
		}
		
		@Override
		public int getSessionId() throws RemoteException {
			return mService.get().getSessionId();
		}
		
		@Override
		public void searchPicLyric(String songName, String artistName) throws RemoteException {
			mService.get().searchPicLyric(songName, artistName);
		}
		
		@Override
		public String getRealUrl() throws RemoteException {
			return mService.get().getRealUrl();
		}
		
		@Override
		public String getShowUrl() throws RemoteException {
			return mService.get().getShowUrl();
		}
		
		@Override
		public boolean isHighQuality() throws RemoteException {
			return mService.get().isHighQuality();
		}
		
		@Override
		public boolean preDownloadCheck() throws RemoteException {
			return mService.get().preDownloadCheck();
		}
		
		@Override
		public void notifyChange(String what) throws RemoteException
		{
			mService.get().notifyChange(what);
		}
	}
	
	private static class Shuffler
	{
		private Random mRandom = new Random();
		private int mPrevious;

		/**
		 * Never returns the same index twice in a row unless interval is 1, where 0 is the only
		 * choice. interval must be positive, since Random.nextInt throws on zero or less.
		 * mPrevious starts at 0, so with interval > 1 the first call also never returns 0.
		 */
		public int nextInt(int interval)
		{
			int ret;
			do
			{
				ret = mRandom.nextInt(interval);
			}
			while(ret == mPrevious && interval > 1);
			mPrevious = ret;
			return ret;
		}
	}

}
