/*
 * Checks the traffic-reminder limit dialog. With 3 MB already recorded this month, limits of 0 and
 * 3 are both refused with toasts and the screen stays open. A limit of 50 is saved together with
 * the reminder flag and the activity finishes. FlowRateManagement is started and its network
 * refreshed before addFlowRate, so the usage counts toward this month.
 */
package com.ixderex.mp3.qianqian.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.utils.FlowRateManagement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TraficCtrlActivityTest {

    @Rule
    public final Launcher.Singletons singletons = new Launcher.Singletons();

    @Test
    public void limitMustBePositiveAndAboveThisMonthsUse() throws Exception {
        // Started before the activity is built, so the screen finds the flow-rate manager running.
        FlowRateManagement.getInstance(RuntimeEnvironment.getApplication()).start();
        TraficCtrlActivity activity = Robolectric.buildActivity(TraficCtrlActivity.class).setup().get();
        PreferencesController sp = PreferencesController.getPreferences(activity);
        FlowRateManagement.refreshNetwork();
        // This records 3 MB. Entering "3" then equals this month's use and is refused, so the
        // limit must be strictly greater than the usage.
        FlowRateManagement.addFlowRate(3 * FlowRateManagement.MB);
        TextView limit = (TextView) activity.findViewById(R.id.traffic_set);

        // Turning the reminder on opens the entry dialog whose confirm button is clicked below.
        activity.findViewById(R.id.open_traffic_remind).performClick();
        limit.setText("0");
        activity.findViewById(R.id.dialog_text_sure).performClick();
        assertEquals("您输入的数字要大于0哦", ShadowToast.getTextOfLatestToast());
        limit.setText("3");
        activity.findViewById(R.id.dialog_text_sure).performClick();
        assertEquals("您填的数字要大于本月已使用的流量哦", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        limit.setText("50");
        activity.findViewById(R.id.dialog_text_sure).performClick();
        // Only a valid limit closes the screen; the refused tries left it open.
        assertTrue(activity.isFinishing());
        assertTrue(sp.getTraficRemindCkeck());
        // The saved limit is the typed number, 50, in the same units as the usage compared above.
        assertEquals(50, sp.getTraficRemind());
    }
}
