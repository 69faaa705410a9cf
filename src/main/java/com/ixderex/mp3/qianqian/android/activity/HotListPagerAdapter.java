/*
 * PagerAdapter over five fixed chart pages. Each page's title, chart type and page-view tag come
 * from three parallel arrays indexed by position. instantiateItem builds a HotListPageView with
 * that position's cached list, its saved scroll position, the handler for its first result and a
 * level file carrying the chart url. destroyItem saves the scroll position and forgets the page.
 * Built pages are kept in mPages, so refreshList and switchNightMode reach only the pages that
 * exist.
 */
package com.ixderex.mp3.qianqian.android.activity;

import java.util.ArrayList;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;

/**
 * The five chart pages of the hot lists screen (new, hot, billboard, hito, KTV), one
 * HotListPageView each, with their titles for the page indicator. A page reports its first
 * result here; the list and the scroll position are kept, so a page that the pager drops and
 * builds again shows them without a new request.
 */
public class HotListPagerAdapter extends PagerAdapter {
    private static final String[] TITLES = { "新歌榜", "热歌榜", "billboard", "hito中文榜", "KTV热歌榜" };

    /**
     * TITLES, TYPES and PV_TAGS must keep the same length and order, since one position indexes
     * all three and the state arrays are sized from TITLES.
     */
    private static final int[] TYPES = { OnlineDataController.TOP_TYPE_NEW,
            OnlineDataController.TOP_TYPE_HOT, OnlineDataController.TOP_TYPE_BILLBOARD,
            OnlineDataController.TOP_TYPE_HITO, OnlineDataController.TOP_TYPE_KTV };

    private static final String[] PV_TAGS = { LogController.PV_TOPLIST_NEW,
            LogController.PV_TOPLIST_HOT, LogController.PV_TOPLIST_BILLBOARD,
            LogController.PV_TOPLIST_HITO, LogController.PV_TOPLIST_KTV };

    private final TingPlazaActivity mActivity;
    /**
     * Generic arrays can't be created directly, hence the raw array and the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    private final ArrayList<BaiduMp3MusicFile>[] mLists = new ArrayList[TITLES.length];
    /**
     * Stays zero until a page is destroyed, so a page built for the first time starts at the top.
     */
    private final int[] mScrollPositions = new int[TITLES.length];
    private final HotListPageView[] mPages = new HotListPageView[TITLES.length];

    /**
     * A page sends its first result here: arg1 is its position, obj the list.
     */
    private final Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // The handler ignores out-of-range positions and null lists, so no message can index
            // past the arrays.
            if (msg.arg1 >= 0 && msg.arg1 < TITLES.length && msg.obj != null) {
                // A copy, since the page goes on adding its later pages to its own list.
                mLists[msg.arg1] = new ArrayList<BaiduMp3MusicFile>((ArrayList<BaiduMp3MusicFile>) msg.obj);
            }
        }
    };

    public HotListPagerAdapter(FragmentManager fm, TingPlazaActivity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For position 1, the url is GET_TOP_ITEM_URL followed by &type= and TOP_TYPE_HOT.
        String url = OnlineDataController.GET_TOP_ITEM_URL + "&type=" + TYPES[position];
        // mLists[position] is null until that page reports its first result, so a first build gets
        // null and a rebuild gets the copy.
        HotListPageView page = new HotListPageView(mActivity, mHandler, mLists[position], position,
                mScrollPositions[position], url);
        // The page asks for its next pages with the url and tag of its level data.
        BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
        bmmf.mTrackName = TITLES[position];
        bmmf.mOnlineUrl = url;
        bmmf.mPvTag = PV_TAGS[position];
        page.setLevelData(bmmf);
        container.addView(page);
        // Stored so that refreshList and switchNightMode can reach the page.
        mPages[position] = page;
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        HotListPageView page = (HotListPageView) object;
        // Saved before removal so that the next instantiateItem for this position restores it.
        mScrollPositions[position] = page.getLastScrollPosition();
        container.removeView(page);
        // The slot is cleared only if it still holds this page, so a newer page built for the same
        // position is kept.
        if (mPages[position] == page) {
            mPages[position] = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key object.
        return view == object;
    }

    public void refreshList() {
        for (HotListPageView page : mPages) {
            // A null slot is a position not built yet or already destroyed.
            if (page != null) {
                page.refreshList();
            }
        }
    }

    public void switchNightMode(boolean isNightMode) {
        for (HotListPageView page : mPages) {
            if (page != null) {
                page.switchNightMode(isNightMode);
            }
        }
    }
}
