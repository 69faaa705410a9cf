/*
 * Stand-in for cn.thinkit.libtmfe.test.JNI, the speech front end of the voice search (native library
 * tmfe30), which can't be had. Only the members the app calls. The native side is
 * stubs/native/tmfe30.c: it recognizes no words, it only tells speech from silence in the samples it
 * is given and hands the speech samples back.
 */
package cn.thinkit.libtmfe.test;

public class JNI {

    public native int mfeSetParam(int type, int value);

    public native int mfeInit(int sampleRate, int mode);

    public native int mfeOpen();

    public native int mfeClose();

    public native int mfeExit();

    /** Starts one utterance: drops the samples and the state of the last one. */
    public native int mfeStart();

    public native int mfeStop();

    /** Feeds 16-bit mono samples; returns 0, or a negative number when not open or started. */
    public native int mfeSendData(short[] data, int length);

    /** 0 waiting for speech, 1 speech going on, 2 speech ended, 3 no speech came; negative on error. */
    public native int mfeDetect();

    /** Moves up to length bytes of the detected speech (16-bit little-endian samples) into buffer. */
    public native int mfeGetCallbackData(byte[] buffer, int length);
}
