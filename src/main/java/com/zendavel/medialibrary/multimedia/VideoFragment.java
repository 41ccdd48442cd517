/*
 * Plays one video URL inside a pager page, drawing it onto a SurfaceView through a VLCInstance
 * wrapper. The host MultiMediaViewPagerActivity owns a shared seek bar, time labels, play/pause
 * and "more" buttons, and only the page the user can see wires its listeners into them. The player
 * is built in onCreateView, but the video surface is attached only later in surfaceCreated. From
 * then on, media events drive the progress display, the screen-on flag and the cover image. Video
 * layout callbacks and orientation changes both feed setSize, which letterboxes the surface to the
 * video's aspect ratio. Picking a resolution in the dialog restarts the stream with extra query
 * parameters at the last known position.
 */
package com.zendavel.medialibrary.multimedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zendavel.medialibrary.R;
import com.zendavel.medialibrary.audio.PlaylistItemAdapterForMultiMedia;
import com.zendavel.medialibrary.utility.Strings;
import com.zendavel.medialibrary.vlc.VLCInstance;
import com.zendavel.medialibrary.vlc.VLCMedia;

import java.lang.ref.WeakReference;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.MediaPlayer;

public class VideoFragment extends Fragment implements SurfaceHolder.Callback, IVLCVout.Callback {

    /**
     * Message code for a video size change; MyHandler reads the width from arg1 and the height
     * from arg2.
     */
    private static final int VideoSizeChanged = -1;
    private static final int SHOW_PROGRESS = 2;
    private String videoUrl;
    private String coverUrl;
    private TextView mTime, mLength;
    /**
     * Set to true each time playback is stopped or the page is hidden.
     */
    private boolean mRecreatePlayer = true;
    private boolean mIsPlaying = false;
    private int mVideoHeight;
    private int mVideoWidth;
    /**
     * Last seek bar progress in milliseconds, recorded for both user and programmatic changes.
     * playMRL and onConfigurationChanged resume playback from it.
     */
    private int mCurrentTime;


    /**
     * Index into the resolution dialog's item list; 4 is " Original ", the plain URL with no
     * resolution parameters.
     */
    private int mCurrentRes = 4;
    private FrameLayout rootFrame;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private ImageView mCover;
    private ImageView mPlayPause;
    private ImageView mMore;
    /**
     * mCurrentRes as it was before the latest dialog choice, restored if that stream reports an
     * error while the loading dialog is up.
     */
    int previousRes = 4;
    private AlertDialog selectResolutionDialog;
    private ProgressDialog progressDialog;

    private Context mContext;
    private VLCInstance mVLCInstance;
    private SeekBar mSeekBar;
    private PlaylistItemAdapterForMultiMedia mPlaylistItemAdapterForMultiMedia;

    /**
     * Holds the fragment only weakly, so queued messages do not keep a destroyed fragment
     * reachable.
     */
    private static class MyHandler extends Handler {
        private WeakReference<VideoFragment> mOwner;

        public MyHandler(VideoFragment activity) {
            mOwner = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoFragment activity = mOwner.get();
            // Runs setSize on this handler's thread, which is how setSurfaceSize hands size
            // changes over.
            if (msg.what == VideoSizeChanged) {
                activity.setSize(msg.arg1, msg.arg2);
                return;
            }

            switch (msg.what) {
            }
        }
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user drags seek the player; progress set by setOverlayProgress just updates
            // mCurrentTime below.
            if (fromUser) {
                seek(progress);
                mTime.setText(Strings.millisToString(progress));
            }
            mCurrentTime = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Created while the fragment is constructed, so it binds to the looper of the constructing
     * thread.
     */
    private Handler mHandler = new MyHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached so getContext and the dialogs still have a context when getActivity would return
        // null.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects arguments holding "video_url" and "image_url"; with no arguments b is null and
        // this throws.
        Bundle b = getArguments();
        videoUrl = b.getString("video_url");
        coverUrl = b.getString("image_url");
        mIsPlaying = false;

        // Assumes the host activity is a MultiMediaViewPagerActivity; any other host fails this
        // cast.
        mPlaylistItemAdapterForMultiMedia = ((MultiMediaViewPagerActivity) mContext).getAdapter();
        mSeekBar = ((MultiMediaViewPagerActivity) mContext).getmSeekBar();
        mTime = ((MultiMediaViewPagerActivity) mContext).getmTime();
        mLength = ((MultiMediaViewPagerActivity) mContext).getmLength();
        mPlayPause = ((MultiMediaViewPagerActivity) mContext).getmPlayPause();
        mMore = ((MultiMediaViewPagerActivity) mContext).getmMore();
        // Only the visible page wires the shared controls; a page created offscreen wires them
        // when it becomes visible.
        if (getUserVisibleHint()) {
            bindSharedControls();
        }


