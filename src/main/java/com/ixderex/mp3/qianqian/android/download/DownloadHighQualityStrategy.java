/*
 * Decides, for each song, whether to download the high-quality or the normal version, and hands
 * that choice to DownloadController2. startDownloadStrategy stores the song in mDownloadItem and
 * either inserts it at once or opens a two-row bit-rate dialog. The dialog's item listener then
 * inserts the song at bit rate 192 or at the normal rate. If the user is not logged in, it instead
 * starts LoginActivity for a result with request code LOGIN_FOR_HIGH_QUALITY.
 * downloadHighQualityItem finishes a high-quality insert for the stored song. Every path uses
 * mActivity, so no method should run after releaseActivity has cleared it.
 */
package com.ixderex.mp3.qianqian.android.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.activity.BaiduMp3AppWidgetProvider;
import com.ixderex.mp3.qianqian.android.activity.ItemData;
import com.ixderex.mp3.qianqian.android.activity.LoginActivity;
import com.ixderex.mp3.qianqian.android.activity.MusicPlayingActivity;
import com.ixderex.mp3.qianqian.android.activity.WidgetProviderFourToOne;
import com.ixderex.mp3.qianqian.android.activity.WidgetProviderFourtoTwo;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.DialogUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

import java.util.ArrayList;

public class DownloadHighQualityStrategy {
	/**
	 * Built lazily on the first chooseQuality call and reused afterwards, so its row titles
	 * reflect the login state at the moment it was first built.
	 */
	private Dialog mChooseBitRateDialog;

    /**
     * Request code passed to startActivityForResult when the high-quality row needs a login first.
     */
    public final static int LOGIN_FOR_HIGH_QUALITY = 0; // 登录后下载高品质的请求码
    private Activity mActivity;
    
    private boolean mHaveHighQuality;

    /**
     * Song from the most recent startDownloadStrategy call. The dialog listener and
     * downloadHighQualityItem act on this field, not on an argument.
     */
    private BaiduMp3MusicFile mDownloadItem;
    
    private BaiduMp3AppWidgetProvider mAppWidgetProvider = BaiduMp3AppWidgetProvider
			.getInstance();
	private WidgetProviderFourtoTwo mAppWidget4to2Provider = WidgetProviderFourtoTwo
			.getInstance();
	private WidgetProviderFourToOne mAppWidget4to1Provider = WidgetProviderFourToOne
			.getInstance();
    public DownloadHighQualityStrategy(Activity activity) {
        mActivity = activity;
    }
    
    public void releaseActivity() {
    	mActivity = null;
    }
    
