/*
 * Stand-in for the "tmfe30" native library (libtmfe30.so), the speech front end behind
 * cn.thinkit.libtmfe.test.JNI that SearchActivity and AutoSearchBar load for voice search and
 * the voice search screen feeds with the microphone. The engine can't be had.
 *
 * A plain stand-in: it recognises no words. It keeps the engine's states (init, open, one
 * utterance between mfeStart and mfeStop), tells speech from silence by the loudness of each
 * 10 ms frame of the 16-bit samples it is given, and hands the speech samples back unchanged
 * through mfeGetCallbackData. Parameters set with mfeSetParam are accepted and not used.
 * Calls made out of order answer -1.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define WAITING 0
#define SPEAKING 1
#define SPEECH_ENDED 2
#define NO_SPEECH 3

/* mean absolute sample value above which a frame counts as speech */
#define LOUD 1000
/* silence that ends an utterance, and the wait after which no speech came */
#define END_SILENCE_MS 700
#define NO_SPEECH_MS 5000
/* the longest utterance kept */
#define MAX_SPEECH_MS 20000

static int inited = 0;
static int opened = 0;
static int started = 0;
static int sample_rate = 8000;
static int state = WAITING;
static long waited_ms = 0;
static long silent_ms = 0;

static short *speech = NULL;
static long speech_len = 0;   /* samples kept */
static long speech_read = 0;  /* samples already handed back */

static void reset_utterance(void)
{
	free(speech);
	speech = NULL;
	speech_len = 0;
	speech_read = 0;
	state = WAITING;
	waited_ms = 0;
	silent_ms = 0;
}

static void keep(const jshort *frame, int n)
{
	long max = (long) sample_rate * MAX_SPEECH_MS / 1000;
	if (speech == NULL) {
		speech = (short *) malloc(sizeof(short) * max);
		if (speech == NULL)
			return;
	}
	if (speech_len + n > max) {
		n = (int) (max - speech_len);
		state = SPEECH_ENDED;
	}
	memcpy(speech + speech_len, frame, sizeof(short) * n);
	speech_len += n;
}

JNIEXPORT jint JNICALL Java_cn_thinkit_libtmfe_test_JNI_mfeSetParam
	(JNIEnv *env, jobject obj, jint type, jint value)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_cn_thinkit_libtmfe_test_JNI_mfeInit
	(JNIEnv *env, jobject obj, jint sampleRate, jint mode)
{
	if (sampleRate > 0)
		sample_rate = sampleRate;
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

JNIEXPORT jint JNICALL Java_cn_thinkit_libtmfe_test_JNI_mfeStart
	(JNIEnv *env, jobject obj)
{
	if (!opened)
		return -1;
	reset_utterance();
	started = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_cn_thinkit_libtmfe_test_JNI_mfeSendData
	(JNIEnv *env, jobject obj, jshortArray data, jint length)
{
	int frame = sample_rate / 100;
	jshort *samples;
	int i;

	if (!opened || !started || data == NULL || length < 0)
		return -1;
	if (length > (*env)->GetArrayLength(env, data))
		length = (*env)->GetArrayLength(env, data);
	samples = (*env)->GetShortArrayElements(env, data, NULL);
	if (samples == NULL)
		return -1;
	for (i = 0; i < length && (state == WAITING || state == SPEAKING); i += frame) {
		int n = length - i < frame ? length - i : frame;
		long sum = 0;
		int ms = n * 1000 / sample_rate;
		int j;
		for (j = 0; j < n; j++)
			sum += abs(samples[i + j]);
		if (state == WAITING) {
			if (sum / n > LOUD) {
				state = SPEAKING;
				keep(samples + i, n);
			} else if ((waited_ms += ms) >= NO_SPEECH_MS) {
				state = NO_SPEECH;
			}
		} else {
			keep(samples + i, n);
			silent_ms = sum / n > LOUD ? 0 : silent_ms + ms;
			if (silent_ms >= END_SILENCE_MS)
				state = SPEECH_ENDED;
		}
	}
	(*env)->ReleaseShortArrayElements(env, data, samples, JNI_ABORT);
	return 0;
}

JNIEXPORT jint JNICALL Java_cn_thinkit_libtmfe_test_JNI_mfeDetect
	(JNIEnv *env, jobject obj)
{
	if (!opened || !started)
		return -1;
	return state;
}

JNIEXPORT jint JNICALL Java_cn_thinkit_libtmfe_test_JNI_mfeGetCallbackData
	(JNIEnv *env, jobject obj, jbyteArray buffer, jint length)
{
	long count = speech_len - speech_read;
	jbyte *out;
	long i;

	if (buffer == NULL || length <= 0 || count <= 0)
		return 0;
	if (length > (*env)->GetArrayLength(env, buffer))
		length = (*env)->GetArrayLength(env, buffer);
	if (count > length / 2)
		count = length / 2;
	out = (*env)->GetByteArrayElements(env, buffer, NULL);
	if (out == NULL)
		return 0;
	for (i = 0; i < count; i++) {
		short s = speech[speech_read + i];
		out[2 * i] = (jbyte) (s & 0xff);
		out[2 * i + 1] = (jbyte) ((s >> 8) & 0xff);
	}
	(*env)->ReleaseByteArrayElements(env, buffer, out, 0);
	speech_read += count;
	return (jint) (count * 2);
}

JNIEXPORT jint JNICALL Java_cn_thinkit_libtmfe_test_JNI_mfeStop
	(JNIEnv *env, jobject obj)
{
	if (!started)
		return -1;
	started = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_cn_thinkit_libtmfe_test_JNI_mfeClose
	(JNIEnv *env, jobject obj)
{
	if (!opened)
		return -1;
	opened = 0;
	started = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_cn_thinkit_libtmfe_test_JNI_mfeExit
	(JNIEnv *env, jobject obj)
{
	if (!inited)
		return -1;
	reset_utterance();
	inited = 0;
	opened = 0;
	started = 0;
	return 0;
}
