/*
 * Custom LinearLayout that inflates the mini player bar, shows the current track and playback
 * progress read from a bound IMusicPlayService, and turns taps into service calls. Service calls
 * are skipped until bindPlayService supplies a service. updateTrackInfo caches the duration that
 * refreshNow divides by, so progress stays at zero until it has run with a positive duration.
 * Holding the next button scans forward through onScanForward, which seeks the service and sets
 * mPosOverride so that refreshNow draws the scan position instead of the service position.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.Config;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.AlwaysMarqueeTextView;
import com.ixderex.mp3.qianqian.android.widget.RepeatingImageButton;

import java.util.Date;

/**
 * Widget used for MusicPlayerMinibar
 *
 */
public class MusicPlayerMinibar extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Values for mCurrentPlayState, which onClick uses to choose between OnPauseClicked and
     * OnPlayClicked; updatePlayState maps anything outside 0..2 to PLAY_STATE_IDLE.
     */
    public static final int PLAY_STATE_IDLE = 0;
    public static final int PLAY_STATE_PAUSED = 1;
    public static final int PLAY_STATE_PLAYING = 2;
    MyLogger mLogger = MyLogger.getLogger("MusicPlayerMinibar");
    
    ViewGroup mMiniBarContainer;
    AlwaysMarqueeTextView mMusicTrackName;
    TextView mMusicArtistName;
    RepeatingImageButton mMusicNextBtn;
    ImageView mMusicAlbumImage;
    ImageButton mMusicPlayControlBtn;
    RepeatingImageButton mMusicPrevBtn;
    SeekBar mMusicPlayProgress;
    TextView mSepText;
    
    /**
     * Track length cached by updateTrackInfo from the service and clamped to at least 0;
     * refreshNow only draws progress when it is above 0.
     */
    private long mDuration;
    private int mPlayListType;
    private boolean mPaused;
    /**
     * Starts as paused, so the first play-button tap that reaches the state check takes the
     * PLAY_STATE_PAUSED branch.
     */
    private int mCurrentPlayState = PLAY_STATE_PAUSED;
    /**
     * A value of -1 means refreshNow asks the service for the position; during a scan it holds the
     * target position so the bar follows the scan before the service catches up.
     */
    private long mPosOverride = -1;
    /**
     * Scaled scan time of the last real seek; onScan methods seek only once the scaled time has
     * moved more than 250 past it.
     */
    private long mLastSeekEventTime;


    Context mContext;
    Resources mRes;
    LayoutInflater mInflater;
    private IMusicPlayService mPlayService;

    private Animation mAlbumImageAppearAnim;
    private Animation mAlbumImageAwayAnim;
    private Animation mAlbumImageBackAnim;
    
    /**
     * Inflates the bar layout into this view first, because initViews looks up child views by id
     * and would find nothing before inflation.
     */
    public MusicPlayerMinibar(Context context,AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mRes = mContext.getResources();
        this.mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.layout_mini_bar, this, true);
        initViews();
        initAnimationObjects();
    }

    public static final int REPEAT_BUTTON_INTERVAL = 300;
    
    /**
     * Until this is called, refreshNow returns 500 without touching the views and the control
     * methods do nothing.
     */
    public void bindPlayService(IMusicPlayService ipsi){
        mPlayService = ipsi;
    }

    
	private boolean mSeeking = false;
	private long mStartSeekPos = 0;
    private boolean mFromTouch = false;
    private int mSeekPos = 0;

    private RepeatingImageButton.RepeatListener mRewListener = new RepeatingImageButton.RepeatListener() {
		public void onRepeat(View v, long howlong, int repcnt) {
			onScanBackward(repcnt, howlong);
		}
	};
	
    /**
     * Repeat events from the next button (attached in initViews) become forward scans.
     */
    private RepeatingImageButton.RepeatListener mFfwdListener = new RepeatingImageButton.RepeatListener() {
		public void onRepeat(View v, long howlong, int repcnt) {
			onScanForward(repcnt, howlong);	
		}
	};
	
    /**
     * Returns the delay before the next refresh: the time left to the next whole second of
     * playback, or 500 when there is no service or the call fails.
     */
    public long refreshNow() {
    	long ret = 500;
    	if(mPlayService == null){
    		return ret;
    	}
        try {
        	long pos;
        	// A scan in progress overrides the service position so the bar shows where the scan is
        	// heading.
        	if (mPosOverride < 0) {
                pos = mPlayService.position();
			} else {
				pos = mPosOverride;
			}
        	// For example pos 12345 gives 1000 - 345 = 655, so the next refresh lands on the
        	// second boundary.
        	ret = 1000 - (pos % 1000);
        	long downloadPro = mPlayService.getDownloadProgress();
        	// A negative download progress is drawn as empty secondary progress.
        	if(downloadPro<0)downloadPro = 0;
    		updateControlButton();
            if (pos >= 0 && mDuration > 0) {
                // Snaps to the end when pos is within about one second of the duration; for
                // example with mDuration 240500 any pos from 239000 to 241999 becomes 240500 and
                // the bar shows 1000 of 1000, otherwise pos 60000 gives 1000*60000/240500 = 249.
                if ( (pos / 1000) >= (mDuration / 1000 - 1) && (pos / 1000) < (mDuration / 1000 + 2)){
                    pos = mDuration;
                    mMusicPlayProgress.setProgress((int) (1000 * pos / mDuration));
                    mMusicPlayProgress.setSecondaryProgress((int)downloadPro);
                } else {
	              mMusicPlayProgress.setProgress((int) (1000 * pos / mDuration));
	              mMusicPlayProgress.setSecondaryProgress((int)downloadPro);
	            }
            }else {
            	mMusicPlayProgress.setProgress(0);
            	mMusicPlayProgress.setSecondaryProgress(0);
            }

        } catch (RemoteException ex) {
        	 ret = 500;
		}
        return ret;
    }
    
    /**
     * Without a service, or if isPlaying fails before an icon is set, the icon is left as the play
     * image or unchanged.
     */
    public void updateControlButton(){
    	try {
            if (mPlayService!= null && mPlayService.isPlaying()) {
    		    mMusicPlayControlBtn.setImageDrawable(mRes.getDrawable(R.drawable.button_general_mini_playing_suspension));
    		}else {
    		    mMusicPlayControlBtn.setImageDrawable(mRes.getDrawable(R.drawable.button_general_mini_playing_play));
    		}
    	} catch (RemoteException ex) {
    	}
    }
    
    /**
     * Also refreshes mDuration, which refreshNow depends on, so call this whenever the track
     * changes.
     */
    public void updateTrackInfo() {
        if(mPlayService == null)return;
        try {
            mPlayService.getPath();
            mPlayService.getAudioId();
            String currentTrackName = mPlayService.getAudioName();
            String currentArtistName = mPlayService.getArtistName();
            mDuration = mPlayService.duration();
            StringBuilder builder = new StringBuilder();
            // An empty track name shows the slogan text and ignores the artist.
            if(StringUtils.isEmpty(currentTrackName)){
                builder.append(mRes.getString(R.string.slogan));
                mMusicTrackName.setText(builder);
            } else {
            	if(currentTrackName.equalsIgnoreCase(MusicPlaylistItemAdapter.UNKNOWN_STRING)){
                	builder.append(mRes.getString(R.string.unknown_song_name));
                } else {
                    builder.append(currentTrackName);
                }
                // Length of the track part only, so the span below styles the track name and
                // leaves the " - artist" suffix in the view's default appearance.
                int len = builder.length();
                if(!StringUtils.isEmpty(currentArtistName)){
                	if(currentArtistName.equalsIgnoreCase(MusicPlaylistItemAdapter.UNKNOWN_STRING)){
                		builder.append(" - ").append(mRes.getString(R.string.unknown_artist_name));
                	} else {
                		builder.append(" - ").append(currentArtistName);
                	}
                }else {
                	builder.append("");
                }
                float trackNameFontSize = mRes.getDimension(R.dimen.minibar_trackname_size);
                SpannableStringBuilder ssb = new SpannableStringBuilder(builder.toString());              
                // White text at the minibar track name dimension, with no font family and style 0.
                TextAppearanceSpan trackNameSpan = new TextAppearanceSpan("",0,(int) trackNameFontSize,ColorStateList.valueOf(Color.WHITE),null);
                ssb.setSpan(trackNameSpan, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mMusicTrackName.setText(ssb);
            }
            // A negative duration from the service is stored as 0, which makes refreshNow draw an
            // empty bar.
            if (mDuration <0) { mDuration = 0; }
            mLogger.d("+++updateTrackInfo,audioName:"+currentTrackName);

        } catch (RemoteException ignored) {
        }
    }
    
    public void updateTrackImage(Drawable msuicAlbumImage){
    	if(msuicAlbumImage!=null){
    		 if(mMusicAlbumImage!= null){
    			   mMusicAlbumImage.setImageDrawable(msuicAlbumImage);
    		     }
    	        }
    }
    
    /**
     * Unlike the single-argument overload, this also plays the appear animation, but only for a
     * non-default image while the image view is visible.
     */
    public void updateTrackImage(Drawable msuicAlbumImage, boolean isDefaultImage){
        if (msuicAlbumImage != null) {
            Log.i("SH", "music  Anima in isDefault=" + isDefaultImage);
            if (mMusicAlbumImage != null) {
                mMusicAlbumImage.setImageDrawable(msuicAlbumImage);
                if (mMusicAlbumImage.getVisibility() == View.VISIBLE && ! isDefaultImage) {
                    mMusicAlbumImage.startAnimation(mAlbumImageAppearAnim);
                }
            }
        }
    }

    /**
     * Taps on the bar background or album art open the playing screen; the next and play buttons
     * act on the service.
     */
    public void onClick(View v) {
        if(v==mMiniBarContainer||v == mMusicAlbumImage){
            try {
                // Records whether the playing screen is opened for radio (2) or for normal
                // playback (1) before starting it.
                if(mPlayService != null && mPlayService.isPlayRadio()){
                    MusicUtils.mPlayIterfaceType=2;
                }else {
                    MusicUtils.mPlayIterfaceType=1;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // When this debug flag is on the playing screen is never opened, but the interface
            // type above is still set.
            if(!Config.DEBUG_FOR_MONKEY_ONLINE_ONLY) {
                Intent currentplayliving = new Intent(mContext, MusicPlayingActivity.class);
                currentplayliving.putExtra("play_title", mPlayListType);
                currentplayliving.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(currentplayliving);
            }
        } else if (v == mMusicNextBtn) {
        	mLogger.i("UI NEXT");
        	long s = new Date().getTime();
        	onNext();
        	mLogger.i("UI NEXT COST " + (new Date().getTime()-s));
        } else if (v == mMusicPlayControlBtn && mPlayService != null) {
            try {
                // Order matters: the network check only applies when nothing is playing and the
                // source is not local, and an idle service is started by broadcast rather than by
                // play().
                if (!mPlayService.isPlaying() && !mPlayService.isPlayLocal() && !NetworkHelpers.isNetworkAvailable(mContext)) {
                    ToastUtils.showLongToast(mContext,"网络未能成功连接,在线功能无法使用");
                } else if (mPlayService.isIdle()) {
                    Intent intent = new Intent("com.ixderex.qianqian.widget.play");
                    mContext.sendBroadcast(intent);
                } else if (mCurrentPlayState == PLAY_STATE_PLAYING) {
                    updatePlayState(PLAY_STATE_PAUSED);
                    OnPauseClicked();
                } else if (mCurrentPlayState == PLAY_STATE_PAUSED) {
                    updatePlayState(PLAY_STATE_PLAYING);
                    OnPlayClicked();
                } else {
                	mLogger.i("NO STATE");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Consuming every touch on the progress bar means the user cannot drag it; it only displays
     * progress.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mMusicPlayProgress) {
            return true;        //true to consume the event
        }
        return false;
    }

    private void initViews(){
        //初始化歌曲名字
        mMusicTrackName = (AlwaysMarqueeTextView) findViewById(R.id.mb_player_music_tracktitle);
        mMusicTrackName.requestFocus();

        //专辑图片
        mMusicAlbumImage = (ImageView) findViewById(R.id.mb_music_image);
        mMusicAlbumImage.setOnClickListener(this);

        mMiniBarContainer = (ViewGroup) findViewById(R.id.mb_container);
        mMiniBarContainer.setOnClickListener(this);

        mMusicPlayProgress = (SeekBar) findViewById(R.id.mb_progress_bar);
        // Progress is expressed in thousandths of the track, matching the 1000 * pos / mDuration
        // arithmetic in refreshNow.
        mMusicPlayProgress.setMax(1000);
        mMusicPlayProgress.setOnTouchListener(this);

        mMusicPlayControlBtn = (ImageButton) findViewById(R.id.mb_player_music_play_control);
        mMusicPlayControlBtn.requestFocus();
        mMusicPlayControlBtn.setOnClickListener(this);
        
        mMusicNextBtn = (RepeatingImageButton) findViewById(R.id.mb_player_music_next);
        mMusicNextBtn.setOnClickListener(this);
        // Holding the next button scans forward; a plain click still goes to onClick and skips the
        // track.
        mMusicNextBtn.setRepeatListener(mFfwdListener, REPEAT_BUTTON_INTERVAL);
    }

    private void initAnimationObjects(){
        mAlbumImageAppearAnim = AnimationUtils.loadAnimation(mContext, R.anim.album_image_appear);
        mAlbumImageAwayAnim = AnimationUtils.loadAnimation(mContext, R.anim.album_image_away);
        // When the away animation ends the album image is removed from layout with GONE.
        mAlbumImageAwayAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (mMusicAlbumImage != null) {
                    mMusicAlbumImage.setVisibility(View.GONE);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        mAlbumImageBackAnim =  AnimationUtils.loadAnimation(mContext, R.anim.album_image_back);
    }

    
    /**
     * Toggles on the service's own playing state, then redraws progress and the button icon.
     */
    public void OnPlayClicked () {
        try {
			if(mPlayService != null){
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
		} catch (RemoteException e) {
		}
    }
    
    /**
     * Same toggle as OnPlayClicked, so the result depends on the service's playing state, not on
     * the method name.
     */
    public void OnPauseClicked () {
        try {
            if(mPlayService != null){
                if (mPlayService.isPlaying()) {
                    mPlayService.pause();
                } else {
                    mPlayService.play();
                } 
                refreshNow();
                updateControlButton();
            } 
        } catch (RemoteException e) {
        }
    }
    

	/**
	 * For example updatePlayState(5) or updatePlayState(-1) stores PLAY_STATE_IDLE.
	 */
	public void updatePlayState(int playState) {
		mCurrentPlayState = (playState >=0 && playState <=2) ? playState : PLAY_STATE_IDLE ;
	}
	
	/**
	 * Online playback without a network only shows a toast and does not move to the previous
	 * track.
	 */
	public void onPrev() {
		if(mPlayService != null){
            try {
                if(!mPlayService.isPlayLocal() && !NetworkHelpers.isNetworkAvailable(mContext) ){
                    ToastUtils.showLongToast(mContext,"网络未能成功连接,在线功能无法使用");
                }else{
                    mPlayService.prev();
                }
            } catch (RemoteException ignored) {
            }
        }
	}
	
	/**
	 * Same network rule as onPrev, then asks the service for the next track with true.
	 */
	public void onNext() {
		if(mPlayService != null){
            try {
                if(!mPlayService.isPlayLocal() && !NetworkHelpers.isNetworkAvailable(mContext) ){
                    ToastUtils.showLongToast(mContext,"网络未能成功连接,在线功能无法使用");
                }else{
            		 mPlayService.next(true);
                }
            } catch (RemoteException ignored) {
            }
		}
	}
	
	/**
	 * A repcnt of 0 starts a scan by remembering the current position; later repeats step forward
	 * from it.
	 */
	public void onScanForward(int repcnt, long delta) {
		if(mPlayService != null){
			try {
				if (repcnt == 0) {
					mStartSeekPos = mPlayService.position();
					mLastSeekEventTime = 0;
					mSeeking = false;
				} else {
					mSeeking = true;
					long newpos;
					// Each step is 2600 while the hold is under 5000, then 10400; delta is
					// rescaled for throttling, e.g. a hold of 300 becomes 3000 and a hold of 6000
					// becomes 50000 + 1000*40 = 90000.
					if (delta < 5000) {
						// seek at 10x speed for the first 5 seconds
						newpos = mStartSeekPos + 2600;
						delta = delta * 10;
					} else {
						// seek at 40x after that
						newpos = mStartSeekPos + 10400;
						delta = 50000 + (delta - 5000) * 40;
					}
					long duration = mPlayService.duration();
			        // Overrunning the track moves to the next one and restarts the scan at 1000.
			        if(newpos>=duration){
			            //如果往前滚动滚过头了，则跳到下一首，从1秒处重新开始滚动
			            mPlayService.next(true);
			            newpos = mStartSeekPos = 1000;
			        }
					// Throttles seeks to scaled gaps above 250; a negative repcnt always seeks.
					// When the seek is skipped mStartSeekPos is unchanged, so the next repeat
					// steps from the same base.
					if (delta - mLastSeekEventTime > 250 || repcnt < 0) {
						mPlayService.seek(newpos);
						mLastSeekEventTime = delta;
						mStartSeekPos = newpos;
					}
					// A negative repcnt clears the override so refreshNow reads the service
					// position again.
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
	 * Mirror of onScanForward, stepping backward by 2600 or 10400 with the same delta scaling and
	 * throttling.
	 */
	public void onScanBackward(int repcnt, long delta) {
		if(mPlayService != null){
			try {
				if (repcnt == 0) {
					mStartSeekPos = mPlayService.position();
					mLastSeekEventTime = 0;
					mSeeking = false;
				} else {
					mSeeking = true;
					long newpos;
					if (delta < 5000) {
						// seek at 10x speed for the first 5 seconds
						delta = delta * 10;
						newpos = mStartSeekPos - 2600;
					} else {
						// seek at 40x after that
						delta = 50000 + (delta - 5000) * 40;
						newpos = mStartSeekPos - 10400;
					}
					// Going past the start moves to the previous track and continues from 2000
					// before its end, as reported by duration() after prev().
					if (newpos < 0) {
						// move to previous track
						mPlayService.prev();
						long duration = mPlayService.duration();
						mStartSeekPos = duration-2000;
						newpos = duration-2000;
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
	 * Only the bar background changes between the night and normal drawables.
	 */
	public void switchNightMode(boolean isNightModeOn){
	    int id;
        if (isNightModeOn) {
        	id = R.drawable.night_mode_general_playing_black;
        } else {
        	id = R.drawable.general_playing_black;
        }
        mMiniBarContainer.setBackgroundResource(id);

	}
	
	/**
	 * Sent as the "play_title" extra when the playing screen is opened from onClick.
	 */
	public void setPlayListType(int type){
	    mPlayListType = type;
	}
}
