package com.ixderex.mp3.qianqian.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.RadioButton;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetRulesTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    private static void touch(View v, int action, long downTime, long time, float x) {
        MotionEvent e = MotionEvent.obtain(downTime, time, action, x, 50, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A drag, slow or quick, from fromX to toX across the workspace. */
    private static void drag(Workspace ws, float fromX, float toX, long stepMs) {
        long t = SystemClock.uptimeMillis();
        touch(ws, MotionEvent.ACTION_DOWN, t, t, fromX);
        for (int i = 1; i <= 4; i++) {
            touch(ws, MotionEvent.ACTION_MOVE, t, t + i * stepMs, fromX + (toX - fromX) * i / 4);
        }
        touch(ws, MotionEvent.ACTION_UP, t, t + 5 * stepMs, toX);
    }

    // J9 carousel / J4 player pages: the workspace snaps to a screen and the indicator marks it,
    // wired as TingPlazaHomePageView and MusicPlayer wire them.
    @Test
    public void workspaceSnapsToScreenThatIndicatorMarks() {
        Workspace ws = new Workspace(mContext);
        final DocIndicator indicator = new DocIndicator(mContext);
        ws.setWorkspaceListener(new Workspace.IWorkspaceListener() {
            public void onUpdateCurrent(int current) {
                indicator.setCurrent(current);
            }

            public void onUpdateTotalNum(int total) {
                indicator.setTotal(total);
            }
        });
        for (int i = 0; i < 3; i++) {
            ws.addView(new CellLayout(mContext));
        }
        assertEquals(3, indicator.mTotal);
        ws.measure(exactly(300), exactly(100));
        ws.layout(0, 0, 300, 100);

        // a slow drag past half a screen lands on the next screen
        drag(ws, 250, 50, 100);
        assertEquals(1, ws.getCurrentScreen());
        assertSame(ws.getChildAt(1), ws.getCurrentScreenView());
        assertEquals(1, indicator.mCurrent);

        // a slow drag of less than half a screen springs back
        drag(ws, 200, 120, 100);
        assertEquals(1, ws.getCurrentScreen());

        // a quick short fling moves on one screen
        drag(ws, 200, 140, 5);
        assertEquals(2, ws.getCurrentScreen());
        assertEquals(2, indicator.mCurrent);

        // refilling the workspace (as a new focus list does) starts again at the first screen
        ws.removeAllViews();
        assertEquals(0, indicator.mTotal);
        ws.addView(new CellLayout(mContext));
        ws.addView(new CellLayout(mContext));
        assertEquals(0, ws.getCurrentScreen());
        assertEquals(2, indicator.mTotal);
    }

    // J14 login tabs: exactly one tab is checked, and tapping it again keeps it checked.
    @Test
    public void tabGroupKeepsOneTabChecked() {
        TabGroup tabs = new TabGroup(mContext);
        RadioButton first = new RadioButton(mContext);
        first.setId(1);
        first.setChecked(true);
        RadioButton second = new RadioButton(mContext);
        second.setId(2);
        tabs.addView(first);
        tabs.addView(second);
        final ArrayList<Integer> heard = new ArrayList<Integer>();
        tabs.setOnCheckedChangeListener(new TabGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(TabGroup group, int checkedId) {
                heard.add(group.getCheckedTabButtonId());
            }
        });
        assertEquals(1, tabs.getCheckedTabButtonId());

        second.performClick();
        assertTrue(second.isChecked());
        assertFalse(first.isChecked());
        assertEquals(2, tabs.getCheckedTabButtonId());

        second.setChecked(false);
        assertTrue(second.isChecked());
        assertEquals(2, tabs.getCheckedTabButtonId());
        assertEquals(1, heard.size());
        assertEquals(Integer.valueOf(2), heard.get(0));
    }

    // J9/J16 album, topic and vote headers: the text is cut to its line count and ends in "...";
    // raising the count shows it whole, and the listener hears both changes.
    @Test
    public void ellipsizingTextViewCutsToItsLineCount() {
        EllipsizingTextView tv = new EllipsizingTextView(mContext);
        tv.setLayoutParams(new ViewGroup.LayoutParams(200, 400));
        final ArrayList<Boolean> states = new ArrayList<Boolean>();
        tv.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {
            public void ellipsizeStateChanged(EllipsizingTextView textView, boolean ellipsized) {
                states.add(ellipsized);
            }
        });
        // One paragraph per line, so the count does not hang on font metrics.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            sb.append("line ").append(i).append('\n');
        }
        String full = sb.toString().trim();
        tv.setText(full);
        tv.setMaxLines(3);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888));
        tv.measure(exactly(200), exactly(400));
        tv.layout(0, 0, 200, 400);
        tv.draw(canvas);

        String shown = tv.getText().toString();
        assertTrue(shown, shown.endsWith("..."));
        assertTrue(full.startsWith(shown.substring(0, shown.length() - 3)));
        Layout layout = new StaticLayout(shown, tv.getPaint(), 200, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        assertEquals(3, layout.getLineCount());
        assertEquals(1, states.size());
        assertTrue(states.get(0));

        tv.setMaxLines(100);
        tv.draw(canvas);
        assertEquals(full, tv.getText().toString());
        assertEquals(2, states.size());
        assertFalse(states.get(1));
    }
}
