/*
 * Keeps an int value clamped to a range and mirrors it in an EditText. Button taps, button
 * repeats, typed text taken when the field loses focus or on Done, setCurrent and setRange all end
 * by clamping and calling updateView. Only changeCurrent notifies the listener, so setCurrent and
 * setRange change the value silently. A tap first takes any typed text, so the step applies to the
 * number the user sees.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;

/**
 * A number picker for a size: an up and a down button around the value and its unit. The value
 * stays within the range; a tap moves it by one, holding a button moves it faster the longer it
 * is held, and a typed value is taken (and clamped) when the field is left or done.
 */
public class FilterSizePicker extends LinearLayout {

    public interface OnChangedListener {
        void onChanged(FilterSizePicker spinner, int oldVal, int newVal);
    }

    private static final long REPEAT_INTERVAL = 100;

    private final EditText mText;
    private final TextView mSuffix;
    private int mStart = 0;
    /**
     * The range is 0 up to Integer.MAX_VALUE until setRange narrows it.
     */
    private int mEnd = Integer.MAX_VALUE;
    /**
     * Starts at 0, which lies inside the default range.
     */
    private int mCurrent;
    private OnChangedListener mListener;

    public FilterSizePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.filter_size_picker, this, true);
        mText = (EditText) findViewById(R.id.numberpicker_input);
        mSuffix = (TextView) findViewById(R.id.picker_suffix);
        setupButton((RepeatingImageButton) findViewById(R.id.increment), 1);
        setupButton((RepeatingImageButton) findViewById(R.id.decrement), -1);
        mText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    takeTypedValue();
                }
            }
        });
        mText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    takeTypedValue();
                }
                // Returning false leaves the editor's own handling of the action in place.
                return false;
            }
        });
        // Writes the starting value into the field.
        updateView();
    }

    private void setupButton(RepeatingImageButton button, final int direction) {
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Takes the typed value before stepping, so typing 7 and tapping up gives 8 rather
                // than stepping the old value.
                takeTypedValue();
                changeCurrent(mCurrent + direction);
            }
        });
        // The step grows with the time held: 1, then 10, then 100 per repeat.
        button.setRepeatListener(new RepeatingImageButton.RepeatListener() {
            public void onRepeat(View v, long duration, int repeatcount) {
                // The release call carries -1 and changes nothing. Counts 0 to 9 step by 1, 10 to
                // 29 by 10, and 30 on by 100; at the 100 ms interval that is about the first
                // second, the next two seconds, and everything after.
                if (repeatcount >= 0) {
                    int step = repeatcount < 10 ? 1 : (repeatcount < 30 ? 10 : 100);
                    changeCurrent(mCurrent + direction * step);
                }
            }
        }, REPEAT_INTERVAL);
    }

    public void setOnChangeListener(OnChangedListener listener) {
        mListener = listener;
    }

    public void setRange(int start, int end) {
        mStart = start;
        mEnd = end;
        // Re-clamps the current value into the new range without a listener call; when start is
        // above end, the value becomes start.
        setCurrent(mCurrent);
    }

    /**
     * As setRange(start, end), and the field takes at most numLimit digits.
     */
    public void setRange(int start, int end, int numLimit) {
        setRange(start, end);
        // This replaces any input filters set on the field before.
        mText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(numLimit) });
    }

    public void setCurrent(int current) {
        // Clamps silently: after setRange(1, 50), setCurrent(80) shows 50 and calls no listener.
        mCurrent = Math.max(mStart, Math.min(current, mEnd));
        updateView();
    }

    public void setSuffix(String suffix) {
        mSuffix.setText(suffix);
    }

    private void takeTypedValue() {
        int value;
        try {
            value = Integer.parseInt(mText.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Empty or non-numeric text, and digits too large for an int, fall back to the current
            // value, which updateView then writes back into the field.
            value = mCurrent;
        }
        changeCurrent(value);
    }

    private void changeCurrent(int value) {
        value = Math.max(mStart, Math.min(value, mEnd));
        int old = mCurrent;
        mCurrent = value;
        updateView();
        // The listener hears only a real change, with the old value and the clamped new one.
        if (old != value && mListener != null) {
            mListener.onChanged(this, old, value);
        }
    }

    private void updateView() {
        String text = String.valueOf(mCurrent);
        // Writes only when the text differs, so the field is not reset under the user's typing;
        // after a write the cursor moves to the end.
        if (!text.equals(mText.getText().toString())) {
            mText.setText(text);
            mText.setSelection(text.length());
        }
    }
}
