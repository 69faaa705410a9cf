/*
 * Shows the detail screen for one vote: a header with a cover image, a collapsible description and
 * an "ended" marker, then a list of candidate artists and a list of songs. setLevelData fills the
 * header from the level item's mExtras, and setData splits the incoming items by mDataType into
 * artist rows (0) and song rows (1). switchNightMode then builds one MergeAdapter in a fixed
 * order: header view, artist adapter, song section header, song adapter. A vote tap sends a signed
 * request through OnlineDataScanner to mCurrentHandler, which merges the returned counts into the
 * artist rows. setTingPlazaActivity and setDataType must run before any clicks, because the click
 * handlers call the activity and the handler only accepts messages whose what equals mType.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.AsyncImageLoader;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ShareWebsiteDialog;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.CustomScrollView;
import com.ixderex.mp3.qianqian.android.widget.EllipsizingTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Level view that also serves as the description's ellipsize listener and as a scroll listener;
 * all three scroll callbacks below have empty bodies.
 */
public class TingPlazaVoteDetailView extends BaseLevelView implements EllipsizingTextView.EllipsizeListener, AbsListView.OnScrollListener, CustomScrollView.OnScrollListener{
	private ImageButton mBackButton;
	private ImageButton mRightButton;
	/**
	 * True while the description is expanded to MAX_LINE lines and false while it is collapsed to
	 * MAX_ALBUM_LINE lines.
	 */
	private boolean mIsPullDown = false;
	TingPlazaActivity mTingPlazaActivity;
	Context mContext;
	private OnlineDataController mOdc;
	/**
	 * MAX_LINE is the line cap for the expanded description, and MAX_ALBUM_LINE is the cap for the
	 * collapsed one that every new description starts with.
	 */
	public static final int MAX_LINE = 100;
	public static final int MAX_ALBUM_LINE = 5;
	private String mFrom;
	LayoutInflater mInflater;
	private TextView mNoItems;
	private ListView mListViewContainer;
	private View mLayoutHeaderView, mLayoutSongHeaderView;
	private RelativeLayout mLayoutHeader;
	private ImageView mImgTopic, mImgPullDown, mImgEndTip;
	private RelativeLayout mImageTopContainer;
	private EllipsizingTextView mTxtAbout;
    BaseAdapter mArtistAdapter, mSongAdapter;
    private MergeAdapter adapter = null;
    private ArrayAdapter<String> arrayAdapter = null;
    private Drawable mDefaultAlbumIcon, mDefaultArtistIcon;
    private AsyncImageLoader mImageLoader;
    private OnlineDataScanner mOnlineContentScanner;
	private PreferencesController mPreferencesController;
	/**
	 * Set on the first expand and never cleared. From then on, ellipsizeStateChanged stops
	 * changing the pull-down button's visibility.
	 */
	private boolean mIsPull;
	LoginHelper mLoginHelper = null;
	/**
	 * Listen threshold that gates every vote after the first one (see VoteItemClickListener).
	 */
	private static final int mCountForVote = 5;//已听歌曲数量
	private Resources mRes;
	/**
	 * Artist rows (mDataType 0) and song rows (mDataType 1), split out of the list given to
	 * setData. The adapters are built over these same list objects, and the vote handler writes
	 * into mArtistDatas in place.
	 */
	private ArrayList<BaiduMp3MusicFile> mArtistDatas = new ArrayList<BaiduMp3MusicFile>();;
	private ArrayList<BaiduMp3MusicFile> mRealDatas = new ArrayList<BaiduMp3MusicFile>();;
	private TextView SongTitleBar;
	private LinearLayout SongTitleBarContainer;
	private View mTitleBar;
	private TextView mTitleView;
	
