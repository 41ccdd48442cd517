/*
 * Mutable data holder pairing a cuid with a mac0 string, both defaulting to empty.
 */
package com.zendavel.login.common.component

data class CuidInfo(
    var cuid: String = "",
    var mac0: String = ""
)
