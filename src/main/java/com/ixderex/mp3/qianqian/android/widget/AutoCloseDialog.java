/*
 * A dialog for picking an auto-close delay. It reads the saved delay from PreferencesController to
 * preselect a list row, and writes the chosen delay back only when the sure button is pressed.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;

public class AutoCloseDialog extends AlertDialog {
	/**
	 * List positions map to stored minutes: 0 turns the timer off, 1 is 10, and 2 to 4 are 30, 60
	 * and 90.
	 */
	private final String[] sTimeLast = { "关闭定时", "10分钟后", "30分钟后", "60分钟后",
			"90分钟后" };
	private FrameLayout mContentContainer;
	private LayoutInflater mInflater;
	private ListView mAutoCloseList;
	private TextView mTitle;
	private LinearLayout mAutoClose;
	/**
	 * The field is static, so it is shared by every instance. Each constructor resets it from the
	 * saved time, and row clicks overwrite it.
	 */
	static long itemChoose = 0L;
	private PreferencesController mSp;
	public AutoCloseDialog(Context context) {
		super(context);
		mSp = PreferencesController.getPreferences(context);
		long sTime = mSp.getAutoClosetime();
		if (0L == sTime) {
			itemChoose = 0L;
		} else {
			// This inverts the save formula. For example, 60 gives 60/30+1 = 3, and 10 gives 0+1 =
			// 1, so the 10-minute row is reselected.
			itemChoose = sTime / 30L + 1L >= 1L ? sTime / 30L + 1L : 1L;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		mContentContainer = (FrameLayout) findViewById(R.id.dialog_content_container);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		mTitle.setText(R.string.setting_auto_close_title);
		mInflater = LayoutInflater.from(getContext());
		mAutoClose = (LinearLayout) mInflater.inflate(R.layout.single_list,
				null, false);
		mAutoCloseList = (ListView) mAutoClose.findViewById(R.id.choice_list);
		mAutoCloseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				getContext(), R.layout.circle_choice_layout, sTimeLast);
		mAutoCloseList.setAdapter(arrayAdapter);
		// The row index is taken from itemChoose, which the constructor has already set.
		mAutoCloseList.setItemChecked((int) itemChoose, true);
		mAutoCloseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent,
					View v, int position, long id) {
				// Nothing is saved here. Cancel leaves the preference unchanged, even though
				// itemChoose has moved.
				itemChoose = position;
			}
		});
		mContentContainer.addView(mAutoClose);
		buttonClick();
	}

	private void buttonClick() {
		TextView tvSure = (TextView) findViewById(R.id.sure);
		TextView tvCancel = (TextView) findViewById(R.id.cancel);
		tvSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (0L == itemChoose) {
					mSp.setAutoClosetime(0L);
				} else {
					// Position 1 is special-cased because (1-1)*30 would be 0, which means off.
					// For example, position 3 stores (3-1)*30 = 60.
					mSp.setAutoClosetime(1L == itemChoose ? 10L
							: (itemChoose - 1L) * 30L);
				}
				cancel();
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
	}

}
