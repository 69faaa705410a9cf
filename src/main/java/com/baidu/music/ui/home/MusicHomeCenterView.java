/*
 * Builds the my-music grid of four tiles: local music, cloud music, downloads and recent play.
 * setupView gives each tile its icon, title, empty info text, background and a listener object
 * holding this view. The package-private on...Click methods navigate through Navigator using the
 * hosting UIMain. The host calls setCloudCount and setMusicCounts to turn counts into each tile's
 * info text.
 */
package com.baidu.music.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.baidu.music.account.LoginLauncher;
import com.baidu.music.log.LogUtil;
import com.baidu.music.ui.UIMain;
import com.baidu.music.ui.listener.NavigationHost;
import com.baidu.music.ui.navigation.Navigator;
import com.baidu.sapi2.LoginHelper;
import com.ixderex.mp3.qianqian.android.R;

public class MusicHomeCenterView extends BaseHomeView {

    static final String TAG = MusicHomeCenterView.class.getSimpleName();

    public MusicHomeCenterView(Context context) {
        super(context);
    }

    public MusicHomeCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicHomeCenterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Nothing beyond the base class's release logging is freed here.
     */
    @Override
    protected final void releaseView() {

    }

    void onLocalMusicClick() {
        LogUtil.info(TAG, "onLocalMusicClick()");
        // The host must also be a NavigationHost, or this cast fails.
        Navigator.showLocalMusic((NavigationHost) mainActivity);
    }

    void onCloudMusicClick() {
        LogUtil.info(TAG, "onCloudMusicClick()");
        // Cloud music needs a login: while logged out, the tap starts the login flow instead of
        // navigating.
        if (LoginHelper.isLogin()) {
            Navigator.showCloudMusic(mainActivity);
        } else {
            LoginLauncher.startLogin(getContext());
        }
    }

    void onDownloadMusicClick() {
        LogUtil.info(TAG, "onDownloadMusicClick()");
        Navigator.showDownloadMusic(mainActivity);
    }

    void onRecentPlayClick() {
        LogUtil.info(TAG, "onRecentPlayClick()");
        Navigator.showRecentPlay(mainActivity);
    }

    /**
     * Negative counts make the call a no-op and keep the old text. For example, (12, 3) shows
     * "12首/3列表" and (12, 0) shows "12首". (0, 0) shows "0首/0列表" when logged in and the login prompt
     * "登录后查看" when not.
     */
    public final void setCloudCount(int favoritesCount, int playlistCount) {
        if ((favoritesCount < 0) || (playlistCount < 0)) {
            return;
        }
        LogUtil.info(TAG, "setCloudCount favoritesCount=" + favoritesCount + " playlistCount=" + playlistCount);
        // Login state is re-read on each call because the zero-count text depends on it.
        loggedIn = LoginHelper.isLogin();
        cloudFavoritesCount = Math.max(favoritesCount, 0);
        cloudPlaylistCount = Math.max(playlistCount, 0);
        if ((cloudFavoritesCount > 0) || (cloudPlaylistCount > 0)) {
            StringBuilder builder = new StringBuilder();

            builder.append(cloudFavoritesCount).append("首");
            if (playlistCount > 0) {
                builder.append("/").append(cloudPlaylistCount).append("列表");
            }
            cloudMusicItem.setInfo(builder.toString());
        } else {
            if (loggedIn) {
                cloudMusicItem.setInfo("0首/0列表");
            } else {
                cloudMusicItem.setInfo("登录后查看");
            }
        }
    }

    /**
     * Each count is handled on its own: it is always stored, but a negative value leaves that
     * tile's text as it was; for example, (5, -1, 2) updates local and recent only.
     */
    public final void setMusicCounts(int localCount, int downloadCount, int recentCount) {
        this.localCount = localCount;
        if (this.localCount >= 0) {
            localMusicItem.setInfo(this.localCount + "首");
        }
        this.downloadCount = downloadCount;
        if (this.downloadCount >= 0) {
            downloadMusicItem.setInfo(this.downloadCount + "首");
        }
        recentPlayCount = recentCount;
        if (this.recentPlayCount >= 0) {
            recentPlayItem.setInfo(this.recentPlayCount + "首");
        }
    }

    @Override
    protected final void setupView(Context context) {
        // Called from the base constructor, so the context must be a UIMain or this cast fails.
        mainActivity = (UIMain) context;
        loggedIn = LoginHelper.isLogin();
        LayoutInflater.from(context).inflate(R.layout.ui_music_home_center_view, this);

        localMusicItem = (MusicHomeCenterItemView) findViewById(R.id.home_center_local_music);
        localMusicItem.setIcon(R.drawable.mymusic_localmusic);
        localMusicItem.setTitle(R.string.music_home_local_music_title);
        // Info text starts empty until the host sends counts.
        localMusicItem.setInfo("");
        localMusicItem.setBackgroundResource(R.drawable.ui_home_center_item_background);
        localMusicItem.setOnClickListener(new LocalMusicClickListener(this));
        cloudMusicItem = (MusicHomeCenterItemView) findViewById(R.id.home_center_cloud_music);
        cloudMusicItem.setIcon(R.drawable.mymusic_cloudcollect);
        cloudMusicItem.setTitle(R.string.cloud_music);
        cloudMusicItem.setInfo("");

        // Gives the cloud tile its zero-count text right away: "0首/0列表" when logged in, else the
        // login prompt.
        setCloudCount(0, 0);

        cloudMusicItem.setBackgroundResource(R.drawable.ui_home_center_item_background);
        cloudMusicItem.setOnClickListener(new CloudMusicClickListener(this));
        downloadMusicItem = (MusicHomeCenterItemView) findViewById(R.id.home_center_download_music);
        downloadMusicItem.setIcon(R.drawable.mymusic_mydownload);
        downloadMusicItem.setTitle(R.string.music_home_download_music_title);
        downloadMusicItem.setInfo("");
        downloadMusicItem.setBackgroundResource(R.drawable.ui_home_center_item_background);
        downloadMusicItem.setOnClickListener(new DownloadMusicClickListener(this));
        recentPlayItem = (MusicHomeCenterItemView) findViewById(R.id.home_center_recent_play);
        recentPlayItem.setIcon(R.drawable.mymusic_recently);
        recentPlayItem.setTitle(R.string.music_home_recent_play_title);
        recentPlayItem.setInfo("");
        recentPlayItem.setBackgroundResource(R.drawable.ui_home_center_item_background);
        recentPlayItem.setOnClickListener(new RecentPlayClickListener(this));
    }

    /**
     * These count fields are initialized in their declarations, which run after the base
     * constructor's setupView call. So they read -1 after construction even though
     * setCloudCount(0, 0) set the cloud pair to 0. The tile references, mainActivity and loggedIn
     * have no initializer and keep what setupView assigned.
     */
    private int localCount = -1;
    private MusicHomeCenterItemView localMusicItem;
    private MusicHomeCenterItemView cloudMusicItem;
    private MusicHomeCenterItemView downloadMusicItem;
    private MusicHomeCenterItemView recentPlayItem;
    private int downloadCount = -1;
    private int cloudPlaylistCount = -1;
    private int cloudFavoritesCount = -1;
    UIMain mainActivity;
    private boolean loggedIn;
    private int recentPlayCount = -1;
}
