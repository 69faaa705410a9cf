/*
 * Producer thread of the voice search. It opens an 8 kHz mono 16-bit AudioRecord, pushes 100 ms
 * reads into the JNI front end and polls its detection state. Whatever speech data the front end
 * returns goes into the shared list as ShareData packets owned by this task. A recording is framed
 * by an empty first packet and, unless the activity was stopped, an empty last packet followed by
 * MSG_SPEECH_END. The loop reads nothing unless setRunning(true) was called before run.
 */
package com.baidu.music.ui.search.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import cn.thinkit.libtmfe.test.JNI;

/**
 * The recording task: records the microphone at 8 kHz, feeds the speech front end and queues the
 * speech it detects in VoiceRecordActivity.pendingResults until the speech ends, no speech comes
 * or setRunning(false) is called.
 */
class OnPreparedListener implements Runnable {

	private static final int SAMPLE_RATE = 8000;

	private static final int SPEECH_ENDED = 2;

	private static final int NO_SPEECH = 3;

	private final VoiceRecordActivity activity;

	private final Handler handler;

	private final JNI engine;

	private volatile boolean running;

	/**
	 * Scratch buffer for mfeGetCallbackData. Each chunk is copied out, so the buffer is reused on
	 * every call.
	 */
	private final byte[] packet = new byte[3200];

	OnPreparedListener(VoiceRecordActivity activity, Context context, Handler handler, JNI engine) {
		this.activity = activity;
		this.handler = handler;
		this.engine = engine;
	}

	void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		// The buffer is at least 3200 bytes, which is 1600 16-bit samples, or 200 ms at 8 kHz
		// mono.
		int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), packet.length);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		// mfeStart runs only once the recorder has initialised. Either failure releases the
		// recorder and reports an error before any packet is queued, so the recognizer never
		// adopts this task.
		if (record.getState() != AudioRecord.STATE_INITIALIZED || engine.mfeStart() != 0) {
			record.release();
			handler.obtainMessage(EventHandler.MSG_ERROR, "无法录音").sendToTarget();
			return;
		}
		// Queued before recording starts, so the recognizer takes this task as owner before any
		// speech arrives.
		queue(new ShareData(this, new byte[0], true, false));
		record.startRecording();
		// SAMPLE_RATE / 10 is 800 samples, 100 ms per read.
		short[] samples = new short[SAMPLE_RATE / 10];
		int state = 0;
		// The loop ends on setRunning(false), on a stopped activity, on the front end reporting
		// state 2 or 3, or on a read or send error.
		while (running && !activity.isStopped && state != SPEECH_ENDED && state != NO_SPEECH) {
			int n = record.read(samples, 0, samples.length);
			// A negative count from read is an AudioRecord error code.
			if (n < 0 || engine.mfeSendData(samples, n) < 0) {
				break;
			}
			state = engine.mfeDetect();
			takeSpeech(false);
		}
		record.stop();
		record.release();
		engine.mfeStop();
		// A stopped activity gets no last packet and no speech-end message.
		if (activity.isStopped) {
			return;
		}
		// Drains what the front end still holds after mfeStop, then closes the recording with the
		// last packet.
		takeSpeech(true);
		handler.sendEmptyMessage(EventHandler.MSG_SPEECH_END);
	}

	private void takeSpeech(boolean last) {
		int n;
		// Keeps copying chunks until the engine returns zero or less.
		while ((n = engine.mfeGetCallbackData(packet, packet.length)) > 0) {
			byte[] data = new byte[n];
			System.arraycopy(packet, 0, data, 0, n);
			queue(new ShareData(this, data, false, false));
		}
		if (last) {
			queue(new ShareData(this, new byte[0], false, true));
		}
	}

	private void queue(ShareData data) {
		synchronized (activity.pendingResults) {
			activity.pendingResults.add(data);
			activity.pendingResults.notifyAll();
		}
	}
}
