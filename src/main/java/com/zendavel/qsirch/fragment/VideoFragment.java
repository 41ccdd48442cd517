/*
 * Plays one video URL through a VLC wrapper on a SurfaceView as a page of
 * MultiMediaViewPagerActivity. It borrows that activity's seek bar, time labels, play/pause and
 * "more" buttons instead of owning them. Visibility changes and onCreateView wire those controls.
 * A play/pause click either starts playback through playURL while the cover image is showing, or
 * toggles pause. MediaEventListener then drives the overlay, screen wake, track checks and moving
 * to the next page. Size reports from VLC go to setSize, which fits the surface to the screen, and
 * the resolution dialog restarts the stream at the current time.
 */
package com.zendavel.qsirch.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.zendavel.medialibrary.audio.PlaylistItemAdapterForMultiMedia;
import com.zendavel.medialibrary.utility.MediaFormatUtil;
import com.zendavel.medialibrary.utility.Strings;
import com.zendavel.medialibrary.vlc.VLCInstance;
import com.zendavel.medialibrary.vlc.VLCMedia;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.MultiMediaViewPagerActivity;
import com.zendavel.qsirch.util.DisplayImageHelper;

import java.lang.ref.WeakReference;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * As a SurfaceHolder.Callback it attaches VLC output in surfaceCreated; as an IVLCVout.Callback it
 * receives video size reports in onNewLayout.
 */
public class VideoFragment extends Fragment implements SurfaceHolder.Callback, IVLCVout.Callback {
    /**
     * Sent after player creation and playback start, but handleMessage takes no action for this
     * code; only VideoSizeChanged leads anywhere.
     */
    private static final int SHOW_PROGRESS = 2;
    /**
     * Message code built by setSurfaceSize, with the width in arg1 and the height in arg2.
     */
    private static final int VideoSizeChanged = -1;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;

    private SeekBar mSeekBar;
    private TextView mTime, mLength;
    private ImageView mPlayPause;
    private ImageView mCover;
    /**
     * Recreated by createPlayer and destroyed and nulled by releasePlayer, which is why most
     * methods check it for null first.
     */
    private VLCInstance mVLCInstance;

    private Context mContext;
    private ImageView mMore;
    private PlaylistItemAdapterForMultiMedia mPlaylistItemAdapterForMultiMedia;

    private String videoUrl, coverUrl;
    /**
     * Recorded by setUserVisibleHint so that onCreateView knows whether to wire the activity's
     * shared controls.
     */
    private boolean isVisibleToUser = false;

    private boolean mRecreatePlayer = true;
    /**
     * Flipped by updateOverlayPausePlay after each play or pause request, not by player events, so
     * it reflects the last request made.
     */
    private boolean mIsPlaying = false;
    /**
     * mCurrentTime is the last seek bar progress in milliseconds; rotation and resolution changes
     * seek back to it.
     */
    private int mCurrentTime, mVideoWidth, mVideoHeight;

    private AlertDialog selectResolutionDialog;
    private ProgressDialog progressDialog;
    /**
     * Index into the list of showSelectResolutionDialog, where 4 means "Original", the unmodified
     * URL.
     */
    private int mCurrentRes = 4;
    private boolean haveTrack = true; // current media has available track or not

    private FrameLayout rootFrame;