        View view = inflater.inflate(R.layout.video_fragment, null);
        mCover = (ImageView) view.findViewById(R.id.cover);
        rootFrame = (FrameLayout) view.findViewById(R.id.player_root_frame);
        rootFrame.setOnClickListener(mFrameClickListener);
        mSurfaceView = (SurfaceView) view.findViewById(R.id.player_surface);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // The surface is not ready yet, so the player only gets its media and listener here;
        // surfaceCreated attaches the view once the surface exists.
        createPlayer(videoUrl);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Takes over the activity-owned controls for this page and resets them to a stopped 0:00
     * state.
     */
    private void bindSharedControls() {
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        mPlayPause.setImageResource(R.drawable.selector_controlbar_play_icon);
        mPlayPause.setOnClickListener(mPlayPauseListener);
        mMore.setOnClickListener(mMoreListener);
        mTime.setText("0:00");
        mLength.setText("0:00");
        mSeekBar.setProgress(0);
    }

    @Override
    public Context getContext() {
        final Context context = mContext;
        return context != null ? context : getActivity();
    }

    /**
     * The pager calls this as pages come and go. Becoming visible rebinds the shared controls once
     * the view exists, and becoming hidden stops playback and brings the cover back over the
     * surface.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mSeekBar != null) {
            bindSharedControls();
        }
        if (!isVisibleToUser && mVLCInstance != null) {
            mVLCInstance.stop();
            mHandler.removeCallbacksAndMessages(null);
            mRecreatePlayer = true;
            mSurfaceView.setVisibility(View.GONE);
            mCover.setVisibility(View.VISIBLE);
            mCover.bringToFront();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sizes the surface to the largest box with the video's aspect ratio that fits the window.
     * Example: a 640x480 video (ratio 1.333) on a 1920x1080 landscape window has screen ratio
     * 1.777, so the height stays 1080 and the width becomes (int)(1080*1.3333) = 1440.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // A zero area, a 1x1 size, or sizes whose product is not positive skip all layout work.
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        Activity activity = this.getActivity();
        if (activity == null)
            return;
        Window window = activity.getWindow();
        if (window == null)
            return;

        // get screen size
        int w = window.getDecorView().getWidth();
        int h = window.getDecorView().getHeight();

        // isPortrait
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The decor view can still report the old orientation's size during a rotation, so width
        // and height are swapped to match the configured orientation.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        // Example: a 1280x720 video on a 1080x1920 portrait window gives 0.5625 < 1.777, so the
        // width stays 1080 and the height becomes (int)(1080/1.7778) = 607.
        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // force surface buffer size
        if (mSurfaceView == null || mSurfaceHolder == null)
            return;
        // The buffer keeps the video's own resolution while the layout params below scale it on
        // screen.
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);

        // set display size
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSurfaceView.setLayoutParams(lp);
        mSurfaceView.invalidate();
    }

    private void createPlayer(String videoUrl) {
        try {
            // Any failure while building the player or its media is reported with a toast, and
            // mVLCInstance may be left partly set up or null.
            mVLCInstance = new VLCInstance(getActivity());
            mVLCInstance.addVLCVOutCallback(this);
            VLCMedia vlcMedia = new VLCMedia(videoUrl);
            mVLCInstance.setCurrentMedia(vlcMedia);
            mVLCInstance.setEventListener(new MediaEventListener());
            mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
            mHandler.sendEmptyMessage(2);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error creating player!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing if the player is already released. Otherwise it frees the native player and
     * clears the surface holder and stored size, so setSize returns early until new sizes arrive.
     */
    private void releasePlayer() {
        if (mVLCInstance == null)
            return;

        mSurfaceView.setKeepScreenOn(false);
        mVLCInstance.destroy();
        mVLCInstance = null;
        mSurfaceHolder = null;
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    /**
     * Sets the media again and starts it through the shared toggle logic. Starting from mIsPlaying
     * false, playVideo's calls to updateOverlayPausePlay flip the flag three times in all, leaving
     * it true with the pause icon shown.
     */
    private void playURL() {
        VLCMedia vlcMedia = new VLCMedia(videoUrl);
        mVLCInstance.setCurrentMedia(vlcMedia);
        mVLCInstance.setEventListener(new MediaEventListener());
        doPlayPause();
        mIsPlaying = true;
        updateOverlayPausePlay();
        setOverlayProgress();
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Copies the player's time and length, in milliseconds, into the seek bar, the labels and the
     * playlist adapter, and returns the time. Negative values leave the labels unchanged.
     */
    private int setOverlayProgress() {
        if (mVLCInstance == null) {
            return 0;
        }
        int time = (int) mVLCInstance.getTime();
        int length = (int) mVLCInstance.getLength();

        mSeekBar.setMax(length);
        mSeekBar.setProgress(time);

        if (time >= 0) {
            mPlaylistItemAdapterForMultiMedia.setTime(Strings.millisToString((long) time));
            mTime.setText(Strings.millisToString((long) time));
        }
        if (length >= 0) {
            mLength.setText(Strings.millisToString((long) length));
        }
        mPlaylistItemAdapterForMultiMedia.setProgress(time, length);
        return time;
    }

    private void seek(long time) {
        if (mVLCInstance != null) {
            seek(time, (float) mVLCInstance.getLength());
        }
    }

    /**
     * With a known length this seeks by fraction: 30000 ms of a 120000 ms video gives position
     * 0.25. A length of 0 falls back to an absolute setTime.
     */
    private void seek(long time, float length) {
        if (length == 0)
            mVLCInstance.setTime(time);
        else
            mVLCInstance.setPosition((float) time / length);
    }

    // {VLCIVOut.Callback implement
    @Override
    public void onNewLayout(IVLCVout vout, int width, int height, int
            visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Zero-area layouts are ignored so setSize never divides by a zero height.
        if (width * height == 0)
            return;

        // store video size
        mVideoHeight = height;
        mVideoWidth = width;
        setSize(mVideoWidth, mVideoHeight);
    }

    @Override
    public void onHardwareAccelerationError(IVLCVout vout) {

    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    // } VLCIVOut.Callback end

    // {SurfaceHolder.Callback implement
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Attaches only if a player exists; the holder is stored again because releasePlayer
        // clears it.
        if (mVLCInstance != null) {
            mSurfaceHolder = surfaceHolder;
            mVLCInstance.attachVideoSurface(mSurfaceView);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Stores the surface's own size in the video size fields, which a later
        // onConfigurationChanged passes to setSize.
        if (width > 0) {
            mVideoHeight = height;
            mVideoWidth = width;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
    // } SurfaceHolder.Callback end

    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        if (width * height == 0)
            return;

        // store video size
        mVideoHeight = height;
        mVideoWidth = width;
        Message msg = Message.obtain(mHandler, VideoSizeChanged, width, height);
        msg.sendToTarget();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the layout for the new orientation from the stored size, then seeks back to
        // the last recorded progress.
        setSize(mVideoWidth, mVideoHeight);
        seek(mCurrentTime);
    }

    private class MediaEventListener implements MediaPlayer.EventListener {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.EncounteredError:
                    // A failure while the loading dialog is up is treated as a failed resolution
                    // switch: the old index is restored and the dialog closed.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        mCurrentRes = previousRes;
                        Toast.makeText(getActivity(), "Error! Video resolution not available.", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                    break;
                case MediaPlayer.Event.EndReached:
                    // Shows the cover, puts the play icon back and clears mIsPlaying, so the next
                    // play/pause click goes through playVideo again.
                    resetPlayer();
                    break;
                case MediaPlayer.Event.Paused:
                    mSurfaceView.setKeepScreenOn(false);
                    break;
                case MediaPlayer.Event.Playing:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Keeps the screen awake only while playing; the Paused case above releases
                    // it.
                    mSurfaceView.setKeepScreenOn(true);
                    mSurfaceView.setVisibility(View.VISIBLE);
                    break;
                case MediaPlayer.Event.PositionChanged:
                    setOverlayProgress();
                    break;
                case MediaPlayer.Event.NothingSpecial:
                    break;
                case MediaPlayer.Event.LengthChanged:
                    break;
                case MediaPlayer.Event.Opening:
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Starts the video from the cover: it plays the URL, hides the cover and flips the play/pause
     * state once more.
     */
    public void playVideo() {
        playURL();
        mCover.setVisibility(View.GONE);
        updateOverlayPausePlay();
    }

    private final View.OnClickListener mPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MotionEvent motionEvent;
            // Builds a synthetic ACTION_UP event at the view's origin to send to the play/pause
            // button before clicking it.
            motionEvent = MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis() + 100,
                    MotionEvent.ACTION_UP, 0, 0, 0
            );
            mPlayPause.dispatchTouchEvent(motionEvent);
            mPlayPause.performClick();
            playVideo();
        }
    };

    private final View.OnClickListener mFrameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MultiMediaViewPagerActivity) getActivity()).showProgressOverlay();
        }
    };

