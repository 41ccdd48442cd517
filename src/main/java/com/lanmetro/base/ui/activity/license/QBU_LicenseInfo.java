package com.lanmetro.base.ui.activity.license;

/**
 * One open-source licence in the list: its id (QBU_LicenseDefine), the name shown and the URL of
 * its text.
 */
public class QBU_LicenseInfo {
    private final int mId;
    private final String mDisplayName;
    private final String mUrl;

    public QBU_LicenseInfo(int id, String displayName, String url) {
        mId = id;
        mDisplayName = displayName;
        mUrl = url;
    }

    public String getLicenseDisplayName() {
        return mDisplayName;
    }

    public String getLicenseUrl() {
        return mUrl;
    }
}
