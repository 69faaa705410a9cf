/*
 * A search bar view that combines typed search with live suggestions, a saved history and voice
 * search through a native engine. Typing runs a background task whose suggestions go to an
 * OnTouchSearchListener, and blank text asks that listener to show history. A search can be
 * submitted by the button, Enter, a drop-down item, a list item or a recognised voice result. Each
 * submission reaches an OnSearchListener and, when it is not blank, moves the keyword to the front
 * of the history kept in preferences. Voice search passes this view's handler and engine to
 * VoiceRecordActivity through static fields, and the results come back as handler messages.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.thinkit.libtmfe.test.JNI;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.baidu.music.ui.search.voice.VoiceRecordActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * Also serves as the click listener for the search button and the voice suggestion label, and as
 * the touch listener for the text field.
 */
public class AutoSearchBar extends LinearLayout implements View.OnTouchListener, android.view.View.OnClickListener {
    public interface OnSearchListener {
    	public void onSearch(String keyword, boolean isVoiceSearch);
    }
    
    public interface OnTouchSearchListener {
    	public void onTouchSearch();
    	public void unShowSearchList();
    	public void showHistoryList();
    	public void setSearchHintList(ArrayList<String> list);
    	public void showVoiceSuggetionList();
    }
    
    Context mContext;
    Resources mRes;
    ArrayAdapter<String> mAdapter;
    OnSearchListener mSearchListener;
    OnTouchSearchListener mTouchSearchListener;
    AutoCompleteTextView mSearchAutoComplete;
    ImageButton mSearchBtn;
    LayoutInflater mInflater;
    /**
     * While this is true, text changes neither fetch suggestions nor show history.
     */
    boolean mIsInSearchResult;
    /**
     * This is a one-shot flag that makes the next onTextChanged call do nothing. It is set before
     * the field is cleared after a drop-down pick.
     */
    boolean mToSearch;
    View mFocusView;
    private boolean mIsVoiceSearch;
    public static final int MESSAGE_DELAY = 1;
    public static final int DELAY_TIME = 1000; // ms
    public static final int MAX_COUNT = 9;
    private JNI mVREngine = new JNI();
    /**
     * This holds the newest entry first and is capped at MAX_COUNT when saved. saveHistory reloads
     * it from preferences before each change.
     */
    private ArrayList<String> mHistorys = new ArrayList<String>();
    private String mFilter = "";
    TextView mSearchSuggetion;
    /**
     * The list is static, so every instance and getVoiceSearchSuggetion see the same voice
     * results.
     */
    public static ArrayList<String> mVoiceResultArray = new ArrayList<String>();
    DownloadThread mDownloadThread;
    private OnlineDataController mOdc;
    /**
     * A pending MESSAGE_DELAY message acts as a guard against launching voice search twice. Any
     * arriving voice message removes the guard, so a new voice search can start.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message aMsg) {
            
            if (aMsg.what >= 1001 && aMsg.what <= 1011) {
                removeMessages(MESSAGE_DELAY);
                handleVoiceSearchMsg(aMsg);
            } else if (aMsg.what == AutoSearchBar.MESSAGE_DELAY) {
                removeMessages(MESSAGE_DELAY);
            }
        }
    };
    private ImageView mVoiceSearch;
    private PreferencesController mPreferencesController;

    static {
        // The native library is loaded once, when the class is first used. It must be loaded
        // before the JNI field initializer and initVoiceSearch call into it.
        System.loadLibrary("tmfe30");
    }

    public AutoSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRes = mContext.getResources();
        mInflater = LayoutInflater.from(context);
        mOdc = new OnlineDataController(context);
        mInflater.inflate(R.layout.search_bar, this, true);
        mPreferencesController = PreferencesController.getPreferences(mContext);

        // The engine is opened before the views are wired. A matching releaseVoiceSearch call is
        // needed to close it.
        initVoiceSearch();
        initViews();
    }

    /**
     * 设置是否处于搜索结果页面
     *
     * @param  isInSearchResult 是否在搜索结果
     */
    public void setIsInSearchResult(boolean isInSearchResult){
    	mIsInSearchResult = isInSearchResult;
    }
    
