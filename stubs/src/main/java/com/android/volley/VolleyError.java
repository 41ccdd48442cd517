package com.android.volley;

/** Stand-in for the app's customised Volley library (outside code): a failed request. */
public class VolleyError extends Exception {

    /** The HTTP status, 0 when no reply came. */
    public final int statusCode;

    public VolleyError(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }
}
