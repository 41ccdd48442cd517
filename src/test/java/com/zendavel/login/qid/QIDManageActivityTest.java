/*
 * Signs out of a cloud account from QIDManageActivity while keeping some of its NAS. The account
 * is signed in through CloudAccounts and stored through QBW_QidController. Three servers are
 * saved: two bound to the account and one to another qid. The activity is then opened on the
 * account's servers, one is unchecked and sign-out is clicked. After polling until the activity
 * finishes, the test checks the result code and the surviving servers with their qids, that the
 * account store is empty and that CloudAccounts reports the account signed out.
 */
package com.zendavel.login.qid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import standin.cloud.CloudAccounts;

/** Signing out of a cloud account while keeping some of its NAS (settings' keep-devices branch). */
@RunWith(RobolectricTestRunner.class)
public class QIDManageActivityTest {

    /**
     * Builds a minimal server from a name, the loopback host and a qid, and saves it through the
     * controller.
     */
    private static void addServer(QBW_ServerController controller, String name, String qid) {
        QCL_Server server = new QCL_Server();
        server.setName(name);
        server.setHost("127.0.0.1");
        server.setQid(qid);
        controller.newServer(server);
    }

    @Test
    public void signOutKeepsTheCheckedNasUnboundAndRemovesTheOthers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // CloudAccounts holds static state, so it is cleared before the account is added.
        CloudAccounts.clear();
        CloudAccounts.Account ann = CloudAccounts.addAccount("ann@example.com", "secret", "Ann");
        CloudAccounts.signIn("ann@example.com", "secret");
        QBW_QidController qidController = new QBW_QidController(context);
        qidController.writeQidInfoIntoDB(ann.qid, ann.accessToken, ann.refreshToken, ann.displayName,
                new ArrayList<>(), new ArrayList<>(), ann.userId, "");
        QBW_ServerController servers = new QBW_ServerController(context);
        addServer(servers, "keep", ann.qid);
        addServer(servers, "drop", ann.qid);
        addServer(servers, "other", "bob@example.com");

        // The "data" extra carries only the servers bound to the account, as the controller
        // returns them.
        Intent intent = new Intent(context, QIDManageActivity.class).putExtra("qid", ann.qid)
                .putExtra("data", servers.getServerList(ann.qid));
        QIDManageActivity activity = Robolectric.buildActivity(QIDManageActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.qid_manage_server_list);
        // The index of "drop" is worked out rather than assumed, which holds if the activity lists
        // servers in the controller's order; [drop, keep] gives 0 and [keep, drop] gives 1.
        int drop = servers.getServerList(ann.qid).get(0).getName().equals("drop") ? 0 : 1;
        // Only "drop" is unchecked; "keep" stays checked as the activity showed it and must
        // survive.
        list.setItemChecked(drop, false);
        activity.findViewById(R.id.qid_signout).performClick();
        // Sign-out completes asynchronously; this polls up to 200 times, 25 ms apart (about 5
        // seconds), until the activity finishes.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> left = new ArrayList<>();
        for (QCL_Server server : servers.getServerList()) {
            // Each entry reads name/qid, so a kept server with an empty qid shows as "keep/".
            left.add(server.getName() + "/" + server.getQid());
        }
        assertEquals(2, left.size());
        assertTrue(left.toString(), left.contains("keep/") && left.contains("other/bob@example.com"));
        assertTrue(qidController.getQidListFromDB().isEmpty());
        assertFalse(ann.signedIn);
    }
}
