package com.ixderex.mp3.qianqian.android.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import com.ixderex.mp3.qianqian.android.activity.BaiduMp3AppWidgetProvider;
import com.ixderex.mp3.qianqian.android.activity.WidgetProviderFourToOne;
import com.ixderex.mp3.qianqian.android.activity.WidgetProviderFourtoTwo;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadController;
import com.ixderex.mp3.qianqian.android.download.DownloadController2;
import com.ixderex.mp3.qianqian.android.download.DownloadHelper;
import com.ixderex.mp3.qianqian.android.download.DownloadInfo;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.object.Lyric;
import com.ixderex.mp3.qianqian.android.object.LyricSentence;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MusicPlayService extends Service implements DownloadController.DownloadProgressListener {

    private static final MyLogger mLogger = MyLogger.getLogger("MusicPlayService");

    private BaiduMp3AppWidgetProvider mAppWidgetProvider = BaiduMp3AppWidgetProvider.getInstance();
    private WidgetProviderFourtoTwo mAppWidget4to2Provider = WidgetProviderFourtoTwo.getInstance();
    private WidgetProviderFourToOne mAppWidget4to1Provider = WidgetProviderFourToOne.getInstance();

    /** 播放模式 */
    private int mPlayModel = 0;

    /** 播放列表的来源 */
    private int mPlayListType = 0;

    /** 当前播放列表对应的url信息 */
    private String[] mUrlsList = null;

    /**
     * 播放列表 当前播放列表集合
     */
    private long mPlayList[] = null;
    /** 播放列表长度 */
    private int mPlayListLen = 0;
    /** 当前默认播放位置 */
    private int mPlayPos = -1;

    private BaiduMp3MusicFile mBaiduMp3MusicFile;

    public static int STATE_LYRIC_NODATA = 1;

    private boolean mMediaMounted;
    private ImageGetter mImageGetter;
    private ImageGetter.CbImageGet mImageGetCb;
    private long mCurImageGetterId; // ImageGetter获取图片时基于的id
    private HashMap<Long, String> mCacheImages;

    private LyricGetter mLyricGetter;
    private LyricGetter.CbLyricGet mLyricGetCb;
    private Lyric mLyric;
    private ArrayList<LyricSentence> mSentences;
    private int mLyricState;
    private long mCurrentLyricId;

    private PreferencesController mSp;
    /** 在线歌曲的来源 */
    private String mOnlineSongFrom;
    /** 下载歌曲的操作类 */
    DownloadController2 mDownloadController;
    private PreferencesController mPreferencesController;

    /**
     * 把歌曲插入到播放列表中
     * 
     * @param list
     * @param position insertion point; a negative value clears the list first
     */
    public void addToPlayList(long[] list, int position) {
        Log.e("musicplay srvices", "add to playlist");

        if (list != null) {
            Log.e("musicplayservice", "the list len:" + list.length + " position:" + position);
        }

        int addlen = list.length;
        // A negative position resets the length to 0, so the new ids overwrite the old list. A
        // position past the end is clamped after the capacity check, which turns it into an
        // append.
        if (position < 0) {
            mPlayListLen = 0;
            position = 0;
        }
        ensurePlayListCapacity(mPlayListLen + addlen);
        if (position > mPlayListLen) {
            position = mPlayListLen;
        }

        // move part of list after insertion point
        int tailsize = mPlayListLen - position;
        // The tail is shifted from its far end so overlapping slots are read before being
        // overwritten. Example: length 5, position 2, three ids added: 4→7, 3→6, 2→5, then the new
        // ids fill 2..4.
        for (int i = tailsize; i > 0; i--) {
            mPlayList[position + addlen + i - 1] = mPlayList[position + i - 1];
        }

        // copy list into playlist
        for (int i = 0; i < addlen; i++) {
            mPlayList[position + i] = list[i];
        }
        mPlayListLen += addlen;
        Log.e("musicplayservice", " mplaylistlen:" + mPlayListLen);

    }

    private void ensurePlayListCapacity(int size) {
        // Grows to twice the needed size, so slots 8 and size 10 become 20 slots. The old contents
        // are copied and the array never shrinks.
        if (mPlayList == null || size > mPlayList.length) {
            // reallocate at 2x requested size so we don't need to grow and copy
            // the array for every
            // insert
            long[] newlist = new long[size * 2];
            int len = mPlayList != null ? mPlayList.length : mPlayListLen;
            for (int i = 0; i < len; i++) {
                newlist[i] = mPlayList[i];
            }
            mPlayList = newlist;
        }
        // FIXME: shrink the array when the needed size is much smaller
        // than the allocated size
    }

    /**
     * Notify the change-receivers that something has changed.
     */
    public void notifyChange(String what) {
        // Each broadcast carries the current id, artist and track name, and every widget provider
        // receives the same action.
        Intent i = new Intent(what);
        i.putExtra("notify_id", Long.valueOf(getAudioId()));
        i.putExtra("notify_artistname", getArtistName());
        i.putExtra("notify_audioname", getAudioName());
        sendBroadcast(i);
        mAppWidgetProvider.notifyChange(this, what);
        mAppWidget4to2Provider.notifyChange(this, what);
        mAppWidget4to1Provider.notifyChange(this, what);
    }

    /**
     * Removes the tracks with the given ids from the play list. If the currently playing
     * track is removed, playback moves on to another track of the list.
     * 
     * @param ids The ids of the tracks to delete
     * @param playlistType The type of play list the ids belong to
     * @return the number of tracks deleted
     */
    public int removeAudios(long ids[], int playlistType) {
        int numremoved = 0;
        synchronized (this) {
            mLogger.d("++removeAudios,ids:" + Arrays.toString(ids) + ",playlistType:"
                    + playlistType + ",curPlayList:" + mPlayListType);
            if (ids != null && ids.length != 0 && mPlayListLen > 0) {
                // A request of type 0 applies only while the current list is type 0, and type 2
                // only while it is type 2. Other types apply to any list. A rejected request
                // returns 0 without changes.
                if (!(playlistType == 0 && mPlayListType != 0)
                        && !(playlistType == 2 && mPlayListType != 2)) {
                    // A single id goes to removeAudio, which sends its own queue-change broadcast.
                    if (ids.length == 1) {
                        // just one track, do the performance-cheaper/simpler
                        // method
                        return removeAudio(ids[0]);
                    }
                    // remove tracks from selection
                    mLogger.d("++removeAudio:ids:" + Arrays.toString(ids));
                    mLogger.d("+++before,mPlayPos:" + mPlayPos + ",len:" + mPlayListLen
                            + ",playList:" + Arrays.toString(mPlayList));
                    if (mUrlsList != null) {
                        mLogger.d("+++before,urlList:" + Arrays.toString(mUrlsList));
                    }
                    // The new arrays keep the old capacity, not just the length, so later inserts
                    // need not grow them at once.
                    long[] newList = new long[mPlayList.length];
                    String[] urlList = new String[mPlayList.length];
                    int[] posList = new int[mPlayList.length];
                    // mPlayPos must be a valid index here, since the id of the current track seeds
                    // the search for the track to continue with.
                    long seekId = mPlayList[mPlayPos];
                    long oldId = seekId, temId;
                    int pos = 0;
                    boolean find = false;
                    for (int i = 0; i < mPlayListLen; i++) {
                        temId = mPlayList[i];
                        find = false;
                        // Once the current track is marked removed, the next id examined becomes
                        // the new target, so playback moves to the first surviving track after it.
                        // If that one is also removed, the target resets again.
                        if (seekId == -1) {
                            seekId = temId;
                        }
                        for (int j = 0; j < ids.length; j++) {
                            if (temId == ids[j]) {
                                find = true;
                                numremoved++;
                                // 如果删除了当前播放的歌曲，则重定位起始位置，以便完成删除之后的更换歌曲操作
                                if (temId == seekId) {
                                    seekId = -1;
                                }
                                break;
                            }
                        }
                        if (!find) {
                            // posList keeps the original indices of the kept tracks in order, and
                            // pos ends as the new length.
                            posList[pos] = i;
                            pos++;
                        }
                    }
                    mPlayListLen = pos;
                    // Still -1 means no track survives after the removed current one, so the
                    // position wraps to the start of the list.
                    if (seekId == -1) {
                        mPlayPos = 0;
                    }
                    for (int i = 0; i < mPlayListLen; i++) {
                        int temPos = posList[i];
                        newList[i] = mPlayList[temPos];
                        // With duplicate ids, the last matching copy sets mPlayPos.
                        if (seekId == newList[i]) {
                            mPlayPos = i;
                        }
                        if (mUrlsList != null && mUrlsList.length == mPlayList.length) {
                            urlList[i] = mUrlsList[i];
                        }
                    }
                    mPlayList = newList;
                    mLogger.d("+++after,mPlayPos:" + mPlayPos + ",len:" + mPlayListLen
                            + ",playList:" + Arrays.toString(mPlayList));
                    if (mUrlsList != null) {
                        mLogger.d("+++after,urlList:" + Arrays.toString(mUrlsList));
                    }
                    // The target differs from the original id only when the current track was
                    // removed, and only then is the track reopened.
                    if (seekId != oldId) {
                        mLogger.d("++shoud play other one !!!");
                        if (mPlayListLen == 0) {
                            stop(true);
                            mPlayPos = -1;
                        } else {
                            if (mPlayPos >= mPlayListLen) {
                                mPlayPos = 0;
                            }
                            // The play state is read before stop(false), so playback resumes only
                            // if it was running.
                            boolean wasPlaying = isPlaying();
                            stop(false);
                            openCurrent();
                            if (wasPlaying) {
                                play();
                            }

                            notifyChange("com.ixderex.mp3.playinfo_changed");
                        }
                    }
                    // The count includes every matching entry, so an id queued twice counts twice.
                    if (numremoved > 0) {
                        notifyChange("com.ixderex.mp3.playlist_queue_changed");
                    }
                    return numremoved;
                }
            }
            return numremoved;
        }
    }

    public int removeAudio(long id) {
        int numremoved = 0;
        synchronized (this) {
            for (int i = 0; i < mPlayListLen; i++) {
                // Only the first occurrence of the id is removed. The notification is sent after
                // the lock is released.
                if (mPlayList[i] == id) {
                    numremoved = removeAudiosInternal(i, i);
                    break;
                }
            }
        }
        if (numremoved > 0) {
            notifyChange("com.ixderex.mp3.playlist_queue_changed");
        }
        return numremoved;
    }

    public int removeAudioArray(int first, int last, int playlistType) {
        boolean changedMeta = false;
        // Decided before removal because removeAudiosInternal moves mPlayPos. Only a one-entry
        // range on the current track counts as a metadata change.
        if (first == last && first == mPlayPos) {
            changedMeta = true;
        }

        int numremoved = removeAudiosInternal(first, last);

        if (numremoved > 0) {
            if (changedMeta) {
                notifyChange("com.ixderex.mp3.playinfo_changed");
            }
            // Integer.MAX_VALUE is clamped to the list end by removeAudiosInternal, so this case
            // clears through the end of the list.
            if (last == Integer.MAX_VALUE) {
                notifyChange("com.ixderex.mp3.playing_state_changed");
            }
        }
        return numremoved;
    }

    /**
     * Removes the range of tracks specified from the play list. If the currently playing
     * track is not deleted, the play position will be updated to point to it. Otherwise it will
     * point to the track after the last one deleted.
     * 
     * @param first The first track to delete
     * @param last The last track to delete
     * @return the number of tracks deleted
     */
    private int removeAudiosInternal(int first, int last) {

        synchronized (this) {
            if (last < first)
                return 0;
            if (first < 0)
                first = 0;
            if (last >= mPlayListLen)
                last = mPlayListLen - 1;

            boolean gotonext = false;
            // If the current track is in the range, the position goes to first, which after
            // compaction holds the track after the range. A position past the range shifts down by
            // the range size.
            if (first <= mPlayPos && mPlayPos <= last) {
                mPlayPos = first;
                gotonext = true;
            } else if (mPlayPos > last) {
                mPlayPos -= last - first + 1;
            }
            // Example: length 6, range 1..2, position 4. Entries 3..5 move to 1..3, the length
            // becomes 4 and the position becomes 2.
            int num = mPlayListLen - last - 1;
            for (int i = 0; i < num; i++) {
                mPlayList[first + i] = mPlayList[last + 1 + i];
            }
            mPlayListLen -= last - first + 1;

            if (gotonext) {
                if (mPlayListLen == 0) {
                    stop(true);
                    mBaiduMp3MusicFile = null;
                    mPlayPos = -1;
                } else {
                    // Removing through the end of the list wraps playback to the first track.
                    if (mPlayPos >= mPlayListLen) {
                        mPlayPos = 0;
                    }
                    boolean wasPlaying = isPlaying();
                    stop(false);
                    openCurrent();
                    if (wasPlaying) {
                        play();
                    }
                }
            }

            // The count is the size of the range after clamping.
            return last - first + 1;
        }
    }

    public void cacheFlowImagesFromOutside(long audioId) {
        if (audioId != mCurImageGetterId && audioId > 0) {
            cacheFlowImages();
        }
    }

    public void cacheFlowImages() {
        // The id is recorded before any early return, so cacheFlowImagesFromOutside skips this
        // track even when no fetch was started.
        mCurImageGetterId = getAudioId();
        // One-shot lists (type 4) never start an image fetch. Types 1, 2, 3 and 5 are fetched as
        // online music.
        if (mPlayListType == 4) {
            mLogger.d("+++cacheFlowImages,PLAYLIST_TYPE_ONESHOT");
            if (mPlayModel == 0
                    && !StringUtils.isEmpty(mBaiduMp3MusicFile.mImagePath)) {
                return;
            }
            // 单次播放时不获取图片
            return;
        } else if (getAudioId() < 0) {
            return;
        }
        mLogger.d("++++cacheFlowImages()!!");
        String temp = getImagePath();
        if (!StringUtils.isEmpty(temp)) {
            // 已经获取到了图片，不需要重新获取
            return;
        }
        boolean isOnlineMusic = false;
        if (mPlayListType == 1 || mPlayListType == 3
                || mPlayListType == 2 || mPlayListType == 5) {
            isOnlineMusic = true;
        }
        boolean autoDownloadImage = mPreferencesController.getDownLoadImage();
        mImageGetter.startImageGetter(mBaiduMp3MusicFile, mImageGetCb, isOnlineMusic,
                autoDownloadImage);
    }

    public String getImagePath() {
        String temp = "";
        if (mBaiduMp3MusicFile != null) {
            String artist1 = mBaiduMp3MusicFile.mArtistName;
            String ablum1 = mBaiduMp3MusicFile.mAlbumName;
            String audioname = mBaiduMp3MusicFile.mTrackName;
            String findAlbum1 = LocalController.buildAlbumImageName(artist1, ablum1);
            String imagePath = LocalController.getAlbumImagePath(findAlbum1);
            // The track-name lookup runs only when the album lookup gives an empty string. A null
            // result goes straight on to the file checks.
            if (imagePath != null && imagePath.length() == 0) {
                String findSong = LocalController.buildAlbumImageName(artist1, audioname);
                imagePath = LocalController.getAlbumImagePath(findSong);
            }
            if (imagePath != null && imagePath.length() != 0) {
                return imagePath;
            }
            LogUtil.i("ImageGetter", "getImagePath() 1..." + imagePath);
            // 找下载目录
            imagePath = MusicUtils.LOCAL_IMAGE_BASE_PATH
                    + ImageGetter.formatImageName(false, artist1, audioname);

            LogUtil.i("ImageGetter", "getImagePath() 2..." + imagePath);
            if (imagePath != null && new File(imagePath).exists()) {
                return imagePath;
            }
            // 找在线缓存目录
            imagePath = MusicUtils.ONLINE_IMAGE_BASE_PATH
                    + ImageGetter.formatImageName(true, artist1, audioname);
            LogUtil.i("ImageGetter", "getImagePath() 3..." + imagePath);
            if (imagePath != null && new File(imagePath).exists()) {
                return imagePath;
            }
        }

        if (mPlayListType == 4) {
            if (mPlayModel == 0) {
                if (mBaiduMp3MusicFile != null
                        && !StringUtils.isEmpty(mBaiduMp3MusicFile.mImagePath)) {
                    temp = mBaiduMp3MusicFile.mImagePath;
                }
            } else if (mPlayModel == 2) {
                temp = "";
            } else {
                mLogger.d("+++get image path from external app++");
                temp = "";
            }
        } else {
            if (mPlayListType == 5) {
                if (mBaiduMp3MusicFile == null) {
                    return "";
                }
                // Radio tracks without an image path use the cache keyed by mIdInMusicInfo. The
                // result is null when that id has no entry.
                if (StringUtils.isEmpty(mBaiduMp3MusicFile.mImagePath)) {
                    long curId = mBaiduMp3MusicFile.mIdInMusicInfo;
                    mLogger.d("+++getImagePath PLAYLIST_TYPE_RADIO,curId:" + curId);
                    if (mCacheImages != null) {
                        temp = mCacheImages.get(curId);
                    }
                    return temp;
                }
            }
            long id = getAudioId();
            if (id < 0) {
                temp = "";
            } else if (mBaiduMp3MusicFile == null) {
                temp = "";
            } else if (id == getAudioId() && !StringUtils.isEmpty(mBaiduMp3MusicFile.mImagePath)) {
                if (!StringUtils.isEmpty(mBaiduMp3MusicFile.mImagePath)) {
                    temp = mBaiduMp3MusicFile.mImagePath;
                }
            } else {
                long curId = getAudioId();
                mLogger.d("+++getImagePath,curId:" + curId);
                if (mCacheImages != null) {
                    temp = mCacheImages.get(id);
                }
            }
        }
        return temp;
    }

    /**
     * With media unmounted or no current file, the state is STATE_LYRIC_NODATA.
     */
    public int getLyricState() {
        int lyricState = -1;
        if (!mMediaMounted) {
            lyricState = STATE_LYRIC_NODATA;
        } else if (mBaiduMp3MusicFile == null) {
            lyricState = STATE_LYRIC_NODATA;
        } else {
            lyricState = mLyricState;
        }
        return lyricState;
    }

    public void searchLyric(long audioId) {
        if (mPlayListType == 4) {
            mLogger.d("+++isLyricReady,PLAYLIST_TYPE_ONESHOT");
            // For one-shot lists a lookup starts only in mode 0 with a file that has no lyric
            // path. Otherwise the sentences are cleared.
            if (mPlayModel != 0 || mBaiduMp3MusicFile == null
                    || !StringUtils.isEmpty(mBaiduMp3MusicFile.mLyricPath)) {
                mSentences.clear();
                return;
            }
        }
        mLogger.d("++isLyricReady,audioId:" + audioId + ",lyric id:"
                + (mLyric != null ? mLyric.getAudioId() : -1));
        boolean isOnlineMusic = false;
        if (mPlayListType == 1 || mPlayListType == 3
                || mPlayListType == 2 || mPlayListType == 5) {
            isOnlineMusic = true;
        }
        boolean autoDownloadLyric = mPreferencesController.getDownLoadLyric();
        mLyricGetter.releaseData();
        // A current file is required here for every list type. audioId is used only for logging.
        mCurrentLyricId = mBaiduMp3MusicFile.mIdInMusicInfo;
        mLyricGetter.startLyricGetter(mBaiduMp3MusicFile, mLyricGetCb, isOnlineMusic,
                autoDownloadLyric, false);
    }

    public String[] getLyricSentences() {
        if (mLyric == null || !mLyric.isInitDone() || mSentences.size() == 0) {
            return null;
        }
        String[] sens = new String[mSentences.size()];
        for (int i = 0; i < mSentences.size(); i++) {
            sens[i] = mSentences.get(i).getContent();
        }
        return sens;
    }

    public long[] getFromTimes() {
        if (mLyric == null || !mLyric.isInitDone() || mSentences.size() == 0) {
            return null;
        }
        // The lyric offset is added to every time. A sentence from 12000 with offset 500 reports
        // 12500. The arrays line up with getLyricSentences, and all return null until a non-empty
        // lyric is ready.
        int offset = mLyric.getOffset();
        long[] froms = new long[mSentences.size()];
        for (int i = 0; i < mSentences.size(); i++) {
            froms[i] = mSentences.get(i).getFromTime() + offset;
        }
        return froms;
    }

    public long[] getToTimes() {
        if (mLyric == null || !mLyric.isInitDone() || mSentences.size() == 0) {
            return null;
        }
        int offset = mLyric.getOffset();
        long[] tos = new long[mSentences.size()];
        for (int i = 0; i < mSentences.size(); i++) {
            tos[i] = mSentences.get(i).getToTime() + offset;
        }
        return tos;
    }

    private String getLyricPath(long id) {
        String temp = "";
        if (mPlayListType == 4) {
            if (mPlayModel == 0) {
                if (mBaiduMp3MusicFile != null
                        && !StringUtils.isEmpty(mBaiduMp3MusicFile.mLyricPath)) {
                    return mBaiduMp3MusicFile.mLyricPath;
                }
            } else if (mPlayModel == 2) {
                return "";
            }
            mLogger.d("+++get image path from external app++");
            temp = "";
        } else if (id != getAudioId()) {
            mLogger.d("+++getLyricPath error,id:" + id);
            temp = "";
        } else if (mBaiduMp3MusicFile == null) {
            mLogger.d("+++getLyricPath no mp3 music ");
            temp = "";
        } else {
            if (mBaiduMp3MusicFile != null && !StringUtils.isEmpty(mBaiduMp3MusicFile.mLyricPath)) {
                temp = mBaiduMp3MusicFile.mLyricPath;
            }
        }
        return temp;
    }

    public int getFaveriteState() {
        // 0 means a local list cannot be favourited, 3 means already favourited and 2 means it can
        // be.
        if (mPlayListType == 0) {
            return 0; // 不能收藏
        } else if (isMyfav()) {
            return 3; // 已经收藏
        }
        return 2; // 可以收藏
    }

    public boolean isPlayRadio() {
        return mPlayListType == 5;
    }

    public boolean isPlayLocal() {
        return mPlayListType == 0;
    }

    /**
     * 判断该歌曲是否已经收藏
     * 
     * @return
     */
    public boolean isMyfav() {
        try {
            BaiduMp3MusicFile bmmf = mBaiduMp3MusicFile;
            if (bmmf == null) {
                return false;
            }
            boolean ret = false;
            // The query only tests whether any row exists for mId_1. Any exception reports the
            // song as not a favourite.
            String where = "data=" + bmmf.mId_1;
            String[] cols = new String[] {
                "_id"
            };
            Cursor cursor = getContentResolver().query(TingMp3DB.FavDataColumns.getFavDataUri(),
                    cols, where, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                ret = true;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getDownloadState() {
        // Results: 0 not downloadable, 1 normal, 2 downloading, 3 downloaded, 4 error, 5 already
        // in the music library.
        int ret = 1; // 正常状态
        if (!mMediaMounted || mPlayListType == 0
                || mPlayListType == 5) {
            return 0;
        }
        if (mBaiduMp3MusicFile == null)
            return 0;
        if ("3".equals(mBaiduMp3MusicFile.mSongCopyType))
            return 0;

        String findSong = LocalController.buildFindPath(mBaiduMp3MusicFile.mArtistName,
                mBaiduMp3MusicFile.mAlbumName, mBaiduMp3MusicFile.mTrackName,
                mBaiduMp3MusicFile.mFileExt);
        String localPath = LocalController.getDownloadSongPath(findSong);
        // The download directory is checked before the music library, so a song present in both
        // reports 3.
        if (!StringUtils.isEmpty(localPath)) {
            ret = 3;
        } else if (!StringUtils.isEmpty(LocalController.getMusicSongPath(findSong))) {
            ret = 5;
        } else {
            long songId = mBaiduMp3MusicFile.mId_1;
            DownloadInfo di = DownloadController.getDownloadInfo(songId);
            if (di == null) {
                ret = 1; // 正常状态，没有该歌曲的下载信息
            } else {
                if (DownloadHelper.isStatusError(di.mStatus)) {
                    ret = 4; // error
                } else if (DownloadHelper.isStatusInformational(di.mStatus)) {
                    ret = 2; // downloading
                } else {
                    ret = 3; // success
                }
            }
        }

        return ret;
    }

    /**
     * 将当前歌曲加入下载列表
     */
    public void insertToDownloadList() {
        // mFrom is set on the current file before the check, so it changes even when nothing is
        // queued.
        mBaiduMp3MusicFile.mFrom = mOnlineSongFrom;

        if (preDownloadCheck()) {
            mDownloadController.insertToDownloadList(mBaiduMp3MusicFile);
            notifyChange("com.ixderex.mp3.refresh_download");
        }
    }

    /**
     * 准备下载前检验
     * 
     * @return 是否可以下载
     */
    public boolean preDownloadCheck() {

        if (!mMediaMounted) {
            showToast("很抱歉，SDCARD卡不可用.");
        } else if (mPlayListType == 0) {
            showToast("已经是本地歌曲了...");
        } else if (mPlayListType == 5) {
            showToast("很抱歉，此时不支持下载歌曲.");
        } else if (mBaiduMp3MusicFile == null) {
        } else {
            int state = getDownloadState();
            // In the save-while-listening mode a song already in the library is cached
            // automatically, so only a long toast is shown.
            if (mSp != null && mSp.getOnlineListenStrategy()
                    && state == 5) {
                ToastUtils.showLongToast(this, "边听边存模式，无需下载，自动缓存~");
                return false;
            } else {
                if (state == 3) {
                    showToast("歌曲已下载...");
                } else if (state == 5) {
                    showToast("已经是本地歌曲了...");
                } else if (state == 4) {
                    long songId = mBaiduMp3MusicFile.mId_1;
                    DownloadInfo di = DownloadController.getDownloadInfo(songId);
                    if (di != null) {
                        DownloadController.restartDownload(di.mId);
                        notifyChange("com.ixderex.mp3.refresh_download");
                    }
                } else if (state == 2) {
                    // do nothing
                } else {
                    return true;
                }
            }
        }
        return false;
    }

}
