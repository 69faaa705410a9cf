/*
 * Downloads one song to a temp file on a background thread and then renames it to its final name.
 * The song's URL comes from the DownloadController song detail for mInfo.mSongId, and a partly
 * written temp file is resumed with an HTTP Range request. Bytes are streamed in 4096-byte chunks,
 * with progress written to the content provider row, the DownloadNotification and Handler message
 * 103. The finally block of run reports finalStatus through notifyDownloadStatus on every exit.
 * Other threads steer the loop through the shared mInfo (mStatus, mControl) and through
 * cancelTask; the caller constructs the thread and then calls start().
 */
package com.ixderex.mp3.qianqian.android.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Log;

import com.ixderex.mp3.qianqian.android.business.xml.type.SongDetail;
import com.ixderex.mp3.qianqian.android.business.xml.type.SongUrlDetail;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.http.AbstractHttpApi;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.FlowRateManagement;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs an actual download
 */
public class DownloadThread extends Thread {

    private MyLogger mLogger = MyLogger.getLogger("DownloadThread");
    /**
     * The connection manager of this client is shut down in run's finally block, so each
     * DownloadThread instance serves a single run.
     */
    private final DefaultHttpClient mHttpClient = AbstractHttpApi.createHttpClientSimple();
    /**
     * Set by cancelTask from another thread; run checks it once per chunk, at the top of the read
     * loop and again before writing.
     */
    boolean mIsCancel;
    private Context mContext;

    private Handler mHandler;
    private DownloadInfo mInfo;
    private ContentResolver mCr;
    private DownloadNotification mDn;
    private DownloadController mDc;
    long mFlowrate = 0;

    /**
     * Only caches collaborators: the content resolver, the handler, the notification helper and
     * the DownloadController singleton. Nothing runs until start() is called.
     */
    public DownloadThread(Context context, DownloadInfo info, Handler handler,
            DownloadNotification dn) {
        mContext = context;
        mCr = mContext.getContentResolver();
        mInfo = info;
        mHandler = handler;
        mDn = dn;
        mDc = DownloadController.getInstance(mContext);
        mFlowrate = 0;
    }

