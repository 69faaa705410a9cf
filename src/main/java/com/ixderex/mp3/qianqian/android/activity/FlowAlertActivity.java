/*
 * Hosts the TrafficOutOfLimitTips dialog and nothing else: it shows the dialog in onCreate and
 * finishes when the dialog is dismissed. A new intent for the same instance refreshes the tips
 * instead of opening a second dialog.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ixderex.mp3.qianqian.android.widget.TrafficOutOfLimitTips;

/**
 * Started by MusicPlayService (from any screen, even with the app in the background) when the
 * month's mobile-data limit is reached: shows the traffic tips dialog and closes with it.
 */
public class FlowAlertActivity extends Activity {

	private TrafficOutOfLimitTips mTrafficOutOfLimitTips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTrafficOutOfLimitTips = new TrafficOutOfLimitTips(this);
		// Finishing on dismiss keeps the activity from staying open with no visible window.
		mTrafficOutOfLimitTips.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		mTrafficOutOfLimitTips.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The field is set in onCreate, which always runs before onNewIntent on the same instance.
		mTrafficOutOfLimitTips.refreshTips();
	}
}
