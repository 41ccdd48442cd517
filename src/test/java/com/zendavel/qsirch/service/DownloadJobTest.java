package com.zendavel.qsirch.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zendavel.qsirch.transferstatus.BackgroundTaskActivity;
import com.zendavel.qsirch.util.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

/** Job 26/27: Download on a result's sheet queues it, the transfer screen opens, the file lands in the download folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest extends DownloadTestBase {

    @Test
    public void downloadLandsInDownloadFolder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIUtils.startDownload(result("Public/docs", "report", "pdf", 11), activity);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackgroundTaskActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(BackgroundTaskActivity.class, next).setup();
        waitFor(() -> downloaded("report.pdf").exists());
        assertEquals("report body", new String(Files.readAllBytes(downloaded("report.pdf").toPath())));
        waitFor(() -> service.getDownloadList(true).size() == 1 && service.getDownloadList(true).get(0).mTransferStatus == 2);
    }

    /** Several results: each lands in turn, also while the transfer screen is not open. */
    @Test
    public void queueGoesOnWithoutTransferScreen() throws Exception {
        nasFile("Public/docs/notes.txt", "notes");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIUtils.startDownload(result("Public/docs", "report", "pdf", 11), activity);
        UIUtils.startDownload(result("Public/docs", "notes", "txt", 5), activity);
        waitFor(() -> downloaded("report.pdf").exists() && downloaded("notes.txt").exists());
    }
}
