package standin;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The NAS's answer to the app's LAN search, on 127.0.0.1 at a port picked at run time
 * ({@link #port}): every search request (header "NASD", command 0) gets one answer (command 1)
 * with the NAS's host name, model, id, firmware and its http/https ports as tags.
 */
public class UdpDiscovery {
    public final int port;
    public volatile int requests;
    private final NasStandIn nas;
    private final DatagramSocket socket;
    private static final Map<NasStandIn, UdpDiscovery> ALL = new ConcurrentHashMap<>();

    static void register(NasStandIn nas) {
        try {
            ALL.put(nas, new UdpDiscovery(nas));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static UdpDiscovery of(NasStandIn nas) {
        return ALL.get(nas);
    }

    private UdpDiscovery(NasStandIn nas) throws Exception {
        this.nas = nas;
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        port = socket.getLocalPort();
        Thread t = new Thread(this::serve, "UdpDiscovery");
        t.setDaemon(true);
        t.start();
    }

    private byte[] answer() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {'N', 'A', 'S', 'D', 0, 1, 0x02, 0x11, 0x32, 0x4a, 0x5b, 0x6c}, 0, 12);
        tag(out, 1, text(nas.hostName));
        tag(out, 40, text(nas.modelName));
        tag(out, 41, text(nas.modelName));
        tag(out, 73, text(nas.modelName));
        tag(out, 629, text(nas.cuid));
        String[] v = nas.firmware.split("\\.");
        tag(out, 2, new byte[] {Byte.parseByte(v[0]), Byte.parseByte(v[1]), Byte.parseByte(v[2])});
        tag(out, 32, new byte[] {1});
        tag(out, 53, new byte[] {(byte) (nas.httpPort() >> 8), (byte) nas.httpPort()});
        tag(out, 259, new byte[] {1});
        tag(out, 263, new byte[] {(byte) (nas.httpsPort() >> 8), (byte) nas.httpsPort()});
        return out.toByteArray();
    }

    private static byte[] text(String s) {
        return (s + "\0").getBytes(StandardCharsets.UTF_8);
    }

    private static void tag(ByteArrayOutputStream out, int tag, byte[] data) {
        out.write(tag >> 8); out.write(tag);
        out.write(data.length >> 8); out.write(data.length);
        out.write(data, 0, data.length);
    }

    private void serve() {
        byte[] buf = new byte[1500];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                if (p.getLength() >= 12 && new String(buf, 0, 4, StandardCharsets.US_ASCII).equals("NASD") && buf[5] == 0) {
                    requests++;
                    byte[] a = answer();
                    socket.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
                }
            } catch (Exception e) {
                // closed
            }
        }
    }
}
