/*
 * Shows one singer's page: a header with the artist's picture, name, birthday and area, then a
 * list that switches between a songs tab and an albums tab. onStart requests the artist detail and
 * the first page of whichever tab is current, and results come back through the
 * SingerDetailListener callbacks (onArtistDetail, onSongList, onAlbumList), which append to the
 * songs or albums list and refresh the header, list and footer. Songs load 50 per page and albums
 * 30 per page, and songPage and albumPage count the pages received so far. The songs adapter is
 * built with the view, but the albums adapter is only built on the first album result. currentTab
 * and tabChanged decide which adapter, click listener and footer text are shown.
 */
package com.baidu.music.ui.online;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.music.manager.CancelableRequest;
import com.baidu.music.model.ArtistDetail;
import com.baidu.music.online.SingerDataManager;
import com.baidu.music.online.SingerDetailListener;
import com.baidu.music.play.PlaylistHelper;
import com.baidu.music.ui.online.adapter.SingerAlbumAdapter;
import com.baidu.music.ui.online.adapter.SingerSongAdapter;
import com.baidu.music.util.LogUtil;
import com.baidu.net.NetworkUtils;
import com.baidu.util.StringUtils;
import com.c.a.b.b_2;
import com.c.a.b.c;
import com.c.a.b.e;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.data.RadioTrack;

import java.util.ArrayList;
import java.util.List;

