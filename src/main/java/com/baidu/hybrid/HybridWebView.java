/*
 * A WebView that applies one fixed set of settings from every constructor. JavaScript, app cache,
 * geolocation, DOM storage, file access and database storage are switched on, scroll bars overlay
 * the content, and long presses are swallowed.
 */
package com.baidu.hybrid;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class HybridWebView extends WebView {


	
	public HybridWebView(Context context) {
		// Every constructor hands the WebView the caller's context, then applies the same
		// settings.
		super(context);
		initWebSettings();
	}

	public HybridWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebSettings();
	}

	public HybridWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWebSettings();
	}

	public HybridWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		initWebSettings();
	}
	
	
	/**
	 * Returning true without calling super marks every long click as handled, so the view's
	 * default long-press handling never runs.
	 */
	@Override
	public boolean performLongClick() {
		return true;
	}
	
	private void initWebSettings(){
		getSettings().setJavaScriptEnabled(true);
    	getSettings().setAppCacheEnabled(true); 
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);


		getSettings().setGeolocationEnabled(true);
	     // Enable DOM storage API
	     getSettings().setDomStorageEnabled(true);
	     getSettings().setAllowFileAccess(true);
	     getSettings().setAppCacheEnabled(true);
	     getSettings().setDatabaseEnabled(true);
	    
	     
	}




}
