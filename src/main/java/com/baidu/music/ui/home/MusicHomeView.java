/*
 * Builds the local home screen from three child views (login bar, center counters and local
 * playlists) plus an overlay that guides the user to scan for music. Its public setters forward
 * data to the matching child, and each setter checks for null first, so calls made before setup or
 * after releaseView are ignored. resume shows or hides the overlay based on AppSettings. Touching
 * the overlay turns the guide off and hides it. releaseView calls release on each child and then
 * drops its references.
 */
package com.baidu.music.ui.home;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.music.config.AppSettings;
import com.baidu.music.log.LogUtil;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;

public class MusicHomeView extends BaseHomeView {

	private static String TAG = MusicHomeView.class.getSimpleName();
	private MusicHomeCenterView centerView;
	private MusicHomeLoginBarView loginBarView;
	private MusicHomeLocalListView localListView;
	RelativeLayout scanGuider;

	public MusicHomeView(Context context) {
		super(context);
	}

	public MusicHomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MusicHomeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Passes the cloud favourites and playlist counts to the center view.
	 */
	public final void updateCloudMusicCount(int favoritesCount, int playlistCount) {
		if (centerView != null) {
			LogUtil.d(TAG, "updateCloudMusicCount() favoritesCount="
					+ favoritesCount + " playlistCount=" + playlistCount);
			centerView.setCloudCount(favoritesCount, playlistCount);
		}
	}

	public final void updateMusicCount(int localMusicCount,
			int downloadMusicCount, int recentPlayCount) {
		if (centerView != null) {
			LogUtil.d(TAG, "updateMusicCount() localMusicCount="
					+ localMusicCount + " downloadMusicCount="
					+ downloadMusicCount + " recentPlayCount="
					+ recentPlayCount);
			centerView.setMusicCounts(localMusicCount, downloadMusicCount,
						      recentPlayCount);
		}
	}

	@Override
	protected final void setupView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.ui_music_home_widget, this);
		// The ids in ui_music_home_widget must be declared with these custom view types, or the
		// casts fail.
		loginBarView = (MusicHomeLoginBarView) findViewById(R.id.music_home_login_view);
		centerView = (MusicHomeCenterView) findViewById(R.id.music_home_center_view);
		localListView = (MusicHomeLocalListView) findViewById(R.id.music_home_playlist_view);
		scanGuider = (RelativeLayout)findViewById(R.id.scan_user_guider);
		// Any touch on the overlay turns off the stored scan-guide flag and hides the overlay.
		// Returning false leaves the event unconsumed, so it can still reach other handlers.
		scanGuider.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AppSettings settings = AppSettings.getInstance(TingApplication.getInstance());
				settings.setScanGuide(false);
				scanGuider.setVisibility(View.GONE);
				return false;
			}
		});
	}

	/**
	 * Forwards the playlist cursor to the local list child, which does not close any cursor it
	 * replaces.
	 */
	public final void setCursor(Cursor cursor) {
		if (localListView != null) {
			localListView.setCursor(cursor);
		}
	}

	public final void setLoginInfo(String name, int playCount, String headUrl,
			Integer level) {
		if (loginBarView != null) {
			loginBarView.setLoginInfo(name, playCount, headUrl, level);
		}
	}

	/**
	 * playCount is passed through as an Integer; the login bar unboxes it only in the authorized
	 * case.
	 */
	public final void setAuthorized(boolean loggedIn, String sukey, String userName,
			Integer playCount, String headUrl, Integer level) {
		if (loginBarView != null) {
			loginBarView
					.setAuthorized(loggedIn, sukey, userName, playCount, headUrl, level);
		}
	}
	
	/**
	 * The overlay's visibility is recomputed on every resume, so a change in the setting takes
	 * effect the next time the screen returns.
	 */
	@Override
	protected final void resume() {
		if(scanGuider != null) {
			if (AppSettings.getInstance(TingApplication.getInstance()).shouldShowScanGuider()) {
				scanGuider.setVisibility(View.VISIBLE);
			} else {
				scanGuider.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected final void releaseView() {
		if (loginBarView != null) {
			loginBarView.release();
			loginBarView = null;
		}
		if (centerView != null) {
			centerView.release();
			centerView = null;
		}
		if (localListView != null) {
			localListView.release();
			localListView = null;
		}
	}
}