    private final View.OnClickListener mMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSelectResolutionDialog();
        }
    };


    /**
     * Shows the resolution list with the current choice checked. Picking an item resets the
     * player, stores the old index and restarts the stream. It then shows a loading dialog and
     * closes this list.
     */
    private void showSelectResolutionDialog() {

        final CharSequence[] items = new CharSequence[]{
                " 240P ", " 360P ", " 480P ", " 720P ", " Original "};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getText(R.string.select_resolution));
        builder.setSingleChoiceItems(items, mCurrentRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetPlayer();
                previousRes = mCurrentRes;
                switch (which) {
                    case 0:
                        mCurrentRes = 0;
                        playMRL("240p");
                        break;
                    case 1:
                        mCurrentRes = 1;
                        playMRL("360p");
                        break;
                    case 2:
                        mCurrentRes = 2;
                        playMRL("480p");
                        break;
                    case 3:
                        mCurrentRes = 3;
                        playMRL("720p");
                        break;
                    case 4:
                        mCurrentRes = 4;
                        playMRL("");
                        break;
                }
                // This loading dialog cannot be cancelled by the user; the Playing and error
                // handlers above dismiss it.
                progressDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.str_loading));
                progressDialog.setCancelable(false);
                selectResolutionDialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectResolutionDialog.dismiss();
            }
        });
        selectResolutionDialog = builder.create();
        selectResolutionDialog.show();
    }

    /**
     * An empty resolution plays videoUrl unchanged; otherwise "&res=<resolution>&rt=1" is
     * appended. The media is swapped, played and moved to mCurrentTime, so playback resumes where
     * it was.
     */
    private void playMRL(String resolution) {
        String oneSecStr = "";
        if (!resolution.equals("")) {
            oneSecStr = "&res=" + resolution + "&rt=1";
            String str = videoUrl + oneSecStr;
        }
        mVLCInstance.stop();
        VLCMedia vlcMedia = new VLCMedia(videoUrl + oneSecStr);
        mVLCInstance.setCurrentMedia(vlcMedia);
        mVLCInstance.play();
        mVLCInstance.setTime(mCurrentTime);
    }


    /**
     * Chooses play or pause from mIsPlaying, then relies on updateOverlayPausePlay to flip the
     * flag and icon to match.
     */
    private final void doPlayPause() {
        if (mIsPlaying) {
            pause();
        } else {
            play();
        }
        updateOverlayPausePlay();
    }

    private void play() {
        if (mVLCInstance != null) {
            mVLCInstance.play();
        }
    }

    private void pause() {
        if (mVLCInstance != null) {
            mVLCInstance.pause();
        }
    }

    /**
     * Unlike the hidden-page path in setUserVisibleHint, this also destroys the player. A later
     * play needs a new VLCInstance, as play and pause do nothing while mVLCInstance is null.
     */
    public void stop() {
        if (mVLCInstance != null) {
            mVLCInstance.stop();
            releasePlayer();

            mHandler.removeCallbacksAndMessages(null);
            mRecreatePlayer = true;
            mSurfaceView.setVisibility(View.GONE);
            mCover.setVisibility(View.VISIBLE);
            mCover.bringToFront();
        }
    }

    /**
     * Leaves the player itself alone; it only returns the UI and flag to the stopped state. It
     * fetches the shared button from the activity if this page never got it.
     */
    private void resetPlayer() {
        mCover.setVisibility(View.VISIBLE);
        if (mPlayPause == null) {
            mPlayPause = ((MultiMediaViewPagerActivity) getActivity()).getmPlayPause();
        }
        mPlayPause.setImageResource(R.drawable.selector_controlbar_play_icon);
        mIsPlaying = false;
    }

    private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A visible cover means nothing has started or playback ended, so a full start is
            // needed; otherwise this is a plain toggle.
            if (mCover.getVisibility() == View.VISIBLE) {
                playVideo();
            } else
                doPlayPause();
            mCover.setVisibility(View.GONE);
        }
    };

    /**
     * Flips mIsPlaying and shows the icon for the next action: play after playing, pause after
     * paused. Without a player neither the flag nor the icon changes.
     */
    private void updateOverlayPausePlay() {
        if (mVLCInstance == null) {
            return;
        }

        boolean wasPlaying = mIsPlaying;
        mIsPlaying = !wasPlaying;
        mPlayPause.setImageResource(wasPlaying ? R.drawable.selector_controlbar_play_icon : R.drawable.selector_controlbar_pause_icon);
    }
}
