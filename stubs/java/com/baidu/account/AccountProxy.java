/*
 * Stand-in for com.baidu.account.AccountProxy, the client of the vendor's system-account service
 * (the "com.baidu" account app of the vendor's phones), which can't be had. Only the members the app
 * calls. It answers as a phone without that account app does: there is no account, so no token is
 * ever handed out and there is nothing to switch; the app then takes its own login path.
 */
package com.baidu.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AccountProxy {

    /** Receives the account's token; null when there is none. */
    public interface TokenCallback {
        void callBack(String token);
    }

    private final Handler mHandler;

    public AccountProxy(Context context) {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /** No account of the type exists, so the callback gets null, later, on the main thread. */
    public void getTokenAsync(String accountType, final TokenCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.callBack(null);
            }
        });
    }

    /** Would open the account app's switch page; there is no account app, so nothing happens. */
    public void setAccount(String accountType) {
    }
}
