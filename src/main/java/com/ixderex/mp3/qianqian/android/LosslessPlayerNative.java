/*
 * Declares the JNI entry points of the native "lossless" library: one play call per audio format
 * taking a file name and start offset, calls to set up, query, pause, resume, stop and end audio
 * output, and a FLAC CUE reader returning an int array. The library is loaded once, when the class
 * is first initialized, so it is in place before any native method here runs.
 */
package com.ixderex.mp3.qianqian.android;

public class LosslessPlayerNative {

	/**
	 * error codes for audio play
	 */
	public static final int LIBLOSSLESS_ERR_AU_BUFF = 8;
	public static final int LIBLOSSLESS_ERR_AU_GETCONF = 6;
	public static final int LIBLOSSLESS_ERR_AU_SETCONF = 7;
	public static final int LIBLOSSLESS_ERR_AU_SETUP = 9;
	public static final int LIBLOSSLESS_ERR_AU_START = 10;
	public static final int LIBLOSSLESS_ERR_DECODE = 13;
	public static final int LIBLOSSLESS_ERR_FORMAT = 4;
	public static final int LIBLOSSLESS_ERR_INV_PARM = 2;
	public static final int LIBLOSSLESS_ERR_IO_READ = 12;
	public static final int LIBLOSSLESS_ERR_IO_WRITE = 11;
	public static final int LIBLOSSLESS_ERR_NOCTX = 1;
	public static final int LIBLOSSLESS_ERR_NOFILE = 3;
	public static final int LIBLOSSLESS_ERR_NOMEM = 15;
	public static final int LIBLOSSLESS_ERR_OFFSET = 14;

	// 在这里加载 native 库，保证使用这个类的时候，库一定会被载入
	static {
		// If the library cannot be found this throws UnsatisfiedLinkError during class
		// initialization, and later uses of the class fail with NoClassDefFoundError.
		System.loadLibrary("lossless");
	}

	/**
	 * Each play and audio control call takes the caller's int callBack value as its first
	 * argument.
	 */
	public static native int alacPlay(int callBack, String fileName, int startOffset);

	public static native int mpcPlay(int callBack, String fileName, int startOffset);

	public static native int apePlay(int callBack, String fileName, int startOffset);

	public static native int flacPlay(int callBack, String fileName, int startOffset);
	
	public static native int wvPlay(int callBack, String fileName, int startOffset);
	
	public static native int wavPlay(int callBack, String fileName, int startOffset);

	// 分析无损文件的信息
	public static native int[] extractFlacCUE(String fileName);

	// 初始化 Audio Track 播放
	public static native int audioInit(int callBack, int errCode);

	// 设置播放器结束
	public static native boolean audioExit(int errCode);

	// 获取播放的时长
	public static native int audioGetDuration(int callBack);

	// 获取播放的进度
	public static native int audioGetCurPosition(int callBack);

	// 停止, 暂停， 恢复 接口
	public static native boolean audioStop(int callBack);

	public static native boolean audioPause(int callBack);

	public static native boolean audioResume(int callBack);

	public static native boolean audioSetVolume(int callBack, int vol);

	// 曲目时长更新回调，此处不做处理
	public static void updateTrackLen(int nTotalTime) {

	}
}
