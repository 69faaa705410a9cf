/*
 * A mini now-playing bar that inflates its own layout, shows the current track's name, artist,
 * cover and progress, and turns clicks into calls on a MainUiCallback. Most methods do nothing
 * until setPlayService supplies a PlayService. updateTrackInfo stores the duration that
 * updateProgress uses to scale the position onto a 0..1000 seek bar. While the next button is
 * held, its tick listener drives seek, and pendingSeekPosition then replaces the service position
 * on the bar. Most RemoteExceptions from the service are swallowed, leaving the views as they
 * were.
 */
package com.baidu.music.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.util.StringUtils;
import com.baidu.music.loader.image.DefaultCoverLoader;
import com.baidu.music.loader.image.ImageUtils;
import com.baidu.music.log.LogUtil;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.activity.MusicPlayingActivity;
import com.ixderex.mp3.qianqian.android.stats.StatisticsManager;
import com.ixderex.mp3.qianqian.android.service.PlayService;
import com.ixderex.mp3.qianqian.android.utils.AppUtils;
import com.ixderex.mp3.qianqian.android.widget.AlwaysMarqueeTextView;
import com.ixderex.mp3.qianqian.android.widget.RepeatingImageButton;
import com.ixderex.mp3.qianqian.android.widget.ProgressListener;

import java.util.Date;

public class MusicPlayerMinibar extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener {

	private static final String TAG = MusicPlayerMinibar.class.getSimpleName();

	private Context context;

	private Resources resources;

	private LayoutInflater inflater;

	private ViewGroup container;

	ImageView albumImage;

	private SeekBar progressBar;

	private AlwaysMarqueeTextView trackNameText;

	private TextView artistText;

	private ImageButton playlistButton;

	private ImageButton controlButton;

	private RepeatingImageButton nextButton;

	private boolean playlistVisible;

	private MainUiCallback listener;

	private View.OnClickListener extraClickListener;

	private PlayService playService;

	/**
	 * seekBasePosition is the point that hold-to-seek steps are measured from; pendingSeekPosition
	 * of -1 means no seek is in progress; lastSeekOffset is the scaled hold time at the last real
	 * seekTo, used to throttle seeks.
	 */
	private long seekBasePosition = 0;
	private long pendingSeekPosition = -1;
	private long lastSeekOffset;

	/**
	 * Set by updateTrackInfo and clamped to zero or more; while it is zero, updateProgress shows
	 * an empty bar.
	 */
	private long mDuration;

	/**
	 * Only 1 and 2 are acted on by togglePlayback; setPlayState turns any other value into 0,
	 * which togglePlayback only logs.
	 */
	private int playState = 1;

	private Animation appearAnimation;
	private Animation awayAnimation;

