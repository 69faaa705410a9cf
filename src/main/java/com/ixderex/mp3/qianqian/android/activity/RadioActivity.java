/*
 * Radio channel screen: it shows recently played channels, channels fetched from the network and
 * locally saved artist channels in one ListView, and starts radio playback when a row is tapped.
 * onCreate builds the views and calls getRadioData, which puts the persisted recent entries into
 * mDatas. It then starts an OnlineDataScanner whose result arrives on mCurrentHandler and is
 * appended by setData. setData rebuilds the RadioItemAdapter and derives radioPlayList. Playing a
 * channel goes through playRadio, which records it as recent on a worker thread via
 * changeRecentlyListen and opens MusicPlayingActivity. The adapter's listeners and the activity
 * share the static mShowMenuId and the activity's mDatas.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.service.RadioManager;
import com.ixderex.mp3.qianqian.android.utils.DialogUtils;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 电台界面
 */
public class RadioActivity extends Activity {

    private static final String TAG = "RadioActivity";

    /**
     * Static, so it is shared by every instance of this screen; it is set in onCreate, cleared in
     * onDestroy, and also used by the nested adapter's menu listener.
     */
    static LogController mLogController;

    /**
     * Maximum number of entries kept in the recent block at the top of mDatas; with 3, the block
     * takes indices 0 to 3 (section title plus three channels).
     */
    static int RecentItemCount = 3;
    /**
     * Static flag set by setData when loading fails; only while it is true does a change of the
     * radio_refresh preference trigger refreshRadioList.
     */
    static boolean needRefresh = false;
    /*
     * 显示菜单ID
     */
    public static long mShowMenuId = -1;


    Context mContext;
    Resources mRes;
    LayoutInflater inflater;
    LayoutInflater mInflater;
    /**
     * Holds one artist row's views; getView builds a fresh holder per row and passes it to that
     * row's listeners, which show or hide menuLayout and swap the hint arrow.
     */
    static class ViewHolder {
        TextView channelTitle;
        View radioPalyStatus;
        RelativeLayout radioListItem;
        LinearLayout menuLayout;
        ImageView hint;
        RelativeLayout hintContainer;
        LinearLayout playMenuContainer;
        LinearLayout deleteMenuContainer;
    }
    /**
     * Backing list for the adapter: when mCurrentRecentSize is N > 0, index 0 is the section
     * title, indices 1..N are recent channels, and network channels followed by saved artist
     * channels come after; when N is 0 the network data starts at index 0.
     */
    ArrayList<BaiduMp3MusicFile> mDatas;
    /**
     * List handed to NowPlaylistSingleton for the playing screen, rebuilt from mDatas by
     * getPlayArrayList in setData and extended when an artist is added.
     */
    ArrayList<BaiduMp3MusicFile> radioPlayList;
    BaseAdapter mAdapter;
    private Drawable mDefaultAlbumIcon;

    private LinearLayout mLoadingView;
    private ProgressBar mLoadingCircular;
    private TextView mLoadingText;
    private View mFootView;
    /**
     * 列表项
     */
    ListView mListView;

    LoginHelper mLoginHelper = null;
    RadioManager radioManager = null;
    /**
     * Number of recent entries currently at indices 1..N of mDatas; several loops start at N + 1,
     * or at 0 when it is 0, to skip the title and recent rows.
     */
    int mCurrentRecentSize = 0;

    OnlineDataController mOdc;

    /**
     * 列表头部视图
     */
    View mImageHeaderView;

    TingPlazaActivity mStaticTingPlazaActivity;
    /**
     * 个人电台按钮
     */
    ImageButton mPersonRadioBtn;

    /**
     * 喜欢电台按钮
     */
    ImageButton mFavRadioBtn;

    ImageButton mNullPersonRadioBtn;
    ImageButton mNullFavRadioBtn;

    /**
     * 返回按钮
     */
    ImageButton mLeftReturnButton;

    /**
     * 标题
     */
    TextView mTitleView;

    private TextView mRadioUserGuide;
    private View mRadioFullScreen;

    public boolean mNightMode = false;
    PreferencesController mSp = null;

    /**
     * Receives the result of an artist lookup started by getArtistDetailMessageFromNet, which tags
     * it with message code 106.
     */
    private Handler mArtistHandler = new Handler() {
        public void handleMessage(Message message) {
            LogUtil.d(TAG, "++handleMessage,msg:" + message.what);
            // A non-null result is an artist channel; it is checked again for duplicates because
            // another lookup may have added the same name while this one ran.
            if (message.what == 106) {
                BaiduMp3MusicFile content = (BaiduMp3MusicFile) message.obj;
                if (content != null) {
                    if (!hasThisArtistName(content.mTrackName)) {
                        mDatas.add(content);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        if (radioPlayList != null) {
                            radioPlayList.add(content);
                        }
                        // Besides updating the visible list and the play list, the artist is
                        // persisted through RadioManager, so getRadioSingersData returns it on the
                        // next load.
                        radioManager.addItem(content);
                    }
                } else {
                    // A null result means the lookup found nothing, so only a toast is shown and
                    // no list changes.
                    ToastUtils.showShortToast(mThisContext, "抱歉，暂无该歌手");
                }

            }
        }
    };

    boolean isSongerExist;

    /**
     * Receives the channel list fetched by getRadioDataFromNet under message code 101 and feeds it
     * to setData.
     */
    private Handler mCurrentHandler = new Handler() {
        public void handleMessage(Message message) {

            LogUtil.d(TAG, "++handleMessage,msg:" + message.what);
            if (message.what == 101) {
                ArrayList<BaiduMp3MusicFile> content = (ArrayList<BaiduMp3MusicFile>) message.obj;
                // The entries are copied into a new list before setData appends them to mDatas.
                if (content != null && content.size() > 0) {
                    ArrayList<BaiduMp3MusicFile> temp_mDatas = new ArrayList<BaiduMp3MusicFile>();
                    for (BaiduMp3MusicFile temp : content) {
                        temp_mDatas.add(temp);
                    }
                    // A successful load clears needRefresh, so later radio_refresh preference
                    // changes no longer reload the list.
                    setData(temp_mDatas);
                    unShowLoadingView();
                    needRefresh = false;
                } else {
                    // A null or empty result goes to the failure branch of setData, which hides
                    // the list and sets needRefresh.
                    setData(null);
                }
            }
        }
    };

    private final OnItemLongClickListener ArtistItemLongClickListener = new OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            int pos = arg2 - mListView.getHeaderViewsCount();
            long itemId = mAdapter.getItemId(pos);
            BaiduMp3MusicFile data = null;
            LogUtil.d(TAG, "+++onlistItemClick,,pos:" + pos + ",itemId:" + itemId);
            for (int i = 0; i < mDatas.size(); i++) {
                BaiduMp3MusicFile bmmf = mDatas.get(i);
                if (bmmf.mIdInMusicInfo == itemId) {
                    if (bmmf.mId_2 >= 0) {
                        data = bmmf;
                        break;
                    }
                }
            }

            if (data == null) {
                return false;
            }

