package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.utils.AsyncImageLoader;

/**
 * The picture card of a Workspace screen. setIconUrl loads the picture off the UI thread and shows
 * it across the whole card; once shown, the card carries the url as its R.id.img_tag tag. Any text
 * is drawn on a dark rounded bubble so that it stays readable over the picture.
 */
public class BubbleTextView extends TextView {
    private static final float CORNER_RADIUS = 8.0f;
    private static final float PADDING_H = 8.0f;
    private static final float PADDING_V = 2.0f;

    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private String mIconUrl;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBubblePaint.setColor(getResources().getColor(R.color.bubble_dark_background));
    }

    public void setIconUrl(final String url) {
        mIconUrl = url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AsyncImageLoader.getInstance().loadDrawable(url, new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                // A later call may have asked for another picture meanwhile.
                if (imageDrawable != null && imageUrl.equals(mIconUrl)) {
                    setBackgroundDrawable(imageDrawable);
                    setTag(R.id.img_tag, imageUrl);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null && !TextUtils.isEmpty(getText())) {
            float density = getResources().getDisplayMetrics().density;
            int line = layout.getLineCount() - 1;
            float left = getCompoundPaddingLeft() + layout.getLineLeft(0);
            float right = left;
            for (int i = 0; i <= line; i++) {
                left = Math.min(left, getCompoundPaddingLeft() + layout.getLineLeft(i));
                right = Math.max(right, getCompoundPaddingLeft() + layout.getLineRight(i));
            }
            int top = getExtendedPaddingTop();
            mRect.set(left - PADDING_H * density, top + layout.getLineTop(0) - PADDING_V * density,
                    right + PADDING_H * density, top + layout.getLineBottom(line) + PADDING_V * density);
            canvas.drawRoundRect(mRect, CORNER_RADIUS * density, CORNER_RADIUS * density, mBubblePaint);
        }
        super.onDraw(canvas);
    }
}
