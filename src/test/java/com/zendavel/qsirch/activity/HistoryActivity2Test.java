/*
 * Seeds the history table with two queries through DBUtility and opens the history screen. It
 * checks that its expandable list groups both queries under one day. It then checks that a long
 * press swaps the search bar for the action-mode bar and that closing that bar restores it.
 * Finally, a plain tap must finish the screen with RESULT_FIRST_USER and the tapped query in the
 * result intent. The table is cleared before and after, so rows from other tests don't affect the
 * counts.
 */
package com.zendavel.qsirch.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.database.DBUtility;
import com.zendavel.qsirch.models.HistoryResultItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The history screen: saved queries listed by day; a tapped one goes back to the search page. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivity2Test {

    @Test
    public void listsSavedQueriesAndReturnsTheTappedOne() {
        Context context = RuntimeEnvironment.getApplication();
        // Cleared first, so the group and child counts below see only the two rows inserted here.
        DBUtility.clearHistoryTable(context);
        for (String q : new String[]{"beach", "category:\"Images\" report"}) {
            HistoryResultItem item = new HistoryResultItem();
            // Each row's timestamp is the current time in milliseconds, so both fall on the same
            // day and form a single group.
            item.setCreated_at(String.valueOf(System.currentTimeMillis()));
            item.setUpdated_at(item.getCreated_at());
            item.setQuery(q);
            item.setQuery_by_language("");
            item.setSession_id("");
            DBUtility.insertHistory(context, item, true);
        }
        HistoryActivity2 activity = Robolectric.buildActivity(HistoryActivity2.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ExpandableListView list = activity.findViewById(R.id.history_recyclerview);
        // One group for the single day, with two children for the two inserted queries.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // The first child is kept so that its query can be compared with the result, without
        // assuming which query is listed first.
        HistoryResultItem first = (HistoryResultItem) list.getExpandableListAdapter().getChild(0, 0);

        // A long press opens the selection bar in place of the search bar; closing it brings the search bar back.
        View searchBar = activity.findViewById(R.id.history_searchview);
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, searchBar.getVisibility());
        // The action mode's close button sits in the window decor rather than the activity's
        // content, so it is looked up from the decor view.
        activity.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_mode_close_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, searchBar.getVisibility());

        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        assertEquals(first.getQuery(), shadowOf(activity).getResultIntent().getStringExtra("query"));
        // Cleared again so later tests start with an empty history table.
        DBUtility.clearHistoryTable(context);
    }
}
