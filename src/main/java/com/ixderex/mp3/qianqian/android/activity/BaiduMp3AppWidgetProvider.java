/*
 * Keeps a home-screen music widget in step with the play service. Each refresh builds a fresh
 * RemoteViews for the widget layout and fills in the title line, cover, progress bar, elapsed and
 * remaining time, play/pause icon, lyric text and button click intents, then hands it to
 * AppWidgetManager. onUpdate first draws a default view without the service, then broadcasts a
 * command so a running service can call back into performUpdate; the service also drives
 * performUpdate through notifyChange and refreshWidgetViews. Fields on the instance keep the last
 * cover path and bitmap, last title and artist, lyric state and lyric line between calls, so an
 * unchanged cover is not decoded again. The "init_from_last" preference swaps the service's
 * metadata for the last-played record, and a "first_start_app" value of -1 shows a slogan with
 * first-run click targets.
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
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.object.LyricDecodingInfo;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.ImageDecoding;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;

import java.io.FileInputStream;

public class BaiduMp3AppWidgetProvider extends AppWidgetProvider {
	/**
	 * Value sent under the "command" extra of the broadcast in onUpdate, together with the widget
	 * ids to refresh.
	 */
	public static final String						CMDAPPWIDGETUPDATE	= "appwidgetupdate";
	public static final String						CMDAPPWIDGETUPDATE2	= "appwidgetupdate2";
	public static final String						CMDAPPWIDGETUPDATE_CLOSE	= "appwidgetupdate_close";
	/**
	 * Created lazily by getInstance. Instances the system creates for its own callbacks are
	 * separate objects, so the cached fields below are shared only by callers that go through
	 * getInstance.
	 */
	private static BaiduMp3AppWidgetProvider		sInstance;

	private String									mAudioName			= "";
	/**
	 * Path of the cover shown now, or null while a default drawable is shown. It is compared with
	 * each new path to decide whether the cover is decoded again.
	 */
	private String									mLastImagePath		= null;

	/**
	 * Title and artist from the previous refreshWidgetViews call. A change in either, with no
	 * cover path, asks the service to cache cover images.
	 */
	private String									mLastTitleName		= "";
	private String									mLastArtistName		= "";
	private MyLogger								mLogger				= MyLogger.getLogger("BaiduMp3AppWidgetProvider");
	private BaiduMp3MusicFile						mBmmfInfo			= null;
	/**
	 * Set by defaultAppWidget when not in init mode. It forces the next refreshWidgetViews to
	 * redraw the cover once, even when the path has not changed.
	 */
	private boolean									mImagedefault		= false;
	
	/**
	 * Last decoded cover. Every refresh builds new RemoteViews with no image set, so this bitmap
	 * is applied again whenever the path is unchanged.
	 */
	private Bitmap bitmap = null;
	private TextView mMusicLyricView;
	/**
	 * Index of the lyric line drawn last. It starts at -1, so the first valid seek always redraws.
	 */
	private int mCurrentLine = -1;
	
	private PreferencesController mPreferencesController;
	
	
	private final int NO_LYRIC = 1;
	
	private final int SEARCH_LYRIC = 0;
	
	private final int LYRIC_READY = 2;
	/**
	 * Starts as NO_LYRIC, so the slogan is shown until updateLyricInfo has seen a lyric state from
	 * the service.
	 */
	private int mState = 1;

	/**
	 * Holds the current lyric sentences and their time ranges. It is reset whenever the lyrics are
	 * absent or fail to load.
	 */
	private LyricDecodingInfo mDecInfo = new LyricDecodingInfo();
	/**
	 * Synchronized so that concurrent first calls cannot create two shared instances.
	 */
	public static synchronized BaiduMp3AppWidgetProvider getInstance() {
		if (sInstance == null) {
			sInstance = new BaiduMp3AppWidgetProvider();
		}
		return sInstance;
	}
	
	@Override
	public void onDisabled(Context context) {
		// Runs when the last widget of this provider is removed and records that in preferences;
		// onEnabled and onUpdate record the opposite.
		super.onDisabled(context);
		mPreferencesController = PreferencesController.getPreferences(context);
		mPreferencesController.setWighet_4_4_exist(false);
	}
	
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		mPreferencesController = PreferencesController.getPreferences(context);
		mPreferencesController.setWighet_4_4_exist(true);
	}
	/**
	 * 刷新蜂窝界面
	 * @param service
	 */
	public void refreshWidgetViews(MusicPlayService service){
		// Full service-driven refresh that always pushes to every widget of this provider (null
		// ids). The order is: pick the metadata source, decide whether the cover is redrawn, then
		// fill progress, play icon, title, lyrics and buttons. In init mode the last-played record
		// supplies the title, artist and cover path instead of the service.
		boolean mIsInit = MusicUtils.getBooleanPref(TingApplication.getAppContext(), "init_from_last", false);
		RemoteViews	views = new RemoteViews(service.getPackageName(), R.layout.music_widget_4_4_layout);
		boolean s;
		if (views == null || service == null) {
			return;
		}
		
		String titleName;
		String artistName;
		String imagePath = service.getImagePath();
		if(mIsInit){
			// Reads fields from the record directly, so this branch assumes LocalController
			// returns a record.
			mBmmfInfo = LocalController.getLastPlaySongInfo();
			imagePath = mBmmfInfo.mImagePath;
			titleName = mBmmfInfo.mTrackName;
			artistName = mBmmfInfo.mArtistName;
		}else{
			titleName = service.getAudioName();
			artistName = service.getArtistName();
		}
		// Decide whether the cover must be redrawn: the path appeared, disappeared or changed, or
		// mImagedefault forces one redraw. Otherwise the cached bitmap is set again without decoding.
		if (mLastImagePath == null && imagePath != null) {// 之前没有设置图片，现在有了新的图片
			s = true;
		} else if (imagePath == null && mLastImagePath != null) {
			s = true;
		} else if (mImagedefault) {// 检测更改了新的图片
			s = true;
			mImagedefault = false;
		} else if (mLastImagePath != null && imagePath != null && !mLastImagePath.equals(imagePath)) {
			s = true;
		} else {
			s = false;
		}
		// No cover path but a new non-empty title/artist pair: asks the service to cache cover
		// images for the current audio id, so a later refresh may find a path. Comparing with the
		// last names limits this to one request per track change.
		if ((imagePath == null || imagePath.length() == 0)
				&& titleName !=null && !titleName.equals("")
				&&artistName!=null&&!artistName.equals("")
				&&(!titleName.equals(mLastTitleName)
				||!artistName.equals(mLastArtistName))) {
			service.cacheFlowImagesFromOutside(service.getAudioId());//获取在flow图片cache
		}
		// Stored only after the check above, so that check compares against the previous track.
		mLastTitleName = titleName;
		mLastArtistName = artistName;
					
		if (s) {//图片路径不同，说明有新的图片更新，那么需要进行处理
			if (imagePath == null || imagePath.length() == 0) {
				mLogger.d(" s(imagePath == null) :" + (imagePath == null));
				if (imagePath != null)
					imagePath.length();
			}

			// An empty path is treated like null, and the default cover is used.
			if (imagePath != null && imagePath.length() != 0) {//拿到的图片位置不为空则合成蜂窝
				bitmap = ImageDecoding.getBitmap(service, imagePath);
			} else{
				bitmap = null;
			}
			// On success the path is recorded. On failure it is reset to null, so the next call
			// with the same path counts as a new cover and the decode is tried again.
			if (bitmap != null) {
				views.setImageViewBitmap(R.id.player_music_image, bitmap);
				mLastImagePath = imagePath;
				mAudioName = service.getAudioName();
			} else {
				views.setImageViewResource(R.id.player_music_image, R.drawable.def_90);
				mLastImagePath = null;
			}
		} else if (mLastImagePath != null && bitmap != null) {
			views.setImageViewBitmap(R.id.player_music_image, bitmap);
		}

		long pos = service.position();
		long duration = service.duration();
		// The right-hand label shows the remaining time, not the total. Example: duration 245000
		// ms and position 65000 ms give a bar with max 245 and progress 65, and labels built from
		// 65 and 180 seconds.
		long remaining = duration - pos;
		// The bar works in whole seconds; milliseconds are divided by 1000 before the int cast.
		views.setInt(R.id.player_music_progress_bar, "setMax", (int) (duration / 1000));
		views.setInt(R.id.player_music_progress_bar, "setProgress", (int) (pos / 1000));
		views.setTextViewText(R.id.player_music_current_time, MusicUtils.makeTimeString(service, pos / 1000));
		views.setTextViewText(R.id.player_music_total_time, MusicUtils.makeTimeString(service, remaining / 1000));

		// 更新播放暂停按钮的显示
		s = service.isPlaying();
		// Paused shows the play icon, and playing shows the pause icon.
		if (s) {
			views.setImageViewResource(R.id.player_music_play_control, R.drawable.button_playing_suspension);
		} else {
			views.setImageViewResource(R.id.player_music_play_control, R.drawable.button_playing_play);
		}
		// The "<unknown>" marker or an empty artist is replaced by the localized unknown-artist
		// string.
		if (artistName != null) {
			if ("<unknown>".equals(artistName) || artistName.length() == 0) {
				artistName = service.getString(R.string.unknown_artist_name);
			}
		}

		if (artistName != null) {
			if ("<unknown>".equals(titleName) || artistName.length() == 0) {
				titleName = service.getString(R.string.unknown_song_name);
			}
		}
		// Null or empty titles fall back to a fixed label, so the title line never starts with
		// "null".
		if (titleName == null) {
			titleName = "未知音乐";
		} else if (titleName != null) {
			if (titleName.length() == 0) {
				titleName = "未知音乐";
			}
		}
		StringBuilder b = new StringBuilder();
		b.append(titleName);
		b.append(" - ");
		b.append(artistName);
		String tracktitle = b.toString();

		views.setTextViewText(R.id.player_music_tracktitle, tracktitle);

		// The lyric text goes into the same views object, so it is part of the single push below.
		int lyricState = service.getLyricState();
		updateLyricInfo(lyricState,service,views);
		// Click targets are bound again on every refresh, because each push replaces the widget
		// with the new views.
		linkButtons(service, views, !service.isStopped());
		// Null ids make pushUpdate update every instance of this provider.
		pushUpdate(service, null,views);

		
	
	}
	
	/**
	 * Maps the service's lyric state onto mState and renders through updateLyric. No data resets
	 * the decoder. Loading keeps the decoder as it is. Any other state loads sentences and from/to
	 * times into mDecInfo. Returns false when loading fails or an exception is thrown, true
	 * otherwise.
	 */
	public boolean updateLyricInfo(int lyricState,MusicPlayService mService,RemoteViews views) {
		boolean s;
		try {
			s = true;
			if (lyricState == MusicPlayService.STATE_LYRIC_NODATA) {
				mState = NO_LYRIC;
				mDecInfo.reset();
				updateLyric(false,mService,views);
			} else if (lyricState == MusicPlayService.STATE_LYRIC_LOADING) {
				mState = SEARCH_LYRIC;
				updateLyric(false,mService,views);
			} else {
				boolean result;
				// In init mode no lyrics are read, so the widget falls back to NO_LYRIC and shows
				// the slogan.
				if(MusicUtils.getBooleanPref(TingApplication.getAppContext(), "init_from_last", false)){
					result = false;//在初始化状态下不读取歌词
				}else{
					// A successful load moves to LYRIC_READY and passes isRefresh true, which
					// redraws even if the line index is the same as before.
					result = mDecInfo.setInfo(mService.getLyricSentences(), mService.getFromTimes(), mService.getToTimes());
				}
				if (result) {
					mState = LYRIC_READY;
					updateLyric(true,mService,views);
				} else {
					mDecInfo.reset();
					mState = NO_LYRIC;
					updateLyric(false,mService,views);
					s = false;
				}
			}
		} catch (Exception e) {
			// Any exception reports false and leaves the lyric view as it was set before.
			s = false;
			return s;
		}
		return s;
	}
	
	/**
	 * Writes the current lyric state into the widget views, highlighting the
	 * current line and showing the next one below it.
	 * 
	 * @param isRefresh
	 *            redraw even if the current line has not changed
	 * @return false if there was nothing valid to show
	 */
	public boolean updateLyric(boolean isRefresh,MusicPlayService mService,RemoteViews views) {
		// Renders by state. NO_LYRIC shows the slogan, SEARCH_LYRIC shows a loading text, and
		// LYRIC_READY seeks the playback position to a line index and shows that line highlighted
		// with the next one below.
		boolean s;
		if (mState == NO_LYRIC) {
			String s0 = TingApplication.getAppContext().getString(R.string.slogan);
			views.setTextViewText(R.id.player_music_lyric, s0);
			s = true;
		} else if (mState == SEARCH_LYRIC) {
			views.setTextViewText(R.id.player_music_lyric, "歌词载入中...");
			s = true;
		} else if (mDecInfo == null || mDecInfo.getLines() == 0) {
			s = false;
		} else {// lyric valid, process the display
			if (mService == null) {
				s = false;
			} else {
				try {
					long pos = mService.position();
					// seekTime maps the position in milliseconds to a line index. A negative
					// index, for example before the first timed line, returns false.
					int lineIndex = mDecInfo.seekTime(pos);
					if (lineIndex < 0) {
						s = false;
					} else {
						// The same line without a forced refresh returns true without writing any
						// text into these views.
						if (lineIndex == mCurrentLine && !isRefresh) // same line and no forced refresh, nothing to update
							s = true;
						else {
							mCurrentLine = lineIndex;

							String displayContent = null;
							
							int mHighlightBegin = 0;
							int mHighlightEnd = 0;
							// Opaque blue (ARGB) used for the current line.
							int mHighlightColor = 0xFF1E95D2;
							int lyricSize = (int) (40 * MainActivity.density);
							// the last line,another line will be blank
							if (mCurrentLine < mDecInfo.getLines() - 1) {
								String current = mDecInfo.getSentence(mCurrentLine);
								String next = mDecInfo.getSentence(mCurrentLine + 1);
								displayContent = current;
								mHighlightEnd = current.length();
								displayContent = new StringBuilder().append(displayContent).append("\n").append(next)
										.append("\n").toString();
							} else if (mCurrentLine == mDecInfo.getLines() - 1) {
								String current = mDecInfo.getSentence(mCurrentLine);
								displayContent = current;
								mHighlightEnd = current.length();
								String next = "";

								displayContent = new StringBuilder().append(displayContent).append("\n")
										.append(next).append("\n").toString();
							} else {
								// An index past the last line is not displayable, so the method
								// returns false without touching the views.
								return false;
							}

							SpannableStringBuilder style = new SpannableStringBuilder(displayContent);
							// The span is added only when the current line is non-empty. It sets
							// the text size to 15 × density pixels and the highlight colour over
							// [0, end), and is exclusive at both ends.
							if (mHighlightEnd - mHighlightBegin > 0) {
								style.setSpan(new TextAppearanceSpan("", 0, (int) (15 * MainActivity.density),
										ColorStateList.valueOf(mHighlightColor), null), mHighlightBegin,
										mHighlightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}

							views.setTextViewText(R.id.player_music_lyric, style);

							s = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					s = false;
				}
			}
		}
		return s;
	}
	
	/**
	 * Service-driven update for the given ids, or for every instance when ids is null. On a first
	 * start it shows the slogan. Otherwise it fills title, play icon and cover from the service,
	 * or from the last-played record in init mode. The steps for progress, lyrics, buttons and
	 * push are shared by all these cases.
	 */
	public void performUpdate(MusicPlayService service, int[] appWidgetIds){
		boolean s;
		RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.music_widget_4_4_layout);
		String titleName = service.getAudioName();
		String artistName = service.getArtistName();
		String imagePath = service.getImagePath();
		
		// "Active" here means not stopped, so a paused player counts too; the value is passed to
		// linkButtons.
		boolean isPlaying = !service.isStopped();
		boolean isInit = MusicUtils.getBooleanPref(TingApplication.getAppContext(), "init_from_last", false);
		int firstStart = MusicUtils.getIntPref(TingApplication.getAppContext(), "first_start_app", -1);
		if(firstStart == -1){
			views.setTextViewText(R.id.player_music_tracktitle, TingApplication.getAppContext().getString(R.string.slogan));
		}else{
			if(!isInit){
				// Unlike refreshWidgetViews, a null artist is also replaced here.
				if (artistName != null) {
					if ("<unknown>".equals(artistName) || artistName.length() == 0) {
						artistName = service.getString(R.string.unknown_artist_name);
					}
				} else {
					artistName = service.getString(R.string.unknown_artist_name);
				}

				if (artistName != null) {
					if ("<unknown>".equals(titleName) || artistName.length() == 0) {
						titleName = service.getString(R.string.unknown_song_name);
					}
				} else {
					titleName = service.getString(R.string.unknown_song_name);
				}
				if (titleName == null) {
					titleName = "未知音乐";
				} else if (titleName != null) {
					if (titleName.length() == 0) {
						titleName = "未知音乐";
					}
				}
				StringBuilder b = new StringBuilder();
				b.append(titleName);
				b.append(" - ");
				b.append(artistName);
				String tracktitle = b.toString();
				views.setTextViewText(R.id.player_music_tracktitle, tracktitle);
				
				// Without mounted external storage the title is set a second time. RemoteViews
				// applies its actions in order, so this placeholder is what shows.
				String status = Environment.getExternalStorageState();
				if(!status.equals(Environment.MEDIA_MOUNTED)){
					//若没有找到sdcard
					tracktitle = new StringBuilder()
					.append(service.getString(R.string.unknown_song_name)).append(" - ")
					.append(service.getString(R.string.unknown_artist_name)).toString();
					views.setTextViewText(R.id.player_music_tracktitle, tracktitle);
				}
				// 更新播放暂停按钮的显示
				s = service.isPlaying();
				if (s) {
					views.setImageViewResource(R.id.player_music_play_control, R.drawable.button_playing_suspension);
				} else {
					views.setImageViewResource(R.id.player_music_play_control, R.drawable.button_playing_play);
				} 
				// Same cover-change test as refreshWidgetViews, without the mImagedefault step;
				// the default drawable in this branch is def_135.
				if (mLastImagePath == null && imagePath != null) {// 之前没有设置图片，现在有了新的图片
					s = true;
				} else if (imagePath == null && mLastImagePath != null) {
					s = true;
				}  else if (mLastImagePath != null && imagePath != null && !mLastImagePath.equals(imagePath)) {
					s = true;
				} else {
					s = false;
				}
				//图片路径不同，说明有新的图片更新，那么需要进行处理
				if (s) {
					if (imagePath != null && imagePath.length() != 0) {//拿到的图片位置不为空则合成蜂窝
						bitmap = ImageDecoding.getBitmap(service, imagePath);
					} else{
						bitmap = null;
					}
					if (bitmap == null) {
						views.setImageViewResource(R.id.player_music_image, R.drawable.def_135);
						mLastImagePath = null;
					} else {
						views.setImageViewBitmap(R.id.player_music_image, bitmap);
						mLastImagePath = imagePath;
					}
				} else if (mLastImagePath != null && bitmap != null) {
					views.setImageViewBitmap(R.id.player_music_image, bitmap);
				}
			}
			
			// Init mode: the last-played record supplies the title, artist and cover path. The
			// whole block is inside try, so a missing cover file (FileInputStream throws) or any
			// other exception is only logged. A null record skips the block.
			if(isInit){//初始化后需要将一发标题和专辑名显示出来，封面显示出来
				try{
					BaiduMp3MusicFile info = LocalController.getLastPlaySongInfo();
					if(info!=null){
						titleName = info.mTrackName ;
						artistName = info.mArtistName;
						imagePath = info.mImagePath;
						boolean isRunning = service.isPlaying();
						if(isRunning){
							views.setImageViewResource(R.id.player_music_play_control, R.drawable.button_playing_suspension);
						}else{
							views.setImageViewResource(R.id.player_music_play_control, R.drawable.button_playing_play);
						}
						if (artistName != null) {
							if ("<unknown>".equals(artistName) || artistName.length() == 0) {
								artistName = "未知歌手";
							}
						} else {
							artistName = "未知歌手";
						}
						
						if (titleName != null) {
							if ("<unknown>".equals(titleName) || titleName.length() == 0) {
								titleName = "未知音乐";
							}
						} else {
							titleName = "未知音乐";
						}
						StringBuilder b = new StringBuilder();
						b.append(titleName);
						b.append(" - ");
						b.append(artistName);
						String tracktitle = b.toString();
						if(titleName.length()==0){
							titleName = "未知音乐";
						}
						if(artistName.length()==0){
							artistName = "未知音乐";
						}
						views.setTextViewText(R.id.player_music_tracktitle, tracktitle);
						String status = Environment.getExternalStorageState();
						if(!status.equals(Environment.MEDIA_MOUNTED)){
							//若没有找到sdcard
							tracktitle = new StringBuilder()
							.append("未知音乐").append(" -  ")
							.append("未知歌手").toString();
							views.setTextViewText(R.id.player_music_tracktitle, tracktitle);
						}
						if (mLastImagePath == null && imagePath != null) {// 之前没有设置图片，现在有了新的图片
							s = true;
						} else if (imagePath == null && mLastImagePath != null) {
							s = true;
						} else if (mLastImagePath != null && imagePath != null && !mLastImagePath.equals(imagePath)) {
							s = true;
						} else {
							s = false;
						}
						//图片路径不同，说明有新的图片更新，那么需要进行处理
						if (s) {
							if (imagePath != null && imagePath.length() != 0) {//拿到的图片位置不为空则合成蜂窝
								// Decodes straight from the file. decodeStream returns null for
								// data it cannot decode, which leads to the def_90 drawable below.
								FileInputStream imageStream = new FileInputStream(imagePath);
								bitmap = BitmapFactory.decodeStream(imageStream);
							} else{
								bitmap = null;
							}
							if (bitmap == null) {
								views.setImageViewResource(R.id.player_music_image, R.drawable.def_90);
								mLogger.d("WaitSSSSSSSSSSSSS@3"+mLastImagePath+mLastImagePath);
								mLastImagePath = null;
							} else {
								views.setImageViewBitmap(R.id.player_music_image, bitmap);
								mLastImagePath = imagePath;
								mLogger.d("WaitSSSSSSSSSSSSS@4"+mLastImagePath+mLastImagePath);
							}
						} else if (mLastImagePath != null && bitmap != null) {
							views.setImageViewBitmap(R.id.player_music_image, bitmap);
						}
					}
					}catch (Exception e){//防止图片无法获取异常出现
					e.printStackTrace();
				}
			}
			}
		


		// Progress and time labels are filled the same way as in refreshWidgetViews, in every
		// branch including the first start.
		long pos = service.position();
		long duration = service.duration();
		long remaining = duration - pos;
		views.setInt(R.id.player_music_progress_bar, "setMax", (int) (duration / 1000));
		views.setInt(R.id.player_music_progress_bar, "setProgress", (int) (pos / 1000));
		views.setTextViewText(R.id.player_music_current_time, MusicUtils.makeTimeString(service, pos / 1000));
		views.setTextViewText(R.id.player_music_total_time, MusicUtils.makeTimeString(service, remaining / 1000));

		
		
		int lyricState = service.getLyricState();
		updateLyricInfo(lyricState, service, views);
		
		// Click targets depend on the first-start and service-running checks inside linkButtons.
		linkButtons(service, views, isPlaying);

	
	
		// Push update for this widget to the home screen---(以下用来刷新蜂窝界面)
		pushUpdate(service, appWidgetIds,views);

	}
	
	/**
	 * True when at least one widget of this provider is placed on a home screen.
	 */
	private boolean hasInstances(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] mAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
		return mAppWidgetIds.length > 0;
	}

	public void notifyChange(MusicPlayService service, String what) {
		// Only these four event strings trigger a redraw, and nothing is done when no widget is
		// placed; other events are ignored.
		if (hasInstances(service) && ("com.ixderex.mp3.playlist_completed".equals(what) || "com.ixderex.mp3.playinfo_changed".equals(what)||"com.ixderex.mp3.playing_state_changed".equals(what)||"com.ixderex.mp3.unshow_buffering_text".equals(what))) {
			performUpdate(service, null);
		}
	}

	

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// System update callback: records that the widget exists, draws a default view for the
		// given ids, then asks any running service for a real update.
		mPreferencesController = PreferencesController.getPreferences(context);
		mPreferencesController.setWighet_4_4_exist(true);
		defaultAppWidget(context, appWidgetIds);

		// Send broadcast intent to any running MusicPlayService so it can
		// wrap around with an immediate update.
		Intent updateIntent = new Intent("com.baidu.mp3.musicservicecommand");
		// The command and the ids let a running service reply with a performUpdate for exactly
		// these widgets. FLAG_RECEIVER_REGISTERED_ONLY delivers only to receivers registered at
		// runtime, so no component is started; if no service is running, the default view stays.
		updateIntent.putExtra("command", CMDAPPWIDGETUPDATE);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		context.sendBroadcast(updateIntent);
	}

	/**
	 * Builds a view without the service. On a first start it shows the slogan. In init mode it
	 * shows the last-played title and cover. Otherwise it only sets mImagedefault. Buttons are
	 * always bound and the result is pushed to the given ids.
	 */
	private void defaultAppWidget(Context context, int[] appWidgetIds) {
		Resources res = context.getResources();
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_widget_4_4_layout);
		String titleName;
		String artistName;
		String imagePath;
		boolean isInit = MusicUtils.getBooleanPref(TingApplication.getAppContext(), "init_from_last", false);
		int firstStart = MusicUtils.getIntPref(TingApplication.getAppContext(), "first_start_app", -1);
		if(firstStart==-1){
			views.setTextViewText(R.id.player_music_tracktitle, TingApplication.getAppContext().getString(R.string.slogan));
		}else{
			if(isInit){//初始化后需要将一发标题和专辑名显示出来，封面显示出来
				try{
					BaiduMp3MusicFile info = LocalController.getLastPlaySongInfo();
					// A null record throws here; the exception is caught below and the title is
					// left unset.
					titleName = info.mTrackName ;
					artistName = info.mArtistName;
					imagePath = info.mImagePath;
					// Recording the path here makes a later update with the same path reuse the
					// bitmap decoded below instead of decoding it again.
					mLastImagePath = info.mImagePath;
					if (artistName != null) {
						if ("<unknown>".equals(artistName) || artistName.length() == 0) {
							artistName = res.getString(R.string.unknown_artist_name);
						}
					} else {
						artistName = res.getString(R.string.unknown_artist_name);
					}
					
					if (artistName != null) {
						if ("<unknown>".equals(titleName) || artistName.length() == 0) {
							titleName = res.getString(R.string.unknown_song_name);
						}
					} else {
						titleName = res.getString(R.string.unknown_song_name);
					}
					StringBuilder b = new StringBuilder();
					b.append(titleName);
					b.append(" - ");
					b.append(artistName);
					String tracktitle = b.toString();
					views.setTextViewText(R.id.player_music_tracktitle, tracktitle);
					
					String status = Environment.getExternalStorageState();
					if(!status.equals(Environment.MEDIA_MOUNTED)){
						//若没有找到sdcard
						tracktitle = new StringBuilder()
						.append(res.getString(R.string.unknown_song_name)).append(" - ")
						.append(res.getString(R.string.unknown_artist_name)).toString();
						views.setTextViewText(R.id.player_music_tracktitle, tracktitle);
					}
					
					if (imagePath != null && imagePath.length() != 0) {//拿到的图片位置不为空则合成蜂窝
						FileInputStream imageStream = new FileInputStream(imagePath);
						bitmap = BitmapFactory.decodeStream(imageStream);
					} else{
						bitmap = null;
					}
					if (bitmap == null) {
						views.setImageViewResource(R.id.player_music_image, R.drawable.def_90);
					} else {
						views.setImageViewBitmap(R.id.player_music_image, bitmap);
					}
				}catch (Exception e){//防止图片无法获取异常出现
					e.printStackTrace();
				}
			}else{
				// Makes the next refreshWidgetViews redraw the cover, which the pushed default
				// view does not carry.
				mImagedefault = true;
			}
			
		}

		// Link actions buttons to intents
		linkButtons(context, views, false /* not playing */);
		// Pushes to exactly the ids the system passed to onUpdate.
		pushUpdate(context, appWidgetIds, views);
	}

	/**
	 * Chooses click targets in three cases. On a first run all four controls open the first-run
	 * activity. While the service is running, controls send explicit service intents. Otherwise
	 * they send app broadcasts.
	 */
	private void linkButtons(Context context, RemoteViews views, boolean playerActive) {
		Intent action;
		PendingIntent pendingIntent;

		final ComponentName serviceName = new ComponentName(context, MusicPlayService.class);
		MusicUtils.getBooleanPref(TingApplication.getAppContext(), "init_from_last", false);
		int firstStart = MusicUtils.getIntPref(TingApplication.getAppContext(), "first_start_app", -1);
		// Before the first start, every control opens the same first-run activity intent with
		// CLEAR_TOP.
		if(firstStart==-1){//首次安装进入时候，任何操作都需要启动appstartup
			action = new Intent("com.ixderex.mp3.qianqian.android.VIEW_PLAYER_FIRST").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pendingIntent = PendingIntent.getActivity(context, 0, action, 0);
			views.setOnClickPendingIntent(R.id.player_music_image, pendingIntent);
			views.setOnClickPendingIntent(R.id.player_music_play_control, pendingIntent);
			views.setOnClickPendingIntent(R.id.player_music_prev, pendingIntent);
			views.setOnClickPendingIntent(R.id.player_music_next, pendingIntent);
		}else{
			// With the service running, the cover sends the start_activity broadcast. The play
			// control is bound twice; the later togglepause binding is applied after the activity
			// binding and wins.
			if(MusicPlayService.getServiceState()){
				//服务启动的时候需要activity启动
				action = new Intent("com.ixderex.qianqian.widget.start_activity");
				pendingIntent = PendingIntent.getBroadcast(context, 0, action, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.player_music_image, pendingIntent);
				
				action = new Intent("com.ixderex.mp3.qianqian.android.VIEW_PLAYER").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				pendingIntent = PendingIntent.getActivity(context, 0, action, 0);
				views.setOnClickPendingIntent(R.id.player_music_play_control, pendingIntent);
				
				action = new Intent("com.baidu.mp3.serviceaction.previous");
				action.setComponent(serviceName);
				// All three service intents use request code 0, but their actions differ, so
				// PendingIntent keeps them as separate intents.
				pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */, action, 0 /* no flags */);
				views.setOnClickPendingIntent(R.id.player_music_prev, pendingIntent);
				
				action = new Intent("com.baidu.mp3.serviceaction.togglepause");
				action.setComponent(serviceName);
				pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */, action, 0 /* no flags */);
				views.setOnClickPendingIntent(R.id.player_music_play_control, pendingIntent);
				
				action = new Intent("com.baidu.mp3.serviceaction.next");
				action.setComponent(serviceName);
				pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */, action, 0 /* no flags */);
				views.setOnClickPendingIntent(R.id.player_music_next, pendingIntent);
			}else{
				//服务未启动时通过广播处理
				action = new Intent("com.ixderex.qianqian.widget.start_activity");
				pendingIntent = PendingIntent.getBroadcast(context, 0, action, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.player_music_image, pendingIntent);
				
				action = new Intent("com.ixderex.qianqian.widget.play");
				pendingIntent = PendingIntent.getBroadcast(context, 0, action, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.player_music_play_control, pendingIntent);
				
				action = new Intent("com.ixderex.qianqian.widget.pre");
				pendingIntent = PendingIntent.getBroadcast(context, 0, action, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.player_music_prev, pendingIntent);
				
				action = new Intent("com.ixderex.qianqian.widget.next");
				pendingIntent = PendingIntent.getBroadcast(context, 0, action, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.player_music_next, pendingIntent);
			}
		}
	}
	
	
	/**
	 * 更新蜂窝上的按钮
	 * @param context
	 * @param appWidgetIds
	 */
	public void updateLinkButton(Context context, int[] appWidgetIds){
		// Rebinds the click targets as a partial update, for example when the service starting or
		// stopping changes which branch linkButtons takes.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_widget_4_4_layout);
		// A partial update changes only the click bindings and keeps the title, cover and progress
		// already shown. Null ids mean every instance of this provider.
		linkButtons(context, views, false);
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		if (appWidgetIds == null) {
			appWidgetIds = gm.getAppWidgetIds(new ComponentName(context, getClass()));
		}
		gm.partiallyUpdateAppWidget(appWidgetIds, views);
	}

	private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
		// Update specific list of appWidgetIds if given, otherwise default to
		// all
		final AppWidgetManager gm = AppWidgetManager.getInstance(context);
		// updateAppWidget replaces the whole view of the targeted widgets, so each push must carry
		// everything that should stay visible.
		if (appWidgetIds != null) {
			gm.updateAppWidget(appWidgetIds, views);
		} else {
			gm.updateAppWidget(new ComponentName(context, getClass()), views);
		}
	}
}
