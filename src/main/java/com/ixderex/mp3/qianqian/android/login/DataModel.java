/*
 * A plain holder of public string fields for login and account data; it has no methods or checks,
 * so callers read and write fields directly and any field never set stays null.
 */
package com.ixderex.mp3.qianqian.android.login;

class DataModel {
    
    public String mUsername;
    public String mBduss;
    public String mStoken;
    public String mClientId;
    public String 	mPtoken;
    
    public String mPhoneNum;
    
    public String mSig;
    public String mFormat;
    public String mLoginType;
    public String 	mVerifyCodeKey;
  
 	public String mSex;
 	public String mAppId;
 	public String mClientIp;
 	public String mCrypttype;
 	public String mIsPhone;
 	
 	public String mNickName;

    public String mPassword;
    public String mVerifyCode;
    public String mCertId;
    public String mSmsCode;
    public String mSignKey;
    public String mTpl;
}
