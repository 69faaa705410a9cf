package com.ixderex.mp3.qianqian.android.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToastUtilsTest {

    @Test
    public void confirmingTheLoginDialogOpensLoginActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastUtils.showLoginDialog(activity, "私人电台", "马上登录");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_save).performClick();

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("login", started.getStringExtra("action"));
    }
}
