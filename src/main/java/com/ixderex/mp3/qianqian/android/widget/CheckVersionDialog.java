/*
 * Shows the result of a version check, with the title, text and buttons chosen by an integer code
 * given at construction. onCreate loads the shared dialog frame and inflates the version content
 * into it. For codes 1 and 2 it fills three text lines: fixed text plus the caller's message. For
 * any other code it shows one line and swaps in a single confirm button. buttonClick then wires
 * the buttons. For codes 1 and 2 the confirm button opens a download address, and every button
 * closes the dialog with cancel().
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;

public class CheckVersionDialog extends AlertDialog {
	/**
	 * 1 and 2 select the update layouts; any other value, including the default 0 left by the
	 * one-argument constructor, shows the up-to-date view.
	 */
	private int mVersionCode;
	private String mMessage;
	private LinearLayout mButtonChoice;
	private LinearLayout mCkeckVersion;
	private LayoutInflater mInflater;
	private TextView mTitle;
	private TextView mText;
	private FrameLayout mContentContainer;
	
	public CheckVersionDialog(Context context) {
		super(context);
	}
	
	public CheckVersionDialog(Context context, int version, String mMsg) {
		super(context);
		mVersionCode = version;
		mMessage = mMsg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		mContentContainer = (FrameLayout)findViewById(R.id.dialog_content_container);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		mInflater = LayoutInflater.from(getContext());
		// Inflated with no parent so it can be added to the frame container after the branch below
		// fills it.
		mCkeckVersion = (LinearLayout) mInflater.inflate(R.layout.check_version_dialog, null, false);
		
		// 1: forced update, 2: optional update, otherwise already up to date
		if(1 == mVersionCode) {
			mTitle.setText("升级");
			// mText is reused for each of the three lines; after onCreate it holds only the last
			// one looked up.
			mText = (TextView) mCkeckVersion.findViewById(R.id.text1);
			mText.setText("更新版本后才能继续使用哦！");
			
			mText = (TextView) mCkeckVersion.findViewById(R.id.text2);
			mText.setText("更新内容：");
			
			mText = (TextView) mCkeckVersion.findViewById(R.id.text3);
			mText.setText(mMessage);
		} else if(2 == mVersionCode) {
			mTitle.setText("升级");
			mText = (TextView) mCkeckVersion.findViewById(R.id.text1);
			mText.setText("有最新版本可用,点此更新.");
			
			mText = (TextView) mCkeckVersion.findViewById(R.id.text2);
			mText.setText("更新内容：");
			
			mText = (TextView) mCkeckVersion.findViewById(R.id.text3);
			mText.setText(mMessage);
		} else {
			mTitle.setText("检查更新");
			mText = (TextView) mCkeckVersion.findViewById(R.id.text1);
			mText.setText("当前已经是最新版本");
			
			mText = (TextView) mCkeckVersion.findViewById(R.id.text2);
			mText.setVisibility(View.GONE);
			
			mText = (TextView) mCkeckVersion.findViewById(R.id.text3);
			mText.setVisibility(View.GONE);
			
			// Only this branch touches the button rows; in the update branches both rows keep the
			// visibility set in dialog_layout.
			mButtonChoice = (LinearLayout) findViewById(R.id.button_choice);
			mButtonChoice.setVisibility(View.GONE);
			
			mButtonChoice = (LinearLayout) findViewById(R.id.button_sure);
			mButtonChoice.setVisibility(View.VISIBLE);
		}
		
		mContentContainer.addView(mCkeckVersion);
		// Must run after setContentView, because it finds the buttons in the dialog's content
		// view.
		buttonClick();
	}
	
	private void buttonClick() {
		// All three buttons are looked up and bound whichever row is visible, so each id must
		// exist in dialog_layout.
		TextView tvSure = (TextView) findViewById(R.id.sure);
		TextView tvCancel = (TextView) findViewById(R.id.cancel);
		TextView tvOnlySure = (TextView) findViewById(R.id.only_sure);

		tvSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the update codes launch an ACTION_VIEW intent from the dialog's context;
				// startActivity throws if no activity can handle it.
				if(1 == mVersionCode || 2 == mVersionCode) {
					Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://downloads.example/apk/resources/uploads/player.apk&from=app&version=1.1.0"));
                    getContext().startActivity(i);
				}
				
				// Runs for every code, so even the code-1 case closes the dialog after the
				// download is launched.
				cancel();
			}
		});
		
		tvOnlySure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}
}
