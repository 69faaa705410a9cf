/*
 * Guide screen that adds one image page to a Workspace for each PAGES drawable. The workspace
 * listener callbacks keep a DocIndicator in step with the pages. A tap on the final page's image
 * starts MainActivity with a slide transition and finishes the guide.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.widget.DocIndicator;
import com.ixderex.mp3.qianqian.android.widget.Workspace;

/**
 * First-run guide. SplashActivity opens it on the first start and after an update instead of
 * MainActivity. The pages are turned in a Workspace with a DocIndicator under them; a tap on the
 * last page opens MainActivity.
 */
public class HelpActivity extends Activity implements Workspace.IWorkspaceListener, View.OnClickListener {

	/**
	 * The array order is the page order, and the indicator's total follows its length.
	 */
	private static final int[] PAGES = { R.drawable.update_page_one, R.drawable.update_page_two,
			R.drawable.update_page_three, R.drawable.update_page_four, R.drawable.update_page_five };

	private Workspace mWorkspace;
	private DocIndicator mIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requestWindowFeature throws once content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		mWorkspace = (Workspace) findViewById(R.id.help_workspace);
		mIndicator = (DocIndicator) findViewById(R.id.help_indicator);
		LayoutInflater inflater = LayoutInflater.from(this);
		ImageView image = null;
		for (int page : PAGES) {
			// Inflated with the workspace as parent but not attached, so it gets the workspace's
			// layout params and addView attaches it.
			View item = inflater.inflate(R.layout.help_item, mWorkspace, false);
			image = (ImageView) item.findViewById(R.id.help_item_img);
			image.setImageResource(page);
			mWorkspace.addView(item);
		}
		// After the loop, image holds the last page's view, so only the final page is clickable;
		// PAGES must not be empty.
		image.setOnClickListener(this);
		mWorkspace.setWorkspaceListener(this);
		// Sets the starting indicator state; later changes arrive through onUpdateCurrent and
		// onUpdateTotalNum.
		mIndicator.setTotal(mWorkspace.getChildCount());
		mIndicator.setCurrent(mWorkspace.getCurrentScreen());
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, MainActivity.class));
		overridePendingTransition(R.anim.slide_in_right_help, R.anim.slide_out_left_help);
		// Finishing removes the guide from the back stack, so back from MainActivity does not
		// return to it.
		finish();
	}

	@Override
	public void onUpdateCurrent(int current) {
		mIndicator.setCurrent(current);
	}

	@Override
	public void onUpdateTotalNum(int total) {
		mIndicator.setTotal(total);
	}
}
