/*
 * Shows a paged list of a logged-in user's favourite albums inside a MyTingActivity. updateData
 * resets paging and starts an OnlineDataScanner for page 0, using the login's bduss and token. The
 * scanner is given message code 3, and mCurrentHandler acts on that code: it installs the first
 * page through setData or appends later pages to mDatas. A footer row acts as a "more" button;
 * tapping it requests the next page, and updateFootview adds or removes it by comparing the base
 * class's total count with the page and page size. Tapping an album row hands the item to the
 * activity, and a cancellable loading dialog covers the first load.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataScanner;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyTingAlbumListView extends BaseLevelView {

	ListView mListView;
	BaseAdapter mAdapter;
	/**
	 * Backing list shared with the adapter. It is created on the first non-null setData and
	 * afterwards only cleared and refilled, so appends followed by notifyDataSetChanged reach the
	 * list view.
	 */
	ArrayList<BaiduMp3MusicFile> mDatas;

	Context mContext;

	MyLogger mLogger = MyLogger.getLogger("MyTingAlbumListView");

	LayoutInflater mInflater;

	OnlineDataScanner mOnlineDataScanner;

	LoginHelper mLoginHelper = null;

	private OnlineDataController mOdc;

	Resources mRes;
	private int mCurrentPage = 0;
	/**
	 * True while a "more" request is in flight. It blocks repeated footer taps and is cleared when
	 * the handler receives the result.
	 */
	private boolean mMoreLoading = false;

	private LoadingDialog mLoadingDialog;

	private View mFootViewForMore;
	private ProgressBar mMoreCircular;
	private TextView mMoreTextView;
	private final int TOTAL_HEAD_IMAGES_COUNT = 12;
	private final int SHOW_HEAD_IMAGES = 1000;

	ImageView mHeadTipsView;

	View mImageHeaderView;

	private LinearLayout mLoadingView;
	private ProgressBar mLoadingCircular;
	private TextView mLoadingText;

	private Drawable mDefaultAlbumIcon;
	private Drawable mDefaultArtistIcon;

	private final ArrayList<BaiduMp3MusicFile> mHeadList = new ArrayList<BaiduMp3MusicFile>();
	private final int ONCE_PAGE_COUNT_A = 30;
	private final int MAX_COUNT_A = 300;

	MyTingActivity mMyTingActivity;

	private boolean mNightMode = false;

	/**
	 * Keeps mNightMode in step with the "night_mode" boolean preference; empty keys and other keys
	 * are ignored.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			if (!StringUtils.isEmpty(key) && key.equals("night_mode")) {
				mNightMode = sharedPreferences.getBoolean(key, false);
			}
		}
	};

	/**
	 * Data type, -1 until setDataType is called; in this class it is read only for logging.
	 */
	int mType;

	public MyTingAlbumListView(Context context) {
		this(context, null);
	}

	/**
	 * Inflates myting_list_layout into this view and wires the list, the loading container and the
	 * detached "more" footer. It then shows the loading dialog straight away, so it stays up until
	 * setData or the back key dismisses it.
	 */
	public MyTingAlbumListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mType = -1;
		
		mContext = context;

		mRes = mContext.getResources();

		mOdc = new OnlineDataController(mContext);
		mLoginHelper = LoginHelper.getInstance(mContext);

		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.myting_list_layout, this, true);

		mListView = (ListView) findViewById(R.id.myting_list);
		mListView.setCacheColorHint(0);
		mListView.setTextFilterEnabled(false);
		mListView.setOnItemClickListener(mItemClickListener);

		mLoadingView = (LinearLayout) findViewById(R.id.myting_albumlist_loading_container);
		mLoadingCircular = (ProgressBar) mLoadingView
				.findViewById(R.id.myting_albumlist_loading_circular);
		mLoadingText = (TextView) mLoadingView
				.findViewById(R.id.myting_albumlist_loading_text);

		mFootViewForMore = LayoutInflater.from(mContext).inflate(
				R.layout.tingplaza_more_foot, null);
		mMoreCircular = (ProgressBar) mFootViewForMore
				.findViewById(R.id.tingplaza_foot_circular);
		mMoreTextView = (TextView) mFootViewForMore
				.findViewById(R.id.tingplaza_foot_text);

		mMoreTextView.setText("更多");

		mDefaultAlbumIcon = mRes.getDrawable(R.drawable.default_album_2);

		showDialogLoading("加载中,请稍候...");
	}

	/**
	 * Must be called before the first page arrives, because setData calls showNextContentView on
	 * this activity.
	 */
	public void setActivity(MyTingActivity ma) {
		mMyTingActivity = ma;
	}

	public void setDataType(int type) {
		mType = type;
	}

	/**
	 * Starts again from page 0 with 30 items per page, and any running scanner is cancelled before
	 * a new one replaces it. If the user is not logged in, no request is sent.
	 */
	public void updateData() {
		showDialogLoading(TingApplication.getAppContext().getString(
				R.string.data_loading_message));

		if (mLoginHelper.isLoginSuccess()) {
			setPage(0);
			mMoreLoading = false;
			setPageNo(ONCE_PAGE_COUNT_A);

			HashMap<String, String> urlParams = new HashMap<String, String>();
			urlParams.put("bduss", mLoginHelper.getBduss());
			urlParams.put("token", mLoginHelper.getLoginToken());
			urlParams.put("page", "0");
			urlParams.put("pageNo", Integer.toString(ONCE_PAGE_COUNT_A));
			if (mOnlineDataScanner != null) {
				mOnlineDataScanner.cancelTask();
			}
			mOnlineDataScanner = new OnlineDataScanner(mContext,
					mCurrentHandler, 3, urlParams);
			
			mOnlineDataScanner.start();
		}
	}

	/**
	 * A Handler built without a looper runs on the thread that created this view. Only code 3 is
	 * acted on: an empty or null result on page 0 shows the no-data message, while on later pages
	 * it only changes the footer text.
	 */
	private Handler mCurrentHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			mLogger.d("++handleMessage,msg:" + msg.what);

			switch (msg.what) {

			case 3:
				mMoreLoading = false;

				ArrayList<BaiduMp3MusicFile> al = (ArrayList<BaiduMp3MusicFile>) msg.obj;
				int page = getPage();
				int total = getTotalCount();

				if ((al == null) || al.size() <= 0) {
					if (page == 0) {
						setData(null);
					} else {
						mMoreTextView.setText("没有更多结果.");

						showMoreLoading(false);

					}
					return;
				}

				// Page 0 replaces the whole list and builds a fresh adapter; later pages append to
				// the shared mDatas.
				if (page == 0) {
					setData(al);

				} else {

					int len = al.size();

					mDatas.addAll(al);

					mAdapter.notifyDataSetChanged();

					showMoreLoading(false);

					len = mDatas.size();

					// Example: with a total of 75, page 1 and page size 30, the sum is 60, which
					// is below 75, so the footer stays and reads "更多". At page 2 the sum is 90, so
					// the footer is removed.
					if (getTotalCount() <= (getPage() * ONCE_PAGE_COUNT_A + getPageNo())) {
						unShowFooterView();
					} else {
						mMoreTextView.setText("更多");
					}
				}

			default:

				break;
			}
		}

	};

	/**
	 * Installs a first page. Null means no data: the dialog closes, the loading container shows an
	 * apology and the list is hidden, while mDatas, the adapter and the footer are left as they
	 * were. Otherwise the items are copied into mDatas and a new adapter is set on the list.
	 */
	public void setData(ArrayList<BaiduMp3MusicFile> bmmfs) {
		unShowDialogLoading();
		if (bmmfs == null) {
			showLoadingView("很抱歉，没有获取到相关数据.");
			mListView.setVisibility(View.GONE);

			return;
		} else {
			unShowLoadingView();
			mListView.setVisibility(View.VISIBLE);
		}

		if (mDatas == null) {
			mDatas = new ArrayList<BaiduMp3MusicFile>();
		}

		mDatas.clear();
		mDatas.addAll(bmmfs);
		mAdapter = new AsyncImageListAdapter(mContext,
				R.layout.tingplaza_list_item_1, 0, mDatas,
				mListView);
		mListView.setAdapter(mAdapter);

		// Footer state depends on the page and the total count, so it is recomputed after each new
		// adapter.
		updateFootview();
		mMyTingActivity.showNextContentView();
	}

	/**
	 * Positions below the data size plus the header count are albums; any position at or beyond
	 * that is the footer.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, final View view,
				final int position, long id) {

			if (!NetworkHelpers.isNetworkAvailable(mContext)) {
				ToastUtils.showLongToast(mContext, "网络未能成功连接,在线功能无法使用");
				return;
			}

			// Clicks are ignored until a page has loaded, which also keeps the footer test below
			// meaningful.
			if (mDatas == null || mDatas.size() == 0) {
				return;
			}

			final int tposition = position;
			int size = mDatas.size();
			int footers = mListView.getFooterViewsCount();
			int headers = mListView.getHeaderViewsCount();
			HashMap<String, String> urlParams = new HashMap<String, String>();

			// a click on the footer ("more") loads the next page
			if (position >= (size + headers)) {

				mLogger.d("++++more click,dataType:" + mType + ",size:" + size
						+ ",footer:" + footers + ",pos:" + position);

				// Example: 30 albums and no headers put the footer at position 30, so a tap there
				// asks for page 1, while positions 0 to 29 open albums.
				if (mMoreLoading) {
					return;
				}
				// The page sent is one past the current page, and pageNo stays the page size that
				// updateData set.
				int thispage = getPage();
				int nextPage = thispage + 1;
				setPage(nextPage);
				int pageNo = getPageNo();

				if (mLoginHelper.isLoginSuccess()) {
					urlParams.put("bduss", mLoginHelper.getBduss());
					urlParams.put("token", mLoginHelper.getLoginToken());
					urlParams.put("page", Integer.toString(nextPage));
					urlParams.put("pageNo", Integer.toString(pageNo));

					if (mOnlineDataScanner != null) {
						mOnlineDataScanner.cancelTask();
					}

					mOnlineDataScanner = new OnlineDataScanner(mContext,
							mCurrentHandler, 3, urlParams);

					mOnlineDataScanner.start();

					// The flag and the footer text are set after start(), and the handler resets
					// both when the result comes in.
					mMoreLoading = true;
					showMoreLoading(true);
				}

			} else {

				// getItemAtPosition works on the list's own positions, so header rows are
				// accounted for without subtracting them here.
				BaiduMp3MusicFile bmmf = (BaiduMp3MusicFile) (mListView
						.getItemAtPosition(tposition));

				mMyTingActivity.onFavAlbumSongsList(bmmf);

			}

		}

	};

	/**
	 * Renders each album with its singer image, track name and artist name. It reuses row views
	 * through the ViewHolder class that TingPlazaActivity defines.
	 */
	private class AsyncImageListAdapter extends ArrayAdapter<BaiduMp3MusicFile> {
		public static final String UNKNOWN_STRING = "<unknown>";

		private final MyLogger logger = MyLogger
				.getLogger("AsyncImageListAdapter");
		int mNowPlayingPos = -1;
		private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
		private Context mContext;
		LayoutInflater inflater;
		int mLayoutID;

		private ListView listView;

		public AsyncImageListAdapter(Context context, int resource,
				int textViewResourceId, List<BaiduMp3MusicFile> objects,
				ListView listView) {
			super(context, resource, textViewResourceId, objects);
			mContext = context;
			mLayoutID = resource;
			baiduMp3MusicFiles = objects;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.listView = listView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			TingPlazaActivity.ViewHolder holder;

			// A new row is inflated only when no recycled view is offered; its child views are
			// looked up once and cached in the tag.
			if (rowView == null) {
				rowView = inflater.inflate(mLayoutID, null);

				holder = new TingPlazaActivity.ViewHolder();
				holder.mIcon = (ImageView) rowView
						.findViewById(R.id.tp_listitem_1_icon);
				holder.mLine1Text = (TextView) rowView
						.findViewById(R.id.tp_listitem_1_title);

				holder.mLine2Text = (TextView) rowView
						.findViewById(R.id.tp_listitem_1_tips);

				rowView.setTag(holder);
			} else {
				holder = (TingPlazaActivity.ViewHolder) rowView.getTag();
			}

			BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);

			String cap = item.mSingerImage;
			if (!StringUtils.isEmpty(cap)) {

				ImageLoader imageLoader = ImageLoader.getInstance();

				final TingPlazaActivity.ViewHolder viewHolder = holder;
				// Images are cached in memory and on disk, so scrolling back reuses them. A failed
				// load or a null bitmap falls back to the default album icon.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory().cacheOnDisc().build();
				imageLoader.displayImage(cap, holder.mIcon, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								if (failReason != null) {

									viewHolder.mIcon
											.setImageDrawable(mDefaultAlbumIcon);

								}
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage == null) {

									viewHolder.mIcon
											.setImageDrawable(mDefaultAlbumIcon);
								}

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});

			} else {
				// Rows without an image URL get the default icon directly, which also replaces a
				// picture left on a recycled row.
				holder.mIcon.setImageDrawable(mDefaultAlbumIcon);
			}

			holder.mIcon.setVisibility(View.VISIBLE);

			holder.mLine1Text.setText(item.mTrackName);

			// An empty artist name or the literal "<unknown>" is shown as "未知歌手".
			if (StringUtils.isEmpty(item.mArtistName)
					|| "<unknown>".equals(item.mArtistName)) {
				holder.mLine2Text.setText("未知歌手");
			} else {
				holder.mLine2Text.setText(item.mArtistName);
			}

			return rowView;
		}

	}

	/**
	 * Decides whether the "more" footer is shown. On page 0, a total of zero or one below the page
	 * size of 30 means everything fits, so the footer is removed, while 30 or more shows it. On
	 * later pages the footer goes once page times 30 plus the page size reaches the total. This
	 * later-page branch only removes the footer or updates its text; it never adds it.
	 */
	public void updateFootview() {

		int count, pageTmp;

		pageTmp = getPage();

		mLogger.d("++updateFootview,totalCount:" + getTotalCount() + ",page:"
				+ getPage() + ",pageNo:" + getPageNo());

		if (pageTmp == 0) {
			count = getTotalCount();

			if (count <= 0) {
				unShowFooterView();
				return;
			}

			if (count < ONCE_PAGE_COUNT_A) {
				unShowFooterView();
			} else { // 请求的结果与单次请求的数目相同,则表示此次获取或有更多结果.

				showFooterView();

				mMoreTextView.setText("更多");

			}
		} else {
			// Example: a total of 60 at page 1 with page size 30 gives 60, which is not below 60,
			// so the footer is removed.
			if (getTotalCount() <= (getPage() * ONCE_PAGE_COUNT_A + getPageNo())) {
				unShowFooterView();
			} else {

				mMoreTextView.setText("更多");

			}
		}

	}

	/**
	 * Adds the footer only when the list has none, so repeated calls never stack copies. The
	 * spinner stays hidden, and only the text signals state.
	 */
	private void showFooterView() {

		mLogger.d("++updateFootview,showFooterView,foot count:"
				+ mListView.getFooterViewsCount());

		if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFootViewForMore);
			mFootViewForMore.setVisibility(View.VISIBLE);

			mLogger.d("++updateFootview,footview view count:"
					+ mListView.getFooterViewsCount());
		} else {
			mFootViewForMore.setVisibility(View.VISIBLE);
		}

		if (mMoreCircular != null) {
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the footer if one is attached. The view itself is kept, so showFooterView can add it
	 * again.
	 */
	private void unShowFooterView() {

		mLogger.d("++updateFootview,unShowFooterView!!:");

		if (mMoreCircular != null) {
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.INVISIBLE);
		}

		if (mFootViewForMore != null) {

			if (mListView.getFooterViewsCount() != 0) {
				mListView.removeFooterView(mFootViewForMore);
			}
		}

	}

	/**
	 * Both states keep the spinner hidden; only the footer text switches between a loading message
	 * and "更多".
	 */
	public void showMoreLoading(boolean status) {
		if (status) {

			if (mMoreCircular != null) {
				mMoreCircular.setIndeterminate(false);
				mMoreCircular.setVisibility(View.GONE);
				mMoreTextView.setText("载入中，请稍候...");
			}
		} else {
			if (mMoreCircular != null) {
				mMoreCircular.setIndeterminate(false);
				mMoreCircular.setVisibility(View.GONE);
				mMoreTextView.setText("更多");
			}
		}
	}

	/**
	 * Makes the loading container visible only if it was INVISIBLE, and replaces its text when a
	 * message is given; setData uses it for the no-data message.
	 */
	private void showLoadingView(String loadingInfo) {

		mLogger.d("++showLoadingView,!!");

		if (mLoadingView != null) {
			if (mLoadingView.getVisibility() == View.INVISIBLE) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			if (mLoadingText != null && loadingInfo != null) {
				mLoadingText.setText(loadingInfo);
			}
		}
	}

	/**
	 * Hides the spinner and the container together, but only when the spinner was found in the
	 * layout.
	 */
	private void unShowLoadingView() {

		mLogger.d("++unShowLoadingView,unShowFooterView!!:");

		if (mLoadingCircular != null) {

			if (mLoadingCircular != null) {
				mLoadingCircular.setIndeterminate(false);
				mLoadingCircular.setVisibility(View.INVISIBLE);

			}

			mLoadingView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * One dialog is created and reused, and the message is passed to it only when it is first
	 * built, so the loadingInfo of later calls does not reach it. Pressing back while the dialog
	 * shows cancels the running scanner and dismisses the dialog.
	 */
	public void showDialogLoading(String loadingInfo) {

		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(mContext, loadingInfo);
		}

		mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// click back button.
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						if (mOnlineDataScanner != null) {
							mOnlineDataScanner.cancelTask();
						}

						mLoadingDialog.dismiss();
						return true;
					}
				}
				return false;
			}
		});

		mLoadingDialog.show();
	}

	/**
	 * If no dialog has been created yet, this does nothing.
	 */
	public void unShowDialogLoading() {
		if (mLoadingDialog != null) {

			mLoadingDialog.dismiss();
		}
	}
}
