/*
 * Shows a list of image urls as pages of three images, on up to four pages, in a ViewFlipper that
 * holds two ImageViewsContainer children. setImageUrls fills the shown child with the current
 * page. A horizontal fling calls pageForward or pageBackward, which fill the hidden child with the
 * coming page, pick push-left or push-right animations and call showNext so that child slides in.
 * Images come from loadDrawable, which returns a cached drawable or starts a download thread whose
 * result reaches mCb through a Handler. updateTips marks the current page among four indicator
 * images.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * When a horizontal fling happens, switch to the next or previous image page.
 * 
 * The ViewFlipper only contains two ImageViewsContainer; they are used in
 * turn to show the pages of images.
 * 
 * For the flipper only contains two views to show the images, the page that
 * is not displayed gets the urls of the coming page before the flip animation
 * starts.
 */
public class ImagesFlipperContainer extends RelativeLayout implements Animation.AnimationListener {

	MyLogger mLogger = MyLogger.getLogger("ImagesFlipperContainer");

	private ViewFlipper mFlipper;
	
	private final int TOTAL_PAGE_COUNT = 4;
	/**
	 * Number of urls shown on one page. A page starts at page index times 4, so page 1 shows urls
	 * 4, 5 and 6.
	 */
	private final int PAGE_NUM = 3;

	private List<String> mImageUrls;
	/**
	 * Index of the shown page, kept within 0..3 by the fling and paging guards; the url offsets
	 * and updateTips read it.
	 */
	private int mCurrentPage = 0;

	// callback that puts a loaded image into the displayed container.
	private ImageCallback mCb;
	/**
	 * Urls whose download thread is still running; loadDrawable checks this list so each url is
	 * fetched by one thread at a time, and the thread removes its url when done.
	 */
	private ArrayList<String> mRunningUrl = new ArrayList<String>();
	/**
	 * Drawables by url, held by soft references so the garbage collector may free them; created on
	 * the first loadDrawable call.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache;
	private Drawable mTipDrawable01;
	private Drawable mTipDrawable02;

	private static int ANIMATION_TIME = 400;
	/**
	 * The pair last set on the flipper by loadAnimation; the four push animations are built once
	 * and reused.
	 */
	private Animation mInAnimInUse;
	private Animation mInAnimPushLeft;
	private Animation mInAnimPushRight;
	private Animation mOutAnimInUse;
	private Animation mOutAnimPushLeft;
	private Animation mOutAnimPushRight;

	private Context mContext;
	private Resources mRes;

	private GestureDetector mGestureDetector;

	/**
	 * The threshold(阈值) for moving places to decide whether to make the image
	 * slide to the next page.
	 */
	private static int HORIZONTAL_FLING_THRESHOLD = 30;

	private static int VERTICAL_FLING_THRESHOLD = 30;

