package com.lanmetro.qdk.qtsudp.udpsearch;

/**
 * One received packet: its bytes, the sender's address (InetAddress text, may start with "/")
 * and whether it came through the multicast control point.
 */
public class QtsUdpPacketReceivedEventParam
{
    private final byte[] data;
    private final String localAddress;
    private final boolean fromMulticast;

    public QtsUdpPacketReceivedEventParam(byte[] data, String localAddress, boolean fromMulticast)
    {
        this.data = data;
        this.localAddress = localAddress;
        this.fromMulticast = fromMulticast;
    }

    public byte[] getByteArrayData() { return data; }

    public String getLocalAddress() { return localAddress; }

    public boolean isFromMulticast() { return fromMulticast; }
}
