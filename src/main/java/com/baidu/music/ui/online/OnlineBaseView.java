/*
 * A plain LinearLayout subclass that adds only the constructor used when inflating from XML.
 */
package com.baidu.music.ui.online;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class OnlineBaseView extends LinearLayout {
	public OnlineBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
