/*
 * Builds the settings screen: each start reloads stored values from PreferencesController and
 * rebuilds every row's label, checkbox and click handler, and toggles write straight back to the
 * preferences. A shared-preference listener reacts to changes made elsewhere, such as the
 * directory filter, the auto-close time and the lyric/image sync flag. Login and logout go either
 * through AccountProxy token callbacks or through LoginHelper, whose listener updates the login
 * row when logout finishes. An AsyncTask runs the update check against a web service and shows the
 * result in a dialog, and one loading dialog is shared between logout and the update check.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.account.AccountProxy;
import com.baidu.music.ui.setting.AboutActivity;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.business.XmlParserHttpApi;
import com.ixderex.mp3.qianqian.android.business.xml.parser.CheckAppVersionParser;
import com.ixderex.mp3.qianqian.android.business.xml.type.CheckAppVersionType;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.http.AbstractHttpApi;
import com.ixderex.mp3.qianqian.android.login.ILoginListener;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.AutoCloseDialog;
import com.ixderex.mp3.qianqian.android.widget.CheckVersionDialog;
import com.ixderex.mp3.qianqian.android.widget.FilterDirDialog;
import com.ixderex.mp3.qianqian.android.widget.FilterSizeDialog;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.AuthorizationException;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserException;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;

public class SettingActivity extends Activity{
	/**
	 * Fetched in onCreate, before onStart runs initSettingView, so every row setup and every click
	 * handler can read and write through it.
	 */
	private PreferencesController mSp;
	private ImageButton mBackButton;
	private ImageButton mRightButton;
	private TextView mTitleView;
	/**
	 * mRelativeLayout, mTextViewChk, mCheckBox and mBoolean are scratch fields that each row's
	 * init method overwrites in turn, so after setup they hold whichever row ran last; click
	 * handlers look up their own views again instead of trusting them.
	 */
	private RelativeLayout mRelativeLayout;
	private CheckedTextView mCheckBox;
	private boolean mBoolean;
	private TextView mTextViewChk;
	private LoadingDialog mLoadingDialog;
	private TextView mTextView;
	/**
	 * Filter size in KB, loaded in initSharePreference and replaced by the size dialog's confirm
	 * button.
	 */
	private long mFilterSize;
	private FilterSizeDialog filterSizeDialog;
	private FilterDirDialog filterDirDialog;
	/**
	 * Lower and upper bounds handed to FilterSizeDialog.setRange, both in KB.
	 */
	private final int MIN_SIZE = 500;
	private final int MAX_SIZE = 5000;
	/**
	 * Separator used to join mFilterPaths into the single line shown on the directory filter row.
	 */
	private final String mSplit = ";";
	private ArrayList<String> mFilterPaths;
	private TextView mDirFilterTextView;
	/**
	 * Both traffic values are read once per onStart and only displayed here; since
	 * TraficCtrlActivity edits them, the row shows new values after this activity starts again.
	 */
	private boolean mTraficLimitEnable;
	private long mTraficLimit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setting_layout);
		setupTitleViews();
		mSp = PreferencesController.getPreferences(getApplicationContext());
		// Registered here and removed in onDestroy, so the listener lives for the whole activity,
		// not just while it is visible.
		mSp.addListener(mPreferenceListener);
		mBaiduAccountProxy = new AccountProxy(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the preference store and the LoginHelper singleton so neither calls
		// back into a destroyed activity.
		mSp.removeListener(mPreferenceListener);
		LoginHelper.getInstance(this).removeListener(mLoginListener);
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs before initSettingView because the size, traffic and path rows read the fields
		// filled here; repeating both on every start refreshes the screen after returning from
		// login or traffic settings.
		initSharePreference();
		initSettingView();
	}
	
	private void setupTitleViews(){
		mTitleView = (TextView) findViewById(R.id.title_bar_title);
    	mTitleView.setText("设置");
		mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
		mBackButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		mRightButton = (ImageButton) findViewById(R.id.title_bar_right);
		// INVISIBLE rather than GONE keeps the button's space, so the title bar layout does not
		// shift.
		mRightButton.setVisibility(View.INVISIBLE);
	}
	
	private void initSharePreference(){
		mFilterSize = mSp.getFilterSize();
		mTraficLimitEnable = mSp.getTraficRemindCkeck();
		mTraficLimit = mSp.getTraficRemind();
		mFilterPaths = mSp.getFilterPaths();
	}
	
	/**
	 * Also called from mTokenCallback after a token is stored, so the login row turns into a
	 * logout row; each call attaches new click listeners, replacing the previous ones.
	 */
	private void initSettingView(){
		setTitle(R.string.setting_title);
		initLoginView();
		initShareAccountView();
		initLisnDownView();
		initHighQualityView();
		initSyncLyrAndImaView();
		initPlayInWifiView();
		initTrafRecmdView();
		initAutoCloseView();
		initNightModeView();
		initShakeView();
		initSizeFilterView();
		initDirFilterView();
		initUpdateChkView();
		initSofwarRcomView();
		initAboutView();
	}
	
	/**
	 * Turning high quality on requires login: when getBduss() equals the literal "123",
	 * LoginActivity is started with request code 0, the label stays closed and onActivityResult
	 * completes the switch. Turning it off needs no check.
	 */
	private void initHighQualityView(){
		refreshHighQualityView();
		mRelativeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTextViewChk = (TextView) findViewById(R.id.high_quality_switch);
				mCheckBox = (CheckedTextView) findViewById(R.id.high_quality_checkbox);
				mBoolean = mSp.getHighQualityStrategy();
				if(!mBoolean){
					// Otherwise the flag flips immediately, for example stored false becomes true
					// and the box is checked.
					if(!"123".equals(LoginHelper.getInstance(SettingActivity.this).getBduss())){
						mTextViewChk.setText(R.string.setting_open);
						mSp.setHighQualityStrategy(!mBoolean);
						mCheckBox.setChecked(!mBoolean);
					}else{
						Intent intent = new Intent();  
						intent.setClass(SettingActivity.this, LoginActivity.class);
						startActivityForResult(intent, 0);
						mTextViewChk.setText(R.string.setting_high_quality_close);
					}
				}else{
					mTextViewChk.setText(R.string.setting_high_quality_close);
					mSp.setHighQualityStrategy(!mBoolean);
					mCheckBox.setChecked(!mBoolean);
				}
			}
		});
	}
	
	/**
	 * Besides drawing the row, this rebinds the shared fields to the high-quality views and sets
	 * mBoolean to the stored value; onActivityResult and the logout listener depend on these side
	 * effects.
	 */
	private void refreshHighQualityView(){
        mRelativeLayout = (RelativeLayout) findViewById(R.id.high_quality);
        mTextViewChk = (TextView) findViewById(R.id.high_quality_switch);
        mCheckBox = (CheckedTextView) findViewById(R.id.high_quality_checkbox);
        mBoolean = mSp.getHighQualityStrategy();
        if(mBoolean){
        	mTextViewChk.setText(R.string.setting_open);
        }else{
        	mTextViewChk.setText(R.string.setting_high_quality_close);
        }
        mCheckBox.setChecked(mBoolean);
	}

	/**
	 * The logout form is shown only when LoginHelper reports success and the last token request
	 * was not rejected; isRejectToken is set by mTokenCallback.
	 */
	private void initLoginView(){
		LoginHelper lh = LoginHelper.getInstance(this);
		mTxtLogin = (TextView) findViewById(R.id.login);
		if(lh.isLoginSuccess() && !isRejectToken){
			if(!TextUtils.isEmpty(mSp.getUserName())){
				// Appends the stored user name in angle brackets when one exists; otherwise the
				// label is just the plain logout text.
				mTxtLogin.setText("登出<" + mSp.getUserName() + ">");
			}else{
				mTxtLogin.setText("登出");
			}
			mTxtLogin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loginOut();
				}
			});
		}else{
			mTxtLogin.setText("登录");
			mTxtLogin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// On devices where isBaiduSystem() is true the token comes asynchronously
					// through mTokenCallback; elsewhere LoginActivity is opened with action
					// "login".
					if(TingApplication.isBaiduSystem()){
						mBaiduAccountProxy.getTokenAsync("com.baidu", mTokenCallback);
					}else{
						Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
						intent.putExtra("action", "login");
						startActivity(intent);
					}
				}
			});
		}
	}
	
	/**
	 * 启动分享帐号绑定界面
	 */
	private void initShareAccountView() {
		mTextView = (TextView) findViewById(R.id.weibo);
		mTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享帐号绑定
				Intent i = new Intent(SettingActivity.this,
						ShareAccountSetting.class);
				startActivity(i);  
			}
		});
	}
	
    /**
     * Each setup copies the sync flag into the image and lyric download flags so the three
     * settings agree; the click handler writes only the sync flag, and the preference listener
     * mirrors it.
     */
    private void initSyncLyrAndImaView() {
        mRelativeLayout = (RelativeLayout) findViewById(R.id.syclycima);
        mTextViewChk = (TextView) findViewById(R.id.syclycimaedit);
        mCheckBox = (CheckedTextView) findViewById(R.id.syclycimacheck);
        mBoolean = mSp.getSyncLyrAndIma();
        if(mBoolean){
        	mTextViewChk.setText(R.string.setting_open);
        }else{
        	mTextViewChk.setText(R.string.setting_close);
        }
        mCheckBox.setChecked(mBoolean);
        mSp.setDownLoadImage(mBoolean);
        mSp.setDownLoadLyric(mBoolean);

        mRelativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
            	// Current state is read from preferences at click time, because mBoolean may
            	// belong to a row that was set up later.
            	mTextViewChk = (TextView) findViewById(R.id.syclycimaedit);
                mCheckBox = (CheckedTextView) findViewById(R.id.syclycimacheck);
                mBoolean = mSp.getSyncLyrAndIma();
                if(mBoolean){
                	mTextViewChk.setText(R.string.setting_close);
                }else{
                	mTextViewChk.setText(R.string.setting_open);
                }
                mSp.setSyncLyrAndIma(!mBoolean);
                mCheckBox.setChecked(!mBoolean);
            }
        });
    }
	
    /**
     * Same read-label-flip pattern as the other toggles: the label shows the state after the
     * click, and the inverted stored value is written back.
     */
    private void initPlayInWifiView() {
        mRelativeLayout = (RelativeLayout) findViewById(R.id.wifi);
        mTextViewChk = (TextView) findViewById(R.id.wifiedit);
        mCheckBox = (CheckedTextView) findViewById(R.id.wificheck);
        mBoolean = mSp.getPlayInWifi();
        if(mBoolean){
        	mTextViewChk.setText(R.string.setting_open);
        }else{
        	mTextViewChk.setText(R.string.setting_close);
        }
        mCheckBox.setChecked(mBoolean);

        mRelativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
            	mTextViewChk = (TextView) findViewById(R.id.wifiedit);
                mCheckBox = (CheckedTextView) findViewById(R.id.wificheck);
                mBoolean = mSp.getPlayInWifi();
                if(mBoolean){
                	mTextViewChk.setText(R.string.setting_close);
                }else{
                	mTextViewChk.setText(R.string.setting_open);
                }
                mSp.setPlayInWifi(!mBoolean);
                mCheckBox.setChecked(!mBoolean);
            }
        });
    }
    
	/**
	 * With the reminder on, the label includes the stored limit, for example 200 gives "... 200
	 * MB"; otherwise it shows the closed text.
	 */
	private void initTrafRecmdView() {
		mTextView = (TextView) findViewById(R.id.trafctrledit);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.trafctrl);
		if(!(mTraficLimitEnable)){
			mTextView.setText(R.string.setting_traffic_remind_close);
		}else{
			mTextView.setText("每月超过设定流量给予提醒  " +  mTraficLimit + " MB");
		}
		mRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this,
						TraficCtrlActivity.class);
				startActivity(i);  
			}
		});
	}
	
	/**
	 * 定时关闭
	 */
	private void initAutoCloseView() {
		// The dialog's result is not read here; any change to the auto-close key reaches
		// mPreferenceListener, which shows the toast and sends the broadcast.
		mRelativeLayout = (RelativeLayout) findViewById(R.id.sleep);
		mRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoCloseDialog autoCloseDialog = new AutoCloseDialog(
						SettingActivity.this);
				autoCloseDialog.show();
			}
		});
	}
	
	/**
	 * 夜晚模式
	 */
	private void initNightModeView() {
		// Night mode toggle; it follows the same read-then-invert steps as the other switch rows.
		mRelativeLayout = (RelativeLayout) findViewById(R.id.nightmode);
		mTextViewChk = (TextView) findViewById(R.id.nightmodedit);
		mCheckBox = (CheckedTextView) findViewById(R.id.nightmodecheck);
		mBoolean = mSp.getNightMode();
		if (mBoolean) {
			mTextViewChk.setText(R.string.setting_open);
		} else {
			mTextViewChk.setText(R.string.setting_close);
		}
		mCheckBox.setChecked(mBoolean);

		mRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTextViewChk = (TextView) findViewById(R.id.nightmodedit);
				mCheckBox = (CheckedTextView) findViewById(R.id.nightmodecheck);
				mBoolean = mSp.getNightMode();
				if (mBoolean) {
					mTextViewChk.setText(R.string.setting_close);
				} else {
					mTextViewChk.setText(R.string.setting_open);
				}
				mSp.setNightMode(!mBoolean);
				mCheckBox.setChecked(!mBoolean);
			}
		});
	}
	
	/**
	 * 在线和缓存听歌
	 */
	private void initLisnDownView() {
		// Online listening strategy toggle, using the same pattern as the other switch rows.
		mRelativeLayout = (RelativeLayout) findViewById(R.id.lisndown);
		mTextViewChk = (TextView) findViewById(R.id.lisndownedit);
		mCheckBox = (CheckedTextView) findViewById(R.id.lisndowncheck);
		mBoolean = mSp.getOnlineListenStrategy();
		if (mBoolean) {
			mTextViewChk.setText(R.string.setting_open);
		} else {
			mTextViewChk.setText(R.string.setting_close);
		}
		mCheckBox.setChecked(mBoolean);

		mRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTextViewChk = (TextView) findViewById(R.id.lisndownedit);
				mCheckBox = (CheckedTextView) findViewById(R.id.lisndowncheck);
				mBoolean = mSp.getOnlineListenStrategy();
				if (mBoolean) {
					mTextViewChk.setText(R.string.setting_close);
				} else {
					mTextViewChk.setText(R.string.setting_open);
				}
				mSp.setOnlineListenStrategy(!mBoolean);
				mCheckBox.setChecked(!mBoolean);
			}
		});
	}
	
	/**
	 * 摇一摇换歌
	 */
    private void initShakeView() {
        // The shake row uses its own open and close label strings instead of the generic ones.
        mRelativeLayout = (RelativeLayout) findViewById(R.id.shake);
        mTextViewChk = (TextView) findViewById(R.id.shakedit);
        mCheckBox = (CheckedTextView) findViewById(R.id.shakecheck);
        mBoolean = mSp.getShakeMusicStatus();
        if(mBoolean){
        	mTextViewChk.setText(R.string.setting_shake_open);
        }else{
        	mTextViewChk.setText(R.string.setting_shake_close);
        }
        mCheckBox.setChecked(mBoolean);

        mRelativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
            	mTextViewChk = (TextView) findViewById(R.id.shakedit);
                mCheckBox = (CheckedTextView) findViewById(R.id.shakecheck);
                mBoolean = mSp.getShakeMusicStatus();
                if(mBoolean){
                	mTextViewChk.setText(R.string.setting_shake_close);
            		// Besides the boolean preference, an int pref is written through MusicUtils: 1
            		// when the status was on before the click, 0 when it was off.
            		MusicUtils.setIntPref(SettingActivity.this, "auto_shake_music", 1);
                }else{
                	mTextViewChk.setText(R.string.setting_shake_open);
            		MusicUtils.setIntPref(SettingActivity.this, "auto_shake_music", 0);
                }
                mSp.setShakeMusicStatus(!mBoolean);
                mCheckBox.setChecked(!mBoolean);
            }
        });
    }
    
	/*
	 * 筛选尺寸 
	 */
	private void initSizeFilterView() {
		mRelativeLayout = (RelativeLayout) findViewById(R.id.sizefilter);
		mTextView = (TextView) findViewById(R.id.sizefilteredit);
		// For example, a stored size of 800 fills the row text through the setting_size format
		// with "800KB".
		mTextView.setText(getString(R.string.setting_size, mFilterSize + "KB"));
		mRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				filterSizeDialog = new FilterSizeDialog(SettingActivity.this);
				// Range and start value are set before show(); mFilterSize is narrowed to int for
				// the dialog.
				filterSizeDialog.setRange(MIN_SIZE, MAX_SIZE);
				filterSizeDialog.setCurrent((int) mFilterSize);
				filterSizeDialog.setFilterMessage(R.string.setting_size, "KB");
				filterSizeDialog.show();
				// Confirm reads the dialog's value, relabels the row, persists it and closes;
				// cancel only closes, so mFilterSize keeps its old value.
				TextView bSure = (TextView) filterSizeDialog.findViewById(R.id.sure);
				bSure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mTextView = (TextView) findViewById(R.id.sizefilteredit);
						mFilterSize = filterSizeDialog.getCurrentValue();
						mTextView.setText(getString(R.string.setting_size,
										mFilterSize + "KB"));
						mSp.setFilterSize(mFilterSize);
						filterSizeDialog.cancel();
					}
				});

				TextView bCancel = (TextView) filterSizeDialog.findViewById(R.id.cancel);
				bCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						filterSizeDialog.cancel();
					}
				});
			}
		});

	}

	/*
	 * 筛选路径
	 */
	private void initDirFilterView() {
		// Also re-run by mPreferenceListener when the directory filter key changes, which
		// refreshes the label and re-attaches the click handler.
		mRelativeLayout = (RelativeLayout) findViewById(R.id.dirfilter);
		mDirFilterTextView = (TextView) findViewById(R.id.dirfilteredit);
		mRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				filterDirDialog = new FilterDirDialog(SettingActivity.this);
				filterDirDialog.show();
			}
		});

		// Null and empty lists both show the "no filter" string; otherwise the paths are joined
		// with ";".
		if (mFilterPaths == null || mFilterPaths.size() == 0) {
			mDirFilterTextView.setText(R.string.setting_filter_null);
		} else {
			mDirFilterTextView
					.setText(PreferencesController.covertArraysToString(
							mFilterPaths, mSplit));
		}
	}
	
	/**
	 * 检查更新
	 */
	private void initUpdateChkView() {
		mTextView = (TextView) findViewById(R.id.chkversion);
		mTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Network is checked here so no task starts offline; doInBackground checks again
				// because the network can drop in between.
				if (!NetworkHelpers
						.isNetworkAvailable(getApplicationContext())) {
					ToastUtils.showShortToast(getApplicationContext(),
							"网络不可用，请稍候再试...");
					return;
				} else {
					new BackgroundTask().execute();
				}
			}
		});
	}
	
	/**
	 * 推荐软件
	 */
	private void initSofwarRcomView() {
		mTextView = (TextView) findViewById(R.id.sofware_recommend);
		mTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this,
						SoftwareActivity.class);
				startActivity(i);  
			}
		});
	}
	
	/**
	 * 关于软件
	 */
	private void initAboutView() {
		mTextView = (TextView) findViewById(R.id.about_sofware);
		mTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this,
						AboutActivity.class);
				startActivity(i);  
			}
		});
	}
	
	
	AccountProxy mBaiduAccountProxy;

	
	boolean isRejectToken;
	
	/**
	 * A non-empty token is stored and the whole screen rebuilt, turning the login row into logout;
	 * an empty one sets isRejectToken so initLoginView keeps showing login.
	 */
	AccountProxy.TokenCallback mTokenCallback = new AccountProxy.TokenCallback() {
		@Override
		public void callBack(String bduss) {
			if(!TextUtils.isEmpty(bduss)){
				isRejectToken = false;
				PreferencesController pc =  PreferencesController.getPreferences(TingApplication.getAppContext());
				pc.setUserBduss(bduss);
				initSettingView();
			}else{
				isRejectToken = true;
			}
		}

	};
	
	private TextView mTxtLogin;
	private void loginOut(){
		// On isBaiduSystem() devices logout is only the setAccount call, so no loading dialog or
		// listener is involved.
		if(TingApplication.isBaiduSystem()){
			mBaiduAccountProxy.setAccount("com.baidu");
		}else{
			LoginHelper lh = LoginHelper.getInstance(this);
			// The listener is added before doLogout so the completion event is delivered to this
			// activity.
			lh.addListener(mLoginListener);
			int result = lh.doLogout(this);
			// 3: a request is already running, 4: network unavailable
			if(3 == result){
				ToastUtils.showShortToast(this, "暂时不能登出，请稍候...");
			}else if(4 == result){
				ToastUtils.showShortToast(this, "网络不可用，请稍候...");
			}else{
				// Only results other than 3 and 4 show the loading dialog, which mLoginListener
				// dismisses when the logout event arrives.
				showDialogLoading("正在向服务端发送数据...");
			}
		}
	}
	
	/**
	 * The dialog is created once, with the message of the first call, and that same instance is
	 * shown on later calls.
	 */
	private void showDialogLoading(String strMsg){
		if(mLoadingDialog == null){
			mLoadingDialog = new LoadingDialog(this, strMsg);
		}
		mLoadingDialog.show();
	}
	
	private void unshowDialogLoading(){
		if(mLoadingDialog != null){
			mLoadingDialog.dismiss();
		}
	}
	
	/**
	 * Only level 13 is handled. On result 400, high quality is switched off if it was on, since it
	 * requires login, and the row is redrawn; the login row then goes back to its login label and
	 * handler.
	 */
	ILoginListener mLoginListener = new ILoginListener() {
		
		@Override
		public void onLoginEvent(int level, int result, Object reserved) {
			Log.d("SettingActivity", "++++LEVEL_LOGOUT,received notify:login finish!!");
			// 13: logout event, 400: logout succeeded
			if(13 == level ){
				unshowDialogLoading();
				if(400 == result){
					if(mSp.getHighQualityStrategy()){
						mSp.setHighQualityStrategy(false);
						refreshHighQualityView();
					}
					ToastUtils.showShortToast(SettingActivity.this, "登出已成功.");
					mTxtLogin.setText("登录");
					mTxtLogin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
							if(TingApplication.isBaiduSystem()){
								mBaiduAccountProxy.getTokenAsync("com.baidu", mTokenCallback);
							}else{
								Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
								intent.putExtra("action", "login");
								startActivity(intent);
							}
						}
					});
				}else{
					ToastUtils.showShortToast(SettingActivity.this, "登出失败，请重试.");
				}
			}
		}
	};
	
	/**
	 * 软件更新
	 */
	private class BackgroundTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Filled in the background thread and read in onPostExecute; it stays null when no
		 * response was parsed.
		 */
		String mWhatNews;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialogLoading("正在检查更新...");
		}

		@Override
		protected Integer doInBackground(Void... param) {
			Log.d("TingMp3", "+++BackgroundTask thread starting,");
			// Stays -1 when the network is down, any exception leaves checkVersionInfo null, or
			// the error number matches neither code. "22461" maps to 1 and "22464" maps to 2,
			// compared case-insensitively.
			int versionCode = -1;
			if (NetworkHelpers
					.isNetworkAvailable(SettingActivity.this)) {
				// 发起网络请求
				XmlParserHttpApi mHttpApi = new XmlParserHttpApi(
						AbstractHttpApi.createHttpClient(), "1");

				final String mSuggestUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0"
						+ "&method=baidu.ting.user.checkSuggestVersion&format=xml&from=qianqian&version=1.1.0";
				// 构造httpRequest
				HttpGet httpGet = mHttpApi.createHttpGet(mSuggestUrl);
				CheckAppVersionType checkVersionInfo = null;
				// 发起网络请求
				try {
					checkVersionInfo = (CheckAppVersionType) mHttpApi.doHttpRequest(httpGet,
							new CheckAppVersionParser(), "UTF-8");
				} catch (AuthorizationException e) {
				} catch (XmlParserParseException e) {
				} catch (XmlParserException e) {
				} catch (IOException e) {
				} catch (Exception e) {
				}
				// 设置返回值到versionCode
				if (checkVersionInfo != null
						&& "22461".equalsIgnoreCase(checkVersionInfo
								.getErroNumber()))
					versionCode = 1;
				else if (checkVersionInfo != null
						&& "22464".equalsIgnoreCase(checkVersionInfo
								.getErroNumber()))
					versionCode = 2;

				if (checkVersionInfo != null)
					mWhatNews = checkVersionInfo.getWhatNews();
			}
			return versionCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The code is passed to CheckVersionDialog even when it is -1, so a dialog appears on
			// every check.
			unshowDialogLoading();

			CheckVersionDialog checkVersionDialog = new CheckVersionDialog(
					SettingActivity.this, result.intValue(), mWhatNews);
			checkVersionDialog.show();

		}
	}