    /**
     * The item argument does not shape the dialog; the listener later reads mDownloadItem, which
     * startDownloadStrategy set just before this call.
     */
    private void chooseQuality(BaiduMp3MusicFile item) {
        if(mChooseBitRateDialog == null) {
            ArrayList<ItemData> arrayList = new ArrayList<ItemData>();
            // 第一个是高品质，
            ItemData data = new ItemData();
            // Both rows get mType 10 and are added in order, so list position 0 is high quality
            // and position 1 is normal quality; the listener's switch relies on that order.
            data.mType = 10;
            if(LoginHelper.isNotLogin()) {
                data.mTitle = mActivity.getString(R.string.high_quality_with_login);
            } else {
                data.mTitle = mActivity.getString(R.string.high_quality);
            }
            data.mHint = mActivity.getString(R.string.high_quality_hint);
            arrayList.add(data);

            // 二是普通音质
            data = new ItemData();
            data.mType = 10;
            data.mTitle = mActivity.getString(R.string.normal_quality);
            data.mHint = mActivity.getString(R.string.normal_quality_hint);
            arrayList.add(data);

            mChooseBitRateDialog = DialogUtils
                    .getChooseBitRateDialog(mActivity,
                            mActivity.getString(R.string.choose_bitrate_title),
                            arrayList, mBitRateItemClickListener, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog's cancel button only closes it and inserts
                                    // nothing.
                                    mChooseBitRateDialog.dismiss();
                                }
                            }
                            );
        }
        mChooseBitRateDialog.show();
    }

    private AdapterView.OnItemClickListener mBitRateItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView arg0, View v, int position, long id) {
            switch (position) {
            case 0:
                // Without a login, nothing is inserted here and the dialog stays open while the
                // login screen is started for a result.
                if (LoginHelper.isNotLogin()) {
                    Intent intent = new Intent(
                            "com.ixderex.mp3.android.activity.LoginActivity.ACTION_LOGIN_AND_RETURN");
                    intent.setClass(mActivity, LoginActivity.class);    
                    mActivity.startActivityForResult(intent, LOGIN_FOR_HIGH_QUALITY);
                } else {
                    insertToDownloadList(mDownloadItem, 192);
                    mChooseBitRateDialog.dismiss();
                }
				// When notification was requested, mActivity must be a MusicPlayingActivity, or
				// this cast throws ClassCastException.
				if (mNeedNotify) {
					((MusicPlayingActivity) mActivity)
							.notifyDownloadEnableChanged();
				}
				break;
			case 1:
				insertToDownloadList(mDownloadItem);
				if (mNeedNotify) {
					((MusicPlayingActivity) mActivity)
							.notifyDownloadEnableChanged();
				}
				mChooseBitRateDialog.dismiss();
				break;
			default:
				// 不会出现
				break;
			}
		}

	};
    
	/**
	 * Does nothing when the dialog was never built or is already hidden.
	 */
	public void dissmissChooseBitRateDialog() {
		if (mChooseBitRateDialog != null && mChooseBitRateDialog.isShowing()) {
			mChooseBitRateDialog.dismiss();
		}
	}

    /**
     * Inserts the stored song at bit rate 192 and closes the dialog; does nothing if no strategy
     * call has stored a song yet.
     */
    public void downloadHighQualityItem() {
        if(mDownloadItem != null) {
            insertToDownloadList(mDownloadItem, 192);
            mChooseBitRateDialog.dismiss();
        }
    }
    /**
	 * 开始下载歌曲的策略:
	 * 1. 歌曲有高品质版本。 本地已下载则提示已下载；
	 * 不在WIFI下，弹出选择音质界面；
	 * 在WIFI下，若未开启高品质下载设置则弹出选择音质界面，否则直接下载高品质
	 * 
	 * 2. 歌曲仅有普通音质版本。 直接下载歌曲
	 */
	public void startDownloadStrategy(BaiduMp3MusicFile item,
			boolean haveHigh) {
		mDownloadItem = item;
		mHaveHighQuality = haveHigh;
		PreferencesController pc = PreferencesController
				.getPreferences(mActivity);
		// Example trace: high quality available, not yet downloaded, on Wi-Fi with the
		// high-quality preference on gives a direct insert at 192. The same song off Wi-Fi opens
		// the dialog. An already downloaded song only shows a toast naming the track.
		if (mHaveHighQuality) {
			String artist = item.mArtistName;
			String album = item.mAlbumName;
			String track = item.mTrackName;
			if (LocalController.isDownloaded(mActivity, artist,
					album, track)) {
				ToastUtils
						.showShortToast(mActivity, R.string.already_downloaded,
								track);
			} else if (!DownloadHelper.isWifi(mActivity)) {
				chooseQuality(item);
			} else {
				if (!pc.getHighQualityStrategy()) {
					chooseQuality(item);
				} else {
					insertToDownloadList(item, 192);
					if (mNeedNotify) {
						((MusicPlayingActivity) mActivity)
								.notifyDownloadEnableChanged();
					}
				}
			}
			
		} else {
			// With no high-quality version there is no dialog and no local-download check; the
			// normal insert runs at once.
			insertToDownloadList(item);
			if (mNeedNotify) {
				((MusicPlayingActivity) mActivity)
						.notifyDownloadEnableChanged();
			}
		}
	}
	/**
	 * Assigned only by the three-argument overload, so a call to the two-argument form keeps
	 * whatever value the last three-argument call set.
	 */
	private boolean mNeedNotify = false;
	public void startDownloadStrategy(BaiduMp3MusicFile item,
			boolean haveHigh, boolean notify) {
		mNeedNotify = notify;
		startDownloadStrategy(item, haveHigh);
	}

    /**
     * The first high-quality insert shows a one-time hint and records that in preferences, so
     * later calls skip the toast.
     */
    private void insertToDownloadList(BaiduMp3MusicFile downloadItem, int bitRate) {
        if (!PreferencesController.getPreferences(mActivity).haveDownloadedHigh()) {
            Toast.makeText(mActivity, R.string.first_download_high_quality_hint,
                    Toast.LENGTH_SHORT).show();
            PreferencesController.getPreferences(mActivity)
                    .setHaveDownloadedHigh(true);
        }
        //下载入库
        DownloadController2 dc = DownloadController2.getInstance(mActivity.getApplicationContext());
        dc.insertToDownloadList(downloadItem, bitRate);
    }
    
    private void insertToDownloadList(BaiduMp3MusicFile downloadItem) {
        //下载入库
        DownloadController2 dc = DownloadController2.getInstance(mActivity.getApplicationContext());
        dc.insertToDownloadList(downloadItem);
    }
}
