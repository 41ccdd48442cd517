package com.zendavel.qnapcloudlinkp2p;

/** Settings of the cloud-link client. */
public class CloudAPIController {
    /** Logs each step of a P2P session in detail. */
    public static boolean mIsOpenDetailLog = false;
}
