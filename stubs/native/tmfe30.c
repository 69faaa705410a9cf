/*
 * Stand-in for the "tmfe30" native library (libtmfe30.so), the voice front-end engine behind
 * cn.thinkit.libtmfe.test.JNI that SearchActivity and AutoSearchBar load for voice search.
 * The engine can't be had.
 *
 * A plain stand-in: it records nothing and recognises nothing. It only keeps the engine's
 * state so that the calls the program makes (mfeSetParam, mfeInit, mfeOpen, mfeClose,
 * mfeExit) answer 0 (success) when made in order and -1 when out of order.
 */
#include <jni.h>

static int inited = 0;
static int opened = 0;

JNIEXPORT jint JNICALL Java_cn_thinkit_libtmfe_test_JNI_mfeSetParam
	(JNIEnv *env, jobject obj, jint type, jint value)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_cn_thinkit_libtmfe_test_JNI_mfeInit
	(JNIEnv *env, jobject obj, jint sampleRate, jint mode)
{
	inited = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_cn_thinkit_libtmfe_test_JNI_mfeOpen
	(JNIEnv *env, jobject obj)
{
	if (!inited)
		return -1;
	opened = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_cn_thinkit_libtmfe_test_JNI_mfeClose
	(JNIEnv *env, jobject obj)
{
	if (!opened)
		return -1;
	opened = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_cn_thinkit_libtmfe_test_JNI_mfeExit
	(JNIEnv *env, jobject obj)
{
	if (!inited)
		return -1;
	inited = 0;
	opened = 0;
	return 0;
}
