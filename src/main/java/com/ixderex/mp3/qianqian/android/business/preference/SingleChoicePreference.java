/*
 * Shows the list as radio choices and saves a pick only when confirm is pressed: taps update
 * mClickedEntryIndex, and on close that index is checked with the change listener before its value
 * is stored.
 */
package com.ixderex.mp3.qianqian.android.business.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.ixderex.mp3.qianqian.android.R;

public class SingleChoicePreference extends ListPreference {

	/**
	 * Row checked in the open dialog; -1 when the stored value matches no entry value.
	 */
	private int mClickedEntryIndex;

	public SingleChoicePreference(Context context) {
		this(context, null);
	}

	public SingleChoicePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	 /**
	  * Looks up each resource ID as a string label; an empty array leaves the current entries
	  * unchanged.
	  */
	 public void setEntries(int[] entryResIDs) {	
		 if (entryResIDs.length == 0) {
			 return;
		 }		 
		 CharSequence[] entries = new CharSequence[entryResIDs.length];		
		 Resources resources = this.getContext().getResources();
		 for (int i = 0; i < entryResIDs.length; i++) {			
			 entries[i] = resources.getString(entryResIDs[i]);
		 }		
		 setEntries(entries);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		String value = getValue();
		int index = findIndexOfValue(value);
		mClickedEntryIndex = index;
		builder.setSingleChoiceItems(getEntries(), index, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mClickedEntryIndex = which;
			}
		});

		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// 不存值，直接退出
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Going through the preference's own onClick records the positive button, so the
				// close reports positiveResult as true.
				SingleChoicePreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		CharSequence[] values = getEntryValues();
		// With no tap and no stored match the index is still -1, so nothing is saved.
		if (positiveResult && mClickedEntryIndex >= 0 && values != null) {
			String value = values[mClickedEntryIndex].toString();
			

			if (callChangeListener(value)) {
				setValue(value);
			}
		}
	}
}
