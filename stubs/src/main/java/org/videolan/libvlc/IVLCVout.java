package org.videolan.libvlc;

import android.view.SurfaceView;

/**
 * Stand-in for libVLC's video output: holds the view to draw on and the callbacks; no frames are
 * drawn.
 */
public interface IVLCVout {
    interface Callback {
        void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
        void onSurfacesCreated(IVLCVout vlcVout);
        void onSurfacesDestroyed(IVLCVout vlcVout);
        void onHardwareAccelerationError(IVLCVout vlcVout);
    }

    void setVideoView(SurfaceView videoSurfaceView);
    void attachViews();
    void detachViews();
    boolean areViewsAttached();
    void addCallback(Callback callback);
    void removeCallback(Callback callback);
}