	public ImagesFlipperContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs on the Handler's thread after a download finishes. It acts only for urls found in
		// mImageUrls and hands the drawable, which may be null, to the container shown at that
		// moment.
		mCb = new ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				mLogger.d("+++imageLoaded,imageUrl:" + imageUrl
						+ ",imageDrawable is null?" + (imageDrawable == null));
				if (mImageUrls != null) {
					int pos = mImageUrls.indexOf(imageUrl);
					if (pos >= 0
							&& (pos >= mCurrentPage * PAGE_NUM || pos <= (mCurrentPage + 1)
									* PAGE_NUM)) {
						ImageViewsContainer av = (ImageViewsContainer) mFlipper
								.getCurrentView();
						av.setImage(imageUrl, imageDrawable);
					}
				}
			}
		};
		mContext = context;
		mRes = context.getResources();
		LayoutInflater.from(context).inflate(R.layout.image_flipper_container,
				this, true);
		mGestureDetector = new GestureDetector(mContext,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {

						// Distances are whole pixels between the down event and the last event of
						// the fling.
						int distanceX = Math.abs((int) e2.getX()
								- (int) e1.getX());
						int distanceY = Math.abs((int) e2.getY()
								- (int) e1.getY());

						// Short moves under 30 px and mostly vertical moves are consumed without
						// paging; for example dx 40 and dy 50 counts as vertical and is ignored.
						if (distanceX < HORIZONTAL_FLING_THRESHOLD
								|| distanceX < distanceY) {
							return true;
						}
						// A negative x velocity is a right-to-left swipe and goes forward; page 3
						// is the last page and page 0 the first.
						if (velocityX < 0) {
							mLogger.d("+++go to next page!!");
							if (mCurrentPage != 3) {
								pageForward();
							}
						} else {
							mLogger.d("+++go to previous page!!");
							if (mCurrentPage != 0) {

								pageBackward();
							}

						}
						return true;
					}
				});
		initialize();
	}

	private void initialize() {
		// The layout was inflated into this view in the constructor before this runs, so the
		// flipper can be found here.
		mFlipper = (ViewFlipper) findViewById(R.id.image_views_flipper);

		// as a lesson for ViewFlipper, all children views really should be
		// measured when measure process happens.
		mFlipper.setMeasureAllChildren(true);

		// Each child gets the shared detector, so a fling is seen whichever child is shown.
		for (int i = 0; i < mFlipper.getChildCount(); i++) {
			ImageViewsContainer av = (ImageViewsContainer) mFlipper
					.getChildAt(i);
			av.setGestureDetector(mGestureDetector);
		}
		invalidate();
		requestLayout();
		// Marks page 0 on the indicators before any paging.
		updateTips();
	}

	private void pageBackward() {
		// Returns early on the first page or while the flipper is auto-flipping.
		if (mCurrentPage == 0 || mFlipper.isFlipping()) {
			return;
		}
		int child = mFlipper.getDisplayedChild();
		// With two children the hidden one is the other index: shown 0 gives 1, shown 1 gives 0.
		int childNext = (child + 1) % 2;

		ImageViewsContainer childAt = (ImageViewsContainer) mFlipper
				.getChildAt(child);
		ImageViewsContainer ivcNex = (ImageViewsContainer) mFlipper
				.getChildAt(childNext);

		// The index changes before the urls are picked, so they belong to the page about to be
		// shown.
		mCurrentPage--;

		if (mImageUrls != null && mImageUrls.size() != 0) {
			ArrayList<String> pageUrls = new ArrayList<String>();
			// Going back to page 1 reads urls 4, 5 and 6.
			int pos = mCurrentPage * 4;
			for (int i = 0; i < PAGE_NUM; i++) {
				pageUrls.add(mImageUrls.get(pos + i));
			}
			// The container gets its three urls first. Each is then given a cached drawable, or
			// null while a download runs; the download's result later arrives through mCb.
			ivcNex.setImageUrls(pageUrls);
			for (int i = 0; i < PAGE_NUM; i++) {
				String url = pageUrls.get(i);
				Drawable d = loadDrawable(pageUrls.get(i), mCb);
				ivcNex.setImage(url, d);
			}
		}
		// The in and out animations must be set before showNext, which plays them.
		loadAnimation(false);
		startAnimation();
		updateTips();
	}

	private void pageForward() {
		// Stops at page 3 and when the list is too short for the next page. With 9 urls, going
		// from page 0 needs 4 + 3 = 7 urls and is allowed, but from page 1 it needs 11 and is
		// refused. A null or empty list does not block the flip.
		if (mCurrentPage == 3 || (mImageUrls != null && mImageUrls.size() != 0
				&& mImageUrls.size() < (mCurrentPage + 1) * 4 + PAGE_NUM)) {
			return;
		}
		int child = mFlipper.getDisplayedChild();
		int childNext = (child + 1) % 2;

		ImageViewsContainer childAt = (ImageViewsContainer) mFlipper
				.getChildAt(child);
		ImageViewsContainer ivcNex = (ImageViewsContainer) mFlipper
				.getChildAt(childNext);

		mCurrentPage++;

		if (mImageUrls != null && mImageUrls.size() != 0) {
			ArrayList<String> pageUrls = new ArrayList<String>();
			int pos = mCurrentPage * 4;
			for (int i = 0; i < PAGE_NUM; i++) {
				pageUrls.add(mImageUrls.get(pos + i));
			}

			ivcNex.setImageUrls(pageUrls);

			for (int i = 0; i < PAGE_NUM; i++) {
				String url = pageUrls.get(i);
				Drawable d = loadDrawable(pageUrls.get(i), mCb);
				ivcNex.setImage(url, d);
			}
		}
		loadAnimation(true);
		startAnimation();
		updateTips();

	}

	private void startAnimation() {
		// With two children showNext always switches to the other child, the one just filled, so
		// both directions use it and only the animations differ.
		mFlipper.showNext();
	}

	@SuppressWarnings("unused")
	private void stopAnimation() {
		mFlipper.stopFlipping();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Builds each direction's push animations on first use, registers this as the listener of the
	 * incoming one and sets both on the flipper.
	 */
	public void loadAnimation(boolean forward) {

		if (forward) {
			// Forward: the new page enters from one width to the right and fades in, while the old
			// one leaves one width to the left and fades out.
			if (mInAnimPushLeft == null) {
				mInAnimPushLeft = createAnimation(1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
						1.0f, ANIMATION_TIME);
				mOutAnimPushLeft = createAnimation(0.0f, -1.0f, 0.0f, 0.0f,
						1.0f, 0.0f, ANIMATION_TIME);
			}
			mInAnimInUse = mInAnimPushLeft;
			mOutAnimInUse = mOutAnimPushLeft;

		} else {
			// Backward mirrors forward: the new page enters from the left and the old one leaves
			// to the right.
			if (mInAnimPushRight == null) {
				mInAnimPushRight = createAnimation(-1.0f, 0.0f, 0.0f, 0.0f,
						0.0f, 1.0f, ANIMATION_TIME);
				mOutAnimPushRight = createAnimation(0.0f, 1.0f, 0.0f, 0.0f,
						1.0f, 0.0f, ANIMATION_TIME);
			}
			mInAnimInUse = mInAnimPushRight;
			mOutAnimInUse = mOutAnimPushRight;

		}
		mInAnimInUse.setAnimationListener(this);
		mFlipper.setInAnimation(mInAnimInUse);
		mFlipper.setOutAnimation(mOutAnimInUse);

	}

	private Animation createAnimation(float xFrom, float xTo, float yFrom,
			float yTo, float alphaFrom, float alphaTo, long duration) {
		// Translation values are fractions of the view's own size, so 1.0 is one full width; the
		// set's duration applies to both the slide and the fade.
		AnimationSet animSet = new AnimationSet(getContext(), null);
		Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				xFrom, Animation.RELATIVE_TO_SELF, xTo,
				Animation.RELATIVE_TO_SELF, yFrom, Animation.RELATIVE_TO_SELF,
				yTo);
		Animation alpha = new AlphaAnimation(alphaFrom, alphaTo);
		animSet.addAnimation(trans);
		animSet.addAnimation(alpha);
		animSet.setDuration(duration);
		return animSet;
	}

	/**
	 * Passes the touch events of this widget on to the currently displayed
	 * container and consumes them.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ImageViewsContainer ivc = (ImageViewsContainer) mFlipper
				.getCurrentView();
		ivc.onTouchEventReal(event);
		return true;
	}

	/**
	 * Use this to show the whole views at first.
	 * 
	 * @param imageUrls
	 */
	public void setImageUrls(List<String> imageUrls) {
		mLogger.d("+++setImageUrls");
		// A null or empty list is ignored and any earlier urls are kept.
		if (imageUrls == null || imageUrls.size() == 0) {
			return;
		}
		mImageUrls = imageUrls;

		mLogger.d("+++setImageUrls,url:" + imageUrls.get(0));

		ArrayList<String> pageUrls = new ArrayList<String>();
		// Fills only the current page. If there are fewer than start + 3 urls, the list is stored
		// but nothing is shown.
		int pos = mCurrentPage * 4;
		if (mImageUrls.size() >= pos + PAGE_NUM) {
			for (int i = 0; i < PAGE_NUM; i++) {
				pageUrls.add(mImageUrls.get(pos + i));
			}
			ImageViewsContainer av = (ImageViewsContainer) mFlipper
					.getCurrentView();
			av.setImageUrls(pageUrls);
			for (int i = 0; i < PAGE_NUM; i++) {
				String url = pageUrls.get(i);
				Drawable d = loadDrawable(pageUrls.get(i), mCb);
				av.setImage(url, d);
			}

		}
	}

	/**
	 * The two drawables are loaded once. point_02 marks the current page and bluepoing the others;
	 * any index outside 0..3 is drawn like page 0.
	 */
	private void updateTips() {
		if (mTipDrawable01 == null) {
			mTipDrawable01 = mRes.getDrawable(R.drawable.bluepoing);
		}
		if (mTipDrawable02 == null) {
			mTipDrawable02 = mRes.getDrawable(R.drawable.point_02);
		}
		ImageView tip01 = (ImageView) findViewById(R.id.image_views_tips_01);
		ImageView tip02 = (ImageView) findViewById(R.id.image_views_tips_02);
		ImageView tip03 = (ImageView) findViewById(R.id.image_views_tips_03);
		ImageView tip04 = (ImageView) findViewById(R.id.image_views_tips_04);
		switch (mCurrentPage) {
		case 0:
			tip01.setImageDrawable(mTipDrawable02);
			tip02.setImageDrawable(mTipDrawable01);
			tip03.setImageDrawable(mTipDrawable01);
			tip04.setImageDrawable(mTipDrawable01);
			break;
		case 1:
			tip01.setImageDrawable(mTipDrawable01);
			tip02.setImageDrawable(mTipDrawable02);
			tip03.setImageDrawable(mTipDrawable01);
			tip04.setImageDrawable(mTipDrawable01);
			break;
		case 2:
			tip01.setImageDrawable(mTipDrawable01);
			tip02.setImageDrawable(mTipDrawable01);
			tip03.setImageDrawable(mTipDrawable02);
			tip04.setImageDrawable(mTipDrawable01);
			break;
		case 3:
			tip01.setImageDrawable(mTipDrawable01);
			tip02.setImageDrawable(mTipDrawable01);
			tip03.setImageDrawable(mTipDrawable01);
			tip04.setImageDrawable(mTipDrawable02);
			break;
		default:
			tip01.setImageDrawable(mTipDrawable02);
			tip02.setImageDrawable(mTipDrawable01);
			tip03.setImageDrawable(mTipDrawable01);
			tip04.setImageDrawable(mTipDrawable01);
			break;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Synchronized on this object, which the download threads also lock, so the cache and the
	 * running list are not changed at the same time. Returns the cached drawable if its soft
	 * reference still holds one. Otherwise it returns null and starts a download unless one for
	 * that url is running. A cached null or cleared reference falls through and is fetched again.
	 */
	public synchronized Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		if (imageCache == null) {
			imageCache = new HashMap<String, SoftReference<Drawable>>();
		}
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}

		if (mRunningUrl.contains(imageUrl)) {
			return null;
		} else {
			mRunningUrl.add(imageUrl);
		}

		// A Handler made without a looper binds to the calling thread's looper, so the callback
		// runs there and not on the download thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};

		new Thread() {
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				synchronized (ImagesFlipperContainer.this) {
					// The cache is filled and the url removed from the running list under the
					// lock, before the message is sent.
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					mRunningUrl.remove(imageUrl);
				}
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	/**
	 * Any failure to open the url yields null, as does a stream that createFromStream cannot
	 * decode. The stream is closed afterwards and close errors are ignored.
	 */
	public static Drawable loadImageFromUrl(String url) {
		URL m;
		InputStream i = null;
		try {
			m = new URL(url);
			i = (InputStream) m.getContent();
		} catch (MalformedURLException e1) {
			return null;
		} catch (IOException e1) {
			return null;
		} catch (Exception e) {
			return null;
		}
		Drawable d = Drawable.createFromStream(i, "src");
		try {
			i.close();
		} catch (IOException e) {
		}
		return d;
	}
}
