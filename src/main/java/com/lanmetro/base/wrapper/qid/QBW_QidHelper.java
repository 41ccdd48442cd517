/*
 * Keeps the app's server list in step with the NAS devices of each signed-in cloud account, and
 * shows the two failure dialogs used by the screens. For each stored qid, refreshCloudDevice
 * fetches the account's device lists through the controller. It writes the combined list back to
 * the account database and adds a saved server for each device no saved server resembles. An
 * account whose fetch fails is handed to the callback instead.
 */
package com.lanmetro.base.wrapper.qid;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.zendavel.mobile.R;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;

import java.util.ArrayList;

/** Cloud-account chores shared by the screens. */
public class QBW_QidHelper {

    /**
     * Reloads the NAS devices of every signed-in account (call off the main thread). An account whose
     * lists cannot be fetched must sign in again (callback.onQidSignIn). A device like no saved server is added.
     */
    public static void refreshCloudDevice(QBW_QidController qidController, VlinkController1_1 vlinkController, Activity activity,
                                          QBW_QidTokenExpireCallback callback) {
        // Each account is handled independently; one failing account does not stop the others.
        for (String qid : qidController.getQidListFromDB()) {
            QCL_CloudInfo cloudInfo = qidController.getCloudInfo(qid);
            // Short-circuit order matters: a missing cloud info skips both fetches, and a failed
            // own-device fetch skips the shared one. Only these two fetches send the account back
            // to sign-in.
            if (cloudInfo == null || !vlinkController.fetchMyDeviceList(cloudInfo) || !vlinkController.fetchSharedDeviceList(cloudInfo)) {
                callback.onQidSignIn(qid);
                continue;
            }
            // The organization fetch runs only after both other fetches succeeded, and its outcome
            // does not affect whether the account is asked to sign in.
            vlinkController.fetchOrganizationDeviceList(cloudInfo);
            // The combined list holds own devices first, then devices shared to this account, then
            // organization devices. A device present in more than one list appears more than once.
            ArrayList<CloudDeviceInfo> devices = new ArrayList<>(vlinkController.getMyDeviceList());
            devices.addAll(vlinkController.getSharedToMeDeviceList());
            devices.addAll(vlinkController.getOrganizationDeviceList());
            qidController.writeCloudDeviceIntoDB(qid, cloudInfo.getAccessToken(), "", devices);
            QBW_ServerController servers = new QBW_ServerController(activity);
            ArrayList<QCL_Server> saved = servers.getServerList();
            for (CloudDeviceInfo device : devices) {
                boolean known = false;
                // A device counts as known when any saved server gets a similarity score above
                // zero; the loop does not stop at the first match.
                for (QCL_Server server : saved) known |= qidController.calculateSimilarScore(server, device) > 0;
                if (known) continue;
                // A new server uses the device name as both its display name and its host, and is
                // tied to this qid and cloud device id.
                QCL_Server server = new QCL_Server();
                server.setName(device.getDeviceName());
                server.setHost(device.getDeviceName());
                server.setQid(qid);
                server.setDeviceId(device.getDeviceId());
                server.setCloudDeviceBelongType(device.getBelongType());
                server.setInternalHttpPort(device.getInternalPort());
                server.setInternalHttpsPort(device.getInternalSslPort());
                // The device's LAN IPv4 addresses are joined with ";", so two addresses A and B
                // are stored as "A;B".
                server.setLocalIPstring(TextUtils.join(";", device.getLanIpV4List()));
                servers.newServer(server);
                // The list is re-read after each addition, so a device that repeats later in the
                // combined list now matches the server just added and is not added twice.
                saved = servers.getServerList();
            }
        }
    }

    public static void showGetCloudListFailedDlg(Activity activity) {
        showFailed(activity, R.string.lc_cloud_list_failed);
    }

    public static void showGetCloudServerFailedDlg(Activity activity) {
        showFailed(activity, R.string.lc_cloud_server_failed);
    }

    private static void showFailed(Activity activity, int messageResId) {
        // No dialog is shown on an activity that is already closing. runOnUiThread lets callers on
        // a background thread, such as the refresh above, report failures.
        if (activity.isFinishing()) return;
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, null).show());
    }
}
