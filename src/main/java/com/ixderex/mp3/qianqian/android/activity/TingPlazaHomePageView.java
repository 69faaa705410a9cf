/*
 * Builds the online-music home screen: a list of category entries under a header that pages
 * through up to five focus images, plus hooks for a search bar. The constructor inflates the
 * layout, adds the header, fills the header with blank cards and starts a background task. That
 * task fetches extra details that are merged into whatever list `setData` has already installed.
 * Focus images are fetched on a small thread pool, handed to a main-thread `Handler` as a message,
 * and rebuilt into the pager. Clicks on list rows and on focus cards are turned into model objects
 * and passed to the owning `TingPlazaActivity`, which must be set through `setTingPlazaActivity`
 * before any click arrives.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.business.xml.type.FocusItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.FocusListData;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.AutoSearchBar;
import com.ixderex.mp3.qianqian.android.widget.BubbleTextView;
import com.ixderex.mp3.qianqian.android.widget.CellLayout;
import com.ixderex.mp3.qianqian.android.widget.CustomGallery;
import com.ixderex.mp3.qianqian.android.widget.DocIndicator;
import com.ixderex.mp3.qianqian.android.widget.Workspace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Acts as its own listener for search-bar callbacks, clicks on focus cards, touch forwarding and
 * pager page changes, so each of those interfaces is answered by a method of this view.
 */
