/*
 * Plays a local or streamed audio file through one of two engines: the native lossless decoder in
 * LosslessPlayerNative, run on a PlayThread, or an Android MediaPlayer. Which engine is in use is
 * held in mPath: it stays non-empty only after a lossless setDataSource, and each public control
 * method checks it to choose its branch. The decoder is driven through the context handle in mCtx,
 * set up by initAudioMode just before decoding begins. Callers set a data source, then call start,
 * pause, resume, seek, stop or release, and get results back through the four listener interfaces,
 * which all report whether the lossless engine was active.
 */
package com.ixderex.mp3.qianqian.android.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import com.ixderex.mp3.qianqian.android.LosslessPlayerNative;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

public class LocalPlayer {
	public static final int LIBLOSSLESS_ERR_NOCTX = 1;
	public static final int LIBLOSSLESS_ERR_INV_PARM = 2;
	public static final int LIBLOSSLESS_ERR_NOFILE = 3;
	public static final int LIBLOSSLESS_ERR_FORMAT = 4;
	public static final int LIBLOSSLESS_ERR_AU_GETCONF = 6;
	public static final int LIBLOSSLESS_ERR_AU_SETCONF = 7;
	public static final int LIBLOSSLESS_ERR_AU_BUFF = 8;
	public static final int LIBLOSSLESS_ERR_AU_SETUP = 9;
	public static final int LIBLOSSLESS_ERR_AU_START = 10;
	public static final int LIBLOSSLESS_ERR_IO_WRITE = 11;
	public static final int LIBLOSSLESS_ERR_IO_READ = 12;
	public static final int LIBLOSSLESS_ERR_DECODE = 13;
	public static final int LIBLOSSLESS_ERR_OFFSET = 14;
	public static final int LIBLOSSLESS_ERR_NOMEM = 15;

	private static final String TAG = "LocalPlayer";
	/**
	 * Drive-mode values passed to initAudioMode; mode 1 is the only one that needs access to the
	 * device file and is the only one that gets the stored volume.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_DIRECT = 1;
	public static final int MODE_LIBMEDIA = 2;
	private final boolean DEBUG = true;
	private PlayThread mLosslessPlayer;
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private Handler mHandler;
	private boolean mIsInitialized = false;
	private String mPath = "";
	/**
	 * Native context handle from audioInit; 0 means none, and duration() and position() return 0
	 * while it is 0.
	 */
	private int mCtx = 0;
	private int mDriveMode;
	private Context mContext;
	private boolean permsOkay;
	/**
	 * Set by PlayThread while decoding and cleared when it ends or stop() runs; isPlaying() reads
	 * it for the lossless engine.
	 */
	private boolean mRunning = false;
	private boolean mPaused = false;
	private int mVolume = 4096;
	/**
	 * Start offset in milliseconds for lossless playback; PlayThread hands it to the decoder in
	 * whole seconds, and position() adds the decoder's own elapsed time to it.
	 */
	private long mCurPosition = 0L;
	private OnPreparedListener mOnPreparedListener;
	private OnErrorListener mOnErrorListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnCompletionListener mOnCompletionListener;

	/**
	 * The player starts in drive mode 2, so initAudioMode skips the permission check unless
	 * mDriveMode is changed.
	 */
	public LocalPlayer(Context context) {
		this.mDriveMode = 2;
		this.permsOkay = false;
		this.mContext = context;
		this.mMediaPlayer.setWakeMode(this.mContext, 1);
	}

	public int getAudioSessionId() {
		return this.mMediaPlayer.getAudioSessionId();
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		this.mOnPreparedListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		this.mOnErrorListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		this.mOnBufferingUpdateListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		this.mOnCompletionListener = listener;
	}

