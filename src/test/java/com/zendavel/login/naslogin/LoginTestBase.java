/*
 * Shared JUnit fixture for the login screen tests. Before each test it starts a NasStandIn on a
 * fresh temporary folder and marks the region check and EOS screen as already handled. It also
 * empties the logged-in server list and makes DownloadService bindable. After each test it stops
 * the NAS. Subclasses save servers with saveServer, switch auto-login with autoLogin, and wait on
 * results that arrive later with waitFor.
 */
package com.zendavel.login.naslogin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.zendavel.login.common.CommonResource;
import com.zendavel.login.common.ServerControlManager;
import com.zendavel.qsirch.application.AppInstance;
import com.zendavel.qsirch.service.DownloadService;
import com.zendavel.qsirch.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.util.function.BooleanSupplier;

import standin.NasStandIn;

/** A NAS stand-in on 127.0.0.1 (user admin / secret) and a login screen past its first-run pages. */
public abstract class LoginTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected NasStandIn nas;
    protected Context context;

    @Before
    public void startNas() throws Exception {
        nas = NasStandIn.start(tmp.newFolder("nas"), 0, 0, "admin", "secret");
        context = RuntimeEnvironment.getApplication();
        QCL_RegionUtil.setAlreadyCheckRegion(context);
        AppInstance.getInstance().setAlreadyShowEOS(true);
        // LOGGEDIN_QCL_SERVERS is static, so servers logged in by an earlier test would otherwise
        // still be listed.
        CommonResource.LOGGEDIN_QCL_SERVERS.clear();
        registerDownloadService();
    }

    /** The download service the main screens bind to, started as the system does. */
    public static void registerDownloadService() {
        // Robolectric does not create bound services on its own. Mapping the component to the
        // binder of a created DownloadService makes bindService for it deliver that binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class),
                Robolectric.buildService(DownloadService.class).create().get().onBind(null));
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    /** Saves a server the way the editor does, as the user would type it. */
    protected QCL_Server saveServer(String name, String user, String password) {
        QCL_Server server = new QCL_Server();
        server.setName(name);
        server.setHost("127.0.0.1");
        // Both the port and the system port point at the NAS's HTTP port.
        server.setPort(String.valueOf(nas.httpPort()));
        server.setSystemPort(String.valueOf(nas.httpPort()));
        server.setUsername(user);
        server.setPassword(password);
        ServerControlManager.getInstance(context).newServer(server);
        // newServer does not hand back the ID, so it is read back as the latest one; this relies
        // on no other server being saved in between.
        server.setUniqueID(ServerControlManager.getInstance(context).getLatestServerUniqueID());
        return server;
    }

    protected void autoLogin(boolean on) {
        AppPreferences.getAppPreferences(context).putBoolean("is_auto_login", on);
    }

    /** Runs the main looper until the condition holds (work on other threads included). */
    protected static void waitFor(BooleanSupplier condition) {
        // Runs up to 300 rounds of 50 ms, about 15 seconds. The looper is idled before each check.
        // An interrupt is rethrown unchecked because the method declares no exceptions, and the
        // test fails with a message if the condition never holds.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }
}
