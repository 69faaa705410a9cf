package com.ixderex.mp3.qianqian.android.login;

/**
 * Registered implementations are held only weakly, so keep a strong reference elsewhere.
 */
public interface ILoginListener {
    /**
     * 登录事件通知
     * 
     * @param event 事件ID
     * @param errorCode 错误码
     * @param obj 事件附带信息
     */
    void onLoginEvent(int event, int errorCode, java.lang.Object obj);
}
