/*
 * Loads images by URL for ImageViews, ListView rows or callbacks, trying a memory cache first,
 * then a file in the app's private storage, then the network. Each request is keyed by an MD5
 * digest of the URL and the shaping parameters. setImage records a callback under that digest in
 * mCallbacks and starts a Job on the shared jobManager that runs load. The job posts its result to
 * mHandler, which hands it to the callback for that digest and drops the entry. init must run
 * first, because the static entry points return silently while the singleton is null. On init,
 * saved image files are deleted once the stored clean time is older than the expiry period.
 */
package com.ixderex.mp3.qianqian.android.controller;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.java.LruCache2;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.http.NetClient;
import com.ixderex.mp3.qianqian.android.utils.FileUtils;
import com.ixderex.mp3.qianqian.android.utils.ImageUtils;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MD5Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片的管理类，获取图片的入口
 */
public class ImageManager {
    private static final String TAG = "ImageManager";
    public static final int TYPE_DEFAULT_IMAGE = 0;
    public static final int TYPE_DEFAULT_RECT_IMAGE = 1;
    public static final int TYPE_DEFAULT_BIG_IMAGE = 2;
    public static final int TYPE_DEFAULT_AVATAR = 3;
    public static final int TYPE_DEFAULT_FOCUS = 4;
    public static final int TYPE_NONE = 5;

    public static final String POSTFIX_JPG = ".jpg";
    public static final String POSTFIX_PNG = ".png";

    private static final String SEPARATOR = "-";
    private static final String CACHE_CLEAN_TIME = "cachecleantime";
    private String mPostfix = POSTFIX_JPG;          // 获取图片的和保存图片的后缀
    /**
     * Ten days in milliseconds: 10 × 24 × 3600 × 1000 = 864,000,000. This still fits in an int
     * before it is widened to long.
     */
    private long mCacheExpireTime = 10 * 24 * 3600 * 1000;

    /**
     * Holds pending callbacks keyed by request digest. A second request with the same digest made
     * before the first completes replaces the entry. Whichever load finishes first delivers to
     * that callback and removes it.
     */
    protected ConcurrentHashMap<String, IImageLoadCallback> mCallbacks = new ConcurrentHashMap<String, IImageLoadCallback>();
    /**
     * 缓存类,缓存容量的大小为30
     */
    protected LruCache2<String, SoftReference<Image>> mCache =
            new LruCache2<String, SoftReference<Image>>(
                    30, 
                    10) {
                // recycle frees the bitmap only when no view still shows it. An image passed here
                // while it is on screen stays drawable until its last release.
                @Override
                public void recycleEldestEntry(SoftReference<Image> value) {
                    if (value != null){
                        Image image = value.get();
                        if (null != image){
                            LogUtil.d(TAG, "remove from cache digest : " + image.getDigest());
                            image.recycle();
                        }
                    }
                }
            };


    private static ImageManager instance;
    private Context mContext;


    /**
     * Shared by every Job this class starts, both cache cleaning and image loads.
     */
    private static JobManager jobManager = new JobManager();

    private ImageManager(Context context) {
        mContext = context;
    }

    /**
     * 获取单例
     * @param context 必须为global context，参见applicationContext
     */
    private static ImageManager getInstance(Context context) {
        // Only the first call's context is kept; later calls return the existing manager.
        if (instance == null){
            synchronized (ImageManager.class){
                instance = new ImageManager(context);
            }
        }
        return instance;
    }

    /**
     * 初始化方法，用以获取实例
     * 
     * @param context 必须为global context，参见applicationContext
     */
    public static void init(Context context, String postfix, long cacheExpireTime) {
        // The settings are applied on every call, so a later init changes the postfix of the
        // existing manager. A negative expiry keeps the current value, and the two shorter
        // overloads rely on this by passing -1.
        getInstance(context);
        if (instance != null) {
            instance.mPostfix = postfix;
            if (cacheExpireTime >= 0) {
                instance.mCacheExpireTime = cacheExpireTime;
            }
            instance.validate();
        }
    }

    /** 初始化方法，用以获取实例，并指定后缀 */
    public static void init(Context context, String postfix) {
        init(context, postfix, -1);
    }

