package com.zendavel.login.qid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.mobile.R;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import standin.NasStandIn;
import standin.cloud.CloudAccounts;

/** Cloud-account sign-in: the account is stored and its NAS come into the saved-server list. */
@RunWith(RobolectricTestRunner.class)
public class QidLoginActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Context context;
    private NasStandIn nas;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A fresh NasStandIn runs for each test and is stopped in tearDown.
        nas = NasStandIn.start(folder.getRoot(), 0, 0, "admin", "pw");
        CloudAccounts.clear();
        CloudAccounts.addAccount("ann@example.com", "secret", "Ann").myDevices.add(device("standin", "127.0.0.1"));
        CloudAccounts.addAccount("bob@example.com", "secret", "Bob").myDevices.add(device("elsewhere", "127.0.0.2"));
    }

    @After
    public void tearDown() {
        nas.stop();
    }

    /**
     * Both ports come from the running NasStandIn, so a server built from this device points at a
     * live NAS; the id is "id-" plus the name.
     */
    private CloudDeviceInfo device(String name, String lanIp) {
        CloudDeviceInfo device = new CloudDeviceInfo();
        device.setDeviceId("id-" + name);
        device.setDeviceName(name);
        device.setLanIpV4List(new ArrayList<>(Arrays.asList(lanIp)));
        device.setInternalPort(nas.httpPort());
        device.setInternalSslPort(nas.httpsPort());
        return device;
    }

    /**
     * Returns right after the tap without waiting; callers follow with waitForDialog().
     */
    static QidLoginActivity signIn(Intent intent, String qid) {
        QidLoginActivity activity = Robolectric.buildActivity(QidLoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.qid_signin_account)).setText(qid);
        ((EditText) activity.findViewById(R.id.qid_signin_password)).setText("secret");
        activity.findViewById(R.id.qid_signin_button).performClick();
        return activity;
    }

    /**
     * Up to 200 rounds, 25 ms apart (about 5 seconds), idling the main looper before each check so
     * dialogs posted from background work appear; fail throws, so the trailing return is never
     * reached.
     */
    static AlertDialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(25);
        }
        fail("no dialog");
        return null;
    }

    static ArrayList<String> storedAccounts(Context context) {
        ArrayList<String> qids = new ArrayList<>();
        // Opens the app database by the name and version given here and collects the "qid" column
        // of every row; the cursor closes with the try and the manager after it.
        QCL_QidInfoDatabaseManager manager = new QCL_QidInfoDatabaseManager(context, "qsirch_db", null, 4);
        try (Cursor cursor = manager.query()) {
            while (cursor.moveToNext()) {
                qids.add(cursor.getString(cursor.getColumnIndex("qid")));
            }
        }
        manager.close();
        return qids;
    }

    static Intent fromSettings(Context context) {
        // Marks the sign-in as started from settings rather than as a first login.
        return new Intent(context, QidLoginActivity.class).putExtra("firstlogin", false).putExtra("fromQIDSetting", true);
    }

    @Test
    public void signInStoresAccountAndAddsItsNas() throws Exception {
        QidLoginActivity activity = signIn(fromSettings(context), "ann@example.com");
        AlertDialog dialog = waitForDialog();
        assertEquals(context.getString(R.string.qid_signin_success), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the positive button's handling finish the activity before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("ann@example.com"), storedAccounts(context));
        ArrayList<QCL_Server> servers = new QBW_ServerController(context).getServerList();
        assertEquals(1, servers.size());
        assertEquals("ann@example.com", servers.get(0).getQid());
        // The saved server takes its LAN IP and internal HTTP port from the account's device.
        assertEquals("127.0.0.1", servers.get(0).getLocalIPstring());
        assertEquals(nas.httpPort(), servers.get(0).getInternalHttpPort());
    }

    @Test
    public void signInForTargetServerMatchesOnlyAnAccountHoldingIt() throws Exception {
        QBW_ServerController controller = new QBW_ServerController(context);
        QCL_Server target = new QCL_Server();
        target.setName("standin");
        target.setHost("127.0.0.1");
        controller.newServer(target);
        // The server is re-read from the controller so the intent carries the stored copy, whose
        // unique ID the last check compares.
        target = controller.getServerList().get(0);
        Intent intent = fromSettings(context).putExtra("targetServer", target);

        // Bob's devices do not hold the NAS: told so, signed out again, nothing added.
        QidLoginActivity activity = signIn(intent, "bob@example.com");
        AlertDialog dialog = waitForDialog();
        assertEquals(context.getString(R.string.qid_server_not_match_qid), shadowOf(dialog).getTitle().toString());
        // The negative button closes the mismatch dialog; the result code then reports no match
        // and the account is signed out again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(QidLoginActivity.RESULT_CODE_TARGET_SERVER_NOT_MATCH, shadowOf(activity).getResultCode());
        assertTrue(storedAccounts(context).isEmpty());
        // Still just the target server: the non-matching account added nothing.
        assertEquals(1, controller.getServerList().size());
        assertFalse(CloudAccounts.byQid("bob@example.com").signedIn);

        // Ann's devices hold it: the saved server is bound to her account.
        activity = signIn(intent, "ann@example.com");
        dialog = waitForDialog();
        assertEquals(context.getString(R.string.qid_signin_success), shadowOf(dialog).getTitle().toString());
        // The match result code is set before the success dialog's button is pressed.
        assertEquals(QidLoginActivity.RESULT_CODE_TARGET_SERVER_MATCH, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("ann@example.com"), storedAccounts(context));
        ArrayList<QCL_Server> servers = controller.getServerList();
        assertEquals(1, servers.size());
        // Same unique ID and a list of one: the existing server was bound to the account rather
        // than a new one added.
        assertEquals(target.getUniqueID(), servers.get(0).getUniqueID());
        assertEquals("ann@example.com", servers.get(0).getQid());
    }
}
