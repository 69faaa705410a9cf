package com.ixderex.mp3.qianqian.android.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;

public class TingPlazaView extends LinearLayout {
    private int mPage = 0;
    private int mPageNo = 0;
    /**
     * Starts at -1, which separates a total that was never set from a total of zero.
     */
    private int mTotalCount = -1;
    protected BaiduMp3MusicFile mBmmf;

    public TingPlazaView(Context context) {
        this(context, null);

    }

    public TingPlazaView(Context context, AttributeSet attrs) {
        super(context, attrs);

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
}
