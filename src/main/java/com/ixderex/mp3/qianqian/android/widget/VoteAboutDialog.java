/*
 * A dialog that shows a title and a message passed to its constructor, with a close button that
 * cancels it.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;

public class VoteAboutDialog extends AlertDialog {

	private TextView titleView;// 標題
	private TextView messageView;// 標題下方得顯示的內容
	private TextView cancelView;// 關閉按鈕
	String mMessage;// 顯示的內容
	String mTitle;// 顯示的標題

	/**
	 * With this constructor the title and message stay null.
	 */
	public VoteAboutDialog(Context context) {
		super(context);

	}

	public VoteAboutDialog(Context context, String title, String message) {
		super(context);
		mMessage = message;
		mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_text_onlyclosebutton);
		titleView = (TextView) findViewById(R.id.dialog_text_title);
		titleView.setText(mTitle);
		messageView = (TextView) findViewById(R.id.dialog_text_message);
		messageView.setText(mMessage);
		cancelView = (TextView) findViewById(R.id.dialog_text_cancel);// 取消按钮
		cancelView.setOnClickListener(mCancelListener);

	}

	

	/**
	 * This is a field initializer, so the listener exists before onCreate attaches it.
	 */
	private View.OnClickListener mCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancel();
		}
	};
}
