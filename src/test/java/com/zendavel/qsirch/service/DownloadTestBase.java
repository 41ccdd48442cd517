package com.zendavel.qsirch.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.login.common.ServerControlManager;
import com.zendavel.login.common.SystemConfig;
import com.zendavel.qsirch.common.QsirchCommonResource;
import com.zendavel.qsirch.fragment.CompleteBackgroundTaskFragment;
import com.zendavel.qsirch.fragment.IncompleteBackgroundTaskFragment;
import com.zendavel.qsirch.models.Search;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.FileStationApi;
import standin.NasStandIn;

/** A NAS stand-in (127.0.0.1) holding Public/docs/report.pdf, a session on it, Wi-Fi and the service. */
public abstract class DownloadTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected NasStandIn nas;
    protected Application app;
    protected QCL_Session session;
    protected DownloadService service;

    @Before
    public void setUpNas() throws Exception {
        nas = NasStandIn.start(tmp.newFolder("nas"), 0, 0, "admin", "secret");
        nasFile("Public/docs/report.pdf", "report body");
        app = RuntimeEnvironment.getApplication();
        forgetFileProviderFolders();
        // storage laid out as on a device: the public Download folder under the storage root
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        network(ConnectivityManager.TYPE_WIFI);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 100000, 100000);
        ShadowStatFs.registerStats(new File(SystemConfig.getDownloadPath(app)), 1000000, 100000, 100000);
        QCL_Server server = new QCL_Server();
        server.setName("nas");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(nas.httpPort()));
        server.setUsername("admin");
        server.setPassword("secret");
        ServerControlManager.getInstance(app).newServer(server);
        server.setUniqueID(ServerControlManager.getInstance(app).getLatestServerUniqueID());
        server.setLastConnectAddr("127.0.0.1");
        server.setLastConnectPort(String.valueOf(nas.httpPort()));
        session = new QCL_Session();
        session.setServer(server);
        session.setSid(nas.newSid());
        session.setSSL("http://");
        session.setQsirchVer("5.1.0");
        QBW_SessionManager.getSingletonObject().addSession(session);
        startService();
        service.removeAllTasks();
    }

    /** A new service, as in a new app process: it restores the queue from the database. */
    protected void startService() {
        Thread manager = ReflectionHelpers.getStaticField(DownloadService.class, "mProcessDownloadListThread");
        if (manager != null) manager.interrupt(); // left running by a test that did not stop its service
        // the service keeps its threads and queue in static fields: start each with new ones
        for (String f : new String[]{"mHandlerThread", "mHandler", "mStatusHandlerThread", "mStatusHandler"})
            ReflectionHelpers.setStaticField(DownloadService.class, f, null);
        ReflectionHelpers.setStaticField(QsirchCommonResource.class, "sDownloadService", null);
        service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
    }

    @After
    public void stopNas() {
        if (FileStationApi.hold != null) FileStationApi.hold.countDown();
        FileStationApi.hold = null;
        stopService();
        nas.stop();
        forgetFileProviderFolders();
        // the transfer screen's tabs are static and stay added to a screen left open: a new process has none
        ReflectionHelpers.setStaticField(IncompleteBackgroundTaskFragment.class, "fragment", null);
        ReflectionHelpers.setStaticField(CompleteBackgroundTaskFragment.class, "fragment", null);
    }

    /** The file provider keeps the folders of the first test that used it: each test's are read again. */
    private static void forgetFileProviderFolders() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Stops the service as the system does, once its threads have let go of the shared queue. */
    protected void stopService() {
        service.onDestroy();
        waitFor(() -> ReflectionHelpers.getStaticField(DownloadService.class, "mProcessDownloadListThread") == null);
    }

    protected File nasFile(String path, String text) throws Exception {
        File f = new File(nas.root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    protected void network(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A search result as the search service returns it. */
    protected Search result(String path, String name, String ext, long size) {
        Search search = new Gson().fromJson("{\"name\":\"" + name + "\",\"extension\":\"" + ext + "\",\"path\":\"" + path
                + "\",\"size\":" + size + "}", Search.class);
        search.setQclSession(session);
        return search;
    }

    protected File downloaded(String name) {
        return new File(SystemConfig.getDownloadPath(app), name);
    }

    /** Runs the main looper until the condition holds (download threads included). */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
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
