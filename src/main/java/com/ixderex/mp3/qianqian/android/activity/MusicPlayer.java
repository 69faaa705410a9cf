/*
 * Renders a now-playing screen as a custom LinearLayout in one of two layouts, music (level 0) or
 * radio (level 1). The layout is chosen from MusicUtils.mPlayIterfaceType at construction and
 * rebuilt whenever NowPlaylistSingleton reports a different player type. The view keeps only
 * cached copies of mode, play state, duration and lyric state. Every action and query goes through
 * the IMusicPlayService passed to bindPlayService, and nearly every method checks mLevel to decide
 * which set of views to touch. refreshNow returns the delay until it should next run, and a
 * Handler, a 3D flip animation and a shared-preferences listener drive the volume overlay, the
 * playlist panel and night mode.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.object.LyricDecodingInfo;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.BitmapUtil;
import com.ixderex.mp3.qianqian.android.utils.Config;
import com.ixderex.mp3.qianqian.android.utils.DialogUtils;
import com.ixderex.mp3.qianqian.android.utils.ImageUtils;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ShareWebsiteDialog;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.CellLayout;
import com.ixderex.mp3.qianqian.android.widget.DocIndicator;
import com.ixderex.mp3.qianqian.android.widget.LyricView;
import com.ixderex.mp3.qianqian.android.widget.RepeatingImageButton;
import com.ixderex.mp3.qianqian.android.widget.Workspace;

import java.util.Date;

/**
 * 音乐与电台的播放界面
 */
