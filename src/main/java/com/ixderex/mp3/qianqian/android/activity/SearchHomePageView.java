/*
 * A compound search home page view with a title bar, a search bar (a text field and a voice
 * button) and a list of strings under a fixed header. Taps on a list row, the search field or the
 * voice button are all passed to a SearchListener. setData copies strings into mDatas, the one
 * list object every SearchHotlistAdapter is built on, so notifyDataSetChanged is enough to refresh
 * the rows. The day or night look is read from preferences in the constructor, and switchNightMode
 * restyles the view later, building a new adapter so rows use the other item layout.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHomePageView extends BaseLevelView implements View.OnClickListener {
	MyLogger mLogger = MyLogger.getLogger("SearchHomePageView");
	Context mContext;
	Resources mRes;
	LayoutInflater mInflater;
	TextView mTitleView;
	private View mTitleBar;
	private View mSearchBarContainer;
	Button mBackButton;
	ListView mListView;
	BaseAdapter mAdapter;
	TextView mNoItems;
	/**
	 * Handed by reference to each SearchHotlistAdapter, so it must be changed in place
	 * (clear/addAll) rather than reassigned, or the adapter would keep showing the old list.
	 */
	ArrayList<String> mDatas = new ArrayList<String>();
	private View mSearchHeadView;
	private TextView mRecommendHeaderText;
	private TextView mSearchText;
	private ImageButton mSearchVoiceBtn;
	/**
	 * May be null until setListener is called; every use checks it first.
	 */
	SearchListener mListener;
	private OnlineDataController mOdc;

	public SearchHomePageView(Context context) {
		this(context, null);
	}

	public SearchHomePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mRes = mContext.getResources();
		mOdc = new OnlineDataController(mContext);
		PreferencesController pc = PreferencesController
				.getPreferences(mContext);
		// Set before any styling below, because the row layout, colors and divider are all chosen
		// from isInNightMode().
		setIsInNightMode(pc.getNightMode());
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.layout_search_homepage_view, this, true);

		mTitleBar = findViewById(R.id.title_bar);
		mSearchBarContainer = findViewById(R.id.search_bar_container);
		mTitleView = (TextView) this.findViewById(R.id.title_bar_title);
		mTitleView.setText(R.string.tab_search2);

		mSearchText = (TextView) findViewById(R.id.search_bar_et);
		mSearchText.setOnClickListener(this);

		mSearchVoiceBtn = (ImageButton) findViewById(R.id.search_voice_btn);
		mSearchVoiceBtn.setOnClickListener(this);

		if (mSearchHeadView == null) { // recommend head view
			// Inflated without a parent so it can be attached to the list as a header further
			// down.
			mSearchHeadView = mInflater.inflate(R.layout.layout_search_hostlist_head, null);
			mRecommendHeaderText = (TextView)mSearchHeadView.findViewById(R.id.recommend_header_text);
		}
		mListView = (ListView) findViewById(R.id.search_hostlist);
		mListView.requestFocus();
		mListView.setCacheColorHint(0);
		mListView.setTextFilterEnabled(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mLogger.d("++++onItemClick,arg2:" + position);
				String searchStr = null;
				try {
					// ListView positions count header rows, so with one header position 0 is the
					// header. With 3 items, positions 1..3 are data; position 4 or an empty list
					// returns without searching.
					if (mDatas == null || mDatas.size() == 0 || position >= mDatas.size() + mListView.getHeaderViewsCount())
						return;
					// Maps a list position to a data index: position 2 minus 1 header gives mDatas
					// index 1.
					int index = position - mListView.getHeaderViewsCount();
					searchStr = mDatas.get(index);
					if (!TextUtils.isEmpty(searchStr) && mListener != null) {
						mListener.onSearch(searchStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Added before setAdapter, as older platform versions require; isSelectable false keeps
		// the header from acting as a clickable row.
		mListView.addHeaderView(mSearchHeadView, null, false);
		mListView.setHeaderDividersEnabled(false);
		
		// The adapter stores the layout id it was built with, so the row layout for the current
		// mode is fixed here and changing mode needs a new adapter.
		if (isInNightMode()) {
			mAdapter = new SearchHotlistAdapter(mContext,
					R.layout.night_mode_search_hot_item, mDatas);
		} else {
			mAdapter = new SearchHotlistAdapter(mContext,
					R.layout.search_hot_item, mDatas);
		}
		mListView.setAdapter(mAdapter);
		mNoItems = (TextView) this.findViewById(R.id.search_hostlist_empty);
		if (isInNightMode()) {
			int color;
			color = this.getResources().getColor(
					R.color.night_mode_color_window_bg);
			mSearchBarContainer.setBackgroundResource(R.drawable.night_mode_general_backplane_search_behind);
			// Padding is applied after the background because setting a background drawable can
			// replace the view's padding with the drawable's own.
			mSearchBarContainer.setPadding(12, 0, 0, 0);
			
			mListView.setBackgroundColor(color);
			
			color = mContext.getResources().getColor(
					R.color.night_mode_textcolor_grid_item);
			mNoItems.setTextColor(color);
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
			mTitleView.setTextColor(color);
			mRecommendHeaderText.setTextColor(color);
		}
		
		mListView.setDivider(getResources().getDrawable(
				isInNightMode() ? R.drawable.night_mode_line_list_cross
						: R.drawable.line_list_cross));
	}

	/**
	 * A null argument is ignored and keeps the current rows; an empty list clears them.
	 */
	public void setData(ArrayList<String> datas) {
		if (datas != null) {
			mDatas.clear();
			mDatas.addAll(datas);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void setListener(SearchListener itemClickListener) {
		mListener = itemClickListener;
	}
	
	public void setSearchText(String str) {
		if (mSearchText != null)
			mSearchText.setText(str);
	}

	@Override
	public void onClick(View v) {
		if (v == mSearchText) {
			startSearchText();
		} else if (v == mSearchVoiceBtn) {
			startSearchVoice();
		}
	}

	private void startSearchText() {
		if (mListener != null) {
			mListener.doTextSearch();
		}
	}

	private void startSearchVoice() {
		// Voice search is forwarded only when a network is available; otherwise a short toast is
		// shown and the listener is not called.
		if (NetworkHelpers.isNetworkAvailable(mContext)) {
			if (mListener != null) {
				mListener.doVoiceSearch();
			}
		} else {
			ToastUtils.showShortToast(mContext, R.string.voicesearch_online_no_network);
		}
	}

	/**
	 * Shows one string per row using the layout id it was given, reusing recycled rows through a
	 * holder stored in the view tag.
	 */
	private class SearchHotlistAdapter extends ArrayAdapter<String> {
		int mLayoutID;
		private Context mContext;
		private List<String> mHistorys = new ArrayList<String>();
		LayoutInflater inflater;

		public SearchHotlistAdapter(Context context, int resource,
				List<String> objects) {
			super(context, resource, objects);
			this.mContext = context;
			mLayoutID = resource;
			mHistorys = objects;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TingPlazaActivity.ViewHolder holder = null;
			// Here position counts data rows only; the ListView already subtracts header rows
			// before asking the adapter.
			String song = mHistorys.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(mLayoutID, null);
				holder = new TingPlazaActivity.ViewHolder();
				holder.mLine1Text = (TextView) convertView
						.findViewById(R.id.search_string);
				convertView.setTag(holder);
			} else {
				// A recycled row already holds its TextView in the tag, so only the text is
				// updated.
				holder = (TingPlazaActivity.ViewHolder) convertView.getTag();
			}
			holder.mLine1Text.setText(song);
			return convertView;
		}
	}
	
	@Override
	public void switchNightMode(boolean isNightMode) {
		super.switchNightMode(isNightMode);
		int color;
		// Both branches restyle the same views; only the colors, drawables and row layout differ.
		if (isNightMode) {
			if (mListView != null) {
				// The adapter is rebuilt only when there is data; with an empty list the current
				// adapter is left in place.
				if (mDatas != null && mDatas.size() > 0) {
					mAdapter = new SearchHotlistAdapter(mContext,
							R.layout.night_mode_search_hot_item, mDatas);
					mListView.setAdapter(mAdapter);
				}
				color = mContext.getResources().getColor(
						R.color.night_mode_color_window_bg);
				mListView.setBackgroundColor(color);
			}

			color = mContext.getResources().getColor(
					R.color.night_mode_textcolor_grid_item);
			mRecommendHeaderText.setTextColor(color);
			mSearchBarContainer.setBackgroundResource(R.drawable.night_mode_general_backplane_search_behind);
			// Padding is set again after the new background for the same reason as in the
			// constructor.
			mSearchBarContainer.setPadding(12, 0, 0, 0);
			mNoItems.setTextColor(color);
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
			mTitleView.setTextColor(color);
		} else {
			if (mListView != null) {
				if (mDatas != null && mDatas.size() > 0) {
					mAdapter = new SearchHotlistAdapter(mContext,
							R.layout.search_hot_item, mDatas);
					mListView.setAdapter(mAdapter);
				}

				color = mContext.getResources().getColor(R.color.color_window_bg);
				mListView.setBackgroundColor(color);
			}
			color = mContext.getResources().getColor(
					R.color.textcolor_grid_item);
			mRecommendHeaderText.setTextColor(color);
			mSearchBarContainer.setBackgroundResource(R.drawable.general_backplane_search_behind);
			mSearchBarContainer.setPadding(12, 0, 0, 0);
			mNoItems.setTextColor(color);
			mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
			// In day mode the title text uses a fixed white rather than a color resource.
			mTitleView.setTextColor(Color.WHITE);
		}
		if (mListView != null)
			mListView.setDivider(getResources().getDrawable(
					isInNightMode() ? R.drawable.night_mode_line_list_cross
							: R.drawable.line_list_cross));
	}
}
