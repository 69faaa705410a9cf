/*
 * Builds the app's settings screen and keeps it current. onCreate sets up the title bar, fetches
 * the shared AppSettings object and registers a preference-change listener, which onDestroy
 * removes. onStart then rereads every stored value and binds each row's label, check mark and
 * click handler, so the rows refresh whenever the screen comes back to the front. The fields
 * toggleContainer, toggleLabel, toggleCheck, currentToggle and linkView are reused row after row,
 * so after onStart they refer to the last rows bound. Logout starts in onActivityResult, which may
 * show a progress dialog, and handleLogoutResult hides it and turns the row back into a login
 * button.
 */
package com.baidu.music.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.log.LogUtil;
import com.baidu.music.manager.BackgroundTasks;
import com.baidu.music.model.DownloadStatus;
import com.baidu.music.model.SettingsStore;
import com.baidu.music.push.PushMessageService;
import com.baidu.music.settings.AppSettings;
import com.baidu.music.ui.setting.recommend.adapter.RecommendAdapter;
import com.baidu.sapi2.LoginHelper;
import com.baidu.sapi2.ShareLoginHelper;
import com.baidu.util.NetworkUtils;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.utils.AppInfoUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtil;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;

import java.util.List;

public class SettingActivity extends Activity {
	static final String TAG = SettingActivity.class.getSimpleName();
	/**
	 * Request codes matched in onActivityResult: REQUEST_CODE_EXIT confirms a logout and
	 * REQUEST_CODE_CYCLE_IMA confirms turning the cycle-image option on.
	 */
	private static final int REQUEST_CODE_CYCLE_IMA = 4;
	private static final int REQUEST_CODE_EXIT = 1;

	private NetworkUtils shareHelper;
	Context context;
	/**
	 * Holds the stored state of whichever toggle row onStart is binding at that moment; it is
	 * overwritten for each row, so it does not follow any single setting.
	 */
	boolean currentToggle;

	private LoadingDialog progressDialog;
	/**
	 * These three values are snapshots taken at each onStart and used only to fill row labels
	 * there; they are not updated while the screen is showing.
	 */
	private long scanSize;
	private boolean trafficRemindEnabled;
	private long trafficLimitMb;

	private ImageButton leftButton;
	private ImageButton rightButton;
	private TextView titleView;
	private LinearLayout updateLayout;
	private LinearLayout feedbackLayout;
	private TextView aboutTitle;
	private TextView linkView;
	private View activityLayout;
	private RelativeLayout toggleContainer;
	CheckedTextView toggleCheck;
	private RelativeLayout audioQualityLayout;
	private ImageView updateBadge;
	
	TextView loginView;
	TextView toggleLabel;
	AppSettings appSettings;
	/**
	 * When null, showGiftBox falls back to the login and gift flags in AppSettings; when set, its
	 * mStatus decides both visibilities.
	 */
	DownloadStatus offlineStatus;
	String[] audioQualityTitles;
	SettingsStore settingsStore;
	LinearLayout recommendList;
	TextView audioQualitySummary;
	Handler uiHandler;
	private View giftBoxView;


	/**
	 * Created with the instance, registered in onCreate and unregistered in onDestroy, so it
	 * receives changes only while the activity exists.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new PrefChangeListener(this);

	public SettingActivity() {
		new BackgroundLoader(this);
		this.uiHandler = new UiHandler(this);
	}

	/**
	 * Completes a logout in several steps. It hides the dialog that onActivityResult showed and
	 * switches the cycle-image option off if it was active. It tells other apps that share the
	 * login that the token is no longer valid, shows a toast, and makes the login row a login
	 * button again with ReLoginClickListener. The code and result arguments are not read.
	 */
	static void handleLogoutResult(SettingActivity activity, int code, Object result) {
		activity.hideProgress();
		if (activity.appSettings.isCycleImageActive()) {
			activity.appSettings.setCycleImageEnabled(false);
		}
		ShareLoginHelper.getInstance(activity.getBaseContext()).shareInvalidToOtherApp();
		ToastUtil.show(activity, "登出已成功.");
		activity.loginView.setText("登录");
		activity.loginView.setOnClickListener(new ReLoginClickListener(activity));
		LoginHelper.getInstance(activity).handleLogoutInfo();
	}

	/**
	 * Fills the recommendation list with one row per entry; a null or empty list leaves the
	 * current rows untouched. The container is looked up once and cached in recommendList. On
	 * later calls its old rows are removed first, so repeated loads do not stack duplicates.
	 * onCreate hides the enclosing layout, and nothing here makes it visible again.
	 */
	static void showRecommendList(SettingActivity activity, List list) {
		if (list != null && list.size() != 0) {
			RecommendAdapter adapter = new RecommendAdapter(activity.context);
			adapter.setData(list);
			if (activity.recommendList != null) {
				activity.recommendList.removeAllViewsInLayout();
			} else {
				activity.recommendList = (LinearLayout) activity.findViewById(R.id.software_recommend_list);
			}
			// Inflate every adapter row directly into the linear layout
			for (int i = 0; i < adapter.getCount(); i++) {
				View view = adapter.getView(i, null, null);
				activity.recommendList.addView(view);
			}
		}
	}

