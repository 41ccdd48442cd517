/*
 * Fills the missing sections of a partly cached file for one client request. The thread writes the
 * given upstream stream starting at curHttpRange's first byte, records each finished section in
 * the RangeCacheFile, asks it for the next missing range, and opens a new connection for that
 * range until none remain. A DownloadFileInputStream built on the same RandomAccessFile and lock
 * covers the client's requested span, and the thread raises its available size as data and cached
 * sections allow. After the last range it starts a PredownloadRangeFileThread for another URL.
 * onClientDisconnected stops the loop, records the partial section, saves to the database and
 * stops the predownload thread.
 */
package com.zendavel.TransferHttpServer.Thread;

import com.zendavel.TransferHttpServer.Common.CommFunc;
import com.zendavel.TransferHttpServer.Common.HttpRange;
import com.zendavel.TransferHttpServer.Common.RangeCacheFile;
import com.zendavel.TransferHttpServer.Database.CacheFileSectionsInfo;
import com.zendavel.TransferHttpServer.InputStream.DownloadFileInputStream;
import com.zendavel.TransferHttpServer.RequestHandler.BaseHttpRequestHandler;
import com.zendavel.TransferHttpServer.Service.TransferHttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.protocol.HttpContext;

public class DownloadRangeFileThread extends Thread implements TransferHttpServer.OnClientDisconnectedListener {
		private HttpContext mHttpContext = null;
		private InputStream mInputStream = null;
		private RangeCacheFile mRangeCacheFile = null;
		private HttpRange mCurHttpRange = null;
        private RandomAccessFile mRandomAccessFile = null;
        private ReentrantLock mReentrantLock = null;
		private DownloadFileInputStream mDownloadFileInputStream = null;
		/**
		 * Absolute file position where the current section starts; reset to -1 once that section
		 * is recorded.
		 */
		private long mFileOffset = 0;
		/**
		 * Bytes of the current section; reset to -1 once recorded, so the same section is never
		 * recorded twice.
		 */
		private long mDownloadedSize = 0;
		private boolean mIsClosed = false;
		private String mPredownloadUrl = null;
		private String mPredownloadCacheFile = null;
		/**
		 * Created only when run finishes every range; stopped by onClientDisconnected.
		 */
		private PredownloadRangeFileThread mPredownloadRangeFileThread = null;
		private String mServerId = "";

	public static DownloadRangeFileThread build(HttpContext httpContext, InputStream inputStream, RangeCacheFile rangeCacheFile,
                                                HttpRange curHttpRange, String predownloadUrl, String predonloadCacheFile, String serverId) {
        DownloadRangeFileThread downloadRangeFileThread = null;
        // Returns null on missing stream or range data; the predownload arguments may be null.
        if(inputStream == null || rangeCacheFile == null || curHttpRange == null) return downloadRangeFileThread;

        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(CommFunc.getTempCacheFileName(rangeCacheFile.getCacheFileName()), "rws");
        } catch (FileNotFoundException e) {
            CommFunc.log("DownloadRangeFileThread - fail to open RandomAccessFile !!!");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            CommFunc.log("DownloadRangeFileThread - fail to open RandomAccessFile !!!");
            e.printStackTrace();
        }

