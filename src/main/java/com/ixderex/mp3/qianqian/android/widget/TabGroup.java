package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ixderex.mp3.qianqian.android.R;

/**
 * A row (or column) of tab buttons of which exactly one is checked: checking one unchecks the
 * one before, and tapping the checked one again leaves it checked. The tab buttons are the
 * CompoundButton children; checkedButton names the one checked at start.
 */
public class TabGroup extends LinearLayout {
    private int mCheckedId = View.NO_ID;
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(TabGroup group, int checkedId);
    }

    private final CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mProtectFromCheckedChange) {
                return;
            }
            int id = buttonView.getId();
            if (isChecked) {
                check(id);
            } else if (id == mCheckedId) {
                setCheckedStateForView(id, true);
            }
        }
    };

    public TabGroup(Context context) {
        this(context, null);
    }

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabGroup);
        mCheckedId = a.getResourceId(R.styleable.TabGroup_checkedButton, View.NO_ID);
        setOrientation(a.getInt(R.styleable.TabGroup_orientation, HORIZONTAL));
        a.recycle();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public int getCheckedTabButtonId() {
        return mCheckedId;
    }

    /**
     * Checks the tab button with this id and unchecks the one checked before.
     */
    private void check(int id) {
        if (id != View.NO_ID && id == mCheckedId) {
            setCheckedStateForView(id, true);
            return;
        }
        if (mCheckedId != View.NO_ID) {
            setCheckedStateForView(mCheckedId, false);
        }
        if (id != View.NO_ID) {
            setCheckedStateForView(id, true);
        }
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) child;
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
            if (button.isChecked() && mCheckedId == View.NO_ID) {
                mCheckedId = button.getId();
            } else {
                setCheckedStateForView(button.getId(), button.getId() == mCheckedId);
            }
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        View checkedView = findViewById(viewId);
        if (checkedView instanceof CompoundButton) {
            mProtectFromCheckedChange = true;
            ((CompoundButton) checkedView).setChecked(checked);
            mProtectFromCheckedChange = false;
        }
    }
}
