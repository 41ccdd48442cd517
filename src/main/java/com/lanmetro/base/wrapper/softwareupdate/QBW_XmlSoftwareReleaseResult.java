/*
 * Carries one parse's answer: whether a newer version exists, that version, and its download URLs.
 * The setters are package-private, so only the parser in this package fills it.
 */
package com.lanmetro.base.wrapper.softwareupdate;

import java.util.ArrayList;

/** What the software release list says about one application on one platform. */
public class QBW_XmlSoftwareReleaseResult {
    private boolean hasNewVersion = false;
    private String newVersion = "";
    /**
     * The list is returned directly, not copied, so the parser appends to it and callers see the
     * live list.
     */
    private final ArrayList<String> downloadUrlList = new ArrayList<>();

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public ArrayList<String> getDownloadUrlList() {
        return downloadUrlList;
    }
}
