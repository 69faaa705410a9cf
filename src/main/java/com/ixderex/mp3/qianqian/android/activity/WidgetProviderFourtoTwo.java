/*
 * Draws and refreshes a home-screen music widget from the state of MusicPlayService: title line,
 * cover image, progress bar, play button, a two-line lyric view, and click actions for the
 * controls. onEnabled and onDisabled record in preferences whether the widget exists. onUpdate
 * draws a placeholder layout and then broadcasts a command with the widget ids. performUpdate,
 * refreshWidgetViews and notifyChange each build a fresh RemoteViews, fill it, bind buttons
 * through linkButtons and send it with pushUpdate. Instance fields cache the last cover path and
 * bitmap and the lyric state between calls. The "init_from_last" preference switches the source of
 * title and cover from the live service to the stored last-played song record.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import java.io.FileInputStream;

public class WidgetProviderFourtoTwo extends AppWidgetProvider {
	/**
	 * Created on the first getInstance call. The framework still creates its own receiver objects
	 * for widget broadcasts through the public constructor, and those objects do not share these
	 * instance fields.
	 */
	private static WidgetProviderFourtoTwo sInstance;
	
	/**
	 * Sent under the "command" extra of onUpdate's broadcast so the receiver can tell this
	 * widget's refresh request apart from other commands.
	 */
	public static final String CMDAPPWIDGETUPDATE2 = "appwidgetupdate2";
	public static final String CMDAPPWIDGETUPDATE_CLOSE = "appwidgetupdate_close";
	
	private TextView mMusicLyricView;
	private PreferencesController mPreferencesController;
	private String mAudioName = "";
	/**
	 * Path of the cover now on screen, or null while the default drawable is shown. It is compared
	 * with the incoming path to decide whether the image must be decoded again.
	 */
	private String mLastImagePath = null;
	private BaiduMp3MusicFile mBmmfInfo = null;
	/**
	 * When true, the next refreshWidgetViews redraws the cover even if the path did not change.
	 * defaultAppWidget sets it when not restoring from the last song, and it is cleared once used.
	 */
	private boolean mImagedefault;
	/**
	 * Together with mLastArtistName, this holds the previous call's raw names so a song change can
	 * be detected before asking the service to cache images.
	 */
	private String mLastTitleName = "";
	private String mLastArtistName = "";
	/**
	 * Last decoded cover. It is reapplied when the path is unchanged, because every update builds
	 * a new RemoteViews that otherwise holds only the layout's default image.
	 */
	private Bitmap bitmap = null;
	
	/**
	 * Index of the lyric line last drawn. It starts at -1, and a negative seek result returns
	 * before the comparison, so the first real line always counts as a change.
	 */
	private int mCurrentLine = -1;
    /**
     * NO_LYRIC shows the slogan, SEARCH_LYRIC shows loading text, and LYRIC_READY draws lines from
     * mDecInfo. updateLyricInfo chooses the state and updateLyric renders it.
     */
    private final int NO_LYRIC = 1;
	private final int SEARCH_LYRIC = 0;
    private final int LYRIC_READY = 2;
    private int mState = NO_LYRIC;
    /**
     * Holds the lyric sentences with their start and end times. It is reset whenever the service
     * reports no data or the data cannot be used.
     */
    private LyricDecodingInfo mDecInfo = new LyricDecodingInfo();
    
    public WidgetProviderFourtoTwo() {
    	mImagedefault = false;
    	mBmmfInfo = null;
	}
    
    /**
     * Synchronized so two threads making the first call cannot each create an object.
     */
    public synchronized static WidgetProviderFourtoTwo getInstance() {
        if (sInstance == null) {
            sInstance = new WidgetProviderFourtoTwo();
        }
        return sInstance;
    }
    
    @Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// onDisabled runs when the last instance of this provider is removed, so the flag is
		// cleared only then.
		mPreferencesController = PreferencesController.getPreferences(context);
		mPreferencesController.setWighet_4_2_exist(false);
	}
    
    @Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// onEnabled runs when the first instance is placed.
		mPreferencesController = PreferencesController.getPreferences(context);
		mPreferencesController.setWighet_4_2_exist(true);
	}
    
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		mPreferencesController = PreferencesController.getPreferences(context);
		mPreferencesController.setWighet_4_4_exist(true);
		
		// Gives the new widgets content at once, before anything answers the broadcast below.
		defaultAppWidget(context, appWidgetIds);
		
		final Intent updateIntent = new Intent("com.baidu.mp3.musicservicecommand");
		updateIntent.putExtra("command", WidgetProviderFourtoTwo.CMDAPPWIDGETUPDATE2);
		updateIntent.putExtra("appWidgetIds", appWidgetIds);
		// Registered-only means the broadcast reaches only receivers registered at run time, not
		// manifest receivers. If none is running, the placeholder from defaultAppWidget stays. The
		// ids let the receiver update only these widgets.
		updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		context.sendBroadcast(updateIntent);
	}
	
	/**
	 * Rebuilds the whole widget from the service and passes null ids, so pushUpdate replaces the
	 * views of every instance of this provider.
	 */
	public void refreshWidgetViews(MusicPlayService service) {
		
		String imagePath = null;
		String titleName = null;
		String artistName = null;
		long pos;
		long duration;
		long remain;
		boolean playing;
		int lyricState;
		boolean lyricAvailable;
		
		boolean imageChanged = false;
		// When true, title, artist and cover path come from the last-played song record instead of
		// the service.
		boolean isInit = MusicUtils.getBooleanPref(
				TingApplication.getAppContext(), "init_from_last", false);
		
		RemoteViews views = new RemoteViews(service.getPackageName(),
				R.layout.music_widget_4_2_layout);
		
		if (views != null && service != null){
			imagePath = service.getImagePath();

			if (isInit) {
				mBmmfInfo = LocalController
						.getLastPlaySongInfo();
				imagePath = mBmmfInfo.mImagePath;
				titleName = mBmmfInfo.mTrackName;
				artistName = mBmmfInfo.mArtistName;
			}else {
				titleName = service.getAudioName();
				artistName = service.getArtistName();
			}
			
			//更新更改专辑图片的标识
			if (mLastImagePath == null && imagePath != null) {
				imageChanged = true;
			}else if (imagePath == null && mLastImagePath != null) {
				imageChanged = true;
			}else if (mImagedefault) {
				imageChanged = true;
				mImagedefault = false;
			}else if (mLastImagePath != null
						&& imagePath != null
						&& (!mLastImagePath
								.equals(imagePath))) {
				imageChanged = true;
			}
			
			//更新缓慢流中专辑图片
			if (imagePath == null || imagePath.length() == 0) {
				if (titleName != null
						&& !titleName.equals("")
						&& artistName != null
						&& !artistName.equals("")
						&& (!titleName.equals(mLastTitleName) || !artistName
								.equals(mLastArtistName))) {

					service.cacheFlowImagesFromOutside(service
							.getAudioId());
				}
			}

			// 记录歌曲信息
			mLastTitleName = titleName;
			mLastArtistName = artistName;
			
			// 更新专辑图片
			if (imageChanged) {
				String newartist = "", newablum = "";
				
				// With no path, the code looks for a local album image by a name built from the
				// service's artist and album.
				if (imagePath == null || imagePath.length() == 0) {
					newartist = service.getArtistName();
					newablum = service.getAlbumName();
					
					String findAlbum = LocalController
							.buildAlbumImageName(newartist, newablum);
					imagePath = LocalController
							.getAlbumImagePath(findAlbum);
				}
				
				// 解码图片过程
				if (imagePath == null || imagePath.length() == 0) {
					bitmap = null;
				} else {
					bitmap = ImageDecoding.getBitmap(service,
							imagePath);
				}

				// If there is no path or decoding fails, the default drawable is shown and
				// mLastImagePath is cleared. A later call that has a path then sees null to path
				// as a change and tries again.
				if (bitmap == null) {
					views.setImageViewResource(R.id.player_music_image,
							R.drawable.def_90);
					mLastImagePath = null;
				} else {
					views.setImageViewBitmap(R.id.player_music_image,
							bitmap);
					mLastImagePath = imagePath;
					mAudioName = service.getAudioName();
				}
			} else if (mLastImagePath != null && bitmap != null) {
				views.setImageViewBitmap(R.id.player_music_image, bitmap);
			}
			
			pos = service.position();
            duration = service.duration();
            remain = duration - pos;
			//设置进度条
			views.setInt(R.id.player_music_progress_bar, "setMax", (int) (duration / 1000));
    		views.setInt(R.id.player_music_progress_bar, "setProgress", (int) (pos / 1000));
    		//播放暂停键功能
    		playing = service.isPlaying();
    		if (playing) {
					views.setImageViewResource(R.id.player_music_play_control,
	    					R.drawable.button_general_mini_playing_suspension);
			} else {
					views.setImageViewResource(R.id.player_music_play_control,
	    					R.drawable.button_general_mini_playing_play);
			}
			
			//设置歌名
    		if (artistName != null) {
				// "<unknown>" or empty artist names become the localized unknown-artist string. A
				// null or empty title falls back to the hard-coded title string below.
				if ("<unknown>".equals(artistName)
						|| artistName.length() == 0) {
					artistName = service
							.getString(R.string.unknown_artist_name);
				}
			}
    		if (artistName != null) {
				if ("<unknown>".equals(titleName)
						|| artistName.length() == 0) {
					titleName = service
							.getString(R.string.unknown_song_name);
				}
			}
    		if (titleName == null
					|| (titleName != null && titleName.length() == 0)) {
				titleName = "未知音乐";
			}
    		String tracktitle = titleName + " - " + artistName;
			views.setTextViewText(R.id.player_music_tracktitle,tracktitle);
			
			//更新歌词显示
    		lyricState = service.getLyricState();
			// Writes the lyric text into the same views and sets mState as a side effect.
			lyricAvailable = updateLyricInfo(lyricState, service, views);
			linkButtons(service, views, !service.isStopped());
				
			// 发送数据给widget
			pushUpdate(service, null, views);
		}
	}
	
	/**
	 * Maps the service's lyric state to mState and draws it. It returns true when text was written
	 * for the no-data, loading or ready cases, and false when the lyric data is unusable or an
	 * exception occurs.
	 */
	public boolean updateLyricInfo(int lyricState, MusicPlayService service, RemoteViews views) {
		boolean ready;       
		
		try {
			if (lyricState == MusicPlayService.STATE_LYRIC_NODATA) {             
	             // 2. no data case
	             mState = NO_LYRIC;                
	             mDecInfo.reset();
	             return updateLyric(false, service, views);
			}else if (lyricState == MusicPlayService.STATE_LYRIC_LOADING) {
	             // 1. loading case
		         mState = SEARCH_LYRIC;
	             return updateLyric(false, service, views);
			}else {
				// 3. display case
				boolean isInit = MusicUtils.getBooleanPref(
						TingApplication.getAppContext(), "init_from_last", false);
				// In init_from_last mode the display case is always treated as not ready, so the
				// slogan is shown instead of lyrics.
				ready = isInit ? false : mDecInfo.setInfo(service.getLyricSentences(), service.getFromTimes(), service.getToTimes());
				if (ready) {
					mState = LYRIC_READY;
					// Passes true to force drawing even if the current line equals mCurrentLine,
					// because the views object is new and carries no lyric text yet.
					updateLyric(true, service, views);
					return true;
				} else {
					// 歌词无法显示
					mDecInfo.reset();
					mState = NO_LYRIC;
					updateLyric(false, service, views);
					return false;
				}
			}
		}catch (Exception e){
			// Any exception leaves the lyric view as the layout defines it.
			return false;
		}
		
	}
	
	public boolean updateLyric(boolean isResetText, MusicPlayService service, RemoteViews views) {
		int cur;
		
		if (mState == NO_LYRIC) {
			String s = TingApplication.getAppContext().getString(R.string.slogan);
			views.setTextViewText(R.id.player_music_lyric, s);
			return true;
		} else if (mState == SEARCH_LYRIC) {
			views.setTextViewText(R.id.player_music_lyric, "歌词载入中...");
			return true;
		} else {
			// ready to display lyric
		    if ((mDecInfo == null) || (mDecInfo.getLines() == 0)) {
		        return false;
		    }
			
		    if (service == null) {
		        return false;
		    }
			try {
				long pos = service.position();
				// seekTime maps the playback position in milliseconds to a line index. A negative
				// result means nothing is drawn and false is returned.
				cur = mDecInfo.seekTime(pos);
				if (cur < 0) {
					return false;
				} else if (cur == mCurrentLine && !isResetText) {
					// 不需要更新歌词
					return true;
				}
				mCurrentLine = cur;
				
				int hlb; // 需要highlight的歌词段开始位置
	            int hle; // 需要highlight的歌词段结束位置 
	            int height = (int)(70 * MainActivity.density);
	            
	            String fl; // 前一行需要显示的歌词
	            String nl; // 后一行需要显示的歌词
	            if (mCurrentLine < (mDecInfo.getLines() - 1)) {
	                hlb = 0;
	                fl = mDecInfo.getSentence(mCurrentLine);
	                nl = mDecInfo.getSentence(mCurrentLine + 1);
	            } else if (mCurrentLine == (mDecInfo.getLines() - 1)){
	                hlb = 0;
	                fl = mDecInfo.getSentence(mCurrentLine);
	                nl = "";
	            } else {
	                return false;
	            }
	            
	          
	            // The highlight covers the whole first line, so "abc" gets chars 0 to 3. An empty
	            // current line gets no span.
	            hle = fl.length();
	            
	            
	            
	            String full = fl + '\n' + nl + '\n';

	            SpannableStringBuilder style = new SpannableStringBuilder(full);

	            if ((hle - hlb) > 0) {  // 前一行歌词需要highlight
	                // Sets the highlight size to 15 scaled by MainActivity.density, in pixels,
	                // with a fixed opaque ARGB color. The second line keeps the view's default
	                // style.
	                style.setSpan(new TextAppearanceSpan("", 0, (int)(15 * MainActivity.density), 
	                        ColorStateList.valueOf(0xff1e95d2), null), 
	                        hlb, hle, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        	}
				views.setTextViewText(R.id.player_music_lyric,style);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Full rebuild for the given ids, or for all instances when ids is null. Unlike
	 * refreshWidgetViews, it also handles the first-start and unmounted-storage cases and uses a
	 * larger default cover.
	 */
	public void performUpdate(MusicPlayService service, int[] appWidgetIds){
		
		String titleName = null;
		String artistName = null;
		String imagePath = null;
		String imagePath1 = null;
		RemoteViews views = new RemoteViews(service.getPackageName(),
				R.layout.music_widget_4_2_layout);
		boolean playerActive, playing;
		boolean imageChanged = false;
		long pos, duration, remain;
		int lyricState;
		boolean lyricAvailable;
		FileInputStream fis = null;
		
		titleName = service.getAudioName();
		artistName = service.getArtistName();
		imagePath = service.getImagePath();
		/**
		 * 用来判断播放器是否没有启动或处于停止状态
		 */
		if (service.isStopped()) {
			// Passed to linkButtons and otherwise not used.
			playerActive = false;
		}else {
			playerActive = true;
		}
		
		boolean isInit = MusicUtils.getBooleanPref(
				TingApplication.getAppContext(), "init_from_last", false);

		/**
		 * 此功能实现在没开始播放音乐时的widget4_2的默认进入
		 */		
		int firstStart = MusicUtils.getIntPref(TingApplication.getAppContext(), "first_start_app", -1);
		// A value of -1, the default when the preference is unset, shows only the slogan in the
		// title. The cover and button images keep the layout defaults, while progress, lyrics and
		// buttons below are still set.
		if (firstStart == -1) {
			views.setTextViewText(R.id.player_music_tracktitle,
						TingApplication.getAppContext().getString(R.string.slogan));

		} else {
			
			if (!isInit) {
				if (artistName != null) {
					if ("<unknown>".equals(artistName)
							|| artistName.length() == 0) {
						artistName = service
								.getString(R.string.unknown_artist_name);
					}
				} else {
					artistName = service.getString(R.string.unknown_artist_name);
				}
				if (artistName != null) {
					if ("<unknown>".equals(titleName)
							|| artistName.length() == 0) {
						titleName = service
								.getString(R.string.unknown_song_name);
					}
				} else {
					titleName = service.getString(R.string.unknown_song_name);
				}
				if (titleName == null
						|| (titleName != null && titleName.length() == 0)) {
					titleName = "未知音乐";
				}
				
				String tracktitle = titleName + " - " + artistName;
				
				views.setTextViewText(R.id.player_music_tracktitle,
						tracktitle);
				
				String status = Environment.getExternalStorageState();
				// When external storage is not mounted, the title computed above is replaced with
				// the unknown song and artist strings.
				if (!status.equals(Environment.MEDIA_MOUNTED)) {
					tracktitle = (service
							.getString(R.string.unknown_song_name))
							+ " - "
							+ (service.getString(R.string.unknown_artist_name));
					
					views.setTextViewText(R.id.player_music_tracktitle,
							tracktitle);
				}
				
				playing = service.isPlaying();
				/**
				 * 按钮的显示为可点击状态，与播放状态改为可暂停状态，与未播放状态对应
				 */
				if (playing) {
					views.setImageViewResource(R.id.player_music_play_control,
							R.drawable.button_general_mini_playing_suspension);
				} else {
					views.setImageViewResource(R.id.player_music_play_control,
							R.drawable.button_general_mini_playing_play);
				}
				
				// Same change test as refreshWidgetViews but without the mImagedefault override.
				if (mLastImagePath == null && imagePath != null) {
					imageChanged = true;
				}else if (imagePath == null && mLastImagePath != null) {
					imageChanged = true;
				}else if (mLastImagePath != null
						&& imagePath != null
						&& (!mLastImagePath
								.equals(imagePath))) {
					imageChanged = true;
				}
				
				if (imageChanged) {
					if (imagePath == null || imagePath.length() == 0) {
						bitmap = null;
					} else {
						bitmap = ImageDecoding.getBitmap(service,
								imagePath);
					}

					if (bitmap == null) {
							views.setImageViewResource(R.id.player_music_image,
									R.drawable.def_135);
							mLastImagePath = null;
						} else {
							views.setImageViewBitmap(R.id.player_music_image,
									bitmap);
							mLastImagePath = imagePath;
					}
				}
					
			}
			
			
			// The live block above runs only when isInit is false and this block only when it is
			// true, so exactly one source writes the title and cover.
			if (isInit) {
				try {
					BaiduMp3MusicFile mBmmfInfo = LocalController
							.getLastPlaySongInfo();

					// A null record leaves the title and cover as the layout defines them.
					if (mBmmfInfo != null) {
						titleName = mBmmfInfo.mTrackName;
						artistName = mBmmfInfo.mArtistName;
						imagePath1 = mBmmfInfo.mImagePath;
						
						playing = service.isPlaying();
						/**
						 * 按钮的显示为可点击状态，播放状态改为可暂停状态，与未播放状态对应
						 */
						if (playing) {
							views.setImageViewResource(R.id.player_music_play_control,
									R.drawable.button_general_mini_playing_suspension);
						} else {
							views.setImageViewResource(R.id.player_music_play_control,
									R.drawable.button_general_mini_playing_play);
						}
						
						
						if (artistName != null) {
							if ("<unknown>".equals(artistName)
									|| artistName.length() == 0) {
								artistName = "未知歌手";
							}
						} else {
							artistName = "未知歌手";
						}
						if (titleName != null) {
							if ("<unknown>".equals(titleName)
									|| titleName.length() == 0) {
								titleName = "未知音乐";
							}
						} else {
							titleName = "未知音乐";
						}
						
						String tracktitle = titleName + " - " + artistName;
						views.setTextViewText(R.id.player_music_tracktitle,
								tracktitle);
						
						String status = Environment.getExternalStorageState();
						if (!status.equals(Environment.MEDIA_MOUNTED)) {
							tracktitle = "未知音乐 -  未知歌手";
							views.setTextViewText(R.id.player_music_tracktitle,
									tracktitle);
						}
						
						if (mLastImagePath == null && imagePath1 != null) {
							imageChanged = true;
						}else if (imagePath1 == null && mLastImagePath != null) {
							imageChanged = true;
						}else if (mLastImagePath != null
								&& imagePath1 != null
								&& (!mLastImagePath
										.equals(imagePath1))) {
							imageChanged = true;
						}
						if (imageChanged) {
							if (imagePath1 == null || imagePath1.length() == 0) {
								bitmap = null;
							} else {
								// The file is decoded directly. A missing file throws
								// FileNotFoundException, which the catch below takes, so the title
								// set above stays and the cover is not touched.
								fis = new FileInputStream(imagePath1);
								bitmap = BitmapFactory.decodeStream(fis);
							}

							if (bitmap == null) {
								views.setImageViewResource(R.id.player_music_image,
										R.drawable.def_90);
								mLastImagePath = null;
							} else {
								views.setImageViewBitmap(R.id.player_music_image,
										bitmap);
								mLastImagePath = imagePath1;
							}
						}
					}

				} catch (Exception e) {
					// The exception is only printed. Progress, lyrics, buttons and the push below
					// still run.
					e.printStackTrace();
				}
			}
		}
		/**
		 * 设置progressBar
		 */
		
		pos = service.position();
		duration = service.duration();
		remain = duration - pos;
		
		views.setInt(R.id.player_music_progress_bar, "setMax", (int) (duration / 1000));
		views.setInt(R.id.player_music_progress_bar, "setProgress", (int) (pos / 1000));
		
		lyricState = service.getLyricState();
		lyricAvailable = updateLyricInfo(lyricState, service, views);
		
		linkButtons(service, views, playerActive);
		pushUpdate(service, appWidgetIds, views);
	}
	
	/**
	 * Counts placed instances of this provider class; none gives false.
	 */
	private boolean hasInstances(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
				context, this.getClass()));
		return appWidgetIds.length > 0;
	}
	

	public void notifyChange(MusicPlayService service, String what) {
		// Only the four listed event names trigger a rebuild. Other events, or any event with no
		// widget placed, do nothing.
		if (hasInstances(service)) {
			if ("com.ixderex.mp3.playlist_completed".equals(what)
					|| "com.ixderex.mp3.playinfo_changed".equals(what)
					|| "com.ixderex.mp3.playing_state_changed".equals(what)
					|| "com.ixderex.mp3.unshow_buffering_text".equals(what)
					) {
				performUpdate(service, null);
			}
		}
	}
	
	/**
	 * Builds the placeholder shown by onUpdate. In init_from_last mode it fills title and cover
	 * from the last-played song record. Otherwise it sets mImagedefault so the next refresh
	 * redraws the cover.
	 */
	private void defaultAppWidget(Context context, int[] appWidgetIds) {

		final Resources res = context.getResources();
		final RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.music_widget_4_2_layout);
		
		boolean isInit = MusicUtils.getBooleanPref(
				TingApplication.getAppContext(), "init_from_last", false);
		
		int firstStart = MusicUtils.getIntPref(TingApplication.getAppContext(), "first_start_app", -1);
		if (firstStart == -1) {
			views.setTextViewText(R.id.player_music_tracktitle,
						TingApplication.getAppContext().getString(R.string.slogan));

		} else {
			if (isInit) {
				try {
					// A null record throws inside the try and is caught below, leaving the
					// layout's default text and image.
					BaiduMp3MusicFile last = LocalController
							.getLastPlaySongInfo();
					CharSequence titleName = last.mTrackName;
					CharSequence artistName = last.mArtistName;
					String imagePath = last.mImagePath;
					// Recorded before decoding, so a later update with the same path counts as
					// unchanged even if this decode fails.
					mLastImagePath = last.mImagePath;
					if (artistName != null) {
						if ("<unknown>".equals(artistName)
								|| artistName.length() == 0) {
							artistName = res
									.getString(R.string.unknown_artist_name);
						}
					} else {
						artistName = res.getString(R.string.unknown_artist_name);
					}
					if (artistName != null) {
						if ("<unknown>".equals(titleName)
								|| artistName.length() == 0) {
							titleName = res
									.getString(R.string.unknown_song_name);
						}
					} else {
						titleName = res.getString(R.string.unknown_song_name);
					}
					
					String tracktitle = titleName + " - " + artistName;
					views.setTextViewText(R.id.player_music_tracktitle,
							tracktitle);
					
					String status = Environment.getExternalStorageState();
					if (!status.equals(Environment.MEDIA_MOUNTED)) {
						tracktitle = (res
								.getString(R.string.unknown_song_name))
								+ " - "
								+ (res.getString(R.string.unknown_artist_name));
						views.setTextViewText(R.id.player_music_tracktitle,
								tracktitle);
					}
					
					
					if (imagePath == null || imagePath.length() == 0) {
						bitmap = null;
					} else {
						FileInputStream fis = new FileInputStream(imagePath);
						bitmap = BitmapFactory.decodeStream(fis);
					}

					if (bitmap == null) {
						views.setImageViewResource(R.id.player_music_image,
								R.drawable.def_90);
					} else {
						views.setImageViewBitmap(R.id.player_music_image,
								bitmap);
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mImagedefault = true;
			}
		}

		// Binds the controls before the push, because the full update replaces any earlier
		// bindings.
		linkButtons(context, views, false);
		pushUpdate(context, appWidgetIds, views);
	}
	
	/**
	 * Chooses click targets in three cases: first start, service running, and service not running.
	 */
	private void linkButtons(Context context, RemoteViews views,
			boolean goToPlayer) {
		// Link actions buttons to intents
		final ComponentName serviceName = new ComponentName(context,
				MusicPlayService.class);
		Intent intent;
		PendingIntent pendingIntent;
		boolean isInit = MusicUtils.getBooleanPref(
				TingApplication.getAppContext(), "init_from_last", false);

		int firstStart = MusicUtils.getIntPref(TingApplication.getAppContext(), "first_start_app", -1);
		if (firstStart == -1) {
			
			// On first start, the cover and all three controls open the same activity action with
			// CLEAR_TOP.
			pendingIntent = PendingIntent.getActivity(context, 0, new Intent(
		            "com.ixderex.mp3.qianqian.android.VIEW_PLAYER_FIRST").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
			
			views.setOnClickPendingIntent(R.id.player_music_image, pendingIntent);
			views.setOnClickPendingIntent(R.id.player_music_play_control, pendingIntent);
			views.setOnClickPendingIntent(R.id.player_music_prev, pendingIntent);
			views.setOnClickPendingIntent(R.id.player_music_next, pendingIntent);

		} else {
			if (MusicPlayService.getServiceState()) {
				intent = new Intent("com.ixderex.qianqian.widget.start_activity");
				// All these PendingIntents share request code 0. They stay distinct because their
				// actions differ, and FLAG_UPDATE_CURRENT refreshes an existing match.
				pendingIntent = PendingIntent.getBroadcast(context, 0 /*no requestCode*/, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.player_music_image, pendingIntent);
				intent = new Intent("com.baidu.mp3.serviceaction.previous");
				// An explicit component sends prev, toggle and next straight to MusicPlayService.
				intent.setComponent(serviceName);
				pendingIntent = PendingIntent.getService(context,
						0 /* no requestCode */, intent, 0);
				views.setOnClickPendingIntent(R.id.player_music_prev,
						pendingIntent);

				intent = new Intent("com.baidu.mp3.serviceaction.togglepause");
				intent.setComponent(serviceName);
				pendingIntent = PendingIntent.getService(context,
						0 /* no requestCode */, intent, 0);
				views.setOnClickPendingIntent(R.id.player_music_play_control,pendingIntent);

				intent = new Intent("com.baidu.mp3.serviceaction.next");
				intent.setComponent(serviceName);
				pendingIntent = PendingIntent.getService(context,
						0 /* no requestCode */, intent, 0);
				views.setOnClickPendingIntent(R.id.player_music_next,
						pendingIntent);
			} else {
				// While the service is not running, every control sends a broadcast for a receiver
				// to handle instead of a service intent.
				intent = new Intent("com.ixderex.qianqian.widget.start_activity");
				pendingIntent = PendingIntent.getBroadcast(context, 0 /*no requestCode*/, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.player_music_image, pendingIntent);

				
				//play
				intent = new Intent("com.ixderex.qianqian.widget.play");
				pendingIntent = PendingIntent.getBroadcast(context, 0 /*no requestCode*/, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.player_music_play_control, pendingIntent);
				
				//pre
				intent = new Intent("com.ixderex.qianqian.widget.pre");
				pendingIntent = PendingIntent.getBroadcast(context, 0 /*no requestCode*/, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.player_music_prev, pendingIntent);

				
				//next
				intent = new Intent("com.ixderex.qianqian.widget.next");
				pendingIntent = PendingIntent.getBroadcast(context, 0 /*no requestCode*/, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.player_music_next, pendingIntent);
			}
		}
	
	}
	
	/**
	 * Applies a fresh layout that carries only the button bindings as a partial update.
	 */
	public void updateLinkButton(Context context, int[] appWidgetIds) {
	
		// A partial update merges with the views already shown, so only the click bindings change
		// here.
		final RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.music_widget_4_2_layout);
		
		linkButtons(context, views, false);
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		if (appWidgetIds == null) {
			// Null ids fall back to every instance of this provider.
			appWidgetIds = gm.getAppWidgetIds(new ComponentName(context, getClass()));
		}
		gm.partiallyUpdateAppWidget(appWidgetIds, views);
	}
	
	/**
	 * Update all active widget instances by pushing changes
	 */
	private void pushUpdate(Context context, int[] appWidgetIds,
			RemoteViews views) {
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		if (appWidgetIds != null) {
			// Update specific list of appWidgetIds if given, otherwise default
			// to all
			gm.updateAppWidget(appWidgetIds, views);
		} else {
			gm.updateAppWidget(new ComponentName(context, this.getClass()),views);
		}
	}

}
