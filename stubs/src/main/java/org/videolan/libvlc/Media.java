package org.videolan.libvlc;

import android.net.Uri;

/**
 * Stand-in for libVLC's Media: keeps the location it was given. With no decoder, every media is
 * taken as one track whose codec is unnamed ("").
 */
public class Media {
    public static class Track {
        public String codec = "";
    }

    private final String mLocation;
    private final Track mTrack = new Track();
    private boolean mHWDecoder, mHWForce;

    public Media(LibVLC lib, Uri uri) {
        mLocation = uri.toString();
    }

    public Media(LibVLC lib, String path) {
        mLocation = path;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        mHWDecoder = enabled;
        mHWForce = force;
    }

    public int getTrackCount() {
        return 1;
    }

    public Track getTrack(int index) {
        return index == 0 ? mTrack : null;
    }

    public void release() {
    }
}
