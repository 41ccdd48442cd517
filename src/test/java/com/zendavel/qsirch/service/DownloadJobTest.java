/*
 * Checks that downloads started from results, one at a time or from a selection on the search
 * page, end up as files in the download folder. Server files, result building, the download
 * service, the session and waitFor come from DownloadTestBase. startDownload queues the job and
 * opens the transfer screen. The queue keeps running whether or not that screen is built. The
 * search-page case first installs the storage documents provider, so the folder grant the user
 * picks resolves to a real directory.
 */
package com.zendavel.qsirch.service;

import com.zendavel.login.common.CommonResource;
import com.zendavel.qsirch.activity.BasePageActivity;
import com.zendavel.qsirch.fragment.OnlineSearchFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.zendavel.qsirch.Choices;
import com.zendavel.qsirch.R;
import java.util.function.Function;
import java.util.ArrayList;
import java.util.List;
import android.view.View;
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

import com.zendavel.login.common.SystemConfig;
import com.zendavel.qsirch.activity.StorageDocuments;

import java.io.File;
import java.nio.file.Files;

/** Download on a result's sheet queues it, the transfer screen opens, the file lands in the download folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest extends DownloadTestBase {

    @Test
    public void downloadLandsInDownloadFolder() throws Exception {
        // A plain activity is enough to provide the context that startDownload needs to start the
        // transfer screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The size of 11 matches the 11 bytes of "report body".
        UIUtils.startDownload(result("Public/docs", "report", "pdf", 11), activity);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackgroundTaskActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(BackgroundTaskActivity.class, next).setup();
        waitFor(() -> downloaded("report.pdf").exists());
        assertEquals("report body", new String(Files.readAllBytes(downloaded("report.pdf").toPath())));
        // The service's list must hold exactly the one job, and that job must reach status 2.
        waitFor(() -> service.getDownloadList(true).size() == 1 && service.getDownloadList(true).get(0).mTransferStatus == 2);
    }

    /** Several results: each lands in turn, also while the transfer screen is not open. */
    @Test
    public void queueGoesOnWithoutTransferScreen() throws Exception {
        // The five bytes of "notes" match the size of 5 passed below.
        nasFile("Public/docs/notes.txt", "notes");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIUtils.startDownload(result("Public/docs", "report", "pdf", 11), activity);
        UIUtils.startDownload(result("Public/docs", "notes", "txt", 5), activity);
        waitFor(() -> downloaded("report.pdf").exists() && downloaded("notes.txt").exists());
    }

    /** From the search page: results selected with a long press are downloaded together. */
    @Test
    public void selectedResultsOfTheSearchPageAreDownloaded() throws Exception {
        // The provider must be in place before the page opens, because the folder grant below is
        // resolved through it.
        StorageDocuments.install(app);
        nasFile("Public/docs/notes.txt", "notes");
        nasFile("Public/docs/other.txt", "other");
        // Only the base class's session is logged in, so the page searches a single server.
        CommonResource.LOGGEDIN_QCL_SERVERS.clear();
        CommonResource.LOGGEDIN_QCL_SERVERS.add(session);
        BasePageActivity page = Robolectric.buildActivity(BasePageActivity.class).setup().get();
        OnlineSearchFragment fragment = (OnlineSearchFragment)
                page.getSupportFragmentManager().findFragmentByTag("OnlineSearchFragment");
        waitFor(() -> fragment.getSearchResultAdapter() != null && fragment.getSearchResultAdapter().getSearchResults().size() == 3);
        List<String> names = new ArrayList<>();
        fragment.getSearchResultAdapter().getSearchResults().forEach(r -> names.add(r.getName()));
        RecyclerView list = page.findViewById(R.id.search_result_list);
        // A 6000-pixel-tall layout binds every result row before a holder is looked up by its
        // index.
        Function<String, View> row = name -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 6000);
            return list.findViewHolderForAdapterPosition(names.indexOf(name)).itemView;
        };
        // The long press selects report and starts selection mode, and the tap then adds notes,
        // which leaves other unselected.
        row.apply("report").performLongClick();
        row.apply("notes").performClick();
        Choices.tap(page.getWindow().getDecorView(), page.getString(R.string.found_file_download));
        // the download folder is not granted yet: the user picks it, then the selection downloads
        File folder = new File(SystemConfig.getDownloadPath(app));
        folder.mkdirs();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        // The picked folder comes back as a tree uri from the storage provider.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(StorageDocuments.tree(folder)));
        waitFor(() -> downloaded("report.pdf").exists() && downloaded("notes.txt").exists());
        assertEquals(false, downloaded("other.txt").exists());
        // The static session list is cleared so that later tests do not inherit this session.
        CommonResource.LOGGEDIN_QCL_SERVERS.clear();
    }
}
