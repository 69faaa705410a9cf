/*
 * A clickable tile that inflates its own layout and shows an icon, a bold title and an info line;
 * blocking descendant focus makes the tile take focus and clicks as one unit. Each setter keeps
 * the value and updates its child view at once.
 */
package com.baidu.music.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;

public class MusicHomeCenterItemView extends FrameLayout {

    public MusicHomeCenterItemView(Context context) {
        super(context);
        initView(context);
    }

    public MusicHomeCenterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MusicHomeCenterItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ui_music_home_center_item_view, this);
        setClickable(true);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        findViewById(R.id.home_center_item_top);
        findViewById(R.id.home_center_item_center);
        findViewById(R.id.home_center_item_bottom);
        infoView = (TextView) findViewById(R.id.home_center_item_info);
        iconView = (ImageView) findViewById(R.id.home_center_item_icon);
        titleView = (TextView) findViewById(R.id.home_center_item_title);
        // Fake bold is drawn through the title's Paint rather than a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
    }

    /**
     * Takes a string resource id; an unknown id makes getString throw Resources.NotFoundException.
     */
    public final void setTitle(int titleRid) {
        titleStr = getResources().getString(titleRid);
        titleView.setText(titleStr);
    }

    /**
     * Text is shown as given; an empty string clears the line.
     */
    public final void setInfo(String info) {
        infoStr = info;
        infoView.setText(infoStr);
    }

    public final void setIcon(int icon) {
        this.icon = icon;
        iconView.setImageResource(this.icon);
    }

    private TextView infoView;
    private String infoStr;
    private ImageView iconView;
    private int icon;
    private TextView titleView;
    private String titleStr;

}
