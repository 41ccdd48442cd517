/*
 * Robolectric tests of BasePageActivity's drawer, on top of SearchPageTestBase's server and
 * session. open() builds the activity and waits until the OnlineSearchFragment holds the four
 * files the base class made. The tests set the status word the server returns and check the label
 * or view it becomes. They also show two sessions in the NAS list and hand a history query back as
 * an activity result, then check the search request it triggers. A last test walks the drawer
 * entries through to logout.
 */
package com.zendavel.qsirch.activity;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;
import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import com.zendavel.login.naslogin.ServerLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.zendavel.login.common.CommonResource;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qsirch.Choices;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.SearchPageTestBase;
import com.zendavel.qsirch.database.DBUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

/** The search page's drawer: the NAS status polled every 5 s, the menu, and a history query coming back. */
@RunWith(RobolectricTestRunner.class)
public class BasePageActivityTest extends SearchPageTestBase {

    private BasePageActivity open() {
        BasePageActivity activity = Robolectric.buildActivity(BasePageActivity.class).setup().get();
        com.zendavel.qsirch.fragment.OnlineSearchFragment f = (com.zendavel.qsirch.fragment.OnlineSearchFragment)
                activity.getSupportFragmentManager().findFragmentByTag("OnlineSearchFragment");
        // Four is the number of files the base class creates; waiting for them makes the first
        // search finish before a test acts.
        waitFor(() -> f.getSearchResultAdapter() != null && f.getSearchResultAdapter().getSearchResults().size() == 4);
        return activity;
    }

    /**
     * The status label on the first session's server, which the tests compare with the expected
     * string.
     */
    private String serverStatus() {
        return CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus();
    }

