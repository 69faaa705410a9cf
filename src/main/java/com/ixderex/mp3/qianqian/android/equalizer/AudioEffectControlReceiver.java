/*
 * Handles audio effect control broadcasts by checking the context and intent, reading the sending
 * package name and audio session ID, and passing open or close requests to AudioEffectController's
 * static methods. The display-panel action and two custom parameter actions are accepted but do
 * nothing. Once the extras pass the checks, an ordered broadcast is aborted whatever its action.
 */
package com.ixderex.mp3.qianqian.android.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

public class AudioEffectControlReceiver extends BroadcastReceiver {
	private static final String LOGTAG = "AudioEffectControl";

	final Handler mHandler = new Handler();
	
	/**
	 * check some available API levels
	 * need at least level 9
	 */ 
	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null || intent == null) {
			Log.w(LOGTAG, "audio effect: Invalid intent received");
			return;
		}
		// The AudioEffect constants need API level 9, so on older devices the intent is dropped
		// without a log.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			String recvIntent = intent.getAction();
			String packageName = intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME);
			// A missing session extra falls back to -1, which the check below rejects.
			int sessionID = intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1);
			
			if (packageName == null) {
				Log.w(LOGTAG, "audio effect: null package name");
			} else if (sessionID < 0) {
				Log.w(LOGTAG, "audio effect: Invalid session ID");
			} else {
				// Session 0 only logs a warning and is still handled.
				if (sessionID == 0) Log.w(LOGTAG, "audio effect: session ID is 0");
				Log.d(LOGTAG, "receive intent: " + recvIntent + ", package: " + packageName + ", session ID: " + sessionID);
				// open/close audio effect
				if (recvIntent.equals(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)) {
					if (!AudioEffectController.openEffect(context, packageName, sessionID)) {
						Log.w(LOGTAG, "failed to open effect, package: " + packageName + ", session ID: " + sessionID);
					}
				} else if (recvIntent.equals(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)) {
					if (!AudioEffectController.closeEffect(context, packageName, sessionID)) {
						Log.w(LOGTAG, "failed to close effect, package: " + packageName + ", session ID: " + sessionID);
					}
				// nothing to do with these actions
				} else if (recvIntent.equals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)) {
					
				} else if (recvIntent.equals("com.baidu.yi.audioeffect.action.SET_PARAM")) {
					
				} else if (recvIntent.equals("com.baidu.yi.audioeffect.action.GET_PARAM")) {
					
				} else {
					// invalid intent
				}
				// stop receiver broadcast
				if (isOrderedBroadcast()) {
					// abortBroadcast may only be called on ordered broadcasts, so the guard is
					// needed. Aborting keeps lower-priority receivers from getting this intent.
					abortBroadcast();
				}
			}
		}
	}
}
