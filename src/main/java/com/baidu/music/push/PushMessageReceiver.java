/*
 * Relays push-service and system broadcasts as app broadcasts or service starts, choosing by
 * intent action. A pushed message's byte payload is re-broadcast unchanged under the app's
 * receive-message action. Boot completion and the "test_push" action start PushMessageService with
 * the register action, but only while push is enabled in AppSettings. A bind result has its user
 * id pulled from the JSON "content" extra and is re-broadcast under the got-user-id action, which
 * PushMessageService listens for.
 */
package com.baidu.music.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.music.config.AppSettings;
import com.baidu.music.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
    /**
     * Log tag taken from the class's simple name.
     */
    private static String TAG = PushMessageReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.info(TAG, ">>> Receive intent: \r\n" + intent);
        // 接收消息
        if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
            LogUtil.info(TAG, "PushMessageReciver >>> Receive intent: ACTION_RECEIVE_MESSAGE");
            // Only the "message" extra is forwarded; other extras of the incoming intent are
            // dropped.
            byte[] msg = intent.getExtras().getByteArray("message");// 该字段即为透传消息
            // 需要跟Push Service通信的话，发个intent给Push Service进行交互
            Intent intent2 = new Intent("com.ixderex.mp3.qianqian.android.action_receive_message");
            // Receivers of the relayed broadcast read the same "message" key as raw bytes.
            intent2.putExtra("message", msg);
            context.sendBroadcast(intent2);
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // 检查是否开启推送
            if (AppSettings.getInstance(context).isPushEnabled()) {
                LogUtil.info(TAG, "ACTION_BOOT_COMPLETED start PushMessageService...");
                Intent it = new Intent(context, PushMessageService.class);
                // The register action makes PushMessageService weigh the last registration time
                // and state before binding again.
                it.setAction("com.ixderex.mp3.qianqian.android.action_register");
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(it);
            }
        } else if (intent.getAction().equals("test_push")) {
            LogUtil.info(TAG, "test_push start PushMessageService...");
            // 检查是否开启推送
            if (AppSettings.getInstance(context).isPushEnabled()) {
                // Same start as the boot branch, so this action reproduces the boot path while
                // push is enabled.
                Intent it = new Intent(context, PushMessageService.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setAction("com.ixderex.mp3.qianqian.android.action_register");
                context.startService(it);
            }
        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
            String method = intent.getStringExtra("method");
            // The error code defaults to 0 when the extra is absent, and it is only logged.
            int result = intent.getIntExtra("error_msg", 0);
            String content = new String(intent.getByteArrayExtra("content"));
            LogUtil.info(TAG, "bind PushServer result: ");
            LogUtil.d(TAG, "method : " + method);
            LogUtil.d(TAG, "result : " + result);
            LogUtil.d(TAG, "content : " + content);
            // Stays null if the JSON cannot be parsed or lacks "user_id", and the broadcast below
            // then carries a null user id.
            String userId = null;
            try {
                JSONObject jsonres = new JSONObject(content);
                JSONObject resObject = jsonres.getJSONObject("response_params");
                if (resObject != null) {
                    // Expected shape: {"response_params":{"user_id":"..."}}.
                    userId = resObject.getString("user_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.d(TAG, "ACTION_RECEIVE.exception." + e);
            }

            // 需要跟Push Service通信的话，发个intent给Push Service进行交互
            Intent intent2 = new Intent("com.ixderex.mp3.qianqian.android.action_got_userId");
            // The broadcast goes out even when parsing failed.
            intent2.putExtra("user_id", userId);
            context.sendBroadcast(intent2);
        }
    }
}
