/*
 * Drives the app under Robolectric from its manifest launcher intent to MainActivity, with a
 * StubServer as HTTP proxy. It then prints the resulting view tree and writes a PNG rendering to
 * the build directory. Background tasks run inline and the main looper is idled, so the screens
 * hold their loaded data before anything is printed. The only assertion is that a current tab
 * activity exists; the printed trail, tree and picture are for a person to read.
 */
package com.ixderex.mp3.qianqian.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.activity.MainActivity;
import com.ixderex.mp3.qianqian.android.provider.TestMediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start command (README): runs the program under Robolectric from the manifest's launcher
 * intent with the stand-in server as its HTTP proxy, follows the started activities to
 * MainActivity, prints the screen's views and texts and writes a PNG of it to
 * ${buildDir}/launch (target/launch by default). Left out of the normal test run by the pom.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class LaunchActivityTest {

    @Rule
    public final Launcher.Server server = new Launcher.Server();

    @Test
    public void launch() throws Exception {
        System.out.println("STUB SERVER " + server.get().baseUrl() + " (http proxy)");
        // the screens' background loads (update check, lists) run in place: their results are in
        // once the main looper is idle
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the phone's media store, which the splash and the local library read
        TestMediaStore.install();
        // Registered before the launch, so the bindService calls the activities make during setup
        // connect to this service.
        Launcher.bindPlayService();
        StringBuilder trail = new StringBuilder();
        MainActivity main = Launcher.launchToMain(trail);
        // One more idle, so work that MainActivity posted during setup has run before the tree is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("STARTED " + trail);
        System.out.println("LAUNCHED " + main.getClass().getName() + " current tab: "
                + main.getCurrentActivity().getClass().getSimpleName());
        View decor = main.getWindow().getDecorView();
        print(decor, "  ");

        // Measure and layout give the views their sizes before draw; 480x800 matches the bitmap,
        // whatever size the configured qualifier gives the screen.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The buildDir system property picks the output root; without it the folder is target,
        // relative to the working directory.
        File dir = new File(System.getProperty("buildDir", "target"), "launch");
        dir.mkdirs();
        File png = new File(dir, main.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT " + png.getAbsolutePath());
        assertNotNull(main.getCurrentActivity());
    }

    /**
     * Prints one line per view, depth first: the class, the id's entry name (or its raw number
     * when it isn't a resource), a gone or invisible marker, and any non-empty text in quotes;
     * each level of children is indented two more spaces.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
