package com.android.volley;

/** Stand-in for the app's customised Volley library (outside code): the callbacks of a request. */
public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
