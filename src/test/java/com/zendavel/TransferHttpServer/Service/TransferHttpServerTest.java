/*
 * Puts a 100000-byte file on a NasStandIn share and builds its HTTPS get_viewer URL with a fresh
 * sid. It then checks that TransferHttpServer rewrites that URL into a plain HTTP loopback URL.
 * The loopback URL must serve the whole file with its MIME type, and then a requested byte range.
 * Once the server is stopped, getTransferUrl must return null. The After method stops both servers
 * even when an assertion fails midway.
 */
package com.zendavel.TransferHttpServer.Service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import standin.NasStandIn;

/** HTTPS media reach the player through the app's loopback transfer server, also a range when it seeks. */
@RunWith(RobolectricTestRunner.class)
public class TransferHttpServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private NasStandIn nas;
    private TransferHttpServer server;

    @After
    public void stop() {
        // Null checks because a test may fail before either server was created.
        if (server != null) server.stopHttpServer();
        if (nas != null) nas.stop();
    }

    @Test
    public void streamsAnHttpsViewerUrlOverLoopback() throws Exception {
        File dir = new File(tmp.getRoot(), "Public/Music");
        dir.mkdirs();
        byte[] song = new byte[100000];
        // Fills the file with a pattern that changes from byte to byte, so the range check
        // compares real content rather than zeros.
        for (int i = 0; i < song.length; i++) song[i] = (byte) (i * 7);
        Files.write(new File(dir, "my song.mp3").toPath(), song);
        nas = NasStandIn.start(tmp.getRoot(), 0, 0, "admin", "pw");
        String sid = nas.newSid();
        // The file name is percent-encoded in the viewer URL, with the space in my song.mp3
        // written as %20.
        String viewer = "https://127.0.0.1:" + nas.httpsPort() + "/cgi-bin/filemanager/utilRequest.cgi?sid=" + sid
                + "&func=get_viewer&source_path=/Public/Music&source_file=my%20song.mp3";

        server = new TransferHttpServer(RuntimeEnvironment.getApplication());
        assertTrue(server.startHttpServer("server-1"));
        String url = server.getTransferUrl(viewer);
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("/transfer?original-url="));

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, conn.getResponseCode());
        assertEquals("audio/mpeg", conn.getContentType());
        try (InputStream in = conn.getInputStream()) {
            assertArrayEquals(song, in.readAllBytes());
        }
        // The newest request the NAS recorded must be the viewer call, which ties the bytes
        // received to a fetch from the NAS.
        assertTrue(nas.requests.toString(), nas.requests.get(nas.requests.size() - 1).contains("func=get_viewer"));

        conn = (HttpURLConnection) new URL(url).openConnection();
        // The range 1000-1999 is inclusive, so 1000 bytes are expected. The server must answer 206
        // with a Content-Range naming the total of 100000. The body must match copyOfRange(1000,
        // 2000), whose end index is exclusive.
        conn.setRequestProperty("Range", "bytes=1000-1999");
        assertEquals(206, conn.getResponseCode());
        assertEquals("bytes 1000-1999/100000", conn.getHeaderField("Content-Range"));
        try (InputStream in = conn.getInputStream()) {
            assertArrayEquals(Arrays.copyOfRange(song, 1000, 2000), in.readAllBytes());
        }

        server.stopHttpServer();
        assertEquals(null, server.getTransferUrl(viewer));
    }
}
