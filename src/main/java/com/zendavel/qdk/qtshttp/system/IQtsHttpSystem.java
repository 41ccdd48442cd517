/*
 * Declares the system-administration operations a client can call: backup and sync tasks, service
 * switches and status reads, users, groups and shared folders, disks, volumes, pools and
 * enclosures, app packages, background tasks, wake-up groups and devices, firmware and power
 * control. Methods come in two shapes: some take a ResultEventListener and return boolean, and
 * others return a result object or list directly with no listener. Every method also takes a
 * QtsHttpCancelController and declares throws Exception, so every call site must handle a checked
 * failure. The interface holds no state, so any required call order belongs to the
 * implementations.
 */
package com.zendavel.qdk.qtshttp.system;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.backgroundextratask.ExtraTaskDatas;
import com.zendavel.qdk.qtshttp.hybridbackupsync30.HBS30JobEntry;
import com.zendavel.qdk.qtshttp.hybridbackupsync30.HBS30ListAccount;
import com.zendavel.qdk.qtshttp.hybridbackupsync30.HBS30ListJobs;
import com.zendavel.qdk.qtshttp.quwakeup.QuwakeupDeviceEntry;
import com.zendavel.qdk.qtshttp.quwakeup.QuwakeupGroupEntry;
import com.zendavel.qdk.qtshttp.quwakeup.QuwakeupLogs;
import com.zendavel.qdk.qtshttp.system.appcenter.ListInstalledLicense;
import com.zendavel.qdk.qtshttp.system.storagesnapshots.PoolRowInfo;
import com.zendavel.qdk.qtshttp.system.storagesnapshots.PoolVolumeRowInfo;
import com.zendavel.qdk.qtshttpapi.nassystem.HTTPRequestConfigDataStructure;
import com.zendavel.qdk.qtshttpapi.nassystem.ResultEventListener;
import com.zendavel.qdk.qtshttpapi.nassystem.SysHealthInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The interface has no fields, constants or default methods, so each behaviour belongs to the
 * implementing class, including what a boolean result signals and whether the listener is invoked.
 */
