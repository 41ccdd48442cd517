package com.lanmetro.qdk.qtsudp.udpsearch;

/**
 * Search whose answers are marked as coming by multicast (the devices it finds are flagged as QNE
 * servers by the controller). Same request and search address as the broadcast search.
 */
public class QtsMulticastControllPoint extends QtsUdpControllPoint
{
    public QtsMulticastControllPoint()
    {
        this(8097);
    }

    private QtsMulticastControllPoint(int port)
    {
        super(port, true);
    }
}
