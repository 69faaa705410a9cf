/*
 * Shows a topic's song list: a header with cover image, description, publish time, a play-all
 * button and an expand toggle, above a ListView that mixes separator rows (mId_1 equal to -2,
 * carrying a topic name) with song rows. setLevelData fills the header from the level item's
 * extras. setData copies the rows into mDatas, keeps the songs with a positive mId_1 in
 * mRealDatas, and builds mFaulsePosArray so each list row maps to its 1-based place in mRealDatas.
 * Clicks, context-menu items and the inline row menu all use that mapping to hand mRealDatas, a
 * start index and the nearest preceding topic name to the activity given to setTingPlazaActivity,
 * which must be set before setData or any click. The inner adapter draws the rows and opens the
 * inline menu only on rows whose song id equals mShowMenuId.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 点开乐单页面之后的展示效果
 */
public class TingPlazaTopicDetailsView extends BaseLevelView implements
        EllipsizingTextView.EllipsizeListener, AbsListView.OnScrollListener {
    private ImageButton mBackButton;
    private String mCurrentTrackName;
    private String mCurrentArtistName;
    private BaseAdapter mAdapter;
    /**
     * Once true it is never reset, so after the first expand ellipsizeStateChanged stops changing
     * the toggle button's visibility.
     */
    private boolean mIsPull; // 是否点击图片切换过展开/收起状态
    private int mSepPos1; // 第一个[乐单名]位置
    private int mSepPos2;
    /**
     * Line limit for the collapsed description; the toggle swaps between this and MAX_LINE.
     */
    public static final int MAX_ALBUM_LINE = 3;
    public static final int MAX_LINE = 100;
    private static final String TAG = "TingPlazaTopicDetailsView";
    /**
     * Every row handed to setData, separators included; the adapter shows this same list, so
     * indices here are adapter positions.
     */
    private ArrayList<BaiduMp3MusicFile> mDatas = new ArrayList<BaiduMp3MusicFile>();
    /**
     * Only rows whose mId_1 is positive, in list order; this is the queue passed to playMusic.
     */
    private ArrayList<BaiduMp3MusicFile> mRealDatas = new ArrayList<BaiduMp3MusicFile>();
    /**
     * Parallel to mDatas: a song row holds its 1-based index in mRealDatas, any other row holds
     * -1. For rows [separator, A, B, separator, C] it holds [-1, 1, 2, -1, 3].
     */
    private ArrayList<Integer> mFaulsePosArray = new ArrayList<Integer>();
    private String mTopicName;
    /**
     * True while the description is expanded to MAX_LINE; flipped by the toggle button.
     */
    private boolean mIsPullDown = false;
    private Context mContext;
    private LayoutInflater mInflater;
    private View mViewHeader;
    private View mLayoutHeader;
    private ImageView mImgTopic;
    private EllipsizingTextView mTxtAbout;
    private TextView mTxtTime;
    private TextView mBtnPlayAll;
    private ImageView mImgPullDown;
    private ListView mListView;
    private TextView mTxtEmpty;
    private TextView mTxtTitle;
    private View mTitleBar;
    private View mFootView;
    private TextView mBottomBar;
    private Resources mRes;
    /**
     * Host activity that performs playback, favourites, downloads and navigation; null until
     * setTingPlazaActivity is called and again after release.
     */
    BaseOnlineActivity mTingPlazaActivity;
    /**
     * ListView positions include the header, so they are shifted down by getHeaderViewsCount
     * before indexing mDatas. The footer then lands at dataSize and separator rows map to -1, and
     * both are ignored.
     */
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                long id) {
            // Playback here is online only, so with no network the click just shows a toast.
            if (!NetworkHelpers.isNetworkAvailable(mContext)) {
                ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
                return;
            }
            if (mDatas != null && mDatas.size() != 0) {
                int dataSize = mDatas.size();
                position -= mListView.getHeaderViewsCount();
                if (position < dataSize && position >= 0
                        && mFaulsePosArray.get(position) > 0) {
                    mTingPlazaActivity.playMusic(mRealDatas,
                            mFaulsePosArray.get(position) - 1, getTopicName(position), mFrom);
                }
            }
        }
    };
    int mType = -1;
    /**
     * Set by a long press and cleared by the next item click, so the click delivered after an
     * unconsumed long press does not start playback.
     */
    public boolean isLongClick = false;
    /**
     * Song id (mIdInMusicInfo) of the row whose inline menu is open, or -1 for none; shared by the
     * adapter and both item listeners.
     */
    public long mShowMenuId = -1;
    /**
     * Source tag copied onto songs before they are played, downloaded or favourited.
     */
    private String mFrom;

    public TingPlazaTopicDetailsView(Context context, String from) {
        this(context, null, from);
    }

    /**
     * Inflates the body into this view, then builds the header with no parent so it can be added
     * to the list as an unselectable first row. The footer is only inflated here and attached in
     * setData. Night-mode colours are applied once here; switchNightMode handles later changes.
     */
    public TingPlazaTopicDetailsView(Context context, AttributeSet attrs, String from) {
        super(context, attrs);
        mContext = context;
        mRes = mContext.getResources();
        mFrom = from;
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.tingplaza_topic_details_view, this, true);
        if (mViewHeader == null) {
            mViewHeader = mInflater.inflate(
                    R.layout.tingplaza_topic_details_view_head, null);
            mViewHeader.findViewById(R.id.name_container).setVisibility(View.GONE);
            mLayoutHeader = mViewHeader
                    .findViewById(R.id.tingplaza_head_layout);
            mImgTopic = (ImageView) mViewHeader
                    .findViewById(R.id.tingplaza_head_album_image);
            mTxtAbout = (EllipsizingTextView) mViewHeader
                    .findViewById(R.id.tingplaza_head_album_artist);
            mTxtTime = (TextView) mViewHeader
                    .findViewById(R.id.tingplaza_head_album_time);
            mBtnPlayAll = (TextView) mViewHeader
                    .findViewById(R.id.topic_txt_play_all);
            mTxtAbout.addEllipsizeListener(this);
            mImgPullDown = (ImageButton) mViewHeader
                    .findViewById(R.id.tingplaza_head_album_pulldown);
        }
        mBtnPlayAll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                playAll();
            }
        });
        // Toggles the description between MAX_ALBUM_LINE and MAX_LINE lines. Expanding also sets
        // mIsPull, which stops ellipsizeStateChanged from hiding the button once the expanded text
        // is no longer cut short, so it stays available for collapsing.
        mImgPullDown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsPullDown) {
                    if (mImgPullDown != null) {

                        mImgPullDown.setImageResource(R.drawable.btn_pullup);
                    }
                    if (mTxtAbout != null) {
                        mTxtAbout.setMaxLines(MAX_ALBUM_LINE);
                    }
                    mIsPullDown = false;

                } else {
                    mIsPull = true;
                    if (mImgPullDown != null) {

                        mImgPullDown.setImageResource(R.drawable.btn_dropdown);
                    }
                    if (mTxtAbout != null) {
                        mTxtAbout.setMaxLines(MAX_LINE);
                    }
                    mIsPullDown = true;
                }

            }
        });
        mListView = (ListView) findViewById(R.id.ting_plaza_album_song_list);
        mListView.requestFocus();
        mListView.setCacheColorHint(0);
        mListView.setTextFilterEnabled(false);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(this);
        // Passing false makes the header unselectable, and adding it makes every list position one
        // larger than its index in mDatas; the item and context-menu handlers subtract
        // getHeaderViewsCount for that reason.
        mListView.addHeaderView(mViewHeader, null, false);
        mListView.setHeaderDividersEnabled(true);
        mTitleBar = findViewById(R.id.title_bar);
        mTxtTitle = (TextView) findViewById(R.id.title_bar_title);
        setupTitle();
        // Inflated once here; setData attaches it as the list footer and sets its text to the song
        // count.
        mFootView = LayoutInflater.from(mContext).inflate(
                R.layout.online_bottom_bar, null);

        mBottomBar = (TextView) mFootView.findViewById(R.id.bottom_bar_title);
        mTxtEmpty = (TextView) findViewById(R.id.ting_plaza_album_song_list_empty);
        if (isInNightMode()) {
            int color = getResources().getColor(
                    R.color.night_mode_color_window_bg);
            mListView.setBackgroundColor(color);
            color = mContext.getResources().getColor(
                    R.color.night_mode_textcolor_grid_item);
            mTxtTitle.setTextColor(color);
            mTxtEmpty.setTextColor(color);
            mTxtAbout.setTextColor(color);
            color = mContext.getResources().getColor(
                    R.color.color_tab_bg);
            color = mContext.getResources().getColor(
                    R.color.night_mode_textcolor_grid_item_2);
            mTxtTime.setTextColor(color);
            mTitleBar
                    .setBackgroundResource(R.drawable.night_mode_general_title_bg);
            mBtnPlayAll
                    .setBackgroundResource(R.drawable.btn_topic_play_all_night_mode);
            mLayoutHeader
                    .setBackgroundResource(R.drawable.night_mode_general_backplane_album_ash);
        }
    }

    /**
     * The back button delegates to the host activity, so setTingPlazaActivity must have been
     * called before it is pressed.
     */
    private void setupTitle() {
        mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
        mBackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mTingPlazaActivity.goBack();
            }
        });
    }

    /**
     * Keeps the previous title when there is no level data or its track name is empty.
     */
    private void refreshTitle() {
        BaiduMp3MusicFile bmmf = getLevelData();
        if (bmmf == null || StringUtils.isEmpty(bmmf.mTrackName)) {
            return;
        }
        mTxtTitle.setText(bmmf.mTrackName);
    }

    /**
     * Drops the references to context, resources, inflater and host activity and frees the child
     * views' drawing caches; handlers that use those fields depend on them being set.
     */
    @Override
    public void release() {
        LogUtil.d(TAG, "++release");
        mContext = null;
        mRes = null;
        mInflater = null;

        if (mImgTopic != null) {
            mImgTopic.destroyDrawingCache();
        }

        if (mTxtAbout != null) {
            mTxtAbout.destroyDrawingCache();

        }
        if (mTxtTime != null) {
            mTxtTime.destroyDrawingCache();

        }
        if (mBtnPlayAll != null) {
            mBtnPlayAll.destroyDrawingCache();

        }
        if (mTxtEmpty != null) {
            mTxtEmpty.destroyDrawingCache();

        }
        if (mListView != null) {
            mListView.destroyDrawingCache();

        }
        mTingPlazaActivity = null;
    }

    /**
     * Handles the long-press context menu: item ids 0 to 5 play, pause, queue a download, add to
     * favourites, share, or remove from favourites. The menu position is mapped through
     * mFaulsePosArray as for clicks, and rows without a song are ignored.
     */
    @Override
    public void onContextItemSelected(MenuItem item) {
        if (mListView != null) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();
            int position = info.position - mListView.getHeaderViewsCount();
            int id = item.getItemId();
            // Rejects the header, the footer and separator rows, whose mapped value is missing or
            // -1.
            if (position < 0 || position >= mFaulsePosArray.size()
                    || mFaulsePosArray.get(position) <= 0) {
                return;
            }
            BaiduMp3MusicFile item2 = mRealDatas.get(mFaulsePosArray
                    .get(position) - 1);
            switch (id) {
                case 0:
                    mTingPlazaActivity.playMusic(mRealDatas,
                            mFaulsePosArray.get(position) - 1, getTopicName(position), mFrom);
                    break;
                case 1:
                    mTingPlazaActivity.pauseMusic(item2.mIdInMusicInfo);
                    break;
                case 2:
                    // The source tag is stamped on the song before the download and favourite
                    // calls so it travels with the item.
                    item2.mFrom = mFrom;
                    mTingPlazaActivity.insertToDownloadList(item2);
                    break;
                case 3:
                    item2.mFrom = mFrom;
                    mTingPlazaActivity.addMyfavSong(item2);
                    break;
                case 4:
                    if (!NetworkHelpers.isNetworkAvailable(mContext)) {
                        ToastUtils.showLongToast(mContext, "网络未能成功连接,请检查网络连接状况");
                        break;
                    }
                    // Track and artist are stored in fields first because both share helpers read
                    // them from there.
                    mCurrentTrackName = item2.mTrackName;
                    mCurrentArtistName = item2.mArtistName;
                    // Sharing uses website 0: if it is already authorized it is marked selected
                    // and the share screen opens directly; otherwise a bind request is broadcast
                    // with the same extras.
                    Website website = WebsiteManager.getInstance().getWebsite(0);
                    if (website.hasAuthorized()) {
                        website.setSelected(true);
                        startShareActivity(item2);
                    } else {
                        sendRequestBindBroadcast(item2);
                    }
                    break;
                case 5:
                    item2.mFrom = mFrom;
                    mTingPlazaActivity.delMyfavSong(item2);
                    break;
            }
        }

    }

    /**
     * Both share helpers send the same extras, with the song's mId_1 in the URL slot.
     */
    private void sendRequestBindBroadcast(BaiduMp3MusicFile item2) {
        Intent sinaBind = new Intent(MainActivity.ACTION_REQUIRE_BIND_SINA);
        sinaBind.putExtra(MainActivity.SHARE_AUDIO_NAME, mCurrentTrackName);
        sinaBind.putExtra(MainActivity.SHARE_ARTIST_NAME, mCurrentArtistName);
        sinaBind.putExtra(MainActivity.SHARE_ONLINE, true);
        sinaBind.putExtra(MainActivity.SHARE_FROM_LIST, true);
        sinaBind.putExtra(MainActivity.SHARE_URL, item2.mId_1);
        mTingPlazaActivity.sendBroadcast(sinaBind);
    }

    private void startShareActivity(BaiduMp3MusicFile item2) {

        Intent it = new Intent(mContext, ShareActivity.class);
        it.putExtra(MainActivity.SHARE_AUDIO_NAME, mCurrentTrackName);
        it.putExtra(MainActivity.SHARE_ARTIST_NAME, mCurrentArtistName);
        it.putExtra(MainActivity.SHARE_ONLINE, true);
        it.putExtra(MainActivity.SHARE_FROM_LIST, true);
        it.putExtra(MainActivity.SHARE_URL, item2.mId_1);
        mTingPlazaActivity.startActivity(it);
    }

    /**
     * Starts the queue at its first song; the topic name comes from row 0, so it is empty unless
     * the list begins with a separator.
     */
    private void playAll() {
        if (mRealDatas == null || mRealDatas.size() == 0) {
            return;
        }
        mTingPlazaActivity.playMusic(mRealDatas, 0, getTopicName(0), mFrom);

    }

    /**
     * Redraws the rows so play-state indicators follow the player; a list that is not visible is
     * left alone.
     */
    @Override
    public void refreshList() {
        super.refreshList();
        if (mListView != null && mListView.getVisibility() == View.VISIBLE) {
            mListView.invalidateViews();
        }
    }

    public void setTingPlazaActivity(BaseOnlineActivity tingPlazaActivity) {
        mTingPlazaActivity = tingPlazaActivity;
    }

    /**
     * Walks back from the given mDatas index to the nearest row with mId_1 equal to -2 and returns
     * its track name, the topic heading above that song. With rows [separator X, A, separator Y,
     * B], index 3 gives Y and index 1 gives X. A negative index, or no separator at or above it,
     * gives an empty string; the index must be below mDatas.size().
     */
    private String getTopicName(int position) {
        String topicName = "";
        if (position < 0) {
            return topicName;
        } else {
            for (int i = position; i >= 0; i--) {
                BaiduMp3MusicFile bmmf = mDatas.get(i);
                Log.d("+++", "+++i:" + i + ",bmmf.mid_1:" + bmmf.mId_1);
                if (bmmf != null && bmmf.mId_1 == -2) {
                    topicName = bmmf.mTrackName;
                    break;
                }
            }

        }
        return topicName;
    }

    public void setDataType(int type) {
        mType = type;
        LogUtil.d(TAG, "setDataType type : " + type);
    }

    /**
     * The header is filled only when the level item carries extras.
     */
    @Override
    public void setLevelData(BaiduMp3MusicFile bmmf) {
        super.setLevelData(bmmf);
        if (bmmf != null && bmmf.mExtras != null) {
            HashMap<String, String> albumInfo = bmmf.mExtras;
            getAlbumInfoView(albumInfo);
        }

    }

    /**
     * Reads the header fields from the extras map. A non-empty album_title replaces the level
     * item's track name and the title bar is refreshed from it. The description falls back from
     * album_author to the level item's track name and then to the literal 专题.
     */
    private void getAlbumInfoView(HashMap<String, String> albumInfo) {
        String publishTime = albumInfo.get("album_publishtime");
        String albumAuthor = albumInfo.get("album_author");
        String albumImage = albumInfo.get("album_image");
        String s = albumInfo.get("header_title");
        String albumTitle = albumInfo.get("album_title");
        // A missing album_author makes replace throw; the catch leaves albumAuthor null, so the
        // fallback below applies.
        try {
            albumAuthor = albumAuthor.replace("<br>", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaiduMp3MusicFile bmmf = getLevelData();
        if (StringUtils.isEmpty(publishTime)) {
            mTxtTime.setText("");
        } else {
            mTxtTime.setText(publishTime);
        }
        BaiduMp3MusicFile file = getLevelData();
        if (!StringUtils.isEmpty(albumTitle)) {
            file.mTrackName = albumTitle;
        }
        this.refreshTitle();
        if (StringUtils.isEmpty(albumAuthor)) {
            if (bmmf != null && !StringUtils.isEmpty(bmmf.mTrackName)) {
                albumAuthor = bmmf.mTrackName;
            } else {
                albumAuthor = "专题";
            }
        }
        // New text always starts collapsed at MAX_ALBUM_LINE lines.
        mTxtAbout.setText(albumAuthor);
        mTxtAbout.setSingleLine(false);
        mTxtAbout.setMaxLines(MAX_ALBUM_LINE);
        if (!StringUtils.isEmpty(albumImage)) {
            // The image is kept in the memory and disk caches under its URL.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory().cacheOnDisc()
                    .build();
            ImageLoader.getInstance().displayImage(albumImage, mImgTopic,
                    options);

        }
    }

    /**
     * A null list shows the no-songs text and hides the list; an empty list shows an empty list
     * instead. Otherwise the rows are copied into mDatas, mRealDatas and mFaulsePosArray are
     * rebuilt, the footer shows the number of real songs, and a new adapter over these lists is
     * installed. The adapter gets mTingPlazaActivity as its context, so that must be set first.
     */
    public void setData(ArrayList<BaiduMp3MusicFile> bmmfs) {
        refreshTitle();
        if (bmmfs == null) {
            mTxtEmpty.setText("没有歌曲");
            mTxtEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            return;
        } else {
            mListView.setVisibility(View.VISIBLE);
            mTxtEmpty.setVisibility(View.GONE);
        }
        if (mDatas == null) {
            mDatas = new ArrayList<BaiduMp3MusicFile>();
        }
        mDatas.clear();
        mDatas.addAll(bmmfs);
        computeSepPos(mDatas);
        if (mRealDatas != null && mFaulsePosArray != null) {
            mRealDatas.clear();
            mFaulsePosArray.clear();
            // firstPos + 1 counts the non-song rows seen so far, so i - firstPos is the song's
            // 1-based place among songs. For rows [separator, A, B, separator, C], firstPos is 0
            // for A (1 - 0 = 1) and B (2 - 0 = 2), then 1 for C (4 - 1 = 3).
            int firstPos = -1;
            for (int i = 0; i < mDatas.size(); i++) {
                BaiduMp3MusicFile temp = mDatas.get(i);
                // Only a positive mId_1 counts as a song; separators (-2) and any other
                // non-positive value get -1.
                if (temp.mId_1 > 0) {
                    mRealDatas.add(temp);
                    mFaulsePosArray.add(i - firstPos);
                } else {
                    mFaulsePosArray.add(-1);
                    firstPos++;
                }
            }
        }
        mListView.addFooterView(mFootView);
        // The count uses mRealDatas, so separator rows are not counted.
        mBottomBar.setText(mRes.getString(R.string.songs_count,
                mRealDatas.size()));
        if (isInNightMode()) {
            mAdapter = new OnlineSongItemAdapter(mTingPlazaActivity,
                    R.layout.night_mode_tingplaza_list_item_2, 0, mDatas,
                    mFaulsePosArray);
        } else {
            mAdapter = new OnlineSongItemAdapter(mTingPlazaActivity,
                    R.layout.tingplaza_list_item_2, 0, mDatas, mFaulsePosArray);
        }
        mListView.setAdapter(mAdapter);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Records the first two indices whose mId_1 is -2, using 0 as the not-found mark, and stops
     * once both are non-zero. The fields are not reset here, so values from an earlier call are
     * kept.
     */
    private void computeSepPos(ArrayList<BaiduMp3MusicFile> mDatas2) {
        for (int i = 0; i < mDatas2.size(); i++) {
            if (mSepPos1 != 0 && mSepPos2 != 0) {
                break;
            }
            if (mDatas2.get(i).mId_1 == -2 && mSepPos1 == 0) {
                mSepPos1 = i;
            } else if (mDatas2.get(i).mId_1 == -2 && mSepPos2 == 0) {
                mSepPos2 = i;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        LogUtil.d(TAG, "onScroll firstVisibleItem : " + firstVisibleItem);

    }

    /**
     * Any scrolling closes the open inline menu. Before setData mAdapter is null and the call
     * throws, which the catch absorbs.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            try {
                ((OnlineSongItemAdapter) mAdapter).hideMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * When there are rows, the adapter is rebuilt with the row layout for the new mode; the
     * header, title bar and empty text are recoloured in place.
     */
    @Override
    public void switchNightMode(boolean isNightMode) {
        super.switchNightMode(isNightMode);
        if (isNightMode) {
            int color = getResources().getColor(
                    R.color.night_mode_color_window_bg);
            if (mListView != null) {
                if (mDatas != null && mDatas.size() > 0) {

                    mAdapter = new OnlineSongItemAdapter(mTingPlazaActivity,
                            R.layout.night_mode_tingplaza_list_item_2, 0,
                            mDatas, mFaulsePosArray);
                    mListView.setAdapter(mAdapter);
                }
                mListView.setBackgroundColor(color);
            }

            color = mContext.getResources().getColor(
                    R.color.night_mode_textcolor_grid_item);
            mTxtTitle.setTextColor(color);
            if (mTxtEmpty != null) {
                mTxtEmpty.setTextColor(color);
            }
            mTxtTitle.setTextColor(color);
            mTxtAbout.setTextColor(color);
            color = mContext.getResources().getColor(
                    R.color.night_mode_textcolor_grid_item_2);
            mBtnPlayAll
                    .setBackgroundResource(R.drawable.btn_topic_play_all_night_mode);
            mTxtTime.setTextColor(color);
            mTitleBar
                    .setBackgroundResource(R.drawable.night_mode_general_title_bg);
            mLayoutHeader
                    .setBackgroundResource(R.drawable.night_mode_general_backplane_album_ash);
        } else {
            int color = getResources().getColor(R.color.color_window_bg);
            if (mListView != null) {
                if (mDatas != null && mDatas.size() > 0) {

                    mAdapter = new OnlineSongItemAdapter(mTingPlazaActivity,
                            R.layout.tingplaza_list_item_2, 0, mDatas,
                            mFaulsePosArray);
                    mListView.setAdapter(mAdapter);
                }
                mListView.setBackgroundColor(color);
            }
            color = mContext.getResources().getColor(
                    R.color.textcolor_grid_item);
            mTxtTitle.setTextColor(Color.WHITE);
            mTxtAbout.setTextColor(color);
            mBtnPlayAll.setBackgroundResource(R.drawable.btn_topic_play_all);
            if (mTxtEmpty != null) {
                mTxtEmpty.setTextColor(color);
            }
            color = mContext.getResources().getColor(
                    R.color.textcolor_grid_item_2);
            mTxtTime.setTextColor(color);
            mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
            mLayoutHeader
                    .setBackgroundResource(R.drawable.general_backplane_album_ash);
        }

    }

    /**
     * Draws separator rows as a heading, and song rows with number, title, artist, play indicator
     * and an inline menu of favourite, download and share. Its data and position lists are the
     * view's own mDatas and mFaulsePosArray, held by reference, so rebuilding those lists changes
     * what it shows.
     */
    private class OnlineSongItemAdapter extends ArrayAdapter<BaiduMp3MusicFile> {
        public static final String UNKNOWN_STRING = "<unknown>";
        private Context mContext;
        int mLayoutID;
        LayoutInflater inflater;
        private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
        private ArrayList<Integer> mListFaulsePosArray = null;
        public int mFalsePos = -1;

        public OnlineSongItemAdapter(Context context, int resource,
                int textViewResourceId, List<BaiduMp3MusicFile> objects,
                ArrayList<Integer> mFaulsePosArray) {
            super(context, resource, textViewResourceId, objects);
            this.mContext = context;
            this.mLayoutID = resource;
            baiduMp3MusicFiles = objects;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mListFaulsePosArray = mFaulsePosArray;

        }

        /**
         * Clears the open-menu id and redraws, so getView closes every menu.
         */
        public void hideMenu() {
            mShowMenuId = -1;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            final BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);
            final long id = item.mIdInMusicInfo;
            getLevelData();

            // Rows are recycled through a ViewHolder kept in the tag; since a recycled row may
            // have shown any item, every listener and visibility below is set again on each call.
            TingPlazaActivity.ViewHolder vh = null;
            View v = null;
            if (convertView == null) {
                v = inflater.inflate(mLayoutID, null);
                vh = new TingPlazaActivity.ViewHolder();
                vh.mIndicator = (ImageView) v
                        .findViewById(R.id.tp_list_item_2_state);
                vh.mPos = (TextView) v.findViewById(R.id.tp_list_item_2_pos);
                vh.mLine1Text = (TextView) v
                        .findViewById(R.id.tp_list_item_2_title);
                vh.mLine2Text = (TextView) v
                        .findViewById(R.id.tp_list_item_2_tips);
                vh.mArrowContainer = (RelativeLayout) v
                        .findViewById(R.id.local_list_item_arrow_container);
                vh.mMenuLayout = (LinearLayout) v
                        .findViewById(R.id.local_list_click_menu);
                vh.itemContainer = (RelativeLayout) v
                        .findViewById(R.id.local_list_item_name_container);
                vh.hint = (ImageView) v
                        .findViewById(R.id.local_list_item_5_arrow);
                vh.mImgLine = (ImageView) v
                        .findViewById(R.id.hot_list_item_line);
                vh.mMenuFav = v.findViewById(R.id.menu_txt_fav);
                vh.mMenuDownload = v.findViewById(R.id.menu_txt_download);
                vh.mMenuShare = v.findViewById(R.id.menu_txt_share);
                vh.mNameContainer = (ViewGroup) v
                        .findViewById(R.id.name_container);
                v.setTag(vh);
            } else {
                v = convertView;
                vh = (TingPlazaActivity.ViewHolder) convertView.getTag();

            }
            // Separator rows hide the song part and show the topic name instead.
            if (item.mId_1 == -2) {
                vh.mImgLine.setVisibility(View.GONE);
                vh.itemContainer.setVisibility(View.GONE);
                vh.mNameContainer.setVisibility(View.VISIBLE);
                TextView tv = (TextView) vh.mNameContainer
                        .findViewById(R.id.myting_head_album_title);
                tv.setText(item.mTrackName);
                if (isInNightMode()) {
                    ColorStateList list = mContext.getResources()
                            .getColorStateList(
                                    R.color.night_mode_textcolor_grid_item);
                    tv.setTextColor(list);
                } else {
                    ColorStateList list = mContext.getResources()
                            .getColorStateList(R.color.color_tab_bg);
                    tv.setTextColor(list);
                }

            } else {
                vh.itemContainer.setVisibility(View.VISIBLE);
                vh.mNameContainer.setVisibility(View.GONE);
            }
            final TingPlazaActivity.ViewHolder holder1 = vh;
            // Toggles the favourite state and closes this row's menu if it is open.
            vh.mMenuFav.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    item.mFrom = mFrom;
                    if (mTingPlazaActivity.isMyfav(item)) {
                        mTingPlazaActivity.delMyfavSong(item);
                    } else {
                        mTingPlazaActivity.addMyfavSong(item);
                    }
                    if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
                        holder1.mMenuLayout.setVisibility(View.GONE);
                        holder1.mImgLine.setVisibility(View.VISIBLE);
                        mShowMenuId = -1;
                        holder1.hint
                                .setImageResource(R.drawable.ic_playlist_hint);
                    }
                }
            });
            vh.mMenuDownload.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    item.mFrom = mFrom;
                    mTingPlazaActivity.startDownloadItem(item, false);
                    if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
                        holder1.mMenuLayout.setVisibility(View.GONE);
                        holder1.mImgLine.setVisibility(View.VISIBLE);
                        mShowMenuId = -1;
                        holder1.hint
                                .setImageResource(R.drawable.ic_playlist_hint);
                    }
                }
            });
            vh.mMenuShare.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (holder1.mMenuLayout.getVisibility() == View.VISIBLE) {
                        holder1.mMenuLayout.setVisibility(View.GONE);
                        holder1.mImgLine.setVisibility(View.VISIBLE);
                        mShowMenuId = -1;
                        holder1.hint
                                .setImageResource(R.drawable.ic_playlist_hint);
                    }
                    // The menu is closed first, then the share dialog opens with the song's title,
                    // artist, mId_1 and album image.
                    ShareWebsiteDialog showdialog = new ShareWebsiteDialog();
                    if (item.mAlbumImage != null) {
                        Log.e("songlistview",
                                ("mAlbumImage is " + item.mAlbumImage));

                    } else {
                        Log.e("songlistview", ("albumIamge is null"));

                    }
                    showdialog.setDate(item.mTrackName, item.mArtistName, true,
                            true, item.mId_1, item.mAlbumImage);
                    Dialog alert = showdialog.getAlertDialogInstance(mContext);
                    alert.show();
                }
            });
            // The click listener gets the adapter position and the long-click listener the song
            // id; positions index mDatas and mFaulsePosArray.
            vh.itemContainer.setOnClickListener(new SongItemClickListener(
                    position, vh));
            vh.itemContainer
                    .setOnLongClickListener(new SongItemLongClickListener(id,
                            vh));
            // Every bind starts with the menu closed, so the first check below never matches and
            // only a row whose id equals mShowMenuId gets its menu opened.
            vh.hint.setImageResource(R.drawable.ic_playlist_hint);
            vh.mMenuLayout.setVisibility(View.GONE);
            if (item.mId_1 != -2) {
                vh.mImgLine.setVisibility(View.VISIBLE);
            }

            // Opening only sets mShowMenuId and redraws, letting getView open this row and close
            // any other; closing is done directly on this row.
            vh.mArrowContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (holder1.mMenuLayout.getVisibility() == View.GONE) {
                        holder1.mImgLine.setVisibility(View.VISIBLE);
                        mShowMenuId = id;
                        notifyDataSetChanged();
                    } else {
                        holder1.mMenuLayout.setVisibility(View.GONE);
                        holder1.mImgLine.setVisibility(View.VISIBLE);
                        mShowMenuId = -1;
                        holder1.hint
                                .setImageResource(R.drawable.ic_playlist_hint);
                    }
                }
            });
            if (mShowMenuId != id && vh.mMenuLayout.getVisibility() == View.VISIBLE) {
                vh.mMenuLayout.setVisibility(View.GONE);
                if (item.mId_1 != -2) {
                    vh.mImgLine.setVisibility(View.VISIBLE);
                }
                vh.hint.setImageResource(R.drawable.ic_playlist_hint);
            } else if (mShowMenuId == id && vh.mMenuLayout.getVisibility() == View.GONE) {
                vh.mMenuLayout.setVisibility(View.VISIBLE);
                vh.mImgLine.setVisibility(View.GONE);
                Drawable drawable;
                TextView tv = (TextView) v.findViewById(R.id.menu_txt_fav);
                if (mTingPlazaActivity.isMyfav(item)) {
                    tv.setText("取消收藏");
                    drawable = mRes
                            .getDrawable(R.drawable.ic_dropdown_remove_fav);
                    // setCompoundDrawables draws nothing without bounds, so they are set to the
                    // drawable's minimum size.
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                    }
                    tv.setCompoundDrawables(null, drawable, null, null);
                } else {
                    tv.setText("收藏");
                    drawable = mRes
                            .getDrawable(R.drawable.ic_dropdown_fav);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                    }
                    tv.setCompoundDrawables(null, drawable, null, null);
                }
                mShowMenuId = id;
                vh.hint.setImageResource(R.drawable.ic_playlist_hint_up);
            }
            // The number is zero-padded below 10: 3 becomes 03, 12 stays 12. Separator rows get
            // the text for -1, but their song part is hidden.
            String posString = null;
            int pos2 = mListFaulsePosArray.get(position);
            posString = String.valueOf(pos2);
            if (pos2 < 10) {
                posString = "0" + posString;
            }
            vh.mPos.setText(posString);
            if (StringUtils.isEmpty(item.mTrackName)
                    || UNKNOWN_STRING.equals(item.mTrackName)) {
                vh.mLine1Text.setText("未知歌曲");
            } else {
                vh.mLine1Text.setText(item.mTrackName);
            }

            if (StringUtils.isEmpty(item.mArtistName)
                    || UNKNOWN_STRING.equals(item.mArtistName)) {
                vh.mLine2Text.setText("未知歌手");
            } else {
                vh.mLine2Text.setText(item.mArtistName);
            }

            // Without a host activity playingId stays 0 and no row is highlighted.
            long playingId = 0;
            boolean isPlaying = false;
            boolean isPause = false;
            if (mTingPlazaActivity != null) {
                playingId = mTingPlazaActivity.getPlayingId();
                isPlaying = mTingPlazaActivity.isPlaying();
                isPause = mTingPlazaActivity.isPaused(playingId);
            }

            // A row is highlighted when it is the playing song or the paused one; both cases need
            // its id to match a positive playing id.
            if (id > 0 && isPlaying && (playingId == id)) {
                vh.mIndicator.setVisibility(View.VISIBLE);

                ColorStateList list = mContext.getResources().getColorStateList(
                        R.color.music_play_status_text);
                vh.mLine1Text.setTextColor(list);
                vh.mLine2Text.setTextColor(list);
            } else if (playingId > 0 && isPause && (playingId == id)) {
                vh.mIndicator.setVisibility(View.VISIBLE);

                ColorStateList list = mContext.getResources().getColorStateList(
                        R.color.music_play_status_text);
                vh.mLine1Text.setTextColor(list);
                vh.mLine2Text.setTextColor(list);
            } else {
                vh.mIndicator.setVisibility(View.INVISIBLE);
                ColorStateList list = mContext.getResources().getColorStateList(
                        isInNightMode() ? R.color.night_mode_textcolor_grid_item
                                : R.color.list_item_title_color);
                ColorStateList list2 = mContext.getResources()
                        .getColorStateList(
                                isInNightMode() ? R.color.night_mode_textcolor_grid_item_2
                                        : R.color.list_item_tip_color);
                vh.mLine1Text.setTextColor(list);
                vh.mLine2Text.setTextColor(list2);
            }

            return v;
        }
    }

    /**
     * Until the user has expanded the text once, the toggle is shown only while the description is
     * cut short.
     */
    @Override
    public void ellipsizeStateChanged(EllipsizingTextView textView,
            boolean ellipsized) {
        if (!mIsPull) {
            if (ellipsized) {
                mImgPullDown.setVisibility(View.VISIBLE);
            } else {
                mImgPullDown.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Attached to a song row's main area; id is the adapter position, translated through
     * mFaulsePosArray to the queue index.
     */
    class SongItemClickListener implements OnClickListener {
        private int id;
        Object vh;

        SongItemClickListener(int index, Object v) {
            id = index;
            this.vh = v;
        }

        @Override
        public void onClick(View v) {
            if (vh instanceof TingPlazaActivity.ViewHolder) {
                TingPlazaActivity.ViewHolder vhodler = (TingPlazaActivity.ViewHolder) vh;
                // Skips playback when this click follows a long press, then resets the flag either
                // way.
                if (!isLongClick) {
                    mTingPlazaActivity.playMusic(mRealDatas,
                            mFaulsePosArray.get(id) - 1, getTopicName(id), mFrom);
                    if (vhodler.mMenuLayout.getVisibility() == View.VISIBLE) {
                        vhodler.mMenuLayout.setVisibility(View.GONE);
                        vhodler.mImgLine.setVisibility(View.VISIBLE);
                        mShowMenuId = -1;
                        vhodler.hint
                                .setImageResource(R.drawable.ic_playlist_hint);
                    }
                }
                isLongClick = false;

            }
        }
    }

    /**
     * id is the song id. A long press marks isLongClick so the following click does nothing, and
     * toggles this row's menu: a closed menu is opened by setting mShowMenuId and redrawing, an
     * open one is closed directly.
     */
    class SongItemLongClickListener implements OnLongClickListener {
        private long id;
        Object vh;

        SongItemLongClickListener(long index, Object v) {
            id = index;
            this.vh = v;
        }

        @Override
        public boolean onLongClick(View arg0) {
            mShowMenuId = id;
            isLongClick = true;
            if (vh != null && vh instanceof TingPlazaActivity.ViewHolder) {
                TingPlazaActivity.ViewHolder vhodler = (TingPlazaActivity.ViewHolder) vh;
                if (vhodler.mMenuLayout != null) {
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
                        vhodler.hint
                                .setImageResource(R.drawable.ic_playlist_hint);
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the click listener still runs and
            // relies on isLongClick to skip playback.
            return false;
        }

    }

}
