package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The signed-in cloud accounts (kept in the preferences file QID_INFO_PREFERENCES, one JSON record per
 * account) and the NAS devices the accounts list (kept while the app runs), with the matching of a saved
 * server to one of those devices.
 */
public class QBW_QidController {

    public static final String QID_INFO_PREFERENCES = "qbw_qid_info";
    private static final HashMap<String, ArrayList<CloudDeviceInfo>> sCloudDevices = new HashMap<>();
    private final SharedPreferences mQidInfo;

    public QBW_QidController(Context context) {
        mQidInfo = context.getSharedPreferences(QID_INFO_PREFERENCES, Context.MODE_PRIVATE);
    }

    public void writeQidInfoIntoDB(String qid, String accessToken, String refreshToken, String displayName,
                                   ArrayList<String> phoneList, ArrayList<String> emailList, String userId, String site) {
        try {
            JSONObject record = new JSONObject().put("qid", qid).put("access_token", accessToken).put("refresh_token", refreshToken)
                    .put("nick_name", displayName).put("phone", new JSONArray(phoneList)).put("email", new JSONArray(emailList))
                    .put("user_id", userId).put("site", site);
            mQidInfo.edit().putString(qid, record.toString()).apply();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public ArrayList<String> getQidListFromDB() {
        return new ArrayList<>(mQidInfo.getAll().keySet());
    }

    /** The account's sign-in (token and id), null if it is not stored. */
    public QCL_CloudInfo getCloudInfo(String qid) {
        try {
            return new QCL_CloudInfo(new JSONObject(mQidInfo.getString(qid, "")).getString("access_token"), qid, "");
        } catch (Exception e) {
            return null;
        }
    }

    /** A field of the account's record, "" if missing. */
    public String getQidInfo(String qid, String key) {
        try {
            return new JSONObject(mQidInfo.getString(qid, "")).optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    public void deleteQidInfo(String qid) {
        mQidInfo.edit().remove(qid).apply();
    }

    public ArrayList<String> getUserIdListFromDB() {
        return listField("user_id");
    }

    public ArrayList<String> getEmailListFromDB() {
        return listField("email");
    }

    private ArrayList<String> listField(String key) {
        ArrayList<String> values = new ArrayList<>();
        for (Object json : mQidInfo.getAll().values()) {
            try {
                JSONObject record = new JSONObject((String) json);
                Object value = record.opt(key);
                if (value instanceof JSONArray) {
                    for (int i = 0; i < ((JSONArray) value).length(); i++) values.add(((JSONArray) value).getString(i));
                } else if (value != null && !value.toString().isEmpty()) {
                    values.add(value.toString());
                }
            } catch (Exception e) {
                // a broken record counts as none
            }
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