    public boolean isVoiceSearch(){
    	return mIsVoiceSearch;
    }

    public void changeEditeFocus(){
        mFocusView.requestFocus();
    }

    /**
     * The view and event arguments are ignored. The method only hides the soft keyboard for the
     * text field.
     */
    public void onTouchInActivity(View v, MotionEvent event){
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchAutoComplete.getWindowToken(), 0);
    }

    public static ArrayList<String> getVoiceSearchSuggetion() {
    	
    	return mVoiceResultArray;
    }

    public void hideInput(){
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchAutoComplete.getWindowToken(), 0);
    }

    /**
     * The field is set to a single space, which is non-empty, so while not in search results and
     * with mToSearch false, onTextChanged takes its blank-text branch and asks for the history
     * list. Any exception is only printed.
     */
    public void setVoiceSearchSuggetionVisible(boolean visible) {
    	
    	try {
    		mSearchSuggetion.setVisibility(visible ? VISIBLE : GONE);
    		if (mVoiceResultArray.size() != 0) {
    			mSearchSuggetion.setText(mVoiceResultArray.get(0));
    		}
    		mSearchAutoComplete.setText(" ");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * 释放语音搜索相关资源
     *
     */
    public void releaseVoiceSearch() {
    	// Shutdown runs in the reverse order of initVoiceSearch: close first, then exit. A
    	// non-zero return code is logged but does not stop the next step.
    	int ret = mVREngine.mfeClose();
    	if (ret != 0 ) {
    		System.out.println("+++MFE Engine close failed. Error code is " + ret);
    	}

    	ret =mVREngine.mfeExit();
    	if (ret != 0 ) {
    		System.out.println("+++MFE Engine exit failed. Error code is " + ret);
    	}

    	// Dropping the guard lets doVoiceSearch start again at once.
    	mHandler.removeMessages(MESSAGE_DELAY);
    }

    public void clearSearchText(){
        if (mSearchAutoComplete != null) {
            mSearchAutoComplete.setText("");
        }
    }

    void handleVoiceSearchMsg(Message msg) {
    	// Only 1011, which carries a JSONArray of candidates, is acted on. Other codes from 1001
    	// to 1010 only clear the guard in the handler.
    	switch (msg.what) {
    	
    	case 1011:
    		JSONArray voice = null;
    		if (msg.obj != null) {
    			voice = (JSONArray) msg.obj;
    		}
    		
    		if (voice != null && voice.length() > 0) {
    			// The first candidate becomes the search keyword, and the whole array is then
    			// copied into the shared suggestion list. For example, ["a","b"] searches "a" and
    			// stores both entries.
    			String searchText = voice.optString(0);
    			mVoiceResultArray.clear();
    			if (!StringUtils.isEmpty(searchText)) {
    				cancelDownloadThread();
    				saveHistory(searchText);
    				mFilter = searchText;
    				mSearchSuggetion.setText(searchText);    				
    				if (mSearchListener != null) {
    					mSearchListener.onSearch(searchText, true);
    					// mIsVoiceSearch changes only when a listener received the search.
    					mIsVoiceSearch = true;
    				}
    			}
    			for (int i = 0; i < voice.length(); i++) {
    				mVoiceResultArray.add(voice.optString(i));
    			}
    			if (mVoiceResultArray.size() <= 0) {
    				mVoiceResultArray.clear();
    			}
    		} else {
    			ToastUtils.showShortToast(mContext, "没有识别语音");
    		}
    		break;
    	}
    }        

    public void setVoiceSuggestionList(ArrayList<String> list){
        // A null or empty list leaves the previous suggestions in place.
        if(list!=null && list.size() > 0){
            mVoiceResultArray.clear();
            mVoiceResultArray.addAll(list);
        }
    }

    private void initVoiceSearch() {
    	// Five engine parameters are set before mfeInit, and mfeOpen comes last.
    	mVREngine.mfeSetParam(8, 4);
    	mVREngine.mfeSetParam(10, 0); 
    	mVREngine.mfeSetParam(5, 60);
    	mVREngine.mfeSetParam(3, 14);
    	mVREngine.mfeSetParam(9, 120);
    	mVREngine.mfeInit(8000, 0);
    	mVREngine.mfeOpen();
    }

    void doVoiceSearch() {
    	
    	// If the guard is still pending, voice search was launched less than DELAY_TIME (1000 ms)
    	// ago, and the request is ignored.
    	if  (mHandler != null && mHandler.hasMessages(MESSAGE_DELAY)) {
    		//Already in searching
    	} else {
    		// These static fields must be set before the activity starts, since they are how it
    		// reaches the engine and reports results back to this view's handler. The session id
    		// is the current elapsed-realtime timestamp.
    		VoiceRecordActivity.mfeHandle = mHandler;
    		VoiceRecordActivity.mVREngine = mVREngine;
    		Long runTime = SystemClock.elapsedRealtime();
    		VoiceRecordActivity.mSessionId = runTime;
    		Intent intent = new Intent();
    		intent.setClass(mContext, VoiceRecordActivity.class);
    		mContext.startActivity(intent);
    		mHandler.sendEmptyMessageDelayed(MESSAGE_DELAY, DELAY_TIME);
    		
    	}    		
    }

    private void initViews(){
        mFilter = "";

        // A null history from preferences keeps the empty list created at construction.
        ArrayList<String> arrays = mPreferencesController.getSearchHistory();
        if(arrays != null){
            mHistorys = arrays;
        }
        if(mHistorys != null){
            Log.d("AutoSearchBar", "+++init:" + Arrays.toString(mHistorys.toArray()));
        }

        mSearchAutoComplete = (AutoCompleteTextView)findViewById(R.id.search_src_text);
        // A threshold of 1 makes the drop-down eligible after a single typed character.
        mSearchAutoComplete.setThreshold(1);

        Drawable d = getResources().getDrawable(R.drawable.ic_search);
        mSearchAutoComplete.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        mSearchBtn = (ImageButton)findViewById(R.id.search_go_btn);
        mSearchBtn.setOnClickListener(this);

        mFocusView = findViewById(R.id.focus_button);

        mSearchSuggetion = (TextView)findViewById(R.id.search_suggestion);
        mSearchSuggetion.setOnClickListener(this);

        mSearchAutoComplete.setOnKeyListener(new android.view.View.OnKeyListener(){

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;

                // Enter goes through the search button click, so it follows the same path as
                // tapping it, and the key is consumed.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    if(mSearchBtn != null){
                    	mSearchBtn.performClick();
                    }
                    handled = true;
                }
                return handled;
            }

        });

        mSearchAutoComplete.addTextChangedListener(new TextWatcher(){

            public void afterTextChanged(Editable arg0) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The change that follows a drop-down pick is swallowed once, so clearing the
                // field does not fetch suggestions or show history.
                if(mToSearch){
                    mToSearch = false;
                }else {
                	if(!mIsInSearchResult){
                		String itemString = s.toString();
                		// Whitespace-only text counts as empty. If no touch listener is set, this
                		// branch does nothing.
                		if (TextUtils.isEmpty(itemString) || TextUtils.isEmpty(itemString.trim())) {
                			if(mTouchSearchListener!=null){
                				mTouchSearchListener.showHistoryList();
                				return;
                			}
                		}else{
                			// Any running fetch is cancelled first, so only the task for the
                			// latest text can deliver suggestions.
                			if (mDownloadThread != null) {
                				mDownloadThread.cancel(true);
                				mDownloadThread = null;
                			}
                			mDownloadThread = new DownloadThread();
                			mDownloadThread.execute(itemString);
                		}
                	}
                }
            }

        });

        mSearchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(final AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A negative position is clamped to 0.
                int pos = arg2 < 0 ? 0 : arg2;
                try{
                	LogController.createInstance(mContext).pvListClicked("s4");
                    mSearchAutoComplete.dismissDropDown();
                    String itemString = mAdapter.getItem(pos);

                    if (itemString != null && itemString.length() != 0) {
                        // The flag is set before the setText("") call below, so that call is
                        // skipped by onTextChanged.
                        mToSearch = true;
                        if(mSearchListener != null){
                            mSearchListener.onSearch(itemString, false);
                        }
                        mIsVoiceSearch = false;
                        saveHistory(itemString);
                        mSearchAutoComplete.setText("");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        
        mSearchAutoComplete.setOnTouchListener(this);
    }

    public void changeToVoicePic(boolean change) {
	}

    public void cancelDownloadThread(){
        if (mDownloadThread != null) {
            mDownloadThread.cancel(true);
            mDownloadThread = null;
        }
    }

    /**
     * The adapter is swapped for an empty one only if one already exists. The drop-down is
     * dismissed either way.
     */
    public void clearDropDownList(){
        if(mAdapter != null){
            mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, new String[0]);
            mSearchAutoComplete.setAdapter(mAdapter);
        }
        mSearchAutoComplete.dismissDropDown();
    }

    public void setSearchListener(OnSearchListener searchListener){
        this.mSearchListener = searchListener;
    }
    
    public void setOntouchSearchListener(OnTouchSearchListener searchListener){
    	this.mTouchSearchListener = searchListener;
    }

    public void clearData(){
        mSearchAutoComplete.setText("");
    }

    public void setData(String data){
        mSearchAutoComplete.setText(data);
    }

    /**
     * The keyword moves or goes to the front, and the result is persisted. For example, [a,b,c]
     * plus "b" gives [b,a,c]. With nine entries [a..i], "x" gives [x,a..h], dropping the last one.
     */
    public void saveHistory(String searchText){
        ArrayList<String> newList = new ArrayList<String>();
        // Reloading first means any history written to preferences by another instance is merged
        // before this change.
        refreshHistory();
        if(mHistorys == null){
            mHistorys = new ArrayList<String>();
            mHistorys.add(searchText);
        }else{
            if(mHistorys.contains(searchText)){
                mHistorys.remove(searchText);
                newList.add(searchText);
                int size = mHistorys.size();
                for(int i = 0; i < size; i++){
                    newList.add(mHistorys.get(i));
                }
                mHistorys = newList;
            }else{
                Log.d("AutoSearchBar", "+++before:" + Arrays.toString(mHistorys.toArray()));
                if(mHistorys.size() < MAX_COUNT){
                    newList.add(searchText);
                    int size = mHistorys.size();
                    for(int i = 0; i < size; i++){
                        newList.add(mHistorys.get(i));
                    }
                    mHistorys = newList;
                }else{
                    newList.add(searchText);
                    int size = mHistorys.size() - 1;
                    for(int i = 0; i <= size; i++){
                        // The last index is skipped, which drops the oldest entry to make room.
                        if(i == size){
                            continue;
                        }else{
                            newList.add(mHistorys.get(i));
                        }
                    }
                    mHistorys = newList;
                }
                Log.d("AutoSearchBar", "+++after:" + Arrays.toString(mHistorys.toArray()));
            }
        }
        mPreferencesController.setSearchHistory(mHistorys);
    }

    class DownloadThread extends AsyncTask<String, Void, ArrayList<String>>{

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            ArrayList<String> suggestions = mOdc.searchSuggestionList(params[0]);
            if (suggestions == null) {
                suggestions = null;
            }
            return suggestions;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // Results are dropped if the task was cancelled, if nothing came back, if no listener
            // is set, or if the field has since become empty.
            if (!isCancelled()) {
                if (result != null && mSearchAutoComplete != null && !TextUtils.isEmpty(mSearchAutoComplete.getText()) && mTouchSearchListener != null) {
                    mTouchSearchListener.setSearchHintList(result);
                }
            }
        }
    }

    public void onClick(View v) {
		// The search button does two jobs: with non-blank text it runs a text search, and with
		// blank text it starts voice search when a network is available.
		if (v == mSearchBtn) {
		    cancelDownloadThread();
	        String searchText = mSearchAutoComplete.getText().toString();
	        if (!TextUtils.isEmpty(searchText.trim())) {
	        	saveHistory(searchText);
                mFilter = searchText;
                if (mSearchListener != null) {
                	mSearchListener.onSearch(mFilter, false);
                	mIsVoiceSearch = false;
                }
	        } else {
	            if (NetworkHelpers.isNetworkAvailable(mContext)) {
	                doVoiceSearch();
	            } else {
	            	ToastUtils.showShortToast(mContext, R.string.voicesearch_online_no_network);
	            }
	        }
		} else if (v == mSearchSuggetion) {
			if (mTouchSearchListener != null) {
				mTouchSearchListener.showVoiceSuggetionList();
			}
		}
	}

	/**
	 * A null or empty keyword only shows a toast. Whitespace-only text is still searched but is
	 * not saved to history.
	 */
	public void searchFromListItem(String searchText) {
	    	  
		cancelDownloadThread();

		if (searchText == null || searchText.length() == 0) {
			ToastUtils.showShortToast(mContext, R.string.search_empty_string);
			return;
		}

		if (!TextUtils.isEmpty(searchText.trim())) {
			saveHistory(searchText);
		}
		mFilter = searchText;
		if (mSearchListener != null) {
			mSearchListener.onSearch(mFilter, false);
			mIsVoiceSearch = false;
		}
	}
    
	@Override
	public boolean onTouch(View v,MotionEvent event) {
		if (mTouchSearchListener != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				String searchText = mSearchAutoComplete.getText().toString();
				if (TextUtils.isEmpty(searchText)) {
					mTouchSearchListener.onTouchSearch();
				} 
			}
		}
		if (v == mSearchAutoComplete && mSearchSuggetion.getVisibility() == VISIBLE) {
			mSearchSuggetion.setVisibility(GONE);
			mSearchAutoComplete.setText("");
		}
		
		// Returning false lets the field still handle the touch normally, for focus and cursor
		// placement.
		return false;
	}
	/**
	 * The current list is emptied and then replaced only if preferences return a non-null list.
	 */
	public void refreshHistory() {
		mHistorys.clear();
		PreferencesController mPreferencesController = PreferencesController.getPreferences(mContext);
        ArrayList<String> arrays = mPreferencesController.getSearchHistory();
        if(arrays != null){
            mHistorys = arrays;
        }
	}

	/**
	 * An adapter that inflates the given layout and puts each string into its search_string
	 * TextView. Recycled rows reuse their cached holder.
	 */
	public static class SearchHintAdapter extends ArrayAdapter<String> {

    	private List<String> mHistorys;
    	private Context mContext;
    	int mLayoutID;
    	LayoutInflater inflater;

    	public SearchHintAdapter(Context context, int textViewResourceId, List<String> objects) {
    		super(context, textViewResourceId, objects);
    		mHistorys = new ArrayList<String>();
    		mContext = context;
    		mLayoutID = textViewResourceId;
    		mHistorys = objects;
    		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		String numItem = mHistorys.get(position);
    		ViewHolder holder;

    		if (convertView == null) {
    			convertView = inflater.inflate(mLayoutID, null);

    			holder = new ViewHolder();
    			holder.mLine1Text = (TextView) convertView.findViewById(R.id.search_string);

    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
    		holder.mLine1Text.setText(numItem);
    		return convertView;
    	}
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById. SearchHintAdapter fills
     * only mLine1Text.
     */
    static class ViewHolder {
        public ImageView mIndicator;
    	public TextView mPos;
    	public TextView mLine1Text;
    	public TextView mLine2Text;
    	public ImageView mIcon;
    }
}