	public MusicPlayerMinibar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		resources = this.context.getResources();
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.ui_mini_bar_widget, this, true);
		trackNameText = (AlwaysMarqueeTextView) this
				.findViewById(R.id.mb_text_trackname);
		artistText = (TextView) this.findViewById(R.id.mb_text_artist);

		albumImage = (ImageView) this.findViewById(R.id.mb_image);
		albumImage.setOnClickListener(this);

		container = (ViewGroup) this.findViewById(R.id.mb_container);
		container.setOnClickListener(this);

		progressBar = (SeekBar) this.findViewById(R.id.mb_progress_bar);
		// With a max of 1000, progress is in thousandths of the track duration.
		progressBar.setMax(1000);
		// onTouch consumes touches on the bar, so the user cannot drag it.
		progressBar.setOnTouchListener(this);

		playlistButton = (ImageButton) this.findViewById(R.id.mb_list);
		playlistButton.setOnClickListener(this);

		controlButton = (ImageButton) this.findViewById(R.id.mb_control);
		controlButton.setOnClickListener(this);

		nextButton = (RepeatingImageButton) this.findViewById(R.id.mb_next);
		nextButton.setOnClickListener(this);
		// progressListener is already set here because field initializers run before the
		// constructor body, even though its declaration comes later in the source.
		nextButton.setProgressListener(progressListener, 300L);

		appearAnimation = AnimationUtils.loadAnimation(this.context,
				R.anim.album_image_appear);
		awayAnimation = AnimationUtils.loadAnimation(this.context,
				R.anim.album_image_away);
		awayAnimation.setAnimationListener(new AwayAnimationListener(this));

	}

	private void setPlayState(int state) {
		if (state < 0 || state > 2)
			state = 0;
		playState = state;
	}

	private ProgressListener progressListener = new PlaybackTickListener(this);

	/**
	 * Returns how many milliseconds remain until the position reaches the next whole second, or
	 * 500 when there is no service or a remote call fails.
	 */
	public final long updateProgress() {
		if (playService == null) {
			return 500;
		}
		try {
			long pos;
			if (pendingSeekPosition < 0) {
				pos = playService.getCurrentPosition();
			} else {
				pos = pendingSeekPosition;
			}

			// For example, pos 12345 gives 1000 - 345 = 655.
			long remaining = 1000 - pos % 1000;
			long bufferedPosition;
			// The buffered value goes to the bar without being scaled against the duration, and
			// negative values are clamped to 0.
			bufferedPosition = playService.getBufferPosition();
			if (bufferedPosition < 0) {
				bufferedPosition = 0;
			}
			updatePlayButton();

			if (pos < 0 || mDuration <= 0) {
				progressBar.setProgress(0);
				progressBar.setSecondaryProgress(0);
			} else {

				// With mDuration 200000 (200 s), a pos whose whole seconds are 199 to 201 shows a
				// full bar, while pos 150000 shows 1000*150000/200000 = 750. The product is
				// computed in long, so it does not overflow.
				if (pos / 1000 < (mDuration / 1000) - 1
						|| pos / 1000 >= (mDuration / 1000) + 2) {
					progressBar.setProgress((int) (1000 * pos / mDuration));
					progressBar.setSecondaryProgress((int) bufferedPosition);
				} else {
					// Within a second or two of the end: show the bar as full
					progressBar.setProgress(1000);
					progressBar.setSecondaryProgress((int) bufferedPosition);
				}
			}
			return remaining;
		} catch (RemoteException e) {
			return 500;
		}
	}

	public final void setPlayService(PlayService playService) {
		this.playService = playService;
	}

	public final void updatePlayButton() {
		try {
			if (playService != null && playService.isPlaying()) {
				controlButton.setImageDrawable(resources
						.getDrawable(R.drawable.button_general_mini_playing_suspension));
			} else {
				controlButton.setImageDrawable(resources
						.getDrawable(R.drawable.button_general_mini_playing_play));
			}
		} catch (RemoteException ex) {
		}
	}

	// Seeking while the next button is held: what == 0 starts, what > 0
	// continues and what < 0 releases and commits the position.
	public final void seek(int what, long delta) {
		// Each tick moves the target a fixed step past seekBasePosition, and the base only
		// advances when a real seekTo happens.
		if (playService == null) {
			return;
		}
		try {
			if (what == 0) {
				seekBasePosition = playService.getCurrentPosition();
				lastSeekOffset = 0L;
			} else {
				long newpos;
				long deta;
				// A hold of under 5000 gives a 2600 ms step and a scaled offset of delta*10 (3000
				// gives 30000). A longer hold gives a 10400 ms step and 50000+(delta-5000)*40
				// (6000 gives 90000).
				if (delta < 5000L) {
					newpos = seekBasePosition + 2600L;
					deta = delta * 10L;
				} else {
					newpos = seekBasePosition + 10400L;
					deta = 50000L + (delta - 5000L) * 40L;
				}
				// Stepping past the end completes the seek on the service and restarts the target
				// and base at 1000.
				if (newpos >= playService.getDuration()) {
					playService.completeSeek(true);
					newpos = 1000L;
					seekBasePosition = newpos;
				}
				// Throttle: a seek is sent only when the scaled offset has grown by more than 250
				// since the last one, or on release. For example, offsets 30000 and then 30200
				// produce only one seek.
				if (deta - lastSeekOffset > 250L || what < 0) {
					playService.seekTo(newpos, true);
					lastSeekOffset = deta;
					seekBasePosition = newpos;
				}
				// While held, the target is shown on the bar. Release resets it to -1 so
				// updateProgress reads the service again.
				if (what >= 0)
					pendingSeekPosition = newpos;
				else {
					pendingSeekPosition = -1L;
				}
				updateProgress();
			}
		} catch (RemoteException ex) {
		}
	}

	/**
	 * Broadcasts only when the service has a current track and reports busy; the extra marks the
	 * request as coming from the main app.
	 */
	public final void requestWidgetPlay() {
		if (playService == null) {
			return;
		}
		try {
			if (playService.hasCurrentTrack()) {
				if (playService.isBusy()) {
					Intent i = new Intent("com.qianqian.widget.play");
					i.putExtra("EXTRA_INIT_FROM_MAIN_APP", true);
					context.sendBroadcast(i);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public final void openPlayingActivity() {
		LogUtil.debug(TAG, "MiniBar onClick()");
		try {
			// playMode becomes 2 for an online track and 1 otherwise. The activity is still opened
			// if the service check throws.
			if (playService == null) {
				// Not bound yet: the previous mode is kept.
			} else if (playService.isOnlineTrack()) {
				AppUtils.playMode = 2;
			} else {
				AppUtils.playMode = 1;
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		Intent localIntent = new Intent(context, MusicPlayingActivity.class);
		localIntent.putExtra("play_title", 0);
		localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(localIntent);
	}

	public final void playNext() {
		LogUtil.debug(TAG, "UI NEXT");
		StatisticsManager.getInstance(context).recordEvent("nxtbtn");
		// Measures, in milliseconds, how long the next-track call blocks the UI thread, and logs
		// it.
		long t1 = (new Date()).getTime();
		AppUtils.playNext(context, playService, true);
		long t2 = (new Date().getTime());
		LogUtil.debug(TAG, "UI NEXT COST " + (t2 - t1));
	}

	public final void updateTrackImage(Bitmap bitmap, boolean isAppearAnimation) {
		if (null == bitmap) {
			return;
		}
		if (albumImage == null) {
			return;
		}
		LogUtil.debug(TAG, "updateTrackImageNew needAnimation="
				+ isAppearAnimation);
		albumImage.setImageBitmap(bitmap);
		// The bitmap is always set. The appear animation runs only when the image is visible and
		// one is asked for.
		if (albumImage.getVisibility() == View.VISIBLE
				&& isAppearAnimation) {
			if (isAppearAnimation) {
				albumImage.startAnimation(appearAnimation);
			}
		}
	}

	public final void showDefaultTrack() {
		// The artist label is cleared only when the track label exists.
		if (trackNameText != null) {
			trackNameText.setText(context.getString(R.string.slogan));
			artistText.setText("");
		}
		DefaultCoverLoader loader = DefaultCoverLoader.getInstance();
		if (albumImage != null) {
			Bitmap bitmap = loader.getDefaultCover();
			albumImage.setImageBitmap(bitmap);
		}
	}

	public final void updateTrackInfo() {
		long songid;
		String song = "";
		String artist = "";

		if (playService != null) {
			try {
				// The current track is loaded first so that the name, artist and duration read
				// next belong to it.
				playService.loadCurrentTrack();
				songid = playService.getAudioId();
				song = playService.getTrackName();
				artist = playService.getArtistName();
				mDuration = playService.getDuration();

				// An empty title shows the slogan and a blank artist. A title of "<unknown>", in
				// any case, is replaced by a localized name. An empty or "<unknown>" artist is
				// also replaced.
				if (StringUtils.isEmpty(song)) {
					song = resources.getString(R.string.slogan);
					artist = "";
				} else {
					if ("<unknown>".equalsIgnoreCase(song)) {
						song = resources.getString(R.string.unknown_song_name);
					}
					if (StringUtils.isEmpty(artist)
							|| "<unknown>".equalsIgnoreCase(artist)) {
						artist = resources.getString(R.string.unknown_artist_name);
					}
				}

				trackNameText.setText(song);
				artistText.setText(artist);

				if (mDuration < 0) {
					mDuration = 0L;
				}
				LogUtil.debug(TAG, "updateTrackInfo artist=" + artist + " audioid="
						+ songid + " song=" + song + " mDuration=" + mDuration);
			} catch (RemoteException ex) {
			}
		}
	}

	/**
	 * Fills the artist label from the service only while it is blank, which happens after
	 * showDefaultTrack or when updateTrackInfo found no title; a blank name from the service
	 * leaves it unchanged.
	 */
	public final void updateSongInfo() {
		if (playService == null) {
			return;
		}
		String artistName;
		try {
			if (!playService.hasCurrentTrack())
				return;
			CharSequence lastArtist = artistText.getText();
			if (lastArtist != null
					&& ImageUtils.isEmpty(lastArtist.toString())) {
				artistName = playService.getArtistName();
				LogUtil.info(TAG, "updateSongInfo lastArtist= "
						+ lastArtist.toString() + "artistName=" + artistName);
				if (!ImageUtils.isEmpty(artistName))
					artistText.setText(artistName);
			}

		} catch (RemoteException e) {
			LogUtil.error(TAG, "updateSongInfo, e=" + e);
		}
	}

	/**
	 * Setting the flag explicitly means the next playlist-button click toggles from this state.
	 */
	public final void setPlaylistPressed() {
		playlistVisible = true;
		playlistButton.setImageResource(playlistVisible ? R.drawable.mini_bar_playlist_icon_pressed
				: R.drawable.mini_bar_playlist_icon_normal);
	}

	public final void setPlaylistUnpressed() {
		playlistVisible = false;
		playlistButton.setImageResource(playlistVisible ? R.drawable.mini_bar_playlist_icon_pressed
				: R.drawable.mini_bar_playlist_icon_normal);
	}

	public final void setExtraClickListener(
			OnClickListener paramOnClickListener) {
		extraClickListener = paramOnClickListener;
	}

	public final void setListener(MainUiCallback paramMainUiCallback) {
		listener = paramMainUiCallback;
	}

	@Override
	public void onClick(View paramView) {
		// The extra listener sees every click first, before the id-based dispatch below.
		if (extraClickListener != null)
			extraClickListener.onClick(paramView);
		int id = paramView.getId();
		StatisticsManager statis = StatisticsManager.getInstance(context);
		switch (id) {
		case R.id.mb_container:
		case R.id.mb_image:
			if (listener != null) {
				listener.onAlbumClick();
			}
			break;
		case R.id.mb_list:
			statis.recordEvent("npl");
			// The flag is flipped before the callback, so the callback receives the new state; the
			// icon is not changed here.
			playlistVisible = !playlistVisible;
			if (listener != null) {
				listener.onPlaylistToggle(playlistVisible);
			}
			break;
		case R.id.mb_control:
			statis.recordEvent("pbtn");
			if (listener != null) {
				listener.onPlayToggle(this);
			}
			break;
		case R.id.mb_next:
			statis.recordEvent("nxtbtn");
			if (listener != null) {
				listener.onNextClick(this);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		// Returning true consumes every touch on the progress bar; touches on other views are left
		// to normal handling.
		if (paramView == progressBar) {
			return true;
		}
		return false;
	}

	public final void togglePlayback() {
		try {
			StatisticsManager.getInstance(context).recordEvent("pbtn");
			// While the service is busy or preparing, a broadcast is sent instead and playState is
			// left unchanged.
			if (playService != null
					&& (playService.isBusy() || playService.isPreparing())) {
				Intent i = new Intent("com.qianqian.minibar.play");
				context.sendBroadcast(i);
				return;
			}
			// States 1 and 2 both pause or play based on the service; the only difference is that
			// playState alternates between them. The outer catch handles failures from the busy
			// and preparing checks.
			if (playState == 2) {
				setPlayState(1);
				try {
					if (playService != null) {
						if (playService.isPlaying()) {
							playService.pause();
						} else {
							playService.play();
						}
						updateProgress();
						updatePlayButton();
					}
				} catch (RemoteException ex) {
				}
				return;
			}

			if (playState == 1) {
				setPlayState(2);
				try {
					if (playService != null) {
						if (playService.isPlaying()) {
							playService.pause();
						} else {
							playService.play();
						}
						updateProgress();
						updatePlayButton();
					} else {
						LogUtil.debug(TAG,
								"play button clicked,but mPlayService==null");
					}
				} catch (RemoteException ex) {
				}
				return;
			}
			LogUtil.debug(TAG, "NO STATE");
		} catch (RemoteException e) {

			e.printStackTrace();
		}
	}

}
