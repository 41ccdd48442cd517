/*
 * Plays one audio item inside a pager of media pages. It shows the item's cover art and drives a
 * seek bar, two time labels and a play/pause button that belong to the hosting
 * MultiMediaViewPagerActivity, not to this page. When the page becomes visible it claims those
 * shared controls by installing its own listeners and resetting them to zero, and when hidden it
 * stops playback. The first play tap loads the audio URL into the VLC wrapper created in
 * onCreateView, and later taps toggle between play and pause. Player events push progress back
 * into the shared controls, and reaching the end resets state and asks the activity to move on.
 */
package com.zendavel.qsirch.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendavel.medialibrary.utility.MediaFormatUtil;
import com.zendavel.medialibrary.utility.Strings;
import com.zendavel.medialibrary.vlc.VLCInstance;
import com.zendavel.medialibrary.vlc.VLCMedia;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.MultiMediaViewPagerActivity;
import com.zendavel.qsirch.util.DisplayImageHelper;
import com.zendavel.qsirch.util.UIUtils;

import java.lang.ref.WeakReference;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class AudioFragment extends Fragment {
    private VLCInstance mVLCInstance;

    private static final int SHOW_PROGRESS = 2;
    /**
     * Last progress reported by the seek bar, in milliseconds, because setOverlayProgress sets the
     * bar's max to the media length.
     */
    private int mCurrentTime;

    private SeekBar mSeekBar;
    private TextView mTime, mLength;
    private ImageView mPlayPause;
    private ImageView mCover;
    private boolean mIsPlaying;
    /**
     * True until the first play tap loads the media. resetPlayer sets it back after the end is
     * reached, so the next tap reloads the URL instead of resuming.
     */
    private boolean isFirst;

    private String coverUrl;
    private String audioUrl;
    private Context mContext;
    /**
     * Mirrors the pager's visibility hint. The hint can arrive before onCreateView, so
     * onCreateView checks it to claim the controls for a page that is already visible.
     */
    private boolean isVisibleToUser = false;

    /**
     * onCreateView reads both keys back and calls startsWith on the cover value, so both must be
     * non-null.
     */
    public static AudioFragment newInstance(String audioURL, String coverURL){
        AudioFragment fragment = new AudioFragment();
        Bundle args = new Bundle();
        args.putString("audio_url", audioURL);
        args.putString("image_url", coverURL);
        fragment.setArguments(args);
        return fragment;
    }

    public AudioFragment(){
        isFirst = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // This context is cast to MultiMediaViewPagerActivity everywhere. It stays null until
        // onCreate, which is why setUserVisibleHint checks it before binding controls.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        Bundle bundle = getArguments();
        coverUrl = bundle.getString("image_url");
        audioUrl = bundle.getString("audio_url");
        // Covers the case where the page was made visible before its view existed, when
        // setUserVisibleHint could not bind the shared controls.
        if(isVisibleToUser){
            mSeekBar = ((MultiMediaViewPagerActivity)mContext).getmSeekBar();
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
            mTime = ((MultiMediaViewPagerActivity)mContext).getmTime();
            mLength = ((MultiMediaViewPagerActivity)mContext).getmLength();
            mPlayPause = ((MultiMediaViewPagerActivity)mContext).getmPlayPause();
            mPlayPause.setOnClickListener(mPlayPauseListener);
            mPlayPause.setImageResource(R.drawable.selector_controlbar_play_icon);
            mPlayPause.bringToFront();

            mTime.setText("0:00");
            mLength.setText("0:00");
            mSeekBar.setProgress(0);
        }
        v = inflater.inflate(R.layout.audio_fragment, null);

        mCover = (ImageView) v.findViewById(R.id.cover);
        mCover.setOnClickListener(mCoverClickListener);
        ImageView blurBackground = (ImageView) v.findViewById(R.id.blur_bg);
        // A cover string starting with "/" is read as a local file path and leaves the blurred
        // background unset. Anything else goes through the image helper, which fills both views.
        if (coverUrl.startsWith("/"))
            UIUtils.setCoverBitmapFromPath(coverUrl, mCover);
        else{
            DisplayImageHelper.getInstance().displayViewerVideoAudioCover(coverUrl, mCover);
            DisplayImageHelper.getInstance().displayBlurBG(coverUrl, blurBackground);
        }
        createPlayer(audioUrl);
        // Only the first page the activity opens starts itself. The activity flag is cleared
        // first, and mPlayPause is still null here when the page was not visible, so no click
        // happens then.
        if(mContext != null){
            if(((MultiMediaViewPagerActivity)mContext).isFirstOpen()){
                ((MultiMediaViewPagerActivity)mContext).setFirstOpen(false);
                if(mPlayPause != null)
                    mPlayPause.performClick();
            }
        }
        return v;
    }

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
        // The player is released only here, not in onPause, so a paused fragment keeps its VLC
        // instance.
        releasePlayer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // All pages share one button and one seek bar, so the page that becomes visible rebinds
        // them to its own listeners. If the activity reports that playback was on, a click
        // continues playback by starting this page's media.
        if(isVisibleToUser){
            if(mContext != null){
                mSeekBar = ((MultiMediaViewPagerActivity)mContext).getmSeekBar();
                mSeekBar.setOnSeekBarChangeListener(mSeekListener);
                mTime = ((MultiMediaViewPagerActivity)mContext).getmTime();
                mLength = ((MultiMediaViewPagerActivity)mContext).getmLength();
                mPlayPause = ((MultiMediaViewPagerActivity)mContext).getmPlayPause();
                mPlayPause.setOnClickListener(mPlayPauseListener);
                mPlayPause.setImageResource(R.drawable.selector_controlbar_play_icon);
                mTime.setText("0:00");
                mLength.setText("0:00");
                mSeekBar.setProgress(0);
                if(((MultiMediaViewPagerActivity)getActivity()).isNowPlaying()){
                    mPlayPause.performClick();
                }
            }
        }else if(mVLCInstance != null){
            mVLCInstance.stop();
            mIsPlaying = false;
            mHandler.removeCallbacksAndMessages(null);
            mCover.setVisibility(View.VISIBLE);
            mCover.bringToFront();
            mPlayPause.setVisibility(View.VISIBLE);
            mPlayPause.bringToFront();
        }
    }

    public ImageView getmPlayPause() {
        return mPlayPause;
    }

    public void setmPlayPause(ImageView mPlayPause) {
        this.mPlayPause = mPlayPause;
    }

    /**
     * If construction throws, mVLCInstance stays null. play, pause and setOverlayProgress check
     * for that case.
     */
    private void createPlayer(String mediaURL){
        try{
            mVLCInstance = new VLCInstance(getActivity());
            mVLCInstance.setEventListener(new MediaEventListener());
        }catch(Exception ex){
            ex.printStackTrace();
            Toast.makeText(getActivity(), "Error creating player!", Toast.LENGTH_LONG).show();
        }
    }

    private void releasePlayer(){
        if (mVLCInstance == null)
            return;
        mVLCInstance.destroy();
        mVLCInstance = null;
    }

    /**
     * Only user drags seek the player. Programmatic updates from setOverlayProgress just record
     * mCurrentTime.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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

    private final View.OnClickListener mCoverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MultiMediaViewPagerActivity)getActivity()).showProgressOverlay();
        }
    };

    private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first tap attaches the media through playURL, and every later tap toggles play
            // and pause.
            if(isFirst){
                playURL();
                isFirst = false;
            }else
                doPlayPause();
            mPlayPause.setVisibility(View.VISIBLE);
        }
    };

    private final View.OnClickListener mPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPlayPause.performClick();
        }
    };

    /**
     * Chooses from mIsPlaying before updateOverlayPausePlay flips it. For example, false leads to
     * play(), then the flag becomes true and the icon shows pause.
     */
    private final void doPlayPause() {
        if (mIsPlaying)
            pause();
        else
            play();
        updateOverlayPausePlay();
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
     * Flips the flag even when no player exists. It also passes the new state to the activity, so
     * the next visible page can continue playing.
     */
    private void updateOverlayPausePlay() {
        mIsPlaying = !mIsPlaying;
        ((MultiMediaViewPagerActivity)getActivity()).setNowPlaying(mIsPlaying);
        mPlayPause.setImageResource(!mIsPlaying ?
                R.drawable.selector_controlbar_play_icon : R.drawable.selector_controlbar_pause_icon);
    }

    private Handler mHandler = new MyHandler(this);

    private static class MyHandler extends Handler {

        private WeakReference<AudioFragment> mOwner;

        public MyHandler(AudioFragment owner) {
            mOwner = new WeakReference<AudioFragment>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            int msgID = msg.what;

        }
    }

    /**
     * Returns the current time in milliseconds. Negative values still reach the seek bar but are
     * not written to the labels.
     */
    private int setOverlayProgress() {
        if (mVLCInstance == null)
            return 0;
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

    private class MediaEventListener implements MediaPlayer.EventListener {

        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                case 265: // end reached
                    // This page resets before the pager moves, so its button shows play and a
                    // later tap reloads the media.
                    resetPlayer();
                    ((MultiMediaViewPagerActivity)getActivity()).moveNext();
                    break;
                case 268: // position changed
                    setOverlayProgress();
                    break;
                case 260: // playing: mute the audio if a track's codec is unsupported
                    // Each track whose codec fails the check turns audio off by selecting track -1
                    // and shows a toast, so several failing tracks give several toasts.
                    for (int i = 0; i < mVLCInstance.getCurrentMedia().getTrackCount(); i++) {
                        Media.Track currentTrack = mVLCInstance.getCurrentMedia().getTrack(i);
                        if (currentTrack != null && !MediaFormatUtil.verifyAudioFormatSupport(currentTrack.codec)) {
                            mVLCInstance.setAudioTrack(-1);
                            Toast.makeText(mContext, getString(R.string.unsupported_audio_format), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Starts playback without clearing isFirst and hides the shared button, unlike a tap through
     * mPlayPauseListener.
     */
    public void playAudio(){
        playURL();
        mPlayPause.setVisibility(View.GONE);
    }

    private void seek(long time) {
        // Uses the current media length, so seek positions are relative to what the player reports
        // now.
        seek(time, mVLCInstance.getLength());
    }

    private void seek(long time, float length) {
        // A zero length means the length is unknown, so the seek uses absolute time. Otherwise the
        // time becomes a fraction: 30000 ms of 120000 ms gives position 0.25.
        if (length == 0) {
            mVLCInstance.setTime(time);
        } else {
            mVLCInstance.setPosition((float) time / length);
        }
    }

    /**
     * Changes only the UI and flags, not the player. It takes the button from the activity if this
     * page never bound it.
     */
    private void resetPlayer(){
        isFirst = true;
        if(mPlayPause == null)
            mPlayPause = ((MultiMediaViewPagerActivity)getActivity()).getmPlayPause();
        mPlayPause.setImageResource(R.drawable.selector_controlbar_play_icon);
        mIsPlaying = false;
    }

    /**
     * The media must be set before doPlayPause. With mIsPlaying false, as after a reset,
     * doPlayPause then starts playback. A fresh event listener is attached on every call.
     */
    private void playURL(){
        VLCMedia media = null;
        media = new VLCMedia(audioUrl);
        mVLCInstance.setCurrentMedia(media);
        mVLCInstance.setEventListener(new MediaEventListener());
        doPlayPause();
        setOverlayProgress();
        mPlayPause.setImageResource(R.drawable.selector_controlbar_pause_icon);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

}
