/*
 * Keeps one binder to MusicPlayService for all screens and forwards play requests to it. bind
 * starts the service and binds without auto-create. It records each binding in sConnectionMap
 * under its own ContextWrapper and returns a token. ServiceBinder sets sService when connected,
 * and unbindFromService clears it once the last binding is gone. The play, queue and state methods
 * do nothing or return false while sService is null, so they only work after a connection
 * callback. The remaining fields and the preference helpers hold state shared by the player
 * screens.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.activity.MusicPlayingActivity;
import com.ixderex.mp3.qianqian.android.activity.MusicPlaylistItemAdapter;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The screens' link to MusicPlayService: binding, starting lists, the state of a song, and the
 * shared settings and state of the player screens.
 */
public class MusicUtils {

	/** The service binder, set while at least one screen is bound. */
	public static IMusicPlayService sService = null;

	/** The activity manager of MainActivity's tabs; TingPlazaActivity starts RadioActivity in it. */
	public static LocalActivityManager mStaticActivityManager;

	/** Which player page MusicPlayingActivity opens: 1 the music player, 2 the radio player. */
	public static int mPlayIterfaceType = 0;

	/** The radio channel being played and the one played before it. */
	public static String mCurrentChannelName = "电台";
	public static String mPreChannelName = "电台";

	/** The share account name shown on the share screen; null until one is known. */
	public static String mCurrentWeiboName = null;

	/** Whether the volume guide has been shown on the music and on the radio page this run. */
	public static boolean mPlayerVolumGuided = false;
	public static boolean mRadioVolumGuided = false;

	/** True until the first online song is played in this run. */
	public static boolean mFistUseOnline = true;

	/** Online songs listened to since the last vote. */
	public static int mOnlineMusicPlayTotalNum = 0;

	/** The error code of the last vote for a singer. */
	public static String mVoteErrorCode = "0";

	/** Folders of the album pictures: downloaded with the songs, and cached while listening. */
	public static final String LOCAL_IMAGE_BASE_PATH = EnvironmentUtilities.getImageMusicPath()
			+ File.separator;
	public static final String ONLINE_IMAGE_BASE_PATH = EnvironmentUtilities
			.getTingMusicOnlineCachePath() + File.separator;

	/**
	 * Each key is the ContextWrapper made by one bind call. ContextWrapper compares by identity,
	 * so every token finds exactly its own connection, even when one activity binds twice. The map
	 * is only touched under its own lock.
	 */
	private static final HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

	/** What a screen keeps from bindToService to unbind again. */
	public static class ServiceToken {
		/**
		 * This wrapper is the map key, so it must be the very object that bind stored.
		 */
		ContextWrapper mWrappedContext;

		ServiceToken(ContextWrapper context) {
			mWrappedContext = context;
		}
	}

	/**
	 * Starts the play service and binds to it. A child activity of a tab binds through its
	 * parent, which lives as long as the tabs. callback hears the connection as well.
	 *
	 * @return the token for unbindFromService, or null when the service cannot be bound
	 */
	public static ServiceToken bindToService(Activity context, ServiceConnection callback) {
		Activity realActivity = context.getParent();
		if (realActivity == null) {
			realActivity = context;
		}
		return bind(new ContextWrapper(realActivity), callback);
	}

	/** bindToService for the widgets' receiver, which has only the application context. */
	public static ServiceToken bindToServiceWidget(Context context, ServiceConnection callback) {
		return bind(new ContextWrapper(context), callback);
	}

	private static ServiceToken bind(ContextWrapper cw, ServiceConnection callback) {
		// Starting the service first keeps it running after every screen has unbound. It is also
		// needed because bindService below passes flags 0, without BIND_AUTO_CREATE, so binding
		// alone would not create the service.
		cw.startService(new Intent(cw, MusicPlayService.class));
		ServiceBinder sb = new ServiceBinder(callback);
		// A failed bind is not recorded, and its null token makes a later unbindFromService do
		// nothing.
		if (cw.bindService(new Intent(cw, MusicPlayService.class), sb, 0)) {
			synchronized (sConnectionMap) {
				sConnectionMap.put(cw, sb);
			}
			return new ServiceToken(cw);
		}
		return null;
	}

	public static void unbindFromService(ServiceToken token) {
		if (token == null) {
			return;
		}
		ContextWrapper cw = token.mWrappedContext;
		ServiceBinder sb;
		synchronized (sConnectionMap) {
			sb = sConnectionMap.remove(cw);
			if (sb == null) {
				return;
			}
			// sService is cleared here because onServiceDisconnected is only called when the
			// connection is lost, not on a normal unbind.
			if (sConnectionMap.isEmpty()) {
				// nobody is bound any more
				sService = null;
			}
		}
		// Unbinding happens outside the lock, after the map has stopped holding this connection.
		cw.unbindService(sb);
	}