    /**
     * Holds the fragment weakly so that queued messages do not keep a destroyed fragment alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<VideoFragment> mOwner;

        public MyHandler(VideoFragment owner) {
            mOwner = new WeakReference<VideoFragment>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoFragment player = mOwner.get();
            if (msg.what == VideoSizeChanged) {
                // Size changes are applied here on the handler's looper rather than on the thread
                // that called setSurfaceSize.
                player.setSize(msg.arg1, msg.arg2);
                return;
            }

            int pos = msg.what;
        }
    }

    /**
     * A Handler built with no looper argument binds to the looper of the thread that constructs
     * the fragment.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * The URLs travel in the arguments bundle so they survive fragment recreation; onCreateView
     * reads them back under the same keys.
     */
    public static VideoFragment newInstance(String videoUrl, String imgUrl) {
        VideoFragment fragment = new VideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("video_url", videoUrl);
        bundle.putString("image_url", imgUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached host activity; later casts to MultiMediaViewPagerActivity require this exact host
        // type.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        videoUrl = args.getString("video_url");
        coverUrl = args.getString("image_url");
        mIsPlaying = false;

        // Handles the case where the page was marked visible before its view existed, wiring the
        // shared controls just as setUserVisibleHint does.
        if (isVisibleToUser) {
            mSeekBar = ((MultiMediaViewPagerActivity) mContext).getmSeekBar();
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
            mTime = ((MultiMediaViewPagerActivity) mContext).getmTime();
            mLength = ((MultiMediaViewPagerActivity) mContext).getmLength();
            mPlayPause = ((MultiMediaViewPagerActivity) mContext).getmPlayPause();
            mPlayPause.setImageResource(R.drawable.selector_controlbar_play_icon);
            mPlayPause.setOnClickListener(mPlayPauseListener);
            mPlayPause.bringToFront();
            mMore = ((MultiMediaViewPagerActivity) mContext).getmMore();
            mMore.setOnClickListener(mMoreListener);

            mTime.setText("0:00");
            mLength.setText("0:00");
            mSeekBar.setProgress(0);
        }

        View root = inflater.inflate(R.layout.video_fragment, null);
        mCover = (ImageView) root.findViewById(R.id.cover);
        DisplayImageHelper.getInstance().displayViewerVideoAudioCover(coverUrl, mCover);

        rootFrame = (FrameLayout) root.findViewById(R.id.player_root_frame);
        rootFrame.setOnClickListener(mFrameClickListener);

        mSurfaceView = (SurfaceView) root.findViewById(R.id.player_surface);
        mSurfaceHolder = mSurfaceView.getHolder();
        // The callback is registered before createPlayer, and the surface appears later during
        // layout, so surfaceCreated finds the player already built.
        mSurfaceHolder.addCallback(this);
        createPlayer(videoUrl);

        // if it's displayed for the first time, start playback by clicking play/pause
        if (mContext != null && ((MultiMediaViewPagerActivity) mContext).isFirstOpen()) {
            ((MultiMediaViewPagerActivity) mContext).setFirstOpen(false);
            // mPlayPause is null when this page was never made visible, so no automatic start
            // happens in that case.
            if (mPlayPause != null) {
                mPlayPause.performClick();

            }
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public ImageView getmPlayPause() {
        return mPlayPause;
    }

    public void setmPlayPause(ImageView mPlayPause) {
        this.mPlayPause = mPlayPause;
    }

    /**
     * Destroys any previous instance, then builds the media from the videoUrl field; every caller
     * passes that same value as the argument. Any exception is shown as a toast and leaves the
     * fragment without a working player.
     */
    private void createPlayer(String media) {
        try {
            if (mVLCInstance != null) {
                mVLCInstance.destroy();
            }
            // Create media player
            mVLCInstance = new VLCInstance(getActivity());
            mVLCInstance.addVLCVOutCallback(this);

            VLCMedia vlcMedia = new VLCMedia(videoUrl);
            mVLCInstance.setCurrentMedia(vlcMedia);
            mVLCInstance.setEventListener(new MediaEventListener());
            mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
            // Queues a message whose code the handler does not act on.
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error creating player!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Also clears the holder; playURL fetches it again from the SurfaceView before it recreates
     * the player.
     */
    private void releasePlayer() {
        if (mVLCInstance == null)
            return;

        // allow the screen to turn off once the video stops playing.
        mSurfaceView.setKeepScreenOn(false);
        mVLCInstance.destroy();
        mVLCInstance = null;
        mSurfaceHolder = null;
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    /**
     * Starts playback from the cover state. If the player was released, it is rebuilt first, and
     * the media is then set again. The start depends on mIsPlaying being false on entry, so that
     * doPlayPause calls play and then flips the flag to true.
     */
    private void playURL() {
        String media = videoUrl;

        if (mVLCInstance == null) {
            mSurfaceHolder = mSurfaceView.getHolder();
            createPlayer(media);
            mIsPlaying = false;
        }
        VLCMedia vlcMedia = new VLCMedia(media);
        mVLCInstance.setCurrentMedia(vlcMedia);
        mVLCInstance.setEventListener(new MediaEventListener());
        doPlayPause();

        // Toggle overlay's atoms
        setOverlayProgress();
        mPlayPause.setImageResource(R.drawable.selector_controlbar_pause_icon);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * Display the current media time and length in overlay
     */
    private int setOverlayProgress() {
        if (mVLCInstance == null) {
            return 0;
        }
        int time = (int) mVLCInstance.getTime();
        int length = (int) mVLCInstance.getLength();

        mSeekBar.setMax(length);
        mSeekBar.setProgress(time);

        if (time >= 0)
            mTime.setText(Strings.millisToString(time));
        if (length >= 0)
            mLength.setText(Strings.millisToString(length));

        return time;
    }

    /**
     * Seek the player to the given progress.
     *
     * @param progress time in milliseconds
     */
    private void seek(long progress) {
        if (mVLCInstance == null)
            return;
        if (mVLCInstance != null)
            seek(progress, mVLCInstance.getLength());
    }

    /**
     * A length of 0 means the length is unknown, so it seeks by absolute milliseconds; otherwise
     * it seeks by fraction. For example, 30000 over 120000 gives position 0.25.
     */
    private void seek(long progress, float length) {
        if (length == 0) {
            mVLCInstance.setTime(progress);
        } else
            mVLCInstance.setPosition(progress / length);
    }

    /*
     * **********************************************************************
     * Listeners
     * ********************************* *************************************
     */

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean user) {
            // Only user drags seek the player; updates from setOverlayProgress arrive with user
            // false and just record mCurrentTime.
            if (user) {
                seek(progress);
                mTime.setText(Strings.millisToString(progress));
            }
            mCurrentTime = progress;
        }
    };

    /**
     * Routes a click through the shared play/pause button, so the decision is left to
     * mPlayPauseListener.
     */
    private final View.OnClickListener mPlayListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPlayPause.performClick();
        }
    };

    /**
     * A tap on the video area asks the activity to show its progress overlay.
     */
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
     * Resolution in use before the last choice in the dialog; the EncounteredError handler
     * restores mCurrentRes to it.
     */
    int previousRes = 4;

    private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A visible cover means nothing has started on this page since loading or a reset, so
            // it does a full start; otherwise it simply toggles.
            if (mCover.getVisibility() == View.VISIBLE) {
                playURL();
            } else {
                doPlayPause();
            }
            mCover.setVisibility(View.GONE);
        }
    };

    @Override
    public Context getContext() {
        // Prefers the activity cached in onCreate and falls back to getActivity before that.
        return mContext == null ? getActivity() : mContext;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the page is shown, it takes and resets the activity's shared controls. When it is
        // hidden, it stops playback without releasing the player and restores the cover, so the
        // next show starts through playURL. Before onCreate, mContext is null, so only the flag is
        // stored and onCreateView does the wiring.
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            if (mContext != null) {
                mSeekBar = ((MultiMediaViewPagerActivity) mContext).getmSeekBar();
                mSeekBar.setOnSeekBarChangeListener(mSeekListener);
                mTime = ((MultiMediaViewPagerActivity) mContext).getmTime();
                mLength = ((MultiMediaViewPagerActivity) mContext).getmLength();

                mPlayPause = ((MultiMediaViewPagerActivity) mContext).getmPlayPause();
                mPlayPause.setImageResource(R.drawable.selector_controlbar_play_icon);
                mPlayPause.setOnClickListener(mPlayPauseListener);

                mMore = ((MultiMediaViewPagerActivity) mContext).getmMore();
                mMore.setOnClickListener(mMoreListener);

                mTime.setText("0:00");
                mLength.setText("0:00");
                mSeekBar.setProgress(0);

                // resume playback if the activity was playing before.
                if (((MultiMediaViewPagerActivity) getActivity()).isNowPlaying()) {
                    mPlayPause.performClick();
                }
            }
        } else if (mVLCInstance != null) {
            mVLCInstance.stop();
            mIsPlaying = false;
            mHandler.removeCallbacksAndMessages(null);
            mRecreatePlayer = true;

            mSurfaceView.setVisibility(View.GONE);
            mCover.setVisibility(View.VISIBLE);
            mCover.bringToFront();
            mPlayPause.setVisibility(View.VISIBLE);
            mPlayPause.bringToFront();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released first, and then any queued messages are dropped.
        releasePlayer();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Fits the video inside the window while keeping its aspect ratio. For a 1080x1920 portrait
     * window and a 1280x720 video, videoAR is about 1.778 and screenAR 0.5625, so the width stays
     * 1080 and the height becomes 607. A product of 1 or less (0x0, 1x1) means there is no usable
     * size yet.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        // get screen size
        Activity activity = getActivity();
        if(activity == null){
            return;
        }
        Window window = activity.getWindow();
        if(window == null){
            return;
        }
        int w = window.getDecorView().getWidth();
        int h = window.getDecorView().getHeight();

        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Swaps the values when the decor's longer side disagrees with the reported orientation.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        if (screenAR < videoAR)
            h = (int) ((float) w / videoAR);
        else
            w = (int) ((float) h * videoAR);

        // force surface buffer size
        if(mSurfaceView != null && mSurfaceHolder != null) {
            // The buffer keeps the native video size while the layout params scale the view to the
            // fitted w by h.
            mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);

            // set display size
            ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
            lp.width = w;
            lp.height = h;
            mSurfaceView.setLayoutParams(lp);
            mSurfaceView.invalidate();
        }
    }

