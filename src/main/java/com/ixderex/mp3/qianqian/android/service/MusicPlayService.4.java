package com.ixderex.mp3.qianqian.android.service;
import android.app.Service;
import android.os.Environment;
import android.os.Handler;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.download.DownloadController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

/**
 * Playback service that turns a list of ids into the current track. mPlayListType picks where ids
 * are resolved: 1 online, 2 favourites, 3 search, 5 radio; openCurrent treats any other value, 0
 * included, as local.
 */
public class MusicPlayService extends Service implements DownloadController.DownloadProgressListener {

    private StreamPlayer mStreamPlayer;
    private LocalPlayer mPlayer;

    private BaiduMp3MusicFile mBaiduMp3MusicFile;
    private boolean mMediaMounted;

    public static int STATE_LYRIC_LOADING  = 0;
    public static int STATE_LYRIC_NODATA   = 1;
    
    private static final MyLogger mLogger;
    
    public static String LOCAL_FROM = null;
    
    static {
    	mLogger = MyLogger.getLogger("MusicPlayService");
    }
    
    private int mPlayModel = 0; // 0:local,1:online
    private OnlineDataScanner mOnlineContentScanner;
    private OnlineDataController mOnlineDataController;
    private String mOnlineSongFrom;
    private LocalController mLocalController;
    LogController mLogController;
    private ImageGetter mImageGetter;
    private LyricGetter mLyricGetter;
    
    private boolean mIsRecentlyPlay = true;
    private int mPlayListType = 0;
    private boolean mForceStreaming = false;
	private String[] mUrlsList = null;
    private long [] mPlayList = null;
    private int mPlayListLen = 0;
    private int mPlayPos = -1;
    
    /**
     * Only 2 (paused) and 3 (stopped) are read here, by isPaused and isStopped.
     */
    private int mPlayingState = 0;  //0:ready to play ,1:playing,2:pause,3:stopped

    
    private final Shuffler mRand;
    
    /**
     * Cleared by every open method, since stored entries only make sense for the list they were
     * taken from.
     */
    private Vector<Integer> mHistory;
    
    ArrayList<BaiduMp3MusicFile> mCurrentRadioList;
    boolean mIsPlayPersonRadio;
    private Handler mMediaplayerHandler;
    int mRadioPage;
    long mChannelId;
    long mPreChannelId;
    long currentBmmfId;
    
    private HashMap<Long, String> mCacheImages;
    
    private int mLyricState;
    
