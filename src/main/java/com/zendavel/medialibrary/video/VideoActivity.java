/*
 * Full-screen video player activity: it reads a media URL and title from the launching Intent,
 * plays that media through a VLCInstance drawn on a SurfaceView, and shows an overlay with a seek
 * bar, time labels and transport buttons. onCreate must run loadMedia, then initView, then
 * createPlayer, because each step reads fields the one before it sets. One Handler drives all
 * timed UI work: a progress tick that re-posts itself about once per second, plus delayed messages
 * that hide the overlay and the info label. Drags on the root frame are classified by slope:
 * vertical moves on the right or left side change music volume or window brightness, and
 * horizontal moves preview a seek that is applied on release. A lock toggle blocks gestures and
 * double-tap.
 */
package com.zendavel.medialibrary.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GestureDetectorCompat;

import com.zendavel.medialibrary.R;
import com.zendavel.medialibrary.utility.AndroidDevices;
import com.zendavel.medialibrary.utility.Strings;
import com.zendavel.medialibrary.vlc.VLCInstance;
import com.zendavel.medialibrary.vlc.VLCMedia;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.AndroidUtil;

/**
 * Implements SurfaceHolder.Callback to track the drawing surface and IVLCVout.Callback to receive
 * the decoded video size from libvlc.
 */
public class VideoActivity extends Activity implements SurfaceHolder.Callback, IVLCVout.Callback  {

    private String TAG = VideoActivity.class.getSimpleName();
    private Context mContext =this;
    private VLCInstance mVLCInstance;
    private SurfaceView mSurfaceView;
    private FrameLayout rootFrame;
    private SurfaceHolder mSurfaceHolder;
    private SeekBar mSeekbar;
    private TextView mTitle;
    private TextView mTime;
    private TextView mLength;
    private ImageView mPlayPause;
    private ImageView mForward;
    private ImageView mRewind;
    private ImageView mLock;
    private ImageView mMore;
    private View mOverlayProgress;
    private View mOverlayButtons;
    private AudioManager mAudioManager;
    private TextView mInfo;
    private int mVolSave;
    private int mAudioMax;
    private String mMediaUrl, mTitleText;
    /**
     * Intent extra keys; start writes them and loadMedia reads them back.
     */
    public static final String PLAY_EXTRA_ITEM_LOCATION = "item_location";
    public static final String PLAY_EXTRA_ITEM_TITLE = "item_title";
    /**
     * Skip sizes in milliseconds (10 s) for the forward and rewind buttons.
     */
    private int mForwardTime = 10000;
    private int mRewindTime = 10000;
    // Fade out
    private int mCurrentTime, mLengthTime;
    /**
     * Delay in ms before a FADE_OUT message hides the overlay; 300000 ms is five minutes.
     */
    private long mFadeOutDelayTime = 300000;
    /**
     * Message codes handled by VideoHandler.
     */
    private static final int SHOW_PROGRESS = 2;
    private static final int FADE_OUT = 1;
    private static final int FADE_OUT_INFO = 4;
    // Scale
    private static final int VideoSizeChanged = -1;
    // Touch
    private boolean mIsLocked = false;
    /**
     * Pixel range that vertical gestures are measured against, set on the first touch to the
     * smaller screen side; a 1080x1920 screen gives 1080.
     */
    private int mSurfaceYDisplayRange;
    private float mInitTouchY;
    /**
     * Reference point for drag deltas; -1 means no gesture is in progress, so the deltas stay zero
     * until ACTION_DOWN records a position.
     */
    private float mTouchY = -1f, mTouchX = -1f;
    private boolean mIsPlaying = false, mIsPlayingMRL = false;
    private boolean isSurfaceViewVisible = true;
    private int mCurrentTimeForOnpause;
    /**
     * Playback time saved when the resolution changes; setOverlayProgress closes the loading
     * dialog once playback passes it.
     */
    private int mCurrentTimeForChangeRes;
    private ProgressDialog progressDialog;
    /**
     * Checked index in the resolution dialog; 4 is " Original ", the unmodified URL.
     */
    private int mCurrentRes = 4;

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_VOLUME = 1;
    private static final int TOUCH_BRIGHTNESS = 2;
    private static final int TOUCH_SEEK = 3;
    /**
     * Kind of the current drag. Once it becomes volume, brightness or seek, the other kinds are
     * refused until ACTION_UP resets it.
     */
    private int mTouchAction = TOUCH_NONE;
    private int mVideoHeight;
    private int mVideoWidth;
    /**
     * Volume kept as a float during a drag so fractional steps add up; ACTION_DOWN seeds it from
     * the current stream volume.
     */
    private float mVol;
    private boolean mMute = false;
    private boolean mIsFirstBrightnessGesture = true;
    /**
     * System brightness (0 to 1) saved when automatic brightness was switched off; -1 means there
     * is nothing to restore.
     */
    private float mRestoreAutoBrightness = -1f;
    private GestureDetectorCompat mDetector;
    private AlertDialog selectResolutionDialog;

