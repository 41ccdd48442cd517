package com.zendavel.qdk.qtshttp.videostationpro;

/** What an active media renderer plays. State: 0 play, 1 stop, 2 pause; play mode: 0 normal, 1 repeat. */
public interface VSDMCPlayerStatusEntry {

    String getAppType();

    String getCurrentTime();

    String getCurrTrack();

    String getDeviceName();

    boolean isMute();

    int getPlayerState();

    String getPlayerType();

    String getPlaylistOwner();

    String getPlaylistTag();

    String getPlaylistTitle();

    int getPlayMode();

    String getTotalTime();

    String getTotalTracks();

    String getTrackContent();

    String getTrackContentType();

    String getTrackType();

    String getVolume();
}
