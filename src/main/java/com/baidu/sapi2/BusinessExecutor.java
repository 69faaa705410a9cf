/*
 * Wraps a native account library: initial stores app credentials, a device identifier and a
 * certificate directory, then calls nativeInit and sets a proxy from the active network. Each
 * request method hands its arguments to a native counterpart and returns that call's boolean.
 * Results arrive later through onNativeCallBack, which picks a handler by request id. Handlers
 * parse the JSON result into response models for the caller's SapiCallBack, reporting -100 when
 * parsing fails. setTimeout and setCryptType only take effect after a successful initial, and
 * destroy resets mInit so a later initial runs nativeInit again.
 */
package com.baidu.sapi2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.baidu.sapi2.model.FillUnameResponse;
import com.baidu.sapi2.model.LoginResponse;
import com.baidu.sapi2.model.LogoutResponse;
import com.baidu.sapi2.model.PhoneRegResponse;
import com.baidu.sapi2.model.SuggestNameResponse;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessExecutor
{
    /**
     * Set by initial and read by updateProxyName, so updateProxyName cannot run before a
     * successful initial.
     */
    private Context mContext = null;
    /**
     * True only after nativeInit succeeds; it gates re-initialisation and both setters.
     */
    private boolean mInit = false;
    /**
     * Holds 0, 1 or 2; initial maps any other value to 0.
     */
    private int mEnvType = 0;
    private String mTpl = null;
    private String mAppId = null;
    private String mSignKey = null;
    /**
     * Device identifier with spaces removed, or a fixed six-character fallback when Utils.getIMEI
     * returns nothing valid.
     */
    private String mImei = null;
    /**
     * Holds only 1 or 3; setCryptType maps every other input to 1.
     */
    private int mCryptType = 1;
    /**
     * Starts at 15000 and is not passed to nativeInit; native code only receives it when
     * setTimeout is called with a positive value.
     */
    private int mTimeout = 15000;
    /**
     * Absolute path of the app's files directory with a trailing slash, handed to nativeInit.
     */
    private String mCertFile = null;

    /**
     * Each Java wrapper below returns the boolean of its native request method unchanged.
     */
    private native boolean nativeInit(int envType, String imei, String tpl, String appId, String signKey, String certFile);
    private native boolean nativeSetProxyName(String proxyName, int proxyPort);
    private native void nativeSetCryptType(int type);
    private native void nativeSetTimeout(int timeout);
    private native boolean nativeLogin(SapiCallBack callback, boolean autologinMulti, String cashierUri, String email, String mobile, String password);
    private native boolean nativePhoneReg(SapiCallBack callback, String tpl, String mobile, String password, String mobileverifycode);
    private native boolean nativeRegDataCheck(SapiCallBack callback, String email, String username, String mobile);
    private native boolean nativeLogout(SapiCallBack callback, String bduss, String stoken, String ptoken);
    private native boolean nativeGetSuggestName(SapiCallBack callback, String username);
    private native boolean nativeFillUname(SapiCallBack callback, String bduss, String stoken, String username);
    private native boolean nativeGetVerifyImg(SapiCallBack callback, String verifyUrl);
    private native boolean nativeGetSmsCode(SapiCallBack callback, String mobile, String captcha, String vcodestr);
    private native boolean nativeLoga(SapiCallBack callback, String bduss, String stoken, String tpl, boolean realname, int faceid);
    private native boolean nativeCancelRequest();
    private native void nativeDestroy();

    BusinessExecutor()
    {
        // onNativeCallBack is called from native code; with a null callback this call does nothing
        onNativeCallBack(0, -1, null, null);
    }

    /**
     * Native state is released first, then the credential fields are cleared; mContext and mImei
     * are kept.
     */
    synchronized void destroy()
    {
        nativeDestroy();
        mTpl = null;
        mAppId = null;
        mSignKey = null;
        mCertFile = null;
        mInit = false;
    }

    /**
     * Returns false without changing any field when context is null or tpl, appId or signKey fails
     * Utils.isValid. A later valid call overwrites the fields, but nativeInit runs only while
     * mInit is false, so after success the new values stay on the Java side only.
     */
    synchronized boolean initial(Context context, int envType, String tpl, String appId, String signKey)
    {
        if ((context == null) || (!Utils.isValid(tpl)) || (!Utils.isValid(appId)) || (!Utils.isValid(signKey))){
            return false;
        }

        // Example: initial(ctx, 5, ...) stores mEnvType 0, while initial(ctx, 2, ...) keeps 2.
        if ((envType == 0) || (envType == 2) || (envType == 1)){
            mEnvType = envType;
        }else{
            mEnvType = 0;
        }
        mContext = context;
        mTpl = tpl;
        mAppId = appId;
        mSignKey = signKey;
        String imei = Utils.getIMEI(mContext);
        if (Utils.isValid(imei)) {
            mImei = imei.replace(" ", "");
        }else{
            mImei = "000000";
        }
        File fileDir = mContext.getFilesDir();
        mCertFile = (fileDir.getAbsolutePath() + "/");
        // updateProxyName runs here even when nativeInit returns false, and not on later calls
        // once mInit is true.
        if (!mInit){
            mInit = nativeInit(mEnvType, mImei, mTpl, mAppId, mSignKey, mCertFile);
            updateProxyName();
        }
        return mInit;
    }

    /**
     * Zero or negative values, or a call before initialisation, leave mTimeout unchanged and
     * nothing reaches native code.
     */
    void setTimeout(int timeout) {
        if (mInit && (timeout > 0)) {
            mTimeout = timeout;
            nativeSetTimeout(mTimeout);
        }
    }

    /**
     * Example: an input of 3 stays 3, while 2 or 0 becomes 1; before initialisation the call does
     * nothing.
     */
    void setCryptType(int cryptType){
        if (mInit) {
            if (cryptType == 3) {
                mCryptType = 3;
            }else {
                mCryptType = 1;
            }
            nativeSetCryptType(mCryptType);
        }
    }

    /**
     * Without a valid mobile the password is replaced by null, so a login by email alone sends no
     * password to native code.
     */
    boolean login(SapiCallBack callback, boolean autoLoginMulti, String cashierUri, String email, String mobile, String password){
        if (!Utils.isValid(mobile)){
            password = null;
        }
        return nativeLogin(callback, autoLoginMulti, cashierUri, email, mobile, password);
    }
    boolean phoneReg(SapiCallBack callback, String tpl, String mobile, String password, String mobileverifycode){
        return nativePhoneReg(callback, tpl, mobile, password, mobileverifycode);
    }
    boolean regDataCheck(SapiCallBack callback, String email, String username, String mobile){
        return nativeRegDataCheck(callback, email, username, mobile);
    }
    boolean logout(SapiCallBack callback, String bduss, String stoken, String ptoken){
        return nativeLogout(callback, bduss, stoken, ptoken);
    }
    boolean getSuggestName(SapiCallBack callback, String username){
        return nativeGetSuggestName(callback, username);
    }
    boolean fillUname(SapiCallBack callback, String bduss, String stoken, String username){
        return nativeFillUname(callback, bduss, stoken, username);
    }
    boolean getVerifyImg(SapiCallBack callback, String verifyUrl){
        return nativeGetVerifyImg(callback, verifyUrl);
    }
    /**
     * vcodestr is only sent together with a valid captcha; otherwise it becomes null.
     */
    boolean getSmsCode(SapiCallBack callback, String mobile, String captcha, String vcodestr){
        if (!Utils.isValid(captcha)){
            vcodestr = null;
        }
        return nativeGetSmsCode(callback, mobile, captcha, vcodestr);
    }
    /**
     * Adds the tpl stored by initial, which is null after destroy.
     */
    boolean loga(SapiCallBack callback, String bduss, String stoken, boolean realname, int faceid){
        return nativeLoga(callback, bduss, stoken, mTpl, realname, faceid);
    }
    boolean cancelRequest(){
        return nativeCancelRequest();
    }

    /**
     * A null callback or null result skips parsing; if a callback exists it gets the native status
     * with no payload. optString yields an empty string and optInt 0 for absent keys, so a reply
     * without weakpass still gives mWeakPass 0. vcodestr is read only when needvcode equals 1. A
     * parse failure replaces the native status with -100.
     */
    private void handleLogin(int status, SapiCallBack callback, String result) {
        if (((callback == null ? 1 : 0) | (result == null ? 1 : 0)) != 0){
            if (callback != null){
                callback.onEvent(status, null);
            }
            return;
        }
        LoginResponse response = new LoginResponse();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(result);
            response.mNeedVerifyCode = (jsonObj.optInt("needvcode") == 1);
            if (response.mNeedVerifyCode) {
                response.mVcodeStr = jsonObj.optString("vcodestr");
            }
            response.mUsername = jsonObj.optString("uname");
            response.mUid = jsonObj.optString("uid");
            response.mEmail = jsonObj.optString("email");
            response.mWeakPass = jsonObj.optInt("weakpass");
            response.mBduss = jsonObj.optString("bduss");
            response.mPtoken = jsonObj.optString("ptoken");
            response.mStoken = jsonObj.optString("stoken");
            response.mAuth = jsonObj.optString("auth");

            if (callback != null){
                callback.onEvent(status, response);
            }
            return;
        }catch (Exception e){
            Log.d("test", "exception = " + e.toString());
            if (callback != null){
                callback.onEvent(-100, null);
            }
            return;
        }
    }

    /**
     * Uses the same null guard as handleLogin, then copies only the three token fields.
     */
    private void handlePhoneReg(int status, SapiCallBack callback, String result){
        if (((callback == null ? 1 : 0) | (result == null ? 1 : 0)) != 0){
            if (callback != null){
                callback.onEvent(status, null);
            }
            return;
        }
        PhoneRegResponse response = new PhoneRegResponse();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(result);
            response.mBduss = jsonObj.optString("bduss");
            response.mPtoken = jsonObj.optString("ptoken");
            response.mStoken = jsonObj.optString("stoken");
            callback.onEvent(status, response);
        }
        catch (Exception e) {
            callback.onEvent(-100, null);
        }
    }

    /**
     * The raw result string, possibly null, goes to the callback without parsing.
     */
    private void handleRegDataCheckCallBack(int status, SapiCallBack callback, String result){
        callback.onEvent(status, result);
    }

    /**
     * Reads the user name from the key "username", unlike handleLogin, which reads "uname".
     */
    private void handleLogout(int status, SapiCallBack callback, String result){
        if (((callback == null ? 1 : 0) | (result == null ? 1 : 0)) != 0){
            if (callback != null){
                callback.onEvent(status, null);
            }
            return;
        }
        LogoutResponse response = new LogoutResponse();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(result);
            response.mUid = jsonObj.optString("uid");
            response.mBduss = jsonObj.optString("bduss");
            response.mUsername = jsonObj.optString("username");
            callback.onEvent(status, response);
        }
        catch (Exception e) {
            callback.onEvent(-100, null);
        }
    }

    /**
     * mIsExists is true only when "userexsit" equals 1.
     */
    private void handleSuggestName(int status, SapiCallBack callback, String result){
        if (((callback == null ? 1 : 0) | (result == null ? 1 : 0)) != 0){
            if (callback != null){
                callback.onEvent(status, null);
            }
            return;
        }
        SuggestNameResponse response = new SuggestNameResponse();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(result);
            response.mIsExists = (jsonObj.optInt("userexsit") == 1);
            // Elements are appended in array order via toString; an absent or empty array leaves
            // mSuggestList as the response built it. If "suggnames" exists but is not an array,
            // getJSONArray throws and the callback gets -100.
            if (jsonObj.has("suggnames")) {
                JSONArray jsuggArr = jsonObj.getJSONArray("suggnames");
                if ((jsuggArr != null) && (jsuggArr.length() > 0))
                {
                    int count = 0;
                    while (count < jsuggArr.length())
                    {
                        response.mSuggestList.add(jsuggArr.get(count).toString());
                        count++;
                    }
                }
            }
            callback.onEvent(status, response);
        }
        catch (Exception e) {
            callback.onEvent(-100, null);
        }
    }

    /**
     * Same flow as handlePhoneReg: the null guard first, then the three token fields.
     */
    private void handleFillUname(int status, SapiCallBack callback, String result){
        if (((callback == null ? 1 : 0) | (result == null ? 1 : 0)) != 0){
            if (callback != null){
                callback.onEvent(status, null);
            }
            return;
        }
        FillUnameResponse response = new FillUnameResponse();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(result);
            response.mBduss = jsonObj.optString("bduss");
            response.mPtoken = jsonObj.optString("ptoken");
            response.mStoken = jsonObj.optString("stoken");
            callback.onEvent(status, response);
        }
        catch (Exception e) {
            callback.onEvent(-100, null);
        }
    }

    /**
     * The callback receives just the "auth" string, an empty string when the key is absent.
     */
    private void handleLoga(int status, SapiCallBack callback, String result){
        if (((callback == null ? 1 : 0) | (result == null ? 1 : 0)) != 0){
            if (callback != null){
                callback.onEvent(status, null);
            }
            return;
        }
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(result);
            callback.onEvent(status, jsonObj.optString("auth"));
        }
        catch (Exception e) {
            callback.onEvent(-100, null);
        }
    }

    /**
     * With status 0, missing image bytes are reported as -200 rather than success; any non-zero
     * status passes null even if bytes arrived.
     */
    private void handleVerifyCodeImgCallBack(int status, SapiCallBack callback, byte[] result){
        if (status == 0){
            if (result != null){
                callback.onEvent(status, result);
            }else{
                callback.onEvent(-200, null);
            }
        }else{
            callback.onEvent(status, null);
        }
    }

    /**
     * Only statuses 257 and 110031 carry JSON whose "vcodestr" is passed on; every other status
     * forwards the result string as received.
     */
    private void handleSmsCode(int status, SapiCallBack callback, String result){
        if ((status == 257) || (status == 110031)){
            try{
                JSONObject jsonObj = new JSONObject(result);
                callback.onEvent(status, jsonObj.optString("vcodestr"));
            }catch (Exception e) {
                callback.onEvent(-100, null);
            }
        }else{
            callback.onEvent(status, result);
        }
    }

    /**
     * Only acts while Wi-Fi is disabled. The active network's extra info is lower-cased and
     * matched by prefix: the first group of names sets the first fixed proxy, "ctwap" sets the
     * second, and the "net" names return without setting one. Upper-case names still match because
     * of the lower-casing.
     */
    void updateProxyName(){
        WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()){
            ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if ((info != null) && (info.getExtraInfo() != null)){
                String defaultProxyName = info.getExtraInfo().toLowerCase();
                if (defaultProxyName != null){
                    if (defaultProxyName.startsWith("cmwap") || defaultProxyName.startsWith("uniwap") || defaultProxyName.startsWith("3gwap")){
                        nativeSetProxyName("10.0.0.172", 80);
                        return;
                    }else if (defaultProxyName.startsWith("ctwap")){
                        nativeSetProxyName("10.0.0.200", 80);
                        return;
                    }else if ((defaultProxyName.startsWith("cmnet")) || (defaultProxyName.startsWith("uninet")) || (defaultProxyName.startsWith("ctnet")) || (defaultProxyName.startsWith("3gnet"))){
                        return;
                    }
                }
                // Reached when no prefix matched; the system default host is applied only if it
                // equals one of the two fixed proxy hosts after trimming.
                defaultProxyName = Proxy.getDefaultHost();
                Proxy.getDefaultPort();
                if ((defaultProxyName != null) && (defaultProxyName.length() > 0)){
                    if ("10.0.0.172".equals(defaultProxyName.trim())){
                        nativeSetProxyName("10.0.0.172", 80);
                    }else if ("10.0.0.200".equals(defaultProxyName.trim())){
                        nativeSetProxyName("10.0.0.200", 80);
                    }
                }
            }
        }
    }

    /**
     * Dispatches by request id: 0 login, 1 SMS code, 2 phone registration, 3 registration data
     * check, 4 verification image, 5 suggested names, 6 logout, 7 fill user name, 8 loga. Unknown
     * ids are ignored.
     */
    private void onNativeCallBack(int callbackRequestId, int status, SapiCallBack callback, Object result)
    {
        if (callback == null) {
            return;
        }
        switch (callbackRequestId) {
            case 0:
                handleLogin(status, callback, (result == null) ? null : result.toString());
                break;
            case 2:
                handlePhoneReg(status, callback, (result == null) ? null : result.toString());
                break;
            case 3:
                handleRegDataCheckCallBack(status, callback, (result == null) ? null : result.toString());
                break;
            case 6:
                handleLogout(status, callback, (result == null) ? null : result.toString());
                break;
            case 5:
                handleSuggestName(status, callback, (result == null) ? null : result.toString());
                break;
            case 7:
                handleFillUname(status, callback, (result == null) ? null : result.toString());
                break;
            case 4:
                // Only the image result is cast to byte[]; every other handler receives
                // result.toString(), or null when result is null.
                handleVerifyCodeImgCallBack(status, callback, (byte[])result);
                break;
            case 1:
                handleSmsCode(status, callback, (result == null) ? null : result.toString());
                break;
            case 8:
                handleLoga(status, callback, (result == null) ? null : result.toString());
                break;
            default:
                break;
        }
    }
}
