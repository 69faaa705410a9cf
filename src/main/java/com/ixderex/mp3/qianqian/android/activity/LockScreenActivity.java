/*
 * Shows a lock-screen player above the keyguard, with a clock and date refreshed each minute, the
 * current song and artist, a cover image, and previous, play and next buttons that drive the bound
 * play service. onCreate binds the service. onServiceConnected and onResume then refresh track
 * info, button state and cover in that order, because the cover lookup reads the names the first
 * step stores. onStart registers for playback broadcasts and starts the minute timer, and onStop
 * undoes both and finishes the activity, so each showing builds a fresh instance.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.loader.image.DefaultCoverLoader;
import com.baidu.music.loader.image.ImageUtils;
import com.baidu.music.log.LogUtil;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.defaults.DefaultTextConstants;
import com.ixderex.mp3.qianqian.android.service.PlayService;
import com.ixderex.mp3.qianqian.android.service.PlayServiceStub;
import com.ixderex.mp3.qianqian.android.utils.AppUtils;
import com.ixderex.mp3.qianqian.android.utils.PlaybackController;

import java.util.Calendar;
import java.util.Timer;

public class LockScreenActivity extends Activity implements ServiceConnection {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus Calendar.SUNDAY, so entry 0 is Sunday and entry 6 is
	 * Saturday; the order must match that mapping.
	 */
	static private final String[] weekDayNames = {
		"周日","周一","周二","周三","周四","周五","周六"
	};
	/**
	 * Track names cached by updateTrackInfo and read by updateAlbumArt for the cover lookup; after
	 * a successful update artist and album are never blank, but the song name may be.
	 */
	private String songName;
	private String artistName; 
	private String albumName;
	private TextView timeText;
	private TextView dateText;
	private TextView songText;
	private TextView singerText;
	private ImageView albumArtView;
	private ImageView playButton;
	private ImageView previousButton;
	private ImageView nextButton;
	TextView hintText;
	int timerOffset;
	private Timer minuteTimer;
	RelativeLayout unlockBar;
	ImageView unlockButton;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; every method here that
	 * calls it checks for null first.
	 */
	PlayService playService;
	private PlaybackController serviceBinding;
	boolean hasUnlocked = false;
	/**
	 * togglePlayback handles only 1 and 2 and flips between them on each tap.
	 */
	int playState = 1;
	boolean pendingFlag = false;
	Handler updateHandler = new UpdateHandler(this);
	private BroadcastReceiver playStateReceiver = new PlayStateReceiver(this);
	
	/**
	 * Shows the pause icon while the service reports playing, and the play icon otherwise,
	 * including when no service is bound; a RemoteException leaves the current icon.
	 */
	final void updatePlayButton() {
		try {
			Resources res = getResources();
			if (playService != null && playService.isPlaying()) {
				playButton.setImageDrawable(res.getDrawable(R.drawable.lock_screen_pause));
			} else {
				playButton.setImageDrawable(res.getDrawable(R.drawable.lock_screen_play));
			}
		} catch (android.os.RemoteException e) {
		}
	}
	
	/**
	 * Copies song, artist and album from the service, putting default text in place of a blank
	 * artist or album, then shows song and artist. Does nothing without a service; a
	 * RemoteException part way leaves earlier fields updated and the views unchanged.
	 */
	final void updateTrackInfo() {
		if (playService != null) {
			try {
				songName = playService.getSongName();
				artistName = playService.getArtistName();
				albumName = playService.getAlbumName();
				LogUtil.debug("LockScreenActivity","updateTrackInfo artist="+artistName+" song="+songName);
				if (ImageUtils.isBlank(artistName)) {
					artistName = DefaultTextConstants.defaultArtist;
				}
				if (ImageUtils.isBlank(albumName)) {
					albumName = DefaultTextConstants.defaultAlbum;
				}
				songText.setText(songName);
				singerText.setText(artistName);
				LogUtil.info("LockScreenActivity", "+++updateTrackInfo,audioName:"+songName);
			} catch (RemoteException e) {
			}
		}
	}
	
	static void setUnlockOffset(LockScreenActivity activity, int offset) {
	}
	
	static void setUnlocked(LockScreenActivity activity, boolean unlocked) {
		activity.hasUnlocked = true;
	}
	
	/**
	 * Looks up a cover by the cached artist, album and song, and hides the image view when none is
	 * found. When a cover exists and a track is loaded, a blank artist label is refilled from the
	 * service, but only if the service now returns a non-blank artist.
	 */
	final void updateAlbumArt() {
		
		Bitmap bitmap = DefaultCoverLoader.getInstance().getCover(artistName, albumName, songName);
		if (bitmap == null) {
			albumArtView.setVisibility(View.GONE);
		} else {
			albumArtView.setImageBitmap(bitmap);
			albumArtView.setVisibility(View.VISIBLE);
			if (playService != null) {
				try {
					if (playService.isTrackLoaded()) {
						CharSequence lastArtist = singerText.getText();
						if (lastArtist != null && ImageUtils.isBlank(lastArtist.toString())) {
							String artistName = playService.getArtistName();
							LogUtil.debug("LockScreenActivity", "updateSongInfo lastArtist= " + lastArtist.toString() + "artistName=" + artistName);
							if (!ImageUtils.isBlank(artistName)) {
								singerText.setText(artistName);
							}
						}
					}
				} catch (RemoteException e) {
					LogUtil.error("LockScreenActivity", "updateSongInfo, e="+e);
				}
			}
		}
	}
	
	/**
	 * Formats local time as zero-padded 24-hour hours and minutes, so 9:05 becomes 09:05, and the
	 * date as month, the localized month suffix, day, the localized day suffix, a space and the
	 * weekday name.
	 */
	final void updateClock() {
		long now = System.currentTimeMillis();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(now);
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int minute = time.get(Calendar.MINUTE);
		int month = time.get(Calendar.MONTH)+1; //begins from 0
		int day = time.get(Calendar.DAY_OF_MONTH);
		int weekDay = time.get(Calendar.DAY_OF_WEEK); //begins from 1
		StringBuilder sb = new StringBuilder();
		
		if (hour < 10) {
			sb.append("0"+hour);
		} else {
			sb.append(""+hour);
		}
		sb.append(":");
		if (minute < 10) {
			sb.append("0"+minute);
		} else {
			sb.append(""+minute);
		}
		timeText.setText(sb);
		
		StringBuilder buffer = new StringBuilder(String.valueOf(month)).append(getResources().getString(R.string.month))
				.append(day).append(getResources().getString(R.string.day)).append(" ");
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting SUNDAY gives 0 to 6, so
		// Wednesday, which is 4, maps to index 3.
		buffer.append(weekDayNames[weekDay-Calendar.SUNDAY]);
		dateText.setText(buffer.toString());
	}
	
	// Toggles play/pause, or asks the widget to start playback when the service cannot toggle directly.
	static void togglePlayback(LockScreenActivity activity) {
		if (activity.playService != null) {
			try {
				// While the service is preparing or buffering, no toggle is attempted here and the
				// widget play broadcast is sent instead.
				if (!activity.playService.isPreparing() && !activity.playService.isBuffering()) {
					// Both known states make the same pause-or-play call and icon refresh; only
					// the stored value differs, and any other value just logs.
					if (activity.playState == 2) {
						activity.playState = 1;
						try {
							if (activity.playService != null) {
								if (activity.playService.isPlaying()) {
									activity.playService.pause();
								} else {
									activity.playService.play();
								}
								activity.updatePlayButton();
							} else {
								LogUtil.info("LockScreenActivity", "play button clicked,but mPlayService==null");
							}
						} catch (RemoteException e) {
						}
					} else if (activity.playState == 1) {
						activity.playState = 2;
						try {
							if (activity.playService != null) {
								if (activity.playService.isPlaying()) {
									activity.playService.pause();
								} else {
									activity.playService.play();
								}
								activity.updatePlayButton();
							}
						} catch (RemoteException e) {
						}
					} else {
						LogUtil.info("LockScreenActivity", "NO STATE");
					}
				} else {
					activity.sendBroadcast(new Intent("com.qianqian.widget.play"));
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Ignored when no service is bound; a RemoteException is dropped.
	 */
	static void playPrevious(LockScreenActivity activity) {
		if (activity.playService != null) {
			try {
				activity.playService.prev();
			} catch (RemoteException e) {
			}
		}
	}
	
	/**
	 * Asks the service for the next track, passing true; ignored when no service is bound.
	 */
	static void playNext(LockScreenActivity activity) {
		if (activity.playService != null) {
			try {
				activity.playService.next(true);
			} catch (RemoteException e) {
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the window appear above the keyguard and dismiss a non-secure keyguard
		// when it is shown.
		getWindow().addFlags( 
	        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
	        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); 
		setContentView(R.layout.lock_screen_layout);
		this.timeText = (TextView) findViewById(R.id.time);
		this.dateText = (TextView) findViewById(R.id.date);
		this.songText = (TextView) findViewById(R.id.song);
		this.singerText = (TextView) findViewById(R.id.singer);
		this.hintText = (TextView) findViewById(R.id.hint);
		this.hintText.post(new HintRunnable(this));
		this.albumArtView = (ImageView) findViewById(R.id.album_pic);
		
		this.playButton = (ImageView) findViewById(R.id.play);
		this.previousButton = (ImageView) findViewById(R.id.previous);
		this.nextButton = (ImageView) findViewById(R.id.next);
		this.unlockBar = (RelativeLayout) findViewById(R.id.unlock_bar);
		this.unlockButton = (ImageView) findViewById(R.id.unlock_button);
		this.unlockButton.setDrawingCacheEnabled(true);
		this.unlockButton.setOnTouchListener(new UnlockTouchListener(this));
		
		this.playButton.setOnClickListener(new PlayClickListener(this));
		this.previousButton.setOnClickListener(new PreviousClickListener(this));
		this.nextButton.setOnClickListener(new NextClickListener(this));
		// Binding completes later; until onServiceConnected runs, playService is null, so
		// onResume's refresh leaves the text unset and shows the play icon.
		this.serviceBinding = AppUtils.bind(LockScreenActivity.this, this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate, using the handle bind returned.
		AppUtils.unbind(serviceBinding);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean finished = false;
		switch (keyCode) {
		// Back is consumed by returning true, so it does not close the lock screen; other keys get
		// default handling.
		case KeyEvent.KEYCODE_BACK:
			finished = true;
			break;
			
		default:
			finished = super.onKeyDown(keyCode, event);
		}
		return finished;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		updateTrackInfo();
		updatePlayButton();
		updateAlbumArt();
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		LogUtil.error("LockScreenActivity", "onServiceConnected");
		// Wraps the binder as the play service interface, then refreshes the views in the same
		// order as onResume.
		playService = PlayServiceStub.asInterface(service);
		updateTrackInfo();
		updatePlayButton();
		updateAlbumArt();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName className) {
		playService = null;
	}
	
	@Override
	public void onStart() {
		LogUtil.info("LockScreenActivity", "onStart");
		super.onStart();
		IntentFilter playStateFilter = new IntentFilter();
		playStateFilter.addAction("com.ixderex.mp3.playing_state_changed");
		playStateFilter.addAction("com.ixderex.mp3.playlist_queue_changed");
		playStateFilter.addAction("com.ixderex.mp3.playinfo_changed");
		playStateFilter.addAction("com.ixderex.mp3.playlist_completed");
		playStateFilter.addAction("com.ixderex.mp3.refresh_progressbar");
		playStateFilter.addAction("com.ixderex.mp3.stream_open_complete");
		playStateFilter.addAction("com.ixderex.mp3.refresh_image");
		// Paired with the unregisterReceiver call in onStop, so each start registers once and each
		// stop removes that registration.
		registerReceiver(playStateReceiver, playStateFilter);
		updateClock();
		long now = System.currentTimeMillis();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(now);
		int sec = time.get(Calendar.SECOND);
		minuteTimer = new Timer();
		// The first tick waits for the next minute boundary. At 25 seconds past the minute the
		// delay is 60000 - 25000 = 35000 ms, and ticks then follow every 60000 ms. At 0 seconds
		// the first tick waits a full minute, and the clock drawn just above covers the gap.
		minuteTimer.scheduleAtFixedRate(new ClockTickTask(this), 60*1000-sec*1000, 60*1000L);
	}
	
	@Override
	public void onStop() {
		LogUtil.info("LockScreenActivity", "onStop");
		super.onStop();
		unregisterReceiver(playStateReceiver);
		// A cancelled Timer cannot be scheduled again, which is why onStart creates a new one each
		// time.
		minuteTimer.cancel();
		minuteTimer.purge();
		// Finishing on every stop keeps the lock screen out of the back stack once it leaves view.
		finish();
	}
}