public interface IQtsHttpSystem {
    /**
     * The task id here is an int, while the RTRR variants below take a String id, so ids from the
     * different task lists are not interchangeable.
     */
    boolean enableOrDisableRsyncTask(final ResultEventListener callback, final boolean enable, final int id, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * A single boolean picks between starting and stopping, so true and false select two different
     * remote actions through one method.
     */
    boolean startOrStopRsyncTask(final ResultEventListener callback, final boolean start, final int taskId, final QtsHttpCancelController cancelObj)throws Exception;

    /**
     * This list is delivered through the listener. getBackupNasToNasAndRsyncTaskList returns a
     * BackupStationTaskList directly instead.
     */
    boolean getBackupStationRsyncList(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getBackupStationNasToNasList(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * Unlike the Rsync pair above, the RTRR task is addressed by a String id.
     */
    boolean enableOrDisableRTRRTask(final ResultEventListener callback, final boolean enable, final String id, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The String job id comes last before the cancel controller, after the start flag.
     */
    boolean startOrStopRTRRTask(final ResultEventListener callback, final boolean start, final String njobId, final QtsHttpCancelController cancelObj)throws Exception;

    boolean getBackupStationRTRRList(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getBackupStationExtDriveList(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    boolean enableOrDisableDownloadStation(final ResultEventListener callback, final boolean enable, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The parameter order differs from the neighbouring toggles: the cancel controller comes
     * before itemName, so the item name is the last argument.
     */
    boolean enableOrDisableAppCenterItem(final ResultEventListener callback, final boolean enable, final QtsHttpCancelController cancelObj, final String itemName) throws Exception;

    boolean enableOrDisableMediaLibrary(final ResultEventListener callback, final boolean enable, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The extra suffix String is not final and comes after the cancel controller.
     */
    boolean enableOrDisableSurveillanceStation(final ResultEventListener callback, final boolean enable, final QtsHttpCancelController cancelObj, String suffix) throws Exception;

    boolean enableOrDisableOpenVPN(final ResultEventListener callback, final boolean enable, final QtsHttpCancelController cancelObj) throws Exception;

    boolean enableOrDisablePPTP(final ResultEventListener callback, final boolean enable, final QtsHttpCancelController cancelObj) throws Exception;

    boolean enableOrDisableFTP(final ResultEventListener callback, final boolean enable, final QtsHttpCancelController cancelObj) throws Exception;

    boolean enableOrDisableWebServer(final ResultEventListener callback, final boolean enable, final QtsHttpCancelController cancelObj) throws Exception;

    boolean enableOrDisableMusicStation(final ResultEventListener callback, final boolean enable, final QtsHttpCancelController cancelObj) throws Exception;

    boolean enableOrDisableMultimediaStation(final ResultEventListener callback, final boolean enable, final QtsHttpCancelController cancelObj) throws Exception;

    boolean enableOrDisablePhotoStation(final ResultEventListener callback, final boolean enable, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getDownloadStationStatus(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getDLNAMediaStatus(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getMediaLibraryStatus(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getMusicStationStatus(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getMultimediaStationStatus(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getOpenVPNServiceStatus(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getPhotoStationStatus(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getPPTPServiceStatus(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getSurveillanceStationStatus(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getWebServerStatus(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getiTunesStatus(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * From here through getiTunesStatus, the status reads share one signature of listener plus
     * cancel controller, so they differ only in the endpoint the implementation targets.
     */
    boolean getSecurityLevel(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getSystemService(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * shareName and caller are both Strings placed next to each other, so swapping them still
     * compiles.
     */
    boolean getAclControl(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final String shareName, final String caller) throws Exception;

    /**
     * This call takes no listener. The volume ids go in as an ArrayList of Strings, and the result
     * is a single boolean rather than per-volume outcomes.
     */
    boolean checkFileSystemWithAll(final QtsHttpCancelController obj, final ArrayList<String> volumeIds) throws Exception;

    /**
     * Progress comes back as a list of CheckFileSystemInfo, the same element type
     * checkFileSystemIsWork returns.
     */
    ArrayList<CheckFileSystemInfo> checkFileSystemProgress(final QtsHttpCancelController obj) throws Exception;

    ArrayList<CheckFileSystemInfo> checkFileSystemIsWork(final QtsHttpCancelController cancelObj) throws Exception;

    boolean changeSystemConnectionLogStatus(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * Four Strings follow the cancel controller: userName, oldPassword, curPassword and
     * newPassword, all passed by position. A misordered call compiles, so keep the argument order
     * exact.
     */
    boolean changeUserPassword(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj, final String userName, final String oldPassword, final String curPassword, final String newPassword) throws Exception;

    /**
     * The user's fields arrive bundled in a CreateUserCTX from HTTPRequestConfigDataStructure
     * rather than as separate arguments.
     */
    boolean createUser(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final HTTPRequestConfigDataStructure.CreateUserCTX createUserInfo) throws Exception;

    /**
     * The parameter named groupName is typed as a CreateNewUserGroupCTX context object, not as a
     * String.
     */
    boolean createUserGroup(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj, final HTTPRequestConfigDataStructure.CreateNewUserGroupCTX groupName) throws Exception;

    boolean getHomeFolderList(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getAndroidStationStatus(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    boolean disableAndroidStation(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * This is a second installed-package listing beside getQPKGInstalledList, with the same
     * listener-plus-controller parameters and without final modifiers.
     */
    boolean getQPKGInstalledListIndependentNetwork(ResultEventListener callback, QtsHttpCancelController cancelObj) throws Exception;
    /**
     * The result returns synchronously as a BackupStationTaskList, the same type used by
     * getBackupRTRRTaskList and getBackupExtDriveTaskList.
     */
    BackupStationTaskList getBackupNasToNasAndRsyncTaskList(final QtsHttpCancelController obj) throws Exception;

    boolean restartAndroidStation(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The allow list returns directly as SecurityActionResult entries, while getBlockList below
     * reports through a listener.
     */
    ArrayList<SecurityActionResult> getAllowAllList(final QtsHttpCancelController cancelObj) throws Exception;

    boolean getBlockList(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * This overload takes SecurityActionResult entries and no listener. The other
     * setAllowOrDenyConnection takes a listener and a list of maps. The two are told apart by
     * argument types, with the cancel controller first here and the listener first there.
     */
    boolean setAllowOrDenyConnection(final QtsHttpCancelController cancelObj, final ArrayList<SecurityActionResult> addr, final String action) throws Exception;

    boolean deleteShareFolder(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj, final HTTPRequestConfigDataStructure.DeleteShareFolderCTX deleteShareFolderCTX) throws Exception;

    boolean sendSystemBuzzer(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj) throws Exception;

    boolean sleepSystem(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj) throws Exception;

    boolean deleteUserGroup(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj, final String groupName) throws Exception;

    /**
     * This has the same parameter list as getLocalUserGroupsInfo. Only the method name selects
     * which query runs.
     */
    boolean getLocalUserGroupsList(ResultEventListener resultListener, QtsHttpCancelController cancelObj, String groupName) throws Exception;

    boolean getUserAccountProfile(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj, String userName) throws Exception;

    /**
     * The device id here is an int, unlike safelyDetachJBOD, which takes a String device id.
     */
    boolean disconnectExtStorageDeviceDiskPartitionForSMB(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj, final int deviceId) throws Exception;

    /**
     * An overload of the same name below takes no listener and returns a list of
     * ExternalStorageInfo.
     */
    boolean getExtStorageDeviceListForSMB(ResultEventListener resultListener, QtsHttpCancelController cancelObj) throws Exception;

    boolean disconnectExtStorageDeviceDiskPartition(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj, final int deviceId) throws Exception;

    /**
     * groupName and userNameStr are adjacent Strings, so their order must be kept by callers.
     */
    boolean getEditGroupUserInfo(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj, final String groupName, final String userNameStr) throws Exception;

    boolean getUserGroupDetails(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj, final String groupNameStr) throws Exception;

    boolean getVolumeNumber(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The enabled flag is an int rather than a boolean, and the name and jobId Strings come first
     * with no listener.
     */
    boolean accessPermissionJobHBS30(final String name, final String jobId, final int enabled, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * mode, jobId and command are three consecutive Strings, so a reordered call still compiles.
     */
    boolean commandJobHBS30(final String mode, final String jobId, final String command, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getHomeFolderInfo(ResultEventListener resultListener, QtsHttpCancelController cancelObj) throws Exception;

    boolean deleteUser(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj, final String userNameStr, final String domainName) throws Exception;

    boolean getLocalUserGroupsInfo(ResultEventListener resultListener, QtsHttpCancelController cancelObj, String groupName) throws Exception;

    /**
     * The caller supplies a sessionId String explicitly alongside the job id.
     */
    HBS30JobEntry getJobHBS30(final String sessionId, final String jobId, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * Paging is controlled by the int start and limit, with filter and sort passed as Strings.
     */
    HBS30ListJobs getHBS30ListJobs(final String jobMode, final String filter, final int start, final int limit, final String sort, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The extra settings go in an untyped HashMap of String to Object, so the compiler checks
     * neither the key names nor the value types. The two DLNA toggles below use the same shape.
     */
    boolean enableOrDisableiTunes(final ResultEventListener resultListener, final boolean enable, final QtsHttpCancelController cancelObj, HashMap<String, Object> paras) throws Exception;

    boolean enableOrDisableDLNAQNAP(final ResultEventListener resultListener, final boolean enable, final QtsHttpCancelController cancelObj, HashMap<String, Object> paras) throws Exception;

    boolean enableOrDisableDLNATwonky(final ResultEventListener resultListener, final boolean enable, final QtsHttpCancelController cancelObj, HashMap<String, Object> paras) throws Exception;

    /**
     * The credential arrives as a prebuilt basicAuthStr String next to the account id.
     */
    HBS30ListAccount getHBS30ListAccounts(final String accountID, final String basicAuthStr, final QtsHttpCancelController cancelObj) throws Exception;

    boolean enableOrDisableWebFileManager(final ResultEventListener resultListener, final boolean enable, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The disk data returns synchronously as a list of DiskInfo.
     */
    ArrayList<DiskInfo> getAllHDDData(QtsHttpCancelController obj) throws Exception;

    boolean getWebFileManagerStatus(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * Three booleans come in a row (enable, sftpEnable, telnetEnable), followed by the port as a
     * String and then a password String. Adjacent booleans can be swapped without a compile error.
     */
    boolean enableOrDisableSSH(final ResultEventListener resultListener, final boolean enable, final boolean sftpEnable, final boolean telnetEnable, final String sshPortStr, final String pwdStr, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getSSHStatus(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * show and action are Strings, fn is a list of Strings, and offset is an int used for position
     * in the listing.
     */
    boolean getPrivateNetworkShare(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final String show, final String action, final ArrayList<String> fn, final int offset) throws Exception;

    boolean getShareFolderList(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getShareFolderProperty(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj, final String shareName) throws Exception;

    /**
     * The int page selects which page of the event log is requested, as it does for
     * getSystemConnectionLogList.
     */
    boolean getSystemEventLogList(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final int page) throws Exception;

    /**
     * The count is fetched through its own listener call, separate from the paged list calls.
     */
    boolean getSystemConnectionLogDataCount(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getSystemConnectionLogList(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final int page) throws Exception;

    /**
     * Two bandwidth readers share the return type ArrayList of BandwidthInfo. The second is a
     * separate entry point with no final on its parameter.
     */
    ArrayList<BandwidthInfo> getBandwidthUsage(final QtsHttpCancelController cancelObj) throws Exception;

    ArrayList<BandwidthInfo> getBandwidthUsageQSM40(QtsHttpCancelController cancelObj) throws Exception;

    /**
     * All disk usage comes back as one DiskUsageInfoAll object, not a list.
     */
    DiskUsageInfoAll getAllDiskUsage(final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The group create, rename and delete calls each take a list of QuwakeupGroupEntry, so one
     * call can carry several groups.
     */
    boolean quwakeupGroupCreateNewGroup(final ArrayList<QuwakeupGroupEntry> group, final QtsHttpCancelController cancelObj) throws Exception;

    boolean quwakeupGroupRename(final ArrayList<QuwakeupGroupEntry> group, final QtsHttpCancelController cancelObj) throws Exception;

    boolean quwakeupGroupDelete(final ArrayList<QuwakeupGroupEntry> group, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The result is a list of lists. The interface does not fix what the outer level groups, so
     * check the implementation before indexing it.
     */
    ArrayList<ArrayList<QuwakeupGroupEntry>> quwakeupGroupGetGroupList(final int id, final QtsHttpCancelController cancelObj) throws Exception;

    boolean quwakeupCheckCloudLogin(final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * Seven Strings are passed by position before the cancel controller, and a String comes back.
     */
    String quwakeupCreatePair(final String account, final String password, final String token, final String group_id, final String group_name, final String model_name, final String display_name, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * This takes a pairID String and returns a String.
     */
    String quwakeupCheckPair(final String pairID, final QtsHttpCancelController cancelObj) throws Exception;

    boolean quwakeupUnpair(final String account, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * Each device operation from here to quwakeupDeviceMoveToGroup takes a list of
     * QuwakeupDeviceEntry and returns boolean.
     */
    boolean quwakeupDeviceAddNewDevice(final ArrayList<QuwakeupDeviceEntry> deviceEntries, final QtsHttpCancelController cancelObj) throws Exception;

    boolean quwakeupDeviceDelete(final ArrayList<QuwakeupDeviceEntry> deviceEntries, final QtsHttpCancelController cancelObj) throws Exception;

    boolean quwakeupDeviceUpdateInfo(final ArrayList<QuwakeupDeviceEntry> deviceEntries, final QtsHttpCancelController cancelObj) throws Exception;

    boolean quwakeupDeviceWakeUpNow(final ArrayList<QuwakeupDeviceEntry> deviceEntries, final QtsHttpCancelController cancelObj) throws Exception;

    boolean quwakeupDeviceWakeUpSchedule(final ArrayList<QuwakeupDeviceEntry> deviceEntries, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The int groupID and the boolean device_fw shape the request, and the result is nested lists
     * like quwakeupGroupGetGroupList.
     */
    ArrayList<ArrayList<QuwakeupDeviceEntry>> quwakeupDeviceGetDeviceList(final int groupID, final boolean device_fw, final QtsHttpCancelController cancelObj) throws Exception;

    boolean quwakeupDeviceMoveToGroup(final ArrayList<QuwakeupDeviceEntry> deviceEntries, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The int start is a position in the log sequence, and entries return as QuwakeupLogs.
     */
    ArrayList<QuwakeupLogs> quwakeupGetLogs(final int start, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The int maxLogs is the only input besides the cancel controller.
     */
    boolean quwakeupClearLogs(final int maxLogs, final QtsHttpCancelController cancelObj) throws Exception;

    String quwakeupDeviceScan(final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * getHardwareInfoPcieNumFanStatus returns the same HardwareInfo type as this method.
     */
    HardwareInfo getHardwareInfo(final QtsHttpCancelController cancelObj) throws Exception;

    SysHealthInfo getSystemHealth(final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The domain and IP list is returned inside a NASInfo object.
     */
    NASInfo getDomainIPList(final QtsHttpCancelController cancelObj) throws Exception;

    String getFWVersion(final QtsHttpCancelController cancelObj) throws Exception;

    String getNASMac0Info(final QtsHttpCancelController cancelObj) throws Exception;

    boolean getQPKGInstalledList(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * Update status returns directly as a list of QpkgUpdateStatusInfo, with no listener.
     */
    ArrayList<QpkgUpdateStatusInfo> getQpkgStatusEX(final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * itemName and platform are both Strings, and the result shares the RssQpkgItemInfo element
     * type with getRssQpkgList.
     */
    ArrayList<RssQpkgItemInfo> getThirdPartyQpkgList(final String itemName, final String platform, final QtsHttpCancelController cancelObj) throws  Exception;

    ArrayList<ThirdPartyInfo> getThirdPartyList(final QtsHttpCancelController cancelObj) throws Exception ;

    /**
     * The package location and its checksum are Strings passed after the listener and cancel
     * controller.
     */
    boolean setQPKGInstall(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final String qpkgURL, final String checksum) throws Exception;

    String getInstallDefaultVolumeNo(final QtsHttpCancelController obj) throws Exception;

    /**
     * The package name parameter is not final, and the count returns as an int.
     */
    int getQpkgDownloads(String name, final QtsHttpCancelController obj) throws Exception;

    ArrayList<QitemInstalledInfo> getQpkgInstalledList(final String platform, final QtsHttpCancelController obj) throws Exception;

    /**
     * volumeNo comes before the listener, the reverse of the listener-first order used by most
     * listener methods.
     */
    boolean getQpkgLocationList(final int volumeNo, final ResultEventListener callback, final QtsHttpCancelController obj) throws Exception;

    ArrayList<RssQpkgItemInfo> getRssQpkgList(final String itemName, final QtsHttpCancelController cancelObj) throws Exception;

    boolean getRemoteRSS(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final String url) throws Exception;

    /**
     * Disable, enable and remove each take only the item name and a controller, and return
     * boolean.
     */
    boolean disableQpkg(final String enableItemName, final QtsHttpCancelController obj) throws  Exception;

    boolean enableQpkg(final String enableItemName, final QtsHttpCancelController obj) throws  Exception;

    boolean removeQpkg(final String itemName, final QtsHttpCancelController obj) throws Exception;

    /**
     * Five Strings come in a row (itemName, itemLink, platform, checksum, file), so their
     * positional order must match exactly.
     */
    boolean installQpkgSupportThirdParty(String itemName, String itemLink, String platform, String checksum, String file, QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The enable call needs no platform, while the check below takes a platform String.
     */
    boolean enableAllowInstallationOfNonQnapStoreApp(final QtsHttpCancelController obj) throws Exception;

    boolean isAllowInstallationOfNonQnapStoreApp(final String platform, final QtsHttpCancelController obj) throws Exception;

    /**
     * Each stopBackgroundTask method from here to stopBackgroundTaskExternal takes a String id and
     * returns boolean with no listener. Supporting another task kind therefore means adding a
     * method here and in every implementation.
     */
    boolean stopBackgroundTaskMediaLib(final String id, final QtsHttpCancelController obj) throws Exception;

    boolean stopBackgroundTaskMediaLibRTT(final String id, final QtsHttpCancelController obj) throws Exception;

    boolean stopBackgroundTaskAMAZON3(final String id, final QtsHttpCancelController obj) throws Exception;

    boolean stopBackgroundTaskAntivirus(final String id, final QtsHttpCancelController obj) throws Exception;

    boolean stopBackgroundTaskLUN(final String id, final QtsHttpCancelController obj) throws Exception;

    boolean stopBackgroundTaskHDSmart(final String id, final QtsHttpCancelController obj) throws Exception;

    boolean stopBackgroundTaskHDSmartStorageV2(final String id, final QtsHttpCancelController obj) throws Exception;

    boolean stopBackgroundTaskBlockScanning(final String id, final QtsHttpCancelController obj) throws Exception;

    boolean stopBackgroundTaskMigrateQpkg(final String id, final QtsHttpCancelController obj) throws Exception;

    boolean stopBackgroundTaskVolume(final String id, final QtsHttpCancelController obj) throws Exception;

    boolean stopBackgroundTaskAppCenter(final String id, final QtsHttpCancelController obj) throws Exception;

    boolean stopBackgroundTaskRsync(final String id, final QtsHttpCancelController obj) throws Exception;

    boolean stopBackgroundTaskRTRR(final String id, final QtsHttpCancelController obj) throws Exception;

    boolean stopBackgroundTaskNasToNas(final String id, final QtsHttpCancelController obj) throws Exception;

    boolean stopBackgroundTaskExternal(final String id, final QtsHttpCancelController obj) throws Exception;

    /**
     * Pool and volume snapshot data come from two separate list calls.
     */
    ArrayList<StorageSnapshotsPoolInfo> getStorageSnapshotsPoolInfoList(final QtsHttpCancelController cancelObj) throws Exception;

    ArrayList<StorageSnapshotsVolumeInfo> getStorageSnapshotsVolumeInfoList(final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * This is overloaded by shape: one version returns a list of ExternalStorageInfo, and the
     * other delivers through a listener.
     */
    ArrayList<ExternalStorageInfo> getExtStorageDeviceList(final QtsHttpCancelController obj) throws Exception;

    boolean getExtStorageDeviceList(final ResultEventListener callback, final QtsHttpCancelController obj) throws Exception;

    ArrayList<ExternalStorageInfo> getExtStorageDeviceListForSMB(final QtsHttpCancelController obj) throws Exception;

    /**
     * The device is addressed by an int id, as in the disconnect calls above.
     */
    boolean removeExtStorageDiskDevice(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj, final int deviceId) throws Exception;

    boolean removeExtStorageDiskDeviceForSMB(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj, final int deviceId) throws Exception;

    /**
     * Installing takes a SYSAppCenterQPKGEntry plus a quwakeupUUID String, while enableQPKG needs
     * only the entry.
     */
    boolean installQPKG(final SYSAppCenterQPKGEntry entry, final String quwakeupUUID, final QtsHttpCancelController cancelObj) throws Exception;

    boolean enableQPKG(final SYSAppCenterQPKGEntry entry, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The ids return as an ArrayList of Strings, the same type getEnclosureInfoList accepts. The
     * output can be passed straight into that call.
     */
    ArrayList<String> getEnclosureIDList(final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The cancel controller comes first here, ahead of the id list.
     */
    ArrayList<ExternalStorageInfo> getEnclosureInfoList(final QtsHttpCancelController cancelObj,final ArrayList<String> ids) throws Exception;

    ArrayList<SYSDiskVolumeInfo> getDiskVolumeInfo(final QtsHttpCancelController cancelObj) throws Exception;
    /**
     * Volume info with package details returns as a list of VolumeInfoIncludeQpkg. The parameter
     * is not final.
     */
    ArrayList<VolumeInfoIncludeQpkg> getVolumeInfoByIdInclideQpkgInfoList (QtsHttpCancelController obj) throws Exception;
    ListInstalledLicense getInstalledLicenseList (final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * Both privilege getters take the same parameters, so the caller must pick the plain or the
     * Above420 name.
     */
    boolean getApplicationPrivilege(ResultEventListener callback, QtsHttpCancelController cancelObj, String appName)throws Exception;
    boolean getApplicationPrivilegeAbove420(ResultEventListener callback, QtsHttpCancelController cancelObj, String appName)throws Exception;
    boolean setShareAccessControl(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final HTTPRequestConfigDataStructure.SetShareAccessControlCTX setShareAccessControlCTX) throws Exception;
    /**
     * This takes no listener and adds a SharedFolderPermissionInfoWithAdvancedPermissions beside
     * the same SetShareAccessControlCTX used by setShareAccessControl.
     */
    boolean setShareAccessControlSupportAdvanced(QtsHttpCancelController cancelObj, HTTPRequestConfigDataStructure.SetShareAccessControlCTX setShareAccessControlCTX, SharedFolderPermissionInfoWithAdvancedPermissions sfpia) throws Exception;
    /**
     * page and pageSize page the result, and accessType is an int alongside the share name.
     */
    boolean getShareAccessControl(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final int page, final int pageSize, final String shareName, final int accessType) throws Exception;
    boolean createShareFolder(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final HTTPRequestConfigDataStructure.CreateShareFolderCTX createShareFolderCTX) throws Exception;
    boolean getCreateShareFolderDefaultInfo(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj) throws Exception;
    boolean getAclList(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj, final HTTPRequestConfigDataStructure.GetACLListCTX getACLListCTX) throws Exception;
    /**
     * setOnOff is an int flag rather than a boolean, applied to the user named by filterUserName.
     */
    boolean enableUserHomeFolder(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj, final String filterUserName, final int setOnOff) throws Exception;
    boolean getCreateUserInfo(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj) throws Exception;
    /**
     * disableBtn is a String, and offset is an int position, as in getPrivateNetworkShare.
     */
    boolean getGroupPrivateNetworkShare(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final String filterGroupName, final String disableBtn, final int offset) throws Exception;
    /**
     * The isGroup boolean decides whether the SetPrivateNetworkShareCTX applies to a group or a
     * user. No listener is passed.
     */
    boolean setUserShareEdit(final QtsHttpCancelController cancelObj, final HTTPRequestConfigDataStructure.SetPrivateNetworkShareCTX setPrivateNetworkShareCTX, final boolean isGroup) throws Exception;
    boolean getShareInfo(final ResultEventListener resultListener, final QtsHttpCancelController cancelObj, final String shareName) throws Exception;
    /**
     * Seventeen positional parameters with many adjacent ints (emailNotify, userStatus,
     * sameUserNamePw, quotaEnable, quotaSize, quotaSizeBase), so a reordering compiles silently.
     * The name comes third, while userNameStr comes last.
     */
    boolean setUserAccountProfile(ResultEventListener resultListener, QtsHttpCancelController cancelObj, String name, String dsc, String email, int emailNotify, int userStatus, String password, int sameUserNamePw, String createUserGroupVal, boolean containCreateFolderBtn, String createFolderName, int quotaEnable, int quotaSize, int quotaSizeBase, boolean isChangeQuataValue, String userNameStr)throws Exception;
    /**
     * quotaSize and quotaUnit are Strings, while the visibility and access flags are ints.
     */
    boolean setShareFolderProperty(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final String oldShareName, final int hideNetworkDriver, final int readOnly, final int hideFolder, final String quotaSize, final String quotaUnit, final int accessRight, final int browseableList, final int invisibleItemByDomainUser)throws Exception;
    /**
     * This extends the parameter list of setShareFolderProperty with owneronly, hidefilestation
     * and hidedomainfolder ints plus an ftpname String at the end.
     */
    boolean setShareFolderPropertyAbove422(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final String oldShareName, final int hideNetworkDriver, final int readOnly, final int hideFolder, final String quotaSize, final String quotaUnit, final int accessRight, final int browseableList, final int invisibleItemByDomainUser, int owneronly, int hidefilestation, int hidedomainfolder, String ftpname)throws Exception;
    /**
     * Ten int flags follow appName. Their order is fixed only by position.
     */
    boolean setApplicationPrivilege(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final String appName, final int permissionValue, final int owneronly, final int hidefilestation, final int hidewebserver, final int hideSysaccessLeft, final int enableconnect,final int enablfileSharing,final int hidefileShareAccess,final int last_access_right) throws Exception;
    /**
     * This matches setApplicationPrivilege and appends maxconnect and guestfilesharing as the
     * final ints.
     */
    boolean setApplicationPrivilegeAbove420(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final String appName, final int permissionValue, final int owneronly, final int hidefilestation, final int hidewebserver, final int hideSysaccessLeft, final int enableconnect,final int enablfileSharing,final int hidefileShareAccess,final int last_access_right, final int maxconnect, final int guestfilesharing) throws Exception;

    /**
     * The status lookup is overloaded: a List of entries returns a List, and a single entry
     * returns a single entry.
     */
    List<SYSAppCenterQPKGEntry> getQPKGStatus(List<SYSAppCenterQPKGEntry> entry, final QtsHttpCancelController obj) throws Exception;
    SYSAppCenterQPKGEntry getQPKGStatus(final SYSAppCenterQPKGEntry entry, final QtsHttpCancelController obj) throws Exception;
    /**
     * mode, dstPath, flag and jid are four consecutive Strings, and the call returns a String.
     */
    String migrateQpkg(final String mode, final String dstPath, final String flag, final String jid, final QtsHttpCancelController cancelObj)throws Exception;
    ArrayList<SYSAvailableAppEntry> getAvailableAppsList(final QtsHttpCancelController obj) throws Exception;
    boolean stopTwoStepVerification(final QtsHttpCancelController cancelObj,final String userName) throws Exception;
    SYSXmlPrivilegeSettingUserListResult getLocalUserList(final QtsHttpCancelController cancelObj)  throws Exception;
    SYSDiskModelLimitInfo getDiskModelLimitInfo( QtsHttpCancelController cancelObj) throws Exception;
    /**
     * The cancel controller comes before url here, while getFirmUpdateStatus below takes url
     * first.
     */
    SYSFirmwareUpdatingInfo getFirmUpdatingInfo(final QtsHttpCancelController cancelObj, final String url) throws Exception;
    SYSXmlFirmUpdateInfo getFirmUpdateStatus(final String url, QtsHttpCancelController cancelObj) throws Exception;
    boolean lockSharedFolder(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final String shareName) throws Exception;
    /**
     * Unlocking needs a password String, while locking takes only the share name.
     */
    boolean unlockSharedFolder(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final String shareName, final String password) throws Exception;
    boolean lockEncryptedVolume(final String volumeId, final String volumeName, final QtsHttpCancelController cancelObj) throws Exception;
    /**
     * saveKey is a String, not a boolean, passed after the password.
     */
    boolean openEncryptedVolume(final String volumeId, final String password, final String saveKey, final QtsHttpCancelController cancelObj) throws Exception;
    SystemUsage getSystemUsage(final QtsHttpCancelController cancelObj) throws Exception;
    /**
     * Pools are looked up by a String id, and getPoolRowInfoList returns every row as PoolRowInfo.
     */
    PoolRowInfo getPoolRowInfo(final String poolId, final QtsHttpCancelController cancelObj) throws Exception;
    ArrayList<PoolRowInfo>getPoolRowInfoList(final QtsHttpCancelController cancelObj) throws Exception;
    PoolVolumeRowInfo getPoolVolumeRowInfo(final String volumeId, final QtsHttpCancelController cancelObj) throws Exception;
    BackgroundTaskListData getBackgroundTaskList(final QtsHttpCancelController cancelObj) throws Exception;
    boolean updateFirmwareVersion(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final String url) throws Exception;
    /**
     * Fetching and commanding an extra task both take the same String taskid.
     */
    ExtraTaskDatas getBackgroundExtraTask(final String taskid, final QtsHttpCancelController cancelObj) throws Exception;
    boolean commandBackgroundExtraTask(final String taskid, final QtsHttpCancelController cancelObj) throws Exception;
    /**
     * The task id is a String and a boolean picks start or stop, as in startOrStopRTRRTask.
     */
    boolean startOrStopExtDriveTask(final ResultEventListener callback, final boolean start, final String taskId, final QtsHttpCancelController cancelObj) throws Exception;
    BackupStationTaskList getBackupRTRRTaskList(final QtsHttpCancelController cancelObj)throws Exception;
    BackupStationTaskList getBackupExtDriveTaskList(final QtsHttpCancelController cancelObj)throws Exception;
    /**
     * The four is-prefixed checks here return boolean directly with no listener.
     */
    boolean isSystemInitialize( final QtsHttpCancelController cancelObj)throws Exception;
    boolean isFirmUpdateDoReboot( final QtsHttpCancelController cancelObj)throws Exception;
    boolean isFileSystemNotClean( final QtsHttpCancelController cancelObj)throws Exception;
    boolean isHyperDiskStationSupport(final String modelName,final QtsHttpCancelController cancelObj) throws Exception;

    ArrayList<SYSCPUUsageInfo> getCPUUsage(final QtsHttpCancelController cancelObj) throws Exception;

    boolean getNewFirmwareVersion(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final String modelName) throws Exception;

    boolean getUpdateFirmwareWithBeta(ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The pause calls take a jobID String, but the matching resume calls take only the cancel
     * controller.
     */
    boolean pauseBackgroundTaskMedialibScaning(String jobID, final QtsHttpCancelController cancelObj) throws Exception;

    boolean pauseBackgroundTaskMedialibTranscode(String jobID, final QtsHttpCancelController cancelObj) throws Exception;

    boolean resumeBackgroundTaskMedialibTranscode(final QtsHttpCancelController cancelObj) throws Exception;

    boolean resumeBackgroundTaskMedialibScaning(final QtsHttpCancelController cancelObj) throws Exception;

    boolean clearQpkgProgressLog(String qpkgId, final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * A configId int and a connect boolean return one QVPNConfigInfo. showConfigQVPN returns a
     * list for a configId.
     */
    QVPNConfigInfo modifyConfigQVPN(int configId, boolean connect, QtsHttpCancelController cancelObj) throws Exception;
    ArrayList<QVPNConfigInfo> showConfigQVPN(int configId, QtsHttpCancelController cancelObj) throws Exception;

    HardwareInfo getHardwareInfoPcieNumFanStatus(final QtsHttpCancelController obj)throws Exception;

    /**
     * Restart, shutdown and the sleep-support check all use the listener-plus-controller shape.
     */
    boolean restartSystem(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;
    boolean shutdownSystem(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;
    boolean isSupportSystemSleep(final ResultEventListener callback, final QtsHttpCancelController cancelObj) throws Exception;
    /**
     * Two booleans, offline and gps_start_type, come before gpsmsg, so the adjacent booleans can
     * be swapped without a compile error.
     */
    boolean locateNasStart(final ResultEventListener callback, final boolean offline ,final boolean gps_start_type ,final String gpsmsg, final  QtsHttpCancelController cancelObj) throws Exception;
    boolean locateNasStop(final ResultEventListener callback, final  QtsHttpCancelController cancelObj) throws Exception;
    boolean locateNasGetStatus(final ResultEventListener callback, final  QtsHttpCancelController cancelObj) throws Exception;
    /**
     * The cancel controller comes first, then a String deviceID, with no listener.
     */
    boolean safelyDetachJBOD(final QtsHttpCancelController obj, String deviceID)throws Exception;
    PasswordStrengthInfo getPasswordStrength(final QtsHttpCancelController cancelObj) throws Exception;
    /**
     * This overload takes the listener and a list of String-to-Object maps. Map keys and value
     * types are unchecked at compile time, and it shares the action String with the other
     * overload.
     */
    boolean setAllowOrDenyConnection(final ResultEventListener callback, final QtsHttpCancelController cancelObj, final ArrayList<HashMap<String, Object>> connectionSettings, final String action) throws Exception;
    /**
     * The station is chosen by a free-form String name, so an unrecognised name is not caught by
     * the compiler.
     */
    boolean isStationEnable(final String stationName, final QtsHttpCancelController cancelObj)throws Exception;

    SYSSystemUptime getSystemUptime (final QtsHttpCancelController cancelObj) throws Exception;
    ArrayList<SYSVolumeInfo> getVolumeInfo(final QtsHttpCancelController cancelObj) throws Exception;
    /**
     * A single volume is fetched by a String volumeID placed after the controller.
     */
    SYSXmlVolumeInfo getVolumeInfoByVolumeID(final QtsHttpCancelController cancelObj, String volumeID) throws Exception;

    /**
     * The logical-volume rows return with the same PoolVolumeRowInfo type as getPoolVolumeRowInfo.
     */
    ArrayList<PoolVolumeRowInfo> getPoolVolumeRowInfoLvList(final QtsHttpCancelController cancelObj) throws Exception;

    /**
     * The pool rows here reuse PoolRowInfo, the same type returned by getPoolRowInfoList.
     */
    ArrayList<PoolRowInfo>getSnapshotsPoolInfoInclideQpkgInfoList(final QtsHttpCancelController obj) throws Exception;
}
