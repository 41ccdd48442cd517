package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * The NAS's answer to the app's LAN search, on 127.0.0.1 at a port picked at run time: every
 * search request (header "NASD", command 0) gets one answer (command 1) with the NAS's name,
 * model, id, firmware and its http/https ports as tags.
 */
public class UdpDiscovery implements Closeable {
    public final int port;
    public volatile int requests;
    private final DatagramSocket socket;
    private final byte[] answer;

    public UdpDiscovery(String name, String model, String cuid, int httpPort, int httpsPort) throws Exception {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        port = socket.getLocalPort();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {'N', 'A', 'S', 'D', 0, 1, 0x02, 0x11, 0x32, 0x4a, 0x5b, 0x6c});
        tag(out, 1, text(name));
        tag(out, 40, text(model));
        tag(out, 41, text(model));
        tag(out, 73, text(model.toUpperCase()));
        tag(out, 629, text(cuid));
        tag(out, 2, new byte[] {5, 1, 0});
        tag(out, 32, new byte[] {1});
        tag(out, 53, new byte[] {(byte) (httpPort >> 8), (byte) httpPort});
        tag(out, 259, new byte[] {1});
        tag(out, 263, new byte[] {(byte) (httpsPort >> 8), (byte) httpsPort});
        answer = out.toByteArray();
        Thread t = new Thread(this::serve, "UdpDiscovery");
        t.setDaemon(true);
        t.start();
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
                    socket.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                }
            } catch (Exception e) {
                // closed
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
