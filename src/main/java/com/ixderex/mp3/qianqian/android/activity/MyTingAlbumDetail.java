/*
 * Shows the songs of one favorited album inside MyTingActivity: a list with an album header and a
 * song-count footer, filled by OnlineDataScanner requests whose replies arrive on mCurrentHandler.
 * setLevelData passes the album object in, labels the header and calls updateData to fetch page 0;
 * the handler then fills mDatas through setData and the adapter redraws. Row taps, the per-row
 * drop-down menu and the context menu play, download, share or favorite songs. Removing a favorite
 * goes to the server first and, on success, deletes the local favorites row and the list entry.
 * setActivity must be called before the list is used, since nearly every path calls back into the
 * activity.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * Level view for the favorite-album screen; it listens to its own list's scrolling so that an open
 * row menu closes as soon as the user starts to scroll.
 */
public class MyTingAlbumDetail extends BaseLevelView implements AbsListView.OnScrollListener{

    /**
     * Owning activity, given through setActivity rather than the constructor; the back button,
     * playback, download and navigation all go through it.
     */
    MyTingActivity mMyTingActivity;
    /**
     * Last page-load request started by updateData, kept so it can be cancelled when a new load
     * starts or when the user backs out of the loading dialog. Favorite requests start their own
     * scanners and are not stored here.
     */
    OnlineDataScanner mOnlineDataScanner;
    MyLogger mLogger = MyLogger.getLogger("MyTingAlbumDetailView"); 
    LoginHelper mLoginHelper=null;
    
    private LoadingDialog mLoadingDialog;
    
    Context mContext;
    Resources mRes;
    LayoutInflater mInflater;
    
    private View mTitleBar;
    private TextView mTitleView;
    ImageButton mBackButton;
    private Button mTitleRightButton;
    ImageView mTitleLogo;
    private String mCurrentAlbumName;
    private String mCurrentArtistName;
    private String mCurrentTrackName;
    private String mCurrentAlbumString;

    private View mDetailHeadView;
    TextView mAlbumTitleView;
    private View mFootView;
    View  mBomContainer;
    private TextView  mBottomBar;
    private View  mMoreContainer;
    private ProgressBar  mMoreCircular;
    private TextView  mMoreTextView;
    private LinearLayout   mLoadingView;
    private ProgressBar  mLoadingCircular;
    private TextView  mLoadingText;
    
    ListView  mListView;
    /**
     * Backing list shared with the adapter; it is changed in place (clear, addAll, remove) and
     * never replaced once created, so the adapter keeps seeing it.
     */
    ArrayList<BaiduMp3MusicFile> mDatas;
    BaseAdapter  mAdapter;
    
    /**
     * Songs asked for per page: updateData sends it as pageNo, and the handler's end-of-list test
     * multiplies the page index by it.
     */
    private final int ONCE_PAGE_COUNT = 30;
    /**
     * Upper bound on the total reported by the server; a reply claiming 620 songs is stored as
     * 500.
     */
    private final int MAX_COUNT = 500;
    private boolean isFirst = true;
    
