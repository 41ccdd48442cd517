/*
 * Gives the transfer server's request handlers shared helpers. getUrlRequestParams reads the query
 * of the request line. responseFileInputStream answers from a file on disk with 200 or 206 and
 * leaves its stream in the HttpContext, where TransferHttpServer closes it after the request.
 * createURLConnection opens the upstream URL with the client's headers. The header and length
 * helpers then turn the upstream reply into this server's response, leaving out the framing
 * headers the server sets itself.
 */
package com.zendavel.TransferHttpServer.RequestHandler;

import android.net.Uri;

import com.lanmetro.util.HttpRequestSSLUtil;
import com.zendavel.TransferHttpServer.Common.CommFunc;
import com.zendavel.TransferHttpServer.Common.HttpRange;
import com.zendavel.TransferHttpServer.Service.TransferHttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * What the transfer server's handlers share: the request's parameters, serving a local or cached
 * file (with Range), and opening the original URL with the client's headers (https with the
 * server's certificate trust).
 */
public abstract class BaseHttpRequestHandler implements HttpRequestHandler {
    /**
     * Used for both the connect and the read timeout, 30 seconds each.
     */
    private static final int TIMEOUT = 30 * 1000;

    public HashMap<String, String> getUrlRequestParams(HttpRequest request) {
        HashMap<String, String> params = new HashMap<>();
        // The request line holds only path and query, e.g. /transfer?original-url=...;
        // Uri.getQueryParameter decodes each value and, for a repeated name, gives its first
        // value.
        Uri uri = Uri.parse(request.getRequestLine().getUri());
        for (String name : uri.getQueryParameterNames())
            params.put(name, uri.getQueryParameter(name));
        return params;
    }

    public boolean responseFileInputStream(HttpRequest request, HttpResponse response, HttpContext context, String fileName, boolean isLocalFile) {
        return responseFileInputStream(request, response, context, fileName, isLocalFile, null, null, null);
    }

    /**
     * Serves the file if it exists (a cache file only once complete), honouring the request's
     * Range; then starts pre-downloading the next file, if one is given.
     */
    public boolean responseFileInputStream(HttpRequest request, HttpResponse response, HttpContext context, String fileName, boolean isLocalFile,
                                           TransferRequestHandler handler, String preOriginalUrl, String preCacheFileName) {
        // false means nothing was set on the response, so the caller can answer another way.
        if (fileName == null || fileName.length() <= 0)
            return false;
        File file = new File(fileName);
        if (!file.isFile())
            return false;
        try {
            long size = file.length();
            HttpRange range = HttpRange.getHttpRequestRange(request);
            // Start and length of the requested range for a file of size bytes, as HttpRange
            // computes them.
            long first = range.getFistBytePos(size);
            long length = range.getContentLength(size);
            InputStream in = new FileInputStream(file);
            in.skip(first);
            if (context != null)
                context.setAttribute("ClientInputStreamAttrName", in);
            if (range.isExisting()) {
                response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
                // Content-Range uses an inclusive end: first 100, length 200, size 1000 gives
                // bytes 100-299/1000.
                response.addHeader("Content-Range", "bytes " + first + "-" + (first + length - 1) + "/" + size);
            } else {
                response.setStatusCode(HttpStatus.SC_OK);
            }
            response.addHeader("Accept-Ranges", "bytes");
            // The body is capped at length bytes, even though the stream could go on to the end of
            // the file.
            response.setEntity(new InputStreamEntity(in, length));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // This runs before the body is sent, because the entity is written only after the handler
        // returns; pre-downloading starts only when all three arguments are given.
        if (handler != null && preOriginalUrl != null && preCacheFileName != null)
            handler.doPredownloadCacheFile(preOriginalUrl, preCacheFileName);
        return true;
    }

    public void responseError(HttpResponse response, int statusCode) {
        response.setStatusCode(statusCode);
    }

    public static URLConnection createURLConnection(String url, Header[] headers, String serverId) throws IOException {
        return createURLConnection(url, headers, null, serverId);
    }

    /** Opens url with the client's headers (but Host and Connection) and the range, if any. */
    public static URLConnection createURLConnection(String url, Header[] headers, HttpRange range, String serverId) throws IOException {
        CommFunc.log("open " + url + (range != null ? " " + range : ""));
        // The cast needs an http or https URL; any other scheme gives a connection that isn't an
        // HttpURLConnection and throws ClassCastException.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn instanceof HttpsURLConnection)
            new HttpRequestSSLUtil(TransferHttpServer.getContext(), serverId, true).setConnectionInfo((HttpsURLConnection) conn);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        if (headers != null)
            for (Header h : headers)
                if (!h.getName().equalsIgnoreCase("Host") && !h.getName().equalsIgnoreCase("Connection"))
                    conn.addRequestProperty(h.getName(), h.getValue());
        if (range != null)
            conn.setRequestProperty("Range", range.toHeaderValue());
        // Connecting here makes connection failures throw now, before any response code or header
        // is read.
        conn.connect();
        return conn;
    }

    /**
     * Copies the server's headers to the response, but those of the connection and the body's
     * framing; returns the body's length (-1 if unknown).
     */
    public long responseHeadersFromURLConnection(HttpResponse response, URLConnection conn, long contentLength) {
        for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
            String name = e.getKey();
            // The server's ResponseContent interceptor writes Content-Length or Transfer-Encoding
            // from the entity and fails on a response that already carries one, and
            // ResponseConnControl sets Connection. A null key is HttpURLConnection's entry for the
            // status line.
            if (name == null || name.equalsIgnoreCase("Content-Length") || name.equalsIgnoreCase("Transfer-Encoding")
                    || name.equalsIgnoreCase("Connection") || name.equalsIgnoreCase("Keep-Alive"))
                continue;
            for (String value : e.getValue())
                response.addHeader(name, value);
        }
        // The given length is returned unchanged; it isn't read from the headers here.
        return contentLength;
    }

    public int getResponseCodeFromURLConnection(URLConnection conn) throws IOException {
        // The precondition is that conn is an HttpURLConnection, as createURLConnection returns.
        return ((HttpURLConnection) conn).getResponseCode();
    }

    /** The whole file's size: from Content-Range ("bytes a-b/size") if given, else contentLength. */
    public static long getContentLengthFromURLConnection(URLConnection conn, long contentLength) {
        String range = conn.getHeaderField("Content-Range");
        if (range != null && range.contains("/")) {
            try {
                return Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return contentLength;
    }

    public static String getContentTypeFromURLConnection(URLConnection conn) {
        // Null when the upstream sent no Content-Type.
        return conn.getContentType();
    }
}
