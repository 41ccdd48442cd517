package org.videolan.libvlc;

import android.content.Context;

/**
 * Stand-in for libVLC's LibVLC (the native media library, which can't load here): a plain handle
 * that media and players are made from. Nothing is decoded.
 */
public class LibVLC {
    private final Context mContext;

    public LibVLC(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void release() {
    }
}