    /**
     * Launches the player for a URL and title.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(PLAY_EXTRA_ITEM_LOCATION, url);
        intent.putExtra(PLAY_EXTRA_ITEM_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Releases the native player before finishing; releasePlayer returns at once if it already
     * ran, so a later call from onDestroy does nothing.
     */
    private void exit() {
        releasePlayer();
        finish();
    }


    /**
     * Runs on the main thread; every delayed overlay and info update goes through this one
     * handler, so removeMessages on it can cancel them.
     */
    private Handler videoHandler = new VideoHandler(this);

    /**
     * Dispatches on msg.what. SHOW_PROGRESS is the only code that re-posts itself, and it stops
     * once mVLCInstance is null.
     */
    private class VideoHandler extends Handler {
        public VideoHandler(VideoActivity videoPlayer) {
        }

        @Override
        public void handleMessage(Message msg) {
            int currentTime;
            switch (msg.what) {
                case FADE_OUT:
                    hideOverlay(false);
                    break;
                case SHOW_PROGRESS:
                    if(mVLCInstance!=null) {
                        currentTime = setOverlayProgress();
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Schedules the next tick at the next whole second of playback time. At
                        // 12340 ms the delay is 660 ms, so the time label changes close to the
                        // second boundary.
                        sendMessageDelayed(msg, 1000 - (currentTime % 1000));
                    }
                    break;
                case FADE_OUT_INFO:
                    fadeOutInfo();
                    break;

            }
        }
    }


