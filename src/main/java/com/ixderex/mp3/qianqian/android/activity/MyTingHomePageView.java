/*
 * Shows the signed-in user's profile page: nickname, avatar, a listening-count line, and two
 * entries that open the favourites and the song lists. The constructor inflates the layout, binds
 * the views, wires the click listeners and applies the night mode stored in preferences.
 * updateData() starts an OnlineDataScanner with the login's bduss and token. Its result comes back
 * through mHandler, which hides the loading view, fills the views and stores the profile in mTuid;
 * two error codes send the user to LoginActivity instead. The click handlers read mTuid and
 * forward to the MyTingActivity given by setActivity(), and skip the call when none was given.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.business.xml.type.TingUsrInfoData;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MyTingHomePageView extends BaseLevelView {

    MyLogger mLogger = MyLogger.getLogger("TingPlazaHomePageView");

    Context mContext;
    Resources mRes;

    LoginHelper mLoginHelper = null;
    private int mCurrentPage = 0;
    private final int TOTAL_PAGE_COUNT = 4;
    private final int PAGE_NUM = 3;


    // Receives the user info loaded by the OnlineDataScanner started in updateData()
    private Handler mHandler = new Handler() {

        // The no-argument Handler binds to the Looper of the thread that builds this view, so
        // messages from the scanner are handled on that thread and may touch the views directly.
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // Matches the what value 1 that updateData() passes to OnlineDataScanner.
            case 1:
                TingUsrInfoData tuid = (TingUsrInfoData) msg.obj;
                // The spinner is hidden even when the message carries no data.
                unShowLoadingView();
                if (tuid != null) {
                    // Runs before the error checks, so mTuid and the views are updated even for a
                    // response that carries an error code.
                    updateTingUsrBaseInfo(tuid);

                    // Calling equals on the literal means a null mErrno simply falls through. The
                    // static home-page flag is set before LoginActivity starts, with the extra
                    // "action" set to "active".
                    if ("22453".equals(tuid.mErrno)) {
                        Log.d("liyl", "22453 22453");
                        Intent intent = new Intent();
                        intent.putExtra("action", "active");
                        intent.setClass(mContext, LoginActivity.class);
                        OnlineDataController.mUserFavChangeForHomepage = true;
                        mContext.startActivity(intent);
                    } else if ("22452".equals(tuid.mErrno)) {
                        Log.d("liyl", "22452 22452");
                        // For this code the stored login status is cleared first, then
                        // LoginActivity opens with action "login".
                        mLoginHelper.clearStatus();
                        Intent intent = new Intent();
                        intent.putExtra("action", "login");
                        intent.setClass(mContext, LoginActivity.class);
                        OnlineDataController.mUserFavChangeForHomepage = true;
                        mContext.startActivity(intent);
                    }

                }
                break;
            default:
                break;
            }
        };

    };
	private LinearLayout mLoadingView;
	private ProgressBar mLoadingCircular;
	private TextView mLoadingText;
	ListView mListView;
	TextView mNoItems;
	BaseAdapter mAdapter;
	MyTingActivity mMytingActivity;
	ImageButton mBackButton;
	ArrayList<BaiduMp3MusicFile> mDatas;
	
	ImageView mTingUserImageView;
	TextView mNickNameView;
	private OnlineDataController mOdc;
	/**
	 * Last profile received; it stays null until the first non-null result arrives, and the click
	 * handlers treat null as no data.
	 */
	private TingUsrInfoData mTuid = null;
	TextView mMyfavSongsView;
	TextView mMyfavAlbumsView;
	TextView mTingAgeView;
	ImageView line1;
	ImageView line2;
	TextView mTingAga;
	ViewGroup mFrame1;
	
	
	private TextView mTitleView;
	private View mTitleBar;
	
	LayoutInflater mInflater;
	
	OnlineDataScanner mOnlineDataScanner;
	ImageView mTitleLogo;
	private View mContainer;
	private Button mTitleRightButton;
	
	private Drawable mTipDrawable01;
	private Drawable mTipDrawable02;
	/**
	 * Copied from the profile's mTingAge, or "" when that field is empty; it stays null until a
	 * profile arrives. isGetData() reads it.
	 */
	private String mTingAge;
	
	ImageView line3;
	
	
    public MyTingHomePageView(Context context) {
        this(context, null);
    }
	
    public MyTingHomePageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mRes = mContext.getResources();
        mOdc = new OnlineDataController(mContext);
        mLoginHelper = LoginHelper.getInstance(mContext);

        // The views are not bound yet, so every null check inside skips its setter and this call
        // changes nothing. The labels shown at start come from the layout.
        updateTingUsrBaseInfo(null);
        
        PreferencesController pc = PreferencesController.getPreferences(context);
        
        mInflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below can find them.
        mInflater.inflate(R.layout.myting_homepage_layout, this, true);
        
        mContainer = findViewById(R.id.content_wrapper);
        
        mTingUserImageView = (ImageView) findViewById(R.id.myting_homepage_usr_image);
        
        mNickNameView = (TextView) findViewById(R.id.myting_homepage_nickname);
        mTingAgeView = (TextView) findViewById(R.id.myting_homepage_ting_year);
        mTingAga = (TextView) findViewById(R.id.myting_age);
        mMyfavSongsView = (TextView) findViewById(R.id.myting_homepage_fav_song);
        // Needs a network connection. Clicks are ignored until a profile with a non-empty
        // mAlbumFavNum and mSongfavNum has been received. After that it opens the favourite album songs.
        mMyfavSongsView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!NetworkHelpers.isNetworkAvailable(mContext)){
					ToastUtils.showShortToast(mContext, "网络未能成功连接,在线功能无法使用");
				}else{
					if(mTuid == null || StringUtils.isEmpty(mTuid.mAlbumFavNum) || StringUtils.isEmpty(mTuid.mSongfavNum)){
						return;
					}
					gotoMyfavSongsAblum();
				}
				
				
			
			}
        	
        });
        
        mTitleBar = findViewById(R.id.title_bar);
        mTitleView = (TextView) findViewById(R.id.title_bar_title);
        mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
        mBackButton.setVisibility(GONE);
        mTitleLogo =(ImageView) findViewById(R.id.title_bar_logo);
        mTitleLogo.setVisibility(GONE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs setActivity() to have been called; otherwise mMytingActivity is null here.
                mMytingActivity.gotoPreviouLevel();
            }
        });
        
        mTitleView.setText(mRes.getString(R.string.tab_my_music));
        
     
        mMyfavAlbumsView = (TextView) findViewById(R.id.myting_homepage_fav_album);
        mMyfavAlbumsView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(!NetworkHelpers.isNetworkAvailable(mContext)){
					ToastUtils.showShortToast(mContext, "网络未能成功连接,在线功能无法使用");
				}else{
					// Only the album count is required here, because this path parses nothing
					// else.
					if(mTuid == null || StringUtils.isEmpty(mTuid.mAlbumFavNum)){
						return;
					}
					
				  	BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
	                // The album count travels in mId_1. For example, "12" becomes 12L; a
	                // non-numeric value makes Long.parseLong throw NumberFormatException inside
	                // the click.
	                bmmf.mId_1 = Long.parseLong(mTuid.mAlbumFavNum);
	                if(mMytingActivity != null){
	    				mMytingActivity.onCustomSongList(bmmf);
	    			}
				}
            	
            	           	
            }
            
        });

        mLoadingView = (LinearLayout)findViewById(R.id.myting_homepage_loading_container);
        mLoadingCircular = (ProgressBar)mLoadingView.findViewById(R.id.myting_homepage_loading_circular);
        mLoadingText = (TextView)mLoadingView.findViewById(R.id.myting_homepage_loading_text);
        mFrame1 = (ViewGroup)findViewById(R.id.myting_homepage_up);
        line1=(ImageView) findViewById(R.id.myting_homepage_line1);
        line2=(ImageView) findViewById(R.id.myting_homepage_line2);
        line3=(ImageView) findViewById(R.id.myting_homepage_line3);
        // Must come after every findViewById, because switchNightMode dereferences mFrame1, the
        // text views, the title bar and the three lines without null checks.
        switchNightMode(pc.getNightMode());
        
       
        
    } 
    
    
    @Override
    public void switchNightMode(boolean nightMode) {
        // Both branches set the same views, so switching back and forth fully restores either
        // look. The one difference is the title: night mode gives it a color state list, while day
        // mode gives it plain white.
        super.switchNightMode(nightMode);

        if (nightMode) {
            int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);

            if (mContainer != null) {
                mContainer.setBackgroundColor(color);
            }
            Drawable background = getResources().getDrawable(R.drawable.night_mode_general_backplane_album_ash);
            mFrame1.setBackgroundDrawable(background);
            ColorStateList textColor1 = getResources().getColorStateList(R.color.night_mode_textcolor_grid_item);
            mNickNameView.setTextColor(textColor1);
            mMyfavSongsView.setTextColor(textColor1);
            mMyfavAlbumsView.setTextColor(textColor1);
            mTitleView.setTextColor(textColor1);
            ColorStateList textColor2 = getResources().getColorStateList(R.color.night_mode_textcolor_grid_item_2);
            mTingAgeView.setTextColor(textColor2);
            mTingAga.setTextColor(textColor2);
            mTitleBar.setBackgroundResource(R.drawable.night_mode_general_title_bg);
            line1.setImageDrawable(getResources().getDrawable(R.drawable.line_list_cross_night));
            line2.setImageDrawable(getResources().getDrawable(R.drawable.line_list_cross_night));
            line3.setImageDrawable(getResources().getDrawable(R.drawable.line_list_cross_night));
            
         
        } else {
        	int color = mContext.getResources().getColor(R.color.color_window_bg);

            if (mContainer != null) {
                mContainer.setBackgroundColor(color);
            }
            Drawable background = getResources().getDrawable(R.drawable.general_backplane_album_ash);
            mFrame1.setBackgroundDrawable(background);
            ColorStateList textColor1 = getResources().getColorStateList(R.color.textcolor_grid_item);
            mNickNameView.setTextColor(textColor1);
            mMyfavSongsView.setTextColor(textColor1);
            mMyfavAlbumsView.setTextColor(textColor1);
            mTitleView.setTextColor(android.graphics.Color.WHITE);
            
            ColorStateList textColor2 = getResources().getColorStateList(R.color.textcolor_grid_item_2);
            mTingAgeView.setTextColor(textColor2);
        	mTingAga.setTextColor(textColor2);
        	mTitleBar.setBackgroundResource(R.drawable.general_title_bg);
        	line1.setImageDrawable(getResources().getDrawable(R.drawable.line_list_cross));
            line2.setImageDrawable(getResources().getDrawable(R.drawable.line_list_cross));
            line3.setImageDrawable(getResources().getDrawable(R.drawable.line_list_cross));
            
           
        }

    }
    
    
    /**
     * Packs the song count into mId_1 and the album count into mId_2, both parsed with
     * Long.parseLong. A null or non-numeric count throws NumberFormatException. With no profile
     * yet, null is passed to onFavSongsList.
     */
    private void gotoMyfavSongs() {
        BaiduMp3MusicFile bmmf = null;

        if (mTuid != null) {
            bmmf = new BaiduMp3MusicFile();
            bmmf.mId_1 = Long.parseLong(mTuid.mSongfavNum);
            bmmf.mId_2 = Long.parseLong(mTuid.mAlbumFavNum);
        }
        
        if(mMytingActivity != null){
			mMytingActivity.onFavSongsList(bmmf);
		}
    }
    /**
     * Packs the counts the same way as gotoMyfavSongs but calls onFavAlbumSongs. Its click handler
     * checks that both strings are non-empty before calling, but non-numeric text would still
     * throw here.
     */
    private void gotoMyfavSongsAblum() {
        BaiduMp3MusicFile bmmf = null;

        if (mTuid != null) {
            bmmf = new BaiduMp3MusicFile();
            bmmf.mId_1 = Long.parseLong(mTuid.mSongfavNum);
            bmmf.mId_2 = Long.parseLong(mTuid.mAlbumFavNum);
        }
        
        if(mMytingActivity != null){
			mMytingActivity.onFavAlbumSongs(bmmf);
		}
    }

    /**
     * Only the album count goes in, as mId_1; null is passed when no profile has arrived.
     */
    private void gotoMyfavAlbums() {
        BaiduMp3MusicFile bmmf = null;

        if (mTuid != null) {
            bmmf = new BaiduMp3MusicFile();
            bmmf.mId_1 = Long.parseLong(mTuid.mAlbumFavNum);
        }
        
        if(mMytingActivity != null){
			mMytingActivity.onFavAlbumsList(bmmf);
		}
    }

    /**
     * Until this is called, the favourites and song-list clicks skip navigation.
     */
    public void setActivity(MyTingActivity tingPlazaActivity) {
        mMytingActivity = tingPlazaActivity;
    }

    /**
     * TextUtils.isEmpty accepts null, so this is false before any profile arrives and false when
     * mTingAge was empty; for example, "3" gives true.
     */
    public boolean isGetData(){
        return !TextUtils.isEmpty(mTingAge);
    }
    
    /**
     * A null argument only resets the two entry labels. A non-null one becomes mTuid and fills the
     * nickname, count line, labels and avatar. Each view is null-checked, so calling this before
     * inflation is harmless.
     */
    private void updateTingUsrBaseInfo(TingUsrInfoData tuid) {
       
        if (tuid == null) {
            if(mMyfavSongsView != null){
                mMyfavSongsView.setText("我的收藏");
            }
            if(mMyfavAlbumsView != null){
                mMyfavAlbumsView.setText("我的歌单");
            }
        } else {
        	mTuid = tuid;
            String username = tuid.mNickName;
            // Falls back to the user name saved in preferences when the server sends no nickname.
            if (TextUtils.isEmpty(username)) {
                username = PreferencesController.getPreferences(mContext).getUserName();;
            }
            
            if(mNickNameView != null) mNickNameView.setText(username);
            
            if(mTingAga != null){
              // mTingCount is the format argument of the myting_songcount string resource.
              String mtingcount = mContext.getString (R.string.myting_songcount, tuid.mTingCount);	
              mTingAga.setText(mtingcount);
            }
            
            if(mTingAgeView != null) {
            	String num = "";
            	if (!StringUtils.isEmpty(tuid.mTingAge)) {
					num=tuid.mTingAge;
				}
            	
            	
            	// The view shows a fixed description; the age value is kept only in mTingAge.
            	mTingAgeView.setText(R.string.myting_homepage_des);
                mTingAge = num;
            }
                
            if(mMyfavSongsView != null) {
            	String num = "";
            	if (!StringUtils.isEmpty(tuid.mSongfavNum)) {
					num=tuid.mSongfavNum;
				}
            	
                mMyfavSongsView.setText("我的收藏");
            
            }
            
            if(mMyfavAlbumsView != null) {
            	String num = "";
            	if (!StringUtils.isEmpty(tuid.mAlbumFavNum) && !StringUtils.isEmpty(tuid.mDiyFavNum)) {
					// Sums the two counts as ints, for example "3" and "4" give "7". A non-numeric
					// value throws NumberFormatException from the handler.
					num=String.valueOf(Integer.parseInt(tuid.mAlbumFavNum) + Integer.parseInt(tuid.mDiyFavNum));
				}
            	
                mMyfavAlbumsView.setText("我的歌单");
            	
            }
                
          


            if (mTingUserImageView != null) {
                // Universal Image Loader caches the avatar in memory and on disc and loads
                // mAvatarBig into the view asynchronously.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory()
                        .cacheOnDisc()
                        .build();
                ImageLoader.getInstance().displayImage(tuid.mAvatarBig, mTingUserImageView, options);
            }
        }

    }

    /**
     * Each call builds and starts a new scanner and replaces the stored reference. No loading view
     * is shown here; the result arrives in mHandler with what 1.
     */
    public void updateData() {
        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("bduss", mLoginHelper.getBduss());
        extras.put("token", mLoginHelper.getLoginToken());

        mOnlineDataScanner = new OnlineDataScanner(mContext, mHandler,
                1, extras);

        mOnlineDataScanner.start();
    }

    private void showLoadingView(String loadingInfo){
    	  mLogger.d("++showLoadingView,!!");
         if (mLoadingView != null) {

             // Only an INVISIBLE container is made visible; a GONE one stays hidden.
             if (mLoadingView.getVisibility() == View.INVISIBLE) {
                 mLoadingView.setVisibility(View.VISIBLE);
             }
             // Null text keeps whatever message is already shown.
             if (mLoadingText != null && loadingInfo != null) {
                 mLoadingText.setText(loadingInfo);
             }
             showLoadingCircular(true);
         }
    }

    private void unShowLoadingView() {
        mLogger.d("++unShowLoadingView,unShowFooterView!!:");
        // The container is hidden only when the progress bar was found, since both come from the
        // same layout lookup.
        if (mLoadingCircular != null) {
            if (mLoadingCircular != null) {
                mLoadingCircular.setIndeterminate(false);
                mLoadingCircular.setVisibility(View.INVISIBLE);
            }
            mLoadingView.setVisibility(View.INVISIBLE);
        }
    }
    
    public void showLoadingCircular(boolean loading) {
        // Indeterminate mode is switched together with visibility, so the spinner only animates
        // while shown.
        if (loading) {
            if (mLoadingCircular != null) {
                mLoadingCircular.setVisibility(View.VISIBLE);
                mLoadingCircular.setIndeterminate(true);
            }

        } else {
            if (mLoadingCircular != null) {
                mLoadingCircular.setIndeterminate(false);
                mLoadingCircular.setVisibility(View.INVISIBLE);
            }

        }
    }

}
