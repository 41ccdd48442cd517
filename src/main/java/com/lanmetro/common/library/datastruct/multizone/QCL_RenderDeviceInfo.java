/*
 * Pairs a renderer's identity and address fields, all kept as strings, with an optional player
 * status object.
 */
package com.lanmetro.common.library.datastruct.multizone;

/** A media renderer on the NAS's network and, when it is active, its player state. */
public class QCL_RenderDeviceInfo {

    /**
     * Even maxVolume and active are strings as given; each field is null until set.
     */
    private String deviceID, deviceName, deviceType, ip, mac, maxVolume, active;
    /**
     * Null until set; the getter returns the same object that was set, so changes made through it
     * are shared.
     */
    private QCL_DmcPlayerStatus dmcPlayerStatus;

    public void setDeviceID(String deviceID) { this.deviceID = deviceID; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public void setIp(String ip) { this.ip = ip; }
    public void setMac(String mac) { this.mac = mac; }
    public void setMaxVolume(String maxVolume) { this.maxVolume = maxVolume; }
    public void setActive(String active) { this.active = active; }
    public QCL_DmcPlayerStatus getDmcPlayerStatus() { return dmcPlayerStatus; }
    public void setDmcPlayerStatus(QCL_DmcPlayerStatus status) { dmcPlayerStatus = status; }
}
