/*
 * Stand-in for the "lossless" native library (liblossless.so) that
 * com.ixderex.mp3.qianqian.android.LosslessPlayerNative loads: the vendor's decoder and
 * audio-output engine for ape/flac/alac/wav/wv/mpc files, which can't be had.
 *
 * A plain stand-in: it decodes nothing. audioInit hands out a context handle, every
 * xxxPlay call answers LIBLOSSLESS_ERR_NOFILE (3) for a file that can't be opened and
 * LIBLOSSLESS_ERR_FORMAT (4) otherwise (the format is not supported here), so
 * LocalPlayer reports the error (or, for .m4a, falls back to MediaPlayer).
 * Pause/resume/stop/volume succeed, and duration and position are 0.
 */
#include <jni.h>
#include <stdio.h>

#define LIBLOSSLESS_ERR_NOCTX 1
#define LIBLOSSLESS_ERR_NOFILE 3
#define LIBLOSSLESS_ERR_FORMAT 4

static jint next_ctx = 0;

static jint play(JNIEnv *env, jint ctx, jstring fileName)
{
	const char *path;
	FILE *f;

	if (ctx == 0)
		return LIBLOSSLESS_ERR_NOCTX;
	if (fileName == NULL)
		return LIBLOSSLESS_ERR_NOFILE;
	path = (*env)->GetStringUTFChars(env, fileName, NULL);
	if (path == NULL)
		return LIBLOSSLESS_ERR_NOFILE;
	f = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, fileName, path);
	if (f == NULL)
		return LIBLOSSLESS_ERR_NOFILE;
	fclose(f);
	return LIBLOSSLESS_ERR_FORMAT;
}

#define PLAY_FN(name) \
JNIEXPORT jint JNICALL Java_com_ixderex_mp3_qianqian_android_LosslessPlayerNative_##name \
	(JNIEnv *env, jclass cls, jint callBack, jstring fileName, jint startOffset) \
{ \
	return play(env, callBack, fileName); \
}

PLAY_FN(alacPlay)
PLAY_FN(mpcPlay)
PLAY_FN(apePlay)
PLAY_FN(flacPlay)
PLAY_FN(wvPlay)
PLAY_FN(wavPlay)

JNIEXPORT jint JNICALL Java_com_ixderex_mp3_qianqian_android_LosslessPlayerNative_audioInit
	(JNIEnv *env, jclass cls, jint callBack, jint errCode)
{
	if (callBack != 0)
		return callBack;
	return ++next_ctx;
}

JNIEXPORT jint JNICALL Java_com_ixderex_mp3_qianqian_android_LosslessPlayerNative_audioGetDuration
	(JNIEnv *env, jclass cls, jint callBack)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ixderex_mp3_qianqian_android_LosslessPlayerNative_audioGetCurPosition
	(JNIEnv *env, jclass cls, jint callBack)
{
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_ixderex_mp3_qianqian_android_LosslessPlayerNative_audioStop
	(JNIEnv *env, jclass cls, jint callBack)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_ixderex_mp3_qianqian_android_LosslessPlayerNative_audioPause
	(JNIEnv *env, jclass cls, jint callBack)
{
	return callBack != 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_ixderex_mp3_qianqian_android_LosslessPlayerNative_audioResume
	(JNIEnv *env, jclass cls, jint callBack)
{
	return callBack != 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_ixderex_mp3_qianqian_android_LosslessPlayerNative_audioSetVolume
	(JNIEnv *env, jclass cls, jint callBack, jint vol)
{
	return callBack != 0 ? JNI_TRUE : JNI_FALSE;
}