    private void nextPoll() {
        // Advances the main looper's clock by 5 s so the next scheduled status poll is due and
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void statusWordsBecomeLabelsAndDisabledOrSilentServiceShowItsView() {
        BasePageActivity activity = open();
        // Each pair is the word the server sends and the label expected on the session's server;
        // failed and error both map to the same string.
        String[][] words = {{"ready", activity.getString(android.R.string.ok)}, {"indexing", activity.getString(R.string.str_indexing)},
                {"pressure", activity.getString(R.string.oom_msg)}, {"Unstable", activity.getString(R.string.unstable)},
                {"Busy", activity.getString(R.string.insufficient_storage)}, {"No Extractor", activity.getString(R.string.extractor_failed)},
                {"paused", activity.getString(R.string.indexing_paused)}, {"failed", activity.getString(R.string.str_message_failed)},
                {"error", activity.getString(R.string.str_message_failed)}};
        for (String[] w : words) {
            search.status = w[0];
            nextPoll();
            // The reply arrives from another thread, so the label is waited for rather than
            // checked at once.
            waitFor(() -> w[1].equals(serverStatus()));
        }
        search.status = "indexing";
        nextPoll();
        // Once the loop ends, indexing shows in the status view as Indexing 100%.
        waitFor(() -> "Indexing 100%".equals(((TextView) activity.findViewById(R.id.status)).getText().toString()));
        // disabled and a null status are not labels; each makes its own scroll view visible.
        search.status = "disabled";
        nextPoll();
        waitFor(() -> activity.findViewById(R.id.search_disabled_scrollview).getVisibility() == View.VISIBLE);
        search.status = null;
        nextPoll();
        waitFor(() -> activity.findViewById(R.id.qsirch_offline_scrollview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void twoServersShowTheirCountInTheDrawerAndEachServerUnderIt() {
        CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().setDisplayModelName("TS-453D");
        // The second server starts from the first one's settings, then gets its own id, model name
        // and host.
        QCL_Server second = new QCL_Server(CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer());
        second.setUniqueID("nas-2");
        second.setDisplayModelName("TS-251D");
        second.setHost("localhost"); // the same stand-in under another name, so its status comes back to it
        second.setLastConnectAddr("localhost");
        QCL_Session session = new QCL_Session(CommonResource.LOGGEDIN_QCL_SERVERS.get(0));
        session.setServer(second);
        CommonResource.LOGGEDIN_QCL_SERVERS.add(session);
        BasePageActivity activity = Robolectric.buildActivity(BasePageActivity.class).setup().get();
        ArrayList<View> navigation = new ArrayList<>();
        // The drawer toggle is found by its content description, the navigation_drawer_open
        // string, and clicked.
        activity.findViewById(R.id.toolbar_major).findViewsWithText(navigation, activity.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        navigation.get(0).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (int frame = 0; frame < 30; frame++) { // the slide runs on draw frames, which Robolectric does not draw
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // computeScroll moves the drawer's slide one step; 30 steps of 20 ms cover 600 ms of
            // animation.
            drawer.computeScroll();
        }
        View header = activity.findViewById(R.id.nav_view_main);
        ExpandableListView nasList = activity.findViewById(R.id.nas_list);
        // The connect-status label followed by connected/total, here 2/2 for two connected
        // sessions.
        String count = activity.getString(R.string.connect_status) + ": 2/2";
        // Both servers must report the ok label first, so the count reads 2/2 before its row is
        // clicked.
        waitFor(() -> CommonResource.LOGGEDIN_QCL_SERVERS.stream().allMatch(s -> activity.getString(android.R.string.ok).equals(s.getServer().getStatus())));
        // Clicking the row that holds the count text opens the server rows below it.
        nasList.performItemClick((View) Choices.shown(header, count).getParent(), 0, 0);
        for (String word : new String[]{"TS-453D", "127.0.0.1", "TS-251D", "localhost"}) {
            // From each model name or host text, climbs to the row directly under nasList and
            // checks that its bottom lies within the list's height, so no server is cut off.
            View row = Choices.shown(header, word);
            while (row.getParent() != nasList) row = (View) row.getParent();
            assertTrue(word + " cut off", row.getBottom() <= nasList.getHeight());
        }
    }

    @Test
    public void drawerHistoryOpensTheHistoryScreenAndItsQueryIsSearched() {
        BasePageActivity activity = open();
        // Clears stored history so the count at the end depends only on this test's query.
        DBUtility.clearHistoryTable(activity);
        ExpandableListView drawer = activity.findViewById(R.id.exp_lv_drawer_main);
        // Position 1 is the history entry; it starts HistoryActivity2 for a result with request
        // code 101.
        drawer.performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HistoryActivity2.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(101, started.requestCode);
        // A result with code 1 carrying a query extra, which the page must then search.
        shadowOf(activity).receiveResult(started.intent, 1, new android.content.Intent().putExtra("query", "category:\"Music\" song"));
        // The query category:"Music" song is URL-encoded in the request: the colon as %3A, quotes
        // as %22, the space as +.
        waitFor(() -> requested("POST /qsirch/v5.1.0/api/search?q=category%3A%22Music%22+song&"));
        // a fresh install keeps history as the settings screen shows
        drawer.performItemClick(null, 4, 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        SwitchPreferenceCompat history = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_main_container)).findPreference("historySetting");
        // One saved history row if the history setting is on, none if it is off.
        assertEquals(history.isChecked() ? 1 : 0, DBUtility.getAllHistoriesByCreateTime(activity).size());
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndLogoutGoesBackToTheServerList() {
        BasePageActivity activity = open();
        ExpandableListView drawer = activity.findViewById(R.id.exp_lv_drawer_main);
        // Drawer positions 2 to 6 in order: position i + 2 opens screens[i].
        Class<?>[] screens = {OfflineSearchActivity.class, com.zendavel.qsirch.transferstatus.BackgroundTaskActivity.class,
                SettingsActivity.class, AboutActivity.class, SupportActivity.class};
        for (int i = 0; i < screens.length; i++) {
            drawer.performItemClick(null, i + 2, 0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // the transfer screen before any download, and settings: opened, then left
            if (i == 1 || i == 2) Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().pause().stop().destroy();
        }
        // Position 7 is logout; it asks for confirmation in an AlertDialog whose positive button
        // is pressed.
        drawer.performItemClick(null, 7, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServerLogin.class.getName(), login.getComponent().getClassName());
        // The lookup defaults to true, so the check fails unless autologin is present and false.
        assertEquals(false, login.getBooleanExtra("autologin", true));
        // Logging out must empty the shared session list and finish the page.
        assertTrue(CommonResource.LOGGEDIN_QCL_SERVERS.isEmpty() && activity.isFinishing());
    }
}
