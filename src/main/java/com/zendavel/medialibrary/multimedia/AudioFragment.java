/*
 * Plays one audio URL through a VLCInstance while showing its cover image. onCreateView reads the
 * URLs from the arguments, binds the host's shared controls and creates a player with no media;
 * the first play tap calls playURL, which sets the media and starts playback, and later taps
 * toggle pause through doPlayPause. libvlc events drive the display: PositionChanged pushes time
 * and length to the seek bar, labels and playlist adapter, and EndReached resets the play state.
 * Paging away stops playback, and onDestroy releases the player.
 */
package com.zendavel.medialibrary.multimedia;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zendavel.medialibrary.R;
import com.zendavel.medialibrary.audio.PlaylistItemAdapterForMultiMedia;
import com.zendavel.medialibrary.model.Parameter;
import com.zendavel.medialibrary.utility.Strings;
import com.zendavel.medialibrary.vlc.VLCInstance;
import com.zendavel.medialibrary.vlc.VLCMedia;

import java.lang.ref.WeakReference;

import org.videolan.libvlc.MediaPlayer;

/**
 * Audio page of MultiMediaViewPagerActivity. The seek bar, time labels and play button belong to
 * the host activity and are rebound when this page is the visible one.
 */
public class AudioFragment extends Fragment {

    /**
     * Message code sent to mHandler when playback starts.
     */
    private static final int SHOW_PROGRESS = 2;
    private Context mContext;
    private ImageView mCover;
    private String coverUrl;
    private String audioUrl;
    private ImageView mPlayPause;
    /**
     * Play/pause state behind the icon; every updateOverlayPausePlay call flips it, so each state
     * change must call that exactly once.
     */
    private boolean mIsPlaying;
    private VLCInstance mVLCInstance;
    private PlaylistItemAdapterForMultiMedia mPlaylistItemAdapterForMultiMedia;
    private SeekBar mSeekBar;
    private TextView mTime;
    /**
     * Last seek bar progress seen by the listener, whether the user or setOverlayProgress set it.
     */
    private int mCurrentTime;
    private TextView mLength;
    /**
     * True until the first play tap loads the media; resetPlayer sets it again at end of track so
     * the next tap reloads the URL.
     */
    private boolean isFirst = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        coverUrl = bundle.getString(Parameter.IMAGE_URL);
        audioUrl = bundle.getString(Parameter.AUDIO_URL);

        // The host must be a MultiMediaViewPagerActivity, or these casts throw. The controls are
        // shared, so the visible fragment owns their listeners.
        mSeekBar = ((MultiMediaViewPagerActivity) mContext).getmSeekBar();
        mTime = ((MultiMediaViewPagerActivity) mContext).getmTime();
        mLength = ((MultiMediaViewPagerActivity) mContext).getmLength();
        mPlayPause = ((MultiMediaViewPagerActivity) mContext).getmPlayPause();
        // Only the page visible at creation takes over the listeners and zeroes the shared
        // controls; other pages wait for setUserVisibleHint.
        if (getUserVisibleHint()) {
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
            mPlayPause.setOnClickListener(mPlayPauseListener);
            mPlayPause.setImageResource(R.drawable.selector_controlbar_play_icon);
            mTime.setText("0:00");
            mLength.setText("0:00");
            mSeekBar.setProgress(0);
        }
        mPlaylistItemAdapterForMultiMedia = ((MultiMediaViewPagerActivity) mContext).getAdapter();

        View view = inflater.inflate(R.layout.audio_fragment, null);
        mCover = (ImageView) view.findViewById(R.id.cover);
        mCover.setOnClickListener(mCoverClickListener);
        Glide.with(mContext).load(coverUrl).into(mCover);

        // Only builds the player and attaches the listener; no media is set until playURL runs.
        createPlayer(audioUrl);
        return view;
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        // progress is in milliseconds because setOverlayProgress sets the max to the media length
        // in ms; a user drag seeks and updates the time label at once.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {

