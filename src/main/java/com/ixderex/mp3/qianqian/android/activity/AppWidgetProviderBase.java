/*
 * Base class for a music player home-screen widget: it fills RemoteViews with the track title,
 * cover, progress, play button and a two-line lyric view, and pushes them to the instances of the
 * concrete subclass. The platform callbacks report activity to the subclass through
 * setWidgetActive, and onUpdate draws a first state and then broadcasts a command carrying the
 * widget name and ids. MusicPlayService state is read by onServiceNotify, performUpdate and
 * refreshWidgetViews, which build fresh views each time. Lyric, cover-path and line-index state
 * sit in instance fields, so they persist only across calls on the same provider object.
 * Subclasses supply the layout, name and whether time and lyrics are shown.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.RemoteViews;

import com.baidu.util.StringUtils;
import com.baidu.music.helper.LocalMusicHelper;
import com.baidu.music.loader.image.DefaultCoverLoader;
import com.baidu.music.config.AppSettings;
import com.baidu.music.log.LogUtil;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.model.LyricLines;
import com.ixderex.mp3.qianqian.android.model.RadioTrack;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.AppUtils;

/**
 * 负责桌面小部件功能的基类
 */
public abstract class AppWidgetProviderBase extends AppWidgetProvider {

	private final String TAG = "AppWidgetProvider";

	/**
	 * Image path of the last cover found in the cover cache; reset to null whenever the default
	 * cover is used, and seeded from the last played track in onUpdate.
	 */
	private String lastImagePath = null;

	/**
	 * Lyric text size in pixels, read lazily from a dimension resource on the first lyric render;
	 * values of zero or less mean it has not been read yet.
	 */
	private int lyricTextSize = -1;

	/**
	 * Index of the lyric line last written to the view; updateLyric skips re-rendering while the
	 * current line matches it, unless forced.
	 */
	private int lyricLineIndex = -1;

	/**
	 * One of the three LYRIC_ constants below; it picks what updateLyric shows: the slogan, a
	 * loading text or the lyric lines.
	 */
	private int lyricState = LYRIC_SPLONGE_BOB;

	/**
	 * Parsed lyrics of the current track, filled by refreshLyrics and cleared when no lyrics
	 * apply.
	 */
	private LyricLines lyrics = new LyricLines();

	private final static int LYRIC_LOADING = 0;

	private final static int LYRIC_SPLONGE_BOB = 1;

	private final static int LYRIC_RESULT = 2;

	public AppWidgetProviderBase() {
		super();
	}

	/**
	 * 小部件启用、更新或删除时通知子类
	 * @param active 
	 */
	protected abstract void setWidgetActive(Context context, boolean active);

	/**
	 * 获取layout id
	 * 
	 * @return
	 */
	protected abstract int getLayoutId();

	/**
	 * widget是否提供时间显示
	 * 
	 * @return
	 */
	protected abstract boolean isTimeDisplayed();

	/**
	 * widget是否提供歌词
	 * 
	 * @return
	 */
	protected abstract boolean isLyricSupported();

	/**
	 * 返回widget名称
	 * 
	 * @return
	 */
	protected abstract String getWidgetName();

	/**
	 * The click actions alone are merged into every instance of this provider, keeping the rest.
	 */
	public final void initWidget(Context context) {
		// The views hold only click actions, and partiallyUpdateWidget merges them, so titles,
		// covers and progress already on screen stay as they are.
		RemoteViews localRemoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
		LogUtil.info(TAG, "updateWidgetClickActions from MainActivity.onCreate()");
		updateClickActions(context, localRemoteViews);
		partiallyUpdateWidget(context, localRemoteViews);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// Deletion of any instance reports inactive to the subclass, even when other instances
		// remain.
		setWidgetActive(context, false);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		setWidgetActive(context, false);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		setWidgetActive(context, true);
	}

