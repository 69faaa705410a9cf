/*
 * Draws the login bar at the top of the home screen in one of two states: a login/register prompt
 * that opens the login view, or the signed-in user's name, play count, VIP badge and avatar.
 * setupView inflates the layout, wires the settings button, and shows a badge on it while
 * AppSettings reports the settings news as unread. setAuthorized chooses the state. In the
 * signed-in state it stores the user data and passes it to setLoginInfo, which fills the texts and
 * loads the avatar through Universal Image Loader. setLoginInfo can also be called on its own to
 * refresh the shown data.
 */
package com.baidu.music.ui.home;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.config.AppSettings;
import com.baidu.music.log.LogUtil;
import com.baidu.music.model.UserConstants;
import com.baidu.music.ui.navigation.MusicNavigator;
import com.baidu.sapi2.LoginHelper;
import com.baidu.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;

public class MusicHomeLoginBarView extends BaseHomeView {

	static final String TAG = MusicHomeLoginBarView.class.getSimpleName();
	private ViewGroup infoArea;
	private ImageView headImage;
	private TextView loginText;
	private TextView nameText;
	private TextView infoText;
	private ImageView vipIcon;
	private View loginViewLayout;
	private RelativeLayout settingLayout;
	ImageView settingNewIcon;
	/**
	 * Last values received by setAuthorized or setLoginInfo; level is only stored by
	 * setAuthorized.
	 */
	private boolean authorized;
	private String userName;
	private Integer level;
	private int playCount;
	private String headUrl;
	AppSettings settings;

	public MusicHomeLoginBarView(Context context) {
		super(context);
	}

	public MusicHomeLoginBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MusicHomeLoginBarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private void onSettingIconClick() {
		LogUtil.d(TAG, "onSettingIconClick()");
		MusicNavigator.openSettings(getContext());
	}

	private void onLoginBarClicked() {
		LogUtil.d(TAG, "onLoginBarClicked()");
		Context context = getContext();
		// The view's Context must be an Activity, because the login view is shown from it.
		LoginHelper.getInstance(context).showLoginView((Activity) context);
	}

	@Override
	protected final void setupView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.ui_music_home_login_view, this);

		infoArea = (ViewGroup) this.findViewById(R.id.home_login_info_area);
		headImage = (ImageView) this.findViewById(R.id.home_login_head);
		loginText = (TextView) this.findViewById(R.id.home_login_login);
		nameText = (TextView) this.findViewById(R.id.home_login_name);
		loginViewLayout = (View) this.findViewById(R.id.home_login_view_layout);
		nameText.getPaint().setFakeBoldText(true);
		infoText = (TextView) this.findViewById(R.id.home_login_info);
		settingLayout = (RelativeLayout) this
				.findViewById(R.id.home_setting_layout);
		this.findViewById(R.id.home_login_icon);
		settingNewIcon = (ImageView) this.findViewById(R.id.setting_new_icon);
		settings = AppSettings.getInstance(TingApplication.getInstance());
		// The badge is made visible only while the settings news is unread; otherwise the layout's
		// own visibility is kept.
		if (!settings.isSettingNewRead()) {
			settingNewIcon.setVisibility(View.VISIBLE);
		}
		settingLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSettingIconClick();
			}
		});
		vipIcon = (ImageView) this.findViewById(R.id.home_login_vip);
	}

	/**
	 * Updates the shown data without touching the authorized flag. A negative playCount leaves the
	 * info text as it was, and a null or blank headUrl keeps the current avatar instead of loading
	 * a new one.
	 */
	public final void setLoginInfo(String name, int playCount, String headUrl,
			Integer level) {
		LogUtil.d(TAG, "setLoginInfo() name=" + name + " playCount="
				+ playCount + " headUrl=" + headUrl + " mAuthorized=" + authorized);
		this.userName = name;
		this.playCount = playCount;
		this.headUrl = headUrl;
		nameText.setText(userName);
		// login info (song num)
		if (this.playCount >= 0) {
			String info = getResources().getString(
					R.string.music_home_login_info,
					Integer.valueOf(this.playCount));
			infoText.setText(info);
		}
		// Calling equals on the constant makes a null level count as not VIP. INVISIBLE hides the
		// icon but keeps its space in the layout.
		if(UserConstants.LEVEL_VIP.equals(level)){
			vipIcon.setVisibility(View.VISIBLE);
		} else {
			vipIcon.setVisibility(View.INVISIBLE);
		}
		
		if (headUrl != null && headUrl.trim().length() != 0) {
			LogUtil.d(TAG, "displayUserHeadImage mUserName=" + userName
					+ " mHeadUrl=" + this.headUrl);
			// The avatar is cached in memory and on disk under "online-" plus a key derived from
			// the URL, so the same URL maps to the same cache entry.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory()
					.cacheOnDisc()
					.cacheKey(
							"online-"
									+ NetworkUtils.getCacheKey(this.headUrl))
					.build();

			ImageLoader.getInstance().displayImage(this.headUrl, headImage,
					options);
		}

	}

	/**
	 * When authorized is true, playCount must be non-null, because it is unboxed into the int
	 * field. In the signed-out branch the user data arguments are ignored and the stored values
	 * are left unchanged.
	 */
	public final void setAuthorized(boolean authorized, String sukey,
			String userName, Integer playCount, String headUrl, Integer level) {
		this.authorized = authorized;
		if (authorized) {
			this.userName = userName;
			this.playCount = playCount;
			this.headUrl = headUrl;
			this.level = level;

			LogUtil.d(TAG, "showAuthorizedView()");
			loginText.setVisibility(View.GONE);
			infoArea.setVisibility(View.VISIBLE);
			// The avatar is reset to the default before setLoginInfo runs, so a previous user's
			// picture does not remain when the new headUrl is blank.
			headImage.setImageResource(R.drawable.mymusic_userpic);
			loginViewLayout
					.setBackgroundResource(R.drawable.ui_home_login_background_normal);
			// In the signed-in state the bar is not clickable and loses its listener, so tapping
			// it no longer opens the login view.
			loginViewLayout.setClickable(false);
			loginViewLayout.setOnClickListener(null);
			setLoginInfo(this.userName, this.playCount, this.headUrl, this.level);
		} else {
			LogUtil.d(TAG, "showUnAuthorizedView()");
			infoArea.setVisibility(View.GONE);
			loginText.setText("登录/注册");
			loginText.setVisibility(View.VISIBLE);
			headImage.setImageResource(R.drawable.mymusic_userpic);
			loginViewLayout
					.setBackgroundResource(R.drawable.ui_home_login_background);
			loginViewLayout.setClickable(true);
			// In the signed-out state the whole bar acts as a button that opens the login view.
			loginViewLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onLoginBarClicked();
				}
			});
		}
	}

	/**
	 * Holds nothing that needs releasing.
	 */
	@Override
	protected final void releaseView() {

	}
}
