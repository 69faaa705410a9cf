/*
 * Consumer thread of the voice search. It waits on the shared pendingResults list and follows the
 * packets of the recording whose first packet came last. It adds up their data lengths and, at
 * that recording's last packet, posts an error for zero bytes or a result otherwise. start and
 * stop set both its own flag and the activity's isStopped, and stop wakes a waiting run so it
 * quits without posting.
 */
package com.baidu.music.ui.search.voice;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;

import java.util.List;

/**
 * The recognizer task: takes the speech packets of one recording from
 * VoiceRecordActivity.pendingResults and, after the last one, posts the words found
 * (EventHandler.MSG_RESULT) or an error when no speech came (EventHandler.MSG_ERROR).
 * The recognition service behind the front end is not known (mode and product id were its
 * parameters), so no words are found for speech: the caller then says nothing was recognized.
 */
class OnErrorListener implements Runnable {

	private final VoiceRecordActivity activity;

	private final Handler handler;

	private volatile boolean running;

	OnErrorListener(VoiceRecordActivity activity, int mode, Handler handler, Context context,
			String productId) {
		this.activity = activity;
		this.handler = handler;
	}

	void start() {
		running = true;
		activity.isStopped = false;
		new Thread(this).start();
	}

	void stop() {
		running = false;
		activity.isStopped = true;
		// notifyAll needs the list's monitor; without this wake-up, a run blocked in wait would
		// sleep until the next packet arrived.
		synchronized (activity.pendingResults) {
			activity.pendingResults.notifyAll();
		}
	}

	@Override
	public void run() {
		List<ShareData> queue = activity.pendingResults;
		Object owner = null;
		int speechBytes = 0;
		try {
			while (true) {
				ShareData data;
				synchronized (queue) {
					// The wait sits in a loop so that spurious wakeups go back to waiting; only a
					// packet or a stop gets past it.
					while (running && queue.isEmpty()) {
						queue.wait();
					}
					if (!running) {
						return;
					}
					// Taking from the head keeps packets in the order the recording task queued
					// them.
					data = queue.remove(0);
				}
				// Packets left over from a recording stopped before this task started are skipped.
				if (data.first) {
					owner = data.owner;
				} else if (data.owner == owner) {
					speechBytes += data.data.length;
					if (data.last) {
						break;
					}
				}
			}
		} catch (InterruptedException e) {
			return;
		}
		// A stop that lands after the last packet was taken still suppresses the message.
		if (!running) {
			return;
		}
		// Only data packets add bytes, since first and last packets are empty; a recording whose
		// front end gave no data therefore ends with the error.
		if (speechBytes == 0) {
			handler.obtainMessage(EventHandler.MSG_ERROR, "没有听到声音").sendToTarget();
		} else {
			handler.obtainMessage(EventHandler.MSG_RESULT, new JSONArray()).sendToTarget();
		}
	}
}
