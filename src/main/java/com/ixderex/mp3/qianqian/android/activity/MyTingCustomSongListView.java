/*
 * Shows the signed-in user's custom song lists in a paged ListView, with a footer that shows
 * either a "More" link or a bar with the song-list count. updateData fetches page 0 through an
 * OnlineDataScanner that reports to mCurrentHandler with code 12. The handler replaces the list
 * through setData on page 0 and appends to it on later pages. startOnlineDataScanner requests the
 * next page, either from the footer link or from a click past the last row. Paging state (page,
 * page size, total count) is kept through inherited getters and setters, so updateData has to run
 * before any "More" request.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.CustomGallery;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyTingCustomSongListView extends BaseLevelView {
	MyLogger mLogger = MyLogger.getLogger("MyTingCustomSongListView");
	Context mContext;
	Resources mRes;
	///////////////////////////////////////////////////////////////////////////////////////////////
	// 网络相关
	LoginHelper mLoginHelper = null;
	private OnlineDataController mOdc; // 负责获取数据
	/**
	 * The one loader in flight; each new request cancels the previous scanner before replacing it,
	 * and handleBack and the dialog key listener cancel it too.
	 */
	OnlineDataScanner mOnlineDataScanner;
	/**
	 * Created lazily by showDialogLoading and reused afterwards; handleBack and the dialog's key
	 * listener both dismiss it.
	 */
	private LoadingDialog mLoadingDialog = null;
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// 数据
	private boolean isFirst = true;
	private int mCurrentPage = 0;
	private int mMySongListCount = -1;
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// 界面
    MyTingActivity mMyTingActivity;

    private Drawable mDefaultAlbumIcon;
    private Drawable mDefaultArtistIcon;
    View mImageHeaderView;
    private Button mTitleRightButton;
    
    CustomGallery mHeadGallery;
	ImageView mHeadTipsView;

	private final int TOTAL_HEAD_IMAGES_COUNT = 12; 
	private final int SHOW_HEAD_IMAGES = 1000;
	private final ArrayList<BaiduMp3MusicFile> mHeadList = new ArrayList<BaiduMp3MusicFile>();
	LayoutInflater mInflater;
    private FrameLayout mContentContainer;
    ListView mListView;
    private View mTitleBar;
    private TextView mTitleView;
    ImageButton mBackButton;
    ImageView mTitleLogo;
    
    /**
     * Backing list shared with the adapter: setData clears and refills it, and the handler appends
     * later pages to it in place before calling notifyDataSetChanged.
     */
    ArrayList<BaiduMp3MusicFile> mDatas;
	BaseAdapter mAdapter;
	long mIsWorkingId = -1;
	BaiduMp3MusicFile mWorkingBmmf = null;

    private LinearLayout mLoadingView;
	private ProgressBar mLoadingCircular;
	private TextView mLoadingText;

	/**
	 * Footer inflated once and added to the list at most once, guarded by getFooterViewsCount; it
	 * holds two alternate parts, the "More" area and the bottom bar with the count.
	 */
	private View mFootView ;
	View mBomContainer;
    private TextView mBottomBar;
    private View mMoreContainer;
    private ProgressBar mMoreCircular;
	private TextView mMoreTextView;

	/**
	 * Page size sent as pageNo in every request and used in the footer arithmetic.
	 */
	private final int ONCE_PAGE_COUNT = 20; 
	private final int MAX_COUNT = 500; 

	/**
	 * Receives scanner results and handles only what 12, the code every request here passes to
	 * OnlineDataScanner; arg1 carries the total count and obj the items of the requested page.
	 */
	private Handler mCurrentHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			mLogger.d("++handleMessage,msg:" + msg.what);
			if (msg.what == 12) {
				ArrayList<BaiduMp3MusicFile> bmmfs = (ArrayList<BaiduMp3MusicFile>) msg.obj;
				int page = 	getPage();
				int totalCount =getTotalCount();
				// The total from the message replaces the stored one on every response, including
				// an empty one.
				totalCount = msg.arg1;
				setTotalCount(totalCount);
				Log.e("mytingcustomsonglist","the totalcount:"+totalCount);
				if (bmmfs != null && bmmfs.size() > 0) {
					mLogger.d("+++handleMessage,page:" + page);
					// Page 0 goes through setData, which also builds the adapter and footer; later
					// pages are appended to the existing data.
					if (page == 0) {
						setData(bmmfs);
					} else {
						int pageNo = bmmfs.size();
						mDatas.addAll(bmmfs);
						mAdapter.notifyDataSetChanged();
						showMoreLoading(false);
						mLogger.d("++data size:" + mDatas.size() + ",mAdapger size:" + mAdapter.getCount());
						pageNo = mDatas.size();
						// Switches the footer to the count bar once the total fits within what has
						// been requested. Example: page 1 with page size 20 gives 1*20+20 = 40, so
						// a total of 35 shows the count bar while 55 keeps "More".
						if (getTotalCount() <= page * ONCE_PAGE_COUNT + getPageNo()) {
							unShowFooterView();
						} else {
							mMoreTextView.setText("更多");
						}
						
					}
				} else {
					// An empty first page shows the empty description; an empty later page only
					// changes the footer text to "No more results." and resets the loading state.
					if (page == 0) {
						mLogger.d("+++handleMessage,page error:" + page);
						setData(null);
					} else {
						mMoreTextView.setText("没有更多结果.");
						showMoreLoading(false);
					}
				}
		     }
		}
	};
	 
	/**
	 * Rows from mDatas open a song list in the activity, while a click at or beyond header count
	 * plus data size lands on the footer and loads the next page, but only when logged in. Without
	 * a network a long toast is shown and nothing else happens.
	 */
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {
        	LogUtil.d("onItemClick position=" + position);
        	if (!NetworkHelpers.isNetworkAvailable(mContext)) {
        		ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
      			return ;
        	}
        	
        	LoginHelper loginHelper = LoginHelper.getInstance(mContext);
    		if (mDatas == null || mDatas.size() == 0) {
    			return;
    		}
    		if (mType < 0) {
    			LogUtil.d("++++not set dataType!!");
    		}
        	
    		int size =	mDatas.size();
    		int footerCount = mListView.getFooterViewsCount();
    		LogUtil.d("dataType:" + mType + ",size:" + size + ",footer:"+ footerCount + ",pos:" + position);
    		
    		// Example: with no headers and 20 items the footer sits at position 20, which takes
    		// this branch.
    		if (position >= mListView.getHeaderViewsCount() + size) {
    			LogUtil.d("++++more click,dataType:" + mType + ",size:" + size + ",footer:"+ footerCount + ",pos:" + position);
    			if (loginHelper.isLoginSuccess()) {
        		    startOnlineDataScanner();
        		}
    		} else {
	   		    BaiduMp3MusicFile bmmf = mDatas.get(position);
        		String txt = mContext.getString(R.string.empty_songlist);
        		// mSongVersion holds the number the adapter shows as the list's song count; a
        		// value of 0 shows the empty-list toast instead of opening the list.
        		if (!StringUtils.isEmpty(bmmf.mSongVersion) && Integer.parseInt(bmmf.mSongVersion) == 0) {
        			Toast.makeText(mContext, txt, Toast.LENGTH_LONG).show();
        		} else {
        			mMyTingActivity.onCustomSongListItem(mDatas.get(position));
        		}
    		}
        }
	};
	
	public MyTingCustomSongListView(Context context) {
		this(context, null);
	}
	
    /**
     * Inflates the layout, wires the title bar and footer, and applies the night mode read from
     * preferences before any data arrives; the loading view stays shown until setData hides it.
     */
    public MyTingCustomSongListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mRes = mContext.getResources();
		mOdc = new OnlineDataController(mContext);
		mLoginHelper = LoginHelper.getInstance(mContext);
		mInflater = LayoutInflater.from(context);
		
		
		PreferencesController pc = PreferencesController.getPreferences(context);
		setIsInNightMode(pc.getNightMode());
	
        mInflater.inflate(R.layout.myting_list_layout, this, true);

        mContentContainer = (FrameLayout) findViewById(R.id.myting_albumlist_content_container);
        
        mListView = (ListView) findViewById(R.id.myting_list);
        mListView.requestFocus();
        // A transparent cache color hint lets the container background show through while the list
        // scrolls.
        mListView.setCacheColorHint(0);
        mListView.setTextFilterEnabled(false);
		mListView.setOnItemClickListener(mItemClickListener);
        
		mTitleBar = findViewById(R.id.title_bar);
        mTitleView = (TextView)findViewById(R.id.title_bar_title);
        mBackButton=(ImageButton)findViewById(R.id.title_bar_left);
        mBackButton.setVisibility(View.VISIBLE);
        mTitleLogo=(ImageView)findViewById(R.id.title_bar_logo);
        mTitleLogo.setVisibility(View.VISIBLE);
        
        
        // The back button leaves this level through the activity, so setActivity must be called
        // before it can be pressed.
        mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMyTingActivity.gotoPreviouLevel();
			}
		});
        mTitleView.setText("我的歌单");
        
        // ----------------------------------------------------------------
        mLoadingView = (LinearLayout)findViewById(R.id.myting_albumlist_loading_container);
		mLoadingCircular = (ProgressBar)mLoadingView.findViewById(R.id.myting_albumlist_loading_circular);
		mLoadingText = (TextView)mLoadingView.findViewById(R.id.myting_albumlist_loading_text);
		
		// Inflated without a parent; it is added to the list only by setData, showFooterView or
		// unShowFooterView.
		mFootView = LayoutInflater.from(mContext).inflate(R.layout.local_bottom_bar_3, null);
		mFootView.setVisibility(View.VISIBLE);
	    mBomContainer = mFootView.findViewById(R.id.bottom_bar);
        mBottomBar = (TextView)mFootView.findViewById(R.id.bottom_bar_title);
        mMoreContainer = mFootView.findViewById(R.id.tingplaza_foot_bottom);
        mMoreCircular = (ProgressBar)mFootView.findViewById(R.id.tingplaza_foot_circular);
        mMoreTextView = (TextView)mFootView.findViewById(R.id.tingplaza_foot_text);
        mMoreTextView.setText("更多");
        // Tapping "More" requests the next page without the login check that the list click path
        // makes.
        mMoreTextView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				LogUtil.d("mMoreTextView onClick");
				startOnlineDataScanner();
			}
		});
 
		
		showLoadingView("加载中,请稍候...");
		
		// Night colors are applied here at construction; switchNightMode repeats the same settings
		// when the mode changes later.
		if (isInNightMode() ) {
			int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
			mContentContainer.setBackgroundColor(color);
			color = getResources().getColor(R.color.night_mode_textcolor_grid_item);
			if (mMoreTextView != null) {
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
			}
			mTitleView.setTextColor(color);
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
		}
		mListView.setDivider(getResources().getDrawable(isInNightMode() ? R.drawable.night_mode_line_list_cross : R.drawable.line_list_cross));
	}
    
	/**
	 * Back is consumed only while the loading dialog is showing: the pending request is cancelled
	 * and the dialog closed; otherwise false leaves the key to the caller.
	 */
	@Override
	public boolean handleBack() {
		boolean isHandle = false;
		 if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			 if (mOnlineDataScanner != null) {
				 mOnlineDataScanner.cancelTask();
			 }
			 mLoadingDialog.dismiss();
			 isHandle = true;
		 } 
		 return isHandle;
	}
    
    public void setActivity(MyTingActivity activity) {
    	mMyTingActivity = activity;
    }
    
    /**
     * Stays -1 until setDataType is called; the click listener only logs when it is negative.
     */
    int mType = -1;
    public void setDataType(int type) {
    	mType = type;
    }
    
    /**
     * Resets paging to page 0 with page size 20 and starts a fresh request carrying the login's
     * bduss and token. The dialog is shown before the login check, so when not logged in it is
     * shown but no request is started.
     */
    public void updateData() {
    	showDialogLoading(TingApplication.getAppContext().getString(R.string.data_loading_message));
    	if (mLoginHelper.isLoginSuccess() ) {
			setPage(0);
			setPageNo(ONCE_PAGE_COUNT);
			
			HashMap<String, String> extra = new HashMap<String, String>();
			extra.put("bduss", mLoginHelper.getBduss());
			extra.put("token", mLoginHelper.getLoginToken());
			extra.put("page","0");
			extra.put("pageNo",Integer.toString(ONCE_PAGE_COUNT));
			if (mOnlineDataScanner != null) {
				mOnlineDataScanner.cancelTask();
			}
			mOnlineDataScanner = new OnlineDataScanner(mContext, mCurrentHandler, 12, extra);
			mOnlineDataScanner.start();
		}
    }

    /**
     * Replaces the whole list with page 0's items. Null or empty shows the two-line empty
     * description in the loading view and hides the list. Otherwise the footer is attached once,
     * the items are copied into mDatas, an adapter is built with the row layout for the current
     * mode, and the footer state is recomputed.
     */
    public void setData(ArrayList<BaiduMp3MusicFile> bmmfs) {
    	unShowDialogLoading();
    	if (bmmfs == null || bmmfs.isEmpty()) {
    		//List Empty
    		showLoadingView(mContext.getString(R.string.myting_custom_songlist_empty_description) + 
    				"\n" + mContext.getString(R.string.myting_custom_songlist_empty_sub));
    		mListView.setVisibility(View.GONE);
			if (isFirst ) {
	    		mMyTingActivity.showNextContentView();
	    		isFirst = false;
			}
    		return;
    	} else {
    		unShowLoadingView();
    		mListView.setVisibility(View.VISIBLE);
    		if (mListView.getFooterViewsCount() == 0) {
    			mListView.addFooterView(mFootView);
    		}
			if (mDatas == null) {
				mDatas = new ArrayList<BaiduMp3MusicFile>();
			}
			// Clearing and copying keeps the same list object that the handler later appends pages
			// to.
			mDatas.clear();
			mDatas.addAll(bmmfs);
			if (isInNightMode()) {
				mAdapter = new OnlineSongItemAdapter (
						mContext, R.layout.night_mode_list_item_no_left_number_old, 0, mDatas);
			} else {
				mAdapter = new OnlineSongItemAdapter (
						mContext, R.layout.list_item_no_left_number_old, 0, mDatas);
			}
			mListView.setDivider(getResources().getDrawable(isInNightMode() ? R.drawable.night_mode_line_list_cross : R.drawable.line_list_cross));
			mListView.setAdapter(mAdapter);
			updateFootview();
			if (isFirst ) {
				mMyTingActivity.showNextContentView();
				isFirst = false;
			}
    	}
    }
    

	/**
	 * Chooses between the "More" link and the count bar. On page 0, "More" appears only when the
	 * total is at least 20: a total of 20 shows it, while 19 or 0 hides it. Later pages use the
	 * same bound as the handler.
	 */
	public  void updateFootview() {
    	  int page = getPage();
      	mLogger.e("++updateFootview,totalCount:" + getTotalCount() + ",page:" + getPage() + ",pageNo:" + getPageNo());
      	if (page == 0) {
      		int total = getTotalCount();
      		if (total > 0 && total >= ONCE_PAGE_COUNT) {
      			showFooterView();
      			mMoreTextView.setText("更多");
    		} else {
        		unShowFooterView();
      		}
      	} else {
      		if (getTotalCount() <=  page * ONCE_PAGE_COUNT + getPageNo()) {
      			unShowFooterView();
      		} else {
      			mMoreTextView.setText("更多");
      		}
      	}
      }
     
	@Override
	public void refreshList() {
		super.refreshList();
		if (mListView != null) {
			mListView.invalidateViews();
		}
	}
	/**
	 * Attaches the footer if needed and shows only the "More" part, hiding the count bar and the
	 * spinner.
	 */
	private void showFooterView() {
		mLogger.d("++updateFootview,showFooterView,foot count:" + mListView.getFooterViewsCount());
		if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFootView);
		} else {
			mFootView.setVisibility(View.VISIBLE);
		}
	    mBomContainer.setVisibility(View.GONE);
	    mMoreContainer.setVisibility(View.VISIBLE);
	    mMoreTextView.setVisibility(View.VISIBLE);
	    if (mMoreCircular != null) {
    	    mMoreCircular.setIndeterminate(false);
	        mMoreCircular.setVisibility(View.GONE);
	    }
	}
	/**
	 * Keeps the footer attached and visible but switches it to the count bar, which shows the size
	 * of mDatas (0 before any data), and hides the "More" part.
	 */
	private void unShowFooterView() {
		mLogger.d("++updateFootview,unShowFooterView!!:");
		if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFootView);
		} else {
			if (mFootView != null) {
    			mFootView.setVisibility(View.VISIBLE);
    		}
		} 
	    if (mMoreCircular != null) {
	        mMoreCircular.setIndeterminate(false);
	        mMoreCircular.setVisibility(View.INVISIBLE);
	    }
	    if (mFootView != null) {
		    if (mBottomBar != null) {
			    if (mDatas == null) {
			    	mBottomBar.setText(getResources().getString(R.string.songlist_count, 0));
			    } else {
			    	mBottomBar.setText(getResources().getString(R.string.songlist_count, mDatas.size()));
			    }
		    }
		    if (mBomContainer != null) {
		    	mBomContainer.setVisibility(View.VISIBLE);
		    }
		    if (mMoreContainer != null) {
		    	mMoreContainer.setVisibility(View.GONE);
		    }
	    }
	}
	 // 设置加载更多的状态
	  public void showMoreLoading(boolean state){
		  // In both states the spinner stays hidden and only the footer text changes, either to a
		  // loading message or back to "More". Nothing changes when mMoreCircular is null.
		  if (state){
			  if (mMoreCircular != null) {
				  mMoreCircular.setIndeterminate(false);
				  mMoreCircular.setVisibility(View.GONE);
				  mMoreTextView.setText("载入中，请稍候...");
			  }
		  } else {
			  if (mMoreCircular != null) {
				  mMoreCircular.setIndeterminate(false);
				  mMoreCircular.setVisibility(View.GONE);
				  mMoreTextView.setText("更多");
			  }
		  }
	}
	  
	/**
	 * Only an INVISIBLE view is made visible again; a null text leaves the previous message in
	 * place.
	 */
	private void showLoadingView(String loadingInfo) {
			mLogger.d("++showLoadingView,!!");
			if (mLoadingView != null) {
				if (mLoadingView.getVisibility() == View.INVISIBLE) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				if (mLoadingText != null && loadingInfo != null) {
					mLoadingText.setText(loadingInfo);
				}
			}
	}
	
	/**
	 * Hides the spinner and the whole loading container; setData calls it before showing the list.
	 */
	private void unShowLoadingView() {
		mLogger.d("++unShowLoadingView,unShowFooterView!!:");
		 if (mLoadingCircular != null) {
			if (mLoadingCircular != null) {
			    mLoadingCircular.setIndeterminate(false);
			    mLoadingCircular.setVisibility(View.INVISIBLE);
			}
			mLoadingView.setVisibility(View.INVISIBLE);
		}
	}
	
    /**
     * The dialog is created once with the first message, so a different loadingInfo passed later
     * does not reach an existing dialog; the key listener is set again on every call.
     */
    public void showDialogLoading(String loadingInfo) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(mContext, loadingInfo) ;
		}
		mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			   // Back while the dialog is showing cancels the request, closes the dialog and asks
			   // the activity to reset its level; returning true consumes the key.
			   if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				    mLogger.d("++++onKey,onKey");
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						if (mOnlineDataScanner != null) {
							mOnlineDataScanner.cancelTask();
						}
						mLoadingDialog.dismiss();
						if (mMyTingActivity != null) {
							mMyTingActivity.resetLevel();
						}
						return true;
					}
			   }
			   return false;
		   }
	   });
		mLoadingDialog.show();
	}
	public void unShowDialogLoading() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}
	
	/**
	 * Rebuilds the adapter with the row layout for the new mode when there are items, because each
	 * adapter keeps the layout it was built with. It then recolors the container, the footer text
	 * and the title bar.
	 */
	public void switchNightMode(boolean isNightMode) {
		super.switchNightMode(isNightMode);
		
		if (isNightMode) {
			if (mListView != null) {
				if (mDatas != null && mDatas.size() > 0) {
					mAdapter = new OnlineSongItemAdapter (
							mContext, R.layout.night_mode_list_item_no_left_number_old, 0, mDatas);
					mListView.setAdapter(mAdapter);
				}
				int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
				mContentContainer.setBackgroundColor(color);
			}
			/////////////////////////////////////
			int color = getResources().getColor(R.color.night_mode_textcolor_grid_item);
			if (mMoreTextView != null) {
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
			}
			mTitleView.setTextColor(color);
			mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
		} else {
			if (mListView != null) {
				if (mDatas != null && mDatas.size() > 0) {
					mAdapter = new OnlineSongItemAdapter (
							mContext, R.layout.list_item_no_left_number_old, 0, mDatas);
					mListView.setAdapter(mAdapter);
				}
				int color = mContext.getResources().getColor(R.color.color_window_bg);
				mContentContainer.setBackgroundColor(color);
			}
			
			int color = getResources().getColor(R.color.textcolor_grid_item);
			if (mMoreTextView != null) {
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.more_footer_img);
			}
			// Day mode uses plain white title text instead of a color resource.
			mTitleView.setTextColor(Color.WHITE);
			mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
		}
		
		if (mListView != null) {
			mListView.setDivider(getResources().getDrawable(isInNightMode() ? R.drawable.night_mode_line_list_cross : R.drawable.line_list_cross));
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	private void startOnlineDataScanner() {
		// Requests the next page, advancing the stored page before the request, so each call moves
		// one page further. The page size is the stored pageNo, which is not reset here. The older
		// scanner is cancelled first, and the footer text switches to the loading message.
		HashMap<String, String> extra = new HashMap<String, String>();
		// Example: after updateData the page is 0, so the first "More" sends page=1 with
		// pageNo=20.
		int page = getPage() + 1;
		setPage(page);
		int pageNo = getPageNo();

		extra.put("bduss", mLoginHelper.getBduss());
		extra.put("token", mLoginHelper.getLoginToken());
		extra.put("page",Integer.toString(page));
		extra.put("pageNo",Integer.toString(pageNo));
		
		if (mOnlineDataScanner != null) {
			mOnlineDataScanner.cancelTask();
		}
		mOnlineDataScanner = new OnlineDataScanner(mContext, mCurrentHandler, 12, extra);
		mOnlineDataScanner.start();
		showMoreLoading(true);
	}
	
	/**
	 * Renders each song list as a title and a song count, reusing row views through the ViewHolder
	 * type declared in TingPlazaActivity.
	 */
	private class OnlineSongItemAdapter extends ArrayAdapter<BaiduMp3MusicFile> {
			public static final String UNKNOWN_STRING = "<unknown>";

			private Context mContext;
			private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
			LayoutInflater inflater;
			int mLayoutID ;
			public OnlineSongItemAdapter (Context context, int resource,
					int textViewResourceId, List<BaiduMp3MusicFile> objects) {
				super(context, resource, textViewResourceId, objects);
				mContext = context; 
				mLayoutID = resource;
				this.baiduMp3MusicFiles = objects;
				inflater = (LayoutInflater) 
				mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
			}

			/**
			 * Reads from the list passed at construction, which is mDatas, so appended pages
			 * appear after notifyDataSetChanged. An empty name shows "未命名" (unnamed) and an empty
			 * count shows "曲目未知" (tracks unknown); otherwise the count is followed by "首歌曲".
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				BaiduMp3MusicFile baiduMp3MusicFile = baiduMp3MusicFiles.get(position);
				TingPlazaActivity.ViewHolder holder = null;
				// New rows are inflated with a null parent and their three child views are cached
				// in the tag, so recycled rows skip findViewById.
				if (convertView == null) {
					convertView = inflater.inflate(mLayoutID, null);

					holder = new TingPlazaActivity.ViewHolder();
					holder.mIndicator  = (ImageView) convertView.findViewById(R.id.tp_list_item_2_state);
					holder.mLine1Text  = (TextView) convertView.findViewById(R.id.tp_list_item_2_title);
					holder.mLine2Text = (TextView) convertView.findViewById(R.id.tp_list_item_2_tips);
					convertView.setTag(holder);
				} else {
					holder = (TingPlazaActivity.ViewHolder) convertView.getTag();
				}

				if (StringUtils.isEmpty(baiduMp3MusicFile.mTrackName)) {
					holder.mLine1Text.setText("未命名");
				} else {
					holder.mLine1Text.setText(baiduMp3MusicFile.mTrackName);
				}
				
				if (StringUtils.isEmpty(baiduMp3MusicFile.mSongVersion)) {
					holder.mLine2Text.setText("曲目未知");
				} else {
					String num = baiduMp3MusicFile.mSongVersion  + "首歌曲";
					holder.mLine2Text.setText(num);
				}
				
				return convertView;
			}
		}
    
}