	/**
	 * For lossless sources only the path is stored and the offset reset; nothing is opened until
	 * start() launches PlayThread. An empty lossless path returns early and leaves mIsInitialized
	 * as it was.
	 */
	public void setDataSource(String path, boolean lossless) {
		if (lossless) {
			if (StringUtils.isEmpty(path)) {
				return;
			}
			this.mPath = path;
			this.mCurPosition = 0L;
		} else {
			// Clearing the path sends every later control call to the MediaPlayer branch.
			this.mPath = "";
			try {
				this.mMediaPlayer.reset();
				this.mMediaPlayer.setOnPreparedListener(null);
				// Content URIs need the context-aware setDataSource overload; anything else is
				// treated as a plain path or URL.
				if (path.startsWith("content://")) {
					Uri uri = Uri.parse(path);
					this.mMediaPlayer.setDataSource(this.mContext, uri);
				} else {
					this.mMediaPlayer.setDataSource(path);
				}
				this.mMediaPlayer.setAudioStreamType(3);
				// prepare() blocks until the source is ready; on IOException or
				// IllegalArgumentException the method returns with mIsInitialized false, and the
				// completion and error listeners are not attached.
				this.mMediaPlayer.prepare();
			} catch (IOException e) {
				this.mIsInitialized = false;
				return;
			} catch (IllegalArgumentException e) {
				this.mIsInitialized = false;
				return;
			}
			this.mMediaPlayer.setOnCompletionListener(this.mCompletionListener);
			this.mMediaPlayer.setOnErrorListener(this.mErrorListener);
		}
		this.mIsInitialized = true;
	}

	/**
	 * Asynchronous variant for the MediaPlayer engine: mIsInitialized is not set here but by
	 * mPreparedlistener once preparation finishes, so callers must wait for onPrepared before
	 * starting.
	 */
	public void setDataSourceAsync(String path) {
		this.mPath = "";
		showLog("+++setDataSourceAsync,path:" + path);
		try {
			this.mMediaPlayer.reset();
			this.mMediaPlayer.setDataSource(path);
			this.mMediaPlayer.setAudioStreamType(3);
			this.mMediaPlayer.setOnPreparedListener(this.mPreparedlistener);
			this.mMediaPlayer.setOnBufferingUpdateListener(this.mBufferingUpdatelistener);
			this.mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			this.mIsInitialized = false;
			return;
		} catch (IllegalArgumentException e) {
			this.mIsInitialized = false;
			return;
		}
		this.mMediaPlayer.setOnCompletionListener(this.mCompletionListener);
		this.mMediaPlayer.setOnErrorListener(this.mErrorListener);
	}

	public boolean isInitialized() {
		return this.mIsInitialized;
	}

	/**
	 * For the lossless engine a paused player is resumed in place; otherwise a new PlayThread is
	 * started, which reopens the file at mCurPosition. An older thread is not stopped here, so
	 * seek() calls stop() first.
	 */
	public void start() {
		if (!isEmpty(this.mPath)) {
			if (this.mPaused) {
				resume();
			} else {
				this.mLosslessPlayer = new PlayThread();
				showLog(String.format("+++play(): created new thread from %d", new Object[] { Integer.valueOf(Process.myTid()) }));
				this.mLosslessPlayer.start();
			}
		} else {
			this.mMediaPlayer.start();
		}
	}

	/**
	 * mPaused changes only if the native pause reports success. The calling thread's priority is
	 * raised around the native call and then restored to its earlier value.
	 */
	public void pause() {
		if (!isEmpty(this.mPath)) {
			showLog("+++pause()");
			if (!this.mPaused) {
				int mytid = Process.getThreadPriority(Process.myTid());
				Process.setThreadPriority(-19);
				if (LosslessPlayerNative.audioPause(this.mCtx)) {
					this.mPaused = true;
				}
				Process.setThreadPriority(mytid);
			}
		} else {
			this.mMediaPlayer.pause();
		}
	}

	/**
	 * Does nothing unless mPaused is set. With an empty path it restarts MediaPlayer and puts
	 * mPaused back if start() throws; otherwise it resumes the decoder and clears mPaused only
	 * when the native call succeeds.
	 */
	public void resume() {
		showLog("+++resume()");
		if (this.mPaused) {
			if (isEmpty(this.mPath)) {
				this.mPaused = false;
				try {
					start();
				} catch (Exception e) {
					showLog("Mplayer exception in resume(): " + e.toString());
					this.mPaused = true;
				}
			} else {
				int mytid = Process.getThreadPriority(Process.myTid());
				Process.setThreadPriority(-19);
				if (LosslessPlayerNative.audioResume(this.mCtx)) {
					this.mPaused = false;
				}
				Process.setThreadPriority(mytid);
			}
		}
	}

