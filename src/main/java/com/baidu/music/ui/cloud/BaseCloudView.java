/*
 * Defines the shared base for the cloud pages' views. It supplies the three standard view
 * constructors, which all pass through to BaseFragmentView, plus empty setup and release hooks
 * that subclasses may override. It also offers one helper that sends a list of cloud songs to the
 * play queue.
 */
package com.baidu.music.ui.cloud;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.music.player.PlayQueueManager;
import com.baidu.music.ui.BaseFragmentView;
import com.baidu.music.ui.cloud.model.CloudSong;

import java.util.ArrayList;

abstract class BaseCloudView<DataType> extends BaseFragmentView {

	public BaseCloudView(Context context) {
		super(context);
	}

	public BaseCloudView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseCloudView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void setup(Context context, AttributeSet attrs) {
	}

	@Override
	protected void releaseResources() {
	}

	/**
	 * Passes -1 as the third argument of PlayQueueManager.play, together with the given path; how
	 * that value is read is decided by the play queue.
	 */
	protected final void playSongs(ArrayList<CloudSong> songs, String path) {
		PlayQueueManager.play(getContext(), songs, -1, path);
	}

}
