/*
 * Loads images off the UI thread and hands them back through callbacks, with in-memory
 * soft-reference caches and a disk copy under PATH. The instance methods check a cache first, drop
 * a request whose key is already in mRunningUrls, then run a Job on the JobManager that downloads,
 * caches and posts the result to a Handler built on the caller's thread. The static fetch helpers
 * each create their own HTTP client, record the response length with FlowRateManagement and shut
 * the client down afterwards. loadBitmap instead stores its result in the public picture field and
 * announces it with a broadcast.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.activity.ShareActivity;
import com.ixderex.mp3.qianqian.android.controller.Job;
import com.ixderex.mp3.qianqian.android.controller.JobManager;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.http.AbstractHttpApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 类名称：AsyncImageLoader 类描述：异步获取网络图片
 */
public class AsyncImageLoader {

    private static final boolean DEBUG = false;

    /**
     * Size cap shared by both caches: a put that brings a cache to 101 entries clears the whole
     * map, including the entry just added.
     */
    private static final int MAX_CATCHE = 100;
    public static final int BUF_SIZE = 1024;
    /**
     * Directory for album and artist images saved by loadLocalDrawable; writeToFile also builds
     * its paths from it.
     */
    private static final String PATH = "/mnt/sdcard/Qianqian_music/image";

    private static boolean mEntry = false;
    /**
     * URL-keyed cache filled by loadDrawable and loadDrawableNoCache; static, so every caller
     * shares it, and soft references let the garbage collector drop images under memory pressure.
     */
    private static HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
    /**
     * Keyed by the artist/album file name, not by URL, so it stays separate from imageCache.
     */
    private static HashMap<String, SoftReference<Drawable>> mLocalimageCache = new HashMap<String, SoftReference<Drawable>>();
    private static AsyncImageLoader instance;
    /**
     * Set on the main thread by loadBitmap's handler and read by receivers of
     * ShareActivity.ACTION_BITMAP_READY; recyleBitmap releases it.
     */
    public Bitmap picture = null;
    /**
     * Keys of downloads now in flight, both URLs and local file names; a second request for the
     * same key returns null and never gets a callback.
     */
    private ArrayList<String> mRunningUrls = new ArrayList<String>();
    private OnlineDataController controlloer = new OnlineDataController(TingApplication.getAppContext());

    /**
     * Replaced by a new JobManager in each load method if it is null.
     */
    private JobManager mThreadPool = JobManager.getInstance();

    private AsyncImageLoader() {
    
    }

    public static AsyncImageLoader getInstance() {
        if (instance == null) {
            synchronized (AsyncImageLoader.class) {
                instance = new AsyncImageLoader();
            }
        }
        return instance;
    }

    public void release() {
    }

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    /**
     * Returns the drawable at once, after also calling the callback, only on a live cache hit;
     * otherwise returns null and any result arrives later through imageCallback on the thread that
     * made this call. A failed download sends no callback at all.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
        SoftReference<Drawable> softReference;
        synchronized (imageCache) {
            softReference = imageCache.get(imageUrl);
        }
        if (softReference != null) {
            Drawable drawable = null;
            if ((drawable = softReference.get()) != null) {
                imageCallback.imageLoaded(drawable, imageUrl);
                return drawable;
            }
        }

        /*
         * 如果网络连接错误，即没有可用的网络连接 则返回null
         */
        if (!NetworkHelpers.isNetworkAvailable(TingApplication.getAppContext())) {
            return null;
        }

