/*
 * Shows one online music chart as a ranked, paged song list inside TingPlazaActivity. The
 * constructor either displays a list it is given or starts an OnlineDataScanner whose result
 * reaches mHandler. mHandler stores the songs through setData, retries empty results and forwards
 * non-empty ones to the adapter handler tagged with this chart's position. Tapping a row plays up
 * to the first 50 songs. Tapping beyond the last song starts a next-page request whose result
 * mCurrentHandler appends to mDatas. A per-row dropdown menu (favorite, download, share) opens for
 * the row whose id equals the static showMenuId, and scrolling closes it.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ShareWebsiteDialog;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnScrollListener so it can record the first visible row and close any open row menu
 * once the list starts moving.
 */
public class HotListPageView extends BaseLevelView implements AbsListView.OnScrollListener {
    private static final String TAG = "HotListPageView";
    
    private Context mContext;
    private OnlineDataScanner mOnlineContentScanner;
	/**
	 * The constructor sets this to 27. It must match message.what in mCurrentHandler, and it turns
	 * on the position and rank views in getView; the value 21 makes updateFootview hide the
	 * footer.
	 */
	private int mType = 1;
    /**
     * Chart index, expected 0 to 4, which picks the title, the request tag and the source label;
     * it is also sent as arg1 when results go to the adapter handler.
     */
    private int mPosition;
    /**
     * Row to scroll back to after data is set; setData uses it only when it lies strictly between
     * 0 and the list size.
     */
    private int mScrollPosition;
    private BaseAdapter mAdapter;
    /**
     * Page and page size asked for by the latest "more" tap; they are copied into
     * setPage/setPageNo only after that page actually arrives.
     */
    private int mGetPage = 0;
    private int mGetPageNo = 50;
    
    private Handler mAdapterHandler;
    private LayoutInflater mInflater;
    private TingPlazaActivity mTingPlazaActivity;
    /**
     * Static, so every instance shares it; -1 means no row menu is open, otherwise it holds the
     * mIdInMusicInfo of the row whose menu should show.
     */
    public static long showMenuId = -1;
    private long mSelectedId;
    /**
     * List handed in by the caller; when it is non-null no network request is made.
     */
    private ArrayList<BaiduMp3MusicFile> mList;
    /**
     * Backing list for the adapter; every adapter here is built on this same object, so setData
     * refills it in place instead of replacing it.
     */
    private ArrayList<BaiduMp3MusicFile> mDatas;
    /**
     * Play queue rebuilt by playMusic from the first songs of mDatas each time something is
     * played.
     */
    ArrayList<BaiduMp3MusicFile> mBaiduMp3MusicFileList;
    String mTitle;
    private String mCurrentTrackName;
    private String mCurrentArtistName;
    /**
     * Request parameters (page, pageNo, url, tag) reused by the first scan and by every retry.
     */
    private HashMap<String, String> mExtras = new HashMap<String, String>();
    private ListView mListView;
    private ImageView mLoadingImg;
    private TextView mNoItems;
    private View mFootView;
    private TextView mBottomBar;
    private View mFootViewForMore;
    private ProgressBar mMoreCircular;
	private TextView mMoreTextView;
	private Resources mRes;
	/**
	 * Retries left after an empty first result. The check uses a post-decrement, so the values 3,
	 * 2 and 1 each allow a retry and 0 stops, giving at most four requests in all.
	 */
	private int mRequestCount = 3;
	/**
	 * Set by a long press and cleared by the click that follows, so releasing a long press does
	 * not also start playback.
	 */
	public boolean isLongClick = false;

