/*
 * Checks the settings screen rows. Each click must flip a PreferencesController value and refresh
 * the row's label, start the matching screen, or, for high quality, go through the login screen
 * first. setUp builds a fresh SettingActivity for every test and keeps its preferences for the
 * assertions. The helper chooseSleepRow picks and confirms a row in the sleep dialog, and
 * lastBroadcast finds the newest broadcast with a given action. The update check runs its
 * AsyncTask inline, so the answer dialog exists once the main looper has been idled.
 */
package com.ixderex.mp3.qianqian.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.ui.setting.AboutActivity;
import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.widget.AutoCloseDialog;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public final Launcher.Server server = new Launcher.Server();

    /**
     * Rebuilt by setUp before each test, so clicks in one test never carry over to another.
     */
    private SettingActivity mSetting;
    /**
     * Preferences read back by the assertions; the second test also uses it to check values set
     * through a separately built activity.
     */
    private PreferencesController mSp;

    @Before
    public void setUp() {
        mSetting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        mSp = PreferencesController.getPreferences(mSetting);
    }

    /**
     * Reads the current label of a row by view id; the view must be a TextView or the cast fails.
     */
    private String text(int id) {
        return ((TextView) mSetting.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsSwitchTheirSettingsAndOpenTheirScreens() {
        mSetting.findViewById(R.id.nightmode).performClick();
        assertTrue(mSp.getNightMode());
        assertEquals(mSetting.getString(R.string.setting_open), text(R.id.nightmodedit));
        assertTrue(((CheckedTextView) mSetting.findViewById(R.id.nightmodecheck)).isChecked());

        // shake stores its int flag the other way round from the switch
        boolean shake = mSp.getShakeMusicStatus();
        mSetting.findViewById(R.id.shake).performClick();
        assertEquals(!shake, mSp.getShakeMusicStatus());
        assertEquals(shake ? 1 : 0, MusicUtils.getIntPref(mSetting, "auto_shake_music", -1));

        // the lyric/picture switch drives both download flags
        mSetting.findViewById(R.id.syclycima).performClick();
        // Both download flags are compared only after the looper idles, so the switch's update can
        // be posted rather than done inside the click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mSp.getSyncLyrAndIma(), mSp.getDownLoadLyric());
        assertEquals(mSp.getSyncLyrAndIma(), mSp.getDownLoadImage());

        // high quality needs a login: logged out it opens the login screen and stays off until it returns OK
        mSetting.findViewById(R.id.high_quality).performClick();
        // Popping the recorded start both checks the target and keeps the exact intent, which
        // receiveResult needs to match the pending request.
        Intent login = shadowOf(mSetting).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(mSp.getHighQualityStrategy());
        // Only this OK result turns high quality on; before it, the preference stays false even
        // though the row was clicked.
        shadowOf(mSetting).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(mSp.getHighQualityStrategy());
        assertEquals(mSetting.getString(R.string.setting_open), text(R.id.high_quality_switch));

        // Rows and screens are paired by index, and getNextStartedActivity consumes each recorded
        // start, so every iteration sees only its own click.
        int[] rows = {R.id.trafctrl, R.id.sofware_recommend, R.id.about_sofware, R.id.weibo};
        Class<?>[] screens = {TraficCtrlActivity.class, SoftwareActivity.class, AboutActivity.class, ShareAccountSetting.class};
        for (int i = 0; i < rows.length; i++) {
            mSetting.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(mSetting).getNextStartedActivity().getComponent().getClassName());
        }
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about text must carry the version string followed by a newline.
        assertTrue(((TextView) about.findViewById(R.id.about_info)).getText().toString().contains(" v1.0\n"));
        // The title bar's left button must finish the about screen.
        about.findViewById(R.id.title_bar_left).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void aLoginReturningToTheRestartedScreenTurnsOnHighQualityAndLeavesShake() {
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity s = c.get();
        // Shake is on at the start, so the last assertion shows the login round trip left it
        // unchanged.
        assertTrue(mSp.getShakeMusicStatus());
        s.findViewById(R.id.high_quality).performClick();
        Intent login = shadowOf(s).getNextStartedActivityForResult().intent;
        // the login screen covered the settings: they stop, and start again before the result comes
        c.pause().stop().restart().start();
        shadowOf(s).receiveResult(login, Activity.RESULT_OK, null);
        c.resume();
        assertTrue(mSp.getHighQualityStrategy());
        assertEquals(s.getString(R.string.setting_open), ((TextView) s.findViewById(R.id.high_quality_switch)).getText().toString());
        assertTrue(mSp.getShakeMusicStatus());
        assertEquals(s.getString(R.string.setting_shake_open), ((TextView) s.findViewById(R.id.shakedit)).getText().toString());
    }

    @Test
    public void sleepRowSendsTheChosenTimeToThePlayer() {
        mSetting.findViewById(R.id.sleep).performClick();
        // Row 2 of the dialog is the 30-minute entry, so the broadcast carries "30", the
        // preference holds 30 and the toast names 30 minutes.
        chooseSleepRow(2);
        Intent sent = lastBroadcast("com.baidu.mp3.autoclose.setting");
        assertEquals("30", sent.getStringExtra("time"));
        assertEquals(30L, mSp.getAutoClosetime());
        assertEquals("将在30分钟后停止播放音乐", ShadowToast.getTextOfLatestToast());

        mSetting.findViewById(R.id.sleep).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_list);
        // Reopening the dialog must pre-check the last chosen row, 2, which is read back from the
        // stored time.
        assertEquals(2, list.getCheckedItemPosition());
        chooseSleepRow(0);
        // Row 0 sends "0", which turns the timer off and shows the closed-timer toast instead of a
        // minute count.
        assertEquals("0", lastBroadcast("com.baidu.mp3.autoclose.setting").getStringExtra("time"));
        assertEquals("定时功能已关闭", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks a row of the current sleep dialog, confirms it and idles the looper so the posted
     * dismissal runs before the dialog is checked as closed.
     */
    private void chooseSleepRow(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AutoCloseDialog);
        ListView list = (ListView) dialog.findViewById(R.id.choice_list);
        shadowOf(list).performItemClick(row);
        dialog.findViewById(R.id.sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Walks the recorded broadcasts from newest to oldest, so the most recent one with the action
     * wins. An AssertionError is thrown when none was sent.
     */
    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no broadcast " + action);
    }

    @Test
    public void updateCheckSaysUpToDateWhenTheServerHasTheSameVersion() {
        // Running AsyncTask work on the calling thread makes the version check finish within the
        // click and the following idle, so no waiting is needed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mSetting.findViewById(R.id.chkversion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前已经是最新版本", ((TextView) dialog.findViewById(R.id.text1)).getText().toString());
        // When the versions match, the two-button choice is hidden and only the single confirm
        // button remains.
        assertEquals(View.GONE, dialog.findViewById(R.id.button_choice).getVisibility());
        dialog.findViewById(R.id.only_sure).performClick();
        assertFalse(dialog.isShowing());
    }
}