    /** 初始化方法，用以获取实例，保存图片的后缀默认设置为".jpg" */
    public static void init(Context context) {
        init(context, POSTFIX_JPG, -1);
    }

    private void validate() {
        long current = new Date().getTime();
        try {
            // getLong returns -1 when nothing is stored, so on a first run the difference exceeds
            // any expiry and the files are cleaned. The new time is stored right after the job is
            // queued, not after it finishes.
            if (current - getLong(CACHE_CLEAN_TIME) >= mCacheExpireTime) {
                new Job() {
                    @Override
                    public void run() {
                        clean();
                    }
                }.start(jobManager);
                setLong(CACHE_CLEAN_TIME, current);
            }
        } catch (NumberFormatException e) {
            setLong(CACHE_CLEAN_TIME, current);
        }
    }
    public long getLong(String key) {
        SharedPreferences perferences= PreferenceManager.getDefaultSharedPreferences(mContext);
        long value =perferences.getLong(key,-1);
        return value;

    }
    public void setLong(String key,long value) {
        SharedPreferences perferences=PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor=perferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    /**
     * 根据地址异步加载一个图片，显示到指定的ImageView中<br>
     * 
     * @param url
     * @param iv
     * @param type
     */
    public static void render(String url, ImageView iv,
                              int width, int height, int corner,
                              boolean needClip, boolean magicClip, int type) {
        if (instance == null) {
            LogUtil.d(TAG,"render image ImageManager is null!");
            return;
        }
        LogUtil.d(TAG,"render image from url : " + url);
        instance.setImage(url, null, iv, null, width, height, corner, needClip, magicClip, type);
    }

    /**
     * 根据地址异步加载一个图片，显示到指定的ListView中以tag找到的ImageView<br>
     * 
     * @param url
     * @param lv
     * @param iv
     * @param type
     */
    public static void render(String url, ListView lv, ImageView iv,
                              int width, int height, int corner,
                              boolean needClip, boolean magicClip, int type) {
        if (instance == null) {
            return;
        }
        instance.setImage(url, lv, iv, null, width, height, corner, needClip, magicClip, type);
    }

    /**
     * 获取一个图片，通过callback返回图片数据
     * 
     * @param url 图片地址
     * @param callback 图片获取的回调
     * @param type 图片类型
     */
    public static void request(String url, IImageLoadCallback callback,
                               int width, int height, int corner,
                               boolean needClip, boolean magicClip, int type) {
        if (instance == null) {
            return;
        }
        instance.setImage(url, null, null, callback, width, height, corner, needClip, magicClip, type);
    }

    /** 清除所有图片文件 */
    private void clean() {
        if (mContext != null) {
            String[] files = mContext.fileList();
            for (String file : files) {
                if (file.endsWith(mPostfix) || file.endsWith(POSTFIX_PNG)) {
                    mContext.deleteFile(file);
                }
            }
        }
    }

    /** 清空所有内存中缓存的图片 */
    public void clear() {
        if (mCache != null && !mCache.isEmpty()) {
            LogUtil.d(TAG, mCache.toString());
            mCache.evictAll();
        }
    }

    /** 管理类结束同时也清除所有缓存的图片 */
    public static void finish() {
        if (instance != null) {
            instance.clear();
        }
    }

    private void setImage(final String url, ListView lv, ImageView view,
                          IImageLoadCallback callback, final int width, final int height,
                          final int radius, final boolean needClip,
                          final boolean magicClip, final int type) {
        // A request needs a non-empty URL and somewhere to deliver the result, either a view or a
        // callback.
        if ((view == null && callback == null) || TextUtils.isEmpty(url)) {
            return;
        }

        setDefaultImage(view, type);

        // This digest uses width and height as passed, while load fills a zero side from the
        // other. With width 0 and height 200, the callback is keyed by the 0/200 digest and the
        // cached Image carries the 200/200 one. Delivery still works because the message carries
        // this digest.
        final String digest = getDigest(url, width, height, radius, needClip, magicClip);
        if (view != null){
            // The view's plain tag holds the digest. For ListView requests the default callback
            // later finds the row's ImageView by this tag, so a row whose view has since been
            // given another request's digest is not found.
            view.setTag(digest);
        }
        // With no explicit callback, the default one renders into the ListView row, or into the
        // view itself when no ListView is given.
        mCallbacks.put(digest, callback == null ? getCallback(lv != null ? lv : view, digest)
                                                : callback);
        new Job() {
            @Override
            public void run() {
                // Runs off the calling thread; the result goes back through mHandler, so callbacks
                // run on the handler's thread.
                Image image = load(url, width, height, radius, needClip, magicClip, type);
                onImageLoad(image);
            }

            @Override
            public int getMaxTime() {
                return 10000;
            }

            // On timeout the callback receives null, and the default callback ignores a null
            // image.
            @Override
            public void onTimeOut() {
                onImageLoad(null);
            }

            private void onImageLoad(Image image) {
                if (image != null) {
                    LogUtil.d(TAG, "onImageLoad image " + image + " loaded, digest : "
                                    + image.getDigest());
                }

                Message msg = mHandler.obtainMessage();
                Bundle data = msg.getData();
                data.putString("url", url);
                data.putString("image_digest", digest);
                // The Image goes into the Bundle as a Parcelable under the same keys that
                // handleMessage reads.
                data.putParcelable("image", image);
                mHandler.sendMessage(msg);
            }
        }.start(jobManager);
    }

    private void setDefaultImage(ImageView iv,int type){
        if (iv == null){
            return;
        }
        // Only TYPE_DEFAULT_FOCUS sets a placeholder; every other type leaves the view's current
        // content in place until the load completes.
        switch (type){
            case TYPE_DEFAULT_FOCUS:
                iv.setImageResource(R.drawable.def_thematic_picture);
                break;

            default:
                break;
        }
    }

    /**
     * 获得图片的md5摘要值,md5信息为："url-width-height-radius-clip-needClip"
     * 
     * @param url
     * @param width
     * @param height
     * @param radius
     * @param clip
     * @param needClip
     * @return
     */
    private String getDigest(String url, int width, int height, int radius,
                             boolean clip, boolean needClip) {
        // Example: width 120, height 120, radius 0, clip true and needClip false give the URL
        // followed by -120-120-0-true-false, which is then MD5-encoded. An empty URL yields null.
        String digest = null;
        if (!TextUtils.isEmpty(url)) {
            StringBuffer sb = new StringBuffer(url);
            sb.append(SEPARATOR).append(String.valueOf(width));
            sb.append(SEPARATOR).append(String.valueOf(height));
            sb.append(SEPARATOR).append(String.valueOf(radius));
            sb.append(SEPARATOR).append(String.valueOf(clip));
            sb.append(SEPARATOR).append(String.valueOf(needClip));
            digest = MD5Util.encode(sb.toString());
        }
        return digest;
    }

    /**
     * 子类实现该方法，执行加载完成后的逻辑
     * 
     * @param view
     * @param tag
     */
    protected IImageLoadCallback getCallback(final View view, final String tag) {
        // view is the ImageView, or the ListView with the digest as tag. Null images are ignored,
        // so a failed or timed-out load leaves the placeholder in place.
        return new IImageLoadCallback() {
            @Override
            public void onLoad(String url, Image image) {
                if (view != null && image != null) {
                    if (view instanceof ImageView) {
                        ImageView iv = (ImageView) view;
                        image.renderTo(iv,R.id.img_tag);
                    }
                    if (view instanceof ListView) {
                        ListView lv = (ListView) view;
                        image.renderToListView(lv, tag, R.id.img_tag);

                    }
                }

            }
        };
    }

    private Image load(String url, int width, int height, int radius,
                       boolean needClip, boolean magicClip, int type) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // A zero side is taken from the other, so 0 × 200 becomes 200 × 200; if both are zero,
        // both stay zero.
        if (width == 0) {
            width = height;
        }
        if (height == 0) {
            height = width;
        }

        String digest = getDigest(url, width, height, radius, needClip, magicClip);
        Image image = null;
        /////////////////////////判断是否存在内存中//////////////////////////////////
        SoftReference<Image> soft = mCache.get(digest);
        if (soft != null) {
            image = soft.get();
        }
        if (image == null){
            LogUtil.d(TAG, "image not found in cache : "+digest);
        }
        if (image != null) {
            LogUtil.d(TAG, "load from memory : " + digest);
            LogUtil.d(TAG, "mImages.size() : " + mCache.size());
            // A cached Image can be recycled while its soft reference is still alive. Such an
            // entry is removed, and the image is loaded again from file or network.
            if (image.isRecycled()) {
                mCache.remove(digest);
                LogUtil.d(TAG, "img recycled! digest: " + digest);
            } else {
                return image;
            }
        }
        ///////////////////////////判读本地是否存在文件///////////////////////////////
        String filename = ImageUtils.getImageNameFromUrl(url,mPostfix,type);
        // Decodes and reshapes the saved file; a null result is treated as having no usable local
        // copy.
        Bitmap bitmap = ImageUtils.revise(filename, mContext, width, height,
                            radius, needClip, magicClip);

        if (bitmap != null) {
            LogUtil.d(TAG, "load from file : " + digest);
        }
        if (bitmap == null) {
            // 如果从本地没有找到，尝试从网络下载
            try {
                LogUtil.d(TAG, "load from net : " + digest);

                // The stream is written to the same file name computed above, with no key, so the
                // second revise reads the newly saved file. Any exception leaves bitmap null, and
                // the method then returns null.
                download(mContext, url, null, type);

                bitmap = ImageUtils.revise(filename, mContext, width, height,
                            radius, needClip, magicClip);

            } catch (Exception e) {
                LogUtil.d(TAG, "load() Exception : " + e.getMessage());
            }
        }

        if (bitmap != null) {
            // bitmap 不为空时，把bitmap生成image对象
            image = Image.create(bitmap, digest);
            // The new Image carries load's digest and is cached under it, so later requests with
            // the same shaping hit memory.
            put(image);
        } else {
            image = null;
        }

        return image;
    }