/********************************* SharedPreferences *********************************************************/	
    private OnSharedPreferenceChangeListener mPreferenceListener = new OnSharedPreferenceChangeListener()
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key)
        {
            // A directory filter change reloads the paths and redraws that row only.
            if (!StringUtils.isEmpty(key) && key.equals("music_directory_filter")) {
            	mFilterPaths = mSp.getFilterPaths();
            	initDirFilterView();
            }
            else if ("music_autoclose_filter".equals(key))
            {
                // The auto-close time is sent as a string "time" extra in a broadcast on every
                // change; "0" gets the timer-off toast, and any other value, for example 30, gets
                // a toast naming 30 minutes.
                String values = String.valueOf(mSp.getAutoClosetime());
                Intent intent = new Intent("com.baidu.mp3.autoclose.setting");
                intent.putExtra("time", values);
                if (!"0".equals(values))
                    ToastUtils.showShortToast(SettingActivity.this, "将在" + values + "分钟后停止播放音乐");
                else
                    ToastUtils.showShortToast(SettingActivity.this, "定时功能已关闭");

                sendBroadcast(intent);
            }  else if ("auto_sync_lyric_image".equals(key)) {
            	// Mirrors the sync flag into the image and lyric download flags, the same copy
            	// initSyncLyrAndImaView makes at setup.
            	boolean bTrue = mSp.getSyncLyrAndIma();
            	mSp.setDownLoadImage(bTrue);
            	mSp.setDownLoadLyric(bTrue);
            }
        }
    };
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch(requestCode)
		{
			case 0:
			// Request code 0 comes only from the high-quality login prompt. refreshHighQualityView
			// runs first so mBoolean and the views reflect the stored value; if login succeeded
			// and high quality is still off, it is switched on, so stored false with RESULT_OK
			// becomes true.
			refreshHighQualityView();
			if(RESULT_OK == resultCode && !mBoolean)
			{
				mTextViewChk.setText(R.string.setting_open);
				mSp.setHighQualityStrategy(!mBoolean);
				mCheckBox.setChecked(!mBoolean);
			}
			break;
			
			default:
				break;
		}
	}

}
