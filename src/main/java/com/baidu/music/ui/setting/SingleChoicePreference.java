/*
 * Replaces the standard list-preference dialog with a single-choice list plus confirm and cancel
 * buttons, and commits a choice only on confirm when the change listener accepts it.
 */
package com.baidu.music.ui.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.ixderex.mp3.qianqian.android.R;

public class SingleChoicePreference extends ListPreference {
	int selectedIndex;

	public SingleChoicePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDialogClosed(boolean confirm) {
		CharSequence[] entryValues = getEntryValues();
		if (confirm && this.selectedIndex >= 0 && entryValues != null) {
			String value = entryValues[this.selectedIndex].toString();
			if (callChangeListener(value)) {
				setValue(value);
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// findIndexOfValue gives -1 when the stored value matches no entry, so no row is
		// preselected, and a confirm with the index still at -1 commits nothing.
		int findIndexOfValue = findIndexOfValue(getValue());
		this.selectedIndex = findIndexOfValue;
		builder.setSingleChoiceItems(getEntries(), findIndexOfValue, new SingleChoiceListener(this));
		builder.setNegativeButton(R.string.btn_cancel, new CancelButtonListener(this));
		builder.setPositiveButton(R.string.btn_confirm, new ConfirmButtonListener(this));
	}
}
