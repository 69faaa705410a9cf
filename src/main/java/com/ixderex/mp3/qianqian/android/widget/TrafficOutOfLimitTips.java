/*
 * A dialog that shows a fixed title, the month's used data in MB read from PreferencesController,
 * and a note about the setting. Its single button cancels it, and refreshTips rewrites the usage
 * text from the current preference value.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;

public class TrafficOutOfLimitTips extends AlertDialog {

	private TextView mText1;
	private TextView mTitle;
	private TextView mText;
	private PreferencesController mSp;
	
	public TrafficOutOfLimitTips(Context context) {
		super(context);
		// Loading the preferences here lets refreshTips read them at any later time.
		mSp = PreferencesController.getPreferences(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_tips_dialog);
		
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("流量提醒");
		
		mText1 = (TextView) findViewById(R.id.text1);
		mText1.setText("本月您在百度音乐已使用了" + mSp.getTraficRemind() + "MB流量");
		
		mText = (TextView) findViewById(R.id.text2);
		mText.setText("您可在设置项中更改此设置");
		
		// mText is reused for the button view, so after onCreate it no longer refers to text2.
		mText = (TextView) findViewById(R.id.know);
		mText.setText("知道了");
		
		buttonClick();
	}
	
	public void refreshTips(){
		// mText1 is null until onCreate runs, so calling this before the dialog is created does
		// nothing.
		if(mText1 != null && mSp != null){
			mText1.setText("本月您在百度音乐已使用了" + mSp.getTraficRemind() + "MB流量");
		}
	}

	private void buttonClick() {
		TextView tvKnow = (TextView) findViewById(R.id.know);
		tvKnow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrafficOutOfLimitTips.this.cancel();
			}

		});
	}

}
