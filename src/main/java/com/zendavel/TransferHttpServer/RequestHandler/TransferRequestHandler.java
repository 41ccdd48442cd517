/*
 * Answers requests on the "/transfer" path by serving a local file, relaying a remote URL, or
 * relaying a remote URL while saving it to a cache file, and builds the query strings that select
 * each mode. handle reads the query parameters and picks a branch; transferUrl relays,
 * cacehFileWithRange serves byte ranges through a cache file, and cacehFileWithoutRange saves a
 * whole body. The constructor opens the cache database and release closes it, so each handler must
 * be released once. Each handler keeps at most one download thread per mode and one pre-download
 * thread, stopping the old one before starting another; setServerId should come before requests
 * that use the server id.
 */
package com.zendavel.TransferHttpServer.RequestHandler;

import android.database.sqlite.SQLiteDatabase;

import com.zendavel.TransferHttpServer.Common.CommFunc;
import com.zendavel.TransferHttpServer.Common.HttpRange;
import com.zendavel.TransferHttpServer.Common.RangeCacheFile;
import com.zendavel.TransferHttpServer.Database.CacheFileContentTypeInfo;
import com.zendavel.TransferHttpServer.Database.CacheFileDBHelper;
import com.zendavel.TransferHttpServer.Database.CacheFileDatabaseManager;
import com.zendavel.TransferHttpServer.Thread.DownloadFileThread;
import com.zendavel.TransferHttpServer.Thread.DownloadRangeFileThread;
import com.zendavel.TransferHttpServer.Thread.PredownloadRangeFileThread;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

public class TransferRequestHandler extends BaseHttpRequestHandler {
    public static final String PATTERN = "/transfer";
    //params name with file
    public static final String PARAMS_LOCAL_FILE_PREFIX = "local-file";
    public static final String PARAMS_ORIGINAL_URL_PREFIX = "original-url";
    public static final String PARAMS_CACHE_FILE_PREFIX = "cache-file";
    public static final String PARAMS_VERIFY_CONTENT_LENGTH = "verify-length";
    public static final String PARAMS_PRE_ORIGINAL_URL_PREFIX = "pre-original-url";
    public static final String PARAMS_PRE_CACHE_FILE_PREFIX = "pre-cache-file";
    /**
     * Each %s is filled with a UTF-8 URL-encoded value by the builders below, and handle reads the
     * same parameter names back.
     */
    private static final String LOCAL_FILE_PARAMS_FORMAT = PATTERN + "?" + PARAMS_LOCAL_FILE_PREFIX + "=%s";
    private static final String LOCAL_AND_PRE_CAHCE_FILE_PARAMS_FORMAT = PATTERN
            + "?" + PARAMS_LOCAL_FILE_PREFIX
            + "=%s&" + PARAMS_PRE_ORIGINAL_URL_PREFIX
            + "=%s&" + PARAMS_PRE_CACHE_FILE_PREFIX
            + "=%s";
    private static final String TRANSFER_URL_PARAMS_FORMAT = PATTERN + "?" + PARAMS_ORIGINAL_URL_PREFIX
            + "=%s";
    private static final String CACHE_FILE_PARAMS_FORMAT = PATTERN
            + "?" + PARAMS_ORIGINAL_URL_PREFIX
            + "=%s&" + PARAMS_CACHE_FILE_PREFIX
            + "=%s&" + PARAMS_VERIFY_CONTENT_LENGTH
            + "=%s";
    private static final String CACHE_AND_PRE_CAHCE_FILE_PARAMS_FORMAT = PATTERN
            + "?" + PARAMS_ORIGINAL_URL_PREFIX
            + "=%s&" + PARAMS_CACHE_FILE_PREFIX
            + "=%s&" + PARAMS_VERIFY_CONTENT_LENGTH
            + "=%s&" + PARAMS_PRE_ORIGINAL_URL_PREFIX
            + "=%s&" + PARAMS_PRE_CACHE_FILE_PREFIX
            + "=%s";
    /**
     * Opened in the constructor and shared by every database lookup and every thread this handler
     * builds; closed through the manager in release.
     */
    private SQLiteDatabase mDatabase = null;
    private CacheFileDBHelper mCacheFileDBHelper = null;

