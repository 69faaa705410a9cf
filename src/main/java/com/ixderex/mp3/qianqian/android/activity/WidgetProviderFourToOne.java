/*
 * Drives a 4x1 music-player home-screen widget by building RemoteViews from one layout and
 * publishing them through AppWidgetManager. The platform callbacks record in preferences that the
 * widget exists, draw a default view, and broadcast a command so the playback service can push its
 * current state. The service then calls refreshWidgetViews or performUpdate (notifyChange filters
 * its events into performUpdate), and each path fills the title, play/pause icon, cover image and
 * progress bar, wires click targets in linkButtons and publishes in pushUpdate. Image-change
 * detection depends on instance fields that persist between calls, so successive updates must go
 * through one instance, which getInstance lazily supplies.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.ImageDecoding;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;

import java.io.FileInputStream;

public class WidgetProviderFourToOne extends AppWidgetProvider {

    /**
     * Lazily created shared instance; the platform still builds its own instances through the
     * public no-arg constructor when it delivers widget broadcasts, and those do not share this
     * one's fields.
     */
    private static WidgetProviderFourToOne sInstance;
    /**
     * Value of the "command" extra in the onUpdate broadcast, asking a runtime-registered receiver
     * to send fresh widget state.
     */
    public static final String CMDAPPWIDGETUPDATE1 = "appwidgetupdate1";
    public static final String CMDAPPWIDGETUPDATE_CLOSE = "appwidgetupdate_close";
    private TextView mMusicLyricView;
    /**
     * Title of the track whose cover was last decoded successfully in refreshWidgetViews.
     */
    private String mAudioName = "";
    /**
     * Path of the cover currently shown; null means the default drawable is showing, so the next
     * non-null path counts as a change and is decoded.
     */
    private String mLastImagePath = null;
    private PreferencesController mPreferencesController;
    /**
     * Last decoded cover, reused whenever the path is unchanged so the file is not decoded on
     * every refresh.
     */
    private Bitmap bitmap = null;
    private BaiduMp3MusicFile mBmmfInfo = null;
    /**
     * Set by defaultAppWidget when nothing was restored; forces the next refreshWidgetViews to
     * reload the cover once, and that call clears it.
     */
    private boolean mImagedefault = false;
    /**
     * Title and artist from the previous refresh, compared so a cover-cache request is sent only
     * when the track identity changes.
     */
    private String mLastTitleName = "";
    private String mLastArtistName = "";

    public WidgetProviderFourToOne() {
    }

    /**
     * Synchronized so two threads racing on the first call cannot each create an instance.
     */
    public static synchronized WidgetProviderFourToOne getInstance() {
        if (sInstance == null) {
            sInstance = new WidgetProviderFourToOne();
        }
        return sInstance;

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // Called when the first instance of this widget is placed; the flag lets other code know a
        // 4x1 widget exists.
        mPreferencesController = PreferencesController.getPreferences(context);
        mPreferencesController.setWighet_4_1_exist(true);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Pushes a default view at once, then asks the service for real state, because the service
        // may not be running to answer.
        mPreferencesController = PreferencesController.getPreferences(context);
        mPreferencesController.setWighet_4_4_exist(true);
        defaultAppWidget(context, appWidgetIds);
        Intent updateIntent = new Intent("com.baidu.mp3.musicservicecommand");
        updateIntent.putExtra("command", CMDAPPWIDGETUPDATE1);
        updateIntent.putExtra("appWidgetIds", appWidgetIds);
        // Only receivers registered at runtime get this broadcast, so it starts no
        // manifest-declared component; if none is registered, the default view pushed above stays
        // in place.
        updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(updateIntent);
    }

    /**
     * Rebuilds the whole widget from the service and pushes it to every instance. When the
     * "init_from_last" preference is true, title, artist and image path come from the last-played
     * record instead of the live service.
     */
    public void refreshWidgetViews(MusicPlayService service) {
        boolean isInit = MusicUtils.getBooleanPref(TingApplication.getAppContext(),
                "init_from_last", false);

        // A fresh RemoteViews is built each call and applied as a full update, so any view not set
        // here falls back to the layout's defaults.
        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.music_widget_4_1_layout);
        if (views != null) {
            if (service != null) {
                String imagepath = service.getImagePath();
                String TitleName = null;
                String ArtistName = null;
                if (isInit) {
                    mBmmfInfo = LocalController.getLastPlaySongInfo();
                    imagepath = mBmmfInfo.mImagePath;
                    TitleName = mBmmfInfo.mTrackName;
                    ArtistName = mBmmfInfo.mArtistName;
                } else {
                    TitleName = service.getAudioName();
                    ArtistName = service.getArtistName();
                }
                // The cover is reloaded when a path appears, disappears or changes, or when
                // mImagedefault is set. Example: last "a.jpg", new "b.jpg" gives true; both null
                // gives false unless mImagedefault forces it.
                boolean ImageSwitch = false;
                if (mLastImagePath == null && imagepath != null) {
                    ImageSwitch = true;
                } else if (imagepath == null && mLastImagePath != null) {
                    ImageSwitch = true;
                } else if (mImagedefault) {
                    ImageSwitch = true;
                    mImagedefault = false;
                } else if (mLastImagePath != null && imagepath != null
                        && !(mLastImagePath.equals(imagepath))) {
                    ImageSwitch = true;
                }

                // 更新圖片 begin
                if ((imagepath == null || imagepath.length() == 0)&& TitleName != null
                        && !TitleName.equals("") && ArtistName != null
                        && !ArtistName.equals("")) {
                    // 歌名或歌手变化时请求服务缓存专辑图片
                    if (!(TitleName.equals(mLastTitleName))
                            || !(ArtistName.equals(mLastArtistName))) {
                        // Only reached when there is no image path and both names are non-empty;
                        // the service is asked to cache the cover for the current audio id, and
                        // only when the title or artist differs from the previous refresh.
                        service.cacheFlowImagesFromOutside(service.getAudioId());
                    }
                }
                // Stored after the comparison above, so the next refresh requests a cover again
                // only if the names change.
                mLastTitleName = TitleName;
                mLastArtistName = ArtistName;
                if (ImageSwitch) {
                    // With no path from the service, a cover path is derived from the service's
                    // artist and album names, even in the last-played branch.
                    if (imagepath == null || imagepath.length() == 0) {
                        String artist = service.getArtistName();
                        String ablum = service.getAlbumName();
                        String imageName = LocalController
                                .buildAlbumImageName(artist, ablum);
                        imagepath = LocalController.getAlbumImagePath(imageName);

                    }
							// An empty or missing path yields no bitmap, which sends control to
							// the default-drawable branch below.
							if (imagepath == null || imagepath.length() == 0) {
								bitmap = null;
							} else {
								bitmap = ImageDecoding.getBitmap(service,imagepath);
							}

							if (bitmap != null) {
								views.setImageViewBitmap(R.id.player_music_image, bitmap);
								// The path is recorded only on a successful decode, so later
								// refreshes with the same path reuse the bitmap.
								mLastImagePath = imagepath;
								mAudioName = service.getAudioName();

							} else {
								views.setImageViewResource(R.id.player_music_image,
										R.drawable.def_90);
								// Cleared on failure so that any later non-null path counts as a
								// change and is decoded again.
								mLastImagePath = null;
							}

                } else if (bitmap != null && mLastImagePath != null) {
                    // Unchanged path: the cached bitmap must be set again because the RemoteViews
                    // starts empty.
                    views.setImageViewBitmap(R.id.player_music_image, bitmap);
                } else {
                    // No change and nothing cached, so the default drawable is shown.
                    views.setImageViewResource(R.id.player_music_image, R.drawable.def_90);
                }// 更新图片 end
                // The play-control icon shows the pause look while playing and the play look
                // otherwise.
                boolean playerActive = service.isPlaying();
                if (playerActive) {
                    views.setImageViewResource(R.id.player_music_play_control,
                            R.drawable.button_general_mini_playing_suspension);
                } else {
                    views.setImageViewResource(R.id.player_music_play_control,
                            R.drawable.button_general_mini_playing_play);
                }

                // "<unknown>" or an empty artist is replaced by the localized unknown-artist
                // string.
                if (ArtistName != null && ("<unknown>".equals(ArtistName) || ArtistName.length() == 0)) {
                    ArtistName = service.getString(R.string.unknown_artist_name);
                }
                if (ArtistName != null && ("<unknown>".equals(TitleName) || ArtistName.length() == 0)) {
                    TitleName = service.getString(R.string.unknown_song_name);
                }

                // A missing or empty title falls back to a fixed literal rather than a string
                // resource.
                if (TitleName == null || (TitleName != null && (TitleName.length() == 0))) {
                    TitleName = "未知音乐";   
                }

                // Shown as "Title - Artist", e.g. "Song - Singer".
                String trackTitle = TitleName + " - " + ArtistName;

                views.setTextViewText(R.id.player_music_tracktitle, trackTitle);
                // Both values are divided by 1000 before the int cast, so max and progress share
                // one unit; e.g. total 245000 and current 61000 give max 245 and progress 61.
                long current = service.position();
                long total = service.duration();
                @SuppressWarnings("unused")
                long remain = total - current;
                views.setInt(R.id.player_music_progress_bar, "setMax",
                        (int) (total / 1000));
                views.setInt(R.id.player_music_progress_bar, "setProgress",
                        (int) (current / 1000));
                // Click targets depend on first-start and service state, which linkButtons reads
                // itself.
                linkButtons(service, views, !service.isStopped());
                // Null ids make pushUpdate target every instance of this provider.
                pushUpdate(service, null, views);
            }
        }
    }

    /**
     * Rebuilds the widget for the given ids, or for all instances when appWidgetIds is null.
     * Unlike refreshWidgetViews, it shows the slogan before the first app start, checks external
     * storage, and neither reads mImagedefault nor asks the service to cache covers.
     */
    public void performUpdate(MusicPlayService service, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.music_widget_4_1_layout);

        boolean ImageSwitch = false;
        String titleName = service.getAudioName();
        String albumName = service.getArtistName();
        String iamgePath = service.getImagePath();
        // Passed to linkButtons: true unless the service reports it is stopped.
        final boolean force = service.isStopped() ? false : true;

        boolean isInit = MusicUtils.getBooleanPref(
                TingApplication.getAppContext(), "init_from_last", false);

        int firstStart = MusicUtils.getIntPref(
                TingApplication.getAppContext(), "first_start_app", -1);
        // -1 is the default when "first_start_app" was never stored; only the slogan is set, and
        // the image and play icon keep their layout defaults, while progress and buttons are still
        // set below.
        if (firstStart == -1) {
            views.setTextViewText(R.id.player_music_tracktitle,
                    TingApplication.getAppContext().getString(R.string.slogan));

        } else {
            // Live-service branch; the last-played branch below runs only when "init_from_last" is
            // true.
            if (!isInit) {
                if (albumName != null) {
                    // "<unknown>", empty or null artist all become the localized unknown-artist
                    // string.
                    if ("<unknown>".equals(albumName) || albumName.length() == 0) {
                        albumName = service.getString(R.string.unknown_artist_name);
                    }
                } else {
                    albumName = service.getString(R.string.unknown_artist_name);
                }
                if (albumName != null) {
                    if ("<unknown>".equals(titleName) || albumName.length() == 0) {
                        titleName = service.getString(R.string.unknown_song_name);
                    }
                } else {
                    titleName = service.getString(R.string.unknown_song_name);
                }

                // A still empty or null title falls back to the fixed literal.
                if (titleName == null || (titleName != null && (titleName.length() == 0))) {
                    titleName = "未知音乐";   
                }

                String trackTitle = titleName + " - " + albumName;

                views.setTextViewText(R.id.player_music_tracktitle, trackTitle);
                String sdStatus = Environment.getExternalStorageState();
                boolean sdCardExist = sdStatus.equals(Environment.MEDIA_MOUNTED);
                // With external storage not mounted, the title set just above is replaced by the
                // localized unknown-title and unknown-artist pair.
                if (sdCardExist == false) {
                    trackTitle = service.getString(R.string.unknown_song_name)
                            + " - "
                            + service.getString(R.string.unknown_artist_name);
                    views.setTextViewText(R.id.player_music_tracktitle, trackTitle);
                }
                // 更新播放暂停按钮图标
                boolean playerActive = service.isPlaying();
                if (playerActive) {
                    views.setImageViewResource(R.id.player_music_play_control,
                            R.drawable.button_general_mini_playing_suspension);
                } else {
                    views.setImageViewResource(R.id.player_music_play_control,
                            R.drawable.button_general_mini_playing_play);
                }
                // 更新图片
                if (mLastImagePath == null && iamgePath != null) {
                    // Same change test as refreshWidgetViews minus the mImagedefault case: a path
                    // appears, disappears or differs from mLastImagePath.
                    ImageSwitch = true;
                } else if (iamgePath == null && mLastImagePath != null) {
                    ImageSwitch = true;
                } else if (mLastImagePath != null && iamgePath != null
                        && !(mLastImagePath.equals(iamgePath))) {
                    ImageSwitch = true;
                }
                if (ImageSwitch) {
				// An empty path clears the bitmap so the default drawable is set and
				// mLastImagePath reset.
				if (iamgePath == null || iamgePath.length() == 0) {
					bitmap = null;
				} else {
					bitmap = ImageDecoding.getBitmap(service, iamgePath);
				}

				// A failed decode shows the default and resets the recorded path, so the next real
				// path is tried again.
				if (bitmap == null) {
					views.setImageViewResource(R.id.player_music_image,
							R.drawable.def_90);
					mLastImagePath = null;
				} else {
					views.setImageViewBitmap(R.id.player_music_image, bitmap);
					mLastImagePath = iamgePath;
				}

                } else if (mLastImagePath != null && bitmap != null) {
                    // Unchanged path: the cached bitmap is set again; with nothing cached, no
                    // image is set and the layout default shows.
                    views.setImageViewBitmap(R.id.player_music_image, bitmap);
                }
            }
            if (isInit) {
                // Opening the image file can throw a checked FileNotFoundException; any exception
                // is printed and the views built so far are still pushed below.
                try {
                    BaiduMp3MusicFile mLastPlaySong = LocalController
                            .getLastPlaySongInfo();
                    // A null record skips all view changes here, leaving the title unset.
                    if (mLastPlaySong != null) {

                        titleName = mLastPlaySong.mTrackName;
                        albumName = mLastPlaySong.mArtistName;
                        iamgePath = mLastPlaySong.mImagePath;
                        // 更新播放暂停按钮图标
                        boolean playerActive = service.isPlaying();
                        if (playerActive) {
                            views.setImageViewResource(R.id.player_music_play_control,
                                    R.drawable.button_general_mini_playing_suspension);
                        } else {
                            views.setImageViewResource(R.id.player_music_play_control,
                                    R.drawable.button_general_mini_playing_play);
                        }
                        if (albumName != null) {
                            if ("<unknown>".equals(albumName) || albumName.length() == 0) {
                                // This branch uses fixed literals, not string resources, for
                                // unknown artist and title.
                                albumName = "未知歌手";
                            }
                        } else {
                            albumName = "未知歌手";
                        }
                        if (titleName != null) {
                            if ("<unknown>".equals(titleName) || titleName.length() == 0) {
                                titleName = "未知音乐";
                            }
                        } else {
                            titleName = "未知音乐";
                        }
                        if (titleName == null
                                || (titleName != null && (titleName.length() == 0))) {
                            titleName = "未知音乐";   
                        }
                        if (albumName == null
                                || (albumName != null && (albumName.length() == 0))) {
                            albumName = "未知歌手";
                        }

                        String trackTitle = titleName + " - " + albumName;

                        views.setTextViewText(R.id.player_music_tracktitle, trackTitle);

                        String sdStatus = Environment.getExternalStorageState();
                        boolean sdCardExist = sdStatus
                                .equals(Environment.MEDIA_MOUNTED);
                        if (sdCardExist == false) {
                            // Without mounted external storage the literal unknown pair replaces
                            // the title.
                            trackTitle = "未知音乐" + " -  " + "未知歌手";
                            views.setTextViewText(R.id.player_music_tracktitle,
                                    trackTitle);
                        }
                        // 更新图片
                        if (mLastImagePath == null && iamgePath != null) {
                            ImageSwitch = true;
                        } else if (iamgePath == null && mLastImagePath != null) {
                            ImageSwitch = true;
                        } else if (mLastImagePath != null && iamgePath != null
                                && !(mLastImagePath.equals(iamgePath))) {
                            ImageSwitch = true;
                        }
                        if (ImageSwitch) {
						if (iamgePath == null || iamgePath.length() == 0) {
							bitmap = null;
						} else {
							// Decodes straight from a file stream instead of ImageDecoding.
							FileInputStream fis = new FileInputStream(iamgePath);
							bitmap = BitmapFactory.decodeStream(fis);
						}

						// On failure the default drawable is shown and the recorded path cleared.
						if (bitmap == null) {
							views.setImageViewResource(R.id.player_music_image,
									R.drawable.def_90);
							mLastImagePath = null;
						} else {
							views.setImageViewBitmap(R.id.player_music_image, bitmap);
							mLastImagePath = iamgePath;
						}

                        } else if (mLastImagePath != null && bitmap != null) {
                            // Unchanged path: the cached bitmap is set again.
                            views.setImageViewBitmap(R.id.player_music_image, bitmap);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // Progress is set in every branch, including first start.
        long current = service.position();
        long total = service.duration();
        @SuppressWarnings("unused")
        long remain = total - current;
        views.setInt(R.id.player_music_progress_bar, "setMax",
                (int) (total / 1000));
        views.setInt(R.id.player_music_progress_bar, "setProgress",
                (int) (current / 1000));

        linkButtons(service, views, force);
        // Null ids update all instances; given ids update only those.
        pushUpdate(service, appWidgetIds, views);
    }

    /**
     * Looks up the ids bound to this provider class; an empty array means no widget is placed.
     */
    private boolean hasInstances(Context context) {

        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        int[] appWidgetIds = appWidgetManager
                .getAppWidgetIds(new ComponentName(context, getClass()));
        return (appWidgetIds.length > 0) ? true : false;
    }

    public void notifyChange(MusicPlayService service, String what) {
        // Skips all view building when no widget is on the home screen.
        if (hasInstances(service)) {
            // Only these four events trigger a rebuild; any other value, including null, is
            // ignored.
            if ("com.ixderex.mp3.playlist_completed".equals(what)
                    || "com.ixderex.mp3.playinfo_changed".equals(what)
                    || "com.ixderex.mp3.playing_state_changed".equals(what)
                    || "com.ixderex.mp3.unshow_buffering_text".equals(what)) {
                performUpdate(service, null);
            }
        }
    }

    /**
     * Builds the view shown at onUpdate before the service replies: the slogan before the first
     * start, the last-played track when "init_from_last" is true, and otherwise only a flag asking
     * the next refresh to reload the cover.
     */
    private void defaultAppWidget(Context context, int[] appWidgetIds) {
        final Resources res = context.getResources();
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.music_widget_4_1_layout);
        String titleName, albumName, iamgePath;
        boolean isInit = MusicUtils.getBooleanPref(
                TingApplication.getAppContext(), "init_from_last", false);
        int firstStart = MusicUtils.getIntPref(
                TingApplication.getAppContext(), "first_start_app", -1);
        if (firstStart == -1) {
            views.setTextViewText(R.id.player_music_tracktitle,
                    TingApplication.getAppContext().getString(R.string.slogan));

        } else if (isInit) {
            try {
                BaiduMp3MusicFile mLastPlaySong = LocalController
                        .getLastPlaySongInfo();
                titleName = mLastPlaySong.mTrackName;
                albumName = mLastPlaySong.mArtistName;
                iamgePath = mLastPlaySong.mImagePath;
                // Records the restored path so later change detection compares against it.
                mLastImagePath = mLastPlaySong.mImagePath;
                // "<unknown>", empty or null artist becomes the localized unknown-artist string.
                if (albumName != null) {
                    if ("<unknown>".equals(albumName) || albumName.length() == 0) {
                        albumName = res.getString(R.string.unknown_artist_name);
                    }
                } else {
                    albumName = res.getString(R.string.unknown_artist_name);
                }
                if (albumName != null) {
                    if ("<unknown>".equals(titleName) || albumName.length() == 0) {
                        titleName = res.getString(R.string.unknown_song_name);
                    }
                } else {
                    titleName = res.getString(R.string.unknown_song_name);
                }

                // Shown as "Title - Artist".
                String trackTitle = titleName + " - " + albumName;

                views.setTextViewText(R.id.player_music_tracktitle, trackTitle);
                String sdStatus = Environment.getExternalStorageState();
                boolean sdCardExist = sdStatus.equals(Environment.MEDIA_MOUNTED);
                // Without mounted external storage the localized unknown pair replaces the title.
                if (sdCardExist == false) {
                    trackTitle = res.getString(R.string.unknown_song_name)
                            + " - " + res.getString(R.string.unknown_artist_name);
                    views.setTextViewText(R.id.player_music_tracktitle, trackTitle);
                }
                // 更新图片
                if (iamgePath == null || iamgePath.length() == 0) {
                    bitmap = null;
                } else {
                    FileInputStream fis = new FileInputStream(iamgePath);
                    bitmap = BitmapFactory.decodeStream(fis);
                }
                if (bitmap == null) {
                    views.setImageViewResource(R.id.player_music_image,
                            R.drawable.def_90);
                } else {
                    views.setImageViewBitmap(R.id.player_music_image, bitmap);
                }

            } catch (Exception e) {
                // Any failure, such as a missing image file, is printed and the widget is still
                // pushed below with whatever was set.
                e.printStackTrace();
            }
        } else {
            // Nothing restored, so the next refreshWidgetViews must reload the cover even if its
            // path matches.
            mImagedefault = true;
        }
        // Buttons are wired here too, so the default widget responds to taps before the service
        // answers.
        linkButtons(context, views, false);
        pushUpdate(context, appWidgetIds, views);

    }

    /**
     * Assigns tap targets in one of three modes. Before the first start, all four views open the
     * player activity. While the service reports itself running, the image sends a broadcast and
     * prev, play/pause and next go to MusicPlayService as explicit intents. Otherwise, all four
     * send broadcasts.
     */
    private void linkButtons(Context context, RemoteViews views,
                             boolean playerActive) {
        ComponentName thisService = new ComponentName(context, MusicPlayService.class);
        Intent serviceCtl = null;
        PendingIntent pi = null;
        boolean isInit = MusicUtils.getBooleanPref(
                TingApplication.getAppContext(), "init_from_last", false);

        int firstStart = MusicUtils.getIntPref(
                TingApplication.getAppContext(), "first_start_app", -1);

        // Every target opens the same activity action, with FLAG_ACTIVITY_CLEAR_TOP so activities
        // above an existing instance of it are cleared.
        if (firstStart == -1) {
            Intent startAppintent = new Intent(
                    "com.ixderex.mp3.qianqian.android.VIEW_PLAYER_FIRST")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 is shared by every PendingIntent here; they stay distinct because
            // intent matching compares the action, and each action differs.
            pi = PendingIntent.getActivity(context, 0, startAppintent, 0);
            views.setOnClickPendingIntent(R.id.player_music_image, pi);
            views.setOnClickPendingIntent(R.id.player_music_play_control, pi);
            views.setOnClickPendingIntent(R.id.player_music_prev, pi);
            views.setOnClickPendingIntent(R.id.player_music_next, pi);
        } else if (MusicPlayService.getServiceState() == true) {
            Intent appintent = new Intent(
                    "com.ixderex.qianqian.widget.start_activity");
            pi = PendingIntent.getBroadcast(context, 0, appintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.player_music_image, pi);

            serviceCtl = new Intent("com.baidu.mp3.serviceaction.previous");
            serviceCtl.setComponent(thisService);
            // Flags 0 reuse any existing matching PendingIntent unchanged, which suffices because
            // these intents carry no extras.
            pi = PendingIntent.getService(context, 0, serviceCtl, 0);
            views.setOnClickPendingIntent(R.id.player_music_prev, pi);

            serviceCtl = new Intent("com.baidu.mp3.serviceaction.togglepause");
            serviceCtl.setComponent(thisService);
            pi = PendingIntent.getService(context, 0, serviceCtl, 0);
            views.setOnClickPendingIntent(R.id.player_music_play_control, pi);

            serviceCtl = new Intent("com.baidu.mp3.serviceaction.next");
            serviceCtl.setComponent(thisService);
            pi = PendingIntent.getService(context, 0, serviceCtl, 0);
            views.setOnClickPendingIntent(R.id.player_music_next, pi);
        } else {
            // Service not running: taps become broadcasts instead of service calls.
            Intent appintent = new Intent(
                    "com.ixderex.qianqian.widget.start_activity");
            pi = PendingIntent.getBroadcast(context, 0, appintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.player_music_image, pi);

            appintent = new Intent("com.ixderex.qianqian.widget.play");
            pi = PendingIntent.getBroadcast(context, 0, appintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.player_music_play_control, pi);

            appintent = new Intent("com.ixderex.qianqian.widget.pre");
            pi = PendingIntent.getBroadcast(context, 0, appintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.player_music_prev, pi);

            appintent = new Intent("com.ixderex.qianqian.widget.next");
            pi = PendingIntent.getBroadcast(context, 0, appintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.player_music_next, pi);
        }

    }

    /**
     * Rebinds only the click targets and applies them as a partial update to the given ids, or to
     * all instances when the ids are null.
     */
    public void updateLinkButton(Context context, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.music_widget_4_1_layout);
        // A partial update merges into what earlier full updates set, so only click targets change
        // while title, image and progress remain.
        linkButtons(context, views, false);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetIds == null) {
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
        }
        appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);
    }

    /**
     * Applies the views as a full replacement, either to the given ids or, when they are null, to
     * every instance of this provider via its ComponentName.
     */
    private void pushUpdate(Context context, int[] appWidgetIds,
                            RemoteViews views) {
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        if (appWidgetIds != null) {
            appWidgetManager.updateAppWidget(appWidgetIds, views);
        } else {
            appWidgetManager.updateAppWidget(
                    new ComponentName(context, getClass()), views);
        }
    }

}
