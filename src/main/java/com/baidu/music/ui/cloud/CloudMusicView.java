/*
 * Shows a list of cloud songs with two header rows (a Wi-Fi auto-cache switch and a random-play
 * row) and a song-count footer, and plays or manages the songs when they are tapped or
 * long-pressed. The view is built in setup, then receives a list id and name through setMusicType2
 * and songs through setData2. setData2 asks the cache manager for each song's cache state and, if
 * the list's Wi-Fi caching is on, starts caching. Cache callbacks are passed on to the handler as
 * messages rather than handled directly. The songs list, the Wi-Fi setting and the adapter are
 * shared state; replacing the list and writing the setting happen under songsLock.
 */
package com.baidu.music.ui.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.common.NetworkUtils;
import com.baidu.music.player.PlayQueueManager;
import com.baidu.music.config.AppSettings;
import com.baidu.music.log.LogUtil;
import com.baidu.music.ui.UIMain;
import com.baidu.music.ui.common.ItemActionListener;
import com.baidu.music.ui.cloud.adapter.CloudMusicAdapter;
import com.baidu.music.ui.cloud.adapter.CloudViewHolder;
import com.baidu.music.ui.cloud.cache.CloudCacheManager;
import com.baidu.music.ui.cloud.cache.CacheQueryListener;
import com.baidu.music.ui.cloud.cache.CacheStatusListener;
import com.baidu.music.ui.cloud.cache.CloudSettings;
import com.baidu.music.ui.cloud.model.CloudSong;
import com.baidu.music.ui.widget.ProgressView;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.utils.ToastUtil;
import com.ixderex.mp3.qianqian.android.utils.AppInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 单曲界面
 * 
 */