    /**
     * The order matters: loadMedia sets mMediaUrl and mTitleText, initView uses the title and sets
     * mSurfaceHolder, and createPlayer needs both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        loadMedia();
        initView();
        createPlayer(mMediaUrl);
    }

    @Override
    protected void  onResume() {
        super.onResume();
        mSeekbar.setOnSeekBarChangeListener(mSeekListener);
        mPlayPause.setOnClickListener(mPlayPauseListener);
        mForward.setOnClickListener(mForwardListener);
        mRewind.setOnClickListener(mRewindListener);
        mLock.setOnClickListener(mLockListener);
        rootFrame.setOnTouchListener(mFrameTouchListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVLCInstance != null && mVLCInstance.isPlaying())
            pause();
        updateOverlayPausePlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoHandler.removeCallbacksAndMessages(null);
        releasePlayer();

    }

    @Override
    protected void onStop() {
        super.onStop();
        restoreBrightness();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig ) {
        super.onConfigurationChanged(newConfig );
        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     * Requires the Intent to carry extras, as start provides; getExtras returns null otherwise and
     * the next line would throw.
     */
    private void loadMedia() {
        Bundle extras = getIntent().getExtras();
        mMediaUrl = extras.getString(PLAY_EXTRA_ITEM_LOCATION);
        mTitleText = extras.getString(PLAY_EXTRA_ITEM_TITLE);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The maximum music-stream volume scales volume gestures and their percentage display.
        mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void initView() {
        rootFrame=(FrameLayout)findViewById(R.id.player_root_frame);

        mPlayPause = (ImageView) findViewById(R.id.player_overlay_play);
        mForward = (ImageView) findViewById(R.id.player_overlay_forward);
        mRewind = (ImageView) findViewById(R.id.player_overlay_rewind);
        mLock = (ImageView) findViewById(R.id.lock_overlay_button);
        mMore = (ImageView) findViewById(R.id.player_overlay_setting);

        mSurfaceView = (SurfaceView) findViewById(R.id.player_surface);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);

        mSeekbar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
        mTime  = (TextView) findViewById(R.id.player_overlay_time);
        mLength= (TextView) findViewById(R.id.player_overlay_length);

        mTitle = (TextView) findViewById(R.id.player_title);
        mTitle.setText(mTitleText);

        mInfo  = (TextView) findViewById(R.id.player_overlay_info);
        mOverlayButtons = findViewById(R.id.player_overlay_buttons);

        mOverlayProgress = findViewById(R.id.progress_overlay);

        // Stretches the bottom progress bar to the full width of its parent.
        RelativeLayout.LayoutParams lp_bottom_bar = (RelativeLayout.LayoutParams) mOverlayProgress.getLayoutParams();
        lp_bottom_bar.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mOverlayProgress.setLayoutParams(lp_bottom_bar);

        // Only forwards events to mDetector; returning false lets the frame's own click handling
        // still run.
        rootFrame.setOnTouchListener(new View.OnTouchListener() {
            int touchCount = 0;

            @Override
            public boolean onTouch(View v, MotionEvent m) {

                mDetector.onTouchEvent(m);

                return false;
            }
        });

        // A second click within 250 ms toggles play/pause
        rootFrame.setOnClickListener(new View.OnClickListener() {
            // Counts clicks. Each click posts a reset 250 ms later, so clicks at 0 and 200 ms
            // reach 2 and toggle playback, while clicks at 0 and 300 ms never reach 2.
            int clickCount = 0;
            @Override
            public void onClick(View v) {
                clickCount++;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickCount = 0;
                    }
                }, 250);

                if (clickCount == 2) {

                    // A double-tap does nothing while the screen is locked.
                    if(mIsLocked)
                        return;

                    if (mVLCInstance.isPlaying())
                        pause();

                    else
                        play();

                    updateOverlayPausePlay();
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mVLCInstance != null) {
            mSurfaceHolder = holder;
            mVLCInstance.attachVideoSurface(mSurfaceView);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        if(width>0) {
            mVideoHeight = height;
            mVideoWidth = width;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Fits the video into the window while keeping its aspect ratio. A zero size, such as after
     * releasePlayer, makes the product at most 1, so the method returns before touching views.
     */
    private void setSize(int width, int height) {
        Log.d("123990", "setSize: width --> "+width+" "+height);
        mVideoWidth = width;
        mVideoHeight = height;

        if (mVideoWidth * mVideoHeight <= 1)
            return;

        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();
        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The decor view can still report the previous orientation, so width and height are
        // swapped to match the current one.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;
        // The limiting side is kept. Window 1920x1080 (ratio 1.78) with 1440x1080 video (1.33)
        // gives w = 1080*1.33 = 1440; video with ratio 2.35 gives h = 1920/2.35, about 817.
        if (screenAR < videoAR) {
            h = (int) ((float) w / videoAR);
        } else {
            w = (int) ((float)h * videoAR);
        }

        // force surface buffer size
        if (mSurfaceView == null) {
            return;
        }
        if (mSurfaceHolder == null) {
            return;
        }
        // The buffer is fixed at the video's pixel size, while the layout below uses the scaled w
        // and h.
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);

        // set display size
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSurfaceView.setLayoutParams(lp);
        mSurfaceView.invalidate();

    }

    private void restoreBrightness() {
        // Only runs when initBrightnessTouch switched off automatic mode; it writes the saved
        // fraction back on the 0 to 255 scale (0.5 becomes 127) and turns automatic mode on again.
        if (mRestoreAutoBrightness != -1f) {
            android.provider.Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                    (int) (255f * mRestoreAutoBrightness));
            android.provider.Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
    }

    private void createPlayer(String media) {
        // The media is built from mMediaUrl. doPlayPause starts playback when the player reports
        // it is not playing, then the progress loop and the first fade timer start. Any exception
        // shows a toast and closes the activity.
        try {
            mVLCInstance= new VLCInstance(this);
            mVLCInstance.addVLCVOutCallback(this);
            VLCMedia vlcMedia = new VLCMedia(mMediaUrl);
            mVLCInstance.setCurrentMedia(vlcMedia);
            mVLCInstance.setEventListener(new MediaEventListener());
            // Uses mSurfaceHolder, so initView must have run first.
            mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
            mSurfaceHolder.setKeepScreenOn(true);
            doPlayPause();
            mIsPlaying = true;
            setOverlayProgress();
            videoHandler.sendEmptyMessage(SHOW_PROGRESS);
            videoHandler.sendEmptyMessageDelayed(FADE_OUT, mFadeOutDelayTime);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void releasePlayer() {
        // A null player means it was already released, which makes repeated calls harmless.
        // Zeroing the video size makes setSize return early afterwards.
        if (mVLCInstance == null)
            return;
        mSurfaceView.setKeepScreenOn(false);

        mVLCInstance.destroy();

        mVLCInstance    = null;
        mSurfaceHolder  = null;
        mVideoWidth     = 0;
        mVideoHeight    = 0;
    }

    private void showSelectResolutionDialog() {

        final CharSequence[] items = {" 240P "," 360P "," 480P "," 720P "," Original "};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getText(R.string.select_resolution));

        builder.setSingleChoiceItems(items, mCurrentRes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                String res = "";
                switch(item) {
                    case 0:
                        mCurrentRes = 0;
                        res = "240p";
                        playMRL(res);
                        break;
                    case 1:
                        mCurrentRes = 1;
                        res = "360p";
                        playMRL(res);
                        break;
                    case 2:
                        mCurrentRes = 2;
                        res = "480p";
                        playMRL(res);
                        break;
                    case 3:
                        mCurrentRes = 3;
                        res = "720p";
                        playMRL(res);
                        break;
                    case 4:
                        mCurrentRes = 4;
                        res = "";
                        playMRL(res);
                        break;
                }

                // Non-cancelable loading dialog; setOverlayProgress dismisses it once the new
                // stream passes the saved time.
                progressDialog  = ProgressDialog.show(mContext, "",
                        mContext.getResources().getString(R.string.str_loading));
                progressDialog.setCancelable(false);
                selectResolutionDialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectResolutionDialog.dismiss();
            }
        });
        selectResolutionDialog = builder.create();
        selectResolutionDialog.show();
    }

    private void playMRL(String res){

        // Saved first, so the progress tick can tell when the new stream has caught up.
        mCurrentTimeForChangeRes = mCurrentTime;

        String changeMRL;
        // "480p" turns the URL into mMediaUrl + "&res=480p&rt=1"; an empty res keeps the plain
        // URL.
        if(res.equals("")) {
            changeMRL = mMediaUrl;
        }else {
            changeMRL = mMediaUrl + "&res=" + res + "&rt=1";
        }

        // Stops the current stream, swaps in the new media, and asks for the same playback time.
        mVLCInstance.stop();
        VLCMedia vlcMedia = new VLCMedia(changeMRL);
        mVLCInstance.setCurrentMedia(vlcMedia);
        mVLCInstance.setTime(mCurrentTime);
    }


    private final View.OnTouchListener mFrameTouchListener = new View.OnTouchListener() {
        // Measures the move since the last reference point and chooses volume, brightness or seek
        // from its slope and screen side.
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            /* Locked position on touch */
            if (mIsLocked) {
                // locked UI
                if (event.getAction() == MotionEvent.ACTION_UP)
                    showProgressOverlay();
                return false;
            }

            final DisplayMetrics screen = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(screen);
            // Computed once, on the first unlocked touch.
            if (mSurfaceYDisplayRange == 0)
                mSurfaceYDisplayRange = Math.min(screen.widthPixels, screen.heightPixels);

            float y_changed = 0;
            float x_changed = 0;

            if (mTouchX != -1f && mTouchY != -1f) {
                y_changed = event.getRawY() - mTouchY;
                x_changed = event.getRawX() - mTouchX;
            }
            // coef is the gradient's move to determine a neutral zone
            float coef = Math.abs (y_changed / x_changed);
            // Horizontal move in centimetres: 160 px at 320 dpi is 0.5 in, or 1.27 cm.
            float xgesturesize = ((x_changed / screen.xdpi) * 2.54f);

            // Divisor for the seek jump. It grows as the finger moves up from where it went down,
            // which makes seeking finer: 1 inch up gives (1 + 0.5) * 2 = 3, and moving down keeps
            // it at 1.
            final float gesturesize = Math.max(1f, ((mInitTouchY - event.getRawY()) / screen.xdpi + 0.5f) * 2);

            final int[] surfaceLoc = new int[2];
            mSurfaceView.getLocationOnScreen(surfaceLoc);
            final float xGesture = event.getRawX() - surfaceLoc[0];
            final float yGesture = event.getRawY() - surfaceLoc[1];
            int xSeek = Math.round(xGesture * mVideoWidth / mSurfaceView.getWidth());
            int ySeek = Math.round(yGesture * mVideoHeight / mSurfaceView.getHeight());

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    /* Vertical move: volume or brightness */
                    if (mTouchAction != TOUCH_SEEK && coef > 2) {
                        // Moves under 5% of the range are ignored without updating the reference
                        // point, so small moves add up. With a range of 1080 px, nothing happens
                        // until 54 px.
                        if(Math.abs(y_changed / mSurfaceYDisplayRange) < 0.05)
                            return false;
                        // Reset only after a step is taken, so the next delta is measured from
                        // here.
                        mTouchY = event.getRawY();
                        mTouchX = event.getRawX();

                        /* Volume (Up or Down - Right side) */
                        if ((int) mTouchX > (screen.widthPixels * 3) / 5) {
                            doVolumeTouch(y_changed);
                        }

                        /* Brightness (Up or Down - Left side) */
                        if ((int) mTouchX < (screen.widthPixels * 2) / 5) {
                            doBrightnessTouch(y_changed);
                        }

                    /* Seek (Right or Left move) */
                    } else {
                        doSeekTouch(Math.round(gesturesize), xgesturesize, false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The seek is applied only when the finger lifts; a tap with no gesture
                    // toggles the overlay instead.
                    if (mTouchAction == TOUCH_SEEK)
                        doSeekTouch(Math.round(gesturesize), xgesturesize, true);
                    mTouchX = -1f;
                    mTouchY = -1f;
                    if (mTouchAction == TOUCH_NONE)
                        showProgressOverlay();
                    mTouchAction = TOUCH_NONE;
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Records the start point and current volume that later moves are measured
                    // from.
                    mTouchY = mInitTouchY = event.getRawY();
                    mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mTouchAction = TOUCH_NONE;
                    mTouchX = event.getRawX();
                    break;
            }
            return false;
        }
    };

    private void showProgressOverlay() {
        // Toggles the overlay; when it shows, a new FADE_OUT hides it after mFadeOutDelayTime.
        if (mOverlayProgress.getVisibility() == View.VISIBLE)
            hideOverlay(true);
        else {
            showOverlay(true);
            videoHandler.sendEmptyMessageDelayed(FADE_OUT, mFadeOutDelayTime);
        }
    }

    /**
     * handle changes of the seekbar (slicer)
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The overlay stays visible while the thumb is being dragged.
            videoHandler.removeMessages(FADE_OUT);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            videoHandler.sendEmptyMessageDelayed(FADE_OUT, mFadeOutDelayTime);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek. setProgress calls from setOverlayProgress also land here,
            // which keeps mCurrentTime in step with playback once per tick.
            if (fromUser) {
                seek(progress);
                mTime.setText(Strings.millisToString(progress));
            }
            mCurrentTime = progress;
        }
    };

    private final View.OnClickListener mSurfaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOverlayProgress.getVisibility() == View.VISIBLE)
                hideOverlay(true);
            else {
                showOverlay(true);
                videoHandler.sendEmptyMessageDelayed(FADE_OUT, mFadeOutDelayTime);
            }
        }
    };

    private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doPlayPause();
        }
    };

    private final View.OnClickListener mForwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Restarts the auto-hide timer so the overlay stays up after a press.
            videoHandler.removeMessages(FADE_OUT);

            videoHandler.sendEmptyMessageDelayed(FADE_OUT, mFadeOutDelayTime);

            int time = mCurrentTime + mForwardTime;
            // Clamped only when the length is known: 95 s plus 10 s in a 100 s video becomes 100
            // s.
            if (mLengthTime > 0 && time > mLengthTime)
                time = mLengthTime;
            seek(time);
        }
    };

    private final View.OnClickListener mRewindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            videoHandler.removeMessages(FADE_OUT);

            videoHandler.sendEmptyMessageDelayed(FADE_OUT, mFadeOutDelayTime);

            int time = mCurrentTime - mRewindTime;
            // Rewinding from 4 s gives -6 s, which is clamped to 0.
            if (time < 0)
                time = 0;
            seek(time);
        }
    };

    private final View.OnClickListener mLockListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag is changed before lockScreen and unlockScreen run, because hideOverlay and
            // showOverlay read it to decide whether to touch the buttons.
            if (mIsLocked) {
                mIsLocked = false;
                unlockScreen();
            } else {
                mIsLocked = true;
                lockScreen();
            }
        }
    };

    private final View.OnClickListener mMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Of all the events, only EndReached does anything: it releases the player and closes the
     * activity.
     */
    private class MediaEventListener implements MediaPlayer.EventListener {

        @Override
        public void onEvent(MediaPlayer.Event event) {

            switch (event.type) {
                case MediaPlayer.Event.Playing:
                case MediaPlayer.Event.Paused:
                case MediaPlayer.Event.Stopped:
                    break;
                case MediaPlayer.Event.EndReached:
                    exit();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    break;
                case MediaPlayer.Event.TimeChanged:
                    break;
                case MediaPlayer.Event.PositionChanged:
                    break;

                default:
                    break;
            }
        }
    }

    private void lockScreen() {
        // mIsLocked is already true here, so hideOverlay also hides the transport buttons.
        showInfo(R.string.locked, 1000);
        mLock.setImageResource(R.drawable.ic_locked_circle);
        mTime.setEnabled(false);
        mSeekbar.setEnabled(false);
        mLength.setEnabled(false);
        hideOverlay(true);
    }

    private void unlockScreen() {
        // mIsLocked is already false here, so showOverlay brings the buttons back.
        showInfo(R.string.unlocked, 1000);
        mLock.setImageResource(R.drawable.ic_lock_circle);
        mTime.setEnabled(true);
        mSeekbar.setEnabled(true);
        mLength.setEnabled(true);
        showOverlay(true);
    }

    /**
     * detect and react to touch gesture (seek)
     *
     * @param coef 垂直手势系数，跳转量除以此值
     * @param xgesturesize 水平尺寸改变 cm
     * @param seek 是否执行 seek
     */
    private void doSeekTouch(int coef, float xgesturesize, boolean seek) {
        // Acts only once the horizontal move reaches 1 cm, and only if no volume or brightness
        // drag has claimed the gesture.
        if (coef == 0) coef = 1;

        // No seek action if it's a direct swipe up/down on left or right side of the screen
        if (!(Math.abs(xgesturesize) < 1) && (mTouchAction == TOUCH_NONE || mTouchAction == TOUCH_SEEK)) {

            mTouchAction = TOUCH_SEEK;
            long length = mVLCInstance.getLength();
            long time = mVLCInstance.getTime();

            /*
             * Math.signum(xgesturesize) fix seek direction (seek done in right/left direction)
             * (Math.pow(xgesturesize / 8, 4) : Power of 4 to have a "slow" reaction (in order to allow
             * precision seek) at the beginning of the gesture then faster
             * 600000 * ... + 3000 : 修改量（单位ms），至少 3 s，再除以 coef
             */
            int jump = (int) (Math.signum(xgesturesize) * ((600000 * Math.pow(xgesturesize / 8, 4)) + 3000) / coef);
            /* Jumping ahead at end of a movie does'nt work, so it'a a simple patch to avoid
               seeing too much useless and disabled 'jump forward' movie */
            if (jump > 0 && jump + time > length)
                jump = (int) (length - time);

            if (jump < 0 && jump + time < 0)
                jump = (int) -time;

            // Sets a fraction of the length, so an unknown length (0 or less) makes the seek do
            // nothing.
            if (seek && length > 0)
                seek(time + jump, (float)length);
            // The jump size and target time are shown during the preview as well as on release.
            if (length > 0)
                /* Show the jump's size */
                showInfo(String.format("%s%s (%s)",
                        (jump >= 0) ? "+" : "",
                        Strings.millisToString(jump),
                        Strings.millisToString(time + jump)), 1000);
            else
                showInfo(R.string.unseekable_stream, 1000);
        }
    }


    /**
     * handle volume touch
     *
     * @param y y轴增量（像素）
     */
    private void doVolumeTouch(float y) {

        // Moving up (negative y) raises the volume; dragging across the whole range changes it by
        // mAudioMax. With a range of 1080 and a max of 15, 108 px up adds 1.5.
        if(mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_VOLUME) return;

        float delta = - ((y/mSurfaceYDisplayRange)*mAudioMax);
        mVol += delta;
        // Clamped to 0 to mAudioMax, and the cast then truncates: 7.9 becomes 7.
        float vol = Math.min(Math.max(mVol, 0), mAudioMax);

        if(delta != 0f)
            setAudioVolume((int)vol);
    }

    private void setAudioVolume(int vol) {

        /* Show the system volume UI only when the volume could not be set silently. */
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);

        if (vol != mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI);

        // Converted to a percentage for display: 7 of 15 shows 46%.
        vol = vol * 100 / mAudioMax;
        mTouchAction = TOUCH_VOLUME;
        showInfo(getString(R.string.volume) + "\u00A0" + Integer.toString(vol) + "%", 1000);
    }