                seek(progress);
                mTime.setText(Strings.millisToString(progress));
            }
            mCurrentTime = progress;
        }

    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mPlayPause != null) {
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
            mPlayPause.setOnClickListener(mPlayPauseListener);
        }
        if (!isVisibleToUser && mVLCInstance != null) {

            mVLCInstance.stop();
            mHandler.removeCallbacksAndMessages(null);
            mCover.setVisibility(View.VISIBLE);
            mCover.bringToFront();
        }
    }

    private View.OnClickListener mCoverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ((MultiMediaViewPagerActivity) getActivity()).showProgressOverlay();
        }
    };

    /**
     * If the player cannot be built, a toast is shown and mVLCInstance stays null, which turns
     * play, pause and playURL into no-ops.
     */
    private void createPlayer(String media) {
        try {
            mVLCInstance = new VLCInstance(getActivity());
            mVLCInstance.setEventListener(new MediaEventListener());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error creating player!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs from onDestroy; clearing the field makes later calls see no player.
     */
    private void releasePlayer() {
        if (mVLCInstance == null)
            return;
        mVLCInstance.destroy();
        mVLCInstance = null;
    }

    private void play() {

        if (mVLCInstance != null)
            mVLCInstance.play();
    }

    private void pause() {
        if (mVLCInstance != null)
            mVLCInstance.pause();
    }

    /**
     * Picks pause or play from mIsPlaying, then flips the flag and icon to match the new state.
     */
    private final void doPlayPause() {
        if (mIsPlaying) {
            pause();
        } else{
            play();
        }
        updateOverlayPausePlay();
    }


    private View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Traced from the first tap with mIsPlaying false: doPlayPause plays and flips the
            // flag to true, playURL's assignment keeps true, its next flip makes it false, and the
            // flip here restores true, leaving the pause icon shown.
            if(isFirst){
                playURL();
                updateOverlayPausePlay();
                isFirst=false;
            }else{
                doPlayPause();
            }

        }
    };

    /**
     * Flips mIsPlaying and sets the icon from the new value: pause icon while playing, play icon
     * otherwise.
     */
    private void updateOverlayPausePlay() {
        mIsPlaying = !mIsPlaying;
        mPlayPause.setImageResource(mIsPlaying ? R.drawable.selector_controlbar_pause_icon : R.drawable.selector_controlbar_play_icon);
    }

    /**
     * Pulls time and length in ms from the player, sizes the seek bar to the length and sets its
     * position to the time, then mirrors both into the labels and playlist adapter. Negative
     * values are kept off the labels but still reach setMax, setProgress and the adapter. Returns
     * the time, or 0 with no player.
     */
    private int setOverlayProgress() {
        if (mVLCInstance == null)
            return 0;

        int time = (int) mVLCInstance.getTime();
        int length = (int) mVLCInstance.getLength();
        mSeekBar.setMax(length);
        mSeekBar.setProgress(time);

        if (time >= 0){
            mPlaylistItemAdapterForMultiMedia.setTime(Strings.millisToString(time));
            mTime.setText(Strings.millisToString(time));
        }
        if (length >= 0)
            mLength.setText(Strings.millisToString(length));
        mPlaylistItemAdapterForMultiMedia.setProgress(time, length);
        return time;
    }

    /**
     * Both overloads need a non-null mVLCInstance.
     */
    private void seek(long position) {
        seek(position, mVLCInstance.getLength());
    }

    /**
     * With a known length the position becomes a 0 to 1 fraction, for example 30000 ms of a 120000
     * ms track gives 0.25; a length of 0 falls back to an absolute setTime.
     */
    private void seek(long position, float length) {
        if (length == 0)
            mVLCInstance.setTime(position);
        else
            mVLCInstance.setPosition(position / length);
    }

    /**
     * Public entry with the same effect as the first play tap, but isFirst stays true, so a later
     * tap reloads the media.
     */
    public void playAudio() {
        playURL();
        updateOverlayPausePlay();
    }

    /**
     * Runs on EndReached: puts the button back to play, clears mIsPlaying and sets isFirst. It
     * fetches the button from the activity if onCreateView has not stored one.
     */
    private void resetPlayer() {
        isFirst = true;
        if (mPlayPause == null) {
            mPlayPause = ((MultiMediaViewPagerActivity) getActivity()).getmPlayPause();
        }
        mPlayPause.setImageResource(R.drawable.selector_controlbar_play_icon);

        mIsPlaying = false;
    }

    /**
     * Sets a fresh VLCMedia for audioUrl, reattaches the event listener, starts playback, then
     * shows the current progress and posts SHOW_PROGRESS.
     */
    private void playURL() {
        if (mVLCInstance == null)
            return;
        VLCMedia media = new VLCMedia(audioUrl);
        mVLCInstance.setCurrentMedia(media);
        mVLCInstance.setEventListener(new MediaEventListener());
        doPlayPause();
        mIsPlaying = true;
        updateOverlayPausePlay();
        setOverlayProgress();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    private Handler mHandler = new MyHandler(this);

    /**
     * Holds the fragment through a WeakReference so a queued message does not keep a destroyed
     * fragment reachable.
     */
    private static class MyHandler extends Handler {
        private WeakReference<AudioFragment> mOwner;

        public MyHandler(AudioFragment owner) {
            mOwner = new WeakReference<AudioFragment>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioFragment player = mOwner.get();

            if (msg.what == SHOW_PROGRESS) {

            }
        }
    }

    /**
     * Turns libvlc player events into display updates; other event types are ignored.
     */
    private class MediaEventListener implements MediaPlayer.EventListener {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    resetPlayer();
                    break;
                case MediaPlayer.Event.PositionChanged:
                    setOverlayProgress();
                    break;
                default:
                    break;
            }
        }
    }
}
