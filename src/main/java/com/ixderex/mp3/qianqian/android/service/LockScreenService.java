/*
 * While running, listens for screen on and off broadcasts and for phone call state, each handled
 * by a helper that receives this service. onDestroy removes both listeners. onBind returns null,
 * so the service can only be started and never bound.
 */
package com.ixderex.mp3.qianqian.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.baidu.music.log.LogUtil;

public class LockScreenService extends Service {
	private ScreenStateReceiver screenReceiver;
	private CallStateListener callStateListener;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.info("LockScreenService", "lock screen service started.");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenStateReceiver(this);
		registerReceiver(screenReceiver, filter);
		
		if (callStateListener == null) {
			// onDestroy passes this same listener object with LISTEN_NONE to stop call-state
			// callbacks, so it must stay in the field.
			callStateListener = new CallStateListener(LockScreenService.this);
		}
		final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	@Override
	public void onDestroy() {
		LogUtil.info("LockScreenService", "lock screen service stopped.");
		// Removes the receiver registered in onCreate; each service instance registers it exactly
		// once.
		this.unregisterReceiver(screenReceiver);
		if (callStateListener != null) {
			final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	boolean screenOn;
}