    /**
     * The context must be a TingPlazaActivity, because it is cast to one below; hitsUrl becomes
     * the "url" request parameter.
     */
    public HotListPageView(Activity context,Handler adapterHandler, ArrayList<BaiduMp3MusicFile> mp3MusicFileList, int position,int currentScrollPos, String hitsUrl) {
    	super(context, null);
        mContext = context;
        mRes = mContext.getResources();
        mPosition = position;
        mScrollPosition = currentScrollPos;
        LogUtil.d(TAG, "constructor : " + mPosition + " mScrollPosition : " + mScrollPosition);
        mTingPlazaActivity = (TingPlazaActivity)context;
        mType = 27;
        mAdapterHandler = adapterHandler;
        mList = mp3MusicFileList;
        // The first request asks for page 0 of 50 songs, the page size the "more" requests count
        // on. The tag is picked from mPosition.
        mExtras.put("page", "0");
		mExtras.put("pageNo", "50");
		mExtras.put("url", hitsUrl);
		mExtras.put("tag", getPVTag());
        // Night mode is read before inflating so that the colour branch below and getView pick the
        // matching colours.
        PreferencesController pc = PreferencesController.getPreferences(mContext);
        setIsInNightMode(pc.getNightMode());
    	mInflater = LayoutInflater.from(context);
    	// Inflates the layout straight into this view, so the findViewById calls below search this
    	// view's own children.
    	mInflater.inflate(R.layout.hot_list_view, this, true);
    	mNoItems = (TextView) findViewById(R.id.ting_plaza_list_empty);
        mListView = (ListView) findViewById(R.id.ting_plaza_list);
        mLoadingImg = (ImageView) findViewById(R.id.loading_flower);
        mLoadingImg.setVisibility(View.VISIBLE);
        
        // The spinner repeats until setData receives songs or the empty state is shown; both paths
        // clear the animation.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_dialog_round);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        mLoadingImg.startAnimation(animation);
        mListView.requestFocus();
        mListView.setCacheColorHint(0); // 设置成透明色
        mListView.setTextFilterEnabled(false);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(this);
        mListView.setFooterDividersEnabled(false);
        // Bottom bar footer that shows the song count; setData adds it to the list once.
        mFootView = LayoutInflater.from(mContext).inflate(R.layout.online_bottom_bar, null);
        mBottomBar = (TextView) mFootView.findViewById(R.id.bottom_bar_title);
        // Footer holding a progress circle and a text; the text switches between "更多" and the
        // loading or no-results messages.
        mFootViewForMore = LayoutInflater.from(mContext).inflate(R.layout.tingplaza_more_foot, null);
        mMoreCircular = (ProgressBar) mFootViewForMore.findViewById(R.id.tingplaza_foot_circular);
        mMoreTextView = (TextView) mFootViewForMore.findViewById(R.id.tingplaza_foot_text);
        mMoreTextView.setText("更多");
        
        mFootViewForMore = LayoutInflater.from(mContext).inflate(R.layout.tingplaza_more_foot, null);
        mMoreCircular = (ProgressBar) mFootViewForMore.findViewById(R.id.tingplaza_foot_circular);
        mMoreTextView = (TextView) mFootViewForMore.findViewById(R.id.tingplaza_foot_text);
        mMoreTextView.setText("更多");
        
        // Applies night colours to the list, the empty text and the "more" text before any data is
        // shown.
        if(isInNightMode()){
        	int color  = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
            mListView.setBackgroundColor(color);
            mNoItems.setBackgroundColor(color);
            color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
            mNoItems.setTextColor(color);
            if(mMoreTextView != null){
            	mMoreTextView.setTextColor(color);
            	mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
            }
        }
        // A supplied list is shown at once. Otherwise a scan of type 27 starts with mExtras and
        // reports to mHandler, and the retry budget is reset to 3.
        if(mList != null){
        	setData(mList);
        }else{
        	mRequestCount = 3;
        	mOnlineContentScanner = new OnlineDataScanner(mTingPlazaActivity,mHandler,27,mExtras);
        	mOnlineContentScanner.start();
        }
    }
    