	private static class ServiceBinder implements ServiceConnection {
		ServiceConnection mCallback;

		ServiceBinder(ServiceConnection callback) {
			mCallback = callback;
		}

		public void onServiceConnected(ComponentName className, IBinder service) {
			// Every binding's connection sets sService, so the latest connection callback decides
			// the value.
			sService = IMusicPlayService.Stub.asInterface(service);
			if (mCallback != null) {
				mCallback.onServiceConnected(className, service);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			if (mCallback != null) {
				mCallback.onServiceDisconnected(className);
			}
			// sService is cleared only after the callback has run, so the callback still sees the
			// old value.
			sService = null;
		}
	}

	/**
	 * Plays a list of local songs (musicInfo ids) from position, or from a random song with
	 * force_shuffle. Playing from the recently played list keeps that list from being reordered
	 * while it plays.
	 */
	public static void playAllLocal(Context context, long[] list, int position,
			boolean force_shuffle) {
		playAllLocal(context, list, position, force_shuffle, false);
	}

	public static void playAllLocal(Context context, long[] list, int position,
			boolean force_shuffle, boolean isRecentlyPlaylist) {
		// Without a connected service the request is dropped silently; screens must wait for their
		// connection callback.
		if (list == null || list.length == 0 || sService == null) {
			return;
		}
		try {
			sService.setRecentlyPlaylist(isRecentlyPlaylist);
			if (force_shuffle) {
				sService.setShuffleMode();
				// With force_shuffle the service gets position -1, and the resume check below is
				// skipped, so the list is always opened anew.
				position = -1;
			} else if (position < 0 || position >= list.length) {
				// A position outside the list starts playback from its first song.
				position = 0;
			}
			// The song that is already loaded at that place of the same list only resumes.
			if (position >= 0 && sService.isPlayLocal() && !sService.isStopped()
					&& sService.getQueuePosition() == position
					&& sService.getAudioId() == list[position]
					&& Arrays.equals(list, sService.getQueue())) {
				// Arrays.equals compares element by element. A reordered or shorter queue that
				// holds the same current song is still reloaded, and a null queue never equals
				// list.
				sService.play();
				return;
			}
			sService.openAll(list, position);
			sService.play();
		} catch (RemoteException e) {
			// Remote failures are only printed, so the caller gets no signal that playback did not
			// start.
			e.printStackTrace();
		}
	}

