/*
 * Lets the user pick a sync folder and makes sure storage access is granted before the folder is
 * reported. gotoChooseFolderSyncDirectory shows a folder dialog and normalises the chosen path. It
 * then either hands off to a permission flow or passes the path to the callback. The permission
 * flow shows an explanation dialog, stores the path in the activity's intent and launches the
 * system folder picker with request code 100. The activity must send its result to
 * shouldSetDocumentFolderPermissions, which persists access for the picked URI. The callback is
 * not invoked in any run that branches into a permission flow.
 */
package com.zendavel.qsirch.util

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.zendavel.qsirch.R
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2
import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission
import com.lanmetro.common.library.sdcard.QCL_File
import com.lanmetro.common.library.sdcard.QCL_SAFFunc
import com.lanmetro.common.library.sdcard.QCL_StorageHelper
import com.lanmetro.common.library.sdcard.QCL_StorageInfo
import com.lanmetro.debugtools.DebugLog

import kotlin.jvm.JvmStatic

class ChooseFolderWithPermission {
    /**
     * Receives the final folder path, which always ends with '/'.
     */
    interface IChooseFolderCallback {
        fun onChooseFolderResult(folder: String)
    }

    companion object {
        @JvmStatic
        fun gotoChooseFolderSyncDirectory(
            activity: Activity, fragment: Fragment,
            oriDownloadFolder: String, defaultDownloadFolder: String, chooseFolderCallback: IChooseFolderCallback
        ) {
            ChooseSDCardSubFolderDialog.show(activity, oriDownloadFolder, defaultDownloadFolder) { folderPath ->
                var fixPath = folderPath!!
                // Appends a trailing slash when missing, so /storage/x/Download becomes
                // /storage/x/Download/. The sub-path checks and the callback therefore always see
                // a slash-terminated path.
                if (fixPath[fixPath.length - 1] != '/')
                    fixPath += "/"
                val qclFile = QCL_File(activity, fixPath)
                // The internal-storage permission check runs only on API 30 and later. Older
                // versions go straight to the generic check below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val storageInfos = QCL_SAFFunc.getStorageInfo(activity)
                    // Without any storage volume info, the user only sees a toast, and the
                    // callback is not called.
                    if (null == storageInfos || storageInfos.isEmpty()) {
                        Toast.makeText(activity, R.string.other_path_note, Toast.LENGTH_LONG).show()
                        return@show
                    }
                    // Only internal-storage volumes that contain the path are checked. The first
                    // one where the folder exists without permission hands off to the shared
                    // permission dialog and ends this run.
                    for (storageInfo in storageInfos) {
                        if (storageInfo.mStorageType == QCL_StorageInfo.StorageType.InternalSD) {
                            if (QCL_StorageHelper.isHasSubPath(fixPath, storageInfo.mAbsolutePath)) {
                                // -1: folder exists but permission is missing
                                if (qclFile.existsAndPermission() == -1) {
                                    QBW_ChooseFolderWithPermission.showChooseDownloadFolderForPermission(
                                        fragment,
                                        fixPath
                                    )
                                    return@show
                                }
                            }
                        }
                    }
                }
                val shouldGetPermission = qclFile.shouldGetPermission()
                val qclPermissionInfo = qclFile.permissionInfo
                // The path needs permission and none is recorded, so the explanation dialog is
                // shown instead of reporting the folder.
                if (shouldGetPermission && qclPermissionInfo == null) {
                    showChooseDocumentFolderForPermission(activity, fixPath)
                    return@show
                }
                chooseFolderCallback.onChooseFolderResult(fixPath)
            }
        }

        /**
         * Uses the detailed message, with path, volume UUID and app name, for the first volume
         * containing the path. If no volume matches, the dialog shows just the raw path.
         */
        private fun showChooseDocumentFolderForPermission(activity: Activity, folderPath: String) {
            val storageInfos = QCL_SAFFunc.getStorageInfo(activity)
            if (null == storageInfos || storageInfos.isEmpty()) {
                Toast.makeText(activity, R.string.other_path_note, Toast.LENGTH_LONG).show()
                return
            }
            var finalStr = folderPath
            for (storageInfo in storageInfos) {
                if (QCL_StorageHelper.isHasSubPath(folderPath, storageInfo.mAbsolutePath)) {
                    finalStr = String.format(
                        activity.resources.getString(R.string.choose_sdcard_permission_message),
                        folderPath, storageInfo.mUUID, activity.resources.getString(R.string.app_name)
                    )
                    break
                }
            }
            QBU_DialogManagerV2.showMessageImageDialog(activity,
                activity.resources.getString(R.string.app_name), finalStr,
                activity.resources.getString(R.string.ok), DialogInterface.OnClickListener { _, _ ->
                    val intent = activity.intent
                    // Keeps the requested folder on the activity's intent so it is still available
                    // after the picker returns.
                    intent.putExtra("permission_check_folder", folderPath)
                    activity.intent = intent
                    // Request code 100 must match the case handled in
                    // shouldSetDocumentFolderPermissions, or the granted folder is never
                    // persisted.
                    QCL_SAFFunc.chooseDocumentFolderForPermission(activity, 100)
                },
                activity.resources.getString(R.string.cancel), DialogInterface.OnClickListener { _, _ ->
                    Toast.makeText(activity, R.string.other_path_note, Toast.LENGTH_LONG).show()
                })
        }

        @JvmStatic
        fun shouldSetDocumentFolderPermissions(activity: Activity, requestCode: Int, resultCode: Int, data: Intent) {
            if (resultCode == Activity.RESULT_OK) {
                when (requestCode) {
                    100 -> {
                        DebugLog.log(
                            "selectedDir, requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data
                        )
                        val uri = data.data
                        // The resolved root path is only logged; permission is stored for the URI
                        // itself.
                        val rootPath = QCL_SAFFunc.getAbsolutePath(activity, uri!!, true)
                        DebugLog.log("selectedDir:$rootPath")
                        QCL_SAFFunc.setDocumentFolderPermission(activity, uri)
                    }
                    else -> {}
                }
            }
        }
    }
}