    public static void deleImg(String url, String key, int type) {
        // Builds the file name the same way download does, appends key when one is given, and
        // deletes that file from private storage. init must have run first.
        String filename = ImageUtils.getImageNameFromUrl(url, instance.mPostfix, type);
        if (!TextUtils.isEmpty(key)) {
            filename += key;
        }
        instance.mContext.deleteFile(filename);

    }

    /**
     * 把图片保存到缓存中
     * 
     * @param image
     */
    private void put(Image image) {
        // Images without a digest, such as those returned by Image.revise, are never cached.
        if (image == null || mCache == null || TextUtils.isEmpty(image.getDigest())) {
            return;
        }
        LogUtil.d(TAG, "put into cache digest : "+image.getDigest());
        mCache.put(image.getDigest(), new SoftReference<Image>(image));
    }

    /**
     * 下载图片
     * 
     * @param context
     * @param url
     * @throws MalformedURLException
     * @throws IOException
     */
    private String download(Context context, String url, String key, int type)
        throws MalformedURLException, IOException {
        if (TextUtils.isEmpty(url)){
            return null;
        }
        InputStream is = NetClient.getStreamFromUrl(context, url);
        String filename = ImageUtils.getImageNameFromUrl(url, mPostfix,type);
        if (!TextUtils.isEmpty(key)) {
            filename += key;
        }

        // Returns whatever FileUtils.writeToFile returns; load ignores this and recomputes the
        // file name.
        return FileUtils.writeToFile(mContext, is, filename);
    }

    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle data = msg.getData();
            String url = data.getString("url");
            String digest = data.getString("image_digest");
            Image image = data.getParcelable("image");

            IImageLoadCallback callback = mCallbacks.get(digest);
            if (callback != null) {
                callback.onLoad(url, image);
            }
            // The entry is removed even when no callback was found, so each registration is
            // delivered at most once.
            mCallbacks.remove(digest);
        }
    };

    /**
     * 图片的回调类
     * 
     */
    public interface IImageLoadCallback {
        /**
         * 加载完毕时触发该方法
         * 
         * @param url
         * @param image
         */
        void onLoad(String url, Image image);
    }

    class OutOfMemoryBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG,"OutOfMemoryBroadcastReceiver :onReceive");
            if (mCache != null) {
                // Every broadcast this receiver gets asks the cache to trim.
                mCache.trim();
            }

        }
    };
}
