package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

/** Stand-in for the app's customised Volley library (outside code): a request whose result is the reply text. */
public class StringRequest extends Request<String> {

    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected String parseResponse(String body) {
        return body;
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) mListener.onResponse(response);
    }
}