public class TingPlazaHomePageView extends BaseLevelView implements AutoSearchBar.OnSearchListener, View.OnClickListener, View.OnTouchListener, AutoSearchBar.OnTouchSearchListener,
        Workspace.IWorkspaceListener {
    private static final String TAG = "TingPlazaHomePageView";
    MyLogger mLogger = MyLogger.getLogger("TingPlazaHomePageView");
    
    Context mContext;
    
    /**
     * Number of focus images per gallery page, used to turn a (page, index) pair into a flat index
     * into the head list.
     */
    private final int PAGE_NUM=3;
    
    /**
     * Only this many cards are built in the pager, even though more images are requested from the
     * server.
     */
    private static final int TOTAL_HEAD_IMAGES_SHOW_COUNT = 5;//显示头图片总数
    private static final int TOTAL_HEAD_IMAGES_COUNT = 12;//获取的图片总数
    /**
     * Message code for the result of a focus-image fetch, sent from the pool thread to
     * `mCurrentHandler`.
     */
    private static final int SHOW_HEAD_IMAGES = 1000;
    
    private static final int FOCUS_IMAGE_TYPE_ARTIST = 1;  //焦点图对应歌手详情
    private static final int FOCUS_IMAGE_TYPE_ALBUM = 2;  //焦点图对应专辑详情
    private static final int FOCUS_IMAGE_TYPE_TOPIC  = 3;  //焦点图对应主题详情
    private static final int FOCUS_IMAGE_TYPE_VOTE  = 4;  //焦点图对应投票详情

    ArrayList<BaiduMp3MusicFile> mDatas;
    BaseAdapter mAdapter;
    
    Resources mRes;
    LayoutInflater mInflater;
    
    TextView mTitleView;
    ListView mListView;
    TextView mNoItems;
    
    private View mTitleBar;
    private AutoSearchBar mAutoSearchBar;
    boolean mIsSearchListVisible;
    
    LinearLayout mRecommd;
    LinearLayout mSearchFooter;
    TextView mSearchFooterText;
    Button mSearchFooterButton;
    
    SearchHistoryAdapter mSearchAdater;
    //Adapter from sug api use to show user input suggestion
    AutoSearchBar.SearchHintAdapter mSearchHintAdater;
    protected LinearLayout mLayoutSearchHint;
    protected ListView mSearchHintList;
    Button mBackButton;
    TingPlazaActivity mTingPlazaActivity;
    
    private OnlineDataController mOdc;
    
    private long mFocusImageRequestTime;
    
    /**
     * Three worker threads for focus-image fetches; `release` shuts the pool down and
     * `getHeadImages` builds a new one when it finds the field null.
     */
    private ExecutorService mExecutorService=Executors.newFixedThreadPool(3);
    
    /**
     * Caches child views on a recycled row so `getView` skips `findViewById` on reuse; each
     * adapter fills only the fields its row layout has.
     */
    static class ViewHolder {
        public ImageView mIcon;
        public TextView mLine1Text;
        public TextView mLine2Text;
        public TextView mPos;
        public ImageView mIndicator;
    }

    public TingPlazaHomePageView(Context context) {
        this(context, null);
    }
    
    /**
     * Binds each model to a row showing its icon, track name and artist name; the row layout is
     * chosen by the caller, so the same adapter serves both day and night themes.
     */
    static class OnlineHomepageListAdapter extends ArrayAdapter<BaiduMp3MusicFile> {
        public static final String UNKNOWN_STRING = "<unknown>";
        private Context mContext;
        int mNowPlayingPos = -1;
        int mLayoutID;
        private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
        LayoutInflater inflater;

        /**
         * The text-view id is passed as 0 by every caller here; that works because `getView` is
         * overridden and never relies on the base class's default text binding.
         */
        public OnlineHomepageListAdapter(Context context, int resource, int textViewResourceId, List<BaiduMp3MusicFile> objects) {
            super(context, resource,textViewResourceId, objects);
            mContext = context;
            mLayoutID = resource;
            baiduMp3MusicFiles = objects;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            // Reads from the list handed in at construction, so changes made in place to those
            // objects show up after `notifyDataSetChanged`.
            BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);
            if( convertView == null) {
                convertView = inflater.inflate(mLayoutID, null);
                // Creates a ViewHolder and stores references to the child views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.mIcon = (ImageView) convertView.findViewById(R.id.tp_home_item_icon);
                holder.mLine1Text = (TextView) convertView.findViewById(R.id.tp_home_item_title);
                holder.mLine2Text = (TextView) convertView.findViewById(R.id.tp_home_item_tips);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mIcon.setImageDrawable(item.mIcon);
            holder.mLine1Text.setText(item.mTrackName);
            holder.mLine2Text.setText(item.mArtistName);
            return convertView;
        }
    }

    private ArrayList<String> mHistorys = new ArrayList<String>();

    /**
     * Adapter for plain search-history strings, one `TextView` per row, reusing `ViewHolder` with
     * only `mLine1Text` filled.
     */
    private class SearchHistoryAdapter extends ArrayAdapter<String> {
        private Context mContext;
        int mLayoutID;
        private List<String> mHistorys = new ArrayList<String>();
        LayoutInflater inflater;

        public SearchHistoryAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            mContext = context;
            mLayoutID = resource;
            mHistorys = objects;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            String text = mHistorys.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(mLayoutID, null);
                // Creates a ViewHolder and stores a reference to the child view
                // we want to bind data to.
                holder = new ViewHolder();
                holder.mLine1Text = (TextView) convertView.findViewById(R.id.search_string);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mLine1Text.setText(text);

            return convertView;
        }

    }

    CustomGallery.Callback mCallback = new CustomGallery.Callback() {
        @SuppressWarnings("unused")
        @Override
        public void itemImageClicked(int page, int pageIndex) {
            mLogger.d("++++itemImageClicked,page:"+page+",pageIndex:"+pageIndex);
          
            if (!NetworkHelpers.isNetworkAvailable(mContext)) {
                ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
                return;
            }
            // Flattens the gallery position into a list index, for example page 1, index 2 with
            // three images per page gives 1 * 3 + 2 = 5.
            int pos = page * PAGE_NUM + pageIndex;
            // Guards against a click arriving before any focus images have been received, or
            // against an index past the end of the received list.
            if (null == mHeadList || mHeadList.size() <= pos) {
                mLogger.d("++++itemImageClicked,head images is null!!");
                return;
            } 
            FocusItemData item = mHeadList.get(pos);
        }
    };

    /**
     * Focus items from the latest successful fetch, set only on the main thread by
     * `mCurrentHandler`.
     */
    private ArrayList<FocusItemData> mHeadList;
    /**
     * Once true, `tryGetHeadImages` stops fetching; only `checkHeadImages` or a direct
     * `getHeadImages` call can fetch again.
     */
    private boolean isImagesReceived = false;
    
    private Workspace mWorkspace;
    private DocIndicator mDocIndicator;
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {

        	if(!NetworkHelpers.isNetworkAvailable(mContext)){
        		ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
        		return;
        	}
            if (mDatas == null || mDatas.size() == 0) {
                return;
            }
            int dataSize = mDatas.size();

            // Positions count the header view, so with the one header added in the constructor,
            // data rows run from 1 to `dataSize`, and anything at or past `headerCount + dataSize`
            // (a footer) is ignored.
            if (position < mListView.getHeaderViewsCount() + dataSize) {
                BaiduMp3MusicFile bmmf = (BaiduMp3MusicFile) mListView.getItemAtPosition(position);
                
                LogController log = LogController.createInstance(mContext);
                // The action depends only on the row's position, not on the model's content, so
                // the server list must keep its category order. Position 2 opens the radio screen
                // without logging and without setting `mFrom`; positions above 6 do nothing.
                switch(position){
                case 1:{//热门榜单
                	log.pvListClicked("a0");
                	mTingPlazaActivity.onHotLists();
                }
                    break;
                case 2:{//电台
                	mTingPlazaActivity.onRadioDisplay();
                }
                    break;
                case 3:{//精品专辑
                	log.pvListClicked("f");
                	bmmf.mFrom = "专题-ting为你精选";
                    mTingPlazaActivity.onDiyAlbumsList(bmmf);
                }
                    break;
                case 4:{//热门歌手
                	log.pvListClicked("c");
                	bmmf.mFrom = "歌手";
                    mTingPlazaActivity.onHotSingersList(bmmf);
                }
                    break;
                case 5:{//新碟上架
                	log.pvListClicked("e");
                	bmmf.mFrom = "专辑";
                    mTingPlazaActivity.onNewAlbumsList(bmmf);
                }
                    break;
                case 6:{//新歌速递
                	log.pvListClicked("d");
                	bmmf.mFrom = "新歌速递";
                    mTingPlazaActivity.onNewSongsList(bmmf);
                }
                    break;
                }
            }
        }
    };

    /**
     * Order matters: the header must be added to the list before any adapter is set, and the pager
     * gets its placeholder cards before any images arrive. Night-mode colors are applied once here
     * from the stored preference; `switchNightMode` handles later changes.
     */
    public TingPlazaHomePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRes = mContext.getResources();
        // Created before the background task starts so that `getHeadImages` has a controller even
        // if it runs first.
        mOdc = new OnlineDataController(context);
        PreferencesController pc = PreferencesController.getPreferences(context);
        setIsInNightMode(pc.getNightMode());

        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.tingplaza_list_homepage_view, this, true);
        mTitleBar = findViewById(R.id.title_bar);
        mTitleView = (TextView) findViewById(R.id.title_bar_title);
        mTitleView.setText("在线音乐");
        // Inflated without a parent because it becomes a list header, not a direct child of this
        // view.
        mRecommd = (LinearLayout) mInflater.inflate(R.layout.recommend_album, null, false);
        mNoItems = (TextView) findViewById(R.id.ting_plaza_list_empty);

        mWorkspace = (Workspace) mRecommd.findViewById(R.id.workspace);
        mWorkspace.setWorkspaceListener(this);
        mDocIndicator = (DocIndicator) mRecommd.findViewById(R.id.indicator);
        mListView = (ListView) findViewById(R.id.ting_plaza_list);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.addHeaderView(mRecommd);

        mListView.setFooterDividersEnabled(false);
        mListView.setHeaderDividersEnabled(false);
        if(isInNightMode()){
            int color = getResources().getColor(R.color.night_mode_color_window_bg);
            mListView.setBackgroundColor(color);
            mRecommd.setBackgroundResource(R.drawable.night_mode_general_backplane_album_ash);
            mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
        }
        
        initWorkspace();
        
        // Runs once per view instance. Its result is merged into `mDatas` only if `setData` has
        // been called by the time it finishes; otherwise the result is dropped.
        BackgrounTask task = new BackgrounTask();
        task.execute();
        
    }
    
    /**
     * For every current row, scans the whole fetched list for entries with the same `mId_1` and
     * copies the music-info id and artist name, so cost grows with rows times results. If several
     * entries share an id, the last one wins. The rows are changed in place, then the adapter is
     * told to redraw.
     */
    private void updateDescriptionInfo(ArrayList<BaiduMp3MusicFile> descriptionList){
        if( mDatas != null ){
            LogUtil.d(TAG, "updateDescriptionInfo : " + descriptionList);
            for(BaiduMp3MusicFile item : mDatas){
                long id = item.mId_1;
                for(BaiduMp3MusicFile data : descriptionList){
                    if(data.mId_1 == id){
                        item.mIdInMusicInfo = data.mIdInMusicInfo;
                        item.mArtistName = data.mArtistName;
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    
    }
    
    /**
     * Starts the pager's own scrolling, if the pager exists.
     */
    public void startScroll() {
        if (mWorkspace != null) {
            mWorkspace.startScroll();
        }
    }
    
    public void stopScroll() {
        if (mWorkspace != null) {
            mWorkspace.stopScroll();
        }
    }

    /**
     * Shuts the pool down so it takes no new work while already submitted fetches run on. The
     * field is cleared, so a later `getHeadImages` builds a fresh pool instead of being rejected.
     */
    @Override
    public void release() {
        if(mAutoSearchBar != null)
            mAutoSearchBar.releaseVoiceSearch();
        if(mExecutorService != null){
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }

    /**
     * Lets the search bar see touches on the history list first, then copies every event into the
     * pager so it can track swipes. Returning false leaves the touched view free to handle the
     * event itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        onTouchInActivity(v, event);
        mWorkspace.dispatchTouchEvent(event);
        return false;
    }

    public void onTouchInActivity(View v, MotionEvent event) {
        if (v != null) {
            switch (v.getId()) {
            case R.id.search_history_list:
                mAutoSearchBar.onTouchInActivity(v, event);
                break;
            }
        }
    }

    public void refreshHistory() {

    }
    
    //set footer to different status based on whether there is any history
    private void setFooter() {
        if (mHistorys.size() == 0) {
            mSearchFooterButton.setVisibility(View.GONE);
            mSearchFooterText.setVisibility(View.VISIBLE);
        } else {
            mSearchFooterButton.setVisibility(View.VISIBLE);
            mSearchFooterText.setVisibility(View.GONE);
        }
    }
    
    /**
     * Adds exactly `TOTAL_HEAD_IMAGES_SHOW_COUNT` cards whatever the list length; the caller must
     * clear the pager first or the cards pile up. A card past the end of the list gets no image,
     * tag or click listener. For example, with three items, cards 4 and 5 stay blank.
     */
    private void updateWorkspace(ArrayList<FocusItemData> list){
        LogUtil.d(TAG, "updateWorkspace : " + list);
        if(list == null){
            LogUtil.d(TAG, "updateWorkspace list is null ");
            return;
        }
        int size = TOTAL_HEAD_IMAGES_SHOW_COUNT;
        mDocIndicator.setTotal(size);
        
        for (int i = 0; i < size; i++) {
            final CellLayout cellLayout = (CellLayout)mInflater.inflate(R.layout.application_card, null);
            final BubbleTextView btv = (BubbleTextView)cellLayout.findViewById(R.id.bubble);
            mWorkspace.addView(cellLayout);
            
            FocusItemData item = i < list.size() ? list.get(i) : null;
            if(item != null){
                btv.setIconUrl(item.mImageUrl);
                // The item is stored as the card's tag so that `onClick` and `onUpdateCurrent` can
                // get it back from the view.
                btv.setTag(item);
                btv.setOnClickListener(this);
            }
        }
    }
    
    /**
     * Fills the pager with blank cards so the indicator and swiping work before any image arrives;
     * `mCurrentHandler` removes them when real data comes in.
     */
    private void initWorkspace() {
        int total = TOTAL_HEAD_IMAGES_SHOW_COUNT;
        mDocIndicator.setTotal(total);
        for (int i = 0; i < total; i++) {
            CellLayout cellLayout = (CellLayout)mInflater.inflate(R.layout.application_card, null);
            mWorkspace.addView(cellLayout);
        }
    }
    
    public void setTingPlazaActivity(TingPlazaActivity tingPlazaActivity) {
        mTingPlazaActivity = tingPlazaActivity;
    }
    
    /**
     * Skips the network once images have been received. Otherwise it still fetches only when no
     * head list is held.
     */
    public void tryGetHeadImages(){
        if(isImagesReceived){
            mLogger.i("image received. need no refresh.");
        }else{
            updateHeadImages();
        }
    }
    
    private void updateHeadImages(){
        if(mHeadList == null || mHeadList.size() == 0){
            getHeadImages();
        }
    }
    
    public void clearSearchBarText() {
        if (mAutoSearchBar != null) {
            mAutoSearchBar.clearData();
            mAutoSearchBar.requestFocus();
        }
    }
    
    /**
     * A null list shows the empty-state text and hides the list. An empty but non-null list still
     * installs an adapter, leaving the list visible with no rows. A new adapter is built on each
     * call, using the row layout for the current theme.
     */
    public void setData(ArrayList<BaiduMp3MusicFile> bmmfs) {
        if (bmmfs == null) {
            mNoItems.setText("列表没有数据");
            mNoItems.setVisibility(View.VISIBLE);

            mListView.setVisibility(View.GONE);
        } else {
            mNoItems.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mDatas = bmmfs;
            
            if(isInNightMode()){
                mAdapter = new OnlineHomepageListAdapter(mContext, R.layout.night_mode_tingplaza_home_item, 0, bmmfs);
            }else{
                mAdapter = new OnlineHomepageListAdapter(mContext, R.layout.tingplaza_home_item, 0, bmmfs);
            }
            mListView.setDivider(getResources().getDrawable(isInNightMode()?R.drawable.night_mode_line_list_cross:R.drawable.line_list_cross));
            mListView.setAdapter(mAdapter);
            mListView.requestFocus();
        }
    }
    
    /**
     * Fetches again only when more than two hours (2 * 60 * 60 * 1000 = 7,200,000 ms) have passed
     * since the last request. Because the time starts at 0, the first call always fetches.
     */
    public void checkHeadImages(){
        long time = System.currentTimeMillis();
        if((time - mFocusImageRequestTime) > (2 * 60 * 60 *1000)){
            getHeadImages();
        }
    }
    
    /**
     * The time is recorded before the work is submitted, so a fetch that fails or returns nothing
     * still delays the next `checkHeadImages` fetch by two hours.
     */
    public void getHeadImages(){
        mFocusImageRequestTime = System.currentTimeMillis();
        
        if( mExecutorService == null ){
            mExecutorService = Executors.newFixedThreadPool(3);
        }
        
        try {
            mExecutorService.submit(new Runnable() {
                public void run() {
                    // Runs on a pool thread; an empty or null result is dropped silently and
                    // leaves the current pager as it is.
                    FocusListData focusListData = mOdc.getFocusImages(TOTAL_HEAD_IMAGES_COUNT);
                    if (focusListData == null || focusListData.size() == 0) {
                        return;
                    }
                    // Drops any result still waiting in the queue, so only the newest fetch is
                    // applied when several finish close together.
                    mCurrentHandler.removeMessages(SHOW_HEAD_IMAGES);
                    Message msg = mCurrentHandler.obtainMessage(SHOW_HEAD_IMAGES);
                    msg.obj = focusListData;
                    mCurrentHandler.sendMessage(msg);
                }
            });
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Created with the no-argument constructor, so it runs on the thread that built this view,
     * which lets it touch views safely. Every result replaces the held list, marks images as
     * received, and rebuilds all the cards from scratch.
     */
    private Handler mCurrentHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            mLogger.d("++handleMessage,msg:"+message.what);
            if (message.what == SHOW_HEAD_IMAGES) {
                FocusListData focusListData = (FocusListData) message.obj;
                if (focusListData == null || focusListData.size() == 0) {
                    return;
                }
                mHeadList = focusListData.mItems;
                isImagesReceived = true;
                mLogger.i("isImageReceived set to TRUE");
                
                mWorkspace.removeAllViews();
                updateWorkspace(mHeadList);
            }
        }
    };
  
  public void cancelSuggestionTask() {
      if(mAutoSearchBar != null){
          mAutoSearchBar.cancelDownloadThread();
      }
    }
    
    @Override
    public void onSearch(String filter, boolean isVoiceSearch) {
        if (mAutoSearchBar != null) {
            hideKeyBoard(mAutoSearchBar);
            mAutoSearchBar.changeEditeFocus();
        }

        if (!StringUtils.isEmpty(filter)) {
            unShowSearchList();
        }

        mTingPlazaActivity.onSearch(filter, isVoiceSearch);
    }
    
    public void hideKeyBoard(AutoSearchBar view) {
        InputMethodManager localInputMethodManager = (InputMethodManager)mContext.getSystemService("input_method");
        IBinder localIBinder = view.getWindowToken();
        localInputMethodManager.hideSoftInputFromWindow(localIBinder, 2);
    }
    
    @Override
    public void onClick(View v) {
        // Only focus cards, which carry id `bubble`, are handled here. A card with no tag (a blank
        // card) is ignored.
        if(v.getId() == R.id.bubble){
            FocusItemData item = (FocusItemData)(v.getTag());
            if(item != null){
                
                if (!NetworkHelpers.isNetworkAvailable(mContext)) {
                    ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
                    return;
                }
                
                Log.d(TAG,"onClick FocusItemData : "+item.toString());
                // The click is logged before the type is checked, so an item with an unknown
                // `mType` is logged but opens nothing.
                LogController.createInstance(mContext).pvListClicked("a11");
                BaiduMp3MusicFile model = new BaiduMp3MusicFile();
                model.mFrom = "focus";
                switch(item.mType){
                    // Artist items send the artist code both as a URL parameter and as the numeric
                    // `mId_1`, with `mDataType` -1 marking the artist case.
                    case FOCUS_IMAGE_TYPE_ARTIST://艺人详情
                        model.mDataType = -1;
                        model.mOnlineUrl = "http://api.musicplaza.example/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.artist.getAlbumList&format=xml&order=1&tinguid=" + item.mCode;
                        model.mTrackName = item.mImageDescription;
                        long id = -1;
                        // A null code, or one that is not a decimal long, leaves the id at -1.
                        if(item.mCode != null) {
                            try {
                                id = Long.parseLong(item.mCode);
                            } catch (NumberFormatException e) {
                                id = -1;
                            }
                        }
                        model.mId_1 = id;
                        mTingPlazaActivity.onHotSingerItem(model);
                        break;
                    case FOCUS_IMAGE_TYPE_ALBUM: //专辑详情
                        model.mDataType = 0;
                        model.mOnlineUrl = "http://api.musicplaza.example/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.album.getAlbumInfo&format=xml&album_id="+item.mCode;
                        model.mTrackName = item.mImageDescription;
                        model.mAlbumImage = item.mImageUrl;
                        mTingPlazaActivity.onAlbumsItem(model);
                        break;
                    case FOCUS_IMAGE_TYPE_TOPIC: //主题详情
                        model.mOnlineUrl = "http://api.musicplaza.example/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.diy.getSongFromOfficalList&format=xml&ver=2&code="+item.mCode;
                        model.mTrackName = item.mImageDescription;
                        model.mDataType = 1;
                        model.mSingerImage = item.mImageUrl;
                        //兼容主题唯一标识code应该为空的特殊场景，此时结合link
                        if (TextUtils.isEmpty(item.mCode) && !TextUtils.isEmpty(item.mLink)) {
                            model.mOnlineUrl = item.mLink.trim()+"&format=xml";
                        }
                        LogUtil.d(TAG, "FOCUS_IMAGE_TYPE_TOPIC  model : " + model.toString());
                        mTingPlazaActivity.onDiyAlbumsItem(model);
                        break;
                    case FOCUS_IMAGE_TYPE_VOTE: //投票详情
                        model.mOnlineUrl = "http://api.musicplaza.example/v1/restserver/ting?from=qianqian&version=1.1.0&method=ting.baidu.active.homeList";
                        model.mFrom = "投票";
                        model.mTrackName = "音乐热点";
                        model.mDataType = 1;
                        model.mSingerImage = item.mImageUrl;
                        // Vote items always have a fixed title and URL unless the same
                        // no-code-but-link fallback applies.
                        if (TextUtils.isEmpty(item.mCode) && !TextUtils.isEmpty(item.mLink)) {
                            model.mOnlineUrl = item.mLink.trim()+"&format=xml";
                        }
                        LogUtil.d(TAG, "FOCUS_IMAGE_TYPE_TOPIC  model : " + model.toString());
                        mTingPlazaActivity.onVoteListItem(model);
                        break;
                }
            }
        
        }
    }
    @Override
    public void onUpdateCurrent(int current) {
        mDocIndicator.setCurrent(current);
        
        final BubbleTextView btv = (BubbleTextView)mWorkspace.getCurrentScreenView().findViewById(R.id.bubble);
        if(btv == null){
            LogUtil.d(TAG, "BubbleTextView at position " + current + " is null.");
        }else {
            Object obj = btv.getTag(R.id.img_tag);
            if(obj != null){
                LogUtil.d(TAG, "Image on BubbleTextView at position " + current + " is rendered.");
            }else{
                FocusItemData item = (FocusItemData)(btv.getTag());
                if(item != null){
                    btv.setIconUrl(item.mImageUrl);
                    btv.setTag(item);
                }
            }
        }
    }
    @Override
    public void onUpdateTotalNum(int total) {
        mDocIndicator.setTotal(total);
    }
    @Override
    public void onTouchSearch() {
        if (!NetworkHelpers.isNetworkAvailable(TingApplication.getAppContext())) {
            ToastUtils.showLongToast(TingApplication.getAppContext(), "网络未能成功连接,在线功能无法使用");
            
            return;
        }
        if (!mIsSearchListVisible) {
            mLayoutSearchHint.setVisibility(View.VISIBLE);
            mRecommd.setVisibility(View.GONE);
            refreshHistory();
            mIsSearchListVisible = true;
        }

    }
    
    public boolean isSearchListShow(){
        return mIsSearchListVisible;
    }
    
    @Override
    public void unShowSearchList() {
        mLayoutSearchHint.setVisibility(View.GONE);
        mRecommd.setVisibility(View.VISIBLE);
        mIsSearchListVisible = false;
        clearSearchBarText();
    }
    @Override
    public void setSearchHintList(ArrayList<String> list) {
        mSearchHintAdater = new AutoSearchBar.SearchHintAdapter(mContext, R.layout.search_hint_item, list);
        mSearchFooter.setVisibility(View.GONE);
        mSearchHintList.setAdapter(mSearchHintAdater);
        mSearchHintAdater.notifyDataSetChanged();
    }

    @Override
    public void showHistoryList() {
        refreshHistory();
    }
    @Override
    public void showVoiceSuggetionList() {
      //Ignore
    }
    @Override
    public void switchNightMode(boolean isNightMode) {
        super.switchNightMode(isNightMode);
        if(isNightMode){
            if(mListView != null){
                if(mDatas != null && mDatas.size()>0){
                    mAdapter = new OnlineHomepageListAdapter(mContext,R.layout.night_mode_tingplaza_home_item, 0, mDatas);
                    mListView.setAdapter(mAdapter);
                }
                int color=mContext.getResources().getColor(R.color.night_mode_color_window_bg);
                mListView.setBackgroundColor(color);
            }
            if(mRecommd != null){
                mRecommd.setBackgroundResource(R.drawable.night_mode_general_backplane_album_ash);
            }
            int color=mContext.getResources().getColor(R.color.night_mode_textcolor_grid_item);
            mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
            mTitleView.setTextColor(color);
        }else{
            if(mListView != null){
                if(mDatas != null && mDatas.size()>0){
                    mAdapter = new OnlineHomepageListAdapter(mContext, R.layout.tingplaza_home_item, 0, mDatas);
                    mListView.setAdapter(mAdapter);
                }
                int color=mContext.getResources().getColor(R.color.color_window_bg);
                mListView.setBackgroundColor(color);
            }
            if(mRecommd != null){
                mRecommd.setBackgroundResource(R.drawable.general_backplane_album_ash);
            }
            mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
            mTitleView.setTextColor(Color.WHITE);
        }
        mListView.setDivider(getResources().getDrawable(isInNightMode()?R.drawable.night_mode_line_list_cross:R.drawable.line_list_cross));
    }
    
    /**
     * Fetches the homepage list off the main thread and hands it to `updateDescriptionInfo` on the
     * main thread, skipping null or empty results.
     */
    private class BackgrounTask extends AsyncTask<Void, Void, ArrayList<BaiduMp3MusicFile>> {
       
        @Override
        protected ArrayList<BaiduMp3MusicFile> doInBackground(Void... params) {
            // Replaces the controller that the constructor created with a new one before making
            // the request.
            mOdc = new OnlineDataController(mContext);
            ArrayList<BaiduMp3MusicFile> list = mOdc.getOnlineMusicHomepageFromSever();
            return list;
        }
        @Override
        protected void onPostExecute(ArrayList<BaiduMp3MusicFile> result) {
            if(result != null && result.size() > 0)
                updateDescriptionInfo(result);
        }
    }
}
