/*
 * Carries callback results onto the handler's thread: what 1 goes to handleLoginCallBack and what
 * 2 to handleVerifyCodeCallBack; arg1 1 means the normal tab, arg2 is the event and obj the
 * payload.
 */
package com.baidu.sapi2.ui;

import android.os.Handler;
import android.os.Message;

class LoginHandler extends Handler {

    final LoginActivity activity;

    LoginHandler(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // login result
                this.activity.handleLoginCallBack(msg.arg1 == 1, msg.arg2, msg.obj);
                break;
            case 2: // verify code image result
                this.activity.handleVerifyCodeCallBack(msg.arg1 == 1, msg.arg2, msg.obj);
                break;
        }
    }
}
