package com.ixderex.mp3.qianqian.android.service;
import android.app.Service;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.activity.LocalMainActivity;
import com.ixderex.mp3.qianqian.android.activity.MusicPlaylistItemAdapter;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongDetail;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongUrlDetail;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadController;
import com.ixderex.mp3.qianqian.android.download.DownloadHelper;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.FileUtils;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class MusicPlayService extends Service implements DownloadController.DownloadProgressListener {
    public static boolean isServiceCreate = false;
    public static int STATE_LYRIC_NODATA = 1;
    public static int STATE_LYRIC_READY = 2;
    private static final MyLogger mLogger = MyLogger.getLogger("MusicPlayService");
    GetRealMusicTask mGetRealMusicTask;
    private ImageGetter mImageGetter;
    private LocalController mLocalController;
    private Handler mMediaplayerHandler;
    private BaiduMp3MusicFile mBaiduMp3MusicFile = null;
    private String mPathToPlay;
    private LocalPlayer mPlayer;
    private int mPlayListType = 0;
    private int mPlayMode = 0;
    private int mPlayModel = 0;
    private String mBitRateType;
    private LyricGetter mLyricGetter;
    private StreamPlayer mStreamPlayer;
    LogController mLogController;
    private PreferencesController mPreferencesController;
    private int mNetworkType;
    private boolean mShowHint;
    private boolean mOneShot;
    private String[] mUrlsList = null;
    private long[] mPlayList = null;
    private int mPlayListLen = 0;
    private int mPlayPos = -1;
    private final Shuffler mRand;
    private Vector<Integer> mHistory;
    private int mOpenFailedCounter;
    private boolean mIsRecentlyPlay = true;
    private boolean mQuietMode;
    private boolean mMediaMounted;
    private long mCurrentLyricId;
    private int mLyricState;
    private PreferencesController mSp;
    long mChannelId;
    private BaiduMp3MusicFile firstLocalMusic;
    String[] mSongCols;
    private ImageGetter.CbImageGet mImageGetCb;
    private LyricGetter.CbLyricGet mLyricGetCb;

    /**
     * Merges server details into the current file. It does nothing when either the current file or
     * sd is null.
     */
    private void refreshBaiduMp3MusicFile(SongDetail sd) {
        if (this.mBaiduMp3MusicFile != null && sd != null) {
            this.mBaiduMp3MusicFile.mAlbumImage = sd.mPicBig;
            this.mBaiduMp3MusicFile.mLyricLink = sd.mLrcLink;
            try {
                // An unparsable song id keeps the previous online id.
                this.mBaiduMp3MusicFile.mSongOnlineId = Long.valueOf(sd.mSongId).longValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Tags already on the file win. Only empty title, artist and album are filled from the
            // server.
            if (StringUtils.isEmpty(this.mBaiduMp3MusicFile.mTrackName)) {
                this.mBaiduMp3MusicFile.mTrackName = sd.mTitle;
            }
            if (StringUtils.isEmpty(this.mBaiduMp3MusicFile.mArtistName)) {
                this.mBaiduMp3MusicFile.mArtistName = sd.mAuthor;
            }
            if (StringUtils.isEmpty(this.mBaiduMp3MusicFile.mAlbumName)) {
                this.mBaiduMp3MusicFile.mAlbumName = sd.mAlbumTitle;
            }
            SongUrlDetail sud = null;
            ArrayList<SongUrlDetail> urls = sd.getItems();
            // High quality is used only when the song offers it ("1"), both high-quality and
            // online-listen preferences are on, and the device is on Wi-Fi.
            boolean listenHighQuality = "1".equals(sd.mHaveHigh) && PreferencesController.getPreferences(this).getHighQualityStrategy() && PreferencesController.getPreferences(this).getOnlineListenStrategy() && DownloadHelper.isWifi(this);
            if (!(urls == null || urls.size() == 0)) {
                Iterator iterator;
                SongUrlDetail tempSud;
                // This branch accepts only a "192" entry. The 128, audition and first-entry
                // fallbacks below run only in the else branch, so here sud can stay null and the
                // URL fields keep their old values.
                if (listenHighQuality) {
                    iterator = urls.iterator();
                    while (iterator.hasNext()) {
                        tempSud = (SongUrlDetail) iterator.next();
                        if (!StringUtils.isEmpty(tempSud.mFileBitrate) && tempSud.mFileBitrate.equals("192")) {
                            sud = tempSud;
                            this.mBitRateType = tempSud.mFileBitrate;
                            // A duration that does not parse only logs a warning. The entry is
                            // still chosen and mDuration keeps its previous value.
                            try {
                                this.mBaiduMp3MusicFile.mDuration = Long.valueOf(sud.mFileDuration).longValue();
                            } catch (NumberFormatException e) {
                                mLogger.w("refreshBaiduMp3MusicFile: " + e.getMessage());
                            }
                            break;
                        }
                    }
                } else {
                    // Preference order is a "128" entry, then an audition entry, then the first
                    // entry. mBitRateType records which rule chose it: the bitrate text, "udition"
                    // or "default".
                    iterator = urls.iterator();
                    while (iterator.hasNext()) {
                        tempSud = (SongUrlDetail) iterator.next();
                        if (!StringUtils.isEmpty(tempSud.mFileBitrate) && tempSud.mFileBitrate.equals("128")) {
                            sud = tempSud;
                            this.mBitRateType = tempSud.mFileBitrate;
                            try {
                                this.mBaiduMp3MusicFile.mDuration = Long.valueOf(sud.mFileDuration).longValue();
                            } catch (NumberFormatException e) {
                                mLogger.w("refreshBaiduMp3MusicFile: " + e.getMessage());
                            }
                            break;
                        }
                    }
                    if (sud == null) {
                        iterator = urls.iterator();
                        while (iterator.hasNext()) {
                            tempSud = (SongUrlDetail) iterator.next();
                            if (!StringUtils.isEmpty(tempSud.mIsUditionUrl) && tempSud.mIsUditionUrl.equals("1")) {
                                sud = tempSud;
                                this.mBitRateType = "udition";
                                try {
                                    this.mBaiduMp3MusicFile.mDuration = Long.valueOf(sud.mFileDuration).longValue();
                                } catch (NumberFormatException e) {
                                    mLogger.w("refreshBaiduMp3MusicFile: " + e.getMessage());
                                }
                                break;
                            }
                        }
                    }
                    if (sud == null) {
                        sud = (SongUrlDetail) urls.get(0);
                        this.mBitRateType = "default";
                        try {
                            this.mBaiduMp3MusicFile.mDuration = Long.valueOf(sud.mFileDuration).longValue();
                        } catch (NumberFormatException e) {
                            mLogger.w("refreshBaiduMp3MusicFile: " + e.getMessage());
                        }
                    }
                }
            }
            if (sud != null) {
                this.mBaiduMp3MusicFile.mRealUrl = sud.mFileLink;
                // mResource_type must be non-null here. Types "2" and "3" keep the show link and
                // broadcast a song-URL refresh; every other type clears mShowUrl.
                if (sd.mResource_type.equals("2") || sd.mResource_type.equals("3")) {
                    this.mBaiduMp3MusicFile.mShowUrl = sud.mShowLink;
                } else {
                    this.mBaiduMp3MusicFile.mShowUrl = "";
                }
                this.mBaiduMp3MusicFile.mResourceType = sd.mResource_type;
                if (sd.mResource_type.equals("2") || sd.mResource_type.equals("3")) {
                    notifyChange("com.baidu.mp3.refresh_songurl");
                }
                this.mBaiduMp3MusicFile.mFileExt = sud.mFileExt;
            }
            // A lyric search is started only when no lyric is ready yet, so a ready lyric is never
            // fetched twice.
            if (this.mLyricState != STATE_LYRIC_READY) {
                searchLyric(getAudioId());
            }
        }
    }

    /**
     * A file with a local path plays through the local player. Otherwise the real URL is looked up
     * asynchronously. Returns false only for a null argument.
     */
    private boolean openOnlineMusic(BaiduMp3MusicFile baiduMp3MusicFile) {
        boolean z = false;
        synchronized (this) {
            if (baiduMp3MusicFile != null) {
                this.mOneShot = false;
                if (isEmpty(this.mBaiduMp3MusicFile.mPath)) {
                    // Network type 2 shows the hint once, until mShowHint is set again. Type 0
                    // clears the path and returns true, though nothing is started.
                    if (this.mNetworkType == 2) {
                        if (this.mShowHint) {
                            this.mShowHint = false;
                            showLongToast((int) R.string.play_online_show_network_hint);
                        }
                    } else if (this.mNetworkType == 0) {
                        this.mPathToPlay = "";
                        showLongToast("很抱歉，当前网络不可用.");
                        return true;
                    }
                    mLogger.d("+++openOnlineMusic,use online !!");
                    this.mPlayModel = 1;
                    // Any earlier lookup is cancelled and the stream player stopped, so only one
                    // lookup is outstanding.
                    if (this.mGetRealMusicTask != null) {
                        this.mGetRealMusicTask.cancel(true);
                        this.mGetRealMusicTask = null;
                    }
                    if (this.mStreamPlayer != null) {
                        this.mStreamPlayer.stopStreamPlayer();
                    }
                    informPlaying();
                    boolean mDownloadListen = false;
                    this.mGetRealMusicTask = new GetRealMusicTask();
                    this.mGetRealMusicTask.execute(new Long[]{Long.valueOf(this.mBaiduMp3MusicFile.mId_1)});
                    // The first-use download notice is shown at most once, because the flag is
                    // cleared here. It is skipped for list type 5.
                    if (MusicUtils.mFistUseOnline && this.mPlayListType != 5) {
                        if (this.mSp != null) {
                            mDownloadListen = this.mSp.getOnlineListenStrategy();
                        }
                        if (mDownloadListen) {
                            informDownloadListen();
                        }
                        MusicUtils.mFistUseOnline = false;
                    }
                    z = true;
                } else {
                    mLogger.d("+++openCurrent,online,use local player!!!");
                    openLocalMusic(this.mBaiduMp3MusicFile);
                    play();
                    z = true;
                }
            }
        }
        return z;
    }

    public void openPath(String path) {
        synchronized (this) {
            mLogger.d("+++open path:" + path);
            if (!isEmpty(path)) {
                if (path.toLowerCase().startsWith("http://")) {
                    openStream(path);
                    return;
                }
                this.mLyricState = STATE_LYRIC_NODATA;
                this.mOneShot = true;
                this.mPlayListType = 0;
                this.mPlayModel = 0;
                this.mBaiduMp3MusicFile = null;
                ensurePlayListCapacity(1);
                this.mPlayListLen = 1;
                this.mPlayPos = 0;
                // -1 stays as the entry unless the file has a positive id in the music table.
                this.mPlayList[0] = -1;
                if (this.mLocalController == null) {
                    this.mLocalController = new LocalController(this);
                }
                this.mBaiduMp3MusicFile = this.mLocalController.getMusicFile(path);
                // If the file cannot be resolved, this returns with a one-entry list holding -1
                // and no current file.
                if (this.mBaiduMp3MusicFile == null) {
                    mLogger.d("++++open path,path:" + path + ",,get null baidump3musicfile .");
                    return;
                }
                if (this.mBaiduMp3MusicFile.mIdInMusicInfo > 0) {
                    this.mPlayList[this.mPlayPos] = this.mBaiduMp3MusicFile.mIdInMusicInfo;
                }
                NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
                ArrayList<BaiduMp3MusicFile> mBmmfList = new ArrayList<>();
                mBmmfList.add(this.mBaiduMp3MusicFile);
                nowPlaylistSingleton.setAdapter(new MusicPlaylistItemAdapter(this, mBmmfList), 0, 0);
                nowPlaylistSingleton.setBaiduMp3MusicFiles(mBmmfList);
                // The lossless branch sets the data source only. It makes no initialization check,
                // no image or lyric fetch, and sends no change broadcast.
                if (FileUtils.isLosslessSupported(path)) {
                    mLogger.d("+++openPath lossless,path:" + path);
                    this.mPathToPlay = path;
                    this.mPlayer.setDataSource(this.mPathToPlay, true);
                } else {
                    this.mPathToPlay = path;
                    this.mPlayer.setDataSource(this.mPathToPlay, false);
                    if (this.mPlayer.isInitialized()) {
                        this.mOpenFailedCounter = 0;
                    } else {
                        stop(true);
                        // Post-increment: i is the failure count before this failure. Skipping
                        // ahead is tried only after fewer than 10 earlier consecutive failures and
                        // only with more than one entry.
                        int i = this.mOpenFailedCounter;
                        this.mOpenFailedCounter = i + 1;
                        if (i < 10 && this.mPlayListLen > 1) {
                            next(false);
                        }
                        // If the skip did not produce a playable track, the counter resets and the
                        // failure toast shows unless quiet mode is on.
                        if (!this.mPlayer.isInitialized() && this.mOpenFailedCounter != 0) {
                            this.mOpenFailedCounter = 0;
                            if (!this.mQuietMode) {
                                showToast((int) R.string.playback_fail);
                            }
                            mLogger.d("+++openPath fail for playback");
                        }
                    }
                    boolean mDownloadImg = this.mPreferencesController.getDownLoadImage();
                    this.mLogController.startRecordAlbumPicLoad();
                    this.mImageGetter.startImageGetter(this.mBaiduMp3MusicFile, this.mImageGetCb, false, mDownloadImg);
                    boolean mDownloadLyric = this.mPreferencesController.getDownLoadLyric();
                    this.mLyricGetter.releaseData();
                    this.mCurrentLyricId = this.mBaiduMp3MusicFile.mIdInMusicInfo;
                    this.mLogController.startRecordLyricLoad();
                    this.mLyricGetter.startLyricGetter(this.mBaiduMp3MusicFile, this.mLyricGetCb, false, mDownloadLyric, false);
                    notifyChange("com.ixderex.mp3.playinfo_changed");
                }
            }
        }
    }

    /**
     * Returns true on success, and also after a failure when the skip to the next track left the
     * player initialized.
     */
    private boolean openLocalMusic(BaiduMp3MusicFile baiduMp3MusicFile) {
        synchronized (this) {
            if (baiduMp3MusicFile == null) {
                mLogger.d("+++openLocalMusic,baiduMp3 is null!!");
                return false;
            }
            this.mOneShot = false;
            String path = this.mBaiduMp3MusicFile.mPath;
            if (isEmpty(path)) {
                mLogger.d("+++opendLocalMusic,path is empty!!");
                return false;
            }
            this.mChannelId = -1;
            this.mPlayModel = 0;
            mLogger.d("+++openLocalMusic ,music path:" + path);
            this.mPathToPlay = path;
            this.mPlayer.setDataSource(this.mPathToPlay, false);
            int i = Build.VERSION.SDK_INT;
            if (this.mPlayer.isInitialized()) {
                this.mLogController.incLocalPlayedNum();
                mLogger.d("+++openLocalMusic ,success!!");
                this.mOpenFailedCounter = 0;
                return true;
            }
            mLogger.d("+++openLocalMusic fail，mOpenFailedCounter:" + this.mOpenFailedCounter);
            stop(true);
            i = this.mOpenFailedCounter;
            this.mOpenFailedCounter = i + 1;
            if (i < 10 && this.mPlayListLen > 1) {
                next(false);
                showLongToast((int) R.string.playback_fail);
            }
            if (!this.mPlayer.isInitialized() && this.mOpenFailedCounter != 0) {
                this.mOpenFailedCounter = 0;
                mLogger.d("+++Failed to openLocalMusic for playback");
                if (!this.mQuietMode) {
                    showLongToast((int) R.string.playback_fail);
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Streams use play model 2 and list type 4. They get a one-entry list holding -1, and the data
     * source is set asynchronously.
     */
    public void openStream(String urlPath) {
        synchronized (this) {
            if (!isEmpty(urlPath)) {
                stop(false);
                this.mBaiduMp3MusicFile = null;
                this.mPlayModel = 2;
                this.mPlayListType = 4;
                this.mBaiduMp3MusicFile = null;
                this.mOneShot = true;
                this.mUrlsList = new String[1];
                this.mUrlsList[0] = urlPath;
                ensurePlayListCapacity(1);
                this.mPlayListLen = 1;
                this.mPlayPos = 0;
                this.mPlayList[0] = -1;
                this.mPathToPlay = urlPath;
                this.mBaiduMp3MusicFile = null;
                this.mPlayer.setDataSourceAsync(urlPath);
            }
        }
    }

    /**
     * A negative position asks mRand for an index within mPlayListLen. History is cleared on every
     * explicit jump. The change broadcast goes out only when the audio id differs.
     */
    public void openPos(int position) {
        synchronized (this) {
            long oldId = getAudioId();
            if (position >= 0) {
                this.mPlayPos = position;
            } else {
                this.mPlayPos = this.mRand.nextInt(this.mPlayListLen);
            }
            this.mHistory.clear();
            openCurrent();
            if (oldId != getAudioId()) {
                notifyChange("com.ixderex.mp3.playinfo_changed");
            }
        }
    }

    /**
     * Nothing plays without mounted media; a toast is shown instead. Model 1 plays through the
     * stream player after stopping the local player.
     */
    public void play() {
        if (this.mMediaMounted) {
            isServiceCreate = true;
            MusicUtils.setBooleanPref(TingApplication.getAppContext(), "init_from_last", false);
            if (this.mPlayModel == 1) {
                Log.e("musicplay service", "after set BooleanPref is false");
                informPlaying();
                if (this.mPlayer != null && this.mPlayer.isPlaying()) {
                    this.mPlayer.stop();
                    notifyChange("com.ixderex.mp3.playing_state_changed");
                }
                if (this.mStreamPlayer != null) {
                    this.mStreamPlayer.start();
                    this.mStreamPlayer.setPlayType(this.mPlayListType);
                    this.mLogController.incOnlinePlayedNum();
                    // Pending message 11 is removed before re-posting, so only one is queued, 1000
                    // ms ahead.
                    this.mMediaplayerHandler.removeMessages(11);
                    this.mMediaplayerHandler.sendEmptyMessageDelayed(11, 1000);
                    return;
                }
                return;
            }
            if (this.mPlayer.isInitialized()) {
                this.mLogController.pvListClicked("ls");
                long duration = this.mPlayer.duration();
                // Unless play mode is 1, a track longer than 1 s whose position is within its last
                // second skips first. Example: duration 200000 and position 199000 gives 199000 >=
                // 199000, so next(true) runs.
                if (!(this.mPlayMode == 1 || duration <= 1000 || this.mPlayer.position() < duration - 1000)) {
                    next(true);
                }
                informPlaying();
                // Starting local playback stops a running stream player, so the two never play
                // together.
                if (!(this.mStreamPlayer == null || !this.mStreamPlayer.isPlaying() || this.mStreamPlayer == null)) {
                    this.mStreamPlayer.stopStreamPlayer();
                    notifyChange("com.ixderex.mp3.playing_state_changed");
                }
                this.mPlayer.start();
                // Play status and saved start-up info apply only to local model 0.
                if (this.mPlayModel == 0) {
                    updateSongPlayStatus();
                }
                updateContentProviderStatus();
            } else if (isStopped()) {
                mLogger.d("+++play ,the state is stopped+++");
            } else if (this.mPlayListLen <= 0) {
                mLogger.d("+++play,mPlayListLen is null");
                showToast("当前播放列表为空");
            }
            if (this.mPlayModel == 0) {
                savePlayInfo();
            }
            this.mMediaplayerHandler.removeMessages(11);
            this.mMediaplayerHandler.sendEmptyMessageDelayed(11, 1000);
        } else {
            showToast("很抱歉，SDCARD卡不可用");
        }
    }

    /**
     * id 0 reads the first row with a non-empty album that passes the size and directory filter.
     * That row id is stored as init_play_info and the result cached in firstLocalMusic. id > 0
     * reads that row. A negative id returns null.
     */
    private BaiduMp3MusicFile getLastPlaySongInfo(long id) {
        BaiduMp3MusicFile musicInfo;
        StringBuilder where = new StringBuilder();
        musicInfo = null;
        Cursor ret = null;
        this.mLocalController = new LocalController(LocalMainActivity.getLocalMusicContext());
        if (id == 0) {
            where.append("album != ''");
            String filterC = TingMp3DB.filterSizeAndDirs(this);
            if (!StringUtils.isEmpty(filterC)) {
                if (!StringUtils.isEmpty(where.toString())) {
                    where.append(" AND ");
                }
                where.append(filterC);
            }
            String whereclause = where.toString();
            Log.e("widget1", "id=0, where:" + whereclause);
            ret = this.mLocalController.query(TingMp3DB.MusicInfoColumns.getContentUri(), this.mSongCols, whereclause, null, null);
            if (ret != null) {
                // an empty result has no row to read
                if (!ret.moveToFirst()) {
                    ret.close();
                    return null;
                }
                // Column indices 0, 1, 4, 5 and 9 depend on the order of mSongCols.
                long index = ret.getLong(0);
                musicInfo = new BaiduMp3MusicFile();
                musicInfo.mArtistName = ret.getString(4);
                musicInfo.mTrackName = ret.getString(1);
                musicInfo.mImagePath = ret.getString(9);
                musicInfo.mAlbumName = ret.getString(5);
                MusicUtils.setLongPref(this, "init_play_info", index);
                Log.e("widget1", "artist:" + musicInfo.mArtistName + " title:" + musicInfo.mTrackName + " path:" + musicInfo.mImagePath);
                ret.close();
                this.firstLocalMusic = musicInfo;
                return musicInfo;
            }
        }
        if (id > 0) {
            where.append("_id=?");
            String whereclause = where.toString();
            Log.e("widget1", "where:" + whereclause + " the id:" + id);
            Log.e("widget1", "id>0, where:" + whereclause);
            ret = this.mLocalController.query(TingMp3DB.MusicInfoColumns.getContentUri(), this.mSongCols, whereclause, new String[]{String.valueOf(id)}, null);
            if (ret != null) {
                if (!ret.moveToFirst()) {
                    ret.close();
                    return null;
                }
                musicInfo = new BaiduMp3MusicFile();
                musicInfo.mArtistName = ret.getString(4);
                musicInfo.mTrackName = ret.getString(1);
                musicInfo.mImagePath = ret.getString(9);
                musicInfo.mAlbumName = ret.getString(5);
                Log.e("widget1", "artist:" + musicInfo.mArtistName + " title:" + musicInfo.mTrackName + " path:" + musicInfo.mImagePath);
                ret.close();
                return musicInfo;
            }
        }
        return musicInfo;
    }

    /**
     * Saves the title, artist, image path and album used to show the last track at start-up.
     */
    private void savePlayInfo() {
        BaiduMp3MusicFile musicInfo = null;
        try {
            boolean isLocal = isPlayLocal();
            long songId = getAudioId();
            if (isLocal) {
                // A negative local id is stored as 0.
                if (songId < 0) {
                    songId = 0;
                }
                MusicUtils.setLongPref(this, "init_play_info", songId);
                musicInfo = new BaiduMp3MusicFile();
                musicInfo.mTrackName = getAudioName();
                musicInfo.mArtistName = getArtistName();
                musicInfo.mImagePath = "";
                musicInfo.mAlbumName = getAlbumName();
            } else {
                // Online tracks store 0 and show the first local song, cached after the first
                // query.
                MusicUtils.setLongPref(this, "init_play_info", 0);
                if (this.firstLocalMusic != null) {
                    musicInfo = this.firstLocalMusic;
                } else {
                    musicInfo = getLastPlaySongInfo(0);
                }
            }
            if (musicInfo != null) {
                MusicUtils.setStringPref(this, "init_music_title", musicInfo.mTrackName);
                MusicUtils.setStringPref(this, "init_music_artist", musicInfo.mArtistName);
                MusicUtils.setStringPref(this, "init_music_image_path", musicInfo.mImagePath);
                MusicUtils.setStringPref(this, "init_music_album", musicInfo.mAlbumName);
                return;
            }
            // When no song info is found, fixed placeholder text is stored.
            MusicUtils.setStringPref(this, "init_music_title", "未知音乐");
            MusicUtils.setStringPref(this, "init_music_artist", "未知歌手");
            MusicUtils.setStringPref(this, "init_music_image_path", "");
            MusicUtils.setStringPref(this, "init_music_album", "未知");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when mIsRecentlyPlay is false. It marks the current id as played with the current
     * time.
     */
    private void updateSongPlayStatus() {
        if (!this.mIsRecentlyPlay) {
            ContentValues cv = new ContentValues();
            cv.put("is_played", Integer.valueOf(1));
            cv.put("last_playtime", Long.valueOf(System.currentTimeMillis()));
            long id = getAudioId();
            try {
                getContentResolver().update(TingMp3DB.MusicInfoColumns.getContentUri(), cv, "_id=" + id, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