    /**
     * Page size of 50, used for the page arithmetic and as the display cap on rows, count text and
     * play queue.
     */
    final private int ONCE_PAGE_COUNT_A = 50;
    /**
     * Receives the first-page scan result: msg.obj carries the songs and msg.arg1 the total count.
     */
    private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg){
		@SuppressWarnings("unchecked")
		ArrayList<BaiduMp3MusicFile> mp3MusicFileList = (ArrayList<BaiduMp3MusicFile>) msg.obj;
		    	// A null list leaves mDatas untouched, so the empty check below looks at whatever
		    	// was stored before.
		    	if(mp3MusicFileList!=null){
		    	    setData(mp3MusicFileList);
		    	}
		    	// Passes through the override below, which caps the stored total at 50.
		    	setTotalCount(msg.arg1);
			if(mDatas==null||mDatas.isEmpty()){
				// 列表为空时重新请求，最多重试 mRequestCount 次
				if(mOnlineContentScanner!=null&&mRequestCount-->0){
				    // Hides the empty text and the list and brings the spinner back while the
				    // retry runs; the old scanner is cancelled before a new one with the same
				    // mExtras replaces it.
				    mNoItems.setVisibility(View.GONE);
				    mListView.setVisibility(View.GONE);
				    mLoadingImg.setVisibility(View.VISIBLE);
				    mOnlineContentScanner.cancelTask();
				    mOnlineContentScanner = new OnlineDataScanner(mTingPlazaActivity,mHandler,27,mExtras);
				    mOnlineContentScanner.start();
				    return;
				}
				// Reached when the retries are used up, or when no scanner exists because the list
				// came from the constructor: the empty text is shown and the spinner stopped.
				mNoItems.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mLoadingImg.clearAnimation();
				mLoadingImg.setVisibility(View.GONE);
			}else{
				// what=0, arg1=mPosition, arg2=0 and obj=the received list tell the adapter
				// handler which chart page loaded.
				Message message = mAdapterHandler.obtainMessage(0, mPosition, 0, mp3MusicFileList);
				
				mAdapterHandler.sendMessage(message);
			}
		}
	};

    /**
     * Handles results of "more" requests. Only messages whose what equals mType are used, matching
     * the type given to the scanner in the item click listener. With mGetPage still 0 nothing is
     * appended and the event is only logged.
     */
    private Handler mCurrentHandler = new Handler() {

        @Override
		public void handleMessage(Message message) {
			LogUtil.d(TAG, "++handleMessage,msg:"+message.what);
            if (message.what == mType) {
                ArrayList<BaiduMp3MusicFile> datas = (ArrayList<BaiduMp3MusicFile>) message.obj;
                if (datas != null && datas.size() > 0) {
                    mTingPlazaActivity.unShowDialogLoading();
                    if (mGetPage == 0) {
                    	LogUtil.d(TAG, "+++handleMessage,mGetPage error:"+mGetPage);
                    } else {
                        // Appends to the shared backing list and refreshes, then commits the
                        // requested page and page size so the next "more" tap asks for the page
                        // after it.
                        mDatas.addAll(datas);
                        mAdapter.notifyDataSetChanged();
                        showMoreLoading(false);
                        setPage(mGetPage);
                        setPageNo(mGetPageNo);
                        // Example: after page 1 with pageNo 50 the threshold is 1*50+50 = 100, so
                        // a total of 100 or less hides the footer and 120 keeps it with the text
                        // 更多.
                        if (getTotalCount() <= (getPage() * ONCE_PAGE_COUNT_A + getPageNo())) {
                            unShowFooterView();
                        } else {
                        	mMoreTextView.setText("更多");
                        }
                    }
                } else {
                    mTingPlazaActivity.unShowDialogLoading();
                    if (mGetPage == 0) {
                    	LogUtil.d(TAG, "+++handleMessage,mGetPage error:"+mGetPage);
                    } else {
                    	mMoreTextView.setText("没有更多结果.");
                        showMoreLoading(false);
                    }
                }
            }
        }
    };

	/**
	 * First visible row, updated on every scroll and returned by getLastScrollPosition.
	 */
	private int mLastScrollPosition;
    /**
     * Checks the network first, then treats any position at or past the song count plus header
     * count as the footer, which requests the next page; any other position plays that song.
     */
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (!NetworkHelpers.isNetworkAvailable(mContext)) {
            	ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
            	return;
            }
            if (mDatas == null || mDatas.size() == 0) {
                return;
            }
            
            int size = mDatas.size();
            HashMap<String, String> extras = new HashMap<String, String>();
            // The level data supplies the chart url and the tag sent with the next-page request.
            BaiduMp3MusicFile bmmf = getLevelData();
            if (position >= (size + mListView.getHeaderViewsCount())) {
                LogUtil.d(TAG, "+++onItemClick,more click...");
                // Example: with page 0 and pageNo 50 committed, this asks for page "1" with pageNo
                // "50"; the committed page changes only when mCurrentHandler gets songs.
                mGetPage = getPage() + 1;
                mGetPageNo = getPageNo();
                extras.put("url", bmmf.mOnlineUrl);
        		extras.put("page", Integer.toString(mGetPage));
        		extras.put("pageNo", Integer.toString(mGetPageNo));
        		extras.put("tag", bmmf.mPvTag);
        		// Any running scan, including the first-page one, is cancelled so that only this
        		// request reports back.
        		if(mOnlineContentScanner != null){
        			mOnlineContentScanner.cancelTask();
        		}
                mOnlineContentScanner = new OnlineDataScanner(mContext, mCurrentHandler, mType, extras);
                mOnlineContentScanner.start();
                showMoreLoading(true);
            } else {
            	// Footer positions were handled above, so the header count is subtracted to get an
            	// index into the play queue.
            	String title = getTitle(mPosition);
            	playMusic(mBaiduMp3MusicFileList, position-mListView.getHeaderViewsCount(), title);
            }
        }
    };
    /**
     * Chart title handed to the player; position 0 and any value outside 1 to 4 keep the default
     * 新歌榜.
     */
    String getTitle(int position){
    	String title = "新歌榜";
		switch(position){
			case 1:
				title = "热歌榜";
				break;
			case 2:
				title = "billboard";
				break;
			case 3:
				title = "hito中文榜";
				break;
			case 4:
				title = "KTV热歌榜";
				break;
		}
		return title;
    }
    
	/**
	 * Source label written into each song's mFrom before play, download or favorite; negative
	 * positions give 新歌榜 and positions above 4 give 其它.
	 */
	private String getFromTag(int position){
		String from = "新歌榜";
		if(position < 0){
			return from;
		}
		switch(position){
			case 0:
				from = "新歌榜";
				break;
			case 1:
				from = "热歌榜";
				break;
			case 2:
				from = "billboard";
				break;
			case 3:
				from = "hito";
				break;
			case 4:
				from = "ktv";
				break;
			default:
				from="其它";
		}
		return from;
	}
    
	@Override
	public void refreshList() {
		super.refreshList();
		LogUtil.d(TAG, "mPosition : "+mPosition+"refreshList...");
		if(mListView != null){
			mListView.invalidateViews();
		}
	}
    
    /**
     * Sets the "more" footer from the total count and page. On page 0 any total below 50 hides it:
     * 30 hides, 50 shows. Later pages use the same threshold as mCurrentHandler.
     */
    public void updateFootview() {
    	if (mType == 21) {
            unShowFooterView();
        } else {
            int page = getPage();
            LogUtil.d(TAG, "++updateFootview,totalCount:"+getTotalCount()+",page:"+getPage()
            		 +",pageNo:"+getPageNo());
            if (page == 0) {
                int totalCount = getTotalCount();
                if (totalCount <= 0 || totalCount < ONCE_PAGE_COUNT_A) {
                    unShowFooterView();
                } else {
                    showFooterView();
                    mMoreTextView.setText("更多");
                }
            } else {
                if (getTotalCount() <= (getPage() * ONCE_PAGE_COUNT_A + getPageNo())) {
                    unShowFooterView();
                } else {
                	mMoreTextView.setText("更多");
                }
            }
        }
    }
    /**
     * Both branches only make the footer visible; the progress circle stays hidden because loading
     * is signalled by text.
     */
    private void showFooterView() {
    	LogUtil.d(TAG, "++updateFootview,showFooterView,foot count:"+mListView.getFooterViewsCount());
        if (mListView.getFooterViewsCount() == 0) {
        	mFootViewForMore.setVisibility(View.VISIBLE);
            LogUtil.d(TAG, "++updateFootview,footview view count:"+mListView.getFooterViewsCount());
        } else {
            mFootViewForMore.setVisibility(View.VISIBLE);
        }
        if (null != mMoreCircular) {
            mMoreCircular.setIndeterminate(false);
            mMoreCircular.setVisibility(View.GONE);
        }
    }
    /**
     * Hides the circle and removes the "more" footer only while the list has at least one footer.
     */
    private void unShowFooterView() {
    	LogUtil.d(TAG, "++updateFootview,unShowFooterView!!:");
        if (null != mMoreCircular) {
            mMoreCircular.setIndeterminate(false);
            mMoreCircular.setVisibility(View.INVISIBLE);
        }
        if (mFootViewForMore != null && mListView.getFooterViewsCount() != 0) {
            mListView.removeFooterView(mFootViewForMore);
        }
    }

    /**
     * The circle stays GONE either way; only the text changes, to "载入中，请稍候..." while loading and
     * back to 更多 afterwards.
     */
    public void showMoreLoading(boolean isShow) {
        if (isShow) {
            if (mMoreCircular != null) {
                mMoreCircular.setIndeterminate(false);
                mMoreCircular.setVisibility(View.GONE);
                mMoreTextView.setText("载入中，请稍候...");
            }
        } else {
            if (null != mMoreCircular) {
                mMoreCircular.setIndeterminate(false);
                mMoreCircular.setVisibility(View.GONE);
                mMoreTextView.setText("更多");
            }
        }
    }
    
    @Override
	public void onContextItemSelected(MenuItem item) {
		if(mListView==null){
	    	return;
	    }
	    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = menuInfo.position - mListView.getHeaderViewsCount();
		int id = item.getItemId();
		BaiduMp3MusicFile baiduMp3MusicFile = mDatas.get(position);
		switch (id) {
			case 0: {
				String title = getTitle(mPosition);
				playMusic(mBaiduMp3MusicFileList, position-mListView.getHeaderViewsCount(), title);
				break;
			}
			case 1:
				// Pause is addressed by the song's mIdInMusicInfo, the same id used for the
				// playing highlight.
				mTingPlazaActivity.pauseMusic(baiduMp3MusicFile.mIdInMusicInfo);
				break;
			case 2:{
				LogUtil.d(TAG, "+++DOWNLOAD,id:"+mSelectedId);
				// mFrom is set before the song is handed over, so the download and favorite
				// records carry this chart's label.
				baiduMp3MusicFile.mFrom = getFromTag(mPosition);
				mTingPlazaActivity.insertToDownloadList(baiduMp3MusicFile);
			}
			break;
			case 3:{
				baiduMp3MusicFile.mFrom = getFromTag(mPosition);
				mTingPlazaActivity.addMyfavSong(baiduMp3MusicFile);
			}
			break;
			case 5:{
				baiduMp3MusicFile.mFrom = getFromTag(mPosition);
				mTingPlazaActivity.delMyfavSong(baiduMp3MusicFile);
			}
			break;
			case 4:{
				LogUtil.d(TAG, "+++share,id:"+mSelectedId);
				ShareWebsiteDialog showdialog = new ShareWebsiteDialog();
				if(baiduMp3MusicFile.mAlbumImage != null){
					Log.e("songlistview", "mAlbumImage is "+baiduMp3MusicFile.mAlbumImage);
				}else {
					Log.e("songlistview", "albumIamge is null");
				}
				
				// The share dialog gets the track, artist, two true flags, mId_1 and the album
				// image, and is built against this view's context.
				showdialog.setDate(baiduMp3MusicFile.mTrackName, baiduMp3MusicFile.mArtistName, true,true,baiduMp3MusicFile.mId_1,baiduMp3MusicFile.mAlbumImage);
				Dialog alert  = showdialog.getAlertDialogInstance(mContext);
				alert.show();
			}
			break;
		}
    }
    /**
     * Rebuilds the queue in place from the first up to 50 songs of mDatas, stamping each with this
     * chart's source label. Example: 80 songs queue 50, 12 songs queue 12. currentPosition indexes
     * this rebuilt queue.
     */
    public void playMusic(ArrayList<BaiduMp3MusicFile> mp3MusicFileList, int currentPosition,String title) {
    	int max = 50;
    	if(mBaiduMp3MusicFileList == null){
    		mBaiduMp3MusicFileList = new ArrayList<BaiduMp3MusicFile>();
    	}
    	mBaiduMp3MusicFileList.clear();
    	if(mDatas.size() <= max){
    		max = mDatas.size();
    	}
    	for(int i=0;i<max;i++){
    		BaiduMp3MusicFile  mp3MusicFile = mDatas.get(i);
    		mp3MusicFile.mFrom = getFromTag(mPosition);
    		mBaiduMp3MusicFileList.add(mp3MusicFile);
    	}
        mTingPlazaActivity.playMusic(mBaiduMp3MusicFileList, currentPosition,title,getFromTag(mPosition));
    }
    
    /**
     * Resets paging to page 0 with page size 50 before storing the songs, so later "more" requests
     * start from page 1.
     */
    public void setData(ArrayList<BaiduMp3MusicFile> mp3MusicFileList) {
    	setPage(0);
        setPageNo(ONCE_PAGE_COUNT_A);
        // The first call adopts the caller's list as mDatas; later calls clear and refill the
        // existing list so the adapter's reference stays valid.
        if(mDatas == null){
        	mDatas = mp3MusicFileList;
        }else{
        	mDatas.clear();
        	mDatas.addAll(mp3MusicFileList);
        }
        if((mDatas!=null&&!mDatas.isEmpty())){
        	mLoadingImg.clearAnimation();
    	    mLoadingImg.setVisibility(View.GONE);
        }
        // The count footer is added only when the list has no footer yet, so repeated calls do not
        // stack it.
        if (mListView.getFooterViewsCount() < 1 ) {
            mListView.addFooterView(mFootView);
        }
        // The count text is capped at 50: 72 songs show 50 and 12 show 12.
        mBottomBar.setText(mRes.getString(R.string.songs_count, mDatas.size()<=ONCE_PAGE_COUNT_A?mDatas.size():ONCE_PAGE_COUNT_A));
        PreferencesController pc = PreferencesController.getPreferences(mContext);
        boolean mIsInNightModel = pc.getNightMode();
        // The adapter is created once, with its row layout chosen from the stored night-mode
        // preference; later calls only notify it. switchNightMode replaces it when the theme
        // changes.
        if(mAdapter == null){
			mAdapter =new OnlineSongItemAdapter(mContext, mIsInNightModel?R.layout.hot_list_item_night_mode:R.layout.hot_list_item, 0, mDatas);
			mListView.setAdapter(mAdapter);
        }else{
        	mAdapter.notifyDataSetChanged();
        }
        if(mScrollPosition > 0 && mScrollPosition < mDatas.size()){
        	mListView.setSelection(mScrollPosition);
        }
    }
    /**
     * Request tag sent as "tag" for the chart at mPosition; positions outside 0 to 4 give 其他.
     */
    private String getPVTag(){
    	String time = "其他";
    	switch(mPosition){
	    	case 0:
	    		time = "a0";
	    		break;
	    	case 1:
	    		time = "a1";
	    		break;
	    	case 2:
	    		time = "a8";
	    		break;
	    	case 3:
	    		time = "a9";
	    		break;
		    case 4:
		    	time = "a10";
		    	break;
    	}
    	return time;
    }
    
    /**
     * Row adapter for the chart. getCount reads the outer mDatas while getView indexes the list it
     * was built with; every construction here passes mDatas, so both see the same songs.
     */
    private class OnlineSongItemAdapter extends ArrayAdapter<BaiduMp3MusicFile> {
		int mLayoutID;
		private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
        LayoutInflater inflater;
        private Context mContext;
		public final static String UNKNOWN_STRING = "<unknown>";
		public OnlineSongItemAdapter(Context context, int layoutResource,
				int textViewResourceId, List<BaiduMp3MusicFile> baiduMp3MusicFiles) {
			super(context, layoutResource, textViewResourceId, baiduMp3MusicFiles);
			this.mContext = context;
			mLayoutID = layoutResource;
			this.baiduMp3MusicFiles = baiduMp3MusicFiles;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		/**
		 * Clearing the static id and rebinding makes getView close any open row menu.
		 */
		public void hideMenu() {
			showMenuId = -1;
            this.notifyDataSetChanged();
        }
		/**
		 * Caps the rows at 50, so with 80 songs only the first 50 are listed.
		 */
		public int getCount(){
			if(mDatas==null){
				return 0;
			}
			int count = mDatas.size();
			if(count>50){
				return 50;
			}
			return count;
		}
		/**
		 * Uses a holder stored as the view tag. Listeners are reattached on every bind because a
		 * recycled row can show a different song, and the menu state is then synced with
		 * showMenuId.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);
			// Song id used to match the open menu and the playing song.
			final long id = item.mIdInMusicInfo;
			final TingPlazaActivity.ViewHolder vh2 ;
			if (convertView == null) {
				convertView = inflater.inflate(mLayoutID, null);
				vh2 = new TingPlazaActivity.ViewHolder();
				vh2.mIndicator = (ImageView) convertView.findViewById(R.id.tp_list_item_2_state);
				// The position and rank views are looked up only for type 27; the block that fills
				// them later has the same guard.
				if(mType == 27){
				    vh2.mPos = (TextView) convertView.findViewById(R.id.tp_list_item_2_pos);
				}
				vh2.mLine1Text = (TextView) convertView.findViewById(R.id.tp_list_item_2_title);
				if(mType == 27){
				    vh2.mRank =(ImageView) convertView.findViewById(R.id.tp_list_item_rank);
				}
				vh2.mArrowContainer = (RelativeLayout)convertView.findViewById(R.id.local_list_item_arrow_container);
				vh2.mMenuLayout = (LinearLayout) convertView.findViewById(R.id.local_list_click_menu);
				vh2.itemContainer = (RelativeLayout)convertView.findViewById(R.id.local_list_item_name_container);
				vh2.hint = (ImageView) convertView.findViewById(R.id.local_list_item_5_arrow);
				vh2.mImgLine = (ImageView) convertView.findViewById(R.id.hot_list_item_line);
				vh2.mMenuFav = convertView.findViewById(R.id.menu_txt_fav);
				vh2.mMenuDownload = convertView.findViewById(R.id.menu_txt_download);
				vh2.mMenuShare = convertView.findViewById(R.id.menu_txt_share);
				vh2.mLine2Text  = (TextView) convertView.findViewById(R.id.tp_list_item_2_tips);
				convertView.setTag(vh2);
			} else {
				vh2 = (TingPlazaActivity.ViewHolder) convertView.getTag();
			}
			
			// Toggles the favorite state by asking the activity, then closes the menu and resets
			// the arrow icon.
			vh2.mMenuFav.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	            	item.mFrom = getFromTag(mPosition);
	                if(mTingPlazaActivity.isMyfav(item)){
	                	mTingPlazaActivity.delMyfavSong(item);
	                }else {
	                	mTingPlazaActivity.addMyfavSong(item);
					}
	                
	                if(vh2.mMenuLayout.getVisibility() == View.VISIBLE){
	                	vh2.mMenuLayout.setVisibility(View.GONE);
	                	vh2.mImgLine.setVisibility(View.VISIBLE);
	                	showMenuId = -1;
	                	vh2.hint.setImageResource(R.drawable.ic_online_list_hint);
	                }
				}
			});
			// Queues the song for download with false as the second argument, then closes the
			// menu.
			vh2.mMenuDownload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					item.mFrom = getFromTag(mPosition);
					mTingPlazaActivity.startDownloadItem(item,false);
					if(vh2.mMenuLayout.getVisibility() == View.VISIBLE){
	                	vh2.mMenuLayout.setVisibility(View.GONE);
	                	vh2.mImgLine.setVisibility(View.VISIBLE);
	                	showMenuId = -1;
	                	vh2.hint.setImageResource(R.drawable.ic_online_list_hint);
	                }
				}
			});
			
			// Closes the menu before building and showing the share dialog for this row's song.
			vh2.mMenuShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(vh2.mMenuLayout.getVisibility() == View.VISIBLE){
	                	vh2.mMenuLayout.setVisibility(View.GONE);
	                	vh2.mImgLine.setVisibility(View.VISIBLE);
	                	showMenuId = -1;
	                	vh2.hint.setImageResource(R.drawable.ic_online_list_hint);
	                }
					ShareWebsiteDialog showdialog = new ShareWebsiteDialog();
					if(item.mAlbumImage != null){
						Log.e("songlistview", "mAlbumImage is "+item.mAlbumImage);
					}else {
						Log.e("songlistview", "albumIamge is null");
					}
					showdialog.setDate(item.mTrackName, item.mArtistName, true,true,item.mId_1,item.mAlbumImage);
					Dialog alert  = showdialog.getAlertDialogInstance(mContext);
					alert.show();
				}
			});
			
			// Each bind creates listeners that capture this row's position and song id.
			vh2.itemContainer.setOnClickListener(new SongItemClickListener(position, vh2));
			vh2.itemContainer.setOnLongClickListener(new SongItemLongClickListener(id, vh2));
			vh2.hint.setImageResource(R.drawable.ic_online_list_hint);
			// Opening only records the id and rebinds, letting getView show the menu on the
			// matching row and close it elsewhere; closing is done directly on this row.
			vh2.mArrowContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(vh2.mMenuLayout.getVisibility() == View.GONE){
						showMenuId = id;
						mAdapter.notifyDataSetChanged();
					}else {
						vh2.mMenuLayout.setVisibility(View.GONE);
						vh2.mImgLine.setVisibility(View.VISIBLE);
						showMenuId = -1;
						vh2.hint.setImageResource(R.drawable.ic_online_list_hint);
					}
				}
			});
			// A recycled row still showing a menu for another song is closed here.
			if(showMenuId != id){
				if(vh2.mMenuLayout.getVisibility() == View.VISIBLE){
					vh2.mMenuLayout.setVisibility(View.GONE);
					vh2.mImgLine.setVisibility(View.VISIBLE);
					showMenuId = -1;
					vh2.hint.setImageResource(R.drawable.ic_online_list_hint);
				}
			}else if(showMenuId == id){
				// Opens the menu on the matching row; the favorite entry reads 取消收藏 (remove) or 收藏
				// (add) with the matching icon. setBounds is required because setCompoundDrawables
				// draws using the drawable's bounds.
				if(vh2.mMenuLayout.getVisibility() == View.GONE){
					vh2.mMenuLayout.setVisibility(View.VISIBLE);
					vh2.mImgLine.setVisibility(View.GONE);
					TextView tv = (TextView) convertView.findViewById(R.id.menu_txt_fav);
					if(mTingPlazaActivity.isMyfav(item)){
						tv.setText("取消收藏");
						Drawable drawable = mRes.getDrawable(R.drawable.ic_dropdown_remove_fav);
						if(drawable != null)
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						tv.setCompoundDrawables(null,drawable,null,null);
					}else{
						tv.setText("收藏");
						Drawable drawable = mRes.getDrawable(R.drawable.ic_dropdown_fav);
						if(drawable != null)
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						tv.setCompoundDrawables(null,drawable,null,null);
					}
					showMenuId = id;
					vh2.hint.setImageResource(R.drawable.ic_online_list_hint_up);
				}
			}
			
			// Ranks are one-based and zero-padded below 10: position 0 shows "01" and position 9
			// shows "10".
			if(mType == 27){
    			int pos = position+1;
    			String strPos = String.valueOf(pos);
    			if(pos<10){
    				StringBuffer buffer = new StringBuffer();
    				buffer.append("0");
    				buffer.append(strPos);
    				strPos = buffer.toString();
    			}
                vh2.mPos.setText(strPos);
                vh2.mPos.setVisibility(View.VISIBLE);
                // A new song gets the new badge. Otherwise mSongRank is parsed as an integer:
                // positive shows up, negative down and zero flat, and a null rank counts as -1 and
                // shows down. A non-numeric rank would throw NumberFormatException.
                if("1".equals(item.mSongIsNew)){
                	vh2.mRank.setImageResource(R.drawable.top_new);
                }else{
                	int rank = -1;
                	if(item.mSongRank != null){
                		rank = Integer.valueOf(item.mSongRank);
                	}
                	if(rank>0){
                		vh2.mRank.setImageResource(R.drawable.top_up);
                	}else if(rank<0){
                		vh2.mRank.setImageResource(R.drawable.top_down);
                	}else{
                		vh2.mRank.setImageResource(R.drawable.top_flat);
                	}
                	
                }
              
                // The top three ranks get red, orange and amber numbers; all others are grey.
                switch(position+1){
                case 1:
                	vh2.mPos.setTextColor(Color.rgb(0xE5, 0x00, 0x00));
                	break;
                case 2:
                	vh2.mPos.setTextColor(Color.rgb(0xFF, 0x66, 0x00));
                	break;
                case 3:
                	vh2.mPos.setTextColor(Color.rgb(0xFF, 0xA8, 0x00));
                	break;
                default:
                	vh2.mPos.setTextColor(Color.rgb(0xA7, 0xA7, 0xA7));
                }
		    }
			// An empty title or "<unknown>" is shown as 未知歌曲, and the artist likewise as 未知歌手.
			String title = item.mTrackName;
			boolean unknown = StringUtils.isEmpty(title)|| UNKNOWN_STRING.equals(title);
			if (unknown) {
				title = "未知歌曲";
			}
			vh2.mLine1Text.setText(title);
			String artist = item.mArtistName;
			unknown = StringUtils.isEmpty(artist) || UNKNOWN_STRING.equals(artist);
			if (unknown) {
				artist = "未知歌手";
			} 
			vh2.mLine2Text.setText(artist);
			// The indicator and status colour show when this song is playing, with a positive id,
			// or when it is the paused song; otherwise the theme's normal colours are restored.
			long audioid = mTingPlazaActivity.getPlayingId();
			boolean isplaying = mTingPlazaActivity.isPlaying();
			if (id > 0 && isplaying && audioid == id) {
                vh2.mIndicator.setVisibility(View.VISIBLE);
                ColorStateList color = mContext.getResources().getColorStateList(R.color.music_play_status_text);
                vh2.mLine1Text.setTextColor(color);
                vh2.mLine2Text.setTextColor(color);
            }  else if(audioid > 0&&mTingPlazaActivity.isPaused(audioid)&&audioid == id) {
            	vh2.mIndicator.setVisibility(View.VISIBLE);
            	ColorStateList color = mContext.getResources().getColorStateList(R.color.music_play_status_text);
            	vh2.mLine1Text.setTextColor(color);
                vh2.mLine2Text.setTextColor(color);
            }else{
                vh2.mIndicator.setVisibility(View.INVISIBLE);
                ColorStateList titleColors = mContext.getResources().getColorStateList(isInNightMode()?R.color.night_mode_textcolor_grid_item:R.color.list_item_title_color);
                ColorStateList tipColors = mContext.getResources().getColorStateList(isInNightMode()?R.color.night_mode_textcolor_grid_item_2:R.color.list_item_tip_color);
                vh2.mLine1Text.setTextColor(titleColors);
                vh2.mLine2Text.setTextColor(tipColors);
            }
			return convertView;
		}
	}
    /**
     * Holds the row's adapter position in the field named id, plus the row holder.
     */
    class SongItemClickListener implements View.OnClickListener {

		private int id;
		Object vh;

		SongItemClickListener(int id, Object vh) {
			this.id = id;
			this.vh = vh;
		}

		@Override
		public void onClick(View v) {
				if (vh instanceof TingPlazaActivity.ViewHolder) {
					TingPlazaActivity.ViewHolder vhodler = (TingPlazaActivity.ViewHolder) vh;
					// Skips playback for the click that follows a long press, and clears the flag
					// either way so the next tap plays.
					if(!isLongClick){
						String title = getTitle(mPosition);
				     	// The header count is subtracted to turn the adapter position into a queue
				     	// index.
				     	playMusic(mBaiduMp3MusicFileList, id-mListView.getHeaderViewsCount(), title);
						if(vhodler.mMenuLayout.getVisibility() == View.VISIBLE){
							vhodler.mMenuLayout.setVisibility(View.GONE);
							vhodler.mImgLine.setVisibility(View.VISIBLE);
							showMenuId = -1;
							vhodler.hint.setImageResource(R.drawable.ic_online_list_hint);
						}
					}
					isLongClick = false;
				}
			
		}

	}
	/**
	 * Toggles the row menu on a long press. Returning false lets the press release still fire a
	 * click, which isLongClick then suppresses.
	 */
	class SongItemLongClickListener implements View.OnLongClickListener {
		private long id;
		Object vh;

		SongItemLongClickListener(long id, Object vh) {
			this.id = id;
			this.vh = vh;
		}

		@Override
		public boolean onLongClick(View arg0) {
			showMenuId = id;
			isLongClick = true;
			if (vh instanceof TingPlazaActivity.ViewHolder) {
				TingPlazaActivity.ViewHolder vhodler = (TingPlazaActivity.ViewHolder) vh;
				// The rebind asked for here runs on a later layout pass, so the next check sees
				// only a menu that was already open and closes it.
				if(vhodler.mMenuLayout.getVisibility() == View.GONE){
					showMenuId = id;
					mAdapter.notifyDataSetChanged();
				}
				if(vhodler.mMenuLayout.getVisibility() == View.VISIBLE){
					vhodler.mMenuLayout.setVisibility(View.GONE);
					vhodler.mImgLine.setVisibility(View.VISIBLE);
					showMenuId = -1;
					vhodler.hint.setImageResource(R.drawable.ic_online_list_hint);
				}
				
			}
			return false;
		}

	}

	/**
	 * Records the first visible row on every scroll callback.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mLastScrollPosition = firstVisibleItem;
	}
	
	public int getLastScrollPosition(){
		return mLastScrollPosition;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	        	LogUtil.d(TAG, "++onScrollStateChanged,not show menu:");
	            try {
					((OnlineSongItemAdapter)mAdapter).hideMenu();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
		
	}
	
	@Override
	public void switchNightMode(boolean isNightMode) {
		super.switchNightMode(isNightMode);
		LogUtil.d(TAG, "mPosition : "+mPosition+"switchNightMode isNightMode : "+isNightMode);
		if(isNightMode){
			if(mListView != null){
				if(mDatas != null && mDatas.size() >0){
					mAdapter = new OnlineSongItemAdapter(mContext, R.layout.hot_list_item_night_mode, 0, mDatas);
					LogUtil.d(TAG, "mPosition : "+mPosition+"switchNightMode mListView.setAdapter(mAdapter)11;");
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}
				int color = getResources().getColor(R.color.night_mode_color_window_bg);
				mListView.setBackgroundColor(color);
			}
			int color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
			if(mNoItems != null){
				mNoItems.setTextColor(color);
				int colorbg = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
				mNoItems.setBackgroundColor(colorbg);
			}
			if(mMoreTextView != null){
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
			}
		}else{
			if(mListView != null){
				if(mDatas != null && mDatas.size() >0){
				    mAdapter = new OnlineSongItemAdapter(mContext, R.layout.hot_list_item, 0, mDatas);
				    LogUtil.d(TAG, "mPosition : "+mPosition+"switchNightMode mListView.setAdapter(mAdapter)22;");
				    mListView.setAdapter(mAdapter);
				    mAdapter.notifyDataSetChanged();
				}
			    int color = getResources().getColor(R.color.color_window_bg);
			    mListView.setBackgroundColor(color);
			}
			int color = mContext.getResources().getColor(R.color.textcolor_grid_item);
			if(mNoItems != null){
				mNoItems.setTextColor(color);
				int colorbg = mContext.getResources().getColor(R.color.color_window_bg);
				mNoItems.setBackgroundColor(colorbg);
			}
			if(mMoreTextView != null){
			    mMoreTextView.setTextColor(color);
			    mMoreTextView.setBackgroundResource(R.drawable.more_footer_img);
			}
		}
	}
	@Override
	public void setTotalCount(int totalCount) {
		super.setTotalCount(totalCount>50?50:totalCount);
	}
	
}
