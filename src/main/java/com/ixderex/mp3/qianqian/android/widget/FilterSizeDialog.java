/*
 * Dialog holding a FilterSizePicker and a message line, configured with setRange, setCurrent and
 * setFilterMessage before it is shown. onCreate reads that state to set the picker's range and
 * current value. Each picker change updates mCurrentValue, which getCurrentValue returns. If a
 * suffix was given, each change also reformats the message from a string resource.
 * setFilterMessage(int, String) does nothing unless the current value is already at least 0, so
 * setRange or setCurrent must come first.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;

public class FilterSizeDialog extends AlertDialog {
	private FrameLayout mContentContainer;
	private LinearLayout mFilterSize;
	private LayoutInflater mInflater;
	private TextView mTitle;
	/**
	 * -1 means not set; setRange copies start into it only while it is still -1, so an earlier
	 * setCurrent wins.
	 */
	private int mCurrentValue = -1;
	protected int mStart;
	protected int mEnd;
	private TextView mFilterMessage;
	private CharSequence mMessageText;
	private FilterSizePicker mSizePicker;
	private String mSuffix;
	private int mMessageId;
	/**
	 * A negative value means no limit, and onCreate then uses the two-argument picker setRange.
	 */
	protected int mNumLimit = -1;
	public FilterSizeDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		mContentContainer = (FrameLayout)findViewById(R.id.dialog_content_container);
		mTitle = (TextView)findViewById(R.id.dialog_title);
		mTitle.setText(R.string.setting_size_filter);
		mInflater = LayoutInflater.from(getContext());
		mFilterSize = (LinearLayout)mInflater.inflate(R.layout.filter_size_dialog, null, false);
		mContentContainer.addView(mFilterSize);
		mFilterMessage = (TextView)mFilterSize.findViewById(R.id.filter_message);
		mSizePicker = (FilterSizePicker)mFilterSize.findViewById(R.id.filter_size);
		if (null != mSizePicker) {
			mSizePicker.setOnChangeListener(new FilterSizePicker.OnChangedListener() {
				@Override
				public void onChanged(FilterSizePicker spinner, int oldVal, int newVal) {
					mCurrentValue = newVal;
					if(null != mSuffix) {
						// The argument is the value joined to the suffix as text: 20 with "KB"
						// gives "20KB".
						mMessageText = getContext().getString(mMessageId, mCurrentValue + mSuffix);
						if (null != mFilterMessage) {
							mFilterMessage.setText(mMessageText);
						}
					}
				}
			});
			
			if(mNumLimit < 0) {
				mSizePicker.setRange(mStart, mEnd);
			} else {
				mSizePicker.setRange(mStart, mEnd, mNumLimit);
			}
			
			// Still -1 here if neither setRange nor setCurrent was called.
			mSizePicker.setCurrent(mCurrentValue);
		}
		
		if(null != mFilterMessage) {
			// Shows text stored before onCreate; until then mFilterMessage is null, so the setters
			// only store it.
			mFilterMessage.setText(mMessageText);
		}
	}
	
	public int getCurrentValue() {
		return mCurrentValue;
	}
	
	public void setRange(int start, int end){
		mStart = start;
        mEnd = end;
        
        if(mCurrentValue == -1) {
			mCurrentValue = start;
		}
	}
	
	public void setRange(int start, int end, int numLimit){
		mStart = start;
        mEnd = end;
        mNumLimit = numLimit;
        
        if(mCurrentValue == -1) {
			mCurrentValue = start;
		}
	}
	
	public void setFilterMessage(int messageId, String suffix) {
		// When no current value is set, the whole call is ignored and neither messageId nor suffix
		// is kept.
		if(mCurrentValue >= 0) {
			if(null != suffix) {
				if(null != mSizePicker) {
					// Before onCreate the picker is null, so the suffix reaches the picker only if
					// this runs after onCreate.
					mSizePicker.setSuffix(suffix);
				}
				
				mSuffix = suffix;
				mMessageId = messageId;
				mMessageText = getContext().getString(mMessageId, mCurrentValue + mSuffix);
			}
			
			if(null != mFilterMessage) {
				mFilterMessage.setText(mMessageText);
			}
		}
	}
	
	public void setFilterMessage(int messageId) {
		// These plain-message setters leave mSuffix as it was, so picker changes rewrite the
		// message only after an earlier suffixed call.
		mMessageText = getContext().getString(messageId);
	}
	
	public void setFilterMessage(CharSequence message) {
		mMessageText = message;
	}
	
	public void setCurrent(int current) {
		mCurrentValue = current;
	}
}
