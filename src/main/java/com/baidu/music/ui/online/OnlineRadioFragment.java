/*
 * Shows online radio channels in a sectioned list and starts playback of the channel the user
 * picks. On start, the saved recent channels are read through NetworkUtils and
 * RadioLoader.loadChannels is requested with this fragment as listener. The reply reaches
 * onChannelsLoaded, which calls showData to split it into public and personal lists, build
 * allChannels, and have refreshSections rebuild a SectionListAdapter. Clicks reach static helpers
 * such as playRadioChannel, which call playChannel; it may show a mobile-network confirmation
 * before startPlayback gives allChannels to the shared PlaybackQueue and opens the playing screen.
 * The broadcast receiver is registered in onResume and unregistered in onPause, and pending
 * requests are cancelled in onDestroy or cancelRequest.
 */
package com.baidu.music.ui.online;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.widget.adapter.SectionListAdapter;
import com.baidu.music.login.LoginDialogHelper;
import com.baidu.music.radio.RadioListener;
import com.baidu.music.radio.RadioLoader;
import com.baidu.music.manager.CancelableRequest;
import com.baidu.music.playback.PlayQueueManager;
import com.baidu.music.playback.PlaybackQueue;
import com.baidu.music.setting.AppSettings;
import com.baidu.music.log.LogUtil;
import com.baidu.music.ui.cloud.provider.RadioSingerColumns;
import com.baidu.music.ui.online.data.OnlineDataListener;
import com.baidu.util.NetworkUtils;
import com.baidu.text.StringUtils;
import com.baidu.sapi2.LoginHelper;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.activity.MusicPlayingActivity;
import com.ixderex.mp3.qianqian.android.stats.StatisticsManager;
import com.ixderex.mp3.qianqian.android.model.RadioTrack;
import com.ixderex.mp3.qianqian.android.utils.AppUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtil;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;
import com.ixderex.mp3.qianqian.android.widget.PlayConfirmDialog;

import java.util.ArrayList;
import java.util.Iterator;