    public MyTingAlbumDetail(Context context) {
        this(context, null);
    }
    /**
     * Builds the whole view tree once: inflates the layout, wires the title bar, header, footer
     * and list, picks the day or night row layout, and starts in the loading state until data
     * arrives.
     */
    public MyTingAlbumDetail(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRes = mContext.getResources();
        mLoginHelper  = LoginHelper.getInstance(mContext);
        
        mInflater = LayoutInflater.from(context);
        PreferencesController pc = PreferencesController.getPreferences(context);
        // Night mode must be known before the adapter is made, because the row layout and the
        // colors below are chosen from it here.
        setIsInNightMode(pc.getNightMode());
        mInflater.inflate(R.layout.myting_album_details_layout, this, true);
        
        mTitleBar = findViewById(R.id.title_bar);
        mTitleView = (TextView)findViewById(R.id.title_bar_title); 
        mBackButton = (ImageButton)findViewById(R.id.title_bar_left); 
        mBackButton.setVisibility(View.VISIBLE);
        mTitleLogo = (ImageView)findViewById(R.id.title_bar_logo); 
        mTitleLogo.setVisibility(View.VISIBLE);
        
        mBackButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mMyTingActivity.gotoPreviouLevel();
            }
        });
        
        mTitleView.setText("我的收藏");
        
        // The header is inflated with no parent so it can be handed to addHeaderView below; its
        // text is filled later by getAlbumInfoView.
        if(mDetailHeadView == null) {
            mDetailHeadView = mInflater.inflate(R.layout.myting_album_layout_head, null);
            mAlbumTitleView = (TextView)mDetailHeadView.findViewById(R.id.myting_head_album_title);
        }
        
        
        // The footer holds two alternatives: a song-count bar (bottom_bar) and a more-button area
        // (tingplaza_foot_bottom); the footer methods below switch between them.
        mFootView = LayoutInflater.from(mContext).inflate(R.layout.local_bottom_bar_3, null);
        mFootView.setVisibility(View.VISIBLE);
        mBomContainer = mFootView.findViewById(R.id.bottom_bar); 
        mBottomBar = (TextView)mFootView.findViewById(R.id.bottom_bar_title); 
        mMoreContainer = mFootView.findViewById(R.id.tingplaza_foot_bottom); 
        mMoreCircular = (ProgressBar)mFootView.findViewById(R.id.tingplaza_foot_circular); 
        mMoreTextView = (TextView)mFootView.findViewById(R.id.tingplaza_foot_text); 
        mMoreTextView.setText("查看更多");
        mMoreTextView.setOnClickListener(new FootViewClickListern()); 
        
        mLoadingView = (LinearLayout)findViewById(R.id.myting_album_detail_loading_container); 
        mLoadingCircular = (ProgressBar)mLoadingView.findViewById(R.id.myting_album_detail_loading_circular); 
        mLoadingText = (TextView)mLoadingView.findViewById(R.id.myting_album_detail_loading_text); 
        
        mListView = (ListView)findViewById(R.id.myting_album_song_list); 
        
        mListView.requestFocus();
        mListView.setCacheColorHint(0);
        mListView.setTextFilterEnabled(false);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(this);
        // The loading container is also the list's empty view, so ListView shows it while mDatas
        // is empty and hides it once rows exist.
        mListView.setEmptyView(mLoadingView);
        // Header and footer are added before setAdapter, which older ListView versions require.
        // The header is not selectable and shifts every list position by one, which is why the
        // click and menu handlers subtract getHeaderViewsCount().
        mListView.addHeaderView(mDetailHeadView, null, false);
        mListView.setHeaderDividersEnabled(false);
        mListView.addFooterView(mFootView);
        
        if(isInNightMode()) {
            int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
            mListView.setBackgroundColor(color);
            
            int textColor = getResources().getColor(R.color.night_mode_textcolor_grid_item);
            mAlbumTitleView.setTextColor(textColor);
            
            color = getResources().getColor(R.color.night_mode_textcolor_grid_item);
            if(mMoreTextView != null) {
                mMoreTextView.setTextColor(color);
                mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
            }
            
            mTitleView.setTextColor(color);
            mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
            
        }
        if(mDatas == null) {
            mDatas = new ArrayList<BaiduMp3MusicFile>();
        }
        if(isInNightMode()) {
            // The adapter holds mDatas itself, so later changes to mDatas followed by
            // notifyDataSetChanged are enough to refresh the rows.
            mAdapter = new OnlineSongItemAdapter(mContext, R.layout.night_mode_tingplaza_list_item_2, 0, mDatas);
        }else {
            mAdapter = new OnlineSongItemAdapter(mContext, R.layout.tingplaza_list_item_2, 0, mDatas);
        }
        mListView.setAdapter(mAdapter);
        // Stays in the loading state until setData or the handler reports a result.
        showLoadingView("加载中,请稍候...");
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //hide menu
        if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mLogger.d("++onScrollStateChanged,not show menu:");
            try {
                ((OnlineSongItemAdapter)mAdapter).hideMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public boolean handleBack() {
        // Back is consumed only while the loading dialog is up: the running page load is cancelled
        // and the dialog closed. Otherwise false lets the caller handle back.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            if (mOnlineDataScanner != null) {
                mOnlineDataScanner.cancelTask();
            }
            this.mLoadingDialog.dismiss();
            return true;
        }
        return false;
    }
       @Override
       public void onContextItemSelected(MenuItem item) {
           // Handles picks from the long-press context menu. The menu position counts the header,
           // so it is shifted back: with one header, info.position 3 is mDatas index 2. The song
           // is read before the switch, so every action works on that entry.
           if(mListView != null){
               AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int position = info.position - mListView.getHeaderViewsCount();
            int id = item.getItemId();
            BaiduMp3MusicFile baiduMp3MusicFile = mDatas.get(position);
            switch (id) {
            case MyTingActivity.PLAY : // play
                String title = "";
                    // Playback gets the whole list plus the index so the player can go on through
                    // the album; the title is the album object's track name, or stays empty when
                    // there is none.
                    BaiduMp3MusicFile bmmf = getLevelData();
                    if(bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)) {
                        title = bmmf.mTrackName;
                    }
                    mMyTingActivity.playOnlineMusic(mDatas, position, title, "我的收藏");
                break;
            case MyTingActivity.PAUSE: // pause
                mMyTingActivity.pauseMusic(baiduMp3MusicFile.mIdInMusicInfo);
                break;
            // Queues the selected song in the activity's download list; mSelectedId was stored
            // when the menu was built and is only logged here.
            case MyTingActivity.DOWNLOAD: // download
            {
                mLogger.d("+++DOWNLOAD,id:"+mSelectedId);
                mMyTingActivity.insertToDownloadList(baiduMp3MusicFile);
            }
            break;
            case MyTingActivity.ADD_MYFAV: // add to favorites
            {
                addMyfavSong(baiduMp3MusicFile);                
            }
            break;
            case MyTingActivity.SHARE: // share
            {
                mLogger.d("+++share,id:"+mSelectedId);
                ShareWebsiteDialog showdialog= new ShareWebsiteDialog();
                // The share dialog uses the names and image captured in onCreateContextMenu,
                // together with this entry's mId_1.
                showdialog.setDate(mCurrentTrackName, mCurrentArtistName,true,true,
                        baiduMp3MusicFile.mId_1,mCurrentAlbumString);
                Dialog alert=showdialog.getAlertDialogInstance(mContext);
                alert.show();
            }
            break;
            default:
                break;
            }
           }
    }
    /**
     * Sends an add-favorite request for one song. It returns quietly while another song request is
     * pending, asks the user to log in when there is no session, and otherwise starts an
     * OnlineDataScanner with data type 6 carrying the login credentials and song id;
     * mCurrentHandler shows the result and clears the pending state.
     */
    private void addMyfavSong(BaiduMp3MusicFile bmmf) {
        if(bmmf == null) {
            ToastUtils.showShortToast(mContext, R.string.add_fav_fail);
            return;
        }if(mIsWorkingId > 0) {
            return;
        }
        HashMap<String, String> dataPara = new HashMap<String, String>();
        if(!mLoginHelper.isLoginSuccess()) {   
            ToastUtils.showLoginDialog(mContext);
            return;
        }else {
            dataPara.put("bduss", mLoginHelper.getBduss());
            dataPara.put("token", mLoginHelper.getLoginToken());
            dataPara.put("song_id", Long.toString(bmmf.mId_1));
            OnlineDataScanner aysncHanlder;
            int dataType = 6;
            aysncHanlder=new OnlineDataScanner(mContext, mCurrentHandler, dataType, dataPara);
            aysncHanlder.start();
            // Marking the song as pending right after start is what blocks a second request; the
            // handler's message 6 or 7 branch resets both fields to -1 and null.
            mIsWorkingId = bmmf.mId_1;
            mWorkingBmmf = bmmf;
        }
    }
    /**
     * Same flow as addMyfavSong with data type 7, plus the current album's online URL; on success
     * the handler removes the song from both mDatas and the local favorites table.
     */
    private void cancelMyfav(BaiduMp3MusicFile bmmf) {
        if(bmmf == null) {
            ToastUtils.showShortToast(mContext, "未能成功取消收藏...");
            return;
        }if(mIsWorkingId > 0) {
            return;
        }
        HashMap<String, String> dataPara = new HashMap<String, String>();
        if(!mLoginHelper.isLoginSuccess()) {   
            ToastUtils.showLoginDialog(mContext);
            return;
        }else {
            dataPara.put("bduss", mLoginHelper.getBduss());
            dataPara.put("token", mLoginHelper.getLoginToken());
            dataPara.put("song_id", Long.toString(bmmf.mId_1));
          dataPara.put("album_url", getLevelData().mOnlineUrl);
            OnlineDataScanner aysncHanlder;
            int dataType = 7;
            aysncHanlder=new OnlineDataScanner(mContext, mCurrentHandler, dataType, dataPara);
            aysncHanlder.start();
            mIsWorkingId = bmmf.mId_1;
            mWorkingBmmf = bmmf;
        }
    }
    /**
     * Deletes the local favorites rows whose data column equals the song id; for id 12345 the
     * selection is data=12345. A null song deletes nothing.
     */
    public void delMyFav(BaiduMp3MusicFile bmmf) {
        if(bmmf != null) {
            String where = "data=" + bmmf.mId_1;
            mContext.getContentResolver().delete(TingMp3DB.FavDataColumns.getFavDataUri(), where, null);
        }
    }
    /**
     * Removes a whole album from favorites on the server with data type 9. It has its own pending
     * pair, so it can run while a song request is pending but not alongside another album request.
     */
    private void cancelMyfavAlbum(BaiduMp3MusicFile bmmf) {
        if(bmmf == null) {
            ToastUtils.showShortToast(mContext, "未能取消收藏专辑...");
            return;
        }if(mIsWorkingId > 0) {
            return;
        }
        HashMap<String, String> dataPara = new HashMap<String, String>();
        if(!mLoginHelper.isLoginSuccess()) {   
            ToastUtils.showLoginDialog(mContext);
            return;
        }else {
            //album_type : diy/album
            if(bmmf.mDataType == 1) {
                dataPara.put("album_type", "diy");
            }else {
                dataPara.put("album_type", "album");
            }
            dataPara.put("bduss", mLoginHelper.getBduss());
            dataPara.put("token", mLoginHelper.getLoginToken());
            dataPara.put("album_id", Long.toString(bmmf.mId_1));
            OnlineDataScanner aysncHanlder;
            int dataType = 9;
            aysncHanlder=new OnlineDataScanner(mContext, mCurrentHandler, dataType, dataPara);
            aysncHanlder.start();
            mIsWorkingAlbumId = bmmf.mId_1;
            mWorkingAlbumBmmf = bmmf;
        }
    }
    
    @Override
    public void refreshList() {
        super.refreshList();
        if(mListView != null && mListView.getVisibility() == View.VISIBLE) {
            mListView.invalidateViews();
        }
    }
    public void setActivity(MyTingActivity tingActivity) {
        mMyTingActivity = tingActivity;
    }
    
    /**
     * Picks the request type in updateData: 1 sends data type 35, and any other value, including
     * the default -1, sends 5.
     */
    int mType = -1;
    public void setDataType(int dataType) {
        mType = dataType;
    }
    
    /**
     * The dialog is created once and then reused, so the text passed on later calls does not
     * change it; the key listener is set again on each call. Back while it shows cancels the
     * current page load and closes the dialog.
     */
    public void showDialogLoading(String loadingInfo) {
        if(mLoadingDialog == null){
            mLoadingDialog = new LoadingDialog(mContext, loadingInfo);
        }
        mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK 
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    if (mOnlineDataScanner != null) {
                        mOnlineDataScanner.cancelTask();
                    }
                    mLoadingDialog.dismiss();
                    return true;
                }  
                return false;   
            }
        });
        mLoadingDialog.show();
    }
    
    /**
     * Starts a fresh load: shows the in-list loading view and the modal dialog, then, when the
     * album has an online URL, resets paging to page 0 with 30 songs, cancels any load still
     * running and starts a scanner whose reply the handler treats as page 0.
     */
    public void updateData() {
        showLoadingView(TingApplication.getAppContext().getString(R.string.data_loading_message));
        showDialogLoading(TingApplication.getAppContext().getString(R.string.data_loading_message));
        BaiduMp3MusicFile bmmf=getLevelData();
        if(bmmf != null && !StringUtils.isEmpty(bmmf.mOnlineUrl)) {
            // Paging state lives in the base class; the handler reads it back with getPage and
            // getPageNo to decide between replacing and appending.
            setPage(0);
            setPageNo(ONCE_PAGE_COUNT);
            HashMap<String,String> hamap=new HashMap<String, String>();
            hamap.put("page", "0");
            hamap.put("pageNo", Integer.toString(ONCE_PAGE_COUNT));
            hamap.put("url", bmmf.mOnlineUrl);
            if (mOnlineDataScanner != null) {
                mOnlineDataScanner.cancelTask();
            }
            mOnlineDataScanner=new OnlineDataScanner(mContext, mCurrentHandler, 
                    mType==1 ? 35 : 5, hamap);
            mOnlineDataScanner.start();
        }
    }
    @Override
    public void setLevelData(BaiduMp3MusicFile bmmf) {
        super.setLevelData(bmmf);
        if(bmmf != null && bmmf.mExtras != null) {
            mLogger.d("+setLevelData,!!");
            HashMap<String,String> albumInfo = bmmf.mExtras;
            mAlbumTitle = albumInfo.get("album_title");
            String albumSt = albumInfo.get("album_songs_total");
            getAlbumInfoView(mAlbumTitle, albumSt);
            updateData();
        }
    }
    /**
     * Album title taken from the level data's extras in setLevelData.
     */
    private String mAlbumTitle;
    /**
     * Fills the header label. With a title it becomes a count sentence, e.g. title X and count 12
     * give 已收藏"X"专辑12首歌曲; with an empty title it falls back to the album object's track name and
     * then to the unknown-album text.
     */
    private void getAlbumInfoView(String title, String count) {
        BaiduMp3MusicFile bmmf =getLevelData();
        if(StringUtils.isEmpty(title)) {
            if(bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)) {
                mAlbumTitleView.setText(bmmf.mTrackName);
            }else {
                mAlbumTitleView.setText("未知专辑");
            }
        }else {
            mAlbumTitleView.setText("已收藏\"" + title + "\"专辑"+count+"首歌曲");
        }
    }
    public void unShowDialogLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
    /**
     * Receives page 0 results. null means the load failed: the loading view shows an apology
     * without a spinner and the list is hidden. Otherwise mDatas is refilled in place so the
     * adapter sees the new rows, the footer turns into the song-count bar, and the activity is
     * told to move on to this view.
     */
    public void setData(ArrayList<BaiduMp3MusicFile> bmmfs) {
        unShowDialogLoading();
        if(bmmfs == null) {
            showLoadingView("很抱歉，没有获取到相关数据.");
            showLoadingCircular(false);
            mListView.setVisibility(View.GONE);
        }else {
            showLoadingCircular(false);
            unShowLoadingView();
            mListView.setVisibility(View.VISIBLE);
            if(mDatas == null) {
                mDatas = new ArrayList<BaiduMp3MusicFile>();
            }
            mDatas.clear();
            mDatas.addAll(bmmfs);
            if(mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            updateFootview();
            mMyTingActivity.showNextContentView();
        }
    }
    
    /**
     * Only turns an INVISIBLE container visible; a GONE one stays as it is. A null message keeps
     * the current text, and the spinner is always restarted.
     */
    private void showLoadingView(String loadingInfo) {
        mLogger.d("++showLoadingView,!!");
        if(mLoadingView != null) {
            if(mLoadingView.getVisibility() == View.INVISIBLE) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
            
            if(mLoadingText != null && loadingInfo != null){
                mLoadingText.setText(loadingInfo);
            }
            showLoadingCircular(true);
        }
    }
    /**
     * Hides both the spinner and the container; the null check on mLoadingCircular also guards the
     * container.
     */
    private void unShowLoadingView() {
        mLogger.d("++unShowLoadingView,unShowFooterView!!:");
        if(mLoadingCircular != null) {
            if(mLoadingCircular != null) {
                mLoadingCircular.setIndeterminate(false); 
                mLoadingCircular.setVisibility(View.INVISIBLE);
            }
            mLoadingView.setVisibility(View.INVISIBLE);
        }
    }
    
    public void showLoadingCircular(boolean loading) {
        if(loading) {
            if(mLoadingCircular != null) {
                mLoadingCircular.setVisibility(View.VISIBLE);
                mLoadingCircular.setIndeterminate(true); 
            }
        }else {
            if(mLoadingCircular != null) {
                mLoadingCircular.setIndeterminate(false); 
                mLoadingCircular.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * After a load the footer always switches to the song-count bar; the more-button state is not
     * used here.
     */
    public void updateFootview() {
        unShowFooterView();
    }
    /**
     * Re-adds the footer if it was removed, then shows the more-button area instead of the count
     * bar, with its spinner hidden.
     */
    private void showFooterView() {
        if(mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mFootView);
        }else {
            mFootView.setVisibility(View.VISIBLE);
        }
        mBomContainer.setVisibility(View.GONE);
        mMoreContainer.setVisibility(View.VISIBLE);
        mMoreTextView.setVisibility(View.VISIBLE);
        if(mMoreCircular != null) {
            mMoreCircular.setIndeterminate(false); 
            mMoreCircular.setVisibility(View.GONE);
        }
    }
   
    /**
     * Shows the count bar in the footer, formatting R.string.songs_count with mDatas.size();
     * nothing changes when the footer is not attached to the list.
     */
    private void unShowFooterView() {
        mLogger.d("++updateFootview,unShowFooterView!!:");
            if(mMoreCircular != null) {
                mMoreCircular.setIndeterminate(false);
                mMoreCircular.setVisibility(View.INVISIBLE);
            }
            if(mFootView != null && mListView.getFooterViewsCount() != 0) {
                mBottomBar.setText(getResources().getString(R.string.songs_count, mDatas.size()));
                mBomContainer.setVisibility(View.VISIBLE);
                mMoreContainer.setVisibility(View.GONE);
            }
    }
    /**
     * Only the more text differs between the two states; the spinner stays hidden in both.
     */
    public void showMoreLoading(boolean loading) {
        if(loading) {
            if(mMoreCircular != null) {
                mMoreCircular.setIndeterminate(false);
                mMoreCircular.setVisibility(View.GONE);
                mMoreTextView.setText("载入中，请稍候...");
            }
        }else {
            if(mMoreCircular != null) {
                mMoreCircular.setIndeterminate(false);
                mMoreCircular.setVisibility(View.GONE);
                mMoreTextView.setText("更多");
            }
        }
    }
    
    /**
     * Plays a tapped row unless the network is down. Positions include the header: with 30 songs
     * and one header, positions 1 to 30 are songs 0 to 29, and 31 is the footer, which only logs.
     * An empty list ignores taps.
     */
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, final View v, final int position, long id) {
            if(!NetworkHelpers.isNetworkAvailable(mContext)){
                ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
                return;
            }
            if(!(mDatas == null || mDatas.size()==0)){
            int dataSize = mDatas.size();
            int headerCout = mListView.getHeaderViewsCount();
             if(position >= dataSize+headerCout){//more click
                 mLogger.d("+++onItemClick,more click...");
             }else {    
                          
                    String title = "";
                    BaiduMp3MusicFile bmmf = getLevelData();
                    if(bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)) {
                        title = bmmf.mTrackName;
                    }
                    mMyTingActivity.playOnlineMusic(mDatas, position - mListView.getHeaderViewsCount(), title, "我的收藏");
                    
              }
            }
        }
    };
        class FootViewClickListern implements OnClickListener{

        @Override
        public void onClick(View v) {
           
        }
        
    }
    /**
     * Song id (mIdInMusicInfo) of the row the context menu was opened on.
     */
    private long mSelectedId;
    private int mSelectedPosition;
    
    /**
     * Receives the OnlineDataScanner replies on the thread that built this view and dispatches on
     * msg.what, whose handled values are the same numbers this class passes as data types: 5 or 35
     * from updateData, 6 from addMyfavSong, 7 from cancelMyfav and 9 from cancelMyfavAlbum.
     */
    private Handler mCurrentHandler = new Handler() {
        // A title of its own, separate from the view's field of the same name; page 0 stores it
        // here and message 7 reuses it when relabeling the header.
        private String mAlbumTitle;
        
        @Override
        public void handleMessage(Message msg) {
            mLogger.d("++handleMessage,msg:"+msg.what);
            if(msg.what == 5 
                    || msg.what == 35) {// album detail page
                ArrayList<BaiduMp3MusicFile> bmmfs = (ArrayList<BaiduMp3MusicFile>)msg.obj;
                int page = getPage();
                if(bmmfs != null && bmmfs.size() > 0) {
                    // On page 0 any bundle extras are merged into the album object's mExtras so
                    // the header shows the server's title and total, then the total is capped and
                    // the list replaced through setData.
                    if(page == 0) {
                        Bundle bd = msg.getData();
                        if(bd != null) {
                            mLogger.d("++++handleMessage,bundle is not null");
                            BaiduMp3MusicFile bmmf = getLevelData();
                            if(bmmf.mExtras == null) {
                                bmmf.mExtras = new HashMap<String, String>();
                            }
                            Set<String> set = bd.keySet();
                            for(String key : set) {
                                bmmf.mExtras.put(key, bd.getString(key));   
                            }
                            HashMap<String,String> albumInfo = bmmf.mExtras;
                            mAlbumTitle = albumInfo.get("album_title");
                            String albumSt = albumInfo.get("album_songs_total");
                            getAlbumInfoView(mAlbumTitle, albumSt);
                        }
                        // arg1 carries the total song count used by the end-of-list test.
                        int totalCount = msg.arg1;
                        if(totalCount > MAX_COUNT) {
                            totalCount = MAX_COUNT;
                        }
                        setTotalCount(totalCount);
                        setData(bmmfs);
                    }else {
                        int country = bmmfs.size();
                        mDatas.addAll(bmmfs);
                        mAdapter.notifyDataSetChanged();
                        
                        showMoreLoading(false);
                        setPage(page + 1);
                        int num=mDatas.size();
                        //page分页:0,1,2 number:ONCE_PAGE_COUNT
                        if(getTotalCount() <= getPage()*ONCE_PAGE_COUNT + getPageNo()) {//show end
                            unShowFooterView();
                        }else {
                            mBottomBar.setText("更多");
                        }
                    }
                }else {
                    // An empty or null reply on page 0 counts as a failure through setData(null);
                    // on a later page it only marks the end of the results.
                    if(page == 0) {
                        mLogger.d("+++handleMessage,page error:" + page);
                        setData(null);
                    }else {
                        mBottomBar.setText("没有更多结果.");
                        showMoreLoading(false);
                    }
                }
            }else if(msg.what == 6) {
                // Replies are acted on only while a song request is marked pending; obj carries
                // the success flag.
                if(mIsWorkingId >= 0) {
                    boolean bResult = (Boolean)msg.obj;
                    if(!bResult) {
                        ToastUtils.showShortToast(mContext, R.string.add_fav_fail);
                    }else {
                        ToastUtils.showShortToast(mContext, R.string.add_fav);
                    }
                    mIsWorkingId = -1;
                    mWorkingBmmf = null;
                }
            }else if(msg.what == 9) {
                // On success the local favorites row for the album object is deleted too; the
                // pending album pair is cleared either way.
                if(mIsWorkingAlbumId >= 0) {
                    boolean bResult = (Boolean)msg.obj;
                    if(!bResult) {
                        ToastUtils.showShortToast(mContext, R.string.cancel_fav_fail);
                    }else {
                        ToastUtils.showShortToast(mContext, R.string.cancel_fav);
                        delMyFav(mWorkingAlbumBmmf);
                    }
                    mIsWorkingAlbumId = -1;
                    mWorkingAlbumBmmf = null;
                }
            }else if(msg.what == 7) {
                // On failure the pending state is cleared at once. On success the first entry with
                // the pending song id is deleted locally and removed from mDatas, and the pending
                // state is cleared inside that match; an empty list afterwards returns to the
                // previous level.
                if(mIsWorkingId >= 0) {
                    boolean bResult = (Boolean)msg.obj;
                    if(!bResult) {
                        ToastUtils.showShortToast(mContext, "取消收藏 " + mWorkingBmmf.mTrackName + " 失败");
                        mIsWorkingId = -1;
                        mWorkingBmmf = null;
                    }else {
                        if(!(mDatas == null || mDatas.size()==0)){
                            for(int i = 0; i < mDatas.size(); i++) {
                                if(mDatas.get(i).mId_1 == mIsWorkingId) {
                                    delMyFav(mDatas.get(i));
                                    mDatas.remove(i);
                                    ToastUtils.showShortToast(mContext, "取消收藏 " + mWorkingBmmf.mTrackName + " 成功");
                                    mIsWorkingId = -1;
                                    mWorkingBmmf = null;
                                    break;
                                }
                            }
                            if(mDatas.size() == 0){
                                mMyTingActivity.gotoPreviouLevel();
                            }
                            mAdapter.notifyDataSetChanged();
                            // Header and count bar are rebuilt from the new size, so removing one
                            // of 12 songs shows 11.
                            getAlbumInfoView(mAlbumTitle, mDatas.size()+"");
                            mBottomBar.setText(getResources().getString(R.string.songs_count, mDatas.size()));
                        }else{
                            mMyTingActivity.gotoPreviouLevel();
                        }
                    }
                }
            }
        }
    };
    
    /**
     * Builds the long-press context menu for song rows only; non-adapter menu info and header or
     * footer positions get no items. It offers pause or play depending on the song's state and
     * stores the song's names and image for the share action in onContextItemSelected.
     */
    private final View.OnCreateContextMenuListener mContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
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
            mLogger.d("++++onCreateContextMenu ,size:" + dataSize + ",footer:" + footerCount + ",pos:" + position);
            if(position < ((ListView) v).getHeaderViewsCount() + dataSize && mListView != null) {
                BaiduMp3MusicFile baiduMp3MusicFile = mDatas.get(info.position - mListView.getHeaderViewsCount());
                mSelectedId = baiduMp3MusicFile.mIdInMusicInfo;
                if(mMyTingActivity.isPlaying(mSelectedId)) {
                    menu.add(0, MyTingActivity.PAUSE, 0, "暂停播放");
                }else {
                    menu.add(0, MyTingActivity.PLAY, 0, "播放");
                }
                menu.add(0, MyTingActivity.ADD_MYFAV, 0, "收藏");
                menu.add(0, MyTingActivity.DOWNLOAD, 0, "下载");
                menu.add(0, MyTingActivity.SHARE, 0, "分享");
                menu.add(0, MyTingActivity.CANCEL, 0, "取消");
                mCurrentAlbumName = baiduMp3MusicFile.mAlbumName;
                mCurrentArtistName = baiduMp3MusicFile.mArtistName;
                mCurrentTrackName = baiduMp3MusicFile.mTrackName;
                mCurrentAlbumString = baiduMp3MusicFile.mAlbumImage;
                menu.setHeaderTitle(mCurrentTrackName + " " + mCurrentArtistName);
            }
        }
    };
    /**
     * Song id of the pending favorite request, -1 when none; the add and cancel helpers return
     * early while it is positive.
     */
    long mIsWorkingId = -1;
    BaiduMp3MusicFile mWorkingBmmf = null;
    /**
     * Album id and object of the pending album-cancel request, -1 and null when none.
     */
    long mIsWorkingAlbumId = -1;
    BaiduMp3MusicFile mWorkingAlbumBmmf = null;
    
    /**
     * Binds mDatas rows using TingPlazaActivity.ViewHolder and runs each row's drop-down menu
     * (cancel favorite, download, share). Only the row whose song id equals mShowMenuId has its
     * menu open.
     */
    private class OnlineSongItemAdapter extends ArrayAdapter<BaiduMp3MusicFile> {
        private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
        LayoutInflater inflater;
        private Context mContext;
        public static final String UNKNOWN_STRING="<unknown>";
        int mNowPlayingPos;
        int mLayoutID;
        public OnlineSongItemAdapter(Context context, int resource,
                int textViewResourceId, List<BaiduMp3MusicFile> obs) {
            super(context, resource, textViewResourceId, obs);
            mContext=context;
            mNowPlayingPos=-1;
            mLayoutID = resource;
            baiduMp3MusicFiles = obs;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        /**
         * Closes every row menu by clearing mShowMenuId and rebinding all rows.
         */
        public void hideMenu() {
            mShowMenuId = -1;
            notifyDataSetChanged();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            
            final BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);
            final long id = item.mIdInMusicInfo;
            TingPlazaActivity.ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(mLayoutID, null);
                holder = new TingPlazaActivity.ViewHolder();
                holder.mIndicator = (ImageView) convertView.findViewById(R.id.tp_list_item_2_state);
                holder.mPos = (TextView) convertView.findViewById(R.id.tp_list_item_2_pos);
                holder.mLine1Text = (TextView) convertView.findViewById(R.id.tp_list_item_2_title);
                holder.mLine2Text = (TextView) convertView.findViewById(R.id.tp_list_item_2_tips);
                holder.mArrowContainer=(RelativeLayout)convertView.findViewById(R.id.local_list_item_arrow_container);
                holder.mMenuLayout=(LinearLayout)convertView.findViewById(R.id.local_list_click_menu);
                holder.itemContainer=(RelativeLayout)convertView.findViewById(R.id.local_list_item_name_container);
                holder.hint=(ImageView)convertView.findViewById(R.id.local_list_item_5_arrow);
                
                // The favorite entry of the menu is relabelled as cancel favorite with a remove
                // icon; setCompoundDrawables needs bounds, hence setBounds to the drawable's
                // minimum size.
                TextView tv = (TextView)convertView.findViewById(R.id.menu_txt_fav);
                tv.setText("取消收藏");
                Drawable drawable = mRes.getDrawable(R.drawable.ic_dropdown_remove_fav);
                if(drawable != null) {
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                tv.setCompoundDrawables(null, drawable, null, null);
                holder.mImgLine=(ImageView)convertView.findViewById(R.id.hot_list_item_line);
                holder.mMenuFav=convertView.findViewById(R.id.menu_txt_fav);
                holder.mMenuDownload=convertView.findViewById(R.id.menu_txt_download);
                holder.mMenuShare=convertView.findViewById(R.id.menu_txt_share);
                convertView.setTag(holder);
            } else {
                holder = (TingPlazaActivity.ViewHolder) convertView.getTag();
            }
            final TingPlazaActivity.ViewHolder holder1=holder;
            holder.mMenuFav.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the server cancel; the row leaves the list only when message 7
                    // reports success.
                    cancelMyfav(item);
                    if(holder1.mMenuLayout.getVisibility()==View.VISIBLE){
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
                    // Tags the song with its source before handing it to the activity's
                    // downloader.
                    item.mFrom = "我的收藏";
                    mMyTingActivity.startDownloadItem(item,false);
                    if(holder1.mMenuLayout.getVisibility()==View.VISIBLE){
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
                    if(holder1.mMenuLayout.getVisibility()==View.VISIBLE){
                        holder1.mMenuLayout.setVisibility(View.GONE);
                        holder1.mImgLine.setVisibility(View.VISIBLE);
                        mShowMenuId = -1;
                        holder1.hint.setImageResource(R.drawable.ic_playlist_hint);
                        }
                    ShareWebsiteDialog showdialog= new ShareWebsiteDialog();
                    if(item.mAlbumImage !=null){
                        Log.e("songlistview","mAlbumImage is "+item.mAlbumImage);
                    }
                    else{
                        Log.e("songlistview","albumIamge is null");
                    }
                    showdialog.setDate(item.mTrackName, item.mArtistName,true,true,item.mId_1,item.mAlbumImage);
                    Dialog alert=showdialog.getAlertDialogInstance(mContext);
                    alert.show();
                }
            });
            // The name area plays on tap and toggles the menu on long press; the arrow area below
            // only toggles the menu.
            holder.itemContainer.setOnClickListener(new SongItemClickListener(position, holder));
            holder.itemContainer.setOnLongClickListener(new SongItemLongClickListener(id, holder));
            
            // Every bind first resets the row to closed, since a recycled view may still show
            // another song's menu.
            holder.hint.setImageResource(R.drawable.ic_playlist_hint);
            holder.mMenuLayout.setVisibility(View.GONE);
            holder.mImgLine.setVisibility(View.VISIBLE);
            
            holder.mArrowContainer.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening sets mShowMenuId and rebinds all rows, so any other open menu
                        // closes and this one opens in the check below; closing acts on this row
                        // directly.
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
            // Rows are reset to closed above, so after this check only the row whose song id
            // equals mShowMenuId shows its menu and the up-arrow hint.
            if(mShowMenuId != id && (holder.mMenuLayout.getVisibility() == View.VISIBLE)){
                holder.mMenuLayout.setVisibility(View.GONE);
                holder.mImgLine.setVisibility(View.VISIBLE);
                holder.hint.setImageResource(R.drawable.ic_playlist_hint);
            }else if(mShowMenuId == id && (holder.mMenuLayout.getVisibility() == View.GONE)){
                holder.mMenuLayout.setVisibility(View.VISIBLE);
                holder.mImgLine.setVisibility(View.GONE);
                mShowMenuId = id;
                holder.hint.setImageResource(R.drawable.ic_playlist_hint_up);
            }
            // The number shown is one-based: mDatas index 0 shows 1.
            holder.mPos.setText(String.valueOf(position + 1));
            holder.mPos.setVisibility(View.VISIBLE);
            // Empty names and the <unknown> marker are replaced by unknown-song and unknown-artist
            // text.
            if(!StringUtils.isEmpty(item.mTrackName) && !UNKNOWN_STRING.equals(item.mTrackName)) {
                holder.mLine1Text.setText(item.mTrackName);
            }else {
                holder.mLine1Text.setText("未知歌曲");
            }
            if(!StringUtils.isEmpty(item.mArtistName) && !UNKNOWN_STRING.equals(item.mArtistName)) {
                holder.mLine2Text.setText(item.mArtistName);
            }else {
                holder.mLine2Text.setText("未知歌手");
            }
            // Highlights the playing or paused song by matching mIdInMusicInfo with the activity's
            // playing id; ids of 0 or below never highlight. Other rows get the day or night
            // colors.
            long audioId = mMyTingActivity.getPlayingId();
            boolean isPlaying = mMyTingActivity.isPlaying();
            if (id > 0 && isPlaying && audioId == id) {
                holder.mIndicator.setVisibility(View.VISIBLE);

                ColorStateList list1 = mContext.getResources().getColorStateList(R.color.music_play_status_text);
                holder.mLine1Text.setTextColor(list1);
                holder.mLine2Text.setTextColor(list1);
            }else if(audioId > 0 && mMyTingActivity.isPaused(audioId) && audioId == id) {
                holder.mIndicator.setVisibility(View.VISIBLE);

                ColorStateList list1 = mContext.getResources().getColorStateList(R.color.music_play_status_text);
                holder.mLine1Text.setTextColor(list1);
                holder.mLine2Text.setTextColor(list1);
            } else {
                holder.mIndicator.setVisibility(View.INVISIBLE);

                ColorStateList list1 = mContext.getResources().getColorStateList(isInNightMode()?R.color.night_mode_textcolor_grid_item:R.color.list_item_title_color);
                ColorStateList list2 = mContext.getResources().getColorStateList(isInNightMode()?R.color.night_mode_textcolor_grid_item_2:R.color.list_item_tip_color);
                holder.mLine1Text.setTextColor(list1);
                holder.mLine2Text.setTextColor(list2);
            }

            return convertView;
        }

    }
    /**
     * Set by a long press so the click that follows it does not also start playback;
     * SongItemClickListener clears it.
     */
    public boolean isLongClick = false;
    /**
     * Song id whose row menu is open, -1 when none; read by getView on every bind.
     */
    public long mShowMenuId = -1;
    /**
     * Holds the adapter position, which already excludes the header, so it goes to playMyFav
     * unchanged.
     */
    class SongItemClickListener implements OnClickListener {
        private int id;
        Object vh;
        SongItemClickListener(int index, Object v) {
            id = index;
            vh = v;
        }

        @Override
        public void onClick(View v) {
            if(vh instanceof TingPlazaActivity.ViewHolder) {
                TingPlazaActivity.ViewHolder vhodler = (TingPlazaActivity.ViewHolder)vh;
                if(!isLongClick){
                    String title = "";
                    BaiduMp3MusicFile bmmf = getLevelData();
                    if(bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)) {
                        title = bmmf.mTrackName;
                    }
                    mMyTingActivity.playMyFav(mDatas, id, title, "我的收藏");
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
     * Returning false leaves the event unconsumed, so Android also delivers a click on release;
     * isLongClick makes that click only clear the flag. notifyDataSetChanged rebinds later, so the
     * visibility check below still sees the old state in the same call.
     */
    class SongItemLongClickListener implements OnLongClickListener {
        private long id;
        Object vh;
        SongItemLongClickListener(long index, Object v) {
            id = index;
            vh = v;
        }
        @Override
        public boolean onLongClick(View v) {
            mShowMenuId = id;
            isLongClick = true;
            if(vh instanceof TingPlazaActivity.ViewHolder) {
                TingPlazaActivity.ViewHolder vhodler = (TingPlazaActivity.ViewHolder)vh;
                if(vhodler.mMenuLayout.getVisibility() == View.GONE){
                    vhodler.mImgLine.setVisibility(View.VISIBLE);
                    mShowMenuId = id;
                    mAdapter.notifyDataSetChanged();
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

    @Override
    public void switchNightMode(boolean isNightMode) {
        super.switchNightMode(isNightMode);
        if(mListView != null) {
            if(isNightMode) {
                if(mDatas != null && mDatas.size() > 0) {
                    mAdapter = new OnlineSongItemAdapter(mContext, R.layout.night_mode_tingplaza_list_item_2, 0, mDatas);
                    mListView.setAdapter(mAdapter);
                }
                
                int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
                mListView.setBackgroundColor(color);
                
                int textColor = getResources().getColor(R.color.night_mode_textcolor_grid_item);
                mAlbumTitleView.setTextColor(textColor);
                
                color = getResources().getColor(R.color.night_mode_textcolor_grid_item);
                if(mMoreTextView != null) {
                    mMoreTextView.setTextColor(color);
                    mMoreTextView.setBackgroundResource(R.drawable.night_mode_more_footer_img);
                }
                
                mTitleView.setTextColor(color);
                mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
            }else {
                
                if(mDatas != null && mDatas.size() > 0) {
                    mAdapter = new OnlineSongItemAdapter(mContext, R.layout.tingplaza_list_item_2, 0, mDatas);
                    mListView.setAdapter(mAdapter);
                }
                int color = mContext.getResources().getColor(R.color.color_window_bg);
                mListView.setBackgroundColor(color);
                mAlbumTitleView.setTextColor(Color.BLACK);
                
                color = getResources().getColor(R.color.textcolor_grid_item);
                if(mMoreTextView != null) {
                    mMoreTextView.setTextColor(color);
                    mMoreTextView.setBackgroundResource(R.drawable.more_footer_img);
                }
                
                mTitleView.setTextColor(Color.WHITE);
                mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
                
            }
        }
    }
}
