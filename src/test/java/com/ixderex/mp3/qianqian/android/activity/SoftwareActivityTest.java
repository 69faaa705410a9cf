/*
 * Checks the recommended-apps screen: its list holds six entries, and tapping one opens the app's
 * details page. It uses the market scheme when something can view that scheme, and otherwise an
 * http page. With activity checking on, Robolectric refuses starts that nothing resolves, so
 * handleViewOf decides which of the two intents the activity is able to start.
 */
package com.ixderex.mp3.qianqian.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SoftwareActivityTest {

    @Rule
    public final Launcher.Singletons singletons = new Launcher.Singletons();

    /** Lets only the given scheme's VIEW intents resolve, as with or without a market app. */
    private static void handleViewOf(String scheme) {
        // Every call reuses one viewer component and adds another filter, so after the second call
        // both http and market resolve.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName viewer = new ComponentName("some.viewer", "some.viewer.View");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void appOpensInTheMarketElseOnTheMarketWebSite() {
        // With checking on, startActivity fails for any intent that nothing matches, which forces
        // the activity to choose a scheme that resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SoftwareActivity activity = Robolectric.buildActivity(SoftwareActivity.class).setup().get();
        ListView apps = (ListView) activity.findViewById(R.id.applist);
        assertEquals(6, apps.getAdapter().getCount());

        // At this point only http resolves, so the first entry must fall back to the web page.
        handleViewOf("http");
        shadowOf(apps).performItemClick(0);
        assertEquals("http://market.android.com/details?id=com.baidu.wenku",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Now market resolves too and takes precedence, so the last entry, index 5, opens a market
        // URI.
        handleViewOf("market");
        shadowOf(apps).performItemClick(5);
        assertEquals("market://details?id=com.baidu.travel", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