            if ((data.mIdInMusicInfo >= 30000 && data.mIdInMusicInfo < 40000)) {
                if (data.mId_2 != 2) {  
                    return false;
                } else {
                    if (mShowMenuId == -1) {
                        mShowMenuId = pos;
                    } else {
                        mShowMenuId = -1;
                    }
                    mAdapter.notifyDataSetChanged();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Row tap handler: resolves the tapped row to an entry in mDatas, labels where the play
     * request came from, and passes it to playRadio.
     */
    private final OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @SuppressWarnings("rawtypes")
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            // 网络未连接,不提供电台播放功能
            if (!NetworkHelpers.isNetworkAvailable(RadioActivity.this)) {
                ToastUtils.showLongToast(RadioActivity.this, "网络未能成功连接,电台无法使用");
                return;
            } else {
                LoginHelper.getInstance(RadioActivity.this);
            }

            // A null or empty mDatas means nothing has loaded yet, so the tap is ignored.
            if (mDatas == null) {
                return;
            }
            if (mDatas != null && mDatas.size() == 0) {
                return;
            }

            // Positions include the header view added in onCreate; subtracting the header count
            // maps a list position to an adapter index, and a negative result means the header
            // itself was tapped.
            int pos = position - mListView.getHeaderViewsCount();
            if (pos < 0) {
                return;
            }
            // The adapter's item id is the entry's mIdInMusicInfo, so the entry is found by id;
            // the first match with non-negative mId_2 wins, which skips section titles.
            long itemId = mAdapter.getItemId(pos);
            BaiduMp3MusicFile data = null;
            LogUtil.d(TAG, "+++onlistItemClick,,pos:" + pos + ",itemId:" + itemId);
            for (int i = 0; i < mDatas.size(); i++) {
                BaiduMp3MusicFile bmmf = mDatas.get(i);
                if (bmmf.mIdInMusicInfo == itemId) {
                    if (bmmf.mId_2 >= 0) {
                        data = bmmf;
                        break;
                    }
                }
            }

            if (data != null) {
                String from = "其它";
                // The id range picks the source label: 20001 gives "随便听听", any other id from 20000
                // to 29999 gives "公共频道", 30000 to 39999 gives "音乐人频道", 40000 to 49999 gives
                // "私人电台", and anything else keeps "其它"; for example id 35000 logs "artist" and is
                // labelled "音乐人频道".
                if (data.mIdInMusicInfo >= 20000 && data.mIdInMusicInfo < 30000) {
                    if (data.mIdInMusicInfo == 20001) {
                        from = "随便听听";
                    } else {
                        from = "公共频道";
                    }
                } else if ((data.mIdInMusicInfo >= 30000 && data.mIdInMusicInfo < 40000)) {
                    mLogController.pvListClicked("artist");
                    from = "音乐人频道";
                } else if ((data.mIdInMusicInfo >= 40000 && data.mIdInMusicInfo < 50000)) {
                    mLogController.pvListClicked("p");
                    from = "私人电台";
                }
                // mFrom is passed by playRadio to MusicUtils.playAllRadio as the source of the
                // request.
                data.mFrom = from;
                playRadio(data);
            }

        }
    };

    /**
     * Kept as a field so the same instance can be removed again in onDestroy.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // The night_mode key re-reads the flag and reapplies the list styling.
                    if (!StringUtils.isEmpty(key) && key.equals("night_mode")) {
                        mNightMode = sharedPreferences.getBoolean(key, false);
                        switchNightMode(mNightMode);
                    } else if (!StringUtils.isEmpty(key) && key.equals("radio_refresh")) {
                        // The radio_refresh key reloads only after a failed load; refreshRadioList
                        // then also requires the list view to be INVISIBLE, the state setData
                        // leaves after failure.
                        if (needRefresh) {
                            refreshRadioList();
                        }

                    }
                }
            };

    /**
     * Builds the view tree and controllers, wires the header, guide and title buttons, and starts
     * the first data load; mContext must be assigned before switchNightMode runs, because
     * switchNightMode reads resources through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThisContext = this;
        mSp = PreferencesController.getPreferences(TingApplication.getAppContext());
        // Paired with removeListener in onDestroy.
        mSp.addListener(mPreferenceListener);
        mNightMode = mSp.getNightMode();

        // Must run before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.radio_main_layout);
        mRes = getResources();
        mOdc = new OnlineDataController(TingApplication.getAppContext());
        mLoginHelper = LoginHelper.getInstance(TingApplication.getAppContext());
        mLogController = LogController.createInstance(TingApplication.getAppContext());
        radioManager = new RadioManager(TingApplication.getAppContext());
        mDefaultAlbumIcon = mRes.getDrawable(R.drawable.default_album_2);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTitleView = (TextView) findViewById(R.id.title_bar_title);
        mTitleView.setText("电台");
        mLeftReturnButton = (ImageButton) findViewById(R.id.title_bar_left);

        // The header is inflated once and holds the personal and favourite radio buttons; both
        // call the same methods as the two buttons found directly in the layout below.
        if (mImageHeaderView == null) {
            mImageHeaderView = inflater.inflate(R.layout.radio_image_head, null);
            mPersonRadioBtn = (ImageButton) mImageHeaderView.findViewById(R.id.radio_personal_channel_btn);
            mFavRadioBtn = (ImageButton) mImageHeaderView.findViewById(R.id.radio_tingting_channel_btn);

            mPersonRadioBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenPersonalRadio();
                }
            });

            mFavRadioBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenFavRadio();
                }
            });
        }

        // These two buttons are part of the main layout rather than the list header, and trigger
        // the same actions as the header buttons.
        mNullPersonRadioBtn = (ImageButton) findViewById(R.id.radio_personal_channel_btn_old);
        mNullFavRadioBtn = (ImageButton) findViewById(R.id.radio_tingting_channel_btn_old);

        mNullPersonRadioBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listenPersonalRadio();
            }
        });

        mNullFavRadioBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listenFavRadio();
            }
        });
        mRadioUserGuide = (TextView) findViewById(R.id.radio_user_guide);
        mRadioFullScreen = findViewById(R.id.radio_full_screen);

        // On the first visit a guide overlay is shown; tapping it hides both views and stores the
        // flag, so the overlay is not shown again on later visits.
        if (mSp.isFirstInRadiopage()) {
            mRadioUserGuide.setVisibility(View.VISIBLE);
            mRadioFullScreen.setVisibility(View.VISIBLE);
            mRadioFullScreen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRadioUserGuide.setVisibility(View.GONE);
                    mRadioFullScreen.setVisibility(View.GONE);

                    PreferencesController mSp = PreferencesController.getPreferences(RadioActivity.this);
                    mSp.setFirstInRadiopage();
                }
            });
        }


        mLoadingView = (LinearLayout) findViewById(R.id.radio_content_loading_container);
        mLoadingCircular = (ProgressBar) mLoadingView.findViewById(R.id.radio_content_loading_circular);
        mLoadingText = (TextView) mLoadingView.findViewById(R.id.radio_content_loading_text);

        mFootView = LayoutInflater.from(this).inflate(R.layout.radio_main_layout_footview, null);
        mFootView.setVisibility(View.VISIBLE);

        mListView = (ListView) findViewById(R.id.radio_content_list);
        // The header is added before any adapter is set; on older Android versions addHeaderView
        // throws once an adapter is attached.
        mListView.addHeaderView(mImageHeaderView);
        // The footer is added as not selectable, so taps on it do not reach mItemClickListener.
        mListView.addFooterView(mFootView, null, false);
        mListView.requestFocus();
        mListView.setTextFilterEnabled(false);

        mListView.setOnItemClickListener(mItemClickListener);

        // Starts loading; list rows appear only when mCurrentHandler receives the network result.
        getRadioData();

        // The hosting TingPlazaActivity supplies mContext and handles the back action; the cast
        // assumes that activity has been created first.
        mContext = TingPlazaActivity.getTingPlazaActivityContext();
        mStaticTingPlazaActivity = (TingPlazaActivity) mContext;
        mAddSongerView = (ImageView) findViewById(R.id.radio_addsonger_text);
        mAddSongerView.setOnClickListener(new AddSongerClickListern());

        switchNightMode(mNightMode);

        // The title bar's back button and the hardware back key both go to the host's handleBack.
        mLeftReturnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mStaticTingPlazaActivity.handleBack();
            }
        });
    }

    /**
     * Picks the list divider drawable for night or day styling.
     */
    public void switchNightMode(boolean isNightMode) {
        if (mNightMode) {
            mContext.getResources().getColor(R.color.night_mode_color_window_bg);
            mListView.setDivider(mThisContext.getResources().getDrawable(R.drawable.line_list_cross_night));
        } else {
            mContext.getResources().getColor(R.color.color_window_bg);
            mListView.setDivider(mThisContext.getResources().getDrawable(R.drawable.line_list_cross));
        }
    }

