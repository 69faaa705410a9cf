/*
 * Shows the user's recently played online songs in a list with a shuffle-play header, a Wi-Fi
 * auto-cache toggle and a song-count footer. When the list is empty it shows a notification
 * instead, with the online-music tab name as a clickable link. onCreate fetches the shared
 * managers and strings, onCreateView builds the views, and onStart re-syncs the toggle, starts
 * loading and registers the recent-change listener. onResume registers the broadcast receiver and
 * cache listener, and onPause removes them. Loaded tracks are held in pendingSongs until
 * refreshList(true) copies them into songs and songMap, which the adapter displays; the static
 * helpers take the fragment as their first argument and work on its fields.
 */
package com.baidu.music.ui.recentonlineplayed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.network.NetworkUtils;
import com.baidu.util.StringUtils;
import com.baidu.music.download.CacheListener;
import com.baidu.music.cache.CacheManager;
import com.baidu.music.cache.SongInfo;
import com.baidu.music.player.PlayQueueManager;
import com.baidu.music.settings.AppSettings;
import com.baidu.music.log.LogUtil;
import com.baidu.music.ui.UIMain;
import com.baidu.music.ui.cloud.helper.CloudHelper;
import com.baidu.music.ui.data.recent.RecentChangeListener;
import com.baidu.music.ui.data.recent.RecentPlayedManager;
import com.baidu.music.ui.local.EditActivity;
import com.baidu.music.ui.online.BaseOnlineFragment;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.stats.StatisticsManager;
import com.ixderex.mp3.qianqian.android.data.RadioTrack;
import com.ixderex.mp3.qianqian.android.utils.AppInfoUtils;
import com.ixderex.mp3.qianqian.android.utils.AppUtils;
import com.ixderex.mp3.qianqian.android.utils.SongInfoDialog;
import com.ixderex.mp3.qianqian.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MyRecentOnlinePlayedListFragment extends BaseOnlineFragment {
	/**
	 * Builds the fragment with an argument bundle that carries the recent-online-played extra key.
	 */
	public static MyRecentOnlinePlayedListFragment newInstance(int num) {
		MyRecentOnlinePlayedListFragment f = new MyRecentOnlinePlayedListFragment();
		Bundle args = new Bundle();
		args.putInt("com.baidu.music.extra.MyRecentOnlinePlayedList_EXTRA",
				0);
		f.setArguments(args);
		return f;
	}

	/**
	 * Host activity, assigned in onCreate; every toast, broadcast and manager lookup below goes
	 * through it, so it is null before onCreate runs.
	 */
	Context context6;
	private ImageButton titleBarLeft;
	private ImageButton titleBarRight;
	private TextView titleBarTitle;
	private LinearLayout notificationContainer;
	private TextView notificationText;
	private String emptyMessage;
	private String tabName;
	private ToggleButton wifiCacheToggle;
	private View randomPlayHeader;
	private TextView randomPlayText;
	private TextView wifiCacheText;
	private View headerView;
	private View bottomBar;
	TextView autoCacheGuide;
	private TextView bottomBarTitle;
	private View listLayout;
	private ListView listView;
	private View verticalLine;
	RecentPlayedManager recentPlayedManager;
	CacheManager cacheManager2;
	private AppSettings settings;
	SongAdapter songAdapter;
	/**
	 * The same list instance is handed to SongAdapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	ArrayList<RadioTrack> songs = new ArrayList<RadioTrack>();
	/**
	 * Maps track id to track in list order; it is rebuilt from songs only when refreshList is
	 * called with true.
	 */
	LinkedHashMap<Long, RadioTrack> songMap = new LinkedHashMap<Long, RadioTrack>();
	private boolean autoCacheEnabled;
	/**
	 * Last applied auto-cache state; setWifiAutoCache compares against it and returns early when
	 * the requested state already matches.
	 */
	boolean wifiCacheOn = false;
	/**
	 * Freshly loaded tracks waiting to be shown; refreshList(true) consumes them and sets this
	 * back to null.
	 */
	ArrayList<RadioTrack> pendingSongs;
	/**
	 * Cache records returned by querySongInfos, keyed by track id; applyCachedPaths reads it.
	 */
	HashMap<Long, SongInfo> songInfoMap ;
	private RecentChangeListener recentListener = new RecentPlayedListener(this);

	final Handler handler = new OnPreparedListener(this);

	private CacheListener playStateListener = new OnSeekCompleteListener(this);
	private BroadcastReceiver playerReceiver = new RenderThread(this);

	@Override
	public final void cancelRequest() {
	}

	/**
	 * With show true, the tab name inside emptyMessage becomes a clickable span, e.g. a tab name
	 * found at index 5 with length 4 gets a span over 5 to 9. tabName must occur in emptyMessage,
	 * because indexOf returns -1 otherwise and setSpan rejects a negative start.
	 */
	private void showNotification(boolean show) {
		if (show) {
			SpannableStringBuilder errorContent = new SpannableStringBuilder(
					emptyMessage);
			int start = emptyMessage.indexOf(tabName);
			int end = start + tabName.length();
			errorContent.setSpan(new SpanClickListener(this),
					start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			notificationText.setText(errorContent);
			// LinkMovementMethod is what routes taps on the text to the clickable span; without it
			// the link text does not respond.
			notificationText.setMovementMethod(LinkMovementMethod.getInstance());
			listLayout.setVisibility(View.GONE);
			notificationContainer.setVisibility(View.VISIBLE);
		} else {
			notificationText.setText("");
			listLayout.setVisibility(View.VISIBLE);
			notificationContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * With isAll true the whole list is queued in shuffle order and pos is ignored; otherwise
	 * playback starts at pos. A null or empty list starts no playback and shows a toast instead.
	 */
	private void playAt(int pos, boolean isAll) {
		LogUtil.log("MyRecentOnlinePlayedListFragment",
				"+++playMusic,,pos:" + pos);
		if (songs != null && !songs.isEmpty()) {
			if (isAll) {
				PlayQueueManager
						.playShuffle(getActivity(), songs, "最近在线播放",
								"最近在线播放");
			} else {
				PlayQueueManager.play(getActivity(), songs,
						"最近在线播放", pos, "最近在线播放");
			}
			// Sent after every successful play request so that receivers of the check_player
			// action can react.
			Intent intent = new Intent("com.ixderex.mp3.check_player");
			context6.sendBroadcast(intent);
		} else {
			ToastUtil.show(context6, "播放列表为空");
		}
	}

	/**
	 * Static forwarders like this one give code holding the fragment access to its private methods
	 * and fields.
	 */
	static void playFromList(MyRecentOnlinePlayedListFragment fragment, int pos, boolean isAll) {
		fragment.playAt(pos, isAll);
	}

	/**
	 * Removes the id from the persistent recent list first, then drops only the first matching
	 * track from the local list. refreshList(false) then redraws without reloading, and any
	 * pending toast is cancelled before the confirmation toast appears.
	 */
	static void removeSong(MyRecentOnlinePlayedListFragment fragment, long songId) {
		fragment.recentPlayedManager.removeSong(songId);
		for (int i = 0; i < fragment.songs.size(); i++) {
			if (fragment.songs.get(i).mId == songId) {
				fragment.songs.remove(i);
				break;
			}
		}
		fragment.refreshList(false);
		AppUtils.cancelToast();
		ToastUtil.show(fragment.context6, "已经成功移出");
	}

	static void openItemMenu(MyRecentOnlinePlayedListFragment fragment, View view,
			SongItemHolder holder, boolean expand, boolean animated) {
		RecentPlayedListener.showItemMenu(fragment.context6, holder, view, expand, animated);
	}

	static void showSongInfo(MyRecentOnlinePlayedListFragment fragment, RadioTrack track) {
		SongInfoDialog builder = new SongInfoDialog();
		if (track.mAlbumImage != null) {
			LogUtil.log("songlistview", "mAlbumImage is " + track.mAlbumImage);
		} else {
			LogUtil.log("songlistview", "albumIamge is null");
		}
		builder.setSongInfo(track.mTrackName, track.mArtistName, true, true,
				track.mId, track.mAlbumImage);
		builder.create(fragment.context6).show();
	}

	static void onTrackAction(MyRecentOnlinePlayedListFragment fragment, RadioTrack track) {
		fragment.handleTrack(track, track.getState());
	}
	
	/**
	 * Returns a snapshot of the ids, copied while holding the lock on songs. The result is null
	 * once onDestroy has cleared songs, and an empty list when there are no tracks.
	 */
	private ArrayList<Long> getSongIds() {
		if (songs != null) {
			ArrayList<Long> ids = new ArrayList<Long>();
			synchronized (songs) {
				for (RadioTrack track : songs) {
					ids.add(Long.valueOf(track.mId));
				}
			}
			return ids;
		} else {
			return null;
		}
	}

	/**
	 * The host activity must be a UIMain, or the cast throws. This fragment is closed first and
	 * then tab 0 is selected.
	 */
	static void goToOnlineMusic(MyRecentOnlinePlayedListFragment fragment) {
		LogUtil.log("MyRecentOnlinePlayedListFragment", "go to onlinemusic");
		UIMain activity = (UIMain) fragment.getActivity();
		activity.closeFragment(fragment, null);
		activity.switchTab(0);
	}

	/**
	 * Opens EditActivity with edit level 4.
	 */
	final void openEditor() {
		Intent intent = new Intent();
		intent.setClass(context6, EditActivity.class);
		intent.putExtra("local_edit_level", 4);
		startActivity(intent);
	}

	/**
	 * Caching starts only when the SD card is present and has at least 10 * 1024 * 1024 = 10485760
	 * bytes free; otherwise a toast explains why. Every id in the current list is then passed with
	 * type 1.
	 */
	final void cacheSongs() {
		if (!AppInfoUtils.isSdCardAvailable()) {
			Toast.makeText(this.context, "SD卡不可用，无法进行缓存", Toast.LENGTH_SHORT)
					.show();
		} else if (AppInfoUtils.getSdCardFreeSpace() < 10 * 1024 * 1024) {
			Toast.makeText(this.context, "SD卡空间不足，无法进行缓存", Toast.LENGTH_SHORT)
					.show();
		} else {
			ArrayList<Long> list = getSongIds();
			if (list != null && list.size() != 0 && list != null
					&& !list.isEmpty()) {
				cacheManager2.startCache(list, 1);
			}
		}
	}

	/**
	 * Replaces pendingSongs with a fresh list from the manager; refreshList(true) later moves it
	 * into view.
	 */
	static void loadRecentSongs(MyRecentOnlinePlayedListFragment fragment) {
		fragment.pendingSongs = fragment.recentPlayedManager.getRecentSongs();
	}
	
	/**
	 * Starts a new OnBufferingUpdateListener on each call; onStart calls this every time the
	 * fragment becomes visible.
	 */
	final void loadPlayInfo() {
		new OnBufferingUpdateListener(this).start();
	}

	/**
	 * pendingSongs must be loaded before this runs. The id array follows its order, and the
	 * resulting map is stored for applyCachedPaths.
	 */
	static void loadSongInfos(MyRecentOnlinePlayedListFragment fragment) {
		long[] ids = new long[fragment.pendingSongs.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = fragment.pendingSongs.get(i).mId;
		}
		fragment.songInfoMap = fragment.cacheManager2.querySongInfos(ids, 1);
	}

	// 已缓存的歌曲使用缓存文件路径
	static void applyCachedPaths(MyRecentOnlinePlayedListFragment fragment) {
		// Does nothing until both the pending tracks and the cache records exist. A track with no
		// record, or with an empty cached path, keeps its current mPath.
		if (fragment.pendingSongs != null && fragment.songInfoMap != null) {
			synchronized (fragment.pendingSongs) {
				for (RadioTrack track : fragment.pendingSongs) {
					if (track != null) {
						SongInfo info = fragment.songInfoMap.get(track.mId);
						if (info != null && !StringUtils.isEmpty(info.path)) {
							track.mPath = info.path;
						}
					}
				}
			}
		}
	}

	static void hideAutoCacheGuide(MyRecentOnlinePlayedListFragment fragment) {
		fragment.autoCacheGuide.setVisibility(View.GONE);
	}

	 /**
	  * With flag true, songs and songMap are replaced by the pending tracks, and pendingSongs is
	  * emptied and set to null. A true call with nothing pending therefore leaves the list empty
	  * and shows the notification. With flag false only the current list is redrawn.
	  */
	 public final void refreshList(boolean flag) {
	        if (flag && songs != null) {
	            if (songs != null && songs.size() > 0) {
	            	songs.clear();
	            }
	            if (songMap != null && songMap.size() > 0) {
	            	songMap.clear();
	            }
	            if (pendingSongs != null && !pendingSongs.isEmpty()) {
	                if (pendingSongs != null && pendingSongs.size() > 0) {
	                	songs.addAll(pendingSongs);
	                }
	                for (RadioTrack track : songs) {
	                    songMap.put(Long.valueOf(track.mId), track);
	                }
	                // songs already holds its own references from addAll, so clearing the pending
	                // list does not empty what is displayed.
	                pendingSongs.clear();
	                pendingSongs = null;
	            }
	        }
	        if (songs != null && !songs.isEmpty()) {
	        	showNotification(false);
	            // The flag is read and then immediately marked as shown in settings, before the
	            // guide is made visible.
	            autoCacheEnabled = settings.shouldShowAutoCacheGuide();
	            if (autoCacheEnabled) {
	                settings.setAutoCacheGuideShown();
	                autoCacheGuide.setVisibility(View.VISIBLE);
	                autoCacheGuide.requestFocus();
	                listView.setOnTouchListener(new ShareData(this));
	                autoCacheGuide.setOnClickListener(new OnErrorListener(this));
	            }
	            // The adapter is created once, over the songs list; later calls reuse it and
	            // re-attach it if the list view has lost it.
	            if (songAdapter == null) {
	            	songAdapter = new SongAdapter(this, context6,
	                        R.layout.ui_my_recent_online_played_song_item_layout,
	                        0, songs);
	                listView.setAdapter(songAdapter);
	            } else {
	                if (listView.getAdapter() == null) {
	                    listView.setAdapter(songAdapter);
	                }
	                songAdapter.notifyDataSetChanged();
	            }
	            // Footer text is the count followed by a fixed suffix, e.g. 12 tracks give
	            // "12首最近在线播放歌曲".
	            bottomBarTitle.setText((new StringBuilder(String.valueOf(songs.size()))).append("首最近在线播放歌曲").toString());
	            if (titleBarRight != null) {
	                if (songs != null && songs.size() > 0) {
	                    titleBarRight.setVisibility(View.VISIBLE);
	                } else {
	                    titleBarRight.setVisibility(View.GONE);
	                }
	            }
	        } else {
	        	// An empty or null list hides the list layout and the title-bar right button.
	        	showNotification(true);
	            if (titleBarRight != null) {
	                titleBarRight.setVisibility(View.GONE);
	            }
	        }
	    }

	/**
	 * The setting is saved before any check runs. If the SD card check fails, the stored value is
	 * true while wifiCacheOn stays false, so a later call with true tries again.
	 */
	public final void setWifiAutoCache(boolean flag) {
		AppSettings.getInstance(getActivity()).setWifiAutoCache(flag);
        if (wifiCacheOn == flag) {
            return;
        }
        if (flag) {
            if (!AppInfoUtils.isSdCardAvailable()) {
            	Toast.makeText(context, "SD卡不可用，无法进行缓存", Toast.LENGTH_SHORT).show();
                return;
            }
            if (AppInfoUtils.getSdCardFreeSpace() < (long) (10 * 1024 * 1024)) {
            	Toast.makeText(context, "SD卡空间不足，无法进行缓存", Toast.LENGTH_SHORT).show();
                return;
            }
        	Toast.makeText(context, "已开启WIFI下自动缓存功能", Toast.LENGTH_SHORT).show();
            if (!NetworkUtils.isWifiConnected(context6)) {
            	Toast.makeText(context6, "wifi未开启，将在切换到wifi下自动缓存", Toast.LENGTH_SHORT).show();
            }
            // Caching of the current list is requested right away, whether or not Wi-Fi is
            // connected at this moment.
            cacheSongs();
        } else {
            // Turning the option off stops caching for every id currently in the list.
            ArrayList<Long> list = getSongIds();
            if (list != null && list.size() != 0 && list != null
                    && !list.isEmpty()) {
                cacheManager2.stopCache(list, 1);
            }
        }
        wifiCacheOn = flag;
	}

	@Override
	public final boolean isInCloud(RadioTrack radiotrack) {
		if (radiotrack == null) {
			return false;
		}
		return CloudHelper.isInCloud(context6, radiotrack.mId);
	}

	@Override
	public final void notifyDataChanged() {
		refreshList(false);
	}

	/**
	 * Logs the "sf" statistics event, then plays the list shuffled; the 0 passed as the position
	 * is ignored in shuffle mode.
	 */
	protected final void playAll() {
		StatisticsManager.getInstance(context6.getApplicationContext()).onEvent("sf");
		playAt(0, true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		context6 = this.getActivity();
		
		recentPlayedManager = RecentPlayedManager.getInstance(context6);
		cacheManager2 = CacheManager.getInstance(context6);
		
		settings = AppSettings.getInstance(context6);
		
		emptyMessage = context6.getString(R.string.recent_online_play_list_none_message);
		tabName = context6.getString(R.string.tab_online_music);
		// Starts from the stored setting, so the first toggle event carrying the same value
		// returns early in setWifiAutoCache.
		wifiCacheOn = AppSettings.getInstance(context6).isWifiAutoCache();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.ui_recent_onlineplayed_list,
				null);
		
		titleBarTitle = (TextView) root.findViewById(R.id.title_bar_title);
		titleBarTitle.setText(R.string.my_recent_online_played_list);
		titleBarLeft = (ImageButton) root.findViewById(R.id.title_bar_left);
		titleBarLeft.setOnClickListener(new TitleBarLeftListener(this));
		titleBarRight = (ImageButton) root.findViewById(R.id.title_bar_right);
		verticalLine = root.findViewById(R.id.vertical_line);
		
		  // 标题栏右侧按钮的显示
        if (recentPlayedManager != null && recentPlayedManager.getCount() > 0) {
        	titleBarRight.setVisibility(View.VISIBLE);
        } else {
        	titleBarRight.setVisibility(View.GONE);
        }

        verticalLine.setVisibility(View.VISIBLE);
        titleBarRight.setOnClickListener(new TitleBarRightListener(this));
		

		// Header and footer are added before refreshList sets an adapter; on older Android
		// versions addHeaderView has to precede setAdapter.
		headerView = inflater.inflate(R.layout.ui_recent_onlineplayed_list_head,null);
		bottomBar = LayoutInflater.from(context6).inflate(R.layout.local_bottom_bar, null);
		randomPlayHeader = headerView.findViewById(R.id.radom_play_header);
		randomPlayHeader.setOnClickListener(new RandomPlayClickListener(this));
		randomPlayText = (TextView) randomPlayHeader.findViewById(R.id.header_random_play_text);
		randomPlayText.getPaint().setFakeBoldText(true);
		wifiCacheText = (TextView) headerView.findViewById(R.id.header_wifi_cache_text);
		wifiCacheText.getPaint().setFakeBoldText(true);
		wifiCacheToggle = (ToggleButton) headerView.findViewById(R.id.header_wifi_cache_toggle);
		autoCacheGuide = (TextView) root.findViewById(R.id.auto_cache_guide);
		// The checked state is set before the listener is attached, so restoring it does not
		// trigger a cache start or stop.
		wifiCacheToggle.setChecked(wifiCacheOn);
		wifiCacheToggle.setOnCheckedChangeListener(new WifiCheckedListener(this));
		bottomBarTitle = (TextView) bottomBar.findViewById(R.id.bottom_bar_title);
		
		listView = (ListView) root.findViewById(R.id.offline_local_list);

		listLayout = root.findViewById(R.id.recent_list_layout);

		// A cache color hint of 0 is transparent, which keeps the list background from turning
		// solid while scrolling.
		listView.setCacheColorHint(0);
		listView.addHeaderView(headerView);
		listView.addFooterView(bottomBar);
		listView.setTextFilterEnabled(false);
		
		notificationContainer = (LinearLayout) root.findViewById(R.id.notification_container);
		notificationText = (TextView) root.findViewById(R.id.notification);
		
		return root;
	}

	@Override
	public void onDestroy() {

		LogUtil.log("MyRecentOnlinePlayedListFragment", "+++onDestroy!");
		// After this, getSongIds returns null, and later work that reads these fields sees null.
		if (songs != null) {
			songs.clear();
            songs = null;
		}
		if (songMap != null) {
			songMap.clear();
            songMap = null;
		}
		if (songInfoMap != null) {
			songInfoMap.clear();
			songInfoMap = null;
		}
		super.onDestroy();
	}


	@Override
	public void onPause() {
		super.onPause();
		
		// Undoes exactly what onResume registered, so each registration is paired with one
		// removal.
		cacheManager2.removeListener(playStateListener);
		context6.unregisterReceiver(playerReceiver);

	}

	@Override
	public void onResume() {
		super.onResume();
		
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.ixderex.mp3.playing_state_changed");
		intentfilter.addAction("com.ixderex.mp3.playinfo_changed");
		// Registers a copy of the filter built above, covering both the playing-state and
		// play-info actions.
		context6.registerReceiver(playerReceiver, new IntentFilter(intentfilter));
		cacheManager2.addListener(playStateListener);

	}

	@Override
	public void onStart() {
		super.onStart();
		
		boolean wifi_cache = AppSettings.getInstance(context6).isWifiAutoCache();
		// Re-reads the stored setting because it may have changed while the fragment was stopped.
		// The listener is already attached, so a differing value fires it.
		wifiCacheToggle.setChecked(wifi_cache);
		loadPlayInfo();
		
		// The recent-change listener is active only between onStart and onStop.
		recentPlayedManager.registerListener(recentListener);
	}


	@Override
	public void onStop() {
		super.onStop();
		
		recentPlayedManager.unregisterListener(recentListener);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
