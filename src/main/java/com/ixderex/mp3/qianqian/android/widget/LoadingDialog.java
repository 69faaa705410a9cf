/*
 * Loading dialog that shows a text and an image spinning in endless repeat from show until
 * dismiss, and consumes every touch on it.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;

public class LoadingDialog extends AlertDialog {
	
	private ImageView mFlower;
	private Animation mAnim;
	
	private TextView mTextView;
	
	private String mString;
	
	public LoadingDialog(Context context) {
		super(context);
	}
	
	public LoadingDialog(Context context, String string) {
		super(context);
		
		// Shown as the dialog's text in onCreate; the one-argument constructor leaves it null.
		mString = string;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dialog_layout);
		
		mFlower = (ImageView)findViewById(R.id.loading_flower);
		mAnim = AnimationUtils.loadAnimation(getContext(), R.anim.loading_dialog_round);
		
		mTextView = (TextView)findViewById(R.id.loading_dialog_text);
		
		mTextView.setText(mString);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// ignore any touch event
		return true;
	}
	
	@Override
	public void show() {
		// super.show() comes first because on the first show it runs onCreate, which sets mFlower
		// and mAnim used below.
		super.show();
		
		// animation
		mAnim.setRepeatCount(Animation.INFINITE);
		mAnim.setRepeatMode(Animation.RESTART);
		mFlower.startAnimation(mAnim);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		// stop animation
		mFlower.clearAnimation();
	}
	
}
