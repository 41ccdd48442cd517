/*
 * One end-to-end test of the offline screen, built on DownloadTestBase. It writes three files into
 * the download path and installs a StorageDocuments provider. It answers the folder-tree picker
 * with that folder's tree URI, then narrows the list with typed text and drives each choice of the
 * per-file sheet. Detail pages and the media viewer are built from the intents the screen records,
 * and contents handed to other apps are read back through the content resolver. The sheet helper
 * taps the first visible row, so the search text must leave only the wanted file before each call.
 */
package com.zendavel.qsirch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.login.common.SystemConfig;
import com.zendavel.qsirch.Choices;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.service.DownloadTestBase;
import com.zendavel.qsirch.util.SimpleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The offline screen lists the download folder the user granted, searches it, opens its details, opens and sends it to another app, deletes it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobTest extends DownloadTestBase {

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void listSearchDetailsOpenSendDelete() throws Exception {
        // Registers a documents provider, so the tree URI returned to the screen below resolves to
        // the real folder.
        StorageDocuments.install(app);
        File folder = new File(SystemConfig.getDownloadPath(app));
        folder.mkdirs();
        Files.write(new File(folder, "notes.txt").toPath(), "notes".getBytes());
        Files.write(new File(folder, "report.pdf").toPath(), "report body".getBytes());
        // A real 60 by 40 JPEG is written, so the photo holds decodable image data rather than
        // only a .jpg name.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "photo.jpg"));
        OfflineSearchActivity activity = Robolectric.buildActivity(OfflineSearchActivity.class).setup().get();
        // the screen asks for the folder in the system picker; the user picks it
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Replays the picker's result with the folder's tree URI, as if the user had granted that
        // folder.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(StorageDocuments.tree(folder)));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.offline_file_list);
        assertEquals(3, list.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.offline_search_text)).setText("NOTES");
        // The upper-case "NOTES" still keeps notes.txt, so the filter ignores case.
        assertEquals(1, list.getAdapter().getItemCount());
        // Measuring and laying out the RecyclerView creates its child rows, so that getChildAt(0)
        // in sheet has a row to tap.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        sheet(list, R.string.details);
        OfflineDetailPageActivity details = Robolectric.buildActivity(OfflineDetailPageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("notes.txt", ((TextView) details.findViewById(R.id.more_details_filename)).getText().toString());
        // A PDF whose text cannot be read still shows its size and folder
        ((EditText) activity.findViewById(R.id.offline_search_text)).setText("report");
        sheet(list, R.string.details);
        OfflineDetailPageActivity pdf = Robolectric.buildActivity(OfflineDetailPageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // 11 is the byte length of "report body", which is shown even though no text could be read
        // from the PDF.
        assertEquals(SimpleUtils.formatCalculatedSize(11), ((TextView) pdf.findViewById(R.id.more_details_filesize)).getText().toString());
        assertEquals(folder.getPath(), ((TextView) pdf.findViewById(R.id.more_details_path)).getText().toString());
        ((EditText) activity.findViewById(R.id.offline_search_text)).setText("NOTES");
        // Both open choices must start an ACTION_VIEW intent whose content URI reads back the
        // file's text "notes".
        for (int open : new int[]{R.string.found_file_open, R.string.found_file_open_in}) {
            sheet(list, open);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("notes", read(view.getData()));
        }
        sheet(list, R.string.found_file_send);
        // The started intent wraps the actual send intent in EXTRA_INTENT, and that inner intent
        // carries the file as EXTRA_STREAM.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("notes", read(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class)));
        sheet(list, R.string.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(folder, "notes.txt").exists());
        // With notes.txt deleted and the filter still on "NOTES", no rows remain.
        assertEquals(0, list.getAdapter().getItemCount());
        // A photo opens in the app's viewer, whose Info shows the file's sheet without Open and Delete
        ((EditText) activity.findViewById(R.id.offline_search_text)).setText("photo");
        sheet(list, R.string.found_file_open);
        Intent viewing = null; // the viewer starts from a background task; the folder picker's intent is still listed
        // Polls up to 100 times, 20 ms apart, discarding intents without a component (such as the
        // picker's) until the explicit viewer intent shows up.
        for (int i = 0; i < 100 && ((viewing = shadowOf(activity).getNextStartedActivity()) == null || viewing.getComponent() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        MultiMediaViewPagerActivity viewer = Robolectric.buildActivity(MultiMediaViewPagerActivity.class, viewing).setup().get();
        Menu menu = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
        // Choices.item finds the toolbar menu item by its title.
        menu.performIdentifierAction(Choices.item(menu, viewer.getString(R.string.found_file_info)).getItemId(), 0);
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int choice : new int[]{R.string.found_file_open_in, R.string.found_file_send, R.string.details})
            Choices.shown(info, viewer.getString(choice));
        // Info's sheet must hide Open and Delete, while the other three choices checked above stay
        // visible.
        assertFalse(info.findViewById(R.id.file_openButton).isShown() || info.findViewById(R.id.file_deleteButton).isShown());
    }

    /** Taps the file's row, then the sheet's choice with that word; every choice shows its word. */
    private void sheet(RecyclerView list, int word) {
        // Idling first lets a pending filter update bind the rows before the first child is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int choice : new int[]{R.string.found_file_open, R.string.found_file_open_in, R.string.found_file_send, R.string.delete, R.string.details})
            Choices.shown(sheet, app.getString(choice));
        // Choices.shown returns the view showing that word, and that view is what gets clicked.
        Choices.shown(sheet, app.getString(word)).performClick();
    }

    /** What another app reads from the file the app handed it (through the app's file provider). */
    private String read(Uri uri) throws Exception {
        // The file must be handed over as a content URI rather than a file path, and it is read
        // back through the resolver.
        assertEquals("content", uri.getScheme());
        return new String(app.getContentResolver().openInputStream(uri).readAllBytes());
    }
}