    /**
     * Looks for an existing artist with the same name, skipping the recent block so that a recent
     * copy of a channel does not count as a duplicate; a hit also shows a toast.
     */
    private boolean hasThisArtistName(String newName) {
        int j = 0;
        // With N recent entries, data starts after the title and the N entries, so for N = 2 the
        // scan begins at index 3; with none it begins at 0.
        if (mCurrentRecentSize == 0) {
            j = 0;
        } else {
            j = mCurrentRecentSize + 1;
        }
        int currentSize = mDatas.size();
        for (int i = j; i < currentSize; i++) {
            BaiduMp3MusicFile bmmf = mDatas.get(i);
            // Entries with mId_2 4 and section titles (negative mId_2) are skipped; all others are
            // compared by exact track name.
            if (bmmf.mId_2 == 4) {
                continue;
            }
            if (bmmf.mId_2 >= 0) {
                if (bmmf.mTrackName.equals(newName)) {
                    ToastUtils.showLongToast(mThisContext, "当前已存在该歌手");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts a network lookup of one artist by name; the result arrives on mArtistHandler under
     * code 106.
     */
    private void getArtistDetailMessageFromNet(String artistName) {
        HashMap<String, String> extras = new HashMap<String, String>();
        int tmp = 106;
        extras.put("mArtistName", artistName);
        // mOnlineContentScanner is shared with getRadioDataFromNet, so starting a lookup cancels
        // any channel load or lookup still running, and only the newest task's result is expected.
        if (mOnlineContentScanner != null) {
            mOnlineContentScanner.cancelTask();
        }
        mOnlineContentScanner = new OnlineDataScanner(
                this, mArtistHandler, tmp, extras);
        mOnlineContentScanner.start();
    }

    private ImageView mAddSongerView;

    /**
     * Opens the add-artist dialog; its views are stored in activity fields so the commit and
     * cancel listeners can read the input and dismiss it.
     */
    class AddSongerClickListern implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!NetworkHelpers.isNetworkAvailable(mThisContext)) {
                ToastUtils.showShortToast(mThisContext, "网络未能成功连接,功能无法使用");
                return;
            }
            LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.radio_addsong_dialog,
                    null);
            mSongerName = (EditText) contentView.findViewById(R.id.radio_songer_input);
            mSongerName.requestFocus();
            mConfirmBtn = (TextView) contentView.findViewById(R.id.radio_addsoner_commit);
            mConfirmBtn.setOnClickListener(mAddSongerCommitClicked);
            mCancelBtn = (TextView) contentView.findViewById(R.id.radio_addsoner_cancel);
            mCancelBtn.setOnClickListener(mAddSongerCancelClicked);
            // A new dialog is created on each click and replaces the reference in
            // mAddSongerDialog.
            mAddSongerDialog = DialogUtils.createDialog(mThisContext);
            mAddSongerDialog.setContentView(contentView);
            mAddSongerDialog.show();
        }
    }

    Context mThisContext;
    Dialog mAddSongerDialog;
    TextView mConfirmBtn;
    TextView mCancelBtn;
    EditText mSongerName;

