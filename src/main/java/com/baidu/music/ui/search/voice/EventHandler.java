/*
 * Turns the voice tasks' messages into UI changes on the thread whose looper the handler was built
 * on. When speech ends, it shows the progress bar and the recognizing tip. A result releases
 * resources, forwards the words to the static caller handler and closes the activity. An error
 * releases resources, hides the bar and shows the message.
 */
package com.baidu.music.ui.search.voice;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Runs the tasks' messages on the main thread: the end of the speech, the words found and errors.
 */
class EventHandler extends Handler {

	/**
	 * Carries no obj; the recording task sends it after it has queued its last packet.
	 */
	static final int MSG_SPEECH_END = 1012;

	/** obj: JSONArray of the words found, handed to the caller as 1011. */
	static final int MSG_RESULT = 1013;

	/** obj: the message to show. */
	static final int MSG_ERROR = 1014;

	private final VoiceRecordActivity activity;

	EventHandler(VoiceRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SPEECH_END:
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.tipsText.setText("正在识别");
			break;
		case MSG_RESULT:
			activity.releaseResources();
			Handler caller = VoiceRecordActivity.mfeHandle;
			if (caller != null) {
				// Nothing is forwarded when no caller handler is set, but the activity still
				// finishes.
				caller.obtainMessage(1011, msg.obj).sendToTarget();
			}
			activity.finish();
			break;
		case MSG_ERROR:
			activity.releaseResources();
			activity.progressBar.setVisibility(View.GONE);
			VoiceRecordActivity.showErrorState(activity, (String) msg.obj);
			break;
		}
	}
}
