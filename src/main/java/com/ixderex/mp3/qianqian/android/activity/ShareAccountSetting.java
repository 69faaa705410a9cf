/*
 * An activity listing share sites, each row with an icon, a label and a bind/unbind button. Row i
 * pairs blogNames[i] and iconRes[i] with WebsiteManager's site i, so list order must match the
 * manager's site indices. Unbinding takes effect at once through OnLogout. Binding shows a
 * progress dialog, fetches a request URL on a background thread and posts BIND to mHandlerWeibo,
 * which on the main thread opens OAuthCallBackActivity with that URL. onActivityResult then marks
 * the current website bound or not and refreshes the list. isShareDialogShow records whether the
 * dialog is still open; if the user closed it with back, the handler drops the late result.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.share.OAuthCallBackActivity;
import com.ixderex.mp3.qianqian.android.share.Website;
import com.ixderex.mp3.qianqian.android.share.WebsiteManager;
import com.ixderex.mp3.qianqian.android.utils.Config;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareAccountSetting extends Activity {

	private List<String> blogNames = new ArrayList<String>();
	/**
	 * Sized for the two entries added to blogNames in onCreate; index i gives row i's icon.
	 */
	private int[] iconRes = new int[2];

	private WebsiteManager mWebsiteMgr;
	private BaseAdapter mAdapter;
	private ListView listview;
	
	/**
	 * Written by the background thread in requestBind and read by mHandlerWeibo once the BIND
	 * message arrives on the main thread.
	 */
	private String requestUrl ;
	static final int SHARE = 2;
	/**
	 * Used both as the handler message code and as the request code for OAuthCallBackActivity.
	 */
	static final int BIND = 1;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_setting);

		if (blogNames != null) {
			blogNames.add("分享到新浪微博");
			blogNames.add("分享到人人网");
		}
		if (iconRes != null ) {
			iconRes[0] = R.drawable.sina_btn;
			iconRes[1] = R.drawable.renren_btn;
		}
		((TextView) this.findViewById(R.id.title_bar_title))
				.setText(R.string.share_bind_setting_lable);
		ImageButton mBackButton = (ImageButton)this.findViewById(R.id.title_bar_left);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		listview = (ListView) findViewById(R.id.account_list);

		mAdapter = new AccountItemAdapter(ShareAccountSetting.this,
				R.layout.share_account_item, iconRes, blogNames);
		listview.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Unbinds the named site, clears its selected flag, shows a toast and resets
	 * MusicUtils.mCurrentWeiboName.
	 */
	private void OnLogout(String blog) {
		WebsiteManager.getInstance().unbindWebsite(blog);
		Website site = WebsiteManager.getInstance().getWebsite(blog);
		site.setSelected(false);
		ToastUtils.showShortToast(this, site.getName() + "解除绑定成功");
		MusicUtils.mCurrentWeiboName = null;
	}

	private class BlogItemHolder {
		ImageView icon;
		TextView name;
		Button select;
	}

	private class AccountItemAdapter extends ArrayAdapter<String> {
		private Context mContext;
		int mLayoutID;

		LayoutInflater inflater;
		public static final String UNKNOWN_STRING = "<unknown>";
		private List<String> names;
		private int[] icons;

		public AccountItemAdapter(Context context, int resource,
				int[] res, List<String> objects) {
			super(context, resource, objects);
			
			this.mContext = context;
			names = objects;
			icons = res;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BlogItemHolder itemHolder = null;
			if (convertView == null) {
				itemHolder = new BlogItemHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.share_account_item, null);
				itemHolder.name = (TextView) convertView
						.findViewById(R.id.textViewName);
				itemHolder.icon = (ImageView) convertView
						.findViewById(R.id.imageViewBlog);
				itemHolder.select = (Button) convertView
						.findViewById(R.id.checkBoxBlog);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (BlogItemHolder) convertView.getTag();
			}
			// Icons are range-checked so a row without an icon keeps whatever the layout or a
			// recycled row shows.
			if(icons != null && position < icons.length) {
				itemHolder.icon.setImageResource(icons[position]);
			}
			itemHolder.name.setText(names.get(position));
			// The site is looked up by row position, which relies on rows and manager indices
			// being in the same order.
			Website item = WebsiteManager.getInstance().getWebsite(position);
			if (item.hasAuthorized()) {
				itemHolder.select.setText("解除绑定");
			}else{
				itemHolder.select.setText("绑定");
			}
			// A new listener is attached on every bind because a recycled row can now stand for a
			// different position.
			BindClickListener listener = new BindClickListener(
					itemHolder, position);
			itemHolder.select.setOnClickListener(listener);
			return convertView;
		}
	}

	private class BindClickListener implements View.OnClickListener {
		BlogItemHolder itemHolder;
		int index;

		BindClickListener(BlogItemHolder holder, int id) {
			this.itemHolder = holder;
			this.index = id;
		}

		@Override
		public void onClick(View v) {
			if(Config.DEBUG_FOR_MONKEY)
				return;
			if (!NetworkHelpers.isNetworkAvailable(ShareAccountSetting.this)) {
                ToastUtils.showLongToast(ShareAccountSetting.this,
                        "网络未能成功连接,请检查网络连接状况");
				return;
			}
			Website website = WebsiteManager.getInstance().getWebsite(index);
			// Authorized sites are unbound at once and the button relabeled; others start the
			// asynchronous bind.
			if (website.hasAuthorized()) {
				Website item = WebsiteManager.getInstance()
						.getWebsite(index);
				OnLogout(item.getName());
				itemHolder.select.setText("绑定");
			} else {
			   requestBind(website,index);
			}
			// In both branches the clicked site becomes the current website, which the handler and
			// onActivityResult later read.
			Website item = WebsiteManager.getInstance().getWebsite(index);
			WebsiteManager siteManager = WebsiteManager.getInstance();
			if (siteManager != null && item != null) {
				siteManager.setCurrentWebsite(item.getName());
				Website currentWebsite = siteManager.getCurrentWebsite();
				if (currentWebsite != null)
				   currentWebsite.hasAuthorized();
			}
		}
	}
	
	private Handler mHandlerWeibo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BIND:
				// Captured before dismissWaitingDialog, which always resets the flag to false.
				boolean isShow = isShareDialogShow;
				dismissWaitingDialog();
				if (isShow) {
					mWebsiteMgr = WebsiteManager.getInstance();
					// A null or empty URL counts as a failed login: a toast is shown and the
					// current site is deselected unless it is already authorized.
					if(requestUrl == null || requestUrl.equals("")){
						ToastUtils.showLongToast(ShareAccountSetting.this,"登录失败");
						if (!WebsiteManager.getInstance().getCurrentWebsite().hasAuthorized()) {
						   WebsiteManager.getInstance().getCurrentWebsite().setSelected(false);
						}
					}else{
						Intent intent = new Intent(ShareAccountSetting.this,
								OAuthCallBackActivity.class);
						// CLEAR_TOP reuses an existing OAuthCallBackActivity instance in the task
						// instead of stacking another.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("requestUrl", requestUrl);
						startActivityForResult(intent, BIND);
					}
				}
				break;
			}
		};
	};
    /**
     * True while the waiting dialog is shown; cleared by back or by dismissWaitingDialog.
     */
    private boolean isShareDialogShow = false;

	public void showWaitingDialog(final Context context, String aMessage) {
		// The dialog is created on demand; dismissWaitingDialog nulls it, so the next call builds
		// a fresh one.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}

		isShareDialogShow = true;
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialoginterface, int keyCode,
					KeyEvent keyevent) {
				// Back is consumed only on key-down while the dialog is showing, which also marks
				// the pending bind as abandoned.
				if ((keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK)
						&& (keyevent.getAction() == KeyEvent.ACTION_DOWN)) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						isShareDialogShow = false;
						dismissWaitingDialog();
						return true;
					}
				}
				return false;
			}
		});

		mProgressDialog.setMessage("载入中，请稍候...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setIcon(0);
		mProgressDialog.show();
	}

	public void dismissWaitingDialog() {
		isShareDialogShow = false;
		// The dialog is dismissed and dropped only if showing; a hidden dialog object is kept for
		// reuse.
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without a current website there is nothing to mark as bound or failed.
		if(WebsiteManager.getInstance().getCurrentWebsite() == null)
			return;
		// Success binds the current site by name, marks it selected and refreshes the list so its
		// button reads as bound.
		if (resultCode == RESULT_OK) {
			Website site = WebsiteManager.getInstance().getCurrentWebsite();
			String name = site.getName();
			Toast.makeText(this, name + "绑定成功", Toast.LENGTH_LONG).show();
			WebsiteManager.getInstance().bindWebsite(name);
			site.setSelected(true);
			((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
		} else {
			// On any other result, a site that is still unauthorized is deselected and the list
			// refreshed; a toast appears only when the returned action is "bind_failed".
			if (!WebsiteManager.getInstance().getCurrentWebsite().hasAuthorized()) {
				if (data != null && data.getAction().equals("bind_failed")) {
					ToastUtils.showShortToast(this, "绑定失败");
				}
				if(data != null){
					data.getAction().equals("actiont_without_login");
				}
				if(WebsiteManager.getInstance().getCurrentWebsite() != null){
					WebsiteManager.getInstance().getCurrentWebsite().setSelected(false);
				}
				((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
			}
		}
	}
	/**
	 * Runs on the main thread: the dialog is shown first, then the thread sets the current website
	 * by index and fetches the request URL off the main thread before posting BIND.
	 */
	public void requestBind(final Website website,final int index){
		showWaitingDialog(this,"");
		Thread bindThread = new Thread() {
			@Override
			public void run() {
				mWebsiteMgr = WebsiteManager.getInstance();
				mWebsiteMgr.setCurrentWebsite(index);
				requestUrl = website.requestRequestToken();
				Message msg = new Message();
				msg.obj = requestUrl;
				msg.what = BIND;
				mHandlerWeibo.sendMessage(msg);
				
			}
		};
		bindThread.start();
	}
}
