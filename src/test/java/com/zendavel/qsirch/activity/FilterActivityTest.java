/*
 * Drives FilterActivity from the search page. A WAV file is added so the results include a
 * duration group, a query is run, and the filter screen is built from the intent the page starts.
 * Each value tap is counted as a new request in nas.requests, and Clear all must uncheck every
 * value. A custom size under 1 KB is set through its dialog, and applying the filters must narrow
 * five results to two.
 */
package com.zendavel.qsirch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.qsirch.Choices;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.SearchPageTestBase;
import com.zendavel.qsirch.fragment.OnlineSearchFragment;
import com.zendavel.qsirch.models.SearchTool;
import com.zendavel.qsirch.models.SearchToolValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** The filter screen opened from the search page: values of one group OR-ed, groups AND-ed, custom size. */
@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest extends SearchPageTestBase {

    /**
     * Finds the value by group key and display text, expands its group and clicks its row at the
     * flat position. Returns that position, or fails naming the group/value pair when none
     * matches.
     */
    private int click(ExpandableListView list, String groupKey, String value) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            if (!groupKey.equals(((SearchTool) a.getGroup(g)).getKey())) continue;
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (value.equals(((SearchToolValue) a.getChild(g, c)).getValue().getDisplay())) {
                    // A child of a collapsed group has no flat list position, so the group is
                    // expanded first.
                    list.expandGroup(g);
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(a.getChildView(g, c, false, null, list), flat, 0);
                    return flat;
                }
            }
        }
        throw new AssertionError(groupKey + "/" + value);
    }

    @Test
    public void categoriesOrSizeAndAppliedToTheResults() throws Exception {
        // 8000 samples per second, 8-bit mono: 16000 bytes are 16000 frames, which is 2 seconds.
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false); // a 2-second sound: a duration filter
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]), format, 16000),
                AudioFileFormat.Type.WAVE, new File(root, "Multimedia/pop.wav"));
        BasePageActivity page = Robolectric.buildActivity(BasePageActivity.class).setup().get();
        OnlineSearchFragment fragment = (OnlineSearchFragment) page.getSupportFragmentManager().findFragmentByTag("OnlineSearchFragment");
        // Five results: the four base files plus pop.wav.
        waitFor(() -> fragment.getSearchResultAdapter() != null && fragment.getSearchResultAdapter().getSearchResults().size() == 5);
        EditText query = page.findViewById(androidx.appcompat.R.id.search_src_text);
        query.setText("p"); // in all five names
        // IME_ACTION_SEARCH runs the query as the keyboard's search key would.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits until the localization list has been requested and the filter icon is visible.
        waitFor(() -> fragment.getSearchResultAdapter() != null && requested("GET /qsirch/v5.1.0/api/list-localization")
                && page.findViewById(R.id.filter_imageview).isShown());
        Choices.tap(page.getWindow().getDecorView(), page.getString(R.string.str_filter));
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        ExpandableListView list = filter.findViewById(R.id.filter_list);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        int g = 0;
        while (!"duration_group_raw".equals(((SearchTool) a.getGroup(g)).getKey())) g++;
        assertEquals("Duration", ((TextView) a.getGroupView(g, false, null, list).findViewById(R.id.filter_group_name)).getText().toString());
        assertEquals("Under 1 minute", ((SearchToolValue) a.getChild(g, 0)).getValue().getDisplay());
        // The count before tapping, so each later wait counts only new requests.
        int before = nas.requests.size();
        click(list, "category", "Documents");
        click(list, "category", "Music");
        // Two taps, two more requests.
        waitFor(() -> nas.requests.size() >= before + 2);
        // Clear all, in the screen's bar, unchecks every value and asks again with no tools
        Choices.shown(filter.getWindow().getDecorView(), filter.getString(R.string.str_clear_all)).performClick();
        // Clear all adds one more request: before + 3.
        waitFor(() -> nas.requests.size() >= before + 3);
        ExpandableListAdapter cleared = list.getExpandableListAdapter();
        for (int i = 0; i < cleared.getGroupCount(); i++)
            for (int c = 0; c < cleared.getChildrenCount(i); c++) assertFalse(((SearchToolValue) cleared.getChild(i, c)).getValue().isChecked());
        click(list, "category", "Documents");
        click(list, "category", "Music");
        // Two more taps bring the count to before + 5.
        waitFor(() -> nas.requests.size() >= before + 5);
        // The custom size row opens a dialog; its flat position is kept to scroll back to it.
        int customRow = click(list, "size", filter.getString(R.string.custom_size));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.size_compare)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.size_number)).setText("1");
        // Compare choice 1 with the number 1 gives the <1KB value checked below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Scrolling the row into view lays out its views so they can be found by text.
        list.setSelection(customRow); // scrolled down to it
        TextView customSize = Choices.shown(list, filter.getString(R.string.custom_size)), value = Choices.shown(list, "<1KB");
        // Both texts must share a parent, and the value must start at or below the name's bottom
        // edge.
        assertTrue(value.getParent() == customSize.getParent() && value.getTop() >= customSize.getBottom()); // under its name
        filter.findViewById(R.id.apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Robolectric returns no result by itself, so the filter's RESULT_OK is handed back to the
        // page.
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, new Intent());
        // Of the five files, only the 10- and 20-byte ones are under 1 KB; with the size AND-ed to
        // the two categories, two results remain.
        waitFor(() -> fragment.getSearchResultAdapter() != null && fragment.getSearchResultAdapter().getSearchResults().size() == 2);
    }
}
