/*
 * Layout with three inflated ImageViews that are filled later by URL. setImageUrls tags the left,
 * middle and right views with the first three URLs. setImage finds the view whose tag equals a URL
 * and shows the drawable there. Gestures go through onTouchEventReal to a detector supplied by the
 * caller.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.util.List;

public class ImageViewsContainer extends LinearLayout {
    MyLogger mLogger = MyLogger.getLogger("ImageViewsContainer");
    ImageView mLeftView;
    ImageView mMiddleView;
    ImageView mRightView;
    private Context mContext;
    private GestureDetector mGestureDetector;

    public ImageViewsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Attached to this layout, so the three views become its children and the lookups below
        // find them.
        inflater.inflate(R.layout.image_view_container, this, true);
        mLeftView = (ImageView)findViewById(R.id.image_view_left);
        mMiddleView = (ImageView)findViewById(R.id.image_view_middle);
        mRightView = (ImageView)findViewById(R.id.image_view_right);
    }

    public void setGestureDetector(GestureDetector gd) {
        mGestureDetector = gd;
    }

    public void setImageUrls(List<String> imageUrls) {
        // With fewer than three URLs no tag changes; extra URLs beyond the third are ignored.
        if (null == imageUrls || imageUrls.size() < 3)
            return;

        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                String url = imageUrls.get(i);
                // An empty URL skips the view, which keeps any earlier tag, so a later setImage
                // for the old URL still finds it.
                if (!StringUtils.isEmpty(url)) {
                    mLeftView.setTag(url);
                }
            } else if (i == 1) {
                String url = imageUrls.get(i);
                if (!StringUtils.isEmpty(url)) {
                    mMiddleView.setTag(url);
                }
            } else if (i == 2) {
                String url = imageUrls.get(i);
                if (!StringUtils.isEmpty(url)) {
                    mRightView.setTag(url);
                }
            } else {
                break;
            }
        }
    }

    public void setImage(String url, Drawable d) {
        if (StringUtils.isEmpty(url) || null == d) {
            return;
        }

        // findViewWithTag compares tags with equals and returns the first match, so if two views
        // share a URL only one gets the image.
        ImageView iv = (ImageView)findViewWithTag(url);
        if (null != iv) {
            iv.setImageDrawable(d);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Plain LinearLayout handling; the gesture detector sees events only through
        // onTouchEventReal.
        return super.onTouchEvent(event);
    }

    private static int HORIZONTAL_FLING_THRESHOLD = 30;

    public boolean onTouchEventReal(MotionEvent event) {
        // With no detector set, the event is reported as not consumed.
        if (null != mGestureDetector)
            return mGestureDetector.onTouchEvent(event);

        return false;
    }
}
