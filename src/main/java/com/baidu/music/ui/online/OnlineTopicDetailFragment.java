/*
 * Shows one topic: a header with cover, description and date, then the topic's songs. onStart
 * issues a single request for page 0 with 50 songs, addressed by the topic's online URL, unless
 * songs are already loaded. onTopicSongs binds the returned topic info, appends the songs and
 * rebuilds playableSongs, which play all uses. The pulldown button toggles the description between
 * 3 and 10 lines, and the EllipsizeListener callback shows or hides that button until it is first
 * pressed.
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

import com.baidu.music.manager.CancelableRequest;
import com.baidu.music.model.TopicInfo;
import com.baidu.music.online.TopicDataManager;
import com.baidu.music.online.TopicDetailListener;
import com.baidu.music.play.PlaylistHelper;
import com.baidu.music.ui.online.adapter.TopicSongAdapter;
import com.baidu.music.util.LogUtil;
import com.baidu.util.StringUtils;
import com.c.a.b.b_2;
import com.c.a.b.c;
import com.c.a.b.e;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.data.RadioTrack;
import com.ixderex.mp3.qianqian.android.widget.EllipsizeListener;
import com.ixderex.mp3.qianqian.android.widget.EllipsizingTextView;

import java.util.ArrayList;
import java.util.List;

public class OnlineTopicDetailFragment extends BaseOnlineFragment implements
		TopicDetailListener, EllipsizeListener {

	private Context context5;

	public static OnlineTopicDetailFragment newInstance(RadioTrack track,
			String from) {
		OnlineTopicDetailFragment f = new OnlineTopicDetailFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("info", track);
		arguments.putString("from", from);
		f.setArguments(arguments);

		return f;
	}

	RadioTrack topic;
	private String from;
	private TopicInfo topicInfo;
	/**
	 * Tracks whose id is not -2, rebuilt from allSongs on each non-empty result; stays null until
	 * the first one, so play all does nothing before then.
	 */
	ArrayList<RadioTrack> playableSongs;
	private int page = 0;
	private ArrayList<RadioTrack> allSongs = new ArrayList<RadioTrack>();

	private TopicDataManager topicManager;
	private CancelableRequest topicTask;

	private View headView, footView;
	private TextView footCountText;
	private TextView notifyText;
	private ListView listView;
	private BaseAdapter songAdapter;

	private ImageView coverImage;
	EllipsizingTextView descriptionText;
	private TextView timeText;

	private TextView titleText;
	private ImageButton leftButton;
	private ImageButton rightButton;

	private TextView playAllText;
	ImageButton pulldownButton;
	// 设置这个标识后，setPulldownVisible() 不再改变下拉按钮
	boolean pulldownDisabled;

	public OnlineTopicDetailFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Bundle arguments = this.getArguments();
		topic = (RadioTrack) arguments.getSerializable("info");
		from = arguments.getString("from");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context5 = TingApplication.getInstance();
		topicManager = TopicDataManager.getInstance(context5);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.online_topic_details, null);
		View titleBarView = view.findViewById(R.id.title_bar);
		titleText = (TextView) titleBarView.findViewById(R.id.title_bar_title);
		titleText.setText("");
		leftButton = (ImageButton) titleBarView.findViewById(R.id.title_bar_left);
		leftButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToPrevious();
			}
		});
		rightButton = (ImageButton) titleBarView.findViewById(R.id.title_bar_right);
		rightButton.setVisibility(View.INVISIBLE);

		headView = inflater.inflate(R.layout.online_topic_details_head, null);

		coverImage = (ImageView) headView
				.findViewById(R.id.tingplaza_head_album_image);
		descriptionText = (EllipsizingTextView) headView
				.findViewById(R.id.tingplaza_head_album_artist);
		timeText = (TextView) headView
				.findViewById(R.id.tingplaza_head_album_time);
		playAllText = (TextView)headView.findViewById(R.id.topic_txt_play_all);
		descriptionText.addEllipsizeListener(this);

		pulldownButton = (ImageButton) headView
				.findViewById(R.id.tingplaza_head_album_pulldown);
		
		playAllText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playAll();
			}
		});
		// The first press hides the button and sets pulldownDisabled, so later ellipsize callbacks
		// cannot show it again. Each press flips pulldownExpanded between 10 and 3 lines, but only
		// once the adapter exists.
		pulldownButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setPulldownVisible(false);
				disablePulldown(true);

				if (songAdapter != null) {
					pulldownExpanded = !pulldownExpanded;
					descriptionText.setSingleLine(false);
					if (pulldownExpanded) {
						descriptionText.setMaxLines(10);
					} else {
						descriptionText.setMaxLines(3);
					}
					songAdapter.notifyDataSetChanged();
				}
			}
		});

		listView = (ListView) view.findViewById(R.id.list);
		listView.requestFocus();

		listView.addHeaderView(headView, null, false);
		listView.setHeaderDividersEnabled(true);

		footView = LayoutInflater.from(context).inflate(
				R.layout.online_bottom_bar, null);

		footCountText = (TextView) footView.findViewById(R.id.bottom_bar_title);

		listView.addFooterView(footView);

		notifyText = (TextView) view.findViewById(R.id.notification);

		// When the view is rebuilt after topic info has already arrived, the header is filled
		// again from the saved info.
		if (topicInfo != null) {
			bindTopic(topicInfo);
		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Songs already loaded are shown again without a new request; otherwise any previous
		// request is cancelled before page 0 is requested again.
		if (songAdapter != null && allSongs != null && !allSongs.isEmpty()) {
			listView.setAdapter(songAdapter);
		} else {
			showLoading();
			if (topic != null) {
				if (topicManager == null) {
					topicManager = TopicDataManager.getInstance(context5);
				}
				if (topicTask != null) {
					topicTask.cancel();
				}
				topicTask = topicManager.requestTopicSongs(topic.mOnlineUrl, 0, 50, this);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelRequest();
		topicManager = null;
		// Detaches this fragment from the description view's ellipsize listeners.
		if (descriptionText != null) {
			descriptionText.removeEllipsizeListener(this);
		}
	}

	/**
	 * Replaces the topic's display name when the info has one, and sets its source tag to the
	 * fragment's tag, a dash and the topic code; filterSongs and playAll use that tag.
	 */
	private void bindTopic(TopicInfo topicInfo) {
		
		String createTime = topicInfo.mCreateTime;
		String info = topicInfo.mDescription;
		String coverUrl = topicInfo.mPicture;
		String name = topicInfo.mName;
		String code = topicInfo.mCode;

		if (StringUtils.isEmpty(createTime)) {
			timeText.setText("");
		} else {
			timeText.setText(createTime);
		}
		if (!StringUtils.isEmpty(name)) {
			topic.mTrackName = name;
		}
		topic.mFrom = from + "-" + code;

		titleText.setText(topic.mTrackName);

		try {
			if (!StringUtils.isEmpty(info)) {
				info = info.replace("<br>", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty description falls back to the topic name, then to "专题", so the description view
		// never gets an empty text.
		if (StringUtils.isEmpty(info)) {
			if (!StringUtils.isEmpty(name)) {
				info = name;
			} else {
				info = "专题";
			}
		}

		descriptionText.setFullText(info);
		descriptionText.setSingleLine(false);
		descriptionText.setMaxLines(3);

		if (!StringUtils.isEmpty(coverUrl)) {
			b_2 options = new c().a().b()
					.c(StringUtils.buildImageKey("online-" + topic.mTrackName))
					.c();
			e.a().a(coverUrl, coverImage, options);
		}
	}

	private void playAll() {
		if (playableSongs != null && playableSongs.size() != 0) {
			PlaylistHelper.playAll(context, playableSongs, topic.mTrackName,
					topic.mFrom);
		}
	}

	private void disablePulldown(boolean disabled) {
		pulldownDisabled = true;
	}

	/**
	 * Returns null rather than an empty list when nothing has been received, and stamps each kept
	 * track with the topic's source tag.
	 */
	private ArrayList<RadioTrack> filterSongs() {
		if (allSongs == null || allSongs.isEmpty()) {
			return null;
		}

		ArrayList<RadioTrack> playableSongs = new ArrayList<RadioTrack>();
		for (RadioTrack radioTrack : allSongs) {
			// entries with id -2 are not playable
			if (radioTrack.mItemId != -2) {
				playableSongs.add(radioTrack);
				radioTrack.mFrom = topic.mFrom;
			}
		}
		return playableSongs;
	}

	@Override
	public void onTopicSongs(TopicInfo topicInfo, int totalCount,
			List<RadioTrack> songList) {
		// Topic info is bound before the songs, so the source tag used by filterSongs is already
		// set.
		hideLoading();
		if (topicInfo != null) {
			this.topicInfo = topicInfo;
			bindTopic(this.topicInfo);
		}
		LogUtil.d("OnlineTopicDetailFragment", "+++onGetSongList: totalCount:"
				+ totalCount);
		if (songList != null && songList.size() > 0) {

			allSongs.addAll(songList);
			listView.setVisibility(View.VISIBLE);
			notifyText.setVisibility(View.GONE);
			playableSongs = filterSongs();
			if (songAdapter == null) {
				// The adapter is only created while the fragment is added; if it is not, songs
				// still go into allSongs, and onStart installs the adapter later once it exists.
				if (isAdded())
				{
					songAdapter = new TopicSongAdapter(this,
						R.layout.tingplaza_list_item_2,
						0,
						allSongs);
					listView.setAdapter(songAdapter);
				}
			} else {
				songAdapter.notifyDataSetChanged();
			}

			// The footer counts playable tracks, not totalCount: 40 received with 3 of them at id
			// -2 shows 37.
			if (playableSongs != null) {
				footCountText.setText(context.getResources().getString(
						R.string.songs_count, playableSongs.size()));
			}
		} else {
			listView.setVisibility(View.GONE);
			notifyText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void cancelRequest() {
		if (topicTask != null) {
			topicTask.cancel();
			topicTask = null;
		}
	}

	@Override
	public void notifyDataChanged() {
		if (songAdapter != null) {
			songAdapter.notifyDataSetChanged();
		}
	}

	boolean pulldownExpanded = false;

	/**
	 * Called through the EllipsizeListener interface; once the pulldown has been pressed,
	 * pulldownDisabled makes this a no-op.
	 */
	@Override
	public void setPulldownVisible(boolean visible) {
		if (!pulldownDisabled) {
			if (visible) {
				pulldownButton.setVisibility(View.VISIBLE);
			} else {
				pulldownButton.setVisibility(View.GONE);
			}
		}
	}
}
