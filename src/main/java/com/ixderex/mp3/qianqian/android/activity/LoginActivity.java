/*
 * Drives the app's account screens inside one activity: sign-in, the phone-number SMS request,
 * registration with an SMS code, and account activation. It swaps between them with
 * setContentView. mCurrentLevel records which screen or pending request is active, and
 * mPreviousLevel records the one before it. Each gotoXxxLevel method inflates its layout, shifts
 * current into previous, rebinds its views and sets the title. User actions validate input, show a
 * loading dialog and hand the request to the shared LoginHelper, whose results reach
 * mLoginListener and are routed by mCurrentLevel; back presses walk the same level graph through
 * gotoPreviouLevel.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.login.ILoginListener;
import com.ixderex.mp3.qianqian.android.login.LoginConstants;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.utils.AsyncImageLoader;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;
import com.ixderex.mp3.qianqian.android.widget.TabGroup;
import com.ixderex.mp3.qianqian.android.widget.TrafficOutOfLimitTips;

/**
 * Also listens to the login screen's tab group, which switches the name field between username and
 * phone-number input.
 */
public class LoginActivity extends Activity implements TabGroup.OnCheckedChangeListener {

    /**
     * Flow that issued the latest request, kept in mCurrentType; on success it decides which value
     * is passed to LogController.sendUserInfo.
     */
    private static final int LOGIN_TYPE_REGISTER = 1;

    private static final int LOGIN_TYPE_LOGIN = 2;

    private static final int LOGIN_TYPE_ACTIVE = 3;

    /**
     * Values for mCurrentLevel and mPreviousLevel. Levels ending in _ING mean a request is pending
     * and the listener expects its result. LEVEL_SEND_SMSCODE is both the phone-entry screen and
     * the state that awaits the SMS-send result.
     */
    private static final int LEVEL_BASE = 0;

    private static final int LEVEL_REGISTER = 1;

    private static final int LEVEL_REGISTER_ING = 2;

    private static final int LEVEL_LOGIN = 3;

    private static final int LEVEL_LOGIN_ING = 4;

    private static final int LEVEL_ACTIVATE = 5;

    private static final int LEVEL_ACTIVATE_ING = 6;

    private static final int LEVEL_SEND_SMSCODE = 7;

    /**
     * Agreement pages opened through openUrl by the tip links on the SMS and activation screens.
     */
    private static final String REGISTER_PROTOCAL_1 = "http://passport.baidu.com/protocal.html";

    public static final String REGISTER_PROTOCAL_2 = "http://ting.baidu.com/help/agreement.html";

    public static final String ACTION_LOGIN_AND_RETURN = "com.ixderex.mp3.android.activity.LoginActivity.ACTION_LOGIN_AND_RETURN";

    /**
     * Id handled by onCreateDialog; showDialogLoading builds its own LoadingDialog instead of
     * going through this id.
     */
    private static final int DIALOG_LOADING = 1;

    private MyLogger mLogger = MyLogger.getLogger("LoginActivity");

    /**
     * Screen shown before the current one. Only the gotoXxxLevel methods write it, and it is read
     * when going back or after an activation error.
     */
    private int mPreviousLevel = LEVEL_BASE;

    private int mCurrentLevel = LEVEL_BASE;

    /**
     * Stays -1 until a login, register or activate request is issued.
     */
    private int mCurrentType = -1;

    /**
     * Reused while not null; hideDialogLoading clears it so that the next show creates a dialog
     * with the new message.
     */
    private LoadingDialog mLoadingDialog;

    private TabGroup mTabs;

    /**
     * Shared helper from LoginHelper.getInstance; the listener is added in onCreate and removed in
     * onDestroy.
     */
    private LoginHelper mLoginHelper = null;

    private String mStartAction;

    private PreferencesController mSp;

    private LinearLayout mLoginNameLayout;

    private TextView mLoginText;

    private EditText mLoginUsrNameEt;

    private LinearLayout mLoginPasswordLayout;

    private EditText mLoginPwdEt;

    private EditText mVcodeEdit;

    private ImageView mVcodeImg;

    private TextView mVcodeRefresh;

    /**
     * Captcha token from the server, kept without the image endpoint prefix. It is sent with
     * doLogin and reused by the refresh link, and it is empty until a captcha is requested.
     */
    private String mVcodeStr = "";

    private TrafficOutOfLimitTips mTrafficOutOfLimitTips = null;

    private LinearLayout mVcodeLayout;

    private EditText mActNickEt;

    private EditText mRegUsrNameEt;

    private EditText mRegPwdEt;
    
    private TextView mPhoneNumText;
    
    private EditText mSmsCode;
    
    private TextView mPhoneTips;
    
    private EditText mPhoneNumEdit;
    
