/*
 * Runs the multi-NAS login screen against the NasStandIn server prepared by LoginTestBase. Each
 * test saves servers and opens ServerLogin's server list. A row tap is simulated by sending a
 * message to clickServerItemHandler, and the started intent is followed into
 * MultipleServerLoginActivity. Login state is read from the shared static
 * CommonResource.LOGGEDIN_QCL_SERVERS and from the auto-login ids in the database. waitFor polls
 * because logins finish asynchronously. The tests cover a successful login followed by a search,
 * failure with the server down or a wrong password, a duplicate NAS, and the five-server limit.
 */
package com.zendavel.qsirch.activity;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.login.common.CommonResource;
import com.zendavel.login.common.ServerControlManager;
import com.zendavel.login.naslogin.LoginTestBase;
import com.zendavel.login.naslogin.ServerLogin;
import com.zendavel.qsirch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.NasStandIn;

/** A saved server tapped in the list is logged in on the multi-NAS screen, then searched. */
@RunWith(RobolectricTestRunner.class)
public class MultipleServerLoginActivityTest extends LoginTestBase {

    /**
     * Opens the screen for the first saved server and blocks until exactly one session sits in the
     * shared logged-in list.
     */
    private MultipleServerLoginActivity tapFirstSavedServer() {
        MultipleServerLoginActivity activity = openFirstSavedServer();
        waitFor(() -> CommonResource.LOGGEDIN_QCL_SERVERS.size() == 1);
        return activity;
    }

    private MultipleServerLoginActivity openFirstSavedServer() {
        ServerLogin login = Robolectric.buildActivity(ServerLogin.class, ServerLogin.createIntent(context)).setup().get();
        ListView list = login.findViewById(R.id.realServerListView);
        // The adapter is filled asynchronously, so the tap waits until at least one row exists.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Sending this message stands in for a row tap; later tests pass 1 as arg1 to reach the
        // second saved server.
        login.clickServerItemHandler.obtainMessage(0, 0, 0).sendToTarget();
        // ServerLogin hands off by starting the multi-NAS screen; that started intent is what gets
        // built into an activity below.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent multi = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MultipleServerLoginActivity.class, multi).setup().get();
    }

    @Test
    public void tappedServerLogsInShowsConnectedAndSearchOpensThePage() {
        autoLogin(false);
        String id = saveServer("nas", "admin", "secret").getUniqueID();
        MultipleServerLoginActivity activity = tapFirstSavedServer();
        // The server object records each request path, and one of them must be a login call to the
        // search service's API.
        assertTrue(nas.requests.stream().anyMatch(r -> r.contains("/qsirch/") && r.contains("/api/login")));
        // only an accepted search-service login marks the row connected (the 5 s status poll then relabels it)
        waitFor(() -> ServerControlManager.getInstance(context).getAutoLoginServerIdsFromDB().contains(id));
        ListView list = activity.findViewById(R.id.realServerListView);
        String row = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textview_status)).getText().toString();
        assertTrue(row, row.equals(activity.getString(R.string.connected)) || row.equals(activity.getString(android.R.string.ok)));

        activity.findViewById(R.id.searchMultipleNAS).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BasePageActivity.class.getName(), page.getComponent().getClassName());
        // The session passed on to the search page must still hold a sid that the server accepts.
        assertTrue(nas.checkSid(CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getSid()));
    }

    @Test
    public void failedLoginsMarkTheRowFailedOrOpenTheEditorForThatNas() throws Exception {
        autoLogin(false);
        saveServer("nas", "admin", "wrong");
        // The port is kept so that the server started again below listens where the saved entry
        // points.
        int port = nas.httpPort();
        // switched off: the alert says the connection failed and the row is marked failed
        nas.stop();
        MultipleServerLoginActivity activity = openFirstSavedServer();
        ListView list = activity.findViewById(R.id.realServerListView);
        // The row's status becomes the str_message_failed string once the login attempt against
        // the stopped server fails.
        waitFor(() -> activity.getString(R.string.str_message_failed).equals(((QCL_Server) list.getAdapter().getItem(0)).getStatus()));
        assertEquals(activity.getString(R.string.str_connection_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // switched on again, a tap on the row meets the wrong password and opens the editor for that NAS
        nas = NasStandIn.start(tmp.newFolder("again"), port, 0, "admin", "secret");
        // The retry taps the same row 0, which now reaches a running server that rejects the saved
        // password "wrong".
        activity.clickServerItemHandler.obtainMessage(0, 0, 0).sendToTarget();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The editor is started with the saved server as the "server" parcelable, so its host and
        // user name can be checked.
        QCL_Server edited = shadowOf(activity).getNextStartedActivity().getParcelableExtra("server");
        assertEquals("127.0.0.1", edited.getHost());
        assertEquals("admin", edited.getUsername());
    }

    @Test
    public void secondEntryForTheSameNasIsRefused() {
        autoLogin(false);
        saveServer("office", "admin", "secret");
        saveServer("office again", "admin", "secret");
        MultipleServerLoginActivity activity = tapFirstSavedServer();
        // Row 1 is the second entry for the same host and user, so tapping it shows
        // str_login_same_nas and the session count stays at 1.
        activity.clickServerItemHandler.obtainMessage(0, 1, 0).sendToTarget();
        waitFor(() -> activity.getString(R.string.str_login_same_nas).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, CommonResource.LOGGEDIN_QCL_SERVERS.size());
    }

    @Test
    public void aSixthServerIsNotLoggedIn() {
        autoLogin(false);
        String first = saveServer("first", "admin", "secret").getUniqueID();
        String sixth = saveServer("sixth", "admin", "secret").getUniqueID();
        MultipleServerLoginActivity activity = tapFirstSavedServer();
        // Waits until either of the two saved entries has been logged in by the first tap,
        // whichever row it was.
        waitFor(() -> ServerControlManager.getInstance(context).getAutoLoginServerIdsFromDB().stream().anyMatch(id -> id.equals(first) || id.equals(sixth)));
        // Fills the shared session list up to five with sessions that carry only a unique id; with
        // one real session, i runs from 2 to 5 and adds four.
        for (int i = CommonResource.LOGGEDIN_QCL_SERVERS.size() + 1; i <= 5; i++) {
            QCL_Server other = new QCL_Server();
            other.setUniqueID("other-" + i);
            QCL_Session session = new QCL_Session();
            session.setServer(other);
            CommonResource.LOGGEDIN_QCL_SERVERS.add(session);
        }
        // Counting requests before the tap means the equality below proves that no login request
        // went out for the sixth server.
        int before = nas.requests.size();
        activity.clickServerItemHandler.obtainMessage(0, 1, 0).sendToTarget();
        waitFor(() -> activity.getString(R.string.selected_five_nas).equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the list at exactly five sessions.
        assertEquals(5, CommonResource.LOGGEDIN_QCL_SERVERS.size());
        assertEquals(before, nas.requests.size());
    }
}
