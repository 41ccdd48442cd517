package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The signed-in cloud accounts (kept in QCL_QidInfoDatabaseManager's table, one row per account) and the NAS
 * devices the accounts list (kept while the app runs), with the matching of a saved server to one of those devices.
 */
public class QBW_QidController {

    private static final HashMap<String, ArrayList<CloudDeviceInfo>> sCloudDevices = new HashMap<>();
    private final Context mContext;

    public QBW_QidController(Context context) {
        mContext = context;
    }

    private QCL_QidInfoDatabaseManager openQidInfo() {
        return new QCL_QidInfoDatabaseManager(mContext, "qsirch_db", null, 4);
    }

    /** Stores the account, replacing an earlier row of it; phone numbers and mail addresses are kept comma-joined. */
    public void writeQidInfoIntoDB(String qid, String accessToken, String refreshToken, String displayName,
                                   ArrayList<String> phoneList, ArrayList<String> emailList, String userId, String site) {
        ContentValues values = new ContentValues();
        values.put("qid", qid);
        values.put("access_token", accessToken);
        values.put("refresh_token", refreshToken);
        values.put("qid_display_name", displayName);
        values.put("qid_phone", TextUtils.join(",", phoneList));
        values.put("qid_email", TextUtils.join(",", emailList));
        values.put("qid_user_id", userId);
        values.put("qid_site", site);
        QCL_QidInfoDatabaseManager manager = openQidInfo();
        manager.delete(qid);
        manager.insert(values);
        manager.close();
    }

    public ArrayList<String> getQidListFromDB() {
        return listField("qid");
    }

    /** The account's sign-in (token and id), null if it is not stored. */
    public QCL_CloudInfo getCloudInfo(String qid) {
        return getQidListFromDB().contains(qid) ? new QCL_CloudInfo(getQidInfo(qid, "access_token"), qid, "") : null;
    }

    /** A column of the account's row, "" if missing. */
    public String getQidInfo(String qid, String column) {
        QCL_QidInfoDatabaseManager manager = openQidInfo();
        try (Cursor cursor = manager.query()) {
            while (cursor.moveToNext()) {
                if (qid.equals(cursor.getString(cursor.getColumnIndex("qid")))) {
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    return value == null ? "" : value;
                }
            }
        } finally {
            manager.close();
        }
        return "";
    }

    public void deleteQidInfo(String qid) {
        QCL_QidInfoDatabaseManager manager = openQidInfo();
        manager.delete(qid);
        manager.close();
    }

    public ArrayList<String> getUserIdListFromDB() {
        return listField("qid_user_id");
    }

    public ArrayList<String> getEmailListFromDB() {
        return listField("qid_email");
    }

    /** The non-empty values of a column over all accounts. */
    private ArrayList<String> listField(String column) {
        ArrayList<String> values = new ArrayList<>();
        QCL_QidInfoDatabaseManager manager = openQidInfo();
        try (Cursor cursor = manager.query()) {
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex(column));
                if (value != null && !value.isEmpty()) values.add(value);
            }
        } finally {
            manager.close();
        }
        return values;
    }

    public void writeCloudDeviceIntoDB(String qid, String accessToken, String refreshToken, ArrayList<CloudDeviceInfo> deviceList) {
        synchronized (sCloudDevices) {
            sCloudDevices.put(qid, new ArrayList<>(deviceList));
        }
    }

    public void deleteCloudDeviceListFromDB(String qid) {
        synchronized (sCloudDevices) {
            sCloudDevices.remove(qid);
        }
    }

    public int getCloudDeviceListCount() {
        return allCloudDevices().size();
    }

    private static ArrayList<CloudDeviceInfo> allCloudDevices() {
        ArrayList<CloudDeviceInfo> all = new ArrayList<>();
        synchronized (sCloudDevices) {
            for (ArrayList<CloudDeviceInfo> list : sCloudDevices.values()) all.addAll(list);
        }
        return all;
    }

    /** A device without cloud address is matched by its name plus the cloud suffix (calculateSimilarScore); nothing to keep. */
    public void checkMyQnapCloudExist(CloudDeviceInfo device) {
    }

    /**
     * How alike a saved server and a cloud device are: 4 for the same MAC, 2 for the same cloud name, 1 for
     * each of the server's addresses the device also has.
     */
    public int calculateSimilarScore(QCL_Server server, CloudDeviceInfo device) {
        int score = 0;
        if (!server.getMAC0().isEmpty() && server.getMAC0().equalsIgnoreCase(device.getMac0())) score += 4;
        String cloudName = device.getMyQNAPcloudAddress().isEmpty() ? device.getDeviceName() + QCL_QNAPCommonResource.MYQNAPCLOUD_FULL_PATH
                : device.getMyQNAPcloudAddress();
        if (cloudName.equalsIgnoreCase(server.getMycloudnas()) || cloudName.equalsIgnoreCase(server.getHost())) score += 2;
        for (String address : device.getLanIpV4List()) {
            if (address.equals(server.getHost()) || server.getLocalIP().containsKey(address)) score++;
        }
        for (String address : device.getWanIpV4List()) {
            if (address.equals(server.getHost()) || address.equals(server.getExternalIP())) score++;
        }
        return score;
    }

    /** Index of the highest score above 0, -1 if there is none. */
    public int maxScoreIndex(ArrayList<Integer> scores) {
        if (scores.isEmpty() || Collections.max(scores) <= 0) return -1;
        return scores.indexOf(Collections.max(scores));
    }

    /** Copies the cloud identity of the device most like the server into it. */
    public QCL_Server updateSimilarCloudDeviceToServer(QCL_Server server) {
        ArrayList<CloudDeviceInfo> devices = allCloudDevices();
        ArrayList<Integer> scores = new ArrayList<>();
        for (CloudDeviceInfo device : devices) scores.add(calculateSimilarScore(server, device));
        int index = maxScoreIndex(scores);
        if (index > -1) {
            CloudDeviceInfo device = devices.get(index);
            server.setDeviceId(device.getDeviceId());
            server.setCloudDeviceBelongType(device.getBelongType());
            if (server.getMycloudnas().isEmpty()) server.setMycloudnas(device.getMyQNAPcloudAddress());
        }
        return server;
    }
}
