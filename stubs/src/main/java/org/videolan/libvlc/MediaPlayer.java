package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for libVLC's MediaPlayer (a renderer that can't load here). It decodes nothing but keeps
 * the player's state: play, pause, stop, seeking, and a clock that runs while playing. Events go to
 * the listener on the main thread as libVLC sends them (Opening, Playing, Paused, Stopped, and
 * TimeChanged/PositionChanged every 500 ms while playing). The length of a media is not known
 * without decoding, so it is 0 and EndReached is not sent.
 */
public class MediaPlayer implements IVLCVout {
    public static class Event {
        public static final int MediaChanged = 0x100;
        public static final int NothingSpecial = 0x101;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int LengthChanged = 0x111;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static final long TICK_MS = 500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<IVLCVout.Callback> mCallbacks = new CopyOnWriteArrayList<>();
    private EventListener mListener;
    private Media mMedia;
    private SurfaceView mVideoView;
    private boolean mViewsAttached;
    private boolean mPlaying;
    private long mTime;
    private long mStartedAt;
    private int mAudioTrack = 1;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying)
                return;
            send(Event.TimeChanged);
            send(Event.PositionChanged);
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    /**
     * The LibVLC handle is ignored here, whereas libVLC creates the native player from it.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public void setMedia(Media media) {
        stop();
        mMedia = media;
        mTime = 0;
        send(Event.MediaChanged);
    }

    public Media getMedia() {
        return mMedia;
    }

    public void play() {
        if (mMedia == null || mPlaying)
            return;
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        send(Event.Opening);
        send(Event.Playing);
        mHandler.postDelayed(mTick, TICK_MS);
    }

    public void pause() {
        if (!mPlaying)
            return;
        mTime = getTime();
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
        send(Event.Paused);
    }

    public void stop() {
        boolean wasPlaying = mPlaying;
        mPlaying = false;
        mTime = 0;
        mHandler.removeCallbacks(mTick);
        if (wasPlaying)
            send(Event.Stopped);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getTime() {
        return mPlaying ? mTime + SystemClock.uptimeMillis() - mStartedAt : mTime;
    }

    public void setTime(long time) {
        mTime = time;
        mStartedAt = SystemClock.uptimeMillis();
    }

    public long getLength() {
        return 0;
    }

    /**
     * Always 0 in this stub, whereas libVLC gives the playback position as a fraction from 0 to 1
     * of the media's length.
     */
    public float getPosition() {
        return 0f;
    }

    /** With the length unknown, a position can't be turned into a time. */
    public void setPosition(float position) {
    }

    /**
     * Always true here, and the index is only stored; libVLC returns false when it can't select
     * the track.
     */
    public boolean setAudioTrack(int index) {
        mAudioTrack = index;
        return true;
    }

    public int getAudioTrack() {
        return mAudioTrack;
    }

    /**
     * Returns the player itself, so video-output calls and callbacks act on this object's fields;
     * libVLC hands back a separate video-output object.
     */
    public IVLCVout getVLCVout() {
        return this;
    }

    public void release() {
        stop();
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void send(int type) {
        final EventListener listener = mListener;
        if (listener != null) {
            final Event event = new Event(type);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEvent(event);
                }
            });
        }
    }

    @Override
    public void setVideoView(SurfaceView videoSurfaceView) {
        mVideoView = videoSurfaceView;
    }

    @Override
    public void attachViews() {
        mViewsAttached = mVideoView != null;
        if (mViewsAttached)
            for (IVLCVout.Callback callback : mCallbacks)
                callback.onSurfacesCreated(this);
    }

    @Override
    public void detachViews() {
        if (mViewsAttached)
            for (IVLCVout.Callback callback : mCallbacks)
                callback.onSurfacesDestroyed(this);
        mViewsAttached = false;
    }

    @Override
    public boolean areViewsAttached() {
        return mViewsAttached;
    }

    @Override
    public void addCallback(IVLCVout.Callback callback) {
        mCallbacks.addIfAbsent(callback);
    }

    @Override
    public void removeCallback(IVLCVout.Callback callback) {
        mCallbacks.remove(callback);
    }
}
