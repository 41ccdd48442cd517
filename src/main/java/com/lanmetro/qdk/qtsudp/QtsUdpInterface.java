package com.lanmetro.qdk.qtsudp;

/**
 * What a NAS searcher on the local network offers: start, stop, and telling the kind of a found device.
 */
public interface QtsUdpInterface
{
    public boolean startSearchNAS();

    public boolean stopSearchNAS();

    public QtsUdpRemoteNASType GetRemoteNASType(QtsUdpRemoteNAS udpRemoteNAS);
}
