/*
 * Downloads one URL into a file with HTTP GET and reports start, progress, completion and failure
 * to a TaskListener. get() first checks for a finished ".cache" copy. Otherwise it sends the
 * request, with a Range header when resumed, checks cache space and the status code, then streams
 * the body into a RandomAccessFile at the running offset mDownloadSize. Each failure sets a
 * negative mError and the cancel flag. run() wraps call(), and in its finally closes the client
 * and hands any negative mError to listener.handleError. Calling resume() before running again
 * keeps the offset, so the next request continues where the last one stopped.
 */
package com.ixderex.mp3.qianqian.android.service;

import com.ixderex.mp3.qianqian.android.business.Task;
import com.ixderex.mp3.qianqian.android.business.TaskListener;
import com.ixderex.mp3.qianqian.android.http.AbstractHttpApi;
import com.ixderex.mp3.qianqian.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.qianqian.android.utils.FlowRateManagement;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MusicDownloadTask extends Task<Object> implements Runnable {
	
	
	private static final MyLogger mLogger = MyLogger.getLogger("MusicDownloadTask");
	private long mContentSize;
	/**
	 * Byte offset where the next write lands, and the start of the Range header on resume; it is
	 * reset to 0 on a fresh start.
	 */
	private long mDownloadSize;
	private String mDownloadUrl;
	private String mTempFile;
	
	private final DefaultHttpClient mHttpClient = AbstractHttpApi.createHttpClientSimple();
	private boolean mIsResume = false;
	/**
	 * Re-entry guard: set when get() starts and cleared only by close().
	 */
	private boolean mIsDownloading = false;
	private static final int BUFFER_SIZE = 1024 * 20;
	/**
	 * 0 means no error. Values used here: -1 no space, -2 illegal argument, -3 I/O, -4 unknown
	 * length, bad status or other exception, -5 for 405, -6 for 403, -8 flow-rate limit.
	 */
	private int mError = 0;
	private static final int KB = 1024;

	public static final String TAG_RANGE = "RANGE";
	public static final String TAG_SUFFIX = ".part";
	/**
	 * Cache byte total supplied by the caller; checkCacheSpace lowers it by whatever
	 * deleteCacheFiles frees.
	 */
	private long mTotalCacheSize;
	private long mSongId;
	private String mBitRateType;
	/**
	 * 30 * 1024 * 1024 = 31,457,280 bytes.
	 */
	public static final long MAX_CACHE_SIZE = 30*1024*KB;
	public MusicDownloadTask (String url,String path, long id, TaskListener listener, long totalCacheSize,String type) {
		super(listener);
		mDownloadUrl=url;
		mTempFile = path;
		this.mTotalCacheSize = totalCacheSize;
		this.mSongId = id;
		this.mBitRateType = type;
	}
	
	/**
	 * Clears only the cancel flag; mError, mIsResume and the offset stay as they were.
	 */
	public void startTask() {
		m_isCanceled = false;
	}
	@Override
	public void run() {
		// An empty URL fails here without setting mError, so handleError is not called.
		if(mDownloadUrl == null || mDownloadUrl.length() == 0) {
			if(null != listener && (!m_isCanceled)) {
				listener.taskFailed(this, new Exception(" url is null "));
			}
			return;
		}
		try {
			call();
		} catch (Exception e) {
			if(null != listener && (!m_isCanceled)) {
				listener.taskFailed(this, e);
			}
		} finally {
			close();
			if(mError < 0 && null != listener) {
				listener.handleError(mError);
			}
		}
	}

	void recordFlowrate(long size) {
	}
	/**
	 * Keeps mDownloadSize, so the next get() asks for the rest of the file; clearing mError stops
	 * the previous error code from being reported again.
	 */
	public void resume () {
		mLogger.e("+++Download task Resume");
		mIsResume = true;
		m_isCanceled = false;
		mError = 0;
	}
	public void close () {
		// After a cancel the connection manager is left open, so a resumed run can reuse
		// mHttpClient.
		if(!m_isCanceled) {
			mHttpClient.getConnectionManager().shutdown();
		}
		mIsDownloading = false;
	}

	@Override
	public Object get() throws Exception {
		HttpResponse response = null;
		// A second call while a download is running returns null at once.
		if(mIsDownloading) {
			return null;
		}
		mIsDownloading = true;
		String url = mDownloadUrl;
        if (url == null || url.equals("")) {
        	if(null != listener) {
				listener.taskFailed(this, new Throwable("url is null!!"));
			}
        	return null;
        }
        mLogger.v(" +++get() download url = " + url);
        // A finished ".cache" copy is reported as fully downloaded (progress size == total) and
        // completed, without any network request.
        File streamFile = new File(mTempFile + ".cache");
		if(streamFile.exists()) {
			mContentSize = streamFile.length();
			mDownloadSize = streamFile.length();
			if(null != listener) {
				listener.taskStarted(this, true);
				listener.taskProgress(this, mDownloadSize, mContentSize);
				listener.taskCompleted(this, null);
			}
			return streamFile;
		} else {
			HttpGet request = new HttpGet(url);
			// Example: resuming with 40960 bytes written sends "bytes=40960-". Without a temp file
			// the download restarts at 0 and taskStarted(this, false) is reported.
			if(mIsResume && (new File(mTempFile)).exists()) {
	        	StringBuilder sb = new StringBuilder();
		        sb.append("bytes=").append(mDownloadSize).append("-");
		        request.setHeader(TAG_RANGE, sb.toString());
			} else {
				mDownloadSize = 0;
				if(null != listener) {
					listener.taskStarted(this, false);
				}
			}
			
			RandomAccessFile outputStream = null;
			try {
				response = mHttpClient.execute(request);
				HttpEntity resEntity = response.getEntity();
				int statusCode = response.getStatusLine().getStatusCode();
				
				long len = resEntity.getContentLength();
				// Length and space are checked only on a fresh start; on resume a 206 body holds
				// only the remainder, so the earlier mContentSize is kept.
				if (!mIsResume) {
					if (len <= 0) {
						request.abort();
						if(null != listener) {
							listener.taskFailed(this, new Throwable("content length unknown,can't get content!!"));
						}
						mError = -4;
						m_isCanceled = true;
						return null;
					}
					mContentSize = len;
					// Asks the cache to free twice the file size, e.g. 8 MB for a 4 MB song.
					long needSize = mContentSize * 2;
					if (!checkCacheSpace(needSize)) {
						mLogger.v("not enough space though tried to release!!!");
						m_isCanceled = true;
						return null;
					}
				}
		
				if(statusCode == HttpStatus.SC_FORBIDDEN) {
					request.abort();
					if(null != listener) {
						listener.taskFailed(this, new Throwable("get forbidden url,can't get content!!"));
					}
					mError = -6;
				    m_isCanceled = true;
					return null;
				} else if (statusCode == HttpStatus.SC_METHOD_NOT_ALLOWED) {
					request.abort();
					if(null != listener) {
						listener.taskFailed(this, new Throwable("get unvailable url,can't get content!!"));
					}
					mError = -5;
				    m_isCanceled = true;
					return null;
				} else if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
					request.abort();
					if(null != listener) {
						listener.taskFailed(this, new Throwable("bad http status " + statusCode + ",can't get content!!"));
					}
					mError = -4;
				    m_isCanceled = true;
					return null;
				}
				// A 200 reply to a Range request carries the whole file, so writing restarts at
				// offset 0.
				if (mIsResume && statusCode == HttpStatus.SC_OK) {
					mDownloadSize = 0;
				}
				InputStream inputStream = response.getEntity().getContent();
				outputStream = new RandomAccessFile(mTempFile, "rw");
				// Preallocates the full length; each chunk is then written at its own offset with
				// seek.
				outputStream.setLength(mContentSize);
				byte[] buffer = new byte[BUFFER_SIZE];
				int size = -1;
				int flowrate = 0;
				while(!m_isCanceled) {
					size = inputStream.read(buffer);
					if(size >= 0) {
						outputStream.seek(mDownloadSize);
						outputStream.write(buffer, 0, size);
						mDownloadSize += size; 
						flowrate += size;
				        // Bytes are reported to FlowRateManagement in batches of at least 1 KB; a
				        // 20 KB buffer usually crosses this on every read. A true result stops the
				        // download with -8.
				        if(flowrate >= KB) {
				        	
				        	if(flowrate > 0 && FlowRateManagement.addFlowRate(flowrate)) {
								request.abort();
								mError = -8;
							    m_isCanceled = true;
								return null;
							}
				        	flowrate = 0;
				        }
						if(null != listener) {
							listener.taskProgress(this, mDownloadSize, mContentSize);
						}
						continue;
					}
					// Reached when the stream ends (read returns -1): the file is complete.
					if(null != listener) {
						listener.taskCompleted(this, null);
					}
					break;
				}
				if(m_isCanceled) {
					// Frees the connection of a cancelled read, so resume() can send its Range request.
					request.abort();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				request.abort();
				mError = -2;
			    m_isCanceled = true;
				return null;
			} catch (IOException e) {
				mError = -3;
				e.printStackTrace();
				request.abort();
			    m_isCanceled = true;
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				request.abort();
				mError = -4;
			    m_isCanceled = true;
				return null;
		   } finally{
			   // Runs on every path, including the early returns, so the file handle is always
			   // released.
			   if(null != outputStream){
				   outputStream.close();
			   }
		   }
		}
		return null;
	
	}
	
	/**
	 * Two limits are checked in turn. Free storage must be at least the content size; if not, old
	 * cache files are deleted and free space is checked again. Then cache total plus content must
	 * fit MAX_CACHE_SIZE. Example: 28 MB cached plus a 4 MB file is 32 MB, over 30 MB, so up to 8
	 * MB of the oldest files are deleted. Any failure sets -1 and cancels.
	 */
	private boolean checkCacheSpace(long needSize) {
        boolean result = false;
        long sdcardFreeSize = EnvironmentUtilities.freeSpace();
        if (sdcardFreeSize < mContentSize) {
        	mLogger.i("before delete size for cache file. " +
        			"freeSize=" + sdcardFreeSize + "  needSize=" + needSize);
    		long deleteSize = deleteCacheFiles(needSize);
    		mTotalCacheSize -= deleteSize;
    		sdcardFreeSize = EnvironmentUtilities.freeSpace();
    		if(sdcardFreeSize < mContentSize){
    			mLogger.e("+++ the memory  is not enough , again!! ");
    			mError = -1;
    			m_isCanceled = true;
    			return result;
    		}
        }
        if (mTotalCacheSize + mContentSize > MAX_CACHE_SIZE) {
			long deleteSize = deleteCacheFiles(needSize);
			mTotalCacheSize -= deleteSize;
        }
        if (mTotalCacheSize + mContentSize > MAX_CACHE_SIZE) {
        	mError = -1;
        	m_isCanceled = true;
        } else {
    		result = true;
    	}
    	return result;
	}
	
    /**
     * Deletes files in StreamPlayer.CACHE_PATH2 in ascending lastModified order until at least
     * length bytes are freed, and returns the bytes actually removed. Whole files are deleted, so
     * the total can exceed length. A missing or unreadable directory gives 0.
     */
    public long deleteCacheFiles(long length) {
    	long deleteSize = 0 ;
    	TreeMap<Long,File> tm =new TreeMap<Long,File>();
		File file = new File(StreamPlayer.CACHE_PATH2);
		File[] subFile = file.listFiles();
		if (subFile == null) {
			return deleteSize;
		}
		int fileNum = subFile.length;
		for(int i=0;i<fileNum;i++){            
			Long tempLong=new Long(subFile[i].lastModified());
			tm.put(tempLong, subFile[i]);			
		}
		TreeMap<Long,File> tmp =tm;
		Set<Long> set = tm.keySet();
		Iterator<Long> it = set.iterator();
		// Oldest files first, until enough bytes are freed
		while(it.hasNext() && deleteSize < length){
			Long key = it.next();
			File tempFile = tmp.get(key);
			deleteSize += tempFile.length();
			// A file that could not be deleted is taken back out of the freed total.
			if(!tempFile.delete()){
				deleteSize -= tempFile.length();
			}
		}
    	return deleteSize;
	}

}
