/*
 * Collects user feedback text and an optional email, then sends them in the background. The
 * TextWatcher recounts the content on every edit against a 140-char limit, updating the counter,
 * colours and whether send is enabled. A send click checks network and non-empty content, disables
 * send and hands a FeedbackSendTask to BackgroundTasks. onSendResult toasts the outcome and closes
 * the screen only on success.
 */
package com.baidu.music.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.music.manager.BackgroundTasks;
import com.baidu.music.net.SendResult;
import com.baidu.util.NetworkUtils;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.utils.ToastUtil;

/**
 * 用户意见反馈
 * 
 */
public class FeedbackActivity extends Activity implements TextWatcher,
		View.OnClickListener {

	private TextView titleView;
	private ImageButton leftButton;
	private ImageButton rightButton;

	View sureButton;
	private View cancelButton;
	private EditText contentEdit;
	private EditText emailEdit;
	private TextView contentCountView;
	/**
	 * Cached because setBackgroundResource in afterTextChanged replaces the EditText padding with
	 * the drawable's, so it is reapplied after each background swap.
	 */
	private int paddingLeftRight = 0;
	private int paddingBottom = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);

		paddingLeftRight = (int) (getResources()
				.getDimension(R.dimen.feedback_edittext_padding));
		paddingBottom = (int) (getResources()
				.getDimension(R.dimen.feedback_edittext_padding_bottom));

		titleView = (TextView) findViewById(R.id.title_bar_title);
		titleView.setText(R.string.feedback);
		leftButton = (ImageButton) findViewById(R.id.title_bar_left);
		leftButton.setOnClickListener(this);

		rightButton = (ImageButton) findViewById(R.id.title_bar_right);
		rightButton.setVisibility(View.INVISIBLE);

		sureButton = findViewById(R.id.dialog_text_sure);
		cancelButton = findViewById(R.id.dialog_text_cancel);
		contentEdit = (EditText) findViewById(R.id.edttxt_content);
		emailEdit = (EditText) findViewById(R.id.edttxt_email);
		contentCountView = (TextView) findViewById(R.id.txt_content_count);

		contentEdit.addTextChangedListener(FeedbackActivity.this);

		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * On failure the screen stays open with send still disabled; the next edit re-enables it
	 * through afterTextChanged.
	 */
	static void onSendResult(FeedbackActivity activity, SendResult result) {
		ToastUtil.show(activity,
				SendResult.isSuccess(result) ? R.string.feedback_send_ok
						: R.string.feedback_send_fail);
		if (SendResult.isSuccess(result)) {
			activity.finish();
		}
	}

	/**
	 * Reads contentEdit rather than s; the watcher is only attached to contentEdit. Example: 150
	 * chars gives the exceeded text with 10, pink colour, highlight box and send disabled. 0 to
	 * 140 chars gives the normal count.
	 */
	public void afterTextChanged(Editable s) {
		Editable textEdit = contentEdit.getText();
		int len = 0;
		if (null == textEdit) {
			len = 0;
		} else {
			String textInput = textEdit.toString();
			if (NetworkUtils.isEmpty(textInput)) {
				len = 0;
			} else {
				len = textInput.length();
			}
		}
		int textColor = R.color.list_item_title_color;
		int bgRes = R.drawable.input_box_normal;
		String countText = "";
		if (len >= 0 && len <= 140) {
			countText = getResources().getString(R.string.feedback_text_count,
					len);
			sureButton.setEnabled(true);
		} else if (len > 140) {
			countText = getResources().getString(
					R.string.feedback_text_exceeded, len - 140);
			textColor = R.color.pink;
			bgRes = R.drawable.input_box_highlight;
			sureButton.setEnabled(false);
		}

		// Runs after the branches, so empty content (len 0) shows a count of 0 but still disables
		// send.
		if (0 == len) {
			sureButton.setEnabled(false);
		}
		contentCountView.setText(countText);
		contentCountView.setTextColor(getResources().getColor(textColor));
		contentEdit.setBackgroundResource(bgRes);
		contentEdit.setPadding(paddingLeftRight, paddingLeftRight,
				paddingLeftRight, paddingBottom);
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_text_sure:
			String content = contentEdit.getEditableText().toString();
			String email = emailEdit.getEditableText().toString();

			boolean ok = true;
			
			// The network check comes first, so only one toast shows even when content is also
			// empty.
			if (!NetworkUtils.isNetworkAvailable(getApplication())) {
				ToastUtil.show(this, R.string.feedback_net_fail);
				ok = false;
			} else if (NetworkUtils.isEmpty(content)) {
				ToastUtil.show(this, R.string.feedback_empty_tip);
				ok = false;
			}

			if (ok) {
				// Disabled until a result or an edit, so repeated taps cannot queue duplicate
				// sends.
				sureButton.setEnabled(false);
				BackgroundTasks.execute(new FeedbackSendTask(this, content, email));
			}

			break;
		case R.id.dialog_text_cancel:
		case R.id.title_bar_left:
			finish();

			break;
		}
	}

}
