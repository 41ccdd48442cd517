/*
 * Base for the search-page tests. Before each test it builds a small folder tree in a JUnit
 * temporary folder, starts NasStandIn on it, and puts one logged-in QCL_Session into the static
 * CommonResource.LOGGEDIN_QCL_SERVERS. That session points at the server's http port on 127.0.0.1.
 * After each test the list is emptied and the server is stopped. Subclasses use the protected nas,
 * search and root fields, add files with file(), run the main looper with waitFor until
 * asynchronous replies land, and check the server's request log with requested().
 */
package com.zendavel.qsirch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.login.common.CommonResource;
import com.zendavel.login.naslogin.LoginTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.NasStandIn;
import standin.SearchApi;

/**
 * A NAS stand-in serving a few files, and the logged-in session the login leaves behind
 * (CommonResource.LOGGEDIN_QCL_SERVERS) pointing at it over http on 127.0.0.1.
 */
public abstract class SearchPageTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected NasStandIn nas;
    protected SearchApi search;
    protected File root;

    @Before
    public void startNas() throws Exception {
        // a finger's touch mode, as on a phone: no view takes focus by itself when a screen opens
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        root = tmp.newFolder("nas");
        // The four files are 10, 20, 3000 and 3000 bytes; BasePageActivityTest waits for exactly
        // four results and FilterActivityTest for five after adding one, so a new file here
        // changes those counts.
        file("Public/docs/report.pdf", 10);
        file("Public/docs/report-2024.docx", 20);
        file("Public/pics/beach.jpg", 3000);
        file("Multimedia/song.mp3", 3000);
        nas = NasStandIn.start(root, 0, 0, "admin", "secret");
        search = SearchApi.of(nas);
        QCL_Server server = new QCL_Server();
        server.setUniqueID("nas-1");
        server.setName("standin");
        server.setHost("127.0.0.1");
        server.setLastConnectAddr("127.0.0.1");
        // The port is read from the running server, so the server must be started before the
        // server record and session are built.
        server.setLastConnectPort(String.valueOf(nas.httpPort()));
        server.setSSL("0");
        // The sid comes from nas.newSid(), which ties the session to this server instance rather
        // than to a fixed value.
        QCL_Session session = new QCL_Session("standin", "127.0.0.1", "admin", "secret", true, nas.newSid(),
                String.valueOf(nas.httpPort()), "0", "5.1.0", "127.0.0.1", "");
        session.setServer(server);
        // The list is static and outlives a test, so it is cleared before the new session is
        // added; otherwise a session from an earlier test would stay first.
        CommonResource.LOGGEDIN_QCL_SERVERS.clear();
        CommonResource.LOGGEDIN_QCL_SERVERS.add(session);
        LoginTestBase.registerDownloadService();
    }

    @After
    public void stopNas() {
        // Cleared before stopping, so no later code finds a session for a port that is no longer
        // served.
        CommonResource.LOGGEDIN_QCL_SERVERS.clear();
        nas.stop();
    }

    protected void file(String path, int size) throws Exception {
        File f = new File(root, path);
        // mkdirs creates nested folders such as Public/docs; the content is size zero bytes, so
        // only the name and length matter.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected void waitFor(BooleanSupplier condition) {
        // 200 rounds with a 50 ms sleep give about 10 s. Each round first idles the main looper so
        // callbacks posted there by network threads run, then checks the condition.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The request log is added to the failure message to show what the app did ask for.
        fail("condition not met in 10 s " + nas.requests);
    }

    /**
     * True if any logged request begins with prefix, so a method-and-path prefix matches whatever
     * query string follows it.
     */
    protected boolean requested(String prefix) {
        return nas.requests.stream().anyMatch(r -> r.startsWith(prefix));
    }
}
