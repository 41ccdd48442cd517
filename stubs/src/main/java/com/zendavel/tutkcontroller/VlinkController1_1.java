package com.zendavel.tutkcontroller;

import android.content.Context;

import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;

import java.util.ArrayList;

/**
 * Stand-in for the cloud sign-in client (outside code; plain stand-in): there is no cloud service here, so no
 * account is signed in, fetches fail and the device lists stay empty.
 */
public class VlinkController1_1 {

    private final ArrayList<CloudDeviceInfo> mMyDevices = new ArrayList<>();
    private final ArrayList<CloudDeviceInfo> mSharedDevices = new ArrayList<>();
    private final ArrayList<CloudDeviceInfo> mOrganizationDevices = new ArrayList<>();

    public VlinkController1_1(Context context) {
    }

    public static boolean useAlphaSite() { return false; }
    public static boolean useProductionSite() { return true; }

    public boolean fetchQidMeInfo(String qid, String accessToken) { return false; }
    public String getQid() { return ""; }
    public String getQIDDisplayName() { return ""; }
    public ArrayList<String> getQIDPhoneList() { return new ArrayList<>(); }
    public ArrayList<String> getQIDEmailList() { return new ArrayList<>(); }
    public String getQIDUserId() { return ""; }
    public String getQIDSite() { return ""; }
    public boolean signOutQid(QCL_CloudInfo cloudInfo, boolean signOutAll) { return true; }
    public boolean fetchMyDeviceList(QCL_CloudInfo cloudInfo) { return false; }
    public boolean fetchSharedDeviceList(QCL_CloudInfo cloudInfo) { return false; }
    public boolean fetchOrganizationDeviceList(QCL_CloudInfo cloudInfo) { return false; }
    public ArrayList<CloudDeviceInfo> getMyDeviceList() { return mMyDevices; }
    public ArrayList<CloudDeviceInfo> getSharedToMeDeviceList() { return mSharedDevices; }
    public ArrayList<CloudDeviceInfo> getOrganizationDeviceList() { return mOrganizationDevices; }
    public String getSearchDeviceId() { return ""; }
    public CloudDeviceConnectionInfo getCloudDeviceConnectionInfo() { return null; }
}
