/*
 * Drives LoginActivity and SettingActivity with Robolectric against the login server that the
 * Launcher.Server rule runs for each test. Each step types into the form fields and clicks. It
 * then waits for a toast text or for the activity to finish, because the answer is not there right
 * after the click. LoginHelper.getInstance gives the login state that the assertions read before
 * and after each step.
 */
package com.ixderex.mp3.qianqian.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.activity.LoginActivity;
import com.ixderex.mp3.qianqian.android.activity.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in, register and log out through the screens against the stand-in passport. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The rule supplies the server, and get() exposes its state, such as the SMS code it issued
     * for a phone number.
     */
    @Rule
    public final Launcher.Server server = new Launcher.Server();

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void toast(String text) {
        // Polls for up to 20000 ms until the latest toast equals the given text.
        Launcher.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    @Test
    public void wrongPasswordIsRefusedThenLoginAndLogoutFromSettings() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("action", "login")).setup().get();
        type(login, R.id.myting_login_usrname, "demo");
        type(login, R.id.myting_login_pwd, "wrong");
        login.findViewById(R.id.myting_login_btn_login).performClick();
        toast("密码错误,请重新输入");
        // The same helper is read again after the second login and after the logout, so it tracks
        // the state across both screens.
        LoginHelper helper = LoginHelper.getInstance(login);
        assertFalse(helper.isLoginSuccess());

        // The user name stays typed from the first attempt; only the password changes.
        type(login, R.id.myting_login_pwd, "demo123");
        login.findViewById(R.id.myting_login_btn_login).performClick();
        // A successful login finishes the screen with RESULT_OK rather than showing a toast.
        Launcher.waitFor(login::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(helper.isLoginSuccess());
        assertEquals("demo", helper.getUsrName());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView row = (TextView) setting.findViewById(R.id.login);
        // The row's label carries the logged-in name in angle brackets and changes back once the
        // logout succeeds.
        assertEquals("登出<demo>", row.getText().toString());
        row.performClick();
        toast("登出已成功.");
        assertEquals("登录", row.getText().toString());
        assertFalse(helper.isLoginSuccess());
    }

    @Test
    public void registerWithTheSmsCodeActivatesAndLogsIn() {
        LoginActivity reg = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("action", "register")).setup().get();
        type(reg, R.id.myting_sendsms_phone, "13800000000");
        reg.findViewById(R.id.myting_send_sms).performClick();
        toast("验证短信已发送");

        type(reg, R.id.myting_register_usrname, "demo");
        type(reg, R.id.myting_register_pwd, "newpass1");
        // The code is read back from the server for this phone number, so it matches what the
        // send-SMS click issued.
        type(reg, R.id.myting_smscode_input, server.get().smsCode("13800000000"));
        reg.findViewById(R.id.myting_register_btn).performClick();
        // "demo" already exists on the server, so registration is refused and the form stays open
        // for a second try with another name.
        toast("用户名已被注册");

        type(reg, R.id.myting_register_usrname, "newuser");
        reg.findViewById(R.id.myting_register_btn).performClick();
        Launcher.waitFor(reg::isFinishing, 20000);
        // The toast is read directly, once the screen has finished, rather than waited on.
        assertEquals("帐号已激活.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertTrue(LoginHelper.getInstance(reg).isLoginSuccess());
    }
}