public class CloudMusicView extends BaseCloudView<CloudSong> implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, CompoundButton.OnCheckedChangeListener, ItemActionListener,
		CacheQueryListener, CacheStatusListener {
	private final static String TAG = CloudMusicView.class.getSimpleName();

	UIMain mainActivity;

	static final int INVALID_DATA = -1001;

	static final int DEFAULT_DATA = INVALID_DATA;

	static final int DEFAULT_PLAYLIST = -1002;

	/**
	 * Starts as INVALID_DATA and changes only to DEFAULT_PLAYLIST, which makes taps use listName
	 * instead of the default cloud-music title as the play-queue name.
	 */
	int loadState = DEFAULT_DATA;

	private int listId = 0;

	String listName = null;

	private ViewGroup randomPlayHeader;

	private TextView randomPlayText;

	private ViewGroup wifiCacheHeader;

	private TextView wifiCacheText;

	private ToggleButton wifiCacheToggle;

	private ListView musicListView;

	private ProgressView progressView;

	private ViewGroup footerView;

	private TextView footerText;

	private View footerTextContainer;

	CloudMusicAdapter adapter;

	CloudCacheManager cacheManager;

	private CloudSettings cloudSettings;

	private View listLayout;

	private boolean wifiCacheEnabled;

	private boolean showGuide;

	TextView autoCacheGuide;

	private AppSettings cacheConfig;

	ArrayList<CloudSong> songs;

	/**
	 * Guards replacing songs and writing the Wi-Fi cache setting, so those two changes never
	 * interleave.
	 */
	final Object songsLock = new Object();

	private boolean wifiCacheChanged = false;

	private Handler handler = new CloudMessageHandler(this);

	/**
	 * Set and cleared inside one synchronized block in onCheckedChanged, so a second start is
	 * skipped while the cache manager is still being given ids.
	 */
	private volatile boolean wifiCaching = false;

	volatile boolean wifiCacheStopping = false;

	public CloudMusicView(Context context) {
		super(context);
	}

	public CloudMusicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CloudMusicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean isPlayable(int position) {
		// The cache flag is read first but only decides the result when there is no network; with
		// a network any row counts as playable.
		boolean result = adapter.isCached(position);
		if (NetworkUtils.isNetworkAvailable(mainActivity)) {
			return true;
		}
		return result;
	}

	@Override
	protected final void setup(Context context, AttributeSet attrs) {
		super.setup(context, attrs);
		mainActivity = (UIMain) context;

		cacheManager = CloudCacheManager.getInstance(context);
		cloudSettings = new CloudSettings(context);
		songs = new ArrayList<CloudSong>();

		LayoutInflater inflater = LayoutInflater.from(context);

		// The layout is inflated straight into this view, so the findViewById calls that follow
		// search this view's own children.
		inflater.inflate(R.layout.ui_cloud_home_music_view, this);

		musicListView = (ListView) findViewById(R.id.cloud_music_list);
		progressView = (ProgressView) findViewById(R.id.cloud_music_progress);

		randomPlayHeader = (ViewGroup) inflater.inflate(
				R.layout.ui_cloud_home_music_header_random_play, null);

		randomPlayText = (TextView) randomPlayHeader.findViewById(R.id.header_random_play_text);
		randomPlayText.getPaint().setFakeBoldText(true);

		wifiCacheHeader = (ViewGroup) inflater.inflate(
				R.layout.ui_cloud_home_music_header_wifi_cache, null);

		wifiCacheText = (TextView) wifiCacheHeader.findViewById(R.id.header_wifi_cache_text);
		wifiCacheText.getPaint().setFakeBoldText(true);
		wifiCacheToggle = (ToggleButton) wifiCacheHeader
				.findViewById(R.id.header_wifi_cache_toggle);

		randomPlayHeader.setOnClickListener(new RandomPlayClickListener(this));
		wifiCacheToggle.setOnCheckedChangeListener(this);

		// The header order matters: these two headers make getHeaderViewsCount() return 2, and
		// onItemClick subtracts that count to turn a list position into a song index.
		musicListView.addHeaderView(wifiCacheHeader);
		musicListView.addHeaderView(randomPlayHeader);

		footerView = (ViewGroup) inflater.inflate(R.layout.ui_cloud_home_list_footer, null);
		// The footer is disabled so it does not act as a clickable row; onItemClick also ignores
		// positions that fall on footers.
		footerView.setEnabled(false);

		footerText = (TextView) footerView.findViewById(R.id.cloud_playlist_footer_text);
		footerTextContainer = footerView.findViewById(R.id.cloud_playlist_footer_text2);
		footerTextContainer.setVisibility(View.VISIBLE);

		musicListView.addFooterView(footerView);

		adapter = new CloudMusicAdapter(getContext(), this);
		musicListView.setAdapter(adapter);
		musicListView.setOnItemClickListener(this);
		musicListView.setOnItemLongClickListener(this);

		listLayout = findViewById(R.id.cloud_list_layout);
		autoCacheGuide = (TextView) findViewById(R.id.auto_cache_guide);
		cacheConfig = AppSettings.getInstance(mainActivity);

		// The list stays hidden behind the progress spinner until showSongs or showEmptyState is
		// called.
		listLayout.setVisibility(View.GONE);
		progressView.showProgress();

		LogUtil.debug(TAG, "onCreateView() listId=" + listId + " listName=" + listName + " wifiCache="
				+ wifiCacheEnabled);
	}

	public final void setMusicType2(int musicType, int id, String name) {
		loadState = DEFAULT_PLAYLIST;
		this.listId = id;
		listName = name;
		// loadState was just set to DEFAULT_PLAYLIST, so in practice this only checks that setup
		// has already created the adapter.
		if (loadState == DEFAULT_PLAYLIST && adapter != null) {
			adapter.setListId(id);
		}
		LogUtil.debug(TAG, "setMusicType() listId=" + listId + " listName=" + listName);

		// The second footer text is hidden for a real list id (greater than 0) and shown for 0 or
		// negative ids.
		if (footerTextContainer != null)
			footerTextContainer.setVisibility(listId > 0 ? View.GONE : View.VISIBLE);
	}

	public final void setData2(ArrayList<CloudSong> data) {
		if (data != null) {
			LogUtil.debug(TAG, "setData() mEnableCache=" + wifiCacheEnabled + " data.size="
					+ data.size());
			// The list is swapped and the adapter reloaded under the lock so onCheckedChanged
			// never gets ids from a half-replaced list.
			synchronized (songsLock) {
				songs = data;
				adapter.clearSongs();
				adapter.addSongs(songs);
				// The auto-cache guide is marked as shown right away, so it appears at most once
				// for each stored setting, on the first data load that follows.
				showGuide = cacheConfig.shouldShowCacheGuide();
				if (showGuide) {
					cacheConfig.setCacheGuideShown();
					autoCacheGuide.setVisibility(View.VISIBLE);
					autoCacheGuide.requestFocus();
					musicListView.setOnTouchListener(new GuideTouchListener(this));
					autoCacheGuide.setOnClickListener(new GuideClickListener(this));
				}
			}

			LogUtil.debug(TAG, "checkCloudCache() mEnableCache=" + wifiCacheEnabled);

			// A non-empty load always starts a cache-state query; caching itself starts only when
			// the setting was already on, for example after logDebug has read it.
			if (songs != null && songs.size() > 0) {
				long[] ids = CloudSong.getSongIds(songs);
				cacheManager.queryCacheState(ids, (CacheQueryListener) this);

				if (wifiCacheEnabled && ids != null && ids.length > 0) {
					cacheManager.startCache(ids, (CacheStatusListener) this);
				}
			}
			return;
		} else {
			// A null list clears the adapter and leaves songs null; the other methods check for
			// null before they use songs.
			synchronized (songsLock) {
				songs = data;
				adapter.clearSongs();
			}
		}
	}

	@Override
	public final void onQueryComplete2(HashMap<Long, Integer> map) {
		LogUtil
				.debug(TAG, "onQueryComplete()  map="
						+ (map == null ? "null" : map.size()));
		// The map is not applied here; it is wrapped in a message so the adapter is updated when
		// the handler processes it.
		if (handler != null) {
			// what 0: cache state query finished
			Message localMessage = handler.obtainMessage(0, map);
			handler.sendMessage(localMessage);
		}
	}

	@Override
	protected final void releaseResources() {
		super.releaseResources();

		// Stops the cache manager from calling back into a view that has released its resources.
		cacheManager.unregisterListener(this);
	}

	public final void refreshCacheState2() {
		LogUtil.debug(TAG, "refreshCacheState() mEnableCache=" + wifiCacheEnabled);

		// Unlike setData2, this only re-reads cache states and never starts caching.
		if (songs != null && songs.size() > 0) {
			long[] ids = CloudSong.getSongIds(songs);
			cacheManager.queryCacheState(ids, (CacheQueryListener) this);
		}
	}

	public final void showSongs() {
		progressView.hideProgress();
		listLayout.setVisibility(View.VISIBLE);
		if ((footerText != null) && (songs != null)) {
			int count = songs.size();
			// For example, 25 songs show "共25首歌曲".
			footerText.setText("共" + count + "首歌曲");
		}
	}

	public final void showEmptyState() {
		listLayout.setVisibility(View.GONE);
		progressView.showEmpty(R.drawable.mycloudcollection_songs_empty_icon,
				R.string.empty_text_cloud, R.string.cloud_music_empty_text);
	}

	public final void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}

	public final void logDebug(String from) {
		// The field is set before the toggle, so if setChecked fires onCheckedChanged, that method
		// sees no change: it skips the SD-card checks and toasts but may still start caching.
		wifiCacheEnabled = cloudSettings.isWifiCacheEnabled(listId);

		LogUtil.debug(TAG, "checkCacheConfig() listId=" + listId + " listName=" + listName
				+ " wifiCache=" + wifiCacheEnabled + " from " + from);

		wifiCacheToggle.setChecked(wifiCacheEnabled);
	}

	/**
	 * Called from inside onCheckedChanged, where setChecked does not call the listener again, so
	 * the state, the stored setting and the adapter are turned off here as well.
	 */
	private void turnWifiCacheOff() {
		synchronized (songsLock) {
			wifiCacheEnabled = false;
			cloudSettings.setWifiCacheEnabled(listId, false);
		}
		adapter.setCacheEnabled(false);
		wifiCacheToggle.setChecked(false);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		LogUtil.debug(TAG, "onCheckedChanged() isChecked=" + isChecked + " wifiCache="
				+ wifiCacheEnabled);

		// Only a real change from the stored state sets this flag; the SD-card checks and toasts
		// below run only in that case.
		if (wifiCacheEnabled != isChecked) {
			wifiCacheChanged = true;
		}

		synchronized (songsLock) {
			wifiCacheEnabled = isChecked;
			cloudSettings.setWifiCacheEnabled(listId, wifiCacheEnabled);
		}

		LogUtil.debug(TAG, "onWifiCacheSettingChanged() mEnableCache=" + wifiCacheEnabled);
		adapter.setCacheEnabled(wifiCacheEnabled);

		if (wifiCacheEnabled) {// 打开

			if (wifiCacheChanged) {

				if (!AppInfoUtils.isSdCardAvailable()) {
					Toast.makeText(getContext(), "SD卡不可用，无法进行缓存", Toast.LENGTH_SHORT).show();
					wifiCacheChanged = false;
					turnWifiCacheOff();
					return;
				}

				// The limit is 10 * 1024 * 1024 = 10485760 bytes; less free space than that
				// switches caching back off.
				if (AppInfoUtils.getAvailableSdSpace() < 10 * 1024 * 1024) {
					Toast.makeText(getContext(), "SD卡空间不足，无法进行缓存", Toast.LENGTH_SHORT).show();
					wifiCacheChanged = false;
					turnWifiCacheOff();
					return;
				}

				Toast.makeText(getContext(), "已开启WIFI下自动缓存功能", Toast.LENGTH_SHORT).show();

				// Caching is still requested when Wi-Fi is off; the toast tells the user it will
				// run once Wi-Fi is connected.
				if (!NetworkUtils.isWifiConnected(mainActivity)) {
					Toast.makeText(mainActivity, "wifi未开启，将在切换到wifi下自动缓存", Toast.LENGTH_SHORT)
							.show();
				}
			}

			LogUtil
					.debug(TAG,
							"startWifiCache()  size="
									+ (songs == null ? "null" : songs.size())
									+ " mStartWifiCache=" + wifiCaching);

			if (songs != null && songs.size() != 0 && !wifiCaching) {
				LogUtil.debug(TAG, "startWifiCache() starting... ,size=" + songs.size());

				synchronized (songsLock) {
					wifiCaching = true;
					long[] ids = CloudSong.getSongIds(songs);
					if (ids != null) {
						cacheManager.startCache(ids, (CacheStatusListener) this);
					}
					wifiCaching = false;
				}
			}

		} else {
			LogUtil.debug(TAG, "startWifiCache()  size="
					+ (songs == null ? "null" : songs.size()) + " mStopWifiCache="
					+ wifiCacheStopping);

			// Turning caching off is done on a separate WifiCacheThread; wifiCacheStopping keeps a
			// second thread from starting while one is still stopping.
			if (adapter != null && !wifiCacheStopping) {
				new WifiCacheThread(this).start();
			}
		}

		// Cleared on every path, including the early returns above, so the next toggle is judged
		// afresh.
		wifiCacheChanged = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int headersCount = musicListView.getHeaderViewsCount();
		int footersCount = musicListView.getFooterViewsCount();
		int listCount = musicListView.getCount();
		int adapterCount = adapter.getCount();

		LogUtil.debug(TAG, "onItemClick() position=" + position + " headersCount="
				+ headersCount + " footersCount=" + footersCount + " adapterCount="
				+ adapterCount + " listCount=" + listCount);

		// Example: with 2 headers, 1 footer and 30 songs, listCount is 33; position 32 is the
		// footer and returns here, position 1 gives index -1 and returns below, and position 2
		// gives song index 0.
		if (position >= listCount - footersCount) {
			return;
		}

		int index = position - headersCount;
		LogUtil.debug(TAG, "onItemClick() index=" + index + " position=" + position);
		if (index < 0) {
			return;
		}

		if (isPlayable(index)) {
			String playlistName = mainActivity.getString(R.string.cloud_music);
			if (loadState == DEFAULT_PLAYLIST) {
				playlistName = listName;
			}

			// The whole list is handed to the play queue, with the tapped song's index as the
			// starting point.
			ArrayList<CloudSong> playlist = songs;
			PlayQueueManager.play(getContext(), playlist, index, playlistName);

			// After playback starts, the app goes back to its main page.
			returnToMain();
		} else {
			ToastUtil.show(mainActivity, "很抱歉，当前网络不可用.");
		}
	}

	final void returnToMain() {
		if (mainActivity != null) {
			mainActivity.showMainPage();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Header and footer rows have no CloudViewHolder tag, so they return false and the long
		// press is not consumed.
		CloudViewHolder holder = (CloudViewHolder) view.getTag();
		if (holder == null) {
			return false;
		}
		holder.showMenu();
		return true;
	}

	@Override
	public final void onStatusUpdate2(long songId, String path, int status) {
		
		LogUtil.debug(TAG, "onStatusUpdate()  songId=" + songId + " path=" + path + " status="
				+ status + " threadName=" + Thread.currentThread().getName());

		if (handler != null) {
			// what 1: cache state of a single song changed
			Message message = handler.obtainMessage(1, status,
					status, Long.valueOf(songId));
			handler.sendMessage(message);
		}
	}

	@Override
	public final void onSongRemoved(int mediaType, Object data, Bundle extras) {
		// type 1: a song was removed
		if (mediaType == 1) {
			CloudSong song = (CloudSong) data;
			if (song != null) {
				long id = song.getSongId();
				cacheManager.deleteCache(id);
				// The song is removed both from this view's list and from the adapter so the count
				// and the rows stay in step.
				songs.remove(song);
				adapter.removeSong(song);

				// Only ids greater than 0 are removed from the play queue; the song's cache entry
				// is deleted whatever its id.
				if (id > 0) {
					PlayQueueManager.removeSongs(new long[] {
						id
					}, 2);
				}

				// Removing the last song switches to the empty state; otherwise showSongs updates
				// the footer count.
				if (adapter.isEmpty()) {
					showEmptyState();
				} else {
					showSongs();
				}
			}
		}
	}
}
