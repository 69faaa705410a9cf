/*
 * Base for the home pages: all three constructors funnel into init, which logs a creation event
 * and then calls the subclass's setupView. pause and resume only log unless overridden; release is
 * final and always logs before handing off to releaseView.
 */
package com.baidu.music.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixderex.mp3.qianqian.android.utils.LogUtil;

public abstract class BaseHomeView extends FrameLayout {

    public BaseHomeView(Context context) {
        super(context);
        init(context, null);
    }

    public BaseHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseHomeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        logEvent("onCreateView()");
        // setupView runs inside the superclass constructor, before a subclass's field
        // initializers, so a subclass field given a value in its declaration is reassigned after
        // setupView returns.
        setupView(context);
    }

    protected abstract void setupView(Context context);

    private final void logEvent(String event) {
        LogUtil.debug(getClass().getSimpleName(), event);
    }

    protected void pause() {
        logEvent("onPause()");
    }

    protected void resume() {
        logEvent("onResume()");
    }

    public final void release() {
        logEvent("onRelease()");
        releaseView();
    }

    protected abstract void releaseView();

}
