/*
 * Shared integer codes for package types, package install states, volume-choice modes and volume
 * status. Each "unknown" or "none" case uses -1, so 0 is a valid value in every group.
 */
package com.zendavel.qdk.qtshttp.system;

public class SYSDefineValue {

    /**
     * Package types run from 0 to 9 with no gaps, which makes them usable as array indexes. NONE
     * is -1 and falls outside that range.
     */
    public static final int APP_CENTER_QPKG_TYPE_VIDEO_STATION = 0;
    public static final int APP_CENTER_QPKG_TYPE_PHOTO_STATION = 1;
    public static final int APP_CENTER_QPKG_TYPE_MUSIC_STATION = 2;
    public static final int APP_CENTER_QPKG_TYPE_DOWNLOAD_STATION = 3;
    public static final int APP_CENTER_QPKG_TYPE_QMAIL_AGENT = 4;
    public static final int APP_CENTER_QPKG_TYPE_QVRPRO_BETA = 5;
    public static final int APP_CENTER_QPKG_TYPE_QVRPRO_OFFICIAL = 6;
    public static final int APP_CENTER_QPKG_TYPE_QSYNC_STATION = 7;
    public static final int APP_CENTER_QPKG_TYPE_QVRPRO_GUARD = 8;
    public static final int APP_CENTER_QPKG_TYPE_QSIRCH_AGENT = 9;
    public static final int APP_CENTER_QPKG_TYPE_NONE = -1;


    /**
     * States 0 through 5 are real states, and -1 marks an unrecognised one. Note that NULL is 4,
     * not a sentinel.
     */
    public static final int APP_CENTER_QPKG_STATUS_QUEUE = 0;
    public static final int APP_CENTER_QPKG_STATUS_DOWNLOAD = 1;
    public static final int APP_CENTER_QPKG_STATUS_DOWNLOAD_COMPLETE = 2;
    public static final int APP_CENTER_QPKG_STATUS_INSTALL = 3;
    public static final int APP_CENTER_QPKG_STATUS_NULL = 4;
    public static final int APP_CENTER_QPKG_STATUS_COMPLETE = 5;
    public static final int APP_CENTER_QPKG_STATUS_UNKNOWN = -1;


    public static final int QPKG_TO_VOLUME_CHOOSE_TO_DEFAULT_ONLY = 0;
    public static final int QPKG_TO_VOLUME_CHOOSE_TO_INSTALL = 1;
    public static final int QPKG_TO_VOLUME_CHOOSE_TO_MIGRATE = 2;
    /**
     * Numerically 3 equals INSTALL | MIGRATE (1 | 2), so the combined mode can be tested bitwise
     * against the two single modes.
     */
    public static final int QPKG_TO_VOLUME_CHOOSE_TO_INSTALL_MIGRATE = 3;

    /**
     * Only READY (0) and UNKNOWN (-1) are defined, so any other status value has no named constant
     * here.
     */
    public static final int VOLUME_STATUS_UNKNOWN = -1;
    public static final int VOLUME_STATUS_READY = 0;
}