    /**
     *
     * @param delta y轴增量（像素）
     */
    private void doBrightnessTouch(float delta) {

        // The first brightness drag of the activity seeds the window brightness before any change.
        if(mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_BRIGHTNESS) return;

        if(mIsFirstBrightnessGesture)
            initBrightnessTouch();

        mTouchAction = TOUCH_BRIGHTNESS;

        // A drag up the whole range raises brightness by 1.0; 108 px up in a 1080 range adds 0.1.
        delta = - delta / mSurfaceYDisplayRange;
        changeBrightness(delta);
    }

    private void initBrightnessTouch() {
        // The fallback window brightness, kept when automatic mode is switched off or a settings
        // read fails.
        float brightnesstemp = 0.6f;
        try {
            int brightness;
            // In automatic mode, the system is switched to manual and its current level is saved
            // so restoreBrightness can undo it later. Otherwise the window starts from the system
            // level, for example 153/255 = 0.6.
            if(AndroidUtil.isFroyoOrLater() && android.provider.Settings.System.getInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                android.provider.Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                mRestoreAutoBrightness = android.provider.Settings.System.getInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS) / 255f;
            }
            else {
                brightness = android.provider.Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                brightnesstemp = brightness / 255f;
            }

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightnesstemp;
        getWindow().setAttributes(lp);

        mIsFirstBrightnessGesture = false;
    }

