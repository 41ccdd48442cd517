/*
 * Holds one renderer's playback report as plain text. Each setter stores its value as given, with
 * no parsing or checks, so times, track counts, mute and volume stay strings in whatever form the
 * sender used.
 */
package com.lanmetro.common.library.datastruct.multizone;

/** What a media renderer is playing. */
public class QCL_DmcPlayerStatus {

    /**
     * All eighteen fields start null and stay null until their own setter runs; setting one never
     * touches another.
     */
    private String status, appType, currTime, currTrack, deviceName, mute, playListOwner, playListTag, playMode,
            playerState, playerType, playlistTitle, totalTime, totalTracks, trackContent, trackContentType, trackType, volume;

    public void setStatus(String v) { status = v; }
    public void setAppType(String v) { appType = v; }
    public void setCurrTime(String v) { currTime = v; }
    public void setCurrTrack(String v) { currTrack = v; }
    public void setDeviceName(String v) { deviceName = v; }
    public void setMute(String v) { mute = v; }
    public void setPlayListOwner(String v) { playListOwner = v; }
    public void setPlayListTag(String v) { playListTag = v; }
    public void setPlayMode(String v) { playMode = v; }
    public void setPlayerState(String v) { playerState = v; }
    public void setPlayerType(String v) { playerType = v; }
    public void setPlaylistTitle(String v) { playlistTitle = v; }
    public void setTotalTime(String v) { totalTime = v; }
    public void setTotalTracks(String v) { totalTracks = v; }
    public void setTrackContent(String v) { trackContent = v; }
    public void setTrackContentType(String v) { trackContentType = v; }
    public void setTrackType(String v) { trackType = v; }
    public void setVolume(String v) { volume = v; }
}
