/*
 * Posts a verify-image result to the handler as message 2, tagged with its tab, and drops it once
 * a newer fetch has replaced the activity's mVerifyCodeCallBack.
 */
package com.baidu.sapi2.ui;

import com.baidu.sapi2.SapiCallBack;

class VerifyCodeCallBack implements SapiCallBack {

    final LoginActivity activity;

    private int mIsNormal = 0;

    public VerifyCodeCallBack(LoginActivity activity, boolean isNormal) {
        this.activity = activity;
        this.mIsNormal = (isNormal ? 1 : 0);
    }

    public void onEvent(int event, Object o) {
        if (this == this.activity.mVerifyCodeCallBack)
            this.activity.mHandler.sendMessage(this.activity.mHandler.obtainMessage(2,
                    this.mIsNormal, event, o));
    }
}