public class MusicPlayer extends LinearLayout implements View.OnClickListener,
		NowPlaylistSingleton.OnDataChangedListener,
		Workspace.IWorkspaceListener,LyricView.LyricMoveListener,LyricView.LyricDragListner
		{

	/**
	 * Broadcast action and extra keys sent after the user picks a channel in the radio playlist.
	 * The two extras carry the channel id (mId_1 of the picked entry) and its track name.
	 */
	public static final String RADIO_LISTENED_CHANGE_ACTION = "com.baidu.mp3.radio_recently_change";
	public static final String RADIO_RECENTLY_CHANGE_ID = "radio_listen_change_id";
	public static final String RADIO_RECENTLY_CHANGE = "radio_listen_change_name";

	/**
	 * Interval in milliseconds passed to both RepeatingImageButtons. Holding prev or next calls
	 * onScanBackward or onScanForward once per interval instead of clicking.
	 */
	public static final int REPEAT_BUTTON_INTERVAL = 300;
	/**
	 * mHandler message codes. SHOW slides the volume overlay in and, on a first visit, also shows
	 * the usage guide. DISAPPEAR slides the overlay out, or only hides the guide while it is
	 * pending. USER slides the overlay in without the guide.
	 */
	private static final int MESSAGE_SHOW_VOLUM_VIEW = 1;
	private static final int MESSAGE_DISAPPEAR_VOLUM_VIEW = 2;
	private static final int MESSAGE_USER_VOLUM_VIEW = 3;
	/**
	 * Auto-hide delay of 5000 ms for the volume overlay. It is re-armed after each slide-in and
	 * after each volume change, so the overlay vanishes five seconds after the last activity.
	 */
	private static final int VOLUM_VIEW_DELAY = 5 * 1000;
	/**
	 * Values of mLevel. They select which of the two inflated layouts is live and which view
	 * fields the update methods write to.
	 */
	public static final int LEVEL_MUSIC_PLAYING = 0;
	public static final int LEVEL_RADIO_PLAYING = 1;
	private static int VERTICAL_FLING_UP_THRESHOLD = 20;
	private static int HORIZONTAL_FLING_DOWN_THRESHOLD = 40;
	
	/**
	 * Play modes in the order the mode button cycles through them: NORMAL, then REPEAT_ONE, then
	 * REPEAT_ALL, then SHUFFLE, then back to NORMAL.
	 */
	public static final int PLAY_MODE_NORMAL = 0;
	public static final int PLAY_MODE_REPEAT_ONE = 1;
	public static final int PLAY_MODE_REPEAT_ALL = 2;
	public static final int PLAY_MODE_SHUFFLE = 3;
	private static final String TAG = "MusicPlayer";
	/**
	 * Set to true once a manual picture and lyric search has been sent to the service from the
	 * search dialog.
	 */
	boolean isSearchPicLyric;

	/**
	 * Play states used by updatePlayState and by the play button click. Any value outside 0..2 is
	 * clamped to IDLE.
	 */
	public static final int PLAY_STATE_IDLE = 0;
	public static final int PLAY_STATE_PAUSED = 1;
	public static final int PLAY_STATE_PLAYING = 2;

	Context mContext;
	Resources mRes;
	MyLogger mLogger = MyLogger.getLogger("MusicPlayerView");

	private Activity mActivity;
	LayoutInflater mInflater;
	
	/**
	 * Active layout. Only the views of this layout are bound to the current inflation. Fields of
	 * the other layout still point at views from an earlier build, or are null if that layout was
	 * never built.
	 */
	public int mLevel = LEVEL_MUSIC_PLAYING;
	
	View mMusicPlayerContainer;
	FrameLayout mMusicContaierLayout;
	RelativeLayout mMusicInfoContainer;
	ImageView mMusicAlbumImage;
	ImageView mMusicHDIcon;
	ImageView mLyricBackground;

	ImageView mRadioImage;
	TextView mMusicLyricView;
	LyricView mMusicLyricView2;

	TextView mMusicCurrentTime;
	TextView mMusicTotalTime;
	SeekBar mMusicPlayProgress;
	
	/**
	 * Overlay holding the volume seek bar in the music layout. It slides in and out through
	 * mVolumeViewBackAnim and mVolumeViewAwayAnim and is set GONE when the slide-out ends.
	 */
	View mVolumeView;
	
	/**
	 * First-visit usage guide in the music layout. It is shown together with the volume overlay
	 * and hidden the first time the auto-hide message fires.
	 */
	private RelativeLayout mGuideLayout;
	
	LinearLayout mMusicPlaylistContainer;
	ListView mMusicPlayList;
	TextView mMusicPlayListEmpty;
	
	private RepeatingImageButton mMusicPrevBtn;
	private ImageButton mMusicPlayControlBtn;
	private RepeatingImageButton mMusicNextBtn;

	ImageButton mPlayModeBtn;

	ImageButton mAddBtn;
	ImageButton mEqualizerBtn;
	
	private ImageButton mMusicMyfavBtn;
	private ImageButton mMusicDownloadBtn;

	SeekBar mVolumeProgress;
	AudioManager mAudioManager;
	
	private Drawable mAddMyfav;
	private Drawable mCancelMyfav;

	View mRadioPlayerContainer;
	FrameLayout mRadioContaierLayout;
	RelativeLayout mRadioInfoContainer;
    CellLayout mImageCellLayout;
    CellLayout mLyricCellLayout;
    
	TextView mRadioTrackTitle;
	TextView mRadioArtistTitle;
	TextView mRadioCurrentTime;
	ViewGroup mRadioImageContainer;
	TextView mRadioLyricView;


	TextView mRadioTrackTitle2;
	TextView mRadioArtistTitle2;
	TextView mRadioLyricView_right;
	TextView mRadioUrlView;

	ImageView mRadioLoadingFlower;

	
	View mRadioVolumeView;
	
	LinearLayout mRadioPlaylistContainer;
	ListView mRadioPlayList;
	TextView mRadioPlayListEmpty;
	
	private ImageButton mRadioPlayControlBtn;
	private ImageButton mRadioNextBtn;
	private ImageButton mRadioMyfavBtn;

	SeekBar mRadioVolumeProgress;

	/**
	 * When true, onPlayListClick swaps the info panel and the playlist with the two-stage 3D flip
	 * instead of toggling visibility directly.
	 */
	private boolean mEnableAnimation = true;
	/**
	 * Favorite state last drawn on the fav button. The fav click handlers read it to choose
	 * between deleting and adding the favorite.
	 */
	private boolean mIsFaved;

	FrameLayout mContainerFrame;
	private LinearLayout mBgContainer;
	private View mMenuBg;
	
	private Animation mVolumeViewAwayAnim;
	private Animation mVolumeViewBackAnim;
	private Animation mRadioVolumeViewAwayAnim;
	private Animation mRadioVolumeViewBackAnim;
	private Animation mAlbumImageAwayAnim;
	private Animation mRadioImageAwayAnim;
	private Animation mAlbumImageBackAnim;
	private Animation mRadioImageBackAnim; 
	private Animation mAlbumImageAppearAnim;
	private boolean isShowUseGuide = false;
	/**
	 * The Handler has no explicit Looper, so it runs on the thread that built this view. Each case
	 * first removes queued messages with the same code so a duplicate does not replay the
	 * animation. Because mLevel is read when the message is handled, a delayed DISAPPEAR hides the
	 * overlay of whichever layout is active at that moment.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.what;
			if (mLevel == LEVEL_MUSIC_PLAYING) {
				switch (type) {
					case MESSAGE_SHOW_VOLUM_VIEW:
						removeMessages(MESSAGE_SHOW_VOLUM_VIEW);
						mVolumeView.setVisibility(View.VISIBLE);
						mVolumeView.startAnimation(mVolumeViewBackAnim);
						// On a first visit, showing the overlay also brings up the usage guide,
						// with its caption chosen by showUseGuide.
						if(isShowUseGuide){
							showUseGuide();
						}
						break;
					case MESSAGE_DISAPPEAR_VOLUM_VIEW:
						removeMessages(MESSAGE_DISAPPEAR_VOLUM_VIEW);
						// While the guide is pending, the timed hide only dismisses the guide and
						// marks it seen. The overlay stays on screen until a later hide message
						// arrives, for example after the next volume change.
						if(isShowUseGuide){
							hideUseGuide();
						}else{
							mVolumeView.startAnimation(mVolumeViewAwayAnim);
						}
						break;
					case MESSAGE_USER_VOLUM_VIEW:
						removeMessages(MESSAGE_USER_VOLUM_VIEW);
						mVolumeView.setVisibility(View.VISIBLE);
						mVolumeView.startAnimation(mVolumeViewBackAnim);
						break;
				}
			} else if (mLevel == LEVEL_RADIO_PLAYING) {
				switch (type) {
					case MESSAGE_SHOW_VOLUM_VIEW:
						removeMessages(MESSAGE_SHOW_VOLUM_VIEW);
						mRadioVolumeView.setVisibility(View.VISIBLE);
						mRadioVolumeView.startAnimation(mRadioVolumeViewBackAnim);
						break;
					case MESSAGE_DISAPPEAR_VOLUM_VIEW:
						removeMessages(MESSAGE_DISAPPEAR_VOLUM_VIEW);
						mRadioVolumeView.startAnimation(mRadioVolumeViewAwayAnim);
						break;
					case MESSAGE_USER_VOLUM_VIEW:
						removeMessages(MESSAGE_USER_VOLUM_VIEW);
						mRadioVolumeView.setVisibility(View.VISIBLE);
						mRadioVolumeView.startAnimation(mRadioVolumeViewBackAnim);
						break;
				}
			}
		}
	};
	/**
	 * Lyric state, one of SEARCH_LYRIC (0), NO_LYRIC (1) or LYRIC_READY (2). It starts as
	 * NO_LYRIC, updateLyricInfo sets it, and all lyric renderers read it.
	 */
	private int mState = 1;

	/**
	 * Music layout only. The caption matches what the add button does: it shares an online song
	 * and adds a local song to a playlist, so the text switches on isPlayLocal. If the service is
	 * missing, the add caption is used; a remote failure leaves the caption as it was.
	 */
	private void showUseGuide(){
		if(mLevel == LEVEL_MUSIC_PLAYING){
			mGuideLayout.setVisibility(View.VISIBLE);
			TextView text = (TextView)findViewById(R.id.guide1);
			try {
				if(mPlayService != null && !mPlayService.isPlayLocal()){
					text.setText("分享到");
				}else{
					text.setText("添加到");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Persists that the guide has been seen through setFirstInMusicPlayer. Clearing isShowUseGuide
	 * makes this run at most once per instance and lets later hide messages slide the overlay out
	 * normally.
	 */
	private void hideUseGuide(){
		if(mLevel == LEVEL_MUSIC_PLAYING){
			if(isShowUseGuide){
				mGuideLayout.setVisibility(View.GONE);
				isShowUseGuide = false;
				mPreferenceController.setFirstInMusicPlayer();
			}
		}
	}
	
	/**
	 * Hook through which the host handles equalizer presses. onClick calls it only after checking
	 * that the service is not idle.
	 */
	public interface EqualizerButtonListener {

		public void onEqualizerButtonClick();

	}
	/**
	 * Host callback for the equalizer button. release() sets it back to null.
	 */
	EqualizerButtonListener mEqualizerButtonListener;
	
	public void setEqualizerButtonListener(EqualizerButtonListener listener) {

		mEqualizerButtonListener = listener;

	}

	/**
	 * 记录当前播放状态
	 */
	private int mCurrentPlayState = PLAY_STATE_PAUSED;
	/**
	 * 记录当前播放模式
	 */
	private int mCurrentPlayMode = PLAY_MODE_NORMAL;
	
	private int mWidth = 320;
	private int mHeight = 480;

	/**
	 * Remote playback service. It is null until bindPlayService is called. Methods that null-check
	 * it fall back to defaults, for example refreshNow returns 500 ms and the goTo*Mode methods
	 * report success.
	 */
	private IMusicPlayService mPlayService;
	private LoginHelper mLoginHelper = null;
	
	public void setDisplay(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
	
	/**
	 * Shared playlist holder. This view registers itself as its listener, so list, title and
	 * player-type changes call back into onListDataChanged, onTitleDataChanged and
	 * onPlayerTypeChanged.
	 */
	NowPlaylistSingleton mNowPlaylistSingleton;
	
	/**
	 * @param context 用于加载布局文件的Context对象
	 */
	public MusicPlayer(Context context) {
		// The order of these steps matters. mNightMode is read from preferences before initViews
		// because setupMusicPlayerViews uses it to pick backgrounds and dividers. The animations
		// are loaded after initViews, and the guide messages are queued last, so they run once the
		// overlay views and animations exist.
		super(context);

		mContext = context;
		mRes = mContext.getResources();

		mPreferenceController = PreferencesController.getPreferences(mContext);
		isShowUseGuide = mPreferenceController.isFirstInMusicPlayer();
		mNightMode = mPreferenceController.getNightMode();
		// mPreferenceListener is a field initializer, so it already exists when the constructor
		// body runs. deletePreferencesListener is the matching removal.
		mPreferenceController.addListener(mPreferenceListener);
		
		mInflater = LayoutInflater.from(context);
		// The outer container is attached to this view, which provides the content frame and
		// background views that initViews looks up.
		mInflater.inflate(R.layout.player_container, this, true);

		mNowPlaylistSingleton = NowPlaylistSingleton.getInstance();
		mNowPlaylistSingleton.setDataChangedListener(this);
		
		mLoginHelper = LoginHelper.getInstance(context);
		mLocalController = new LocalController(mContext);
		initViews();

		initAnimationObjects();
		// On a first visit the overlay and guide are queued at once, and both static guided flags
		// are set so neither layout shows the plain hint again while those flags stay set.
		// Otherwise a stored counter limits further plain hints. For example, with a counter of 3
		// and the music flag unset, the overlay is shown and the counter drops to 2.
		if (isShowUseGuide) {
			mHandler.sendEmptyMessage(MESSAGE_SHOW_VOLUM_VIEW);
			MusicUtils.mPlayerVolumGuided = true;
			MusicUtils.mRadioVolumGuided = true;
		} else {
			int leftTime = mPreferenceController.getTotalUserVolumGuideNum();
			if (leftTime > 0) {
				if (mLevel == LEVEL_MUSIC_PLAYING) {
					if (!MusicUtils.mPlayerVolumGuided) {
						mHandler.sendEmptyMessage(MESSAGE_USER_VOLUM_VIEW);
						MusicUtils.mPlayerVolumGuided = true;
						mPreferenceController.setTotalUserVolumGuideNum(leftTime - 1);
					}
				} else if (mLevel == LEVEL_RADIO_PLAYING) {
					if (!MusicUtils.mRadioVolumGuided) {
						mHandler.sendEmptyMessage(MESSAGE_USER_VOLUM_VIEW);
						MusicUtils.mRadioVolumGuided = true;
						mPreferenceController.setTotalUserVolumGuideNum(leftTime - 1);
					}
				}
			}
		}
	}

	public MusicPlayer(Context context, AttributeSet attrs) {
		// Constructor used for XML inflation. It runs the same sequence as the one-argument
		// constructor, and also creates the online data controller and re-applies night mode to an
		// existing shared adapter.
		super(context, attrs);
		
		mContext = context;
		mRes = mContext.getResources();
		
		mOnlineDataController = new OnlineDataController(mContext);
		mPreferenceController = PreferencesController.getPreferences(mContext);
		isShowUseGuide = mPreferenceController.isFirstInMusicPlayer();

		mNightMode = mPreferenceController.getNightMode();
		mPreferenceController.addListener(mPreferenceListener);
		
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.player_container, this, true);

		mNowPlaylistSingleton = NowPlaylistSingleton.getInstance();
		mNowPlaylistSingleton.setDataChangedListener(this);
		
		mLoginHelper = LoginHelper.getInstance(context);
		mLocalController = new LocalController(mContext);
		initViews();

		initAnimationObjects();

		// When the shared playlist already has an adapter, switchNightMode is re-run so the
		// adapter's item style also follows the stored mode, not only the list background.
		if (mMusicPlaylistContainer != null && mMusicPlayList != null) {
			BaseAdapter aa = NowPlaylistSingleton.getInstance().getAdapter();
			if (aa != null) {
				switchNightMode(mNightMode);
			}
		}
		if (isShowUseGuide) {
			mHandler.sendEmptyMessage(MESSAGE_SHOW_VOLUM_VIEW);
			MusicUtils.mPlayerVolumGuided = true;
			MusicUtils.mRadioVolumGuided = true;
		} else {
			int leftTime = mPreferenceController.getTotalUserVolumGuideNum();
			if (leftTime > 0) {
				if (mLevel == LEVEL_MUSIC_PLAYING) {
					if (!MusicUtils.mPlayerVolumGuided) {
						mHandler.sendEmptyMessage(MESSAGE_USER_VOLUM_VIEW);
						MusicUtils.mPlayerVolumGuided = true;
						mPreferenceController.setTotalUserVolumGuideNum(leftTime - 1);
					}
				} else if (mLevel == LEVEL_RADIO_PLAYING) {
					if (!MusicUtils.mRadioVolumGuided) {
						mHandler.sendEmptyMessage(MESSAGE_USER_VOLUM_VIEW);
						MusicUtils.mRadioVolumGuided = true;
						mPreferenceController.setTotalUserVolumGuideNum(leftTime - 1);
					}
				}
			}
		}
	}

	/**
	 * Used by the add button to put the audio id of a local song into a playlist.
	 */
	private LocalController mLocalController;
	
	/**
	 * Detaches the equalizer listener and the host activity, then destroys the drawing caches of
	 * the image and lyric views and drops them. It does not remove the preference listener;
	 * deletePreferencesListener does that.
	 */
	public void release() {
		setEqualizerButtonListener(null);
		mActivity = null;
		if (mLyricBackground != null) {
			mLyricBackground.destroyDrawingCache();
			mLyricBackground = null;
		}
		if (mMusicAlbumImage != null) {
			mMusicAlbumImage.destroyDrawingCache();
			mMusicAlbumImage = null;
		}
		if (mMusicHDIcon != null) {
			mMusicHDIcon.destroyDrawingCache();
			mMusicHDIcon = null;
		}
		if (mRadioImage != null) {
			mRadioImage.destroyDrawingCache();
			mRadioImage = null;
		}
		
		if (mMusicLyricView != null) {
			mMusicLyricView.destroyDrawingCache();
			mMusicLyricView = null;
		}
		if (mMusicLyricView2 != null) {
			mMusicLyricView2.destroyDrawingCache();
			mMusicLyricView2 = null;
		}
		
	}
	
	/**
	 * Binds the outer frame, menu background and background container, then picks the level from
	 * MusicUtils.mPlayIterfaceType: 1 selects music and 2 selects radio. Any other value keeps the
	 * default music level, and the chosen layout is then built.
	 */
	private void initViews() {
		mContainerFrame = (FrameLayout) findViewById(R.id.content_container);
		mMenuBg = findViewById(R.id.player_menu_bg);
		mBgContainer = (LinearLayout) findViewById(R.id.player_bg_container);
		if (MusicUtils.mPlayIterfaceType == 1) {
			mLevel = LEVEL_MUSIC_PLAYING;
		} else if (MusicUtils.mPlayIterfaceType == 2) {
			mLevel = LEVEL_RADIO_PLAYING;
		}
		changeToLevel();

	}
	
	/**
	 * Rebuilds the active layout from scratch: it inflates a fresh container, rebinds every field
	 * of that layout, and replaces the content frame's child. The favorite drawables are swapped
	 * per level because updateFavriteAndDownloadButton draws both fav buttons from mAddMyfav and
	 * mCancelMyfav.
	 */
	private void changeToLevel() {
		if (mLevel == LEVEL_MUSIC_PLAYING) {
			mLogger.d("++++changeToLevel,LEVEL_MUSIC_PLAYING");
			mAddMyfav = mRes.getDrawable(R.drawable.button_playing_collection_normal);
			mCancelMyfav = mRes.getDrawable(R.drawable.button_playing_collection_press);
			setupMusicPlayerViews();
			updateRightButtonImage();
			// Removing all children first keeps only one layout in the frame at a time.
			mContainerFrame.removeAllViews();
			mContainerFrame.addView(mMusicPlayerContainer,
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			// Only the music layout resets the background here. The radio layout changes it later,
			// when the playlist panel is shown or hidden.
			mBgContainer.setBackgroundColor(Color.WHITE);
		} else if (mLevel == LEVEL_RADIO_PLAYING) {
			mAddMyfav = mRes.getDrawable(R.drawable.radio_add_fav);
			mCancelMyfav = mRes.getDrawable(R.drawable.button_radio_playing_collection_red_normal);
			mLogger.d("++++changeToLevel,LEVEL_RADIO_PLAYING");
			setupRadioPlayerViews();
			updateRightButtonImage();
			mContainerFrame.removeAllViews();
			mContainerFrame.addView(mRadioPlayerContainer,
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}
	}


	private DocIndicator mDocIndicator;
	/**
	 * Inflated with attachToRoot false so changeToLevel can add it to the content frame with its
	 * own layout params. The album-image page and the lyric page go into a Workspace whose
	 * callbacks (onUpdateTotalNum, onUpdateCurrent) keep the dot indicator in sync. The indicator
	 * is seeded here with the two pages and the current page.
	 */
	private void setupMusicPlayerViews() {
		mMusicPlayerContainer = mInflater.inflate(R.layout.player_container_music, this, false);
		mMusicContaierLayout = (FrameLayout) mMusicPlayerContainer.findViewById(R.id.player_music_container);
		mMusicContaierLayout.setOnClickListener(mVolumeClickListener);
		// Keeps the drawing cache of the flip target while animating, which the 3D rotation
		// started on this frame relies on.
		mMusicContaierLayout.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		mWorkspace = (Workspace) mMusicPlayerContainer.findViewById(R.id.playing_workspace);
		mDocIndicator = (DocIndicator) mMusicPlayerContainer.findViewById(R.id.playing_indicator);

		// Both pages are inflated without a parent because the Workspace adopts them as its own
		// children just below.
		mImageCellLayout = (CellLayout) mInflater.inflate(R.layout.playing_item1, null);
		mLyricCellLayout = (CellLayout) mInflater.inflate(R.layout.playing_item2, null);

		mWorkspace.addView(mImageCellLayout);
		mWorkspace.addView(mLyricCellLayout);
		mWorkspace.setWorkspaceListener(this);
		mLyricBackground = (ImageView)mLyricCellLayout.findViewById(R.id.lyric_background);
		mDocIndicator.setTotal(mWorkspace.getChildCount());
		mDocIndicator.setCurrent(mWorkspace.getCurrentScreen());
		
		mVolumeView = mMusicPlayerContainer.findViewById(R.id.volume_view);
		mGuideLayout = (RelativeLayout) mMusicPlayerContainer.findViewById(R.id.use_guide);
		mVolumeProgress = (SeekBar) mMusicPlayerContainer.findViewById(R.id.progress_bar_volume);
		initSeekBar(mVolumeProgress);
		
		mMusicInfoContainer = (RelativeLayout) mMusicPlayerContainer.findViewById(R.id.player_music_info);
		mItem1TrackName = (TextView) mImageCellLayout.findViewById(R.id.playing_item1_title);
		mItem1ArtistName = (TextView) mImageCellLayout.findViewById(R.id.playing_item1_artist);
		mItem2TrackName = (TextView) mLyricCellLayout.findViewById(R.id.playing_item2_title);
		
		mItem2ArtistName = (TextView) mLyricCellLayout.findViewById(R.id.playing_item2_artist);
		
		mItem1SongSource = (TextView) mImageCellLayout.findViewById(R.id.playing_item1_song_source);
		mItem2SongSource = (TextView) mLyricCellLayout.findViewById(R.id.playing_item2_song_source);
		
		mMusicAlbumImage = (ImageView) mImageCellLayout.findViewById(R.id.player_music_image);
		mMusicAlbumImage.setOnClickListener(mVolumeClickListener);
		mMusicHDIcon = (ImageView) mImageCellLayout.findViewById(R.id.hd_icon);
		mFlower = (ImageView) mImageCellLayout.findViewById(R.id.loading_playing_flower);
		// Loading spinner animation. The radio setup reloads it, so it always belongs to the most
		// recently built layout.
		mAnim = AnimationUtils.loadAnimation(getContext(), R.anim.loading_dialog_round);
		ViewGroup playArea = (ViewGroup) mImageCellLayout.findViewById(R.id.player_area);
		playArea.setOnClickListener(mVolumeClickListener);
		
		mPlayModeBtn = (ImageButton) mMusicPlayerContainer.findViewById(R.id.player_mode);
		mPlayModeBtn.setOnClickListener(this);
		mAddBtn = (ImageButton) mMusicPlayerContainer.findViewById(R.id.player_add);
		mAddBtn.setOnClickListener(this);
		mEqualizerBtn = (ImageButton) mMusicPlayerContainer.findViewById(R.id.player_equalize);
		// GINGERBREAD is API level 9. Below it the equalizer button only shows a toast, and only
		// newer systems route the press through onClick to the host listener.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD){
			mEqualizerBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ToastUtils.showShortToast(mContext, "您的系统版本较低,不支持均衡器功能");
					
				}
			});
		}else{
			mEqualizerBtn.setOnClickListener(this);
		}
		
		// Clicking opens the picture and lyric search dialog. The touch listener swaps the
		// placeholder art between pressed and normal only while the service reports no image path,
		// that is while the default art is shown. It returns false so the click still fires.
		mSearchPicLyricButton=(ImageView) mImageCellLayout.findViewById(R.id.infintie_button);
		mSearchPicLyricButton.setOnClickListener(mSearchPicLyricClickListener);
		mSearchPicLyricButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action=event.getAction();
				try {
					if (mPlayService != null &&
							StringUtils.isEmpty(mPlayService.getImagePath())) {
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							mMusicAlbumImage.setImageResource(R.drawable.general_playing_album_poto_press);
							break;
						case MotionEvent.ACTION_UP:
							mMusicAlbumImage.setImageResource(R.drawable.general_playing_album_poto_normal);
							break;
						case MotionEvent.ACTION_CANCEL:
							mMusicAlbumImage.setImageResource(R.drawable.general_playing_album_poto_normal);
							break;
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		
		mSearchPicLyricButton.setClickable(true);
		// During construction mPlayService has not been assigned yet, so the button starts
		// clickable. When the layout is rebuilt later while a local song plays, the button is made
		// unclickable.
		boolean isLocal = false;
		try {
			if (mPlayService != null) {
				isLocal = mPlayService.isPlayLocal();
			}
		} catch (Exception e) {
		}
		
		if (isLocal) {
			mSearchPicLyricButton.setClickable(false);
		}
		mMusicLyricView = (TextView) mImageCellLayout.findViewById(R.id.player_music_lyric);
		mMusicLyricView.setOnClickListener(mVolumeClickListener);
		// When the album image is hidden, tapping the two-line lyric restores the image and the
		// search button, slides the image back in, and forces a lyric redraw so the text fits the
		// smaller area again.
		mMusicLyricView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mMusicAlbumImage.getVisibility() != View.GONE) {
					mDecInfo.getLines();
				} else {
					mLogger.d("++++click down lyric view!!");
					mMusicAlbumImage.setVisibility(View.VISIBLE);
					mSearchPicLyricButton.setVisibility(View.VISIBLE);
		        	mMusicAlbumImage.startAnimation(mAlbumImageBackAnim);

					updateLyric(true);
					mMusicLyricView.requestLayout();
				}
			}
		});

		mMusicCurrentTime = (TextView) mMusicPlayerContainer.findViewById(R.id.player_music_current_time);
		mMusicTotalTime = (TextView) mMusicPlayerContainer.findViewById(R.id.player_music_total_time);
		// The max of 1000 makes progress per-mille of the duration. refreshNow sets
		// 1000*pos/duration and the seek listener maps back with duration*progress/1000. For
		// example, 90 000 ms into a 240 000 ms track gives 375.
		mMusicPlayProgress = (SeekBar) mMusicPlayerContainer.findViewById(R.id.player_music_progress_bar);
		if (mMusicPlayProgress instanceof SeekBar) {
			SeekBar seeker = mMusicPlayProgress;
			seeker.setOnSeekBarChangeListener(mSeekListener);
		}
		mMusicPlayProgress.setMax(1000);

		mMusicPlaylistContainer = (LinearLayout) mMusicPlayerContainer.findViewById(R.id.player_music_playlist_container);
		mMusicPlayList = (ListView) mMusicPlayerContainer.findViewById(R.id.player_music_playlist);
		mMusicPlayList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		mMusicPlayList.setCacheColorHint(0);
		mMusicPlayList.setTextFilterEnabled(false);
		// Tapping the entry that is already current only resumes it if it is paused, so playback
		// does not restart. Any other row opens that queue position through MusicUtils.openMusic.
		mMusicPlayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				try {
					if (mPlayService.getQueuePosition() == position) {
						if (mPlayService.isPaused()) {
							mPlayService.play();
						}
					} else {
						openMusic(position);
					}
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
			}
		});
		mMusicPlayListEmpty = (TextView) mMusicPlayerContainer.findViewById(R.id.player_music_playlist_empty);
		mMusicPlayListEmpty.setText("没有播放数据.");
		
		// Prev and next are repeating buttons. A short press clicks (onPrev or onNext), and
		// holding fires mRewListener or mFfwdListener every 300 ms to scan within the track.
		mMusicPrevBtn = (RepeatingImageButton) mMusicPlayerContainer.findViewById(R.id.player_music_prev);
		mMusicPrevBtn.setOnClickListener(this);
		mMusicPrevBtn.setRepeatListener(mRewListener, REPEAT_BUTTON_INTERVAL);
		mMusicPlayControlBtn = (ImageButton) mMusicPlayerContainer.findViewById(R.id.player_music_play_control);
		mMusicPlayControlBtn.requestFocus();
		mMusicPlayControlBtn.setOnClickListener(this);
		mMusicNextBtn = (RepeatingImageButton) mMusicPlayerContainer.findViewById(R.id.player_music_next);
		mMusicNextBtn.setOnClickListener(this);
		mMusicNextBtn.setRepeatListener(mFfwdListener, REPEAT_BUTTON_INTERVAL);
		mMusicMyfavBtn = (ImageButton) mMusicPlayerContainer.findViewById(R.id.player_music_myfav);
		mMusicMyfavBtn.setOnClickListener(this);
		mMusicDownloadBtn = (ImageButton) mMusicPlayerContainer.findViewById(R.id.player_music_download);
		mMusicDownloadBtn.setOnClickListener(this);
		// Download starts disabled. updateDownloadButton enables it only when the service reports
		// state 1 or 4.
		mMusicDownloadBtn.setEnabled(false);

		// Applies the stored night mode to the background and list dividers of the new layout. The
		// adapter's own night style is switched separately by switchNightMode.
		if (mNightMode) {
			int color = getResources().getColor(R.color.night_mode_color_window_bg);
			if (mBgContainer != null) {
				mBgContainer.setBackgroundColor(color);
			}
			if (mMusicPlayList != null) {
				mMusicPlayList.setBackgroundColor(color);
				mMusicPlayList.setDivider(mContext.getResources().getDrawable(R.drawable.line_list_cross_night));
			}
		} else {
			if (mMusicPlayList != null) {
				mMusicPlayList.setDivider(mContext.getResources().getDrawable(R.drawable.line_list_cross));
			}
		}
		// initFullLyricViews reads mMusicPlayerContainer and mMusicLyricView, so it must run after
		// both are bound.
		initFullLyricViews();
		// An OutOfMemoryError while decoding the background art is only logged, so the player
		// still builds and the lyric background keeps whatever the layout gives it.
		try{
			Drawable img = getResources().getDrawable(R.drawable.general_playing_album_background);
			// An alpha of 50 out of 255 dims the art to about 20% opacity, so it reads as a faint
			// backdrop behind the lyrics.
			img.setAlpha(50);
			mLyricBackground.setImageDrawable(img);
			}catch(OutOfMemoryError e){
				LogUtil.d(TAG, "++++setupMusicPlayerViews,OutOfMemoryError");
			}
	}

	/**
	 * Labels shown while the full-screen lyric is dragged: the position under the finger and the
	 * total length.
	 */
	TextView mLyricLeftTime;
	TextView mLyricRightTime;
	RelativeLayout mLyricTime;

	/**
	 * 初始化全屏歌词
	 */
	void initFullLyricViews() {
		// The full-screen LyricView gets the shared mDecInfo and its sentence list. This view is
		// its move and drag listener, so dragging shows the time labels (onLyrciMove) and
		// releasing seeks (onLyricMoveTo). The current line is drawn in blue and the other lines
		// in white.
		mMusicLyricView2 = (LyricView) mMusicPlayerContainer.findViewById(R.id.player2_music_lyric);
		mMusicLyricView2.setLyricMoveListener(this);
		mMusicLyricView2.setLyricDragListner(this);
		mMusicLyricView2.setmLyric(mDecInfo);
		mMusicLyricView2.setSentencelist(mDecInfo.mSentencesList);
		mMusicLyricView2.setNotCurrentPaintColor(Color.WHITE);
		mMusicLyricView2.setCurrentPaintColor(Color.rgb(0x1e, 0x95, 0xd2));
		mMusicLyricView2.setTexttypeface(Typeface.SERIF);
		mMusicLyricView2.setTextHeight(40);
		mMusicLyricView2.setOnClickListener(mVolumeClickListener);
		mLyricLeftTime = (TextView) mMusicPlayerContainer.findViewById(R.id.lyric_left_time);
		mLyricRightTime = (TextView) mMusicPlayerContainer.findViewById(R.id.lyric_right_time);

		mLyricTime = (RelativeLayout )mMusicPlayerContainer.findViewById(R.id.lyric_time);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mLyricTime.getLayoutParams());
		lp.setMargins(0, mMusicLyricView.getHeight()/2, 0, 0);
		mLyricTime.setLayoutParams(lp);
		mLyricTime.invalidate();
	}

	/**
	 * Loads the slide and appear animations and wires their end listeners. A separate Animation
	 * object is loaded for each view because one Animation carries one listener, and the slide-out
	 * and slide-in listeners finish different jobs: hiding a view, or arming its auto-hide timer.
	 */
	private void initAnimationObjects() {
		mAlbumImageAppearAnim = AnimationUtils.loadAnimation(mContext, R.anim.album_image_appear);
		mAlbumImageAwayAnim = AnimationUtils.loadAnimation(mContext, R.anim.album_image_away);
		mRadioImageAwayAnim = AnimationUtils.loadAnimation(mContext,R.anim.album_image_away);
		mAlbumImageAwayAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (mMusicAlbumImage != null) {
						int lyricHeight = mMusicAlbumImage.getHeight() + mMusicLyricView.getHeight();
						mMusicAlbumImage.setVisibility(View.GONE);
						mSearchPicLyricButton.setVisibility(View.GONE);

						mLogger.d("++++click up lyric view!!");
						mMusicLyricView.requestLayout();
						mMusicLyricView.setHeight(lyricHeight);
						updateLyric(true, lyricHeight);
				}
			}  
		});
		mRadioImageAwayAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (mRadioImageContainer != null) {
						int lyricHeight = mRadioImageContainer.getHeight() + mRadioLyricView.getHeight();
						mRadioImageContainer.setVisibility(View.GONE);
	
						mLogger.d("++++click up lyric view!!");
						mRadioLyricView.requestLayout();
						mRadioLyricView.setHeight(lyricHeight);
						updateRadioLyric(true, lyricHeight);
				}
			}
		});
		mVolumeViewAwayAnim = AnimationUtils.loadAnimation(mContext,R.anim.album_image_away);
		// Setting the overlay GONE only after the slide-out ends keeps it visible for the whole
		// animation and then frees its space and touches.
		mVolumeViewAwayAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (mVolumeView != null) {
					mVolumeView.setVisibility(View.GONE);
				}
			}  
		});
		mVolumeViewBackAnim = AnimationUtils.loadAnimation(mContext, R.anim.album_image_back);
		// After each slide-in, any pending hide is replaced by a fresh 5000 ms timer, so the
		// overlay disappears five seconds after it finished appearing.
		mVolumeViewBackAnim.setAnimationListener(new Animation.AnimationListener() {

	        public void onAnimationEnd(Animation animation) {
				mHandler.removeMessages(MESSAGE_DISAPPEAR_VOLUM_VIEW);
				mHandler.sendEmptyMessageDelayed(MESSAGE_DISAPPEAR_VOLUM_VIEW, VOLUM_VIEW_DELAY);
	        }

	        public void onAnimationRepeat(Animation animation) {
	        }

			@Override
			public void onAnimationStart(Animation animation) {
			} 
	    });
		// Also used by the radio lyric tap to bring the radio image container back.
		mAlbumImageBackAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.album_image_back);
		mRadioImageBackAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.album_image_back);
		mRadioVolumeViewAwayAnim = AnimationUtils.loadAnimation(mContext,R.anim.album_image_away);
		// Radio counterpart of the music overlay slide-out: it sets the radio overlay GONE only
		// when the animation ends.
		mRadioVolumeViewAwayAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (mRadioVolumeView != null) {
					mRadioVolumeView.setVisibility(View.GONE);
				}
			}  
		});
		
		mRadioVolumeViewBackAnim = AnimationUtils.loadAnimation(mContext,R.anim.album_image_back);
		// Radio counterpart of the music slide-in listener: it re-arms the 5000 ms auto-hide once
		// the overlay is fully shown.
		mRadioVolumeViewBackAnim.setAnimationListener(new Animation.AnimationListener() {

	        public void onAnimationEnd(Animation animation) {
	        	mHandler.removeMessages(MESSAGE_DISAPPEAR_VOLUM_VIEW);
				mHandler.sendEmptyMessageDelayed(MESSAGE_DISAPPEAR_VOLUM_VIEW, VOLUM_VIEW_DELAY);
	        }

	        public void onAnimationRepeat(Animation animation) {
	        }

			@Override
			public void onAnimationStart(Animation animation) {
			} 
	    });
		
	}

	/**
	 * Renders the radio lyric at the radio lyric view's current measured height.
	 */
	public boolean updateRadioLyric(boolean force) {
		return updateRadioLyric(force, mRadioLyricView.getHeight());
	}
	/**
	 * Acts only in the radio layout and returns false otherwise. With decoded lines, a bound
	 * service and a state other than NO_LYRIC, it either shows a loading message in light grey
	 * (state SEARCH_LYRIC) or renders both radio lyric views. Otherwise both views show the slogan
	 * string and the radio image container is made visible again.
	 */
	protected boolean updateRadioLyric(boolean force, int lyricViewHeight) {
		if (mLevel == LEVEL_RADIO_PLAYING) {
			if (mDecInfo != null && mDecInfo.getLines() != 0 && mPlayService != null && mState != NO_LYRIC) {
				if (mState == SEARCH_LYRIC) {
					mRadioLyricView.setText("歌词载入中...");
					mRadioLyricView.setMovementMethod(null);
					mRadioLyricView.setTextColor(0xffbebebe);

					mRadioLyricView_right.setText("歌词载入中...");
					mRadioLyricView_right.setMovementMethod(null);
					mRadioLyricView_right.setTextColor(0xffbebebe);

					return true;
				}
				updateRadioLyricLeftAndRightView(1,mRadioLyricView);
				updateRadioLyricLeftAndRightView(2,mRadioLyricView_right);
				return true;
			} else {
				mRadioLyricView.setText(R.string.slogan);
				mRadioLyricView.setMovementMethod(null);
				mRadioLyricView.setTextColor(0xffbebebe);

				mRadioLyricView_right.setText(R.string.slogan);
				mRadioLyricView_right.setMovementMethod(null);
				mRadioLyricView_right.setTextColor(0xffbebebe);

				mRadioImageContainer.setVisibility(View.VISIBLE);
				mRadioImageContainer.requestLayout();
				return true;
			}
		} else {
			return false;
		}

	}


	/**
	 * Index of the lyric line last rendered. Both the radio renderer and the music two-line
	 * renderer write it, and the music renderer compares against it to skip unchanged redraws.
	 */
	private int mCurrentLine = -1;
	/**
	 * Builds a window of lyric lines centred on the current one. The left view (type 1) shows at
	 * most 4 lines and any other type at most 12 minus one. Both are also limited to the view
	 * height divided by the line height. Row i shows sentence current+i-line_num/2, and the loop
	 * stops at the last sentence, so near the end the window is shorter.
	 */
	public void updateRadioLyricLeftAndRightView(int viewType,TextView rLyricView ) {

		long pos = 0;
		try {
			pos = mPlayService.position();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		int max_num;
		if (viewType == 1) {
			max_num = 4;
		} else {
			max_num = 12;
		}
		int eachLineHeight = rLyricView.getLineHeight();
		int line_num = rLyricView.getHeight() / eachLineHeight;
		if (line_num > max_num) {
			line_num = max_num;
		}
		// The right view gives up one row, so for example a height that fits 12 or more rows still
		// shows 11.
		if(viewType == 2) {
			line_num = line_num - 1;
		}
		int seekPos = mDecInfo.seekTime(pos);
		mCurrentLine = seekPos;

		StringBuilder sb1 = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		StringBuilder sb = new StringBuilder();
		int highlightbegin = 0;
		int highlightend = 0;
		int lineCount = mCurrentLine;
		for (int i = 0; i < line_num; i++) {
			if ((lineCount +i - line_num/2) >= mDecInfo.getLines()) {
				break;
			}
			// Near the start there are not enough earlier sentences, so blank rows pad the top to
			// keep the current line in the middle. Example with line_num 4 and current 1: row 0 is
			// blank, and rows 1 to 3 show sentences 0, 1 and 2.
			if(lineCount < line_num/2) {
				if (i < line_num/2 -lineCount) {
					sb1.append("\n");
				} else {
					String sen = mDecInfo.getSentence(lineCount +i - line_num/2);
					if (sen != null) {
						sb2.append(sen);
					}
					sb2.append("\n");
				} 
			} else {
				String sen = mDecInfo.getSentence(lineCount +i - line_num/2);
				if (sen != null) {
					sb2.append(sen);
				}
				sb2.append("\n");
			}
			
			String str1 = sb1.toString();
			String str2 = sb2.toString();

			// The highlight runs from the end of row line_num/2-1 to the end of row line_num/2,
			// which is exactly the current sentence and its newline. In the example above, that is
			// sentence 1.
			if (i == line_num/2 - 1) {
				highlightbegin = str1.length() + str2.length();
			} else if (i == line_num/2) {
				highlightend = str1.length() + str2.length();
			}
		
		}
		
		// One extra line over the window lets the trailing newline fit. setLineSpacing adds 1.5 px
		// and multiplies the spacing by 1.2.
		rLyricView.setMaxLines(line_num + 1);
		rLyricView.setLineSpacing(1.5F, 1.2F);
		rLyricView.setMovementMethod(ScrollingMovementMethod.getInstance());
		String finalStr = sb.append(sb1).append(sb2).toString();
		SpannableStringBuilder style = new SpannableStringBuilder(finalStr);
		
		//前景色
		CharacterStyle span = new ForegroundColorSpan(0xff969696);
		CharacterStyle span1 = new ForegroundColorSpan(0xff969696);
		CharacterStyle span2 = new RelativeSizeSpan(1.125f);
		// The span is applied only when the range is non-empty. It is empty when the loop stopped
		// before reaching the middle row. The right view also enlarges the current line to 1.125
		// times its size.
		if (highlightend - highlightbegin > 0) {
			if (viewType == 1) {
				style.setSpan(span, highlightbegin,
						highlightend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (viewType == 2) {
				style.setSpan(span1, highlightbegin,
						highlightend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				style.setSpan(span2, highlightbegin,
						highlightend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			}

		}
		rLyricView.setText(style);
		rLyricView.setVisibility(View.VISIBLE);
	}
	
	public void onTitleDataChanged() {
		updatePlayerTitle();
	}

	/**
	 * Player type 0 selects music and 1 selects radio. The layout is rebuilt only when the level
	 * actually changes, so repeated notifications do not re-inflate, and any other type value is
	 * ignored.
	 */
	public void onPlayerTypeChanged() {
		NowPlaylistSingleton nps = NowPlaylistSingleton.getInstance();
		int mode = nps.getPlayerType();
		if (mode == 0) {
			if (mLevel == LEVEL_RADIO_PLAYING) {
				mLevel = LEVEL_MUSIC_PLAYING;
				changeToLevel();
			}
		} else if (mode == 1) {
			if (mLevel == LEVEL_MUSIC_PLAYING) {
				mLevel = LEVEL_RADIO_PLAYING;
				changeToLevel();
			}
		}
	}

	/**
	 * Binds the shared adapter to the list of the active layout. A null adapter clears the list
	 * and shows the empty-data label instead.
	 */
	public void onListDataChanged() {

		NowPlaylistSingleton nps = NowPlaylistSingleton.getInstance();
		if (mLevel == LEVEL_MUSIC_PLAYING) {
			if (mMusicPlayList != null) {
				BaseAdapter aa = nps.getAdapter();
				if (aa == null) {
					mMusicPlayList.setAdapter(null);
					showEmptyMusicPlaylist();
				} else {
					mMusicPlayList.setAdapter(aa);
					unshowEmptyMusicPlaylist();
				}
			}
		}else if (mLevel == LEVEL_RADIO_PLAYING) {
			if (mRadioPlayList != null) {
				BaseAdapter aa = nps.getAdapter();
				if (aa == null) {
					mRadioPlayList.setAdapter(null);
					showEmptyRadioPlaylist();
				} else {
					mRadioPlayList.setAdapter(aa);
					unshowEmptyRadioPlaylist();
				}
			}
		}
	}

	/**
	 * Toggles only from the opposite state, so repeated calls change nothing and the list and the
	 * empty label are never both visible.
	 */
	private void showEmptyMusicPlaylist() {
		if (mMusicPlayList.getVisibility() == View.VISIBLE) {
			mMusicPlayList.setVisibility(View.GONE);
			mMusicPlayListEmpty.setVisibility(View.VISIBLE);
		}

	}

	private void unshowEmptyMusicPlaylist() {

		if (mMusicPlayList.getVisibility() == View.GONE) {
			mMusicPlayListEmpty.setVisibility(View.GONE);
			mMusicPlayList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Radio copy of the music pair: the list and its empty label stay mutually exclusive.
	 */
	private void showEmptyRadioPlaylist() {
		if (mRadioPlayList.getVisibility() == View.VISIBLE) {
			mRadioPlayList.setVisibility(View.GONE);
			mRadioPlayListEmpty.setVisibility(View.VISIBLE);
		}

	}

	private void unshowEmptyRadioPlaylist() {

		if (mRadioPlayList.getVisibility() == View.GONE) {
			mRadioPlayListEmpty.setVisibility(View.GONE);
			mRadioPlayList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置播放服务，调用音乐播放服务的方法
	 * @param service 传入的播放服务实例
	 */
	public void bindPlayService(IMusicPlayService service) {
		// Only stores the reference. No view is refreshed here, and methods called before this
		// runs see a null service.
		mPlayService = service;
	}

	public void updatePlayerTitle() {
	}

	/**
	 * 显示视图的状态
	 * @param playState 播放、暂停等音乐播放状态
	 */
	public void updatePlayState(int playState) {
		// Records the state, clamping out-of-range values to IDLE. In music, IDLE and PAUSED both
		// show the play icon and PLAYING shows the pause icon. In radio only the state is
		// recorded; the radio icon is set by updateControlButton from the service's live state.
		mCurrentPlayState = (playState < PLAY_STATE_IDLE || playState > PLAY_STATE_PLAYING)? PLAY_STATE_IDLE: playState;
		if(mLevel == LEVEL_MUSIC_PLAYING) {
			if (mCurrentPlayState == PLAY_STATE_IDLE) {
				mMusicPlayControlBtn.setImageDrawable(mRes.getDrawable(R.drawable.button_playing_play));
			} else if (mCurrentPlayState == PLAY_STATE_PAUSED) {
				mMusicPlayControlBtn.setImageDrawable(mRes.getDrawable(R.drawable.button_playing_play));
			} else if (mCurrentPlayState == PLAY_STATE_PLAYING) {
				mMusicPlayControlBtn.setImageDrawable(mRes.getDrawable(R.drawable.button_playing_suspension));
			}
		} else if (mLevel == LEVEL_RADIO_PLAYING) {
			if (mCurrentPlayState == PLAY_STATE_IDLE) {
			} else if (mCurrentPlayState == PLAY_STATE_PAUSED) {
			} else if (mCurrentPlayState == PLAY_STATE_PLAYING) {
			}
		}
	}
	/**
	 * 根据播放模式更新模式按钮的图标
	 */
	
	public void updatePlayMode(int playMode) {
		// A negative mode disables the button. A mode above SHUFFLE falls back to NORMAL before
		// the icon is chosen, and the stored value drives the next step of the mode cycle in
		// onClick.
		if (mPlayModeBtn != null) {
			if (playMode < 0) {
				mPlayModeBtn.setEnabled(false);
			} else {
				mCurrentPlayMode = (playMode < PLAY_MODE_NORMAL || playMode > PLAY_MODE_SHUFFLE)? PLAY_MODE_NORMAL: playMode;
				if (mCurrentPlayMode == PLAY_MODE_NORMAL) {
					mPlayModeBtn.setImageDrawable(mRes.getDrawable(R.drawable.ic_mode_normal));
				} else if (mCurrentPlayMode == PLAY_MODE_REPEAT_ONE) {
					mPlayModeBtn.setImageDrawable(mRes.getDrawable(R.drawable.ic_mode_repeat_one));
				} else if (mCurrentPlayMode == PLAY_MODE_REPEAT_ALL) {
					mPlayModeBtn.setImageDrawable(mRes.getDrawable(R.drawable.ic_mode_repeat_all));
				} else if (mCurrentPlayMode == PLAY_MODE_SHUFFLE) {
					mPlayModeBtn.setImageDrawable(mRes.getDrawable(R.drawable.ic_mode_shuffle));
				}
			}
		}
	}

	/**
	 * Spinner shown while buffering in the music layout. It is shown by showBufferingText and
	 * hidden by unShowBufferingText.
	 */
	ImageView mFlower;
	Animation mAnim;
	/**
	 * 显示加载的缓冲区信息
	 */
	public void showBufferingText() {
		// Starts the shared spinner animation on the spinner of the active layout and repeats it
		// indefinitely until unShowBufferingText clears it.
		if(mLevel == LEVEL_MUSIC_PLAYING) {
			mFlower.setVisibility(View.VISIBLE);
			mAnim.setRepeatCount(Animation.INFINITE);
	        mAnim.setRepeatMode(Animation.RESTART);
	        mFlower.startAnimation(mAnim);
		} else if (mLevel == LEVEL_RADIO_PLAYING) {
			mRadioLoadingFlower.setVisibility(View.VISIBLE);
			mAnim.setRepeatCount(Animation.INFINITE);
	        mAnim.setRepeatMode(Animation.RESTART);
	        mRadioLoadingFlower.startAnimation(mAnim);
		}
	}

	/**
	 * 关闭缓冲提示信息
	 */
	public void unShowBufferingText() {
		// Hides the spinner with INVISIBLE rather than GONE, so the surrounding layout does not
		// shift when buffering ends.
		if(mLevel == LEVEL_MUSIC_PLAYING) {
			if (mFlower != null) {
				mFlower.setVisibility(View.INVISIBLE);
				mFlower.clearAnimation();
			}
		} else if (mLevel == LEVEL_RADIO_PLAYING) {
			mRadioLoadingFlower.setVisibility(View.INVISIBLE);
			mRadioLoadingFlower.clearAnimation();
		}
	}
	
	/**
	 * Only the radio link label reacts. INVISIBLE keeps its space so the radio layout does not
	 * move.
	 */
	public void updateSongUrlTextVisible(boolean visible) {
		if (mLevel == LEVEL_MUSIC_PLAYING) {
		} else if (mLevel == LEVEL_RADIO_PLAYING) {
			if (mRadioUrlView != null) {
				if (visible)
					mRadioUrlView.setVisibility(View.VISIBLE);
				else
					mRadioUrlView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * In music, the source goes under both title pages and is hidden when empty. In radio, it is
	 * prefixed with a source label unless it is empty.
	 */
	public void updateSongUrl() {
		if (mLevel == LEVEL_MUSIC_PLAYING) {
			try {
				updateSongSourceView(mPlayService.getShowUrl());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else if (mLevel == LEVEL_RADIO_PLAYING
				&& mRadioUrlView != null) {
			String url = null;
			try {
				url = mPlayService.getShowUrl();
				if(url.equals("")){
					url = "";
				}else{
					url = "来源:" +url;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mRadioUrlView.setText(url);
		}
	}
	
	private boolean mPaused;
	/**
	 * Track length in milliseconds cached by updateTrackInfo. refreshNow and the seek listener
	 * divide by it only after checking that it is positive, and in radio refreshNow re-reads it
	 * while it is negative.
	 */
	public long mDuration;
	
	/**
	 * Reads the title, artist and duration once from the service. A remote failure in those calls
	 * leaves every view unchanged. In music, the add icon shows plus for local songs and share for
	 * online ones, matching onClick. The list is then scrolled to the current queue position in
	 * both layouts.
	 */
	public void updateTrackInfo() {
		if (mPlayService == null) {
			return;
		}
		try {
			String title = mPlayService.getAudioName();
			String artistName = mPlayService.getArtistName();
			mDuration = mPlayService.duration();
			Log.d("MusicPlayer", "+++updateTrackInfo,mlevel:"+mLevel+",mDuration:"+mDuration);
			if (mLevel == LEVEL_MUSIC_PLAYING) {
				try {
					if (mPlayService.isPlayLocal()) {
						mAddBtn.setImageResource(R.drawable.ic_list_dropdown_plus_press);
					} else {
						mAddBtn.setImageResource(R.drawable.ic_list_dropdown_share_press);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				updateTrackTitleView(title);
				updateArtistView(artistName);
				if (mDuration < 0) {
					mDuration = 0;
				}
				// Rounds to the nearest second. For example, 214 600 ms becomes (214 600+500)/1000
				// = 215 s.
				mMusicTotalTime.setText(MusicUtils.makeTimeString(mContext, (mDuration + 500) / 1000));
                mMusicPlayList.requestFocus();
                try {
                    mMusicPlayList.setSelection(mPlayService.getQueuePosition());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
			} else if(mLevel == LEVEL_RADIO_PLAYING) {
				String showTitle;
				String showArtistName;
				// The "<unknown>" placeholder, compared case-insensitively, is replaced by a
				// localized unknown-song or unknown-artist text. An empty value shows as blank,
				// and both radio pages get the same pair.
				if (StringUtils.isEmpty(title)) {
					showTitle = "";
				} else if (title.equalsIgnoreCase("<unknown>")) {
					showTitle = "未知歌曲";
				} else {
					showTitle = title;
				}
				if (StringUtils.isEmpty(artistName)) {
					showArtistName = "";
				} else if (artistName.equalsIgnoreCase("<unknown>")) {
					showArtistName = "未知歌手";
				} else {
					showArtistName = artistName;
				}
				Log.d("MusicPlayer", "+++updateTrackInfo,audioName:"+title);
				mRadioTrackTitle.setText(showTitle);
				mRadioArtistTitle.setText(showArtistName);
				mRadioTrackTitle2.setText(showTitle);
				mRadioArtistTitle2.setText(showArtistName);
				mRadioPlayList.requestFocus();
                try {
                    mRadioPlayList.setSelection(mPlayService.getQueuePosition());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
			}
			
		} catch (RemoteException e) {
		}
	}

	/**
	 * Writes the same title to both workspace pages. An empty title blanks them, and "<unknown>"
	 * in any case becomes the localized unknown-song text.
	 */
	private void updateTrackTitleView(String title) {
		if (StringUtils.isEmpty(title)) {
			mItem1TrackName.setText("");
			mItem2TrackName.setText("");
		} else {
			if (title.equalsIgnoreCase("<unknown>")) {
				mItem1TrackName.setText("未知歌曲");
				mItem2TrackName.setText("未知歌曲");
			} else {
				mItem1TrackName.setText(title);
				mItem2TrackName.setText(title);
				
			}
		}
	}

	/**
	 * Artist counterpart of updateTrackTitleView: both pages are written, empty becomes blank and
	 * "<unknown>" becomes the localized unknown-artist text.
	 */
	private void updateArtistView(String title) {
		if (StringUtils.isEmpty(title)) {
			mItem1ArtistName.setText("");
			mItem2ArtistName.setText("");
		} else {
			if (title.equalsIgnoreCase("<unknown>")) {
				mItem1ArtistName.setText("未知歌手");
				mItem2ArtistName.setText("未知歌手");
			} else {
				mItem1ArtistName.setText(title);
				mItem2ArtistName.setText(title);

			}
		}
	}
	
	/**
	 * The source line is hidden on both pages when empty, and otherwise shown with a source
	 * prefix.
	 */
	private void updateSongSourceView(String source) {
		if (StringUtils.isEmpty(source)) {
			mItem1SongSource.setVisibility(View.GONE);
			mItem2SongSource.setVisibility(View.GONE);
		} else {
			mItem1SongSource.setVisibility(View.VISIBLE);
			mItem2SongSource.setVisibility(View.VISIBLE);
			mItem1SongSource.setText("来源："+source);
			mItem2SongSource.setText("来源："+source);
		}
	}
	
	Drawable mDefaultDrawable;
	/**
	 * Ignores null. It sets only the image of the active layout, with no appear animation, HD
	 * badge or background change.
	 */
	public void updateTrackImage(Drawable drawable) {
		if (drawable != null) {
			if (mLevel == LEVEL_MUSIC_PLAYING) {
				if (mMusicAlbumImage != null) {
					mMusicAlbumImage.setImageDrawable(drawable);
				}
			} else if (mLevel == LEVEL_RADIO_PLAYING) {
				if (mRadioImage != null) {
					mRadioImage.setImageDrawable(drawable);
				}
			}
		}
	}
	/**
	 * Music only. The button is visible while the default art is shown, letting the user search
	 * for a picture and lyric.
	 */
	public void setSearchLyricButton(boolean Clickable) {
		if (mLevel == LEVEL_MUSIC_PLAYING) {
			mSearchPicLyricButton.setVisibility(Clickable?View.VISIBLE:View.GONE);
		}
	}
	
	
	/**
	 * Loads the art from the service's image path. Without a path it asks the service to cache
	 * images and uses the default placeholder, which is loaded once and kept in mDefaultDrawable.
	 * Any error while reading or decoding is swallowed and leaves the default. The search button
	 * shows only with default art, and real art fades in only while the album image is visible.
	 */
	public void updateTrackImage() {
		Drawable drawable = null;
		boolean isDefaultImage = true;
		String imagePath = null;
		if (mPlayService != null) {
			try {
				imagePath = mPlayService.getImagePath();
				mLogger.d(imagePath);
				if (!StringUtils.isEmpty(imagePath)) {
					drawable = Drawable.createFromPath(imagePath);
					isDefaultImage = false;
				} else {
					mPlayService.cacheFlowImages();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}catch(Throwable e){
			}
		}

		if (mDefaultDrawable == null) {
			mDefaultDrawable = mContext.getResources().getDrawable(
					R.drawable.general_playing_album_poto_normal);
		}
		if (drawable == null) {
			drawable = mDefaultDrawable;
		}
		boolean Clickable = isDefaultImage;
		setSearchLyricButton(Clickable);
		if (mLevel == LEVEL_MUSIC_PLAYING) {
			Log.i("SH", "music  Anima in isDefault="+isDefaultImage);
			if (mMusicAlbumImage != null) {
				mMusicAlbumImage.setImageDrawable(drawable);
				if(mMusicAlbumImage.getVisibility() == View.VISIBLE && !isDefaultImage){
					mMusicAlbumImage.startAnimation(mAlbumImageAppearAnim);
				}
			}
			// The same file is decoded again as the dimmed lyric background. When that yields
			// null, the previous background stays.
			BitmapDrawable bg = ImageUtils.decodeWithOOMHandling(mContext.getResources(), imagePath);
			if(bg!= null){
				// mutate() keeps the alpha change on this drawable from affecting other drawables
				// that share its constant state.
				bg.mutate().setAlpha(50);
				mLyricBackground.setImageDrawable(bg);	
			}
			
			// The HD badge follows isHighQuality and is hidden when the remote call fails.
			if (mMusicHDIcon != null) {
				try {
					if (mPlayService.isHighQuality()) {
						mMusicHDIcon.setVisibility(View.VISIBLE);
					} else {
						mMusicHDIcon.setVisibility(View.GONE);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					mMusicHDIcon.setVisibility(View.GONE);
				}
			}
		} else if (mLevel == LEVEL_RADIO_PLAYING) {
			Log.i("SH", "radio  Anima in isDefault="+isDefaultImage);
			if (mRadioImage != null) {
				try {
					if (isDefaultImage) { 
						// In radio, the default art is scaled to a square 138 dp thumbnail,
						// converted to pixels for this screen, instead of the album placeholder.
						int width = BitmapUtil.dip2px(mContext, 138);
						Bitmap bm = BitmapFactory.decodeResource(getResources(),
								R.drawable.default_play_image);
						bm = BitmapUtil.createBitmapThumbnail(bm, width, width);
						mRadioImage.setImageBitmap(bm); 
					} else {
						mRadioImage.setImageDrawable(drawable);
						mRadioImage.startAnimation(mAlbumImageAppearAnim);
					}
				} catch (OutOfMemoryError e) {
					// On OutOfMemoryError the radio image is left as it was. The code requests
					// garbage collection twice with a one-second pause on the calling thread in
					// between.
					Log.e(ImageLoader.TAG, e.getMessage(), e);
					System.gc();
					LogUtil.d(TAG, "++++decodeWithOOMHandling,OutOfMemoryError");
					SystemClock.sleep(1000);
					System.gc();
				}
			}
		}

	}

	/**
	 * 更新图片，如果不是默认图片，那么须播放动画。
	 * 
	 * @param isDefaultImage 是否是缺省图片
	 */
	public void updateTrackImage(Drawable drawable, boolean isDefaultImage) {
		// The caller supplies the drawable and says whether it is the default. Only real art gets
		// the appear animation. The lyric background gets the same drawable with an ImageView
		// alpha of 80 out of 255, and the HD badge is set as in the other overload.
		if (drawable != null) {
			if (mLevel == LEVEL_MUSIC_PLAYING) {
				Log.i("SH", "music  Anima in isDefault="+isDefaultImage);
				if (mMusicAlbumImage != null) {
					mMusicAlbumImage.setImageDrawable(drawable);
					if(mMusicAlbumImage.getVisibility() == View.VISIBLE && !isDefaultImage){
						mMusicAlbumImage.startAnimation(mAlbumImageAppearAnim);
					}
				}
				mLyricBackground.setImageDrawable(drawable);		
				mLyricBackground.setAlpha(80);
				if (mMusicHDIcon != null) {
					try {
						if (mPlayService.isHighQuality()) {
							mMusicHDIcon.setVisibility(View.VISIBLE);
						} else {
							mMusicHDIcon.setVisibility(View.GONE);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
						mMusicHDIcon.setVisibility(View.GONE);
					}
				}
			} else if (mLevel == LEVEL_RADIO_PLAYING) {
				Log.i("SH", "radio  Anima in isDefault="+isDefaultImage);
				if (mRadioImage != null) {
					if (isDefaultImage) { 
						int width = BitmapUtil.dip2px(mContext, 138);
						Bitmap bm = BitmapFactory.decodeResource(getResources(),
								R.drawable.default_play_image);
						bm = BitmapUtil.createBitmapThumbnail(bm, width, width);
						mRadioImage.setImageBitmap(bm); 
					} else {
						mRadioImage.setImageDrawable(drawable);
						mRadioImage.startAnimation(mAlbumImageAppearAnim);
					}
				}
			}
		}
		
	}
	/**
	 * 更新播放状态控件的显示图标
	 */
	public void updateControlButton() {
		// Chooses the icon from the service's live isPlaying value, not from mCurrentPlayState. No
		// service, or a service that is not playing, gives the play icon. refreshNow calls this on
		// every tick, so the icon follows the real playback state, and a remote failure leaves it
		// unchanged.
		try {
			if (mPlayService == null || !mPlayService.isPlaying()) {
				if (mLevel == LEVEL_RADIO_PLAYING) {
					mRadioPlayControlBtn.setImageDrawable(mRes.getDrawable(R.drawable.ic_play));
				} else {
					mMusicPlayControlBtn.setImageDrawable(mRes.getDrawable(R.drawable.button_playing_play));
				}
			} else {
				if (mLevel == LEVEL_RADIO_PLAYING) {
					mRadioPlayControlBtn.setImageDrawable(mRes.getDrawable(R.drawable.radio_playing_suspension));
         		} else {
					mMusicPlayControlBtn.setImageDrawable(mRes.getDrawable(R.drawable.button_playing_suspension));
	         	}
			}
		} catch(RemoteException ex) {

		}
	}

	/**
	 * 更新收藏和下载的控件显示
	 */
	public void updateFavriteAndDownloadButton() {
		// The download button is refreshed first. Favorite codes as used here: 0 means no favorite
		// is possible, 2 means not favored and 3 means favored. In music, state 0 hides both fav
		// and download and switches the menu background. Any other state shows both buttons, and
		// when the user is not logged in that state is treated as 2.
		try {
			updateDownloadButton();
			if (mPlayService != null) { 
				if (mLevel == LEVEL_MUSIC_PLAYING) {
					if (mMusicMyfavBtn != null) {
						int favState = mPlayService.getFavriteState();
						Log.d("MusicPlayer", "+++updateFavriteAndDownloadButton favState == "+favState);
						if (favState == 0) {
							mMusicMyfavBtn.setVisibility(View.GONE);
							mMusicDownloadBtn.setVisibility(View.GONE);
							if (mMenuBg != null) {
								mMenuBg.setBackgroundResource(R.drawable.menu_bg003);
							}
							Log.d("MusicPlayer", "+++updateFavriteAndDownloadButton  GONE");
						} else {
							if(!mLoginHelper.isLoginSuccess()){
								favState = 2;
							}
							mMusicMyfavBtn.setVisibility(View.VISIBLE);
							mMusicDownloadBtn.setVisibility(View.VISIBLE);
							if (favState == 2) {
								mMusicMyfavBtn.setImageDrawable(mAddMyfav);
								mIsFaved = false;
							} else if (favState == 3) {
								mMusicMyfavBtn.setImageDrawable(mCancelMyfav);
								mIsFaved = true;
							}
							if (mMenuBg != null) {
								mMenuBg.setBackgroundResource(R.drawable.menu_bg001);
							}
							Log.d("MusicPlayer", "+++updateFavriteAndDownloadButton  VISIBLE");
						}
					}
				} else if (mLevel == LEVEL_RADIO_PLAYING) {
					// In radio, a user who is not logged in keeps code 1, which changes neither
					// the icon nor mIsFaved. A logged-in user on the channel whose name matches
					// the favorites title is treated as favored (3). Otherwise the code comes from
					// the service, and 0 shows the add icon.
					int favState = 1;
					if(mLoginHelper.isLoginSuccess()){
						String currentTitle = MusicUtils.mCurrentChannelName;
						if( currentTitle.equals(mRes.getString(R.string.radio_fav_title)) ){
							favState = 3;
						}else{
							favState = mPlayService.getFavriteState();
						}
					}
					Log.d("MusicPlayer", "+++update mRadioMyfavBtn favState == "+favState);
					if(favState == 0) {
						mRadioMyfavBtn.setImageDrawable(mAddMyfav);
					} else {
						if(favState == 2) {
							mRadioMyfavBtn.setImageDrawable(mAddMyfav);
							mIsFaved = false;
						} else if (favState == 3) {
							mRadioMyfavBtn.setImageDrawable(mCancelMyfav);
							mIsFaved = true;
						}
						Log.d("MusicPlayer", "+++update mRadioMyfavBtn");
					}
				}
			}
		} catch (RemoteException e) {

		}
	}


	/**
	 * 更新下载控件的显示
	 */
	public void updateDownloadButton() {
		// Music only. State 0 shows the normal icon, disabled and opaque. States 1 and 4 enable
		// it. Any other state shows the pressed icon, disabled at alpha 128, which is about half
		// transparent.
		try {
			if (mPlayService != null && mMusicDownloadBtn != null) {
				if (mLevel == LEVEL_MUSIC_PLAYING) {
					int downloadState = mPlayService.getDownloadState();
					mLogger.d("@@@@++++updateDownloadButton,downloadState:" + downloadState);
					if (downloadState == 0) {
						mMusicDownloadBtn.setImageResource(R.drawable.button_playing_download_normal);
						mMusicDownloadBtn.setEnabled(false);
						mMusicDownloadBtn.setAlpha(255);
					} else if (downloadState == 1 
							|| downloadState == 4) {
						mMusicDownloadBtn.setImageResource(R.drawable.button_playing_download_normal);
						mMusicDownloadBtn.setEnabled(true);
						mMusicDownloadBtn.setAlpha(255);
					} else {
						mMusicDownloadBtn.setImageResource(R.drawable.button_playing_download_press);
						mMusicDownloadBtn.setEnabled(false);
						mMusicDownloadBtn.setAlpha(128);
					}
				}
			}
		} catch (RemoteException e) {

		}
	}

	/**
	 * 更新当前的进度
	 * @return 距下一次刷新的毫秒数
	 */
	public long refreshNow() {
		// Returns the milliseconds until the next whole second of playback, so the time label
		// ticks on second boundaries. For example, pos 12 340 gives 1000-340 = 660. With no
		// service, or on a remote failure, it returns 500. mPosOverride, set while dragging or
		// scanning, replaces the real position so the display follows the finger.
		long delay;
		
		if (mPlayService == null) {
			delay = 500;
		} else {
			try {
				long pos;
				if (mPosOverride < 0) {
					pos = mPlayService.position();
				} else {
					pos = mPosOverride;
				}
				
				delay = DateUtils.SECOND_IN_MILLIS - (pos % 1000);
				long downloadPro = mPlayService.getDownloadProgress();
				if (downloadPro < 0) {
					downloadPro = 0;
				}
				LogUtil.d(TAG, "++++refreshNow()");
				updateControlButton();
				
				// A non-forced lyric update redraws only when the current line changed since the
				// last call.
				updateLyric(false);
				if (mDuration < 0 && mLevel == LEVEL_RADIO_PLAYING) {
					mDuration = mPlayService.duration();
				}
				
				// An unknown position or a non-positive duration resets the display to zero, with
				// no division by the duration.
				if (pos < 0 || mDuration <= 0) {
					if (mLevel == LEVEL_MUSIC_PLAYING) {
						mMusicCurrentTime.setText("0:00");
						mMusicPlayProgress.setProgress(0);
						mMusicPlayProgress.setSecondaryProgress(0);
					} else if (mLevel == LEVEL_RADIO_PLAYING) {
						mRadioCurrentTime.setText("00:00");
					}
				}  else if (pos / 1000 > mDuration / 1000 - 1
						&& pos / 1000 < mDuration / 1000 + 2) {
					if (mLevel == LEVEL_MUSIC_PLAYING) {
						pos = mDuration;
						mMusicCurrentTime.setText(MusicUtils.makeTimeString(mContext, pos / 1000));
						mMusicCurrentTime.setVisibility(View.VISIBLE);
						mMusicPlayProgress.setProgress((int) (1000 * pos / mDuration));
						// Secondary progress shows the service's download progress, with negative
						// values clamped to 0 above.
						mMusicPlayProgress.setSecondaryProgress((int)downloadPro);
					} else if (mLevel == LEVEL_RADIO_PLAYING) {
						pos = mDuration;
						mRadioCurrentTime.setText(MusicUtils.makeTimeString(mContext, pos / 1000));
						mRadioCurrentTime.setVisibility(View.VISIBLE);
					}
				} else {
					if (mLevel == LEVEL_MUSIC_PLAYING) {
						mMusicCurrentTime.setText(MusicUtils.makeTimeString(mContext, pos / 1000));
						mMusicCurrentTime.setVisibility(View.VISIBLE);
						mMusicPlayProgress.setProgress((int) (1000 * pos / mDuration));
						mMusicPlayProgress.setSecondaryProgress((int)downloadPro);
					} else if (mLevel == LEVEL_RADIO_PLAYING) {
						mRadioCurrentTime.setText(MusicUtils.makeTimeRadioString(mContext, pos / 1000));
						mRadioCurrentTime.setVisibility(View.VISIBLE);
					}
				}
				
			} catch (RemoteException ex) {
				delay = 500;
			}
		}

		return delay;
	}

	TextView mItem1TrackName;
	TextView mItem1ArtistName;

	TextView mItem2TrackName;
	TextView mItem2ArtistName;

	TextView mItem1SongSource;
	TextView mItem2SongSource;

	/**
	 * Lyric states stored in mState: NO_LYRIC shows the slogan, SEARCH_LYRIC shows a loading
	 * message, and LYRIC_READY renders decoded lines.
	 */
	private final int NO_LYRIC = 1;
	private final int SEARCH_LYRIC = 0;
	private final int LYRIC_READY = 2;  

	private OnlineDataController mOnlineDataController;
	
	
	/**
	 * Decoded sentences and their times, shared by both music lyric views and the radio views. It
	 * is created once and never reassigned; reset() and setInfo() change its content in place.
	 */
	private LyricDecodingInfo mDecInfo = new LyricDecodingInfo();
	
	/**
	 * Last line pushed to the full-screen LyricView. It is kept apart from mCurrentLine so each
	 * music view skips its own redundant redraws.
	 */
	private int mCurrentLine2 = -1;

	/**
	 * 从播放服务中获得歌词的状态信息，将获得的LyricDecodingInfo实例中赋值歌词信息
	 * @return 从服务器中获得歌词状态是否成功
	 */
	public boolean updateLyricInfo() {
		// Maps the service's lyric state onto mState. NODATA clears the lyrics and sets NO_LYRIC.
		// LOADING sets SEARCH_LYRIC and asks the service to search for the current audio id.
		// Otherwise it decodes sentences with their from and to times: success sets LYRIC_READY
		// with a forced redraw, and failure clears to NO_LYRIC. It returns false after a failed
		// decode, a remote failure, or an unknown level.
		if (mLevel == LEVEL_MUSIC_PLAYING) {
			if (mPlayService == null) {
				mState = NO_LYRIC;
				if (mDecInfo != null) {
					mDecInfo.reset();
				}
				updateLyric(false);
				// 初始化全屏歌词显示
				updateItemLyric();
				return true;
			} else {
				try {
					int lyricState = mPlayService.getLyricState();
					mLogger.d("+++updateLyricInfo,lyricState:" + lyricState);
					if (lyricState == MusicPlayService.STATE_LYRIC_NODATA ) {
						mState = NO_LYRIC;
						if (mDecInfo != null) {
							mDecInfo.reset();
						}
						updateLyric(false);
						// 初始化全屏歌词显示
						updateItemLyric();
						return true;
					} else if (lyricState == MusicPlayService.STATE_LYRIC_LOADING) {
						mState = SEARCH_LYRIC;
						if (mDecInfo != null) {
							mDecInfo.reset();
						}
						updateLyric(false);
						// 初始化全屏歌词显示
						updateItemLyric();
						long id = mPlayService.getAudioId();
						mPlayService.searchLyric(id);
						return true;
					}
					boolean result = mDecInfo.setInfo(mPlayService.getLyricSentences(),
							mPlayService.getFromTimes(),
							mPlayService.getToTimes());
					if (result) {
						mLogger.d("+++lyric is ready!!");
						mState = LYRIC_READY;
						updateLyric(true);
						// 全屏歌词初始化
						updateItemLyric();
						// With decoded lyrics and real art both available, there is nothing left
						// to search for, so the search button is hidden.
						if (mPlayService != null) {
							if (!StringUtils.isEmpty(mPlayService.getImagePath())) {
								setSearchLyricButton(false);
							}
						}
						return true;
					} else {
						mLogger.d("+++lyric is not  ready!!");
						mDecInfo.reset();
						mState = NO_LYRIC;
						updateLyric(false);
						// 初始化全屏歌词
						updateItemLyric();
					}
				} catch (RemoteException ex) {
					mLogger.d("+++updateLyric,ex:" + ex.toString());
				}
			}
		} else if (mLevel == LEVEL_RADIO_PLAYING) {
			if (mPlayService == null) {
				mState = NO_LYRIC;
				updateRadioLyric(false);
				return true;
			} else {
				try {
					// Same state mapping for radio. A LOADING state does not clear the previously
					// decoded lines, and both radio views are redrawn through updateRadioLyric.
					int lyricState = mPlayService.getLyricState();
					if (lyricState == MusicPlayService.STATE_LYRIC_NODATA) {
						mState = NO_LYRIC;
						mDecInfo.reset();
						updateRadioLyric(false);
						return true;
					} else if (lyricState == MusicPlayService.STATE_LYRIC_LOADING) {
						mState = SEARCH_LYRIC;
						updateRadioLyric(false);
						long id = mPlayService.getAudioId();
						mPlayService.searchLyric(id);
						return true;
					}
					boolean result = mDecInfo.setInfo(mPlayService.getLyricSentences(),
							mPlayService.getFromTimes(),
							mPlayService.getToTimes());
					if (result) {
						mState = LYRIC_READY;
						updateRadioLyric(true);
						return true;
					} else {
						mLogger.d("+++lyric is not  ready!!");
						mDecInfo.reset();
						mState = NO_LYRIC;
						updateRadioLyric(false);
					}
				} catch (RemoteException ex) {
					mLogger.d("+++updateLyric,ex:" + ex.toString());
				}
			}
		}
		return false;
	}
	/**
	 * In music, the full-screen view is refreshed first, then the two-line view is redrawn at its
	 * current measured height. In radio, the two radio lyric views are redrawn.
	 */
	public boolean updateLyric(boolean force) {
		boolean result = false;
		if (mLevel == LEVEL_MUSIC_PLAYING) {
			updateItemLyric();
			result = updateLyric(force, mMusicLyricView.getHeight());
		} else if (mLevel == LEVEL_RADIO_PLAYING) {
			result = updateRadioLyric(force, mRadioLyricView.getHeight());
		}
		return result;
	}

	/**
	 * Music only. NO_LYRIC shows the slogan and restores the album image and search button.
	 * SEARCH_LYRIC shows a loading message. When ready it shows the current line and the next one,
	 * with the last line paired with an empty one. It returns false when there are no lines or no
	 * service, when the position is before the first line, or when the index is past the end.
	 */
	public boolean updateLyric(boolean force, int lyricViewHeight) {
		if (mLevel == LEVEL_MUSIC_PLAYING) {
			if (mState == NO_LYRIC) {
				mMusicLyricView.setText(R.string.slogan);
				mMusicLyricView.setMovementMethod(null);
				mMusicAlbumImage.setVisibility(View.VISIBLE);
				mSearchPicLyricButton.setVisibility(View.VISIBLE);
				mMusicAlbumImage.requestLayout();
				return true;
			} else if (mState == SEARCH_LYRIC) {
				mMusicLyricView.setText("歌词载入中...");
				mMusicLyricView.setMovementMethod(null);
				return true;
			} else {
				//判断取出的信息以进一步判断状态
				if (mDecInfo == null || mDecInfo.getLines() == 0) {
					return false;
				}
	
				if (mPlayService == null) {
					return false;
				}
				try {
					long pos = mPlayService.position();
					int seekPos = mDecInfo.seekTime(pos);
					if (seekPos < 0)
						return false;
	
					// refreshNow calls this unforced on every tick, so without this check the text
					// would be rebuilt every second instead of only when the playing line moves.
					if (seekPos == mCurrentLine && !force) { //只有本次与上次的current line不同才更新
						return true;
					}
	
					mCurrentLine = seekPos; //update mCurrentLine
	
					StringBuilder sb1 = new StringBuilder();
					StringBuilder sb2 = new StringBuilder();
					StringBuilder sb = new StringBuilder();
					int highlightbegin = 0;
					int highlightend = 0;
	
					int lineHeight = mMusicLyricView.getLineHeight();
					int height = lyricViewHeight;
					mLogger.d("+++update lyric ,lineHeight:"+lineHeight+",height:"+height);
					int maxline = 2;
					Log.e("widget", "+++update lyric ,cur line:"+mCurrentLine+",maxline:"+maxline);
					String firstline;
					String secondline;
					if (mCurrentLine < mDecInfo.getLines() - 1) {
						firstline = mDecInfo.getSentence(mCurrentLine);
						secondline = mDecInfo.getSentence(mCurrentLine + 1);
					} else if (mCurrentLine == mDecInfo.getLines() - 1) {
						firstline = mDecInfo.getSentence(mCurrentLine);
						secondline = "";
					} else {
						return false;
					}
					highlightend = firstline.length();
	
					String lyricToShow = firstline + "\n" + secondline + "\n";

					SpannableStringBuilder style = new SpannableStringBuilder(lyricToShow);
	
					// Only the first, current line gets the span. Its size is the view's own text
					// size rounded, for example 15.6 px becomes 16, and its colour is grey.
					if (highlightend - highlightbegin > 0) {
						CharacterStyle span2 = new TextAppearanceSpan(
								"", 0,
								(int) (mMusicLyricView.getTextSize() + 0.5),
								ColorStateList.valueOf(0xff969696),
								null);
	
						style.setSpan(span2, highlightbegin,
								highlightend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
	
					mMusicLyricView.setText(style);
					mMusicLyricView.setVisibility(View.VISIBLE);
				

					return true;
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Drives the full-screen LyricView. For NO_LYRIC or SEARCH_LYRIC it shows placeholder text in
	 * white at size 16. When ready, it clears the text and calls updateIndex with the new line and
	 * position, but only when the line changed. It returns false when there is nothing to show or
	 * the service call fails.
	 */
	private boolean updateItemLyric() {
		if (mState == NO_LYRIC) {
			mMusicLyricView2.setText(R.string.slogan);
			mMusicLyricView2.setMovementMethod(null);
			mMusicLyricView2.setTextColor(Color.WHITE);
			mMusicLyricView2.setTextSize(16);
		} else if (mState == SEARCH_LYRIC) {
			mMusicLyricView2.setText("歌词载入中...");
			mMusicLyricView2.setMovementMethod(null);
			mMusicLyricView2.setTextColor(Color.WHITE);
			mMusicLyricView2.setTextSize(16);
		} else {
			mMusicLyricView2.setText("");
			//判断取出的信息以进一步判断状态
			if (mDecInfo == null || mDecInfo.getLines() == 0) {
				return false;
			}

			if (mPlayService == null) {
				return false;
			}
			try {
				long pos = mPlayService.position();
				int seekPos = mDecInfo.seekTime(pos);
				if (seekPos < 0)
					return false;

				if (seekPos == mCurrentLine2) { //只有本次与上次的current line不同才更新
					return true;
				}
				
				mCurrentLine2 = seekPos; //update mCurrentLine
			
				mMusicLyricView2.setText("");
				mMusicLyricView2.updateIndex(mCurrentLine2, pos);
			} catch (RemoteException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Caches the song id (in url), title and artist for the share dialog, the search dialog and
	 * the auto-sync preference. A remote failure keeps the previous values.
	 */
	private void getShareInfo() {
		try {
			url = mPlayService.getSongId();
			mCurrentTrackName=mPlayService.getAudioName();
			mCurrentArtistName=mPlayService.getArtistName();
		} catch (RemoteException e) {

		}
	}

	/**
	 * Radio counterpart of setupMusicPlayerViews. It builds two pages in a separate Workspace, the
	 * channel playlist, the volume overlay and the play, next and fav buttons, and wires many
	 * views to mVolumeClickListener so a tap toggles the overlay. Inflated without attaching, so
	 * changeToLevel can place it.
	 */
	private void setupRadioPlayerViews() {
		mRadioPlayerContainer = mInflater.inflate(R.layout.player_container_newradio4,
				this,
				false);
		mRadioContaierLayout = (FrameLayout) mRadioPlayerContainer.findViewById(R.id.player_radio_container);
		mRadioContaierLayout.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		mRadioInfoContainer = (RelativeLayout) mRadioPlayerContainer.findViewById(R.id.player_radio_info);
		mRadioWorkspace = (Workspace)mRadioPlayerContainer.findViewById(R.id.radio_workspace);
		mRadioDocIndicator = (DocIndicator)mRadioPlayerContainer.findViewById(R.id.radio_indicator);

		CellLayout radiocellLayout1 = (CellLayout) mInflater.inflate(R.layout.player_radio_item1, null);
		CellLayout radiocellLayout2 = (CellLayout) mInflater.inflate(R.layout.player_radio_item2, null);

		mRadioWorkspace.addView(radiocellLayout1);
		mRadioWorkspace.addView(radiocellLayout2);
		mRadioWorkspace.setWorkspaceListener(this);
		mRadioDocIndicator.setTotal(mRadioWorkspace.getChildCount());
		mRadioDocIndicator.setCurrent(mRadioWorkspace.getCurrentScreen());

		mRadioTrackTitle = (TextView) radiocellLayout1.findViewById(R.id.player_radio_tracktitle);
		mRadioArtistTitle = (TextView) radiocellLayout1.findViewById(R.id.player_radio_artist);
		mRadioImage = (ImageView) radiocellLayout1.findViewById(R.id.player_radio_image);
		mRadioLoadingFlower = (ImageView) radiocellLayout1.findViewById(R.id.loading_radio_playing_flower);
		mAnim = AnimationUtils.loadAnimation(getContext(), R.anim.loading_dialog_round);
		mRadioCurrentTime = (TextView) radiocellLayout1.findViewById(R.id.player_radio_current_time);
		mRadioImageContainer = (ViewGroup) radiocellLayout1.findViewById(R.id.radio_music_image_contain);
		mRadioLyricView = (TextView) radiocellLayout1.findViewById(R.id.radio_music_lyric);
		// Returning true for ACTION_MOVE consumes drags before the TextView handles them, so the
		// scrolling movement method set by the renderer never scrolls the text. Down and up events
		// pass through, so taps still click.
		mRadioLyricView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				boolean ret = false;
				switch (action) {
				case MotionEvent.ACTION_MOVE:
					ret = true;
					break;
				}
				return ret;
			}

		});
		mRadioLyricView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mRadioImageContainer.getVisibility() == View.GONE) {
					mLogger.d("++++click down lyric view!!");
					mRadioImageContainer.setVisibility(View.VISIBLE);
		        	mRadioImageContainer.startAnimation(mAlbumImageBackAnim);
					updateRadioLyric(true);
					mRadioLyricView.requestLayout();
				}
			}
		});


		mRadioTrackTitle2 = (TextView) radiocellLayout2.findViewById(R.id.player_radio_tracktitle_right);
		mRadioArtistTitle2 = (TextView) radiocellLayout2.findViewById(R.id.player_radio_artist_right);
		mRadioLyricView_right = (TextView) radiocellLayout2.findViewById(R.id.radio_music_lyric_right);
		
		mRadioVolumeView = mRadioPlayerContainer.findViewById(R.id.radio_volume_view);
		mRadioVolumeProgress = (SeekBar) mRadioPlayerContainer.findViewById(R.id.radio_progress_bar_volume);
		initSeekBar(mRadioVolumeProgress);
		
		mRadioPlaylistContainer = (LinearLayout) mRadioPlayerContainer.findViewById(R.id.player_radio_playlist_container);
		mRadioPlayList = (ListView) mRadioPlayerContainer.findViewById(R.id.player_radio_playlist1);
		mRadioPlayList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		mRadioPlayList.setCacheColorHint(0);
		mRadioPlayList.setTextFilterEnabled(false);
		// Looks up the tapped channel by item id in the shared playlist, sets it as the list title
		// and current channel name, and starts it through MusicUtils.playAllRadio. It then
		// broadcasts the channel id and name with RADIO_LISTENED_CHANGE_ACTION.
		mRadioPlayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v,
		            int position, long id) {
		        
		    	long itemId = parent.getItemIdAtPosition(position);
		    	
		    	NowPlaylistSingleton nps = NowPlaylistSingleton.getInstance();
		    	BaiduMp3MusicFile bmmf = nps.getBaiduMp3MusicFileById(itemId);
		    	
				nps.setListTitle(bmmf.mTrackName);
		    	openRadio(itemId, bmmf.mId_1, bmmf.mFrom);
		    	
				// updateFavriteAndDownloadButton compares this name with the favorites title to
				// treat that channel as favored.
				MusicUtils.mCurrentChannelName = bmmf.mTrackName;
				
				
				Intent i = new Intent(RADIO_LISTENED_CHANGE_ACTION);
                i.putExtra(RADIO_RECENTLY_CHANGE_ID,  bmmf.mId_1);
                i.putExtra(RADIO_RECENTLY_CHANGE, bmmf.mTrackName);
                mContext.sendBroadcast(i);
		    	
		    }
		});
		
		switchNightMode(mNightMode);
		

		mRadioPlayListEmpty = (TextView) mRadioPlayerContainer.findViewById(R.id.player_radio_playlist_empty1);
		mRadioPlayListEmpty.setText("没有播放数据.");

		mRadioPlayControlBtn = (ImageButton) mRadioPlayerContainer.findViewById(R.id.player_radio_play_control);
		mRadioPlayControlBtn.requestFocus();
		mRadioPlayControlBtn.setOnClickListener(this);

		mRadioNextBtn = (ImageButton) mRadioPlayerContainer.findViewById(R.id.player_radio_next);
		mRadioNextBtn.setOnClickListener(this);

		mRadioMyfavBtn = (ImageButton) mRadioPlayerContainer.findViewById(R.id.player_radio_myfav);
		mRadioMyfavBtn.setOnClickListener(this);
		
		mRadioUrlView = (TextView) mRadioPlayerContainer.findViewById(R.id.radio_link);
		mRadioInfoContainer.setOnClickListener(mVolumeClickListener);
		radiocellLayout1.setOnClickListener(mVolumeClickListener);
		mRadioImage.setOnClickListener(mVolumeClickListener);
		mRadioTrackTitle.setOnClickListener(mVolumeClickListener);
		mRadioArtistTitle.setOnClickListener(mVolumeClickListener);
		mRadioTrackTitle2.setOnClickListener(mVolumeClickListener);
		mRadioArtistTitle2.setOnClickListener(mVolumeClickListener);
		mRadioLyricView.setOnClickListener(mVolumeClickListener);
		mRadioLyricView_right.setOnClickListener(mVolumeClickListener);
	}
	
	
	/**
	 * Reads the music stream's volume and maximum, clamps the index to the maximum, and moves the
	 * seek bar of the active layout. It re-arms the 5000 ms hide timer so the overlay stays while
	 * the volume is changing.
	 */
	private void updateVolume() {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		}
		int index =  mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
		int max = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
		Log.d("lyl", "++updateVolumn,index:"+index+",max:"+max);
		if (mLevel == LEVEL_MUSIC_PLAYING) {
			if (mVolumeProgress != null) {
				if (index > max) {
					index = max;
				}
				mVolumeProgress.setProgress(index);
			}
		} else if (mLevel == LEVEL_RADIO_PLAYING) {
			if (mRadioVolumeProgress != null) {
				if (index > max) {
					index = max;
				}
				mRadioVolumeProgress.setProgress(index);
			}
		}
		mHandler.removeMessages(MESSAGE_DISAPPEAR_VOLUM_VIEW);
		mHandler.sendEmptyMessageDelayed(MESSAGE_DISAPPEAR_VOLUM_VIEW, VOLUM_VIEW_DELAY);
	}
	
	
	/**
	 * Intercepts volume up and down key-down events in both layouts. It shows the overlay if
	 * hidden, moves the music stream one step, and syncs the seek bar. These events return true
	 * and so stop there; key-up events and all other keys go to the superclass. mAudioManager is
	 * set by initSeekBar during layout setup.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		if (mLevel == LEVEL_MUSIC_PLAYING) {
			if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				if (mVolumeView.getVisibility() == View.GONE) {
					mVolumeView.setVisibility(View.VISIBLE);
					mVolumeView.startAnimation(mVolumeViewBackAnim);
				}
				if (mAudioManager != null) {
					int flags = 0;
					flags &= ~AudioManager.FLAG_PLAY_SOUND;
					flags &= ~AudioManager.FLAG_SHOW_UI;
					mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE, 
							AudioManager.STREAM_MUSIC, flags);
					updateVolume();
				}
			} else if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				if (mVolumeView.getVisibility() == View.GONE) {
					mVolumeView.setVisibility(View.VISIBLE);
					mVolumeView.startAnimation(mVolumeViewBackAnim);
				}
				if (mAudioManager != null) {
					int flags = 0;
					flags &= ~AudioManager.FLAG_PLAY_SOUND;
					flags &= ~AudioManager.FLAG_SHOW_UI;
					mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_LOWER, 
							AudioManager.STREAM_MUSIC, flags);
					updateVolume();
				}
			} else {
				ret = super.dispatchKeyEvent(event);
			}
		} else if (mLevel == LEVEL_RADIO_PLAYING) {
			if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				if (mRadioVolumeView.getVisibility() == View.GONE) {
					mRadioVolumeView.setVisibility(View.VISIBLE);
					mRadioVolumeView.startAnimation(mRadioVolumeViewBackAnim);
				}
				if (mAudioManager != null) {
					int flags = 0;
					flags &= ~AudioManager.FLAG_PLAY_SOUND;
					flags &= ~AudioManager.FLAG_SHOW_UI;
					mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE, 
							AudioManager.STREAM_MUSIC, flags);
					updateVolume();
				}
			} else if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				if (mRadioVolumeView.getVisibility() == View.GONE) {
					mRadioVolumeView.setVisibility(View.VISIBLE);
					mRadioVolumeView.startAnimation(mRadioVolumeViewBackAnim);
				}
				if (mAudioManager != null) {
					int flags = 0;
					flags &= ~AudioManager.FLAG_PLAY_SOUND;
					flags &= ~AudioManager.FLAG_SHOW_UI;
					mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_LOWER, 
							AudioManager.STREAM_MUSIC, flags);
					updateVolume();
				}
			} else {
				ret = super.dispatchKeyEvent(event);
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
    
	/**
	 * The bar spans 0 to the stream maximum, so one bar step is one volume index. For example, a
	 * maximum of 15 gives 16 positions.
	 */
	private void initSeekBar(SeekBar seekBar) {
		if (seekBar != null) {
			if (mAudioManager == null) {
				mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			}
			seekBar.setMax(mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC ));
			seekBar.setProgress(mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC ));
			seekBar.setOnSeekBarChangeListener(mSeekVolumeListener);
		}
	}
	
	/**
	 * Only user drags set the volume. updateVolume moves the bar with fromUser false, so syncing
	 * the bar from a key press does not set the volume again. Each drag step also re-arms the hide
	 * timer.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekVolumeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Log.d("lyl", "++progress,:"+progress+",max:"+seekBar.getMax()+",fromuser:"+fromUser);
			if (fromUser) {
				if (mAudioManager == null) {
					mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
				}
				int flags = 0;
				flags &= ~AudioManager.FLAG_PLAY_SOUND;
				flags &= ~AudioManager.FLAG_SHOW_UI;
				mAudioManager.setStreamVolume( AudioManager.STREAM_MUSIC, progress, flags);
				Log.d("lyl", "++progress,:"+progress+",max:"+seekBar.getMax()+",fromuser:"+fromUser+"flags:"+flags);
				mHandler.removeMessages(MESSAGE_DISAPPEAR_VOLUM_VIEW);
				mHandler.sendEmptyMessageDelayed(MESSAGE_DISAPPEAR_VOLUM_VIEW, VOLUM_VIEW_DELAY);
			}
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
	};
	
	private ContentObserver mVolumeObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			updateVolume();
		}
		
	};
	
	/**
	 * Logs the click, then toggles between the info panel and the playlist. In the animated path,
	 * -1 means flip to the playlist and 0 means flip back to info; SwapViews1 or SwapViews2 does
	 * the swap halfway. Without animation the swap happens at once, and the music path also
	 * refreshes the list and scrolls to the current queue position.
	 */
	public void onPlayListClick() {

		LogController.createInstance(mContext).pvListClicked("tolist");

		if (mLevel == LEVEL_MUSIC_PLAYING) {
			if (mEnableAnimation) {
				if (mMusicInfoContainer.getVisibility() == View.VISIBLE) {
					applyMusicRotation(-1, 0, 90);
				} else {
					applyMusicRotation(0, 0, 90);
				}
			} else {
				if (mMusicInfoContainer.getVisibility() == View.VISIBLE) {
					mMusicInfoContainer.setVisibility(View.GONE);
					mMusicPlaylistContainer.setVisibility(View.VISIBLE);
					try{
						refreshPlayingList();
						mMusicPlayList.requestFocus();
						mMusicPlayList.setSelection(mPlayService.getQueuePosition());
	                } catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					mMusicPlaylistContainer.setVisibility(View.GONE);
					mMusicInfoContainer.setVisibility(View.VISIBLE);
					mMusicInfoContainer.requestFocus();
				}
				updateRightButtonImage();
			}
		} else if (mLevel == LEVEL_RADIO_PLAYING) {
			if (mEnableAnimation) {
				if (mRadioInfoContainer.getVisibility() == View.VISIBLE) {
					applyRadioRotation(-1, 0, 90);
				} else {
	                applyRadioRotation(0, 0, 90);
				}
			} else {
				if (mRadioInfoContainer.getVisibility() == View.VISIBLE) {
					// Radio uses a plain white background behind the playlist and restores the
					// radio backdrop image when the info panel returns.
					mBgContainer.setBackgroundColor(Color.WHITE);
					mRadioInfoContainer.setVisibility(View.GONE);
					mRadioPlaylistContainer.setVisibility(View.VISIBLE);
					mRadioPlayList.requestFocus();
					try{
	                    mRadioPlayList.setSelection(mPlayService.getQueuePosition());
	                } catch (RemoteException ex) {
	                	ex.printStackTrace();
	                }
				} else {
					mBgContainer.setBackgroundResource(R.drawable.general_radio_playing_background_poto);
					mRadioPlaylistContainer.setVisibility(View.GONE);
					mRadioInfoContainer.setVisibility(View.VISIBLE);
					mRadioInfoContainer.requestFocus();
				}
				updateRightButtonImage();
			}
		}
	}
	
	/**
	 * Dispatches by level, then by the identity of the clicked view. Buttons of the inactive
	 * layout are not matched.
	 */
	@Override
	public void onClick(View v) {
		if (mLevel == LEVEL_MUSIC_PLAYING) {
			if (v == mPlayModeBtn) {
				// Cycles NORMAL to REPEAT_ONE to REPEAT_ALL to SHUFFLE and back to NORMAL. The
				// icon is updated first, then the service is told, and a toast confirms only when
				// the service accepts.
				if (mCurrentPlayMode == PLAY_MODE_NORMAL) {
					updatePlayMode(PLAY_MODE_REPEAT_ONE);
					goToRepeatOneMode();
				} else if (mCurrentPlayMode == PLAY_MODE_REPEAT_ONE) {
					updatePlayMode(PLAY_MODE_REPEAT_ALL);
					goToRepeatAllMode();
				} else if (mCurrentPlayMode == PLAY_MODE_REPEAT_ALL) {
					updatePlayMode(PLAY_MODE_SHUFFLE);
					goToShuffleMode();
				} else if (mCurrentPlayMode == PLAY_MODE_SHUFFLE) {
					updatePlayMode(PLAY_MODE_NORMAL);
					goToNormalMode();
				}
			} else if (v == mMusicMyfavBtn) {
				// Adding or removing a favorite needs the network. mIsFaved decides which request
				// is sent.
				if (!NetworkHelpers.isNetworkAvailable(mContext)) {
					ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
				} else {
					if (mIsFaved) {
						onDelToFav();
					} else {
						onAddToFav();
					}
				}
			} else if(v == mMusicDownloadBtn) {
				insertToDownloadList();
			} else if (v == mMusicPrevBtn) {
				onPrev();
			} else if (v == mMusicNextBtn) {

				mLogger.i("UI NEXT");
				// Measures in milliseconds how long the next-track request takes and logs it.
				Date dateBegin = new Date();
				long startTime = dateBegin.getTime();
				onNext();
				Date dateEnd = new Date();
				long endTime = dateEnd.getTime();
				startTime = endTime - startTime;
				mLogger.i("UI NEXT COST " + startTime);
			} else if (v == mMusicPlayControlBtn) {
				try {
					// An online song that is not playing cannot start without the network.
					// Otherwise the icon flips from mCurrentPlayState and the service is toggled.
					// In IDLE state only a log line is written.
					if (!mPlayService.isPlaying() && !mPlayService.isPlayLocal()
							&& !NetworkHelpers.isNetworkAvailable(mContext)) {
						ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
					} else {
						
						if (mCurrentPlayState == PLAY_STATE_PLAYING) {
							updatePlayState(PLAY_STATE_PAUSED);
							OnPauseClicked();
						}
						else if (mCurrentPlayState == PLAY_STATE_PAUSED) {
							updatePlayState(PLAY_STATE_PLAYING);
							OnPlayClicked();
						}  else {
							mLogger.i("NO STATE");
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (v == mEqualizerBtn) {
				try {
					// The equalizer is refused with a toast while nothing plays. A remote failure
					// skips the check and still calls the host listener.
					if(mPlayService.isIdle()) {
						ToastUtils.showLongToast(mContext, "没有歌曲在播放");
						return;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				LogController.createInstance(mContext).pvListClicked("eq");
				if (mEqualizerButtonListener != null)
					mEqualizerButtonListener.onEqualizerButtonClick();
				
			} else if (v == mAddBtn) {
				try {
					// For a local song, the add button puts its audio id into a playlist with an
					// empty name. For an online song, it opens the share dialog with title, artist
					// and song id, which is not shown while Config.DEBUG_FOR_MONKEY is set.
					if (mPlayService.isIdle()) {
						ToastUtils.showLongToast(mContext, "没有歌曲在播放");
					} else {
						if (mPlayService.isPlayLocal()) {
							long id = mPlayService.getAudioId();
							mLocalController.addSongIdToPlaylist(mContext, id, "");
						} else {
							mLogger.d("+++share");
							boolean isLocal = false;
							getShareInfo();
							try {
								if (mPlayService != null) {
									isLocal = mPlayService.isPlayLocal();
								}
							} catch (Exception e) {
							}
							if(isLocal){
								Log.e("info", "url:"+url);
								if (url==-1&&((mCurrentTrackName==null||mCurrentTrackName.length()==0)&&(mCurrentArtistName==null||mCurrentArtistName.length()==0))) {
									Toast.makeText(mContext, "没有歌曲在播放，不能分享", Toast.LENGTH_LONG).show();
								}else{
									Toast.makeText(mContext, "本地歌曲不能分享", Toast.LENGTH_LONG).show();
								}
								return;
							}
							ShareWebsiteDialog showdialog = new ShareWebsiteDialog();
							showdialog.setDate(mCurrentTrackName,
									mCurrentArtistName,
									true,
									false,
									url,
									null);
							Dialog alert = showdialog
									.getAlertDialogInstance(mContext);
							if (!Config.DEBUG_FOR_MONKEY) {
								alert.show();
							}
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} else if (mLevel == LEVEL_RADIO_PLAYING) {
			// Pausing the radio is always allowed. Resuming needs the network unless the service
			// is already playing.
			if (v == mRadioPlayControlBtn) {
				if (mCurrentPlayState == PLAY_STATE_PLAYING) {
					updatePlayState(PLAY_STATE_PAUSED);
					OnPauseClicked();
				} else if (mCurrentPlayState == PLAY_STATE_PAUSED){
					try {
						if (!mPlayService.isPlaying() && !NetworkHelpers.isNetworkAvailable(mContext)) {
							ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
							return;
						}
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
					updatePlayState(PLAY_STATE_PLAYING);
					OnPlayClicked();
				}
			} else if (v == mRadioMyfavBtn) {
				if (!NetworkHelpers.isNetworkAvailable(mContext)) {
					ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
				} else {
					if (mIsFaved) {
						onDelToFav();
					} else {
						onAddToFav();
					}
				}
			} else if (v == mRadioNextBtn) {
				onNext();
			}
		}
	}
	
	/**
	 * Search dialog and its fields. The dialog is rebuilt on every click, and these fields point
	 * at the latest one.
	 */
	Dialog mSearchPicLyricDialog;//搜索词图对话框
	EditText mSongName;
	EditText mSingerName;
	public ImageView mSearchPicLyricButton;
	TextView mConfirmBtn2;
	/**
	 * Music only, and the service must not be idle. Needs the network. The dialog is prefilled
	 * from getShareInfo, with the cursor at the end of the title; a null title makes length()
	 * throw, so the cursor falls back to 0. A log entry records the click.
	 */
	private final View.OnClickListener mSearchPicLyricClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if(mLevel == LEVEL_MUSIC_PLAYING){
				if(!NetworkHelpers.isNetworkAvailable(mContext)){
					ToastUtils.showShortToast(mContext, "网络未能成功连接,在线功能无法使用");
					return;
				}
				getShareInfo();
				try {
					if(mPlayService.isIdle()) {
						ToastUtils.showLongToast(mContext, "没有歌曲在播放");
						return;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				LogController.createInstance(mContext).pvListClicked("spl");
			     LinearLayout context=(LinearLayout) mInflater.inflate(R.layout.layout_search_pic_lyric, null);
			     mSongName=(EditText)context.findViewById(R.id.rename_song);
			     mSongName.setText(mCurrentTrackName);
			     mSingerName=(EditText)context.findViewById(R.id.rename_artist);
			     mSingerName.setText(mCurrentArtistName);
				try {
					mSongName.setSelection(mCurrentTrackName.length());
				} catch (Exception e) {
					e.printStackTrace();
					mSongName.setSelection(0);
				}
			     mSongName.requestFocus();
			     mConfirmBtn2 = (TextView) context.findViewById(R.id.rename_create);
			     mConfirmBtn2.setOnClickListener(mSaveClicked2);
		         TextView cancleBtn =(TextView) context.findViewById(R.id.rename_cancel);
		         cancleBtn.setOnClickListener(mCancelClicked2);
		         mSearchPicLyricDialog = DialogUtils.createDialog(mContext);
		         mSearchPicLyricDialog.setContentView(context);
		         mSearchPicLyricDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        	 @Override
		        	 public void onCancel(DialogInterface dialog) {
		        		 mSearchPicLyricButton.setClickable(true);
		        	 }
		         });
				// The button stays unclickable while the dialog is open. Cancel, confirm and
				// back make it clickable again.
				mSearchPicLyricButton.setClickable(false);
		         mSearchPicLyricDialog.show();
			}else if(mLevel == LEVEL_RADIO_PLAYING) {
				ToastUtils.showShortToast(mContext, "电台部分尚不支持搜索词图功能");
			}
		}
	};
	
	/**
	 * Closes the dialog and makes the search button clickable again.
	 */
	private View.OnClickListener mCancelClicked2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mSearchPicLyricDialog != null){
				mSearchPicLyricDialog.dismiss();
			}
			mSearchPicLyricButton.setClickable(true);
		}
	};
	/**
	 * Both trimmed fields are required. Without the network, or when a field is empty, only a
	 * toast is shown and the dialog stays open for correction. Otherwise the search goes to the
	 * service, and a failure is only logged before the dialog closes.
	 */
	private View.OnClickListener mSaveClicked2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!NetworkHelpers.isNetworkAvailable(mContext)){
				ToastUtils.showShortToast(mContext, "网络未能成功连接,在线功能无法使用");
				return;
			}
			String songname=mSongName.getText().toString().trim();
			String singername=mSingerName.getText().toString().trim();
			if (TextUtils.isEmpty(songname)) {
				ToastUtils.showLongToast(mContext, "歌曲名不能为空");
			} else if (TextUtils.isEmpty(singername)) {
				ToastUtils.showLongToast(mContext, "歌手名不能为空");
			} else {
				try {
					mPlayService.searchPicLyric(songname, singername);
					ToastUtils.showShortToast(mContext, "正在搜索中");
					isSearchPicLyric = true;
			       } catch (Exception e) {
					e.printStackTrace();
				}
				if(mSearchPicLyricDialog != null){
					mSearchPicLyricDialog.dismiss();
				}
				mSearchPicLyricButton.setClickable(true);
			}
		}
	};

	/**
	 * Needed for downloads: insertToDownloadList does nothing unless this is a
	 * MusicPlayingActivity.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * Requires a bound service, a MusicPlayingActivity host and a passing preDownloadCheck. The
	 * playlist entry is found by the current audio id in the shared playlist; if it is missing,
	 * the attempt is only logged. The activity then starts the download at the current quality.
	 */
	public void insertToDownloadList() {
		if (mPlayService != null) {
			try {
				if (mActivity != null && mActivity instanceof MusicPlayingActivity) {
					if (mPlayService.preDownloadCheck()) {
						long songId = mPlayService.getAudioId();
						NowPlaylistSingleton nps = NowPlaylistSingleton.getInstance();
						BaiduMp3MusicFile item = nps.getBaiduMp3MusicFileById(songId);
						
						if (item == null) {
							mLogger.i("in insertToDownloadList, get no BaiduMp3MusicFile");
							return;
						}
						
						((MusicPlayingActivity)mActivity)
						.startDownloadItem(item, mPlayService.isHighQuality());
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Forwards the add request to the service. Remote failures are only printed.
	 */
	private void onAddToFav() {
		if (mPlayService != null) {
			try {
				mPlayService.addMyfavSong();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Forwards the delete request to the service. Remote failures are only printed.
	 */
	private void onDelToFav() {
		if (mPlayService != null) { 
			try {
				mPlayService.delMyfavSong();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void updateRightButtonImage() {
	}
	
	private boolean isIdle() {
		boolean ret = true;
		try {
			 if (mPlayService != null && !mPlayService.isIdle()) {
                 ret = false;
			 }
		} catch (RemoteException e) {
			mLogger.d("+++onPlayclicked,error");
			ret = false;
		}
		return ret;
	}
	
	/**
	 * First half of the flip: it rotates 0 to 90 degrees about the container's vertical centre
	 * line while pushing it back to a depth of 310, over 500 ms with acceleration. Fill-after
	 * holds it edge-on until the listener posts SwapViews1, which starts the second half.
	 */
	private void applyMusicRotation(int position, float start, float end) {
		if (mLevel == LEVEL_MUSIC_PLAYING) {
			final float centerX = mMusicContaierLayout.getWidth() / 2.0f;
			final float centerY = mMusicContaierLayout.getHeight() / 2.0f;
			Rotate3dAnimation rotation =
	        new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView1(position, null));
			
			mMusicContaierLayout.startAnimation(rotation);
		} else if (mLevel == LEVEL_RADIO_PLAYING) {
			final float centerX = mRadioContaierLayout.getWidth() / 2.0f;
			final float centerY = mRadioContaierLayout.getHeight() / 2.0f;
			Rotate3dAnimation rotation =
			new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView1(position, null));
			
			mRadioContaierLayout.startAnimation(rotation);
		}
	}
	
	/**
	 * Same first half for the radio container, finished through DisplayNextView2 and SwapViews2.
	 */
	private void applyRadioRotation(int position, float start, float end) {
		final float centerX = mRadioContaierLayout.getWidth() / 2.0f;
		final float centerY = mRadioContaierLayout.getHeight() / 2.0f;
		Rotate3dAnimation rotation =
				new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView2(position, null));
		mRadioContaierLayout.startAnimation(rotation);
	}

	/**
	 * 回调函数，单击“播放”时更新UI
	 */
	public void OnPlayClicked() {
		// Toggles against the service's actual state, pausing if it plays and playing otherwise.
		// Then it refreshes the time, progress and icon at once instead of waiting for the next
		// refreshNow tick. A missing service is only logged.
		try { 
			if (mPlayService != null) { 
				if (mPlayService.isPlaying()) {
					mPlayService.pause();
				} else {
					mPlayService.play();
				}
				refreshNow();
				updateControlButton(); 
			} else {
				mLogger.i("play button clicked,but mPlayService==null");
			}
		} catch (RemoteException ex) {
			
		}
	}

	/**
	 * 回调函数，单击“暂停”更新UI
	 */
	public void OnPauseClicked() {
		// Same toggle as OnPlayClicked: pause if playing, play otherwise, then an immediate
		// refresh.
		try {
			if (mPlayService != null) {
				if (mPlayService.isPlaying()) {
					mPlayService.pause();
				} else {
					mPlayService.play();
				}
				refreshNow();
				updateControlButton();
			}
		} catch (RemoteException ex) {

		}
	}
	/**
	 * 从播放服务中获得正常模式的设定，并更新UI
	 * @return 是否从播放服务设定成功
	 */
	public boolean goToNormalMode() {
		// A missing service counts as success without a toast, and a remote failure returns false.
		// The three other mode methods follow the same pattern with their own service call and
		// toast.
		boolean ret = false;
		try {
			if (mPlayService == null) {
				ret = true;
			} else {
				ret = mPlayService.setNormalMode();
				if (ret) {
					ToastUtils.showShortToast(mContext, R.string.playmode_Normal);
				}
			} 
		} catch (RemoteException ex) {
			ret = false;
		}
		return ret;
	}
	/**
	 * 从播放服务中获得单曲循环模式的设定，并更新UI
	 * @return 是否从播放服务设定成功
	 */
	public boolean goToRepeatOneMode() {
		boolean ret = false;
		try {
			if (mPlayService == null) {
				ret = true;
			} else {
				ret = mPlayService.setRepeatOneMode();
				if (ret) {
					ToastUtils.showShortToast(mContext, R.string.playmode_repeatone);
				}
			} 
		} catch (RemoteException ex) {
			ret = false;
		}
		return ret;
	}
	/**
	 * 从播放服务中获得列表循环模式的设定，并更新UI
	 * @return 是否从播放服务设定成功
	 */
	public boolean goToRepeatAllMode() {
		boolean ret = false;
		try {
			if (mPlayService == null) {
				ret = true;
			} else {
				ret = mPlayService.setRepeatAllMode();
				if (ret) {
					ToastUtils.showShortToast(mContext, R.string.playmode_repeatall);
				}
			} 
		} catch (RemoteException ex) {
			ret = false;
		}
		return ret;
	}
	/**
	 * 从播放服务中获得随机模式的设定，并更新UI
	 * @return 是否从播放服务设定成功
	 */
	public boolean goToShuffleMode() {
		boolean ret = false;
		try {
			if (mPlayService == null) {
				ret = true;
			} else {
				ret = mPlayService.setShuffleMode();
				if (ret) {
					ToastUtils.showShortToast(mContext, R.string.playmode_shuffle);
				}
			}
		} catch (RemoteException ex) {
			ret = false;
		}
		return ret;
	}
	
	/*
	 * 单击“上一首”，调用音乐播放服务
	 */
	public void onPrev() {
		// An online song cannot step back without the network, so only a toast is shown. Remote
		// failures are ignored.
		if (mPlayService != null) {
			try{
				if (!mPlayService.isPlayLocal()
						&& !NetworkHelpers.isNetworkAvailable(mContext)) {
					ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
				} else {
					mPlayService.prev();
				}
			} catch (RemoteException ex) {
			}
		}
	}
	/*
	 * 单击“下一首”，调用音乐播放服务
	 */
	public void onNext() {
		// Same network rule as onPrev. next(true) goes to the following track.
		if (mPlayService != null) {
			try {
				if (!mPlayService.isPlayLocal()
						&& !NetworkHelpers.isNetworkAvailable(mContext)) {
					ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
				} else {
					mPlayService.next(true);
				}
			} catch (RemoteException ex) {
			}
		}
	}
	
	
	/**
	 * -1 means no override. While dragging or scanning it holds the position refreshNow displays,
	 * and it is reset to -1 after a completed drag or a final scan step.
	 */
	private long mPosOverride = -1;
	private boolean mSeeking = false;
	/**
	 * Base position for scan steps. It is taken at press start and moves only when a seek is
	 * actually issued.
	 */
	private long mStartSeekPos = 0;
	/**
	 * Throttle timestamp shared by two clocks. Dragging stores elapsed realtime in ms, while
	 * scanning stores the scaled hold time; both compare against a 250-unit gap.
	 */
	private long mLastSeekEventTime;

	private boolean mFromTouch = false;
	/**
	 * Bar progress when the drag started. It is restored if the final seek is refused for lack of
	 * network.
	 */
	private int mSeekPos = 0;
	
	/**
	 * 进度条的滑动回调函数
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() { 

		// Resets the throttle so the first move updates at once, and saves the starting progress.
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
	        mLastSeekEventTime = 0;
	        mFromTouch = true;
	        mSeekPos = seekBar.getProgress();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
	        if (!fromuser || mPlayService == null) {
	        	return;
	        }
	        try {
				if (!mPlayService.isPlayLocal() && !NetworkHelpers.isNetworkAvailable(mContext)) {
					return;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	        
	        long now = SystemClock.elapsedRealtime();
	        if ((now - mLastSeekEventTime) > 250) {
	        	mLastSeekEventTime = now;
	            
	            try {
					mPlayService.duration();
				} catch (RemoteException e) {
				}
	            if (mDuration > 0) {
	            	mPosOverride = mDuration * progress / 1000;
		            if (mPosOverride > mDuration) {
		            	mPosOverride = (mDuration * 970 / 1000);
		            }
	            }
	        	
	            
	        }
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
	        try {
	        	if(mPlayService.isPlayLocal() || NetworkHelpers.isNetworkAvailable(mContext)){
	        		mPlayService.seek(mPosOverride);
	        	}else{
	        		ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
	        		seekBar.setProgress(mSeekPos);
	        		return;
	        	}
			} catch (RemoteException e) {
			}
	        refreshNow();
	        mPosOverride = -1;
	        mFromTouch = false;
		}
		
	};
	/*
	 * 长按“上一首”按钮时的回调函数，用于快退
	 */
	private RepeatingImageButton.RepeatListener mRewListener = new RepeatingImageButton.RepeatListener() {
		
		// Passes the hold duration and repeat count to onScanBackward.
		public void onRepeat(View v, long howlong, int repcnt) {
			onScanBackward(repcnt, howlong);

		}
		
	}; 
	/*
	 * 长按“下一首”按钮时的回调函数，用于快进
	 */
	private RepeatingImageButton.RepeatListener mFfwdListener = new RepeatingImageButton.RepeatListener() {
		
		
		// Passes the hold duration and repeat count to onScanForward.
		public void onRepeat(View v, long howlong, int repcnt) {
			onScanForward(repcnt, howlong);
		}
		
	};

	View.OnTouchListener mVolumeTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mLevel == LEVEL_MUSIC_PLAYING) {
				if (mVolumeView.getVisibility() == View.VISIBLE) {
					mHandler.sendEmptyMessage(MESSAGE_DISAPPEAR_VOLUM_VIEW);
				} else {
					mHandler.sendEmptyMessage(MESSAGE_SHOW_VOLUM_VIEW);
				}
			} else if (mLevel == LEVEL_RADIO_PLAYING) {
				if (mRadioVolumeView.getVisibility() == View.VISIBLE) {
					mHandler.sendEmptyMessage(MESSAGE_DISAPPEAR_VOLUM_VIEW);
				} else {
					mHandler.sendEmptyMessage(MESSAGE_SHOW_VOLUM_VIEW);
				}
			}
			return false;
		}
	};

	/*
	 * 点击播放区域时显示或隐藏音量条
	 */
	View.OnClickListener mVolumeClickListener = new View.OnClickListener() {

		// Toggles the overlay by posting SHOW or DISAPPEAR rather than animating directly, so the
		// handler's duplicate removal and the guide logic apply.
		@Override
		public void onClick(View v) {
			if (mLevel == LEVEL_MUSIC_PLAYING) {
				if (mVolumeView.getVisibility() == View.VISIBLE) {
					mHandler.sendEmptyMessage(MESSAGE_DISAPPEAR_VOLUM_VIEW);
				} else {
					mHandler.sendEmptyMessage(MESSAGE_SHOW_VOLUM_VIEW);
				}
			} else if (mLevel == LEVEL_RADIO_PLAYING) {
				if (mRadioVolumeView.getVisibility() == View.VISIBLE) {
					mHandler.sendEmptyMessage(MESSAGE_DISAPPEAR_VOLUM_VIEW);
				} else {
					mHandler.sendEmptyMessage(MESSAGE_SHOW_VOLUM_VIEW);
				}
			}
		}
	};

	/*
	 * 调用音乐播放服务，用于向前跳跃
	 */
	public void onScanForward(int repcnt, long delta) {
		
			// repcnt 0 marks the press start: it remembers the position and resets the throttle.
			// Later repeats step 2.6 s while held under 5 s and 10.4 s after that, so from 60 000
			// three early ticks give 62 600, 65 200 and 67 800. Passing the end skips to the next
			// track at 1 s. A negative repcnt forces the seek and clears the override.
			if (mPlayService != null) {
				try {
					if (repcnt == 0) {
						mStartSeekPos = mPlayService.position();
						mLastSeekEventTime = 0;
						mSeeking = false;
					} else {
						mSeeking = true;
						long newpos;
						if (delta < 5000) {
							newpos = mStartSeekPos + 2600;
							// Hold time is scaled (times 10, or 50 000 plus 40 per ms past 5 s)
							// before the 250 throttle check. A 300 ms tick then grows the scaled
							// value by at least 3000, so every tick seeks.
							delta = delta * 10; 
						} else {
							newpos = mStartSeekPos + 10400;
							delta = 50000 + (delta - 5000) * 40;
						}
						long duration = mPlayService.duration();
						if (newpos >= duration) {
							// move to next track
							mPlayService.next(true);
							mStartSeekPos = 1000;
							newpos = 1000;
						}
						if (delta - mLastSeekEventTime > 250 || repcnt < 0) {
							mPlayService.seek(newpos);
							mLastSeekEventTime = delta;
							mStartSeekPos = newpos;
						}
						if (repcnt >= 0) {
							mPosOverride = newpos;
						} else {
							mPosOverride = -1;
						}
						refreshNow();
					}
					
				} catch (RemoteException ex) {
				}
			}
			
	}
	/*
	 * 调用音乐播放服务，用于向后跳跃
	 */
	public void onScanBackward(int repcnt, long delta) {
			// Mirror of onScanForward with the same steps and scaling. Going below 0 moves to the
			// previous track and resumes 2 s before its end. For example, duration 200 000
			// restarts at 198 000.
			if (mPlayService != null) {
				try {
					if (repcnt == 0) {
						mStartSeekPos = mPlayService.position();
						mLastSeekEventTime = 0;
						mSeeking = false;
					} else {
						mSeeking = true;
						long newpos;
						if (delta < 5000) {
							delta = delta * 10; 
							newpos = mStartSeekPos - 2600;
						} else {
							delta = 50000 + (delta - 5000) * 40;
							newpos = mStartSeekPos - 10400;
						}
						if (newpos < 0) {
							// move to previous track
							mPlayService.prev();
							long duration = mPlayService.duration();
							mStartSeekPos = duration - 2000;
							newpos = duration - 2000;
						}
						if (delta - mLastSeekEventTime > 250 || repcnt < 0) {
							mPlayService.seek(newpos);
							mLastSeekEventTime = delta;
							mStartSeekPos = newpos;
						}
						if (repcnt >= 0) {
							mPosOverride = newpos;
						} else {
							mPosOverride = -1;
						}
						refreshNow();
					}
				} catch (RemoteException ex) {
				}
			}
			
	}
	
	
	/**
	 * Notifies the adapter only while the playlist panel is visible and an adapter is bound. The
	 * cast holds because only BaseAdapters from the shared playlist are ever set.
	 */
	public void refreshPlayingList() {
		if (mLevel == LEVEL_MUSIC_PLAYING) {
			if (mMusicPlaylistContainer != null 
					&& mMusicPlaylistContainer.getVisibility() == View.VISIBLE
					&& mMusicPlayList != null 
					&& mMusicPlayList.getAdapter() != null) {
				BaseAdapter ba = (BaseAdapter)mMusicPlayList.getAdapter();
				ba.notifyDataSetChanged();
			}
		} else if (mLevel == LEVEL_RADIO_PLAYING) {
			if (mRadioPlaylistContainer != null 
					&& mRadioPlaylistContainer.getVisibility() == View.VISIBLE
					&& mRadioPlayList != null 
					&& mRadioPlayList.getAdapter() != null) {
				BaseAdapter ba = (BaseAdapter)mRadioPlayList.getAdapter();
				ba.notifyDataSetChanged();
			}
		}
		
	}

	/**
	 * 打开一个音乐文件
	 * @param position 选中的歌曲在队列中的位置
	 */
	private void openMusic(int position) {
		// Delegates to MusicUtils with the queue position.
		mLogger.d("+++openMusic,position:"+position);
		MusicUtils.openMusic(position);
	}
	/**
	 * 播放选中的电台
	 */
	private void openRadio(long listId, long musicId, String from) {
		// Starts the channel through MusicUtils with the list id, the entry's mId_1 and its
		// source.
		MusicUtils.playAllRadio(mContext, listId, musicId, from);
	}

	/**
	 * Workspace page count goes to the indicator of the active layout.
	 */
	@Override
	public void onUpdateTotalNum(int num) {
		if (mLevel == LEVEL_MUSIC_PLAYING) {
			if (mDocIndicator != null) {
				mDocIndicator.setTotal(num);
			}
		} else if (mLevel == LEVEL_RADIO_PLAYING) {
			if (mRadioDocIndicator != null) {
				mRadioDocIndicator.setTotal(num);
			}
		}
	}

	/**
	 * Current Workspace page goes to the indicator of the active layout.
	 */
	@Override
	public void onUpdateCurrent(int num) {
		if (mLevel == LEVEL_MUSIC_PLAYING) {
			if (mDocIndicator != null) {
				mDocIndicator.setCurrent(num);
			}
		} else if (mLevel == LEVEL_RADIO_PLAYING) {
			if (mRadioDocIndicator != null) {
				mRadioDocIndicator.setCurrent(num);
			}
		}
	}

	/**
	 * Called when a full-screen lyric drag ends on a line; it seeks to that line's time. Any
	 * exception, including a null service, is only printed.
	 */
	@Override
	public void onLyricMoveTo(int line, long time) {
		try {
			mPlayService.seek(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
	}

	/**
	 * While dragging, shows the time under the finger and the rounded track length, then hides
	 * both labels when the drag stops.
	 */
	@Override
	public void onLyrciMove(boolean isMove, long position) {
		if (isMove) {
			mLyricTime.setVisibility(View.VISIBLE);
			mLyricLeftTime.setText(MusicUtils.makeTimeString(mContext, position/1000));
			mLyricRightTime.setText(MusicUtils.makeTimeString(mContext, (mDuration + 500) / 1000));
		} else {
			mLyricTime.setVisibility(View.GONE);
		}
	}
	private DocIndicator mRadioDocIndicator;
	private Workspace mWorkspace = null;
	private Workspace mRadioWorkspace = null;
	
	
	/**
	 * Ends a music half-flip. With a callback it runs that callback, which the second half uses to
	 * load the list. Otherwise it posts SwapViews1, so the swap runs after the current animation
	 * pass on the UI thread.
	 */
	private final class DisplayNextView1 implements Animation.AnimationListener {
        private final int mPosition;
        private OnAnimationEndListener mCallback;

        private DisplayNextView1(int position, OnAnimationEndListener cb) {
            mPosition = position;
            mCallback = cb;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
        	if (mCallback != null) {
        		mCallback.onAnimationEnd();
        	} else {
                mMusicContaierLayout.post(new SwapViews1(mPosition));
        	}
        }

        public void onAnimationRepeat(Animation animation) {
        }
	}
	
	/**
	 * Radio counterpart of DisplayNextView1, posting SwapViews2 to the radio container.
	 */
	private final class DisplayNextView2 implements Animation.AnimationListener {
        private final int mPosition;
        private OnAnimationEndListener mCallback;

        private DisplayNextView2(int position, OnAnimationEndListener cb) {
            mPosition = position;
            mCallback = cb;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
        	if (mCallback != null) {
        		mCallback.onAnimationEnd();
        	} else {
                mRadioContaierLayout.post(new SwapViews2(mPosition));
        	}
        }

        public void onAnimationRepeat(Animation animation) {
        }
	}
	
	/**
	 * Second half of the music flip, from 90 to 0 degrees with the depth shrinking from 310 to 0
	 * and deceleration. A position above -1 returns to the info panel. Otherwise the playlist is
	 * shown, and mListviewCb1 loads its data once the flip completes.
	 */
	private final class SwapViews1 implements Runnable {
        private final int mPosition;

        public SwapViews1(int postion) {
            mPosition = postion;
        }

        public void run() {
        	final float centerX = mMusicContaierLayout.getWidth() / 2.0f;
        	final float centerY = mMusicContaierLayout.getHeight() / 2.0f;
        	Rotate3dAnimation rotation;
        	if (mPosition > -1) {
        		mMusicPlaylistContainer.setVisibility(View.GONE);
        		mMusicInfoContainer.setVisibility(View.VISIBLE);
        		mMusicInfoContainer.requestFocus();
        		rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
        	} else {
        		mMusicInfoContainer.setVisibility(View.GONE);
        		mMusicPlaylistContainer.setVisibility(View.VISIBLE);
        		mMusicPlaylistContainer.requestFocus();
        		
        		rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
        		rotation.setAnimationListener(new DisplayNextView1(0, mListviewCb1));
        		
        	}
        	
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            mMusicContaierLayout.startAnimation(rotation);
        }
    }
	
	/**
	 * Radio counterpart of SwapViews1. When the playlist appears it also sets the white
	 * background, and mListviewCb2 loads the data after the flip.
	 */
	private final class SwapViews2 implements Runnable {
        private final int mPosition;

        public SwapViews2(int postion) {
            mPosition = postion;
        }

        public void run() {
        	final float centerX = mRadioContaierLayout.getWidth() / 2.0f;
        	final float centerY = mRadioContaierLayout.getHeight() / 2.0f;
        	Rotate3dAnimation rotation;
        	if (mPosition > -1) {
        		mRadioPlaylistContainer.setVisibility(View.GONE);
        		mRadioInfoContainer.setVisibility(View.VISIBLE);
        		mRadioInfoContainer.requestFocus();
        		rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
        	} else {
        		mRadioInfoContainer.setVisibility(View.GONE);
        		mRadioPlaylistContainer.setVisibility(View.VISIBLE);
        		mBgContainer.setBackgroundColor(Color.WHITE);
        		mRadioPlaylistContainer.requestFocus();
        		rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
        		rotation.setAnimationListener(new DisplayNextView2(0, mListviewCb2));
        		
        	}
        	
        	rotation.setDuration(500);
        	rotation.setFillAfter(true);
        	rotation.setInterpolator(new DecelerateInterpolator());
        	mRadioContaierLayout.startAnimation(rotation);
        }
    }
	
	/**
	 * After the flip to the playlist, binds the shared adapter lazily, or shows the empty label if
	 * there is none. An already bound adapter is only notified.
	 */
	private OnAnimationEndListener mListviewCb1 = new OnAnimationEndListener() {
		
		@Override
		public void onAnimationEnd() {

			mLogger.d("+++onAnimationEnd!! mListviewCb1");
			if (mMusicPlayList.getAdapter() == null) {
				NowPlaylistSingleton nsls = NowPlaylistSingleton.getInstance();
				BaseAdapter aa = nsls.getAdapter();
				if(aa == null) {
					showEmptyMusicPlaylist();
				} else {
					mMusicPlayList.setAdapter(aa);
					unshowEmptyMusicPlaylist();
				}
			} else {
				BaseAdapter ba = (BaseAdapter)mMusicPlayList.getAdapter();
				ba.notifyDataSetChanged();
			}
			
		}
	};
	
	/**
	 * Radio version of mListviewCb1 with the same lazy binding and notify behaviour.
	 */
	private OnAnimationEndListener mListviewCb2 = new OnAnimationEndListener() {
		
		@Override
		public void onAnimationEnd() {

			mLogger.d("+++onAnimationEnd!! mListviewCb2");
			if (mRadioPlayList.getAdapter() == null) {
				NowPlaylistSingleton nsls = NowPlaylistSingleton.getInstance();
				BaseAdapter aa = nsls.getAdapter();
				if(aa == null) {
					showEmptyRadioPlaylist();
				} else {
					unshowEmptyRadioPlaylist();
					mRadioPlayList.setAdapter(aa);
				}
			} else {
				BaseAdapter ba = (BaseAdapter)mRadioPlayList.getAdapter();
				ba.notifyDataSetChanged();
			}
			
		}
	};
	
	/*
	 * 绕Y轴的3D翻转动画，通过Camera和Matrix实现
	 */
	static class Rotate3dAnimation extends Animation {
	    /**
	     * Y-axis flip. Degrees go linearly from start to end, for example 45 at halfway through 0
	     * to 90. Depth grows with time when reversed and shrinks otherwise, so at halfway it is
	     * 155. Translating by minus the centre before and plus the centre after makes the centre
	     * the pivot. The Camera is created in initialize, which runs before any transformation.
	     */
	    private final float mFromDegrees;
	    private final float mToDegrees;
	    private final float mCenterX;
	    private final float mCenterY;
	    private final float mDepthZ;
	    private final boolean mReverse;
	    private Camera mCamera;

	    public Rotate3dAnimation(float fromDegrees, float toDegrees,
	            float centerX, float centerY, float depthZ, boolean reverse) {
	        mFromDegrees = fromDegrees;
	        mToDegrees = toDegrees;
	        mCenterX = centerX;
	        mCenterY = centerY;
	        mDepthZ = depthZ;
	        mReverse = reverse;
	    }

	    @Override
	    public void initialize(int width, int height, int parentWidth, int parentHeight) {
	        super.initialize(width, height, parentWidth, parentHeight);
	        mCamera = new Camera();
	    }

	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	        final float fromDegrees = mFromDegrees;
	        float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

	        final float centerX = mCenterX;
	        final float centerY = mCenterY;
	        final Camera camera = mCamera;

	        final Matrix matrix = t.getMatrix();

	        camera.save();
	        if (mReverse) {
	            camera.translate(0, 0, mDepthZ * interpolatedTime);
	        } else {
	            camera.translate(0, 0, mDepthZ * (1.0f - interpolatedTime));
	        }
	        camera.rotateY(degrees);
	        camera.getMatrix(matrix);
	        camera.restore();

	        matrix.preTranslate(-centerX, -centerY);
	        matrix.postTranslate(centerX, centerY);
	    }
	}

    /**
     * Replaces the view swap at the end of the second flip half, so list data loads only after the
     * panel is facing front.
     */
    public interface OnAnimationEndListener {
    	public void onAnimationEnd();
    }
    
    /**
     * add for night mode
     */
	private boolean mNightMode;
	/**
	 * Title and artist cached by getShareInfo. They prefill the search dialog and feed the
	 * auto-sync search.
	 */
	String mCurrentTrackName;
	String mCurrentArtistName;
	/**
	 * Song id used for sharing. It is -1 until getShareInfo succeeds.
	 */
	long url=-1;
	private PreferencesController mPreferenceController;

	/**
	 * In music it sets the container and list to the night colour or white, switches the adapter's
	 * item style (cast to MusicPlaylistItemAdapter) and swaps the list divider. In radio it reads
	 * mNightMode, which every caller in this class passes as the argument, and sets the list
	 * colour and divider.
	 */
	protected void switchNightMode(boolean nightMode) {
		if (mLevel == LEVEL_MUSIC_PLAYING) {
			int color = getResources().getColor(R.color.night_mode_color_window_bg);
			if (mBgContainer != null) {
				mBgContainer.setBackgroundColor(nightMode ? color : Color.WHITE);
			}
			
			if (mMusicPlayList != null) {
				mMusicPlayList.setBackgroundColor(nightMode ? color : Color.WHITE);
			}
				
			NowPlaylistSingleton nps = NowPlaylistSingleton.getInstance();
			if (nps != null) {
				if (nps.getAdapter() != null) {
					((MusicPlaylistItemAdapter) nps.getAdapter()).switchNightMode(nightMode);
				}
				
				if (nightMode) {
					mMusicPlayList.setDivider(mContext.getResources().getDrawable(R.drawable.line_list_cross_night));
				} else {
					mMusicPlayList.setDivider(mContext.getResources().getDrawable(R.drawable.line_list_cross));
				}
			}
		} else if (mLevel == LEVEL_RADIO_PLAYING) {
			if (mNightMode) {
				int color = getResources().getColor(R.color.night_mode_color_window_bg);
				if (mRadioPlayList != null) {
					mRadioPlayList.setBackgroundColor(color);
					mRadioPlayList.setDivider(mContext.getResources().getDrawable(R.drawable.line_list_cross_night));
				}	
			} else {
				if (mRadioPlayList != null) {
					mRadioPlayList.setDivider(mContext.getResources().getDrawable(R.drawable.line_list_cross));
				}
			}
		}
		
	}

	/**
	 * Ignores empty keys. "night_mode" re-reads the flag and restyles the views.
	 * "auto_sync_lyric_image" starts a picture and lyric search when syncing is on and a title and
	 * artist are cached.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (StringUtils.isEmpty(key)) {
				return;
			}
			
			if (key.equals("night_mode")) {
				mNightMode = sharedPreferences.getBoolean(key, false);
				switchNightMode(mNightMode);
			} else if (key.equals("auto_sync_lyric_image")) {
				try {
					if (mPreferenceController.getSyncLyrAndIma()
							&& mCurrentTrackName != null && mCurrentArtistName != null) {
						mPlayService.searchPicLyric(mCurrentTrackName,
								mCurrentArtistName);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Removes the listener registered in the constructors, so preference changes stop reaching
	 * this view.
	 */
	public void deletePreferencesListener() {
		if ( mPreferenceListener != null ) {
			mPreferenceController.removeListener( mPreferenceListener );
		}
	}

	/*
	 * 带有独立Looper的低优先级工作线程
	 */
	private static class Worker implements Runnable {
		private final Object mLock = new Object();
		private Looper mLooper;

		Worker(String name) {
			Thread t = new Thread(null, this, name);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
			synchronized (mLock) {
				while (mLooper == null) {
					try {
						mLock.wait();
					} catch (InterruptedException ex) {
					}
				}
			}
		}

		public Looper getLooper() {
			return mLooper;
		}

		public void run() {
			synchronized (mLock) {
				Looper.prepare();
				mLooper = Looper.myLooper();
				mLock.notifyAll();
			}
			Looper.loop();
		}

		public void quit() {
			mLooper.quit();
		}
	}
}
