/*
 * Hands out one cached logger per class name. Each logger prefixes messages with a shared tag and
 * its class name and writes them to the Android log only while the global logger switch is on. The
 * other static switches are only stored and read back through their getters and setters. None of
 * them affects whether messages are written.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.util.Log;

import java.util.Hashtable;

public class MyLogger {

	private String mClassName;

	private static final String LOG_TAG = "[BaiduMp3-Android]";

	public static final boolean TEST_LOG = false;
	public static final boolean TEST_GIS_PLUG = false;

	/**
	 * Every switch starts from TEST_LOG, which is false, so nothing is logged until
	 * enableLogger(true).
	 */
	private static boolean sIsLoggerEnable = TEST_LOG;
	private static boolean sIsSupportLossless = TEST_LOG;
	private static boolean sIsHttpLoggerEnable = TEST_LOG;
	private static boolean sIsXmlParserLoggerEnable = TEST_LOG;
	private static boolean sIsLoginLoggerEnable = false; // 登陆验证相关log

	public static boolean sIsRadioLoggerEnable = false; // 电台播放

	private static Hashtable<String, MyLogger> loggerTable = new Hashtable<String, MyLogger>();

	/**
	 * Returns the cached logger for className, creating and caching it on first use; that creation
	 * is always written with Log.v, whatever the switch says.
	 */
	public static MyLogger getLogger(String className) {
		MyLogger classLogger = loggerTable.get(className);
		if (null == classLogger) {
			Log.v(LOG_TAG, "[BaiduMp3Logger:] Create logger [" + className + "] ");
			classLogger = new MyLogger(className);
			loggerTable.put(className, classLogger);
		}
		return classLogger;
	}

	private MyLogger(String className) {
		mClassName = className;
	}

	/**
	 * Each message is written as [className:] message under the shared tag.
	 */
	public void v(String log) {
		if (sIsLoggerEnable)
			Log.v(LOG_TAG, "[" + mClassName + ":] " + log);
	}

	public void d(String log) {
		if (sIsLoggerEnable)
			Log.d(LOG_TAG, "[" + mClassName + ":] " + log);
	}

	public void i(String log) {
		if (sIsLoggerEnable)
			Log.i(LOG_TAG, "[" + mClassName + ":] " + log);
	}

	/**
	 * The throwable's stack trace follows the message on a new line.
	 */
	public void i(String log, Throwable tr) {
		if (sIsLoggerEnable)
			Log.i(LOG_TAG, "[" + mClassName + ":] " + log + '\n' + Log.getStackTraceString(tr));
	}

	public void w(String log) {
		if (sIsLoggerEnable)
			Log.w(LOG_TAG, "[" + mClassName + ":] " + log);
	}

	public void w(String log, Throwable tr) {
		if (sIsLoggerEnable)
			Log.w(LOG_TAG, "[" + mClassName + ":] " + log + '\n' + Log.getStackTraceString(tr));
	}

	public void e(String log) {
		if (sIsLoggerEnable)
			Log.e(LOG_TAG, "[" + mClassName + ":] " + log);
	}

	public void e(String log, Throwable tr) {
		if (sIsLoggerEnable)
			Log.e(LOG_TAG, "[" + mClassName + ":] " + log + '\n' + Log.getStackTraceString(tr));
	}

	public static boolean isLoggerEnable() {
		return sIsLoggerEnable;
	}

	public static void enableLogger(boolean enable) {
		sIsLoggerEnable = enable;
	}

	public static boolean isSupportLossless() {
		return sIsSupportLossless;
	}

	public static void beSupportLossless(boolean enable) {
		sIsSupportLossless = enable;
	}

	public static boolean isHttpLoggerEnable() {
		return sIsHttpLoggerEnable;
	}

	public static void enableHttpLogger(boolean enable) {
		sIsHttpLoggerEnable = enable;
	}

	public static boolean isXmlParserLoggerEnable() {
		return sIsXmlParserLoggerEnable;
	}

	public static void enableXmlParserLogger(boolean enable) {
		sIsXmlParserLoggerEnable = enable;
	}

	/**
	 * This class has no setter for the login switch, so it keeps its initial false.
	 */
	public static boolean isLoginLoggerEnable() {
		return sIsLoginLoggerEnable;
	}

}
