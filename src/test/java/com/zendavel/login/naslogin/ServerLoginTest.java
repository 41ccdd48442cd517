/*
 * Exercises the ServerLogin activity with servers saved through LoginTestBase. It covers list
 * order with long-press remove and edit, auto-login at launch followed by logout from the search
 * page's drawer, and auto-login against a stopped NAS. It also covers the refresh menu adding a
 * cloud device from a signed-in account. Long presses are simulated by posting to the activity's
 * longClickServerItemHandler. Logged-in state is checked in CommonResource.LOGGEDIN_QCL_SERVERS,
 * in the auto-login IDs in the database and in the IS_LOGGED_IN preference.
 */
package com.zendavel.login.naslogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.zendavel.login.common.CommonResource;
import com.zendavel.login.common.ServerControlManager;
import com.zendavel.mobile.R;
import com.zendavel.qsirch.activity.BasePageActivity;
import com.zendavel.qsirch.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import standin.cloud.CloudAccounts;

/** The saved-server list, auto-login at launch, and logging out back to the list. */
@RunWith(RobolectricTestRunner.class)
public class ServerLoginTest extends LoginTestBase {

    private ListView list(ServerLogin activity) {
        return activity.findViewById(R.id.realServerListView);
    }

    private String rowName(ListView list, int position) {
        // Builds a fresh row view from the adapter with no convert view, so it works even when the
        // ListView has not laid out any rows.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textview_servername)).getText().toString();
    }

    @Test
    public void savedServersShowAndLongPressRemovesOrEdits() {
        autoLogin(false);
        saveServer("office", "admin", "secret");
        QCL_Server home = saveServer("home", "admin", "secret");
        ServerLogin activity = Robolectric.buildActivity(ServerLogin.class, ServerLogin.createIntent(context)).setup().get();
        ListView list = list(activity);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The server saved last is expected at position 0, so the list shows the newest first.
        assertEquals("home", rowName(list, 0));

        // long press -> Remove -> confirm: the server leaves the database and the list
        activity.longClickServerItemHandler.obtainMessage(0, 0, 0).sendToTarget();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 0 of the long-press menu leads to a confirmation, and its positive button deletes
        // the server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The removal must reach the database, not just the adapter.
        assertNull(ServerControlManager.getInstance(context).getServer(home.getUniqueID()));
        assertEquals("office", rowName(list, 0));

        // long press -> Edit opens the editor for that server
        activity.longClickServerItemHandler.obtainMessage(0, 0, 0).sendToTarget();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Item 1 starts EditServer with the chosen server parcelled under the extra "server".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditServer.class.getName(), edit.getComponent().getClassName());
        assertEquals("office", ((QCL_Server) edit.getParcelableExtra("server")).getName());
    }

    @Test
    public void rememberedServerLogsInAtLaunchAndLogOutReturnsToTheList() {
        autoLogin(true);
        QCL_Server server = saveServer("nas", "admin", "secret");
        // Three things are set for the launch: the auto-login preference, this server's auto-login
        // mark in the database, and the autologin extra on the intent.
        ServerControlManager.getInstance(context).setAutoLoginServerByServerID(server.getUniqueID());
        Intent launch = ServerLogin.createIntent(context).putExtra("autologin", true);
        ServerLogin login = Robolectric.buildActivity(ServerLogin.class, launch).setup().get();

        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(BasePageActivity.class.getName(), started.getComponent().getClassName());
        String sid = CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getSid();
        // The sid stored for the logged-in server must be one the NAS issued and still accepts.
        assertTrue(nas.checkSid(sid));
        assertTrue(AppPreferences.getAppPreferences(context).getBoolean(AppPreferences.IS_LOGGED_IN, false));

        // log out from the search page's drawer and confirm
        BasePageActivity page = Robolectric.buildActivity(BasePageActivity.class, started).setup().get();
        ((android.widget.ExpandableListView) page.findViewById(com.zendavel.qsirch.R.id.exp_lv_drawer_main)).performItemClick(null, 7, 0);
        // Idles so the dialog opened by the drawer click is shown before it is fetched.
        shadowOf(getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(ServerLogin.class.getName(), back.getComponent().getClassName());
        assertTrue(CommonResource.LOGGEDIN_QCL_SERVERS.isEmpty());
        assertTrue(ServerControlManager.getInstance(context).getAutoLoginServerIdsFromDB().isEmpty());
        assertFalse(AppPreferences.getAppPreferences(context).getBoolean(AppPreferences.IS_LOGGED_IN, true));

        // the list comes back and does not log in again
        long logins = nas.requests.stream().filter(r -> r.contains("authLogin.cgi") && r.contains("pwd=")).count();
        // The password-login count was taken before relaunching, so any new login would raise it.
        // The relaunch uses the very intent that logout started.
        ServerLogin again = Robolectric.buildActivity(ServerLogin.class, back).setup().get();
        waitFor(() -> list(again).getAdapter() != null && list(again).getAdapter().getCount() == 1);
        // Nothing may start from the relaunched list, and the authLogin.cgi requests carrying pwd=
        // must not grow. Together these show logout also turned auto-login off.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(logins, nas.requests.stream().filter(r -> r.contains("authLogin.cgi") && r.contains("pwd=")).count());
    }

    @Test
    public void rememberedServerThatIsOffStaysOnTheListWithTheFailure() {
        autoLogin(true);
        QCL_Server server = saveServer("nas", "admin", "secret");
        ServerControlManager.getInstance(context).setAutoLoginServerByServerID(server.getUniqueID());
        // Stopping the NAS before launch makes auto-login fail. The toast must show login_failed,
        // and no page may be started.
        nas.stop();
        ServerLogin login = Robolectric.buildActivity(ServerLogin.class, ServerLogin.createIntent(context).putExtra("autologin", true)).setup().get();
        waitFor(() -> login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void refreshAddsTheSignedInAccountsNewDevice() {
        autoLogin(false);
        // The account is registered and signed in on the cloud side and also written into the
        // app's QID database, so the refresh runs as that account.
        CloudAccounts.clear();
        CloudAccounts.Account ann = CloudAccounts.addAccount("ann@example.com", "secret", "Ann");
        CloudAccounts.signIn("ann@example.com", "secret");
        new QBW_QidController(context).writeQidInfoIntoDB(ann.qid, ann.accessToken, ann.refreshToken, ann.displayName,
                new ArrayList<>(), new ArrayList<>(), ann.userId, "");
        saveServer("office", "admin", "secret");
        ServerLogin activity = Robolectric.buildActivity(ServerLogin.class, ServerLogin.createIntent(context)).setup().get();
        ListView list = list(activity);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        CloudDeviceInfo lab = new CloudDeviceInfo();
        lab.setDeviceId("id-lab");
        lab.setDeviceName("lab");
        // lab joins the account's devices only after the list has loaded with one row, so a second
        // row can only come from the refresh.
        lab.setLanIpV4List(new ArrayList<>(Arrays.asList("127.0.0.2")));
        ann.myDevices.add(lab);
        shadowOf(activity).clickMenuItem(R.id.refreshCloudDeviceList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The test does not fix the order of the two rows, so only their names are checked.
        assertTrue(Arrays.asList(rowName(list, 0), rowName(list, 1)).containsAll(Arrays.asList("office", "lab")));
    }
}
