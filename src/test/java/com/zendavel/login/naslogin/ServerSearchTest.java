/*
 * Drives ServerSearch's LAN discovery against a NasStandIn that answers on a loopback UDP port.
 * The port is written into AppPreferences before each activity is built. The first test waits for
 * the found NAS to appear in the list and taps it. It then checks that the EditServer intent
 * carries the NAS's name, host, ports, firmware and MAC, saves that server and reads the MAC back,
 * and finally checks that the manual entry opens EditServer with no server. The second test aims
 * the search at a socket that never replies and runs the clock past the search time.
 */
package com.zendavel.login.naslogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.login.common.ServerControlManager;
import com.zendavel.mobile.R;
import com.zendavel.qsirch.util.AppPreferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;

import standin.NasStandIn;
import standin.UdpDiscovery;

/** "Add NAS" searches the LAN (at the address of the setting), a found NAS fills the editor. */
@RunWith(RobolectricTestRunner.class)
public class ServerSearchTest {
    /**
     * JUnit gives each test a fresh directory for the NasStandIn's root and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set only by the test that starts a NasStandIn and left null in the other, which is why
     * stop() checks it before stopping.
     */
    private NasStandIn nas;

    @After
    public void stop() {
        if (nas != null) nas.stop();
    }

    private static ServerSearch search(int port) {
        AppPreferences.getAppPreferences(RuntimeEnvironment.getApplication())
                .putString(ServerSearch.PREF_SEARCH_ADDRESS, "127.0.0.1:" + port);
        return Robolectric.buildActivity(ServerSearch.class).setup().get();
    }

    @Test
    public void aFoundNasOpensTheEditorFilledWithItAndManualAnEmptyOne() throws Exception {
        // The NAS accepts user admin with password pw, the same user name typed into the editor
        // further down.
        nas = NasStandIn.start(tmp.getRoot(), 0, 0, "admin", "pw");
        ServerSearch page = search(UdpDiscovery.of(nas).port);
        ListView list = page.findViewById(R.id.IDLV_SERVERS);
        // The discovery reply arrives asynchronously, so this polls up to 100 times, 50 ms apart
        // (about 5 seconds), idling the main looper each round so whatever the reply posted to the
        // UI runs.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());

        shadowOf(list).performItemClick(0);
        // The editor is started for a result, so its intent is taken from the for-result queue
        // rather than the plain started-activity queue.
        Intent editor = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(EditServer.class.getName(), editor.getComponent().getClassName());
        QCL_Server server = editor.getParcelableExtra("server");
        assertEquals(nas.hostName, server.getName());
        assertEquals("127.0.0.1", server.getHost());
        assertEquals(String.valueOf(nas.httpPort()), server.getSystemPort());
        assertEquals(String.valueOf(nas.httpsPort()), server.getSystemSSLPort());
        assertEquals(nas.firmware, server.getFWversion());
        // Saved, the found NAS keeps what only the search told (its MAC) when the list is read back
        assertFalse(server.getMAC0().isEmpty());
        // The editor is built from the very intent the search produced, so it opens on the found
        // server rather than an empty one.
        EditServer edit = Robolectric.buildActivity(EditServer.class, editor).setup().get();
        ((EditText) edit.findViewById(R.id.user_name_edit)).setText("admin");
        ((CheckBox) edit.findViewById(R.id.checkBox_LoginImmediately)).setChecked(false);
        shadowOf(edit).clickMenuItem(R.id.server_edit_done);
        // Saving finishes the editor asynchronously; this waits up to about 5 seconds for
        // isFinishing() while running the main looper's posted work.
        for (int i = 0; i < 100 && !edit.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The MAC read back from the saved list must equal the one the search put in the intent.
        assertEquals(server.getMAC0(), ServerControlManager.getInstance(edit).getServerList().get(0).getMAC0());

        page.findViewById(R.id.IDTV_MANUAL).performClick();
        // The manual entry starts the same editor for a result, but with no "server" extra.
        assertNull(shadowOf(page).getNextStartedActivityForResult().intent.getParcelableExtra("server"));
    }

    @Test
    public void noNasFoundShowsTheNotFoundPanelWhenTheSearchTimeIsUp() throws Exception {
        // Port 0 lets the system pick a free loopback port; nothing reads or answers this socket,
        // so the search gets no reply, and try-with-resources closes it after the checks.
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            ServerSearch page = search(silent.getLocalPort());
            // The real sleep gives the search's own threads time to send. idleFor then advances
            // the main looper's clock 11 seconds so the timed end of the search runs.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            assertTrue(page.findViewById(R.id.IDLINEARLAYOUT_SERVER_NOT_FOUND).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, page.findViewById(R.id.IDRELATIVELAYOUT_PROGRESS_BAR).getVisibility());
        }
    }
}
