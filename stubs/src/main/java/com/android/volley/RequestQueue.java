package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.lanmetro.cerificate.CertificateHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * Stand-in for the app's customised Volley library (outside code): runs requests on worker threads over
 * HttpURLConnection and hands results, errors and the "finished" notice to the main thread. Canceled requests
 * get no result.
 */
public class RequestQueue {

    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    public interface RequestFinishedListener<T> {
        void onRequestFinished(Request<T> request);
    }

    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};
    /** Shared by all queues; idle threads end after a minute. */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Request<?>> mCurrent = new CopyOnWriteArrayList<>();
    private final List<RequestFinishedListener> mFinishedListeners = new ArrayList<>();
    private volatile boolean mStopped;

    /**
     * Starts the request at once on the shared pool, unlike Volley, where requests wait until
     * start() and cacheable ones pass through the cache first.
     */
    public <T> Request<T> add(final Request<T> request) {
        mCurrent.add(request);
        sExecutor.execute(() -> perform(request));
        return request;
    }

    public void cancelAll(RequestFilter filter) {
        for (Request<?> request : mCurrent) {
            if (filter.apply(request)) request.cancel();
        }
    }

    /**
     * A null tag cancels every request whose tag is null, unlike Volley, which throws
     * IllegalArgumentException for a null tag.
     */
    public void cancelAll(final Object tag) {
        cancelAll(request -> request.getTag() == tag);
    }

    public <T> void addRequestFinishedListener(RequestFinishedListener<T> listener) {
        synchronized (mFinishedListeners) {
            mFinishedListeners.add(listener);
        }
    }

    public <T> void removeRequestFinishedListener(RequestFinishedListener<T> listener) {
        synchronized (mFinishedListeners) {
            mFinishedListeners.remove(listener);
        }
    }

    /** Requests not yet started are never run after this. */
    public void stop() {
        mStopped = true;
    }

    private <T> void perform(final Request<T> request) {
        if (mStopped) return;
        T result = null;
        VolleyError error = null;
        int tries = 0;
        int timeout = request.getRetryPolicy().getCurrentTimeout();
        while (true) {
            try {
                result = request.parseResponse(fetch(request, timeout));
                break;
            } catch (SocketTimeoutException e) {
                if (tries++ >= request.getRetryPolicy().getMaxRetries()) {
                    error = new VolleyError("timeout", 0, e);
                    break;
                }
                timeout += (int) (timeout * request.getRetryPolicy().getBackoffMultiplier());
            } catch (VolleyError e) {
                error = e;
                break;
            } catch (Exception e) {
                error = new VolleyError(e.toString(), 0, e);
                break;
            }
        }
        final T response = result;
        final VolleyError failure = error;
        mMainHandler.post(() -> {
            if (!request.isCanceled()) {
                if (failure == null) request.deliverResponse(response);
                else request.deliverError(failure);
            }
            mCurrent.remove(request);
            List<RequestFinishedListener> listeners;
            synchronized (mFinishedListeners) {
                listeners = new ArrayList<>(mFinishedListeners);
            }
            for (RequestFinishedListener listener : listeners) listener.onRequestFinished(request);
        });
    }

    private static String fetch(Request<?> request, int timeout) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(CertificateHelper.getSSLSocketFactory(request.getServerId(), false));
            ((HttpsURLConnection) conn).setHostnameVerifier(CertificateHelper.getHostnameVerifier(request.getServerId()));
        }
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(METHODS[request.getMethod()]);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.getBodyContentType());
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            // Every status outside 200 to 299 becomes a plain VolleyError carrying that status,
            // with no retry, unlike Volley, which retries 401 and 403 under the retry policy.
            if (status < 200 || status > 299) {
                throw new VolleyError("HTTP " + status, status, null);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
                return buffer.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            conn.disconnect();
        }
    }
}
