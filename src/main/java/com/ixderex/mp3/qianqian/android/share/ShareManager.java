/*
 * Keeps one queue of shares for the whole process and drains it on a worker thread that
 * startShareTest starts, posting each share to every site it names through that site's update
 * call. Callers add items with addShareItem, normally before starting. Items added while the
 * thread runs are picked up too, because the loop polls until the queue is empty. The queue is
 * guarded by the instance lock, and mStopped is volatile so that stopThread, called from any
 * thread, is seen by the worker between posts. Only the result of the site chosen by index reaches
 * the handler, as one message sent after the loop ends.
 */
package com.ixderex.mp3.qianqian.android.share;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Queues shares and sends them on a worker thread, each to the sites named in it; the result for
 * one site is then posted back to the caller's handler.
 */
public class ShareManager {

    /** One share: its text, an optional picture and the names of the sites to post it to. */
    public static class ShareItem {
        final String mText;
        final Bitmap mPicture;
        /**
         * Site names in the order they were added; addBlog keeps them unique, so a share is posted
         * at most once to each site.
         */
        final List<String> mBlogs = new ArrayList<String>();

        public ShareItem(String text) {
            this(text, null);
        }

        public ShareItem(String text, Bitmap picture) {
            mText = text;
            mPicture = picture;
        }

        public void addBlog(String websiteName) {
            if (!mBlogs.contains(websiteName)) {
                mBlogs.add(websiteName);
            }
        }
    }

    /** The obj of the result message: SuccessTag is 1 when the site's last post went out, else 0. */
    public static class CallbackMessageInfo {
        public int SuccessTag = 0;
    }

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ShareManager mInstance;

    private final LinkedList<ShareItem> mQueue = new LinkedList<ShareItem>();

    /**
     * Volatile because stopThread writes it on the caller's thread while the worker reads it
     * inside its loops.
     */
    private volatile boolean mStopped;

    public static synchronized ShareManager getInstance() {
        if (mInstance == null) {
            mInstance = new ShareManager();
        }
        return mInstance;
    }

    public synchronized void addShareItem(ShareItem item) {
        mQueue.add(item);
    }

    /**
     * Sends the queued shares on a worker thread, then posts message `what` to the handler: obj is
     * a CallbackMessageInfo for the site at websiteIndex, arg1 that site's Website.update result
     * (-2 when the site refused the token).
     */
    public synchronized void startShareTest(final Handler handler, final int what, final int websiteIndex) {
        // Reset before the thread starts, so that an earlier stopThread does not end the new run
        // at once.
        mStopped = false;
        new Thread("share") {
            @Override
            public void run() {
                // Looked up once by index; each blog name is compared with this name to pick which
                // update result is reported.
                String siteName = WebsiteManager.getInstance().getWebsite(websiteIndex).getName();
                // Stays UPDATE_FAILED when no share names that site, or when the queue is empty or
                // stopped before it is reached; if several shares name it, the last one's result
                // wins.
                int result = Website.UPDATE_FAILED;
                ShareItem item;
                // next() takes the lock for each poll, so other threads can add or clear items
                // while this loop runs.
                while (!mStopped && (item = next()) != null) {
                    for (String blog : item.mBlogs) {
                        Website site = WebsiteManager.getInstance().getWebsite(blog);
                        // Unknown site names are skipped. A stop in the middle of a share skips
                        // that share's remaining sites instead of breaking out.
                        if (site == null || mStopped) {
                            continue;
                        }
                        int r = site.update(item.mText, item.mPicture);
                        if (blog.equals(siteName)) {
                            result = r;
                        }
                    }
                }
                CallbackMessageInfo info = new CallbackMessageInfo();
                // For example, a result of UPDATE_UNAUTHORIZED (-2) gives SuccessTag 0 and arg1
                // -2.
                info.SuccessTag = result == Website.UPDATE_OK ? 1 : 0;
                // Sent even after stopThread, so each start gets exactly one reply.
                Message msg = handler.obtainMessage(what, result, 0, info);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /** Drops the shares not yet sent; the result message still reports what was done. */
    public synchronized void stopThread() {
        mStopped = true;
        // Clearing under the lock makes the worker's next poll return null, which ends the loop.
        mQueue.clear();
    }

    private synchronized ShareItem next() {
        return mQueue.poll();
    }
}
