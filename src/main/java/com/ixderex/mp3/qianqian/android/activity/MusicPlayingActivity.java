/*
 * Runs the now-playing screen. It binds to the music play service, passes the binder to the
 * MusicPlayer view, and forwards the service's broadcasts to that view's update methods. A
 * main-thread handler refreshes the view about once a second while mPaused is false. A second
 * message loop repeats lyric updates every mCheckInterval milliseconds while checking is on.
 * Receivers are registered in onStart and unregistered in onStop, so broadcasts are handled only
 * while the screen is started. The screen also offers an equalizer preset picker, stored in
 * preferences named after the package, and a sharing flow: a bind broadcast fetches a request URL
 * on a worker thread, opens the authorization screen, and on success opens the share screen.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadHighQualityStrategy;
import com.ixderex.mp3.qianqian.android.equalizer.AudioEffectController;
import com.ixderex.mp3.qianqian.android.equalizer.Constant;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.share.OAuthCallBackActivity;
import com.ixderex.mp3.qianqian.android.share.Website;
import com.ixderex.mp3.qianqian.android.share.WebsiteManager;
import com.ixderex.mp3.qianqian.android.utils.DialogUtils;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;
import com.ixderex.mp3.qianqian.android.widget.TrafficOutOfLimitTips;
import com.ixderex.mp3.qianqian.android.widget.Workspace;

/**
 * Implements ServiceConnection so that MusicUtils.bindToService reports the binder back here.
 * Implements the equalizer listener so that the player view's equalizer button opens the preset
 * dialog.
 */
