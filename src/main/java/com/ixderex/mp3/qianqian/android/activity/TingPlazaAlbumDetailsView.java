/*
 * Shows one album's details as a single scrolling list. A header with cover image, title, author
 * text, time and song count sits above the song rows, and a footer shows the song count.
 * setLevelData fills the header from the level data's extras map, and setData copies the songs
 * into mDatas and binds a new row adapter. Playback, favorites, downloads and sharing are all
 * delegated to the activity set through setTingPlazaActivity, so that setter must run before
 * setData or any click. The view and its row adapter share mShowMenuId and isLongClick, which
 * decide whose inline menu is open and whether a click plays a song.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.share.Website;
import com.ixderex.mp3.qianqian.android.share.WebsiteManager;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ShareWebsiteDialog;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.EllipsizingTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for ellipsizing so the pull-down button can follow whether the author text is cut off,
 * and for scrolling so an open row menu is closed once the list moves.
 */
public class TingPlazaAlbumDetailsView extends BaseLevelView implements EllipsizingTextView.EllipsizeListener,AbsListView.OnScrollListener {
	private static final String TAG = "TingPlazaAlbumDetailsView";
	Context mContext;
	Resources mRes;
	LayoutInflater mInflater;

	/**
	 * Every delegated action calls get() on this reference, so it must be set through
	 * setTingPlazaActivity before setData runs or any row, menu or button is clicked.
	 */
	WeakReference<BaseOnlineActivity> mTingPlazaActivity;

	
    /**
     * Inflated once and added as the list's header, which shifts every ListView position by
     * getHeaderViewsCount() relative to indexes in mDatas.
     */
    private View mDetailHeadView;
    ImageView mAlbumImageView;
    TextView mAlbumTitleView;
    EllipsizingTextView mAlbumArtistView;
    TextView mAlbumTimeView;
    TextView mAlbumCountView;
    ImageButton mAddFavView;
    ImageView mPullDown;
    private String mFrom;
    
    /**
     * Background drawables that checkIsFav puts on the favorite button for the two states; release
     * clears both.
     */
    private Drawable mAddMyfav;
    private Drawable mCancelMyfav;
    
    /**
     * Holds the last isMyfav answer from checkIsFav, and the favorite button's click uses it to
     * choose between removing and adding the album.
     */
    private boolean mIsFaved;
    
    ImageButton mBackButton;
    TextView mRightButton;
    TextView mTitleView;
    private View mTitleHeadView;
    TextView mHeaderTitle;
    ListView mListView;
    private View mTitleBar;
    TextView mNoItems;    
    
    private View mFootView;
    private TextView mBottomBar;
    
    /**
     * Backing list for the rows; setData clears and refills this same instance, and the adapter is
     * built over it.
     */
    ArrayList <BaiduMp3MusicFile> mDatas = new ArrayList<BaiduMp3MusicFile> ();
    
    BaseAdapter mAdapter;
    
    private long mSelectedId;

    private String mCurrentArtistName;

    private String mCurrentTrackName;
	
	/**
	 * Line limit for the author text while collapsed; the pull-down toggle switches between this
	 * and MAX_LINE.
	 */
	public static final int MAX_ALBUM_LINE = 3;
	
	public static final int MAX_LINE = 100;
	
	/**
	 * True while the author text is expanded to MAX_LINE.
	 */
	boolean mIsPullDown = false;
	
	/**
	 * Latched true on the first expand and never reset here; from then on ellipsizeStateChanged
	 * stops hiding the pull-down button, so the button stays even when expanded text is no longer
	 * cut off.
	 */
	boolean mIsPull;
	
