/*
 * Search screen that shows saved search history under an input box, swaps the list to typed
 * suggestions, and hands the chosen query back to the caller as an activity result. onCreate loads
 * history from AppSettings into the shared history list and wires the listeners. It then either
 * shows history or, when the intent carries a pre-search key, starts a SearchSuggestTask;
 * onNewIntent repeats that step. One ListView switches between SearchHistoryAdapter, with the
 * clear-history footer attached, and SearchHintAdapter, with the footer removed; the footer's
 * visibility records which state holds. saveHistory keeps the list most-recent-first and writes
 * each change back to the store.
 */
package com.baidu.music.ui.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.util.StringUtils;
import com.baidu.network.NetworkUtils;
import com.baidu.music.config.AppSettings;
import com.baidu.music.log.LogUtil;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.utils.AppUtils;
import com.ixderex.mp3.qianqian.android.utils.DialogUtil;
import com.ixderex.mp3.qianqian.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 搜索界面
 */
public class SearchHistoryActivity extends Activity implements
		View.OnClickListener {

	private AppSettings historyStore;
	/**
	 * Backing list shared with SearchHistoryAdapter; initHistory and refreshHistory refill it in
	 * place rather than replacing it, so adapters built on it see the new entries.
	 */
	private LinkedList<String> history = new LinkedList<String>();
	private SearchHistoryAdapter historyAdapter;
	private SearchHintAdapter hintAdapter;
	private LinearLayout footerView;
	private Button clearHistoryButton;
	private TextView clearHistoryText;

	ListView historyList;
	private ImageView clearButton;

	EditText searchInput;
	ImageButton searchButton;
	private Button cancelButton;
	/**
	 * The running suggestion lookup; cancelSuggest and onDestroy both cancel it and set the field
	 * back to null.
	 */
	SearchSuggestTask suggestTask;
	ArrayList<String> hintList;
	private String preSearchKey;
	
	/**
	 * Set when the intent carries artist_sug_show; it switches the input hint to the artist prompt
	 * instead of preparing a preset key.
	 */
	boolean artistSuggest = false;

	/**
	 * Shared across instances; handleSearch replaces it each time it shows the service-info
	 * dialog.
	 */
	static Dialog dialog;
	private LayoutInflater inflater;

	private View.OnClickListener serviceInfoListener = new ServiceInfoListener(
			this);

	private View.OnClickListener dialogListener = new DialogClickListener(this);

	public SearchHistoryActivity() {
		SearchMode mode = SearchMode.HISTORY;
		new SearchHistoryHandler(this);
	}

	/**
	 * Gives the activity a fresh empty hint list and shows it, which puts the list into hint mode
	 * with the footer removed.
	 */
	static void resetHintList(SearchHistoryActivity activity) {
		activity.hintList = new ArrayList<String>();
		activity.setHintList(activity.hintList);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.layout_search_history);

		Intent intent = getIntent();
		if (intent != null) {
			preSearchKey = intent
					.getStringExtra("extra_pre_search_key");
			if (intent.hasExtra("artist_sug_show")) {
				artistSuggest = true;
			}
		}

		// History must be loaded before the adapter below is built from it and before
		// updateHistoryVisibility reads its size.
		initHistory();

		findViewById(R.id.search_bar_container);
		findViewById(R.id.search_history_empty);

		clearButton = (ImageView) findViewById(R.id.search_history_clear_btn);
		clearButton.setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.search_history_et);
		searchInput.setText(preSearchKey);
		if (artistSuggest) { //歌手点歌,变换提示
			searchInput.setHint(TingApplication.getInstance().getString(R.string.artist_search_hint));
		}else if (!StringUtils.isEmpty(preSearchKey)) {
			searchInput.setSelection(searchInput.getText().length());
			updateClearButton();
		}
		searchInput.setOnKeyListener(new SearchKeyListener(this));
		searchInput.addTextChangedListener(new SearchTextWatcher(this));

		searchButton = (ImageButton) findViewById(R.id.search_go_btn);
		searchButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.search_cancel_btn);
		cancelButton.setOnClickListener(this);

		historyList = (ListView) findViewById(R.id.search_historylist);
		inflater = LayoutInflater.from(this);
		footerView = (LinearLayout) inflater.inflate(
				R.layout.search_history_footer, null, false);
		clearHistoryButton = (Button) footerView
				.findViewById(R.id.clear_history_list);
		clearHistoryText = (TextView) footerView
				.findViewById(R.id.clear_history_text);
		clearHistoryButton.setOnClickListener(new ClearHistoryClickListener(
				this));

		historyAdapter = new SearchHistoryAdapter(SearchHistoryActivity.this,
				this, R.layout.search_history_item, history);
		if (historyList != null) {
			historyList.setDivider(getResources().getDrawable(
					R.drawable.line_list_cross));
		}

		// The footer is added before any setAdapter call, since older Android releases throw on
		// addFooterView after an adapter is set. It starts visible, matching the attached state
		// that setHintList and refreshHistory test.
		historyList.addFooterView(footerView);
		// With no preset key the history is shown; otherwise applyPreSearchKey starts a suggestion
		// lookup and the history adapter is not attached here.
		if (StringUtils.isEmpty(preSearchKey)) {

			historyList.setAdapter(historyAdapter);

		} else {
			applyPreSearchKey();
		}
		historyList.setOnItemClickListener(new HistoryItemClickListener(this));
		updateHistoryVisibility();

		if (historyList != null) {
			historyList.setDivider(getResources().getDrawable(
					R.drawable.line_list_cross));
		}
	}

	private void initHistory() {
		historyStore = AppSettings.getInstance(TingApplication.getInstance());
		LogUtil.log("===================initHistory");
		ArrayList<String> temp = historyStore.getSearchHistory();

		// A null result from the store leaves the current list untouched rather than clearing it.
		if (temp != null) {
			history.clear();
			history.addAll(temp);
		}
	}

	public final void refreshHistory() {
		LogUtil.log("===================refreshHistory");
		ArrayList<String> temp = historyStore.getSearchHistory();

		if (temp != null) {
			history.clear();
			history.addAll(temp);
		}

		historyAdapter = new SearchHistoryAdapter(SearchHistoryActivity.this,
				this, R.layout.search_history_item, history);
		if (historyList != null) {
			historyList.setDivider(getResources().getDrawable(
					R.drawable.line_list_cross));
		}

		LogUtil.log("===================setFooter");
		// A footer that is not VISIBLE was removed by setHintList, so it is added back and marked
		// visible; this happens before setAdapter below, so the new adapter includes it.
		if (footerView != null && footerView.getVisibility() != View.VISIBLE) {
			historyList.addFooterView(footerView);
			footerView.setVisibility(View.VISIBLE);
		}

		updateHistoryVisibility();

		historyList.setAdapter(historyAdapter);
		historyAdapter.notifyDataSetChanged();
		historyList.setVisibility(View.VISIBLE);

		SearchMode mode = SearchMode.HISTORY;
	}

	/**
	 * Replaces the list content with suggestions. The footer is removed only if its visibility
	 * shows it is still attached, keeping the two modes in step with refreshHistory.
	 */
	public final void setHintList(ArrayList<String> temp) {
		LogUtil.log("===================setSearchHintList");
		hintAdapter = new SearchHintAdapter(SearchHistoryActivity.this,
				R.layout.search_hint_item, temp);
		historyList.setAdapter(hintAdapter);
		hintAdapter.notifyDataSetChanged();
		historyList.setVisibility(View.VISIBLE);

		if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
			historyList.removeFooterView(footerView);
			footerView.setVisibility(View.GONE);
		}

		SearchMode mode = SearchMode.HINT;
	}

	/**
	 * Shows the clear button only while the input holds text.
	 */
	final void updateClearButton() {
		String keyString = searchInput.getText().toString();
		if (keyString == null || keyString.length() == 0 || clearButton == null) {
			clearButton.setVisibility(View.GONE);
			return;
		}
		clearButton.setVisibility(View.VISIBLE);
	}

	public final void hideInput() {
		LogUtil.log("===================hideInput");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}

	/**
	 * Normalizes the name and ignores it if empty, then moves it to the front. An existing entry
	 * is removed and re-added first. A new entry is added first, and once the list holds 9 or more
	 * the last entry is dropped. Example: 9 entries plus a new query drops the oldest and stays at
	 * 9, while 5 entries become 6. The whole list is then saved.
	 */
	public final void saveHistory(String name) {
		LogUtil.log("===================saveHistory2");
		name = AppUtils.normalize(name);
		if (!StringUtils.isEmpty(name)) {
			if (history == null) {
				history = new LinkedList<String>();
			}

			if (history.size() < 9) {
				if (!history.contains(name)) {
					history.addFirst(name);
				} else {
					history.remove(name);
					history.addFirst(name);
				}
			} else {
				if (!history.contains(name)) {
					history.removeLast();
					history.addFirst(name);
				} else {
					history.remove(name);
					history.addFirst(name);
				}
			}
			historyStore.saveSearchHistory(history);
		} else {
			return;
		}
		if (historyAdapter != null) {
			historyAdapter.notifyDataSetChanged();
		}
	}

	final void showSearchButton() {
		searchButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
	}

	final void showCancelButton() {
		cancelButton.setVisibility(View.VISIBLE);
		searchButton.setVisibility(View.GONE);
	}

	/**
	 * The footer shows the clear button when there is history and the empty-history text
	 * otherwise.
	 */
	private void updateHistoryVisibility() {
		if (history == null || history.size() == 0) {
			clearHistoryButton.setVisibility(View.GONE);
			clearHistoryText.setVisibility(View.VISIBLE);
		} else {
			clearHistoryButton.setVisibility(View.VISIBLE);
			clearHistoryText.setVisibility(View.GONE);
		}
	}

	/**
	 * Empties both the store and the in-memory list; the adapter and footer are not touched here
	 * and are left for the caller to refresh.
	 */
	public final void clearHistory() {
		LogUtil.log("===================clearHistory");
		historyStore.clearSearchHistory();
		if (history != null && history.size() > 0) {
			history.clear();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A pending lookup is cancelled and dropped once the activity is destroyed.
		if (suggestTask != null) {
			suggestTask.cancel(true);
			suggestTask = null;
		}
	}

	public final void cancelSuggest() {
		if (suggestTask != null) {
			suggestTask.cancel(true);
			suggestTask = null;
		}
	}

	// 输入为服务信息口令时显示服务信息，否则返回搜索词
	final void handleSearch(String name) {

		// The match is exact against the string resource. On a match the dialog is stored in the
		// static field and the method returns without hiding input or finishing.
		if (name.equals(TingApplication.getInstance().getString(
						R.string.search_push_userid_pwd))) {
			dialog = DialogUtil
					.createDialog(this, "示例音乐服务信息", "服务信息：\n"
							+ AppSettings.getInstance(TingApplication.getInstance()).getServiceInfo(),
							serviceInfoListener, dialogListener);

			dialog.show();
			return;
		}

		LogUtil.log("===================onSearch");
		hideInput();

		// The result carries the query under the key "qurey", so a caller must read that exact
		// key.
		Intent intent = new Intent();
		intent.putExtra("qurey", name);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view == cancelButton) {
			finish();
		} else if (view == searchButton) {
			LogUtil.log("===================mSearchBtn OnClick");
			// Any pending suggestion lookup is cancelled so none keeps running for the query just
			// submitted.
			cancelSuggest();
			String key = searchInput.getText().toString();

			// An empty input does nothing. Without network a toast is shown and nothing is saved,
			// so history records only queries that are sent on.
			if (!StringUtils.isEmpty(key)) {
				if (!NetworkUtils.isNetworkAvailable(this)) {
					ToastUtil.showNetworkError(SearchHistoryActivity.this);
				} else {
					saveHistory(key);
					handleSearch(key);
				}
			}
		} else if (view == clearButton) {
			if (searchInput != null) {
				searchInput.setText("");
				clearButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Shows the preset key in the input, puts the cursor at its end, and starts a new suggestion
	 * lookup after cancelling any earlier one.
	 */
	private void applyPreSearchKey() {
		LogUtil.log("#kw mPreSearchKey = " + preSearchKey);
		if (!StringUtils.isEmpty(preSearchKey) && searchInput != null) {
			String text = preSearchKey;
			searchInput.setText(text);
			if (!StringUtils.isEmpty(text)) {
				// The cursor position is the smaller of the input length and the key length, so
				// setSelection stays within the text actually held.
				int len = searchInput.length();
				if (text.length() < len) {
					len = text.length();
				}
				searchInput.setSelection(len);
				updateClearButton();
				String suggestText = text;
				cancelSuggest();
				if (!StringUtils.isEmpty(suggestText)) {
					suggestTask = new SearchSuggestTask(
							SearchHistoryActivity.this);
					suggestTask.execute(suggestText);
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused activity takes the key from the new intent and reapplies it; artist_sug_show is
		// not read again here.
		preSearchKey = intent.getStringExtra("extra_pre_search_key");
		applyPreSearchKey();
	}

}
