/*
 * Shows one album's header and song list. newInstance packs the source track and a source tag into
 * the arguments, onAttach reads them back, and onCreateView builds a list with the album header as
 * a non-selectable header view and a count bar as footer. onStart fills the header from the track
 * itself, then, if no songs are loaded, shows the loading dialog and asks AlbumLoader for a page
 * of up to 50 songs from the track's online URL. onAlbumLoaded copies the album fields, tags each
 * song with the source, appends the songs to the list the adapter shows and updates the footer
 * count, or shows the empty notice instead.
 */
package com.baidu.music.ui.online;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.util.StringUtils;
import com.baidu.music.model.AlbumInfo;
import com.baidu.music.request.AlbumLoader;
import com.baidu.music.request.AlbumLoadListener;
import com.baidu.music.manager.CancelableRequest;
import com.baidu.music.play.PlayQueueManager;
import com.baidu.music.log.LogUtil;
import com.baidu.music.ui.online.adapter.SongListAdapter;
import com.c.a.b.c;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.model.RadioTrack;
import com.ixderex.mp3.qianqian.android.widget.EllipsizingTextView;
import com.ixderex.mp3.qianqian.android.widget.EllipsizeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐专辑详情界面。
 */
public class OnlineAlbumDetailFragment extends BaseOnlineFragment implements AlbumLoadListener,
		EllipsizeListener {
	private TextView publishTimeText;// 专辑发表时间
	private TextView songCountText;// 专辑歌曲数目
	private TextView albumTitle;// 专辑标题
	private EllipsizingTextView artistName;// 专辑歌手
	private ImageView albumImage;// 专辑图片
	private TextView titleText;
	private ListView songList;
	private ImageButton rightButton;
	private TextView playAllText;
	private TextView bottomTitle;
	private ImageButton favButton;
	private View bottomBar;
	private ImageButton backButton;// 界面返回按钮
	private ImageView pullDownButton;// 下拉按钮，歌手名过长被省略时显示

	/**
	 * Created in onCreateView over the songs list itself, so appending to songs and calling
	 * notifyDataSetChanged is enough to refresh it.
	 */
	private BaseAdapter adapter;
	/**
	 * Inflated separately and added as a non-selectable list header, so it scrolls with the songs.
	 */
	private View headView;

	private static final String ARG_INFO = "info";
	private static final String ARG_FROM = "from";

	private AlbumInfo albumDetail; // 专辑信息
	private TextView notificationText;// 无歌曲时的提示
	/**
	 * Page number passed to AlbumLoader.load together with a page size of 50.
	 */
	private int pageIndex = 0;
	/**
	 * onAlbumLoaded appends to this same list object instead of replacing it, which keeps the
	 * adapter's reference valid.
	 */
	ArrayList<RadioTrack> songs = new ArrayList<RadioTrack>();
	/**
	 * Cancelled and replaced before each new load, and cancelled and cleared by cancelRequest.
	 */
	private CancelableRequest albumRequest; // 获取专辑详情的后台请求

	/**
	 * 歌曲来源。
	 */
	private String sourceFrom;
	/**
	 * 专辑对应的歌曲信息
	 */
	RadioTrack trackInfo;

	/**
	 * Obtained in onCreate, set to null in onDestroy, and fetched again in onStart if it is null
	 * by then.
	 */
	private AlbumLoader albumLoader;
	Context appContext;

	/**
	 * 创建实例。
	 */
	public static OnlineAlbumDetailFragment newInstance(RadioTrack params, String from) {
		// The track and the source tag travel in the argument bundle, where onAttach reads them.
		OnlineAlbumDetailFragment f = new OnlineAlbumDetailFragment();

		Bundle args = new Bundle();
		args.putSerializable(ARG_INFO, params);
		args.putString(ARG_FROM, from);
		f.setArguments(args);

		return f;
	}

	/**
	 * 绑定专辑信息
	 */
	private void bindAlbumInfo(AlbumInfo info) {
		// Null means no album data yet; the header then keeps its current text.
		if (info == null) {
			return;
		}
		String time = info.mPublishTime;
		String count = String.valueOf(info.mMusicCount);
		String artist = info.mArtist;
		String albumName = info.mTitle;
		String imageUrl = info.mPicBig;
		// Removes every "<br>" in the artist text before display.
		if (!StringUtils.isEmpty(artist)) {
			artist = artist.replace("<br>", "");
		}

		// An empty title falls back to the fixed unknown-album text.
		if (StringUtils.isEmpty(albumName)) {
			albumName = "未知专辑";
		}
		albumTitle.setText(albumName);

		// The image request is only made when a large-picture URL is present; otherwise albumImage
		// keeps its current content.
		if (!StringUtils.isEmpty(imageUrl)) {
			LogUtil.info("OnlineAlbumDetailFragment", "+++setData,albumImage:" + imageUrl);
			com.c.a.b.b_2 options = new c().a().b().c(StringUtils.md5("online-" + albumName)).c();
			com.c.a.b.e.a().a(imageUrl, albumImage, options);

		}
		if (!StringUtils.isEmpty(count)) {
			// For example, mMusicCount 12 displays as 歌曲数：12首.
			songCountText.setText("歌曲数：" + count + "首");
		}
		// An empty publish time clears the field instead of leaving earlier text.
		if (StringUtils.isEmpty(time)) {
			publishTimeText.setText("");
		} else {
			publishTimeText.setText("发行时间: " + time);
		}
		// With no artist, the fixed text 歌手 is shown instead.
		if (StringUtils.isEmpty(artist)) {
			artistName.setText("歌手");
		} else {
			artistName.setText(artist);
		}

	}

	/**
	 * 播放专辑的全部歌曲
	 */
	static void playAllSongs(OnlineAlbumDetailFragment fragment) {
		// Plays only when songs have been loaded, passing the whole list, the album track's name
		// and the string 专辑; trackInfo must be non-null here.
		if (fragment.songs != null && fragment.songs.size() != 0) {
			PlayQueueManager.play(fragment.context, fragment.songs, fragment.trackInfo.mTrackName, "专辑");
		}
	}

	@Override
	public final void onAlbumLoaded(AlbumInfo albumInfo, List<RadioTrack> list) {
		// The dialog is hidden first, so it closes even when the result is empty.
		hideLoading();
		if (albumInfo != null) {
			// albumDetail may already hold the values from onStart; only these five fields are
			// overwritten with the server's values.
			if (albumDetail == null) {
				albumDetail = new AlbumInfo();
			}
			albumDetail.mTitle = albumInfo.mTitle;
			albumDetail.mPublishTime = albumInfo.mPublishTime;
			albumDetail.mMusicCount = albumInfo.mMusicCount;
			albumDetail.mArtist = albumInfo.mArtist;
			albumDetail.mPicBig = albumInfo.mPicBig;
		}
		// Runs even when albumInfo is null, so the header built in onStart is shown again.
		bindAlbumInfo(albumDetail);

		if (list != null && list.size() > 0) {
			for (RadioTrack s : list) {
				// Each returned song is tagged with the source passed to newInstance before it is
				// added.
				s.mFrom = sourceFrom;
			}
			// Appends rather than replaces, so the list keeps the songs from earlier calls.
			songs.addAll(list);
			songList.setVisibility(View.VISIBLE);
			notificationText.setVisibility(View.GONE);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// The count uses songs.size(), that is, all songs appended so far; for example, 50
			// after one full page.
			bottomTitle.setText(context.getResources().getString(R.string.songs_count, songs.size()));
		} else {
			// With no songs the list is hidden and the empty notice is shown instead.
			songList.setVisibility(View.GONE);
			notificationText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void setPullDownVisible(boolean isEllipsized) {
		// The pull-down arrow appears only while the artist name is cut short.
		if (isEllipsized) {
			pullDownButton.setVisibility(View.VISIBLE);
		} else {
			pullDownButton.setVisibility(View.GONE);
		}
	}

	@Override
	public final void cancelRequest() {
		// The reference is cleared after cancelling, so a second call does nothing.
		if (albumRequest != null) {
			albumRequest.cancel();
			albumRequest = null;
		}
	}

	@Override
	public final void notifyDataChanged() {
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Arguments exist only when the fragment was made by newInstance; without them this line
		// throws NullPointerException.
		Bundle args = getArguments();
		trackInfo = (RadioTrack) args.getSerializable(ARG_INFO);
		sourceFrom = args.getString(ARG_FROM);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The loader is obtained with the application context rather than the activity.
		appContext = TingApplication.getInstance();
		albumLoader = AlbumLoader.getInstance(appContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root layout parameters from XML are not applied
		// against a container.
		View view = inflater.inflate(R.layout.online_album_details, null);
		View v = view.findViewById(R.id.title_bar);
		titleText = (TextView) v.findViewById(R.id.title_bar_title);
		titleText.setText("专辑");
		backButton = (ImageButton) v.findViewById(R.id.title_bar_left);
		backButton.setOnClickListener(new AlbumBackClickListener(this));
		rightButton = (ImageButton) v.findViewById(R.id.title_bar_right);
		// INVISIBLE rather than GONE keeps the button's space, so the title stays in place.
		rightButton.setVisibility(View.INVISIBLE);

		headView = inflater.inflate(R.layout.online_album_details_head, null);
		albumImage = (ImageView) headView.findViewById(R.id.tingplaza_head_album_image);
		albumTitle = (TextView) headView.findViewById(R.id.tingplaza_head_album_title);
		artistName = (EllipsizingTextView) headView.findViewById(R.id.tingplaza_head_album_artist);
		publishTimeText = (TextView) headView.findViewById(R.id.tingplaza_head_album_time);
		songCountText = (TextView) headView.findViewById(R.id.tingplaza_head_album_count);
		favButton = (ImageButton) headView.findViewById(R.id.tingplaza_head_album_myfav);
		// INVISIBLE rather than GONE keeps the favourite button's space in the header.
		favButton.setVisibility(View.INVISIBLE);
		// Lets the artist view report ellipsizing to setPullDownVisible; onDestroy removes this
		// listener.
		artistName.setEllipsizeListener(this);
		pullDownButton = (ImageButton) headView.findViewById(R.id.tingplaza_head_album_pulldown);
		pullDownButton.setVisibility(View.GONE);
		playAllText = (TextView) headView.findViewById(R.id.play_all);
		playAllText.setOnClickListener(new PlayAllClickListener(this));

		notificationText = (TextView) view.findViewById(R.id.notification);

		songList = (ListView) view.findViewById(R.id.list);
		songList.requestFocus();

		// Passing false makes the header unselectable in the list.
		songList.addHeaderView(headView, null, false);
		songList.setHeaderDividersEnabled(true);

		// Uses the context stored by BaseOnlineFragment in onAttach, which has already run by the
		// time the view is created.
		bottomBar = LayoutInflater.from(context).inflate(R.layout.online_bottom_bar, null);
		bottomTitle = (TextView) bottomBar.findViewById(R.id.bottom_bar_title);

		songList.addFooterView(bottomBar);
		songList.setFooterDividersEnabled(true);

		notificationText = (TextView) view.findViewById(R.id.notification);

		adapter = new SongListAdapter(this, R.layout.tingplaza_list_item_2, 0, songs);
		songList.setAdapter(adapter);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops any pending album load and drops the loader, so no result reaches a destroyed
		// fragment.
		cancelRequest();
		albumLoader = null;

		if (artistName != null) {
			artistName.removeEllipsizeListener(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The placeholder album is built from the track only once; later starts keep albumDetail
		// as it is.
		if (trackInfo != null) {
			if (albumDetail == null) {
				albumDetail = new AlbumInfo();
				albumDetail.mTitle = trackInfo.mTrackName;
				albumDetail.mArtist = trackInfo.mArtistName;
				if (trackInfo.mExtras != null) {
					albumDetail.mPublishTime = trackInfo.mExtras.get("publishtime");
					String songsCount = trackInfo.mExtras.get("songs_total");
					if (!StringUtils.isEmpty(songsCount)) {
						// For example, a songs_total of "12" gives 12; a non-numeric value makes
						// parseInt throw NumberFormatException.
						albumDetail.mMusicCount = Integer.parseInt(songsCount);
					}
				}
			}
		}
		bindAlbumInfo(albumDetail);

		// A load happens only while no songs are held; returning to a fragment that already has
		// songs just reattaches the adapter.
		if (adapter == null || songs == null || songs.isEmpty()) {
			showLoading();

			if (trackInfo != null) {
				if (albumLoader == null) {
					albumLoader = AlbumLoader.getInstance(appContext);
				}
				// Any earlier load is cancelled so only one request targets this fragment.
				if (albumRequest != null) {
					albumRequest.cancel();
				}
				// Requests page pageIndex with 50 songs and this fragment as the listener, which
				// then receives onAlbumLoaded.
				albumRequest = albumLoader.load(trackInfo.mOnlineUrl, pageIndex, 50, this);
			}
		} else {
			// Reattaches the existing adapter, so the songs loaded earlier are shown without
			// another request.
			songList.setAdapter(adapter);
		}

	}

	@Override
	public void onStop() {

		super.onStop();
	}

}
