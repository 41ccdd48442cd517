package com.zendavel.tutkcontroller;

import android.content.Context;

import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;

import java.util.ArrayList;

import standin.cloud.CloudAccounts;

/**
 * Stand-in for the cloud sign-in client (outside code; plain stand-in): there is no cloud service here. It answers
 * from the accounts a run or test registers in standin.cloud.CloudAccounts (their devices pointing at the NAS
 * stand-in on 127.0.0.1); no network.
 */
public class VlinkController1_1 {

    private final Context mContext;
    private CloudAccounts.Account mAccount;
    private final ArrayList<CloudDeviceInfo> mMyDevices = new ArrayList<>();
    private final ArrayList<CloudDeviceInfo> mSharedDevices = new ArrayList<>();
    private final ArrayList<CloudDeviceInfo> mOrganizationDevices = new ArrayList<>();

    public VlinkController1_1(Context context) {
        mContext = context;
    }

    public static boolean useAlphaSite() { return false; }
    public static boolean useProductionSite() { return true; }

    /** The account signed in with this access token; false if there is none. */
    public boolean fetchQidMeInfo(String qid, String accessToken) {
        mAccount = CloudAccounts.byToken(accessToken);
        return mAccount != null && mAccount.signedIn;
    }
    public String getQid() { return mAccount.qid; }
    public String getQIDDisplayName() { return mAccount.displayName; }
    public ArrayList<String> getQIDPhoneList() { return listOf(mAccount.phone); }
    public ArrayList<String> getQIDEmailList() { return listOf(mAccount.email); }
    public String getQIDUserId() { return mAccount.userId; }
    public String getQIDSite() { return mAccount.site; }

    /** Ends the account's sign-in; with removeStoredAccount the app's stored record of it goes too. */
    public boolean signOutQid(QCL_CloudInfo cloudInfo, boolean removeStoredAccount) {
        CloudAccounts.signOut(cloudInfo.getQid());
        if (removeStoredAccount) {
            QCL_CloudUtil.deleteQidInfoFromDB(mContext, cloudInfo.getQid());
        }
        return true;
    }
    public boolean fetchMyDeviceList(QCL_CloudInfo cloudInfo) { return fetch(cloudInfo, 0, mMyDevices); }
    public boolean fetchSharedDeviceList(QCL_CloudInfo cloudInfo) { return fetch(cloudInfo, 1, mSharedDevices); }
    public boolean fetchOrganizationDeviceList(QCL_CloudInfo cloudInfo) { return fetch(cloudInfo, 4, mOrganizationDevices); }
    public ArrayList<CloudDeviceInfo> getMyDeviceList() { return mMyDevices; }
    public ArrayList<CloudDeviceInfo> getSharedToMeDeviceList() { return mSharedDevices; }
    public ArrayList<CloudDeviceInfo> getOrganizationDeviceList() { return mOrganizationDevices; }
    public String getSearchDeviceId() { return ""; }
    public CloudDeviceConnectionInfo getCloudDeviceConnectionInfo() { return null; }

    /** One device list (0 own, 1 shared, 4 organization) of a signed-in account. */
    private static boolean fetch(QCL_CloudInfo cloudInfo, int belongType, ArrayList<CloudDeviceInfo> into) {
        into.clear();
        CloudAccounts.Account account = CloudAccounts.byQid(cloudInfo.getQid());
        if (account == null || !account.signedIn) {
            return false;
        }
        into.addAll(belongType == 0 ? account.myDevices : belongType == 1 ? account.sharedDevices : account.organizationDevices);
        for (CloudDeviceInfo device : into) {
            device.setBelongType(belongType);
        }
        return true;
    }

    private static ArrayList<String> listOf(String value) {
        ArrayList<String> list = new ArrayList<>();
        if (!value.isEmpty()) {
            list.add(value);
        }
        return list;
    }
}
