/*
 * Vertical LinearLayout base for paged level views. It holds two page counters, a total count, the
 * level's data file and a night-mode flag behind plain getters and setters. It also declares the
 * two host callback interfaces. The owner can call the menu, task, release, refresh and back hooks
 * on any level without knowing its subclass.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;

/**
 * Base of the paged "level" screens of the plaza, search and my-music tabs. It keeps the paging
 * state (page, page size, total), the file that carries the level's parameters, and the night
 * mode flag, and gives do-nothing hooks that the owning activity calls on any level.
 */
public class BaseLevelView extends LinearLayout {
    /**
     * Both counters start at 0 and change only through their setters; the base class gives neither
     * a meaning.
     */
    private int mPage = 0;
    private int mPageNo = 0;
    /**
     * Starts at -1, which separates a total that was never set from a total of zero.
     */
    private int mTotalCount = -1;
    /**
     * Protected so subclasses can read the level parameters directly; null until setLevelData.
     */
    protected BaiduMp3MusicFile mBmmf;
    /**
     * Written by both setIsInNightMode and switchNightMode.
     */
    private boolean mIsInNightMode = false;

    /**
     * The host of the search and plaza lists: plays, pauses and marks songs and opens the album
     * and singer levels.
     */
    public interface SearchCallback {
        public void goBack();

        public void onAlbumsItem(BaiduMp3MusicFile bmmf);

        public void onHotSingerItem(BaiduMp3MusicFile bmmf);

        public boolean isPlaying();

        /**
         * Overload: the no-argument form asks whether anything plays, this one whether the song
         * with that online id plays.
         */
        public boolean isPlaying(long onlineId);

        public boolean isPaused(long id);

        public long getPlayingId();

        public void pauseMusic(long onlineId);

        public void playSearch(BaiduMp3MusicFile bmmf, String query);

        public void insertToDownloadList(BaiduMp3MusicFile bmmf);

        public boolean isMyfav(BaiduMp3MusicFile bmmf);

        public void addMyfavSong(BaiduMp3MusicFile bmmf);

        public void delMyfavSong(BaiduMp3MusicFile bmmf);

        public void showDialogLoading();

        public void unShowDialogLoading();
    }

    /**
     * The search page's host: runs a search for a word, or opens text or voice input.
     */
    public interface SearchListener {
        public void onSearch(String keyword);

        public void doTextSearch();

        public void doVoiceSearch();
    }

    public BaseLevelView(Context context) {
        // Delegates so that both constructors set the vertical orientation.
        this(context, null);

    }

    public BaseLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children stack from top to bottom.
        setOrientation(VERTICAL);
    }

    public int getPage() {
        return mPage;
    }

    public void setPage(int page) {
        mPage = page;
    }

    public int getPageNo() {
        return mPageNo;
    }

    public void setPageNo(int pageNo) {
        mPageNo = pageNo;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    public BaiduMp3MusicFile getLevelData() {
        return mBmmf;
    }

    public void setLevelData(BaiduMp3MusicFile bmmf) {
        mBmmf = bmmf;
    }

    /**
     * The hooks below do nothing by default, so callers may invoke them on any page view.
     * Subclasses override the ones they need.
     */
    public void onContextItemSelected(MenuItem item) {

    }

    public void cancelTask() {

    }

    public void release() {

    }

    public void refreshList() {

    }

    public boolean isInNightMode() {
        return mIsInNightMode;
    }

    public void setIsInNightMode(boolean isInNightMode) {
        // Only records the flag; it does not call switchNightMode, so nothing recolours.
        mIsInNightMode = isInNightMode;
    }

    /**
     * Subclasses recolour themselves and call this to record the new mode.
     */
    public void switchNightMode(boolean isNightMode) {
        mIsInNightMode = isNightMode;
    }

    /**
     * Returns true when the view consumed the back key itself.
     */
    public boolean handleBack() {
        // The default leaves back handling to the caller.
        return false;
    }
}
