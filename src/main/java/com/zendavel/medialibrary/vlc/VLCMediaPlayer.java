/*
 * A shared playlist player over a VLCInstance. Callers add VLCMedia items, then play by index,
 * step next or previous, pause or stop, and each of these calls notifies the registered
 * IMediaPlayerCallback listeners. Next and previous indexes depend on the PlayBackType and on
 * shuffle: NONE stops at the ends, CYCLE_ALL wraps around and CYCLE_SINGLE repeats the current
 * item. Shuffle walks a shuffled copy of the playlist that starts with the item that was current
 * when shuffle was turned on. play, pause and stop read the item at the current index, so the
 * playlist must not be empty when they run.
 */
package com.zendavel.medialibrary.vlc;

import android.content.Context;

import com.zendavel.medialibrary.application.Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.MediaPlayer;

public class VLCMediaPlayer {
    private static final String TAG = "VLCMediaPlayer";

    /**
     * Read from Platform when the object is built, before the constructor body passes it to
     * VLCInstance.
     */
    private Context mContext = Platform.mContext;
    private VLCInstance mVLCInstance;
    private static VLCMediaPlayer mVLCMediaPlayer;
    private ArrayList<VLCMedia> mPlaylist;
    /**
     * Holds items only while shuffle is on; it is rebuilt by ShuffleStateChange and emptied when
     * shuffle is turned off or the playlist is cleared.
     */
    private ArrayList<VLCMedia> mShufflePlaylist;
    /**
     * Always an index into mPlaylist, never into the shuffled copy, even while shuffle is on.
     */
    private int mCurrentPlayIndex;
    boolean isPlaying = false;
    boolean isShuffle;

    public enum PlayBackType {NONE, CYCLE_ALL, CYCLE_SINGLE};
    private PlayBackType mPlayBackType = PlayBackType.NONE;

