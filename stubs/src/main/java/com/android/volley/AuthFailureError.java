package com.android.volley;

/** Stand-in for the app's customised Volley library (outside code): headers or body could not be made. */
public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message, 0, null);
    }
}
