package com.lanmetro.qdk.qtsudp.udpsearch;

import com.lanmetro.qdk.qtsudp.protocol.QtsUdpProtocols;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Sends the search request to the search address and hands every answer to the event. The request
 * is sent again every second while no answer comes.
 */
public class QtsUdpControllPoint
{
    /**
     * Where requests go: "host" (the port given to the constructor) or "host:port". The app sets
     * it from its settings; the limited broadcast address by default.
     */
    private static volatile String sSearchAddress = "255.255.255.255";

    public static void setSearchAddress(String address)
    {
        if(address != null && !address.trim().isEmpty())
            sSearchAddress = address.trim();
    }

    private final int mPort;
    private final boolean mFromMulticast;
    private DatagramSocket mSocket = null;

    public QtsUdpControllPoint(int port)
    {
        this(port, false);
    }

    protected QtsUdpControllPoint(int port, boolean fromMulticast)
    {
        mPort = port;
        mFromMulticast = fromMulticast;
    }

    /** Opens the socket and sends one request. */
    public synchronized void start() throws SocketException
    {
        stop();
        mSocket = new DatagramSocket();
        mSocket.setBroadcast(true);
        send(mSocket);
    }

    private void send(DatagramSocket socket) throws SocketException
    {
        String host = sSearchAddress;
        int port = mPort;
        int colon = host.lastIndexOf(':');
        if(colon > 0 && host.indexOf(':') == colon)
        {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        byte[] request = QtsUdpProtocols.buildSearchRequest();
        try
        {
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(host), port));
        }
        catch (IOException e)
        {
            throw e instanceof SocketException ? (SocketException) e : new SocketException(e.toString());
        }
    }

    /** Starts, then receives on a thread of its own until stopped. */
    public void asyncStartEx(final QtsUdpPacketReceivedEvent event) throws SocketException
    {
        start();
        final DatagramSocket socket = mSocket;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                byte[] buf = new byte[65535];
                try
                {
                    socket.setSoTimeout(1000);
                    while(!socket.isClosed())
                    {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        try
                        {
                            socket.receive(packet);
                        }
                        catch (SocketTimeoutException e)
                        {
                            try
                            {
                                send(socket);
                            }
                            catch (SocketException sendError)
                            {
                                // sent again on the next timeout while the socket is open
                            }
                            continue;
                        }
                        event.fire(new QtsUdpPacketReceivedEventParam(Arrays.copyOf(buf, packet.getLength()),
                                packet.getAddress().toString(), mFromMulticast));
                    }
                }
                catch (IOException e)
                {
                    // closed by stop()
                }
            }
        }, "QtsUdpControllPoint").start();
    }

    public synchronized void stop()
    {
        if(mSocket != null)
        {
            mSocket.close();
            mSocket = null;
        }
    }

    public void asyncStop()
    {
        stop();
    }
}