	/**
	 * Does nothing when userId is empty. With a known offlineStatus, the gift icon shows only for
	 * mStatus == 1 and the activity row for any mStatus > 0, so a status of 2 shows the row but
	 * hides the icon. Without a status, each needs a login plus its own AppSettings flag.
	 * activityLayout must already be assigned, which onStart does before calling this.
	 */
	final void showGiftBox(String userId) {
		if (!NetworkUtils.isEmpty(userId)) {
			this.giftBoxView = findViewById(R.id.img_giftbox);
			boolean giftVisible = true;
			View view = this.giftBoxView;
			if (this.offlineStatus != null) {
				giftVisible = this.offlineStatus.mStatus == 1;
			} else {
				AppSettings.getInstance(this);
				if (!AppSettings.isLoggedIn() || !AppSettings.isGiftEligible()) {
					giftVisible = false;
				}
			}
			view.setVisibility(giftVisible ? View.VISIBLE : View.GONE);
			View activityView = this.activityLayout;
			boolean activityVisible = true;
			if (this.offlineStatus != null) {
				activityVisible = this.offlineStatus.mStatus > 0;
			} else {
				AppSettings.getInstance(this);
				if (!AppSettings.isLoggedIn() || !AppSettings.isGiftShown()) {
					activityVisible = false;
				}
			}
			activityView.setVisibility(activityVisible ? View.VISIBLE : View.GONE);
			// linkView is repointed to the activity entry, and its listener carries userId for the
			// click.
			this.linkView = (TextView) findViewById(R.id.activity);
			this.linkView.setOnClickListener(new GiftBoxClickListener(this, userId));
		}
	}

	/**
	 * Called from onStart so the row follows a login or logout made elsewhere. A logged-in user
	 * gets a logout label, with the user name in angle brackets when one is stored, and a
	 * LogoutClickListener; otherwise the row becomes a login button.
	 */
	final void refreshLoginState() {
		if (LoginHelper.getInstance(this).isLoginSuccess()) {
			if (!TextUtils.isEmpty(this.appSettings.getUserName())) {
				this.loginView.setText("登出<"+
										this.appSettings.getUserName()+
										">");
			} else {
				this.loginView.setText("登出");
			}
			this.loginView.setOnClickListener(new LogoutClickListener(this));
			return;
		}
		this.loginView.setText("登录");
		this.loginView.setOnClickListener(new LoginClickListener(this));
	}

