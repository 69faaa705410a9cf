/*
 * Runs a two-tab sign-in screen: one tab logs in by username and the other by phone number, each
 * with a password and an optional image verify code. A tap on a login button checks the form and
 * starts a SapiHelper request with a fresh LoginCallBack. Results come back through LoginHandler
 * on the UI thread into handleLoginCallBack. That method either finishes with the account data in
 * the result intent, or shows an error, marks the wrong field and may fetch a verify image through
 * getVerifyCode. Both tabs share mIsLogining, mIsGettingVerify and the tab buttons, so a new
 * request cancels a running one. setupViews must run before anything else, because every other
 * method uses the views it looks up.
 */
package com.baidu.sapi2.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.sapi2.LoginHelper;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.model.LoginResponse;
import com.ixderex.mp3.qianqian.android.R;

/**
 * Acts as the single TextWatcher and focus listener for all six text fields, and as click listener
 * through onClick; each callback tells the fields apart by Editable identity or view id.
 */
public class LoginActivity extends TitleActivity implements TextWatcher, View.OnFocusChangeListener{

    /**
     * Keys of the result bundle passed to setResult; the login, fill-username and registration
     * paths all fill the same set, with null where a value is not known.
     */
    public static final String KEY_USERNAME = "username";
    
    public static final String KEY_UID = "uid";
    
    public static final String KEY_PASSWORD = "password";
    
    public static final String KEY_EMAIL = "email";
    
    public static final String KEY_BDUSS = "bduss";
    
    public static final String KEY_PTOKEN = "ptoken";
    
    public static final String KEY_AUTH = "auth";

    /**
     * Stored as the string form of the response's mWeakPass, built by appending an empty string.
     */
    public static final String KEY_WEAKPASS = "weakpass";
    
    public static final String KEY_STOKEN = "stoken";

    /**
     * Request codes that onActivityResult uses to tell the registration screen's reply from the
     * fill-username screen's reply.
     */
    private static final int REQUEST_REGIST = 1;

    private static final int REQUEST_FILL_UNAME = 2;

    /**
     * Default shared preferences, holding the last username and phone number that logged in
     * successfully; setupViews reads them back into the fields.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Written only after a successful login from the normal tab, and read at startup to prefill
     * mUsernameTxt; the phone key works the same way for the phone tab.
     */
    public static final String PREF_KEY_USER_NAME = "pref_key_user_name";

    public static final String PREF_KEY_PHONE_NUMBER = "pref_key_phone_number";

    /**
     * Values of mCurrentTab; setupTab shows the matching frame, and the success and result paths
     * use it to pick which password field to report.
     */
    private static final int TAB_NORMAL = 1;

    private static final int TAB_PHONE = 2;

    private Button mNormalTabBtn = null;

    private Button mPhoneTabBtn = null;

    private FrameLayout mFrame = null;

    private ScrollView mPhoneFrame = null;

    private ScrollView mNormalFrame = null;

    private LinearLayout mNormalTipLayout = null;

    private TextView mErrorText = null;

    private EditText mUsernameTxt = null;

    private EditText mPasswordTxt = null;

    private EditText mVerifyCodeTxt = null;

    private ImageView mVerifyCodeImg = null;

    private Button mClearBtn = null;

    private Button mClearUsernameBtn = null;

    private LinearLayout mPasswordLayout = null;

    /**
     * Its visibility is the one switch for verify-code mode: checkBtnEnable demands a code only
     * while it is VISIBLE, and clearLocate and locateWrong use it to choose a middle or bottom
     * background for the password row.
     */
    private LinearLayout mVeridyCodeLayout = null;

    private LinearLayout mUsernameLayout = null;

    private Button mChangeBtn = null;

    private Button mForgetPasswordBtn = null;

    private TextView mLoginText = null;

    private RelativeLayout mLoginBtn = null;

    private ImageView mLoading = null;

    private LinearLayout mWorkLayout = null;

    /**
     * Frame animation taken from the loading image's background in setupViews; setupLoading starts
     * and stops it.
     */
    private AnimationDrawable mLoadingDrawable = null;

    private ImageView mVerifyCodeLoading = null;

    private AnimationDrawable mVerifyCodeLoadingDrawable = null;

    //------------------------- Phone View Start --------------------------

    private ImageView mPhoneVerifyCodeLoading = null;

    private AnimationDrawable mPhoneVerifyCodeLoadingDrawable = null;

    private LinearLayout mPhoneTipLayout = null;

    private TextView mPhoneErrorText = null;

    private EditText mPhoneTxt = null;

    private EditText mPhonePasswordTxt = null;

    private EditText mPhoneVerifyCodeTxt = null;

    private ImageView mPhoneVerifyCodeImg = null;

    private Button mPhoneClearBtn = null;

    private Button mPhoneClearPhoneBtn = null;

    private LinearLayout mPhonePasswordLayout = null;

    private LinearLayout mPhoneVeridyCodeLayout = null;

    private LinearLayout mPhoneLayout = null;

    private Button mPhoneChangeBtn = null;

    private Button mPhoneForgetPasswordBtn = null;

    private TextView mPhoneLoginText = null;

    private RelativeLayout mPhoneLoginBtn = null;

    private ImageView mPhoneLoading = null;

    private AnimationDrawable mPhoneLoadingDrawable = null;

    private LinearLayout mPhoneWorkLayout = null;

    //------------------------- Phone View End ---------------------------


    private int mCurrentTab = TAB_NORMAL;

    /**
     * True from a started login request until its result arrives or back cancels it; a new login
     * cancels the running request first, and onKeyDown uses the flag to intercept back.
     */
    private boolean mIsLogining = false;

    /**
     * Same role for verify image fetches; it is set only through setupVerifyCodeLoading and is
     * shared by both tabs.
     */
    private boolean mIsGettingVerify = false;
    
    /**
     * Package-visible because LoginCallBack compares itself with this field, so only the most
     * recently created callback gets its events through and results of a replaced request are
     * dropped.
     */
    LoginCallBack mLoginCallBack = null;
    
    VerifyCodeCallBack mVerifyCodeCallBack = null;
    
    /**
     * Verify token for the normal tab, taken from a response with event 257 or 6. login sends it
     * and the typed code only while it is valid, and setupVerifyCode(true, false) resets it to
     * null.
     */
    private String mVcodeStr = null;

    private String mPhoneVcodeStr = null;

