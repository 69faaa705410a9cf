/*
 * Shows one category of online music entries, chosen by an integer type code, as a paged list with
 * a "更多" footer that loads further pages on tap. setData installs the first page and sets page 0
 * with 50 per page; a footer tap starts an OnlineDataScanner for the next page, and
 * mCurrentHandler appends the returned list and decides whether the footer stays. The committed
 * page, page size and total count go through getPage/setPage, getPageNo/setPageNo and
 * getTotalCount, which the click listener, the handler and updateFootview share. Rows are drawn by
 * an inner ArrayAdapter that loads cover images asynchronously, and switchNightMode rebuilds that
 * adapter with the matching row layout.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.CustomGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TingPlazaImagesListView extends BaseLevelView {
	private static final String TAG = "TingPlazaImagesListView";
	/**
	 * Must be set through setTingPlazaActivity before any tap, back press or handler message,
	 * because all three call into it without a null check.
	 */
	TingPlazaActivity mTingPlazaActivity;
	Context mContext;
	Resources mRes;
	
	LayoutInflater mInflater;
	/**
	 * Stays -1 until setDataType is called; the handler drops every message whose what differs
	 * from this value.
	 */
	int mType = -1;//数据项类型，如歌手、专辑等
	
	TextView mTitleView;
	ListView mListView;
	
	ArrayList<BaiduMp3MusicFile> mDatas;
	BaseAdapter mAdapter;
	
	
    /**
     * mGetPage and mGetPageNo hold the values of the request in flight; they are copied into
     * setPage/setPageNo only when a non-empty list arrives, so an empty or null reply leaves the
     * committed page unchanged.
     */
    int mGetPage = 0;   //请求中的页号
    int mGetPageNo = 0;   //每页返回的个数
    int mGetTotalCount = 0;
    /**
     * Page step used by the "no more results" test: the footer goes once totalCount <= page*50 +
     * pageNo.
     */
    private final int ONCE_PAGE_COUNT_A = 50; //在上一页基础上再获取这么多个.
    private final int MAX_COUNT_A = 300;
    
    private OnlineDataScanner mOnlineContentScanner;
    private Handler mCurrentHandler;

	private View mTitleBar;
	ImageButton mBackButton;
	ImageButton mRightButton;
	
	TextView mNoItems;
	
	private String mFrom;
	
	View mImageHeaderView;
	CustomGallery mHeadGallery;
	ImageView mHeadTipsView;
	
	private View mFootViewForMore; 
	private ProgressBar mMoreCircular;// 更多处添加圈圈
	private TextView mMoreTextView;
	
	
	private Drawable mDefaultAlbumIcon;
    private Drawable mDefaultArtistIcon;
	
    
    
	public TingPlazaImagesListView(Context context) {
		this(context, null);
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public TingPlazaImagesListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Receives page results on the thread that built this view; msg.obj is cast to the list
		// type without a check.
		mCurrentHandler = new Handler() {
            @Override
			public void handleMessage(Message msg) {
            	LogUtil.d(TAG, "++handleMessage,msg:" + msg.what);
            	// Only replies tagged with the current type are used, so a reply for another
            	// category is ignored.
            	if (msg.what == mType) {
            		ArrayList<BaiduMp3MusicFile> newlist = (ArrayList<BaiduMp3MusicFile>)msg.obj;
            		if ((newlist != null) && (newlist.size() > 0)) {
            			mTingPlazaActivity.unShowDialogLoading();
            			// Footer taps always request getPage()+1, which is at least 1, so page 0
            			// here would mean a reply this view did not ask for; it is only logged.
            			if (mGetPage == 0) {//不应到此!!
            				LogUtil.d(TAG, "+++handleMessage,mGetPage error:" + mGetPage);
            			} else {
            				int size = newlist.size();
            				// mDatas is the same list the adapter was built on, so appending here
            				// and notifying is enough to show the new rows.
            				mDatas.addAll(newlist);
                        	mAdapter.notifyDataSetChanged();
                        	
                        	showMoreLoading(false);
                        	setPage(mGetPage);
                        	setPageNo(mGetPageNo);
                        	int oldSize = mDatas.size();
                        	int totalCount = getTotalCount();
                        	// Example: total 120 after the first "more" gives page 1, pageNo 50,
                        	// and 120 > 1*50+50 keeps the footer; the next reply gives page 2, 120
                        	// <= 150, and the footer is removed.
                        	if (totalCount <= getPage()*ONCE_PAGE_COUNT_A + getPageNo()) {//已经没有结果
                        		unShowFooterView();
                        	} else {
                        		mMoreTextView.setText("更多");
                        	}
            			}
            		} else {
            			// A null or empty reply keeps the footer but changes its text to
            			// "没有更多结果.", and the committed page stays where it was.
            			mTingPlazaActivity.unShowDialogLoading();
            			if (mGetPage == 0) {//不应到此!!
            				LogUtil.d(TAG, "+++handleMessage,mGetPage error:" + mGetPage);
            			} else {
            				mMoreTextView.setText("没有更多结果.");
                        	showMoreLoading(false);
            			}
            		}
            	}
            }
        };

		mContext = context;
		mRes = mContext.getResources();

		mInflater = LayoutInflater.from(context);
		// Attaches the layout directly to this view, so the findViewById calls below search it.
		mInflater.inflate(R.layout.tingplaza_list_view, // xml layout
				this, // we are the parent
				true);
		
		mNoItems = (TextView) findViewById(R.id.ting_plaza_list_empty);
		
		mListView = (ListView)findViewById(R.id.ting_plaza_list);
		mListView.requestFocus();
		mListView.setCacheColorHint(0);
		mListView.setTextFilterEnabled(false);
		mListView.setOnItemClickListener(mItemClickListener);
		
		mTitleBar = findViewById(R.id.title_bar);
		mTitleView = (TextView) findViewById(R.id.title_bar_title);
		setupTitle();//设置标题和一些按钮事件.
		
		// The footer is inflated once and reused; showFooterView and unShowFooterView add and
		// remove this same instance.
		mFootViewForMore = LayoutInflater.from(mContext).inflate(
				R.layout.tingplaza_more_foot, null);
		mMoreCircular = (ProgressBar) mFootViewForMore
				.findViewById(R.id.tingplaza_foot_circular);
		mMoreTextView = (TextView) mFootViewForMore
		.findViewById(R.id.tingplaza_foot_text);
		mMoreTextView.setText("更多");
		
		mDefaultAlbumIcon = mRes.getDrawable(R.drawable.default_album_2);
		mDefaultArtistIcon = mRes.getDrawable(R.drawable.default_album_2);
		// Applies night colours once at construction; later changes go through switchNightMode.
		if (isInNightMode()) {
			// 夜间模式配色
			int color = mContext.getResources().getColor(
					R.color.night_mode_textcolor_grid_item);
			if (mMoreTextView != null) {
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
			}
			mNoItems.setTextColor(color);
			mTitleView.setTextColor(color);
			color = mContext.getResources().getColor(
					R.color.night_mode_textcolor_grid_item_2);
			
			color = getResources().getColor(R.color.night_mode_color_window_bg);
			mListView.setBackgroundColor(color);
			mNoItems.setBackgroundColor(color);
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
			Drawable bkg = getResources().getDrawable(R.drawable.night_mode_more_footer_img);
        	mFootViewForMore.setBackgroundDrawable(bkg);
		}
	}
	/**
	 * The title starts empty until setDataType sets it; the right button is INVISIBLE, so it still
	 * takes its space in the bar.
	 */
	private void setupTitle() {
		mTitleView.setText("");

		mBackButton = (ImageButton) findViewById(R.id.title_bar_left);

		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button hands navigation to the hosting activity.
				mTingPlazaActivity.goBack();
			}
		});

		mRightButton = (ImageButton) findViewById(R.id.title_bar_right);
		mRightButton.setVisibility(View.INVISIBLE);
		
	}
	
	@Override
	public void release() {
		// Only logs; this view frees nothing here.
		LogUtil.d(TAG, "++release");
	}

	
	public void setTingPlazaActivity(TingPlazaActivity tingPlazaActivity) {
		mTingPlazaActivity = tingPlazaActivity;
	}
	/**
	 * Maps type codes to titles: 23 歌手, 24 专辑, 25 精选专题, 31 新碟上架, 101 电台, 21 新歌速递; any other code
	 * leaves the title unchanged.
	 */
	public void setDataType(int type) {
		mType = type;
		if (mType == 23) {
			if (mTitleView != null) {
				mTitleView.setText("歌手");
			}
		} else if (mType == 24) {
			if (mTitleView != null) {
				mTitleView.setText("专辑");
			}
		} else if (mType == 25) {
			if (mTitleView != null) {
				mTitleView.setText("精选专题");
			}
		} else if (mType == 31) {
			if (mTitleView != null) {
				mTitleView.setText("新碟上架");
			}
		} else if (mType == 101) {
			if (mTitleView != null) {
				mTitleView.setText("电台");
			}
		}  else if (mType == 21) {
			if (mTitleView != null) {
				mTitleView.setText("新歌速递");
			}
		}
	}
	

	/**
	 * A null list shows "没有数据" and hides the list; an empty but non-null list shows an empty list.
	 * Non-null input resets paging to page 0 with 50 per page and becomes the adapter's backing
	 * list.
	 */
	public void setData(ArrayList<BaiduMp3MusicFile> items) {
		if (items == null) {
			mNoItems.setText("没有数据");
			mNoItems.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mNoItems.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			setPage(0);
			setPageNo(ONCE_PAGE_COUNT_A);
			
			mDatas = items;
			// Runs before setAdapter, so a needed footer is added before the adapter is set, which
			// older Android versions require for addFooterView.
			updateFootview();
			if (isInNightMode()) {
				mAdapter = new AsyncImageListAdapter(mContext,
						R.layout.night_mode_tingplaza_list_item_1, 0, mDatas, mListView);
			} else {
				mAdapter = new AsyncImageListAdapter(mContext,
						R.layout.tingplaza_list_item_1, 0, mDatas, mListView);
			}
			mListView.setAdapter(mAdapter);
			mListView.setDivider(getResources().getDrawable(isInNightMode()? R.drawable.night_mode_line_list_cross : R.drawable.line_list_cross));
		}

	}
	
	
	/**
	 * 更新尾部，根据总数、页号和每页个数判断是否显示更多.
	 */
	public void updateFootview(){
		// On page 0 the footer shows only when totalCount is at least 50; for example 40 hides it
		// and 120 shows it.
		int page = getPage();
		LogUtil.d(TAG, "++updateFootview,totalCount:" + getTotalCount()  + ",page:" + getPage() + ",pageNo:" + getPageNo());
		if (page == 0) {//还未有翻页
			int totalCount = getTotalCount();
			if ((totalCount <= 0) || (totalCount < ONCE_PAGE_COUNT_A)) {
				unShowFooterView();
			} else {
				showFooterView();
				mMoreTextView.setText("更多");
			}
		} else {
			// After paging this branch only hides the footer or resets its text; it never adds one
			// back.
			int totalCount = getTotalCount();
        	if (totalCount <= getPage()*ONCE_PAGE_COUNT_A + getPageNo()) {//已经没有结果
        		unShowFooterView();
        	} else {
        		mMoreTextView.setText("更多");
        	}
		}
	}
	
	private void showFooterView() {
		LogUtil.d(TAG, "++updateFootview,showFooterView,foot count:" + mListView.getFooterViewsCount());
		// Any existing footer counts, so the footer is added at most once however often this is
		// called.
		if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFootViewForMore);
			mFootViewForMore.setVisibility(View.VISIBLE);
			LogUtil.d(TAG, "++updateFootview,footview view count:" + mListView.getFooterViewsCount());
		} else {
			mFootViewForMore.setVisibility(View.VISIBLE);
		}
		if (mMoreCircular != null) {
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.GONE);//隐藏圈圈
		}
	}
	private void unShowFooterView() {
		LogUtil.d(TAG, "++updateFootview,unShowFooterView!!:");
		if (mMoreCircular != null) {
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.INVISIBLE);//隐藏圈圈
		}
		// Removal is skipped when the list has no footer, so repeated calls are harmless.
		if ((mFootViewForMore != null) && (mListView.getFooterViewsCount() != 0)) {
			mListView.removeFooterView(mFootViewForMore);
		}
	}
	/**
	 * The progress bar is hidden in both cases; only the footer text changes, and that text is set
	 * only when mMoreCircular exists.
	 */
	public void showMoreLoading(boolean showLoading) {
		if (showLoading) {
			if (mMoreCircular != null) { // 在更多按钮显示加载中
                mMoreCircular.setIndeterminate(false);
                mMoreCircular.setVisibility(View.GONE);//隐藏圈圈
                mMoreTextView.setText("载入中，请稍候...");
            }
		} else {
			if (mMoreCircular != null) {
                mMoreCircular.setIndeterminate(false);
                mMoreCircular.setVisibility(View.GONE);//隐藏圈圈
                mMoreTextView.setText("更多");
			}
		}
	}
	
	/**
	 * 列表项和尾部"更多"的点击
	 */
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			// Checked first, so without a network neither row taps nor the footer do anything
			// beyond the toast.
			if (!NetworkHelpers.isNetworkAvailable(mContext)) {
				ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
				return;
			}
			
			if (mDatas == null || mDatas.size() == 0) {
				return;
			}
			
			// An unset type is only logged; the tap goes on, and replies will then only match
			// messages tagged -1.
			if (mType < 0) {
				LogUtil.d(TAG, "++++not set dataType!!");
			}
			
			int dataSize = mDatas.size();
			int footerCount = mListView.getFooterViewsCount();
			HashMap<String, String> paraMap = new HashMap<String, String>();
			// Footer taps are recognised by position: with no headers and 50 rows, positions 0–49
			// are rows and 50 is the footer.
			if (position >= mListView.getHeaderViewsCount()+(dataSize)) {
				//点击了更多，获取下一页
				LogUtil.d(TAG, "++++more click,dataType:" + mType + ",size:" + dataSize + ",footer:" 
						+ footerCount + ",pos:" +position);
				// Next page is one past the committed page, with the same page size; both are also
				// sent as the "page" and "pageNo" parameters.
				mGetPage = getPage() + 1;
				mGetPageNo = getPageNo();
				int mode = mType;
				
	            paraMap.put("page", Integer.toString(mGetPage));
	            paraMap.put("pageNo", Integer.toString(mGetPageNo));
				// cancelTask is called on the earlier scanner before the reference is replaced, so
				// a fresh scanner is built for each footer tap.
				if (mOnlineContentScanner != null) {
	            	mOnlineContentScanner.cancelTask();
				}
	            mOnlineContentScanner = new OnlineDataScanner(mContext, mCurrentHandler, mode, paraMap);
	            mOnlineContentScanner.start();

				showMoreLoading(true);

			} else {
				
				// getItemAtPosition accounts for header views, so the position maps to the right
				// entry.
				BaiduMp3MusicFile p = (BaiduMp3MusicFile)mListView.getItemAtPosition(position);
				// Routing by type: 23 opens a singer, 24 and 31 open an album (31 also logs a
				// click), 25 opens a topic; other types have no branch and the tap does nothing.
				if (mType == 23) {
					mTingPlazaActivity.onHotSingerItem(p);
				} else if ((mType == 24)
						||(mType == 31)){
					if (mType == 31) {
						LogController.createInstance(mContext).pvListClicked("et");
					}
					// Tags the item with where it came from before the activity receives it.
					p.mFrom = "专辑";
					mTingPlazaActivity.onAlbumsItem(p);
				}else if ((mType == 25)) {
					p.mFrom = "专题-ting为你精选";
					mTingPlazaActivity.onDiyAlbumsItem(p);
				}

			}
			
		}

	};
	/**
	 * Backed by the same list object as mDatas, so appends made by the handler appear after
	 * notifyDataSetChanged; the row layout is fixed at construction, which is why night-mode
	 * changes build a new adapter.
	 */
	private class AsyncImageListAdapter extends ArrayAdapter<BaiduMp3MusicFile> {
		private final MyLogger logger = MyLogger
				.getLogger("AsyncImageListAdapter");

		private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
		private Context mContext;
		LayoutInflater inflater;
		private ListView listView;
		int mLayoutID;
		int mNowPlayingPos = -1;

		public AsyncImageListAdapter(Context context, int resource,
				int textViewResourceId, List<BaiduMp3MusicFile> objects,
				ListView listView) {
			super(context, resource, textViewResourceId, objects);
			mContext = context;
			mLayoutID = resource;
			baiduMp3MusicFiles = objects;
			inflater = (LayoutInflater)mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.listView = listView;

		}

		/**
		 * Reuses convertView and its ViewHolder tag when given, and inflates and tags a new row
		 * otherwise.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			TingPlazaActivity.ViewHolder holder;
			if (rowView == null) {
				rowView = inflater.inflate(mLayoutID, null);
				holder = new TingPlazaActivity.ViewHolder();
				holder.mIcon = (ImageView) rowView
						.findViewById(R.id.tp_listitem_1_icon);
				holder.mIconTag = (ImageView) rowView
						.findViewById(R.id.tp_listitem_1_icon_tag);
				holder.mLine1Text = (TextView) rowView
						.findViewById(R.id.tp_listitem_1_title);
				
				holder.mPublishTime = (TextView) rowView
						.findViewById(R.id.tp_listitem_publishtime);
				holder.mLine2Text = (TextView) rowView
						.findViewById(R.id.tp_listitem_1_tips);
				rowView.setTag(holder);
			} else {
				holder = (TingPlazaActivity.ViewHolder) rowView.getTag();
			}

			BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);
			//专辑封面
			String imagePath = item.mSingerImage;
			//mPublishTime
			if (mType == 24) {
				holder.mPublishTime.setVisibility(View.GONE);
				holder.mPublishTime.setText(item.mAlbumTime);
			} else {
				holder.mPublishTime.setVisibility(View.GONE);
			}
			
			// Rows without an image URL get the default icon, the artist one for type 23 and the
			// album one otherwise.
			if (StringUtils.isEmpty(imagePath)) {
				if (mType == 23) {
					holder.mIcon.setImageDrawable(mDefaultArtistIcon);
				} else {
					holder.mIcon.setImageDrawable(mDefaultAlbumIcon);
				}
				
			} else {
				 // The image is cached under its URL.
				 DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				    .cacheInMemory()
				    .cacheOnDisc()
				    .build();
				 // The anonymous listener needs a final reference to write the fallback icon into.
				 final TingPlazaActivity.ViewHolder holder1 = holder;
				// Images are cached in memory and on disk, keyed by their URL.
				ImageLoader.getInstance().displayImage(imagePath, holder.mIcon, defaultOptions,
						new ImageLoadingListener() {
							
							public void onLoadingStarted(String imageUri, View view) {
							}
							
							// A failed load, like a completed load with no bitmap, falls back to
							// the same default icons as an empty URL.
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								if (mType == 23) {
									holder1.mIcon.setImageDrawable(mDefaultArtistIcon);
								} else {
									holder1.mIcon.setImageDrawable(mDefaultAlbumIcon);
								}
							}
							
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage == null) {
									if (mType == 23) {
										holder1.mIcon.setImageDrawable(mDefaultArtistIcon);
									} else {
										holder1.mIcon.setImageDrawable(mDefaultAlbumIcon);
									}
								}
							}

							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
			}

			// Reset on every bind, because a recycled row may have had its icon hidden by the
			// check below.
			holder.mIcon.setVisibility(View.VISIBLE);
			if (holder.mIconTag != null) {
				// The tag shows if either flag is set; when both are set the recommend image wins,
				// since it is applied last.
				holder.mIconTag
						.setVisibility((item.mIs1stPublishAlbum||item.mIsRecmMisAlbum)? View.VISIBLE
								: View.GONE);
				if (item.mIs1stPublishAlbum) {
					holder.mIconTag
					.setImageResource(R.drawable.home_page_album_first);
				}
				if (item.mIsRecmMisAlbum) {
					holder.mIconTag
					.setImageResource(R.drawable.home_page_album_recommend);
				}

			}
			//专辑或者歌手名
			holder.mLine1Text.setText(item.mTrackName);
			//歌手名或者专辑数
			if (StringUtils.isEmpty(item.mArtistName)) {
				holder.mLine2Text.setVisibility(View.GONE);
			} else {
				holder.mLine2Text.setVisibility(View.VISIBLE);
				holder.mLine2Text.setText(item.mArtistName);
			}
			// Entries with a negative mId_1 show only the title line, with both the icon and the
			// second line hidden.
			if (item.mId_1 < 0) {
				holder.mIcon.setVisibility(View.GONE);
				holder.mLine2Text.setVisibility(View.GONE);
			}
			

			return rowView;
		}

	}
	
	/**
	 * 切换夜间模式
	 * 
	 * @param isNightMode
	 *            true为设置成夜间模式;false为切换到日间模式
	 */
	@Override
	public void switchNightMode(boolean isNightMode) {
		// Updates the base class first, then recolours this view's parts for the chosen mode.
		super.switchNightMode(isNightMode);
		
		if(isNightMode){
			//夜间
			if (mListView != null) {
				// The adapter is rebuilt with the night row layout only when there is data; an
				// empty view keeps its current adapter.
				if (mDatas != null && mDatas.size() > 0) {
					mAdapter = new AsyncImageListAdapter(mContext,
							R.layout.night_mode_tingplaza_list_item_1, 0, mDatas, mListView);
					mListView.setAdapter(mAdapter);
				}
				
				int color = mContext.getResources().getColor(
						R.color.night_mode_color_window_bg);
				mListView.setBackgroundColor(color);
			}
			
			if (mNoItems != null) {
				int color = mContext.getResources().getColor(
						R.color.night_mode_color_window_bg);
				mNoItems.setBackgroundColor(color);
				color = mContext.getResources().getColor(
						R.color.night_mode_textcolor_grid_item);
				mNoItems.setTextColor(color);
			}
			
			int color = mContext.getResources().getColor(
					R.color.night_mode_textcolor_grid_item);
			if (mMoreTextView != null) {
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
			}
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
			mTitleView.setTextColor(color);
			color = mContext.getResources().getColor(
					R.color.night_mode_textcolor_grid_item_2);
			Drawable bkg = getResources().getDrawable(R.drawable.night_mode_more_footer_img);
        	mFootViewForMore.setBackgroundDrawable(bkg);
		
		}else{
			if (mListView != null) {
				// Same rebuild as the night branch, using the day row layout.
				if (mDatas != null && mDatas.size() > 0) {
					mAdapter = new AsyncImageListAdapter(mContext,
							R.layout.tingplaza_list_item_1, 0, mDatas, mListView);
					mListView.setAdapter(mAdapter);
				}
				
				int color = mContext.getResources().getColor(
						R.color.color_window_bg);
				mListView.setBackgroundColor(color);
			}
			if (mNoItems != null) {
				int color = mContext.getResources().getColor(
						R.color.color_window_bg);
				mNoItems.setBackgroundColor(color);
				color = mContext.getResources().getColor(
						R.color.textcolor_grid_item);
				mNoItems.setTextColor(color);
			}
			mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
			// Day mode uses opaque white title text, not a colour resource.
			mTitleView.setTextColor(0xFFFFFFFF);
			Drawable bkg = getResources().getDrawable(R.drawable.more_footer_img);
        	mFootViewForMore.setBackgroundDrawable(bkg);
        	int color;
			if (mMoreTextView != null) {
				color = mContext.getResources().getColor(
						R.color.textcolor_grid_item);
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.more_footer_img);
			}
		}
		//切换后再设一次
		mListView.setDivider(getResources().getDrawable(isInNightMode()? R.drawable.night_mode_line_list_cross : R.drawable.line_list_cross));
	}
}
