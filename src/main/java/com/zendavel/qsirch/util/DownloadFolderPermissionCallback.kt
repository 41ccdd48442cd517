/*
 * Reports whether download folder permission was set, with the chosen path.
 */
package com.zendavel.qsirch.util

interface DownloadFolderPermissionCallback {
    fun onDownloadFolderPermissionNotSet()
    fun onDownloadFolderPermissionSet(choosePath: String?)
}