    private void changeBrightness(float delta) {
        // Estimate and adjust Brightness
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Kept between 0.01 and 1; 0.6 + 0.1 gives 0.7, shown as 70%.
        lp.screenBrightness = Math.min(Math.max(lp.screenBrightness + delta, 0.01f), 1);
        // Set Brightness
        getWindow().setAttributes(lp);
        // Estimate brightness (0 to 1f) to 0~100
        int brightness=(int) Math.round(lp.screenBrightness*100 );
        showInfo(getString(R.string.brightness) + "\u00A0" + brightness+"%", 1000);
    }

    private void showInfo(String text, int duration) {
        // Removing the pending FADE_OUT_INFO first means the latest message always stays for the
        // whole duration.
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(text);
        videoHandler.removeMessages(FADE_OUT_INFO);
        videoHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
    }

    private void showInfo(int textid, int duration) {
        // Same as the String version, but the text comes from a resource id.
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(textid);
        videoHandler.removeMessages(FADE_OUT_INFO);
        videoHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
    }

    /**
     * jump to a specific position (in ms)
     * @param position 0-length
     */
    private void seek(long position) {
        // Looks up the length and passes it on, so the seek is done as a fraction when the length
        // is known.
        float length=mVLCInstance.getLength();
        seek(position,length);
    }


