/*
 * Copies an upstream InputStream into a temporary cache file on a background thread while a
 * DownloadFileInputStream reads from that same file. build opens the temp file in "rws" mode,
 * makes one ReentrantLock and one DownloadFileInputStream over that file, and stores both in a new
 * thread. run writes each chunk under the lock and then reports the running byte total to the
 * stream. The file is renamed to its final name only in onClientDisconnected, and only if run has
 * already marked the copy complete.
 */
package com.zendavel.TransferHttpServer.Thread;

import com.zendavel.TransferHttpServer.Common.CommFunc;
import com.zendavel.TransferHttpServer.InputStream.DownloadFileInputStream;
import com.zendavel.TransferHttpServer.Service.TransferHttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.protocol.HttpContext;

public class DownloadFileThread extends Thread implements TransferHttpServer.OnClientDisconnectedListener {
	private HttpContext             	    mHttpContext = null;
    private InputStream                     mInputStream = null;
    private long                            mContentLength = 0;
	private String                          mCacheFileName = null;
	/**
	 * When true, build rejects a non-positive contentLength; when false, run also accepts an
	 * "unexpected end of stream" IOException as a finished download.
	 */
	private boolean                         mVerifyContentLength = true;
	private RandomAccessFile                mRandomAccessFile = null;
	private ReentrantLock                   mReentrantLock = null;
    private DownloadFileInputStream         mDownloadFileInputStream = null;
	/**
	 * Bytes written so far, which is also the next write position because this thread always
	 * writes from offset 0.
	 */
	private long		                    mDownloadedSize = 0;
	/**
	 * Set as the last step of onClientDisconnected; the run loop checks it, and repeat disconnect
	 * calls return early on it.
	 */
	private boolean                         mIsClosed = false;
	/**
	 * Written only by run and read by onClientDisconnected to decide whether to rename the temp
	 * file.
	 */
	private boolean 						mSucceedToCacheFile = false;

    public static DownloadFileThread build(HttpContext httpContext, InputStream inputStream,
                                            long contentLength, String cacheFileName, boolean verifyContentLength) {
        DownloadFileThread downloadFileThread = null;
        // Returns null on bad input; a contentLength of 0 still passes when verifyContentLength is
        // false, which allows an unknown length.
        if(inputStream == null || cacheFileName == null || cacheFileName.length() <= 0 || (contentLength <= 0 && verifyContentLength)) return downloadFileThread;

        RandomAccessFile randomAccessFile = null;
        try {
            // Opens the temp name, not the final name; "rws" syncs every write's content and
            // metadata to storage.
            randomAccessFile = new RandomAccessFile(CommFunc.getTempCacheFileName(cacheFileName), "rws");
        } catch (FileNotFoundException e) {
            CommFunc.log("DownloadFileThread - fail to open RandomAccessFile !!!");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            CommFunc.log("DownloadFileThread - fail to open RandomAccessFile !!!");
            e.printStackTrace();
        }

        if(randomAccessFile != null) {
            // The lock and this RandomAccessFile both go to the stream, so both sides share one
            // file pointer.
            ReentrantLock reentrantLock = new ReentrantLock();
            DownloadFileInputStream downloadFileInputStream =
                    DownloadFileInputStream.build(randomAccessFile, 0, contentLength, reentrantLock, verifyContentLength);
            if(downloadFileInputStream != null) {
                downloadFileInputStream.updateDownloadedSize(0);

                downloadFileThread = new DownloadFileThread();
                downloadFileThread.mHttpContext = httpContext;
                downloadFileThread.mInputStream = inputStream;
                downloadFileThread.mContentLength = contentLength;
                downloadFileThread.mCacheFileName = cacheFileName;
                downloadFileThread.mVerifyContentLength = verifyContentLength;
                downloadFileThread.mRandomAccessFile = randomAccessFile;
                downloadFileThread.mReentrantLock = reentrantLock;
                downloadFileThread.mDownloadFileInputStream = downloadFileInputStream;

                return downloadFileThread;
            }

            // The stream could not be built, so the file is closed and null is returned.
            try {
                randomAccessFile.close();
                randomAccessFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return downloadFileThread;
    }

    public DownloadFileInputStream	getDownloadFileInputStream() {
        return mDownloadFileInputStream;
    }

    @Override
    public void run() {
        CommFunc.log("DownloadFileThread - start");

        byte[] buf = new byte[2048];
        int readCount = 0;

        try {
            mDownloadedSize = 0;
            // The flags are checked before each blocking read, and a read result of -1 or 0 ends
            // the loop.
            while (!mIsClosed && !isInterrupted() && (readCount = mInputStream.read(buf)) > 0) {
                // Checked again after the read, because the read may have blocked while the client
                // left or the reader stream closed.
                if(mIsClosed || isInterrupted() || mDownloadFileInputStream.isClosed()) break;

                mReentrantLock.lock();
                try {
                    // Seek and write happen under the lock as one step, because the reader may
                    // have moved the shared file pointer.
                    mRandomAccessFile.seek(mDownloadedSize);
                    mRandomAccessFile.write(buf, 0, readCount);
                } finally {
                    mReentrantLock.unlock();
                }

                mDownloadedSize += readCount;
                // The total is published only after the write, so the reported size never runs
                // ahead of the data; chunks of 2048 and 500 bytes report 2548.
                mDownloadFileInputStream.updateDownloadedSize(mDownloadedSize);
            }

			if(!mIsClosed && !isInterrupted()) {
			    // With verification off, mContentLength may be 0, so any normal end of stream
			    // counts as complete.
			    if(mDownloadedSize >= mContentLength) {
			        // Succeed to cache file
                    CommFunc.log("succeed to cache file by Content-Length");
                    mSucceedToCacheFile = true;
				}
			}
        } catch (IOException e) {
            e.printStackTrace();
            if(!mVerifyContentLength) {
                String errMsg = e.getMessage();
                // The message is compared case-insensitively; any other IOException leaves the
                // copy marked incomplete.
                if(errMsg != null && "unexpected end of stream".equalsIgnoreCase(errMsg)) {
                    // Succeed to cache file
                    CommFunc.log("succeed to cache file by IOException");
                    mSucceedToCacheFile = true;
                }

            }
        } finally {
            // In finally so that the reader side is released on a normal end, a break or an
            // exception.
            mDownloadFileInputStream.abortToDownload();
        }

        CommFunc.log("DownloadFileThread - stop");
    }

	@Override
    public synchronized void onClientDisconnected() {
        if(mIsClosed) {
            // skip it
            return;
        }

		CommFunc.log("DownloadFileThread - onClientDisconnected - start");

        if(mHttpContext != null) {
            // Removes this listener from the context.
            mHttpContext.setAttribute("ClientDisconnectedListenerAttrName", null);
        }
		// Closing mInputStream next is what can end a read blocked in run; interrupt only sets the
		// flag the loop checks.
		interrupt();

		// close mInputStream
        try {
            if(mInputStream != null) mInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // close mDownloadFileInputStream
        try {
            if(mDownloadFileInputStream != null) mDownloadFileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

		// if the cache file is valid, rename file name
		if(mSucceedToCacheFile) {
            CommFunc.log("rename caceh file: " + mCacheFileName);
			CommFunc.renameFile(CommFunc.getTempCacheFileName(mCacheFileName), mCacheFileName);
		}

		CommFunc.log("DownloadFileThread - onClientDisconnected - stop");

        // Set only after cleanup; a concurrent call waits on the monitor and then returns early.
        mIsClosed = true;
	}
}