    /**
     * Holds the range-mode thread of the latest cached request, so a new request can tell it the
     * client has gone before replacing it.
     */
    private DownloadRangeFileThread mDownloadRangeFileThread = null; // range mode thread
    private DownloadFileThread mDownloadFileThread = null; // no range mode thread

    private PredownloadRangeFileThread mPredownloadRangeFileThread = null; // range mode thread
    /**
     * Passed to every upstream connection and thread builder; empty until setServerId is called.
     */
    private String mServerId = "";

    public TransferRequestHandler() {
        mDatabase = CacheFileDatabaseManager.getInstance().openDatabase();
        mCacheFileDBHelper = CacheFileDatabaseManager.getInstance().getHelper();
    }

    /**
     * Stops any pre-download thread before closing the database that thread was built with.
     */
    public void release() {
        stopPredownloadCacheFile();

        CacheFileDatabaseManager.getInstance().closeDatabase();
    }

    public static String makeTransferUrlParams(String originalUrl) {
        String urlParams = null;
        try {
            urlParams = String.format(Locale.US, TRANSFER_URL_PARAMS_FORMAT
                    , URLEncoder.encode(originalUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Null only if UTF-8 encoding throws, which a standard Java runtime does not do for UTF-8.
        return urlParams;
    }

    public static String makeLocalFileUrlParams(String localFilePath) {
        String urlParams = null;
        try {
            urlParams = String.format(Locale.US, LOCAL_FILE_PARAMS_FORMAT
                    , URLEncoder.encode(localFilePath, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlParams;
    }

    /**
     * The two pre parameters are passed through to the base class when the local file is served,
     * together with this handler.
     */
    public static String makeLocalFileUrlParams(String localFilePath, String preOriginalUrl, String preCacheFileName) {
        String urlParams = null;
        try {
            urlParams = String.format(Locale.US, LOCAL_AND_PRE_CAHCE_FILE_PARAMS_FORMAT
                    , URLEncoder.encode(localFilePath, "UTF-8")
                    , URLEncoder.encode(preOriginalUrl, "UTF-8")
                    , URLEncoder.encode(preCacheFileName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlParams;
    }

    public static String makeCacheFileUrlParams(String originalUrl, String cacheFileName) {
        return makeCacheFileUrlParams(originalUrl, cacheFileName, true);
    }

    /**
     * The flag is written as "1" or "0"; handle takes the whole-file path only when it reads back
     * exactly "0".
     */
    public static String makeCacheFileUrlParams(String originalUrl, String cacheFileName, boolean bVerifyContentLength) {
        String urlParams = null;
        try {
            urlParams = String.format(Locale.US, CACHE_FILE_PARAMS_FORMAT
                    , URLEncoder.encode(originalUrl, "UTF-8")
                    , URLEncoder.encode(cacheFileName, "UTF-8")
                    , URLEncoder.encode(bVerifyContentLength ? "1" : "0", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlParams;
    }

    /**
     * The verify flag is always "1" here, so these URLs always take the range-cache path in
     * handle.
     */
    public static String makeCacheFileUrlParams(String originalUrl, String cacheFileName, String preOriginalUrl, String preCacheFileName) {
        String urlParams = null;
        try {
            urlParams = String.format(Locale.US, CACHE_AND_PRE_CAHCE_FILE_PARAMS_FORMAT
                    , URLEncoder.encode(originalUrl, "UTF-8")
                    , URLEncoder.encode(cacheFileName, "UTF-8")
                    , URLEncoder.encode("1", "UTF-8")
                    , URLEncoder.encode(preOriginalUrl, "UTF-8")
                    , URLEncoder.encode(preCacheFileName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlParams;
    }

    /**
     * Returns true only when a thread was built and started. Only URLs beginning with "http" pass
     * the first check, which also covers "https", and the cache name must be non-empty.
     */
    public boolean doPredownloadCacheFile(String originalUrl, String cacheFileName) {
        boolean bResult = false;
        if (originalUrl == null || (!originalUrl.startsWith("http") && !originalUrl.startsWith("https")))
            return bResult;
        if (cacheFileName == null || cacheFileName.length() <= 0)
            return bResult;

        // Ends any earlier pre-download so that at most one runs per handler.
        stopPredownloadCacheFile();

        // The builder may return null, in which case nothing is started and false is returned.
        mPredownloadRangeFileThread = PredownloadRangeFileThread.build(mDatabase, mCacheFileDBHelper, originalUrl, cacheFileName, mServerId);
        if (mPredownloadRangeFileThread == null)
            return bResult;
        mPredownloadRangeFileThread.start();
        bResult = true;
        return bResult;
    }

    /**
     * Signals the thread through its client-disconnected callback and drops the reference; calling
     * this with no thread running does nothing.
     */
    private void stopPredownloadCacheFile() {
        if (mPredownloadRangeFileThread != null) {
            mPredownloadRangeFileThread.onClientDisconnected();
            mPredownloadRangeFileThread = null;
        }
    }

    public PredownloadRangeFileThread getPredownloadCacheFileThread() {
        return mPredownloadRangeFileThread;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        CommFunc.log("request: getRequestLine = " + request.getRequestLine().getUri());

        /* Stop pre-downloading started for a previous request */
        stopPredownloadCacheFile();

        HashMap<String, String> kvArgs = getUrlRequestParams(request);

        boolean bHandled = false;
        do {
            // A request with no query parameters gets a 404.
            if (kvArgs == null || kvArgs.size() <= 0) {
                break;
            }

            //Check "local-file" param
            if(kvArgs.containsKey(PARAMS_LOCAL_FILE_PREFIX)){
                // The local-file parameter wins over all others. The pre parameters are null when
                // absent because HashMap.get returns null for missing keys; the stored content
                // type is added only after the base class accepts the file.
                if(responseFileInputStream(request, response, context, kvArgs.get(PARAMS_LOCAL_FILE_PREFIX), true, this, kvArgs.get(PARAMS_PRE_ORIGINAL_URL_PREFIX), kvArgs.get(PARAMS_PRE_CACHE_FILE_PREFIX))){
                    CacheFileContentTypeInfo cacheFileContentTypeInfo = getCacheFileContentTypeInfo(kvArgs.get(PARAMS_LOCAL_FILE_PREFIX));
                    if (cacheFileContentTypeInfo != null) {
                        final String contentType = cacheFileContentTypeInfo.getFileContentType();
                        if (contentType != null) {
                            response.addHeader("Content-Type", contentType);
                        }
                    }
                    bHandled = true;
                }
                break;
            }

            //Check "original-url" param
            if (!kvArgs.containsKey(PARAMS_ORIGINAL_URL_PREFIX)) {
                break;
            }

            String originalUrl = kvArgs.get(PARAMS_ORIGINAL_URL_PREFIX);
            int size = kvArgs.size();
            // Only original-url present means a plain relay with nothing cached; two or more
            // parameters without a non-empty cache-file fall through to 404.
            if (size == 1) {
                if (transferUrl(request, response, context, originalUrl)) {
                    bHandled = true;
                }
                break;
            }

            String cacheFileName = kvArgs.get(PARAMS_CACHE_FILE_PREFIX);
            if (cacheFileName == null || cacheFileName.length() <= 0) {
                break;
            }

            HttpRange httpRequestRange = HttpRange.getHttpRequestRange(request);
            String verifyContentLength = kvArgs.get(PARAMS_VERIFY_CONTENT_LENGTH);
            // A "0" flag means whole-file caching, which only suits requests without a Range
            // header. A ranged request in that mode is relayed with no caching. Any other value,
            // or none, goes to range caching.
            if (verifyContentLength != null && verifyContentLength.equals("0")) {
                //content length is not verified, so cache the whole file only for requests without range
                if (!httpRequestRange.isExisting()) {
                    if (cacehFileWithoutRange(request, response, context, originalUrl, cacheFileName)) {
                        bHandled = true;
                    }
                } else {
                    CommFunc.log("Can not cache file because httpRequest with Range !!");
                    if (transferUrl(request, response, context, originalUrl)) {
                        bHandled = true;
                    }
                }
            } else {
                if (cacehFileWithRange(request, response, context, originalUrl, cacheFileName, kvArgs.get(PARAMS_PRE_ORIGINAL_URL_PREFIX), kvArgs.get(PARAMS_PRE_CACHE_FILE_PREFIX), httpRequestRange)) {
                    bHandled = true;
                }
            }
        } while (false);

        // Every branch that fails or breaks out early ends here as a 404.
        if (!bHandled) {
            responseError(response, HttpStatus.SC_NOT_FOUND);
        }
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    private boolean transferUrl(HttpRequest request, HttpResponse response, HttpContext context, String originalUrl) {
        boolean bHandled = false;
        InputStream inputStream = null;
        InputStreamEntity inputStreamEntity = null;
        try {
            // The client's own request headers are forwarded upstream.
            URLConnection urlConnection = createURLConnection(originalUrl, request.getAllHeaders(), mServerId);
            if (urlConnection != null) {
                inputStream = urlConnection.getInputStream();
                if (context != null) {
                    // The upstream stream is stored in the context under this key so it can be
                    // reached after this method returns.
                    context.setAttribute("ClientInputStreamAttrName", inputStream);
                }

                // Copies upstream headers into the response and returns the length used for the
                // entity below.
                long contentLength = responseHeadersFromURLConnection(response, urlConnection, urlConnection.getContentLength());
                CommFunc.log("contentLength: " + contentLength);

                response.setStatusCode(getResponseCodeFromURLConnection(urlConnection));

                // When the reported length is exactly one, that byte is read into memory and the
                // entity length is the count actually read; any other length streams the upstream
                // body directly.
                if (contentLength == 1) {
                    //a one-byte body is read into memory first
                    byte[] bytes = new byte[(int) contentLength];
                    int readLen = 0;
                    try {
                        readLen = inputStream.read(bytes, 0, bytes.length);
                        inputStreamEntity = new InputStreamEntity(new ByteArrayInputStream(bytes), readLen);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    inputStreamEntity = new InputStreamEntity(inputStream, contentLength);
                }

                if (inputStreamEntity != null) {
                    response.setEntity(inputStreamEntity);
                    bHandled = true;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On failure the upstream stream is closed here; on success it belongs to the response
        // entity and stays open.
        if (!bHandled && inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            inputStream = null;
        }
        return bHandled;
    }

    /**
     * Lookups use the temp cache file name as the key, the same key updateCacheFileContentTypeInfo
     * writes, so a type saved while downloading is found on later hits.
     */
    private CacheFileContentTypeInfo getCacheFileContentTypeInfo(String cacheFileName) {
        CacheFileContentTypeInfo cacheFileContentTypeInfo = null;
        if (mCacheFileDBHelper != null && mDatabase != null && cacheFileName != null && cacheFileName.length() > 0) {
            cacheFileContentTypeInfo = mCacheFileDBHelper.queryCacheFileContentTypeInfo(mDatabase, CommFunc.getTempCacheFileName(cacheFileName));
        }
        return cacheFileContentTypeInfo;
    }

    /**
     * Nothing is written when any argument is null or empty. An existing row is reused so its type
     * is overwritten rather than duplicated.
     */
    private void updateCacheFileContentTypeInfo(String cacheFileName, String fileContentType) {
        if (mCacheFileDBHelper != null && mDatabase != null
                && cacheFileName != null && cacheFileName.length() > 0
                && fileContentType != null && fileContentType.length() > 0) {
            CacheFileContentTypeInfo cacheFileContentTypeInfo = getCacheFileContentTypeInfo(cacheFileName);
            if (cacheFileContentTypeInfo == null) {
                cacheFileContentTypeInfo = new CacheFileContentTypeInfo();
            }

            cacheFileContentTypeInfo.setFileName(CommFunc.getTempCacheFileName(cacheFileName));
            cacheFileContentTypeInfo.setFileContentType(fileContentType);
            mCacheFileDBHelper.updateCacheFileContentTypeInfo(mDatabase, cacheFileContentTypeInfo);
        }
    }

    private boolean cacehFileWithRange(HttpRequest request, HttpResponse response, HttpContext context
            , String originalUrl, String cacheFileName, String preOriginalUrl, String preCacheFileName, HttpRange httpRangeParams) {
        boolean bHandled = false;

        //abort old request
        if (mDownloadRangeFileThread != null) {
            CommFunc.log("call DownloadRangeFileThread.onClientDisconnected()");
            mDownloadRangeFileThread.onClientDisconnected();
            mDownloadRangeFileThread = null;
        }

        InputStream inputStream = null;
        try {
            do {
                // If the base class can answer from the cache already on disk, the saved content
                // type is added and no upstream connection is made.
                if (responseFileInputStream(request, response, context, cacheFileName, false, this, preOriginalUrl, preCacheFileName)) {
                    CacheFileContentTypeInfo cacheFileContentTypeInfo = getCacheFileContentTypeInfo(cacheFileName);
                    if (cacheFileContentTypeInfo != null) {
                        final String contentType = cacheFileContentTypeInfo.getFileContentType();
                        if (contentType != null) {
                            response.addHeader("Content-Type", contentType);
                        }
                    }
                    bHandled = true;
                    break;
                }

                // A null result leaves the request unhandled, which becomes a 404.
                RangeCacheFile rangeCacheFile = RangeCacheFile.build(mDatabase, mCacheFileDBHelper, request, originalUrl, cacheFileName);
                if (rangeCacheFile == null) {
                    break;
                }

                // The upstream range is derived from the cache file for the client's first
                // requested byte. If the size is known and the request starts past the end, e.g.
                // size 1000 and first byte 1000, the request fails with 404.
                HttpRange httpRange = rangeCacheFile.getHttpRange(httpRangeParams.mFirstBytePos);
                if (rangeCacheFile.getFileSize() > 0 && httpRangeParams.mFirstBytePos >= rangeCacheFile.getFileSize()) {
                    CommFunc.log("firstBytePos >= fileSize: " + httpRangeParams.mFirstBytePos + "," + rangeCacheFile.getFileSize());
                    break;
                }

                // Client headers are not forwarded here; only the computed range is sent upstream.
                URLConnection urlConnection = createURLConnection(originalUrl, null, httpRange, mServerId);
                if (urlConnection == null) {
                    break;
                }

                inputStream = urlConnection.getInputStream();

                long contentLength = urlConnection.getContentLength();

                // Only an open-ended fetch from the start returns the whole resource, so only then
                // is the upstream length taken as the file size and saved with the cache file
                // info.
                if (httpRange.mFirstBytePos <= 0L && httpRange.mLastBytePos == -1L) {
                    contentLength = getContentLengthFromURLConnection(urlConnection, contentLength);
                    rangeCacheFile.setFileSize(contentLength);
                    rangeCacheFile.dumpCacheFileInfo();
                }

                // A negative first byte means "from the start", normalized to 0 before the thread
                // is built.
                if (httpRange.mFirstBytePos < 0L) {
                    httpRange.mFirstBytePos = 0L;
                }

                // An open-ended range ends at the last byte; for a size of 1000 that is 999.
                if (httpRange.mLastBytePos == -1L) {
                    httpRange.mLastBytePos = rangeCacheFile.getFileSize() - 1L;
                }

                // The body the client receives comes from this thread's stream and size, not from
                // the upstream stream directly.
                mDownloadRangeFileThread = DownloadRangeFileThread.build(context, inputStream, rangeCacheFile, httpRange, preOriginalUrl, preCacheFileName, mServerId);
                if (mDownloadRangeFileThread == null) {
                    break;
                }

                // Registered in the context under this key so the thread can be reached from the
                // context when the connection ends.
                if (context != null) {
                    context.setAttribute("ClientDisconnectedListenerAttrName", mDownloadRangeFileThread);
                }

                mDownloadRangeFileThread.start();

                // The upstream content type is sent now and saved so that later cache hits can
                // send the same type.
                String fileContentType = getContentTypeFromURLConnection(urlConnection);
                if (fileContentType != null && fileContentType.length() > 0) {
                    response.addHeader("Content-Type", fileContentType);
                    updateCacheFileContentTypeInfo(cacheFileName, fileContentType);
                }

                InputStreamEntity inputStreamEntity = new InputStreamEntity(mDownloadRangeFileThread.getDownloadFileInputStream(), mDownloadRangeFileThread.getDownloadFileInputStreamSize());
                response.setEntity(inputStreamEntity);

                // 206 only when the client asked for a range, otherwise 200, whatever status
                // upstream returned.
                int statusCode = (httpRangeParams.isExisting()) ? HttpStatus.SC_PARTIAL_CONTENT : HttpStatus.SC_OK;
                response.setStatusCode(statusCode);
                CommFunc.log("response.setStatusCode = " + statusCode);

                bHandled = true;
            } while (false);
        } catch (IOException e) {
            CommFunc.log("HttpRequest handle - stop ( IOException )");
            e.printStackTrace();
        }

        // Covers both early breaks and IOException; once a thread is built, the upstream stream
        // stays open.
        if (!bHandled) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                inputStream = null;
            }
        }
        return bHandled;
    }

    /**
     * Used only for requests without a Range header when the length flag is "0".
     */
    private boolean cacehFileWithoutRange(HttpRequest request, HttpResponse response, HttpContext context, String originalUrl, String cacheFileName) {
        boolean bHandled = false;

        //abort old request
        if (mDownloadFileThread != null) {
            CommFunc.log("call DownloadFileThread.onClientDisconnected()");
            mDownloadFileThread.onClientDisconnected();
            mDownloadFileThread = null;
        }

        InputStream inputStream = null;
        try {
            do {
                if (responseFileInputStream(request, response, context, cacheFileName, false)) {
                    CacheFileContentTypeInfo cacheFileContentTypeInfo = getCacheFileContentTypeInfo(cacheFileName);
                    if (cacheFileContentTypeInfo != null) {
                        final String contentType = cacheFileContentTypeInfo.getFileContentType();
                        if (contentType != null) {
                            response.addHeader("Content-Type", contentType);
                        }
                    }
                    bHandled = true;
                    break;
                }

                // The temp cache file is deleted before a new full download, so no earlier partial
                // file is reused.
                String tempCacheFileName = CommFunc.getTempCacheFileName(cacheFileName);
                //Delete old cache file
                CommFunc.deleteFile(tempCacheFileName);

                // Unlike range mode, the client's headers are forwarded upstream here.
                URLConnection urlConnection = createURLConnection(originalUrl, request.getAllHeaders(), mServerId);
                if (urlConnection == null) {
                    break;
                }

                inputStream = urlConnection.getInputStream();

                // The length argument is -1L, and the response entity below also uses -1, which
                // HttpCore treats as an unknown length.
                mDownloadFileThread = DownloadFileThread.build(context, inputStream, -1L, cacheFileName, false);
                if (mDownloadFileThread == null) {
                    break;
                }

                if (context != null) {
                    context.setAttribute("ClientDisconnectedListenerAttrName", mDownloadFileThread);
                }

                mDownloadFileThread.start();

                String fileContentType = getContentTypeFromURLConnection(urlConnection);
                if (fileContentType != null && fileContentType.length() > 0) {
                    response.addHeader("Content-Type", fileContentType);
                    updateCacheFileContentTypeInfo(cacheFileName, fileContentType);
                }

                InputStreamEntity inputStreamEntity = new InputStreamEntity(mDownloadFileThread.getDownloadFileInputStream(), -1);
                response.setEntity(inputStreamEntity);

                // Always 200, since this path only serves requests without a range.
                final int statusCode = HttpStatus.SC_OK;
                response.setStatusCode(statusCode);
                bHandled = true;
            } while (false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!bHandled) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                inputStream = null;
            }
        }
        return bHandled;
    }
}
