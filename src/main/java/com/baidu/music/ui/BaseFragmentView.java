/*
 * Frame layout base in which every constructor runs init, which logs and then calls the abstract
 * setup so subclasses build their content while being constructed. release logs and hands off to
 * the abstract releaseResources. Because setup runs from this constructor, subclass field
 * initializers have not yet run when it is called.
 */
package com.baidu.music.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixderex.mp3.qianqian.android.utils.LogUtil;

public abstract class BaseFragmentView extends FrameLayout {

	public BaseFragmentView(Context context) {
		super(context);
		// A view built from code has no attributes, so setup receives null attrs.
		init(context, null);
	}
	
	public BaseFragmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public BaseFragmentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private final void logDebug(String message) {
		LogUtil.d(getClass().getSimpleName(), message);
	}

	private void init(Context context, AttributeSet attrs) {
		logDebug("onCreateView()");
		// Called before any subclass constructor body or field initializer runs, so setup must not
		// rely on subclass fields.
		setup(context, attrs);
	}

	/**
	 * Final, so the log line always comes before the subclass releases its resources.
	 */
	public final void release() {
		logDebug("onRelease()");
		releaseResources();
	}
	
	protected abstract void setup(Context context, AttributeSet attrs);
	protected abstract void releaseResources();
}