	/**
	 * With null ids the views replace the layout on every instance of the concrete subclass, since
	 * getClass() names that subclass rather than this base.
	 */
	private final void updateWidget(Context context, int[] appWidgetIds, RemoteViews views) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		if (null != appWidgetIds) {
			appWidgetManager.updateAppWidget(appWidgetIds, views);
		} else {
			appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), views);
		}
	}

	/**
	 * Merges the given views into every instance of this concrete provider, keeping the rest.
	 */
	private void partiallyUpdateWidget(Context context, RemoteViews views) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Only instances of this subclass's component are touched, so other widget kinds sharing
		// the base are left alone.
		int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
		appWidgetManager.partiallyUpdateAppWidget(ids, views);
	}

	private final void updateClickActions(Context context, RemoteViews views) {
		ComponentName localComponentName = new ComponentName(context, MusicPlayService.class);
		LogUtil.info(TAG, "updateClickActions isFirstStart=" + isFirstStart() + " getServiceState=" + MusicPlayService.isServiceRunning());
		// Until the first-start pref is set, all four buttons open the same first-run activity
		// instead of sending player broadcasts.
		if (isFirstStart()) {
			Intent first = new Intent("com.ixderex.mp3.qianqian.android.VIEW_PLAYER_FIRST").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent localPendingIntent = PendingIntent.getActivity(context, 0, first, 0);
			views.setOnClickPendingIntent(R.id.player_music_image, localPendingIntent);
			views.setOnClickPendingIntent(R.id.player_music_play_control, localPendingIntent);
			views.setOnClickPendingIntent(R.id.player_music_prev, localPendingIntent);
			views.setOnClickPendingIntent(R.id.player_music_next, localPendingIntent);
		} else {
			// After the first start, each button sends its own broadcast action (start activity,
			// play, previous, next); the flag argument is passed as a raw number.
			views.setOnClickPendingIntent(R.id.player_music_image, PendingIntent.getBroadcast(context, 0, new Intent("com.qianqian.widget.start_activity"), 134217728));
			LogUtil.info(TAG, "setStartPlayAction()");
			views.setOnClickPendingIntent(R.id.player_music_play_control, PendingIntent.getBroadcast(context, 0, new Intent("com.qianqian.widget.play"), 134217728));
			views.setOnClickPendingIntent(R.id.player_music_prev, PendingIntent.getBroadcast(context, 0, new Intent("com.qianqian.widget.pre"), 134217728));
			views.setOnClickPendingIntent(R.id.player_music_next, PendingIntent.getBroadcast(context, 0, new Intent("com.qianqian.widget.next"), 134217728));
		}
	}

	/**
	 * Returns true when the lyric view was set to slogan, loading or lyric text, and false when
	 * loading failed or an exception occurred. A null or not-running service is handled as the
	 * no-lyrics state, so the slogan is shown.
	 */
	private boolean refreshLyrics(MusicPlayService paramMusicService, RemoteViews paramRemoteViews) {
		boolean i = false;
		if (!isLyricSupported())
			return i;
		if ((paramMusicService == null) || (!MusicPlayService.isServiceRunning()))
			paramMusicService = null;
		int j = MusicPlayService.LYRIC_STATE_NONE;
		if (paramMusicService != null) {
			j = paramMusicService.getLyricState();
		}
		try {
			// No lyrics: the cached lines are cleared and the slogan is shown.
			if (j == MusicPlayService.LYRIC_STATE_NONE) {
				lyricState = LYRIC_SPLONGE_BOB;
				lyrics.clear();
				updateLyric(false, paramMusicService, paramRemoteViews);
				return true;
			} else if (j == 0) {
				lyricState = LYRIC_LOADING;
				updateLyric(false, paramMusicService, paramRemoteViews);
				return true;
			} else {
				// With the init_from_last pref set, lyrics are not loaded and the branch below
				// falls to the slogan, just as when loading fails.
				boolean bool = AppUtils.getBooleanPref(TingApplication.getInstance(), "init_from_last", false);
				boolean bool2 = false;
				if (!bool)
					bool2 = lyrics.load(paramMusicService.getLyricPath(), paramMusicService.getLyricTrackName(), paramMusicService.getLyricArtistName());
				if (bool2) {
					lyricState = LYRIC_RESULT;
					updateLyric(true, paramMusicService, paramRemoteViews);
					return true;
				} else {
					lyrics.clear();
					lyricState = LYRIC_SPLONGE_BOB;
					updateLyric(false, paramMusicService, paramRemoteViews);
					return false;
				}
			}
		} catch (Exception localException) {
			return false;
		}
	}

	/**
	 * Renders according to lyricState. For results it finds the line at the current playback
	 * position and writes that line, highlighted, above the following line. Returns false when
	 * there are no lines, no service, the position falls before the first line, or an exception is
	 * thrown.
	 */
	private boolean updateLyric(boolean forceShow, MusicPlayService playerService, RemoteViews views) {
		if (lyricState == LYRIC_SPLONGE_BOB) {
			views.setTextViewText(R.id.player_music_lyric, TingApplication.getInstance().getString(R.string.slogan));
			return true;
		} else if (lyricState == LYRIC_LOADING) {
			views.setTextViewText(R.id.player_music_lyric, "歌词载入中...");
			return true;
		} else if (lyrics == null || lyrics.getLineCount() == 0) {
			return false;
		}
		if (playerService == null) {
			return false;
		}
		// Read once and then reused; the service's resources are used because no Context is passed
		// in.
		if (lyricTextSize <= 0) {
			lyricTextSize = playerService.getResources().getDimensionPixelSize(R.dimen.ui_widget_lyric_text_area_size);
		}
		try {
			long position = playerService.getPosition();
			int pastLine = lyrics.getLineIndex(position);
			if (pastLine < 0) {
				return false;
			}
			// With the same line as last time and no force, nothing is written to these views and
			// the method still returns true.
			if (pastLine != lyricLineIndex || forceShow) {
				lyricLineIndex = pastLine;
				String current = null;
				String next = null;
				if (lyricLineIndex < lyrics.getLineCount() - 1) {
					current = lyrics.getLine(lyricLineIndex);
					next = lyrics.getLine(lyricLineIndex + 1);
				} else if (lyricLineIndex == lyrics.getLineCount() - 1) {
					current = lyrics.getLine(lyricLineIndex);
					next = "";
				} else {
					return false;
				}
				int lenth = current.length();
				String display = current + "\n" + next + "\n";
				SpannableStringBuilder str = new SpannableStringBuilder(display);
				// The span covers only the characters of the current line, so for a current line
				// of length 12 the range is 0 to 12 and the next line keeps the layout's default
				// style.
				if (lenth > 0) {
					// 当前行高亮显示
					ColorStateList textColor = ColorStateList.valueOf(0xFF1E95D2);
					TextAppearanceSpan span = new TextAppearanceSpan("", Typeface.NORMAL, lyricTextSize, textColor, null);
					str.setSpan(span, 0, lenth, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					span = null;
				}
				views.setTextViewText(R.id.player_music_lyric, str);
				str = null;
				return true;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 更新播放按钮图标
	 * 
	 * @param playerService
	 * @param views
	 */
	private static void updatePlayButton(MusicPlayService playerService, RemoteViews views) {
		// Playing shows the pause image and not playing shows the play image, so the icon offers
		// the opposite action.
		if (playerService.isPlaying()) {
			views.setImageViewResource(R.id.player_music_play_control, R.drawable.button_general_mini_playing_suspension);
		} else {
			views.setImageViewResource(R.id.player_music_play_control, R.drawable.button_general_mini_playing_play);
		}
	}

	/**
	 * 更新进度条
	 * 
	 * @param playerService
	 * @param views
	 */
	private void updateProgress(MusicPlayService playerService, RemoteViews views) {
		long position = 0;
		long duration = 0;
		position = playerService.getPosition();
		duration = playerService.getDuration();
		// Both values are divided by 1000 before the cast, so a duration of 245000 and a position
		// of 61500 give a max of 245 and a progress of 61.
		views.setInt(R.id.player_music_progress_bar, "setMax", (int) (duration / 1000));
		views.setInt(R.id.player_music_progress_bar, "setProgress", (int) (position / 1000));

		// Time labels are set only when the subclass shows them, because other layouts may not
		// have these views.
		if (isTimeDisplayed()) {
			views.setTextViewText(R.id.player_music_current_time, AppUtils.formatTime(playerService, position / 1000));
			views.setTextViewText(R.id.player_music_total_time, AppUtils.formatTime(playerService, duration / 1000));
		}
	}

	/**
	 * Dispatches a service notification by action string; unknown actions are ignored, and nothing
	 * happens when no instance of this subclass is placed. The boolean is passed on as the
	 * empty-track flag.
	 */
	public final void onServiceNotify(MusicPlayService paramMusicService, String paramString, boolean paramBoolean) {
		if (!hasWidgetInstances(paramMusicService)) {
			return;
		}
		LogUtil.info(TAG, "notifyChange what=" + paramString + " empty=" + paramBoolean);
		RemoteViews localRemoteViews = null;
		// Cover refresh merges only the image into the widget, and is skipped on first start so
		// the first-run look stays.
		if ("com.ixderex.mp3.refresh_image".equals(paramString)) {
			localRemoteViews = new RemoteViews(paramMusicService.getPackageName(), getLayoutId());
			if ((paramMusicService == null) || (localRemoteViews == null) || isFirstStart()) {
				return;
			}
			performTrackImageUpdate(paramMusicService, localRemoteViews, paramBoolean);
			partiallyUpdateWidget(paramMusicService, localRemoteViews);
		} else {
			// Track info changes and playlist completion both rebuild every view and replace the
			// whole layout on all instances.
			if ("com.ixderex.mp3.playinfo_changed".equals(paramString)) {
				performUpdate(paramMusicService, null, paramBoolean, true);
				return;
			}
			if ("com.ixderex.mp3.playlist_completed".equals(paramString)) {
				performUpdate(paramMusicService, null, paramBoolean, true);
				return;
			}
			// A play state change merges only the play button image.
			if ("com.ixderex.mp3.playing_state_changed".equals(paramString)) {
				localRemoteViews = new RemoteViews(paramMusicService.getPackageName(), getLayoutId());
				updatePlayButton(paramMusicService, localRemoteViews);
				partiallyUpdateWidget(paramMusicService, localRemoteViews);
				return;
			}
		}
	}

	/**
	 * Full rebuild without the first-start slogan, and the cover changes only in the empty case.
	 * The result replaces the layout on all instances of this subclass.
	 */
	public final void refreshWidgetViews(MusicPlayService musicService, boolean empty) {
		RemoteViews views = new RemoteViews(musicService.getPackageName(), getLayoutId());
		if (musicService == null) {
			return;
		}

		if (!hasWidgetInstances(musicService)) {
			return;
		}

		if (empty) {
			showNoTrackTitle(views);
			setDefaultCover(views);
		} else {
			updateTrackTitle(musicService, views);
		}
		String message = "refreshWidgetViews empty=" + empty;
		updateClickActions(musicService, views);
		updateProgress(musicService, views);
		updatePlayButton(musicService, views);
		// Lyrics are rendered without force, so the lyric view is only set when the line changed
		// or lyrics are not in result state.
		refreshLyrics(musicService, views);
		updateWidget(musicService, null, views);
	}

	/**
	 * Full rebuild of every view, pushed to the given ids or, for null ids, to all instances. The
	 * forceReloadCover argument is not read; the cover always comes from updateCoverOnInfoChanged
	 * in the non-empty case.
	 */
	public final void performUpdate(MusicPlayService musicService, int[] appWidgetIds, boolean empty, boolean forceReloadCover) {
		RemoteViews views = new RemoteViews(musicService.getPackageName(), getLayoutId());
		if (musicService == null) {
			return;
		}

		// 首次启动软件时，显示欢迎语
		if (isFirstStart()) {
			LogUtil.info(TAG, "perform update first start");
			showSloganTitle(views);
		} else {
			LogUtil.info(TAG, "perform update normal empty=" + empty + " force=true");
			if (empty) {
				showNoTrackTitle(views);
				setDefaultCover(views);
			} else {
				updateTrackTitle(musicService, views);
				updateCoverOnInfoChanged(musicService, views);
			}
		}
		String message = "performAllUpdate empty=" + empty + " force=true";
		updateClickActions(musicService, views);
		updateProgress(musicService, views);
		refreshLyrics(musicService, views);
		updatePlayButton(musicService, views);
		updateWidget(musicService, appWidgetIds, views);
	}

	/**
	 * 设置slogan
	 * 
	 * @param views
	 */
	private static void showSloganTitle(RemoteViews views) {
		// Writes the slogan into the title view; the lyric view shows the same string in its
		// slogan state.
		views.setTextViewText(R.id.player_music_tracktitle, TingApplication.getInstance().getString(R.string.slogan));
	}

	/**
	 * 设置无播放曲目的提示
	 * 
	 * @param views
	 */
	private static void showNoTrackTitle(RemoteViews views) {
		if (views == null) {
			return;
		}
		views.setTextViewText(R.id.player_music_tracktitle, "当前播放曲目为空");
	}

	/**
	 * Writes "song - artist", replacing an empty name or the literal "<unknown>" with the
	 * localized unknown text, so a missing artist gives, for example, "Song - " followed by that
	 * unknown-artist string.
	 */
	private static void updateTrackTitle(MusicPlayService playerService, RemoteViews views) {
		if (playerService == null) {
			return;
		}
		if (views == null) {
			return;
		}

		String song = playerService.getTrackName();
		String artist = playerService.getArtistName();

		if (StringUtils.isEmpty(song) || "<unknown>".equals(song)) {
			song = TingApplication.getInstance().getString(R.string.unknown_song_name);
		}

		if (StringUtils.isEmpty(artist) || "<unknown>".equals(artist)) {
			artist = TingApplication.getInstance().getString(R.string.unknown_artist_name);
		}
		views.setTextViewText(R.id.player_music_tracktitle, song + " - " + artist);
	}

	/**
	 * 设置默认的播放页封面
	 * 
	 * @param views
	 */
	private static void setDefaultCover(RemoteViews views) {
		if (views != null)
			views.setImageViewBitmap(R.id.player_music_image, DefaultCoverLoader.getInstance().getDefaultCover());
	}

	/**
	 * 判读是否为首次启动软件
	 * 
	 * @return
	 */
	private static boolean isFirstStart() {
		// First start means the int pref first_start_app is absent or still -1; any other stored
		// value ends first-start mode.
		return AppUtils.getIntPref(TingApplication.getInstance(), "first_start_app", -1) == -1;
	}

	/**
	 * True only when at least one instance of this concrete subclass is placed; a null id array
	 * counts as none.
	 */
	private boolean hasWidgetInstances(Context paramContext) {
		ComponentName widgetCmp = new ComponentName(paramContext, getClass());
		AppWidgetManager wm = AppWidgetManager.getInstance(paramContext);
		int[] widgetIds = wm.getAppWidgetIds(widgetCmp);
		if (widgetIds != null && widgetIds.length > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses only the cached cover for the track; with no cached bitmap it shows the default cover
	 * and clears lastImagePath, otherwise it records the service's image path. The boolean
	 * parameter is only logged.
	 */
	private void performTrackImageUpdate(MusicPlayService musicService, final RemoteViews views, boolean paramBoolean) {
		LogUtil.info(TAG, "performTrackImageUpdate empty=" + paramBoolean);
		if ((musicService == null) || (views == null)) {
			return;
		}
		String imagePath = "";
		String artist = musicService.getArtistName();
		String album = musicService.getAlbumName();
		String song = musicService.getTrackName();
		imagePath = musicService.getImagePath();

		boolean useDefault = true;
		DefaultCoverLoader coverLoader = DefaultCoverLoader.getInstance();
		Bitmap bitmap = coverLoader.getCachedCover(artist, album, song);
		if (bitmap == null) {
			useDefault = true;
			bitmap = coverLoader.getDefaultCover();
			LogUtil.info(TAG, "OnImageLoaded cache not found, use default");
			lastImagePath = null;
		} else {
			lastImagePath = imagePath;
			useDefault = false;
			LogUtil.info(TAG, "OnImageLoaded cache found, use cache bitmap=" + bitmap);
		}
		LogUtil.info(TAG, "OnImageLoaded song=" + song + " useDefault=" + useDefault + " widget=" + getWidgetName());
		views.setImageViewBitmap(R.id.player_music_image, bitmap);
	}

	/**
	 * 曲目信息变化时更新封面
	 * 
	 * @param musicService
	 * @param views
	 */
	private void updateCoverOnInfoChanged(MusicPlayService musicService, RemoteViews views) {
		// Same cache lookup as performTrackImageUpdate, used on track info changes; lastImagePath
		// is updated the same way.
		if ((musicService == null) || (views == null)) {
			return;
		}
		String imagePath = musicService.getImagePath();
		String artist = musicService.getArtistName();
		String album = musicService.getAlbumName();
		String song = musicService.getTrackName();

		boolean isSameImagePath = false;
		if (StringUtils.isEmpty(lastImagePath)) {
			isSameImagePath = StringUtils.isEmpty(imagePath);
		} else if (lastImagePath.equals(imagePath)) {
			isSameImagePath = true;
		}

		boolean useDefault;
		DefaultCoverLoader coverLoader = DefaultCoverLoader.getInstance();
		Bitmap bitmap = coverLoader.getCachedCover(artist, album, song);
		if (bitmap == null) {
			bitmap = coverLoader.getDefaultCover();
			useDefault = true;
			lastImagePath = null;
			LogUtil.info(TAG, "OnInfoChanged cache not found, use default");
		} else {
			useDefault = false;
			lastImagePath = imagePath;
			LogUtil.info(TAG, "OnInfoChanged cache found, use cache bitmap=" + bitmap);
		}
		LogUtil.info(TAG, "OnInfoChanged artist=" + artist + " song=" + song + " useDefault=" + useDefault);
		views.setImageViewBitmap(R.id.player_music_image, bitmap);
	}

	/*
	 * 继承widget的更新方法
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Called by the platform with the ids to refresh; it marks the widget active before
		// drawing.
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		LogUtil.info(TAG, "onUpdate()");
		setWidgetActive(context, true);

		RemoteViews localRemoteViews = new RemoteViews(context.getPackageName(), getLayoutId());

		// First start shows the slogan; otherwise, only with init_from_last set, the title and
		// cover come from the last played track. With neither, the views carry click actions
		// alone.
		if (isFirstStart()) {
			showSloganTitle(localRemoteViews);
		} else if (AppUtils.getBooleanPref(TingApplication.getInstance(), "init_from_last", false)) {
			// 在开启初始化模式的情况下，利用上次播放的信息初始化小部件信息
			RadioTrack radioTrack = LocalMusicHelper.getLastPlayInfo();
			Resources resources = context.getResources();
			String song;
			String artist;
			String album;

			song = radioTrack.mTrackName;
			artist = radioTrack.mArtistName;
			album = radioTrack.mAlbumName;

			lastImagePath = radioTrack.mImagePath;

			// Null, empty or "<unknown>" names fall back to the localized unknown strings, as in
			// updateTrackTitle.
			if ((artist == null) || ("<unknown>".equals(artist)) || artist.length() == 0) {
				artist = resources.getString(R.string.unknown_artist_name);
			}

			if ((song == null || "<unknown>".equals(song)) || song.length() == 0) {
				song = resources.getString(R.string.unknown_song_name);
			}
			localRemoteViews.setTextViewText(R.id.player_music_tracktitle, (song + " - " + artist));

			// Without mounted external storage the title is replaced by the unknown song and
			// artist strings, while the cover lookup below still uses the stored names.
			if (!Environment.getExternalStorageState().equals("mounted")) {
				localRemoteViews.setTextViewText(R.id.player_music_tracktitle, (resources.getString(R.string.unknown_song_name) + " - " + resources.getString(R.string.unknown_artist_name)));
			}
			LogUtil.debug(TAG, "updateLastPlayInfo artist=" + artist + " album=" + album + " song=" + song);

			DefaultCoverLoader coverLoader = DefaultCoverLoader.getInstance();
			
			// Cover lookup order: cached album cover, then disk cover, then default cover; the
			// image is set only if one of them returned a bitmap.
			Bitmap bitmap = coverLoader.getCachedAlbumCover(artist, album);
			if(bitmap == null) {
				bitmap = coverLoader.loadDiskCover(artist, album, song);
				LogUtil.debug(TAG, "updateLastPlayInfo() bitmap from cache is not found , check disk image bitmap=" + bitmap);
			} else {
				LogUtil.debug(TAG, "updateLastPlayInfo() bitmap from cache is found, use it");
			}
			if(bitmap == null) {
				bitmap = coverLoader.getDefaultCover();
				LogUtil.debug(TAG, "updateLastPlayInfo() bitmap is null, use default");
			}
			if (bitmap != null) {
				LogUtil.info(TAG, "updateLastPlayInfo() set album image , use bitmap");
				localRemoteViews.setImageViewBitmap(R.id.player_music_image, bitmap);
			}
		}

		// Click actions are added to the same views, so the full update below does not leave the
		// buttons without handlers.
		updateClickActions(context, localRemoteViews);
		updateWidget(context, appWidgetIds, localRemoteViews);

		// perform update logic in service
		Intent localIntent = new Intent("com.baidu.mp3.musicservicecommand");
		localIntent.putExtra("command", getWidgetName());
		localIntent.putExtra("appWidgetIds", appWidgetIds);
		localIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LogUtil.info(TAG, "sendUpdateCommand cmd=" + getWidgetName());
		context.sendBroadcast(localIntent);
	}

	/**
	 * Not read anywhere in this class; subclasses may use it.
	 */
	protected AppSettings widgetHelper;
}
