/*
 * Plays audio by pairing a native decoder library with an Android AudioTrack. Loading, seeking,
 * effects and equalizer work are native calls. start builds the AudioTrack lazily from the native
 * render format, plays it and sends RENDER_START to a handler on a separate render thread, while
 * pause, stop, reset and release send RENDER_STOP, and releaseAudiotrack tears the track down. The
 * native side reports events through postEventFromNative, which queues them on an EventHandler
 * bound to the creating thread's looper. A wake lock set up by setWakeMode is held from start
 * until pause, stop, reset or release.
 */
package com.baidu.util.audiocore;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.baidu.music.ui.widget.listener.NetworkListener;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class AudioPlayer {
	/**
	 * Mirrors the last value passed to stayAwake.
	 */
	private boolean mStayAwake = false;

	/**
	 * Replaces any existing wake lock with one of the given mode plus ON_AFTER_RELEASE, and
	 * reacquires it if the old one was held, so changing mode mid-playback keeps the device awake.
	 * The lock is not reference counted, so a single release frees it.
	 */
	public void setWakeMode(Context context, int mode) {
		boolean washeld = false;
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				washeld = true;
				mWakeLock.release();
			}
			mWakeLock = null;
		}

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE,
				AudioPlayer.class.getName());
		mWakeLock.setReferenceCounted(false);
		if (washeld) {
			mWakeLock.acquire();
		}
	}

	private PowerManager.WakeLock mWakeLock = null;

	public void start() {
		stayAwake(true);
		_start();
		AudioTrack track = mAudioTrack;
		// The track is built only on the first start after construction or after
		// releaseAudiotrack; the lock pairs with releaseAudiotrack so creation and teardown do not
		// interleave.
		if (track == null) {
			synchronized (this) {
				int samplerate = getRenderSampleRate();
				int channels = getRenderChannels();
				int channel = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO
						: AudioFormat.CHANNEL_OUT_STEREO;
				int bytepersec = samplerate * channels
						* getRenderBitsPerSample() / 8;
				int minBufSize = AudioTrack.getMinBufferSize(samplerate,
						channel, AudioFormat.ENCODING_PCM_16BIT);
				String minBufMsg = "minBufSize = " + minBufSize;
				// The buffer is eight times the platform minimum, capped at one second of audio.
				// For 44100 Hz stereo 16-bit, bytepersec is 44100*2*16/8 = 176400; if the minimum
				// were 14144, eight times that is 113152, which is under the cap and is kept.
				if (minBufSize << 3 > bytepersec) {
					minBufSize = bytepersec;
				} else {
					minBufSize = minBufSize << 3;
				}

				String bytePerSecMsg = "bytepersec = " + bytepersec;
				String clampedBufMsg = "minBufSize = " + minBufSize;

				// Rounds up to the next 1024-byte step: 113152/1024 is 110, plus one gives 111,
				// and the shift yields 113664. A value that is already an exact multiple still
				// gains a full extra 1024.
				minBufSize = minBufSize / 1024 + 1;
				minBufSize <<= 10;

				String alignedBufMsg = "minBufSize = " + minBufSize;

				mAudioTrack = new AudioTrack(mStreamtype, samplerate, channel,
						AudioFormat.ENCODING_PCM_16BIT, minBufSize,
						AudioTrack.MODE_STREAM);

				track = mAudioTrack;
				_setVisualBuffer(0x4000);
				// A new track's head position starts at zero, so the frame offset used by
				// getCurrentPosition is reset with it.
				mStartSamples = 0;
			}
		}
		track.play();

		// Removing any queued RENDER_START first keeps repeated starts from stacking messages for
		// the render thread.
		if (mRenderhandler != null) {
			mRenderhandler.removeMessages(RENDER_START);
			mRenderhandler.sendEmptyMessage(RENDER_START);
		}
		mIsPlaying = true;
	}

	private native void _start();

	/**
	 * Tears the track down before the native stop, so the next start builds a new AudioTrack.
	 */
	public void stop() {
		stayAwake(false);
		releaseAudiotrack();
		_stop();
		mIsPlaying = false;
	}

	private native void _stop();

	/**
	 * RENDER_STOP is queued before the track is paused; the track is kept, so a later start
	 * resumes it instead of creating a new one.
	 */
	public void pause() {
		stayAwake(false);
		if (mRenderhandler != null) {
			mRenderhandler.removeMessages(RENDER_STOP);
			mRenderhandler.sendEmptyMessage(RENDER_STOP);
		}
		AudioTrack track = mAudioTrack;
		if (track != null)
			track.pause();
		_pause();
		mIsPlaying = false;
	}

	private native void _pause();

	/**
	 * Resets the position bookkeeping after the native prepare; mStartPos and mStartSamples both
	 * feed getCurrentPosition.
	 */
	public void prepare() {
		_prepare();
		// reset something
		mStartPos = 0;
		mStartSamples = 0;
		mIsPlaying = false;
	}

	public native void _prepare();

	public void prepareAsync() {
		_prepareAsync();
		// reset something
		mStartPos = 0;
		mStartSamples = 0;
		mIsPlaying = false;
	}

	public native void _prepareAsync();

	public native void setLooping(boolean looping);

	public native boolean isLooping();

	public native int getDuration();

	/**
	 * Millisecond position added to the time derived from the track in getCurrentPosition.
	 */
	int mStartPos = 0;
	/**
	 * Last non-negative target passed to seekTo.
	 */
	int mStartPosTem = 0;
	/**
	 * Playback head frame count treated as time zero; subtracted in getCurrentPosition.
	 */
	int mStartSamples = 0;

	public int getCurrentPosition() {
		int pos = 0;
		AudioTrack track = mAudioTrack;
		if (track != null) {
			int samplerate = track.getPlaybackRate();
			if (samplerate <= 0) {
				samplerate = 44100;
			}
			// Frames played since mStartSamples are converted to milliseconds using the track's
			// rate, or 44100 if the track reports none: 88200 frames at 44100 Hz give 2000 ms,
			// plus mStartPos. The multiply is done in long so large frame counts do not overflow
			// int.
			pos = track.getPlaybackHeadPosition() - mStartSamples;
			int time = (int) (pos * 1000L / samplerate) + mStartPos;
			pos = time;
		}
		// Zero or negative results, and the case with no track, are reported as 1.
		if (pos <= 0)
			return 1;
		else
			return pos;
	}

	public native void getVolumeRange(float[] out);

	public native float getVolume();

	public native void setVolume(float volume);

	/**
	 * Uses the louder side as the overall volume and encodes the difference as a balance from -100
	 * to 100: left 0.5 and right 1.0 give volume 1.0 and balance 50, while left 1.0 and right 0
	 * give -100. With both at zero, balance stays 0 and no division happens.
	 */
	public void setVolume(float leftVolume, float rightVolume) {
		short balance = 0;
		float volume = leftVolume > rightVolume ? leftVolume : rightVolume;
		if (volume > 0) {
			balance = (short) ((rightVolume - leftVolume) / volume * 100);
		}

		setVolume(volume);
		setBalanceLevel(balance);
	}

	public native void getEQLevels(short[] levels);

	public native short getEQNumberOfBands();

	public native void getEQBandLevelRange(short[] out);

	public native short getEQBandLevel(short band);

	public native void setEQBandLevel(short band, short level);

	public native String getEQPresetName(short preset);

	public native short getEQNumberOfPresets();

	public native void setEQLevels(short[] levels);

	public native short getEQCurrentPreset();

	public native void useEQPreset(short preset);

	public native void getFreqValueRange(short[] out);

	public void getFreqData(int step, short[] buffer) {
		AudioTrack track = mAudioTrack;
		if (track == null)
			return;
		// byte offset of the current playback head
		_getFreqData(((track.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT) ? 1
				: 2)
				* (track.getPlaybackHeadPosition() * track
						.getChannelCount()), step, buffer);
	}

	private native void _getFreqData(int offset, int step, short[] buffer);

	public native void getSurroundLevelRange(short[] out);

	public native short getSurroundLevel();

	public native void setSurroundLevel(short level);

	public native void getBassLevelRange(short[] out);

	public native short getBassLevel();

	public native void setBassLevel(short level);

	public native void getBalanceLevelRange(short[] out);

	public native short getBalanceLevel();

	public native void setBalanceLevel(short level);

	public native static String getVersion();

	/**
	 * Reports false whenever no AudioTrack exists, whatever the flag says.
	 */
	public boolean isPlaying() {
		if (mAudioTrack != null)
			return mIsPlaying;
		return false;
	}

	public native boolean _isPlaying();

	/**
	 * Negative positions are ignored; others are stored in mStartPosTem and passed to the native
	 * seek.
	 */
	public void seekTo(int pos) {
		int local_pos = pos;
		String temp = "seekTo start " + Integer.toString(local_pos);
		if (local_pos >= 0) {
			mStartPosTem = local_pos;
			_seekTo(local_pos);
		}
	}

	private native void _seekTo(int pos);

	/**
	 * Beyond what stop does, also resets the position bookkeeping as prepare does.
	 */
	public void reset() {
		stayAwake(false);
		releaseAudiotrack();
		_reset();
		// make sure none of the listeners get called anymore
		mEventHandler.removeCallbacksAndMessages(null);

		// reset something
		mStartPos = 0;
		mStartSamples = 0;
		mIsPlaying = false;
	}

	private native void _reset();

	/**
	 * Quits the render thread's looper and drops the render handler and all listeners before the
	 * native release.
	 */
	public void release() {
		stayAwake(false);
		releaseAudiotrack();
		if (mRenderThread != null) {
			mRenderThread.getLooper().quit();
		}
		mRenderThread = null;
		mRenderhandler = null;
		mOnPreparedListener = null;
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnSeekCompleteListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
		_release();
	}

	private native void _release();

	/**
	 * Always 0; no session id is read from the AudioTrack.
	 */
	public int getAudioSessionId() {
		return 0;
	}

	public static final int MEDIA_INFO_UNKNOWN = 1;
	public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
	public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
	public static final int MEDIA_INFO_METADATA_UPDATE = 802;

	public void setAudioStreamType(int streamtype) {
		mStreamtype = streamtype;
	}

	public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
	public static final int MEDIA_ERROR_SERVER_DIED = 100;
	public static final int MEDIA_ERROR_UNKNOWN = 1;
	/**
	 * Read only when start builds the next AudioTrack, so changing it does not affect a track that
	 * already exists.
	 */
	int mStreamtype = AudioManager.STREAM_MUSIC;
	private boolean mIsPlaying = false;

	public native void setDataSource(String path);

	/**
	 * Null or file schemes go straight to the path form. Other URIs are opened through the
	 * ContentResolver: an unknown (negative) declared length passes the whole descriptor,
	 * otherwise the start offset and length are passed. If opening throws SecurityException or
	 * IOException, the URI string is passed instead; a null descriptor returns without setting any
	 * source.
	 */
	public void setDataSource(Context context, Uri uri)

	throws IOException {
		String scheme = uri.getScheme();
		if (scheme == null || scheme.equals("file")) {
			setDataSource(uri.getPath());
			return;
		}

		AssetFileDescriptor fd = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			fd = resolver.openAssetFileDescriptor(uri, "r");
			if (fd == null) {
				return;
			}
			if (fd.getDeclaredLength() < 0) {
				setDataSource(fd.getFileDescriptor());
			} else {
				setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
						fd.getDeclaredLength());
			}
			return;
		}

		catch (SecurityException ex) {
		} catch (IOException ex) {
		}

		finally {
			if (fd != null) {
				fd.close();
			}
		}

		setDataSource(uri.toString());
	}

	public void setDataSource(FileDescriptor fd)

	{
		// Offset 0 with the largest int value as the length.
		setDataSource(fd, 0, 0x7fffffffL);
	}

	public native void setDataSource(FileDescriptor fd, long offset, long length);

	private static final native void native_init();

	private final native void native_setup(Object mediaplayer_this);

	private final native void native_finalize();

	@Override
	protected void finalize() {
		native_finalize();
	}

	static {
		// The library must load before native_init and before any instance calls a native method,
		// so this runs when the class is initialized.
		System.loadLibrary("audiocore");
		native_init();
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnBufferingUpdateListener(
			OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	public void setOnInfoListener(NetworkListener listener) {
		mOnInfoListener = listener;
	}

	private static final int MEDIA_NOP = 0;
	private static final int MEDIA_PREPARED = 1;
	private static final int MEDIA_PLAYBACK_COMPLETE = 2;
	private static final int MEDIA_BUFFERING_UPDATE = 3;
	private static final int MEDIA_SEEK_COMPLETE = 4;
	private static final int MEDIA_ERROR = 100;
	private static final int MEDIA_INFO = 200;

	private static final int RENDER_START = 1;
	private static final int RENDER_RUN = 2;
	private static final int RENDER_STOP = 3;

	private static final String TAG = "AudioPlayer";

	int mNativeContext; // accessed by native methods
	/**
	 * Null until start builds it and again after releaseAudiotrack; readers copy it to a local
	 * first.
	 */
	AudioTrack mAudioTrack;
	Handler mRenderhandler;
	OnPreparedListener mOnPreparedListener;
	OnCompletionListener mOnCompletionListener;
	OnBufferingUpdateListener mOnBufferingUpdateListener;
	OnSeekCompleteListener mOnSeekCompleteListener;
	OnErrorListener mOnErrorListener;
	NetworkListener mOnInfoListener;
	private EventHandler mEventHandler;
	private RenderThread mRenderThread;
	private int mListenerContext;

	private native int getRenderBuffer(int size, byte[] buffer);

	final int getRenderBuffer(byte[] buffer) {
		return getRenderBuffer(buffer.length, buffer);
	}

	private native int getRenderSampleRate();

	private native int getRenderChannels();

	private native int getRenderBitsPerSample();

	private native void _setVisualBuffer(int max);

	/**
	 * Event callbacks go to the calling thread's looper, or to the main looper if the caller has
	 * none. The render thread is started before its looper is handed to mRenderhandler, with the
	 * thread itself as the message callback. native_setup receives a weak reference, so the native
	 * side does not keep the player reachable.
	 */
	public AudioPlayer() {
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, this, looper);
		} else {
			mEventHandler = null;
		}
		mRenderThread = new RenderThread(this, "render");
		mRenderThread.start();
		mRenderhandler = new Handler(mRenderThread.getLooper(), mRenderThread);
		native_setup(new WeakReference<AudioPlayer>(this));
	}

	/**
	 * Sends RENDER_STOP first, then, under the same lock start uses, pauses, flushes, stops and
	 * releases the track and clears the field so the next start creates a new one.
	 */
	private void releaseAudiotrack() {
		if (mRenderhandler != null) {
			mRenderhandler.removeMessages(AudioPlayer.RENDER_STOP);
			mRenderhandler.sendEmptyMessage(AudioPlayer.RENDER_STOP);
		}
		AudioTrack track = null;
		synchronized (this) {
			track = mAudioTrack;
			if (track != null) {
				track.pause();
				track.flush();
				track.stop();
				track.release();
				mAudioTrack = null;
			}
		}
	}

	/**
	 * Called by the native library with the weak reference given to native_setup; if the player
	 * has already been collected the event is dropped, otherwise it is queued on mEventHandler
	 * with what, arg1, arg2 and obj unchanged.
	 */
	private static void postEventFromNative(Object mediaplayer_ref, int what,

	int arg1, int arg2,

	Object obj) {
		AudioPlayer mp = (AudioPlayer) ((WeakReference) mediaplayer_ref)
				.get();
		if (mp == null) {
			return;
		}

		if (mp.mEventHandler != null) {
			Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			mp.mEventHandler.sendMessage(m);
		}
	}

	/**
	 * Acquires or releases only when the held state differs, so repeated calls change nothing;
	 * without a lock from setWakeMode it only records the flag.
	 */
	final void stayAwake(boolean awake) {
		if (mWakeLock != null) {
			if (awake && !mWakeLock.isHeld()) {
				mWakeLock.acquire();
			} else if (!awake && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
		mStayAwake = awake;
	}
}
