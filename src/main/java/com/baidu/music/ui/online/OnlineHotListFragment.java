/*
 * Hot-chart screen: a title bar with a back button above a ViewPager of charts fed by
 * HotListPagerAdapter, with a TitlePageIndicator that tracks the pager and receives its
 * page-change events. Selected pages are reported to StatisticsManager through logPageSelected.
 * The adapter is refreshed by notifyDataChanged, told the current page again on each resume, and
 * released when the view is destroyed.
 */
package com.baidu.music.ui.online;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.music.log.LogUtil;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.stats.StatisticsManager;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;
import com.baidu.music.ui.online.adapter.HotListPagerAdapter;

/**
 * 热门榜单界面。
 */
public class OnlineHotListFragment extends BaseOnlineFragment {


	private TextView titleText;

	private ImageButton backButton;

	private ImageButton rightButton;

	private ViewPager viewPager;

	private PageIndicator pageIndicator;

	HotListPagerAdapter pagerAdapter;

	/**
	 * Set in onCreate from getActivity and used by logPageSelected to reach StatisticsManager.
	 */
	Context hostActivity;

	/**
	 * 按选中的榜单页记录统计事件
	 */
	static void logPageSelected(OnlineHotListFragment fragment, int position) {
		// Positions 0 to 4 each send one fixed event name; any other position sends nothing.
		StatisticsManager statistics = StatisticsManager.getInstance(fragment.hostActivity);
		switch (position) {
			case 0:
				statistics.onEvent("a0");
				break;
			case 1:
				statistics.onEvent("a1");
				break;
			case 2:
				statistics.onEvent("a8");
				break;
			case 3:
				statistics.onEvent("a9");
				break;
			case 4:
				statistics.onEvent("a10");
				break;
			default:
				break;
		}
	}

	/**
	 * Left empty, as this fragment keeps no request of its own.
	 */
	@Override
	public final void cancelRequest() {
	}

	@Override
	public final void notifyDataChanged() {
		// Delegates to the pager adapter, which does nothing until onCreateView has created it.
		if (pagerAdapter != null) {
			pagerAdapter.refresh();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored here so the static logging helper can reach the activity through the fragment.
		hostActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tingplaza_hot_lists_view, null);

		titleText = (TextView)view.findViewById(R.id.title_bar_title);
		titleText.setText("热门榜单");
		backButton = (ImageButton)view.findViewById(R.id.title_bar_left);
		backButton.setOnClickListener(new HotListBackClickListener(this));
		rightButton = (ImageButton)view.findViewById(R.id.title_bar_right);
		rightButton.setVisibility(View.INVISIBLE);


		viewPager = (ViewPager)view.findViewById(R.id.pager);
		getActivity().getSupportFragmentManager();
		FragmentActivity activity = getActivity();	
		// The adapter receives both the activity and this fragment.
		pagerAdapter = new HotListPagerAdapter(activity,this);
		viewPager.setAdapter(pagerAdapter);	
		pageIndicator = (TitlePageIndicator)view.findViewById(R.id.indicator);
		// The listener is given to the indicator, because once setViewPager runs the indicator
		// listens to the pager and passes page changes on to it.
		pageIndicator.setOnPageChangeListener(new PageChangeListener(this));
		pageIndicator.setViewPager(viewPager);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Released with the view; the next onCreateView builds a new adapter.
		if (pagerAdapter != null) {
			pagerAdapter.release();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.debug("OnlineHotListFragment", "on resume!");
		if(pagerAdapter != null) {
			// Selects the current page again on resume; for example, returning while on page 2
			// selects page 2.
			int pageIndex = viewPager.getCurrentItem();
			pagerAdapter.selectPage(pageIndex);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
