package com.zendavel.qsirch.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.SettingsActivity;
import com.zendavel.qsirch.activity.StorageDocuments;
import com.zendavel.qsirch.fragment.SettingsFragment;
import com.zendavel.qsirch.util.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** The checks a download must pass before it is queued. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest extends DownloadTestBase {

    @Test
    public void refusedWhenStorageHasNoRoomOrFolderOverLimit() throws Exception {
        // Registers one available block for the storage root, far short of the 100000-byte file,
        // so the first download is refused with the out-of-space toast.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIUtils.startDownload(result("Public/docs", "report", "pdf", 100000), activity);
        assertEquals(app.getString(R.string.str_out_of_space), ShadowToast.getTextOfLatestToast());
        // Restores ample room, so the next refusal can only come from the folder limit.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 100000, 100000);
        local("old.txt", "fifteen bytes..");
        // With 15 bytes already in the folder and a limit of 20, the 11-byte download is expected
        // to be refused.
        prefs().putString("local_folder_size", "20").commit();
        // Without the reset, the toast left over from the first refusal would satisfy the next
        // assertion even if no new toast were shown.
        ShadowToast.reset();
        UIUtils.startDownload(result("Public/docs", "report", "pdf", 11), activity);
        assertEquals(app.getString(R.string.str_out_of_space), ShadowToast.getTextOfLatestToast());
        // A refused download is put in neither list: false gives the incomplete list, true the
        // completed one.
        assertTrue(service.getDownloadList(false).isEmpty() && service.getDownloadList(true).isEmpty());
        // With the limit set to 0, the same download is expected to go through.
        prefs().putString("local_folder_size", "0").commit();
        UIUtils.startDownload(result("Public/docs", "report", "pdf", 11), activity);
        waitFor(() -> downloaded("report.pdf").exists());
    }

    @Test
    public void skipExistingKeepsLocalFileOverwriteReplacesIt() throws Exception {
        local("report.pdf", "old");
        SettingsFragment settings = settings();
        rule(settings, 1); // skip
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIUtils.startDownload(result("Public/docs", "report", "pdf", 11), activity);
        // Under the skip rule the task still ends up in the completed list, here with status 6,
        // while the local file keeps its contents.
        waitFor(() -> service.getDownloadList(true).size() == 1 && service.getDownloadList(true).get(0).mTransferStatus == 6);
        assertEquals("old", read("report.pdf"));
        // The same settings fragment is reused, so switching the rule needs no new screen.
        rule(settings, 0); // overwrite
        UIUtils.startDownload(result("Public/docs", "report", "pdf", 11), activity);
        // read returns an empty string while the file is missing or unreadable, so this poll keeps
        // waiting instead of throwing.
        waitFor(() -> read("report.pdf").equals("report body"));
    }

    /** Off Wi-Fi a Wi-Fi-only download waits (7); after a restart the task comes back from the database and downloads on Wi-Fi. */
    @Test
    public void wifiOnlyWaitsThenRestoredTaskDownloads() throws Exception {
        // Clicking the preference turns Wi-Fi-only on, since the preferences start out unset in
        // each test.
        settings().findPreference("wifi_only").performClick();
        network(ConnectivityManager.TYPE_MOBILE);
        UIUtils.startDownload(result("Public/docs", "report", "pdf", 11), Robolectric.buildActivity(Activity.class).setup().get());
        waitFor(() -> service.getDownloadList(false).size() == 1 && service.getDownloadList(false).get(0).mTransferStatus == 7);
        assertFalse(downloaded("report.pdf").exists());
        stopService();
        startService();
        // After the restart the service rebuilds its queue from the database, so the one waiting
        // task reappears in the incomplete list.
        waitFor(() -> service.getDownloadList(false).size() == 1);
        // The network is switched before the tasks are restarted, so the restored task passes the
        // Wi-Fi-only check.
        network(ConnectivityManager.TYPE_WIFI);
        service.startAllIncompletedTasks();
        waitFor(() -> downloaded("report.pdf").exists());
    }

    /** A part file left by a broken-off transfer: the server sends the file from its start, so it must not be appended. */
    @Test
    public void leftoverPartFileIsReplaced() throws Exception {
        local("report.pdf.download", "stale");
        UIUtils.startDownload(result("Public/docs", "report", "pdf", 11), Robolectric.buildActivity(Activity.class).setup().get());
        waitFor(() -> downloaded("report.pdf").exists());
        // An exact match shows that the old part file's "stale" bytes were not kept in front of
        // the new body.
        assertEquals("report body", read("report.pdf"));
    }

    /** With the download folder granted (API 30 and later), the file is written, replaces the old one and is renamed through its document tree. */
    @Test
    public void downloadIntoGrantedFolderGoesThroughDocuments() throws Exception {
        StorageDocuments.install(app);
        local("report.pdf", "old");
        // Grants persistable read and write access to the tree URI of the download folder, which
        // makes the service write through documents.
        app.getContentResolver().takePersistableUriPermission(StorageDocuments.tree(downloaded("report.pdf").getParentFile()),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        UIUtils.startDownload(result("Public/docs", "report", "pdf", 11), Robolectric.buildActivity(Activity.class).setup().get());
        waitFor(() -> read("report.pdf").equals("report body"));
        // The part file must be gone once it has been renamed onto report.pdf.
        assertFalse(downloaded("report.pdf.download").exists());
    }

    /** The settings screen as the user opens it. */
    private SettingsFragment settings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling the main looper lets the fragment transaction commit; otherwise findFragmentById
        // can return null.
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_container);
    }

    /** Taps "When the file exists" and picks the entry. */
    private static void rule(SettingsFragment settings, int entry) {
        settings.findPreference("download_rule").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
        // Idling again lets the chosen value be saved before the next download reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences.Editor prefs() {
        // Mode 0 opens the file privately; it is the same preferences file the service reads.
        return app.getSharedPreferences("qsirch_preferences", 0).edit();
    }

    private void local(String name, String text) throws Exception {
        // The download folder may not exist yet in a fresh test environment.
        downloaded(name).getParentFile().mkdirs();
        Files.write(downloaded(name).toPath(), text.getBytes());
    }

    private String read(String name) {
        try {
            return new String(Files.readAllBytes(downloaded(name).toPath()));
        } catch (Exception e) {
            return "";
        }
    }
}
