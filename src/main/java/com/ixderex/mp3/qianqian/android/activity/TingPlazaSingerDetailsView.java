/*
 * Shows one singer's page: a shared header with the singer's picture, birth date, region and two
 * tab labels, sitting above either a paged song list or a paged album list. setLevelData seeds
 * mArtistDetail and then fills the rest of the header, from the controller cache or from a
 * background thread. List pages come from OnlineDataScanner tasks that post to mCurrentHandler,
 * tagged 30 for songs and 29 for albums. The handler treats a page counter of -1 as a first load
 * and passes it to setData or setData2, which build the list, move the header into it and reset
 * the counter to 0; later replies append rows and advance the counter. Footer taps request the
 * next page, and row taps play songs or open albums through the BaseOnlineActivity given by
 * setTingPlazaActivity, which the adapters also use as their context.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.business.xml.type.SingerDetails;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.share.Website;
import com.ixderex.mp3.qianqian.android.share.WebsiteManager;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ShareWebsiteDialog;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.CustomGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TingPlazaSingerDetailsView extends BaseLevelView implements AbsListView.OnScrollListener{
	private static final String TAG = "TingPlazaSingerDetailsView";
	public static final int TAB_SONGS = 0;
	public static final int TAB_ALBUMS = 1;
	
	Context mContext;
	LayoutInflater mInflater;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Any scroll that leaves the idle state closes the open inline row menu through hideMenu. The
	 * cast and the call sit in a try block, so a null mAdapter1 (no song list built yet) ends in a
	 * caught exception instead of escaping.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			LogUtil.d(TAG, "++onScrollStateChanged,not show menu:");
			
			try {
				OnlineSongItemAdapter adapter = (OnlineSongItemAdapter)mAdapter1;
				adapter.hideMenu();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//处理头部图片tabswitch
	ImageButton mBackButton;
	CustomGallery mHeadGallery;
	ImageView mHeadTipsView;
	View mImageHeaderView;
	
	//处理列表
	ListView mListView1;
	//没有数据时显示
	TextView mNoItems1;
	//演唱的歌曲
	LinearLayout mViewContainer1;
	
	/**
	 * Song paging: ONCE_PAGE_COUNT rows per request, and a MAX_COUNT ceiling that both the
	 * reported total and further requests are held to.
	 */
	private final int ONCE_PAGE_COUNT = 50;
	private final int MAX_COUNT = 500;
	BaseAdapter mAdapter1;
	ArrayList<BaiduMp3MusicFile> mDatas1 =  new ArrayList<BaiduMp3MusicFile>();
	/**
	 * mSongPage is -1 until the first song page lands, which tells the handler to rebuild the list
	 * rather than append. setData sets it to 0 and each appended page adds one. mSongPageNo is the
	 * page size sent with requests.
	 */
	int mSongTotalCount = 0;
	int mSongPage = -1;
	int mSongPageNo = ONCE_PAGE_COUNT;
	
	//专辑列表
	private final int ONCE_PAGE_COUNT_A = 30;
	/**
	 * Album paging mirrors the song fields, with 30 per request and a 300 ceiling; mAlbumPage
	 * follows the same -1, 0, 1 progression as mSongPage.
	 */
	private final int MAX_COUNT_A = 300;
	BaseAdapter mAdapter2;
	ArrayList<BaiduMp3MusicFile> mDatas2 =  new ArrayList<BaiduMp3MusicFile>();
	ListView mListView2;
	TextView mNoItems2;
	LinearLayout mViewContainer2;
	
	int mAlbumTotalCount = 0;
	int mAlbumPage = -1;
	int mAlbumPageNo = ONCE_PAGE_COUNT_A;

	/**
	 * Which list is in front. setTotalCount, updateFootview and onContextItemSelected branch on
	 * it; setData, setData2 and processTabClick change it.
	 */
	int mCurrentTab = TAB_SONGS;
	
	//底部信息栏
	View mBomContainer;
	
	int mGetPage = 0;
	int mGetPageNo = 0;
	int mGetTotalCount = 0;
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs this view. The detail thread in getHeadArtistDetails and the OnlineDataScanner
	 * tasks reach the views only by posting here.
	 */
	private Handler mCurrentHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtil.d(TAG, "++handleMessage,msg:" + msg.what);
			
			// Header details are copied field by field into mArtistDetail rather than replacing
			// it. That way mTingUid and mName, which setLevelData filled and this copy does not
			// touch, survive for listenSingerRadio and the title.
			if(msg.what == UPDATE_SINGER_DETAILS){
				SingerDetails singerDetails = (SingerDetails)msg.obj;

				if(null != singerDetails){
					if(null == mArtistDetail){
						mArtistDetail = new SingerDetails();
					}
					mArtistDetail.mCompany = singerDetails.mCompany;
					mArtistDetail.mArea = singerDetails.mArea;
					mArtistDetail.mSongsTotal = singerDetails.mSongsTotal;
					mArtistDetail.mAlbumsTotal = singerDetails.mAlbumsTotal;
					mArtistDetail.mSingerBirth = singerDetails.mSingerBirth;
					mArtistDetail.mSingerStar = singerDetails.mSingerStar;
					mArtistDetail.mCountry = singerDetails.mCountry;
					mArtistDetail.mImageMiddle = singerDetails.mImageMiddle;

					//更新视图
					updateArtistInfoView();
				}
			} else if(msg.what == 29){
				// Album reply, the data type used by processTabClick and the album footer.
				// msg.arg1 carries the reported total and is read only on the first page.
				ArrayList<BaiduMp3MusicFile> content = (ArrayList<BaiduMp3MusicFile>) msg.obj;
				LogUtil.d(TAG, "content=" + (content == null) + "  mAlbumPage=" + mAlbumPage);
				if (content != null && content.size() > 0) {
					// First album reply: the total is clamped to MAX_COUNT_A (for example 1200
					// becomes 300). setData2 rebuilds the list and sets mAlbumPage to 0, and the
					// footer appears only when the total reaches one full page of 30.
					if (mAlbumPage < 0) {
						int size = content.size();
						
						mTingPlazaActivity.unShowDialogLoading();
						mAlbumTotalCount = msg.arg1;
						ArrayList<BaiduMp3MusicFile> datas = new ArrayList<BaiduMp3MusicFile>();
						datas.addAll(content);
						
						LogUtil.d(TAG, "++++handleMessage,total count:" + mAlbumTotalCount);
						if (mAlbumTotalCount > MAX_COUNT_A) {
							mAlbumTotalCount = MAX_COUNT_A;
						}
						
						setData2(datas);
						if (mAlbumTotalCount > 0 && mAlbumTotalCount >= ONCE_PAGE_COUNT_A) {
							showFooterView2();
							if (mMoreTextView2 != null) {
								mMoreTextView2.setText("更多");
							}
						} else {
							unShowFooterView2();
						}

						mTingPlazaActivity.unShowDialogLoading();
					} else {
						// Later album reply: rows are appended and mAlbumPage advances before the
						// end test. With a total of 45, the first page holds 30 rows; after one
						// more page mAlbumPage is 1, and 45 <= 1*30+30 = 60, so the footer is
						// removed.
						int size = content.size();
						mDatas2.addAll(content);
						mAdapter2.notifyDataSetChanged();
						showMoreLoading2(false);
						mAlbumPage++;
						int oldSize = mDatas2.size();
						 
						if (mAlbumTotalCount <= (mAlbumPage * ONCE_PAGE_COUNT_A + mAlbumPageNo) ) {
							unShowFooterView2();
						} else {
							if (mMoreTextView2 != null) {
								mMoreTextView2.setText("更多");
							}						
						}
					}
					
					mTingPlazaActivity.unShowDialogLoading();
				} else {
					// Empty or null reply. On a first load the empty view is shown with a message;
					// otherwise the footer label says nothing more came back and the loading state
					// ends.
					if (mAlbumPage == -1) {
						setData2(null);
						mNoItems2.setText("很抱歉，没有相关专辑");	
					} else {
						if (mMoreTextView2 != null) {
							mMoreTextView2.setText("没有更多结果.");
						}
					
						showMoreLoading2(false);
					}
					
					mTingPlazaActivity.unShowDialogLoading();
				}				
			}else if (msg.what == 30){
				ArrayList<BaiduMp3MusicFile> content = (ArrayList<BaiduMp3MusicFile>) msg.obj;
				
				if (content != null && content.size() > 0) {
					mTingPlazaActivity.unShowDialogLoading();
					// First song reply: the total is clamped to MAX_COUNT, setData rebuilds the
					// list and sets mSongPage to 0, and the footer shows when the total is at
					// least 50.
					if (mSongPage == -1) {
						int size = content.size();
						mSongTotalCount = msg.arg1;
						ArrayList<BaiduMp3MusicFile> datas = new ArrayList<BaiduMp3MusicFile>();
						datas.addAll(content);
						
						LogUtil.d(TAG, "++++handleMessage,total count:" + mSongTotalCount);
						if (mSongTotalCount > MAX_COUNT) {
							mSongTotalCount = MAX_COUNT;
						}
						
						setData(datas);
						if (mSongTotalCount > 0 && mSongTotalCount >= ONCE_PAGE_COUNT) {
							showFooterView1();
							mMoreTextView.setText("更多");
						} else {
							unShowFooterView1();
						}
					} else {
						// Appending a song page, with a total of 120 as an example. After the
						// first page mSongPage is 0. The next reply makes it 1, and 120 <= 1*50+50
						// = 100 is false, so the load-more label stays. A second extra page makes
						// it 2; now 120 <= 150 holds, and unShowFooterView1 switches the footer to
						// the count bar.
						int size = content.size();
						mDatas1.addAll(content);
						mAdapter1.notifyDataSetChanged();
						showMoreLoading1(false);
						mSongPage++;	
						int oldSize = mDatas1.size();

						if (mSongTotalCount <= (mSongPage * ONCE_PAGE_COUNT + mSongPageNo) ) {
							unShowFooterView1();
						} else {
							mMoreTextView.setText("更多");
						}
					}
					
					mTingPlazaActivity.unShowDialogLoading();
				} else {
					if (mSongPage == -1) {
						setData(null);	
						mNoItems1.setText("很抱歉，没有相关歌曲");
					} else {
						mMoreTextView.setText("没有更多结果.");
						showMoreLoading1(false);
					}
					
					mTingPlazaActivity.unShowDialogLoading();
				}				
			}
			
		}
	};
	
	private OnlineDataScanner mOnlineContentScanner;
	BaseOnlineActivity mTingPlazaActivity;
	Resources mRes;
	
	/**
	 * Song list taps need a working network and loaded data. Positions include the header holder:
	 * with one header and 50 rows, positions 1 to 50 are songs and 51 or above is the footer,
	 * which asks for the next page. A song position becomes a data index by subtracting the header
	 * count.
	 */
	private final AdapterView.OnItemClickListener mItemClickListener1 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView arg0, View v, int position, long id) {
			if (!NetworkHelpers.isNetworkAvailable(mContext)) {
				ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
				return;
			}
			if (mDatas1 == null || mDatas1.size() == 0) {
				return;
			}

			int size = mDatas1.size();
			int footer = mListView1.getFooterViewsCount();
			HashMap<String, String> extras = new HashMap<String, String>();
			
			if (position >= (mListView1.getHeaderViewsCount() + size)) {
				LogUtil.d(TAG, "++++more click,dataType:" + mType + ",size:" + size + ",footer:" + footer +",pos:" + position);
				// Next-page request, the same as FootViewClickListern. page is mSongPage + 1, and
				// pageNo is 50 when more than 50 slots remain under MAX_COUNT, otherwise
				// mSongPageNo, which setData also sets to 50. Nothing is requested once 500 rows
				// are held.
				if (size < MAX_COUNT) {
					int pageNo = mSongPageNo;
					int page = mSongPage + 1;
					if ((MAX_COUNT - size) > ONCE_PAGE_COUNT) {
						pageNo = ONCE_PAGE_COUNT;
					}

					mMoreTextView.setText("加载中,请稍候...");
					BaiduMp3MusicFile bmmf = getLevelData();
					int dataType = 30;
					
					extras.put("tinguid", Long.toString(bmmf.mId_1));
					extras.put("page", Integer.toString(page));
					extras.put("pageNo", Integer.toString(pageNo));
					
					// Only one scanner is tracked, so the previous one gets cancelTask before the
					// field points at the new one.
					if (mOnlineContentScanner != null) {
						mOnlineContentScanner.cancelTask();
					}
					
					mOnlineContentScanner = new OnlineDataScanner(mContext, mCurrentHandler, dataType, extras);
					mOnlineContentScanner.start();
					showMoreLoading1(true);
				}
			} else {
				String title = "";
				BaiduMp3MusicFile baiduMp3MusicFile = getLevelData();
				if (baiduMp3MusicFile != null && !StringUtils.isEmpty(baiduMp3MusicFile.mTrackName)){
					title = baiduMp3MusicFile.mTrackName;
				}
				
				// Plays the whole loaded list starting from the tapped row, with the singer name
				// from the level data as the list title.
				mTingPlazaActivity.playMusic(mDatas1, 
						(position - mListView1.getHeaderViewsCount()), title, getFrom());
			}

		}
	};
	
	/**
	 * Album list taps use the same header and footer arithmetic as the song list. A row tap stamps
	 * the album with getFrom() and hands it to onAlbumsItem. The footer branch requests by the
	 * singer's mOnlineUrl with data type 29.
	 */
	private final AdapterView.OnItemClickListener mItemClickListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView arg0, View v, int position, long id) {
			if (!NetworkHelpers.isNetworkAvailable(mContext)) {
				ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
				return;
			}
			if (mDatas2 == null || mDatas2.size() == 0) {
				return;
			}
	
			int size = mDatas2.size();
			int footer = mListView2.getFooterViewsCount();
			HashMap<String, String> extras = new HashMap<String, String>();
			
			if (position >= (mListView2.getHeaderViewsCount() + size)) {
				LogUtil.d(TAG, "++++more click,dataType:" + mType + ",size:" + size + ",footer:" + footer +",pos:" + position);
				if (size < MAX_COUNT_A) {
					int pageNo = mAlbumPageNo;
					int page = mAlbumPage + 1;
					if ((MAX_COUNT - size) > ONCE_PAGE_COUNT_A) {
						pageNo = ONCE_PAGE_COUNT_A;
					}

					mMoreTextView2.setText("加载中,请稍候...");
					BaiduMp3MusicFile bmmf = getLevelData();
					int dataType = 29;
					
					extras.put("url", bmmf.mOnlineUrl);
					extras.put("page", Integer.toString(page));
					extras.put("pageNo", Integer.toString(pageNo));
					
					if (mOnlineContentScanner != null) {
						mOnlineContentScanner.cancelTask();
					}
					
					mOnlineContentScanner = new OnlineDataScanner(mContext, mCurrentHandler, dataType, extras);
					mOnlineContentScanner.start();
					
					showMoreLoading2(true);
				}
			} else {
				BaiduMp3MusicFile baiduMp3MusicFile = mDatas2.get(position - mListView2.getHeaderViewsCount());
				baiduMp3MusicFile.mFrom = getFrom();
				mTingPlazaActivity.onAlbumsItem(baiduMp3MusicFile);
			}
		}
	};
	
	private SingerDetails mArtistDetail;
	
	
	/**
	 * Row adapter for the song list. Each row carries an inline menu for favourite, download and
	 * share. That menu is open under the row whose mIdInMusicInfo equals mShowMenuId (-1 means
	 * none), and getView expands or collapses each recycled row to match.
	 */
	private class OnlineSongItemAdapter extends ArrayAdapter<BaiduMp3MusicFile> {
		int mLayoutID;
		private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
		private Context mContext;
		
		public static final String UNKNOWN_STRING = "<unknown>";
		int mNowPlayingPos = -1;
		LayoutInflater inflater;
		
		public OnlineSongItemAdapter(Context context, int resource, int textViewResourceId, List<BaiduMp3MusicFile> objects) {
			super(context, resource, textViewResourceId, objects);
			
			mContext = context;
			mLayoutID = resource;
			baiduMp3MusicFiles = objects;
	
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Clearing mShowMenuId and notifying makes every visible row rebind, and getView then
		 * collapses any row whose menu was open.
		 */
		public void hideMenu(){
			mShowMenuId = -1;
			
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			//song为空
			final BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);
			if(item == null){
				return  convertView;
			}
			long id = item.mIdInMusicInfo;
			final TingPlazaActivity.ViewHolder holder;
			// Row views are recycled, so child lookups happen once per inflated row and are kept
			// in the holder that is set as the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(mLayoutID, null);
				
				holder = new TingPlazaActivity.ViewHolder();
				holder.mIndicator = (ImageView) convertView.findViewById(R.id.tp_list_item_2_state);
				holder.mPos = (TextView) convertView.findViewById(R.id.tp_list_item_2_pos);
				holder.mLine1Text = (TextView) convertView.findViewById(R.id.tp_list_item_2_title);
				holder.mLine2Text = (TextView) convertView.findViewById(R.id.tp_list_item_2_tips);
				holder.mArrowContainer = (RelativeLayout) convertView.findViewById(R.id.local_list_item_arrow_container);
           	 	holder.mMenuLayout = (LinearLayout) convertView.findViewById(R.id.local_list_click_menu);
           	 	holder.itemContainer = (RelativeLayout)convertView.findViewById(R.id.local_list_item_name_container);
           	 	holder.hint = (ImageView) convertView.findViewById(R.id.local_list_item_5_arrow);
           	 	holder.mImgLine = (ImageView)convertView.findViewById(R.id.hot_list_item_line);
           	 	holder.mMenuFav = convertView.findViewById(R.id.menu_txt_fav);
           	 	holder.mMenuDownload = convertView.findViewById(R.id.menu_txt_download);
           	 	holder.mMenuShare = convertView.findViewById(R.id.menu_txt_share);
           	 	
           	 	convertView.setTag(holder);
			} else {
				holder = (TingPlazaActivity.ViewHolder) convertView.getTag();
			}
			
			final TingPlazaActivity.ViewHolder holder1 = holder;
			// The three menu listeners are reattached on every bind because a recycled holder may
			// now show a different item. Each one folds the menu away after acting.
			holder.mMenuFav.setOnClickListener(new OnClickListener() {
					 @Override
					public void onClick(View v) {
						 item.mFrom = getFrom();
						 // Favourite toggles: the song is removed if it is already a favourite,
						 // otherwise it is added, and it is stamped with getFrom() first.
						 if(mTingPlazaActivity.isMyfav(item)){
				        		mTingPlazaActivity.delMyfavSong(item);
				         }else{
				        	 mTingPlazaActivity.addMyfavSong(item);
				         }
						 if(holder1.mMenuLayout.getVisibility() == View.VISIBLE){
					       			holder1.mMenuLayout.setVisibility(View.GONE);
					      			holder1.mImgLine.setVisibility(View.VISIBLE);
					       			mShowMenuId = -1;
					       			holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
					       		}
					}
					    		
			 });
			
			holder.mMenuDownload.setOnClickListener(new OnClickListener() {
					 @Override
					public void onClick(View v) {
						 item.mFrom = getFrom();
						 mTingPlazaActivity.startDownloadItem(item, false);
						 if(holder1.mMenuLayout.getVisibility() == View.VISIBLE){
				       			holder1.mMenuLayout.setVisibility(View.GONE);
				      			holder1.mImgLine.setVisibility(View.VISIBLE);
				       			mShowMenuId = -1;
				       			holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
				       		}
					}        		
					
			 });
			
			holder.mMenuShare.setOnClickListener(new OnClickListener() {
					 @Override
					public void onClick(View v) {
						 if(holder1.mMenuLayout.getVisibility() == View.VISIBLE){
				       			holder1.mMenuLayout.setVisibility(View.GONE);
				      			holder1.mImgLine.setVisibility(View.VISIBLE);
				       			mShowMenuId = -1;
				       			holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
				       		}
						 // Share opens a ShareWebsiteDialog filled with the track, artist, mId_1
						 // and album image. The log lines only report whether an album image is
						 // present.
						 ShareWebsiteDialog showdialog = new ShareWebsiteDialog();
						 if(null!=item.mAlbumImage){
							 Log.e("songlistview", "mAlbumImage is " + item.mAlbumImage);
						 }else{
							 Log.e("songlistview", "albumIamge is null" );
						 }
		        		 showdialog.setDate(item.mTrackName, item.mArtistName,
		         				true, true, item.mId_1, item.mAlbumImage);
		        		 Dialog alert = showdialog.getAlertDialogInstance(mContext);
		        		 alert.show();
							 
					}        		
					
			 });	
			// Row taps and long presses go to listeners that capture the position and
			// mIdInMusicInfo at bind time. The long-press listener sets isLongClick so that the
			// tap following a long press is skipped.
			holder.itemContainer.setOnClickListener(new SongItemClickListener(
					position, holder));
			holder.itemContainer.setOnLongClickListener(new SongItemLongClickListener(
					id, holder));
			 
        	 // Every bind first resets the row to its closed look; the mShowMenuId check below
        	 // reopens the row that owns the menu.
        	 holder.hint.setImageResource(R.drawable.ic_playlist_hint);
        	 holder.mMenuLayout.setVisibility(View.GONE);
        	 holder.mImgLine.setVisibility(View.VISIBLE);
        	 // Arrow taps: opening records this row's id and rebinds all rows, so the previous
        	 // owner closes and this one opens. Closing acts on this row directly.
        	 holder.mArrowContainer.setOnClickListener(new  OnClickListener(){
        		 @Override
         		public void onClick(View v) {
        			 if(holder1.mMenuLayout.getVisibility() == View.GONE){
        				holder1.mImgLine.setVisibility(View.VISIBLE);
        				mShowMenuId = id;
        				notifyDataSetChanged();
        			 }else{
        				holder1.mMenuLayout.setVisibility(View.GONE);
        				holder1.mImgLine.setVisibility(View.VISIBLE);
        				mShowMenuId = -1;
        				holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
        			 }
         		}
         	 });
        	 
        	 if(mShowMenuId != id && holder.mMenuLayout.getVisibility() == View.VISIBLE){
        			holder.mMenuLayout.setVisibility(View.GONE);
        			holder.mImgLine.setVisibility(View.VISIBLE);
        			holder.hint.setImageResource(R.drawable.ic_playlist_hint);
        	 }else if(mShowMenuId == id && holder.mMenuLayout.getVisibility() == View.GONE){
        			// Opening the menu: the favourite entry's text and top icon switch between the
        			// remove and add forms according to the current favourite state. The drawable
        			// gets explicit bounds because setCompoundDrawables draws with whatever bounds
        			// the drawable already has.
        			holder.mMenuLayout.setVisibility(View.VISIBLE);
        			holder.mImgLine.setVisibility(View.GONE);
        			 ImageView view = (ImageView) holder.mMenuLayout
     	                    .findViewById(R.id.local_list_play_menuicon);
        			TextView tv = (TextView)convertView.findViewById(R.id.menu_txt_fav);
        			 if(mTingPlazaActivity.isMyfav(item)){
        				 tv.setText("取消收藏");
        				 Drawable drawable = mRes.getDrawable(R.drawable.ic_dropdown_remove_fav);
        				 if(drawable != null){
        			    		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        			    	 }
        				 tv.setCompoundDrawables(null, drawable, null, null);
        			 }else{
        				 tv.setText("收藏");
        				 Drawable drawable = mRes.getDrawable(R.drawable.ic_dropdown_fav);
        				 if(drawable != null){
        			    		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        			    	 }
        				 tv.setCompoundDrawables(null, drawable, null, null);
        			 }
    	             mShowMenuId = id;
       	             holder.hint.setImageResource(R.drawable.ic_playlist_hint_up);

        	 }
			// Set index number
			int pos = position+1;
			String posString = String.valueOf(pos);
			// The index label is 1-based and zero-padded below 10: position 0 shows 01, position 8
			// shows 09, and position 9 shows 10.
			if(pos < 10){
				posString = "0"+posString;
			}
			holder.mPos.setText(posString);
			
			
			holder.mPos.setVisibility(View.VISIBLE);

			// The second line is hidden on every bind, so the artist text set below is stored but
			// not shown.
			holder.mLine2Text.setVisibility(View.GONE);
			// An empty name and the literal <unknown> both fall back to fixed placeholder text.
			if (!StringUtils.isEmpty(item.mTrackName) && !UNKNOWN_STRING.equals(item.mTrackName)) {
				holder.mLine1Text.setText(item.mTrackName);
			} else {
				holder.mLine1Text.setText("未知歌曲");
			}
			
			if (!StringUtils.isEmpty(item.mArtistName) && !UNKNOWN_STRING.equals(item.mArtistName)) {
				holder.mLine2Text.setText(item.mArtistName);
			} else {
				holder.mLine2Text.setText("未知歌手");
			}
			
			long audioId = 0;
			boolean isPlaying = false;
			boolean isPaused = false;
			if (mTingPlazaActivity != null) {
				audioId = mTingPlazaActivity.getPlayingId();
				isPlaying = mTingPlazaActivity.isPlaying();
				isPaused = mTingPlazaActivity.isPaused(audioId);
			}
			
			// The row is marked when its id is positive and matches the player's current id while
			// it is playing or paused. Otherwise the indicator is hidden and the normal day or
			// night colours are restored, which recycled rows need after showing a playing song.
			if (id > 0 && isPlaying && (id == audioId)) {
				holder.mIndicator.setVisibility(View.VISIBLE);
				ColorStateList list1 = mContext.getResources().getColorStateList(R.color.music_play_status_text);
				holder.mLine1Text.setTextColor(list1);
				holder.mLine2Text.setTextColor(list1);
			} else if (audioId > 0 && isPaused && (audioId == id)) {
				holder.mIndicator.setVisibility(View.VISIBLE);
				ColorStateList list1 = mContext.getResources().getColorStateList(R.color.music_play_status_text);
				holder.mLine1Text.setTextColor(list1);
				holder.mLine2Text.setTextColor(list1);
			} else {
				holder.mIndicator.setVisibility(View.INVISIBLE);
				ColorStateList list1 = mContext.getResources().getColorStateList((isInNightMode() ? R.color.night_mode_textcolor_grid_item : R.color.list_item_title_color));
				ColorStateList list2 = mContext.getResources().getColorStateList((isInNightMode() ? R.color.night_mode_textcolor_grid_item_2 : R.color.list_item_tip_color));

				holder.mLine1Text.setTextColor(list1);
				holder.mLine2Text.setTextColor(list2);
			}
			
			return convertView;
		}		
	}
	/**
	 * Message code for header details, kept apart from the list data types 29 and 30 that share
	 * the same handler.
	 */
	private final int UPDATE_SINGER_DETAILS = 2000;
	int mType = - 1;
	private TextView mBottomBar;
	private View mFootView;
	private ProgressBar mMoreCircular;
	private TextView mMoreTextView;
	private View mFootViewForMore2;
	private ProgressBar mMoreCircular2;
	private TextView mMoreTextView2;
	private View mMoreContainer;
	
	ImageButton mRightButton;
	private String mFrom;
	private OnlineDataController mOdc;
	private View mTitleBar;
	TextView mTitleView;
	private View mDetailHeadView;
	private FrameLayout mDetailHeadHolder1;
	private FrameLayout mDetailHeadHolder2;
	ImageView mArtistImageView;
	TextView mArtistTitleView;
	TextView mArtistCmpView;
	TextView mArtistAreaView;
	ImageButton mListenRadioView;
	TextView mAristSongView;
	TextView mArtistAlbumView;
	
	/**
	 * Night mode is read from preferences before inflation, so the header, tabs and footers built
	 * here can be coloured at once. The header is inflated once and kept in mDetailHeadView;
	 * getListView1 and getListView2 later place it inside their header holders.
	 */
	public TingPlazaSingerDetailsView(Context context, AttributeSet attrs, String from) {
		super(context, attrs);
		mFrom = from;
		mContext = context;
		mRes = mContext.getResources();
		mOdc = new OnlineDataController(mContext);
		
		PreferencesController pc = PreferencesController.getPreferences(mContext);
		setIsInNightMode(pc.getNightMode());
		
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.tingplaza_singer_details_view, this, true);
		
		mTitleBar = findViewById(R.id.title_bar);
		mTitleView = (TextView) findViewById(R.id.title_bar_title);
		setupTitle();
		
		// mDetailHeadView heads the song list or the album list, whichever is shown.
		if (mDetailHeadView == null) {
			mDetailHeadView = mInflater.inflate(R.layout.tingplaza_singer_details_view_head, null);			
			// From here on, mTitleBar refers to the title_bar lookup inside the header layout, not
			// the one in the main layout. The night-mode code checks it for null before use.
			mTitleBar = mDetailHeadView.findViewById(R.id.title_bar);
			mArtistImageView = (ImageView)mDetailHeadView.findViewById(R.id.tingplaza_head_artist_image);
			mArtistTitleView = (TextView)mDetailHeadView.findViewById(R.id.tingplaza_head_artist_title);
			mArtistCmpView = (TextView)mDetailHeadView.findViewById(R.id.tingplaza_head_artist_company);
			mArtistAreaView = (TextView)mDetailHeadView.findViewById(R.id.tingplaza_head_artist_area);
			mListenRadioView = (ImageButton)mDetailHeadView.findViewById(R.id.tingplaza_head_artist_radio);
			mListenRadioView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					listenSingerRadio();
				}
				
			});
			mAristSongView = (TextView)mDetailHeadView.findViewById(R.id.tingplaza_head_artist_songs);
			mAristSongView.setText("歌曲");
			mArtistAlbumView = (TextView)mDetailHeadView.findViewById(R.id.tingplaza_head_artist_albums);
			mArtistAlbumView.setText("专辑");
			
			mAristSongView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					processTabClick(0);
				}
			});
			
			// The album tab switches only when the header knows of a non-zero album count.
			// mAlbumsTotal must hold a decimal integer for parseInt to succeed, and an empty or
			// missing count leaves the tab without effect.
			mArtistAlbumView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					int albumNum = 0;
					
					if (mArtistDetail != null && (!StringUtils.isEmpty(mArtistDetail.mAlbumsTotal))) {
						albumNum = Integer.parseInt(mArtistDetail.mAlbumsTotal);
					}

					if (albumNum != 0) {
						processTabClick(1);
					}
				}
			});
	    }
		
		
		// Song footer: one view with two states, a load-more area (mMoreContainer) and a count bar
		// (mBomContainer). showFooterView1 and unShowFooterView1 flip between the two instead of
		// removing the footer.
		mFootView = LayoutInflater.from(mContext).inflate(R.layout.local_bottom_bar_3, null);
		mFootView.setVisibility(View.VISIBLE);
		mBomContainer = mFootView.findViewById(R.id.bottom_bar);
		mBottomBar = (TextView) mFootView.findViewById(R.id.bottom_bar_title);
		mMoreContainer = mFootView.findViewById(R.id.tingplaza_foot_bottom);
		mMoreCircular = (ProgressBar) mFootView.findViewById(R.id.tingplaza_foot_circular);
		mMoreTextView = (TextView) mFootView.findViewById(R.id.tingplaza_foot_text);
		mMoreTextView.setText("查看更多");
		mMoreTextView.setOnClickListener(new FootViewClickListern());
		
		// Album footer: a separate view, which unShowFooterView2 removes from the list entirely
		// once the last page is in.
		mFootViewForMore2 = LayoutInflater.from(mContext).inflate(R.layout.tingplaza_more_foot, null);
		mMoreCircular2 = (ProgressBar) mFootViewForMore2.findViewById(R.id.tingplaza_foot_circular);
		mMoreTextView2 = (TextView) mFootViewForMore2.findViewById(R.id.tingplaza_foot_text);

		if (isInNightMode()) {
			mDetailHeadView.setBackgroundResource(R.drawable.night_mode_general_backplane_album_ash);
			mAristSongView.setBackgroundResource(R.drawable.night_mode_bg_artist_tab);
			mArtistAlbumView.setBackgroundResource(R.drawable.night_mode_bg_artist_tab);
			
			ColorStateList csl = mContext.getResources().getColorStateList(R.color.night_mode_my_fav_tab_text);
			mAristSongView.setTextColor(csl);
			mArtistAlbumView.setTextColor(csl);
			
			int color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
			mArtistTitleView.setTextColor(color);
			
			color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item_2);
			mArtistCmpView.setTextColor(color);
			mArtistAreaView.setTextColor(color);
	 		
			color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
			if (mTitleBar != null) {
				mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
				mTitleView.setTextColor(color);
			}
			
			mMoreTextView.setTextColor(color);
			
			Drawable background = getResources().getDrawable(R.drawable.night_mode_more_footer_img);
			mMoreTextView.setBackgroundDrawable(background);
			
			mMoreTextView2.setTextColor(color);
			mFootViewForMore2.setBackgroundDrawable(background);			
		}
	}
	
	private void setupTitle() {
		mTitleView.setText("歌手");
		
		mBackButton = (ImageButton)findViewById(R.id.title_bar_left);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTingPlazaActivity.goBack();
			}
		});
		
		mRightButton = (ImageButton)findViewById(R.id.title_bar_right);
		mRightButton.setVisibility(INVISIBLE);
	}
	
	/**
	 * Source label stamped on songs and albums before they are played, downloaded or favourited;
	 * an empty or null mFrom falls back to a fixed label.
	 */
	private String getFrom(){
		return StringUtils.isEmpty(mFrom)?"歌手":mFrom;
	}
	/**
	 * Clears drawing caches and drops the view references, releases the controller's cached data
	 * and cancels the running scanner. The two list views keep their references, and
	 * mTingPlazaActivity is cleared last.
	 */
	@Override
	public void release() {
		mRes = null;
		mInflater = null;
		
		if (mImageHeaderView != null) {
	    	mImageHeaderView.destroyDrawingCache();
	    	mImageHeaderView = null;
	    }
	      
	      if (mHeadTipsView != null) {
	    	  mHeadTipsView.destroyDrawingCache();
	    	  mHeadTipsView = null;
	      }
	      
	      if (mHeadGallery != null) {
	    	  mHeadGallery.destroyDrawingCache();
	    	  mHeadGallery = null;
	      }
	      
	      if (mViewContainer1 != null) {
	    	  mViewContainer1.destroyDrawingCache();
	    	  mViewContainer1 = null;
	      }
	      
	      if (mNoItems1 != null) {
	    	  mNoItems1.destroyDrawingCache();
	    	  mNoItems1 = null;
	      }
	      
	      if (mListView1 != null) {
	     	  mListView1.destroyDrawingCache();
	      }
	      
	      if (mFootView != null) {
	    	  mFootView.destroyDrawingCache();
	    	  mFootView = null;
	      }
	      
	      if (mMoreCircular != null) {
	    	  mMoreCircular.destroyDrawingCache();
	    	  mMoreCircular = null;
	      }
	      
	      if (mMoreTextView != null) {
	    	  mMoreTextView.destroyDrawingCache();
	    	  mMoreTextView = null;
	      }
	      
	      if (mViewContainer2 != null) {
	    	  mViewContainer2.destroyDrawingCache();
	    	  mViewContainer2 = null;
	      }
	      
	      if (mNoItems2 != null) {
	    	  mNoItems2.destroyDrawingCache();
	    	  mNoItems2 = null;
	      }
	      
	      if (mListView2 != null) {
	     	  mListView2.destroyDrawingCache();
	      }
	      
	      if (mFootViewForMore2 != null) {
	    	  mFootViewForMore2.destroyDrawingCache();
	    	  mFootViewForMore2 = null;
	      }
	      
	      if (mMoreCircular2 != null) {
	    	  mMoreCircular2.destroyDrawingCache();
	    	  mMoreCircular2 = null;
	      }
	      
	      if (mMoreTextView2 != null) {
	    	  mMoreTextView2.destroyDrawingCache();
	    	  mMoreTextView2 = null;
	      }
	      
	      if (mListenRadioView != null) {
	    	  mListenRadioView.destroyDrawingCache();
	    	  mListenRadioView = null;
	      }
		  
	      if (mArtistImageView != null) {
	    	  mArtistImageView.destroyDrawingCache();
	    	  mArtistImageView = null;
	      }
	      
	      if (mArtistTitleView != null) {
	    	  mArtistTitleView.destroyDrawingCache();
	    	  mArtistTitleView = null;
	      }
	      
	      if (mArtistAreaView != null) {
	    	  mArtistAreaView.destroyDrawingCache();
	    	  mArtistAreaView = null;
	      }
	     
	      if (mArtistCmpView != null) {
	    	  mArtistCmpView.destroyDrawingCache();
	    	  mArtistCmpView = null;
	      }
	      
	      if (mAristSongView != null) {
	    	  mAristSongView.destroyDrawingCache();
	    	  mAristSongView = null;
	      }
	      
	      if (mArtistAlbumView != null) {
	    	  mArtistAlbumView.destroyDrawingCache();
	    	  mArtistAlbumView = null;
	      }
	      
	      if (mOdc != null) {
	    	  mOdc.releaseCacheData();
	    	  mOdc = null;
	      }
	      
		  if (mOnlineContentScanner != null) {
			  mOnlineContentScanner.cancelTask();
		  }
		  mOnlineContentScanner = null;
		  mTingPlazaActivity = null;
	}
	
	/**
	 * On a cache hit, header details are filled on the calling thread without a view update; the
	 * next updateArtistInfoView, which setData calls, shows them. On a miss, a background thread
	 * fetches by the level item's mId_1, skipping ids of 0 or below, and posts the result; a null
	 * result posts nothing.
	 */
	private void getHeadArtistDetails(long artistId) {
		SingerDetails sd = mOdc.getCacheSingerDetails(artistId);
		if (sd != null) {
			if(null == mArtistDetail){
				mArtistDetail = new SingerDetails();
			}
			mArtistDetail.mCompany = sd.mCompany;
			mArtistDetail.mArea = sd.mArea;
			mArtistDetail.mCountry = sd.mCountry;
			mArtistDetail.mSingerBirth = sd.mSingerBirth;
			mArtistDetail.mSingerStar = sd.mSingerStar;
			mArtistDetail.mImageMiddle = sd.mImageMiddle;
			mArtistDetail.mSongsTotal = sd.mSongsTotal;
			mArtistDetail.mAlbumsTotal = sd.mAlbumsTotal;
		}
		else{
			new Thread(){
				public void run() {
					BaiduMp3MusicFile bmmf = getLevelData();
					if (bmmf != null && bmmf.mId_1 > 0) {
						SingerDetails singerDetails = mOdc.getSingerDetails(bmmf.mId_1);
						if(null != singerDetails){
							// Pending detail messages are dropped first, so only the newest result
							// is applied.
							mCurrentHandler.removeMessages(UPDATE_SINGER_DETAILS);
							Message msg = mCurrentHandler.obtainMessage(UPDATE_SINGER_DETAILS);
							msg.obj = singerDetails;
							mCurrentHandler.sendMessage(msg);
						}
					}
				}
			}.start();
		}

	}
	
	public TingPlazaSingerDetailsView(Context context, String from) {
		this(context, null, from);
	}
	
	/**
	 * Starts the singer's radio, and mTingUid must parse as a long. If the current playlist
	 * already has an entry whose mId_1 equals that uid, the entry is reused and isSame tells
	 * playPersonRadio so. Otherwise a new entry is built with the singer's name as track name and
	 * mId_2 of 0, and it gets a fresh mIdInMusicInfo from the shared static counter.
	 */
	private void listenSingerRadio() {
		if(null== mArtistDetail){
			return;
		}
		NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
		ArrayList<BaiduMp3MusicFile> list = nowPlaylistSingleton.getBaiduMp3MusicFiles();
		BaiduMp3MusicFile bmmf = null;
		boolean isSame = false;
		for(BaiduMp3MusicFile bf : list){
			if(bf.mId_1 == Long.parseLong(mArtistDetail.mTingUid)){
				bmmf	=	bf;
				isSame = true;
				break;
			}
		}
		if(!isSame){
			bmmf = new  BaiduMp3MusicFile();
			bmmf.mId_1 = Long.parseLong(mArtistDetail.mTingUid);
			bmmf.mTrackName =mArtistDetail.mName;
			bmmf.mSingerImage = mArtistDetail.mImageSmall;
			bmmf.mId_2 = 0L;
			BaiduMp3MusicFile.mArtistChannelIdInMusicInfo++;
			bmmf.mIdInMusicInfo = BaiduMp3MusicFile.mArtistChannelIdInMusicInfo;
		}
		bmmf.mFrom = "音乐人频道";
		mTingPlazaActivity.playPersonRadio(bmmf,isSame);
	}
	
	/**
	 * Looks up both containers, because setData2 uses mViewContainer1 right after this call. It
	 * then wires the album list with a holder that takes the shared header, the album footer and
	 * an adapter over mDatas2.
	 */
	private void getListView2() {
		mMoreTextView2.setText("更多");
		
		mViewContainer1 = (LinearLayout) findViewById(R.id.ting_plaza_list_container1);
		mViewContainer2 = (LinearLayout) findViewById(R.id.ting_plaza_list_container2);
		
		mNoItems2 = (TextView) mViewContainer2.findViewById(R.id.ting_plaza_list_empty2);
		mListView2 = (ListView) mViewContainer2.findViewById(R.id.ting_plaza_singer_album_list);
	      
		mListView2.setCacheColorHint(0);

		mListView2.setTextFilterEnabled(false);
		mListView2.setOnItemClickListener(mItemClickListener2);
	
		mDetailHeadHolder2 = new FrameLayout(mContext);
		mListView2.addHeaderView(mDetailHeadHolder2, null, false);
		showDetailHeadIn(mDetailHeadHolder2);
		mListView2.setHeaderDividersEnabled(false);
		
		mListView2.addFooterView(mFootViewForMore2);
		
		if (mDatas2 == null) {
			mDatas2 = new ArrayList<BaiduMp3MusicFile>();
		}

		mAdapter2 = new AsyncImageListAdapter(mTingPlazaActivity, R.layout.tingplaza_list_item_1, 0, mDatas2, mListView2);
		if (isInNightMode()) {
			mAdapter2 = new AsyncImageListAdapter(mTingPlazaActivity, R.layout.night_mode_tingplaza_list_item_1, 0, mDatas2, mListView2);
			mListView2.setDivider(getResources().getDrawable(R.drawable.night_mode_line_list_cross));
		} else {
			mAdapter2 = new AsyncImageListAdapter(mTingPlazaActivity, R.layout.tingplaza_list_item_1, 0, mDatas2, mListView2);
			mListView2.setDivider(getResources().getDrawable(R.drawable.line_list_cross));
		}
		
		mListView2.setAdapter(mAdapter2);

		if (isInNightMode()) {
			int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
			mViewContainer2.setBackgroundColor(color);
			
			color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
			mNoItems2.setTextColor(color);
		}
		
	}
	
	/**
	 * Builds the song list each time it is called. It creates the adapter with the day or night
	 * row layout over mDatas1, adds a FrameLayout header holder that receives the shared header,
	 * then adds the footer. Headers and footers go in before setAdapter, which older platform
	 * versions require.
	 */
	private void getListView1() {
		mMoreTextView.setText("更多");
		
		if (mDatas1 == null) {
			mDatas1 = new ArrayList<BaiduMp3MusicFile>();
		}
		if (isInNightMode()) {
			 mAdapter1 = new OnlineSongItemAdapter(mTingPlazaActivity, R.layout.night_mode_tingplaza_list_item_2, 0, mDatas1);
		} else {
			mAdapter1 = new OnlineSongItemAdapter(mTingPlazaActivity, R.layout.tingplaza_list_item_2, 0, mDatas1);
		}
		mViewContainer1 = (LinearLayout) findViewById(R.id.ting_plaza_list_container1);
		mViewContainer2 = (LinearLayout) findViewById(R.id.ting_plaza_list_container2);
		
		mNoItems1 = (TextView) mViewContainer1.findViewById(R.id.ting_plaza_list_empty1);
		mListView1 = (ListView) mViewContainer1.findViewById(R.id.ting_plaza_singer_song_list);
	      
		// A cache colour hint of 0 keeps the list transparent while scrolling, so the container
		// background shows through.
		mListView1.setCacheColorHint(0);

		mListView1.setTextFilterEnabled(false);
		mListView1.setOnItemClickListener(mItemClickListener1);
		// This view listens for scrolls so that it can close the inline row menu.
		mListView1.setOnScrollListener(this);
		
		mDetailHeadHolder1 = new FrameLayout(mContext);
		mListView1.addHeaderView(mDetailHeadHolder1, null, false);
		showDetailHeadIn(mDetailHeadHolder1);
		mListView1.setHeaderDividersEnabled(false);
		
		mListView1.addFooterView(mFootView);
		mListView1.setAdapter(mAdapter1);

		if (isInNightMode()) {
			int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
			mViewContainer1.setBackgroundColor(color);
			
			color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
			mNoItems1.setTextColor(color);
		}	
	}
	
	/**
	 * Sets the total for whichever tab is current, without the MAX_COUNT clamp that the handler
	 * applies.
	 */
	@Override
	public void setTotalCount(int count) {
		if (mCurrentTab == TAB_SONGS) {
			mSongTotalCount = count;
		} else {
			mAlbumTotalCount = count;
		}
	}

	public void setTingPlazaActivity(BaseOnlineActivity TingPlazaActivity) {
		mTingPlazaActivity = TingPlazaActivity;
	}
	
	public void setDataType(int type) {
		mType = type;
	}

	/**
	 * Seeds the header from the level item: mId_1 becomes the singer uid, mTrackName the singer
	 * name, and the optional extras map supplies the album and song totals as strings. The header
	 * fetch then starts with that uid; no view is refreshed until updateArtistInfoView runs.
	 */
	@Override
	public void setLevelData(BaiduMp3MusicFile baiduMp3MusicFile) {
		super.setLevelData(baiduMp3MusicFile);
		if (mArtistDetail == null) {
			mArtistDetail = new SingerDetails();
		}
		mArtistDetail.mTingUid = Long.toString(baiduMp3MusicFile.mId_1);
		mArtistDetail.mName = baiduMp3MusicFile.mTrackName;
		if(null != baiduMp3MusicFile.mExtras){
			mArtistDetail.mAlbumsTotal = baiduMp3MusicFile.mExtras.get("albums_total");
			mArtistDetail.mSongsTotal = baiduMp3MusicFile.mExtras.get("songs_total");
		}
		
		
		getHeadArtistDetails(Long.parseLong(mArtistDetail.mTingUid));
	}
	
	//处理列表长按事件的一些局部变量
	private long mSelectedId;
	/**
	 * State kept between building the context menu and handling its choice. onCreateContextMenu
	 * records the selected row's id and names, and the share path reads the names back.
	 */
	private String mCurrentArtistName;
	private String mCurrentAlbumName;
	private String mCurrentTrackName;
		
	private int mSelectedPosition;
	/**
	 * Handles the long-press menu for the song list only; an album-tab selection or an unbuilt
	 * song list returns early. The menu position includes the header holder, so the header count
	 * is subtracted before indexing mDatas1. PAUSE breaks out of the switch, and the other actions
	 * return.
	 */
	@Override
	public void onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		
		if (mCurrentTab == TAB_ALBUMS) {
			return;
		}

		if (mListView1 == null) {
			return;
		}
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int position = info.position - mListView1.getHeaderViewsCount();
		
        // Context menu
		int id = item.getItemId();
		
		BaiduMp3MusicFile baiduMp3MusicFile = mDatas1.get(position);
		
        switch (id) {
        case BaseOnlineActivity.PLAY:
			String title = "";
			BaiduMp3MusicFile bmmf = getLevelData();
			if (bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)){
				title = bmmf.mTrackName;
			}
			
        	mTingPlazaActivity.playMusic(mDatas1, position, title, mFrom);
            return;
        case BaseOnlineActivity.PAUSE:
        	mTingPlazaActivity.pauseMusic(baiduMp3MusicFile.mIdInMusicInfo);
        	break;
        case BaseOnlineActivity.DOWNLOAD:
            LogUtil.d(TAG, "+++DOWNLOAD,id:" + mSelectedId);
            baiduMp3MusicFile.mFrom = getFrom();
            mTingPlazaActivity.insertToDownloadList(baiduMp3MusicFile);
             return;
        case BaseOnlineActivity.MYFAV:
           	  baiduMp3MusicFile.mFrom = getFrom();
          	  mTingPlazaActivity.addMyfavSong(baiduMp3MusicFile);
            return;
        case BaseOnlineActivity.DELMYFAV:
              baiduMp3MusicFile.mFrom = getFrom();
         	  mTingPlazaActivity.delMyfavSong(baiduMp3MusicFile);
            return;
        // Sharing goes through website entry 0. When it is already authorised, it is selected and
        // ShareActivity opens; otherwise a bind-request broadcast is sent with the same details.
        // Both intents carry the names recorded when the menu was built, so onCreateContextMenu
        // must have run for this row.
        case BaseOnlineActivity.SHARE:
        	LogUtil.d(TAG,"+++share on sina, id:"+mSelectedId);
        	if (!NetworkHelpers.isNetworkAvailable(mContext)) 
			{
				ToastUtils.showLongToast(mContext,
						"网络未能成功连接,请检查网络连接状况");
				return;
			}

			Website website = WebsiteManager.getInstance().getWebsite(0);
			boolean isBinded = website.hasAuthorized();
			
			if(isBinded){
				website.setSelected(true);
				startShareActivity(baiduMp3MusicFile);
			}else{
				sendRequestBindBroadcast(baiduMp3MusicFile);
			}
			
			return;
	
        default:
            break;
        }
    }
	
	private void sendRequestBindBroadcast(BaiduMp3MusicFile baiduMp3MusicFile){
		Intent sinaBind = new Intent(MainActivity.ACTION_REQUIRE_BIND_SINA);
		sinaBind.putExtra(MainActivity.SHARE_AUDIO_NAME, mCurrentTrackName);
		sinaBind.putExtra(MainActivity.SHARE_ARTIST_NAME, mCurrentArtistName);
		sinaBind.putExtra(MainActivity.SHARE_ONLINE, true);
		sinaBind.putExtra(MainActivity.SHARE_FROM_LIST, true);
		sinaBind.putExtra(MainActivity.SHARE_URL, baiduMp3MusicFile.mId_1);
		
		mTingPlazaActivity.sendBroadcast(sinaBind);
	}
	
	private void startShareActivity(BaiduMp3MusicFile baiduMp3MusicFile){
		Intent it = new Intent(mContext, ShareActivity.class);
		
		it.putExtra(MainActivity.SHARE_AUDIO_NAME, mCurrentTrackName);
		it.putExtra(MainActivity.SHARE_ARTIST_NAME, mCurrentArtistName);
		it.putExtra(MainActivity.SHARE_ONLINE, true);
		it.putExtra(MainActivity.SHARE_FROM_LIST, true);
        it.putExtra(MainActivity.SHARE_URL, baiduMp3MusicFile.mId_1);
        
        mTingPlazaActivity.startActivity(it);
	}
	
    /**
     * Builds the long-press menu only for positions inside the song data, counting the header;
     * footer presses and menu info of another type add nothing. The play or pause entry and the
     * add or remove favourite entry are chosen from the current state, and the row's names are
     * saved for the share path.
     */
    private final View.OnCreateContextMenuListener mContextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			LogUtil.d(TAG, "+++onCreateContextMenu");
			
			AdapterView.AdapterContextMenuInfo mi;
			
			try {
                 mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
             } catch (ClassCastException e) {
                 return;
             }
             
			 int size = mDatas1.size();
			 int header = ((ListView)v).getFooterViewsCount();
			 int position = mi.position;
			 
			 LogUtil.d(TAG, "++++onCreateContextMenu ,size:" + size + ",footer:" + header +",pos:" + position);
			 if (position < (((ListView)v).getHeaderViewsCount() + size)) {
				 if(mListView1 == null){
					 return;
				 }
				 BaiduMp3MusicFile baiduMp3MusicFile = mDatas1.get(mi.position - mListView1.getHeaderViewsCount());
		         mSelectedId = baiduMp3MusicFile.mIdInMusicInfo;
		         if(mTingPlazaActivity.isPlaying(mSelectedId)){
		        	  menu.add(0, BaseOnlineActivity.PAUSE, 0, "暂停播放");
		         }else{
		        	  menu.add(0, BaseOnlineActivity.PLAY, 0, "播放");
		         }
		         if(mTingPlazaActivity.isMyfav(baiduMp3MusicFile)){
		        	 menu.add(0, BaseOnlineActivity.DELMYFAV, 0, "取消收藏");
		         }else{
		        	 menu.add(0, BaseOnlineActivity.MYFAV, 0, "收藏");
		         }
		         
		         menu.add(0, BaseOnlineActivity.DOWNLOAD, 0, "下载");
		         menu.add(0, BaseOnlineActivity.SHARE, 0, "分享");
		         menu.add(0, BaseOnlineActivity.CANCEL, 0, "取消");
		         
		         mCurrentAlbumName = baiduMp3MusicFile.mAlbumName;
		         mCurrentArtistName = baiduMp3MusicFile.mArtistName;
		         mCurrentTrackName = baiduMp3MusicFile.mTrackName;
		         
		         menu.setHeaderTitle(mCurrentTrackName + " " +mCurrentArtistName);
			}
		}
	};

	/**
	 * invalidateViews rebinds every visible row, so the playing indicator and colours computed in
	 * getView follow the player. This is done only while the song list is visible.
	 */
	@Override
	public void refreshList() {
		super.refreshList();
		if (mListView1 != null && mListView1.getVisibility() == View.VISIBLE) {
			mListView1.invalidateViews();
		}
	}
	
	/**
	 * Shows the song tab with the given rows. The title bar takes the singer name, the header is
	 * refreshed, and getListView1 rebuilds the list before the containers swap. A null list shows
	 * the empty view. Otherwise mDatas1 is replaced in place, which keeps the adapter's list
	 * reference valid, and paging restarts at page 0 with 50 per page.
	 */
	public void setData(ArrayList<BaiduMp3MusicFile> datas) {
		BaiduMp3MusicFile baiduMp3MusicFile = getLevelData();
		if (baiduMp3MusicFile != null && !StringUtils.isEmpty(baiduMp3MusicFile.mTrackName)) {
			mTitleView.setText(baiduMp3MusicFile.mTrackName);
		}
		
		mCurrentTab = TAB_SONGS;
		updateTab();
		//设置歌手头部信息
		updateArtistInfoView();
		
		//显示单曲
		getListView1();
		
		mViewContainer2.setVisibility(View.GONE);
		mViewContainer1.setVisibility(View.VISIBLE);
		mViewContainer1.requestLayout();
		
		if (datas == null) {
			  mNoItems1.setText("没有歌曲");
			  mNoItems1.setVisibility(View.VISIBLE);
			  mListView1.setVisibility(View.GONE);
		} else {
			LogUtil.d(TAG, "+++setData,size:" + datas.size());
			
			mNoItems1.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);

			mSongPage = 0;
			mSongPageNo = ONCE_PAGE_COUNT;
			
			if (mDatas1 == null) {
				mDatas1 = new ArrayList<BaiduMp3MusicFile>();
			}
			mDatas1.clear();
			mDatas1.addAll(datas);
			
			if (mAdapter1 != null) {
				mAdapter1.notifyDataSetChanged();
			}
			
			updateFootview();
		}
	}
	
	/**
	 * Album counterpart of setData. It selects the album tab, rebuilds the album list through
	 * getListView2 and swaps the containers. A null list shows the empty view; otherwise mDatas2
	 * is replaced in place and album paging restarts at page 0 with 30 per page. The header text
	 * is not refreshed here.
	 */
	public void setData2(ArrayList<BaiduMp3MusicFile> datas) {
		mCurrentTab = TAB_ALBUMS;
		LogUtil.d(TAG, "++setData2!!!");
		updateTab();
		
		getListView2();
		
		mViewContainer1.setVisibility(View.GONE);
		mViewContainer2.setVisibility(View.VISIBLE);
		mViewContainer2.requestLayout();
		
		if (datas == null) {
			mNoItems2.setText("没有专辑");
			mNoItems2.setVisibility(View.VISIBLE);
			mListView2.setVisibility(View.GONE);
		} else {
			mNoItems2.setVisibility(View.GONE);
			mListView2.setVisibility(View.VISIBLE);
		
			mAlbumPage = 0;
			mAlbumPageNo = ONCE_PAGE_COUNT_A;
			
			if (mDatas2 == null) {
				mDatas2 = new ArrayList<BaiduMp3MusicFile>();
			}
			mDatas2.clear();
			mDatas2.addAll(datas);

			if (mAdapter2 != null) {
				mAdapter2.notifyDataSetChanged();
			}
			
			updateFootview();
		}
	}
	
	/**
	 * Switches tabs, and a repeat tap on the current tab does nothing. The tab highlight changes
	 * before the level-data and network checks, so it has already moved when one of them returns
	 * early. If the target list was built before, the header moves into it and the containers swap
	 * without a request. Otherwise the loading dialog shows, page 0 is requested, and the handler
	 * builds the list when the reply arrives.
	 */
	private void processTabClick(int tab) {
		if (mCurrentTab == tab) {
			return;
		}
		
		mCurrentTab = tab;
		updateTab();
		
		BaiduMp3MusicFile bmmf = getLevelData();
		if (bmmf == null) {
			LogUtil.d(TAG, "bmmf==null in processTabClick");
			return;
		}
		
		if (mOnlineContentScanner != null) {
			mOnlineContentScanner.cancelTask();
		}
		
		HashMap<String, String> extras = new HashMap<String, String>();
		int dataType;
		
		if (tab == TAB_SONGS) {
			if (!NetworkHelpers.isNetworkAvailable(mContext)) {
				ToastUtils.showShortToast(mContext, "网络未能成功连接，在线功能无法使用");
				return;
			}

			LogUtil.d(TAG, "click tab_songs");
			showMoreLoading2(false);
			if (mListView1 != null) {
				mCurrentTab = tab;
				showDetailHeadIn(mDetailHeadHolder1);
				mViewContainer1.setVisibility(View.VISIBLE);
				mViewContainer2.setVisibility(View.GONE);
			} else {
				mTingPlazaActivity.showDialogLoading();
				
				// Resetting to -1 makes the handler treat the reply as a first load.
				mSongPage = -1;
				dataType = 30;
				extras.put("tinguid", Long.toString(bmmf.mId_1));
				extras.put("page", Integer.toString(0));
				extras.put("pageNo", Integer.toString(mSongPageNo));
				
				mOnlineContentScanner = new OnlineDataScanner(mContext, mCurrentHandler, dataType, extras);
				mOnlineContentScanner.start();
			}
		} else {
			if (!NetworkHelpers.isNetworkAvailable(mContext)) {
				ToastUtils.showShortToast(mContext, "网络未能成功连接，在线功能无法使用");
				return;
			}

			LogUtil.d(TAG, "click tab_albums");
			showMoreLoading1(false);
			if (mListView2 != null) {
				mCurrentTab = tab;
				showDetailHeadIn(mDetailHeadHolder2);
				mViewContainer2.setVisibility(View.VISIBLE);
				mViewContainer1.setVisibility(View.GONE);
			} else {
				mTingPlazaActivity.showDialogLoading();
				dataType = 29;
				extras.put("url", bmmf.mOnlineUrl);
				extras.put("page", Integer.toString(0));
				extras.put("pageNo", Integer.toString(mAlbumPageNo));
				
				mOnlineContentScanner = new OnlineDataScanner(mContext, mCurrentHandler, dataType, extras);
				mOnlineContentScanner.start();
			}
		}
	}
	
	/**
	 * A view can have one parent only, so the shared header moves into the holder of the list
	 * that is shown.
	 */
	private void showDetailHeadIn(FrameLayout holder) {
		if (mDetailHeadView.getParent() != null) {
			((ViewGroup) mDetailHeadView.getParent()).removeView(mDetailHeadView);
		}
		holder.addView(mDetailHeadView);
	}
	
	/**
	 * Marks exactly one of the two tab labels as selected, according to mCurrentTab.
	 */
	private void updateTab() {
		if (mCurrentTab == TAB_SONGS) {
			mAristSongView.setSelected(true);
			mArtistAlbumView.setSelected(false);			
		} else {
			mArtistAlbumView.setSelected(true);
			mAristSongView.setSelected(false);
		}
	}
	
	/**
	 * Renders mArtistDetail into the header, and missing fields fall back to placeholder text. The
	 * image is requested through the shared ImageLoader with memory and disc caching only when a
	 * URL is present, so an empty URL leaves the current picture in place.
	 */
	private void updateArtistInfoView() {
		String singerImage  = "";
		String singerName  = "";
		String singerCountry  = "";
		String singerArea  = "";
		String singerStar = "";
		String singerBirth = "";
		String totalSongs  = "";
		String totalAlbums = "";
		
		if (mArtistDetail != null) {
			singerImage = mArtistDetail.mImageMiddle;
			singerName  = mArtistDetail.mName;
			String singerCompany  = mArtistDetail.mCompany;
			singerArea = mArtistDetail.mArea;
			totalSongs  = mArtistDetail.mSongsTotal;
			totalAlbums = mArtistDetail.mAlbumsTotal;
			singerCountry = mArtistDetail.mCountry;
			singerStar = mArtistDetail.mSingerStar;
			singerBirth = mArtistDetail.mSingerBirth;
		}
		

		
		if (mArtistTitleView != null) {
			if (StringUtils.isEmpty(singerName)) {
				mArtistTitleView.setText("未知歌手");
			} else {
				mArtistTitleView.setText(singerName);
			}
		}
		
		if (mArtistImageView != null) {
			if (!StringUtils.isEmpty(singerImage)) {
				LogUtil.d(TAG, "+++setData,albumImage:" + singerImage);
			   
				DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();
				ImageLoader.getInstance().displayImage(
		                singerImage, mArtistImageView, options);
			}
		}
		
		// The company view shows the birth date with the star sign in brackets, with '-' when no
		// sign is known. A missing birth date gives a fixed unknown line.
		if (mArtistCmpView != null) {
			if (StringUtils.isEmpty(singerBirth)) {
				mArtistCmpView.setText("生日: 未知");
			} else {
				String star = "";
		 		if (TextUtils.isEmpty(singerStar)) {
		 			star = "-";
		 		} else {
		 			star = singerStar + "座";
		 		}
				
		 		try {
					mArtistCmpView.setText("生日: " + singerBirth + "(" + star + ")");

				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Region text prefers mCountry. Otherwise mArea is read as a number: codes 1 to 5 map to
		// fixed region names, and any other number maps to unknown. mArea must parse as a long.
		if (mArtistAreaView != null) {
			if (!StringUtils.isEmpty(singerCountry)) {
				mArtistAreaView.setText("地区: " + singerCountry);
			} else {
				if (StringUtils.isEmpty(singerArea)) {
					mArtistAreaView.setText("地区: 未知");
				} else {
					long area  = Long.parseLong(singerArea);
					
					if (area == 1) {
						singerArea = "内地";
					} else if (area == 2) {
						singerArea = "港台";
					} else if (area == 3) {
						singerArea = "欧美";
					} else if (area == 4) {
						singerArea = "日韩";
					} else if (area == 5) {
						singerArea = "其它";
					} else {
						singerArea = "未知";
					}
				
					mArtistAreaView.setText("地区: " + singerArea);
				}
			}
		}
		
		// Tab labels gain the totals in brackets only when the totals are known; otherwise they
		// keep their earlier text.
		if (mAristSongView != null) {
			if (!StringUtils.isEmpty(totalSongs)) {
				mAristSongView.setText("单曲 (" + totalSongs + ")");
			}
		}
		
		if (mArtistAlbumView != null) {
			if (!StringUtils.isEmpty(totalAlbums)) {
				mArtistAlbumView.setText("专辑 (" + totalAlbums + ")");
			}
		}
	}

	/**
	 * Sets the footer state for the current tab. On page 0 the footer shows only when the total is
	 * positive and at least one full page (50 songs or 30 albums). On later pages the end is
	 * reached once the total is at most page × page size + pageNo.
	 */
	public void updateFootview() {
		if (mCurrentTab == TAB_SONGS) {
			LogUtil.d(TAG, "++updateFootview,totalCount:" + mSongTotalCount + 
					",page:" + mSongPage + ",pageNo:" + mSongPageNo);
			
			if (mSongPage == 0) {
				if (mSongTotalCount > 0 && mSongTotalCount >= ONCE_PAGE_COUNT) {
					showFooterView1();
					mMoreTextView.setText("更多");
				} else {
					unShowFooterView1();
				}
			} else {				
				if (mSongTotalCount <= (mSongPage * ONCE_PAGE_COUNT + mSongPageNo) ) {
					unShowFooterView1();
				} else {
					mMoreTextView.setText("更多");
				}						
			}
		} else {
			LogUtil.d(TAG, "++updateFootview,totalCount:" + mAlbumTotalCount + 
					",page:" + mAlbumPage + ",pageNo:" + mAlbumPageNo);
			
			if (mAlbumPage == 0) {
				if (mAlbumTotalCount > 0 && mAlbumTotalCount >= ONCE_PAGE_COUNT_A) {
					showFooterView2();
					if (mMoreTextView2 != null) {
						mMoreTextView2.setText("更多");
					}
				} else {
					unShowFooterView2();
				}
			} else {				
				if (mAlbumTotalCount <= (mAlbumPage * ONCE_PAGE_COUNT_A + mAlbumPageNo) ) {
					unShowFooterView2();
				} else {
					if (mMoreTextView2 != null) {
						mMoreTextView2.setText("更多");
					}						
				}						
			}
		}
	}
	
	/**
	 * Re-adds the song footer if it was removed, or else makes it visible, and switches it to the
	 * load-more state with the spinner hidden. mListView1 must already exist.
	 */
	private void showFooterView1() {
		LogUtil.d(TAG, "++updateFootview,showFooterView1,foot count:" + mListView1.getFooterViewsCount());
		if (mListView1.getFooterViewsCount() == 0) {
			mListView1.addFooterView(mFootView);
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
	 * End of the song list: the footer stays attached but turns into the count bar, filled from
	 * the songs_count string with the clamped mSongTotalCount. When the footer is not attached,
	 * nothing is shown.
	 */
	private void unShowFooterView1() {
		LogUtil.d(TAG, "++updateFootview,unShowFooterView!!:");
		if (mMoreCircular != null) {
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.INVISIBLE);
		}
		
		if (mFootView != null) {
			if (mListView1.getFooterViewsCount() != 0) {
				mBottomBar.setText(getResources().getString(R.string.songs_count, mSongTotalCount));
				mBomContainer.setVisibility(View.VISIBLE);
				mMoreContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Both states keep the spinner hidden and only the label changes, between a waiting message
	 * and the load-more label. The label changes only when the spinner view exists.
	 */
	public void showMoreLoading1(boolean bo) {
		if (bo) {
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
	 * Re-adds the album footer after unShowFooterView2 has removed it, and makes it visible either
	 * way.
	 */
	private void showFooterView2() {
		LogUtil.d(TAG, "++updateFootview,showFooterView2,foot count:" + mListView2.getFooterViewsCount());
		if (mListView2.getFooterViewsCount() == 0) {
			mListView2.addFooterView(mFootViewForMore2);
			mFootViewForMore2.setVisibility(View.VISIBLE);
		} else {
			mFootViewForMore2.setVisibility(View.VISIBLE);
		}

		if (mMoreCircular2 != null) {
			mMoreCircular2.setIndeterminate(false);
			mMoreCircular2.setVisibility(View.GONE);
		}
	}
	
	private void unShowFooterView2() {
		LogUtil.d(TAG, "++updateFootview,unShowFooterView!!:");
		if (mMoreCircular2 != null) {
			mMoreCircular2.setIndeterminate(false);
			mMoreCircular2.setVisibility(View.INVISIBLE);
		}
		
		if (mFootViewForMore2 != null) {
			if (mListView2.getFooterViewsCount() != 0) {
				mListView2.removeFooterView(mFootViewForMore2);
			}
		}
	}
	
	
	public void showMoreLoading2(boolean bo) {
		if (bo) {
			if (mMoreCircular2 != null) {
				mMoreCircular2.setIndeterminate(false);
				mMoreCircular2.setVisibility(View.GONE);
				mMoreTextView2.setText("载入中，请稍候...");
			}		
		} else {
			if (mMoreCircular2 != null) {
				mMoreCircular2.setIndeterminate(false);
				mMoreCircular2.setVisibility(View.GONE);
				mMoreTextView2.setText("更多");
			}			
		}
	}
	
	/**
	 * Restyles everything for the new mode. Adapters are recreated with the other row layout,
	 * because the layout id is fixed per adapter, but only when their list holds rows. Container
	 * backgrounds, empty views, the header, tabs, title bar and footers are recoloured directly,
	 * and the album list's divider is set last for both modes.
	 */
	@Override
	public void switchNightMode(boolean isNightMode) {
		super.switchNightMode(isNightMode);
		
		if (isNightMode) {
			int colorBg = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
			if (mListView1 != null) {
				if (mDatas1 != null && mDatas1.size() > 0) {
					mAdapter1 = new OnlineSongItemAdapter(mTingPlazaActivity, R.layout.night_mode_tingplaza_list_item_2, 0, mDatas1);
					mListView1.setAdapter(mAdapter1);
				}
				mViewContainer1.setBackgroundColor(colorBg);
			}
			
			if (mListView2 != null) {
				if (mDatas2 != null && mDatas2.size() > 0) {
					mAdapter2 = new AsyncImageListAdapter(mTingPlazaActivity, R.layout.night_mode_tingplaza_list_item_1, 0, mDatas2, mListView2);
					mListView2.setAdapter(mAdapter2);
				}
				mViewContainer2.setBackgroundColor(colorBg);
			}
			
			int color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);		
			if (mNoItems1 != null) {
				mNoItems1.setTextColor(color);
				mNoItems1.setBackgroundColor(colorBg);
			}			
			
			if (mNoItems2 != null) {
				mNoItems2.setTextColor(color);
				mNoItems2.setBackgroundColor(colorBg);
			}			
			
			mDetailHeadView.setBackgroundResource(R.drawable.night_mode_general_backplane_album_ash);
			mAristSongView.setBackgroundResource(R.drawable.night_mode_bg_artist_tab);
			mArtistAlbumView.setBackgroundResource(R.drawable.night_mode_bg_artist_tab);
			
			ColorStateList csl = mContext.getResources().getColorStateList(R.color.night_mode_my_fav_tab_text);
			mAristSongView.setTextColor(csl);
			mArtistAlbumView.setTextColor(csl);
			
			color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
			mArtistTitleView.setTextColor(color);
			
			color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item_2);
			mArtistCmpView.setTextColor(color);
			mArtistAreaView.setTextColor(color);
	 		
			color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
			if (mTitleBar != null) {
				mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
				mTitleView.setTextColor(color);
			}
			
			mMoreTextView.setTextColor(color);
			
			Drawable background = getResources().getDrawable(R.drawable.night_mode_more_footer_img);
			mMoreTextView.setBackgroundDrawable(background);
			
			mMoreTextView2.setTextColor(color);
			mFootViewForMore2.setBackgroundDrawable(background);			
		} else {
			int colorBg = mContext.getResources().getColor(R.color.color_window_bg);
			if (mListView1 != null) {
				if (mDatas1 != null && mDatas1.size() > 0) {
					mAdapter1 = new OnlineSongItemAdapter(mTingPlazaActivity, R.layout.tingplaza_list_item_2, 0, mDatas1);
					mListView1.setAdapter(mAdapter1);
				}
				mViewContainer1.setBackgroundColor(colorBg);
			}
			
			mViewContainer2.setBackgroundColor(colorBg);
			
			if (mListView2 != null) {
				if (mDatas2 != null && mDatas2.size() > 0) {
					mAdapter2 = new AsyncImageListAdapter(mTingPlazaActivity, R.layout.tingplaza_list_item_1, 0, mDatas2, mListView2);
					mListView2.setAdapter(mAdapter2);
				}
			}
			
			int color = mContext.getResources().getColor(R.color.textcolor_grid_item);		
			if (mNoItems1 != null) {
				mNoItems1.setTextColor(color);
				mNoItems1.setBackgroundColor(colorBg);
			}			
			
			if (mNoItems2 != null) {
				mNoItems2.setTextColor(color);
				mNoItems2.setBackgroundColor(colorBg);
			}			
			
			mDetailHeadView.setBackgroundResource(R.drawable.general_backplane_album_ash);
			mAristSongView.setBackgroundResource(R.drawable.bg_artist_tab);
			mArtistAlbumView.setBackgroundResource(R.drawable.bg_artist_tab);
			
			ColorStateList csl = mContext.getResources().getColorStateList(R.color.my_fav_tab_text);
			mAristSongView.setTextColor(csl);
			mArtistAlbumView.setTextColor(csl);
			
			color = mContext.getResources().getColor(R.color.textcolor_grid_item);
			mArtistTitleView.setTextColor(color);
			
			color = mContext.getResources().getColor(R.color.textcolor_grid_item_2);
			mArtistCmpView.setTextColor(color);
			mArtistAreaView.setTextColor(color);
	 		
			color = mContext.getResources().getColor(R.color.textcolor_grid_item);
			if (mTitleBar != null) {
				mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
				mTitleView.setTextColor(Color.WHITE);
			}
			
			mMoreTextView.setTextColor(color);
			
			Drawable background = getResources().getDrawable(R.drawable.more_footer_img);
			mMoreTextView.setBackgroundDrawable(background);
			
			mMoreTextView2.setTextColor(color);
			mFootViewForMore2.setBackgroundDrawable(background);	
		}
		
		if (mListView2 != null) {
			mListView2.setDivider(getResources().getDrawable((isNightMode ? R.drawable.night_mode_line_list_cross : R.drawable.line_list_cross)));
		}			
	}
	
	/**
	 * Album row adapter. The icon comes from mSingerImage through ImageLoader with a default
	 * picture as stub, the title from mTrackName, and the second line shows only when mArtistName
	 * is set. Items with a negative mId_1 hide both the icon and the second line.
	 */
	private class AsyncImageListAdapter extends  ArrayAdapter<BaiduMp3MusicFile>{
		int mLayoutID;
		int mNowPlayingPos = -1;

		private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
		private Context mContext;
		private ListView listView;
		LayoutInflater inflater;
		
		public AsyncImageListAdapter(Context context, int resource,
				int textViewResourceId, List<BaiduMp3MusicFile> objects, ListView aListView) {
			super(context, resource, textViewResourceId, objects);
			mContext = context;
			mLayoutID = resource;
			baiduMp3MusicFiles = objects;
			
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			listView = aListView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// reuse views

			TingPlazaActivity.ViewHolder holder;
			if (rowView == null) {
				rowView = inflater.inflate(mLayoutID, null);

				// configure view holder
				holder = new TingPlazaActivity.ViewHolder();
				holder.mIcon = (ImageView) rowView
						.findViewById(R.id.tp_listitem_1_icon);

				holder.mLine1Text = (TextView) rowView
						.findViewById(R.id.tp_listitem_1_title);
				holder.mLine2Text = (TextView) rowView
						.findViewById(R.id.tp_listitem_1_tips);

				rowView.setTag(holder);
			} else {
				holder = (TingPlazaActivity.ViewHolder) rowView.getTag();
			}

			
			// fill data
			BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);
			String imageUrl = item.mSingerImage;
			
			if (!StringUtils.isEmpty(imageUrl)) {
				// The stub stays visible until the image arrives.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.showStubImage(R.drawable.default_album_2)
				.build();
				
				ImageLoader.getInstance().displayImage(
		                imageUrl, holder.mIcon, options);
			} else {
				// Without a URL the default picture is set directly, so a recycled row does not
				// keep an earlier album's image.
				holder.mIcon.setImageResource(R.drawable.default_album_2);
			}
		
			holder.mIcon.setVisibility(View.VISIBLE);
			holder.mLine1Text.setText(item.mTrackName);
			if (StringUtils.isEmpty(item.mArtistName)) {
				holder.mLine2Text.setVisibility(View.GONE);
			} else {
				holder.mLine2Text.setVisibility(View.VISIBLE);
				holder.mLine2Text.setText(item.mArtistName);
			}
		
			if (item.mId_1 < 0) {
				holder.mIcon.setVisibility(View.GONE);
				holder.mLine2Text.setVisibility(View.GONE);
			}
			
			return rowView;
		}
	}
	
	/**
	 * Tap on the song footer's label. It makes the same next-page request as a footer tap in
	 * mItemClickListener1, guarded by the network and non-empty data, and skipped once MAX_COUNT
	 * rows are loaded.
	 */
	class FootViewClickListern implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (!NetworkHelpers.isNetworkAvailable(mContext)) {
				ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
				return;
			}
			if (mDatas1 == null || mDatas1.size() == 0) {
				return;
			}

			int size = mDatas1.size();
			mListView1.getFooterViewsCount();
			HashMap<String, String> extras = new HashMap<String, String>();
			
				if (size < MAX_COUNT) {
					int pageNo = mSongPageNo;
					int page = mSongPage + 1;
					if ((MAX_COUNT - size) > ONCE_PAGE_COUNT) {
						pageNo = ONCE_PAGE_COUNT;
					}

					mMoreTextView.setText("加载中,请稍候...");
					BaiduMp3MusicFile bmmf = getLevelData();
					int dataType = 30;
					
					extras.put("tinguid", Long.toString(bmmf.mId_1));
					extras.put("page", Integer.toString(page));
					extras.put("pageNo", Integer.toString(pageNo));
					
					if (mOnlineContentScanner != null) {
						mOnlineContentScanner.cancelTask();
					}
					
					mOnlineContentScanner = new OnlineDataScanner(mContext, mCurrentHandler, dataType, extras);
					mOnlineContentScanner.start();
					showMoreLoading1(true);
				} 
		}
	}

	/**
	 * Row tap on a song: plays mDatas1 from the index captured at bind time and closes this row's
	 * menu. A tap that ends a long press is swallowed: isLongClick is checked first and then
	 * cleared.
	 */
	class SongItemClickListener implements OnClickListener{
		private  int id;
		Object vh;
		SongItemClickListener(int index,Object v){
			id = index;
			vh = v;
		}

		@Override
		public void onClick(View v) {
			if(vh instanceof  TingPlazaActivity.ViewHolder){
				TingPlazaActivity.ViewHolder vhodler = (TingPlazaActivity.ViewHolder)vh;
				if(!isLongClick){
					String title = "";
					BaiduMp3MusicFile bmmf = getLevelData();
					if (bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)){
						title = bmmf.mTrackName;
					}
					mTingPlazaActivity.playMusic(mDatas1, id, title, getFrom());
					if(vhodler.mMenuLayout.getVisibility() == View.VISIBLE){
		       			vhodler.mMenuLayout.setVisibility(View.GONE);
		       			vhodler.mImgLine.setVisibility(View.VISIBLE);
		       			mShowMenuId = -1;
		       			vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
		       		}

					}
				
				isLongClick = false;
			}
		}
    
	}
	
	/**
	 * mShowMenuId is the mIdInMusicInfo of the row whose inline menu should be open, or -1 for
	 * none. isLongClick carries a long press over to the tap that follows it.
	 */
	public long mShowMenuId = -1;
    public boolean isLongClick = false;
	class SongItemLongClickListener implements OnLongClickListener{

		private  long id;
		Object vh;

		SongItemLongClickListener(long index,Object v){
			id = index;
			vh = v;
		}

		/**
		 * Returning false leaves the press unconsumed, so the platform also delivers the row tap
		 * afterwards, and isLongClick makes that tap skip playback. A closed menu is opened by
		 * recording the id and rebinding through mAdapter1; an open one is closed here.
		 */
		@Override
		public boolean onLongClick(View arg0) {
	           mShowMenuId = id;
	           isLongClick = true;
		      if(vh instanceof  TingPlazaActivity.ViewHolder){
					TingPlazaActivity.ViewHolder vhodler = (TingPlazaActivity.ViewHolder)vh;
					if(vhodler.mMenuLayout.getVisibility() == View.GONE){
						vhodler.mImgLine.setVisibility(View.VISIBLE);
						mShowMenuId = id;
						
						if(mAdapter1 != null){
							mAdapter1.notifyDataSetChanged();
						}
					}
					
				    if(vhodler.mMenuLayout.getVisibility() == View.VISIBLE){
		       			vhodler.mMenuLayout.setVisibility(View.GONE);
		       			vhodler.mImgLine.setVisibility(View.VISIBLE);
		       			mShowMenuId = -1;
		       			vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
		       		}
				}

			return false;
		}
		
		
	}
	
}
