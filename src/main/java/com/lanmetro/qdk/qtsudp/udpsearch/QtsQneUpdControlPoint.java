package com.lanmetro.qdk.qtsudp.udpsearch;

/**
 * Broadcast search for QNE devices: the broadcast request on the given port.
 */
public class QtsQneUpdControlPoint extends QtsUdpControllPoint
{
    public QtsQneUpdControlPoint(int port)
    {
        super(port);
    }
}
