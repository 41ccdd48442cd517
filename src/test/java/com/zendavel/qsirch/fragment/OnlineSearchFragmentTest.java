package com.zendavel.qsirch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.login.common.CommonResource;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.SearchPageTestBase;
import com.zendavel.qsirch.activity.BasePageActivity;
import com.zendavel.qsirch.database.DBUtility;
import com.zendavel.qsirch.models.Category;
import com.zendavel.qsirch.models.HistoryResultItem;
import com.zendavel.qsirch.models.SuggestionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search page (BasePageActivity + OnlineSearchFragment) against the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSearchFragmentTest extends SearchPageTestBase {

    private BasePageActivity activity;
    private OnlineSearchFragment fragment;

    private void open() {
        activity = Robolectric.buildActivity(BasePageActivity.class).setup().get();
        fragment = (OnlineSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("OnlineSearchFragment");
        waitFor(() -> rows() == 4);
    }

    private int rows() {
        return fragment.getSearchResultAdapter() == null ? -1 : fragment.getSearchResultAdapter().getSearchResults().size();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(String text) {
        EditText edit = activity.findViewById(androidx.appcompat.R.id.search_src_text);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void opensWithLatestModifiedThenShowsTypedQueryResults() {
        open();
        assertTrue(requested("GET /qsirch/v1/api/about"));
        assertEquals(activity.getString(R.string.str_latest_modified), text(R.id.search_result_text));
        type("report");
        waitFor(() -> rows() == 2);
        assertTrue(requested("POST /qsirch/v5.1.0/api/search?q=report&"));
        assertTrue(text(R.id.search_result_count).contains("2"));
    }


    @Test
    public void suggestionChildBecomesATagAndKeepsTheTypedKeyword() {
        open();
        type("report");
        waitFor(() -> rows() == 2);
        fragment.onQueryTextChange("repo");
        ExpandableListView list = activity.findViewById(R.id.suggestion_list);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        android.widget.ExpandableListAdapter a = list.getExpandableListAdapter();
        int g = 0;
        while (!"name".equals(((SuggestionItem) a.getGroup(g)).getKey())) g++;
        int c = 0;
        while (!"report-2024".equals(((Category) a.getChild(g, c)).getDisplay())) c++;
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
        waitFor(() -> requested("POST /qsirch/v5.1.0/api/search?q=report+name%3A%22report-2024%22&"));
        waitFor(() -> rows() == 1);
    }

    @Test
    public void categoryAndFolderTagsNarrowTheResults() {
        open();
        RecyclerView categories = activity.findViewById(R.id.predefined_category_list);
        categories.measure(0, 0);
        categories.layout(0, 0, 1000, 2000);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> rows() == 1);
        assertTrue(requested("POST /qsirch/v5.1.0/api/search?q=category%3A%22Images%22&"));
        fragment.onActivityResult(870, Activity.RESULT_OK, new Intent().putExtra("search_directory_path", "/Multimedia"));
        waitFor(() -> rows() == 0);
        assertTrue(requested("POST /qsirch/v5.1.0/api/search?q=category%3A%22Images%22+path%3A%22%2FMultimedia%22&"));
    }

    @Test
    public void sortAndPullToRefreshAskTheServerInThatOrder() {
        open();
        type("report");
        waitFor(() -> rows() == 2);
        fragment.searchWithSort("name", "desc");
        waitFor(() -> requested("GET /qsirch/v5.1.0/api/search?q=report&") && rows() == 2
                && "report".equals(fragment.getSearchResultAdapter().getSearchResults().get(0).getName()));
        fragment.onRefresh();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(() -> nas.requests.stream().filter(r -> r.contains("sort_by=name&sort_dir=desc")).count() == 2);
    }

    @Test
    public void pagesOf50UntilTheServerTotalIsShown() throws Exception {
        for (int i = 0; i < 60; i++) file("Public/many/file" + i + ".txt", 1);
        activity = Robolectric.buildActivity(BasePageActivity.class).setup().get();
        fragment = (OnlineSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("OnlineSearchFragment");
        waitFor(() -> rows() == 50);
        RecyclerView list = activity.findViewById(R.id.search_result_list);
        list.scrollToPosition(49);
        list.layout(0, 0, 1000, 1000);
        waitFor(() -> rows() == 64);
        assertTrue(nas.requests.stream().anyMatch(r -> r.contains("limit=50&offset=50")));
        assertFalse(nas.requests.stream().anyMatch(r -> r.contains("offset=100")));
    }

    @Test
    public void twoServersHalveThePageAndSumTheirTotals() {
        QCL_Server second = new QCL_Server(CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer());
        second.setUniqueID("nas-2");
        QCL_Session session = new QCL_Session(CommonResource.LOGGEDIN_QCL_SERVERS.get(0));
        session.setServer(second);
        CommonResource.LOGGEDIN_QCL_SERVERS.add(session);
        activity = Robolectric.buildActivity(BasePageActivity.class).setup().get();
        fragment = (OnlineSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("OnlineSearchFragment");
        waitFor(() -> rows() == 8);
        assertTrue(nas.requests.stream().anyMatch(r -> r.contains("limit=25&offset=0")));
        assertFalse(nas.requests.stream().anyMatch(r -> r.contains("offset=25")));
    }

    @Test
    public void searchedQueriesAreKeptLocallyUpTo100() {
        open();
        DBUtility.clearHistoryTable(activity);
        activity.getSharedPreferences("qsirch_preferences", Context.MODE_PRIVATE).edit().putBoolean("historySetting", true).commit();
        for (int i = 0; i < 100; i++) {
            HistoryResultItem item = new HistoryResultItem();
            item.setCreated_at(String.valueOf(1000000000000L + i));
            item.setUpdated_at(item.getCreated_at());
            item.setQuery("old" + i);
            item.setQuery_by_language("");
            item.setSession_id("");
            DBUtility.insertHistory(activity, item, false);
        }
        type("report");
        waitFor(() -> rows() == 2);
        java.util.ArrayList<HistoryResultItem> all = DBUtility.getAllHistoriesByCreateTime(activity);
        assertEquals(100, all.size());
        assertEquals("report", all.get(0).getQuery());
        assertEquals("old1", all.get(99).getQuery());
        DBUtility.clearHistoryTable(activity); // the database connection is process-wide
    }
}
