package com.zendavel.TransferHttpServer.Common;

import org.apache.http.Header;
import org.apache.http.HttpRequest;

/**
 * A byte range "first-last" of a file (RFC 7233). mLastBytePos -1 means "to the end"; a negative
 * mFirstBytePos with a last of n means the last n bytes ("bytes=-n").
 */
public class HttpRange {
    public long mFirstBytePos;
    public long mLastBytePos;
    private boolean mExisting;

    public HttpRange(long firstBytePos, long lastBytePos) {
        mFirstBytePos = firstBytePos;
        mLastBytePos = lastBytePos;
    }

    /** The Range of a request; without one (or one not understood) the whole file, not existing. */
    public static HttpRange getHttpRequestRange(HttpRequest request) {
        HttpRange range = new HttpRange(0, -1);
        Header header = request.getFirstHeader("Range");
        if (header == null || !header.getValue().trim().startsWith("bytes="))
            return range;
        String spec = header.getValue().trim().substring(6).split(",")[0].trim();
        int dash = spec.indexOf('-');
        try {
            if (dash == 0) {
                range.mFirstBytePos = -1;
                range.mLastBytePos = Long.parseLong(spec.substring(1));
            } else {
                range.mFirstBytePos = Long.parseLong(spec.substring(0, dash));
                range.mLastBytePos = dash == spec.length() - 1 ? -1 : Long.parseLong(spec.substring(dash + 1));
            }
            range.mExisting = true;
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            range = new HttpRange(0, -1);
        }
        return range;
    }

    public boolean isExisting() {
        return mExisting;
    }

    /** The first byte of the range in a file of fileSize bytes. */
    public long getFistBytePos(long fileSize) {
        if (mFirstBytePos < 0)
            return Math.max(0, fileSize - mLastBytePos);
        return mFirstBytePos;
    }

    /** The number of bytes of the range in a file of fileSize bytes. */
    public long getContentLength(long fileSize) {
        long last = mFirstBytePos < 0 || mLastBytePos == -1 || mLastBytePos >= fileSize ? fileSize - 1 : mLastBytePos;
        return last - getFistBytePos(fileSize) + 1;
    }

    /** The value of a Range request header for this range. */
    public String toHeaderValue() {
        if (mFirstBytePos < 0)
            return "bytes=-" + mLastBytePos;
        return "bytes=" + mFirstBytePos + "-" + (mLastBytePos == -1 ? "" : String.valueOf(mLastBytePos));
    }

    @Override
    public String toString() {
        return toHeaderValue();
    }
}
