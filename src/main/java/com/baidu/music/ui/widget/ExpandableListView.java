/*
 * ListView that, once setExpanded(true) is called, measures itself tall enough for every row
 * instead of keeping a fixed, scrolled height.
 */
package com.baidu.music.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可展开的listview, 不会滑动
 */
public class ExpandableListView extends ListView {

	/**
	 * View是否展开。
	 */
	private boolean expanded = false;

	public ExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableListView(Context context) {
		super(context);
	}

	/**
	 * Read only in onMeasure, so it applies from the next measure pass.
	 */
	public final void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps sizes in its low 30 bits, so Integer.MAX_VALUE >> 2 is the largest
		// size that fits.
		if (expanded) {
			// 标示一个未定义长度的高度，指定为MeasureSpec的最大值即可，
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			// The measured full height is stored in the layout params so the parent lays the list
			// out at that height.
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
