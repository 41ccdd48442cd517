package com.zendavel.qnapcloudlinkp2p;

import cloudlinkP2P.CallbackContext;

/** The context a P2P session reports with its state changes: stamped with the session's creation time. */
public class QUTKCallbackContext extends CallbackContext {
    public final long createTime;

    public QUTKCallbackContext(long createTime) {
        this.createTime = createTime;
    }
}
