package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

/** Stand-in for the app's customised Volley library (outside code): makes a request queue. */
public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
