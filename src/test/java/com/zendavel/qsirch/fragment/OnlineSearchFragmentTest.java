/*
 * Drives the search page through its visible controls and checks both the rows shown and the
 * requests the NAS side recorded. Server-side files, exclusions and the request log come from
 * SearchPageTestBase, along with waitFor for polling asynchronous work. open builds the page and
 * waits for the initial listing. The helpers tap, tapWord, moreMenu, type and clickCategory act
 * the way a user would, and each one reads the activity and fragment fields, so those fields must
 * be set first, either by open or by the tests that build the page themselves.
 */
package com.zendavel.qsirch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.login.common.CommonResource;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.Choices;
import com.zendavel.qsirch.SearchPageTestBase;
import com.zendavel.qsirch.activity.BasePageActivity;
import com.zendavel.qsirch.activity.NASFileSelectionActivity;
import com.zendavel.qsirch.activity.ShareLinkActivity;
import com.zendavel.qsirch.database.DBUtility;
import com.zendavel.qsirch.models.Category;
import com.zendavel.qsirch.models.HistoryResultItem;
import com.zendavel.qsirch.models.ShareItem;
import com.zendavel.qsirch.models.SuggestionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The search page (BasePageActivity + OnlineSearchFragment) against the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSearchFragmentTest extends SearchPageTestBase {

    /**
     * Each test assigns these before calling any helper, and every helper reads them.
     */
    private BasePageActivity activity;
    private OnlineSearchFragment fragment;

    /**
     * The fragment is found by tag, and the wait on four rows holds until the default listing has
     * arrived from the server.
     */
    private void open() {
        activity = Robolectric.buildActivity(BasePageActivity.class).setup().get();
        fragment = (OnlineSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("OnlineSearchFragment");
        waitFor(() -> rows() == 4);
    }

    /**
     * Returns -1 while the adapter has not been created, which keeps "not loaded yet" apart from
     * an empty result of 0.
     */
    private int rows() {
        return fragment.getSearchResultAdapter() == null ? -1 : fragment.getSearchResultAdapter().getSearchResults().size();
    }

    private String text(int id) {
        return text(activity, id);
    }

    /**
     * This static form also reads views from other activities, such as the folder picker.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a view the user can see. */
    private void tap(View view) {
        // isShown also checks every ancestor, so a control hidden behind a closed panel fails the
        // test instead of being clicked where no user could reach it.
        assertTrue(view.isShown());
        view.performClick();
    }

    private void tap(int id) {
        tap(activity.findViewById(id));
    }

    /** The icon control showing that word, found by its word and tapped there. */
    private void tapWord(View root, int word) {
        Choices.tap(root, activity.getString(word));
    }

    private void tapWord(int word) {
        tapWord(activity.getWindow().getDecorView(), word);
    }

    /** More menu: the item with that title. */
    private void moreMenu(int title) {
        // The popup is opened through its visible More control, and the item is then triggered by
        // id on the most recent popup menu.
        tapWord(R.string.str_word_more);
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        menu.performIdentifierAction(Choices.item(menu, activity.getString(title)).getItemId(), 0);
    }

    private void type(String text) {
        // The search view's inner edit text is used here, and sending the search action submits
        // the query the same way the keyboard's search key does.
        EditText edit = activity.findViewById(androidx.appcompat.R.id.search_src_text);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void opensWithLatestModifiedThenShowsTypedQueryResults() {
        open();
        assertTrue(requested("GET /qsirch/v1/api/about"));
        assertEquals(activity.getString(R.string.str_latest_modified), text(R.id.search_result_text));
        assertTrue(activity.findViewById(R.id.search_result_text).isShown());
        type("report");
        waitFor(() -> rows() == 2);
        // The typed word appears URL-encoded in the search request.
        assertTrue(requested("POST /qsirch/v5.1.0/api/search?q=report&"));
        assertTrue(text(R.id.search_result_count).contains("2"));
        for (int id : new int[]{R.id.search_result_count, R.id.filter_imageview, R.id.more_menu, R.id.select_folder}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }


    @Test
    public void suggestionChildBecomesATagAndKeepsTheTypedKeyword() {
        open();
        type("report");
        waitFor(() -> rows() == 2);
        ((EditText) activity.findViewById(androidx.appcompat.R.id.search_src_text)).setText("repo");
        ExpandableListView list = activity.findViewById(R.id.suggestion_list);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        android.widget.ExpandableListAdapter a = list.getExpandableListAdapter();
        int g = 0;
        while (!"name".equals(((SuggestionItem) a.getGroup(g)).getKey())) g++;
        int c = 0;
        while (!"report-2024".equals(((Category) a.getChild(g, c)).getDisplay())) c++;
        // The group and child indexes are packed and turned into the flat list position that
        // performItemClick expects.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
        // The decoded query is: report name:"report-2024". The typed keyword stays ahead of the
        // new tag.
        waitFor(() -> requested("POST /qsirch/v5.1.0/api/search?q=report+name%3A%22report-2024%22&"));
        waitFor(() -> rows() == 1);
        tapWord(R.string.str_word_tags);
        // Deleting the only tag searches again with just the keyword, which brings the two rows
        // back.
        tapWord(((ViewGroup) activity.findViewById(R.id.tagview_ll)).getChildAt(0), R.string.delete);
        waitFor(() -> rows() == 2);
    }

    /**
     * The list may not have been laid out yet, so measuring and laying it out creates the holders
     * that findViewHolderForAdapterPosition needs. Without this step it can return null.
     */
    private void clickCategory(int position) {
        RecyclerView categories = activity.findViewById(R.id.predefined_category_list);
        if (!categories.isShown()) tapWord(R.string.str_word_category); // a search in progress may have opened it
        categories.measure(0, 0);
        categories.layout(0, 0, 1000, 2000);
        tap(categories.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void categoryTagNarrowsAndDeletingOneOrClearingAllSearchesWhatIsLeft() {
        open();
        clickCategory(0);
        waitFor(() -> rows() == 1);
        type("report");
        // The decoded query is: category:"Images" report. The category tag is placed before the
        // typed word, and the combination matches no row.
        waitFor(() -> requested("POST /qsirch/v5.1.0/api/search?q=category%3A%22Images%22+report&") && rows() == 0);
        ViewGroup tags = activity.findViewById(R.id.tagview_ll);
        tapWord(tags.getChildAt(0), R.string.delete);
        waitFor(() -> requested("POST /qsirch/v5.1.0/api/search?q=report&") && rows() == 2);
        // Once the tag is deleted, the refine counter shows zero.
        assertEquals(activity.getString(R.string.str_refine) + ": 0", text(R.id.refine_text));
        clickCategory(4);
        waitFor(() -> rows() == 1);
        tapWord(R.string.str_clear_all);
        waitFor(() -> rows() == 4);
        assertEquals(0, tags.getChildCount());
        clickCategory(0);
        waitFor(() -> rows() == 1);
        tapWord(R.string.str_word_tags); // clear-all closed the tag bar: its arrow opens it again
        tapWord(R.string.str_clear_all);
        waitFor(() -> rows() == 4 && tags.getChildCount() == 0);
    }

    @Test
    public void folderPickedOnTheNasBecomesAPathTag() throws Exception {
        open();
        // A new file is added under Public/R&D, and /Public/pics is marked as excluded on the
        // server, so the picker shows that folder but refuses it.
        file("Public/R&D/plans/plan.txt", 1);
        search.excludeDirs.add("/Public/pics");
        tap(R.id.select_folder);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is built from the intent the page started. Its result is handed back by hand
        // further down, because nothing delivers it automatically here.
        NASFileSelectionActivity picker = Robolectric.buildActivity(NASFileSelectionActivity.class, started.intent).setup().get();
        ListView folders = picker.findViewById(R.id.file_list);
        waitFor(() -> folders.getCount() == 2);
        folders.performItemClick(null, 1, 0);
        waitFor(() -> requested("GET /qsirch/v5.1.0/api/list-dirs?path=/Public&") && "Public".equals(text(picker, R.id.txt_toolbar_title)));
        // Entry 2 in /Public is the excluded pics folder, and it shows the disabled folder icon.
        ImageView pics = folders.getAdapter().getView(2, null, folders).findViewById(R.id.img_folder_icon);
        assertEquals(R.drawable.ic_disfolder, shadowOf(pics.getDrawable()).getCreatedFromResId());
        folders.performItemClick(null, 2, 0);
        // Tapping the excluded folder opens a "can't be selected" dialog instead of opening the
        // folder.
        assertEquals(picker.getString(R.string.cant_be_selected),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        folders.performItemClick(null, 0, 0);
        waitFor(() -> "R&D".equals(text(picker, R.id.txt_toolbar_title)) && folders.getCount() == 1);
        // The excluded folder's contents are never requested.
        assertFalse(requested("GET /qsirch/v5.1.0/api/list-dirs?path=/Public/pics"));
        picker.findViewById(R.id.btn_apply).performClick();
        // The picker's result code and data are passed back to the page as the activity result.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The decoded query is: path:"/Public/R&D". Both the slashes and the ampersand are
        // percent-encoded.
        waitFor(() -> requested("POST /qsirch/v5.1.0/api/search?q=path%3A%22%2FPublic%2FR%26D%22&") && rows() == 1);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void gridSwitchThenSelectionSelectedAllOrSharedAsLinkOrNow() {
        open();
        moreMenu(R.string.str_switch_view);
        RecyclerView list = activity.findViewById(R.id.search_result_list);
        assertTrue(((GridLayoutManager) list.getLayoutManager()).getSpanCount() > 1);
        // Names are captured in adapter order. The item function idles the main looper so holders
        // are bound before it looks one up by that index.
        java.util.List<String> names = fragment.getSearchResultAdapter().getSearchResults().stream().map(r -> r.getName())
                .collect(java.util.stream.Collectors.toList());
        java.util.function.Function<String, View> item = name -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return list.findViewHolderForAdapterPosition(names.indexOf(name)).itemView;
        };
        assertEquals(2, list.getChildViewHolder(item.apply("beach")).getItemViewType());
        // A long press starts selection mode, which shows the select-all control.
        item.apply("beach").performLongClick();
        // Select all sits above the list, over no row
        TextView all = Choices.shown(activity.getWindow().getDecorView(), activity.getString(R.string.select_all));
        int[] at = new int[2], listAt = new int[2];
        all.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        // The bottom edge of select-all must be at or above the top of the list, so the control
        // covers no row.
        assertTrue(at[1] + all.getHeight() <= listAt[1]);
        all.performClick();
        assertTrue(fragment.getSearchResultAdapter().getSearchResults().stream().allMatch(r -> r.getFileCheckboxStatus()));
        all = Choices.shown(activity.getWindow().getDecorView(), activity.getString(R.string.deselect_all));
        all.performClick();
        // Taps made in selection mode toggle rows, so this selects beach and song.
        item.apply("beach").performClick();
        item.apply("song").performClick();
        // Share: a link for the selection, or (images only) the files now
        tapWord(R.string.str_word_share);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView link = Choices.shown(sheet, activity.getString(R.string.share_link));
        TextView now = Choices.shown(sheet, activity.getString(R.string.str_share_now));
        // With song in the selection, Share now is both disabled and drawn in a different colour
        // from the link option.
        assertFalse(now.isEnabled());
        assertTrue(now.getCurrentTextColor() != link.getCurrentTextColor());
        link.performClick();
        assertEquals(ShareLinkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The share-link screen reads the selection from the static ShareItem list, which holds
        // exactly the two selected names.
        assertEquals(java.util.Arrays.asList("beach", "song"), ShareItem.getItemList().stream().map(t -> t.getFilename())
                .sorted().collect(java.util.stream.Collectors.toList()));
        item.apply("beach").performLongClick();
        tapWord(R.string.str_word_share);
        now = Choices.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.str_share_now));
        assertTrue(now.isEnabled());
        now.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Sharing now first downloads the files, then sends a multiple-send intent carrying one
        // stream.
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertTrue(requested("POST /qsirch/v5.1.0/api/download?"));
    }

    @Test
    public void sortAndPullToRefreshAskTheServerInThatOrder() {
        open();
        type("report");
        waitFor(() -> rows() == 2);
        // The positive button applies name, descending. The reversed order is confirmed when
        // "report" becomes the first row.
        sort("name", "desc", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> requested("GET /qsirch/v5.1.0/api/search?q=report&") && rows() == 2
                && "report".equals(fragment.getSearchResultAdapter().getSearchResults().get(0).getName()));
        // The negative button discards the size, ascending choice, so the refresh that follows
        // must still sort by name, descending.
        sort("size", "asc", DialogInterface.BUTTON_NEGATIVE);
        fragment.onRefresh();
        // The main looper clock is advanced by a second so that delayed work from the refresh can
        // run.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Two requests must carry the name, descending sort, one from the sort and one from the
        // refresh, and no request may ever carry a size sort.
        waitFor(() -> nas.requests.stream().filter(r -> r.contains("sort_by=name&sort_dir=desc")).count() == 2);
        assertFalse(nas.requests.stream().anyMatch(r -> r.contains("sort_by=size")));
    }

    /** More menu, Sort: checks the order's radio buttons and closes the dialog with the button. */
    private void sort(String by, String direction, int button) {
        moreMenu(R.string.str_sort);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (String tag : new String[]{by, direction}) tap(dialog.getWindow().getDecorView().findViewWithTag(tag));
        dialog.getButton(button).performClick();
    }

    @Test
    public void pagesOf50UntilTheServerTotalIsShown() throws Exception {
        // The 60 new files plus the four default results make 64. The first page holds 50 rows,
        // and scrolling to row 49 loads offset 50. That second page brings the total to 64, so no
        // request at offset 100 is made.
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
        // A second session is added that points at the same host under another unique id. Each
        // server is then asked for half of the 50-row page, 25 rows, and their four rows each add
        // up to eight.
        QCL_Server second = new QCL_Server(CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer());
        second.setUniqueID("nas-2");
        QCL_Session session = new QCL_Session(CommonResource.LOGGEDIN_QCL_SERVERS.get(0));
        session.setServer(second);
        CommonResource.LOGGEDIN_QCL_SERVERS.add(session);
        activity = Robolectric.buildActivity(BasePageActivity.class).setup().get();
        fragment = (OnlineSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("OnlineSearchFragment");
        waitFor(() -> rows() == 8);
        assertTrue(nas.requests.stream().anyMatch(r -> r.contains("limit=25&offset=0")));
        // Eight rows fill neither server's 25-row page, so no second page is requested.
        assertFalse(nas.requests.stream().anyMatch(r -> r.contains("offset=25")));
    }

    @Test
    public void searchedQueriesAreKeptLocallyUpTo100() {
        open();
        DBUtility.clearHistoryTable(activity);
        // History is only stored while this preference is on.
        activity.getSharedPreferences("qsirch_preferences", Context.MODE_PRIVATE).edit().putBoolean("historySetting", true).commit();
        // One hundred entries are seeded with rising creation times, so old0 is the oldest and
        // old99 the newest.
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
        // The stored count stays at 100 after the search: report is inserted as the newest entry
        // and old0, the oldest, is dropped, which leaves old1 last.
        assertEquals(100, all.size());
        assertEquals("report", all.get(0).getQuery());
        assertEquals("old1", all.get(99).getQuery());
        DBUtility.clearHistoryTable(activity); // the database connection is process-wide
    }
}
