/*
 * Declares one callback that reports a permission was granted.
 */
package com.zendavel.qsirch.util

interface PermissionCallback {
    fun onPermissionGranted()
}
