/*
 * Runs account operations (login, registration, activation, logout and SMS code requests) through
 * one process-wide instance. Each do* method checks its input, fills a DataModel, sets mStatus to
 * a busy value and starts a DataGetter that is given mHandler and an integer request type.
 * handleMessage then reads the response object, updates the cached credentials, saves them through
 * PreferencesController and passes the event and a result code to registered listeners.
 * Credentials and user fields are static and are loaded from preferences when the instance is
 * built. doRegister, doLogin and doLogout start only from particular mStatus values, and each
 * cancel method reaches the running DataGetter only while mStatus holds its own operation's value.
 */
package com.ixderex.mp3.qianqian.android.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.codec.Base642;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.log.DeviceInfo;
import com.ixderex.mp3.qianqian.android.utils.Config;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class LoginHelper {

    /**
     * Parsed reply to a login request; handleMessage branches on mResponseNo and reads the tokens
     * and uid only on 300, and mVcodeStr on the failure codes.
     */
    static final class LoginResponse {
        // 登录回复码
        public int mResponseNo = 0;
        // 登录返回值
        public String mErrNo = "0";
        // 是否需要输入验证码
        public String mNeedVcode = "";
        // 返回的验证码标识
        public String mVcodeStr = "";
        // 用户id
        public String mUid = "";
        // 用户名
        public String mUname = "";
        // 登陆凭证
        public String mBduss = "";
        // ptoken凭证
        public String mPtoken = "";
        // stoken凭证
        public String mStoken = "";
        // 弱口令标识
        public String mWeakpass = "";

        /**
         * Writes one key=value line per string field for debug logging; mResponseNo is not
         * included.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("LoginResponse:\n");
            builder.append("errno").append("=").append(mErrNo).append("\n");
            builder.append("needVcode").append("=").append(mNeedVcode)
                    .append("\n");
            builder.append("vcodeStr").append("=").append(mVcodeStr)
                    .append("\n");
            builder.append("uid").append("=").append(mUid).append("\n");
            builder.append("uname").append("=").append(mUname).append("\n");
            builder.append("bduss").append("=").append(mBduss).append("\n");
            builder.append("ptoken").append("=").append(mPtoken).append("\n");
            builder.append("stoken").append("=").append(mStoken).append("\n");
            builder.append("weakpass").append("=").append(mWeakpass)
                    .append("\n");
            return builder.toString();
        }
    }

    /**
     * Reply to an SMS code request, read in handleMessage case 14, where 500 means success.
     */
    static final class SendSmsResponse {
        public int mResponseNo = 0;
        public String mErrNo = "0";

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ActiveResponse:\n");
            builder.append("errno").append("=").append(mErrNo).append("\n");
            return builder.toString();
        }
    }

    /**
     * Reply to a logout request; handleMessage case 13 reads only mResponseNo, where 400 means
     * success.
     */
    static final class LogoutResponse {
        public int mResponseNo = 0;
        public String mErrNo = "0";
        // 用户id
        public String mUid = "";
        // 用户名
        public String mUname = "";
        // 登陆凭证
        public String mBduss = "";

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("LogoutResponse:\n");
            builder.append("errno").append("=").append(mErrNo).append("\n");
            builder.append("uid").append("=").append(mUid).append("\n");
            builder.append("uname").append("=").append(mUname).append("\n");
            builder.append("bduss").append("=").append(mBduss).append("\n");
            return builder.toString();
        }
    }

    /**
     * Reply to a registration request; in case 7, 100 means success and any other code is passed
     * to listeners unchanged.
     */
    static final class RegisterResponse {
        public int mResponseNo = 0;
        public String mErrNo = "0";
        // 是否需要输入验证码
        public String mNeedVcode = "";
        // 返回的验证码标识
        public String mVcodeStr = "";
        // 用户id
        public String mUid = "";
        // 用户名
        public String mUname = "";
        // 登陆凭证
        public String mBduss = "";
        // ptoken凭证
        public String mPtoken = "";
        // stoken凭证
        public String mStoken = "";

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("RegisterResponse:\n");
            builder.append("errno").append("=").append(mErrNo).append("\n");
            builder.append("needVcode").append("=").append(mNeedVcode)
                    .append("\n");
            builder.append("vcodeStr").append("=").append(mVcodeStr)
                    .append("\n");
            builder.append("uid").append("=").append(mUid).append("\n");
            builder.append("uname").append("=").append(mUname).append("\n");
            builder.append("bduss").append("=").append(mBduss).append("\n");
            builder.append("ptoken").append("=").append(mPtoken).append("\n");
            builder.append("stoken").append("=").append(mStoken).append("\n");
            return builder.toString();
        }
    }

    /**
     * Reply to an activation request; case 9 treats 200 as success, forwards 202, and reports
     * every other code as 201.
     */
    static final class ActiveResponse {
        public int mResponseNo = 0;
        public String mErrNo = "0";

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ActiveResponse:\n");
            builder.append("errno").append("=").append(mErrNo).append("\n");
            return builder.toString();
        }
    }

    private static String mTpl = "";
    private static String mCip = "";

    public static final String ACTION_REQ = "action";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_ACTIVE = "active";
    private static final String TAG = "LoginHelper";
    /**
     * Gates both showLog and writeLogFile, so neither does any work when debug mode is off.
     */
    private static boolean DEBUG = Config.DEBUG_MODE;

    private Context mContext;
    private static String mImei = "";
    /**
     * These credential and user fields are static, so they are shared by every caller and stay
     * alive with the class; the constructor reloads them from preferences.
     */
    private static String mBduss = "";
    private static String mBaiduAccountBduss = "";
    private static String mPtoken = "";
    private static String mStoken = "";
    private static String mUsrName = "";
    private static String mUsrNickname = "";
    private static String mUsrPwd = "";
    private static String mUsrId = "";
    /**
     * Only the most recently started request is kept, and the cancel methods act on this one.
     */
    private DataGetter mDataGetter;
    private DataModel mDModel;
    /**
     * Receives every outcome from handleMessage as an event code (11 login, 7 register, 9
     * activate, 13 logout, 14 SMS), a result code and an optional verification-code string.
     */
    private ListenerManager mListenerManager = new ListenerManager();

    private static LoginHelper mInstance;

    /**
     * Values set in this file are 0 idle, 1 registering, 3 activating, 5 logging in, 6 logged in
     * and 7 logging out; each cancel method acts only in its own value.
     */
    private int mStatus = 0;

    /**
     * Processes request results one message at a time on the thread whose Looper this Handler is
     * bound to; it is the only place that moves mStatus out of a busy value.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            showLog("++++handleMessage,msg:" + msg.what);
            switch (msg.what) {
                case 11:
                    Object obj = msg.obj;
                    if (null != obj) {
                        LoginResponse lr = (LoginResponse) obj;
                        showLog("++++LoginResponse lr:" + lr);
                        // On success, mStatus becomes 6 and is copied into mLastStatus so the
                        // saved login level records the logged-in state.
                        if (lr.mResponseNo == 300) {
                            showLog("++++RESPONSE_LOGIN_SUCCESS,bduss:" + mBduss);
                            mStatus = 6;
                            mBduss = lr.mBduss;
                            mPtoken = lr.mPtoken;
                            mStoken = lr.mStoken;

                            mLastStatus = mStatus;
                            mUsrId = lr.mUid;
                            // Keeps the username that doLogin cached when the reply carries no
                            // name.
                            if (!StringUtils.isEmpty(lr.mUname)) {
                                mUsrName = lr.mUname;
                            }
                            // Tokens and login level are saved before listeners run, so a listener
                            // that reads preferences sees the new session.
                            writeBduss(mBduss, mPtoken, mStoken);
                            writeLastStatus(mLastStatus);
                            setUsrName(mUsrName);
                            // A null or empty uid is stored as an empty string rather than as
                            // null.
                            setUsrId(TextUtils.isEmpty(lr.mUid) ? "" : lr.mUid);
                            mListenerManager.notifyListeners(11, 300, null);
                        } else if (lr.mResponseNo == 302) {
                            showLog("++++RESPONSE_LOGIN_NEED_VCODE,bduss:" + mBduss);
                            mStatus = 0;
                            mListenerManager.notifyListeners(11, 302,
                                    lr.mVcodeStr);
                        } else if (lr.mResponseNo == 303) {
                            showLog("++++RESPONSE_LOGIN_ERROR_VCODE,bduss:" + mBduss);
                            mStatus = 0;
                            mListenerManager.notifyListeners(11, 303,
                                    lr.mVcodeStr);
                        } else if (lr.mResponseNo == 306) {
                            mStatus = 0;
                            showLog("++++RESPONSE_LOGIN_PASSWORD,bduss:" + mBduss);
                            mListenerManager.notifyListeners(11, 306,
                                    lr.mVcodeStr);
                        } else if (lr.mResponseNo == 307) {
                            showLog("++++RESPONSE_LOGIN_REJECT,bduss:" + mBduss);
                            mStatus = 0;
                            mListenerManager.notifyListeners(11, 307,
                                    lr.mVcodeStr);
                        } else if (lr.mResponseNo == 304) {
                            mStatus = 0;
                            mListenerManager.notifyListeners(11, 304,
                                    lr.mVcodeStr);
                        } else if (lr.mResponseNo == 305) {
                            mStatus = 0;
                            mListenerManager.notifyListeners(11, 305,
                                    lr.mVcodeStr);
                        } else if (lr.mResponseNo == 308) {
                            showLog("++++RESPONSE_LOGIN_JIHUO,bduss:" + mBduss);
                            mStatus = 0;
                            mListenerManager.notifyListeners(11, 308,
                                    lr.mVcodeStr);
                        } else {
                            mStatus = 0;
                            mListenerManager.notifyListeners(11, 301, null);
                        }
                    } else {
                        mStatus = 0;
                        mListenerManager.notifyListeners(11, 301, null);
                    }
                    break;
                case 7:
                    Object obj_register = msg.obj;
                    if (null != obj_register) {
                        RegisterResponse lr = (RegisterResponse) obj_register;
                        showLog("++++EVENT_REGISTER_FINISH,mResponseNo:"
                                + lr.mResponseNo);
                        // Success leaves mStatus at 2, which doRegister and doLogin treat as busy
                        // (they return 3) until initLoginStatus or another result resets it.
                        if (lr.mResponseNo == 100) {
                            showLog("++++EVENT_REGISTER_FINISH,bduss:" + mBduss);
                            mStatus = 2;
                            mBduss = lr.mBduss;
                            mPtoken = lr.mPtoken;
                            mStoken = lr.mStoken;

                            mLastStatus = mStatus;
                            setUsrName(lr.mUname);
                            writeBduss(mBduss, mPtoken, mStoken);
                            writeLastStatus(mLastStatus);
                            mListenerManager.notifyListeners(7, 100, null);
                        } else {
                            mStatus = 0;
                            mListenerManager.notifyListeners(7,
                                    lr.mResponseNo, null);
                        }
                    } else {
                        mStatus = 0;
                        mListenerManager.notifyListeners(7, 101, null);
                    }
                    break;
                case 9:
                    Object obj_activate = msg.obj;
                    if (null != obj_activate) {
                        ActiveResponse lr = (ActiveResponse) obj_activate;
                        // Activation success reuses the logged-in value 6 and saves it as the
                        // login level without touching the tokens.
                        if (lr.mResponseNo == 200) {
                            showLog("++++EVENT_ACTIVATE_FINISH,");
                            mStatus = 6;

                            mLastStatus = mStatus;
                            writeLastStatus(mLastStatus);
                            mListenerManager.notifyListeners(9, 200, null);
                        } else if (lr.mResponseNo == 202) {
                            mStatus = 0;
                            mListenerManager.notifyListeners(9, 202, null);
                        } else {
                            mStatus = 0;
                            mListenerManager.notifyListeners(9, 201, null);
                        }
                    } else {
                        mStatus = 0;
                        mListenerManager.notifyListeners(9, 201, null);
                    }
                    break;
                case 13:
                    Object obj_logout = msg.obj;
                    if (null != obj_logout) {
                        LogoutResponse lr = (LogoutResponse) obj_logout;
                        // The tokens are cleared before writeBduss, so the saved values become
                        // empty strings and getBduss then returns "123".
                        if (lr.mResponseNo == 400) {
                            mBduss = "";
                            mStoken = "";
                            mPtoken = "";
                            showLog("++++EVENT_LOGOUT_FINISH,bduss:" + mBduss);
                            mStatus = 0;

                            mLastStatus = mStatus;
                            writeBduss(mBduss, mPtoken, mStoken);
                            writeLastStatus(mLastStatus);
                            mListenerManager.notifyListeners(13, 400, null);
                            // 注销时，在线播放次数也清零
                            MusicUtils.mOnlineMusicPlayTotalNum = 0;
                            PreferencesController.getPreferences(
                                    TingApplication.getAppContext())
                                    .setTotalMusicListenedNum(0);
                        } else {
                            mStatus = 0;
                            mListenerManager.notifyListeners(13, 401, null);
                        }
                    } else {
                        mStatus = 0;
                        mListenerManager.notifyListeners(13, 401, null);
                    }
                    break;
                case 14:
                    Object obj_sendsms = msg.obj;
                    if (null != obj_sendsms) {
                        SendSmsResponse lr = (SendSmsResponse) obj_sendsms;
                        // Success does not change mStatus, because doSendSms never sets a busy
                        // value.
                        if (lr.mResponseNo == 500) {
                            mListenerManager.notifyListeners(14, 500, null);
                        } else {
                            mStatus = 0;
                            mListenerManager.notifyListeners(14,
                                    lr.mResponseNo, null);
                        }
                    } else {
                        mStatus = 0;
                        mListenerManager.notifyListeners(14, 501, null);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Returns false when there is no active network, and otherwise whatever isAvailable reports.
     */
    public static final boolean checkNetWork(final Context context) {
        boolean flag = false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null)
            flag = activeNetworkInfo.isAvailable();
        return flag;
    }

    /**
     * Rejects null, the empty string and the literal text "null".
     */
    static final boolean checkString(final String s) {
        return s != null && s.length() != 0 && !s.equals("null");
    }

    /**
     * Reads the device id from TelephonyManager; init and doSendSms store the result in the static
     * mImei.
     */
    static final String getIMEI(final Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Saved login level; stays -1 until the constructor loads it from preferences, and
     * writeLastStatus never saves a negative value.
     */
    private int mLastStatus = -1;

    private PreferencesController mPc;

    /**
     * Loads tokens, user fields and login level from preferences into the static fields, and fills
     * mImei if it is empty.
     */
    private LoginHelper(Context context) {
        mStatus = 0;

        mPc = PreferencesController.getPreferences(context);
        mBduss = mPc.getUserBduss();
        mPtoken = mPc.getUserPtoken();
        mStoken = mPc.getUserStoken();
        mUsrName = mPc.getUserName();
        mUsrNickname = mPc.getUserNickname();
        mUsrPwd = mPc.getUserPwd();
        mUsrId = mPc.getUserId();
        mLastStatus = mPc.getLoginLevel();
        mContext = context;
        init(context);
    }

    /**
     * The telephony lookup runs only once per process while mImei is non-empty.
     */
    private void init(Context context) {
        if (StringUtils.isEmpty(mImei)) {
            mImei = getIMEI(context);
        }
    }

    /**
     * Forces mStatus to idle without cancelling any running DataGetter, so later results still
     * pass through handleMessage.
     */
    public void initLoginStatus() {
        mStatus = 0;
    }

    public boolean addListener(ILoginListener listener) {
        return mListenerManager.addListener(listener);
    }

    public boolean removeListener(ILoginListener listener) {
        return mListenerManager.removeListener(listener);
    }

    /**
     * Synchronized lazy creation; the application context is stored, so the singleton does not
     * hold on to an Activity.
     */
    public synchronized static LoginHelper getInstance(final Context context)
            throws IllegalArgumentException {
        if (null == mInstance) {
            mInstance = new LoginHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * 判断是否游客登录
     */
    public static boolean isNotLogin() {
        // True when getBduss returns its "123" placeholder, which happens when no BDUSS is saved.
        return "123".equals(getInstance(TingApplication.getAppContext())
                .getBduss());
    }

    /**
     * 判断是否已经使用百度帐号登陆
     * 
     * @return true 已登陆 false 未登陆
     */
    public static boolean isBaiduAccountLogin() {
        boolean isLogin = false;
        // True when AccountManager reports at least one account of type "com.baidu".
        Account[] accounts = AccountManager.get(TingApplication.getAppContext())
                .getAccountsByType("com.baidu");
        if (null != accounts && accounts.length > 0) {
            isLogin = true;
        }
        return isLogin;
    }

    /**
     * 同步获取百度帐号模块的bduss
     */
    public static String getBaiduAccountBDuss(Activity activity) {
        String bduss = "";
        AccountManager am = AccountManager.get(activity);
        Account[] accountsByType = am.getAccountsByType("com.baidu");

        AccountManagerFuture<Bundle> future;
        // Blocks the calling thread for up to two seconds waiting for the token; any exception,
        // including an empty account array at index 0 or a timeout, leaves the result empty.
        try {
            future = am.getAuthToken(accountsByType[0], "BDUSS", null,
                    activity, null, null);
            Bundle ret = future.getResult(2L, TimeUnit.SECONDS);
            if (ret != null && ret.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                bduss = ret.getString(AccountManager.KEY_AUTHTOKEN);
            } else {
                bduss = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bduss;
    }

    /**
     * Reloads the BDUSS from preferences first; when TingApplication.isBaiduSystem() is true, an
     * account of type "com.baidu" must also be present.
     */
    public boolean isLoginSuccess() {
        boolean result = true;
        mBduss = mPc.getUserBduss();
        if (TingApplication.isBaiduSystem()) {
            if (!isBaiduAccountLogin() || StringUtils.isEmpty(mBduss)) {
                result = false;
            }
        } else {
            if (StringUtils.isEmpty(mBduss)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Reloads the BDUSS from preferences and returns "123" instead of an empty value; doActivate
     * and doLogout send this result, so they may send the placeholder.
     */
    public String getBduss() {
        mBduss = mPc.getUserBduss();
        if (StringUtils.isEmpty(mBduss)) {
            return "123";
        } else {
            return mBduss;
        }
    }

    /**
     * 得到用户名
     */
    public String getUsrName() {
        return mUsrName;
    }

    /**
     * 得到用户id
     */
    public String getUsrId() {
        return mUsrId;
    }

    /**
     * 设置用户名
     */
    public void setUsrName(String usrname) {
        mUsrName = usrname;
        mPc.setUserName(usrname);
    }

    /**
     * 设置用户id
     */
    public void setUsrId(String usrId) {
        mUsrId = usrId;
        mPc.setUserId(usrId);
    }

    /**
     * Returns the MD5 of the cached BDUSS concatenated with TING_KEY, or "" when the cache is
     * empty; unlike getBduss it does not reload from preferences.
     */
    public String getLoginToken() {
        return StringUtils.isEmpty(mBduss) ? "" : StringUtils.md5s(mBduss
                + LoginConstants.TING_KEY);
    }

    /**
     * Starts request type 4 without checking the network or mStatus and without setting a busy
     * value; the result arrives as event 14.
     */
    public void doSendSms(final Context context, String phoneNum) {
        DataModel dm = new DataModel();
        dm.mPhoneNum = phoneNum;
        dm.mCertId = LoginConstants.CERT_ID;
        dm.mTpl = LoginConstants.TPL;
        dm.mAppId = LoginConstants.APP_ID;
        dm.mSignKey = LoginConstants.SIGN_KEY;
        dm.mFormat = LoginConstants.FORMAT_XML;
        if (!StringUtils.isEmpty(mImei)) {
            dm.mClientId = mImei;
        } else {
            mImei = getIMEI(context);
            dm.mClientId = mImei;
        }
        dm.mClientIp = LoginConstants.CLIENT_IP;
        mDataGetter = new DataGetter(context, mHandler, dm, 4);
        mDataGetter.start();
    }

    /**
     * @return 1 账号为空<br>
     *         2 密码为空<br>
     *         3 操作进行中<br>
     *         4 网络未连接<br>
     *         6 开始注册
     */
    public synchronized int doRegister(final Context context,
            String username, String password, String smsCode, String phoneNum, boolean isMale) {
        if (!checkNetWork(context)) {
            return 4;
        }
        if (!checkString(username)) {
            return 1;
        } else if (!checkString(password)) {
            return 2;
        } else if (mStatus != 0) {
            return 3;
        } else {
            DataModel dm = new DataModel();
            dm.mUsername = username;
            dm.mPhoneNum = phoneNum;
            // The password is put into the model as given here, while doLogin Base64-encodes it.
            dm.mPassword = password;
            dm.mCrypttype = Integer.toString(1);
            dm.mCertId = LoginConstants.CERT_ID;
            dm.mTpl = LoginConstants.TPL;
            dm.mAppId = LoginConstants.APP_ID;
            dm.mSignKey = LoginConstants.SIGN_KEY;
            dm.mFormat = LoginConstants.FORMAT_XML;
            dm.mVerifyCode = "";
            dm.mVerifyCodeKey = "";
            if (!StringUtils.isEmpty(mImei)) {
                dm.mClientId = mImei;
            } else {
                mImei = getIMEI(context);
                dm.mClientId = mImei;
            }
            dm.mClientIp = LoginConstants.CLIENT_IP;
            dm.mSmsCode = smsCode;
            // Gender is sent as "1" for male and "0" otherwise.
            if (isMale) {
                dm.mSex = Integer.toString(1);
            } else {
                dm.mSex = Integer.toString(0);
            }
            showLog("+++doRegister username = " + username);
            // Sets mStatus to 1 before starting the request, so cancelRegister can reach it and
            // repeat calls return 3.
            mStatus = 1;
            mDataGetter = new DataGetter(context, mHandler, dm, 0);
            mDataGetter.start();
            return 6;
        }
    }

    /**
     * Does nothing unless a registration is in progress; mStatus is left for handleMessage to
     * reset.
     */
    public synchronized void cancelRegister() {
        if (mStatus == 1 && mDataGetter != null) {
            mDataGetter.cancelGetData();
        }
    }

    /**
     * @return 10 开始登陆<br>
     *         1 账号为空<br>
     *         2 密码为空<br>
     *         3 操作进行中<br>
     *         4 网络未连接
     */
    public synchronized int doLogin(final Context context, String username,
            String password, String vcode, String vcodeStr, boolean isPhone) {
        // mStatus is checked before anything else, so a busy helper returns 3 even when offline or
        // given an empty username; for example, with mStatus 5 any call returns 3.
        LogUtil.d("LoginHelper doLogin username=" + username + " vcode=" + vcode);
        if (mStatus == 0) {
            if (!checkNetWork(context)) {
                return 4;
            }
            if (!checkString(username)) {
                return 1;
            } else if (!checkString(password)) {
                return 2;
            } else {
                DataModel dm = new DataModel();
                dm.mUsername = username;
                // The password bytes use the platform default charset before Base64 encoding.
                dm.mPassword = new String(Base642.encode(password.getBytes()));
                dm.mCrypttype = Integer.toString(1);
                dm.mCertId = LoginConstants.CERT_ID;
                dm.mTpl = LoginConstants.TPL;
                dm.mAppId = LoginConstants.APP_ID;
                dm.mSignKey = LoginConstants.SIGN_KEY;
                dm.mFormat = LoginConstants.FORMAT_XML;
                dm.mVerifyCode = vcode;
                dm.mVerifyCodeKey = vcodeStr;
                // 无设备信息时随机生成
                if (!StringUtils.isEmpty(mImei)) {
                    dm.mClientId = mImei;
                } else {
                    // When no device id is known, a random 15-character id is made once and kept
                    // in mImei, so later requests reuse it.
                    if (null == mDModel) {
                        mDModel = new DataModel();
                    }
                    mImei = DeviceInfo.getRandomString(15);
                    mDModel.mClientId = mImei;
                    dm.mClientId = mImei;
                }
                dm.mClientIp = LoginConstants.CLIENT_IP;
                dm.mIsPhone = Integer.toString((isPhone ? 1 : 0));
                // The username is cached before the result arrives and stays cached if the login
                // fails.
                mUsrName = username;
                dm.mLoginType = Integer.toString(3);
                dm.mBduss = "";
                showLog("+++doLogin username = " + username + ",vcode:"
                        + vcode + ",vcodeStr:" + vcodeStr);
                // Sets the busy value 5 before starting, so cancelLogin can reach this request.
                mStatus = 5;
                mDataGetter = new DataGetter(context, mHandler, dm, 2);
                mDataGetter.start();
                return 10;
            }
        }
        return 3;
    }

    /**
     * Only acts while a login is running; mStatus is left for handleMessage to reset.
     */
    public synchronized void cancelLogin() {
        if (mStatus == 5 && mDataGetter != null) {
            mDataGetter.cancelGetData();
        }
    }

    /**
     * @return 8 开始激活<br>
     *         4 网络未连接
     */
    public int doActivate(final Context context, String nickName) {
        if (!checkNetWork(context)) {
            return 4;
        } else {
            DataModel dm = new DataModel();
            dm.mBduss = getBduss();
            dm.mNickName = nickName;
            mStatus = 3;
            mDataGetter = new DataGetter(context, mHandler, dm, 1);
            mDataGetter.start();
            return 8;
        }
    }

    public synchronized void cancelActive() {
        if (mStatus == 3 && mDataGetter != null) {
            mDataGetter.cancelGetData();
        }
    }

    /**
     * @return 12 开始注销<br>
     *         3 操作进行中<br>
     *         4 网络未连接
     */
    public int doLogout(final Context context) {
        // Logout may start only from idle (0) or logged in (6); every other value, including 2
        // after registration, returns 3.
        if (mStatus == 0 || mStatus == 6) {
        } else {
            return 3;
        }
        if (!checkNetWork(context)) {
            return 4;
        } else {
            DataModel dm = new DataModel();
            dm.mBduss = getBduss();
            // Tokens come from the static cache, while the BDUSS comes from preferences through
            // getBduss.
            dm.mPtoken = mPtoken;
            dm.mStoken = mStoken;
            dm.mSignKey = LoginConstants.SIGN_KEY;
            dm.mTpl = LoginConstants.TPL;
            dm.mAppId = LoginConstants.APP_ID;
            mStatus = 7;
            mDataGetter = new DataGetter(context, mHandler, dm, 3);
            mDataGetter.start();
            return 12;
        }
    }

    /**
     * True only when both arguments are non-empty, match the cached name and the password loaded
     * from preferences, and the saved login level is 4.
     */
    public boolean isRegisterAndNotActive(String usrName, String usrPwd) {
        return !isEmpty(usrName) && !isEmpty(usrPwd) && !isEmpty(mUsrName)
                && !isEmpty(mUsrPwd) && usrName.equals(mUsrName)
                && usrPwd.equals(mUsrPwd)
                && mLastStatus == 4;
    }

    /**
     * Null tokens are saved as empty strings, so preferences never hold null here.
     */
    private void writeBduss(String bduss, String ptoken, String stoken) {
        String bdussValue = bduss == null ? "" : bduss;
        String ptokenValue = ptoken == null ? "" : ptoken;
        String stokenValue = stoken == null ? "" : stoken;
        mPc.setUserBduss(bdussValue, ptokenValue, stokenValue);
    }

    /**
     * Clears saved and cached tokens but leaves mStatus, the login level and the user fields
     * unchanged.
     */
    public void clearStatus() {
        writeBduss(null, null, null);
        mBduss = "";
        mPtoken = "";
        mStoken = "";
    }

    private void writeLastStatus(int lastStatus) {
        // Negative levels such as the initial -1 are saved as 0.
        int status = lastStatus < 0 ? 0 : lastStatus;
        mPc.setLoginLevel(status);
    }

    /**
     * Unlike checkString, this accepts the literal text "null".
     */
    private static boolean isEmpty(final String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Only acts while logout (7) is running.
     */
    public synchronized void cancelLogout() {
        if (mStatus == 7 && mDataGetter != null) {
            mDataGetter.cancelGetData();
        }
    }

    /**
     * Joins all arguments into one debug line and logs it under TAG only when DEBUG is set.
     */
    public static void showLog(String... str) {
        if (DEBUG) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < str.length; i++) {
                sb.append(str[i]);
            }
            LogUtil.d(TAG, sb.toString());
        }
    }

    /**
     * Appends the text and a newline to the app-private file cache.xml when DEBUG is set; write
     * and close errors are ignored, and the stream is closed even if a write fails.
     */
    private static void writeLogFile(Context context, String str) {
        if (DEBUG) {
            FileOutputStream fos = null;
            String lineEnd = "\n";
            try {
                String filename = "cache.xml";
                fos = context.openFileOutput(filename, Context.MODE_APPEND);
                fos.write(str.getBytes());
                fos.write(lineEnd.getBytes());
            } catch (IOException e) {
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