    /**
     * Handles row clicks that come through the ListView itself. With no network it shows a fixed
     * toast and returns before any playback.
     */
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        	if (!NetworkHelpers.isNetworkAvailable(mContext)) {
				ToastUtils.showLongToast(mContext, "\u7f51\u7edc\u672a\u80fd\u6210\u529f\u8fde\u63a5,\u5728\u7ebf\u529f\u80fd\u65e0\u6cd5\u4f7f\u7528");
				return;
        	}
        	if (mDatas != null && mDatas.size() != 0) {
        		int len = mDatas.size();
        		// Positions count the header first. With 1 header and 10 songs, positions 1–10 are
        		// songs and position 11 is the footer, which is only logged.
        		if (position >= len + mListView.getHeaderViewsCount() ) {
        			// more song click
        			LogUtil.d(TAG, "+++onItemClick,more click...");
        		}else {
        			// normal song click
        			String title = "";
        			// The playlist title passed on is the level data's track name, which
        			// getAlbumInfoView overwrites with the album title when the extras have one.
        			BaiduMp3MusicFile bmmf = getLevelData();
        			if (bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)) {
        				title = bmmf.mTrackName ;
        			}
        			// Converts the list position back to a song index, so position 3 with one
        			// header plays mDatas index 2.
        			mTingPlazaActivity.get().playMusic(mDatas, position - mListView.getHeaderViewsCount(), title, mFrom);
        		}
        		
        	}
            
        }
    };
    
    int mType = -1;

	/**
	 * Set by a row's long-click listener and cleared by the next row click, so the click that
	 * follows a long press does not start playback.
	 */
	public boolean isLongClick = false;
    
    /**
     * Song id (mIdInMusicInfo) whose inline menu should be open, or -1 for none. getView compares
     * each row's id against it on every bind.
     */
    public long mShowMenuId = -1;

    public TingPlazaAlbumDetailsView(Context context, String from) {
        this(context, null, from);
    }
    
    /**
     * Inflates the base layout into this view, then builds the header and the title header. It
     * wires the pull-down toggle, configures the list, the title bar and the footer, and finally
     * applies night colors. The header views are looked up before the pull-down listener and the
     * night colors use them, and the header is added before setData later calls setAdapter.
     */
    public TingPlazaAlbumDetailsView(Context context, AttributeSet attrs, String from) {
        super(context, attrs);
        mFrom = from;
        mContext = context;
        mRes = mContext.getResources();
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.tingplaza_album_details_view, this, true);
		
		if (mDetailHeadView == null) {
			mDetailHeadView = mInflater.inflate(R.layout.tingplaza_album_details_view_head, null);
	        mAlbumImageView = (ImageView)mDetailHeadView.findViewById (R.id.tingplaza_head_album_image);
	        mAlbumTitleView = (TextView) mDetailHeadView.findViewById (R.id.tingplaza_head_album_title);
	        mAlbumArtistView = (EllipsizingTextView) mDetailHeadView.findViewById (R.id.tingplaza_head_album_artist);
	        mAlbumTimeView = (TextView) mDetailHeadView.findViewById (R.id.tingplaza_head_album_time);
	        mAlbumCountView = (TextView) mDetailHeadView.findViewById(R.id.tingplaza_head_album_count);
	        mAddFavView = (ImageButton) mDetailHeadView.findViewById (R.id.tingplaza_head_album_myfav);
	        
	        // Registers this view so ellipsizeStateChanged learns when the author text gets cut
	        // off.
	        mAlbumArtistView.addEllipsizeListener(this);
	        
	        mPullDown = (ImageButton) mDetailHeadView.findViewById (R.id.tingplaza_head_album_pulldown); 
		}
		
		if (mTitleHeadView == null) {
			mTitleHeadView = mInflater.inflate(R.layout.myting_album_layout_head, null);
			mHeaderTitle =  (TextView) mTitleHeadView.findViewById(R.id.myting_head_album_title);
		}
		
		// Toggles the author text. When expanded it collapses to MAX_ALBUM_LINE lines with the
		// pull-up icon, and otherwise it expands to MAX_LINE lines with the drop-down icon and
		// sets mIsPull.
		mPullDown.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mIsPullDown){
					mPullDown.setImageResource(R.drawable.btn_pullup);
					mAlbumArtistView.setMaxLines(MAX_ALBUM_LINE); 
					mIsPullDown =false;
				}else {
					mIsPull = true;
					mPullDown.setImageResource(R.drawable.btn_dropdown);
					mAlbumArtistView.setMaxLines(MAX_LINE); 
					mIsPullDown = true;
				}
				
			}
		});

        mListView = (ListView) findViewById(R.id.ting_plaza_album_song_list);
        mListView.requestFocus();
        // A cache color hint of 0 is transparent, so the list's own background shows through while
        // scrolling.
        mListView.setCacheColorHint(0);
        mListView.setTextFilterEnabled(false);
        mListView.setOnItemClickListener(mItemClickListener);  
        mListView.setOnScrollListener(this);
        // The header is added with no data and as not selectable, so it carries no song and shifts
        // song positions by one.
        mListView.addHeaderView(mDetailHeadView, null, false);
        mListView.setHeaderDividersEnabled(true);
              
        mTitleBar = findViewById(R.id.title_bar);
        mTitleView = (TextView) findViewById(R.id.title_bar_title);
        setupTitle();
        
        // Inflated now but added as a list footer only in setData, and only when no footer is
        // present yet.
        mFootView = LayoutInflater.from(mContext).inflate(R.layout.bottom_bar_no_line, null);
        mBottomBar = (TextView)mFootView.findViewById(R.id.bottom_bar_title);
        
        mNoItems = (TextView) findViewById(R.id.ting_plaza_album_song_list_empty);
        // Night styling at construction repeats what switchNightMode(true) applies later.
        if(isInNightMode()){
        	int color = getResources().getColor(R.color.night_mode_color_window_bg);
        	mListView.setBackgroundColor(color);
        	color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
            mTitleView.setTextColor(color);
            mNoItems.setTextColor(color);
            mAlbumTitleView.setTextColor(color);
            mHeaderTitle.setTextColor(color);
            
            color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item_2);
            mAlbumTimeView.setTextColor(color);
            mAlbumCountView.setTextColor(color);
            mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
            mDetailHeadView.setBackgroundResource(R.drawable.night_mode_general_backplane_album_ash);
        }
    }
    
    /**
     * Puts a fixed text in the title bar, which setData replaces with the album title when there
     * is one. The back button hands control to the activity's goBack, and the right button is
     * hidden but still takes up its space.
     */
    private void setupTitle() {
        mTitleView.setText("\u4e13\u8f91");
        
        mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	mTingPlazaActivity.get().goBack();
            }
        });
        
        mRightButton = (TextView) findViewById(R.id.title_bar_right);
        mRightButton.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Drops the context, the adapter, the header and list views, the drawables and the activity
     * reference. setData, checkIsFav and the click handlers dereference these fields without
     * checks, so they cannot run on a released view.
     */
    @Override
    public void release() {
    	LogUtil.d(TAG, "++release");
    	mContext = null;
    	mRes = null;
    	mInflater = null;
    	mAdapter = null;

    	if (mAlbumImageView != null) {
    		mAlbumImageView.destroyDrawingCache();
    		mAlbumImageView = null;
    	}
    	if (mAlbumTitleView != null) {
    		mAlbumTitleView.destroyDrawingCache();
    		mAlbumTitleView = null;
    	}
    	if (mAlbumArtistView != null) {
    		mAlbumArtistView.destroyDrawingCache();
    		mAlbumArtistView = null;
    	}
    	if (mAlbumTimeView != null) {
    		mAlbumTimeView.destroyDrawingCache();
    		mAlbumTimeView = null;
    	}
    	if (mAlbumCountView != null) {
    		mAlbumCountView.destroyDrawingCache();
    		mAlbumCountView = null;
    	}
    	if (mAddFavView != null) {
    		mAddFavView.destroyDrawingCache();
    		mAddFavView = null;
    	}
    	if (mNoItems != null) {
    		mNoItems.destroyDrawingCache();
    		mNoItems = null;
    	}
    	if (mListView != null) {
    		mListView.destroyDrawingCache();
    		mListView = null;
    	}
    	mAddMyfav = null;
    	mCancelMyfav = null;
    	mTingPlazaActivity = null;
    }

    /**
     * Runs context-menu actions on the song under the menu. The menu position is converted to an
     * mDatas index by subtracting the header count, so with one header, menu position 4 is song
     * index 3.
     */
    @Override
    public void onContextItemSelected(MenuItem item) {
    	if (mListView == null) {
    		return;
    	}
    	
    	AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int position = menuInfo.position - mListView.getHeaderViewsCount();
    	
    	int id = item.getItemId();
    	
    	BaiduMp3MusicFile song = mDatas.get(position);
    	switch (id) {
    	
    	// Item ids map to play (0), pause (1), download (2), add favorite (3), share (4) and
    	// remove favorite (5); any other id does nothing.
    	case 0:
    		String title = "";
			BaiduMp3MusicFile bmmf = getLevelData();
			if (bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)) {
				title = bmmf.mTrackName ;
			}
    		// Unlike the list click listener, this passes the already header-adjusted index
    		// straight to playMusic.
    		mTingPlazaActivity.get().playMusic(mDatas, position, title, mFrom);
    		break;
    	case 1:
    		mTingPlazaActivity.get().pauseMusic(song.mIdInMusicInfo);
    		break;
    	case 2:
    		LogUtil.d(TAG, "+++DOWNLOAD,id:" + mSelectedId);
    		// Download and both favorite actions stamp the song with this view's source tag before
    		// handing it over.
    		song.mFrom = mFrom;
    		mTingPlazaActivity.get().insertToDownloadList(song);
    		break;
    	
    	case 3:
    		song.mFrom = mFrom;
    		mTingPlazaActivity.get().addMyfavSong(song);
    		break;
    		
        case 5:
        	song.mFrom = mFrom;
        	mTingPlazaActivity.get().delMyfavSong(song);
            break;
            
        // The names are stored in fields first because both share paths read mCurrentTrackName and
        // mCurrentArtistName rather than the song. Sharing uses website 0 from WebsiteManager: if
        // it is authorized it is marked selected and the share screen opens, and otherwise a bind
        // request is broadcast.
        case 4:
        	LogUtil.d(TAG, "+++share on sina, id:" + mSelectedId);
        	mCurrentTrackName = song.mTrackName;
        	mCurrentArtistName = song.mArtistName;
        	if(!NetworkHelpers.isNetworkAvailable(mContext)){
        		ToastUtils.showLongToast(mContext, "\u7f51\u7edc\u672a\u80fd\u6210\u529f\u8fde\u63a5,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u72b6\u51b5");
        		break;
        	}
        	Website website = WebsiteManager.getInstance().getWebsite(0);
        	if(website.hasAuthorized()){
        		website.setSelected(true);
        		startShareActivity(song);
        	}else{
        		sendRequestBindBroadcast(song);
        	}
                
            break;
   
        default:
            break;
    	}
    }
    
    
    /**
     * Broadcasts a bind request that carries the same extras as startShareActivity, with the
     * song's mId_1 as the share URL.
     */
    private void sendRequestBindBroadcast(BaiduMp3MusicFile info) {
        Intent intent = new Intent(MainActivity.ACTION_REQUIRE_BIND_SINA);
        intent.putExtra(MainActivity.SHARE_AUDIO_NAME,  mCurrentTrackName);
        intent.putExtra(MainActivity.SHARE_ARTIST_NAME, mCurrentArtistName);
        intent.putExtra(MainActivity.SHARE_ONLINE, true);
        intent.putExtra(MainActivity.SHARE_FROM_LIST, true);
        intent.putExtra(MainActivity.SHARE_URL, info.mId_1);

        mTingPlazaActivity.get().sendBroadcast(intent);
    }
    
    /**
     * Opens ShareActivity through the held activity, using the names stored by
     * onContextItemSelected and the song's mId_1 as the URL.
     */
    private void startShareActivity(BaiduMp3MusicFile info) {
        Intent it = new Intent(mContext, ShareActivity.class);
        
        it.putExtra(MainActivity.SHARE_AUDIO_NAME,  mCurrentTrackName);
        it.putExtra(MainActivity.SHARE_ARTIST_NAME, mCurrentArtistName);
        it.putExtra(MainActivity.SHARE_ONLINE, true);
        it.putExtra(MainActivity.SHARE_FROM_LIST, true);
        it.putExtra(MainActivity.SHARE_URL, info.mId_1);
        
        mTingPlazaActivity.get().startActivity(it);
    }
    
    /**
     * Redraws the rows without rebinding data, so the play indicator and colors follow playback
     * changes. It does nothing when the list is missing after release or is not visible.
     */
    @Override   
    public void refreshList() {
    	super.refreshList();
    	if (mListView != null && mListView.getVisibility() == View.VISIBLE) {
    		mListView.invalidateViews();
    	}
    }

    public void setTingPlazaActivity (WeakReference<BaseOnlineActivity>  tingPlazaActivity) {
    	mTingPlazaActivity = tingPlazaActivity;
    }
    
    public void setDataType(int type) {
    	mType = type;
    	LogUtil.d(TAG, "setDataType type : " + type);
    }


    /**
     * Stores the level data in the base class, then fills the header only when extras are present;
     * null data or null extras leave the header as it was.
     */
    @Override
    public void setLevelData(BaiduMp3MusicFile bmmf) {
        super.setLevelData(bmmf);
       if (bmmf != null && bmmf.mExtras != null) {
            HashMap<String, String> hashMap = bmmf.mExtras;
            getAlbumInfoView(hashMap);
       }
    }
    
    
    /**
     * Fills the header from the extras keys album_title, album_publishtime, album_songs_total,
     * album_author, album_image and header_title. It uses fallbacks for missing values and a
     * separate layout for data type 1.
     */
    private void getAlbumInfoView( HashMap<String, String>  hashMap){
    	String albumTitle = hashMap.get("album_title");
        String albumPublishTime = hashMap.get("album_publishtime");
        String albumSongsTotal = hashMap.get("album_songs_total");
        String albumAuthor = hashMap.get("album_author");
        String image = hashMap.get("album_image"); 
        String title = hashMap.get("header_title");
        // A missing author makes replace throw a NullPointerException, which is caught and
        // printed. The author stays null and falls through to the fallback text below.
        try {
			albumAuthor = albumAuthor.replace("<br>", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
        BaiduMp3MusicFile bmmf = getLevelData();
        // Both branches keep the favorite button invisible, and only data type 1 shows the
        // pull-down button.
        if (bmmf != null && bmmf.mDataType == 1) {
        	mAddFavView.setVisibility(View.INVISIBLE);
        	mPullDown.setVisibility(View.VISIBLE);
        }else {
        	mAddFavView.setVisibility(View.INVISIBLE);
        	mPullDown.setVisibility(View.GONE);
        }
        
        // A missing album title falls back to the level data's track name or a fixed placeholder.
        // A present title is written back into the level data, so setData's title bar and the
        // playlist title passed to playMusic use it.
        if (StringUtils.isEmpty(albumTitle)) {
        	if (bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)) {
        		albumTitle = bmmf.mTrackName;
        	}else {
        		albumTitle = "\u672a\u77e5\u4e13\u8f91";
        	}
        }else {
        	bmmf.mTrackName = albumTitle;
        }
        mAlbumTitleView.setText(albumTitle);
        
        // Loads the cover asynchronously with memory and disk caching. An empty URL leaves
        // whatever image the view already had.
        if (!StringUtils.isEmpty(image)) {
        	LogUtil.d(TAG, "+++setData,albumImage:" + image);
        	DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory()
					.cacheOnDisc()
					.build();
    		ImageLoader.getInstance().displayImage(image , mAlbumImageView, options);
    	} 
        
        // The count text is set only when a total is given, so an empty value leaves the previous
        // text.
        if (!StringUtils.isEmpty(albumSongsTotal)) { 
        	mAlbumCountView.setText("\u6b4c\u66f2\u6570\uff1a" + albumSongsTotal + "\u9996");
        }
               
        // The time label gets one of two fixed prefixes depending on the data type, and data type
        // 1 also appends trailing spaces. An empty time clears the label.
        if (StringUtils.isEmpty(albumPublishTime)) {
        	mAlbumTimeView.setText("");
        } else {
        	if (bmmf != null && bmmf.mDataType == 1) {
        		mAlbumTimeView.setText("\u521b\u5efa\u65f6\u95f4: " + albumPublishTime + "   ");
        	}else {
        		mAlbumTimeView.setText("\u53d1\u884c\u65f6\u95f4: " + albumPublishTime);
        	}            
        }
        
        // A missing author shows the level data's track name, and when that is missing too, a
        // fixed placeholder.
        if (StringUtils.isEmpty(albumAuthor)) {
        	if (bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)) {
        		mAlbumArtistView.setText(bmmf.mTrackName);
        	}else {
        		mAlbumArtistView.setText("\u6b4c\u624b");
        	}            
        } else {
        	mAlbumArtistView.setText(albumAuthor);
        }
        
        // Data type 1 hides the title and count, lets the author text wrap to 3 lines and shows
        // header_title. It also uses fixed grays: 157 for the author and 190 for the time. Other
        // types only set the time to gray 157.
        if (bmmf != null && bmmf.mDataType == 1) {
        	mAlbumTitleView.setVisibility(View.GONE);
        	mAlbumCountView.setVisibility(View.GONE);
        	
        	mAlbumArtistView.setSingleLine(false);
        	mAlbumArtistView.setMaxLines(3);
        	mHeaderTitle.setText(title);
        	mAlbumArtistView.setTextColor(Color.argb(255, 157, 157, 157));
        	mAlbumTimeView.setTextColor(Color.argb(255, 190, 190, 190));
        	
        }else {
        	mAlbumTimeView.setTextColor(Color.argb(255, 157, 157, 157));
        }
    }

    /**
     * Updates the title bar and favorite state, then shows either the empty message or the songs.
     * A null argument hides the list; an empty but non-null list still shows the list with a
     * footer counting 0.
     */
    public void setData(ArrayList<BaiduMp3MusicFile> infos) {
    	BaiduMp3MusicFile bmmf = getLevelData();
        if (bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)) {
        	mTitleView.setText(bmmf.mTrackName);
        }
        checkIsFav();
        if(null == infos) {
        	mNoItems.setText("\u6ca1\u6709\u6b4c\u66f2");
        	mNoItems.setVisibility(View.VISIBLE);
        	mListView.setVisibility(View.GONE);
        } else {
        	mListView.setVisibility(View.VISIBLE);
        	mNoItems.setVisibility(View.GONE);
        	
        	if (mDatas == null) {
        		mDatas = new ArrayList<BaiduMp3MusicFile>();
        	}
        	mDatas.clear();
           	mDatas.addAll(infos);
        	
           	// The footer-count check keeps repeated setData calls from adding the footer twice.
           	if (mListView.getFooterViewsCount() == 0) {
           		mListView.addFooterView(mFootView);
           	}
           	// The footer text is the songs_count format resource filled with the number of songs,
           	// such as 12 for a 12-song list.
           	mBottomBar.setText(mRes.getString(R.string.songs_count, infos.size()));
           	
           	// A new adapter is built on every call, using the night or day row layout to match the
           	// current mode.
           	if(isInNightMode()){
           		mAdapter = new OnlineSongItemAdapter(mTingPlazaActivity.get(), R.layout.night_mode_tingplaza_list_item_2,0, mDatas);
           	}else{
           		mAdapter = new OnlineSongItemAdapter(mTingPlazaActivity.get(), R.layout.tingplaza_list_item_2,0, mDatas);
           	}
           	mListView.setAdapter(mAdapter); 
           	if (mAdapter != null) {
           		mAdapter.notifyDataSetChanged();
           	}
        }
    }
    
    /**
     * Asks the activity whether the level data is a favorite and sets the button's background and
     * mIsFaved to match. It then installs a listener that removes or adds the album based on that
     * stored flag. The flag changes only when checkIsFav runs again.
     */
    public void checkIsFav() {
    	if(mTingPlazaActivity.get().isMyfav(getLevelData())){
    		mAddFavView.setBackgroundDrawable(mCancelMyfav);
    		mIsFaved = true;
    	}else{
    		mAddFavView.setBackgroundDrawable(mAddMyfav);
    		mIsFaved = false;
    	}
    	mAddFavView.setOnClickListener(new OnClickListener() {
    		@Override
            public void onClick(View v) {
    			if(mIsFaved){
    				mTingPlazaActivity.get().delMyfavAlbum(getLevelData());
    			}else{
    				mTingPlazaActivity.get().addMyfavAlbum(getLevelData());
    			}
            }
    	});
    }
    
	/**
	 * Only logs the first visible position; scrolling is handled in onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		LogUtil.d(TAG, "onScroll firstVisibleItem : " + firstVisibleItem); 
		
	}

	/**
	 * Any scroll state other than idle closes the open row menu. The cast and call sit in a try,
	 * so an exception, such as a null adapter before setData, is printed and scrolling goes on.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			LogUtil.d(TAG, "++onScrollStateChanged,not show menu:");
			try {
				((OnlineSongItemAdapter) mAdapter).hideMenu();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Builds song rows over the same list as mDatas. Each row carries an inline menu for favorite,
	 * download and share that opens only for the song whose id matches the outer mShowMenuId.
	 */
	private class OnlineSongItemAdapter extends ArrayAdapter<BaiduMp3MusicFile> {

        private Context mContext;
        int mLayoutID;
        private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
        LayoutInflater inflater;
        
        /**
         * Track or artist names equal to this marker are shown with the same fixed placeholders as
         * empty names.
         */
        public static final String UNKNOWN_STRING = "<unknown>";
        
        public OnlineSongItemAdapter(Context context, int resource, int textViewResourceId, List<BaiduMp3MusicFile> objects) {
			
			super(context, resource, textViewResourceId, objects);
			mContext = context;
			mLayoutID = resource;
			baiduMp3MusicFiles = objects;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}
        
        /**
         * Clears the open-menu id and rebinds, and getView then closes the menu on every row.
         */
        public void hideMenu(){
        	mShowMenuId = -1;
        	this.notifyDataSetChanged();
        }

        
    	/**
    	 * Reuses recycled row views through the holder in their tag. Because a recycled holder may
    	 * have shown another song, every listener, menu state, number, label and color is set
    	 * again on each call.
    	 */
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
			
        
    			final BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);
    			final long id = item.mIdInMusicInfo;
    			
    			
    			getLevelData();

    			final TingPlazaActivity.ViewHolder holder;

    			// When view is not null, we can reuse it directly, there is no need
    			// to re-inflate it.
    			if (convertView == null) {			
    				convertView = inflater.inflate(mLayoutID, null);
    				holder = new TingPlazaActivity.ViewHolder();
    				
    				holder.mIndicator = (ImageView) convertView.findViewById(R.id.tp_list_item_2_state);
    				holder.mPos = (TextView) convertView.findViewById(R.id.tp_list_item_2_pos);
    				holder.mLine1Text = (TextView) convertView.findViewById(R.id.tp_list_item_2_title);
    				holder.mLine2Text = (TextView) convertView.findViewById(R.id.tp_list_item_2_tips);
    				
    				holder.mArrowContainer = (RelativeLayout) convertView.findViewById(R.id.local_list_item_arrow_container);
					holder.mMenuLayout = (LinearLayout) convertView.findViewById(R.id.local_list_click_menu);
					holder.itemContainer = (RelativeLayout) convertView.findViewById(R.id.local_list_item_name_container);
    				holder.hint = (ImageView) convertView.findViewById(R.id.local_list_item_5_arrow);
    				holder.mImgLine = (ImageView) convertView.findViewById(R.id.hot_list_item_line);

					
					holder.mMenuFav = convertView.findViewById(R.id.menu_txt_fav);
					holder.mMenuDownload = convertView.findViewById(R.id.menu_txt_download);
					holder.mMenuShare = convertView.findViewById(R.id.menu_txt_share);
					
    				
    				convertView.setTag(holder);
    				
    			} else {
    				holder = (TingPlazaActivity.ViewHolder) convertView.getTag();
    			}
    			
    			// A final copy of the holder for the anonymous listeners below.
    			final TingPlazaActivity.ViewHolder holder1 = holder;
    			// Toggles the song's favorite state through the activity, then closes the menu if
    			// it is open.
    			holder.mMenuFav.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						item.mFrom = mFrom;
						if(mTingPlazaActivity.get().isMyfav(item)){
							mTingPlazaActivity.get().delMyfavSong(item);
						}else{
							mTingPlazaActivity.get().addMyfavSong(item);
						}
		
						if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
							holder1.mMenuLayout.setVisibility(View.GONE);
							holder1.mImgLine.setVisibility(View.VISIBLE);
							mShowMenuId = -1;
							holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
						}
					}
				});
    			
    			// Starts the download through the activity with false as the second argument, then
    			// closes the menu if it is open.
    			holder.mMenuDownload.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						item.mFrom = mFrom;
						mTingPlazaActivity.get().startDownloadItem(item,false);
	
						if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
							holder1.mMenuLayout.setVisibility(View.GONE);
							holder1.mImgLine.setVisibility(View.VISIBLE);
							mShowMenuId = -1;
							holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
						}
					}
				});
    			
				// Closes the menu, then opens a share dialog filled with the track, artist, mId_1
				// and album image. The album image is logged whether or not it is null.
				holder.mMenuShare.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
							holder1.mMenuLayout.setVisibility(View.GONE);
							holder1.mImgLine.setVisibility(View.VISIBLE);
							mShowMenuId = -1;
							holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
						}
						ShareWebsiteDialog showdialog = new ShareWebsiteDialog();
						if (item.mAlbumImage != null) {
							Log.e("songlistview", "mAlbumImage is " + item.mAlbumImage);
						}else{
							Log.e("songlistview", "albumIamge is null");
						}
						showdialog.setDate(item.mTrackName, item.mArtistName, true, true, item.mId_1, item.mAlbumImage);
						Dialog alert = showdialog.getAlertDialogInstance(mContext);
						alert.show();
					}
				});
				
				// The click listener gets the adapter position, which is already an mDatas index
				// because adapter positions exclude the header. The long-click listener gets the
				// song id.
				holder.itemContainer.setOnClickListener(new SongItemClickListener(position, holder));
				holder.itemContainer.setOnLongClickListener(new SongItemLongClickListener(id, holder));

				holder.hint.setImageResource(R.drawable.ic_playlist_hint);

				// Every bind starts with the menu closed; the block below reopens it when this
				// row's id matches mShowMenuId.
				holder.mMenuLayout.setVisibility(View.GONE);
				holder.mImgLine.setVisibility(View.VISIBLE);
				// The arrow opens the menu indirectly: it records this id and rebinds, so getView
				// opens this row and closes the others. When the menu is already open, the arrow
				// closes it and resets the id to -1.
				holder.mArrowContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (holder1.mMenuLayout.getVisibility() == View.GONE) {
							holder1.mImgLine.setVisibility(View.VISIBLE);
							mShowMenuId = id;
							OnlineSongItemAdapter.this.notifyDataSetChanged();
						} else {
							holder1.mMenuLayout.setVisibility(View.GONE);
							holder1.mImgLine.setVisibility(View.VISIBLE);
							mShowMenuId = -1;
							holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
						}
					}
				});
				// Since the menu was just closed above, the row ends up open only when its id
				// equals mShowMenuId. The open branch also refreshes the favorite label and icon
				// from the activity's current isMyfav answer.
				if (mShowMenuId != id && holder.mMenuLayout.getVisibility() == View.VISIBLE) {
					holder.mMenuLayout.setVisibility(View.GONE);
					holder.mImgLine.setVisibility(View.VISIBLE);
					holder.hint.setImageResource(R.drawable.ic_playlist_hint);
					
				} else if (mShowMenuId == id
						&& holder.mMenuLayout.getVisibility() == View.GONE) {
					holder.mMenuLayout.setVisibility(View.VISIBLE);
					holder.mImgLine.setVisibility(View.GONE);
					
					TextView tv = (TextView)convertView.findViewById(R.id.menu_txt_fav);
					Drawable drawable;
					if(mTingPlazaActivity.get().isMyfav(item)){
						tv.setText("\u53d6\u6d88\u6536\u85cf");
						drawable = mRes.getDrawable(R.drawable.ic_dropdown_remove_fav);
						if (drawable != null) {
							// setCompoundDrawables draws with the drawable's own bounds, so they
							// are set to its minimum size first; otherwise the icon would have
							// empty bounds.
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						}
						tv.setCompoundDrawables(null, drawable, null, null);
					}else{
						tv.setText("\u6536\u85cf");
						drawable = mRes.getDrawable(R.drawable.ic_dropdown_fav);
						if (drawable != null) {
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						}
						tv.setCompoundDrawables(null, drawable, null, null);
					}
					mShowMenuId = id;
					holder.hint.setImageResource(R.drawable.ic_playlist_hint_up);
				}
    			
    			// Row numbers are 1-based and zero-padded below 10: position 0 shows 01, position
    			// 9 shows 10 and position 123 shows 124.
    			int pos = position + 1;
    			String posString = String.valueOf(pos);
    			if (pos < 10) {
    				posString = "0" + posString;
    			}
    			
    			holder.mPos.setText(posString);

    			// Update the line one text.
    			if (!StringUtils.isEmpty(item.mTrackName) && !UNKNOWN_STRING.equals(item.mTrackName)) {
    				holder.mLine1Text.setText(item.mTrackName);
    			} else {
    				holder.mLine1Text.setText("\u672a\u77e5\u6b4c\u66f2");
    			}
    			
    			// The artist line uses the same empty-or-marker check as the title line, with its
    			// own fixed placeholder.
    			if (!StringUtils.isEmpty(item.mArtistName) && !UNKNOWN_STRING.equals(item.mArtistName)) {
    				holder.mLine2Text.setText(item.mArtistName);
    			} else {
    				holder.mLine2Text.setText("\u672a\u77e5\u6b4c\u624b");
    			}
    			
    			// These defaults hold when the activity reference is missing; an audioId of 0 then
    			// matches no positive song id, so the row gets normal colors.
    			long audioId = 0;
    			boolean sIsPlaying = false;
    			boolean isPaused = false;
    			
    			if (mTingPlazaActivity != null && mTingPlazaActivity.get() != null) {
    			    audioId = mTingPlazaActivity.get().getPlayingId();
    				sIsPlaying = mTingPlazaActivity.get().isPlaying();
    				isPaused = mTingPlazaActivity.get().isPaused(audioId);
    			}

                // A row is highlighted when its positive id is the one playing, or when the
                // playing id is paused. If song 42 is playing or paused, only the row with id 42
                // shows the indicator and the status colors. Other rows get day or night colors.
                if (id > 0 && sIsPlaying && audioId == id) {
                    holder.mIndicator.setVisibility(View.VISIBLE);
                    ColorStateList colors = mContext.getResources().getColorStateList(R.color.music_play_status_text);
                    holder.mLine1Text.setTextColor(colors);
                    holder.mLine2Text.setTextColor(colors);
                } else if (audioId > 0 && isPaused && audioId == id) {
                    holder.mIndicator.setVisibility(View.VISIBLE);
                    ColorStateList colors = mContext.getResources().getColorStateList(R.color.music_play_status_text);
                    holder.mLine1Text.setTextColor(colors);
                    holder.mLine2Text.setTextColor(colors);
                } else {
                    holder.mIndicator.setVisibility(View.INVISIBLE);
                    ColorStateList colors = mContext.getResources().getColorStateList(isInNightMode()?R.color.night_mode_textcolor_grid_item : R.color.list_item_title_color);
                    ColorStateList colors2 = mContext.getResources().getColorStateList(isInNightMode()?R.color.night_mode_textcolor_grid_item_2 : R.color.list_item_tip_color);
                    holder.mLine1Text.setTextColor(colors);
                    holder.mLine2Text.setTextColor(colors2);
                }
    				

    			return convertView;
    		}
	}
	
	/**
	 * Handles a tap on a row's name area. The field named id holds the row's mDatas index, not the
	 * song id.
	 */
	class SongItemClickListener implements OnClickListener {
		
		private int id;
		Object vh;
		
		SongItemClickListener (int i, Object object) {
			id = i;
			vh = object;
		}

		@Override
		public void onClick(View v) {
			if (vh instanceof TingPlazaActivity.ViewHolder ) {
				TingPlazaActivity.ViewHolder vhodler = (TingPlazaActivity.ViewHolder)vh;
				// Playback and menu closing are skipped for the click that follows a long press;
				// isLongClick is cleared afterwards either way.
				if (!isLongClick) {
					String title = "";
					BaiduMp3MusicFile bmmf = getLevelData();
					if (bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)) {
						title = bmmf.mTrackName ;
					}
					// Only the reference itself is checked here; get() is still dereferenced
					// directly.
					if (mTingPlazaActivity != null) {
						mTingPlazaActivity.get().playMusic(mDatas, id, title, mFrom);
					}
					if (vhodler.mMenuLayout.getVisibility() == View.VISIBLE) {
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
	 * Handles a long press on a row's name area by recording the song id and setting isLongClick.
	 * A closed menu triggers a rebind so getView opens it. An open menu is closed at once and the
	 * id reset to -1.
	 */
	class SongItemLongClickListener implements OnLongClickListener {

        private long id;
		Object vh;

        SongItemLongClickListener(long i, Object object) {
            id = i;
            vh = object;
        }
		@Override
		public boolean onLongClick(View arg0) {
			mShowMenuId = id;
            isLongClick = true;
            if (vh != null && (vh instanceof  TingPlazaActivity.ViewHolder)) {
                TingPlazaActivity.ViewHolder vhodler = (TingPlazaActivity.ViewHolder)vh;
                if (vhodler.mMenuLayout != null) {
                    // notifyDataSetChanged does not rebind during this call, so the visibility
                    // check below still sees the menu closed and does not undo the open.
                    if (vhodler.mMenuLayout.getVisibility() == View.GONE) {
                        vhodler.mImgLine.setVisibility(View.VISIBLE);
                        mShowMenuId = id;
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    if (vhodler.mMenuLayout.getVisibility() == View.VISIBLE) {
                        vhodler.mMenuLayout.setVisibility(View.GONE);
                        vhodler.mImgLine.setVisibility(View.VISIBLE);
                        mShowMenuId = -1;
                        vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
                    }
                }
            }
			// Returning false leaves the event unconsumed, so a click follows the long press, and
			// isLongClick makes SongItemClickListener ignore it.
			return false;
		}
	}
	
	/**
	 * Restyles the screen for the new mode. When there are songs, the adapter is rebuilt with the
	 * matching row layout so recycled rows use the right layout. The day branch uses fixed white
	 * for the title bar text and black for the header title instead of resource colors.
	 */
	@Override
	public void switchNightMode(boolean night){
		super.switchNightMode(night);
		if(night){
			int color = getResources().getColor(R.color.night_mode_color_window_bg);
			if(mListView != null	){
				if(mDatas != null && mDatas.size() > 0){
					mAdapter = new OnlineSongItemAdapter(mTingPlazaActivity.get(), R.layout.night_mode_tingplaza_list_item_2,0, mDatas);
					mListView.setAdapter(mAdapter); 
				}
				mListView.setBackgroundColor(color);
			}
			color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
            mTitleView.setTextColor(color);
            if(mNoItems != null)
            	mNoItems.setTextColor(color);
            mAlbumTitleView.setTextColor(color);
            mHeaderTitle.setTextColor(color);
            
            color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item_2);
            mAlbumTimeView.setTextColor(color);
            mAlbumCountView.setTextColor(color);
            mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
            mDetailHeadView.setBackgroundResource(R.drawable.night_mode_general_backplane_album_ash);
		}else{
			int color = getResources().getColor(R.color.color_window_bg);
			if(mListView != null	){
				if(mDatas != null && mDatas.size() > 0){
					mAdapter = new OnlineSongItemAdapter(mTingPlazaActivity.get(), R.layout.tingplaza_list_item_2,0, mDatas);
					mListView.setAdapter(mAdapter);
				}
				mListView.setBackgroundColor(color);
			}
			
			color = mContext.getResources().getColor(R.color.textcolor_grid_item) ;
			mTitleView.setTextColor(Color.WHITE);
			mHeaderTitle.setTextColor(Color.BLACK);
            if(mNoItems != null)
            	mNoItems.setTextColor(color);
            mAlbumTitleView.setTextColor(color);
            
            color = mContext.getResources().getColor(R.color.textcolor_grid_item_2);
            mAlbumTimeView.setTextColor(color);
            mAlbumCountView.setTextColor(color);
            mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
            mDetailHeadView.setBackgroundResource(R.drawable.general_backplane_album_ash);
		}
	}

	/**
	 * Until the first expand sets mIsPull, the pull-down button shows only while the author text
	 * is cut off. Text that fits gets no toggle.
	 */
	@Override
	public void ellipsizeStateChanged(EllipsizingTextView textView,
			boolean ellipsized) {
		if(!mIsPull){
			if (ellipsized) {
				mPullDown.setVisibility(View.VISIBLE);
			} else {
				mPullDown.setVisibility(View.GONE);
			}
		}
	}

}
