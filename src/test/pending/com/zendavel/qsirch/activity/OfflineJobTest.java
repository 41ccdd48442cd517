package com.zendavel.qsirch.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.service.DownloadTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

/** Job 28: the offline screen lists a downloaded file; its sheet's Details opens the details page. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobTest extends DownloadTestBase {

    @Test
    public void listsDownloadedFileAndOpensDetails() throws Exception {
        // the user chose a download folder on the storage and granted its root in the folder chooser
        QBW_ChooseFolderWithPermission.setAsDownloadFolderPath(app, Environment.getExternalStorageDirectory() + "/Download");
        app.getContentResolver().takePersistableUriPermission(DocumentsContract.buildTreeDocumentUri(
                "com.android.externalstorage.documents", "primary:"), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        downloaded("x").getParentFile().mkdirs();
        Files.write(downloaded("notes.txt").toPath(), "notes".getBytes());
        OfflineSearchActivity activity = Robolectric.buildActivity(OfflineSearchActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.offline_file_list) != null);
        RecyclerView list = activity.findViewById(R.id.offline_file_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        assertEquals("notes.txt", ((TextView) list.getChildAt(0).findViewById(R.id.offline_item_name)).getText().toString());
        list.getChildAt(0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.file_detailButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflineDetailPageActivity.class.getName(), next.getComponent().getClassName());
        OfflineDetailPageActivity details = Robolectric.buildActivity(OfflineDetailPageActivity.class, next).setup().get();
        assertEquals("notes.txt", ((TextView) details.findViewById(R.id.more_details_filename)).getText().toString());
    }
}
