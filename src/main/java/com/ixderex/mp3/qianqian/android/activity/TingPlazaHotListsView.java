/*
 * Builds a hot-lists screen inside TingPlazaActivity: it inflates its layout into itself, sets up
 * the title bar, and drives a ViewPager of pages from HotListPagerAdapter with a title indicator
 * above it. Selecting a page logs a page-view event keyed by position; any change in scroll state
 * resets HotListPageView.showMenuId and refreshes the adapter. Night mode is applied to the title
 * bar at construction, switchNightMode forwards mode changes to the adapter, and refreshList
 * compares the stored preference with the current mode to pick between a mode switch and a plain
 * refresh.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

public class TingPlazaHotListsView extends BaseLevelView {
    private static final String TAG = "TingPlazaHotListsView";

    private TingPlazaActivity mTingPlazaActivity;

    private LayoutInflater mInflater;

    private View mTitleBar;

    private TextView mTitleView;

    private ImageButton mBackButton, mRightButton;

    private ViewPager mViewPager;

    private PageIndicator mPageIndicator;

    private HotListPagerAdapter mAdapter;

    int mType = -1;

    public TingPlazaHotListsView(TingPlazaActivity activity) {
        this(activity, null);
    }

    public TingPlazaHotListsView(TingPlazaActivity activity,
            AttributeSet attrs) {
        super(activity, attrs);
        LogUtil.d(TAG, "new TingPlazaHotListsView()");
        mTingPlazaActivity = activity;
        mInflater = LayoutInflater.from(activity);
        // Attaching to this view puts the layout's children under it, which is why the
        // findViewById calls below resolve on this.
        mInflater.inflate(R.layout.tingplaza_hot_lists_view, this, true);

        mTitleBar = findViewById(R.id.title_bar);
        mTitleView = (TextView)findViewById(R.id.title_bar_title);
        mTitleView.setText("热门榜单");

        mBackButton = (ImageButton)findViewById(R.id.title_bar_left);
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back navigation is delegated to the activity rather than finishing anything
                // here.
                mTingPlazaActivity.goBack();
            }
        });

        mRightButton = (ImageButton)findViewById(R.id.title_bar_right);
        // INVISIBLE rather than GONE keeps the button's space, so the title bar layout stays
        // unchanged.
        mRightButton.setVisibility(View.INVISIBLE);

        mViewPager = (ViewPager)findViewById(R.id.pager);
        // Pages are managed through the activity's support fragment manager.
        mAdapter = new HotListPagerAdapter(activity.getSupportFragmentManager(), activity);
        mViewPager.setAdapter(mAdapter);

        mPageIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
        // The listener is registered on the indicator, which is attached to the pager and passes
        // page events on.
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int arg0) {
                setTopListPv(arg0);
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Runs on every scroll state change, so starting a swipe already clears showMenuId
                // to -1 and refreshes the pages.
                HotListPageView.showMenuId = -1;
                mAdapter.refreshList();
            }
        };
        mPageIndicator.setOnPageChangeListener(listener);
        mPageIndicator.setViewPager(mViewPager);

        // Only the title text colour and title bar background are changed for night mode at
        // construction.
        if (isInNightMode()) {
            int textNightMode = mTingPlazaActivity.getResources()
                    .getColor(R.color.night_mode_textcolor_grid_item);
            mTitleView.setTextColor(textNightMode);

            int textNightMode2 = mTingPlazaActivity.getResources().getColor(
                    R.color.night_mode_textcolor_grid_item_2);

            int bgNightMode = getResources().getColor(R.color.night_mode_color_window_bg);

            mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
        }
    }

    @Override
    public void switchNightMode(boolean isNightMode) {
        super.switchNightMode(isNightMode);
        LogUtil.d(TAG, "switchNightMode isNightMode : " + isNightMode);
        // The adapter is null until the constructor assigns it, so calls made before that are
        // ignored.
        if (mAdapter != null) {
            LogUtil.d(TAG, "switchNightMode isNightMode2 : " + isNightMode);
            mAdapter.switchNightMode(isNightMode);
        }
    }

    @Override
    public void refreshList() {
        if (mAdapter != null) {
            PreferencesController pc = PreferencesController
                    .getPreferences(mTingPlazaActivity);
            boolean nightMode = pc.getNightMode();
            // When the saved preference no longer matches the view's current mode, the mode switch
            // path is taken instead of a plain refresh.
            if (nightMode != isInNightMode()) {
                switchNightMode(nightMode);
            } else {
                mAdapter.refreshList();
            }
        }
    }

    public void update() {
    }
    
    /**
     * 选中页面时PV统计
     * 
     * @param position 选中的位置
     */
    private void setTopListPv(int position) {
        LogController log = LogController
                .createInstance(mTingPlazaActivity);
        // Positions 0 to 4 map to fixed codes that are not sequential, e.g. selecting the third
        // page (position 2) logs "a8"; any other position logs nothing.
        switch (position) {
        case 0:
            log.pvListClicked("a0");
            break;
            
        case 1:
            log.pvListClicked("a1");
            break;
            
        case 2:
            log.pvListClicked("a8");
            break;
            
        case 3:
            log.pvListClicked("a9");
            break;
            
        case 4:
            log.pvListClicked("a10");
            break;
            
        default:
            break;
        }
    }
}
