/*
 * Home search page view: it inflates a search bar and a hot-word list, opens a native voice engine
 * in setupView and closes it in releaseView. Taps on the bar or the voice button go out through
 * voiceCallback. Recognized voice results come back through handleVoiceMessage or onVoiceResult,
 * which record the first result with logEvent, put it in the bar and call search, which hands the
 * keyword and the candidate list to MusicNavigator. Hot words load through a HotWordsLoadTask
 * started from resume, and showHotWords and setHotWords both display them over the shared hotWords
 * list.
 */
package com.baidu.music.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.thinkit.libtmfe.test.JNI;

import com.baidu.net.NetworkUtils;
import com.baidu.util.StringUtils;
import com.baidu.music.voice.mfe.MfeEngineFactory;
import com.baidu.music.settings.AppSettings;
import com.baidu.music.log.LogUtil;
import com.baidu.music.ui.UIMain;
import com.baidu.music.ui.navigation.MusicNavigator;
import com.baidu.music.ui.search.input.InputListener;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.model.RadioTrack;
import com.ixderex.mp3.qianqian.android.utils.AppUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class SearchHomeView extends BaseHomeView implements View.OnClickListener {

	private static final String TAG = "SearchHomeView";
	/**
	 * Backing list for the adapter that showHotWords builds; setHotWords changes it in place and
	 * notifies, so the list object must not be swapped for another.
	 */
	ArrayList<String> hotWords = new ArrayList<String>();
	private BaseAdapter adapter;
	private Context appContext;
	/**
	 * Registered in resume and unregistered in pause; the calls must stay paired, since
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
	Context context;
	private View headerView;
	JNI mTestX;
	/**
	 * Set once setHotWords receives a non-empty list; after that loadHotWords starts no new task
	 * on later resumes.
	 */
	private boolean hotWordsLoaded = false;
	ListView listView;
	private ImageButton mVoiceBtn;
	/**
	 * Candidates from the last voice result; every search call passes this list to openSearch,
	 * text searches included.
	 */
	private ArrayList<String> mVoiceList = new ArrayList<String>();
	private AppSettings mstore;
	private TextView searchEditText;
	/**
	 * In-memory copy of the search history that logEvent reloads from mstore, reorders and saves
	 * back.
	 */
	private ArrayList<String> read = new ArrayList<String>();
	Handler handler = new SearchHandler(this);
	InputListener voiceCallback = new VoiceCallbackImpl(this);
	private HotWordsLoadTask loadHotWords;
	UIMain activity;
	private boolean mVoiceSearch;
	static {
		System.loadLibrary("tmfe30");
	}

	public SearchHomeView(Context context) {
		super(context);
	}

	public SearchHomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchHomeView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private void setSearchText(String text) {
		if (this.searchEditText != null)
			this.searchEditText.setText(text);
	}

	/**
	 * cancel(true) may interrupt a running task; clearing the field lets loadHotWords create a
	 * fresh one.
	 */
	private void cancelHotWordsTask() {
		if (loadHotWords != null) {
			loadHotWords.cancel(true);
			loadHotWords = null;
		}
	}

	@Override
	protected final void setupView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(
				R.layout.ui_layout_search_homepage_view, this);
		this.context = context;
		// The context must be a UIMain; any other context throws ClassCastException here.
		this.activity = (UIMain) context;
		this.context.getResources();
		this.appContext = TingApplication.getAppContext();
		this.mstore = AppSettings.getInstance(this.appContext);
		view.findViewById(R.id.search_bar_container);
		this.searchEditText = ((TextView) view
				.findViewById(R.id.search_bar_et));
		this.searchEditText.setOnClickListener(this);
		this.mVoiceBtn = ((ImageButton) view
				.findViewById(R.id.search_voice_btn));
		this.mVoiceBtn.setOnClickListener(this);
		// The header is inflated only while none is held, so a repeated setupView reuses the same
		// view.
		if (this.headerView == null) {
			this.headerView = inflater.inflate(
					R.layout.layout_search_hostlist_head, null);
			this.headerView.findViewById(R.id.recommend_header_text);
		}
		this.listView = ((ListView) view.findViewById(R.id.search_hostlist));
		this.listView.requestFocus();
		this.listView.setCacheColorHint(0);
		this.listView.setTextFilterEnabled(false);
		this.listView.setOnItemClickListener(new HotWordClickListener(this));
		// Added with isSelectable false, so the header takes no clicks, but positions given to the
		// item click listener still count it.
		this.listView.addHeaderView(this.headerView, null, false);
		this.listView.setHeaderDividersEnabled(false);
		view.findViewById(R.id.search_hostlist_empty);
		
		Drawable divider = getResources().getDrawable(R.drawable.line_list_cross);
		this.listView.setDivider(divider);
		// A new engine is fetched only while none is held, yet the parameters are set and mfeOpen
		// is called on every setupView; releaseView undoes this with mfeClose and mfeExit.
		if (mTestX == null) {
			mTestX = MfeEngineFactory.getEngine();
			LogUtil.e(TAG, "语音组件加载失败");
		}

		mTestX.mfeSetParam(8, 4);
		mTestX.mfeSetParam(10, 0);
		mTestX.mfeSetParam(5, 60);
		mTestX.mfeSetParam(3, 14);
		mTestX.mfeSetParam(9, 120);
		mTestX.mfeInit(8000, 0);
		mTestX.mfeOpen();
	}

	/**
	 * Only messages whose what is 1011, the same code onVoiceResult accepts, are handled; others
	 * are ignored. The JSONArray entries become mVoiceList and the first entry is logged, shown
	 * and searched, while a null or empty array shows a toast instead.
	 */
	final void handleVoiceMessage(Message message) {
		switch (message.what) {
		case 1011:
			JSONArray results = null;
			if (message.obj != null)
				results = (JSONArray) message.obj;
			if ((results != null) && (results.length() > 0)) {
				String text = results.optString(0);
				int i = results.length();
				this.mVoiceList.clear();
				for (int j = 0; j < i; j++)
					this.mVoiceList.add(results.optString(j));
				if (this.mVoiceList.size() <= 0) {
					this.mVoiceList.clear();
				}
				if (!StringUtils.isEmpty(text)) {
					logEvent(text);
					setSearchText(text);
					search(text, true);
					// search has already stored true, so this keeps the flag true even when search
					// returned early for no network or an empty keyword.
					this.mVoiceSearch = true;
				}
			}
			else {
				ToastUtil.showToast(this.context, "没有识别语音");

			}
			break;
		}

	}

	/** Puts the keyword at the front of the saved search history, keeping at most 9 entries. */
	public final void logEvent(String keyword) {
		String normalized = AppUtils.normalizeKeyword(keyword);
		ArrayList<String> updated = new ArrayList<String>();
		// Cleared first, so when no history is saved the result holds only the new keyword.
		read.clear();
		if (this.mstore == null) {
			this.mstore = AppSettings.getInstance(this.appContext);
		}
		ArrayList<String> saved = this.mstore.getSearchHistory();
		if (saved != null) {
			this.read = saved;
		}
		if (this.read == null) {
			this.read = new ArrayList<String>();
			this.read.add(normalized);
		} else if (this.read.contains(normalized)) {
			this.read.remove(normalized);
			updated.add(normalized);
			int size = this.read.size();
			for (int n = 0; n < size; n++)
				updated.add(this.read.get(n));
			this.read = updated;
		} else {
			int n;
			int i1;
			Log.d("AutoSearchBar", "+++before:"
					+ Arrays.toString(this.read.toArray()));
			// Below 9 entries the keyword is simply prepended; otherwise the loop skips the last
			// index, e.g. nine saved entries [a..i] plus x give [x, a..h].
			if (this.read.size() < 9) {
				updated.add(normalized);
				n = this.read.size();
				for (i1 = 0; i1 < n; i1++)
					updated.add(this.read.get(i1));
				this.read = updated;
			} else {
				updated.add(normalized);
				i1 = -1 + this.read.size();
				for (int i2 = 0; i2 <= i1; i2++)
					if (i2 == i1)
						continue;
					else
						updated.add(this.read.get(i2));
				this.read = updated;
			}
			Log.d("AutoSearchBar", "+++after:"
					+ Arrays.toString(this.read.toArray()));
		}
		if (this.mstore == null) {
			this.mstore = AppSettings.getInstance(this.appContext);
		}
		this.mstore.saveSearchHistory(this.read);
	}

	/**
	 * Checks run in order: no network shows the network toast, then an empty keyword shows the
	 * empty-search toast. Only after both does it store mVoiceSearch and open the search with the
	 * current mVoiceList, so a text search also carries candidates left from the last voice
	 * result.
	 */
	public final void search(String keyword, boolean voiceSearch) {
		if (!NetworkUtils.isNetworkAvailable(this.context)) {
			ToastUtil.showNetworkError(this.context);
		} else if (StringUtils.isEmpty(keyword)) {
			AppUtils.showToast(this.context, R.string.search_empty_string);
		} else {
			this.mVoiceSearch = voiceSearch;
			RadioTrack track = new RadioTrack();
			track.mTrackName = keyword;
			MusicNavigator.openSearch(keyword, this.mVoiceSearch, this.mVoiceList, this.activity);
		}

	}

	/**
	 * A null list leaves the current display as it is; otherwise a new adapter over hotWords
	 * replaces the list's adapter.
	 */
	public final void showHotWords(ArrayList<String> words) {
		if (words != null) {
			this.hotWords.clear();
			this.hotWords.addAll(words);
			this.adapter = new HotWordsAdapter(this, this.context,
					R.layout.search_hot_item, this.hotWords);
			this.listView.setAdapter(this.adapter);
			if (this.adapter != null) {
				this.adapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Same flow as handleVoiceMessage for a list: a requestCode other than 1011 is ignored, a null
	 * or empty list shows a toast, and otherwise the first result is logged, shown and searched
	 * with all results as candidates.
	 */
	public final void onVoiceResult(ArrayList<String> results, int requestCode) {
		if (requestCode != 1011) {
			return;
		}
		if ((results == null) || (results.size() <= 0)) {
			ToastUtil.showToast(this.context, "没有识别语音");
			return;
		}
		String text = results.get(0);
		this.mVoiceList.clear();
		this.mVoiceList.addAll(results);
		if (this.mVoiceList.size() <= 0)
			this.mVoiceList.clear();
		if (!StringUtils.isEmpty(text)) {
			logEvent(text);
			setSearchText(text);
			search(text, true);
			this.mVoiceSearch = true;
		}
	}

	/**
	 * Null or empty input is ignored, so hotWordsLoaded stays false and the next resume loads
	 * again. adapter must already be set by showHotWords, since notifyDataSetChanged is called on
	 * it without a check.
	 */
	public final void setHotWords(List<String> words) {
		if ((words == null) || (words.size() == 0))
			return;
		this.hotWordsLoaded = true;
		this.hotWords.clear();
		this.hotWords.addAll(words);
		this.adapter.notifyDataSetChanged();
		if (this.mstore == null){
			this.mstore = AppSettings.getInstance(this.appContext);
		}
		this.mstore.saveHotWords(hotWords);
	}

	@Override
	protected final void pause() {
		super.pause();
		this.context.unregisterReceiver(this.connectivityReceiver);
	}

	@Override
	public final void resume() {
		super.resume();
		loadHotWords();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.context.registerReceiver(this.connectivityReceiver,
				new IntentFilter(filter));
	}

	@Override
	protected final void releaseView() {
		// Close runs before exit; a nonzero code is only printed and does not stop the later
		// steps.
		int i = mTestX.mfeClose();
		if (i != 0) {
			System.out.println("+++MFE Engine close failed. Error code is " + i);
		}
		int j = mTestX.mfeExit();
		if (j != 0) {
			System.out.println("+++MFE Engine exit failed. Error code is " + j);
		}
		cancelHotWordsTask();
		// logEvent and setHotWords fetch a new instance when this is null, so they still work
		// after release.
		this.mstore = null;
	}

	/**
	 * Any earlier task is cancelled before the new one starts, so at most one task started here
	 * runs at a time.
	 */
	final void loadHotWords() {
		if (!this.hotWordsLoaded) {
			cancelHotWordsTask();
			this.loadHotWords = new HotWordsLoadTask(this);
			this.loadHotWords.execute(new String[0]);
		}

	}

	@Override
	public void onClick(View v) {
		// Both buttons need a network; tapping the search bar does not edit text in place but
		// starts a text search with an empty query through voiceCallback.
		if (v == this.searchEditText) {
			if (NetworkUtils.isNetworkAvailable(this.context)) {
				if (this.voiceCallback != null)
					this.voiceCallback.startTextSearch("");
			} else {
				ToastUtil.showToast(this.context,
						R.string.voicesearch_online_no_network);
			}
		}
		if (v == this.mVoiceBtn) {
			if (NetworkUtils.isNetworkAvailable(this.context)) {
				if (this.voiceCallback != null) {
					this.voiceCallback.startVoiceSearch();
				}
			} else {
				ToastUtil.showToast(this.context,
						R.string.voicesearch_online_no_network);
			}
		}
	}
}
