/*
 * Tracks how many bytes have been used over the mobile network in the current calendar month,
 * keeps that count in a small private file named traffic, and reacts when the count passes a
 * configured limit. getInstance makes the single instance. start must run before counting, so the
 * limit is loaded from preferences and the stored monthly total is read back; stop writes the
 * total out again. Callers feed byte samples into addFlowRate, which counts only while
 * refreshNetwork has set the type to mobile. It posts handler messages that notify weak-referenced
 * listeners and, past the limit, broadcast an action and pause downloads. Almost all state is
 * static, so every caller shares the counters.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;

import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadController2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FlowRateManagement {
	
    private static final boolean DEBUG = false;
	
	/**
	 * Created lazily by getInstance and kept afterwards; the Context from the first call is the
	 * one mContext holds.
	 */
	private static FlowRateManagement mInstance;
	private Context mContext;
	
	/**
	 * Counts bytes for the month in mDate; start resets it to 0, and so does a change of month
	 * key.
	 */
	private static long mMobileFlowRate = 0;                    //当前总流量
	public static final int FLOW_RATE_WIFI = 0;
	public static final int FLOW_RATE_GPRS = 1;
	public static final int FLOW_RATE_AUTO = 2;
	/**
	 * Only FLOW_RATE_GPRS makes addFlowRate count. start resets this to WIFI, so nothing is
	 * counted until refreshNetwork sees an active mobile connection.
	 */
	private static int mType = FLOW_RATE_WIFI;
	
	public static String ACTION_UP_TRAFFIC_LIMIT = "com.ixderex.action.up_traffic_limit";         //达到流量限制时发送此action
	/**
	 * Month key, year*100 plus the one-based month: month index 0 adds 1 and index 11 adds 12.
	 * start sets it to 0 until readmMobileFlowRate fills it.
	 */
	private static int mDate;
	/** 流量超限后的处理标志：
	 *  |------------------------|--------------------------|---------|
	 *      当前流量   >     流量限制       AND       处理标志
	 *						  true                             处理流量超限（发超限action、停止下载）   
	 *						  false                            不处理 
	 */
	private static boolean mDealOutFlag = true;                                               
	
	/**
	 * Limit in bytes; 0 means no limit, because addFlowRate checks mLimit != 0 before comparing.
	 */
	private static long mLimit = 0;
	
	private static final int MSG_NOTIFY_FLOWRATE = 0;                                        //更新流量信息
	private static final int MSG_NOTIFY_OVER = 1;                                            //流量超限
		
	/**
	 * Built with the default constructor, so messages run on the looper of the thread that loaded
	 * this class, not on the thread that calls addFlowRate.
	 */
	private static Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MSG_NOTIFY_FLOWRATE:
				notifyFlowrateChange();
				break;
				
			case MSG_NOTIFY_OVER:
				// obj carries the Context that addFlowRate attached; a message without one is
				// ignored.
				if (msg.obj != null) {
					Context context = (Context) msg.obj;
					dealOutOfLimit(context);
				}
				break;


			default:
				break;
			}
		}
	};
	
	/**
	 * Synchronized so that concurrent first calls create only one object; later calls ignore the
	 * context they pass.
	 */
	public static synchronized FlowRateManagement getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FlowRateManagement(context);
		}
		return mInstance;
	}
	
	private FlowRateManagement(Context context) {
		mContext = context;
	}
	
	public void start() {
		// Clears every shared value before reloading, so an earlier run's month and total don't
		// carry over; resetting mDealOutFlag lets the limit fire again.
		mMobileFlowRate = 0;
		mDate = 0;
		mDealOutFlag = true;
		mType = FLOW_RATE_WIFI;
		
		PreferencesController mSp = PreferencesController.getPreferences(mContext);
		if (mSp.getTraficRemindCkeck()) {
		    // Preferences hold the limit in MB, e.g. 30 becomes 31457280 bytes; with the reminder
		    // switch off the limit stays 0, meaning unlimited.
		    mLimit = mSp.getTraficRemind() * MB;
		} else {
		    mLimit = 0;
		}
		
		readmMobileFlowRate(mContext);
	}
	
	public void stop() {
		// Relies on mDate set by start; see writemMobileFlowRate for how a changed month is
		// stored.
		writemMobileFlowRate(mContext);
	}
	
    public interface FlowrateChangedListener {
    	
        public void mobileFlowRateChanged();
    }
    
    /**
     * Weak references let a listener be collected without removeListener; cleared entries stay in
     * the list and are skipped when notifying.
     */
    private static  ArrayList< WeakReference<FlowrateChangedListener> > mListeners = new ArrayList< WeakReference<FlowrateChangedListener> >();
    /**
     * Returns false for null or for a listener already present, compared by identity; returns true
     * when the listener is appended.
     */
    public synchronized  boolean addListener(FlowrateChangedListener l) {
    	if (l != null) {
    		// WeakReference不重写equals，需按引用的对象判断是否已添加
    		for (WeakReference<FlowrateChangedListener> ref : mListeners) {
    			if (ref.get() == l)
    				return false;
    		}
    		WeakReference<FlowrateChangedListener> wl = new WeakReference<FlowrateChangedListener>(l);
    	    return mListeners.add(wl);
    	}
    	return false;
    }
    /**
     * Removes only the first entry whose referent is l and reports whether one was found.
     */
    public synchronized  boolean removeListener(FlowrateChangedListener l) {
    	if (l != null) {
    		for (int i = 0; i < mListeners.size(); i++) {
    			if (mListeners.get(i).get() == l) {
    				mListeners.remove(i);
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * 设置流量限制(M)
     */
    public static void setFlowrateLimit(long mLimit) {
       // The argument is in megabytes, e.g. 50 gives 52428800 bytes; 0 turns the check off.
       FlowRateManagement.mLimit = MB * mLimit;
    }
    
    /**
     * 根据当前网络刷新流量统计类型
     */
    public static void refreshNetwork(){
    	Context context = TingApplication.getAppContext();
    	if(context != null){
    		ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// With no active network, or a type other than Wi-Fi or mobile, mType keeps its last
			// value.
			if (info != null) {
				// 通过手机连接网络通讯协议判断当前时Wifi还是gi移动网络

				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					mType = FLOW_RATE_WIFI;
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					mType = FLOW_RATE_GPRS;
				}
			}
    	}
    }
    
    /**
     * 月份切换时清零当前流量
     */
    public static void refreshMonthDay(){
    	Time now = new Time();
        now.setToNow();
        int monthDay = now.year*100 + (now.month + 1);
        // When the month changes the total is zeroed and listeners are called directly on the
        // calling thread, not through the handler.
        if(monthDay != mDate){
        	mDate = monthDay;
        	mMobileFlowRate = 0;
        	notifyFlowrateChange();
        }
    }
    
    private static void notifyFlowrateChange() {
        
        if (null != mListeners) {
            int size = mListeners.size();
            // The size is read once; entries whose listener has been collected give null and are
            // skipped.
            for (int i = 0; i < size; i++) {
            	FlowrateChangedListener  fl = mListeners.get(i).get();
            	if (fl != null)
            		fl.mobileFlowRateChanged();
            }
        }
    }
    
    /**
     * 设置流量超限后的处理标志
     */
    public static void setDealOutFlag(boolean dealOutFlag) {
    	/** 流量超限后的处理标志：
    	 *  |------------------------|--------------------------|---------|
    	 *      当前流量   >     流量限制       AND       处理标志
    	 *						  true                             处理流量超限（发超限action、停止下载）   
    	 *						  false                            不处理 
    	 */
    	mDealOutFlag = dealOutFlag;
    }
    
    /**
     * 获取流量超限后的处理标志
     */
    public static boolean dealOutFlag() {
    	
    	return mDealOutFlag;
    }
    
    /**
     * 从流量文件读取本月已用流量
     */   
    private void readmMobileFlowRate(Context context) {
    	
        // A null context leaves every value unchanged.
        if(context != null){
	    	Time now = new Time();
	        now.setToNow();
	        mDate = now.year*100 + (now.month + 1);
	    	File file = new File(context.getFilesDir() + "/" + "traffic");
	        // A missing file is created and seeded with a record that holds only the current
	        // month, so the read below finds zero totals for this month.
	        if (!file.exists()){
	        	try {
					file.createNewFile();
					FlowRateRecord flowRateRecord = new FlowRateRecord();
					flowRateRecord.setDate(mDate);
					WriteFlowRateRecord(context, flowRateRecord);
				} catch (IOException e) {

					e.printStackTrace();
				}
	        	
	        }
	        FlowRateRecord data = ReadFlowRateRecord(context);
			 // A stored record from another month leaves mMobileFlowRate at the 0 that start set,
			 // which is how a new month starts from zero.
			 if(mDate == data.getDate()){
					 mMobileFlowRate = data.getGprsFlowRate();
			     }
			 
			 //移动网络下已用流量达到提醒值时退出下载
				if(FLOW_RATE_GPRS == NetworkHelpers.getConnectType(context)) {
					PreferencesController mSp;
					mSp = PreferencesController.getPreferences(context);
					if(mSp.getTraficRemindCkeck()
							&& mMobileFlowRate / 1024.0 / 1024.0 >= mSp
									.getTraficRemind()) {
				DownloadController2.getInstance(mContext).quit();
					}
				}
        }

    }
    
    /**
     * 添加网络采样流量
     * @param flowRate 流量值
     * @return 是否处理流量超限
     */
    public static boolean addFlowRate(long flowRate) {
    	Context context = TingApplication.getAppContext();
    	// Without an application context nothing is counted and false is returned.
    	if(context == null){
    		return false;
    	}
    	
    	boolean dealOutOfLimit = false;
    	
    	// Samples taken while the type is Wi-Fi are dropped and the result is false.
    	if(mType == FLOW_RATE_GPRS){
    		Time now = new Time();
            now.setToNow();
            int monthDay = now.year*100 + (now.month + 1);
            // Works on a local copy and writes it back after clamping, so a negative sample can't
            // push the shared total below 0.
            long mMobileFlowRate = FlowRateManagement.mMobileFlowRate;
            if(monthDay == mDate){
            	 mMobileFlowRate += flowRate;
            }else{
            	mDate = monthDay;
            	// The first sample of a new month starts the total at that sample instead of
            	// adding it to the old month's.
            	mMobileFlowRate = flowRate;
            }
            
            if (mMobileFlowRate < 0) {
                mMobileFlowRate = 0;
            }
            
            double fRate = mLimit - 204800L;
            
            FlowRateManagement.mMobileFlowRate = mMobileFlowRate;
            // Fires only with a non-zero limit, a total strictly above it and the flag still set;
            // e.g. limit 31457280 with total 31457281 fires. dealOutOfLimit clears the flag, so it
            // fires once until start or setDealOutFlag(true) sets it again.
            if(mLimit != 0 && mMobileFlowRate > mLimit && mDealOutFlag) { //流量超限的处理
            	// The broadcast and pause are posted only while the live connection is still
            	// mobile, but the result is true either way.
            	if(FLOW_RATE_GPRS == NetworkHelpers.getConnectType(context)){
            		if(mHandler != null){
		            	Message msg = mHandler.obtainMessage(MSG_NOTIFY_OVER, context);
		            	mHandler.sendMessage(msg);
            		}
            	}
            	dealOutOfLimit = true;
            }
            
            if (mListeners != null && mHandler!= null) {
                // Each counted sample posts a refresh, so listeners run on the handler's thread.
                mHandler.sendEmptyMessage(MSG_NOTIFY_FLOWRATE);
            }
            

    	}
    	
    	return dealOutOfLimit;

    }
    
    /**
     * 将本月已用流量写入流量文件
     */      
    private void writemMobileFlowRate(Context context) {
    	// The record is stamped with the current month. If mDate still matches, the total is
    	// written; otherwise the file is reset to zero totals under mDate.
    	FlowRateRecord flowRateRecord = new FlowRateRecord(FlowRateRecord.FLOW_RATE_GPRS, mMobileFlowRate);
		if (mDate == flowRateRecord.getDate()) {
			WriteFlowRateRecord(TingApplication.getAppContext(), flowRateRecord);

		
		} else {
			flowRateRecord.clear();
			flowRateRecord.setDate(mDate);
			WriteFlowRateRecord(context,flowRateRecord);
		}

    }
    
	/**
	 * 处理流量超限
	 */
    private static void dealOutOfLimit(Context context){
    	
    	PreferencesController.getPreferences(context);
	    	// Runs on the handler thread: it broadcasts the limit action, then pauses all
	    	// downloads (exceptions from that step are swallowed), then clears the flag so later
	    	// samples don't repeat this.
	    	Intent traficLimitIntent = new Intent(); //创建Intent对象
	    	traficLimitIntent.setAction(ACTION_UP_TRAFFIC_LIMIT);
	    	context.sendBroadcast(traficLimitIntent);

	        try {
	        	DownloadController2 dc = DownloadController2.getInstance(context);
	        	dc.pauseAllDownload();
			} catch (Exception e) {
			}
    	
        setDealOutFlag(false);
    }
    
    /**
     * 获的当前已用流量(M)
     *
     */
    public static String getTrafficByMB() {
    	// Two decimal places, e.g. 1572864 bytes gives 1.50.
    	double megabytes = FlowRateManagement.mMobileFlowRate / 1024.0 / 1024.0;
    	DecimalFormat dcmFmt = new DecimalFormat("0.00");
		return dcmFmt.format(megabytes);
    }
    
    /**
     * Bytes per megabyte, boxed as a Long and unboxed in the multiplications above.
     */
    public static final Long MB = 1048576l;
  
    /**
     * 获的当前已用流量(K)
     * 
     */
    public static long getTrafficByKB() {
    	// Integer division drops the remainder, e.g. 1535 bytes gives 1.
    	return FlowRateManagement.mMobileFlowRate / 1024;
    }
    
    /**
     * 写入流量文件
     *
     * @param context
     *            FlowRateRecord 待写入的流量
     *
     */
	private void WriteFlowRateRecord(Context context,
			FlowRateRecord flowRateRecord) {

		FileOutputStream fOut = null;
		DataOutputStream dOut = null;
		try {
			try {
				// Writes a fixed 20-byte layout: int month key, long Wi-Fi bytes, long mobile
				// bytes, the same order ReadFlowRateRecord reads. MODE_PRIVATE replaces the file's
				// contents on each write.
				fOut = context.openFileOutput("traffic",

				Context.MODE_PRIVATE);
				dOut = new DataOutputStream(fOut);
				dOut.writeInt(flowRateRecord.getDate());
				dOut.writeLong(flowRateRecord.getWifiFlowRate());
				dOut.writeLong(flowRateRecord.getGprsFlowRate());

			}

			catch (Exception ex) {

				ex.printStackTrace();

			}

		}

		finally {
			try {

				if (dOut != null && fOut != null) {
					dOut.close();
					fOut.close();
				}

			} catch (IOException e) {

				e.printStackTrace();
			}
		}

	}
	
	   /**
     * 读取流量文件
     *
     * @param context
     * @return FlowRateRecord 读取的流量
     *
     */	
	private static FlowRateRecord ReadFlowRateRecord(Context context) {

		FileInputStream fIn = null;
		DataInputStream dIn = null;
		// Starts from a record with month 0 and zero totals, so a missing or short file gives a
		// month that never matches; fields read before a failure keep their values.
		FlowRateRecord flowRateRecord = new FlowRateRecord();
		if (context != null) {
			try {
				try {
					fIn = context.openFileInput("traffic");
					dIn = new DataInputStream(fIn);
					flowRateRecord.setDate(dIn.readInt());
					flowRateRecord.setWifiFlowRate(dIn.readLong());
					flowRateRecord.setGprsFlowRate(dIn.readLong());			

				} catch (FileNotFoundException e) {

				} catch (IOException e) {

				} catch (Exception ex) {

					ex.printStackTrace();

				}

			}

			finally {
				try {

					if (dIn != null && fIn != null) {
						dIn.close();
						fIn.close();
					}

				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}

		return flowRateRecord;
	}

}
