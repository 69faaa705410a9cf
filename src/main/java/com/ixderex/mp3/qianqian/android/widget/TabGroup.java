/*
 * Keeps exactly one CompoundButton child checked by listening to each child's checked changes. A
 * child turning on calls check, which unchecks the previous tab and notifies the group listener.
 * The current tab turning off is switched straight back on. The group's own writes go through
 * setCheckedStateForView, which raises mProtectFromCheckedChange so those writes do not re-enter
 * the child listener.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A row (or column) of tab buttons of which exactly one is checked: checking one unchecks the
 * one before, and tapping the checked one again leaves it checked. The tab buttons are the
 * CompoundButton children; the first one checked when added is the one checked at start.
 */
public class TabGroup extends LinearLayout {
    /**
     * Id of the checked tab, or NO_ID until a tab has been checked.
     */
    private int mCheckedId = View.NO_ID;
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(TabGroup group, int checkedId);
    }

    private final CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignores the change events caused by the group's own setChecked calls.
            if (mProtectFromCheckedChange) {
                return;
            }
            int id = buttonView.getId();
            if (isChecked) {
                check(id);
            } else if (id == mCheckedId) {
                // Checks it again, so the current tab cannot be turned off; no group event is
                // sent.
                setCheckedStateForView(id, true);
            }
        }
    };

    public TabGroup(Context context) {
        this(context, null);
    }

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public int getCheckedTabButtonId() {
        return mCheckedId;
    }

    /**
     * The tab button with this id was just checked: unchecks the one checked before.
     */
    private void check(int id) {
        if (mCheckedId != View.NO_ID) {
            setCheckedStateForView(mCheckedId, false);
        }
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            // Called for each new check, with the new tab's id.
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) child;
            button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
            // The first child that arrives checked becomes the checked tab without a listener
            // call. Every other child is forced to match mCheckedId, so children added later in a
            // checked state are unchecked.
            if (button.isChecked() && mCheckedId == View.NO_ID) {
                mCheckedId = button.getId();
            } else {
                setCheckedStateForView(button.getId(), button.getId() == mCheckedId);
            }
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // Finds the tab by id within this group, so each tab button needs its own id.
        View checkedView = findViewById(viewId);
        if (checkedView instanceof CompoundButton) {
            mProtectFromCheckedChange = true;
            ((CompoundButton) checkedView).setChecked(checked);
            // Lowered again so that real user checks reach the child listener.
            mProtectFromCheckedChange = false;
        }
    }
}
