/*
 * Downloads one song to mFilePath in run(), on whatever thread calls it. First it fetches the song
 * detail through OnlineDataController and picks a URL by bitrate. It then sends an HTTP GET with a
 * Range header that starts from the existing file length, and streams the body into the file.
 * Status, KB progress and numeric error codes go to three optional listeners. mStatus holds the
 * cancel state, which is checked after each network step and before each buffer read. Progress and
 * error reports are dropped while the task is canceled.
 */
package com.ixderex.mp3.qianqian.android.download;

import android.content.Context;

import com.ixderex.mp3.qianqian.android.business.xml.type.SongDetail;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongUrlDetail;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.http.AbstractHttpApi;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.FlowRateManagement;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Download thread - the thread that does the 'heavy lifting' of downloading a single file.
 */
public class DownloadRunnable implements Runnable {

    /**
     * Used as the header name for resumed requests; HTTP header names are case-insensitive.
     */
    public static final String TAG_RANGE = "RANGE";

    /** idle */
    public static final int IDLE = 0;

    /** unknown error */
    public static final int ERROR_UNKNOWN = 256;
    /** no such song */
    public static final int ERROR_NO_SUCH_SONG = 257;
    /** no http url for the song */
    public static final int ERROR_NO_URL = 258;
    /** forbidden by http server */
    public static final int ERROR_HTTP_FORBID = 259;
    /** other http error */
    public static final int ERROR_HTTP = 260;

    private static final String TAG = "DownloadRunnable";

    /**
     * Each read fills at most this many bytes, and the same count is written to the file.
     */
    private static final int BUFFER_SIZE = 10240;
    private static final int KB = 1024;

    public static final int BITRATE_NORMAL = 128;

    private DownloadStatusListener mStatusListener;
    private DownloadErrorListener mErrorListener;
    /**
     * Together with mTimeLastNotification, this throttles progress callbacks in updateProgress.
     */
    private long mBytesNotified;
    private long mTimeLastNotification;

    private Context mContext;
    private String mFilePath;
    /**
     * Starts as the existing file length, is reset to 0 when the server answers 200, and then
     * grows by each chunk written.
     */
    private long mDownloadSize = 0;
    /**
     * Holds the bytes already on disk plus the response's content length. Once the stream ends
     * with an unknown length, it is overwritten with the bytes actually read.
     */
    private long mTotalSize = 0;
    private BaiduMp3MusicFile mInfo;
    private int mBitrate;
    /**
     * Holds IDLE or one of the TingMp3DB download status constants. isCanceled compares it only
     * against STATUS_CANCELED.
     */
    private int mStatus = IDLE;

    public DownloadRunnable(Context context, BaiduMp3MusicFile info, String filePath, int bitrate) {
        mContext = context;
        mInfo = info;
        mFilePath = filePath;
        mBitrate = bitrate;
    }

    public DownloadRunnable(Context context, BaiduMp3MusicFile info, String filePath) {
        this(context, info, filePath, BITRATE_NORMAL);
    }

    /**
     * Clears the canceled state, so progress and error callbacks are delivered again.
     */
    public void restart() {
        mStatus = TingMp3DB.DownloadItemColumns.STATUS_RUNNING;
    }

    /**
     * Zeroing the time means that, once the task is no longer canceled, the next progress check
     * passes its 1500 ms condition at once.
     */
    public void cancel() {
        mStatus = TingMp3DB.DownloadItemColumns.STATUS_CANCELED;
        mTimeLastNotification = 0L;
    }

    public boolean isCanceled() {
        return mStatus == TingMp3DB.DownloadItemColumns.STATUS_CANCELED;
    }

    public static interface DownloadStatusListener {

        public void onStatusUpdate(BaiduMp3MusicFile info, int status);
    }

    public static interface DownloadProgressListener {

        public void onProgressUpdate(long id, long downloadBytes, long totalBytes);
    }

    public static interface DownloadErrorListener {

        public void onError(long id, int error);
    }

    public void setStatusListener(DownloadStatusListener listener) {
        mStatusListener = listener;
    }

    private DownloadProgressListener mProgressListener;

    public void setProgressListener(DownloadProgressListener listener) {

        mProgressListener = listener;
    }

    /**
     * Reports only when more than 4096 bytes and more than 1500 ms have passed since the last
     * report. For example, with 20480 bytes downloaded, 10240 last notified and 2 s elapsed, it
     * reports 20 KB against mTotalSize/1024 by integer division. While the task is canceled, the
     * counters still advance but the listener is skipped.
     */
    private void updateProgress() {
        long now = System.currentTimeMillis();
        if (mDownloadSize - mBytesNotified > 4096 &&
                (now - mTimeLastNotification) > 1500) {
            mBytesNotified = mDownloadSize;
            mTimeLastNotification = now;
            if (mProgressListener != null && !isCanceled()) {
                mProgressListener.onProgressUpdate(mInfo.mId_1, mDownloadSize / KB,
                    mTotalSize / KB);
            }
        }
    }


