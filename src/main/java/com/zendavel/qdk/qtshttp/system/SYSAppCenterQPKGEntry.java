package com.zendavel.qdk.qtshttp.system;

/** One app package of the NAS's app center (its name by type) and its state as the NAS last reported it. */
public class SYSAppCenterQPKGEntry {

    private int qpkgType = SYSDefineValue.APP_CENTER_QPKG_TYPE_NONE;
    boolean installed;
    boolean enabled;
    int qpkgStatus = SYSDefineValue.APP_CENTER_QPKG_STATUS_UNKNOWN;
    int percent = -1;

    public void setQpkgType(int type) {
        qpkgType = type;
    }

    /** The package's name on the NAS (the qname of the app requests). */
    String getQpkgName() {
        return qpkgType == SYSDefineValue.APP_CENTER_QPKG_TYPE_QSIRCH_AGENT ? "SearchService" : "";
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** One of SYSDefineValue.APP_CENTER_QPKG_STATUS_*. */
    public int getQpkgStatus() {
        return qpkgStatus;
    }

    public int getQpkgDownloadPercent() {
        return qpkgStatus == SYSDefineValue.APP_CENTER_QPKG_STATUS_DOWNLOAD ? percent : -1;
    }

    public int getQpkgInstallPercent() {
        return qpkgStatus == SYSDefineValue.APP_CENTER_QPKG_STATUS_INSTALL ? percent : -1;
    }
}