    /**
     * 1:投票开始
     * 0:投票未开始或者结束
     * */
    private int status = 1;
    /**
     * sid投票检索id
     * */
    private String sid = "";
	/**
	 * Inflates the screen, builds the two list headers without a parent so MergeAdapter can place
	 * them, wires the pull-down toggle and title bar, and reads the night-mode preference. Data
	 * arrives later through setLevelData and setData.
	 */
	public TingPlazaVoteDetailView(Context context, AttributeSet attrs, String from) {
		super(context, attrs);
        mContext = context;
        mRes = mContext.getResources();
		mOdc = new OnlineDataController(context);
		mFrom = from;
		PreferencesController pc = PreferencesController.getPreferences(context);
		setIsInNightMode(pc.getNightMode());
		mInflater = LayoutInflater.from(context);
		// Attaches the main layout to this view. Every findViewById call made directly on this
		// view depends on that.
		mInflater.inflate(R.layout.tingplaza_vote_detail_view_new, this, true);
        mNoItems = (TextView)findViewById(R.id.ting_plaza_vote_list_empty);
        mListViewContainer = (ListView)findViewById(R.id.tingplaza_vote_detail_list_container);
        // Inflated with a null parent because these header views go into the list only through
        // MergeAdapter.addView in switchNightMode.
        mLayoutHeaderView = mInflater.inflate(R.layout.tingplaza_vote_detail_view_head, null, false);
        mLayoutHeader = (RelativeLayout) mLayoutHeaderView .findViewById(R.id.tingplaza_head_layout);
        mImgTopic = (ImageView) mLayoutHeaderView.findViewById(R.id.tingplaza_head_album_image);
        mImageTopContainer = (RelativeLayout)mLayoutHeaderView.findViewById(R.id.tingplaza_head_album_image_container);
        mImgPullDown = (ImageButton) mLayoutHeaderView.findViewById(R.id.tingplaza_head_album_pulldown);
        mImgEndTip = (ImageView) mLayoutHeaderView.findViewById(R.id.tingplaza_head_album_image_end);
        mTxtAbout = (EllipsizingTextView) mLayoutHeaderView.findViewById(R.id.tingplaza_head_album_artist);
        // The description reports whether it is truncated, and that result decides whether the
        // pull-down button is shown.
        mTxtAbout.addEllipsizeListener(this);
        mLayoutSongHeaderView = mInflater.inflate(R.layout.tingplaza_vote_detail_song_head, null, false);
        SongTitleBar = (TextView) mLayoutSongHeaderView .findViewById(R.id.vote_list_section_title);
        SongTitleBarContainer = (LinearLayout) mLayoutSongHeaderView .findViewById(R.id.vote_list_section_title_container);
        mListViewContainer.requestFocus();
        // A cache color hint of 0 clears the list's scroll cache background, so the night or day
        // background set later shows through while scrolling.
        mListViewContainer.setCacheColorHint(0);
        mListViewContainer.setTextFilterEnabled(false);
        mListViewContainer.setOnScrollListener(this);
        // 展开/合上
        mImgPullDown.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggles between the collapsed and expanded description. For example, while
                // collapsed, a tap sets the cap to 100 lines and flips mIsPullDown to true; the
                // next tap sets it back to 5.
                if (mIsPullDown)// 展开状态
                {
                    mImgPullDown.setImageResource(R.drawable.btn_pullup);
                    mTxtAbout.setMaxLines(MAX_ALBUM_LINE);
                    mIsPullDown = false;
                }
                else
                {
                	// Records that the user has expanded the text, which freezes the button
                	// visibility logic in ellipsizeStateChanged.
                	mIsPull = true;
                    mImgPullDown.setImageResource(R.drawable.btn_dropdown);
                    mTxtAbout.setMaxLines(MAX_LINE);
                    mIsPullDown = true;
                }
            }
        });
		// The title bar views must be found before setupTitle, which reads mTitleView and attaches
		// the button listeners.
		mTitleBar = findViewById(R.id.title_bar);
		mTitleView = (TextView) findViewById(R.id.title_bar_title);
		setupTitle();
        mDefaultAlbumIcon = mRes.getDrawable(R.drawable.default_album_2);
        mDefaultArtistIcon = mRes.getDrawable(R.drawable.default_album_2);
        mLoginHelper = LoginHelper.getInstance(mContext);
		mPreferencesController = PreferencesController.getPreferences(context);
	}
	
    /**
     * Clears the title text and hides the right button. The real title is set later from the level
     * item's mTrackName. The back button hands navigation to the activity.
     */
    private void setupTitle()
    {
        mTitleView.setText("");
        mBackButton = (ImageButton)findViewById(R.id.title_bar_left);
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Depends on setTingPlazaActivity having run; before that, mTingPlazaActivity is
            	// null.
            	mTingPlazaActivity.goBack();
            }
        });
        mRightButton = (ImageButton)findViewById(R.id.title_bar_right);
		mRightButton.setVisibility(View.INVISIBLE);
    }
	
	public TingPlazaVoteDetailView(Context context, String from)
	{
		this(context, null, from);
	}
	
	public void setFrom(String from){
		mFrom = from;
	}
	
	/**
	 * Nothing is released here: image loading and the scanner are not stopped when the view is
	 * torn down.
	 */
	@Override
	public void release()
	{
		
	}

	public void setTingPlazaActivity(TingPlazaActivity tingPlazaActivity)
	{
		mTingPlazaActivity = tingPlazaActivity;		
	}

	/**
	 * The argument is not read; mType always becomes 39. That value is both the data type handed
	 * to OnlineDataScanner and the message what that mCurrentHandler accepts.
	 */
	public void setDataType(int dataType){
		mType = 39;
	}
	
	 /**
	  * Only takes effect before the first expand. After that, the button stays as it is, so the
	  * user can still collapse the text.
	  */
	 @Override
	 public void ellipsizeStateChanged(final EllipsizingTextView tv, boolean ellipsized)
	 {
        if (mIsPull == false)
        {
            if (ellipsized)
            {
                mImgPullDown.setVisibility(View.VISIBLE);
            }
            else
            {
                mImgPullDown.setVisibility(View.GONE);
            }
        }
	 }
	 
	 /**
	  * Stores the item through the base class first, so getVoteDetailInfoView can read its track
	  * name back through getLevelData.
	  */
	 @Override
	public void setLevelData(BaiduMp3MusicFile bmmf) {
		super.setLevelData(bmmf);
		// A null item or one without extras leaves the header as it was.
		if (bmmf != null && bmmf.mExtras != null) {
			HashMap<String, String> albumInfo = bmmf.mExtras;
			getVoteDetailInfoView(albumInfo);
		}
	}

    /**
     * Fills the header from the vote extras and stores sid and status for later use by the vote
     * request and the artist adapter.
     */
    private void getVoteDetailInfoView(HashMap<String, String> albumInfo)
    {
        String desc = albumInfo.get("vote_desc");
        String albumImage = albumInfo.get("vote_headpic_url");
        // sid is sent with every vote and is included in its signature.
        sid = albumInfo.get("vote_id");
        // Integer.parseInt throws if vote_status is missing or not numeric. Status 1 shows vote
        // buttons and status 0 shows rank flags; adapters copy the value when they are built.
        status = Integer.parseInt(albumInfo.get("vote_status"));
        
        // Status 0 means voting has not started or has ended, so the end marker is shown over the
        // cover.
        if (status == 0)
        {
            mImgEndTip.setVisibility(View.VISIBLE);
        }
        else
        {
            mImgEndTip.setVisibility(View.GONE);
        }
        
        // The exception catch covers a missing vote_desc: replace on null throws, and desc then
        // stays null, which the empty check below handles.
        try
        {
            // Removes literal <br> tags so the plain text view does not show them.
            desc = desc.replace("<br>", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
		// Uses the vote's name, when present, as the screen title.
		BaiduMp3MusicFile bmmf = getLevelData();
		if (bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName))
		mTitleView.setText(bmmf.mTrackName);
        // With a URL, the cover loads asynchronously, with memory and disk caching and a stub
        // image while loading. Without one, the stub image is shown directly.
        if (!StringUtils.isEmpty(albumImage))
        {
        	DisplayImageOptions options = new DisplayImageOptions.Builder()
        	.cacheInMemory()
        	.cacheOnDisc()
        	.showStubImage(R.drawable.def_90)
        	.build();
        	ImageLoader.getInstance().displayImage(albumImage, mImgTopic, options);
        }
        else
        {
            mImgTopic.setImageResource(R.drawable.def_90);
        }

        // An empty description falls back to the vote's name, and then to an empty string.
        if (StringUtils.isEmpty(desc))
        {
			if (bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName))
				mTxtAbout.setText(bmmf.mTrackName);
			else 
				mTxtAbout.setText("");
        }
        else
        {
        	mTxtAbout.setText(desc);
        }
        
        // Resets to multi-line and collapsed for each new vote. mIsPullDown is not reset here, so
        // the next button tap follows its last value.
        mTxtAbout.setSingleLine(false);
        mTxtAbout.setMaxLines(MAX_ALBUM_LINE);
    }
	
	/**
	 * Splits the incoming items into the artist and song lists, then rebuilds the adapters through
	 * switchNightMode. A null argument shows the empty message and hides the list instead.
	 */
	public void setData(ArrayList<BaiduMp3MusicFile> bmmfs)
	{
		if (bmmfs != null)
		{
			mNoItems.setVisibility(View.GONE);
			mListViewContainer.setVisibility(View.VISIBLE);
			// The lists are cleared and refilled rather than replaced, so any adapter built over
			// them sees the new contents.
			if (mArtistDatas == null)
			{
				mArtistDatas = new ArrayList<BaiduMp3MusicFile>();
			} 
            else 
            {
                mArtistDatas.clear();
            }
            
			// Items with any mDataType other than 0 or 1 go into neither list.
			for(BaiduMp3MusicFile temp : bmmfs){
				if (temp.mDataType == 0) {
					mArtistDatas.add(temp);
				}
			}
			
            if (mRealDatas == null) 
            {
            	mRealDatas = new ArrayList<BaiduMp3MusicFile>();
            } 
            else 
            {
                mRealDatas.clear();
            }
              
			for(BaiduMp3MusicFile bmmf : bmmfs){
				if (bmmf.mDataType == 1) {
					mRealDatas.add(bmmf);
				}
			}
			// Passes the current mode so the MergeAdapter is rebuilt with the new data. This is
			// the only place setData attaches adapters.
			switchNightMode(isInNightMode());
		}
		else
		{
			// The empty text view keeps its visibility from the layout; only its text and the
			// list's visibility change here.
			mNoItems.setText("没有数据");
			mListViewContainer.setVisibility(View.GONE);
		}
	}
	
    /**
     * Restyles the header, title and empty view, and rebuilds both adapters and the MergeAdapter,
     * for night or day mode. The two branches differ only in colors and drawables.
     */
    @Override
    public void switchNightMode(boolean isNightMode) 
    {
        super.switchNightMode(isNightMode);

        if (isNightMode) 
        {
            // Adapters are rebuilt when there are artists or songs, or when an adapter already
            // exists. Before any data arrives the list has no adapter.
            if (mArtistDatas != null && mRealDatas != null && (mArtistDatas.size() > 0 || mRealDatas.size() > 0 || adapter != null)) 
            {
                // New adapters are created so rows inflate the layout for the current mode, and
                // they copy the current vote status at construction. Calling this before setData
                // with empty lists and no adapter leaves the list without an adapter.
                mArtistAdapter = new ArtistListAdapter(mContext,0, isNightMode, mArtistDatas, mListViewContainer);
                mSongAdapter = new SongListAdapter(mContext,0, isNightMode, mRealDatas, mListViewContainer);
                int color = getResources().getColor(R.color.night_mode_color_window_bg);
                mListViewContainer.setBackgroundColor(color);
                adapter = new MergeAdapter();
                adapter.addView(mLayoutHeaderView);
                adapter.addAdapter(mArtistAdapter);
                adapter.addView(mLayoutSongHeaderView);
                adapter.addAdapter(mSongAdapter);
                mListViewContainer.setAdapter(adapter); 
            }
            
            // mNoItems is assigned in the constructor, so this check only matters if the layout
            // lacks that id.
            if (mNoItems != null) 
            {
                int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
                mNoItems.setBackgroundColor(color);
                color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
                mNoItems.setTextColor(color);
            }
            
            int color = mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
            mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
            mTitleView.setTextColor(color);
            mTxtAbout.setTextColor(color);
            SongTitleBarContainer.setBackgroundResource(R.drawable.night_mode_general_radio_list_article);
            SongTitleBar.setTextColor(color);
            
            mLayoutHeader.setBackgroundResource(R.drawable.night_mode_general_backplane_album_ash);
            mImageTopContainer.setBackgroundResource(R.drawable.night_mode_general_albumcover_picture_back_white);
        } 
        else 
        {
            // Same rebuild as the night branch, with day-mode colors; see the comment there.
            if (mArtistDatas != null && mRealDatas != null && (mArtistDatas.size() > 0 || mRealDatas.size() > 0 || adapter != null)) 
            {
                mArtistAdapter = new ArtistListAdapter(mContext, 0, isNightMode, mArtistDatas, mListViewContainer);
                mSongAdapter = new SongListAdapter(mContext, 0, isNightMode, mRealDatas, mListViewContainer);
                int color = getResources().getColor(R.color.color_window_bg);
                mListViewContainer.setBackgroundColor(color);
                adapter = new MergeAdapter();
                adapter.addView(mLayoutHeaderView);
                adapter.addAdapter(mArtistAdapter);
                adapter.addView(mLayoutSongHeaderView);
                adapter.addAdapter(mSongAdapter);
                mListViewContainer.setAdapter(adapter);
            }
            
            if (mNoItems != null) 
            {
                int color = mContext.getResources().getColor(R.color.color_window_bg);
                mNoItems.setBackgroundColor(color);
                color = mContext.getResources().getColor(R.color.textcolor_grid_item);
                mNoItems.setTextColor(color);
            }
            
            mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
            // The day title text is always opaque white (0xffffffff), not a color resource.
            mTitleView.setTextColor(0xffffffff);
            mTxtAbout.setTextColor(mContext.getResources().getColor(R.color.textcolor_grid_item));
            SongTitleBarContainer.setBackgroundResource(R.drawable.general_radio_list_article);
            SongTitleBar.setTextColor(0xFFFFFFFF);
            
            mLayoutHeader.setBackgroundResource(R.drawable.general_backplane_album_ash);
            mImageTopContainer.setBackgroundResource(R.drawable.general_albumcover_picture_back_white);
        }
    }
    
	@Override
	public void onScrollStart() {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

	}
	
    /**
     * Set by a long press and cleared by the next click handled by SongItemClickListener.
     * onLongClick returns false, so Android still delivers a click when the press ends, and this
     * flag makes that click skip playback.
     */
    public boolean isLongClick = false;
	/**
	 * mId_1 of the one song row whose action menu should be open, or -1 for none. Both adapters
	 * and all song row listeners share it, and SongListAdapter.getView opens or closes menus by
	 * comparing against it.
	 */
	public long mShowMenuId = -1;
	/**
	 * Plays the song list starting at the tapped row, unless the tap ends a long press. It also
	 * closes that row's menu if it is open.
	 */
	class SongItemClickListener implements OnClickListener
    {
		private int id;
		Object vh;
		SongItemClickListener(int index,Object v){
			id = index;
			vh = v;
		}
		@Override
		public void onClick(View v) {
			// Only VoteViewHolder instances are acted on; any other holder object makes the click
			// do nothing.
			if (vh instanceof VoteViewHolder) {
        		if (!NetworkHelpers.isNetworkAvailable(mContext)){
        			ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
        		} else {

			        final VoteViewHolder vhodler  = (VoteViewHolder)vh;
			        final int pos = id;
			        
					// Plays the whole mRealDatas list from the tapped position, with the vote name
					// as the playlist title and mFrom as the source tag.
					if (isLongClick == false) {
						String title = "";
						BaiduMp3MusicFile levelData = getLevelData();
						if (levelData != null && !StringUtils.isEmpty(levelData.mTrackName))
							title = levelData.mTrackName;
				    	mTingPlazaActivity.playMusic(mRealDatas, pos, title, mFrom);
			        	// Playback also closes the tapped row's menu and clears mShowMenuId.
			        	if (vhodler.mMenuLayout.getVisibility() == View.VISIBLE){
			        		vhodler.mMenuLayout.setVisibility(View.GONE);
			        		vhodler.mImgLine.setVisibility(View.VISIBLE);
			        		mShowMenuId = -1;
			    			vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
			        	}

		    	    	// Redraws the rows so the play indicator and colors follow the new playing
		    	    	// id.
		    	    	mSongAdapter.notifyDataSetChanged();
					}
		    	    
			    	// Clears the long-press flag so the next ordinary tap plays again.
			    	isLongClick = false;
       		}

		}}	
    }
		
	/**
	 * Toggles the row's action menu through mShowMenuId and the adapter redraw, not by showing the
	 * menu directly.
	 */
	class SongItemLongClickListener implements OnLongClickListener {
		private long id;
		Object vh;
		SongItemLongClickListener(long index,Object v){
			id = index;
			vh = v;
		}

		@Override
		public boolean onLongClick(View arg0) {
			// The id is recorded first. If the menu turns out to be open, it is reset to -1 below.
			mShowMenuId = id;
			isLongClick = true;
			if (vh instanceof VoteViewHolder) {
				VoteViewHolder vhodler  = (VoteViewHolder)vh;
	        	// For a closed menu, the redraw lets getView see mShowMenuId equal to this row's
	        	// id and open its menu.
	        	if(vhodler.mMenuLayout.getVisibility() == View.GONE){
	        		vhodler.mImgLine.setVisibility(View.VISIBLE);
	        		mShowMenuId = id;
	        		if (mSongAdapter != null)
		    	    	mSongAdapter.notifyDataSetChanged();
	        	}
	        	
	        	// This sees the original visibility, because the redraw above does not run
	        	// synchronously. Only a menu that was already open is closed here.
	        	if (vhodler.mMenuLayout.getVisibility() == View.VISIBLE){
	        		vhodler.mMenuLayout.setVisibility(View.GONE);
	        		vhodler.mImgLine.setVisibility(View.VISIBLE);
	        		mShowMenuId = -1;
	    			vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
	        	}
			}
			// Returning false leaves the long press unconsumed, so the trailing click still
			// arrives and is filtered by isLongClick.
			return false;
		}
	}
	
    /**
     * Adapter for the song rows. It inflates a day or night row layout, wires the favourite,
     * download, share and menu controls, and marks the row that is playing or paused.
     */
    private class SongListAdapter extends ArrayAdapter<BaiduMp3MusicFile>
    {
        private final MyLogger logger = MyLogger.getLogger("AsyncImageListAdapter");
        public static final String UNKNOWN_STRING = "<unknown>";
        int 			mNowPlayingPos = -1;
        AsyncImageLoader mAsyncImageLoader;
        private Context mContext;
        private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
        LayoutInflater inflater;
        private int LayoutId = 0;
        int mStatus;
        boolean mIsNight = false;
        boolean mCurNight = false;
        private ListView listView;
        
        public SongListAdapter(Context context, int resource, boolean isNightMode,
                List<BaiduMp3MusicFile> objects,ListView listView)
        {
            super(context, resource, 0, objects);
            mContext = context;
            LayoutId = resource;
            // Copies the outer vote status at construction; status changes take effect only when
            // switchNightMode builds a new adapter.
            mStatus = status;
            mIsNight = isNightMode;
            baiduMp3MusicFiles = objects;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.listView = listView;
        }
        
        /**
         * Closes every song row's menu by clearing the shared id and redrawing.
         */
        public void hideMenu(){
        	mShowMenuId = -1;
        	notifyDataSetChanged();
        }
        
        public void setNight(boolean night) {
            mIsNight = night;
        }

        /**
         * Builds or reuses a row, then re-binds all listeners and state for the item at the given
         * position. Rows whose mDataType is not 1 are returned with no data bound.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	final BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);
        	View rowView = convertView;
        	VoteViewHolder holder;
        	// A recycled row is reused only if it was inflated in the same mode. mCurNight records
        	// the mode of the last inflation, so after a mode change old rows are inflated again
        	// instead of reused.
        	if (rowView != null && mIsNight == mCurNight) {
        		holder = (VoteViewHolder) rowView.getTag();
        	} else {
        		mCurNight = mIsNight;
        		if (mCurNight) {
        			rowView = inflater.inflate(R.layout.night_mode_tingplaza_vote_song_list, null);
        		} else {
        			rowView = inflater.inflate(R.layout.tingplaza_vote_song_list, null);
        		}
        		holder = new VoteViewHolder();
        		holder.mSongLayout = (LinearLayout) rowView
        				.findViewById(R.id.vote_detail_song_layout);
        		holder.mIndicator = (ImageView) rowView
        				.findViewById(R.id.tp_list_item_2_state);
        		holder.mLine1Text_song = (TextView) rowView
        				.findViewById(R.id.tp_list_item_2_title);
        		holder.mLine2Text_song = (TextView) rowView
        				.findViewById(R.id.tp_list_item_2_tips);
                holder.mArrowContainer = (RelativeLayout) rowView.findViewById(R.id.local_list_item_arrow_container);
                holder.mMenuLayout = (LinearLayout) rowView.findViewById(R.id.local_list_click_menu);
                holder.itemContainer = (RelativeLayout) rowView.findViewById(R.id.local_list_item_name_container);
                holder.hint = (ImageView) rowView.findViewById(R.id.local_list_item_5_arrow);
                holder.mMenuFav = rowView.findViewById(R.id.menu_txt_fav);
                holder.mMenuDownload = rowView.findViewById(R.id.menu_txt_download);
                holder.mMenuShare = rowView.findViewById(R.id.menu_txt_share);
        		holder.mImgLine = (ImageView) rowView.findViewById(R.id.hot_list_item_line);
        		rowView.setTag(holder);
        	}

        	// The listeners are recreated on each bind, so a recycled row always acts on its
        	// current item.
        	if (item.mDataType == 1) {
				long id = item.mId_1;
				// Toggles the song's favourite state through the activity. The item is tagged with
				// this screen's mFrom first.
				holder.mMenuFav.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each menu action tags the item with mFrom before passing it on, and
						// closes the menu afterwards.
						item.mFrom = mFrom;
						if (mTingPlazaActivity.isMyfav(item)) {
							mTingPlazaActivity.delMyfavSong(item);
						}
						else{
							mTingPlazaActivity.addMyfavSong(item);
						}
						if (holder.mMenuLayout.getVisibility() == View.VISIBLE){
			        		holder.mMenuLayout.setVisibility(View.GONE);
			        		holder.mImgLine.setVisibility(View.VISIBLE);
			        		mShowMenuId = -1;
			    			holder.hint.setImageResource(R.drawable.ic_online_list_hint);
			        	}
					}
				});
				
				// Starts a download of the song through the activity, passing false as the second
				// argument.
				holder.mMenuDownload.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						item.mFrom = mFrom;
						mTingPlazaActivity.startDownloadItem(item,false);
						if (holder.mMenuLayout.getVisibility() == View.VISIBLE){
			        		holder.mMenuLayout.setVisibility(View.GONE);
			        		holder.mImgLine.setVisibility(View.VISIBLE);
			        		mShowMenuId = -1;
			    			holder.hint.setImageResource(R.drawable.ic_playlist_hint);
			        	}		
					}
				});
				
				// Closes the menu, then opens a share dialog with the song's title, artist, id and
				// album image.
				holder.mMenuShare.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (holder.mMenuLayout.getVisibility() == View.VISIBLE){
                            holder.mMenuLayout.setVisibility(View.GONE);
                            holder.mImgLine.setVisibility(View.VISIBLE);
                            mShowMenuId = -1;
                            holder.hint.setImageResource(R.drawable.ic_playlist_hint);
                        }
                        // The logging below only reports whether the album image is present; the
                        // dialog gets the same value either way.
                        ShareWebsiteDialog showdialog = new ShareWebsiteDialog();
                        if(item.mAlbumImage != null){
                        	Log.e("songlistview", "mAlbumImage is " +item.mAlbumImage);
                        }else{
                        	Log.e("songlistview", "albumIamge is null");
                        }
                        
    					showdialog.setDate(item.mTrackName, item.mArtistName, true, true, item.mId_1 , item.mAlbumImage);
                        Dialog alert = showdialog.getAlertDialogInstance(mContext);
                        alert.show();
                    }
                });
				
				// A tap plays from this position and a long press toggles the menu. The long-press
				// listener is keyed by mId_1, not by position.
				holder.itemContainer.setOnClickListener(new SongItemClickListener(position,holder));						
				holder.itemContainer.setOnLongClickListener(new SongItemLongClickListener(id,holder));
				
				// Every bind resets the row to its closed state first. The check below reopens it
				// if this row's id is the one in mShowMenuId.
				holder.hint.setImageResource(R.drawable.ic_playlist_hint);
				holder.mMenuLayout.setVisibility(View.GONE);
				holder.mImgLine.setVisibility(View.VISIBLE);
				
				// The arrow opens the menu by setting the shared id and redrawing, so any other
				// open row closes on the same pass. It closes the menu directly.
				holder.mArrowContainer.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (holder.mMenuLayout.getVisibility() == View.GONE) {
							holder.mImgLine.setVisibility(View.GONE);
							mShowMenuId = id;
							notifyDataSetChanged();
						} else {
							holder.mMenuLayout.setVisibility(View.GONE);
							holder.mImgLine.setVisibility(View.VISIBLE);
							mShowMenuId = -1;
							holder.hint.setImageResource(R.drawable.ic_playlist_hint);
						}
					}
				});
				
	        	// Brings the row's menu in line with mShowMenuId: another row's id closes an open
	        	// menu, and a matching id opens a closed one. For example, with mShowMenuId 123,
	        	// only the row whose mId_1 is 123 shows its menu.
	        	if (mShowMenuId != id && holder.mMenuLayout.getVisibility() == View.VISIBLE) {
	        		holder.mMenuLayout.setVisibility(View.GONE);
	        		holder.mImgLine.setVisibility(View.VISIBLE);
	        		holder.hint.setImageResource(R.drawable.ic_playlist_hint);
	        	} else if (mShowMenuId == id && holder.mMenuLayout.getVisibility() == View.GONE) {
	        		holder.mMenuLayout.setVisibility(View.VISIBLE);
	        		holder.mImgLine.setVisibility(View.GONE);
	            	ImageView view = (ImageView)holder.mMenuLayout.findViewById(R.id.local_list_play_menuicon);
	            	TextView  tv = (TextView) rowView.findViewById(R.id.menu_txt_fav);
	            	Drawable drawable;
	            	// The favourite entry's label and icon follow the song's current favourite
	            	// state each time the menu opens. The bounds come from the drawable's minimum
	            	// size because setCompoundDrawables needs explicit bounds.
	            	if(mTingPlazaActivity.isMyfav(item)){	        		
	            		tv.setText("取消收藏");
		            	drawable = mRes.getDrawable(R.drawable.ic_dropdown_remove_fav);
		            	if (drawable != null)
		            		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		            	tv.setCompoundDrawables(null, drawable, null, null);;
	            	}
	            	else{
	            		tv.setText("收藏");
		            	drawable = mRes.getDrawable(R.drawable.ic_dropdown_fav);
		            	if (drawable != null)
		            		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		            	tv.setCompoundDrawables(null, drawable, null, null);
	            	}
	            	mShowMenuId = id;
	            	holder.hint.setImageResource(R.drawable.ic_playlist_hint_up);
	        	}
				// Empty names and the literal "<unknown>" both fall back to the unknown song or
				// artist text.
				if (!StringUtils.isEmpty(item.mTrackName) && !UNKNOWN_STRING.equals(item.mTrackName))
					holder.mLine1Text_song.setText(item.mTrackName);
				else
					holder.mLine1Text_song.setText("未知歌曲");

				if (!StringUtils.isEmpty(item.mArtistName) && !UNKNOWN_STRING.equals(item.mArtistName))
					holder.mLine2Text_song.setText(item.mArtistName);
				else
					holder.mLine2Text_song.setText("未知歌手");
				
				
				// A row is highlighted when its id is above 0 and matches the activity's playing
				// id while playing, or when the playing id is above 0 and paused.
				long audioId = mTingPlazaActivity.getPlayingId();
				boolean isPlaying = mTingPlazaActivity.isPlaying();
				
				if (id > 0 && isPlaying && audioId == id) {
					holder.mIndicator.setVisibility(View.VISIBLE);
					ColorStateList list = mContext.getResources()
							.getColorStateList(R.color.music_play_status_text);
					holder.mLine1Text_song.setTextColor(list);
					holder.mLine2Text_song.setTextColor(list);
				} else if (audioId>0 && mTingPlazaActivity.isPaused(audioId) && audioId == id) {
					holder.mIndicator.setVisibility(View.VISIBLE);
					ColorStateList list = mContext.getResources()
							.getColorStateList(R.color.music_play_status_text);
					holder.mLine1Text_song.setTextColor(list);
					holder.mLine2Text_song.setTextColor(list);
				} else {
					// Every other row hides the indicator and gets the normal title and tip colors
					// for the current mode.
					holder.mIndicator.setVisibility(View.INVISIBLE);
					ColorStateList list1 = mContext.getResources()
							.getColorStateList(
									isInNightMode() ? R.color.night_mode_textcolor_grid_item : R.color.list_item_title_color);
					ColorStateList list2 = mContext.getResources()
							.getColorStateList(
									isInNightMode() ? R.color.night_mode_textcolor_grid_item_2 : R.color.list_item_tip_color);
					holder.mLine1Text_song.setTextColor(list1);
					holder.mLine2Text_song.setTextColor(list2);
				}
			}
        	return rowView;
        }
    }
	
	/**
	 * Holder shared by both adapters. The song adapter fills the song and menu fields, the artist
	 * adapter fills the icon, vote and progress fields, and the rest stay null.
	 */
	static class VoteViewHolder {
		public TextView mLine1Text;
		public TextView mLine2Text;
		public ImageView mIndicator;
		public ImageView mIcon;
		public ImageButton mVoteButton;
		public ImageView mIconTag;
		public ProgressBar mVoteProgressBar;
		public ImageView mImgLine_singer;
		public TextView mLine1Text_song;
		public TextView mLine2Text_song;
		TextView mSongTitleSectionTitle;
		LinearLayout mMenuLayout;
		RelativeLayout mArtistDetailLayout;
		LinearLayout mSongLayout;
		LinearLayout mArtistLayout;
		ViewGroup mNameContainer;
		ViewGroup mSongContainer;
        RelativeLayout mArrowContainer;
        View mMenuShare;
        View mMenuFav;
        View mMenuDownload;
        RelativeLayout itemContainer;
        ImageView hint;
		public ImageView mImgLine;
	}
	
    /**
     * Adapter for the candidate artists. Each row shows a singer image, a vote count and a
     * progress bar, then either a vote button (status 1) or rank flags for the first three rows
     * (status 0).
     */
    private class ArtistListAdapter extends ArrayAdapter<BaiduMp3MusicFile>
    {
        private final MyLogger logger = MyLogger.getLogger("AsyncImageListAdapter");
        public static final String UNKNOWN_STRING = "<unknown>";
        int 			mNowPlayingPos = -1;
        AsyncImageLoader mAsyncImageLoader;
        private Context mContext;
        private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
        LayoutInflater inflater;
        private int LayoutId = 0;
        int mStatus;
        boolean mIsNight = false;
        boolean mCurNight = false;
        private ListView listView;
        
        public ArtistListAdapter(Context context, int resource, boolean isNightMode,
                List<BaiduMp3MusicFile> objects,ListView listView)
        {
            super(context, resource, 0, objects);
            mContext = context;
            LayoutId = resource;
            // Copies the vote status at construction, like the song adapter.
            mStatus = status;
            mIsNight = isNightMode;
            baiduMp3MusicFiles = objects;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.listView = listView;
        }
        
        public void hideMenu(){
        	mShowMenuId = -1;
        	notifyDataSetChanged();
        }
        
        public void setNight(boolean night) {
            mIsNight = night;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
        	final BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);
        	View rowView = convertView;
        	VoteViewHolder holder;
        	// Reuses a recycled row under the same mode test as the song adapter.
        	if (rowView != null && mIsNight == mCurNight) {
        		holder = (VoteViewHolder) rowView.getTag();
        	} else {
        		mCurNight = mIsNight;
        		if (mCurNight) {
        			rowView = inflater.inflate(R.layout.night_mode_tingplaza_vote_artist_list, null);
        		} else {
        			rowView = inflater.inflate(R.layout.tingplaza_vote_artist_list, null);
        		}
        		holder = new VoteViewHolder();
        		holder.mArtistLayout = (LinearLayout) rowView
        				.findViewById(R.id.vote_detail_artist_layout);
        		holder.mArtistDetailLayout = (RelativeLayout) rowView
        		        .findViewById(R.id.vote_detail_artist_detail_layout);
        		holder.mIcon = (ImageView) rowView
        				.findViewById(R.id.tp_listitem_1_icon);
        		holder.mIconTag = (ImageView) rowView
        				.findViewById(R.id.tp_listitem_1_icon_tag);
        		holder.mLine1Text = (TextView) rowView
        				.findViewById(R.id.tp_listitem_1_title);
        		holder.mLine2Text = (TextView) rowView
        				.findViewById(R.id.tp_listitem_1_tips);
        		holder.mVoteProgressBar = (ProgressBar) rowView
        				.findViewById(R.id.vote_progress_bar);
        		holder.mVoteButton = (ImageButton) rowView
        				.findViewById(R.id.vote_button);
        		holder.mImgLine_singer = (ImageView) rowView
        				.findViewById(R.id.vote_list_item_line);
        		rowView.setTag(holder);
        	}
        	// Rows whose mDataType is not 0 are returned with no data bound.
        	if (item.mDataType == 0) {
				holder.mArtistLayout.setVisibility(View.VISIBLE);
				// Loads the singer image asynchronously with caching and a stub image. With no
				// URL, the default artist drawable is shown.
				String imageUrl = item.mSingerImage;
				if (!StringUtils.isEmpty(imageUrl))
					//singer_iamge
				{
					DisplayImageOptions options = new DisplayImageOptions.Builder()
		                    .cacheInMemory()
		                    .cacheOnDisc()
		                    .showStubImage(
		                    		R.drawable.default_album_2
		                    		).build();
		            ImageLoader.getInstance().displayImage(imageUrl, holder.mIcon, options);
				}
				else
        		{
        			holder.mIcon.setImageDrawable(mDefaultArtistIcon);
        		}
				// The vote listener is attached for every status. With status 0 the button is
				// hidden, so that listener goes unused.
				holder.mVoteButton.setOnClickListener(new VoteItemClickListener(position, holder));
				
				holder.mLine1Text.setText(item.mArtistName);
	        	holder.mLine2Text.setText(item.mSongTotal + "票");
	        	// mSongRank is read as a fraction and scaled to the bar's progress. For example,
	        	// "0.37" becomes 37. Float.parseFloat throws on null or non-numeric text.
	        	holder.mVoteProgressBar.setProgress((int)(Float.parseFloat(item.mSongRank) * 100));
	        	
	        	// Any status other than 0 or 1 leaves the button and tag visibility unchanged.
	        	if (mStatus == 1)
	        	{
		        	holder.mVoteButton.setVisibility(View.VISIBLE);
		        	holder.mIconTag.setVisibility(View.GONE);
		        	/**
		        	 * 添加投票点击事件
		        	 * */
		        	holder.mVoteButton.setOnClickListener(new VoteItemClickListener(position, holder));
	        	}
	        	else if (mStatus == 0)
	        	{
		        	holder.mVoteButton.setVisibility(View.GONE);
	        		// After voting closes, the first three positions get flags 1 to 3 in list
	        		// order. This assumes the artist list arrives sorted by rank.
	        		switch (position)
		        	{
		        		case 0:
				        	holder.mIconTag.setVisibility(View.VISIBLE);
		        			holder.mIconTag.setImageResource(R.drawable.voting_icon_flag_1);
		        			break;
		        		case 1:
				        	holder.mIconTag.setVisibility(View.VISIBLE);
		        			holder.mIconTag.setImageResource(R.drawable.voting_icon_flag_2);
		        			break;
		        		case 2:
				        	holder.mIconTag.setVisibility(View.VISIBLE);
		        			holder.mIconTag.setImageResource(R.drawable.voting_icon_flag_3);
		        			break;
		        		default:
				        	holder.mIconTag.setVisibility(View.GONE);
		        			break;
		        	}
	        	}
        	}
        	return rowView;
        }
    }

	/**
	 * Sends one vote for the artist at the stored position. It checks, in order, network, login
	 * and the listen requirement, and reports the first check that fails as a toast or login
	 * dialog.
	 */
	class VoteItemClickListener implements OnClickListener
	{

		private int id;
		Object vh;
		VoteItemClickListener(int index, Object v)
		{
			id = index;
			vh = v;
		}

		@Override
		public void onClick(View v)
		{
			// Only VoteViewHolder instances are acted on; any other holder object makes the click
			// do nothing.
			if (vh instanceof VoteViewHolder)
			{
				// The network check comes first, so an offline user sees only the network toast,
				// even when not logged in.
				if (!NetworkHelpers.isNetworkAvailable(mContext)){
					/**
					 * 网络未能连接
					 */
					ToastUtils.showLongToast(mContext, mRes.getString(R.string.vote_net_erro_message));
				} else if (!mLoginHelper.isLoginSuccess()) {
				    /*
                     * 未登录
                     */
				    ToastUtils.showLoginDialog(mContext, 
                            mRes.getString(R.string.vote_login_tip_title_message), 
                            mRes.getString(R.string.vote_login_tip_message));
        			//未登录，点击投票弹出登陆界面
				} else if (mPreferencesController.haveVoteOnceRecord() && MusicUtils.mOnlineMusicPlayTotalNum < mCountForVote){
					/**
					 * 是否已经投票过一次
					 * 在线音乐播放难于5次
					 */
					int left_num = 5 - MusicUtils.mOnlineMusicPlayTotalNum;
					// Once a vote has been recorded, each later vote needs at least 5 online
					// plays. For example, with 2 plays, left_num is 5 − 2 = 3 and the toast
					// reports 3 remaining. The first vote has no play requirement.
					ToastUtils.showLongToast(mContext, mRes.getString(R.string.vote_num_listen_not_enough_message, left_num));
				} else {
					// The holder and position are copied into finals, but the request below uses
					// only the position.
					final VoteViewHolder vh = (VoteViewHolder)this.vh;
					final int pos = this.id;
					/**
					 * 加载数据
					 * */
					HashMap<String, String> map = new HashMap<String, String>();
					// Request parameters are the artist's mId_1 as tinguid, the vote sid, the
					// online play count as totalnum, bduss from the login helper, and a token.
					map.put("tinguid",String.valueOf(mArtistDatas.get(pos).mId_1));
					map.put("sid",sid);
					map.put("totalnum",String.valueOf(MusicUtils.mOnlineMusicPlayTotalNum));

					// The token is StringUtils.md5s over "bduss=…&num=…&sid=…&tinguid=…&key=…",
					// with the keys in that order. The play count is signed under the name num,
					// while the map sends it as totalnum.
					String bduss = mLoginHelper.getBduss();
					map.put("bduss", bduss);

					/**
					 * md5签名
					 * */
					String md5String = StringUtils.md5s
					(
						"bduss=" + bduss + 
	            		"&num=" + String.valueOf(MusicUtils.mOnlineMusicPlayTotalNum) + 
	            		"&sid=" + sid + 
	            		"&tinguid=" + String.valueOf(mArtistDatas.get(pos).mId_1) + 
	            		"&key=" + "YOUR_VOTE_SIGN_KEY"
	            	);

					map.put("token",md5String);
					// Any earlier scanner is cancelled before the new one replaces it, so a result
					// is expected only from the latest request.
					if (mOnlineContentScanner != null)
						mOnlineContentScanner.cancelTask();
					// mType is 39 after setDataType. The scanner is created with the same value
					// the handler matches on message.what, so a result reaches the handler only
					// when the two agree.
					int dataType = mType;
					mOnlineContentScanner = new OnlineDataScanner(mContext, mCurrentHandler, dataType, map);
					mOnlineContentScanner.start();
					// Shows the activity's loading dialog; the handler hides it when the result
					// message arrives.
					mTingPlazaActivity.showDialogLoading();
				}
			}
		}
	}
	
	/**
	 * Stays -1 until setDataType runs. Until then, no vote result can match in the handler.
	 */
	int mType = -1;
    /**
     * Receives the vote result. The Bundle carries string fields, including an error code, and
     * message.obj carries the returned artist entries. The switch on the code decides whether
     * counts are merged or an error toast is shown.
     */
    private Handler mCurrentHandler = new Handler(){
        @Override
        public void handleMessage(Message message){
            // Messages with any other what are ignored, and the loading dialog then stays up.
            if (message.what == mType){
                mTingPlazaActivity.unShowDialogLoading();
                HashMap<String, String> mExtras = new HashMap<String,String>();
                mTingPlazaActivity.unShowDialogLoading();
                // Each bundle key is copied as a string. Keys whose values are not strings are
                // stored as null.
                Bundle bd = message.getData();
                if(bd != null){
                    Set<String> set = bd.keySet();
                    for(String sbd : set){
                        mExtras.put(sbd,bd.getString(sbd));
                    }
                }
        		// A missing error code key leaves the code at 0, which falls to the default branch
        		// and shows nothing. A non-numeric code makes Integer.parseInt throw.
        		int special_code = 0;
                if(mExtras.get("vote_for_singger_error_code") != null){
                	special_code = Integer.parseInt(mExtras.get("vote_for_singger_error_code"));
                }
                // 22000 is success. 22001, 22011, 22452 and 22005 only show their error toasts.
                // 22921 shows the not-enough-listening toast and also records that a vote has
                // happened.
                switch(special_code){
	                case 22000:
	                	// An empty or null list on success changes nothing: no counts, no counter
	                	// reset and no toast.
	                	ArrayList<BaiduMp3MusicFile> content = (ArrayList<BaiduMp3MusicFile>)message.obj;
						if (content != null && content.size() > 0) {
							// For each artist, the first returned entry with the same mId_1 and a
							// non-empty rank and total replaces both values. Artists without a
							// match keep their old values.
							for(int i=0; i< mArtistDatas.size(); i++){
								for(BaiduMp3MusicFile bmmf : content){
									if(mArtistDatas.get(i).mId_1 == bmmf.mId_1
											&& bmmf.mSongRank != null
											&& bmmf.mSongTotal != null
											&& !bmmf.mSongRank.equals("")
											&& !bmmf.mSongTotal.equals("")){
										mArtistDatas.get(i).mSongRank = bmmf.mSongRank;
										mArtistDatas.get(i).mSongTotal = bmmf.mSongTotal;
										break;
									}
								}
							}
			                /**
			                 * 清楚在线已听数据
			                 * */
				    		MusicUtils.mOnlineMusicPlayTotalNum = 0;
	                        // The play counter is set to 0 in memory and persisted, so each
	                        // following vote needs 5 new online plays.
	                        PreferencesController preferences = PreferencesController.getPreferences(TingApplication.getAppContext());
	                        preferences.setTotalMusicListenedNum(MusicUtils.mOnlineMusicPlayTotalNum);
				    		mArtistAdapter.notifyDataSetChanged();
				    		ToastUtils.showLongToast(mContext, mRes.getString(R.string.vote_success_message));
							// Only the first successful vote sets the record, which turns on the
							// listen requirement for later votes.
							if (!mPreferencesController.haveVoteOnceRecord())
								mPreferencesController.setVoteOnceRecord(true);
						}
	                	break;
	                case 22001:
						ToastUtils.showLongToast(mContext, mRes.getString(R.string.vote_get_error_message));
	                	break;
	                case 22011:
						ToastUtils.showLongToast(mContext, mRes.getString(R.string.vote_too_frequence_message));
	                	break;
	                case 22452:
						ToastUtils.showLongToast(mContext, mRes.getString(R.string.vote_login_error_message));
	                	break;
	                // Records a vote even though this attempt failed, so later attempts are also
	                // checked against the listen count locally.
	                case 22921:
						ToastUtils.showLongToast(mContext, mRes.getString(R.string.vote_listen_not_enough_message));
						if (!mPreferencesController.haveVoteOnceRecord())
							mPreferencesController.setVoteOnceRecord(true);
	                	break;
	                case 22005:
						ToastUtils.showLongToast(mContext, mRes.getString(R.string.vote_param_error_message));
	                	break;
	                default:
	            	
	            		break;
                }
			}

        }
    };
}
