/*
 * Downloads the missing ranges of a second cache file in the background, where no client stream
 * reads it. build creates a RangeCacheFile for the URL and cache name and opens its temp file. run
 * asks for the next missing range, opens a connection for it, sets the file size from the first
 * response if it is unknown, writes the body at the range start and records the section. This
 * repeats until no range is left or the thread is stopped. onClientDisconnected interrupts the
 * thread, closes the stream and the file, records the partial section and saves to the database.
 */
package com.zendavel.TransferHttpServer.Thread;

import android.database.sqlite.SQLiteDatabase;

import com.zendavel.TransferHttpServer.Common.CommFunc;
import com.zendavel.TransferHttpServer.Common.HttpRange;
import com.zendavel.TransferHttpServer.Common.RangeCacheFile;
import com.zendavel.TransferHttpServer.Database.CacheFileDBHelper;
import com.zendavel.TransferHttpServer.RequestHandler.BaseHttpRequestHandler;
import com.zendavel.TransferHttpServer.Service.TransferHttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;

public class PredownloadRangeFileThread extends Thread implements TransferHttpServer.OnClientDisconnectedListener {
	private RangeCacheFile mRangeCacheFile = null;
	private RandomAccessFile mRandomAccessFile = null;
    private HttpRange mCurHttpRange = null;
	private InputStream mInputStream = null;
	/**
	 * Absolute start of the section being written; reset to -1 once it is recorded.
	 */
	private long mFileOffset = 0;
	/**
	 * Bytes of the current section; reset to -1 once recorded so it is never recorded twice.
	 */
	private long mDownloadedSize = 0;
	private boolean mIsClosed = false;
	private String mServerId = "";

	public static PredownloadRangeFileThread build(SQLiteDatabase sqLiteDatabase, CacheFileDBHelper cacheFileDBHelper, String redirectUrl
                                                    , String cacheFileName, String serverId) {
		// Returns null when no RangeCacheFile can be built for these arguments.
		RangeCacheFile rangeCacheFile = RangeCacheFile.build(sqLiteDatabase, cacheFileDBHelper, redirectUrl, cacheFileName);

		if(rangeCacheFile == null) return null;

		RandomAccessFile randomAccessFile = null;
		try {
			// Uses the same temp naming as the other threads, so the bytes land in the unfinished
			// cache file.
			randomAccessFile = new RandomAccessFile(CommFunc.getTempCacheFileName(rangeCacheFile.getCacheFileName()), "rws");
		} catch (FileNotFoundException e) {
			CommFunc.log("PredownloadRangeFileThread - fail to open RandomAccessFile !!!");
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			CommFunc.log("PredownloadRangeFileThread - fail to open RandomAccessFile !!!");
			e.printStackTrace();
			return null;
		}

		PredownloadRangeFileThread predownloadRangeFileThread = new PredownloadRangeFileThread();
		predownloadRangeFileThread.mRangeCacheFile = rangeCacheFile;
		predownloadRangeFileThread.mRandomAccessFile = randomAccessFile;
		predownloadRangeFileThread.mServerId = serverId;

		return predownloadRangeFileThread;
	}

