/*
 * Decides when to register with the push service and handles unregistering, handing the actual
 * binding to a handler message. onCreate fetches the registry and push config from their factories
 * and registers actionReceiver for the got-user-id and receive-message broadcasts that
 * PushMessageReceiver sends. onDestroy unregisters that receiver. onStart acts on two actions.
 * Register posts message -1002 when a day has passed since the last registration or that
 * registration did not end in state 1. Unregister asks the registry to drop the last registered
 * user, or stops the service when there is none.
 */
package com.baidu.music.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.music.util.LogUtil;

public class PushMessageService extends Service {
    static final String TAG = PushMessageService.class.getSimpleName();
    /**
     * Holds this service so handled messages such as -1002 can act on it.
     */
    Handler handler = new ServiceHandler(this);
    Context context;

    PushCallback registerCallback = new RegisterCallback(this);
    PushHelper helper = new PushHelper(this);
    private PushCallback unregisterCallback = new UnregisterCallback(PushMessageService.this);
    PushConfig pushConfig;
    /**
     * Filled in onCreate and fetched again in onStart if still null.
     */
    PushRegistry registry;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.info(TAG, "onBind");
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.info(TAG, "onCreate");
        context = this;
        registry = (PushRegistry) RegistryFactory.getInstance(context);
        pushConfig = (PushConfig) SettingsFactory.getInstance(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixderex.mp3.qianqian.android.action_got_userId");
        filter.addAction("com.ixderex.mp3.qianqian.android.action_receive_message");
        // actionReceiver is already set when this runs, because field initializers complete before
        // onCreate is called.
        registerReceiver(actionReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate.
        unregisterReceiver(actionReceiver);
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil.info(TAG, "onRebind");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogUtil.info(TAG, "onStart");
        // The system can pass a null intent when it restarts the service, so there is nothing to
        // act on.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        LogUtil.info(TAG, "action: " + action);

        if (registry == null) {
            registry = (PushRegistry) RegistryFactory.getInstance(context);
        }

        if (action == null) {
            return;
        }
        if (action.equals("com.ixderex.mp3.qianqian.android.action_register")) {

            // 获取最近一次注册推送服务的时间和结果
            long lastRegisterTime = registry.getLastRegisterTime();
            long currentTime = System.currentTimeMillis();
            int lastRegisterState = registry.getLastRegisterState();

            LogUtil.info(TAG, "lastRegisterState: " + lastRegisterState);
            LogUtil.info(TAG, "lastRegisterTime: " + lastRegisterTime);
            LogUtil.info(TAG, "currentTime: " + currentTime);
            // Math.abs makes a clock set backwards count as elapsed time too.
            LogUtil.info(TAG, "timeDiff: " + Math.abs(currentTime - lastRegisterTime));

            // 绑定Push服务
            // 1.如果距上次注册时间已经大于1天
            // 2.如果上次注册失败
            if (Math.abs(currentTime - lastRegisterTime) > 24 * 60 * 60 * 1000) {
                // 24*60*60*1000 = 86,400,000 ms; a registration 25 hours old gives 90,000,000, so
                // this re-registers whatever the last state was.
                handler.sendMessage(handler.obtainMessage(-1002));
            } else {
                // Within a day, re-register only if the last attempt did not record state 1;
                // otherwise nothing is posted.
                if (lastRegisterState != 1) {
                    handler.sendMessage(handler.obtainMessage(-1002));
                }
            }
        } else if (action.equals("com.ixderex.mp3.qianqian.android.cation_unregister")) {
            String userId = registry.getLastRegisteredUserId();
            LogUtil.info(TAG, "unRegisterPushSrv.lastRegisteredUsrId = " + userId);
            // With no stored user the service stops itself in the else branch, since there is
            // nothing to unregister.
            if (userId != null) {
                registry.unregister(unregisterCallback, userId, "123456");
            } else {
                // 没有已注册的用户，退出Service
                stopSelf();
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.info(TAG, "onUnbind");
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    /**
     * Routes the two broadcasts registered in onCreate back to this service.
     */
    private BroadcastReceiver actionReceiver = new ActionReceiver(this);

}
