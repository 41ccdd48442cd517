package com.lanmetro.common.library.datastruct;

/**
 * One address to try when logging in: host or IP, port, and what kind of address it is (LAN, cloud name,
 * external IP, DDNS, tunnel...).
 */
public class QCL_IPInfoItem {

    private String address = "";
    private String port = "";
    private int connectIPType = 0;
    private String cuid = "";
    private boolean oneTry = false;
    private int myQNAPcloudLinkVersion = 0;
    private int myQNAPcloudLinkConnectType = 0;

    public QCL_IPInfoItem() {
    }

    public QCL_IPInfoItem(String address, String port, int connectIPType) {
        this.address = address;
        this.port = port;
        this.connectIPType = connectIPType;
    }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getPort() { return port; }
    public void setPort(String port) { this.port = port; }
    public int getConnectIPType() { return connectIPType; }
    public void setConnectIPType(int type) { connectIPType = type; }
    public String getCuid() { return cuid; }
    public void setCuid(String cuid) { this.cuid = cuid; }
    /** true: try this address even if an earlier attempt of this login already tried it. */
    public boolean getOneTry() { return oneTry; }
    public void setOneTry(boolean oneTry) { this.oneTry = oneTry; }
    public int getMyQNAPcloudLinkVersion() { return myQNAPcloudLinkVersion; }
    public void setMyQNAPcloudLinkVersion(int version) { myQNAPcloudLinkVersion = version; }
    public int getMyQNAPcloudLinkConnectType() { return myQNAPcloudLinkConnectType; }
    public void setMyQNAPcloudLinkConnectType(int type) { myQNAPcloudLinkConnectType = type; }
}