        if(randomAccessFile != null) {
            ReentrantLock reentrantLock = new ReentrantLock();
            HttpRange requestRange = rangeCacheFile.getRequestRange();
            // The stream's window is the client's requested span resolved against the file size,
            // starting at fileOffset.
            long contentLength = requestRange.getContentLength(rangeCacheFile.getFileSize());
            long fileOffset = requestRange.getFistBytePos(rangeCacheFile.getFileSize());
            DownloadFileInputStream downloadFileInputStream =
                    DownloadFileInputStream.build(randomAccessFile, fileOffset, contentLength, reentrantLock);

            if(downloadFileInputStream != null) {
                // update download file input stream read size
                if(curHttpRange.mFirstBytePos >= fileOffset) {
                    CommFunc.log("updateDownloadSize: " + (curHttpRange.mFirstBytePos - fileOffset));
                    downloadFileInputStream.updateDownloadedSize(curHttpRange.mFirstBytePos - fileOffset);
                }
                else if(fileOffset > 0) {
                    // The current range starts before the window, so the cached section holding
                    // fileOffset sets the initial size; for section 0–2999 and fileOffset 1000
                    // that is 2999 - 1000 + 1 = 2000.
                    for (CacheFileSectionsInfo cfsi : rangeCacheFile.getCacheFileSectionsInfoList()) {
                        if(cfsi.getBeginAddr() <= fileOffset && fileOffset <= cfsi.getEndAddr()) {
                            CommFunc.log("updateDownloadSize: " + (cfsi.getEndAddr() - fileOffset + 1));
                            downloadFileInputStream.updateDownloadedSize(cfsi.getEndAddr() - fileOffset + 1);
                            break;
                        }
                    }
                }


                downloadRangeFileThread = new DownloadRangeFileThread();
                downloadRangeFileThread.mHttpContext = httpContext;
                downloadRangeFileThread.mInputStream = inputStream;
                downloadRangeFileThread.mRangeCacheFile = rangeCacheFile;
                downloadRangeFileThread.mCurHttpRange = curHttpRange;
                downloadRangeFileThread.mRandomAccessFile = randomAccessFile;
                downloadRangeFileThread.mReentrantLock = reentrantLock;
                downloadRangeFileThread.mDownloadFileInputStream = downloadFileInputStream;
                downloadRangeFileThread.mPredownloadUrl = predownloadUrl;
                downloadRangeFileThread.mPredownloadCacheFile = predonloadCacheFile;
				downloadRangeFileThread.mServerId = serverId;

                return downloadRangeFileThread;
            }

            // The stream could not be built, so the file is closed and null is returned.
            try {
                randomAccessFile.close();
                randomAccessFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return downloadRangeFileThread;
    }

    @Override
    public void run() {
        CommFunc.log("DownloadRangeFileThread - start");

        byte[] buf = new byte[1024 * 2];
        int readCount = 0;

        try {
            // Start of the reader's window; every size reported to the stream is relative to it.
            long downloadInputStreamFileOffset = mDownloadFileInputStream.getFileOffset();

            do {
                // A negative first byte position is treated as 0.
                mFileOffset = mCurHttpRange.mFirstBytePos > 0 ? mCurHttpRange.mFirstBytePos : 0;
                mDownloadedSize = 0;
                CommFunc.log("DownloadRangeFileThread - start to range download");
                while (!mIsClosed && !isInterrupted() && (readCount = mInputStream.read(buf)) > 0) {
                    if(mIsClosed || isInterrupted() || mDownloadFileInputStream.isClosed()) break;

                    mReentrantLock.lock();
                    try {
                        // Writes at the absolute position, under the lock shared with the stream
                        // over the same file pointer.
                        mRandomAccessFile.seek(mFileOffset + mDownloadedSize);
                        mRandomAccessFile.write(buf, 0, readCount);
                    } finally {
                        mReentrantLock.unlock();
                    }

                    mDownloadedSize += readCount;
                    // Reports only once the write passes the window start, which replaces the
                    // value set in build; with a window at 1000, a range at 5000 and a first
                    // 2048-byte chunk, it reports 6048.
                    if((mFileOffset + mDownloadedSize) > downloadInputStreamFileOffset) {
                        mDownloadFileInputStream.updateDownloadedSize((mFileOffset + mDownloadedSize) - downloadInputStreamFileOffset);
                    }
                }

                // The reader closed, so the whole job ends; the finally block still records the
                // partial section.
                if(mDownloadFileInputStream.isClosed()) break;

                if(!mIsClosed && !isInterrupted()) {

                    CommFunc.log("DownloadRangeFileThread - updateDownloadingCacheFileSectionsInfo: finish to range download");
                    // The finished section is recorded before the next range is requested.
                    this.updateDownloadingCacheFileSectionsInfo();

                    // Next missing range from the request start, or null when none is left.
                    mCurHttpRange =  mRangeCacheFile.getHttpRange(mRangeCacheFile.getRequestRange().mFirstBytePos);

                    // update download file input stream read size
                    long fileSize = mRangeCacheFile.getFileSize();
                    // If a range remains, the available data ends where that range begins;
                    // otherwise it reaches the file size.
                    fileSize = mCurHttpRange != null ? (mCurHttpRange.mFirstBytePos > 0 ? mCurHttpRange.mFirstBytePos : 0) : fileSize;
                    // Falls back to the file size when that point is not past the window start;
                    // with a window at 1000, a next range at 8000 gives 7000, and no range with a
                    // 10000-byte file gives 9000.
                    mDownloadFileInputStream.updateDownloadedSize((fileSize > downloadInputStreamFileOffset ? fileSize : mRangeCacheFile.getFileSize()) - downloadInputStreamFileOffset);

                    if(!mIsClosed && !isInterrupted() && mCurHttpRange != null) {
                        // The old stream is closed before it is replaced by the next range's
                        // stream.
                        mInputStream.close();

                        CommFunc.log("DownloadRangeFileThread - next range download");

                        mRangeCacheFile.dumpHttpRange(mCurHttpRange);

                        // A null connection breaks out with mCurHttpRange still set, so
                        // predownload is not started.
                        URLConnection conn = BaseHttpRequestHandler.createURLConnection(mRangeCacheFile.getRedirectUrl(), null, mCurHttpRange
										, mServerId);
                        if(conn != null) mInputStream = conn.getInputStream();
                        else break;
                    }
                }
            } while (!mIsClosed && !isInterrupted() && mCurHttpRange != null);

            // Predownload starts only when every range was fetched with no interruption.
            if(!mIsClosed && !isInterrupted() && mCurHttpRange == null) {
                // no more range, start to predownload
                mPredownloadRangeFileThread = PredownloadRangeFileThread.build(mRangeCacheFile.getSQLiteDatabase(),
                        mRangeCacheFile.getCacheFileDBHelper(), mPredownloadUrl, mPredownloadCacheFile, mServerId);
                if(mPredownloadRangeFileThread != null) mPredownloadRangeFileThread.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommFunc.log("DownloadRangeFileThread - updateDownloadingCacheFileSectionsInfo: finally");
            // Records any partial section on every exit; after a normal finish the fields are
            // already -1, so nothing is recorded twice.
            this.updateDownloadingCacheFileSectionsInfo();
            mDownloadFileInputStream.abortToDownload();
        }

        CommFunc.log("DownloadRangeFileThread - stop");
    }

    /**
     * Synchronized because both run and onClientDisconnected call it; a section at 5000 with 2048
     * bytes is recorded as 5000–7047, and the -1 reset makes a second call do nothing.
     */
    private synchronized void updateDownloadingCacheFileSectionsInfo() {
			if(mFileOffset >= 0 && mDownloadedSize > 0) {
				CommFunc.log("updateDownloadingCacheFileSectionsInfo - before");
				CommFunc.log("Download: beginAddr=" + mFileOffset + " endAddr=" + (mFileOffset + mDownloadedSize - 1));
				mRangeCacheFile.dumpCacheFileSectionsInfo();
                mRangeCacheFile.updateCacheFileSectionsInfo(mFileOffset, mFileOffset + mDownloadedSize - 1);
				mFileOffset = -1;
				mDownloadedSize = -1;
				CommFunc.log("updateDownloadingCacheFileSectionsInfo - after");
				mRangeCacheFile.dumpCacheFileSectionsInfo();
			}
	}

    public DownloadFileInputStream getDownloadFileInputStream() {
        return mDownloadFileInputStream;
    }
	public long getDownloadFileInputStreamSize() {
		return mDownloadFileInputStream.getInputStreamSize();
	}

	@Override
    public synchronized void onClientDisconnected() {
        if(mIsClosed) {
            // skip it
            return;
        }

		CommFunc.log("DownloadRangeFileThread - onClientDisconnected - start");

		// Interrupt comes first; closing mInputStream below can end a read blocked in run.
		interrupt();

        if(mHttpContext != null) {
            mHttpContext.setAttribute("ClientDisconnectedListenerAttrName", null);
        }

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

		// update cache file sections info and dump to database
		CommFunc.log("DownloadRangeFileThread - updateDownloadingCacheFileSectionsInfo: onClientDisconnected");
		// The section being written is recorded first, so updateToDatabase saves it.
		this.updateDownloadingCacheFileSectionsInfo();
		mRangeCacheFile.updateToDatabase();

		if(mPredownloadRangeFileThread != null) {
			// Stops the predownload thread if run has started one.
			mPredownloadRangeFileThread.onClientDisconnected();
		}

		CommFunc.log("DownloadRangeFileThread - onClientDisconnected - stop");

        // Set only after cleanup; later calls return early.
        mIsClosed = true;
	}
}
