/*
 * Implements a search screen where the user types a query and the activity hands it back to its
 * caller: onSearch stores it under the QUERY extra with RESULT_OK and finishes. A single ListView
 * shows either the saved search history or online suggestions, and mViewMode records which one is
 * showing. Each non-blank edit cancels the previous DownloadThread and starts a new one; its
 * result replaces the history adapter with a SearchHintAdapter. Choosing a query runs saveHistory
 * before onSearch, which updates both mHistorys and the PreferencesController copy. A
 * shared-preference listener restyles the screen whenever the "night_mode" key changes.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchHistoryActivity extends Activity implements View.OnTouchListener, View.OnClickListener {
    /**
     * Intent extra key that onSearch uses for the chosen query; the caller must read the result
     * with this same string.
     */
    public static final String QUERY = "qurey";
    /**
     * Holds the suggestion fetch currently in flight, or null. Each path that starts a new fetch
     * cancels the old one first, so at most one task can deliver results.
     */
    DownloadThread mDownloadThread;
    ListView mHistoryListView;
    LinearLayout mSearchFooter;
    Button mSearchFooterButton;
    EditText mSearchEt;
    ImageButton mSearchBtn;
    Button mSearchCancelBtn;
    RelativeLayout mSearchBarContainer;

    LayoutInflater mInflater;
    Animation mInAnimation;
    Animation mOutAnimation;
    private TextView mSearchFooterText;
    private static final String TAG = "SearchHistoryActivity";
    SearchHistoryAdapter mSearchAdater;
    SearchHintAdapter mSearchHintAdater;
    /**
     * What code this is does not matter, because mTouchHandler hides the keyboard for any message
     * it receives; hasMessages uses the code only to avoid queueing duplicates.
     */
    private static final int MSG_TOUCH_EVENT = -999;
    /**
     * Tells switchNightMode which adapter to rebuild. refreshHistory sets it to HISTORY and
     * setSearchHintList sets it to HINT.
     */
    private VIEW_MODE mViewMode = VIEW_MODE.HISTORY;
    /**
     * This same list object is passed to every SearchHistoryAdapter, so saveHistory and
     * clearHistory change what the list displays once notifyDataSetChanged or a new adapter
     * follows.
     */
    private LinkedList<String> mHistorys = new LinkedList<String>();
    PreferencesController mPreferencesController;
    private boolean mNightMode = false;
    private TextView mNoItems;
    private OnlineDataController mOdc;
    /**
     * When set, the next text change is consumed and the flag is reset, so that edit starts no
     * suggestion fetch.
     */
    boolean mToSearch;
    /**
     * Holds the last suggestion list that was shown, so switchNightMode can rebuild the hint
     * adapter with the other layout.
     */
    private ArrayList<String> mHintResult;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.layout_search_history);

        mOdc = new OnlineDataController(this);
        PreferencesController pc = PreferencesController.getPreferences(this);
        mNightMode = pc.getNightMode();
        // mPreferenceListener is a field initializer, so it already exists here even though it is
        // declared further down.
        pc.addListener(mPreferenceListener );
        // Loads the history and sets mPreferencesController. It must run before the adapter below
        // is built over mHistorys and before saveHistory or refreshHistory run.
        initHistory();
        mSearchBarContainer = (RelativeLayout) findViewById(R.id.search_bar_container);
        mNoItems = (TextView) findViewById(R.id.search_history_empty);
        mSearchEt = (EditText) findViewById(R.id.search_history_et);
        mSearchEt.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The enter key triggers the search button
                boolean ret = false;
                // Enter is consumed and routed through the search button, so the keyboard's enter
                // key submits the query the same way a tap on the button does.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (mSearchBtn != null) {
                        mSearchBtn.performClick();
                    }
                    ret = true;
                }
                return ret;
            }
        });
        mSearchEt.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.d("===================onTextChanged");
                if (mToSearch) {
                    mToSearch = false;
                    return;
                }
                String query = s.toString();
                // A query counts only if it has a non-whitespace character: for "  " the search
                // button is hidden and the cancel button is shown instead.
                if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(query.trim())) {
                    showSearchBtn();
                    // Cancelling the older task makes its onPostExecute return early, so
                    // suggestions for an outdated prefix never replace newer ones.
                    if (mDownloadThread != null) {
                        mDownloadThread.cancel(true);
                        mDownloadThread = null;
                    }
                    mDownloadThread = new DownloadThread();
                    mDownloadThread.execute(query);
                } else {
                    hideSearchBtn();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mSearchBtn = (ImageButton) findViewById(R.id.search_go_btn);
        mSearchBtn.setOnClickListener(this);
        mSearchCancelBtn = (Button) findViewById(R.id.search_cancel_btn);
        mSearchCancelBtn.setOnClickListener(this);
        mHistoryListView = (ListView) findViewById(R.id.search_historylist);
        mInflater = LayoutInflater.from(this);
        mSearchFooter = (LinearLayout) mInflater.inflate(R.layout.search_history_footer, null, false);
        mSearchFooterButton = (Button) mSearchFooter.findViewById(R.id.clear_history_list);
        mSearchFooterText = (TextView) mSearchFooter.findViewById(R.id.clear_history_text);
        mSearchFooterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.d("===================mSearchFooterButton onClick");
                // The footer is only visible with the button showing while history is non-empty.
                // refreshHistory then rebuilds the adapter and switches the footer to its
                // empty-text state.
                clearHistory();
                refreshHistory();
            }
        });
        mHistoryListView.setOnTouchListener(this);
        if (mNightMode) {
        	mSearchAdater = new SearchHistoryAdapter(this, R.layout.night_mode_search_history_item, mHistorys);
        } else {
	        mSearchAdater = new SearchHistoryAdapter(this, R.layout.search_history_item, mHistorys);
        }
        if (mHistoryListView != null) {
        	mHistoryListView.setDivider(getResources().getDrawable(mNightMode ? R.drawable.night_mode_line_list_cross : R.drawable.line_list_cross));
        }
        // The footer is added before setAdapter, so the ListView wraps whichever adapter is set
        // later and positions include the footer row.
        mHistoryListView.addFooterView(mSearchFooter);
        mHistoryListView.setAdapter(mSearchAdater);
        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                LogUtil.d("===================mHistoryListView onItemClick");
                // Reads from the ListView's own adapter, so one listener serves both history and
                // hint mode. The footer row yields a null item, which the empty check below skips.
                String text = (String) mHistoryListView.getAdapter().getItem(arg2);
                // Stops any pending suggestion fetch before the activity finishes in onSearch.
                cancelDownloadThread();
                if (!TextUtils.isEmpty(text)) {
                    saveHistory(text);
                    onSearch(text);
                }
            }
        });
        // Picks between the clear-history button and the empty text from the size of the history
        // just loaded.
        setFooter();
        // Applies the night styling once at start-up; after that, switchNightMode handles changes.
        if (mNightMode) {
        	int color = getResources().getColor(R.color.night_mode_color_window_bg);
        	mHistoryListView.setBackgroundColor(color);
        	mSearchBarContainer.setBackgroundResource(R.drawable.night_mode_general_backplane_search_behind);
        	mSearchBarContainer.setPadding(12, 0, 0, 0);
        	color = getResources().getColor(R.color.night_mode_textcolor_grid_item);
        	mSearchCancelBtn.setTextColor(color);
        	mNoItems.setTextColor(color);
            Button button = (Button) mSearchFooter.findViewById(R.id.clear_history_list);
            button.setBackgroundResource(R.drawable.night_mode_color_footer_btn_bg);
            TextView textView = (TextView) mSearchFooter.findViewById(R.id.clear_history_text);
            textView.setTextColor(color);
        }
        if (mHistoryListView != null) {
            mHistoryListView.setDivider(getResources().getDrawable(
            		mNightMode ? R.drawable.night_mode_line_list_cross : R.drawable.line_list_cross));
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // An unfinished fetch would otherwise still deliver to a destroyed activity; once
        // cancelled, onPostExecute returns early.
        if (mDownloadThread != null) {
            mDownloadThread.cancel(true);
            mDownloadThread = null;
        }
    }
    void initHistory() {
        LogUtil.d("===================initHistory");
        mPreferencesController = PreferencesController.getPreferences(this);
        ArrayList<String> arrays = mPreferencesController.getSearchHistory();

        // A null result from preferences leaves mHistorys as it is, which is empty at start-up.
        if (arrays != null) {
            mHistorys.clear();
            mHistorys.addAll(arrays);
        }
    }


    /**
     * Reloads the persisted history and installs a fresh history adapter with the layout for the
     * current mode, returning the list from suggestions to history.
     */
    public void refreshHistory() {
        LogUtil.d("===================refreshHistory");
        ArrayList<String> arrays = mPreferencesController.getSearchHistory();

        if (arrays != null) {
            mHistorys.clear();
            mHistorys.addAll(arrays);
        }
        if (mNightMode) {
        	mSearchAdater = new SearchHistoryAdapter(this, R.layout.night_mode_search_history_item, mHistorys);
        } else {
	        mSearchAdater = new SearchHistoryAdapter(this, R.layout.search_history_item, mHistorys);
        }
        if (mHistoryListView != null) {
        	mHistoryListView.setDivider(getResources().getDrawable(mNightMode ? R.drawable.night_mode_line_list_cross : R.drawable.line_list_cross));
        }
        // setSearchHintList hides the footer, so it is shown again here before setFooter picks
        // which of its children is visible.
        mSearchFooter.setVisibility(View.VISIBLE);
        setFooter();
        mHistoryListView.setAdapter(mSearchAdater);
        mHistoryListView.setVisibility(View.GONE);
        mSearchAdater.notifyDataSetChanged();
        mHistoryListView.setVisibility(View.VISIBLE);

        // Switching back to HISTORY makes a later night-mode change rebuild the history adapter
        // rather than the hint adapter.
        mViewMode = VIEW_MODE.HISTORY;
    }
    /**
     * With zero entries the footer shows its text instead of the clear button; otherwise the
     * button shows and the text is hidden.
     */
    private void setFooter() {
        LogUtil.d("===================setFooter");
        mSearchFooter.setVisibility(View.VISIBLE);
        if (mHistorys.size() == 0) {
            mSearchFooterButton.setVisibility(View.GONE);
            mSearchFooterText.setVisibility(View.VISIBLE);
        } else {
            mSearchFooterButton.setVisibility(View.VISIBLE);
            mSearchFooterText.setVisibility(View.GONE);
        }
    }
    /**
     * Replaces the list contents with the given suggestions. The list is shared with the adapter
     * and not copied, so the caller must not change it afterwards.
     */
    public void setSearchHintList(ArrayList<String> list) {
        LogUtil.d("===================setSearchHintList");
        if (mNightMode) {
        	mSearchHintAdater = new SearchHintAdapter(this, R.layout.night_mode_search_hint_item, list);
        } else {
	        mSearchHintAdater = new SearchHintAdapter(this, R.layout.search_hint_item, list);
        }
        // Hides the clear-history footer while suggestions are showing, since it only applies to
        // the history list.
        mSearchFooter.setVisibility(View.GONE);
        mHistoryListView.setAdapter(mSearchHintAdater);
        mHistoryListView.setVisibility(View.GONE);
        mSearchHintAdater.notifyDataSetChanged();
        mHistoryListView.setVisibility(View.VISIBLE);
        mViewMode = VIEW_MODE.HINT;
    }
    public void hideInput() {
        LogUtil.d("===================hideInput");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
    }
    private enum VIEW_MODE {
        HINT, HISTORY
    }

    /**
     * Hides the keyboard from the main thread's queue instead of inside onTouch, so the touch
     * event itself is handled first.
     */
    private Handler mTouchHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideInput();
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LogUtil.d("===================onTouch");
        if (!mTouchHandler.hasMessages(MSG_TOUCH_EVENT)) {
            mTouchHandler.sendEmptyMessage(MSG_TOUCH_EVENT);
        }
        return false;
    }
    /**
     * The search and cancel buttons are shown one at a time: a non-blank query shows search,
     * anything else shows cancel.
     */
    void showSearchBtn() {
        mSearchBtn.setVisibility(View.VISIBLE);
        mSearchCancelBtn.setVisibility(View.GONE);
    }
    void hideSearchBtn() {
        mSearchCancelBtn.setVisibility(View.VISIBLE);
        mSearchBtn.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View v) {
        if (v == mSearchCancelBtn) {
            // Finishes without calling setResult, so the caller gets the default cancelled result
            // and no query.
            finish();
        } else if (v == mSearchBtn) {
            LogUtil.d("===================mSearchBtn OnClick");
            cancelDownloadThread();
            String text = mSearchEt.getText().toString();
            // Blank text is ignored and the activity stays open.
            if (!StringUtils.isEmpty(text)) {
                saveHistory(text);
                onSearch(text);
            }
        }
    }
    void onSearch(String query) {
        LogUtil.d("===================onSearch");
        // Hides the keyboard before finishing. The caller receives RESULT_OK and reads the query
        // from the QUERY extra in its activity result.
        hideInput();
        Intent intent = new Intent();
        intent.putExtra(QUERY, query);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // Keeps at most nine entries, newest first
    public void saveHistory(String text) {
        LogUtil.d("===================saveHistory2");
        // Example with nine saved entries and the new query "x": the oldest entry at the tail is
        // dropped and "x" goes to the front. If "x" is already saved, the order stays the same,
        // but the list is still written back to preferences.
        if (!StringUtils.isEmpty(text)) {
            if (mHistorys == null) {
                mHistorys = new LinkedList<String>();
            }
            if (mHistorys.size() < 9) {
                if (!(mHistorys.contains(text))) {
                    mHistorys.addFirst(text);
                }
            } else {
                if (!(mHistorys.contains(text))) {
                    mHistorys.removeLast();
                    mHistorys.addFirst(text);
                }
            }
            mPreferencesController.setSearchHistory(mHistorys);
            if (mSearchAdater != null) {
                mSearchAdater.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears the persisted history and empties mHistorys in place, so every adapter holding that
     * list sees it empty. The caller must refresh the view afterwards, as the footer button does
     * with refreshHistory.
     */
    public void clearHistory() {
        LogUtil.d("===================clearHistory");
        mPreferencesController = PreferencesController.getPreferences(this);
        mPreferencesController.clearSearchHistory();
        if (mHistorys != null) {
            if (mHistorys.size() > 0) {
                mHistorys.clear();
            }
        }
    }
    /**
     * Cancels and forgets the current fetch. Calling it with nothing running does nothing.
     */
    public void cancelDownloadThread() {
        if (mDownloadThread != null) {
            mDownloadThread.cancel(true);
            mDownloadThread = null;
        }
    }
    /**
     * Starts a suggestion fetch for the query after cancelling any earlier one. Unlike the text
     * watcher, it only rejects an empty query, not one made only of spaces.
     */
    public void startDownloadThread(String query) {
        cancelDownloadThread();
        if (!StringUtils.isEmpty(query)) {
            mDownloadThread = new DownloadThread();
            mDownloadThread.execute(query);
        }
    }
    /**
     * Fetches suggestions on a background thread and shows them on the UI thread. Its results are
     * dropped if the task was cancelled or the search field is empty by then.
     */
    class DownloadThread extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(String... params) {
            LogUtil.d("===================DownloadThread doInBackground");
            // Only the first parameter is used as the query. A null from the controller passes
            // straight through to onPostExecute, which then ignores it.
            ArrayList<String> rt = mOdc.searchSuggestionList(params[0]);
            if (rt == null) {
                rt = null;
            }
            return rt;
        }
        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // A task replaced by a newer keystroke, or cancelled by a search or by onDestroy, must
            // not change the list.
            if (isCancelled()) {
                return;
            }
            // If the field was cleared while the request was running, the stale suggestions are
            // not shown.
            if (result == null || mSearchEt == null
                    || TextUtils.isEmpty(mSearchEt.getText())) {
                return;
            }
            LogUtil.d("===================DownloadThread onPostExecute");
            // Stored before the adapter is swapped, so a later night-mode switch in HINT mode can
            // rebuild from this list.
            mHintResult = result;
            setSearchHintList(result);
        }
    }
    /**
     * Shows history strings with the layout id passed in, reusing row views through a holder kept
     * in each row's tag.
     */
    private class SearchHistoryAdapter extends ArrayAdapter<String> {
        private List<String> mHistorys = new ArrayList<String>();
        private Context mContext;
        int mLayoutID;
        LayoutInflater inflater;

        public SearchHistoryAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            LogUtil.d("===================SearchHistoryAdapter");
            mContext = context;
            mLayoutID = resource;
            // This keeps the caller's list itself, the same object the base ArrayAdapter was
            // given, so getView reads whatever the activity has put in mHistorys.
            mHistorys = objects;

            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogUtil.d("===================SearchHistoryAdapter getView");
            // Positions come from the base adapter's count over the same list, so they stay within
            // this list's range.
            String text = mHistorys.get(position);
            View v = convertView;
            TingPlazaHomePageView.ViewHolder holder;
            // A new row is inflated only when the ListView has none to recycle. A recycled row
            // already carries its holder, so findViewById is not repeated.
            if (v == null) {
                v = inflater.inflate(mLayoutID, null);
                holder = new TingPlazaHomePageView.ViewHolder();
                holder.mLine1Text = (TextView) v.findViewById(R.id.search_string);
                v.setTag(holder);
            } else {
                holder = (TingPlazaHomePageView.ViewHolder) v.getTag();
            }
            holder.mLine1Text.setText(text);
            return v;
        }
    }
    /**
     * Same row binding as the history adapter, used for online suggestions. As a static nested
     * class it does not depend on an activity instance.
     */
    public static class SearchHintAdapter extends ArrayAdapter<String> {
        private List<String> mHistorys = new ArrayList<String>();
        private Context mContext;
        int mLayoutID;
        LayoutInflater inflater;

        public SearchHintAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            LogUtil.d("===================SearchHintAdapter ");
            mContext = context;
            mLayoutID = resource;
            mHistorys = objects;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogUtil.d("===================SearchHintAdapter getView");
            // Reads from the list passed in, which setSearchHintList and switchNightMode supply as
            // the fetch result.
            String text = mHistorys.get(position);
            View v = convertView;
            TingPlazaHomePageView.ViewHolder holder;
            if (v == null) {
                v = inflater.inflate(mLayoutID, null);
                holder = new TingPlazaHomePageView.ViewHolder();
                holder.mLine1Text = (TextView) v.findViewById(R.id.search_string);
                v.setTag(holder);
            } else {
                holder = (TingPlazaHomePageView.ViewHolder) v.getTag();
            }
            holder.mLine1Text.setText(text);
            return v;
        }
    }
    private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // Called for every preference change, but only the "night_mode" key restyles the screen.
        // Other keys and an empty key are ignored.
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            LogUtil.d("===================OnSharedPreferenceChangeListener");
            if (StringUtils.isEmpty(key)) {
                return;
            }
            if (key.equals("night_mode")) {
                // The default of false means day mode if the key has been removed.
                mNightMode = prefs.getBoolean(key, false);
                switchNightMode(mNightMode);
            }
        }
    };
    /**
     * Rebuilds the adapter that mViewMode says is showing, using the layout for the new mode, and
     * then restyles the search bar, cancel button, empty text and footer.
     */
    private void switchNightMode(boolean nightMode) {
        LogUtil.d("===================switchNightMode");
        if (nightMode) {
        	if (mViewMode == VIEW_MODE.HISTORY) {
                // With no entries the current adapter is kept; only the colours and backgrounds
                // below change.
                if (mHistorys != null && mHistorys.size() > 0) {
                    mSearchAdater = new SearchHistoryAdapter(this, R.layout.night_mode_search_history_item, mHistorys);
                    mHistoryListView.setAdapter(mSearchAdater);
                }
    		} else {
                // As in history mode, the hint adapter is rebuilt only when there are suggestions
                // to show.
                if (mHintResult != null && mHintResult.size() > 0) {
                	mSearchHintAdater = new SearchHintAdapter(this, R.layout.night_mode_search_hint_item, mHintResult);
                    mHistoryListView.setAdapter(mSearchHintAdater);
                }
    		}
            
        	int color = getResources().getColor(R.color.night_mode_color_window_bg);
        	mHistoryListView.setBackgroundColor(color);
        	mSearchBarContainer.setBackgroundResource(R.drawable.night_mode_general_backplane_search_behind);
        	// setPadding takes pixels, so this left inset is 12 pixels whatever the screen
        	// density.
        	mSearchBarContainer.setPadding(12, 0, 0, 0);
        	color = getResources().getColor(R.color.night_mode_textcolor_grid_item);
        	mSearchCancelBtn.setTextColor(color);
        	mNoItems.setTextColor(color);
            Button button = (Button) mSearchFooter.findViewById(R.id.clear_history_list);
            button.setBackgroundResource(R.drawable.night_mode_color_footer_btn_bg);
            TextView textView = (TextView) mSearchFooter.findViewById(R.id.clear_history_text);
            textView.setTextColor(color);
        } else {
        	// Day mode repeats the night branch with the day layouts and drawables.
        	if (mViewMode == VIEW_MODE.HISTORY) {
                if (mHistorys != null && mHistorys.size() > 0) {
                    mSearchAdater = new SearchHistoryAdapter(this, R.layout.search_history_item, mHistorys);
                    mHistoryListView.setAdapter(mSearchAdater);
                }
    		} else {
                if (mHintResult != null && mHintResult.size() > 0) {
                	mSearchHintAdater = new SearchHintAdapter(this, R.layout.search_hint_item, mHintResult);
                    mHistoryListView.setAdapter(mSearchHintAdater);
                }
    		}
            
        	int color = getResources().getColor(R.color.night_mode_color_window_bg);
        	mHistoryListView.setBackgroundColor(color);
        	mSearchBarContainer.setBackgroundResource(R.drawable.general_backplane_search_behind);
        	mSearchBarContainer.setPadding(12, 0, 0, 0);
        	color = getResources().getColor(R.color.textcolor_grid_item);
        	mSearchCancelBtn.setTextColor(color);
        	mNoItems.setTextColor(color);
            Button button = (Button) mSearchFooter.findViewById(R.id.clear_history_list);
            button.setBackgroundResource(R.drawable.color_footer_btn_bg);
            TextView textView = (TextView) mSearchFooter.findViewById(R.id.clear_history_text);
            textView.setTextColor(color);
            
        }
        // The divider follows the new mode whatever branch ran above.
        if (mHistoryListView != null) {
            mHistoryListView.setDivider(getResources().getDrawable(
            		nightMode ? R.drawable.night_mode_line_list_cross : R.drawable.line_list_cross));
        }
    }
}