    /**
     * Closes the add-artist dialog without changes.
     */
    private OnClickListener mAddSongerCancelClicked = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mAddSongerDialog != null) {
                mAddSongerDialog.dismiss();
            }
        }
    };

    /**
     * Validates the typed artist name and starts the lookup; the dialog stays open when the name
     * is empty or already present, so the user can correct it.
     */
    private OnClickListener mAddSongerCommitClicked = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!NetworkHelpers.isNetworkAvailable(mContext)) {
                ToastUtils.showShortToast(mThisContext, "网络未能成功连接,在线功能无法使用");
                return;
            }

            // The input is trimmed, so a name of only spaces counts as empty.
            String singer = mSongerName.getText().toString().trim();
            if (TextUtils.isEmpty(singer)) {
                ToastUtils.showLongToast(mThisContext, "歌手名不能为空");
                return;
            }
            String newName = mSongerName.getText().toString().trim();
            // A duplicate name is reported by hasThisArtistName's own toast; the lookup in
            // mArtistHandler checks again when the result arrives.
            if (!hasThisArtistName(newName)) {
                getArtistDetailMessageFromNet(newName);
                if (mAddSongerDialog != null) {
                    mAddSongerDialog.dismiss();
                }
            }

        }

    };

    private long mAudioId = -1;
    private boolean mIsPlaying = false;

    /**
     * Registered in onResume and unregistered in onPause, so events are handled only while the
     * screen is in the foreground.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Playback state, queue and play info changes only redraw rows, so the playing
            // indicator follows the player.
            String action = intent.getAction();
            if (action.equals("com.ixderex.mp3.playing_state_changed")
                    || action.equals("com.ixderex.mp3.playlist_queue_changed")
                    || action.equals("com.ixderex.mp3.playinfo_changed")) {

                refreshList();

            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                LogUtil.d(TAG, "CONNECTIVITY_ACTION detected in RadioActivity.");
                // With no connection only a toast is shown; the reload below runs only once the
                // network is back and nothing is loaded.
                if (!NetworkHelpers.isNetworkAvailable(RadioActivity.this)) {
                	ToastUtils.showLongToast(RadioActivity.this, "网络未能成功连接,在线功能无法使用");
                } else {
                    // 无网络状态切换到网络状态，需要加载该页面的内容。
                    if (mDatas == null) {
                        LogUtil.d(TAG, "no data in RadioActivity. to call getRadioData");
                        getRadioData();
                    } else if (mDatas != null && mDatas.size() == 0) {
                        LogUtil.d(TAG, "no data in RadioActivity. to call getRadioData");
                        getRadioData();
                    }
                }
            } else if (action.equals("com.baidu.mp3.radio_recently_change")) {
                intent.getLongExtra("radio_listen_change_id", 0);
                String mTrackName = intent.getStringExtra("radio_listen_change_name");
                BaiduMp3MusicFile bmmf = null;
                Iterator<BaiduMp3MusicFile> iterator = mDatas.iterator();
                if (iterator.hasNext()) {
                    BaiduMp3MusicFile temp = iterator.next();
                    if (temp.mTrackName == mTrackName) {
                        bmmf = temp;
                    }
                }
                if (bmmf != null) {
                    changeRecentlyListen(bmmf);
                }

            } else if (action.equals("refreahRadioList")) {
                // 修改部分电台信息，重新获取数据。
                getRadioData();
            }
        }
    };

    /**
     * An asynchronous update for the adapter
     */
    private Handler mRecentlyHandler = new Handler() {
        // Runs on the main thread; RecenlyListenScanner posts code 0 here after updating mDatas so
        // the adapter redraws the changed recent block.
        public void handleMessage(Message message) {
            LogUtil.d(TAG, "++handleMessage,msg:" + message.what);
            if (message.what == 0) {
                mAdapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * The single outstanding network task; replaced, after cancelling the previous one, by both
     * getRadioDataFromNet and getArtistDetailMessageFromNet.
     */
    private OnlineDataScanner mOnlineContentScanner;

    /**
     * Registers the receiver for the five actions and redraws rows so the playing indicators match
     * state that may have changed while the screen was paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter f = new IntentFilter();
        f.addAction("com.ixderex.mp3.playlist_queue_changed");
        f.addAction("com.ixderex.mp3.playing_state_changed");
        f.addAction("com.ixderex.mp3.playinfo_changed");
        f.addAction("com.baidu.mp3.radio_recently_change");
        f.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // The filter is copied into a new IntentFilter before registration.
        registerReceiver(mStatusListener, new IntentFilter(f));
        refreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume; unregistering a receiver that was not registered
        // throws, so the two must stay paired.
        unregisterReceiver(mStatusListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "+++onDestroy");
        // Drops the preference listener added in onCreate, then releases cached online data and
        // clears controller references.
        mSp.removeListener(mPreferenceListener);
        mOdc.releaseCacheData();
        mOdc = null;
        mLoginHelper = null;
        mLogController = null;
        radioManager = null;

    }

    /**
     * invalidateViews redraws visible rows without a new adapter, so getView re-reads the playing
     * and paused state; it does nothing before the first successful load.
     */
    private void refreshList() {
        LogUtil.d(TAG, "++++refreshList!!");
        if (mAdapter != null && mListView != null) {
            mListView.invalidateViews();
        }
    }

    /**
     * 刷新电台列表。
     */
    public void refreshRadioList() {
        LogUtil.d(TAG, "++++refreshList!!");
        if (mListView != null) {
            // Reloads only when a failed load left the list view INVISIBLE. mDatas is cleared
            // first and then rebuilt by getRadioData.
            if(mListView.getVisibility() == View.INVISIBLE){
            	if(mDatas != null){
            		mDatas.clear();
            	}
            	getRadioData();
            }
        }
    }

    /**
     * Starts playback of one channel: registers the play list, asks MusicUtils to play it, records
     * it as recent, updates the current and previous channel names and opens the playing screen; a
     * null entry does nothing.
     */
    public void playRadio(BaiduMp3MusicFile bmmf) {
        if (bmmf == null) {
            return;
        }
        LogUtil.d(TAG, "+++playRadio,mDatas size:" +  mDatas.size());
        // The non-empty check below uses getArrayList, which skips the first RecentItemCount + 1
        // entries and section titles, so playback needs some channel data past that point.
        ArrayList<BaiduMp3MusicFile> list = getArrayList(mDatas);
        setPlayingListAdapter(bmmf.mTrackName);
        if (list != null) {
            for (BaiduMp3MusicFile temp : list) {
                if (temp.mIdInMusicInfo == bmmf.mIdInMusicInfo) {
                    break;
                }
            }
        }
        if (list == null || list.size() == 0) {
            ToastUtils.showShortToast(this, "电台数据为空,请重试.");
            return;
        }

        LogUtil.d(TAG, "+++playRadio,data size:" + list.size());
        LogUtil.d(TAG, "&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&" + bmmf.mIdInMusicInfo + "  " + bmmf.mId_1 + " " + bmmf.mId_2);
        // Playback is driven by the entry's mIdInMusicInfo and mId_1 plus the source label set by
        // the caller.
        MusicUtils.playAllRadio(this, bmmf.mIdInMusicInfo, bmmf.mId_1, bmmf.mFrom);
        // Only ids below 40000 are recorded as recent; the personal (40000) and favourite (50000)
        // entries built by listenPersonalRadio and listenFavRadio never enter the recent block.
        if (bmmf.mIdInMusicInfo < 40000) {
            RecenlyListenScanner scanner = new RecenlyListenScanner(mContext, mRecentlyHandler, bmmf);
            scanner.start();
        }

        //记录当前正在听的是个什么频道
        if (!bmmf.mTrackName.equals("红心电台")
                || MusicUtils.mPreChannelName.equals("红心电台")
                || MusicUtils.mPreChannelName.equals("电台")) {
            // The previous channel name is updated unless switching into "红心电台" from a channel
            // other than "红心电台" or "电台"; in that case it keeps its older value.
            MusicUtils.mPreChannelName = MusicUtils.mCurrentChannelName;
        }
        
        MusicUtils.mCurrentChannelName = bmmf.mTrackName;
        bmmf.mFrom = bmmf.mTrackName;
        
        //设置播放界面类型
        MusicUtils.mPlayIterfaceType = 2;
        // Opens the playing screen with both extras set to 5, after the play list, channel names
        // and interface type have been set.
        Intent intent = new Intent(RadioActivity.this, MusicPlayingActivity.class);
        intent.putExtra("play_title", 5);
        intent.putExtra("playlist_type", 5);
        startActivity(intent);
    }

    /**
     * Worker thread started by playRadio; it updates the recent block and then posts message 0 to
     * the given handler so the adapter redraws on the main thread.
     */
    public class RecenlyListenScanner extends Thread {
        RadioActivity activity;
        private final MyLogger mLogger = MyLogger.getLogger("RecenlyListenScanner");
        BaiduMp3MusicFile bmmf;
        private Handler mHandler;
        private Context mContext;

        public RecenlyListenScanner(Context context, Handler handler, BaiduMp3MusicFile bmmf1) {
            mHandler = handler;
            mContext = context;
            bmmf = bmmf1;
        }

        /**
         * changeRecentlyListen must finish before the message is sent, so the redraw sees the
         * reordered list.
         */
        @Override
        public void run() {
            RadioActivity.this.changeRecentlyListen(bmmf);
            sendMessage(0, null, 0, 0, null);
        }

        /**
         * Wraps a Message with the given fields; when no handler was passed nothing is sent.
         */
        private void sendMessage(int what, Object oo, int arg1, int arg2,
                                 Bundle data) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(what);
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                msg.obj = oo;
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Moves a channel to the front of the recent block at index 1, inserting the section title and
     * growing the block when needed, then persists it through RadioManager.
     */
    private void changeRecentlyListen(BaiduMp3MusicFile bmmf) {

        BaiduMp3MusicFile temp;
        int i = 0;
        boolean isRecentNow = false;
        if (mCurrentRecentSize == 0) {
            i = 1;
        }
        // Scans indices N down to 1; on a match the entries above it shift down one place, so for
        // matching index 3 the entry at 2 moves to 3 and the one at 1 moves to 2, leaving index 1
        // for the new copy.
        for (i = mCurrentRecentSize; i > 0; i--) {
            String name = bmmf.mTrackName;
            if (mDatas.get(i).mTrackName.equals(name)) {
                isRecentNow = true;
                for (int j = i; j > 1; j--) {
                    mDatas.set(j, mDatas.get(j - 1));
                }
                break;
            }
        }

        // If a match was found, i stops at its index (at least 1), and if none was found
        // isRecentNow is false, so the update below runs in both cases.
        if (!isRecentNow || i != 0) {
            if (!isRecentNow) {
                // A full block drops its oldest entry: for a count of 3, index 3 takes index 2 and
                // index 2 takes index 1.
                if (mCurrentRecentSize == RecentItemCount) {
                    for (i = RecentItemCount; i > 1; i--) {
                        mDatas.set(i, mDatas.get(i - 1));
                    }
                } else {
                    // With no recent block, everything moves right by two: [a,b,c,d] becomes
                    // [a,b,c,d,c,d], then [a,b,a,b,c,d], and after index 0 takes the title and
                    // index 1 the new entry it is [title,new,a,b,c,d].
                    if (mCurrentRecentSize == 0) {
                        mDatas.add(mDatas.get(mDatas.size() - 2));

                        mDatas.add(mDatas.get(mDatas.size() - 2));
                        for (i = mDatas.size() - 3; i > 1; i--) {
                            mDatas.set(i, mDatas.get(i - 2));
                        }
                        BaiduMp3MusicFile recenttitleChannel = new BaiduMp3MusicFile();
                        recenttitleChannel.mId_2 = -1;
                        recenttitleChannel.mTrackName = "最近收听";
                        mDatas.set(0, recenttitleChannel);

                    } else {
                        // With a partly filled block, everything from index 1 moves right by one:
                        // [title,r1,r2,x] becomes [title,r1,r1,r2,x] before index 1 is
                        // overwritten.
                        mDatas.add(mDatas.get(mDatas.size() - 1));
                        for (i = mDatas.size() - 2; i > 1; i--) {
                            mDatas.set(i, mDatas.get(i - 1));
                        }

                    }
                }
            }

            // The recent row is a new copy with mId_2 set to 2, so the original entry further down
            // the list keeps its own mId_2.
            temp = new BaiduMp3MusicFile();
            temp.mTrackName = bmmf.mTrackName;
            temp.mId_1 = bmmf.mId_1;
            temp.mId_2 = 2;
            temp.mSingerImage = bmmf.mSingerImage;
            temp.mIdInMusicInfo = bmmf.mIdInMusicInfo;
            temp.mPath = bmmf.mPath;
            mDatas.set(1, temp);
            // The count grows only when a new channel was added and the block is not yet full; a
            // repeat only reorders.
            if (mCurrentRecentSize < RecentItemCount && !isRecentNow) {
                mCurrentRecentSize += 1;
            }
            // RecentItemCount is passed along with the entry, so the stored recent list uses the
            // same limit as the screen.
            radioManager.addRecentListenItem(temp, RecentItemCount);
        }
    }

    /**
     * Returns the entries after the first RecentItemCount + 1 positions (four with the default of
     * 3), skipping section titles; null or empty input gives null.
     */
    public static ArrayList<BaiduMp3MusicFile> getArrayList(List<BaiduMp3MusicFile> arrays) {
        if (arrays == null || arrays.size() == 0) {
            return null;
        }
        ArrayList<BaiduMp3MusicFile> list = new ArrayList<BaiduMp3MusicFile>();

        //跳过列表前 RecentItemCount + 1 项

        for (int i = RecentItemCount + 1; i < arrays.size(); i++) {
            BaiduMp3MusicFile bmmf = arrays.get(i);
            if (bmmf.mId_2 >= 0) {
                list.add(bmmf);
            }
        }
        return list;
    }

    /**
     * Builds the play list: two fixed entries with ids 50000 and 40000 first, then every entry of
     * the input from the end of the recent block on, titles included; null or empty input gives
     * null.
     */
    public ArrayList<BaiduMp3MusicFile> getPlayArrayList(List<BaiduMp3MusicFile> arrays) {
        if (arrays == null || arrays.size() == 0) {
            return null;
        }
        ArrayList<BaiduMp3MusicFile> list = new ArrayList<BaiduMp3MusicFile>();
        // 第一个数据：红心频道
        BaiduMp3MusicFile redHeartChannel = new BaiduMp3MusicFile();
        redHeartChannel.mId_1 = 50000;
        redHeartChannel.mTrackName = "红心频道";
        redHeartChannel.mIdInMusicInfo = 50000;
        list.add(redHeartChannel);

        //第二个数据：私人频道
        BaiduMp3MusicFile personalChannel = new BaiduMp3MusicFile();
        personalChannel.mId_1 = 40000;
        personalChannel.mTrackName = "私人频道";
        personalChannel.mIdInMusicInfo = 40000;
        list.add(personalChannel);

        int i = 0;
        // With N recent entries copying starts at N + 1, past the title and the recent copies;
        // with none it starts at 0.
        i = mCurrentRecentSize == 0 ? 0 : mCurrentRecentSize + 1;
        for (; i < arrays.size(); i++) {
            BaiduMp3MusicFile item = arrays.get(i);
            list.add(item);
        }


        return list;
    }

    /**
     * Registers radioPlayList with NowPlaylistSingleton through an adapter built without a list
     * view and with homeView false, so its rows use the plain layout with the playing indicator.
     */
    protected void setPlayingListAdapter(String title) {
        NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
        nowPlaylistSingleton.setAdapter(new RadioItemAdapter(this, radioPlayList, null, false, this), 1, 5);
        nowPlaylistSingleton.setBaiduMp3MusicFiles(radioPlayList);
    }

    /**
     * Resets mDatas and fills the recent block from storage, then starts the network load; the
     * fetched channels are appended later by setData.
     */
    private void getRadioData() {
        mDatas = null;
        mDatas = new ArrayList<BaiduMp3MusicFile>();
        // mCurrentRecentSize changes only when storage returns a list; on null it keeps its
        // previous value.
        ArrayList<BaiduMp3MusicFile> recenlyList = radioManager.getCountRecentListenItems();
        if (recenlyList != null) {
            mCurrentRecentSize = recenlyList.size();
        }
        // The section title is added only when recent entries exist, which is why other loops
        // treat a count of 0 as "data starts at index 0".
        if (mCurrentRecentSize > 0) {// 有最近收听数据
            BaiduMp3MusicFile recenttitleChannel = new BaiduMp3MusicFile();
            recenttitleChannel.mId_2 = -1;
            recenttitleChannel.mTrackName = "最近收听";
            mDatas.add(recenttitleChannel);
            mDatas.addAll(recenlyList);
        }

        // The loading view is shown after the task starts; mCurrentHandler hides it again on
        // success.
        getRadioDataFromNet();
        showLoadingView("正在获取电台数据，请稍候...");
    }

    /**
     * Returns the artist channels persisted through RadioManager.addItem; setData appends them
     * after the network data.
     */
    private ArrayList<BaiduMp3MusicFile> getRadioSingersData() {
        ArrayList<BaiduMp3MusicFile> results = radioManager.getRadioSingers();
        return results;
    }

    /**
     * Starts the channel list fetch with no extras; its result arrives on mCurrentHandler under
     * code 101.
     */
    private void getRadioDataFromNet() {
        HashMap<String,String> extras = new HashMap<String,String>();
        int tmp = 101;
        if (mOnlineContentScanner != null) {
            mOnlineContentScanner.cancelTask();
        }
        mOnlineContentScanner = new OnlineDataScanner(this, mCurrentHandler, tmp, extras);
        mOnlineContentScanner.start();
    }

    /**
     * Applies the result of a channel load: null shows the failure message and hides the list,
     * otherwise the entries are appended after the recent block and the adapter is rebuilt.
     */
    public void setData(ArrayList<BaiduMp3MusicFile> bmmfs) {
        // The failure state (list INVISIBLE, needRefresh true) is what refreshRadioList checks
        // before reloading.
        if (bmmfs == null) {
            showLoadingView("很抱歉，没有获取到电台数据.");
            showLoadingCircular(false);
            mListView.setVisibility(View.INVISIBLE);
            needRefresh = true;
        } else {
        	if(mListView.getVisibility() == View.INVISIBLE){
        		mListView.setVisibility(View.VISIBLE);
        	}
            LogUtil.d(TAG, "+++setData,data size:" + bmmfs.size());
            unShowLoadingView();
            mListView.setVisibility(View.VISIBLE);
            // getRadioData has already reset mDatas and added the recent block, so appending here
            // keeps recent entries first.
            mDatas.addAll(bmmfs);
            // Saved artist channels always follow the network channels.
            ArrayList<BaiduMp3MusicFile> tmp = getRadioSingersData();
            if (tmp != null) {
                mDatas.addAll(tmp);
            }
            mAdapter = null;
            // A new adapter in home-view mode is created over mDatas itself, so later changes to
            // mDatas show after notifyDataSetChanged.
            mAdapter = new RadioItemAdapter(this, mDatas, mListView, true, this);
            mListView.setAdapter(mAdapter);

            // The play list is derived from the fully assembled mDatas.
            radioPlayList = getPlayArrayList(mDatas);
        }
    }

    /**
     * A back key press is passed to the host activity on ACTION_DOWN only, and its result decides
     * whether the event counts as handled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return mStaticTingPlazaActivity.handleBack();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Plays the personal radio; it needs a connection and a logged-in user, otherwise a toast or
     * the login dialog appears.
     */
    private void listenPersonalRadio() {
        if (!NetworkHelpers.isNetworkAvailable(this)) {
        	ToastUtils.showLongToast(this, "网络未能成功连接,在线功能无法使用");
            return;
        }
        if (!mLoginHelper.isLoginSuccess()) {
            ToastUtils.showLoginDialog(this, "私人电台", "马上登录，开启我的\n私人电台");
            return;
        }
        mLogController.pvListClicked("p");
        // The entry uses 40000 for both ids, which falls in the personal range used by the row
        // click handler.
        BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
        bmmf.mId_1 = 40000;
        bmmf.mTrackName = "私人电台";
        bmmf.mIdInMusicInfo = 40000;
        bmmf.mFrom = "私人电台";
        playRadio(bmmf);

    }

    /**
     * Plays the favourite radio under the same network and login checks, with a fixed entry whose
     * ids are 50000.
     */
    private void listenFavRadio() {
        if (!NetworkHelpers.isNetworkAvailable(this)) {
            ToastUtils.showLongToast(this, "网络未能成功连接,在线功能无法使用");
            return;
        }
        if (!mLoginHelper.isLoginSuccess()) {
            ToastUtils.showLoginDialog(this, "红心电台", "马上登录，收听您\n收藏的歌曲");
            return;
        }
        mLogController.pvListClicked("redheart");
        BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
        bmmf.mId_1 = 50000;
        bmmf.mTrackName = "红心电台";
        bmmf.mIdInMusicInfo = 50000;
        bmmf.mFrom = "红心电台";
        playRadio(bmmf);
    }

    /**
     * Adapter for both the channel screen (homeView true) and the play list screen (homeView
     * false); it renders titles, plain channels and expandable artist rows, and handles the artist
     * menu with the static mShowMenuId.
     */
    public static class RadioItemAdapter extends BaseAdapter {
        private final MyLogger logger = MyLogger.getLogger("RadioItemAdapter");
        int mLayoutID;
        private Context mContext;
        private List<BaiduMp3MusicFile> mBaiduMp3MusicFiles;
        int mNowPlayingPos = -1;
        LayoutInflater mInflater;
        private ListView mListView;
        private boolean mHomeView;
        private RadioActivity mCurrentActivity;

        public RadioItemAdapter(Context context, List<BaiduMp3MusicFile> objects,
                                ListView listView, boolean homeView, RadioActivity currentActivity) {
            mContext = context;
            mBaiduMp3MusicFiles = objects;
            this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mListView = listView;
            this.mCurrentActivity = currentActivity;
            this.mHomeView = homeView;
        }


        /**
         * An adapter without a list reports zero rows.
         */
        public int getCount() {
            return mBaiduMp3MusicFiles != null ? mBaiduMp3MusicFiles.size() : 0;
        }

        /**
         * An empty or missing list yields a new blank entry rather than null, so getItemId and
         * isEnabled always get an object.
         */
        public Object getItem(int position) {

            return (mBaiduMp3MusicFiles != null && mBaiduMp3MusicFiles.size() != 0) ? mBaiduMp3MusicFiles.get(position)
                    : new BaiduMp3MusicFile();
        }

        /**
         * Callers find entries by this id, not by position, because the activity searches mDatas
         * for a matching mIdInMusicInfo.
         */
        public long getItemId(int position) {
            BaiduMp3MusicFile bmmf = (BaiduMp3MusicFile) getItem(position);
            return bmmf.mIdInMusicInfo;
        }

        /**
         * Rows with negative mId_2 are section titles and cannot be tapped.
         */
        public boolean isEnabled(int position) {
            BaiduMp3MusicFile bmmf = (BaiduMp3MusicFile) getItem(position);

            return bmmf.mId_2 >= 0;
        }

        /**
         * True while some row's action menu is marked open in the shared mShowMenuId.
         */
        public boolean isMenuShow() {
            if (mShowMenuId >= 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Long press on an artist row: a collapsed menu is marked open for this position and the
         * list redrawn, and an open menu is collapsed directly.
         */
        class ArtistItemLongClickListener implements OnLongClickListener {


            private long id;
            Object vh;

            ArtistItemLongClickListener(long index, Object v) {
                id = index;
                vh = v;
            }

            @Override
            public boolean onLongClick(View arg0) {
                if (vh instanceof ViewHolder) {
                    ViewHolder vhodler = (ViewHolder) vh;
                    // Marking the position open relies on getView expanding the menu for the row
                    // whose position equals mShowMenuId.
                    if (vhodler.menuLayout.getVisibility() == View.GONE) {
                        mShowMenuId = id;
                        notifyDataSetChanged();
                    }
                    // Checked after the first branch, which only changes mShowMenuId, so a menu
                    // that was collapsed stays collapsed in this holder until the redraw.
                    if (vhodler.menuLayout.getVisibility() == View.VISIBLE) {
                        vhodler.menuLayout.setVisibility(View.GONE);
                        mShowMenuId = -1;

                        if (!mCurrentActivity.mNightMode) {
                            vhodler.hint.setImageResource(R.drawable.ic_playlist_hint_up);
                        } else {
                            vhodler.hint.setImageResource(R.drawable.night_mode_ic_playlist_hint_up);
                        }
                    }

                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        }

        /**
         * Tap on an artist row's arrow: opens the menu for this position through a redraw, or
         * collapses an open one in place and resets the arrow.
         */
        class ArrowClickListener implements View.OnClickListener {


            private int id;
            ViewHolder vh;

            ArrowClickListener(int index, ViewHolder v) {
                id = index;
                vh = v;
            }

            /**
             * Since only one position is kept in mShowMenuId, opening a menu here makes getView
             * collapse any other open menu on the redraw.
             */
            public void onClick(View v) {
                if (vh.menuLayout.getVisibility() == View.GONE) {
                    mShowMenuId = id;
                    notifyDataSetChanged();
                } else {
                    vh.menuLayout.setVisibility(View.GONE);
                    mShowMenuId = -1;
                    vh.hint.setImageResource(R.drawable.ic_playlist_hint);
                }
            }
        }

        /**
         * Handles the artist row's menu: index 0 plays the artist channel, any other index deletes
         * it from the list and from storage.
         */
        class MenuClickListener implements View.OnClickListener {


            private int id;
            ViewHolder vh;
            int menuIndex;
            RadioActivity activity;

            MenuClickListener(int index, ViewHolder v, RadioActivity ractivity, int menuIndex1) {
                id = index;
                vh = v;
                menuIndex = menuIndex1;
                activity = ractivity;
            }

            public void onClick(View v) {
                // Clearing the open menu first means the redraw at the end always shows the row
                // collapsed.
                mShowMenuId = -1;
                if (activity.mDatas == null) {
                    notifyDataSetChanged();
                    return;
                }
                if (activity.mDatas != null && activity.mDatas.size() == 0) {
                    notifyDataSetChanged();
                    return;
                }
                // The id comes from the position captured when the row was built and is matched
                // against mDatas.
                long itemId = getItemId(id);
                if (menuIndex == 0) {
                    BaiduMp3MusicFile data = null;
                    for (BaiduMp3MusicFile bmmf : activity.mDatas) {
                        // Entries with mId_2 2 (recent copies) and 4 are skipped, so the match is
                        // the artist row itself rather than its recent copy.
                        if (bmmf.mId_2 == 4 || bmmf.mId_2 == 2) {
                            continue;
                        }

                        if (bmmf.mIdInMusicInfo == itemId) {
                            if (bmmf.mId_2 >= 0) {
                                data = bmmf;
                                break;
                            }
                        }
                    }
                    mLogController.pvListClicked("artist");
                    data.mFrom = "音乐人频道";
                    activity.playRadio(data);
                    MusicUtils.mPlayIterfaceType = 2;

                } else {
                    // j marks the last index of the recent block (or 0 without one), so the
                    // deletion scan below never reaches the recent copies.
                    int currentlenth = activity.mDatas.size(),j;
                    if (activity.mCurrentRecentSize == 0) {
                        j = 0;
                    } else {
                        j = activity.mCurrentRecentSize + 1;
                    }
                    // The scan runs from the end toward the start and removes only the first match
                    // found from the end.
                    for (int i = currentlenth - 1; i > j; i--) {

                        BaiduMp3MusicFile bmmf = activity.mDatas.get(i);
                        if (bmmf.mIdInMusicInfo == itemId) {
                            activity.mDatas.remove(i);
                            // The stored artist is removed by its mId_1, so it is not re-added by
                            // getRadioSingersData on the next load.
                            activity.radioManager.deleteItem(bmmf.mId_1);
                            break;
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Every call inflates a new row, so holders and listeners are created fresh each time and
         * the layout depends on mId_2, homeView and night mode.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            BaiduMp3MusicFile item = mBaiduMp3MusicFiles.get(position);

            // Negative mId_2 marks a section title such as the "最近收听" header added by getRadioData
            // and changeRecentlyListen.
            if (item.mId_2 < 0) {
                view = mInflater.inflate(R.layout.radio_list_section_title, parent, false);
                TextView tv = (TextView) view.findViewById(R.id.radio_list_section_title_text1);

                if (tv != null) {
                    if (StringUtils.isEmpty(item.mTrackName)) {
                        tv.setText("未知频道");
                    } else {
                        tv.setText(item.mTrackName);
                    }
                }
                if (this.mCurrentActivity.mNightMode) {
                    ColorStateList textColor = mContext.getResources().getColorStateList(this.mCurrentActivity.mNightMode
                            ? R.color.night_mode_textcolor_grid_item : R.color.textcolor_grid_item);
                    tv.setTextColor(textColor);
                    view.setBackgroundResource(R.drawable.night_mode_general_radio_list_article);
                }

            } else if (item.mId_2 == 0 || item.mId_2 == 2 || item.mId_2 == 1 && !mHomeView) {

                // This branch takes mId_2 of 0 or 2, or 1 when not in home view, because && binds
                // tighter than ||; the home screen shows a title-only row.
                if (mHomeView) {
                    if (!this.mCurrentActivity.mNightMode) {
                        view = mInflater.inflate(R.layout.radio_list_item_2, parent, false);
                    } else {
                        view = mInflater.inflate(R.layout.night_mode_radio_list_item_2, parent, false);
                    }
                    TextView title = (TextView) view.findViewById(R.id.radio_list_item_2_title);

                    if (StringUtils.isEmpty(item.mTrackName)) {
                        title.setText("未知电台");
                    } else {
                        title.setText(item.mTrackName);
                    }
                } else {
                    if (!this.mCurrentActivity.mNightMode) {
                        view = mInflater.inflate(R.layout.radio_list_item_1, parent, false);
                    } else {
                        view = mInflater.inflate(R.layout.night_mode_radio_list_item1, parent, false);
                    }
                    TextView title = (TextView) view.findViewById(R.id.radio_list_item_1_title);
                    View mRadioStatus_indicator = view.findViewById(R.id.radio_song_indicater_1);
                    if (StringUtils.isEmpty(item.mTrackName)) {
                        title.setText("未知电台");
                    } else {
                        title.setText(item.mTrackName);
                    }
                    ColorStateList list1;
                    long id = item.mIdInMusicInfo;
                    boolean isPlaying = MusicUtils.isPlaying(id);
                    // In the play list view the indicator and highlighted text appear when the
                    // player reports this id playing or paused; ids of 0 or below never show it.
                    if (id > 0 && (isPlaying || MusicUtils.isPaused(id))) {
                        mRadioStatus_indicator.setVisibility(View.VISIBLE);
                        list1 = mContext.getResources().getColorStateList(R.color.music_play_status_text);
                        title.setTextColor(list1);
                    } else {
                        mRadioStatus_indicator.setVisibility(View.INVISIBLE);
                        if (!this.mCurrentActivity.mNightMode) {
                            list1 = mContext.getResources().getColorStateList(R.color.listitem_second_title);
                            title.setTextColor(list1);
                        } else {
                            ColorStateList textColor = mContext.getResources().getColorStateList(R.color.night_mode_textcolor_grid_item);
                            title.setTextColor(textColor);
                        }
                    }

                }
            } else if (item.mId_2 == 1) {
                // In home view, mId_2 1 builds an artist row with an arrow, a hidden play/delete
                // menu and its own click handlers.
                ViewHolder vh = new ViewHolder();
                if (mHomeView) {
                    if (!this.mCurrentActivity.mNightMode) {
                        view = mInflater.inflate(R.layout.radio_list_item_3, parent, false);
                    } else {
                        view = mInflater.inflate(R.layout.night_mode_radio_list_item_3, parent, false);
                    }
                    vh.radioPalyStatus = view.findViewById(R.id.radio_song_indicater_3);
                    vh.channelTitle = (TextView) view.findViewById(R.id.radio_list_item_3_title);
                    vh.hintContainer = (RelativeLayout) view.findViewById(R.id.radio_singer_list_right_container);
                    vh.hint = (ImageView) view.findViewById(R.id.radio_singer_list_item_3_arrow);
                    vh.menuLayout = (LinearLayout) view.findViewById(R.id.radio_singer_list3_click_menu);
                    vh.playMenuContainer = (LinearLayout) view.findViewById(R.id.radio_singer_list3_play_container);
                    vh.deleteMenuContainer = (LinearLayout) view.findViewById(R.id.radio_singer_list_delete_container);
                    vh.radioListItem = (RelativeLayout) view.findViewById(R.id.radio_layout_list_item3);

                    if (StringUtils.isEmpty(item.mTrackName)) {
                        vh.channelTitle.setText("未知电台");
                    } else {
                        vh.channelTitle.setText(item.mTrackName);
                    }
                    vh.hint.setClickable(true);
                    // The arrow and its container share one handler type, so both toggle the same
                    // menu.
                    vh.hint.setOnClickListener(new ArrowClickListener(position, vh));
                    vh.hintContainer.setOnClickListener(new ArrowClickListener(position, vh));

                    // The menu is collapsed unless this position is the one stored in mShowMenuId,
                    // which keeps at most one menu open after each redraw.
                    if (mShowMenuId != position && vh.menuLayout.getVisibility() == View.VISIBLE) {
                        vh.menuLayout.setVisibility(View.GONE);
                        if (!this.mCurrentActivity.mNightMode) {
                            vh.hint.setImageResource(R.drawable.ic_playlist_hint);
                        } else {
                            vh.hint.setImageResource(R.drawable.night_mode_ic_playlist_hint);
                        }
                    } else if (mShowMenuId == position && vh.menuLayout.getVisibility() == View.GONE) {
                        vh.menuLayout.setVisibility(View.VISIBLE);
                        mShowMenuId = position;
                        if (!this.mCurrentActivity.mNightMode) {
                            vh.hint.setImageResource(R.drawable.ic_playlist_hint_up);
                        } else {
                            vh.hint.setImageResource(R.drawable.night_mode_ic_playlist_hint_up);
                        }
                    }
                    // Tapping the row body plays like the play menu item, while the delete item
                    // uses index 1.
                    vh.playMenuContainer.setOnClickListener(new MenuClickListener(position, vh, mCurrentActivity, 0));
                    vh.deleteMenuContainer.setOnClickListener(new MenuClickListener(position, vh, mCurrentActivity, 1));
                    vh.radioListItem.setOnClickListener(new MenuClickListener(position, vh, mCurrentActivity, 0));
                    // The long-press handler gets the row position as its id, the same value the
                    // arrow handler stores.
                    vh.radioListItem.setOnLongClickListener(new ArtistItemLongClickListener(position, vh));

                }
            }
            return view;
        }

    }

    /**
     * Presets the loading information and makes the view visible.
     *
     * @param loadingInfo the loading message
     */
    private void showLoadingView(String loadingInfo) {
        // Shows the loading container, replaces its text only when a message is given, and starts
        // the spinner.
        LogUtil.d(TAG, "++showLoadingView,!!");
        if (mLoadingView != null) {
            // Only an INVISIBLE container is changed; unShowLoadingView hides it with INVISIBLE,
            // so the two stay consistent.
            if(mLoadingView.getVisibility() == View.INVISIBLE){
            	mLoadingView.setVisibility(View.VISIBLE);
            }
            // A null message keeps the text already shown.
            if (mLoadingText != null && loadingInfo != null) {
                mLoadingText.setText(loadingInfo);
            }
            showLoadingCircular(true);
        }
    }

    /**
     * Hides the loading view.
     */
    private void unShowLoadingView() {
        // Stops the spinner and hides the whole loading container, which the list shares screen
        // space with.
        LogUtil.d(TAG, "++unShowLoadingView,unShowFooterView!!:");
        if (mLoadingCircular != null) {
            if (mLoadingCircular != null) {
                mLoadingCircular.setIndeterminate(false);
                mLoadingCircular.setVisibility(View.INVISIBLE);
            }
            mLoadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows or hides the loading circular progress bar.
     *
     * @param loading Set to true if show the circular bar, or false otherwise.
     */
    public void showLoadingCircular(boolean loading) {
        // The indeterminate animation is switched on only while visible and off before hiding.
        if (loading) {
            if (mLoadingCircular != null) {
                mLoadingCircular.setVisibility(View.VISIBLE);
                mLoadingCircular.setIndeterminate(true);
            }
        } else {
            if (mLoadingCircular != null) {
                mLoadingCircular.setIndeterminate(false);
                mLoadingCircular.setVisibility(View.INVISIBLE);
            }
        }
    }

}