public class MusicPlayingActivity extends Activity implements ServiceConnection,
		Workspace.IWorkspaceListener, MusicPlayer.EqualizerButtonListener {
	private static final String TAG = "MusicPlayingActivity";

	/**
	 * Message codes for mHandler; REFRESH drives the periodic progress refresh of the player view.
	 */
	private static final int REFRESH = 1;

	private static final int QUIT = 2;

	private static final int REFRESH_LYRIC = 3;

	ImageButton mBackButton = null;

	TextView mTitleView = null;

	ImageButton mRightButton = null;

	private static final int CACHE_IMAGES = 4;

	/**
	 * Buffering codes handled by mHandler; BUFFERING_UPDATE carries the percentage in arg1, while
	 * BUFFERING_BEGIN passes -1.
	 */
	private static final int BUFFERING_BEGIN = 6;

	private static final int BUFFERING_END = 8;

	private static final int BUFFERING_UPDATE = 7;

	/**
	 * Looked up in initViews and cleared in onDestroy, which is why the update helpers below check
	 * it for null.
	 */
	private MusicPlayer mMusicPlayerView;

	/**
	 * Created in onCreate, and released and nulled in onDestroy; it also serves the result of
	 * request code 0 in onActivityResult.
	 */
	DownloadHighQualityStrategy mHighQualityStrategy = null;

	/**
	 * Token from MusicUtils.bindToService in onCreate, handed back to unbindFromService in
	 * onDestroy.
	 */
	private MusicUtils.ServiceToken mToken;
	/**
	 * Request code passed to startActivityForResult for the authorization screen and matched in
	 * onActivityResult.
	 */
	static final int BIND = 1;

	static final int SHARE = 2;

	public static final int REQUEST_CODE_BIND = 1;

	private Drawable mDefaultBitmap = null;

	/**
	 * Assigned only in onServiceConnected and cleared in onDestroy; it is null before the
	 * connection arrives, so callers test it first.
	 */
	IMusicPlayService mService;

	private ProgressDialog mProgressDialog;

	private String mCallingPackage = null;

	/**
	 * Cached in onCreate and used by getDefaultImage.
	 */
	Resources mResourse;

	private TrafficOutOfLimitTips mTrafficOutOfLimitTips = null;

	private WebsiteManager mWebsiteMgr;
	private LoadingDialog mLoadingDialog;
	private String requestUrl;

	/**
	 * Site index from the last bind broadcast or token request; forwarded to ShareActivity.
	 */
	private int mWebsiteIndex;

	public static final String SHARE_WEBSITE_INDEX = "websit_index";

	public static final String SHARE_ALBUM_URL = "album_url";

	/**
	 * Share content captured from the bind broadcast by setShareContent and sent on unchanged as
	 * extras by startShareActivity.
	 */
	private String audioName = "";

	private String artistName = "";

	private boolean isOnLine = false;

	private boolean isfromList = false;

	private long audioId = -1;

	/**
	 * True while the loading or progress dialog is up; the handler uses it to tell whether the
	 * user backed out before the request URL arrived.
	 */
	private boolean isShareDialogShow = false;

	LogController mLogController;

	/**
	 * Preferences named after the package (see onCreate); they are passed to every
	 * AudioEffectController call here.
	 */
	private SharedPreferences mSharedPre = null;
	private SharedPreferences.Editor mEditor = null;
	/**
	 * Audio session of the playing track, read from the service each time the preset dialog is
	 * built; it keeps its previous value, 0 at first, if that read fails.
	 */
	private int mSessionID = 0;
	/**
	 * Item id currently applied as the equalizer preset. The dialog opens with this row checked,
	 * and a value equal to the preset count checks the trailing default row.
	 */
	private long mSavedListItemIndex = -1;
	private Context mCallingContext = null;
	private Dialog equalizerPresetDialog = null;
	/**
	 * Position last tapped in the preset list, read by the confirm button.
	 */
	private int mPosition = 0;

	/**
	 * Confirm button: saves the tapped choice. A position inside the preset range saves that
	 * preset index. The position equal to the count, the trailing default row, saves the preset
	 * flag as false with index -1. With 5 presets, position 2 saves preset 2 and position 5 saves
	 * the default.
	 */
	private View.OnClickListener mEqualizerPresetPositiveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int PRESET_COUNT = AudioEffectController.GetEqualizerPresetCount(
					mCallingContext, mSharedPre, mSessionID);
			if (mPosition >= 0 && mPosition < PRESET_COUNT) {
				AudioEffectController.SaveEqualizerParam(mCallingContext,
						mSharedPre, mSessionID, true, mPosition, 0);

			} else if (mPosition == PRESET_COUNT) {
				AudioEffectController.SaveEqualizerParam(mCallingContext,
						mSharedPre, mSessionID, false, -1, 0);
			}
			equalizerPresetDialog.cancel();
		}
	};

	/**
	 * Cancel button: reapplies the stored global enable state, undoing any preview applied by item
	 * taps, then closes the dialog. On SDK levels below TingApplication.MINI_SDK_VERSION it does
	 * nothing.
	 */
	private View.OnClickListener mEqualizerPresetNegativeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LogUtil.d(TAG, "Cancel Button:Build.VERSION.SDK_INT:"
					+ Build.VERSION.SDK_INT
					+ " TingApplication.MINI_SDK_VERSION"
					+ TingApplication.MINI_SDK_VERSION);
			if (Build.VERSION.SDK_INT >= TingApplication.MINI_SDK_VERSION) {
				boolean isOpen = AudioEffectController.isGlobalEnable(
						mCallingContext, mSharedPre, mSessionID);
				AudioEffectController.setEqualizer(mCallingContext, mSharedPre,
						mSessionID, isOpen);
				equalizerPresetDialog.cancel();

			}
		}
	};

	/**
	 * Previews a choice as soon as it is tapped. The preset or user tune is applied only when the
	 * id differs from the one already applied, so tapping the same row twice does not reapply it.
	 * The position is kept for the confirm button.
	 */
	private AdapterView.OnItemClickListener mEqualizerPresetItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			if (mSavedListItemIndex != id) {
				mSavedListItemIndex = id;
				AudioEffectController.SetEqualizerPresetOrUserTune(
						mCallingContext, mSharedPre, mSessionID, (int) id);
			}
			mPosition = position;
		}
	};

	/**
	 * Runs on the main thread and receives the result of requestBind's worker thread as message 1.
	 */
	private Handler mHandlerWeibo = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// Read before hideDialogLoading resets the flag, so a user who dismissed the
				// loading dialog with Back is not sent on to authorization.
				boolean isShow = isShareDialogShow;
				hideDialogLoading();
				if (isShow) {
					mWebsiteMgr = WebsiteManager.getInstance();
					// A null or empty request URL means no token came back: a long toast is shown,
					// and the current site is deselected unless it is already authorized.
					if (requestUrl != null && !requestUrl.equals("")) {
						Intent intent = new Intent(MusicPlayingActivity.this,
								OAuthCallBackActivity.class);

						// The result of this screen returns to onActivityResult under request code
						// BIND.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("requestUrl", requestUrl);
						startActivityForResult(intent, BIND);
					} else {
						ToastUtils.showLongToast(MusicPlayingActivity.this,
								"登录失败");
						if (!WebsiteManager.getInstance().getCurrentWebsite()
								.hasAuthorized()) {

							WebsiteManager.getInstance().getCurrentWebsite()
									.setSelected(false);

						}
					}

				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reuses an existing dialog, so msg takes effect only when a new one is created. Back, on key
	 * down, hides the dialog through hideDialogLoading, which also clears the share flag.
	 */
	private void showDialogLoading(String msg) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this, msg);
		}
		isShareDialogShow = true;
		mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (mLoadingDialog != null) {
						hideDialogLoading();
						return true;
					}
				}
				return false;
			}
		});
		mLoadingDialog.show();
	}

	/**
	 * Can be called with no dialog present, as onDestroy does. The dialog is nulled only if it was
	 * showing.
	 */
	private void hideDialogLoading() {
		isShareDialogShow = false;
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/**
	 * Handles the bind broadcast. It copies the share extras into the fields through
	 * setShareContent, records the site index (0 when the extra is absent) and passes the matching
	 * site to requestBind. A missing audio id becomes -1.
	 */
	private BroadcastReceiver mBindListener = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MainActivity.ACTION_REQUIRE_BIND_SINA)) {

				setShareContent(

				intent.getStringExtra(SHARE_AUDIO_NAME),

				intent.getStringExtra(SHARE_ARTIST_NAME),
						intent.getBooleanExtra(SHARE_ONLINE, false),
						intent.getBooleanExtra(SHARE_FROM_LIST, false),
						intent.getLongExtra(SHARE_URL, -1));
				int index = intent.getIntExtra(SHARE_WEBSITE_INDEX, 0);
				mWebsiteIndex = index;
				com.ixderex.mp3.qianqian.android.share.Website website = WebsiteManager
						.getInstance().getWebsite(index);

				requestBind(website, index);
			}

		}

	};
	/**
	 * Action and extra keys shared by the bind broadcast and by startShareActivity's extras;
	 * senders must use the same strings.
	 */
	public static String ACTION_REQUIRE_BIND = "com.ixderex.action.bind_sina";
	public static String SHARE_AUDIO_NAME = "audoi_name";

	public static String SHARE_ARTIST_NAME = "artist_name";

	public static String SHARE_ONLINE = "is_online";

	public static String SHARE_URL = "online_url";

	public static String SHARE_FROM_LIST = "from_list";

	/**
	 * Counterpart of hideDialogLoading for the ProgressDialog; it also clears the share flag.
	 */
	private void dismissWaitingDialog() {
		LogUtil.d(TAG, "js dismiss mprogress dialog");
		isShareDialogShow = false;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Reuses any existing dialog, sets the share flag and shows an indeterminate spinner with a
	 * fixed message. Back, on key down, dismisses it through dismissWaitingDialog.
	 */
	private void showWaitingDialog(Context context, String aMessage) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		isShareDialogShow = true;
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						isShareDialogShow = false;
						dismissWaitingDialog();
						return true;
					}
				}
				return false;
			}
		});
		mProgressDialog.setMessage("载入中，请稍候...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setIcon(0);
		mProgressDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mHighQualityStrategy = new DownloadHighQualityStrategy(this);
		setContentView(R.layout.music_playing_layout);
		// Binding completes asynchronously: mService stays null until onServiceConnected, so
		// anything that runs earlier must handle a null service.
		mToken = MusicUtils.bindToService(this, this);
		mResourse = getResources();
		mCallingPackage = getPackageName();
		mCallingContext = this.getApplicationContext();
		mLogController = LogController
				.createInstance(TingApplication.getAppContext());

		// The preferences file is named after the package: the play service and
		// AudioEffectControlReceiver read the effect settings from there.
		mSharedPre = mCallingContext.getSharedPreferences(mCallingPackage,
				MODE_PRIVATE);

		initViews();
	}

	/**
	 * Called once the bind completes. The binder is wrapped as the service interface and handed to
	 * the player view, then the screen is filled and the refresh loop is started. This can arrive
	 * after onStart, whose own refresh ran before any service was bound.
	 */
	public void onServiceConnected(ComponentName arg0, IBinder binder) {
		mService = IMusicPlayService.Stub.asInterface(binder);
		mMusicPlayerView.bindPlayService(mService);
		refreshPlayingSongInfo();
		long next = refreshNow();
		queueNextRefresh(next);
		updatePlayMode();

	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {

	}

	/**
	 * Blocks the refresh loop: queueNextRefresh schedules nothing while this is true. It is set in
	 * onStop and onDestroy, and by enableTimeFresh when the service is not playing.
	 */
	private boolean mPaused;

	/**
	 * Receivers registered here are unregistered in onStop. Each start must be matched by a stop,
	 * or unregisterReceiver is called on a receiver that is not registered.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		registerStatusReceiver();
		registerBindReceiver();
		WebsiteManager.getInstance().setContext(
				TingApplication.getAppContext());
		mPaused = false;
		long next = refreshNow();
		queueNextRefresh(next);
		updatePlayMode();
	}

	/**
	 * The title and song info are reapplied on every resume, since the playlist or track may have
	 * changed while the screen was hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshTitle();
		refreshPlayingSongInfo();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mPaused = true;
		unregisterStatusReceiver();
		unregisterBindReceiver();
	}

	private void registerBindReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REQUIRE_BIND);
		registerAppReceiver(mBindListener, new IntentFilter(filter));
	}

	/**
	 * From API 33 a receiver for non-system broadcasts must say whether it is exported; these are
	 * registered as not exported, so only broadcasts from this app reach them.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Action list for mStatusListener; an action added here also needs a branch in that receiver
	 * to have any effect.
	 */
	private void registerStatusReceiver() {
		IntentFilter f = new IntentFilter();
		f.addAction("com.ixderex.mp3.playing_state_changed");
		f.addAction("com.ixderex.mp3.playlist_queue_changed");
		f.addAction("com.ixderex.mp3.playinfo_changed");
		f.addAction("com.ixderex.mp3.playlist_completed");
		f.addAction("com.ixderex.mp3.refresh_progressbar");
		f.addAction("com.ixderex.mp3.refresh_lyric");
		f.addAction("com.baidu.mp3.music_downLoading");
		f.addAction("com.ixderex.mp3.stream_open_complete");
		f.addAction("com.ixderex.mp3.refresh_image");
		f.addAction("com.ixderex.mp3.refresh_download");
		f.addAction("com.ixderex.mp3.check_player");
		f.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		f.addAction("com.ixderex.mp3.show_login_dialog");
		f.addAction("com.ixderex.mp3.show_fav_login_dialog");
		f.addAction("com.ixderex.mp3.show_buffering_text");
		f.addAction("com.ixderex.mp3.unshow_buffering_text");
		f.addAction("com.baidu.mp3.refresh_songurl");
		f.addAction("com.baidu.mp3.unrefresh_songurl");
		f.addAction("com.baidu.ting.mp3.radio.channelname.change");
		registerAppReceiver(mStatusListener, new IntentFilter(f));
	}

	private void unregisterBindReceiver() {
		unregisterReceiver(mBindListener);
	}

	private void unregisterStatusReceiver() {
		unregisterReceiver(mStatusListener);
	}

	/**
	 * Tears down in roughly the reverse order of setup: the dialog, the download strategy, the
	 * service binding, then the refresh message and the player view. mPaused is set so that any
	 * later queueNextRefresh call schedules nothing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideDialogLoading();
		mHighQualityStrategy.releaseActivity();
		mHighQualityStrategy = null;
		MusicUtils.unbindFromService(mToken);
		mService = null;
		mToken = null;
		mPaused = true;
		if (mHandler != null) {
			mHandler.removeMessages(REFRESH);
		}
		if (mMusicPlayerView != null) {
			mMusicPlayerView.deletePreferencesListener();
			mMusicPlayerView.release();
			mMusicPlayerView = null;
		}
		try {
			System.gc();
		} catch (Exception ex) {
		}
	}

	/**
	 * Back keeps the default activity handling. Any other key goes to the player view when it
	 * exists, and the view's return value decides whether the key is consumed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEvent(event);
		}
		if (mMusicPlayerView != null) {
			return mMusicPlayerView.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The item ids 3 and 0 added here are the ones matched in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, 3, 0, "搜索词图").setIcon(R.drawable.btn_infinit);
		menu.add(Menu.NONE, 0, 0, "设置").setIcon(R.drawable.menu_settings);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(3).setVisible(true);
		menu.findItem(0).setVisible(true);
		return true;
	}

	/**
	 * Stops playback, then asks the application to exit before finishing this screen.
	 */
	private void quitApp() {
		stopPlay();
		stopDownload();
		TingApplication.instance().exit();
		finish();
	}


	/**
	 * Remote failures are swallowed, so the call does nothing when the service cannot be reached.
	 */
	private void stopPlay() {
		try {
			if (mService != null) {
				mService.stop();
			}
		} catch (RemoteException ex) {
		}
	}

	private void pausePlay() {
		try {
			if (mService != null) {
				mService.pause();
			}
		} catch (RemoteException ex) {
		}
	}

	private void stopDownload() {
	}

	/**
	 * Id 0 opens settings, 3 triggers the player view's search button when the network is up, 1
	 * and 4 toggle night mode, and 2 quits; other ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		final int itemId = item.getItemId();
		switch (itemId) {
		case 1:
		case 4:
			switchNightMode();
			break;

		case 0:
			Intent intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			break;
		case 2:
			quitApp();
			break;
		case 3:
			if (NetworkHelpers.isNetworkAvailable(this)) {
				// When the player view has no search button, a short toast is shown instead.
				if (mMusicPlayerView.mSearchPicLyricButton != null) {
					mMusicPlayerView.mSearchPicLyricButton.performClick();
				} else {
					ToastUtils.showShortToast(this, "电台部分尚不支持搜索词图功能");
				}
			} else {
				ToastUtils.showShortToast(this, "网络未能成功连接,在线功能无法使用");
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Only the stored preference is flipped; nothing on screen is changed here.
	 */
	private void switchNightMode() {
		PreferencesController mSp = PreferencesController
				.getPreferences(MusicPlayingActivity.this);
		boolean isNight = mSp.getNightMode();
		mSp.setNightMode(!isNight);
	}

	/**
	 * The long parameter is stored in audioId and later sent under the SHARE_URL key.
	 */
	private void setShareContent(String audioName, String artistName,
			boolean isOnline, boolean isFromlist, long audioUrl) {
		this.audioName = audioName;
		this.artistName = artistName;
		this.isOnLine = isOnline;
		this.isfromList = isFromlist;
		this.audioId = audioUrl;

	}

	/**
	 * Builds the preset picker: reads the session id, works out which row to check, makes sure
	 * presets exist, then lists one row per preset plus a trailing default row. The checked row is
	 * the stored preset index when presets are in use, otherwise the count, which selects the
	 * default row; with 4 presets and none in use, row 4 is checked.
	 */
	private void createEqualizerPresetDialog() {
		try {
			// Any failure, including a null mService, is printed and the previous session id is
			// kept.
			mSessionID = mService.getSessionId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AudioEffectController.IsUseEqualizerPreset(mCallingContext,
				mSharedPre, mSessionID))
			mSavedListItemIndex = AudioEffectController.GetEqualizerPresetIndex(
					mCallingContext, mSharedPre, mSessionID);
		else
			mSavedListItemIndex = AudioEffectController
					.GetEqualizerPresetCount(mCallingContext, mSharedPre,
							mSessionID);

		int PRESET_COUNT = AudioEffectController.GetEqualizerPresetCount(
				mCallingContext, mSharedPre, mSessionID);
		// With no presets, the effect is opened for the session. If the count is still 0, the
		// equalizer is enabled and the effect opened once more before counting again. If it stays
		// 0, the dialog shows only the default row.
		if (PRESET_COUNT == 0) {
			AudioEffectController.openEffect(this, getPackageName(), mSessionID);
			PRESET_COUNT = AudioEffectController.GetEqualizerPresetCount(
					mCallingContext, mSharedPre, mSessionID);
			if (PRESET_COUNT == 0) {
				AudioEffectController.setEqualizer(mCallingContext, mSharedPre,
						mSessionID, true);
				AudioEffectController.openEffect(this, getPackageName(),
						mSessionID);
				PRESET_COUNT = AudioEffectController.GetEqualizerPresetCount(
						mCallingContext, mSharedPre, mSessionID);
			}
		}
		// One slot longer than the preset count, to hold the default row.
		String[] EqualizerPresetString = new String[PRESET_COUNT + 1];
		for (int i = 0; i < PRESET_COUNT; i++) {
			String type = AudioEffectController.GetEqualizerPresetName(
					mCallingContext, mSharedPre, mSessionID, i);
			// Raw preset names are mapped to display names through Constant.EQUALIZER_PRESET_NAME;
			// a lookup that throws or returns empty falls back to the raw name.
			try {
				EqualizerPresetString[i] = Constant.EQUALIZER_PRESET_NAME
						.get(type);
			} catch (Exception e) {
				e.printStackTrace();
				EqualizerPresetString[i] = type;
			}
			if (TextUtils.isEmpty(EqualizerPresetString[i])) {
				EqualizerPresetString[i] = type;
			}
		}
		EqualizerPresetString[PRESET_COUNT] = "默认";
		equalizerPresetDialog = DialogUtils.getListSingleChoiceDialog(this,
				getString(R.string.equalizer_preset_set),
				EqualizerPresetString, (int) mSavedListItemIndex,
				mEqualizerPresetItemClickListener,
				mEqualizerPresetPositiveListener,
				mEqualizerPresetNegativeListener);

		// Back, on key down, reapplies the global enable state like the cancel button, but returns
		// false so the dialog's own Back handling still runs.
		equalizerPresetDialog

		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					boolean isOpen = AudioEffectController.isGlobalEnable(
							mCallingContext, mSharedPre, mSessionID);
					AudioEffectController.setEqualizer(mCallingContext,
							mSharedPre, mSessionID, isOpen);
					equalizerPresetDialog.cancel();
				}

				return false;
			}
		});

		equalizerPresetDialog.show();
	}

	/**
	 * Wires the player view to this activity and sets up the title bar: the right button opens the
	 * playlist in the player view and the left one finishes the screen. It runs after
	 * setContentView, so these ids must exist in that layout.
	 */
	private void initViews() {
		mMusicPlayerView = (MusicPlayer) findViewById(R.id.player_content);
		mMusicPlayerView.setEqualizerButtonListener(this);
		mMusicPlayerView.setActivity(this);
		mRightButton = (ImageButton) findViewById(R.id.title_bar_right);
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setImageResource(R.drawable.ic_title_switching_list);
		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMusicPlayerView.onPlayListClick();
			}
		});
		mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTitleView = (TextView) findViewById(R.id.title_bar_title);
		int list_type = getIntent().getIntExtra("playlist_type", -1);
		LogUtil.e("onCreate play list type=" + list_type);

	}

	/**
	 * Starts the lyric loop unless it is already running. Removing any pending CHECK_MSG first
	 * keeps one message in the queue. The loop then renews itself in mHandler every mCheckInterval
	 * ms until stopChecking is called or a lyric update returns false.
	 */
	public void startChecking() {
		if (!mKeepChecking) {
			mKeepChecking = true;
			Message msg = mHandler.obtainMessage(CHECK_MSG);
			mHandler.removeMessages(CHECK_MSG);
			mHandler.sendMessageDelayed(msg, mCheckInterval);
		}
	}

	/**
	 * Only clears the flag; a message already queued still runs once but does not requeue.
	 */
	public void stopChecking() {
		mKeepChecking = false;
	}

	private void showBuffering(int percent) {
	}

	private void unshowBuffering() {
	}

	private boolean mKeepChecking;

	/**
	 * Maps each service broadcast to the player view updates it needs; only the first branch whose
	 * test matches runs. A play-info change does the full set: it closes any bit-rate dialog, then
	 * reloads track, buttons, list, download state, image, lyric and song URL.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Intents without an action are ignored.
			if (action == null) {
				return;
			}
			LogUtil.d("+++onReceive,action:" + action);
			if (action.equals("com.ixderex.mp3.playing_state_changed")) {
				updateControlButton();
				refreshPlayingList();
				updatePlayMode();
			} else if (action.equals("com.ixderex.mp3.playlist_queue_changed")) {
				refreshPlayingList();
			} else if (action.equals("com.ixderex.mp3.playinfo_changed")) {
				LogUtil.d("PLAYINFO_CHANGED");
				dissmissChooseBitRateDialog();
				updateTrackInfo();
				updateControlButton();
				refreshPlayingList();
				updateDownloadButton();
				updateTrackImage();
				updateLyricInfo();
				updateSongUrl();
			} else if (action.equals("com.ixderex.mp3.playlist_completed")) {
				updateControlButton();
				ToastUtils.showShortToast(context, R.string.playlist_completed);
			} else if (action.equals("com.ixderex.mp3.playing_state_changed")) {
				updateControlButton();
			} else if (action.equals("com.ixderex.mp3.refresh_lyric")) {
				LogUtil.d(TAG, "+++mStatusListener,REFRESH_LYRIC");
				updateLyricInfo();
			} else if (action.equals("com.ixderex.mp3.refresh_image")) {
				LogUtil.d(TAG, "+++mStatusListener,REFRESH_IMAGE");
				updateTrackImage();
			} else if (action.equals("com.ixderex.mp3.refresh_download")) {
				LogUtil.d(TAG, "+++mStatusListener,REFRESH_DOWNLOAD");
				updateDownloadButton();
			} else if (action.equals("com.ixderex.mp3.stream_open_complete")) {
				updateTrackInfo();

			} else if ("com.ixderex.mp3.show_login_dialog".equals(action)) {
				ToastUtils.showLoginDialog(MusicPlayingActivity.this);
			} else if ("com.ixderex.mp3.show_fav_login_dialog".equals(action)) {
				ToastUtils.showLoginDialog(MusicPlayingActivity.this, "提示",
						"马上登录，收藏到我的音乐。\n喜欢的歌曲永不丢失");
			} else if ("com.ixderex.mp3.show_buffering_text".equals(action)) {
				showBufferingText();
			} else if ("com.ixderex.mp3.unshow_buffering_text".equals(action)) {
				unShowBufferingText();
			} else if ("com.baidu.mp3.refresh_songurl".equals(action)) {
				updateSongUrl();
			} else if ("com.baidu.ting.mp3.radio.channelname.change".equals(action)) {
				updateRadioDisPlay();
			}
		}
	};

	/**
	 * Each of these update helpers forwards to the player view and does nothing once onDestroy has
	 * cleared it.
	 */
	private void updateSongUrl() {
		if (mMusicPlayerView != null) {
			mMusicPlayerView.updateSongUrl();
		}
	}

	/**
	 * The title shows the channel name held in MusicUtils.mPreChannelName.
	 */
	private void updateRadioDisPlay() {
		if (mMusicPlayerView != null) {
			mTitleView.setText(MusicUtils.mPreChannelName);
			mMusicPlayerView.updateFavriteAndDownloadButton();
		}
	}

	private void updateSongUrlTextVisible(boolean isShow) {
		if (mMusicPlayerView != null) {
			mMusicPlayerView.updateSongUrlTextVisible(isShow);
		}
	}

	private void updateTrackInfo() {
		if (mMusicPlayerView != null) {
			mMusicPlayerView.updateTrackInfo();
		}
	}

	/**
	 * Returns true when there is no player view; otherwise the view's own result.
	 */
	public boolean updateLyricInfo() {
		if (mMusicPlayerView != null) {
			return mMusicPlayerView.updateLyricInfo();
		}
		return true;
	}

	private void refreshPlayingList() {
		if (mMusicPlayerView != null) {
			mMusicPlayerView.refreshPlayingList();
		}
	}

	private void updateTrackImage() {
		if (mMusicPlayerView != null) {
			mMusicPlayerView.updateTrackImage();
		}
	}

	/**
	 * Skipped until the service is bound; a remote error leaves the mode display as it was.
	 */
	private void updatePlayMode() {
		if (mService != null) {
			try {
				int mode = mService.getPlayMode();
				mMusicPlayerView.updatePlayMode(mode);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * Needs a bound service. It refreshes the play buttons and the favorite and download buttons,
	 * then lets enableTimeFresh start or stop the progress loop from the current play state.
	 */
	private void updateControlButton() {
		if (mService != null) {
			if (mMusicPlayerView != null) {
				mMusicPlayerView.updateControlButton();
				mMusicPlayerView.updateFavriteAndDownloadButton();
			}
			enableTimeFresh();
		}
	}

	private void updateDownloadButton() {
		if (mMusicPlayerView != null) {
			mMusicPlayerView.updateDownloadButton();
		}
	}

	private void dissmissChooseBitRateDialog() {
		LogUtil.d("dissmissChooseBitRateDialog on PLAYINFO_CHANGED");
		if (mHighQualityStrategy != null) {
			mHighQualityStrategy.dissmissChooseBitRateDialog();
		}
	}

	/**
	 * Code for the lyric loop, distinct from REFRESH and the buffering codes so mHandler can tell
	 * them apart.
	 */
	private final int CHECK_MSG = 5;

	/**
	 * Delegates to the player view and returns -1 once the view has been released; the result is
	 * handed to queueNextRefresh.
	 */
	public long refreshNow() {
		if (mMusicPlayerView != null) {
			return mMusicPlayerView.refreshNow();
		}
		return -1;
	}

	/**
	 * Built on the thread that creates the activity, so every message runs on the main thread.
	 * REFRESH reschedules itself through queueNextRefresh, forming a loop that ends once mPaused
	 * is true; CHECK_MSG forms a second loop for lyrics.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			long next = 0;
			switch (msg.what) {
			case REFRESH:
				next = refreshNow();
				queueNextRefresh(next);
				break;

			case BUFFERING_BEGIN:
				showBuffering(-1);
				break;

			case BUFFERING_END:
				unshowBuffering();
				break;

			case BUFFERING_UPDATE:
				int percent = msg.arg1;
				showBuffering(percent);
				break;

			case CHECK_MSG:
				// keeps polling only while the lyric view reports progress
				if (mKeepChecking && updateLyric()) {
					Message msgLocal = obtainMessage(CHECK_MSG);
					removeMessages(CHECK_MSG);
					sendMessageDelayed(msgLocal, mCheckInterval);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns false without a player view, which ends the CHECK_MSG loop.
	 */
	private boolean updateLyric() {
		if (null != mMusicPlayerView) {
			return mMusicPlayerView.updateLyric(false);
		}
		return false;
	}

	// refreshes once a second; the given delay is not used
	private void queueNextRefresh(long delay) {
		if (!mPaused) {
			Message msgRefresh = mHandler.obtainMessage(REFRESH);
			// Removing any pending REFRESH first keeps at most one in the queue, so calls from
			// onStart, the connection and broadcasts do not multiply the loop.
			mHandler.removeMessages(REFRESH);
			mHandler.sendMessageDelayed(msgRefresh, 1000);
		}
	}

	/**
	 * Sets mPaused from the service. While playing, it refreshes once and restarts the loop; when
	 * not playing, the flag stops the next requeue. Any exception leaves the state unchanged.
	 */
	private void enableTimeFresh() {
		try {
			if (mService == null) {
				return;
			}
			boolean isplay = mService.isPlaying();
			if (isplay) {
				mPaused = false;
				long time = refreshNow();
				queueNextRefresh(time);
			} else {
				mPaused = true;
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Delay in ms between lyric checks, so about ten checks per second.
	 */
	private int mCheckInterval = 100;

	/**
	 * Loads the default album drawable on first use and returns the cached one after that.
	 */
	private Drawable getDefaultImage() {
		if (mDefaultBitmap == null) {
			mDefaultBitmap = mResourse
					.getDrawable(R.drawable.general_playing_album_poto_normal);
		}
		return mDefaultBitmap;
	}


	/**
	 * Workspace callbacks that need no work on this screen.
	 */
	@Override
	public void onUpdateTotalNum(int total) {

	}

	@Override
	public void onUpdateCurrent(int current) {

	}

	@Override
	public void onEqualizerButtonClick() {
		createEqualizerPresetDialog();
	}

	/**
	 * The title is taken from the NowPlaylistSingleton list.
	 */
	private void refreshTitle() {
		NowPlaylistSingleton nowPlaylist = NowPlaylistSingleton.getInstance();
		if (null != mTitleView && null != nowPlaylist) {
			mTitleView.setText(nowPlaylist.getListTitle());
			LogUtil.e("refreshTitle title=" + nowPlaylist.getListTitle());
		}
	}

	/**
	 * The buttons are always refreshed. Track, lyric, list, image and song URL are reloaded only
	 * when the service is bound and playing or paused, so a stopped player keeps what the view
	 * already shows.
	 */
	private void refreshPlayingSongInfo() {
		LogUtil.d(TAG, "++++refreshPlayingSongInfo");

		updateControlButton();
		try {
			if (mService != null
					&& (mService.isPlaying() || mService.isPaused())) {
				updateTrackInfo();
				updateLyricInfo();
				refreshPlayingList();
				updateTrackImage();
				updateSongUrl();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A BIND result of RESULT_OK shows a toast and continues to the share screen. A code 0 result
	 * of RESULT_OK starts the high-quality download. Other codes and results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("MainActivity onActivityResult request_code="
				+ requestCode + " result_code=" + resultCode);
		switch (requestCode) {
		case BIND:
			if (Activity.RESULT_OK == resultCode) {
				Toast.makeText(MusicPlayingActivity.this, "登录成功！！",
						Toast.LENGTH_LONG).show();
				startShareActivity();
			}
			break;
		case 0:
			if (Activity.RESULT_OK == resultCode) {
				mHighQualityStrategy.downloadHighQualityItem();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Binds the current site by its name and marks it selected, then opens ShareActivity with the
	 * share fields saved from the broadcast and the site index.
	 */
	private void startShareActivity() {
		com.ixderex.mp3.qianqian.android.share.Website mCurrentWebsite = com.ixderex.mp3.qianqian.android.share.WebsiteManager
				.getInstance().getCurrentWebsite();
		String mConsumerKey = mCurrentWebsite.getName();
		com.ixderex.mp3.qianqian.android.share.WebsiteManager.getInstance()
				.bindWebsite(mConsumerKey);
		WebsiteManager.getInstance();
		LogUtil.d("Bind done " + mConsumerKey);
		WebsiteManager.getInstance().getCurrentWebsite().setSelected(true);

		LogUtil.d("after bind", "jump to share activity");
		Intent it = new Intent(this, ShareActivity.class);
		it.putExtra(SHARE_AUDIO_NAME, audioName);
		it.putExtra(SHARE_ARTIST_NAME, artistName);
		it.putExtra(SHARE_ONLINE, isOnLine);
		it.putExtra(SHARE_FROM_LIST, isfromList);
		it.putExtra(SHARE_URL, audioId);
		it.putExtra(SHARE_WEBSITE_INDEX, mWebsiteIndex);
		startActivity(it);
	}

	/**
	 * Shows the loading dialog, then requests the token URL on a new thread. The worker sets the
	 * current site, stores the URL and index, and posts message 1 to the handler, which does the
	 * UI work on the main thread.
	 */
	public void requestBind(
			final com.ixderex.mp3.qianqian.android.share.Website website,
			final int index) {

		showDialogLoading("载入中，请稍候...");

		Thread thread = new Thread() {
			@Override
			public void run() {
				mWebsiteMgr = WebsiteManager.getInstance();
				mWebsiteMgr.setCurrentWebsite(index);

				// Stored in the field, which the handler reads; msg.obj carries the same value.
				requestUrl = website.requestRequestToken();

				Message msg = new Message();

				msg.obj = requestUrl;
				msg.arg1 = index;
				mWebsiteIndex = index;

				msg.what = 1;
				mHandlerWeibo.sendMessage(msg);
			}
		};
		thread.start();
	}

	/**
	 * Delegates to the strategy created in onCreate; it relies on that strategy, which onDestroy
	 * sets to null.
	 */
	public void startDownloadItem(BaiduMp3MusicFile mp3Item,
			boolean haveHighQuality) {
		mHighQualityStrategy.startDownloadStrategy(mp3Item, haveHighQuality, true);
	}

	/**
	 * Asks the service to broadcast refresh_download, which comes back through mStatusListener to
	 * updateDownloadButton. This needs a bound service.
	 */
	public void notifyDownloadEnableChanged() {
		try {
			mService.notifyChange("com.ixderex.mp3.refresh_download");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Buffering text is shown and hidden by the player view in answer to the two buffering-text
	 * broadcasts.
	 */
	private void showBufferingText() {
		if (mMusicPlayerView != null) {
			mMusicPlayerView.showBufferingText();
		}
	}

	private void unShowBufferingText() {
		if (mMusicPlayerView != null) {
			mMusicPlayerView.unShowBufferingText();
		}
	}

}
