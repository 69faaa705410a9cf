/*
 * Shows the detail screen for one album in the favourites section: a header with album facts, a
 * paged list of its songs, and a "more" footer. setLevelData fills the header from the entry's
 * extras and calls updateData, which starts an OnlineDataScanner for page 0. Results return on
 * mCurrentHandler, which either replaces the list through setData or appends later pages and then
 * decides whether the footer stays. Row menus, the context menu and the header button start
 * unfavourite, download, share or favourite actions, and the two network requests report back on
 * the same handler. mShowMenuId, isLongClick and the mIsWorking* fields are state shared by the
 * adapter, the listeners and the handler, and setActivity must run before any row is drawn or any
 * result arrives, because these paths call mMyTingActivity.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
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
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ShareWebsiteDialog;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Also acts as the list's scroll listener, so that any scroll collapses an open row menu.
 */
public class MyTingAlbumDetailView extends BaseLevelView implements AbsListView.OnScrollListener {
    /**
     * Set to the music-info id of the song whose context menu was last built; only the download
     * and share log lines read it.
     */
    private long    mSelectedId;
    private int     mSelectedPosition;
    /**
     * These four fields are cached from the song whose context menu was last opened, and the share
     * action in onContextItemSelected reads them later.
     */
    private String  mCurrentAlbumName;
    private String  mCurrentArtistName;
    private String  mCurrentTrackName;
    private String  mCurrentAlbumString;
    /**
     * Created lazily on the first showDialogLoading call and reused after that, so its message
     * stays the one it was created with.
     */
    private LoadingDialog mLoadingDialog;
    MyTingActivity mMyTingActivity;

    MyLogger           mLogger      = MyLogger.getLogger("MyTingAlbumDetailView");



    /**
     * The list loader currently running, kept so updateData and the Back key can cancel it before
     * a new one starts.
     */
    OnlineDataScanner mOnlineDataScanner;
    LoginHelper      mLoginHelper = null;

    /**
     * Page size sent to the loader as "pageNo" and used in the footer arithmetic.
     */
    private final int ONCE_PAGE_COUNT = 30;
    /**
     * Upper bound applied to the total song count reported by the first page.
     */
    private final int MAX_COUNT = 500;

    Context mContext;
    Resources mRes;
    LayoutInflater mInflater;

    /**
     * Inflated on its own and added to the list as a non-selectable header, so every list position
     * is offset by getHeaderViewsCount().
     */
    private View mDetailHeadView;
    ImageView mAlbumImageView;
    TextView mAlbumTitleView;
    TextView mAlbumArtistView;
    TextView mAlbumTimeView;
    TextView mAlbumCountView;
    ImageButton mAddFavView;

    ListView mListView;
    /**
     * The adapter holds this same list object, so it is only changed in place (clear, addAll) and
     * then followed by notifyDataSetChanged.
     */
    ArrayList<BaiduMp3MusicFile> mDatas;
    BaseAdapter mAdapter;
    
    
    
    /**
     * Delegates with no attributes so that the header, footer and adapter setup below runs for
     * code-created instances too.
     */
    public MyTingAlbumDetailView(Context context) {
        this(context, null);
    }
    private boolean isFirst=true;

    /**
     * Builds the whole view tree once. Header and footer are added before setAdapter, which older
     * ListView versions require, and the list starts empty with the loading view showing until the
     * first result arrives.
     */
    public MyTingAlbumDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRes = mContext.getResources();
        
        mLoginHelper = LoginHelper.getInstance(mContext);

        mInflater = LayoutInflater.from(context);
        PreferencesController pc = PreferencesController.getPreferences(context);
        // Night mode is read here, before the row layout and colours are chosen further down.
        setIsInNightMode(pc.getNightMode());
        // Inflating with attach=true makes this view the parent, so the findViewById calls below
        // resolve against it.
        mInflater.inflate(R.layout.myting_album_details_layout,
                this,true);

