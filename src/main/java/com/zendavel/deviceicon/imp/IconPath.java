package com.zendavel.deviceicon.imp;

/**
 * Where the icon of one NAS model is stored.
 */
public class IconPath {
    public String path;

    public IconPath(String path) {
        this.path = path;
    }
}