        synchronized (mRunningUrls) {
            if (mRunningUrls.contains(imageUrl)) {
                return null;
            }
            mRunningUrls.add(imageUrl);
        }

        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called from a thread that has one, normally the UI thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };

        if (mThreadPool == null) {
            mThreadPool = new JobManager();
        }

        new Job() {
            @Override
            public void run() {
                Drawable drawable = loadImageFromUrl(imageUrl);
                if (drawable != null) {
                    synchronized (imageCache) {
                        imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                        if (imageCache.size() > MAX_CATCHE) {
                            imageCache.clear();
                        }
                    }
                }
                // The key is removed before the result is posted, so a new request for the same
                // URL can start while this one's callback is still queued.
                synchronized (mRunningUrls) {
                    mRunningUrls.remove(imageUrl);
                }
                if (drawable != null) {
                    Message message = handler.obtainMessage(0, drawable);
                    handler.sendMessage(message);
                }
            }
        }.start(mThreadPool);

        return null;
    }

    /**
     * Tries the memory cache, then the saved file, then the network. For artist "A", album "B",
     * albumID 7 the key is "A_B_7", the query "B$$A" and the type 1; with album null it is "A_7",
     * "A" and type 0. The callback receives this key, not a URL.
     */
    public Drawable loadLocalDrawable(final String artist, final String album, final long albumID, final ImageCallback imageCallback) {

        if(artist == null) {
            return null;
        }
        
        String filename = null;// 图片文件名.jpg
        String query = null;// 数据库查询
        int type = -1;// 0 --艺术家，1 –-专辑

        final String tempFileName;
        if (artist != null && album != null) {
            filename = artist + "_" + album + "_" + String.valueOf(albumID);
            query = album + "$$" + artist;
            type = 1;
        }

        if (artist != null && album == null) {
            filename = artist + "_" + String.valueOf(albumID);
            query = artist;
            type = 0;
        }
        tempFileName = filename;

        /*
         * 如果缓存中有图片则使用缓存中的图片
         */
        SoftReference<Drawable> softReference;
        synchronized (mLocalimageCache) {
            softReference = mLocalimageCache.get(filename);
        }
        if (softReference != null) {
            Drawable drawable = null;
            if ((drawable = softReference.get()) != null) {
                imageCallback.imageLoaded(drawable, filename);
                return drawable;
            }
        }

        /*
         * 是否有本地图片存在
         */
        File filePath = new File(PATH);

        if (!filePath.exists()) {
            // Creates the image directory so the saved file can be written later by writeToFile.
            filePath.mkdirs();
        }

        final File saveFile = new File(PATH, filename + ".jpg");
        if (saveFile.exists()) {
            String path = saveFile.getAbsolutePath();
            // A saved file that fails to decode falls through to a fresh download, but writeToFile
            // then keeps the existing file rather than overwriting it.
            Drawable drawable = Drawable.createFromPath(path);
            if (drawable != null) {
                imageCallback.imageLoaded(drawable, filename);
                synchronized (mLocalimageCache) {
                    mLocalimageCache.put(filename, new SoftReference<Drawable>(drawable));
                }
                return drawable;
            }
        }

        /*
         * 如果网络连接错误，即没有可用的网络连接 则返回null
         */
        if (!NetworkHelpers.isNetworkAvailable(TingApplication.getAppContext())) {
            return null;
        }

        synchronized (mRunningUrls) {
            if (mRunningUrls.contains(filename)) {
                return null;
            }
            mRunningUrls.add(filename);
        }

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, tempFileName);
            }
        };

        if (mThreadPool == null) {
            mThreadPool = new JobManager();
        }

        final String mQuery = query;
        final int mType = type;
        new Job() {
            @Override
            public void run() {
                // The controller turns the query and type into an image URL, and the download is
                // saved as the key plus ".jpg", the same name checked above.
                String imageUrl = controlloer.getPersonPhoteUrl(mQuery, mType);
                Drawable drawable = loadImageFromUrlAndSave(imageUrl, saveFile.getName());
                if (drawable != null) {
                    synchronized (mLocalimageCache) {
                        mLocalimageCache.put(tempFileName, new SoftReference<Drawable>(drawable));
                        if (mLocalimageCache.size() > MAX_CATCHE) {
                            mLocalimageCache.clear();
                        }
                    }
                }
                synchronized (mRunningUrls) {
                    mRunningUrls.remove(tempFileName);
                }
                if (drawable != null) {
                    Message message = handler.obtainMessage(0, drawable);
                    handler.sendMessage(message);
                }
            }
        }.start(mThreadPool);
        return null;
    }

    /**
     * Skips the cache lookup but still stores the result in imageCache, so later loadDrawable
     * calls can hit it.
     */
    public Drawable loadDrawableNoCache(final String imageUrl, final ImageCallback imageCallback) {
        /*
         * 如果网络连接错误，即没有可用的网络连接 则返回null
         */
        if (!NetworkHelpers.isNetworkAvailable(TingApplication.getAppContext())) {
            return null;
        }

        synchronized (mRunningUrls) {
            if (mRunningUrls.contains(imageUrl)) {
                return null;
            }
            mRunningUrls.add(imageUrl);
        }

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };

        if (mThreadPool == null) {
            mThreadPool = new JobManager();
        }

        new Job() {
            @Override
            public void run() {
                Drawable drawable = loadImageFromUrl(imageUrl);
                if (drawable != null) {
                    synchronized (imageCache) {
                        imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                        if (imageCache.size() > MAX_CATCHE) {
                            imageCache.clear();
                        }
                    }
                }
                synchronized (mRunningUrls) {
                    mRunningUrls.remove(imageUrl);
                }
                if (drawable != null) {
                    Message message = handler.obtainMessage(0, drawable);
                    handler.sendMessage(message);
                }
            }
        }.start(mThreadPool);
        return null;

    }

    /**
     * Synchronous Bitmap download for background threads. Any exception gives null, and the
     * finally block closes the stream and shuts down this call's own client.
     */
    public static Bitmap loadImagFromUrl(String url) {
        InputStream in = null;
        Bitmap bitmapDraw = null;
        DefaultHttpClient mClient = AbstractHttpApi.createHttpClientSimple();
        try {
            HttpGet get = new HttpGet(url);
            HttpResponse response = mClient.execute(get);
            // Traffic is recorded from the reported content length before the status is checked,
            // so non-200 responses count too.
            FlowRateManagement.addFlowRate(response.getEntity().getContentLength());
            if (200 == response.getStatusLine().getStatusCode()) {
                in = response.getEntity().getContent();
            }
            bitmapDraw = BitmapFactory.decodeStream(in);
        } catch (MalformedURLException malformedurlexception) {
            return bitmapDraw;
        } catch (IOException exception) {
            return bitmapDraw;
        } catch (Exception e) {
            return bitmapDraw;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
            }
            mClient.getConnectionManager().shutdown();
        }
        return bitmapDraw;
    }

    public void recyleBitmap() {
        if (picture != null) {
            picture.recycle();
            picture = null;
        }
    }

    /**
     * Downloads on a plain Thread rather than the JobManager and retries once if the first attempt
     * gives null. The result, even null, is posted to the handler, which stores it in picture and
     * sends the broadcast; the return value is always null.
     */
    public Bitmap loadBitmap(final String imageUrl) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                picture = (Bitmap) message.obj;
                Intent it = new Intent(ShareActivity.ACTION_BITMAP_READY);
                TingApplication.getAppContext().sendBroadcast(it);
            }
        };
        new Thread() {
            public void run() {
                Bitmap bitmap = loadImagFromUrl(imageUrl);
                if (bitmap == null) {
                    bitmap = loadImagFromUrl(imageUrl);
                }
                Message message = handler.obtainMessage(0, bitmap);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

    /*
     * 获取网络图片
     */
    public static Drawable loadImageFromUrl(String url) {
        InputStream in = null;
        Drawable drawable = null;
        DefaultHttpClient mClient = AbstractHttpApi.createHttpClientSimple();
        try {
            HttpGet get = new HttpGet(url);
            HttpResponse response = mClient.execute(get);
            FlowRateManagement.addFlowRate(response.getEntity().getContentLength());
            if (200 == response.getStatusLine().getStatusCode()) {
                in = response.getEntity().getContent();
            }
            drawable = Drawable.createFromStream(in, "src");
        } catch (MalformedURLException malformedurlexception) {
            return drawable;
        } catch (IOException exception) {
            return drawable;
        } catch (Exception e) {
            return drawable;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
            }
            mClient.getConnectionManager().shutdown();
        }
        return drawable;
    }

    /**
     * Instead of decoding the stream directly, it hands the stream to writeToFile and decodes the
     * saved file, so the image stays on disk for loadLocalDrawable's next lookup.
     */
    public static Drawable loadImageFromUrlAndSave(String url, String filename) {
        InputStream in = null;
        Drawable drawable = null;
        DefaultHttpClient mClient = AbstractHttpApi.createHttpClientSimple();
        try {
            HttpGet get = new HttpGet(url);
            HttpResponse response = mClient.execute(get);
            FlowRateManagement.addFlowRate(response.getEntity().getContentLength());
            if (200 == response.getStatusLine().getStatusCode()) {
                in = response.getEntity().getContent();
            }
        } catch (MalformedURLException malformedurlexception) {
            return drawable;
        } catch (IOException exception) {
            return drawable;
        } catch (Exception e) {
            return drawable;
        }
        // writeToFile closes the stream; if it returns no path, no drawable is produced.
        drawable = Drawable.createFromPath(writeToFile(TingApplication.getAppContext(), in, filename));
        mClient.getConnectionManager().shutdown();
        return drawable;
    }

    /**
     * Static synchronized, so writes from all threads are serialized on the class. It returns null
     * for a null stream or context or an empty name, returns the path untouched if the file
     * already exists, and on a copy error deletes the partial file and returns null.
     */
    public synchronized static String writeToFile(Context context, InputStream in, String filename) {
        String path = null;
        if (in != null && context != null) {

            if (TextUtils.isEmpty(filename))
                return null;

            path = PATH + File.separator + filename;
            File f = new File(path);
            if (f.exists())
                return path;

            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e("AsyncImageLoader", "Exception when create file: " + e.getMessage());
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                int read = 0;
                // Copies one byte per read call until the stream reports end of data.
                while ((read = in.read()) != -1) {
                    fos.write(read);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                f.delete();
                path = null;
            } finally {
                try {
                    in.close();
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
            }
        }

        return path;
    }

}