    /**
     * jump to a specific position (in ms); with a known length it is set as a fraction of it
     * @param position 0-length
     */
    private void seek(long position, float length) {
        // Set time to chosen position in ms
        if(length<=0) mVLCInstance.setTime(position);
        else mVLCInstance.setPosition(position/length);
    }

    /**
     * Refreshes the seek bar and labels from the player and returns the playback time used to
     * align the next tick; it returns 0 when there is no player.
     */
    private int setOverlayProgress() {
        if(!isSurfaceViewVisible) {
            isSurfaceViewVisible = true;
            mSurfaceView.setVisibility(View.VISIBLE);
        }

        if (mVLCInstance == null) {
            return 0;
        }
        // Update all view elements
        int time = (int) mVLCInstance.getTime();
        int length = (int) mVLCInstance.getLength();
        mLengthTime = length;
        mSeekbar.setMax(length);
        mSeekbar.setProgress(time);
        // Negative values mean unknown, so the labels keep their old text.
        if(time >= 0) mTime.setText(Strings.millisToString(time));
        if(length >= 0) mLength.setText(Strings.millisToString(length));
        // Switching at 65000 ms keeps the loading dialog until a tick reads more than 65000.
        if(progressDialog != null && time > mCurrentTimeForChangeRes) {
            mSurfaceView.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
            progressDialog = null;
        }
        return time;
    }

