/*
 * Holds the values read from one NAS's search answer, exposed only through getters. A Builder
 * fills one private instance field by field. Its build returns that same instance, not a copy:
 * setters called on the Builder after build still change the returned object, and repeated builds
 * return one object. Strings left unset stay "" and flags stay false. nasCuid is the only value
 * that can be changed after building.
 */
package com.lanmetro.qdk.qtsudp;

/**
 * A NAS found by the UDP search, as read from its answer packet. Ports are strings, "-1" when the
 * service is off or unknown. Built with {@link Builder}.
 */
public class QtsUdpRemoteNAS
{
    /**
     * Every String field may be set to null through the Builder; its getter then returns null
     * instead of "".
     */
    private String serverName = "";
    private String ipAddress = "";
    private boolean configured = false;
    /**
     * Ports are kept as text, so callers must parse them and must treat "-1" as no port.
     */
    private String systemPort = "-1";
    private String secureSystemPort = "-1";
    private String webServerPort = "-1";
    private String secureWebServerPort = "-1";
    private String macAddress = "";
    private String identifiedMACValue = "";
    private String firmwareVersion = "";
    private boolean isSecureWebEnable = false;
    private boolean isSecureAdminEnable = false;
    private String modelName = "";
    private String internalModelName = "";
    private String displayModelName = "";
    private String mycloudnas = "";
    private boolean isQneServer = false;
    private boolean isForceSSL = false;
    /**
     * The Builder has no setter for this field; it stays "" until setNasCuid is called on the
     * built object.
     */
    private String nasCuid = "";

    public String getServerName() { return serverName; }
    public String getIpAddress() { return ipAddress; }
    public boolean isConfigured() { return configured; }
    public String getSystemPort() { return systemPort; }
    public String getSecureSystemPort() { return secureSystemPort; }
    public String getWebServerPort() { return webServerPort; }
    public String getSecureWebServerPort() { return secureWebServerPort; }
    public String getMacAddress() { return macAddress; }
    public String getIdentifiedMACValue() { return identifiedMACValue; }
    public String getFirmwareVersion() { return firmwareVersion; }
    public boolean isSecureWebEnable() { return isSecureWebEnable; }
    public boolean isSecureAdminEnable() { return isSecureAdminEnable; }
    public String getModelName() { return modelName; }
    public String getInternalModelName() { return internalModelName; }
    public String getDisplayModelName() { return displayModelName; }
    public String getMycloudnas() { return mycloudnas; }
    public boolean isQneServer() { return isQneServer; }
    public boolean isForceSSL() { return isForceSSL; }
    public String getNasCuid() { return nasCuid; }

    /**
     * This is the only mutator on the built object, and it accepts any value, including null.
     */
    public void setNasCuid(String nasCuid) { this.nasCuid = nasCuid; }

    public static class Builder
    {
        /**
         * One instance is created with the Builder. Every setter writes straight into it, and each
         * returns the Builder so calls can be chained.
         */
        private final QtsUdpRemoteNAS nas = new QtsUdpRemoteNAS();

        public Builder setServerName(String v) { nas.serverName = v; return this; }
        public Builder setIpAddress(String v) { nas.ipAddress = v; return this; }
        public Builder setConfigured(boolean v) { nas.configured = v; return this; }
        public Builder setSystemPort(String v) { nas.systemPort = v; return this; }
        public Builder setSecureSystemPort(String v) { nas.secureSystemPort = v; return this; }
        public Builder setWebServerPort(String v) { nas.webServerPort = v; return this; }
        public Builder setSecureWebServerPort(String v) { nas.secureWebServerPort = v; return this; }
        public Builder setMacAddress(String v) { nas.macAddress = v; return this; }
        public Builder setIdentifiedMACValue(String v) { nas.identifiedMACValue = v; return this; }
        public Builder setFirmwareVersion(String v) { nas.firmwareVersion = v; return this; }
        public Builder setIsSecureWebEnable(boolean v) { nas.isSecureWebEnable = v; return this; }
        public Builder setIsSecureAdminEnable(boolean v) { nas.isSecureAdminEnable = v; return this; }
        public Builder setModelName(String v) { nas.modelName = v; return this; }
        public Builder setInternalModelName(String v) { nas.internalModelName = v; return this; }
        public Builder setDisplayModelName(String v) { nas.displayModelName = v; return this; }
        public Builder setMycloudnas(String v) { nas.mycloudnas = v; return this; }
        public Builder setIsQneServer(boolean v) { nas.isQneServer = v; return this; }
        public Builder setIsForceSSL(boolean v) { nas.isForceSSL = v; return this; }

        /**
         * This hands out the Builder's own instance, so a Builder should not be reused for a
         * second NAS.
         */
        public QtsUdpRemoteNAS build() { return nas; }
    }
}