	@Override
	public void run() {
		CommFunc.log("PredownloadRangeFileThread - start");


        byte[] buf = new byte[1024 * 2];
        int readCount = 0;
		URLConnection conn = null;

		try {
			do {
				// Next missing range from the request start; null means the file is complete and
				// the loop ends.
				mCurHttpRange = mRangeCacheFile.getHttpRange(mRangeCacheFile.getRequestRange().mFirstBytePos);
				if(mCurHttpRange == null) break;

				conn = BaseHttpRequestHandler.createURLConnection(mRangeCacheFile.getRedirectUrl(), null, mCurHttpRange, mServerId);
				// A null connection stops predownloading.
				if(conn == null) break;

				// The previous range's stream is closed before it is replaced.
				if(mInputStream != null) mInputStream.close();
				mInputStream = conn.getInputStream();

                // Runs only while the size is unknown; URLConnection.getContentLength gives -1
                // when no length header is present.
                if(mRangeCacheFile.getFileSize() <= 0)
                {
                    mRangeCacheFile.setFileSize(BaseHttpRequestHandler.getContentLengthFromURLConnection(conn, conn.getContentLength()));
                    mRangeCacheFile.dumpCacheFileInfo();
                }

                // A negative first byte position is treated as 0.
                mFileOffset = mCurHttpRange.mFirstBytePos > 0 ? mCurHttpRange.mFirstBytePos : 0;
				mDownloadedSize = 0;
                CommFunc.log("PredownloadRangeFileThread - start to range download");
				while (!mIsClosed && !isInterrupted() && (readCount = mInputStream.read(buf)) > 0) {
					if(mIsClosed || isInterrupted()) break;

					// No lock, because no reader stream shares this file.
					mRandomAccessFile.seek(mFileOffset + mDownloadedSize);
					mRandomAccessFile.write(buf, 0, readCount);
					mDownloadedSize += readCount;
				}

				// On a stop this skips recording here; the finally block records the partial
				// section.
				if(mIsClosed || isInterrupted()) break;
                CommFunc.log("PredownloadRangeFileThread - updatePredownloadingCacheFileSectionsInfo: finish to range download");
                // Records the finished range and resets the fields, so the finally call adds
                // nothing.
                this.updatePredownloadingCacheFileSectionsInfo();
                CommFunc.log("PredownloadRangeFileThread - next range download");
            } while (!mIsClosed && !isInterrupted() && mCurHttpRange != null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommFunc.log("PredownloadRangeFileThread - updatePredownloadingCacheFileSectionsInfo: finally");
            // Records a section cut short by an interruption or an IOException; this does nothing
            // if the section is already recorded.
            this.updatePredownloadingCacheFileSectionsInfo();
		}

		CommFunc.log("PredownloadRangeFileThread - stop");
	}

    /**
     * Synchronized because both run and onClientDisconnected call it; offset 0 with 2048 bytes
     * records 0–2047.
     */
    private synchronized void updatePredownloadingCacheFileSectionsInfo() {
        if(mFileOffset >= 0 && mDownloadedSize > 0) {
            CommFunc.log("updatePredownloadingCacheFileSectionsInfo - before");
            CommFunc.log("Download: beginAddr=" + mFileOffset + " endAddr=" + (mFileOffset + mDownloadedSize - 1));
            mRangeCacheFile.dumpCacheFileSectionsInfo();
            mRangeCacheFile.updateCacheFileSectionsInfo(mFileOffset, mFileOffset + mDownloadedSize - 1);
            mFileOffset = -1;
            mDownloadedSize = -1;
            CommFunc.log("updatePredownloadingCacheFileSectionsInfo - after");
            mRangeCacheFile.dumpCacheFileSectionsInfo();
        }
    }

    @Override
    public synchronized void onClientDisconnected() {
        if(mIsClosed) {
            // skip it
            return;
        }

		CommFunc.log("PredownloadRangeFileThread - onClientDisconnected - start");

        interrupt();

        // close mInputStream
        try {
            if(mInputStream != null) mInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

		// close mRandomAccessFile
		try {
			// Closing the file makes any later write in run throw IOException, which ends the
			// loop.
			if(mRandomAccessFile != null) mRandomAccessFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

        // update cache file sections info and dump to database
        CommFunc.log("PredownloadRangeFileThread - updatePredownloadingCacheFileSectionsInfo: onClientDisconnected");
        this.updatePredownloadingCacheFileSectionsInfo();
		// Saves the sections recorded so far, including the partial one above.
		mRangeCacheFile.updateToDatabase();

		CommFunc.log("PredownloadRangeFileThread - onClientDisconnected - stop");

        // Set only after cleanup; later calls return early.
        mIsClosed = true;
	}
}