    private void fadeOutInfo() {
        // Fades only if the label is visible, but always ends with it invisible.
        if (mInfo.getVisibility() == View.VISIBLE)
            mInfo.startAnimation(AnimationUtils.loadAnimation(VideoActivity.this, android.R.anim.fade_out));
        mInfo.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // A zero width or height is ignored; the decoded size from libvlc replaces the
        // surface-derived size and resizes the view.
        if (width * height == 0)
            return;

        // store video size
        mVideoHeight = height;
        mVideoWidth = width;
        setSize(mVideoWidth, mVideoHeight);
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    @Override
    public void onHardwareAccelerationError(IVLCVout vlcVout) {
        Log.d("123990", "onHardwareAccelerationError");
    }

    @Override
    public boolean onTouchEvent(MotionEvent m) {
        mDetector.onTouchEvent(m);
        return super.onTouchEvent(m);
    }

    /**
     * toggle between play and pause
     */
    private final void doPlayPause() {
        // Toggles on what the player reports, then refreshes the icon and the fade timer.
        if (mVLCInstance.isPlaying()) {
            pause();
        } else {
            play();
        }
        updateOverlayPausePlay();
    }

    /**
     * update the overlay
     */
    private void updateOverlayPausePlay() {
        // Restarts the five-minute hide timer and sets the icon to match the player's state; it
        // does nothing once the player is released.
        if (mVLCInstance == null)
            return;
        videoHandler.removeMessages(FADE_OUT);
        videoHandler.sendEmptyMessageDelayed(FADE_OUT, mFadeOutDelayTime);
        mPlayPause.setImageResource(mVLCInstance.isPlaying()
                ? R.drawable.ic_pause_player
                : R.drawable.ic_play_player);
    }

    private void play() {
        // The flag and keep-screen-on are updated even when there is no player.
        if (mVLCInstance != null) {
            mVLCInstance.play();
        }
        mIsPlaying = true;
        mSurfaceView.setKeepScreenOn(true);
    }

    private void pause() {
        // Pauses the player only if it is playing, but always clears the flag and keep-screen-on.
        if (mVLCInstance != null && mVLCInstance.isPlaying())
            mVLCInstance.pause();
        mIsPlaying = false;
        mSurfaceView.setKeepScreenOn(false);
    }

    /**
     * position the player buttons for the current orientation
     */
    public void resetHudLayout() {
        // In portrait the buttons go below the length label, and passing 0 drops the side anchors;
        // in landscape they sit below the seek bar, between the time and length labels.
        RelativeLayout.LayoutParams lp;
        /* Player Buttons */
        lp = (RelativeLayout.LayoutParams) mOverlayButtons.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.addRule(RelativeLayout.BELOW, R.id.player_overlay_length);
            lp.addRule(RelativeLayout.RIGHT_OF, 0);
            lp.addRule(RelativeLayout.LEFT_OF, 0);
        } else {
            lp.addRule(RelativeLayout.BELOW, R.id.player_overlay_seekbar);
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.player_overlay_time);
            lp.addRule(RelativeLayout.LEFT_OF, R.id.player_overlay_length);
        }
        mOverlayButtons.setLayoutParams(lp);
    }

    private void hideOverlay(boolean fromUser) {
        // Cancels any pending FADE_OUT first, so a hide caused by the user is not repeated by the
        // timer.
        videoHandler.removeMessages(FADE_OUT);

        mOverlayProgress.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        mTitle.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        mOverlayProgress.setVisibility(View.INVISIBLE);
        mTitle.setVisibility(View.INVISIBLE);
        // The transport buttons are hidden only in locked mode; otherwise they stay on screen.
        if(mIsLocked) {
            mPlayPause.setVisibility(View.INVISIBLE);
            mRewind.setVisibility(View.INVISIBLE);
            mForward.setVisibility(View.INVISIBLE);
            mMore.setVisibility(View.INVISIBLE);
        }
        dimStatusBar(true);
    }

    private void showOverlay(boolean forceSeekable) {

        // The progress bar and title always show, but the buttons show only while unlocked.
        mOverlayProgress.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        if(!mIsLocked) {
            mPlayPause.setVisibility(View.VISIBLE);
            mRewind.setVisibility(View.VISIBLE);
            mForward.setVisibility(View.VISIBLE);
            mMore.setVisibility(View.VISIBLE);
        }
        dimStatusBar(false);
    }

    /**
     * show/hide the statusbar
     *
     * @param dim dim the statusbar if true, undim otherwise
     */
    @SuppressLint("InlinedApi")
    private void dimStatusBar(boolean dim) {
        if (!AndroidUtil.isHoneycombOrLater())
            return;
        int visibility = 0;
        int navbarVisibility = 0;
        // Stable full-screen layout flags are added only on Jelly Bean or later and only when the
        // device has no combined bar.
        if (!AndroidDevices.hasCombBar(mContext) && AndroidUtil.isJellyBeanOrLater()) {
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            navbarVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (dim) {
            navbarVisibility |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            if (!AndroidDevices.hasCombBar(mContext)) {
                navbarVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if (AndroidUtil.isKitKatOrLater())
                    visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
        } else {
            // Undimming also clears the window's FLAG_FULLSCREEN so the status bar returns.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The navigation-bar flags are applied only if the device reports a navigation bar.
        if (AndroidDevices.hasNavBar())
            visibility |= navbarVisibility;
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }
}