	/**
	 * For the lossless engine, clears mRunning, tells the decoder to stop, then waits for
	 * PlayThread to end before dropping it. For MediaPlayer, reset() returns it to the idle state,
	 * so a new data source is needed before the next start.
	 */
	public void stop() {
		if (!isEmpty(this.mPath)) {
			this.mRunning = false;
			if (this.mLosslessPlayer != null) {
				int pri = Process.getThreadPriority(Process.myTid());
				int tid = this.mLosslessPlayer.getThreadId();
				showLog(String.format("+++stop(): terminating thread %d from %d", new Object[] { Integer.valueOf(tid), Integer.valueOf(Process.myTid()) }));
				Process.setThreadPriority(-19);
				LosslessPlayerNative.audioStop(this.mCtx);
				if (this.mPaused) {
					this.mPaused = false;
				}
				// Counts wait passes: each pass joins for up to 100 ms, then sleeps 50 ms, and the
				// loop gives up after the 21st pass, so the wait is bounded. The log figure counts
				// 100 ms per pass.
				int msec = 0;
				try {
					for (;;) {
						if (!this.mLosslessPlayer.isAlive()) {
							break;
						}
						this.mLosslessPlayer.join(100L);
						msec++;
						if (!this.mLosslessPlayer.isAlive()) {
							break;
						}
						SystemClock.sleep(50L);
						if (msec > 20) {
							break;
						}
					}
				} catch (InterruptedException e) {
					showLog("+++Interrupted exception in stop(): " + e.toString());
				}
				if (this.mLosslessPlayer.isAlive()) {
					showLog(String.format("+++stop(): thread %d is still alive after %d ms", new Object[] { Integer.valueOf(tid), Integer.valueOf(msec * 100) }));
				} else {
					showLog(String.format("+++stop(): thread terminated after %d ms", new Object[] { Integer.valueOf(msec * 100) }));
				}
				// The thread reference is dropped even if the thread is still alive, so the next
				// start() creates a fresh one.
				this.mLosslessPlayer = null;
				Process.setThreadPriority(pri);
			} else {
				showLog(String.format("stop(): player thread was null (my tid %d)", new Object[] { Integer.valueOf(Process.myTid()) }));
			}
		} else {
			this.mMediaPlayer.reset();
			this.mIsInitialized = false;
		}
	}

	/**
	 * After the MediaPlayer branch releases its player, that MediaPlayer instance cannot be used
	 * again; the lossless branch only clears the path and context handle.
	 */
	public void release() {
		if (!isEmpty(this.mPath)) {
			stop();
			this.mPath = "";
			this.mCtx = 0;
		} else {
			stop();
			this.mMediaPlayer.release();
		}
	}

	/**
	 * The lossless engine counts as playing while its thread runs and is not paused.
	 */
	public boolean isPlaying() {
		if (!isEmpty(mPath))
			return mPaused ? false : mRunning;
		else
			return this.mMediaPlayer.isPlaying();
	}

	/**
	 * The native duration is multiplied by 1000 so both engines report milliseconds.
	 */
	public long duration() {
		if (!isEmpty(mPath)) {
			if (this.mCtx == 0)
				return 0L;
			return (long) (LosslessPlayerNative.audioGetDuration(mCtx) * 1000);
		}
		return this.mMediaPlayer.getDuration();
	}

	/**
	 * Lossless position is the seek offset plus the decoder's elapsed seconds times 1000; for
	 * example, after seek(90500) and 3 seconds of decoding this returns 90500 + 3000 = 93500.
	 */
	public long position() {
		if (!isEmpty(mPath)) {
			if (this.mCtx == 0)
				return 0L;
			else
				return mCurPosition + LosslessPlayerNative.audioGetCurPosition(mCtx) * 1000L;
		}
		return this.mMediaPlayer.getCurrentPosition();
	}

