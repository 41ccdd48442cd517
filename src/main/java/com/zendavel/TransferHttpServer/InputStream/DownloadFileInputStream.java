/*
 * Lets one reader consume a region of a cache file while another thread writes it. The writer
 * reports progress with updateDownloadedSize, counted from fileOffset, and ends with
 * abortToDownload. read blocks until unread data exists, then seeks to fileOffset plus the bytes
 * already read and reads no more than is written and, if a length is set, no more than what
 * remains of it. The shared ReentrantLock pairs each seek with its read, so the writer's own seeks
 * on the same RandomAccessFile can't slip between them.
 */
package com.zendavel.TransferHttpServer.InputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Reads a cache file while a download thread is still writing it: from fileOffset on, as far as the
 * writer has reported (updateDownloadedSize), waiting for more until the writer ends
 * (abortToDownload) or contentLength bytes are read. The lock is the writer's, as both move the
 * same file pointer.
 */
public class DownloadFileInputStream extends InputStream {
    private RandomAccessFile mFile;
    private long mFileOffset;
    private long mContentLength;
    private ReentrantLock mLock;
    /**
     * Bytes written so far, counted from mFileOffset like mReadSize; their difference is what read
     * may return.
     */
    private long mDownloadedSize;
    private long mReadSize;
    private boolean mAborted;
    private boolean mClosed;

    public static DownloadFileInputStream build(RandomAccessFile file, long fileOffset, long contentLength, ReentrantLock lock) {
        return build(file, fileOffset, contentLength, lock, true);
    }

    /** Without verifyContentLength the stream ends only when the writer ends. */
    public static DownloadFileInputStream build(RandomAccessFile file, long fileOffset, long contentLength, ReentrantLock lock, boolean verifyContentLength) {
        if (file == null || lock == null || fileOffset < 0)
            return null;
        DownloadFileInputStream in = new DownloadFileInputStream();
        in.mFile = file;
        in.mFileOffset = fileOffset;
        // -1 turns the length limit off: ended() needs a positive length, so only an abort or
        // close ends the stream.
        in.mContentLength = verifyContentLength ? contentLength : -1;
        in.mLock = lock;
        return in;
    }

    public long getFileOffset() {
        return mFileOffset;
    }

    public long getInputStreamSize() {
        return mContentLength;
    }

    public synchronized void updateDownloadedSize(long size) {
        mDownloadedSize = size;
        notifyAll();
    }

    public synchronized void abortToDownload() {
        mAborted = true;
        notifyAll();
    }

    public synchronized boolean isClosed() {
        return mClosed;
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        // Masking keeps byte 0xFF as 255, so it isn't mistaken for end of stream (-1).
        return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        long available;
        synchronized (this) {
            while (!mClosed && !mAborted && mDownloadedSize <= mReadSize && !ended()) {
                try {
                    // The timed wait rechecks every 200 ms even if a notify is missed.
                    wait(200);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            // After an abort, data already written is still returned; -1 comes only once nothing
            // unread is left.
            if (mClosed || ended() || mDownloadedSize <= mReadSize)
                return -1;
            available = mDownloadedSize - mReadSize;
            if (mContentLength > 0)
                available = Math.min(available, mContentLength - mReadSize);
        }
        int count;
        // The file is read outside this object's monitor, so updateDownloadedSize isn't held up by
        // disk I/O.
        mLock.lock();
        try {
            mFile.seek(mFileOffset + mReadSize);
            count = mFile.read(b, off, (int) Math.min(len, available));
        } finally {
            mLock.unlock();
        }
        if (count > 0)
            synchronized (this) {
                mReadSize += count;
            }
        return count;
    }

    private boolean ended() {
        return mContentLength > 0 && mReadSize >= mContentLength;
    }

    @Override
    public synchronized void close() throws IOException {
        if (mClosed)
            return;
        mClosed = true;
        notifyAll();
        // Taking the writer's lock keeps the file from closing in the middle of a seek or write.
        mLock.lock();
        try {
            mFile.close();
        } finally {
            mLock.unlock();
        }
    }
}
