/*
 * Checks FlowRateManagement's monthly mobile-data counter. Traffic added while Wi-Fi is active is
 * ignored. Mobile traffic that passes the limit set in the preferences broadcasts
 * ACTION_UP_TRAFFIC_LIMIT once. The total is read back from the traffic file after stop and start,
 * also under a locale that writes decimals with a comma. Both tests turn the reminder on, set the
 * limit and call start() before adding any traffic.
 */
package com.ixderex.mp3.qianqian.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowRateManagementTest {

    @Rule
    public final Launcher.Singletons singletons = new Launcher.Singletons();

    /**
     * Counts the limit broadcasts sent so far; the test idles the main looper before counting, so
     * that pending ones are delivered.
     */
    private static long alerts(Application app) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> FlowRateManagement.ACTION_UP_TRAFFIC_LIMIT.equals(i.getAction())).count();
    }

    private static void onNetwork(Application app, int type) {
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        // The shadow's active network is swapped, then refreshNetwork makes the counter read which
        // kind of network is in use.
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(type));
        FlowRateManagement.refreshNetwork();
    }

    @Test
    public void mobileTrafficPastTheMonthlyLimitRaisesTheAlertOnceAndIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesController sp = PreferencesController.getPreferences(app);
        sp.setTraficRemindCkeck(true);
        // A limit of 1, which the figures below treat as 1 MB (1024 KB).
        sp.setTraficRemind(1);
        FlowRateManagement flow = FlowRateManagement.getInstance(app);
        flow.start();

        // Wi-Fi traffic is not counted
        onNetwork(app, android.net.ConnectivityManager.TYPE_WIFI);
        assertFalse(FlowRateManagement.addFlowRate(4 * FlowRateManagement.MB));
        assertEquals(0, FlowRateManagement.getTrafficByKB());

        onNetwork(app, android.net.ConnectivityManager.TYPE_MOBILE);
        assertFalse(FlowRateManagement.addFlowRate(512 * 1024));
        // 512 KB + 600 KB = 1112 KB, which passes 1024 KB, so this call reports the crossing.
        assertTrue(FlowRateManagement.addFlowRate(600 * 1024));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alerts(app));
        // Traffic already past the limit returns false and raises no second alert.
        assertFalse(FlowRateManagement.addFlowRate(1024));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alerts(app));
        // 512 + 600 + 1 = 1113 KB, and 1113 / 1024 ≈ 1.087, which shows with two decimals as 1.09.
        assertEquals("1.09", FlowRateManagement.getTrafficByMB());

        // the month's figure survives a restart through the traffic file
        flow.stop();
        flow.start();
        assertEquals("1.09", FlowRateManagement.getTrafficByMB());
    }

    @Test
    public void aRestartOnMobileDataInACommaDecimalLocaleKeepsTheMonthsFigure() throws Exception {
        Locale saved = Locale.getDefault();
        // Under a locale with comma decimals, the figure saved by stop() must still read back
        // after start().
        Locale.setDefault(Locale.GERMANY);
        try {
            Application app = RuntimeEnvironment.getApplication();
            PreferencesController sp = PreferencesController.getPreferences(app);
            sp.setTraficRemindCkeck(true);
            sp.setTraficRemind(100);
            FlowRateManagement flow = FlowRateManagement.getInstance(app);
            flow.start();
            onNetwork(app, android.net.ConnectivityManager.TYPE_MOBILE);
            // 1536 KB is 1.5 MB, under the limit of 100, so no alert; the KB count must come back
            // exactly.
            assertFalse(FlowRateManagement.addFlowRate(1536 * 1024));
            flow.stop();
            flow.start();
            assertEquals(1536, FlowRateManagement.getTrafficByKB());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
