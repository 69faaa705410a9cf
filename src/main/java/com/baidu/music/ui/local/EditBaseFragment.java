/*
 * Base for edit pages hosted by EditActivity: the constructor builds an EditStorageListener for
 * this fragment, which is added to the activity's listener list in onStart and removed in onStop.
 * If the host is not an EditActivity, the activity field stays null and both steps are skipped.
 */
package com.baidu.music.ui.local;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.music.ui.BaseFragment;
import com.baidu.music.ui.listener.PlayStateListener;

public abstract class EditBaseFragment extends BaseFragment{
	
	private EditActivity activity;
	private PlayStateListener storageListener;
	
	public void onActivityCreated(Bundle bundle) {
	    super.onActivityCreated(bundle);
	  }

	  public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    if ((activity instanceof EditActivity))
	      this.activity = ((EditActivity)activity);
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

	  public EditBaseFragment() {
	    this.storageListener = new EditStorageListener(this);
	  }

}