    /**
     * Must run after mLyricGetter and mImageGetter exist, because the new state is pushed straight
     * to both.
     */
    private void refreshMediaMountState() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state counts as
        // unmounted.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            mMediaMounted = false;
        } else {
            mMediaMounted = true;
        }
        mLyricGetter.setMediaMount(mMediaMounted);
        mImageGetter.setMediaMount(mMediaMounted);
    }
    
    public boolean isStopped() {
        return mPlayingState == 3;
    }
    
    public boolean isPaused() {
        return mPlayingState == 2;
    }
    
    /**
     * Starts playback of a list of music files
     * 
     * @param list
     *            The list of music files
     * @param position
     *            The position to start playback at
     */
    public void openAll(long [] list, int position) {
        // Every open method stops here with only a toast while storage is unmounted.
        synchronized (this) {
            if (!mMediaMounted) {
            	showToast("很抱歉，SDCARD卡不可用");
            	return;
            }else if(mPlayListType != 0 || mUrlsList !=null){
            	addToPlayList(list, -1);

            	if (position >= 0) {
                    mPlayPos = position;
                } else {
                    // A negative position means a random start and needs mPlayListLen above zero.
                    mPlayPos = mRand.nextInt(mPlayListLen);
                }
                
            	mUrlsList = null;
            	mCacheImages.clear();
                mHistory.clear();
                mPlayListType = 0;
                openCurrent();
                notifyChange("com.ixderex.mp3.playinfo_changed");
            }else {
              
              long oldId = getAudioId();
              int listlength = list.length;
              boolean newlist = true;
              // Same length and same ids in order keeps the current array and cached images; any
              // mismatch, or a different length, reloads.
              if (mPlayListLen == listlength) {
                  // possible fast path: list might be the same
                  newlist = false;
                  for (int i = 0; i < listlength; i++) {
                      if (list[i] != mPlayList[i]) {
                          newlist = true;
                          break;
                      }
                  }
              }
              if (newlist) {
            	  mCacheImages.clear();
                  addToPlayList(list, -1);
              }
              int oldPos = mPlayPos;
              if (position >= 0) {
                  mPlayPos = position;
              } else {
                  mPlayPos = mRand.nextInt(mPlayListLen);
              }
              
              mHistory.clear();
              mPlayListType = 0;
              openCurrent();
              // In the same-type path listeners hear only when the audio id actually changed, so
              // reopening the playing track stays quiet.
              if (oldId != getAudioId()) {
                  notifyChange("com.ixderex.mp3.playinfo_changed");
              }
            }
        }
    }
    
    public boolean isRecentlyPlaylist(){
    	return mIsRecentlyPlay;
    }
    
    public void setRecentlyPlaylist(boolean recently){
    	mIsRecentlyPlay = recently;
    }
    
    public void openAllMyfav(long [] list, int position, String from) {
    	mOnlineSongFrom = from;
        
        mLogger.d("+++openAllMyfav,length:"+list.length +",position:"+position);
        if (!mMediaMounted) {
        	showToast("很抱歉，SDCARD卡不可用");
        	return;
        }else if(mPlayListType != 2){
        	mForceStreaming = false;
        	mCacheImages.clear();
            addToPlayList(list, -1);
            if (position >= 0) {
                mPlayPos = position;
            } else {
                mPlayPos = mRand.nextInt(mPlayListLen);
            }
            
            mHistory.clear();
            
            mLogger.d("++openAllMyfav,mPlayListLen:"+mPlayListLen+",new len:"+mPlayList.length);
            
            mPlayListType = 2;
            openCurrent();
            notifyChange("com.ixderex.mp3.playinfo_changed");
        }else {
          mForceStreaming = false;
          
          long oldId = getAudioId();
          int listlength = list.length;
          boolean newlist = true;
          if (mPlayListLen == listlength) {
              // possible fast path: list might be the same
              newlist = false;
              for (int i = 0; i < listlength; i++) {
                  if (list[i] != mPlayList[i]) {
                      newlist = true;
                      break;
                  }
              }
          }
          if (newlist) {
              addToPlayList(list, -1);
              mCacheImages.clear();
          }
          int oldPos = mPlayPos;
          if (position >= 0) {
              mPlayPos = position;
          } else {
              mPlayPos = mRand.nextInt(mPlayListLen);
          }
          mLogger.d("++openAllMyfav,222,mPlayListLen:"+mPlayListLen+",new len:"+mPlayList.length);
          mHistory.clear();
          
          mPlayListType = 2;
          openCurrent();
          if (oldId != getAudioId()) {
              notifyChange("com.ixderex.mp3.playinfo_changed");
          }
        }
	}
    
    public void openAllUrls(long [] list, int position, String from) {
    	
    	mOnlineSongFrom = from;
    	
        if (!mMediaMounted) {
        	showToast("很抱歉，SDCARD卡不可用");
        	return;
        }
        
        mLogger.d("+++openAllUrls,length:"+list.length +",pos:"+position);
        mForceStreaming = false;
        
        // Switching into the online list stops the local player first when it is playing.
        if(mPlayListType != 1) {
        	mCacheImages.clear();
        	if(mPlayer != null && mPlayer.isPlaying()){
                mPlayer.stop();
        	}
        	addToPlayList(list, -1);
        	if (position >= 0) {
        		mPlayPos = position;
        	} else {
        		mPlayPos = mRand.nextInt(mPlayListLen);
        	}
        	
        	mHistory.clear();
        	
        	mLogger.d("++openAllUrls,mPlayListLen:"+mPlayListLen+",new len:"+mPlayList.length);
        	
        	mPlayListType = 1;


        	openCurrent();
        	notifyChange("com.ixderex.mp3.playinfo_changed");
        }else {
        	
        	long oldId = getAudioId();
        	int listlength = list.length;
        	boolean newlist = true;
        	if (mPlayListLen == listlength) {
        		// possible fast path: list might be the same
        		newlist = false;
        		for (int i = 0; i < listlength; i++) {
        			if (list[i] != mPlayList[i]) {
        				newlist = true;
        				break;
        			}
        		}
        	}
        	if (newlist) {
        		addToPlayList(list, -1);
        		mCacheImages.clear();
        	}
        	int oldPos = mPlayPos;
        	if (position >= 0) {
        		mPlayPos = position;
        	} else {
        		mPlayPos = mRand.nextInt(mPlayListLen);
        	}
        	
        	mLogger.d("++openAllUrls,222,mPlayListLen:"+mPlayListLen+",new len:"+mPlayList.length);
        	mHistory.clear();
        	
        	mPlayListType = 1;
        	openCurrent();
        	if (oldId != getAudioId()) {
        		notifyChange("com.ixderex.mp3.playinfo_changed");
        	}
        }
    }
    /**
     * Opens a radio channel and starts playing its songs
     * @param itemId
     * @param mid
     * @param from
     */
    public void openRadio(long itemId, long mid, String from) {
    	
    	mOnlineSongFrom = from;
    	if(MyLogger.sIsRadioLoggerEnable)mLogger.d("+++openRadio,itemId:"+itemId);
    	
    	// Playback from another list type is stopped, and an online play is logged as ended,
    	// before the channel checks, so a negative itemId or a bad channel still leaves playback
    	// stopped.
    	if(mPlayListType != 5){
        	if(mPlayModel == 1) {//online
                if(mStreamPlayer != null){
                    mLogController.endPlayAction(mBaiduMp3MusicFile.mId_1, 0, 1);
                    mLogController.sendPlayLog(mBaiduMp3MusicFile.mId_1);
                    mStreamPlayer.stopStreamPlayer();
                    notifyChange("com.ixderex.mp3.playinfo_changed");
                }
        	}else {
	            if (mPlayer.isInitialized()) {
	                mPlayer.stop();
	                notifyChange("com.ixderex.mp3.playinfo_changed");
	            }
        	}
    	}
    	
        if (itemId< 0) {
            return;
        }
        
        if (!mMediaMounted) {
        	showToast("很抱歉，SDCARD卡不可用");
        	return;
        }else {
        	
            NowPlaylistSingleton mNowPlayList = NowPlaylistSingleton.getInstance();
            BaiduMp3MusicFile bmmf = mNowPlayList.getBaiduMp3MusicFileByRadioId(mid);
            if(bmmf == null){
            	showToast("很抱歉，频道信息错误");
            	return;
            }
        	// Reopening the channel already set only resumes when paused; the list is not
        	// refetched. openCurrent sets mChannelId to -1 for every non-radio list, so after a
        	// switch away the same channel counts as new again.
        	if(mChannelId == itemId){
        		if(mStreamPlayer != null && isPaused()) {
        			mStreamPlayer.resume();
        			mPlayingState = 1;
        			notifyChange("com.ixderex.mp3.playinfo_changed");
        		}
        	}else {
        		
        		
                mPreChannelId = mChannelId;
                mChannelId = itemId;
                // A new channel always starts from page 0; the previous id is kept in
                // mPreChannelId.
                mRadioPage = 0;
                
        	    ArrayList<BaiduMp3MusicFile> newList = getNextRadioList(bmmf, mRadioPage);
        	    
                if(MyLogger.sIsRadioLoggerEnable)mLogger.d("+++open radio,idInMusicInfo:"+bmmf.mIdInMusicInfo);
        	    currentBmmfId = bmmf.mIdInMusicInfo;
        	    
        	    // Null means the page is not cached and a background scan was started. The
        	    // placeholder list {-1} with length 0 makes openCurrent return at once until the
        	    // scan supplies data.
        	    if(newList == null){
        	    	mLogger.d("+++open radio,no data to play,waiting");
        	        mCacheImages.clear();
        	    	mPlayList = new long[]{-1};
        	    	mPlayListLen = 0;
        	        mPlayPos = 0;
        	        mHistory.clear();
        	        mPlayListType = 5;
        	        
        	        //stop
        	        if(currentBmmfId < 50000){
        	            stop(false);
        	        }
        	        
        	    }else {
        	        if(MyLogger.sIsRadioLoggerEnable)mLogger.d("+++openRadio,list size:"+mCurrentRadioList.size()+",newList size:"+newList.size());
            	    openRadioList(newList);
            	    
            	    //play
            	    play();
            	    
            	    notifyChange("com.ixderex.mp3.playlist_queue_changed");
        	    }
        	}
        }
    }
    
    /**
     * Returns the cached page for the channel, or null. Ranges of mIdInMusicInfo: 20000 to 29999
     * public channel, 30000 to 39999 artist channel, 40000 and up person channels, below 20000
     * nothing. Any null or empty result from 20000 up starts a fetch.
     */
    private ArrayList<BaiduMp3MusicFile> getNextRadioList(BaiduMp3MusicFile bmmf, int page){
        ArrayList<BaiduMp3MusicFile> list = null;
        
        ArrayList<BaiduMp3MusicFile> newList = null;

        if(MyLogger.sIsRadioLoggerEnable && bmmf != null)mLogger.d("+++getNextRadioList,channelId:"+bmmf.mId_1+",channelName:"+bmmf.mPath+",page:"+page);
        if(bmmf == null){
        	showToast("暂时没有数据，请点击其他...");
        	return list;
        }
	    if(bmmf.mIdInMusicInfo >= 20000 && bmmf.mIdInMusicInfo < 30000){
	        // Public channels are looked up by name when mPath is set, otherwise by id.
	        if(!StringUtils.isEmpty(bmmf.mPath)){
	            newList = mOnlineDataController.getPublicChannelListFromCache(bmmf.mPath, page);
	        }else {
	            newList = mOnlineDataController.getPublicChannelListFromCache(bmmf.mId_1, page);
	        }
	    }else if(bmmf.mIdInMusicInfo >= 30000 && bmmf.mIdInMusicInfo < 40000){
	        newList = mOnlineDataController.getArtistChannelListFromCache(bmmf.mId_1, page);
	    }else if(bmmf.mIdInMusicInfo < 40000){
	        return list;
	    }
	    // person channels have no cached list and are always fetched by the scanner
	    
	    if(newList == null || newList.size() == 0){
	        cacheNextRadioList(bmmf, page);
	    }
	    list = newList;
	    
	    return list;
    }
    
    /**
     * Starts a fetch of the given page and returns at once; results are posted to
     * mMediaplayerHandler. Data types: 102 public, 103 artist, 104 and 105 person channels, which
     * send the login token and set mIsPlayPersonRadio. Below 20000 dataType stays 0.
     */
    private void cacheNextRadioList(BaiduMp3MusicFile bmmf, int page){
    	int dataType = 0;
    	HashMap<String, String> extras = new HashMap<String, String>();
    	
        if(bmmf.mIdInMusicInfo >= 20000 && bmmf.mIdInMusicInfo < 30000){
        	extras.put("page", Integer.toString(page));
            if(!StringUtils.isEmpty(bmmf.mPath)){
            	extras.put("channelName", bmmf.mPath);
            }
            extras.put("channelId", Long.toString(bmmf.mId_1));
            dataType = 102;
            mIsPlayPersonRadio = false;
        }else if(bmmf.mIdInMusicInfo >= 30000 && bmmf.mIdInMusicInfo < 40000){
        	extras.put("page", Integer.toString(page));
            extras.put("channelId", Long.toString(bmmf.mId_1));
            dataType = 103;
            mIsPlayPersonRadio = false;
        }else if(bmmf.mIdInMusicInfo >= 40000 && bmmf.mIdInMusicInfo < 50000){
            LoginHelper lh = LoginHelper.getInstance(this);
            String bduss = lh.getBduss();
            
            extras.put("bduss", bduss);
            extras.put("username", "tingMp3");
            extras.put("title", "");
            dataType = 104;
            mIsPlayPersonRadio = true;
        }else if(bmmf.mIdInMusicInfo >= 50000){
            LoginHelper lh = LoginHelper.getInstance(this);
            String bduss = lh.getBduss();
            
            extras.put("bduss", bduss);
            dataType = 105;
            mIsPlayPersonRadio = true;
        }
        mLogger.d("+++cacheNextRadioList,dataType:"+dataType);
        
        // The earlier scan is cancelled so only one fetch is ever in flight and a late result from
        // an old channel is not started alongside.
        if(mOnlineContentScanner != null){
            mOnlineContentScanner.cancelTask();
        }
        
        mOnlineContentScanner = new OnlineDataScanner(this, mMediaplayerHandler, dataType, extras);
        mOnlineContentScanner.start();
    }
    
    /**
     * A null or empty list is ignored and leaves the current list and position unchanged.
     */
    public void openRadioList(ArrayList<BaiduMp3MusicFile> list){
    	if(list == null || list.size() == 0) {
        	if(MyLogger.sIsRadioLoggerEnable)mLogger.d("+++openRadioList,list is null");
        	return;
        }
    	if(mCurrentRadioList == null) {
    		mCurrentRadioList = new ArrayList<BaiduMp3MusicFile>();
    	}else {
    		mCurrentRadioList.clear();
    	}

    	// The entries are copied into mCurrentRadioList because openCurrent resolves radio ids
    	// against that list, not against the service.
    	mCurrentRadioList.addAll(list);
    	long[] ids = MusicUtils.getSongIdList(list);
    	int position = 0;

    	if(MyLogger.sIsRadioLoggerEnable)mLogger.d("+++openRadioList,ids:"+Arrays.toString(ids)+",position:"+position);

    	mForceStreaming = false;
   
    	mCacheImages.clear();
    	addToPlayList(ids, -1);

    	// Radio playback always starts at the first song of the page.
    	mPlayPos = 0;

    	mHistory.clear();

    	if(MyLogger.sIsRadioLoggerEnable)mLogger.d("++openRadioList,mPlayListLen:"+mPlayListLen+",new len:"+mPlayList.length);

    	mPlayListType = 5;
    	openCurrent();
    	notifyChange("com.ixderex.mp3.playinfo_changed");
    }
    
    public void openSearch(long [] ids, int position){

        mLogger.d("+++openSearch,ids:"+Arrays.toString(ids)+",position:"+position);

        // Search plays are always logged with this fixed source label.
        mOnlineSongFrom = "搜索";
        
        mForceStreaming = false;
        if(mPlayListType != 3 ) {
            mCacheImages.clear();
            addToPlayList(ids, -1);
            if (position >= 0) {
                mPlayPos = position;
            } else {
                mPlayPos = mRand.nextInt(mPlayListLen);
            }
            mPlayPos = 0;
            mHistory.clear();

            mLogger.d("++openSearch,mPlayListLen:"+mPlayListLen+",new len:"+mPlayList.length);

            mPlayListType = 3;
            openCurrent();
            notifyChange("com.ixderex.mp3.playinfo_changed");
        }else {

            long oldId = getAudioId();
            int listlength = ids.length;
            boolean newlist = true;
            if (mPlayListLen == listlength) {
                // possible fast path: list might be the same
                newlist = false;
                for (int i = 0; i < listlength; i++) {
                    if (ids[i] != mPlayList[i]) {
                        newlist = true;
                        break;
                    }
                }
            }
            if (newlist) {
                addToPlayList(ids, -1);
                mCacheImages.clear();
            }
            int oldPos = mPlayPos;
            if (position >= 0) {
                mPlayPos = position;
            } else {
                mPlayPos = mRand.nextInt(mPlayListLen);
            }
            mPlayPos = 0;
            mLogger.d("++openSearch,222,mPlayListLen:"+mPlayListLen+",new len:"+mPlayList.length);
            mHistory.clear();

            mPlayListType = 3;
            openCurrent();
            if (oldId != getAudioId()) {
                notifyChange("com.ixderex.mp3.playinfo_changed");
            }
        }
    }
    
    /**
     * Opens the track at the current play position
     */
    private void openCurrent() {
    	mLogger.d("openCurrent");
        synchronized (this) {
            // An empty list does nothing; this is what keeps the radio placeholder {-1} from being
            // played.
            if (mPlayListLen == 0) {
                return;
            }
            // The old track is stopped without notifying; callers send the change notice once the
            // new track is open.
            stop_without_msg();
            // The previous online track is closed out in the play log before mBaiduMp3MusicFile is
            // replaced below.
            if(mPlayModel == 1 && mBaiduMp3MusicFile!=null) {//在线
                mLogController.endPlay(mBaiduMp3MusicFile.mId_1);
                mLogController.endPlayAction(mBaiduMp3MusicFile.mId_1, 0, 1);
                mLogController.sendPlayLog(mBaiduMp3MusicFile.mId_1);
            }
            
            if(mPlayListType != 5 ){
                mChannelId = -1;
            }
           
            
	        if(mPlayListType != 1 && mPlayListType != 5 && mPlayListType != 2 && mPlayListType != 3) {
	        	 if(mLocalController == null){
	             	mLocalController = new LocalController(this);
	             }
	             
	             long id = mPlayList[mPlayPos];
	             
	             mLogger.d("+++openCurrent,PLAYLIST_TYPE_LOCAL,id:"+id+",playPos:"+mPlayPos);

	         	// The local source is logged only when LOCAL_FROM has been set from outside.
	         	if (LOCAL_FROM != null) {
	         		mLogController.pvListClicked(LOCAL_FROM);
	        	}
	         	
	             mBaiduMp3MusicFile = mLocalController.getMusicFile(id);
	             if(mBaiduMp3MusicFile == null){
	            	 mLogger.d("+++openCurrent,local,get null baidump3file!!");
	            	 showToast(R.string.playback_fail);
	            	 // An unknown local id skips to the next track instead of stopping.
	            	 errorToNext();
	             }else {
	            	 if(openLocalMusic(mBaiduMp3MusicFile)) {
	            		 mLyricState = STATE_LYRIC_LOADING;
	            	 }else {
	            		 mLyricState = STATE_LYRIC_NODATA;
	            	 }
	             }
	        }else {
	        	 if(mOnlineDataController == null){
		         	mOnlineDataController = new OnlineDataController(this);
		         }
	        	 
	             long id = mPlayList[mPlayPos];
	             if (mPlayListType == 1) {
	            	mLogger.d("+++openCurrent,playlist_type_online,id:"+id+",playPos:"+mPlayPos);
	             	mBaiduMp3MusicFile = mOnlineDataController.getOnlineBaiduMp3MusicFileById(id);
	             	
	             }else if(mPlayListType == 5){
	            	 mBaiduMp3MusicFile = mOnlineDataController.getRadioBaiduMp3MusicFileById(mCurrentRadioList, id);
	            	 // A radio id missing from mCurrentRadioList waits for data instead of
	            	 // skipping, unlike the other list types.
	            	 if(mBaiduMp3MusicFile == null) {
	            		 mLogger.d("+++openCurrent,PLAYLIST_TYPE_RADIOe !");
	            		 mLyricState = STATE_LYRIC_NODATA;
	            		 showToast("暂时没有数据，请稍候...");
	            		 return;
	            	 }
	             }else if(mPlayListType == 2) {
	            	 mLogger.d("++++++openCurrent,PLAYLIST_TYPE_MYFAV,");
	            	 	mBaiduMp3MusicFile = mOnlineDataController.getBaiduMp3MusicFileByFavoriteId(id);
	             }else if(mPlayListType == 3){
	            	 mLogger.d("++++++openCurrent,PLAYLIST_TYPE_SEARCH,");
	            	 mBaiduMp3MusicFile = mOnlineDataController.getSearchBaiduMp3MusicFileById(id);
	             }

	             // Online, favourite and search ids that cannot be resolved skip to the next
	             // track. Lyrics are marked as having no data.
	             if(mBaiduMp3MusicFile == null){
	            	 mLogger.d("+++openCurrent,online,get null baiduMp3MusicFile !");
	            	 showToast(R.string.playback_fail);
	            	 errorToNext();
	            	 mLyricState = STATE_LYRIC_NODATA;
	             }else {
	            	 if(openOnlineMusic(mBaiduMp3MusicFile)) {
	            		 mLyricState = STATE_LYRIC_LOADING;
	            	 }else {
	            		 mLyricState = STATE_LYRIC_NODATA;
	            	 }
	             }
	        }
        }
    }
}