	/** Plays online songs, given by the mIdInMusicInfo of the now playing list. */
	public static void playAllOnline(Context context, long[] list, int position, String from) {
		if (list == null || list.length == 0 || sService == null) {
			return;
		}
		try {
			// Unlike playAllLocal, this has no resume check and no play() call, and the position
			// is passed to the service unchecked.
			sService.openAllUrls(list, position, from);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** Plays the user's favourite songs. */
	public static void playAllFav(Context context, long[] list, int position, String from) {
		if (list == null || list.length == 0 || sService == null) {
			return;
		}
		try {
			sService.openAllMyfav(list, position, from);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** Plays a search result. */
	public static void playSearch(Context context, long[] list, int position) {
		if (list == null || list.length == 0 || sService == null) {
			return;
		}
		try {
			sService.openSearch(list, position);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tunes to a radio channel.
	 *
	 * @param itemId the channel's mIdInMusicInfo
	 * @param mid the channel's mId_1, by which the service finds it in the now playing list
	 */
	public static void playAllRadio(Context context, long itemId, long mid, String from) {
		if (sService == null) {
			return;
		}
		try {
			sService.openRadio(itemId, mid, from);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** Plays the song at position of the current queue. */
	public static void openMusic(int position) {
		if (sService == null) {
			return;
		}
		try {
			sService.openPos(position);
			// An online song starts by itself once its address is known; a local one is only
			// loaded.
			if (sService.isPlayLocal()) {
				sService.play();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** Takes songs out of the play queue, for example after they have been deleted. */
	public static void removePlayIds(Context context, long[] ids, int playListType) {
		if (ids == null || ids.length == 0 || sService == null) {
			return;
		}
		try {
			sService.removeAudios(ids, playListType);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** Whether the song with this queue id is the current song and playing. */
	public static boolean isPlaying(long id) {
		if (sService == null) {
			return false;
		}
		try {
			// These are two separate service calls, so the song can change between them; a remote
			// failure counts as not playing.
			return sService.getAudioId() == id && sService.isPlaying();
		} catch (RemoteException e) {
			return false;
		}
	}

	/** Whether the song with this queue id is the current song and paused. */
	public static boolean isPaused(long id) {
		if (sService == null) {
			return false;
		}
		try {
			return sService.getAudioId() == id && sService.isPaused();
		} catch (RemoteException e) {
			return false;
		}
	}

	/** Opens the full player. */
	public static void gotoPlayingActivity(Context context, int playListType) {
		Intent intent = new Intent(context, MusicPlayingActivity.class);
		intent.putExtra("playlist_type", playListType);
		// CLEAR_TOP brings back a MusicPlayingActivity that is already open by closing the
		// activities above it, instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/** Makes list the now playing list shown by the player, under title. */
	public static void setPlayingListAdapter(Context context, ArrayList<BaiduMp3MusicFile> list,
			String title, int playListType) {
		NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
		// The adapter, title and files all go into the shared NowPlaylistSingleton, and the
		// adapter and the stored files are the same list object. The player shows this list until
		// another call replaces it.
		nowPlaylistSingleton.setAdapter(new MusicPlaylistItemAdapter(context, list),
				NowPlaylistSingleton.MUSIC_PLAYER, playListType);
		nowPlaylistSingleton.setListTitle(title);
		nowPlaylistSingleton.setBaiduMp3MusicFiles(list);
	}

	/** The queue ids (mIdInMusicInfo) of the files, in list order. */
	public static long[] getSongIdList(List<BaiduMp3MusicFile> files) {
		// A null list gives an empty array, which the play methods above ignore.
		if (files == null) {
			return new long[0];
		}
		long[] ids = new long[files.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = files.get(i).mIdInMusicInfo;
		}
		return ids;
	}

	/** Asks the service to redraw the home screen widgets, for example after a song was deleted. */
	public static void notifyWidgetUpdate() {
		Context context = TingApplication.getAppContext();
		if (context == null) {
			return;
		}
		// The request goes through startService with the UPDATE_WIDGETVIEW action, so it also
		// starts the service when it is not running.
		Intent intent = new Intent(context, MusicPlayService.class);
		intent.setAction(MusicPlayService.UPDATE_WIDGETVIEW);
		context.startService(intent);
	}

	/** No album picture is cached here, so there is nothing to clear. */
	public static void clearAlbumArtCache() {
	}

	/**
	 * The file name (without extension) a song is saved under: its known parts among artist,
	 * album and title joined by "-", e.g. "Artist-Album-Title". A path separator in a part would
	 * make a folder, so it becomes "_". "" when none is known.
	 */
	public static String buildSongName(String artist, String album, String title) {
		StringBuilder name = new StringBuilder();
		for (String part : new String[] { artist, album, title }) {
			if (part == null) {
				continue;
			}
			part = part.trim();
			// Blank parts and MediaStore.UNKNOWN_STRING are skipped. For example, (null,
			// "<unknown>", " A/B ") gives "A_B".
			if (part.length() == 0 || MediaStore.UNKNOWN_STRING.equals(part)) {
				continue;
			}
			if (name.length() > 0) {
				name.append('-');
			}
			name.append(part.replace('/', '_').replace('\\', '_'));
		}
		return name.toString();
	}

	/** A time in seconds as m:ss, or h:mm:ss from one hour. */
	public static String makeTimeString(Context context, long secs) {
		// 3599 seconds still uses the short format, and 3600 switches to the long one.
		return formatTime(context.getString(secs < 3600 ? R.string.durationformatshort
				: R.string.durationformatlong), secs);
	}

	/** The radio player's time: mm:ss, or h:mm:ss from one hour. */
	public static String makeTimeRadioString(Context context, long secs) {
		return formatTime(context.getString(secs < 3600 ? R.string.durationformatshortradio
				: R.string.durationformatlong), secs);
	}

	/**
	 * The format strings pick from: 1 hours, 2 minutes, 3 minutes within the hour, 4 seconds,
	 * 5 seconds within the minute.
	 */
	private static String formatTime(String format, long secs) {
		// A negative time is shown as zero.
		if (secs < 0) {
			secs = 0;
		}
		// All five values are always passed, and each format picks its values by position.
		// Example: 3725 seconds gives 1, 62, 2, 3725 and 5.
		return String.format(format, secs / 3600, secs / 60, (secs / 60) % 60, secs, secs % 60);
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	private static SharedPreferences getPreferences(Context context) {
		// All settings share one private preferences file named after the package.
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static int getIntPref(Context context, String name, int def) {
		return getPreferences(context).getInt(name, def);
	}

	public static void setIntPref(Context context, String name, int value) {
		// commit writes the value synchronously on the calling thread before returning.
		getPreferences(context).edit().putInt(name, value).commit();
	}

	public static void setLongPref(Context context, String name, long value) {
		getPreferences(context).edit().putLong(name, value).commit();
	}

	public static boolean getBooleanPref(Context context, String name, boolean def) {
		return getPreferences(context).getBoolean(name, def);
	}

	public static void setBooleanPref(Context context, String name, boolean value) {
		getPreferences(context).edit().putBoolean(name, value).commit();
	}

	public static String getStringPref(Context context, String name, String def) {
		return getPreferences(context).getString(name, def);
	}

	public static void setStringPref(Context context, String name, String value) {
		getPreferences(context).edit().putString(name, value).commit();
	}
}
