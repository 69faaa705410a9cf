/*
 * Shows the logged-in user's online favourite songs as a list, fetched 50 at a time, with a "more"
 * footer that loads further pages, a per-row drop-down menu (cancel favourite, download, share), a
 * context menu and a night-mode look. updateData and the footer click start an OnlineDataScanner
 * that reports back to mCurrentHandler. Result code 2 carries a page of songs, which either
 * replaces the list through setData or is appended to mDatas. cancelMyfav sends a code 7 request,
 * and its answer removes the song from the local favourites table and from the list. mDatas is the
 * same list the adapter reads, and mShowMenuId decides which row shows its menu. setActivity must
 * be called before data arrives, because setData and every click call into MyTingActivity.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ShareWebsiteDialog;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.CustomGallery;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyTingSongListView extends BaseLevelView implements AbsListView.OnScrollListener {
    
	private static final String TAG = "MyTingSongListView";
    /**
     * Debug output from this view goes through this logger. Its tag string differs from TAG, which
     * only setTotalCount uses, so the two sets of messages appear under different tags.
     */
    MyLogger 				mLogger = MyLogger.getLogger("TingPlazaImagesListView");
    LoginHelper 	mLoginHelper = null;
    
    Context 				mContext;
    LayoutInflater 			mInflater;
    ListView 				mListView;
    /**
     * Rebuilt by setData and switchNightMode. It is always an OnlineSongItemAdapter, which
     * onScrollStateChanged relies on when it casts it.
     */
    BaseAdapter 			mAdapter;
	View					mImageHeaderView;
    
    MyTingActivity 			mMyTingActivity;
    
    /**
     * Set through setDataType. It picks the playlist name on row taps (21, 27) and whether a list
     * item click opens a custom song list (23).
     */
    int 					mType;
    
    /**
     * Created on the first showDialogLoading call and reused after that, so its message text is
     * the one passed the first time.
     */
    private LoadingDialog	mLoadingDialog;
    private OnlineDataController mOdc;
    
    /* Images header view begin*/
    CustomGallery 			mHeadGallery;
    ImageView				mHeadTipsView;
	private Drawable        mDefaultArtistIcon;
	private Drawable        mDefaultAlbumIcon;
    /**
     * Set when the context menu is built; only debug logging reads it.
     */
    private long            mSelectedId;
    private int             mSelectedPosition;
    private int             mCurrentPage = 0;
    private final int TOTAL_HEAD_IMAGES_COUNT=12;
    private final int SHOW_HEAD_IMAGES = 0x3e8;
    private final ArrayList<BaiduMp3MusicFile> mHeadList = new ArrayList<BaiduMp3MusicFile>();
    
    /**
     * Null until the first non-null setData. The adapter is built over this exact list object, so
     * the handler's addAll followed by notifyDataSetChanged is enough to show an appended page.
     */
    ArrayList<BaiduMp3MusicFile> mDatas;
    
    /* List view*/
    private final int ONCE_PAGE_COUNT = 50;
    private final int MAX_COUNT = 500;
    /**
     * Created in the instance initializer, so it exists before the constructor body runs. The
     * no-argument Handler binds to the constructing thread's Looper, so scanner results are
     * handled on that thread, where touching views is allowed.
     */
    private Handler mCurrentHandler;
    /**
     * The latest list request. It is cancelled before a new one replaces it, and when the back key
     * closes the loading dialog.
     */
    OnlineDataScanner mOnlineDataScanner;
    private LinearLayout mLoadingView;
    private ProgressBar mLoadingCircular;
    private TextView mLoadingText;
    /**
     * Inflated once and then added to or removed from the list as a footer. Its text also records
     * the loading state: while it reads "载入中，请稍候..." a page request is in flight.
     */
    private View mFootViewForMore;
    private ProgressBar mMoreCircular;
    private TextView mMoreTextView;
    Resources		mRes;
    {
        mCurrentHandler = new Handler() {
            @Override public void handleMessage(Message msg) {
    			mLogger.d("++handleMessage,msg:"+msg.what);
    			switch(msg.what) {
    			// Code 2 is the favourite songs page that updateData and "more" ask for, and code 7
    			// the answer to cancelMyfav. Any other what value is logged and dropped.
    			case 2: // list data loaded
    				ArrayList<BaiduMp3MusicFile> content  = (ArrayList<BaiduMp3MusicFile>) msg.obj;
    				// The footer click raises the page counter before it sends the request, so 0
    				// here means a first load and anything higher means an appended page.
    				int page =  getPage();
    				if (content!=null && content.size()>0) {
						mLogger.d("+++handleMessage,page:"+page);
    					if (page==0) {
    						setData(content);
   						}else{
							mDatas.addAll(content);
							mAdapter.notifyDataSetChanged();
							showMoreLoading(false);
    						mLogger.d("++data size:"+mDatas.size()+",mAdapger size:"+mAdapter.getCount());
  							// The list is complete when the total is at most page*50+pageNo. With
  							// pageNo 50 and a total of 120: after page 1, 1*50+50=100 is less than
  							// 120, so the footer stays. After page 2, 150 is at least 120, so the
  							// footer goes.
  							if(getTotalCount() <=getPage()*ONCE_PAGE_COUNT+getPageNo()){
    							unShowFooterView();
    	   					}else{
        						mMoreTextView.setText("更多");
    	   					}
   						}
					} else {
						if (page==0) {
							mLogger.d("+++handleMessage,page error:"+page);
							// Passing null makes setData show the "no data" message and hide the
							// list.
							setData(null);
						} else {
    						// The footer stays, but its text now tells the user that nothing more
    						// came back.
    						mMoreTextView.setText("没有更多结果.");
							showMoreLoading(false);
						}
    				}
					break;
    			case 7: // answer to cancelMyfav
    				// On success the song leaves the local favourites and the list. Either way the
    				// pending id is cleared, so the next cancel can be sent.
    				if ((Boolean) msg.obj) {
    					for (int i = 0; i < mDatas.size(); i++) {
    						// The match uses mId_1, the online id sent as song_id. Only the first
    						// matching entry is removed.
    						if (mDatas.get(i).mId_1 == mIsWorkingId) {
    							// The local favourites row is deleted before the entry leaves the
    							// list, using the same mId_1.
    							delMyFav(mDatas.get(i));
    							mDatas.remove(i);
    							break;
    						}
    					}
    					mAdapter.notifyDataSetChanged();
    					// mWorkingBmmf was saved with mIsWorkingId in cancelMyfav, so the toast
    					// names the song that was actually sent.
    					ToastUtils.showShortToast(mContext, "取消收藏 " + mWorkingBmmf.mTrackName + " 成功");
    				} else {
    					ToastUtils.showShortToast(mContext, "取消收藏 " + mWorkingBmmf.mTrackName + " 失败");
    				}
    				mIsWorkingId = -1;
    				mWorkingBmmf = null;
    				break;
    			}
            }
        };    	
    }
    
    /**
     * Same as the two-argument form with no XML attributes.
     */
    public MyTingSongListView(Context context) {
        this(context, null);
    }
    
    /**
     * The night-mode preference is read before the layout is inflated, so the colours and divider
     * chosen below match it. The loading container stays visible with its message until setData
     * runs.
     */
    public MyTingSongListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRes = mContext.getResources();
        mOdc = new OnlineDataController(mContext);
        mLoginHelper = LoginHelper.getInstance(mContext);
        mInflater = LayoutInflater.from(context);
		PreferencesController pc = PreferencesController.getPreferences(context);
		boolean tmp = pc.getNightMode();
		setIsInNightMode(tmp);
		mInflater.inflate(R.layout.myting_list_layout, this, true);

        /* List view*/
 		
    	mListView = (ListView) findViewById(R.id.myting_list);
    	mListView.requestFocus();
        // A zero cache colour hint makes the scroll cache transparent, so the list's own
        // background colour shows while scrolling.
        mListView.setCacheColorHint(0);
		mListView.setTextFilterEnabled(false);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnScrollListener(this);
		mLoadingView = (LinearLayout) findViewById(R.id.myting_albumlist_loading_container);
		mLoadingCircular = (ProgressBar) mLoadingView.findViewById(R.id.myting_albumlist_loading_circular);
		mLoadingText = (TextView) mLoadingView.findViewById(R.id.myting_albumlist_loading_text) ;
		// Inflated without a parent and not attached here. showFooterView adds it only once the
		// total count calls for it.
		mFootViewForMore = LayoutInflater.from(mContext).inflate(R.layout.tingplaza_more_foot, null);
        mMoreCircular = (ProgressBar)mFootViewForMore.findViewById(R.id.tingplaza_foot_circular);
        mMoreTextView = (TextView) mFootViewForMore.findViewById(R.id.tingplaza_foot_text) ;
		mMoreTextView.setText("更多");
		showLoadingView("加载中,请稍候...");
		
		if (isInNightMode()) {
			int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
			mListView.setBackgroundColor(color);
			if (null != mMoreTextView) {
				color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
				mMoreTextView.setTextColor(color);
				mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
			}
		}
		
		//list view divider
		mListView.setDivider(getResources().getDrawable(
				isInNightMode() ? R.drawable.night_mode_line_list_cross : R.drawable.line_list_cross));
	}


	

    /**
     * Handles taps on list positions. A position at or past the header count plus the data size is
     * the "more" footer. Any other position is a song row.
     */
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
        	// With no network, nothing else happens and a long toast is shown.
        	if (!NetworkHelpers.isNetworkAvailable(mContext)){
        		ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
        	} else {
            	LoginHelper mLoginHelper = LoginHelper.getInstance(mContext);
            	if (mDatas != null && mDatas.size() != 0) {
                	// A negative type is only logged; the switch below still runs its default
                	// branch.
                	if (mType<0) {
                		mLogger.d("++++not set dataType!!");
                	}
                	
                    int size = mDatas.size();
                	// The footer count is read only for the log line.
                	int footer = mListView.getFooterViewsCount();
                    HashMap<String,String>
                    extras = new HashMap<String,String>();
                    switch (mType) {
                    default:
                    	if (position>=mListView.getHeaderViewsCount()+size) {//the more button
                    		mLogger.d("++++more click,dataType:"+mType+",size:"+size+",footer:"+footer+",pos:"+position);
                    		// The page counter advances before the request is sent. The handler
                    		// then reads this new value to decide between replace and append.
                           	// The "more" request is sent only for a logged-in user and when no
                           	// page is loading. The bduss and token travel with every page request.
                           	if (mLoginHelper.isLoginSuccess()
                           			&& !"载入中，请稍候...".equals(mMoreTextView.getText().toString())) {
                    			int page = getPage();
                    			page++;
                    			setPage(page);
                    			// pageNo keeps the value updateData set (50). Only the page number
                    			// moves.
                    			int pageNo = getPageNo();
                        		extras.put("bduss",mLoginHelper.getBduss());
                        		extras.put("token",mLoginHelper.getLoginToken());
                        		extras.put("page",Integer.toString(page));
                        		extras.put("pageNo",Integer.toString(pageNo));
                                if (mOnlineDataScanner!=null) {
                                	mOnlineDataScanner.cancelTask();
                                }
                                mOnlineDataScanner = new OnlineDataScanner(mContext,mCurrentHandler,2,extras);
                                mOnlineDataScanner.start();
                                showMoreLoading(true);
                           	}
                    	}else{
                    		// getItemAtPosition accounts for header views, so the raw list
                    		// position can be used directly.
                    		BaiduMp3MusicFile bmmf = (BaiduMp3MusicFile)mListView.getItemAtPosition(position);
	                    	switch (mType) {
	                    	// Only the custom song list type reacts here. Playback on a tap is
	                    	// handled by the row container's own listener set in getView.
	                    	case 23: // custom song list
	                    		mMyTingActivity.onCustomSongListItem(bmmf);
	                    		break;
	                    	default:
	                    		break;
	                    	}
                    	}
                    	break;
                    }
            	}

        	}
		}
	};
	
	   /**
	    * Required by OnScrollListener; scroll positions are not used.
	    */
	   @Override
	    public void onScroll(AbsListView view, int firstVisibleItem,
	            int visibleItemCount, int totalItemCount) {
		}

	    /**
	     * Any scroll that is not idle closes the open row menu. Before setData has built an
	     * adapter, mAdapter is null and the resulting exception is caught and printed.
	     */
	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	        if(scrollState !=AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
	        	mLogger.d("++onScrollStateChanged,not show menu:");
	        	try {
					((OnlineSongItemAdapter)mAdapter).hideMenu(); 	        		
	        	} catch (Exception ex) {
	        		ex.printStackTrace();
	        	}
	        }	        
	    }
	
	    /**
	     * Menu item ids are the MyTingActivity constants that mContextMenuListener adds. The song
	     * is taken from mDatas using the menu position adjusted for header views.
	     */
	    @Override
	    public void onContextItemSelected(MenuItem item) {
			if (mListView != null) {
				AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				int position = mi.position - mListView.getHeaderViewsCount();
				int id = item.getItemId();
				BaiduMp3MusicFile baiduMp3MusicFile = mDatas.get(position - mListView.getHeaderViewsCount());
				String playlist = null;
				switch (id) {
				case MyTingActivity.PLAY: // play
					// Playlist name handed to the player together with the whole favourites list
					// and the start index.
					playlist = "我收藏的歌曲";
					mMyTingActivity.playMyFav(mDatas, position-mListView.getHeaderViewsCount(), playlist, "我的收藏");
				break;
				case MyTingActivity.CANCEL_MYFAV: // remove from favourites
					// Goes through cancelMyfav, so this request is skipped while another cancel is
					// still pending.
					cancelMyfav(baiduMp3MusicFile);
				break;
				case MyTingActivity.DOWNLOAD: // download
					mLogger.d("+++DOWNLOAD,id:"+mSelectedId);
					// mFrom is tagged before the song is queued, the same way the row's download
					// button does it.
					baiduMp3MusicFile.mFrom = "我的收藏";
					mMyTingActivity.insertToDownloadList(baiduMp3MusicFile);
				break;
				case MyTingActivity.PAUSE: // pause
					// Pausing uses mIdInMusicInfo, the same id the adapter compares with the
					// playing id.
					mMyTingActivity.pauseMusic(baiduMp3MusicFile.mIdInMusicInfo);
				break;
				case MyTingActivity.SHARE: // share
				{
					mLogger.d("+++share,id:"+mSelectedId);
					ShareWebsiteDialog showdialog = new ShareWebsiteDialog();
					// Track and artist come from the values captured when the context menu was
					// built. The song id and album image come from the selected item.
					showdialog.setDate(mCurrentTrackName, mCurrentArtistName, true, true, baiduMp3MusicFile.mId_1,baiduMp3MusicFile.mAlbumImage );
					Dialog alert = showdialog.getAlertDialogInstance(mContext);
					alert.show();
				}
				break;
				default:
				break;
				}
			}
	
	    }
	
	    /**
	     * mIdInMusicInfo of the row whose drop-down menu is open, or -1 when none is. Every rebind
	     * in getView opens or closes each row's menu to match it, so at most one menu shows.
	     */
	    public long mShowMenuId = -1;
	    /**
	     * Set by a long press so that the click delivered after it does not start playback.
	     * SongItemClickListener clears it again.
	     */
	    public boolean isLongClick = false;
    /**
     * Builds song rows that reuse TingPlazaActivity.ViewHolder, binds the three menu buttons and
     * the arrow toggle, and colours a row when its song is playing or paused.
     */
    private class OnlineSongItemAdapter extends ArrayAdapter<BaiduMp3MusicFile> {
        
        int mLayoutID;
        int mNowPlayingPos = -1;
        
        LayoutInflater inflater;
        private Context mContext;        
        private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
        
        /**
         * A name equal to this placeholder is shown with the same "unknown" text as an empty one.
         */
        public static final String UNKNOWN_STRING = "<unknown>";
        
        /**
         * arr is kept by reference and read in getView. setData passes mDatas, so appends to
         * mDatas reach this adapter.
         */
        public OnlineSongItemAdapter(Context context, int layout, int tvrid, List<BaiduMp3MusicFile> arr) {
            super(context, layout, tvrid ,arr);
            mContext = context;
            mLayoutID = layout;
            baiduMp3MusicFiles = arr;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        
		/**
		 * Clears the open row and rebinds every row, and getView then collapses each menu.
		 */
		public void hideMenu() {
			mShowMenuId = -1;;
			notifyDataSetChanged();
			
		}
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // id is mIdInMusicInfo. It identifies the row for the menu state and for the playing
            // indicator.
            final BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);
            final long id = item.mIdInMusicInfo;
            final TingPlazaActivity.ViewHolder holder;
           
            // Views are looked up once per inflated row and kept in the tag. A recycled view gets
            // its holder back from there.
            if (convertView == null) {
                convertView = inflater.inflate(mLayoutID, null);
                holder = new TingPlazaActivity.ViewHolder();
                holder.mIndicator = (ImageView) convertView.findViewById(R.id.tp_list_item_2_state);
                holder.mLine1Text = (TextView) convertView.findViewById(R.id.tp_list_item_2_title);
                holder.mLine2Text = (TextView) convertView.findViewById(R.id.tp_list_item_2_tips);
                holder.mArrowContainer = (RelativeLayout) convertView.findViewById(R.id.local_list_item_arrow_container);
                holder.mMenuLayout = (LinearLayout) convertView.findViewById(R.id.local_list_click_menu);
                holder.itemContainer = (RelativeLayout) convertView.findViewById(R.id.local_list_item_name_container);
                holder.hint = (ImageView)convertView.findViewById(R.id.local_list_item_5_arrow);
                holder.mMenuFav = convertView.findViewById(R.id.local_list_play);
                holder.mMenuDownload = convertView.findViewById(R.id.local_list_addto);
                holder.mMenuShare = convertView.findViewById(R.id.local_list_delete);
                convertView.setTag(holder);
            } else {
                holder = (TingPlazaActivity.ViewHolder) convertView.getTag();
                 
			}
			final TingPlazaActivity.ViewHolder holder1 = holder;
			
			//收藏菜单
			holder.mMenuFav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cancel goes through the single-request guard, and the menu collapses
					// whether or not a request was sent.
					cancelMyfav(item);
					//在此收缩menu
					if (holder1.mMenuLayout.getVisibility()==View.VISIBLE) {
						holder1.mMenuLayout.setVisibility(View.GONE);
						mShowMenuId = -1;;
						holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
					}
				}
			});
			//下载菜单
			holder.mMenuDownload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// mFrom marks where the download came from before it is started.
					item.mFrom = "我的收藏";
					mMyTingActivity.startDownloadItem(item, false);					
					
					//在此收缩menu
					if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
						holder1.mMenuLayout.setVisibility(View.GONE);
						mShowMenuId = -1;;
						holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
							
					}
				}
			});
			//分享菜单
			holder.mMenuShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//在此收缩menu
					if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
						holder1.mMenuLayout.setVisibility(View.GONE);
						mShowMenuId = -1;;
						holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
					}
					// The shared dialog gets this row's own track, artist, id and image.
					ShareWebsiteDialog showdialog = new ShareWebsiteDialog();
					if(item.mAlbumImage != null){
						Log.e("songlistview","mAlbumImage is "+item.mAlbumImage);
					}else{
						Log.e("songlistview","albumIamge is null");
					}
					showdialog.setDate(item.mTrackName, item.mArtistName, true, true, item.mId_1,item.mAlbumImage );
					Dialog alert = showdialog.getAlertDialogInstance(mContext);
					alert.show();
				}
			});
			// The adapter position is passed, and it is used later as the start index into mDatas
			// for playback.
			holder.itemContainer.setOnClickListener(new SongItemClickListener(position,holder));
			holder.itemContainer.setOnLongClickListener(new SongItemLongClickListener(id,holder));
			// Every bind starts from a collapsed menu with the down hint. The check below then
			// reopens the menu only on the row whose id equals mShowMenuId.
			holder.hint.setImageResource(R.drawable.ic_playlist_hint);
			holder.mMenuLayout.setVisibility(View.GONE);
			// Opening records this row and rebinds all rows, which closes any other open menu.
			// Closing only collapses this row and clears mShowMenuId.
			holder.mArrowContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(holder1.mMenuLayout.getVisibility() == View.GONE){
						mShowMenuId = id;
						notifyDataSetChanged();
					}else{
						holder1.mMenuLayout.setVisibility(View.GONE);
						mShowMenuId =-1;
						holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
					}
				}
			});
			// For example, with rows for ids 5 and 9 and mShowMenuId 9, row 9 ends up open with
			// the up hint and row 5 collapsed.
			if(mShowMenuId != id && holder.mMenuLayout.getVisibility()==View.VISIBLE){
				holder.mMenuLayout.setVisibility(View.GONE);
				holder.hint.setImageResource(R.drawable.ic_playlist_hint);
			}else if(mShowMenuId == id && holder.mMenuLayout.getVisibility()==View.GONE){
				holder.mMenuLayout.setVisibility(View.VISIBLE);
				mShowMenuId = id;
				holder.hint.setImageResource(R.drawable.ic_playlist_hint_up);
			}			
			
			// Empty names and the placeholder both show as unknown song.
			if (StringUtils.isEmpty(item.mTrackName) || UNKNOWN_STRING.equals(item.mTrackName)) {
				holder.mLine1Text.setText("未知歌曲");
			} else {
				holder.mLine1Text.setText(item.mTrackName);
			}
			
			if (StringUtils.isEmpty(item.mArtistName) || UNKNOWN_STRING.equals(item.mArtistName)) {
				holder.mLine2Text.setText("未知歌手");
			} else {
				holder.mLine2Text.setText(item.mArtistName);
			}

			// A row is highlighted when its song is the playing one, or when it is the paused one.
			// An id of 0 or less is never treated as playing, and a paused check needs audioId
			// above 0.
			long audioId = mMyTingActivity.getPlayingId();
			boolean isPlaying = mMyTingActivity.isPlaying();
			if (id > 0 && isPlaying && audioId == id) {
				holder.mIndicator.setVisibility(View.VISIBLE);
				ColorStateList tmpc1 = mContext.getResources().getColorStateList(R.color.music_play_status_text);
				holder.mLine1Text.setTextColor(tmpc1);
				holder.mLine2Text.setTextColor(tmpc1);
			} else if (audioId > 0 && mMyTingActivity.isPaused(audioId) && audioId == id) {
				holder.mIndicator.setVisibility(View.VISIBLE);
				ColorStateList tmpc1 = mContext.getResources().getColorStateList(R.color.music_play_status_text);
				holder.mLine1Text.setTextColor(tmpc1);
				holder.mLine2Text.setTextColor(tmpc1);
			} else {
				// The normal colours are set here too, because a recycled view may still carry the
				// highlight from another song.
				holder.mIndicator.setVisibility(View.INVISIBLE);
				ColorStateList tmpc1 = mContext.getResources().getColorStateList(
						isInNightMode() ? R.color.night_mode_textcolor_grid_item : R.color.list_item_title_color);
				ColorStateList tmpc2 = mContext.getResources().getColorStateList(
						isInNightMode() ? R.color.night_mode_textcolor_grid_item_2 : R.color.list_item_tip_color);
				holder.mLine1Text.setTextColor(tmpc1);
				holder.mLine2Text.setTextColor(tmpc2);
			}			
            return convertView;
        }
    }
    
    
    /**
     * Long press on a row's name area. It opens the row's menu if that menu is collapsed, or
     * collapses it if it is open.
     */
    class SongItemLongClickListener implements View.OnLongClickListener {
    	Object vh;
    	private long id;
    	
        SongItemLongClickListener(long index, Object v) {
        	this.id = index;
            this.vh = v;
        }
        
		@Override
		public boolean onLongClick(View arg0) {
			// These are set first so that the rebind triggered below opens this row, and so the
			// click that follows is skipped.
			mShowMenuId = id;
			isLongClick = true;
			if(vh instanceof TingPlazaActivity.ViewHolder){
				TingPlazaActivity.ViewHolder vhodler = (TingPlazaActivity.ViewHolder)vh;
				if (vhodler.mMenuLayout.getVisibility()==View.GONE) {
					mShowMenuId = id;
					mAdapter.notifyDataSetChanged();
				}
				if (vhodler.mMenuLayout.getVisibility()==View.VISIBLE) {
					vhodler.mMenuLayout.setVisibility(View.GONE);
					mShowMenuId =-1;
					vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
				}

			}
			// Returning false leaves the event unconsumed, so a click can still be delivered
			// afterwards. isLongClick makes SongItemClickListener ignore it.
			return false;
		}
    	
    }
    /**
     * 
     *  点击事件
     */
    class SongItemClickListener implements View.OnClickListener {
    	
        /**
         * The adapter position, used as the index into mDatas for playback.
         */
        private int id;
    	Object vh;

        SongItemClickListener(int i, Object v) {
        	this.id = i;
            this.vh = v;
        }
        
        @Override
        public void onClick(View v) {
            if(vh instanceof TingPlazaActivity.ViewHolder){
            	TingPlazaActivity.ViewHolder vhodler = (TingPlazaActivity.ViewHolder)vh;
		            	// Playback runs only for a plain tap, not for the click that follows a
		            	// long press.
		            	if(isLongClick == false){
		    				String playlist = "";
		    				BaiduMp3MusicFile levelData;
		    				// Type 21 uses a fixed playlist name, and type 27 uses the level
		    				// data's track name when there is one. Any other type passes an empty
		    				// string.
		    				if (mType == 21) {
		    					playlist = "新歌速递";
		    				} else if (mType == 27) {
		    					levelData = getLevelData();
		    					if (levelData != null && !StringUtils.isEmpty(levelData.mTrackName)) {
		    					   playlist = levelData.mTrackName;
		    					}
		    				}
		    				
		    				// The whole list goes to the player with this row's index as the
		    				// starting song.
		    				mMyTingActivity.playMyFav(mDatas, id, playlist, "我的收藏");
		    				if (vhodler.mMenuLayout.getVisibility()==View.VISIBLE) {
								vhodler.mMenuLayout.setVisibility(View.GONE);
								mShowMenuId =-1;
								vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
							}
						}
		            	// Cleared in either case, so the next tap plays again.
		            	isLongClick = false;
            }
        }
    }
    
    /**
     * Must be called before data is shown or a row is tapped, because setData and the listeners
     * call the activity directly.
     */
    public void setActivity(MyTingActivity tingActivity) {
    	mMyTingActivity = tingActivity;
    }

    public void setDataType(int dataType) {
    	mType = dataType;
 
     }    

    
    /**
     * Shows the modal loading dialog, resets paging to page 0 with a page size of 50, and requests
     * the first page. If the user is not logged in, no request is sent and the dialog stays up
     * until the back key closes it.
     */
    public void updateData() {
    	showDialogLoading(TingApplication.getAppContext().getString(R.string.data_loading_message));
		if (mLoginHelper.isLoginSuccess()) {
			setPage(0);
			setPageNo(ONCE_PAGE_COUNT);
			int pageSize = ONCE_PAGE_COUNT;
			HashMap<String,String> map = new HashMap<String,String>();
    		map.put("bduss",mLoginHelper.getBduss());
    		map.put("token",mLoginHelper.getLoginToken());
    		map.put("page", "0");
    		map.put("pageNo", Integer.toString(pageSize));
    		// Any earlier list request is cancelled, so an older reply cannot arrive after this
    		// one.
    		if (mOnlineDataScanner!=null) {
    			mOnlineDataScanner.cancelTask();
    		}
    		mOnlineDataScanner = new OnlineDataScanner(mContext, mCurrentHandler,2,map);   		
    		mOnlineDataScanner.start();
		}
    }

    /**
     * null shows the "no data" message and hides the list. Otherwise the songs are copied into the
     * existing mDatas, which keeps the list object the handler appends to, and a new adapter is
     * built over it.
     */
    public void setData(ArrayList<BaiduMp3MusicFile> bmmfs) {
    	unShowDialogLoading();
        if (bmmfs==null) {
        	showLoadingView("很抱歉，没有获取到相关数据.");
        	mListView.setVisibility(View.GONE);
        } else {
        	unShowLoadingView();
        	mListView.setVisibility(View.VISIBLE);
	    	if (mDatas==null) {
	    		mDatas = new ArrayList<BaiduMp3MusicFile>();
	       	} 
	        mDatas.clear();
	        mDatas.addAll(bmmfs);
	        	
	        if (isInNightMode()) {
	            mAdapter = new OnlineSongItemAdapter
					(mContext,R.layout.night_mode_list_item_no_left_number_old, 0, mDatas);
	        } else {
	        	mAdapter = new OnlineSongItemAdapter
	        		(mContext,R.layout.list_item_no_left_number_old, 0, mDatas);
	        }
	        mListView.setAdapter(mAdapter);
	        // Called with the page still at 0, so only the total count decides whether the footer
	        // is shown.
	        updateFootview();
        	// Requires setActivity to have been called first.
        	mMyTingActivity.showNextContentView();
        }
    }
    
    /**
     * Only adds a log line. The stored total drives updateFootview and the handler's footer
     * checks.
     */
    @Override
    public void setTotalCount(int count) {
    	super.setTotalCount(count);
    	LogUtil.d(TAG, "setTotalCount : " + count);
    }
    
    
	/**
	 * On page 0 the footer is shown only when the total is at least 50. A total of 50 still shows
	 * it, and tapping it then returns an empty page, which leaves "没有更多结果." in the footer. On
	 * later pages the same end test as the handler is used.
	 */
	public void updateFootview() {
		int page = getPage();
		mLogger.d("++updateFootview,totalCount:"+getTotalCount()+",page:"+getPage()+",pageNo:"+getPageNo());
		if (page==0) {
			int totalCount = getTotalCount();
			if (totalCount<=0) {
				unShowFooterView();
			} else {
				if (totalCount>=ONCE_PAGE_COUNT) {
						showFooterView();
						mMoreTextView.setText("更多");
				} else {
					unShowFooterView();
				}
				
			}
		} else {
			if(getTotalCount() <=getPage()*ONCE_PAGE_COUNT+getPageNo()){
				 unShowFooterView();
			}else{
				mMoreTextView.setText("更多");
			}
		}
	}    
    /**
     * Captured when the context menu is built and used when its share item is chosen.
     */
    private String          mCurrentAlbumName;
    private String          mCurrentArtistName;
    private String          mCurrentTrackName;
    /**
     * 长按操作
     */
    private final View.OnCreateContextMenuListener mContextMenuListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
	        mLogger.v("+++onCreateContextMenu");
	        AdapterView.AdapterContextMenuInfo mi;
	        // Menu info of any other type leaves the menu empty.
	        try {
	            mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
	        } catch (ClassCastException e) {
	            return;
	        }
            int size = mDatas.size();
        	int footer = ((ListView)v).getFooterViewsCount();
            int position = mi.position;
        	mLogger.d("++++onCreateContextMenu ,size:"+size+",footer:"+footer+",pos:"+position);
        	// The "more" footer gets no menu items.
        	if (position>= ((ListView)v).getHeaderViewsCount()+size){//the more button
            }else{
            	if (mListView != null) {
            		BaiduMp3MusicFile baiduMp3MusicFile = mDatas.get(mi.position - mListView.getHeaderViewsCount());
            		mSelectedId = baiduMp3MusicFile.mIdInMusicInfo;
            		if (mMyTingActivity.isPlaying(mSelectedId)) {
		            	menu.add(0, MyTingActivity.PAUSE, 0, "暂停播放");
		            } else {
		            	menu.add(0, MyTingActivity.PLAY, 0, "播放");
		            }
            		menu.add(0, MyTingActivity.CANCEL_MYFAV, 0, "取消收藏");
		            menu.add(0, MyTingActivity.DOWNLOAD, 0, "下载");
		            menu.add(0, MyTingActivity.SHARE, 0, "分享");
		            menu.add(0, MyTingActivity.CANCEL, 0, "取消");
					mCurrentAlbumName = baiduMp3MusicFile.mAlbumName;
					mCurrentArtistName = baiduMp3MusicFile.mArtistName;
					mCurrentTrackName = baiduMp3MusicFile.mTrackName;
	            	menu.setHeaderTitle(mCurrentTrackName + " " + mCurrentArtistName);
				}
            }
		}
	};
	
	/**
	 * A null song shows a toast. A logged-out user gets the login dialog. While mIsWorkingId is
	 * positive, further calls do nothing, so only one cancel request runs at a time; the handler
	 * clears it when the answer (code 7) arrives.
	 */
	private void cancelMyfav(BaiduMp3MusicFile bmmf) {
		if(bmmf == null){
			ToastUtils.showShortToast(mContext, "未能成功取消收藏...");
			return;
		}
		if (mIsWorkingId<=0) {
			HashMap<String,String> map = new HashMap<String,String>();
			if (!mLoginHelper.isLoginSuccess()) {
				ToastUtils.showLoginDialog(mContext);
			} else {
           		map.put("bduss", mLoginHelper.getBduss());
           		map.put("token",mLoginHelper.getLoginToken());
		       	map.put("song_id", Long.toString(bmmf.mId_1));
		       	int dataType = 7;
		       	OnlineDataScanner aysncHanlder
			    	  = new OnlineDataScanner(mContext, mCurrentHandler, dataType, map);
			    aysncHanlder.start();
			    mIsWorkingId = bmmf.mId_1;
			    mWorkingBmmf = bmmf;
			}
    	}
    }
	
	/**
	 * Deletes the local favourites rows whose data column equals the song's online id. A null song
	 * does nothing.
	 */
	public void delMyFav(BaiduMp3MusicFile bmmf) {
		if (bmmf!=null) {
			String where = "data="+bmmf.mId_1;
			mContext.getContentResolver().delete(TingMp3DB.FavDataColumns.getFavDataUri(), where, null);
		}
	}
	/**
	 * -1 means no cancel request is pending. Any value above 0 blocks new cancel requests until
	 * the code 7 answer resets it.
	 */
	long 		mIsWorkingId = -1;
	BaiduMp3MusicFile 	mWorkingBmmf = null;	
	
	/**
	 * invalidateViews rebinds the visible rows, which refreshes the playing and paused highlight.
	 */
	@Override
	public void refreshList() {
		super.refreshList();
        if (mListView != null) {
        	mListView.invalidateViews();
        }
	}

	/**
	 * The footer is added only when the list has none, so repeated calls do not stack copies. The
	 * spinner is hidden and the text alone shows the state.
	 */
	private void showFooterView() {
		mLogger.d("++updateFootview,showFooterView,foot count:"+mListView.getFooterViewsCount());
    	if(mListView.getFooterViewsCount() == 0){
    		mListView.addFooterView(mFootViewForMore);
    		mFootViewForMore.setVisibility(View.VISIBLE);
    		mLogger.d("++updateFootview,footview view count:"+mListView.getFooterViewsCount());
    	}else{
    		mFootViewForMore.setVisibility(View.VISIBLE);
    	} 
    	if(mMoreCircular != null){
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.GONE);
		}
    }
	
	/**
	 * The footer is removed whenever the list has any footer. The spinner is made invisible first.
	 */
	private void unShowFooterView() {
		mLogger.d("++updateFootview,unShowFooterView!!:");
		if(mMoreCircular != null){
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.INVISIBLE);
		}
		if (mFootViewForMore!=null) {
			if(mListView.getFooterViewsCount() != 0){
				mListView.removeFooterView(mFootViewForMore);
			}
		}
	}

	
	/**
	 * Only the footer text changes; the spinner stays gone in both cases. The "loading" text is
	 * what blocks a second "more" request in the item click listener.
	 */
	public void showMoreLoading(boolean isShow) {
		if (isShow) {
			if(mMoreCircular != null){
				mMoreCircular.setIndeterminate(false);
				mMoreCircular.setVisibility(View.GONE);
				mMoreTextView.setText("载入中，请稍候...");
			}
		} else {
			if(mMoreCircular != null){
				mMoreCircular.setIndeterminate(false);
				mMoreCircular.setVisibility(View.GONE);
				mMoreTextView.setText("更多");
			}
		}
	}

	/**
	 * The container is made visible only from INVISIBLE. A null message keeps the text it already
	 * shows.
	 */
	private void showLoadingView(String info) {
		mLogger.d("++showLoadingView,!!");
    	if (mLoadingView!=null) {
    		if (mLoadingView.getVisibility()==View.INVISIBLE) {
    			mLoadingView.setVisibility(View.VISIBLE);
    		}
    		if (mLoadingText!=null) {
    			if (info!=null) {
    				mLoadingText.setText(info);
    			}
    		}
    	}
	}
	
	/**
	 * The container is hidden only when its spinner view was found.
	 */
	private void unShowLoadingView() {
		mLogger.d("++unShowLoadingView,unShowFooterView!!:");
		if (mLoadingCircular!=null) {
			if (mLoadingCircular!=null) {
				mLoadingCircular.setIndeterminate(false);
				mLoadingCircular.setVisibility(View.INVISIBLE);
			}
			mLoadingView.setVisibility(View.INVISIBLE);
		}
	}
	

	
	/**
	 * The dialog is reused after the first call. The key listener is installed again on each call.
	 */
	public void showDialogLoading(String info) {
		if(mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(mContext, info);
		}
		mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				// Back on key down, while the dialog is showing, cancels the pending list request
				// and closes the dialog. Returning true consumes the key.
				if (arg2.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& arg2.getAction() == KeyEvent.ACTION_DOWN
						&& mLoadingDialog != null && mLoadingDialog.isShowing()){
					if (mOnlineDataScanner!=null) {
			    		mOnlineDataScanner.cancelTask();
			    	}				
					mLoadingDialog.dismiss();
					return true;
				}else{
					return false;
				}
			}
			
		});
		mLoadingDialog.show();
	}

	/**
	 * Safe to call before any dialog exists; it then does nothing.
	 */
	public void unShowDialogLoading() {
		if(mLoadingDialog != null ) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Rebuilds the adapter with the day or night row layout, but only when there is data to show.
	 * It then recolours the list background and the footer text, and sets the matching divider.
	 */
	@Override
	public void switchNightMode(boolean isNightMode) {
		super.switchNightMode(isNightMode);
		if (mListView != null) {
			if (isNightMode) {
				if (mDatas != null && mDatas.size() > 0) {
					mAdapter = new OnlineSongItemAdapter
							(mContext,R.layout.night_mode_list_item_no_left_number, 0, mDatas);
					mListView.setAdapter(mAdapter);
				}
				
				int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
				mListView.setBackgroundColor(color);
				if (null != mMoreTextView) {
					color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
					mMoreTextView.setTextColor(color);
					mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
				}
			} else {
				if (mDatas != null && mDatas.size() > 0) {
					mAdapter = new OnlineSongItemAdapter
							(mContext,R.layout.list_item_no_left_number, 0, mDatas);
					mListView.setAdapter(mAdapter);
				}
				
				int color = mContext.getResources().getColor(R.color.color_window_bg);
				mListView.setBackgroundColor(color);
				if (null != mMoreTextView) {
					color = mContext.getResources().getColor(R.color.textcolor_grid_item);
					mMoreTextView.setTextColor(color);
					mMoreTextView.setBackgroundResource(R.drawable.more_footer_img);
				}
			}
		}
		
		if (mListView != null) {
			mListView.setDivider(getResources().getDrawable(
					isInNightMode() ? R.drawable.night_mode_line_list_cross : R.drawable.line_list_cross));
		}
	}

}
