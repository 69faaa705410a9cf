/*
 * Runs one voice-search session while this screen is in front. Each resume shows the speaking
 * animation, clears pendingResults, starts an OnErrorListener task and runs an OnPreparedListener
 * on a new thread, handing both the activity's eventHandler. releaseResources tears the session
 * down: it drops queued 1013 messages and stops both tasks. The back key, both cancel buttons,
 * retry and onPause all call it. Pausing also finishes the activity and broadcasts
 * "voice_search_stop", and resuming broadcasts "voice_search_start", so listeners see a start/stop
 * pair around each visible session.
 */
package com.baidu.music.ui.search.voice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.thinkit.libtmfe.test.JNI;

import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;

import java.util.ArrayList;
import java.util.List;

public class VoiceRecordActivity extends Activity implements View.OnClickListener {

	/**
	 * Engine passed to each new OnPreparedListener; this class only reads it.
	 */
	public static JNI mVREngine;

	ImageView voiceAnimView;
	ImageView micImageView;

	AnimationDrawable voiceAnimDrawable;

	Button cancelButton1;
	Button overButton;
	Button cancelButton2;
	Button retryButton;

	TextView tipsText;
	ProgressBar progressBar;

	private Thread voiceThread;
	private OnPreparedListener voiceTask = null;
	private OnErrorListener recognizerTask = null;

	/**
	 * Cleared under its own monitor at each start, so any code adding to it should lock the same
	 * list.
	 */
	List<ShareData> pendingResults = new ArrayList<ShareData>();
	public static long mSessionId;

	public static Handler mfeHandle;
	Handler eventHandler = new EventHandler(this);
	volatile boolean isStopped = false;

	/**
	 * Releasing before finish stops the tasks at once; onPause calls releaseResources again later,
	 * which is harmless because both stop methods skip null tasks.
	 */
	private void stopAndFinish() {

		releaseResources();
		finish();
	}

	private void sendStateBroadcast(String what) {
		LogUtil.log("VoiceRecordActivity", "+++notifyChange" + ",what:" + what);
		sendBroadcast(new Intent(what));
	}

	/**
	 * The loaded animation is kept in voiceAnimDrawable so that onPause, onStop and onDestroy can
	 * stop it. progressBar is not null-checked because onCreate assigns it before any resume.
	 */
	final void showRecordImage2() {
		logDebug("showRecordImage()");
		if (micImageView != null)
			micImageView.setVisibility(View.GONE);

		progressBar.setVisibility(View.GONE);

		if (voiceAnimView != null) {
			voiceAnimView.setVisibility(View.VISIBLE);
			voiceAnimView.setImageResource(R.drawable.speak);

			voiceAnimDrawable = (AnimationDrawable) getResources().getDrawable(
					R.drawable.voice_anim);
			voiceAnimView.setBackgroundDrawable(voiceAnimDrawable);
			voiceAnimDrawable.start();
		}
	}

	/**
	 * Switches to the error layout (cancelButton2 and retry visible). The retry branch of onClick
	 * reverses it.
	 */
	static void showErrorState(VoiceRecordActivity activity, String message) {
		activity.tipsText.setText(message);
		activity.cancelButton1.setVisibility(View.GONE);
		activity.overButton.setVisibility(View.GONE);
		activity.cancelButton2.setVisibility(View.VISIBLE);
		activity.retryButton.setVisibility(View.VISIBLE);
		try {
			if (activity.voiceAnimView != null) {
				activity.voiceAnimView.setImageResource(R.drawable.voice_canot_error);
				activity.voiceAnimView.setBackgroundDrawable(null);
			}
		} catch (OutOfMemoryError oom) {
			// the error text is shown even if the image can't be loaded
		}
	}

	static void logDebug(String msg) {
		LogUtil.log("VoiceRecordActivity", "+++" + msg + "###");
	}

