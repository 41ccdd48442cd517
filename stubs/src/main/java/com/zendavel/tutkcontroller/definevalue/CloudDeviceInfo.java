package com.zendavel.tutkcontroller.definevalue;

import java.util.ArrayList;

/** Stand-in for the cloud sign-in client's device record (outside code): a NAS registered to a cloud account. */
public class CloudDeviceInfo {

    private String deviceName = "";
    private String modelName = "";
    private String displayModelName = "";
    private String mac0 = "";
    private String myQNAPcloudAddress = "";
    private String deviceId = "";
    /** 0 own, 1 shared with the account, 4 the account's organization. */
    private int belongType = 0;
    private int internalPort = -1, externalPort = -1, internalSslPort = -1, externalSslPort = -1;
    private ArrayList<String> lanIpV4List = new ArrayList<>();
    private ArrayList<String> wanIpV4List = new ArrayList<>();

    public String getDeviceName() { return deviceName; }
    public String getModelName() { return modelName; }
    public String getDisplayModelName() { return displayModelName; }
    public String getMac0() { return mac0; }
    public String getMyQNAPcloudAddress() { return myQNAPcloudAddress; }
    public String getDeviceId() { return deviceId; }
    public int getBelongType() { return belongType; }
    public int getInternalPort() { return internalPort; }
    public int getExternalPort() { return externalPort; }
    public int getInternalSslPort() { return internalSslPort; }
    public int getExternalSslPort() { return externalSslPort; }
    public ArrayList<String> getLanIpV4List() { return lanIpV4List; }
    public ArrayList<String> getWanIpV4List() { return wanIpV4List; }

    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public void setMac0(String mac0) { this.mac0 = mac0; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setBelongType(int belongType) { this.belongType = belongType; }
    public void setInternalPort(int internalPort) { this.internalPort = internalPort; }
    public void setInternalSslPort(int internalSslPort) { this.internalSslPort = internalSslPort; }
    public void setLanIpV4List(ArrayList<String> lanIpV4List) { this.lanIpV4List = lanIpV4List; }
}
