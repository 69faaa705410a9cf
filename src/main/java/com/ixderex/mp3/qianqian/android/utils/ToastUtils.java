/*
 * Shows short, long and custom-layout toasts, and a two-button dialog from DialogUtils that asks
 * the user to log in. Confirming calls login. login either asks the static account proxy for a
 * token asynchronously and stores a non-empty one through PreferencesController, or starts
 * LoginActivity with action "login". The proxy field must be set before the token path can be
 * taken; until then login always opens LoginActivity.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.account.AccountProxy;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.activity.LoginActivity;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;

/**
 * Toasts and the "please log in" dialog shown where an online action needs a user.
 */
public class ToastUtils {

    /**
     * The system account proxy, set by MainActivity. When TingApplication.isBaiduSystem() the login
     * dialog asks it for a token instead of opening LoginActivity.
     */
    public static AccountProxy mBaiduAccountProxy;

    private static final String LOGIN_TITLE = "提示";
    private static final String LOGIN_MESSAGE = "您还没有登录，马上登录？";
    private static final String LOGIN_BUTTON = "登录";

    public static void showShortToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /** Shows the string resId, formatted with args when there are any. */
    public static void showShortToast(Context context, int resId, Object... args) {
        // Without args the string is not run through formatting, so a resource containing a % sign
        // is shown as written.
        String text = args == null || args.length == 0 ? context.getString(resId)
                : context.getString(resId, args);
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    /** A toast drawn with layout_pop_toast, centred on the screen. */
    public static void showPopToast(Context context, String text) {
        // The layout must contain a TextView with the id toast_text; otherwise findViewById
        // returns null and setText throws.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pop_toast, null);
        ((TextView) view.findViewById(R.id.toast_text)).setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showLoginDialog(Context context) {
        showLoginDialog(context, LOGIN_TITLE, LOGIN_MESSAGE);
    }

    /**
     * Asks the user to log in. Confirming logs in through the system account when
     * TingApplication.isBaiduSystem() (the token becomes the stored bduss), otherwise opens
     * LoginActivity; cancelling just closes.
     */
    public static void showLoginDialog(final Context context, String title, String message) {
        // The one-element array lets both click listeners reach the dialog, which only exists
        // after getMessageDialog returns. Clicks come later, so holder[0] is set by then.
        final Dialog[] holder = new Dialog[1];
        holder[0] = DialogUtils.getMessageDialog(context, title, message,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder[0].dismiss();
                        login(context);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder[0].dismiss();
                    }
                });
        // When the dialog layout has dialog_text_save, the confirm button is relabelled with the
        // login text; otherwise it keeps its own label.
        TextView loginText = (TextView) holder[0].findViewById(R.id.dialog_text_save);
        if (loginText != null) {
            loginText.setText(LOGIN_BUTTON);
        }
        holder[0].show();
    }

    private static void login(final Context context) {
        // The token path needs both the system check and a proxy; if either is missing, the code
        // falls back to LoginActivity. This path returns at once, and the token arrives later in
        // the callback.
        if (TingApplication.isBaiduSystem() && mBaiduAccountProxy != null) {
            mBaiduAccountProxy.getTokenAsync("com.baidu", new AccountProxy.TokenCallback() {
                @Override
                public void callBack(String token) {
                    // An empty token leaves the stored bduss unchanged.
                    if (!TextUtils.isEmpty(token)) {
                        PreferencesController.getPreferences(context.getApplicationContext())
                                .setUserBduss(token);
                    }
                }
            });
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("action", "login");
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void show(Context context, String text, int duration) {
        // A null text shows nothing, so a missing string never reaches Toast.makeText.
        if (text == null) {
            return;
        }
        Toast.makeText(context, text, duration).show();
    }
}
