package com.zendavel.qdk.qtshttp.videostationpro;

/** A media renderer on the NAS's network, as the video service lists it. */
public interface VSDMCEntry {

    String getDeviceID();

    String getDeviceName();

    String getDeviceType();

    String getIp();

    String getMac();

    String getMaxVolume();

    boolean isActive();

    VSDMCPlayerStatusEntry getPlayerStatusEntry();
}
