/*
 * Listener for playback events; next and previous events also carry the new item's index in the
 * player's playlist.
 */
package com.zendavel.medialibrary.vlc;

public interface IMediaPlayerCallback {
    public void onMediaPlay(VLCMedia vlcMedia);
    public void onMediaPause(VLCMedia vlcMedia);
    public void onMediaPlayNext(VLCMedia vlcMedia, int index);
    public void onMediaPlayPrevious(VLCMedia vlcMedia, int index);
    public void onMediaStop(VLCMedia vlcMedia);
}
