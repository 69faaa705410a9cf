/*
 * While started, registers a LocalStorageListener built for this fragment with the host activity
 * and removes it on stop, so the listener is held only between onStart and onStop. The host is
 * kept only when it is a UIMain; with any other activity, registration, removal and
 * refreshActivity do nothing.
 */
package com.baidu.music.ui.local;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.music.ui.BaseFragment;
import com.baidu.music.ui.UIMain;
import com.baidu.music.ui.listener.PlayStateListener;

/**
 * 本地页面基fragment，用来统一注册sdcard状态变化
 * @see #onStorageChanged
 * */
public abstract class BaseLocalFragment extends BaseFragment {

	private UIMain activity;
	private PlayStateListener storageListener = new LocalStorageListener(this);

	protected final void refreshActivity() {
		if (this.activity != null) {
			this.activity.refresh();
		}
	}

	public abstract void onStorageChanged(boolean mounted);

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onAttach(Activity a) {
		super.onAttach(a);
		if ((a instanceof UIMain))
			this.activity = ((UIMain) a);
	}

	public void onStart() {
		super.onStart();
		if (this.activity != null)
			this.activity.addListener(this.storageListener);
	}

	public void onStop() {
		super.onStop();
		if (this.activity != null)
			this.activity.removeListener(this.storageListener);
	}
}
