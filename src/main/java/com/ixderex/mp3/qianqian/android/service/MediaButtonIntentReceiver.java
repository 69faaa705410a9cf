/*
 * Maps a headset being pulled out to pause, and the hook, play/pause, next, previous and stop keys
 * to the service's command names. It then starts MusicPlayService with SERVICECMD and the chosen
 * command under CMDNAME. Other keys return without aborting, so the broadcast goes on to other
 * receivers.
 */
package com.ixderex.mp3.qianqian.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Headset and Bluetooth media keys. MusicPlayService registers this receiver with
 * AudioManager.registerMediaButtonEventReceiver (or, on old systems, for MEDIA_BUTTON and
 * AUDIO_BECOMING_NOISY itself). Each key press is handed to the service as a
 * musicservicecommand; the headset being pulled out pauses.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String command = null;
		if ("android.media.AUDIO_BECOMING_NOISY".equals(action)) {
			command = MusicPlayService.CMDPAUSE;
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// One command per press: the key-up and the repeats of a held key do nothing.
			if (event == null || event.getAction() != KeyEvent.ACTION_DOWN
					|| event.getRepeatCount() > 0) {
				return;
			}
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				command = MusicPlayService.CMDTOGGLEPAUSE;
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				command = MusicPlayService.CMDNEXT;
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				command = MusicPlayService.CMDPREVIOUS;
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				command = MusicPlayService.CMDSTOP;
				break;
			default:
				return;
			}
			// abortBroadcast is only valid for an ordered broadcast; aborting only after a key is
			// recognised keeps other receivers from handling the same press.
			if (isOrderedBroadcast()) {
				abortBroadcast();
			}
		}
		if (command != null) {
			Intent i = new Intent(context, MusicPlayService.class);
			i.setAction(MusicPlayService.SERVICECMD);
			i.putExtra(MusicPlayService.CMDNAME, command);
			// startService creates the service if it is not running, so a key press works even
			// with no player screen open.
			context.startService(i);
		}
	}
}
