/*
 * Lets the user edit and post a share message about a song to one website, chosen by an index
 * passed in the starting intent. onCreate reads the song details from the intent and binds to the
 * music play service. onResume and onServiceConnected then prefill the editor, either from the
 * intent's list fields or from the service's current track. The share button builds the final
 * text, shows a waiting dialog and queues a ShareManager item; when an album URL is given, it
 * first waits for a bitmap broadcast. ShareManager reports back to mHandler with message SHARE,
 * which clears mInprocessing, shows the outcome and closes the screen on success. The click
 * handler, the bitmap receiver and the handler share the mInprocessing, bitmap and mShareText
 * fields.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.share.ShareManager;
import com.ixderex.mp3.qianqian.android.share.Website;
import com.ixderex.mp3.qianqian.android.share.WebsiteManager;
import com.ixderex.mp3.qianqian.android.utils.AsyncImageLoader;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Vector;

public class ShareActivity extends Activity implements ServiceConnection {

    /**
     * Set to true just before each startShareTest call and cleared only when mHandler receives
     * SHARE; while it is true, the share button shows a busy toast instead of sharing.
     */
    private boolean mInprocessing = false;
    private EditText mText;
    private Button mCancelButton;
    private Button mShareButton;
    private TextView mTitleText;
    private ImageButton mBackButton;
    private String mCurrentAudioName = "";
    private String mCurrentArtistName = "";
    /**
     * For online shares, the click handler overwrites this with a space, preUrl and the song id.
     */
    private String mCurrentUrl = "";
    /**
     * -1 means no id; setShareTextFromMusicService replaces it with the id from the service
     * whenever the service is bound.
     */
    private long mSongId = -1;
    /**
     * Chooses how the editor is prefilled (intent fields or the play service) and where the share
     * image comes from (the album URL or the service's image path).
     */
    private boolean isFromSongList = false;
    /**
     * Chooses the share text format: a song link (online) or an encoded search link (local);
     * setShareTextFromMusicService resets it from isPlayLocal.
     */
    private boolean isOnline = false;
    /**
     * Track name used as the search key for local shares; it stays empty if neither prefill path
     * finds a name.
     */
    private String mAudioName = "";
    /**
     * Search prefix; setShareTextFromMusicService appends the trimmed track name to it on each
     * non-local prefill.
     */
    private String mShareUrl="http://ting.baidu.com/search?key=";
    private String preUrl="http://ting.baidu.com/song/";
    LogController mLogController;
    private OnlineDataScanner mOnlineContentScanner;
    private final int ONCE_PAGE_COUNT_S = 30;
    /**
     * The what value ShareManager uses when it calls back into mHandler; handleMessage acts on
     * nothing else.
     */
    static final int SHARE = 2;
    
    private TextView mTextNum;
    private TextView sinaText;
    private BroadcastReceiver mUnmountReceiver = null;
    private ProgressDialog mProgressDialog;
    /**
     * Picks the Website from WebsiteManager and also the label and logo; only indexes 0 and 1 set
     * a label and logo, so other values keep the layout defaults.
     */
    private int websitIndex = 0;
    private WebsiteManager mWebsiteMgr;
    /**
     * When this is non-null on a song-list share, the item is queued only after the bitmap-ready
     * broadcast arrives.
     */
    private String mAlbumUrl = null;
    
    /**
     * Cover image loaded or decoded for the share; onDestroy recycles it.
     */
    private Bitmap bitmap = null;
    /**
     * Text handed to doShareImage; for local shares it holds the URL-encoded form.
     */
    private String mShareText = null;
    private ImageView weiboLogo = null;
    private AsyncImageLoader asyncImageLoader;
    private TextView mAccountText = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLogController = LogController.createInstance(this);
        //register listener for bitmap 
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BITMAP_READY);
        // The receiver stays registered for the whole lifetime of the activity and is unregistered
        // in onDestroy.
        registerReceiver(mBitmapListener, new IntentFilter(filter));
        setContentView(R.layout.share_layout);
        Intent intent = getIntent();
        if(intent!=null){
            mCurrentAudioName = intent.getStringExtra(MainActivity.SHARE_AUDIO_NAME);
            mCurrentArtistName = intent.getStringExtra(MainActivity.SHARE_ARTIST_NAME);
            mCurrentUrl = intent.getStringExtra(MainActivity.SHARE_URL);
            mSongId = intent.getLongExtra(MainActivity.SHARE_URL, -1);
            isFromSongList = intent.getBooleanExtra(MainActivity.SHARE_FROM_LIST, false);
            isOnline = intent.getBooleanExtra(MainActivity.SHARE_ONLINE, false);
            // Defaults to website 0 when the extra is absent.
            websitIndex = intent.getIntExtra("websit_index", 0);
            mAlbumUrl = intent.getStringExtra("album_url");
            
        }
        mWebsiteMgr = WebsiteManager.getInstance();
        String name = mWebsiteMgr.getWebsite(websitIndex).getName();
        Log.e("11111111", "share website name is " + name);
        mAccountText = (TextView) findViewById(R.id.sina_account_text);
        // Looks up the account name off the main thread; onPostExecute shows it in mAccountText.
        new BackgroundTask().execute();
        registerExternalStorageListener();
        // Binding is asynchronous: mService stays null until onServiceConnected, so prefill calls
        // made before then read nothing from the service.
        mToken = MusicUtils.bindToService(this, this);
        mLogController = LogController.createInstance(this);
        mTextNum = (TextView) findViewById(R.id.text_number);
        // Starts at the same 140-character limit that CalInputLen and the prefill truncation use.
        mTextNum.setText("140");
        sinaText = (TextView) findViewById(R.id.sina_string_text);
        if(0 == websitIndex){
            sinaText.setText(R.string.share_sina_dialog_title);
        }else if(1 == websitIndex){
            sinaText.setText(R.string.share_renren_dialog_title);
        }
        mText = (EditText) findViewById(R.id.editText);
        // Recomputes the remaining-character counter on every edit.
        mText.addTextChangedListener(watcher);
        weiboLogo = (ImageView) findViewById(R.id.sina_logo);
        if(websitIndex==0){
        	weiboLogo.setImageResource(R.drawable.sina_btn);
        }else if(websitIndex==1){
        	weiboLogo.setImageResource(R.drawable.renren_btn);
        }
        mTitleText = (TextView)findViewById(R.id.title_bar_title);
        mTitleText.setText("分享");
        mBackButton = (ImageButton)findViewById(R.id.title_bar_left);
        mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSofteKey();
				finish();
			}
		});
        mCancelButton = (Button) findViewById(R.id.cancel_button_right);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mShareButton = (Button) findViewById(R.id.share_button_left);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Checks the network before the busy check, so an offline tap never sets
                // mInprocessing.
                if(!(NetworkHelpers.isNetworkAvailable(ShareActivity.this))){
                    ToastUtils.showLongToast(ShareActivity.this, "网络未能成功连接,请检查网络连接状况");
                    return;
                }
                
                
                //Ignore clicks while a share is still in progress
                if(mInprocessing){
                    CharSequence str = getText(R.string.share_busyness);
                    Toast.makeText(ShareActivity.this, str, Toast.LENGTH_SHORT).show();
                    return;
                }
                
                String mShareContentText = mText.getText().toString();
                // Online share: appends the song link and tag to the raw text, unencoded. For
                // example, id 123 gives the text followed by a space, preUrl plus 123, and the
                // tag.
                if(isOnline){
                    mCurrentUrl = " "+preUrl+String.valueOf(mSongId);
                    mShareContentText = mShareContentText + mCurrentUrl + " #百度音乐#";
                    mShareText = mShareContentText;
                }
                else{
                    // Local share: the track name is URL-encoded into the search link, then the
                    // whole text is encoded again, so mShareText and the item text are both in
                    // encoded form.
                    String mName = URLEncoder.encode(mAudioName);
                    mShareContentText = mShareContentText + " " + mShareUrl + mName + " #百度音乐#";

                    mShareText = URLEncoder.encode(mShareContentText);
                    mShareContentText = URLEncoder.encode(mShareContentText);
                }
                // Shown before any branch runs; it is dismissed by mHandler on SHARE or by the
                // back key inside the dialog.
                showWaitingDialog(ShareActivity.this,ShareActivity.this.getString(R.string.waitprocessing));
                if(isFromSongList){
                    // With an album URL, only the image load starts here; the item is queued later
                    // by mBitmapListener through doShareImage.
                    if(mAlbumUrl!=null){
                        if(asyncImageLoader==null){
                            asyncImageLoader = AsyncImageLoader.getInstance();
                        }
                        bitmap = asyncImageLoader.loadBitmap(mAlbumUrl);
                    }
                    else{
                        // No album URL: queues a text-only item, adding the website's name only if
                        // that website is selected.
                        ShareManager.ShareItem imgShare = new ShareManager.ShareItem(mShareContentText);
                        mWebsiteMgr = WebsiteManager.getInstance();
                        Website website = mWebsiteMgr.getWebsite(websitIndex);
                        if (website.isSelected()) {
                            imgShare.addBlog(website.getName());
                        }
                        ShareManager.getInstance().addShareItem(imgShare);
                        mInprocessing = true;
                        ShareManager.getInstance().startShareTest(mHandler, SHARE, websitIndex);
                    }

                }else{
                    String path = null;
                    // Any exception from the service, including a null mService, is swallowed and
                    // leaves path null, which leads to a text-only share.
                    try {
                        path = mService.getImagePath();
                    } catch (Exception e) {
                    }
                    if(path!=null){
                        // decodeFile returns null for a file it cannot read; doShareImage then
                        // falls back to a text-only item.
                        bitmap = BitmapFactory.decodeFile(path);
                        doShareImage(mShareText, bitmap);
                    }else{
                        ShareManager.ShareItem imgShare = new ShareManager.ShareItem(mShareContentText);
                        mWebsiteMgr = WebsiteManager.getInstance();
                        Website website = mWebsiteMgr.getWebsite(websitIndex);
                        if (website.isSelected()) {
                            imgShare.addBlog(website.getName());
                        }
                        ShareManager.getInstance().addShareItem(imgShare);
                        mInprocessing = true;
                        ShareManager.getInstance().startShareTest(mHandler, SHARE, websitIndex);
                    }
                }
            }
        });
    }
    
    /**
     * Reads the account name for the current website in the background, then shows it on the UI
     * thread.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            String account = mWebsiteMgr.getWebsite(websitIndex).getUserName();
            return account;   
        }
        
        @Override
        protected void onPostExecute(String account) {
            try {
                // A non-empty account is shown and also cached in MusicUtils.mCurrentWeiboName,
                // but only if nothing is cached yet.
                if(account!=null&&!(TextUtils.isEmpty(account))){
                    mAccountText.setText("您正在使用"+account+"账号");
                    if(MusicUtils.mCurrentWeiboName==null)
                        MusicUtils.mCurrentWeiboName = account;
                }
                else{
                    // With no account, falls back to the cached name, or clears the label when
                    // nothing is cached.
                    if(MusicUtils.mCurrentWeiboName!=null)
                        mAccountText.setText("您正在使用"+MusicUtils.mCurrentWeiboName+"账号");
                    else
                        mAccountText.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Broadcast action that mBitmapListener filters for.
     */
    public static String ACTION_BITMAP_READY = "bitmap_ready";
    
    /**
     * When the ready broadcast arrives, shares mShareText with the loader's picture; the bitmap
     * field is replaced only when that picture is non-null.
     */
    private BroadcastReceiver mBitmapListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.e("shareactivity", "bitmap receiver");
            if(action.equals(ACTION_BITMAP_READY)){
                Log.e("shareactivity", "bitmap is ready");
                if (null != asyncImageLoader.picture) {
                    bitmap = asyncImageLoader.picture;
                }
                doShareImage(mShareText,asyncImageLoader.picture);
                
            }
        }
    };
    
    /**
     * Builds an image item when bitmap is non-null and a text item otherwise, targets the selected
     * website only, marks a share in progress and starts ShareManager with mHandler, SHARE and the
     * website index.
     */
    public void doShareImage(String text,Bitmap bitmap) {
        ShareManager.ShareItem imgShare;
        if(bitmap!=null)
            imgShare = new ShareManager.ShareItem(text,bitmap);
        else{
            imgShare = new ShareManager.ShareItem(text);
        }
        
        mWebsiteMgr = WebsiteManager.getInstance();
        Website website = mWebsiteMgr.getWebsite(websitIndex);
        if (website.isSelected()) {
            imgShare.addBlog(website.getName());
        }
        ShareManager.getInstance().addShareItem(imgShare);
        mInprocessing = true;
        ShareManager.getInstance().startShareTest(mHandler, SHARE, websitIndex);
    }
    
    /**
     * Only onTextChanged does any work: it passes the whole current text to CalInputLen.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            CalInputLen(s.toString());
        }
    };

    
    IMusicPlayService mService;
    private MusicUtils.ServiceToken mToken;
    /**
     * Releases the service binding, the dialog, both receivers, the loader's bitmaps and the
     * decoded cover.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        MusicUtils.unbindFromService(mToken);
        mService = null;
        if(mProgressDialog!=null&&mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mUnmountReceiver != null) {
            unregisterReceiver(mUnmountReceiver);
        }
        if(mBitmapListener!=null){
            unregisterReceiver(mBitmapListener);
        }
        if(asyncImageLoader!=null){
            asyncImageLoader.recyleBitmap();
        }
        if(bitmap!=null){
            bitmap.recycle();
            bitmap = null;
        }
        
    }

    /**
     * For player shares, fills the text again now that mService is set, because onResume may have
     * run before binding finished.
     */
    public void onServiceConnected(ComponentName classname, IBinder obj) {
        mService = IMusicPlayService.Stub.asInterface(obj);
        if(!isFromSongList){
            setShareTextFromMusicService();
        }
    }

    public void onServiceDisconnected(ComponentName classname) {
    }
    
    /**
     * On SHARE, msg.obj must be a ShareManager.CallbackMessageInfo and msg.arg1 carries a result
     * code; -2 selects the 401 failure text.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHARE:
                dismissWaitingDialog();
                mInprocessing = false;
                ShareManager.CallbackMessageInfo msgInfo = (ShareManager.CallbackMessageInfo)msg.obj;
                boolean mshareResult = false;
                int shareResult = msg.arg1;
                Vector<String> vSuccessWebsite = new Vector<String>();
                Vector<String> vFailWebsite = new Vector<String>();
                    vSuccessWebsite.clear();
                    vFailWebsite.clear();
                    // Only the one indexed website is checked; if it is not selected, both lists
                    // stay empty, strSuccess stays empty and the activity stays open.
                    Website website = mWebsiteMgr.getWebsite(websitIndex);
                    String siteName= website.getName();
                    if (website.isSelected()) {
                        // A non-zero SuccessTag counts as success.
                        if (msgInfo.SuccessTag != 0) {
                            vSuccessWebsite.add(website.getName());
                        } else {
                            vFailWebsite.add(website.getName());
                        }
                    }
                String strSuccess = "";
                if (vSuccessWebsite.size() > 0) {
                    mshareResult = true;
                    StringBuilder strBuilder = new StringBuilder();
                    // Joins names with "、" and no trailing separator: for example, ["A", "B"]
                    // gives "A、B".
                    for (Iterator<String> iterator = vSuccessWebsite.iterator(); iterator.hasNext();) {
                        String websiteName = iterator.next();
                        strBuilder.append(websiteName);
                        if (!iterator.hasNext()) {
                            break;
                        }
                        strBuilder.append("、");
                    }
                    strSuccess = ShareActivity.this.getResources().getString(R.string.share_success);

                    strSuccess = String.format(strSuccess, strBuilder.toString());
                }
                // Failure text is appended after any success text, with a comma between them when
                // both lists have entries.
                if (vFailWebsite.size() > 0) {
                    if (vSuccessWebsite.size() > 0) {
                        strSuccess = strSuccess + "，";
                    }
                    StringBuilder errBuilder = new StringBuilder();
                    for (Iterator<String> itor = vFailWebsite.iterator(); itor.hasNext();) {
                        String strName = itor.next();
                        errBuilder.append(strName);
                        if (!itor.hasNext()) {
                            break;
                        }
                        errBuilder.append("、");
                    }
                    String strFaile = ShareActivity.this.getResources().getString(R.string.share_faile);
                    if (shareResult == -2) {
                        strFaile = ShareActivity.this.getResources().getString(R.string.share_faile_401);
                    }
                    String strFail = String.format(strFaile, errBuilder.toString());
                    strSuccess = strSuccess + strFail;
                }
                // On success, logs a click keyed by the site name, hides the keyboard and closes;
                // on failure, only the toast is shown, so the user can try again.
                if (mshareResult) {
                    ToastUtils.showLongToast(ShareActivity.this, strSuccess);
                    if(mLogController!=null){
                        if(siteName.equals("新浪微博")){
                            mLogController.pvListClicked("sina");
                        }
                        else if(siteName.equals("人人网")){
                            mLogController.pvListClicked("renren");
                        }
                    }
                    closeSofteKey();
                    finish();
                } else {
                    ToastUtils.showLongToast(ShareActivity.this, strSuccess);
                }
            
                break;
           default:
                break;
            }
        }
    };
    
    /**
     * Nulls the dialog after dismissing it, so the next showWaitingDialog call builds a new one.
     */
    public void dismissWaitingDialog() {
        Log.e("ShareActivity", "dismiss dialog");
        if(mProgressDialog!=null&&mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
            mProgressDialog = null;    
        }
    }
    
    /**
     * Reuses an existing dialog if there is one; pressing back while it shows stops the
     * ShareManager thread and dismisses the dialog, and other keys are passed on.
     */
    public void showWaitingDialog(Context context, String aMessage) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(aMessage);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setIcon(0);
        mProgressDialog.show();
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                boolean bResponse = false;
                if (arg2.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    ShareManager.getInstance().stopThread();
                    dismissWaitingDialog();
                    bResponse = true;
                }

                return bResponse;
            }

        });
    }
    
    /**
     * Hides the soft keyboard only when the decor view exists and has a window token; it returns
     * the input manager's result, or false otherwise.
     */
    private boolean closeSofteKey(){
        boolean hideResult = false;
        View view = getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            hideResult = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return hideResult;
    }
    
    /**
     * Prefills again on every resume, so returning to the screen replaces any text the user typed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isFromSongList) {
            setShareTextFromList();
        } else {
            setShareTextFromMusicService();
        }
    }

    /**
     * Builds "name_artist" from the intent and turns "<unknown>" into a fixed label: for example,
     * "Song" and "<unknown>" give "Song_未知歌手". An empty name gives empty text; online shares add
     * the ting string; the result is cut to 140 characters and the cursor is placed at the end.
     */
    private void setShareTextFromList() {
        String unknown = "<unknown>";
        if(mCurrentArtistName.equals(unknown)){
            mCurrentArtistName = "未知歌手";
        }
        String preShareText = mCurrentAudioName + "_" + mCurrentArtistName;
        if (mCurrentAudioName.length() == 0) {
            preShareText = "";
        }
        if (mCurrentAudioName.length() != 0) {
            mAudioName = mCurrentAudioName;
        }
        if (isOnline) {
            isOnline = true;
            preShareText = preShareText + "_" + getString(R.string.ting_share_string) + " ";
        }
        if (preShareText.length() > 140) {
            preShareText = preShareText.substring(0, 140);
        }
        mText.setText(preShareText);
        mText.setSelection(preShareText.length());
    }

    private void setShareTextFromMusicService() {
        String preShareText = "";
        String audioName="";
        // Every service call is inside one try block, so any failure keeps whatever text was built
        // before it.
        try {
            if (mService != null) {
                audioName = mService.getAudioName();
                String artistName = mService.getArtistName();
                mSongId = mService.getSongId();
                mService.getQueuePosition();
                if (audioName != null && audioName.length() > 0) {
                    mAudioName=audioName;
                    preShareText = audioName+"_";
                }
                if (artistName != null && artistName.length() > 0) {
                    if(artistName.endsWith("<unknown>")){
                        artistName = "未知歌手";
                    }
                    preShareText = preShareText + artistName;
                }
            }
        } catch (Exception e) {
        }

        // isPlayLocal returns false while the service is unbound, so a prefill before binding
        // takes the online branch and sets isOnline to true.
        if (isPlayLocal()) {
            isOnline = false;
            if (preShareText.length() > 140) {
                preShareText = preShareText.substring(0, 140);
            }
            mText.setText(preShareText);
        } else {
            isOnline = true;
            // Appends the trimmed track name to the search prefix.
            mShareUrl = mShareUrl + audioName.trim();
            preShareText = preShareText + " _" + getString(R.string.ting_share_string) + " ";
            if (preShareText.length() > 140) {
                preShareText = preShareText.substring(0, 140);
            }
            mText.setText(preShareText);
        }
        mText.setSelection(preShareText.length());
    }
    
    private boolean isPlayLocal(){
        boolean mBoolean = false;
        try {
            if (mService != null) {
                mBoolean = mService.isPlayLocal();
            }
        } catch (Exception e) {
        }
        return mBoolean;
    }
    
    /**
     * Remaining = 140 minus the trimmed length: for example, 150 characters give -10, which picks
     * the second colour value; the figure is wrapped in an HTML fragment and appended to the
     * prefix string.
     */
    private void CalInputLen(String pText) {
        String str;
        int ilen = 140 - pText.trim().length();
        String scolor = "#424952";
        if (ilen < 0) {
            scolor = "#ee5555";
        }
        str = "<font size=\"18pt\" color=\"" + scolor + "\"><b>" + String.valueOf(ilen) + "</b></font> 字";        
        Spanned sinputtip = Html.fromHtml(str);
        mTextNum.setText(getString(R.string.sina_share_text_number_pre) + sinputtip);
    }
    
    /**
     * Creates and registers the receiver only once. Unmount or eject closes the screen unless the
     * share is online, and other media actions are ignored.
     */
    public void registerExternalStorageListener() {
        if (mUnmountReceiver == null) {
            mUnmountReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                            || action.equals(Intent.ACTION_MEDIA_EJECT)) {
                        if(!isOnline)
                        finish();
                    }else if(action.equals(Intent.ACTION_MEDIA_MOUNTED)){

                    }
                    else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                    }
                }
            };

            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // Media broadcasts carry a file-scheme data URI, so the filter needs this scheme for
            // them to match.
            iFilter.addDataScheme("file");
            registerReceiver(mUnmountReceiver, iFilter);
        }
    }
}
