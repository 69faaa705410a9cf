/*
 * Shows a picture loaded through the shared AsyncImageLoader as the background of a text view.
 * setIconUrl records the latest url before it starts the load. The callback applies a picture only
 * while its url still equals that latest url, which is how a load that finishes late for an older
 * url is discarded.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.utils.AsyncImageLoader;

/**
 * The picture card of a Workspace screen. setIconUrl loads the picture off the UI thread and shows
 * it across the whole card; once shown, the card carries the url as its R.id.img_tag tag.
 */
public class BubbleTextView extends TextView {
    /**
     * The url most recently asked for. An empty url still replaces it, so a pending load for the
     * previous url no longer matches and is dropped.
     */
    private String mIconUrl;

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
}
