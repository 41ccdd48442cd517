package com.zendavel.qdk.qtshttp;

/** The NAS service a login opens. */
public enum QtsHttpStationType {
    QTS_HTTP_STATION_TYPE_SYSTEM
}
