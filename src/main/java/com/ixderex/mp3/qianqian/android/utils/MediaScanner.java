/*
 * Runs one media scan in three steps. scanFile stores the path and MIME type and connects. The
 * connected callback asks the scanner to scan that stored path. The completed callback disconnects
 * and then passes the path and uri on to the listener. mPath and mMimeType carry the request from
 * scanFile to the callback.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Hands one file to the system media scanner and reports the media store uri it got. The
 * connection is opened by scanFile and closed once the scan has been reported.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    public interface MediaScannerListener {
        /** uri is null when the file could not be scanned. */
        public void onScanCompleted(String path, Uri uri);
    }

    private final MediaScannerConnection mConnection;
    private MediaScannerListener mListener;
    private String mPath;
    private String mMimeType;

    public MediaScanner(Context context) {
        // The application context is used where there is one, so the connection does not keep an
        // activity alive.
        mConnection = new MediaScannerConnection(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, this);
    }

    public void setMediaScannerListener(MediaScannerListener listener) {
        mListener = listener;
    }

    public void scanFile(String path, String mimeType) {
        mPath = path;
        mMimeType = mimeType;
        mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mConnection.scanFile(mPath, mMimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnecting on every completion lets the next scanFile call connect again.
        mConnection.disconnect();
        if (mListener != null) {
            mListener.onScanCompleted(path, uri);
        }
    }
}
