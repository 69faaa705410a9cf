/*
 * Holds one stored traffic entry, a month key plus Wi-Fi and mobile byte totals, in the form
 * FlowRateManagement writes to and reads from its file.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.text.format.Time;

public class FlowRateRecord {
	
	/**
	 * Month key, year*100 plus the one-based month; 0 when built with the no-argument constructor.
	 */
	private int mDate = 0;        
	private long mWifiFlowRate = 0; 
	private long mGprsFlowRate = 0;
	
	
	public static final int FLOW_RATE_WIFI = 0;
	public static final int FLOW_RATE_GPRS = 1;

	public FlowRateRecord() {
		mDate = 0;
		mWifiFlowRate = 0;
		mGprsFlowRate = 0;
		
	}
	
	/**
	 * Stamps the record with the current month and puts flowRate in the field for the given type;
	 * an unknown type leaves every field at 0, the month included.
	 */
	public FlowRateRecord(int flowRateType, long flowRate) {
		Time now = new Time();
        now.setToNow();
        int monthDay = now.year*100 + (now.month + 1);
		
		switch(flowRateType) {
		
		case FLOW_RATE_WIFI:
			init(monthDay, flowRate, 0);
			break;
		
		case FLOW_RATE_GPRS:
			init(monthDay, 0, flowRate);
			break;

		default:			
			break;
		}
		
	}
	
    public FlowRateRecord(int mDate, long mWifiFlowRate,
			long mGprsFlowRate) {
		super();
		this.mDate = mDate;
		this.mWifiFlowRate = mWifiFlowRate;
		this.mGprsFlowRate = mGprsFlowRate;
	}

	public int getDate() {
		return mDate;
	}

	public void setDate(int mDate) {
		this.mDate = mDate;
	}

	public long getWifiFlowRate() {
		return mWifiFlowRate;
	}

	public void setWifiFlowRate(long mWifiFlowRate) {
		this.mWifiFlowRate = mWifiFlowRate;
	}

	public long getGprsFlowRate() {
		return mGprsFlowRate;
	}

	public void setGprsFlowRate(long mGprsFlowRate) {
		this.mGprsFlowRate = mGprsFlowRate;
	}
	

	private void init(int mDate, long mWifiFlowRate,
			long mGprsFlowRate) {
		this.mDate = mDate;
		this.mWifiFlowRate = mWifiFlowRate;
		this.mGprsFlowRate = mGprsFlowRate;
	}
	
	public void setFlowRateRecord(FlowRateRecord flowRateRecord) {
		mDate = flowRateRecord.getDate();
		mWifiFlowRate = flowRateRecord.getWifiFlowRate();
		mGprsFlowRate = flowRateRecord.getGprsFlowRate();
	}
	
	/**
	 * Zeros both totals but keeps the month key; FlowRateManagement then sets the month with
	 * setDate.
	 */
	public void clear() {
		mWifiFlowRate = 0;
		mGprsFlowRate = 0;
	}
}