	/**
	 * setRunning(true) is set before the thread starts, so the runnable sees the running flag from
	 * its first step.
	 */
	private void startRecognition() {
		showRecordImage2();
		synchronized (pendingResults) {
			pendingResults.clear();
		}
		recognizerTask = new OnErrorListener(this, 1, eventHandler,
				TingApplication.instance(), "96");
		recognizerTask.start();

		voiceTask = new OnPreparedListener(this, TingApplication.instance(),
				eventHandler, mVREngine);
		voiceTask.setRunning(true);
		voiceThread = new Thread(voiceTask);
		voiceThread.start();
	}

	/**
	 * Removing pending 1013 messages keeps a queued event from reaching the handler after the
	 * tasks that caused it are gone.
	 */
	final void releaseResources() {
		eventHandler.removeMessages(1013);
		stopRecognizerTask();
		stopVoiceTask();
	}

	final void stopRecognizerTask() {
		if (recognizerTask != null) {
			recognizerTask.stop();
			recognizerTask = null;
		}
	}

	/**
	 * The voice thread is only told to stop through its running flag. It is neither joined nor
	 * interrupted, so it may still be finishing after this returns.
	 */
	private void stopVoiceTask() {
		if (voiceTask != null) {
			voiceTask.setRunning(false);

			voiceTask = null;
			voiceThread = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down is consumed; the matching key-up still goes to super.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			stopAndFinish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton1) {
			stopAndFinish();
		} else if (v == cancelButton2) {
			stopAndFinish();
		} else if (v == retryButton) {
			cancelButton1.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
			cancelButton2.setVisibility(View.VISIBLE);
			overButton.setVisibility(View.VISIBLE);
			tipsText.setText("请说话");
			// Old tasks must be released before startRecognition overwrites the task fields,
			// otherwise they would keep running unreferenced.
			releaseResources();
			startRecognition();
		} else if (v == overButton) {
			// Stops only the recording task and leaves the recognizer task running.
			stopVoiceTask();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_voice_record);
		voiceAnimView = (ImageView) findViewById(R.id.imgVoiceAnim);
		micImageView = (ImageView) findViewById(R.id.imgRecogMic);

		try {
			getResources().getDrawable(R.drawable.button_voice_retry);
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		}

		progressBar = (ProgressBar) findViewById(R.id.progbar);
		tipsText = (TextView) findViewById(R.id.voiceTips);

		cancelButton1 = (Button) findViewById(R.id.voiceBtnCancel1);
		cancelButton1.setOnClickListener(this);
		overButton = (Button) findViewById(R.id.voiceBtnOver);
		overButton.setOnClickListener(this);
		overButton.setVisibility(View.VISIBLE);

		findViewById(R.id.voiceBackground);

		cancelButton2 = (Button) findViewById(R.id.voiceBtnCancel2);
		cancelButton2.setOnClickListener(this);
		retryButton = (Button) findViewById(R.id.voiceBtnRetry);
		retryButton.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The animation must be stopped before the references are dropped, otherwise it keeps
		// scheduling frames.
		if (eventHandler != null) {
			eventHandler = null;
		}
		if (voiceAnimDrawable != null) {
			LogUtil.log("VoiceRecordActivity", "onDestroy mVoiceAnimD stop");

			voiceAnimDrawable.stop();
			voiceAnimDrawable = null;
		}
		if (voiceAnimView != null) {
			voiceAnimView.destroyDrawingCache();
			voiceAnimView = null;
		}
		if (micImageView != null) {
			micImageView.destroyDrawingCache();
			micImageView = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (voiceAnimDrawable != null) {
			LogUtil.log("VoiceRecordActivity", "onPause mVoiceAnimD stop");

			voiceAnimDrawable.stop();
		}
		// Because every pause finishes the activity, a session never survives leaving the screen;
		// a new launch is needed to record again.
		releaseResources();
		finish();
		sendStateBroadcast("voice_search_stop");
	}

	@Override
	protected void onResume() {
		super.onResume();
		logDebug("onResume()");
		startRecognition();
		sendStateBroadcast("voice_search_start");

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (voiceAnimDrawable != null) {
			LogUtil.log("VoiceRecordActivity", "onStop mVoiceAnimD stop");
			voiceAnimDrawable.stop();
		}
		// Finishing here too covers a stop that was not preceded by a finishing pause.
		finish();
	}

}