    /**
     * Rebound on every screen change, because setContentView replaces the whole view tree.
     */
    ImageButton mBackButton;
    
    private Button mTitleLeftButton;

    private Button mTitleRightButton;

    private TextView mTitleView;
    
    TextView mSendSmsButton;
    
    /**
     * Phone number recorded once an SMS request is sent. The register screen shows it, resend
     * reuses it, and it is passed to doRegister.
     */
    private String mPhoneNum;
    
    Button mSendSmsAgainButton;
    
    /**
     * Countdown for the resend button; a new one starts on entering the register screen and on
     * each resend click.
     */
    private TimeCount time;

    CheckBox mCheckBox;
    
    LogController mLogController;

    /**
     * Receives results from LoginHelper and reads param according to the level that issued the
     * request, so each request must set its level before it starts.
     */
    ILoginListener mLoginListener = new ILoginListener() {

        @Override
        public void onLoginEvent(int type, int param, Object object) {
            LogUtil.d("======onLoginEvent received event =" + type
                    + " errorCode=" + param);
            // While logging in, only events of type 11 are handled: 300 completes the login, 302
            // and 303 bring up the captcha, and any other code is reported as a login error.
            if (mCurrentLevel == LEVEL_LOGIN_ING) {
                if (type == 11) {
                    if (param == 300) {
                        LogUtil.d("onLoginEvent login success");
                        hideDialogLoading();
                        onLoginSuccess();
                    } else if (param == 302) {
                        LogUtil.d("onLoginEvent login need vcode");
                        // The dialog stays up here; it is hidden once the captcha image loads, or
                        // at once when no token arrives.
                        onLoginNeedVCode(param, object);
                    } else if (param == 303) {
                        LogUtil.d("onLoginEvent login error vcode");
                        onLoginNeedVCode(param, object);
                    } else {
                        LogUtil.d("onLoginEvent login error code =" + param);
                        hideDialogLoading();
                        onLoginError(param);
                    }
                }
            } else if (mCurrentLevel == LEVEL_REGISTER_ING) {
                // Any event at this level ends registration: 100 chains straight into activation,
                // and other codes return to the register form.
                LogUtil.d("++++LEVEL_REGISTER_ING,received notify:login finish!!");
                hideDialogLoading();
                if (param == 100) {
                    onRegisterSuccess();
                } else {
                    onRegisterError(param);
                }
            } else if (mCurrentLevel == LEVEL_ACTIVATE_ING) {
                // 200 finishes the flow; other codes go through onActivateError.
                LogUtil.d("++++LEVEL_ACTIVATE_ING,received notify:login finish!!");
                hideDialogLoading();
                if (param == 200) {
                    onActivateSuccess();
                } else {
                    onActivateError(param);
                }
            } else if (mCurrentLevel == LEVEL_SEND_SMSCODE) {
            	// Result of an SMS request sent from the phone-number screen.
            	LogUtil.d("++++LEVEL_SEND_SMSCODE,received notify:login finish!!");
                hideDialogLoading();
                // The toast text comes from getSendSmsErrorString for every code, including the
                // one that moves on.
                showToast(LoginConstants.getSendSmsErrorString(param));
                // 500 opens the register screen, where the SMS code and password are entered; any
                // other code leaves the phone-number screen in place.
                if (param == 500) {
                	gotoReisterLevel();
                }
            } else if (mCurrentLevel == LEVEL_REGISTER) {
            	// Reached after a resend from the register screen; only a toast is shown and the
            	// level stays LEVEL_REGISTER.
            	LogUtil.d("++++LEVEL_REGISTER,received notify:login finish!!");
                hideDialogLoading();
                showToast(LoginConstants.getSendSmsErrorString(param));
            }
        }
    };

