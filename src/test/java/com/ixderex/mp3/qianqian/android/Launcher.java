/*
 * Test scaffolding shared by the Robolectric tests. It provides JUnit rules that clear the app's
 * static singletons after each test, one of which also runs a StubServer proxy around the test,
 * and a way to bind the real MusicPlayService. It also provides a wait that pumps the main looper
 * and a walk from the launcher intent to MainActivity. launchToMain moves from screen to screen by
 * reading each activity's recorded next start, pumping the looper through waitFor until that start
 * appears.
 */
package com.ixderex.mp3.qianqian.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixderex.mp3.qianqian.android.activity.HelpActivity;
import com.ixderex.mp3.qianqian.android.activity.MainActivity;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.widget.Workspace;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * Test support: runs the stand-in server as the app's proxy for a test, binds the real play service
 * the way Robolectric allows, starts the manifest's launcher activity and
 * follows the started activities (splash, first-run guide) to MainActivity.
 */
public final class Launcher {

    private Launcher() {
    }

    /**
     * The app keeps its controllers in static singletons that hold the first Context they got.
     * Robolectric gives every test a new Application in the same class loader, so each test drops
     * them when it ends (the rule Singletons) and the next test's application creates its own.
     */
    private static void resetSingletons() throws ReflectiveOperationException {
        // Each pair is a class path under the app package and the static field to clear; if either
        // is renamed in the app, Class.forName or getDeclaredField throws, and the rule reports
        // that as an AssertionError.
        String[][] fields = {
            {"controller.PreferencesController", "mPreferences"},
            {"utils.FlowRateManagement", "mInstance"},
            {"utils.ProductFromHelper", "mInstance"},
            {"log.LogController", "mLogController"},
            {"login.LoginHelper", "mInstance"},
            {"share.WebsiteManager", "mInstance"},
            {"download.DownloadController2", "mInstance"},
            {"controller.NowPlaylistSingleton", "instance"},
        };
        for (String[] f : fields) {
            java.lang.reflect.Field field = Class.forName("com.ixderex.mp3.qianqian.android." + f[0])
                    .getDeclaredField(f[1]);
            field.setAccessible(true);
            // A null receiver is what Field.set takes for a static field.
            field.set(null, null);
        }
        // RadioActivity switches the player to its radio page through this static
        com.ixderex.mp3.qianqian.android.utils.MusicUtils.mPlayIterfaceType = 0;
    }

    /** A test's @Rule: when the test ends, drops the app's singletons. */
    public static class Singletons extends ExternalResource {
        @Override
        protected void after() {
            try {
                resetSingletons();
            } catch (ReflectiveOperationException e) {
                // Wrapped because ExternalResource.after cannot throw checked exceptions.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A test's @Rule: starts the stand-in server as the app's HTTP proxy for the test; when it
     * ends, stops the server and drops the singletons.
     */
    public static final class Server extends Singletons {
        private StubServer server;

        @Override
        protected void before() throws Exception {
            server = StubServer.startAsProxy(0);
        }

        @Override
        protected void after() {
            server.stop();
            // The parent rule's reset still runs, so Server tests also start the next test with
            // fresh singletons.
            super.after();
        }

        public StubServer get() {
            return server;
        }
    }

    /** Creates the play service and hands its binder to every bindService of the app. */
    public static MusicPlayService bindPlayService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created but never started; its onBind binder is registered for the
        // service's component, so every bindService for it connects to this one instance.
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayService.class),
                service.onBind(new Intent(app, MusicPlayService.class)));
        return service;
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        // The deadline is checked only after a failed check, so the condition always gets at least
        // one try, even with a zero timeout; the 20 ms sleep gives background threads time between
        // looper runs.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The launcher intent of the manifest, resolved by the package manager. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // Null when the manifest has no launcher activity, and launchToMain would then fail on
        // getComponent.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Starts the launcher activity and follows each started activity until MainActivity is up.
     * On the first-run guide it taps the last page, as a user would.
     */
    public static MainActivity launchToMain(StringBuilder trail) throws Exception {
        // a phone with its SD card in: the splash loads the local library only then
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = launcherIntent();
        // At most five hops: a chain that never reaches MainActivity ends in an AssertionError
        // instead of looping.
        for (int step = 0; step < 5; step++) {
            // Each intent must name its component, because that class is what gets built; setup
            // takes the activity through create, start and resume.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            final Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            if (trail != null) {
                trail.append(cls.getSimpleName()).append(" -> ");
            }
            if (activity instanceof MainActivity) {
                if (trail != null) {
                    // Drops the trailing " -> " (four characters), so a trail ends in "... ->
                    // MainActivity".
                    trail.setLength(trail.length() - 4);
                }
                return (MainActivity) activity;
            }
            if (activity instanceof HelpActivity) {
                Workspace pages = (Workspace) activity.findViewById(R.id.help_workspace);
                pages.snapToScreen(pages.getChildCount() - 1);
                clickable((ViewGroup) pages.getChildAt(pages.getChildCount() - 1)).performClick();
            }
            // Up to 30 s, because the next activity may be started by a background task whose
            // result is posted to the main looper.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 30000);
            // getNextStartedActivity consumes the intent peeked above, so the next loop builds
            // from it.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        throw new AssertionError("MainActivity was not reached");
    }

    /**
     * Returns the first direct child that has a click listener; nested views are not searched.
     */
    private static View clickable(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).hasOnClickListeners()) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no clickable view on the page");
    }
}
