/*
 * Builds a vote home page: a header with a background picture and a shortened rules text, and a
 * list of vote rounds. setLevelData reads the level item's extras to fill the header. setData
 * copies the given items into mDatas and binds an adapter whose row layout depends on night mode,
 * and switchNightMode rebuilds that adapter. Each row shows one of three containers, for a
 * running, ended or waiting round, chosen by the item's data type. Taps on running or ended rows
 * pass the item to the host TingPlazaActivity when the network is up, so setTingPlazaActivity must
 * be called before the user can tap or any header image loads.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.AsyncImageLoader;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.VoteAboutDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TingPlazaVoteHomeView extends BaseLevelView implements
		AbsListView.OnScrollListener

{

	private static final String TAG = "TingPlazaVoteHomeView";

	private LayoutInflater mInflater;

	private Context mContext;

	private Resources mRes;

	private View mVoteView;

	private TextView mMoreButton;

	private ListView mVoteListView;

	/**
	 * Backing list for the adapter. ArrayAdapter keeps the list it is given rather than a copy, so
	 * clearing and refilling this list changes what the adapter shows.
	 */
	private ArrayList<BaiduMp3MusicFile> mDatas = new ArrayList<BaiduMp3MusicFile>();

	private LinearLayout mContentLayout;

	private RelativeLayout mListLayout;

	private RelativeLayout mAboutContainer;

	/**
	 * Host screen, set through setTingPlazaActivity. The back button, row taps and the header
	 * image loader all go through it, and release sets it back to null.
	 */
	TingPlazaActivity mTingPlazaActivity;

	private View mTitleBar;

	private TextView mTxtTitle;

	private ImageButton mBackButton;

	private TextView mTxtAbout;

	private boolean mIsPullDown = false;

	private ImageView mBackgroundPic;

	private AsyncImageLoader mImageLoader;

	/**
	 * Full rules text from the last setLevelData call. Both rule dialogs open with this text,
	 * while the header shows only a cut-down version of it.
	 */
	private String mDesc = "";

	private Drawable backPic = null;

	/**
	 * Row labels for waiting rounds, indexed by list position. The table has ten entries, for
	 * positions 0 to 9.
	 */
	private String[] mChinesesNum = { "一", "二", "三", "四", "五", "六", "七", "八", "九",
			"十" };

	// Opens the first vote entry when the network is available
	private OnClickListener mListCilckListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!NetworkHelpers.isNetworkAvailable(mContext)) {
				ToastUtils.showShortToast(mContext,
						"网络未能成功连接,在线功能无法使用");
			} else {
				int index = 0;
				mTingPlazaActivity.onVoteDetailItem(mDatas.get(index));
			}
		}
	};

	public static final int MAX_LINE = 100;

	public static final int MAX_ALBUM_LINE = 3;

	/**
	 * Number of characters of the rules text shown in the header: 160 / 4 = 40. A longer text is
	 * cut to this length.
	 */
	private static int mAboutTxtShowLength = 160 / 4;

	private String mFrom;

	private boolean mIsPull;

	public TingPlazaVoteHomeView(Context context, String from) {
		this(context, null, from);
	}

	/**
	 * Reads night mode from preferences before inflating the layout, so later checks of
	 * isInNightMode see the stored setting.
	 */
	public TingPlazaVoteHomeView(Context context, AttributeSet attrs,
			String from) {
		super(context, attrs);
		this.mContext = context;
		mRes = mContext.getResources();
		mFrom = from;

		PreferencesController pc = PreferencesController
				.getPreferences(mContext);
		setIsInNightMode(pc.getNightMode());

		mInflater = LayoutInflater.from(context);
		if (null == mVoteView) {
			// With attachToRoot set to true, inflate adds the layout under this view and returns
			// this view itself. The findViewById calls below therefore search the inflated
			// children.
			mVoteView = mInflater.inflate(R.layout.tingplaza_vote_homepage_view,
					this, true);

			mContentLayout = (LinearLayout) mVoteView
					.findViewById(R.id.tingplaza_vote_layout);
			mAboutContainer = (RelativeLayout) mVoteView
					.findViewById(R.id.tingplaza_vote_about_container);
			mTxtAbout = (TextView) mVoteView
					.findViewById(R.id.tingplaza_vote_about_text);
			mMoreButton = (TextView) mVoteView
					.findViewById(R.id.tingplaza_vote_more_button);
			mListLayout = (RelativeLayout) mVoteView
					.findViewById(R.id.tingplaza_vote_home_listview_layout);
			mVoteListView = (ListView) mVoteView
					.findViewById(R.id.tingplaza_vote_home_listview);
		}

		// The rules container and the more button open the same dialog, with the same title and
		// the current mDesc.
		mAboutContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				VoteAboutDialog voteAboutDialog = new VoteAboutDialog(
						mContext, "活动规则", mDesc);
				voteAboutDialog.show();
			}
		});
		mMoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				VoteAboutDialog voteAboutDialog = new VoteAboutDialog(
						mContext, "活动规则", mDesc);
				voteAboutDialog.show();
			}
		});

		// The title bar views come from the inflated layout, so they can only be looked up after
		// the inflate above.
		mTitleBar = findViewById(R.id.title_bar);
		mTxtTitle = (TextView) findViewById(R.id.title_bar_title);
		setupTitle();
		isInNightMode();

	}

	private void setupTitle() {

		mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
		mBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button does nothing by itself and hands navigation to the host
				// activity.
				mTingPlazaActivity.goBack();
			}

		});
	}

	/**
	 * Drops the references to the context, the resources, the inflater and the host. Listeners
	 * that use them must not run after this.
	 */
	public void release() {
		mContext = null;
		mRes = null;
		mInflater = null;
		if (mBackgroundPic != null) {
			mBackgroundPic.destroyDrawingCache();
			mBackgroundPic = null;
		}
		mTingPlazaActivity = null;
	}

	public void refreshList() {
		super.refreshList();
	}

	public void setTingPlazaActivity(TingPlazaActivity tingPlazaActivity) {
		mTingPlazaActivity = tingPlazaActivity;
	}

	int mType = -1;

	public void setDataType(int type) {
		mType = type;
		LogUtil.d(TAG, "setDataType type : " + type);
	}

	@Override
	public void setLevelData(BaiduMp3MusicFile bmmf) {
		super.setLevelData(bmmf);
		if (bmmf != null && bmmf.mExtras != null) {
			HashMap<String, String> albumInfo = bmmf.mExtras;
			getVoteInfoView(albumInfo);
		}
	}

	/**
	 * Fills the header from the extras map. It uses vote_desc as the rules text, with "<br>" tags
	 * removed, and vote_headpic_url as the background picture.
	 */
	private void getVoteInfoView(HashMap<String, String> albumInfo) {
		mDesc = "";
		mDesc = albumInfo.get("vote_desc");
		String albumImage = albumInfo.get("vote_headpic_url");
		// If vote_desc is missing, mDesc is null and replace throws NullPointerException. The
		// catch prints the stack trace and lets the method go on.
		try {
			mDesc = mDesc.replace("<br>", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		BaiduMp3MusicFile bmmf = getLevelData();

		if (!StringUtils.isEmpty(albumImage)) {
			// The loader is taken from the host once, the first time it is needed, and then
			// reused. With no host set yet, no image is loaded.
			if (mImageLoader == null && mTingPlazaActivity != null) {
				mImageLoader = mTingPlazaActivity.getImageLoader();
			}
			Drawable cachedImage = null;
			// loadDrawable can return a cached drawable at once. If it does not, the callback sets
			// the background later, once the download finishes.
			if (mImageLoader != null) {
				cachedImage = mImageLoader.loadDrawable(albumImage,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								if (imageDrawable != null) {
									mContentLayout
											.setBackgroundDrawable(imageDrawable);
								}
							}
						});
			}
			if (cachedImage != null) {
				mContentLayout.setBackgroundDrawable(cachedImage);
			}
		}

		// With no rules text, the header shows the level item's track name, or a fixed label if
		// that is empty. The more button is hidden because there is nothing more to open.
		if (StringUtils.isEmpty(mDesc)) {
			if (bmmf == null || StringUtils.isEmpty(bmmf.mTrackName)) {
				mTxtAbout.setText("歌手");
			} else {
				mTxtAbout.setText(bmmf.mTrackName);
			}
			mMoreButton.setVisibility(View.GONE);
		} else {
			// For example, a 55-character text shows its first 40 characters plus "..." and makes
			// the more button visible. A text of 40 characters or fewer is shown whole and the
			// button is hidden.
			if (mDesc.length() > mAboutTxtShowLength) {
				String show_desc = mDesc.substring(0, mAboutTxtShowLength);
				mTxtAbout.setText(show_desc + "...");
				mMoreButton.setVisibility(View.VISIBLE);
			} else {
				mTxtAbout.setText(mDesc);
				mMoreButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * The title is updated from the level item whenever data arrives, even when the list is null.
	 * A null list leaves the current rows as they are.
	 */
	public void setData(ArrayList<BaiduMp3MusicFile> bmmfs) {
		BaiduMp3MusicFile levelData = getLevelData();
		if (levelData != null && !StringUtils.isEmpty(levelData.mTrackName)) {
			mTxtTitle.setText(levelData.mTrackName);
		}
		if (null != bmmfs) {
			if (null == mDatas) {
				mDatas = new ArrayList<BaiduMp3MusicFile>();
			}
			mDatas.clear();
			mDatas.addAll(bmmfs);
			// The old adapter is told about the change first, because it shares mDatas. When the
			// new list is not empty, it is replaced below anyway.
			if (null != mAdapter) {
				mAdapter.notifyDataSetChanged();
			}
			// The adapter and the list background are set only for a non-empty list. An empty list
			// keeps whatever adapter was set before.
			if (null != mDatas && mDatas.size() > 0) {
				if (isInNightMode()) {
					mListLayout
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.night_mode_voting_gradient_background));
					// The row layout and the night flag are fixed when the adapter is built. The
					// adapter is therefore rebuilt here, rather than reused, to match the current
					// mode.
					mAdapter = new VoteItemAdapter(mContext,
							R.layout.night_mode_tingplaza_vote_home_list, 0,
							mDatas, true);
				} else {
					mListLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.voting_gradient_background));
					mAdapter = new VoteItemAdapter(mContext,
							R.layout.tingplaza_vote_home_list_new, 0, mDatas,
							false);
				}

				mVoteListView.setAdapter(mAdapter);
			}

		}
	}

	@Override
	public void switchNightMode(boolean isNightMode) {
		super.switchNightMode(isNightMode);
		if (isNightMode) {
			mListLayout
					.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.night_mode_voting_gradient_background));
			if (mVoteListView != null) {
				if (null != mDatas && mDatas.size() > 0) {
					mAdapter = new VoteItemAdapter(mContext,
							R.layout.night_mode_tingplaza_vote_home_list, 0,
							mDatas, true);
					mVoteListView.setAdapter(mAdapter);
				}
				int color = getResources().getColor(
						R.color.night_mode_color_window_bg);
				mVoteListView.setBackgroundColor(color);

			}
		} else {
			mListLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.voting_gradient_background));
			if (mVoteListView != null) {
				if (null != mDatas && mDatas.size() > 0) {
					mAdapter = new VoteItemAdapter(mContext,
							R.layout.tingplaza_vote_home_list_new, 0, mDatas,
							false);
					mVoteListView.setAdapter(mAdapter);
				}
				int color = mContext.getResources().getColor(
						R.color.color_window_bg);
				mVoteListView.setBackgroundColor(color);
			}
		}
	}

	BaseAdapter mAdapter;

	/**
	 * Caches the views of one row layout. That layout holds all three containers: running, ended
	 * and waiting.
	 */
	static class VoteHomeHolder {
		RelativeLayout mVoteRuningItemContainer;
		RelativeLayout mVoteEndingItemContainer;
		RelativeLayout mVoteWaitingItemContainer;
		public TextView mLine1Title;
		public TextView mLine1TitleEnd;
		public TextView mLine2Time;
		public TextView mLine2TimeEnd;
		public TextView mWaitingTitle;
		public TextView mWaitingMessage;
		public TextView mItemNum;
		public TextView mItemNumEnd;
		public ImageView mLine2TimeRuningIcon;
		public ImageView mLine2TimeEndingIcon;
		public ImageView mLeftIndicator;
		public ImageView mLeftIndicator2;
		public ImageView mRuningShadow;
		public ImageView mEndingShadow;
		public ImageView mWaitingShadow;
	}

	/**
	 * Remembers the position it was created for, so a tap opens the item at that index in mDatas.
	 */
	class VoteHomeItemClickListener implements OnClickListener {
		private int id;

		Object vh;

		/**
		 * The second argument is always the row holder in this file. onClick acts only when it is
		 * a VoteHomeHolder.
		 */
		VoteHomeItemClickListener(int index, Object v) {
			id = index;
			vh = v;
		}

		@Override
		public void onClick(View v) {
			if (vh instanceof VoteHomeHolder) {
				if (!NetworkHelpers.isNetworkAvailable(mContext)) {
					ToastUtils.showLongToast(mContext,
							mRes.getString(R.string.vote_net_erro_message));
				} else {
					mTingPlazaActivity.onVoteDetailItem(mDatas.get(id));
				}
			}

		}
	}

	private class VoteItemAdapter extends ArrayAdapter<BaiduMp3MusicFile> {
		public static final String UNKNOWN_STRING = "<unknown>";
		private Context mContext;
		private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
		/**
		 * Row layout resource. It is either the night layout or the day layout, as chosen by the
		 * caller.
		 */
		int mPlayoutId;
		LayoutInflater inflater;
		int mNowPlayingPos = -1;

		boolean mIsnightMode = false;

		public VoteItemAdapter(Context context, int resource,
				int textViewResourceId, List<BaiduMp3MusicFile> objects,
				boolean isnightMode) {
			super(context, resource, textViewResourceId, objects);
			mContext = context;
			baiduMp3MusicFiles = objects;
			mPlayoutId = resource;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mIsnightMode = isnightMode;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);
			long mIdInMusicInfo = item.mIdInMusicInfo;

			VoteHomeHolder holder = null;
			if (convertView == null) {
				// New rows are inflated without a parent. The holder is stored as the tag so that
				// recycled rows skip the view lookups.
				convertView = inflater.inflate(mPlayoutId, null);
				holder = new VoteHomeHolder();
				holder.mLeftIndicator = (ImageView) convertView
						.findViewById(R.id.vote_home_list_left_indicator);
				holder.mLeftIndicator2 = (ImageView) convertView
						.findViewById(R.id.vote_home_list_left_indicator_2);
				holder.mVoteRuningItemContainer = (RelativeLayout) convertView
						.findViewById(R.id.vote_home_list_runing_list);
				holder.mItemNum = (TextView) convertView
						.findViewById(R.id.vote_list_num);
				holder.mLine1Title = (TextView) convertView
						.findViewById(R.id.vote_list_title);
				holder.mLine2TimeRuningIcon = (ImageView) convertView
						.findViewById(R.id.vote_icon_time_running);
				holder.mLine2Time = (TextView) convertView
						.findViewById(R.id.vote_list_time);
				holder.mRuningShadow = (ImageView) convertView
						.findViewById(R.id.vote_home_list_shadow);

				holder.mVoteEndingItemContainer = (RelativeLayout) convertView
						.findViewById(R.id.vote_home_list_ending_list);
				holder.mItemNumEnd = (TextView) convertView
						.findViewById(R.id.vote_list_num_end);
				holder.mLine1TitleEnd = (TextView) convertView
						.findViewById(R.id.vote_list_title_end);
				holder.mLine2TimeEndingIcon = (ImageView) convertView
						.findViewById(R.id.vote_icon_time_end);
				holder.mLine2TimeEnd = (TextView) convertView
						.findViewById(R.id.vote_list_time_end);

				holder.mEndingShadow = (ImageView) convertView
						.findViewById(R.id.vote_home_list_shadow_end);

				holder.mVoteWaitingItemContainer = (RelativeLayout) convertView
						.findViewById(R.id.vote_home_list_waiting_list);
				holder.mWaitingTitle = (TextView) convertView
						.findViewById(R.id.vote_list_title1);
				holder.mWaitingMessage = (TextView) convertView
						.findViewById(R.id.vote_list_title2);
				holder.mWaitingShadow = (ImageView) convertView
						.findViewById(R.id.vote_home_list_shadow_waiting);

				convertView.setTag(holder);
			} else {
				holder = (VoteHomeHolder) convertView.getTag();
			}

			// data type: 1 = running, 0 = ended, 2 = waiting
			if (item.mDataType == 1) {
				holder.mLeftIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.voting_circle_line_normal));
				holder.mLeftIndicator2.setImageDrawable(getResources()
						.getDrawable(R.drawable.voting_activity_red));
				holder.mVoteRuningItemContainer.setVisibility(View.VISIBLE);
				holder.mVoteEndingItemContainer.setVisibility(View.GONE);
				holder.mVoteWaitingItemContainer.setVisibility(View.GONE);
				holder.mLine1Title.setText(item.mTrackName);
				holder.mLine2Time.setText(item.mAlbumTime);
				holder.mItemNum.setText(String.valueOf(position + 1));
			} else if (item.mDataType == 0) {
				holder.mLeftIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.voting_circle_line_press));
				// Ended and waiting rows use a gray marker that depends on night mode. Running
				// rows always use the red marker.
				if (mIsnightMode) {
					holder.mLeftIndicator2.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.night_mode_voting_activity_gray));
				} else {
					holder.mLeftIndicator2.setImageDrawable(getResources()
							.getDrawable(R.drawable.voting_activity_gray));
				}

				holder.mVoteEndingItemContainer.setVisibility(View.VISIBLE);
				holder.mVoteRuningItemContainer.setVisibility(View.GONE);
				holder.mVoteWaitingItemContainer.setVisibility(View.GONE);
				holder.mLine1TitleEnd.setText(item.mTrackName);
				holder.mLine2TimeEnd.setText(item.mAlbumTime);
				holder.mItemNumEnd.setText(String.valueOf(position + 1));
			} else if (item.mDataType == 2) {
				holder.mLeftIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.voting_circle_line_press));
				if (mIsnightMode) {
					holder.mLeftIndicator2.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.night_mode_voting_activity_gray));
				} else {
					holder.mLeftIndicator2.setImageDrawable(getResources()
							.getDrawable(R.drawable.voting_activity_gray));
				}
				holder.mVoteWaitingItemContainer.setVisibility(View.VISIBLE);
				holder.mVoteRuningItemContainer.setVisibility(View.GONE);
				holder.mVoteEndingItemContainer.setVisibility(View.GONE);
				// The label is picked by position from a 10-entry table for positions 0 to 9, and
				// later positions show the plain number. Position 0 shows "一" and position 9 shows "十".
				holder.mWaitingTitle.setText("第"
						+ (position < mChinesesNum.length ? mChinesesNum[position]
								: String.valueOf(position + 1)) + "期   即将开始");
				holder.mWaitingMessage.setText("敬请期待");
			}

			// New listeners are attached on every getView call, so a recycled row opens its
			// current position. The waiting container gets no listener, so waiting rows do not
			// respond to taps.
			holder.mVoteRuningItemContainer.setOnClickListener(new VoteHomeItemClickListener(
					position, holder));
			holder.mVoteEndingItemContainer.setOnClickListener(new VoteHomeItemClickListener(
					position, holder));
			return convertView;

		}
	}

	/**
	 * Required by OnScrollListener. Nothing is done while the list scrolls.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Required by OnScrollListener. Changes in scroll state are ignored.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