    public int getmCurrentPlayIndex() {
        return mCurrentPlayIndex;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isShuffle() {
        return isShuffle;
    }

    /**
     * Turning shuffle on reshuffles starting from the current item, so the playlist must hold a
     * valid current index first.
     */
    public void setShuffle(boolean isShuffle) {
        this.isShuffle = isShuffle;

        if (isShuffle)
            ShuffleStateChange();
        else
            mShufflePlaylist.clear();
    }

    public void setmCurrentPlayIndex(int mCurrentPlayIndex) {
        this.mCurrentPlayIndex = mCurrentPlayIndex;
    }

    /**
     * Copy-on-write set, so listeners added during a notification loop do not disturb it, and a
     * listener added twice is kept once.
     */
    private final Set<IMediaPlayerCallback> mediaPlayerCallback = new CopyOnWriteArraySet<IMediaPlayerCallback>();

    public void addMediaPlayerCallback(IMediaPlayerCallback callback) {
        mediaPlayerCallback.add(callback);
    }

    public void setPlayBackType(PlayBackType playBackType) {
        mPlayBackType = playBackType;
    }

    public PlayBackType getPlayBackType() {
        return mPlayBackType;
    }

    /**
     * Builds the shared player on first use, and again after releasePlayer has cleared the
     * reference.
     */
    public static VLCMediaPlayer getInstance(Context context){
        if(mVLCMediaPlayer == null)
            mVLCMediaPlayer = new VLCMediaPlayer();
        return mVLCMediaPlayer;
    }


    public VLCMediaPlayer() {
        mPlaylist = new ArrayList<VLCMedia>();
        mShufflePlaylist = new ArrayList<VLCMedia>();
        mVLCInstance = new VLCInstance(mContext);
    }

    public void releasePlayer() {
        if (mVLCInstance == null) {
            return;
        }
        // Clearing the static reference makes the next getInstance build a new player with a fresh
        // VLCInstance.
        mVLCInstance.destroy();
        mVLCInstance = null;
        mVLCMediaPlayer = null;
    }

    public void addMedia(VLCMedia media) {
        mPlaylist.add(media);
    }

    /**
     * Throws IndexOutOfBoundsException when the playlist is empty or the index is past its end.
     */
    public VLCMedia getPlayingMedia() {
        return mPlaylist.get(mCurrentPlayIndex);
    }

    public void setEventListener(MediaPlayer.EventListener listener) {
        mVLCInstance.setEventListener(listener);
    }

    public void addVLCCallback(IVLCVout.Callback callback) {
        mVLCInstance.addVLCVOutCallback(callback);
    }

    public void playByIndex(int index) {
        mCurrentPlayIndex = index;
        // Stops the current media before swapping in the new one, then notifies listeners with the
        // item just started.
        mVLCInstance.stop();
        mVLCInstance.setCurrentMedia(mPlaylist.get(index));
        mVLCInstance.play();
        isPlaying = true;
        for (IMediaPlayerCallback callback : mediaPlayerCallback){
            callback.onMediaPlay(mPlaylist.get(mCurrentPlayIndex));
        }
    }

    /**
     * Resumes or starts whatever media is already set on the instance; listeners receive the item
     * at the current index.
     */
    public void play() {
        mVLCInstance.play();
        isPlaying = true;

        for (IMediaPlayerCallback callback : mediaPlayerCallback) {
            callback.onMediaPlay(mPlaylist.get(mCurrentPlayIndex));
        }
    }

    public void pause() {
        mVLCInstance.pause();
        isPlaying = false;

        for (IMediaPlayerCallback callback : mediaPlayerCallback){
            callback.onMediaPause(mPlaylist.get(mCurrentPlayIndex));
        }
    }

    public void stop() {
        mVLCInstance.stop();
        isPlaying = false;

        for (IMediaPlayerCallback callback : mediaPlayerCallback){
            callback.onMediaStop(mPlaylist.get(mCurrentPlayIndex));
        }
    }

    public void setTime(long time) {
        mVLCInstance.setTime(time);
    }

    public long getTime() {
        // Returns 0 after releasePlayer instead of calling into a destroyed instance.
        if (mVLCInstance == null) {
            return 0;
        }
        return mVLCInstance.getTime();
    }

    public long getLength() {
        if (mVLCInstance == null) {
            return 0;
        }
        return mVLCInstance.getLength();
    }

    public void setPosition(float position) {
        mVLCInstance.setPosition(position);
    }

    public ArrayList<VLCMedia> getMediaList() {
        return mPlaylist;
    }

    public void playNext(){
        // Needs at least two items; with one item nothing happens, even under CYCLE_SINGLE.
        if (mVLCInstance == null || mPlaylist.size() <= 1) {
            return;
        }

        int nextSongIndex = getNextSongIndex();

        // -1 means the end of the order was reached with no wrap, so playback and listeners are
        // left untouched.
        if (nextSongIndex != -1) {
            playByIndex(nextSongIndex);
            // Listeners first get onMediaPlay from playByIndex, then onMediaPlayNext.
            for (IMediaPlayerCallback callback : mediaPlayerCallback){
                callback.onMediaPlayNext(getPlayingMedia(), mCurrentPlayIndex);
            }
        }
    }

    public void playPrevious() {
        if (mVLCInstance == null || mPlaylist.size() <= 1) {
            return;
        }

        int previousSongIndex = getPreviousSongIndex();

        if (previousSongIndex != -1) {
            playByIndex(previousSongIndex);
            for (IMediaPlayerCallback callback : mediaPlayerCallback){
                callback.onMediaPlayPrevious(getPlayingMedia(), mCurrentPlayIndex);
            }
        }
    }

    /**
     * Example with 4 items at index 3: NONE gives -1 and CYCLE_ALL gives 0. With shuffle order [C,
     * A, D, B] and D current, the result is B's index in the playlist.
     */
    public int getNextSongIndex() {
        Random random = new Random();

        int index = mCurrentPlayIndex;

        // The shuffle branches find the current item in the shuffled copy and map its neighbour
        // back to a playlist index with indexOf.
        if (isShuffle() && getPlayBackType() == PlayBackType.NONE) {
            index = mShufflePlaylist.indexOf(mPlaylist.get(mCurrentPlayIndex));

            if (index == mShufflePlaylist.size() - 1) {
                return -1;
            } else {
                VLCMedia vlcMedia = mShufflePlaylist.get(index + 1);
                return mPlaylist.indexOf(vlcMedia);
            }
        } else if (isShuffle() && getPlayBackType() == PlayBackType.CYCLE_ALL){
            index = mShufflePlaylist.indexOf(mPlaylist.get(mCurrentPlayIndex));

            if (index + 1 >= mShufflePlaylist.size()) {
                index = 0;
            } else {
                index = index + 1;
            }

            VLCMedia vlcMedia = mShufflePlaylist.get(index);
            return mPlaylist.indexOf(vlcMedia);

        } else if (!isShuffle() && getPlayBackType() == PlayBackType.NONE) {
            if (mCurrentPlayIndex == mPlaylist.size() - 1) {
                return -1;
            } else {
                return mCurrentPlayIndex + 1;
            }
        } else if (!isShuffle() && getPlayBackType() == PlayBackType.CYCLE_ALL) {
            index = index + 1;

            if (index > mPlaylist.size() - 1) {
                index = 0;
            }

            return index;
        }else if (getPlayBackType() == PlayBackType.CYCLE_SINGLE){
            return index;
        } else {
            return -1;
        }
    }

    /**
     * Mirror of getNextSongIndex: CYCLE_SINGLE is checked first and repeats the current index,
     * NONE stops at the first item, and CYCLE_ALL wraps to the last.
     */
    public int getPreviousSongIndex() {
        Random random = new Random();

        int index = mCurrentPlayIndex;

        if (getPlayBackType() == PlayBackType.CYCLE_SINGLE) {
            return index;
        }

        if (isShuffle() && getPlayBackType() == PlayBackType.NONE) {
            index = mShufflePlaylist.indexOf(mPlaylist.get(mCurrentPlayIndex));

            if (index == 0) {
                return -1;
            } else {
                VLCMedia vlcMedia = mShufflePlaylist.get(index - 1);
                return mPlaylist.indexOf(vlcMedia);
            }
        }else if (isShuffle() && getPlayBackType() == PlayBackType.CYCLE_ALL) {
            index = mShufflePlaylist.indexOf(mPlaylist.get(mCurrentPlayIndex));

            if (index - 1 < 0) {
                index = mShufflePlaylist.size() - 1;
            } else {
                index = index - 1;
            }

            VLCMedia vlcMedia = mShufflePlaylist.get(index);
            return mPlaylist.indexOf(vlcMedia);

        } else if (!isShuffle() && getPlayBackType() == PlayBackType.NONE) {
            if (mCurrentPlayIndex == 0) {
                return -1;
            } else {
                return mCurrentPlayIndex - 1;
            }
        } else if (!isShuffle() && getPlayBackType() == PlayBackType.CYCLE_ALL) {
            index = index - 1;

            if (index < 0) {
                index = mPlaylist.size() - 1;
            }

            return index;
        } else {
            return -1;
        }
    }

    public void PlayBackTypeStateChange() {

    }

    /**
     * Empties both lists but leaves mCurrentPlayIndex as it was, so set a valid index before
     * playing again.
     */
    public void clearPlaylist() {
        mPlaylist.clear();
        mShufflePlaylist.clear();
    }

    public void ShuffleStateChange() {
        if (isShuffle()) {
            mShufflePlaylist.clear();
            // The copy follows the playlist order at this moment; later addMedia or
            // moveMediaThrough calls only reach it when shuffle is set again.
            mShufflePlaylist = (ArrayList<VLCMedia>) mPlaylist.clone();
            Collections.shuffle(mShufflePlaylist);

            int index = 0;

            // index ends as the current item's position in the shuffled copy, or stays 0 if that
            // item is not found.
            for (VLCMedia vlcMedia : mShufflePlaylist) {
                if (vlcMedia.equals(mPlaylist.get(mCurrentPlayIndex))){
                    index = mShufflePlaylist.indexOf(vlcMedia);
                }
            }

            // keep the currently playing media at the head of the shuffled list
            Collections.swap(mShufflePlaylist, 0, index);
        }
    }

    /**
     * Example: [A, B, C] with from 0 and to 2 becomes [B, C, A]. mCurrentPlayIndex is not
     * adjusted, so a caller moving the playing item must update it through setmCurrentPlayIndex.
     */
    public void moveMediaThrough(int from, int to) {
        VLCMedia vlcMedia = mPlaylist.get(from);
        mPlaylist.remove(from);
        mPlaylist.add(to, vlcMedia);
    }
}