        // The header field is always null in a fresh constructor, so this block always runs here.
        if (mDetailHeadView == null) {
            mDetailHeadView = (View) mInflater.inflate(R.layout.myting_album_details_layout_head, null);
            mAlbumImageView = (ImageView) mDetailHeadView.findViewById(R.id.myting_head_album_image);
            mAlbumTitleView = (TextView) mDetailHeadView.findViewById(R.id.myting_head_album_title);
            mAlbumArtistView = (TextView) mDetailHeadView.findViewById(R.id.myting_head_album_artist);
            mAlbumTimeView = (TextView) mDetailHeadView.findViewById(R.id.myting_head_album_time);
            mAlbumCountView = (TextView) mDetailHeadView.findViewById(R.id.myting_head_album_count);
            mAddFavView = (ImageButton)mDetailHeadView.findViewById(R.id.myting_head_album_myfav);
            // The header button cancels the favourite for the album held as level data, not for
            // any single song.
            mAddFavView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaiduMp3MusicFile bmmf = getLevelData();
                    cancelMyfavAlbum(bmmf);
                }
            });
        }
        
        
        // The footer is kept in a field so that showFooterView and unShowFooterView can add and
        // remove the same instance later.
        if (mFootViewForMore == null) {
            mFootViewForMore = LayoutInflater.from(mContext).inflate(R.layout.tingplaza_more_foot,
                    null);
            mMoreCircular = (ProgressBar) mFootViewForMore.findViewById(R.id.tingplaza_foot_circular);
            mMoreTextView = (TextView) mFootViewForMore.findViewById(R.id.tingplaza_foot_text);
            mMoreTextView.setText("更多");
        }
        
        // This container also serves as the list's empty view, so it shows whenever mDatas is
        // empty.
        mLoadingView = (LinearLayout) findViewById(R.id.myting_album_detail_loading_container);
        mLoadingCircular = (ProgressBar) mLoadingView.findViewById(R.id.myting_album_detail_loading_circular);
        mLoadingText = (TextView) mLoadingView.findViewById(R.id.myting_album_detail_loading_text);
        
        
        mListView = (ListView) findViewById(R.id.myting_album_song_list);
        mListView.requestFocus();
        // A transparent cache hint keeps the list from flashing a solid colour behind rows while
        // scrolling.
        mListView.setCacheColorHint(0);
        mListView.setTextFilterEnabled(false);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(this);

        // The empty view depends only on the wrapped adapter, so header and footer do not count:
        // with zero songs the loading view shows instead of the list.
        mListView.setEmptyView(mLoadingView);
        // Passing isSelectable=false means taps on the header never reach mItemClickListener.
        mListView.addHeaderView(mDetailHeadView, null, false);
        mListView.setHeaderDividersEnabled(false);
        mListView.addFooterView(mFootViewForMore);
        
        // Night colours are applied here for the first build; switchNightMode repeats the same
        // calls when the mode changes later.
        if (isInNightMode()) {
            int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
            mListView.setBackgroundColor(color);
            if (null != mMoreTextView){
                color = this.getResources().getColor(R.color.night_mode_textcolor_grid_item);
                mMoreTextView.setTextColor(color);                
                mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
            }
        }
        
        
        if (mDatas == null) {
            mDatas = new ArrayList<BaiduMp3MusicFile>();
        }


        // Both branches share mDatas and differ only in the row layout resource.
        if (isInNightMode()) {
            mAdapter = new OnlineSongItemAdapter(mContext,
                    R.layout.night_mode_tingplaza_list_item_2, 0, mDatas);
        } else {
            mAdapter = new OnlineSongItemAdapter(mContext, R.layout.tingplaza_list_item_2,
                    0, mDatas);
        }
        
        mListView.setAdapter(mAdapter);
        
        
        // Shown at once so the screen is never blank before updateData runs.
        showLoadingView("加载中,请稍候...");

        

    }
    

    /**
     * 辅助类
     */
    private class OnlineSongItemAdapter extends ArrayAdapter<BaiduMp3MusicFile> {
        /**
         * A title or artist equal to this marker, or empty, is shown with a placeholder text
         * instead.
         */
        public static final String UNKNOWN_STRING = "<unknown>";
        int             mLayoutID;
        int             mNowPlayingPos = -1;
        LayoutInflater  inflater;
        private Context mContext;
        private List<BaiduMp3MusicFile> baiduMp3MusicFiles;

        /**
         * Keeps a reference to the caller's list rather than a copy, so getView always reads the
         * current mDatas contents.
         */
        public OnlineSongItemAdapter(Context context, int resource, int textViewResourceId,
                List<BaiduMp3MusicFile> objects) {
            super(context, resource, textViewResourceId, objects);
            mContext = context;
            mLayoutID = resource;
            baiduMp3MusicFiles = objects;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        /**
         * Clearing mShowMenuId and redrawing collapses whichever row menu is open, because getView
         * only expands the row whose id matches.
         */
        public void hideMenu(){
            mShowMenuId=-1;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled through a ViewHolder stored in the tag, so every listener is
            // rebound on each call; a reused view would otherwise act on the song it showed
            // before.
            final BaiduMp3MusicFile item = (BaiduMp3MusicFile) baiduMp3MusicFiles.get(position);
            final long id = item.mIdInMusicInfo;
            TingPlazaActivity.ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(mLayoutID, null);

                holder = new TingPlazaActivity.ViewHolder();
                holder.mIndicator = (ImageView) convertView
                        .findViewById(R.id.tp_list_item_2_state);
                holder.mPos = (TextView) convertView.findViewById(R.id.tp_list_item_2_pos);
                holder.mLine1Text = (TextView) convertView.findViewById(R.id.tp_list_item_2_title);
                holder.mLine2Text = (TextView) convertView.findViewById(R.id.tp_list_item_2_tips);
                
                // The label is set only when the row is inflated, since recycled rows keep it.
                TextView favText = (TextView) convertView.findViewById(R.id.local_list_play_name);
                favText.setText("取消收藏");
                

                holder.mArrowContainer = (RelativeLayout) convertView
                        .findViewById(R.id.local_list_item_arrow_container);
                holder.mMenuLayout = (LinearLayout) convertView
                        .findViewById(R.id.local_list_click_menu);

                holder.itemContainer = (RelativeLayout) convertView
                        .findViewById(R.id.local_list_item_name_container);
                holder.hint = (ImageView) convertView.findViewById(R.id.local_list_item_5_arrow);

                // By what they do below, the view with id local_list_play is the cancel-favourite
                // button, local_list_addto is download and local_list_delete is share.
                holder.mMenuFav = convertView.findViewById(R.id.local_list_play);
                holder.mMenuDownload = convertView.findViewById(R.id.local_list_addto);
                holder.mMenuShare = convertView.findViewById(R.id.local_list_delete);
                // 保存结构，放入ListView
                convertView.setTag(holder);

            } else {
                holder = (TingPlazaActivity.ViewHolder) convertView.getTag();
            }

            // A final alias so the anonymous listeners below can reach this row's holder.
            final TingPlazaActivity.ViewHolder holder1 = holder;
            
            
            // Removes the song's favourite row from the local database via delMyFav, then
            // collapses the menu if it is open.
            holder.mMenuFav.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    item.mFrom = "我的收藏";
                    delMyFav(item);
                    if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
                        holder1.mMenuLayout.setVisibility(View.GONE);                    
                        mShowMenuId = -1;
                        holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
                    }
                }

            });
            
            // Tags the song's source before handing it to the activity's download list.
            holder.mMenuDownload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    item.mFrom = "我的收藏";
                    mMyTingActivity.insertToDownloadList(item);
                    if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
                        holder1.mMenuLayout.setVisibility(View.GONE);                    
                        mShowMenuId = -1;
                        holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
                    }
                }

            });
            
            
            // Collapses the menu first, then opens a share dialog built from the song's track,
            // artist, mId_1 and album image.
            holder.mMenuShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
                        holder1.mMenuLayout.setVisibility(View.GONE);                    
                        mShowMenuId = -1;
                        holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
                    }
                    ShareWebsiteDialog showdialog=new ShareWebsiteDialog();                    
                    if(item.mAlbumImage!=null){
                        Log.e("songlistview","mAlbumImage is "+item.mAlbumImage);
                    }else{
                        Log.e("songlistview","albumIamge is null");
                    }                     
                    showdialog.setDate(item.mTrackName, item.mArtistName, true,true, item.mId_1,item.mAlbumImage);
                    Dialog alert  = showdialog.getAlertDialogInstance(mContext);
                    alert.show();
                }

            });
            
            // The click listener gets the list index (adapter positions exclude the header), while
            // the long-click listener gets the song id used for mShowMenuId.
            holder.itemContainer.setOnClickListener(new SongItemClickListener(position, holder));
            holder.itemContainer.setOnLongClickListener(new SongItemLongClickListener(id, holder));
            
            // Every bind starts collapsed, so a recycled view never carries another song's open
            // menu; the check below reopens it only for the matching id.
            holder.hint.setImageResource(R.drawable.ic_playlist_hint);
            holder.mMenuLayout.setVisibility(View.GONE);
            
            // Opening sets mShowMenuId and redraws, so this row expands and any other open row
            // collapses; closing is done directly on this row.
            holder.mArrowContainer.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (holder1.mMenuLayout.getVisibility() == View.GONE) {
                        mShowMenuId = id;
                        OnlineSongItemAdapter.this.notifyDataSetChanged();                        
                    } else {
                        holder1.mMenuLayout.setVisibility(View.GONE);                    
                        mShowMenuId = -1;
                        holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
                    }
                }
            });
            
            // Matches the menu's visibility to mShowMenuId; after the reset above, only the second
            // branch can change anything.
            if(  mShowMenuId != id && holder.mMenuLayout.getVisibility() == View.VISIBLE){
                holder.mMenuLayout.setVisibility(View.GONE);                    
                holder.hint.setImageResource(R.drawable.ic_playlist_hint);
            }else if( mShowMenuId == id && holder.mMenuLayout.getVisibility() == View.GONE){
                holder.mMenuLayout.setVisibility(View.VISIBLE);                 
                mShowMenuId = id;
                holder.hint.setImageResource(R.drawable.ic_playlist_hint_up);
            }

            // 序号
            String posString = String.valueOf(position);
            if (position < 10)
                posString = "0" + posString;
            holder.mPos.setText(posString);
            holder.mPos.setVisibility(View.VISIBLE);

            // 标题
            if (!StringUtils.isEmpty(item.mTrackName) && !UNKNOWN_STRING.equals(item.mTrackName)) {
                holder.mLine1Text.setText(item.mTrackName);
            } else {
                holder.mLine1Text.setText("未知歌曲");
            }

            // 歌手
            if (!StringUtils.isEmpty(item.mArtistName) && !UNKNOWN_STRING.equals(item.mArtistName)) {
                holder.mLine2Text.setText(item.mArtistName);
            } else {
                holder.mLine2Text.setText("未知歌手");
            }

            // 指示器
            long audioId = mMyTingActivity.getPlayingId();
            boolean isPlaying = mMyTingActivity.isPlaying();
            if (id > 0 && isPlaying && audioId == id) {
                // 正在播放此首歌曲

                holder.mIndicator.setVisibility(View.VISIBLE);

                ColorStateList list1 = mContext.getResources().getColorStateList(
                        R.color.music_play_status_text);
                holder.mLine1Text.setTextColor(list1);
                holder.mLine2Text.setTextColor(list1);
            } else if (audioId > 0 && mMyTingActivity.isPaused(audioId) && audioId == id) {
                // 此首歌曲已暂停

                holder.mIndicator.setVisibility(View.VISIBLE);

                ColorStateList list1 = mContext.getResources().getColorStateList(
                        R.color.music_play_status_text);
                holder.mLine1Text.setTextColor(list1);
                holder.mLine2Text.setTextColor(list1);
            } else {
                // 未播放此首歌曲
                holder.mIndicator.setVisibility(View.INVISIBLE);
                // Normal rows take their title and tip colours from the day or night palette.
                int resid = R.color.list_item_title_color;
                if (isInNightMode()) {
                    resid = R.color.night_mode_textcolor_grid_item;
                }
                ColorStateList list1 = mContext.getResources().getColorStateList(resid);
                resid = R.color.list_item_tip_color;
                if (isInNightMode()) {
                    resid = R.color.night_mode_textcolor_grid_item_2;
                }
                ColorStateList list2 = mContext.getResources().getColorStateList(resid);
                holder.mLine1Text.setTextColor(list1);
                holder.mLine2Text.setTextColor(list2);

            }
            return convertView;
        }
    }
    
    /**
     * A tap plays the whole mDatas list starting at this row's index, unless the tap directly
     * follows a long press.
     */
    class SongItemClickListener implements View.OnClickListener {
        private int id;
        Object vh;

        SongItemClickListener(int index, Object v) {
            this.id = index;
            vh = v;
        }

        @Override
        public void onClick(View v) {
            // The flag is cleared after every tap, so only the first click after a long press is
            // skipped.
            if (vh instanceof TingPlazaActivity.ViewHolder) {
                TingPlazaActivity.ViewHolder vhodler = (TingPlazaActivity.ViewHolder) vh;
                /**
                 * 长按之后的单击不做跳转
                 */
                if (!isLongClick) {
                    String title = "";
                    // The level entry's track name becomes the play-list title, and an empty
                    // string is used when there is none.
                    BaiduMp3MusicFile bmmf = getLevelData();
                    if( bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)){
                        title = bmmf.mTrackName;
                    }
                    mMyTingActivity.playMyFav(mDatas, id,title,"我的收藏");
                    if (vhodler.mMenuLayout.getVisibility() == View.VISIBLE) {
                        vhodler.mMenuLayout.setVisibility(View.GONE);                    
                        mShowMenuId = -1;
                        vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
                    }
                }
                isLongClick = false;
            }
        }
    }
    
    /**
     * A long press toggles the row's menu, as the arrow does, and sets isLongClick so the click
     * that follows is ignored.
     */
    class SongItemLongClickListener implements View.OnLongClickListener {
        private long id;
        Object vh;

        SongItemLongClickListener(long index, Object v) {
            this.id = index;
            vh = v;
        }

        @Override
        public boolean onLongClick(View view) {
            // notifyDataSetChanged only schedules a redraw, so the second check still sees the old
            // visibility: a closed menu opens on that redraw, and an open one is closed here.
            mShowMenuId=id;
            isLongClick = true;
            if (vh instanceof TingPlazaActivity.ViewHolder) {
                TingPlazaActivity.ViewHolder vhodler = (TingPlazaActivity.ViewHolder) vh;
                if (vhodler.mMenuLayout.getVisibility() == View.GONE) {
                    mShowMenuId = id;
                    mAdapter.notifyDataSetChanged();                    
                }
                if (vhodler.mMenuLayout.getVisibility() == View.VISIBLE) {
                    vhodler.mMenuLayout.setVisibility(View.GONE);                    
                    mShowMenuId = -1;
                    vhodler.hint.setImageResource(R.drawable.ic_playlist_hint);
                }
                
            }
            // Returning false leaves the event unconsumed, so Android also delivers onClick;
            // SongItemClickListener uses isLongClick to swallow it.
            return false;
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Any scroll state other than idle collapses the open menu. mAdapter is declared as
     * BaseAdapter, so the cast is wrapped in a try.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            mLogger.d("++onScrollStateChanged,not show menu:");

            try {
                OnlineSongItemAdapter onlineSongItemAdapter = ((OnlineSongItemAdapter) mAdapter);
                onlineSongItemAdapter.hideMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Id of the song whose row menu is expanded, -1 for none; getView reads it on every bind.
     */
    public long mShowMenuId = -1;
    /**
     * Set by a long press and cleared by the next tap on that row.
     */
    public boolean isLongClick=false;
    @Override
    public void onContextItemSelected(MenuItem item) {
        if(mListView != null){
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int position = info.position - mListView.getHeaderViewsCount();

            int id = item.getItemId();
            BaiduMp3MusicFile bmmf = mDatas.get(position);
            switch (id) {
            case 0:
                String title = "";
                BaiduMp3MusicFile lbmmf = getLevelData();
                if( lbmmf != null && !StringUtils.isEmpty(lbmmf.mTrackName)){
                    title = lbmmf.mTrackName;
                }
                mMyTingActivity.playOnlineMusic(mDatas, position,title,"我的收藏");
                break;
            case 1:
                // Pausing is keyed by the song's music-info id, not its list position.
                mMyTingActivity.pauseMusic(bmmf.mIdInMusicInfo);
                break;
            case 2:
                mLogger.d("+++DOWNLOAD,id:" + mSelectedId);
                bmmf.mFrom = "我的收藏";
                mMyTingActivity.insertToDownloadList(bmmf);
                break;
            case 3:
                bmmf.mFrom = "我的收藏";
                this.addMyfavSong(bmmf);
                break;
            case 5:
                mLogger.d("+++share,id:" + mSelectedId);
                ShareWebsiteDialog showdialog=new ShareWebsiteDialog();  
                // Track, artist and image come from the fields cached when the menu was built;
                // only the id is read from the selected entry.
                showdialog.setDate(mCurrentTrackName,mCurrentArtistName,true,true,bmmf.mId_1,mCurrentAlbumString);
                Dialog alert=showdialog.getAlertDialogInstance(mContext);
                alert.show();
            }
        }
    }
           
    /**
     * Song id of the add-favourite request in flight; while it is positive, further requests are
     * ignored until the handler resets it to -1.
     */
    long mIsWorkingId=-1;
    BaiduMp3MusicFile mWorkingBmmf = null;
    /**
     * Without a login this only shows the login dialog. Otherwise it sends the login credentials
     * and song id as a type 6 request, whose answer arrives as message 6 on mCurrentHandler.
     */
    private void addMyfavSong(BaiduMp3MusicFile bmmf){
        if(bmmf == null){
            ToastUtils.showShortToast(mContext, R.string.add_fav_fail);
        }else{
            if (mIsWorkingId <= 0) {
                HashMap<String, String> extras = new HashMap<String, String>();

                if (!mLoginHelper.isLoginSuccess()) {
                    ToastUtils.showLoginDialog(mContext);
                } else {

                    extras.put("bduss", mLoginHelper.getBduss());
                    extras.put("token", mLoginHelper.getLoginToken());
                    extras.put("song_id", Long.toString(bmmf.mId_1));
                    int dataType = 6;
                    OnlineDataScanner aysncHanlder = new OnlineDataScanner(mContext, mCurrentHandler,
                            dataType, extras);
                    aysncHanlder.start();
                    mIsWorkingId = bmmf.mId_1;
                    mWorkingBmmf = bmmf;
                }
            }
        }
        
    }
    
    /**
     * Deletes every favourite row whose data column equals the entry's mId_1, e.g. mId_1 12345
     * gives the clause "data=12345", on the calling thread.
     */
    public void delMyFav(BaiduMp3MusicFile bmmf) {
        if (bmmf != null) {
            String where = "data=" + bmmf.mId_1;
            mContext.getContentResolver().delete(TingMp3DB.FavDataColumns.getFavDataUri(), where, null);
        }
    }
    
    
    /**
     * Album id of the cancel request in flight and the entry to delete locally once the server
     * confirms.
     */
    long mIsWorkingAlbumId=-1;
    BaiduMp3MusicFile mWorkingAlbumBmmf = null;
    /**
     * Proceeds only while mIsWorkingId <= 0 and the user is logged in. album_type is "diy" when
     * mDataType is 1 and "album" otherwise, and the type 9 request reports back as message 9.
     */
    private void cancelMyfavAlbum(BaiduMp3MusicFile bmmf){
        if(bmmf == null){
            ToastUtils.showShortToast(mContext, "未能取消收藏专辑...");
        }else{
            if (mIsWorkingId <= 0) {
                HashMap<String, String> extras = new HashMap<String, String>();

                if (!mLoginHelper.isLoginSuccess()) {
                    ToastUtils.showLoginDialog(mContext);
                } else {
                    
                    if (bmmf.mDataType == 1 ){
                        extras.put("album_type", "diy");
                    }else{
                        extras.put("album_type", "album");
                    }                                        
                    extras.put("bduss", mLoginHelper.getBduss());
                    extras.put("token", mLoginHelper.getLoginToken());
                    extras.put("album_id", Long.toString(bmmf.mId_1));
                    int dataType = 9;
                    OnlineDataScanner aysncHanlder = new OnlineDataScanner(mContext, mCurrentHandler,
                            dataType, extras);
                    aysncHanlder.start();
                    mIsWorkingAlbumId = bmmf.mId_1;
                    mWorkingAlbumBmmf = bmmf;
                }
            }
        }
        
    }
    
    @Override
    public void refreshList(){
        super.refreshList();
        if( mListView != null && mListView.getVisibility() == View.VISIBLE){
            mListView.invalidateViews();
        }
    }
    
    // 点击列表项目时的监听器
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            // Offline taps only show a warning. Positions at or past header count plus data size
            // belong to the footer: with 1 header and 30 songs, positions 1 to 30 play indexes 0
            // to 29, and position 31 is the footer and is ignored.
            boolean isNetworkReg = NetworkHelpers.isNetworkAvailable(mContext);
            if (!isNetworkReg) {
                ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
            }else if( mDatas == null || mDatas.size() == 0){
                // 没有数据时不处理
            }else{
                int dataSize = mDatas.size();
                if (position >= dataSize + mListView.getHeaderViewsCount()) {
                    mLogger.d("+++onItemClick,more click...");
                    return;
                } else {
                    String title = "";
                    BaiduMp3MusicFile bmmf = getLevelData();
                    if( bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)){
                        title = bmmf.mTrackName;
                    }
                    mMyTingActivity.playOnlineMusic(mDatas, position - mListView.getHeaderViewsCount(),title,"我的收藏");
                }
            }
        }
    };

    // 长按列表项目时创建上下文菜单
    private final View.OnCreateContextMenuListener mContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Builds the menu only for song rows, checked by position against header count plus
            // data size, and caches that song's fields for the share action.
            mLogger.v("+++onCreateContextMenu");
            AdapterView.AdapterContextMenuInfo info;
            try {
                info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            } catch (ClassCastException e) {
                return;
            }
            int dataSize = mDatas.size();
            int footerCount = ((ListView) v).getFooterViewsCount();
            int position = info.position;
            mLogger.d("++++onCreateContextMenu ,size:" + dataSize + ",footer:" + footerCount
                    + ",pos:" + position);
            if (position < ((ListView) v).getHeaderViewsCount() + dataSize && mListView != null) {
                BaiduMp3MusicFile bmmf = mDatas.get(info.position - mListView.getHeaderViewsCount());
                mSelectedId = bmmf.mIdInMusicInfo;
                // A song that is playing gets a pause item (id 1) in place of play (id 0).
                if (mMyTingActivity.isPlaying(mSelectedId)) {
                    menu.add(0, 1, 0, "暂停播放");
                } else {
                    menu.add(0, 0, 0, "播放");
                }
                menu.add(0, 3, 0, "收藏");
                menu.add(0, 2, 0, "下载");
                menu.add(0, 5, 0, "分享");
                menu.add(0, 6, 0, "取消");
                mCurrentAlbumName = bmmf.mAlbumName;
                mCurrentArtistName = bmmf.mArtistName;
                mCurrentTrackName = bmmf.mTrackName;
                mCurrentAlbumString = bmmf.mAlbumImage;
                menu.setHeaderTitle(mCurrentTrackName + " " + mCurrentArtistName);
            }
        }
    };
    
    /**
     * Must be called before data loads or rows bind, because the adapter, the listeners and
     * setData all call the activity.
     */
    public void setActivity(MyTingActivity tingPlazaActivity) {
        mMyTingActivity = tingPlazaActivity;
    }
    
    
    /**
     * Bound to the looper of the thread constructing the view. Messages 5 and 35 carry song pages,
     * 6 carries the add-favourite result and 9 the album-cancel result.
     */
    Handler mCurrentHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            mLogger.d("++handleMessage,msg:" + msg.what);
            if (msg.what == 5
                    || msg.what == 35) {
                @SuppressWarnings("unchecked")
                ArrayList<BaiduMp3MusicFile> content = (ArrayList<BaiduMp3MusicFile>) msg.obj;
                // Page 0 copies the bundle into the level entry's extras, refreshes the header,
                // caps the total and replaces the list. A later page appends: with a total of 120
                // and pageNo 30, page 1 gives 120 <= 30+30, which is false, so "more" stays, while
                // page 3 gives 120 <= 90+30, which is true, so the footer is removed.
                int page = getPage();
                int count = 0;
                if (content != null && content.size() > 0) {

                    if (page == 0) {
                        Bundle bd = msg.getData();
                        if (bd != null) {
                            mLogger.d("++++handleMessage,bundle is not null");

                            BaiduMp3MusicFile bmmf = getLevelData();
                            if (bmmf.mExtras == null) {
                                bmmf.mExtras = new HashMap<String, String>();
                            }
                            Set<String> set = bd.keySet();
                            for (String key : set) {
                                bmmf.mExtras.put(key, bd.getString(key));
                            }
                            
                            HashMap<String, String> albumInfo = bmmf.mExtras;
                         
                            getAlbumInfoView(albumInfo);
                        }
                        
                        int totalCount = msg.arg1;
                        
                        if( totalCount > MAX_COUNT){
                            totalCount = MAX_COUNT;
                        }
                        setTotalCount(totalCount);
                        setData(content);

                    } else {
                        count = content.size();
                        mDatas.addAll(content);
                        mAdapter.notifyDataSetChanged();
                        showMoreLoading(false);
                        setPage(page + 1);

                        count = mDatas.size();
                        if (getTotalCount() <= getPage() * ONCE_PAGE_COUNT + getPageNo()) {
                            unShowFooterView();
                        } else {
                            mMoreTextView.setText("更多");
                        }
                    }
                } else {
                    // An empty result on the first page shows the no-data message through
                    // setData(null); on a later page only the footer text changes.
                    if (page == 0) {
                        mLogger.d("+++handleMessage,page error:" + page);
                        setData(null);
                    } else {
                        mMoreTextView.setText("没有更多结果.");
                        showMoreLoading(false);
                    }
                }

            } else if (msg.what == 6) {
                // The Boolean in msg.obj picks the success or failure toast, and the in-flight
                // state is cleared either way so the next request can start.
                if (mIsWorkingId >= 0) {
                    boolean result = (Boolean) msg.obj;
                    if (result == false) {
                        ToastUtils.showShortToast(mContext, R.string.add_fav_fail);
                    } else {
                        ToastUtils.showShortToast(mContext, R.string.add_fav);
                    }
                    mIsWorkingId = -1;
                    mWorkingBmmf = null;
                    
                }
            } else if (msg.what == 9) {
                // Only a confirmed cancel removes the album's local favourite row; the working
                // fields are cleared in both cases.
                if (mIsWorkingAlbumId >= 0) {
                    boolean result = (Boolean) msg.obj;
                    if (result == false) {
                        ToastUtils.showShortToast(mContext, R.string.cancel_fav_fail);
                    } else {
                        ToastUtils.showShortToast(mContext, R.string.cancel_fav);
                        delMyFav(mWorkingAlbumBmmf);
                        
                    }
                    mIsWorkingAlbumId=-1;
                    mWorkingAlbumBmmf=null;
                    
                }
            }

        }
        
    };
    
    /**
     * Back on the showing dialog cancels the current loader and dismisses the dialog, returning
     * true so the key goes no further. The listener is reattached on every call.
     */
    public void showDialogLoading(final String loadingInfo) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(mContext, loadingInfo);
        }
        mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        if (mOnlineDataScanner != null) {
                            mOnlineDataScanner.cancelTask();
                        }
                        mLoadingDialog.dismiss();

                        return true;
                    }
                }
                return false;
            }
        });
        mLoadingDialog.show();
    }
    
    /**
     * A value of 1 makes updateData request type 35 and any other value type 5; the handler treats
     * both alike.
     */
    int mType = -1;
    public void setDataType(int type){
        mType = type;
    }
    
    /**
     * Resets paging to page 0 with pageNo 30 and cancels any earlier loader, so a stale reply
     * cannot reach the shared handler. If the level entry has no online URL, no request starts and
     * the loading view and dialog stay shown.
     */
    public void updateData() {
        showLoadingView(TingApplication.getAppContext().getString(
        R.string.data_loading_message));
        showDialogLoading(TingApplication.getAppContext().getString(
        R.string.data_loading_message));
        BaiduMp3MusicFile bmmf = getLevelData();
        if( bmmf != null && !StringUtils.isEmpty(bmmf.mOnlineUrl)){            
            setPage(0);
            setPageNo(ONCE_PAGE_COUNT);
            HashMap<String, String> extras = new HashMap<String, String>();
            extras.put("page", "0");
            extras.put("pageNo", Integer.toString(ONCE_PAGE_COUNT));
            extras.put("url", bmmf.mOnlineUrl);
            if (mOnlineDataScanner != null) {
                mOnlineDataScanner.cancelTask();
            }
            mOnlineDataScanner = new OnlineDataScanner(mContext, mCurrentHandler,
                    mType==1 ? 35 : 5,
                    extras);
            mOnlineDataScanner.start();
        }        
    }
    
    @Override
    public void setLevelData(BaiduMp3MusicFile bmmf) {
        super.setLevelData(bmmf);
        if (bmmf != null && bmmf.mExtras != null) {
            mLogger.d("+setLevelData,!!");
            HashMap<String, String> albumInfo = bmmf.mExtras;
         
            getAlbumInfoView(albumInfo);
            
            updateData();
        }        
    }
    
    
    /**
     * Reads album fields from the extras map. A missing title falls back to the level entry's
     * track name, then to a placeholder, and the cover is cached in memory and on disk under
     * "online-" plus the title. A missing song count leaves the old text, a missing publish time
     * clears the field, and a missing author falls back to the track name.
     */
    private void getAlbumInfoView(HashMap<String, String> albumInfo){
        String s = albumInfo.get("album_id");

        String albumTitle=albumInfo.get("album_title");
        String albumPt=albumInfo.get("album_publishtime");
        String albumSt=albumInfo.get("album_songs_total");
        String albumAuthor=albumInfo.get("album_author");
        String albumImage = albumInfo.get("album_image");                   
   
        BaiduMp3MusicFile bmmf = getLevelData();
        if(StringUtils.isEmpty(albumTitle) ){
            if( bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)){
                mAlbumTitleView.setText(bmmf.mTrackName);
            }else{
                mAlbumTitleView.setText("未知专辑");
            }
        }else{
            mAlbumTitleView.setText(albumTitle);
        }
        
        if (!StringUtils.isEmpty(albumImage)) {
            mLogger.d("+++setData,albumImage:" + albumImage);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory().cacheOnDisc().setImageName("online-"+albumTitle).build();
            ImageLoader.getInstance().displayImage(albumImage,
                    mAlbumImageView, options);
        }
        
        if(!StringUtils.isEmpty(albumSt)){
            mAlbumCountView.setText("歌曲数："+ albumSt + "首");            
        }
        
        if(StringUtils.isEmpty(albumPt)){
            mAlbumTimeView.setText("");
        }else{
            mAlbumTimeView.setText("发行时间: "+albumPt);
        }
        
        if(StringUtils.isEmpty(albumAuthor)){
            if( bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)){
                mAlbumArtistView.setText("by " + bmmf.mTrackName);
            }else{
                mAlbumArtistView.setText("歌手");
            }
        }else{
            mAlbumArtistView.setText("by "+albumAuthor);
        }
    }
    
    public void unShowDialogLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
    
    /**
     * Always dismisses the dialog first. Null shows the no-data message and hides the list;
     * otherwise the contents are replaced in place, the footer is updated and the activity is told
     * to show its next content view.
     */
    public void setData(ArrayList<BaiduMp3MusicFile> bmmfs){
        unShowDialogLoading();
        if( bmmfs==null ){
            showLoadingView("很抱歉，没有获取到相关数据.");
            showLoadingCircular(false);
            mListView.setVisibility(View.GONE);
        }else{
            showLoadingCircular(false);
            unShowLoadingView();
            mListView.setVisibility(View.VISIBLE);
            if (mDatas == null) {
                mDatas = new ArrayList<BaiduMp3MusicFile>();
            }
            mDatas.clear();
            mDatas.addAll(bmmfs);
            if (mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
            updateFootview();
            mMyTingActivity.showNextContentView();
        }
    }
    
    private LinearLayout mLoadingView;
    private ProgressBar mLoadingCircular;
    private TextView mLoadingText;
    
    /**
     * Only INVISIBLE is switched back to VISIBLE, so a container set to GONE stays hidden.
     */
    private void showLoadingView(String loadingInfo){
        mLogger.d( "++showLoadingView,!!");
        if(mLoadingView != null){
            if( mLoadingView.getVisibility() == View.INVISIBLE){
                mLoadingView.setVisibility(View.VISIBLE);
            }
            if( mLoadingText != null && loadingInfo != null){
                mLoadingText.setText(loadingInfo);
            }
            showLoadingCircular(true);
        }
    }
    
    /**
     * Hides the container as INVISIBLE rather than GONE so showLoadingView can bring it back.
     */
    private void unShowLoadingView(){
        mLogger.d( "++unShowLoadingView,unShowFooterView!!:");
        if( mLoadingCircular != null){
            
            
            if (mLoadingCircular != null) {
                mLoadingCircular.setIndeterminate(false);
                mLoadingCircular.setVisibility(View.INVISIBLE);
            }

            mLoadingView.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Turns the indeterminate spinner on or off along with its visibility.
     */
    public void showLoadingCircular(boolean loading){
        if(loading ){
            if (mLoadingCircular != null) {
                mLoadingCircular.setVisibility(View.VISIBLE);
                mLoadingCircular.setIndeterminate(true);
            }
        }else{
            if (mLoadingCircular != null) {
                mLoadingCircular.setIndeterminate(false);
                mLoadingCircular.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    
    
    private View       mFootViewForMore; // more 的布局
    private ProgressBar mMoreCircular;
    private TextView    mMoreTextView;
    /**
     * On page 0 the footer shows only when the total is at least 30, e.g. 25 hides it and 30 shows
     * it. Later pages use the same total-versus-loaded check as the handler.
     */
    public void updateFootview() {
        int page = getPage();
        mLogger.d("++updateFootview,totalCount:" + getTotalCount() + ",page:" + getPage()
                + ",pageNo:" + getPageNo());
        if (page == 0) {
            int totalCount = getTotalCount();
            if (totalCount > 0 && totalCount >= ONCE_PAGE_COUNT) {
                showFooterView();
                mMoreTextView.setText("更多");

            } else {
                unShowFooterView();

            }
        } else {
            if (getTotalCount() <= getPage() * ONCE_PAGE_COUNT + getPageNo()) {
                unShowFooterView();
            } else {
                mMoreTextView.setText("更多");
            }
        }
    }
   
    /**
     * The spinner stays GONE in both branches; only the footer text changes.
     */
    public void showMoreLoading(boolean loading) {
        if (loading) {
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
     * Re-adds the footer if unShowFooterView removed it; otherwise it just makes it visible.
     */
    private void showFooterView(){
        mLogger.d("++updateFootview,showFooterView,foot count:" + mListView.getFooterViewsCount());
        if (mListView.getFooterViewsCount() == 0) {
            // 增加footView
            mListView.addFooterView(mFootViewForMore);
            mFootViewForMore.setVisibility(View.VISIBLE);
            mLogger.d("++updateFootview,footview view count:" + mListView.getFooterViewsCount());
        } else {
            mFootViewForMore.setVisibility(View.VISIBLE);
        }

        if (mMoreCircular != null) {
            mMoreCircular.setIndeterminate(false);
            mMoreCircular.setVisibility(View.GONE);
        }
    }
    
    /**
     * The footer is removed from the list, not just hidden, so showFooterView has to add it back.
     */
    private void unShowFooterView(){
        mLogger.d( "++updateFootview,unShowFooterView!!:");
        if( mMoreCircular != null){
            mMoreCircular.setIndeterminate(false);
            mMoreCircular.setVisibility(View.INVISIBLE);            
        }
        
        if( mFootViewForMore != null && mListView.getFooterViewsCount() != 0   ){
            mListView.removeFooterView(mFootViewForMore);
        }
    }
    
    @Override
    public void switchNightMode(boolean isNightMode) {
        super.switchNightMode(isNightMode);
        if (mListView != null) {
            if (isNightMode) {
                if (mDatas != null && mDatas.size() > 0) {
                    mAdapter = new OnlineSongItemAdapter(mContext,
                            R.layout.night_mode_tingplaza_list_item_2, 0, mDatas);
                    mListView.setAdapter(mAdapter);
                }
                int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
                mListView.setBackgroundColor(color);
                if (null != mMoreTextView) {
                    color = this.getResources().getColor(R.color.night_mode_textcolor_grid_item);
                    mMoreTextView.setTextColor(color);
                    mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
                }
            } else {
                if (mDatas != null && mDatas.size() > 0) {
                    mAdapter = new OnlineSongItemAdapter(mContext,
                            R.layout.tingplaza_list_item_2, 0, mDatas);
                    mListView.setAdapter(mAdapter);
                }
                int color = mContext.getResources().getColor(R.color.color_window_bg);
                mListView.setBackgroundColor(color);
                if (null != mMoreTextView) {
                    color = this.getResources().getColor(R.color.textcolor_grid_item);
                    mMoreTextView.setTextColor(color);
                    mMoreTextView.setBackgroundResource(R.drawable.more_footer_img);
                }
            }
        }
    }

}