    /**
     * Kept from a successful login whose username was empty, so onActivityResult can build the
     * final result once FillUnameActivity returns.
     */
    private LoginResponse mLoginResponse = null;
    
    /**
     * Message what-codes that match the cases in LoginHandler.handleMessage.
     */
    private static final int MSG_LOGIN_CALL_BACK = 1;

    private static final int MSG_VERIFYCODE_CALL_BACK = 2;
    
    /**
     * Created while the activity is constructed, so the no-argument Handler constructor binds it
     * to the main thread, where Android builds activities; callbacks post here so that UI work
     * never runs on the request thread.
     */
    Handler mHandler = new LoginHandler(this);

    /**
     * Enables the normal login button only when the username passes Utils.isValid, the password
     * passes Utils.isValidPassword, and either the verify row is hidden or its code is valid. It
     * runs after every text change in the normal tab.
     */
    private void checkBtnEnable() {
        String username = mUsernameTxt.getEditableText().toString();
        String password = mPasswordTxt.getEditableText().toString();
        String verify = mVerifyCodeTxt.getEditableText().toString();
        int visiable = mVeridyCodeLayout.getVisibility();
        if (Utils.isValid(username)
                && Utils.isValidPassword(password)
                && (visiable == View.GONE || Utils.isValid(verify))) {
            mLoginBtn.setEnabled(true);
        } else {
            mLoginBtn.setEnabled(false);
        }
    }

    /**
     * Same rule for the phone tab, keyed on the visibility of mPhoneVeridyCodeLayout.
     */
    private void checkPhoneBtnEnable() {
        String phone = mPhoneTxt.getEditableText().toString();
        String password = mPhonePasswordTxt.getEditableText().toString();
        String verify = mPhoneVerifyCodeTxt.getEditableText().toString();
        int visiable = mPhoneVeridyCodeLayout.getVisibility();
        if (Utils.isValid(phone)
                && Utils.isValidPassword(password)
                && (visiable == View.GONE || Utils.isValid(verify))) {
            mPhoneLoginBtn.setEnabled(true);
        } else {
            mPhoneLoginBtn.setEnabled(false);
        }
    }

    /**
     * Undoes the error backgrounds that locateWrong set: top row plain, password row middle if a
     * verify row follows and bottom otherwise, verify row bottom. login and phoneLogin call it
     * before each accepted request, so earlier error marks disappear.
     */
    private void clearLocate(boolean isNormal) {
        if (isNormal) {
            mUsernameLayout.setBackgroundResource(R.drawable.input_top);
            if (mVeridyCodeLayout.getVisibility() == View.VISIBLE) {
                mPasswordLayout.setBackgroundResource(R.drawable.input_middle);
            } else {
                mPasswordLayout.setBackgroundResource(R.drawable.input_under);
            }
            mVeridyCodeLayout.setBackgroundResource(R.drawable.input_under);
        } else {
            mPhoneLayout.setBackgroundResource(R.drawable.input_top);
            if (mPhoneVeridyCodeLayout.getVisibility() == View.VISIBLE) {
                mPhonePasswordLayout.setBackgroundResource(R.drawable.input_middle);
            } else {
                mPhonePasswordLayout.setBackgroundResource(R.drawable.input_under);
            }
            mPhoneVeridyCodeLayout.setBackgroundResource(R.drawable.input_under);
        }
    }

    /**
     * Replaces mVerifyCodeCallBack before sending, so an image arriving late for an earlier fetch
     * fails the identity check in VerifyCodeCallBack and is ignored. The spinner appears only if
     * SapiHelper accepted the request; when it returns false the view is left unchanged.
     */
    private void getVerifyCode(boolean isNormal,String vcodeStr){
        if (mIsGettingVerify) {
            SapiHelper.getInstance().cancelRequest();
        }
        mVerifyCodeCallBack = new VerifyCodeCallBack(this, isNormal);
        boolean getVerifyCodeSuccess = SapiHelper.getInstance().getVerifyImg(mVerifyCodeCallBack, vcodeStr);
        if (getVerifyCodeSuccess) {
            setupVerifyCodeLoading(isNormal, true);
        }
        Log.d("sapi", "getVerifyCode success = " + getVerifyCodeSuccess);
    }

