package com.zendavel.tutkcontroller.definevalue;

/** Stand-in for the cloud sign-in client's connection record (outside code): how a cloud device is reached. */
public class CloudDeviceConnectionInfo {

    private String vlinkId = "";
    private int internalPort = -1, externalPort = -1, internalSslPort = -1, externalSslPort = -1;
    private String clientPublicIp = "";

    public String getVlinkId() { return vlinkId; }
    public int getInternalPort() { return internalPort; }
    public int getExternalPort() { return externalPort; }
    public int getInternalSslPort() { return internalSslPort; }
    public int getExternalSslPort() { return externalSslPort; }
    public String getClientPublicIp() { return clientPublicIp; }
}