public class OnlineRadioFragment extends BaseOnlineFragment implements
		RadioListener {
	/**
	 * Upper bound on entries kept in recentSongs by addRecentChannel, and the limit passed when
	 * the recent list is saved.
	 */
	static int maxRecentCount = 3;
	StatisticsManager radioReporter;
	RadioLoader radioLoader;
	/**
	 * Each request is kept so it can be cancelled before a new one replaces it or when the
	 * fragment is destroyed.
	 */
	private CancelableRequest recentRequest;
	CancelableRequest radioRequest;
	private TextView titleBarText;
	private ImageButton titleBarLeftButton;
	private ImageButton personalChannelButton;
	private ImageButton tingtingChannelButton;
	private ImageButton headPersonalButton;
	private ImageButton headTingtingButton;

	private LinearLayout contentLoading;
	private LinearLayout text_raido_empty;
	private View headView;
	private View footerView;
	private ImageView tv_radio_addsonger;

	SectionListAdapter sectionAdapter = null;
	private RadioChannelAdapter recentAdapter = null;
	private RadioChannelAdapter publicAdapter = null;
	private RadioChannelAdapter personalAdapter = null;
	ArtistChannelAdapter artistAdapter = null;

	/**
	 * These lists are the same objects the adapters built in refreshSections wrap, so in-place
	 * changes show after notifyDataSetChanged or invalidateViews.
	 */
	ArrayList<RadioTrack> recentSongs = new ArrayList<RadioTrack>();
	ArrayList<RadioTrack> publicChannels = new ArrayList<RadioTrack>();
	ArrayList<RadioTrack> personalChannels = new ArrayList<RadioTrack>();
	ArrayList<RadioTrack> artistChannels = new ArrayList<RadioTrack>();

	/**
	 * Flat playback list: two fixed entries, then public, personal and artist channels. onStart
	 * treats it being empty as the signal to load channels again.
	 */
	ArrayList<RadioTrack> allChannels = new ArrayList<RadioTrack>();

	public static long invalidId = -1;
	LoginHelper loginHelper2 = null;
	View.OnClickListener personalClickListener;
	View.OnClickListener tingtingClickListener;
	private Handler handler;
	OnlineDataListener dataListener;
	ListView radioListView;
	EditText searchInput;
	Dialog dialog;
	TextView emptyTitleText;
	TextView emptyHintText;
	LoadingDialog loadingDialog2;
	private RadioStateReceiver stateReceiver;

	/**
	 * Helper listeners, the handler and the receiver get this fragment so they can call back into
	 * it and its static helpers.
	 */
	public OnlineRadioFragment() {
		this.stateReceiver = new RadioStateReceiver(this);
		this.personalClickListener = new PersonalClickListener(this);
		this.tingtingClickListener = new TingtingClickListener(this);
		this.handler = new RadioHandler(this);
		this.dataListener = new RadioDataListener(this);
	}

	// Channel ids 20000-29999 are public, 30000-39999 artist, 40000-49999 private.
	static void playRadioChannel(OnlineRadioFragment fragment, RadioTrack track) {
		// The network check comes first, so no statistics event or play attempt happens while
		// offline.
		if (!NetworkUtils.isNetworkAvailable(fragment.context)) {
			ToastUtil.showToast(fragment.getActivity(), "网络未能成功连接,电台无法使用");
		} else {
			String from = "其它";
			// The id range picks the label and statistics event: an id of 35000 falls in the
			// second branch, reports "artist" and sets the artist label; public ids report no
			// event; ids outside all three ranges keep the default label.
			if (track.mIdInMusicInfo >= 20000L && track.mIdInMusicInfo < 30000L) {
				from = "公共频道";
			} else if (track.mIdInMusicInfo >= 30000L && track.mIdInMusicInfo < 40000L) {
				fragment.radioReporter.onEvent("artist");
				from = "音乐人频道";
			} else if (track.mIdInMusicInfo >= 40000L && track.mIdInMusicInfo < 50000L) {
				fragment.radioReporter.onEvent("p");
				from = "私人电台";
			}
			// mFrom must be set before playChannel, because startPlayback passes it to
			// PlayQueueManager.recordRadioPlay.
			track.mFrom = from;
			fragment.playChannel(track);
		}
	}

	/**
	 * Static access to the private hasTrack; note that a match also shows a toast.
	 */
	static boolean containsTrack(OnlineRadioFragment fragment, String name) {
		return fragment.hasTrack(name);
	}

	// Moves the channel to the top of the recent list; returns 1 if the list was empty before.
	static int addRecentChannel(OnlineRadioFragment fragment, RadioTrack track) {
		// Measured before the list is rebuilt, so the result reflects the state before this call.
		int wasEmpty = 0;
		if (track != null) {
			if (fragment.recentSongs != null && fragment.recentSongs.size() == 0) {
				wasEmpty = 1;
			}
			// A new RadioTrack is stored so the recent entry has item type 2 and does not share
			// the caller's object.
			RadioTrack recentTrack = new RadioTrack();
			recentTrack.mTrackName = track.mTrackName;
			recentTrack.mChannelId = track.mChannelId;
			recentTrack.mItemType = 2L;
			recentTrack.mSingerImage = track.mSingerImage;
			recentTrack.mIdInMusicInfo = track.mIdInMusicInfo;
			recentTrack.mPath = track.mPath;
			ArrayList<RadioTrack> previous = new ArrayList<RadioTrack>();
			if (fragment.recentSongs != null) {
				previous.addAll(fragment.recentSongs);
			}
			// The list is rebuilt with the new track first, then older entries whose names differ.
			// With maxRecentCount 3: [A,B,C] after playing B becomes [B,A,C]; after playing D it
			// becomes [D,A,B].
			fragment.recentSongs.clear();
			fragment.recentSongs.add(recentTrack);
			// count already includes the new entry, so the loop stops once the list holds
			// maxRecentCount items.
			int count = 1;
			for (RadioTrack item : previous) {
				if (item.mTrackName.equals(track.mTrackName)) {
					continue;
				}
				fragment.recentSongs.add(item);
				count++;
				if (count == maxRecentCount) {
					break;
				}
			}
			NetworkUtils.saveRecentChannel(recentTrack, maxRecentCount);
			return wasEmpty;
		}
		return wasEmpty;
	}

	/**
	 * The loader is fetched lazily; a previous search is cancelled so only the latest search
	 * reports to onSingerFound.
	 */
	static void searchSinger(OnlineRadioFragment fragment, String name) {
		if (fragment.radioLoader == null) {
			fragment.radioLoader = RadioLoader.getInstance(fragment.context);
		}
		if (fragment.radioRequest != null) {
			fragment.radioRequest.cancel();
		}
		fragment.radioRequest = fragment.radioLoader.searchSinger(name, fragment);
	}

	/**
	 * Requires network and a logged-in user; otherwise a fixed track with id 40000 is played.
	 */
	static void openPersonalRadio(OnlineRadioFragment fragment) {
		if (!NetworkUtils.isNetworkAvailable(fragment.context)) {
			ToastUtil.showToast(fragment.getActivity(),
					fragment.getString(R.string.online_network_connect_error));
		} else if (!fragment.loginHelper2.isLoginSuccess()) {
			LoginDialogHelper.showLoginDialog(fragment.getActivity(), "私人电台",
					"马上登录，开启我的\n私人电台");
		} else {
			fragment.radioReporter.onEvent("p");
			RadioTrack track = new RadioTrack();
			track.mChannelId = 40000L;
			track.mTrackName = "私人电台";
			track.mIdInMusicInfo = 40000L;
			track.mFrom = "私人电台";
			fragment.playChannel(track);
		}
	}

	/**
	 * Uses the fixed id 50000. If the user is not logged in and the activity is finishing, no
	 * dialog is shown and the else branch runs, where playChannel's own login check for ids of
	 * 40000 and above stops playback with a toast.
	 */
	static void openFavoriteRadio(OnlineRadioFragment fragment) {
		if (!NetworkUtils.isNetworkAvailable(fragment.context)) {
			ToastUtil.showToast(fragment.getActivity(),
					fragment.getString(R.string.online_network_connect_error));
		} else if (!fragment.loginHelper2.isLoginSuccess() && !fragment.getActivity().isFinishing()) {
			LoginDialogHelper.showLoginDialog(fragment.getActivity(),
					fragment.getString(R.string.radio_fav_title),
					fragment.getString(R.string.radio_login_tip));
		} else {
			fragment.radioReporter.onEvent("redheart");
			RadioTrack track = new RadioTrack();
			track.mChannelId = 50000L;
			track.mTrackName = "红心电台";
			track.mIdInMusicInfo = 50000L;
			track.mFrom = "红心电台";
			fragment.playChannel(track);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		AppSettings.getInstance(context);
		this.loginHelper2 = LoginHelper.getInstance(context);
		this.radioReporter = StatisticsManager.getInstance(context);
		context.getResources().getDrawable(R.drawable.default_album_2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.online_radio_list, null);

		this.titleBarText = ((TextView) view.findViewById(R.id.title_bar_title));
		this.titleBarText.setText("电台");
		this.titleBarLeftButton = ((ImageButton) view
				.findViewById(R.id.title_bar_left));
		this.titleBarLeftButton
				.setOnClickListener(new TitleBackClickListener(this));
		// The head view is inflated separately and added as the list header below; its buttons get
		// their own listeners, separate from the ones looked up in the main layout.
		this.headView = inflater.inflate(R.layout.radio_image_head, null);
		this.headPersonalButton=(ImageButton)this.headView.findViewById(R.id.radio_personal_channel_btn);
		this.headTingtingButton=(ImageButton)this.headView.findViewById(R.id.radio_tingting_channel_btn);
		this.headPersonalButton.setOnClickListener(new HeadPersonalClickListener(this));
		this.headTingtingButton.setOnClickListener(new HeadTingtingClickListener(this));
		
		this.personalChannelButton = ((ImageButton) view
				.findViewById(R.id.radio_personal_channel_btn));
		this.tingtingChannelButton = ((ImageButton) view
				.findViewById(R.id.radio_tingting_channel_btn));
		this.personalChannelButton
				.setOnClickListener(new PersonalChannelClickListener(this));
		this.tingtingChannelButton
				.setOnClickListener(new TingtingChannelClickListener(this));

		this.contentLoading = ((LinearLayout) view.findViewById(R.id.radio_content_loading_container));
		this.text_raido_empty = ((LinearLayout) this.contentLoading
				.findViewById(R.id.radio_content_empty));
		this.contentLoading.findViewById(R.id.radio_content_empty_text);

		this.footerView = inflater.inflate(R.layout.radio_main_layout_footview, null);
		this.footerView.setVisibility(View.VISIBLE);
		this.radioListView = ((ListView) view.findViewById(R.id.radio_content_list));
		this.radioListView.addHeaderView(this.headView);
		// Passing false makes the footer unselectable, so it never produces a list click.
		this.radioListView.addFooterView(this.footerView, null, false);
		this.radioListView.requestFocus();
		this.radioListView.setTextFilterEnabled(false);
		
		this.tv_radio_addsonger = ((ImageView) view.findViewById(R.id.radio_addsonger_text));
		this.tv_radio_addsonger.setOnClickListener(new AddSingerClickListener(this));
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both requests are cancelled so no loader callback reaches a destroyed fragment.
		releaseRecentRequest();
		releaseRadioRequest();
		LogUtil.debug("OnlineRadioFragment", "+++onDestroy");
	}

	@Override
	public void onResume() {
		LogUtil.debug("OnlineRadioFragment", "+++onResume");
		super.onResume();
        // Listens for queue, playing state, play info, recent-radio and connectivity changes; the
        // matching unregister in onPause keeps each resume and pause balanced.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixderex.mp3.playlist_queue_changed");
        filter.addAction("com.ixderex.mp3.playing_state_changed");
        filter.addAction("com.ixderex.mp3.playinfo_changed");
        filter.addAction("com.baidu.mp3.radio_recently_change");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.context.registerReceiver(this.stateReceiver, filter);
		// The recent list is reloaded on each resume because it can change while the fragment is
		// hidden.
		notifyDataChanged();
	}

	@Override
	public void onPause() {
		this.context.unregisterReceiver(this.stateReceiver);
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// A load starts only when no channel data is held; otherwise the held lists are reused and
		// only the adapters are rebuilt.
		if ((this.allChannels == null) || (this.allChannels.size() == 0)) {
			this.recentSongs.clear();
			ArrayList<RadioTrack> recentChannels = NetworkUtils.getRecentChannels();
			if (recentChannels != null) {
				this.recentSongs.addAll(recentChannels);
			}

			if (this.radioLoader == null) {

				this.radioLoader = RadioLoader.getInstance(context);
			}
			releaseRecentRequest();
			this.recentRequest = this.radioLoader.loadChannels(this);
			// The loading dialog stays up until onChannelsLoaded reaches showData, which hides it.
			showLoading();
			return;
		}
		// 8 is View.GONE, hiding the loading and empty containers.
		this.contentLoading.setVisibility(8);
		this.text_raido_empty.setVisibility(8);

		if (this.radioListView.getVisibility() == View.INVISIBLE) {
			this.radioListView.setVisibility(View.VISIBLE);
		}
		refreshSections();
	}

	/**
	 * A null argument means loading failed and shows the empty state; a non-null list fills the
	 * channel lists.
	 */
	private void showData(ArrayList<RadioTrack> data) {
		if (data != null) {
			this.contentLoading.setVisibility(8);
			this.text_raido_empty.setVisibility(8);

			if (this.radioListView.getVisibility() == View.INVISIBLE) {
				this.radioListView.setVisibility(View.VISIBLE);
			}
			LogUtil.debug("OnlineRadioFragment", "+++setData,data size:"
					+ data.size());
			

			hideLoading();
			this.radioListView.setVisibility(View.VISIBLE);

			this.publicChannels.clear();
			this.personalChannels.clear();
			
			// Items with a negative type separate the public and artist sections.
			int delimiterline = -1;
			// Example: [sep, P1, P2, sep, A1] gives delimiterline 0 at the first separator, so P1
			// and P2 go to publicChannels, and 1 at the second, so A1 goes to personalChannels.
			// Items before the first separator or after a third are dropped.
			for(int i = 0; i < data.size(); i++) {
				RadioTrack radioItem = (RadioTrack)data.get(i);
				if(radioItem.mItemType < 0) {
					delimiterline++;
				} else {
					if(delimiterline == 0) {
						publicChannels.add(radioItem);
					} else if(delimiterline == 1) {
						personalChannels.add(radioItem);
					}
				}
			}
			
			
			this.artistChannels.clear();
			// The list is replaced by the stored artist channels, which may be null; that case is
			// handled when allChannels is filled.
			this.artistChannels = NetworkUtils.getArtistChannels();

			this.allChannels = new ArrayList<RadioTrack>();
			ArrayList<RadioTrack> delimiter = new ArrayList<RadioTrack>();

			// Two fixed entries head allChannels, with ids 50000 and 40000, the same ids
			// openFavoriteRadio and openPersonalRadio play.
			RadioTrack delimiterItem = new RadioTrack();// 红心频道
			delimiterItem.mChannelId = 50000l;
			delimiterItem.mTrackName = "红心频道";
			delimiterItem.mIdInMusicInfo = 50000l;
			delimiter.add(delimiterItem);

			delimiterItem = new RadioTrack();// 私人频道
			delimiterItem.mChannelId = 40000l;
			delimiterItem.mTrackName = "私人频道";
			delimiterItem.mIdInMusicInfo = 40000l;
			delimiter.add(delimiterItem);

			this.allChannels.addAll(delimiter);
			if (this.recentSongs == null) {
				this.recentSongs = new ArrayList<RadioTrack>();
			}

			if (this.publicChannels != null) {
				this.allChannels.addAll(this.publicChannels);
			} else {
				this.publicChannels = new ArrayList<RadioTrack>();
			}
			if (this.personalChannels != null) {
				this.allChannels.addAll(this.personalChannels);
			} else {
				this.personalChannels = new ArrayList<RadioTrack>();
			}
			if (this.artistChannels != null) {
				this.allChannels.addAll(this.artistChannels);
			} else {
				this.artistChannels = new ArrayList<RadioTrack>();
			}

			refreshSections();
			return;
		}

		// Reached only when data is null: the empty container is shown and the list hidden.
		this.contentLoading.setVisibility(View.VISIBLE);
		this.text_raido_empty.setVisibility(View.VISIBLE);
		this.radioListView.setVisibility(View.INVISIBLE);
		hideLoading();
	}

	/**
	 * Matches names only in personal and artist channels, not public ones, and shows a toast on
	 * the first match.
	 */
	private boolean hasTrack(String name) {
		boolean ret = false;
		ArrayList<RadioTrack> tracks = new ArrayList<RadioTrack>();
		tracks.addAll(this.personalChannels);
		tracks.addAll(this.artistChannels);
		for (RadioTrack temp:tracks) {
			
			if (temp.mTrackName.equals(name)) {
				ToastUtil.showToast(getActivity(), "当前已存在该歌手");
				ret = true;
				break;
			}
			
		}
		return ret;
	}

	/**
	 * Builds a header view for one section; an empty title falls back to a fixed text.
	 */
	private SectionTitleHolder createSectionHeader(String sectionTitle) {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService("layout_inflater");
		SectionTitleHolder title = new SectionTitleHolder(this, this.context);

		title.view = inflater.inflate(R.layout.radio_list_section_title, null,
				false);

		title.titleText = ((TextView) title.view
				.findViewById(R.id.radio_list_section_title_text1));

		if (title.titleText != null) {
			if (StringUtils.isEmpty(sectionTitle)) {
				title.titleText.setText("未知频道");
			} else {
				title.titleText.setText(sectionTitle);
			}
		}

		return title;
	}

	final void playChannel(RadioTrack channelItem) {
		if (channelItem != null) {
			// Ids of 40000 and above (private and favourite channels) need a logged-in user.
			if(channelItem.mChannelId >= 40000 && !LoginHelper.isLogin()) {
				ToastUtil.showToast(context, "该电台需要登录才能收听");
				return;
			}
			//播放确认
			AppSettings settings = AppSettings.getInstance(TingApplication.getInstance());
			// Confirmation is asked only when the setting is on, the network is mobile and it has
			// not been confirmed yet; the dialog's confirm listener then starts playback.
			if(settings.isMobilePlayConfirmEnabled()
				&& NetworkUtils.isMobileNetwork(TingApplication.getInstance())
				&& !PlayConfirmDialog.hasConfirmed) {
				
				PlayConfirmDialog dialog = new PlayConfirmDialog(context, channelItem);
				dialog.setOnConfirmListener(new PlayConfirmListener(this));
				dialog.show();
			} else {
				startPlayback(channelItem);
			}
		}
	}

	/**
	 * The copy is only used to test emptiness; the playlist and channel list are built from
	 * allChannels itself.
	 */
	final void startPlayback(RadioTrack channel) {
		ArrayList<RadioTrack> channels = this.allChannels;
		ArrayList<RadioTrack> channelsCopy = channels == null || channels.size() == 0 ? new ArrayList<RadioTrack>()
				: new ArrayList<RadioTrack>(channels);

		if (channelsCopy != null && channelsCopy.size() != 0) {
			String idx = channel.mTrackName;

			PlaybackQueue playqueue = PlaybackQueue.getInstance();
			// The shared queue gets the playlist and channel list before the activity opens, so
			// the playing screen finds them in place.
			playqueue.setPlaylist(new RadioPlaylist(this, this.context,
					4, this.allChannels), 1, 5);

			playqueue.setChannels(this.allChannels);
			PlayQueueManager.recordRadioPlay(this.context, channel.mIdInMusicInfo,
					channel.mChannelId, channel.mFrom);

			// Only channels below 40000 are added to the recent list, on a background thread that
			// reports through the handler; private and favourite channels are never recorded.
			if (channel.mIdInMusicInfo < 40000L) {
				new RecentRadioThread(this, this.handler,
						channel).start();
			}

			// The previous title is kept before the current one is replaced, so both are available
			// to other screens.
			AppUtils.lastPlayingTitle = AppUtils.playingTitle;
			AppUtils.playingTitle = channel.mTrackName;
			AppUtils.playingType = 2;

			Intent intent = new Intent(this.context,
					MusicPlayingActivity.class);
			intent.putExtra("play_title", 5);
			intent.putExtra("playlist_type", 5);
			// Starting an activity from a fragment that is not attached throws, so the intent is
			// only sent while added.
			if (this.isAdded()) {
				startActivity(intent);
			}

			return;
		}
		// Reached when allChannels is null or empty, for example before the first load finishes.
		ToastUtil.showMessage(getActivity(), "电台数据为空,请重试.");
	}

	/**
	 * Cancels and clears, so a second call does nothing.
	 */
	final void releaseRadioRequest() {
		if (this.radioRequest != null) {
			this.radioRequest.cancel();
			this.radioRequest = null;
		}
	}

	final void releaseRecentRequest() {
		if (this.recentRequest != null) {
			this.recentRequest.cancel();
			this.recentRequest = null;
		}
	}

	/**
	 * Null lists are replaced first so every adapter gets a list. New adapters are built on each
	 * call. Order: recent header (only when recent is non-empty), recent, public header, public,
	 * artist header, personal, then artist channels.
	 */
	final void refreshSections() {
		
		if (this.recentSongs == null) {
			this.recentSongs = new ArrayList<RadioTrack>();
		}
		if (this.publicChannels == null) {
			this.publicChannels = new ArrayList<RadioTrack>();
		}
		if (this.personalChannels == null) {
			this.personalChannels = new ArrayList<RadioTrack>();
		}
		if (this.artistChannels == null) {
			this.artistChannels = new ArrayList<RadioTrack>();
		}

		this.recentAdapter = new RadioChannelAdapter(this, this.context, 0,
				this.recentSongs);
		this.publicAdapter = new RadioChannelAdapter(this, this.context, 1,
				this.publicChannels);
		this.personalAdapter = new RadioChannelAdapter(this, this.context, 2,
				this.personalChannels);
		this.artistAdapter = new ArtistChannelAdapter(this, this.context, 0, 3,
				this.artistChannels);

		this.sectionAdapter = new SectionListAdapter();
		if ((this.recentSongs != null) && (this.recentSongs.size() != 0)) {
			this.sectionAdapter.addView(this
					.createSectionHeader("最近收听").view);
		}
		this.sectionAdapter.addAdapter(this.recentAdapter);
		this.sectionAdapter.addView(this.createSectionHeader("公共频道").view);
		this.sectionAdapter.addAdapter(this.publicAdapter);
		this.sectionAdapter.addView(this.createSectionHeader("音乐人频道").view);
		this.sectionAdapter.addAdapter(this.personalAdapter);
		this.sectionAdapter.addAdapter(this.artistAdapter);

		this.radioListView.setAdapter(this.sectionAdapter);
	}

	@Override
	public final void notifyDataChanged() {
		LogUtil.debug("OnlineRadioFragment", "++++refreshList!!");

		if (this.recentSongs == null) {
			this.recentSongs = new ArrayList<RadioTrack>();
		}
		this.recentSongs.clear();
		ArrayList<RadioTrack> channels = NetworkUtils.getRecentChannels();

		if (channels != null) {
			this.recentSongs.addAll(channels);
		}

		if ((this.sectionAdapter != null) && (this.radioListView != null)) {
			this.radioListView.invalidateViews();
		}
	}

	@Override
	public final void onSingerFound(RadioTrack music) {
		if (music != null) {
			if (!hasTrack(music.mTrackName)) {
				this.artistChannels.add(music);
				this.sectionAdapter.notifyDataSetChanged();

				this.allChannels.add(music);

				long singerid = music.mChannelId;
				String singername = music.mTrackName;
				String imageurl = music.mSingerImage;
				LogUtil.error("RadioManager", "+++addItem() ---> RadioSongerItem");
		        // One row per singer: name, id and image address from the found track.
		        ContentValues values = new ContentValues();
		        values.put("singername", singername);
		        values.put("singerid", Long.valueOf(singerid));
		        values.put("imageurl", imageurl);
		        Uri itemUri= TingApplication.getInstance().getContentResolver().insert(RadioSingerColumns.getContentUri(), values);
		        // A failed insert is only logged; the in-memory lists already hold the singer.
		        if(itemUri == null) {
		        	 LogUtil.error("RadioManager", "++++Add item ,error");
		        } else{
		        	long id =(long) ContentUris.parseId(itemUri);
		        	LogUtil.debug("RadioManager", "++++Add item id: " +String.valueOf(id));
					LogUtil.error("RadioManager", "++++addItem() ---> Exit");
		        	 
		        }
		        
			}
		} else {
			ToastUtil.showMessage(getActivity(), "抱歉，暂无该歌手");
		}
	}

	@Override
	public final void onChannelsLoaded(ArrayList<RadioTrack> rusult_channel) {
		ArrayList<RadioTrack> mArrayList = null;
		if ((rusult_channel != null) && (rusult_channel.size() > 0)) {
			mArrayList = new ArrayList<RadioTrack>();
			Iterator<RadioTrack> track = rusult_channel.iterator();
			while (track.hasNext()) {
				RadioTrack channel = track.next();
				mArrayList.add(channel);
			}
			this.showData(mArrayList);
		} else {
			this.showData(null);
		}

	}

	@Override
	public final void cancelRequest() {
		releaseRecentRequest();
		releaseRadioRequest();
	}

	@Override
	public final void showLoading() {
		if (this.loadingDialog2 == null) {
			this.loadingDialog2 = new LoadingDialog(this.context,
					"载入中，请稍候...");
		}
		this.loadingDialog2.setOnKeyListener(new LoadingKeyListener(this));
		this.loadingDialog2.show();
	}

	@Override
	public final void hideLoading() {
		// Dismisses only a dialog that exists and is showing, so calling this before showLoading
		// is harmless.
		if ((this.loadingDialog2 != null) && (this.loadingDialog2.isShowing())) {
			this.loadingDialog2.dismiss();
		}
	}
}