    /**
     * Runs on the UI thread through LoginHandler, with the tab flag and SapiHelper's event code.
     * Event 0 is the success path. Every other branch first leaves the logging-in state so the
     * form can be edited again, then shows a message, and most also focus and mark the field to
     * correct.
     */
    final void handleLoginCallBack(boolean normal, int event, Object o) {
        switch (event) {
            // Success fills the result intent and saves the entered identifier before it decides
            // whether to finish; a null response is ignored.
            case 0:
                LoginResponse loginResponse = (LoginResponse) o;
                if(loginResponse != null){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_USERNAME, loginResponse.mUsername);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    // Uses mCurrentTab rather than the normal flag to choose which fields to read
                    // and which preference to write; the tab buttons are disabled while a request
                    // runs, so the two agree.
                    if (mCurrentTab == TAB_NORMAL) {
                        bundle.putString(KEY_PASSWORD, mPasswordTxt.getEditableText().toString());
                        editor.putString(PREF_KEY_USER_NAME, 
                                mUsernameTxt.getEditableText().toString());
                    } else {
                        bundle.putString(KEY_PASSWORD, mPhonePasswordTxt.getEditableText().toString());
                        editor.putString(PREF_KEY_PHONE_NUMBER,
                                mPhoneTxt.getEditableText().toString());
                    }
                    // commit writes synchronously, so the identifier is stored before the activity
                    // can finish.
                    editor.commit();
                    bundle.putString(KEY_UID, loginResponse.mUid);
                    bundle.putString(KEY_BDUSS, loginResponse.mBduss);
                    bundle.putString(KEY_EMAIL, loginResponse.mEmail);
                    bundle.putString(KEY_PTOKEN, loginResponse.mPtoken);
                    bundle.putString(KEY_STOKEN, loginResponse.mStoken);
                    bundle.putString(KEY_AUTH, loginResponse.mAuth);
                    bundle.putString(KEY_WEAKPASS, loginResponse.mWeakPass+"");
                    intent.putExtras(bundle);
                    // Set now so the caller already has the account data; if the fill-username
                    // step returns, onActivityResult replaces this result.
                    setResult(Activity.RESULT_OK, intent);
                    LoginHelper.getInstance(this).handleLoginInfo(loginResponse);
                    // An account without a valid username is sent to FillUnameActivity with its
                    // session tokens and the entered email or phone. mLoginResponse keeps the
                    // response for onActivityResult, which then finishes this screen.
                    if (!Utils.isValid(loginResponse.mUsername)) {
                        intent = new Intent(this, FillUnameActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        bundle = new Bundle();
                        bundle.putString(KEY_BDUSS, loginResponse.mBduss);
                        bundle.putString(KEY_PTOKEN, loginResponse.mPtoken);
                        if (mCurrentTab == TAB_NORMAL) {
                            bundle.putString(KEY_EMAIL,
                                    mUsernameTxt.getEditableText().toString());
                        } else {
                            bundle.putString("phone_num",
                                    mPhoneTxt.getEditableText().toString());
                        }
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_FILL_UNAME);
                        mLoginResponse = loginResponse;
                    } else {
                        finish();
                    }
                }
                break;
            // Both codes map to the network failure message and mark no field.
            case -200:
            case -105:
                setupLogining(normal, false);
                setupErrorText(normal, true, R.string.network_fail);
                break;
            // Shows the verify-code hint and row, fetches an image with the response's token and
            // stores that token for the next login. Example: a login returns 257 with token T, so
            // mVcodeStr becomes T, the image loads, and the next tap on login sends T together
            // with the typed code.
            case 257:
                LoginResponse response = (LoginResponse) o;
                setupErrorText(normal, true, R.string.verifycode_hint);
                setupLogining(normal, false);
                setupVerifyCode(normal, true);
                if (response != null) {
                    String vcodeStr = response.mVcodeStr;
                    getVerifyCode(normal, vcodeStr);
                    // getVerifyCode already received the token directly, so storing it after the
                    // fetch starts does not change the request.
                    if (normal) {
                        mVcodeStr = vcodeStr;
                    } else {
                        mPhoneVcodeStr = vcodeStr;
                    }
                }
                if (normal) {
                    mVerifyCodeTxt.requestFocus();
                } else {
                    mPhoneVerifyCodeTxt.requestFocus();
                }
                break;
            // Shows the username or phone format message. login and phoneLogin also post this code
            // themselves, without sending anything, when the entry contains '@' but fails the
            // email or phone check.
            case 1:
                setupLogining(normal, false);
                setupErrorText(normal, true,
                        (normal ? R.string.username_format_error : R.string.phone_format_error));
                if (normal) {
                    mUsernameTxt.requestFocus();
                } else {
                    mPhoneTxt.requestFocus();
                }
                // The top row is marked with its error background; clearLocate removes the mark on
                // the next accepted request.
                locateWrong(normal, normal ? mUsernameLayout : mPhoneLayout);
                break;
            case 2:
                setupLogining(normal, false);
                setupErrorText(normal, true,
                        (normal ? R.string.username_not_exists : R.string.phone_not_exists));
                if (normal) {
                    mUsernameTxt.requestFocus();
                } else {
                    mPhoneTxt.requestFocus();
                }
                locateWrong(normal, normal ? mUsernameLayout : mPhoneLayout);
                break;
            case 4:
                setupLogining(normal, false);
                setupErrorText(normal, true, R.string.password_wrong);
                if (normal) {
                    mPasswordTxt.requestFocus();
                } else {
                    mPhonePasswordTxt.requestFocus();
                }
                locateWrong(normal, normal ? mPasswordLayout : mPhonePasswordLayout);
                break;
            // Shows the verify-code error, fetches a new image with the token from this response
            // and stores that token, then marks the verify row. Unlike 257, it does not call
            // setupVerifyCode to make the row visible.
            case 6:
                setupLogining(normal, false);
                setupErrorText(normal, true, R.string.verifycode_input_error);
                response = (LoginResponse) o;
                if (response != null) {
                    String vcodeStr = response.mVcodeStr;
                    getVerifyCode(normal, vcodeStr);
                    if (normal) {
                        mVcodeStr = vcodeStr;
                    } else {
                        mPhoneVcodeStr = vcodeStr;
                    }
                }
                if (normal) {
                    mVerifyCodeTxt.requestFocus();
                } else {
                    mPhoneVerifyCodeTxt.requestFocus();
                }
                locateWrong(normal, normal ? mVeridyCodeLayout : mPhoneVeridyCodeLayout);
                break;
            case 16:
                setupLogining(normal, false);
                setupErrorText(normal, true, R.string.cannot_login);
                break;
            // Shows the same message as event 6, but fetches no new image, so the current token
            // and picture stay.
            case 110031:
                setupLogining(normal, false);
                setupErrorText(normal, true, R.string.verifycode_input_error);
                if (normal) {
                    mVerifyCodeTxt.requestFocus();
                } else {
                    mPhoneVerifyCodeTxt.requestFocus();
                }
                locateWrong(normal, normal ? mVeridyCodeLayout : mPhoneVeridyCodeLayout);
                break;
            // Password format message; the password row is marked with the middle or bottom error
            // background, depending on whether the verify row is visible.
            case 120013:
                setupLogining(normal, false);
                setupErrorText(normal, true, R.string.password_format_error);
                if (normal) {
                    mPasswordTxt.requestFocus();
                } else {
                    mPhonePasswordTxt.requestFocus();
                }
                locateWrong(normal, normal ? mPasswordLayout : mPhonePasswordLayout);
                break;
            case 110024:
                setupLogining(normal, false);
                setupErrorText(normal, true, R.string.account_not_activate);
                break;
            // Any code not listed ends the request with a generic message and marks no field.
            default:
                setupLogining(normal, false);
                setupErrorText(normal, true, R.string.unknown_error);
                break;
        }
    }

    /**
     * Always hides the image spinner first, which also clears mIsGettingVerify. On event 0 the
     * payload is raw image bytes decoded with BitmapFactory. If decoding returns null, the old
     * picture stays, but the row is still shown and focused.
     */
    final void handleVerifyCodeCallBack(boolean normal, int event, Object o) {
        Log.d("sapi", "code = " + event);
        setupVerifyCodeLoading(normal, false);
        switch(event){
            case 0:
                if(o != null){
                    byte[] bytes = (byte[])o;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if(bitmap != null){
                        if (normal) {
                            mVerifyCodeImg.setImageBitmap(bitmap);
                        } else {
                            mPhoneVerifyCodeImg.setImageBitmap(bitmap);
                        }
                    }
                    setupVerifyCode(normal, true);
                    setupVerifyCodeLoading(normal, false);
                    if (normal) {
                        mVerifyCodeTxt.requestFocus();
                    } else {
                        mPhoneVerifyCodeTxt.requestFocus();
                    }
                }
                break;
            // Failures also call setupLogining(normal, false), so a failed image fetch re-enables
            // that tab's form even when no login was running.
            case -200:
                setupLogining(normal, false);
                setupErrorText(normal, true, R.string.network_fail);
                break;
            default:
                setupLogining(normal, false);
                setupErrorText(normal, true, R.string.cannot_login);
                break;
        }
    }

    /**
     * Removes every space from the field. setText fires afterTextChanged again, but that second
     * pass finds no space, so the recursion stops after one level. The cursor moves back one
     * place: typing a space into "ab|c" gives "ab c" with the cursor at 3, then "abc" with the
     * cursor at 2. When the cursor was at 0 or 1, or the shorter text no longer reaches it, the
     * selection is left where setText put it.
     */
    private void kickWhiteSpace(EditText txt, Editable s) {
        String str = "";
        if (s != null) {
            str = s.toString();
        }
        if (str.contains(" ")) {
            int location = txt.getSelectionStart();
            txt.setText(str.replace(" ", ""));
            if (location > 1 && location - 1 < txt.length()) {
                txt.setSelection(location - 1);
            }
        }
    }

    /**
     * Gives one row the error variant of its position's background; the password row uses the
     * middle variant only while the verify row is visible below it. A layout that is not one of
     * the tab's rows is ignored.
     */
    private void locateWrong(boolean isNormal, LinearLayout wrongView) {
        if (isNormal) {
            if (wrongView == mUsernameLayout) {
                mUsernameLayout.setBackgroundResource(R.drawable.input_top_wrong);
            } else if (wrongView == mPasswordLayout) {
                if (mVeridyCodeLayout.getVisibility() == View.VISIBLE) {
                    mPasswordLayout.setBackgroundResource(R.drawable.input_middle_wrong);
                } else {
                    mPasswordLayout.setBackgroundResource(R.drawable.input_under_wrong);
                }
            } else if (wrongView == mVeridyCodeLayout) {
                mVeridyCodeLayout.setBackgroundResource(R.drawable.input_under_wrong);
            }
        } else {
            if (wrongView == mPhoneLayout) {
                mPhoneLayout.setBackgroundResource(R.drawable.input_top_wrong);
            } else if (wrongView == mPhonePasswordLayout) {
                if (mPhoneVeridyCodeLayout.getVisibility() == View.VISIBLE) {
                    mPhonePasswordLayout.setBackgroundResource(R.drawable.input_middle_wrong);
                } else {
                    mPhonePasswordLayout.setBackgroundResource(R.drawable.input_under_wrong);
                }
            } else if (wrongView == mPhoneVeridyCodeLayout) {
                mPhoneVeridyCodeLayout.setBackgroundResource(R.drawable.input_under_wrong);
            }
        }
    }

    /**
     * Reads the normal tab. An entry with '@' that is not a valid email is rejected locally by
     * posting event 1 through the handler, so it follows the same path as a server reply.
     * Otherwise any running login is cancelled, a new LoginCallBack replaces the old one, and
     * SapiHelper.login is called with the phone flag false.
     */
    private void login(){
        String username = mUsernameTxt.getEditableText().toString();
        String password = mPasswordTxt.getEditableText().toString();
        String verify = mVerifyCodeTxt.getEditableText().toString();
        String vcodeStr = mVcodeStr;
        Log.d("sapi", "username = " + username);
        Log.d("sapi", "verifyCode = " + verify);
        Log.d("sapi", "vcodeStr = " + vcodeStr);
        if (Utils.isValid(username) && username.contains("@") && !Utils.isValidEmail(username)) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_CALL_BACK, 1, 1, null));
            return;
        }
        if(mIsLogining){
            SapiHelper.getInstance().cancelRequest();
        }
        mLoginCallBack = new LoginCallBack(this, true);
        // The token and the typed code are sent together or not at all: while mVcodeStr is not
        // valid both arguments are null, even if the verify field holds text.
        boolean loginSuccess = SapiHelper.getInstance().login(mLoginCallBack,
                        false, username, password, 
                        !Utils.isValid(vcodeStr) ? null : vcodeStr, 
                        Utils.isValid(vcodeStr) ? verify : null);
        Log.d("sapi", "login success = " + loginSuccess);
        // The form enters the logging-in state only when SapiHelper accepted the request; on false
        // it stays editable and shows no error.
        if(loginSuccess){
            setupErrorText(true, false, 0);
            clearLocate(true);
            setupLogining(true, true);
        }
    }

    /**
     * Moves the cursor after the last character; setupViews uses it after prefilling a saved
     * identifier. An empty field is left alone.
     */
    private void moveToTail(EditText editText) {
        if (editText != null) {
            String txt = editText.getEditableText().toString();
            if (txt.length() > 0) {
                editText.setSelection(txt.length());
            }
        }
    }

    /**
     * Phone-tab counterpart of login. The local check posts event 1 with arg1 0, so the phone
     * format message is shown. The request is sent with the phone flag true, and after a
     * successful start focus is also cleared from the phone fields.
     */
    private void phoneLogin() {
        String phone = mPhoneTxt.getEditableText().toString();
        String password = mPhonePasswordTxt.getEditableText().toString();
        String verify = mPhoneVerifyCodeTxt.getEditableText().toString();
        String vcodeStr = mPhoneVcodeStr;
        Log.d("sapi", "phone = " + phone);
        Log.d("sapi", "verifyCode = " + verify);
        Log.d("sapi", "vcodeStr = " + vcodeStr);
        if (Utils.isValid(phone) && phone.contains("@") && !Utils.isValidPhone(phone)) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_CALL_BACK, 0, 1, null));
            return;
        }
        if(mIsLogining){
            SapiHelper.getInstance().cancelRequest();
        }
        mLoginCallBack = new LoginCallBack(this, false);
        boolean loginSuccess = SapiHelper.getInstance().login(mLoginCallBack,
                        true, phone, password, 
                        !Utils.isValid(vcodeStr) ? null : vcodeStr, 
                        Utils.isValid(vcodeStr) ? verify : null);
        Log.d("sapi", "login success = " + loginSuccess);
        if(loginSuccess){
            setupErrorText(false, false, 0);
            clearLocate(false);
            setupLogining(false, true);
            mPhoneTxt.clearFocus();
            mPhonePasswordTxt.clearFocus();
            mPhoneVerifyCodeTxt.clearFocus();
        }
    }

    /**
     * Shows or hides one tab's tip row. While a tip shows, the work layout's top margin drops to 0
     * so the tip takes that space; hiding it restores R.dimen.margin_top. id is a string resource
     * and is ignored when hiding.
     */
    private void setupErrorText(boolean isNormal, boolean show, int id) {
        if (isNormal) {
            if (show) {
                mNormalTipLayout.setVisibility(View.VISIBLE);
                mErrorText.setText(id);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mWorkLayout.getLayoutParams();
                params.topMargin = 0;
                mWorkLayout.setLayoutParams(params);
            } else {
                mNormalTipLayout.setVisibility(View.GONE);
                mErrorText.setText(null);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mWorkLayout.getLayoutParams();
                params.topMargin = (int) getResources().getDimension(R.dimen.margin_top);
                mWorkLayout.setLayoutParams(params);
            }
            mNormalTipLayout.invalidate();
            mWorkLayout.invalidate();
        } else {
            if (show) {
                mPhoneTipLayout.setVisibility(View.VISIBLE);
                mPhoneErrorText.setText(id);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPhoneWorkLayout.getLayoutParams();
                params.topMargin = 0;
                mPhoneWorkLayout.setLayoutParams(params);
            } else {
                mPhoneTipLayout.setVisibility(View.GONE);
                mPhoneErrorText.setText(null);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPhoneWorkLayout.getLayoutParams();
                params.topMargin = (int) getResources().getDimension(R.dimen.margin_top);
                mPhoneWorkLayout.setLayoutParams(params);
            }
            mPhoneTipLayout.invalidate();
            mPhoneWorkLayout.invalidate();
        }
    }

    /**
     * A hidden spinner is INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void setupLoading(boolean isNormal, boolean logining) {
        if (isNormal) {
            if (logining) {
                mLoading.setVisibility(View.VISIBLE);
                mLoadingDrawable.start();
            } else {
                mLoading.setVisibility(View.INVISIBLE);
                mLoadingDrawable.stop();
            }
        } else {
            if (logining) {
                mPhoneLoading.setVisibility(View.VISIBLE);
                mPhoneLoadingDrawable.start();
            } else {
                mPhoneLoading.setVisibility(View.INVISIBLE);
                mPhoneLoadingDrawable.stop();
            }
        }
    }

    /**
     * Sets the shared mIsLogining flag and locks or unlocks one tab's inputs, login button,
     * change-code button and both tab buttons. Locking the tab buttons keeps mCurrentTab fixed
     * during a request, which handleLoginCallBack relies on when it reads fields by tab.
     */
    private void setupLogining(boolean isNormal, boolean logining) {
        mIsLogining = logining;
        if (isNormal) {
            if (logining) {
                mUsernameTxt.setEnabled(false);
                mPasswordTxt.setEnabled(false);
                mVerifyCodeTxt.setEnabled(false);
                setupLoading(true, true);
                mLoginBtn.setEnabled(false);
                mLoginText.setText(R.string.logining);
                mChangeBtn.setEnabled(false);
                mPhoneTabBtn.setEnabled(false);
                mNormalTabBtn.setEnabled(false);
                mPasswordTxt.clearFocus();
                mVerifyCodeTxt.clearFocus();
                mUsernameTxt.clearFocus();
            } else {
                mUsernameTxt.setEnabled(true);
                mPasswordTxt.setEnabled(true);
                mVerifyCodeTxt.setEnabled(true);
                setupLoading(true, false);
                mLoginBtn.setEnabled(true);
                mLoginText.setText(R.string.login);
                mChangeBtn.setEnabled(true);
                mPhoneTabBtn.setEnabled(true);
                mNormalTabBtn.setEnabled(true);
            }
        } else {
            if (logining) {
                mPhoneTxt.setEnabled(false);
                mPhonePasswordTxt.setEnabled(false);
                mPhoneVerifyCodeTxt.setEnabled(false);
                setupLoading(false, true);
                mPhoneLoginBtn.setEnabled(false);
                mPhoneLoginText.setText(R.string.logining);
                mPhoneChangeBtn.setEnabled(false);
                mPhoneTabBtn.setEnabled(false);
                mNormalTabBtn.setEnabled(false);
                mPhonePasswordTxt.clearFocus();
                mPhoneVerifyCodeTxt.clearFocus();
                mPhoneTxt.clearFocus();
            } else {
                mPhoneTxt.setEnabled(true);
                mPhonePasswordTxt.setEnabled(true);
                mPhoneVerifyCodeTxt.setEnabled(true);
                setupLoading(false, false);
                mPhoneLoginBtn.setEnabled(true);
                mPhoneLoginText.setText(R.string.login);
                mPhoneChangeBtn.setEnabled(true);
                mPhoneTabBtn.setEnabled(true);
                mNormalTabBtn.setEnabled(true);
            }
        }
    }

    /**
     * Only visibility changes, so each tab keeps its text, verify row and error tip while the user
     * switches between them.
     */
    private void setupTab(){
        if (mCurrentTab == TAB_NORMAL) {
            mNormalTabBtn.setSelected(true);
            mPhoneTabBtn.setSelected(false);
            mNormalFrame.setVisibility(View.VISIBLE);
            mPhoneFrame.setVisibility(View.INVISIBLE);
        } else {
            mNormalTabBtn.setSelected(false);
            mPhoneTabBtn.setSelected(true);
            mNormalFrame.setVisibility(View.INVISIBLE);
            mPhoneFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing the row makes the password row a middle piece. Hiding it also clears that tab's
     * token, so the next login is sent without a verify code.
     */
    private void setupVerifyCode(boolean isNormal,boolean show) {
        if (isNormal) {
            if (show) {
                mVeridyCodeLayout.setVisibility(View.VISIBLE);
                mPasswordLayout.setBackgroundResource(R.drawable.input_middle);
            } else {
                mVcodeStr = null;
                mVeridyCodeLayout.setVisibility(View.GONE);
                mPasswordLayout.setBackgroundResource(R.drawable.input_under);
            }
        } else {
            if (show) {
                mPhoneVeridyCodeLayout.setVisibility(View.VISIBLE);
                mPhonePasswordLayout.setBackgroundResource(R.drawable.input_middle);
            } else {
                mPhoneVcodeStr = null;
                mPhoneVeridyCodeLayout.setVisibility(View.GONE);
                mPhonePasswordLayout.setBackgroundResource(R.drawable.input_under);
            }
        }
    }

    /**
     * Swaps the verify image for its spinner while fetching. It sets the shared mIsGettingVerify
     * for both tabs, so resetting either tab clears the flag.
     */
    private void setupVerifyCodeLoading(boolean isNormal, boolean getting) {
        mIsGettingVerify = getting;
        if (isNormal) {
            if (getting) {
                mVerifyCodeLoading.setVisibility(View.VISIBLE);
                mVerifyCodeLoadingDrawable.start();
                mVerifyCodeImg.setVisibility(View.GONE);
            } else {
                mVerifyCodeLoading.setVisibility(View.GONE);
                mVerifyCodeLoadingDrawable.stop();
                mVerifyCodeImg.setVisibility(View.VISIBLE);
            }
        } else {
            if (getting) {
                mPhoneVerifyCodeLoading.setVisibility(View.VISIBLE);
                mPhoneVerifyCodeLoadingDrawable.start();
                mPhoneVerifyCodeImg.setVisibility(View.GONE);
            } else {
                mPhoneVerifyCodeLoading.setVisibility(View.GONE);
                mPhoneVerifyCodeLoadingDrawable.stop();
                mPhoneVerifyCodeImg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One watcher serves six fields, so the Editable is matched by identity against each field's
     * current Editable. Each branch strips spaces, shows the field's clear button only while the
     * field is focused and holds non-blank text, then re-runs that tab's button check.
     */
    public void afterTextChanged(Editable s) {
        if (s == mUsernameTxt.getEditableText()) {
            kickWhiteSpace(mUsernameTxt, s);
            String username = "";
            if (s != null) {
                username = s.toString();
            }
            mClearUsernameBtn.setVisibility(
                    (mUsernameTxt.isFocused() && username.trim().length() > 0 ? 
                    View.VISIBLE : View.GONE));
            checkBtnEnable();
        } else if (s == mPasswordTxt.getEditableText()){
            kickWhiteSpace(mPasswordTxt, s);
            String password = "";
            if (s != null) {
                password = s.toString().replace(" ", "");
            }
            mClearBtn.setVisibility(
                    (mPasswordTxt.isFocused() && password.trim().length() > 0 ? 
                    View.VISIBLE : View.GONE));
            checkBtnEnable();
        } else if (s == mVerifyCodeTxt.getEditableText()) {
            kickWhiteSpace(mVerifyCodeTxt, s);
            checkBtnEnable();
        } else if (s == mPhoneTxt.getEditableText()) {
            kickWhiteSpace(mPhoneTxt, s);
            String username = "";
            if (s != null) {
                username = s.toString();
            }
            mPhoneClearPhoneBtn.setVisibility(
                    (mPhoneTxt.isFocused() && username.trim().length() > 0 ?
                    View.VISIBLE : View.GONE));
            checkPhoneBtnEnable();
        } else if (s == mPhonePasswordTxt.getEditableText()) {
            kickWhiteSpace(mPhonePasswordTxt, s);
            String password = "";
            if (s != null) {
                password = s.toString();
            }
            mPhoneClearBtn.setVisibility(
                    (mPhonePasswordTxt.isFocused() && password.trim().length() > 0 ?
                    View.VISIBLE : View.GONE));
            checkPhoneBtnEnable();
        } else if (s == mPhoneVerifyCodeTxt.getEditableText()) {
            kickWhiteSpace(mPhoneVerifyCodeTxt, s);
            checkPhoneBtnEnable();
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    /**
     * For the fill-username step, OK builds the result from the username and tokens returned by
     * that screen, plus uid, email, auth and the weak-password flag from mLoginResponse. CANCELED
     * still finishes, using the original login tokens and an empty username. A successful
     * registration passes the new account's name, password and tokens through, with null for the
     * values registration does not supply.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILL_UNAME) {
            if (resultCode == Activity.RESULT_OK) {
                LoginResponse loginResponse = mLoginResponse;
                // OK replies are read without a null check, so they must carry extras.
                Bundle bundle = data.getExtras();
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString(KEY_USERNAME, bundle.getString(KEY_USERNAME));
                if (mCurrentTab == TAB_NORMAL) {
                    b.putString(KEY_PASSWORD, mPasswordTxt.getEditableText().toString());
                } else {
                    b.putString(KEY_PASSWORD, mPhonePasswordTxt.getEditableText().toString());
                }
                b.putString(KEY_UID, loginResponse.mUid);
                b.putString(KEY_BDUSS, bundle.getString(KEY_BDUSS));
                b.putString(KEY_EMAIL, loginResponse.mEmail);
                b.putString(KEY_PTOKEN, bundle.getString(KEY_PTOKEN));
                b.putString(KEY_STOKEN, bundle.getString(KEY_STOKEN));
                b.putString(KEY_AUTH, loginResponse.mAuth);
                b.putString(KEY_WEAKPASS, loginResponse.mWeakPass+"");
                intent.putExtras(b);
                setResult(Activity.RESULT_OK, intent);
                LoginHelper.getInstance(this).handleLoginInfo(
                        bundle.getString(KEY_BDUSS),
                        bundle.getString(KEY_PTOKEN),
                        bundle.getString(KEY_STOKEN),
                        bundle.getString(KEY_USERNAME),
                        loginResponse.mUid);
                finish();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                LoginResponse loginResponse = mLoginResponse;
                Intent intent = new Intent();
                Bundle b = new Bundle();
                if (mCurrentTab == TAB_NORMAL) {
                    b.putString(KEY_PASSWORD, mPasswordTxt.getEditableText().toString());
                } else {
                    b.putString(KEY_PASSWORD, mPhonePasswordTxt.getEditableText().toString());
                }
                b.putString(KEY_UID, loginResponse.mUid);
                b.putString(KEY_BDUSS, loginResponse.mBduss);
                b.putString(KEY_EMAIL, loginResponse.mEmail);
                b.putString(KEY_PTOKEN, loginResponse.mPtoken);
                b.putString(KEY_STOKEN, loginResponse.mStoken);
                b.putString(KEY_AUTH, loginResponse.mAuth);
                b.putString(KEY_WEAKPASS, loginResponse.mWeakPass+"");
                intent.putExtras(b);
                // Cancelling the fill-username step still reports RESULT_OK, because the login
                // itself has already succeeded and been handed to LoginHelper.
                setResult(Activity.RESULT_OK, intent);
                LoginHelper.getInstance(this).handleLoginInfo(loginResponse.mBduss,
                        loginResponse.mPtoken,
                        loginResponse.mStoken, "", loginResponse.mUid);
                finish();
            }
        } else if (requestCode == REQUEST_REGIST) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String username = bundle.getString(KEY_USERNAME);
                String password = bundle.getString(KEY_PASSWORD);
                String phone = bundle.getString("phone_num");
                String bduss = bundle.getString(KEY_BDUSS);
                String ptoken = bundle.getString(KEY_PTOKEN);
                String stoken = bundle.getString(KEY_STOKEN);
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString(KEY_USERNAME, username);
                b.putString(KEY_PASSWORD, password);
                b.putString(KEY_UID, null);
                b.putString(KEY_BDUSS, bduss);
                b.putString(KEY_EMAIL, null);
                b.putString(KEY_PTOKEN, ptoken);
                b.putString(KEY_STOKEN, stoken);
                b.putString(KEY_AUTH, null);
                b.putString(KEY_WEAKPASS, null);
                intent.putExtras(b);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Passes every click to super.onClick first, then handles this screen's ids; any other id does
     * nothing here. The change-code buttons re-fetch the image with that tab's current token.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.normal_login_tab:
                mCurrentTab = TAB_NORMAL;
                setupTab();
                break;
            case R.id.phone_login_tab:
                mCurrentTab = TAB_PHONE;
                setupTab();
                break;
            case R.id.clear_password:
                mPasswordTxt.setText("");
                break;
            case R.id.clear_username:
                mUsernameTxt.setText("");
                break;
            case R.id.change_verifycode:
                getVerifyCode(true, mVcodeStr);
                break;
            case R.id.forget_password:
            case R.id.phone_forget_password:
                // Both forgot-password buttons open the same recovery page through Utils.startWap.
                Utils.startWap("http://wappass.baidu.com/passport/?getpass", this);
                break;
            case R.id.clear_phone:
                mPhoneTxt.setText("");
                break;
            case R.id.phone_clear_password:
                mPhonePasswordTxt.setText("");
                break;
            case R.id.phone_change_verifycode:
                getVerifyCode(false, mPhoneVcodeStr);
                break;
            case R.id.login:
                login();
                break;
            case R.id.phone_login:
                phoneLogin();
                break;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    };

    /**
     * setupViews must follow setContentView, because it looks up every view in the inflated
     * layout.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setupViews();
    }

    /**
     * Resets both tip rows and their margins as the activity goes away.
     */
    protected void onDestroy() {
        super.onDestroy();
        setupErrorText(true, false, 0);
        setupErrorText(false, false, 0);
    }

    /**
     * Complements afterTextChanged: gaining focus shows a field's clear button if the field has
     * text, and losing focus hides it. The phone tab hides with INVISIBLE, which keeps the
     * button's space; the normal tab uses GONE.
     */
    public void onFocusChange(View v, boolean hasFocus) {
       switch(v.getId()){
           case R.id.username:
               if(hasFocus){
                   Editable txt = mUsernameTxt.getEditableText();
                   String username = "";
                   if(txt != null){
                       username = txt.toString();
                   }
                   mClearUsernameBtn.setVisibility((username.length() > 0 ? View.VISIBLE : View.GONE));
               }else{
                   mClearUsernameBtn.setVisibility(View.GONE);
               }
               break;
           case R.id.password:
               if(hasFocus){
                   Editable txt = mPasswordTxt.getEditableText();
                   String password = "";
                   if(txt != null){
                       password = txt.toString();
                   }
                   mClearBtn.setVisibility((password.length() > 0 ? View.VISIBLE : View.GONE));
               }else{
                   mClearBtn.setVisibility(View.GONE);
               }
               break;
           case R.id.phone:
               if(hasFocus){
                   Editable txt = mPhoneTxt.getEditableText();
                   String phone = "";
                   if(txt != null){
                       phone = txt.toString();
                   }
                   mPhoneClearPhoneBtn.setVisibility((phone.length() > 0 ? View.VISIBLE : View.INVISIBLE));
               }else{
                   mPhoneClearPhoneBtn.setVisibility(View.INVISIBLE);
               }
               break;
           case R.id.phone_password:
               if(hasFocus){
                   Editable txt = mPhonePasswordTxt.getEditableText();
                   String password = "";
                   if(txt != null){
                       password = txt.toString();
                   }
                   mPhoneClearBtn.setVisibility((password.length() > 0 ? View.VISIBLE : View.INVISIBLE));
               }else{
                   mPhoneClearBtn.setVisibility(View.INVISIBLE);
               }
               break;
       }
    }

    /**
     * Back during a login or image fetch cancels it through SapiHelper and restores the UI instead
     * of leaving the screen. Both tabs' image spinners are reset, because either tab could be
     * fetching. A later back press with nothing running goes to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && (mIsLogining || mIsGettingVerify)) {
            Log.d("sapi", "isLogining = " + mIsLogining);
            Log.d("sapi", "mIsGettingVerify = " + mIsGettingVerify);
            SapiHelper.getInstance().cancelRequest();
            // The tab buttons are locked during a login, so the current tab is the one that
            // started it.
            setupLogining(mCurrentTab == TAB_NORMAL, false);
            setupVerifyCodeLoading(true, false);
            setupVerifyCodeLoading(false, false);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * The left title button, labelled back in setupViews, closes the screen.
     */
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        finish();
    }

    /**
     * The right title button, labelled regist, opens PhoneRegistActivity; its OK reply is handled
     * in onActivityResult under REQUEST_REGIST.
     */
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        Intent intent = new Intent(this, PhoneRegistActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_REGIST);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Wires every view, registers this activity as listener and caches the AnimationDrawable
     * backgrounds that the loading methods start and stop, then sets the initial state of both
     * tabs.
     */
    protected void setupViews() {
        super.setupViews();
        setBtnText(R.string.back, R.string.regist);
        setBtnVisibility(View.VISIBLE, View.VISIBLE);
        setTitleText(R.string.login_baidu_account);
        mNormalTabBtn = (Button) findViewById(R.id.normal_login_tab);
        mNormalTabBtn.setOnClickListener(this);
        mPhoneTabBtn = (Button) findViewById(R.id.phone_login_tab);
        mPhoneTabBtn.setOnClickListener(this);
        mFrame = (FrameLayout) findViewById(R.id.frame);
        mPhoneFrame = (ScrollView) findViewById(R.id.phone_frame);
        mNormalFrame = (ScrollView) findViewById(R.id.normal_frame);
        mWorkLayout = (LinearLayout) findViewById(R.id.worklayout);
        mNormalTipLayout = (LinearLayout) findViewById(R.id.normal_tip);
        mErrorText = (TextView) findViewById(R.id.error_text);
        mUsernameTxt = (EditText) findViewById(R.id.username);
        mUsernameTxt.addTextChangedListener(this);
        mUsernameTxt.setOnFocusChangeListener(this);
        mPasswordTxt = (EditText) findViewById(R.id.password);
        mPasswordTxt.addTextChangedListener(this);
        mPasswordTxt.setOnFocusChangeListener(this);
        mVerifyCodeTxt = (EditText) findViewById(R.id.verifycode);
        mVerifyCodeTxt.addTextChangedListener(this);
        mVerifyCodeImg = (ImageView) findViewById(R.id.verifycodeImg);
        mClearBtn = (Button) findViewById(R.id.clear_password);
        mClearBtn.setOnClickListener(this);
        mClearUsernameBtn = (Button) findViewById(R.id.clear_username);
        mClearUsernameBtn.setOnClickListener(this);
        mUsernameLayout = (LinearLayout) findViewById(R.id.username_layout);
        mPasswordLayout = (LinearLayout) findViewById(R.id.password_layout);
        mVeridyCodeLayout = (LinearLayout) findViewById(R.id.verifycode_layout);
        mChangeBtn = (Button) findViewById(R.id.change_verifycode);
        mChangeBtn.setOnClickListener(this);
        mForgetPasswordBtn = (Button) findViewById(R.id.forget_password);
        mForgetPasswordBtn.setOnClickListener(this);
        mLoginText = (TextView) findViewById(R.id.login_text);
        mLoginBtn = (RelativeLayout) findViewById(R.id.login);
        mLoginBtn.setOnClickListener(this);
        mLoading = (ImageView) findViewById(R.id.loading);
        // The cast expects the layout to give the loading image an AnimationDrawable background;
        // the same holds for the three other spinners.
        mLoadingDrawable = (AnimationDrawable) mLoading.getBackground();
        mVerifyCodeLoading = (ImageView) findViewById(R.id.verify_loading);
        mVerifyCodeLoadingDrawable = (AnimationDrawable) mVerifyCodeLoading.getBackground();
        //------------- phone view -----------------
        mPhoneWorkLayout = (LinearLayout) findViewById(R.id.phone_worklayout);
        mPhoneTipLayout = (LinearLayout) findViewById(R.id.phone_tip);
        mPhoneErrorText = (TextView) findViewById(R.id.phone_error_text);
        mPhoneTxt = (EditText) findViewById(R.id.phone);
        mPhoneTxt.addTextChangedListener(this);
        mPhoneTxt.setOnFocusChangeListener(this);
        mPhonePasswordTxt = (EditText) findViewById(R.id.phone_password);
        mPhonePasswordTxt.addTextChangedListener(this);
        mPhonePasswordTxt.setOnFocusChangeListener(this);
        mPhoneVerifyCodeTxt = (EditText) findViewById(R.id.phone_verifycode);
        mPhoneVerifyCodeTxt.addTextChangedListener(this);
        mPhoneVerifyCodeImg = (ImageView) findViewById(R.id.phone_verifycodeImg);
        mPhoneClearBtn = (Button) findViewById(R.id.phone_clear_password);
        mPhoneClearBtn.setOnClickListener(this);
        mPhoneClearPhoneBtn = (Button) findViewById(R.id.clear_phone);
        mPhoneClearPhoneBtn.setOnClickListener(this);
        mPhoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        mPhonePasswordLayout = (LinearLayout) findViewById(R.id.phone_password_layout);
        mPhoneVeridyCodeLayout = (LinearLayout) findViewById(R.id.phone_verifycode_layout);
        mPhoneChangeBtn = (Button) findViewById(R.id.phone_change_verifycode);
        mPhoneChangeBtn.setOnClickListener(this);
        mPhoneForgetPasswordBtn = (Button) findViewById(R.id.phone_forget_password);
        mPhoneForgetPasswordBtn.setOnClickListener(this);
        mPhoneLoginText = (TextView) findViewById(R.id.phone_login_text);
        mPhoneLoginBtn = (RelativeLayout) findViewById(R.id.phone_login);
        mPhoneLoginBtn.setOnClickListener(this);
        mPhoneLoading = (ImageView) findViewById(R.id.phone_loading);
        mPhoneLoadingDrawable = (AnimationDrawable) mPhoneLoading.getBackground();
        mPhoneVerifyCodeLoading = (ImageView) findViewById(R.id.phone_verify_loading);
        mPhoneVerifyCodeLoadingDrawable = (AnimationDrawable) mPhoneVerifyCodeLoading.getBackground();
        // setText below fires afterTextChanged, which reads the clear buttons, verify rows and
        // login buttons, so every lookup must come before this step.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String username = mSharedPreferences.getString(PREF_KEY_USER_NAME, null);
        String phoneNum = mSharedPreferences.getString(PREF_KEY_PHONE_NUMBER, null);
        if (!TextUtils.isEmpty(username)) {
            mUsernameTxt.setText(username);
            moveToTail(mUsernameTxt);
        }
        if (!TextUtils.isEmpty(phoneNum)) {
            mPhoneTxt.setText(phoneNum);
            moveToTail(mPhoneTxt);
        }
        // Initial state: normal tab shown, tips hidden, verify rows hidden with their tokens
        // cleared, spinners stopped, and login buttons enabled only if the prefilled text already
        // passes the checks.
        setupTab();
        setupErrorText(true, false, 0);
        setupErrorText(false, false, 0);
        setupVerifyCode(true, false);
        setupVerifyCode(false, false);
        setupLoading(true, false);
        setupLoading(false, false);
        checkBtnEnable();
        checkPhoneBtnEnable();
        setupVerifyCodeLoading(true, false);
        setupVerifyCodeLoading(false, false);
    }
}