    @Override
    public void run() {
        FileOutputStream stream = null;
        // Any return that does not assign finalStatus, such as the errno "22452" branch, is
        // reported with this value by the finally block.
        int finalStatus = 491;
        int redirectCount = 0;
        String fileName = "";
        String tempFile = "";
        PowerManager.WakeLock wakeLock = null;
        long id = mInfo.mId;
        // Only the exact string "192" selects the high-quality search for a URL entry. Any other
        // bitrate takes the "128" search and its fallbacks.
        boolean highQuality = mInfo.mBitRate.equals("192");
        // The row URI for this download is the table URI with the id appended; every provider
        // update in run targets this row.
        Uri contentUri = ContentUris.withAppendedId(TingMp3DB.DownloadItemColumns.getContentUri(),
                mInfo.mId);
        
        mLogger.d("+++DownloadThread,run,id:" + id);
        // Shows the notification before any network work, so the item is visible while the song
        // detail is fetched.
        updateNotification();
        try {
            // Set the thread priority to background
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // Keep the CPU awake while downloading
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off; the finally block
            // releases it on every exit.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadManager");
            wakeLock.acquire();

            boolean continuingDownload = false;
            String contentLength = null;
            // Held as an int, so the resume offset is the temp file length cast to int.
            int bytesSoFar = 0;
            fileName = mInfo.mFileName;
            String savePath = mInfo.mSavePath;
            String saveName = mInfo.mSaveName;
            String mPostFix = mInfo.mPostFix;
            // When no save path is stored, the preference directory is used if it is non-null,
            // otherwise DownloadHelper.DEFAULT_DL_SUBDIR.
            if (StringUtils.isEmpty(savePath)) {
                mLogger.d("++savepath is null");
                String pathSetting = PreferencesController.getPreferences(mContext)
                        .getDownloadDirectory();
                if (!(pathSetting == null)) {
                    savePath = pathSetting;
                } else {
                    savePath = DownloadHelper.DEFAULT_DL_SUBDIR;
                }
                mLogger.d("+++savePath:" + savePath);
            }

            // An empty save name falls back to mInfo.mFileName.
            if (StringUtils.isEmpty(saveName)) {
                saveName = fileName;
            }

            // The temp path is savePath, separator, saveName and ".temp"; for example "dir" and
            // "song" give "dir/song.temp".
            tempFile = new StringBuilder().append(savePath).append(File.separator)
                    .append(saveName).append(".temp").toString();
            mLogger.d("+++check temp file,path:" + tempFile);

            if (StringUtils.isEmpty(tempFile)) {
                finalStatus = 492;
                notifyDownloadStatus(finalStatus);
                return;
            } else {
                File tempFileTemp = new File(tempFile);
                // An empty leftover temp file is deleted and the download restarts from zero. A
                // non-empty one is reopened in append mode and its length becomes the resume
                // offset, so a 300000-byte file later sends "Range: bytes=300000-". The stored
                // total is reused as contentLength unless it is -1.
                if (tempFileTemp.exists()) {
                    long oldLength = tempFileTemp.length();
                    mLogger.d("+++file exist,fileLength:" + oldLength);
                    if (oldLength == 0) {
                        tempFileTemp.delete();
                    } else {
                        // Resume the partially downloaded temp file
                        stream = new FileOutputStream(tempFile, true);
                        bytesSoFar = (int) oldLength;
                        if (mInfo.mTotalBytes != -1) {
                            contentLength = Long.toString(mInfo.mTotalBytes);
                        }
                        continuingDownload = true;
                    }

                } else {
                    mLogger.d("+++file not exist,");
                }
            }

            String acceptRanges = null;
            String contentDisposition = null;
            String contentLocation = null;
            String eTag = null;
            String transferEncoding = null;

            byte[] buffer = new byte[4096];

            // Starts at the resume offset, so the progress throttle counts only bytes received in
            // this run.
            int lastNotifiedBytes = bytesSoFar;
            // Zero makes the time condition pass at the first check, so the first progress update
            // waits only on the byte threshold.
            long timeNotifyProgressStart = 0;
            String postFix = null;

            String realUrl = "";
            // Resolve the download url from the song detail
            SongDetail songDetail = mDc.getSongDetail(mInfo.mSongId);
            if (songDetail == null) {
                mLogger.d("+++getSongUrlInfo,get null SongDetail!!");
                finalStatus = 500;
                notifyDownloadStatus(finalStatus);
                return;
            } else {
                // Errno "22452" broadcasts an intent with action
                // "com.ixderex.mp3.show_login_dialog" and returns; finalStatus is still 491 when
                // the finally block reports it.
                if ("22452".equals(songDetail.mErrno)) {
                    Intent intent = new Intent("com.ixderex.mp3.show_login_dialog");
                    mContext.sendBroadcast(intent);
                    return;
                }
                // Errno "22463" returns with 501, which the finally block then reports.
                if ("22463".equals(songDetail.mErrno)) {
                    finalStatus = 501;
                    return;
                }
                ArrayList<SongUrlDetail> songUrlDetails = songDetail.getItems();
                SongUrlDetail suud = null;
                if (songUrlDetails != null && songUrlDetails.size() != 0) {
                    // The first pass takes the first entry whose bitrate equals mInfo.mBitRate in
                    // high-quality mode, or the first "128" entry otherwise.
                    for (SongUrlDetail songUrlDetail : songUrlDetails) {
                        if (highQuality && !StringUtils.isEmpty(songUrlDetail.mFileBitrate)
                                && (songUrlDetail.mFileBitrate.equals(mInfo.mBitRate))) {
                            suud = songUrlDetail;
                            break;
                        }

                        if (!highQuality && !StringUtils.isEmpty(songUrlDetail.mFileBitrate)
                                && (songUrlDetail.mFileBitrate.equals("128"))) {
                            suud = songUrlDetail;
                            break;
                        }
                    }

                    // These fallbacks apply only in normal quality: first the first entry with
                    // mIsUditionUrl "1", then the first entry in the list. In high-quality mode a
                    // song with no matching "192" entry leaves suud null, and the download ends
                    // with 500.
                    if (!highQuality && (suud == null)) {
                        for (SongUrlDetail songUrlDetail : songUrlDetails) {
                            if (!StringUtils.isEmpty(songUrlDetail.mIsUditionUrl)
                                    && (songUrlDetail.mIsUditionUrl.equals("1"))) {
                                suud = songUrlDetail;
                                break;
                            }
                        }
                    }

                    if (!highQuality && (suud == null)) {
                        suud = songUrlDetails.get(0);
                    }
                }

                if (suud == null) {
                    mLogger.d("+++getSongUrlInfo,get null SongUrlDetail!!");
                    finalStatus = 500;
                    notifyDownloadStatus(finalStatus);
                    return;
                } else {
                    // The lyric URL and the postfix are filled only when empty, so values already
                    // stored on mInfo take precedence over the song detail.
                    realUrl = suud.mFileLink;
                    if (StringUtils.isEmpty(mInfo.mLyricUrl)) {
                        mInfo.mLyricUrl = songDetail.mLrcLink;
                    }
                    postFix = suud.mFileExt;
                    mLogger.d("+++getSongUrlInfo,realUrl:" + realUrl + ",mInfo.mPostFix:"
                            + mInfo.mPostFix);
                    if (StringUtils.isEmpty(mInfo.mPostFix)) {
                        mInfo.mPostFix = postFix;
                    }
                    mLogger.d("+++getSongUrlInfo,realUrl:" + realUrl + ",postFix:" + postFix);
                }
            }

            // HttpGet parses its string with URI.create, which throws IllegalArgumentException on
            // a raw space. Other illegal characters still reach the catch below and end with 401.
            realUrl = StringUtils.replace(realUrl, " ", "%20");
            mLogger.d("+++start download url;" + realUrl);
            final HttpGet request = new HttpGet(realUrl);

            if (continuingDownload) {
                // Asks the server for the bytes from the resume offset to the end; the status
                // check below accepts only 206 for such a request.
                request.addHeader("Range", "bytes=" + bytesSoFar + "-");
            }

            HttpResponse response = null;
            try {
                response = mHttpClient.execute(request);
            } catch (IllegalArgumentException ex) {
                mLogger.d("+++Arg exception trying to execute request for " + realUrl + " : " + ex);
                finalStatus = 401;
                request.abort();
                return;
            } catch (IOException ex) {
                finalStatus = 495;
                request.abort();
                notifyDownloadStatus(finalStatus);
                return;
            }

            int statusCode = response.getStatusLine().getStatusCode();
            mLogger.d("+++response,statusCode:" + statusCode);
            // On 503 the status becomes paused. A numeric Retry-After value in seconds is clamped
            // to 30..86400 and given 0..30 seconds of random jitter, then converted to
            // milliseconds. For example, "10" is raised to 30, and after jitter the delay is
            // 30000..60000 ms. A non-numeric header is ignored.
            if (statusCode == 503) {
                finalStatus = TingMp3DB.DownloadItemColumns.STATUS_RUNNING_PAUSED;
                Header header = response.getFirstHeader("Retry-After");
                if (header != null) {
                    try {
                        mLogger.d("+++Retry-After :" + header.getValue());
                        int retryAfter = Integer.parseInt(header.getValue());
                        if (retryAfter >= 0) {
                            if (retryAfter < 30) {
                                retryAfter = 30;
                            } else {
                                if (retryAfter > 86400) {
                                    retryAfter = 86400;
                                }
                            }
                            retryAfter += DownloadHelper.sRandom.nextInt(31);
                            int retryDelay = retryAfter * 1000;
                        }
                    } catch (NumberFormatException ex) {
                    }
                }
                request.abort();
                return;
            }
            // Location is resolved against the current URL, so base path /a/b.mp3 with Location
            // c.mp3 gives /a/c.mp3. A redirect with no Location header falls through to the status
            // mapping below, which turns a 3xx code into 493 unless isStatusError accepts it.
            if (statusCode == 301 || statusCode == 302 || statusCode == 303 || statusCode == 307) {
                // Redirects are not followed here; the download is paused instead.
                mLogger.d("+++got HTTP redirect " + statusCode);
                if (redirectCount >= 5) {
                    mLogger.d("+++too many redirects for download " + mInfo.mId + " at " + realUrl);
                    finalStatus = 497;
                    request.abort();
                    return;
                }
                Header header = response.getFirstHeader("Location");
                if (header != null) {
                    mLogger.d("+++Location :" + header.getValue());
                    String newUri;
                    try {
                        newUri = new URI(realUrl).resolve(new URI(header.getValue())).toString();
                    } catch (URISyntaxException ex) {
                        mLogger.d("+++Couldn't resolve redirect URI " + header.getValue() + " for "
                                + realUrl);
                        finalStatus = 401;
                        request.abort();
                        return;
                    }
                    ++redirectCount;
                    finalStatus = TingMp3DB.DownloadItemColumns.STATUS_RUNNING_PAUSED;
                    request.abort();
                    notifyDownloadStatus(finalStatus);
                    return;
                }
            }
            // Failure statuses are chosen in order. A code that isStatusError accepts is kept as
            // is, other 3xx codes give 493, a resumed request answered with 200 (the server
            // ignored Range) gives 412, and anything else gives 494. For example, a new request
            // answered with 206 gives 494 unless isStatusError(206) is true.
            if (!(continuingDownload && statusCode == 206) && !(!continuingDownload && statusCode == 200)) {
                // A new download expects 200, a resumed download expects 206
                // for its range request.
                mLogger.d("+++http error " + statusCode + " for " + realUrl);
                if (DownloadHelper.isStatusError(statusCode)) {
                    finalStatus = statusCode;
                } else if (statusCode >= 300 && statusCode < 400) {
                    finalStatus = 493;
                } else if (continuingDownload && statusCode == 200) {
                    finalStatus = 412;
                } else {
                    finalStatus = 494;
                }
                request.abort();
                return;
            }

            mLogger.d("+++received response for " + realUrl + ",continuingDownload:"
                    + continuingDownload);

            // Only a fresh download reads the headers and creates the temp file; a resumed
            // download keeps the append stream opened earlier.
            if (!continuingDownload) {
                Header header = response.getFirstHeader("Accept-Ranges");
                if (header != null) {
                    acceptRanges = header.getValue();
                }

                header = response.getFirstHeader("Content-Disposition");
                if (header != null) {
                    contentDisposition = header.getValue();
                }

                header = response.getFirstHeader("Content-Location");
                if (header != null) {
                    contentLocation = header.getValue();
                }

                // On a fresh download contentLength is always null here, so the Content-Length
                // header is the only source of the total.
                if (contentLength == null) {
                    header = response.getFirstHeader("Content-Length");
                    if (header != null) {
                        contentLength = header.getValue();
                    }
                }

                Log.v("DownloadManager", "Accept-Ranges: " + acceptRanges);
                Log.v("DownloadManager", "Content-Disposition: " + contentDisposition);
                Log.v("DownloadManager", "Content-Length: " + contentLength);
                Log.v("DownloadManager", "Content-Location: " + contentLocation);
                Log.v("DownloadManager", "Content-Type: " + response.getFirstHeader("Content-Type"));
                Log.v("DownloadManager", "ETag: " + eTag);
                Log.v("DownloadManager", "Transfer-Encoding: " + transferEncoding);
                boolean hasLength = (contentLength != null);

                // A response without Content-Length, such as a chunked one, stops with 411.
                if (!hasLength) {
                    finalStatus = 411;
                    return;
                }

                // A Content-Length beyond int range makes parseInt throw NumberFormatException.
                // That is a RuntimeException, so the catch below turns it into status 491.
                long totalSize = contentLength != null ? Integer.parseInt(contentLength) : 0l;
                // Checks storage and free space against the total and creates the ".temp" file.
                // The returned name is empty on failure and carries the status to report.
                DownloadFileInfo dfi = generateSaveFile(savePath, saveName, ".temp",
                        totalSize);

                if (dfi.mFileName == null || dfi.mFileName != null && dfi.mFileName.length() == 0) {
                    finalStatus = dfi.mStatus;
                    request.abort();
                    mLogger.d("+++generateSaveFile,error,status:" + dfi.mStatus);
                    notifyDownloadStatus(finalStatus);
                    return;
                }
                // The path that generateSaveFile chose replaces the computed temp path, because it
                // may carry a "-<millis>" suffix.
                tempFile = dfi.mFileName;
                stream = dfi.mStream;
                mLogger.d("+++writing " + realUrl + " to " + tempFile);
                // Before any data arrives, the row stores mInfo.mFileName as _data, plus the
                // postfix and total; mInfo.mTotalBytes mirrors the total for the notification.
                ContentValues values = new ContentValues();
                values.put("_data", fileName);
                values.put("postfix", postFix);
                values.put("total_bytes", Integer.parseInt(contentLength));
                mCr.update(contentUri, values, null, null);
                mInfo.mTotalBytes = Integer.parseInt(contentLength);
                updateNotification();
                mLogger.d("+++update postfix: " + postFix + ",length: " + contentLength);
            }

            InputStream syncEntity = null;
            try {
                syncEntity = response.getEntity().getContent();
            } catch (IOException ex) {
                finalStatus = 495;
                request.abort();
                notifyDownloadStatus(finalStatus);
                return;
            }

            // Each iteration reads one chunk and then handles, in order: end of stream, write,
            // flow-rate limit, throttled progress, cancel status and the pause control.
            while (true) {
                // Breaking here skips the rename, and finalStatus keeps its earlier value unless
                // the byte counts below happen to match.
                if (mIsCancel) {
                    break;
                }

                int bytesRead = -1;
                try {
                    bytesRead = syncEntity.read(buffer);
                } catch (IOException ex) {
                    // Records the bytes received so far before reporting 495, so the row keeps the
                    // resume offset.
                    mInfo.mCurrentBytes = bytesSoFar;
                    Log.d("DownloadThread", "exception3 STATUS_HTTP_DATA_ERROR");
                    finalStatus = 495;
                    request.abort();
                    notifyDownloadStatus(finalStatus);
                    return;
                }

                // On a clean end of stream, the temp file becomes
                // savePath/mInfo.mFileName.postFix. For example, "dir", "song" and "mp3"
                // give "dir/song.mp3". If that file already exists, the temp file is deleted and
                // isExist is set instead.
                if (bytesRead == -1) { // success, end of stream already
                                       // reached
                    ContentValues values = new ContentValues();
                    values.put("current_bytes", bytesSoFar);
                    // contentLength is null here only for a resumed download whose stored total
                    // was -1; the received byte count then becomes the total.
                    if (contentLength == null) {
                        values.put("total_bytes", bytesSoFar);
                        mInfo.mTotalBytes = bytesSoFar;
                    }
                    mInfo.mCurrentBytes = bytesSoFar;
                    String realName = new StringBuilder().append(savePath)
                            .append(File.separator).append(mInfo.mFileName).append(".")
                            .append(postFix).toString();

                    File tempFileTemp = new File(tempFile);
                    File realFileTemp = new File(realName);
                    mLogger.d("+++success,rename temp:" + tempFile + ",to real:" + realName);

                    if (realFileTemp.exists()) {
                        tempFileTemp.delete();
                        mInfo.isExist = true;
                    } else {
                        tempFileTemp.renameTo(new File(realName));
                        mInfo.isExist = false;
                    }
                    mLogger.d("+++success,rename to:" + realName + ",postFix:" + postFix);
                    mLogger.d("+++success,content length:" + contentLength + ",downloadSize:"
                            + contentLength);
                    // The final row stores the real path and mInfo.mPostFix, which may differ from
                    // the server's postFix if it was already set before this run.
                    values.put("_data", realName);
                    values.put("postfix", mInfo.mPostFix);
                    mCr.update(contentUri, values, null, null);
                    mInfo.mData = realName;
                    break;
                }

                // Declared inside the loop, so it holds only this chunk's byte count, at most
                // 4096. A 512-byte chunk never reaches addFlowRate because the >= 1024 test fails
                // first.
                int flowrate = 0;
                // A chunk read after cancelling is counted but not written
                if (!mIsCancel) {
                    try {
                        // Opens the temp file in append mode if no stream is open yet.
                        if (stream == null) {
                            stream = new FileOutputStream(tempFile, true);
                        }
                        stream.write(buffer, 0, bytesRead);
                    } catch (IOException ex) {
                        mLogger.d("+++write file error,ex:" + ex.toString());
                        finalStatus = 492;
                        String errorMsg = ex.getMessage();
                        String N_ENOSPC_ERROR = "No space left on device";
                        // ENOSPC is detected only by this exact exception message and gives 498;
                        // any other write failure stays 492.
                        if (N_ENOSPC_ERROR.equals(errorMsg)) {
                            // Handle ENOSPC errors.
                            finalStatus = 498;
                        }
                        notifyDownloadStatus(finalStatus);
                        request.abort();
                        return;
                    }
                }
                bytesSoFar += bytesRead;
                flowrate += bytesRead;

                // When FlowRateManagement.addFlowRate returns true, the download pauses. mControl
                // becomes 1, a running status becomes paused, and the loop exits without the
                // rename.
                if (flowrate >= 1024 && flowrate > 0
                        && FlowRateManagement.addFlowRate(flowrate)) {
                    mInfo.mControl = 1;
                    if (mInfo.mStatus == TingMp3DB.DownloadItemColumns.STATUS_RUNNING) {
                        mInfo.mStatus = TingMp3DB.DownloadItemColumns.STATUS_RUNNING_PAUSED;
                    }
                    finalStatus = TingMp3DB.DownloadItemColumns.STATUS_RUNNING_PAUSED;
                    request.abort();
                    break;
                }

                long now = System.currentTimeMillis();
                // Progress is reported only after more than 4096 new bytes and more than 1500 ms
                // since the last report. With full 4096-byte chunks, that means at least two
                // chunks after each report.
                if (bytesSoFar - lastNotifiedBytes > 4096
                        && now - timeNotifyProgressStart > 1500) {
                    mLogger.d("++++notify,,downloaded " + bytesSoFar + ",contentLength:"
                            + contentLength);
                    mInfo.mCurrentBytes = bytesSoFar;
                    lastNotifiedBytes = bytesSoFar;
                    timeNotifyProgressStart = now;
                    updateNotification();
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage(103);
                        msg.arg1 = mInfo.mId;
                        // Clearing any queued 103 message first leaves only the newest progress
                        // update in the handler queue.
                        mHandler.removeMessages(103);
                        mHandler.sendMessage(msg);
                    }
                }
                // check and update thread control
                if (mInfo.mStatus == TingMp3DB.DownloadItemColumns.STATUS_CANCELED) {
                    mLogger.d("++++canceled,url: " + mInfo.mUrl);
                    finalStatus = TingMp3DB.DownloadItemColumns.STATUS_CANCELED;
                    request.abort();
                    break;
                }

                // mControl is changed by other threads, so it is read under the mInfo lock. A
                // value of 1 pauses the download and returns, keeping the temp file for a later
                // Range resume.
                synchronized (mInfo) {
                    if (mInfo.mControl == 1) {
                        mLogger.d("++++paused " + mInfo.mUrl);
                        finalStatus = TingMp3DB.DownloadItemColumns.STATUS_RUNNING_PAUSED;
                        request.abort();
                        return;
                    }
                }

            }
            mLogger.d("++++download completed for " + mInfo.mUrl);
            // Success requires mCurrentBytes to equal mTotalBytes, which only the end-of-stream
            // branch brings about; for example, 3000000 of 3000000. After a break for cancel or
            // flow limit, finalStatus keeps its earlier value.
            if (mInfo.mCurrentBytes == mInfo.mTotalBytes) {
                finalStatus = TingMp3DB.DownloadItemColumns.STATUS_SUCCESS;
            }
            return;
        } catch (FileNotFoundException ex) {
            mLogger.d("+++FileNotFoundException for " + tempFile + " : " + ex);
            finalStatus = 492;
        } catch (RuntimeException ex) { // sometimes the socket code throws unchecked
                                        // exceptions
            mLogger.d("+++Exception for id " + mInfo.mId + ",ex:" + ex);
            finalStatus = 491;
        } finally {
            // Cleanup runs in order: the active flag is cleared, the wake lock released, the
            // client shut down, and the stream closed before any temp file is deleted. Only
            // statuses that isStatusError accepts delete the temp file; all others keep it for
            // resuming. notifyDownloadStatus then reports finalStatus, including on paths that
            // already reported it.
            mInfo.mHasActiveThread = false;
            if (wakeLock != null) {
                wakeLock.release();
            }
            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().shutdown();
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    mLogger.d("+++Exception when closing the file after download : " + ex);
                }
            }
            if (!StringUtils.isEmpty(tempFile) && DownloadHelper.isStatusError(finalStatus)) {
                mLogger.d("+++delete tempFile,tempFile:" + tempFile + ",finalStatus:" + finalStatus);
                File fileData = new File(tempFile);
                if (fileData.exists()) {
                    fileData.delete();
                }
            }
            notifyDownloadStatus(finalStatus);
        }
    }

    /**
     * Only sets the flag. A read that is blocked keeps running until it returns, and the loop then
     * stops at its next check.
     */
    public void cancelTask() {
        mIsCancel = true;
    }

    /**
     * A success status writes the full row, including _data and postfix, and sends handler code
     * 104. Error statuses (per isStatusError) also send 104 but force control to 2; other statuses
     * keep mInfo.mControl and send 103. The row is updated by _id, the status and time are
     * mirrored into mInfo, and then the notification and handler are updated. The message carries
     * the id in arg1, the status in arg2 and mInfo as obj.
     */
    private void notifyDownloadStatus(int status) {
        long curTime = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        mLogger.d("++notifyDownloadStatus,status:" + status + ",totalBytes:" + mInfo.mTotalBytes);
        int what = 103;
        if (status == TingMp3DB.DownloadItemColumns.STATUS_SUCCESS) {
            what = 104;
            cv.put("status", status);
            cv.put("control", mInfo.mControl);
            cv.put("last_mod", curTime);
            cv.put("total_bytes", mInfo.mTotalBytes);
            cv.put("current_bytes", mInfo.mCurrentBytes);
            cv.put("_data", mInfo.mData);
            cv.put("postfix", mInfo.mPostFix);
        } else {
            if (DownloadHelper.isStatusError(status)) {
                what = 104;
                cv.put("control", 2);
            } else {
                cv.put("control", mInfo.mControl);
            }
            cv.put("status", status);
            cv.put("last_mod", curTime);
            cv.put("total_bytes", mInfo.mTotalBytes);
            cv.put("current_bytes", mInfo.mCurrentBytes);
        }

        int id = mInfo.mId;
        mCr.update(TingMp3DB.DownloadItemColumns.getContentUri(), cv, "_id = " + id,
                null);
        if (mInfo != null) {
            mInfo.mStatus = status;
            mInfo.mLastMod = curTime;

            // Keeps the in-memory state in line with the control 2 just written to the row, and
            // marks the thread as no longer active.
            if (DownloadHelper.isStatusError(status)) {
                mInfo.mHasActiveThread = false;
                mInfo.mControl = 2;
            }
        }

        updateNotification();
        // notify download manager

        if (mHandler != null) {
            mHandler.removeMessages(what);
            Message msg = mHandler.obtainMessage(what);
            msg.arg1 = mInfo.mId;
            msg.arg2 = status;
            msg.obj = mInfo;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Free space is measured on the external storage root with four blocks held back. For example,
     * 4096-byte blocks with 1000 available give 4096 * 996 = 4079616 bytes, so a 5000000-byte
     * total fails with 498. An unmounted card gives 499. On success the result holds the full
     * path, an open append stream and status 0.
     */
    private DownloadFileInfo generateSaveFile(String savePath, String saveName, String postFix,
            long contentLength) {
        DownloadFileInfo dfi = null;
        int status = 0;
        FileOutputStream fp = null;

        mLogger.d("+++generateSaveFile,savePath:" + savePath + ",saveName:" + saveName
                + ",postFix:" + postFix);

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String root = Environment.getExternalStorageDirectory().getPath();
            StatFs stat = new StatFs(root);
            if ((stat.getBlockSize() * (stat.getAvailableBlocks() - 4L)) < contentLength) {
                mLogger.d("+++download aborted - not enough free space");
                status = 498;
                dfi = new DownloadFileInfo("", fp, status);
                return dfi;
            }
        } else {
            mLogger.d("+++download aborted - no external storage");
            status = 499;
            dfi = new DownloadFileInfo("", fp, status);
            return dfi;
        }

        // Create the parent directory
        File base = new File(savePath);
        // mkdir creates only the last path component, so a save path whose parent directories are
        // missing ends with 492.
        if (!base.isDirectory() && !base.mkdir()) {
            // Can't create the base directory.
            mLogger.d("+++download aborted - can't create base directory " + base.getPath());
            status = 492;
            dfi = new DownloadFileInfo("", fp, status);
            return dfi;
        }

        // Create the actual file
        String fullName = new StringBuilder().append(base.getPath()).append(File.separator)
                .append(saveName).append(postFix).toString();
        File tempFile = new File(fullName);
        // An existing name gets "-<currentTimeMillis>" appended and is not created here; opening
        // the append stream below creates it.
        if (tempFile.exists()) {
            Long tempFileTime = System.currentTimeMillis();
            fullName = new StringBuilder().append(fullName).append("-").append(tempFileTime)
                    .toString();
        } else {
            try {
                tempFile.createNewFile();
            } catch (IOException ex) {
                status = 492;
                dfi = new DownloadFileInfo("", fp, status);
                return dfi;
            }
        }

        if (status == 0) {
            try {
                fp = new FileOutputStream(fullName, true);
            } catch (Exception ex) {
                status = 492;
                dfi = new DownloadFileInfo("", fp, status);
                return dfi;
            }

            dfi = new DownloadFileInfo(fullName, fp, status);
        } else {
            dfi = new DownloadFileInfo("", fp, status);
        }

        return dfi;
    }

    /**
     * The notification is updated only when a DownloadNotification was given and
     * DownloadController still lists this item.
     */
    private void updateNotification() {
        if (mDn != null && mInfo != null && mDc.isInList(mInfo)) {
            mDn.updateNotification(mInfo);
        }
    }

    /**
     * Result of generateSaveFile. An empty mFileName means failure and mStatus holds the code to
     * report. On success run takes over mStream and closes it in its finally block.
     */
    public class DownloadFileInfo {
        String mFileName;

        FileOutputStream mStream;

        int mStatus;

        public DownloadFileInfo(String fileName, FileOutputStream stream, int status) {
            mFileName = fileName;
            mStream = stream;
            mStatus = status;
        }
    }

}
