/*
 * Posts a login result from SapiHelper to the activity's handler as message 1, with arg1 1 for the
 * normal tab, and drops it unless this object is still the activity's mLoginCallBack.
 */
package com.baidu.sapi2.ui;

import com.baidu.sapi2.SapiCallBack;

class LoginCallBack implements SapiCallBack {

    final LoginActivity activity;

    private int mIsNormal = 0;

    public LoginCallBack(LoginActivity activity, boolean isNormal) {
        this.activity = activity;
        this.mIsNormal = (isNormal ? 1 : 0);
    }

    public void onEvent(int event, Object o) {
        if (this == this.activity.mLoginCallBack) {
            this.activity.mHandler.sendMessage(this.activity.mHandler.obtainMessage(1,
                    this.mIsNormal, event, o));
        }
    }
}
