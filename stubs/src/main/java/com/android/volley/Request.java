package com.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the app's customised Volley library (outside code): a request sent by RequestQueue over
 * HttpURLConnection. setServerId names the saved server whose certificate trust (CertificateHelper) an https
 * request uses.
 */
public abstract class Request<T> {

    /**
     * Only four methods here, unlike Volley's Request.Method, which also defines
     * DEPRECATED_GET_OR_POST (-1), HEAD, OPTIONS, TRACE and PATCH.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private Object mTag;
    private volatile boolean mCanceled;
    private String mServerId = "";
    private DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy();

    protected Request(int method, String url, Response.ErrorListener errorListener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = errorListener;
    }

    public int getMethod() { return mMethod; }
    public String getUrl() { return mUrl; }
    public Object getTag() { return mTag; }
    public Request<?> setTag(Object tag) { mTag = tag; return this; }
    public void cancel() { mCanceled = true; }
    public boolean isCanceled() { return mCanceled; }
    public String getServerId() { return mServerId; }
    public void setServerId(String serverId) { mServerId = serverId; }
    public DefaultRetryPolicy getRetryPolicy() { return mRetryPolicy; }
    public Request<?> setRetryPolicy(DefaultRetryPolicy policy) { mRetryPolicy = policy; return this; }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    protected String getParamsEncoding() {
        return "UTF-8";
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    /** The form-encoded params, or null without any. */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), getParamsEncoding())).append('=')
                        .append(URLEncoder.encode(e.getValue(), getParamsEncoding()));
            }
            return sb.toString().getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the reply body into the result; an exception makes it an error. */
    protected abstract T parseResponse(String body) throws Exception;

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (mErrorListener != null) mErrorListener.onErrorResponse(error);
    }
}