    /**
     * The listener is added before any screen is built and removed in onDestroy. The starting
     * level is LEVEL_LOGIN, LEVEL_SEND_SMSCODE for an "action" extra of "register", or
     * LEVEL_ACTIVATE for "active".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mLoginHelper = LoginHelper.getInstance(this);
        mLoginHelper.addListener(mLoginListener);
        mSp = PreferencesController.getPreferences(LoginActivity.this);
        mCurrentLevel = LEVEL_LOGIN;
        String act = getIntent().getStringExtra("action");
        if (!TextUtils.isEmpty(act)) {
            if (act.equals("register")) {
                mCurrentLevel = LEVEL_SEND_SMSCODE;
            } else if (act.equals("active")) {
                mCurrentLevel = LEVEL_ACTIVATE;
            }
        }
        LogUtil.d("LoginActivity onCreate");
        // Because mCurrentLevel already holds the start level, the goto method records it as
        // mPreviousLevel too. Started with "register", both are LEVEL_SEND_SMSCODE, so back
        // finishes the activity instead of opening the login screen.
        gotoLevel(mCurrentLevel);
        // Created after the first screen is built; it is used only in the success handlers.
        mLogController = LogController.createInstance(this);
    }

    /**
     * Stores the raw token for the next doLogin, appends it to the captcha image endpoint and
     * loads the image without caching, so each refresh fetches a new picture. errorCode is a login
     * error to toast once the image shows, or -1 when called from the refresh link.
     */
    protected void showVcodeEdit(String url, int errorCode) {
        LogUtil.d("showVcodeEdit");
        mVcodeStr = url;
        url = new StringBuilder("http://passport.baidu.com/cgi-bin/genimage?").append(url)
                .toString();
        AsyncImageLoader.getInstance().loadDrawableNoCache(url,
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable,
                            String imageUrl) {
                        LogUtil.i("showVcodeEdit vcode img loaded and img is  "
                                + imageDrawable);
                        hideDialogLoading();
                        // If no drawable arrives, the captcha row is not revealed and no toast
                        // appears, though the loading dialog was already dismissed above.
                        if (mVcodeImg != null && imageDrawable != null) {
                            mVcodeImg.setImageDrawable(imageDrawable);
                            mVcodeLayout.setVisibility(View.VISIBLE);
                            // -1 means a plain refresh, no error to report
                            if (errorCode != -1) {
                                showToast(LoginConstants
                                        .getLoginErrorString(errorCode));
                            }
                        }
                    }
                });
    }

    /**
     * Intercepts the back key on press. When gotoPreviouLevel returns false, the event goes on to
     * Activity's own handling; other keys pass through untouched.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        mLogger.i("+++in dispatchKeyEvent currentLevel ====== "
                + mCurrentLevel);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean result = gotoPreviouLevel();
            if (!result) {
                return super.dispatchKeyEvent(event);
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Returns true when it handled back itself by switching screens or finishing, and false when
     * it only cancelled a pending request. A screen returns to mPreviousLevel only when that is
     * the screen that normally leads to it, otherwise the activity finishes. For example, login
     * then the SMS screen then back returns to login, but back on an SMS screen opened directly
     * finishes.
     */
    private boolean gotoPreviouLevel() {
        boolean retVal = true;
        if (mCurrentLevel == LEVEL_LOGIN) {
            finish();
        } else if (mCurrentLevel == LEVEL_SEND_SMSCODE) {
            if(mPreviousLevel == LEVEL_LOGIN){
            	gotoLevel(mPreviousLevel);
            }else{
            	finish();
            }
        } else if (mCurrentLevel == LEVEL_REGISTER) {
            if(mPreviousLevel == LEVEL_SEND_SMSCODE){
            	gotoLevel(mPreviousLevel);
            }else{
            	finish();
            }
        } else if (mCurrentLevel == LEVEL_REGISTER_ING) {
            // Cancels the pending registration and restores LEVEL_REGISTER. startRegister never
            // replaced the layout, so the register form is still shown and no goto call is needed.
            hideDialogLoading();
            mLoginHelper.cancelRegister();
            mCurrentLevel = LEVEL_REGISTER;
            retVal = false;
        } else if (mCurrentLevel == LEVEL_ACTIVATE) {
            // If the helper already holds a logged-in state, back clears and re-initialises that
            // status before finishing.
            if (mLoginHelper.isLoginSuccess()) {
                mLoginHelper.clearStatus();
                mLoginHelper.initLoginStatus();
                finish();
            } else {
            	if(mPreviousLevel == LEVEL_LOGIN){
                	gotoLevel(mPreviousLevel);
                }else{
                	gotoLevel(LEVEL_REGISTER);
                }
            }
        } else {
            // Covers the login and activation _ING levels and LEVEL_BASE: the dialog is hidden and
            // any pending request for the level is cancelled through cancel.
            retVal = false;
            hideDialogLoading();
            cancel(mCurrentLevel);
        }
        return retVal;
    }

    /**
     * Dispatches to the screen builder for a level; the _ING levels and LEVEL_BASE do nothing
     * here.
     */
    private void gotoLevel(int level) {
        if (level == LEVEL_REGISTER) {
            gotoReisterLevel();
        } else if (level == LEVEL_ACTIVATE) {
            gotoActivateLevel();
        } else if (level == LEVEL_LOGIN) {
            gotoLoginLevel();
        }else if(level == LEVEL_SEND_SMSCODE){
        	gotoSendSmsLevel();
        }
    }

    /**
     * Builds the sign-in screen: the username prefilled from preferences, focus highlighting on
     * the input boxes, the captcha row, Enter-key shortcuts and the link to registration.
     */
    private void gotoLoginLevel() {
        setContentView(R.layout.myting_login_layout);
        LogUtil.d("LoginActivity gotoLoginLevel");
        mPreviousLevel = mCurrentLevel;
        mCurrentLevel = LEVEL_LOGIN;
        setupTitle();
        mTabs = (TabGroup) findViewById(R.id.tabs);
        mTabs.setOnCheckedChangeListener(this);
        
        mLoginNameLayout = (LinearLayout) findViewById(R.id.login_name_layout);
        mLoginText = (TextView) findViewById(R.id.login_text);
        mLoginUsrNameEt = (EditText) findViewById(R.id.myting_login_usrname);
        mLoginUsrNameEt
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        changeInputFocusBackground(mLoginNameLayout, hasFocus);
                    }
                });
        // The try block keeps a failing preference read or a null name from stopping screen setup;
        // setSelection puts the cursor after the stored name.
        try {
            String emailString = mSp.getUserName();
            mLoginUsrNameEt.setText(emailString);
            mLoginUsrNameEt.setSelection(emailString.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLoginPasswordLayout = (LinearLayout) findViewById(R.id.login_password_layout);
        mLoginPwdEt = (EditText) findViewById(R.id.myting_login_pwd);
        mLoginPwdEt
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        changeInputFocusBackground(
                                mLoginPasswordLayout, hasFocus);
                    }
                });

        mVcodeLayout = (LinearLayout) findViewById(R.id.vcode_layout);
        mVcodeEdit = (EditText) findViewById(R.id.myting_login_vcode);
        // Enter in the captcha box submits directly and consumes the key.
        mVcodeEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean retVal = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    startLogin();
                    retVal = true;
                }
                return retVal;
            }
        });
        mVcodeRefresh = (TextView) findViewById(R.id.myting_refresh_vcode);
        mVcodeImg = (ImageView) findViewById(R.id.myting_login_vcode_img);
        mVcodeRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showVcodeEdit(mVcodeStr, -1);
            }
        });

        // Enter in the password box submits only while the captcha edit is not visible; otherwise
        // the key is not consumed.
        mLoginPwdEt.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean retVal = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (mVcodeEdit != null && mVcodeEdit.getVisibility() != View.VISIBLE) {
                        startLogin();
                        retVal = true;
                    }
                }
                return retVal;
            }
        });

        Button loginBtn = (Button) findViewById(R.id.myting_login_btn_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startLogin();
            }
        });

        TextView tv = (TextView) findViewById(R.id.myting_login_tv_register);
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Registration starts from the phone-number screen, which records LEVEL_LOGIN as
               // previous so that back returns here.
               gotoLevel(LEVEL_SEND_SMSCODE);
            }
        });

        mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
        mBackButton.setVisibility(View.VISIBLE);
        // The back arrow on this screen finishes directly instead of going through
        // gotoPreviouLevel.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 finish();
            }
        });
    }

    /**
     * Checks the network, the username, the password and, when the captcha row is visible, the
     * captcha, showing a toast for the first failure. An account the helper reports as registered
     * but not activated goes to the activation screen instead of sending a login request.
     */
    private void startLogin() {
        LogUtil.d("+++startLogin()!!");
        if (!NetworkHelpers.isNetworkAvailable(this)) {
            ToastUtils.showLongToast(this, "网络未能成功连接,在线功能无法使用");
        } else {
            String usrName = null;
            String pwd = null;
            String vcode = null;
            if (mLoginUsrNameEt != null) {
                usrName = mLoginUsrNameEt.getText().toString();
            }
            if (mLoginPwdEt != null) {
                pwd = mLoginPwdEt.getText().toString();
            }
            if (mVcodeEdit != null) {
                vcode = mVcodeEdit.getText().toString();
            }
            if (StringUtils.isEmpty(usrName)) {
                ToastUtils.showShortToast(this, "登录用户名不能为空");
            } else if (StringUtils.isEmpty(pwd)) {
                ToastUtils.showShortToast(this, "登录密码不能为空");
            } else if (mVcodeLayout != null && mVcodeLayout.getVisibility() == View.VISIBLE
                    && StringUtils.isEmpty(vcode)) {
                ToastUtils.showShortToast(this, "请输入验证码");
            } else {
                if(mLoginHelper.isRegisterAndNotActive(usrName, pwd)){
                    // Since mCurrentLevel is set before gotoLevel, the activation screen records
                    // LEVEL_ACTIVATE as its previous level.
                    mCurrentLevel = LEVEL_ACTIVATE;
                    gotoLevel(mCurrentLevel);
                }else{
                    // The level is set before doLogin so that the listener routes the result to
                    // the login branch.
                    mCurrentLevel = LEVEL_LOGIN_ING;
                    showDialogLoading("登录,正在向服务端发送数据...");
                    // The last argument is true when the phone-number tab is selected, matching
                    // the label set in onCheckedChanged.
                    mLoginHelper.doLogin(LoginActivity.this, usrName, pwd, vcode, mVcodeStr, mTabs.getCheckedTabButtonId() == R.id.tab_book_mark);
                    mCurrentType = LOGIN_TYPE_LOGIN;
                }
            }
        }
    }

    /**
     * Builds the activation screen with a nickname field. The title-bar back arrow is hidden, so
     * leaving goes through the hardware back key.
     */
    private void gotoActivateLevel() {
        setContentView(R.layout.myting_activate_layout);
        LogUtil.d("LoginActivity gotoActivateLevel");
        mPreviousLevel = mCurrentLevel;
        mCurrentLevel = LEVEL_ACTIVATE;
        setupTitle();
        setupTipsActive();
        mActNickEt = (EditText) findViewById(R.id.myting_activate_nickname);
        mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
        mBackButton.setVisibility(View.INVISIBLE);

        ImageButton btn = (ImageButton) findViewById(R.id.myting_activate_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivate();
            }
        });
    }

    /**
     * Requires a network and a non-empty nickname, then sets LEVEL_ACTIVATE_ING so that the result
     * reaches the activation branch.
     */
    private void startActivate() {
        mLogger.d("+++startActivate()!!");
        String nickName = "";
        if (!NetworkHelpers.isNetworkAvailable(this)) {
            ToastUtils.showLongToast(this, "网络未能成功连接,在线功能无法使用");
        } else {
            if (mActNickEt != null) {
                nickName = mActNickEt.getText().toString();
            }
            if (StringUtils.isEmpty(nickName)) {
                ToastUtils.showShortToast(this, "激活昵称不能为空");
            } else {
                mCurrentLevel = LEVEL_ACTIVATE_ING;
                showDialogLoading("激活帐号,正在向服务端发送数据...");
                mLoginHelper.doActivate(this, nickName);
                mCurrentType = LOGIN_TYPE_ACTIVE;
            }
        }
    }

    /**
     * Builds the form for username, password and SMS code, and starts the 60-second resend
     * countdown. The SMS send result leads here, so mPreviousLevel is normally LEVEL_SEND_SMSCODE
     * and back returns there.
     */
    private void gotoReisterLevel() {
        LogUtil.d("LoginActivity gotoReisterLevel");
        setContentView(R.layout.myting_register_layout);
        mPreviousLevel = mCurrentLevel;
        mCurrentLevel = LEVEL_REGISTER;
        setupTitle();
        mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPreviouLevel();
            }
        });

        Button btn = (Button) findViewById(R.id.myting_register_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegister();
            }
        });
        mRegUsrNameEt = (EditText) findViewById(R.id.myting_register_usrname);
        mSmsCode = (EditText) findViewById(R.id.myting_smscode_input);
        mRegPwdEt = (EditText) findViewById(R.id.myting_register_pwd);
        mPhoneNumText = (TextView) findViewById(R.id.myting_display_name);
        // mPhoneNum was stored by startSendSms.
        mPhoneNumText.setText("验证短信已发送至"+mPhoneNum);
        mSendSmsAgainButton = (Button) findViewById(R.id.myting_send_sms_again);
        mSendSmsAgainButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A resend uses the stored number and restarts the countdown with a new timer
				// object in the field.
				startSendSmsAgain();
				time = null;
		        time = new TimeCount(60000, 1000); 
		        time.start();
			}
        	
        });
        // Counts 60000 ms in steps of 1000 ms.
        time = new TimeCount(60000, 1000); 
        time.start();
    }
    
    /**
     * Drives the resend button: each tick disables it and shows the whole seconds left, and
     * finishing restores the resend label and clickability. For example, 59400 ms left shows 59,
     * since the integer division truncates.
     */
    class TimeCount extends CountDownTimer {     
        public TimeCount(long millisInFuture, long countDownInterval) {     
            super(millisInFuture, countDownInterval);     
        }     
  
        @Override     
        public void onFinish() {
        	mSendSmsAgainButton.setText("重新发送");    
        	mSendSmsAgainButton.setClickable(true);
        }     
  
        @Override     
        public void onTick(long millisUntilFinished) {
        	mSendSmsAgainButton.setClickable(false);
        	mSendSmsAgainButton.setText(millisUntilFinished / 1000 + "秒");     
        }
    }  
    
    /**
     * Builds the phone-number entry screen with the agreement checkbox ticked by default and the
     * agreement links; sending requires the box to stay ticked.
     */
    private void gotoSendSmsLevel(){
        setContentView(R.layout.myting_sendsms_layout);
        LogUtil.d("LoginActivity gotoSendSmsLevel");
        mPreviousLevel = mCurrentLevel;
        mCurrentLevel = LEVEL_SEND_SMSCODE;
        setupTitle();
        setupTips();
        mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
        mPhoneTips = (TextView) findViewById(R.id.myting_phone_tips);
        mCheckBox = (CheckBox) findViewById(R.id.myting_sendsms_check);
        mCheckBox.setChecked(true);
        StringBuilder sb = new StringBuilder();
        sb.append("我们承诺您的手机号码不会被公开");
        sb.append("\n");
        sb.append("验证码发送可能需要3-5分钟");
        sb.append("\n");
        sb.append("请耐心等待");
        mPhoneTips.setText(sb.toString());
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				gotoPreviouLevel();
			}
        });
        mSendSmsButton = (TextView) findViewById(R.id.myting_send_sms);
        mSendSmsButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mCheckBox.isChecked()){
					startSendSms();
				}else{
					ToastUtils.showShortToast(LoginActivity.this, "请勾选同意协议");
				}
			}
        });
        mPhoneNumEdit = (EditText) findViewById(R.id.myting_sendsms_phone);
    }

    /**
     * Requires a network and a non-empty number, and keeps the number in mPhoneNum for the next
     * screens. The level stays LEVEL_SEND_SMSCODE, which is the state the listener matches for
     * this result.
     */
    private void startSendSms() {
        if (!NetworkHelpers.isNetworkAvailable(this)) {
            ToastUtils.showLongToast(this, "网络未能成功连接,在线功能无法使用");
        } else {
        	String phoneNum = "";
            if (mPhoneNumEdit != null) {
            	phoneNum = mPhoneNumEdit.getText().toString();
            }
            if (StringUtils.isEmpty(phoneNum)) {
                ToastUtils.showShortToast(this, "手机号不能为空");
            } else {
                showDialogLoading("发送短信,正在向服务端发送数据...");
                mLoginHelper.doSendSms(this, phoneNum);
                mPhoneNum = phoneNum;
            }
        }
    }
    
    /**
     * Same request as startSendSms but with the stored number. It is issued from the register
     * screen, so its result lands in the LEVEL_REGISTER branch.
     */
    private void startSendSmsAgain() {
        if (!NetworkHelpers.isNetworkAvailable(this)) {
            ToastUtils.showLongToast(this, "网络未能成功连接,在线功能无法使用");
        } else {
        	String phoneNum = mPhoneNum;
            if (StringUtils.isEmpty(phoneNum)) {
                ToastUtils.showShortToast(this, "手机号不能为空");
            } else {
                showDialogLoading("发送短信,正在向服务端发送数据...");
                mLoginHelper.doSendSms(this, phoneNum);
            }
        }
    }

    /**
     * Checks in order the username, the password, a password length of at least 6 characters, and
     * the SMS code; the first failing check shows its toast, so a 5-character password stops at
     * the length check. Otherwise the level becomes LEVEL_REGISTER_ING before doRegister, and the
     * phone number from the SMS step goes along.
     */
    private void startRegister() {
        mLogger.d("+++startRegister()!!");
        String usrName = "";
        String pwd = "";
        String smsCode = "";
        if (!NetworkHelpers.isNetworkAvailable(this)) {
            ToastUtils.showLongToast(this, "网络未能成功连接,在线功能无法使用");
        } else {
            if (mRegUsrNameEt != null) {
                usrName = mRegUsrNameEt.getText().toString();
            }
            if (mRegPwdEt != null) {
                pwd = mRegPwdEt.getText().toString();
            }
            if(mSmsCode != null){
            	smsCode = mSmsCode.getText().toString();
            }
            if (StringUtils.isEmpty(usrName)) {
                ToastUtils.showShortToast(this, "注册用户名不能为空");
            } else if (StringUtils.isEmpty(pwd)) {
                ToastUtils.showShortToast(this, "注册密码不能为空");
            } else if (pwd.length() < 6) {
                ToastUtils.showShortToast(this, "注册密码长度不足6位");
            } else if (StringUtils.isEmpty(smsCode)) {
                ToastUtils.showShortToast(this, "验证码不能为空");
            }else {
                mCurrentLevel = LEVEL_REGISTER_ING;
                showDialogLoading("注册,正在向服务端发送数据...");
                mLoginHelper.doRegister(this, usrName, pwd, smsCode, mPhoneNum, true);
                mCurrentType = LOGIN_TYPE_REGISTER;
            }
        }
    }

    /**
     * The title follows mCurrentLevel, so each goto method calls this after updating the level;
     * levels without a case keep the layout's title.
     */
    private void setupTitle() {
        mTitleView = (TextView) findViewById(R.id.title_bar_title);
        if (mCurrentLevel == LEVEL_REGISTER || LEVEL_SEND_SMSCODE == mCurrentLevel) {
            mTitleView.setText("注册");
        } else if (mCurrentLevel == LEVEL_LOGIN) {
            mTitleView.setText("登录");
        } else if (mCurrentLevel == LEVEL_ACTIVATE) {
            mTitleView.setText("欢迎加入百度音乐");
        }
    }

    /**
     * Builds the activation tip with the quoted part in a grey span sized screenwidth/22 pixels,
     * so a 720-pixel-wide display gives 32. The span runs from the end of tmptip0 (index 3) to the
     * end of tmptip1 (index 11). The two other tip views open the agreement pages.
     */
    private void setupTipsActive() {
        String tmptip0 = "点击 ";
        String tmptip1 = "\"开通音乐服务\"";
        String tmptip2 = "则表示阅读并同意";
        Display display = getWindowManager().getDefaultDisplay();
        int screenwidth = display.getWidth();
        SpannableStringBuilder style = new SpannableStringBuilder(tmptip0
                + tmptip1 + tmptip2);
        style.setSpan(new TextAppearanceSpan("", Typeface.NORMAL, screenwidth / 22,
                ColorStateList.valueOf(Color.rgb(134, 134, 134)), null), tmptip0.length(), (tmptip0 + tmptip1).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tmptv = (TextView) findViewById(R.id.myting_common_tips_01);
        tmptv.setTextColor(Color.rgb(134, 134, 134));
        tmptv.setText(style);
        tmptv = (TextView) findViewById(R.id.myting_common_tips_02);
        tmptv.setTextColor(Color.rgb(93, 172, 212));
        tmptv.setClickable(true);
        tmptv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openUrl(REGISTER_PROTOCAL_1);
            }
        });
        tmptv = (TextView) findViewById(R.id.myting_common_tips_03);
        tmptv.setTextColor(Color.rgb(93, 172, 212));
        tmptv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openUrl(REGISTER_PROTOCAL_2);
            }
        });
    }
    
    /**
     * Same agreement links as setupTipsActive, without the styled lead-in text.
     */
    private void setupTips(){
        TextView tmptv = (TextView) findViewById(R.id.myting_common_tips_02);
        tmptv.setTextColor(Color.rgb(93, 172, 212));
        tmptv.setClickable(true);
        tmptv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openUrl(REGISTER_PROTOCAL_1);
            }
        });
        tmptv = (TextView) findViewById(R.id.myting_common_tips_03);
        tmptv.setTextColor(Color.rgb(93, 172, 212));
        tmptv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openUrl(REGISTER_PROTOCAL_2);
            }
        });
    }

    private void showToast(String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    /**
     * When a dialog already exists, it is shown again with the message it was created with.
     */
    private void showDialogLoading(String msg) {
        if (null == mLoadingDialog) {
            mLoadingDialog = new LoadingDialog(this, msg);
        }
        LogUtil.d("showDialogLoading message=" + msg);
        mLoadingDialog.show();
    }

    /**
     * DIALOG_LOADING gets a LoadingDialog with the generic loading text; other ids fall back to
     * the framework.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_LOADING:
            dialog = new LoadingDialog(this, getString(R.string.data_loading_message));
            break;
        default:
            dialog = super.onCreateDialog(id, args);
            break;
        }
        return dialog;
    }

    /**
     * Acts only on a showing dialog. The field is nulled after dismissal, so the next
     * showDialogLoading builds a new dialog with its own message.
     */
    private void hideDialogLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            LogUtil.d("hideDialogLoading currentLevel=" + mCurrentLevel
                    + " currentType=" + mCurrentType);
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * Opens the page with a generic VIEW intent, so the system picks the handler.
     */
    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Reads the selection from mTabs rather than from checkedId. The username tab restores the
     * saved name, or clears the field when none is stored; the phone tab always clears it.
     * startLogin also reads the selected tab.
     */
    @Override
    public void onCheckedChanged(TabGroup group, int checkedId) {
        switch (mTabs.getCheckedTabButtonId()) {
        case R.id.tab_book_detail:
            mLoginText.setText("用户名：");
            String emailString = mSp.getUserName();
            if (TextUtils.isEmpty(emailString)) {
                mLoginUsrNameEt.setText("");
            } else {
                mLoginUsrNameEt.setText(emailString);
                mLoginUsrNameEt.setSelection(emailString.length());
            }
            mLoginUsrNameEt.setHint("您的用户名或邮箱");
            break;
        case R.id.tab_book_mark:
            mLoginText.setText("手机号：");
            mLoginUsrNameEt.setText("");
            mLoginUsrNameEt.setHint("您的手机号");
            break;
        default:
            break;
        }
    }

    /**
     * Unregisters from the shared helper so results no longer reach this activity, and dismisses
     * any loading dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLoginHelper.removeListener(mLoginListener);
        hideDialogLoading();
    }

    /**
     * Stores the value from mLoginHelper.getBduss() in preferences and resets the level before
     * finishing; user info is logged only when mCurrentType is a plain login.
     */
    private void onLoginSuccess() {
        LogUtil.d("onLoginSuccess");
        showToast("登录已成功.");
        setResult(Activity.RESULT_OK);

        PreferencesController pc = PreferencesController.getPreferences(LoginActivity.this);
        pc.setUserBduss(mLoginHelper.getBduss());

        mCurrentLevel = LEVEL_LOGIN;
        if (mCurrentType == LOGIN_TYPE_LOGIN) {
            mLogController.sendUserInfo(LOGIN_TYPE_LOGIN);
        }
        finish();
    }

    /**
     * The error text is toasted at once. With a token the dialog stays until the captcha image
     * loads; without one it is hidden here.
     */
    private void onLoginNeedVCode(int param, Object object) {
        LogUtil.d("onLoginNeedVCode errorCode=" + param);
        showToast(LoginConstants.getLoginErrorString(param));
        String vcodeUrl = (String) object;
        if (!TextUtils.isEmpty(vcodeUrl)) {
            showVcodeEdit(vcodeUrl, param);
        } else {
            hideDialogLoading();
        }
    }

    private void onLoginError(int param) {
        LogUtil.d("onLoginError");
        showToast(LoginConstants.getLoginErrorString(param));
    }

    /**
     * Chains straight into activation, using the registered username as the nickname. The level
     * becomes LEVEL_ACTIVATE_ING so the next event goes to the activation branch, while
     * mCurrentType stays LOGIN_TYPE_REGISTER.
     */
    private void onRegisterSuccess() {
        LogUtil.d("onRegisterSuccess");
        showToast("注册已成功.");
        mCurrentLevel = LEVEL_ACTIVATE_ING;
        showDialogLoading("激活帐号,正在向服务端发送数据...");
        String nickName = mRegUsrNameEt.getText().toString();
        mLoginHelper.doActivate(this, nickName);
    }

    /**
     * Returns to LEVEL_REGISTER; the form is still on screen, so the user can correct it and
     * resubmit.
     */
    private void onRegisterError(int param) {
        LogUtil.d("onRegisterError");
        String errorString = LoginConstants.getRegisterErrorString(param);
        showToast(errorString);
        mCurrentLevel = LEVEL_REGISTER;
    }

    /**
     * mCurrentType decides which flow is logged: registration chained into activation logs
     * LOGIN_TYPE_REGISTER, and activation from its own screen logs LOGIN_TYPE_ACTIVE.
     */
    private void onActivateSuccess() {
        LogUtil.d("onActivateSuccess");
        showToast("帐号已激活.");
        setResult(Activity.RESULT_OK);
        PreferencesController pc = PreferencesController.getPreferences(LoginActivity.this);
        pc.setLoginLevel(-1);
        mCurrentLevel = LEVEL_LOGIN;        
        if (mCurrentType == LOGIN_TYPE_REGISTER) {
            mLogController.sendUserInfo(LOGIN_TYPE_REGISTER);
        } else if (mCurrentType == LOGIN_TYPE_ACTIVE) {
            mLogController.sendUserInfo(LOGIN_TYPE_ACTIVE);
        }
        finish();
    }

    /**
     * Opens the activation screen when the user came from registration or the SMS step, otherwise
     * finishes. Activation chained from onRegisterSuccess leaves mPreviousLevel at
     * LEVEL_SEND_SMSCODE, so the activation screen opens.
     */
    private void onActivateError(int param) {
        LogUtil.d("onActivateError");
        String errorString = LoginConstants.getActiveErrorString(param);
        showToast(errorString);
        mCurrentLevel = LEVEL_ACTIVATE;
        if(mPreviousLevel == LEVEL_REGISTER || LEVEL_SEND_SMSCODE == mPreviousLevel){
        	gotoLevel(mCurrentLevel);
        }else{
        	finish();
        }	
    }

    /**
     * Maps a pending-request level to the matching helper cancel; other levels are ignored.
     */
    public void cancel(int currenLevel) {
        LogUtil.d("cancel level=" + currenLevel);
        if (currenLevel == LEVEL_LOGIN_ING) {
            mLoginHelper.cancelLogin();
        } else if (currenLevel == LEVEL_REGISTER_ING) {
            mLoginHelper.cancelRegister();
        } else if (currenLevel == LEVEL_ACTIVATE_ING) {
            mLoginHelper.cancelActive();
        }
    }

    /**
     * Switches the input box background between the selected and normal drawables as focus
     * changes.
     */
    private void changeInputFocusBackground(View inputLayout, boolean hasFocus) {
        inputLayout
                .setBackgroundResource(hasFocus ? R.drawable.signin_inputbox_selected
                        : R.drawable.signin_inputbox_normal);
    }

}
