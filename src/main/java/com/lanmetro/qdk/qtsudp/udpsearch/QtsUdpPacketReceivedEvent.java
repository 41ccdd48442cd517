package com.lanmetro.qdk.qtsudp.udpsearch;

/**
 * Called on a control point's receive thread for every packet that arrives.
 */
public interface QtsUdpPacketReceivedEvent
{
    public void fire(QtsUdpPacketReceivedEventParam obj);
}
