/*
 * Base search fragment holding a type, an index, a selection position and a RadioTrack listener
 * for callers to set and read back. The inherited cancel and refresh hooks do nothing here.
 */
package com.baidu.music.ui.search;

import android.view.MenuItem;

import com.baidu.music.ui.online.BaseOnlineFragment;
import com.ixderex.mp3.qianqian.android.model.RadioTrack;

public class BaseSearchFragment extends BaseOnlineFragment {
	private int type = 0;
	private int index = 0;
	/**
	 * Starts at -1, so getSelection reports -1 until setSelection is called.
	 */
	private int selection = -1;

	private RadioTrack listener;

	@Override
	public void cancelRequest() {

	}

	@Override
	public void notifyDataChanged() {

	}

	public final void setType(int type) {
		this.type = type;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final void setSelection(int pos) {
		selection = pos;
	}

	public final void setListener(RadioTrack listener) {
		this.listener = listener;
	}

	public final int getType() {
		return type;
	}

	public final int getIndex() {
		return index;
	}

	public final int getSelection() {
		return selection;
	}

	public final RadioTrack getListener() {
		return listener;
	}

	/**
	 * Returning false reports the context item as unhandled, so normal menu processing carries on
	 * past this fragment.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

}