public class OnlineSingerDetailFragment extends BaseOnlineFragment implements
		SingerDetailListener {

	static final String TAG = OnlineSingerDetailFragment.class.getSimpleName();

	/**
	 * Packs the singer track and its source tag into the fragment arguments; onAttach reads them
	 * back under the same keys, so an instance built without these arguments fails in onAttach
	 * when getArguments returns null.
	 */
	public static OnlineSingerDetailFragment newInstance(RadioTrack info,
			String from) {
		OnlineSingerDetailFragment f = new OnlineSingerDetailFragment();

		Bundle args = new Bundle();
		args.putSerializable("info", info);
		args.putString("from", from);
		f.setArguments(args);

		return f;
	}

	/**
	 * Application context, used to get the singleton SingerDataManager, so the manager does not
	 * hold on to the activity.
	 */
	Context context4;

	private SingerDataManager singerManager;
	private CancelableRequest singerTask;
	private CancelableRequest songListTask;
	private CancelableRequest albumListTask;

	private TextView playAllButton;
	private TextView songsTab;
	private TextView albumsTab;
	int currentTab = 0;

	ArrayList<RadioTrack> songs = new ArrayList<RadioTrack>();
	/**
	 * Number of song pages received (50 songs each); it is passed as the page argument of the next
	 * request and used by hasMoreSongs.
	 */
	private int songPage = 0;
	/**
	 * Total song count, set from the artist detail or from the first non-empty song page, and
	 * capped at 500 by onSongList.
	 */
	private int songTotal = 0;
	ArrayList<RadioTrack> albums = new ArrayList<RadioTrack>();
	/**
	 * Number of album pages received (30 albums each); it is passed as the page argument of the
	 * next request and used by hasMoreAlbums.
	 */
	private int albumPage = 0;
	/**
	 * Total album count, set like songTotal but capped at 300 by onAlbumList.
	 */
	private int albumTotal = 0;

	private View headView, footView;
	TextView footText;
	private ProgressBar footProgress;
	private TextView notifyText;
	ListView listView;

	SingerSongAdapter songAdapter;
	SingerAlbumAdapter albumAdapter;

	private RadioTrack singer;
	private String from;
	ArtistDetail artistDetail = null;

	private ImageView artistImage;
	private TextView artistName;
	private TextView birthdayText;
	private TextView areaText;

	private TextView titleText;
	private ImageButton leftButton;
	private ImageButton rightButton;

	public OnlineSingerDetailFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Bundle arg = this.getArguments();
		singer = (RadioTrack) arg.getSerializable("info");
		from = arg.getString("from");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context4 = TingApplication.getInstance();
		singerManager = SingerDataManager.getInstance(context4);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.online_singer_details, null);

		titleText = (TextView) view.findViewById(R.id.title_bar_title);
		titleText.setText("歌手");
		leftButton = (ImageButton) view.findViewById(R.id.title_bar_left);
		leftButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToPrevious();
			}
		});
		rightButton = (ImageButton) view.findViewById(R.id.title_bar_right);
		rightButton.setVisibility(View.INVISIBLE);

		// inflate the header view of the listview
		headView = inflater.inflate(
				R.layout.tingplaza_singer_details_view_head, null);

		artistImage = (ImageView) headView
				.findViewById(R.id.tingplaza_head_artist_image);
		artistName = (TextView) headView
				.findViewById(R.id.tingplaza_head_artist_title);
		birthdayText = (TextView) headView
				.findViewById(R.id.tingplaza_head_artist_company);
		areaText = (TextView) headView
				.findViewById(R.id.tingplaza_head_artist_area);

		playAllButton = (TextView) headView.findViewById(R.id.play_all);
		playAllButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playAll();
			}
		});

		songsTab = (TextView) headView
				.findViewById(R.id.tingplaza_head_artist_songs);
		songsTab.setText("歌曲");
		albumsTab = (TextView) headView
				.findViewById(R.id.tingplaza_head_artist_albums);
		albumsTab.setText("专辑");

		songsTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchTab(0);
			}

		});

		albumsTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchTab(1);
			}
		});

		listView = (ListView) view.findViewById(R.id.list);

		notifyText = (TextView) view.findViewById(R.id.notification);

		// inflate the foot view of the listview
		footView = LayoutInflater.from(context).inflate(
				R.layout.tingplaza_more_foot, null);

		footProgress = (ProgressBar) footView
				.findViewById(R.id.tingplaza_foot_circular);
		footText = (TextView) footView.findViewById(R.id.tingplaza_foot_text);
		footText.setText("更多");

		listView.addHeaderView(headView, null, false);
		listView.addFooterView(footView);
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(true);

		// create the song adapter
		songAdapter = new SingerSongAdapter(this, R.layout.tingplaza_list_item_2, 0, songs);

		return view;
	}

	/**
	 * Runs on every start: it cancels any earlier detail request and issues a new one, then either
	 * shows the data already loaded for the current tab or starts loading its first page.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// 请求歌手信息
		if (singer != null) {
			long singerId = singer.mItemId;
			// onDestroy clears singerManager, so it is fetched again before it is used.
			if (singerManager == null) {
				singerManager = SingerDataManager.getInstance(context4);
			}
			if (singerTask != null) {
				singerTask.cancel();
			}
			singerTask = singerManager.requestArtistDetail(singerId, this);
		}

		updateTabs();
		if (currentTab == 1) {
			if (albumAdapter != null && albums != null && !albums.isEmpty()) {
				showAlbums();
			} else {
				loadMore();
			}
		} else {
			if (songAdapter != null && songs != null && !songs.isEmpty()) {
				showSongs();
			} else {
				loadMore();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		cancelSingerTask();
		cancelSongTask();
		cancelAlbumTask();
		singerManager = null;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Does nothing when the tab is already selected. tabChanged makes the show method install its
	 * adapter instead of only refreshing it. Because the albums adapter does not exist until the
	 * first album result, the first switch to the albums tab goes to loadMore.
	 */
	private void switchTab(int tab) {
		if (currentTab != tab) {
			tabChanged = true;
			currentTab = tab;
			updateTabs();
			if (currentTab == 0 && songAdapter != null) {
				showSongs();
			} else if (currentTab == 1 && albumAdapter != null) {
				showAlbums();
			} else {
				loadMore();
			}
		}
	}

	/**
	 * Installs the songs adapter when the tab changed or the list has no adapter yet, and
	 * otherwise just refreshes it; then it clears tabChanged and redraws the footer for the songs
	 * tab.
	 */
	final void showSongs() {
		listView.setOnItemClickListener(songItemClickListener);
		// Restores the list in case showEmpty hid it on the other tab.
		if (songs != null && !songs.isEmpty()) {
			listView.setVisibility(View.VISIBLE);
			notifyText.setVisibility(View.GONE);
		}
		if (tabChanged || listView.getAdapter() == null) {
			if (songAdapter != null) {
				listView.setAdapter(songAdapter);
			}
		} else {
			if (songAdapter != null) {
				songAdapter.notifyDataSetChanged();
			}
		}
		tabChanged = false;
		updateFooter();
	}

	/**
	 * Callers reach this only with a non-null albumAdapter; it follows the same install-or-refresh
	 * rule as showSongs.
	 */
	final void showAlbums() {
		listView.setOnItemClickListener(albumItemClickListener);
		if (tabChanged || listView.getAdapter() == null) {
			listView.setAdapter(albumAdapter);
		} else {
			albumAdapter.notifyDataSetChanged();
		}
		tabChanged = false;
		updateFooter();
	}

	// plays at most the first 50 loaded songs
	private void playAll() {
		if (songs != null && songs.size() != 0) {
			// The playlist name comes from the artist detail if one has arrived, otherwise from
			// the singer track.
			String name = artistDetail != null ? artistDetail.mName
					: (singer != null ? singer.mTrackName : null);
			// With, for example, 120 songs loaded, a new list of the first 50 is built from
			// subList and passed on.
			if (songs.size() > 50) {
				ArrayList<RadioTrack> list = new ArrayList<RadioTrack>();
				list.addAll(songs.subList(0, 50));
				PlaylistHelper.playAll(context, list, name, "歌手");
			} else {
				PlaylistHelper.playAll(context, songs, name, "歌手");
			}
		}
	}

	/**
	 * Play all is shown only on the songs tab.
	 */
	final void updateTabs() {
		if (currentTab == 0) {
			songsTab.setSelected(true);
			albumsTab.setSelected(false);
			playAllButton.setVisibility(View.VISIBLE);
		} else {
			albumsTab.setSelected(true);
			songsTab.setSelected(false);
			playAllButton.setVisibility(View.GONE);
		}
	}

	private void showEmpty() {
		listView.setVisibility(View.GONE);
		notifyText.setVisibility(View.VISIBLE);
	}

	/**
	 * The footer shows the more-entry style while the current tab has more pages, and otherwise
	 * shows the total count, for example the songs_count string filled with songTotal.
	 */
	private void updateFooter() {
		boolean hasMore = currentTab == 1 ? hasMoreAlbums() : hasMoreSongs();
		if (hasMore) {

			LogUtil.log(TAG, "++updateFootview,showFooterView1,foot count:"
					+ listView.getFooterViewsCount());

			footView.setVisibility(View.VISIBLE);
			footText.setVisibility(View.VISIBLE);
			footView.setBackgroundResource(R.drawable.more_footer_img);
			ColorStateList csl = context.getResources().getColorStateList(
					R.color.list_item_title_color);
			footText.setTextColor(csl);
			listView.setFooterDividersEnabled(false);
			footText.setText("更多");
		} else {
			LogUtil.log(TAG, "++updateFootview,unShowFooterView!!:");

			if (footProgress != null) {
				footProgress.setIndeterminate(false);
				footProgress.setVisibility(View.INVISIBLE);
			}

			// The no-more case stops here if no footer is attached, leaving the footer text and
			// background unchanged.
			if (footView == null || listView.getFooterViewsCount() == 0) {
				return;
			}

			footText.setTextColor(0xff333333);
			if (currentTab == 0) {
				footText.setText(TingApplication
						.getInstance()
						.getResources()
						.getString(R.string.songs_count,
								Integer.valueOf(songTotal)));
				footText.setVisibility(View.VISIBLE);
				if (footProgress != null) {
					footProgress.setIndeterminate(false);
					footProgress.setVisibility(View.GONE);
				}

			} else {
				footText.setText(TingApplication
						.getInstance()
						.getResources()
						.getString(R.string.albums_count,
								Integer.valueOf(albumTotal)));
				footText.setVisibility(View.VISIBLE);
				if (footProgress != null) {
					footProgress.setIndeterminate(false);
					footProgress.setVisibility(View.GONE);
				}
			}
			listView.setFooterDividersEnabled(true);

			footView.setBackgroundColor(TingApplication.getInstance().getResources()
					.getColor(R.color.listview_selector_background));
		}
	}

	/**
	 * True while the total is larger than the songs already paged in. Example: songTotal 120 gives
	 * true after 2 pages (120 > 100) and false after 3 (120 > 150 fails). With songTotal still 0
	 * it is false.
	 */
	final boolean hasMoreSongs() {
		LogUtil.log(TAG, "++++haveMoreSongs,mSongTotalCount:" + songTotal
				+ ",mSongPage:" + songPage);
		if (songTotal >= 0 && songTotal > songPage * 50) {
			return true;
		}
		return false;
	}

	/**
	 * Same test with 30 per page: albumTotal 70 gives true after 2 pages (70 > 60) and false after
	 * 3.
	 */
	final boolean hasMoreAlbums() {
		LogUtil.log(TAG, "++++haveMoreAlbums,mAlbumTotalCount:" + albumTotal
				+ ",mAlbumPage:" + albumPage);
		if (albumTotal >= 0 && albumTotal > albumPage * 30) {
			return true;
		}
		return false;
	}

	/**
	 * Shows the loading state and requests the next page for the current tab only.
	 */
	final void loadMore() {
		showLoading();
		if (currentTab == 1) {
			requestAlbums();
		} else {
			requestSongs();
		}
	}

	private void cancelSingerTask() {
		if (singerTask != null) {
			singerTask.cancel();
			singerTask = null;
		}
	}

	/**
	 * Cancels any song request still in flight before it issues the next one, so at most one song
	 * page request is outstanding; does nothing when no singer was passed in.
	 */
	final void requestSongs() {
		if (singer != null) {
			if (singerManager == null) {
				singerManager = SingerDataManager.getInstance(context4);
			}
			if (songListTask != null) {
				songListTask.cancel();
			}
			songListTask = singerManager.requestSongList(singer.mItemId, songPage, 50, this);
		}
	}

	private void cancelSongTask() {
		if (songListTask != null) {
			songListTask.cancel();
			songListTask = null;
		}
	}

	/**
	 * Mirrors requestSongs for albums, 30 per page, keeping at most one album request outstanding.
	 */
	final void requestAlbums() {
		if (singer != null) {
			if (singerManager == null) {
				singerManager = SingerDataManager.getInstance(context4);
			}
			if (albumListTask != null) {
				albumListTask.cancel();
			}
			albumListTask = singerManager.requestAlbumList(singer.mItemId, albumPage, 30, this);
		}
	}

	private void cancelAlbumTask() {
		if (albumListTask != null) {
			albumListTask.cancel();
			albumListTask = null;
		}
	}

	/**
	 * Set by switchTab and cleared by showSongs and showAlbums after they install an adapter.
	 */
	boolean tabChanged = false;

	/**
	 * A non-empty page stamps each track with the source tag, advances songPage and appends the
	 * tracks. An empty or null page shows the empty notice only if no page has arrived yet; later
	 * empty pages leave the list as it is.
	 */
	@Override
	public void onSongList(int totalCount, List<RadioTrack> songList) {
		hideLoading();
		LogUtil.log(TAG, "onGetSongList,content=" + (songList == null)
				+ "  mAlbumPage=" + albumPage);
		if (songList != null && songList.size() > 0) {
			// 更新分页，列表数据等
			for (RadioTrack radioTrack : songList) {
				radioTrack.mFrom = from;
			}
			songPage++;
			// A total already taken from the artist detail is kept; the callback's totalCount is
			// only used while songTotal is still 0 or negative.
			if (this.songTotal <= 0) {
				this.songTotal = totalCount;
			}
			// The cap runs on every non-empty page, so a larger count set earlier by
			// onArtistDetail is also cut to 500 here.
			if (this.songTotal > 500) {
				this.songTotal = 500;
			}

			if (this.songs == null) {
				this.songs = new ArrayList<RadioTrack>();
			}
			this.songs.addAll(songList);
			LogUtil.log(TAG, "++++onGetSongList,total count:" + this.songTotal);

			if (songAdapter != null && songAdapter != null) {
				songAdapter.notifyDataSetChanged();
			}

			if (currentTab == 0) {
				showSongs();
			}

			setLoading(false);
		} else {
			// 如果常规刷新状态为空,分页为第一页,暗示获取数据失败
			if (songPage == 0) {
				showEmpty();
				notifyText.setText("很抱歉，没有相关歌曲");
			}
		}
		updateFooter();
	}

	/**
	 * The counts from the detail replace songTotal and albumTotal whenever they are non-empty.
	 * Integer.parseInt throws NumberFormatException if a count is not a decimal integer.
	 */
	@Override
	public void onArtistDetail(ArtistDetail artistInfo) {
		String singerImage = "";
		String singerName = "";
		String areaNothing = "";
		String area = "";
		String constellation = "";
		String birthday = "";
		String songCount = "";
		String albumCount = "";

		if (artistInfo != null) {
			artistDetail = artistInfo;
			// 歌曲总数
			if (!StringUtils.isEmpty(artistInfo.mMusicCount))
				songTotal = Integer.parseInt(artistInfo.mMusicCount);
			// 专辑总数
			if (!StringUtils.isEmpty(artistInfo.mAlbumCount))
				albumTotal = Integer.parseInt(artistInfo.mAlbumCount);

			LogUtil.log(TAG, "++++onGetArtistDetail,mSongTotalCount:" + songTotal
					+ ",mAlbumTotalCount:" + albumTotal);
		} else if (singer != null) {
			// When the detail is null, a minimal detail is built from the singer track's id, name
			// and image so the header can still show a name and picture.
			artistDetail = new ArtistDetail();
			artistDetail.mId = String.valueOf(singer.mItemId);
			artistDetail.mName = singer.mTrackName;
			artistDetail.mAvatarBig = singer.mAlbumImage;

			LogUtil.log(TAG, "++++onGetArtistDetail,2222222:");
		}

		if (artistDetail != null) {
			singerImage = artistDetail.mAvatarBig;
			singerName = artistDetail.mName;
			areaNothing = artistDetail.mArea;
			songCount = artistDetail.mMusicCount;
			albumCount = artistDetail.mAlbumCount;
			area = artistDetail.mCountry;
			constellation = artistDetail.mConstellation;
			birthday = artistDetail.mBirthday;
		}

		if (artistName != null) {
			if (StringUtils.isEmpty(singerName)) {
				artistName.setText("");
			} else {
				artistName.setText(singerName);
			}
		}

		// The picture is only requested when a URL is present; its cache key is built by
		// StringUtils.buildImageKey from "online-" plus the singer name.
		if (artistImage != null && !StringUtils.isEmpty(singerImage)) {
			LogUtil.log(TAG, "+++updateArtistInfoView,singerImage:" + singerImage);
			b_2 option = new c().a().b()
					.c(StringUtils.buildImageKey("online-" + singerName))
					.c();
			e.a().a(singerImage, artistImage, option);
		}

		// Missing birthdays show "未知", and a constellation is appended in brackets, giving for
		// example "生日: 未知(X座)".
		if (birthdayText != null) {
			String tmp = "";
			tmp += (StringUtils.isEmpty(birthday) ? "未知" : birthday);
			tmp = "生日: " + tmp;
			if (!NetworkUtils.isEmpty(constellation)) {
				tmp = tmp + "(" + constellation + "座)";
			}
			birthdayText.setText(tmp);
		}

		if (areaText != null) {
			// The country text takes precedence; only when it is empty is the numeric area code
			// used, with codes 1 to 5 mapped to fixed labels and any other number shown as "未知".
			// Long.parseLong throws on a non-numeric code.
			if (!StringUtils.isEmpty(area)) {
				areaText.setText("地区: " + area);
			} else {
				if (StringUtils.isEmpty(areaNothing)) {
					areaText.setText("地区: 未知");
				} else {
					// numeric area code from the server
					long are = Long.parseLong(areaNothing);
					String mArea = "未知";
					if (are == 1) {
						mArea = "内地";
					} else if (are == 2) {
						mArea = "港台";
					} else if (are == 3) {
						mArea = "欧美";
					} else if (are == 4) {
						mArea = "日韩";
					} else if (are == 5) {
						mArea = "其它";
					}

					areaText.setText("地区: " + mArea);
				}
			}
		}

		// Tab labels show the count only when the detail supplied one; otherwise they keep the
		// text set in onCreateView.
		if (songsTab != null && !StringUtils.isEmpty(songCount))
			songsTab.setText("单曲 (" + songCount + ")");

		if (albumsTab != null && !StringUtils.isEmpty(albumCount))
			albumsTab.setText("专辑 (" + albumCount + ")");
	}

	/**
	 * Like onSongList, except that it also makes the list visible again and builds the album
	 * adapter over the shared albums list on the first non-empty page.
	 */
	@Override
	public void onAlbumList(int totalCount, List<RadioTrack> albumList) {
		hideLoading();

		LogUtil.log(TAG, "onGetAlbumList,content=" + (albumList == null)
				+ "  mAlbumPage=" + albumPage);

		if (albumList != null && albumList.size() > 0) {

			// 更新分页，列表数据等
			albumPage++;
			listView.setVisibility(View.VISIBLE);
			notifyText.setVisibility(View.GONE);
			if (this.albumTotal <= 0) {
				this.albumTotal = totalCount;
			}

			if (this.albumTotal > 300) {
				this.albumTotal = 300;
			}

			this.albums.addAll(albumList);
			LogUtil.log(TAG, "++++handleMessage,total count:" + this.albumTotal);
			if (albumAdapter == null) {
				albumAdapter = new SingerAlbumAdapter(context,
						R.layout.tingplaza_list_item_1, 0, albums);
			}

			if (currentTab == 1) {
				showAlbums();
			}

			setLoading(false);
		} else {
			if (albumPage == 0) {
				showEmpty();
				notifyText.setText("很抱歉，没有相关专辑");
			}
		}

		updateFooter();
	}

	/**
	 * Both branches hide the progress bar; only the footer text differs. The text is only set when
	 * the progress bar exists.
	 */
	public void setLoading(boolean flag) {
		if (flag) {
			if (footProgress != null) {
				footProgress.setIndeterminate(false);
				footProgress.setVisibility(View.GONE);
				footText.setText("载入中，请稍候...");
			}
		} else {
			if (footProgress != null) {
				footProgress.setIndeterminate(false);
				footProgress.setVisibility(View.GONE);
				footText.setText("更多");
			}
		}
	}

	@Override
	public void cancelRequest() {
		cancelAlbumTask();
		cancelSingerTask();
		cancelSongTask();
	}

	/**
	 * Refreshes only the adapter of the visible tab, and only while the list itself is visible.
	 */
	@Override
	public void notifyDataChanged() {
		if (listView != null && listView.getVisibility() == View.VISIBLE) {
			if (currentTab == 0) {
				if (songAdapter != null) {
					songAdapter.notifyDataSetChanged();
				}
			} else {
				if (albumAdapter != null) {
					albumAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private final AdapterView.OnItemClickListener songItemClickListener = new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterview, View view, int position,
				long id) {
			if (currentTab != 0 || songAdapter == null) {
				return;
			}

			// Subtracting one for the header turns list position 1 into adapter index 0.
			int index = position;
			// skip the header view
			index -= 1;

			RadioTrack music = (RadioTrack) songAdapter.getItem(index);
			if (music == null) {
				return;
			}
			// The tapped track is played together with the filtered list of all tracks held by the
			// adapter.
			ArrayList<RadioTrack> playableSongs = SongHelper
					.filterSongs(((SingerSongAdapter) songAdapter)
							.getValues());
			ApplicationUtils.play(music, playableSongs);
		}
	};

	private final AdapterView.OnItemClickListener albumItemClickListener = new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterview, View view,
				int position, long id) {
			if (currentTab != 1 || albumAdapter == null) {
				return;
			}

			int index = position;
			// skip the header view
			index -= 1;

			RadioTrack data = (RadioTrack) albumAdapter.getItem(index);
			if (data == null) {
				return;
			}

			// The album page is pushed through the parent BaseFragment when there is one,
			// otherwise through this fragment, and it gets the same source tag.
			Fragment newFragment = OnlineAlbumDetailFragment.newInstance(data,
					from);
			if (getParentFragment() != null
					&& getParentFragment() instanceof BaseFragment) {
				((BaseFragment) getParentFragment()).addFragment(newFragment,
						true);
			} else {
				addFragment(newFragment, true);
			}
		}
	};

}
