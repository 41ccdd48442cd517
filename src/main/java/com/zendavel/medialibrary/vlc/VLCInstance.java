/*
 * Wraps one LibVLC library and the MediaPlayer created on it, and most methods forward directly to
 * that player. A caller attaches a SurfaceView, sets a VLCMedia, which is initialised against this
 * library, and then controls playback. destroy detaches the views and releases the player and then
 * the library, in that order.
 */
package com.zendavel.medialibrary.vlc;

import android.content.Context;
import android.view.SurfaceView;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * One libVLC library and its player. A VLCMedia is bound to this library when it becomes the
 * current media.
 */
public class VLCInstance {
    private LibVLC mLibVLC;
    private MediaPlayer mMediaPlayer;

    public VLCInstance(Context context) {
        mLibVLC = new LibVLC(context);
        mMediaPlayer = new MediaPlayer(mLibVLC);
    }

    public void setEventListener(MediaPlayer.EventListener listener) {
        mMediaPlayer.setEventListener(listener);
    }

    public void addVLCVOutCallback(IVLCVout.Callback callback) {
        mMediaPlayer.getVLCVout().addCallback(callback);
    }

    public void attachVideoSurface(SurfaceView surfaceView) {
        IVLCVout vout = mMediaPlayer.getVLCVout();
        // Views already attached are detached first, so a new surface can replace the old one.
        if (vout.areViewsAttached())
            vout.detachViews();
        vout.setVideoView(surfaceView);
        vout.attachViews();
    }

    public void setCurrentMedia(VLCMedia media) {
        // The media is initialised with this library before its native media is handed to the
        // player.
        media.initialise(mLibVLC);
        mMediaPlayer.setMedia(media.getLibMedia());
    }

    public Media getCurrentMedia() {
        return mMediaPlayer.getMedia();
    }

    public void play() {
        mMediaPlayer.play();
    }

    public void pause() {
        mMediaPlayer.pause();
    }

    public void stop() {
        mMediaPlayer.stop();
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public long getTime() {
        return mMediaPlayer.getTime();
    }

    public long getLength() {
        return mMediaPlayer.getLength();
    }

    public void setTime(long time) {
        mMediaPlayer.setTime(time);
    }

    public void setPosition(float position) {
        mMediaPlayer.setPosition(position);
    }

    public void setAudioTrack(int index) {
        mMediaPlayer.setAudioTrack(index);
    }

    public void destroy() {
        // The player is released before the library it was created from.
        mMediaPlayer.getVLCVout().detachViews();
        mMediaPlayer.release();
        mLibVLC.release();
    }
}
