/*
 * Holds one playable location plus optional metadata. It builds the matching LibVLC Media only
 * when initialise is called with a library instance, so getLibMedia returns null until then.
 */
package com.zendavel.medialibrary.vlc;

import android.net.Uri;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.util.MediaInfo;

public class VLCMedia {
    private String mLocation;
    private MediaInfo mMediaInfo;
    private Media mMedia;

    public VLCMedia(String location) {
        init(location);
    }

    public VLCMedia(MediaInfo mediaInfo) {
        mMediaInfo = mediaInfo;
        init(mediaInfo.location);
    }

    private void init(String location) {
        mLocation = location;
    }

    protected void initialise(LibVLC lib){
        // Locations starting with "http" are parsed as a Uri; anything else is passed as a file
        // path.
        if (mLocation.startsWith("http"))
            mMedia = new Media (lib, Uri.parse(mLocation));
        else
            mMedia = new Media (lib, mLocation);

        // Hardware decoding is turned off for every media built here.
        mMedia.setHWDecoderEnabled(false, false);
    }

    protected Media getLibMedia() {
        return mMedia;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        mMediaInfo = mediaInfo;
    }
}