	/**
	 * Starts PushMessageService with an explicit intent whose action selects registration when
	 * register is true and unregistration otherwise.
	 */
	static void togglePushService(SettingActivity activity, boolean register) {
		Intent intent = new Intent(activity.context, PushMessageService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (register) {
			LogUtil.logMessage("start PushMessageService...register");
			intent.setAction("com.ixderex.mp3.qianqian.android.action_register");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			LogUtil.logMessage("start PushMessageService...unregister");
			intent.setAction("com.ixderex.mp3.qianqian.android.cation_unregister");
		}
		activity.context.startService(intent);
	}

	/**
	 * The dialog is built once and reused, so it keeps the message passed on the first call.
	 */
	final void showProgress(String message) {
		if (this.progressDialog == null) {
			this.progressDialog = new LoadingDialog(this, message);
		}
		this.progressDialog.show();
	}

	/**
	 * Does nothing if showProgress was never called.
	 */
	final void hideProgress() {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int i, Intent intent) {
		boolean z = false;
		switch (requestCode) {
		case REQUEST_CODE_EXIT:
			if (-1 == i) {
				// In the account-login branch the shared account is cleared and the logout info is
				// handled locally, with no callback and no progress dialog.
				if (TingApplication.isBaiduAccountLogin()) {
					this.shareHelper.clearShareAccount("com.baidu");
					LoginHelper.getInstance(this).handleLogoutInfo();
					return;
				} else if (!LoginHelper.getInstance(this).logout(new LogoutCallback(this,(byte)0))) {
					ToastUtil.show(this, "暂时不能登出，请稍候...");
					return;
				} else {
					showProgress("正在向服务端发送数据...");
					return;
				}
			} else {
				return;
			}
		case REQUEST_CODE_CYCLE_IMA:
			// Only turns the option on, and only when the stored cycle-image state was off, so the
			// check ends up set (z becomes true). currentToggle itself is not updated.
			boolean cycleOn = this.appSettings.isCycleImageEnabled();
			if (-1 == i && !cycleOn) {
				((TextView) findViewById(R.id.syclycimaedit)).setText(R.string.setting_open);
				this.appSettings.setCycleImageEnabled(!cycleOn);
				CheckedTextView chkView = (CheckedTextView) findViewById(R.id.syclycimacheck);
				if (!cycleOn) {
					z = true;
				}
				chkView.setChecked(z);
				return;
			}
			return;
		default:
			return;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView, or the
		// platform throws.
		requestWindowFeature(1);
		setContentView(R.layout.ui_setting_layout);
		
		this.titleView = (TextView) findViewById(R.id.title_bar_title);
		this.titleView.setText("设置");
		
		this.leftButton = (ImageButton) findViewById(R.id.title_bar_left);
		this.leftButton.setOnClickListener(new BackClickListener(this));
		this.rightButton = (ImageButton) findViewById(R.id.title_bar_right);
		this.rightButton.setVisibility(View.INVISIBLE);
		this.appSettings = AppSettings.getInstance(getApplicationContext());
		this.appSettings.registerChangeListener(this.prefListener);
		this.shareHelper = new NetworkUtils(this);
		// The static helpers and the recommendation adapter read context, since they receive only
		// the activity.
		this.context = this;
		// onStart indexes this array with the stored audio-quality index, so that index must stay
		// within the array's length.
		this.audioQualityTitles = getResources().getStringArray(R.array.audio_quality_strategy_titles);
		((LinearLayout) findViewById(R.id.layout_software_recommend)).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		this.appSettings.unregisterChangeListener(this.prefListener);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.scanSize = this.appSettings.getScanSize();
		this.trafficRemindEnabled = this.appSettings.isTrafficRemindEnabled();
		this.trafficLimitMb = this.appSettings.getTrafficLimitMb();
		
		setTitle(R.string.setting_title);
		//登录/登出
		this.loginView = (TextView) findViewById(R.id.login);
		refreshLoginState();
		this.linkView = (TextView) findViewById(R.id.weibo);
		this.linkView.setOnClickListener(new WeiboClickListener(this));
		this.activityLayout = findViewById(R.id.layout_activity);
		AppSettings instance = AppSettings.getInstance(this);
		// userId is null unless the user is logged in. With no user id, recommendations are
		// fetched in the background only when the network is up and a login is reported; a present
		// id shows the gift box and activity row instead.
		String userId = (!AppSettings.isLoggedIn() ? null : instance.getUserId());
		if (NetworkUtils.isEmpty(userId)) {
			AppSettings settingsInstance = AppSettings.getInstance(this);
			if (NetworkUtils.isNetworkAvailable(this) && AppSettings.isLoggedIn()) {
				BackgroundTasks.execute(new RecommendLoader(this, settingsInstance));
			}
		} else {
			showGiftBox(userId);
		}
		this.toggleContainer = (RelativeLayout) findViewById(R.id.syclycima);
		this.toggleLabel = (TextView) findViewById(R.id.syclycimaedit);
		this.toggleCheck = (CheckedTextView) findViewById(R.id.syclycimacheck);
		// Besides being shown, the stored cycle-image state is written back as both its sync and
		// its visible flag each time the screen starts.
		this.currentToggle = this.appSettings.isCycleImageEnabled();
		if (this.currentToggle) {
			this.toggleLabel.setText(R.string.setting_open);
		} else {
			this.toggleLabel.setText(R.string.setting_close);
		}
		this.toggleCheck.setChecked(this.currentToggle);
		this.appSettings.setCycleImageSync(this.currentToggle);
		this.appSettings.setCycleImageVisible(this.currentToggle);
		this.toggleContainer.setOnClickListener(new CycleImaClickListener(this));
		
		// The shared view fields now point at the Wi-Fi row and no longer refer to the cycle-image
		// row.
		this.toggleContainer = (RelativeLayout) findViewById(R.id.wifi);
		this.toggleLabel = (TextView) findViewById(R.id.wifiedit);
		this.toggleCheck = (CheckedTextView) findViewById(R.id.wificheck);
		this.currentToggle = this.appSettings.isWifiOnly();
		if (this.currentToggle) {
			this.toggleLabel.setText(R.string.setting_open);
		} else {
			this.toggleLabel.setText(R.string.setting_close);
		}
		this.toggleCheck.setChecked(this.currentToggle);
		this.toggleContainer.setOnClickListener(new WifiClickListener(this));
		
		this.audioQualityLayout = (RelativeLayout) findViewById(R.id.audio_quality_strategy);
		this.audioQualityLayout.setOnClickListener(new AudioQualityClickListener(this));
		this.audioQualitySummary = (TextView) findViewById(R.id.audio_quality_strategy_summary);
		int audioQualityIndex = this.appSettings.getAudioQualityIndex();
		// For example, a stored index of 0 shows the first title; an index past the array's end
		// throws ArrayIndexOutOfBoundsException.
		this.audioQualitySummary.setText(this.audioQualityTitles[audioQualityIndex]);
		this.linkView = (TextView) findViewById(R.id.trafctrledit);
		this.toggleContainer = (RelativeLayout) findViewById(R.id.trafctrl);
		// With reminders on and a 30 MB limit, the label reads the reminder text, two spaces, then
		// 30 MB.
		if (!this.trafficRemindEnabled) {
			this.linkView.setText(R.string.setting_traffic_remind_close);
		} else {
			this.linkView.setText(("每月超过设定流量给予提醒"+"  "+this.trafficLimitMb)+ " MB");
		}
		this.toggleContainer.setOnClickListener(new TrafficClickListener(this));
		this.toggleContainer = (RelativeLayout) findViewById(R.id.sleep);
		// The sleep and offline-cache rows only receive click handlers; they show no stored state
		// here.
		this.toggleContainer.setOnClickListener(new SleepClickListener(this));
		this.toggleContainer = (RelativeLayout) findViewById(R.id.offline_cache_remove);
		this.toggleContainer.setOnClickListener(new OfflineCacheClickListener(this));
		this.toggleContainer = (RelativeLayout) findViewById(R.id.pushset);
		this.toggleLabel = (TextView) findViewById(R.id.pushedit);
		this.toggleCheck = (CheckedTextView) findViewById(R.id.pushcheck);
		this.currentToggle = this.appSettings.isPushEnabled();
		if (this.currentToggle) {
			this.toggleLabel.setText(R.string.setting_push_open);
		} else {
			this.toggleLabel.setText(R.string.setting_push_close);
		}
		this.toggleCheck.setChecked(this.currentToggle);
		this.toggleContainer.setOnClickListener(new PushClickListener(this));
		
		this.toggleContainer = (RelativeLayout) findViewById(R.id.shake);
		this.toggleLabel = (TextView) findViewById(R.id.shakedit);
		this.toggleCheck = (CheckedTextView) findViewById(R.id.shakecheck);
		this.currentToggle = this.appSettings.isShakeEnabled();
		if (this.currentToggle) {
			this.toggleLabel.setText(R.string.setting_shake_open);
		} else {
			this.toggleLabel.setText(R.string.setting_shake_close);
		}
		this.toggleCheck.setChecked(this.currentToggle);
		this.toggleContainer.setOnClickListener(new ShakeClickListener(this));
		
		this.toggleContainer = (RelativeLayout) findViewById(R.id.lock_screen);
		this.toggleLabel = (TextView) findViewById(R.id.lock_screen_edit);
		this.toggleCheck = (CheckedTextView) findViewById(R.id.lock_screen_check);
		this.currentToggle = this.appSettings.isLockScreenEnabled();
		if (this.currentToggle) {
			this.toggleLabel.setText(R.string.setting_lock_screen_open);
		} else {
			this.toggleLabel.setText(R.string.setting_lock_screen_close);
		}
		this.toggleCheck.setChecked(this.currentToggle);
		this.toggleContainer.setOnClickListener(new LockScreenClickListener(this));
		this.toggleContainer = (RelativeLayout) findViewById(R.id.scan_setting);
		this.toggleLabel = (TextView) findViewById(R.id.scan_message);
		// scanSize gets a KB suffix, so 500 becomes 500KB, and is passed into the message format
		// string.
		this.toggleLabel.setText(getString(R.string.setting_scan_setting_message, new StringBuilder(String.valueOf(this.scanSize)).append("KB").toString()));
		this.toggleContainer.setOnClickListener(new ScanClickListener(this));
		this.updateLayout = (LinearLayout) findViewById(R.id.chkversion);
		this.updateBadge = (ImageView) findViewById(R.id.have_update);
		if (AppSettings.getInstance(getApplicationContext()).hasUpdate()) {
			this.updateBadge.setVisibility(View.VISIBLE);
		} else {
			this.updateBadge.setVisibility(View.GONE);
		}
		this.updateLayout.setOnClickListener(new UpdateClickListener(this));
		this.feedbackLayout = (LinearLayout) findViewById(R.id.layout_feedback);
		this.feedbackLayout.setOnClickListener(new FeedbackClickListener(this));
		this.aboutTitle = (TextView) findViewById(R.id.about_title);
		// The about title is the software_relative string followed by a space, a v and the
		// installed version name.
		this.aboutTitle.setText(new StringBuilder(String.valueOf(getString(R.string.software_relative))).append(" v").append(AppInfoUtils.getVersionName(getApplicationContext()))
				.toString());
		this.linkView = (TextView) findViewById(R.id.about_sofware);
		this.linkView.setOnClickListener(new AboutClickListener(this));
	}
}
