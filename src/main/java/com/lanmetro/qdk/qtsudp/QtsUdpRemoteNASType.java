package com.lanmetro.qdk.qtsudp;

/**
 * Kind of a device that answered the search.
 */
public enum QtsUdpRemoteNASType
{
    QTS_UDP_NAS_TYPE_UNKNOWN,
    QTS_UDP_NAS_TYPE_NAS,
    QTS_UDP_NAS_TYPE_QGENIE
}