    public void setErrorListener(DownloadErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void run() {
        // do something before real download start:
        // step1: get song detail
        LogUtil.d(TAG, "get song detail.");

        SongDetail sd = getSongDetail(mInfo.mId_1);
        if (sd == null) {
            LogUtil.d(TAG, "fail to get song detail.");
            // Reports error 502 for a null detail, which includes the case of a negative song id.
            notifyError(502);
            return;
        } else if (isCanceled()) {
            LogUtil.d(TAG, "user canceled.");
            return;
        }

        // step2: choice download url
        LogUtil.d(TAG, "select url.");
        SongUrlDetail sud = selectUrl(sd);
        if (sud == null) {
            notifyError(500);
            return;
        } else if (isCanceled()) {
            LogUtil.d(TAG, "user canceled.");
            return;
        }

//        step3: update file info;
        updateFileInfo(sd);

//        step4: init file and size;
        initFileAndSize();

//        step5: begin real download
        LogUtil.d(TAG, "start download.");
        // updateFileInfo and initFileAndSize run before this call, so mDownloadSize already holds
        // the current file length when the response arrives.
        startDownload(sud.mFileLink, mFilePath);
    }

    private void updateFileInfo(SongDetail sd) {
    }

    private SongDetail getSongDetail(long songId) {
        // A negative id returns null without creating the controller.
        return songId < 0 ? null : new OnlineDataController(mContext).getSongDetail(songId);
    }

    private boolean isNeedHighQuality() {
        return mBitrate > BITRATE_NORMAL;
    }

    /**
     * Entries with an empty bitrate are skipped, and a non-numeric bitrate makes Integer.parseInt
     * throw NumberFormatException. In high quality, the first bitrate above 128 wins, and the
     * result is null if there is none, because the backup is set only in normal mode. In normal
     * quality, the first 128 entry wins; otherwise the last non-128 entry whose audition flag is
     * "1" is used. For example, [64 audition, 96 audition] gives 96, and a high-quality request
     * over [64, 128] gives null and then error 500.
     */
    private SongUrlDetail selectUrl(SongDetail sd) {
        if (sd == null) {
            return null;
        }

        // list of song urls
        ArrayList<SongUrlDetail> urls = sd.getItems();
        if (urls == null || urls.isEmpty()) {
            return null;
        }

        boolean isHighQuality = isNeedHighQuality();
        LogUtil.d(TAG, "high quality: " + isHighQuality + ", bitrate: " + mBitrate);

        SongUrlDetail backup_sud = null;

        // choose url
        for (SongUrlDetail sud : urls) {
            if (!StringUtils.isEmpty(sud.mFileBitrate)) {
                int bitrate = Integer.parseInt(sud.mFileBitrate);

                // high quality: first bitrate above normal
                // normal quality: first normal bitrate, else the last audition url
                if (isHighQuality) {
                    if (bitrate > BITRATE_NORMAL) {
                        return sud;
                    }
                } else {
                    if (bitrate == BITRATE_NORMAL) {
                        return sud;
                    } else {
                        if (sud.mIsUditionUrl.equals("1")) {
                            backup_sud = sud;
                        }
                    }
                }

            }
        }

        return backup_sud;
    }

    private void initFileAndSize() {
        File file = new File(mFilePath);
        // File.length returns 0 when the file does not exist, so a fresh download starts from
        // zero.
        mDownloadSize = file.length();
    }

    /**
     * Opens a connection to the indicated URL, and downloads it to a given fileName.
     *
     * @param url to be loaded
     */
    private void startDownload(String url, String fileName) {
        DefaultHttpClient http_client = null;
        HttpResponse response = null;
        InputStream input_stream = null;
        FileOutputStream file_output_stream = null;

        updateStatus(TingMp3DB.DownloadItemColumns.STATUS_RUNNING);

        // setup get request
        HttpGet getRequest = getRequest(url);

        try {
            http_client = AbstractHttpApi.createHttpClientSimple();

            // start http, try & catch (timeout, protocol exception, io, exception)
            response = http_client.execute(getRequest);

            int status_code = response.getStatusLine().getStatusCode();
            // Any status other than 200 or 206 is passed to handleHttpError, and the method
            // returns; the finally block still runs.
            if (status_code != HttpStatus.SC_OK && status_code != HttpStatus.SC_PARTIAL_CONTENT) {
                handleHttpError(status_code);
                return;
            }
            // A 200 means the whole body is coming, so the count restarts and the file opens in
            // overwrite mode instead of append.
            if (status_code == HttpStatus.SC_OK) {
                mDownloadSize = 0;
            }

            // bytes count to be download
            HttpEntity entity = response.getEntity();
            // getContentLength returns -1 when the length is unknown. Otherwise, for example, a
            // 206 with 300000 bytes on disk and a content length of 700000 gives a total of
            // 1000000.
            long bytes_to_read = entity.getContentLength();
            mTotalSize = mDownloadSize + bytes_to_read;

            // input_stream from http, output_stream to file:
            // try & catch (io exception)
            input_stream = entity.getContent();
            // Append mode continues the partial file when the server answered with 206; a 200
            // rewrites the file from the start.
            file_output_stream = new FileOutputStream(fileName, mDownloadSize > 0);

            // transfer data:
            // try & catch: io exception (read/write)
            byte[] buffer = new byte[BUFFER_SIZE];
            int read_bytes = 0;

            updateStatus(TingMp3DB.DownloadItemColumns.STATUS_READING);

            // read returns -1 at the end of the stream, which is the only non-cancel way out of
            // the loop.
            while (!isCanceled()) {
                read_bytes = input_stream.read(buffer);
                if (read_bytes >= 0) {
                    file_output_stream.write(buffer, 0, read_bytes);
                    mDownloadSize += read_bytes;
                    updateProgress();
                    updateFlowManagement(read_bytes);
                } else {
                    input_stream.close();
                    file_output_stream.close();

                    // With an unknown length, the total becomes whatever was read, so the equality
                    // check below succeeds.
                    if (bytes_to_read < 0) {
                        mTotalSize = mDownloadSize;
                    }
                    if (mDownloadSize == mTotalSize) {
                        updateStatus(TingMp3DB.DownloadItemColumns.STATUS_SUCCESS);
                    } else {
                        // The error is reported before the status is set to canceled, otherwise
                        // notifyError would drop it. The canceled status then also silences the
                        // updateStatus call after the loop.
                        notifyError(495);
                        mStatus = TingMp3DB.DownloadItemColumns.STATUS_CANCELED; // avoid onProgressUpdate
                    }
                    break;
                }
            }

            // After a flow-limit stop, canceled was already reported once through updateStatus.
            // After a bare cancel(), mStatus was set directly, so this call is suppressed and the
            // status listener hears nothing.
            if (isCanceled()) {
                updateStatus(TingMp3DB.DownloadItemColumns.STATUS_CANCELED);
            }
        } catch (Exception e) {
            e.printStackTrace(); // catch timeout, protocol exception, io,
            // exception
            notifyError(491);
        } finally {

            // catch io exception: at close
            try {
                if (file_output_stream != null) {
                    file_output_stream.close();
                }
                if (input_stream != null) {
                    input_stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private HttpGet getRequest(String url) {
        // setup get request
        HttpGet getRequest = new HttpGet(url);

        long range_head = getRangeHead();
        // For example, a file of 300000 bytes sends "bytes=300000-"; a missing or empty file sends
        // no Range header.
        if (range_head != 0) {
            getRequest.setHeader(TAG_RANGE, "bytes=" + range_head + "-");
        }
        return getRequest;
    }

    private long getRangeHead() {
        File file = new File(mFilePath);
        return file.length();

    }

    /**
     * Every non-success code, 403 included, is reported as 495.
     */
    private void handleHttpError(int status_code) {
        if (status_code == HttpStatus.SC_FORBIDDEN) {
            notifyError(495);
        } else {
            notifyError(495);
        }
    }

    private void updateFlowManagement(long bytes) {
        // When the flow limit reports true, 201 is reported and the download is canceled; the read
        // loop stops at its next check.
        if (FlowRateManagement.addFlowRate(bytes)) {
            updateStatus(TingMp3DB.DownloadItemColumns.STATUS_CANCELED);
            cancel();
        }
    }

    /**
     * Nothing reaches the listener while the task stays canceled; the step into 201 is reported
     * once, and any other status clears the canceled state.
     */
    private void updateStatus(int status) {
        boolean canceled = isCanceled();
        mStatus = status;
        if (mStatusListener != null && !(canceled && isCanceled())) {
            mStatusListener.onStatusUpdate(mInfo, mStatus);
        }
    }

    private void notifyError(int error) {
        // Errors are dropped while the task is canceled, and also when no error listener is set.
        if (mErrorListener != null && !isCanceled()) {
            mErrorListener.onError(mInfo.mId_1, error);
        }
    }
}
