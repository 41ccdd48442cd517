/*
 * Holds the mutable state of one command, filled in by setters and read back through plain
 * getters, with no locking anywhere. Only the cancel flag is volatile, so a cancel() on one thread
 * is seen by another thread that polls isCancelled(). cancel() can interrupt only the connection
 * last passed to setHttpUrlConnection. Because reset() clears just the cancel flag and the error
 * code, every other value stays in place when the same object is used for a later command.
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.zendavel.tutkcontroller.VlinkController1_1;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Carries one command's (mostly a login's) outcome and state between the screen, the login handler and the
 * NAS calls: error code, cancel flag (cancel also drops the open connection), the address that answered,
 * redirect target, 2-step data, and the search app's install state.
 */
public class QBW_CommandResultController {

    /**
     * Volatile so that a write from the thread calling cancel() becomes visible to a worker thread
     * polling isCancelled() without any synchronization.
     */
    private volatile boolean cancelled = false;
    /**
     * 0 is both the starting value and the value reset() restores.
     */
    private int errorCode = 0;
    /**
     * Stays set until it is replaced, because nothing here clears it after a request ends;
     * cancel() disconnects whatever it holds at that moment.
     */
    private HttpURLConnection httpUrlConnection;
    private boolean continueLogin = false;
    private String lastConnectionIP = "";
    private String lastConnectionPort = "";
    /**
     * Starts at -1, while the other int fields start at 0, and reset() does not restore it.
     */
    private int lastConnectIPType = -1;
    private int lastMyQNAPcloudLinkVersion = 0;
    private int lastMyQNAPcloudLinkConnectType = 0;
    private String newIP = "";
    private String redirectIpAddress = "";
    private String redirectPort = "";
    private String lostPhone = "";
    private String emergencyTryCount = "";
    private String emergencyTryLimit = "";
    private String securityCode = "";
    private String securityAnswer = "";
    private Object qdkSystem;
    private int stationStatus = 0;
    private int stationInstallStatus = 0;
    private int stationDownloadingProgress = 0;
    private int stationInstallingProgress = 0;
    /**
     * Final and never replaced, so it only grows through setVolumeInfoArrayList; neither reset()
     * nor any other method here empties it.
     */
    private final ArrayList<QCL_VolumeInfo> volumeInfoList = new ArrayList<>();
    private VlinkController1_1 vlinkController;
    private int cloudWithVlinkStatus = 0;

    public void cancel() {
        // The flag is set before the disconnect, so code that fails because the connection was
        // dropped already sees isCancelled() return true.
        cancelled = true;
        // Reads the field once, so the null check and the disconnect use the same reference even
        // if setHttpUrlConnection runs in between.
        HttpURLConnection connection = httpUrlConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    public boolean isCancelled() { return cancelled; }
    /**
     * Leaves the connection, the addresses, the 2-step values, the volume list and the search app
     * state as they were.
     */
    public void reset() { cancelled = false; errorCode = 0; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    /**
     * Passing null means a later cancel() only sets the flag and has no connection to drop.
     */
    public void setHttpUrlConnection(HttpURLConnection connection) { httpUrlConnection = connection; }
    public boolean isContinueLogin() { return continueLogin; }
    public void setContinueLogin(boolean continueLogin) { this.continueLogin = continueLogin; }
    public String getLastConnectionIP() { return lastConnectionIP; }
    public void setLastConnectionIP(String ip) { lastConnectionIP = ip; }
    public String getLastConnectionPort() { return lastConnectionPort; }
    public void setLastConnectionPort(String port) { lastConnectionPort = port; }
    public int getLastConnectIPType() { return lastConnectIPType; }
    public void setLastConnectIPType(int type) { lastConnectIPType = type; }
    public int getLastMyQNAPcloudLinkVersion() { return lastMyQNAPcloudLinkVersion; }
    public void setLastMyQNAPcloudLinkVersion(int version) { lastMyQNAPcloudLinkVersion = version; }
    public int getLastMyQNAPcloudLinkConnectType() { return lastMyQNAPcloudLinkConnectType; }
    public void setLastMyQNAPcloudLinkConnectType(int type) { lastMyQNAPcloudLinkConnectType = type; }
    /** An address the login handler is switching to ("" when none). */
    public String getNewIP() { return newIP; }
    public void setNewIP(String newIP) { this.newIP = newIP; }
    public String getRedirectIpAddress() { return redirectIpAddress; }
    public void setRedirectIpAddress(String ip) { redirectIpAddress = ip; }
    public String getRedirectPort() { return redirectPort; }
    public void setRedirectPort(String port) { redirectPort = port; }
    public String getLostPhone() { return lostPhone; }
    public void setLostPhone(String lostPhone) { this.lostPhone = lostPhone; }
    public String getEmergencyTryCount() { return emergencyTryCount; }
    public void setEmergencyTryCount(String count) { emergencyTryCount = count; }
    public String getEmergencyTryLimit() { return emergencyTryLimit; }
    public void setEmergencyTryLimit(String limit) { emergencyTryLimit = limit; }
    public String getSecurityCode() { return securityCode; }
    public void setSecurityCode(String code) { securityCode = code; }
    public String getSecurityAnswer() { return securityAnswer; }
    public void setSecurityAnswer(String answer) { securityAnswer = answer; }
    public Object getQdkSystem() { return qdkSystem; }
    public void setQdkSystem(Object system) { qdkSystem = system; }
    /** 1: search app installed but disabled, 2: not installed. */
    public int getStationStatus() { return stationStatus; }
    public void setStationStatus(int status) { stationStatus = status; }
    public int getStationInstallStatus() { return stationInstallStatus; }
    public void setStationInstallStatus(int status) { stationInstallStatus = status; }
    public int getStationDownloadingProgress() { return stationDownloadingProgress; }
    public void setStationDownloadingProgress(int progress) { stationDownloadingProgress = progress; }
    public int getStationInstallingProgress() { return stationInstallingProgress; }
    public void setStationInstallingProgress(int progress) { stationInstallingProgress = progress; }
    /**
     * Returns the live list itself, so changes a caller makes to it alter this object's state.
     */
    public ArrayList<QCL_VolumeInfo> getVolumeInfoArrayList() { return volumeInfoList; }
    /**
     * Despite the name, appends one item rather than replacing the list; adding the same volume
     * twice stores it twice.
     */
    public void setVolumeInfoArrayList(QCL_VolumeInfo volumeInfo) { volumeInfoList.add(volumeInfo); }
    public VlinkController1_1 getVlinkController() { return vlinkController; }
    public void setVlinkController(VlinkController1_1 controller) { vlinkController = controller; }
    public int getCloudWithVlinkStatus() { return cloudWithVlinkStatus; }
    public void setCloudWithVlinkStatus(int status) { cloudWithVlinkStatus = status; }
}
