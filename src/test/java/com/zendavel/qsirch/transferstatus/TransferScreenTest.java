package com.zendavel.qsirch.transferstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.lanmetro.common.library.database.QCL_DownloadDatabaseManager;
import com.zendavel.qsirch.Choices;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.fragment.CompleteBackgroundTaskFragment;
import com.zendavel.qsirch.fragment.IncompleteBackgroundTaskFragment;
import com.zendavel.qsirch.models.Search;
import com.zendavel.qsirch.service.DownloadTestBase;
import com.zendavel.qsirch.util.UIUtils;
import com.zendavel.qsirch.widget.TransferListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import standin.FileStationApi;

/** The transfer screen's two tabs list the downloads; each row's sheet and the menu act on them. */
@RunWith(RobolectricTestRunner.class)
public class TransferScreenTest extends DownloadTestBase {
    /**
     * The activity that queues downloads and launches the screen; the menu test queues from it
     * again later.
     */
    private Activity start;
    private BackgroundTaskActivity screen;
    /**
     * The list of the tab row last looked at; sheet taps its first child.
     */
    private ListView shown;

    @Test
    public void listsDownloadUntilDone() {
        // Holds the transfer after its first byte, so the row is still downloading when it is
        // checked.
        FileStationApi.hold = new CountDownLatch(1);
        open(result("Public/docs", "report", "pdf", 11));
        TransferListItem row = row(0, R.string.downloading);
        assertEquals("report.pdf", ((TextView) row.findViewById(R.id.textView_SlaveInfo)).getText().toString());
        // Releases the remaining bytes, after which the row moves to the completed tab.
        FileStationApi.hold.countDown();
        row(1, R.string.downloaded);
    }

    @Test
    public void pauseDropsPartFileAndResumeDownloadsWholeFile() throws Exception {
        FileStationApi.hold = new CountDownLatch(1);
        open(result("Public/docs", "report", "pdf", 11));
        sheet(row(0, R.string.downloading), R.id.pause);
        TransferListItem row = row(0, R.string.str_stopped);
        // Pausing removes the part file, so a resume cannot append to a partial one.
        assertFalse(downloaded("report.pdf.download").exists());
        // The held response finishes only after this release, letting the resumed download get the
        // file.
        FileStationApi.hold.countDown();
        sheet(row, R.id.resume);
        row(1, R.string.downloaded);
        assertEquals("report body", new String(Files.readAllBytes(downloaded("report.pdf").toPath())));
    }

    @Test
    public void retryAfterFailureAndRemove() throws Exception {
        open(result("Public/docs", "later", "txt", 5));
        TransferListItem row = row(0, R.string.str_download_failed_waiting_for_retry);
        // The file is created before retrying, so the retry succeeds.
        nasFile("Public/docs/later.txt", "later");
        sheet(row, R.id.retry);
        sheet(row(1, R.string.downloaded), R.id.delete);
        View none = CompleteBackgroundTaskFragment.getInstance().getView().findViewById(R.id.no_task_found_layout);
        // The screen's empty view is shown and the database holds no task rows.
        waitFor(() -> none.getVisibility() == View.VISIBLE && storedTasks() == 0);
    }

    /** Paused for Wi-Fi only while on mobile data: retry asks, then downloads over mobile data. */
    @Test
    public void wifiOnlyRetryOnMobileDataAsksFirst() {
        // Written straight into the preferences instead of through the settings screen.
        app.getSharedPreferences("qsirch_preferences", 0).edit().putBoolean("wifi_only", true).commit();
        network(ConnectivityManager.TYPE_MOBILE);
        open(result("Public/docs", "report", "pdf", 11));
        sheet(row(0, R.string.str_paused_wifi_only), R.id.retry);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(1, R.string.downloaded);
    }

    @Test
    public void menuStopAllStartAllRemoveCompletedRemoveAll() throws Exception {
        nasFile("Public/docs/notes.txt", "notes");
        nasFile("Public/docs/more.txt", "more");
        FileStationApi.hold = new CountDownLatch(1);
        open(result("Public/docs", "report", "pdf", 11), result("Public/docs", "notes", "txt", 5));
        row(0, R.string.downloading);
        menu(R.id.stop_all);
        // Stop all puts every incomplete task into status 5.
        waitFor(() -> service.getDownloadList(false).stream().allMatch(i -> i.mTransferStatus == 5));
        // Released before start all, so the restarted downloads are not held.
        FileStationApi.hold.countDown();
        menu(R.id.start_all_incomplete);
        waitFor(() -> service.getDownloadList(true).size() == 2);
        // A new latch holds the third download, leaving one incomplete task when completed ones
        // are removed.
        FileStationApi.hold = new CountDownLatch(1);
        // Queued while the screen is already open, from the stored activity.
        UIUtils.startDownload(result("Public/docs", "more", "txt", 4), start);
        row(0, R.string.downloading);
        menu(R.id.remove_completed);
        // Only the held download's row stays in the database.
        waitFor(() -> service.getDownloadList(true).isEmpty() && storedTasks() == 1);
        assertEquals(1, service.getDownloadList(false).size());
        menu(R.id.remove_all);
        // The latch is still set here; the base class's teardown counts it down and clears it.
        waitFor(() -> service.getDownloadList(false).isEmpty() && storedTasks() == 0);
    }

    /** Queues the results through their Download action and opens the transfer screen it starts. */
    private void open(Search... results) {
        start = Robolectric.buildActivity(Activity.class).setup().get();
        for (Search r : results) UIUtils.startDownload(r, start);
        // startDownload starts the transfer screen; the test waits until Robolectric has recorded
        // that intent.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        screen = Robolectric.buildActivity(BackgroundTaskActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /** The first row of a tab (0 incomplete, 1 completed) once the screen's poll shows it with the status. */
    private TransferListItem row(int tab, int status) {
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(tab).select();
        Fragment f = tab == 0 ? IncompleteBackgroundTaskFragment.getInstance() : CompleteBackgroundTaskFragment.getInstance();
        // A one-element array lets the polling lambda hand the row back out.
        TransferListItem[] row = new TransferListItem[1];
        waitFor(() -> {
            // The tab's view can be missing before the selected fragment has been created.
            ListView list = f.getView() == null ? null : f.getView().findViewById(R.id.listView_commonlist);
            if (list == null || list.getAdapter() == null || list.getAdapter().isEmpty()) return false;
            // The row is built from the adapter, not read from the list's children, so it holds
            // the latest status.
            row[0] = (TransferListItem) list.getAdapter().getView(0, null, list);
            return app.getString(status).contentEquals(((TextView) row[0].findViewById(R.id.textView_ItemStatus)).getText());
        });
        // The list itself is kept for sheet, because the More tap has to hit a child on the
        // screen.
        shown = f.getView().findViewById(R.id.listView_commonlist);
        return row[0];
    }

    /** Taps More on the shown first row (the row waited for), then the sheet's action. */
    private void sheet(TransferListItem row, int action) {
        Choices.tap(shown.getChildAt(0), app.getString(R.string.str_word_more));
        // The action is looked up in the sheet dialog opened by the tap.
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    private void menu(int item) {
        shadowOf(screen).clickMenuItem(item);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private int storedTasks() {
        // Opens the app's download database with name "qsirch_db" and version 4, and counts all
        // stored task rows.
        return new QCL_DownloadDatabaseManager(app, "qsirch_db", null, 4).queryAll().getCount();
    }
}