    @Override
    public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum,
                            int sarDen) {
        // A zero width or height means there is no picture size yet, so the report is ignored.
        if (width * height == 0)
            return;

        // store video size
        mVideoHeight = height;
        mVideoWidth = width;
        setSize(mVideoWidth, mVideoHeight);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the VLC output only if a player exists; a player created later does not attach
        // here.
        if (mVLCInstance != null) {
            mSurfaceHolder = holder;
            mVLCInstance.attachVideoSurface(mSurfaceView);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stores the surface's own size in the video size fields, which onConfigurationChanged
        // later passes to setSize.
        if (width > 0) {
            mVideoHeight = height;
            mVideoWidth = width;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    @Override
    public void onHardwareAccelerationError(IVLCVout vlcVout) {

    }

    /**
     * Same check as onNewLayout, but the resize is posted through mHandler instead of being
     * applied directly.
     */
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
        // Refits the surface to the new orientation, then restores the position from the last seek
        // bar progress.
        setSize(mVideoWidth, mVideoHeight);
        seek(mCurrentTime);
    }

    /**
     * Public entry point doing what a play click does while the cover is showing.
     */
    public void playVideo() {
        playURL();
        mCover.setVisibility(View.GONE);
    }

    private void showSelectResolutionDialog() {
        // The choices are indices 0 to 4, from 240P up to Original; the list opens with
        // mCurrentRes preselected.
        CharSequence[] resolution = new CharSequence[5];
        resolution[0] = " 240P ";
        resolution[1] = " 360P ";
        resolution[2] = " 480P ";
        resolution[3] = " 720P ";
        resolution[4] = " Original ";

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getText(R.string.select_resolution));
        builder.setSingleChoiceItems(resolution, mCurrentRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Resets the overlay and records the previous resolution before switching, so that
                // an error can roll the choice back.
                resetPlayer();
                previousRes = mCurrentRes;
                switch (item) {
                    case 4:
                        mCurrentRes = 4;
                        playMRL("");
                        break;
                    case 3:
                        mCurrentRes = 3;
                        playMRL("720p");
                        break;
                    case 2:
                        mCurrentRes = 2;
                        playMRL("480p");
                        break;
                    case 1:
                        mCurrentRes = 1;
                        playMRL("360p");
                        break;
                    case 0:
                        mCurrentRes = 0;
                        playMRL("240p");
                        break;
                }

                // Not cancellable; in this class it is dismissed by the Playing and
                // EncounteredError handlers.
                progressDialog = ProgressDialog.show(mContext, ""
                        , mContext.getResources().getString(R.string.str_loading));
                progressDialog.setCancelable(false);

                // A single-choice click does not close an AlertDialog, so it is dismissed here.
                selectResolutionDialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                selectResolutionDialog.dismiss();
            }
        });
        selectResolutionDialog = builder.create();
        selectResolutionDialog.show();
    }

    /**
     * An empty resolution plays videoUrl unchanged; "720p", for example, plays videoUrl +
     * "&res=720p&rt=1". Playback is started before setTime restores mCurrentTime.
     */
    private void playMRL(String resolution) {
        String media = videoUrl;
        if (!resolution.equals("")) {
            media = videoUrl + "&res=" + resolution + "&rt=1";
        }
        mVLCInstance.stop();
        VLCMedia vlcMedia = new VLCMedia(media);
        mVLCInstance.setCurrentMedia(vlcMedia);
        mVLCInstance.play();
        mVLCInstance.setTime(mCurrentTime);
    }

    /**
     * Chooses pause or play from the requested state, then updateOverlayPausePlay flips that state
     * if a player exists.
     */
    private void doPlayPause() {
        Log.d("===",""+mIsPlaying);
        if (mIsPlaying)
            pause();
        else
            play();

        updateOverlayPausePlay();
    }

    private class MediaEventListener implements MediaPlayer.EventListener {

        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.Paused:
                    mSurfaceView.setKeepScreenOn(false);

                    // haveTrack is false only after the Playing branch paused a media with no
                    // tracks; this resumes it.
                    if (!haveTrack) {
                        doPlayPause();
                    }
                    break;
                case MediaPlayer.Event.Playing:
                    mSurfaceView.setKeepScreenOn(true);
                    mSurfaceView.setVisibility(View.VISIBLE);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Media with no tracks is paused once; haveTrack carries that into the
                    // Paused branch, which resumes it, and the next Playing keeps it playing.
                    if (mVLCInstance.getCurrentMedia().getTrackCount() == 0 && haveTrack) {
                        haveTrack = false;
                        doPlayPause();
                    } else {
                        haveTrack = true;
                    }

                    // Checks each track's codec. An unsupported one turns audio off with track -1
                    // and shows a toast, once for every such track.
                    for (int i = 0; i < mVLCInstance.getCurrentMedia().getTrackCount(); i++) {
                        Media.Track track = mVLCInstance.getCurrentMedia().getTrack(i);
                        if (track == null) {
                            continue;
                        }

                        if(!MediaFormatUtil.verifyAudioFormatSupport(track.codec)) {
                            mVLCInstance.setAudioTrack(-1);
                            Toast.makeText(mContext, getString(R.string.unsupported_audio_format), Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

                // The loading dialog only shows after a resolution switch, so an error while it is
                // up means that switch failed and the choice is rolled back.
                case MediaPlayer.Event.EncounteredError:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        mCurrentRes = previousRes;
                        Toast.makeText(getActivity(), "Error! Video resolution not available.", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        break;
                    }

                    break;

                case MediaPlayer.Event.EndReached:
                    // The cover and play icon are restored before the activity moves to the next
                    // page.
                    resetPlayer();
                    //play next track
                    ((MultiMediaViewPagerActivity) getActivity()).moveNext();
                    break;

                case MediaPlayer.Event.PositionChanged:
                    // Drives the overlay during playback; the resulting seek bar update keeps
                    // mCurrentTime current.
                    setOverlayProgress();
                    break;
            }
        }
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
     * Unlike hiding the page, this also releases the player, so the next playURL rebuilds it
     * through createPlayer.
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
            mPlayPause.setVisibility(View.VISIBLE);
            mPlayPause.bringToFront();
        }
    }

    /**
     * Returns to the cover state so that the next play click goes through playURL; it fetches the
     * button if this page never got one.
     */
    private void resetPlayer() {
        mCover.setVisibility(View.VISIBLE);
        if (mPlayPause == null) {
             mPlayPause = ((MultiMediaViewPagerActivity) getActivity()).getmPlayPause();
        }
        mPlayPause.setImageResource(R.drawable.selector_controlbar_play_icon);
        mIsPlaying = false;
    }

    /**
     * Toggles the flag instead of reading the player's state, and publishes it to the activity for
     * the next page that is shown.
     */
    private void updateOverlayPausePlay() {
        if (mVLCInstance == null)
            return;
        mIsPlaying = !mIsPlaying;
        ((MultiMediaViewPagerActivity) getActivity()).setNowPlaying(mIsPlaying);
        mPlayPause.setImageResource(mIsPlaying ? R.drawable.selector_controlbar_pause_icon
                : R.drawable.selector_controlbar_play_icon);
    }
}
