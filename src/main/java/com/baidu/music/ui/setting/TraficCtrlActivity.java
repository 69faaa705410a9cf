/*
 * Shows this month's data usage and lets the user set a monthly traffic reminder. onCreate fills
 * the usage line from TrafficStats and shows the stored reminder flag and limit in the check box
 * and limit field. The confirm, cancel and reminder-toggle rows are handled by separate listeners,
 * each given this activity. While the screen is in the foreground it is registered with
 * TrafficStats, and each change calls refreshTrafficCost to redraw the usage line.
 */
package com.baidu.music.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.music.log.LogUtil;
import com.baidu.music.settings.AppSettings;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.utils.TrafficListener;
import com.ixderex.mp3.qianqian.android.utils.TrafficStats;

public class TraficCtrlActivity extends Activity implements TrafficListener {
	private static String TAG = TraficCtrlActivity.class.getSimpleName();
	
	private TextView titleView;
	private ImageButton leftButton;
	private ImageButton rightButton;

	TextView trafficSetView;

	private TrafficStats trafficStats;
	boolean remindEnabled;
	
	CheckedTextView checkBox;
	
	AppSettings settingsManager;
	
	private long remindLimit;
	private TextView trafficUsedView;
	
	/**
	 * Chooses the unit by size: at 1 MB or more the MB figure is shown, below that the KB figure.
	 * So 2.5 MB reads as MB, while 0.4 MB is shown in kilobytes. Nothing is drawn while
	 * trafficUsedView is null.
	 */
	private void refreshTrafficCost() {
		LogUtil.log(TAG, "refreshTrafficCost, traffic=" + TrafficStats.getUsedKb()
				+ ", mTrafUsedView=" + trafficUsedView);
		if (null != trafficUsedView) {
			if (Double.valueOf(TrafficStats.getUsedMb()) >= 1) {
				trafficUsedView.setText("您本月使用了"+
						TrafficStats.getUsedMb()+
						"MB流量");
			} else {
				trafficUsedView.setText("您本月使用了"+
						TrafficStats.getUsedKb()+
						"KB流量");
			}
		}
	}
	
	@Override
	public final void onTrafficChanged() {
		refreshTrafficCost();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		setContentView(R.layout.traffic_control_layout);
		
		this.titleView = (TextView) findViewById(R.id.title_bar_title);
		this.titleView.setText("流量提醒");
		
		this.leftButton = (ImageButton) findViewById(R.id.title_bar_left);
		this.leftButton.setOnClickListener(new TrafficBackListener(this));
		
		this.rightButton = (ImageButton) findViewById(R.id.title_bar_right);
		this.rightButton.setVisibility(View.INVISIBLE);
		
		trafficUsedView = (TextView) findViewById(R.id.traffic_used);
		// Usage is read through static getters, so it can be drawn before the TrafficStats
		// instance is obtained.
		refreshTrafficCost();
		this.trafficStats = TrafficStats.getInstance((Context)this);
		
		trafficSetView = (TextView) findViewById(R.id.traffic_set);
		checkBox = (CheckedTextView) findViewById(R.id.checkBox);
		settingsManager = AppSettings.getInstance(this);
		remindEnabled = settingsManager.isTrafficRemindEnabled();
		remindLimit = settingsManager.getTrafficLimitMb();
		checkBox.setChecked(remindEnabled);
		
		// With reminders on, the limit field is highlighted, editable by touch and shows the
		// stored limit in MB. With them off, it gets the normal background, cannot take focus and
		// keeps its layout text.
		if(remindEnabled){
			trafficSetView.setBackgroundResource(R.drawable.general_eject_list_selected_box);
			trafficSetView.setFocusableInTouchMode(true);
			trafficSetView.setText(Long.toString(remindLimit));
			
		}else{
			trafficSetView.setBackgroundResource(R.drawable.general_eject_list_normal_box);
			trafficSetView.setFocusableInTouchMode(false);
			trafficSetView.setFocusable(false);
		}			

		TextView ok = (TextView) findViewById(R.id.dialog_text_sure);
		TextView cancel = (TextView) findViewById(R.id.dialog_text_cancel);
		LinearLayout openTrfRemind = (LinearLayout) findViewById(R.id.open_traffic_remind);
		
		ok.setOnClickListener(new TrafficSureListener(this));
		cancel.setOnClickListener(new TrafficCancelListener(this));
		openTrfRemind.setOnClickListener(new TrafficRemindListener(this));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Removal here pairs with the registration in onResume, so no change callbacks reach a
		// paused screen; onCreate assigns trafficStats before the first onResume.
		if (this.trafficStats != null) {
			this.trafficStats.removeListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.trafficStats != null) {
			this.trafficStats.addListener((TrafficListener)this);
		}
	}
}