	/**
	 * Lossless seeking restarts decoding: the thread is stopped, the offset stored, and a new
	 * thread opened at whereto / 1000 seconds. MediaPlayer seeks in place and starts playing;
	 * whereto is narrowed to int for seekTo.
	 */
	public long seek(long whereto) {
		if (!isEmpty(this.mPath)) {
			showLog("+++seek:whereto:" + whereto);
			stop();
			mCurPosition = whereto;
			start();
		} else {
			this.mMediaPlayer.seekTo((int) whereto);
			start();
		}
		return whereto;
	}

	/**
	 * Only MediaPlayer volume is changed; the decoder gets mVolume, and only in drive mode 1.
	 */
	public void setVolume(float vol) {
		this.mMediaPlayer.setVolume(vol, vol);
	}

	private final String MSM_DEVICE = "/dev/msm_pcm_out";
	/**
	 * Relays MediaPlayer completion to the caller's listener, flagging the engine by whether mPath
	 * is set.
	 */
	MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(!LocalPlayer.this.isEmpty(LocalPlayer.this.mPath));
			}
		}
	};

	/**
	 * Reports a decoder error code as what, with -1 as extra and the lossless flag set.
	 */
	private void losslessError(int errno) {
		if (this.mOnErrorListener != null) {
			this.mOnErrorListener.onError(errno, -1, true);
		}
	}

	private void losslessCompleted() {
		if (this.mOnCompletionListener != null) {
			this.mOnCompletionListener.onCompletion(true);
		}
	}

	/**
	 * Marks the player ready only when MediaPlayer finishes preparing, which is what
	 * setDataSourceAsync relies on.
	 */
	MediaPlayer.OnPreparedListener mPreparedlistener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			LocalPlayer.this.mIsInitialized = true;
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(!LocalPlayer.this.isEmpty(LocalPlayer.this.mPath));
			}
		}
	};
	MediaPlayer.OnBufferingUpdateListener mBufferingUpdatelistener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mOnBufferingUpdateListener != null)
				mOnBufferingUpdateListener.onBufferingUpdate(percent, !LocalPlayer.this.isEmpty(LocalPlayer.this.mPath));
		}
	};

	/**
	 * On any MediaPlayer error the current player is released and replaced with a new one, so the
	 * caller must set a data source again. Only the server-died case restores the wake mode on the
	 * new player.
	 */
	MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				LocalPlayer.this.mIsInitialized = false;
				LocalPlayer.this.mMediaPlayer.release();
				LocalPlayer.this.mMediaPlayer = new MediaPlayer();
				LocalPlayer.this.mMediaPlayer.setWakeMode(mContext, 1);
				break;
			default:
				LocalPlayer.this.mIsInitialized = false;
				LocalPlayer.this.mMediaPlayer.release();
				LocalPlayer.this.mMediaPlayer = new MediaPlayer();
				break;
			}

			// With no caller listener the error counts as handled by returning true.
			return mOnErrorListener != null ? mOnErrorListener.onError(what, extra, !LocalPlayer.this.isEmpty(LocalPlayer.this.mPath)) : true;
		}
	};

	/**
	 * Plays a file through MediaPlayer from inside PlayThread. setDataSource(path, false) clears
	 * mPath, so from then on control calls go to MediaPlayer. Returns 0 once playback starts, or 2
	 * if the path is empty or preparing failed.
	 */
	private int extPlay(String path, long position) {
		if (!StringUtils.isEmpty(path)) {
			setDataSource(path, false);
			if (this.mIsInitialized) {
				seek(position);
				start();
				return 0;
			}
		}

		return 2;
	}

	/**
	 * Gets a decoder context for the given mode and stores it in mCtx, returning false on any
	 * failure. Mode 1 first checks device access, and the result is cached in permsOkay so the
	 * check runs once.
	 */
	private boolean initAudioMode(int mode) {
		boolean success = false;
		if ((mode == 1) && (!this.permsOkay)) {
			if (!checkSetDevicePermissions()) {
				showLog("checkSetDevicePermissions() returned error!");
				return success;
			}
			showLog("checkSetDevicePermissions() returned OK");
			this.permsOkay = true;
		}

		showLog("initAudioMode(" + mode + "), permsOkay=" + this.permsOkay);
		try {
			// The previous handle is passed in and the returned one replaces it; a return of 0
			// means setup failed.
			this.mCtx = LosslessPlayerNative.audioInit(this.mCtx, mode);
		} catch (Exception e) {
			showLog("exception in audioInit(): " + e.toString());
			return success;
		}
		if (this.mCtx == 0) {
			showLog("audioInit() failed");
		} else {
			if (mode == 1) {
				LosslessPlayerNative.audioSetVolume(this.mCtx, this.mVolume);
			}
			success = true;
		}
		return success;
	}

	/**
	 * Returns true at once when the device file can be read and written. Otherwise it runs su,
	 * writes a chmod and an exit command, and waits for the shell to end. The result reflects only
	 * whether these steps threw, not the shell's exit status.
	 */
	public boolean checkSetDevicePermissions() {
		boolean success = true;
		java.lang.Process su = null;
		DataOutputStream os = null;
		try {
			File msmdev = new File("/dev/msm_pcm_out");
			if ((msmdev.canRead()) && (msmdev.canWrite())) {
				showLog("neednt set device permissions");
			} else {
				showLog("attempting to set device permissions");
				su = Runtime.getRuntime().exec("su");
				os = new DataOutputStream(su.getOutputStream());
				os.flush();
				os.writeBytes("chmod 0666 /dev/msm_pcm_out\n");
				os.flush();
				os.writeBytes("exit\n");
				os.flush();
				su.waitFor();
				if (os != null) {
					try {
						os.close();
						su.destroy();
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			showLog("exception while setting device permissions: " + e.toString());
			success = false;
			if (os != null) {
				try {
					os.close();
					su.destroy();
				} catch (Exception ex) {
				}
			}
		} finally {
			if (os != null) {
				try {
					os.close();
					su.destroy();
				} catch (Exception ex) {
				}
			}
		}
		return success;
	}

	/**
	 * Runs one decoding session on its own thread so the blocking native play calls do not hold up
	 * the caller; stop() ends it through audioStop and joins it.
	 */
	private class PlayThread extends Thread {
		private int tid = -1;

		private PlayThread() {
		}

		public void run() {
			this.tid = Process.myTid();
			LocalPlayer.this.mRunning = true;
			LocalPlayer.this.showLog("run(): starting new thread " + this.tid);
			// Negative values raise scheduling priority for this decode thread.
			int clk = -16;
			Process.setThreadPriority(clk);
			// Stays at the no-context code if initAudioMode fails, so the caller is sent an error.
			int result = LIBLOSSLESS_ERR_NOCTX;

			if (!LocalPlayer.this.isEmpty(LocalPlayer.this.mPath)) {
				if (LocalPlayer.this.mRunning) {
					try {
						// The decoder is chosen by file extension, matched only in all-lowercase
						// or all-uppercase form; any other extension goes to MediaPlayer through
						// extPlay.
						if ((LocalPlayer.this.mPath.endsWith(".ape")) || (LocalPlayer.this.mPath.endsWith(".APE"))) {
							LocalPlayer.this.showLog("play ape file type\n");
							if (LocalPlayer.this.initAudioMode(LocalPlayer.this.mDriveMode)) {
								result = LosslessPlayerNative.apePlay(LocalPlayer.this.mCtx, LocalPlayer.this.mPath, (int) (LocalPlayer.this.mCurPosition / 1000L));
							}
						} else if ((LocalPlayer.this.mPath.endsWith(".flac")) || (LocalPlayer.this.mPath.endsWith(".FLAC"))) {
							LocalPlayer.this.showLog("play flac file type\n");
							if (LocalPlayer.this.initAudioMode(LocalPlayer.this.mDriveMode)) {
								result = LosslessPlayerNative.flacPlay(LocalPlayer.this.mCtx, LocalPlayer.this.mPath, (int) (LocalPlayer.this.mCurPosition / 1000L));
							}
						} else if ((LocalPlayer.this.mPath.endsWith(".m4a")) || (LocalPlayer.this.mPath.endsWith(".M4A"))) {
							LocalPlayer.this.showLog("play m4a file type\n");
							if (LocalPlayer.this.initAudioMode(LocalPlayer.this.mDriveMode)) {
								result = LosslessPlayerNative.alacPlay(LocalPlayer.this.mCtx, LocalPlayer.this.mPath, (int) (LocalPlayer.this.mCurPosition / 1000L));
							}
							// Code 4 is LIBLOSSLESS_ERR_FORMAT: an m4a that the native decoder
							// rejects is retried through MediaPlayer from the same offset.
							if (result == 4) {
								if (LocalPlayer.this.initAudioMode(0))
									result = LocalPlayer.this.extPlay(LocalPlayer.this.mPath, LocalPlayer.this.mCurPosition);
							}
						} else if ((LocalPlayer.this.mPath.endsWith(".wav")) || (LocalPlayer.this.mPath.endsWith(".WAV"))) {
							LocalPlayer.this.showLog("play wav file type\n");
							if (LocalPlayer.this.initAudioMode(LocalPlayer.this.mDriveMode)) {
								result = LosslessPlayerNative.wavPlay(LocalPlayer.this.mCtx, LocalPlayer.this.mPath, (int) (LocalPlayer.this.mCurPosition / 1000L));
							}
						} else if ((LocalPlayer.this.mPath.endsWith(".wv")) || (LocalPlayer.this.mPath.endsWith(".WV"))) {
							LocalPlayer.this.showLog("play wv file type\n");
							if (LocalPlayer.this.initAudioMode(LocalPlayer.this.mDriveMode)) {
								result = LosslessPlayerNative.wvPlay(LocalPlayer.this.mCtx, LocalPlayer.this.mPath, (int) (LocalPlayer.this.mCurPosition / 1000L));
							}
						} else if ((LocalPlayer.this.mPath.endsWith(".mpc")) || (LocalPlayer.this.mPath.endsWith(".MPC"))) {
							LocalPlayer.this.showLog("play mpc file type\n");
							if (LocalPlayer.this.initAudioMode(LocalPlayer.this.mDriveMode)) {
								result = LosslessPlayerNative.mpcPlay(LocalPlayer.this.mCtx, LocalPlayer.this.mPath, (int) (LocalPlayer.this.mCurPosition / 1000L));
							}
						} else if (LocalPlayer.this.initAudioMode(0)) {
							result = LocalPlayer.this.extPlay(LocalPlayer.this.mPath, LocalPlayer.this.mCurPosition);
						}

					} catch (Exception e) {
						// An exception during decoding resets the offset and is treated as a
						// normal end, so the completion listener fires rather than the error
						// listener.
						LocalPlayer.this.showLog("run(): exception in xxxPlay(): " + e.toString());
						mCurPosition = 0L;
						result = 0;
					}
					// A zero result means the play call returned without error and is reported as
					// completion; any other code clears mRunning and goes to the error listener.
					if (result == 0) {
						LocalPlayer.this.losslessCompleted();
						LocalPlayer.this.showLog(Process.myTid() + ": xxxPlay() returned normally");
					} else {
						LocalPlayer.this.showLog(String.format("run(): xxxPlay() returned error %d", new Object[] { Integer.valueOf(result) }));
						LocalPlayer.this.mRunning = false;
						LocalPlayer.this.losslessError(result);
					}
				}
				LocalPlayer.this.showLog(Process.myTid() + ": thread about to exit");
				LocalPlayer.this.mRunning = false;
			}
		}

		public int getThreadId() {
			return this.tid;
		}
	}

	/**
	 * Empty or null messages are not logged.
	 */
	private void showLog(String info) {
		if (!isEmpty(info))
			Log.d("LocalPlayer", info);
	}

	private boolean isEmpty(String string) {
		return (string == null) || (string.length() == 0);
	}

	/**
	 * Each listener's isLossless flag is true when mPath was non-empty at callback time.
	 */
	public static abstract interface OnCompletionListener {
		public abstract void onCompletion(boolean isLossless);
	}

	public static abstract interface OnBufferingUpdateListener {
		public abstract void onBufferingUpdate(int percent, boolean isLossless);
	}

	public static abstract interface OnErrorListener {
		public abstract boolean onError(int what, int extra, boolean isLossless);
	}

	public static abstract interface OnPreparedListener {
		public abstract void onPrepared(boolean isLossless);
	}
}
